/*
 * Reads typed values out of Apache POI cells (text, dates, decimals and flags), addressed either
 * as a cell or as a row plus a 0-based column, and reads the cell behind a workbook defined name.
 * Formula cells are judged by their cached result type, so nothing is evaluated here. text(Cell)
 * is the base the other readers reuse, and a missing row, column or cell gives "", null or false
 * instead of an exception.
 */
package ch.section11.tr.carf.excel;

import ch.section11.tr.carf.model.CarfNumbers;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.ss.util.NumberToTextConverter;

/**
 * Typed value access to {@link Sheet}s and {@link Row}s: every method works by
 * column <em>number</em> (0-based) and returns empty/null when the cell does
 * not exist.  Workbook-level lookups (defined names) belong here too.
 */
final class ExcelCells {

    private ExcelCells() {
    }

    /** Cell as text; empty string when absent. */
    static String text(Row row, Integer col) {
        // A missing row or column gives "" rather than null, so callers can test isEmpty() without
        // a null check.
        if (Objects.isNull(row) || Objects.isNull(col)) return "";
        return text(row.getCell(col));
    }

    static String text(Cell cell) {
        if (Objects.isNull(cell)) return "";
        CellType type = (cell.getCellType() == CellType.FORMULA)
                ? cell.getCachedFormulaResultType() : cell.getCellType();
        return switch (type) {
            case STRING -> cell.getStringCellValue().trim();
            case NUMERIC -> {
                // Date-formatted numbers become ISO text such as 2024-12-31; a serial that cannot
                // be converted gives "".
                if (DateUtil.isCellDateFormatted(cell)) {
                    LocalDate d = toLocalDate(cell);
                    yield Objects.nonNull(d) ? d.toString() : "";
                }
                // NumberToTextConverter gives the text Excel would show, so 5.0 is read as "5".
                yield NumberToTextConverter.toText(cell.getNumericCellValue());
            }
            case BOOLEAN -> Boolean.toString(cell.getBooleanCellValue());
            default -> "";
        };
    }

    /** Cell as date; handles real date cells as well as ISO text. */
    static LocalDate date(Row row, Integer col) {
        if (Objects.isNull(row) || Objects.isNull(col)) return null;
        return date(row.getCell(col));
    }

    static LocalDate date(Cell cell) {
        if (Objects.isNull(cell)) return null;
        CellType type = (cell.getCellType() == CellType.FORMULA)
                ? cell.getCachedFormulaResultType() : cell.getCellType();
        if (type == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)) {
            return toLocalDate(cell);
        }
        // Anything else is parsed from its text, so only ISO text like 2024-03-31 becomes a date;
        // an undated number such as 45000 fails to parse and gives null.
        String text = text(cell);
        if (text.isEmpty()) return null;
        try {
            return LocalDate.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    static BigDecimal decimal(Row row, Integer col) {
        if (Objects.isNull(row) || Objects.isNull(col)) return null;
        return decimal(row.getCell(col));
    }

    /** Cell as decimal; tolerates number and text cells, null otherwise. */
    static BigDecimal decimal(Cell cell) {
        // Reading the text first makes a null cell or a blank value return null before getCellType
        // is reached.
        String text = text(cell);
        if (text.isEmpty()) return null;
        CellType type = (cell.getCellType() == CellType.FORMULA)
                ? cell.getCachedFormulaResultType() : cell.getCellType();
        try {
            // Numbers are converted through their displayed text rather than the double, so 5.0
            // gives 5, and a date-formatted cell yields its serial number. Text goes to
            // CarfNumbers.parseDecimal, and a NumberFormatException gives null.
            return (type == CellType.NUMERIC)
                    ? new BigDecimal(NumberToTextConverter.toText(cell.getNumericCellValue()))
                    : CarfNumbers.parseDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean bool(Cell cell) {
        return isTrue(text(cell));
    }

    /** Whether a written-out flag value means "true" (true/yes/x/1). */
    static boolean isTrue(String value) {
        // Null counts as false; true, yes and x match in any case and 1 only exactly, so a numeric
        // cell holding 1 or 1.0 (read as "1") is true.
        String t = Objects.isNull(value) ? "" : value.trim();
        return "true".equalsIgnoreCase(t) || "yes".equalsIgnoreCase(t)
                || "x".equalsIgnoreCase(t) || "1".equals(t);
    }

    static boolean bool(Row row, Integer col) {
        return Objects.nonNull(row) && Objects.nonNull(col) && bool(row.getCell(col));
    }

    /** Text of the cell that a defined name points to; null when unresolvable. */
    static String namedCellValue(Workbook workbook, String rangeName) {
        try {
            Name name = workbook.getName(rangeName);
            if (Objects.isNull(name)) return null;
            // Only the part before ':' is used, so a range such as Sheet1!$B$2:$D$9 resolves to
            // its top-left cell B2; any failure while resolving gives null.
            String refersTo = name.getRefersToFormula().split(":")[0];
            CellReference ref = new CellReference(refersTo);
            Sheet sheet = workbook.getSheet(ref.getSheetName());
            if (Objects.isNull(sheet)) return null;
            Row row = sheet.getRow(ref.getRow());
            // An existing row without that cell gives "" from text, not null.
            return Objects.nonNull(row) ? text(row.getCell(ref.getCol())) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static LocalDate toLocalDate(Cell cell) {
        try {
            // The serial goes through java.util.Date and is read back in the JVM default time
            // zone; any failure gives null.
            return DateUtil.getJavaDate(cell.getNumericCellValue())
                    .toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (Exception e) {
            return null;
        }
    }
}
