/*
 * Drives the Macao CRS editing screen: a general-information form plus account-report,
 * configuration and delivery tabs whose views are built in initialize and reached later through
 * their presenters. Form fields and the account list are turned into one MOAEOI object by
 * generateMOAEOIReport, which feeds saving work items, XML export and validation alike. Loading
 * runs the other way: a work item, XML file or Excel file goes through setMOAEOIReport or
 * addMOAEOIReport back into the fields, the account tab and three dashboard gauges. Imports and
 * exports run as background services whose success handlers update the details area and the file
 * labels. The schema version, the current work file and the last payload file are state shared by
 * all these paths.
 */
package ch.section11.tr.presentation.mocrs;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.mo.MacaoUtils;
import ch.section11.tr.crs.mo.MoCrsXlsmUtils;
import ch.section11.tr.crs.validators.MacaoValidator;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.mo.CorrectableAccountReportType;
import ch.section11.tr.mo.CrsBodyType;
import ch.section11.tr.mo.CrsMessageTypeIndicEnumType;
import ch.section11.tr.mo.MOAEOI;
import ch.section11.tr.mo.MessageSpecType;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.mo.ObjectFactory;
import ch.section11.tr.model.crs.MoCrsConfiguration;
import ch.section11.tr.model.main.MoCrsWorkingItem;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.AccountListFindingNavigator;
import ch.section11.tr.presentation.EnumComboBoxes;
import ch.section11.tr.presentation.ServiceBindings;
import ch.section11.tr.presentation.crs.CrsPresenterHelper;
import ch.section11.tr.presentation.mocrsaccountreport.MoCrsAccountreportPresenter;
import ch.section11.tr.presentation.mocrsaccountreport.MoCrsAccountreportView;
import ch.section11.tr.presentation.mocrsconfig.MoCrsConfigPresenter;
import ch.section11.tr.presentation.mocrsconfig.MoCrsConfigView;
import ch.section11.tr.presentation.mocrsdelivery.MoCrsDeliveryView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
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
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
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

import jfxtras.scene.layout.GridPane;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.controlsfx.dialog.CommandLinksDialog;
import org.controlsfx.dialog.CommandLinksDialog.CommandLinksButtonType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller wired by injection with Macao helpers, a validator and the shared configuration; it
 * also relies on inherited members such as manager, popover, progressView and the ok/nok status
 * images.
 */
public class MoCrsPresenter extends AbstractPresenter implements Initializable {

	final static Logger logger = LoggerFactory.getLogger(MoCrsPresenter.class);

	@Inject
	MacaoUtils moUtils;

	@Inject
	MoCrsXlsmUtils excelUtils;

	@Inject
	MacaoValidator validator;

	/**
	 * Key under which validation findings are registered with the manager; clearForm,
	 * setMOAEOIReport and handleValidateCRSClick use it to replace or close that same findings
	 * entry.
	 */
	public static final String FINDINGS_TITLE = "Macao CRS Validation";

	/**
	 * Shared configuration object: loadWork overwrites it from a work item, saveWork stores it,
	 * and the Excel import reads its template file and sheet name from it.
	 */
	@Inject
	MoCrsConfiguration moConfig;

	// internal data (not bound to text elements)
	private File xmlPayload = null;

	// GENERAL INFORMATION FORM
	@FXML
	private TextField aeoiID_TF;

	@FXML
	private TextField fiName_INTF;

	@FXML
	private ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo;

	@FXML
	private ComboBox<OECDDocTypeIndicEnumType> docTypeCombo;

	@FXML
	private TextField messageReferenceIDTF;

	@FXML
	private TextField corrFileSerialNo_TF;

	@FXML
	private TextField reportingPeriodTF;

	@FXML
	private TextField warning_TF;

	@FXML
	private TextField contact_TF;

	@FXML
	private TextField fileCreationTS_TF;

	/**
	 * Items come from the comma-separated supportedVersions resource; the selected item is
	 * mirrored into the version field.
	 */
	@FXML
	private ComboBox<String> moSchemaVersion_CB;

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
	private Tab deliveryTab;

	@FXML
	private Labeled payloadFileLB;

	@FXML
	private Labeled payloadFilePathLB;

	@FXML
	private Labeled payloadFileSavedLB;

	@FXML
	private TextArea detailsArea;

	@FXML
	private TilePane dashboard;

	/**
	 * Dashboard gauges for the account count, the total amount and the residence country count,
	 * refreshed when reports are loaded, added or the general tab is shown again.
	 */
	private Gauge accG = null;
	private Gauge amtG = null;
	private Gauge resCounG = null;

	/**
	 * Current work-item file; while it is null, Save falls through to Save As, and loadWork resets
	 * it to null when reading fails.
	 */
	private File workFile = null;

	/**
	 * Selected schema version string; generateMOAEOIReport parses it with new BigDecimal, so a
	 * non-numeric value would throw there, and isVersion14 compares it numerically.
	 */
	private String version = "1.3";

	/**
	 * Autocomplete suggestions for the return year, split from a comma-separated resource entry.
	 */
	private String[] reportingPeriods;

	private MoCrsAccountreportView acctReportView;

	private MoCrsConfigView configView;

	private MoCrsDeliveryView deliveryView;

	/**
	 * Runs once after FXML injection; the sub-views must exist before addListener and
	 * selectSchemaVersion run, because both reach the account report presenter through
	 * acctReportView.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// autocomplete
		reportingPeriods = resources.getString("reportingPeriods").split(",");
		// Suggestions only assist typing; any text can still be entered and is checked by the
		// reporting-period listener.
		TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);

		version = resources.getString("version");

		// The progress view is shown in the popover during background imports and exports, and its
		// close button uses the inherited event handler.
		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);

		acctReportView = new MoCrsAccountreportView();
		acctRepTab.setContent(acctReportView.getView());

		configView = new MoCrsConfigView();
		configTab.setContent(configView.getView());

		deliveryView = new MoCrsDeliveryView();
		deliveryTab.setContent(deliveryView.getView());

		// Each entry renders as the enum value, a colon and its description, so users see both the
		// code and its meaning.
		EnumComboBoxes.fill(messageTypeCombo, CrsMessageTypeIndicEnumType.values(), t -> t.value() + ": " + t.description());
		EnumComboBoxes.fill(docTypeCombo, OECDDocTypeIndicEnumType.values(), t -> t.value() + ": " + t.description());

		popover = createPopOver();

		version = resources.getString("version");
		// A resource value such as '1.3,1.4' yields two combo items; selectSchemaVersion then
		// picks the configured version or falls back to the first item.
		moSchemaVersion_CB.getItems().addAll(resources.getString("supportedVersions").split(","));
		selectSchemaVersion(version);

		addListener();

		// One builder is reused, so each build call after re-setting decimals, maxValue and size
		// produces a separate gauge; the max values set the scale ends at 4000 accounts, 1,000,000
		// amount and 50 countries.
		GaugeBuilder builder = GaugeBuilder.create().skinType(Gauge.SkinType.SLIM);
		accG = builder.decimals(0).maxValue(4000).prefSize(100, 100).build();
		VBox accBox = getTopicBox("ACCOUNTS", Color.rgb(229, 115, 115), accG);

		amtG = builder.decimals(0).maxValue(1000000).prefSize(100, 100).build();
		VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132), amtG);

		resCounG = builder.decimals(0).maxValue(50).prefSize(100, 100).build();
		VBox resCounBox = getTopicBox("COUNTRIES", Color.rgb(29, 113, 179), resCounG);

		dashboard.getChildren().add(accBox);
		dashboard.getChildren().add(amtBox);
		dashboard.getChildren().add(resCounBox);
	}

	@SuppressWarnings("unchecked")
	private void addListener() {
		// Every general-info control re-runs handleGeneralInfoChange, so the status icon and the
		// details text track each edit.
		messageTypeCombo.setOnAction(event -> {
			handleGeneralInfoChange();
		});

		docTypeCombo.setOnAction(event -> {
			handleGeneralInfoChange();
		});

		// The version field and the account presenter's 1.4 flag are updated before the status
		// check, so the account tab applies the rules of the chosen schema version.
		moSchemaVersion_CB.setOnAction(event -> {
			String selected = moSchemaVersion_CB.getSelectionModel().getSelectedItem();
			if (nonNull(selected)) {
				this.version = selected;
				((MoCrsAccountreportPresenter) acctReportView.getPresenter()).setV14(isVersion14());
			}
			handleGeneralInfoChange();
		});

		messageReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});

		// Generates a message reference ID on entry only when the field gains focus while empty,
		// so a typed value is never replaced here.
		messageReferenceIDTF.focusedProperty()
			.addListener((observable, oldVal, newVal) -> {
				if (newVal && (isNull(messageReferenceIDTF.getText()) || messageReferenceIDTF.getText().isEmpty())) {
					setMessageRefID(messageReferenceIDTF);
				}
			});

		// Colours the field and writes a message only when the text really changes, ignoring case;
		// handleGeneralInfoChange then runs and, if any field holds data, replaces the details
		// text with its own error list.
		reportingPeriodTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && ! newValue.equalsIgnoreCase(oldValue)) {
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

		corrFileSerialNo_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});

		warning_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});

		contact_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});

		aeoiID_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});

		// Account edits happen on another tab, so the gauges and country tooltip are recomputed
		// from the account presenter each time the general tab is selected.
		tabPane.getSelectionModel().selectedItemProperty()
			.addListener((ov, oldTab, newTab) -> {
				if (nonNull(newTab)) {
					if (newTab.equals(genInfoTab)) {
						accG.setValue(((MoCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfAccounts());
						amtG.setValue(((MoCrsAccountreportPresenter) acctReportView.getPresenter()).getAmount()
							.doubleValue());
						resCounG.setValue(((MoCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfCountries());
						Set<CountryCodeType> list = ((MoCrsAccountreportPresenter) acctReportView.getPresenter())
							.getResidenceCountrySet();
						// Null country entries become empty lines, so one missing code does not
						// break the tooltip.
						String tt = list.stream()
							.map(e -> nonNull(e) ? e.value() : "")
							.collect(Collectors.joining("\n"));
						resCounG.setTooltip(new Tooltip(tt));
						handleGeneralInfoChange();
					}
				}
			});

	}

	/**
	 * A null or unlisted version selects the first combo item: for example, '1.5' with items
	 * '1.3,1.4' logs a warning and selects '1.3', while a null version skips the warning. The
	 * version field is then read back from the selection, and the account presenter is told
	 * whether the 1.4 rules apply.
	 */
	private void selectSchemaVersion(String schemaVersion) {
		if (isNull(schemaVersion) || ! moSchemaVersion_CB.getItems()
			.contains(schemaVersion)) {
			if (nonNull(schemaVersion)) {
				logger.warn("Unsupported MO schema version '" + schemaVersion + "', falling back to "
					+ moSchemaVersion_CB.getItems()
						.get(0));
			}
			moSchemaVersion_CB.getSelectionModel()
				.selectFirst();
		} else {
			moSchemaVersion_CB.getSelectionModel()
				.select(schemaVersion);
		}
		version = moSchemaVersion_CB.getSelectionModel()
			.getSelectedItem();
		((MoCrsAccountreportPresenter) acctReportView.getPresenter()).setV14(isVersion14());
	}

	/**
	 * The comparison is numeric through BigDecimal.compareTo, so '1.40' and '1.4' count the same;
	 * a non-numeric version such as 'abc' is logged and treated as below 1.4.
	 */
	private boolean isVersion14() {
		try {
			return new BigDecimal(version).compareTo(MacaoUtils.MO_VERSION_1_4) >= 0;
		} catch (NumberFormatException e) {
			logger.error("Cannot read MO schema version: " + version, e);
			return false;
		}
	}

	/**
	 * No-op overrides: the button styling hook is unused here, and the progress close listener is
	 * set in initialize instead.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

	/**
	 * Findings are dropped first so stale validation entries do not point at cleared data; the
	 * gauges and tooltip are then reset to match an empty account list.
	 */
	@Override
	public void clearForm() {
		manager.reportReplaced(FINDINGS_TITLE);
		clearGeneralInfoForm();
		((MoCrsAccountreportPresenter) acctReportView.getPresenter()).clearForm();
		setFileInfo(null);
		accG.setValue(0.0D);
		amtG.setValue(0.0D);
		resCounG.setValue(0.0D);
		resCounG.setTooltip(new Tooltip());
	}

	/**
	 * Builds the suggested export file name from the message reference ID, adding '.xml' unless it
	 * already ends with that in any case: 'ABC' becomes 'ABC.xml', while 'abc.XML' stays
	 * unchanged.
	 */
	public String generateFileName() {
		String messageRefID = messageReferenceIDTF.getText();
		// An empty ID triggers generation first; if the return year or AEOI ID is missing, the
		// field stays empty and the result is just '.xml'.
		if (! nonNull(messageRefID) || messageRefID.isEmpty()) {
			handleMessageRefUpdateClick();
			messageRefID = messageReferenceIDTF.getText();
		}
		return nonNull(messageRefID) && ! messageRefID.toLowerCase()
			.endsWith(".xml") ? messageRefID + ".xml" : messageRefID;
	}

	@FXML
	private void handleOpenWork() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		String iniName = null;

		initFC("Select CRS Work-File", iniDir, iniName, new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
			new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

		// Cancelling the dialog leaves workFile and the form untouched; only a chosen file
		// replaces workFile and is loaded.
		File tmpworkFile = fC.showOpenDialog(manager.getStage());
		// only if chosen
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
	 * saveWork ignores a null file, so cancelling writes nothing, but workFile has already been
	 * set to null, so a later Save opens this dialog again.
	 */
	@FXML
	private void handleSaveAsWork() {
		File iniDir = Utils.getLastUsedFolderAsFile();

		initFC("Save Current Work", iniDir, null, new FileChooser.ExtensionFilter("TRSuite work item", "*.trwi"),
			new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
		workFile = fC.showSaveDialog(manager.getStage());
		saveWork();

		if (nonNull(workFile)) {
			Utils.setLastUsedFolder(workFile.getParent());
		}
	}

	/**
	 * Writes the whole screen state (configuration, generated report and document type) as a JAXB
	 * work item to workFile; a null workFile does nothing.
	 */
	private void saveWork() {
		if (nonNull(workFile)) {
			// Before an existing file is overwritten it is copied aside, and a failed copy is only
			// logged, so saving still goes ahead.
			if (Files.exists(workFile.toPath())) {
				try {
					// The backup name replaces the text after the last dot of the absolute path:
					// '/data/report.trwi' is copied to '/data/report.bak'.
					int index = workFile.getAbsolutePath()
						.lastIndexOf(".");
					String name = index > 0 ? workFile.getAbsolutePath()
						.substring(0, index) : workFile.getAbsolutePath();
					java.nio.file.Files.copy(workFile.toPath(), new File(name + ".bak").toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					logger.debug("backup file generated: " + name + ".bak");
				} catch (IOException e) {
					logger.error("Cannot generate temporary file.", e);
				}
			}

			ArrayList<String> errorsList = new ArrayList<>();
			MoCrsWorkingItem ro = new MoCrsWorkingItem();
			ro.setCrsConfig(moConfig);
			// generateMOAEOIReport also stamps the current time into the creation-timestamp field,
			// so each save refreshes that field.
			ro.setAEOIReport(generateMOAEOIReport(null, errorsList));
			// The document type is stored on its own so that loadWork can pass it to
			// setMOAEOIReport as a fallback when the report body yields none.
			ro.setDocTypeIndic(docTypeCombo.getValue());

			logger.info("Saving work to file: " + workFile.getAbsolutePath());
			try {
				// Formatted output makes the saved work item indented XML; the context comes from
				// JaxbCache rather than being built on every save.
				JAXBContext context = JaxbCache.context(MoCrsWorkingItem.class);
				Marshaller m = context.createMarshaller();
				m.setProperty("jaxb.formatted.output", true);
				JaxbFiles.marshal(m, ro, workFile);
			} catch (Exception e) {
				logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
				String reason = nonNull(e.getMessage()) ? e.getMessage() : e.getClass()
					.getSimpleName();
				manager.showError("Saving Failed!",
					"The work item could not be written: " + reason + "\n\nThe previous file (if any) was left unchanged.",
					"Saving file: " + workFile.getName() + " failed", "OK");
				detailsArea.setText("Saving work item " + workFile.getAbsolutePath() + " failed: " + reason);
				return;
			}

			setFileInfo(workFile);
			manager.showNotification("Work item saved", "File " + workFile.getName() + " saved.", true);
		}
	}

	/**
	 * Restores a work item into the screen and reports whether reading succeeded; the
	 * configuration is applied before the report so the config tab shows the loaded values.
	 */
	private boolean loadWork() {
		if (! isNull(workFile) && workFile.exists()) {
			logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
			try {
				JAXBContext context = JaxbCache.context(MoCrsWorkingItem.class);
				Unmarshaller um = context.createUnmarshaller();
				MoCrsWorkingItem ro = (MoCrsWorkingItem) um.unmarshal(workFile);
				if (nonNull(ro)) {
					if (nonNull(ro.getCrsConfig())) {
						moConfig.setConfig(ro.getCrsConfig());
						((MoCrsConfigPresenter) configView.getPresenter()).setValuesFromConfig();
					}
					setMOAEOIReport(ro.getAEOIReport(), nonNull(ro.getDocTypeIndic()) ? ro.getDocTypeIndic()
						.value() : null);
				}
				Utils.setLastUsedFolder(workFile.getParent());
				return true;
			} catch (Exception e) {
				logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
				manager.showError("Loading Failed!", "The file " + workFile.getName() + " could not be read. Check the application log for details.",
					"Loading file: " + workFile.getName() + " failed", "OK");
				// Dropping the failed file means a later Save asks for a target instead of writing
				// over the unreadable file.
				workFile = null;
				return false;
			}
		} else {
			logger.error("work file parameter was null or file does not exist");
			return false;
		}
	}

	/**
	 * Replaces the whole screen state with the given report; docType is a fallback document type
	 * string, used only when the body gives none.
	 */
	private void setMOAEOIReport(MOAEOI aeoiReport, String docType) {
		manager.reportReplaced(FINDINGS_TITLE);
		if (nonNull(aeoiReport)) {
			if (nonNull(aeoiReport.getVersion())) {
				// The version is normalised before the combo lookup: a BigDecimal of 1.40 becomes
				// '1.4' and 2.00 becomes '2', so it matches list items written without trailing
				// zeros.
				selectSchemaVersion(aeoiReport.getVersion()
					.stripTrailingZeros()
					.toPlainString());
			}
			setMessageSpecType(aeoiReport.getMessageSpec(), false);
			CrsBodyType crsBody = aeoiReport.getCrsBody();
			if (nonNull(crsBody)) {
				// The document type comes from the body first; the fallback string is parsed only
				// when that yields null, and an unparsable value is ignored, leaving docTypeT
				// null.
				OECDDocTypeIndicEnumType docTypeT = moUtils.getDocumentType(crsBody);
				if (isNull(docTypeT) && nonNull(docType)) {
					try {
						docTypeT = OECDDocTypeIndicEnumType.fromValue(docType);
					} catch (Exception e) {
					}
				}
				docTypeCombo.getSelectionModel()
					.select(docTypeT);
				CrsBodyType.ReportingGroup repGrp = crsBody.getReportingGroup();
				if (nonNull(repGrp)) {
					((MoCrsAccountreportPresenter) acctReportView.getPresenter()).setAccountReports(repGrp.getAccountReport());
					accG.setValue(((MoCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfAccounts());
					amtG.setValue(((MoCrsAccountreportPresenter) acctReportView.getPresenter()).getAmount()
						.doubleValue());
					resCounG.setValue(((MoCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfCountries());

					Set<CountryCodeType> list = ((MoCrsAccountreportPresenter) acctReportView.getPresenter())
						.getResidenceCountrySet();
					// Any exception while building the tooltip, such as a null country entry, is
					// swallowed, leaving the previous tooltip in place.
					try {
						String tt = list.stream()
							.map(e -> e.value())
							.collect(Collectors.joining("\n"));
						resCounG.setTooltip(new Tooltip(tt));
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Appends accounts from another report to the current list; general info, version and document
	 * type stay as they are, and the gauges are recomputed over the combined list.
	 */
	private void addMOAEOIReport(MOAEOI aeoiReport) {
		if (nonNull(aeoiReport)) {
			CrsBodyType crsBody = aeoiReport.getCrsBody();
			if (nonNull(crsBody)) {
				CrsBodyType.ReportingGroup repGrp = crsBody.getReportingGroup();
				if (nonNull(repGrp)) {
					((MoCrsAccountreportPresenter) acctReportView.getPresenter()).addAccountReports(repGrp.getAccountReport());
					accG.setValue(((MoCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfAccounts());
					amtG.setValue(((MoCrsAccountreportPresenter) acctReportView.getPresenter()).getAmount()
						.doubleValue());
					resCounG.setValue(((MoCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfCountries());

					Set<CountryCodeType> list = ((MoCrsAccountreportPresenter) acctReportView.getPresenter())
						.getResidenceCountrySet();
					try {
						String tt = list.stream()
							.map(e -> e.value())
							.collect(Collectors.joining("\n"));
						resCounG.setTooltip(new Tooltip(tt));
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Copies message-spec values into the form; a null spec leaves every field unchanged.
	 */
	private void setMessageSpecType(MessageSpecType msgSpec, boolean fromConfig) {
		if (nonNull(msgSpec)) {
			setTextInputControlSave(msgSpec.getAeoiId(), aeoiID_TF);
			setTextInputControlSave(msgSpec.getAttentionNote(), warning_TF);
			setTextInputControlSave(msgSpec.getContact(), contact_TF);
			setTextInputControlSave(msgSpec.getFIName(), fiName_INTF);
			setTextInputControlSave(msgSpec.getMessageRefId(), messageReferenceIDTF);
			setTextFieldSave(msgSpec.getTimestamp(), fileCreationTS_TF);
			setTextFieldSave(msgSpec.getReturnYear(), reportingPeriodTF);
			messageTypeCombo.getSelectionModel()
				.select(msgSpec.getMessageTypeIndic());
		}
	}

	@FXML
	private void handleExportMOCRSClick() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		// Without a remembered folder, the configured working directory is used as the starting
		// point.
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}

		// generateFileName may generate and fill in a message reference ID as a side effect before
		// the dialog opens.
		initFC("Select Report Filename", iniDir, generateFileName(), new FileChooser.ExtensionFilter("XML", "*.xml"),
			new FileChooser.ExtensionFilter("All File", "*.*"));
		xmlPayload = fC.showSaveDialog(manager.getStage());
		if (nonNull(xmlPayload)) {
			exportReport(xmlPayload);
		}
	}

	/**
	 * Builds the report from the current form and writes it to target on a background service; the
	 * outcome arrives in the success or failure handlers.
	 */
	private void exportReport(File target) {
		xmlPayload = target;
		ArrayList<String> errorsList = new ArrayList<String>();
		MOAEOI payload = generateMOAEOIReport(null, errorsList);

		@SuppressWarnings("unchecked")
		XMLExportService<MOAEOI> expService = new XMLExportService<>();
		expService.setExportFile(xmlPayload);
		expService.setPayload(payload);
		expService.setExporter(moUtils);

		ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();

		// While the service runs, its message is bound to both the progress text and the details
		// area; failure and cancel paths report through this binding helper.
		ServiceBindings.of(expService)
			.message(pgp.getTextProperty(), detailsArea.textProperty())
			.onRelease(() -> popover.hide())
			.onFailed(error -> serviceFailed("Saving Failed!", "Saving file: " + target.getName() + " failed", error))
			.onCancelled(() -> detailsArea.setText("Export cancelled."))
			.bind();

		expService.setOnSucceeded(event -> {
			// Both properties must be unbound first, because JavaFX rejects setText on a bound
			// text property.
			pgp.getTextProperty()
				.unbind();
			detailsArea.textProperty()
				.unbind();
			ExportServiceResult result = expService.getValue();
			// A created file can still carry an error message; that case counts as saved with
			// warnings rather than as a failure.
			boolean created = result.isSuccessfull();
			popover.hide();
			String errorMessage = result.getErrorMessage();
			if (nonNull(errorMessage) && ! errorMessage.isEmpty()) {
				detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
			} else {
				detailsArea.setText("No Errors during export of file: " + xmlPayload.getName());
			}
			if (created) {
				// The timestamp shown is the one written into the exported payload, not a fresh
				// one.
				if (nonNull(payload)) {
					if (nonNull(payload.getMessageSpec()))
						setTextFieldSave(payload.getMessageSpec()
							.getTimestamp(), fileCreationTS_TF);
				}
				if (errorMessage.isEmpty()) {
					setFileInfo(xmlPayload);
					manager.showNotification("Saving successfull", "File " + xmlPayload.getName() + " saved,", true);
				} else {
					setFileInfo(xmlPayload);
					manager.showWarning("Saved with Warnings!", errorMessage,
						"Saving file: " + xmlPayload.getName() + " done with warnings.", "OK");
					detailsArea.setText(errorMessage);
				}
			} else {
				manager.showError("Saving Failed!", errorMessage, "saving file: " + xmlPayload.getName() + " failed", "OK");
				detailsArea.setText(errorMessage);
			}
		});
		// The service starts before the popover is shown; auto-hide is turned off so the progress
		// stays visible until the handlers hide it.
		expService.start();
		popover.setAutoHide(false);
		showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
		// The last-used folder is stored immediately, without waiting for the export result.
		Utils.setLastUsedFolder(xmlPayload.getParent());
	}

	/**
	 * Shows the failure text from ServiceBindings both in the details area and in an error dialog.
	 */
	private void serviceFailed(String title, String header, Throwable error) {
		String text = ServiceBindings.failureText(error);
		detailsArea.setText(text);
		manager.showError(title, text, header, "OK");
	}

	/**
	 * Assembles the report in a fixed order: message spec, current timestamp, schema version, then
	 * the body from the account presenter; messages produced while building go into errors.
	 */
	private MOAEOI generateMOAEOIReport(String fileName, ArrayList<String> errors) {
		ObjectFactory objF = new ObjectFactory();
		MOAEOI payload = objF.createMOAEOI();
		if (isNull(errors)) {
			errors = new ArrayList<>();
		}
		payload.setMessageSpec(generateMessageSpec(fileName, errors));

		try {
			GregorianCalendar gC = new GregorianCalendar();
			DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
			// Calendar months are zero-based, hence the +1; milliseconds and time zone are left
			// undefined, so the timestamp prints as date and time to the second with no fraction
			// or offset.
			XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar(gC.get(Calendar.YEAR),
				gC.get(Calendar.MONTH) + 1, gC.get(Calendar.DAY_OF_MONTH), gC.get(Calendar.HOUR_OF_DAY),
				gC.get(Calendar.MINUTE), gC.get(Calendar.SECOND), DatatypeConstants.FIELD_UNDEFINED,
				DatatypeConstants.FIELD_UNDEFINED);
			payload.getMessageSpec()
				.setTimestamp(now);
			fileCreationTS_TF.setText(now.toString());
		} catch (Exception e) {
			logger.error("Cannot set current time.", e);
		}

		// The version string becomes the report's numeric version, so '1.4' is written as the
		// decimal 1.4.
		payload.setVersion(new BigDecimal(this.version));

		OECDDocTypeIndicEnumType docType = docTypeCombo.getValue();

		CrsBodyType crsbody = getCrsBody(docType, errors);
		payload.setCrsBody(crsbody);
		return payload;
	}

	private CrsBodyType getCrsBody(OECDDocTypeIndicEnumType docType, ArrayList<String> errors) {
		ObjectFactory oFac = new ObjectFactory();

		CrsBodyType body = oFac.createCrsBodyType();
		CrsBodyType.ReportingGroup repFiGrp = oFac.createCrsBodyTypeReportingGroup();
		List<CorrectableAccountReportType> accReportList;
		// The correction serial number and the selected document type are passed to the account
		// presenter, which produces the account report list.
		String corrFileSerialNumber = MacaoUtils.convertZeroLengthToNull(corrFileSerialNo_TF.getText());
		accReportList = ((MoCrsAccountreportPresenter) acctReportView.getPresenter()).generateAccountHolderList(
			docType,
			corrFileSerialNumber);
		repFiGrp.getAccountReport()
			.addAll(accReportList);
		body.setReportingGroup(repFiGrp);
		return body;
	}

	/**
	 * Collects the general-info fields into a message spec through
	 * MacaoUtils.generateMessageTypeSpec, which may add messages to errors.
	 */
	private MessageSpecType generateMessageSpec(String fileName, ArrayList<String> errors) {
		if (isNull(errors)) {
			errors = new ArrayList<>();
		}
		String aeoID = aeoiID_TF.getText();
		String fiName = fiName_INTF.getText();
		CrsMessageTypeIndicEnumType mTypeInd = messageTypeCombo.getSelectionModel()
			.getSelectedItem();
		String messageRefID = null;
		// A non-empty fileName would override the message reference ID and be written back to the
		// field; every call in this class passes null, so the field's value is used.
		if (MacaoUtils.nonNullNonEmpty(fileName)) {
			messageRefID = fileName;
			setTextInputControlSave(fileName, messageReferenceIDTF);
		} else {
			messageRefID = messageReferenceIDTF.getText();
		}
		String returnYear = reportingPeriodTF.getText();
		String attNote = warning_TF.getText();
		String contact = contact_TF.getText();

		return moUtils.generateMessageTypeSpec(aeoID,
			fiName,
			mTypeInd,
			messageRefID,
			returnYear,
			attNote,
			contact,
			errors);

	}

	@FXML
	private void handleResetAllDocRefIDs() {
		final Alert dialog = new Alert(AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Reset all Document Reference IDs?");
		dialog.setContentText("All existing document reference IDs will be replaced.");
		Optional<ButtonType> result = dialog.showAndWait();
		// result.get() is read directly; the alert returns a button for OK, Cancel and closing the
		// window alike.
		if (result.get() == ButtonType.OK) {
			resetAllDocRefIDs();
		}
	}

	private void resetAllDocRefIDs() {
		((MoCrsAccountreportPresenter) acctReportView.getPresenter()).resetAllDocRefIDs();
	}

	@FXML
	private void handleMessageRefUpdateClick() {
		setMessageRefID(messageReferenceIDTF);

	}

	/**
	 * The return year is checked before the AEOI ID, so with both missing only the return-year
	 * message appears; with both set, MessageRefIdRules.CRS_MO builds the ID from them.
	 */
	private void setMessageRefID(TextField messageReferenceIDTF2) {
		String repYear = reportingPeriodTF.getText();
		String aeoid = aeoiID_TF.getText();
		if (isNullOrEmpty(repYear)) {
			detailsArea.setText("Missing Return Year value, cannot generate a valid Message Reference ID.");
		} else if (isNullOrEmpty(aeoid)) {
			detailsArea.setText("Missing AEOI ID, cannot generate a valid Message Reference ID.");
		} else {
			setTextInputControlSave(MessageRefIdRules.CRS_MO.getStringInstance(repYear, aeoid), messageReferenceIDTF2);
		}

	}

	// GENERAL ACTIONS
	@FXML
	public void handleClearFormClick() {
		final Alert dialog = new Alert(AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Clear all data?");
		dialog.setContentText("All entered data will be removed.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			clearForm();
			// The work file is forgotten as well, so the next Save asks for a new target instead
			// of overwriting the old file with empty data.
			workFile = null;
		}
	}

	@FXML
	private void clearGeneralInfoForm() {
		messageReferenceIDTF.clear();
		reportingPeriodTF.clear();
		aeoiID_TF.clear();
		fiName_INTF.clear();
		warning_TF.clear();
		contact_TF.clear();
		fileCreationTS_TF.clear();
		corrFileSerialNo_TF.clear();
		messageTypeCombo.getSelectionModel()
			.clearSelection();
		docTypeCombo.getSelectionModel()
			.clearSelection();
		generalImageView.setImage(null);
	}

	@FXML
	private void handleValidateCRSClick() {
		logger.debug("handleValidateCRSClick");
		ArrayList<String> errors = new ArrayList<>();
		MOAEOI report = generateMOAEOIReport(null, errors);
		// Counts messages from building the report before the validator adds its own, so the
		// findings view can tell the two groups apart.
		int ownMessages = errors.size();
		if (nonNull(validator)) {
			boolean checkTIN = true;
			boolean checkDocRef = true;
			// Both TIN and document reference checks are always enabled for this screen.
			validator.isValid(report, checkTIN, checkDocRef, errors);
		}
		boolean failed = CrsPresenterHelper.hasErrors(errors);
		detailsArea.setText(CrsPresenterHelper.validationDetails(errors, failed));

		// Findings are linked to account entries by document reference ID and by account number,
		// each null-safe, so a selected finding can jump to the matching account on the account
		// tab.
		AccountListFindingNavigator<CorrectableAccountReportType> findings = new AccountListFindingNavigator<>(
			manager,
			FINDINGS_TITLE,
			tabPane,
			genInfoTab,
			acctRepTab,
			(MoCrsAccountreportPresenter) acctReportView.getPresenter(),
			a -> nonNull(a.getDocSpec()) ? a.getDocSpec()
				.getDocRefId() : null,
			a -> nonNull(a.getAccountNumber()) ? a.getAccountNumber()
				.getValue() : null);
		if (failed) {
			logger.debug("Validation failed: " + errors.size() + " message(s)");
			findings.show(errors, ownMessages, validator);
		} else {
			findings.close();
			manager.clearAndCloseValidationError(FINDINGS_TITLE);
			manager.showNotification("Validation successfull", CrsPresenterHelper.notificationText(errors),
				true);
		}
	}

	/**
	 * Shows the ok or nok icon only when some general field holds data; a fully empty form hides
	 * the icon and clears the details.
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
	 * True as soon as any text field is non-empty or either combo has a selection.
	 */
	private boolean generalInfoContainsData() {
		return ! isNullOrEmpty(messageReferenceIDTF) || ! isNullOrEmpty(reportingPeriodTF)
			|| ! isNullOrEmpty(fiName_INTF) || ! isNullOrEmpty(aeoiID_TF) || ! isNullOrEmpty(corrFileSerialNo_TF)
			|| ! isNullOrEmpty(warning_TF) || ! isNullOrEmpty(contact_TF) || ! isNullOrEmpty(fileCreationTS_TF)
			|| docTypeCombo.getSelectionModel()
				.getSelectedIndex() >= 0
			|| messageTypeCombo.getSelectionModel()
				.getSelectedIndex() >= 0;
	}

	/**
	 * Gathers one message per problem and returns true only when none were added; on failure the
	 * messages replace the details text, one per line.
	 */
	private boolean isGeneralInfoValid() {
		boolean retVal = true;
		ArrayList<String> errors = new ArrayList<>();
		int iniSize = errors.size();

		if (isNullOrEmpty(messageReferenceIDTF)) {
			errors.add("Message Reference ID not set");
		}
		if (isNullOrEmpty(reportingPeriodTF)) {
			errors.add("Return Year is missing");
		} else if (! isValidDateFormatOrEmpty(reportingPeriodTF)) {
			errors.add("Return Year is not a number (YYYY): " + reportingPeriodTF.getText());
		}

		if (isNullOrEmpty(fiName_INTF)) {
			errors.add("Name of the FI as registered in the AEOI Portal needs to be set");
		}

		if (isNullOrEmpty(aeoiID_TF)) {
			errors.add("AEOI ID of reporting FI needs to be set.");
		} else if (! validator.tinRule().isValid(aeoiID_TF.getText())) {
			errors.add("AEOI ID has a wrong format. Expected format: [0-9]{4}");
		}

		if (docTypeCombo.getSelectionModel()
			.getSelectedIndex() < 0) {
			errors.add("Document Type needs to be selected.");
		}

		if (messageTypeCombo.getSelectionModel()
			.getSelectedIndex() < 0) {
			errors.add("Message Type needs to be selected");
		}

		// Length limits are 150 characters for the attention note and 120 for the contact; a
		// 151-character note gives 'Attention note exceeds max length: 151 > 150'.
		if (! isNullOrEmpty(warning_TF) && warning_TF.getText()
			.length() > 150) {
			errors.add("Attention note exceeds max length: " + warning_TF.getText()
				.length() + " > 150");
		}

		if (! isNullOrEmpty(contact_TF) && contact_TF.getText()
			.length() > 120) {
			errors.add("Contacte exceeds max length: " + contact_TF.getText()
				.length() + " > 120");
		}

		retVal = iniSize == errors.size();

		if (! retVal) {
			detailsArea.setText(errors.stream()
				.collect(Collectors.joining("\n")));
		} else {
			detailsArea.clear();
		}
		return retVal;
	}

	@Override
	protected boolean isValidDateFormatOrEmpty(TextField field) {
		if (isNull(field) || isNull(field.getText())) {
			return false;
		}
		if (field.getText()
			.isEmpty()) {
			return true;
		}
		if (! Pattern.matches("^\\d{4}", field.getText())) {
			return false;
		}
		// The non-lenient year parse then rejects digit strings that SimpleDateFormat does not
		// accept as a year.
		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		df.setLenient(false);
		try {
			df.parse(field.getText());
		} catch (ParseException ex) {
			return false;
		}
		return true;
	}

	/**
	 * Shows the name, path and last-modified time of the file just saved or loaded; null clears
	 * all three labels and both tooltips.
	 */
	protected void setFileInfo(File f) {
		if (nonNull(f)) {
			payloadFileLB.setText(f.getName());
			payloadFileLB.setTooltip(new Tooltip(f.getName()));
			payloadFilePathLB.setText(f.getAbsolutePath());
			payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
			Date lastModified = new Date(f.lastModified());
			// Uses the short date and time style of the default locale.
			payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
				.format(lastModified));
		} else {
			payloadFileLB.setText("");
			payloadFileLB.setTooltip(null);
			payloadFilePathLB.setText("");
			payloadFilePathLB.setTooltip(null);
			payloadFileSavedLB.setText("");
		}
	}

	@FXML
	private void handleLoadMOCRSXMLClick() {
		final Alert dialog = new Alert(AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Load data from File?");
		dialog.setContentText("All entered data will be removed.");
		Optional<ButtonType> result = dialog.showAndWait();
		// Confirming replaces all current data, because handleLoadXMLClick(false) clears the form
		// before importing.
		if (result.get() == ButtonType.OK) {
			handleLoadXMLClick(false);
		}
	}

	@FXML
	private void handleAddDataClick() {
		// Only the first link is flagged as default; handleAddResult tells it apart by its OK_DONE
		// button data and the others by their text.
		List<CommandLinksButtonType> links = Arrays.asList(new CommandLinksButtonType("Add data from OECD CRS XML File",
			"Here you choose an existing MO CRS XML file to be added.", true),
			new CommandLinksButtonType("Add data from Excel File", "Here you add relevant data from a provided excel sheet",
				false),
			new CommandLinksButtonType("Cancel", "Nothing to do for now.", false));
		CommandLinksDialog dlg = new CommandLinksDialog(links);
		dlg.setTitle("Add data");
		dlg.getDialogPane()
			.setContentText("Please select your source for the import?");

		dlg.showAndWait()
			.ifPresent(result -> handleAddResult(result));
	}

	/**
	 * Dispatches the chosen link: XML import in add mode, nothing for Cancel or a closed dialog,
	 * Excel import in add mode when matched by its text.
	 */
	private void handleAddResult(ButtonType result) {
		if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
			handleLoadXMLClick(true);
		} else if (result.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE || result.getText()
			.equals("Cancel")) {
			// cancelled, nothing to import
		} else if (result.getText()
			.equals("Add data from Excel File")) {
			handleLoadXLSClick(true);
		}
	}

	/**
	 * Imports an XML report on a background service; with addData false the form is cleared only
	 * after a file is chosen, so cancelling keeps the current data.
	 */
	private void handleLoadXMLClick(boolean addData) {
		logger.debug("handleLoadXMLClick");
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select MO CRS XML File to load", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"),
			new FileChooser.ExtensionFilter("All File", "*.*"));
		xmlPayload = fC.showOpenDialog(manager.getStage());
		if (nonNull(xmlPayload)) {
			if (! addData) {
				clearForm();
			}
			ArrayList<String> errors = new ArrayList<>();
			boolean cont = true;
			if (cont) {
				@SuppressWarnings("unchecked")
				XMLImportService<MOAEOI> impService = new XMLImportService<MOAEOI>();
				impService.setImportFile(xmlPayload);
				impService.setType(64);
				impService.setImporter(moUtils);
				ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();

				ServiceBindings.of(impService)
					.message(pgp.getTextProperty(), detailsArea.textProperty())
					.onRelease(() -> popover.hide())
					.onFailed(
						error -> serviceFailed("Loading Failed!", "Loading file: " + xmlPayload.getName() + " failed",
							error))
					.onCancelled(() -> detailsArea.setText("Loading cancelled."))
					.bind();

				// Properties are unbound before any setText, for the same reason as in the export
				// handler.
				impService.setOnSucceeded(event -> {
					pgp.getTextProperty()
						.unbind();
					detailsArea.textProperty()
						.unbind();
					@SuppressWarnings("unchecked")
					ImportServiceResult<MOAEOI> result = impService.getValue();
					MOAEOI aeoiReport = result.getXMLType();
					popover.hide();
					String errorMessage = result.getErrorMessage();
					if (nonNull(errorMessage) && ! errorMessage.isEmpty()) {
						detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
					} else {
						detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
					}
					// A parsed report with no errors is applied with a notification; a parsed
					// report with an error message is still applied, but with a warning; no report
					// shows an error.
					if (nonNull(aeoiReport) && errorMessage.isEmpty()) {
						if (addData) {
							addMOAEOIReport(aeoiReport);
						} else {
							setMOAEOIReport(aeoiReport, null);
						}
						setFileInfo(xmlPayload);
						manager.showNotification("Loading successfull", "File " + xmlPayload.getName() + " loaded.", true);
					} else if (nonNull(aeoiReport) && ! errorMessage.isEmpty()) {
						if (addData) {
							addMOAEOIReport(aeoiReport);
						} else {
							setMOAEOIReport(aeoiReport, null);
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
					"No valid HK CRS XML file \n\n" + errors.stream()
						.collect(Collectors.joining("\n")),
					"Loading file: " + xmlPayload.getName() + " failed", "OK");
				detailsArea.setText("Loading file: " + xmlPayload.getName() + " failed!\n\n" + "No valid HK CRS XML file\n\n"
					+ errors.stream()
						.collect(Collectors.joining("\n")));
			}
			// The folder is remembered right after the import starts, whatever its outcome.
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}

	/**
	 * FXML entry point that asks for confirmation and then delegates to the overload in replace
	 * mode.
	 */
	@FXML
	private void handleLoadXLSClick() {
		final Alert dialog = new Alert(AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Load data from File?");
		dialog.setContentText("All entered data will be removed.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			handleLoadXLSClick(false);
		}
	}

	/**
	 * Imports an Excel file through the configured template on a background service, asking for a
	 * password first when the file needs one.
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
		if (nonNull(xlsmFile)) {
			if (! addData) {
				clearForm();
			}
			@SuppressWarnings("unchecked")
			ExcelImportService<MOAEOI> impService = new ExcelImportService<MOAEOI>();
			// The password dialog must finish before the service is configured and started.
			if (excelUtils.isPasswordRequired(xlsmFile)) {
				Dialog<String> dialog = new Dialog<>();
				dialog.setTitle("Password");
				dialog.setHeaderText("This file requires a password.");
				dialog.setContentText("Please enter password:");
				dialog.setGraphic(getLockIcon());
				ButtonType loginButtonType = new ButtonType("Decrypt", ButtonBar.ButtonData.OK_DONE);
				dialog.getDialogPane()
					.getButtonTypes()
					.addAll(loginButtonType, ButtonType.CANCEL);

				GridPane grid = new GridPane();
				grid.setHgap(10);
				grid.setVgap(10);
				grid.setPadding(new Insets(20, 150, 10, 10));

				PasswordField password = new PasswordField();
				password.setPromptText("Password");

				grid.add(new Label("Password:"), 0, 0);
				grid.add(password, 1, 0);

				// Enable/Disable login button depending on whether a password was entered.
				Node loginButton = dialog.getDialogPane()
					.lookupButton(loginButtonType);
				// The Decrypt button stays disabled until the typed password has a non-blank
				// character.
				loginButton.setDisable(true);

				password.textProperty()
					.addListener((observable, oldValue, newValue) -> {
						loginButton.setDisable(newValue.trim()
							.isEmpty());
					});

				dialog.getDialogPane()
					.setContent(grid);
				// Focus is requested later on the FX thread so it lands once the dialog is
				// showing.
				Platform.runLater(() -> password.requestFocus());
				// Only the Decrypt button returns the typed text; any other button returns an
				// empty string rather than null.
				dialog.setResultConverter(dialogButton -> {
					if (dialogButton == loginButtonType) {
						return password.getText();
					}
					return "";
				});

				Optional<String> result = dialog.showAndWait();
				result.ifPresent(name -> impService.setPassword(result.get()));
			}
			impService.setImportFile(xlsmFile);
			impService.setType(16);
			// Without an existing template configuration file the import never starts and only an
			// error is shown.
			File excelConfig = new File(moConfig.getExcelConfigFile());
			if (excelConfig.exists()) {
				impService.setExcelTemplateConfigFile(excelConfig);
				impService.setExcelTemplateConfigSheet(moConfig.getExcelConfigSheet());
				impService.setExcelImporter(excelUtils);
				ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();

				ServiceBindings.of(impService)
					.message(pgp.getTextProperty(), detailsArea.textProperty())
					.onRelease(() -> popover.hide())
					.onFailed(
						error -> serviceFailed("Excel Import Failed!",
							"Import of File: " + xlsmFile.getName() + " failed", error))
					.onCancelled(() -> detailsArea.setText("Import cancelled."))
					.bind();

				impService.setOnSucceeded(event -> {
					pgp.getTextProperty()
						.unbind();
					detailsArea.textProperty()
						.unbind();
					@SuppressWarnings("unchecked")
					ImportServiceResult<MOAEOI> result = impService.getValue();
					MOAEOI aeoiReport = result.getXMLType();
					// The document type read from the sheet is passed to setMOAEOIReport as its
					// fallback in replace mode; add mode does not use it.
					String docType = result.getDocumentType();
					popover.hide();
					String errorMessage = result.getErrorMessage();
					if (nonNull(errorMessage) && ! errorMessage.isEmpty()) {
						detailsArea.setText("Errors during file: " + xlsmFile.getName() + " failed!\n\n" + errorMessage);
					} else {
						detailsArea.setText("No Errors during import of file: " + xlsmFile.getName());
					}
					if (nonNull(aeoiReport) && errorMessage.isEmpty()) {
						if (addData) {
							addMOAEOIReport(aeoiReport);
						} else {
							setMOAEOIReport(aeoiReport, docType);
						}
						manager.showNotification("Import successfull",
							"File " + xlsmFile.getName() + " imported with no errors or warnings.", true);
					} else if (nonNull(aeoiReport) && ! errorMessage.isEmpty()) {
						if (addData) {
							addMOAEOIReport(aeoiReport);
						} else {
							setMOAEOIReport(aeoiReport, docType);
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
				// Unlike the XML import, the folder is remembered only when the template file
				// exists and the import actually starts.
				Utils.setLastUsedFolder(xlsmFile.getParent());
			} else {
				manager.showError("Excel Import Failed!",
					"No data dictionary set or file does not exist: " + moConfig.getExcelConfigFile(),
					"Import of File: " + xlsmFile.getName() + " failed", "OK");
				detailsArea.setText("No data dictionary set or file does not exist: " + moConfig.getExcelConfigFile());
			}
		}
	}

	/**
	 * Public entry for loading a given work item; a null file returns false without touching
	 * workFile, otherwise the result of loadWork is returned.
	 */
	public boolean loadWork(File workItemFile) {
		boolean retVal = false;
		if (nonNull(workItemFile)) {
			workFile = workItemFile;
			retVal = loadWork();
		}
		return retVal;
	}
}
