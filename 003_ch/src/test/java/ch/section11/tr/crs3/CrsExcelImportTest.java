/*
 * Builds a workbook in the layout of template CRS_1902_S cell by cell and saves it. It then
 * imports it the way the application does: getVersion reads the template name,
 * CrsExcelImportSelection.select picks the importer with the data dictionary, and importExcel
 * builds the CRSOECD. The assertions walk the result from the message spec through the reporting
 * FI to the individual's TIN and birth date.
 */
package ch.section11.tr.crs3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An Excel file of the bundled template CRS_1902_S is read, through the bundled data dictionary,
 * into a CRS report: message spec, reporting FI and an individual's account with its number,
 * balance, TIN and birth date (numbers and dates as Excel stores them).
 */
class CrsExcelImportTest {

    @TempDir
    Path dir;

    /**
     * Creates the sheet and the row on first use, so cells can be put in any order. createCell
     * replaces a cell already there. A Double stays numeric and a LocalDate becomes a date serial
     * number. Anything else is cast to String, so other types throw ClassCastException.
     */
    private static void put(Workbook wb, String sheet, String cell, Object value) {
        Sheet s = wb.getSheet(sheet) == null ? wb.createSheet(sheet) : wb.getSheet(sheet);
        CellReference ref = new CellReference(cell);
        Row row = s.getRow(ref.getRow()) == null ? s.createRow(ref.getRow()) : s.getRow(ref.getRow());
        if (value instanceof Double) {
            row.createCell(ref.getCol()).setCellValue((Double) value);
        } else if (value instanceof LocalDate) {
            org.apache.poi.ss.usermodel.Cell c = row.createCell(ref.getCol());
            c.setCellValue((LocalDate) value);
            org.apache.poi.ss.usermodel.CellStyle style = wb.createCellStyle();
            // Without a date format the cell would be a plain number. The dd.mm.yyyy format makes
            // it look like a date cell saved from Excel.
            style.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("dd.mm.yyyy"));
            c.setCellStyle(style);
        } else {
            row.createCell(ref.getCol()).setCellValue((String) value);
        }
    }

    @Test
    void readsTemplateIntoCrsReport() throws Exception {
        File xlsx = dir.resolve("crs.xlsx").toFile();
        try (Workbook wb = new XSSFWorkbook()) {
            // Cell E24 of the Overview sheet holds the template name that getVersion returns.
            put(wb, "Overview", "E24", "CRS_1902_S");
            // Map.of takes at most ten pairs, so General is filled from two maps. The last two
            // list cells, AK6 and AR6, are put one by one.
            for (Map.Entry<String, Object> e : Map.<String, Object>of("C3", "3.0", "C4", "OECD1", "C6", "CHE-123.456.789",
                    "C7", "CH", "C8", "DE", "C9", "CRS", "C12", "CH2024DE-1", "C13", "CRS701", "C15", "2024-12-31").entrySet()) {
                put(wb, "General", e.getKey(), e.getValue());
            }
            for (Map.Entry<String, Object> e : Map.<String, Object>of("C18", "Bank AG", "C20", "CH", "C21", "Zurich",
                    "C28", "CH", "C35", "CH2024DE-1-FI").entrySet()) {
                put(wb, "General", e.getKey(), e.getValue());
            }
            // Row 6 is the data row of Individuals_List. F6 is a Double, so the balance is stored
            // as a number, not as text.
            for (Map.Entry<String, Object> e : Map.<String, Object>of("A6", "CH93-0076-2011", "F6", 1000.5, "G6", "CHF",
                    "H6", "CH2024DE-1-AC1", "W6", "DE", "X6", "86095742719", "Y6", "DE", "AC6", "Max", "AF6", "Muster",
                    "AZ6", LocalDate.of(1980, 1, 31)).entrySet()) {
                put(wb, "Individuals_List", e.getKey(), e.getValue());
            }
            put(wb, "Individuals_List", "AK6", "Berlin");
            put(wb, "Individuals_List", "AR6", "DE");
            // The workbook gets an Organisations_List sheet with no rows, so it holds no
            // organisations.
            wb.createSheet("Organisations_List");
            try (FileOutputStream out = new FileOutputStream(xlsx)) {
                wb.write(out);
            }
        }

        ArrayList<String> errors = new ArrayList<>();
        Crs3ExtendedXlsmUtil xTenUtils = new Crs3ExtendedXlsmUtil();
        // A null password is passed, because the workbook written above has none.
        String templateSheet = xTenUtils.getVersion(xlsx, null, errors);
        // The dictionary is named both as a class path resource and as a file path. A null result
        // leaves its reason in errors for the assertion message.
        CrsExcelImportSelection selection = CrsExcelImportSelection.select(templateSheet, null,
                "/ch/section11/tr/crs/CRS_TRSuite_DataDictionary_v2601.xlsx",
                "resources/xls/CRS_TRSuite_DataDictionary_v2601.xlsx", xTenUtils, new Crs3XlsmUtils(), errors);
        assertNotNull(selection, errors.toString());
        CRSOECD crs = selection.importExcel(xlsx, null, errors, new ArrayList<>());

        assertNotNull(crs, errors.toString());
        assertEquals("CHE-123.456.789", crs.getMessageSpec().getSendingCompanyIN());
        assertEquals(CrsMessageTypeIndicEnumType.CRS_701, crs.getMessageSpec().getMessageTypeIndic());
        assertEquals(1, crs.getCrsBody().size(), errors.toString());
        CrsBodyType body = crs.getCrsBody().get(0);
        assertEquals("Bank AG", body.getReportingFI().getName().get(0).getValue());
        List<CorrectableAccountReportType> reports = body.getReportingGroup().get(0).getAccountReport();
        assertEquals(1, reports.size());
        CorrectableAccountReportType report = reports.get(0);
        assertEquals("CH93-0076-2011", report.getAccountNumber().getValue());
        // compareTo ignores scale, so 1000.5 read from the numeric cell matches 1000.50.
        // BigDecimal.equals would reject the pair.
        assertEquals(0, new BigDecimal("1000.50").compareTo(report.getAccountBalance().getValue()));
        assertEquals(CurrCodeType.CHF, report.getAccountBalance().getCurrCode());
        PersonPartyType person = report.getAccountHolder().getIndividual();
        assertEquals("86095742719", person.getTIN().get(0).getValue());
        assertEquals(CountryCodeType.DE, person.getTIN().get(0).getIssuedBy());
        assertEquals("Muster", person.getName().get(0).getLastName().getValue());
        // The first ten characters of toXMLFormat are the year-month-day part, so any time or zone
        // suffix is ignored.
        assertEquals("1980-01-31", person.getBirthInfo().getBirthDate().toXMLFormat().substring(0, 10));
    }
}
