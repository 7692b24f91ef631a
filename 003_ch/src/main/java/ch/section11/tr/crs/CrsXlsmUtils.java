/*
 * Reads CRS enum values from spreadsheet cells, builds identifier lists from parallel value lists,
 * and writes error reports as new .xlsx workbooks. The cell readers fetch text through
 * getCellContent of BaseXLSMUtils and convert it to an enum. On any exception they append a
 * readable message to the caller's errors list, log it and return null instead of throwing. The
 * two list builders pair entries by index. Both report writers lay out a title, a date line, a
 * header row and one row per error, then write through a FileOutputStream and return false only on
 * IOException.
 */
package ch.section11.tr.crs;

import ch.section11.sei.SEIError;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xlsm.BaseXLSMUtils;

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

/**
 * Reads CRS code values from Excel cells and writes validation error lists to new .xlsx
 * workbooks, one sheet each.
 */
public class CrsXlsmUtils extends BaseXLSMUtils {
	
    private static final Logger logger = LoggerFactory.getLogger(CrsXlsmUtils.class);
	/**
	 * Builds the TIN and organisation identifier objects used by the two list generators.
	 */
	protected CrsUtils crsUtils = new CrsUtils();
	public int I_START_ROW = 5;
	public int O_START_ROW = 5;

	public String getDocumentType() {
		return null;
	}

	protected CrsMessageTypeIndicEnumType getMessageType(Sheet sheet, int[] cell, ArrayList<String> errors) {
		// A null list is swapped for a local one, so on such a call error messages reach only the
		// log and not the caller.
		if(Objects.isNull(errors)) errors= new ArrayList<>();
		
		CrsMessageTypeIndicEnumType retVal=null;
		String value=null;
		try {
			value=getCellContent(sheet, cell);
			// Empty text, and cells for which isEmptyLookupResult reports true, leave the result
			// null without an error message; only a value that fromValue rejects, or a failure
			// while reading, is reported.
			if(Objects.nonNull(value) && !value.isEmpty() && !isEmptyLookupResult(sheet, cell, value)) {
				retVal=CrsMessageTypeIndicEnumType.fromValue(value);
			}
		} catch(Exception e) {
			errors.add("CrsMessageTypeIndicEnumType \""+value+"\" not valid for "+cellConverterForLogging(cell)+" in sheet: "+sheet.getSheetName()+"\n");
			logger.error("CrsMessageTypeIndicEnumType: {} not valid for field: {} in sheet: {}",new Object[] {value, cellConverterForLogging(cell), sheet.getSheetName()});
		}
		return retVal;
	}

	protected List<OrganisationINType> generateOrganisationINList(List<String> inList, List<CountryCodeType> issuerList,	List<String> inTypeList, ArrayList<String> errors) {
		List<OrganisationINType> accTinList = new ArrayList<>(); 
		if(Objects.nonNull(inList)) {
		
			// Entries are matched by index, so the issuer and type at position j belong to
			// identifier j. Missing or shorter issuer and type lists give null for those
			// positions. Null or empty identifiers are skipped, so the result can be shorter than
			// inList. Example: inList ["A", "", "C"] with a one-element issuerList [X] yields two
			// entries: A issued by X and C with a null issuer.
			for(int j = 0; j< inList.size(); j++) { 
				String accTIN=inList.get(j); 
				CountryCodeType accTinIssuer=null; 
				String inType = null;
				if(Objects.nonNull(issuerList) && (issuerList.size())>j) { 
					accTinIssuer=issuerList.get(j); 
				}
				if(Objects.nonNull(inTypeList) && (inTypeList.size())>j) { 
					inType=inTypeList.get(j); 
				}
				if (accTIN!=null && accTIN.length()>0) { 
					OrganisationINType tinT = crsUtils.createOrganisationINType(accTIN, accTinIssuer, inType);
					accTinList.add(tinT); 
				} 
			}
		}
			return accTinList;
	} 

	protected List<TINType> generateTinList(List<String> tinList, List<CountryCodeType> tinIssuerList, ArrayList<String> errors) {
		List<TINType> accTinList = new ArrayList<>(); 
		if(Objects.nonNull(tinList)) { 
			// Uses the same index pairing as generateOrganisationINList: a missing issuer gives
			// null, and null or empty TINs are dropped.
			for(int j = 0; j< tinList.size(); j++) { 
				String accTIN=tinList.get(j); 
				CountryCodeType accTinIssuer=null; 
				if(Objects.nonNull(tinIssuerList) && (tinIssuerList.size())>j) { 
					accTinIssuer=tinIssuerList.get(j); 
				}
				if (accTIN!=null && accTIN.length()>0) { 
					TINType tinT = crsUtils.generateCrsTinType(accTIN, accTinIssuer); 
					accTinList.add(tinT); 
				} 
			}
		}
			return accTinList;
	}

	protected CurrCodeType getCurrCodeType(Sheet sheet, int[] cell, List<String> errors) {
		CurrCodeType retVal=null;
		String value=null;
		try {
			value=getCellContent(sheet, cell);
			if(Objects.nonNull(value) && !value.isEmpty()) {
				// The text is upper-cased but not trimmed, so lower-case input is accepted, while
				// surrounding blanks make valueOf fail and the value is reported as invalid.
				retVal=CurrCodeType.valueOf(value.toUpperCase());
			}
		} catch(Exception e) {
			errors.add("Currency Code \""+value+"\" not valid for "+cellConverterForLogging(cell)+" in sheet: "+sheet.getSheetName()+"\n");
			logger.error("Currency Code: {} not valid for field: {} in sheet: {}", new Object[] {value, cellConverterForLogging(cell), sheet.getSheetName()});
		}
		return retVal;
	}

	protected CountryCodeType getCountryCodeType(Sheet sheet, int[] cell, List<String> errors) {
		CountryCodeType retVal=null;
		String value=null;
		try {
			value=getCellContent(sheet, cell);
			if(Objects.nonNull(value) && !value.isEmpty()) {
				// Unlike currency codes, blanks are trimmed before upper-casing, so a cell holding
				// " ch " is looked up as "CH".
				retVal=CountryCodeType.valueOf(value.trim().toUpperCase());
			}
		} catch(Exception e) {
			errors.add("Country Code \""+value+"\" not valid for "+cellConverterForLogging(cell)+" in sheet: "+sheet.getSheetName()+"\n");
			logger.error("Country Code: {} not valid for field: {} in sheet: {}",new Object[] {value, cellConverterForLogging(cell), sheet.getSheetName()});
		}
		return retVal;
	}

	protected List<CountryCodeType> getCountryCodeTypeList(Sheet sheet, int[] cell, List<String> errors){
		// Sets keepPositions to false; getCodeList does the list reading itself.
		return getCountryCodeTypeList(sheet, cell, errors, false);
	}

	protected List<CountryCodeType> getCountryCodeTypeList(Sheet sheet, int[] cell, List<String> errors, boolean keepPositions){
		return getCodeList(CountryCodeType.class, sheet, cell, errors, keepPositions);
	}

    public boolean saveSEIErrorList(File workFile, final List<SEIError> errors) {

    	// A null file writes nothing and still returns true.
    	if (Objects.nonNull(workFile)) {
    		try {

    			final Workbook wb = new XSSFWorkbook();
    			final Sheet sheet = wb.createSheet("errors");

    			final short ziCol = 1;
    			final short zwei = 2;
    			final short drei = 3;
    			final short vier = 4;

    			// POI row indexes are zero-based: the title goes in row 1, the date in row 2, row
    			// 3 stays empty, the header is row 4 and errors start at row 5, all from column 1.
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
    			// Column 4, which holds the message, keeps its default width.
    			sheet.autoSizeColumn(2);
    			sheet.autoSizeColumn(3);

    			// create file
    			boolean fileOutOpened = false;
    			boolean fileOutWritten = false;
    			// If the stream opens but write throws, the finally block removes the file through
    			// IncompleteFiles before the IOException reaches the outer catch, which logs it
    			// and returns false. If opening the stream fails, nothing is removed.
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
    					// split drops trailing empty strings, so only a line with exactly three
    					// parts fills Error Code, Description and Document Reference ID; anything
    					// else goes whole into Description. Example: "E1,Bad value,DOC1" fills
    					// three cells, while "E1,Bad value," splits into two parts and is written
    					// unchanged in column 2.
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
    			// Does the same cleanup as saveSEIErrorList: if the write fails after the stream
    			// opens, the file is removed and the method returns false.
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
