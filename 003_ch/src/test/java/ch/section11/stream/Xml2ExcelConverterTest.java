/*
 * Feeds the converter a truncated CRS document. convert must still return true and write a
 * workbook with a General Info sheet and an Accounts sheet, where General Info lists the load
 * error and a message below it.
 */
package ch.section11.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The converter tool lists the errors of loading a CRS XML file on the first sheet of a workbook.
 */
class Xml2ExcelConverterTest {

    @TempDir
    Path dir;

    @Test
    void listsTheLoadErrorsOfABrokenFile() throws Exception {
        // The document stops inside MessageSpec with no closing tags, so loading it must fail.
        File xml = Files.writeString(dir.resolve("broken.xml"),
                "<crs:CRS_OECD xmlns:crs=\"urn:oecd:ties:crs:v1\" version=\"1.0\"><crs:MessageSpec>",
                StandardCharsets.UTF_8).toFile();
        File xlsx = dir.resolve("errors.xlsx").toFile();

        assertTrue(new Xml2ExcelConverter().convert(xml.getPath(), xlsx.getPath()));

        try (Workbook wb = WorkbookFactory.create(xlsx)) {
            Sheet sheet = wb.getSheet("General Info");
            assertNotNull(wb.getSheet("Accounts"));
            // Row and cell indexes are zero based, so this is cell B2. The trailing space is part
            // of the expected text.
            assertEquals("Validation Errors ", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("• Error loading CRSOECD File: " + xml.getAbsolutePath(), sheet.getRow(4).getCell(1).getStringCellValue());
            // Row 5 is the line right under the error entry in B5, so its existence shows that a
            // further message was written.
            assertNotNull(sheet.getRow(5), "the parser's message is not listed");
        }
    }
}
