/*
 * Cell-level reading and writing of Excel workbooks through Apache POI. Data dictionary positions
 * become zero-based {row, column} arrays, and every reader resolves them through getCell, where a
 * missing sheet, row or cell gives null rather than an exception. getCellContent turns any cell
 * type into text, and the boolean, enum, BigDecimal and BigInteger readers build on it, adding
 * messages to the caller's error list when text cannot be converted. The createCell methods give
 * each written cell its own font and style. The workbook helpers open a file through
 * WorkbookOpener only to list its sheets or to detect encryption.
 */
package ch.section11.tr.xlsm;

import ch.section11.tr.util.BaseUtils;
import ch.section11.xls.WorkbookOpener;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes single cells of Excel workbooks. A cell is addressed as {row, column}, both
 * zero-based; {@link #createCellFromConfig(int, String)} turns a data dictionary position (row
 * as shown in Excel, column letters) into that form.
 */
public class XLSMUtils extends BaseUtils {

	private static final Logger logger = LoggerFactory.getLogger(XLSMUtils.class);

	/** Column letters by zero-based index: alpha[0] = "A", alpha[26] = "AA". */
	protected static final String[] alpha = new String[256];

	static {
		// Filled once at class load for indexes 0 to 255; a column beyond that needs CellReference
		// directly.
		for (int i = 0; i < alpha.length; i++) {
			alpha[i] = CellReference.convertNumToColString(i);
		}
	}

	/**
	 * Captures the column letters and row digits of the first VLOOKUP argument, allowing $ signs
	 * and spaces: "VLOOKUP($B$7, list, 2)" gives groups "B" and "7". Lower-case references do not
	 * match.
	 */
	private static final Pattern VLOOKUP_ARGUMENT = Pattern.compile("VLOOKUP\\(\\s*\\$?([A-Z]+)\\$?([0-9]+)\\s*,");

	/**
	 * Zero-based index of the column letters: "A" gives 0, "AA" 26; null or empty gives -1.
	 */
	public static int getIndexFromAlpha(String column) {
		if (Objects.isNull(column) || column.trim().isEmpty()) {
			return -1;
		}
		// The text is trimmed and upper-cased first, so " ab " gives 27.
		return CellReference.convertColStringToIndex(column.trim().toUpperCase());
	}

	/**
	 * The cell of a data dictionary position: row as shown in Excel (1-based), column letters.
	 * For example (24, "E") gives {23, 4}.
	 */
	public static int[] createCellFromConfig(int row, String column) {
		// The row is not checked: a config row of 0 gives -1, which getCell treats as a missing
		// cell.
		return new int[] { row - 1, getIndexFromAlpha(column) };
	}

	/**
	 * The cell as shown in Excel, e.g. {23, 4} gives "E24".
	 */
	public String cellConverterForLogging(int[] cell) {
		// Malformed or negative positions are printed as raw array text, such as "[-1, 4]",
		// instead of throwing.
		if (Objects.isNull(cell) || cell.length < 2 || cell[0] < 0 || cell[1] < 0) {
			return Arrays.toString(cell);
		}
		return CellReference.convertNumToColString(cell[1]) + (cell[0] + 1);
	}

	private Cell getCell(Sheet sheet, int[] cell) {
		// Negative indexes, from an empty column or a config row of 0, end here as null; the array
		// must still hold at least two elements.
		if (Objects.isNull(sheet) || Objects.isNull(cell) || cell[0] < 0 || cell[1] < 0) {
			return null;
		}
		Row row = sheet.getRow(cell[0]);
		return Objects.isNull(row) ? null : row.getCell(cell[1]);
	}

	/**
	 * The text of the cell, trimmed; null if the cell does not exist. Numbers are written
	 * without exponent and without trailing zeros, dates as yyyy-MM-dd, formulas give their last
	 * computed result.
	 */
	public String getCellContent(Sheet sheet, int[] cell) {
		return getCellContent(sheet, cell, true, 0);
	}

	/**
	 * As {@link #getCellContent(Sheet, int[])}, trimmed only if trim is set; a trimmed text
	 * shorter than minTrimLength gives null.
	 */
	public String getCellContent(Sheet sheet, int[] cell, boolean trim, int minTrimLength) {
		Cell c = getCell(sheet, cell);
		if (Objects.isNull(c)) {
			return null;
		}
		// Formulas are not recalculated; their cached result decides the text.
		String value = cellText(c, c.getCellType());
		if (trim && Objects.nonNull(value)) {
			value = value.trim();
			// With minTrimLength 1, an empty or blank cell gives null instead of ""; the default
			// overload passes 0, so there it returns "".
			if (value.length() < minTrimLength) {
				return null;
			}
		}
		return value;
	}

	private static String cellText(Cell c, CellType type) {
		switch (type) {
		case STRING:
			return c.getStringCellValue();
		case NUMERIC:
			// Excel stores dates as numbers, so the date format check must come before the plain
			// number branch.
			if (DateUtil.isCellDateFormatted(c)) {
				return c.getLocalDateTimeCellValue().toLocalDate().toString();
			}
			// BigDecimal.valueOf uses the double's shortest decimal text, so 1200.0 becomes "1200"
			// and 1.5E7 becomes "15000000" rather than scientific notation.
			return BigDecimal.valueOf(c.getNumericCellValue()).stripTrailingZeros().toPlainString();
		case BOOLEAN:
			return Boolean.toString(c.getBooleanCellValue());
		case FORMULA:
			// Re-dispatches on the type of the last stored result, so a formula yields text
			// exactly like a literal of that type.
			return cellText(c, c.getCachedFormulaResultType());
		case ERROR:
			return FormulaError.forInt(c.getErrorCellValue()).getString();
		default:
			// BLANK and any other type give an empty string, not null.
			return "";
		}
	}

	public Optional<String> getCellContentAsOptional(Sheet sheet, int[] cell) {
		String value = getCellContent(sheet, cell);
		// Empty text counts as absent, just like null.
		return Objects.isNull(value) || value.isEmpty() ? Optional.empty() : Optional.of(value);
	}

	/**
	 * Whether the value read from a lookup cell stands for an empty selection: the cell holds a
	 * VLOOKUP formula whose selection cell (its first argument) is empty.
	 */
	protected boolean isEmptyLookupResult(Sheet sheet, int[] cell, String value) {
		Cell c = getCell(sheet, cell);
		if (Objects.isNull(c) || c.getCellType() != CellType.FORMULA) {
			return false;
		}
		// find stops at the first match, so only the first VLOOKUP in the formula is inspected.
		Matcher matcher = VLOOKUP_ARGUMENT.matcher(c.getCellFormula());
		if (!matcher.find()) {
			return false;
		}
		// Formula rows are 1-based; CellReference turns "B7" into row 6, column 1, the zero-based
		// form the other readers expect.
		CellReference ref = new CellReference(matcher.group(1) + matcher.group(2));
		String selection = getCellContent(sheet, new int[] { ref.getRow(), ref.getCol() });
		// A selection cell that does not exist also counts as an empty selection.
		return Objects.isNull(selection) || selection.isEmpty();
	}

	public <T extends Enum> T getEnumContent(Sheet sheet, Class<T> type, int[] cell) {
		T retVal = null;
		String t = getCellContent(sheet, cell);
		if (Objects.nonNull(t) && !t.isEmpty()) {
			try {
				// Upper-cases the text and turns spaces into underscores before the lookup, so
				// "not used" matches a constant NOT_USED; an unknown name is logged and gives
				// null.
				retVal = type.cast(Enum.valueOf(type, t.toUpperCase().replace(" ", "_")));
			} catch (Exception e) {
				logger.error("Error Converting Enumeration: {} value: {}", type.getName(), t, e);
			}
		}
		return retVal;
	}

	/**
	 * yes/no, true/false, 1/0 (any case); null for anything else.
	 */
	public Boolean getBoolean(String value) {
		if (Objects.isNull(value)) {
			return null;
		}
		// Surrounding blanks are ignored, so " YES " gives TRUE.
		switch (value.trim().toLowerCase()) {
		case "yes":
		case "true":
		case "1":
			return Boolean.TRUE;
		case "no":
		case "false":
		case "0":
			return Boolean.FALSE;
		default:
			return null;
		}
	}

	/**
	 * The yes/no value of the cell; null if the cell is empty or holds something else.
	 */
	public Boolean getCellContentAsBoolean(Sheet sheet, int[] cell) {
		return getBoolean(getCellContent(sheet, cell));
	}

	public boolean getCellContentAsBool(Sheet sheet, int[] cell) {
		// Collapses null, meaning an empty or unrecognised value, to false.
		return Boolean.TRUE.equals(getCellContentAsBoolean(sheet, cell));
	}

	/**
	 * As {@link #getCellContentAsBoolean(Sheet, int[])}; a value that is no yes/no is reported.
	 */
	protected Boolean getBoolean(Sheet sheet, int[] cell, List<String> errors) {
		String value = getCellContent(sheet, cell);
		Boolean retVal = getBoolean(value);
		// An empty cell returns null silently; only non-empty unrecognised text is reported.
		if (Objects.isNull(retVal) && Objects.nonNull(value) && !value.isEmpty()) {
			errors.add("Value \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + " (use yes/no, true/false or 1/0)\n");
			logger.error("Boolean value: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName());
		}
		return retVal;
	}

	protected BigDecimal getBigDecimal(Sheet sheet, int[] cell, List<String> errors) {
		// Uses the cell position in Excel notation, such as "E24", as the label.
		return getBigDecimal(sheet, cell, errors, cellConverterForLogging(cell));
	}

	/**
	 * The number in the cell; null if it is empty, reported (with the field label) if it is no
	 * number.
	 */
	protected BigDecimal getBigDecimal(Sheet sheet, int[] cell, List<String> errors, String label) {
		// Separators are removed before parsing, so "1'234.50" becomes 1234.50; a comma used as
		// decimal separator stays, parsing fails, and the value is reported.
		String value = cleanNumber(getCellContent(sheet, cell));
		if (Objects.isNull(value) || value.isEmpty()) {
			return null;
		}
		try {
			return new BigDecimal(value);
		} catch (NumberFormatException e) {
			errors.add("Amount \"" + value + "\" not valid for " + label + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Amount: {} not valid for field: {} in sheet: {}", value, label, sheet.getSheetName());
			return null;
		}
	}

	protected BigInteger getBigInteger(Sheet sheet, int[] cell, List<String> errors) {
		String value = cleanNumber(getCellContent(sheet, cell));
		if (Objects.isNull(value) || value.isEmpty()) {
			return null;
		}
		try {
			// toBigIntegerExact accepts "12.0" as 12 but throws ArithmeticException for "12.5",
			// which is caught and reported like text that is not a number.
			return new BigDecimal(value).toBigIntegerExact();
		} catch (NumberFormatException | ArithmeticException e) {
			errors.add("Number \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Number: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName());
			return null;
		}
	}

	/**
	 * The number without blanks and thousands separators (' and ’); null stays null.
	 */
	protected String cleanNumber(String value) {
		if (Objects.isNull(value)) {
			return null;
		}
		// Also removes the non-breaking space U+00A0 along with ordinary whitespace.
		return value.replaceAll("[\\s\\u00A0'’]", "");
	}

	/**
	 * Whether the row is missing or all its cells are blank.
	 */
	protected boolean isRowEmpty(Row row) {
		if (Objects.isNull(row)) {
			return true;
		}
		for (Cell c : row) {
			// A cell holding only spaces counts as blank; formula cells are judged by their cached
			// result.
			if (c.getCellType() != CellType.BLANK && !cellText(c, c.getCellType()).trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	protected static boolean allAreNull(Object... objs) {
		// With no arguments the stream is empty and allMatch returns true.
		return Arrays.stream(objs).allMatch(Objects::isNull);
	}

	/**
	 * Names of the sheets of the workbook; empty if it cannot be read.
	 */
	public List<String> getSheetNamesFromExcel(File xlsFile) {
		List<String> names = new ArrayList<>();
		// A missing path returns the empty list without trying to open the file.
		if (!xlsFile.isFile()) {
			return names;
		}
		// try-with-resources closes the workbook; if reading fails part way, the names collected
		// so far are returned.
		try (Workbook wb = WorkbookOpener.open(xlsFile, null)) {
			for (int i = 0; i < wb.getNumberOfSheets(); i++) {
				names.add(wb.getSheetName(i));
			}
		} catch (Exception e) {
			logger.error("Cannot read sheet names of {}", xlsFile, e);
		}
		return names;
	}

	/**
	 * Whether the workbook is encrypted, i.e. can only be opened with a password.
	 */
	public boolean isPasswordRequired(File xlsFile) {
		try (Workbook wb = WorkbookOpener.open(xlsFile, null)) {
			// The test is to open the file without a password and close it at once; only
			// EncryptedDocumentException means a password is needed, and any other failure, such
			// as a missing file, gives false.
			return false;
		} catch (EncryptedDocumentException e) {
			return true;
		} catch (Exception e) {
			logger.error("Cannot open {}", xlsFile, e);
			return false;
		}
	}

	/**
	 * Writes the text into a new cell of the row, bold if asked.
	 */
	protected Cell createCell(Workbook wb, Row row, short column, String value, boolean bold) {
		// Each call creates a new Font and, through style, a new CellStyle, so the workbook's
		// style count grows by one for every cell written this way.
		Font font = wb.createFont();
		font.setBold(bold);
		return createCell(wb, row, column, value, false, font);
	}

	/**
	 * Writes the text into a new cell of the row in the given font, on grey ground if it is a
	 * header.
	 */
	protected Cell createCell(Workbook wb, Row row, short column, String value, boolean header, Font font) {
		// row.createCell replaces any cell already at that column.
		Cell cell = row.createCell(column);
		cell.setCellValue(value);
		cell.setCellStyle(style(wb, header, font));
		return cell;
	}

	protected Cell createCell(Workbook wb, Row row, short column, double value, boolean header, Font font) {
		Cell cell = row.createCell(column);
		cell.setCellValue(value);
		cell.setCellStyle(style(wb, header, font));
		return cell;
	}

	protected Cell createCellFormula(Workbook wb, Row row, short column, String formula, boolean header, Font font) {
		Cell cell = row.createCell(column);
		cell.setCellFormula(formula);
		cell.setCellStyle(style(wb, header, font));
		return cell;
	}

	private static CellStyle style(Workbook wb, boolean header, Font font) {
		CellStyle style = wb.createCellStyle();
		style.setFont(font);
		if (header) {
			// A fill colour shows only together with a fill pattern, hence the SOLID_FOREGROUND
			// line.
			style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
		return style;
	}
}
