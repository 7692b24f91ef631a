/*
 * Drives the general-information screen of a Curacao FATCA/CRS reporting workflow in JavaFX. It
 * holds the message header fields, embeds sub-views for reporting FIs and sponsors, account
 * reports, nil reports and configuration as tabs, and moves data between them. Work files are
 * saved and loaded as JAXB working items, while deliveries are imported from XML or Excel through
 * background services and exported as FATCACRS XML payloads checked against the Curacao rule set.
 * The reporting FI list lives in the FI presenter and is copied into the account and nil
 * presenters whenever their tab is opened or data is loaded. initialize must run first, since
 * every other method reaches the sub-presenters and gauges it creates.
 */
package ch.section11.tr.presentation.cw.cwcrs;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.crs.CRSHelper;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.crs.cw.CWFatcaCrsXLSMUtils;
import ch.section11.tr.crs.cw.CWUtils;
import ch.section11.tr.crs.validators.CuracaoValidator;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.cw.FATCACRS;
import ch.section11.tr.cw.ObjectFactory;
import ch.section11.tr.cw.t.CorrectableAccountReportType;
import ch.section11.tr.cw.t.CorrectableNilReportType;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.cw.t.FatcaCrsType;
import ch.section11.tr.cw.t.Link;
import ch.section11.tr.cw.t.MessageSpecType;
import ch.section11.tr.cw.t.MessageTypeEnumType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingLocations;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.model.crs.CWFatcaCrsConfiguration;
import ch.section11.tr.model.main.CW_FATCA_CRS_WorkingItem;
import ch.section11.tr.presentation.AbstractCWPresenter;
import ch.section11.tr.presentation.ServiceBindings;
import ch.section11.tr.presentation.crs.CrsPresenterHelper;
import ch.section11.tr.presentation.cw.cwaccountreport.CwAccountReportPresenter;
import ch.section11.tr.presentation.cw.cwaccountreport.CwAccountReportView;
import ch.section11.tr.presentation.cw.cwconfig.CwConfigView;
import ch.section11.tr.presentation.cw.cwnilreport.CwNilReportPresenter;
import ch.section11.tr.presentation.cw.cwnilreport.CwNilReportView;
import ch.section11.tr.presentation.cw.cwrepfi.CwRepFiPresenter;
import ch.section11.tr.presentation.cw.cwrepfi.CwRepFiView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xlsm.ExcelImportService;
import ch.section11.tr.xml.ExportServiceResult;
import ch.section11.tr.xml.ImportServiceResult;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbFiles;
import ch.section11.tr.xml.XMLExportService;
import ch.section11.tr.xml.XMLImportService;

import eu.hansolo.medusa.Gauge;
import eu.hansolo.medusa.GaugeBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.controlsfx.dialog.CommandLinksDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fields such as manager, config, cwUtils, fatca2Helper, linkManager, popover, progressView and
 * the OK/NOK images are not declared here and come from the superclass; the handlers below depend
 * on them being set before the first user action.
 */
public class CwCrsPresenter extends AbstractCWPresenter {

	final static Logger logger = LoggerFactory.getLogger(CwCrsPresenter.class);

	/**
	 * Fills the CRS message type combo with its choices in fillAndBind.
	 */
	@Inject protected CRSHelper crsHelper;
	/**
	 * Consulted only to ask whether an Excel file is password protected before the import service
	 * is configured.
	 */
	@Inject CrsXlsmUtils excelUtils;
	/**
	 * Handed to the Excel import service as the importer that turns the sheet into a FATCACRS
	 * payload.
	 */
	@Inject CWFatcaCrsXLSMUtils excelImporter;

	/**
	 * Target or source of the latest XML export, nil export or XML load. Each of those dialogs
	 * reassigns it, to null on cancel, and the service success handlers read it when they finish
	 * rather than when they start.
	 */
	private File xmlPayload = null;

	@FXML private TextField sendingFI_GIINTF;
	@FXML private TextField transmittingCountryCd_TF;
	@FXML private TextField receivingCountryCd_TF;
	@FXML private TextField messageReferenceIDTF;
	@FXML private TextField corrMessageReferenceIDTF;
	@FXML private ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo;
	@FXML private ComboBox<MessageTypeEnumType> reportTypeCombo;
	@FXML private ComboBox<DocTypeIndicEnumType> docTypeCombo;
	@FXML private TextField reportingPeriodTF;
	@FXML private TextField warning_TF;
	@FXML private TextField contact_TF;
	@FXML private TextField fileCreationTS_TF;
	@FXML private ImageView generalImageView;
	@FXML private TabPane tabPane;
	@FXML private Tab genInfoTab;
	@FXML private Tab acctRepTab;
	@FXML private Tab configTab;
	@FXML private Tab nilRepTab;
	@FXML private Tab corrOrgaTab;

	private CwNilReportView nilReportView;
	private CwRepFiView corrOrgaView;
	private CwAccountReportView acctReportView;
	private CwConfigView configView;

	@FXML private Labeled payloadFileLB;
	@FXML private Labeled payloadFilePathLB;
	@FXML private Labeled payloadFileSavedLB;
	@FXML private TextArea detailsArea;
	@FXML private TilePane dashboard;
	/**
	 * The four dashboard gauges stay null until initialize builds them; clearForm, setFatcaCrs and
	 * the tab listener write to them without a null check, so they rely on initialize having run.
	 */
	private Gauge accG = null;
	private Gauge fisG = null;
	private Gauge amtG = null;
	private Gauge resCounG = null;

	/**
	 * File the current work is saved to and loaded from; null makes Save fall back to Save As. It
	 * is reset by handleClearFormClick and by a failed load, but not by clearForm.
	 */
	private File workFile = null;
	/**
	 * Written into the version attribute of every payload built here; the default is replaced in
	 * initialize by the resource value.
	 */
	private String version = "2.2";
	/**
	 * Suggestions for the reporting period field, split on commas from the resource bundle; a
	 * value such as "X,Y" yields two entries, each kept with any surrounding spaces.
	 */
	private String[] reportingPeriods;

	/**
	 * ResourceBundle.getString throws MissingResourceException when reportingPeriods or version is
	 * absent, so both keys are required. The progress view and popover are created before any
	 * loader can run, and the four sub-views are created and placed in their tabs before
	 * addListener, because the tab listener casts and calls their presenters. The gauges are built
	 * last; the listeners that read them only fire after initialization.
	 */
	public void initialize(URL location, ResourceBundle resources) {

		//This is the default possible Reporting periods. They can be changed in the corresponding resource-file.
		reportingPeriods = resources.getString("reportingPeriods").split(",");
		TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);

		version = resources.getString("version");
		// The progress view and the FI view both get the inherited eventHandler as their
		// close-button listener.
		progressView = new ProgressView();
		((ProgressPresenter)progressView.getPresenter()).setCloseButtonListener(eventHandler);
		popover = createPopOver();

		version = resources.getString("version");

		// The FI view owns the reporting FI and sponsor list; its presenter's getReportingFIsList
		// is what the account and nil tabs receive.
		corrOrgaView = new CwRepFiView();
		((CwRepFiPresenter) corrOrgaView.getPresenter()).setCloseButtonListener(eventHandler);
		corrOrgaTab.setContent(corrOrgaView.getView());

		acctReportView = new CwAccountReportView();
		acctRepTab.setContent(acctReportView.getView());

		nilReportView = new CwNilReportView();
		nilRepTab.setContent(nilReportView.getView());

		configView = new CwConfigView();
		configTab.setContent(configView.getView());

		// Filling runs before the listeners are attached, so the FATCA_CRS preselection and the
		// combo items set in fillAndBind do not trigger a general-info check during startup.
		fillAndBind();
		addListener();

		// One builder is reused; each chain sets decimals, maxValue and prefSize again before
		// build, so every gauge gets its own scale: up to 50 FIs, 4000 accounts, 1,000,000 for the
		// amount and 50 countries.
		GaugeBuilder builder = GaugeBuilder.create().skinType(Gauge.SkinType.SLIM);
		fisG = builder.decimals(0).maxValue(50).prefSize(100, 100).build();
		// getTopicBox wraps a gauge in a titled, coloured box; the four boxes are added to the
		// dashboard tile pane in the order FIs, accounts, amount, countries.
		VBox fisBox = getTopicBox("REPORT FIs", Color.rgb(255, 183, 77), fisG);

		accG = builder.decimals(0).maxValue(4000).prefSize(100, 100).build();
		VBox accBox = getTopicBox("ACCOUNTS", Color.rgb(229, 115, 115), accG);

		amtG = builder.decimals(0).maxValue(1000000).prefSize(100, 100).build();
		VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132), amtG);

		resCounG = builder.decimals(0).maxValue(50).prefSize(100, 100).build();
		VBox resCounBox = getTopicBox("COUNTRIES", Color.rgb(29, 113, 179), resCounG);
		dashboard.getChildren().add(fisBox);
		dashboard.getChildren().add(accBox);
		dashboard.getChildren().add(amtBox);
		dashboard.getChildren().add(resCounBox);

	}

	/**
	 * OECD_0 and OECD_10 are taken out of the document type choices after the helper filled them,
	 * so they cannot be picked on this screen. The country fields only suggest CountryCodeType
	 * values; free text is still accepted and is converted, with an error on failure, in
	 * generateMessageHeader.
	 */
	private void fillAndBind() {
		reportTypeCombo.getItems().addAll(MessageTypeEnumType.values());
		reportTypeCombo.getSelectionModel().select(MessageTypeEnumType.FATCA_CRS);
		crsHelper.fillMessageTypeCombo(messageTypeCombo);
		fatca2Helper.fillCWMessageTypeCombox(docTypeCombo);
		docTypeCombo.getItems().removeAll(DocTypeIndicEnumType.OECD_0, DocTypeIndicEnumType.OECD_10);
		TextFields.bindAutoCompletion(transmittingCountryCd_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(receivingCountryCd_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);
	}

	/**
	 * Wires every header field to handleGeneralInfoChange, so the status image and details area
	 * are recomputed on each keystroke or selection, and sets up the tab change hook that keeps
	 * the sub-views in step.
	 */
	private void addListener() {

		messageTypeCombo.setOnAction(event -> {
			handleGeneralInfoChange();
		});
		reportTypeCombo.setOnAction(event -> {
			handleGeneralInfoChange();
		});
		messageReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});
		// When the field gains focus while empty, a reference ID is generated; a typed or loaded
		// ID is left as it is.
		messageReferenceIDTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
			if (newVal && (Objects.isNull(messageReferenceIDTF.getText()) || messageReferenceIDTF.getText().isEmpty())) {
				setMessageRefID(messageReferenceIDTF);
			}
		});
		// The colour feedback runs only when the text really changed, ignoring case. Typing
		// "2023-12-3" turns the field red and writes the format hint; the following
		// handleGeneralInfoChange then replaces the details text with its own list when the header
		// holds data, or clears it when it does not.
		reportingPeriodTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (isValidDateFormatOrEmpty(reportingPeriodTF)) {
					reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
					detailsArea.clear();
				} else {
					reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
					detailsArea.setText(newValue + " is not a valid date format (yyyy-mm-dd).");
				}
			}
			handleGeneralInfoChange();
		});
		corrMessageReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});
		warning_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});
		contact_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});
		transmittingCountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});
		receivingCountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});
		sendingFI_GIINTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});
		docTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});

		// Opening the account or nil tab hands them the current FI list from the FI presenter, so
		// organisations added on the FI tab are selectable there. Opening the general tab
		// refreshes the four gauges and the country tooltip from the account presenter and re-runs
		// the header check.
		tabPane.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, newTab) -> {
			if (Objects.nonNull(newTab) && newTab.equals(acctRepTab)) {
				((CwAccountReportPresenter) acctReportView.getPresenter()).setReportingFIsList(
						((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
			}

			if (Objects.nonNull(newTab) && newTab.equals(nilRepTab)) {
				((CwNilReportPresenter) nilReportView.getPresenter()).setReportingFIsList(
						((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
			}

			if (Objects.nonNull(newTab) && newTab.equals(genInfoTab)) {
				// update the dashbord:
				accG.setValue((((CwAccountReportPresenter) acctReportView.getPresenter())).getNumberOfAccounts());
				fisG.setValue((((CwRepFiPresenter) corrOrgaView.getPresenter())).getNumberOfReportingFIs());
				amtG.setValue((((CwAccountReportPresenter) acctReportView.getPresenter())).getAmount().doubleValue());
				resCounG.setValue((((CwAccountReportPresenter) acctReportView.getPresenter())).getNumberOfCountries());

				Set<CountryCodeType> list = ((CwAccountReportPresenter) acctReportView.getPresenter())
						.getResidenceCountrySet();
				// Country codes are listed one per line in the tooltip; a null entry becomes an
				// empty line instead of failing.
				String tt = list.stream().map(e -> {
					return Objects.nonNull(e) ? e.value() : "";
				}).collect(Collectors.joining("\n"));
				resCounG.setTooltip(new Tooltip(tt));
				handleGeneralInfoChange();
			}
		});
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

	/**
	 * Resets the whole screen: the validation report kept under "Curacao Validation" is replaced,
	 * the header and all three sub-presenters are cleared, file labels are emptied and gauges go
	 * to zero. workFile is left untouched, which lets loadWork clear the form and still keep the
	 * file it is reading.
	 */
	@Override
	public void clearForm() {
		manager.reportReplaced("Curacao Validation");
		clearGeneralInfoForm();
		((CwRepFiPresenter) corrOrgaView.getPresenter()).clearForm();
		((CwAccountReportPresenter) acctReportView.getPresenter()).clearForm();
		((CwNilReportPresenter) nilReportView.getPresenter()).clearForm();

		payloadFileLB.setText("");
		payloadFileLB.setTooltip(null);
		payloadFilePathLB.setText("");
		payloadFilePathLB.setTooltip(null);
		payloadFileSavedLB.setText("");

		fisG.setValue(0);
		accG.setValue(0);
		amtG.setValue(0);
		resCounG.setValue(0);
		resCounG.setTooltip(new Tooltip());
	}

	/**
	 * Suggested export file name, built by FileNamingRules.DEFAULT from the sending company IN
	 * text as currently typed.
	 */
	public String generateFileName() {
		return FileNamingRules.DEFAULT.getStringInstance(sendingFI_GIINTF.getText());
	}

	/**
	 * Cancelling the dialog returns null and leaves both the form and the current work file
	 * unchanged; otherwise workFile is set first because loadWork reads it from the field.
	 */
	@FXML
	private void handleOpenWork() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		String iniName = null;
		initFC("Select FATCA_CRS Work-File", iniDir, iniName, new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File tmpworkFile = fC.showOpenDialog(manager.getStage());
		if (tmpworkFile != null) {
			workFile = tmpworkFile;
			loadWork();
		}
	}

	/**
	 * With a known work file the data is written straight back; otherwise the user is asked for a
	 * file first.
	 */
	@FXML
	private void handleSaveWork() {
		if (Objects.nonNull(workFile)) {
			saveWork();
		} else {
			handleSaveAsWork();
		}
	}

	/**
	 * Cancelling the save dialog sets workFile to null, so saveWork does nothing and the next Save
	 * asks again. The last-used folder is only remembered when a file was chosen.
	 */
	@FXML
	private void handleSaveAsWork() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		initFC("Save Current Work", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		workFile = fC.showSaveDialog(manager.getStage());
		saveWork();
		if (Objects.nonNull(workFile))
			Utils.setLastUsedFolder(workFile.getParent());
	}

	/**
	 * Writes the current state to workFile as a CW_FATCA_CRS_WorkingItem; a null workFile makes
	 * the method do nothing. An existing file is first copied to a .bak sibling; a failed copy is
	 * only logged and saving continues.
	 */
	private void saveWork() {

		if (Objects.nonNull(workFile)) {

			if (Files.exists(workFile.toPath())) {
				try {
					// The extension is stripped only when the last dot lies after the last
					// separator: /w/a.b/r.xml becomes /w/a.b/r.bak, while in /w/a.b/r the dot
					// belongs to a folder name, so the whole path is kept and .bak appended, again
					// giving /w/a.b/r.bak.
					int index = workFile.getAbsolutePath().lastIndexOf(".");
					String name = index > workFile.getAbsolutePath().lastIndexOf(File.separator) ? workFile.getAbsolutePath().substring(0, index) : workFile.getAbsolutePath();
					Files.copy(workFile.toPath(), new File(name + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
					logger.debug("backup file generated: " + name + ".bak");
				} catch (IOException e) {
					logger.error("Cannot generate temporary file.", e);
				}
			}
			ArrayList<String> errorsList = new ArrayList<String>();
			// The item stores organisations split by internal type, the account data as a FATCACRS
			// without newly generated DocRefIDs, and then the nil report groups appended to the
			// same message body, so one work file carries both kinds of report.
			CW_FATCA_CRS_WorkingItem ro = new CW_FATCA_CRS_WorkingItem();
			ro.setDocumenType(docTypeCombo.getValue());
			ro.setConfig(config);

			ro.getSponsors().addAll(
					((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList(CorrectOrgaTypeEnum.SPONSOR));
			ro.getReportingFIs().addAll(((CwRepFiPresenter) corrOrgaView.getPresenter())
					.getReportingFIsList(CorrectOrgaTypeEnum.REPORTING_FI));
			ro.setFatcacrs(generateFATCACRSReport(false, errorsList));
			ro.getFatcacrs().getMessageBody().addAll(((CwNilReportPresenter) nilReportView.getPresenter())
					.generateFatcaTypeList(docTypeCombo.getValue(), false, getTaxYear()));

			logger.info("Saving work to file: " + workFile.getAbsolutePath());
			try {
				// JAXB writes indented XML. On any exception the cause is shown in a dialog and
				// the details area and the method returns before setFileInfo, so the file labels
				// keep showing the last successful save.
				JAXBContext context = JaxbCache.context(CW_FATCA_CRS_WorkingItem.class);
				Marshaller m = context.createMarshaller();
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				JaxbFiles.marshal(m, ro, workFile);
			} catch (Exception e) {
				logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
				String reason = Objects.nonNull(e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName();
				manager.showError("Saving Failed!", "The work item could not be written: " + reason
						+ "\n\nThe previous file (if any) was left unchanged.",
						"Saving file: " + workFile.getName() + " failed", "OK");
				detailsArea.setText("Saving work item " + workFile.getAbsolutePath() + " failed: " + reason);
				return;
			}
			setFileInfo(workFile);
			manager.showNotification("Work item saved", "File " + workFile.getName() + " saved.", true);
		}
	}

	/**
	 * Reads workFile back into the screen and returns whether that worked. A null or missing file
	 * returns false without touching the form; otherwise the form is cleared before parsing, so a
	 * parse failure leaves an empty form and resets workFile to null, which sends the next Save
	 * through Save As instead of onto the unreadable file.
	 */
	private boolean loadWork() {
		if ((Objects.isNull(workFile)) || !workFile.exists()) {
			logger.error("work file parameter was null or file does not exist");
			return false;
		}
		logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
		clearForm();
		CW_FATCA_CRS_WorkingItem ro;

		try {
			JAXBContext context = JaxbCache.context(CW_FATCA_CRS_WorkingItem.class);
			Unmarshaller um = context.createUnmarshaller();
			// Work files written with FC XML 2.0 are converted to FC XML 2.2 while loading.
			boolean[] legacy = { false };
			// The one-element array serves as an out parameter through which unmarshalFcXml
			// reports whether the conversion was applied.
			ro = CWUtils.unmarshalFcXml(um, workFile, CW_FATCA_CRS_WorkingItem.class, legacy);
			if (legacy[0]) {
				logger.info("work file " + workFile.getName()
						+ " was written with FC XML 2.0, converted to FC XML 2.2 on load");
			}
			if (Objects.nonNull(ro)) {
				// setFatcaCrs fills the header, FIs, links and reports from the stored message
				// first; the steps below only add what it left out.
				setFatcaCrs(ro.getFatcacrs());
				// The stored document type is used only when setFatcaCrs selected none, for
				// example for a work file whose message body is empty.
				if (docTypeCombo.getSelectionModel().isEmpty()) {
					docTypeCombo.getSelectionModel().select(ro.getDocumenType());
				}

				// Organisations are re-tagged with their internal type so that the next saveWork,
				// which asks the FI presenter for each type separately, puts them back into the
				// same list; addOnlyMissingPeportingFIs skips those setFatcaCrs already added, and
				// the merged list is then pushed to the account and nil presenters.
				List<CorrectableOrganisationPartyType> repFIs = ro.getReportingFIs();
				List<CorrectableOrganisationPartyType> sponsors = ro.getSponsors();
				repFIs.stream().filter(s -> Objects.nonNull(s)).forEach(s -> {
					s.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI);
				});
				sponsors.stream().filter(s -> Objects.nonNull(s)).forEach(s -> {
					s.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
				});
				((CwRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(repFIs);
				((CwRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(sponsors);
				((CwAccountReportPresenter) acctReportView.getPresenter())
						.setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
				((CwNilReportPresenter) nilReportView.getPresenter())
						.setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());

				// A stored configuration replaces the current one; without one the current
				// configuration stays.
				CWFatcaCrsConfiguration tmpConfig = ro.getConfig();
				if (Objects.nonNull(tmpConfig)) {
					config.setConfig(tmpConfig);
				}
			}
			// The last-used folder is updated only after a load that got past parsing.
			Utils.setLastUsedFolder(workFile.getParent());
			return true;
		} catch (Exception e) {
			logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
			workFile = null;
			return false;
		}
	}

	/**
	 * Splits a FATCACRS message into the parts of the screen: the header goes to the general
	 * fields, and for each body entry the reporting FI, its sponsor, nil report and account
	 * reports are collected, then handed to the sub-presenters in one go. Entries without a
	 * reporting FI are skipped along with their reports. A null report or an empty body leaves the
	 * sub-views as they were.
	 */
	private void setFatcaCrs(FATCACRS aeoiReport) {
		if (Objects.nonNull(aeoiReport)) {
			setMessageSpecType(aeoiReport.getMessageHeader(), false);
			List<FatcaCrsType> list = aeoiReport.getMessageBody();
			if (Objects.nonNull(list) && !list.isEmpty()) {
				// The document type is derived from the body entries by cwUtils and replaces the
				// current selection.
				docTypeCombo.getSelectionModel().select(cwUtils.getDocumentType(list));
				ArrayList<CorrectableOrganisationPartyType> repFIs = new ArrayList<CorrectableOrganisationPartyType>();
				ArrayList<CorrectableOrganisationPartyType> sponsors = new ArrayList<CorrectableOrganisationPartyType>();
				ArrayList<CorrectableAccountReportType> accountReports = new ArrayList<CorrectableAccountReportType>();
				ArrayList<CorrectableNilReportType> nilReports = new ArrayList<CorrectableNilReportType>();

				for (FatcaCrsType fatcaType : list) {
					if (Objects.nonNull(fatcaType) && Objects.nonNull(fatcaType.getReportingFI())) {

						CorrectableOrganisationPartyType reportingFI = fatcaType.getReportingFI();
						reportingFI.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI);
						CorrectableOrganisationPartyType tmpRepFI;
						// FIs are deduplicated by equals, so when body entries 1 and 3 carry equal
						// FIs, the reports and link of entry 3 point at the instance from entry 1
						// and the presenters see one FI.
						if ((Objects.nonNull(reportingFI) && !repFIs.contains(reportingFI))) {
							repFIs.add(reportingFI);
							tmpRepFI = reportingFI;
						} else {
							int indexOf = repFIs.indexOf(reportingFI);
							tmpRepFI = repFIs.get(indexOf);
						}

						ch.section11.tr.cw.t.FatcaCrsType.ReportingGroup reportingGroup = fatcaType.getReportingGroup();
						// Each body entry gets its own Link. It receives the sponsor's DocSpec and
						// is registered with linkManager only when a sponsor exists; without one,
						// the link attached to the account reports carries just the FI.
						Link link = new Link();
						link.setReportingFI(tmpRepFI);
						CorrectableOrganisationPartyType sponsor = reportingGroup.getSponsor();
						if (Objects.nonNull(sponsor)) {
							// Sponsors are tagged and deduplicated by equals like the FIs, but the
							// link and the nil report keep this entry's own sponsor instance, not
							// the first equal one collected.
							sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
							if (!sponsors.contains(sponsor)) {
								sponsors.add(sponsor);
							}
							link.setOtherFI(sponsor);
							link.setDocumentSpec(sponsor.getDocSpec());
							linkManager.addLink(link);
						}

						// a reporting group may carry both a nil report and account reports.
						CorrectableNilReportType nilReport = reportingGroup.getNilReport();
						List<CorrectableAccountReportType> tmpAccountReports = reportingGroup.getAccountReport();
						// The nil report is tied to the deduplicated FI and to this entry's
						// sponsor, which may be null.
						if (Objects.nonNull(nilReport)) {
							nilReport.setSponsor(sponsor);
							nilReport.setReportingFI(tmpRepFI);
							nilReports.add(nilReport);
						}
						// Each non-null account report of the entry receives the entry's link
						// before the list is collected.
						if ((Objects.nonNull(tmpAccountReports)) && (!tmpAccountReports.isEmpty())) {
							tmpAccountReports.stream().filter(a -> {
								return Objects.nonNull(a);
							}).forEach(a -> {
								a.setLink(link);
							});
							accountReports.addAll(tmpAccountReports);
						}
					}
				}
				((CwRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(repFIs);
				((CwRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(sponsors);
				((CwAccountReportPresenter) acctReportView.getPresenter())
						.setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
				((CwNilReportPresenter) nilReportView.getPresenter())
						.setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
				((CwAccountReportPresenter) acctReportView.getPresenter()).setAccountReports(accountReports);
				((CwNilReportPresenter) nilReportView.getPresenter()).setNilReports(nilReports);

				// The gauges are set here as well, because the general tab may already be selected
				// and the tab listener only reacts to a change of tab.
				fisG.setValue((((CwRepFiPresenter) corrOrgaView.getPresenter())).getNumberOfReportingFIs());
				accG.setValue((((CwAccountReportPresenter) acctReportView.getPresenter())).getNumberOfAccounts());
				amtG.setValue((((CwAccountReportPresenter) acctReportView.getPresenter())).getAmount().doubleValue());
				resCounG.setValue((((CwAccountReportPresenter) acctReportView.getPresenter())).getNumberOfCountries());

				Set<CountryCodeType> clist = ((CwAccountReportPresenter) acctReportView.getPresenter())
						.getResidenceCountrySet();
				// Any exception while building the tooltip text, such as one from a null country
				// in the set, is swallowed and the previous tooltip stays, so the dashboard cannot
				// abort the load.
				try {
					String tt = clist.stream().map(e -> e.value()).collect(Collectors.joining("\n"));
					resCounG.setTooltip(new Tooltip(tt));
				}catch (Exception e) {
					// nothing
				}
			}

		}

	}

	@SuppressWarnings("unused")
	private void addFatcaCrs(FATCACRS aeoiReport) {

	}

	/**
	 * Copies header values into the general fields through the inherited setter helpers. The
	 * message type indicator is stored as text and converted with fromValue; any exception from
	 * that conversion or selection is ignored and the combo keeps its previous value.
	 */
	private void setMessageSpecType(MessageSpecType msgSpec, boolean fromConfig) {
		if (Objects.nonNull(msgSpec)) {
			setTextInputControlSave(msgSpec.getContact(), contact_TF);
			setTextInputControlSave(msgSpec.getCorrMessageRefId(), corrMessageReferenceIDTF);
			setTextInputControlSave(msgSpec.getMessageRefId(), messageReferenceIDTF);
			reportTypeCombo.getSelectionModel().select(msgSpec.getMessageType());
			try {
				messageTypeCombo.getSelectionModel()
						.select(CrsMessageTypeIndicEnumType.fromValue(msgSpec.getMessageTypeIndic()));
			} catch (Exception e) {
				// ignore
			}
			setTextInputControlSave(msgSpec.getSendingCompanyIN(), sendingFI_GIINTF);
			setTextFieldSave(msgSpec.getTimestamp(), fileCreationTS_TF);
			setTextInputControlSave(msgSpec.getWarning(), warning_TF);
			setTextFieldSave(msgSpec.getReportingPeriod(), reportingPeriodTF);
			setCountryCode(receivingCountryCd_TF, msgSpec.getReceivingCountry());
			setCountryCode(transmittingCountryCd_TF, msgSpec.getTransmittingCountry());
		}
	}

	/**
	 * Falls back to the master-data working directory when no folder was used before, and proposes
	 * generateFileName as the name. Cancelling sets xmlPayload to null and exports nothing.
	 */
	@FXML
	private void handleExportFATCA_CRSClick() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir))
			iniDir = new File(masterdata.getWorkingDirectory());

		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}

		initFC("Select Report Filename", iniDir, generateFileName(), new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		xmlPayload = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(xmlPayload)) {
			exportReport(xmlPayload);
		}
	}

	/**
	 * Builds the payload with newly generated DocRefIDs, runs the rule check on it on the calling
	 * thread, then writes it through a background XMLExportService with cwUtils as exporter. The
	 * rule findings are only shown once the export result is known.
	 */
	private void exportReport(File target) {
		xmlPayload = target;
		ArrayList<String> errorsList = new ArrayList<String>();
		FATCACRS payload = generateFATCACRSReport(true, errorsList);
		String ruleFindings = ruleFindings(payload);

		XMLExportService<FATCACRS> expService = new XMLExportService<FATCACRS>();
		expService.setExportFile(xmlPayload);
		expService.setPayload(payload);
		expService.setExporter(cwUtils);

		// The service message is bound to both the progress text and the details area; onRelease
		// hides the popover, and failure or cancellation write their own texts.
		ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
		// The details area mirrors the progress text; the rule findings are reported once the export has finished.
		ServiceBindings.of(expService)
				.message(pgp.getTextProperty(), detailsArea.textProperty())
				.onRelease(popover::hide)
				.onFailed(error -> serviceFailed("Saving Failed!",
						"Saving file: " + target.getName() + " failed", error))
				.onCancelled(() -> detailsArea.setText("Export cancelled."))
				.bind();
		expService.setOnSucceeded(event -> {
			// Both text properties are unbound first: JavaFX refuses to set a bound property, so
			// the setText calls below would throw otherwise.
			pgp.getTextProperty().unbind();
			detailsArea.textProperty().unbind();
			ExportServiceResult result = expService.getValue();
			boolean created = result.isSuccessfull();
			popover.hide();
			String errorMessage = result.getErrorMessage();
			if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
				detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
			} else {
				detailsArea.setText("No Errors during export of file: " + xmlPayload.getName());
			}
			// Three outcomes: a file created without messages gives a notification and, if
			// present, the rule findings; a file created with messages gives a warning plus
			// messages and findings combined; a file not created gives an error with the same
			// combined text.
			if (created) {
				if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageHeader())) {
					setTextFieldSave(payload.getMessageHeader().getTimestamp(), fileCreationTS_TF);
				}
				if (!errorMessage.isEmpty()) {
					setFileInfo(xmlPayload);
					manager.showWarning("Saved with Warnings!", errorMessage,
							"Saving file: " + xmlPayload.getName() + " done with warnings.", "OK");
					detailsArea.setText(combineMessages(errorMessage, ruleFindings));
				} else {
					setFileInfo(xmlPayload);
					manager.showNotification("Saving successfull", "File " + xmlPayload.getName() + " saved"
							+ (ruleFindings.isEmpty() ? "," : " - the Curacao validation found problems, see details."),
							true);
					if (!ruleFindings.isEmpty()) detailsArea.setText(ruleFindings);
				}
			} else {
				manager.showError("Saving Failed!", errorMessage,
						"saving file: " + xmlPayload.getName() + " failed", "OK");
				detailsArea.setText(combineMessages(errorMessage, ruleFindings));
			}
		});
		// The service starts before the popover is shown; auto-hide is off so clicks elsewhere do
		// not close the progress display. The last-used folder is stored at start, whatever the
		// outcome.
		expService.start();
		popover.setAutoHide(false);
		showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
		Utils.setLastUsedFolder(xmlPayload.getParent());
	}

	/**
	 * Runs the complete Curacao/MDES rule set over the assembled payload and returns the rule findings - empty when the
	 * file would be accepted by MDES. It is shown after the export so problems are known before the file is sent;
	 * a file with any finding is rejected by MDES.
	 */
	String ruleFindings(FATCACRS payload) {
		// isValid is called with both flags set and fills the list; only the collected findings
		// count, not its return value. With findings "A" and "B" the result is the heading, a
		// blank line, then " • A" and " • B" on separate lines.
		List<String> findings = new ArrayList<String>();
		cwValidator().isValid(payload, true, true, findings);
		if (findings.isEmpty()) {
			return "";
		}
		return "The file does not meet the Curacao (MDES) rules - MDES rejects a file with errors:\n\n \u2022 "
				+ String.join("\n \u2022 ", findings);
	}

	/** Joins the return-time validation messages with the rule findings into one status text. */
	static String combineMessages(String serviceMessage, String ruleFindings) {
		// Empty and null count the same. Traces: ("x", "y") gives "x", a blank line, "y"; ("x",
		// "") gives "x"; (null, "y") gives "y"; (null, null) gives "".
		boolean service = Objects.nonNull(serviceMessage) && !serviceMessage.isEmpty();
		boolean rules = Objects.nonNull(ruleFindings) && !ruleFindings.isEmpty();
		if (service && rules) return serviceMessage + "\n\n" + ruleFindings;
		return service ? serviceMessage : rules ? ruleFindings : "";
	}

	/** Reports a technical service failure: the details area plus an error dialog carrying the real cause. */
	private void serviceFailed(String title, String header, Throwable error) {
		// failureText turns the throwable into the display text, which is used both in the details
		// area and in the dialog.
		String text = ServiceBindings.failureText(error);
		detailsArea.setText(text);
		manager.showError(title, text, header, "OK");
	}

	/**
	 * Assembles the account delivery: header from the general fields, a local timestamp, the
	 * version and the body entries the account presenter generates for the selected document type
	 * and tax year. generateDocRefIDs is passed through, false when saving work and true on
	 * export. A null errors list is replaced by a local one, so callers may pass null when they
	 * ignore header messages.
	 */
	private FATCACRS generateFATCACRSReport(boolean generateDocRefIDs, ArrayList<String> errors) {
		ch.section11.tr.cw.ObjectFactory objF = new ch.section11.tr.cw.ObjectFactory();
		FATCACRS payload = objF.createFATCACRS();
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}

		payload.setMessageHeader(generateMessageHeader(errors));
		try {
			GregorianCalendar gC = new GregorianCalendar();
			DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
			// GregorianCalendar months start at 0, hence the +1: March is 2 and becomes 3.
			// Milliseconds and timezone are left undefined, so the timestamp has second precision
			// and no offset; the same value is shown in the creation timestamp field.
			XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar(gC.get(GregorianCalendar.YEAR),
					(gC.get(GregorianCalendar.MONTH)) + 1, gC.get(GregorianCalendar.DAY_OF_MONTH),
					gC.get(GregorianCalendar.HOUR_OF_DAY), gC.get(GregorianCalendar.MINUTE), gC.get(GregorianCalendar.SECOND),
					DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
			payload.getMessageHeader().setTimestamp(now);
			fileCreationTS_TF.setText(now.toString());
		} catch (Exception e) {
			// If the factory cannot be created only the timestamp step is skipped; the payload is
			// still built and returned.
			logger.error("Cannot set current time.", e);
		}

		payload.setVersion(version);

		DocTypeIndicEnumType docType = docTypeCombo.getValue();
		List<FatcaCrsType> list =  ((CwAccountReportPresenter) acctReportView.getPresenter()).generateFatcaTypeList(docType, generateDocRefIDs, getTaxYear());
		payload.getMessageBody().addAll(list);
		return payload;
	}

	@SuppressWarnings("unused")
	private FatcaCrsType getMessageBody(DocTypeIndicEnumType docType, ArrayList<String> errors) {
		ch.section11.tr.cw.t.ObjectFactory oFac = new ch.section11.tr.cw.t.ObjectFactory();
		FatcaCrsType body = oFac.createFatcaCrsType();

		FatcaCrsType.ReportingGroup repFiGrp = oFac.createFatcaCrsTypeReportingGroup();
		List<CorrectableAccountReportType> accReportList = null;

		repFiGrp.getAccountReport().addAll(accReportList);
		body.setReportingGroup(repFiGrp);

		return body;
	}

	/**
	 * Reads the header fields and hands them with the error list to cwUtils.generateMessageHeader.
	 * Country texts are converted with CountryCodeType.fromValue; text that matches no code leaves
	 * that country null and adds an error ending in a newline. Other fields are passed as raw
	 * text, and a missing message type indicator becomes null.
	 */
	private MessageSpecType generateMessageHeader(ArrayList<String> errors) {
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		String sendingCompany = sendingFI_GIINTF.getText();
		CountryCodeType transmittingCountryCd = null;
		try {
			transmittingCountryCd = CountryCodeType.fromValue(transmittingCountryCd_TF.getText());
		} catch (IllegalArgumentException aex) {
			errors.add("Transmitting country code not valid.\n");
		}

		CountryCodeType receivingCountryCd = null;
		try {
			receivingCountryCd = CountryCodeType.fromValue(receivingCountryCd_TF.getText());
		} catch (IllegalArgumentException aex) {
			errors.add("Receiving country code not valid.\n");
		}
		String msgTypeInd = Objects.nonNull(messageTypeCombo.getValue()) ? messageTypeCombo.getValue().value() : null;
		MessageTypeEnumType msgType = reportTypeCombo.getValue();
		String messageRefID = messageReferenceIDTF.getText();
		String correctedMessageRefID = corrMessageReferenceIDTF.getText();
		String warning = warning_TF.getText();
		String contact = contact_TF.getText();
		String reportingPeriode = reportingPeriodTF.getText();

		return cwUtils.generateMessageHeader(msgType, msgTypeInd, receivingCountryCd, transmittingCountryCd,
				messageRefID, sendingCompany, reportingPeriode, correctedMessageRefID, warning, contact, errors);
	}

	/**
	 * Replaces every DocRefID only after the user confirms with OK.
	 */
	@FXML
	private void handleResetAllDocRefIDs() {
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Reset all Document Reference IDs?");
		dialog.setContentText("All existing document reference IDs will be replaced.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			resetAllDocRefIDs();
		}
	}

	/**
	 * All three sub-presenters regenerate with the same tax year, read once from the reporting
	 * period field, and the same true flag.
	 */
	private void resetAllDocRefIDs() {
		String taxYear = getTaxYear();
		((CwRepFiPresenter) corrOrgaView.getPresenter()).resetAllDocRefIDs(true, taxYear);
		((CwAccountReportPresenter) acctReportView.getPresenter()).resetAllDocRefIDs(true, taxYear);
		((CwNilReportPresenter) nilReportView.getPresenter()).resetAllDocRefIDs(true, taxYear);
	}

	@FXML
	private void handleMessageRefUpdateClick() {
		setMessageRefID(messageReferenceIDTF);
	}

	/**
	 * Fills the given field with a message reference ID built from the tax year and the sending company IN.
	 */
	private void setMessageRefID(TextField messageReferenceIDTF2) {
		// A missing tax year or sending company IN leaves the field unchanged and only writes the
		// reason to the details area; otherwise MessageRefIdRules.CRS_CW builds the ID from both
		// values.
		String taxYear = getTaxYear();
		String sending = sendingFI_GIINTF.getText();
		if (Objects.isNull(taxYear)) {
			detailsArea.setText("Missing Return Year value, cannot generate a valid Message Reference ID.");
		} else if (isNullOrEmpty(sending)) {
			detailsArea.setText(
					"Missing Sending Company IN (CRIB number of the delivering FI), cannot generate a valid Message Reference ID.");
		} else {
			setTextInputControlSave(MessageRefIdRules.CRS_CW.getStringInstance(taxYear, sending),
					messageReferenceIDTF2);
		}
	}

	/** The tax/return year derived from the reporting period. */
	public String getTaxYear() {
		// Callers such as setMessageRefID treat a null result as a missing year.
		return CWUtils.taxYear(reportingPeriodTF.getText());
	}

	/**
	 * Exposes the same year to the superclass through its hook.
	 */
	@Override
	protected String taxYear() {
		return getTaxYear();
	}

	// region GENERAL_INFO
	@FXML
	public void handleClearFormClick() {
		// After confirmation the form is cleared and workFile is forgotten, so the next Save asks
		// for a new file instead of overwriting the old one.
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Clear all data?");
		dialog.setContentText("All entered data will be removed.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			clearForm();
			workFile = null;
		}
	}

	/**
	 * Empties text fields and combo selections through the inherited helpers and removes the
	 * status image.
	 */
	@FXML
	private void clearGeneralInfoForm() {
		clearTextFields();
		clearComboBoxEntries();
		generalImageView.setImage(null);
	}

	/**
	 * Validates all sections and the assembled message, then shows the result. Each sub-presenter
	 * first receives the shared validator and then validates itself; findings recorded during the
	 * run are mapped to locations so the navigator can jump to the tab they belong to.
	 */
	@FXML
	private void handleValidateCRSClick() {
		logger.debug("handleValidateCRSClick");

		ArrayList<String> errors = new ArrayList<String>();
		CwRepFiPresenter organisations = (CwRepFiPresenter) corrOrgaView.getPresenter();
		CwAccountReportPresenter accounts = (CwAccountReportPresenter) acctReportView.getPresenter();
		CwNilReportPresenter nils = (CwNilReportPresenter) nilReportView.getPresenter();
		shareValidator(organisations);
		shareValidator(accounts);
		shareValidator(nils);

		// Organisations, accounts and nils each validate in their own scope; the message assembly records its
		// findings against the message spec. All scopes are closed again afterwards so the paths handed to the
		// navigator stay absolute.
		FindingRecorder header = new FindingRecorder();
		FindingLocations located = cwValidator().recordFindings(errors, () -> {
			validateSection(organisations, errors);
			validateSection(accounts, errors);
			validateSection(nils, errors);

			// begin and end bracket the header recording; end sits in finally so the recorder is
			// closed even if assembling the message throws.
			header.begin(errors);
			FATCACRS message;
			try (FindingRecorder.Scope general = header.enter(FindingLocation.of(FindingKind.MESSAGE_SPEC))) {
				message = messageForValidation(errors);
			} finally {
				header.end();
			}
			// With no account or nil data messageForValidation returns null and the message-level
			// rules are skipped; the section checks above still ran.
			if (Objects.nonNull(message)) {
				// Runs in the root scope, so the returned paths are absolute for the navigator.
				cwValidator().validateMessage(message, false, errors);
			}
		});

		// hasErrors decides pass or fail from the collected messages; validationDetails formats
		// them for the details area.
		boolean failed = CrsPresenterHelper.hasErrors(errors);
		detailsArea.setText(CrsPresenterHelper.validationDetails(errors, failed));

		// On failure the navigator opens at the first message, using the locations from the whole
		// run combined with those recorded for the message spec. On success it is closed, the
		// stored validation report is removed under the same key clearForm uses, and a
		// notification is shown.
		CwFindingNavigator findings = new CwFindingNavigator(manager, tabPane, genInfoTab, corrOrgaTab, acctRepTab,
				nilRepTab, organisations, accounts, nils);
		if (failed) {
			logger.debug("Validation failed: " + errors.size() + " message(s)");
			findings.show(errors, 0, FindingLocations.combine(located, header.last()));
		} else {
			findings.close();
			manager.clearAndCloseValidationError("Curacao Validation");
			manager.showNotification("Validation successfull", CrsPresenterHelper.notificationText(errors), true);
		}
	}

	/** Assembles the message to validate; header assembly messages are appended to the validation errors. */
	private FATCACRS messageForValidation(List<String> errors) {
		// Returns null when neither accounts nor nil reports hold data. Header messages are
		// trimmed before they join the errors, which removes the trailing newline
		// generateMessageHeader adds. Without a document type an error is recorded and the body
		// stays empty.
		CwAccountReportPresenter accounts = (CwAccountReportPresenter) acctReportView.getPresenter();
		CwNilReportPresenter nils = (CwNilReportPresenter) nilReportView.getPresenter();
		if (!accounts.containsData() && !nils.containsData()) {
			return null;
		}

		// A nil delivery is built when CRS703 is selected or no account reports exist; data of the side that is
		// not delivered is reported as a note.
		boolean nilDelivery = CrsMessageTypeIndicEnumType.CRS_703.equals(messageTypeCombo.getValue())
				|| !accounts.containsData();
		// For example, another message type with account data builds an account delivery and, if
		// nil reports exist too, adds the separate-delivery note; CRS703 with account data builds
		// a nil delivery and notes the left-out accounts.
		ArrayList<String> headerErrors = new ArrayList<String>();
		FATCACRS payload = new ch.section11.tr.cw.ObjectFactory().createFATCACRS();
		payload.setMessageHeader(generateMessageHeader(headerErrors));
		headerErrors.forEach(e -> errors.add(e.trim()));
		payload.setVersion(version);

		DocTypeIndicEnumType docType = docTypeCombo.getValue();
		if (Objects.isNull(docType)) {
			errors.add("Document Type of the delivery needs to be selected (it is set in all Doc Specs on export).");
		} else if (nilDelivery) {
			payload.getMessageBody().addAll(nils.generateFatcaTypeList(docType, false, getTaxYear()));
		} else {
			payload.getMessageBody().addAll(accounts.generateFatcaTypeList(docType, false, getTaxYear()));
		}
		if (nilDelivery && accounts.containsData()) {
			errors.add("Note: the message type CRS703 delivers only the Nil Reports; the Account Reports are not part of this delivery.");
		} else if (!nilDelivery && nils.containsData()) {
			errors.add("Note: Nil Reports are delivered separately (NIL Report export, message type CRS703); they are not part of this delivery.");
		}
		return payload;
	}

	/** Lets the section validate itself if it supports validation. */
	private void validateSection(Object presenter, List<String> errors) {
		// Presenters that do not implement Validateable are skipped without a message.
		if (presenter instanceof Validateable) {
			((Validateable) presenter).isValid(errors);
		}
	}

	// region Nil Report

	@FXML
	private void handleNILReportClick() {
		// Suggests the sending company IN, an underscore, today's ISO date and .xml as the file
		// name; an empty IN field gives a name starting with the underscore.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir))
			iniDir = new File(masterdata.getWorkingDirectory());

		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}
		initFC("Select NIL Report Filename", iniDir, sendingFI_GIINTF.getText() + "_" + LocalDate.now() + ".xml",
				new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
		xmlPayload = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(xmlPayload)) {
			exportNilReport(xmlPayload);
		}
	}

	/**
	 * Exports a Nil Report delivery (Nil Reports only, no Account Reports).
	 */
	void exportNilReport(File target) {
		// Unlike exportReport this runs synchronously on the calling thread with no progress
		// popover. The document type check is skipped when no type is selected. Rule findings are
		// computed before writing and shown after a successful write, or combined with the write
		// errors after a failed one.
		xmlPayload = target;

		// Only the doc types allowed for a Nil Report are accepted; check before building the payload.
		DocTypeIndicEnumType docType = docTypeCombo.getValue();
		if (Objects.nonNull(docType) && !CuracaoValidator.NIL_REPORT_DOC_TYPES.contains(docType)) {
			String msg = "Document type " + docType.value() + " is not allowed for a Nil Report. Choose OECD1 (new) or OECD3 (deletion), for test data OECD11 or OECD13 (User guide FC XML 2.2, 4.1.9).";
			detailsArea.setText("Creation failed! \n\n" + msg);
			manager.showError("Creation Failed", msg, "Creation of file: " + target.getName() + " failed.", "OK");
			return;
		}

		ArrayList<String> errors = new ArrayList<String>();
		// DocRefIDs are generated for the nil reports, as for the account export.
		FATCACRS payload = generateFATCACRSNilReport(true, errors);
		String ruleFindings = ruleFindings(payload);
		boolean created = cwUtils.exportPayload(payload, xmlPayload, errors);
		if (!created) {
			String msg = errors.stream().collect(Collectors.joining("\n"));
			detailsArea.setText("Creation failed! \n\n" + combineMessages(msg, ruleFindings));
			logger.debug("Nil report export failed: " + errors.size() + " message(s)");
			manager.showError("Creation Failed", msg, "Creation of file: " + xmlPayload.getName() + " failed.", "OK");
		} else {
			setFileInfo(xmlPayload);
			manager.showNotification("File saved.", "Creation of file: " + xmlPayload.getName() + " successful"
					+ (ruleFindings.isEmpty() ? "." : " - the Curacao validation found problems, see details."),
					true);
			if (!ruleFindings.isEmpty()) detailsArea.setText(ruleFindings);
		}
		// The last-used folder is stored whether or not the write succeeded.
		Utils.setLastUsedFolder(xmlPayload.getParent());
	}

	/** Assembles the nil delivery payload; mirrors {@link #generateFATCACRSReport} but without account data. */
	private FATCACRS generateFATCACRSNilReport(boolean generateDocRefIDs, ArrayList<String> errors) {
		ch.section11.tr.cw.ObjectFactory objF = new ch.section11.tr.cw.ObjectFactory();
		FATCACRS payload = objF.createFATCACRS();
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}

		payload.setMessageHeader(generateMessageHeader(errors));
		try {
			GregorianCalendar gC = new GregorianCalendar();
			DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
			XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar(gC.get(GregorianCalendar.YEAR),
					(gC.get(GregorianCalendar.MONTH)) + 1, gC.get(GregorianCalendar.DAY_OF_MONTH),
					gC.get(GregorianCalendar.HOUR_OF_DAY), gC.get(GregorianCalendar.MINUTE), gC.get(GregorianCalendar.SECOND),
					DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
			payload.getMessageHeader().setTimestamp(now);
			fileCreationTS_TF.setText(now.toString());
		} catch (Exception e) {
			logger.error("Cannot set current time.", e);
		}

		payload.setVersion(version);

		DocTypeIndicEnumType docType = docTypeCombo.getValue();
		// Only nil report groups form the body; the account presenter is not consulted.
		List<FatcaCrsType> list = ((CwNilReportPresenter) nilReportView.getPresenter()).generateFatcaTypeList(docType,
				generateDocRefIDs, getTaxYear());
		payload.getMessageBody().addAll(list);
		return payload;
	}

	/**
	 * Shows the OK or NOK image when the header holds data, and clears image and details area when
	 * it does not. isGeneralInfoValid also writes or clears the details text as a side effect.
	 */
	private void handleGeneralInfoChange() {
		if (generalInfoContainsData()) {
			if (isGeneralInfoValid())
				generalImageView.setImage(okImage);
			else
				generalImageView.setImage(nokImage);
		} else {
			generalImageView.setImage(null);
			detailsArea.clear();
		}
	}

	private boolean generalInfoContainsData() {
		// Data counts only with text in at least one field and a report type selected.
		return atLeastOneTextFieldContainsData() && atLeastOneComboBoxIsSelected(reportTypeCombo);
	}

	/**
	 * Checks for a message reference ID, a reporting period in yyyy-12-31 form, a selected message
	 * type, and length limits of 150 for the warning and 120 for the contact. A 151-character
	 * warning yields "Attention note exceeds max length: 151 > 150". All failures are listed one
	 * per line in the details area; a pass clears it, including any date hint written by the field
	 * listener.
	 */
	private boolean isGeneralInfoValid() {
		boolean retVal = true;
		ArrayList<String> errors = new ArrayList<String>();
		if (isNullOrEmpty(messageReferenceIDTF)) {
			errors.add("Message Reference ID not set");
			retVal = false;
		}
		if (isNullOrEmpty(reportingPeriodTF)) {
			errors.add("Return Year is missing");
			retVal = false;
		} else if (!isValidDateFormatOrEmpty(reportingPeriodTF)) {
			errors.add("Return Year is not a valid date (YYYY-12-31): " + reportingPeriodTF.getText());
			retVal = false;
		}
		if (messageTypeCombo.getSelectionModel().getSelectedIndex() < 0) {
			errors.add("Message Type needs to be selected");
			retVal = false;
		}

		if (!isNullOrEmpty(warning_TF) && warning_TF.getText().length() > 150) {
			errors.add("Attention note exceeds max length: " + warning_TF.getText().length() + " > 150");
			retVal = false;
		}
		if (!isNullOrEmpty(contact_TF) && contact_TF.getText().length() > 120) {
			errors.add("Contacte exceeds max length: " + contact_TF.getText().length() + " > 120");
			retVal = false;
		}
		if (!retVal) {
			detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
		} else {
			detailsArea.clear();
		}

		return retVal;
	}

	/**
	 * Overrides generic date check: the scheme only accepts yyyy-12-31 as reporting period/return year.
	 */
	@Override
	protected boolean isValidDateFormatOrEmpty(TextField field) {
		// A null field or null text is invalid, empty text is valid since emptiness is reported
		// separately, and other text must match four digits followed by -12-31 and parse as an ISO
		// date. "2023-12-31" passes; "2023-06-30" fails the pattern.
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			if (field.getText().isEmpty()) {
				return true;
			}
			if (!Pattern.matches("^\\d{4}-12-31$", field.getText())) {
				return false;
			}
			try {
				LocalDate.parse(field.getText());
				return true;
			} catch (DateTimeParseException ex) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Shows name and full path with tooltips and the last-modified time in the default locale's
	 * short date-time format; File.lastModified returns 0 for a missing file, which would show the
	 * epoch.
	 */
	protected void setFileInfo(File f) {
		payloadFileLB.setText(f.getName());
		payloadFileLB.setTooltip(new Tooltip(f.getName()));
		payloadFilePathLB.setText(f.getAbsolutePath());
		payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
		payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(f.lastModified())));
	}

	/**
	 * Offers XML or Excel as source for adding data to the current form; the XML link is created
	 * as the default.
	 */
	@FXML
	private void handleAddDataClick() {
		List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(
				new CommandLinksDialog.CommandLinksButtonType("Add data from OECD CRS XML File",
						"Here you choose an existing CW FATA_CRS XML file to be added.", true),
				new CommandLinksDialog.CommandLinksButtonType("Add data from Excel File",
						"Here you add relevant data from a provided excel sheet", false),
				new CommandLinksDialog.CommandLinksButtonType("Cancel", "Nothing to do for now.", false));
		CommandLinksDialog dlg = new CommandLinksDialog(links);
		dlg.setTitle("Add data");
		dlg.getDialogPane().setContentText("Please select your source for the import?");
		dlg.showAndWait().ifPresent(result -> handleAddResult(result));
	}

	/**
	 * OK_DONE is taken as the XML choice; the other links are told apart by their text, so these
	 * labels must match those in handleAddDataClick. Cancel does nothing.
	 */
	private void handleAddResult(ButtonType result) {
		if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
			handleLoadXMLClick(true);
		} else if (result.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE || result.getText().equals("Cancel")) {
		} else {
			if (result.getText().equals("Add data from Excel File")) {
				handleLoadXLSClick(true);
			}
		}
	}

	/**
	 * Asks before replacing the form with the content of an XML file, since the load clears all
	 * data.
	 */
	@FXML
	private void handleLoadFatcaCRSXMLClick() {
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Load data from File?");
		dialog.setContentText("All entered data will be removed.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			handleLoadXMLClick(false);
		}
	}

	/**
	 * Picks an XML file and imports it through a background XMLImportService with cwUtils as
	 * importer. When addData is false the form is cleared as soon as a file is chosen, before the
	 * import runs, so a failed import leaves it empty. Cancelling the dialog does nothing.
	 */
	private void handleLoadXMLClick(boolean addData) {
		logger.debug("handleLoadXMLClick");
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}

		initFC("Select FATCA CRS File to load", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		xmlPayload = fC.showOpenDialog(manager.getStage());
		if (Objects.nonNull(xmlPayload)) {

			if (!addData) {
				clearForm();
			}

			ArrayList<String> errors = new ArrayList<String>();
			boolean cont = true;

			if (cont) {
				XMLImportService<FATCACRS> impService = new XMLImportService<FATCACRS>();
				impService.setImportFile(xmlPayload);
				impService.setType(128);
				impService.setImporter(cwUtils);

				// Binding and handlers follow the same pattern as exportReport; the success
				// handler unbinds both text properties before writing to them.
				ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
				ServiceBindings.of(impService)
					.message(pgp.getTextProperty(), detailsArea.textProperty())
					.onRelease(popover::hide)
					.onFailed(error -> serviceFailed("Loading Failed!",
							"Loading file: " + xmlPayload.getName() + " failed", error))
					.onCancelled(() -> detailsArea.setText("Loading cancelled."))
					.bind();
				impService.setOnSucceeded(event -> {
					pgp.getTextProperty().unbind();
					detailsArea.textProperty().unbind();
					ImportServiceResult<FATCACRS> result = impService.getValue();
					FATCACRS aeoiReport = result.getXMLType();
					popover.hide();
					String errorMessage = result.getErrorMessage();
					if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
						detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
					} else {
						detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
					}
					// A report with no messages is loaded and notified; a report with messages is
					// still loaded but shown as a warning; no report at all is an error. addData
					// chooses addFatcaCrs instead of setFatcaCrs.
					if (Objects.nonNull(aeoiReport) && errorMessage.isEmpty()) {
						if (addData) {
							addFatcaCrs(aeoiReport);
						} else {
							setFatcaCrs(aeoiReport);
						}
						setFileInfo(xmlPayload);
						manager.showNotification("Loading successfull", "File " + xmlPayload.getName() + " loaded.", true);
					} else if (Objects.nonNull(aeoiReport) && !errorMessage.isEmpty()) {
						if (addData) {
							addFatcaCrs(aeoiReport);
						} else {
							setFatcaCrs(aeoiReport);
						}
						setFileInfo(xmlPayload);
						manager.showWarning("Loaded with Warnings!", errorMessage,
								"Loading file: " + xmlPayload.getName() + " done with warnings.", "OK");
						detailsArea.setText(errorMessage);
					} else {
						manager.showError("Loading Failed!", errorMessage,
								"Loading file: " + xmlPayload.getName() + " failed", "OK");
						detailsArea.setText(errorMessage);
					}
				});
				impService.start();
				popover.setAutoHide(false);
				showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
			} else {
				manager.showError("Loading Failed!",
						"No valid FATCA_CRS XML file \n\n" + errors.stream().collect(Collectors.joining("\n")),
						"Loading file: " + xmlPayload.getName() + " failed", "OK");
				detailsArea.setText("Loading file: " + xmlPayload.getName() + " failed!\n\nNo valid HK CRS XML file\n\n"
						+ errors.stream().collect(Collectors.joining("\n")));
			}
			// The folder is remembered as soon as the import starts.
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}

	/**
	 * Same confirmation as the XML load, followed by an Excel import that replaces the form.
	 */
	@FXML
	private void handleLoadXLSClick() {
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Load data from File?");
		dialog.setContentText("All entered data will be removed.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			handleLoadXLSClick(false);
		}
	}

	/**
	 * Imports an xlsm or xlsx file through ExcelImportService, using the data dictionary file and
	 * sheet named in the configuration. The form is cleared first unless addData is set, even if
	 * the import then stops because the dictionary file is missing.
	 */
	private void handleLoadXLSClick(boolean addData) {
		logger.debug("handleLoadXLSClick");

		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select Excel File", iniDir, null, new FileChooser.ExtensionFilter("Excel", "*.xlsm", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File xlsmFile = fC.showOpenDialog(manager.getStage());
		if (xlsmFile == null) {

		} else {
			if (!addData) {
				clearForm();
			}
			ExcelImportService<FATCACRS> impService = new ExcelImportService<FATCACRS>();
			// A protected file gets a password prompt before the service is configured. Decrypt
			// stays disabled while the field is blank or only spaces; focus is requested through
			// runLater so it lands after the dialog is shown.
			if (excelUtils.isPasswordRequired(xlsmFile)) {
				Dialog<String> dialog = new Dialog<>();
				dialog.setTitle("Password");
				dialog.setHeaderText("This file requires a password.");
				dialog.setContentText("Please enter password:");
				dialog.setGraphic(getLockIcon());

				ButtonType loginButtonType = new ButtonType("Decrypt", ButtonBar.ButtonData.OK_DONE);
				dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

				GridPane grid = new GridPane();
				grid.setHgap(10);
				grid.setVgap(10);
				grid.setPadding(new Insets(20, 150, 10, 10));

				PasswordField password = new PasswordField();
				password.setPromptText("Password");

				grid.add(new Label("Password:"), 0, 0);
				grid.add(password, 1, 0);

				Node loginButton = dialog.getDialogPane().lookupButton(loginButtonType);
				loginButton.setDisable(true);

				password.textProperty().addListener((observable, oldValue, newValue) -> {
					loginButton.setDisable(newValue.trim().isEmpty());
				});
				dialog.getDialogPane().setContent(grid);
				Platform.runLater(() -> password.requestFocus());

				// Decrypt returns the typed text and any other button an empty string; because an
				// empty string is still a present result, cancelling also passes it to
				// setPassword.
				dialog.setResultConverter(dialogButton -> {
					if (dialogButton == loginButtonType) {
						return password.getText();
					}
					return "";
				});
				Optional<String> result = dialog.showAndWait();
				result.ifPresent(name -> {
					impService.setPassword(result.get());
				});
			}

			impService.setImportFile(xlsmFile);
			impService.setType(64);
			File excelConfig = new File(config.getExcelConfigFile());
			// The import only starts when the configured dictionary file exists; otherwise an
			// error names the configured path and nothing is imported.
			if (excelConfig.exists()) {
				impService.setExcelTemplateConfigFile(excelConfig);
				impService.setExcelTemplateConfigSheet(config.getExcelConfigSheet());
				impService.setExcelImporter(excelImporter);

				ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
				ServiceBindings.of(impService)
					.message(pgp.getTextProperty(), detailsArea.textProperty())
					.onRelease(popover::hide)
					.onFailed(error -> serviceFailed("Excel Import Failed!",
							"Import of File: " + xlsmFile.getName() + " failed", error))
					.onCancelled(() -> detailsArea.setText("Import cancelled."))
					.bind();

				impService.setOnSucceeded(event -> {
					pgp.getTextProperty().unbind();
					detailsArea.textProperty().unbind();
					ImportServiceResult<FATCACRS> impResult = impService.getValue();
					FATCACRS aeoiReport = impResult.getXMLType();
					popover.hide();
					String errorMessage = impResult.getErrorMessage();
					if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
						detailsArea.setText("Errors during file: " + xlsmFile.getName() + " failed!\n\n" + errorMessage);
					} else {
						detailsArea.setText("No Errors during import of file: " + xlsmFile.getName());
					}
					// Same three outcomes as the XML load, without updating the file labels.
					if (Objects.nonNull(aeoiReport) && errorMessage.isEmpty()) {
						if (addData) {
							addFatcaCrs(aeoiReport);
						} else {
							setFatcaCrs(aeoiReport);
						}
						manager.showNotification("Import successfull", "File " + xlsmFile.getName() + " imported with no errors or warnings.", true);
					} else if (Objects.nonNull(aeoiReport) && !errorMessage.isEmpty()) {
						if (addData) {
							addFatcaCrs(aeoiReport);
						} else {
							setFatcaCrs(aeoiReport);
						}
						manager.showWarning("Excel Import with Warnings!", errorMessage,
								"Import of File: " + xlsmFile.getName() + " done with warnings.", "OK");
						detailsArea.setText(errorMessage);
					} else {
						manager.showError("Excel Import Failed!", errorMessage,
								"Import of File: " + xlsmFile.getName() + " failed", "OK");
						detailsArea.setText(errorMessage);
					}
				});
				impService.start();
				popover.setAutoHide(false);
				showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
				Utils.setLastUsedFolder(xlsmFile.getParent());
			} else {
				manager.showError("Excel Import Failed!",
						"No data dictionary set or file does not exist: " + config.getExcelConfigFile(),
						"Import of File: " + xlsmFile.getName() + " failed", "OK");
				detailsArea.setText("No data dictionary set or file does not exist: " + config.getExcelConfigFile());
			}
		}
	}

	/**
	 * Tells whether any account or nil report refers to the party as reporting FI or sponsor; the
	 * checks stop at the first hit, account reports first.
	 */
	public boolean isCorrectableOrganisationPartyTypeInUse(CorrectableOrganisationPartyType party) {
		boolean inAccountsReportingFI = ((CwAccountReportPresenter) acctReportView
				.getPresenter()).containsDataForReportingFI(party);
		boolean retVal = inAccountsReportingFI
				|| ((CwAccountReportPresenter) acctReportView.getPresenter())
						.containsDataForSponsor(party)
				|| ((CwNilReportPresenter) nilReportView.getPresenter())
						.containsDataForSponsor(party)
				|| ((CwNilReportPresenter) nilReportView.getPresenter())
						.containsDataForReportingFI(party);
		return retVal;
	}

	@Override
	public boolean containsData() {
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {
		return false;
	}

}
