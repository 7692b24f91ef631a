/*
 * Builds an Excel summary of the pool reports found in XML files directly inside a directory and
 * returns the path of the written workbook. createEnclosureInformation locates a template workbook
 * relative to the code's own location and reads it into memory. It parses each XML file as version
 * 2 and falls back to converting it from version 1. It then writes one sheet row per pool report
 * and saves the workbook into the same directory. Every failure is logged and ends in a null
 * result rather than an exception.
 */
package ch.section11.sei;

import ch.section11.tr.fatca2.Fatca1to2Converter;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.util.IncompleteFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SEIInformationEnclosure {

	private static final Logger LOGGER = LoggerFactory.getLogger(SEIInformationEnclosure.class);
	
	/**
	 * File name of the template workbook, resolved against the code location in
	 * createEnclosureInformation.
	 */
	private static final String formTemplate = "enclosure_template.xlsx";
	
    /**
     * Loads XML files as version 2 and supplies the reporting FI name written into each row.
     */
    private Fatca2Utils fatca2Utils = new Fatca2Utils();
    private Fatca1to2Converter fatca1to2Converter = new Fatca1to2Converter();
        
    /**
     * Returns the absolute path of the written workbook, or null when rootDir is null, is not a
     * readable directory, or any step throws. The output is named outExcelName plus ".xlsx" inside
     * rootDir, so an existing file of that name is overwritten.
     */
    public String createEnclosureInformation(final File rootDir, String outExcelName) {
    	String retVal = null;
    	
    	if(rootDir != null) {
    		if(rootDir.exists() && rootDir.isDirectory() && rootDir.canRead()) {
    			
    			File templateFile = null;
    			
    			// A missing or empty name becomes "PoolReports" followed by a 12-digit
    			// yyyyMMddHHmm timestamp, so runs in different minutes get different files.
    			if(outExcelName == null || outExcelName.isEmpty()) {
    				outExcelName = "PoolReports" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
    			}
    			    			
                
        		try {            
                    final String path = 
                    	getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
                    final int last = path.lastIndexOf("/");
                    // Keeps everything up to and including the last slash and, on Windows, drops the
                    // first character, e.g. "/C:/app/lib/x.jar" becomes "C:/app/lib/".
                    String shortPath = path.substring(File.separatorChar == '\\' ? 1 : 0, last + 1);

                    LOGGER.debug("{}../resources/sei/{}", shortPath, formTemplate);
                    
                    // Tries "../resources/sei/" beside the code location first, e.g.
                    // "C:/app/lib/../resources/sei/enclosure_template.xlsx". The "sei/" fallback
                    // is not checked, so a missing template makes the stream open throw and the
                    // method return null.
                    Path internalExcel = Paths.get(shortPath + "../resources/sei/" + formTemplate);
                    if(!Files.exists(internalExcel)) {
                    	LOGGER.debug("{}sei/{}", shortPath, formTemplate);
                        internalExcel = Paths.get(shortPath + "sei/" + formTemplate);
                    }
                    templateFile = internalExcel.toFile();
                    				
    				// *********** START fill enclosure Excel ***** /
					final File outExcel = new File(rootDir.getPath() + File.separator + outExcelName + ".xlsx");
					
					final Workbook workbook;
					try(FileInputStream in = new FileInputStream(templateFile)) {
						workbook = WorkbookFactory.create(in);
					}
					
					// POI returns null for an unknown sheet name, so a template without this sheet
					// fails at the first createRow and ends in the catch below.
					Sheet prSheet = workbook.getSheet("Pooled reporting"); // TODO: extract name to param
					
					// Incremented before each createRow, so data starts at row index 1 and row 0
					// of the template is left as it is.
					int rowCount = 0;
											
					final File[] poolReports = rootDir.listFiles((File dir, String name) -> name.toLowerCase().endsWith(".xml"));

					for (final File poolReport : poolReports) {
						
						LOGGER.debug("loading file {}", poolReport.getAbsolutePath());
		    			// check if we have 1 or 2
		    			FATCAOECD fatcaoecd = fatca2Utils.loadFatcaOecdFile(poolReport);

		    			// A null result from the version 2 loader is taken to mean the file is not
		    			// version 2. If the converter also returns null, the file is skipped
		    			// without adding a row.
		    			if(fatcaoecd == null) {
			    			// maybe its from version 1
		    				fatcaoecd = fatca1to2Converter.convertFatca1TO2(poolReport.getAbsolutePath());
		    			}
		    			
		    			if(fatcaoecd != null) { // TODO proper handling in case of failure
							final List<FatcaType> fatcas = fatcaoecd.getFATCA();
							for (final FatcaType fatca : fatcas) {
								final CorrectableReportOrganisationType repFI = fatca.getReportingFI();
								final List<FatcaType.ReportingGroup> repGrps = fatca.getReportingGroup();
								for (final FatcaType.ReportingGroup repGrp : repGrps) {
																			
									final List<CorrectablePoolReportType> poolReps = repGrp.getPoolReport();
									
									for (CorrectablePoolReportType poolRep : poolReps) {
										
										rowCount++;
										
										// fill Excel
										final Row row = prSheet.createRow(rowCount);
										
										// Fixed column indices: 1 FI name, 3 reporting year, 4
										// pool type, 5 account count, 6 balance, 14 currency, 15
										// message ref, 16 doc ref. The other columns are left as
										// in the template.
										final Cell cell = row.createCell(1);
										cell.setCellValue(fatca2Utils.getReportingFiName(repFI));
										
										final Cell cellRepYear = row.createCell(3);
										cellRepYear.setCellValue(fatcaoecd.getMessageSpec().getReportingPeriod().getYear());
										
										final Cell cellPoolType = row.createCell(4);
										cellPoolType.setCellValue(poolRep.getAccountPoolReportType().value());
										
										final Cell poolAccTotCell = row.createCell(5);
										poolAccTotCell.setCellValue(poolRep.getAccountCount().intValue());
										
										final Cell poolAccBalanceCell = row.createCell(6);
										poolAccBalanceCell.setCellValue(poolRep.getPoolBalance().getValue().doubleValue());
										
										final Cell poolAccCurCell = row.createCell(14);
										poolAccCurCell.setCellValue(poolRep.getPoolBalance().getCurrCode().value());
										
										final Cell msgRefCell = row.createCell(15);
										msgRefCell.setCellValue(fatcaoecd.getMessageSpec().getMessageRefId());
										
										final Cell docRefCell = row.createCell(16);
										docRefCell.setCellValue(poolRep.getDocSpec().getDocRefId());
										
									}
								}
							}
		    			}
					}
					
					boolean outOpened = false;
					boolean outWritten = false;
					// The flags separate a failed open, where no file was created and nothing is
					// removed, from a failed write, where the partly written file is deleted
					// before the exception reaches the outer catch.
					try {
						try(FileOutputStream out = new FileOutputStream(outExcel)) {
							outOpened = true;
							workbook.write(out);
							outWritten = true;
						}
					}
					finally {
						if(outOpened && !outWritten) {
							IncompleteFiles.remove(outExcel);
						}
					}

					workbook.close();
					
					retVal = outExcel.getAbsolutePath();
					// *********** END fill enclosure Excel ***** /     				
        			        			        			
    				
        		}
        		catch(Exception e) {
    				LOGGER.error("Writing enclosure information failed.", e);
        		}
        		
    		}
    	}
		
		return retVal;
    }
    
}
