package ch.section11.tr.tree2xls;

import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xlsm.BaseXLSMUtils;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;

public class BaseTree2XLSConverter {

	protected final BaseXLSMUtils baseXLSMUtils = new BaseXLSMUtils();

	/**
	 * Copies the Excel template to the target file. Errors are added to the
	 * supplied list; a target that did not exist before is removed again when the
	 * copy fails.
	 */
	protected static boolean copyTemplate(final File template, final File target, final List<String> errors) {

		if (target.isDirectory()) {
			errors.add("Excel export aborted: the target " + target.getAbsolutePath() + " is a folder, not a file.");
			return false;
		}

		final boolean existedBefore = target.exists();
		final List<String> copyErrors = new ArrayList<>();
		if (Utils.copyFile2(template.toPath(), target.toPath(), true, copyErrors)) {
			return true;
		}

		errors.add("Excel export aborted: the Excel template could not be copied to the target file "
				+ target.getAbsolutePath() + (existedBefore ? " (the existing file was not used)." : "."));
		errors.addAll(copyErrors);

		// Do not leave a half-copied stub behind, but never delete a target that
		// existed before.
		if (!existedBefore) {
			IncompleteFiles.remove(target);
		}
		return false;
	}

	protected List<ExcelConfigEntry> entryList = null;

	/**
	 * Index for fast lookups by (sheet, field id). Rebuilt whenever the data
	 * dictionary list is replaced or its size changes. Keys use the NUL character
	 * as separator.
	 */
	private List<ExcelConfigEntry> indexedList = null;
	private int indexedSize = -1;
	private final Map<String, ExcelConfigEntry> entryIndex = new HashMap<>();

	protected Optional<ExcelConfigEntry> getExcelConfigEntry(final String entryID, final String sheetName) {
		if (entryID == null || sheetName == null) {
			return Optional.empty();
		}

		// Lazy-init / rebuild the index if the dictionary was replaced or resized.
		if (indexedList != entryList || indexedSize != entryList.size()) {
			entryIndex.clear();
			for (final ExcelConfigEntry e : entryList) {
				if (e != null && e.getFieldID() != null && e.getSheet() != null) {
					entryIndex.putIfAbsent(e.getSheet() + '\u0000' + e.getFieldID().toLowerCase(Locale.ROOT), e);
				}
			}
			indexedList = entryList;
			indexedSize = entryList.size();
		}

		return Optional.ofNullable(entryIndex.get(sheetName + '\u0000' + entryID.toLowerCase(Locale.ROOT)));
	}

	private Workbook amountStyleWorkbook = null;
	private CellStyle amountStyle = null;

	/**
	 * Cached two-decimal number format, reset for every new workbook.
	 */
	private CellStyle amountStyle(final Workbook workbook) {
		if (amountStyle == null || amountStyleWorkbook != workbook) {
			amountStyle = workbook.createCellStyle();
			amountStyle.setDataFormat(workbook.createDataFormat().getFormat("0.00"));
			amountStyleWorkbook = workbook;
		}
		return amountStyle;
	}

	protected void setCellValue(final Sheet sheet, final ExcelConfigEntry excelConfigEntry, BigDecimal bigDecimal) {

		if (bigDecimal != null) {

			Row row = sheet.getRow(excelConfigEntry.getRow() - 1);
			if (row == null) {
				row = sheet.createRow(excelConfigEntry.getRow() - 1);
			}
			Cell cell = row.getCell(excelConfigEntry.getColumnAsInt());
			if (cell == null) {
				cell = row.createCell(excelConfigEntry.getColumnAsInt());
			}
			cell.setCellValue(bigDecimal.doubleValue());
			cell.setCellStyle(amountStyle(sheet.getWorkbook()));
		}
	}

	protected void setCellValue(final Sheet sheet, final ExcelConfigEntry excelConfigEntry, XMLGregorianCalendar timestamp) {

		if (timestamp != null) {
			setCellValue(sheet, excelConfigEntry, timestamp.toXMLFormat());
		}
	}

	protected void setCellValue(final Sheet sheet, final ExcelConfigEntry excelConfigEntry, LocalDate localDate) {

		if (localDate != null) {
			setCellValue(sheet, excelConfigEntry, DateTimeFormatter.ISO_LOCAL_DATE.format(localDate));
		}
	}

	/**
	 * Writes a String value to the mapped cell of the template. Corresponds to the
	 * setCellValue methods for BigDecimal and XMLGregorianCalendar.
	 */
	protected void setCellValue(final Sheet sheet, final ExcelConfigEntry excelConfigEntry, String value) {

		if (value != null) {
			Row row = sheet.getRow(excelConfigEntry.getRow() - 1);
			if (row == null) {
				row = sheet.createRow(excelConfigEntry.getRow() - 1);
			}
			Cell cell = row.getCell(excelConfigEntry.getColumnAsInt());
			if (cell == null) {
				cell = row.createCell(excelConfigEntry.getColumnAsInt());
			}
			cell.setCellValue(value);
		}
	}

	private static final Pattern VLOOKUP_ARGUMENT = Pattern.compile("VLOOKUP\\(\\s*\\$?([A-Z]+)\\$?([0-9]+)\\s*,");

	/**
	 * Writes a code or selection into the workbook.
	 *
	 * - If the mapped cell is not a formula, the raw code is written into it.
	 * - If the mapped cell holds a formula, the label for the code is written into
	 * the selection cell instead. That cell is taken from the first VLOOKUP
	 * argument of the formula; without one, the cell directly left of the mapped
	 * cell is used.
	 */
	protected void setCodeOrSelection(final Sheet sheet, final ExcelConfigEntry entry, final String code, final String description) {

		if (code == null) {
			return;
		}

		final Row row = sheet.getRow(entry.getRow() - 1);
		final Cell target = row == null ? null : row.getCell(entry.getColumnAsInt());

		if (target == null || target.getCellType() != CellType.FORMULA) {
			// Not a lookup cell: raw code only.
			setCellValue(sheet, entry, code);
			return;
		}

		// The template's own VLOOKUP pointer names the selection cell for this
		// value (default: directly left of the value cell).
		Row selectionRow = row;
		int selectionCol = entry.getColumnAsInt() - 1;

		final Matcher matcher = VLOOKUP_ARGUMENT.matcher(target.getCellFormula());
		if (matcher.find()) {
			final CellReference ref = new CellReference(matcher.group(1) + matcher.group(2));
			selectionRow = sheet.getRow(ref.getRow()) == null ? sheet.createRow(ref.getRow()) : sheet.getRow(ref.getRow());
			selectionCol = ref.getCol();
		}

		if (selectionCol < 0) {
			return;
		}

		Cell selection = selectionRow.getCell(selectionCol);
		if (selection == null) {
			selection = selectionRow.createCell(selectionCol);
		}
		selection.setCellValue(referenceLabel(sheet.getWorkbook(), code, description));
	}

	/**
	 * Resolves the description for a code from the template's ReferenceData sheet
	 * (column A = description, column B = code), falling back to the supplied
	 * description.
	 */
	protected String referenceLabel(final Workbook workbook, final String code, final String fallback) {

		final Sheet reference = workbook.getSheet("ReferenceData");
		if (reference != null) {
			for (final Row r : reference) {
				final Cell codeCell = r.getCell(1);
				final Cell labelCell = r.getCell(0);
				if (codeCell != null && labelCell != null && codeCell.getCellType() == CellType.STRING
						&& labelCell.getCellType() == CellType.STRING && code.equals(codeCell.getStringCellValue().trim())) {
					return labelCell.getStringCellValue();
				}
			}
		}
		return fallback;
	}

	/**
	 * Writes a List of String as a comma separated string into the mapped cell of
	 * the template.
	 */
	protected void setCellValue(final Sheet sheet, final ExcelConfigEntry excelConfigEntry, List<String> stringList) {

		if (stringList != null) {
			setCellValue(sheet, excelConfigEntry, String.join(",", stringList));
		}
	}

}
