/*
 * Backs a tabbed JavaFX form for building an MO CRS report (MOAEOI) and keeps a dashboard of three
 * gauges and file labels in step with it. Data comes in from a JAXB work-item file, an MO CRS XML
 * file or an Excel workbook, and is written into the message-level fields and the account-report
 * presenter. XML and Excel imports run on background services. Data goes out by rebuilding an
 * MOAEOI from the form and that presenter, which is then marshalled as a work item, exported
 * through XMLExportService, or passed to the validator. workFile is the current Save target and
 * xmlPayload the last XML file chosen. initialize must run first, because it creates the
 * sub-views, popover, listeners and gauges that every handler relies on.
 */
package ch.section11.tr.presentation.mocrs;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.mo.MacaoUtils;
import ch.section11.tr.crs.mo.MoCrsXlsmUtils;
import ch.section11.tr.crs.validators.MacaoValidator;
import ch.section11.tr.mo.CorrectableAccountReportType;
import ch.section11.tr.mo.CountryCodeType;
import ch.section11.tr.mo.CrsBodyType;
import ch.section11.tr.mo.CrsBodyType.ReportingGroup;
import ch.section11.tr.mo.CrsMessageTypeIndicEnumType;
import ch.section11.tr.mo.MOAEOI;
import ch.section11.tr.mo.MessageSpecType;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.mo.ObjectFactory;
import ch.section11.tr.model.crs.MoCrsConfiguration;
import ch.section11.tr.model.main.MoCrsWorkingItem;
import ch.section11.tr.presentation.AbstractPresenter;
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
import ch.section11.tr.xml.XMLExportService;
import ch.section11.tr.xml.XMLImportService;

import eu.hansolo.medusa.Gauge;
import eu.hansolo.medusa.GaugeBuilder;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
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
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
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
import javafx.stage.FileChooser.ExtensionFilter;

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
 * MO CRS Presenter class for the view.
 * 
 *
 */
public class MoCrsPresenter extends AbstractPresenter implements Initializable {

	final static Logger logger = LoggerFactory.getLogger(MoCrsPresenter.class);
	
	/**
	 * Fills both combos, builds the message spec, reads the doc type back out of a body, and
	 * serves as importer and exporter for the XML services.
	 */
	@Inject
	MacaoUtils moUtils;
	
	/**
	 * Checks whether a workbook needs a password and acts as the Excel importer for
	 * ExcelImportService.
	 */
	@Inject 
	MoCrsXlsmUtils excelUtils;
	
	/**
	 * Used for full-report validation; its tinRule also checks the AEOI ID format on every
	 * general-info change.
	 */
	@Inject 
	MacaoValidator validator;
	
	/**
	 * Each saved work item stores this object, and loading a work item overwrites it through
	 * setConfig. It also supplies the Excel data-dictionary file and sheet.
	 */
	@Inject
	MoCrsConfiguration moConfig;
	
	/**
	 * Last file chosen for XML export or XML load. The service callbacks read this field when they
	 * run, not when their service was started.
	 */
	private File xmlPayload = null;
	
	// general Information
	@FXML private TextField aeoiID_TF;
	@FXML private TextField fiName_INTF;
	/**
	 * Filled with every message type by moUtils in initialize; an empty selection (index below 0)
	 * counts as missing in isGeneralInfoValid.
	 */
	@FXML private ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo;
	/**
	 * Filled by moUtils in initialize. Its value is stored in work items and passed to
	 * account-report generation as the doc type.
	 */
	@FXML private ComboBox<OECDDocTypeIndicEnumType> docTypeCombo;
	@FXML private TextField messageReferenceIDTF;
	/**
	 * Read twice per report: as raw text for the message spec, and through convertZeroLengthToNull
	 * for the account reports.
	 */
	@FXML private TextField corrFileSerialNo_TF;
	/**
	 * Holds the return year. It must be exactly four digits (see isValidDateFormatOrEmpty), and
	 * autocompletion offers the values from the resource bundle.
	 */
	@FXML private TextField reportingPeriodTF;
	@FXML private TextField warning_TF;
	@FXML private TextField contact_TF;
	/**
	 * Overwritten with the current timestamp whenever a report is generated, so Save, Export and
	 * Validate all refresh it.
	 */
	@FXML private TextField fileCreationTS_TF;

	/**
	 * Shows okImage, nokImage or nothing, as chosen by handleGeneralInfoChange.
	 */
	@FXML private ImageView generalImageView;

	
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
		
	// Dashboard
	@FXML private Labeled payloadFileLB;
	@FXML private Labeled payloadFilePathLB;
	@FXML private Labeled payloadFileSavedLB;
	
	@FXML
	private TextArea detailsArea;
	
	@FXML
	private TilePane dashboard;
	
	/**
	 * Mirrors the account-report presenter's account count, amount and residence-country count.
	 * The gauges are refreshed on load, add, and on return to the general-info tab.
	 */
	private Gauge accG = null;
	private Gauge amtG = null;
	private Gauge resCounG = null;
	
	/**
	 * Target of Save. When it is null, Save falls through to Save As; a confirmed Clear resets it
	 * to null.
	 */
	private File workFile = null;
	
	// version is read in initialize from the resource bundle
	private String version = "1.3";	
	
	/**
	 * Comma-split list from the "reportingPeriods" bundle key, used only for autocompletion.
	 */
	private String[] reportingPeriods;
	
	/**
	 * Sub-views are created in initialize and hosted in their tabs; the account-report presenter
	 * owns every account report.
	 */
	private MoCrsAccountreportView acctReportView;
	private MoCrsConfigView configView;
	private MoCrsDeliveryView deliveryView;
	/**
	 * Init method, is called when the view is loaded.
	 * 
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// initialize reporting periods
		reportingPeriods = resources.getString("reportingPeriods").split(",");
		// Offers the bundle's periods as suggestions; free text is still allowed and is checked by
		// the listener.
		TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);	
		
		// Later parsed as BigDecimal for the payload version, so the bundle value must be numeric,
		// e.g. "1.3".
		version = resources.getString("version");
		
		// Shown inside the popover while import or export services run; its text property is bound
		// to the service message.
		progressView = new ProgressView();		
		((ProgressPresenter)progressView.getPresenter()).setCloseButtonListener(eventHandler);
		
		acctReportView = new MoCrsAccountreportView();
		// Each tab gets the root node of its sub-view.
		acctRepTab.setContent(acctReportView.getView());
		
		configView = new MoCrsConfigView();
		configTab.setContent(configView.getView());
		
		
		deliveryView = new MoCrsDeliveryView();
		deliveryTab.setContent(deliveryView.getView());
		
		// set all enums into combobox
		moUtils.fillMessageTypeCombo(messageTypeCombo);
		// The combos must be filled before the general-info checks can find a selection.
		moUtils.fillDocumentTypeCombo(docTypeCombo);
		
		// A single popover is reused by every import and export.
		popover = createPopOver();
		
		this.version = resources.getString("version");
		
		// The tab listener reads the gauges built below; they exist by the time any tab change
		// fires.
		addListener();
		
		// gauges for general Infos
		GaugeBuilder b = GaugeBuilder.create().skinType(Gauge.SkinType.SLIM);
		
		// The same builder is reused, but each call sets its own maximum before build: 4000
		// accounts, 1,000,000 amount, 50 countries, all shown without decimals.
		accG = b.decimals(0).maxValue(4000).prefSize(100, 100).build();
		// getTopicBox wraps each gauge with its caption and colour in a VBox.
		VBox accBox = getTopicBox("ACCOUNTS", Color.rgb(229, 115, 115), accG);
		
		amtG = b.decimals(0).maxValue(1000000).prefSize(100, 100).build();
		VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132), amtG);
		
		resCounG = b.decimals(0).maxValue(50).prefSize(100, 100).build();
		VBox resCounBox = getTopicBox("COUNTRIES", Color.rgb(29, 113, 179), resCounG);
	
		// Boxes are added left to right: accounts, amount, countries.
		dashboard.getChildren().add(accBox);
		dashboard.getChildren().add(amtBox);
		dashboard.getChildren().add(resCounBox);
	
	}
	
	/**
	 * Wires every general-info control to handleGeneralInfoChange, so the status image and
	 * detailsArea are recomputed on each keystroke or selection.
	 */
	private void addListener() {
		// listen on changes of the general information
		messageTypeCombo.setOnAction(event -> {
			handleGeneralInfoChange();
		});
		docTypeCombo.setOnAction(event -> {
			handleGeneralInfoChange();
		});
		messageReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});
		// When the field gains focus while empty, a reference ID is generated from the return year
		// and AEOI ID. If either is missing, detailsArea explains why instead.
		messageReferenceIDTF.focusedProperty().addListener((observable, oldVal, newVal) -> {			
				if (newVal && (Objects.isNull(messageReferenceIDTF.getText()) || messageReferenceIDTF.getText().isEmpty())) {
					setMessageRefID(messageReferenceIDTF);					
				} 
		});
		reportingPeriodTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Re-colours only when the text changed beyond letter case; a null new value skips the
			// colouring but still revalidates below.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// "2023" passes and turns the field near-white; "23" or "20x3" turns it orange-red
				// and writes a message.
				if(isValidDateFormatOrEmpty(reportingPeriodTF)) {
					reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
					detailsArea.clear();

				} else {
					reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
					detailsArea.setText(newValue + " is not a valid date format (yyyy-mm-dd).");

				}
			}
			// Runs in every case. When general info holds data, isGeneralInfoValid then replaces
			// the detailsArea text written above with its own error list, or clears it.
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
		
		// Edits on the account-report tab are not pushed back here, so the gauges and tooltip are
		// pulled from that presenter whenever the general-info tab is selected again.
		tabPane.getSelectionModel().selectedItemProperty().addListener(
	            (ObservableValue<? extends Tab> ov, Tab oldTab, Tab newTab) -> {
	            	if (Objects.nonNull(newTab) && newTab.equals(genInfoTab)) {
	            		accG.setValue(((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfAccounts());
	            		
	            		amtG.setValue(((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getAmount().doubleValue());
	            		
	            		resCounG.setValue(((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfCountries());
	            		
	            		Set<CountryCodeType> list = ((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getResidenceCountrySet();
	            		// Null codes become empty lines. Two codes give one tooltip with two
	            		// lines; their order follows the set's iteration.
	            		String tt = list.stream().map(e -> Objects.nonNull(e) ? e.value() : "").collect(Collectors.joining("\n"));
	            		
	            		resCounG.setTooltip(new Tooltip(tt));
	            		
	            		
	            		// Re-runs validation so the status image matches the fields once the tab
	            		// is shown.
	            		handleGeneralInfoChange();
	            	}
	            });
		
	}
	/**
	 * Not used.
	 * 
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		
	}
	/**
	 * Not used.
	 * 
	 */
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// not used
	}
	/**
	 * Clears all form fields and sets corresponding default values.
	 * 
	 */
	@Override
	public void clearForm() {
		// Clearing each field fires its listener, so handleGeneralInfoChange runs once per cleared
		// control.
		clearGeneralInfoForm();
		((MoCrsAccountreportPresenter)acctReportView.getPresenter()).clearForm();
		// Null blanks the file name, path and saved-time labels and removes their tooltips.
		setFileInfo(null);
		
		// Gauges go back to zero and the country tooltip is emptied. workFile is left as is; only
		// handleClearFormClick resets it.
		accG.setValue(0);		
		amtG.setValue(0.0);		
		resCounG.setValue(0);
		resCounG.setTooltip(new Tooltip());
	}
	/**
	 *  Generates the name of the file from filed of the form;
	 * 
	 * @return
	 */
	public String generateFileName() {
		// An empty reference ID triggers generation first. If the return year or AEOI ID is
		// missing, generation only writes a message, and the empty text is returned as the name.
		String messageRefID = messageReferenceIDTF.getText();
		if (!(Objects.nonNull(messageRefID)) || messageRefID.isEmpty()) {
			handleMessageRefUpdateClick();
			messageRefID = messageReferenceIDTF.getText();
		}
		
		 return messageRefID;
	}
	/**
	 * Handles the action when the user clicks on the open work item button.
	 * 
	 */
	@FXML
	private void handleOpenWork() {
		// The last used folder may be null here; it is passed to initFC as is.
		File iniDir = Utils.getLastUsedFolderAsFile();
		// name will be set from after the user generation of the filename;
		String iniName = null;
		// create filechooser
		initFC("Select CRS Work-File", iniDir, iniName, new ExtensionFilter("TRSuite Workitem", "*.trwi"), new ExtensionFilter("XML", "*.xml"), new ExtensionFilter("All File", "*.*"));
		
		// Cancelling returns null and leaves the current workFile untouched.
		File tmpworkFile = fC.showOpenDialog(manager.getStage());
		if (tmpworkFile != null) {
			workFile = tmpworkFile;
			loadWork();			
		}
	}
	/**
	 * Handles the action when the user clicks on the save button.
	 * 
	 */
	@FXML
	private void handleSaveWork() {
		// Saves in place when a work file is known; otherwise the user is asked for one.
		if (Objects.nonNull(workFile)) {
			saveWork();			
		} else {
			handleSaveAsWork();
		}
	}
	/** 
	 * Save work by calling up a file dialog.
	 */
	@FXML
	private void handleSaveAsWork() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		// name will be set from after the user generation of the filename;
		String iniName = null;
		initFC("Save Current Work", iniDir, iniName, new ExtensionFilter("TRSuite work item", "*.trwi"), new ExtensionFilter("XML", "*.xml"), new ExtensionFilter("All File", "*.*"));
		
		// Cancelling sets workFile to null, so saveWork does nothing and the next Save asks again.
		workFile = fC.showSaveDialog(manager.getStage());
		saveWork();
		if (Objects.nonNull(workFile)) {
			// Only a real file choice updates the last used folder.
			Utils.setLastUsedFolder(workFile.getParent());
		}
	}
	
	/**
	 * saves work to file set in workFile. Creates a backup of the file if exists.
	 */
	private void saveWork() {
		// Nothing is written without a target file.
		if (Objects.nonNull(workFile)) {
			if (Files.exists(workFile.toPath())) {
				try {
					
					// The backup name drops the last extension: "/data/report.trwi" gives
					// "/data/report.bak". A path with no dot gets ".bak" appended.
					int index = workFile.getAbsolutePath().lastIndexOf(".");
					String name = index > 0 ? workFile.getAbsolutePath().substring(0, index) : workFile.getAbsolutePath();
					
					Files.copy(workFile.toPath(), new File(name + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
					logger.debug("backup file generated: " + name + ".bak");
					
				} catch (IOException e) {
					logger.error("Cannot generate temporary file.", e);
				}
			}
			ArrayList<String> errorsList = new ArrayList<String>();
			MoCrsWorkingItem workItem = new MoCrsWorkingItem();
			workItem.setCrsConfig(moConfig);
			// The report is rebuilt from the current form and the error list is not shown.
			// Building it also stamps fileCreationTS_TF with the current time.
			workItem.setAEOIReport(generateMOAEOIReport(null, errorsList));
			// Stored separately so that loading can fall back on it when the body yields no doc
			// type.
			workItem.setDocTypeIndic((OECDDocTypeIndicEnumType)docTypeCombo.getValue());
			logger.info("Saving work to file: " + workFile.getAbsolutePath());		
			
			try {
				JAXBContext context = JAXBContext.newInstance(MoCrsWorkingItem.class);
				Marshaller m = context.createMarshaller();
				// Formatted output keeps the work file readable as indented XML.
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				m.marshal(workItem, workFile);	
				// After a save, the dashboard labels describe the work file.
				setFileInfo(workFile);
				
			} catch (Exception e) {
				// Write or JAXB failures are logged and shown in an error dialog; the backup made
				// above stays in place.
				logger.error("Could not write data to file:\n" 
						+ workFile.getAbsolutePath(), e);
				manager.showError("Saving Failed!", e.toString(), "saving file: " + workFile.getName() + " failed" , "OK");
			}
				
		}
	}
	
	/**
	 * load work from file.
	 * 
	 * @return boolean true if load was run, otherwise false
	 */
	private boolean loadWork() {
		// A null or missing file logs an error and returns false without touching the form.
		if (!Objects.isNull(workFile) && workFile.exists()) {
			logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
			try {
				JAXBContext context = JAXBContext.newInstance(MoCrsWorkingItem.class);
				Unmarshaller um = context.createUnmarshaller();
				// Any parse failure or wrong root type lands in the catch below, which returns
				// false with only a log entry.
				MoCrsWorkingItem workItem = (MoCrsWorkingItem)um.unmarshal(workFile);
				  
				if (Objects.nonNull(workItem)) {
					if (Objects.nonNull(workItem.getCrsConfig())) {
						// Replaces the shared configuration first, then has the config presenter
						// refresh its fields from it.
						moConfig.setConfig(workItem.getCrsConfig());
						((MoCrsConfigPresenter)(configView.getPresenter())).setValuesFromConfig();
					}
					
					// The stored doc type goes in as its string value; setMOAEOIReport turns it
					// back into the enum.
					setMOAEOIReport(workItem.getAEOIReport(), Objects.nonNull(workItem.getDocTypeIndic()) ? workItem.getDocTypeIndic().value() : null);
					
				} 
				// The last used folder moves to the work file's folder only after a successful
				// load.
				Utils.setLastUsedFolder(workFile.getParent());
				return true;
			} catch (Exception e) {
				logger.error("Could not load data from file:\n" 
						+ workFile.getAbsolutePath(), e);
				return false;
			}			
		} else {
			logger.error("work file parameter was null or file does not exist");
			return false;
		}
		
	}
	/**
	 * set the Form values from the given MOAEOIReport value.
	 * @param aeoiReport
	 */
	private void setMOAEOIReport(MOAEOI aeoiReport, String docType) {
		// A null report changes nothing.
		if (Objects.nonNull(aeoiReport)) {
			// Copies the message spec into the general-info fields; each field set fires its
			// change listener.
			setMessageSpecType(aeoiReport.getMessageSpec(), false);
					
			CrsBodyType crsBody = aeoiReport.getCrsBody();
			if (Objects.nonNull(crsBody)) {
				// The doc type is read from the body first. The given string is used only when the
				// body yields none, and an unknown string leaves it null.
				OECDDocTypeIndicEnumType docTypeT = moUtils.getDocumentType(crsBody);
				// use the doc type from the payload, otherwise the given doc type
				if (Objects.isNull(docTypeT) && Objects.nonNull(docType)) {
					try {
						docTypeT = OECDDocTypeIndicEnumType.fromValue(docType);
					} catch (Exception e) {
						// type not found
					}
				}				
				// The chosen doc type, possibly null, becomes the combo's selection.
				docTypeCombo.getSelectionModel().select(docTypeT);
				
				ReportingGroup repGrp = crsBody.getReportingGroup();
				if (Objects.nonNull(repGrp)) {					
					((MoCrsAccountreportPresenter)acctReportView.getPresenter()).setAccountReports(repGrp.getAccountReport());
					
					accG.setValue(((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfAccounts());
            		amtG.setValue(((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getAmount().doubleValue());
            		resCounG.setValue(((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfCountries());
            		Set<CountryCodeType> list = ((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getResidenceCountrySet();
            		// Unlike the tab listener, null codes are not mapped here; any exception while
            		// building the text keeps the previous tooltip.
            		try {
            			String tt = list.stream().map(e -> e.value()).collect(Collectors.joining("\n"));
                		resCounG.setTooltip(new Tooltip(tt));
            		} catch (Exception e) {
            			// can happen, just continue without tooltip
            		}        		
				}	
				
			}
		}
	}
	
	/**
	 * add the data of the given MOAEOIReport value.
	 * @param aeoiReport
	 */
	private void addMOAEOIReport(MOAEOI aeoiReport) {		
		// Used in add mode. Only the account reports are appended, through addAccountReports; the
		// message spec is ignored, so general info keeps its current values.
		if (Objects.nonNull(aeoiReport)) {
			CrsBodyType crsBody = aeoiReport.getCrsBody();
			if (Objects.nonNull(crsBody)) {
				ReportingGroup repGrp = crsBody.getReportingGroup();
				if (Objects.nonNull(repGrp)) {					
					((MoCrsAccountreportPresenter)acctReportView.getPresenter()).addAccountReports(repGrp.getAccountReport());
				
					accG.setValue(((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfAccounts());
            		amtG.setValue(((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getAmount().doubleValue());
            		resCounG.setValue(((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getNumberOfCountries());
            		Set<CountryCodeType> list = ((MoCrsAccountreportPresenter)acctReportView.getPresenter()).getResidenceCountrySet();
            		try {
            			String tt = list.stream().map(e -> e.value()).collect(Collectors.joining("\n"));
                		resCounG.setTooltip(new Tooltip(tt));
            		} catch (Exception e) {
            			// can happen, just continue without tooltip
            		}
				}				
			}
		}
	}
	/**
	 * Sets the values from the given <code>MessageSpecType</code> into the corresponding form fields.
	 * 
	 * @param msgSpec <code>MessageSpecType</code> values
	 * @param fromConfig not evaluated
	 */
	private void setMessageSpecType(MessageSpecType msgSpec, boolean fromConfig) {
		// A null message spec leaves every field as it is.
		if (Objects.nonNull(msgSpec)) {
			setTextInputControlSave(msgSpec.getAeoiId(), aeoiID_TF);
			setTextInputControlSave(msgSpec.getAttentionNote(), warning_TF);
			setTextInputControlSave(msgSpec.getContact(), contact_TF);			
			setTextInputControlSave(msgSpec.getFIName(), fiName_INTF);
			
			// Setting the reference ID fires its text listener and so revalidates.
			setTextInputControlSave(msgSpec.getMessageRefId(), messageReferenceIDTF);
		
			// Timestamp and return year go through setTextFieldSave, the text fields through
			// setTextInputControlSave.
			setTextFieldSave(msgSpec.getTimestamp(), fileCreationTS_TF);			
			setTextFieldSave(msgSpec.getReturnYear(), reportingPeriodTF);			

			// Selects the message-type indicator from the spec.
			messageTypeCombo.getSelectionModel().select(msgSpec.getMessageTypeIndic());
			
		}
	}
	
	/**
	 * Handles the action if the Excport XML button is clicked. The report is generated from the
	 * form input and finally saved as XML file.
	 * 
	 * 
	 */
	@FXML
	private void handleExportMOCRSClick() {
		// Falls back to the master-data working directory when no last used folder is recorded.
		File iniDir = Utils.getLastUsedFolderAsFile();		
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		
		// Only an existing directory is used as the chooser's start folder.
		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}
		// create filechooser
		initFC("Select Report Filename", iniDir, generateFileName(), new ExtensionFilter("XML", "*.xml"), new ExtensionFilter("All File", "*.*"));
		
		// Null means the user cancelled, and nothing is exported.
		xmlPayload = fC.showSaveDialog(manager.getStage());
		
		if (Objects.nonNull(xmlPayload)) {
			ArrayList<String> errorsList = new ArrayList<String>();
			// The payload is built on the FX thread before the service starts, so edits made
			// during the export do not reach the file.
			MOAEOI payload = generateMOAEOIReport(null, errorsList);
			
			// create export service
			XMLExportService<MOAEOI> expService = new XMLExportService<MOAEOI>();
			// The service writes the payload to the chosen file, with moUtils as the exporter.
			expService.setExportFile(xmlPayload);
			expService.setPayload(payload);
			expService.setExporter(moUtils);
			
			// While the service runs, both the progress popover text and detailsArea follow the
			// service message.
			ProgressPresenter pgp = (ProgressPresenter)progressView.getPresenter();
			pgp.getTextProperty().bind(expService.messageProperty());
			detailsArea.textProperty().bind(expService.messageProperty());
			// service ended with success
			expService.setOnSucceeded(event -> {
					// remove bindings to services
					pgp.getTextProperty().unbind();
					// Both bindings are removed before setText, because JavaFX refuses to set a
					// bound property.
					detailsArea.textProperty().unbind();
					// retrieve result
					@SuppressWarnings("unchecked")
					ExportServiceResult result = (ExportServiceResult)expService.getValue();
					// The created flag, not the error message, decides between success and the
					// error dialog.
					boolean created = result.isSuccessfull();
										
					popover.hide();
				
					String errorMessage = result.getErrorMessage();		
										
					// The export outcome, with or without errors, is always written to detailsArea
					// first.
					if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
						detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
					} else {
						detailsArea.setText("No Errors during export of file: " + xmlPayload.getName());
					}

					if (created) {
						// show the timestamp of the exported payload
						if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())) {
							// Shows the timestamp that went into the exported payload, which
							// generateMOAEOIReport had already written to the field.
							setTextFieldSave(payload.getMessageSpec().getTimestamp(), fileCreationTS_TF);
						} 
						
						// An empty message means a plain notification; a non-empty one means the
						// file was written with warnings.
						if (errorMessage.isEmpty()) {
							setFileInfo(xmlPayload);
							manager.showNotification("Saving successfull", "File " + xmlPayload.getName() + " saved,", true);
						} else {
							setFileInfo(xmlPayload);
							manager.showWarning("Saved with Warnings!", errorMessage, "Saving file: " + xmlPayload.getName() + " done with warnings." , "OK");
							detailsArea.setText(errorMessage);
						}						
						
					} else {
						// When the file was not created, an error dialog shows the service's
						// message.
						manager.showError("Saving Failed!", errorMessage, "saving file: " + xmlPayload.getName() + " failed" , "OK");
						detailsArea.setText(errorMessage);

					}
				}
			);
			// in case of failed
			expService.setOnFailed(event -> {
					// On an unexpected exception, detailsArea is unbound and the exception text is
					// shown in a validation-error dialog and logged.
					detailsArea.textProperty().unbind();
					List<String> errors = new ArrayList<>();
					errors.add("Unexpected error occured, check application log for further details: " + expService.getException().toString());
					logger.error("Unexpected error occured", expService.getException());
					if (errors.size() > 0) {
						manager.showValidationError2("Errors during import", errors);
					}
				}
			);
			// start service
			expService.start();									
			// The popover stays open until the success handler hides it.
			popover.setAutoHide(false);
			// The progress view is shown in the popover, pointing at detailsArea.
			showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
			// add location to user last used location
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
		
	}
	/** 
	 * generate OECD MOAEOI report.
	 * 
	 */
	private MOAEOI generateMOAEOIReport(String fileName, ArrayList<String> errors) {
		// Builds a fresh MOAEOI on each call from the general-info fields and the account-report
		// presenter.
		ObjectFactory objF = new ObjectFactory();
		MOAEOI payload = objF.createMOAEOI();
		
		// A null error list is replaced by a local one, so callers may pass null.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		
		// A null fileName keeps the reference ID currently in the field.
		payload.setMessageSpec(generateMessageSpec(fileName, errors));
		try {
			// Calendar months are zero-based, hence MONTH + 1. With milliseconds and timezone left
			// undefined, the timestamp serializes as date and time to the second, with no fraction
			// or offset.
			GregorianCalendar gC = new GregorianCalendar();
		    DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
		    XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar(
		        gC.get(Calendar.YEAR), gC.get(Calendar.MONTH) + 1, gC.get(Calendar.DAY_OF_MONTH),
		        gC.get(Calendar.HOUR_OF_DAY), gC.get(Calendar.MINUTE), gC.get(Calendar.SECOND), DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
		    payload.getMessageSpec().setTimestamp(now);
		    // The same timestamp is mirrored into the form, so every report build updates the
		    // field.
		    fileCreationTS_TF.setText(now.toString());
		} catch (Exception e) {
			// this should not happen
			logger.error("Cannot set current time.", e);
		}
		
		// The bundle version is parsed here; a non-numeric value would throw NumberFormatException
		// out of this method.
		payload.setVersion(new BigDecimal(version));
		
		// With no selection this is null, and null is passed on to body generation.
		OECDDocTypeIndicEnumType docType = (OECDDocTypeIndicEnumType) docTypeCombo.getValue();
		
		// generate the report body
		CrsBodyType crsbody = getCrsBody(docType, errors);
		payload.setCrsBody(crsbody);	
		
		return payload;
	}
	/** 	  
	 * generates the CrsBody for MOAEOIReport
	 * @return CrsBody
	 */
	private CrsBodyType getCrsBody(OECDDocTypeIndicEnumType docType, ArrayList<String> errors) {
		
		// Builds a body with one reporting group that holds every account report from the
		// account-report presenter.
		ObjectFactory oFac = new ObjectFactory();
		
		CrsBodyType body = oFac.createCrsBodyType();
		
		ReportingGroup repFiGrp = oFac.createCrsBodyTypeReportingGroup();
		
		// The serial text is passed through convertZeroLengthToNull before it is handed on.
		String corrFileSerialNumber = MacaoUtils.convertZeroLengthToNull(corrFileSerialNo_TF.getText());
		
		
		// The account-report presenter builds the account reports from the given doc type and
		// serial number.
		List<CorrectableAccountReportType> accReportList = ((MoCrsAccountreportPresenter)acctReportView.getPresenter()).generateAccountHolderList(docType, corrFileSerialNumber);
				
		// The generated list is added to the group's live account-report list.
		repFiGrp.getAccountReport().addAll(accReportList);
		body.setReportingGroup(repFiGrp);
		
		return body;
	}
	/**
	 * generates the message spec type
	 * @return
	 */
	private MessageSpecType generateMessageSpec(String fileName, ArrayList<String> errors) {
		
		// A null error list is replaced by a local one.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		String aeoID = aeoiID_TF.getText();
		
		String fiName = fiName_INTF.getText();
		
		// Null when no message type is selected; it is passed on as is.
		CrsMessageTypeIndicEnumType mTypeInd = messageTypeCombo.getSelectionModel().getSelectedItem();
		
		String messageRefID = null;
		// A non-empty fileName overrides the reference ID and is written back into the field;
		// every call in this class passes null, so the field text is used.
		if (MacaoUtils.nonNullNonEmpty(fileName)) {
			messageRefID = fileName;
			setTextInputControlSave(fileName, messageReferenceIDTF);
		} else {
			messageRefID = messageReferenceIDTF.getText();
		}
		String returnYear = reportingPeriodTF.getText();
		
		String corrFileID = corrFileSerialNo_TF.getText();
		String attNote = warning_TF.getText();
		String contact = contact_TF.getText();
		
		// moUtils assembles the spec and may add problems to errors, which callers then combine
		// with validator output.
		return moUtils.generateMessageTypeSpec(aeoID, fiName, mTypeInd, messageRefID,
				returnYear, corrFileID, attNote, contact, errors);
		
	}
	
	/**
	 * reset all document reference IDs of all entries
	 * 
	 */
	@FXML
	private void handleResetAllDocRefIDs() {
		// Asks for confirmation first, because every existing document reference ID is replaced.
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Reset all Document Reference IDs?");
		dialog.setContentText("All existing document reference IDs will be replaced.");
		Optional<ButtonType> result = dialog.showAndWait();
		// Only the OK button proceeds.
		if (result.get() == ButtonType.OK) {
			resetAllDocRefIDs();
		}			
	}
	/** 
	 * resets all document reference IDs of all entries
	 */
	private void resetAllDocRefIDs() {
		((MoCrsAccountreportPresenter)acctReportView.getPresenter()).resetAllDocRefIDs();
	}
	
	/** 
	 * Sets the message reference field.
	 */
	@FXML
	private void handleMessageRefUpdateClick() {
		// Unlike the focus listener, this overwrites any reference ID already present.
		setMessageRefID(messageReferenceIDTF);
	}
	
	/** 
	 * Generates the message reference ID.
	 * 
	 * @param messageRefField set the value to that the <code>TextField</code>.
	 */
	private void setMessageRefID(TextField messageRefField) {
		// The ID is built from the return year and the AEOI ID, in that order.
		String repYear = reportingPeriodTF.getText();
		String aeoid = aeoiID_TF.getText();
		// A missing return year is reported before a missing AEOI ID, so only the first problem is
		// shown.
		if (isNullOrEmpty(repYear)) {
			detailsArea.setText("Missing Return Year value, cannot generate a valid Message Reference ID.");
		} else if (isNullOrEmpty(aeoid)) {
			detailsArea.setText("Missing AEOI ID, cannot generate a valid Message Reference ID.");
		} else {
			// CRS_MO builds the ID from [returnYear, aeoiId], and the result goes into the given
			// field.
			setTextInputControlSave(MessageRefIdRules.CRS_MO.getStringInstance(new String[]{repYear, aeoid}), messageRefField);
		}
	}
	
	/**
	 * Shows a dialog, asking the user to confirm to clear all data.
	 * Clears all data from the form if the user confirms the action.
	 */
	@FXML
	public void handleClearFormClick() {
		// Confirms before wiping the form and forgetting the work file.
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Clear all data?");
		dialog.setContentText("All entered data will be removed.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			clearForm();
			// Reset here, not in clearForm, so the next Save asks for a file after a confirmed
			// clear.
			workFile = null;
		}			
	}
	
	/**
	 * Clears the general-info section only; the account reports and gauges are left to clearForm.
	 */
	@FXML
	private void clearGeneralInfoForm() {
		// Each clear fires that field's listener and revalidates.
		messageReferenceIDTF.clear();
		reportingPeriodTF.clear();
		aeoiID_TF.clear();
		fiName_INTF.clear();
		warning_TF.clear();
		contact_TF.clear();
		fileCreationTS_TF.clear();
		corrFileSerialNo_TF.clear();
		// Clearing the combo selections makes their index -1, which the checks treat as not
		// selected.
		messageTypeCombo.getSelectionModel().clearSelection();
		docTypeCombo.getSelectionModel().clearSelection();
		
		// The status image is removed last, after the listeners have run.
		generalImageView.setImage(null);
	}
	

	/**
	 * Generate bean data from input and validate the values. If any validation error occurs, 
	 * an error dialog will be displayed.
	 * 
	 */
	@FXML
	private void handleValidateCRSClick() {
		// Validation goes through generateMOAEOIReport, so it also restamps fileCreationTS_TF.
		logger.debug("handleValidateCRSClick");
		ArrayList<String> errors = new ArrayList<String>();
		
		// Without an injected validator, only the errors collected while building the report are
		// shown.
		if (Objects.nonNull(validator)) {			
			boolean checkTIN = true;
			boolean checkDocRef = true;
			// TIN and document-reference checks are both on, and the validator appends to the same
			// list that report building filled.
			validator.isValid(generateMOAEOIReport(null, errors), checkTIN, checkDocRef, errors);
		}
		
		if (errors.size() > 0) {
			// ["a","b"] joins to "a\n • b"; the " • " prefix below then gives " • a\n • b".
			String errorMsg = errors.stream().collect(Collectors.joining("\n • "));
			logger.debug("Following validation checks failed:\n" + errorMsg);
			detailsArea.setText("Following validation checks failed:\n\n" + " • " + errorMsg);
			// Errors go to detailsArea and to the validation-error panel.
			manager.showValidationError("", errors);			
		} else {
			
			detailsArea.setText("No errors found.");
			// A clean result closes any open validation-error panel before the success
			// notification.
			manager.clearAndCloseValidationError();
			manager.showNotification("Validation successfull", "No errors found.", true);
		}	
		
	}
	
	/**
	 * handles the change of the values in the general information part.
	 * Checks the data validity and sets the data for the dashboard.
	 */
	private void handleGeneralInfoChange() {
		// Three states: no data shows no image, valid data shows okImage, invalid data shows
		// nokImage.
		if (generalInfoContainsData()) {			
			if (isGeneralInfoValid()) {
				generalImageView.setImage(okImage);
			} else {
				generalImageView.setImage(nokImage);
			}
		} else {
			// if no data set image view to null
			generalImageView.setImage(null);
			detailsArea.clear();
		}		
		
	}
	
	/**
	 * True as soon as any one of the eight text fields has text or either combo has a selection.
	 */
	private boolean generalInfoContainsData() {
		return !(isNullOrEmpty(this.messageReferenceIDTF) && isNullOrEmpty(this.reportingPeriodTF) && isNullOrEmpty(this.fiName_INTF)
				&& isNullOrEmpty(this.aeoiID_TF) && isNullOrEmpty(this.corrFileSerialNo_TF) && isNullOrEmpty(this.warning_TF) && isNullOrEmpty(this.contact_TF)
				&& isNullOrEmpty(this.fileCreationTS_TF)

				&& this.docTypeCombo.getSelectionModel().getSelectedIndex() < 0
				&& this.messageTypeCombo.getSelectionModel().getSelectedIndex() < 0

				);
	}
	
	/**
	 * Checks only the general-info fields and writes any problems to detailsArea, one per line.
	 */
	private boolean isGeneralInfoValid() {
		boolean retVal = true;
		
		ArrayList<String> errors = new ArrayList<String>();
		
		// The list starts empty, so iniSize is 0 and any added entry makes the result false.
		int iniSize = errors.size();
		
		if (isNullOrEmpty(this.messageReferenceIDTF)) {
			errors.add("Message Reference ID not set");
		}
		if (isNullOrEmpty(this.reportingPeriodTF)) {
			errors.add("Return Year is missing");
		} else {
			// A year that is present but not exactly four digits is reported with the rejected
			// text.
			if (!isValidDateFormatOrEmpty(this.reportingPeriodTF)) {
				errors.add("Return Year is not a number (YYYY): " + reportingPeriodTF.getText());
			}
		}
		
		if (isNullOrEmpty(this.fiName_INTF)) {
			errors.add("Name of the FI as registered in the AEOI Portal needs to be set");
		}		
		if (isNullOrEmpty(this.aeoiID_TF)) {
			errors.add("AEOI ID of reporting FI needs to be set.");
		} else if (!validator.tinRule().isValid(this.aeoiID_TF.getText())) {
			errors.add("AEOI ID has a wrong format. Expected format: [A-Z]{2}[0-9]{5}");
		}
		
		if (docTypeCombo.getSelectionModel().getSelectedIndex() < 0) {
			errors.add("Document Type needs to be selected.");
		}
		if (messageTypeCombo.getSelectionModel().getSelectedIndex() < 0) {
			errors.add("Message Type needs to be selected");
		}
		
		if (!isNullOrEmpty(this.warning_TF)) {
			// Attention note limit: a 151-character note adds "Attention note exceeds max length:
			// 151 > 150".
			if (this.warning_TF.getText().length() > 150) {
				errors.add("Attention note exceeds max length: " + warning_TF.getText().length() + " > 150");
			}
		}

		if (!isNullOrEmpty(this.contact_TF)) {
			// Contact limit is 120 characters, checked the same way.
			if (this.contact_TF.getText().length() > 120) {
				errors.add("Contacte exceeds max length: " + contact_TF.getText().length() + " > 120");
			}
		}
		
		// Valid only when no check added an error.
		retVal = iniSize == errors.size();
		
		if (!retVal) {
			// On failure, detailsArea lists the errors, one per line; otherwise it is cleared.
			detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
		} else {
			detailsArea.clear();
		}
		
		return retVal;
		
	}
	
	/**
	 * Accepts an empty field, or exactly four digits that SimpleDateFormat also accepts as a year.
	 */
	@Override
	protected boolean isValidDateFormatOrEmpty(TextField field) {
		// A null field or null text is rejected, while an empty string is accepted as "not yet
		// entered".
		if (!(Objects.nonNull(field)) || !Objects.nonNull(field.getText())) {
			return false;
		} else {
			if (field.getText().isEmpty()) {
				return true;
			} else {
				// Pattern.matches needs the whole text to match: "2023" passes, while "2023 ",
				// "20234" and "23" are rejected.
				if (!Pattern.matches("^\\d{4}" , field.getText())) {
					return false;
				} else {
					// Non-lenient parsing is a second check on the four digits; a ParseException
					// gives false.
					SimpleDateFormat df = new SimpleDateFormat("yyyy");
					df.setLenient(false);
					try {
						df.parse(field.getText());
					    return true;
					} catch (ParseException ex) {
					    return false;
					}	
				}				
			}
		}
		
	}
	/**
	 * set file name and creation time into labels.
	 * 
	 * @param f
	 */
	protected void setFileInfo(File f) {
		// Fills the name, path and last-saved time labels, each with a tooltip showing the full
		// text.
		if (Objects.nonNull(f)) {
			payloadFileLB.setText(f.getName());
			payloadFileLB.setTooltip(new Tooltip(f.getName()));
			payloadFilePathLB.setText(f.getAbsolutePath());
			payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
			// File.lastModified returns 0 for a file that does not exist, which would show the
			// epoch time.
			Date lastModified = new Date(f.lastModified());
			// Uses the default locale's short date and short time style.
			payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));			
		} else {
			// Null blanks all three labels and removes the tooltips.
			payloadFileLB.setText("");
			payloadFileLB.setTooltip(null);
			payloadFilePathLB.setText("");
			payloadFilePathLB.setTooltip(null);
			payloadFileSavedLB.setText("");			
		}		
	}
	
	@FXML
	private void handleLoadMOCRSXMLClick() {
		// Confirms, because loading in replace mode clears the form before importing.
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Load data from File?");
		dialog.setContentText("All entered data will be removed.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			// false selects replace mode: clear first, then set the imported data.
			handleLoadXMLClick(false);
		}
	}
	
	/**
	 * Handles the click for 'Add data'. Asks the user to choose an corresponding option.
	 * 
	 */
	@FXML
	private void handleAddDataClick() {
		// handleAddResult tells the choices apart by button data for the XML entry and by the
		// exact label text for the Excel entry, so these labels must stay in step with it.
		List<CommandLinksButtonType> links = Arrays.asList(
		       new CommandLinksButtonType("Add data from OECD CRS XML File", "Here you choose an existing MO CRS XML file to be added.", true),
		       new CommandLinksButtonType("Add data from Excel File", "Here you add relevant data from a provided excel sheet", false), 
		       new CommandLinksButtonType("Cancel", "Nothing to do for now.", false)
		);
		 
		CommandLinksDialog dlg = new CommandLinksDialog(links);
		dlg.setTitle("Add data");
		dlg.getDialogPane().setContentText("Please select your source for the import?");
		
		 
		Optional<ButtonType> result = dlg.showAndWait();
		// Closing the dialog without a choice gives an empty Optional, and nothing happens.
		result.ifPresent(rs -> handleAddResult(rs));
	}
	
	/**
	 * handler for the choosen option at addData dailog.
	 * @param result the <code>ButtonType</code>object for the choosen option.
	 * 
	 */
	private void handleAddResult(ButtonType result) {
		// The XML entry is recognised by its OK_DONE button data and loads in add mode.
		if (result.getButtonData() == ButtonData.OK_DONE) {
			handleLoadXMLClick(true);
			
		} else if (!(result.getButtonData() == ButtonData.CANCEL_CLOSE) && !(result.getText().equals("Cancel"))) {
			// The Excel entry is recognised by its label text; Cancel falls through and does
			// nothing.
			if (result.getText().equals("Add data from Excel File")) {
				handleLoadXLSClick(true);
			}
		}
		
	}
	
   /** 
    * Calls a file chooser, imports the XML file handed over and set the data 
    * into the corresponding fields.
    * 
    * @param addData determines if to clear data before adding the content of the file. 
    * if true data is not cleared before adding the data of the given file.
    */
	private void handleLoadXMLClick(boolean addData) {
		// Shared by Load (addData false) and Add (addData true).
		logger.debug("handleLoadXMLClick");
		File iniDir = Utils.getLastUsedFolderAsFile();		
		// Falls back to the master-data working directory when no folder is recorded.
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		// create filechooser
		initFC("Select MO CRS XML v1.1 File to load", iniDir, null, new ExtensionFilter("XML", "*.xml"), new ExtensionFilter("All File", "*.*"));
		
		// Null means cancelled, and the method ends without clearing anything.
		xmlPayload = fC.showOpenDialog(manager.getStage());
		
		if (Objects.nonNull(xmlPayload)) {			
			// In replace mode the form is cleared before the import starts, so the old data is
			// gone even if the import then fails.
			if (!addData) {
				// clear form
				clearForm();
			}
			ArrayList<String> errors = new ArrayList<String>();
			boolean cont = true;
			if (cont) {
				// create import service
				XMLImportService<MOAEOI> impService = new XMLImportService<MOAEOI>();
				// The service parses the chosen file, with moUtils as the importer.
				impService.setImportFile(xmlPayload);
				impService.setType(64);
				impService.setImporter(moUtils);
				
				ProgressPresenter pgp = (ProgressPresenter)progressView.getPresenter();
				// Progress text and detailsArea follow the service message until the handlers
				// unbind them.
				pgp.getTextProperty().bind(impService.messageProperty());
				detailsArea.textProperty().bind(impService.messageProperty());
				
				// service ended with success
				impService.setOnSucceeded(event -> {
					// remove bindings to services
					pgp.getTextProperty().unbind();
					// Unbinding must come before any setText on detailsArea below.
					detailsArea.textProperty().unbind();
					// retrieve result
					@SuppressWarnings("unchecked")
					ImportServiceResult<MOAEOI> result = (ImportServiceResult<MOAEOI>)impService.getValue();
					
					// The parsed report may be null when the import failed.
					MOAEOI aeoiReport = result.getXMLType();
					popover.hide();
					
					String errorMessage = result.getErrorMessage();
										
					if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
						detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
					} else {
						detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
					}
										
					// Three outcomes: report and no message means apply and notify; report with a
					// message means apply and warn; no report means an error dialog.
					if (Objects.nonNull(aeoiReport) && errorMessage.isEmpty()) {
						
						// Add mode appends only the account reports; replace mode also sets the
						// message spec. A null doc type means the body's own type is used.
						if (addData) {
							addMOAEOIReport(aeoiReport);
						} else {
							setMOAEOIReport(aeoiReport, null);
						}
						// After an import, the dashboard labels describe the imported XML file.
						setFileInfo(xmlPayload);
						manager.showNotification("Loading successfull", "File " + xmlPayload.getName() + " loaded.", true);
						
					} else if (Objects.nonNull(aeoiReport) && !errorMessage.isEmpty()) {
						if (addData) {
							addMOAEOIReport(aeoiReport);
						} else {
							setMOAEOIReport(aeoiReport, null);
						}
						setFileInfo(xmlPayload);
						manager.showWarning("Loaded with Warnings!", errorMessage, "Loading file: " + xmlPayload.getName() + " done with warnings." , "OK");
						detailsArea.setText(errorMessage);
					} else {
						// No report came back, so the form keeps whatever it had, which is already
						// cleared in replace mode.
						manager.showError("Loading Failed!", errorMessage, "Loading file: " + xmlPayload.getName() + " failed" , "OK");
						detailsArea.setText(errorMessage);
					}
					}
				);
				// in case of failed
				impService.setOnFailed(event -> {
					// Only detailsArea is unbound here; the exception text goes to the outer
					// errors list and a validation-error dialog.
					detailsArea.textProperty().unbind();
					errors.add("Unexpected error occured, check application log for further details: " 
							+ impService.getException().toString());
					logger.error("Unexpected error occured", impService.getException());
					if (errors.size() > 0) {
						manager.showValidationError2("Errors during import", errors);
					}
				}
			);	
				
			// start service
			impService.start();									
			// The popover stays open until the success handler hides it.
			popover.setAutoHide(false);
			showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
			} else {
				// errors
				manager.showError("Loading Failed!", "No valid HK CRS XML file \n\n" + errors.stream().collect(Collectors.joining("\n")), "Loading file: " + xmlPayload.getName() + " failed" , "OK");
				detailsArea.setText("Loading file: " + xmlPayload.getName() + " failed!\n\nNo valid HK CRS XML file\n\n" + errors.stream().collect(Collectors.joining("\n")));				
			}
			// add location to user last used location
			Utils.setLastUsedFolder(xmlPayload.getParent());
		} 
		
	}
	
	@FXML
	private void handleLoadXLSClick() {
		// Confirms, because a replace-mode Excel import clears the form first.
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Load data from File?");
		dialog.setContentText("All entered data will be removed.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			// false selects replace mode.
			handleLoadXLSClick(false);
		}
	}
	
	/**
	 * Imports a workbook through ExcelImportService in replace or add mode; it runs only when the
	 * configured data-dictionary file exists.
	 */
	private void handleLoadXLSClick(boolean addData) {
		logger.debug("handleLoadXLSClick");
		File iniDir = Utils.getLastUsedFolderAsFile();		
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		
		// create filechooser
		initFC("Select Excel File", iniDir, null, new ExtensionFilter("Excel", "*.xlsm", "*.xlsx"), new ExtensionFilter("All File", "*.*"));
		// Null means cancelled, and nothing is cleared.
		File xlsmFile = fC.showOpenDialog(manager.getStage());
		if (xlsmFile != null) {
			// clear form
			if (!addData) {
				// The clear happens before the data-dictionary check, so a missing dictionary
				// still leaves an emptied form.
				clearForm();
			}
			
			// Created early, so the optional password prompt can set its password.
			ExcelImportService<MOAEOI> impService = new ExcelImportService<MOAEOI>();
			
			// The prompt appears only when excelUtils reports that the workbook needs a password.
			if (excelUtils.isPasswordRequired(xlsmFile)) {
				Dialog<String> dialog = new Dialog<>();
				dialog.setTitle("Password");
				dialog.setHeaderText("This file requires a password.");
				dialog.setContentText("Please enter password:");
				
				// lock.png is looked up relative to this class's package.
				dialog.setGraphic(new ImageView(this.getClass().getResource("lock.png").toString()));
				
				// OK_DONE data makes Decrypt the dialog's confirming button.
				ButtonType loginButtonType = new ButtonType("Decrypt", ButtonData.OK_DONE);
				dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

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
				// Decrypt starts disabled until a password is typed.
				loginButton.setDisable(true);

				password.textProperty().addListener((observable, oldValue, newValue) -> {
				    // A whitespace-only entry keeps Decrypt disabled.
				    loginButton.setDisable(newValue.trim().isEmpty());
				});

				dialog.getDialogPane().setContent(grid);

				// Request focus on the password field by default.
				Platform.runLater(() -> password.requestFocus());

				// Convert the result to the entered password when the decrypt button is clicked.
				dialog.setResultConverter(dialogButton -> {
				    // Decrypt returns the typed password; any other button returns "".
				    if (dialogButton == loginButtonType) {
				        return password.getText();
				    }
				    return "";
				});

				Optional<String> result = dialog.showAndWait();

				// Whatever string the converter returned is handed to the service as the password.
				result.ifPresent(name -> {
					impService.setPassword(result.get());
				});
			}
			
			// Sets the workbook the service will read.
			impService.setImportFile(xlsmFile);
			impService.setType(16);
			
			// The data-dictionary path comes from the shared configuration.
			File excelConfig = new File(moConfig.getExcelConfigFile());
						
			// The dictionary file and sheet tell the importer how to map the workbook; without the
			// file, the import is refused below.
			if (excelConfig.exists()) {			
				impService.setExcelTemplateConfigFile(excelConfig);
				impService.setExcelTemplateConfigSheet(moConfig.getExcelConfigSheet());
				impService.setExcelImporter(excelUtils);
				
				ProgressPresenter pgp = (ProgressPresenter)progressView.getPresenter();
				pgp.getTextProperty().bind(impService.messageProperty());
				detailsArea.textProperty().bind(impService.messageProperty());
				
				// service ended with success
				impService.setOnSucceeded(event -> {
					// remove bindings to services
					pgp.getTextProperty().unbind();
					detailsArea.textProperty().unbind();
					// retrieve result
					@SuppressWarnings("unchecked")
					ImportServiceResult<MOAEOI> result = (ImportServiceResult<MOAEOI>)impService.getValue();
					
					MOAEOI aeoiReport = result.getXMLType();
					// The workbook's document type is used only as a fallback when the parsed body
					// has none.
					String docType = result.getDocumentType();
					popover.hide();
					
					String errorMessage = result.getErrorMessage();
										
					if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
						detailsArea.setText("Errors during file: " + xlsmFile.getName() + " failed!\n\n" + errorMessage);
					} else {
						detailsArea.setText("No Errors during import of file: " + xlsmFile.getName());
					}
										
					// Same three outcomes as the XML import, but the file labels are not updated
					// for Excel imports.
					if (Objects.nonNull(aeoiReport) && errorMessage.isEmpty()) {
						if (addData) {
							addMOAEOIReport(aeoiReport);
						} else {
							setMOAEOIReport(aeoiReport, docType);
						}
						
						// A clean import gets a plain notification.
						manager.showNotification("Import successfull", "File " + xlsmFile.getName() + " imported with no errors or warnings.", true);
						
					} else if (Objects.nonNull(aeoiReport) && !errorMessage.isEmpty()) {
						if (addData) {
							addMOAEOIReport(aeoiReport);
						} else {
							setMOAEOIReport(aeoiReport, docType);
						}						
						// A report with a message is applied and shown as a warning.
						manager.showWarning("Excel Import with Warnings!", errorMessage, "Import of File: " + xlsmFile.getName() + " done with warnings." , "OK");
						detailsArea.setText(errorMessage);
					} else {
						// No report means an error dialog, and the form is left as it was after
						// the optional clear.
						manager.showError("Excel Import Failed!", errorMessage, "Import of File: " + xlsmFile.getName() + " failed" , "OK");
						detailsArea.setText(errorMessage);
					}
				}
				);
				
				// in case of failed
				impService.setOnFailed(event -> {
					// On an unexpected exception, detailsArea is unbound and the exception is
					// logged and shown in a validation-error dialog.
					detailsArea.textProperty().unbind();
					List<String> errors = new ArrayList<>();
					errors.add("Unexpected error occured, check application log for further details: " + impService.getException().toString());
					logger.error("Unexpected error occured", impService.getException());
					if (errors.size() > 0) {
						manager.showValidationError2("Errors during import", errors);
					}
				}
				);				
					
				// start service
				impService.start();				
		       
					
				// The popover stays open until the success handler hides it.
				popover.setAutoHide(false);
				showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
				// change last used path
		    	Utils.setLastUsedFolder(xlsmFile.getParent());
			} else {
				 // The import is refused with an error naming the missing dictionary path.
				 manager.showError("Excel Import Failed!", "No data dictionary set or file does not exist: " + moConfig.getExcelConfigFile(), "Import of File: " + xlsmFile.getName() + " failed" , "OK");
				 detailsArea.setText("No data dictionary set or file does not exist: " + moConfig.getExcelConfigFile());
				 
			}
		} 
	}
	  /**
	 *  Set the working file and calls load work.
	 *  
	 * @param workItemFile the new work file
	 * @return true if work was loaded, false if not.
	 */
	public boolean loadWork(File workItemFile) {
			// Entry point for opening a work item from outside this view.
			boolean retVal = false;
			if (Objects.nonNull(workItemFile)) {
				workFile = workItemFile;
				// The file becomes the new Save target before loading, even when the load then
				// fails.
				retVal = loadWork();
			} else {
				// A null file returns false and leaves the current workFile unchanged.
				retVal = false;
			}
			
			return retVal;
		}


}
