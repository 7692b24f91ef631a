/*
 * Drives the JavaFX screen for a China CRS report. The screen has a general-info tab for the
 * message header fields, an account-report sub-view and a config sub-view, with three gauges that
 * summarise the accounts. The data can be saved to and loaded from a JAXB work-item file. CNCRS
 * XML files can be imported or exported, and Excel sheets imported, through background services
 * whose progress is shown in a popover. Every path that builds a report goes through
 * generateCNCRSReport, which reads the form and the account presenter. initialize must run first,
 * because it creates the sub-views, gauges and popover that all other methods use.
 */
package ch.section11.tr.presentation.cn;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.cn.AccountReportType;
import ch.section11.tr.crs.cn.AccountTreatmentType;
import ch.section11.tr.crs.cn.CNCRS;
import ch.section11.tr.crs.cn.CNCRS.ReportingGroup;
import ch.section11.tr.crs.cn.CountryCodeType;
import ch.section11.tr.crs.cn.DocTypeIndicEnumType;
import ch.section11.tr.crs.cn.MessageHeaderType;
import ch.section11.tr.crs.cn.MessageTypeEnumType;
import ch.section11.tr.crs.cn.ObjectFactory;
import ch.section11.tr.crs.validators.ChinaValidator;
import ch.section11.tr.model.main.CN_CRS_WorkingItem;
import ch.section11.tr.presentation.AccountListFindingNavigator;
import ch.section11.tr.presentation.ServiceBindings;
import ch.section11.tr.presentation.cn.cncrsacctrep.CnCrsAcctrepPresenter;
import ch.section11.tr.presentation.cn.cncrsacctrep.CnCrsAcctrepView;
import ch.section11.tr.presentation.cn.cncrsconfig.CnCrsConfigPresenter;
import ch.section11.tr.presentation.cn.cncrsconfig.CnCrsConfigView;
import ch.section11.tr.presentation.crs.CrsPresenterHelper;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.DocRefIdRules;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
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
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;

import jfxtras.scene.layout.GridPane;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.controlsfx.dialog.CommandLinksDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CncrsPresenter extends AbstractCNPresenter  {
	
	/**
	 * Shared by the instance methods to log file operations, merges and validation results.
	 */
	static final Logger logger = LoggerFactory.getLogger(CncrsPresenter.class);
	
	/**
	 * Injected validator; when injection leaves it null, handleValidateCRSClick reports that
	 * nothing was checked instead of failing.
	 */
	@Inject
	ChinaValidator validator;
    
	/**
	 * Key under which this screen's findings are registered with the manager; clearForm,
	 * setCNCRSReport and validation all use the same key, so they act on one findings entry.
	 */
	public static final String FINDINGS_TITLE = "China CRS Validation";
	
    /**
     * Last XML file chosen for export or import; the service success handlers read it to name the
     * file in messages and file labels.
     */
    private File xmlPayload = null;
    
    @FXML
    private TextField reportingID_TF;
    @FXML
    private TextField fiID_INTF;
    @FXML
    private ComboBox<MessageTypeEnumType> messageTypeCombo;
    @FXML
    private ComboBox<DocTypeIndicEnumType> docTypeCombo;
    @FXML
    private TextField messageReferenceIDTF;
    @FXML
    private TextField reportingPeriodTF;
    @FXML
    private TextField fileCreationTS_TF;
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
    private Labeled payloadFileLB;
    @FXML
    private Labeled payloadFilePathLB;
    @FXML
    private Labeled payloadFileSavedLB;
        
    @FXML
    private TextArea detailsArea;
    
    @FXML
    private TilePane    dashboard;
    
    /**
     * Dashboard gauges for account count, total amount and residence-country count; they are
     * created in initialize and refreshed whenever the account list changes or the general-info
     * tab is shown again.
     */
    private Gauge accG = null;
    private Gauge amtG = null;
    private Gauge resCounG = null;
    /**
     * Target of save and load for work items; null means the next save asks for a file name.
     */
    private File workFile = null;
	/**
	 * Written into every generated CNCRS payload; the default is replaced by the resource bundle
	 * value in initialize.
	 */
	private String version = "1.0";
    /**
     * Autocompletion suggestions for the reporting period, split on commas from the resource key
     * reportingPeriods.
     */
    private String[] reportingPeriods;
    
	private CnCrsAcctrepView acctReportView;
	private CnCrsConfigView configView;
    /**
     * Matches a full China CRS message reference id of 29 characters: group 1 is RE or TR plus 14
     * letters or digits plus 4 digits (20 characters), group 2 is the due diligence letter P or N
     * at index 20, and group 3 is 8 digits.
     */
    private static final Pattern CN_MESSAGE_REF_ID = Pattern
	.compile("((?:RE|TR)[A-Z0-9]{14}[0-9]{4})([PN])([0-9]{8})");

	/**
	 * Builds the screen once the FXML fields are injected: loads the resource values, creates the
	 * progress, account and config views, fills the combos, wires listeners and adds the three
	 * gauges to the dashboard.
	 */
	public void initialize(URL location, ResourceBundle resources) {
        reportingPeriods = resources.getString("reportingPeriods").split(",");
    	TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);
    	// A missing key in the bundle throws MissingResourceException here, so both
    	// reportingPeriods and version must be defined.
    	version = resources.getString("version");
    	progressView = new ProgressView();
        ((ProgressPresenter)progressView.getPresenter()).setCloseButtonListener(eventHandler);
        acctReportView = new CnCrsAcctrepView();
		acctRepTab.setContent(acctReportView.getView());
		
		configView = new CnCrsConfigView();
		configTab.setContent(configView.getView());
		
     	cnUtils.fillMessageTypeCombo(messageTypeCombo);
     	cnUtils.fillDocumentTypeCombo(docTypeCombo);
    	
     	// The popover must exist before any import or export, because the service handlers call
     	// popover.hide and showPopOver.
     	popover = createPopOver();		
    	addListener();

     	// One builder is reused; each build takes the settings made so far, so every gauge sets
     	// its own decimals, maximum and size: 4,000 accounts, 1,000,000 amount and 50 countries.
     	GaugeBuilder builder = GaugeBuilder.create().skinType(Gauge.SkinType.SLIM);
        accG = builder.decimals(0).maxValue(4_000).prefSize(100, 100).build();
        VBox accBox = getTopicBox("ACCOUNTS", Color.rgb(229, 115, 115), accG);
        amtG = builder.decimals(0).maxValue(1000000).prefSize(100, 100).build();
        VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132), amtG);
        resCounG = builder.decimals(0).maxValue(50).prefSize(100, 100).build();
        VBox resCounBox = getTopicBox("COUNTRIES", Color.rgb(29, 113, 179), resCounG);
        dashboard.getChildren().add(accBox);
        dashboard.getChildren().add(amtBox);
        dashboard.getChildren().add(resCounBox);
  
	}
    
	/**
	 * Every general-info input re-runs handleGeneralInfoChange, so the status icon and the details
	 * text follow each edit.
	 */
	private void addListener() {
    	messageTypeCombo.setOnAction(event -> {
            handleGeneralInfoChange();
        });
    	docTypeCombo.setOnAction(event -> {
            handleGeneralInfoChange();
        });
    	messageReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
    	// On focus gain with an empty field, a message reference id is generated at once, which
    	// can open the running-number prompt.
    	messageReferenceIDTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
			if (newVal && (isNull(messageReferenceIDTF.getText()) || messageReferenceIDTF.getText().isEmpty())){
				setMessageRefID(messageReferenceIDTF);
			}
		});
    	reportingPeriodTF.textProperty().addListener((observable, oldValue, newValue) -> {
    		// Restyling only happens when the text really changes, ignoring case;
    		// handleGeneralInfoChange still runs on every change.
    		if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
    			if (isValidDateFormatOrEmpty(reportingPeriodTF)) {
    				reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
    				detailsArea.clear();
    			} else {
    				reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
    		    	// This message is usually replaced at once, because handleGeneralInfoChange
    		    	// below writes the list from isGeneralInfoValid into the same area.
    		    	detailsArea.setText(newValue+" is not a valid date format (yyyy-mm-dd).");
    			}
    		}
    		handleGeneralInfoChange();
        });
    	reportingID_TF.textProperty().addListener((observable, oldValue, newValue) -> {
    		handleGeneralInfoChange();
        });
    	fiID_INTF.textProperty().addListener((observable, oldValue, newValue) -> {
    		handleGeneralInfoChange();
        });
    	tabPane.getSelectionModel().selectedItemProperty()
        .addListener((ov, oldTab, newTab) ->  {
        	// Edits in the account tab do not update the gauges directly, so the dashboard is
        	// refreshed each time the general-info tab is selected again.
        	if (nonNull(newTab) && newTab.equals(genInfoTab)){
    	    	accG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfAccounts());
    	    	amtG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getAmount().doubleValue());
    	    	resCounG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfCountries());
    	    	Set<CountryCodeType> list = ((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getResidenceCountrySet();
    	    	// Null country entries become empty lines, so the tooltip can always be built
    	    	// here.
    	    	String tt = list.stream().map(e -> nonNull(e)? e.value():"").collect(Collectors.joining("\n"));
    	    	resCounG.setTooltip(new Tooltip(tt));
    	    	handleGeneralInfoChange();
        	}
        });

    }

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// intentionally empty
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// intentionally empty
	}
    
    /**
     * Resets the general info, the account list, the file labels and the gauges; workFile is kept,
     * so a later save still goes to the same file unless the caller clears it.
     */
    @Override
	public void clearForm() {
		manager.reportReplaced(FINDINGS_TITLE);
    	clearGeneralInfoForm();
    	((CnCrsAcctrepPresenter) acctReportView.getPresenter()).clearForm();
		payloadFileLB.setText("");
		payloadFileLB.setTooltip(null);
		payloadFilePathLB.setText("");
		payloadFilePathLB.setTooltip(null);
		payloadFileSavedLB.setText("");
	     	accG.setValue(0);
    	amtG.setValue(0);
    	resCounG.setValue(0);
    	resCounG.setTooltip(new Tooltip());
    }
    
    /**
     * Gives the message reference id as the suggested export file name, generating one first when
     * the field is empty. It then makes the due diligence letter match the current account
     * reports. For example, an id with P at index 20 becomes the same id with N once any account
     * report is not P, and the field and details area show the change.
     */
    public String generateFileName() {
		String messageRefID = messageReferenceIDTF.getText();
		if (!nonNull(messageRefID) || messageRefID.isEmpty()) {
			handleMessageRefUpdateClick();
			messageRefID = messageReferenceIDTF.getText();
		}
		// keep the due diligence letter of the message reference id in sync
		// with the current account reports
		String synced = withDueDiligenceLetter(messageRefID, dueDiligenceLetter(getAccountReports()));
		// synced differs from the input only when the pattern matched, so charAt(20) below is the
		// due diligence letter.
		if (nonNull(synced) && !synced.equals(messageRefID)) {
			setTextInputControlSave(synced, messageReferenceIDTF);
			detailsArea.setText("Message Reference ID adjusted to the due diligence rule of the account reports ("
					+ synced.charAt(20) + "): " + synced);
			messageRefID = synced;
		}
		return messageRefID;
	}
    
	// *********************************************************************** //
	// ******************************* TR File ******************************* //
	// *********************************************************************** //
    @FXML
	private void handleOpenWork() {
    	// The open dialog starts in the last used folder; a cancelled dialog leaves workFile and
    	// the form unchanged.
    	File iniDir = Utils.getLastUsedFolderAsFile();
    	String iniName = null;
    	initFC("Select CNCRS Work-File", iniDir, iniName, 
    			new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
    	File tmpworkFile = fC.showOpenDialog(manager.getStage());
    	if (tmpworkFile!=null){
    		workFile = tmpworkFile;
    		// The boolean from loadWork is not needed here, because loadWork shows its own error
    		// and clears workFile on failure.
    		loadWork();
    	}
	}
    
    @FXML
	private void handleSaveWork() {
    	// A save without a known file turns into Save As.
    	if (nonNull(workFile)) {
    		saveWork();
    	} else {
    		handleSaveAsWork();
    	}
    }
    
    @FXML
	private void handleSaveAsWork() {
    	File iniDir = Utils.getLastUsedFolderAsFile();
    	initFC("Save Current Work", iniDir, null, 
    			new FileChooser.ExtensionFilter("TRSuite work item", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
    	// Only a confirmed choice replaces workFile and the last used folder.
    	File chosen = fC.showSaveDialog(manager.getStage());
		if (nonNull(chosen)) {
			workFile = chosen;
			saveWork();
	        Utils.setLastUsedFolder(workFile.getParent());
		}
    }

    /**
     * Writes the config, the current report and the chosen document type as one formatted JAXB
     * work item. An existing file is first copied to a .bak backup next to it. A failed backup is
     * only logged and the save goes on.
     */
    private void saveWork() {
    	if (nonNull(workFile)) {
			if (Files.exists(workFile.toPath())) {
				try {
					// The extension is stripped only when the last dot comes after the last path
					// separator: /data/work.trwi gives /data/work.bak, while /data/my.dir/work
					// gives /data/my.dir/work.bak.
					int index = workFile.getAbsolutePath().lastIndexOf(".");
					String name = (index > workFile.getAbsolutePath().lastIndexOf(File.separatorChar)) ?	workFile.getAbsolutePath().substring(0, index) : workFile.getAbsolutePath();
					Files.copy(workFile.toPath(), (new File(name+".bak")).toPath(), StandardCopyOption.REPLACE_EXISTING);
					logger.debug("backup file generated: "+name+".bak");				
				} catch (IOException e) {
					logger.error("Cannot generate temporary file.", e);
				}  
			}
	    	ArrayList<String> errorsList = new ArrayList<>();
			CN_CRS_WorkingItem ro = new CN_CRS_WorkingItem();
			ro.setCrsConfig(cnConfig);
			// Building the report also stamps fileCreationTS_TF with the current time; the
			// collected notes are not shown on save.
			ro.setCNCRSReport(generateCNCRSReport(null, errorsList));
			ro.setDocTypeIndic(docTypeCombo.getValue());
        	logger.info("Saving work to file: "+workFile.getAbsolutePath());
            try {
            	JAXBContext context = JaxbCache.context(CN_CRS_WorkingItem.class);
            	Marshaller m = context.createMarshaller();
    			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    			JaxbFiles.marshal(m, ro, workFile);
            } catch (Exception e) {
				logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
				String reason = nonNull(e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName();
				manager.showError("Saving Failed!",
						"The work item could not be written: " + reason
								+ "\n\nThe previous file (if any) was left unchanged.",
						"Saving file: " + workFile.getName() + " failed", "OK");
				detailsArea.setText("Saving work item " + workFile.getAbsolutePath() + " failed: " + reason);
				// Returning here keeps the file labels and the success notification for successful
				// writes only.
				return;
			}
            setFileInfo(workFile);
    		manager.showNotification("Work item saved", "File "+workFile.getName()+" saved.", true);
 		}
	}

 	/**
 	 * Config is applied before the report so the config view shows the stored values. It returns
 	 * true once the file is unmarshalled, even if it held no report. Read errors are logged and
 	 * shown, clear the current work file and give false.
 	 */
 	private boolean loadWork() {
    	if (!isNull(workFile) && workFile.exists()) {
    		logger.debug("Loading work items from file: "+workFile.getAbsolutePath());		
            try {
            	JAXBContext context = JaxbCache.context(CN_CRS_WorkingItem.class);
            	Unmarshaller um = context.createUnmarshaller();
            	CN_CRS_WorkingItem ro = (CN_CRS_WorkingItem) um.unmarshal(workFile);
            	if (nonNull(ro)) {
            		if (nonNull(ro.getCrsConfig())) {
            			cnConfig.setConfig(ro.getCrsConfig());
            			((CnCrsConfigPresenter) configView.getPresenter()).setValuesFromConfig();
            		}
                	// A missing document type is passed as null rather than failing the load.
                	setCNCRSReport(ro.getCNCRSReport(), nonNull(ro.getDocTypeIndic()) ? ro.getDocTypeIndic().value() : null);
            	}
        		Utils.setLastUsedFolder(workFile.getParent());
                return true;
            } catch (Exception e) {
				logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
				String reason = nonNull(e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName();
				manager.showError("Loading Failed!", "The work item could not be read: " + reason,
						"Loading file: " + workFile.getName() + " failed", "OK");
				detailsArea.setText("Loading work item " + workFile.getAbsolutePath() + " failed: " + reason);
				workFile = null;
			}
    	} else {
    		logger.error("work file parameter was null or file does not exist");
    	}
		return false;
	}
    
	/**
	 * Flattens the account reports of all groups into one list in group order and skips null
	 * groups; the list itself must not be null. Because generateCNCRSReport writes a single
	 * ReportingGroup, a file with several groups is saved back as one.
	 */
	private List<AccountReportType> allAccountReports(List<ReportingGroup> groups) {
		List<AccountReportType> result = new ArrayList<>();
		for (ReportingGroup grp : groups) {
			if (nonNull(grp))
				result.addAll(grp.getAccountReport());
		}
		if (groups.size() > 1)
			logger.info(groups.size() + " reporting groups merged into one account list ("
					+ result.size() + " account reports)");
		return result;
	}

    /**
     * Replaces the whole screen content with the given report: header fields, document type,
     * account list and gauges. Existing findings are marked as replaced even when the report is
     * null.
     */
    private void setCNCRSReport(CNCRS aeoiReport, String docType) {
    	manager.reportReplaced(FINDINGS_TITLE);
    	if (nonNull(aeoiReport)) {
			setMessageHeader(aeoiReport.getMessageHeader(), false);
			DocTypeIndicEnumType docTypeT = cnUtils.getDocumentType(aeoiReport);
			// The document type is derived from the report by cnUtils, not taken from the docType
			// argument.
			docTypeCombo.getSelectionModel().select(docTypeT);
			List<ReportingGroup> repGrp = aeoiReport.getReportingGroup();
			if (nonNull(repGrp) && repGrp.size() > 0) {
				((CnCrsAcctrepPresenter) acctReportView.getPresenter())
						.setAccountReports(allAccountReports(repGrp));
		    	accG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfAccounts());
		    	amtG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getAmount().doubleValue());
		    	resCounG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfCountries());
		    	Set<CountryCodeType> list = ((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getResidenceCountrySet();
		    	String tt;
				// A null entry in the country set makes e.value() throw; the exception is
				// swallowed and the previous tooltip stays.
				try {
			    	tt = list.stream().map(e -> e.value()).collect(Collectors.joining("\n"));
					resCounG.setTooltip(new Tooltip(tt));
				} catch (Exception e1) {
					// nothing to do
				}
			}
		}
	}

	/**
	 * Appends the report's accounts to the existing list without touching the message header or
	 * the document type, then refreshes the gauges as setCNCRSReport does.
	 */
	private void addCNCRSReport(CNCRS aeoiReport) {
		if (nonNull(aeoiReport)) {
			List<ReportingGroup> repGrp = aeoiReport.getReportingGroup();
			if (nonNull(repGrp) && repGrp.size() > 0) {
				((CnCrsAcctrepPresenter) acctReportView.getPresenter())
						.addAccountReports(allAccountReports(repGrp));
		    	accG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfAccounts());
		    	amtG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getAmount().doubleValue());
		    	resCounG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfCountries());
		    	Set<CountryCodeType> list = ((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getResidenceCountrySet();
		    	String tt;
				try {
			    	tt = list.stream().map(e -> e.value()).collect(Collectors.joining("\n"));
					resCounG.setTooltip(new Tooltip(tt));
				} catch (Exception e1) {
					// nothing to do
				}
			}
		}
	}

	/**
	 * Copies the header into the form through the null-tolerant setters; each write fires the
	 * field listeners, so the status icon is updated as a side effect.
	 */
	private void setMessageHeader(MessageHeaderType msgSpec, boolean fromConfig) {
    	if (nonNull(msgSpec)) {
			setTextInputControlSave(msgSpec.getReportingID(), reportingID_TF);
			setTextInputControlSave(msgSpec.getFIID(), fiID_INTF);
			setTextInputControlSave(msgSpec.getMessageRefId(), messageReferenceIDTF);
			setTextFieldSave(msgSpec.getTmstp(), fileCreationTS_TF);
			setTextFieldSave(msgSpec.getReportingPeriod(), reportingPeriodTF);
			messageTypeCombo.getSelectionModel().select(msgSpec.getMessageTypeIndic());
		}
	}
	
	
	// *********************************************************************** //
	// ******************************* XML File ****************************** //
	// *********************************************************************** //
	@FXML
	private void handleExportCNCRSClick() {
		// The chooser starts in the last used folder, falling back to the configured working
		// directory when none is stored.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (isNull(iniDir))
			iniDir = new File(masterdata.getWorkingDirectory());
		if (iniDir.exists() && iniDir.isDirectory())
			fC.setInitialDirectory(iniDir);
		// generateFileName runs before the dialog opens, so it can prompt for a running number and
		// change the message reference id even if the save is then cancelled.
		initFC("Select Report Filename", iniDir, generateFileName(),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		xmlPayload = fC.showSaveDialog(manager.getStage());
		if (nonNull(xmlPayload))
			exportReport(xmlPayload);
	}
	
	/**
	 * Builds the payload on the UI thread, then writes it through a background export service. The
	 * progress text is bound to the popover and the details area while the service runs.
	 * generateCNCRSReport fills errorsList before the service starts, so the success handler can
	 * merge those notes with the exporter's message.
	 */
	private void exportReport(File target) {
		xmlPayload = target;
    	ArrayList<String> errorsList = new ArrayList<>();
		CNCRS payload = generateCNCRSReport(null, errorsList);
		XMLExportService<CNCRS> expService = new XMLExportService<>();
		expService.setExportFile(xmlPayload);
		expService.setPayload(payload);
		expService.setExporter((XMLExporter)cnUtils);
		ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
		ServiceBindings.of(expService)
				.message(pgp.getTextProperty(), detailsArea.textProperty())
				.onRelease(popover::hide)
				.onFailed(error -> serviceFailed("Saving Failed!",
						"Saving file: " + target.getName() + " failed", error))
				.onCancelled(() -> detailsArea.setText("Export cancelled."))
				.bind();
		expService.setOnSucceeded(event -> {
			// Both text properties are unbound before any setText, because JavaFX throws when a
			// bound property is set.
			pgp.getTextProperty().unbind();
			detailsArea.textProperty().unbind();
	        ExportServiceResult result = expService.getValue();
	        boolean created = result.isSuccessfull();
			popover.hide();
			String errorMessage = result.getErrorMessage();
			if (!errorsList.isEmpty()) {
		    	String notes = String.join("\n", errorsList);
		    	// Report notes come first. For example, the notes ["Nil report ..."] with an empty
		    	// exporter message give only the notes, and with a non-empty message give notes, a
		    	// newline, then the message.
		    	errorMessage = !isNull(errorMessage) && !errorMessage.isEmpty() ? notes+"\n"+errorMessage : notes;
			}
			if (nonNull(errorMessage) && !errorMessage.isEmpty()){
				detailsArea.setText("Errors during file: "+xmlPayload.getName()+" failed!\n\n"+errorMessage);
			} else {
				detailsArea.setText("No Errors during export of file: "+xmlPayload.getName());
			}
			// A created file with notes is still kept and labelled, but it is shown as a warning
			// instead of the link notification.
			if (created) {
				if (nonNull(payload) && nonNull(payload.getMessageHeader())) {
					setTextFieldSave(payload.getMessageHeader().getTmstp(), fileCreationTS_TF);
				}
				if (errorMessage.isEmpty()) {
					setFileInfo(xmlPayload);
		    		manager.showLinkNotification("Saving successfull: "+xmlPayload.getName(), xmlPayload.getAbsolutePath(), 2);			
				} else {
					setFileInfo(xmlPayload);
					manager.showWarning("Saved with Warnings!", errorMessage,
							"Saving file: " + xmlPayload.getName() + " done with warnings.", "OK");
					detailsArea.setText(errorMessage);
				}
			} else {		
				manager.showError("Saving Failed!", errorMessage, 
						"saving file: "+xmlPayload.getName()+" failed", "OK");	
				detailsArea.setText(errorMessage);
		    }
		});
		expService.start();
		popover.setAutoHide(false);
		showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
        // The last used folder is updated as soon as the export starts, before the service
        // finishes.
        Utils.setLastUsedFolder(xmlPayload.getParent());
	}
	
	/**
	 * Shared failure path for all three services: the failure text goes to both the details area
	 * and an error dialog.
	 */
	private void serviceFailed(String title, String header, Throwable error) {
		String text = ServiceBindings.failureText(error);
		detailsArea.setText(text);
		manager.showError(title, text, header, "OK");
	}

	/**
	 * Assembles a CNCRS payload from the form: a header from the general-info fields, the current
	 * timestamp, which is also written to fileCreationTS_TF, and the version. For CRS_703 no
	 * ReportingGroup is added; any other message type gets exactly one group with all accounts.
	 * Notes go into errors, and a null list is replaced by a local one whose notes are lost to the
	 * caller.
	 */
	private CNCRS generateCNCRSReport(String fileName, ArrayList<String> errors) {
		ObjectFactory objF = new ObjectFactory();		
		CNCRS payload = objF.createCNCRS();
		if (isNull(errors))
			errors = new ArrayList<>();
		payload.setMessageHeader(generateMessageHeader(errors));
		XMLGregorianCalendar now = cnUtils.now();
		payload.getMessageHeader().setTmstp(now);
		fileCreationTS_TF.setText(now.toString());
		payload.setVersion(version);
		DocTypeIndicEnumType docType = docTypeCombo.getValue();
		if (MessageTypeEnumType.CRS_703.equals(payload.getMessageHeader().getMessageTypeIndic())) {
			// With 3 accounts entered and CRS_703 selected, the note says 3 account report(s) are
			// left out; with none entered there is no note.
			int accounts = getAccountReports().size();
			if (accounts > 0)
				errors.add("Nil report (CRS703): a nil report must not contain a ReportingGroup - the "
						+ accounts + " account report(s) entered are not included. Choose CRS701 to report them.");
		} else {
			ReportingGroup repGrp = getReportingGrp(docType, errors);
			payload.getReportingGroup().add(repGrp);
		}
		return payload;
	}

	/**
	 * The account presenter turns its entries into AccountReportType objects for the given
	 * document type and appends its own messages to errors.
	 */
	private ReportingGroup getReportingGrp(DocTypeIndicEnumType docType, ArrayList<String> errors) {
		ObjectFactory oFac = new ObjectFactory();
		ReportingGroup repFiGrp = oFac.createCNCRSReportingGroup();
		List<AccountReportType> accReportList = ((CnCrsAcctrepPresenter)
				acctReportView.getPresenter()).generateAccountHolderList(docType, errors);
		repFiGrp.getAccountReport().addAll(accReportList);
		return repFiGrp;
	}

    /**
     * Reads the current field and combo values unchanged; all checks and messages are left to
     * cnUtils.generateMessageHeader.
     */
    private MessageHeaderType generateMessageHeader(ArrayList<String> errors) {
        if (isNull(errors))
        	errors = new ArrayList<>();
    	String reportID = reportingID_TF.getText();
    	String fiID = fiID_INTF.getText();
		MessageTypeEnumType mTypeInd = messageTypeCombo.getSelectionModel().getSelectedItem();
    	String messageRefID = messageReferenceIDTF.getText();
		String reportingPeriod = reportingPeriodTF.getText();
		return cnUtils.generateMessageHeader(reportID, fiID, mTypeInd, messageRefID, reportingPeriod, errors);
	}

	
	@FXML
	private void handleResetAllDocRefIDs() {
	    Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
	    dialog.setTitle("Please confirm");
	    dialog.setHeaderText("Reset all Document Reference IDs?");
	    dialog.setContentText("All existing document reference IDs will be replaced.");
	    Optional<ButtonType> result = dialog.showAndWait();
	    // Only an explicit OK replaces the ids; the replacement itself is done by the account
	    // presenter.
	    if (result.get() == ButtonType.OK){
			resetAllDocRefIDs();
	    } 
	}
	
	private void resetAllDocRefIDs() {
    	((CnCrsAcctrepPresenter)acctReportView.getPresenter()).resetAllDocRefIDs();
	}

	
	@FXML
	private void handleMessageRefUpdateClick() {
		setMessageRefID(messageReferenceIDTF);		
	}

	/**
	 * Switches to a CRS_702 message with document type R_3, asks for a new message reference id,
	 * then calls correctAllDocRefIDs and resetAllDocRefIDs in that order. If no running number is
	 * given, the old message reference id stays, but the document reference ids are still changed.
	 */
	@FXML
	private void handleDeleteReportClick() {
	    Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
	    dialog.setTitle("Please confirm");
	    dialog.setHeaderText("Move Document Reference IDs and generate new ones?");
	    dialog.setContentText("Message Type will be set to CRS_702, Document Type to R_3.");
	    Optional<ButtonType> result = dialog.showAndWait();
	    if (result.get() == ButtonType.OK){
	    	messageTypeCombo.setValue(MessageTypeEnumType.CRS_702);
	    	docTypeCombo.setValue(DocTypeIndicEnumType.R_3);
	        setMessageRefID(messageReferenceIDTF);	
	    	((CnCrsAcctrepPresenter)acctReportView.getPresenter()).correctAllDocRefIDs();
	    	resetAllDocRefIDs();
	    } 
	}

	/**
	 * Same flow as handleDeleteReportClick, but with document type R_2; both types give the RE
	 * prefix in the new message reference id.
	 */
	@FXML
	private void handleCorrectReportClick() {
	    Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
	    dialog.setTitle("Please confirm");
	    dialog.setHeaderText("Move Document Reference IDs and generate new ones?");
	    dialog.setContentText("Message Type will be set to CRS_702, Document Type to R2.");
	    Optional<ButtonType> result = dialog.showAndWait();
	    if (result.get() == ButtonType.OK){
	    	messageTypeCombo.setValue(MessageTypeEnumType.CRS_702);
	    	docTypeCombo.setValue(DocTypeIndicEnumType.R_2);
	        setMessageRefID(messageReferenceIDTF);	
	    	((CnCrsAcctrepPresenter)acctReportView.getPresenter()).correctAllDocRefIDs();
	    	resetAllDocRefIDs();
	    } 
	}

	/**
	 * Returns the whole reporting period text, for example 2023-12-31, not just the year.
	 */
	public String getReportingYear() {
		return reportingPeriodTF.getText();
	}
	
	public String getFI_ID() {
		return fiID_INTF.getText();
	}
	
	/**
	 * Writes a new message reference id into the given field only after all inputs are present,
	 * checking in this order: period, FI ID, document type, then a parseable period year. Only the
	 * first problem found is shown. The running number comes from the prompt, which must return
	 * true.
	 */
	private void setMessageRefID(TextField messageReferenceIDTF2) {
		String repYear= reportingPeriodTF.getText();
		String fiID = fiID_INTF.getText();
		if (isNullOrEmpty(repYear))
			detailsArea.setText("Missing Return Year value, cannot generate a valid Message Reference ID.");
		else if (isNullOrEmpty(fiID))
			detailsArea.setText("Missing FI ID, cannot generate a valid Message Reference ID.");
		else if (isNull(docTypeCombo.getValue()))
			detailsArea.setText("Missing document type, cannot generate a valid Message Reference ID.");
		else if (isNull(submissionYear(repYear)))
			detailsArea.setText("The reporting period " + repYear
					+ " is not a valid date (yyyy-mm-dd), cannot generate a valid Message Reference ID.");
		else {
			DocRefIdRules.RunningNumber rn = MessageRefIdRules.CRS_CN.runningNumber();
			if (!askRunningNumber(rn, false)) {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			// The due diligence letter is computed from the accounts at this moment;
			// generateFileName updates it again before export if the accounts change later.
			setTextInputControlSave(
					buildMessageRefId(docTypeCombo.getValue(), fiID, repYear,
							rn.format(currentRunningNumber),
							dueDiligenceLetter(getAccountReports())),
					messageReferenceIDTF2);
		}
	}
	
    /** Submission year used in China CRS message reference ids: year of the reporting period +1. */
    public static String submissionYear(String reportingPeriod) {
    	// Returns null unless the text starts with four digits. For example, 2023-12-31 gives
    	// 2024, while 202 or 20a3 give null; the rest of the text is not checked.
    	if (isNull(reportingPeriod) || reportingPeriod.length()<4
    			|| !reportingPeriod.substring(0, 4).matches("[0-9]{4}"))
    		return null;
    	return String.valueOf(Integer.parseInt(reportingPeriod.substring(0, 4))+1);
    }

    /**
     * China CRS due diligence letter for the message reference id (position 21 of
     * China CRS message reference ids): {@code P} if every account report has due
     * diligence indicator {@code P}, otherwise {@code N} (also for no or empty reports).
     */
	public static String dueDiligenceLetter(List<AccountReportType> reports) {
		if (isNull(reports) || reports.isEmpty())
			return "N";
		for (AccountReportType rep : reports) {
			// A null entry counts as not P, so a single null report makes the letter N.
			if (isNull(rep) || !AccountTreatmentType.P.equals(rep.getDueDiligenceInd()))
				return "N";
		}
		return "P";
	}

    /**
     * Builds a China CRS message reference ID from prefix, FI ID, submission year,
     * running number and due diligence letter. The prefix is {@code RE} for the
     * document types R_1 to R_3 and {@code TR} otherwise.
     */
    public static String buildMessageRefId(DocTypeIndicEnumType docType, String fiID, String reportingPeriod,
			String runningNumber, String ddLetter) {
		// docType must not be null, because a switch on a null enum throws NullPointerException;
		// setMessageRefID checks this before calling. A period without a leading year passes a
		// null submission year on to getStringInstance.
		String prefix;
		switch (docType) {
		case R_1:
		case R_2:
		case R_3:
			prefix = "RE";
			break;
		default:
			prefix = "TR";
			break;
		}
		return MessageRefIdRules.CRS_CN.getStringInstance(prefix, fiID, submissionYear(reportingPeriod),
				runningNumber, ddLetter);
	}

    /**
     * Returns the given China CRS message reference id with the due diligence
     * letter adjusted to the given one (the id itself is returned unchanged if it
     * cannot be parsed).
     */
    public static String withDueDiligenceLetter(String msgRefId, String letter) {
    	if (isNull(msgRefId) || isNull(letter))
    		return msgRefId;
    	// Only a full match is rewritten. For example, RE + 14 characters + 4 digits + P + 8
    	// digits with letter N gives the same id with N at index 20; a shorter or otherwise
    	// different id comes back unchanged.
    	Matcher m = CN_MESSAGE_REF_ID.matcher(msgRefId);
    	return m.matches() ? m.group(1) + letter + m.group(3) : msgRefId;
    }

	private List<AccountReportType> getAccountReports() {
		return ((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getAccountReports();
	}
	
    /**
     * After confirmation, also forgets workFile, so the next save asks where to write instead of
     * overwriting the earlier file.
     */
    @FXML
    public void handleClearFormClick() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Clear all data?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK){
            clearForm();
            workFile = null;
        } 
    }
        
    /**
     * Empties the inherited text fields and combo selections and removes the status icon.
     */
    @FXML
	private void clearGeneralInfoForm() {
		clearTextFields();
		clearComboBoxEntries();
		generalImageView.setImage(null);
	}

	/**
	 * Builds the report and runs the China validator on it, with TIN and DocRefId checks switched
	 * on. The details area then shows the results, and a findings navigator is opened on failure
	 * or closed on success.
	 */
	@FXML
	private void handleValidateCRSClick() {
		logger.debug("handleValidateCRSClick");
		ArrayList<String> errors = new ArrayList<>();
		boolean checkTIN = true;
		boolean checkDocRefId = true;
		int ownMessages = 0;
		if (nonNull(validator)) {
			try {
				CNCRS report = generateCNCRSReport(null, errors);
				// ownMessages counts the notes from report generation, so the navigator can tell
				// them apart from the validator's messages that follow in the same list.
				ownMessages = errors.size();
				validator.isValid(report, checkTIN, checkDocRefId, errors);
			} catch (Exception e) {
				logger.error("Error validating the CN CRS report", e);
				errors.add("The report could not be validated (" + e.getClass().getSimpleName()
						+ (nonNull(e.getLocalizedMessage()) ? ": " + e.getLocalizedMessage() : "") + ").");
			}
		} else {
			errors.add("No validator is available for this report - nothing was checked.");
		}
		boolean failed = CrsPresenterHelper.hasErrors(errors);
		// the findings navigator locates an account by its DocRefId or account number
		detailsArea.setText(CrsPresenterHelper.validationDetails(errors, failed,
				"The report was checked against the CNCRS XML schema v1.0 and the basic reporting rules "
						+ "of the State Taxation Administration. This is not the complete national rule set."));
		// Findings are matched to accounts through two keys: the DocRefId, which is null when an
		// account has no DocSpec, and the account number.
		AccountListFindingNavigator<AccountReportType> findings = new AccountListFindingNavigator<>(
				manager, FINDINGS_TITLE, tabPane, genInfoTab, acctRepTab,
				(CnCrsAcctrepPresenter) acctReportView.getPresenter(),
				a -> nonNull(a.getDocSpec()) ? a.getDocSpec().getDocRefId() : null,
				AccountReportType::getAccountNumber);
		if (failed) {
			logger.debug("Validation failed: " + errors.size() + " message(s)");
			findings.show(errors, ownMessages, validator);
		} else {
			findings.close();
			manager.clearAndCloseValidationError(FINDINGS_TITLE);
			manager.showNotification("Validation successfull", CrsPresenterHelper.notificationText(errors), true);
		}
	}
	
	/**
	 * Sets one of three states: no icon and an empty details area when nothing is entered, the OK
	 * icon when every required field is valid, and the not-OK icon otherwise.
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
	 * True as soon as any text field, including the creation timestamp, has text or either combo
	 * has a selection.
	 */
	private boolean generalInfoContainsData() {
		return !isNullOrEmpty(messageReferenceIDTF) || 
				!isNullOrEmpty(reportingPeriodTF) ||
				!isNullOrEmpty(fiID_INTF) ||
				!isNullOrEmpty(reportingID_TF) ||
				!isNullOrEmpty(fileCreationTS_TF) ||
				docTypeCombo.getSelectionModel().getSelectedIndex()>=0 ||
				messageTypeCombo.getSelectionModel().getSelectedIndex()>=0;
	}

	/**
	 * Checks every required field instead of stopping at the first problem, so all messages are
	 * listed at once. The creation timestamp is not required. The details area is rewritten on
	 * every call.
	 */
	private boolean isGeneralInfoValid() {
		boolean retVal = true; // assume everything is OK...
		ArrayList<String> errors = new ArrayList<>();
		if (isNullOrEmpty(messageReferenceIDTF)) {
			errors.add("Message Reference ID not set");
			retVal = false;
		}
		if (isNullOrEmpty(reportingPeriodTF)) {
			errors.add("Reporting periode Year is missing");
			retVal = false;
		} else if (!isValidDateFormatOrEmpty(reportingPeriodTF)) {
			errors.add("Return Year is not a number (YYYY): " + reportingPeriodTF.getText());
			retVal = false;
		}
		if (isNullOrEmpty(fiID_INTF)) {
			errors.add("FI ID as registered in the AEOI Portal needs to be set");
			retVal = false;
		}
		if (isNullOrEmpty(reportingID_TF)) {
			errors.add("Reporting ID of reporting FI needs to be set.");
			retVal = false;
		}
		if (docTypeCombo.getSelectionModel().getSelectedIndex()<0) {
			errors.add("Document Type needs to be selected.");
			retVal = false;
		}
		if (messageTypeCombo.getSelectionModel().getSelectedIndex()<0) {
			errors.add("Message Type needs to be selected");
			retVal = false;
		}
		if (!retVal)
			detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
		else
			detailsArea.clear();
		return retVal;
	}

    /**
     * Shows the file name, the full path and the last-modified time in the short date-time style
     * of the default locale. A missing file gives time 0, the start of the epoch.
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
	private void handleAddDataClick(){
        // Only the first link is the default one, which handleAddResult recognises by OK_DONE; the
        // Excel and Cancel links are matched by their exact text, so changing these labels needs
        // the same change there.
        List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(
                new CommandLinksDialog.CommandLinksButtonType("Add data from OECD CRS XML File", "Here you choose an existing CNCRS XML file to be added.", true),
                new CommandLinksDialog.CommandLinksButtonType("Add data from Excel File", "Here you add relevant data from a provided excel sheet", false),
                new CommandLinksDialog.CommandLinksButtonType("Cancel", "Nothing to do for now.", false)
        );
        CommandLinksDialog dlg = new CommandLinksDialog(links);
        dlg.setTitle("Add data");
        dlg.getDialogPane().setContentText("Please select your source for the import?");
        dlg.showAndWait().ifPresent(result -> handleAddResult(result));
	}
    
    /**
     * Closing the dialog or choosing Cancel does nothing; the two import choices call the loaders
     * in add mode, so existing data is kept.
     */
    private void handleAddResult(ButtonType result) {
		if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
			handleLoadXMLClick(true);
		} else if (result.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE || result.getText().equals("Cancel")) {
			// Nothing to do for now
		} else if (result.getText().equals("Add data from Excel File") ) {// Load from Excel
			handleLoadXLSClick(true);
		}
	}
    
	/**
	 * Asks for confirmation, then loads an XML file in replace mode, which clears the form first.
	 */
	@FXML
	private void handleLoadHKCRSXMLClick() {        
	    Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
	    dialog.setTitle("Please confirm");
	    dialog.setHeaderText("Load data from File?");
	    dialog.setContentText("All entered data will be removed.");
	    Optional<ButtonType> result = dialog.showAndWait();
	    if (result.get() == ButtonType.OK){
	   	    handleLoadXMLClick(false);
	    } 
	}
	
	
	/**
	 * Imports a CNCRS XML file in a background service, either replacing the current data or
	 * adding its accounts. In replace mode the form is cleared before the import starts, so a
	 * failed import leaves an empty form. The success handler loads any report it gets, as a
	 * warning when messages came with it, and shows an error only when no report was produced.
	 */
	private void handleLoadXMLClick(boolean addData) {
		logger.debug("handleLoadXMLClick");
	    File iniDir = Utils.getLastUsedFolderAsFile();
	    if (isNull(iniDir))
	    	iniDir = new File(masterdata.getWorkingDirectory());
		initFC("Select CNCRS XML v1.0 File to load", iniDir, null, 
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		xmlPayload = fC.showOpenDialog(manager.getStage());
		if (nonNull(xmlPayload)) {
			// The form is cleared only after a file was chosen, so cancelling the chooser keeps
			// the current data.
			if (!addData)
				clearForm();
			ArrayList<String> errors = new ArrayList<>();
			boolean cont = true;
			if (cont) {
				XMLImportService<CNCRS> impService = new XMLImportService<>();
				impService.setImportFile(xmlPayload);
				impService.setType(256);
				impService.setImporter(cnUtils);
				ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
				ServiceBindings.of(impService)
						.message(pgp.getTextProperty(), detailsArea.textProperty())
						.onRelease(popover::hide)
						.onFailed(error -> serviceFailed("Loading Failed!",
								"Loading file: " + xmlPayload.getName() + " failed", error))
						.onCancelled(() -> detailsArea.setText("Loading cancelled."))
						.bind();
				impService.setOnSucceeded(event -> {
					// Unbinding must come before the handler writes to detailsArea, because a
					// bound property cannot be set.
					pgp.getTextProperty().unbind();
					detailsArea.textProperty().unbind();
			        ImportServiceResult<CNCRS> result = impService.getValue();
			        CNCRS cncrsReport = result.getXMLType();
					popover.hide();
					String errorMessage = result.getErrorMessage();
					if (nonNull(errorMessage) && !errorMessage.isEmpty()){
						detailsArea.setText("Errors during file: "+xmlPayload.getName()+" failed!\n\n"+errorMessage);
					} else {
						detailsArea.setText("No Errors during import of file: "+xmlPayload.getName());
					}
					if (nonNull(cncrsReport) && errorMessage.isEmpty()) {
				        if (addData)
							addCNCRSReport(cncrsReport);
				        else
				        	setCNCRSReport(cncrsReport, null);
						setFileInfo(xmlPayload);
			    		manager.showNotification("Loading successfull", "File "+xmlPayload.getName()+" loaded.", true);			
					} else if (nonNull(cncrsReport) && !errorMessage.isEmpty()) { 
			    		if (addData)
							addCNCRSReport(cncrsReport);
			    		else
			    			setCNCRSReport(cncrsReport, null);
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
	    		manager.showError("Loading Failed!", "No valid CN CRS XML file \n\n"+errors.stream().collect(Collectors.joining("\n")), 
	    				"Loading file: "+xmlPayload.getName()+" failed", "OK");	
			    detailsArea.setText("Loading file: "+xmlPayload.getName()+" failed!\n\nNo valid CN CRS XML file\n\n"+
			    errors.stream().collect(Collectors.joining("\n")));
			}
	        // The last used folder is updated right after the import starts, whatever its outcome.
	        Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}
	
	/**
	 * Asks for confirmation, then runs the Excel import in replace mode.
	 */
	@FXML
	private void handleLoadXLSClick() {       
	    Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
	    dialog.setTitle("Please confirm");
	    dialog.setHeaderText("Load data from File?");
	    dialog.setContentText("All entered data will be removed.");
	    Optional<ButtonType> result = dialog.showAndWait();
	    if (result.get() == ButtonType.OK){
		    handleLoadXLSClick(false);
	    } 
	}

	/**
	 * Imports an Excel workbook, asking for a password first when the file needs one. The sheet is
	 * read with the data dictionary file and sheet named in the config. If that file does not
	 * exist, an error is shown and nothing is imported, but in replace mode the form has already
	 * been cleared.
	 */
	private void handleLoadXLSClick(boolean addData) {
		logger.debug("handleLoadXLSClick");
	    File iniDir = Utils.getLastUsedFolderAsFile();
	    if (isNull(iniDir))
	    	iniDir = new File(masterdata.getWorkingDirectory());
		initFC("Select Excel File", iniDir, null, 
				new FileChooser.ExtensionFilter("Excel", "*.xlsm", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File xlsmFile = fC.showOpenDialog(manager.getStage());
		if (xlsmFile != null) {
			if (!addData)
				clearForm();
			ExcelImportService<CNCRS> impService = new ExcelImportService<>();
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
				// The Decrypt button stays disabled while the trimmed password is empty.
				loginButton.setDisable(true);
				password.textProperty().addListener((observable, oldValue, newValue) -> {
					loginButton.setDisable(newValue.trim().isEmpty());
				});
				dialog.getDialogPane().setContent(grid);
				// Focus is requested on a later pulse, after the dialog is shown, so that the
				// request takes effect.
				Platform.runLater(() -> password.requestFocus());
				dialog.setResultConverter(dialogButton -> {
					if (dialogButton == loginButtonType)
						return password.getText();			    
					// Cancel gives an empty string, so a result is still present and an empty
					// password is passed on to the service.
					return "";
				});
				Optional<String> result = dialog.showAndWait();
				result.ifPresent(name -> impService.setPassword(result.get()));
			}
			impService.setImportFile(xlsmFile);
			impService.setType(128);
			File excelConfig = new File(cnConfig.getExcelConfigFile());
			if (excelConfig.exists()) {
				impService.setExcelTemplateConfigFile(excelConfig);
				impService.setExcelTemplateConfigSheet(cnConfig.getExcelConfigSheet());
				impService.setExcelImporter((ExcelImporter) excelUtils);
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
					ImportServiceResult<CNCRS> result = impService.getValue();
					CNCRS cncrsReport = result.getXMLType();
					// The document type reported by the Excel import is handed to setCNCRSReport.
					String docType = result.getDocumentType();
					popover.hide();
					String errorMessage = result.getErrorMessage();
					if (nonNull(errorMessage) && !errorMessage.isEmpty()){
						detailsArea.setText("Errors during file: "+xlsmFile.getName()+" failed!\n\n"+errorMessage);
					} else {
						detailsArea.setText("No Errors during import of file: "+xlsmFile.getName());
					}
					if (nonNull(cncrsReport) && errorMessage.isEmpty()) {
						if (addData)
							addCNCRSReport(cncrsReport);
						else
							setCNCRSReport(cncrsReport, docType);
						// Unlike the XML import, a successful Excel import leaves the file labels
						// unchanged.
						manager.showNotification("Import successfull", "File " + xlsmFile.getName() + " imported with no errors or warnings.", true);			
					} else if (nonNull(cncrsReport) && !errorMessage.isEmpty()) { 
						if (addData)
							addCNCRSReport(cncrsReport);
						else
							setCNCRSReport(cncrsReport, docType);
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
	    		manager.showError("Excel Import Failed!", "No data dictionary set or file does not exist: "+
						cnConfig.getExcelConfigFile(), 
						"Import of File: "+xlsmFile.getName()+" failed", "OK");
			    detailsArea.setText("No data dictionary set or file does not exist: "+cnConfig.getExcelConfigFile());
	    	}
		}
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
	 * Public entry for loading a given work item: sets workFile and returns the result of
	 * loadWork, or false without changing anything for a null file.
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
