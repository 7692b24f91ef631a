package ch.section11.xls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleXLSListReader extends BaseXLSMUtils {

	private static final Logger logger = LoggerFactory.getLogger(SimpleXLSListReader.class);

	/**
	 * Reads the file in the XLS (Sheet 0) in the first column and returns it as a
	 * list of values.
	 * 
	 * The configuration is assumed to start at row zero and end at maximum 5 rows
	 * after the last row with configuration.
	 * 
	 * @param xlsFile the file to read the data from.
	 * @return the configuration file.
	 */
	public List<String> readData(final File xlsFile) {
		final List<String> data = new ArrayList<>();
		try (Workbook wb = openWorkbook(xlsFile, null)) {
			// A null workbook from openWorkbook leaves the list empty.
			if (wb != null) {
				final Sheet sheet = wb.getSheetAt(0);
				final int lastRow = sheet.getLastRowNum();
				int emptyRows = 0;
				// emptyRows counts all empty rows, not only consecutive ones, so reading stops at
				// the sixth empty row overall. A non-empty row with an empty first cell is skipped
				// without being counted.
				for (int i = 0; i <= lastRow; i++) {
					Row row = sheet.getRow(i);
					if (!isRowEmpty(row)) {
						final String value = getCellContent(sheet, new int[] { i, 0 }).orElse("");
						if (value != null && !value.isEmpty()) {
							data.add(value);
						}
					} else {
						emptyRows++;
					}
					if (emptyRows > 5) {
						break;
					}
				}
			}

		} catch (IOException e) {
			logger.error("error reading configuration", e);
		}
		return data;
	}

}
