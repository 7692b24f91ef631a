/*
 * Reads Excel data dictionaries and the import workbooks they describe. loadXLMSConfigFile fills
 * the shared sheetList and data fields from a configuration sheet, and
 * generateExcelTemplateFromConfig and templateDictionaryGaps read those fields, so a dictionary
 * must be loaded before a template is built. The getter helpers turn an ExcelConfigEntry (sheet,
 * column, row, usage, default) and, for list lines, a caller-supplied row into a cell coordinate.
 * They read text, yes/no values, enum constants, numbers or lists through inherited sheet helpers,
 * and the "OrDefault" and "Optional" variants fall back to the entry's default value. Problems are
 * logged, and where an error list is passed they are also added to it as readable messages.
 */
package ch.section11.tr.xlsm;

import ch.section11.annotations.Migrated;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.util.CodeLists;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.Utils;
import ch.section11.xls.WorkbookOpener;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance keeps the result of its most recent configuration load in sheetList and data;
 * every call to loadXLMSConfigFile clears both first, so an instance serves one dictionary at a
 * time.
 */
public class BaseXLSMUtils extends XLSMUtils {

	private static final Logger logger = LoggerFactory.getLogger(BaseXLSMUtils.class);

	public static final String SELECT = "Select";
	public static final int MAX_EMPTY_ROWS_IN_ROW = 5;

	//Excel column constants of the configuration sheet

	public static final String FIELD_ID_COL = "C";

	public static final String FIELD_NAME_COL = "D";

	public static final String SHEET_COL = "H";

	public static final String COLUMN_COL = "I";

	public static final String ROW_COL = "J";

	public static final String USED_COL = "G";

	public static final String MULTI_LINE_COL = "K";

	public static final String DEFAULT_VALUE_COL = "L";

	public static final String DESCRIPTION_COL = "N";

	public static final String FILE_NAME_COL = "O";

	/**
	 * Lower bound for the last configuration row that is scanned: a load always reads at least up
	 * to this row number, and further when the sheet reports more rows.
	 */
	public static final int MAX_CONFIG_VALUE_ROW = 228;

	/**
	 * Splits the Sheet, Row and Column cells of a configuration row into parallel lists, so
	 * "Individuals_List-Organisations_List" names two target sheets. A single hyphen has no
	 * special meaning in a regular expression, so String.split treats it literally.
	 */
	public static final String seppi = "-";

	/**
	 * Target sheet names in first-seen order, without duplicates; the template creates its sheets
	 * in this order.
	 */
	protected List<String> sheetList = new ArrayList<>();

	//Data fields read from the configuration sheet, keyed by target sheet
	protected SetMultimap<String, ExcelConfigEntry> data = HashMultimap.create();

	/**
	 * Row and column of the document version.
	 */
	public static final int[] DocumentVerison_C = { 23, 4 };
	
	// E24
	public static final int[] SupportedSince_C = { 24, 4 };
	
	public static final String VERSION_1_1 = "1.1";
	public static final String VERSION_1603 = "1603";
	public static final String VERSION_1612 = "1612";
	public static final String VERSION_1702 = "1702";
	public static final String VERSION_1704 = "1704";
	
	public static final String CRS_1_0_MSG_TYP = "CRS";
	public static final String CRS_1_0 = "1.0";
	public static final String CRS_2_0 = "2.0";
	public static final String CRS_3_0 = "3.0";
	/**
	 * Held as BigDecimal with scale 1. BigDecimal.equals matches only values with the same scale,
	 * so "1.0" matches but "1.00" does not, whereas compareTo ignores scale.
	 */
	public static final BigDecimal HK_CRS_1_0 = new BigDecimal("1.0");
	public static final String HK_CRS_2_0 = "2.0";
	public static final BigDecimal MO_CRS_1_3 = new BigDecimal("1.3");
	public static final BigDecimal MO_CRS_1_4 = new BigDecimal("1.4");
	
	public static final String FATCA_2_0 = "2.0";
	public static final String FATCA_2_0_1 = "2.0.1";
	public static final String FATCA_2_0_MSG_TYPE = "FATCA";
	public static final String FATCA_CRS_2_0 = "2.0";
	public static final String FATCA_CRS_2_0_MSG_TYPE = "FATCA-CRS";
	
	public static final String SHEET_GENERAL = "General";
	public static final String INDIVIDUAL_LIST = "Individuals_List";
	public static final String ORGANISATIONS_LIST = "Organisations_List";
	public static final String OVERVIEW_SHEET = "Overview";
	public static final String REPORTINGORGAS_SHEET = "CorrectableReportOrg_List";
	/**
	 * Non-greedy match of the text inside the first pair of braces, for example "{NO} otherwise
	 * empty" yields "NO".
	 */
	public static Pattern defEntry = Pattern.compile("\\{(.*?)\\}");

	/**
	 * A custom config is returned as a File for the given name without checking that it exists.
	 * Otherwise the bundled resource at classPath is resolved through Utils.jarToAbsoluteURL with
	 * ressourcePath. The method returns null when no URL results, and also when the URL cannot be
	 * turned into a file, in which case the exception is only logged.
	 */
	@Migrated
	public File getExcelConfig(String excelConfigFileName, boolean isCustomConfig, String classPath, String ressourcePath) {
		File configFile = null;
		if (isCustomConfig) {
			configFile = new File(excelConfigFileName);
		} else {
			URL defaultSchema = Utils.jarToAbsoluteURL(getClass().getResource(classPath), ressourcePath);
			if(Objects.isNull(defaultSchema)) {
				logger.error("Bundled excel configuration not found: {} (installation: {})", classPath, ressourcePath);
				return null;
			} else {
				logger.debug("Bundled excel configuration: {}",defaultSchema);
				try {
					// File(URI) accepts only file: URIs and toURI can fail on malformed URLs; both
					// failures land in the catch and leave configFile null.
					configFile = new File(defaultSchema.toURI());
				} catch (Exception e) {
					logger.error("Error loading default schema file ! {}",classPath,e);
				}				
			}
		}
		return configFile;
	}

	/**
	 * Two levels of null: the method returns null when the key is absent from cellMap, and
	 * getOptionalCellContent itself returns null for an empty value.
	 */
	protected String getOptionalCellContentNull(HashMap<String, ExcelConfigEntry> cellMap, String key, int row, Workbook wb, boolean trim, int minTrimLength) {
		return cellMap.containsKey(key) ? getOptionalCellContent(cellMap.get(key), row, wb, trim, minTrimLength) : null;
	}

	protected String getOptionalCellContentNull(HashMap<String, ExcelConfigEntry> cellMap, String key, int row, Workbook wb) {
		return cellMap.containsKey(key) ? getOptionalCellContent(cellMap.get(key), row, wb, true, 0) : null;
	}

	//Similar to above, except for returning null if the field/key can not be found
	protected String getCellContentNull(HashMap<String, ExcelConfigEntry> cellMap, String key, int row, Workbook wb, boolean trim, int minTrimLength) {
		return cellMap.containsKey(key) ? getCellContent(cellMap.get(key), row, wb, trim, minTrimLength) : null;
	}

	protected String getCellContentNull(HashMap<String, ExcelConfigEntry> cellMap, String key, int row, Workbook wb) {
		return cellMap.containsKey(key) ? getCellContent(cellMap.get(key), row, wb, true, 0) : null;
	}

	/**
	 * Determines the Excel version by reading the version cell of the overview sheet.
	 *
	 * @param xlsmFile the Excel file to read
	 * @param password the workbook password, or null/empty if none
	 * @return the version, or an empty string if it cannot be read
	 */
	@Migrated
	public String getVersion(File xlsmFile, String password, ArrayList<String> errors) {
		logger.debug("entering getVersion()");
		String version = "";
		if(Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		if (xlsmFile == null) {
			logger.error("Given xlsm file was null");
		} else
			try {
				logger.debug("loading data from file: {}", xlsmFile.getPath());
				//open Excel file and read out version
				try (Workbook wb = WorkbookOpener.open(xlsmFile,(Objects.isNull(password) || password.isEmpty()) ? null : password)) {
					// Only the Overview sheet is consulted; if it is missing, the empty string is
					// returned.
					Sheet overviewSheet = wb.getSheet(OVERVIEW_SHEET);
					if(Objects.nonNull(overviewSheet)) {
						// Reads column E at the row held in SupportedSince_C (E24 according to its
						// comment), not the cell at DocumentVerison_C.
						version = getCellContent(overviewSheet, createCellFromConfig(SupportedSince_C[0], "E"));
					}
				}
			}

			catch (Exception e) {
				//catch exceptions to give user readable error message
				logger.error("Error reading xlsm file: {}", xlsmFile.getPath(), e);
			}
		// The empty string covers three cases: a null file, a missing Overview sheet and any
		// exception while opening or reading.
		return version;
	}

	/**
	 * Returns false and adds a message to errors when the file or sheet name is missing, the sheet
	 * does not exist, a row's Sheet/Row/Column lists differ in length, or reading throws. On
	 * false, the fields keep whatever rows were read before the failure. A null errors list is
	 * rejected before any state is cleared.
	 */
	@Migrated
	public boolean loadXLMSConfigFile(File configFile, String configSheetName, List<String> errors) {
		if(Objects.isNull(errors)) {
			throw new IllegalArgumentException("List errors must be none null");
		}
		logger.debug("entering loadCrsXLMSConfigFile");
		// clear old values
		sheetList.clear();
		// Cleared before validation, so a failed load never leaves entries from an earlier
		// dictionary behind.
		data.clear();

		if (configFile == null || configSheetName== null || configSheetName.trim().isEmpty()) {
			logger.error("Given xlsm file or sheet name was null or empty");
			// A null file gives "No data dictionary file is configured…". A file with a blank
			// sheet name gives "No data dictionary sheet is configured…" followed by the file
			// path.
			errors.add("No data dictionary "+(Objects.isNull(configFile) ? "file":"sheet") + " is configured for the Excel import"+(Objects.isNull(configFile)?"":" (data dictionary: "+configFile.getPath()+")")+" - please select the data dictionary and its configuration sheet in the configuration.");
			return false;
		} else
			try {
				logger.debug("loading data from file: {} using sheet: {}", configFile.getPath(), configSheetName);

				//open Excel file
				try (Workbook wb = WorkbookOpener.open(configFile, null)) {
					Sheet configSheet = wb.getSheet(configSheetName);
					if(Objects.isNull(configSheet)) {
						errors.add("Given configuration sheet does not exist - name ("+configSheetName+")");
						return false;
					}
					// Scanning starts at row 3. For example, a sheet whose getLastRowNum() is 300
					// is scanned up to 301, while one reporting 50 is still scanned up to 228.
					final int lastConfigRow = Math.max(MAX_CONFIG_VALUE_ROW, configSheet.getLastRowNum() + 1);
					for (int i = 3; i <= lastConfigRow; i++) {

						String sheet = getCellContent(configSheet, createCellFromConfig(i, SHEET_COL));
						// The usage cell is parsed into UsageType, and only YES counts as used;
						// blank or unknown values count as unused.
						UsageType usageType = getEnumContent(configSheet,UsageType.class,createCellFromConfig(i,USED_COL));
						boolean isUsed = UsageType.YES.equals(usageType);
						String fieldID = getCellContent(configSheet, createCellFromConfig(i, FIELD_ID_COL));
						// Only the brace-enclosed part of the default column L becomes the
						// default; see getDefaultCellContentAsOptional.
						Optional<String> defVal = getDefaultCellContentAsOptional(configSheet, i);

						// Only used rows register target sheets. A sheet named solely by unused
						// rows that carry defaults therefore gets entries in data but no sheet in
						// the template.
						if (Objects.nonNull(sheet) && !sheet.isEmpty() && isUsed) {
							String[] splitter = sheet.split(seppi);
							for (int j = 0; j < splitter.length; j++) {
								if (!sheetList.contains(splitter[j])) {
									sheetList.add(splitter[j]);
								}
							}
						}

						// A row becomes an entry when it has a field ID and is either used or
						// carries a default; unused rows without a default are dropped.
						if (Objects.nonNull(fieldID) && !fieldID.isEmpty() && (isUsed || defVal.isPresent())) {
							String[] tmpSheets = sheet.split(seppi);
							String[] tmpRows = getCellContent(configSheet, createCellFromConfig(i, ROW_COL)).split(seppi);
							String[] tmpColumns = getCellContent(configSheet, createCellFromConfig(i, COLUMN_COL)).split(seppi);
							// Each target needs its own row and column. Sheet "A-B", row "5-7" and
							// column "C-D" give two entries, (A, C, 5) and (B, D, 7), while a row
							// cell of just "5" aborts the whole load.
							if(tmpSheets.length != tmpRows.length || tmpSheets.length != tmpColumns.length) {
								logger.error("error reading multline value: {} Sheet, Column, Row must have same number of values, seperated with: {}",fieldID,seppi);
								errors.add("error reading multline value: "+fieldID+" Sheet, Column, Row must have same number of values, seperated with: "+seppi);
								return false;
							}
							for (int j = 0; j < tmpSheets.length; j++) {

								// One entry is created per target sheet. Location, multi-line flag
								// and file name are set only when the entry reports itself used,
								// so a default-only entry carries just ID, name, usage and
								// default.
								ExcelConfigEntry cell = new ExcelConfigEntry();
								cell.setFieldID(fieldID);
								cell.setDefaultValue(defVal);
								cell.setUsageType(usageType);
								cell.setFieldName(getCellContent(configSheet, createCellFromConfig(i, FIELD_NAME_COL)));
								if (cell.isUsed()) {
									cell.setSheet(tmpSheets[j]);
									cell.setColumn(tmpColumns[j]);
									cell.setRow(tmpRows[j]);
									cell.setMultiLine(getCellContentAsBool(configSheet, createCellFromConfig(i, MULTI_LINE_COL)));
									cell.setFileName(getCellContent(configSheet, createCellFromConfig(i, FILE_NAME_COL)));
								}
								// Keyed by the sheet name exactly as written, so data.get lookups
								// are case-sensitive, unlike the HashMap overloads of
								// getMaxRowForSheet and getMaxColumnForSheet, which compare
								// ignoring case.
								data.put(tmpSheets[j], cell);
							}
						}
					}
				}
			} catch (Exception e) {
				//catch exceptions to give user readable error message
				logger.error("Error reading xlsm file: {}", configFile.getPath(), e);
				// The user-facing message carries the path and the exception message; the stack
				// trace goes only to the log.
				errors.add("Unexpected error reading xlsm file: "+configFile.getPath()+": "+e.getMessage());
				return false;
			}

		logger.debug("loading CrsXLMSConfigFile done");

		return true;
	}

	/**
	 * Braces are required for a default to count. For example, "{YES} (recommended)" gives "YES",
	 * while a plain "YES" gives an empty Optional.
	 */
	@Migrated
	private Optional<String> getDefaultCellContentAsOptional(Sheet configSheet, int row) {
		Optional<String> retVal = getCellContentAsOptional(configSheet, createCellFromConfig(row, DEFAULT_VALUE_COL));
		if(retVal.isPresent()) {
			String value = retVal.get();
			Matcher matchPattern = defEntry.matcher(value);
			if(matchPattern.find()) {
				retVal = Optional.ofNullable(matchPattern.group(1));
			} else {
				retVal = Optional.ofNullable(null);
			}
		}
		return retVal;
	}

	public boolean generateExcelTemplateFromConfig(String outFile) {
		// Convenience overload: gap and write messages are collected into a throwaway list, so
		// callers see only the boolean.
		return generateExcelTemplateFromConfig(outFile, new ArrayList<String>());
	}

	/**
	 * Builds one sheet per entry of sheetList and writes each used field's ID at its configured
	 * position in a bold grey style. It returns false without writing anything when
	 * templateDictionaryGaps reports entries that would map to a negative index, and also when
	 * building or writing the file fails.
	 */
	public boolean generateExcelTemplateFromConfig(String outFile, List<String> errors) {
		List<String> gaps = templateDictionaryGaps();
		if (!gaps.isEmpty()) {
			for (String gap : gaps) {
				logger.warn("Excel template not generated: {}", gap);
			}
			errors.addAll(gaps);
			return false;
		}
		boolean retVal = true;
		//create output Excel file
		try (Workbook wb = new XSSFWorkbook()) {
			//define header style
			Font font = wb.createFont();
			font.setFontHeightInPoints((short) 10);
			font.setBold(true);
			// A single style is created and shared by all header cells, so the workbook's style
			// table does not grow with the number of fields.
			CellStyle style = wb.createCellStyle();
			style.setFont(font);
			style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);

			//iterate sheet names and enter ID in corresponding cells
			for (String sheetName : sheetList) {

				//create new sheets
				Sheet templateSheet = wb.createSheet(sheetName);

				//get maximum row and column for sheet
				int maxRow = getMaxRowForSheet(sheetName, data);
				// Both maxima come from data.get(sheetName). For example, used entries at rows 5
				// and 12 give maxRow 12, so rows 0 to 12 are created.
				int maxCol = getMaxColumnForSheet(sheetName, data);

				//add rows
				for (int i = 0; i <= maxRow; i++) {
					// Every row up to maxRow is pre-created, so getRow below returns a row for
					// each used entry, whose index is at most its row minus 1.
					templateSheet.createRow(i);
				}

				//fill cells with fieldId
				for (ExcelConfigEntry cell :  data.get(sheetName)) {
					//string content
					if (cell.isUsed()) {
						// A multi-line (list) field is placed one row higher and one column
						// further right than a single-line field with the same row and column. For
						// example, row 9 gives row index 7 instead of 8.
						Row targetRow = templateSheet.getRow(cell.getRow() - (cell.isMultiLine() ? 2 : 1));
						Cell targetCell = targetRow.createCell(getIndexFromAlpha(cell.getColumn()) - (cell.isMultiLine() ? 0 : 1));
						targetCell.setCellValue(cell.getFieldID());
						targetCell.setCellStyle(style);
					}
				}

				//adjust column width to fit content
				for (int i = 0; i <= maxCol; i++) {
					// Columns 0 to maxCol are sized from getColumnAsInt, covering every column
					// that received an ID.
					templateSheet.autoSizeColumn(i);
				}
			}
			// These flags separate a failure to open the output from a failure while writing. Only
			// a file that was opened but not completely written is passed to
			// IncompleteFiles.remove.
			boolean fileOutOpened = false;
            boolean fileOutWritten = false;
            try (FileOutputStream fileOut = new FileOutputStream(outFile)) {
                //write Excel file
                fileOutOpened = true;
                wb.write(fileOut);
                fileOutWritten = true;
            } finally {
                if(fileOutOpened && !fileOutWritten) {
                    IncompleteFiles.remove(outFile);
                }
            }
		} catch (EncryptedDocumentException | IOException e) {
			// One catch covers both building and writing. The user sees the bare file name and
			// exception type, for example "Cannot write the Excel template out.xlsx:
			// FileNotFoundException".
			logger.error("Cannot write excel template to: {}", outFile, e);
			errors.add("Cannot write the Excel template "+new File(outFile).getName()+": "+e.getClass().getSimpleName());
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Repeats the index arithmetic of the template writer for every used entry of every listed
	 * sheet. A multi-line field with row 1 gives index -1 and a message telling the user the row
	 * must be at least 2. For one entry, a bad row is reported instead of a bad column. The result
	 * is empty when nothing is wrong or the fields are null.
	 */
	List<String> templateDictionaryGaps() {
		List<String> gaps = new ArrayList<>();
		if (Objects.isNull(sheetList) || Objects.isNull(data)) {
			return gaps;
		}
		for (String sheetName : sheetList) {
			for (ExcelConfigEntry cell : data.get(sheetName)) {
				if (!cell.isUsed()) {
					continue;
				}
				int rowIndex = cell.getRow() - (cell.isMultiLine() ? 2 : 1);
				int colIndex = getIndexFromAlpha(cell.getColumn()) - (cell.isMultiLine() ? 0 : 1);
				if (rowIndex < 0) {
					gaps.add("Data dictionary entry " + cell.getFieldID() + " (sheet " + sheetName
							+ ") has no valid row" + (cell.isMultiLine() ? " (list field: \"Row\" must be at least 2)" : "") + ".");
				} else if (colIndex < 0) {
					gaps.add("Data dictionary entry " + cell.getFieldID() + " (sheet " + sheetName
							+ ") has no valid column.");
				}
			}
		}
		return gaps;
	}

	/**
	 * Splits the cell on the regular expression sepa and trims each part; missing or empty content
	 * gives an empty list. For example, "CH, DE ,FR" with "," gives [CH, DE, FR]. Inner empty
	 * parts survive, but String.split drops trailing ones, so "a,,b," gives [a, , b].
	 */
	protected List<String> getAsList(Sheet sheet, int[] cell, String sepa, List<String> errors) {
		List<String> retVal = new ArrayList<>();
		String value = getCellContent(sheet, cell);
		if (Objects.nonNull(value) && !value.isEmpty()) {
			String[] valueList = value.split(sepa);
			try {
				for (String string : valueList) {
					retVal.add(string.trim());
				}
			} catch (Exception e) {
				errors.add("Value: \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
				logger.error("Value: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName());
			}
		}
		return retVal;
	}

	/**
	 * Parsing is delegated to CodeLists.parse, with keepPositions passed through. The callback
	 * runs once per rejected code, always logging it and adding a message only when an errors list
	 * was supplied.
	 */
	protected <E extends Enum<E>> List<E> getCodeList(Class<E> type, Sheet sheet, int[] cell, List<String> errors, boolean keepPositions) {
		String value = getCellContent(sheet, cell);
		return CodeLists.parse(type, value, keepPositions, code -> {
			if (Objects.nonNull(errors)) {
				errors.add("Country Code \"" + code + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + " (cell value \"" + value + "\", entry ignored)\n");
			}
			logger.error("Country Code: {} not valid for field: {} in sheet: {} (cell value {}), entry ignored", code, cellConverterForLogging(cell), sheet.getSheetName(), value);
		});
	}

	/**
	 * Scans every map entry and compares sheet names ignoring case; the result is 0 when no entry
	 * matches.
	 */
	protected int getMaxColumnForSheet(String sheetName, HashMap<String, ExcelConfigEntry> cellMap) {
		int maxColValue = 0;
		for (Map.Entry<String, ExcelConfigEntry> entry : cellMap.entrySet()) {
			ExcelConfigEntry cell = entry.getValue();
			if (sheetName.equalsIgnoreCase(cell.getSheet())) {
				int iTemp = cell.getColumnAsInt();
				if (iTemp > maxColValue) {
					maxColValue = iTemp;
				}
			}
		}
		return maxColValue;
	}

	/**
	 * Looks up only the entries stored under exactly this key and returns 0 if there are none.
	 */
	protected int getMaxColumnForSheet(String sheetName, SetMultimap<String, ExcelConfigEntry> cellMap) {
		int maxColValue = 0;
		for (ExcelConfigEntry cell : cellMap.get(sheetName)) {
			int iTemp = cell.getColumnAsInt();
			if (iTemp > maxColValue) {
				maxColValue = iTemp;
			}
		}
		return maxColValue;
	}

	/**
	 * The template creates rows 0 to this value, which must cover each used entry's target row
	 * index.
	 */
	protected int getMaxRowForSheet(String sheetName, SetMultimap<String, ExcelConfigEntry> cellMap) {
		int maxRowValue = 0;
		for (ExcelConfigEntry cell : cellMap.get(sheetName)) {
			int iTemp = cell.getRow();
			if (iTemp > maxRowValue) {
				maxRowValue = iTemp;
			}
		}
		return maxRowValue;
	}

	protected int getMaxRowForSheet(String sheetName, HashMap<String, ExcelConfigEntry> cellMap) {
		int maxRowValue = 0;
		for (Map.Entry<String, ExcelConfigEntry> entry : cellMap.entrySet()) {
			ExcelConfigEntry cell = entry.getValue();
			if (sheetName.equalsIgnoreCase(cell.getSheet())) {
				int iTemp = cell.getRow();
				if (iTemp > maxRowValue) {
					maxRowValue = iTemp;
				}
			}
		}
		return maxRowValue;
	}

	/**
	 * Reads the entry's column at the caller's row, not its configured row, and passes fieldLabel
	 * so number errors name the field. The result is null when the entry or workbook is missing.
	 */
	protected BigDecimal getCellContentAsBigDecimal(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		if (!Objects.isNull(cellEntry) && !Objects.isNull(wb)) {
			return getBigDecimal(wb.getSheet(cellEntry.getSheet()), new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, errors, fieldLabel(cellEntry));
		} else {
			return null;
		}
	}

	/** Human-readable field name including its data dictionary id, e.g. "City (City)". */
	static String fieldLabel(ExcelConfigEntry cellEntry) {
		String id = cellEntry.getFieldID();
		String name = cellEntry.getFieldName();
		// Falls back to the bare ID, which may itself be null, when there is no name. For example,
		// name " City " with ID "CITY" gives "City (CITY)".
		if (Objects.isNull(name) || name.trim().isEmpty()) {
			return id;
		}
		return !Objects.isNull(id) && !id.trim().isEmpty() ? name.trim() + " (" + id.trim() + ")" : name.trim();
	}

	/**
	 * Unlike the BigDecimal reader, this one uses the entry's configured row.
	 */
	protected BigInteger getCellContentAsBigInteger(ExcelConfigEntry cellEntry, Workbook wb, ArrayList<String> errors) {
		if (!Objects.isNull(cellEntry) && !Objects.isNull(wb)) {
			return getBigInteger(wb.getSheet(cellEntry.getSheet()), createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
		} else {
			return null;
		}
	}

	@Migrated
	protected String getCellContent(ExcelConfigEntry cellEntry, Workbook wb, boolean trim, int minTrimLength) {
		if (!Objects.isNull(cellEntry) && !Objects.isNull(wb)) {
			return getCellContent(wb.getSheet(cellEntry.getSheet()), createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()),trim,minTrimLength);
		} else {
			return null;
		}
	}

	@Migrated
	protected String getCellContent(ExcelConfigEntry cellEntry, Workbook wb) {
		if (!Objects.isNull(cellEntry) && !Objects.isNull(wb)) {
			return getCellContent(wb.getSheet(cellEntry.getSheet()), createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), true, 0);
		} else {
			return "";
		}
	}

	/**
	 * Unused entries never touch the sheet. A null or empty cell falls back to the default, and
	 * the result is null when neither exists.
	 */
	@Migrated
	protected String getCellContentOrDefault(ExcelConfigEntry cellEntry, Workbook wb) {
		String retVal = null;
		if (!Objects.isNull(cellEntry) && !Objects.isNull(wb)) {
			if (cellEntry.isUsed()) {
				retVal = getCellContent(wb.getSheet(cellEntry.getSheet()), createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()),true,0);
			}
			if (Objects.isNull(retVal) || retVal.isEmpty()) {
				if (cellEntry.getDefaultValue().isPresent()) {
					retVal = cellEntry.getDefaultValue().get();
				}
			}
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Turns cell text into a constant name by upper-casing it and replacing spaces with
	 * underscores, so "Not applicable" becomes NOT_APPLICABLE. An unknown name is logged and gives
	 * null.
	 */
	protected <T extends Enum> T getEnumContent(ExcelConfigEntry cellEntry, Workbook wb, Class<T> type) {
		T retVal = null;
		String t = getCellContent(cellEntry, wb);
		if (Objects.nonNull(t) && !t.isEmpty()) {
			try {
				retVal = type.cast(Enum.valueOf(type, t.toUpperCase().replace(" ", "_")));
			} catch (Exception e) {
				logger.error("Error Converting Enumeration: {} value: {}", type.getName(), t, e);
			}
		}
		return type.cast(retVal);
	}

	protected <T extends Enum> T getEnumContentOrDefault(ExcelConfigEntry cellEntry, Workbook wb, Class<T> type) {
		T retVal = null;
		String t = getCellContentOrDefault(cellEntry, wb);
		if (Objects.nonNull(t) && !t.isEmpty()) {
			try {
				retVal = type.cast(Enum.valueOf(type, t.toUpperCase().replace(" ", "_")));
			} catch (Exception e) {
				logger.error("Error Converting Enumeration: {} value: {}", type.getName(), t, e);
			}
		}
		return type.cast(retVal);
	}

	/**
	 * Reads at the caller's row. An unknown name is logged and added to errors, while an empty
	 * cell is only logged; both return null.
	 */
	protected <T extends Enum> T getEnumContent(ExcelConfigEntry cellEntry, int row, Workbook wb, Class<T> type, List<String> errors) {
		T retVal = null;
		String t = getCellContent(cellEntry, row, wb);
		if (Objects.nonNull(t) && !t.isEmpty()) {
			try {
				retVal = type.cast(Enum.valueOf(type, t.toUpperCase().replace(" ", "_")));
			} catch (Exception e) {
				logger.error("Error Converting Enumeration: {} value: {}", type.getName(), t, e);
				errors.add("Error Converting Enumeration: " + type.getName() + " value: " + t);
			}
		} else {
			logger.error("Error Converting Enumeration: {} value was null or empty: ", type.getName());
		}
		return type.cast(retVal);
	}

	/**
	 * Same conversion and reporting as the row overload of getEnumContent, but an empty or unused
	 * cell first falls back to the entry's default.
	 */
	protected <T extends Enum> T getEnumContentOrDefault(ExcelConfigEntry cellEntry, int row, Workbook wb, Class<T> type, List<String> errors) {
		T retVal = null;
		String t = getCellContentOrDefault(cellEntry, row, wb);
		if (Objects.nonNull(t) && !t.isEmpty()) {
			try {
				retVal = type.cast(Enum.valueOf(type, t.toUpperCase().replace(" ", "_")));
			} catch (Exception e) {
				logger.error("Error Converting Enumeration: {} value: {}", type.getName(), t, e);
				errors.add("Error Converting Enumeration: " + type.getName() + " value: " + t);
			}
		} else {
			logger.error("Error Converting Enumeration: {} value was null or empty: ", type.getName());
		}
		return type.cast(retVal);
	}

	/**
	 * The first letter is capitalized before the same upper-case conversion; failures are only
	 * logged and no error list is filled.
	 */
	protected <T extends Enum> T getEnumContentCapital1st(ExcelConfigEntry cellEntry, int row, Workbook wb, Class<T> type) {
		T retVal = null;
		String t = StringUtils.capitalize(getCellContent(cellEntry, row, wb));
		if (Objects.nonNull(t) && !t.isEmpty()) {
			try {
				retVal = type.cast(Enum.valueOf(type, t.toUpperCase().replace(" ", "_")));
			} catch (Exception e) {
				logger.error("Error Converting Enumeration: {} value: {}", type.getName(), t, e);
			}
		} else {
			logger.error("Error Converting Enumeration: {} value was null or empty: ", type.getName());
		}
		return type.cast(retVal);
	}

	/**
	 * A used entry reads its configured cell and an unused one takes its default. A used but empty
	 * cell does not fall back to the default, and an empty result becomes null, so blank and
	 * absent look alike to callers.
	 */
	protected String getOptionalCellContent(ExcelConfigEntry cellEntry, Workbook wb) {
		String tmp = null;
		if (cellEntry != null) {
			if (cellEntry.isUsed()) {
				tmp = getCellContent(wb.getSheet(cellEntry.getSheet()), createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), true, 0);
			} else if (cellEntry.getDefaultValue().isPresent()) {
				tmp = cellEntry.getDefaultValue().get();
			}
		}
		return "".equals(tmp) ? null : tmp;
	}

	/**
	 * Row-based counterpart of the overload above, with the same rule of default only for unused
	 * entries and empty as null.
	 */
	protected String getOptionalCellContent(ExcelConfigEntry cellEntry, int row, Workbook wb) {
		String tmp = null;
		if (cellEntry.isUsed()) {
			tmp = getCellContent(wb.getSheet(cellEntry.getSheet()), new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, true, 0);
		} else {
			if (Objects.isNull(tmp)) {
				if (cellEntry.getDefaultValue().isPresent()) {
					tmp = cellEntry.getDefaultValue().get();
				}
			}
		}

		return "".equals(tmp) ? null : tmp;
	}

	/**
	 * Selects the value exactly like the three-argument row overload.
	 */
	protected String getOptionalCellContent(ExcelConfigEntry cellEntry, int row, Workbook wb, boolean trim, int minTrimLength) {
		String tmp = null;
		if (cellEntry.isUsed()) {
			tmp = getCellContent(wb.getSheet(cellEntry.getSheet()), new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, true, 0);
		} else if (cellEntry.getDefaultValue().isPresent()) {
			tmp = cellEntry.getDefaultValue().get();
		}
		return "".equals(tmp) ? null : tmp;
	}

	/**
	 * Returns false for a missing entry, workbook or sheet, for an empty cell and for text
	 * getBoolean cannot map; the last case is also reported. The sheet is read even when the entry
	 * is marked unused.
	 */
	protected boolean getCellContentAsBoolean(ExcelConfigEntry cellEntry, int row, Workbook wb, List<String> errors) {
		if (Objects.isNull(cellEntry) || Objects.isNull(wb)) {
			return false;
		}
		Sheet sheet = Objects.isNull(cellEntry.getSheet()) ? null : wb.getSheet(cellEntry.getSheet());
		int[] cell = { row, getIndexFromAlpha(cellEntry.getColumn()) };
		String text = Objects.isNull(sheet) ? "" : getCellContent(sheet, cell);
		Boolean value = getBoolean(Objects.isNull(text) ? "" : text.trim());
		if (Objects.isNull(value) && Objects.nonNull(text) && !text.trim().isEmpty()) {
			// An unrecognised entry is imported as "no" and reported.
			reportUnknownYesNo(cellEntry, row, text, "imported as \"no\"", errors);
		}
		return Boolean.TRUE.equals(value);
	}

	/** Notes a yes/no cell content that cannot be mapped: logs it and reports it back to the caller. */
	private void reportUnknownYesNo(ExcelConfigEntry cellEntry, int row, String text, String consequence, List<String> errors) {
		String where = importLocation(cellEntry, row);
		if (Objects.nonNull(errors)) {
			// For example: Sheet General, row 13, Active (ACTIVE): unknown yes/no value "maybe" -
			// imported as "no". Only the location, not the value, goes to the log.
			errors.add(where + ": unknown yes/no value \"" + text.trim() + "\" - " + consequence + " (use yes/no, true/false or 1/0)");
		}
		logger.warn("Unknown yes/no value in {}", where);
	}

	/**
	 * Human-readable location of an import value, e.g. "Sheet Report_Information, row 12,
	 * County Code (CountryCode)" for a single-line field and "Sheet Individuals_List, row 9,
	 * ..." for multi-line (list) fields, which take their row from the line's position.
	 */
	protected static String importLocation(ExcelConfigEntry cellEntry, int row) {
		if (Objects.isNull(cellEntry)) {
			// Rows are shown 1-based, so index 11 appears as "row 12". A negative row is omitted,
			// and with no entry either the result is "?".
			return row < 0 ? "?" : ("row " + (row + 1));
		}
		String sheet = cellEntry.getSheet();
		return (Objects.isNull(sheet) || sheet.isEmpty() ? "" : "Sheet " + sheet + ", ")
				+ (row < 0 ? "" : ("row " + (row + 1) + ", "))
				+ fieldLabel(cellEntry);
	}

	/** Location of a field identified by its data dictionary id (see {@link #importLocation}). */
	protected static String importLocation(Map<String, ExcelConfigEntry> cellMap, String fieldId, int row) {
		ExcelConfigEntry entry = Objects.isNull(cellMap) ? null : cellMap.get(fieldId);
		// An unknown ID falls back to the ID itself, prefixed by the row when it is non-negative;
		// for example, row 4 gives "row 5, TIN".
		return Objects.isNull(entry) ? (row < 0 ? "" : ("row " + (row + 1) + ", ")) + fieldId : importLocation(entry, row);
	}

	/**
	 * Returns a Boolean so that null can mean no value. An unused entry, or a used cell that gives
	 * no value, falls back to the default parsed by getBoolean, otherwise null. Unrecognised text
	 * is reported, saying whether the default was applied.
	 */
	protected Boolean getCellContentAsBooleanOrDefault(ExcelConfigEntry cellEntry, int row, Workbook wb, List<String> errors) {
		if (!Objects.isNull(cellEntry) && !Objects.isNull(wb)) {
			Boolean retVal = null;
			if (cellEntry.isUsed()) {
				int[] cell = { row, getIndexFromAlpha(cellEntry.getColumn()) };
				Sheet sheet = wb.getSheet(cellEntry.getSheet());
				retVal=getCellContentAsBoolean(sheet, cell);
				String text = Objects.isNull(sheet) ? "" : getCellContent(sheet, cell);
				if (Objects.isNull(retVal) && Objects.nonNull(text) && !text.trim().isEmpty()) {
					// Unknown entry: the field falls back to its default, or stays unset if there isn't one.
					reportUnknownYesNo(cellEntry, row, text, cellEntry.getDefaultValue().isPresent() ? "default value used" : "value not imported", errors);
				}
			}
			if (Objects.isNull(retVal)) {
				if (cellEntry.getDefaultValue().isPresent()) {
					retVal = getBoolean(cellEntry.getDefaultValue().get());
				}
			}
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Reads the entry's column at the caller's row, as for list lines, rather than at the
	 * configured row.
	 */
	protected String getCellContent(ExcelConfigEntry cellEntry, int row, Workbook wb, boolean trim, int minTrimLength) {
		return getCellContent(wb.getSheet(cellEntry.getSheet()), new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) });
	}

	/**
	 * Returns null when the entry or workbook is missing, unlike the two-argument configured-row
	 * overload, which returns "".
	 */
	protected String getCellContent(ExcelConfigEntry cellEntry, int row, Workbook wb) {
		if (!Objects.isNull(cellEntry) && !Objects.isNull(wb)) {
			return getCellContent(wb.getSheet(cellEntry.getSheet()), new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, true, 0);
		} else {
			return null;
		}
	}

	/**
	 * Comma-separated cell at the caller's row, trimmed into a list by getAsList.
	 */
	protected List<String> getCellContentAsList(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		return getAsList(wb.getSheet(cellEntry.getSheet()), new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, ",", errors);
	}

	/**
	 * Row-based counterpart of getCellContentOrDefault: an unused entry or a null or empty cell
	 * yields the default, otherwise the cell text.
	 */
	protected String getCellContentOrDefault(ExcelConfigEntry cellEntry, int row, Workbook wb) {
		if (!Objects.isNull(cellEntry) && !Objects.isNull(wb)) {
			String retVal = null;
			if (cellEntry.isUsed()) {
				retVal = getCellContent(wb.getSheet(cellEntry.getSheet()), new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, true, 0);
			}
			if (Objects.isNull(retVal) || retVal.isEmpty()) {
				if (cellEntry.getDefaultValue().isPresent()) {
					retVal = cellEntry.getDefaultValue().get();
				}
			}
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Returns the entry's own cell coordinates; null is returned only when cellMap itself is null.
	 */
	protected int[] getCellSave(String key, HashMap<String, ExcelConfigEntry> cellMap) {
		if (Objects.nonNull(cellMap)) {
			return cellMap.get(key).getCell();
		}
		return null;
	}

}
