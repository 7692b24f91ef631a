/*
 * Drives the JavaFX screen where a user assembles SEI information packages and turns them into
 * delivery files; each package combines an SEI XML dossier, a FATCA XML file and a PDF. Shared
 * general fields (FI number, year, request number, information owner, password, working directory)
 * feed every package. The dossier form edits one package at a time, and the table holds the
 * finished list. Field listeners keep unsavedChanges, the cached information owner and the
 * per-package FI data in step with what is typed, and selecting a row shows it after offering to
 * write back pending edits. Excel import and delivery export run as background services whose
 * handlers bind and later release the progress bar and details area.
 */
package ch.section11.tr.presentation.seiinfopack;

import ch.section11.sei.DeliveryPackageInfo;
import ch.section11.sei.InformationPackage;
import ch.section11.sei.SEIController;
import ch.section11.sei.SEIError;
import ch.section11.sei.SEIImportExcelService;
import ch.section11.sei.SEIImportServiceResult;
import ch.section11.sei.SEIPasswordUtils;
import ch.section11.sei.SEIUtils;
import ch.section11.sei.SEIXML;
import ch.section11.sei.SeiSysHelper;
import ch.section11.sei.SeiXlsm;
import ch.section11.tr.Validateable;
import ch.section11.tr.business.form8966.FatcaXML2Helper;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.model.main.SEI_WorkingItem;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.postfinance.PostfinancePresenter;
import ch.section11.tr.presentation.postfinance.PostfinanceView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.presentation.seiaddpack.SeiAddPackPresenter;
import ch.section11.tr.presentation.seiaddpack.SeiAddPackView;
import ch.section11.tr.presentation.seicontact.SeiContactPresenter;
import ch.section11.tr.presentation.seicontact.SeiContactView;
import ch.section11.tr.presentation.seiperson.SeiPersonPresenter;
import ch.section11.tr.presentation.seiperson.SeiPersonView;
import ch.section11.tr.presentation.seisearch.SeiSearchPresenter;
import ch.section11.tr.presentation.seisearch.SeiSearchView;
import ch.section11.tr.presentation.seitemplateloader.SeiTemplateLoaderPresenter;
import ch.section11.tr.presentation.seitemplateloader.SeiTemplateLoaderView;
import ch.section11.tr.presentation.seixml.SeiXmlPresenter;
import ch.section11.tr.presentation.seixml.SeiXmlView;
import ch.section11.tr.sei.AccountType;
import ch.section11.tr.sei.AddressType;
import ch.section11.tr.sei.ContactPersonType;
import ch.section11.tr.sei.FatcaEditedInformationMetaDataType;
import ch.section11.tr.sei.InformationOwnerType;
import ch.section11.tr.sei.PersonCategoryType;
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.RelationToAccountType;
import ch.section11.tr.sei.SEIDossierType;
import ch.section11.tr.sei.SEIDossierUpdateType;
import ch.section11.tr.sei.YesNoType;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;

import com.neovisionaries.i18n.CountryCode;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the FXML controller for the screen and as a Validateable: isValid checks the
 * information-owner fields, and containsData tells whether the dossier form holds anything. The
 * injected helpers load, save and validate SEI XML, FATCA XML and Excel input. The three secondary
 * stages (package loader, search, Excel import) are built once in initialize and reused modally.
 */
public class SeiInfoPackPresenter extends AbstractPresenter implements Initializable, Validateable {

	/**
	 * Byte limit for one delivery zip in the single-package export: 200 * 1024 * 1024 =
	 * 209,715,200 bytes. A larger zip adds an error, but the export still writes its summary and
	 * PDF.
	 */
	public static final long MAX_FILE_SIZE_200MB = 200l * 1024 * 1024;

	public static final long MAX_FILE_SIZE_250MB = 252144000L;

	@Inject
	private SEIXML seiHelper;

	@Inject
	private SEIController controller;

	@Inject
	private SeiSysHelper pdfHelper;

	@Inject
	protected BaseUtils utils;

	@Inject
	protected SeiXlsm xlsmUtils;

	@Inject
	protected FatcaXML2Helper fatca2Helper;

	@Inject
	protected Fatca2Utils fatca2Utils;

	@Inject
	private SEIImportExcelService impService;

	@Inject
	private SEIDeliverGeneratorService expService;

	/**
	 * Label text shown while no dossier is loaded; clearInfoPackageFormWithoutList puts it back on
	 * dossierNo_LB.
	 */
	private final static String DEFAULT_DOSSIER_NO =
	        "Dossier 631.3-YYYY-US-AAAA-BBBB-NNNNNN";

	private SeiSearchView searchView;

	private Stage searchStage;

	// General view items

	@FXML
	private TabPane generalPane;
	@FXML
	private TabPane dossierPane;
	@FXML
	private GridPane buttonPane;

	@FXML
	private Tab accountTab;

	@FXML
	private Tab personTab;

	@FXML
	private ProgressBar progressBar;

	@FXML
	private ImageView generalImageView;

	@FXML
	private TextField yearTF;

	@FXML
	private TextField reqNoTF;

	@FXML
	private TextField fiNoTF;

	@FXML
	private TextField tranNoTF;

	@FXML
	private TextField init_dossierSerialNoTF;

	@FXML
	private PasswordField pwTF;

	@FXML
	private TextField pwViewTF;

	@FXML
	private TextField workingDirTF;

	@FXML
	private TextField contactEmailTF;

	@FXML
	private CheckBox showHidePassword;

	@FXML
	private TextField coverLetterTF;

	@FXML
	private Label updateDeliverNumberLabel;

	@FXML
	private TextField updateDeliveryNoTF;

	@FXML
	private CheckBox updateDeliveryCB;

	@FXML
	private CheckBox genNewDocRefCB;

	@FXML
	private TextField searchTF;

	/**
	 * Filled in initialize by splitting the reportingPeriods resource at commas.
	 */
	private String[] reportingPeriods;

	/**
	 * Customer IDs from the custIDs resource. A license listed here gets the ELAR fields, the BU
	 * option of the account view and the ELAR output of the export.
	 */
	private List<String> elarList = new ArrayList<>();

	/**
	 * Customer IDs from the postfinanceIDs resource; for any other license initialize removes the
	 * PostFinance tab.
	 */
	private List<String> postfinanceList = new ArrayList<>();

	// Information Owner

	@FXML
	private TextField repFiGiin_TF;

	@FXML
	private TextField repFiName_TF;

	@FXML
	private ComboBox<YesNoType> isReportingSwissFI_CB;

	@FXML
	private ComboBox<YesNoType> isLocalClientBase_CB;

	@FXML
	private TextField addrStreet_TF;

	@FXML
	private TextField addrCity_TF;

	@FXML
	private TextField addrPostalCode_TF;

	@FXML
	private TextField addrCC_TF;

	@FXML
	private Label seiAddress_LB;

	// General settings
	@FXML
	private CheckBox checkPDF;

	@FXML
	private CheckBox pdfNumber;

	@FXML
	private CheckBox createTOC;

	@FXML
	private TextField fileSizeTF;

	@FXML
	private TextField fileCntTF;

	// ELAR
	@FXML
	private TextField legalEntityTF;

	@FXML
	private Label leLabel;

	@FXML
	private Label dataOwnerLabel;
	@FXML
	private TextField dataOwnerTF;

	@FXML
	private TextField planNumberTF;

	@FXML
	private Label planNumberLabel;

	@FXML
	private Label elarDocTypeLabel;

	@FXML
	private TextField elarDocTypeTF;

	@FXML
	private Label infPackLabel;

	private SeiContactView contactView;

	@FXML
	private Tab contactTab;

	@FXML
	private Tab postfinanceTab;

	// Information Package view items

	@FXML
	private Label dossierNo_LB;

	@FXML
	private TableView<InformationPackage> infoPackages_TV;

	@FXML
	private TableColumn<InformationPackage, String> dossierNumColumn;

	@FXML
	private TableColumn<InformationPackage, String> updateColumn;

	@FXML
	private TextArea detailsArea;

	@FXML
	Button addFromFiles_But;

	@FXML
	Button importExcel_But;

	@FXML
	Button addBut;

	@FXML
	Button validSelectedBut;

	@FXML
	Button singleExportBut;

	@FXML
	Button updateSEI_But;

	@FXML
	Button updateFATCA_But;

	@FXML
	Button cancelBut;

	@FXML
	private TextField dossierSerialNoTF;

	@FXML
	private TextField dossierComment_TF;

	@FXML
	private TextField updateNoTF;

	@FXML
	private TextField pathToPdfTF;

	@FXML
	private TextField pathToFatcaTF;

	@FXML
	private CheckBox updateCB;

	@FXML
	private Label updateNumberLabel;

	@FXML
	private Label updateSEILabel;

	@FXML
	private Label updateFATCALabel;

	@FXML
	private Label updatePDFLabel;

	@FXML
	private TextField pdfUpdateCommentTF;

	@FXML
	private ComboBox<YesNoType> seiUpdateCombo;
	@FXML
	private ComboBox<YesNoType> fatcaUpdateCombo;
	@FXML
	private ComboBox<YesNoType> pdfUpdateCombo;

	@FXML
	private ComboBox<FatcaFilerCategoryEnumType> filerCategory_CB;

	private SeiXmlView seiView;

	private SeiPersonView personView;

	/**
	 * Passed into generated SEI XML and to the import service; initialize replaces this default
	 * with the version resource.
	 */
	private String version = "V1.2";

	/**
	 * Dialog to import information packages from files
	 */

	private SeiAddPackView addPackView;

	private Stage dialogStage;

	private Stage postFinanceStage;

	private Stage csloaderStage;

	private SeiTemplateLoaderView csloaderView;

	static final Logger logger = LoggerFactory.getLogger(SeiInfoPackPresenter.class);

	/**
	 * Fallback number of packages per delivery file, used when fileCntTF holds no usable number.
	 */
	private static final int MAX_IP_NUMBER = 5000;

	/**
	 * Resource Bundle
	 */

	private ResourceBundle resources = null;

	/**
	 * Cached information owner shared by settings, import, work items and package creation.
	 * createInformationOwner fills it from the form and keeps reusing the same object; clearForm
	 * drops it so that a new one is made.
	 */
	private InformationOwnerType io = null;

	/**
	 * True only while showInformationOwner copies io into the form, so that the field listeners do
	 * not rebuild io from half-filled fields.
	 */
	private boolean isIOShowing = false;

	/**
	 * Builds the screen once, after FXML injection, and the order of the steps matters. Every
	 * visibility set by hand happens before fillAndBind binds those properties, because setting a
	 * bound property throws. Listeners are installed before handleLoadSettings so that loaded
	 * values get styled and propagate. ELAR defaults are reapplied afterwards, and unsavedChanges
	 * is reset last because loading marks the form as changed.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.resources = resources;
		this.version = resources.getString("version");
		this.reportingPeriods = resources.getString("reportingPeriods").split(",");
		planNumberTF.setText(resources.getString("planNumber"));
		elarDocTypeTF.setText(resources.getString("docType"));
		elarList.addAll(Arrays.asList(resources.getString("custIDs").split(",")));
		postfinanceList.addAll(Arrays.asList(resources.getString("postfinanceIDs").split(",")));

		contactView = new SeiContactView();
		contactTab.setContent(contactView.getView());

		seiView = new SeiXmlView();
		SeiXmlPresenter seiXmlPresenter = (SeiXmlPresenter) seiView.getPresenter();
		// Only licenses listed in elarList get the BU field in the account view.
		seiXmlPresenter.setBUVisible(elarList.contains(manager.getLicense().getCustomerID()));

		personView = new SeiPersonView();

		accountTab.setContent(seiView.getView());
		personTab.setContent(personView.getView());

		// Hidden by hand here, before fillAndBind binds these visible properties to updateCB; once
		// they are bound, these calls would throw.
		updateNoTF.setVisible(false);
		updateDeliveryNoTF.setVisible(false);
		updateDeliverNumberLabel.setVisible(false);
		pdfUpdateCommentTF.setVisible(false);

		updateNumberLabel.setVisible(false);
		updateFATCALabel.setVisible(false);
		updatePDFLabel.setVisible(false);
		updateSEILabel.setVisible(false);

		seiUpdateCombo.setVisible(false);
		fatcaUpdateCombo.setVisible(false);
		pdfUpdateCombo.setVisible(false);

		/**
		 * Dialog to import information packages from files
		 */

		this.addPackView = new SeiAddPackView();
		// The loader dialog is window-modal to the main stage and is reused by handleAddFromFiles.
		// Its presenter gets the stage so it can close the dialog itself.
		this.dialogStage = new Stage();
		this.dialogStage.setTitle("Information Package Loader");
		this.dialogStage.initModality(Modality.WINDOW_MODAL);
		this.dialogStage.initOwner(manager.getStage());
		SeiAddPackPresenter addPackPresenter = (SeiAddPackPresenter) this.addPackView.getPresenter();
		addPackPresenter.setDialogStage(this.dialogStage);
		dialogStage.setScene(new Scene(addPackView.getView()));

		// The search dialog is built once; handleSearch hands it a fresh copy of the rows each
		// time it opens.
		this.searchView = new SeiSearchView();
		this.searchStage = new Stage();
		this.searchStage.setTitle("Sei Search");
		this.searchStage.initModality(Modality.WINDOW_MODAL);
		this.searchStage.initOwner(manager.getStage());
		SeiSearchPresenter searchPresenter = (SeiSearchPresenter) this.searchView.getPresenter();
		searchPresenter.setDialogStage(this.searchStage);
		searchStage.setScene(new Scene(searchView.getView()));

		this.csloaderView = new SeiTemplateLoaderView();
		this.csloaderStage = new Stage();
		this.csloaderStage.setTitle("Excel Import");
		this.csloaderStage.initModality(Modality.WINDOW_MODAL);
		this.csloaderStage.initOwner(manager.getStage());
		SeiTemplateLoaderPresenter csloaderPresenter = (SeiTemplateLoaderPresenter) this.csloaderView.getPresenter();
		csloaderPresenter.setDialogStage(this.csloaderStage);
		csloaderStage.setScene(new Scene(csloaderView.getView()));

		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);
		popover = createPopOver();

		// The plain-text password field starts hidden and takes no layout space; the checkbox
		// binding in fillAndBind then takes over.
		pwViewTF.setVisible(false);
		pwViewTF.setManaged(false);

		fillAndBind();
		addListener();

		/**
		 * load the stored default settings
		 */
		handleLoadSettings();

		// handleLoadSettings may have written empty stored values into these fields, so the
		// resource defaults are put back when the fields are blank.
		if (planNumberTF.getText().isEmpty()) {
			planNumberTF.setText(resources.getString("planNumber"));
		}
		if (elarDocTypeTF.getText().isEmpty()) {
			elarDocTypeTF.setText(resources.getString("docType"));
		}

		// Loading settings fired the change listeners. The flag is reset, and handleChange then
		// recomputes it from containsData, so a form without package data starts with no pending
		// changes.
		unsavedChanges = false;
		handleChange();
		popover = createPopOver();

		// ELAR visibility
		legalEntityTF.setVisible(elarList.contains(manager.getLicense().getCustomerID()));
		leLabel.setVisible(elarList.contains(manager.getLicense().getCustomerID()));
		dataOwnerTF.setVisible(elarList.contains(manager.getLicense().getCustomerID()));
		dataOwnerLabel.setVisible(elarList.contains(manager.getLicense().getCustomerID()));
		planNumberLabel.setVisible(elarList.contains(manager.getLicense().getCustomerID()));
		planNumberTF.setVisible(elarList.contains(manager.getLicense().getCustomerID()));
		elarDocTypeLabel.setVisible(elarList.contains(manager.getLicense().getCustomerID()));
		elarDocTypeTF.setVisible(elarList.contains(manager.getLicense().getCustomerID()));

		// The PostFinance tab is removed from the pane rather than hidden, so other licenses
		// cannot reach it.
		if (!postfinanceList.contains(manager.getLicense().getCustomerID())) {
			generalPane.getTabs().remove(postfinanceTab);
		}

	}

	/**
	 * Validates all account dossiers and show up error messages
	 */
	public void handleValidateAllClicked() {

		// General-info errors are collected as plain strings first. They are then wrapped as
		// SEIError entries under the current dossier serial number, so they appear in the same
		// list as the package errors.
		ArrayList<SEIError> seiErrors = new ArrayList<>();
		ArrayList<String> errors = new ArrayList<>();

		validateGeneralInfo(errors);
		seiErrors.addAll(SEIError.create(dossierSerialNoTF.getText(), errors));

		// Each package in the table is validated in turn and seiHelper appends its errors to the
		// shared list. One dialog then lists all errors, or a notification says none were found.
		for (InformationPackage item : infoPackages_TV.getItems()) {
			seiHelper.validateInformationPackage(item, seiErrors);
		}

		if (seiErrors.size() > 0) {
			manager.showSEIValidationError("Validation errors: ", seiErrors);
		} else {
			manager.showNotification("Validation", "No errors found", true);
		}

	}

	/**
	 * Loads the FATCA XML file after confirmation.
	 */
	@FXML
	private void handleLoadFromFATCA() {
		// The path is handed on only after the user confirms the UPDATE dialog. The file used is
		// whatever pathToFatcaTF holds at that moment, normally the FATCA file of the shown
		// package.
		if (manager.showConfirmation("Please confirm",
				"SEI data will be replaced with data from FATCA XML file:\n" + pathToFatcaTF.getText() + "\n",
				"Overwrite data?", "UPDATE")) {

			logger.debug("handleLoadFromFATCA ...");

			String fatcaXMLFilePath = pathToFatcaTF.getText();
			this.fatca2Utils.loadFatcaOecdFile(new File(fatcaXMLFilePath));
		}
	}

	/**
	 * Updates the FATCA XML file of the current package with SEI data after
	 * confirmation.
	 */
	@FXML
	private void handleUpdateFATCA() {

		// Account holders and substantial owners are gathered from the current FATCA file so that
		// the replacer dialog can match them against the SEI persons. If the file cannot be read,
		// the lists stay empty or partly filled and the dialog still opens.
		List<AccountHolderType> fatcaPersList = new ArrayList<>();
		List<SubstantialOwnerType> substantialOwnerTypeList = new ArrayList<>();
		try {
			String fatcaXMLFilePath = pathToFatcaTF.getText();
			File fatcaFile = new File(fatcaXMLFilePath);
			FATCAOECD fatcaoecd = this.fatca2Utils.loadFatcaOecdFile(fatcaFile);
			if (fatcaoecd != null) {
				// Only the first FATCA element and its first reporting group are read; for
				// example, a file with two reporting groups contributes only the accounts of the
				// first.
				List<CorrectableAccountReportType> accRepList = fatcaoecd.getFATCA().get(0).getReportingGroup().get(0).getAccountReport();
				for (CorrectableAccountReportType correctableAccountReportType : accRepList) {
					fatcaPersList.add(correctableAccountReportType.getAccountHolder());
					substantialOwnerTypeList.addAll(correctableAccountReportType.getSubstantialOwner());
				}
			}
		} catch (Exception e) {
			logger.error("Extracting FATCA persons failed, used file: " + pathToFatcaTF.getText(), e);
		}

		// The dialog returns whether substantial owners were skipped. The flag picks the wording
		// of the confirmation text, and its negation tells updateFatca whether to update them.
		boolean skippedPerson = manager.showSEIPersonReplacerDialog(fatcaPersList, substantialOwnerTypeList,
		        ((SeiPersonPresenter) this.personView.getPresenter()).getPersonData());

		if (manager.showConfirmation("Please confirm",
				"FATCA XML file will be updated with SEI data.\nFile: " + pathToFatcaTF.getText()
				        + "\n\nOnly message specification, reporting FI and account holder data will be updated (without address information).\nNo financials data is updated! Substantial owner: "
				        + (skippedPerson ? "skipped" : "updated") + " \n",
				"Overwrite data?", "UPDATE")) {

			logger.debug("handleUpdateFATCA ...");

			@SuppressWarnings("unused")
			ObjectFactory fA = new ObjectFactory();

			// ---- Reporting FI

			String orgName = repFiName_TF.getText();
			// The reporting FI is always declared resident in CH, and its TIN is the GIIN typed in
			// the general section; no issuing country and no free address are set.
			CountryCodeType residenceCountryCd = CountryCodeType.CH;
			String tin = repFiGiin_TF.getText();
			CountryCodeType issuedByCountrCd = null;
			String freeAddress = null;

			// Only street, postal code and city fill the fixed address; the other address parts
			// are left null.
			AddressFixType fixAddress = this.fatca2Utils.generateFixAddressType(addrStreet_TF.getText(), null, addrPostalCode_TF.getText(),
					null, null, null, null, addrCity_TF.getText(), null);

			CountryCodeType addressCountryCd = CountryCodeType.fromValue(addrCC_TF.getText());

			// A new DocRefId is derived from the GIIN, and the record is marked FATCA_1 with no
			// correction references, so the reporting FI block is written as a new entry.
			String docRefID = this.fatca2Utils.generateDocRefId(repFiGiin_TF.getText());
			String corrDocRefId = null;
			String corrMessageRefId = null;
			FatcaDocTypeIndicEnumType docType = FatcaDocTypeIndicEnumType.FATCA_1;
			FatcaFilerCategoryEnumType filerCategory = filerCategory_CB.getValue();

			CorrectableReportOrganisationType reportingFI = this.fatca2Utils.createCorrectableReportOrganisationType(orgName, residenceCountryCd, tin, issuedByCountrCd,
					freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefId, corrMessageRefId, docType, filerCategory);

			ArrayList<String> errors = new ArrayList<>();

			// updateFatca receives a package freshly built from the current form, not the table
			// row, so form edits that were not yet applied are part of the update.
			boolean exportOK = this.expService.updateFatca(getInformationPackage(), reportingFI, !skippedPerson, manager.getPersUpdaterPresenter(), errors);

			if (!exportOK) {
				manager.showValidationError2("Update failed", errors);
			} else {
				manager.showNotification("Please verify", "FATCA XML file updated \nFile: " + pathToFatcaTF.getText(), true);
			}
		}
	}

	/**
	 * Validates an account dossier and show up error messages
	 */
	@FXML
	private void handleValidateSelected() {
		// Does nothing without a selection. It validates the stored package object, so edits still
		// sitting in the form are not checked.
		InformationPackage selected = infoPackages_TV.getSelectionModel().getSelectedItem();
		if (selected != null) {

			ArrayList<SEIError> errors = new ArrayList<>();
			if (!this.seiHelper.validateInformationPackage(selected, errors)) {
				manager.showSEIValidationError("Validation errors: ", errors);
			} else {
				manager.showNotification("Validation", "No errors found", true);
			}
		}
	}

	/**
	 * Exports a single account dossier SEI XML file
	 */
	@FXML
	private void handleSingleExport() {

		logger.debug("handle single export click");

		InformationPackage selected = this.infoPackages_TV.getSelectionModel().getSelectedItem();

		// Export needs a selected package that already holds SEI XML data.
		if (selected != null && selected.getSeiXMLType() != null) {

			// The working directory becomes the start folder only if it exists as a directory.
			File iniDir = new File(this.workingDirTF.getText());
			if (iniDir.exists() && iniDir.isDirectory()) {
				this.fC.setInitialDirectory(iniDir);
			}

			// The suggested name uses the dossier serial number in the form, which shows the
			// selected package. The final false asks for the SEI name; the delivery code passes
			// true for the FATCA file name.
			String tmpSeiName = SEIUtils.generateXMLFilename(this.yearTF.getText(), this.reqNoTF.getText(), this.fiNoTF.getText(), this.dossierSerialNoTF.getText(), false);

			initFC("Select Report Filename", iniDir, tmpSeiName, new FileChooser.ExtensionFilter("XML", "*.xml"),
					new FileChooser.ExtensionFilter("All File", "*.*"));

			// Open FileChooser

			File xmlPayload = this.fC.showSaveDialog(manager.getStage());

			if (xmlPayload != null) {

				// Save problems are collected in saveErrors. An empty list counts as success, and
				// a link to the written file is shown.
				List<String> saveErrors = new ArrayList<>();
				this.seiHelper.saveSEIXML(xmlPayload.getPath(), selected.getSeiXMLType(), saveErrors);

				if (saveErrors.isEmpty()) {
					manager.showLinkNotification("SEI XML exported: " + xmlPayload.getName(), xmlPayload.getAbsolutePath(), 2);
				} else {
					manager.showValidationError2("Errors during export", saveErrors);
				}
			}
		}

	}

	/**
	 * Opens the search dialog and selects the found account dossier
	 */
	@FXML
	private void handleSearch() {
		logger.debug("handle Sei Search click");

		// Set the Information Packages into the dialog.
		((SeiSearchPresenter) this.searchView.getPresenter()).setInfoPackList(
		        Arrays.asList(this.infoPackages_TV.getItems().toArray(new InformationPackage[this.infoPackages_TV.getItems().size()])));
		((SeiSearchPresenter) this.searchView.getPresenter()).setSearchTerm(searchTF.getText());
		// The dialog is modal, so showAndWait blocks until it closes. It received a fixed-size
		// copy of the rows in table order plus the search text, so the index it returns also fits
		// the table.
		this.searchStage.showAndWait();
		if (((SeiSearchPresenter) searchView.getPresenter()).isOkClicked()) {
			int select = ((SeiSearchPresenter) this.searchView.getPresenter()).getSearchIndex();
			// A negative index means no match. Otherwise the row is selected, focused and scrolled
			// into view; selecting fires the selection listener, which may first offer to apply
			// unsaved changes.
			if (select >= 0) {
				infoPackages_TV.getSelectionModel().clearAndSelect(select);
				infoPackages_TV.getFocusModel().focus(select);
				infoPackages_TV.scrollTo(select);
			}
		}
	}

	@FXML
	private void handleCancelImport() {
		// Asks the running Excel import to stop; its onCancelled handler then reports the result
		// and restores the screen.
		this.impService.cancel();
	}

	/*
	 * handle load config settings
	 */
	@FXML
	private void handleLoadSettings() {

		// Settings live in the user Preferences node of this class's package. Nothing is loaded
		// unless an information owner was stored, so a first run keeps the defaults.
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		InformationOwnerType owner = (InformationOwnerType) Utils.getPreferences(prefs, "sei_info_owner", InformationOwnerType.class);
		if (Objects.nonNull(owner)) {

			// The owner is shown first; the address fields loaded after it overwrite what
			// showInformationOwner parsed from the address lines.
			setInformationOwner(owner);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "contactEmailTF", String.class), this.contactEmailTF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "sei_workingDir", String.class), this.workingDirTF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "sei_finumber", String.class), this.fiNoTF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "street", String.class), this.addrStreet_TF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "addrCity_TF", String.class), this.addrCity_TF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "addrPostalCode_TF", String.class), this.addrPostalCode_TF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "addrCC_TF", String.class), this.addrCC_TF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "year_TF", String.class), this.yearTF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "requestNo_TF", String.class), this.reqNoTF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "tranNoTF", String.class), this.tranNoTF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "init_dossierSerialNoTF", String.class), this.init_dossierSerialNoTF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "dataOwnerTF", String.class), this.dataOwnerTF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "planNumberTF", String.class), this.planNumberTF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "elarDocTypeTF", String.class), this.elarDocTypeTF);
			setTextInputControlSave((String) Utils.getPreferences(prefs, "legalEntityTF", String.class), this.legalEntityTF);

			setCheckBoxSave((Boolean) Utils.getPreferences(prefs, "checkPDF", Boolean.class), this.checkPDF);
			setCheckBoxSave((Boolean) Utils.getPreferences(prefs, "generatePDFNo", Boolean.class), this.pdfNumber);
			setCheckBoxSave((Boolean) Utils.getPreferences(prefs, "createTOC", Boolean.class), this.createTOC);

			// The filer category is selected last. If the value changes, its listener rebuilds io
			// from the fields loaded above.
			FatcaFilerCategoryEnumType filerCategory = (FatcaFilerCategoryEnumType) Utils.getPreferences(prefs, "repFi_FilerCat", FatcaFilerCategoryEnumType.class);
			this.filerCategory_CB.getSelectionModel().select(filerCategory);
		}
	}

	/*
	 * handle save config settings
	 */
	@FXML
	private void handleStoreSettings() {

		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		// Confirmation is asked only when an owner is already stored. A dialog closed without OK
		// keeps the old settings untouched.
		boolean setData = true;
		if (Objects.nonNull(Utils.getPreferences(prefs, "sei_info_owner", InformationOwnerType.class))) {

			Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
			dialog.setTitle("Please confirm");
			dialog.setHeaderText("Replace existing data?");
			dialog.setContentText("Existing SEI General Information will be replaced.");

			Optional<ButtonType> result = dialog.showAndWait();

			if (result.isPresent() && result.get() == ButtonType.OK) {
				setData = true;
			} else {
				setData = false;
			}
		}

		if (setData) {

			Utils.putPrefs(prefs, "repFi_FilerCat", this.filerCategory_CB.getValue());
			// createInformationOwner also refreshes the cached io from the form before it is
			// stored.
			Utils.putPrefs(prefs, "sei_info_owner", createInformationOwner());
			Utils.putPrefs(prefs, "contactEmailTF", this.contactEmailTF.getText());
			Utils.putPrefs(prefs, "sei_workingDir", this.workingDirTF.getText());
			Utils.putPrefs(prefs, "sei_finumber", this.fiNoTF.getText());
			Utils.putPrefs(prefs, "street", this.addrStreet_TF.getText());
			Utils.putPrefs(prefs, "addrCity_TF", this.addrCity_TF.getText());
			Utils.putPrefs(prefs, "addrPostalCode_TF", this.addrPostalCode_TF.getText());
			Utils.putPrefs(prefs, "addrCC_TF", this.addrCC_TF.getText());
			Utils.putPrefs(prefs, "year_TF", this.yearTF.getText());
			Utils.putPrefs(prefs, "requestNo_TF", this.reqNoTF.getText());
			Utils.putPrefs(prefs, "tranNoTF", this.tranNoTF.getText());
			Utils.putPrefs(prefs, "init_dossierSerialNoTF", this.init_dossierSerialNoTF.getText());
			Utils.putPrefs(prefs, "dataOwnerTF", this.dataOwnerTF.getText());
			Utils.putPrefs(prefs, "planNumberTF", this.planNumberTF.getText());
			Utils.putPrefs(prefs, "elarDocTypeTF", this.elarDocTypeTF.getText());
			Utils.putPrefs(prefs, "legalEntityTF", this.legalEntityTF.getText());

			Utils.putPrefs(prefs, "checkPDF", this.checkPDF.isSelected());
			Utils.putPrefs(prefs, "createTOC", this.createTOC.isSelected());
			Utils.putPrefs(prefs, "generatePDFNo", this.pdfNumber.isSelected());

		}
	}

	/**
	 * fill combox and bind with fields
	 */
	private void fillAndBind() {

		// Both owner combos offer every YesNoType value, and the country field autocompletes from
		// all CountryCodeType constants.
		isReportingSwissFI_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
		isLocalClientBase_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));

		TextFields.bindAutoCompletion(addrCC_TF, CountryCodeType.values());

		// bind or disable some button

		this.validSelectedBut.visibleProperty().bind(this.infoPackages_TV.getSelectionModel().selectedItemProperty().isNotNull());
		this.singleExportBut.visibleProperty().bind(this.infoPackages_TV.getSelectionModel().selectedItemProperty().isNotNull());
		this.updateFATCA_But.visibleProperty().bind(this.infoPackages_TV.getSelectionModel().selectedItemProperty().isNotNull());

		// The delivery-update inputs appear only while updateDeliveryCB is checked. genNewDocRefCB
		// is hidden too but keeps its checked state, so the export also requires updateDeliveryCB.
		this.updateDeliverNumberLabel.visibleProperty().bind(updateDeliveryCB.selectedProperty());
		this.updateDeliveryNoTF.visibleProperty().bind(updateDeliveryCB.selectedProperty());
		this.genNewDocRefCB.visibleProperty().bind(updateDeliveryCB.selectedProperty());

		this.seiUpdateCombo.getItems().addAll(YesNoType.values());
		this.fatcaUpdateCombo.getItems().addAll(YesNoType.values());
		this.pdfUpdateCombo.getItems().addAll(YesNoType.values());

		// The dossier-update inputs follow updateCB; getInformationPackage reads them only when it
		// is checked.
		updateNoTF.visibleProperty().bind(updateCB.selectedProperty());
		updateNumberLabel.visibleProperty().bind(updateCB.selectedProperty());
		updateFATCALabel.visibleProperty().bind(updateCB.selectedProperty());
		updatePDFLabel.visibleProperty().bind(updateCB.selectedProperty());
		updateSEILabel.visibleProperty().bind(updateCB.selectedProperty());
		pdfUpdateCommentTF.visibleProperty().bind(updateCB.selectedProperty());
		seiUpdateCombo.visibleProperty().bind(updateCB.selectedProperty());
		fatcaUpdateCombo.visibleProperty().bind(updateCB.selectedProperty());
		pdfUpdateCombo.visibleProperty().bind(updateCB.selectedProperty());

		// The masked and plain password fields swap visibility and layout space with the checkbox.
		// A bidirectional binding gives them one text, so either field can be edited.
		pwViewTF.managedProperty().bind(showHidePassword.selectedProperty());
		pwViewTF.visibleProperty().bind(showHidePassword.selectedProperty());
		pwTF.managedProperty().bind(showHidePassword.selectedProperty().not());
		pwTF.visibleProperty().bind(showHidePassword.selectedProperty().not());
		pwViewTF.textProperty().bindBidirectional(pwTF.textProperty());

		this.fatca2Helper.fillFilerCategoryCombox(this.filerCategory_CB);

		this.repFiGiin_TF.setTooltip(new Tooltip(
		        "The element ReportingFIGIIN means the GIIN of the reporting Swiss FI. If this is a sponsored entity that does not have a GIIN,\n"//
		                + "the GIIN of the sponsoring entity must be given. Otherwise, the sponsoring entity appears only as a contact person (in addition to the sponsored entity)."));

		this.isReportingSwissFI_CB.setTooltip(new Tooltip(
		        "It must be declared under the element ReportingSwissFI that the information holder is a reporting Swiss financial institution which is not identified\n"//
		                + "as a non-reporting Swiss financial institution in Annex II of the FATCA Agreement and that does not otherwise qualify as a deemed-compliant FFI, an exempt beneficial owner,\n"//
		                + "or an excepted FFI under relevant US Treasury Regulations (Art. 2 para. 1 (15) and (16) of the FATCA Agreement [Reason: condition for administrative assistance eligibility])."));
		this.isLocalClientBase_CB.setTooltip(new Tooltip(
		        "It must be specified under the element FIWithLocalClientBase if the reporting Swiss FI is a financial institution with a local client base in accordance with Annex II section II part A 1. \n"//
		                + "of the FATCA Agreement. This information is particularly important for the SEI because the individual accounts of a financial institution with a local client base must only be reported\n"//
		                + "if the specified US person is not a resident of Switzerland (see also Annex II section II part A 1. f. of the FATCA Agreement"));

		Tooltip pwToolTip = new Tooltip("All passwords used in an information delivery must meet the following conditions:\n"
		        + " • at least 12 and at most 24 characters long\n"//
		        + " • at least one upper case character is used (A, B, C, G)\n"//
		        + " • at least one lower case character is used (a, b, c, G)\n"//
		        + " • at least one digit is used (1, 2, 3, G)\n"//
		        + " • at least one special character is used (?, !, $, G)\n"//
		        + " • must not contain look-alike characters (O/0, I/l, G)\n"//
		        + " • must not have been used in another information delivery before.");
		this.pwTF.setTooltip(pwToolTip);
		this.pwViewTF.setTooltip(pwToolTip);

		this.yearTF.setTooltip(new Tooltip("Year of the request's reception (4 numbers, defined by the FTA)"));
		this.fiNoTF.setTooltip(new Tooltip("Unique number of the FI (4 numbers, defined by the FTA)"));
		this.tranNoTF
		        .setTooltip(new Tooltip("Sequential transmission number (to be provided by the FI, starting with 0001 for every delivery, \n incremented by 1 per delivery, with leading zeros)"));
	}

	private void addListener() {

		// Keeps a change only if its inserted text is digits; returning null vetoes the change.
		// Deletions insert an empty string and always pass, so typing "12a" is refused at "a" but
		// backspace still works.
		UnaryOperator<TextFormatter.Change> numericFilter = change -> {
			String text = change.getText();
			if (text.matches("[0-9]*")) {
				return change;
			}
			return null;
		};

		// Pads the text on commit. The filling from Utils.getFilling(length) goes in front, and
		// the first text.length() characters are dropped; with a filling of length characters, "7"
		// becomes the last three filling characters plus "7", four characters in all. Empty text
		// and text longer than length pass unchanged, and fromString applies the same rule so
		// value and text agree.
		StringConverter<String> formatter4 = new StringConverter<String>() {
			private int length = 4;

			@Override
			public String toString(String text) {
				if (!text.isEmpty() && text.length() <= length) {
					return (Utils.getFilling(length) + text).substring(text.length());
				}
				return text;
			}

			@Override
			public String fromString(String text) {
				return toString(text);
			}
		};

		// Same padding rule with two characters, used for the delivery and dossier update numbers.
		StringConverter<String> formatter2 = new StringConverter<String>() {
			private int length = 2;

			@Override
			public String toString(String text) {
				if (!text.isEmpty() && text.length() <= length) {
					return (Utils.getFilling(length) + text).substring(text.length());
				}
				return text;
			}

			@Override
			public String fromString(String text) {
				return toString(text);
			}
		};

		// Same padding rule with six characters, used for both dossier serial number fields.
		StringConverter<String> formatter6 = new StringConverter<String>() {
			private int length = 6;

			@Override
			public String toString(String text) {
				if (!text.isEmpty() && text.length() <= length) {
					return (Utils.getFilling(length) + text).substring(text.length());
				}
				return text;
			}

			@Override
			public String fromString(String text) {
				return toString(text);
			}
		};

		((SeiPersonPresenter) personView.getPresenter()).updateProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> handleChange());
		((SeiXmlPresenter) seiView.getPresenter()).updateProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> handleChange());

		// Keeps the package count label current on every add, remove or replace; for example,
		// three rows show "Information Packages: 3".
		this.infoPackages_TV.getItems().addListener(new ListChangeListener<InformationPackage>() {

			@Override
			public void onChanged(ListChangeListener.Change<? extends InformationPackage> c) {
				SeiInfoPackPresenter.this.infPackLabel.setText("Information Packages: " + SeiInfoPackPresenter.this.infoPackages_TV.getItems().size());
			}

		});

		// Before another row is shown, pending edits of the previous row can be written back.
		// insertOrUpdate(true, oldValue) builds the package from the form, which still shows
		// oldValue at this point, and swaps it in. Only after that does handleShowInfoPackage load
		// newValue and reset unsavedChanges.
		this.infoPackages_TV.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {

			if (unsavedChanges) {

				Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
				dialog.setTitle("Please confirm");
				dialog.setHeaderText("Unsaved Changes");
				dialog.setContentText("Do you want to apply your changes?");

				Optional<ButtonType> result = dialog.showAndWait();

				if (result.get() == ButtonType.OK) {
					insertOrUpdate(true, oldValue);
				}
			}
			handleShowInfoPackage(newValue);
		});

		/*
		 * Build popup menu for the table rows
		 */
		this.infoPackages_TV.setRowFactory(tableView -> {
			// Each row gets its own context menu. Both items act on the table's current selection
			// rather than on the row object itself.
			final TableRow<InformationPackage> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");

			removeMenuItem.setOnAction(event -> handleRemoveInfoPackClick());

			contextMenu.getItems().add(removeMenuItem);

			final MenuItem validateMenuItem = new MenuItem("Validate");

			validateMenuItem.setOnAction(event -> {
				handleValidateSelected();
			});

			contextMenu.getItems().add(validateMenuItem);

			// Set context menu on row
			row.setContextMenu(contextMenu);
			return row;
		});

		// The dossier column joins the serial number and the update serial number with no
		// separator; for example, "000123" with update "01" shows "00012301". The other column
		// shows the account number.
		dossierNumColumn.setCellValueFactory(cellData -> new SimpleStringProperty(
		        SeiInfoPackPresenter.this.seiHelper.getDossierSerialNumber(cellData.getValue()) + this.seiHelper.getUpdateSerialNumber(cellData.getValue())));

		updateColumn.setCellValueFactory(cellData -> new SimpleStringProperty(SeiInfoPackPresenter.this.seiHelper.getAccountNumber(cellData.getValue())));

		// An invalid non-empty password gets the first background colour, and a valid or empty one
		// gets the second. The case-insensitive compare skips changes that only alter letter case.
		pwTF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (!SEIPasswordUtils.validatePassword(newValue) && !newValue.isEmpty()) {
					pwTF.setStyle("-fx-background-color: #DB5427");
				} else {
					pwTF.setStyle("-fx-background-color: #FEFEFE");
				}
			}
		});

		// Besides marking an invalid GIIN, every change rebuilds io through
		// handleGeneralInfoChange, even when the style check is skipped.
		repFiGiin_TF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!GIINValidator.checkGIIN(newValue) && !newValue.isEmpty()) {
					repFiGiin_TF.setStyle("-fx-background-color: #DB5427");
				} else {
					repFiGiin_TF.setStyle("-fx-background-color: #FEFEFE");
				}
			}

			handleGeneralInfoChange();

		});

		// The plain-text field gets the same check. Through the binding both fields receive every
		// edit, and each styles itself.
		pwViewTF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!SEIPasswordUtils.validatePassword(newValue) && !newValue.isEmpty()) {
					pwViewTF.setStyle("-fx-background-color: #DB5427");
				} else {
					pwViewTF.setStyle("-fx-background-color: #FEFEFE");
				}
			}
		});

		// Changes to year, FI number and request number are pushed into every listed package by
		// handleFiNoUpdate. A value is marked unless it is exactly four digits or empty.
		yearTF.setTextFormatter(new TextFormatter<>(formatter4, "", numericFilter));
		yearTF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!newValue.matches("[0-9]{4}") && !newValue.isEmpty()) {
					yearTF.setStyle("-fx-background-color: #DB5427");
				} else {
					yearTF.setStyle("-fx-background-color: #FEFEFE");
				}

				handleFiNoUpdate();
			}
		});
		fiNoTF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!newValue.matches("[0-9]{4}") && !newValue.isEmpty()) {
					fiNoTF.setStyle("-fx-background-color: #DB5427");
				} else {
					fiNoTF.setStyle("-fx-background-color: #FEFEFE");
				}

				// Person IDs are renamed from the old FI prefix before the dossiers receive the
				// new FI number.
				handleUpdatePersonID(oldValue, newValue);
				handleFiNoUpdate();
			}
		});
		fiNoTF.setTextFormatter(new TextFormatter<>(formatter4, "", numericFilter));

		reqNoTF.setTextFormatter(new TextFormatter<>(formatter4, "", numericFilter));
		reqNoTF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!newValue.matches("[0-9]{4}") && !newValue.isEmpty()) {
					reqNoTF.setStyle("-fx-background-color: #DB5427");
				} else {
					reqNoTF.setStyle("-fx-background-color: #FEFEFE");
				}

				handleFiNoUpdate();
			}
		});
		// The transmission number is only checked and styled here; it reaches the packages at
		// export time.
		tranNoTF.setTextFormatter(new TextFormatter<>(formatter4, "", numericFilter));
		tranNoTF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!newValue.matches("[0-9]{4}") && !newValue.isEmpty()) {
					tranNoTF.setStyle("-fx-background-color: #DB5427");
				} else {
					tranNoTF.setStyle("-fx-background-color: #FEFEFE");
				}
			}
		});

		/*
		 * Dossier serial numbers
		 */
		dossierSerialNoTF.setTextFormatter(new TextFormatter<>(formatter6, "", numericFilter));
		// The serial number belongs to the current dossier form, so an edit only marks that form
		// as changed.
		dossierSerialNoTF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!newValue.matches("[0-9]{6}") && !newValue.isEmpty()) {
					dossierSerialNoTF.setStyle("-fx-background-color: #DB5427");
				} else {
					dossierSerialNoTF.setStyle("-fx-background-color: #FEFEFE");
				}
				handleChange();
			}
		});

		init_dossierSerialNoTF.setTextFormatter(new TextFormatter<>(formatter6, "", numericFilter));
		// This field is a general setting rather than part of the dossier form, so an edit does
		// not mark the dossier form as changed.
		init_dossierSerialNoTF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!newValue.matches("[0-9]{6}") && !newValue.isEmpty()) {
					init_dossierSerialNoTF.setStyle("-fx-background-color: #DB5427");
				} else {
					init_dossierSerialNoTF.setStyle("-fx-background-color: #FEFEFE");
				}
				handleGeneralInfoChange();
			}
		});

		/*
		 * SEI Delivery No
		 */
		updateDeliveryNoTF.setTextFormatter(new TextFormatter<>(formatter2, "", numericFilter));
		// The delivery update number is a two-digit general setting and triggers nothing else.
		updateDeliveryNoTF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!newValue.matches("[0-9]{2}") && !newValue.isEmpty()) {
					updateDeliveryNoTF.setStyle("-fx-background-color: #DB5427");
				} else {
					updateDeliveryNoTF.setStyle("-fx-background-color: #FEFEFE");
				}
			}
		});
		updateNoTF.setTextFormatter(new TextFormatter<>(formatter2, "", numericFilter));
		updateNoTF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!newValue.matches("[0-9]{2}") && !newValue.isEmpty()) {
					updateNoTF.setStyle("-fx-background-color: #DB5427");
				} else {
					updateNoTF.setStyle("-fx-background-color: #FEFEFE");
				}
				handleChange();
			}
		});

		// validateLength gets a limit per field: 256 for the comment, 64 for the FI name, 35 for
		// the street, 30 for the city and 4 for the postal code.
		this.dossierComment_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			validateLength(newValue, oldValue, this.dossierComment_TF, 256);
			handleChange();
		});

		// Edits to the paths, update combos, update checkbox and PDF comment only recompute the
		// dossier form state through handleChange.
		this.pathToFatcaTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		this.pathToPdfTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());

		this.seiUpdateCombo.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());
		this.pdfUpdateCombo.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());
		this.fatcaUpdateCombo.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());
		this.updateCB.selectedProperty().addListener((observable, oldValue, newValue) -> handleChange());
		this.pdfUpdateCommentTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());

		// The FI name feeds both io and the address preview, where a name over 35 characters takes
		// two lines.
		this.repFiName_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			validateLength(newValue, oldValue, this.repFiName_TF, 64);
			handleAddressChange();
		});

		this.filerCategory_CB.valueProperty().addListener((observable, oldValue, newValue) -> {
			handleGeneralInfoChange();
		});

		// Input is forced to upper case by setting the text inside its own listener. The nested
		// call sees old and new text equal ignoring case and stops, so typing "ch" fires once for
		// "ch" and once for "CH". Validity means matching a CountryCodeType constant name, and an
		// empty field counts as valid.
		this.addrCC_TF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				this.addrCC_TF.setText(newValue.toUpperCase());
				if (!isValidCountryCode(this.addrCC_TF)) {
					this.addrCC_TF.setStyle("-fx-background-color: #DB5427");
				} else {
					this.addrCC_TF.setStyle("-fx-background-color: #FEFEFE");
				}
			}
			handleAddressChange();
		});

		addrStreet_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			validateLength(newValue, oldValue, this.addrStreet_TF, 35);
			handleAddressChange();
		});
		addrCity_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			validateLength(newValue, oldValue, this.addrCity_TF, 30);
			handleAddressChange();
		});
		addrPostalCode_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			validateLength(newValue, oldValue, this.addrPostalCode_TF, 4);
			handleAddressChange();
		});

		/*
		 * Contact Person
		 */

		((SeiContactPresenter) this.contactView.getPresenter()).changedProperty().addListener((observable, oldValue, newValue) -> handleGeneralInfoChange());

		/*
		 * Information Owner
		 */
		isReportingSwissFI_CB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handleGeneralInfoChange());

		// Changes to contact persons and to the owner combos only refresh io; they do not mark the
		// dossier form.
		isLocalClientBase_CB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handleGeneralInfoChange());

	}

	/**
	 * Replaces the FI number prefix of all person IDs in all information packages.
	 *
	 * @param oldValue
	 *            previous FI number
	 * @param newValue
	 *            new FI number
	 */
	private void handleUpdatePersonID(String oldValue, String newValue) {

		// Only IDs that start with the old number and a hyphen change. With old "1234" and new
		// "5678", "1234-77" becomes "5678-77" and "999-1" stays. String.replace changes every
		// occurrence, so "1234-1234-1" becomes "5678-5678-1". A package whose data cannot be read
		// is passed over.
		ObservableList<InformationPackage> list = this.infoPackages_TV.getItems();
		list.stream().forEach(infoPack -> {
			try {
				infoPack.getSeiXMLType().getPerson().stream().forEach(person -> {
					String id = person.getFISpecificPersonID();
					if (id != null && id.startsWith(oldValue + "-")) {
						person.setFISpecificPersonID(id.replace(oldValue + "-", newValue + "-"));
					}
				});
			} catch (Exception e) {

			}
		});

		// Clearing the selection goes through the selection listener, so pending edits may be
		// offered for saving before the form is emptied.
		int index = this.infoPackages_TV.getSelectionModel().getSelectedIndex();
		if (index >= 0) {
			// This will trigger change of shown person information.
			this.infoPackages_TV.getSelectionModel().clearSelection();
		}
	}

	/**
	 * Replaces the cached owner and shows it. A null owner empties the cache and leaves the fields
	 * as they are.
	 */
	private void setInformationOwner(InformationOwnerType io) {
		this.io = io;
		showInformationOwner();
	}

	/**
	 * show information owner data and null safe.
	 */
	private void showInformationOwner() {

		// The flag is set before any field is touched and cleared at the end, so listeners fired
		// in between leave io alone. Without it, the first filled field would rebuild io from a
		// half-filled form and overwrite its contact list.
		this.isIOShowing = true;
		InformationOwnerType io = this.io;

		if (Objects.nonNull(io)) {

			setTextInputControlSave(io.getReportingFIGIIN(), repFiGiin_TF);
			setTextInputControlSave(io.getReportingFIName(), repFiName_TF);

			AddressType addr = io.getReportingFIAddress();

			if (Objects.nonNull(addr)) {
				String line4 = addr.getAddressLine4();

				if (isNullOrEmpty(line4)) {

					setTextInputControlSave(addr.getAddressLine2(), addrStreet_TF);

					if (addr.getAddressLine4() != null) {
						try {
							setTextInputControlSave(CountryCode.findByName(addr.getAddressLine4()).get(0).getAlpha2(), addrCC_TF);
						} catch (Exception e) {
							logger.error("Cannot generate country code {}", addr.getAddressLine4());
						}
					}

					setTextInputControlSave(extractPostCode(addr.getAddressLine3()), addrPostalCode_TF);
					setTextInputControlSave(extractCity(addr.getAddressLine3()), addrCity_TF);
					setTextInputControlSave(extractCountryCode(addr.getAddressLine3()), addrCC_TF);

				} else {

					setTextInputControlSave(addr.getAddressLine3(), addrStreet_TF);

					try {
						setTextInputControlSave(CountryCode.findByName(addr.getAddressLine5()).get(0).getAlpha2(), addrCC_TF);
					} catch (Exception e) {
						logger.error("Cannot generate country code {}", addr.getAddressLine5());
					}
					setTextInputControlSave(extractPostCode(addr.getAddressLine4()), addrPostalCode_TF);
					setTextInputControlSave(extractCity(addr.getAddressLine4()), addrCity_TF);
				}
			}

			// Setting the combos and the contact list fires listeners too; isIOShowing still
			// suppresses them here.
			this.isReportingSwissFI_CB.setValue(io.getReportingSwissFI());
			this.isLocalClientBase_CB.setValue(io.getFIWithLocalClientBase());

			// Contact Person
			List<ContactPersonType> cpList = io.getContactPerson();
			((SeiContactPresenter) this.contactView.getPresenter()).setPersonList(cpList);
		}

		this.isIOShowing = false;
	}

	/**
	 * Locks or unlocks the three panes together while a background service runs, so the data it
	 * reads cannot be edited mid-run.
	 */
	private void disableModule(boolean disable) {
		this.generalPane.setDisable(disable);
		this.dossierPane.setDisable(disable);
		this.buttonPane.setDisable(disable);
	}

	/**
	 * Extract post code from Address - Line 3
	 *
	 * @param line3
	 * @return
	 */
	private String extractPostCode(String line3) {

		// Returns the first run of digits, or an empty string; for example, "CH-8001 Zurich" gives
		// "8001". The line must not be null.
		String retVal = "";

		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(line3);
		if (m.find()) {
			retVal = m.group();
		}

		return retVal;
	}

	/**
	 * Extract city from Address - Line 3
	 *
	 * @param line3
	 * @return
	 */
	private String extractCity(String line3) {
		// Returns everything after the first space, trimmed; for example, "CH-8001 Zurich" gives
		// "Zurich". A line with no space, or one that starts with a space, gives an empty string.
		String retVal = "";
		int c = line3.indexOf(' ');
		if (c > 0) {
			retVal = line3.substring(c);
		}
		return retVal.trim();
	}

	/**
	 * Extract country code from address - Line3
	 *
	 * @param line
	 * @return
	 */
	private String extractCountryCode(String line) {

		// Needs at least three characters. A line starting with "CH" returns "CH" directly.
		// Otherwise the first two characters are kept only if CountryCode knows them as a code,
		// ignoring case: "DE-10115 Berlin" gives "DE", and "12-345" gives an empty string.
		if (!isNullOrEmpty(line)) {
			if (line.length() > 2) {
				if (line.startsWith("CH")) {
					return "CH";
				} else {
					String cc = line.substring(0, 2);
					CountryCode country = CountryCode.getByCodeIgnoreCase(cc);
					if (country != null) {
						return cc;
					}
				}
			}
		}

		return "";

	}

	/**
	 * Create Information Owner.
	 *
	 *
	 * @return {@link InformationOwnerType}
	 */
	public InformationOwnerType createInformationOwner() {

		// The cached io is reused and overwritten field by field, so every holder of that object
		// sees the new values; a new owner is created only when none is cached.
		ch.section11.tr.sei.ObjectFactory obj = new ch.section11.tr.sei.ObjectFactory();

		if (Objects.isNull(this.io)) {
			this.io = obj.createInformationOwnerType();
		}

		io.setFIWithLocalClientBase((YesNoType) this.isLocalClientBase_CB.getValue());
		io.setReportingFIGIIN(this.repFiGiin_TF.getText());
		io.setReportingFIName(this.repFiName_TF.getText());
		io.setReportingSwissFI((YesNoType) this.isReportingSwissFI_CB.getValue());

		AddressType addr = obj.createAddressType();

		String name = this.repFiName_TF.getText();
		if (name.trim().length() > 35) {
			String n1 = BaseUtils.getWords(this.repFiName_TF.getText(), 35);
			addr.setAddressLine1(n1.trim());
			addr.setAddressLine2(this.repFiName_TF.getText().substring(n1.length()).trim());
			addr.setAddressLine3(this.addrStreet_TF.getText());
			addr.setAddressLine4(this.addrCC_TF.getText() + "-" + this.addrPostalCode_TF.getText() + " " + this.addrCity_TF.getText());
		} else {
			addr.setAddressLine1(this.repFiName_TF.getText());
			addr.setAddressLine2(this.addrStreet_TF.getText());
			addr.setAddressLine3(this.addrCC_TF.getText() + "-" + this.addrPostalCode_TF.getText() + " " + this.addrCity_TF.getText());
		}

		io.setReportingFIAddress(addr);

		/*
		 * fill Information Owner Contact Person
		 */
		@SuppressWarnings("unchecked")
		ArrayList<ContactPersonType> pList = ((SeiContactPresenter) this.contactView.getPresenter()).getPersonList();
		// The owner's contact list is replaced by the contact view's list, not merged with it.
		io.getContactPerson().clear();
		io.getContactPerson().addAll(pList);

		return io;
	}

	@FXML
	private void handleShowPDFClick() {
		if (!isNullOrEmpty(this.pathToPdfTF)) {
			showPDF(this.pathToPdfTF.getText());
		}
	}

	@FXML
	private void handleShowFATCAClick() {

		if (!isNullOrEmpty(this.pathToFatcaTF)) {

			// The file is loaded into the Form 8966 presenter first; the suite then switches to
			// that view, which already shows the loaded data.
			File fatcaFile = new File(this.pathToFatcaTF.getText());
			manager.getForm8966Presenter().loadXML(fatcaFile);
			manager.getSuitePresenter().handleForm8966Click();

		}
	}

	@FXML
	private void handleImportExcel() {

		String xlsmFileName = null;
		String excelConfigFileName = null;
		String excelConfigSheet = null;

		boolean isCustomConfig = false;
		logger.debug("handleImportExcel");
		ArrayList<String> errors = new ArrayList<>();
		ArrayList<SEIError> seiErrors = new ArrayList<>();
		// The owner is built from the form before any dialog opens, so the import gets the owner
		// as it stands now.
		InformationOwnerType owner = createInformationOwner();

		// A working directory is required because the import creates its output folders under it.
		if (isNullOrEmpty(workingDirTF)) {
			seiErrors.add(SEIError.create("Working directory not set."));
			manager.showSEIValidationError("Please correct following errors:", seiErrors);
			return;
		}

		Preferences prefs = Preferences.userNodeForPackage(this.getClass());

		SeiTemplateLoaderPresenter loaderPresenter = (SeiTemplateLoaderPresenter) this.csloaderView.getPresenter();

		// The dialog is preset with the last used file names and custom-config flag from
		// preferences. After OK, the new choices are stored back before any file is checked.
		loaderPresenter.setInitialValues(prefs.get("xlsmFileName", ""), prefs.getBoolean("sei_isCustomConfig", isCustomConfig),
		        prefs.get("excelConfigFileName", ""));

		this.csloaderStage.showAndWait();

		if (((SeiTemplateLoaderPresenter) this.csloaderView.getPresenter()).isOkClicked()) {

			xlsmFileName = loaderPresenter.getXlsmFileName();
			excelConfigFileName = loaderPresenter.getExcelConfigFileName();
			excelConfigSheet = loaderPresenter.getExcelConfigSheet();
			isCustomConfig = loaderPresenter.isCustomConfigUsed();

			prefs.put("excelConfigFileName", excelConfigFileName);
			prefs.put("xlsmFileName", xlsmFileName);
			prefs.putBoolean("sei_isCustomConfig", isCustomConfig);

			File xlsmFile = new File(xlsmFileName);
			File excelConfig = new File(excelConfigFileName);

			// A missing or unreadable workbook ends the import with only a log entry.
			if (!xlsmFile.exists() || !xlsmFile.canRead()) {
				logger.error("Files do not exist");
				return;
			}

			// For a protected workbook, the typed password is kept through setPassword. Closing
			// the dialog without a result keeps the earlier password.
			if (this.xlsmUtils.isPasswordRequired(xlsmFile)) {

				Dialog<String> dialog = generatePasswordDialog();

				Optional<String> result = dialog.showAndWait();
				result.ifPresent(name -> setPassword(result.get()));

			}
			// Without a custom configuration, the workbook must carry a readable version. If none
			// can be read, the user is told to use a custom configuration.
			if (!isCustomConfig) {
				String xlsmVersion = this.xlsmUtils.getVersion(xlsmFile, getPassword(), errors);

				if (Objects.isNull(xlsmVersion)) {
					logger.error("Cannot read version from file: " + xlsmFile.getName() + ". Version in file: " + xlsmVersion);
					logger.error(errors.stream().collect(Collectors.joining("\n")));
					manager.showError("Import Excel failed", "Cannot read version from file: " + xlsmFile.getName(), "Please use custom configuration!", "OK");
					return;
				}
			}

			// From here on the import replaces the table: the dossier form and all rows are
			// cleared before the service is reset and given the workbook.
			clearInfoPackageFormWithoutList();
			this.infoPackages_TV.getItems().clear();

			this.impService.reset();
			this.impService.setPassword(getPassword());
			this.impService.setImportFile(xlsmFile);

			// The configuration file must exist and be readable, and a sheet must be named.
			// Otherwise an error names the configuration file and nothing starts.
			if (excelConfig.exists() && excelConfig.canRead() && BaseUtils.nonNullNonEmpty(excelConfigSheet)) {

				this.impService.setExcelTemplateConfigFile(excelConfig);
				this.impService.setExcelTemplateConfigSheet(excelConfigSheet);

				// The screen is locked and the cancel button is shown while the import runs. Each
				// handler below, and the catch block, undo both.
				disableModule(true);
				this.cancelBut.setVisible(true);

				try {

					// create the processed, failed, upload and temp directories

					String processedDirPath = workingDirTF.getText() + File.separator + "sei_processed";
					// Four folders are created under the working directory, plus a step folder in
					// sei_temp named by the current UTC date string. The import writes into the
					// step folder, and the notifications link to it.
					String failedDirPath = workingDirTF.getText() + File.separator + "sei_failed";
					String uploadDirPath = workingDirTF.getText() + File.separator + "sei_upload";
					String tempDirPath = workingDirTF.getText() + File.separator + "sei_temp";
					String stepWorkingDirPath = tempDirPath + File.separator + Utils.getUTCDateString();

					generateDir(processedDirPath);
					generateDir(failedDirPath);
					generateDir(uploadDirPath);
					generateDir(tempDirPath);
					File stepDir = generateDir(stepWorkingDirPath);

					// The GIIN is upper-cased in the field as well, which fires its listener and
					// refreshes io.
					String giin = this.repFiGiin_TF.getText().toUpperCase();
					this.repFiGiin_TF.setText(giin);

					// An empty country field gives null, which is replaced by CH; an unknown code
					// already becomes CH inside getCountryCode.
					CountryCodeType addressCountryCd = getCountryCode(this.addrCC_TF);
					if (Objects.isNull(addressCountryCd)) {
						addressCountryCd = CountryCodeType.CH;
					}

					this.impService.setAddressCountryCd(addressCountryCd);
					this.impService.setYear(this.yearTF.getText());
					this.impService.setRequestNumber(this.reqNoTF.getText());
					this.impService.setFiNumber(this.fiNoTF.getText());
					this.impService.setFilerCategory(this.filerCategory_CB.getValue());

					AddressFixType fixAddress = this.fatca2Utils.generateFixAddressType(this.addrStreet_TF.getText(), null, this.addrPostalCode_TF.getText(), null, null,
							null, null, this.addrCity_TF.getText(), null);

					this.impService.setFixAddress(fixAddress);
					this.impService.setGiin(giin);
					this.impService.setInitSerialNumber(getIntSave(this.init_dossierSerialNoTF));
					this.impService.setOwner(owner);
					this.impService.setRepFiName(this.repFiName_TF.getText());
					this.impService.setRepPeriod(XMLUtils.convertToYear(this.reqNoTF.getText() + "-12-31", new SimpleDateFormat("yyyy-MM-dd"), true));
					this.impService.setStepDir(stepWorkingDirPath);
					this.impService.setVersion(this.version);
					this.impService.setTransmissionNumber(this.tranNoTF.getText());
					this.impService.setGeneratePDFNo(pdfNumber.isSelected());
					this.impService.setValidatePDFA(checkPDF.isSelected());
					this.impService.setCreateTOC(createTOC.isSelected());

					// The progress bar and details area are bound to the service. Each handler
					// unbinds them, because a bound property cannot be set and handleChange clears
					// the details area.
					this.progressBar.progressProperty().unbind();
					this.progressBar.progressProperty().bind(this.impService.progressProperty());
					this.progressBar.getStyleClass().remove("green-bar");
					this.progressBar.getStyleClass().add("red-bar");
					this.detailsArea.textProperty().unbind();
					this.detailsArea.textProperty().bind(this.impService.messageProperty());

					// On success the imported packages are appended. String errors are wrapped as
					// SEIError and joined with the service's own SEIError list, and the bar turns
					// green only when no error was reported.
					this.impService.setOnSucceeded(eventHandler -> {

						try {
							this.detailsArea.textProperty().unbind();
							SEIImportServiceResult result = this.impService.getValue();
							this.infoPackages_TV.getItems().addAll(result.getAcctList());
							errors.addAll(result.getErrors());

							for (String error : errors) {
								seiErrors.add(SEIError.create(error));
							}

							seiErrors.addAll(result.getSeiErrors());

							if (!seiErrors.isEmpty()) {
								manager.showSEIValidationError("Errors during import", seiErrors);
								manager.showLinkNotification("Partial Info Package Generation done in folder: " + stepDir.getName(), stepDir.getAbsolutePath(), 1);
							} else {
								manager.showLinkNotification("Info Package Generation done in folder: " + stepDir.getName(), stepDir.getAbsolutePath(), 1);
								this.progressBar.getStyleClass().remove("red-bar");
								this.progressBar.getStyleClass().add("green-bar");
							}

							// The service may have changed the owner, filer category and numbers
							// while reading the workbook, so they are copied back into the form;
							// the screen is still locked while this runs.
							setInformationOwner(this.impService.getOwner());
							if (this.impService.getFilerCategory() != null) {
								this.filerCategory_CB.getSelectionModel().select(this.impService.getFilerCategory());
							}

							setTextInputControlSave(this.impService.getAddressCountryCd().value(), this.addrCC_TF);
							setTextInputControlSave(this.impService.getFiNumber(), this.fiNoTF);
							setTextInputControlSave(this.impService.getRequestNumber(), this.reqNoTF);
							setTextInputControlSave(this.impService.getInitSerialNumber(), this.init_dossierSerialNoTF);
							setTextInputControlSave(this.impService.getTransmissionNumber(), this.tranNoTF);
							setTextInputControlSave(this.impService.getYear(), this.yearTF);

							handleChange();

						} finally {
							// Always runs: it unlocks the screen and unbinds the bar before
							// setting its progress to 1, since a bound property cannot be set.
							this.cancelBut.setVisible(false);
							disableModule(false);
							this.progressBar.progressProperty().unbind();
							this.progressBar.setProgress(1);
						}

					});

					// On failure the exception text joins the shared errors, so the dialog also
					// lists errors gathered earlier; the bar stays red.
					this.impService.setOnFailed(eventHandler -> {

						try {
							this.detailsArea.textProperty().unbind();
							errors.add("Unexpected error occured, check application log for further details: " + this.impService.getException().toString());
							logger.error("Unexpected error occured", this.impService.getException());

							if (!errors.isEmpty()) {
								manager.showValidationError2("Errors during import", errors);
								manager.showLinkNotification("Partial Package Generation done in folder: " + stepDir.getName(), stepDir.getAbsolutePath(), 1);
							}

						} finally {
							handleChange();

							this.cancelBut.setVisible(false);
							disableModule(false);

							this.progressBar.getStyleClass().remove("green-bar");
							this.progressBar.getStyleClass().add("red-bar");

							this.progressBar.progressProperty().unbind();
							this.progressBar.setProgress(1);

						}

					});

					// A cancelled import may leave a partial result, whose packages are still
					// added to the table. The cancel note is always appended, so the error dialog
					// always opens.
					this.impService.setOnCancelled(eventHandler -> {

						try {
							this.detailsArea.textProperty().unbind();
							SEIImportServiceResult result = this.impService.getValue();
							if (result != null) {
								this.infoPackages_TV.getItems().addAll(result.getAcctList());
								errors.addAll(result.getErrors());
								for (String error : errors) {
									seiErrors.add(SEIError.create(error));
								}
							}

							errors.add("Import cancelled by user.");
							logger.error("Import cancelled by user.");

							if (!errors.isEmpty()) {
								manager.showValidationError2("Errors during import", errors);
								manager.showLinkNotification("Partial Package Generation done in folder: " + stepDir.getName(), stepDir.getAbsolutePath(), 1);
							}

						} finally {

							handleChange();
							this.cancelBut.setVisible(false);
							disableModule(false);
							this.progressBar.progressProperty().unbind();
							this.progressBar.setProgress(1);

						}

					});

					// start returns at once and the handlers above finish the work; the last used
					// folder becomes the workbook's folder.
					this.impService.start();
					Utils.setLastUsedFolder(xlsmFile.getParent());

				} catch (Exception ex) {
					// Only errors raised while configuring and starting the service land here;
					// errors during the run reach setOnFailed.
					logger.error("Unexpected error occured.", ex);
					manager.showError("Unexpected error", ex.getLocalizedMessage(), "Error during import:", "OK");
					this.cancelBut.setVisible(false);
					disableModule(false);
				}
			} else {
				manager.showError("Import Excel failed", "Cannot read from file: " + excelConfigFileName, "Missing/Open data dictionary file!", "OK");
			}
		}

	}

	/**
	 * at the moment we don't split AccountType into multiple accounts.
	 *
	 * @param accountType
	 * @param checkPList
	 * @param splittedAccounts
	 * @param pList
	 * @return
	 */
	@SuppressWarnings("unused")
    private boolean NOTYET_splittAccount(AccountType accountType, List<PersonType> checkPList, List<AccountType> splittedAccounts, List<PersonType> pList) {

		boolean retVal = true;

		return retVal;
	}

	/**
	 * Checks whether an account would require splitting: more than one US
	 * controlling party without beneficial owner, or more than one US beneficial
	 * owner without controlling party, and no NP FFI or P NFFE persons.
	 *
	 * @return
	 */
	private boolean requiresSplitting(List<PersonType> checkPList, String accountID) {
		boolean retVal = false;

		if (Objects.nonNull(checkPList)) {
			int usBeneOwner = 0;
			int usConPart = 0;
			int usConPers = 0;
			int conParIsPNFFE = 0;
			int conParIsNPFFI = 0;
			int bobIsPNFFE = 0;

			PersonCategoryType cat;

			for (PersonType personType : checkPList) {

				List<RelationToAccountType> acctRelList = personType.getRelationToAccount();

				cat = personType.getPersonCategory();

				if (PersonCategoryType.SEI402.equals(cat)) {
					conParIsNPFFI++;
				}
				if (PersonCategoryType.SEI403.equals(cat))
					if (personType.getRelationToAccount()
					        .containsAll(Arrays.asList(RelationToAccountType.SEI501, RelationToAccountType.SEI504))) {
						conParIsPNFFE++;
					}
				if (PersonCategoryType.SEI403.equals(cat))
					if (personType.getRelationToAccount()
					        .containsAll(Arrays.asList(RelationToAccountType.SEI503, RelationToAccountType.SEI504))) {
						bobIsPNFFE++;
					}

				for (RelationToAccountType relationToAccountType : acctRelList) {
					switch (relationToAccountType) {
						case SEI501:
							if (PersonCategoryType.SEI401.equals(cat)) {
								usConPart++;
							}
							break;
						case SEI502:
							if (PersonCategoryType.SEI401.equals(cat)) {
								usBeneOwner++;
							}
							break;

						case SEI503:
							if (PersonCategoryType.SEI401.equals(cat)) {
								usConPers++;
							}
							break;

					}
				}
				;
			}

			retVal = (((usConPart > 1 & usBeneOwner == 0) || (usConPart == 0 & usBeneOwner > 1)) & conParIsNPFFI == 0 & conParIsPNFFE == 0 & bobIsPNFFE == 0);

			MessageFormat form = new MessageFormat(
			        "accountID: {0}, usConPar: {1}; usBeneOwner: {2}, usConPers: {3}, conParNPFFI: {4}, conParPNFFE: {5}, bobPNFFE: {6}, requiresSplitting: {7} ");
			logger.debug(form.format(new Object[] { accountID, usConPart, usBeneOwner, usConPers, conParIsNPFFI, conParIsPNFFE, bobIsPNFFE, retVal }));
		}

		return retVal;
	}

	private boolean validateGeneralInfo(ArrayList<String> errors) {

		// Appends one message per missing or too long field: FI number, request number and year up
		// to 4 characters, initial serial number up to 6, and a missing working directory.
		int i = errors.size();

		if (isNullOrEmptyOrLengthExceeded(this.fiNoTF, 4)) {
			errors.add("FI number is mandatory");
		}
		if (isNullOrEmptyOrLengthExceeded(this.reqNoTF, 4)) {
			errors.add("Request number is mandatory");
		}
		if (isNullOrEmptyOrLengthExceeded(this.yearTF, 4)) {
			errors.add("Year information is mandatory");
		}
		if (isNullOrEmptyOrLengthExceeded(this.init_dossierSerialNoTF, 6)) {
			errors.add("Initial serial number is mandatory");
		}
		if (isNullOrEmpty(this.workingDirTF)) {
			errors.add("Working directory needs to be set");
		}

		return (i <= errors.size());
	}

	/**
	 * Initializes and opens PostFinance Archiver dialog.
	 */
	@FXML
	void handleStartPostFinanceArchivingClick() {
		// The PostFinance stage is built on first use and kept, so later calls only show it again,
		// application-modal. Close requests are handed to its presenter.
		if (this.postFinanceStage == null) {
			this.postFinanceStage = new Stage();
			this.postFinanceStage.setMinHeight(710);
			this.postFinanceStage.setMinWidth(550);
			this.postFinanceStage.initModality(Modality.APPLICATION_MODAL);
			this.postFinanceStage.initStyle(StageStyle.UTILITY);
			this.postFinanceStage.setTitle("PostFinance Archiver");
			PostfinanceView view = new PostfinanceView();
			PostfinancePresenter presenter = (PostfinancePresenter) view.getPresenter();
			Scene postFinanceScene = new Scene(view.getView());
			this.postFinanceStage.setScene(postFinanceScene);
			this.postFinanceStage.setOnCloseRequest(event -> {
				presenter.handleCloseEvent(event);
			});
		}
		this.postFinanceStage.showAndWait();
	}

	/**
	 * Action to add saved Information Packages from files to the current view
	 */

	@FXML
	private void handleAddFromFiles() {

		// The loader dialog blocks until it closes. Unless it was cancelled, the form is emptied
		// and the selection cleared first, so the loaded data becomes a new package when ADD is
		// pressed.
		this.dialogStage.showAndWait();

		if (!((SeiAddPackPresenter) this.addPackView.getPresenter()).isCancel()) {
			handleNewClcik();
			String seiPath = ((SeiAddPackPresenter) this.addPackView.getPresenter()).getPathToSeiXML();
			File workFile = new File(seiPath);

			// A missing SEI file stops here, and the FATCA and PDF paths are not taken over.
			if (!workFile.exists()) {
				this.detailsArea.setText("File is null or file does not exist: " + seiPath);
				return;
			}

			logger.debug("Loading work items from file: " + workFile.getAbsolutePath());

			try {
				FatcaEditedInformationMetaDataType seiXML = this.seiHelper.loadSEIXML(seiPath);

				showFatcaEditedInformationMetaDataType(seiXML);

			} catch (Exception e) {
				this.detailsArea.setText("Could not load data from file:\n" + workFile.getAbsolutePath());
				logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
			}

			// The FATCA and PDF paths are set even when the SEI file failed to load. They are set
			// after loading because handleNewClcik had cleared them.
			String fatcaPath = ((SeiAddPackPresenter) this.addPackView.getPresenter()).getPathToFatcaXML();
			setTextInputControlSave(fatcaPath, this.pathToFatcaTF);
			String pdfPath = ((SeiAddPackPresenter) this.addPackView.getPresenter()).getPathToPDFDocu();
			setTextInputControlSave(pdfPath, this.pathToPdfTF);
		}

	}

	/**
	 * Updates FI number, year and request number of all information packages from
	 * the general information.
	 */
	private void handleFiNoUpdate() {

		// Writes the general FI number, year and request number into each package's dossier. Each
		// setter has its own try, so a package without dossier data skips only that step, and an
		// empty year is skipped while the other two values are still written.
		ObservableList<InformationPackage> list = this.infoPackages_TV.getItems();

		list.stream().forEach(infoPack -> {

			try {
				infoPack.getSeiXMLType().getSEIDossier().setSEIDossierFINumber(this.fiNoTF.getText());
			} catch (Exception e) {

			}
			try {
				String y = this.yearTF.getText();
				if (Objects.nonNull(y) && !y.isEmpty()) {
					infoPack.getSeiXMLType().getSEIDossier().setSEIDossierYear(Integer.parseInt(this.yearTF.getText()));
				}
			} catch (Exception e) {

			}
			try {
				infoPack.getSeiXMLType().getSEIDossier().setSEIDossierRequestNumber(this.reqNoTF.getText());
			} catch (Exception e) {

			}

		});

		// The dossier label of the selected row is refreshed from its stored dossier number.
		if (this.infoPackages_TV.getSelectionModel().getSelectedIndex() >= 0) {
			try {
				this.dossierNo_LB.setText("Dossier " + this.infoPackages_TV.getSelectionModel().getSelectedItem().getSeiXMLType().getSEIDossier().getSEIDossierNumber());
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Updates the FI number of the given information package.
	 *
	 * @param a
	 *            - information Package
	 */
	private void handleDossierNoUpdate(InformationPackage a) {

		try {

			logger.debug("updated: " + a.getSeiXMLType().getSEIDossier().getSEIDossierFINumber());

			a.getSeiXMLType().getSEIDossier().setSEIDossierFINumber(this.fiNoTF.getText());

		} catch (Exception e) {

		}

	}

	private void insertOrUpdate(boolean isAutoSave, InformationPackage reportToUpdate) {

		// Builds a package from the current form. With isAutoSave false the call comes from the
		// ADD/UPDATE button: a selected row is overwritten in place, keeping the same object in
		// the list; otherwise the package is appended. The form is cleared afterwards.
		InformationPackage report = getInformationPackage();

		if (!isAutoSave) {
			// insert or update

			int selectedIndex = this.infoPackages_TV.getSelectionModel().getSelectedIndex();

			if (selectedIndex >= 0) {
				overWriteInfoPackage(this.infoPackages_TV.getSelectionModel().getSelectedItem(), report);
				// The row keeps the same object, so the list reports no change; this table
				// property is set so that the rows are rebuilt and show the new values.
				this.infoPackages_TV.getProperties().put("tableRecreateKey", Boolean.TRUE);
			} else {
				this.infoPackages_TV.getItems().add(report);
			}
			clearInfoPackageFormWithoutList();
			// unsavedChanges is reset before the selection is cleared, so the selection listener
			// does not offer to apply changes that were just saved.
			this.unsavedChanges = false;
			this.infoPackages_TV.getSelectionModel().clearSelection();
		} else {

			// Auto-save from the selection listener swaps reportToUpdate at its own index. If it
			// is no longer in the list, for example because it was just removed, nothing is
			// stored.
			int i = this.infoPackages_TV.getItems().indexOf(reportToUpdate);
			if (i >= 0) {
				this.infoPackages_TV.getItems().remove(i);
				this.infoPackages_TV.getItems().add(i, report);
			}
			this.unsavedChanges = false;
		}
	}

	private void overWriteInfoPackage(InformationPackage oldItem, InformationPackage newItem) {

		// Copies every package field from newItem into oldItem, so the table row keeps its object;
		// if either is null, nothing is copied.
		if (Objects.nonNull(oldItem) && Objects.nonNull(newItem)) {
			oldItem.setFatcaOECDType(newItem.getFatcaOECDType());
			oldItem.setFatcaXML(newItem.getFatcaXML());
			oldItem.setFatcaZIPName(newItem.getFatcaZIPName());
			oldItem.setFileName(newItem.getFileName());
			oldItem.setPdfDoc(newItem.getPdfDoc());
			oldItem.setPdfZIPName(newItem.getPdfZIPName());
			oldItem.setSeiXML(newItem.getSeiXML());
			oldItem.setSeiXMLType(newItem.getSeiXMLType());
			oldItem.setSeiZIPName(newItem.getSeiZIPName());
			oldItem.setSequenceNo(newItem.getSequenceNo());
			oldItem.setUpdate(newItem.isUpdate());
			oldItem.setUpdateNo(newItem.getUpdateNo());
			oldItem.setAccountHolder(newItem.getAccountHolder());
			oldItem.setInfo(newItem.getInfo());
			oldItem.setBuID(newItem.getBuID());
		}
	}

	@FXML
	private void handleWorkingDirClick() {
		// The chosen folder is also stored as the last used folder and under SEI_WORKING_DIR in
		// preferences. Cancelling keeps the old value.
		initDC("Select Working Directory", new File(this.workingDirTF.getText()));

		File cert = this.dC.showDialog(manager.getStage());
		if (cert != null && cert.isDirectory()) {
			this.workingDirTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getAbsolutePath());
			Utils.setPreferences("SEI_WORKING_DIR", cert.getAbsolutePath());
		}
	}

	@FXML
	private void handleCoverLetterClick() {

		// Starts in the working directory with no file filter. Cancelling keeps the old path.
		initFC("Select Cover Letter", new File(this.workingDirTF.getText()), null);

		File cert = this.fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			this.coverLetterTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getAbsolutePath());
		}
	}

	/**
	 * Generates a password that meets all requirements of SEI.
	 */
	@FXML
	private void handlePWGenClick() {
		this.pwTF.setText(SEIPasswordUtils.generateSEIPassword());
	}

	@Override
	public void clearForm() {
		// Clears the general info, the dossier form and all rows. io is dropped too, so the next
		// createInformationOwner builds a fresh owner instead of reusing the old one.
		handleClearGeneratInfo();
		clearInfoPackageFormWithoutList();
		this.infoPackages_TV.getItems().clear();
		this.io = null;
	}

	@FXML
	private void handleClearGeneratInfo() {

		// Besides the password and contacts, this also clears the dossier serial, update, comment
		// and path fields, the file limits, the working directory and the contact e-mail. The
		// owner fields, year, FI and request numbers and the table stay.
		this.pwTF.clear();
		this.showHidePassword.setSelected(false);
		((SeiContactPresenter) this.contactView.getPresenter()).clearForm();
		clearTextFields(dossierSerialNoTF, updateNoTF, dossierComment_TF, pathToFatcaTF, pathToPdfTF, pdfUpdateCommentTF, fileCntTF, fileSizeTF, workingDirTF, contactEmailTF);
		clearTextAreas();
		clearComboBoxEntries(seiUpdateCombo, fatcaUpdateCombo, pdfUpdateCombo);

	}

	/**
	 * Empties the dossier form and both sub-views but keeps the table rows and the selection;
	 * callers clear the selection themselves when needed.
	 */
	private void clearInfoPackageFormWithoutList() {
		((SeiXmlPresenter) this.seiView.getPresenter()).clearForm();
		((SeiPersonPresenter) this.personView.getPresenter()).clearForm();
		dossierSerialNoTF.clear();
		updateNoTF.clear();
		dossierComment_TF.clear();
		pathToFatcaTF.clear();
		pathToPdfTF.clear();
		pdfUpdateCommentTF.clear();
		updateCB.setSelected(false);
		seiUpdateCombo.getSelectionModel().clearSelection();
		fatcaUpdateCombo.getSelectionModel().clearSelection();
		pdfUpdateCombo.getSelectionModel().clearSelection();
		dossierNo_LB.setText(DEFAULT_DOSSIER_NO);
	}

	/**
	 * Generates SEIInfoPackage which includes the SEI xml, the FATCAOECD xml and
	 * PDF file
	 *
	 * @return {@link InformationPackage}
	 */
	private InformationPackage getInformationPackage() {

		// A year that is not a number leaves year null, and null still goes into the dossier
		// number and the XML. The dossier update block exists only when updateCB is checked.
		InformationPackage infoPack = new InformationPackage();

		Integer year = null;

		try {
			year = Integer.valueOf(yearTF.getText());
		} catch (NumberFormatException e) {
			logger.debug("", e);
		}
		String dossierRequestNo = this.reqNoTF.getText();
		String dossierFINumber = this.fiNoTF.getText();
		String dossierSerialNo = this.dossierSerialNoTF.getText();
		String dossierComment = this.dossierComment_TF.getText();
		String dossierNumber = SEIUtils.genertateDossierNo(year, dossierRequestNo, dossierFINumber, dossierSerialNo);

		// The owner is rebuilt from the form here, so every package built carries the owner data
		// current at that moment.
		InformationOwnerType owner = createInformationOwner();
		AccountType acc = ((SeiXmlPresenter) this.seiView.getPresenter()).getAccount();
		Collection<? extends PersonType> persons = ((SeiPersonPresenter) this.personView.getPresenter()).getPersonData();
		SEIDossierUpdateType dossierUpdate = null;

		if (updateCB.isSelected()) {

			YesNoType isFatcaXmlUpdate = this.fatcaUpdateCombo.getValue();
			YesNoType isPdfUpdate = this.pdfUpdateCombo.getValue();
			String pdfUpdateDetail = this.pdfUpdateCommentTF.getText();
			String updateSerNo = updateNoTF.getText();
			YesNoType isSeiXmlUpdate = this.seiUpdateCombo.getValue();

			dossierUpdate = this.seiHelper.generateSEIDossierUpdateType(isFatcaXmlUpdate, isPdfUpdate, pdfUpdateDetail, updateSerNo, isSeiXmlUpdate);
		}

		FatcaEditedInformationMetaDataType seiXML = this.seiHelper.generateSEIUpdateXMLFile(this.version, dossierNumber, year, dossierRequestNo, dossierFINumber,
		        dossierSerialNo, dossierComment, owner, acc, persons, dossierUpdate);

		infoPack.setPdfDoc(this.pathToPdfTF.getText());
		infoPack.setFatcaXML(this.pathToFatcaTF.getText());
		infoPack.setSeiXMLType(seiXML);
		// The account and its add-ons must be non-null here, or a NullPointerException ends the
		// build.
		infoPack.setAccountHolder(acc.getAccountNumberForELAR());
		infoPack.setBuID(acc.getAddOns().getBuIdForELAR());

		/*
		 * store the case number of the first person as package info
		 */
		if (persons != null && !persons.isEmpty()) {
			infoPack.setInfo(SeiSysHelper.extractCSCaseNo(persons.stream().findFirst().orElse(null)));
		}

		return infoPack;

	}

	private void handleRemoveInfoPackClick() {

		// Removing the selected row changes the selection, so the selection listener runs; an
		// auto-save then finds the removed package gone from the list and stores nothing.
		int idx = this.infoPackages_TV.getSelectionModel().getSelectedIndex();

		if (idx >= 0) {
			this.infoPackages_TV.getItems().remove(idx);
		}
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

	}

	/**
	 * Fills the dossier fields from a loaded dossier, taking the year only while the general year
	 * is still empty. Setting fiNoTF fires its listener, which writes that FI number into every
	 * listed package and renames the matching person-ID prefixes.
	 */
	private void setSEIDossier(SEIDossierType seiDos) {

		if (Objects.nonNull(seiDos)) {

			setTextInputControlSave(seiDos.getSEIDossierSerialNumber(), this.dossierSerialNoTF);
			setTextInputControlSave(seiDos.getSEIDossierComment(), this.dossierComment_TF);
			setTextInputControlSave(seiDos.getSEIDossierFINumber(), this.fiNoTF);
			if (this.yearTF.getText().isEmpty()) {
				setTextInputControlSave(seiDos.getSEIDossierYear(), this.yearTF);
			}
			setTextInputControlSave(seiDos.getSEIDossierRequestNumber(), this.reqNoTF);

			setLabeledSave("Dossier " + seiDos.getSEIDossierNumber(), this.dossierNo_LB, DEFAULT_DOSSIER_NO);

			// set update if exists

			SEIDossierUpdateType update = seiDos.getSEIDossierUpdate();

			// An update block checks updateCB, which shows the update fields through their
			// bindings, and then fills them.
			if (Objects.nonNull(update)) {

				this.updateCB.setSelected(true);
				setTextInputControlSave(update.getSEIDossierUpdateSerialNumber(), this.updateNoTF);
				this.seiUpdateCombo.getSelectionModel().select(update.getSEIXmlUpdate());
				this.pdfUpdateCombo.getSelectionModel().select(update.getPDFUpdate());
				setTextInputControlSave(update.getPDFUpdateDetails(), this.pdfUpdateCommentTF);
				this.fatcaUpdateCombo.getSelectionModel().select(update.getFatcaXmlUpdate());
			}
		}
	}

	/**
	 * Shows the SEI xml by parsing the FatcaEditedInformationMetaDataType
	 *
	 * @param seiXML
	 */
	private void showFatcaEditedInformationMetaDataType(FatcaEditedInformationMetaDataType seiXML) {
		// The dossier is filled first, then the account and persons, then the owner. The owner
		// goes through setInformationOwner and so replaces the cached io with the file's owner.
		if (Objects.nonNull(seiXML)) {
			setSEIDossier(seiXML.getSEIDossier());
			((SeiXmlPresenter) this.seiView.getPresenter()).setData(seiXML.getAccount());
			((SeiPersonPresenter) this.personView.getPresenter()).setPersonTypeData(seiXML.getPerson());

			setInformationOwner(seiXML.getInformationOwner());

		}
	}

	/**
	 * Shows the information package in the forms
	 *
	 * @param infoPack
	 */
	private void handleShowInfoPackage(InformationPackage infoPack) {

		// Always clears first, so a null package, as after the selection is cleared, leaves an
		// empty form with the ADD label.
		this.clearInfoPackageFormWithoutList();

		if (Objects.nonNull(infoPack)) {

			FatcaEditedInformationMetaDataType seiXML = infoPack.getSeiXMLType();

			showFatcaEditedInformationMetaDataType(seiXML);

			setTextInputControlSave(infoPack.getFatcaXML(), this.pathToFatcaTF);
			setTextInputControlSave(infoPack.getPdfDoc(), this.pathToPdfTF);

			this.addBut.setText("UPDATE PACKAGE");
			handleChange();
			resetAddButton(this.addBut, "add-button-med", true);
		} else {
			handleChange();
			this.addBut.setText("ADD INFO PACKAGE");
			resetAddButton(this.addBut, "add-button-med", true);
		}
		// Filling the form fired listeners, and handleChange marked the form as changed. Showing a
		// package is not an edit, so the flag is reset last.
		this.unsavedChanges = false;
	}

	@FXML
	private void handleNewClcik() {
		// Clearing the form first lets the field listeners run handleChange on empty fields before
		// the selection changes. Clearing the selection then shows an empty form with the ADD
		// label.
		clearInfoPackageFormWithoutList();
		this.infoPackages_TV.getSelectionModel().clearSelection();
	}

	private void handleChange() {

		// The ADD button is enabled only when the dossier form holds data, and unsavedChanges
		// mirrors that. The selection listener and handleShowInfoPackage adjust the flag around
		// loads.
		boolean containsData = containsData();
		this.addBut.setDisable(!containsData);

		if (!containsData) {
			this.detailsArea.clear();
			this.unsavedChanges = false;
			resetAddButton(this.addBut, "add-button-med", true);
		} else {
			this.unsavedChanges = true;
			resetAddButton(this.addBut, "add-button-med", false);
		}
	}

	private void handleGeneralInfoChange() {

		// Skipped while showInformationOwner fills the form; see isIOShowing.
		if (!this.isIOShowing) {
			this.io = createInformationOwner();
		}
	}

	private void handleAddressChange() {

		handleGeneralInfoChange();

		StringBuilder seiAddress = new StringBuilder("Generated SEI Address:\n");
		int i = 1;

		if (this.repFiName_TF.getText().length() > 35) {
			String line1 = BaseUtils.getWords(this.repFiName_TF.getText(), 35);
			seiAddress.append("Line " + Integer.toString(i++) + ": " + line1 + "\n");
			seiAddress.append("Line " + Integer.toString(i++) + ": " + this.repFiName_TF.getText().substring(line1.length()) + "\n");
		} else {
			seiAddress.append("Line " + Integer.toString(i++) + ": " + this.repFiName_TF.getText() + "\n");
		}

		seiAddress.append("Line " + Integer.toString(i++) + ": " + this.addrStreet_TF.getText() + "\n");

		seiAddress.append("Line " + Integer.toString(i++) + ": " + generateLine3());

		// The country line is added only for a code that passes isValidCountryCode and is also
		// known to CountryCode.
		if (isValidCountryCode(this.addrCC_TF)) {
			if (CountryCode.getByCodeIgnoreCase(this.addrCC_TF.getText()) != null) {
				seiAddress.append("\nLine " + Integer.toString(i++) + ": " + CountryCode.getByCodeIgnoreCase(this.addrCC_TF.getText()).getName());
			}
		}
		this.seiAddress_LB.setText(seiAddress.toString());
	}

	private String generateLine3() {
		// Joins postal code and city with a space. Trimming drops the leading space when only the
		// city is set, so city "Zurich" alone gives "Zurich".
		StringBuilder retVal = new StringBuilder();

		if (!isNullOrEmpty(this.addrPostalCode_TF)) {
			retVal.append(this.addrPostalCode_TF.getText());
		}
		if (!isNullOrEmpty(this.addrCity_TF)) {
			retVal.append(" " + this.addrCity_TF.getText());
		}

		return retVal.toString().trim();
	}

	private boolean isInformationPackageValid(List<String> errors) {
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		int initErrorSize = errors.size();
		return errors.size() == initErrorSize;
	}

	private boolean informationPackageContainsData() {

		boolean retVal = true;
		return retVal;
	}

	private boolean isGeneralInformationValid(List<String> errors) {

		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}

		int initErrorSize = errors.size();

		return errors.size() == initErrorSize;
	}

	private boolean generalInformationContainsData() {
		return false;
	}

	@Override
	public boolean containsData() {
		// The form counts as holding data if any of these four dossier fields is non-empty, the
		// account or person view reports data, or updateCB is checked. General fields do not
		// count.
		boolean b1 = !allTextFieldsAreEmpty(dossierSerialNoTF, dossierComment_TF, pathToFatcaTF, pathToPdfTF);
		boolean b2 = ((Validateable) this.seiView.getPresenter()).containsData();
		boolean b3 = ((Validateable) this.personView.getPresenter()).containsData();

		return b1 || b2 || b3 || this.updateCB.isSelected();

	}

	@FXML
	private void handleAddInfoPack() {
		insertOrUpdate(false, null);
	}

	@FXML
	private void handlePdfPathClick() {

		// The dialog starts in the last used folder, or in the master data working directory when
		// none is recorded.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(this.masterdata.getWorkingDirectory());
		}

		initFC("Select PDF-Documentation File", iniDir, null, new FileChooser.ExtensionFilter("PDF", "*.pdf"), new FileChooser.ExtensionFilter("All File", "*.*"));

		File pdfDoc = this.fC.showOpenDialog(manager.getStage());
		if (pdfDoc != null) {
			this.pathToPdfTF.setText(pdfDoc.getAbsolutePath());
		}
	}

	@FXML
	private void handleFatcaPathClick() {

		// Same start-folder rule as for the PDF; XML files are offered first.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(this.masterdata.getWorkingDirectory());
		}

		initFC("Select FATCA-XML File", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

		File fatcaXML = this.fC.showOpenDialog(manager.getStage());
		if (fatcaXML != null) {
			this.pathToFatcaTF.setText(fatcaXML.getAbsolutePath());
		}
	}

	@Override
	public boolean isValid(List<String> errors) {
		// With a null list, the messages stay local and only the boolean reaches the caller.
		// Limits are: GIIN 19 characters, name 64, and street, city, postal code and country code
		// 35 each. Both owner combos need a selection.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}

		int noOfInititalErrors = errors.size();

		if (isNullOrEmptyOrLengthExceeded(this.repFiGiin_TF, 19)) {
			errors.add("GIIN of the reporting Swiss FI is missing or to long (max 19 char)");
		}
		if (isNullOrEmptyOrLengthExceeded(this.repFiName_TF, 64)) {
			errors.add("Name of the reporting Swiss FI is missing or to long (max 64 char)");
		}
		if (isNullOrEmptyOrLengthExceeded(this.addrStreet_TF, 35)) {
			errors.add("Address street is missing or to long (max 35 char)");
		}
		if (isNullOrEmptyOrLengthExceeded(this.addrCity_TF, 35)) {
			errors.add("Address City is missing or to long (max 35 char)");
		}
		if (isNullOrEmptyOrLengthExceeded(this.addrPostalCode_TF, 35)) {
			errors.add("Address Postal code is missing");
		}
		if (isNullOrEmptyOrLengthExceeded(this.addrCC_TF, 35)) {
			errors.add("Address Country Code is missing");
		}

		if (this.isReportingSwissFI_CB.getSelectionModel().getSelectedIndex() < 0) {
			errors.add("It must be declared under the element Reporting Swiss FI that the information holder is a reporting Swiss financial institution");
		}

		if (this.isLocalClientBase_CB.getSelectionModel().getSelectedIndex() < 0) {
			errors.add("It must be specified under the element FIWithLocalClientBase if the reporting Swiss FI is a financial institution with a local client base");
		}

		return (errors.size() == noOfInititalErrors);
	}

	public void setWorkItem(SEI_WorkingItem ro) {

		// A null item is ignored. Otherwise the form is fully cleared, the general fields and
		// options are set, and the stored packages are appended to the emptied table. Options left
		// null in the item keep their current state.
		if (Objects.nonNull(ro)) {
			clearForm();

			setTextInputControlSave(ro.getContactEMail(), this.contactEmailTF);
			// Setting fiNoTF and yearTF fires their listeners while the table is still empty, so
			// no package is changed; the packages added at the end keep their own values.
			setTextInputControlSave(ro.getFiNumber(), this.fiNoTF);
			setTextInputControlSave(ro.getInitSerialNo(), this.init_dossierSerialNoTF);
			setTextInputControlSave(ro.getPassword(), this.pwTF);
			setTextInputControlSave(ro.getYear(), yearTF);
			setTextInputControlSave(ro.getRequestNo(), this.reqNoTF);
			setTextInputControlSave(ro.getTransmissionNumber(), this.tranNoTF);
			setTextInputControlSave(ro.getWorkingDirectory(), this.workingDirTF);
			setTextInputControlSave(ro.getMaxFileSize(), this.fileSizeTF);
			setTextInputControlSave(ro.getNoOfPackages(), this.fileCntTF);
			setTextInputControlSave(ro.getPathToCoverLetter(), this.coverLetterTF);
			setTextInputControlSave(ro.getLegalEntity(), this.legalEntityTF);
			setTextInputControlSave(ro.getDataOwner(), this.dataOwnerTF);
			setTextInputControlSave(ro.getPlanNumber(), this.planNumberTF);
			setTextInputControlSave(ro.getElarDocType(), this.elarDocTypeTF);

			if (ro.getDeliveryUpdate() != null) {
				this.updateDeliveryCB.setSelected(ro.getDeliveryUpdate());
			}
			setTextInputControlSave(ro.getDeliveryUpdateNo(), this.updateDeliveryNoTF);
			if (Objects.nonNull(ro.getCheckPDF())) {
				this.checkPDF.setSelected(ro.getCheckPDF());
			}
			if (Objects.nonNull(ro.getCreateTOC())) {
				this.createTOC.setSelected(ro.getCreateTOC());
			}
			if (Objects.nonNull(ro.getGeneratePageNo())) {
				this.pdfNumber.setSelected(ro.getGeneratePageNo());
			}
			if (Objects.nonNull(ro.getGenDocRefID())) {
				this.genNewDocRefCB.setSelected(ro.getGenDocRefID());
			}

			// The owner goes through setInformationOwner, so the owner fields and contacts come
			// from the item rather than from the stored settings.
			setInformationOwner(ro.getInformationOwner());
			if (Objects.nonNull(ro.getFilerCategory())) {
				this.filerCategory_CB.getSelectionModel().select(ro.getFilerCategory());
			}

			if (Objects.nonNull(ro.getInfoPackages())) {
				this.infoPackages_TV.getItems().addAll(ro.getInfoPackages());
			}
		}
	}

	public SEI_WorkingItem getWorkItem() {

		// Collects the general settings, the options, an owner rebuilt from the form and the
		// table's package list into one item for saving. The filer category is set only when one
		// is selected.
		SEI_WorkingItem retVal = new SEI_WorkingItem();

		retVal.setInfoPackages(this.infoPackages_TV.getItems());
		retVal.setContactEMail(this.contactEmailTF.getText());
		retVal.setFiNumber(this.fiNoTF.getText());
		retVal.setPassword(this.pwTF.getText());
		retVal.setTransmissionNumber(this.tranNoTF.getText());
		retVal.setWorkingDirectory(this.workingDirTF.getText());
		retVal.setYear(this.yearTF.getText());
		retVal.setRequestNo(this.reqNoTF.getText());
		retVal.setInformationOwner(createInformationOwner());
		retVal.setInitSerialNo(this.init_dossierSerialNoTF.getText());
		retVal.setMaxFileSize(this.fileSizeTF.getText());
		retVal.setNoOfPackages(this.fileCntTF.getText());
		retVal.setCheckPDF(this.checkPDF.isSelected());
		retVal.setGeneratePageNo(this.pdfNumber.isSelected());
		retVal.setCreateTOC(this.createTOC.isSelected());
		retVal.setPathToCoverLetter(this.coverLetterTF.getText());
		retVal.setLegalEntity(this.legalEntityTF.getText());
		retVal.setDataOwner(this.dataOwnerTF.getText());
		retVal.setPlanNumber(this.planNumberTF.getText());
		retVal.setElarDocType(this.elarDocTypeTF.getText());
		retVal.setDeliveryUpdate(updateDeliveryCB.isSelected());
		retVal.setDeliveryUpdateNo(updateDeliveryNoTF.getText());
		retVal.setGenDocRefID(genNewDocRefCB.isSelected());

		if (!this.filerCategory_CB.getSelectionModel().isEmpty()) {
			retVal.setFilerCategory((FatcaFilerCategoryEnumType) this.filerCategory_CB.getValue());
		}

		return retVal;
	}

	/**
	 * Creates a single delivery zip file from all information packages of the
	 * infoPackages_TV table and stores it in the upload folder.<br/>
	 * Each package is written to the temp folder, validated and packed; the
	 * delivery file, a summary xlsx and a confirmation PDF are written to the
	 * upload folder.
	 */
	@Deprecated
	public boolean _generateOneDeliveryPackage(ArrayList<String> errors) {

		// some preparations

		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}

		// Errors already present on entry are not counted; the result is true only if no new error
		// was added.
		int initErrCnt = errors.size();

		if (isNullOrEmpty(this.workingDirTF.getText())) {
			errors.add("Please enter a valid working directory!");
			this.detailsArea.setText("Please enter a valid working directory!");
			manager.showValidationError("Please enter a valid working directory!", errors);

		} else {

			// Folder layout: sei_upload and sei_temp under the working directory, each with a
			// subfolder named by the UTC date string. The delivery folder lives in the temp
			// subfolder, and the finished zip is copied to the upload subfolder.
			String uploadDirPath = this.workingDirTF.getText() + File.separator + "sei_upload";

			// dir to store compressed file in
			String tempDirPath = this.workingDirTF.getText() + File.separator + "sei_temp";

			// workingdir/sei_upload
			File uploadDir = generateDir(uploadDirPath);
			// workingdir/sei_temp
			generateDir(tempDirPath);

			// timestamped sub folders of sei_temp and sei_upload
			String stepWorkingDirPath = tempDirPath + File.separator + Utils.getUTCDateString();
			String uploadWorkingDirPath = uploadDirPath + File.separator + Utils.getUTCDateString();

			generateDir(stepWorkingDirPath);
			File uploadWorkingDir = generateDir(uploadWorkingDirPath);

			String year = this.yearTF.getText();
			String numberOfRequest = this.reqNoTF.getText();
			String fiIdentifier = this.fiNoTF.getText();
			boolean generatePDFAVersion = this.checkPDF.isSelected();
			boolean createPageNumbers = this.pdfNumber.isSelected();
			String transmissionNumber = this.tranNoTF.getText();

			List<DeliveryPackageInfo> infoList = new ArrayList<>();
			DeliveryPackageInfo infoBean = new DeliveryPackageInfo();

			String deliveryFolderPath = stepWorkingDirPath + File.separator
			        + SEIUtils.generateDeliveryFileName(year, numberOfRequest, fiIdentifier, transmissionNumber, false);

			// create the delivery folder
			generateDir(deliveryFolderPath);

			ArrayList<String> packageList = new ArrayList<>();

			for (InformationPackage iP : this.infoPackages_TV.getItems()) {

				// A package becomes an update package when its dossier has an update block, and
				// the flag is stored on the package. The folder name and the later packing step
				// follow that choice.
				SEIDossierType dossier = iP.getSeiXMLType().getSEIDossier();
				SEIDossierUpdateType update = dossier.getSEIDossierUpdate();
				boolean isUpdate = Objects.nonNull(update);
				iP.setUpdate(isUpdate);
				String dossierNumber = dossier.getSEIDossierSerialNumber();
				String updateNumber = isUpdate ? update.getSEIDossierUpdateSerialNumber() : "";

				String infoPackFolderPath = deliveryFolderPath + File.separator
				        + (isUpdate ? SEIUtils.generateInformationPackageUpdateFileName(year, numberOfRequest, fiIdentifier, dossierNumber, updateNumber, false)
				                : SEIUtils.generateInformationPackageFileName(year, numberOfRequest, fiIdentifier, dossierNumber, false));

				generateDir(infoPackFolderPath);

				String tmpSeiName = SEIUtils.generateXMLFilename(year, numberOfRequest, fiIdentifier, dossierNumber, false);
				String tmpPDFName = SEIUtils.generatePDFFileName(year, numberOfRequest, fiIdentifier, dossierNumber);
				// tmpFATCAName
				String tmpFATCAName = SEIUtils.generateXMLFilename(year, numberOfRequest, fiIdentifier, dossierNumber, true);

				String pdfFilePath = iP.getPdfDoc();
				String fatcaFilePath = iP.getFatcaXML();

				// File names inside the package folder come from year, request number, FI number
				// and dossier serial. The PDF and FATCA sources are copied only when a path is
				// set, and copy errors go to errors.
				File pdfFile = new File(infoPackFolderPath + File.separator + tmpPDFName);
				File fatcaFile = new File(infoPackFolderPath + File.separator + tmpFATCAName);
				File seiFile = new File(infoPackFolderPath + File.separator + tmpSeiName);

				/*
				 * copy PDF and FATCA files into the package folder
				 */
				if (Objects.nonNull(pdfFilePath) && !pdfFilePath.isEmpty()) {
					Utils.copyFile2(new File(pdfFilePath).toPath(), pdfFile.toPath(), true, errors);
				}
				if (Objects.nonNull(fatcaFilePath) && !fatcaFilePath.isEmpty()) {
					Utils.copyFile2(new File(fatcaFilePath).toPath(), fatcaFile.toPath(), true, errors);
				}

				/*
				 * prefix person IDs with the FI number
				 */
				String fiNumber = iP.getSeiXMLType().getSEIDossier().getSEIDossierFINumber();
				// Person IDs get the dossier's FI number and a hyphen in front, in the listed
				// package itself; for example, "77" becomes "1234-77". This happens before the SEI
				// XML is saved.
				iP.getSeiXMLType().getPerson().forEach(p -> {
					p.setFISpecificPersonID(fiNumber + "-" + p.getFISpecificPersonID());
				});

				this.seiHelper.saveSEIXML(infoPackFolderPath + File.separator + tmpSeiName, iP.getSeiXMLType(), errors);

				iP.setSeiXML(seiFile.getPath());

				// validate account
				this.controller.validateInformationPackage(iP, errors);

				// After validation the package is packed as an update or an initial package; only
				// a non-null result file name joins the delivery list.
				String file1 = null;

				if (isUpdate) {
					file1 = this.controller.generateUpdatePackage(deliveryFolderPath, seiFile, fatcaFile, pdfFile, year, fiIdentifier, numberOfRequest, dossierNumber,
					        updateNumber, errors);
				} else {
					file1 = this.controller.generateInitialInformationPackage(deliveryFolderPath, seiFile, fatcaFile, pdfFile, year, fiIdentifier, numberOfRequest,
					        dossierNumber, errors);
				}

				if (Objects.nonNull(file1)) {
					packageList.add(file1);
				}

			}

			// An empty password is replaced by a generated one, which then shows in pwTF and goes
			// into the summary and the confirmation PDF.
			if (isNullOrEmpty(this.pwTF)) {
				handlePWGenClick();

			}

			String password = this.pwTF.getText();

			Optional<String> coverLetter;

			if (!this.coverLetterTF.getText().isEmpty()) {
				coverLetter = Optional.of(this.coverLetterTF.getText());
			} else {
				coverLetter = Optional.empty();
			}

			// write all files to zip
			String deliveryZipFileName = this.controller.generateDeliveryFile(deliveryFolderPath, password, year, fiIdentifier, numberOfRequest, transmissionNumber, errors,
			        packageList, this.updateDeliveryCB.isSelected(), this.updateDeliveryNoTF.getText());

			// The SHA-1 and the size are both taken from the zip in the delivery folder. A zip
			// over MAX_FILE_SIZE_200MB adds an error, but the summary and PDF are still written.
			String deliveryFileSHA1Hash = SEIUtils.createSha1(deliveryFolderPath + File.separator + deliveryZipFileName);

			// copy zip to upload folder
			Utils.copyFile(new File(deliveryFolderPath + File.separator + deliveryZipFileName).toPath(), uploadWorkingDir.toPath(), true, errors);

			infoBean.setFilename(deliveryZipFileName);
			infoBean.setPassword(password);
			infoBean.setSha1(deliveryFileSHA1Hash);
			infoBean.setPath(uploadWorkingDir + File.separator + deliveryZipFileName);

			long lFileSize = FileUtils.sizeOf(new File(deliveryFolderPath + File.separator + deliveryZipFileName));

			if (lFileSize > MAX_FILE_SIZE_200MB) {
				errors.add("File exceeds maximumum of 200MB");
			}
			infoBean.setFileSize(BaseUtils.sizeOfFolderHumanRedale(lFileSize));
			infoList.add(infoBean);

			// The summary and the confirmation PDF are named after the zip without its ".zip"
			// suffix; for example, "X.zip" gives "Delivery_Information_X.xlsx".
			this.xlsmUtils.writeDeliveryPackageSummary(uploadWorkingDir + File.separator + "Delivery_Information_" + deliveryZipFileName.replace(".zip", "") + ".xlsx",
			        infoList);

			// Write Delivery Confirmation PDF to the upload folder
			this.pdfHelper.fillForm(deliveryZipFileName.replace(".zip", ""), deliveryFileSHA1Hash, password, "",
			        uploadWorkingDir + File.separator + "SEISYS_FATCAInformation_" + deliveryZipFileName.replace(".zip", "") + ".pdf");

			// Any new error shows the whole list, including errors passed in, and logs them joined
			// with bullet separators.
			if (errors.size() > initErrCnt) {
				String errorMsg = errors.stream().collect(Collectors.joining("\n • "));
				manager.showValidationError2("Creation of " + uploadWorkingDir.toPath().toString() + File.separator + deliveryZipFileName + " failed", errors);
				logger.debug("Creation of " + uploadDir.toPath().toString() + File.separator + deliveryZipFileName + " failed:\n" + errorMsg);

			} else {
				manager.showLinkNotification("Delivery Package Creation done in folder: " + uploadWorkingDir.getName(), uploadWorkingDir.getAbsolutePath(), 1);
			}

		}

		return initErrCnt == errors.size();
	}

	public boolean generateDeliveryPackage(ArrayList<String> errors) {
		// Always delegates to the multi-file export.
		return generateMultipleDeliveryPackage(errors);
	}

	/**
	 * Generates multiple delivery package according to the max file count and max
	 * file size.
	 *
	 * @param errors
	 * @return
	 */
	public boolean generateMultipleDeliveryPackage(ArrayList<String> errors) {

		// Checks the working directory and that the table has rows, then asks for confirmation.
		// Closing or declining the dialog returns false without touching errors.
		int initErrCnt = errors.size();

		if (isNullOrEmpty(this.workingDirTF.getText())) {
			errors.add("Please enter a valid working directory!");
			this.detailsArea.setText("Please enter a valid working directory!");
			manager.showValidationError("Please enter a valid working directory!", errors);
		} else if (this.infoPackages_TV.getItems().isEmpty()) {
			errors.add("Please create at least one information package to generate a delivery file!");
			this.detailsArea.setText("Please create at least one information package to generate a delivery file");
			manager.showValidationError("No information package found!", errors);
		} else {

			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Delivery File Generation");
			alert.setHeaderText("Generating Delivery File in folder: " + this.workingDirTF.getText());
			alert.setContentText("Are you ok with this?");

			Optional<ButtonType> goAhead = alert.showAndWait();

			if (goAhead.isPresent()) {
				if (goAhead.get() != ButtonType.OK) {
					return false;
				}
			} else {
				return false;
			}

			// The screen is locked for the run, and the cancel button stays hidden, so the export
			// is not offered for cancelling from here.
			disableModule(true);
			this.cancelBut.setVisible(false);

			this.expService.reset();

			try {

				// workingdir/sei_upload
				String uploadDirPath = this.workingDirTF.getText() + File.separator + "sei_upload";
				generateDir(uploadDirPath);
				// dir to store compressed file in
				String tempDirPath = this.workingDirTF.getText() + File.separator + "sei_temp";
				// workingdir/sei_temp
				generateDir(tempDirPath);

				this.expService.setFiNumber(this.fiNoTF.getText());
				// Empty or unreadable fields fall back to the arguments given: MAX_IP_NUMBER
				// packages per file and 250 for the size.
				this.expService.setMaFileCnt(getIntSaveWithDefault(this.fileCntTF, MAX_IP_NUMBER));
				this.expService.setMaxFileSize(getLongSaveWithDefault(this.fileSizeTF, 250L));
				this.expService.setRequestNumber(this.reqNoTF.getText());
				this.expService.setTransmissionNumber(getIntSave(this.tranNoTF));
				this.expService.setTempDir(tempDirPath);
				this.expService.setYear(this.yearTF.getText());
				this.expService.setUploadDir(uploadDirPath);
				// The service's own list is cleared and refilled with the current rows, so rows
				// added or removed in the table later do not change a running export.
				this.expService.getInfoPackages().clear();
				this.expService.getInfoPackages().addAll(this.infoPackages_TV.getItems());
				this.expService.setCoverLetter(this.coverLetterTF.getText());
				this.expService.setPassword(this.pwTF.getText());
				this.expService.setDeliveryUpdate(updateDeliveryCB.isSelected());
				// New DocRefIDs are requested only together with a delivery update, even if the
				// hidden genNewDocRefCB is still checked.
				this.expService.setGenDocRefIDs(genNewDocRefCB.isSelected() && updateDeliveryCB.isSelected());
				this.expService.setDeliverUpdateNumber(this.updateDeliveryNoTF.getText());

				// ELAR values come from the form and from the authority and country resources;
				// writeELAR is set only for licenses listed in elarList.
				this.expService.setLegalEntityELAR(this.legalEntityTF.getText());
				this.expService.setAuthorityELAR(this.resources.getString("authority"));
				this.expService.setCountryELAR(this.resources.getString("country"));
				this.expService.setDataOwnerELAR(this.dataOwnerTF.getText());
				this.expService.setTaxYear(this.reqNoTF.getText());
				this.expService.setPlanNumberELAR(this.planNumberTF.getText());
				this.expService.setDocTypeELAR(this.elarDocTypeTF.getText());
				this.expService.setWriteELAR(this.elarList.contains(manager.getLicense().getCustomerID()));

				this.expService.setResources(this.resources);
				this.progressBar.progressProperty().unbind();
				this.progressBar.progressProperty().bind(this.expService.progressProperty());
				this.detailsArea.textProperty().unbind();
				this.detailsArea.textProperty().bind(this.expService.messageProperty());

				// The handlers run after the service ends. The errors they collect are compared
				// with the count taken on entry.
				this.expService.setOnSucceeded(eventHandler -> {

					try {
						this.detailsArea.textProperty().unbind();
						SEIDeliveryGeneratorResult result = this.expService.getValue();
						errors.addAll(result.getErrors());

						if (errors.size() > initErrCnt) {
							String errorMsg = errors.stream().collect(Collectors.joining("\n • "));
							manager.showValidationError2("Creation of Delivery File failed", errors);
							logger.debug("Creation of delivery package in folder {} failed:\n {}", result.getDeliveryFolderPath(), errorMsg);
						} else {
							manager.showLinkNotification("Delivery Package Creation done in folder: " + "sei_upload", uploadDirPath, 1);
						}

					} finally {
						this.cancelBut.setVisible(false);
						disableModule(false);
						this.progressBar.progressProperty().unbind();
						this.progressBar.setProgress(1);

					}

				});

				this.expService.setOnFailed(eventHandler -> {

					try {
						this.detailsArea.textProperty().unbind();
						errors.add("Unexpected error occured, check application log for further details: " + this.expService.getException().toString());
						logger.error("Unexpected error occured", this.expService.getException());

						if (!errors.isEmpty()) {
							String errorMsg = errors.stream().collect(Collectors.joining("\n • "));
							manager.showValidationError2("Creation of Delivery File failed", errors);
							logger.debug("Creation of delivery package failed: {}", errorMsg);
						}

					} finally {
						this.cancelBut.setVisible(false);
						disableModule(false);
						this.progressBar.progressProperty().unbind();
						this.progressBar.setProgress(1);

					}

				});

				this.expService.setOnCancelled(eventHandler -> {

					try {
						this.detailsArea.textProperty().unbind();
						errors.add("Export cancelled by user.");
						logger.error("Export cancelled by user.");

						if (!errors.isEmpty()) {
							manager.showValidationError2("Errors during import", errors);
							logger.debug("Creation of delivery package failed: Export cancelled by user.");
						}

					} finally {
						this.cancelBut.setVisible(false);
						disableModule(false);
						this.progressBar.progressProperty().unbind();
						this.progressBar.setProgress(1);
					}

				});
				// run export
				this.expService.start();

			} catch (Exception ex) {
				logger.error("Unexpected error occured.", ex);
				manager.showError("Unexpected error", ex.getLocalizedMessage(), "Error during import:", "OK");
				this.cancelBut.setVisible(false);
				disableModule(false);
			}

		}
		// The return value covers only the checks made before start, because the handlers add
		// their errors after this method has returned.
		return initErrCnt == errors.size();
	}

	/**
	 * Valid means empty or exactly the name of a CountryCodeType constant. valueOf throws for
	 * anything else, such as "ch" before upper-casing, and a null field or text counts as invalid.
	 */
	protected boolean isValidCountryCode(TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			try {

				return field.getText().isEmpty() || Objects.nonNull(CountryCodeType.valueOf(field.getText()));
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	protected CountryCodeType getCountryCode(TextField field) {
		// Empty text gives null so that callers can choose their own default; unknown text is
		// logged and becomes CH.
		CountryCodeType countryCd = null;

		// try to set default value
		if (!field.getText().isEmpty()) {

			try {
				countryCd = CountryCodeType.valueOf(field.getText());
			} catch (IllegalArgumentException e) {
				logger.error("{} is not a valid country code.", field.getText());
				countryCd = CountryCodeType.CH;
			}
		}
		return countryCd;
	}

	/**
	 * @return the text of pathToFatcaTF
	 */
	public String getCurrentFATCAXMLPath() {
		return this.pathToFatcaTF.getText();
	}

	/**
	 * @return the text of repFiGiin_TF
	 */
	public String getCurrentGIIN() {
		return this.repFiGiin_TF.getText();
	}

}
