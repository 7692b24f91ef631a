/*
 * Converts a CSV source into XML report output as a JavaFX background service. The caller
 * configures the paths, message spec, reporting FI, year, sending IN, limits and document type
 * through the setters, then starts the service. The task reads the fields when it runs and hands
 * them to a new BBDMStreamHelper. It writes one file to xmlOutFile when not in batch mode, or a
 * set of files into outputFolder when in batch mode. The helper's boolean and the joined error
 * list become the ExportServiceResult.
 */
package ch.section11.tr.xml;

import ch.section11.stream.BBDMStreamHelper;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;

import java.util.ArrayList;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class CSVExportService extends Service<ExportServiceResult>{

    private String csvSourcePath;
    private String xmlOutFile;
    private String outputFolder;

    /**
     * Chooses the branch in call(): false writes to xmlOutFile; true writes into outputFolder and
     * also uses productVersion and bbdmIdentifierName.
     */
    private boolean			isBatch	= false;
    private MessageSpecType				msgSpec;
    private CorrectableOrganisationPartyType	reportingFI;
    private OECDDocTypeIndicEnumType accountDocType;

    private String reportingYear;
    private String sendingIN;
    private String productVersion;

    /**
     * Passed to the helper in both branches unless replaced through setCrsVersion.
     */
    private String crsVersion = "2.0";
    /**
     * Only the batch branch hands this name to the helper; the single-file branch leaves the
     * helper's own setting.
     */
    private String bbdmIdentifierName = "ABN";

    /**
     * Stays 0 unless set; passed unchanged to the helper in both branches, like maxAcct below.
     */
    private int maxFileSize;

    private int maxAcct;

    public void setBbdmIdentifierName(String bbdmIdentifierName) {
        this.bbdmIdentifierName = bbdmIdentifierName;
    }

    public String getCrsVersion() {
        return crsVersion;
    }

    public void setCrsVersion(String crsVersion) {
        this.crsVersion = crsVersion;
    }

    public OECDDocTypeIndicEnumType getAccountDocType() {
        return accountDocType;
    }

    public void setAccountDocType(OECDDocTypeIndicEnumType accountDocType) {
        this.accountDocType = accountDocType;
    }

    public String getCsvSourcePath(){
        return csvSourcePath;
    }

    public void setCsvSourcePath(final String csvSourcePath){
        this.csvSourcePath = csvSourcePath;
    }

    public String getXmlOutFile(){
        return xmlOutFile;
    }

    public void setXmlOutFile(final String xmlOutFile){
        this.xmlOutFile = xmlOutFile;
    }

    public MessageSpecType getMsgSpec(){
        return msgSpec;
    }

    public void setMsgSpec(final MessageSpecType msgSpec){
        this.msgSpec = msgSpec;
    }

    public CorrectableOrganisationPartyType getReportingFI(){
        return reportingFI;
    }

    public void setReportingFI(final CorrectableOrganisationPartyType reportingFI){
        this.reportingFI = reportingFI;
    }

    public String getReportingYear(){
        return reportingYear;
    }

    public void setReportingYear(final String reportingYear){
        this.reportingYear = reportingYear;
    }

    public String getSendingIN(){
        return sendingIN;
    }

    public void setSendingIN(final String sendingIN){
        this.sendingIN = sendingIN;
    }

    public String getOutputFolder(){
        return outputFolder;
    }

    public void setOutputFolder(final String outputFolder){
        this.outputFolder = outputFolder;
    }

    public boolean isBatch(){
        return isBatch;
    }

    public void setBatch(final boolean isBatch){
        this.isBatch = isBatch;
    }

    public int getMaxFileSize(){
        return maxFileSize;
    }

    public void setMaxFileSize(final int maxFileSize){
        this.maxFileSize = maxFileSize;
    }

    public int getMaxAcct(){
        return maxAcct;
    }

    public void setMaxAcct(final int maxAcct){
        this.maxAcct = maxAcct;
    }
	
	@Override
	protected Task<ExportServiceResult> createTask(){
		return new Task<ExportServiceResult>() {
			@Override
			protected ExportServiceResult call() throws Exception{
                // Shows "null" in the message when no source path has been set.
                updateMessage("Converting file: " + csvSourcePath);
                ExportServiceResult retVal = new ExportServiceResult();
                ArrayList<String> errors = new ArrayList<>();

                if(!isBatch){

                    BBDMStreamHelper streamer = new BBDMStreamHelper();
                    streamer.setCrsVersion(crsVersion);
                    // The report country is fixed to AU in both branches, whatever msgSpec
                    // contains.
                    streamer.setReportFor(CountryCodeType.AU);
                    boolean created = streamer.convert(csvSourcePath, xmlOutFile, msgSpec, reportingFI, reportingYear, sendingIN,  maxFileSize, maxAcct, accountDocType, errors);

                    // Success is exactly the helper's return value; the error text is stored
                    // separately, so callers should check both.
                    retVal.setSuccessfull( created );
                    // Messages are separated by a blank line; no errors gives an empty string.
                    retVal.setErrorMessage( errors.stream().collect( Collectors.joining("\n\n")) );
                } else {
                    BBDMStreamHelper streamer = new BBDMStreamHelper();
                    streamer.setCrsVersion(crsVersion);
                    streamer.setReportFor(CountryCodeType.AU);
                    streamer.setIdentifierName(bbdmIdentifierName);
                    // Unlike convert, this call also receives productVersion and writes into
                    // outputFolder instead of xmlOutFile.
                    boolean created = streamer.convertToFolder(csvSourcePath, outputFolder, msgSpec, reportingFI, reportingYear, sendingIN, maxFileSize, maxAcct, productVersion, accountDocType, errors );

                    retVal.setSuccessfull( created );
                    retVal.setErrorMessage( errors.stream().collect( Collectors.joining("\n\n")) );
                }

                return retVal;
             }
		};
	}

    /**
     * Only read by the batch branch of the task.
     */
    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }
}
