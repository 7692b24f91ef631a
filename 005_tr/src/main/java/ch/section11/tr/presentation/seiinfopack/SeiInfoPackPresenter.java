/*
 * Drives the JavaFX screen that builds and ships SEI information packages. It holds the general
 * reporting-FI data, a table of packages and an editing area whose account and person tabs belong
 * to child views. Selecting a row loads that package into the editing area. The add button or the
 * unsaved-changes prompt builds a new package from the form and writes it back to the list. Excel
 * imports and delivery generation run as background services whose progress, messages and UI
 * locking are wired up by moduleBindings. The owner object io, the unsavedChanges flag and the
 * isIOShowing guard are shared between the field listeners, the load paths and the save paths.
 */
package ch.section11.tr.presentation.seiinfopack;

import ch.section11.sei.InformationPackage;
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
import ch.section11.tr.config.Configuration;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.model.main.SEI_WorkingItem;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.LongTextDialogs;
import ch.section11.tr.presentation.ServiceBindings;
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
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.SEIDossierType;
import ch.section11.tr.sei.SEIDossierUpdateType;
import ch.section11.tr.sei.YesNoType;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.CountryCodes;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.XMLUtils;

import com.neovisionaries.i18n.CountryCode;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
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
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.inject.Inject;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the Validateable for the general-information tab: isValid checks the reporting-FI
 * fields, and containsData tells whether the package editing area holds anything worth saving.
 */
public class SeiInfoPackPresenter extends AbstractPresenter implements Initializable, Validateable {

	@Inject
	private SEIXML seiHelper;
	@Inject
	protected BaseUtils utils;
	@Inject
	protected SeiXlsm xlsmUtils;
	@Inject
	protected FatcaXML2Helper fatca2Helper;
	@Inject
	protected Fatca2Utils fatca2Utils;
	/**
	 * Runs the Excel import in the background. handleCancelImport cancels it, and after a
	 * successful run showImportResult reads the owner, filer category and numbering back from it.
	 */
	@Inject
	private SEIImportExcelService impService;
	/**
	 * Runs the delivery export and also the two synchronous FATCA/SEI sync calls, updateSEI and
	 * updateFatca. It is reset before each delivery run because a JavaFX Service only starts from
	 * the READY state.
	 */
	@Inject
	private SEIDeliverGeneratorService expService;
	
	/**
	 * Placeholder text for dossierNo_LB. clearInfoPackageFormWithoutList restores it, and
	 * setSEIDossier uses it as the fallback label.
	 */
	private static final String DEFAULT_DOSSIER_NO = "Dossier 631.3-YYYY-US-AAAA-BBBB-NNNNNN";
	/**
	 * Prepended to the delivery confirmation text only when pwTF is empty. It ends in two line
	 * breaks so that the question follows as a separate paragraph.
	 */
	static final String NEW_PASSWORD_NOTE =
			"No delivery password entered: a new password will be generated for this delivery.\n\n";

	/**
	 * Name handed to manager.reportReplaced when the form is cleared.
	 */
	public static final String REPORT_OWNER = "SEI Information Packages";

	private SeiSearchView searchView;
	private Stage searchStage;
	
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
	 * Filled in initialize by splitting the resource "reportingPeriods" at every comma, with no
	 * trimming of the parts.
	 */
	private String[] reportingPeriods;
	
	/**
	 * Customer IDs read from the resource "custIDs". When the license's customer ID is in this
	 * list, the legal entity, data owner, plan number and doc type fields are shown, the BU column
	 * of the account view is enabled, and deliveryRequest sets writeELAR.
	 */
	private List<String> elarList = new ArrayList<String>();
	/**
	 * Customer IDs read from "postfinanceIDs". When the license's customer ID is missing from this
	 * list, initialize removes postfinanceTab from generalPane.
	 */
	private List<String> postfinanceList = new ArrayList<String>();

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

	/**
	 * The visibility of validSelectedBut, singleExportBut, updateSEI_But and updateFATCA_But is
	 * bound to the table selection in fillAndBind. cancelBut is shown only while an import is
	 * running.
	 */
	@FXML
	Button addFromFiles_But, importExcel_But, addBut, validSelectedBut, singleExportBut, updateSEI_But, updateFATCA_But, cancelBut;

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
	 * Default format version. initialize replaces it with the resource "version", and it is then
	 * written into every generated SEI XML and into the import request.
	 */
	private String version = "V1.2";
	private SeiAddPackView addPackView;
	/**
	 * Modal stage for the add-from-files dialog. It is built once in initialize and reused on each
	 * call of handleAddFromFiles.
	 */
	private Stage dialogStage;
	/**
	 * Created lazily on the first archiving click and reused after that, so the archiving view
	 * keeps its state between openings.
	 */
	private Stage postFinanceStage;
	private Stage csloaderStage;
	private SeiTemplateLoaderView csloaderView;

	final static Logger logger = LoggerFactory.getLogger(SeiInfoPackPresenter.class);
	/**
	 * Fallback maximum number of information packages per delivery file, used when fileCntTF holds
	 * no readable integer.
	 */
	private static final int MAX_IP_NUMBER = 5000;

	/**
	 * Kept from initialize so that deliveryRequest can read "authority" and "country", and so that
	 * blank plan-number and doc-type fields can be refilled from their resource defaults.
	 */
	private ResourceBundle resources = null;
	/**
	 * How the Excel import treats the packages already in the list.
	 */
	public enum ImportListMode { APPEND, REPLACE, CANCEL }

	

	/**
	 * Current information owner. It is null after clearForm until a load, an import or
	 * createInformationOwner sets it. createInformationOwner mutates and returns this same
	 * instance, so every caller holding the returned reference sees later field edits.
	 */
	private InformationOwnerType io = null;

	/**
	 * Called by the load flow to push a deserialised owner into the view.
	 */
	private void setInformationOwner(InformationOwnerType fresh) {
		// A null owner is stored as given. showInformationOwner then leaves every general field as
		// it was, because it only writes fields when io is non-null.
		io = fresh;
		showInformationOwner();
	}

	// Guard flag: true while showInformationOwner is running so that its own
	// control.setText + control.setValue calls (which back-propagate through
	// the textProperty/valueProperty listeners on reporting-FI fields) do not
	// fire handleGeneralInfoChange recursively and wipe the user's edit before
	// the populate finishes.
	private boolean isIOShowing = false;

	/**
	 * The order of the steps matters here. Child views and stages come first, then fillAndBind
	 * gives the combos their items, then addListener wires the field listeners. handleLoadSettings
	 * runs last, so that the values it loads already pass through validation styling and
	 * handleGeneralInfoChange.
	 */
	public void initialize(URL location, ResourceBundle resources) {

		this.resources = resources;
		// ResourceBundle.getString throws MissingResourceException for any absent key, so
		// "version", "reportingPeriods", "planNumber", "docType", "custIDs" and "postfinanceIDs"
		// must all exist in the bundle.
		this.version = resources.getString("version");
		this.reportingPeriods = resources.getString("reportingPeriods").split(",");
		this.planNumberTF.setText(resources.getString("planNumber"));
		this.elarDocTypeTF.setText(resources.getString("docType"));
		// The split does no trimming, so "A,B" yields the IDs "A" and "B" but "A, B" yields "A"
		// and " B". A license ID only matches an entry with identical spacing.
		this.elarList.addAll(Arrays.asList(resources.getString("custIDs").split(",")));
		this.postfinanceList.addAll(Arrays.asList(resources.getString("postfinanceIDs").split(",")));

		// create views
		this.contactView = new SeiContactView();
		contactTab.setContent(contactView.getView());

		this.seiView = new SeiXmlView();
		SeiXmlPresenter seiXmlPresenter = (SeiXmlPresenter)this.seiView.getPresenter();
		// The child presenter shows its BU input only for licenses listed in elarList.
		seiXmlPresenter.setBUVisible(elarList.contains(this.manager.getLicense().getCustomerID()));

		this.personView = new SeiPersonView();
		accountTab.setContent(this.seiView.getView());
		personTab.setContent(this.personView.getView());

		// These controls start hidden. In fillAndBind their visibility is then bound to updateCB
		// or updateDeliveryCB, so from then on the checkboxes alone decide whether they are shown.
		this.updateNoTF.setVisible(false);
		this.updateDeliveryNoTF.setVisible(false);
		this.updateDeliverNumberLabel.setVisible(false);
		this.pdfUpdateCommentTF.setVisible(false);
		this.updateNumberLabel.setVisible(false);
		this.updateFATCALabel.setVisible(false);
		this.updatePDFLabel.setVisible(false);
		this.updateSEILabel.setVisible(false);
		this.seiUpdateCombo.setVisible(false);
		this.fatcaUpdateCombo.setVisible(false);
		this.pdfUpdateCombo.setVisible(false);

		// addPackView
		addPackView = new SeiAddPackView();
		// Each dialog stage is window-modal and owned by the main stage, so showAndWait blocks
		// input to the main window only while that dialog is open.
		dialogStage = this.modalStage("Information Package Loader", addPackView.getView());
		((SeiAddPackPresenter) addPackView.getPresenter()).setDialogStage(dialogStage);

		searchView = new SeiSearchView();
		searchStage = this.modalStage("Sei Search", searchView.getView());
		((SeiSearchPresenter) searchView.getPresenter()).setDialogStage(searchStage);

		csloaderView = new SeiTemplateLoaderView();
		csloaderStage = this.modalStage("Excel Import", csloaderView.getView());
		((SeiTemplateLoaderPresenter) csloaderView.getPresenter()).setDialogStage(csloaderStage);

		progressView = new ProgressView();
		((ProgressPresenter) this.progressView.getPresenter()).setCloseButtonListener(eventHandler);
		popover = this.createPopOver();
		
		// the plain-text password field starts hidden
		pwViewTF.setVisible(false);
		pwViewTF.setManaged(false);
		
		// fillAndBind must run before addListener and handleLoadSettings. The Yes/No combos and
		// the filer category combo need their items before any stored value can be selected in
		// them.
		fillAndBind();

		addListener();

		// The settings are loaded after the listeners are in place, so every restored text runs
		// through its length, GIIN and country-code checks and rebuilds io via
		// handleGeneralInfoChange.
		this.handleLoadSettings();
		// If the stored settings leave the plan number or doc type blank, the resource defaults
		// set at the top of initialize are put back.
		if(this.planNumberTF.getText().isEmpty()) {
			this.planNumberTF.setText(this.resources.getString("planNumber"));
		}
		if(this.elarDocTypeTF.getText().isEmpty()) {
			this.elarDocTypeTF.setText(this.resources.getString("docType"));
		}
		
		// Loading settings and wiring fields can flag changes. The flag is cleared here, and
		// handleChange then recomputes it from containsData, which gives an empty package form on
		// startup.
		this.unsavedChanges = false;
		this.handleChange();
		this.popover = this.createPopOver();
		// Each of these eight visibility calls repeats the same elarList membership test against
		// the license customer ID.
		this.legalEntityTF.setVisible(elarList.contains(this.manager.getLicense().getCustomerID()));
		this.leLabel.setVisible(elarList.contains(this.manager.getLicense().getCustomerID()));
		
		this.dataOwnerTF.setVisible(elarList.contains(this.manager.getLicense().getCustomerID()));
		this.dataOwnerLabel.setVisible(elarList.contains(this.manager.getLicense().getCustomerID()));
		
		this.planNumberLabel.setVisible(elarList.contains(this.manager.getLicense().getCustomerID()));
		this.planNumberTF.setVisible(elarList.contains(this.manager.getLicense().getCustomerID()));
		
		this.elarDocTypeLabel.setVisible(elarList.contains(this.manager.getLicense().getCustomerID()));
		this.elarDocTypeTF.setVisible(elarList.contains(this.manager.getLicense().getCustomerID()));
		
		// The tab is removed, not hidden, so handleStartPostFinanceArchivingClick cannot be
		// reached from this screen for other licenses.
		if(!this.postfinanceList.contains(this.manager.getLicense().getCustomerID())) {
			generalPane.getTabs().remove(postfinanceTab);
		}
	}
	/**
	 * Returns true only when the user presses OK. Cancel, or closing the dialog, gives an empty or
	 * non-OK result and therefore false.
	 */
	private boolean confirm(String header, String content) {
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText(header);
		LongTextDialogs.setContent(dialog, content);
	
		return dialog.showAndWait()
				.filter(b -> b == ButtonType.OK)
				.isPresent();
	}
	
	/**
	 * Builds a titled, window-modal stage owned by the main stage, with the given view as its only
	 * scene root.
	 */
	private Stage modalStage(String title, Parent view) {
		Stage stage = new Stage();
		stage.setTitle(title);
		stage.initModality(Modality.WINDOW_MODAL);
		stage.initOwner(manager.getStage());
		stage.setScene(new Scene(view));
		return stage;
	}

	/**
	 * Collects the general-field errors first, tagged with the dossier serial currently in the
	 * form. It then appends the errors of every package in the list and shows them together in one
	 * dialog, or a notification when nothing was found.
	 */
	public void handleValidateAllClicked() {
		ArrayList<SEIError> seiErrors = new ArrayList<SEIError>();
		ArrayList<String> errors = new ArrayList<String>();
		validateGeneralInfo(errors);
		seiErrors.addAll(SEIError.create(this.dossierSerialNoTF.getText(), errors));

		for (InformationPackage item : this.infoPackages_TV.getItems()) {
			this.seiHelper.validateInformationPackage(item, seiErrors);
		}
		if (seiErrors.size() > 0) {
			this.manager.showSEIValidationError("SEI Information Packages", "Validation errors: ", seiErrors);	
		} else {
			this.manager.showNotification("Validation", "No errors found", true);
		}
	}

	@FXML
	private void handleLoadFromFATCA() {

		// The short-circuit means the file check only runs on a non-empty path. A directory path
		// also fails, because isFile must be true.
		if (this.isNullOrEmpty(this.pathToFatcaTF)
				|| !new File(this.pathToFatcaTF.getText()).isFile()) {
			ArrayList<String> errors = new ArrayList<String>();
			errors.add("Please select an existing FATCA XML file first.");
			this.manager.showValidationError2("SEI Information Packages", "No FATCA XML file", errors);
		} else {
			if (this.manager.showConfirmation("Please confirm",
					"SEI data will be replaced with data from FATCA XML file:\n" + this.pathToFatcaTF.getText()
							+ "\n\nAccount number, DocRefID, account category and - for organisations - the account type will be overwritten.\nPerson data is not touched.\n",
					"Overwrite data?", "UPDATE")) {
				logger.debug("handleLoadFromFATCA ...");
				// The package is built from the current form, not taken from the list. updateSEI
				// fills its SEI data from the FATCA file, and the form is then repainted from that
				// result. The list entry stays unchanged until the user clicks UPDATE PACKAGE.
				InformationPackage infoPack = getInformationPackage();
				infoPack.setFatcaXML(this.pathToFatcaTF.getText());

				ArrayList<String> errors = new ArrayList<String>();
				boolean updateOK = this.expService.updateSEI(infoPack, errors);

				if (!updateOK) {
					this.manager.showValidationError2("SEI Information Packages", "Load from FATCA failed", errors);
				} else {
					this
							.showFatcaEditedInformationMetaDataType(infoPack.getSeiXMLType());
					// Puts back the FATCA path that the service kept on the package. The
					// handleChange call after it marks the form dirty, so that leaving the row
					// will prompt to apply the loaded data.
					this.setTextInputControlSave(infoPack.getFatcaXML(), this.pathToFatcaTF);
					this.handleChange();
					this.manager.showNotification("Please verify",
							"SEI data updated from \nFile: " + this.pathToFatcaTF.getText() + "\n\nUse 'UPDATE PACKAGE' to store the data in the information package.", true);
				}
			}
		}
	}

	/**
	 * Reads the holders and owners from the chosen FATCA file and asks which persons to replace.
	 * After confirmation it builds a new reporting-FI organisation from the general fields and has
	 * the export service rewrite the file with it.
	 */
	@FXML
	private void handleUpdateFATCA() {

		// Read the persons of the FATCA file and let the user decide whether
		// the substantial owner is updated as well.
		SeiFatcaSync.FilePersons filePersons = SeiFatcaSync.readPersons(fatca2Utils,
				this.pathToFatcaTF.getText());
		// The doc type read from the file is captured before any dialog, because
		// docTypeIndicForUpdate needs it to choose the indicator for the rewritten reporting FI.
		FatcaDocTypeIndicEnumType fileDocType = filePersons.docType;
		// A true result means the substantial owner is left alone. That is why the service is
		// later passed !skippedPerson, and why the confirmation text says "skipped".
		boolean skippedPerson = this.manager.showSEIPersonReplacerDialog(filePersons.holders, filePersons.owners, 
				((SeiPersonPresenter)this.personView.getPresenter()).getPersonData());

		// warning dialog
		if (this.manager.showConfirmation("Please confirm",
				"FATCA XML file will be updated with SEI data.\nFile: " + this.pathToFatcaTF.getText()
				+ "\n\nOnly message specification, reporting FI and account holder data will be updated (without address information).\nNo financials data is updated! Substantial owner: "
				+ (skippedPerson ?"skipped" : "updated") +" \n",
				"Overwrite data?", "UPDATE")) {

			logger.debug("handleUpdateFATCA ...");
			new ObjectFactory();

			String orgName = this.repFiName_TF.getText();
			// The residence country of the reporting FI is always CH. Only the address country
			// comes from addrCC_TF.
			CountryCodeType residenceCountryCd = CountryCodeType.CH;
			String tin = this.repFiGiin_TF.getText();
			CountryCodeType issuedByCountrCd = null;
			String freeAddress = null;
			AddressFixType fixAddress = fatca2Utils.generateFixAddressType(this.addrStreet_TF.getText(), null,
					this.addrPostalCode_TF.getText(), null, null, null, null, this.addrCity_TF.getText(), null);
			CountryCodeType addressCountryCd = CountryCodeType.fromValue(this.addrCC_TF.getText());
			// A fresh DocRefId is generated from the GIIN on every update, so each rewrite gives
			// the reporting FI a new reference. Correction references are left null.
			String docRefID = this.fatca2Utils.generateDocRefId(this.repFiGiin_TF.getText());
			String corrDocRefId = null;
			String corrMessageRefId = null;
			FatcaDocTypeIndicEnumType docType = docTypeIndicForUpdate(fileDocType);
			FatcaFilerCategoryEnumType filerCategory = this.filerCategory_CB.getValue();

			CorrectableReportOrganisationType reportingFI = this.fatca2Utils
					.createCorrectableReportOrganisationType(orgName, residenceCountryCd, tin, issuedByCountrCd,
							freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefId, corrMessageRefId,
							docType, filerCategory);

			ArrayList<String> errors = new ArrayList<String>();
			// The update uses a package built from the form, so unsaved edits to the selected
			// package are included. The substantial-owner flag is the inverse of the user's skip
			// choice.
			boolean exportOK = this.expService.updateFatca(this.getInformationPackage(), reportingFI, 
					!skippedPerson, this.manager.getPersUpdaterPresenter(), errors);
			if (!exportOK) {
				this.manager.showValidationError2("SEI Information Packages", "Update failed", errors);
			} else {	
				this.manager.showNotification("Please verify",
						"FATCA XML file updated \nFile: " + this.pathToFatcaTF.getText(), true);
			}
		}

	}

	private FatcaDocTypeIndicEnumType getDocTypeIndicOfFile(FATCAOECD fatcaoecd) {
		return SeiFatcaSync.docTypeIndicOfFile(fatcaoecd);
	}

	/**
	 * Picks a docTypeIndic for an update built around an existing file,
	 * taking a test license into account.
	 */
	private FatcaDocTypeIndicEnumType docTypeIndicForUpdate(FatcaDocTypeIndicEnumType fileDocType) {
		// The test-version flag counts only when both the manager and its license are present.
		// Otherwise it is false and the update is treated as a non-test update.
		boolean testOnly = Objects.nonNull(manager)
				&& Objects.nonNull(manager.getLicense())
				&& manager.getLicense().isTestVersion();
		return SeiFatcaSync.docTypeIndicForUpdate(fileDocType, testOnly);
	}

	@FXML
	private void handleValidateSelected() {
		// When no row is selected the selected item is null, and validateInfoPackage then does
		// nothing.
		validateInfoPackage(this.infoPackages_TV.getSelectionModel().getSelectedItem());
	}

	private void validateInfoPackage(InformationPackage selected) {
		if (selected != null) {
			ArrayList<SEIError> errors = new ArrayList<SEIError>();
			if (!this.seiHelper.validateInformationPackage(selected, errors)) {
				manager.showSEIValidationError("SEI Information Packages", "Validation errors: ", errors);	
			} else {
				manager.showNotification("Validation", "No errors found", true);
			}
		}
	}

	@FXML 
	private void handleSingleExport() {
		
		logger.debug("handle single export click");
		InformationPackage selected = this.infoPackages_TV.getSelectionModel().getSelectedItem();
		// Export needs a selected package whose SEI data was parsed. A row without a SEI type is
		// silently ignored.
		if(selected != null && selected.getSeiXMLType() != null) {
			// The suggested name is built from the general year, request and FI numbers plus the
			// form's dossier serial. The form mirrors the selected row because selecting a row
			// loads it.
			String tmpSeiName = SEIUtils.generateXMLFilename(this.yearTF.getText(), this.reqNoTF.getText(), 
		    		       this.fiNoTF.getText(), this.dossierSerialNoTF.getText(), false);
		    	// show the fc
		    	this.initFC("Select Report Filename", new File(this.workingDirTF.getText()), tmpSeiName,
				new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

		    	File xmlPayload = fC.showSaveDialog(this.manager.getStage());
		    	if (xmlPayload != null) {

		    		List<String> saveErrors = new ArrayList<String>();
		    		this.seiHelper.saveSEIXML(xmlPayload.getPath(), selected.getSeiXMLType(), saveErrors);
		    
		    		// hasFailures separates real failures from warnings in the same list. The
		    		// success link appears whenever there are no failures, even if warnings
		    		// follow. The dialog title then says which of the two cases occurred.
		    		if( !ExportSequenceGuard.hasFailures(saveErrors)) {
		    			this.manager.showLinkNotification(
	    						"SEI XML exported: " + xmlPayload.getName(), xmlPayload.getAbsolutePath(), 2);
	    			}
	    			if(!saveErrors.isEmpty()) {
		    			this.manager.showValidationError2("SEI Information Packages", 
		    					ExportSequenceGuard.hasFailures(saveErrors) ? "Errors during export" : "Exported with warnings", saveErrors);
		    		}
		    	}
		    }
	}
	
	@FXML 
	private void handleSearch() {
		// The search gets a fixed array copy of the current rows. The index it returns maps back
		// to table positions only while the list is unchanged, which holds because the search
		// stage is modal.
		logger.debug("handle Sei Search click");
		((SeiSearchPresenter) this.searchView.getPresenter()).setInfoPackList(
				Arrays.asList(infoPackages_TV.getItems().toArray(new InformationPackage[infoPackages_TV.getItems().size()])));
		((SeiSearchPresenter) this.searchView.getPresenter()).setSearchTerm(this.searchTF.getText());
		this.searchStage.showAndWait();
		if (((SeiSearchPresenter)searchView.getPresenter()).isOkClicked()) {
			int select = ((SeiSearchPresenter) this.searchView.getPresenter()).getSearchIndex();
			// A negative index means no match was chosen, so the current selection is left as it
			// is.
			if (select >= 0) {
				this.infoPackages_TV.getSelectionModel().clearAndSelect(select);
		        this.infoPackages_TV.getFocusModel().focus(select);
		        this.infoPackages_TV.scrollTo(select);
			}
		}
	}

	@FXML
	private void handleCancelImport() {
		impService.cancel();
	}
	
	/**
	 * The supplier gives null as the fallback, so callers must cope with a null result for any key
	 * that was never stored.
	 */
	public static <T> T readSetting(Preferences prefs, String key, Class<T> type) {
		return Configuration.getJaxbPreference(prefs, key, type, () -> null);
	}

	/**
	 * The SEI settings text fields, as data, so {@link #handleLoadSettings} and
	 * {@link #handleStoreSettings} cannot drift apart.
	 */
	private Map<String, TextInputControl> settingFields() {
		// A LinkedHashMap keeps the insertion order, so load and store visit the fields in the
		// same sequence. The keys are the stored preference names, and renaming one would orphan
		// any value already saved under it.
		Map<String, TextInputControl> m = new LinkedHashMap<>();
		m.put("contactEmailTF", contactEmailTF);
		m.put("sei_workingDir", workingDirTF);
		m.put("sei_finumber", fiNoTF);
		m.put("street", addrStreet_TF);
		m.put("addrCity_TF", addrCity_TF);
		m.put("addrPostalCode_TF", addrPostalCode_TF);
		m.put("addrCC_TF", addrCC_TF);
		m.put("year_TF", yearTF);
		m.put("requestNo_TF", reqNoTF);
		m.put("tranNoTF", tranNoTF);
		m.put("init_dossierSerialNoTF", init_dossierSerialNoTF);
		m.put("dataOwnerTF", dataOwnerTF);
		m.put("planNumberTF", planNumberTF);
		m.put("elarDocTypeTF", elarDocTypeTF);
		m.put("legalEntityTF", legalEntityTF);
		return m;
	}

	@FXML
	private void handleLoadSettings() {
		// Preferences live in the per-user node of this class's package, the same node that
		// handleStoreSettings and importExcel use.
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		InformationOwnerType t = readSetting(prefs, "sei_info_owner", InformationOwnerType.class);
		// Nothing is restored unless an information owner was stored. Text fields, checkboxes and
		// the filer category are only read after a successful store.
		if (Objects.nonNull(t)) {
			setInformationOwner(t);
			// Each restored text fires that field's listeners, so GIIN, country-code and length
			// checks, numbering propagation and owner rebuilds all run during the load.
			settingFields().forEach(
					(key, field) -> setTextInputControlSave(readSetting(prefs, key, String.class), field));
			
			setCheckBoxSave(readSetting(prefs, "checkPDF", Boolean.class), this.checkPDF);
			setCheckBoxSave(readSetting(prefs, "generatePDFNo", Boolean.class), this.pdfNumber);
			setCheckBoxSave(readSetting(prefs, "createTOC", Boolean.class), this.createTOC);

			FatcaFilerCategoryEnumType filerCategory = readSetting(prefs, "repFi_FilerCat", FatcaFilerCategoryEnumType.class);
			this.filerCategory_CB.getSelectionModel().select(filerCategory);
		}
	}

	@FXML
	private void handleStoreSettings() {
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		InformationOwnerType t = readSetting(prefs, "sei_info_owner", InformationOwnerType.class);
		// The short-circuit asks for confirmation only when an owner is already stored. A first
		// store writes without asking.
		if (Objects.isNull(t) || confirm("Replace existing data?",
				"Existing SEI General Information will be replaced.")) {
			// The &= operator does not short-circuit. Every put is still attempted after an
			// earlier one fails, and a single false anywhere makes stored false.
			boolean stored = Configuration.putJaxbPreference(prefs, "repFi_FilerCat",
					FatcaFilerCategoryEnumType.class, this.filerCategory_CB.getValue());
			// createInformationOwner rebuilds io from the current fields, so the stored owner
			// always matches what is on screen.
			stored &= Configuration.putJaxbPreference(prefs, "sei_info_owner",
					InformationOwnerType.class, this.createInformationOwner());

			for (Map.Entry<String, TextInputControl> entry : settingFields().entrySet()) {
				stored &= Configuration.putJaxbPreference(prefs, entry.getKey(), String.class,
						entry.getValue().getText());
			}

			stored &= Configuration.putJaxbPreference(prefs, "checkPDF", Boolean.class, this.checkPDF.isSelected());
			stored &= Configuration.putJaxbPreference(prefs, "createTOC", Boolean.class, this.createTOC.isSelected());
			stored &= Configuration.putJaxbPreference(prefs, "generatePDFNo", Boolean.class, this.pdfNumber.isSelected());
			// One combined error is shown for any failed put. Which keys failed is left to the
			// log.
			if (!stored) {
				manager.showError("Store Settings",
						"Some SEI settings could not be stored. Check the application log for details.",
						"Settings not completely stored.", "OK");
			}
		}
	}

	private void fillAndBind() {

		this.isReportingSwissFI_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
		this.isLocalClientBase_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
		// Country suggestions come from every constant of CountryCodeType, matching what
		// isValidCountryCode accepts.
		TextFields.bindAutoCompletion(this.addrCC_TF, CountryCodeType.values());

		// These four buttons act on the selected row, so they are visible only while a row is
		// selected.
		this.validSelectedBut.visibleProperty().bind(this.infoPackages_TV.getSelectionModel().selectedItemProperty().isNotNull());
		this.singleExportBut.visibleProperty().bind(this.infoPackages_TV.getSelectionModel().selectedItemProperty().isNotNull());
		this.updateFATCA_But.visibleProperty().bind(this.infoPackages_TV.getSelectionModel().selectedItemProperty().isNotNull());
		this.updateSEI_But.visibleProperty().bind(this.infoPackages_TV.getSelectionModel().selectedItemProperty().isNotNull());
		
		// The update-delivery number and the new-DocRefId option appear only while
		// updateDeliveryCB is ticked. deliveryRequest also requires that box before it honours
		// genNewDocRefCB.
		this.updateDeliverNumberLabel.visibleProperty().bind(this.updateDeliveryCB.selectedProperty());
		this.updateDeliveryNoTF.visibleProperty().bind(this.updateDeliveryCB.selectedProperty());
		this.genNewDocRefCB.visibleProperty().bind(this.updateDeliveryCB.selectedProperty());
        
		// The update combos get their Yes/No items here. Their visibility follows updateCB through
		// the bindings below.
		seiUpdateCombo.getItems().addAll(YesNoType.values());
		fatcaUpdateCombo.getItems().addAll(YesNoType.values());
		pdfUpdateCombo.getItems().addAll(YesNoType.values());

		/* use and unuse update stuff here */
		this.updateNoTF.visibleProperty().bind(this.updateCB.selectedProperty());
		this.updateNumberLabel.visibleProperty().bind(this.updateCB.selectedProperty());
		
		this.updateFATCALabel.visibleProperty().bind(this.updateCB.selectedProperty());
		this.updatePDFLabel.visibleProperty().bind(this.updateCB.selectedProperty());
		this.updateSEILabel.visibleProperty().bind(this.updateCB.selectedProperty());
		
		this.pdfUpdateCommentTF.visibleProperty().bind(this.updateCB.selectedProperty());
		this.seiUpdateCombo.visibleProperty().bind(this.updateCB.selectedProperty());
		this.fatcaUpdateCombo.visibleProperty().bind(this.updateCB.selectedProperty());
		this.pdfUpdateCombo.visibleProperty().bind(this.updateCB.selectedProperty());

		// Bind managed and visibility properties of the
		// pwTF and pwViewTF TextFields to the CheckBox showHidePassword 
		this.pwViewTF.managedProperty().bind(this.showHidePassword.selectedProperty());
		this.pwViewTF.visibleProperty().bind(this.showHidePassword.selectedProperty());
		this.pwTF.managedProperty().bind(this.showHidePassword.selectedProperty().not());
		this.pwTF.visibleProperty().bind(this.showHidePassword.selectedProperty().not());
		this.pwViewTF.textProperty().bindBidirectional(this.pwTF.textProperty());

		/* load filerCategory Combox */
		this.fatca2Helper.fillFilerCategoryCombox(filerCategory_CB);
		

		this.repFiGiin_TF.setTooltip(new Tooltip("The element ReportingFIGIIN means the GIIN of the reporting Swiss FI. If this is a sponsored entity that does not have a GIIN,\n"
				+ "the GIIN of the sponsoring entity must be given. Otherwise, the sponsoring entity appears only as a contact person (in addition to the sponsored entity)."));
		this.isReportingSwissFI_CB.setTooltip(new Tooltip("It must be declared under the element ReportingSwissFI that the information holder is a reporting Swiss financial institution which is not identified\n"
				+ "as a non-reporting Swiss financial institution in Annex II of the FATCA Agreement and that does not otherwise qualify as a deemed-compliant FFI, an exempt beneficial owner,\n"
				+ "or an excepted FFI under relevant US Treasury Regulations (Art. 2 para. 1 (15) and (16) of the FATCA Agreement [Reason: condition for administrative assistance eligibility])."));
		this.isLocalClientBase_CB.setTooltip(new Tooltip("It must be specified under the element FIWithLocalClientBase if the reporting Swiss FI is a financial institution with a local client base in accordance with Annex II section II part A 1. \n"
				+ "of the FATCA Agreement. This information is particularly important for the SEI because the individual accounts of a financial institution with a local client base must only be reported\n"
				+ "if the specified US person is not a resident of Switzerland (see also Annex II section II part A 1. f. of the FATCA Agreement"));
		//@formatter:off
		Tooltip pwToolTip = new Tooltip("All passwords used in an information delivery must meet the following conditions:\n"
				+ " • at least 12 and at most 24 characters long\n"
				+ " • at least one upper case character is used (A, B, C, G)\n"
				+ " • at least one lower case character is used (a, b, c, G)\n"
				+ " • at least one digit is used (1, 2, 3, G)\n"
				+ " • at least one special character is used (?, !, $, G)\n"
				+ " • must not contain look-alike characters (O/0, I/l, G)\n"
				+ " • must not have been used in another information delivery before.");
		this.pwTF.setTooltip(pwToolTip);
		this.pwViewTF.setTooltip(pwToolTip);
		//@formatter:on
		
		
		this.yearTF.setTooltip(new Tooltip("Year of the request's reception (4 numbers, defined by the FTA)"));
		this.fiNoTF.setTooltip(new Tooltip("Unique number of the FI (4 numbers, defined by the FTA)"));
		this.tranNoTF.setTooltip(new Tooltip("Sequential transmission number (to be provided by the FI, starting with 0001 for every delivery, \n incremented by 1 per delivery, with leading zeros)"));
	}

	private void addListener() {
		
		((SeiPersonPresenter) this.personView.getPresenter()).updateProperty().addListener((observable, oldValue,
				newValue) -> {
					this.handleChange();
				});
		
		((SeiXmlPresenter) this.seiView.getPresenter()).updateProperty().addListener((observable, oldValue, newValue) -> {
					handleChange();
				});

		// show the number of packages in the label
		this.infoPackages_TV.getItems().addListener((ListChangeListener.Change<? extends InformationPackage> c) -> {
					this.infPackLabel.setText("Information Packages: " + this.infoPackages_TV.getItems().size());
				});
		
		// The selection change runs before the form shows the new row. If there are unsaved edits
		// and the user agrees, the form, which still holds the old row's data, is written back
		// into the old row's slot. Only then is the new row loaded.
		this.infoPackages_TV.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> {
					if(this.unsavedChanges) {
						if(this.confirm("Unsaved Changes", "Do you want to apply your changes?")) {
							this.insertOrUpdate(true, oldValue); 
						}
					}
					this.handleShowInfoPackage(newValue);
				});

		infoPackages_TV.setRowFactory(tableView -> {
			TableRow<InformationPackage> row = new TableRow<InformationPackage>();
			ContextMenu contextMenu = new ContextMenu();
			MenuItem removeMenuItem = new MenuItem("Remove");
			// The Remove and Validate actions are handed to ContextMenuRows together with the row,
			// and ContextMenuRows.attach decides when the row shows the menu.
			removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveInfoPackClick));
			contextMenu.getItems().add(removeMenuItem);
			MenuItem validateMenuItem = new MenuItem("Validate");
			validateMenuItem.setOnAction(ContextMenuRows.forRow(row, this::validateInfoPackage));
			contextMenu.getItems().add(validateMenuItem);

			//set row's contextMenuProperty only if row is not empty
			ContextMenuRows.attach(row, contextMenu);
			return row;
		});

		// The dossier cell joins the dossier serial number and the update serial number into one
		// string.
		dossierNumColumn.setCellValueFactory(cellData -> {
				return new SimpleStringProperty(this.seiHelper.getDossierSerialNumber(cellData.getValue())+this.seiHelper.getUpdateSerialNumber(cellData.getValue()));
		});

		// Despite the column name, the cell shows the account number of the package.
		updateColumn.setCellValueFactory(cellData -> {
				return new SimpleStringProperty(this.seiHelper.getAccountNumber(cellData.getValue()));
		});

		//Validate the password on the fly as it is typed in
		SeiFields.validateOnChange(this.pwTF,SEIPasswordUtils::validatePassword,null);
		SeiFields.validateOnChange(this.pwViewTF,SEIPasswordUtils::validatePassword,null);

		
		// A non-empty GIIN that fails GIINValidator turns red. An empty one counts as valid here,
		// because isValid reports a missing GIIN separately. A change that only alters letter
		// case, such as the upper-casing in importRequest, keeps the current style.
		this.repFiGiin_TF.textProperty().addListener((arg0, oldval, newval) -> {
			if (Objects.nonNull(newval) && !newval.equalsIgnoreCase(oldval)) {
				if (!GIINValidator.checkGIIN(newval) && !newval.isEmpty()) {
					this.repFiGiin_TF.setStyle("-fx-background-color: #DB5427");
				} else {
					this.repFiGiin_TF.setStyle("-fx-background-color: #FEFEFE");
				}
			}
			handleGeneralInfoChange();
		});

		//auto pad left zero 
		this.yearTF.setTextFormatter(SeiFields.zeroPadded(4));
		//require length 4
		SeiFields.validateOnChange(this.yearTF,v -> v.matches("[0-9]{4}"), (o,n) -> handleFiNoUpdate());
		// A change of the FI number first rewrites the FI prefix of every person ID and then
		// pushes the number into every package dossier. Year and request-number changes only do
		// the dossier push.
		SeiFields.validateOnChange(this.fiNoTF,v -> v.matches("[0-9]{4}"), (o,n) -> {this.handleUpdatePersonID(o,n); this.handleFiNoUpdate();});
		this.fiNoTF.setTextFormatter(SeiFields.zeroPadded(4));
		this.reqNoTF.setTextFormatter(SeiFields.zeroPadded(4));
		SeiFields.validateOnChange(this.reqNoTF,v -> v.matches("[0-9]{4}"), (o,n) -> handleFiNoUpdate());
		this.tranNoTF.setTextFormatter(SeiFields.zeroPadded(4));
		SeiFields.validateOnChange(this.tranNoTF,v -> v.matches("[0-9]{4}"), null);
		
		this.dossierSerialNoTF.setTextFormatter(SeiFields.zeroPadded(6));
		// A valid dossier serial is six digits and counts as package data, so it marks the form as
		// changed.
		SeiFields.validateOnChange(this.dossierSerialNoTF,v -> v.matches("[0-9]{6}"), (o,n) -> handleChange());
		this.init_dossierSerialNoTF.setTextFormatter(SeiFields.zeroPadded(6));
		SeiFields.validateOnChange(this.init_dossierSerialNoTF,v -> v.matches("[0-9]{6}"), (o,n) -> handleGeneralInfoChange());
		this.updateDeliveryNoTF.setTextFormatter(SeiFields.zeroPadded(2));
		//require length 2
		SeiFields.validateOnChange(this.updateDeliveryNoTF,v -> v.matches("[0-9]{2}"), null);
		this.updateNoTF.setTextFormatter(SeiFields.zeroPadded(2));
		//require length 2
		SeiFields.validateOnChange(this.updateNoTF,v -> v.matches("[0-9]{2}"), (o,n) -> handleChange());

		// The dossier comment is capped at 256 characters. The FI name is capped at 64, the street
		// at 35, the city at 30 and the postal code at 4, all checked as text is typed.
		this.dossierComment_TF.textProperty().addListener((arg0, oldval, newval) -> {
			this.validateLength(newval,oldval,this.dossierComment_TF,256);
			handleChange();
		});

		this.pathToFatcaTF.textProperty().addListener((arg0, oldval, newval) -> {
			handleChange();
		});
		this.pathToPdfTF.textProperty().addListener((arg0, oldval, newval) -> {
			handleChange();
		});

		this.seiUpdateCombo.valueProperty().addListener((arg0, oldval, newval) -> {
			handleChange();
		});
		this.pdfUpdateCombo.valueProperty().addListener((arg0, oldval, newval) -> {
			handleChange();
		});
		this.fatcaUpdateCombo.valueProperty().addListener((arg0, oldval, newval) -> {
			handleChange();
		});
		this.updateCB.selectedProperty().addListener((arg0, oldval, newval) -> {
			handleChange();
		});
		this.pdfUpdateCommentTF.textProperty().addListener((arg0, oldval, newval) -> {
			handleChange();
		});

		this.repFiName_TF.textProperty().addListener((arg0, oldval, newval) -> {
			this.validateLength(newval,oldval,this.repFiName_TF,64);
			handleAddressChange();
		});
		this.filerCategory_CB.valueProperty().addListener((arg0, oldval, newval) -> {
			handleGeneralInfoChange();
		});
		// Upper-casing calls setText from inside the listener, which fires the listener again. For
		// typed "ch" the inner call sees "CH" against "ch", equal ignoring case, and skips, so the
		// recursion stops after one level.
		this.addrCC_TF.textProperty().addListener((arg0, oldval, newval) -> {
			if(Objects.nonNull(newval) && !newval.equalsIgnoreCase(oldval)) {
				this.addrCC_TF.setText(newval.toUpperCase());
				// The empty string passes this check, so a cleared country field is not shown in
				// red.
				if(this.isValidCountryCode(this.addrCC_TF)) {
					this.addrCC_TF.setStyle("-fx-background-color: #FEFEFE");	
				} else {
					this.addrCC_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleAddressChange();
		});
		this.addrStreet_TF.textProperty().addListener((arg0, oldval, newval) -> {
			this.validateLength(newval,oldval,this.addrStreet_TF,35);
			handleAddressChange();
		});
		this.addrCity_TF.textProperty().addListener((arg0, oldval, newval) -> {
			this.validateLength(newval,oldval,this.addrCity_TF,30);	
			handleAddressChange();
		});
		this.addrPostalCode_TF.textProperty().addListener((arg0, oldval, newval) -> {
			this.validateLength(newval,oldval,this.addrPostalCode_TF,4);
			handleAddressChange();
		});
		((SeiContactPresenter) this.contactView.getPresenter()).changedProperty().addListener( (arg0, oldval, newval) ->{
			handleGeneralInfoChange();
		});
		// Changes to either Yes/No combo rebuild io through the guarded handleGeneralInfoChange.
		this.isReportingSwissFI_CB.getSelectionModel().selectedIndexProperty().addListener((arg0, oldval, newval) -> {
			handleGeneralInfoChange();
		});
		this.isLocalClientBase_CB.getSelectionModel().selectedIndexProperty().addListener((arg0, oldval, newval) -> {
			handleGeneralInfoChange();
		});
	}
	
	/**
	 * Rewrites every person's FI-specific ID whose prefix is the old FI number and a dash. With
	 * old "0012" and new "0013", the ID "0012-345" becomes "0013-345". Any exception for a package
	 * is swallowed, so the remaining packages are still processed.
	 */
	private void handleUpdatePersonID(String oldValue, String newValue) {
		ObservableList<InformationPackage> list = this.infoPackages_TV.getItems();
		list.stream().forEach(item -> {
			try {
				item.getSeiXMLType().getPerson().stream().forEach(
					person->{
						String id =person.getFISpecificPersonID();
						if(id !=null && id.startsWith(oldValue+"-")) {
							person.setFISpecificPersonID(id.replace(oldValue+"-", newValue+"-"));
						}
					}
				);
			} catch (Exception e) {}});
		
		// The selection is cleared so the form does not keep showing IDs from before the rewrite.
		// Clearing fires the selection listener, which may prompt about unsaved edits and then
		// empties the form.
		int index = this.infoPackages_TV.getSelectionModel().getSelectedIndex();
		if(index>=0) this.infoPackages_TV.getSelectionModel().clearSelection();
	}

	/**
	 * Populates the General Information tab from the in-memory owner. Called
	 * both after a load and after each full import; the reset of non-owner
	 * fields lives in {@link #clearForm}.
	 */
	private void showInformationOwner() {
		// While the flag is set, the setText and setValue calls below cannot trigger
		// handleGeneralInfoChange and rebuild io from a half-filled form.
		isIOShowing = true;
		if (Objects.nonNull(io)) {
			this.setTextInputControlSave(io.getReportingFIGIIN(), this.repFiGiin_TF);
			this.setTextInputControlSave(io.getReportingFIName(), this.repFiName_TF);

			AddressType addr = io.getReportingFIAddress();
			if(Objects.nonNull(addr)) {
				SeiAddressLines.Parsed parsed = SeiAddressLines.parse(addr);
				this.setTextInputControlSave(parsed.street, this.addrStreet_TF);
				this.setTextInputControlSave(parsed.postCode, this.addrPostalCode_TF);
				this.setTextInputControlSave(parsed.city, this.addrCity_TF);
				// The country field is only overwritten when the stored address gives a country.
				// Otherwise the current code stays.
				if(Objects.nonNull(parsed.countryCode)) {
					this.setTextInputControlSave(parsed.countryCode, this.addrCC_TF);
				}
			}
			this.isReportingSwissFI_CB.setValue(io.getReportingSwissFI());
			this.isLocalClientBase_CB.setValue(io.getFIWithLocalClientBase());
			List<ContactPersonType> cpList = io.getContactPerson();
			((SeiContactPresenter) this.contactView.getPresenter()).setPersonList(cpList);
		}
		isIOShowing = false;
	}

	// Enables or disables the generalPane, dossierPane and buttonPane
	private void disableModule(boolean disable) {
		// All three panes are locked together while a background service runs. The onRelease
		// callback in moduleBindings unlocks them again.
		this.generalPane.setDisable(disable);
		this.dossierPane.setDisable(disable);
		this.buttonPane.setDisable(disable);
	}

	/**
	 * Creates io on first use and otherwise mutates the existing instance in place. It then copies
	 * the reporting-FI fields, the composed address and the contact list from the screen, and
	 * returns io itself.
	 */
	public InformationOwnerType createInformationOwner() {
		// create the owner object only if none exists yet
		ch.section11.tr.sei.ObjectFactory obj = new ch.section11.tr.sei.ObjectFactory();
		if(Objects.isNull(io)) {
			io = obj.createInformationOwnerType();
		}

		io.setFIWithLocalClientBase(this.isLocalClientBase_CB.getValue());
		io.setReportingFIGIIN(this.repFiGiin_TF.getText());
		io.setReportingFIName(this.repFiName_TF.getText());
		io.setReportingSwissFI(this.isReportingSwissFI_CB.getValue());
		io.setReportingFIAddress(SeiAddressLines.address(obj, repFiName_TF.getText(), addrStreet_TF.getText(), addrCC_TF.getText(), addrPostalCode_TF.getText(), addrCity_TF.getText()));
		//contact persons
		ArrayList<ContactPersonType> pList = ((SeiContactPresenter) this.contactView.getPresenter()).getPersonList();
		// Clearing first and then adding all entries makes the owner's contact persons an exact
		// copy of the contact tab's list, with no leftovers from earlier calls.
		io.getContactPerson().clear();
		io.getContactPerson().addAll(pList);

		return io;
	}

	@FXML
	private void handleShowPDFClick() {
		if (!this.isNullOrEmpty(this.pathToPdfTF))
			this.showPDF(this.pathToPdfTF.getText());
	}

	@FXML
	private void handleShowFATCAClick() {
		// Loads the FATCA file into the Form 8966 presenter and switches the suite to that screen.
		// An empty path does nothing.
		if (!this.isNullOrEmpty(this.pathToFatcaTF)) {
			File fatcaFile = new File(this.pathToFatcaTF.getText());
			this.manager.getForm8966Presenter().loadXML(fatcaFile);
			this.manager.getSuitePresenter().handleForm8966Click();
		}
	}

	/**
	 * Decides whether new packages coming from the Excel import are appended
	 * to the packages that are already in the list, or whether the list is
	 * wiped first. {@link ImportListMode#CANCEL} lets the caller skip the
	 * import entirely.
	 */
	protected ImportListMode askImportListMode(int existingPackages) {
		// With an empty list there is nothing to keep or lose, so APPEND is returned without a
		// dialog.
		if (existingPackages <= 0) {
			return ImportListMode.APPEND;
		}
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("Import Excel");
		alert.setHeaderText("The list already contains " + existingPackages
				+ " information package(s).");
		alert.setContentText(
				"Append the imported packages to the list, or replace the list?");
		ButtonType append = new ButtonType("Append", ButtonBar.ButtonData.OK_DONE);
		ButtonType replace = new ButtonType("Replace");
		ButtonType cancel = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);
		alert.getButtonTypes().setAll(append, replace, cancel);
		((Button) alert.getDialogPane().lookupButton(append)).setDefaultButton(true);
		((Button) alert.getDialogPane().lookupButton(replace)).setDefaultButton(false);
		// Closing the dialog without a button counts as Cancel.
		ButtonType result = alert.showAndWait().orElse(cancel);
		if (result == cancel) {
			return ImportListMode.CANCEL;
		}
		if (result == replace) {
			boolean confirmed = this.manager.showConfirmation(
					"Replace information packages",
					"All " + existingPackages + " information package(s) in the list "
							+ "will be removed before the import.",
					"Replace the list?", "Replace");
			// Declining the second confirmation turns Replace into CANCEL, so the list is never
			// cleared without two agreements from the user.
			return confirmed ? ImportListMode.REPLACE : ImportListMode.CANCEL;
		}
		return ImportListMode.APPEND;
	}

	/**
	 * Clears the list when {@link ImportListMode#REPLACE} is chosen.
	 */
	public static <T> void prepareListForImport(List<T> packages, ImportListMode mode) {
		// Only REPLACE clears the list. APPEND, CANCEL and a null list leave everything as it is.
		if (mode == ImportListMode.REPLACE && Objects.nonNull(packages)) {
			packages.clear();
		}
	}

	/**
	 * Works out which dossier serial numbers occur more than once and returns
	 * one warning per duplicated number.
	 */
	public static <T> List<String> duplicateDossierWarnings(List<T> packages,
			Function<T, String> key) {
		// Counts each key in first-seen order and warns once per key that occurs more than once.
		// For keys "000001", "000002", "000001" it gives one warning saying that 000001 occurs 2
		// times. A null key is counted under "null".
		List<String> warnings = new ArrayList<>();
		if (Objects.isNull(packages)) {
			return warnings;
		}
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (T p : packages) {
			counts.merge(String.valueOf(key.apply(p)), 1, Integer::sum);
		}
		counts.forEach((k, n) -> {
			if (n > 1) {
				warnings.add("Dossier serial number " + k + " occurs " + n
						+ " times in the list. Adjust the initial dossier serial "
						+ "number or import with 'Replace'.");
			}
		});
		return warnings;
	}

	@FXML
	private void handleImportExcel() {
		// The plain button path shows the loader dialog and keeps both the SEI and the FATCA part
		// of every imported package.
		importExcel(null, true, true);
	}

	/**
	 * The Excel import. A given data source (SEI "Create from excel") is imported without the
	 * loader dialog, through the data dictionary last chosen in it; sei and fatca tell whether the
	 * packages keep their SEI-XML and FATCA-XML.
	 */
	public void importExcel(String dataSource, boolean sei, boolean fatca) {
		String xlsmFileName = null; 
		String excelConfigFileName = null; 
		String excelConfigSheet = null;
		boolean isCustomConfig = false;

		logger.debug("handleImportExcel");
		ArrayList<String> errors = new ArrayList<String>();
		ArrayList<SEIError> seiErrors = new ArrayList<SEIError>();
		// The owner is captured from the general fields before any dialog. It is the starting
		// owner handed to the import service.
		InformationOwnerType owner = this.createInformationOwner();
		if (this.isNullOrEmpty(this.workingDirTF)) {
			seiErrors.add(SEIError.create("Working directory not set."));
			this.manager.showSEIValidationError("SEI Information Packages", "Please correct following errors:", seiErrors);
			return;
		} 
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		// open modal stage to gather depending files names and config
		SeiTemplateLoaderPresenter loaderPresenter = (SeiTemplateLoaderPresenter)this.csloaderView.getPresenter();
		// Without a data source the loader starts from the last stored xlsm path. With one, the
		// given source is used and the custom-config flag and config file still come from the
		// preferences.
		loaderPresenter.setInitialValues(Objects.isNull(dataSource) ? prefs.get("xlsmFileName", "") : dataSource, 
				prefs.getBoolean("sei_isCustomConfig", isCustomConfig), prefs.get("excelConfigFileName", ""));
		// The dialog is only shown when no data source was given. With a data source, isOkClicked
		// is never consulted and the loader's current values are used as they are.
		if(Objects.isNull(dataSource)) {
			this.csloaderStage.showAndWait();
		}
		if(Objects.nonNull(dataSource) || loaderPresenter.isOkClicked()) {
			xlsmFileName = loaderPresenter.getXlsmFileName();
			excelConfigFileName = loaderPresenter.getExcelConfigFileName();
			excelConfigSheet = loaderPresenter.getExcelConfigSheet();
			isCustomConfig = loaderPresenter.isCustomConfigUsed();
			// store in preferences
			prefs.put("excelConfigFileName", excelConfigFileName);
			prefs.put("xlsmFileName", xlsmFileName);
			prefs.putBoolean("sei_isCustomConfig", isCustomConfig);

			File xlsmFile = new File(xlsmFileName);
			File excelConfig = new File(excelConfigFileName);

			/*
			 * Verify if the xlsFile + excelConfigFile exists
			 */
			if (xlsmFile.exists() && xlsmFile.canRead()) {
				// The entered password is stored through setPassword. It is then used both for
				// reading the version and for the import request.
				if(xlsmUtils.isPasswordRequired(xlsmFile)) {
					generatePasswordDialog().showAndWait().ifPresent(this::setPassword);
				}
				// without a custom configuration, the xlsm version must be readable
				if(!isCustomConfig) {
					// Without a custom configuration, an xlsm whose version cannot be read stops
					// the import before the user is asked anything about the list.
					String xlsmVersion = this.xlsmUtils.getVersion(xlsmFile, getPassword(), errors);
					if(Objects.isNull(xlsmVersion)) {
						logger.error("Cannot read version from file: " + xlsmFile.getName()+ ". Version in file: "+ xlsmVersion);
						logger.error(errors.stream().collect(Collectors.joining("\n")));
						manager.showError("Import Excel failed", 
								"Cannot read version from file: " + xlsmFile.getName(),
								"Please use custom configuration!", "OK");
						return;
					}
				}

				// The append-or-replace choice is asked before the data dictionary is checked. A
				// cancel here, or a failed check below, returns with the list and form untouched.
				ImportListMode listMode =
						askImportListMode(this.infoPackages_TV.getItems().size());
				if (listMode == ImportListMode.CANCEL) {
					return;
				}
				if (!excelConfig.exists() || !excelConfig.canRead()
						|| !BaseUtils.nonNullNonEmpty(excelConfigSheet)) {
                    manager.showError("Import Excel failed",
							"Cannot read from file: " + excelConfigFileName,
							"Missing/Open data dictionary file!", "OK");
                    return;
				}
				/*
				 * Only if both files exists we truncate all form fields and the tableView
				 */
				clearInfoPackageFormWithoutList();
				prepareListForImport(this.infoPackages_TV.getItems(), listMode);
				// The module stays locked, with the cancel button showing, until the service
				// finishes, fails or is cancelled.
				this.disableModule(true);
				this.cancelBut.setVisible(true);
				try {
					SeiImportRequest request =
							importRequest(xlsmFile, excelConfig, excelConfigSheet, owner);
					// folder handling lives in one place; see
					// SeiImportRequest.prepareFolders
					request.prepareFolders(Utils.getUTCDateString());
					File stepDir = request.stepDir;
					// Resetting puts the service back into READY, which Service.start requires,
					// and lets the request's values be applied to it.
					this.impService.reset();
					request.applyTo(this.impService);

					// The bar starts red. showImportResult turns it green only when the outcome is
					// COMPLETE.
					this.progressBar.getStyleClass().remove("green-bar");
					this.progressBar.getStyleClass().add("red-bar");
					// The bindings for this service are cached and reused. Each import registers
					// fresh failed and cancelled handlers, which capture this run's error list and
					// step directory.
					moduleBindings(impService)
							.onFailed(error -> {
								errors.add(ServiceBindings.failureText(error));
								this.manager.showValidationError2("SEI Information Packages", "Errors during import",
										errors);
								SeiImportOutcome.showInterruptedFolderLink(manager, null, stepDir);
								this.handleChange();
							})
							.onCancelled(() -> {
						// A cancelled run still keeps whatever packages the service produced so
						// far. The same SEI and FATCA filtering is applied to them, and they are
						// appended together with the service's errors.
						SEIImportServiceResult result = this.impService.getValue();
						if(Objects.nonNull(result)) {
							keepParts(result.getAcctList(), sei, fatca);
							this.infoPackages_TV.getItems().addAll(result.getAcctList());
							errors.addAll(result.getErrors());
						}
						
						errors.add("Import cancelled by user.");
						logger.error("Import cancelled by user.");
						this.manager.showValidationError2("SEI Information Packages", "Errors during import",
								errors);
						SeiImportOutcome.showInterruptedFolderLink(manager, result, stepDir);
						this.handleChange();
					}).bind();

					// Add Listener
					this.impService.setOnSucceeded(event -> {
						keepParts(this.impService.getValue().getAcctList(), sei, fatca);
						showImportResult(this.impService.getValue(), errors, seiErrors, stepDir);
					});

					// render to UI
					this.impService.start(); 

					Utils.setLastUsedFolder(xlsmFile.getParent());
				} catch (Exception ex) {
					logger.error("Unexpected error occured.", ex);
					manager.showError("Unexpected error", ex.getLocalizedMessage(),
							"Error during import:", "OK");
					this.cancelBut.setVisible(false);	
					this.disableModule(false);
				}
			} else {
				logger.error("Files do not exist");
			}
		}
		
	}

	/** Clears the SEI-XML or FATCA-XML of the imported packages where it is not to be kept. */
	private static void keepParts(List<InformationPackage> packages, boolean sei, boolean fatca) {
		// An excluded part is set to an empty string, not null.
		for (InformationPackage p : packages) {
			if (!sei) {
				p.setSeiXML("");
			}
			if (!fatca) {
				p.setFatcaXML("");
			}
		}
	}

	/**
	 * Copies every general field that the import needs into one request. The GIIN is upper-cased
	 * and written back to its field, which runs the GIIN listener on the new text.
	 */
	private SeiImportRequest importRequest(File xlsmFile, File excelConfig, String excelConfigSheet,
			InformationOwnerType owner) {
		SeiImportRequest r = new SeiImportRequest();
		r.workingDir = this.workingDirTF.getText();
		r.password = this.getPassword();
		r.xlsmFile = xlsmFile;
		r.excelConfig = excelConfig;
		r.excelConfigSheet = excelConfigSheet;
		r.giin = this.repFiGiin_TF.getText().toUpperCase();
		this.repFiGiin_TF.setText(r.giin);

		CountryCodeType addressCountryCd = this.getCountryCode(this.addrCC_TF);
		// getCountryCode returns null for an empty field and CH for an unknown code, so the
		// address country falls back to CH in both cases.
		r.addressCountryCd = Objects.isNull(addressCountryCd) ? CountryCodeType.CH : addressCountryCd;
		r.year = this.yearTF.getText();
		r.requestNumber = this.reqNoTF.getText();
		r.fiNumber = this.fiNoTF.getText();
		r.filerCategory = this.filerCategory_CB.getValue();
		r.fixAddress = this.fatca2Utils.generateFixAddressType(this.addrStreet_TF.getText(),
				null, this.addrPostalCode_TF.getText(), null, null, null, null, this.addrCity_TF.getText(), null);
		r.initSerialNumber = this.getIntSave(this.init_dossierSerialNoTF);
		r.owner = owner;
		r.repFiName = this.repFiName_TF.getText();
		// The reporting period is the last day of the entered year. For "2023" the string
		// "2023-12-31" is parsed with the yyyy-MM-dd pattern.
		r.repPeriod = XMLUtils.convertToYear(this.yearTF.getText() + "-12-31",
				new SimpleDateFormat("yyyy-MM-dd"), true);
		r.version = this.version;
		r.transmissionNumber = this.tranNoTF.getText();
		r.generatePDFNo = this.pdfNumber.isSelected();
		r.validatePDFA = this.checkPDF.isSelected();
		r.createTOC = this.createTOC.isSelected();
		return r;
	}

	/**
	 * The imported packages are appended first, so the duplicate check covers both existing and
	 * new rows. The service errors and duplicate warnings are then wrapped as SEIErrors, followed
	 * by the service's own SEIErrors.
	 */
	private void showImportResult(SEIImportServiceResult result, List<String> errors, List<SEIError> seiErrors,
			File stepDir) {
		// add the imported packages and collect the messages
		this.infoPackages_TV.getItems().addAll(result.getAcctList());
		errors.addAll(result.getErrors());
		errors.addAll(duplicateDossierWarnings(this.infoPackages_TV.getItems(),
				p -> this.seiHelper.getDossierSerialNumber(p) + this.seiHelper.getUpdateSerialNumber(p)));
		for (String error : errors) {
			seiErrors.add(SEIError.create(error));
		}
		seiErrors.addAll(result.getSeiErrors());

		// present result
		if (SeiImportOutcome.show(manager, result.getAcctList().size(), seiErrors, result.getSeiNotes(), stepDir)
				== SeiImportOutcome.Kind.COMPLETE) {
			this.progressBar.getStyleClass().remove("red-bar");
			this.progressBar.getStyleClass().add("green-bar");	
		}

		// The owner the service ends with replaces io and repopulates the general tab. After that
		// the filer category, country and numbering fields are taken from the service where it
		// provides them.
		this.setInformationOwner(this.impService.getOwner());
		if(this.impService.getFilerCategory() != null) {
			this.filerCategory_CB.getSelectionModel().select(this.impService.getFilerCategory());
		}
		if(Objects.nonNull(impService.getAddressCountryCd())) {
			this.setTextInputControlSave(this.impService.getAddressCountryCd().value(), this.addrCC_TF);	
		}
		this.setTextInputControlSave(this.impService.getFiNumber(), this.fiNoTF);
		this.setTextInputControlSave(this.impService.getRequestNumber(), this.reqNoTF);
		this.setTextInputControlSave(this.impService.getInitSerialNumber(), this.init_dossierSerialNoTF);
		this.setTextInputControlSave(this.impService.getTransmissionNumber(), this.tranNoTF);
		this.setTextInputControlSave(this.impService.getYear(), this.yearTF);
		this.handleChange();
	}
	
	/**
	 * Adds one message for each general numbering field that is missing or longer than its limit,
	 * and for a missing working directory.
	 */
	private boolean validateGeneralInfo(ArrayList<String> errors) {
		int i = errors.size();
		if(this.isNullOrEmptyOrLengthExceeded(this.fiNoTF,4))  {
			errors.add("FI number is mandatory");
		}
		if(this.isNullOrEmptyOrLengthExceeded(this.reqNoTF,4))  {
			errors.add("Request number is mandatory");
		}
		if(this.isNullOrEmptyOrLengthExceeded(this.yearTF,4))  {
			errors.add("Year information is mandatory");
		}
		if(this.isNullOrEmptyOrLengthExceeded(this.init_dossierSerialNoTF,6))  {
			errors.add("Initial serial number is mandatory");
		}
		if(this.isNullOrEmpty(this.workingDirTF))  {
			errors.add("Working directory needs to be set");
		}
		return i <= errors.size();
	}
	
	@FXML
	void handleStartPostFinanceArchivingClick() {
		// The stage and its view are built only once. Later clicks reopen the same archiving
		// window, and its close request is handed to the archiving presenter.
		if( this.postFinanceStage == null) {
			this.postFinanceStage = new Stage();
			this.postFinanceStage.setMinHeight(710);
			this.postFinanceStage.setMinWidth(550);
			this.postFinanceStage.initModality(Modality.APPLICATION_MODAL);
			this.postFinanceStage.initStyle(StageStyle.UTILITY);
			this.postFinanceStage.setTitle("PostFinance Archiver");
			PostfinanceView view = new PostfinanceView();
			PostfinancePresenter presenter = ((PostfinancePresenter) view.getPresenter());
			Scene postFinanceScene = new Scene(view.getView());
			this.postFinanceStage.setScene(postFinanceScene);
			this.postFinanceStage.setOnCloseRequest(event -> {
				presenter.handleCloseEvent(event);
			});
		}
		this.postFinanceStage.showAndWait();
		
	}

	@FXML
	private void handleAddFromFiles() {
		
		// The dialog is modal, so the loader's paths are final once showAndWait returns.
		this.dialogStage.showAndWait();
		if (!((SeiAddPackPresenter) this.addPackView.getPresenter()).isCancel()) {
			// Clears the form and the selection before loading, so the loaded files always start a
			// new package and never overwrite the selected row.
			this.handleNewClcik();
			// sei, fatca, and pdf paths from the loader dialog
			String seiPath = ((SeiAddPackPresenter) this.addPackView.getPresenter()).getPathToSeiXML();
			File workFile = new File(seiPath);
			// A missing SEI file ends the load with a message, and the FATCA and PDF paths are not
			// filled in.
			if (!workFile.exists()) {
				this.detailsArea.setText("File is null or file does not exist: " + seiPath);
				return;
			} else {
				logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
			}
	
			// load and show the SEI xml file
			try {
				// A SEI file that fails to parse is reported in the details area. The FATCA and
				// PDF paths are still filled in afterwards.
				FatcaEditedInformationMetaDataType seiXML = this.seiHelper.loadSEIXML(seiPath);
				this.showFatcaEditedInformationMetaDataType(seiXML);
			} catch (Exception e) {
				this.detailsArea
						.setText("Could not load data from file:\n" + workFile.getAbsolutePath());
				logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
			}
	
			String fatcaPath = ((SeiAddPackPresenter) this.addPackView.getPresenter()).getPathToFatcaXML();
			this.setTextInputControlSave(fatcaPath, this.pathToFatcaTF);
			
			String pdfPath = ((SeiAddPackPresenter) this.addPackView.getPresenter()).getPathToPDFDocu();
			this.setTextInputControlSave(pdfPath, this.pathToPdfTF);
		}
	}

	/**
	 * Pushes the current FI number, year and request number into the dossier of every package.
	 * Each write has its own try block, so a package that fails one write still gets the others. A
	 * blank year is skipped, and a year that is not a number is ignored.
	 */
	private void handleFiNoUpdate() {
		ObservableList<InformationPackage> list = this.infoPackages_TV.getItems();
		list.stream().forEach(item -> {
			try {
				item.getSeiXMLType().getSEIDossier().setSEIDossierFINumber(this.fiNoTF.getText());	
			} catch (Exception e) {}
			try {
				String y = this.yearTF.getText();
				if (Objects.nonNull(y) && !y.isEmpty()) {
					item.getSeiXMLType().getSEIDossier().setSEIDossierYear(Integer.parseInt(this.yearTF.getText()));
				}
			} catch (Exception e) {
			}
			try {
				item.getSeiXMLType().getSEIDossier()
				.setSEIDossierRequestNumber(this.reqNoTF.getText());	
			} catch (Exception e) {}
		});
		// When a row is selected, its dossier label is refreshed from the dossier number after the
		// pushes above.
		if(this.infoPackages_TV.getSelectionModel().getSelectedIndex() >=0){
			try {
				this.dossierNo_LB.setText("Dossier " + this.infoPackages_TV.getSelectionModel().getSelectedItem().getSeiXMLType().getSEIDossier().getSEIDossierNumber());	
			} catch (Exception e) {}
		}
	}
	
	
	private void handleDossierNoUpdate(InformationPackage a) {
		try {
			logger.debug("updated: "+a.getSeiXMLType().getSEIDossier().getSEIDossierFINumber());
			a.getSeiXMLType().getSEIDossier().setSEIDossierFINumber(this.fiNoTF.getText());	
		} catch (Exception e) {}

				
	}

	/**
	 * In manual mode the form goes into the selected row, or is appended when none is selected,
	 * and the form and selection are then cleared. In auto-save mode the form replaces the given
	 * row at its position.
	 */
	private void insertOrUpdate(boolean isAutoSave, InformationPackage reportToUpdate) {
		InformationPackage report = getInformationPackage();
		if(!isAutoSave) {
			int selectedIndex = infoPackages_TV.getSelectionModel().getSelectedIndex();
			if(selectedIndex >= 0) {
				// Copying into the existing object keeps the same list entry. refresh is needed
				// because the table cannot observe these setter calls.
				overWriteInfoPackage(infoPackages_TV.getSelectionModel().getSelectedItem(), report);
				infoPackages_TV.refresh();
			} else {
				infoPackages_TV.getItems().add(report);
			}
			clearInfoPackageFormWithoutList();
			// The flag is cleared before clearSelection, so the selection listener that
			// clearSelection fires does not prompt about unsaved changes.
			unsavedChanges = false;
			infoPackages_TV.getSelectionModel().clearSelection();
		} else {
			// replace the edited package at its position in the list
			int i = infoPackages_TV.getItems().indexOf(reportToUpdate);
			if(i >= 0) {
				infoPackages_TV.getItems().remove(i);
				infoPackages_TV.getItems().add(i, report);
			}
			unsavedChanges = false;
		}
	}

	// copies all values of the new package into the existing list entry
	private void overWriteInfoPackage(InformationPackage oldItem, InformationPackage newItem) {
		// Copies every field, including the parsed SEI and FATCA objects, so the list entry ends
		// up equal to the newly built package. A null on either side does nothing.
		if(Objects.nonNull(oldItem) && Objects.nonNull(newItem)) {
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
		this.initDC("Select Working Directory", new File(this.workingDirTF.getText()));
		File cert = dC.showDialog(this.manager.getStage());
		// Only an existing directory is accepted. It becomes the working directory, the last used
		// folder and the SEI_WORKING_DIR preference.
		if (cert != null && cert.isDirectory()) {
			this.workingDirTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getAbsolutePath());
			Utils.setPreferences("SEI_WORKING_DIR", cert.getAbsolutePath());
		}
	}
	
	@FXML
	private void handleCoverLetterClick() {
		this.initFC("Select Cover Letter", new File(this.workingDirTF.getText()), null);
			File cert = fC.showOpenDialog(this.manager.getStage());
			if (cert != null) {
				this.coverLetterTF.setText(cert.getAbsolutePath());
				Utils.setLastUsedFolder(cert.getAbsolutePath());
			}
			
	}

	@FXML
	private void handlePWGenClick() {
		// The generated password goes into pwTF. The bidirectional binding mirrors it into
		// pwViewTF, and both validation listeners check it.
		this.pwTF.setText(SEIPasswordUtils.generateSEIPassword());
	}

	// Presenter Interface
	@Override
	public void clearForm() {
		// observable for name of open report
		this.manager.reportReplaced(REPORT_OWNER);
		// The general fields are cleared before io is set to null. Clearing them fires
		// handleGeneralInfoChange, which rebuilds io, so the null assignment has to come last.
		this.handleClearGeneratInfo();
		this.clearInfoPackageFormWithoutList();
		this.infoPackages_TV.getItems().clear();
		this.io = null;
	}
	
	@FXML
	private void handleClearGeneratInfo() {
		this.pwTF.clear();
		this.showHidePassword.setSelected(false);
		//contacts
		((SeiContactPresenter) this.contactView.getPresenter()).clearForm();
		//dossier filed
		this.clearTextFields(this.dossierSerialNoTF,this.updateNoTF,this.dossierComment_TF,
				this.pathToFatcaTF,
				this.pathToPdfTF,this.pdfUpdateCommentTF, this.fileCntTF, this.fileSizeTF,
				this.workingDirTF, this.contactEmailTF);
		this.clearTextAreas();
		this.clearComboBoxEntries(this.seiUpdateCombo,this.fatcaUpdateCombo,this.pdfUpdateCombo);
	}

	/**
	 * Empties the package editing area and both child views while leaving the list and the general
	 * information alone.
	 */
	private void clearInfoPackageFormWithoutList() {
		//seiTab
		((SeiXmlPresenter) this.seiView.getPresenter()).clearForm();
		//person
		((SeiPersonPresenter) this.personView.getPresenter()).clearForm();
		this.dossierSerialNoTF.clear();
		this.updateNoTF.clear();
		this.dossierComment_TF.clear();
		this.pathToFatcaTF.clear(); 
		this.pathToPdfTF.clear();
		this.pdfUpdateCommentTF.clear();
		this.updateCB.setSelected(false);
		this.seiUpdateCombo.getSelectionModel().clearSelection();
		this.fatcaUpdateCombo.getSelectionModel().clearSelection(); 
		this.pdfUpdateCombo.getSelectionModel().clearSelection();
		this.dossierNo_LB.setText(DEFAULT_DOSSIER_NO);
	}
	
	/**
	 * Builds a new package from the form. A year that is not a number becomes null, an update
	 * block is generated only while updateCB is ticked, and the owner is the shared io refreshed
	 * from the fields.
	 */
	private InformationPackage getInformationPackage() {
		InformationPackage infoPack = new InformationPackage();
		Integer year=null;
		try {
			year = Integer.valueOf(this.yearTF.getText());
		} catch (NumberFormatException e) {logger.debug("",e);}
		String dossierRequestNo = this.reqNoTF.getText();
		String dossierFINumber = this.fiNoTF.getText();
		String dossierSerialNo = this.dossierSerialNoTF.getText();
		String dossierComment = this.dossierComment_TF.getText();
		String dossierNumber = SEIUtils.genertateDossierNo(year, dossierRequestNo, dossierFINumber, dossierSerialNo);
		InformationOwnerType owner = this.createInformationOwner();
		AccountType acc = ((SeiXmlPresenter) this.seiView.getPresenter()).getAccount();
		Collection<? extends PersonType> persons = ((SeiPersonPresenter) this.personView.getPresenter()).getPersonData();

		SEIDossierUpdateType dossierUpdate = null;
		if(this.updateCB.isSelected()) {
			YesNoType isFatcaXmlUpdate = fatcaUpdateCombo.getValue();
			YesNoType isPdfUpdate = pdfUpdateCombo.getValue();
			String pdfUpdateDetail = pdfUpdateCommentTF.getText();
			String updateSerNo = updateNoTF.getText();
			YesNoType isSeiXmlUpdate = seiUpdateCombo.getValue();
			dossierUpdate = this.seiHelper.generateSEIDossierUpdateType(isFatcaXmlUpdate, isPdfUpdate, pdfUpdateDetail, updateSerNo, isSeiXmlUpdate);
		} 

		FatcaEditedInformationMetaDataType seiXML = this.seiHelper.generateSEIUpdateXMLFile(this.version,
				dossierNumber, year, dossierRequestNo,dossierFINumber, dossierSerialNo, dossierComment,
				owner, acc, persons, dossierUpdate);

		infoPack.setPdfDoc(this.pathToPdfTF.getText());
		infoPack.setFatcaXML(this.pathToFatcaTF.getText());
		infoPack.setSeiXMLType(seiXML);
		// ELAR account number and BU id of the account
		infoPack.setAccountHolder(acc.getAccountNumberForELAR());
		infoPack.setBuID(acc.getAddOns().getBuIdForELAR());
		
		// The package info is the case number of the first person, and is set only when there are
		// persons.
		if(persons != null && !persons.isEmpty()) {
			infoPack.setInfo(SeiSysHelper.extractCSCaseNo(persons.stream().findFirst().orElse(null)));
		}
		

		return infoPack;
	}

	private void handleRemoveInfoPackClick(InformationPackage infoPackage) {
		ContextMenuRows.removeItem(this.infoPackages_TV.getItems(), infoPackage);
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

	private void setSEIDossier(SEIDossierType seiDos) {
		// A null dossier leaves every field unchanged.
		if(Objects.nonNull(seiDos)) {
			// DossierSerialNo NNNNNN
			this.setTextInputControlSave(seiDos.getSEIDossierSerialNumber(), this.dossierSerialNoTF);
			// DossierComment
			this.setTextInputControlSave(seiDos.getSEIDossierComment(), this.dossierComment_TF);
			this.setTextInputControlSave(seiDos.getSEIDossierFINumber(), this.fiNoTF);
			// The package year is only written into an empty year field, so loading a package
			// never replaces a general year that is already set.
			if(this.yearTF.getText().isEmpty()) {
				this.setTextInputControlSave(seiDos.getSEIDossierYear(), this.yearTF);}
			this.setTextInputControlSave(seiDos.getSEIDossierRequestNumber(), this.reqNoTF);
			this.setLabeledSave("Dossier " + seiDos.getSEIDossierNumber(), this.dossierNo_LB, DEFAULT_DOSSIER_NO);

			// Dossier Update
			SEIDossierUpdateType update = seiDos.getSEIDossierUpdate();
			// When the dossier carries an update block, updateCB is ticked first so that the bound
			// update fields become visible before they are filled.
			if(Objects.nonNull(update)) {
				this.updateCB.setSelected(true);
				this.setTextInputControlSave(update.getSEIDossierUpdateSerialNumber(), this.updateNoTF);
				this.seiUpdateCombo.getSelectionModel().select(update.getSEIXmlUpdate());
				this.pdfUpdateCombo.getSelectionModel().select(update.getPDFUpdate());
				this.setTextInputControlSave(update.getPDFUpdateDetails(), this.pdfUpdateCommentTF);
				this.fatcaUpdateCombo.getSelectionModel().select(update.getFatcaXmlUpdate());
			}
		}
	}
	
	private void showFatcaEditedInformationMetaDataType(FatcaEditedInformationMetaDataType seiXML) {
		if (Objects.nonNull(seiXML)) {
			// The dossier, account, persons and owner are all restored from the one SEI object.
			// The owner replaces io.
			this.setSEIDossier(seiXML.getSEIDossier());
			((SeiXmlPresenter) this.seiView.getPresenter()).setData(seiXML.getAccount());
			// persons
			((SeiPersonPresenter) this.personView.getPresenter()).setPersonTypeData(seiXML.getPerson());
			this.setInformationOwner(seiXML.getInformationOwner());
		}
	}
	
	private void handleShowInfoPackage(InformationPackage infoPack) {
		// Go through the package and set everything in fields
		this.clearInfoPackageFormWithoutList();
		if (Objects.nonNull(infoPack)) {
			FatcaEditedInformationMetaDataType seiXML = infoPack.getSeiXMLType();
			this.showFatcaEditedInformationMetaDataType(seiXML);
			this.setTextInputControlSave(infoPack.getFatcaXML(), this.pathToFatcaTF);
			this.setTextInputControlSave(infoPack.getPdfDoc(), this.pathToPdfTF);

			this.addBut.setText("UPDATE PACKAGE");
			this.handleChange();
			// remove class style change from +/- button
			this.resetAddButton( this.addBut, "add-button-med", true);
		} else {
			this.handleChange();
			this.addBut.setText("ADD INFO PACKAGE");
			this.resetAddButton(this.addBut, "add-button-med", true);
		}
		// Filling the fields fires handleChange, which marks the form dirty. The flag is reset at
		// the end so that a freshly shown package counts as unchanged.
		this.unsavedChanges = false;
	}

	@FXML
	private void handleNewClcik() {
		// clear all infoPackage input fields
		this.clearInfoPackageFormWithoutList();
		this.infoPackages_TV.getSelectionModel().clearSelection();
	}

	/**
	 * The add button is enabled only while the form holds package data. An empty form also clears
	 * the details text and counts as having no unsaved changes.
	 */
	private void handleChange() {
		boolean containsData = this.containsData();
		this.addBut.setDisable(!containsData);
		if(!containsData) {
			this.detailsArea.clear();
			this.unsavedChanges = false;
			this.resetAddButton( this.addBut, "add-button-med", true);
		} else {
			this.unsavedChanges = true;
			this.resetAddButton( this.addBut, "add-button-med", false);
		}
	}

	/**
	 * Pushes the reporting-FI / contact-person field edits into {@code io} so
	 * the next SEI save carries them. Gated by {@link #isIOShowing} because
	 * {@link #showInformationOwner} calls back through the same setText /
	 * setValue listeners during the populate.
	 */
	private void handleGeneralInfoChange(){
		// While showInformationOwner is filling the fields, io is left untouched. Otherwise each
		// edit rebuilds it from the fields.
		if(!isIOShowing) {
			io = this.createInformationOwner();
		}
	}

	private void handleAddressChange() {
		this.handleGeneralInfoChange();
		// The preview uses the full country name only when the code is valid. For an invalid code
		// the name is null.
		CountryCode country = this.isValidCountryCode(this.addrCC_TF)
				? CountryCodes.byCodeIgnoreCase(this.addrCC_TF.getText())
				: null;
		this.seiAddress_LB.setText(SeiAddressLines.preview(
				this.repFiName_TF.getText(), this.addrStreet_TF.getText(), this.addrPostalCode_TF.getText(),
			this.addrCity_TF.getText(), country == null ? null : country.getName()));
	}
	
	@Override
	public boolean containsData() {
		// The form holds data if any dossier or path field is filled, either child view holds
		// data, or updateCB is ticked.
		boolean b1 = !this.allTextFieldsAreEmpty(this.dossierSerialNoTF, this.dossierComment_TF,this.pathToFatcaTF, this.pathToPdfTF);
		boolean b2 = ((Validateable) this.seiView.getPresenter()).containsData();
		boolean b3 = ((Validateable) this.personView.getPresenter()).containsData();
		return b1 || b2 || b3 || 
				this.updateCB.isSelected();
	}
	
	@FXML
	private void handleAddInfoPack() {
		
		// A manual add: the form goes into the selected row, or becomes a new row when nothing is
		// selected.
		this.insertOrUpdate(false, null);
	
	}

	 @FXML
	  private void handlePdfPathClick() {
		 // The file choosers open in the last used folder and fall back to the master data working
		 // directory when none is recorded.
		 File iniDir = Utils.getLastUsedFolderAsFile();
		 if(Objects.isNull(iniDir)) {
			 iniDir = new File(this.masterdata.getWorkingDirectory());
		 }		 
		this.initFC("Select PDF-Documentation File", iniDir, null,
				new FileChooser.ExtensionFilter("PDF", "*.pdf"), 
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File pdfDoc = fC.showOpenDialog(this.manager.getStage());
			if (pdfDoc != null) {
				this.pathToPdfTF.setText(pdfDoc.getAbsolutePath());
			}
	   }

	@FXML
	  private void handleFatcaPathClick() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		if(Objects.isNull(iniDir)) {
			iniDir = new File(this.masterdata.getWorkingDirectory());
		}		 
		this.initFC("Select FATCA-XML File", iniDir, null,
				new FileChooser.ExtensionFilter("XML", "*.xml"), 
				new FileChooser.ExtensionFilter("All File", "*.*"));
			File fatcaXML = fC.showOpenDialog(this.manager.getStage());
			if (fatcaXML != null) {
				this.pathToFatcaTF.setText(fatcaXML.getAbsolutePath());
			}
	   }

	@Override
	  public boolean isValid(List<String> errors) {
		// A null list is replaced by a local one, so the messages are lost but the true or false
		// result is still correct.
		if(Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
	    int noOfInititalErrors = errors.size();
	    if(this.isNullOrEmptyOrLengthExceeded(this.repFiGiin_TF, 19)) {
	    	errors.add("GIIN of the reporting Swiss FI is missing or to long (max 19 char)");
	    }
	    if(this.isNullOrEmptyOrLengthExceeded(this.repFiName_TF, 64)) {
	    	errors.add("Name of the reporting Swiss FI is missing or to long (max 64 char)");
	    }
	    if(this.isNullOrEmptyOrLengthExceeded(this.addrStreet_TF, 35)) {
	    	errors.add("Address street is missing or to long (max 35 char)");
	    }
	    if(this.isNullOrEmptyOrLengthExceeded(this.addrCity_TF, 35)) {
	    	errors.add("Address City is missing or to long (max 35 char)");
	    }
	    if(this.isNullOrEmptyOrLengthExceeded(this.addrPostalCode_TF, 35)) {
	    	errors.add("Address Postal code is missing");
	    }
	    if(this.isNullOrEmptyOrLengthExceeded(this.addrCC_TF, 35)) {
	    	errors.add("Address Country Code is missing");
	    }
	    if((this.isReportingSwissFI_CB.getSelectionModel().getSelectedIndex()<0)) {
	    	errors.add("It must be declared under the element Reporting Swiss FI that the information holder is a reporting Swiss financial institution");
	    }
	    if(this.isLocalClientBase_CB.getSelectionModel().getSelectedIndex()<0) {
	    	errors.add("It must be specified under the element FIWithLocalClientBase if the reporting Swiss FI is a financial institution with a local client base");
	    }

	    // Returns true only when none of the eight checks added a message.
	    return errors.size() == noOfInititalErrors;
	    	
	  }

	/**
	 * Pairs a work-item getter, its setter and a field, so that setWorkItem and getWorkItem walk
	 * the same table and cannot disagree on which field maps to which property.
	 */
	private static final class WorkItemText {
		final Function<SEI_WorkingItem, String> get;
		final BiConsumer<SEI_WorkingItem, String> set;
		final TextInputControl field;

		WorkItemText(Function<SEI_WorkingItem, String> get, BiConsumer<SEI_WorkingItem, String> set,
				TextInputControl field) {
			this.get = get;
			this.set = set;
			this.field = field;
		}
	}

	public void setWorkItem(SEI_WorkingItem ro) {
		if( Objects.nonNull(ro)) {
			// clearForm empties the list and sets io to null before anything is loaded, so the
			// work item replaces the screen state instead of merging into it.
			this.clearForm();
			for (WorkItemText t : workItemTexts()) {
				this.setTextInputControlSave(t.get.apply(ro), t.field);
			}
			// The Boolean flags are applied only when non-null, because unboxing a null Boolean in
			// setSelected would throw a NullPointerException.
			if(ro.getDeliveryUpdate() !=null) {
				this.updateDeliveryCB.setSelected(ro.getDeliveryUpdate());	
			}

			this.setTextInputControlSave(ro.getDeliveryUpdateNo(), this.updateDeliveryNoTF);
			if(Objects.nonNull(ro.getCheckPDF())) {
				this.checkPDF.setSelected(ro.getCheckPDF());	
			}
			if(Objects.nonNull(ro.getCreateTOC())) {
				this.createTOC.setSelected(ro.getCreateTOC());	
			}
			if(Objects.nonNull(ro.getGeneratePageNo())) {
				this.pdfNumber.setSelected(ro.getGeneratePageNo());
			}
			if(Objects.nonNull(ro.getGenDocRefID())) {
				this.genNewDocRefCB.setSelected(ro.getGenDocRefID());
			}
			// load general infos
			this.setInformationOwner(ro.getInformationOwner());
			if(Objects.nonNull(ro.getFilerCategory())) {
				this.filerCategory_CB.getSelectionModel().select(ro.getFilerCategory());
			}
			
			// Now go through the infoPack List
			if(Objects.nonNull(ro.getInfoPackages())) {
				// Packages are appended to the list emptied by clearForm, so the table ends up
				// holding exactly the stored packages.
				this.infoPackages_TV.getItems().addAll(ro.getInfoPackages());
			}
		}
	
	}

	private List<WorkItemText> workItemTexts() {
		// Builds a fresh list on each call from the current field references.
		return Arrays.asList(
				new WorkItemText(SEI_WorkingItem::getContactEMail, SEI_WorkingItem::setContactEMail,
						contactEmailTF),
				new WorkItemText(SEI_WorkingItem::getFiNumber, SEI_WorkingItem::setFiNumber, fiNoTF),
				new WorkItemText(SEI_WorkingItem::getInitSerialNo, SEI_WorkingItem::setInitSerialNo,
						init_dossierSerialNoTF),
				new WorkItemText(SEI_WorkingItem::getPassword, SEI_WorkingItem::setPassword, pwTF),
				new WorkItemText(SEI_WorkingItem::getYear, SEI_WorkingItem::setYear, yearTF),
				new WorkItemText(SEI_WorkingItem::getRequestNo, SEI_WorkingItem::setRequestNo, reqNoTF),
				new WorkItemText(SEI_WorkingItem::getTransmissionNumber, SEI_WorkingItem::setTransmissionNumber,
						tranNoTF),
				new WorkItemText(SEI_WorkingItem::getWorkingDirectory, SEI_WorkingItem::setWorkingDirectory,
						workingDirTF),
				new WorkItemText(SEI_WorkingItem::getMaxFileSize, SEI_WorkingItem::setMaxFileSize, fileSizeTF),
				new WorkItemText(SEI_WorkingItem::getNoOfPackages, SEI_WorkingItem::setNoOfPackages, fileCntTF),
				new WorkItemText(SEI_WorkingItem::getPathToCoverLetter, SEI_WorkingItem::setPathToCoverLetter,
						coverLetterTF),
				new WorkItemText(SEI_WorkingItem::getLegalEntity, SEI_WorkingItem::setLegalEntity, legalEntityTF),
				new WorkItemText(SEI_WorkingItem::getDataOwner, SEI_WorkingItem::setDataOwner, dataOwnerTF),
				new WorkItemText(SEI_WorkingItem::getPlanNumber, SEI_WorkingItem::setPlanNumber, planNumberTF),
				new WorkItemText(SEI_WorkingItem::getElarDocType, SEI_WorkingItem::setElarDocType, elarDocTypeTF));
	}

	public SEI_WorkingItem getWorkItem() {
		SEI_WorkingItem retVal = new SEI_WorkingItem();
		//load all infoPacks
		retVal.setInfoPackages(this.infoPackages_TV.getItems());
		
		// Every mapped field is copied as raw text, with no validation.
		for (WorkItemText t : workItemTexts()) {
			t.set.accept(retVal, t.field.getText());
		}
		//generate general info on fly
		retVal.setInformationOwner(this.createInformationOwner());
		//add the pdf flags which are checkBoxes
		retVal.setCheckPDF(this.checkPDF.isSelected());
		retVal.setGeneratePageNo(this.pdfNumber.isSelected());
		retVal.setCreateTOC(this.createTOC.isSelected());
		// Transmission update flag and ev. updateno
		retVal.setDeliveryUpdate(this.updateDeliveryCB.isSelected());
		retVal.setDeliveryUpdateNo(this.updateDeliveryNoTF.getText());
		
		retVal.setGenDocRefID(this.genNewDocRefCB.isSelected());
		//fill category as it is enum
		if(!this.filerCategory_CB.getSelectionModel().isEmpty()) {
			retVal.setFilerCategory(this.filerCategory_CB.getValue());
		}

		return retVal;
	}

	/**
	 * Generates a delivery package in the working directory.
	 */
	public boolean generateDeliveryPackage(ArrayList<String> errors) {
		return generateMultipleDeliveryPackage(errors);
	}
	
	public boolean generateMultipleDeliveryPackage(ArrayList<String> errors) {
		// The return value compares error counts before and after the synchronous checks only. The
		// export itself runs on a background service, whose errors arrive later in the succeeded
		// handler.
		int initErrCnt = errors.size();
		// simple validations for directory and infoPackage size
		if(this.isNullOrEmpty(this.workingDirTF.getText())) {
			errors.add("Please enter a valid working directory!");
			this.detailsArea.setText("Please enter a valid working directory!");
			manager.showValidationError("SEI Information Packages", 
						"Please enter a valid working directory!", errors);
		} 
		//check if there are at least one information package in the list
		else if (this.infoPackages_TV.getItems().isEmpty()) {
			errors.add("Please create at least one information package to generate a delivery file!");
			this.detailsArea.setText("Please create at least one information package to generate a delivery file");
			manager.showValidationError("SEI Information Packages", 
					"No information package found!",errors);
		} else {
			// An empty password adds a note that a new one will be generated. Declining returns
			// false without adding any error.
			if(!this.manager.showConfirmation("Delivery File Generation",
					(this.isNullOrEmpty(this.pwTF) ? SeiInfoPackPresenter.NEW_PASSWORD_NOTE : "") + "Are you ok with this?",
					"Generating Delivery File in folder: " + this.workingDirTF.getText(), "OK")) {
				return false;
			}
			this.disableModule(true);
			// Export offers no cancel button, unlike import. The panes stay locked until
			// onRelease.
			this.cancelBut.setVisible(false);
			this.expService.reset();
			try {
				SeiDeliveryRequest request = this.deliveryRequest();
				request.applyTo(this.expService);

				moduleBindings(this.expService)
						.onFailed(error -> {
							errors.add(ServiceBindings.failureText(error));
							this.manager.showValidationError2("SEI Information Packages", "Creation of Delivery File failed",
									errors);
						})
						.onCancelled(() -> {
					errors.add("Export cancelled by user.");
					logger.error("Export cancelled by user.");
					this.manager.showValidationError2("SEI Information Packages", "Errors during import", errors);
				}).bind();

				// Add listener
				this.expService.setOnSucceeded(event -> {
					SEIDeliveryGeneratorResult result = this.expService.getValue();
					errors.addAll(result.getErrors());
					// Only errors added after initErrCnt count, so messages already in the
					// caller's list do not turn a clean export into a failure.
					if(errors.size() > initErrCnt) {
						this.manager.showValidationError2("SEI Information Packages", "Creation of Delivery File failed", errors);
						logger.debug("Creation of delivery package in folder {} failed:\n {}",
								result.getDeliveryFolderPath(), errors.stream().collect(Collectors.joining("\n • ")));
					} else {
						this.manager.showLinkNotification("Delivery Package Creation done in folder: sei_upload",
								request.uploadDir(), 1);
					}
				});

				// render to UI
				this.expService.start();
			} catch (Exception ex) {
				logger.error("Unexpected error occured.", ex);
				manager.showError("Unexpected error", ex.getLocalizedMessage(),
						"Error during import:", "OK");
				this.cancelBut.setVisible(false);	
				this.disableModule(false);
			}
		}	
		return  (initErrCnt == errors.size()); 
	}

	SeiDeliveryRequest deliveryRequest() {
		SeiDeliveryRequest r = new SeiDeliveryRequest();
		r.workingDir = this.workingDirTF.getText();
		r.fiNumber = this.fiNoTF.getText();
		// A non-numeric file count falls back to 5000 packages, and a non-numeric file size falls
		// back to 250.
		r.maxFileCount = this.getIntSaveWithDefault(this.fileCntTF, MAX_IP_NUMBER);
		r.maxFileSize = this.getLongSaveWithDefault(this.fileSizeTF, 250L);
		r.requestNumber = this.reqNoTF.getText();
		r.transmissionNumber = this.getIntSave(this.tranNoTF);
		r.year = this.yearTF.getText();
		r.packages.addAll(this.infoPackages_TV.getItems());
		r.coverLetter = this.coverLetterTF.getText();
		r.password = this.pwTF.getText();
		r.deliveryUpdate = this.updateDeliveryCB.isSelected();
		// New DocRefIDs are only requested when updateDeliveryCB is ticked as well, even if
		// genNewDocRefCB is still selected.
		r.genDocRefIDs = this.genNewDocRefCB.isSelected() && this.updateDeliveryCB.isSelected();
		r.deliveryUpdateNumber = this.updateDeliveryNoTF.getText();
		r.legalEntityELAR = this.legalEntityTF.getText();
		r.authorityELAR = this.resources.getString("authority");
		r.countryELAR = this.resources.getString("country");
		r.dataOwnerELAR = this.dataOwnerTF.getText();
		r.planNumberELAR = this.planNumberTF.getText();
		r.docTypeELAR = this.elarDocTypeTF.getText();
		// The writeELAR flag follows the same elarList check that controls the visibility of the
		// legal entity and plan fields.
		r.writeELAR = this.elarList.contains(this.manager.getLicense().getCustomerID());
		r.resources = this.resources;
		return r;
	}

	/**
	 * Holds one binding set per service, created on first use, so later runs of the same service
	 * reuse its bindings instead of stacking new ones.
	 */
	private final Map<Service<?>, ServiceBindings<?>> bindings = new HashMap<>();

	@SuppressWarnings("unchecked")
	private <T> ServiceBindings<T> moduleBindings(Service<T> service) {
		// The first use binds the details text and progress bar to the service. The release
		// callback hides the cancel button, unlocks the panes and fills the bar to 1.0.
		return (ServiceBindings<T>) bindings.computeIfAbsent(service, s -> ServiceBindings.of(s)
				.message(this.detailsArea.textProperty())
				.progress(this.progressBar.progressProperty())
				.onRelease(() -> {
					cancelBut.setVisible(false);
					disableModule(false);
					progressBar.setProgress(1.0);
				}));
	}
	
	/**
	 * The empty text counts as valid. Otherwise the text must match a constant name exactly
	 * through valueOf, so "CH" passes and "ch" fails. The field listener upper-cases input so
	 * typed codes can pass. A null field or null text returns false.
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
		CountryCodeType countryCd = null;
		// Empty text gives null. An unknown code is logged and replaced by CH. A valid name gives
		// its constant.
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
	 * Returns the raw path text, which may be empty when no FATCA file is set.
	 */
	public String getCurrentFATCAXMLPath() {
		return this.pathToFatcaTF.getText();
	}
	
	/**
	 * Returns the GIIN exactly as it stands in the field, without validation. importRequest
	 * upper-cases the field when an import starts.
	 */
	public String getCurrentGIIN() {
		return this.repFiGiin_TF.getText();
	}
	
}
