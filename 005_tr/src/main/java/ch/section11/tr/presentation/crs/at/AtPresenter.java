/*
 * Drives the Austrian CRS screen: it fills the Info_Daten fields and checks the report against
 * Austrian rules. It saves or batch-converts reports to AT XML through ATStreamHelper, and loads
 * AT XML 1.0 or 2.0 after an XSD check, using a background XMLImportService. It also runs
 * FinanzOnline calls (test login, upload, data box listing and entry download) through one
 * reusable FinanzOnlineService. initialize must run before any handler, because it creates the
 * progress view and registers the service callbacks. xmlPayload is shared across actions and holds
 * the file last chosen or written. detailsArea is bound to a running task's message and each
 * completion path unbinds it before writing text. The upload button is enabled only while both the
 * working directory and payload path hold data and no FinanzOnline call is running.
 */
package ch.section11.tr.presentation.crs.at;

import ch.section11.stream.ATStreamHelper;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs.at.ATCRS2Utils;
import ch.section11.tr.crs.at.ATUtils;
import ch.section11.tr.crs.at.ATUtils2;
import ch.section11.tr.crs.at.AtInfoDatenCheck;
import ch.section11.tr.crs.at.CRSOECD;
import ch.section11.tr.crs.at.InfoDaten;
import ch.section11.tr.crs.at.ObjectFactory;
import ch.section11.tr.crs2.at.CrsNational;
import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.crs3.validators.AustriaCRSValidator;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.presentation.crs.CrsFindingNavigator;
import ch.section11.tr.presentation.crs.CrsPresenterHelper;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ImportServiceResult;
import ch.section11.tr.xml.XMLImportService;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import https.finanzonline_bmf_gv_at.fon.ws.databox.DataboxListEntry;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;
import javafx.util.Callback;

import javax.inject.Inject;
import javax.xml.datatype.XMLGregorianCalendar;

import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AtPresenter extends AbstractCRSPresenter {

    static final Logger logger = LoggerFactory.getLogger(AtPresenter.class);

    @Inject
    CRSConfiguration config;

    /**
     * Title for the finding navigator in handleValidateClick and for the warning dialog after
     * saving.
     */
    public static final String FINDINGS_TITLE = "Austria CRS Validation";

    /**
     * Finding location paths compared in handleValidateClick, so that a finding on either path
     * focuses the matching tax-number field.
     */
    private static final String INFO_DATEN_FON_TN = "Info_Daten/Fastnr_Fon_Tn";

    private static final String INFO_DATEN_FI = "Info_Daten/Fastnr_Fi";

    @Inject
    ValidateXMLCmd validatedCmd;

    @Inject
    ATUtils atUtils;

    @Inject
    ATUtils2 atBackUtils;

	@Inject
	ATCRS2Utils atcrs2Utils;

    @FXML
    private TextField fastNrFonTn_TF;

    @FXML
    private TextField fastNrFi_TF;

    @FXML
    private TextField versNr_TF;

    @FXML
    private Labeled payloadFileLB;

    @FXML
    private Labeled payloadFilePathLB;

    @FXML
    private Labeled payloadFileSavedLB;

    @FXML
    private TextArea detailsArea;

    @FXML
    private TextField onlineTeilnehmer_TF;

    @FXML
    private TextField benutzerID_TF;

    @FXML
    private TextField herstellerID_TF;

    @FXML
    private TextField wsURL_TF;

    @FXML
    private PasswordField pin_TF;

    @FXML
    private Button startWSUploadButton;

    @FXML
    private Button wsTestLoginButton;

    @FXML
    private Button getDataBoxButton;

    @FXML
    private Button getDataBoxEntryButton;

    @FXML
    private TextField payloadPathTF;

    @FXML
    private TextField transWorkingDirTF;

    @FXML
    private Hyperlink linkUploadProtocol;

    @FXML
    private CheckBox testUpload_CB;

    @FXML
    private CheckBox folderUpload_CB;

    /**
     * Set from the protocol path of the last FinanzOnline result that carried one; opened by the
     * upload-protocol link.
     */
    private String uploadPdfDoc;

    private String herstellerID;

    @FXML
    private TableView<DataboxListEntry> databoxEntries;

    @FXML
    private TableColumn<DataboxListEntry, String> typeCol;

    @FXML
    private TableColumn<DataboxListEntry, String> bezCol;

    @FXML
    private TableColumn<DataboxListEntry, String> stateCol;

    @FXML
    private TableColumn<DataboxListEntry, String> fileArtCol;

    @FXML
    private ComboBox<FileTypeEnum> typeBox_CB;

    @FXML
    private DatePicker fromDate_DP;

    /**
     * Shown in versNr_TF. initialize replaces it with the "version" resource and clearForm
     * restores it.
     */
    private String version = "01.00";

    /**
     * Upper bound compared with the report's account count in handleValidateClick. It stays 4000
     * if the "maxNoOfAccounts" resource is missing or does not parse as a number.
     */
    private double maxNoOfAccounts = 4000;

    /**
     * Last file picked in a save or load dialog, or the last target written by the folder
     * conversion. The import methods and their completion handlers read this field instead of
     * taking a parameter, so its value is read when the import finishes.
     */
    private File xmlPayload = null;

    private String wsURL = "";

    /**
     * One service instance for all FinanzOnline operations. Its handlers are registered once in
     * initialize, and startFinanzOnline refuses new requests while it runs, so at most one call is
     * active.
     */
    private final FinanzOnlineService foService = new FinanzOnlineService();

    private ATStreamHelper atStreamHelper = new ATStreamHelper();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Created first because the import methods and importFailed/importCancelled cast its
        // presenter to ProgressPresenter to bind and unbind the progress text.
        progressView = new ProgressView();

        ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
        pgp.setCloseButtonListener(eventHandler);

        version = resources.getString("version");

        // A missing key or unparsable value is only logged, and the limit keeps its default.
        try {
            maxNoOfAccounts = Double.valueOf(resources.getString("maxNoOfAccounts"));
        } catch (Exception e) {
            logger.error("Error reading maxNoOfAccounts from config.", e);
        }

        wsURL = resources.getString("wsurl");
        wsURL_TF.setText(wsURL);

        herstellerID = resources.getString("herstellerID");
        herstellerID_TF.setText(herstellerID);

        popover = createPopOver();
        versNr_TF.setText(version);
        linkUploadProtocol.setVisible(false);

        // Restores the login values that showFinanzOnlineResult stores after a login was answered;
        // the PIN comes from the encrypted preference store.
        onlineTeilnehmer_TF.setText(Utils.getPreferences("AT_WS_TID"));
        benutzerID_TF.setText(Utils.getPreferences("AT_WS_BENID"));
        pin_TF.setText(Utils.getEncryptedPreferences("AT_WS_PIN"));
        transWorkingDirTF.setText(Utils.getPreferences("AT_WS_WORKDIR"));

        fileArtCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getFileart()));
        typeCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getErltyp()));
        bezCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getFilebez()));
        // The status timestamp is rendered through formatXMLGregorian, so an entry without a
        // timestamp shows an empty cell.
        stateCol.setCellValueFactory(cellData -> new SimpleStringProperty(
                formatXMLGregorian(cellData.getValue().getTsZust())));
        // Multiple selection lets handleGetDataBoxEntryClick download several entries in one
        // service call.
        databoxEntries.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Each row gets its own context menu whose "Download" item downloads just that row's entry
        // through handleGetDataBoxEntryRowClick.
        databoxEntries.setRowFactory(tableView -> {
            final TableRow<DataboxListEntry> row = new TableRow<>();
            final ContextMenu contextMenu = new ContextMenu();
            final MenuItem removeMenuItem = new MenuItem("Download");
            removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleGetDataBoxEntryRowClick));
            contextMenu.getItems().add(removeMenuItem);
            // only display context menu for non-empty rows:
            ContextMenuRows.attach(row, contextMenu);
            return row;
        });
        // Starts disabled; the text listeners and releaseFinanzOnline re-evaluate it through
        // checkUploadButton.
        startWSUploadButton.setDisable(true);

        typeBox_CB.getItems().addAll(FileTypeEnum.values());

        // The drop-down cells show "NAME - description" for each FileTypeEnum value.
        typeBox_CB.setCellFactory(new Callback<ListView<FileTypeEnum>, ListCell<FileTypeEnum>>() {
            @Override
            public ListCell<FileTypeEnum> call(ListView<FileTypeEnum> param) {
                final ListCell<FileTypeEnum> cell = new ListCell<FileTypeEnum>() {
                    @Override
                    protected void updateItem(FileTypeEnum item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item == null || empty) {
                            setGraphic(null);
                        }
                        else {
                            setText(item.name() + " - " + item.descrption());
                        }
                    }
                };
                return cell;
            }
        });

        fromDate_DP.setTooltip(new Tooltip("Das Datum darf max. 31 Tage in der Vergangenheit liegen"));

        addListener();

        // Each completion callback calls releaseFinanzOnline first. Setting text on a bound JavaFX
        // property throws, so detailsArea must be unbound before any setText.
        foService.setOnSucceeded(event -> {
            releaseFinanzOnline();
            showFinanzOnlineResult(foService.getValue());
        });
        foService.setOnFailed(event -> {
            releaseFinanzOnline();
            Throwable error = foService.getException();
            logger.error("FinanzOnline web service call failed", error);
            // A missing exception is reported as "unknown error" rather than leaving the text
            // empty.
            String text = "Error during web service call: \n"
                    + (Objects.isNull(error) ? "unknown error" : error.toString());
            detailsArea.setText(text);
            manager.showError("FinanzOnline call failed!", text, "The FinanzOnline web service call failed.", "OK");
        });
        foService.setOnCancelled(event -> {
            releaseFinanzOnline();
            detailsArea.setText("FinanzOnline call cancelled.");
        });
    }

    /**
     * Converts through GregorianCalendar to a Date and formats it to the second in the JVM default
     * time zone, giving text such as 2020-01-31T09:05:00. A null calendar yields an empty string.
     */
    private String formatXMLGregorian(XMLGregorianCalendar cal) {
        if (Objects.nonNull(cal)) {
            String FORMATER = "yyyy-MM-dd'T'HH:mm:ss";

            // A new SimpleDateFormat per call, because that class keeps mutable state while
            // formatting.
            DateFormat format = new SimpleDateFormat(FORMATER);
            GregorianCalendar greg = cal.toGregorianCalendar();
            return format.format(greg.getTime());
        } else {
            return "";
        }
    }

    /**
     * Registers change listeners on four text fields. The tax-number fields are shaded red when
     * non-empty and not matching TinRules.AT_TIN; an empty value or a match resets the light
     * background. The payload path and working directory fields re-evaluate the upload button.
     */
    private void addListener() {
        fastNrFi_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            // The case-insensitive comparison skips changes that only alter letter case, so such
            // an edit neither recolours the field nor re-checks the button.
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
                if (!GIINValidator.checkTIN(newValue, TinRules.AT_TIN.regEx()) && !newValue.isEmpty())
                    fastNrFi_TF.setStyle("-fx-background-color: #DB5427");
                else
                    fastNrFi_TF.setStyle("-fx-background-color: #FEFEFE");
        });
        fastNrFonTn_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
                if (!GIINValidator.checkTIN(newValue, TinRules.AT_TIN.regEx()) && !newValue.isEmpty())
                    fastNrFonTn_TF.setStyle("-fx-background-color: #DB5427");
                else
                    fastNrFonTn_TF.setStyle("-fx-background-color: #FEFEFE");
        });
        payloadPathTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
                checkUploadButton();
        });
        transWorkingDirTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
                checkUploadButton();
        });
    }

    private void checkUploadButton() {
        // Upload is possible only when both the working directory and the payload path contain
        // data according to the inherited containsData check.
        startWSUploadButton.setDisable(!(containsData(transWorkingDirTF) && containsData(payloadPathTF)));
    }

    @Override
    public boolean containsData() {
        return false;
    }

    @Override
    public boolean isValid(List<String> errors) {
        boolean checkTIN = true;
        boolean checkDocRef = true;
        return new AustriaCRSValidator().isValid(manager.getCRSPresenter().generateCRSOECD(false, (ArrayList<String>) errors), checkTIN, checkDocRef, (ArrayList<String>) errors);
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    }

    @Override
    protected String getMessageRefID() {
        return null;
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

    }

    @Override
    public void clearForm() {
        fastNrFi_TF.clear();
        fastNrFonTn_TF.clear();
        versNr_TF.setText(version);
    }

    /**
     * Converts the common CRS model to the Austrian one through atBackUtils and attaches an
     * InfoDaten built from the three header fields as they read now. A null input gives null.
     */
    private CRSOECD generateATCRS(ch.section11.tr.crs.CRSOECD crs, ArrayList<String> errorList) {
        if (Objects.nonNull(crs)) {
            ObjectFactory oFacAT = new ObjectFactory();
            CRSOECD atCRS = atBackUtils.convert(crs);
            InfoDaten infoDaten = oFacAT.createInfoDaten();
            infoDaten.setFastnrFonTn(fastNrFonTn_TF.getText());
            infoDaten.setFastnrFi(fastNrFi_TF.getText());
            infoDaten.setVers(versNr_TF.getText());
            atCRS.setInfoDaten(infoDaten);
            return atCRS;
        } else
            return null;
    }
    
    private CRSOECD generateATCRS(ArrayList<String> errorList) {
		// A null list is replaced so generateCRSOECD always has a list to record findings into.
		if (Objects.isNull(errorList)) {
			errorList = new ArrayList<>();
		}
		ch.section11.tr.crs.CRSOECD crs = Crs3LegacyAdapter.toCrs1(manager.getCRSPresenter().generateCRSOECD(true, errorList));
		return generateATCRS( crs, errorList);
    }

    /**
     * Validates the report with the Austrian rules. Findings are recorded while the CRS model is generated,
     * findings on the Info_Daten paths are mapped to the matching text fields.
     */
    @FXML
    private void handleValidateClick() {
        // The list starts with a header line, so errorsCnt is 1 and every later entry is a
        // finding. For example, two generation findings make the size 3, ownMessages 2, and valid
        // false.
        logger.debug("handleValidateClick");
        ArrayList<String> errors = new ArrayList<>();
        errors.add("Following validation checks failed:");
        int errorsCnt = errors.size();
        double accCnt = manager.getCRSPresenter().getNumberOfAccounts();
        // An over-limit report adds a finding before generation, so it counts toward ownMessages
        // and makes the report invalid.
        if (accCnt > maxNoOfAccounts) {
            errors.add("Maximum number of accounts (" + maxNoOfAccounts + ") exeeded. Report contains: " + accCnt);
        }
        AustriaCRSValidator vali = new AustriaCRSValidator();

        //map the path of a finding location to the text field to focus
        CrsFindingNavigator findings = manager.getCRSPresenter().findingNavigator(FINDINGS_TITLE);
        // The && only calls focus when the finding's path equals the constant, so each target
        // handles just its own Info_Daten path.
        findings.withTarget(l -> INFO_DATEN_FON_TN.equals(l.getPath()) && findings.focus(fastNrFonTn_TF))
                .withTarget(l -> INFO_DATEN_FI.equals(l.getPath()) && findings.focus(fastNrFi_TF));

        // Generation runs inside record so the navigator can capture the locations of findings
        // raised while the model is built.
        ch.section11.tr.crs3.CRSOECD oecdCRS = findings.record(() -> manager.getCRSPresenter().generateCRSOECD(false, errors));
        
        // ownMessages counts the entries added before the Austrian validator runs, that is the
        // account-limit and generation findings.
        int ownMessages = errors.size() - errorsCnt;
        boolean valid = (errors.size() <= errorsCnt);
        //now validate
		boolean checkTIN = manager.getCRSPresenter().checkTIN();
		boolean checkDocRef = manager.getCRSPresenter().checkDocRefIDs();
        // AND-ing keeps an earlier failure from being undone by a passing validator result.
        valid &= vali.isValid(oecdCRS, checkTIN, checkDocRef, errors);
        //attach missing locations and afterwards show 
        int infoStart = errors.size();
        // The Info_Daten check appends its messages to errors and returns their locations, which
        // the navigator uses for focusing.
        findings.withLocations(AtInfoDatenCheck.checkLocated(fastNrFonTn_TF.getText(), fastNrFi_TF.getText(), oecdCRS, errors));
        for (String finding : errors.subList(infoStart, errors.size())) {
        	valid &= finding.startsWith("Note: ");
        }
        if (!valid) {
			// Joining with a bullet separator turns the header into a title followed by a bulleted
			// list of findings.
			String errorMsg = errors.stream()
                    .collect(Collectors.joining("\n \u2022 "));
            logger.debug(errorMsg);
            detailsArea.setText(errorMsg);
            //finding reporting
            findings.show(new ArrayList<>(errors.subList(errorsCnt, errors.size())), ownMessages, vali);
        } else {
			// inform via notification
			findings.close();
			// On success, whatever follows the header is shown as notes in the details area and
			// the notification.
			List<String> notes = errors.subList(errorsCnt, errors.size());
			detailsArea.setText(CrsPresenterHelper.validationDetails(notes, false));
			manager.showNotification("Validation successfull", CrsPresenterHelper.notificationText(notes), true);
        }
    }

    @FXML
    private void handleGetStNoSenderClick() {
        // Copies the sender's IN from the main presenter; the text listener then colours the field
        // by the AT tax-number rule.
        if (manager.getCRSPresenter().isSenderINSet()) {
            fastNrFonTn_TF.setText(manager.getCRSPresenter().getSenderIN());
        } else {
            manager.showNotification("Sending company IN not set",
                    "Please enter a valid IN for the sending company.\n(FinanzOnline Teilnehmer (Übermittler))",
                    false);
        }
    }

    @FXML
    private void handleGetStNoFIClick() {
        // Same as the sender button, for the reporting institution's IN and fastNrFi_TF.
        if (manager.getCRSPresenter().isINSet()) {
            fastNrFi_TF.setText(manager.getCRSPresenter().getIN());
        } else {
            manager.showNotification("Reporting FI IN not set",
                    "Please enter a valid IN for the\nreporting financial institution.\n(Finanzamt-Steuernummer des Finanzinstituts)",
                    false);
        }
    }

	/**
	 * Converts every .xml file directly inside a chosen folder into an AT XML file in its AT_XML
	 * subfolder, one file at a time, each with its own notification or dialog. Afterwards the
	 * upload path points at the output folder and folder mode is on, ready for a folder upload.
	 */
	@FXML
	private void convertCRSFolderClick() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initDC("Select source folder with OECD XML reports",  iniDir);
		File sourceFolder = dC.showDialog(manager.getStage());
		if (Objects.nonNull(sourceFolder)) {
			// The extension match ignores case, so "Report.XML" is included. Subfolders such as
			// AT_XML itself are not picked up unless their name ends in .xml.
			String[] fileList = sourceFolder.list(new FilenameFilter() {
			    @Override
			    public boolean accept(File dir, String name) {
			    	if (Objects.nonNull(name)) {
			    		return name.toLowerCase().endsWith(".xml");
			    	} else {
			    		return false;
			    	}
			    }
			});
			// create output folder
			Path atFolderPath = Paths.get(sourceFolder.getAbsolutePath(), "AT_XML");
			File atFolder = atFolderPath.toFile();
			// A failed folder creation is only logged; the loop still tries to write each file.
			if (!atFolder.exists()) {
				try {
					Files.createDirectory(atFolderPath);
				} catch (IOException e) {
					logger.error("Failed to create folder: " + atFolderPath, e);
				}
			}
			ArrayList<String> errors = new ArrayList<>();
			for (final String oecdFileName : fileList) {
				logger.debug("Converting file: " + oecdFileName);
				Path oecdFilePath = Paths.get(sourceFolder.getAbsolutePath(), oecdFileName);
				File oecdFile = oecdFilePath.toFile();
				// For example, source "report.xml" is written as AT_XML/AT_report.xml. xmlPayload
				// ends up as the last target written.
				Path xmlPath = Paths.get(atFolder.getAbsolutePath(), "AT_" + oecdFile.getName());
				xmlPayload = xmlPath.toFile();
				Optional<String> type = CRS2toCRS1Converter.determineCRSVersion(oecdFile);
				ch.section11.tr.crs.CRSOECD crs = null;
				// A detected version of "2.0" loads with type 512; anything else, including no
				// detected version, loads with type 16.
				if (type.isPresent() && type.get().equalsIgnoreCase("2.0")) {
					crs = Crs3LegacyAdapter.toCrs1(crsUtils.loadCrsOecdFile(oecdFile, 512, errors));
				} else {
					crs = Crs3LegacyAdapter.toCrs1(crsUtils.loadCrsOecdFile(oecdFile, 16, errors));
				}
				ArrayList<String> errorList = new ArrayList<>();
				// The current header fields are used for every converted file.
				atStreamHelper.write(xmlPayload, fastNrFonTn_TF.getText(), fastNrFi_TF.getText(), versNr_TF.getText(),  false, crs, errorList);
                // There are three outcomes. If the writer flagged a stop, nothing was written. An
                // empty list means success. Remaining messages mean the file was saved with
                // warnings.
                if (ATStreamHelper.isStopped(errorList)) {
                    showNotWritten(xmlPayload, errorList);
                } else if (errorList.isEmpty()) {
                    setFileInfo(xmlPayload);
                    manager.showNotification("Saving successful", "File " + xmlPayload.getName() + " saved,", true);
                } else {
                    setFileInfo(xmlPayload);
                    manager.showValidationError2("Saved with Warnings!", errorList);;
                    detailsArea.setText(errorList.stream().collect(Collectors.joining("\n")));
                }
			}
			payloadPathTF.setText(atFolder.getAbsolutePath());
			folderUpload_CB.setSelected(true);
		}
	}


    @FXML
    private void handleSaveCRSClick() {
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        // The chooser directory is set only when the folder still exists and is a directory.
        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }
        initFC("Select Report Filename",
                iniDir,
                "AT_" + LocalDate.now() + ".xml",
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorList = new ArrayList<>();
			// Generation findings land in the same list as writer messages, so generation findings
			// alone are enough to produce the "Saved with Warnings!" path.
			ch.section11.tr.crs.CRSOECD payload = Crs3LegacyAdapter.toCrs1(manager.getCRSPresenter().generateCRSOECD(true, errorList));
            atStreamHelper.write(xmlPayload, fastNrFonTn_TF.getText(), fastNrFi_TF.getText(), versNr_TF.getText(),  false, payload, errorList);
            if (ATStreamHelper.isStopped(errorList)) {
                showNotWritten(xmlPayload, errorList);
            } else if (errorList.isEmpty()) {
                setFileInfo(xmlPayload);
                manager.showNotification("Saving successful", "File " + xmlPayload.getName() + " saved,", true);
            } else {
                setFileInfo(xmlPayload);
                manager.showValidationError2(FINDINGS_TITLE, "Saved with Warnings!", errorList);;
                detailsArea.setText(errorList.stream().collect(Collectors.joining("\n")));
            }
            // Remembers the folder for the next file dialog.
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }
    }

    @FXML
    private void handleLoadXMLClick() {
        loadXMLClick(false);
    }

    /**
     * With addData false the form is cleared and the loaded report replaces the model; with true
     * it is merged into the current model. The version found in the file picks between the 2.0 and
     * 1.0 import paths.
     */
    private void loadXMLClick(boolean addData) {
        logger.debug("handleLoadXMLClick");
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select AT CRS OECD XML v1.0/2.0 to load",
                iniDir,
                null, 
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        xmlPayload = fC.showOpenDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            if (!addData) {
                clearForm();
            }
			ArrayList<String> errors = new ArrayList<>();
			String type = ATUtils.determineCRSVersion(xmlPayload);
			// Any result other than "2.0", including null, is treated as version 1.0.
			if ("2.0".equalsIgnoreCase(type)) {
				extractCRS2(addData);
			} else {
				extractedCRS1(addData);
			}
            Utils.setLastUsedFolder(xmlPayload.getParent());

        }
    }
    
	/**
	 * Schema-checks the chosen file against the AT CRS 2.0 national XSD, passing both a classpath
	 * path and a relative file path. Only when that passes does it start a background import with
	 * type 512 and the atcrs2Utils importer. Progress and details text follow the service message
	 * until a completion handler unbinds them.
	 */
	private void extractCRS2(boolean addData) {
		ArrayList<String> errors = new ArrayList<>();
		boolean cont = validatedCmd
				.invoke(xmlPayload.getAbsolutePath(), "/ch/section11/tr/xsd/crs2/at/Crs_National_v2.0.xsd",
						"resources/xsd/crs2/at/Crs_National_v2.0.xsd", errors)
				.isValid();

		if (cont) {
			XMLImportService<CrsNational> impService = new XMLImportService<>();
			impService.setImportFile(xmlPayload);
			impService.setType(512);
			impService.setImporter(atcrs2Utils);
			impService.setOnFailed(event -> importFailed(impService.getException()));
			impService.setOnCancelled(event -> importCancelled());
			ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
			// While bound, detailsArea cannot be set, so every completion path (success,
			// importFailed, importCancelled) unbinds first.
			pgp.getTextProperty().bind(impService.messageProperty());
			detailsArea.textProperty().bind(impService.messageProperty());
			impService.setOnSucceeded(event -> {
				pgp.getTextProperty().unbind();
				detailsArea.textProperty().unbind();
				ImportServiceResult<CrsNational> result = impService.getValue();
				CrsNational crsNational = result.getXMLType();
				popover.hide();
				String errorMessage = result.getErrorMessage();
				// Details first record whether the import reported errors; the branches below then
				// decide whether the model is taken over.
				if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
					detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
				} else {
					detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
				}
				// A parsed model is loaded even when errors were reported; that case only switches
				// from a notification to a warning dialog. Without a model nothing is loaded.
				if (Objects.nonNull(crsNational) && errorMessage.isEmpty()) {
					if (addData) {
						addCrsNational(crsNational);
					} else {
						setCrsNational(crsNational);
					}
					setFileInfo(xmlPayload);
					manager.showNotification("Loading successful", "File " + xmlPayload.getName() + " loaded,", true);
				} else if (Objects.nonNull(crsNational) && !errorMessage.isEmpty()) {
					if (addData) {
						addCrsNational(crsNational);
					} else {
						setCrsNational(crsNational);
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
			// The service is started before the popover opens. Auto-hide is off so a click
			// elsewhere cannot close the progress display; the handlers hide it.
			impService.start();
			popover.setAutoHide(false);
			showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
		} else {
			// Schema errors are listed both in the dialog and in the details area, and no import
			// starts.
			manager.showError("Loading Failed!",
					"No valid AT CRS 2.0 OECD XML file file\n\n" + errors.stream().collect(Collectors.joining("\n")),
					"Loading file: " + xmlPayload.getName() + " failed", "OK");
			detailsArea.setText("Loading file: " + xmlPayload.getName()
					+ " failed!\n\nNo valid AT CRS OECD 2.0 XML file\n\n"
					+ errors.stream().collect(Collectors.joining("\n")));
		}
	}
    
    /**
     * Same flow as extractCRS2, for version 1.0. It uses the AT CRS 1.0 XSD, import type 1024 and
     * the atUtils importer. The result is an AT CRSOECD that is converted to the common model when
     * set or added.
     */
    private void extractedCRS1(boolean addData) {
        ArrayList<String> errors = new ArrayList<>();
        boolean cont = validatedCmd.invoke(xmlPayload.getAbsolutePath(),
                        "/ch/section11/tr/xsd/crs/at/CrsXML_v1.0.xsd",
                        "resources/xsd/crs/at/CrsXML_v1.0.xsd",
                        errors).isValid();

        if (cont) {
            XMLImportService<CRSOECD> impService = new XMLImportService<>();
            impService.setImportFile(xmlPayload);
            impService.setType(1024);
            impService.setImporter(atUtils);
            impService.setOnFailed(event -> importFailed(impService.getException()));
            impService.setOnCancelled(event -> importCancelled());
            ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
            pgp.getTextProperty().bind(impService.messageProperty());
            detailsArea.textProperty().bind(impService.messageProperty());
            impService.setOnSucceeded(event -> {
                pgp.getTextProperty().unbind();
                detailsArea.textProperty().unbind();
                ImportServiceResult<CRSOECD> result = impService.getValue();
                CRSOECD crsOECD = result.getXMLType();
                popover.hide();
                String errorMessage = result.getErrorMessage();
                if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
                    detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
                } else {
                    detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
                }
                if (Objects.nonNull(crsOECD) && errorMessage.isEmpty()) {
                    if (addData) {
                        addCrsOECD(crsOECD);
                    } else {
                        setCrsOECD(crsOECD);
                    }
                    setFileInfo(xmlPayload);
                    manager.showNotification("Loading successful", "File " + xmlPayload.getName() + " loaded,", true);
                } else if (Objects.nonNull(crsOECD) && !errorMessage.isEmpty()) {
                    if (addData) {
                        addCrsOECD(crsOECD);
                    } else {
                        setCrsOECD(crsOECD);
                    }
                    setFileInfo(xmlPayload);
                    manager.showWarning("Loaded with Warnings!",
                            errorMessage,
                            "Loading file: " + xmlPayload.getName() + " done with warnings.",
                            "OK");
                    detailsArea.setText(errorMessage);
                } else {
                    manager.showError("Loading Failed!",
                            errorMessage,
                            "Loading file: " + xmlPayload.getName() + " failed",
                            "OK");
                    detailsArea.setText(errorMessage);
                }
            });
            impService.start();
            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
        } else {
            manager.showError("Loading Failed!",
                    "No valid AT CRS OECD XML file file\n\n"
                            + errors.stream().collect(Collectors.joining("\n")),
                    "Loading file: " + xmlPayload.getName() + " failed",
                    "OK");
            detailsArea.setText("Loading file: "
                    + xmlPayload.getName() + " failed!\n\nNo valid AT CRS OECD 1.0 XML file\n\n"
                    + errors.stream().collect(Collectors.joining("\n")));
        }
    }

	/**
	 * Copies Info_Daten into the header fields, then hands the converted body to the main
	 * presenter. Without Info_Daten the fields keep whatever clearForm left.
	 */
	private void setCrsOECD(CRSOECD atCrsOECD) {
		if (Objects.nonNull(atCrsOECD)) {
			InfoDaten infoDaten = atCrsOECD.getInfoDaten();
			if (Objects.nonNull(infoDaten)) {
				setTextInputControlSave(infoDaten.getFastnrFi(), fastNrFi_TF);
				setTextInputControlSave(infoDaten.getFastnrFonTn(), fastNrFonTn_TF);
				setTextInputControlSave(infoDaten.getVers(), versNr_TF);
			}
			// to model
			manager.getCRSPresenter().setCrsOECD(atUtils.convert(atCrsOECD));
		}
	}

	/**
	 * Like setCrsOECD, except that the version 2.0 file already carries a CRS body that is passed
	 * to the presenter without conversion.
	 */
	private void setCrsNational(CrsNational crsNational) {
		if (Objects.nonNull(crsNational)) {
			ch.section11.tr.crs2.at.InfoDaten infoDaten = crsNational.getInfoDaten();
			if (Objects.nonNull(infoDaten)) {
				setTextInputControlSave(infoDaten.getFastnrFi(), fastNrFi_TF);
				setTextInputControlSave(infoDaten.getFastnrFonTn(), fastNrFonTn_TF);
				setTextInputControlSave(infoDaten.getVers(), versNr_TF);
			}
			// to model
			manager.getCRSPresenter().setCrsOECD(crsNational.getCRSOECD());
		}
	}
    
	/**
	 * Merging takes only the report body; the added file's Info_Daten is ignored and the header
	 * fields keep their current values.
	 */
	private void addCrsNational(CrsNational crsNational) {
		// to model
		manager.getCRSPresenter().addCrsOECD(crsNational.getCRSOECD());
	}
	
    /**
     * Merges the converted body only, like addCrsNational; header fields are left unchanged.
     */
    private void addCrsOECD(CRSOECD atCrsOECD) {
        manager.getCRSPresenter().addCrsOECD(atUtils.convert(atCrsOECD));
    }

    private void showNotWritten(File xmlPayload, List<String> errorList) {
        // The messages appear one per line both in the error dialog and in the details area.
        String text = errorList.stream().collect(Collectors.joining("\n"));
        manager.showError("Saving Failed!",
                text,
                "File " + xmlPayload.getName() + " was not written.",
                "OK");
        detailsArea.setText(text);
    }

    /**
     * Shows the file's name, full path and last-modified time in the locale's short date/time
     * format. File.lastModified returns 0 for a missing file, which would show the epoch.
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
    private void handleLinkUploadClick() {
        // Opens the protocol path stored from the last FinanzOnline result that included one.
        showPDF(uploadPdfDoc);
    }

    /**
     * @param request
     * @return true if service call was done
     */
    boolean startFinanzOnline(FinanzOnlineService.Request request) {
        // A busy service drops the request and returns false; the handlers here ignore the return
        // value.
        if (foService.isRunning()) {
            return false;
        }
        // Connection data is read from the fields at call time, not from preferences, so edits
        // made before the call apply even if not yet saved.
        request.wsUrl = wsURL_TF.getText();
        request.tid = onlineTeilnehmer_TF.getText();
        request.benid = benutzerID_TF.getText();
        request.herstellerid = herstellerID_TF.getText();
        request.pin = pin_TF.getText();
        request.workingDir = transWorkingDirTF.getText();
        foService.setRequest(request);
        setFinanzOnlineButtonsDisabled(true);
        detailsArea.textProperty().bind(foService.messageProperty());
        // restart() reuses the single service instance for the new request.
        foService.restart();
        return true;
    }

    private void releaseFinanzOnline() {
        // Unbinding comes first so the completion handler that follows can write to detailsArea.
        detailsArea.textProperty().unbind();
        setFinanzOnlineButtonsDisabled(false);
    }

    private void setFinanzOnlineButtonsDisabled(boolean disabled) {
        // Any of these buttons left null is skipped.
        for (Button b : new Button[] {wsTestLoginButton, getDataBoxButton, getDataBoxEntryButton}) {
            if (Objects.nonNull(b)) {
                b.setDisable(disabled);
            }
        }
        // Upload stays off while a call runs; re-enabling goes through checkUploadButton so the
        // path and directory rule still applies.
        if (disabled) {
            startWSUploadButton.setDisable(true);
        } else {
            checkUploadButton();
        }
    }

    private void showFinanzOnlineResult(FinanzOnlineService.Result result) {
        // A null result changes nothing on screen.
        if (Objects.isNull(result)) {
            return;
        }

        // Login values are stored only when the login was answered, so values that got no answer
        // are not remembered.
        if (result.loginAnswered) {
            Utils.setPreferences("AT_WS_TID", onlineTeilnehmer_TF.getText());
            Utils.setPreferences("AT_WS_BENID", benutzerID_TF.getText());
            // A false return from the encrypted store triggers a warning; the message says the
            // previous PIN was kept.
            if (!Utils.setEncryptedPreferences("AT_WS_PIN", pin_TF.getText())) {
                manager.showWarning("PIN not saved",
                        "The FinanzOnline PIN could not be stored protected on this computer. The previously stored value was kept - please enter the PIN again next time. Details are in the application log.",
                        "The FinanzOnline PIN was not saved.",
                        "OK");
            }
        }

        // A null data box leaves the table as it was; a list, even an empty one, replaces all
        // rows.
        if (Objects.nonNull(result.databox)) {
            databoxEntries.getItems().clear();
            databoxEntries.getItems().addAll(result.databox);
        }

        detailsArea.setText(result.details);
        // Without a new protocol path the link keeps the text and target from an earlier upload.
        if (Objects.nonNull(result.protocolPath)) {
            uploadPdfDoc = result.protocolPath;
            linkUploadProtocol.setText(result.protocolName);
            linkUploadProtocol.setTooltip(new Tooltip(uploadPdfDoc));
            linkUploadProtocol.setVisible(true);
        }
    }

    /**
     * Unbinds progress and details text, hides the popover and logs the exception. A null error is
     * shown as "unknown error".
     */
    private void importFailed(Throwable error) {
        ((ProgressPresenter) progressView.getPresenter()).getTextProperty().unbind();
        detailsArea.textProperty().unbind();
        popover.hide();
        logger.error("Unexpected error during import", error);
        String text = "Unexpected error occured, check application log for further details: "
                + (Objects.isNull(error) ? "unknown error" : error.toString());
        detailsArea.setText(text);
        manager.showError("Loading Failed!",
                text,
                "Loading file failed",
                "OK");
    }

    /**
     * Cleans up like importFailed but only reports the cancellation.
     */
    private void importCancelled() {
        ((ProgressPresenter) progressView.getPresenter()).getTextProperty().unbind();
        detailsArea.textProperty().unbind();
        popover.hide();
        detailsArea.setText("Loading cancelled.");
    }

    @FXML
    private void handleWSTestLogin() {
        // Only the operation is set; startFinanzOnline fills in the connection fields.
        FinanzOnlineService.Request request = new FinanzOnlineService.Request();
        request.operation = FinanzOnlineService.Operation.TEST_LOGIN;
        startFinanzOnline(request);
    }

    @FXML
    private void handleWSUploadClick() {
        // Before building the request, the path must exist and its type must match folder mode.
        // For example, with folder mode on and a file path given, the "File selected" error is
        // shown and no call starts.
        String payloadPath = payloadPathTF.getText();
        File payload = new File(payloadPath);
        boolean cont = true;
        if (!payload.exists()) {
            manager.showError("File or Folder does not exist",
                    "Selected file/folder: ",
                    payloadPath,
                    "OK");
            cont = false;
        } else if (folderUpload_CB.isSelected() && !payload.isDirectory()) {
            manager.showError("File selected",
                    "You need to select a folder, not a file: ",
                    payloadPath,
                    "OK");
            cont = false;
        } else if (!folderUpload_CB.isSelected() && payload.isDirectory()) {
            manager.showError("Folder selected",
                    "You need to select a file, not a folder: ",
                    payloadPath,
                    "OK");
            cont = false;
        }
        if (!cont) {
            return;
        }
        FinanzOnlineService.Request request = new FinanzOnlineService.Request();
        request.operation = FinanzOnlineService.Operation.UPLOAD;
        request.payloadPath = payloadPath;
        // Folder mode and the ".xml" extension are passed to the inherited createFileList to
        // collect the files to send.
        request.fileList = createFileList(new ArrayList<>(), payloadPath, folderUpload_CB.isSelected(), ".xml");
        request.testUpload = testUpload_CB.isSelected();
        startFinanzOnline(request);
    }

    @FXML
    private void handleGetDataBoxClick() {
        FinanzOnlineService.Request request = new FinanzOnlineService.Request();
        request.operation = FinanzOnlineService.Operation.DATABOX;
        FileTypeEnum docType = typeBox_CB.getSelectionModel().getSelectedItem();

        // No selected type sends an empty erltyp; the date stays null when none was picked.
        request.erltyp = Objects.nonNull(docType) ? docType.value() : "";
        request.fromDate = fromDate_DP.getValue();
        startFinanzOnline(request);
    }

    @FXML
    private void handleGetDataBoxEntryClick() {
        // we need a copy of the list
        downloadDataBoxEntries(new ArrayList<>(databoxEntries.getSelectionModel().getSelectedItems()));
    }

    private void handleGetDataBoxEntryRowClick(DataboxListEntry entry) {
        downloadDataBoxEntries(Collections.singletonList(entry));
    }

    /**
     * A null or empty list only sets a message and starts no service call.
     */
    private void downloadDataBoxEntries(List<DataboxListEntry> entries) {
        if (Objects.isNull(entries) || entries.isEmpty()) {
            detailsArea.setText("No entry selected");
            return;
        }
        FinanzOnlineService.Request request = new FinanzOnlineService.Request();
        request.operation = FinanzOnlineService.Operation.DATABOX_ENTRIES;
        request.entries = new ArrayList<>(entries);
        startFinanzOnline(request);
    }

    @FXML
    private void handleSelectCRSFile() {
        // Folder mode picks a directory, otherwise a single XML file. The "exportFolder"
        // preference stores the folder itself, or the parent of the chosen file.
        if (folderUpload_CB.isSelected()) {
            initDC("Select Payload Path Folder", Utils.getLastUsedFolderAsFile("exportFolder"));
            File folder = dC.showDialog(manager.getStage());
            if (Objects.nonNull(folder)) {
                payloadPathTF.setText(folder.getAbsolutePath());
                Utils.setPreferences("exportFolder", folder.getAbsolutePath());
            }
        } else {
            initFC("Select CRS AT XML Report",
                    Utils.getLastUsedFolderAsFile("exportFolder"), null,
                    new FileChooser.ExtensionFilter("XML", "*.xml"),
                    new FileChooser.ExtensionFilter("All File", "*.*"));
            File zip = fC.showOpenDialog(manager.getStage());
            if (zip != null) {
                payloadPathTF.setText(zip.getAbsolutePath());
                Utils.setPreferences("exportFolder", zip.getParent());
            }
        }
    }

    @FXML
    private void handleTransOutputDirClick() {
        // The dialog starts in the configured working directory, not the last used folder. The
        // choice is stored under AT_WS_WORKDIR, which initialize reads back.
        initDC("Select Output Directory", new File(config.getWorkingDirectory()));
        File workDir = dC.showDialog(manager.getStage());
        if (workDir != null && workDir.isDirectory()) {
            transWorkingDirTF.setText(workDir.getAbsolutePath());
            Utils.setPreferences("AT_WS_WORKDIR", workDir.getAbsolutePath());
        }
    }

	/**
	 * The receiving country code for this presenter is always "AT".
	 */
	@Override
	protected String getReceivingCountryCode() {
		return "AT";
	}
}
