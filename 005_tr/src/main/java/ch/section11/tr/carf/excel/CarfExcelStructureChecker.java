package ch.section11.tr.carf.excel;

import ch.section11.xls.WorkbookOpener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;

/**
 * Structural check of the CARF template: template version, field IDs of the
 * list sheets, field IDs of the General sheet and legacy named ranges.
 *
 * <p>A field ID that occurs more than once in the field-identifier row is
 * reported as a duplicate; {@link #readFieldIdRow(Sheet)} keeps only the first
 * column holding the ID.</p>
 */
public class CarfExcelStructureChecker {

    /**
     * Checks the given template workbook.
     *
     * @param excelFile template workbook (xlsx)
     * @return list of problems - empty if the workbook complies with template version {@value CarfExcelLayout#TEMPLATE_VERSION}
     */
    public List<String> check(File excelFile) {
        List<String> problems = new ArrayList<>();
        // A null file is reported as "File not found: null" rather than throwing.
        if (Objects.isNull(excelFile) || !excelFile.exists()) {
            problems.add("File not found: " + excelFile);
            return problems;
        }
        // Any exception from opening or checking becomes one more problem. Problems added before
        // the exception stay in the list, and try-with-resources closes the workbook either way.
        try (Workbook workbook = WorkbookOpener.open(excelFile, null)) {
            check(workbook, problems);
        } catch (Exception e) {
            problems.add("Cannot open workbook: " + e.getMessage());
        }
        return problems;
    }

    /**
     * Checks an already loaded workbook.
     *
     * @param workbook template workbook
     * @return list of problems - empty if the workbook complies
     */
    public List<String> check(Workbook workbook) {
        // There is no null guard here. A null workbook throws instead of being reported as a
        // problem.
        List<String> problems = new ArrayList<>();
        check(workbook, problems);
        return problems;
    }

    private void check(Workbook workbook, List<String> problems) {
        // The version is trimmed before comparison, so surrounding whitespace in the named cell is
        // accepted.
        String version = ExcelCells.namedCellValue(workbook, CarfExcelLayout.TEMPLATE_VERSION_RANGE);
        if (Objects.isNull(version)) {
            problems.add("Named range '" + CarfExcelLayout.TEMPLATE_VERSION_RANGE + "' is missing.");
        } else if (!CarfExcelLayout.TEMPLATE_VERSION.equals(version.trim())) {
            problems.add("Template version mismatch: expected '" + CarfExcelLayout.TEMPLATE_VERSION
                    + "' but found '" + version.trim() + "'.");
        }
        // Each sheet is checked on its own, so a missing sheet does not stop the checks of the
        // others.
        checkListSheet(workbook, CarfExcelLayout.SHEET_INDIVIDUALS, CarfExcelLayout.INDIVIDUAL_COLUMNS, problems);
        checkListSheet(workbook, CarfExcelLayout.SHEET_ORGANISATIONS, CarfExcelLayout.ORGANISATION_COLUMNS, problems);
        checkListSheet(workbook, CarfExcelLayout.SHEET_CONTROLLING_PERSONS, CarfExcelLayout.CONTROL_PERSON_COLUMNS, problems);
        checkListSheet(workbook, CarfExcelLayout.SHEET_TRANSACTIONS, CarfExcelLayout.TRANSACTION_COLUMNS, problems);
        checkGeneralSheet(workbook, problems);
        // named ranges of the previous template that should not be present any more
        for (String rangeName : new String[]{"MessSpecFATCA", "PoolReport", "Organization"}) {
            if (Objects.nonNull(workbook.getName(rangeName))) {
                problems.add("Legacy named range '" + rangeName + "' should be removed.");
            }
        }
    }

    // ----- list sheets --------------------------------------------------------

    private void checkListSheet(Workbook workbook, String sheetName, Map<String, String> expectedColumns,
                                List<String> problems) {
        Sheet sheet = workbook.getSheet(sheetName);
        if (Objects.isNull(sheet)) {
            problems.add("Sheet '" + sheetName + "' is missing.");
            return;
        }

        // A missing field-ID row gives an empty map, so every expected ID of the sheet is then
        // reported as missing.
        Map<String, Integer> fieldIdRow = readFieldIdRow(sheet);

        // every field ID must occur only once
        Set<String> seen = new HashSet<>();
        Row idRow = sheet.getRow(CarfExcelLayout.FIELD_ID_ROW);
        if (Objects.nonNull(idRow)) {
            // The map above keeps only first occurrences, so duplicates need this separate pass.
            // Each extra occurrence is one problem: an ID in three columns gives two.
            for (Cell cell : idRow) {
                String fieldId = ExcelCells.text(cell);
                if (!fieldId.isEmpty() && !seen.add(fieldId)) {
                    problems.add(sheetName + ": duplicate field ID '" + fieldId + "' in row "
                            + (CarfExcelLayout.FIELD_ID_ROW + 1) + ".");
                }
            }
        }

        // every expected field must be present in the field-ID row ...
        for (String fieldId : expectedColumns.keySet()) {
            // Row numbers in messages are 1-based: FIELD_ID_ROW 2 is reported as row 3.
            if (!fieldIdRow.containsKey(fieldId)) {
                problems.add(sheetName + ": field ID '" + fieldId + "' (" + expectedColumns.get(fieldId)
                        + ") is missing in row " + (CarfExcelLayout.FIELD_ID_ROW + 1) + ".");
            }
        }

        // ... and every field ID in that row must be expected
        for (String fieldId : fieldIdRow.keySet()) {
            if (!expectedColumns.containsKey(fieldId)) {
                problems.add(sheetName + ": unknown field ID '" + fieldId + "' in row "
                        + (CarfExcelLayout.FIELD_ID_ROW + 1)
                        + " (column will be ignored by the import).");
            }
        }

        // the header row must be present
        Row headerRow = sheet.getRow(CarfExcelLayout.HEADER_ROW);
        // Only a row that does not exist at all is reported. A row whose cells are all blank
        // passes.
        if (Objects.isNull(headerRow)) {
            problems.add(sheetName + ": header row " + (CarfExcelLayout.HEADER_ROW + 1) + " is empty.");
        }
    }

    // ----- General sheet -------------------------------------------------------

    private void checkGeneralSheet(Workbook workbook, List<String> problems) {
        Sheet sheet = workbook.getSheet(CarfExcelLayout.SHEET_GENERAL);
        if (Objects.isNull(sheet)) {
            problems.add("Sheet '" + CarfExcelLayout.SHEET_GENERAL + "' is missing.");
            return;
        }

        // collect all cells holding a General field ID
        Map<String, List<String>> found = new HashMap<>();
        // Every cell of the sheet is scanned, so an ID counts in whatever column it sits in. The
        // value cell at GENERAL_VALUE_OFFSET is not examined here.
        for (Row row : sheet) {
            for (Cell cell : row) {
                String value = ExcelCells.text(cell);
                if (CarfExcelLayout.allGeneralIds().contains(value)) {
                    // The reference of each occurrence is kept so that a duplicate message can
                    // list every cell.
                    found.computeIfAbsent(value, key -> new ArrayList<>()).add(new CellReference(cell).formatAsString());
                }
            }
        }

        // every field ID must occur exactly once
        for (String fieldId : CarfExcelLayout.allGeneralIds()) {
            List<String> cells = found.get(fieldId);
            if (Objects.isNull(cells)) {
                problems.add("General: field ID '" + fieldId + "' not found.");
            } else if (cells.size() > 1) {
                problems.add("General: field ID '" + fieldId + "' found more than once: " + cells + ".");
            }
        }
    }

    // ----- helpers ----------------------------------------------------------------

    /**
     * Reads the CARF field-identifier row: every cell that holds a non-empty
     * text is a field column, the text is the field ID.
     *
     * @param sheet list sheet
     * @return map field ID -&gt; 0-based column index (first occurrence)
     */
    static Map<String, Integer> readFieldIdRow(Sheet sheet) {
        // Package-private and static so it can be used without an instance. Later occurrences of
        // an ID are ignored here; the list-sheet check reports them separately.
        Map<String, Integer> columns = new HashMap<>();
        Row idRow = sheet.getRow(CarfExcelLayout.FIELD_ID_ROW);
        if (Objects.nonNull(idRow)) {
            for (Cell cell : idRow) {
                String fieldId = ExcelCells.text(cell);
                if (!fieldId.isEmpty() && !columns.containsKey(fieldId)) {
                    columns.put(fieldId, cell.getColumnIndex());
                }
            }
        }
        return columns;
    }

}
