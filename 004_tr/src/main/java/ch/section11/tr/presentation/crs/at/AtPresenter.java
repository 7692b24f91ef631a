/*
 * Runs the AT tab of the CRS reporting screen. It turns the shared OECD CRS report held by the CRS
 * presenter into the AT national XML file, using header values typed into the form. It can also
 * validate that report, batch-convert a folder of OECD files, and load AT v1.0 or v2.0 files back
 * into the shared report. It talks to the remote session, databox and bank-data web services. The
 * upload, databox list and databox download actions each log in first and store the returned
 * session ID in webSessionID. Each then runs its request and logs out, but only when login
 * returned the OK code. xmlPayload holds the file last chosen or written, and later steps read it.
 * Upload is enabled only while both the payload path and the working directory are filled in.
 */
package ch.section11.tr.presentation.crs.at;

import ch.section11.bmf.BMFReturnCodes;
import ch.section11.stream.ATStreamHelper;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.at.ATCRS2Utils;
import ch.section11.tr.crs.at.ATUtils;
import ch.section11.tr.crs.at.ATUtils2;
import ch.section11.tr.crs.at.CRSOECD;
import ch.section11.tr.crs.at.InfoDaten;
import ch.section11.tr.crs.at.ObjectFactory;
import ch.section11.tr.crs.validators.AustriaCRSValidator;
import ch.section11.tr.crs2.at.CrsNational;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ImportServiceResult;
import ch.section11.tr.xml.XMLImportService;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungPort;
import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungRequest;
import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungResponse;
import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungService;
import https.finanzonline_bmf_gv_at.fon.ws.databox.DataboxListEntry;
import https.finanzonline_bmf_gv_at.fon.ws.databox.DataboxService;
import https.finanzonline_bmf_gv_at.fon.ws.databox.DataboxServicePort;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxEntryRequest;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxEntryResponse;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxRequest;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxResponse;
import https.finanzonline_bmf_gv_at.fon.ws.session.LoginRequest;
import https.finanzonline_bmf_gv_at.fon.ws.session.LoginResponse;
import https.finanzonline_bmf_gv_at.fon.ws.session.LogoutRequest;
import https.finanzonline_bmf_gv_at.fon.ws.session.LogoutResponse;
import https.finanzonline_bmf_gv_at.fon.ws.session.SessionService;
import https.finanzonline_bmf_gv_at.fon.ws.session.SessionServicePort;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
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
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter behind the AT view. The FXML fields are filled from the view and the Inject fields by
 * the container. manager, progressView, popover, fC, dC, crsUtils, masterdata and eventHandler are
 * not declared here, so they are inherited.
 */
public class AtPresenter extends AbstractCRSPresenter {

	final static Logger logger = LoggerFactory.getLogger(AtPresenter.class);

	@Inject
	CRSConfiguration config;

	@Inject
	ValidateXMLCmd validatedCmd;

	/**
	 * Imports AT v1.0 files for the import service and converts that AT model into the general CRS
	 * model in setCrsOECD and addCrsOECD.
	 */
	@Inject
	ATUtils atUtils;

	/**
	 * Converts the general CRS model into the AT v1.0 model inside generateATCRS.
	 */
	@Inject
	ATUtils2 atBackUtils;

	/**
	 * Importer handed to the import service for v2.0 files; doSubmit builds its own ATCRS2Utils
	 * instance instead of using this one.
	 */
	@Inject
	ATCRS2Utils atcrs2Utils;

	/**
	 * Tax number of the sending participant. It is written into the AT header, checked against the
	 * AT TIN pattern while typing, and compared with the sending company IN during validation.
	 */
	@FXML
	private TextField fastNrFonTn_TF;
	/**
	 * Tax number of the reporting institution, written into the AT header and compared with the
	 * first IN of the reporting FI during validation.
	 */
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
	private TextField payloadPathTF;
	@FXML
	private TextField transWorkingDirTF;
	@FXML
	private Hyperlink linkUploadProtocol;
	/**
	 * When ticked, uploads are marked "T" instead of "P" in the upload request.
	 */
	@FXML
	private CheckBox testUpload_CB;
	/**
	 * Switches file selection, the upload pre-checks and the file list between folder mode and
	 * single-file mode.
	 */
	@FXML
	private CheckBox folderUpload_CB;
	/**
	 * Path of the sending protocol written by doSubmit and opened by the upload link; it stays
	 * null until the first upload runs.
	 */
	private String uploadPdfDoc;
	/**
	 * Read from the resource bundle and shown in its field; login sends the field text, so an edit
	 * in the form overrides this value.
	 */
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

	/**
	 * Optional filter for the databox query; with nothing selected, doGetDataBox sends an empty
	 * type.
	 */
	@FXML
	private ComboBox<FileTypeEnum> typeBox_CB;

	@FXML
	private DatePicker fromDate_DP;

	/**
	 * Overwritten from the resource key "version" in initialize; clearForm resets the version
	 * field to this value.
	 */
	private String version = "01.00";
	/**
	 * Stays 4000 when the resource key is missing or not numeric, because that exception is only
	 * logged. handleValidateClick compares the account count against it.
	 */
	private double maxNoOfAccounts = 4000;
	/**
	 * Set by the save and open dialogs (null when a dialog is cancelled) and by folder conversion
	 * for each file written. The import handlers read it later for file names and file info.
	 */
	private File xmlPayload = null;
	private String wsURL = "";
	/**
	 * Filled by doLogin from the login response and sent with every later request; it stays empty
	 * until the first login, and logout does not clear it.
	 */
	private String webSessionID = "";

	/**
	 * Shared by single save and folder conversion to write the AT file from a general CRS report
	 * plus the three header values.
	 */
	private ATStreamHelper atStreamHelper = new ATStreamHelper();

	/**
	 * Called once the FXML fields are injected. It reads the bundle values, restores login data
	 * and the working directory from preferences, and wires the databox table and the type box.
	 * The text listeners are attached last.
	 */
	public void initialize(URL location, ResourceBundle resources) {

		progressView = new ProgressView();

		((ProgressPresenter) progressView.getPresenter())
				.setCloseButtonListener(eventHandler);

		version = resources.getString("version");

		try {
			// MissingResourceException and NumberFormatException both land in the catch, so a bad
			// value falls back to the field default.
			maxNoOfAccounts = Double.valueOf(resources
					.getString("maxNoOfAccounts"));
		} catch (Exception e) {
			logger.error("Error reading maxNoOfAccounts from config.", e);
		}
		
		// Unlike maxNoOfAccounts, missing wsurl, herstellerID or version keys are not caught and
		// abort initialization.
		wsURL = resources.getString("wsurl");
		wsURL_TF.setText(wsURL);
		herstellerID = resources.getString("herstellerID");
		herstellerID_TF.setText(herstellerID);

		popover = createPopOver();
		versNr_TF.setText(version);
		linkUploadProtocol.setVisible(false);
		
		// These keys are written back by doLogin whenever the login call returns, whatever the
		// return code. The PIN goes through the encrypted preference store.
		onlineTeilnehmer_TF.setText(Utils.getPreferences("AT_WS_TID"));
		benutzerID_TF.setText(Utils.getPreferences("AT_WS_BENID"));
		pin_TF.setText(Utils.getEncryptedPreferences("AT_WS_PIN"));
		// addListener runs after this, so restoring the working directory does not call
		// checkUploadButton. The upload button therefore stays disabled until one of the two path
		// fields changes.
		transWorkingDirTF.setText(Utils.getPreferences("AT_WS_WORKDIR"));
		
		fileArtCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getFileart()));
		typeCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getErltyp()));
		bezCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getFilebez()));
		// The state column shows the tsZust timestamp through formatXMLGregorian, so rows without
		// a timestamp show an empty cell.
		stateCol.setCellValueFactory(cellData -> new SimpleStringProperty(
				formatXMLGregorian(cellData.getValue().getTsZust())));
		
		// Multiple selection matters because doGetDataBoxEntry downloads every selected row, not
		// only the row that was right-clicked.
		databoxEntries.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		
		// Every table row gets its own context menu whose single Download item runs the full
		// login, download and logout sequence.
		databoxEntries.setRowFactory( tableView -> {
		    final TableRow<DataboxListEntry> row = new TableRow<>();
		    final ContextMenu contextMenu = new ContextMenu();
		    final MenuItem removeMenuItem = new MenuItem("Download");
		    removeMenuItem.setOnAction(event -> {
		    	handleGetDataBoxEntryClick();
		    });
		    contextMenu.getItems().add(removeMenuItem);
		    row.setContextMenu(contextMenu);
		    return row;
		});
		
		startWSUploadButton.setDisable(true);
		
		typeBox_CB.getItems().addAll(FileTypeEnum.values());
		
		// This factory only formats the entries in the drop-down list as "NAME - description". The
		// closed combo box keeps its default button cell.
		typeBox_CB.setCellFactory(new Callback<ListView<FileTypeEnum>, ListCell<FileTypeEnum>>() {
            @Override
            public ListCell<FileTypeEnum> call(ListView<FileTypeEnum> param) {
                return new ListCell<FileTypeEnum>() {
                    @Override
                    protected void updateItem(FileTypeEnum item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null && !empty) { 
                            setText(item.name() + " - " + item.descrption());
                        } else {
                            setGraphic(null);
                        }
                    }
                };
            }
        });
		
		// The picked date becomes the start of the seven-day query window in doGetDataBox.
		fromDate_DP.setTooltip(new Tooltip("Das Datum darf max. 31 Tage in der Vergangenheit liegen"));
		
		addListener();
		
	}
	
	/**
	 * Converts through GregorianCalendar to Date and formats with the JVM default time zone. A
	 * null calendar yields an empty string.
	 */
	private String formatXMLGregorian(XMLGregorianCalendar cal) {
		if (Objects.nonNull(cal)) {
			final String FORMATER = "yyyy-MM-dd'T'HH:mm:ss";
			DateFormat format = new SimpleDateFormat(FORMATER);
			GregorianCalendar greg = cal.toGregorianCalendar();
			return format.format(greg.getTime());
		}
		return "";
	}
	
	
	/**
	 * The two tax-number fields recolour on edit; the two path fields re-evaluate whether upload
	 * is possible.
	 */
	private void addListener() {
		
		fastNrFi_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue)) {
				// A change that differs only in letter case is ignored, so the field keeps its
				// current colour.
				if (!newValue.equalsIgnoreCase(oldValue)) {
					// Empty text counts as acceptable and gets the plain background; only
					// non-empty text that fails the AT TIN pattern is highlighted.
					if (!GIINValidator.checkTIN(newValue, TinRules.AT_TIN.regEx()) && !newValue.isEmpty()) {
						fastNrFi_TF.setStyle("-fx-background-color: #DB5427");
					} else {
						fastNrFi_TF.setStyle("-fx-background-color: #FEFEFE");
					}
				}
			}
		});
		
		fastNrFonTn_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue)) {
				if (!newValue.equalsIgnoreCase(oldValue)) {
					if (!GIINValidator.checkTIN(newValue, TinRules.AT_TIN.regEx()) && !newValue.isEmpty()) {
						fastNrFonTn_TF.setStyle("-fx-background-color: #DB5427");
					} else {
						fastNrFonTn_TF.setStyle("-fx-background-color: #FEFEFE");
					}
				}
			}
		});
		
		payloadPathTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue)) {
				// Each edit of either path field re-runs checkUploadButton, so clearing either
				// field disables upload again.
				if (!newValue.equalsIgnoreCase(oldValue)) {
					checkUploadButton();
				}
			}
		});
		
		transWorkingDirTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue)) {
				if (!newValue.equalsIgnoreCase(oldValue)) {
					checkUploadButton();
				}
			}
		});
	}
	
	/**
	 * Only checks that both fields are non-empty through the inherited containsData; existence and
	 * file-or-folder type are checked later in handleWSUploadClick.
	 */
	private void checkUploadButton() {
		startWSUploadButton.setDisable(!(containsData(transWorkingDirTF) && containsData(payloadPathTF)));
	}

	@Override
	public boolean containsData() {
		return false;
	}

	/**
	 * Always checks TINs and DocRefIDs, unlike handleValidateClick, which takes both switches from
	 * the CRS presenter. The list is cast to ArrayList, so callers must pass an ArrayList or get a
	 * ClassCastException.
	 */
	@Override
	public boolean isValid(List<String> errors) {
		boolean checkTIN = true;
		boolean checkDocRef = true;
		return new AustriaCRSValidator().isValid(
				manager.getCRSPresenter().generateCRSOECD(false, (ArrayList<String>) errors), checkTIN, checkDocRef,
				(ArrayList<String>) errors);
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

	}

	/**
	 * Clears only the two tax-number fields and restores the default version. Login data and paths
	 * survive, which loadXMLClick relies on when it replaces the report.
	 */
	@Override
	public void clearForm() {
		fastNrFi_TF.clear();
		fastNrFonTn_TF.clear();
		versNr_TF.setText(version);
	}

	/**
	 * Returns null for a null report; otherwise converts it with atBackUtils and attaches a fresh
	 * InfoDaten built from the three header fields.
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
		}
		return null;
	}

	/**
	 * A null list is replaced so generateCRSOECD always has somewhere to add messages.
	 */
	private CRSOECD generateATCRS(ArrayList<String> errorList) {
		if (Objects.isNull(errorList)) {
			errorList = new ArrayList<>();
		}
		ch.section11.tr.crs.CRSOECD crs = manager.getCRSPresenter().generateCRSOECD(true, errorList);
		return generateATCRS(crs, errorList);
	}

	/**
	 * Collects every failure into one list before reporting, so all problems show at once in the
	 * details area and in the error dialog.
	 */
	@FXML
	private void handleValidateClick() {
		logger.debug("handleValidateClick");
		ArrayList<String> errors = new ArrayList<String>();
		errors.add("Following validation checks failed:");
		// errorsCnt is 1 here because of the header line. Any message added later, including the
		// account limit, makes valid false. For example, a report over the limit gives size 2 > 1.
		int errorsCnt = errors.size();
		double accCnt = manager.getCRSPresenter().getNumberOfAccounts();
		if (accCnt > maxNoOfAccounts) {
			// Both counts are doubles, so the message reads like "4000.0".
			errors.add("Maximum number of accounts (" + maxNoOfAccounts + ") exeeded. Report contains: " + accCnt);
		}
		AustriaCRSValidator vali = new AustriaCRSValidator();
		ch.section11.tr.crs.CRSOECD oecdCRS = manager.getCRSPresenter().generateCRSOECD(false, errors);
		boolean valid = errors.size() <= errorsCnt;
		boolean checkTIN = manager.getCRSPresenter().checkTIN();
		boolean checkDocRef = manager.getCRSPresenter().checkDocRefIDs();
		// &= keeps any earlier failure even when the validator itself passes.
		valid &= vali.isValid(oecdCRS, checkTIN, checkDocRef, errors);
		MessageSpecType msgSpec = oecdCRS.getMessageSpec();
		// The sender checks are skipped entirely when the report has no MessageSpec or no
		// SendingCompanyIN. The match with the form field ignores letter case.
		if (Objects.nonNull(msgSpec) && Objects.nonNull(msgSpec.getSendingCompanyIN())) {
			if (!msgSpec.getSendingCompanyIN().equalsIgnoreCase(fastNrFonTn_TF.getText())) {
				errors.add("Finanzamt-Steuernummer des FinanzOnline Teilnehmers: " + fastNrFonTn_TF.getText()
						+ " must match the sending company IN: " + msgSpec.getSendingCompanyIN());
				valid = false;
			}
			if (!GIINValidator.checkTIN(msgSpec.getSendingCompanyIN(), TinRules.AT_TIN.regEx())) {
				errors.add("Finanzamt-Steuernummer des FinanzOnline Teilnehmers ist keine g\u00c3\u00bcltige TIN.");
				valid = false;
			}
		}
		// Only the first body and the first IN of its reporting FI are compared with the form
		// field; the casts assume those element types.
		if (Objects.nonNull(oecdCRS.getCrsBody()) && !oecdCRS.getCrsBody().isEmpty()
				&& Objects.nonNull(oecdCRS.getCrsBody().get(0))) {
			CorrectableOrganisationPartyType repFi = ((CrsBodyType) oecdCRS.getCrsBody().get(0)).getReportingFI();
			if (Objects.nonNull(repFi) && Objects.nonNull(repFi.getIN()) && !repFi.getIN().isEmpty()
					&& Objects.nonNull(repFi.getIN().get(0))) {
				String tin = ((OrganisationINType) repFi.getIN().get(0)).getValue();
				if (Objects.nonNull(tin)) {
					if (!tin.equalsIgnoreCase(fastNrFi_TF.getText())) {
						errors.add("Finanzamt-Steuernummer des Finanzinstituts must match the reporting FI IN");
						valid = false;
					}
					// This checks the form field text against the AT TIN pattern, while the sender
					// check above tests the IN taken from the report.
					if (!GIINValidator.checkTIN(fastNrFi_TF.getText(), TinRules.AT_TIN.regEx())) {
						errors.add("Finanzamt-Steuernummer des Finanzinstituts ist keine g\u00c3\u00bcltige TIN.");
						valid = false;
					}
				}
			}
		}
		if (!valid) {
			// The separator puts a bullet before every line after the header, so the header stays
			// an unbulleted first line.
			String errorMsg = errors.stream().collect(Collectors.joining("\n" + " \u2022 "));
			logger.debug(errorMsg);
			detailsArea.setText(errorMsg);
			manager.showError("Validation failed.", errorMsg, "Following validation checks failed:", "OK");
		} else {
			detailsArea.setText("No errors found.");
			manager.showNotification("Validation successfull", "No errors found.", true);
		}
	}

	/**
	 * Copies the sender IN from the CRS presenter into the participant field, which also triggers
	 * the TIN colour check.
	 */
	@FXML
	private void handleGetStNoSenderClick() {
		if (manager.getCRSPresenter().isSenderINSet()) {
			fastNrFonTn_TF.setText(manager.getCRSPresenter().getSenderIN());
		} else {
			manager.showNotification("Sending company IN not set",
					"Please enter a valid IN for the sending company.\n(FinanzOnline Teilnehmer (\u00c3\u00bcbermittler))",
					false);
		}
	}

	/**
	 * Same pattern for the reporting FI IN and the institution field.
	 */
	@FXML
	private void handleGetStNoFIClick() {
		if (manager.getCRSPresenter().isINSet()) {
			fastNrFi_TF.setText(manager.getCRSPresenter().getIN());
		} else {
			manager.showNotification("Reporting FI IN not set",
					"Please enter a valid IN for the\nreporting financial institution.\n(Finanzamt-Steuernummer des Finanzinstituts)",
					false);
		}
	}

	/**
	 * Converts every .xml file directly inside the chosen folder into an AT_-prefixed file in an
	 * AT_XML subfolder, using the current header fields for each file. Each file gets its own
	 * success or warning message.
	 */
	@FXML
	private void convertCRSFolderClick() {
		// Falls back to the masterdata working directory when no last-used folder is stored.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initDC("Select source folder with OECD XML reports", iniDir);
		File sourceFolder = dC.showDialog(manager.getStage());
		if (Objects.nonNull(sourceFolder)) {
			// The suffix test is case-insensitive, and list returns only direct children. Files
			// written into AT_XML are therefore not picked up when the same folder is converted
			// again.
			String[] fileList = sourceFolder.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (Objects.nonNull(name)) {
						return name.toLowerCase().endsWith(".xml");
					}
					return false;
				}
			});
			Path atFolderPath = Paths.get(sourceFolder.getAbsolutePath(), "AT_XML");
			File atFolder = atFolderPath.toFile();
			// A failure to create the subfolder is only logged, and the loop still runs.
			if (!atFolder.exists()) {
				try {
					Files.createDirectory(atFolderPath);
				} catch (IOException e) {
					logger.error("Failed to create folder: " + atFolderPath, e);
				}
			}
			ArrayList<String> errors = new ArrayList<>();
			for (String oecdFileName : fileList) {
				logger.debug("Converting file: " + oecdFileName);
				Path oecdFilePath = Paths.get(sourceFolder.getAbsolutePath(), oecdFileName);
				File oecdFile = oecdFilePath.toFile();
				// For example, "report.xml" becomes AT_XML/AT_report.xml. xmlPayload ends up
				// pointing at the last file written.
				Path xmlPath = Paths.get(atFolder.getAbsolutePath(), "AT_" + oecdFile.getName());
				xmlPayload = xmlPath.toFile();
				Optional<String> type = CRS2toCRS1Converter.determineCRSVersion(oecdFile);
				ch.section11.tr.crs.CRSOECD crs = null;
				// Only a detected version of exactly "2.0" (ignoring case) uses type 512; an empty
				// Optional or any other version uses type 16.
				if (type.isPresent() && type.get().equalsIgnoreCase("2.0")) {
					crs = crsUtils.loadCrsOecdFile(oecdFile, 512, errors);
				} else {
					crs = crsUtils.loadCrsOecdFile(oecdFile, 16, errors);
				}
				// A fresh list per file keeps one file's warnings out of the next file's report.
				ArrayList<String> errorList = new ArrayList<>();
				atStreamHelper.write(xmlPayload, fastNrFonTn_TF.getText(), fastNrFi_TF.getText(), versNr_TF.getText(),
						false, crs, errorList);
				if (errorList.isEmpty()) {
					setFileInfo(xmlPayload);
					manager.showNotification("Saving successful", "File " + xmlPayload.getName() + " saved,", true);
				} else {
					setFileInfo(xmlPayload);
					manager.showValidationError2("Saved with Warnings!", errorList);
					detailsArea.setText(errorList.stream().collect(Collectors.joining("\n")));
				}
			}
			// Pointing the payload path at AT_XML and ticking folder mode prepares the converted
			// folder for upload and, through the listener, re-checks the upload button.
			payloadPathTF.setText(atFolder.getAbsolutePath());
			folderUpload_CB.setSelected(true);
		}
	}

	@FXML
	private void handleSaveCRSClick() {
		// The proposed name is "AT_" plus today's ISO date (yyyy-MM-dd) plus ".xml".
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}
		initFC("Select Report Filename", iniDir, "AT_" + LocalDate.now() + ".xml",
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		xmlPayload = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(xmlPayload)) {
			ArrayList<String> errorList = new ArrayList<>();
			// The same list first receives messages from generating the report and then from
			// writing it. Generation problems therefore show up as "Saved with Warnings" as well.
			ch.section11.tr.crs.CRSOECD payload = manager.getCRSPresenter().generateCRSOECD(true, errorList);
			atStreamHelper.write(xmlPayload, fastNrFonTn_TF.getText(), fastNrFi_TF.getText(), versNr_TF.getText(),
					false, payload, errorList);
			if (errorList.isEmpty()) {
				setFileInfo(xmlPayload);
				manager.showNotification("Saving successful", "File " + xmlPayload.getName() + " saved,", true);
			} else {
				setFileInfo(xmlPayload);
				manager.showValidationError2("Saved with Warnings!", errorList);
				detailsArea.setText(errorList.stream().collect(Collectors.joining("\n")));
			}
			// The saved file's folder becomes the starting point of later dialogs.
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}

	@FXML
	private void handleLoadXMLClick() {
		loadXMLClick(false);
	}

	/**
	 * With addData false the header fields are cleared first and the loaded report replaces the
	 * current one; with true it is merged in and the header is kept.
	 */
	private void loadXMLClick(boolean addData) {
		logger.debug("handleLoadXMLClick");
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select AT CRS OECD XML v1.0/2.0 to load", iniDir, null,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		xmlPayload = fC.showOpenDialog(manager.getStage());
		if (Objects.nonNull(xmlPayload)) {
			if (!addData) {
				clearForm();
			}
			ArrayList<String> errorList = new ArrayList<>();
			// Anything other than "2.0", including a null result, goes to the v1.0 path because
			// the constant is the receiver of equalsIgnoreCase.
			String type = ATUtils.determineCRSVersion(xmlPayload);
			if ("2.0".equalsIgnoreCase(type)) {
				extractCRS2(addData);
			} else {
				extractedCRS1(addData);
			}
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}

	/**
	 * Checks the file against two locations of the AT v2.0 schema first. Only a valid file is
	 * imported, through the background import service with importer atcrs2Utils and type 512.
	 */
	private void extractCRS2(boolean addData) {
		ArrayList<String> errors = new ArrayList<>();
		boolean cont = validatedCmd.invoke(xmlPayload.getAbsolutePath(), "/ch/section11/tr/xsd/crs2/at/Crs_National_v2.0.xsd",
				 "resources/xsd/crs2/at/Crs_National_v2.0.xsd", errors).isValid();
		if (cont) {
			XMLImportService<CrsNational> impService = new XMLImportService<CrsNational>();
			impService.setImportFile(xmlPayload);
			impService.setType(512);
			impService.setImporter(atcrs2Utils);

			ProgressPresenter pgp = ((ProgressPresenter) progressView.getPresenter());
			// Both bindings mirror the service's progress message. They are released in both
			// handlers because a bound text property cannot be set, and the later setText calls
			// would throw otherwise.
			pgp.getTextProperty().bind(impService.messageProperty());
			detailsArea.textProperty().bind(impService.messageProperty());

			impService.setOnFailed(event -> {
				pgp.getTextProperty().unbind();
				detailsArea.textProperty().unbind();
				popover.hide();
			});

			impService.setOnSucceeded(event -> {
				pgp.getTextProperty().unbind();
				detailsArea.textProperty().unbind();
				ImportServiceResult<CrsNational> result = impService.getValue();
				CrsNational crsNational = result.getXMLType();
				popover.hide();
				String errorMessage = result.getErrorMessage();
				// There are three outcomes: a result without a message is loaded with a
				// notification, a result with a message is still loaded but warns, and no result
				// shows an error.
				if (Objects.nonNull(errorMessage)
						&& !errorMessage.isEmpty()) {
					detailsArea.setText(
							"Errors during file: " + xmlPayload.getName() + " failed!"
									+ "\n\n" + errorMessage);
				} else {
					detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
				}
				if (Objects.nonNull(crsNational)
						&& errorMessage.isEmpty()) {
					// addCrsNational only merges the embedded report, while setCrsNational also
					// copies the header fields into the form.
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
			impService.start();

			// Auto-hide is off so the progress popover stays up until onSucceeded or onFailed hides it.
			popover.setAutoHide(false);
			// The progress popover is anchored to the details area and is hidden by whichever
			// handler fires.
			showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
		} else {
			// Show error with details
			manager.showError("Loading Failed!",
					"No valid AT CRS 2.0 OECD XML file file\n\n" + errors.stream().collect(Collectors.joining("\n")),
					"Loading file: " + xmlPayload.getName() + " failed", "OK");
			detailsArea.setText("Loading file: " + xmlPayload.getName()
					+ " failed!" + "\n\n" + "No valid AT CRS OECD 2.0 XML file\n\n" + errors.stream().collect(Collectors.joining("\n")));
		}
	}
	
	/**
	 * Mirrors extractCRS2 for v1.0 files: a different schema, importer atUtils and type 1024. The
	 * imported AT model is converted before it reaches the CRS presenter.
	 */
	private void extractedCRS1(boolean addData) {
		ArrayList<String> errors = new ArrayList<>();
		boolean cont = validatedCmd.invoke(xmlPayload.getAbsolutePath(), "/ch/section11/tr/xsd/crs/at/CrsXML_v1.0.xsd",
				"resources/xsd/crs/at/CrsXML_v1.0.xsd", errors).isValid();
		if (cont) {
			XMLImportService<CRSOECD> impService = new XMLImportService<CRSOECD>();
			impService.setImportFile(xmlPayload);
			impService.setType(1024);
			impService.setImporter(atUtils);

			ProgressPresenter pgp = ((ProgressPresenter) progressView.getPresenter());
			pgp.getTextProperty().bind(impService.messageProperty());
			detailsArea.textProperty().bind(impService.messageProperty());

			impService.setOnFailed(event -> {
				pgp.getTextProperty().unbind();
				detailsArea.textProperty().unbind();
				popover.hide();
			});

			impService.setOnSucceeded(event -> {
				pgp.getTextProperty().unbind();
				detailsArea.textProperty().unbind();
				ImportServiceResult<CRSOECD> result = impService.getValue();
				CRSOECD crsOECD = result.getXMLType();
				popover.hide();
				String errorMessage = result.getErrorMessage();
				if (Objects.nonNull(errorMessage)
						&& !errorMessage.isEmpty()) {
					detailsArea.setText(
							"Errors during file: " + xmlPayload.getName() + " failed!"
									+ "\n\n" + errorMessage);
				} else {
					detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
				}
				if (Objects.nonNull(crsOECD)
						&& errorMessage.isEmpty()) {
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
			// Show error with details
			manager.showError("Loading Failed!",
					"No valid AT CRS OECD XML file file\n\n" + errors.stream().collect(Collectors.joining("\n")),
					"Loading file: " + xmlPayload.getName() + " failed", "OK");
			detailsArea.setText("Loading file: " + xmlPayload.getName()
					+ " failed!" + "\n\n" + "No valid AT CRS OECD 1.0 XML file\n\n" + errors.stream().collect(Collectors.joining("\n")));
		}
	}

	/**
	 * Copies the header values through the inherited setTextInputControlSave, then converts the AT
	 * model with atUtils and replaces the presenter's report.
	 */
	private void setCrsOECD(CRSOECD atCrsOECD) {
		if (Objects.nonNull(atCrsOECD)) {
			InfoDaten infoDaten = atCrsOECD.getInfoDaten();
			if (Objects.nonNull(infoDaten)) {
				setTextInputControlSave(infoDaten.getFastnrFi(), fastNrFi_TF);
				setTextInputControlSave(infoDaten.getFastnrFonTn(), fastNrFonTn_TF);
				setTextInputControlSave(infoDaten.getVers(), versNr_TF);
			}
			manager.getCRSPresenter().setCrsOECD(atUtils.convert(atCrsOECD));
		}
	}

	/**
	 * A v2.0 national file embeds the general CRSOECD directly, so it is handed over without
	 * conversion.
	 */
	private void setCrsNational(CrsNational crsNational) {
		if (Objects.nonNull(crsNational)) {
			ch.section11.tr.crs2.at.InfoDaten infoDaten = crsNational.getInfoDaten();
			if (Objects.nonNull(infoDaten)) {
				setTextInputControlSave(infoDaten.getFastnrFi(), fastNrFi_TF);
				setTextInputControlSave(infoDaten.getFastnrFonTn(), fastNrFonTn_TF);
				setTextInputControlSave(infoDaten.getVers(), versNr_TF);
			}
			manager.getCRSPresenter().setCrsOECD(crsNational.getCRSOECD());
		}
	}

	/**
	 * No null check here; both callers pass only a non-null result.
	 */
	private void addCrsNational(CrsNational crsNational) {
		manager.getCRSPresenter().addCrsOECD(crsNational.getCRSOECD());		
	}

	private void addCrsOECD(CRSOECD atCrsOECD) {
		manager.getCRSPresenter().addCrsOECD(atUtils.convert(atCrsOECD));
	}

	/**
	 * Shows name and full path with tooltips for long values. lastModified is 0 for a missing
	 * file, which would display the epoch time in the default short format.
	 */
	protected void setFileInfo(File f) {
		payloadFileLB.setText(f.getName());
		payloadFileLB.setTooltip(new Tooltip(f.getName()));
		payloadFilePathLB.setText(f.getAbsolutePath());
		payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
		Date lastModified = new Date(f.lastModified());
		payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}

	/**
	 * Opens the protocol path set by doSubmit. The link is only made visible after an upload, so
	 * the path is set by then.
	 */
	@FXML
	private void handleLinkUploadClick() {
		showPDF(uploadPdfDoc);
	}

	/**
	 * Builds a new session client from the URL field on every call and returns the server code.
	 * 100 is returned unchanged if anything throws, which callers treat as not OK.
	 */
	private int doLogin() {
		int retVal = 100;
		try {
			SessionService sessionService = new SessionService(new URL(wsURL_TF.getText() + "/fonws/ws/sessionService.wsdl"));
			SessionServicePort port = sessionService.getSession();
			LoginRequest loginRequest = new LoginRequest();
			loginRequest.setBenid(benutzerID_TF.getText());
			loginRequest.setHerstellerid(herstellerID_TF.getText());
			loginRequest.setPin(pin_TF.getText());
			loginRequest.setTid(onlineTeilnehmer_TF.getText());
			LoginResponse response = port.login(loginRequest);
			// Overwrites any earlier session ID; the following request and doLogout use this
			// value.
			webSessionID = response.getId();
			retVal = response.getRc();
			logger.debug("doLogin: RC: " + retVal + ", MSG: " + response.getMsg());
			detailsArea.setText("ID: " + webSessionID + "\n" + "RC: " + retVal + "\n" + "MSG: " + response.getMsg());
			Utils.setPreferences("AT_WS_TID", onlineTeilnehmer_TF.getText());
			Utils.setPreferences("AT_WS_BENID", benutzerID_TF.getText());
			Utils.setEncryptedPreferences("AT_WS_PIN", pin_TF.getText());
		} catch (Exception e) {
			logger.error("Error during web service loging: ", e);
			detailsArea.setText("Error during web service loging: \n" + e.getLocalizedMessage());
		}
		return retVal;
	}

	/**
	 * Ends the session stored in webSessionID. Callers ignore the code, and a successful logout
	 * leaves the details area showing the earlier request's output.
	 */
	private int doLogout() {
		int retVal = 100;
		try {
			SessionService sessionService = new SessionService(new URL(wsURL_TF.getText() + "/fonws/ws/sessionService.wsdl"));
			SessionServicePort port = sessionService.getSession();
			LogoutRequest logoutRequest = new LogoutRequest();
			logoutRequest.setBenid(benutzerID_TF.getText());
			logoutRequest.setTid(onlineTeilnehmer_TF.getText());
			logoutRequest.setId(webSessionID);
			LogoutResponse logoutResponse = port.logout(logoutRequest);
			retVal = logoutResponse.getRc();
			logger.debug("doLogout: RC: " + retVal + "\nMSG: " + logoutResponse.getMsg());
		} catch (Exception e) {
			logger.error("Error during web service loging: ", e);
			detailsArea.setText("Error during web service loging: \n" + e.getLocalizedMessage());
		}
		return retVal;
	}
	
	/**
	 * Downloads every selected databox entry into the working directory under its file name. Each
	 * entry has its own try, so one failed entry does not stop the rest. The returned code and the
	 * text shown are those of the last entry processed.
	 */
	private int doGetDataBoxEntry() {
		int retVal = 100;
		try {
			
			DataboxService databoxService = new DataboxService(new URL(wsURL_TF.getText() + "/fon/ws/databoxService.wsdl"));
			DataboxServicePort portDatabox = databoxService.getDatabox();
			ObservableList<DataboxListEntry> entryList = databoxEntries.getSelectionModel().getSelectedItems();
			
			for (DataboxListEntry entry : entryList) {
				try {
					GetDataboxEntryRequest entryRequest = new GetDataboxEntryRequest();
					if (Objects.nonNull(entry)) {
						entryRequest.setApplkey(entry.getApplkey());
						entryRequest.setBenid(benutzerID_TF.getText());
						entryRequest.setId(webSessionID);
						entryRequest.setTid(onlineTeilnehmer_TF.getText());
						GetDataboxEntryResponse entryResponse = portDatabox.getDataboxEntry(entryRequest);
						retVal = entryResponse.getRc();
						String base64Result = entryResponse.getResult();
						// The MIME decoder accepts line breaks inside the Base64 text.
						byte[] result = Base64.getMimeDecoder().decode(base64Result);
						File baseDir = new File(transWorkingDirTF.getText() + File.separator);
						Path basePath = Paths.get(baseDir.toURI()).normalize();
						File entryFile = new File(transWorkingDirTF.getText() + File.separator + entry.getFilebez());
						Path path = Paths.get(entryFile.toURI()).normalize();
						// Both paths are normalized, so a file name with ".." segments that leaves
						// the working directory, or an empty name that resolves to the directory
						// itself, raises an IOException. The inner catch reports it and moves on
						// to the next entry.
						if (!path.startsWith(basePath) || path.equals(basePath)) {
							throw new IOException("Invalid file name: " + entry.getFilebez());
						}
						// Default write options replace an existing file of the same name.
						Files.write(path, result);
						detailsArea.setText("ID: " + webSessionID + "\n" + "RC: " + retVal + "\n" + "MSG: " + entryResponse.getMsg());
					} else {
						detailsArea.setText("No entry selected");
					}
				} catch (Exception e) {
					logger.error("Error during web service call: ", e);
					detailsArea.setText("Error during web service call: \n" + e.getLocalizedMessage());
				}
			}
		} catch (Exception e) {
			logger.error("Error during web service call: ", e);
			detailsArea.setText("Error during web service call: \n" + e.getLocalizedMessage());
		}
		return retVal;
	}
	
	/**
	 * Queries the databox with the optional type and date filters and replaces the table contents
	 * with the result. It returns the server code, or 100 on an exception.
	 */
	private int doGetDataBox() {
		int retVal = 100;
		try {
			
			DataboxService databoxService = new DataboxService(new URL(wsURL_TF.getText() + "/fon/ws/databoxService.wsdl"));
			DataboxServicePort portDatabox = databoxService.getDatabox();
			GetDataboxRequest databoxRequest = new GetDataboxRequest();
			databoxRequest.setTid(onlineTeilnehmer_TF.getText());
			databoxRequest.setBenid(benutzerID_TF.getText());
			databoxRequest.setId(webSessionID);
			FileTypeEnum docType = typeBox_CB.getSelectionModel().getSelectedItem();
			databoxRequest.setErltyp(docType != null  ? docType.value() : "");
			DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
			LocalDate date = fromDate_DP.getValue();
			if (Objects.nonNull(date)) {
				// Query window: the selected day plus the following six days
				XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar(date.getYear(), date.getMonthValue(), date.getDayOfMonth(),
						0, 0, 0, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
				databoxRequest.setTsZustVon(now);
				LocalDate bis = date.plusDays(6);
				XMLGregorianCalendar toDate = datatypeFactory.newXMLGregorianCalendar(bis.getYear(),
						bis.getMonthValue(), bis.getDayOfMonth(), 0, 0, 0, DatatypeConstants.FIELD_UNDEFINED,
						DatatypeConstants.FIELD_UNDEFINED);
				databoxRequest.setTsZustBis(toDate);
			}
			GetDataboxResponse databoxResponse = portDatabox.getDatabox(databoxRequest);
			retVal = databoxResponse.getRc();
			logger.debug("doGetDataBox: RC: " + retVal + "\nMSG: " + databoxResponse.getMsg());
			List<DataboxListEntry> list = databoxResponse.getResult();	
			// Clearing first means the table shows only the latest query, not an accumulation of
			// earlier ones.
			databoxEntries.getItems().clear();
			databoxEntries.getItems().addAll(list);
			detailsArea.setText("ID: " + webSessionID + "\n" + "RC: " + retVal + "\n" + "MSG: " + databoxResponse.getMsg());
		} catch (Exception e) {
			logger.error("Error during web service call: ", e);
			detailsArea.setText("Error during web service call: \n" + e.getLocalizedMessage());
		}
		return retVal;
	}

	/**
	 * Uploads each .xml payload from the file or folder in payloadPathTF and records one protocol
	 * line per file in a timestamped text file in the working directory. It returns the last
	 * file's code.
	 */
	private int doSubmit() {
		ArrayList<String> errors = new ArrayList<>();
		String payloadPath = payloadPathTF.getText();

		String[] fileList = createFileList(errors, payloadPath, folderUpload_CB.isSelected(), ".xml");

		if (fileList.length == 0) {
			errors.add("Folder or File: " + payloadPath + " is empty or does not exists. Upload failed");
		}

		File outdir = new File(transWorkingDirTF.getText());
		String fileName = Utils.getUTCDateString() + "_SendingProtocol.txt";
		uploadPdfDoc = outdir.toPath().resolve(fileName).toString();
		FileWriter fw = null;
		PrintWriter pwriter = null;
		// If the protocol file cannot be opened, pwriter stays null and the uploads still run
		// without a protocol.
		try {
			fw = new FileWriter(uploadPdfDoc);
			pwriter = new PrintWriter(fw);
		} catch (IOException e1) {
			logger.error("Cannot generate protocol file: " + uploadPdfDoc);
		}
		int retVal = 100;
		for (String xmlFilePath : fileList) {
			try {
				BankdatenUebermittlungService bankdatenService = new BankdatenUebermittlungService(new URL(wsURL_TF.getText() + "/fonws/ws/bankdatenUebermittlungService.wsdl"));
				// The handler resolver is set before the port is created, since JAX-WS applies it
				// only to ports obtained afterwards.
				bankdatenService.setHandlerResolver(HandlerFactory.build(new CDataHandler()));
				BankdatenUebermittlungPort portBankDaten = bankdatenService.getBankdatenUebermittlung();
				BankdatenUebermittlungRequest uploadRequest = new BankdatenUebermittlungRequest();
				uploadRequest.setArt("GMSG");
				uploadRequest.setBenid(benutzerID_TF.getText());
				uploadRequest.setId(webSessionID);
				uploadRequest.setTid(onlineTeilnehmer_TF.getText());
				uploadRequest.setUebermittlung(testUpload_CB.isSelected() ? "T" : "P");

				// Every payload is parsed as an AT v2.0 national file and then marshalled again
				// into formatted UTF-8 XML.
				CrsNational crsNational = new ATCRS2Utils().importPayload(new File(xmlFilePath), 0, new ArrayList<String>());

				// Marshal the payload to an XML string for the upload request
				JAXBContext context = JAXBContext.newInstance(CrsNational.class);
				Marshaller m = context.createMarshaller();
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

				StringWriter writer = new StringWriter();
				m.marshal(crsNational, writer);
				String xml = writer.toString();
				logger.debug(xml);
				// The XML travels as a string wrapped in CDATA markers inside the request's data
				// field.
				uploadRequest.setData("<![CDATA[" + xml + "]]>");
				BankdatenUebermittlungResponse bankResponse = portBankDaten.upload(uploadRequest);
				retVal = bankResponse.getRc();
				logger.debug("doSubmit: RC: " + retVal + "\nMSG: " + bankResponse.getMsg());
				if (Objects.nonNull(pwriter)) {
					try {
						// Each protocol line holds the code, the message and the MessageRefId, or
						// "N/A" when the report or its MessageSpec is missing.
						pwriter.println("doSubmit: RC: " + retVal + " -+-+-+- MSG: " + bankResponse.getMsg() + " -+-+-+- MSG-Ref-ID: " + (Objects.nonNull(crsNational.getCRSOECD()) && Objects.nonNull(crsNational.getCRSOECD().getMessageSpec()) ? crsNational.getCRSOECD().getMessageSpec().getMessageRefId() : "N/A"));
					} catch (Exception e) {
						logger.error("Error writing protocol.", e);
					}
				}
				// Successful files append to the details text, but an exception in any file
				// replaces the whole text.
				detailsArea.setText(detailsArea.getText() + "\nID: " + webSessionID + "\n" + "RC: " + retVal + "\n" + "MSG: " + bankResponse.getMsg());
			} catch (Exception e) {
				logger.error("Error during web service call: ", e);
				detailsArea.setText("Error during web service call: \n" + e.getLocalizedMessage());
			}
		} 
		if (Objects.nonNull(pwriter)) {
			// Closing the PrintWriter also closes the FileWriter underneath it.
			pwriter.close();
		}
		// The link is shown even when no file was uploaded.
		linkUploadProtocol.setText(fileName);
		linkUploadProtocol.setTooltip(new Tooltip(uploadPdfDoc));
		linkUploadProtocol.setVisible(true);
		return retVal;
	}
	
	/**
	 * Checks the stored credentials: it logs in, shows the response in the details area and logs
	 * out again only on the OK code.
	 */
	@FXML
	private void handleWSTestLogin() {
		int rc = doLogin();
		if (rc == BMFReturnCodes.OK.code()) {
			doLogout();
		}
	}
	
	/**
	 * Checks the payload path before any network call: it must exist and be a folder in folder
	 * mode or a file otherwise. Each mismatch shows an error and returns.
	 */
	@FXML
	private void handleWSUploadClick() {
		String payloadPath = payloadPathTF.getText();
		File payload = new File(payloadPath);
		boolean cont = true;
		if (!payload.exists()) {
			manager.showError("File or Folder does not exist", "Selected file/folder: ", payloadPath, "OK");
			cont = false;
		} else if (folderUpload_CB.isSelected() && !payload.isDirectory()) {
			manager.showError("File selected", "You need to select a folder, not a file: ", payloadPath, "OK");
			cont = false;
		} else if (!folderUpload_CB.isSelected() && payload.isDirectory()) {
			manager.showError("Folder selected", "You need to select a file, not a folder: ", payloadPath, "OK");
			cont = false;
		}
		if (!cont) {
			return;
		}
		int rc = doLogin();
		if (rc == BMFReturnCodes.OK.code()) {
			rc = doSubmit();
			doLogout();
		}
	}

	@FXML
	private void handleGetDataBoxClick() {
		int rc = doLogin();
		if (rc == BMFReturnCodes.OK.code()) {
			rc = doGetDataBox();
			doLogout();
		}
	}
	
	/**
	 * Reached both from its button and from the Download item of the table's context menu.
	 */
	@FXML
	private void handleGetDataBoxEntryClick() {
		int rc = doLogin();
		if (rc == BMFReturnCodes.OK.code()) {
			rc = doGetDataBoxEntry();
			doLogout();
		}
	}

	/**
	 * Picks a folder or a single XML file depending on folder mode. It stores the folder itself or
	 * the file's parent under "exportFolder" for the next dialog.
	 */
	@FXML
	private void handleSelectCRSFile() {
		if (folderUpload_CB.isSelected()) {
			initDC("Select Payload Path Folder", Utils.getLastUsedFolderAsFile("exportFolder"));
			File folder = dC.showDialog(manager.getStage());
			if (Objects.nonNull(folder)) {
				payloadPathTF.setText(folder.getAbsolutePath());
				Utils.setPreferences("exportFolder", folder.getAbsolutePath());
			}
		} else {
			initFC("Select CRS AT XML Report", Utils.getLastUsedFolderAsFile("exportFolder"), null,
					new FileChooser.ExtensionFilter("XML", "*.xml"),
					new FileChooser.ExtensionFilter("All File", "*.*"));
			File zip = fC.showOpenDialog(manager.getStage());
			if (zip != null) {
				payloadPathTF.setText(zip.getAbsolutePath());
				Utils.setPreferences("exportFolder", zip.getParent());
			}
		}
	}

	/**
	 * The dialog starts from the configured working directory, not the stored AT_WS_WORKDIR. Only
	 * an actual directory is accepted, and it is saved for the next start.
	 */
	@FXML
	private void handleTransOutputDirClick() {
		initDC("Select Output Directory", new File(config.getWorkingDirectory()));
		File workDir = dC.showDialog(manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			transWorkingDirTF.setText(workDir.getAbsolutePath());
			Utils.setPreferences("AT_WS_WORKDIR", workDir.getAbsolutePath());
		}
	}

	@Override
	protected String getMessageRefID() {
		return null;
	}

	/**
	 * Fixes this tab's receiving country code to "AT".
	 */
	@Override
	protected String getReceivingCountryCode() {
		return "AT";
	}
}
