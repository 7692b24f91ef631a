/*
 * Describes where one data-dictionary field is written in the Excel template: a sheet, a column
 * letter and a row number, plus an optional default value, a multi-line flag and a usage marker.
 * Every constructor passes through the nine-argument one. That constructor and setDefaultValue
 * both replace a null default with an empty Optional. The converter's setCellValue and
 * setCodeOrSelection subtract one from the row and use getColumnAsInt as the cell index, so rows
 * are counted from one there.
 */
package ch.section11.tr.tree2xls;

import ch.section11.tr.xlsm.BaseXLSMUtils;
import ch.section11.tr.xlsm.UsageType;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelConfigEntry {
	/**
	 * Used only by setRow(String) to report unparsable row text.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ExcelConfigEntry.class);
	/**
	 * Key for the configuration entry.
	 */
	public String fieldID;

	/**
	 * Field name which will be set in the File to set the Data.
	 */
	public String fieldName;

	public String fileName;

	public String sheet;

	public String column;

	public int row;

	public Optional<String> defaultValue;

	public boolean multiLine = false;

	/**
	 * New entries start as NO; isUsed is true only for YES.
	 */
	public UsageType usageType = UsageType.NO;

	/**
	 * Clone of this entry bound to another row; the clone is marked as not used.
	 */
	public ExcelConfigEntry cloneForRow(int row) {
		// The copy keeps the column, default value Optional, multi-line flag and file name, but
		// gets the new row and starts unused again.
		return new ExcelConfigEntry(this.fieldID, this.fieldName, this.sheet, this.column, row, this.defaultValue, this.multiLine, UsageType.NO, this.fileName);
	}

	/**
	 * Empty constructor.
	 */
	public ExcelConfigEntry() {
		// Leaves every string null and the row 0 until the setters fill them in.
		this(null, null, null, null, 0, null, false, UsageType.NO, null);
	}

	public ExcelConfigEntry(String fieldID, String fieldName, String sheet, boolean multiLine) {
		// Column stays null and row 0, so the entry has no cell position until those are set.
		this(fieldID, fieldName, sheet, null, 0, null, multiLine, UsageType.NO, null);
	}

	public ExcelConfigEntry(String fieldID, String fieldName, String sheet, String column, int row, Optional<String> defaultValue, boolean multiLine, UsageType usageType, String fileName) {
		this.fieldID = fieldID;
		this.fieldName = fieldName;
		this.sheet = sheet;
		this.column = column;
		this.row = row;
		// A null default becomes Optional.empty, so toString can call orElse without a null check.
		this.defaultValue = defaultValue == null ? Optional.empty() : defaultValue;
		this.multiLine = multiLine;
		this.usageType = usageType;
		this.fileName = fileName;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isMultiLine() {
		return multiLine;
	}

	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	public boolean isUsed() {
		return UsageType.YES.equals(this.usageType);
	}

	public UsageType getUsageType() {
		return usageType;
	}

	public void setUsageType(UsageType usageType) {
		this.usageType = usageType;
	}

	public String getFieldID() {
		return fieldID;
	}

	public void setFieldID(String fieldID) {
		this.fieldID = fieldID;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getSheet() {
		return sheet;
	}

	public void setSheet(String sheet) {
		this.sheet = sheet;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	/**
	 * Null or blank text leaves the current row unchanged. Text is parsed without trimming, so
	 * "12" sets row 12, while " 12" throws, is logged and also leaves the row as it was.
	 */
	public void setRow(String row) {
		if (row == null || row.trim().isEmpty()) {
			return;
		}
		try {
			this.row = Integer.parseInt(row);
		} catch (NumberFormatException e) {
			logger.warn("Invalid row number in data dictionary entry: '{}'", row, e);
		}
	}

	public Optional<String> getDefaultValue() {
		return defaultValue;
	}

	public ExcelConfigEntry setDefaultValue(Optional<String> defaultValue) {
		this.defaultValue = defaultValue == null ? Optional.empty() : defaultValue;
		return this;
	}

	public int[] getCell() {
		return BaseXLSMUtils.createCellFromConfig(getRow(), getColumn());
	}

	public int getColumnAsInt() {
		return BaseXLSMUtils.getIndexFromAlpha(getColumn());
	}

	@Override
	public String toString() {
		// An empty default is shown as NOT SET.
		return "ExcelConfigEntry [fieldID=" + fieldID + ", fieldName=" + fieldName + ", fileName=" + fileName + ", sheet=" + sheet + ", column=" + column + ", row=" + row + ", defaultValue=" + defaultValue.orElse("NOT SET") + ", multiLine=" + multiLine + ", used=" + usageType + "]";
	}

}
