/*
 * Controller for the Form 8966 module. It holds the message header fields and embeds child views
 * for reporting organisations, account reports, pool reports and NIL reports. From their combined
 * data it builds FATCAOECD payloads for export, PDF documentation and validation. Incoming data
 * (work-item files, schema-checked XML, BBDM wrappers and Excel services) mostly ends in
 * setFatcaOECD, which replaces the data, or addFATCAOECD, which merges it; both split bodies into
 * organisations, links and reports for the child presenters. Outgoing data goes through
 * generateFatcaOECD, which reads the header via generateMessageSpec and asks the account, pool or
 * NIL presenters for bodies. The organisation presenter's list is shared, and is pushed to the
 * other presenters on tab selection and after every load.
 */
package ch.section11.tr.presentation.form8966;

import ch.section11.pdf.CustomerInfoPDFWriter;
import ch.section11.stream.BBDMStreamHelper;
import ch.section11.stream.FATCAStreamWriter;
import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.fatca.FATCA2_0_Validator;
import ch.section11.tr.fatca.FATCAValidator;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.fatca2.FatcaXtndXlsmUtils;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.Link;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.model.main.FATCA_WorkingItem;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.accountreport.AccountReportPresenter;
import ch.section11.tr.presentation.accountreport.AccountReportView;
import ch.section11.tr.presentation.documentation.DocumentationPresenter;
import ch.section11.tr.presentation.documentation.DocumentationView;
import ch.section11.tr.presentation.fatcaconfig.FatcaConfigPresenter;
import ch.section11.tr.presentation.fatcaconfig.FatcaConfigView;
import ch.section11.tr.presentation.fatcanilexport.FatcaNilExportPresenter;
import ch.section11.tr.presentation.fatcanilexport.FatcaNilExportView;
import ch.section11.tr.presentation.fatcarepfi.FatcaRepFiPresenter;
import ch.section11.tr.presentation.fatcarepfi.FatcaRepFiView;
import ch.section11.tr.presentation.nilreport.NilReportPresenter;
import ch.section11.tr.presentation.nilreport.NilReportView;
import ch.section11.tr.presentation.poolreport.PoolReportPresenter;
import ch.section11.tr.presentation.poolreport.PoolReportView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.presentation.templateloader.TemplateLoaderPresenter;
import ch.section11.tr.presentation.templateloader.TemplateLoaderView;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xlsm.ExcelImportService;
import ch.section11.tr.xml.ExportServiceResult;
import ch.section11.tr.xml.ImportServiceResult;
import ch.section11.tr.xml.XMLExportService;
import ch.section11.tr.xml.XMLImportService;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import eu.hansolo.medusa.Gauge;
import eu.hansolo.medusa.GaugeBuilder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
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
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Pair;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import jfxtras.scene.layout.GridPane;

import org.apache.commons.codec.digest.DigestUtils;
import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.controlsfx.dialog.CommandLinksDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes members not declared here, such as manager, masterdata, linkManager,
 * fatca2Utils, popover, progressView, currentRunningNumber and the file choosers. FXML handlers
 * and the success and failure callbacks of the background services all run on the JavaFX thread,
 * so they may touch controls directly.
 */
public class Form8966Presenter extends AbstractForm8966Presenter {

	static final Logger logger = LoggerFactory.getLogger(Form8966Presenter.class);

	/**
	 * Target or source file of the latest export, NIL or load dialog. handleLoad and
	 * handleExportReportClick read this field again inside their completion handlers rather than
	 * keeping a local copy.
	 */
	private File xmlPayload = null;

	/**
	 * Last running number typed for an SG or FI message reference ID. It starts at 0 and pre-fills
	 * the next prompt: unchanged for SG, plus one for FI.
	 */
	private int currentMSGRefIDRunningnumber = 0;

    /**
     * Checks a chosen XML file against a schema given both as a class-path resource and as a file
     * path. Imports continue only when isValid() on its result is true; otherwise the errors list
     * passed in is shown.
     */
    @Inject
	ValidateXMLCmd validatedCmd;

	/**
	 * Used for the password check, for reading the version stored in an xlsm file, and as the
	 * importer of the 1612 Excel path.
	 */
	@Inject
	FatcaXlsmUtils xlsmUtils;

	/**
	 * Shared configuration object. saveWork stores it in the work item, and loadWork copies loaded
	 * values into it through setConfig instead of replacing the reference.
	 */
	@Inject
	Form8966Configuration config;

	/**
	 * Importer for the extended Excel template and for the NIL Excel export; it also resolves the
	 * configuration file through getExcelConfig.
	 */
	@Inject
	FatcaXtndXlsmUtils xTenExcelUtils;

	/**
	 * Writes the PDF documentation, either as one document per payload or as one page per account
	 * or substantial owner.
	 */
	@Inject
	CustomerInfoPDFWriter pdfPrinter;

	/**
	 * Holds the module tabs. initialize removes configTab from it, but the config view behind that
	 * tab is still built and is refreshed by loadWork.
	 */
	@FXML
	private TabPane fatcaTabPane;

	/**
	 * Selecting this tab refreshes the dashboard gauges through updateStatistics.
	 */
	@FXML
	private Tab genInfoTab;
	/**
	 * Selecting this tab, the pool tab or the NIL tab pushes the current organisation list into
	 * that tab's presenter.
	 */
	@FXML
	private Tab acctRepTab;
	@FXML
	private Tab poolRepTab;
	@FXML
	private Tab nilRepTab;
	@FXML
	private Tab configTab;
	@FXML
	private Tab corrOrgaTab;

	/**
	 * Receives the four gauge boxes in initialize, in the order FIs, accounts, amount, pool
	 * reports.
	 */
	@FXML
	private TilePane dashboard;

	/**
	 * Dashboard gauges; null until initialize builds them. updateStatistics and clearForm
	 * dereference them, so neither may run before initialize.
	 */
	private Gauge accG = null;
	private Gauge fisG = null;
	private Gauge amtG = null;
	private Gauge poolG = null;

	/**
	 * Sending company identifier: a GIIN, or a business ID when the country is FI.
	 * generateMessageSpec rewrites it in upper case, and the SG and FI message reference
	 * generators put it at the front of the ID.
	 */
	@FXML
	private TextField sendingFI_GIINTF;
	/**
	 * Transmitting country code. Its text decides isFI and isSG, which switch identifier
	 * validation, the message reference format and the document reference numbering.
	 */
	@FXML
	private TextField transmittingCountryCd_TF;
	/**
	 * Preset to US in fillAndBind, then switched between SG and US whenever a valid transmitting
	 * country is entered.
	 */
	@FXML
	private ComboBox<CountryCodeType> receivingCountryCombo;
	@FXML
	private TextField messageReferenceIDTF;
	/**
	 * Only its text is read: generateFatcaOECD passes it to every body generator, and
	 * generateMessageSpec passes it to the header.
	 */
	@FXML
	private TextField corrMessageReferenceIDTF;
	@FXML
	private TextField contactIDTF;
	/**
	 * Expected in yyyy-mm-dd form. The FI message reference ID takes its first four characters.
	 */
	@FXML
	private TextField reportingPeriodTF;
	/**
	 * Shows okImage, nokImage or nothing, as decided by handleGeneralInfoChange.
	 */
	@FXML
	private ImageView generalImageView;

	/**
	 * Document type for generated bodies. generateFatcaOECD maps it to its test variant under a
	 * test licence, and imports select the type that getDocumentType derives from the loaded
	 * bodies.
	 */
	@FXML
	private ComboBox<FatcaDocTypeIndicEnumType> docTypeCombo;

	/**
	 * Message area. While a service runs, its text is bound to the service message, so every
	 * completion handler unbinds it before calling setText; setting a bound text property throws
	 * in JavaFX.
	 */
	@FXML
	private TextArea detailsArea;

	/**
	 * Child views created in initialize. Their presenters are cast to the concrete presenter types
	 * wherever data is pushed in or pulled out.
	 */
	private PoolReportView poolReportView;
	private AccountReportView acctReportView;
	private NilReportView nilReportView;
	private FatcaConfigView configView;
	private FatcaRepFiView corrOrgaView;

	/**
	 * Show the current file's name, absolute path and last-modified time; filled by setFileInfo
	 * and emptied by clearForm.
	 */
	@FXML
	private Labeled payloadFileLB;
	@FXML
	private Labeled payloadFilePathLB;
	@FXML
	private Labeled payloadFileSavedLB;

	/**
	 * Auto-completion suggestions for reportingPeriodTF, taken from the comma-separated bundle key
	 * reportingPeriods.
	 */
	private String[] reportingPeriods;

	/**
	 * Window-modal NIL export dialog, built once in initialize and reused on every run of
	 * handleExcelNILReportClick.
	 */
	private Stage nilStage;

	private FatcaNilExportView nilView;

	/**
	 * Window-modal Excel import dialog, built once and reused. Its presenter reports OK, the
	 * chosen xlsm file, the config file, the sheet and the custom-config flag.
	 */
	private Stage loaderStage;

	private TemplateLoaderView loaderView;

	/**
	 * Unlike the other views, this one is created at field initialisation; initialize only places
	 * it in docuStage.
	 */
	private DocumentationView docuView = new DocumentationView();

	private Stage docuStage;

	/**
	 * Current work-item file. Null means the next save asks for a file, and handleClearFormClick
	 * resets it to null.
	 */
	private File workFile = null;

	/**
	 * Default class path and resource path from the bundle, handed to getExcelConfig together with
	 * the custom-config flag.
	 */
	private String defClassPath = null;
	private String defRessourcePath = null;

	/**
	 * Builds the child views and puts them into their tabs, wires listeners, builds the dashboard
	 * and creates the three modal stages. Views must exist before addListener, because the
	 * listeners cast their presenters. manager must already be set, because each stage is owned by
	 * manager.getStage(). ResourceBundle.getString throws for a missing key, so the bundle must
	 * carry every key read here.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// Split on commas with no trimming, so a value such as "a, b" yields the suggestion " b"
		// with a leading space.
		reportingPeriods = resources.getString("reportingPeriods").split(",");

		vendor = resources.getString("vendor");
		product = resources.getString("product");
		// The product version comes from Manager.VERSION, not from the bundle. vendor, product,
		// prod_ver and bbdm_crs are later handed to writeBDDMessage.
		prod_ver = Manager.VERSION;
		bbdm_crs = resources.getString("bbdm_crs");

		// Used by getExcelConfig when the loader dialog does not select a custom configuration.
		defClassPath = resources.getString("classPath");
		defRessourcePath = resources.getString("ressourcePath");

		// preparing progress view
		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter())
				.setCloseButtonListener(eventHandler);

		// preparing correctable orga view
		corrOrgaView = new FatcaRepFiView();
		((FatcaRepFiPresenter) corrOrgaView.getPresenter())
				.setCloseButtonListener(eventHandler);
		// The organisation presenter keeps the organisation list that the account, pool and NIL
		// presenters later receive through setReportingFIsList.
		corrOrgaTab.setContent(corrOrgaView.getView());

		// preparing pool report view
		poolReportView = new PoolReportView();
		poolRepTab.setContent(poolReportView.getView());

		// preparing account report view
		acctReportView = new AccountReportView();
		acctRepTab.setContent(acctReportView.getView());

		// preparing nil report view
		nilReportView = new NilReportView();
		nilRepTab.setContent(nilReportView.getView());

		// preparing config view
		configView = new FatcaConfigView();
		configTab.setContent(configView.getView());

		// config tab is not shown
		fatcaTabPane.getTabs().remove(configTab);

		// Runs after the views exist but before the gauges are built. The listeners touch the
		// gauges only when the general info tab is selected later.
		fillAndBind();
		addListener();

		// One builder is reused for all four gauges. The SLIM skin is set once here; each chain
		// below sets decimals, maximum and size before build().
		GaugeBuilder builder = GaugeBuilder.create().skinType(
				Gauge.SkinType.SLIM);

		// preparing FI chart
		fisG = builder.decimals(0).maxValue(50).prefSize(100, 100).build();
		// The scale maxima differ per gauge: 50 FIs, 4000 accounts, 1000000 for the amount, and 10
		// pool reports.
		VBox fisBox = getTopicBox("REPORT FIs",
				Color.rgb(255, 183, 77), fisG);

		// preparing accounts chart
		accG = builder.decimals(0).maxValue(4000).prefSize(100, 100).build();
		VBox accBox = getTopicBox("ACCOUNTS",
				Color.rgb(229, 115, 115), accG);

		// preparing Amount chart
		amtG = builder.decimals(0).maxValue(1000000).prefSize(100, 100).build();
		VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132), amtG);

		// preparing Pool chart
		poolG = builder.decimals(0).maxValue(10).prefSize(100, 100).build();
		VBox pooBox = getTopicBox("POOL REPORTS", Color.rgb(29, 113,
				179), poolG);

		// Added in this order, so the tile pane lists FIs, accounts, amount and pool reports in
		// that sequence.
		dashboard.getChildren().add(fisBox);
		dashboard.getChildren().add(accBox);
		dashboard.getChildren().add(amtBox);
		dashboard.getChildren().add(pooBox);

		// loading NIL report export FXML
		nilView = new FatcaNilExportView();
		// Each dialog stage is window-modal over the main stage and kept for reuse. Its presenter
		// receives the stage through setDialogStage.
		nilStage = new Stage();
		nilStage.setTitle("NIL Report Exporter");
		nilStage.initModality(Modality.WINDOW_MODAL);
		nilStage.initOwner(manager.getStage());
		FatcaNilExportPresenter nilPresenter = (FatcaNilExportPresenter) nilView
				.getPresenter();
		nilPresenter.setDialogStage(nilStage);
		nilStage.setScene(new Scene(nilView.getView()));

		// loading Template Loader FXML
		loaderView = new TemplateLoaderView();
		loaderStage = new Stage();
		loaderStage.setTitle("Excel Import");
		loaderStage.initModality(Modality.WINDOW_MODAL);
		loaderStage.initOwner(manager.getStage());
		TemplateLoaderPresenter loaderPresenter = (TemplateLoaderPresenter) loaderView
				.getPresenter();
		loaderPresenter.setDialogStage(loaderStage);
		loaderStage.setScene(new Scene(loaderView.getView()));

		// loading Documentation FXML
		docuStage = new Stage();
		docuStage.setTitle("Create Documentation");
		docuStage.initModality(Modality.WINDOW_MODAL);
		docuStage.initOwner(manager.getStage());
		DocumentationPresenter docuPresenter = (DocumentationPresenter) docuView
				.getPresenter();
		docuPresenter.setDialogStage(docuStage);
		docuStage.setScene(new Scene(docuView.getView()));

		// Shared popover. Handlers switch auto-hide off, show it through showPopOver next to
		// detailsArea, and hide it in the success callback.
		popover = createPopOver();
	}

	/**
	 * Fills the country and doc type combos, and attaches auto-completion to the transmitting
	 * country and reporting period fields.
	 */
	private void fillAndBind() {

		fatca2Helper.fillMessageTypeCombox(docTypeCombo);
		receivingCountryCombo.getItems().addAll(CountryCodeType.values());
		// US is the default receiving country. The transmitting country listener switches it to SG
		// only when the country is SG.
		receivingCountryCombo.setValue(CountryCodeType.US);
		TextFields
				.bindAutoCompletion(transmittingCountryCd_TF,
						CountryCodeType.values());
		// Auto-completion offers the bundle's periods but does not restrict input; the text
		// listener still checks the format.
		TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);

	}

	/**
	 * Registers the listeners on the tab pane and the general info fields. Each text and combo
	 * listener ends in handleGeneralInfoChange, so the status image follows every edit.
	 */
	private void addListener() {

		// Child presenters receive the organisation list only when their tab is selected. A list
		// changed on the organisation tab therefore reaches them on the next switch, or through
		// updateCorrectableOrganisationist.
		fatcaTabPane.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldTab, newTab) -> {
					if (Objects.nonNull(newTab) && newTab.equals(acctRepTab)) {
						((AccountReportPresenter) acctReportView
								.getPresenter())
								.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
										.getPresenter()).getReportingFIsList());

					}
					if (Objects.nonNull(newTab) && newTab.equals(poolRepTab)) {
						((PoolReportPresenter) poolReportView.getPresenter())
								.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
										.getPresenter()).getReportingFIsList());

					}
					if (Objects.nonNull(newTab) && newTab.equals(nilRepTab)) {
						((NilReportPresenter) nilReportView.getPresenter())
								.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
										.getPresenter()).getReportingFIsList());
					}

					// Gauges are refreshed lazily, only when the user comes back to the general
					// info tab.
					if (Objects.nonNull(newTab) && newTab.equals(genInfoTab)) {
						updateStatistics();
					}
				});

		// When an empty field gains focus, it is prefilled with masterdata's default country. The
		// setText call then fires the text listener, which upper-cases and validates the value.
		transmittingCountryCd_TF.focusedProperty().addListener(
				(observable, oldVal, newVal) -> {
					if (newVal
							&& (Objects.isNull(transmittingCountryCd_TF
									.getText()) || transmittingCountryCd_TF
									.getText().isEmpty())) {
						// TextField gets focus and is empty, preset country
						// code
						// here
						transmittingCountryCd_TF.setText(masterdata
								.getDefaultCountry());
					}
				});

		// When an empty field gains focus, it gets a new upper-case UUID, so tabbing through the
		// field creates an ID. Text already present is never replaced here.
		messageReferenceIDTF.focusedProperty().addListener(
				(observable, oldVal, newVal) -> {
					if (newVal
							&& (Objects.isNull(messageReferenceIDTF.getText()) || messageReferenceIDTF
									.getText().isEmpty())) {
						// TextField gets focus and is empty, generate unique
						// messageRefID

						messageReferenceIDTF.setText(UUID.randomUUID()
								.toString().toUpperCase());
					}
				});

		// Colours the field after a change. equalsIgnoreCase skips the colouring when only the
		// case changed, for example after the upper-casing done by generateMessageSpec.
		sendingFI_GIINTF.textProperty().addListener((observable, oldValue,
				newValue) -> {
			if (Objects.nonNull(newValue)
					&& !newValue.equalsIgnoreCase(oldValue)) {

				// Red only when all three conditions hold: not a valid GIIN, not empty, and not a
				// business ID accepted while the country is FI. An empty field, any valid GIIN, or
				// a valid business ID under FI leaves it white.
				if (!GIINValidator.checkGIIN(newValue)
						&& !newValue.isEmpty()
						&& !(isFI() && GIINValidator.checkFIBusinessID(newValue))) {
					sendingFI_GIINTF.setStyle("-fx-background-color: #DB5427");
				} else {
					// all right
					sendingFI_GIINTF.setStyle("-fx-background-color: #FEFEFE");
				}
			}
			// Runs on every text change, including case-only changes that skip the colouring
			// above.
			handleGeneralInfoChange();
		});

		messageReferenceIDTF.textProperty().addListener(
				(observable, oldValue, newValue) -> {
					handleGeneralInfoChange();
				});

		contactIDTF.textProperty().addListener(
				(observable, oldValue, newValue) -> {
					handleGeneralInfoChange();
				});

		// Upper-cases and validates the country. setText fires this listener again, but the nested
		// call sees values equal ignoring case and skips the block, which ends the recursion.
		// Example: typing "sg" sets "SG" and selects SG as receiving country; the nested call only
		// refreshes the status image.
		transmittingCountryCd_TF.textProperty().addListener(
				(observable, oldValue, newValue) -> {
					if (Objects.nonNull(newValue)
							&& !newValue.equalsIgnoreCase(oldValue)) {
						transmittingCountryCd_TF.setText(newValue
								.toUpperCase());

						if (isValidCountryCode(transmittingCountryCd_TF)) {
							transmittingCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
							detailsArea.clear();
							// SG routes the receiving country to SG. Every other valid code, FI
							// included, routes it to US.
							if ("SG".equalsIgnoreCase(transmittingCountryCd_TF
									.getText())) {
								receivingCountryCombo.getSelectionModel()
										.select(CountryCodeType.SG);

							} else {
								receivingCountryCombo.getSelectionModel()
										.select(CountryCodeType.US);
							}
						} else {
							// An invalid code stays in the field, coloured red, with the reason
							// written to detailsArea. A later valid entry clears that area.
							transmittingCountryCd_TF.setStyle("-fx-background-color: #DB5427");
							detailsArea.setText(newValue
									+ " is not a valid ISO country code.");
						}
					}
					handleGeneralInfoChange();
				});

		// Uses the same case-insensitive guard as the country listener but never rewrites the
		// text. The format check is done by isValidDateFormatOrEmpty.
		reportingPeriodTF.textProperty().addListener(
				(observable, oldValue, newValue) -> {
					if (Objects.nonNull(newValue)
							&& !newValue.equalsIgnoreCase(oldValue)) {
						if (isValidDateFormatOrEmpty(reportingPeriodTF)) {
							reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
							detailsArea.clear();
						} else {
							reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
							detailsArea.setText(newValue
									+ " is not a valid date format (yyyy-mm-dd).");
						}
					}
					handleGeneralInfoChange();
				});

		receivingCountryCombo.valueProperty().addListener(
				(observable, oldValue, newValue) -> {
					handleGeneralInfoChange();
				});

		docTypeCombo.valueProperty().addListener(
				(observable, oldValue, newValue) -> {

					handleGeneralInfoChange();
				});

	}

	/**
	 * Reads counts and the amount from the child presenters into the gauges. The amount is
	 * converted with doubleValue, so getAmount must not return null.
	 */
	private void updateStatistics() {
		accG.setValue(((AccountReportPresenter) acctReportView.getPresenter())
				.getNumberOfAccounts());
		fisG.setValue(((FatcaRepFiPresenter) corrOrgaView.getPresenter())
				.getNumberOfReportingFIs());
		amtG.setValue(((AccountReportPresenter) acctReportView.getPresenter())
				.getAmount().doubleValue());
		poolG.setValue(((PoolReportPresenter) poolReportView.getPresenter())
				.getNumberOfReports());
	}

	/**
	 * Saves into the known work file, or falls back to Save As when none is set yet.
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
	 * Asks for a work file, starting in the last used folder, and saves into it. A cancelled
	 * dialog returns null; saveWork ignores null, and the earlier work file reference is cleared.
	 */
	@FXML
	private void handleSaveAsWork() {
		File iniDir = Utils.getLastUsedFolderAsFile();

		initFC("Save Current Work", iniDir, null,
				new FileChooser.ExtensionFilter("TRSuite work item", "*.trwi"),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		workFile = fC.showSaveDialog(manager.getStage());
		saveWork();

		if (Objects.nonNull(workFile)) {
			Utils.setLastUsedFolder(workFile.getParent());
		}
	}

	/**
	 * Writes the form as a FATCA_WorkingItem in formatted JAXB XML: the payload from
	 * generateFatcaOECD, the selected doc type, the config, and the organisations split into three
	 * lists by internal type. An existing file is first copied to a .bak file; if that copy fails,
	 * the error is logged and the save continues.
	 */
	private void saveWork() {

		if (Objects.nonNull(workFile)) {

			if (Files.exists(workFile.toPath())) {

				try {
					// The backup name replaces the extension, so /work/report.trwi becomes
					// /work/report.bak. A path with no dot at all, such as /work/report, becomes
					// /work/report.bak.
					int index = workFile.getAbsolutePath().lastIndexOf(".");
					String name = index > 0 ? workFile.getAbsolutePath()
							.substring(0, index) : workFile.getAbsolutePath();

					// REPLACE_EXISTING keeps a single backup; each save overwrites the previous
					// .bak file.
					Files.copy(workFile.toPath(), new File(name + ".bak")
							.toPath(), StandardCopyOption.REPLACE_EXISTING);

					logger.debug("backup file generated: " + name + ".bak");

				} catch (IOException e) {
					logger.error("Cannot generate temporary file.", e);
				}

			}

			FATCA_WorkingItem ro = new FATCA_WorkingItem();
			ro.setDocumenType(docTypeCombo.getValue());
			ro.setConfig(config);
			// generateDocRefIDs is false, so saving does not advance the document reference
			// running number. The test flag follows the licence.
			ro.setFatca(generateFatcaOECD(false,
					manager.getLicense().isTestVersion(), false));
			// The organisations are stored per internal type; loadWork tags each stored list with
			// that same type again.
			ro.getSponsors().addAll(
					((FatcaRepFiPresenter) corrOrgaView.getPresenter())
							.getReportingFIsList(CorrectOrgaTypeEnum.SPONSOR));
			ro.getReportingFIs().addAll(
					((FatcaRepFiPresenter) corrOrgaView.getPresenter())
							.getReportingFIsList(CorrectOrgaTypeEnum.REPORTING_FI));
			ro.getIntermediaries().addAll(
					((FatcaRepFiPresenter) corrOrgaView.getPresenter())
							.getReportingFIsList(CorrectOrgaTypeEnum.INTERMEDIARY));

			logger.debug("Saving work to file: " + workFile.getAbsolutePath());
			try {

				// A new JAXB context is created on every save. A marshalling failure is only
				// logged, and the file labels stay unchanged.
				JAXBContext context = JAXBContext
						.newInstance(FATCA_WorkingItem.class);

				Marshaller m = context.createMarshaller();
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

				m.marshal(ro, workFile);

				// The file labels are updated only after the marshal succeeds.
				setFileInfo(workFile);
			} catch (Exception e) {
				logger.error(
						"Could not write data to file:\n"
								+ workFile.getAbsolutePath(), e);
			}

		}
	}

	/**
	 * Lets the user pick a work item and loads it. workFile changes only when a file was picked.
	 */
	@FXML
	private void handleOpenWork() {
		File iniDir = Utils.getLastUsedFolderAsFile();

		initFC("Select FATCA Work-Item-File", iniDir, null,
				new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File tmpworkFile = fC.showOpenDialog(manager.getStage());

		if (tmpworkFile != null) {
			workFile = tmpworkFile;
			loadWork();
			setFileInfo(workFile);
		}

	}

	/**
	 * Loads workFile into a cleared form. The stored payload goes through setFatcaOECD; the stored
	 * organisation lists are then tagged, merged into the organisation presenter and pushed to the
	 * three report presenters, and the stored config is applied. Returns false, after logging,
	 * when the file is null, missing or unreadable; otherwise true, even when the unmarshalled
	 * item is null.
	 */
	private boolean loadWork() {
		if (!Objects.isNull(workFile) && workFile.exists()) {
			logger.debug("Loading work items from file: "
					+ workFile.getAbsolutePath());
			// The form is cleared before parsing, so a file that fails to parse leaves an empty
			// form.
			clearForm();
			try {

				JAXBContext context = JAXBContext
						.newInstance(FATCA_WorkingItem.class);
				Unmarshaller um = context.createUnmarshaller();

				// DTDs and external entities are not resolved
				XMLInputFactory xif = XMLInputFactory.newInstance();
				xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

				FATCA_WorkingItem ro;
				try (InputStream in = Files.newInputStream(workFile.toPath())) {
					ro = (FATCA_WorkingItem) um
							.unmarshal(xif.createXMLStreamReader(in));
				}

				if (Objects.nonNull(ro)) {
					// setFatcaOECD fills the header, doc type, organisations, links and reports
					// from the payload. The stored lists below only add organisations that the
					// presenter does not yet hold.
					setFatcaOECD(ro.getFatca());
					// only select the stored doc type if the payload did not set one
					if (docTypeCombo.getSelectionModel().isEmpty()) {
						docTypeCombo.getSelectionModel().select(
								ro.getDocumenType());
					}

					List<CorrectableReportOrganisationType> repFIs = ro
							.getReportingFIs();
					List<CorrectableReportOrganisationType> sponsors = ro
							.getSponsors();
					List<CorrectableReportOrganisationType> intermeds = ro
							.getIntermediaries();

					// Each entry is tagged with the internal type of the list it came from,
					// matching the split made by saveWork. Null entries are skipped.
					repFIs.stream().filter(Objects::nonNull).forEach(
							s -> s.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI));
					sponsors.stream().filter(Objects::nonNull).forEach(
							s -> s.setInternalType(CorrectOrgaTypeEnum.SPONSOR));
					intermeds.stream().filter(Objects::nonNull).forEach(
							s -> s.setInternalType(CorrectOrgaTypeEnum.INTERMEDIARY));

					((FatcaRepFiPresenter) corrOrgaView.getPresenter())
							.addOnlyMissingPeportingFIs(repFIs);
					((FatcaRepFiPresenter) corrOrgaView.getPresenter())
							.addOnlyMissingPeportingFIs(sponsors);
					((FatcaRepFiPresenter) corrOrgaView.getPresenter())
							.addOnlyMissingPeportingFIs(intermeds);

					((AccountReportPresenter) acctReportView.getPresenter())
							.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
									.getPresenter()).getReportingFIsList());

					((PoolReportPresenter) poolReportView.getPresenter())
							.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
									.getPresenter()).getReportingFIsList());

					((NilReportPresenter) nilReportView.getPresenter())
							.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
									.getPresenter()).getReportingFIsList());

					// Values are copied into the injected config with setConfig, and the config
					// presenter then refreshes its fields from it. A work item without a config
					// keeps the current one.
					Form8966Configuration tmpConfig = ro.getConfig();
					if (Objects.nonNull(tmpConfig)) {
						config.setConfig(tmpConfig);
						((FatcaConfigPresenter) configView.getPresenter())
								.setValuesFromConfig();
					}

				}
				// The folder is remembered only on success; the catch path returns before this
				// point.
				Utils.setLastUsedFolder(workFile.getParent());
				return true;
			} catch (Exception e) {
				logger.error(
						"Could not load data from file:\n"
								+ workFile.getAbsolutePath(), e);
				return false;
			}
		} else {
			logger.error("work file parameter was null or file does not exist");
			return false;
		}
	}

	/**
	 * Exports one XML file per reporting FI body into a chosen folder. Normal bodies and NIL
	 * bodies are generated with new document reference IDs, and each body is wrapped in its own
	 * payload and written by its own background export service.
	 */
	@FXML
	private void handleSplitAndSaveClickByRepFI() {
		File iniDir = Utils.getLastUsedFolderAsFile();

		// Falls back to the masterdata working directory when no folder has been used yet.
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}

		if (iniDir.exists() && iniDir.isDirectory()) {
			dC.setInitialDirectory(iniDir);
		}

		initDC("Select Report Target Folder", iniDir);

		File folder = dC.showDialog(manager.getStage());
		if (Objects.nonNull(folder)) {
			Utils.setLastUsedFolder(folder.getAbsolutePath());

			ArrayList<String> errorsList = new ArrayList<String>();
			// Both calls generate document reference IDs, and the NIL call runs second. Its
			// numbers therefore continue from the running number left by the normal call.
			List<FATCAOECD> fatcaList = generateFatcaOECDperRepFI(false, false,
					true, errorsList);
			List<FATCAOECD> fatcaNilList = generateFatcaOECDperRepFI(true,
					false, true, errorsList);

			// NIL payloads are appended after the normal ones, so both kinds go to the same
			// folder.
			fatcaList.addAll(fatcaNilList);

			for (FATCAOECD fatcaoecd : fatcaList) {

				// The file name comes from generateFileName(FATCAOECD), which uses the first
				// body's reporting FI TIN and today's date.
				File tmpXmlPayload = new File(folder,
						generateFileName(fatcaoecd));

				// A new service is created per file. Each one rebinds the shared progress text and
				// detailsArea to its own message property.
				XMLExportService<FATCAOECD> expService = new XMLExportService<FATCAOECD>();
				expService.setExportFile(tmpXmlPayload);
				expService
						.setPayload(fatcaoecd);
				expService.setExporter(fatca2Utils);

				ProgressPresenter pgp = (ProgressPresenter) progressView
						.getPresenter();
				pgp.getTextProperty().bind(expService.messageProperty());

				detailsArea.textProperty().bind(expService.messageProperty());

				// Runs on the FX thread when this export ends. It unbinds both texts before
				// writing to detailsArea, because setting a bound text throws.
				expService.setOnSucceeded(event -> {
					pgp.getTextProperty().unbind();
					detailsArea.textProperty().unbind();

					ExportServiceResult result = (ExportServiceResult) expService
							.getValue();
					boolean created = result.isSuccessfull();

					popover.hide();
					String errorMessage = result.getErrorMessage();

					if (Objects.nonNull(errorMessage)
							&& !errorMessage.isEmpty()) {

						detailsArea.setText("Errors during file: "
								+ tmpXmlPayload.getName() + " failed!"
								+ "\n\n" + errorMessage);
					} else {
						detailsArea.setText("No Errors during export of file: "
								+ tmpXmlPayload.getName());
					}
					if (created) {

						// When the file was created, an empty message means a clean save; a
						// non-empty message gives a warning dialog and is also written to
						// detailsArea.
						if (errorMessage.isEmpty()) {
							manager.showNotification("Saving successfull",
									"File " + tmpXmlPayload.getName()
											+ " saved,", true);

						} else {
							manager.showWarning("Saved with Warnings!",
									errorMessage, "Saving file: "
											+ tmpXmlPayload.getName()
											+ " done with warnings.", "OK");
							detailsArea.setText(errorMessage);
						}
					} else {
						manager.showError("Saving Failed!", errorMessage,
								"saving file: " + tmpXmlPayload.getName()
										+ " failed", "OK");
						detailsArea.setText(errorMessage);
					}
				});
				// On an unexpected exception, detailsArea is unbound, the exception is logged, and
				// it is shown as a one-entry list, so the size check always passes.
				expService.setOnFailed(event -> {
					detailsArea.textProperty().unbind();

					List<String> errors = new ArrayList<>();
					errors.add("Unexpected error occured, check application log for further details: "
							+ expService.getException().toString());
					logger.error("Unexpected error occured",
							expService.getException());

					if (errors.size() > 0) {
						manager.showValidationError2("Errors during import",
								errors);
					}
				});

				// start returns at once. The popover with progress is then shown and stays until a
				// success callback hides it.
				expService.start();

				popover.setAutoHide(false);
				showPopOver(progressView, null, detailsArea,
						PopOver.ArrowLocation.RIGHT_CENTER);

			}

			// Shown as soon as all services have been started, without waiting for them to finish.
			// The link points at the target folder.
			manager.showLinkNotification("Open folder: " + folder.getName(),
					folder.getAbsolutePath(), 1);
		}
	}

	/**
	 * Public accessors of the header fields. getMessageRefID also feeds the document reference ID
	 * generators in this class.
	 */
	public String getReportingPeriod() {
		return reportingPeriodTF.getText();
	}

	public String getMessageRefID() {
		return messageReferenceIDTF.getText();
	}

	public String getContact() {
		return contactIDTF.getText();
	}

	/**
	 * Default export name in the form country_identifier_date.xml, with the date from
	 * LocalDate.now() in ISO form. For example, country SG and identifier ABC123 give SG_ABC123_,
	 * then the date, then .xml. An empty field leaves an empty segment.
	 */
	public String generateFileName() {
		return transmittingCountryCd_TF.getText() + "_"
				+ sendingFI_GIINTF.getText() + "_" + LocalDate.now() + ".xml";
	}

	/**
	 * Names a payload. If it has bodies, the name comes from the first body's reporting FI through
	 * the overload below. Otherwise it uses the message reference ID, or noMessageRef-UUID when
	 * there is no message spec.
	 */
	public final String generateFileName(FATCAOECD payload) {

		String retVal = "noMessageRef";

		// Any payload with bodies returns here, so the message reference ID is used only when the
		// body list is empty.
		if (Objects.nonNull(payload) && !payload.getFATCA().isEmpty()) {
			return generateFileName(payload.getFATCA().get(0).getReportingFI());
		}

		// Reached only when there are no bodies. payload must be non-null here, because
		// getMessageSpec is called unconditionally.
		MessageSpecType msgSpec = payload.getMessageSpec();
		if (Objects.nonNull(msgSpec)) {
			retVal = msgSpec.getMessageRefId();
		} else {
			retVal += "-" + UUID.randomUUID().toString().toUpperCase();
		}

		// Example: message reference ID MSG1 gives MSG1.xml; a missing spec gives
		// noMessageRef-UUID.xml.
		retVal += ".xml";
		return retVal;
	}

	/**
	 * Builds TIN_date.xml through Fatca2Utils.getReportingFiTIN. A null FI gives
	 * RepFI_NO-TIN-UUID_date.xml, so each such name differs.
	 */
	public final String generateFileName(CorrectableReportOrganisationType repFI) {

		String retVal = "RepFI_NO-TIN";

		if (Objects.nonNull(repFI)) {
			retVal = Fatca2Utils.getReportingFiTIN(repFI);
		} else {
			retVal += "-" + UUID.randomUUID().toString().toUpperCase();
		}
		retVal += "_" + LocalDate.now() + ".xml";

		return retVal;
	}

	/**
	 * Imports a BBDM-wrapped message. The file is validated against the BBDM schema, the inner
	 * FATCAOECD is extracted, and it replaces the form through setFatcaOECD.
	 */
	@FXML
	private void handleImportBBDMXmlClick() {

		File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}

		initFC("Open BBDM FATCA XML", iniDir, null,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File bbdmPayload = fC.showOpenDialog(manager.getStage());

		if (bbdmPayload != null) {
			// The form is cleared before validation, so a rejected file leaves an empty form.
			clearForm();

			// This one list receives the schema errors shown in the failure branch; extraction
			// appends to the same list.
			ArrayList<String> errors = new ArrayList<String>();
			// check if it is a valid BBDM message
			boolean cont = validatedCmd.invoke(bbdmPayload.getAbsolutePath(),
					"/ch/section11/tr/xsd/crs/au/bbdm.xsd",
					"resources/xsd/crs/au/bbdm.xsd", errors).isValid();

			if (cont) {
				FATCAOECD payload = new BBDMStreamHelper().extractFromBBDM(
						bbdmPayload, errors);
				// If extraction yields null, setFatcaOECD only resets the link list, and the
				// cleared form stays empty.
				setFatcaOECD(payload);
			} else {
				manager.showError("Loading Failed!", "No valid BDDM FATCA XML file"
						+ "\n\n" + String.join("\n", errors), "Loading file: "
						+ bbdmPayload.getName() + " failed", "OK");
				detailsArea.setText("Loading file: " + bbdmPayload.getName()
						+ " failed!" + "\n\n" + "No valid FATCA BBDM XML file"
						+ "\n\n" + String.join("\n", errors));
			}
			// The folder is remembered whether or not the file was valid.
			Utils.setLastUsedFolder(bbdmPayload.getParent());
		}

	}

	/**
	 * Writes the current form as a BBDM-wrapped message. It asks for a target file, then for the
	 * identifier text and sender identifier, and passes both to writeBDDMessage along with vendor,
	 * product, version and bbdm_crs.
	 */
	@FXML
	private void handleExportBBDMXmlClick() {
		File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}

		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}

		// generateFileName() provides the proposed default name.
		initFC("Select FATCA Report Filename", iniDir, generateFileName(),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		xmlPayload = fC.showSaveDialog(manager.getStage());

		if (Objects.nonNull(xmlPayload)) {

			// The dialog result is a Pair whose key is the identifier text and whose value is the
			// sender identifier. Cancel converts to null, which showAndWait turns into an empty
			// Optional, so nothing is written.
			Dialog<Pair<String, String>> dialog = new Dialog<>();
			dialog.setTitle("BDDM Export Dialog");
			dialog.setHeaderText("Please enter BDDM Header party information:");

			// Set the button types.
			ButtonType loginButtonType = new ButtonType("OK",
					ButtonBar.ButtonData.OK_DONE);
			dialog.getDialogPane().getButtonTypes()
					.addAll(loginButtonType, ButtonType.CANCEL);

			GridPane grid = new GridPane();
			grid.setHgap(10);
			grid.setVgap(10);
			grid.setPadding(new Insets(20, 150, 10, 10));

			// TextFields
			TextField identifierValueTF = new TextField();
			identifierValueTF.setPromptText("Sender Identifier (GIIN)");
			identifierValueTF.setText(sendingFI_GIINTF.getText());

			TextField identifierTextTF = new TextField();
			identifierTextTF.setPromptText("Identifier Text (ID)");
			// The identifier text starts as a fresh upper-case UUID, and the sender identifier
			// starts as the sending company field; both can be edited.
			identifierTextTF.setText(UUID.randomUUID().toString().toUpperCase());

			grid.add(new Label("Identifier Text (ID):"), 0, 0);
			grid.add(identifierTextTF, 1, 0);
			grid.add(new Label("Sender Identifier (GIIN):"), 0, 1);
			grid.add(identifierValueTF, 1, 1);

			dialog.getDialogPane().setContent(grid);

			dialog.setResultConverter(dialogButton -> {
				if (dialogButton == loginButtonType) {
					return new Pair<>(identifierTextTF.getText(),
							identifierValueTF.getText());
				}
				return null;
			});

			Optional<Pair<String, String>> result = dialog.showAndWait();

			result.ifPresent(identifier -> {
				ArrayList<String> errorsList = new ArrayList<String>();
				// The payload gets new document reference IDs (third flag true) and is never
				// marked as test data, whatever the licence says.
				FATCAOECD payload = generateFatcaOECD(false, false, true);

				String identifierValue = identifier.getValue();
				String identifierText = identifier.getKey();
				String identifierName = "GIIN";
				// documentID is the message reference ID as it stands in the field at export time;
				// identifierName is always GIIN.
				String documentID = messageReferenceIDTF.getText();

				// The writer fills errorsList, but only its boolean result decides between the
				// link notification and the error dialog.
				boolean retVal = new BBDMStreamHelper().writeBDDMessage(
						bbdm_crs, xmlPayload, documentID, vendor, product,
						prod_ver, identifierName, identifierValue,
						identifierText, payload, errorsList);

				if (retVal) {
					manager.showLinkNotification(
							"Creation of file: " + xmlPayload.getName()
									+ " successful.", xmlPayload
									.getAbsolutePath(), 2);
				} else {
					manager.showError("XML ExportFailed!",
							"Check Log-File for further information.",
							"Export of File: " + xmlPayload.getName()
									+ " failed", "OK");
				}
			});

		}

	}

	/**
	 * Converts an Excel NIL template straight into the XML file named in the NIL export dialog,
	 * without touching the form. The file is imported as type 32 with the extended importer and,
	 * if the import is error-free, timestamped and written with exportPayload.
	 */
	@FXML
	private void handleExcelNILReportClick() {
		// XLSM Default NIL Report Export

		logger.debug("handleExcelNILReportClick");

		// Blocks until the modal dialog closes. Nothing happens unless its presenter reports that
		// OK was clicked.
		nilStage.showAndWait();

		if (((FatcaNilExportPresenter) nilView.getPresenter()).isOkClicked()) {
			FatcaNilExportPresenter nilPresenter = (FatcaNilExportPresenter) nilView
					.getPresenter();

			String xlsmFileName = nilPresenter.getXlsmFileName();
			String excelConfigFileName = nilPresenter
					.getExcelConfigFileName();
			String excelConfigSheet = nilPresenter
					.getExcelConfigSheet();
			String xmlOutFile = nilPresenter.getXmlOutFile();

			File xlsmFile = new File(xlsmFileName);
			// If the xlsm file does not exist, the method ends without any message.
			if (xlsmFile.exists()) {

				ExcelImportService<FATCAOECD> impService = new ExcelImportService<FATCAOECD>();

				// The password is asked for before the config check. If the prompt returns no
				// value, the service runs without a password.
				if (xlsmUtils.isPasswordRequired(xlsmFile)) {
					Dialog<String> dialog = generatePasswordDialog();
					Optional<String> result = dialog.showAndWait();
					result.ifPresent(name -> {
						impService.setPassword(result.get());
					});
				}

				// The configuration file must exist; otherwise an error dialog ends the action
				// before any service starts.
				File excelConfig = new File(excelConfigFileName);

				if (!excelConfig.exists()) {
					manager.showError(
							"Import Excel failed",
							"Cannot read from file: "
									+ excelConfigFileName,
							"Missing Configuration file!", "OK");
					return;
				}

				impService.setExcelTemplateConfigFile(excelConfig);
				impService
						.setExcelTemplateConfigSheet(excelConfigSheet);
				impService.setExcelImporter(xTenExcelUtils);
				impService.setImportFile(xlsmFile);
				// 32 is the same type code the extended Excel import uses for NIL templates.
				impService.setType(32);

				ProgressPresenter pgp = (ProgressPresenter) progressView
						.getPresenter();
				pgp.getTextProperty().bind(impService.messageProperty());
				detailsArea.textProperty().bind(impService.messageProperty());

				impService
						.setOnSucceeded(event -> {
							pgp.getTextProperty().unbind();
							detailsArea.textProperty().unbind();

							ImportServiceResult<FATCAOECD> result = (ImportServiceResult<FATCAOECD>) impService
									.getValue();
							FATCAOECD fatcaOECD = result.getXMLType();

							popover.hide();
							String errorMessage = result.getErrorMessage();

							if (Objects.nonNull(errorMessage)
									&& !errorMessage.isEmpty()) {

								detailsArea
										.setText("Import of file: "
												+ xlsmFile.getName()
												+ " failed!"
												+ "\n\n"
												+ errorMessage);
							} else {
								detailsArea
										.setText("No Errors during import of file: "
												+ xlsmFile.getName());

							}

							// Only an error-free import is written out. With warnings, no XML is
							// exported and the message is shown instead.
							if (Objects.nonNull(fatcaOECD)) {

								if (errorMessage.isEmpty()) {

									// The message spec timestamp is set to fatca2Utils.now()
									// before export; getMessageSpec must be non-null here.
									fatcaOECD
											.getMessageSpec()
											.setTimestamp(
													fatca2Utils
															.now());

									ArrayList<String> errors = new ArrayList<String>();
									fatca2Utils.exportPayload(
											fatcaOECD,
											new File(xmlOutFile),
											errors);

									// Export problems land in errors. When that list is not empty,
									// no notification is shown.
									if (errors.size() == 0) {

										manager.showNotification(
												"NIL Report generated!",
												"File "
														+ xlsmFile
																.getName()
														+ " imported with no errors or warnings.",
												true);
									}

								} else {
									manager.showWarning(
											"Excel Import with Warnings!",
											errorMessage,
											"Import of File: "
													+ xlsmFile
															.getName()
													+ " done with warnings.",
											"OK");
									detailsArea.setText(errorMessage);
								}
							} else {
								manager.showError(
										"Excel Import Failed!",
										errorMessage,
										"Import of File: "
												+ xlsmFile
														.getName()
												+ " failed",
										"OK");
								detailsArea.setText(errorMessage);
							}
						});
				impService.setOnFailed(event -> {
					detailsArea.textProperty().unbind();

					List<String> errors = new ArrayList<>();
					errors.add("Unexpected error occurred, check application log for further details: "
							+ impService.getException().toString());
					logger.error("Unexpected error occurred",
							impService.getException());

					if (errors.size() > 0) {
						manager.showValidationError2("Errors during import",
								errors);
					}
				});

				impService.start();

				popover.setAutoHide(false);
				showPopOver(progressView, null, detailsArea,
						PopOver.ArrowLocation.RIGHT_CENTER);
			}

		}
	}

	/**
	 * Wraps a txt, pdf, jpg or rtf file into an XML file through
	 * FATCAStreamWriter.writeFATCAWrapper. Two successive dialogs pick the source file and the
	 * target file.
	 */
	@FXML
	private void handleWrapNonXMLClick() {
		File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}

		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}

		initFC("Select Non-XML file to Wrap", iniDir, generateFileName(),
				new FileChooser.ExtensionFilter("TXT", "*.txt"),
				new FileChooser.ExtensionFilter("PDF", "*.pdf"),
				new FileChooser.ExtensionFilter("JPG", "*.jpg"),
				new FileChooser.ExtensionFilter("RTF", "*.rtf"));

		File toWrapFile = fC.showOpenDialog(manager.getStage());

		if (toWrapFile != null) {

			// The chooser is set up again for the save dialog, starting in the same folder as the
			// open dialog.
			initFC("Select wrapped XML file", iniDir, generateFileName(),
					new FileChooser.ExtensionFilter("XML", "*.xml"));

			File saveFile = fC.showSaveDialog(manager.getStage());

			if (saveFile != null) {

				// The writer's error list is discarded, so a failure is reported without details.
				FATCAStreamWriter writer = new FATCAStreamWriter();
				boolean written = writer.writeFATCAWrapper(saveFile,
						toWrapFile, new ArrayList<String>());

				if (written) {
					manager.showLinkNotification(
							"Creation of file: " + saveFile.getName()
									+ " successful.", saveFile
									.getAbsolutePath(), 2);
				} else {
					manager.showError("Creation Failed", "No further info",
							"Creation of file: " + saveFile.getName()
									+ " failed.", "OK");
				}

			}

		}

	}

	/**
	 * Builds a NIL report from the NIL tab and saves it synchronously on the FX thread with
	 * saveFatcaOECD. It uses new document reference IDs, and the test mapping follows the licence.
	 */
	@FXML
	private void handleNILReportClick() {
		File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}

		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}

		initFC("Select NIL Report Filename", iniDir, generateFileName(),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		xmlPayload = fC.showSaveDialog(manager.getStage());

		if (Objects.nonNull(xmlPayload)) {

			// isNILReport true makes generateFatcaOECD ask only the NIL presenter; account and
			// pool data are left out.
			FATCAOECD payload = generateFatcaOECD(true,
					manager.getLicense().isTestVersion(), true);

			ArrayList<String> errors = new ArrayList<String>();
			boolean created = fatca2Utils.saveFatcaOECD(payload, xmlPayload,
					errors);

			// On failure the error list is joined with newlines and shown in both detailsArea and
			// the error dialog; the folder is remembered in either case.
			if (!created) {
				String msg = String.join("\n", errors);
				detailsArea.setText("Creation failed! \n\n" + msg);
				logger.debug(msg);

				manager.showError("Creation Failed", msg, "Creation of file: "
						+ xmlPayload.getName() + " failed.", "OK");
			} else {
				setFileInfo(xmlPayload);
				manager.showLinkNotification(
						"Creation of file: " + xmlPayload.getName()
								+ " successful.", xmlPayload.getAbsolutePath(),
						2);
			}
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}

	/**
	 * Exports the whole form as one XML file through a background XMLExportService. It uses new
	 * document reference IDs, and the doc type is mapped to its test variant under a test licence.
	 */
	@FXML
	private void handleExportReportClick() {

		File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}

		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}

		initFC("Select Report Filename", iniDir, generateFileName(),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		xmlPayload = fC.showSaveDialog(manager.getStage());

		if (Objects.nonNull(xmlPayload)) {

			// The payload is fully built on the FX thread before the service starts; the service
			// receives the finished object.
			FATCAOECD payload = generateFatcaOECD(false, manager.getLicense()
					.isTestVersion(), true);

			// The service receives the file, the payload and fatca2Utils as exporter. The progress
			// text and detailsArea follow its message until a callback unbinds them.
			XMLExportService<FATCAOECD> expService = new XMLExportService<>();
			expService.setExportFile(xmlPayload);
			expService.setPayload(payload);
			expService.setExporter(fatca2Utils);

			ProgressPresenter pgp = (ProgressPresenter) progressView
					.getPresenter();
			pgp.getTextProperty().bind(expService.messageProperty());

			detailsArea.textProperty().bind(expService.messageProperty());

			expService.setOnSucceeded(event -> {
				pgp.getTextProperty().unbind();
				detailsArea.textProperty().unbind();

				ExportServiceResult result = (ExportServiceResult) expService
						.getValue();
				boolean created = result.isSuccessfull();

				popover.hide();
				String errorMessage = result.getErrorMessage();

				if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {

					detailsArea.setText("Errors during file: "
							+ xmlPayload.getName() + " failed!" + "\n\n"
							+ errorMessage);
				} else {
					detailsArea.setText("No Errors during import of file: "
							+ xmlPayload.getName());
				}
				// created plus the message decide the outcome: created with no message is a clean
				// save, created with a message is a save with warnings, and not created is an
				// error. The file labels are updated in both created cases.
				if (created) {

					if (errorMessage.isEmpty()) {
						setFileInfo(xmlPayload);
						manager.showLinkNotification(
								"Creation of file: " + xmlPayload.getName()
										+ " successful.", xmlPayload
										.getAbsolutePath(), 2);

					} else {
						setFileInfo(xmlPayload);
						manager.showWarning("Saved with Warnings!", errorMessage,
								"Saving file: " + xmlPayload.getName()
										+ " done with warnings.", "OK");
						detailsArea.setText(errorMessage);
					}
				} else {
					manager.showError("Saving Failed!", errorMessage,
							"saving file: " + xmlPayload.getName() + " failed",
							"OK");
					detailsArea.setText(errorMessage);
				}
			});
			expService.setOnFailed(event -> {
				detailsArea.textProperty().unbind();

				List<String> errors = new ArrayList<>();
				errors.add("Unexpected error occured, check application log for further details: "
						+ expService.getException().toString());
				logger.error("Unexpected error occured",
						expService.getException());

				if (errors.size() > 0) {
					manager.showValidationError2("Errors during import", errors);
				}
			});

			expService.start();

			popover.setAutoHide(false);
			showPopOver(progressView, null, detailsArea,
					PopOver.ArrowLocation.RIGHT_CENTER);

			// The folder is remembered right after the service starts, before the export has
			// finished.
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}

	/**
	 * Generates a message reference ID depending on the transmitting country. SG gives identifier,
	 * then timestamp, then the typed number. FI gives identifier, year and number joined by
	 * dashes. Any other country gets a random upper-case UUID.
	 */
	@FXML
	private void handleMessageRefUpdateClick() {
		if (isSG()) { // SG Message Reference Number
			// SG needs the sending identifier. Without it, an error dialog and a format hint in
			// detailsArea replace the generation.
			if (isNullOrEmpty(sendingFI_GIINTF)) {
				manager.showError(
						"Generation failed",
						"SG message reference number requires the 'Sending Company GIIN' to be entered",
						"Message Reference ID", "OK");
				detailsArea
						.setText("Reporting SGFIs are strongly encouraged to structure the MessageRefId"
								+ "in the following format:"
								+ "\n\t"
								+ "<GIIN><Date and time of file creation><2-digit incremental number>"
								+ "\n"
								+ "Please enter the 'Sending Company GIIN' ");
			} else {

				// Pre-filled by Utils.getNumberAsStringWithLeadingZeros from the stored number and
				// width 2; the header asks for two digits starting at 00.
				TextInputDialog dialog = new TextInputDialog(
						Utils.getNumberAsStringWithLeadingZeros(
								currentMSGRefIDRunningnumber, 2));
				dialog.setTitle("Message Reference ID");
				dialog.setHeaderText("SG Message Reference ID requires a 2-digit running number, starting with 00");
				dialog.setContentText("Please enter:");

				Optional<String> result = dialog.showAndWait();

				if (!result.isPresent()) {
					detailsArea
							.setText("No number given, cannot generate messageRefID!");
					return;
				}
				String curNum = result.get();
				try {
					// The parsed value is stored for the next prompt. The ID itself appends curNum
					// exactly as typed, so 7 stays 7 and 07 stays 07.
					currentMSGRefIDRunningnumber = Integer.parseInt(curNum);
				} catch (NumberFormatException e) {
					logger.error("Not a valid number: " + curNum);
					detailsArea.setText("No valid number given: " + curNum
							+ ", cannot generate messageRefID!");
					return;
				}

				// Example: identifier X and typed 05 give X, then LocalDateTime.now() formatted
				// with the given pattern, then 05, with no separators.
				messageReferenceIDTF
						.setText(sendingFI_GIINTF.getText()
								+ LocalDateTime.now().format(
										DateTimeFormatter
												.ofPattern("yyyMMddHHmmss"))
								+ curNum);

			}
		} else if (isFI()) { // FI Message Reference Number
			// FI needs both the identifier (a business ID) and the reporting period, checked in
			// that order.
			if (isNullOrEmpty(sendingFI_GIINTF)) {
				manager.showError(
						"Generation failed",
						"Finnish message reference number requires BusinessID to be entered as 'Sending Company GIIN'",
						"Message Reference ID", "nOKia");
				detailsArea
						.setText("Finnish message reference number requires BusinessID to be entered as 'Sending Company GIIN'");
			} else if (isNullOrEmpty(reportingPeriodTF)) {
				manager.showError(
						"Generation failed",
						"Finnish message reference number requires the reporting period to be entered",
						"Message Reference ID", "nOKia");
				detailsArea
						.setText("Finnish message reference number requires the reporting period to be entered");
			} else {
				// Pre-filled with the stored number plus one, so accepting the default gives
				// consecutive numbers across calls.
				TextInputDialog dialog = new TextInputDialog(
						Integer.toString(currentMSGRefIDRunningnumber + 1));
				dialog.setTitle("Message Reference ID");
				dialog.setHeaderText("Finnish Message Reference ID requires a running number.");
				dialog.setContentText("Please enter:");

				Optional<String> result = dialog.showAndWait();

				if (!result.isPresent()) {
					detailsArea
							.setText("No number given, cannot generate messageRefID!");
					return;
				}
				String curNum = result.get();
				try {
					currentMSGRefIDRunningnumber = Integer.parseInt(curNum);
				} catch (NumberFormatException e) {
					logger.error("Not a valid number: " + curNum);
					detailsArea.setText("No valid number given: " + curNum
							+ ", cannot generate messageRefID!");
					return;
				}

				// Example: identifier BID, a period starting with year YYYY, and number 12 give
				// BID-YYYY-12. A period shorter than four characters makes substring throw.
				messageReferenceIDTF.setText(sendingFI_GIINTF.getText() + "-"
						+ reportingPeriodTF.getText().substring(0, 4) + "-"
						+ curNum);

			}
		} else { // use normal message ref id generator (UUID)
			// Every other country ignores the stored running number.
			messageReferenceIDTF.setText(UUID.randomUUID().toString()
					.toUpperCase());
		}

	}

	/**
	 * Splits one generated payload into one payload per body. Each new payload gets a fresh
	 * message spec from the header fields, and its own upper-case UUID replaces the message
	 * reference ID typed in the form.
	 */
	private List<FATCAOECD> generateFatcaOECDperRepFI(
			boolean isNILReport, boolean testOnly, boolean generateDocRefIDs,
			ArrayList<String> errors) {

		List<FATCAOECD> fatcaList = new ArrayList<>();

		// Generated once, so document reference IDs are assigned to all bodies before the split.
		FATCAOECD singleFATCA = generateFatcaOECD(isNILReport, testOnly,
				generateDocRefIDs);

		ObjectFactory objF = new ObjectFactory();

		// The same body objects are reused; each becomes the only body of a new payload.
		List<FatcaType> fatcaTypes = singleFATCA.getFATCA();
		for (FatcaType fatcaType : fatcaTypes) {
			FATCAOECD payload = objF.createFATCAOECD();

			// generateMessageSpec runs once per body and keeps appending to errors. All split
			// payloads share the header values except the message reference ID.
			payload.setMessageSpec(generateMessageSpec(errors));
			payload.getMessageSpec().setMessageRefId(UUID.randomUUID().toString().toUpperCase());
			payload.getFATCA().add(fatcaType);

			fatcaList.add(payload);
		}

		return fatcaList;

	}

	/**
	 * Builds a version 2.0 payload from the form. For normal reports, the account and pool
	 * presenters each return bodies; pool groups are merged into account groups of an equal FI
	 * with matching sponsor and intermediary, and pool bodies left without groups are dropped. For
	 * NIL reports only the NIL presenter is asked. Header errors go to a local list that is not
	 * returned.
	 */
	public FATCAOECD generateFatcaOECD(
			boolean isNILReport, boolean testOnly, boolean generateDocRefIDs) {

		ObjectFactory objF = new ObjectFactory();
		FATCAOECD payload = objF.createFATCAOECD();

		ArrayList<String> errors = new ArrayList<String>();
		payload.setMessageSpec(generateMessageSpec(errors));
		// The version attribute is 2.0 for every payload generated here.
		payload.setVersion("2.0");

		List<FatcaType> fatcaList = new ArrayList<>();

		FatcaDocTypeIndicEnumType docType = docTypeCombo.getValue();

		// A test licence maps FATCA_1 to FATCA_4 onto FATCA_11 to FATCA_14. Any other value,
		// including null or an already mapped type, passes through unchanged.
		if (testOnly) {
			if (FatcaDocTypeIndicEnumType.FATCA_1.equals(docType)) {
				docType = FatcaDocTypeIndicEnumType.FATCA_11;
			} else if (FatcaDocTypeIndicEnumType.FATCA_2.equals(docType)) {
				docType = FatcaDocTypeIndicEnumType.FATCA_12;
			}

			else if (FatcaDocTypeIndicEnumType.FATCA_3.equals(docType)) {
				docType = FatcaDocTypeIndicEnumType.FATCA_13;
			}

			else if (FatcaDocTypeIndicEnumType.FATCA_4.equals(docType)) {
				docType = FatcaDocTypeIndicEnumType.FATCA_14;
			}
		}

		// The correction reference is passed to every body generator as typed, empty when the
		// field is empty.
		String corrMessageRefId = corrMessageReferenceIDTF.getText();

		// Running number chaining: the account presenter gets currentRunningNumber, and the pool
		// presenter gets that value plus the number of account bodies. Example: current 10 with 3
		// account bodies starts the pool presenter at 13, and 2 pool bodies leave the counter at
		// 15.
		int runningNumber = currentRunningNumber;
		if (!isNILReport) {

			List<FatcaType> accList = ((AccountReportPresenter) acctReportView
					.getPresenter())
					.generateFatcaTypeList(docType, corrMessageRefId,
							generateDocRefIDs, isNILReport, isFI(),
							getMessageRefID(), runningNumber);

			runningNumber+=accList.size();
			List<FatcaType> poolList = ((PoolReportPresenter) poolReportView
					.getPresenter())
					.generateFatcaTypeList(docType, corrMessageRefId,
							generateDocRefIDs, isNILReport, isFI(),
							getMessageRefID(), runningNumber);

			// Stored back only when IDs were generated, so previews, saves and checks leave the
			// counter unchanged.
			if (generateDocRefIDs) {
				currentRunningNumber = runningNumber + poolList.size();
			}

			// Merge pass. For every account body, each pool body whose reporting FI is equal hands
			// the pool reports of its matching groups to the account group, and the matched pool
			// group is removed.
			for (FatcaType fatcaTypeOuter : accList) {
				CorrectableReportOrganisationType outerRepFI = fatcaTypeOuter
						.getReportingFI();

				List<FatcaType.ReportingGroup> outerRepGrpListTmp = new ArrayList<>(
						fatcaTypeOuter.getReportingGroup());

				for (FatcaType fatcaTypeInner : poolList) {

					CorrectableReportOrganisationType innerRepFI = fatcaTypeInner
							.getReportingFI();

					// FIs are compared with equals, so equal but distinct objects from the two
					// presenters still match.
					if (outerRepFI.equals(innerRepFI)) {

						// Both loops run over copies of the group lists, because matching inner
						// groups are removed from fatcaTypeInner during the iteration. Removing
						// from the live list while looping over it would throw a
						// ConcurrentModificationException. The inner copy is taken per outer
						// group, so an inner group merged into one outer group is not merged again.
						for (FatcaType.ReportingGroup outerRepGrp : outerRepGrpListTmp) {
							CorrectableReportOrganisationType outSpon = outerRepGrp
									.getSponsor();
							CorrectableReportOrganisationType outInter = outerRepGrp
									.getIntermediary();
							List<FatcaType.ReportingGroup> innerRepGrpListTmp = new ArrayList<>(
									fatcaTypeInner.getReportingGroup());
							for (FatcaType.ReportingGroup innerRepGrp : innerRepGrpListTmp) {
								CorrectableReportOrganisationType inSpon = innerRepGrp
										.getSponsor();
								CorrectableReportOrganisationType inInter = innerRepGrp
										.getIntermediary();
								// Groups match when sponsor and intermediary are equal pairwise,
								// with two nulls counting as equal. Example: outer group (S1,
								// none) against inner groups (S1, none) and (S2, none). The first
								// inner group is merged and removed; the second stays in the pool
								// body.
								if (allNull(outSpon, outInter, inSpon, inInter)
										|| (equals(outSpon, inSpon) && equals(
												outInter, inInter))) {
									// There was no sponsor or intermediary in
									// the reporting group
									// OR
									// both, sponsor and intermediary are the
									// same in outer and
									// inner fatcaType loop
									// BOTH variables are equal so we need to
									// merge only the
									// pool reports from the two reporting groups

									outerRepGrp.getPoolReport().addAll(
											innerRepGrp.getPoolReport());

									fatcaTypeInner.getReportingGroup().remove(
											innerRepGrp);

								}

							}
						}

					}
				}
			}

			// Iterates over a copy so that empty pool bodies can be removed from poolList. A pool
			// body survives only if some of its groups found no matching account group.
			List<FatcaType> poolListTmp = new ArrayList<>(poolList);
			for (FatcaType fatcaType : poolListTmp) {
				if (fatcaType.getReportingGroup().isEmpty()) {
					poolList.remove(fatcaType);
				}
			}

			// Account bodies come first, then the remaining pool bodies, so one FI can appear in
			// two bodies.
			fatcaList.addAll(accList);
			fatcaList.addAll(poolList);

		} else {

			// NIL bodies get currentRunningNumber before the increment, and the counter grows by
			// one on every NIL generation; generateDocRefIDs is not consulted here.
			List<FatcaType> nilList = ((NilReportPresenter) nilReportView
					.getPresenter())
					.generateFatcaTypeList(docType, corrMessageRefId, true,
							isFI(), getMessageRefID(), currentRunningNumber++);

			fatcaList.addAll(nilList);

		}

		payload.getFATCA().addAll(fatcaList);

		return payload;

	}

	/**
	 * Null-aware equality for organisations: the same reference, equals called on a non-null left
	 * side, or both null. It takes two parameters, so it does not override Object.equals.
	 */
	private boolean equals(CorrectableReportOrganisationType outInter,
			CorrectableReportOrganisationType inInter) {
		if (outInter == inInter) {
			return true;
		}

		if (Objects.nonNull(outInter) ? outInter.equals(inInter) : false) {
			return true;
		}

		return allNull(outInter, inInter);
	}

	/**
	 * Shows no image when nothing is entered, okImage when there is data and every check passes,
	 * and nokImage otherwise.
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
		}
	}

	/**
	 * True as soon as any text field has content or a doc type is selected. The receiving country
	 * combo is not part of this check.
	 */
	private boolean generalInfoContainsData() {
		return !(isNullOrEmpty(transmittingCountryCd_TF)
				&& isNullOrEmpty(messageReferenceIDTF)
				&& isNullOrEmpty(reportingPeriodTF)
				&& isNullOrEmpty(corrMessageReferenceIDTF)
				&& isNullOrEmpty(sendingFI_GIINTF)
				&& isNullOrEmpty(contactIDTF) && docTypeCombo
				.getSelectionModel().getSelectedIndex() < 0);
	}

	/**
	 * Requires country, message reference ID, reporting period and identifier to be filled and
	 * well formed. The identifier must be a valid GIIN, or a valid business ID for FI, and both
	 * combos need a selection. Correction reference and contact are optional.
	 */
	private boolean isGeneralInfoValid() {

		return !isNullOrEmpty(transmittingCountryCd_TF)
				&& !isNullOrEmpty(messageReferenceIDTF)
				&& !isNullOrEmpty(reportingPeriodTF)
				&& !isNullOrEmpty(sendingFI_GIINTF)
				&& isValidCountryCode(transmittingCountryCd_TF)
				&& isValidDateFormatOrEmpty(reportingPeriodTF)
				&& (isFI() ? GIINValidator.checkFIBusinessID(sendingFI_GIINTF
						.getText()) : GIINValidator
						.checkGIIN(sendingFI_GIINTF.getText()))
				&& receivingCountryCombo.getSelectionModel()
						.getSelectedIndex() >= 0
				&& docTypeCombo.getSelectionModel().getSelectedIndex() >= 0;
	}

	/**
	 * Reads the header fields into a MessageSpecType through generateMessageSpecElement. An
	 * unknown country code adds an error and passes null on. The identifier is upper-cased and
	 * written back to its field, which fires the text listener only when the case actually
	 * changed.
	 */
	private MessageSpecType generateMessageSpec(ArrayList<String> errors) {

		CountryCodeType transmissingcountryCd = null;
		try {
			transmissingcountryCd = CountryCodeType
					.fromValue(transmittingCountryCd_TF.getText());
		} catch (IllegalArgumentException aex) {
			errors.add("Transmitting country code not valid.\n");
		}

		CountryCodeType receivingCountryCd = receivingCountryCombo.getValue();

		String messageRefID = messageReferenceIDTF.getText();

		String reportingPeriod = reportingPeriodTF.getText();

		String corrMessageRefID = corrMessageReferenceIDTF.getText();

		String contact = contactIDTF.getText();

		String sendingCompanyIN = sendingFI_GIINTF.getText();
		sendingCompanyIN = sendingCompanyIN.toUpperCase();
		sendingFI_GIINTF.setText(sendingCompanyIN);

		return fatca2Utils.generateMessageSpecElement(sendingCompanyIN,
				receivingCountryCd, reportingPeriod, transmissingcountryCd,
				messageRefID, corrMessageRefID, contact, null, errors);
	}

	/**
	 * Both overrides return fixed answers; this presenter does not report its own data or validity
	 * through them.
	 */
	@Override
	public boolean containsData() {
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {

		return false;
	}

	/**
	 * Left empty; this presenter registers no close listener of its own.
	 */
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

	/**
	 * After confirmation, clears the whole module and forgets workFile, so the next save asks for
	 * a new file.
	 */
	@FXML
	private void handleClearFormClick() {
		javafx.scene.control.Alert dialog = new javafx.scene.control.Alert(
				Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Clear all data in FORM 8966 module?");
		dialog.setContentText("All entered data will be removed.");

		Optional<ButtonType> result = dialog.showAndWait();
		// Only OK clears; Cancel keeps all data and the work file.
		if (result.get() == ButtonType.OK) {
			clearForm();
			workFile = null;
		}
	}

	/**
	 * Clears the header fields, all child presenters, the file labels and the gauges. workFile and
	 * both running numbers stay as they are.
	 */
	@Override
	public void clearForm() {
		clearGeneralInfoForm();

		((FatcaRepFiPresenter) corrOrgaView.getPresenter()).clearForm();
		((AccountReportPresenter) acctReportView.getPresenter()).clearForm();
		((PoolReportPresenter) poolReportView.getPresenter()).clearForm();
		((NilReportPresenter) nilReportView.getPresenter()).clearForm();

		payloadFileLB.setText("");
		payloadFileLB.setTooltip(null);

		payloadFilePathLB.setText("");
		payloadFilePathLB.setTooltip(null);

		payloadFileSavedLB.setText("");

		accG.setValue(0);
		fisG.setValue(0);
		amtG.setValue(0);
		poolG.setValue(0);

	}

	/**
	 * Case-insensitive test of the transmitting country field. Validation, ID generation and
	 * listeners read it at call time; nothing is cached.
	 */
	public boolean isFI() {
		return "FI".equalsIgnoreCase(transmittingCountryCd_TF
				.getText());
	}

	public boolean isSG() {
		return "SG".equalsIgnoreCase(transmittingCountryCd_TF
				.getText());
	}

	/**
	 * Regenerates all document reference IDs. For FI it requires a message reference ID and asks
	 * for the starting number, which goes into currentRunningNumber. Other countries only confirm,
	 * and numbering continues from the current counter.
	 */
	@FXML
	private void handleResetAllDocRefIDs() {
		boolean isFI = isFI();
		if (isFI) {
			if (isNullOrEmpty(messageReferenceIDTF)) {
				manager.showError(
						"Error",
						"Document Reference IDs for Finland cannot be generated without a valid message reference ID.",
						"Please generate a message reference ID", "OK");
			} else {

				// The default is the current counter plus one, so accepting it continues after the
				// last number used.
				TextInputDialog dialog = new TextInputDialog(Integer.toString(currentRunningNumber+1));
				dialog.setTitle("Document Reference ID");
				dialog.setHeaderText("Finnish Document Reference IDs require a running number.");
				dialog.setContentText("Please enter initial value:");

				Optional<String> result = dialog.showAndWait();

				if (!result.isPresent()) {
					detailsArea
							.setText("No number given, cannot generate document reference IDs!");
					return;
				}
				String curNum = result.get();
				try {
					// A non-numeric entry aborts before anything is renumbered and leaves
					// currentRunningNumber unchanged.
					currentRunningNumber = Integer.parseInt(curNum);
				} catch (NumberFormatException e) {
					logger.error("Not a valid number: " + curNum);
					detailsArea.setText("No valid number given: " + curNum
							+ ", cannot generate document reference IDs!");
					return;
				}

				resetAllDocRefIDs();
			}
		} else {
			javafx.scene.control.Alert dialog = new javafx.scene.control.Alert(
					Alert.AlertType.CONFIRMATION);
			dialog.setTitle("Please confirm");
			dialog.setHeaderText("Reset all Document Reference IDs?");
			dialog.setContentText("All existing document reference IDs will be replaced.");

			Optional<ButtonType> result = dialog.showAndWait();
			if (result.get() == ButtonType.OK) {
				resetAllDocRefIDs();
			}
		}
	}

	/**
	 * Renumbers in a fixed chain: organisations, account reports, pool reports, NIL reports, then
	 * links. Each step receives the number returned by the previous one, so changing the order
	 * changes which items get which numbers.
	 */
	private void resetAllDocRefIDs() {
		boolean isFI = isFI();

		long newRunningNumber = ((FatcaRepFiPresenter) corrOrgaView
				.getPresenter()).resetAllDocRefIDs(true, isFI, getMessageRefID(),
				currentRunningNumber);
		newRunningNumber = ((AccountReportPresenter) acctReportView
				.getPresenter()).resetAllDocRefIDs(true, isFI, getMessageRefID(),
				newRunningNumber);
		newRunningNumber = ((PoolReportPresenter) poolReportView.getPresenter())
				.resetAllDocRefIDs(true, isFI, getMessageRefID(),
						newRunningNumber);
		newRunningNumber = ((NilReportPresenter) nilReportView.getPresenter())
				.resetAllDocRefIDs(true, isFI, getMessageRefID(),
						newRunningNumber);

		newRunningNumber = linkManager.resetAllDocRefIDs(true, isFI, getMessageRefID(),
				newRunningNumber);

		// The final long value is passed as a string to setCurrentRunningNumber.
		setCurrentRunningNumber(Long.toString(newRunningNumber));
	}

	/**
	 * Clears all header fields and both combo selections. Each clear fires the listeners, and once
	 * everything is empty the status image is removed.
	 */
	@FXML
	private void clearGeneralInfoForm() {
		transmittingCountryCd_TF.clear();
		receivingCountryCombo.getSelectionModel().clearSelection();
		docTypeCombo.getSelectionModel().clearSelection();

		messageReferenceIDTF.clear();
		reportingPeriodTF.clear();
		corrMessageReferenceIDTF.clear();
		sendingFI_GIINTF.clear();
		contactIDTF.clear();
	}

	/**
	 * Empty override; this presenter styles no buttons through it.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	/**
	 * Offers to add data from an XML 2.0 file or from an Excel source without clearing the form;
	 * the choice goes to handleAddResult.
	 */
	@FXML
	private void handleAddDataClick() {
		List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(new CommandLinksDialog.CommandLinksButtonType(
				"Add data from FATCA XML 2.0 payload file",
				"Here you choose an existing FATCA XML 2.0 file to be added.",
				true), new CommandLinksDialog.CommandLinksButtonType(
				"Add data from Excel data source",
				"Here you add relevant data from a provided excel sheet",
				false), new CommandLinksDialog.CommandLinksButtonType("Cancel",
				"Nothing to do for now.", false));

		CommandLinksDialog dlg = new CommandLinksDialog(links);
		dlg.setTitle("Add data");
		dlg.getDialogPane().setContentText(
				"Please select your source for the import?");

		// ifPresent also covers the Cancel link, which handleAddResult ignores.
		dlg.showAndWait().ifPresent(this::handleAddResult);
	}

	/**
	 * The code expects the link created with the default flag to carry OK_DONE, and matches the
	 * Excel link by its exact label. Renaming that label breaks the dispatch. Cancel matches
	 * neither branch.
	 */
	private void handleAddResult(ButtonType result) {

		if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
			handleLoadClick(true);
		} else if (result.getText().equals(
				"Add data from Excel data source")) {
			handleLoadExtendedXLSClick(true);
		}
	}

	/**
	 * Offers load, void, correct, and the 1.1 import; handleLoadResult dispatches the choice.
	 */
	@FXML
	private void handleLoadXMLClick() {
		List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(new CommandLinksDialog.CommandLinksButtonType(
				"Import FATCA XML 2.0 payload file",
				"Here you choose an existing FATCA XML 2.0 file to be loaded.",
				true), new CommandLinksDialog.CommandLinksButtonType(
				"Void a FATCA XML 2.0 payload file",
				"Here you choose an existing FATCA XML 2.0 file to be voided.",
				false), new CommandLinksDialog.CommandLinksButtonType(
				"Correct a FATCA XML 2.0 payload file",
				"Here you choose an existing FATCA XML 2.0 file to be corrected.",
				false), new CommandLinksDialog.CommandLinksButtonType(
				"Import FATCA XML 1.1 payload file",
				"Here you choose an existing FATCA XML 1.1 file to be loaded.",
				false), new CommandLinksDialog.CommandLinksButtonType("Cancel",
				"Nothing to do for now.", false));

		CommandLinksDialog dlg = new CommandLinksDialog(links);
		dlg.setTitle("Load data");
		dlg.getDialogPane().setContentText(
				"Please select your source for the import?");

		dlg.showAndWait().ifPresent(this::handleLoadResult);
	}

	/**
	 * Replaces the form with Excel data through the extended loader.
	 */
	@FXML
	private void handleExcelImport() {
		handleLoadExtendedXLSClick(false);
	}

	/**
	 * Hands the Excel export dialog to manager.
	 */
	@FXML
	private void handleExcelExport() {
		manager.showXLSExportExcelDialog(false);
	}

	/**
	 * Excel import through the loader dialog. Without a custom config, the sheet is chosen from
	 * the version stored in the xlsm file. Sheet 1612 goes to handleLoadXLSClick; any other sheet
	 * runs ExcelImportService with the extended importer. After a successful import, addData
	 * chooses between addFATCAOECD and setFatcaOECD.
	 */
	private void handleLoadExtendedXLSClick(boolean addData) {
		// XTend XLSM Template Loader
		boolean isNil = false;
		logger.debug("handleExcelImport");

		// Blocks until the loader dialog closes. Nothing happens unless its presenter reports that
		// OK was clicked.
		loaderStage.showAndWait();

		if (((TemplateLoaderPresenter) loaderView.getPresenter()).isOkClicked()) {
			TemplateLoaderPresenter loaderPresenter = (TemplateLoaderPresenter) loaderView
					.getPresenter();

			String xlsmFileName = loaderPresenter.getXlsmFileName();
			String excelConfigFileName = loaderPresenter
					.getExcelConfigFileName();
			String excelConfigSheet = loaderPresenter.getExcelConfigSheet();
			boolean isCustomConfig = loaderPresenter.isCustomConfigUsed();

			File xlsmFile = new File(xlsmFileName);
			// A missing xlsm file ends the action without a message.
			if (xlsmFile.exists()) {

				// The password is stored with setPassword so that both the version read and the
				// service can use it. Cancel converts to an empty string, so a cancelled prompt
				// stores an empty password.
				if (xlsmUtils.isPasswordRequired(xlsmFile)) {
					Dialog<String> dialog = new Dialog<>();
					dialog.setTitle("Password");
					dialog.setHeaderText("This file requires a password.");
					dialog.setContentText("Please enter password:");

					dialog.setGraphic(new ImageView(this.getClass()
							.getResource("lock.png").toString()));

					// Set the button types.
					ButtonType loginButtonType = new ButtonType("Decrypt",
							ButtonBar.ButtonData.OK_DONE);
					dialog.getDialogPane()
							.getButtonTypes()
							.addAll(loginButtonType, ButtonType.CANCEL);

					// Create the password UI components.
					GridPane grid = new GridPane();
					grid.setHgap(10);
					grid.setVgap(10);
					grid.setPadding(new Insets(20, 150, 10, 10));

					PasswordField password = new PasswordField();
					password.setPromptText("Password");

					grid.add(new Label("Password:"), 0, 0);
					grid.add(password, 1, 0);

					// Enable/Disable decrypt button depending on whether a
					// password was entered.
					Node loginButton = dialog.getDialogPane().lookupButton(
							loginButtonType);
					// Decrypt stays disabled until a non-blank password is typed.
					loginButton.setDisable(true);

					password.textProperty().addListener(
							(observable, oldValue, newValue) -> {
								loginButton.setDisable(newValue.trim().isEmpty());
							});

					dialog.getDialogPane().setContent(grid);

					// Request focus on the password field by default.
					Platform.runLater(() -> password.requestFocus());

					// Return the entered password when the decrypt button is
					// clicked.
					dialog.setResultConverter(dialogButton -> {
						if (dialogButton == loginButtonType) {
							return password.getText();
						}
						return "";
					});

					Optional<String> result = dialog.showAndWait();

					result.ifPresent(name -> {
						setPassword(result.get());
					});
				}

				if (!isCustomConfig) {
					// the config sheet depends on the version stored in the
					// xlsm file
					ArrayList<String> errors = new ArrayList<>();
					String xlsmVersion = xlsmUtils.getVersion(xlsmFile,
							getPassword(), errors);

					// An unreadable version aborts with a hint to use a custom configuration; the
					// details are only logged.
					if (!Objects.nonNull(xlsmVersion)) {
						logger.error("Cannot read version from file: "
								+ xlsmFile.getName());

						logger.error(String.join("\n", errors));

						manager.showError(
								"Import Excel failed",
								"Cannot read version from file: "
										+ xlsmFile.getName(),
								"Please use custom configuration!", "OK");
						return;
					}

					// Version mapping: FATCA_1902_S or 1612 selects sheet 1612; FATCA_1902_M or
					// 1802 selects FATCA_1902_M; FATCA_1902_NIL or 1706 selects FATCA_1902_NIL and
					// marks a NIL import. Any other version keeps the sheet chosen in the dialog.
					if ("FATCA_1902_S".equals(xlsmVersion)
							|| "1612".equals(xlsmVersion)) {
						excelConfigSheet = "1612";
					}
					if ("FATCA_1902_M".equals(xlsmVersion) || "1802".equals(xlsmVersion)) {
						excelConfigSheet = "FATCA_1902_M";
					}
					if ("FATCA_1902_NIL".equals(xlsmVersion) || "1706".equals(xlsmVersion)) {
						excelConfigSheet = "FATCA_1902_NIL";
						isNil = true;
					}
				}

				// Sheet 1612 passes the chosen file to handleLoadXLSClick. That method clears or
				// merges on its own and asks again for a password when the file needs one.
				if ("1612".equalsIgnoreCase(excelConfigSheet)) {
					handleLoadXLSClick(addData, xlsmFile);
				} else {

					// The form is cleared before the config check, so when replacing, a missing
					// config still leaves an empty form.
					if (!addData) {
						clearForm();
					}
					ExcelImportService<FATCAOECD> impService = new ExcelImportService<FATCAOECD>();

					impService.setPassword(getPassword());
					impService.setImportFile(xlsmFile);
					// Type 32 for NIL templates and 1 otherwise. isNil is set only by the version
					// mapping, so custom configurations always import with type 1.
					impService.setType(isNil ? 32 : 1);

					// getExcelConfig receives the custom file name, the custom flag and both
					// default paths. A null or missing result ends the action with an error
					// dialog.
					File excelConfig = xTenExcelUtils.getExcelConfig(
							excelConfigFileName, isCustomConfig,
							defClassPath, defRessourcePath);

					if (!Objects.nonNull(excelConfig) || !excelConfig.exists()) {
						manager.showError("Import Excel failed",
								"Cannot read from file: "
										+ excelConfigFileName,
								"Missing Configuration file!", "OK");
						return;
					}

					impService.setExcelTemplateConfigFile(excelConfig);
					impService.setExcelTemplateConfigSheet(excelConfigSheet);
					impService.setExcelImporter(xTenExcelUtils);

					ProgressPresenter pgp = (ProgressPresenter) progressView
							.getPresenter();
					pgp.getTextProperty().bind(impService.messageProperty());

					detailsArea.textProperty().bind(impService.messageProperty());

					impService.setOnSucceeded(event -> {
						pgp.getTextProperty().unbind();
						detailsArea.textProperty().unbind();

						ImportServiceResult<FATCAOECD> result = (ImportServiceResult<FATCAOECD>) impService
								.getValue();
						FATCAOECD fatcaOECD = result.getXMLType();

						popover.hide();
						String errorMessage = result.getErrorMessage();

						if (Objects.nonNull(errorMessage)
								&& !errorMessage.isEmpty()) {

							detailsArea.setText("Import of file: "
									+ xlsmFile.getName() + " failed!"
									+ "\n\n" + errorMessage);
						} else {
							detailsArea.setText("No Errors during import of file: "
									+ xlsmFile.getName());

						}

						if (Objects.nonNull(fatcaOECD)) {

							if (errorMessage.isEmpty()) {

								// Warnings do not block loading: the data is applied with or
								// without a message, and only the notification differs.
								if(addData){
									addFATCAOECD(fatcaOECD);
								} else {
									setFatcaOECD(fatcaOECD);
								}

								manager.showNotification("Import successful",
										"File " + xlsmFile.getName()
												+ " imported with no errors or warnings.",
										true);

							} else {
								if(addData){
									addFATCAOECD(fatcaOECD);
								} else {
									setFatcaOECD(fatcaOECD);
								}
								manager.showWarning(
										"Excel Import with Warnings!",
										errorMessage,
										"Import of File: "
												+ xlsmFile.getName()
												+ " done with warnings.", "OK");
								detailsArea.setText(errorMessage);
							}
						} else {
							manager.showError(
									"Excel Import Failed!",
									errorMessage,
									"Import of File: " + xlsmFile.getName()
											+ " failed", "OK");
							detailsArea.setText(errorMessage);
						}
					});
					impService.setOnFailed(event -> {
						detailsArea.textProperty().unbind();

						List<String> errors = new ArrayList<>();
						errors.add("Unexpected error occured, check application log for further details: "
								+ impService.getException().toString());
						logger.error("Unexpected error occured",
								impService.getException());

						if (errors.size() > 0) {
							manager.showValidationError2("Errors during import",
									errors);
						}
					});

					impService.start();

					popover.setAutoHide(false);
					showPopOver(progressView, null, detailsArea,
							PopOver.ArrowLocation.RIGHT_CENTER);

					// The folder is remembered right after the service starts.
					Utils.setLastUsedFolder(xlsmFile.getParent());
				}
			}

		}
	}

	/**
	 * Dispatches the load dialog choice. OK_DONE belongs to the default load link; the other links
	 * match their exact labels, and Cancel falls through.
	 */
	private void handleLoadResult(ButtonType result) {

		if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
			handleLoadClick(false);
		} else if (result.getText().equals(
				"Correct a FATCA XML 2.0 payload file")) {
			handleCorrectClick();
		} else if (result.getText()
				.equals("Void a FATCA XML 2.0 payload file")) {
			handleVoidClick();
		} else if (result.getText().equals(
				"Import FATCA XML 1.1 payload file")) {
			handleLoadLegacyClick();

		}
	}

	@Deprecated
	private void handleLoadLegacyXLSClick() {

		logger.debug("handleLoadLegacyXLSClick");
		File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}

		initFC("Select Excel File", iniDir, null,
				new FileChooser.ExtensionFilter("XLSM", "*.xlsm"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File xlsmFile = fC.showOpenDialog(manager.getStage());

		if (xlsmFile != null) {

			clearForm();
			ExcelImportService<FATCAOECD> impService = new ExcelImportService<FATCAOECD>();
			impService.setImportFile(xlsmFile);
			impService.setType(2);

			impService.setExcelImporter(xlsmUtils);

			ProgressPresenter pgp = (ProgressPresenter) progressView
					.getPresenter();
			pgp.getTextProperty().bind(impService.messageProperty());

			detailsArea.textProperty().bind(impService.messageProperty());

			impService
					.setOnSucceeded(event -> {
						pgp.getTextProperty().unbind();
						detailsArea.textProperty().unbind();

						ImportServiceResult<FATCAOECD> result = (ImportServiceResult<FATCAOECD>) impService
								.getValue();
						FATCAOECD fatcaOECD = result.getXMLType();

						popover.hide();
						String errorMessage = result.getErrorMessage();

						if (Objects.nonNull(errorMessage)
								&& !errorMessage.isEmpty()) {
							detailsArea.setText("Errors during file: "
									+ xlsmFile.getName() + " failed!"
									+ "\n\n" + errorMessage);
						} else {
							detailsArea.setText("No Errors during import of file: "
									+ xlsmFile.getName());
						}

						if (Objects.nonNull(fatcaOECD)
								&& errorMessage.isEmpty()) {
							setFatcaOECD(fatcaOECD);

							manager.showNotification("Import successfull",
									"File " + xlsmFile.getName()
											+ " imported with no errors or warnings.",
									true);

						} else if (Objects.nonNull(fatcaOECD)
								&& !errorMessage.isEmpty()) {
							setFatcaOECD(fatcaOECD);
							manager.showWarning("Excel Import with Warnings!",
									errorMessage, "Import of File: "
											+ xlsmFile.getName()
											+ " done with warnings.", "OK");
							detailsArea.setText(errorMessage);
						} else {
							manager.showError("Excel Import Failed!",
									errorMessage, "Import of File: "
											+ xlsmFile.getName() + " failed",
									"OK");
							detailsArea.setText(errorMessage);
						}
					});
			impService.setOnFailed(event -> {
				detailsArea.textProperty().unbind();

				List<String> errors = new ArrayList<>();
				errors.add("Unexpected error occured, check application log for further details: "
						+ impService.getException().toString());
				logger.error("Unexpected error occured",
						impService.getException());

				if (errors.size() > 0) {
					manager.showValidationError2("Errors during import", errors);
				}
			});

			impService.start();

			popover.setAutoHide(false);
			showPopOver(progressView, null, detailsArea,
					PopOver.ArrowLocation.RIGHT_CENTER);

		}
	}

	private void handleLoadXLSClick(boolean addData) {
		handleLoadXLSClick(addData, null);
	}

	/**
	 * Imports an xlsm file with xlsmUtils as type 1; a null file opens a file dialog first.
	 * handleLoadExtendedXLSClick calls this with the file already chosen for sheet 1612.
	 */
	@Deprecated
	private void handleLoadXLSClick(boolean addData, File xlsmFile) {
		logger.debug("handleLoadXLSClick");

		if(Objects.isNull(xlsmFile)){
			File iniDir = Utils.getLastUsedFolderAsFile();

			if (Objects.isNull(iniDir)) {
				iniDir = new File(masterdata.getWorkingDirectory());
			}

			initFC("Select Excel File", iniDir, null,
					new FileChooser.ExtensionFilter("XLSM", "*.xlsm"),
					new FileChooser.ExtensionFilter("All File", "*.*"));

			xlsmFile = fC.showOpenDialog(manager.getStage());
		}

		if (xlsmFile != null) {


			// Cleared only when replacing; with addData the result is merged by addFATCAOECD.
			if (!addData) {
				clearForm();
			}
			ExcelImportService<FATCAOECD> impService = new ExcelImportService<FATCAOECD>();

			if (xlsmUtils.isPasswordRequired(xlsmFile)) {
				Dialog<String> dialog = new Dialog<>();
				dialog.setTitle("Password");
				dialog.setHeaderText("This file requires a password.");
				dialog.setContentText("Please enter password:");

				dialog.setGraphic(new ImageView(this.getClass().getResource(
						"lock.png").toString()));

				// Set the button types.
				ButtonType loginButtonType = new ButtonType("Decrypt",
						ButtonBar.ButtonData.OK_DONE);
				dialog.getDialogPane().getButtonTypes()
						.addAll(loginButtonType, ButtonType.CANCEL);

				// Create the password UI components.
				GridPane grid = new GridPane();
				grid.setHgap(10);
				grid.setVgap(10);
				grid.setPadding(new Insets(20, 150, 10, 10));

				PasswordField password = new PasswordField();
				password.setPromptText("Password");

				grid.add(new Label("Password:"), 0, 0);
				grid.add(password, 1, 0);

				// Enable/Disable decrypt button depending on whether a
				// password was entered.
				Node loginButton = dialog.getDialogPane().lookupButton(
						loginButtonType);
				loginButton.setDisable(true);

				password.textProperty().addListener(
						(observable, oldValue, newValue) -> {
							loginButton.setDisable(newValue.trim().isEmpty());
						});

				dialog.getDialogPane().setContent(grid);

				// Request focus on the password field by default.
				Platform.runLater(() -> password.requestFocus());

				// Return the entered password when the decrypt button is
				// clicked.
				dialog.setResultConverter(dialogButton -> {
					if (dialogButton == loginButtonType) {
						return password.getText();
					}
					// Cancel converts to an empty string, so a cancelled prompt still sets an
					// empty password on the service.
					return "";
				});

				Optional<String> result = dialog.showAndWait();

				result.ifPresent(name -> {
					impService.setPassword(result.get());
				});
			}
			// The name is captured once here and used in every message below.
			String fileNameForLogging = xlsmFile.getName();
			impService.setImportFile(xlsmFile);
			// Type 1 with xlsmUtils as importer, whereas the extended path uses xTenExcelUtils.
			impService.setType(1);

			impService.setExcelImporter(xlsmUtils);

			ProgressPresenter pgp = (ProgressPresenter) progressView
					.getPresenter();
			pgp.getTextProperty().bind(impService.messageProperty());

			detailsArea.textProperty().bind(impService.messageProperty());

			impService
					.setOnSucceeded(event -> {
						pgp.getTextProperty().unbind();
						detailsArea.textProperty().unbind();

						ImportServiceResult<FATCAOECD> result = (ImportServiceResult<FATCAOECD>) impService
								.getValue();
						FATCAOECD fatcaOECD = result.getXMLType();

						popover.hide();
						String errorMessage = result.getErrorMessage();

						if (Objects.nonNull(errorMessage)
								&& !errorMessage.isEmpty()) {
							detailsArea.setText("Errors during file: "
									+ fileNameForLogging + " failed!"
									+ "\n\n" + errorMessage);
						} else {
							detailsArea.setText("No Errors during import of file: "
									+ fileNameForLogging);
						}

						if (Objects.nonNull(fatcaOECD)) {

							if (errorMessage.isEmpty()) {
								if(addData){
									addFATCAOECD(fatcaOECD);
								} else {
									setFatcaOECD(fatcaOECD);
								}
								manager.showNotification("Import successfull",
										"File " + fileNameForLogging
												+ " imported with no errors or warnings.",
										true);

							} else {
								if(addData){
									addFATCAOECD(fatcaOECD);
								} else {
									setFatcaOECD(fatcaOECD);
								}
								manager.showWarning(
										"Excel Import with Warnings!",
										errorMessage,
										"Import of File: "
												+ fileNameForLogging
												+ " done with warnings.", "OK");
								detailsArea.setText(errorMessage);
							}
						} else {
							manager.showError(
									"Excel Import Failed!",
									errorMessage,
									"Import of File: " + fileNameForLogging
											+ " failed", "OK");
							detailsArea.setText(errorMessage);
						}
					});
			impService.setOnFailed(event -> {
				detailsArea.textProperty().unbind();

				List<String> errors = new ArrayList<>();
				errors.add("Unexpected error occurred, check application log for further details: "
						+ impService.getException().toString());
				logger.error("Unexpected error occurred",
						impService.getException());

				if (errors.size() > 0) {
					manager.showValidationError2("Errors during import", errors);
				}
			});

			impService.start();

			popover.setAutoHide(false);
			showPopOver(progressView, null, detailsArea,
					PopOver.ArrowLocation.RIGHT_CENTER);
		}
	}

	/**
	 * Public entry that replaces the form with a FATCA XML 2.0 file. It validates against the 2.0
	 * schema first, then imports as type 1. Unlike handleLoad, it shows no file dialog and does
	 * not update the last used folder.
	 */
	public void loadXML(File fatcaXmlFile) {
		if (fatcaXmlFile != null) {

			clearForm();
			ArrayList<String> errors = new ArrayList<String>();
			// check if it is a valid FATCA message
			boolean cont = validatedCmd.invoke(fatcaXmlFile.getAbsolutePath(),
					"/ch/section11/tr/xsd/fatcaxml2/FatcaXML_v2.0.xsd",
					"resources/xsd/fatcaxml2/FatcaXML_v2.0.xsd", errors)
					.isValid();

			// An invalid file stops here, and the schema errors are shown in both an error dialog
			// and detailsArea.
			if (cont) {
				XMLImportService<FATCAOECD> impService = new XMLImportService<>();
				impService.setImportFile(fatcaXmlFile);
				impService.setType(1);
				impService.setImporter(fatca2Utils);

				ProgressPresenter pgp = (ProgressPresenter) progressView
						.getPresenter();
				pgp.getTextProperty().bind(impService.messageProperty());

				detailsArea.textProperty().bind(impService.messageProperty());

				impService
						.setOnSucceeded(event -> {
							pgp.getTextProperty().unbind();
							detailsArea.textProperty().unbind();

							ImportServiceResult<FATCAOECD> result = (ImportServiceResult<FATCAOECD>) impService
									.getValue();
							FATCAOECD fatcaOECD = result.getXMLType();

							popover.hide();
							String errorMessage = result.getErrorMessage();

							if (Objects.nonNull(errorMessage)
									&& !errorMessage.isEmpty()) {
								detailsArea.setText("Errors during file: "
										+ fatcaXmlFile.getName()
										+ " failed!"
										+ "\n\n" + errorMessage);
							} else {
								detailsArea.setText("No Errors during import of file: "
										+ fatcaXmlFile.getName());
							}

							if (Objects.nonNull(fatcaOECD)) {

								if (errorMessage.isEmpty()) {
									setFatcaOECD(fatcaOECD);
									setFileInfo(fatcaXmlFile);

									manager.showNotification(
											"Loading successfull",
											"File " + fatcaXmlFile.getName()
													+ " loaded,", true);

								} else {
									setFatcaOECD(fatcaOECD);
									setFileInfo(fatcaXmlFile);
									manager.showWarning(
											"Loaded with Warnings!",
											errorMessage,
											"Loading file: "
													+ fatcaXmlFile.getName()
													+ " done with warnings.",
											"OK");
									detailsArea.setText(errorMessage);
								}
							} else {
								manager.showError(
										"Loading Failed!",
										errorMessage,
										"Loading file: "
												+ fatcaXmlFile.getName()
												+ " failed", "OK");
								detailsArea.setText(errorMessage);
							}
						});
				impService.setOnFailed(event -> {
					detailsArea.textProperty().unbind();

					errors.add("Unexpected error occurred, check application log for further details: "
							+ impService.getException().toString());
					logger.error("Unexpected error occurred",
							impService.getException());

					if (errors.size() > 0) {
						manager.showValidationError2("Errors during import",
								errors);
					}
				});

				impService.start();
				popover.setAutoHide(false);

			} else {
				manager.showError(
						"Loading Failed!",
						"No valid FATCA XML file" + "\n\n" + String.join("\n", errors),
						"Loading file: " + fatcaXmlFile.getName() + " failed",
						"OK");
				detailsArea.setText("Loading file: "
						+ fatcaXmlFile.getName()
						+ " failed!"
						+ "\n\n"
						+ "No valid FATCA 2.0 XML file"
						+ "\n\n" + String.join("\n", errors));
			}
		}

	}

	/**
	 * Voids every .xml file in a chosen folder. Each file valid against the 2.0 schema becomes a
	 * FATCA_3 report through generateReportfromFile and is written to a void subfolder as
	 * VOID_name. Invalid files are only logged as skipped.
	 */
	@FXML
	private void handleBatchVoid() {

		File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}

		initDC("Select Folder containing XML files to void.", iniDir);

		File folder = dC.showDialog(manager.getStage());

		if (Objects.nonNull(folder)) {

			// The extension test ignores case, so a.XML is included; subfolders are not searched.
			String[] fileList = folder.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					if (Objects.nonNull(name)) {
						return name.toLowerCase().endsWith(".xml");
					} else {
						return false;
					}
				}
			});

			Path voidFolderPath = Paths.get(folder.getAbsolutePath(), "void");
			File voidFolder = voidFolderPath.toFile();

			// A failed creation of the void folder is only logged, and processing goes on.
			if (!voidFolder.exists()) {
				try {
					Files.createDirectory(voidFolderPath);
				} catch (IOException e) {
					logger.error("Failed to create folder: " + voidFolderPath, e);
				}
			}

			// One list gathers validation, generation and export messages for all files. Any entry
			// at the end turns the summary into an error dialog.
			ArrayList<String> errors = new ArrayList<String>();
			// process each file to void
			for (String xmlFile : fileList) {

				File fatcaXmlFile = Paths.get(folder.getAbsolutePath(), xmlFile)
						.toFile();
				boolean cont = validatedCmd.invoke(
						fatcaXmlFile.getAbsolutePath(),
						"/ch/section11/tr/xsd/fatcaxml2/FatcaXML_v2.0.xsd",
						"resources/xsd/fatcaxml2/FatcaXML_v2.0.xsd", errors)
						.isValid();

				if (cont) { // file is valid so we process it

					logger.debug("voiding file: " + xmlFile);

					FATCAOECD payload = fatca2Utils
							.generateReportfromFile(fatcaXmlFile,
									FatcaDocTypeIndicEnumType.FATCA_3, errors,
									true);

					// Example: folder/in.xml is written to folder/void/VOID_in.xml.
					File fatcaXmlFileOut = Paths.get(voidFolderPath.toString(),
							"VOID_" + xmlFile).toFile();

					fatca2Utils.exportPayload(payload, fatcaXmlFileOut, errors);

				} else {
					logger.error("SKIPPED! No valid FATCA 2.0 XML file: "
							+ xmlFile);
				}

			}

			if (errors.size() > 0) {
				manager.showValidationError("Errors during bulk void!", errors);
				detailsArea.setText(String.join("\n", errors));
			} else {
				manager.showNotification("Bulk Void done.",
						"No errors during processing", true);
			}

			Utils.setLastUsedFolder(folder.getPath());
		}
	}

	/**
	 * Shared XML loader behind load, void, correct and the 1.1 import. It picks a file, checks it
	 * against the given schema (class-path and file path), and imports it in the background with
	 * the given type code. On success it replaces or merges the form and shows the file labels.
	 */
	private void handleLoad(String title, int type, String schemaJARPath,
						   String schemaPath, boolean addData) {
		File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}

		initFC(title, iniDir, null, new FileChooser.ExtensionFilter("XML",
						"*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		xmlPayload = fC.showOpenDialog(manager.getStage());

		if (xmlPayload != null) {

			// Cleared before validation when replacing, so a rejected file leaves an empty form.
			if (!addData) {
				clearForm();
			}
			ArrayList<String> errors = new ArrayList<String>();
			boolean cont = validatedCmd.invoke(xmlPayload.getAbsolutePath(),
					schemaJARPath, schemaPath, errors).isValid();
			if (cont) {
				XMLImportService<FATCAOECD> impService = new XMLImportService<>();
				impService.setImportFile(xmlPayload);
				// Callers pass 1 for load, 2 for void, 4 for correct and 8 for the 1.1 import; the
				// code is handed to the service unchanged.
				impService.setType(type);
				impService.setImporter(fatca2Utils);

				ProgressPresenter pgp = (ProgressPresenter) progressView
						.getPresenter();
				pgp.getTextProperty().bind(impService.messageProperty());

				detailsArea.textProperty().bind(impService.messageProperty());

				impService
						.setOnSucceeded(event -> {
							pgp.getTextProperty().unbind();
							detailsArea.textProperty().unbind();

							ImportServiceResult<FATCAOECD> result = (ImportServiceResult<FATCAOECD>) impService
									.getValue();
							FATCAOECD fatcaOECD = result.getXMLType();

							popover.hide();
							String errorMessage = result.getErrorMessage();

							if (Objects.nonNull(errorMessage)
									&& !errorMessage.isEmpty()) {
								detailsArea.setText("Errors during file: "
										+ xmlPayload.getName()
										+ " failed!"
										+ "\n\n" + errorMessage);
							} else {
								detailsArea.setText("No Errors during import of file: "
										+ xmlPayload.getName());
							}

							if (Objects.nonNull(fatcaOECD)) {

								if (errorMessage.isEmpty()) {
									// Loaded data is applied on warnings too; only the dialog that
									// follows differs.
									if(addData){
										addFATCAOECD(fatcaOECD);
									} else {
										setFatcaOECD(fatcaOECD);
									}
									setFileInfo(xmlPayload);
									manager.showNotification(
											"Loading successfull",
											"File " + xmlPayload.getName()
													+ " loaded,", true);

								} else {
									if(addData){
										addFATCAOECD(fatcaOECD);
									} else {
										setFatcaOECD(fatcaOECD);
									}
									setFileInfo(xmlPayload);
									manager.showWarning(
											"Loaded with Warnings!",
											errorMessage,
											"Loading file: "
													+ xmlPayload.getName()
													+ " done with warnings.",
											"OK");
									detailsArea.setText(errorMessage);
								}
							} else {
								manager.showError(
										"Loading Failed!",
										errorMessage,
										"Loading file: "
												+ xmlPayload.getName()
												+ " failed", "OK");
								detailsArea.setText(errorMessage);
							}
						});
				impService.setOnFailed(event -> {
					detailsArea.textProperty().unbind();

					errors.add("Unexpected error occurred, check application log for further details: "
							+ impService.getException().toString());
					logger.error("Unexpected error occurred",
							impService.getException());

					if (errors.size() > 0) {
						manager.showValidationError2("Errors during import",
								errors);
					}
				});

				impService.start();
				popover.setAutoHide(false);
				showPopOver(progressView, null, detailsArea,
						PopOver.ArrowLocation.RIGHT_CENTER);

			} else {
				manager.showError(
						"Loading Failed!",
						"No valid FATCA XML file file" + "\n\n"
								+ String.join("\n", errors), "Loading file: "
								+ xmlPayload.getName() + " failed", "OK");
				detailsArea.setText("Loading file: "
						+ xmlPayload.getName()
						+ " failed!"
						+ "\n\n"
						+ "No valid FATCA 2.0 XML file"
						+ "\n\n" + String.join("\n", errors));
			}
			// The folder is remembered whether or not the file validated.
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}

	/**
	 * Opens the documentation dialog and, after OK, writes PDFs in the chosen mode: one document
	 * for the whole payload, one file per account or substantial owner, or one file per reporting
	 * group. On failure a hint to check the logs is added to the errors.
	 */
	@FXML
	private void handleCreateDocumentation() {
		logger.debug("handleCreateDocumentation");

		docuStage.showAndWait();

		DocumentationPresenter docPresenter = (DocumentationPresenter) docuView
				.getPresenter();

		if (docPresenter.isOkClicked()) {

			docPresenter.isSingleFileDocumentation();
			String path = docPresenter.getPathInformation();
			boolean isFileCreated = false;
			boolean isPDF = false;
			List<String> errors = new ArrayList<String>();

			// The selected index is compared with the presenter's three mode constants. An index
			// that matches none leaves isFileCreated false, which is reported as a failure.
			int fileType = docPresenter.getSelectedIndex();
			if (fileType == DocumentationPresenter.SINGLE_FILE) {
				isFileCreated = generateOnePageDocu(path, errors, getContact());
				// Only the single-document mode flags the result as PDF for the link notification.
				isPDF = true;
			} else if (fileType == DocumentationPresenter.MULTIPLE_FILES) {
				isFileCreated = generateSingleFilesDocu(path, errors,
						docPresenter.anonymizeNames());
			} else if (fileType == DocumentationPresenter.PER_REPORTING_FI) {
				isFileCreated = generatePerRepFIDocu(path, errors,
						docPresenter.anonymizeNames(), getContact());
			}

			if (!isFileCreated) {
				errors.add("Please also check log files for further information.");
				manager.showValidationError2("Documentation Creation Failed",
						errors);
			} else {
				manager.showLinkNotification("Documentation Generated", path,
						isPDF);
			}

		}

	}

	/**
	 * Writes one PDF per reporting group into folderName. Each PDF gets a payload with the full
	 * message spec and a single body holding the group's reporting FI and that group only. Returns
	 * false when the folder is missing or not writable, or when any exception occurs; the
	 * exception message is then added to errors.
	 */
	private boolean generatePerRepFIDocu(String folderName,
			List<String> errors, boolean anonymizeNames, String contact) {
		boolean retVal = true;
		ObjectFactory objectFactory = new ObjectFactory();
		try {
			File pdfFolder = new File(folderName);
			if (pdfFolder.exists() && pdfFolder.canWrite()) {
				// Built without new document reference IDs; the test mapping follows the licence.
				FATCAOECD payload = generateFatcaOECD(false,
						manager.getLicense().isTestVersion(), false);
				MessageSpecType msgRefID = payload.getMessageSpec();
				List<FatcaType> crsList = payload.getFATCA();
				// A running index over all groups of all bodies, starting at 1, keeps file names
				// distinct when one FI has several groups.
				int fileIndex = 0;
				if (!crsList.isEmpty()) {
					for (FatcaType crsBody : crsList) {
						List<FatcaType.ReportingGroup> repFIList = crsBody
								.getReportingGroup();
						for (FatcaType.ReportingGroup reportingGroup : repFIList) {
							FATCAOECD tmpPayload = objectFactory.createFATCAOECD();
							// we always attach the message spec header
							// (sender, reporting period,...)
							tmpPayload.setMessageSpec(msgRefID);

							tmpPayload.setVersion(payload.getVersion());

							FatcaType crsBodyType = objectFactory
									.createFatcaType();
							crsBodyType.setReportingFI(crsBody.getReportingFI());
							crsBodyType.getReportingGroup()
									.add(reportingGroup);

							tmpPayload.getFATCA().add(crsBodyType);

							// Named "<first TIN>_<first name>_<running index>.pdf". The characters \ / : * ? " < >
							// | are removed before the file is created, so "A/B:C" becomes "ABC".
							String fileName = crsBody.getReportingFI().getTIN(0)
									+ "_"
									+ crsBody.getReportingFI().getName(0)
									+ "_" + (++fileIndex) + ".pdf";
							File outFile = new File(pdfFolder.getPath()
									+ File.separator
									+ fileName.replaceAll(
											"[\\\\/:*?\"<>|]",
											""));

							logger.debug("writing: " + outFile.getPath());
							pdfPrinter.printSingleDocument(tmpPayload,
									outFile, errors, contact);
						}
					}
				}
			} else {
				retVal = false;
			}

		} catch (Exception e) {
			retVal = false;
			errors.add(e.getMessage());
			logger.error("Cannot write files", e);
		}
		return retVal;
	}

	/**
	 * Writes one PDF per substantial owner of each account, or one per account that has no owners,
	 * named accountnumber_name.pdf. With anonymize set, the name part is replaced by its
	 * upper-case SHA-256 hex digest. Returns false for a missing or read-only folder, or on any
	 * exception.
	 */
	private boolean generateSingleFilesDocu(String folderName,
			List<String> errors, boolean anonymize) {

		boolean retVal = true;
		try {
			File pdfFolder = new File(folderName);
			if (pdfFolder.exists() && pdfFolder.canWrite()) {
				FATCAOECD payload = generateFatcaOECD(false,
						manager.getLicense().isTestVersion(), false);
				// Formatted with dF. A missing reporting period makes this throw, and the catch
				// turns that into a false result with the message in errors.
				String repPeriod = dF.format(payload.getMessageSpec()
						.getReportingPeriod().toGregorianCalendar().getTime());
				String msgRefID = payload.getMessageSpec().getMessageRefId();
				String contact = payload.getMessageSpec().getContact();
				List<FatcaType> fatcaList = payload.getFATCA();
				for (FatcaType fatcaType : fatcaList) {

					CorrectableReportOrganisationType repFI = fatcaType
							.getReportingFI();

					List<FatcaType.ReportingGroup> repGrpList = fatcaType
							.getReportingGroup();

					for (FatcaType.ReportingGroup reportingGroup : repGrpList) {

						CorrectableReportOrganisationType spon = reportingGroup
								.getSponsor();
						CorrectableReportOrganisationType inter = reportingGroup
								.getIntermediary();
						List<CorrectableAccountReportType> acctList = reportingGroup
								.getAccountReport();

						for (CorrectableAccountReportType acct : acctList) {

							List<SubstantialOwnerType> ownerList = acct
									.getSubstantialOwner();

							// An account with owners produces only owner pages; the account holder
							// page is written only when the owner list is null or empty.
							if (Objects.nonNull(ownerList)
									&& !ownerList.isEmpty()) {
								for (SubstantialOwnerType substantialOwnerType : ownerList) {
									// name part is hashed if anonymization is requested
									String fileName = fatca2Utils
											.getAcctHoldAccountNumber(acct)
											+ "_"
											+ (anonymize ? DigestUtils
													.sha256Hex(fatca2Utils
															.getSubstantialOwnerNameForFileName(substantialOwnerType))
													.toUpperCase()
													: fatca2Utils
															.getSubstantialOwnerNameForFileName(substantialOwnerType))
											+ ".pdf";
									// Characters \ / : * ? " < > | are stripped from the name, so
									// 12/34_A:B.pdf becomes 1234_AB.pdf.
									File outFile = new File(
											pdfFolder.getPath()
													+ File.separator
													+ fileName
															.replaceAll(
																	"[\\\\/:*?\"<>|]",
																	""));
									logger.debug("writing: "
											+ outFile.getPath());

									pdfPrinter.printSinglePage(repFI, acct,
											spon, inter, repPeriod, msgRefID,
											substantialOwnerType, contact,
											outFile);
								}
							} else {

								String fileName = fatca2Utils
										.getAcctHoldAccountNumber(acct)
										+ "_"
										+ (anonymize ? DigestUtils
												.sha256Hex(
														fatca2Utils
																.getAcctHoldNameForFileName(acct))
												.toUpperCase() : fatca2Utils
												.getAcctHoldNameForFileName(acct))
										+ ".pdf";
								File outFile = new File(pdfFolder.getPath()
										+ File.separator
										+ fileName.replaceAll(
												"[\\\\/:*?\"<>|]", ""));
								logger.debug("writing: " + outFile.getPath());

								pdfPrinter.printSinglePage(repFI, acct, spon,
										inter, repPeriod, msgRefID, null,
										contact, outFile);

							}
						}
					}
				}
			} else {
				retVal = false;
			}
		} catch (Exception e) {
			errors.add(e.getMessage());
			retVal = false;
			logger.error("Cannot write files", e);
		}

		return retVal;
	}

	/**
	 * Prints the complete payload, without new document reference IDs, into one PDF at path and
	 * returns the printer's result.
	 */
	private boolean generateOnePageDocu(String path, List<String> errors,
			String contact) {
		File pdfFile = new File(path);

		FATCAOECD payload = generateFatcaOECD(false, manager.getLicense().isTestVersion(), false);

		return pdfPrinter.printSingleDocument(payload, pdfFile, errors, contact);
	}

	/**
	 * Correction load: type 4 against the 2.0 schema, always replacing the form.
	 */
	@FXML
	private void handleCorrectClick() {
		logger.debug("handleCorrectClick");
		handleLoad("Select FATCA XML 2.0 Payload File to correct", 4,
				"/ch/section11/tr/xsd/fatcaxml2/FatcaXML_v2.0.xsd",
				"resources/xsd/fatcaxml2/FatcaXML_v2.0.xsd", false);
	}

	/**
	 * Void load: type 2 against the 2.0 schema, always replacing the form.
	 */
	@FXML
	private void handleVoidClick() {
		logger.debug("handleVoidClick");
		handleLoad("Select FATCA XML 2.0 Payload File to void", 2,
				"/ch/section11/tr/xsd/fatcaxml2/FatcaXML_v2.0.xsd",
				"resources/xsd/fatcaxml2/FatcaXML_v2.0.xsd", false);
	}

	/**
	 * Plain load: type 1 against the 2.0 schema; addData decides between merging and replacing.
	 */
	private void handleLoadClick(boolean addData) {
		logger.debug("handleLoadClick");
		handleLoad("Select FATCA XML 2.0 Payload File to load", 1,
				"/ch/section11/tr/xsd/fatcaxml2/FatcaXML_v2.0.xsd",
				"resources/xsd/fatcaxml2/FatcaXML_v2.0.xsd", addData);
	}

	/**
	 * 1.1 import: type 8 against the 1.1 schema, always replacing the form.
	 */
	@FXML
	private void handleLoadLegacyClick() {
		logger.debug("handleLoadLegacyClick");
		handleLoad("Select FATCA XML 1.1 Payload File", 8,
				"/ch/section11/tr/xsd/fatcaxml1/FatcaXML_v1.1.xsd",
				"resources/xsd/fatcaxml1/FatcaXML_v1.1.xsd", false);
	}

	/**
	 * Validates the generated payload with FATCA2_0_Validator. For SG it adds local checks on the
	 * message reference ID, filer categories and account holder types. All problems are listed in
	 * detailsArea and in a dialog.
	 */
	@FXML
	private void handleCheckClick() {
		logger.debug("handleCheckClick");
		ArrayList<String> errors = new ArrayList<String>();

		// Generated without new IDs and never as test data, so a check changes neither the running
		// numbers nor the doc type.
		FATCAOECD fatcaOECD = generateFatcaOECD(false, false, false);
		FATCAValidator<FATCAOECD> vali = new FATCA2_0_Validator();
		vali.isValid(fatcaOECD,
				docTypeCombo.getSelectionModel().getSelectedItem(), errors);

		if (isSG()) {
			// The ID must be 6 letters or digits, a dot, 5 letters or digits, a dot, 2 letters, a
			// dot, and 19 digits.
			if(!(messageReferenceIDTF.getText().matches("[a-zA-Z0-9]{6}\\.[a-zA-Z0-9]{5}\\.[a-zA-Z]{2}\\.\\d{19}"))){
				errors.add("Check / regenerate message reference ID format: <GIIN><YYYYMMDDHHMMSS><2-digit incremental number>");
			}

			List<CorrectableReportOrganisationType> corrOrgaList = ((FatcaRepFiPresenter) corrOrgaView
					.getPresenter()).getReportingFIsList();
			for (CorrectableReportOrganisationType correctableReportOrganisationType : corrOrgaList) {
				if(correctableReportOrganisationType != null){
					FatcaFilerCategoryEnumType cat = correctableReportOrganisationType.getFilerCategory();
					if (cat != null) {
						// Only FATCA_602, FATCA_607 and FATCA_609 pass; a null category is not
						// reported.
						if (!cat.equals(FatcaFilerCategoryEnumType.FATCA_602)
								&& !cat.equals(FatcaFilerCategoryEnumType.FATCA_607)
								&& !cat.equals(FatcaFilerCategoryEnumType.FATCA_609)) {
							errors.add("For reporting to IRAS, the following FilerCategory value is not applicable: "
									+ cat.value() + " for FI-GIIN: "
									+ Fatca2Utils.getReportingFiTIN(correctableReportOrganisationType));
						}
					}
				}
			}

			List<CorrectableAccountReportType> acctHolderList = ((AccountReportPresenter) acctReportView
					.getPresenter()).getCorrectableAccountReportTypeList();
			for (CorrectableAccountReportType correctableAccountReportType : acctHolderList) {
				if(correctableAccountReportType != null && correctableAccountReportType.getAccountHolder() != null){
					FatcaAcctHolderTypeEnumType acctType = correctableAccountReportType.getAccountHolder().getAcctHolderType();
					if(acctType != null){
						// Only FATCA_102 and FATCA_104 pass. The account number is shown as n/a
						// when it is missing.
						if(!acctType.equals(FatcaAcctHolderTypeEnumType.FATCA_102) && !acctType.equals(FatcaAcctHolderTypeEnumType.FATCA_104)){
							errors.add("For reporting to IRAS, the following AcctHolderType value is not applicable: "
									+ acctType.value() + " account: "+ (correctableAccountReportType.getAccountNumber() != null ? correctableAccountReportType.getAccountNumber().getValue() : "n/a") );
						}
					}
				}
			}
		}

		if (errors.size() > 0) {
			// Errors are joined with a newline and bullet, and a bullet is put in front, so each
			// error shows as its own bullet line.
			String errorMsg = String.join("\n \u2022 ", errors);
			logger.debug(errorMsg);
			detailsArea.setText("Following validation checks failed:\n\n"
					+ " \u2022 " + errorMsg);
			manager.showValidationError("", errors);
		} else {
			detailsArea.setText("No errors found.");
			manager.showNotification("Validation successfull",
					"No errors found.", true);
		}
	}

	/**
	 * Merges an imported payload into the existing data without clearing. Header fields stay
	 * unchanged and the doc type is reselected from the bodies. Organisations are appended to the
	 * presenter's current lists when not yet contained, and links are reused from linkManager when
	 * one already pairs the FI with the sponsor or intermediary. The reports are then added to the
	 * child presenters, after each has received the updated organisation list.
	 */
	private void addFATCAOECD(FATCAOECD fatcaOECD){
		if (Objects.nonNull(fatcaOECD)) {

			List<FatcaType> fatcaList = fatcaOECD.getFATCA();
			if (Objects.nonNull(fatcaList) && !fatcaList.isEmpty()) {

				docTypeCombo.getSelectionModel().select(
						fatca2Utils.getDocumentType((fatcaList)));

				// These lists come from the presenter, are extended below, and go back to it
				// through addOnlyMissingPeportingFIs.
				List<CorrectableReportOrganisationType> repFIs = ((FatcaRepFiPresenter) corrOrgaView
						.getPresenter())
						.getReportingFIsList(CorrectOrgaTypeEnum.REPORTING_FI);
				List<CorrectableReportOrganisationType> sponsors = ((FatcaRepFiPresenter) corrOrgaView
						.getPresenter()).getReportingFIsList(CorrectOrgaTypeEnum.SPONSOR);
				List<CorrectableReportOrganisationType> intermeds = ((FatcaRepFiPresenter) corrOrgaView
						.getPresenter())
						.getReportingFIsList(CorrectOrgaTypeEnum.INTERMEDIARY);
				List<CorrectableAccountReportType> accountReports = new ArrayList<>();
				List<CorrectablePoolReportType> poolReports = new ArrayList<>();
				List<CorrectableNilReportType> nilReports = new ArrayList<>();

				for (FatcaType fatcaType : fatcaList) {

					if (Objects.nonNull(fatcaType)
							&& Objects.nonNull(fatcaType.getReportingFI())) {

						CorrectableReportOrganisationType reportingFI = fatcaType
								.getReportingFI();
						reportingFI
								.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI);

						CorrectableReportOrganisationType tmpRepFI;
						// An FI equal to a known one is swapped for the stored instance, so new
						// reports link to the object already listed.
						if (!repFIs.contains(reportingFI)) {
							repFIs.add(reportingFI);
							tmpRepFI = reportingFI;
						} else {
							int indexOf = repFIs.indexOf(reportingFI);
							tmpRepFI = repFIs.get(indexOf);
						}

						List<FatcaType.ReportingGroup> repGrp = fatcaType
								.getReportingGroup();
						Link link = new Link();
						for (FatcaType.ReportingGroup reportingGroup : repGrp) {
							// One ReportingFI might have multiple sponsors and
							// intermediaries
							// thats the reason for one link per reportingGroup

							CorrectableReportOrganisationType sponsor = reportingGroup
									.getSponsor();
							CorrectableReportOrganisationType intermediary = reportingGroup
									.getIntermediary();

							// Without sponsor and intermediary, the group gets a fresh link to the
							// FI only, which is not registered in linkManager.
							if (allNull(sponsor, intermediary)) {
								// both values null so we create empty links
								link = new Link();
								link.setReportingFI(tmpRepFI);

							} else {
								// The sponsor takes precedence: when both parties are set, the
								// link pairs the FI with the sponsor.
								if (Objects.nonNull(sponsor)) {
									if (!sponsors.contains(sponsor)) {
										sponsors.add(sponsor);
									}
									sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
									// The lookup uses the imported reportingFI, while a new link
									// stores tmpRepFI; the two are equal, as the indexOf lookup
									// above shows.
									link = linkManager.getLinkFromList(reportingFI,
											sponsor);

									if (Objects.isNull(link)) {
										link = new Link();
										link.setReportingFI(tmpRepFI);
										link.setOtherFI(sponsor);
										linkManager.addLink(link);
									}

								} else if (Objects.nonNull(intermediary)) {
									if (!intermeds.contains(intermediary)) {
										intermeds.add(intermediary);
									}

									intermediary
											.setInternalType(CorrectOrgaTypeEnum.INTERMEDIARY);
									link = linkManager.getLinkFromList(reportingFI,
											intermediary);

									if (Objects.isNull(link)) {
										link = new Link();
										link.setReportingFI(tmpRepFI);
										link.setOtherFI(intermediary);
										linkManager.addLink(link);
									}
								} else {
									link = new Link();
								}
							}

							// Copied into an effectively final local so that the lambdas below can
							// capture it.
							Link tmpLink = link;

							CorrectableNilReportType nilReport = reportingGroup
									.getNilReport();
							List<CorrectablePoolReportType> tmpPoolReports = reportingGroup
									.getPoolReport();
							List<CorrectableAccountReportType> tmpAccountReports = reportingGroup
									.getAccountReport();

							// NIL reports are tied to their parties by setting sponsor,
							// intermediary and FI on the report itself, while account and pool
							// reports get the link.
							if (Objects.nonNull(nilReport)) {
								nilReport.setSponsor(sponsor);
								nilReport.setIntermediary(intermediary);
								nilReport.setReportingFI(tmpRepFI);

								nilReports.add(nilReport);
							}
							if (Objects.nonNull(tmpAccountReports)
									&& !tmpAccountReports.isEmpty()) {
								tmpAccountReports.stream()
										.filter(Objects::nonNull)
										.forEach(a -> a.setLink(tmpLink));

								accountReports.addAll(tmpAccountReports);
							}
							if (Objects.nonNull(tmpPoolReports)
									&& !tmpPoolReports.isEmpty()) {
								tmpPoolReports.stream().filter(Objects::nonNull)
										.forEach(a -> a.setLink(tmpLink));

								poolReports.addAll(tmpPoolReports);
							}
						}
					}

				}

				((FatcaRepFiPresenter) corrOrgaView.getPresenter())
						.addOnlyMissingPeportingFIs(repFIs);
				((FatcaRepFiPresenter) corrOrgaView.getPresenter())
						.addOnlyMissingPeportingFIs(sponsors);
				((FatcaRepFiPresenter) corrOrgaView.getPresenter())
						.addOnlyMissingPeportingFIs(intermeds);

				((AccountReportPresenter) acctReportView.getPresenter())
						.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
								.getPresenter()).getReportingFIsList());

				((PoolReportPresenter) poolReportView.getPresenter())
						.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
								.getPresenter()).getReportingFIsList());

				((NilReportPresenter) nilReportView.getPresenter())
						.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
								.getPresenter()).getReportingFIsList());

				((AccountReportPresenter) acctReportView.getPresenter())
						.addAccountReports(accountReports);
				((PoolReportPresenter) poolReportView.getPresenter())
						.addPoolReports(poolReports);
				((NilReportPresenter) nilReportView.getPresenter())
						.addNilReports(nilReports);

			}
			// Gauges are refreshed even when the payload had no bodies.
			updateStatistics();
		}

	}

	/**
	 * Copies a message spec into the header fields. A null transmitting country, receiving country
	 * or reporting period keeps the old value, while message reference ID, identifier and contact
	 * are always overwritten through maskNull. Each setText fires the field listeners.
	 */
	private void setMessageSpec(MessageSpecType spec, boolean fromConfig){
		if (Objects.nonNull(spec.getTransmittingCountry())) {
			transmittingCountryCd_TF.setText(spec
					.getTransmittingCountry().value());
		}
		if (Objects.nonNull(spec.getReceivingCountry())) {
			receivingCountryCombo.setValue(spec.getReceivingCountry());
		}

		messageReferenceIDTF.setText(maskNull(spec.getMessageRefId()));

		// Shown through toXMLFormat, the lexical XML form of the stored value.
		if (Objects.nonNull(spec.getReportingPeriod())) {
			reportingPeriodTF.setText(spec.getReportingPeriod()
					.toXMLFormat());
		}

		// Only the first correction reference is shown; an absent or empty list keeps the field as
		// it was.
		if (spec.getCorrMessageRefId() != null
				&& spec.getCorrMessageRefId().size() > 0) {
			corrMessageReferenceIDTF
					.setText(spec.getCorrMessageRefId().get(0));
		}

		sendingFI_GIINTF.setText(maskNull(spec
				.getSendingCompanyIN()));
		contactIDTF.setText(maskNull(spec.getContact()));
	}

	/**
	 * Replaces the loaded data. It resets linkManager, copies the header, reselects the doc type,
	 * collects distinct organisations plus one new link per reporting group, and sets the report
	 * lists of the child presenters. The organisation presenter only gains missing entries, so
	 * organisations already listed remain.
	 */
	private void setFatcaOECD(FATCAOECD fatcaOECD) {
		new ArrayList<>();
		// Links are reset first, even for a null payload.
		linkManager.resetList();

		if (Objects.nonNull(fatcaOECD)) {
			MessageSpecType msgSpec = fatcaOECD.getMessageSpec();
			if (Objects.nonNull(msgSpec)) {
				setMessageSpec(msgSpec, false);
			}

			List<FatcaType> fatcaList = fatcaOECD.getFATCA();
			if (Objects.nonNull(fatcaList) && !fatcaList.isEmpty()) {

				docTypeCombo.getSelectionModel().select(
						fatca2Utils.getDocumentType((fatcaList)));

				ArrayList<CorrectableReportOrganisationType> repFIs = new ArrayList<CorrectableReportOrganisationType>();
				ArrayList<CorrectableReportOrganisationType> sponsors = new ArrayList<>();
				ArrayList<CorrectableReportOrganisationType> intermeds = new ArrayList<>();
				ArrayList<CorrectableAccountReportType> accountReports = new ArrayList<>();
				ArrayList<CorrectablePoolReportType> poolReports = new ArrayList<>();
				ArrayList<CorrectableNilReportType> nilReports = new ArrayList<>();

				for (FatcaType fatcaType : fatcaList) {

					if (Objects.nonNull(fatcaType)
							&& Objects.nonNull(fatcaType.getReportingFI())) {

						CorrectableReportOrganisationType reportingFI = fatcaType
								.getReportingFI();
						reportingFI
								.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI);

						CorrectableReportOrganisationType tmpRepFI;
						// A duplicate FI across bodies collapses to its first instance by equals,
						// so reports from both bodies reference the same object.
						if (!repFIs.contains(reportingFI)) {
							repFIs.add(reportingFI);
							tmpRepFI = reportingFI;
						} else {
							int indexOf = repFIs.indexOf(reportingFI);
							tmpRepFI = repFIs.get(indexOf);
						}

						List<FatcaType.ReportingGroup> repGrp = fatcaType
								.getReportingGroup();

						for (FatcaType.ReportingGroup reportingGroup : repGrp) {
							// One ReportingFI might have multiple sponsors and
							// intermediaries
							// thats the reason for one link per reportingGroup

							Link link = new Link();
							// Every group gets its own link to the FI, even one without sponsor or
							// intermediary; only links with another party are registered in
							// linkManager.
							link.setReportingFI(tmpRepFI);

							CorrectableReportOrganisationType sponsor = reportingGroup
									.getSponsor();
							CorrectableReportOrganisationType intermediary = reportingGroup
									.getIntermediary();

							// When both parties are set, otherFI ends as the intermediary, because
							// it is set last.
							if (Objects.nonNull(sponsor)) {
								if (!sponsors.contains(sponsor)) {
									sponsors.add(sponsor);
								}
								sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
								link.setOtherFI(sponsor);
								linkManager.addLink(link);
							}
							if (Objects.nonNull(intermediary)) {
								if (!intermeds.contains(intermediary)) {
									intermeds.add(intermediary);
								}

								intermediary
										.setInternalType(CorrectOrgaTypeEnum.INTERMEDIARY);
								link.setOtherFI(intermediary);
								linkManager.addLink(link);
							}

							CorrectableNilReportType nilReport = reportingGroup
									.getNilReport();
							List<CorrectablePoolReportType> tmpPoolReports = reportingGroup
									.getPoolReport();
							List<CorrectableAccountReportType> tmpAccountReports = reportingGroup
									.getAccountReport();

							if (Objects.nonNull(nilReport)) {
								nilReport.setSponsor(sponsor);
								nilReport.setIntermediary(intermediary);
								nilReport.setReportingFI(tmpRepFI);

								nilReports.add(nilReport);
							}
							if (Objects.nonNull(tmpAccountReports)
									&& !tmpAccountReports.isEmpty()) {
								tmpAccountReports.stream()
										.filter(Objects::nonNull)
										.forEach(a -> a.setLink(link));

								accountReports.addAll(tmpAccountReports);
							}
							if (Objects.nonNull(tmpPoolReports)
									&& !tmpPoolReports.isEmpty()) {
								tmpPoolReports.stream().filter(Objects::nonNull)
										.forEach(a -> a.setLink(link));

								poolReports.addAll(tmpPoolReports);
							}
						}
					}

				}

				((FatcaRepFiPresenter) corrOrgaView.getPresenter())
						.addOnlyMissingPeportingFIs(repFIs);
				((FatcaRepFiPresenter) corrOrgaView.getPresenter())
						.addOnlyMissingPeportingFIs(sponsors);
				((FatcaRepFiPresenter) corrOrgaView.getPresenter())
						.addOnlyMissingPeportingFIs(intermeds);

				// The merged organisation list is pushed to the three report presenters before
				// their reports are set.
				updateCorrectableOrganisationist();

				((AccountReportPresenter) acctReportView.getPresenter())
						.setAccountReports(accountReports);
				((PoolReportPresenter) poolReportView.getPresenter())
						.setPoolReports(poolReports);
				((NilReportPresenter) nilReportView.getPresenter())
						.setNilReports(nilReports);
			}
			updateStatistics();
		}
	}

	/**
	 * Gives the account, pool and NIL presenters the organisation presenter's current list.
	 */
	public void updateCorrectableOrganisationist() {
		((AccountReportPresenter) acctReportView.getPresenter())
				.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
						.getPresenter()).getReportingFIsList());

		((PoolReportPresenter) poolReportView.getPresenter())
				.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
						.getPresenter()).getReportingFIsList());

		((NilReportPresenter) nilReportView.getPresenter())
				.setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView
						.getPresenter()).getReportingFIsList());
	}

	/**
	 * Shows the name and path with matching tooltips, and the file's last-modified time in the
	 * default locale's short date-time style. File.lastModified returns 0 for a missing file,
	 * which shows as the epoch.
	 */
	protected void setFileInfo(File f) {
		payloadFileLB.setText(f.getName());
		payloadFileLB.setTooltip(new Tooltip(f.getName()));

		payloadFilePathLB.setText(f.getAbsolutePath());
		payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));

		Date lastModified = new Date(f.lastModified());

		payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}

	/**
	 * Overrides only to call the inherited behaviour unchanged.
	 */
	@Override
	protected void setDocRefID(CorrectableReportOrganisationType repFI,
			CorrectableReportOrganisationType spon, TextField tf) {
		super.setDocRefID(repFI, spon, tf);

	}

	/**
	 * True when the account presenter holds no data for the party as reporting FI; the next two
	 * methods do the same for the intermediary and sponsor roles.
	 */
	public boolean isAccountHolderListForReportingFIEmpty(CorrectableReportOrganisationType party) {
		return !((AccountReportPresenter) acctReportView.getPresenter()).containsDataForReportingFI(party);
	}

	public boolean isAccountHolderListForIntermediaryEmpty(CorrectableReportOrganisationType party) {
		return !((AccountReportPresenter) acctReportView.getPresenter()).containsDataForIntermediary(party);
	}

	public boolean isAccountHolderListForSponsorEmpty(CorrectableReportOrganisationType party) {
		return !((AccountReportPresenter) acctReportView.getPresenter()).containsDataForSponsor(party);
	}

	/**
	 * True when the party appears in any role in the account, pool or NIL reports. The checks stop
	 * at the first hit, starting with the account presenter.
	 */
	public boolean isCorrectableReportOrganisationTypeInUse(CorrectableReportOrganisationType party){
		boolean b1 = ((AccountReportPresenter) acctReportView.getPresenter()).containsDataForReportingFI(party);
		return b1
				|| ((AccountReportPresenter) acctReportView.getPresenter()).containsDataForIntermediary(party)
				|| ((AccountReportPresenter) acctReportView.getPresenter()).containsDataForSponsor(party)

				|| ((PoolReportPresenter) poolReportView.getPresenter()).containsDataForReportingFI(party)
				|| ((PoolReportPresenter) poolReportView.getPresenter()).containsDataForIntermediary(party)
				|| ((PoolReportPresenter) poolReportView.getPresenter()).containsDataForSponsor(party)

				|| ((NilReportPresenter) nilReportView.getPresenter()).containsDataForSponsor(party)
				|| ((NilReportPresenter) nilReportView.getPresenter()).containsDataForIntermediary(party)
				|| ((NilReportPresenter) nilReportView.getPresenter()).containsDataForReportingFI(party);
	}

	/**
	 * Sets workFile before loading, so even a failed load leaves it as the save target. A null
	 * file returns false and keeps the previous workFile.
	 */
	public boolean loadWork(File workItemFile) {
		boolean retVal = false;

		if(Objects.nonNull(workItemFile)){
			workFile = workItemFile;

			retVal = loadWork();
		}

		return retVal;
	}

    /**
     * Replaces oldValue with newRepFI as sponsor in the account, pool and NIL presenters, in that
     * order.
     */
    public void updateSponsor(CorrectableReportOrganisationType oldValue, CorrectableReportOrganisationType newRepFI) {
        ((AccountReportPresenter) acctReportView.getPresenter()).updateSponsor(oldValue, newRepFI);
        ((PoolReportPresenter) poolReportView.getPresenter()).updateSponsor(oldValue, newRepFI);
        ((NilReportPresenter) nilReportView.getPresenter()).updateSponsor(oldValue, newRepFI);
    }
}
