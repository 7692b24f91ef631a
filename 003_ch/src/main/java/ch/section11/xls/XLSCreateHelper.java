package ch.section11.xls;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Helper Class for creating Cells in Excel Rows
 * 
 *
 */
public class XLSCreateHelper {

	/**
	 * Creates a standard cell and set the font properties.
	 * @param wb
	 * @param row
	 * @param column
	 * @param cellValue
	 * @param isBold
	 */
	public static void createCell(Workbook wb, Row row, short column, String cellValue, boolean isBold) {
		Cell cell = row.createCell(column);
		cell.setCellValue(cellValue);
		// Each call creates a new font, and formatCell creates a new style. Workbook formats cap
		// how many of each a file may hold, so this counts against those caps per cell.
		Font font = wb.createFont();
		formatCell(wb, isBold, font, cell);
	}
	
	/**
	 * Create a new Cell and with a defined font.
	 * Example to use this method
	 * Font font = sheet.getWorkbook().createFont();
	 * font.setColor(IndexedColors.RED.getIndex());
	 * XLSCreateHelper.createCell(wb,  row,  (short) 1,  "Ein Text mit anderer Farbe",  false, font);
	 * 
	 * 
	 * @param wb
	 * @param row
	 * @param column
	 * @param cellValue
	 * @param isBold
	 * @param font
	 */
	public static void createCell(Workbook wb, Row row, short column, String cellValue, boolean isBold, Font font) {
		Cell cell = row.createCell(column);
		cell.setCellValue(cellValue);
		// The passed font is changed by formatCell. If one font is shared across calls, every cell
		// using it shows the last isBold value.
		formatCell(wb, isBold, font, cell);
	}
	
	/**
	 * Create a numeric cell with a defined Font properties
	 * @param wb
	 * @param row
	 * @param column
	 * @param cellValue
	 * @param isBold
	 * @param font
	 */
	public static void createNumericCell(Workbook wb, Row row, short column, double cellValue, boolean isBold, Font font) {
		Cell cell = row.createCell(column);
		// The value is stored as a double, so amounts are subject to binary floating-point
		// precision.
		cell.setCellValue(cellValue);
		formatCell(wb, isBold, font, cell);
	}
	
	/**
	 * Creates a Numeric Cell with a formula
	 * @param wb
	 * @param row
	 * @param column
	 * @param formula
	 * @param isBold
	 * @param font
	 */
	public static void createFormulaCell(Workbook wb, Row row, short column, String formula, boolean isBold, Font font) {
		Cell cell = row.createCell(column);
		// The formula is given without a leading "=", for example "SUM(A1:A3)".
		cell.setCellFormula(formula);
		formatCell(wb, isBold, font, cell);
	}

	/**
	 * Sets some formating properties of an Excel Cell
	 * @param wb
	 * @param isBold
	 * @param font
	 * @param cell
	 */
	private static void formatCell(Workbook wb, boolean isBold, Font font, Cell cell) {
		// A fresh style per cell keeps the alignment and font from leaking into other cells.
		CellStyle cellStyle = wb.createCellStyle();
		// This mutates the caller's font object, not a copy.
		font.setBold(isBold);
		cellStyle.setFont(font);
		cellStyle.setAlignment(HorizontalAlignment.LEFT);
		cellStyle.setVerticalAlignment(VerticalAlignment.TOP);
		cell.setCellStyle(cellStyle);
	}


}
