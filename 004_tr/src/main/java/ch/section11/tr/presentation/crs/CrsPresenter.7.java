package ch.section11.tr.presentation.crs;
import ch.section11.estv.EstvUtils;
import ch.section11.pdf.CRSCustomerInfoPDFWriter;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.crs.validators.CRSValidator;
import ch.section11.tr.crs.validators.UruquyValidator;
import ch.section11.tr.model.main.CRS_WorkingItem;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportPresenter;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportView;
import ch.section11.tr.presentation.crsconfiguration.CrsConfigurationPresenter;
import ch.section11.tr.presentation.crsconfiguration.CrsConfigurationView;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiPresenter;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiView;
import ch.section11.tr.presentation.documentation.DocumentationPresenter;
import ch.section11.tr.presentation.documentation.DocumentationView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.CSVExportService;
import ch.section11.tr.xml.ExportServiceResult;
import ch.section11.tr.xml.XMLExportService;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Pair;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter of the main CRS view. It loads saved work items, builds PDF documentation from the
 * current CRS payload and reacts to the results of the XML and CSV export services.
 */
public class CrsPresenter extends AbstractCRSPresenter{
	
	final static Logger logger = LoggerFactory.getLogger(CrsPresenter.class); 

	@Inject
	CRSCustomerInfoPDFWriter pdfPrinter;

	@Inject
	EstvUtils estvUtils;

	private File xmlPayload = null;

	@FXML
	private TextField transmittingCountryCd_TF;
	@FXML
	private TextField receivingCountryCd_TF;
	@FXML
	private TextField messageReferenceIDTF;
	@FXML
	private TextField reportingPeriodTF;
	@FXML
	private TextField sendingFI_INTF;
	@FXML
	private TextField fileCreationTS_TF;
	@FXML
	private CheckBox generateDoc_CB;
	@FXML
	private TextArea detailsArea;
	@FXML
	private ComboBox<OECDDocTypeIndicEnumType> documentTypeCombo;

	private CrsAccountReportView acctReportView;
	private CrsReportingFiView reportingFIView;
	private CrsConfigurationView configView;

	private File workFile = null;

	private DocumentationView docuView = new DocumentationView();
	private Stage docuStage;
	
	@FXML
	private void handleOpenWork() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		String iniName = null;
		initFC("Select CRS Work-File", iniDir, iniName,
				new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));	
		
		File tmpworkFile = fC.showOpenDialog(manager.getStage());
		if(tmpworkFile != null){
			workFile = tmpworkFile;
			loadWork();
		}
	}
	
	/** 
	 * called from outside to set a file to load work items from. 
	 * @param workItemFile File to load work items from
	 * @return success if true otherwise false
	 */
	public boolean loadWork(File workItemFile){
		boolean retVal = false;
		// A null file leaves the current work file unchanged and returns false.
		if(Objects.nonNull(workItemFile)){
			workFile = workItemFile;
			retVal = loadWork();
		}
		return retVal;
	}

	/**
	 * Loading work items from an TRSuite exported file
	 */
	private boolean loadWork(){
		// A missing file is only logged. Nothing in the UI changes and false is returned.
		if(Objects.isNull(workFile) || !workFile.exists()){
			logger.error("work file parameter was null or file does not exist");
			return false;
		}
	
		logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
		
		try {
			
			JAXBContext context = JAXBContext.newInstance(CRS_WorkingItem.class);
			Unmarshaller um = context.createUnmarshaller();
			// The whole file is unmarshalled before any UI field is touched, so a parse error
			// leaves the current state unchanged.
			CRS_WorkingItem ro = (CRS_WorkingItem)um.unmarshal(workFile);
			if(Objects.nonNull(ro)){
				//set the last used values
				documentTypeCombo.getSelectionModel().select(ro.getDocTypeIndic());
				if(Objects.nonNull(ro.getCrsConfig())){
					// The config must be stored before the configuration presenter reads it back
					// into its fields.
					crsConfig.setConfig(ro.getCrsConfig());
					((CrsConfigurationPresenter)configView.getPresenter()).setValuesFromConfig();
				}
				this.setCrsOECD(ro.getCrsoecd());
				List<CorrectableOrganisationPartyType> repFIs = ro.getReportingFIs();
				
				((CrsReportingFiPresenter)reportingFIView.getPresenter()).addOnlyMissingPeportingFIs(repFIs);
				
				//pass the current ReportingFIs on to the account report view
				((CrsAccountReportPresenter)acctReportView.getPresenter()).setReportingFIsList(((CrsReportingFiPresenter)reportingFIView.getPresenter()).getReportingFIsList());

			}
			// The file info and last used folder are updated only after a successful load.
			setFileInfo(workFile);
			Utils.setLastUsedFolder(workFile.getParent());
			return true;

		} catch (Exception e) {
			logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
			return false;
		}
	}
	
	public boolean isINSet(){
		return ((CrsReportingFiPresenter)(CrsReportingFiPresenter)reportingFIView.getPresenter()).isINSet();
	}

	/**
	 * this method returns the IN of the organization as set in the reporting FI view
	 * @return String value of the IN
	 */
	public String getIN(){
		return ((CrsReportingFiPresenter)(CrsReportingFiPresenter)reportingFIView.getPresenter()).getIN();
	}

	
	public boolean isSenderINSet(){
		// Only an empty text counts as unset, so a blank made only of spaces counts as set.
		return !sendingFI_INTF.getText().isEmpty();
	}
	public String getSenderIN(){
		return sendingFI_INTF.getText();
	}
	
	public boolean isAccountHolderListEmpty(){
		// Negated, so this returns true when the account report view holds no data.
		return !((CrsAccountReportPresenter)(CrsAccountReportPresenter)acctReportView.getPresenter()).containsData();
	}
	/**
	 * checks if the list of account holder contain the Reporting FI
	 * @param reportingFI corresponding to the ID, check for
	 * @return true if no account data exist for the Reporting FI
	 */
	public boolean isAccountHolderListForReportingFIEmpty(CorrectableOrganisationPartyType reportingFI){
		return !((CrsAccountReportPresenter)(CrsAccountReportPresenter)acctReportView.getPresenter()).containsDataForReportingFI(reportingFI);
	}

	public double getNumberOfAccounts(){
		return ((CrsAccountReportPresenter)acctReportView.getPresenter()).getNumberOfAccounts();
	}
	
	public int getNumberOfReportingFIs(){
		return ((CrsReportingFiPresenter)reportingFIView.getPresenter()).getNumberOfReportingFIs();
	}
	
	public String getSenderCountryCd(){
		return transmittingCountryCd_TF.getText();
	}

	public String getReceiverCountryCd(){
		return receivingCountryCd_TF.getText();
	}
	
	/**
	 * @return String value of the messageReferenceID field
	 */
	public String getMessageReferenceID(){
		return messageReferenceIDTF.getText();
	}
	
	/**
	 * this method only fetches the messageRefID from the UI
	 * @return String value of the messageReferenceID field
	 */
	@Override
	protected String getMessageRefID() {

		return messageReferenceIDTF.getText();
	}
	
	@Override
	protected String getReceivingCountryCode() {
		return receivingCountryCd_TF.getText();
	}

	public String getReportingPeriode(){
		return reportingPeriodTF.getText();
	}
	
	public MessageSpecType getMessageSpec(){
		MessageSpecType spec = generateMessageSpec(new ArrayList<>());
		try {
			// An unparsable timestamp text throws IllegalArgumentException to the caller. A
			// DatatypeConfigurationException is swallowed, and the spec is then returned without a
			// timestamp.
			spec.setTimestamp(DatatypeFactory.newInstance().newXMLGregorianCalendar(fileCreationTS_TF.getText()));
		} catch (DatatypeConfigurationException e) {
			
		}
		return spec;
	}

	/**
	 * creates the documentation as chosen by the user in the documentation dialog
	 */
	@FXML
	private void handleCreateDocumentation(){
		logger.debug("handleCreateDocumentation");
		
		// Blocks until the documentation dialog is closed, so the presenter's choice and path
		// below are final.
		docuStage.showAndWait();

		DocumentationPresenter docPresenter = (DocumentationPresenter)docuView.getPresenter();
		if(docPresenter.isOkClicked()){
			int fileType = docPresenter.getSelectedIndex();
			String path = docPresenter.getPathInformation();
			boolean isFileCreated = false;
			boolean isPDF = false;
			List<String> errors = new ArrayList<>();
			// Only the single-file mode writes one PDF at "path" and opens it as a PDF. The other
			// modes treat "path" as a folder.
			if(fileType == DocumentationPresenter.SINGLE_FILE){
				isFileCreated = generateOnePageDocu(path, errors);
				isPDF = true;
			}
			else if(fileType == DocumentationPresenter.MULTIPLE_FILES)
				isFileCreated = generateSingleFilesDocu(path, errors, docPresenter.anonymizeNames());
			else if(fileType == DocumentationPresenter.PER_REPORTING_FI)
				isFileCreated = generatePerRepFIDocu(path, errors, docPresenter.anonymizeNames());
		
			// An unknown selection index leaves isFileCreated false and ends up in the failure
			// dialog.
			if(!isFileCreated){
				errors.add("Please also check log files for further information.");
				manager.showValidationError2("Documentation Creation Failed", errors);
			}
			else if(isFileCreated)
				manager.showLinkNotification("Documentation Generated", path, isPDF);
		}

	}
	
	/**
	 * this method generates a PDF document specific per ReportingFI and reporting group
	 * @param folderName folder to write the PDF files into
	 * @return true if the folder is writable and no error occurred
	 */
	private boolean generatePerRepFIDocu(final String folderName, List<String> errors, final boolean anonymizeNames){
		boolean retVal = true;
		ObjectFactory objectFactory = new ObjectFactory();
		try {
			File pdfFolder = new File(folderName);
			// The folder must already exist and be writable. It is never created here.
			if(pdfFolder.exists() && pdfFolder.canWrite()){
				CRSOECD payload = generateCRSOECD(false,new ArrayList<String>());
				
				MessageSpecType msgRefID = payload.getMessageSpec();
				List<CrsBodyType> crsList = payload.getCrsBody();
				
				if(!crsList.isEmpty()){
					
					for (CrsBodyType crsBody : crsList) {
						List<CrsBodyType.ReportingGroup> repFIList = crsBody.getReportingGroup();
						for(CrsBodyType.ReportingGroup reportingGroup: repFIList){
							// Each reporting group is wrapped in its own payload that reuses the
							// message spec, version and summary of the full payload. This way each
							// PDF looks like a complete message holding a single group.
							CRSOECD tmpPayload = objectFactory.createCRSOECD();
							tmpPayload.setMessageSpec(msgRefID);
							tmpPayload.setVersion(payload.getVersion());
							tmpPayload.setMessageSummary(payload.getMessageSummary());
							CrsBodyType crsBodyType = objectFactory.createCrsBodyType();
							crsBodyType.setReportingFI(crsBody.getReportingFI());
							crsBodyType.getReportingGroup().add(reportingGroup);
							tmpPayload.getCrsBody().add(crsBodyType);
							// The file name is taken from the first IN and first name of the
							// reporting FI, with the forbidden file-name characters removed below.
							String fileName = crsBody.getReportingFI().mGetIN(0) +"_"+crsBody.getReportingFI().mGetName(0)+".pdf";
							File outFile = new File(pdfFolder.getPath()+File.separator+fileName.replaceAll("[\\\\/:*?\"<>|]", ""));
							logger.debug("writing: "+outFile.getPath());
							pdfPrinter.printSingleDocument(tmpPayload, outFile,errors);
						}
					}
					
				}
			}else{
				retVal = false;
			}			
		} catch (Exception e) {
			retVal = false;
			errors.add(e.getMessage());			
			logger.error("Cannot write files", e);
		}
		return retVal;
	}
	
	private boolean generateSingleFilesDocu(final String folderName, List<String> errors, final boolean anonymize){
		boolean retVal = true;
		try {
			File pdfFolder = new File(folderName);
			
			// A missing or read-only folder returns false without adding an error text. The caller
			// then shows only its generic log hint.
			if(pdfFolder.exists() && pdfFolder.canWrite()){
				CRSOECD payload = generateCRSOECD(false,new ArrayList<String>());
				// The reporting period is formatted once and shared by every page of this export.
				final String repPeriod = dF.format(payload.getMessageSpec().getReportingPeriod().toGregorianCalendar().getTime());
				MessageSpecType msgRefID = payload.getMessageSpec();
				List<CrsBodyType> fatcaList = payload.getCrsBody();
				
				for (CrsBodyType fatcaType : fatcaList) {
					CorrectableOrganisationPartyType repFI = fatcaType.getReportingFI();

					List<CrsBodyType.ReportingGroup> repGrpList = fatcaType.getReportingGroup();
					
					for(CrsBodyType.ReportingGroup reportingGroup: repGrpList){
						List<CorrectableAccountReportType> acctList = reportingGroup.getAccountReport();
						for(CorrectableAccountReportType acct: acctList){
							List<ControllingPersonType> ownerList = acct.getControllingPerson();						
							//one file per controlling person, otherwise one file per account holder
							if(Objects.nonNull(ownerList) && !ownerList.isEmpty() ){
								for (ControllingPersonType substantialOwnerType : ownerList) {
									final String fileName = 
										crsUtils.getAcctHoldAccountNumber(acct) +"_"+
										(anonymize ? DigestUtils.sha256Hex(crsUtils.getCtrPersNameForFileName(substantialOwnerType)).toUpperCase(): crsUtils.getCtrPersNameForFileName(substantialOwnerType)) +
										".pdf";
									// Strips the characters \ / : * ? " < > | from the name so
									// that it is a valid file name on common file systems. For
									// example "12/34_Doe" becomes "1234_Doe.pdf".
									final File outFile = new File(pdfFolder.getPath()+File.separator+fileName.replaceAll("[\\\\/:*?\"<>|]", ""));
									logger.debug("writing: "+outFile.getPath());
									pdfPrinter.printSinglePage(repFI, acct, repPeriod,msgRefID, substantialOwnerType, outFile);
								}
							}else{
								final String fileName = 
									crsUtils.getAcctHoldAccountNumber(acct) +"_"+ 
									(anonymize ? DigestUtils.sha256Hex(crsUtils.getAcctHoldNameForFileName(acct)).toUpperCase() : crsUtils.getAcctHoldNameForFileName(acct)) +
									".pdf";
								final File outFile = new File(pdfFolder.getPath()+File.separator+fileName.replaceAll("[\\\\/:*?\"<>|]", ""));
								logger.debug("writing: "+outFile.getPath());
								pdfPrinter.printSinglePage(repFI, acct, repPeriod,msgRefID, null, outFile);
							}
						}
					}
				}
			}else{
				retVal = false;
			}			
		} catch (Exception e) {
			retVal = false;
			errors.add(e.getMessage());			
			logger.error("Cannot write files", e);
		}
		return retVal;
	}
	
	private boolean generateOnePageDocu(final String path, List<String> errors){
		File pdfFile = new File(path);
		// Unlike the other two generators, this one has no try block. Any exception from building
		// the payload or printing reaches the caller.
		CRSOECD payload = generateCRSOECD(false,new ArrayList<String>());
		return pdfPrinter.printSingleDocument(payload, pdfFile,errors);
	}
	
	/**
	 * tells the account report view whether the Uruguay specific settings apply
	 * @param selectedItem the selected CRS validator
	 */
	public void setCrsValidator(CRSValidator selectedItem) {
		((CrsAccountReportPresenter)acctReportView.getPresenter()).setUrugay(selectedItem instanceof UruquyValidator);
	}

	/**
	 * called if the OECD xml export service failed
	 */
	private void handleExportOecdXmlFailed(final XMLExportService expService, final WorkerStateEvent event) {
		// Unbound before the error is shown, so later setText calls on the details area do not
		// fail.
		detailsArea.textProperty().unbind();
		List<String> errors = new ArrayList<>();
		errors.add("Unexpected error occured, check application log for further details: "+expService.getException().toString());
		logger.error("Unexpected error occured", expService.getException());
		if(errors.size()>0){
			manager.showValidationError2("Errors during import", errors);
		}
	}

	/**
	 * called if the OECD xml export service finished; shows the result and
	 * optionally creates the documentation and the CH archive
	 */
	private void handleExportOecdXmlSucceeded(final ProgressPresenter pgp, final XMLExportService expService,
			final CRSOECD payload, final boolean createCHArchive, final WorkerStateEvent event) {
		pgp.getTextProperty().unbind();
		// The details text is bound to the service while it runs. It must be unbound before
		// setText below, because JavaFX rejects setting a bound property.
		detailsArea.textProperty().unbind();
		ExportServiceResult result = (ExportServiceResult)expService.getValue();
		boolean created = result.isSuccessfull();
		popover.hide();
		String errorMessage = result.getErrorMessage();
		if(Objects.nonNull(errorMessage) && !errorMessage.isEmpty()){
			detailsArea.setText("Errors during export of file: "+xmlPayload.getName()+"\n\n"+errorMessage);
		}else{
			detailsArea.setText("No Errors during export of file: "+xmlPayload.getName());
		}
		// The CH archive is built only when the export succeeded without any warning text.
		// Warnings or errors produce the "NOT generated" notice instead.
		if(created){
			if(Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())){
				setTextFieldSave(payload.getMessageSpec().getTimestamp(), fileCreationTS_TF);
			}
			if(errorMessage.isEmpty()){
				manager.showLinkNotification("Export successfull "+xmlPayload.getName()+" saved.", xmlPayload.getAbsolutePath(), 2);
				// The documentation dialog opens only after a warning-free export, so it works
				// from the same UI state that was exported.
				if(generateDoc_CB.isSelected()){
					handleCreateDocumentation();
				}
				if(createCHArchive){
					// The archive is named after the XML file with a trailing ".xml" replaced by
					// ".zip", for example "crs.xml" gives "crs.zip". The match is case-sensitive,
					// so "crs.XML" gives "crs.XML.zip".
					if(estvUtils.creatArchive(xmlPayload.getAbsolutePath(), new File(crsConfig.getHctaCertFile()))){
						manager.showLinkNotification("CH Archive generated - File "+xmlPayload.getName().replaceAll("\\.xml$", "").concat(".zip")+" saved.",
								xmlPayload.getAbsolutePath().replaceAll("\\.xml$", "").concat(".zip"), 2);
					}else{
						manager.showNotification("Error", "CH Archive NOT generated", false);
					}
				}
			} else {
				manager.showWarning("Exported with Warnings!", errorMessage, "Exporting file: "+xmlPayload.getName() + " done with warnings.", "OK");
				detailsArea.setText(errorMessage);
				if(createCHArchive){
					manager.showNotification("Error", "CH Archive NOT generated", false);
				}
			}
		}else{
			manager.showError("Errors during Export!", errorMessage, "Export of file: "+xmlPayload.getName() + " done with errors.","OK");
			detailsArea.setText(errorMessage);
			if(createCHArchive){
				manager.showNotification("Error", "CH Archive NOT generated", false);
			}
		}
	}

	private void handleConvertCSVFailed(final ArrayList errors, final CSVExportService expService,
			final WorkerStateEvent event) {
		detailsArea.textProperty().unbind();
		errors.add("Unexpected error occured, check application log for further details: "+expService.getException().toString());
		logger.error("Unexpected error occured", expService.getException());
		if(errors.size()>0){
			manager.showValidationError2("Errors during import", errors);
		}
	}
	private void handleConvertCSVSucceeded(final ProgressPresenter pgp, final CSVExportService expService,
			final WorkerStateEvent event) {
		pgp.getTextProperty().unbind();
		// Must be unbound before the setText calls below, as with the XML export.
		detailsArea.textProperty().unbind();
		ExportServiceResult result = (ExportServiceResult)expService.getValue();
		boolean created = result.isSuccessfull();
		popover.hide();
		String errorMessage = result.getErrorMessage();
		if(Objects.nonNull(errorMessage) && !errorMessage.isEmpty()){
			detailsArea.setText("Errors during export of file: "+xmlPayload.getName()+"\n\n"+errorMessage);
		}else{
			detailsArea.setText("No Errors during export of file: "+xmlPayload.getName());
		}
		if(created){
			if(errorMessage.isEmpty()){
				manager.showNotification("Successfully converted csv file", "File "+xmlPayload.getName()+" saved.", true);
			} else {
				manager.showWarning("Converted with Warnings!", errorMessage, "File: "+xmlPayload.getName() + " done with warnings.", "OK");
				detailsArea.setText(errorMessage);
			}
		}else{
			manager.showError("Errors during processing!", errorMessage, "Export of file: "+xmlPayload.getName() + " done with errors.","OK");
			detailsArea.setText(errorMessage);
		}
	}

	private void handleConvertAndCreateBBDMXmlFailed(final ArrayList errors, final CSVExportService expService,
			final WorkerStateEvent event) {
		detailsArea.textProperty().unbind();
		errors.add("Unexpected error occured, check application log for further details: "+expService.getException().toString());
		logger.error("Unexpected error occured", expService.getException());
		if(errors.size()>0){
			manager.showValidationError2("Errors during import", errors);
		}
	}
	private void handleConvertAndCreateBBDMXmlSucceeded(final ProgressPresenter pgp, final CSVExportService expService,
			final File csvSource, final WorkerStateEvent event) {
		pgp.getTextProperty().unbind();
		// Messages here name the CSV source file, because xmlPayload does not belong to this
		// conversion.
		detailsArea.textProperty().unbind();
		ExportServiceResult result = (ExportServiceResult)expService.getValue();
		boolean created = result.isSuccessfull();
		popover.hide();
		String errorMessage = result.getErrorMessage();
		if(Objects.nonNull(errorMessage) && !errorMessage.isEmpty()){
			detailsArea.setText("Errors during processing file: "+csvSource.getName()+"\n\n"+errorMessage);
		}else{
			detailsArea.setText("No Errors during processing file: "+csvSource.getName());
		}
		if(created){
			if(errorMessage.isEmpty()){
				manager.showNotification("Successfully converted csv file", "File "+csvSource.getName()+" converted.", true);
			} else {
				manager.showWarning("Converted with Warnings!", errorMessage, "File: "+csvSource.getName() + " done with warnings.", "OK");
				detailsArea.setText(errorMessage);
			}
		}else{
			manager.showError("Errors during processing!", errorMessage, "Processing of file: "+csvSource.getName() + " done with errors.","OK");
			detailsArea.setText(errorMessage);
		}
	}

	/**
	 * converts the BBDM settings dialog result into a pair of identifier text and value
	 */
	private static Pair convertBBDMDialogResult(final ButtonType loginButtonType, final TextField identifierTextTF,
			final TextField identifierValueTF, final ButtonType dialogButton) {
		// Any button other than the confirming one, including closing the dialog, yields null, so
		// callers must treat null as cancelled.
		if(dialogButton == loginButtonType){
			return new Pair(identifierTextTF.getText(), identifierValueTF.getText());
		}
		return null;
	}

	/**
	 * converts the BZST settings dialog result into a list of account ID, BZST number, file ID and password
	 */
	private static ArrayList convertBZSTDialogResult(final ButtonType loginButtonType, final TextField accountIDTF,
			final TextField bzstNummerTF, final TextField dateiIDTF, final PasswordField pwField, final ButtonType dialogButton) {
		// The list order is fixed (account ID, BZST number, file ID, password), because callers
		// read the values by position.
		if(dialogButton == loginButtonType){
			ArrayList<String> retVal = new ArrayList<>();
			retVal.add(accountIDTF.getText());
			retVal.add(bzstNummerTF.getText());
			retVal.add(dateiIDTF.getText());
			retVal.add(pwField.getText());
			return retVal;
		}
		return null;
	}

	/**
	 * marks the file ID field if the new value is not alphanumeric with up to 12 characters
	 */
	private static void validateDateiID(final TextField dateiIDTF, final ObservableValue observable,
			final String oldValue, final String newValue) {
		// The check runs only when the text changes other than by letter case. Changing "abc" to
		// "ABC" keeps the current marking.
		if(Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)){
			// The value is lower-cased before matching, so case never matters, and an empty field
			// counts as valid. For example "Ab12" passes, while "AB-12" and any 13-character value
			// are marked.
			if(!newValue.toLowerCase().matches("[a-zA-Z0-9]{1,12}") && !newValue.isEmpty()){
				dateiIDTF.setStyle("-fx-background-color: #DB5427");
			}else{
				dateiIDTF.setStyle("-fx-background-color: #FEFEFE");
			}
		}
	}
}
