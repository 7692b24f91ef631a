package ch.section11.xls.config;

import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.xls.BaseXLSMUtils;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public interface XLSConfigReader {

	public final static String SELECT = "Select";
	/**
	 * Column letters of the config sheet read by BaseConfigReader.loadXLSMConfigFile.
	 */
	public final static String FIELD_ID_COL = "C";
	public final static String FIELD_NAME_COL = "D";
	public final static String SHEET_COL = "H";
	public final static String COLUMN_COL = "I";
	public final static String ROW_COL = "J";
	public final static String USED_COL = "G";
	public final static String MULTI_LINE_COL = "K";
	public final static String DEFAULT_VALUE_COL = "L";
	public final static String DESCRIPTION_COL = "N";
	/**
	 * Lower bound for the last config row read, even when the sheet is shorter.
	 */
	public final static int MAX_CONFIG_ROW_VALUE = 228;

	/**
	 * Used as a regular expression in split, so a sheet name containing "-" is split into several
	 * values.
	 */
	public final static String SEPARATOR = "-";
	/**
	 * Non-greedy, so "{a}{b}" captures only "a".
	 */
	public final static Pattern DEFAULT_ENTRY_PATTERN = Pattern.compile("\\{(.*?)\\}");

	public final static int[] DEFAULT_CONFIG_CELL = BaseXLSMUtils.createCellFromConfig(24, "E");

	public boolean generateXLSMConfigFromXLSFile(File xlsFile, File outConfigFile);

	public void generateEmptyXLSFromConfigFile(File configFile, File outXLSFile);
	
	/**
	 * Reads the configuration entries of the XLS(M) file from the given sheet of
	 * the config file.
	 * 
	 * @param xlsmConfigFile the config file
	 * @param configSheetName the sheet, which contains the configuration
	 * @return a list containing the configuration
	 */
	public List<ExcelConfigEntry> loadXLSMConfigFile(final File xlsmConfigFile, final String configSheetName);

}
