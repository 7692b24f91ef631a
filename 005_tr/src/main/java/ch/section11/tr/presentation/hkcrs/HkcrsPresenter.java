/*
 * Drives a JavaFX form for one CRS AEOI report: the general-information tab holds the message spec
 * fields, a second tab embeds HkCrsAccountreportPresenter for the account reports, and a third
 * embeds the configuration view. Data comes in from work-item files (unmarshalled with JAXB,
 * version 1 converted first), XML imports or Excel imports run as background services, and each
 * path ends in setAEOIReport or addAEOIReport, which fill the fields and the three dashboard
 * gauges. Data goes out through generateAEOIReport, which reads the fields and the account
 * presenter and serves saving, export and validation alike. workFile, xmlPayload, detailsArea and
 * the gauges are shared by all these paths, and initialize must run before any handler because it
 * creates the sub-views, gauges and popover they use.
 */
package ch.section11.tr.presentation.hkcrs;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.validators.HongKongValidator;
import ch.section11.tr.crs2.hk.AEOIReport;
import ch.section11.tr.crs2.hk.CorrectableAccountReportType;
import ch.section11.tr.crs2.hk.CountryCodeType;
import ch.section11.tr.crs2.hk.CrsBodyType;
import ch.section11.tr.crs2.hk.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs2.hk.HKCrs2Utils;
import ch.section11.tr.crs2.hk.MessageSpecType;
import ch.section11.tr.crs2.hk.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs2.hk.ObjectFactory;
import ch.section11.tr.model.crs.HkCrsConfiguration;
import ch.section11.tr.model.main.HK_CRS_WorkingItem;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.AccountListFindingNavigator;
import ch.section11.tr.presentation.EnumComboBoxes;
import ch.section11.tr.presentation.ServiceBindings;
import ch.section11.tr.presentation.crs.CrsPresenterHelper;
import ch.section11.tr.presentation.hkcrsaccountreport.HkCrsAccountreportPresenter;
import ch.section11.tr.presentation.hkcrsaccountreport.HkCrsAccountreportView;
import ch.section11.tr.presentation.hkcrsconfig.HkCrsConfigPresenter;
import ch.section11.tr.presentation.hkcrsconfig.HkCrsConfigView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xlsm.ExcelImportService;
import ch.section11.tr.xlsm.ExcelImporter;
import ch.section11.tr.xml.ExportServiceResult;
import ch.section11.tr.xml.ImportServiceResult;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbFiles;
import ch.section11.tr.xml.XMLExportService;
import ch.section11.tr.xml.XMLExporter;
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
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import jfxtras.scene.layout.GridPane;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.controlsfx.dialog.CommandLinksDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Controller for the HK CRS screen; extends AbstractPresenter, whose manager, fC, popover,
 * progressView, okImage, nokImage and masterdata fields the handlers below rely on.
 */
public class HkcrsPresenter extends AbstractPresenter implements Initializable {

	
	final static Logger logger = LoggerFactory.getLogger(HkcrsPresenter.class);

	/**
	 * Used in three roles: importer for the XML import service, exporter (cast to XMLExporter) for
	 * the export service, and helper that builds the message spec and reads the document type and
	 * correction file ID from a CRS body.
	 */
	@Inject ch.section11.tr.crs2.hk.HKCrs2Utils hkCrs2Utils;
	/**
	 * Asked whether an Excel file needs a password and cast to ExcelImporter for the Excel import
	 * service.
	 */
	@Inject ch.section11.tr.crs.hk.HKCrsXlsmUtils excelUtils;
	/**
	 * Injected configuration that is written into every saved work item and replaced by the config
	 * of a loaded one; it also names the Excel data-dictionary file and sheet used by the Excel
	 * import.
	 */
	@Inject HkCrsConfiguration hkConfig;	
	/**
	 * Runs the full report check in handleValidateCRSClick and supplies the tinRule that
	 * isGeneralInfoValid applies to the AEOI ID.
	 */
	@Inject HongKongValidator validator;

	/**
	 * Key under which validation findings are reported to the manager; clearForm, setAEOIReport,
	 * the findings navigator and clearAndCloseValidationError all use this same string.
	 */
	public static final String FINDINGS_TITLE = "Hong Kong CRS Validation";

	/**
	 * Most recently chosen XML file for export or import; the success callbacks read it again when
	 * they run to name the file in messages and labels.
	 */
	private File xmlPayload = null;
	
	//general information
	@FXML private TextField aeoiID_TF;
	@FXML private TextField fiName_INTF;
	/**
	 * Filled in initialize with every CrsMessageTypeIndicEnumType value; a selection index of -1
	 * means no message type.
	 */
	@FXML private ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo;
	@FXML private ComboBox<OECDDocTypeIndicEnumType> docTypeCombo;
	/**
	 * Filled automatically on focus when empty, from the return year and AEOI ID via
	 * setMessageRefID.
	 */
	@FXML private TextField messageReferenceIDTF;
	/**
	 * Must be non-empty before the delete and correct actions run; its text, with an empty string
	 * turned into null, is passed to the account presenter when account reports are generated.
	 */
	@FXML private TextField corrFileSerialNo_TF;
	/**
	 * Expected to hold a four-digit return year; the listener in addListener colours it and the
	 * suggestions come from the resource bundle.
	 */
	@FXML private TextField reportingPeriodTF;
	@FXML private TextField warning_TF;
	@FXML private TextField contact_TF;
	/**
	 * Overwritten with the current timestamp whenever a report is built, so validating or saving
	 * also refreshes it.
	 */
	@FXML private TextField fileCreationTS_TF;
	/**
	 * Shows okImage, nokImage or nothing, as decided by handleGeneralInfoChange.
	 */
	@FXML private ImageView generalImageView;
	
	@FXML private TabPane tabPane;
	@FXML private Tab genInfoTab;
	@FXML private Tab acctRepTab;
	@FXML private Tab configTab;
	
	/**
	 * These three labels are filled by setFileInfo with the name, full path and last-modified time
	 * of the file last saved or loaded, and emptied by clearForm.
	 */
	@FXML private Labeled payloadFileLB;
	@FXML private Labeled payloadFilePathLB;
	@FXML private Labeled payloadFileSavedLB;
		
	/**
	 * Shared message area: validation output, file-operation results and, while a service runs,
	 * the service's bound progress message.
	 */
	@FXML private TextArea detailsArea;
	
	@FXML private TilePane dashboard;
	/**
	 * Dashboard gauges for account count, total amount and number of residence countries; they are
	 * refreshed from the account presenter after each load, on return to the general tab, and
	 * reset to 0 by clearForm.
	 */
	private Gauge accG = null;
	private Gauge amtG = null;
	private Gauge  resCounG = null;

	
	/**
	 * Target of Save: when null, Save falls through to Save As; it is set by opening or saving a
	 * work item and reset to null by Clear and by a failed load.
	 */
	private File workFile = null;
	
	/**
	 * Written into every generated AEOIReport; the default is replaced from the resource bundle's
	 * "version" entry in initialize.
	 */
	private String version = "1.1";
	
	private String[] reportingPeriods;
	
	private HkCrsAccountreportView acctReportView;
	private HkCrsConfigView configView;

	/**
	 * Builds the screen once after FXML injection: sub-views first, then combo contents and
	 * listeners, then the dashboard gauges.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		// The bundle entry is a comma-separated list, e.g. "2019,2020" gives two suggestions;
		// split does not trim, so spaces around commas stay in the suggestions.
		reportingPeriods = resources.getString("reportingPeriods").split(",");
		
		TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);
		
		version = resources.getString("version");

		// A single progress view is created here and reused by every import and export; its
		// presenter receives the inherited eventHandler as close listener.
		progressView = new ProgressView();
		((ProgressPresenter)progressView.getPresenter()).setCloseButtonListener(eventHandler);

		// The account and config views must exist before addListener runs, since the tab listener
		// and the load paths read acctReportView's presenter.
		acctReportView = new HkCrsAccountreportView();
		acctRepTab.setContent(acctReportView.getView());
		
		configView = new HkCrsConfigView();
		configTab.setContent(configView.getView());
		
		// values
		EnumComboBoxes.fill(messageTypeCombo, CrsMessageTypeIndicEnumType.values(), t ->  t.value()+": "+t.description());
		EnumComboBoxes.fill(docTypeCombo, OECDDocTypeIndicEnumType.values(), t ->  t.value()+": "+t.description());

		// The one popover shown while any service runs; its progress content is placed there by
		// showPopOver.
		popover = createPopOver();
		
		version = resources.getString("version");
		
		// Listeners are attached only after the combos are filled and the sub-views exist.
		addListener();

		// One builder is reused for all three gauges; each build call sets decimals, maximum and
		// size again, so the gauges differ only in those values.
		GaugeBuilder builder = GaugeBuilder.create()
		        .skinType(Gauge.SkinType.SLIM);
		// Account count gauge, scale maximum 4000.
		accG = builder.decimals(0)
                .maxValue(4000)
                .prefSize(100, 100)
                .build();
		VBox accBox = getTopicBox("ACCOUNTS", Color.rgb(229, 115, 115), accG);

		// Amount gauge, scale maximum 1000000; it receives the account presenter's amount
		// converted to double.
		amtG = builder.decimals(0)
                .maxValue(1000000)
                .prefSize(100, 100)
                .build();
		VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132),amtG);

		// Residence-country gauge, scale maximum 50; its tooltip lists the country codes.
		resCounG = builder.decimals(0)
                .maxValue(50)
                .prefSize(100, 100)
                .build();
		VBox resCounBox = getTopicBox("COUNTRIES", Color.rgb(29, 113, 179),resCounG);

		// Tiles are added in the order accounts, amount, countries.
		dashboard.getChildren().add(accBox);
		dashboard.getChildren().add(amtBox);
		dashboard.getChildren().add(resCounBox);
		
	}

	/**
	 * Wires every general-information input to handleGeneralInfoChange so the status icon and
	 * detailsArea follow each edit.
	 */
	private void addListener() {
		// Combo changes from code (setValue in the delete and correct handlers) also fire these
		// action handlers.
		messageTypeCombo.setOnAction( event -> handleGeneralInfoChange());
		docTypeCombo.setOnAction( event -> handleGeneralInfoChange());
		
		//validate messageReferenceID
		messageReferenceIDTF.textProperty().addListener( (observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});
		
		//on focus generate message refrence ID
		messageReferenceIDTF.focusedProperty().addListener( (observable, oldValue, newValue) -> {
			// The first condition is a null test; an ID is generated only when the field gains
			// focus and is null or empty, so a typed or loaded ID is never replaced here.
			if(newValue && (!Objects.nonNull(messageReferenceIDTF.getText()) || messageReferenceIDTF.getText().isEmpty() ) ) {
				setMessageRefID(messageReferenceIDTF);
			}
		});
		
		//validate return year
		reportingPeriodTF.textProperty().addListener((observable, oldValue, newValue) ->  {
			// Restyles only when the text changed ignoring case; an empty field counts as valid.
			// Example: "2021" gives the light background, "21" the dark orange one plus a message.
			if(Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if(isValidDateFormatOrEmpty(reportingPeriodTF)) {
					reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
					detailsArea.clear();
				} else {
					reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
					detailsArea.setText(newValue+" is not a valid date format (yyyy-mm-dd).");
					
				}			
			}
			// Runs after the styling on every change; when any general field holds data it
			// rewrites detailsArea with the full general-info error list.
			handleGeneralInfoChange();
		});

		//corrFileSerialNo_TF
		corrFileSerialNo_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});

		//warning_TF
		warning_TF.textProperty().addListener((observable, oldValue, newValue) ->  {
			handleGeneralInfoChange();
		});
		
		//contact_TF
		contact_TF.textProperty().addListener((observable, oldValue, newValue) ->  {
			handleGeneralInfoChange();
		});

		//aeoiID_TF
		aeoiID_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});

		// Entering the general tab recomputes the gauges from the account presenter, so edits made
		// on the account tab show up on the dashboard.
		tabPane.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, newTab) -> {
			if(Objects.nonNull(newTab)&& newTab.equals(genInfoTab)) {
				accG.setValue(((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfAccounts());
				amtG.setValue(((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getAmount().doubleValue());
				resCounG.setValue(((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfCountries());
				Set<CountryCodeType> list = ((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getResidenceCountrySet();
				// Null country entries map to empty lines, e.g. a set holding CH and null gives
				// "CH", a newline, and an empty line.
				String tt = list.stream()
						.map( e -> Objects.nonNull(e)?e.value():"")
						.collect(Collectors.joining("\n"));
				resCounG.setTooltip(new Tooltip(tt));
				handleGeneralInfoChange();
			}
		});
		
	}
	
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		//Not used by this presenter
	}

	/**
	 * The progress view's presenter gets its close listener in initialize; this presenter itself
	 * does nothing with one.
	 */
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		//Not used by this presenter
	}
	

	/**
	 * clear form values and go back to "initial state"
	 */
	@Override
	public void clearForm() {
		// Reports the replacement under FINDINGS_TITLE before emptying the general fields, the
		// account list, the file labels and the gauges. workFile is kept; handleClearFormClick
		// resets it separately, while the load paths call this and then set their own file.
		manager.reportReplaced(FINDINGS_TITLE);
		clearGeneralInfoForm();
		((HkCrsAccountreportPresenter)acctReportView.getPresenter()).clearForm();
		
		payloadFileLB.setText("");
		payloadFileLB.setTooltip(null);
		payloadFilePathLB.setText("");
		payloadFilePathLB.setTooltip(null);
		payloadFileSavedLB.setText("");
		
		accG.setValue(0);
		amtG.setValue(0);
		resCounG.setValue(0);
		// An empty tooltip replaces the country list rather than removing the tooltip.
		resCounG.setTooltip(new Tooltip());
	}
	
	
	/**
	 * generate the file name
	 * That is the file name that should be used by default (not case
	 * where the working file is reloaded...)
	 * 
	 * @return
	 */
	public String generateFileName() {
		// Returns the message reference ID as the default export file name, generating one first
		// when the field is null or empty.
		String messageRefID = messageReferenceIDTF.getText();
		if( !Objects.nonNull(messageRefID) || messageRefID.isEmpty()) {
			// If generation fails because the return year or AEOI ID is missing, the field stays
			// empty and that empty or null text is returned.
			handleMessageRefUpdateClick();
			messageRefID = messageReferenceIDTF.getText();
		}
		return messageRefID;
	}
	

	/**
	 * Handle "open work" action
	 */
	@FXML
	private void handleOpenWork() {
		// No initial file name is proposed; the chooser opens in the last used folder.
		File iniDir = Utils.getLastUsedFolderAsFile();
	    String iniName = null;
	    initFC("Select CRS Work-File", iniDir, iniName,
	    		new FileChooser.ExtensionFilter("TRSuite Workitem",  "*.trwi"),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		
		// Cancelling leaves workFile as it was; a chosen file replaces it before loading, and
		// loadWork nulls it again if reading fails.
		File tmpworkFile = fC.showOpenDialog(manager.getStage());
		if (tmpworkFile != null) {
			workFile = tmpworkFile;
			loadWork();
		}
	}

	@FXML
	private void handleSaveWork() {
		// Save writes to the current work file; without one it behaves as Save As.
		if(Objects.nonNull(workFile)) {
			saveWork();
		} else {
			handleSaveAsWork();
		}
	}
	
	@FXML
	private void handleSaveAsWork() {
		File iniDir = Utils.getLastUsedFolderAsFile();
	    initFC("Save Current Work", iniDir, null ,
	    		new FileChooser.ExtensionFilter("TRSuite work item",  "*.trwi"),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		
		// Cancelling the dialog sets workFile to null, so saveWork does nothing and the next Save
		// asks for a file again.
		workFile = fC.showSaveDialog(manager.getStage());
		saveWork();
		if(Objects.nonNull(workFile)){
			// The last used folder is updated only when a file was chosen.
			Utils.setLastUsedFolder(workFile.getParent());
		}
	}

	/**
	 * Writes the current state as a work item; it does nothing while workFile is null.
	 */
	private void saveWork() {
		if(Objects.nonNull(workFile)) {
			if(Files.exists(workFile.toPath())) {
				try {
					int index = workFile.getAbsolutePath().lastIndexOf(".");
					String name = index>workFile.getAbsolutePath().lastIndexOf(File.separatorChar)?workFile.getAbsolutePath().substring(0, index):workFile.getAbsolutePath();
					// The backup takes the path up to the last dot of the file name and adds ".bak":
					// "/w/report.trwi" becomes "/w/report.bak", and a file name with no dot gets ".bak"
					// appended. An existing backup is overwritten, and a failed copy is only
					// logged before the save goes on.
					Files.copy(workFile.toPath(), new File(name+".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
					logger.debug("backup file generated: "+name+".bak");
				} catch (IOException e) {
					logger.error( "Cannot generate temporary file.", e);
				}
			}
			// The report is built from the fields with no file name, so the message reference ID
			// in the field is kept; building it also stamps a new timestamp into
			// fileCreationTS_TF.
			ArrayList<String> errorsList = new ArrayList<>();
			// The work item carries the config, the report and the selected document type
			// separately, so a reload can fall back to that type when the report body yields none.
			HK_CRS_WorkingItem ro = new ch.section11.tr.model.main.HK_CRS_WorkingItem();
			ro.setCrsConfig(hkConfig);
			ro.setAEOIReport(generateAEOIReport(null, errorsList));
			ro.setDocTypeIndic(docTypeCombo.getValue());

			logger.info("Saving work to file: " + workFile.getAbsolutePath());
			try {
				JAXBContext context = JaxbCache.context(HK_CRS_WorkingItem.class);
				Marshaller m = context.createMarshaller();
				// Formatted output writes the work item as indented XML.
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				JaxbFiles.marshal(m, ro, workFile);
			} catch (Exception e) {
				logger.error( "Could not write data to file:\n" + workFile.getAbsolutePath(), e);
				// Falls back to the exception's simple class name when it has no message, e.g. a
				// message-less NullPointerException is shown as "NullPointerException".
				String reason = Objects.nonNull(e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName();
				manager.showError(
						"Saving Failed!",
						"The work item could not be written: " + reason
								+ "\n\nThe previous file (if any) was left unchanged.",
						"Saving file: " + workFile.getName() + " failed", "OK");
				detailsArea.setText("Saving work item " + workFile.getAbsolutePath() + " failed: " + reason);
				// Returning here skips the file labels and the saved notification.
				return;
			}
			// Labels then show the work file and its new last-modified time.
			setFileInfo(workFile);
			manager.showNotification("Work item saved", "File " + workFile.getName() + " saved.", true);
		}
	}
	
	/**
	 * Loads workFile, choosing direct unmarshalling or conversion by the detected work-item
	 * version; returns true only when the data was applied.
	 */
	private boolean loadWork() {
		if(!Objects.isNull(workFile) && workFile.exists()) {
			logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
			try {
				Optional<String> trwiVer = HKCrs2Utils.determineTRWIVersion(workFile);
				// An undetectable version counts as 2.0 through orElse; any detected value other
				// than "2.0", compared ignoring case, goes through the version-1 conversion.
				if("2.0".equalsIgnoreCase(trwiVer.orElse("2.0"))) {
					loadTRWI();
				} else {
					//try the conversion
					Document converted = HKCrs2Utils.convertTRWI1to2(workFile);
					// A failed conversion returns false after logging only: no dialog is shown and
					// workFile keeps its value.
					if(Objects.isNull(converted)) {
						logger.error( "Could not read the work file as version 1.0:\n"+workFile.getAbsolutePath());
						return false;
					}
					loadTRWI(converted);
				}
				// The last used folder moves only after a successful load.
				Utils.setLastUsedFolder(workFile.getParent());				
			}catch(Exception e) {
				logger.error( "Could not load data from file:\n"+workFile.getAbsolutePath(), e);
				manager.showError("Loading Failed!", "The file " + workFile.getName() + " could not be read. Check the application log for details.",
					"Loading file: " + workFile.getName() + " failed", "OK");
				// Nulling workFile makes a following Save go through Save As instead of writing to
				// the file that could not be read.
				workFile = null;
				return false;
			}
			return true;
		} else {
			logger.error("work file parameter was null or file does not exist");
			return false;
		}
	}
	
	/**
	 * Unmarshals workFile itself; a root element of another type fails the cast, and loadWork's
	 * catch reports it like any read error.
	 */
	private void loadTRWI() throws JAXBException {
		JAXBContext context = JaxbCache.context(HK_CRS_WorkingItem.class);
		Unmarshaller um = context.createUnmarshaller();
		applyTRWI((HK_CRS_WorkingItem)um.unmarshal(workFile));
	}
	
	/**
	 * Same as the overload above, but reads the DOM document produced by the version conversion.
	 */
	private void loadTRWI(Document converted) throws JAXBException {
		JAXBContext context = JaxbCache.context(HK_CRS_WorkingItem.class);
		Unmarshaller um = context.createUnmarshaller();
		applyTRWI((HK_CRS_WorkingItem)um.unmarshal(converted));		
	}

	
	/**
	 * extract data from the TRWI type
	 * 
	 * @param ro
	 */
	private void applyTRWI(HK_CRS_WorkingItem ro) {
		// A null work item changes nothing; a missing config keeps the current hkConfig.
		if(Objects.nonNull(ro)) {
			if(Objects.nonNull(ro.getCrsConfig()))  {
				// The injected config is replaced first and only then is the config presenter told
				// to refresh its controls from it.
				hkConfig.setConfig(ro.getCrsConfig());
				((HkCrsConfigPresenter)configView.getPresenter()).setValuesFromConfig();
			}
			// The stored document type is passed as its string value, used only when the report
			// body yields no type.
			setAEOIReport(ro.getAEOIReport(), Objects.nonNull(ro.getDocTypeIndic())?ro.getDocTypeIndic().value():null);
		}
		
		
	}
	
	
	/**
	 * set the AEOI report in the fields
	 * 
	 * @param aeoiReport
	 */
	private void setAEOIReport(AEOIReport aeoiReport, String docType) {
		// Replaces the form content with the given report; the general fields come from its
		// message spec and the account list is replaced, not appended to.
		manager.reportReplaced(FINDINGS_TITLE);
		if(Objects.nonNull(aeoiReport)) {
			//set the message type Spec
			setMessageSpecType(aeoiReport.getMessageSpec(), false);
			
			//get the CRS body
			CrsBodyType crsBody = aeoiReport.getCrsBody();
			if(Objects.nonNull(crsBody)) {
				// The type found in the body wins; the passed string is parsed only when the body
				// yields none, and an unparsable string leaves the type null.
				OECDDocTypeIndicEnumType docTypeT = hkCrs2Utils.getDocumentType(crsBody);
				if(Objects.isNull(docTypeT) && Objects.nonNull(docType)) {
					try {
						docTypeT = OECDDocTypeIndicEnumType.fromValue(docType);
					}catch(Exception e) {
						//do nothing
					}
				}
				docTypeCombo.getSelectionModel().select(docTypeT);
				// The correction file serial number is read back from the body into its field.
				String corFileID = hkCrs2Utils.getCorFileID(crsBody);
				corrFileSerialNo_TF.setText(corFileID);
				
				//set repting group data
				CrsBodyType.ReportingGroup repGrp = crsBody.getReportingGroup();
				// Without a reporting group the account list and gauges keep their current
				// content; the load paths call clearForm beforehand when replacing.
				if(Objects.nonNull(repGrp)) {
					((HkCrsAccountreportPresenter)acctReportView.getPresenter()).setAccountReports(repGrp.getAccountReport());
					accG.setValue(((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfAccounts());
					amtG.setValue(((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getAmount().doubleValue());
					resCounG.setValue(((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfCountries());
					Set<CountryCodeType> list = ((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getResidenceCountrySet();
					// A null country in the set makes value() throw inside the stream; the catch
					// then keeps the previous tooltip.
					try {
						String tt = list.stream()
								.map(e->e.value())
								.collect(Collectors.joining("\n"));
						resCounG.setTooltip(new Tooltip(tt));
					} catch(Exception e) {
						//ignore
					}
				}
			}
		}
	}

	/**
	 * add the AEOI report in the fields -> only account reports  to be added to the list
	 * 
	 * @param aeoiReport
	 */
	private void addAEOIReport(AEOIReport aeoiReport) {
		// Appends only the account reports of the given report; message spec, document type and
		// correction serial number in the form stay as they are, and no findings are reported
		// replaced.
		if(Objects.nonNull(aeoiReport)) {
			
			//get the CRS body
			CrsBodyType crsBody = aeoiReport.getCrsBody();
			if(Objects.nonNull(crsBody)) {
				//set repting group data
				CrsBodyType.ReportingGroup repGrp = crsBody.getReportingGroup();
				if(Objects.nonNull(repGrp)) {
					((HkCrsAccountreportPresenter)acctReportView.getPresenter()).addAccountReports(repGrp.getAccountReport());
					// Gauges are recomputed over the whole merged account list, not just the added
					// part.
					accG.setValue(((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfAccounts());
					amtG.setValue(((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getAmount().doubleValue());
					resCounG.setValue(((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfCountries());
					Set<CountryCodeType> list = ((HkCrsAccountreportPresenter)acctReportView.getPresenter()).getResidenceCountrySet();
					try {
						String tt = list.stream()
								.map(e->e.value())
								.collect(Collectors.joining("\n"));
						resCounG.setTooltip(new Tooltip(tt));
					} catch(Exception e) {
						//ignore
					}
				}
			}
		}
	}

	
	/**
	 * sets the message spec type Data
	 * 
	 * @param msgSpec
	 */
	private void setMessageSpecType(MessageSpecType msgSpec, boolean fromConfig) {
		// Copies every message spec field into its control; a null spec leaves all fields
		// unchanged.
		if(Objects.nonNull(msgSpec)) {
		    //set aeoiID
			setTextInputControlSave( msgSpec.getAeoiId(), aeoiID_TF);

			//set attention note
			setTextInputControlSave(msgSpec.getAttentionNote(), warning_TF);
			
			//set contact
			setTextInputControlSave( msgSpec.getContact(), contact_TF);
			
			//set fi name
			setTextInputControlSave( msgSpec.getFIName(), fiName_INTF);
			
			//set message refID
			setTextInputControlSave( msgSpec.getMessageRefId(), messageReferenceIDTF);
			
			//set timespamp
			setTextFieldSave( msgSpec.getTimestamp(), fileCreationTS_TF);

			//set return year
			setTextFieldSave( msgSpec.getReturnYear(), reportingPeriodTF);
			
			//note value = null is valid
				messageTypeCombo.getSelectionModel().select(msgSpec.getMessageTypeIndic());

		}
	}

	
	@FXML
	private void handleExportHKCRSClick() {
		// The start folder is the last used one, else the master data working directory; it is
		// applied only if it exists as a directory.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if(Objects.isNull(iniDir))
			iniDir = new File(masterdata.getWorkingDirectory());
		if(iniDir.exists() && iniDir.isDirectory())
			fC.setInitialDirectory(iniDir);
	    // The proposed name is the message reference ID, so opening this dialog may generate that
	    // ID as a side effect.
	    initFC("Select Report Filename", iniDir, generateFileName(),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		
		// The chosen file is kept in xmlPayload, where the success callback reads it again.
		xmlPayload = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(xmlPayload)) {
			exportReport(xmlPayload);
		}
	}
			
	/**
	 * Builds the report on the UI thread, then hands it to a background export service with
	 * hkCrs2Utils as exporter while the progress popover is shown.
	 */
	private void exportReport(File target) {	
		xmlPayload = target;
		
		ArrayList<String> errorsList = new ArrayList<>();

		AEOIReport payload = generateAEOIReport(null, errorsList);
		
		final XMLExportService<AEOIReport> expService = new XMLExportService<>();
		
		expService.setExportFile(xmlPayload);
		expService.setPayload(payload);
		expService.setExporter((XMLExporter)hkCrs2Utils);

		final ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();

		
		// Binds the progress text and detailsArea to the service message, hides the popover when
		// the service is released, and routes failure and cancellation to detailsArea and a
		// dialog.
		ServiceBindings.of(expService)
		.message(pgp.getTextProperty(), detailsArea.textProperty())
		.onRelease(popover::hide)
		.onFailed(error -> serviceFailed("Saving Failed!", "Saving file: " + target.getName() + " failed", error))
		.onCancelled(() -> detailsArea.setText("Export cancelled."))
		.bind();

		expService.setOnSucceeded(event -> {
			// Both properties are unbound before any setText, since JavaFX refuses to set a bound
			// property.
			pgp.getTextProperty().unbind();
			detailsArea.textProperty().unbind();
			ExportServiceResult result = expService.getValue();
			boolean created = result.isSuccessfull();
			popover.hide();
			String errorMessage = result.getErrorMessage();
			// A null or empty error message counts as a clean export.
			if (Objects.nonNull(errorMessage) && ! errorMessage.isEmpty()) {
				detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
			} else {
				detailsArea.setText("No Errors during export of file: " + xmlPayload.getName() );
			}

			// created decides success or failure; on success an empty message gives a link
			// notification, a non-empty one a warning dialog, and either way the file labels are
			// updated.
			if (created) {
				//update file creation timestamp
				if(Objects.nonNull(payload)&&Objects.nonNull(payload.getMessageSpec()))
					setTextFieldSave( payload.getMessageSpec().getTimestamp(), fileCreationTS_TF);
				if(errorMessage.isEmpty()) {
					setFileInfo(xmlPayload);
					manager.showLinkNotification("Saving successfull: " + xmlPayload.getName(), xmlPayload.getAbsolutePath(), 2);
				} else {
					setFileInfo(xmlPayload);
					manager.showWarning(
							"Saved with Warnings!",
							errorMessage,
							"Saving file: " + xmlPayload.getName() + " done with warnings.", "OK");
					detailsArea.setText(errorMessage);
				}
			} else {
				manager.showError(
						"Saving Failed!",
						errorMessage,
						"saving file: " + xmlPayload.getName() + " failed", "OK");
				detailsArea.setText(errorMessage);
			}
		});
		
		// The service is started before the popover opens; autohide is off so the popover stays
		// until the service releases it.
		expService.start();

		popover.setAutoHide(false);
		showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);	
		
		// The last used folder moves as soon as the export starts, without waiting for its result.
		Utils.setLastUsedFolder(xmlPayload.getParent());
	}

	private void serviceFailed(String title, String header, Throwable error) {
		// The throwable is turned into text once and shown both in detailsArea and in the error
		// dialog.
		String text = ServiceBindings.failureText(error);
		detailsArea.setText(text);
		manager.showError(title, text, header, "OK");
	}
		
	/**
	 * generates the AEOI report
	 * @param fileName
	 * @param errors
	 * @return
	 */
	private AEOIReport generateAEOIReport(String fileName, ArrayList<String> errors) {

		// Builds a complete AEOIReport from the form: message spec, current timestamp, version and
		// a CRS body with all account reports. Messages from building are appended to errors.
		ObjectFactory objF = new ch.section11.tr.crs2.hk.ObjectFactory();

		AEOIReport payload = objF.createAEOIReport();		//create new payload element

		// A null list is replaced by a local one, so the caller then sees none of the messages.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>(); //for control purposes we still need to gather freshly generated errors
		}

		// A non-empty fileName would become the message reference ID and be written into its
		// field; the three callers in this class all pass null.
		payload.setMessageSpec(generateMessageSpec(fileName, errors));

		try {
			GregorianCalendar gC = new GregorianCalendar();
			DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
			// Uses the local clock's fields, adding 1 to Calendar.MONTH because it counts from 0
			// (index 2 becomes month 3); milliseconds and time zone stay undefined, so toString
			// gives a date-time without zone.
			XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar(gC.get(Calendar.YEAR), gC
							.get(Calendar.MONTH) + 1,
								gC.get(Calendar.DAY_OF_MONTH),
								gC.get(Calendar.HOUR_OF_DAY),
								gC.get(Calendar.MINUTE),
								gC.get(Calendar.SECOND),
								DatatypeConstants.FIELD_UNDEFINED,
								DatatypeConstants.FIELD_UNDEFINED);
			payload.getMessageSpec().setTimestamp(now); 
			fileCreationTS_TF.setText(now.toString()); //set file creation timestamp
		} catch (Exception e) {
			// On failure the spec keeps no timestamp and the field keeps its old text, and
			// building goes on.
			logger.error("Cannot set current time.", e);
		}

		payload.setVersion(version);

		//create doc type
		OECDDocTypeIndicEnumType docType = docTypeCombo.getValue();

		// The document type may be null when none is selected; it is passed on to the account
		// presenter as is.
		CrsBodyType crsbody = getCrsBody(docType, errors);

		payload.setCrsBody(crsbody);

		return payload;
		
	}

	/**
	 * Puts every generated account report into a single reporting group.
	 */
	private CrsBodyType getCrsBody(OECDDocTypeIndicEnumType docType, ArrayList<String> errors) {

		ObjectFactory oFac = new ch.section11.tr.crs2.hk.ObjectFactory();
		CrsBodyType body = oFac.createCrsBodyType();
		
		CrsBodyType.ReportingGroup repFiGrp = oFac.createCrsBodyTypeReportingGroup();

		// An empty serial number field becomes null before it reaches the account presenter.
		String corrFileSerialNumber = HKCrs2Utils.convertZeroLengthToNull(corrFileSerialNo_TF.getText());

		//TODO: defensive programming
		List<CorrectableAccountReportType> accReportList = ((HkCrsAccountreportPresenter)acctReportView.getPresenter()).generateAccountHolderList(docType, corrFileSerialNumber);
		
		repFiGrp.getAccountReport().addAll(accReportList);		//set the account holders

		body.setReportingGroup(repFiGrp);

		return body;
	}	

	/**
	 * Reads the general fields and lets hkCrs2Utils build the spec, which may add its own messages
	 * to errors.
	 */
	private MessageSpecType generateMessageSpec(String fileName, ArrayList<String> errors) {

		if (Objects.isNull(errors)) {
			errors = new ArrayList<>(); //for control purposes we still need to gather freshly generated errors
		}

		String aeoID = aeoiID_TF.getText();

		String fiName = fiName_INTF.getText();

		CrsMessageTypeIndicEnumType mTypeInd = messageTypeCombo.getSelectionModel().getSelectedItem();

		String messageRefID = null;
		
		// A non-empty fileName overrides the field and is also written back into it; otherwise the
		// field's text is used.
		if (HKCrs2Utils.nonNullNonEmpty(fileName)) {
			messageRefID = fileName;
			setTextInputControlSave(fileName, messageReferenceIDTF);
		} else {
			messageRefID = messageReferenceIDTF.getText();
		}

		String returnYear = reportingPeriodTF.getText();

		String attNote = warning_TF.getText();
		
		String contact = contact_TF.getText();

		return hkCrs2Utils.generateMessageTypeSpec(aeoID, fiName, mTypeInd, messageRefID, returnYear, attNote, contact, errors);
	}

	@FXML
	private void handleResetAllDocRefIDs() {
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Reset all Document Reference IDs?");
		dialog.setContentText("All existing document reference IDs will be replaced.");

		Optional<ButtonType> result = dialog.showAndWait();
		// Only an explicit OK resets the IDs.
		if (result.get() == ButtonType.OK) {
			resetAllDocRefIDs();
		}	
	}

	private void resetAllDocRefIDs() {
		((HkCrsAccountreportPresenter)acctReportView.getPresenter()).resetAllDocRefIDs();
	}

	@FXML
	private void handleMessageRefUpdateClick() {
		setMessageRefID(messageReferenceIDTF);
	}

	/**
	 * Marks the report as a deletion: requires the serial number, then sets message type CRS_702
	 * and document type OECD_3 and issues a new message reference ID.
	 */
	@FXML
	private void handleDeleteReportClick() {

		// Without a correction file serial number only the error dialog is shown and nothing
		// changes.
		if (isNullOrEmpty(corrFileSerialNo_TF.getText())) {
			Alert dialog = new Alert(Alert.AlertType.ERROR);
			dialog.setTitle("Missing Corrected File Serial No");
			dialog.setHeaderText("Please enter the File Serial Number");
			dialog.setContentText("Given by IRD when acknowledging receipt of the data file previously submitted to the AEOI Portal containing the record to be corrected/deleted.");

			dialog.showAndWait();
		} else {
			//handle corrections -> the Correction File Serial Number is provided
			Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
			dialog.setTitle("Please confirm");
			dialog.setHeaderText("Move Document Reference IDs and generate new ones?");
			dialog.setContentText("Message Type will be set to CRS_702, Document Type to OECD_3.");

			Optional<ButtonType> result = dialog.showAndWait();
			if (result.get() == ButtonType.OK) {
				// Setting the combos fires their action handlers, so the general-info status is
				// rechecked at once.
				messageTypeCombo.setValue(CrsMessageTypeIndicEnumType.CRS_702);
				docTypeCombo.setValue(OECDDocTypeIndicEnumType.OECD_3);
				setMessageRefID(messageReferenceIDTF);

				//move existing doc ref to corr + generate new once
				((HkCrsAccountreportPresenter)acctReportView.getPresenter()).correctAllDocRefIDs();
				// Runs after correctAllDocRefIDs, in the order the comment above gives.
				resetAllDocRefIDs();
			}
			
		}
	}
	
	/**
	 * Same flow as the delete handler, differing only in document type OECD_2.
	 */
	@FXML
	private void handleCorrectReportClick() {
		
		if (isNullOrEmpty(corrFileSerialNo_TF.getText())) {
			Alert dialog = new Alert(Alert.AlertType.ERROR);
			dialog.setTitle("Missing Corrected File Serial No");
			dialog.setHeaderText("Please enter the File Serial Number");
			dialog.setContentText("Given by IRD when acknowledging receipt of the data file previously submitted to the AEOI Portal containing the record to be corrected/deleted.");

			dialog.showAndWait();
		} else {
			//handle corrections -> the Correction File Serial Number is provided
			Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
			dialog.setTitle("Please confirm");
			dialog.setHeaderText("Move Document Reference IDs and generate new ones?");
			dialog.setContentText("Message Type will be set to CRS_702, Document Type to OECD_2.");

			Optional<ButtonType> result = dialog.showAndWait();
			if (result.get() == ButtonType.OK) {
				messageTypeCombo.setValue(CrsMessageTypeIndicEnumType.CRS_702);
				docTypeCombo.setValue(OECDDocTypeIndicEnumType.OECD_2);
				setMessageRefID(messageReferenceIDTF);

				//move existing doc ref to corr + generate new once
				((HkCrsAccountreportPresenter)acctReportView.getPresenter()).correctAllDocRefIDs();
				resetAllDocRefIDs();
			}
			
		}
	}

	/**
	 * Generates the ID into the given field from the return year and AEOI ID using the CRS_HK
	 * rule.
	 */
	private void setMessageRefID(TextField messageReferenceIDTF2) {
		String repYear = reportingPeriodTF.getText();

		String aeoid = aeoiID_TF.getText();

		// Return year is checked first, so when both values are missing only the year message
		// appears; in either case the field is left unchanged.
		if(isNullOrEmpty(repYear)) {
			detailsArea.setText("Missing Return Year value, cannot generate a valid Message Reference ID.");
		} else if(isNullOrEmpty(aeoid)) {
			detailsArea.setText("Missing AEOI ID, cannot generate a valid Message Reference ID.");
		} else {
			setTextInputControlSave( MessageRefIdRules.CRS_HK.getStringInstance(repYear, aeoid), messageReferenceIDTF2);
		}
	}

	
	/**
	 * Clears only after an explicit OK, and also drops workFile so the next Save asks for a file.
	 */
	@FXML
	public void handleClearFormClick() {
		
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Clear all data?");
		dialog.setContentText("All entered data will be removed.");

		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			clearForm();
			//reset the work file
			workFile = null;
		}	
	}
	
	
	@FXML
	private void clearGeneralInfoForm() {
		// Each clear fires that field's text listener, so the status check reruns field by field;
		// the image is reset at the end anyway.
		messageReferenceIDTF.clear();
		reportingPeriodTF.clear();

		aeoiID_TF.clear();
		fiName_INTF.clear();
		warning_TF.clear();
		contact_TF.clear();
		fileCreationTS_TF.clear();
		corrFileSerialNo_TF.clear();
		
		messageTypeCombo.getSelectionModel().clearSelection();
		docTypeCombo.getSelectionModel().clearSelection();
		
		generalImageView.setImage(null);
	}
	
	
	/**
	 * Builds the report, runs the validator over it and either opens the findings navigator or
	 * clears earlier findings and shows a success notification.
	 */
	@FXML
	private void handleValidateCRSClick() {
		logger.debug("handleValidateCRSClick");

		ArrayList<String> errors = new ArrayList<>();

		boolean checkTIN = true;
		boolean checkDocRefId = true;
		// Building the report also refreshes the file creation timestamp field.
		AEOIReport report = generateAEOIReport(null, errors);

		//preserve the messages brought from creating the AEOI Report
		int ownMessages = errors.size();

		// With no validator only the messages from building the report are judged.
		if(Objects.nonNull(validator)) {
			validator.isValid(report, checkTIN, checkDocRefId, errors);
		}

		boolean failed = CrsPresenterHelper.hasErrors(errors);
		detailsArea.setText(CrsPresenterHelper.validationDetails(errors, failed));

		// Findings are located by an account's DocRefId and account number, each null when its
		// holder element is missing.
		AccountListFindingNavigator<CorrectableAccountReportType> findings =
				new AccountListFindingNavigator<>(manager, FINDINGS_TITLE, tabPane,
				genInfoTab, acctRepTab, (HkCrsAccountreportPresenter)acctReportView.getPresenter(),
				a -> Objects.nonNull(a.getDocSpec()) ? a.getDocSpec().getDocRefId() : null,
				a -> Objects.nonNull(a.getAccountNumber()) ? a.getAccountNumber().getValue() : null);
		if (failed) {
			logger.debug("Validation failed: " + errors.size() + " message(s)");
			findings.show(errors, ownMessages, validator);
		} else {
			findings.close();
			manager.clearAndCloseValidationError(FINDINGS_TITLE);
			manager.showNotification("Validation successfull",
					CrsPresenterHelper.notificationText(errors),
					true);
		}
	}

	/**
	 * Three outcomes: no general data gives no icon and an empty detailsArea; valid data shows
	 * okImage; invalid data shows nokImage, with the errors written by isGeneralInfoValid.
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
	 * True when any text field holds text or either combo has a selection; a selection index of -1
	 * means none.
	 */
	private boolean generalInfoContainsData() {
		return !isNullOrEmpty(messageReferenceIDTF) || 
				!isNullOrEmpty(reportingPeriodTF) || 
				!isNullOrEmpty(fiName_INTF) || 
				!isNullOrEmpty(aeoiID_TF) ||
				!isNullOrEmpty(corrFileSerialNo_TF) ||
				!isNullOrEmpty(warning_TF) ||
				!isNullOrEmpty(contact_TF) ||
				!isNullOrEmpty(fileCreationTS_TF) ||
				docTypeCombo.getSelectionModel().getSelectedIndex() >= 0 ||
				messageTypeCombo.getSelectionModel().getSelectedIndex() >= 0;
	}

	/**
	 * Collects every general-info problem instead of stopping at the first, and writes them to
	 * detailsArea one per line, clearing it when there are none.
	 */
	private boolean isGeneralInfoValid() {
		boolean retVal = true;
		ArrayList<String> errors = new ArrayList<String>();

		//message spec
		if(isNullOrEmpty(messageReferenceIDTF)) {
			errors.add("Message Reference ID not set");
			retVal = false;
		}

		// Example: "21" fails the format check and gives "Return Year is not a number (YYYY): 21";
		// an empty field gives "Return Year is missing" instead.
		if (isNullOrEmpty(reportingPeriodTF)) {
			errors.add("Return Year is missing");
			retVal = false;
		} else if (!isValidDateFormatOrEmpty(reportingPeriodTF)) {
			errors.add("Return Year is not a number (YYYY): " + reportingPeriodTF.getText());
			retVal = false;
		} 
		
		if (isNullOrEmpty(fiName_INTF)) {
			errors.add("Name of the FI as registered in the AEOI Portal needs to be set");
			retVal = false;
		} 
		
		if (isNullOrEmpty(aeoiID_TF)) {
			errors.add("AEOI ID of reporting FI needs to be set.");
			retVal = false;
		} else if( !validator.tinRule().isValid(aeoiID_TF.getText())) {
			errors.add("AEOI ID has a wrong format. Expected format: [A-Z]{2}[0-9]{5}");
			retVal = false;
		}
		
		if(docTypeCombo.getSelectionModel().getSelectedIndex() < 0) {
			errors.add("Document Type needs to be selected.");
			retVal = false;
		}
		
		if (messageTypeCombo.getSelectionModel().getSelectedIndex() < 0) { 
			errors.add("Message Type needs to be selected");
			retVal = false;
		}
		
		// Example: a 151-character note gives "Attention note exceeds max length: 151 > 150";
		// exactly 150 passes.
		if(!isNullOrEmpty(warning_TF)&& warning_TF.getText().length()>150) {
			errors.add("Attention note exceeds max length: " +warning_TF.getText().length()+ " > 150");
			retVal = false;
		}
		

		// Same length check for the contact, with limit 120.
		if(!isNullOrEmpty(contact_TF)&& contact_TF.getText().length()>120) {
			errors.add("Contacte exceeds max length: " +contact_TF.getText().length()+ " > 120");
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
	 * check the textfield for a 4 digit number
	 * 
	 * @return boolean true if a valid year or EMPTY, false if NULL or invalid
	 */
	@Override
	protected boolean isValidDateFormatOrEmpty(TextField field) {
		// Return Period Input Field
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			if (field.getText().isEmpty()) {
				return true;
			}
			// Pattern.matches needs the whole text to match, so "2021" passes while "2021-12-31"
			// or " 2021" fail here.
			if(!Pattern.matches("^\\d{4}", field.getText()))
				return false;
			// parse year as number
			SimpleDateFormat df = new SimpleDateFormat("yyyy");
			df.setLenient(false);
			try {
				df.parse(field.getText());
				return true;
			} catch (ParseException ex) {
				return false;
			}
		} else {
			return false;
		}
	}
		
	
	/**
	 * Shows name and path with matching tooltips, plus the last-modified time in the locale's
	 * short date and time style; a missing file has lastModified 0, so the epoch is shown.
	 */
	protected void setFileInfo(File f) {
		payloadFileLB.setText(f.getName());
		payloadFileLB.setTooltip(new Tooltip(f.getName()));
		payloadFilePathLB.setText(f.getAbsolutePath());
		payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
		Date lastModified = new Date(f.lastModified());
		payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}

	
	@FXML
	private void handleAddDataClick() {
		// The first link is created as default; ControlsFX gives the default link
		// ButtonData.OK_DONE and the others OTHER, which is what handleAddResult tests.
		List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(
				new CommandLinksDialog.CommandLinksButtonType("Add data from OECD CRS XML File",
						"Here you choose an existing HK CRS XML file to be added.", true),
				new CommandLinksDialog.CommandLinksButtonType("Add data from Excel File",
						"Here you add relevant data from a provided excel sheet", false),
				new CommandLinksDialog.CommandLinksButtonType("Cancel", "Nothing to do for now.", false)

		);
		CommandLinksDialog dlg = new CommandLinksDialog(links);
		dlg.setTitle("Add data");
		dlg.getDialogPane().setContentText("Please select your source for the import?");

		// Closing the dialog without a choice yields no result and nothing happens.
		dlg.showAndWait().ifPresent(result -> handleAddResult(result));
	}

	private void handleAddResult(ButtonType result) {
		// XML is picked by its OK_DONE button data, Cancel by button data or text, Excel only by
		// exact text, so changing a link text in handleAddDataClick must be matched here; any
		// other text does nothing.
		if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
			handleLoadXMLClick(true);
		} else if (result.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE || result.getText().equals("Cancel")) { 
			//do nothing
		} else if (result.getText().equals("Add data from Excel File")) {
			handleLoadXLSClick(true);
		}
	}

	
	@FXML
	private void handleLoadHKCRSXMLClick() {
		
		//ask the user
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Load data from File?");
		dialog.setContentText("All entered data will be removed.");

		Optional<ButtonType> result = dialog.showAndWait();
		// Confirmed loads replace the form; handleAddResult passes true instead to append.
		if (result.get() == ButtonType.OK) {
			handleLoadXMLClick(false);
		}	
	}

	private void handleLoadXMLClick(boolean addData) {
		logger.debug("handleLoadXMLClick");
		
		
		File iniDir = Utils.getLastUsedFolderAsFile();
		if(Objects.isNull(iniDir))
			iniDir = new File(masterdata.getWorkingDirectory());
		
		initFC("Select HK CRS XML File to load", iniDir, null,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		xmlPayload = fC.showOpenDialog(manager.getStage());
		if (Objects.nonNull(xmlPayload)) {
			// In replace mode the form is cleared only after a file was chosen, so cancelling the
			// chooser keeps the data.
			if(!addData)
				clearForm();
			//determine whether the file is a CRS version 1 or version 2 file
			Optional<String> v = HKCrs2Utils.determineCRSVersion(xmlPayload);
			if(v.isPresent()) {
				if("2.0".equalsIgnoreCase(v.get())) {
					extractedCRS2(addData);
				} else {
					extractedCRS1(addData);
				}
			} else {
				//error
				manager.showError(
						"Loading Failed!",
						"No valid HK CRS XML file "
								+ "\n\n",
						"Loading file: " + xmlPayload.getName() + " failed", "OK");
				detailsArea.setText("Loading file: " + xmlPayload.getName() + " failed!\n\n" + "No valid HK CRS XML file"
								+ "\n\n");
			}
			// The last used folder moves even when the version check failed.
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}

	/**
	 * Version-1 files use the same import service as version 2.
	 */
	private void extractedCRS1(boolean addData) {
		extractedCRS2(addData);
	}

	/**
	 * Imports xmlPayload in the background with hkCrs2Utils as importer and applies the resulting
	 * report when the service succeeds.
	 */
	private void extractedCRS2(boolean addData) {
		final XMLImportService<AEOIReport> impService = new XMLImportService<>();
		
		impService.setImportFile(xmlPayload);
		impService.setType(32);
		impService.setImporter(hkCrs2Utils);
	
		final ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();

		ServiceBindings.of(impService)
		.message(pgp.getTextProperty(), detailsArea.textProperty())
		.onRelease(popover::hide)
		.onFailed(error -> serviceFailed("Loading Failed!", "Loading file: " + xmlPayload.getName() + " failed", error))
		.onCancelled(() -> detailsArea.setText("Loading cancelled."))
		.bind();

		impService.setOnSucceeded(event -> {
			pgp.getTextProperty().unbind();
			detailsArea.textProperty().unbind();
			ImportServiceResult<AEOIReport> result = impService.getValue();
			AEOIReport aeoiReport = result.getXMLType();
			popover.hide();
			String errorMessage = result.getErrorMessage();
			if (Objects.nonNull(errorMessage) && ! errorMessage.isEmpty()) {
				detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
			} else {
				detailsArea.setText("No Errors during import of file: " + xmlPayload.getName() );
			}

			// Report with no messages: applied and a notification shown; report with messages:
			// applied with a warning dialog; no report: error dialog only. addData chooses append
			// or replace, and replace passes no fallback document type.
			if (Objects.nonNull(aeoiReport) && errorMessage.isEmpty()) {
				if(addData)
					addAEOIReport(aeoiReport);
				else
					setAEOIReport(aeoiReport, null);
				setFileInfo(xmlPayload);
				manager.showNotification("Loading successfull",
						"File " + xmlPayload.getName() + " loaded.", true);
			} else if (Objects.nonNull(aeoiReport) && ! errorMessage.isEmpty()) {
				if(addData)
					addAEOIReport(aeoiReport);
				else
					setAEOIReport(aeoiReport, null);
				setFileInfo(xmlPayload);
				manager.showWarning(
						"Loaded with Warnings!",
						errorMessage,
						"Loading file: " + xmlPayload.getName() + " done with warnings.", "OK");
				detailsArea.setText(errorMessage);
			} else {
				manager.showError(
						"Loading Failed!",
						errorMessage,
						"Loading file: " + xmlPayload.getName() + " failed", "OK");
				detailsArea.setText(errorMessage);
			}
		});
	
		impService.start();

		popover.setAutoHide(false);
		showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
	}


	

	/**
	 * Asks before replacing; the add-data flow calls the overload with true.
	 */
	@FXML
	private void handleLoadXLSClick() {
		
		//ask the user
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
	 * Runs the Excel import through the data dictionary named in hkConfig, asking for a password
	 * first when the file needs one.
	 */
	private void handleLoadXLSClick(boolean addData) {
		logger.debug("handleLoadXLSClick");

		File iniDir = Utils.getLastUsedFolderAsFile();
		if(Objects.isNull(iniDir))
			iniDir = new File(masterdata.getWorkingDirectory());
		
		initFC("Select Excel File", iniDir, null,
				new FileChooser.ExtensionFilter("Excel", "*.xlsm", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		
		File xlsmFile = fC.showOpenDialog(manager.getStage());
		if (xlsmFile != null) {
			// In replace mode the form is cleared before the dictionary check, so a missing
			// dictionary still leaves the form empty.
			if(!addData)
				clearForm();
			final ExcelImportService<AEOIReport> impService = new ExcelImportService<>();
			
			if(excelUtils.isPasswordRequired(xlsmFile)) {
				//require a passwort:
				// Create the custom dialog.
				Dialog<String> dialog = new Dialog<>();
				dialog.setTitle("Password");
				dialog.setHeaderText("This file requires a password.");
				dialog.setContentText("Please enter password:");
				dialog.setGraphic(getLockIcon());

				// Set the button types.
				ButtonType loginButtonType = new ButtonType("Decrypt", ButtonBar.ButtonData.OK_DONE);
				dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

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
				loginButton.setDisable(true);

				password.textProperty().addListener((observable, oldValue, newValue) -> {
					// Decrypt stays disabled while the entered text is empty or only whitespace.
					loginButton.setDisable(newValue.trim().isEmpty());
				});

				dialog.getDialogPane().setContent(grid);

				// Request focus on the password field by default.
				Platform.runLater(() -> password.requestFocus());

				// Convert the result to the password when the decrypt button is clicked.
				dialog.setResultConverter(dialogButton -> {
					if (dialogButton == loginButtonType) {
						return password.getText();
					}
					return "";
				});

				Optional<String> result = dialog.showAndWait();

				result.ifPresent(name ->  {
						impService.setPassword(result.get());
				});
			}
			
			impService.setImportFile(xlsmFile);
			impService.setType(8);
			// The dictionary file must exist; otherwise an error naming the configured path is
			// shown and no import starts.
			File excelConfig = new File(hkConfig.getExcelConfigFile());
			if(excelConfig.exists()) {
				impService.setExcelTemplateConfigFile(excelConfig);
				impService.setExcelTemplateConfigSheet(hkConfig.getExcelConfigSheet());
				impService.setExcelImporter((ExcelImporter)excelUtils);
			
				final ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
	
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
					ImportServiceResult<AEOIReport> result = impService.getValue();
					AEOIReport aeoiReport = result.getXMLType();
					// The document type reported by the import is passed to setAEOIReport as
					// fallback when the body yields none.
					String docType = result.getDocumentType();
					popover.hide();
					String errorMessage = result.getErrorMessage();
					if (Objects.nonNull(errorMessage) && ! errorMessage.isEmpty()) {
						detailsArea.setText("Errors during file: " + xlsmFile.getName() + " failed!\n\n" + errorMessage);
					} else {
						detailsArea.setText("No Errors during import of file: " + xlsmFile.getName() );
					}
		
					// Same three outcomes as the XML import, but the file labels are not updated,
					// so they keep naming the previous file.
					if (Objects.nonNull(aeoiReport) && errorMessage.isEmpty()) {
						if(addData)
							addAEOIReport(aeoiReport);
						else
							setAEOIReport(aeoiReport, docType);
						manager.showNotification("Import successfull",
								"File " + xlsmFile.getName() + " imported with no errors or warnings.", true);
					} else if (Objects.nonNull(aeoiReport) && ! errorMessage.isEmpty()) {
						if(addData)
							addAEOIReport(aeoiReport);
						else
							setAEOIReport(aeoiReport, docType);
						manager.showWarning(
								"Excel Import with Warnings!",
								errorMessage,
								"Import of File: " + xlsmFile.getName() + " done with warnings.", "OK");
						detailsArea.setText(errorMessage);
					} else {
						manager.showError(
								"Excel Import Failed!",
								errorMessage,
								"Import of File: " + xlsmFile.getName() + " failed", "OK");
						detailsArea.setText(errorMessage);
					}
				});
			
				impService.start();
		
				popover.setAutoHide(false);
				showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
				// The last used folder moves only when an import was actually started.
				Utils.setLastUsedFolder(xlsmFile.getParent());
			}else {
				manager.showError(
						"Excel Import Failed!",
						"No data dictionary set or file does not exist: " + hkConfig.getExcelConfigFile(),
						"Import of File: " + xlsmFile.getName() + " failed", "OK");
				detailsArea.setText("No data dictionary set or file does not exist: " + hkConfig.getExcelConfigFile());				
			}
		}
	}
	
	

	/**
	 * loads the given work item file
	 * 
	 * @param workItemFile
	 * @return true if the work item was loaded
	 */
	public boolean loadWork(File workItemFile) {
		boolean retVal = false;
		if(Objects.nonNull(workItemFile)) {
			workFile = workItemFile;
			retVal = loadWork();			
		}
		return retVal;
	}
}
