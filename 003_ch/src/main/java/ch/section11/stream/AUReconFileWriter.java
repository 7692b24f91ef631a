/*
 * Builds a one-sheet Excel workbook that reconciles per-country totals and saves it to the given
 * file. writeReconFile sorts the records by country code and has createHeadline fill the title
 * block from the message header. It then lays out one labelled row per measure, with one column
 * per country and a closing SUM column. The workbook is written to the file in one pass. If the
 * stream opens but writing fails, the file is handed to IncompleteFiles.remove and the IOException
 * is logged rather than thrown.
 */
package ch.section11.stream;

import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xlsm.XLSMUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AUReconFileWriter extends XLSMUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(AUReconFileWriter.class);

	/**
	 * Whenever this returns normally the result is true, whether or not a file was written: a null
	 * outputFile skips all work, and an IOException is only logged.
	 */
	public boolean writeReconFile(File outputFile, MessageSpecType messageSpec, Collection<ReconData> stats) {

		if(Objects.nonNull(outputFile)){

			// Sorting a copy leaves the caller's collection untouched; stats itself must not be
			// null, since the ArrayList copy constructor rejects null.
			List<ReconData> list = new ArrayList<>(stats);

			// Ascending country-code order fixes the left-to-right order of the country columns.
			Collections.sort(list, new Comparator<ReconData>() {
				@Override
				public int compare(ReconData o1, ReconData o2) {
					return o1.getCountryCode().compareTo(o2.getCountryCode());
				}
			});

			try {
				Workbook wb = new XSSFWorkbook();

				Sheet sheet = wb.createSheet("Report");

				Font font = wb.createFont();
				font.setFontHeightInPoints((short)9);
				font.setBold(false);
				font.setFontName("Segoe UI");

				Font fontBold = wb.createFont();
				fontBold.setFontHeightInPoints((short)9);
				fontBold.setBold(true);
				fontBold.setFontName("Segoe UI");

				CellStyle style = wb.createCellStyle();
				style.setFont(font);

				short startRow = 1;

				createHeadline(startRow, sheet, outputFile.getName(), style, messageSpec);

				// the headline occupies rows 1 to 10
				startRow = 11;

				// Each of the five measure rows gets its label in column 1 and is kept as a handle
				// so the loop below can add one cell per country; starting from 11 they land on
				// zero-based rows 11 to 15.
				Row fiInfo = sheet.createRow(startRow++);

				createCell(wb, fiInfo, (short)1 , "Country Code", true, fontBold);

				Row fiInfo1 = sheet.createRow(startRow++);

				createCell(wb, fiInfo1, (short)1 , "Number of Customers", true, fontBold);

				Row fiInfo2 = sheet.createRow(startRow++);

				createCell(wb, fiInfo2, (short)1 , "Number of Account Relationships", true, fontBold);

				Row fiInfo3 = sheet.createRow(startRow++);

				createCell(wb, fiInfo3, (short)1 , "Number of Controlling Person Relationships", true, fontBold);

				Row fiInfo4 = sheet.createRow(startRow++);

				createCell(wb, fiInfo4, (short)1 , "Interest Paid", true, fontBold);

				// Country data starts in column 2, and col finishes one past the last country,
				// where the TOTAL column goes; for three countries col takes 2, 3 and 4 and ends
				// at 5.
				short startCol = 2;
				short col = startCol;

				for (ReconData cell : list) {
					createCell(wb, fiInfo, col , cell.getCountryCode().toString(), true, fontBold);
					createCell(wb, fiInfo1, col, cell.getNoOfCustomers(), false, font);
					createCell(wb, fiInfo2, col, cell.getNoOfAccountRelations(), false, font);
					createCell(wb, fiInfo3, col, cell.getNoOfCPRelations(), false, font);
					// Interest is rounded to two decimals before it is stored: 3.14159 becomes
					// 314.159, rounds to 314 and is stored as 3.14.
					createCell(wb, fiInfo4, col, Math.round(cell.getPaidInterest()*100.0)/100.0, false, font);
					col++;
				}

				createCell(wb, fiInfo, col , "TOTAL", false, fontBold);
				// getRowNum is zero-based while formula references are one-based, hence the +1.
				// With three countries, the customer row at index 12 gets a SUM over columns 2 to
				// 4 of row 13, with alpha indexed by column number for each column part.
				createCellFormula(wb, fiInfo1, col , "SUM("+alpha[startCol]+(fiInfo1.getRowNum()+1)+":"+ alpha[col-1] + (fiInfo1.getRowNum()+1)+")", true, fontBold);
				createCellFormula(wb, fiInfo2, col , "SUM("+alpha[startCol]+(fiInfo2.getRowNum()+1)+":"+ alpha[col-1] + (fiInfo2.getRowNum()+1)+")", true, fontBold);
				createCellFormula(wb, fiInfo3, col , "SUM("+alpha[startCol]+(fiInfo3.getRowNum()+1)+":"+ alpha[col-1] + (fiInfo3.getRowNum()+1)+")", true, fontBold);
				createCellFormula(wb, fiInfo4, col , "SUM("+alpha[startCol]+(fiInfo4.getRowNum()+1)+":"+ alpha[col-1] + (fiInfo4.getRowNum()+1)+")", true, fontBold);

				// Fits columns 0 through col-1 to their contents.
				for (int j = 0; j < col; j++){
					sheet.autoSizeColumn(j);
				}
				
				// The two flags separate a failure to open the stream, which leaves nothing to
				// remove, from a failure during write. After a write failure the partly written
				// file goes to IncompleteFiles.remove, and the exception still reaches the outer
				// catch.
				boolean fileOutOpened = false;
				boolean fileOutWritten = false;
				try (FileOutputStream fileOut = new FileOutputStream(outputFile)) {
					fileOutOpened = true;
					wb.write(fileOut);
					fileOutWritten = true;
				} finally {
					if (fileOutOpened && !fileOutWritten)
						IncompleteFiles.remove(outputFile);
				}
				wb.close();

			} catch (IOException e) {
				logger.error("Error", e);
			}

		}

		return true;
	}
	
	/**
	 * Creates ten rows from startRow and fills seven of them. These are a teal title bar, the
	 * generation time, then label/value pairs for the file name and the header's reference ID,
	 * reporting period, timestamp and contact. Title and time span columns 1 to 10, and each value
	 * cell spans columns 2 to 10. Null header fields show as empty strings, but messageSpec itself
	 * must not be null.
	 */
	private void createHeadline(int startRow, Sheet sheet, String source, CellStyle styleSmall, MessageSpecType messageSpec) {
		Font fontH = sheet.getWorkbook().createFont();
		fontH.setFontHeightInPoints((short)18);
		fontH.setBold(false);
		fontH.setColor(IndexedColors.WHITE.getIndex());
		fontH.setFontName("Segoe UI Light");

		CellStyle styleH = sheet.getWorkbook().createCellStyle();
		styleH.setFont(fontH);
		styleH.setFillForegroundColor(IndexedColors.DARK_TEAL.getIndex());
		styleH.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		
		Font font = sheet.getWorkbook().createFont();
		font.setFontHeightInPoints((short)9);
		font.setBold(true);
		font.setFontName("Segoe UI");
		
		Font font2 = sheet.getWorkbook().createFont();
		font2.setFontHeightInPoints((short)9);
		font2.setBold(false);
		font2.setFontName("Segoe UI");
		
		CellStyle style = sheet.getWorkbook().createCellStyle();
		style.setFont(font);
		
		CellStyle style2 = sheet.getWorkbook().createCellStyle();
		style2.setFont(font2);
		
		// The rows must exist before the getRow calls below, which would otherwise return null.
		for(int i=0; i<10; i++){
			sheet.createRow(startRow+i);
		}
		
		int rangeWidth = 10;
		
		Row rTH = sheet.getRow(startRow);
		Cell cTH = rTH.createCell(1);
		cTH.setCellValue("TRSuite File Recon Report");
		cTH.setCellStyle(styleH);
		sheet.addMergedRegion(new CellRangeAddress(startRow, startRow, 1, rangeWidth));
		
		Row rT = sheet.getRow(startRow+1);	
		Cell cT0 = rT.createCell(1);
		cT0.setCellValue("Report Generated: " + LocalDateTime.now());
		cT0.setCellStyle(styleSmall);
		sheet.addMergedRegion(new CellRangeAddress(startRow+1, startRow+1, 1, rangeWidth));
		
		Row rT2 = sheet.getRow(startRow+2);	
		Cell cT2 = rT2.createCell(1);
		cT2.setCellValue("File");
		cT2.setCellStyle(style);
		Cell cT21 = rT2.createCell(2);
		cT21.setCellValue(source);
		cT21.setCellStyle(style2);
		sheet.addMergedRegion(new CellRangeAddress(startRow+2, startRow+2, 2, rangeWidth));
		
		Row rT3 = sheet.getRow(startRow+3);	
		Cell cT3 = rT3.createCell(1);
		cT3.setCellValue("Message Reference ID");
		cT3.setCellStyle(style);
		Cell cT31 = rT3.createCell(2);
		cT31.setCellValue(Objects.nonNull(messageSpec.getMessageRefId()) ? messageSpec.getMessageRefId() : "");
		cT31.setCellStyle(style2);
		sheet.addMergedRegion(new CellRangeAddress(startRow+3, startRow+3, 2, rangeWidth));
		
		Row rT4 = sheet.getRow(startRow+4);	
		Cell cT4 = rT4.createCell(1);
		cT4.setCellValue("Reporting Period");
		cT4.setCellStyle(style);
		Cell cT41 = rT4.createCell(2);
		cT41.setCellValue(Objects.nonNull(messageSpec.getReportingPeriod()) ? messageSpec.getReportingPeriod().toString() : "");
		cT41.setCellStyle(style2);
		sheet.addMergedRegion(new CellRangeAddress(startRow+4, startRow+4, 2, rangeWidth));
		
		Row rT5 = sheet.getRow(startRow+5);	
		Cell cT5 = rT5.createCell(1);
		cT5.setCellValue("XML File generated");
		cT5.setCellStyle(style);
		Cell cT51 = rT5.createCell(2);
		cT51.setCellValue(Objects.nonNull(messageSpec.getTimestamp()) ? messageSpec.getTimestamp().toString() : "");
		cT51.setCellStyle(style2);
		sheet.addMergedRegion(new CellRangeAddress(startRow+5, startRow+5, 2, rangeWidth));
		
		Row rT6 = sheet.getRow(startRow+6);	
		Cell cT6 = rT6.createCell(1);
		cT6.setCellValue("Contact");
		cT6.setCellStyle(style);
		Cell cT61 = rT6.createCell(2);
		cT61.setCellValue(Objects.nonNull(messageSpec.getContact()) ? messageSpec.getContact() : "");
		cT61.setCellStyle(style2);
		sheet.addMergedRegion(new CellRangeAddress(startRow+6, startRow+6, 2, rangeWidth));
	}
}
