package ch.section11.xls.config;

import ch.section11.tr.crs.xls.CrsXLSMUtils;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.xlsm.UsageType;
import ch.section11.xls.BaseXLSMUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the config rows shared by all report readers; subclasses supply only the generation
 * methods.
 */
public abstract class BaseConfigReader implements XLSConfigReader {

	private static final Logger logger = LoggerFactory.getLogger(BaseConfigReader.class.getName());

	protected BaseXLSMUtils xlsmMUtils = new CrsXLSMUtils();

	/**
	 * Expects a file with all the configuration of the XLS(M) file.
	 * 
	 * Each config row provides 'fieldID', 'fieldName', 'sheet', 'column', 'row',
	 * 'usageType', 'multiLine' and 'defaultValue'. Sheet, column and row may hold
	 * several values separated with {@link #SEPARATOR}; one entry is created for
	 * each of them. The default value is the text between curly braces.
	 * 
	 * A row is taken when it has a sheet and a field id and is either used or
	 * has a default value.
	 * 
	 * @param xlsmConfigFile    the config file
	 * @param configSheetName   the sheet, which contains the configuration
	 * @return a list containing the configuration
	 */
	@Override
	public List<ExcelConfigEntry> loadXLSMConfigFile(final File xlsmConfigFile, final String configSheetName) {
		final List<ExcelConfigEntry> entryList = new ArrayList<>();

		// Opened read-only so reading the config never writes back to the file. A null or missing
		// file gives an empty list.
		try (Workbook wb = (xlsmConfigFile != null && xlsmConfigFile.exists())
				? WorkbookFactory.create(xlsmConfigFile, null, true) : null) {
			if (wb != null && configSheetName != null) {

				final Sheet configSheet = wb.getSheet(configSheetName);
				// read at least up to MAX_CONFIG_ROW_VALUE
				int lastConfigRow = configSheet == null ? MAX_CONFIG_ROW_VALUE
						: Math.max(MAX_CONFIG_ROW_VALUE, (configSheet.getLastRowNum() + 1));
				// Config rows start at index 3. With getLastRowNum() 300 the loop runs from 3 to
				// 301; with a shorter or missing sheet it still runs to 228.
				for (int i = 3; i <= lastConfigRow; i++) {
					final Optional<String> sheet = xlsmMUtils.getCellContent(configSheet, BaseXLSMUtils.createCellFromConfig(i, SHEET_COL));
					final Optional<UsageType> usageType = xlsmMUtils.getEnumContent(configSheet, UsageType.class, BaseXLSMUtils.createCellFromConfig(i, USED_COL));
					final Optional<String> fieldID = xlsmMUtils.getCellContent(configSheet, BaseXLSMUtils.createCellFromConfig(i, FIELD_ID_COL));
					final Optional<String> defVal = getDefaultCellContent(configSheet, BaseXLSMUtils.createCellFromConfig(i, DEFAULT_VALUE_COL));
					final Optional<String> fieldName = xlsmMUtils.getCellContent(configSheet, BaseXLSMUtils.createCellFromConfig(i, FIELD_NAME_COL));
					final Optional<Boolean> multiLine = xlsmMUtils.getCellContentAsBoolean(configSheet, BaseXLSMUtils.createCellFromConfig(i, MULTI_LINE_COL));
					final Optional<String> rows = xlsmMUtils.getCellContent(configSheet, BaseXLSMUtils.createCellFromConfig(i, ROW_COL));
					final Optional<String> columns = xlsmMUtils.getCellContent(configSheet, BaseXLSMUtils.createCellFromConfig(i, COLUMN_COL));
					// the entry is added if it is used or contains a default value
					final boolean isUsed = usageType.orElse(UsageType.NO).equals(UsageType.YES);
					// Only UsageType.YES counts as used; a missing usage cell counts as NO.
					boolean isNotOptionalAndContainsFixedValue = (isUsed || defVal.isPresent());
					if (sheet.isPresent() && !fieldID.orElse("").isEmpty() && isNotOptionalAndContainsFixedValue) 
					{
						// Sheet, row and column are split in parallel: sheet "A-B", row "5-6" and
						// column "C-D" give two entries, (A, C, 5) and (B, D, 6). A single sheet
						// with no row or column still yields one entry with empty row and column,
						// because "".split gives one empty element.
						String[] tmpUsedInSheets = sheet.get().split(SEPARATOR);
						String[] tmpUsedInRows = rows.orElse("").split(SEPARATOR);
						String[] tmpUsedInCols = columns.orElse("").split(SEPARATOR);

						// On a count mismatch the whole field is skipped and none of its entries
						// are added.
						if (tmpUsedInSheets.length == tmpUsedInRows.length
								&& tmpUsedInSheets.length == tmpUsedInCols.length) {
							for (int j = 0; j < tmpUsedInSheets.length; j++) {

								ExcelConfigEntry cell = new ExcelConfigEntry();
								cell.setFieldID(fieldID.get());
								cell.setDefaultValue(defVal);
								cell.setUsageType(usageType.orElse(UsageType.NO));
								cell.setFieldName(fieldName.orElse(""));
								cell.setSheet(tmpUsedInSheets[j]);
								cell.setColumn(tmpUsedInCols[j]);
								cell.setRow(tmpUsedInRows[j]);
								cell.setMultiLine(multiLine.orElse(false));
								entryList.add(cell);
							}
						} else {
							logger.error(
									"error reading multiline value: {} Sheet, Column, Row must have same number of values, seperated with: {}",
									fieldID.get(), SEPARATOR);
						}
					}

				}
			}
		} catch (IOException e) {
			logger.error("error reading configuration", e);
		}
		return entryList;

	}
	
	
	/**
	 * Returns the text inside the first pair of braces: "x {a} {b}" gives "a" and "{}" gives a
	 * present empty string. A value without braces, or an empty cell, gives an empty Optional.
	 */
	public Optional<String> getDefaultCellContent(final Sheet configSheet, int[] cellFromConfig) {
		Optional<String> retVal = xlsmMUtils.getCellContent(configSheet, cellFromConfig);
		if (retVal.isPresent()) {
			String value = retVal.get();
			Matcher matchPattern = DEFAULT_ENTRY_PATTERN.matcher(value);
			if (matchPattern.find()) {
				retVal = Optional.ofNullable(matchPattern.group(1));
			} else {
				retVal = Optional.ofNullable(null);
			}
		}
		return retVal;

	}
}
