/*
 * Drives a JavaFX form for one FATCACRS message. It edits the message header itself and places
 * four sub-views in tabs: reporting FIs and sponsors, account reports, nil reports, and
 * configuration. Every header edit triggers handleGeneralInfoChange, which sets an OK or not-OK
 * icon and writes the problems into detailsArea. Loading a work file (JAXB), a FATCACRS XML file
 * (XMLImportService) or an Excel file (ExcelImportService) ends in setFatcaCrs. That method splits
 * the message body into FIs, sponsors, links, account reports and nil reports and hands each group
 * to its sub-presenter. Saving runs the other way: generateMessageHeader plus a sub-presenter's
 * generateFatcaTypeList build a FATCACRS object, which is then marshalled or exported. The
 * reporting FI list is pushed from the FI pane into the account and nil panes on load and on each
 * tab switch, so those panes always look up FIs from the current list.
 */
package ch.section11.tr.presentation.cw.cwcrs;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.crs.CRSHelper;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.crs.cw.CWFatcaCrsXLSMUtils;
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
import ch.section11.tr.model.crs.CWFatcaCrsConfiguration;
import ch.section11.tr.model.main.CW_FATCA_CRS_WorkingItem;
import ch.section11.tr.presentation.AbstractCWPresenter;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
 * Shared state: workFile is the target of Save, xmlPayload is the file picked by the latest export
 * or XML load, and the four gauges mirror the sub-presenters' counts. Fields used here but not
 * declared here (cwUtils, config, manager, fC, popover, progressView, linkManager, masterdata and
 * others) come from AbstractCWPresenter.
 */
public class CwCrsPresenter extends AbstractCWPresenter {

	static final Logger logger = LoggerFactory.getLogger(CwCrsPresenter.class);

	/**
	 * Used only to fill messageTypeCombo with the message type indicators.
	 */
	@Inject protected CRSHelper crsHelper;
	/**
	 * Used only to ask whether a chosen Excel file needs a password before it is imported.
	 */
	@Inject CrsXlsmUtils excelUtils;
	/**
	 * Handed to each ExcelImportService as the component that turns the workbook into a FATCACRS
	 * object.
	 */
	@Inject CWFatcaCrsXLSMUtils excelImporter;

	/**
	 * Reused by the export, nil-report and XML-load flows. The success callbacks read this field
	 * when they run, not when their service starts, so the file name they show is whatever the
	 * field holds at that moment.
	 */
	private File xmlPayload = null;




	@FXML
	private TextField sendingFI_GIINTF;

	@FXML
	private TextField transmittingCountryCd_TF;
	@FXML
	private TextField receivingCountryCd_TF;

	@FXML
	private TextField messageReferenceIDTF;
	@FXML
	private TextField corrMessageReferenceIDTF;

	@FXML
	private ComboBox<CrsMessageTypeIndicEnumType>  messageTypeCombo;
	@FXML
	private ComboBox<MessageTypeEnumType> reportTypeCombo;
	@FXML
	private ComboBox<DocTypeIndicEnumType>docTypeCombo;
	/**
	 * Accepts only an empty value or a date of the form yyyy-12-31; see isValidDateFormatOrEmpty.
	 */
	@FXML
	private TextField reportingPeriodTF;

	/**
	 * isGeneralInfoValid rejects more than 150 characters here.
	 */
	@FXML
	private TextField warning_TF;
	/**
	 * isGeneralInfoValid rejects more than 120 characters here.
	 */
	@FXML
	private TextField contact_TF;
	/**
	 * Shows the header timestamp. It is written whenever a report is generated, including during a
	 * plain work-file save.
	 */
	@FXML
	private TextField fileCreationTS_TF;
	/**
	 * Header validity icon: okImage, nokImage, or no image while the header holds no data.
	 */
	@FXML
	private ImageView generalImageView;

	@FXML
	private TabPane tabPane;

	@FXML
	private Tab genInfoTab;

	@FXML
	private Tab acctRepTab;

	@FXML
	private Tab configTab;

	@FXML
	private Tab nilRepTab;

	@FXML
	private Tab corrOrgaTab;

	/**
	 * Created in initialize. Their presenters are cast to the concrete presenter types wherever
	 * data moves between panes.
	 */
	private CwNilReportView nilReportView;
	private CwRepFiView corrOrgaView;
	private CwAccountReportView acctReportView;
	private CwConfigView configView;

	// file Information
	@FXML
	private Labeled payloadFileLB;
	/**
	 * The three payload labels show the last file saved or loaded; they are filled by setFileInfo
	 * and emptied by clearForm.
	 */
	@FXML
	private Labeled payloadFilePathLB;
	@FXML
	private Labeled payloadFileSavedLB;

	/**
	 * Shared message area. During an import or export its text is bound to the service message,
	 * and a bound JavaFX property cannot be set directly, so every success handler unbinds it
	 * before calling setText.
	 */
	@FXML
	private TextArea detailsArea;

	/**
	 * Holds the four gauge boxes in the order FIs, accounts, amount, countries.
	 */
	@FXML
	private TilePane dashboard;

	// dashboard gauges
	private Gauge accG = null;
	/**
	 * The gauges are built in initialize and stay null until then, so clearForm and the tab
	 * listener must not run before initialize.
	 */
	private Gauge fisG = null;
	private Gauge amtG = null;
	private Gauge resCounG = null;

	/**
	 * Null means no work file is chosen yet, so handleSaveWork falls back to Save As.
	 */
	private File workFile = null;
	/**
	 * The default is replaced by the "version" bundle value in initialize and is written as the
	 * payload version attribute.
	 */
	private String version = "2.0";
	/**
	 * Suggestions for the reporting period field, taken from the comma-separated
	 * "reportingPeriods" bundle value.
	 */
	private String[] reportingPeriods;

	/**
	 * Parses reporting periods strictly: setLenient(false) is applied before every parse, so an
	 * impossible date such as day 32 is rejected instead of rolled over.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Order matters here: progressView, the popover and all sub-views must exist before
	 * addListener, because the listeners and the load/export handlers reach into their presenters.
	 * reportingPeriods must be read before fillAndBind binds autocompletion to it.
	 */
	public void initialize(URL url, ResourceBundle rb) {
		// For example, the value "2019-12-31,2020-12-31" gives two suggestions. No trimming is
		// done, so a space after a comma stays part of the next entry.
		reportingPeriods = rb.getString("reportingPeriods").split(",");
		TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);
		version = rb.getString("version");

		// A single progress view is shown in the popover by every import and export. Its close
		// button is wired to the inherited eventHandler.
		progressView = new ProgressView();
		((ProgressPresenter) (progressView.getPresenter())).setCloseButtonListener(eventHandler);

		popover = createPopOver();
		version = rb.getString("version");

		// add all other data panes
		corrOrgaView = new CwRepFiView();
		((CwRepFiPresenter) (corrOrgaView.getPresenter())).setCloseButtonListener(eventHandler);

		corrOrgaTab.setContent(corrOrgaView.getView());


		acctReportView = new CwAccountReportView();
		acctRepTab.setContent(acctReportView.getView());

		nilReportView = new CwNilReportView();
		nilRepTab.setContent(nilReportView.getView());

		configView = new CwConfigView();
		configTab.setContent(configView.getView());

		fillAndBind();
		addListener();

		// dashboards...
		GaugeBuilder builder = GaugeBuilder.create().skinType(Gauge.SkinType.SLIM);

		// The reporting FI gauge reads from 0 to 50.
		fisG = builder.decimals(0).maxValue(50.0).prefSize(100, 100).build();
		VBox fisBox = getTopicBox("REPORT FIs", Color.rgb(255, 183, 77), fisG);

		accG = builder.decimals(0).maxValue(4000.0).prefSize(100, 100).build();
		VBox accBox = getTopicBox("ACCOUNTS", Color.rgb(229, 115, 115), accG);

		// The amount gauge reads from 0 to 1,000,000. It is fed the account presenter's amount
		// converted to double.
		amtG = builder.decimals(0).maxValue(1000000).prefSize(100, 100).build();
		VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132), amtG);

		resCounG = builder.decimals(0).maxValue(50.0).prefSize(100, 100).build();
		VBox resCounBox = getTopicBox("COUNTRIES", Color.rgb(29, 113, 179), resCounG);

		dashboard.getChildren().add(fisBox);
		dashboard.getChildren().add(accBox);
		dashboard.getChildren().add(amtBox);
		dashboard.getChildren().add(resCounBox);
	}

	/**
	 * reportTypeCombo is preselected with FATCA_CRS, so generalInfoContainsData normally finds
	 * that combo set from the start.
	 */
	private void fillAndBind() {

		reportTypeCombo.getItems().addAll(MessageTypeEnumType.values());
		reportTypeCombo.getSelectionModel().select(MessageTypeEnumType.FATCA_CRS);

		// The message type indicators come from crsHelper and the document types from the
		// inherited fatca2Helper.
		crsHelper.fillMessageTypeCombo(messageTypeCombo);
		fatca2Helper.fillCWMessageTypeCombox(docTypeCombo);
		// Country suggestions are the CountryCodeType values. generateMessageHeader later converts
		// the typed text with CountryCodeType.fromValue, so text that matches no value becomes a
		// header error.
		TextFields.bindAutoCompletion(transmittingCountryCd_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(receivingCountryCd_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);
	}

	/**
	 * Nearly every header input calls handleGeneralInfoChange on each change, so the icon and
	 * detailsArea follow every keystroke or selection.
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

		// When the field gains focus while empty, a message reference ID is generated from the
		// period and the country codes. If one of those is missing, setMessageRefID writes a hint
		// to detailsArea instead.
		messageReferenceIDTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
			if (newVal && (isNull(messageReferenceIDTF.getText()) || messageReferenceIDTF.getText().isEmpty())) {
				setMessageRefID(messageReferenceIDTF);
			}
		});

		// The background colour and hint change only when the text really changes (compared
		// ignoring case). handleGeneralInfoChange then runs anyway and may replace the hint,
		// because isGeneralInfoValid rewrites or clears detailsArea. For example, typing
		// "2020-06-30" turns the field red, and then the full error list replaces the one-line
		// hint.
		reportingPeriodTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue)) {
				if (!newValue.equalsIgnoreCase(oldValue)) {
					if (isValidDateFormatOrEmpty(reportingPeriodTF)) {
						reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
						detailsArea.clear();
					} else {
						reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
						detailsArea.setText(newValue + " is not a valid date format (yyyy-mm-dd).");
					}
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

		// Switching tabs keeps the panes in step. Entering the account or nil tab hands it the
		// current FI list from the FI pane. Entering the general tab recounts the gauges and
		// rechecks the header.
		tabPane.getSelectionModel().selectedItemProperty().addListener((ov, oldTab, newTab) -> {
			if (nonNull(newTab)) {
				if (newTab.equals(acctRepTab)) {
					((CwAccountReportPresenter) acctReportView.getPresenter())
							.setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
				}
				if (nonNull(newTab) && newTab.equals(nilRepTab)) {
					((CwNilReportPresenter) nilReportView.getPresenter())
							.setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
				}
				if (nonNull(newTab) && newTab.equals(genInfoTab)) {
					// do the count
					accG.setValue(((CwAccountReportPresenter) acctReportView.getPresenter()).getNumberOfAccounts());
					fisG.setValue(((CwRepFiPresenter) corrOrgaView.getPresenter()).getNumberOfReportingFIs());
					amtG.setValue(((CwAccountReportPresenter) acctReportView.getPresenter()).getAmount().doubleValue());
					resCounG.setValue(
							((CwAccountReportPresenter) acctReportView.getPresenter()).getNumberOfCountries());

					// The countries tooltip lists one country code per line; a null entry becomes
					// an empty line instead of failing.
					Set<CountryCodeType> list = ((CwAccountReportPresenter) acctReportView.getPresenter()).getResidenceCountrySet();

					String tt = "";
					tt = list.stream().map(e -> nonNull(e) ? e.value() : "").collect(Collectors.joining("\n"));
					resCounG.setTooltip(new Tooltip(tt));

					handleGeneralInfoChange();

				}
			}
		});
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// not used here
	}

	/**
	 * Resets the header, all three data panes, the file labels and the gauges. workFile is not
	 * touched here; handleClearFormClick clears it separately, while loadWork calls this method on
	 * purpose to keep the file it is loading.
	 */
	@Override
	public void clearForm() {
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

	@Override
	public boolean containsData() {
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {
		return false;
	}

	/**
	 * Generates the report file name from the sending FI GIIN using the
	 * default file naming rule.
	 *
	 * @return the generated file name
	 */
	public String generateFileName() {
		return FileNamingRules.DEFAULT.getStringInstance(sendingFI_GIINTF.getText());
	}

	/**
	 * Cancelling the chooser leaves workFile and the form unchanged. Otherwise the chosen file
	 * replaces the whole form through loadWork.
	 */
	@FXML
	private void handleOpenWork() {

		File iniDir = Utils.getLastUsedFolderAsFile();
		String iniName = null;
		initFC("Select FATCA_CRS Work-File", iniDir, iniName,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File tmpworkFile = fC.showOpenDialog(manager.getStage());
		if (tmpworkFile != null) {
			workFile = tmpworkFile;
			loadWork();
		}
	}

	@FXML
	private void handleSaveWork() {
		if (nonNull(workFile)) {
			saveWork();
		} else {
			handleSaveAsWork();
		}
	}

	/**
	 * The chooser result replaces workFile even when the dialog is cancelled. A cancel therefore
	 * leaves workFile null, saveWork does nothing, and the next Save asks for a file again.
	 */
	@FXML
	private void handleSaveAsWork() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		initFC("Save Current Work", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		workFile = fC.showSaveDialog(manager.getStage());
		saveWork();
		if (nonNull(workFile)) {
			Utils.setLastUsedFolder(workFile.getParent());
		}
	}

	/**
	 * Writes the whole form as one CW_FATCA_CRS_WorkingItem: the document type, the configuration,
	 * sponsors and reporting FIs as separate lists, and the generated FATCACRS report. If the file
	 * already exists, it is first copied to a .bak file.
	 */
	private void saveWork() {
		if (nonNull(workFile)) {
			if (Files.exists(workFile.toPath())) {
				// make backup
				try {
					// The backup name drops the last extension, so "/data/report.xml" is backed up
					// to "/data/report.bak". REPLACE_EXISTING means only the latest backup is
					// kept.
					int index = workFile.getAbsolutePath().lastIndexOf(".");
					String name = index > 0 ? workFile.getAbsolutePath().substring(0, index)
							: workFile.getAbsolutePath();
					Files.copy(workFile.toPath(), (new File(name + ".bak")).toPath(), StandardCopyOption.REPLACE_EXISTING);
					logger.debug("backup file generated: " + name + ".bak");
				} catch (IOException e) {
					// A failed backup is only logged; the save still goes ahead.
					logger.error("Cannot generate temporary file.", e);
				}
			}

			ArrayList<String> errorsList = new ArrayList<>();
			CW_FATCA_CRS_WorkingItem ro = new CW_FATCA_CRS_WorkingItem();
			ro.setDocumenType((DocTypeIndicEnumType) docTypeCombo.getValue());
			ro.setConfig(config);
			// Sponsors and reporting FIs are stored in separate lists so that loadWork can give
			// each item its internal type back.
			ro.getSponsors()
			.addAll(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList(CorrectOrgaTypeEnum.SPONSOR));
			ro.getReportingFIs().addAll(
					((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList(CorrectOrgaTypeEnum.REPORTING_FI));
			// generateFATCACRSReport also sets fileCreationTS_TF to the current time, so saving a
			// work file changes the timestamp shown.
			ro.setFatcacrs(generateFATCACRSReport(false,errorsList));
			logger.info("Saving work to file: " + workFile.getAbsolutePath());
			try {
				JAXBContext context = JAXBContext.newInstance(CW_FATCA_CRS_WorkingItem.class);

				Marshaller m = context.createMarshaller();
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				m.marshal(ro, workFile);
				// File labels are updated only after the marshal succeeds. Any exception is only
				// logged, and the labels keep their old values.
				setFileInfo(workFile);
			} catch (Exception e) {
				logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
			}
		}
	}

	/**
	 * Returns true when the file was read, false when it is missing or cannot be unmarshalled. The
	 * form is cleared before unmarshalling, so a failed load still leaves an empty form.
	 */
	private boolean loadWork() {
		if (!isNull(workFile) && workFile.exists()) {
			logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
			clearForm();
			try {
				JAXBContext context = JAXBContext.newInstance(CW_FATCA_CRS_WorkingItem.class);
				Unmarshaller um = context.createUnmarshaller();
				CW_FATCA_CRS_WorkingItem ro = (CW_FATCA_CRS_WorkingItem) um.unmarshal(workFile);
				if (nonNull(ro)) {
					// The embedded report is applied first. The stored FI and sponsor lists are
					// added afterwards, so they only add what the message body did not already
					// supply.
					setFatcaCrs(ro.getFatcacrs());

					// setFatcaCrs has already chosen the document type from a non-empty message
					// body; the stored document type is used only when no selection was made
					// there.
					if (docTypeCombo.getSelectionModel().isEmpty()) {
						docTypeCombo.getSelectionModel().select(ro.getDocumenType());
					}

					// combine list of spnsors and reporting Fis and add them

					List<CorrectableOrganisationPartyType> repFIs = ro.getReportingFIs();
					List<CorrectableOrganisationPartyType> sponsors = ro.getSponsors();

					// set Types here
					repFIs.stream().filter(s -> nonNull(s)).forEach(s -> s.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI));
					sponsors.stream().filter(s -> nonNull(s)).forEach(s -> s.setInternalType(CorrectOrgaTypeEnum.SPONSOR));

					((CwRepFiPresenter) (corrOrgaView.getPresenter())).addOnlyMissingPeportingFIs(repFIs);
					((CwRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(sponsors);

					((CwAccountReportPresenter) (acctReportView.getPresenter()))
					.setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());

					((CwNilReportPresenter) (nilReportView.getPresenter()))
					.setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());

					// A work file without a stored configuration leaves the current configuration
					// as it is.
					CWFatcaCrsConfiguration tmpConfig = ro.getConfig();
					if (nonNull(tmpConfig)) {
						config.setConfig(tmpConfig);
					}
				}
				// The last-used folder is remembered only on a successful load.
				Utils.setLastUsedFolder(workFile.getParent());
				return true;
			} catch (Exception e) {
				logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
				return false;
			}
		} else {
			logger.error("work file parameter was null or file does not exist");
			return false;
		}
	}

	/**
	 * Fills the form from the given report: the message header, the reporting
	 * FIs and sponsors, the account reports and the nil reports, and updates
	 * the dashboard gauges.
	 *
	 * @param aeoiReport the report to show
	 */
	private void setFatcaCrs(FATCACRS aeoiReport) {
		if (nonNull(aeoiReport)) {

			// The header fields are filled first, independent of whether the body has any entries.
			setMessageSpecType(aeoiReport.getMessageHeader(),false);

			//loop through all body elements...
			List<FatcaCrsType> list = aeoiReport.getMessageBody();
			if (nonNull(list) && !list.isEmpty()) {
				// The document type is derived by cwUtils from the body entries and selected in
				// the combo.
				docTypeCombo.getSelectionModel().select(cwUtils.getDocumentType(list));
				// The four lists collect data across all body entries. FIs and sponsors are
				// deduplicated with contains, that is, by equals on the party type.
				ArrayList<CorrectableOrganisationPartyType> repFIs = new ArrayList<>();
				ArrayList<CorrectableOrganisationPartyType> sponsors = new ArrayList<>();
				ArrayList<CorrectableAccountReportType> accountReports = new ArrayList<>();
				ArrayList<CorrectableNilReportType> nilReports = new ArrayList<>();

				for (FatcaCrsType fatcaType : list) {
					// A body entry without a reporting FI is skipped entirely, together with its
					// sponsor, nil report and account reports.
					if (nonNull(fatcaType) && nonNull(fatcaType.getReportingFI())) {

						CorrectableOrganisationPartyType reportingFI = fatcaType.getReportingFI();
						CorrectableOrganisationPartyType tmpRepFI = null;
						// set internal type
						reportingFI.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI);

						// When an equal FI was already collected, the first instance is reused.
						// For example, two body entries with equal FIs give one entry in repFIs,
						// and both links point to that same object.
						if (nonNull(reportingFI) && !repFIs.contains(reportingFI)) {
							repFIs.add(reportingFI);
							tmpRepFI = reportingFI;
						} else {
							// set existing repFI so that linking can be safely done
							int indexOf = repFIs.indexOf(reportingFI);
							tmpRepFI = repFIs.get(indexOf);
						}

						FatcaCrsType.ReportingGroup reportingGroup = fatcaType.getReportingGroup();
						// create a Link Object first
						Link link = new Link();
						link.setReportingFI(tmpRepFI);

						// Sponsor ...
						CorrectableOrganisationPartyType sponsor = reportingGroup.getSponsor();
						// A link is registered with linkManager only when the entry has a sponsor.
						// The link points to this entry's sponsor object, even when an equal
						// sponsor was collected earlier.
						if (nonNull(sponsor)) {
							if (!sponsors.contains(sponsor)) {
								sponsors.add(sponsor);
							}
							// set internal type
							sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
							link.setOtherFI(sponsor);
							link.setDocumentSpec(sponsor.getDocSpec());
							linkManager.addLink(link);
						}

						CorrectableNilReportType nilReport = reportingGroup.getNilReport();
						List<CorrectableAccountReportType> tmpAccountReports = reportingGroup.getAccountReport();
						if (nonNull(nilReport)) {
							// The nil report records its FI and sponsor directly; the sponsor may
							// be null.
							nilReport.setSponsor(sponsor);
							nilReport.setReportingFI(tmpRepFI);
							nilReports.add(nilReport);
						}

						// now check and LINK accountreports to current link
						if (nonNull(tmpAccountReports) && !tmpAccountReports.isEmpty()) {
							tmpAccountReports.stream().filter(a -> nonNull(a)).forEach(a -> a.setLink(link));
							accountReports.addAll(tmpAccountReports);
						}
					}
				}

				// add entities to the data Panes without overwrite!
				((CwRepFiPresenter) (corrOrgaView.getPresenter())).addOnlyMissingPeportingFIs(repFIs);
				((CwRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(sponsors);

				((CwAccountReportPresenter) (acctReportView.getPresenter()))
				.setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());

				((CwNilReportPresenter) (nilReportView.getPresenter()))
				.setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());

				((CwAccountReportPresenter) (acctReportView.getPresenter())).setAccountReports(accountReports);
				((CwNilReportPresenter) (nilReportView.getPresenter())).setNilReports(nilReports);

				//final count...


				fisG.setValue(((CwRepFiPresenter) corrOrgaView.getPresenter()).getNumberOfReportingFIs());
				// The gauges are recounted from the sub-presenters after the data is in place.
				accG.setValue(((CwAccountReportPresenter) acctReportView.getPresenter()).getNumberOfAccounts());
				amtG.setValue(((CwAccountReportPresenter) acctReportView.getPresenter()).getAmount().doubleValue());
				resCounG.setValue(((CwAccountReportPresenter) acctReportView.getPresenter()).getNumberOfCountries());

				Set<CountryCodeType> clist =((CwAccountReportPresenter) acctReportView.getPresenter()).getResidenceCountrySet();

				try {
					String tt = "";
					// Unlike the tab listener, null codes are not mapped here. Any exception
					// leaves the previous tooltip in place.
					tt = clist.stream().map(e -> e.value()).collect(Collectors.joining("\n"));
					resCounG.setTooltip(new Tooltip(tt));
				} catch (Exception e) { }
			}
		}
	}

	private void addFatcaCrs(FATCACRS aeoiReport) {
	}

	/**
	 * Copies each header field into its control. The fromConfig argument is not read.
	 */
	private void setMessageSpecType(MessageSpecType msgSpec, boolean fromConfig) {
		if (nonNull(msgSpec)) {

			setTextInputControlSave(msgSpec.getContact(),contact_TF);
			setTextInputControlSave(msgSpec.getCorrMessageRefId(),corrMessageReferenceIDTF);
			setTextInputControlSave(msgSpec.getMessageRefId(),messageReferenceIDTF);
			reportTypeCombo.getSelectionModel().select(msgSpec.getMessageType());
			try {
				// A value that fromValue does not accept throws, and the exception is ignored,
				// which leaves the combo's current selection as it was.
				messageTypeCombo.getSelectionModel().select(CrsMessageTypeIndicEnumType.fromValue(msgSpec.getMessageTypeIndic()));
			} catch(Exception e) {
				// ignore
			}
			setTextInputControlSave(msgSpec.getSendingCompanyIN(),sendingFI_GIINTF);
			setTextFieldSave(msgSpec.getTimestamp(), fileCreationTS_TF);
			setTextInputControlSave(msgSpec.getWarning(), warning_TF);
			setTextFieldSave(msgSpec.getReportingPeriod(), reportingPeriodTF);
			setCountryCode(receivingCountryCd_TF, msgSpec.getReceivingCountry());
			setCountryCode(transmittingCountryCd_TF, msgSpec.getTransmittingCountry());

		}

	}

	/**
	 * Builds the report on the FX thread and then writes it on a background XMLExportService while
	 * the progress popover is shown. The initial folder falls back to the masterdata working
	 * directory, and the suggested file name is built by generateFileName from the GIIN.
	 */
	@FXML
	private void handleExportFATCA_CRSClick() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}
		initFC("Select Report Filename", iniDir, generateFileName(),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		xmlPayload = fC.showSaveDialog(manager.getStage());
		if (nonNull(xmlPayload)) {
			ArrayList<String> errorsList = new ArrayList<>();
			// Building the payload sets a fresh timestamp before the export starts. The success
			// handler copies the header timestamp back into the field once the file exists.
			FATCACRS payload = generateFATCACRSReport(true,errorsList);
			XMLExportService<FATCACRS> expService = new XMLExportService<>();
			expService.setExportFile(xmlPayload);
			expService.setPayload(payload);
			expService.setExporter(cwUtils);

			ProgressPresenter pgp = (ProgressPresenter) (progressView.getPresenter());
			// Both the progress text and detailsArea follow the service message until the success
			// handler unbinds them.
			pgp.getTextProperty().bind(expService.messageProperty());
			detailsArea.textProperty().bind(expService.messageProperty());
			expService.setOnSucceeded(event -> {
				pgp.getTextProperty().unbind();
				detailsArea.textProperty().unbind();
				ExportServiceResult result = (ExportServiceResult) expService.getValue();
				// The handler has three outcomes: created without an error message gives a
				// notification, created with a message gives a warning, and not created gives an
				// error dialog.
				boolean created = result.isSuccessfull();
				popover.hide();
				String errorMessage = result.getErrorMessage();
				if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
					detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!" + "\n\n" + errorMessage);
				} else {
					detailsArea.setText("No Errors during export of file: " + xmlPayload.getName());
				}
				if (created) {
					if (nonNull(payload) && nonNull(payload.getMessageHeader())) {
						setTextFieldSave(payload.getMessageHeader().getTimestamp(),fileCreationTS_TF);
					}
					if (errorMessage.isEmpty()) {
						setFileInfo(xmlPayload);
						manager.showNotification("Saving successfull","File "+xmlPayload.getName()+" saved,", true);
					} else {
						setFileInfo(xmlPayload);
						manager.showWarning("Saved with Warnings!", errorMessage , "Saving file: " + xmlPayload.getName()+ " done with warnings.", "OK");
						detailsArea.setText(errorMessage);
					}
				} else {
					manager.showError("Saving Failed!", errorMessage, "saving file: " + xmlPayload.getName() + " failed" , "OK");
					detailsArea.setText(errorMessage);
				}
			});
			expService.start();
			popover.setAutoHide(false);
			showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
			// The folder is remembered as soon as the export starts, whatever the outcome.
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}

	/**
	 * Builds a complete report: the header from the form, the current local time as timestamp, the
	 * version, and the body entries generated by the account-report presenter. A null errors
	 * argument is replaced by a local list, so the caller never sees those errors.
	 */
	private FATCACRS generateFATCACRSReport(boolean generateDocRefIDs, ArrayList<String> errors) {

		ObjectFactory objF = new ObjectFactory();

		FATCACRS payload = objF.createFATCACRS();
		if (isNull(errors)) {
			errors = new ArrayList<>();
		}

		payload.setMessageHeader(generateMessageHeader(errors));
		try {
			GregorianCalendar calendar = new GregorianCalendar();
			DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
			// Calendar months count from 0, hence the +1. Fractional seconds and time zone are
			// left undefined, so the timestamp prints as YYYY-MM-DDThh:mm:ss with no offset.
			XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), DatatypeConstants.FIELD_UNDEFINED,
					DatatypeConstants.FIELD_UNDEFINED);
			payload.getMessageHeader().setTimestamp(now);
			fileCreationTS_TF.setText(now.toString());
		} catch (Exception e) {
			// ignore and continue
			logger.error("Cannot set current time.", e);
		}

		payload.setVersion(version);

		DocTypeIndicEnumType docType = (DocTypeIndicEnumType) docTypeCombo.getValue();
		// The whole body, including FIs and sponsors, comes from the account-report presenter for
		// the selected document type. The generateDocRefIDs argument is not passed on.
		List<FatcaCrsType> list = ((CwAccountReportPresenter) acctReportView.getPresenter()).generateFatcaTypeList(docType,true);
		payload.getMessageBody().addAll(list);
		return payload;
	}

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
	 * Reads every header control and delegates assembly to cwUtils.generateMessageHeader. Invalid
	 * country codes do not stop the build: each one adds an error line, and the code is passed on
	 * as null.
	 */
	private MessageSpecType generateMessageHeader(ArrayList<String> errors) {

		if (isNull(errors))
			errors = new ArrayList<>();

		String sendingCompany = sendingFI_GIINTF.getText();

		CountryCodeType transmittingCountryCd = null;
		try {
			// Empty text, or text that is not a CountryCodeType value, leads here to the
			// IllegalArgumentException branch.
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

		// Without a selected indicator, null is passed for msgTypeInd.
		String msgTypeInd = nonNull(messageTypeCombo.getValue())?(messageTypeCombo.getValue()).value(): null;
		MessageTypeEnumType msgType = reportTypeCombo.getValue();
		String messageRefID = messageReferenceIDTF.getText();
		String correctedMessageRefID = corrMessageReferenceIDTF.getText();

		String warning = warning_TF.getText();
		String contact = contact_TF.getText();
		String reportingPeriode = reportingPeriodTF.getText();

		return cwUtils.generateMessageHeader(msgType, msgTypeInd, receivingCountryCd, transmittingCountryCd, messageRefID,
				sendingCompany, reportingPeriode, correctedMessageRefID, warning, contact, errors);
	}

	/**
	 * Asks for confirmation and resets only when OK is pressed.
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
	 * All three panes replace their document reference IDs in the order FI, account, nil.
	 */
	private void resetAllDocRefIDs() {
		((CwRepFiPresenter) corrOrgaView.getPresenter()).resetAllDocRefIDs(true);
		((CwAccountReportPresenter) acctReportView.getPresenter()).resetAllDocRefIDs(true);
		((CwNilReportPresenter) nilReportView.getPresenter()).resetAllDocRefIDs(true);
	}

	@FXML
	private void handleMessageRefUpdateClick() {
		setMessageRefID(messageReferenceIDTF);
	}

	/**
	 * Writes the generated ID into the given field. The inputs are checked in order (period,
	 * transmitting country, receiving country), and only the first missing one is reported.
	 * MessageRefIdRules.CRS gets them as transmitting, period, receiving.
	 */
	private void setMessageRefID(TextField messageReferenceIDTF2) {
		String repYear = reportingPeriodTF.getText();
		String sending = transmittingCountryCd_TF.getText();
		String receving = receivingCountryCd_TF.getText();

		if (isNullOrEmpty(repYear)) {
			detailsArea.setText("Missing Return Year value, cannot generate a valid Message Reference ID.");
		} else if (isNullOrEmpty(sending)) {
			detailsArea.setText("Missing transmitting country code," + " cannot generate a valid Message Reference ID.");
		} else if (isNullOrEmpty(receving)) {
			detailsArea.setText("Missing receving country code, cannot generate a valid Message Reference ID.");
		} else {
			// generate the message ref ID
			setTextInputControlSave(MessageRefIdRules.CRS.getStringInstance(sending,repYear,receving),messageReferenceIDTF2);
		}
	}

	/**
	 * After confirmation, both the form and workFile are reset, so the next Save asks for a new
	 * file.
	 */
	@FXML
	public void handleClearFormClick() {
		// delete all elements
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

	@FXML
	private void clearGeneralInfoForm() {
		// clearTextFields and clearComboBoxEntries act on the header controls. Removing the icon
		// puts the header back into its no-data state.
		clearTextFields();
		clearComboBoxEntries();

		// clear validation icon
		generalImageView.setImage(null);
	}

	/**
	 * Check for validation
	 */
	@FXML
	private void handleValidateCRSClick() {
		logger.debug("handleValidateCRSClick");
		ArrayList<String> errors = new ArrayList<>();

		boolean checkTIN = true;
		boolean checkDocRefId = true;

		if (errors.size() > 0) {
			// The errors are joined with a bullet separator and one bullet is added in front. For
			// example, ["A","B"] is shown as "\n • A\n • B" after the heading.
			String errorMsg = errors.stream().collect(Collectors.joining("\n \u2022 "));
			logger.debug("Following validation checks failed:\n" + errorMsg);
			detailsArea.setText("Following validation checks failed:\n" + "\n \u2022 " + errorMsg);
			manager.showValidationError("", errors);
		} else {
			detailsArea.setText("No errors found.");
			manager.clearAndCloseValidationError();
			manager.showNotification("Validation successfull","No errors found.", true);
		}
	}

	/**
	 * Writes a nil report synchronously on the FX thread through cwUtils.exportPayload. The main
	 * export uses a background service instead.
	 */
	@FXML
	private void handleNILReportClick() {
		File iniDir = Utils.getLastUsedFolderAsFile();

		if (isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}
		// The suggested name is the GIIN, an underscore and today's ISO date, for example
		// "ABC_YYYY-MM-DD.xml". With an empty GIIN it starts with "_".
		initFC("Select NIL Report Filename", iniDir, sendingFI_GIINTF.getText() +"_"+ LocalDate.now() + ".xml",
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		xmlPayload = fC.showSaveDialog(manager.getStage());
		if (nonNull(xmlPayload)) {
			// The same list collects the header errors from generation and the export errors, and
			// all of them are shown when the export fails.
			ArrayList<String> errors = new ArrayList<>();

			FATCACRS payload = generateFATCACRSNilReport(true, errors);
			boolean created = cwUtils.exportPayload(payload,xmlPayload,errors);
			if (!created) {
				String msg = errors.stream().collect(Collectors.joining("\n"));
				detailsArea.setText("Creation failed! \n\n" + msg);
				logger.debug(msg);
				manager.showError("Creation Failed", msg , "Creation of file: " + xmlPayload.getName() + " failed.", "OK");

			} else {
				setFileInfo(xmlPayload);
				manager.showNotification("File saved.", "Creation of file: " + xmlPayload.getName() + " successful.", true);
			}

			// The folder is remembered whether or not the file was created.
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}

	/**
	 * Same steps as generateFATCACRSReport, except that the body entries come from the nil-report
	 * presenter.
	 */
	private FATCACRS generateFATCACRSNilReport(boolean generateDocRefIDs, ArrayList<String> errors) {

		ObjectFactory objF = new ObjectFactory();
		FATCACRS payload = objF.createFATCACRS();

		if (isNull(errors)) {
			errors = new ArrayList<>();
		}

		payload.setMessageHeader(generateMessageHeader(errors));
		try {
			GregorianCalendar calendar = new GregorianCalendar();
			DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
			XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), DatatypeConstants.FIELD_UNDEFINED,
					DatatypeConstants.FIELD_UNDEFINED);
			payload.getMessageHeader().setTimestamp(now);
			fileCreationTS_TF.setText(now.toString());
		} catch (Exception e) {
			// ignore and continue
			logger.error("Cannot set current time.", e);
		}
		payload.setVersion(version);
		DocTypeIndicEnumType docType = (DocTypeIndicEnumType) docTypeCombo.getValue();
		List<FatcaCrsType> list = ((CwNilReportPresenter) nilReportView.getPresenter()).generateFatcaTypeList(docType,true);
		payload.getMessageBody().addAll(list);
		return payload;
	}

	/**
	 * Three states: no data gives no icon and an empty detailsArea; data that passes
	 * isGeneralInfoValid gives okImage; anything else gives nokImage, with the reasons already
	 * written by the check.
	 */
	private void handleGeneralInfoChange() {
		if (generalInfoContainsData()) {
			if (isGeneralInfoValid()) {
				generalImageView.setImage(okImage);
			} else {
				generalImageView.setImage(nokImage);
			}
		} else {
			generalImageView.setImage(null);
			detailsArea.clear();
		}
	}

	/**
	 * Method checks if the basic elements are filled.
	 *
	 * @return true if any input is in...
	 */
	private boolean generalInfoContainsData() {
		// Both conditions must hold: at least one text field has content and the report type combo
		// has a selection.
		return atLeastOneTextFieldContainsData() && atLeastOneComboBoxIsSelected(reportTypeCombo);
	}

	/**
	 * Runs every check instead of stopping at the first failure, so all problems are listed at
	 * once. It overwrites or clears detailsArea as a side effect.
	 */
	private boolean isGeneralInfoValid() {
		boolean retVal = true;
		ArrayList<String> errors = new ArrayList<>();

		if (isNullOrEmpty(messageReferenceIDTF)) {
			errors.add("Message Reference ID not set");
			retVal = false;
		}

		// An empty period fails here as missing, even though isValidDateFormatOrEmpty accepts
		// empty text.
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

		// For example, a 151-character note gives "Attention note exceeds max length: 151 > 150".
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
	 * Returns false for a null field or null text and true for empty text. Otherwise the text must
	 * match yyyy-12-31 and parse strictly, so "2020-12-31" passes while "2020-06-30" and
	 * "20201231" fail the pattern.
	 */
	@Override
	protected boolean isValidDateFormatOrEmpty(TextField field) {

		if (nonNull(field) && nonNull(field.getText())) {
			if (field.getText().isEmpty()) {
				return true;
			}
			if (!Pattern.matches("^\\d{4}-12-31$", field.getText())) {
				return false;
			}
			df.setLenient(false);
			try {
				// if not valid, this will throw ParseException
				df.parse(field.getText());
				return true; // only if valid is true returned
			} catch (ParseException ex) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Shows the file name, the absolute path, and the last-modified time in short locale format.
	 * File.lastModified returns 0 for a missing file, which would show the epoch.
	 */
	protected void setFileInfo(File f) {
		payloadFileLB.setText(f.getName());
		payloadFileLB.setTooltip(new Tooltip(f.getName()));
		payloadFilePathLB.setText(f.getAbsolutePath());
		payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));

		// printing last modification info
		Date lastModified = new Date(f.lastModified());
		payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}

	@FXML
	private void handleAddDataClick() {


		// The first link is created as the default button; handleAddResult tells the other two
		// apart by their text.
		final List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(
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
	 * The default command link carries OK_DONE and opens the XML import in add mode. The Excel
	 * link is matched by its exact label, so changing the label in handleAddDataClick without
	 * changing it here stops that branch from running.
	 */
	private void handleAddResult(ButtonType result) {
		if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
			handleLoadXMLClick(true);
		} else if (result.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE || result.getText().equals("Cancel")) {
			// do nothing
		} else if (result.getText().equals("Add data from Excel File")) {
			handleLoadXLSClick(true);
		}
	}

	/**
	 * Replace mode: after confirmation the chosen XML file takes the place of the current form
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
	 * In replace mode the form is cleared as soon as a file is picked, before the import runs, so
	 * a failed import leaves an empty form. Add mode passes the result to addFatcaCrs instead of
	 * setFatcaCrs.
	 */
	private void handleLoadXMLClick(boolean addData) {
		logger.debug("handleLoadXMLClick");

		File iniDir = Utils.getLastUsedFolderAsFile();

		if (isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select FATCA CRS File to load", iniDir, null,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		xmlPayload = fC.showOpenDialog(manager.getStage());
		if (Objects.nonNull(xmlPayload)) {
			if (!addData) {
				// clear existing form
				clearForm();
			}
			ArrayList<String> errors = new ArrayList<>();

			boolean cont = true;
			if (cont) {

				XMLImportService<FATCACRS> impService = new XMLImportService<>();
				impService.setImportFile(xmlPayload);
				impService.setType(128);
				impService.setImporter(cwUtils);

				ProgressPresenter pgp = (ProgressPresenter) (progressView.getPresenter());
				pgp.getTextProperty().bind(impService.messageProperty());
				detailsArea.textProperty().bind(impService.messageProperty());
				// The success handler runs on the FX thread. It unbinds first so that detailsArea
				// and the progress text can be set again.
				impService.setOnSucceeded(event -> {
					pgp.getTextProperty().unbind();
					detailsArea.textProperty().unbind();
					@SuppressWarnings("unchecked")
					ImportServiceResult<FATCACRS> result = (ImportServiceResult<FATCACRS>) impService.getValue();
					FATCACRS aeoiReport = result.getXMLType();
					popover.hide();
					String errorMessage = result.getErrorMessage();
					if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
						detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!" + "\n\n" + errorMessage);
					} else {
						detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
					}
					// A report without errors is applied with a notification. A report with an
					// error message is still applied, but with a warning. No report at all gives
					// an error dialog.
					if (Objects.nonNull(aeoiReport) && errorMessage.isEmpty()) {
						if (addData) {
							addFatcaCrs(aeoiReport);
						} else {
							setFatcaCrs(aeoiReport);
						}
						setFileInfo(xmlPayload);
						manager.showNotification("Loading successfull","File "+xmlPayload.getName()+" loaded.", true);
					} else if (Objects.nonNull(aeoiReport) && !errorMessage.isEmpty()) {
						if (addData) {
							addFatcaCrs(aeoiReport);
						} else {
							setFatcaCrs(aeoiReport);
						}
						setFileInfo(xmlPayload);
						manager.showWarning("Loaded with Warnings!", errorMessage , "Loading file: " + xmlPayload.getName()+ " done with warnings.", "OK");
						detailsArea.setText(errorMessage);
					} else {
						manager.showError("Loading Failed!", errorMessage, "Loading file: " + xmlPayload.getName() + " failed" , "OK");
						detailsArea.setText(errorMessage);
					}
				});
				impService.start();
				popover.setAutoHide(false);
				showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
			} else {

				manager.showError("Loading Failed!", "No valid FATCA_CRS XML file \n\n" + errors.stream().collect(Collectors.joining("\n")), "Loading file: " + xmlPayload.getName() + " failed" , "OK");
				detailsArea.setText("Loading file: " + xmlPayload.getName() + " failed!\n\n" + "No valid HK CRS XML file\n\n" + errors.stream().collect(Collectors.joining("\n")));
			}
			// The folder is remembered when the import starts, not when it succeeds.
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}

	/**
	 * Replace mode for Excel: confirmation first, then the same flow as the add path with the form
	 * cleared.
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
	 * Asks for a password when the workbook needs one, requires an existing data dictionary file
	 * from config, and then imports on a background ExcelImportService.
	 */
	private void handleLoadXLSClick(boolean addData) {
		logger.debug("handleLoadXLSClick");
		File iniDir = Utils.getLastUsedFolderAsFile();

		if (isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}

		initFC("Select Excel File", iniDir, null,
				new FileChooser.ExtensionFilter("Excel", "*.xlsm", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File xlsmFile = fC.showOpenDialog(manager.getStage());
		if (nonNull(xlsmFile)) {
			if (!addData) {
				// clear existing form
				clearForm();
			}

			ExcelImportService<FATCACRS> impService = new ExcelImportService<>();

			if (excelUtils.isPasswordRequired(xlsmFile)) {
				Dialog<String> dialog = new Dialog<>();
				dialog.setTitle("Password");
				dialog.setHeaderText("This file requires a password.");
				dialog.setContentText("Please enter password:");
				dialog.setGraphic(new ImageView(this.getClass().getResource("lock.png").toString()));

				// Set the button types.
				ButtonType loginButtonType = new ButtonType("Decrypt", ButtonBar.ButtonData.OK_DONE);
				dialog.getDialogPane().getButtonTypes().addAll(loginButtonType,
						ButtonType.CANCEL);

				// Create the password label and field.
				GridPane grid = new GridPane();
				grid.setHgap(10);
				grid.setVgap(10);
				grid.setPadding(new Insets(20, 150, 10, 10));

				PasswordField password = new PasswordField();
				password.setPromptText("Password");

				grid.add(new Label("Password:"), 0, 0);
				grid.add(password, 1, 0);

				// Enable/Disable decrypt button depending on whether a password was entered.
				Node loginButton = dialog.getDialogPane().lookupButton(loginButtonType);
				// Decrypt stays disabled until the password field holds a non-blank value.
				loginButton.setDisable(true);

				password.textProperty().addListener((observable, oldValue, newValue) -> {
					// only allow not empty password...
					loginButton.setDisable(newValue.trim().isEmpty());
				});

				dialog.getDialogPane().setContent(grid);
				// Request focus on the password field by default.
				Platform.runLater(() -> password.requestFocus());

				// Return the entered password when the decrypt button is clicked.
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
			// Without an existing data dictionary the method returns early. In replace mode the
			// form has already been cleared by then.
			File excelConfig = new File(config.getExcelConfigFile());
			if (excelConfig.exists()) {
				impService.setExcelTemplateConfigFile(excelConfig);
				impService.setExcelTemplateConfigSheet(config.getExcelConfigSheet());
			} else {
				manager.showError("Excel Import Failed!", "No data dictionary set or file does not exist: " + config.getExcelConfigFile(), "Import of File: " + xlsmFile.getName()+ " failed" , "OK");
				detailsArea.setText("No data dictionary set or file does not exist: " + config.getExcelConfigFile());
				return;
			}
			impService.setExcelImporter(excelImporter);

			ProgressPresenter pgp = (ProgressPresenter) (progressView.getPresenter());
			pgp.getTextProperty().bind(impService.messageProperty());
			detailsArea.textProperty().bind(impService.messageProperty());
			impService.setOnSucceeded(event -> {
				pgp.getTextProperty().unbind();
				detailsArea.textProperty().unbind();
				@SuppressWarnings("unchecked")
				ImportServiceResult<FATCACRS> result = (ImportServiceResult<FATCACRS>) impService.getValue();
				FATCACRS aeoiReport = result.getXMLType();
				popover.hide();
				String errorMessage = result.getErrorMessage();

				// check for errors and set Text Field....
				if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
					detailsArea.setText("Errors during file: " + xlsmFile.getName() + " failed!" + "\n\n" + errorMessage);
				} else {
					detailsArea.setText("No Errors during import of file: " + xlsmFile.getName());
				}

				// The outcomes are the same as for the XML import, except that setFileInfo is not
				// called, so the file labels keep their previous values.
				if (nonNull(aeoiReport) && errorMessage.isEmpty()) {
					if (addData) {
						addFatcaCrs(aeoiReport);
					} else {
						setFatcaCrs(aeoiReport);
					}
					manager.showNotification("Import successfull","File "+xlsmFile.getName()+" imported with no errors or warnings.", true);
				} else if (Objects.nonNull(aeoiReport) && !errorMessage.isEmpty()) {
					if (addData) {
						addFatcaCrs(aeoiReport);
					} else {
						setFatcaCrs(aeoiReport);
					}
					manager.showWarning("Excel Import with Warnings!", errorMessage , "Import of File: " + xlsmFile.getName()+ " done with warnings.", "OK");
					detailsArea.setText(errorMessage);
				} else {
					manager.showError("Excel Import Failed!", errorMessage, "Import of File: " + xlsmFile.getName() + " failed" , "OK");
					detailsArea.setText(errorMessage);
				}

			});
			impService.start();

			popover.setAutoHide(false);
			showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
			Utils.setLastUsedFolder(xlsmFile.getParent());
		}

	}

	/**
	 * A party counts as in use when the account pane or the nil pane refers to it as reporting FI
	 * or as sponsor. The checks short-circuit, so the later ones run only while no use has been
	 * found.
	 */
	public boolean isCorrectableOrganisationPartyTypeInUse(CorrectableOrganisationPartyType party) {
		// check if organisation is still in use by any other data tabs
		boolean b1 = ((CwAccountReportPresenter) acctReportView.getPresenter()).containsDataForReportingFI(party);
		boolean retVal = b1 
				|| ((CwAccountReportPresenter) acctReportView.getPresenter()).containsDataForSponsor(party);

		retVal = retVal
				|| ((CwNilReportPresenter) nilReportView.getPresenter()).containsDataForSponsor(party)
				|| ((CwNilReportPresenter) nilReportView.getPresenter()).containsDataForReportingFI(party);
		return retVal;

	}


}
