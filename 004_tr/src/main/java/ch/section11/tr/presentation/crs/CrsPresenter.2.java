package ch.section11.tr.presentation.crs;
import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportPresenter;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportView;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiPresenter;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLExportService;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javax.xml.datatype.XMLGregorianCalendar;
import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsPresenter extends AbstractCRSPresenter {

	static final Logger logger = LoggerFactory.getLogger(CrsPresenter.class);

	private String version = "1.0";

	@FXML
    private TextField transmittingCountryCd_TF;
	
    @FXML
    private TextField messageReferenceIDTF;
    
    @FXML
    private TextField reportingPeriodTF;

    @FXML
    private TextField sendingFI_INTF;

    @FXML
    private ComboBox<OECDDocTypeIndicEnumType> documentTypeCombo;

    @FXML
    private TextField fileCreationTS_TF;
    
    @FXML
    private TextArea detailsArea;

    @FXML
    private ComboBox<CorrectableOrganisationPartyType> repFIStatsCB;

    private CrsAccountReportView acctReportView;

    private CrsReportingFiView reportingFIView;
    
	@FXML
	private void handleSplitAndSaveCRSClick() {
		File folder = getTargetFolder("Select Report Target Folder");
		if (Objects.nonNull(folder)) {
			Utils.setLastUsedFolder(folder.getAbsolutePath());
			ArrayList<String> errorsList = new ArrayList<>();
			// Writes one file per account holder residence country, each with its own receiving
			// country.
			List<CRSOECD> oecdList = generateCRSOECDperResidenceCountry(true, errorsList);

			for (CRSOECD payload : oecdList) {
				FileNamingRules fileNameRule = crsConfig.getFilenameRule();
				String filename = CrsPresenterHelper.generateFileName(payload);
				if (Objects.nonNull(fileNameRule)) {
					String recCC = crsUtils.getReceivingCountryAsString(payload);
					// Rules without a case here keep the name from CrsPresenterHelper. SC_CRS and
					// MSG_REF_CC both use the message reference ID with the receiving country.
					switch (fileNameRule) {
						case DEFAULT:
							filename = recCC + "_" + fileNameRule.getStringInstance(sendingFI_INTF.getText());
							break;
						case DEFAULT_2:
							filename = fileNameRule.getStringInstance(sendingFI_INTF.getText(), recCC);
							break;
						case SC_CRS:
						case MSG_REF_CC:
							filename = fileNameRule.getStringInstance(messageReferenceIDTF.getText(), recCC);
					}
				}
				File tmpXmlPayload = new File(folder, filename);
				XMLExportService<CRSOECD> expService = new XMLExportService<>();
				expService.setExportFile(tmpXmlPayload);
				expService.setPayload(payload);
				// The version check ignores case. Version 2.0 exports through the stream helper
				// with CH as report-for country, and every other value exports through crsUtils.
				if ("2.0".equalsIgnoreCase(crsConfig.getCrsVersion())) {
					streamHelper.setCrsVersion("2.0");
					streamHelper.setReportFor(CountryCodeType.CH);
					expService.setExporter(streamHelper);
				} else {
					expService.setExporter(crsUtils);
				}
				
				// The progress text and details area are rebound on every pass. A new bind
				// replaces the previous one, so the display follows the most recently started
				// export.
				ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
				pgp.getTextProperty().bind(expService.messageProperty());
				detailsArea.textProperty().bind(expService.messageProperty());
				expService.setOnSucceeded(event -> _lambda$handleSplitAndSaveCRSClick$17(pgp, expService, tmpXmlPayload, payload, event));
				expService.setOnFailed(event -> _lambda$handleSplitAndSaveCRSClick$18(expService, event));
				expService.start();
				
				// Auto hide is turned off so the popover stays open while the background exports
				// run.
				popover.setAutoHide(false);
				showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
				
			}
		}
	}

    private int askForMsgRefIDRunningNumber() {
		// Without a matching rule no dialog is shown and a length of 1 is returned.
		int runningnumlength = 1;
		if (MessageRefIdRules.CRS_LI.equals(crsConfig.getMsgRefRule())) {
			runningnumlength = 4;
			TextInputDialog dialog = new TextInputDialog(getNextRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Liechtenstein Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			// Cancelling the dialog leaves the running number unchanged.
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		} else if (MessageRefIdRules.CRS_IL.equals(crsConfig.getMsgRefRule())) {
			runningnumlength = 3;
			TextInputDialog dialog = new TextInputDialog(getNextRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Israel Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		} else if (MessageRefIdRules.CRS_CL.equals(crsConfig.getMsgRefRule())) {
			runningnumlength = 9;
			TextInputDialog dialog = new TextInputDialog(getNextRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Chile Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		} else if (MessageRefIdRules.CRS_IT.equals(crsConfig.getMsgRefRule())) {
			runningnumlength = 10;
			TextInputDialog dialog = new TextInputDialog(getNextRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Italian Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		} else if (MessageRefIdRules.CRS_SG.equals(crsConfig.getMsgRefRule())) {
			runningnumlength = 3;
			// Unlike the other rules, Singapore offers the current running number instead of the
			// next one as the default.
			TextInputDialog dialog = new TextInputDialog(getCurrentRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Singapore Message Reference ID requires a 3-digit incremental number.\nStarts at 000 and increases to 999 when a file is produced on the same day");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		} else if (MessageRefIdRules.CRS_CR.equals(crsConfig.getMsgRefRule())) {
			// At least 5 digits
			runningnumlength = 5;
			TextInputDialog dialog = new TextInputDialog(getNextRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Costa Rica Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		}
		return runningnumlength;
	}

	/**
	 * Returns the start number for document reference IDs. It is 1 unless a Costa Rica or Israel
	 * rule is active and the user enters a parsable number.
	 */
	private int askForDocRefRunningNumber() {
		int docRefIDStartNum = 1;
		if (MessageRefIdRules.CRS_CR.equals(crsConfig.getMsgRefRule())) {
			// The default of 1 is shown padded to at least eight characters.
			TextInputDialog dialog = new TextInputDialog(getNumberAsString(docRefIDStartNum, 8)); // at least 8 length string
			dialog.setTitle("Document Reference ID");
			dialog.setHeaderText("Costa Rica Document Reference IDs require a running number.");
			dialog.setContentText("Please enter the start:");
			
			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				String res = result.get();
				// Empty or unparsable input keeps the start number at 1, and an unparsable value
				// is only logged.
				if (!res.isEmpty()) {
					try {
						docRefIDStartNum = Integer.parseInt(res);
					} catch (NumberFormatException e) {
						logger.error("Not a valid number: " + res);
					}
				}
			}
		} else if (MessageRefIdRules.CRS_IL.equals(crsConfig.getMsgRefRule())) {
			TextInputDialog dialog = new TextInputDialog(getNumberAsString(docRefIDStartNum, 9)); // at least 9 length
																							// string
			dialog.setTitle("Document Reference ID");
			dialog.setHeaderText("Israel Document Reference IDs require a running number.");
			dialog.setContentText("Please enter the start:");
			
			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				String res = result.get();
				if (!res.isEmpty()) {
					try {
						docRefIDStartNum = Integer.parseInt(res);
					} catch (NumberFormatException e) {
						logger.error("Not a valid number: " + res);
					}
				}
			}
		}
		return docRefIDStartNum;
	}

	public List<CRSOECD> generateCRSOECDbyMaxAccountNo(boolean generatedDocRefIDs, ArrayList<String> errors) {
		List<CRSOECD> retVal = new ArrayList<>();
		
		ObjectFactory objF = new ObjectFactory();

		// Both dialogs are shown before the report is generated. The document reference start
		// number is not used by this method.
		int runningnumlength = askForMsgRefIDRunningNumber();
		askForDocRefRunningNumber();
		OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();
		CRSOECD fullReport = generateCRSOECD(generatedDocRefIDs, errors);
		if (Objects.nonNull(fullReport)) {
			List<CrsBodyType> bodyList = fullReport.getCrsBody();
			if (Objects.nonNull(bodyList)) {

				// Splitting needs exactly one body with exactly one reporting group. Anything else
				// adds an error and returns an empty list.
				if (bodyList.size() == 1 && bodyList.get(0).getReportingGroup().size() == 1) {
					List<CorrectableAccountReportType> accountList = bodyList.get(0).getReportingGroup().get(0).getAccountReport();
					CrsBodyType origin_body = fullReport.getCrsBody().get(0);

					int maxNoAccs = accountList.size();
					// A split happens only when there are more accounts than the maximum and the
					// maximum is positive. A maximum of zero or less, or a small enough list,
					// returns the unsplit report.
					if (maxNoAccs > getMaxAccountHolderAsInt() && getMaxAccountHolderAsInt() > 0) {

						// Ceiling division, so a partly filled last message still counts. For
						// example, 25 accounts with a maximum of 10 gives 25 / 10 = 2 plus a
						// remainder of 5, so 3 reports.
						int reportsRequired = accountList.size() / getMaxAccountHolderAsInt();
						if (accountList.size() % getMaxAccountHolderAsInt() > 0) {
							reportsRequired++;
						}

						for (int reportIndex = 0; reportIndex < reportsRequired; reportIndex++) {
							CRSOECD tmp = objF.createCRSOECD();

							MessageSpecType tmpMsgSpec = generateMessageSpec(errors);

							CountryCodeType senderC = tmpMsgSpec.getTransmittingCountry();
							CountryCodeType countryCodeType = tmpMsgSpec.getReceivingCountry();
							String year = null;
							try {
								// A reporting period shorter than four characters, or null, throws
								// here. The year then stays null and is passed on as null for both
								// year arguments.
								year = reportingPeriodTF.getText().substring(0, 4);
							} catch (Exception e) {
								logger.error("no valid reporting period: " + reportingPeriodTF.getText());
							}
							tmpMsgSpec.setMessageRefId(generateMessageRefID(senderC, countryCodeType, year, year, getSenderIN(), getCurrentRunningNumberAsString(runningnumlength)));

							tmpMsgSpec.setTimestamp(crsUtils.now());

							tmp.setMessageSpec(tmpMsgSpec);

							// now we are having to care for max account holder amount and clone body for each
							// as well as the reportingGroup for body
							tmp.setVersion(version);

							CrsBodyType cloneBody = objF.createCrsBodyType();
							cloneBody.setReportingFI(crsUtils.cloneReportingFI(origin_body.getReportingFI()));
							// Only the first split message keeps the document type indicator of
							// the original reporting FI. Every later one is set to OECD_0.
							if (reportIndex > 0) {
								cloneBody.getReportingFI().getDocSpec().setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_0);
							}
							cloneBody.getReportingGroup().add(objF.createCrsBodyTypeReportingGroup());

							for (int j = 0; j < getMaxAccountHolderAsInt(); j++) {
								// Report reportIndex takes the accounts at positions reportIndex *
								// max to reportIndex * max + max - 1. This guard drops positions
								// past the end, so with 25 accounts and a maximum of 10 the third
								// report gets positions 20 to 24.
								if (maxNoAccs > j + reportIndex * getMaxAccountHolderAsInt()) {
									// The account reports are taken from the original body's list
									// rather than from a cloned group.
									cloneBody.getReportingGroup().get(0).getAccountReport().add(origin_body.getReportingGroup().get(0).getAccountReport().get(j + reportIndex * getMaxAccountHolderAsInt()));
								}
							}
							tmp.getCrsBody().add(cloneBody);


							retVal.add(tmp);

							// The running number advances after each message, so every split
							// message gets its own message reference ID. The ID is built from the
							// current number before this step.
							setCurrentRunningNumber(getNextRunningNumberAsString(runningnumlength));
						}
					} else {
						retVal.add(fullReport);
					}
				} else {
					errors.add("Function available only for a CRS report with exactly one reporting FI, this report contains " + bodyList.size());
				}
			}
		}

		return retVal;
	}

	/**
	 * Produces one message per body of the full report. The body objects themselves are moved into
	 * the new messages.
	 */
	public List<CRSOECD> generateCRSOECDperReportingFI(boolean generatedDocRefIDs, ArrayList<String> errors) {
		List<CRSOECD> retVal = new ArrayList<>();
		
		ObjectFactory objF = new ObjectFactory();

		int runningnumlength = askForMsgRefIDRunningNumber();
		askForDocRefRunningNumber();
		OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();
		CRSOECD fullReport = generateCRSOECD(generatedDocRefIDs, errors);
		if (Objects.nonNull(fullReport)) {
			List<CrsBodyType> bodyList = fullReport.getCrsBody();
			if (Objects.nonNull(bodyList)) {

				for (CrsBodyType crsBodyType : bodyList) {
					CRSOECD tmp = objF.createCRSOECD();

					MessageSpecType tmpMsgSpec = generateMessageSpec(errors);

					CountryCodeType senderC = tmpMsgSpec.getTransmittingCountry();
					CountryCodeType countryCodeType = tmpMsgSpec.getReceivingCountry();
					String year = null;
					try {
						year = reportingPeriodTF.getText().substring(0, 4);
					} catch (Exception e) {
						logger.error("no valid reporting period: " + reportingPeriodTF.getText());
					}
					tmpMsgSpec.setMessageRefId(generateMessageRefID(senderC, countryCodeType, year, year, getSenderIN(), getCurrentRunningNumberAsString(runningnumlength)));
					tmpMsgSpec.setTimestamp(crsUtils.now());
					tmp.setMessageSpec(tmpMsgSpec);

					tmp.setVersion(version);

					tmp.getCrsBody().add(crsBodyType);

					retVal.add(tmp);

					setCurrentRunningNumber(getNextRunningNumberAsString(runningnumlength));
				}
			}
		}

		return retVal;

	}

	/*
	 * This method creates a separated CRS report for each residence country of the
	 * account holders; residence countries without a CRS body are skipped.
	 */
	public List<CRSOECD> generateCRSOECDperResidenceCountry(boolean generatedDocRefIDs, ArrayList<String> errors) {
		List<CRSOECD> retVal = new ArrayList<>();
		
		ObjectFactory objF = new ObjectFactory();

		OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();

		// get the list of residence countries of the accounts
		Set<CountryCodeType> residenceCountryList = ((CrsAccountReportPresenter) acctReportView.getPresenter()).getResidenceCountrySet();

		// create a CRS report object for all residence countries, the correct receiving
		// country is set as well!
		int runningnumlength = askForMsgRefIDRunningNumber();
		int docRefIDStartNum = askForDocRefRunningNumber();

		for (CountryCodeType countryCodeType : residenceCountryList) {
			CRSOECD payload = objF.createCRSOECD();

			// Only this method sees the replacement list. The caller's reference stays null, so
			// errors collected here do not reach it.
			if (Objects.isNull(errors)) {
				errors = new ArrayList<>();
			}

			MessageSpecType msgSpec = generateMessageSpec(errors);
			msgSpec.setReceivingCountry(countryCodeType);

			// The sender comes from the transmitting country field, not from the generated message
			// spec. The receiving country is overwritten with the residence country above.
			CountryCodeType senderC = getCountryCode(transmittingCountryCd_TF);

			String year = null;
			try {
				year = reportingPeriodTF.getText().substring(0, 4);
			} catch (Exception e) {
				logger.error("no valid reporting period: " + reportingPeriodTF.getText());
			}
			msgSpec.setMessageRefId(generateMessageRefID(senderC, countryCodeType, year, year, getSenderIN(), getCurrentRunningNumberAsString(runningnumlength)));

			payload.setMessageSpec(msgSpec);
			try {
				XMLGregorianCalendar now = crsUtils.now();
				payload.getMessageSpec().setTimestamp(now);
				// The timestamp field is overwritten for every country, so it ends up showing the
				// last message's time.
				fileCreationTS_TF.setText(now.toString());
			} catch (Exception e) {
				logger.error("Cannot set current time.", e);
			}

			payload.setVersion(version);
			// The current running number is passed into body generation before it advances for the
			// next country.
			List<CrsBodyType> crsbody = getCrsBody(docType, errors, countryCodeType, senderC, generatedDocRefIDs, getCurrentRunningNumberAsString(runningnumlength), docRefIDStartNum, true);
			payload.getCrsBody().addAll(crsbody);

			// The payload is built first and then dropped if no body was produced for this
			// residence country.
			if (crsbody.isEmpty()) {
				logger.info("Skipping empty crs body for country: " + countryCodeType.value());
			} else {
				retVal.add(payload); // there is one receiving country for each generated XML
			}
			// The number advances even when the country was skipped for an empty body. Skipped
			// countries therefore leave gaps in the sequence.
			setCurrentRunningNumber(getNextRunningNumberAsString(runningnumlength));
		}
        
		return retVal;
	}

	/**
	 * A CRS 2 message is converted to the CRS 1 model before it is handled.
	 */
	public void addCrsOECD(ch.section11.tr.crs2.CRSOECD crs) {
		addCrsOECD(new CRS2toCRS1Converter().convert(crs));
	}
	
	public void setCrsOECD(ch.section11.tr.crs2.CRSOECD crs) {
		setCrsOECD(new CRS2toCRS1Converter().convert(crs));
	}
	
	/**
	 * Adds the bodies to what is already loaded. setCrsOECD replaces it and also applies the
	 * message spec.
	 */
	public void addCrsOECD(CRSOECD crs) {
		if (Objects.nonNull(crs)) {
			List<CrsBodyType> crsBody = crs.getCrsBody();
			if (Objects.nonNull(crsBody) && !crsBody.isEmpty()) {
				documentTypeCombo.getSelectionModel().select(crsUtils.getDocumentType(crsBody));
				ArrayList<CorrectableOrganisationPartyType> repFIs = new ArrayList<>();
				for (CrsBodyType crsBodyType : crsBody) {
					// Null bodies and bodies without a reporting FI are left out of the FI list,
					// but the whole body list still goes to the account presenter.
					if (Objects.nonNull(crsBodyType) && Objects.nonNull(crsBodyType.getReportingFI())) {
						repFIs.add(crsBodyType.getReportingFI());
					}
				}
				((CrsReportingFiPresenter) reportingFIView.getPresenter()).addPeportingFIs(repFIs);
				((CrsAccountReportPresenter) acctReportView.getPresenter()).addCrsBodyList(crsBody);

				// The statistics combo is refilled from the presenter's full FI list, not just the
				// FIs added in this call.
				repFIStatsCB.getItems().clear();
				repFIStatsCB.getItems().addAll(((CrsReportingFiPresenter) reportingFIView.getPresenter()).getReportingFIsList());

				recalcFIStats();
			}
		}
	}

	public void setCrsOECD(CRSOECD crs) {
		if (Objects.nonNull(crs)) {
			MessageSpecType msgSpec = crs.getMessageSpec();
			if (Objects.nonNull(msgSpec)) {
				setMessageSpecType(msgSpec, false);
			}
			List<CrsBodyType> crsBody = crs.getCrsBody();
			if (Objects.nonNull(crsBody) && !crsBody.isEmpty()) {
				documentTypeCombo.getSelectionModel().select(crsUtils.getDocumentType(crsBody));
				ArrayList<CorrectableOrganisationPartyType> repFIs = new ArrayList<>();
				for (CrsBodyType crsBodyType : crsBody) {
					if (Objects.nonNull(crsBodyType) && Objects.nonNull(crsBodyType.getReportingFI())) {
						repFIs.add(crsBodyType.getReportingFI());
					}
				}
				((CrsReportingFiPresenter) reportingFIView.getPresenter()).setPeportingFIs(repFIs);
				((CrsAccountReportPresenter) acctReportView.getPresenter()).setReportingFIsList(repFIs);
				((CrsAccountReportPresenter) acctReportView.getPresenter()).setCrsBodyList(crsBody);

				// small footprint CRS statistics
				repFIStatsCB.getItems().clear();
				repFIStatsCB.getItems().addAll(((CrsReportingFiPresenter) reportingFIView.getPresenter()).getReportingFIsList());

				recalcFIStats();
			}
		}
	}

}
