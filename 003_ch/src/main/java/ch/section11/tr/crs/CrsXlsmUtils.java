package ch.section11.tr.crs;

import ch.section11.sei.SEIError;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xlsm.BaseXLSMUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes validation error lists to new .xlsx workbooks, one sheet each.
 */
public class CrsXlsmUtils extends BaseXLSMUtils {
	
    private static final Logger logger = LoggerFactory.getLogger(CrsXlsmUtils.class);

    /**
     * Returns true when workFile is null, and nothing is written then. Returns false only after an
     * IOException, which is logged.
     */
    public boolean saveSEIErrorList(File workFile, final List<SEIError> errors) {

    	if (Objects.nonNull(workFile)) {
    		try {

    			final Workbook wb = new XSSFWorkbook();
    			final Sheet sheet = wb.createSheet("errors");

    			final short ziCol = 1;
    			final short zwei = 2;
    			final short drei = 3;
    			final short vier = 4;

    			// Row and column indices are zero-based. Column 0 stays empty. The title is in row
    			// 1 and the date in row 2, row 3 is left blank, the header is in row 4, and errors
    			// start at row 5.
    			short iRow = 1;
    			short iCol = 1;

    			Row row = sheet.createRow(iRow++);
    			createCell(wb, row, iCol, "SEI Validation Errors ", true);

    			row = sheet.createRow(iRow++);
    			createCell(wb, row, iCol, "Created "+LocalDate.now(), true);

    			iRow++;
    			row = sheet.createRow(iRow++);
    			createCell(wb, row, ziCol, "Dossier", true);
    			createCell(wb, row, zwei, "Account", true);
    			createCell(wb, row, drei, "Person", true);
    			createCell(wb, row, vier, "Message", true);

    			// A null list still writes the title and header rows.
    			if (Objects.nonNull(errors)) {
    				for (final SEIError error: errors) {
    					row = sheet.createRow(iRow++);
    					createCell(wb, row, ziCol, error.getDossierNoForExcel(), false);
    					createCell(wb, row, zwei, error.getAccountIDForGUI(), false);
    					createCell(wb, row, drei, error.getPersonIDForGUI(), false);
    					createCell(wb, row, vier, error.getMesssageForGUI(), false);
    				}
    			}

    			// autoresize columns
    			sheet.autoSizeColumn(1);
    			sheet.autoSizeColumn(2);
    			sheet.autoSizeColumn(3);

    			// create file
    			boolean fileOutOpened = false;
    			boolean fileOutWritten = false;
    			// If the FileOutputStream constructor throws, fileOutOpened stays false and
    			// nothing is removed. The stream is closed before the finally block runs.
    			try (final FileOutputStream fileOut = new FileOutputStream(workFile)) {
    				fileOutOpened = true;
    				wb.write(fileOut);
    				fileOutWritten = true;
    			} finally {
    				if (fileOutOpened && !fileOutWritten) {
    					// If exception occurs after opening the stream but before completing the write,
    					// the file was opened but not written.
    					IncompleteFiles.remove(workFile);
    				}
    			}

    		} catch (IOException e) {
    			logger.error("Error during error report export", e);
    			return false;
    		}
    	}
    	return true;	
    }

    /**
     * Same layout and return rules as saveSEIErrorList, with three columns of comma-separated
     * error text.
     */
    public boolean saveErrorList(File workFile, final List<String> errors) {

    	if (Objects.nonNull(workFile)) {
    		try {

    			final Workbook wb = new XSSFWorkbook();
    			final Sheet sheet = wb.createSheet("report errors");

    			final short ziCol = 1;
    			final short zwei = 2;
    			final short drei = 3;

    			short iRow = 1;
    			short iCol = 1;

    			Row row = sheet.createRow(iRow++);
    			createCell(wb, row, iCol, "Validation Errors ", true);

    			row = sheet.createRow(iRow++);
    			createCell(wb, row, iCol, "Created "+LocalDate.now(), true);

    			iRow++;
    			row = sheet.createRow(iRow++);
    			createCell(wb, row, ziCol, "Error Code", true);
    			createCell(wb, row, zwei, "Description", true);
    			createCell(wb, row, drei, "Document Reference ID", true);

    			if (Objects.nonNull(errors)) {
    				for (final String string: errors) {
    					row = sheet.createRow(iRow++);
    					// split drops trailing empty parts, so "E1,desc," gives two parts. Like
    					// any line without exactly three parts, "a,b,c,d" goes whole into the
    					// Description column. "E1,Bad value,DOC-7" fills all three columns.
    					final String[] cellcontent = string.split(",");
    					if (cellcontent.length==3) {
    						createCell(wb, row, ziCol, cellcontent[0], false);
    						createCell(wb, row, zwei, cellcontent[1], false);
    						createCell(wb, row, drei, cellcontent[2], false);
    					} else {
    						createCell(wb, row, zwei, string, false);	
    					}
    				}
    			}

    			// autoresize columns
    			sheet.autoSizeColumn(1);
    			sheet.autoSizeColumn(2);
    			sheet.autoSizeColumn(3);

    			// create file
    			boolean fileOutOpened = false;
    			boolean fileOutWritten = false;
    			try (final FileOutputStream fileOut = new FileOutputStream(workFile)) {
    				fileOutOpened = true;
    				wb.write(fileOut);
    				fileOutWritten = true;
    			} finally {
    				if (fileOutOpened && !fileOutWritten) {
    					// If exception occurs after opening the stream but before completing the write,
    					// the file was opened but not written.
    					IncompleteFiles.remove(workFile);
    				}
    			}

    		} catch (IOException e) {
    			logger.error("Error during error report export", e);
    			return false;
    		}
    	}
    	return true;	
    }
}
