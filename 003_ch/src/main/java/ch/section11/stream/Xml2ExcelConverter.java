/*
 * Loads a CRS OECD XML file through CrsUtils, which fills a list with messages. It then writes
 * those messages as a simple report to an .xlsx workbook, on a "General Info" sheet with a heading
 * and a creation date. An "Accounts" sheet is created but left empty. IOExceptions during export
 * are logged, and convert returns true in every case.
 */
package ch.section11.stream;

import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.xlsm.XLSMUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Xml2ExcelConverter extends XLSMUtils {

	final static Logger logger = LoggerFactory.getLogger(Xml2ExcelConverter.class);

	private CrsUtils crsUtils = new CrsUtils();
	
	public boolean convert(String source, String target) {
		File xmlFile = new File(source);
		List<String> errors = new ArrayList<>();
		// The errors list is passed in and collects the messages that the report later prints.
		crsUtils.loadCrsOecdFile(xmlFile, 16, errors);
		// create new Excel
		if (Objects.nonNull(target)) {
			try {
				Workbook wb = new XSSFWorkbook();
				FileOutputStream fileOut = new FileOutputStream(target);
				Sheet sheet = wb.createSheet("General Info");
				wb.createSheet("Accounts");
				short startColumn = 1;
				short startRow = 1;
				short iCol = startColumn;
				short iRow = startRow;
				// Indices are zero-based, so the heading lands in the second row and column, the
				// date below it, then one blank row, and the messages start in the fifth row.
				Row header = sheet.createRow(iRow++);
				createCell(wb, header, iCol, "Validation Errors ", true);
				Row time = sheet.createRow(iRow++);
				createCell(wb, time, iCol, "Created " + LocalDate.now(), true);
				// leave an empty row before the error list
				iRow++;
				if (Objects.nonNull(errors)) {
					for (String string : errors) {
						Row row = sheet.createRow(iRow++);
						createCell(wb, row, iCol, "• " + string, false);
					}
				}
				// Sizing runs after all rows exist, so the column width fits the longest message.
				sheet.autoSizeColumn(iCol);

				wb.write(fileOut);
				fileOut.close();
			} catch (IOException e) {
				logger.error("Error during error report export", e);
			}
		}
		// Returns true even when the export failed and only a log entry was written.
		return true;
	}
	
	public static void main(String[] args) {
		// input is an XML file
		String path = "";
		// output is an Excel file
		String workFile = "";
		
		Xml2ExcelConverter converter = new Xml2ExcelConverter();
		converter.convert(path, workFile);
	}
	
}
