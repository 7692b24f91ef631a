/*
 * Wraps the cell reading of XLSMUtils in instance methods that return Optional values, so report
 * and config readers test for empty instead of null. The static address helpers pass straight
 * through to XLSMUtils, and workbook opening goes to WorkbookOpener. Every instance read goes
 * through the one Cells object, which holds no state of its own.
 */
package ch.section11.xls;

import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.xlsm.XLSMUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Cell reader of the report and config readers: every value comes as an Optional, empty for a
 * missing or blank cell. Cells are addressed as in {@link XLSMUtils}.
 */
public class BaseXLSMUtils {

	/**
	 * Each BaseXLSMUtils owns one Cells instance, and all instance reads go through it.
	 */
	private final Cells cells = new Cells();

	/** The cell reading of {@link XLSMUtils}. */
	private static final class Cells extends XLSMUtils {
		/**
		 * The override only calls super, but it declares isRowEmpty again in this package, so the
		 * protected method can be called from isRowEmpty below.
		 */
		@Override
		protected boolean isRowEmpty(Row row) {
			return super.isRowEmpty(row);
		}
	}

	public static int[] createCellFromConfig(int row, String column) {
		return XLSMUtils.createCellFromConfig(row, column);
	}

	public static int getIndexFromAlpha(String column) {
		return XLSMUtils.getIndexFromAlpha(column);
	}

	public Workbook openWorkbook(File file, String password) throws IOException {
		return WorkbookOpener.open(file, password);
	}

	public Optional<String> getCellContent(Sheet sheet, int[] cell) {
		return cells.getCellContentAsOptional(sheet, cell);
	}

	public Optional<String> getCellContent(ExcelConfigEntry entry, Workbook wb) {
		// A null entry, a null workbook or a null sheet name gives empty before any cell is read.
		// A sheet name the workbook lacks is passed on as a null sheet.
		if (Objects.isNull(entry) || Objects.isNull(wb) || Objects.isNull(entry.getSheet())) {
			return Optional.empty();
		}
		return getCellContent(wb.getSheet(entry.getSheet()), createCellFromConfig(entry.getRow(), entry.getColumn()));
	}

	public <T extends Enum> Optional<T> getEnumContent(Sheet sheet, Class<T> type, int[] cell) {
		// ofNullable turns a null result of XLSMUtils into an empty Optional. The same holds for
		// the Boolean read below.
		return Optional.ofNullable(cells.getEnumContent(sheet, type, cell));
	}

	public Optional<Boolean> getCellContentAsBoolean(Sheet sheet, int[] cell) {
		return Optional.ofNullable(cells.getCellContentAsBoolean(sheet, cell));
	}

	public boolean isRowEmpty(Row row) {
		return cells.isRowEmpty(row);
	}
}
