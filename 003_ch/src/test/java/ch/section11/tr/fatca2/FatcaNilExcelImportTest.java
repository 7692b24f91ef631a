/*
 * Loads the FATCA_1902_S sheet of the bundled data dictionary and generates an empty Excel
 * template from it. It fills the message spec and reporting FI fields on Part_I_II by field ID,
 * then imports the file with the same config. With no account rows filled in, the payload must
 * hold one FATCA body whose first reporting group carries a nil report.
 */
package ch.section11.tr.fatca2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.fatcaxml2.FATCAOECD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A nil report imported from Excel with a configuration that sets the one reporting FI on
 * Part_I_II, as the FATCA_1902_S sheet of the bundled data dictionary does: the payload holds that
 * FI with its nil report.
 */
class FatcaNilExcelImportTest {

    @TempDir
    Path dir;

    @Test
    void theSingleReportingFiGetsItsNilReport() throws Exception {
        // URL.toURI followed by new File works only while the resource is a plain file on disk,
        // not an entry inside a jar.
        File config = new File(getClass().getResource("/ch/section11/tr/fatca2/FATCA_TRSuite_DataDictionary_v2601.xlsx").toURI());
        File xls = dir.resolve("nil.xlsx").toFile();
        ArrayList<String> errors = new ArrayList<>();
        FatcaXtndXlsmUtils template = new FatcaXtndXlsmUtils();
        // The && runs template generation only after the config sheet has loaded.
        assertTrue(template.loadXLMSConfigFile(config, "FATCA_1902_S", errors)
                && template.generateExcelTemplateFromConfig(xls.getPath(), errors), errors.toString());
        // The generated file is read into memory, filled, and then written back to the same path.
        try (FileInputStream in = new FileInputStream(xls); Workbook wb = WorkbookFactory.create(in)) {
            Map.of("V01", "2.0", "V02", "FATCA1", "MS01", "S519K4.99999.SL.756", "MS02", "CH", "MS03", "US",
                    "MS07", "CH2024US-NIL1", "MS10", "2024-12-31", "FI01", "Bank AG", "FI15", "S519K4.99999.SL.756")
                    .forEach((id, value) -> fill(wb.getSheet("Part_I_II"), id, value));
            try (FileOutputStream out = new FileOutputStream(xls)) {
                wb.write(out);
            }
        }

        // A new FatcaXtndXlsmUtils is used and given the config file and sheet name itself, so
        // nothing loaded into the template instance carries over.
        FATCAOECD payload = new FatcaXtndXlsmUtils().importExcel(xls, 32, errors, null, config, "FATCA_1902_S");
        assertEquals(1, payload.getFATCA().size(), errors.toString());
        assertEquals("Bank AG", payload.getFATCA().get(0).getReportingFI().getName(0));
        assertEquals("yes", payload.getFATCA().get(0).getReportingGroup().get(0).getNilReport().getNoAccountToReport());
    }

    /** Writes a value beside the cell that shows the field ID. */
    static void fill(Sheet sheet, String fieldId, String value) {
        // Scans rows and cells in sheet order, and the first cell whose text equals the ID wins.
        // The value goes into the cell to its right and replaces any cell there.
        // getStringCellValue throws on numeric cells, so only text or blank cells may come before
        // the match.
        for (Row row : sheet) {
            for (Cell cell : row) {
                if (fieldId.equals(cell.getStringCellValue())) {
                    row.createCell(cell.getColumnIndex() + 1).setCellValue(value);
                    return;
                }
            }
        }
        // An ID that is not on the sheet fails the test and names the sheet.
        throw new IllegalArgumentException(fieldId + " not in " + sheet.getSheetName());
    }
}
