/*
 * Drives the main CRS screen: it holds the message header fields, embeds the account report,
 * reporting FI, configuration and country tabs, and turns their combined state into a CRSOECD
 * payload through generateCRSOECD and its split variants. Import and export actions pick files
 * with the inherited choosers and start a background service. They bind that service's message to
 * the progress popover and the details area, and a success or failure handler unbinds both and
 * reports the result. Header fields feed listeners that restyle bad input, write values into the
 * shared crsConfig and refresh the status image, while dashboard gauges are recomputed from the
 * sub-presenters. initialize must run first, because it creates the sub-views, gauges, progress
 * view and documentation stage that later methods use.
 */
package ch.section11.tr.presentation.crs;
import ch.section11.estv.EstvUtils;
import ch.section11.pdf.CRS3CustomerInfoPDFWriter;
import ch.section11.stream.BBDMStreamHelper;
import ch.section11.stream.FIStreamHelper;
import ch.section11.stream.crs3.CRS3OECDStreamHelper;
import ch.section11.tr.Manager;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.Crs3ExtendedXlsmUtil;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.Crs3XlsmUtils;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.ObjectFactory;
import ch.section11.tr.presentation.crs.at.AtView;
import ch.section11.tr.presentation.crs.ca.CaView;
import ch.section11.tr.presentation.crs.lux.LuxView;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportView;
import ch.section11.tr.presentation.crsconfiguration.CrsConfigurationView;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiView;
import ch.section11.tr.presentation.documentation.DocumentationPresenter;
import ch.section11.tr.presentation.documentation.DocumentationView;
import ch.section11.tr.presentation.mycrsdelivery.MyCrsDeliveryView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.presentation.uycrsdelivery.UyCrsDeliveryView;
import ch.section11.tr.util.DocRefIdType;
import ch.section11.tr.util.LicenseModuleType;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLExportService;

import eu.hansolo.medusa.Gauge;
import eu.hansolo.medusa.GaugeBuilder;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import javax.inject.Inject;
import javax.xml.datatype.XMLGregorianCalendar;
import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import ch.section11.bzst.BZSTUtils2;
import ch.section11.stream.FCXMLStreamHelperV22;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.CRS2toCRS3Converter;
import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs.CountryCodeType2;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs.MessageSummaryType;
import ch.section11.tr.crs3.MessageTypeEnumType;
import ch.section11.tr.crs3.validators.CRSValidator;
import ch.section11.tr.crs3.validators.UruquyValidator;
import ch.section11.tr.crs2.fi.FIUtils;
import ch.section11.tr.crs3.PartyAccess;
import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.model.main.CRS_WorkingItem;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportPresenter;
import ch.section11.tr.presentation.crsconfiguration.CrsConfigurationPresenter;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiPresenter;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.crs3.CrsExcelImportSelection;
import ch.section11.tr.xlsm.ExcelImportService;
import ch.section11.tr.xml.CSVExportService;
import ch.section11.tr.xml.ExportServiceResult;
import ch.section11.tr.xml.ImportServiceResult;
import ch.section11.tr.xml.XMLImportService;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;
import com.airhacks.afterburner.views.FXMLView;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;
import javafx.stage.WindowEvent;
import javafx.util.Pair;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;
import jfxtras.scene.layout.GridPane;
import org.apache.commons.codec.digest.DigestUtils;
import org.controlsfx.dialog.CommandLinksDialog;
import org.w3c.dom.Document;

public class CrsPresenter extends AbstractCRSPresenter {

	static final Logger logger = LoggerFactory.getLogger(CrsPresenter.class);

	/**
	 * Default Excel importer; its isPasswordRequired check decides whether the password dialog
	 * appears before an Excel import.
	 */
	@Inject
	Crs3XlsmUtils excelUtils;

	/**
	 * Reads the workbook version and resolves the Excel template configuration file. It becomes
	 * the importer only when that configuration file exists.
	 */
	@Inject
	Crs3ExtendedXlsmUtil xTenExcelUtils;

	/**
	 * Writes the PDF documentation, either one document per payload or one page per account or
	 * controlling person.
	 */
	@Inject
	CRS3CustomerInfoPDFWriter pdfPrinter;

	/**
	 * Builds the CH archive from a written XML file and the certificate file named in crsConfig,
	 * both after a single export and in the bulk run.
	 */
	@Inject
	EstvUtils estvUtils;

	/**
	 * Writes the TAXFI format synchronously in handleExportTAXFIXmlClick.
	 */
	@Inject
	FIStreamHelper fiStreamHelper;

	/**
	 * Writes the BBDM message after its version and report-for country are set in
	 * handleExportBBDMXmlClick.
	 */
	@Inject
	BBDMStreamHelper bbdmStreamHelper;

	/**
	 * One shared exporter that every CRS 2.0, Uruguay and Albania export reconfigures with
	 * setCrsVersion and setReportFor just before use. The last settings stay in place until the
	 * next export sets them again.
	 */
	@Inject
	CRS3OECDStreamHelper streamHelper;

	/**
	 * Last file picked in a load or save dialog. The success handlers read this field when they
	 * run, not when their service started, to name the file in messages.
	 */
	private File xmlPayload = null;

	// findings of the last export check, kept as notes for the success notification
	private CrsFindingNavigator exportNotes = null;

	/**
	 * Formats the reporting period as day-month-year with hyphens for the single-page PDFs in
	 * generateSingleFilesDocu.
	 */
	private final SimpleDateFormat dF = new SimpleDateFormat("dd-MM-yyyy");

	/**
	 * Transmitting country code; its text listener uppercases the input and can map a country
	 * description to a code, and gaining focus fills the configured default.
	 */
	@FXML
	private TextField transmittingCountryCd_TF;

	/**
	 * Receiving country code; a valid entry is also written to crsConfig through setTransCC.
	 */
	@FXML
	private TextField receivingCountryCd_TF;

	/**
	 * MessageRefId shown and edited by the user, filled by setMessageRefID and read by
	 * generateMessageSpec and the BBDM export.
	 */
	@FXML
	private TextField messageReferenceIDTF;

	/**
	 * Reporting period; most methods take its first four characters as the year, so text shorter
	 * than four characters leaves that year null.
	 */
	@FXML
	private TextField reportingPeriodTF;

	/**
	 * Message type indicator; correctAllDocRefIDs sets it to CRS_702.
	 */
	@FXML
	private ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo;

	/**
	 * Corrected MessageRefIds; several loaded IDs appear joined with "/", and the text is also
	 * passed to the account presenter when bodies are built.
	 */
	@FXML
	private TextField corrMessageReferenceIDTF;

	/**
	 * Sending company IN; checked against the TIN pattern from crsConfig and copied into crsConfig
	 * on every change.
	 */
	@FXML
	private TextField sendingFI_INTF;

	/**
	 * Optional warning text of the message spec; changes only refresh the status image.
	 */
	@FXML
	private TextField warning_TF;

	/**
	 * Optional contact text of the message spec; changes only refresh the status image.
	 */
	@FXML
	private TextField contact_TF;

	/**
	 * Shows the timestamp of the last generated or loaded message; generateCRSOECD overwrites it
	 * each time and getMessageSpec parses it back.
	 */
	@FXML
	private TextField fileCreationTS_TF;

	/**
	 * Read by checkDocRefIDs and handed to the validator and to the export pre-check.
	 */
	@FXML
	private CheckBox validateDocRef_CB;

	/**
	 * Read by checkTIN and handed to the validator and to the export pre-check.
	 */
	@FXML
	private CheckBox validateTIN_CB;
	
	/**
	 * When ticked, a clean OECD export opens the documentation dialog right after the success
	 * message.
	 */
	@FXML
	private CheckBox generateDoc_CB;

	// Panels
	@FXML
	private ImageView generalImageView;

	/**
	 * Shows service progress while a service runs, because the text is bound to the service
	 * message. Handlers unbind it before calling setText, since JavaFX rejects setting a bound
	 * property.
	 */
	@FXML
	private TextArea detailsArea;

	/**
	 * Document type for the whole report; initialize removes OECD_0 and OECD_10 from the choices,
	 * yet code can still set other values through select or setValue.
	 */
	@FXML
	private ComboBox<OECDDocTypeIndicEnumType> documentTypeCombo;

	/**
	 * Hosts the account report view created in initialize; selecting it pushes the current FI list
	 * into that view.
	 */
	@FXML
	private Tab acctRepTab;

	/**
	 * Hosts the reporting FI view created in initialize.
	 */
	@FXML
	private Tab repFiTab;
	
	/**
	 * Country tab shown only for the AT_CRS module, see setModule.
	 */
	@FXML
	private Tab atTab;
	
	/**
	 * Country tab shown only for MODULE_LUX, which also selects it.
	 */
	@FXML
	private Tab luxTab;
	
	/**
	 * Country tab shown only for MODULE_CA, which also selects it.
	 */
	@FXML
	private Tab caTab;

	/**
	 * Country tab shown only for MY_CRS.
	 */
	@FXML
	private Tab myTab;

	/**
	 * Country tab shown only for UY_CRS.
	 */
	@FXML
	private Tab uyTab;

	/**
	 * Selecting this tab rebuilds the FI statistics combo, recalculates the gauges and rechecks
	 * the sender IN.
	 */
	@FXML
	private Tab genInfoTab;

	/**
	 * Holds all tabs; setModule adds and removes the country tabs, and its selection listener
	 * drives onTabChanged.
	 */
	@FXML
	private TabPane tabPane;

	/**
	 * Hosts the configuration view whose presenter supplies the current validator.
	 */
	@FXML
	private Tab configTab;

	/**
	 * Filters the dashboard: no selection means all reporting FIs, a selected FI limits the gauges
	 * and country tooltip to that FI.
	 */
	@FXML
	private ComboBox<CorrectableOrganisationPartyType> repFIStatsCB;

	/**
	 * Created in initialize; its presenter is cast to CrsAccountReportPresenter wherever account
	 * data is needed.
	 */
	private CrsAccountReportView acctReportView;

	/**
	 * Created in initialize; its presenter is cast to CrsReportingFiPresenter for the FI list, IN
	 * and DocRefId actions.
	 */
	private CrsReportingFiView reportingFIView;

	/**
	 * Created in initialize; its presenter supplies the current validator and reloads values after
	 * a work file brings a new configuration.
	 */
	private CrsConfigurationView configView;
	
	/**
	 * Name of the last saved or loaded file, set by setFileInfo and cleared by clearForm.
	 */
	@FXML
	private Labeled payloadFileLB;
	
	/**
	 * Absolute path of the last saved or loaded file, also shown as its tooltip.
	 */
	@FXML
	private Labeled payloadFilePathLB;
	
	/**
	 * Last-modified time of that file in short date and time style.
	 */
	@FXML
	private Labeled payloadFileSavedLB;

	// dashboard
	@FXML
	private TilePane dashboard;

	/**
	 * Account gauge with a range up to 4000, set by recalcFIStats.
	 */
	private Gauge accG = null;

	/**
	 * Reporting FI gauge with a range up to 50; shows 1 while one FI is selected in the statistics
	 * combo.
	 */
	private Gauge fisG = null;

	/**
	 * Amount gauge with a range up to 1,000,000, fed with the summed amount as a double.
	 */
	private Gauge amtG = null;

	/**
	 * Residence country gauge with a range up to 50; its tooltip lists the country codes one per
	 * line.
	 */
	private Gauge resCounG = null;

	// globals
	private File workFile = null;

	/**
	 * Default schema version, replaced in initialize by the "version" resource and written into
	 * every payload built here.
	 */
	private String version = "1.0";

	// Country list for IL
	private String[] ilCountryList;

	/**
	 * Costa Rica document number, set by setCRDocumentID or taken from the running number when a
	 * CRS_CR MessageRefId is entered; getCRDocId formats it.
	 */
	private int crDocID = 0;

	/**
	 * Default class path handed to getExcelConfig when the Excel template configuration is
	 * located.
	 */
	private String defClassPath = null;

	/**
	 * Default resource path handed to getExcelConfig together with defClassPath.
	 */
	private String defRessourcePath = null;

	// A new stage for the documentation dialog
	private DocumentationView docuView = new DocumentationView();
	/**
	 * Modal window for the documentation dialog, built once in initialize and reused by each
	 * handleCreateDocumentation call.
	 */
	private Stage docuStage;

	/**
	 * Keeps exactly one country tab matching the license module and removes the other four. A tab
	 * is added only when absent, so repeated calls never duplicate it. LUX and CA also select
	 * their tab, while AT, MY and UY leave the selection alone. Any other module, including null,
	 * removes all five country tabs. For example, MODULE_CA after AT_CRS removes atTab, adds caTab
	 * and selects it.
	 */
	public void setModule(LicenseModuleType lic) {
		if (LicenseModuleType.AT_CRS.equals(lic)) {
			if (!tabPane.getTabs().contains(atTab)) {
				tabPane.getTabs().add(atTab);
			}
			tabPane.getTabs().remove(luxTab);
			tabPane.getTabs().remove(myTab);
			tabPane.getTabs().remove(uyTab);
			tabPane.getTabs().remove(caTab);
		}else if (LicenseModuleType.MODULE_LUX.equals(lic)) {
			if (!tabPane.getTabs().contains(luxTab)) {
				tabPane.getTabs().add(luxTab);
			}
			tabPane.getTabs().remove(atTab);
			tabPane.getTabs().remove(myTab);
			tabPane.getTabs().remove(uyTab);
			tabPane.getTabs().remove(caTab);
			tabPane.getSelectionModel().select(luxTab);
		} else if (LicenseModuleType.MODULE_CA.equals(lic)) {
			if (!tabPane.getTabs().contains(caTab)) {
				tabPane.getTabs().add(caTab);
			}
			tabPane.getTabs().remove(atTab);
			tabPane.getTabs().remove(myTab);
			tabPane.getTabs().remove(uyTab);
			tabPane.getTabs().remove(luxTab);
			tabPane.getSelectionModel().select(caTab);
		} else if (LicenseModuleType.MY_CRS.equals(lic)) {
			if (!tabPane.getTabs().contains(myTab)) {
				tabPane.getTabs().add(myTab);
			}
			tabPane.getTabs().remove(atTab);
			tabPane.getTabs().remove(luxTab);
			tabPane.getTabs().remove(uyTab);
			tabPane.getTabs().remove(caTab);
		} else if (LicenseModuleType.UY_CRS.equals(lic)) {
			if (!tabPane.getTabs().contains(uyTab)) {
				tabPane.getTabs().add(uyTab);
			}
			tabPane.getTabs().remove(atTab);
			tabPane.getTabs().remove(luxTab);
			tabPane.getTabs().remove(myTab);
			tabPane.getTabs().remove(caTab);
		} else {
			tabPane.getTabs().remove(atTab);
			tabPane.getTabs().remove(luxTab);
			tabPane.getTabs().remove(myTab);
			tabPane.getTabs().remove(uyTab);
			tabPane.getTabs().remove(caTab);
		}

	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// Split on commas without trimming, so each entry must be an exact country code;
		// prepareILExport builds one XPath count and one summary entry per entry.
		this.ilCountryList = resources.getString("IL_country_list").split(",");
		this.vendor = resources.getString("vendor");
		this.product = resources.getString("product");
		// Product version comes from Manager.VERSION, not from the bundle.
		this.prod_ver = Manager.VERSION;
		this.bbdm_crs = resources.getString("bbdm_crs");
		this.defClassPath = resources.getString("classPath");
		this.defRessourcePath = resources.getString("ressourcePath");

		// A single progress view serves every service; each action rebinds its text property to
		// the service it starts.
		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter())
				.setCloseButtonListener(eventHandler);

		// 0) Report
		acctReportView = new CrsAccountReportView();
		// Each sub-view is created here and installed as tab content; the casts to their
		// presenters elsewhere rely on these types.
		acctRepTab.setContent(acctReportView.getView());
		// 1) Reporting FI
		reportingFIView = new CrsReportingFiView();
		repFiTab.setContent(reportingFIView.getView());
		// 2) Configuration
		configView = new CrsConfigurationView();
		configTab.setContent(configView.getView());
		//3) AT-CRS
		atTab.setContent(new AtView().getView());
		//4) LUX-CRS
		luxTab.setContent(new LuxView().getView());
		//5) CA-CRS
		caTab.setContent(new CaView().getView());
		//6) MY-CRS
		myTab.setContent(new MyCrsDeliveryView().getView());
		//7) UY-CRS
		uyTab.setContent(new UyCrsDeliveryView().getView());

		// Suggestions come from every CountryCodeType constant; the text listeners then uppercase
		// and validate what is typed.
		TextFields.bindAutoCompletion(transmittingCountryCd_TF,
				CountryCodeType.values());
		TextFields.bindAutoCompletion(receivingCountryCd_TF,
				CountryCodeType.values());

		// Reporting period suggestions come from the comma-separated "reportingPeriods" resource.
		TextFields.bindAutoCompletion(this.reportingPeriodTF,
				resources.getString("reportingPeriods").split(","));

		crsHelper.fillMessageTypeCombo(messageTypeCombo);
		crsHelper.fillDocumentTypeCombo(documentTypeCombo);
		// Removing both values here keeps them out of the user's choice; code paths such as the
		// maximum-account split still set OECD_0 on cloned reporting FIs directly.
		documentTypeCombo.getItems().remove(OECDDocTypeIndicEnumType.OECD_0);
		documentTypeCombo.getItems().remove(OECDDocTypeIndicEnumType.OECD_10);

		// The popover hosts the progress view for every background service started later.
		popover = createPopOver();

		// Overrides the default version with the bundle value before any payload is built.
		version = resources.getString("version");

		// Listeners are attached after the combos are filled, so filling them does not trigger the
		// general info handlers.
		addListener();

		// Dashboard Ini
		GaugeBuilder builder = GaugeBuilder.create().skinType(
				Gauge.SkinType.SLIM);

		fisG = builder.decimals(0).maxValue(50).prefSize(100, 100).build();
		VBox fisBox = getTopicBox("REPORT FIs", Color.rgb(255, 183, 77), fisG);

		accG = builder.decimals(0).maxValue(4000).prefSize(100, 100).build();
		VBox accBox = getTopicBox("ACCOUNTS", Color.rgb(229, 115, 115), accG);

		amtG = builder.decimals(0).maxValue(1000000).prefSize(100, 100)
				.build();
		VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132), amtG);

		resCounG = builder.decimals(0).maxValue(50).prefSize(100, 100).build();
		VBox resCounBox = getTopicBox("COUNTRIES", Color.rgb(29, 113, 179),
				resCounG);

		// Children order fixes the tile order: FIs, accounts, amount, countries.
		dashboard.getChildren().add(fisBox);
		dashboard.getChildren().add(accBox);
		dashboard.getChildren().add(amtBox);
		dashboard.getChildren().add(resCounBox);

		// Create the dialog stage.
		docuStage = new Stage();
		// The documentation window is modal to the main stage, so showAndWait in
		// handleCreateDocumentation blocks until the user closes it.
		docuStage.setTitle("Create Documentation");
		docuStage.initModality(Modality.WINDOW_MODAL);
		// Needs manager.getStage() to be available when initialize runs.
		docuStage.initOwner(manager.getStage());

		DocumentationPresenter docuPresenter = (DocumentationPresenter) docuView
				.getPresenter();
		// Gives the presenter the stage it closes after the user confirms or cancels.
		docuPresenter.setDialogStage(docuStage);
		docuStage.setScene(new Scene(docuView.getView()));

	}

	/**
	 * Adds Listener to the different fields.
	 */
	private void addListener() {

		// The cell factory affects the drop-down list: each FI appears as its first name and first
		// IN, for example "Bank: 123", via PartyAccess with index 0.
		repFIStatsCB
				.setCellFactory(new Callback<ListView<CorrectableOrganisationPartyType>, ListCell<CorrectableOrganisationPartyType>>() {
					@Override
					public ListCell<CorrectableOrganisationPartyType> call(
							ListView<CorrectableOrganisationPartyType> listView) {
						ListCell<CorrectableOrganisationPartyType> cell = new ListCell<CorrectableOrganisationPartyType>() {
							@Override
							protected void updateItem(
									CorrectableOrganisationPartyType item,
									boolean empty) {
								super.updateItem(item, empty);
								// Cells are reused by the list view, so an empty cell must clear
								// its text or it keeps the text of its previous item.
								if (item != null) {
									setText(PartyAccess.name(item, 0) + ": "
											+ PartyAccess.in(item, 0));
								} else {
									setText(null);
								}
							}
						};
						return cell;
					}
				});

		// Picking an FI in the statistics combo narrows the gauges to that FI.
		repFIStatsCB.setOnAction(event -> onFiStatsActionPerformed(event));

		// 1.1.1 messageTypeCombo Listener
		messageTypeCombo.setOnAction(event -> onGeneralInfoActionPerformed(event));

		// 1.1.2 documentTypeCombo Listener
		documentTypeCombo.setOnAction(event -> onDocTypeActionPerformed(event));

		// 1.2 reportingPeriodTF Listener
		reportingPeriodTF.textProperty().addListener(
				(observable, oldValue, newValue) -> onReportingPeriodTextChanged(
						observable, oldValue, newValue));

		// 1.3 transmittingCountryCd_TF Listener
		transmittingCountryCd_TF.textProperty().addListener(
				(observable, oldValue, newValue) -> onTransmittingCountryTextChanged(
						observable, oldValue, newValue));
		// 1.4 receivingCountryCd_TF Listener
		receivingCountryCd_TF.textProperty().addListener(
				(observable, oldValue, newValue) -> onReceivingCountryTextChanged(
						observable, oldValue, newValue));
		// 1.5 messageReferenceIDTF Listener
		messageReferenceIDTF.textProperty().addListener(
				(observable, oldValue, newValue) -> onGeneralInfoTextChangedFirst(
						observable, oldValue, newValue));
		// 1.6 corrMessageReferenceIDTF Listener
		corrMessageReferenceIDTF.textProperty().addListener(
				(observable, oldValue, newValue) -> onGeneralInfoTextChangedSecond(
						observable, oldValue, newValue));

		// 1.7 senderIN Listener
		sendingFI_INTF.textProperty().addListener(
				(observable, oldValue, newValue) -> onSendingFiTextChanged(
						observable, oldValue, newValue));

		// 1.8 warningTF Listener
		warning_TF.textProperty().addListener(
				(observable, oldValue, newValue) -> onGeneralInfoTextChangedThird(
						observable, oldValue, newValue));

		// 1.9 contactTF Listener
		contact_TF.textProperty().addListener(
				(observable, oldValue, newValue) -> onGeneralInfoTextChangedFourth(
						observable, oldValue, newValue));

		// 3.1 transmittingCountryCd_TF
		transmittingCountryCd_TF.focusedProperty().addListener(
				(observable, oldValue, newValue) -> onTransmittingCountryFocusChanged(
						observable, oldValue, newValue));

		// 3.1 receivingCountryCd_TF
		receivingCountryCd_TF.focusedProperty().addListener(
				(observable, oldValue, newValue) -> onReceivingCountryFocusChanged(
						observable, oldValue, newValue));

		// 3.1 sendingFI_INTF
		sendingFI_INTF.focusedProperty().addListener(
				(observable, oldValue, newValue) -> onSendingFiFocusChanged(
						observable, oldValue, newValue));

		// Tab pane Listener
		tabPane.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldTab, newTab) -> onTabChanged(
						observable, oldTab, newTab));
	}

	public CRSOECD generateCRSOECD(boolean generatedDocRefIDs,
			ArrayList<String> errors) {
		// Builds a regular, non-nil payload without IL receiving-country elements.
		return generateCRSOECD(false, generatedDocRefIDs, false, errors);
	}

	/**
	 * Creates the CRS OECD payload.
	 * 
	 * @return the generated payload
	 */
	public CRSOECD generateCRSOECD(boolean isNilReport,
			boolean generatedDocRefIDs, boolean adILElements,
			ArrayList<String> errors) {

		// Builds the header first, then stamps the time, then the body. A nil report takes its
		// bodies from the reporting FI presenter, other reports take them from the account
		// presenter. With adILElements set, each account report is given one receiving country,
		// and extra copies are made for additional residence countries.
		ObjectFactory objF = new ObjectFactory();

		CRSOECD payload = objF.createCRSOECD();

		// A null list is replaced by a local one, so a caller passing null never sees the messages
		// collected below.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}

		// Country code problems found while building the spec are appended to errors; the invalid
		// code is left null in the spec.
		payload.setMessageSpec(generateMessageSpec(errors));

		try {
			// Each generation overwrites the timestamp field on screen. If now() fails the error
			// is logged and the spec keeps no timestamp.
			XMLGregorianCalendar now = crsUtils.now();
			payload.getMessageSpec().setTimestamp(now);
			fileCreationTS_TF.setText(now.toString());
		} catch (Exception e) {
			logger.error("Cannot set current time.", e);
		}

		payload.setVersion(version);

		// May be null when nothing is selected; it is passed through to the body builders
		// unchanged.
		OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();

		// An empty prefix, start 0 and no forced generation keep the DocRefIds the account
		// presenter already holds.
		List<CrsBodyType> crsbody = getCrsBody(docType, isNilReport, errors,
				generatedDocRefIDs, "", 0, false);

		// add IL elements
		if (adILElements) {
			// for each reportingGrp add Element ReceiverCountry
			for (CrsBodyType crsBodyType : crsbody) {
				// For IL export each account report gets a ReceivingCountry per residence country
				// of its holder. One country is simply set. With several, the report keeps the
				// first and each further country gets a clone with a fresh AR DocRefId. For
				// example, holders resident in DE, FR and IT yield the original for DE plus clones
				// for FR and IT.
				List<CrsBodyType.ReportingGroup> repGrp = crsBodyType
						.getReportingGroup();
				for (CrsBodyType.ReportingGroup reportingGroup : repGrp) {

					List<CorrectableAccountReportType> accRepList = reportingGroup
							.getAccountReport();
					List<CorrectableAccountReportType> additionalList = new ArrayList<>();

					for (CorrectableAccountReportType correctableAccountReportType : accRepList) {

						List<CountryCodeType> countryList = crsUtils
								.getAcctHolderResidencCdList(correctableAccountReportType);

						// The single-country case needs no clone, only the receiving country.
						if (countryList.size() == 1) {
							correctableAccountReportType
									.setReceivingCountry(countryList.get(0));
						} else {
							// clone account report and set country
							correctableAccountReportType
									.setReceivingCountry(countryList.get(0));
							for (int i = 1; i < countryList.size(); i++) {
								// Clones are built from the report after its receiving country was
								// set, then given their own country and DocRefId.
								CorrectableAccountReportType additional = crsUtils
										.cloneCorrectableAccountReportType(correctableAccountReportType);
								additional.setReceivingCountry(countryList
										.get(i));
								// The new DocRefId is built from the clone's country code and the
								// sender IN, so every clone is distinct from the original.
								additional.getDocSpec().setDocRefId(
										generateDocRefID(DocRefIdType.AR,
												countryList.get(i).value(),
												getSenderIN()));
								additionalList.add(additional);
							}
						}
					}

					// Clones are collected first and appended after the loop; adding them while
					// iterating accRepList would break the for-each loop with a
					// ConcurrentModificationException.
					reportingGroup.getAccountReport()
							.addAll(additionalList);
				}
			}

		}

		// finally
		payload.getCrsBody().addAll(crsbody);

		return payload;

	}

	/** Splitting payload by accounts per file */
	@FXML
	private void handleSplitAndSaveCRSByMaxAccountNoClick() {

		// Splits a report with one reporting FI into files of at most the configured number of
		// account holders. Each file name starts with its account range, and every part starts its
		// own export service.
		File folder = getTargetFolder("Select Report Target Folder");

		if (Objects.nonNull(folder)) {
			// remember this folder
			Utils.setLastUsedFolder(folder.getAbsolutePath());

			ArrayList<String> errorsList = new ArrayList<>();

			List<CRSOECD> oecdList = generateCRSOECDbyMaxAccountNo(true,
					errorsList);

			// withPrefix true names each file by the account range it holds, see generatePrefix.
			saveOECDListToFolder(folder, oecdList, true);

			// Shown right after all export services have started, not when they finish.
			manager.showLinkNotification("Open folder: " + folder.getName(),
					folder.getAbsolutePath(), 1);

		}

	}

	@FXML
	private void handleSplitAndSaveCRSClickByRepFI() {
		// Writes one file per reporting FI into the chosen folder, without a range prefix.
		File folder = getTargetFolder("Select Report Target Folder");

		if (Objects.nonNull(folder)) {
			// remember this folder
			Utils.setLastUsedFolder(folder.getAbsolutePath());

			ArrayList<String> errorsList = new ArrayList<>();

			List<CRSOECD> oecdList = generateCRSOECDperReportingFI(true,
					errorsList);

			saveOECDListToFolder(folder, oecdList, false);

			manager.showLinkNotification("Open folder: " + folder.getName(),
					folder.getAbsolutePath(), 1);
		}
	}

	private String generatePrefix(int currentFileNo) {
		// One-based range of account positions in file n, for example max 100 and file 3 give
		// "201-300__". The upper bound is n times the max, so the last file's prefix can exceed
		// the real number of accounts: 250 accounts give "201-300__" for a file holding 50.
		return Integer.toString(1 + ((currentFileNo - 1) * getMaxAccountHolderAsInt()))
				+ "-"
				+ Integer.toString(currentFileNo
						* getMaxAccountHolderAsInt()) + "__";
	}

	private void saveOECDListToFolder(File folder, List<CRSOECD> oecdList,
			boolean withPrefix) {

		// Starts at 1 because generatePrefix counts files from one.
		int i = 1;

		for (CRSOECD payload : oecdList) {

			// Without a prefix the helper builds the plain file name from the payload.
			String prefix = withPrefix ? generatePrefix(i++) : "";

			File tmpXmlPayload = new File(folder,
					CrsPresenterHelper.generateFileName(payload, prefix));

			XMLExportService<CRSOECD> expService = new XMLExportService<>();
			expService.setExportFile(tmpXmlPayload);
			expService.setPayload(payload);

			// "2.0" in any letter case selects the shared stream helper for CH; every other value
			// uses crsUtils as exporter.
			if ("2.0".equalsIgnoreCase(crsConfig.getCrsVersion())) {
				streamHelper.setCrsVersion("2.0");
				streamHelper.setReportFor(CountryCodeType.CH);
				expService.setExporter(streamHelper);
			} else {
				expService.setExporter(crsUtils);
			}

			// Bind progress text and details area to the export messages
			ProgressPresenter pgp = (ProgressPresenter) progressView
					.getPresenter();
			// Binding replaces any earlier binding, so with several files the progress text
			// follows the service started last.
			pgp.getTextProperty().bind(expService.messageProperty());
			detailsArea.textProperty().bind(expService.messageProperty());

			// The lambdas capture this iteration's file and payload, so each handler reports its
			// own file.
			expService.setOnSucceeded((WorkerStateEvent event) -> saveListDone(
					pgp, expService, tmpXmlPayload, payload, event));

			expService.setOnFailed((WorkerStateEvent event) -> saveListError(
					expService, event));

			expService.start();

			// Auto-hide is off so the popover stays until a handler hides it.
			popover.setAutoHide(false);

			showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
		}

	}

	protected File getTargetFolder(String title) {
		// Starts at the last used folder, or the working directory when none is stored.
		File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		// The initial directory is set only when it exists as a directory.
		if (iniDir.exists() && iniDir.isDirectory()) {
			dC.setInitialDirectory(iniDir);
		}
		initDC(title, iniDir);

		// Returns null when the user cancels the chooser.
		File folder = dC.showDialog(manager.getStage());

		return folder;
	}
    
	@FXML
	private void handleSplitAndSaveCRSClick() {
		// Writes one file per residence country of the account holders. The file name follows the
		// configured naming rule, and the receiving country comes from each payload.
		File folder = getTargetFolder("Select Report Target Folder");
		if (Objects.nonNull(folder)) {
			Utils.setLastUsedFolder(folder.getAbsolutePath());
			ArrayList<String> errorsList = new ArrayList<>();
			// Prompts for the running numbers and builds one payload per residence country, see
			// generateCRSOECDperResidenceCountry.
			List<CRSOECD> oecdList = generateCRSOECDperResidenceCountry(true, errorsList);

			for (CRSOECD payload : oecdList) {
				FileNamingRules fileNameRule = crsConfig.getFilenameRule();
				String filename = CrsPresenterHelper.generateFileName(payload);
				if (Objects.nonNull(fileNameRule)) {
					String recCC = crsUtils.getReceivingCountryAsString(payload);
					// DEFAULT gives the receiving code, "_" and the rule applied to the sender IN.
					// DEFAULT_2 applies the rule to sender IN and code. SC_CRS and MSG_REF_CC
					// apply it to the MessageRefId field and code. Any other rule keeps the
					// helper's name.
					switch (fileNameRule) {
						case DEFAULT:
							filename = recCC + "_" + fileNameRule.getStringInstance(sendingFI_INTF.getText());
							break;
						case DEFAULT_2:
							filename = fileNameRule.getStringInstance(sendingFI_INTF.getText(), recCC);
							break;
						case SC_CRS:
						case MSG_REF_CC:
							filename = fileNameRule.getStringInstance(messageReferenceIDTF.getText(), recCC);
					}
				}
				File tmpXmlPayload = new File(folder, filename);
				XMLExportService<CRSOECD> expService = new XMLExportService<>();
				expService.setExportFile(tmpXmlPayload);
				expService.setPayload(payload);
				// Same exporter choice as saveOECDListToFolder: "2.0" in any case uses the stream
				// helper for CH, anything else crsUtils.
				if ("2.0".equalsIgnoreCase(crsConfig.getCrsVersion())) {
					streamHelper.setCrsVersion("2.0");
					streamHelper.setReportFor(CountryCodeType.CH);
					expService.setExporter(streamHelper);
				} else {
					expService.setExporter(crsUtils);
				}
				
				ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
				pgp.getTextProperty().bind(expService.messageProperty());
				detailsArea.textProperty().bind(expService.messageProperty());
				// Each file gets its own success and failure handler naming that file.
				expService.setOnSucceeded(event -> handleSplitSaveDone(pgp, expService, tmpXmlPayload, payload, event));
				expService.setOnFailed(event -> handleSplitSaveError(expService, event));
				expService.start();
				
				popover.setAutoHide(false);
				showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
				
			}
		}
	}

    /**
     * Prompts for the MessageRefId running number when the rule needs one and returns its digit
     * count: LI 4, IL 3, CL 9, IT 10, SG 3, CR 5. Other rules show no dialog and return 1.
     * Cancelling keeps the current running number but still returns the length.
     */
    private int askForMsgRefIDRunningNumber() {
		int runningnumlength = 1;
		if (MessageRefIdRules.CRS_LI.equals(crsConfig.getMsgRefRule())) {
			runningnumlength = 4;
			// Proposes the next number padded to the rule's width; the answer becomes the current
			// running number.
			TextInputDialog dialog = new TextInputDialog(getNextRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Liechtenstein Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		} else if (MessageRefIdRules.CRS_IL.equals(crsConfig.getMsgRefRule())) {
			runningnumlength = 3;
			TextInputDialog dialog = new TextInputDialog(getNextRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Israel Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		} else if (MessageRefIdRules.CRS_CL.equals(crsConfig.getMsgRefRule())) {
			runningnumlength = 9;
			TextInputDialog dialog = new TextInputDialog(getNextRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Chile Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		} else if (MessageRefIdRules.CRS_IT.equals(crsConfig.getMsgRefRule())) {
			runningnumlength = 10;
			TextInputDialog dialog = new TextInputDialog(getNextRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Italian Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		} else if (MessageRefIdRules.CRS_SG.equals(crsConfig.getMsgRefRule())) {
			runningnumlength = 3;
			// Singapore alone proposes the current number rather than the next one.
			TextInputDialog dialog = new TextInputDialog(getCurrentRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Singapore Message Reference ID requires a 3-digit incremental number.\nStarts at 000 and increases to 999 when a file is produced on the same day");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		} else if (MessageRefIdRules.CRS_CR.equals(crsConfig.getMsgRefRule())) {
			// At least 5 digits
			runningnumlength = 5;
			TextInputDialog dialog = new TextInputDialog(getNextRunningNumberAsString(runningnumlength));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Costa Rica Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");

			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				setCurrentRunningNumber(result.get());
			}
		}
		return runningnumlength;
	}

	private int askForDocRefRunningNumber() {
		// Only CR and IL prompt for the first DocRefId number, proposing 1 padded to 8 or 9
		// places. Cancelling, entering nothing or entering text that is not a number keeps 1; the
		// last case is logged.
		int docRefIDStartNum = 1;
		if (MessageRefIdRules.CRS_CR.equals(crsConfig.getMsgRefRule())) {
			TextInputDialog dialog = new TextInputDialog(getNumberAsString(docRefIDStartNum, 8)); // at least 8 length string
			dialog.setTitle("Document Reference ID");
			dialog.setHeaderText("Costa Rica Document Reference IDs require a running number.");
			dialog.setContentText("Please enter the start:");
			
			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				String res = result.get();
				if (!res.isEmpty()) {
					try {
						// Parsed as an int, so leading zeros in the answer are dropped.
						docRefIDStartNum = Integer.parseInt(res);
					} catch (NumberFormatException e) {
						logger.error("Not a valid number: " + res);
					}
				}
			}
		} else if (MessageRefIdRules.CRS_IL.equals(crsConfig.getMsgRefRule())) {
			TextInputDialog dialog = new TextInputDialog(getNumberAsString(docRefIDStartNum, 9)); // at least 9 length
																							// string
			dialog.setTitle("Document Reference ID");
			dialog.setHeaderText("Israel Document Reference IDs require a running number.");
			dialog.setContentText("Please enter the start:");
			
			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				String res = result.get();
				if (!res.isEmpty()) {
					try {
						docRefIDStartNum = Integer.parseInt(res);
					} catch (NumberFormatException e) {
						logger.error("Not a valid number: " + res);
					}
				}
			}
		}
		return docRefIDStartNum;
	}

	public List<CRSOECD> generateCRSOECDbyMaxAccountNo(boolean generatedDocRefIDs, ArrayList<String> errors) {
		// Splits a report into files of at most the configured number of account holders. It first
		// asks for the running numbers and builds the full report. Splitting applies only to one
		// body with one reporting group holding more accounts than a positive maximum. Otherwise
		// the full report is returned unchanged, or an error is added and the list stays empty.
		List<CRSOECD> retVal = new ArrayList<>();
		
		ObjectFactory objF = new ObjectFactory();

		int runningnumlength = askForMsgRefIDRunningNumber();
		askForDocRefRunningNumber();
		OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();
		CRSOECD fullReport = generateCRSOECD(generatedDocRefIDs, errors);
		if (Objects.nonNull(fullReport)) {
			List<CrsBodyType> bodyList = fullReport.getCrsBody();
			if (Objects.nonNull(bodyList)) {

				// Any other shape, several bodies or several groups, falls into the error branch
				// below.
				if (bodyList.size() == 1 && bodyList.get(0).getReportingGroup().size() == 1) {
					List<CorrectableAccountReportType> accountList = bodyList.get(0).getReportingGroup().get(0).getAccountReport();
					CrsBodyType origin_body = fullReport.getCrsBody().get(0);

					int maxNoAccs = accountList.size();
					// A maximum of 0, or -1 from an unreadable setting, disables splitting.
					if (maxNoAccs > getMaxAccountHolderAsInt() && getMaxAccountHolderAsInt() > 0) {

						// Ceiling division: 250 accounts with a maximum of 100 give 250/100 = 2,
						// remainder 50, so 3 files.
						int reportsRequired = accountList.size() / getMaxAccountHolderAsInt();
						if (accountList.size() % getMaxAccountHolderAsInt() > 0) {
							reportsRequired++;
						}

						for (int reportIndex = 0; reportIndex < reportsRequired; reportIndex++) {
							CRSOECD tmp = objF.createCRSOECD();

							// Each file gets a fresh message spec from the form, then its own
							// MessageRefId and timestamp.
							MessageSpecType tmpMsgSpec = generateMessageSpec(errors);

							CountryCodeType senderC = tmpMsgSpec.getTransmittingCountry();
							CountryCodeType countryCodeType = tmpMsgSpec.getReceivingCountry();
							String year = null;
							try {
								// The year is the first four characters of the period; shorter or
								// missing text throws, is logged, and leaves the year null.
								year = reportingPeriodTF.getText().substring(0, 4);
							} catch (Exception e) {
								logger.error("no valid reporting period: " + reportingPeriodTF.getText());
							}
							// The same year is passed both as year and as its string form,
							// together with the current running number.
							tmpMsgSpec.setMessageRefId(generateMessageRefID(senderC, countryCodeType, year, year, getSenderIN(), getCurrentRunningNumberAsString(runningnumlength)));

							tmpMsgSpec.setTimestamp(crsUtils.now());

							tmp.setMessageSpec(tmpMsgSpec);

							// now we are having to care for max account holder amount and clone body for each
							// as well as the reportingGroup for body
							tmp.setVersion(version);

							CrsBodyType cloneBody = objF.createCrsBodyType();
							// The reporting FI is cloned per file, so marking later files OECD_0
							// does not touch the FI of the first file or of the source body.
							cloneBody.setReportingFI(crsUtils.cloneReportingFI(origin_body.getReportingFI()));
							// Every file after the first marks its reporting FI OECD_0.
							if (reportIndex > 0) {
								cloneBody.getReportingFI().getDocSpec().setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_0);
							}
							cloneBody.getReportingGroup().add(objF.createCrsBodyTypeReportingGroup());

							// File k takes positions k*max up to k*max+max-1, stopping at the last
							// account. With 250 accounts and max 100, file 2 takes positions 200
							// to 249. Account reports are added by reference, not copied.
							for (int j = 0; j < getMaxAccountHolderAsInt(); j++) {
								if (maxNoAccs > j + reportIndex * getMaxAccountHolderAsInt()) {
									cloneBody.getReportingGroup().get(0).getAccountReport().add(origin_body.getReportingGroup().get(0).getAccountReport().get(j + reportIndex * getMaxAccountHolderAsInt()));
								}
							}
							tmp.getCrsBody().add(cloneBody);


							retVal.add(tmp);

							// Advances the running number so the next file gets the next
							// MessageRefId.
							setCurrentRunningNumber(getNextRunningNumberAsString(runningnumlength));
						}
					} else {
						retVal.add(fullReport);
					}
				} else {
					// The count reports bodies, so one body with several groups still reads 1.
					errors.add("Function available only for a CRS report with exactly one reporting FI, this report contains " + bodyList.size());
				}
			}
		}

		return retVal;
	}

	public List<CRSOECD> generateCRSOECDperReportingFI(boolean generatedDocRefIDs, ArrayList<String> errors) {
		// Wraps each body of the full report in its own message. Each gets a fresh spec from the
		// form, its own MessageRefId and a timestamp, and the running number advances per file.
		// The bodies are the same objects as in the full report.
		List<CRSOECD> retVal = new ArrayList<>();
		
		ObjectFactory objF = new ObjectFactory();

		int runningnumlength = askForMsgRefIDRunningNumber();
		askForDocRefRunningNumber();
		OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();
		CRSOECD fullReport = generateCRSOECD(generatedDocRefIDs, errors);
		if (Objects.nonNull(fullReport)) {
			List<CrsBodyType> bodyList = fullReport.getCrsBody();
			if (Objects.nonNull(bodyList)) {

				for (CrsBodyType crsBodyType : bodyList) {
					CRSOECD tmp = objF.createCRSOECD();

					MessageSpecType tmpMsgSpec = generateMessageSpec(errors);

					CountryCodeType senderC = tmpMsgSpec.getTransmittingCountry();
					CountryCodeType countryCodeType = tmpMsgSpec.getReceivingCountry();
					String year = null;
					try {
						year = reportingPeriodTF.getText().substring(0, 4);
					} catch (Exception e) {
						logger.error("no valid reporting period: " + reportingPeriodTF.getText());
					}
					tmpMsgSpec.setMessageRefId(generateMessageRefID(senderC, countryCodeType, year, year, getSenderIN(), getCurrentRunningNumberAsString(runningnumlength)));
					tmpMsgSpec.setTimestamp(crsUtils.now());
					tmp.setMessageSpec(tmpMsgSpec);

					tmp.setVersion(version);

					// The body object is moved by reference into the new message.
					tmp.getCrsBody().add(crsBodyType);

					retVal.add(tmp);

					// Advances the running number after each file so MessageRefIds stay unique.
					setCurrentRunningNumber(getNextRunningNumberAsString(runningnumlength));
				}
			}
		}

		return retVal;

	}

	/*
	 * This method creates a separated CRS report for each residence country of the
	 * account holders; residence countries without a CRS body are skipped.
	 */
	public List<CRSOECD> generateCRSOECDperResidenceCountry(boolean generatedDocRefIDs, ArrayList<String> errors) {
		// Residence countries come from the account presenter; each country yields one payload
		// whose receiving country is that country.
		List<CRSOECD> retVal = new ArrayList<>();
		
		ObjectFactory objF = new ObjectFactory();

		OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();

		// get the list of residence countries of the accounts
		Set<CountryCodeType> residenceCountryList = ((CrsAccountReportPresenter) acctReportView.getPresenter()).getResidenceCountrySet();

		// create a CRS report object for all residence countries, the correct receiving
		// country is set as well!
		int runningnumlength = askForMsgRefIDRunningNumber();
		// The DocRefId start is combined with the running number as prefix, and generation is
		// forced, so each country file gets regenerated DocRefIds.
		int docRefIDStartNum = askForDocRefRunningNumber();

		for (CountryCodeType countryCodeType : residenceCountryList) {
			CRSOECD payload = objF.createCRSOECD();

			// Kept inside the loop, so a null list is replaced on the first country and reused
			// after that.
			if (Objects.isNull(errors)) {
				errors = new ArrayList<>();
			}

			MessageSpecType msgSpec = generateMessageSpec(errors);
			// Overrides whatever receiving country the form holds.
			msgSpec.setReceivingCountry(countryCodeType);

			CountryCodeType senderC = getCountryCode(transmittingCountryCd_TF);

			String year = null;
			try {
				year = reportingPeriodTF.getText().substring(0, 4);
			} catch (Exception e) {
				logger.error("no valid reporting period: " + reportingPeriodTF.getText());
			}
			// The MessageRefId uses the residence country as receiver and the current running
			// number.
			msgSpec.setMessageRefId(generateMessageRefID(senderC, countryCodeType, year, year, getSenderIN(), getCurrentRunningNumberAsString(runningnumlength)));

			payload.setMessageSpec(msgSpec);
			try {
				XMLGregorianCalendar now = crsUtils.now();
				payload.getMessageSpec().setTimestamp(now);
				// The field ends up showing the timestamp of the last country processed.
				fileCreationTS_TF.setText(now.toString());
			} catch (Exception e) {
				logger.error("Cannot set current time.", e);
			}

			payload.setVersion(version);
			// Bodies are filtered to this residence country and use the sender country and
			// reporting year for their DocRefIds.
			List<CrsBodyType> crsbody = getCrsBody(docType, errors, countryCodeType, senderC, generatedDocRefIDs, getCurrentRunningNumberAsString(runningnumlength), docRefIDStartNum, true);
			payload.getCrsBody().addAll(crsbody);

			// An empty body is logged and left out of the result.
			if (crsbody.isEmpty()) {
				logger.info("Skipping empty crs body for country: " + countryCodeType.value());
			} else {
				retVal.add(payload); // there is one receiving country for each generated XML
			}
			// Runs for skipped countries too, so a skipped country still consumes a running
			// number.
			setCurrentRunningNumber(getNextRunningNumberAsString(runningnumlength));
		}
        
		return retVal;
	}

	/**
	 * A CRS 2 message is converted to the CRS 3 model before it is handled.
	 */
	public void addCrsOECD(ch.section11.tr.crs2.CRSOECD crs) {
		// A CRS 2 message is appended after conversion to the CRS 3 model.
		addCrsOECD(new CRS2toCRS3Converter().convert(crs));
	}
	
	/**
	 * A CRS 1 message is converted to the CRS 3 model before it is handled.
	 */
	public void addCrsOECD(ch.section11.tr.crs.CRSOECD crs) {
		// A CRS 1 message is appended after adaptation to the CRS 3 model.
		addCrsOECD(Crs3LegacyAdapter.toCrs3(crs));
	}

	public void setCrsOECD(ch.section11.tr.crs.CRSOECD crs) {
		// Replaces the current data with a CRS 1 message adapted to CRS 3.
		setCrsOECD(Crs3LegacyAdapter.toCrs3(crs));
	}

	/**
	 * Navigator that shows findings under the given title and jumps to the tab and row they
	 * concern.
	 */
	public CrsFindingNavigator findingNavigator(String title) {
		// The navigator receives the tabs and both sub-presenters so it can switch to the tab and
		// row a finding belongs to.
		return new CrsFindingNavigator(manager, title, tabPane, genInfoTab, repFiTab, acctRepTab,
				(CrsReportingFiPresenter) reportingFIView.getPresenter(),
				(CrsAccountReportPresenter) acctReportView.getPresenter());
	}

	public void setCrsOECD(ch.section11.tr.crs2.CRSOECD crs) {
		// Replaces the current data with a CRS 2 message converted to CRS 3.
		setCrsOECD(new CRS2toCRS3Converter().convert(crs));
	}
	
	public void addCrsOECD(CRSOECD crs) {
		// Appends bodies to the current data and ignores the message spec. A null message or an
		// empty body list changes nothing.
		if (Objects.nonNull(crs)) {
			List<CrsBodyType> crsBody = crs.getCrsBody();
			if (Objects.nonNull(crsBody) && !crsBody.isEmpty()) {
				// Selecting a type fires the combo's action handler, which pushes that type to the
				// FIs already held before the new ones are added.
				documentTypeCombo.getSelectionModel().select(crsUtils.getDocumentType(crsBody));
				ArrayList<CorrectableOrganisationPartyType> repFIs = new ArrayList<>();
				for (CrsBodyType crsBodyType : crsBody) {
					// Null bodies and bodies without a reporting FI are left out of the FI list,
					// but the whole body list still goes to the account presenter.
					if (Objects.nonNull(crsBodyType) && Objects.nonNull(crsBodyType.getReportingFI())) {
						repFIs.add(crsBodyType.getReportingFI());
					}
				}
				((CrsReportingFiPresenter) reportingFIView.getPresenter()).addPeportingFIs(repFIs);
				((CrsAccountReportPresenter) acctReportView.getPresenter()).addCrsBodyList(crsBody);

				// The statistics combo is rebuilt from the FI presenter's full list, old and new
				// FIs alike.
				repFIStatsCB.getItems().clear();
				repFIStatsCB.getItems().addAll(((CrsReportingFiPresenter) reportingFIView.getPresenter()).getReportingFIsList());

				recalcFIStats();
			}
		}
	}

	public void setCrsOECD(CRSOECD crs) {
		// Replaces all data. The message spec is applied with fromConfig false, so MessageRefId,
		// timestamp and corrected IDs come from the message. A null message changes nothing, and
		// an empty body list leaves the FI and account views as they were.
		if (Objects.nonNull(crs)) {
			MessageSpecType msgSpec = crs.getMessageSpec();
			if (Objects.nonNull(msgSpec)) {
				setMessageSpecType(msgSpec, false);
			}
			List<CrsBodyType> crsBody = crs.getCrsBody();
			if (Objects.nonNull(crsBody) && !crsBody.isEmpty()) {
				// Selecting a type fires the combo's action handler, which updates the FIs still
				// held from before.
				documentTypeCombo.getSelectionModel().select(crsUtils.getDocumentType(crsBody));
				ArrayList<CorrectableOrganisationPartyType> repFIs = new ArrayList<>();
				for (CrsBodyType crsBodyType : crsBody) {
					if (Objects.nonNull(crsBodyType) && Objects.nonNull(crsBodyType.getReportingFI())) {
						repFIs.add(crsBodyType.getReportingFI());
					}
				}
				((CrsReportingFiPresenter) reportingFIView.getPresenter()).setPeportingFIs(repFIs);
				((CrsAccountReportPresenter) acctReportView.getPresenter()).setReportingFIsList(repFIs);
				((CrsAccountReportPresenter) acctReportView.getPresenter()).setCrsBodyList(crsBody);

				// small footprint CRS statistics
				repFIStatsCB.getItems().clear();
				repFIStatsCB.getItems().addAll(((CrsReportingFiPresenter) reportingFIView.getPresenter()).getReportingFIsList());

				// Gauges are recalculated after the combo is refilled, with no FI selected.
				recalcFIStats();
			}
		}
	}

    /**
     * Copies a message spec into the form. Countries, period, message type, sender IN, warning and
     * contact are always copied. With fromConfig false the MessageRefId, timestamp and corrected
     * IDs follow as well.
     */
    private void setMessageSpecType(MessageSpecType msgSpec, boolean fromConfig) {
        this.setCountryCode(transmittingCountryCd_TF, msgSpec.getTransmittingCountry());
        this.setCountryCode(receivingCountryCd_TF, msgSpec.getReceivingCountry());
        if (Objects.nonNull(msgSpec.getReportingPeriod())) {
            // A missing period leaves the field's previous text.
            this.reportingPeriodTF.setText(msgSpec.getReportingPeriod().toXMLFormat());
        }
        this.messageTypeCombo.getSelectionModel().select(msgSpec.getMessageTypeIndic());
        setTextFieldSave(msgSpec.getSendingCompanyIN(), sendingFI_INTF);
        setTextFieldSave(msgSpec.getWarning(), warning_TF);
        setTextFieldSave(msgSpec.getContact(), contact_TF);
        if (!fromConfig) {
            setTextFieldSave(msgSpec.getMessageRefId(), messageReferenceIDTF);
            if (Objects.nonNull(msgSpec.getTimestamp())) {
                setTextFieldSave(msgSpec.getTimestamp().toXMLFormat(), fileCreationTS_TF);
            }
            // Several corrected IDs are joined with "/", for example A and B become "A/B"; an
            // absent or empty list clears the field.
            if (Objects.nonNull(msgSpec.getCorrMessageRefId()) && !msgSpec.getCorrMessageRefId().isEmpty()) {
                String corrMsgRef = msgSpec.getCorrMessageRefId().stream().collect(Collectors.joining("/"));
                setTextFieldSave(corrMsgRef, corrMessageReferenceIDTF);
            } else {
                corrMessageReferenceIDTF.clear();
            }
            // Writes the timestamp field again through the overload that takes the calendar
            // itself.
            setTextFieldSave(msgSpec.getTimestamp(), fileCreationTS_TF);
        }
    }

    private List<CrsBodyType> getCrsBody(OECDDocTypeIndicEnumType docType, boolean isNilReport, ArrayList<String> errors, boolean generatedDocRefIDs, String docRefIDPrefix, int docRefIDStart, boolean forceDocRefGeneration) {
        // A nil report takes its bodies from the reporting FI presenter. Otherwise the account
        // presenter builds them without a residence filter, passing the corrected MessageRefId
        // text and the DocRefId options.
        if (isNilReport) {
            return ((CrsReportingFiPresenter) reportingFIView.getPresenter()).generateNilReportCRSBodyList(docType, null, null, null, null);
        }
        return ((CrsAccountReportPresenter) acctReportView.getPresenter()).generateCRSBodyList(docType, corrMessageReferenceIDTF.getText(), null, null, null, false, generatedDocRefIDs, docRefIDPrefix, docRefIDStart, forceDocRefGeneration);
    }

    private List<CrsBodyType> getCrsBody(OECDDocTypeIndicEnumType docType, ArrayList<String> errors, CountryCodeType residenceCountry, CountryCodeType senderCountryCd, boolean generatedDocRefIDs, String docRefIDPrefix, int docRefIDStart, boolean forceDocRefGeneration) {
        // Same as the variant above but filtered to one residence country, with sender country and
        // year. The year is null when the period has fewer than four characters, because that
        // exception is swallowed.
        String year = null;
        try {
            year = reportingPeriodTF.getText().substring(0,4);
        } catch (Exception ex) {
        }
        return ((CrsAccountReportPresenter) acctReportView.getPresenter()).generateCRSBodyList(docType, corrMessageReferenceIDTF.getText(), residenceCountry, senderCountryCd, year, true, generatedDocRefIDs, docRefIDPrefix, docRefIDStart, forceDocRefGeneration);
    }

    private MessageSpecType generateMessageSpec(ArrayList<String> errors) {
        // Reads the header fields and lets crsUtils build the spec. An unknown country code makes
        // fromValue throw, adds an error and leaves that code null. The message type is always
        // CRS.
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        CountryCodeType transmittingCountryCd = null;
        try {
            transmittingCountryCd = CountryCodeType.fromValue(transmittingCountryCd_TF.getText());
        } catch (IllegalArgumentException aex) {
            errors.add("Transmitting country code not valid.");
        }
        CountryCodeType receivingCountryCd = null;
        try {
            receivingCountryCd = CountryCodeType.fromValue(receivingCountryCd_TF.getText());
        } catch (IllegalArgumentException aex) {
            errors.add("Receiving country code not valid.");
        }
        String messageRefID = messageReferenceIDTF.getText();
        String reportingPeriod = reportingPeriodTF.getText();
        MessageTypeEnumType messageType = MessageTypeEnumType.CRS;
        // May be null when no message type is selected.
        CrsMessageTypeIndicEnumType mTypeInd = messageTypeCombo.getSelectionModel().getSelectedItem();
        String corrMessageRefID = corrMessageReferenceIDTF.getText();
        // sending company IN
        String sendingCompanyIN = sendingFI_INTF.getText();
        if (Objects.nonNull(sendingCompanyIN)) {
            sendingFI_INTF.setText(sendingCompanyIN);
        }
        String warning = warning_TF.getText();
        String contact = contact_TF.getText();
        return crsUtils.generateMessageTypeSpec(sendingCompanyIN, transmittingCountryCd, receivingCountryCd, reportingPeriod, messageRefID, corrMessageRefID, messageType, mTypeInd, contact, warning, errors);
    }

    /**
     * Does nothing here; the progress view's close listener is set in initialize instead.
     */
    @Override
    public void setCloseButtonListener( EventHandler<ActionEvent> eventHandler){
    }

    @Override
    public void clearForm() {
        this.clearGeneralInfoForm();
        ((CrsReportingFiPresenter) reportingFIView.getPresenter()).clearForm();
        ((CrsAccountReportPresenter) acctReportView.getPresenter()).clearForm();
        payloadFileLB.setText("");
        payloadFileLB.setTooltip(null);
        payloadFilePathLB.setText("");
        payloadFilePathLB.setTooltip(null);
        payloadFileSavedLB.setText("");
        accG.setValue(0.);
        fisG.setValue(0.);
        amtG.setValue(0.);
        resCounG.setValue(0.);
        resCounG.setTooltip(new Tooltip());
        currentRunningNumber = 0;
    }

    @FXML
    private void handleClearFormClick() {
        // Clears everything only after the user confirms with OK.
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Clear all data?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            this.clearForm();
            workFile = null;
        }
    }

    public boolean checkTIN() {
        return this.validateTIN_CB.isSelected();
    }
    public boolean checkDocRefIDs() {
        return this.validateDocRef_CB.isSelected();
    }

    @FXML
    private void handleResetFIStatistics() {
        this.repFIStatsCB.getSelectionModel().clearSelection();
        recalcFIStats();
    }

    private void recalcFIStats() {
        // Passes the selected FI, or null when none is selected, to every statistic query; the
        // account presenter reads null as all FIs.
        accG.setValue(((CrsAccountReportPresenter) acctReportView.getPresenter()).getNumberOfAccounts(repFIStatsCB.getSelectionModel().getSelectedItem()));
        if (this.repFIStatsCB.getSelectionModel().isEmpty()) {
            fisG.setValue(((CrsReportingFiPresenter) reportingFIView.getPresenter()).getNumberOfReportingFIs());
        } else {
            fisG.setValue(1.);
        }
        amtG.setValue(((CrsAccountReportPresenter) acctReportView.getPresenter()).getAmount(repFIStatsCB.getSelectionModel().getSelectedItem()).doubleValue());
        resCounG.setValue(((CrsAccountReportPresenter) acctReportView.getPresenter()).getNumberOfCountries(repFIStatsCB.getSelectionModel().getSelectedItem()));
        Set<CountryCodeType> list = ((CrsAccountReportPresenter) acctReportView.getPresenter()).getResidenceCountrySet(repFIStatsCB.getSelectionModel().getSelectedItem());
        // Tooltip lists one country code per line; a null entry yields an empty line.
        String tt = list.stream().map( e -> Objects.nonNull(e) ? e.value() : "").collect(Collectors.joining("\n"));
        resCounG.setTooltip(new Tooltip(tt));
    }

    @FXML
    private void handleValidateCRSClick() {
        logger.debug("handleValidateCRSClick");
        ArrayList<String> errors = new ArrayList<>();
        if (!GIINValidator.checkTIN(sendingFI_INTF.getText(), crsConfig.getTinRegex())) {
            errors.add("Missing or invalid sender IN");
        }
        boolean checkTIN = this.checkTIN();
        boolean checkDocRefIDs = this.checkDocRefIDs();
        CRSOECD oecdCRS = generateCRSOECD(false, errors);
        // Null when no validator is configured; only the sender IN and message spec checks then
        // apply.
        CRSValidator vali = getCurrentValidator();
        if (Objects.nonNull(vali)) {
            vali.isValid(oecdCRS, checkTIN, checkDocRefIDs, errors);
        }
        if (errors.size() > 0) {
            String errorMsg = errors.stream().collect(Collectors.joining("\n \u2022 "));
            logger.debug("Following validation checks failed:\n" + errorMsg);
            detailsArea.setText("Following validation checks failed:\n\n \u2022 " + errorMsg);
            manager.showValidationError2("",errors);
        } else {
            detailsArea.setText("No errors found.");
            manager.clearAndCloseValidationError();
            manager.showNotification("Validation successfull", "No errors found.", true);
        }
    }
    /**
     * Delegates unchanged to the inherited popover display.
     */
    @Override
    protected void showPopOver( FXMLView view, String title, Node owner, PopOver.ArrowLocation location, EventHandler<WindowEvent> windowEventHandler) {
        super.showPopOver(view, title, owner, location, windowEventHandler);
    }

    private CRSValidator getCurrentValidator() {
        return ((CrsConfigurationPresenter) configView.getPresenter()).getCurrentValidator();
    }

    @FXML
    private void handleAddDataClick() {
        // handleAddResult tells the choices apart by button data for the first link and by text
        // for the others, so changing these texts means changing the checks there too.
        List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(
        /* 0 */    new CommandLinksDialog.CommandLinksButtonType("Add data from OECD CRS XML File", "Here you choose an existing OECD XML 1.0 file to be added.", true),
        /* 1 */ new CommandLinksDialog.CommandLinksButtonType("Add data from Excel File", "Here you add relevant data from a provided excel sheet", false),
        /* 2 */new CommandLinksDialog.CommandLinksButtonType("Cancel", "Nothing to do for now.",  false)
        );

        CommandLinksDialog dlg = new CommandLinksDialog(links);
        dlg.setTitle("Add data");
        dlg.getDialogPane().setContentText("Please select your source for the import?");

        dlg.showAndWait().ifPresent(result -> handleAddResult(result) );
    }

    private void handleAddResult(ButtonType result) {
        // The first link, marked default, carries OK_DONE and starts an XML import that adds to
        // the current data.
        if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
            handleLoadXMLClick(true);
        } else {
            // Cancel is recognised by its button data or its text; only the Excel link text starts
            // the Excel import.
            if ((result.getButtonData() != ButtonBar.ButtonData.CANCEL_CLOSE) && !result.getText().equals("Cancel")) {
                if (result.getText().equals("Add data from Excel File")) {
                    handleLoadXLSClick(true);
                }
            }
        }
    }

    @FXML
    private void handleExportXLSClick() {
        // Delegates the Excel export dialog to the manager.
        manager.showXLSExportExcelDialog(true);
    }

    @FXML
    private void handleLoadXLSClick() {
        // Replacing the current data with an Excel import needs confirmation with OK first.
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from File?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            this.handleLoadXLSClick(false);
        }
    }

    private void handleLoadXLSClick(boolean addData) {
        // Picks an Excel file, clears the form unless adding, asks for a password if needed, and
        // starts the import service. The importer is the template-driven one when a configuration
        // file exists, otherwise the default one. The handlers then add or replace the data.
        logger.debug("handleLoadXLSClick");
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel File", iniDir, null, new FileChooser.ExtensionFilter("Excel", "*.xlsm", "*.xlsx"), new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());
        if (xlsmFile != null) {
            if (!addData) {
                this.clearForm();
            }
            // The form is already cleared at this point when replacing, before the password is
            // asked.
            if (excelUtils.isPasswordRequired(xlsmFile)) {
                Dialog<String> dialog = new Dialog<>();
                dialog.setTitle("Password");
                dialog.setHeaderText("This file requires a password.");
                dialog.setContentText("Please enter password:");
                // lock.png is looked up next to this class.
                dialog.setGraphic(new ImageView(this.getClass().getResource("lock.png").toString()));
                // Set the button types.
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
                // The decrypt button starts disabled; the listener on the password field updates it.
                Node loginButton = dialog.getDialogPane().lookupButton(loginButtonType);
                // The decrypt button stays disabled until the password has non-blank text, see
                // enableLoginOnPasswordChange.
                loginButton.setDisable(true);
                password.textProperty().addListener((observable, oldValue, newValue) -> enableLoginOnPasswordChange(loginButton, observable, oldValue, newValue));
                dialog.getDialogPane().setContent(grid);
                // Request focus on the password field by default.
                Platform.runLater(() -> password.requestFocus());
                // Convert the pressed button to the dialog result.
                dialog.setResultConverter(buttonType -> passwordOnDialogResult(loginButtonType, password, buttonType));
                Optional<String> result = dialog.showAndWait();
                result.ifPresent(name -> {
                    this.setPassword(result.get());
                });
            }
            ArrayList<String> errors = new ArrayList<>();
            // The version string decides below whether a bundled template drives the import.
            String xlsmVersion = xTenExcelUtils.getVersion(xlsmFile, getPassword(), errors);
            ExcelImportService<CRSOECD> impService = new ExcelImportService<>();
            impService.setImportFile(xlsmFile);
            impService.setType(4);
            // A version naming a bundled template sheet makes the import internal. The external
            // configuration is then not requested, and the version string itself is used as the
            // configuration sheet name.
            boolean isInternal = CrsExcelImportSelection.isBundledTemplate(xlsmVersion);
            File excelConfig = xTenExcelUtils.getExcelConfig(crsConfig.getExcelConfigFile(), !isInternal, defClassPath, defRessourcePath);
            // A missing or absent configuration file falls back to the default Excel importer.
            if ( Objects.nonNull(excelConfig) && excelConfig.exists()) {
                impService.setExcelTemplateConfigFile(excelConfig);
                impService.setExcelTemplateConfigSheet(isInternal ? xlsmVersion : crsConfig.getExcelConfigSheet());
                impService.setExcelImporter(xTenExcelUtils);
            } else {
                impService.setExcelImporter(excelUtils);
            }
            ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
            pgp.getTextProperty().bind(impService.messageProperty());
            // Both progress text and details area follow the import message until a handler
            // unbinds them.
            detailsArea.textProperty().bind(impService.messageProperty());
            impService.setOnSucceeded((WorkerStateEvent t) -> handleLoadXlsDone(pgp, impService, xlsmFile, addData, t));
            impService.setOnFailed((WorkerStateEvent t) -> handleLoadXlsError(errors, impService, t));
            impService.start();
            popover.setAutoHide(false);
            this.showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
            // Stored when the import starts, not when it finishes.
            Utils.setLastUsedFolder(xlsmFile.getParent());
        }
    }

    @FXML
    private void handleLoadXMLClick() {
        // Asks for confirmation, then loads an XML file that replaces the current data.
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data and configuration from file?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            this.handleLoadXMLClick(false);
        }
    }

    @FXML
    private void handleLoadOECDXMLClick() {
        // Asks for confirmation, then loads an existing OECD XML file that replaces the current
        // data.
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from existing OECD XML File?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            this.handleLoadXMLClick(false);
        }
    }


    private void loadXML(File xmlFile, boolean addData) {
        // Reads the xmlPayload field, which handleLoadXMLClick sets to the chosen file just before
        // calling. A cancelled chooser leaves it null and nothing happens, not even clearing.
        if (Objects.nonNull(xmlPayload)) {
            if (!addData) {
                // When replacing, the form is cleared before the import starts.
                this.clearForm();
            }
            ArrayList<String> errors = new ArrayList<>();
            boolean cont = true;
            if (cont) {
                XMLImportService<CRSOECD> impService = new XMLImportService<>();
                impService.setImportFile(xmlPayload);
                // Reads the version from the file itself; an empty result falls back to the
                // configured version.
                Optional<String> crsVersionOpt = CRS2toCRS1Converter.determineCRSVersion(xmlPayload);
                // The version found in the file takes precedence over the configured one. "2.0"
                // and "3.0", in any letter case, select their import types; every other value
                // selects the CRS 1.0 type.
                String crsVersion = crsVersionOpt.orElse(crsConfig.getCrsVersion());
                if ("2.0".equalsIgnoreCase(crsVersion)) {
                    impService.setType(512);
                } else if ("3.0".equalsIgnoreCase(crsVersion)) {
                    impService.setType(4096);
                } else {
                    impService.setType(16);
                }
                // crsUtils parses every version; only the type code differs.
                impService.setImporter(crsUtils);
                ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
                pgp.getTextProperty().bind(impService.messageProperty());
                detailsArea.textProperty().bind(impService.messageProperty());
                impService.setOnSucceeded((WorkerStateEvent t) -> handleLoadXmlDone(pgp, impService, addData, t));
                impService.setOnFailed((WorkerStateEvent t) -> handleLoadXmlError(errors, impService, t));
                impService.start();
                popover.setAutoHide(false);
                this.showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
            } else {
                manager.showError("Loading Failed!", "No valid CRS OECD XML file file\n\n" + String.join("\n", errors),"Loading file: " + xmlPayload.getName() + " failed", "OK");
                detailsArea.setText("Loading file: " + xmlPayload.getName() + " failed!\n\nNo valid CRS OECD 1.0 XML file\n\n" + String.join("\n", errors));
            }
            // Stored when the import starts, not when it finishes.
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }
    }


    private void handleLoadXMLClick(boolean addData) {
        // Picks an XML file into xmlPayload and hands it to loadXML, which adds or replaces data
        // depending on addData.
        logger.debug("handleLoadXMLClick");

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        initFC("Select CRS OECD XML to load", iniDir, null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showOpenDialog(manager.getStage());

        loadXML(xmlPayload, addData);
    }

    @FXML
    private void handleExportCNCRSXmlClick() {
    }

    @FXML
    private void handleExportTAXFIXmlClick() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        // The chooser proposes a name from generateFileName.
        initFC("Select TAXFI Report Filename", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorsList = new ArrayList<>();
            // Regular payload with generated DocRefIds, written directly by the injected TAXFI
            // helper.
            CRSOECD payload = generateCRSOECD(true, errorsList);
            fiStreamHelper.write(xmlPayload, payload, errorsList);

            if (errorsList.isEmpty()) {
                manager.showLinkNotification("TaxFI file saved: " + xmlPayload.getName(), xmlPayload.getAbsolutePath(), 2);
            } else {
                manager.showError("Export Failed!",
                        "Writing to file" + xmlPayload.getName() + " failed.\n\n" + String.join("\n", errorsList),
                        "Exporting file: " + xmlPayload.getName() + " failed", "OK");
                detailsArea.setText("Exporting file: " + xmlPayload.getName() + " failed!\n\nErrors:\n\n" + String.join("\n", errorsList));
            }

        }
    }
    @FXML
    private void handleExportFCXMLClick() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select FATCA-CRS (FCXML 2.2) Report Filename", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorsList = new ArrayList<>();
            CRSOECD payload = generateCRSOECD(true, errorsList);

            new FCXMLStreamHelperV22().writeCRS_FCXMLv22(xmlPayload, Crs3LegacyAdapter.toCrs1(payload), errorsList);

            ValidateXMLCmd validateCmd = new ValidateXMLCmd();
            // The schema is given both as a class path resource and as a file path under
            // resources.
            validateCmd.invoke(xmlPayload.getAbsolutePath(), "/ch/section11/tr/xsd/fcxml/2_2/FatcaCrs_v2.2.xsd", "resources/xsd/fcxml/2_2/FatcaCrs_v2.2.xsd", errorsList);
            
            if (errorsList.isEmpty()) {
                manager.showLinkNotification("FATCA-CRS (FCXML 2.2) file saved: " + xmlPayload.getName(), xmlPayload.getAbsolutePath(), 2);
            } else {
                manager.showError("Export Failed!",
                        "Writing to file" + xmlPayload.getName() + " failed.\n\n" + String.join("\n", errorsList),
                        "Exporting file: " + xmlPayload.getName() + " failed", "OK");
                detailsArea.setText("Exporting file: " + xmlPayload.getName() + " failed!\n\nErrors:\n\n" + String.join("\n", errorsList));
            }

        }
    }

    @FXML
    private void handleExportTAXFIXmlNILClick() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select TAXFI Report Filename", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorsList = new ArrayList<>();
            CRSOECD payload = generateCRSOECD(true, true, false, errorsList);
            new FIStreamHelper().write(xmlPayload, payload, errorsList);

            if (errorsList.isEmpty()) {
                manager.showLinkNotification("TaxFI file saved: " + xmlPayload.getName(), xmlPayload.getAbsolutePath(), 2);
            } else {
                manager.showError("Export Failed!",
                        "Writing to file" + xmlPayload.getName() + " failed.\n\n" + String.join("\n", errorsList),
                        "Exporting file: " + xmlPayload.getName() + " failed", "OK");
                detailsArea.setText("Exporting file: " + xmlPayload.getName() + " failed!\n\nErrors:\n\n" + String.join("\n", errorsList));
            }

        }
    }

    @FXML
    private void handleImportCNCRSXmlClick() {
        logger.debug("handleImportTAXFIXmlClick");

        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from CNCRS XML file?");
        dialog.setContentText("All entered data will be removed.");

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            File iniDir = Utils.getLastUsedFolderAsFile();
            if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

            initFC("Select CNCRS XML to load", iniDir, null,
                    new FileChooser.ExtensionFilter("XML", "*.xml"),
                    new FileChooser.ExtensionFilter("All File", "*.*"));

            xmlPayload = fC.showOpenDialog(manager.getStage());

            if (Objects.nonNull(xmlPayload)) {
                clearForm();

                FIUtils fiUtils = new FIUtils();
                ArrayList<String> errors = new ArrayList<>();
                // importPayload reads the file with mode 0, and convert turns the result into the
                // CRS 3 model before setCrsOECD.
                setCrsOECD(fiUtils.convert(fiUtils.importPayload(xmlPayload, 0, errors), errors));
            }
        }
    }

    @FXML
    private void handleImportTAXFIXmlClick() {
        logger.debug("handleImportTAXFIXmlClick");

        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from TAXFI XML file?");
        dialog.setContentText("All entered data will be removed.");

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            File iniDir = Utils.getLastUsedFolderAsFile();
            if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

            initFC("Select TAXFI XML to load", iniDir, null,
                    new FileChooser.ExtensionFilter("XML", "*.xml"),
                    new FileChooser.ExtensionFilter("All File", "*.*"));

            xmlPayload = fC.showOpenDialog(manager.getStage());

            if (Objects.nonNull(xmlPayload)) {
                clearForm();

                FIUtils fiUtils = new FIUtils();
                ArrayList<String> errors = new ArrayList<>();
                setCrsOECD(fiUtils.convert(fiUtils.importPayload(xmlPayload, 0, errors), errors));
            }
        }
    }

    @FXML
    private void handleSaveNILReportClick() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select NIL Report Filename", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorsList = new ArrayList<>();
            // isNilReport true takes the bodies from the reporting FI presenter instead of the
            // account presenter.
            CRSOECD payload = generateCRSOECD(true, true, false, errorsList);
            XMLExportService<CRSOECD> expService = new XMLExportService<>();
            expService.setExportFile(xmlPayload);
            expService.setPayload(payload);

            if ("2.0".equalsIgnoreCase(crsConfig.getCrsVersion())) {
                streamHelper.setCrsVersion("2.0");
                streamHelper.setReportFor(CountryCodeType.CH);

                expService.setExporter(streamHelper);
            } else {
                expService.setExporter(crsUtils);
            }

            final ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
            pgp.getTextProperty().bind(expService.messageProperty());
            detailsArea.textProperty().bind(expService.messageProperty());

            // The handler removes both handlers and the close request on its first run, so the
            // service's callbacks fire at most once for this save.
            expService.setOnSucceeded(event -> {
                pgp.getTextProperty().unbind();
                detailsArea.textProperty().unbind();
                popover.hide();
                expService.setOnSucceeded(null);
                expService.setOnFailed(null);
                pgp.setOnCloseRequest(null);

                ValidateXMLCmd validateCmd = new ValidateXMLCmd();
                // Validation findings land in the same list used during generation, so errors from
                // building the payload also show as warnings.
                validateCmd.invoke(xmlPayload.getAbsolutePath(), payload.getValidationSchemaName(), payload.getResoureSchemaName(), errorsList);

                if (errorsList.isEmpty()) {
                    pgp.fitIcon("icons/1470356007_ok_16.png");
                    pgp.setLabelText("NIL Report saved: " + xmlPayload.getName());
                } else {
                    pgp.fitIcon("icons/1470379910_warning_16.png");
                    pgp.setLabelText("NIL Report saved: " + xmlPayload.getName() + ". Validation warnings occurred!");
                    detailsArea.setText("NIL Report saved: " + xmlPayload.getName() + ". Validation warnings occurred!" + " failed!\n\nErrors:\n\n" + String.join("\n", errorsList));
                }
            });

            // On failure only the progress text is unbound and an error icon shown.
            expService.setOnFailed(event -> {
                pgp.getTextProperty().unbind();
                expService.setOnSucceeded(null);
                expService.setOnFailed(null);
                pgp.setOnCloseRequest(null);

                pgp.fitIcon("icons/1470379884_Error_32.png");
                pgp.setLabelText("Exporting the NIL Report to " + xmlPayload.getName() + " failed");
            });

            expService.start();

            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);

            // save folder...
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }
    }

    private int getMaxFileSizeAsInt() {
        // Parses the configured maximum file size in MB; a missing or non-numeric value is logged
        // and -1 is returned.
        int maxFileSizeInMb = -1;
        try {
            maxFileSizeInMb = Integer.parseInt(crsConfig.getMaxFileSize());
        } catch (Exception e) {
            logger.error("Cannot convert max file size: " + crsConfig.getMaxFileSize());
        }
        return maxFileSizeInMb;
    }

    private int getMaxAccountHolderAsInt() {
        // Parses the configured maximum account holders per file; a missing or non-numeric value
        // is logged and -1 is returned.
        int maxAcctHolder = -1;
        try {
            maxAcctHolder = Integer.parseInt(crsConfig.getMaxAccountHolder());
        } catch (Exception e) {
            logger.error("Cannot convert max account holder per file: " + crsConfig.getMaxAccountHolder());
        }
        return maxAcctHolder;
    }

    /**
     * Exports the report as IL XML.
     */
    @FXML
    private void handleExportILXmlClick() {
        // apply a message ref ID if none is set yet
        if (getMessageRefID().isEmpty()) setMessageRefID(messageReferenceIDTF);

        // Runs the common export with IL handling and no CH archive; setting a missing
        // MessageRefId first may prompt for the IL running number.
        handleExportOecdXmlClick(false, true);
    }

    @FXML
    private void handleAlbaniaClick() {
        // Delegates the Albania dialog to the manager.
        manager.showAlbaniaDialog();
    }

    @FXML
    private void handleExportBZSTXmlClick() {
        // Pre-fills the dialog from stored preferences. The flow is output folder, then header
        // dialog, then writing the file, then optional signing.
        String tmpBzstNo = Utils.getPreferences("BZST_NO");
        String tmpAcctID = Utils.getPreferences("BZST_ACCOUNT");

        File folder = getTargetFolder("Select output folder for BZst file(s)");
        if (Objects.nonNull(folder)) {
            Dialog<ArrayList<String>> dialog = new Dialog<>();
            dialog.setTitle("BZST Export Dialog");
            dialog.setHeaderText("Please enter BZST Header information:");

            ButtonType loginButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
            dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

            GridPane grid = new GridPane();
            grid.setHgap(10);
            grid.setVgap(10);
            grid.setPadding(new Insets(20, 100, 10, 10));

            TextField bzstNummerTF = new TextField();
            bzstNummerTF.setPromptText("BZ/BX + 9-stellige Zahl");
            if (Objects.nonNull(tmpBzstNo)) bzstNummerTF.setText(tmpBzstNo);
            // Rejects a keystroke by restoring the old text. Exactly 11 characters must pass
            // validBzstNo, shorter text is accepted while typing, longer text is rejected. The
            // restore runs later through runLater rather than inside this listener.
            bzstNummerTF.textProperty().addListener((observable, oldValue, newValue) -> {
                String num = bzstNummerTF.getText();
                boolean validBzst;
                if (num.length() == 11) {
                    validBzst = Utils.validBzstNo(num);
                } else {
                    validBzst = num.length() < 11;
                }

                if (!validBzst) {
                    Platform.runLater(() -> {
                        bzstNummerTF.setText(oldValue);
                        bzstNummerTF.positionCaret(bzstNummerTF.getText().length());
                    });
                }
            });

            TextField accountIDTF = new TextField();
            accountIDTF.setMinWidth(300);
            accountIDTF.setPromptText("10-stellige Zahl");
            if (Objects.nonNull(tmpAcctID)) accountIDTF.setText(tmpAcctID);
            // Accepts digits only, at most 10; typing "12a" restores "12".
            accountIDTF.textProperty().addListener((observable, oldValue, newValue) -> {

                String num = accountIDTF.getText();
                boolean validAccountNo = num.matches("[0-9]*") && num.length() <= 10;

                if (!validAccountNo) {
                    Platform.runLater(() -> {
                        accountIDTF.setText(oldValue);
                        accountIDTF.positionCaret(accountIDTF.getText().length());
                    });
                }
            });

            TextField dateiIDTF = new TextField();
            dateiIDTF.setPromptText("interner Kurzname 1-12 Zeichen");
            // Accepts letters, digits and whitespace up to 12 characters; a 13th character is
            // rejected.
            dateiIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
                String fileID = dateiIDTF.getText();
                boolean validKurzname;
                if (fileID.length() < 13) {
                    validKurzname = fileID.matches("[a-z\\sA-Z0-9]*") && fileID.length() <= 12;
                } else {
                    validKurzname = false;
                }

                if (!validKurzname) {
                    Platform.runLater(() -> {
                        dateiIDTF.setText(oldValue);
                        dateiIDTF.positionCaret(dateiIDTF.getText().length());
                    });
                }
            });

            grid.add(new Label("AccountID:"), 0, 0);
            grid.add(accountIDTF, 1, 0);
            grid.add(new Label("BZSt-Nummer:"), 0, 1);
            grid.add(bzstNummerTF, 1, 1);
            grid.add(new Label("Datei ID"), 0, 2);
            grid.add(dateiIDTF, 1, 2);
            grid.add(new Label("Elster-Cert PW:"), 0, 3);
            PasswordField pwField = new PasswordField();
            pwField.setPromptText("Passwort Elster-Zertifikat");
            grid.add(pwField, 1, 3);

            dialog.getDialogPane().setContent(grid);

            // List order is account ID, BZST number, file ID, password; the indices read below
            // depend on it.
            dialog.setResultConverter(button -> {
                if (button == loginButtonType) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(accountIDTF.getText());
                    list.add(bzstNummerTF.getText());
                    list.add(dateiIDTF.getText());
                    list.add(pwField.getText());
                    return list;
                }
                return null;
            });

            Optional<ArrayList<String>> result = dialog.showAndWait();
            result.ifPresent(identifier -> {
                ArrayList<String> errorsList = new ArrayList<>();
                CRSOECD payload = generateCRSOECD(true, errorsList);
                String accountIDValue = identifier.get(0);
                String bzstNummerValue = identifier.get(1);
                String dateiID = identifier.get(2);

                // The values are stored before writing, so a failed export still keeps them for
                // the next dialog.
                Utils.setPreferences("BZST_NO", bzstNummerValue);
                Utils.setPreferences("BZST_ACCOUNT", accountIDValue);

                BZSTUtils2 bzstUtils = new BZSTUtils2();
                // The file name is built from BZST number, account ID and file ID with the flag
                // set to false.
                String fileName = bzstUtils.generateCRSFileName(bzstNummerValue, accountIDValue, dateiID, false);
                File xmlOutFile = new File(folder, fileName);
                bzstUtils.setCrsVersion(crsConfig.getCrsVersion());
                bzstUtils.setReportFor(ch.section11.tr.crs.CountryCodeType.DE);
                // The BZSt message is written from a CRS 1 copy of the payload for DE, with the
                // version from crsConfig.
                bzstUtils.writeBZStMessage(xmlOutFile, bzstNummerValue, accountIDValue, Crs3LegacyAdapter.toCrs1(payload), errorsList);

                // Signing runs on the file already written above. Cancelling the certificate
                // chooser leaves it unsigned; a failed signing is added to the errors shown
                // below.
                try {
                    // The certificate chooser starts without an initial directory.
                    initFC("Select Elster Certificate", null, null,
                            new FileChooser.ExtensionFilter("PEM", "*.pem"),
                            new FileChooser.ExtensionFilter("PFX", "*.pfx"),
                            new FileChooser.ExtensionFilter("All File", "*.*"));

                    File privateKeyFile = fC.showOpenDialog(manager.getStage());

                    if (Objects.nonNull(privateKeyFile)) {

                        String password = identifier.get(3);
                        if (!bzstUtils.signFile(xmlOutFile.getAbsolutePath(), privateKeyFile.getAbsolutePath(), password)) {
                            errorsList.add("Signing file failed.");
                        }
                    }
                } catch (Exception e) {
                    logger.error("Signing file failed.", e);
                    errorsList.add("Signing file failed: " + e.getMessage());
                }

                if (errorsList.isEmpty()) {
                    manager.showLinkNotification("BZSt Upload Files saved to folder: " + folder.getName(), folder.getAbsolutePath(), 1);
                } else {
                    manager.showError("Export Failed!",
                            "Writing to file " + xmlOutFile.getName() + " failed.\n\n" + String.join("\n", errorsList),
                            "Exporting file: " + xmlOutFile.getName() + " failed", "OK");
                }
            });
        }
    }

    @FXML
    private void handleExportBBDMXmlClick() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select Report Filename", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {

            Dialog<Pair<String, String>> dialog = new Dialog<>();
            dialog.setTitle("BDDM Export Dialog");
            dialog.setHeaderText("Please enter BDDM Header party information:");

            ButtonType loginButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
            dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

            GridPane grid = new GridPane();
            grid.setHgap(10);
            grid.setVgap(10);
            grid.setPadding(new Insets(20, 150, 10, 10));

            TextField identifierValueTF = new TextField();
            identifierValueTF.setPromptText("Sender Identifier (GIIN)");
            identifierValueTF.setText(getSenderIN());

            TextField identifierTextTF = new TextField();
            identifierTextTF.setPromptText("Identifier Text (ID)");

            try {
                String year = null;
                try {
                    // A missing or short period leaves the year null.
                    year = reportingPeriodTF.getText().substring(0, 4);
                } catch (Exception e) {
                    logger.error("no valid reporting period: " + reportingPeriodTF.getText());
                }
                CountryCodeType senderC = getCountryCode(transmittingCountryCd_TF);
                CountryCodeType receiverC = getCountryCode(receivingCountryCd_TF);
                String curNum = "0";

                // generateMessageRefID also writes its errors to the details area.
                identifierTextTF.setText((generateMessageRefID(senderC, receiverC, year, null, getSenderIN(), curNum)));

            } catch (Exception e) {
                logger.error("Cannot generated document ID", e);
            }


            grid.add(new Label("Identifier Text (ID):"), 0, 0);
            grid.add(identifierTextTF, 1, 0);
            grid.add(new Label("Sender Identifier (GIIN):"), 0, 1);
            grid.add(identifierValueTF, 1, 1);

            dialog.getDialogPane().setContent(grid);

            dialog.setResultConverter(button -> {
                if (button == loginButtonType) {
                    // Key is the identifier text and value the sender identifier, matching the
                    // getKey and getValue reads below.
                    return new Pair<>(identifierTextTF.getText(), identifierValueTF.getText());
                }
                return null;
            });

            Optional<Pair<String, String>> result = dialog.showAndWait();
            result.ifPresent(identifier -> {

                ArrayList<String> errorsList = new ArrayList<>();
                CRSOECD payload = generateCRSOECD(true, errorsList);
                String identifierValue = identifier.getValue();
                String identifierText = identifier.getKey();
                // The identifier name is fixed to GIIN.
                String identifierName = "GIIN";

                // The document ID is the MessageRefId field text.
                String documentID = messageReferenceIDTF.getText();

                // set version...
                bbdmStreamHelper.setCrsVersion(crsConfig.getCrsVersion());
                // The message is written with the report-for country AU and the configured
                // version.
                bbdmStreamHelper.setReportFor(CountryCodeType.AU);
                bbdmStreamHelper.writeBDDMessage(bbdm_crs, xmlPayload, documentID, vendor, product, prod_ver, identifierName, identifierValue, identifierText, payload, errorsList);
            });
        }
    }

    @FXML
    private void handleBatchCreate(){
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir))
            iniDir = new File(masterdata.getWorkingDirectory());

        initDC("Select Folder containing Excel files to convert to OECD XML.", iniDir);

        File folder = dC.showDialog(manager.getStage()); // should be a folder, so use data chooser directly...
        if (Objects.nonNull(folder)) {
            String[] fileList = folder.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (Objects.nonNull(name)) {
                        return name.toLowerCase().endsWith(".xlsx") || name.toLowerCase().endsWith(".xlsm");
                    } else {
                        return false;
                    }
                }
            });

            Path oecdFolderPath = Paths.get(folder.getAbsolutePath(), "OECD_XML");

            File oecdFolder = oecdFolderPath.toFile();
            if (!oecdFolder.exists()){
                try {
                    // A failure to create the folder is only logged.
                    Files.createDirectory(oecdFolderPath);
                } catch (IOException e) {
                    logger.error("Failed to create folder: " + oecdFolder, e);
                }
            }

            new ArrayList<>();
            // no conversion is done for the listed files
            for (String s : fileList) {
            }
        }
    }

    @FXML
    private void handleConvertAndCreateBBDMXmlClick(){
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir))
            iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()){
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select CSV Filename", iniDir, null, new FileChooser.ExtensionFilter("CSV", "*.csv"), new FileChooser.ExtensionFilter("All File", "*.*"));

        File csvSource = fC.showOpenDialog(manager.getStage());

        initDC("Select output folder for BDDM file(s)", iniDir);

        File folder = dC.showDialog(manager.getStage()); // should be a folder, so use data chooser directly...

        if (Objects.nonNull(folder) && Objects.nonNull(csvSource) ) {
            ArrayList<String> errors = new ArrayList<>();
            // check setup...
            MessageSpecType msgSpec = generateMessageSpec(errors);
            OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();

            // Any message spec error, or no document type, stops here and shows the errors in the
            // details area.
            if (Objects.isNull(msgSpec) || errors.size() > 0 || Objects.isNull(docType) ){
                manager.showError("Errors during processing!", "Message Specification details needs to be entered", "Converting file: " + csvSource.getName() + " failed.", "OK");
                detailsArea.setText(errors.toString());
                return;
            }

            List<CorrectableOrganisationPartyType> repFIList = ((CrsReportingFiPresenter)reportingFIView.getPresenter()).getReportingFIsList();

            CorrectableOrganisationPartyType reportingFI = null;

            // Covers both a null list and any count other than one.
            if (!Objects.nonNull(repFIList) || repFIList.size() != 1) {
                manager.showError("Errors during processing!", "Exactly one reporting FI needs to be entered", "Converting file: " + csvSource.getName() + " failed.", "OK");
                return;
            }else {
                reportingFI = repFIList.get(0);
            }

            String reportingYear = reportingPeriodTF.getText();
            String sendingIN = sendingFI_INTF.getText();

            final CSVExportService expService = new CSVExportService();
            expService.setCsvSourcePath(csvSource.getAbsolutePath());
            expService.setMsgSpec(msgSpec);
            expService.setReportingFI(reportingFI);
            expService.setSendingIN(sendingIN);
            // Only the year part of the period is passed on.
            expService.setReportingYear(reportingYear.substring(0, 4));
            expService.setOutputFolder(folder.getAbsolutePath());
            // An unreadable setting hands -1 to the service.
            expService.setMaxFileSize(getMaxFileSizeAsInt());
            expService.setMaxAcct(getMaxAccountHolderAsInt());
            expService.setProductVersion(Manager.VERSION);
            // Batch mode writes into the output folder, unlike handleConvertCSVClick, which writes
            // a single named file.
            expService.setBatch(true);
            expService.setAccountDocType(docType );
            expService.setCrsVersion(crsConfig.getCrsVersion());

            ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();

            pgp.getTextProperty().bind(expService.messageProperty());
            detailsArea.textProperty().bind(expService.messageProperty());

            expService.setOnSucceeded(event -> handleConvertAndCreateBBDMXmlSucceeded(pgp, expService, csvSource, event));

            expService.setOnFailed(event -> handleConvertAndCreateBBDMXmlFailed(errors, expService, event));

            expService.start();

            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);

            Utils.setLastUsedFolder(csvSource.getParent());

        }
    }

    @FXML
    private void handleConvertCSVClick(){
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir))
            iniDir = new File(masterdata.getWorkingDirectory());

        if (iniDir.exists() && iniDir.isDirectory()){
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select CSV Filename", iniDir, null, new FileChooser.ExtensionFilter("CSV", "*.csv"), new FileChooser.ExtensionFilter("All File", "*.*"));

        File csvSource = fC.showOpenDialog(manager.getStage());

        // The save chooser proposes a name from generateFileName.
        initFC("Select Report Filename", iniDir, generateFileName(), new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload) && Objects.nonNull(csvSource) ) {
            ArrayList<String> errors = new ArrayList<>();
            // check setup...
            MessageSpecType msgSpec = generateMessageSpec(errors);
            OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();

            if (Objects.isNull(msgSpec) || errors.size() > 0 || Objects.isNull(docType) ){
                manager.showError("Errors during processing!", "Message Specification details needs to be entered", "Export of file: " + xmlPayload.getName() + " failed.", "OK");
                detailsArea.setText(errors.toString());
                return;
            }

            List<CorrectableOrganisationPartyType> repFIList = ((CrsReportingFiPresenter)reportingFIView.getPresenter()).getReportingFIsList();

            CorrectableOrganisationPartyType reportingFI = null;

            if (!Objects.nonNull(repFIList) || repFIList.size() != 1) {
                manager.showError("Errors during processing!", "Exactly one reporting FI needs to be entered", "Export of file: " + xmlPayload.getName() + " failed.", "OK");
                return;
            }else {
                reportingFI = repFIList.get(0);
            }

            String reportingYear = reportingPeriodTF.getText();
            String sendingIN = sendingFI_INTF.getText();

            final CSVExportService expService = new CSVExportService();
            expService.setCsvSourcePath(csvSource.getAbsolutePath());
            expService.setMsgSpec(msgSpec);
            expService.setReportingFI(reportingFI);
            expService.setSendingIN(sendingIN);
            expService.setReportingYear(reportingYear.substring(0, 4)); //extract the year
            expService.setXmlOutFile(xmlPayload.getAbsolutePath());
            expService.setMaxFileSize(getMaxFileSizeAsInt());
            expService.setMaxAcct(getMaxAccountHolderAsInt());
            expService.setProductVersion(Manager.VERSION);
            expService.setBatch(false);
            expService.setAccountDocType(docType );
            expService.setCrsVersion(crsConfig.getCrsVersion());

            ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();

            pgp.getTextProperty().bind(expService.messageProperty());
            detailsArea.textProperty().bind(expService.messageProperty());

            expService.setOnSucceeded(event -> handleConvertCSVSucceeded(pgp, expService, event));

            expService.setOnFailed(event -> handleConvertCSVFailed(errors, expService, event));

            expService.start();

            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);

            Utils.setLastUsedFolder(xmlPayload.getParent());

        }
    }


    @FXML
    private void handleIECorrect(){
        // Builds the regular payload and hands it to the manager's replacer dialog; generation
        // errors are not shown.
        ArrayList<String> errors = new ArrayList<>();
        CRSOECD oecdCRS = generateCRSOECD(false, errors);
        manager.showIEReplacerDialog(oecdCRS);
    }

    @FXML
    private void handleCHCreate(){
        // Runs the common export with the CH archive step and no IL handling.
        handleExportOecdXmlClick(true, false );
    }

    @FXML
    private void handleCHBulkCreate(){
        // Validates every XML file of a folder against the CRS 2.0 schema and builds a CH archive
        // for each valid one, logging per file. It then moves files ending in _HEX to keys and ZIP
        // files to upload.
        File iniDir = Utils.getLastUsedFolderAsFile();

        if (Objects.isNull(iniDir)){
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        if (iniDir.exists() && iniDir.isDirectory()){
            fC.setInitialDirectory(iniDir);
        }

        initDC("Select Folder with CRS XML source files", iniDir);

        File sourceDir = dC.showDialog(manager.getStage());
        boolean cont = true;
        ArrayList<String> errors = new ArrayList<>();

        ValidateXMLCmd step1 = new ValidateXMLCmd();

        if (Objects.nonNull(sourceDir)){
            Utils.setLastUsedFolder(sourceDir.toString());
            String[] fileList;
            // The log name is the current time down to the minute followed by _log.txt, so two
            // runs in one minute share the same log.
            Path logFilePath = Paths.get(sourceDir + File.separator + new SimpleDateFormat("yyyyMMddHHmm'_log.txt'").format(new Date()));
            try{
                // Deleting first and creating afresh starts each run with an empty log.
                Files.deleteIfExists(logFilePath);
                Files.createFile(logFilePath);
                BufferedWriter logFileWriter = new BufferedWriter(new FileWriter(logFilePath.toString()));

                logFileWriter.append("Starting " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + System.lineSeparator());
                fileList = createFileList(errors, sourceDir.getPath(), true, ".xml");

                // No XML files are only logged and reported; the steps after the loop still run.
                if (fileList.length == 0){
                    logFileWriter.append("Folder or File: " + sourceDir.getPath() + " is empty or does not exists." + System.lineSeparator());
                    errors.add("Folder or File: " + sourceDir.getPath() + " is empty or does not exists.");
                    cont = false;
                }

                for (String xmlFilePath : fileList) {
                    // The status text appended after each file completes the same log line.
                    logFileWriter.append("File: " + xmlFilePath);
                    File dummy = new File(xmlFilePath);
                    try {
                        // The archive is attempted only when the file validates.
                        cont = step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/crs2/CrsXML_v2.0.xsd", "resources/xsd/crs2/CrsXML_v2.0.xsd", errors).isValid();

                        if (cont && estvUtils.creatArchive(xmlFilePath, new File(crsConfig.getHctaCertFile()))) {
                            // The ZIP name replaces a trailing .xml, so a.xml becomes a.zip.
                            manager.showLinkNotification("CH Archive generated - File " + dummy.getName().replaceAll("\\.xml$", "").concat(".zip") + " saved.", dummy.getAbsolutePath().replaceAll("\\.xml$", "").concat(".zip"), 2);
                            logFileWriter.append(" CH Archive generated" + System.lineSeparator());
                        } else {
                            manager.showNotification("Error", "CH Archive NOT generated for file "+xmlFilePath, false);
                            logFileWriter.append(" CH Archive NOT generated" + System.lineSeparator());
                        }
                    }catch (Exception ex){
                        manager.showNotification("Error", "CH Archive NOT generated", false);
                        logger.error("Unexpected error occurred", ex);
                        logFileWriter.append(" Unexpected error!" + ex.toString() + System.lineSeparator());
                    }
                }

                // move the key files to 'keys' and the archives to 'upload'
                Path tempDir = Paths.get(sourceDir.toString(), "keys");
                Path uploadDir = Paths.get(sourceDir.toString(), "upload");

                // Both target folders are created on first use.
                if (!Files.exists(tempDir))
                    Files.createDirectories(tempDir);

                if (!Files.exists(uploadDir))
                    Files.createDirectories(uploadDir);

                // Suffixes are compared in upper case, so _hex and .zip match too.
                FilenameFilter filterHex = (File dir, String name) -> name.toUpperCase().endsWith("_HEX");
                FilenameFilter filterZip = (File dir, String name) -> name.toUpperCase().endsWith(".ZIP");

                // Lists only the top level of the source folder. Every ZIP there is moved,
                // including ones not created in this run, and existing targets are replaced.
                DirectoryStream<Path> stream = Files.newDirectoryStream(sourceDir.toPath());

                for (Path hexFile : stream) {
                    String hexFileName = hexFile.getFileName().toString();
                    if (filterHex.accept(sourceDir, hexFileName))
                        Files.move(hexFile, tempDir.resolve(hexFile.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                    else if (filterZip.accept(sourceDir, hexFileName)) {
                        Files.move(hexFile, uploadDir.resolve(hexFile.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                logFileWriter.close();
            }catch (Exception e){
                logger.error("Unexpected file error occurred ", e);
            }
        }
    }

    @FXML
    private void handleExportStatistics(){
        // Writes a text file with the number of residence countries and, for each, the count of
        // controlling persons, limited to the FI selected in the statistics combo or all FIs when
        // none.
        File iniDir = Utils.getLastUsedFolderAsFile();

        if (Objects.isNull(iniDir)){
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        if (iniDir.exists() && iniDir.isDirectory()){
            fC.setInitialDirectory(iniDir);
        }

        // The proposed name is today's ISO date plus .txt.
        initFC("Select Report Filename", iniDir, LocalDate.now()+".txt", new FileChooser.ExtensionFilter("TXT", "*.txt"), new FileChooser.ExtensionFilter("All File", "*.*"));

        File statsExport = fC.showSaveDialog(manager.getStage());
        if (Objects.nonNull(statsExport)){
            try{
                // Any existing file of that name is replaced.
                Files.deleteIfExists(statsExport.toPath());
                Files.createFile(statsExport.toPath());
                BufferedWriter logFileWriter = new BufferedWriter(new FileWriter(statsExport));

                logFileWriter.append("File created " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + System.lineSeparator());
                Set<CountryCodeType> list = ((CrsAccountReportPresenter)acctReportView.getPresenter()).getResidenceCountrySet(repFIStatsCB.getSelectionModel().getSelectedItem());
                logFileWriter.append("Number of countries: " + list.size() + System.lineSeparator());
                for (CountryCodeType c: list){
                    logFileWriter.append("Country: " + c.value() + System.lineSeparator());
                    logFileWriter.append("\t Controlling Persons: " + ((CrsAccountReportPresenter)acctReportView.getPresenter()).getControllingPersonForCountry(repFIStatsCB.getSelectionModel().getSelectedItem(), c ).size() + System.lineSeparator());
                }
                logFileWriter.close();
            } catch (Exception e){
                logger.error("Unexpected file error occurred ", e);
            }

        }

    }
    // normal OECD XML export
    @FXML
    private void handleExportOecdXmlClick(){
        // Plain OECD export without CH archive and without IL handling.
        handleExportOecdXmlClick(false, false);
    }

    // createCHArchive: also create the CH archive
    // isILExport: IL export with IL validation and IL message summary
    private void handleExportOecdXmlClick(boolean createCHArchive, boolean isILExport) {
        // Picks the output file, builds the payload and asks the pre-check to approve it. It then
        // chooses the exporter and starts the export service in the background; the success
        // handler reports the result and may create documentation and a CH archive.
        File iniDir = Utils.getLastUsedFolderAsFile();

        if (Objects.isNull(iniDir)){
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        if (iniDir.exists() && iniDir.isDirectory()){
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select Report Filename", iniDir, generateFileName(), new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorsList = new ArrayList<>();
            // With isILExport each account report is also given a receiving country per residence
            // country.
            CRSOECD payload = generateCRSOECD(false, true, isILExport, errorsList);
            // The selected validator checks the payload first; with errors the user decides.
            exportNotes = findingNavigator(CrsExportPrecheck.TITLE);
            // A false result ends the export before anything is written; the findings kept in
            // exportNotes are shown with the success link later.
            if (!CrsExportPrecheck.approve(Arrays.asList(payload), getCurrentValidator(), checkTIN(), checkDocRefIDs(),
                    GIINValidator.checkTIN(sendingFI_INTF.getText(), crsConfig.getTinRegex()), exportNotes, manager::askExportAnyway)) {
                return;
            }
            // The IL message summary exists only in the CRS 1 schema, so an IL file is written from
            // a CRS 1 copy of the payload.
            final CrsUtils ilUtils = new CrsUtils();
            // A fresh CrsUtils per export carries the IL validation flag without changing the
            // shared crsUtils.
            ilUtils.setILValidation(isILExport);
            // The CRS 1 copy exists only for IL export.
            final ch.section11.tr.crs.CRSOECD ilPayload = isILExport ? Crs3LegacyAdapter.toCrs1(payload) : null;

            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();

            // Adds the IL message summary to the CRS 1 copy; it does nothing when isILExport is
            // false.
            prepareILExport(isILExport, ilPayload, ilUtils, xpath);

            final XMLExportService expService = new XMLExportService<>();
            expService.setExportFile(xmlPayload);
            expService.setPayload(payload);

            // Checked in order: the Uruguay validator exports 2.0 for UY, the Albania validator
            // 1.0 for AL, configured 2.0 exports for CH, then IL, then the default. When an
            // earlier branch matches an IL export, the CRS 3 payload is written and the prepared
            // CRS 1 copy is not used.
            if ("ch.section11.tr.crs3.validators.UruquyValidator".equals(crsConfig.getCrsValidatorClassName())) {
                streamHelper.setCrsVersion("2.0");
                streamHelper.setReportFor(CountryCodeType.UY);
                expService.setExporter(streamHelper);
            } else if ("ch.section11.tr.crs3.validators.AlbaniaCRSValidator".equals(crsConfig.getCrsValidatorClassName())) {
                logger.debug("Exporting AL");
                streamHelper.setCrsVersion("1.0");
                streamHelper.setReportFor(CountryCodeType.AL);
                expService.setExporter(streamHelper);
            }else if ("2.0".equalsIgnoreCase(crsConfig.getCrsVersion())){
                streamHelper.setCrsVersion("2.0");
                streamHelper.setReportFor(CountryCodeType.CH);
                expService.setExporter(streamHelper);
            }else if (isILExport) {
                // Replaces the CRS 3 payload with the CRS 1 copy carrying the IL summary.
                expService.setPayload(ilPayload);
                expService.setExporter(ilUtils);
            }else {
                expService.setExporter(crsUtils);
            }

            ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();


            pgp.getTextProperty().bind(expService.messageProperty());
            detailsArea.textProperty().bind(expService.messageProperty());

            // The success handler also receives the createCHArchive flag.
            expService.setOnSucceeded(event -> handleExportOecdXmlSucceeded(pgp, expService, payload, createCHArchive, (WorkerStateEvent) event));

            expService.setOnFailed(event -> handleExportOecdXmlFailed(expService, (WorkerStateEvent) event));

            expService.start();

            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);

            // Stored when the export starts, not when it finishes.
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }

    }

    /**
     * Prepares the CRS OECD payload for IL export.
     * The message summary gets one entry per country of the IL country list, with the number of account reports sent to that country.
     */
    private void prepareILExport(boolean isILExport, ch.section11.tr.crs.CRSOECD payload, CrsUtils ilUtils, XPath xpath){

        // Builds one summary entry per IL list entry by counting, in a DOM of the payload, the
        // account reports whose ReceivingCountry equals that entry.
        if (isILExport) {
            ch.section11.tr.crs.ObjectFactory objF = new ch.section11.tr.crs.ObjectFactory();

            MessageSummaryType msgSummary = objF.createMessageSummaryType();
            Document doc = ilUtils.getDocumentForPayload(payload);

            for (int i = 0; i < ilCountryList.length; i++) {
                // count the account reports for this receiving country
                try {
                    // For example, entries DE and FR with three reports for DE give record counts
                    // "3" and "0".
                    XPathExpression expr = xpath.compile("count(/CRS_OECD/CrsBody/ReportingGroup/AccountReport[ReceivingCountry='"+ilCountryList[i]+"'])");
                    Number result = (Number) expr.evaluate(doc, XPathConstants.NUMBER);
                    MessageSummaryType.SummaryByCountryType countrySum = objF.createSummaryByCountry();
                    countrySum.setReceivingCountry(ch.section11.tr.crs.CountryCodeType.fromValue(ilCountryList[i]));
                    // The count is stored as a decimal string of its int value.
                    countrySum.setRecordCount(Integer.toString(result.intValue()));
                    msgSummary.getSummaryByCountry().add(countrySum);
                } catch (Exception e){
                    logger.error("invalid country code in IL list: "+ilCountryList[i]);
                }
            }

            // Replaces any summary the copy already had.
            payload.setMessageSummary(msgSummary);
        }
    }

    @FXML
    private void handleMessageRefUpdateClick(){
        // Builds a new MessageRefId for the main field; see setMessageRefID for the prompts.
        setMessageRefID(messageReferenceIDTF);
    }

	@FXML
	private void handleResetAllDocRefIDs() {
		// After confirmation, regenerates DocRefIds of both the reporting FIs and the account
		// reports.
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Reset all Document Reference IDs?");
		dialog.setContentText("All existing document reference IDs will be replaced.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			resetAllDocRefIDs(true);
		}
	}

	@FXML
	private void handleClearAllDocRefIDs() {
		// After confirmation, clears the DocRefIds in both presenters.
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Delete all Document Reference IDs?");
		dialog.setContentText("All existing document reference IDs will be cleared.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			((CrsReportingFiPresenter) reportingFIView.getPresenter()).clearAllDocRefIDs();
			((CrsAccountReportPresenter) acctReportView.getPresenter()).clearAllDocRefIDs();
		}
	}

	@FXML
	private void handleCorrectAllDocRefIDs() {
		// Offers two corrections; handleCorrectResult tells them apart by button data for the
		// first and by text for the second.
		List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(
				new CommandLinksDialog.CommandLinksButtonType("Correct account holder reports only / set document type",
						"Move docRefIDs to correctedDocRef, Reporting FI set to OECD0.", true),
				new CommandLinksDialog.CommandLinksButtonType("Correct account holder reports/set document type/move messageRefID",
						"Move docRefIDs, move messageRefID, Reporting FI set to OECD0.", false),
				new CommandLinksDialog.CommandLinksButtonType("Cancel", "Nothing to do for now.", false)
				);

		CommandLinksDialog dlg = new CommandLinksDialog(links);
		dlg.setTitle("Correct Report");
		dlg.getDialogPane().setContentText("Please select the type of correction?");
		dlg.showAndWait().ifPresent(result -> handleCorrectResult(result));
	}

	private void handleCorrectResult(ButtonType result) {
		// Moves the current DocRefIds into the corrected field first, as the link text says, and
		// only then generates new ones for the account reports. Reversing the order would move the
		// freshly generated IDs.
		if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
			// Setting the document type combo to OECD_2 here fires its action handler and pushes
			// OECD_2 to the FIs. The OECD_0 update that follows overrides it, so it must stay
			// after this call.
			correctAllDocRefIDs(false);
    		//move existing document reference IDs
    		resetAllDocRefIDs(false);
    		//Document Type update
    		((CrsReportingFiPresenter) reportingFIView.getPresenter()).updateDocTypeIndicEnumType(OECDDocTypeIndicEnumType.OECD_0);
    		detailsArea.setText("All existing document reference IDs moved to the according corrected document reference ID.\n\n"
    				+ "New Document Reference IDs for all account holders generated\n\n"
    				+ "Document and Message Type set to: OECD2 / CRS702\n\n"
    				+ "Document Type for Reporting FIs set to OECD0, no corrected DocRefID set.\n\n"
    				+ "Existing Message Reference ID will NOT be cleared. Generate a new one manually.\n"
    				+ "If required by your tax authority the old message reference ID must be moved to the corrected message reference ID.");
		} else if (result.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE || result.getText().equals("Cancel")) {
			//Nothing to do for now
		} else if (result.getText().equals("Correct account holder reports/set document type/move messageRefID")) {
			// Same as the first choice, but also moves the MessageRefId into the corrected field
			// and asks for a new one.
			correctAllDocRefIDs(false);
    		//move existing document reference IDs
    		resetAllDocRefIDs(false);
    		//Document Type update
    		((CrsReportingFiPresenter) reportingFIView.getPresenter()).updateDocTypeIndicEnumType(OECDDocTypeIndicEnumType.OECD_0);
    		// Copied before the new ID is generated; if that prompt is cancelled both fields keep
    		// the same value.
    		corrMessageReferenceIDTF.setText(messageReferenceIDTF.getText());
    		//generate new messageRefID
    		this.handleMessageRefUpdateClick();

    		detailsArea.setText("All existing document reference IDs moved to the according corrected document reference ID.\n\n"
    				+ "New Document Reference IDs for all account holders generated\n\n"
    				+ "Document and Message Type set to: OECD2 / CRS702\n\n"
    				+ "Document Type for Reporting FIs set to OECD0, no corrected DocRefID set.\n\n"
    				+ "Existing Message Reference ID moved to corrected message reference UD. New one generated.\n");
		}
	}

	private void setCRDocumentID() {
		// Proposes the current Costa Rica document number padded to five places. An entry that is
		// not a number keeps the old value and is logged, and cancelling writes a message to the
		// details area.
		TextInputDialog dialog = null;
		Optional<String> result = null;

		//set the cr Document ID
		dialog = new TextInputDialog(getNumberAsString(crDocID,5));
		dialog.setTitle("Document Reference ID");
		dialog.setHeaderText("Costa Rica Document Reference ID require a running document number.");
		dialog.setContentText("Please enter the document id:");

		result = dialog.showAndWait();
		if(result.isPresent()) {
			String string = result.get();
			if(Objects.nonNull(string) && !string.isEmpty()) {
				try {
					// Leading zeros of the answer are dropped by parsing.
					crDocID = Integer.parseInt(string);
				} catch (NumberFormatException e) {
					logger.error("Not a valid number: "+string);
				}
			}
		} else {
			detailsArea.setText("No number given, cannot generate document reference ID!");
			return;
		}
	}

	public String getCRDocId() {
		// crDocID formatted to five places by getNumberAsString.
		return getNumberAsString(crDocID,5);
	}

	/**
	 * Regenerate the document reference IDs of the account reports
	 * and, if requested, of the reporting FIs
	 */
	private void resetAllDocRefIDs(boolean includeRepFIs) {
		  // The Costa Rica rules ask for the document number before any DocRefId is regenerated;
		  // other rules go straight to regeneration.
		  DocRefIdRules rule = crsConfig.getDocRefRule();
		  switch (rule) {
		  case CRS_CR_ACC:
		  case CRS_CR_FI:
			  setCRDocumentID();
			  break;
		  default:
			  break;
		  }
		  //generate document reference IDs
          if(includeRepFIs) ((CrsReportingFiPresenter)reportingFIView.getPresenter()).resetAllDocRefIDs();
          ((CrsAccountReportPresenter)acctReportView.getPresenter()).resetAllDocRefIDs();
	}

	//correct all document reference IDs
	private void correctAllDocRefIDs(boolean includeRepFIs) {
		// Besides correcting the IDs it sets the document type to OECD_2 and the message type to
		// CRS_702. The document type change fires that combo's action handler.
		if(includeRepFIs) ((CrsReportingFiPresenter)reportingFIView.getPresenter()).correctAllDocRefIDs();
		((CrsAccountReportPresenter)acctReportView.getPresenter()).correctAllDocRefIDs();
		documentTypeCombo.setValue(OECDDocTypeIndicEnumType.OECD_2);
		messageTypeCombo.setValue(CrsMessageTypeIndicEnumType.CRS_702);
	}

	public String generateMessageRefID(CountryCodeType senderC,
			CountryCodeType receiverC,
			String year,
			String yearInString,
			String senderIN,
			String runningNumber) {

		// Builds a MessageRefId with crsUtils using the configured rule, UUID when none is set.
		// CRS_AT replaces the given sender IN with the reporting FI's IN. The rule's errors
		// replace the details area text, which an empty list leaves blank.
		String msgRefID = "";

		MessageRefIdRules rule = crsConfig.getMsgRefRule();
		//setting to default within method call
		if(Objects.isNull(rule)) rule = MessageRefIdRules.UUID;
		switch (rule) {
		case CRS_AT:
			senderIN = getIN();
			break;
		default:
		}
		ArrayList<String> errors = new ArrayList<String>();
		msgRefID = crsUtils.generateMessageRefID(senderC, receiverC, year, yearInString, senderIN, runningNumber, rule, errors, crsConfig.getMsgRefIDRegex());
		//log all errors
		detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
		return msgRefID;
	}

	/**
	 * Builds a MessageRefId into the given field following the configured rule, UUID when none is
	 * set. Rules with a running number prompt first and stop without changes when cancelled.
	 * CRS_LU builds its ID straight from year and RFI identifier. Rules without a prompt use
	 * running number "0".
	 */
	protected void setMessageRefID(TextField tf) {
		String msgRefID = "";
		//generate depending on the configured rule
		MessageRefIdRules rule = crsConfig.getMsgRefRule();
		//setting to default within method call
		if(Objects.isNull(rule)) rule = MessageRefIdRules.UUID;
		String year = null;
		try {
			// The year is the first four characters of the period; shorter or missing text leaves
			// it null.
			year = reportingPeriodTF.getText().substring(0, 4);
		} catch (Exception e) {
			logger.error("no valid reporting period: "+reportingPeriodTF.getText());
		}

		CountryCodeType senderC=getCountryCode(transmittingCountryCd_TF);
		CountryCodeType receiverC=getCountryCode(receivingCountryCd_TF);

		String curNum = "0";

		TextInputDialog dialog = null;
		Optional<String> result = null;
		switch (rule) {
		case CRS_CL:
			// Chile proposes the next number to nine places; the answer becomes the current
			// running number and is then formatted back to nine places.
			dialog = new TextInputDialog(getNextRunningNumberAsString(9));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Chile Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(9);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_IL:
			// Israel proposes the next number to three places.
			dialog = new TextInputDialog(getNextRunningNumberAsString(3));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Israel Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(3);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		//4-digit running number
		case CRS_LI:
			dialog = new TextInputDialog(getNextRunningNumberAsString(4));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Liechtenstein Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(4);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		//10-digit running number
		case CRS_IT:
			dialog = new TextInputDialog(getNextRunningNumberAsString(10));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Italian Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(10);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_CR:
			// Costa Rica proposes the next number to five places.
			dialog = new TextInputDialog(getNextRunningNumberAsString(5));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Costa Rics Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				// The entered running number also becomes the Costa Rica document number used by
				// getCRDocId.
				crDocID = currentRunningNumber;
				curNum = getCurrentRunningNumberAsString(5);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_FI:
			// Finland proposes the next number without a fixed width.
			dialog = new TextInputDialog(getNextRunningNumberAsString());
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Finland Message Reference ID requires a sequence number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString();
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_SG:
			//Singapore: proposes the current number, not the next one
			dialog = new TextInputDialog(getCurrentRunningNumberAsString(3));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Singapore Message Reference ID requires a 3-digit incremental number.\nStarts at 000 and increases to 999 when a file is produced on the same day");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(3);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_MY:
			// Malaysia proposes the next number to four places.
			dialog = new TextInputDialog(getNextRunningNumberAsString(4));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Malaysia Message Reference ID requires a 4-digit incremental number.\nStarts at 0001 and increases to 9999 when a file is produced on the same day");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(4);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_AL:
			// Without a year only a message is written; the switch then breaks and generation
			// below still runs with running number "0".
			if(Objects.isNull(year)) {
				detailsArea.setText("No valid reporting periode, cannot generate messageRefID!");
			} else {
				dialog = new TextInputDialog(getNextRunningNumberAsString(10));
				dialog.setTitle("Message Reference ID");
				dialog.setHeaderText("Albanian Message Reference ID requires a 10-digit incremental number.");
				dialog.setContentText("Please enter the start number:");
				result = dialog.showAndWait();
				if(result.isPresent()) {
					setCurrentRunningNumber(result.get());
					curNum = getCurrentRunningNumberAsString(10);
				} else {
					detailsArea.setText("No number given, cannot generate messageRefID!");
					return;
				}
			}
			break;
		case CRS_LU:
			// Without a year only a message is written and generation below still runs with
			// running number "0".
			if(Objects.isNull(year)) {
				detailsArea.setText("No valid reporting periode, cannot generate messageRefID!");
			} else {
				dialog = new TextInputDialog();
				dialog.setTitle("Message Reference ID");
				dialog.setHeaderText("Luxembourg Message Reference ID requires the RFI_Identifier.");
				dialog.setContentText("Please enter:");
				result = dialog.showAndWait();
				if(result.isPresent()) {
					// The ID comes from the rule applied to year and RFI identifier and is set
					// directly, skipping generateMessageRefID.
					String msgRefID2 = MessageRefIdRules.CRS_LU.getStringInstance(year,result.get());
					tf.setText(msgRefID2);
					return;
				} else {
					detailsArea.setText("No RFI_Identifier given, cannot generate messageRefID!");
					return;
				}
			}
			break;
		}
		// Sender and receiver come from the country fields; either is null when its text is not a
		// valid code, depending on getCountryCode.
		msgRefID = generateMessageRefID(senderC, receiverC, year, year, getSenderIN(), curNum);
		tf.setText(msgRefID);
	}

	private boolean generalInfoContainsData() {
		// True when any header text field is non-empty or either combo has a selection; used to
		// hide the status image for an empty header.
		return !isNullOrEmpty(transmittingCountryCd_TF) ||
				!isNullOrEmpty(receivingCountryCd_TF) ||
				!isNullOrEmpty(messageReferenceIDTF) ||
				!isNullOrEmpty(reportingPeriodTF) ||
				!isNullOrEmpty(sendingFI_INTF) ||
				!isNullOrEmpty(corrMessageReferenceIDTF) ||
				!isNullOrEmpty(warning_TF) ||
				!isNullOrEmpty(contact_TF) ||
				!isNullOrEmpty(fileCreationTS_TF) ||
				documentTypeCombo.getSelectionModel().getSelectedIndex() >= 0 ||
				messageTypeCombo.getSelectionModel().getSelectedIndex() >= 0;
	}

	private boolean isGeneralInfoValid() {
		// Requires the core fields to be filled, the transmitting code and period to be valid, the
		// sender IN to match the TIN pattern and both combos to have a selection. Warning, contact
		// and corrected IDs are optional.
		boolean retVal = !isNullOrEmpty(transmittingCountryCd_TF) &&
				!isNullOrEmpty(receivingCountryCd_TF) &&
				!isNullOrEmpty(messageReferenceIDTF) &&
				!isNullOrEmpty(reportingPeriodTF) &&
				!isNullOrEmpty(sendingFI_INTF) &&
				isValidCountryCode(transmittingCountryCd_TF) &&
				isValidDateFormatOrEmpty(reportingPeriodTF) &&
				(GIINValidator.checkTIN(sendingFI_INTF.getText(), crsConfig.getTinRegex())) &&
				(documentTypeCombo.getSelectionModel().getSelectedIndex() >= 0 &&
				messageTypeCombo.getSelectionModel().getSelectedIndex() >= 0);

		return retVal;
	}

	/**
	 * Does nothing here.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	/**
	 * update the status image of the general information
	 */
	private void handleGeneralInfoChange() {
		// Three states: no image for an empty header, the OK image when valid, the not-OK image
		// otherwise.
		if(generalInfoContainsData()) {
			if(isGeneralInfoValid()) {
				generalImageView.setImage(okImage);
			} else {
				generalImageView.setImage(nokImage);
			}
		} else {
			generalImageView.setImage(null);
		}
	}

	@FXML
	private void clearGeneralInfoForm() {
		// Clearing each field fires its text listener. Clearing the sender field therefore also
		// writes an empty IN into crsConfig.
		transmittingCountryCd_TF.clear();
		receivingCountryCd_TF.clear();
		messageReferenceIDTF.clear();
		reportingPeriodTF.clear();
		corrMessageReferenceIDTF.clear();
		sendingFI_INTF.clear();
		warning_TF.clear();
		contact_TF.clear();
		fileCreationTS_TF.clear();
		documentTypeCombo.getSelectionModel().clearSelection();
		messageTypeCombo.getSelectionModel().clearSelection();
		generalImageView.setImage(null);
		// The statistics combo is emptied as well; recalcFIStats is not called here.
		repFIStatsCB.getItems().clear();
	}

	protected void setFileInfo(File f) {
		// Fills the three file labels with name, path and last-modified time in short style for
		// the default locale.
		payloadFileLB.setText(f.getName());
		payloadFileLB.setTooltip(new Tooltip(f.getName()));
		payloadFilePathLB.setText(f.getAbsolutePath());
		payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
		Date lastModified = new Date(f.lastModified());
		payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}

	@Override
	public boolean containsData() {
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {
		return false;
	}

	@FXML
	private void handleSaveWork() {
		// Saves straight to the known work file, or asks for one first.
		if(Objects.nonNull(workFile)) {
			saveWork();
		} else {
			handleSaveAsWork();
		}
	}

	@FXML
	private void handleSaveAsWork() {

		// Picks a work file and saves. Cancelling sets workFile to null, so saveWork does nothing
		// and a later Save asks for a file again.
		File iniDir = Utils.getLastUsedFolderAsFile();

		initFC(
				"Save Current Work",
				iniDir,
				null, 
				new FileChooser.ExtensionFilter("TRSuite work item", "*.trwi"),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*")
				);
		/*
		 * Show save file dialog
		 */
		workFile = fC.showSaveDialog(manager.getStage());
		saveWork();
		if(Objects.nonNull(workFile)) Utils.setLastUsedFolder(workFile.getParent());
	}
	
	private void saveWork() {
		// Nothing happens without a work file.
		if(Objects.nonNull(workFile)) {
			//if the file exists already, copy it to .bak, overwriting an existing backup
			if(Files.exists(workFile.toPath())) { //Note: Files.exists() & Files.notExists() may both return false!!!
				try {
					// The backup replaces the text after the last dot in the absolute path with
					// "bak", for example work.trwi becomes work.bak. An earlier backup is
					// overwritten. If the file name has no dot, the whole path is kept and ".bak" is
					// appended.
					int index = workFile.getAbsolutePath().lastIndexOf(".");
					String name = index > workFile.getAbsolutePath().lastIndexOf(File.separatorChar) ? workFile.getAbsolutePath().substring(0,index) : workFile.getAbsolutePath();
					//create a backup file .bak
					Files.copy(workFile.toPath(), new File(name+".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
					logger.debug("backup file generated: "+name+".bak");
				} catch (IOException e) {
					logger.error("Cannot generate temporary file.", e);
				}
			}

			// Generation errors are collected but not shown; the work file is written even when
			// the header is incomplete.
			ArrayList<String> errorsList = new ArrayList<String>();
			/*
			 * Generate JAXB content
			 */
			//Generate CRSOECD object
			CRS_WorkingItem ro = new CRS_WorkingItem();
			// The configuration is stored with the work item so loading restores it.
			ro.setCrsConfig(crsConfig);
			// Generating the payload also overwrites the timestamp field on screen.
			ro.setCrsoecd(generateCRSOECD(false, errorsList));
			ro.setDocTypeIndic(documentTypeCombo.getValue());
			// The FI list is stored separately from the bodies, but only when at least one FI
			// exists.
			if(((CrsReportingFiPresenter)reportingFIView.getPresenter()).getNumberOfReportingFIs()>0) ro.getReportingFIs().addAll(((CrsReportingFiPresenter)reportingFIView.getPresenter()).getReportingFIsList());

			logger.info("Saving work to file: "+workFile.getAbsolutePath());
			// Written as formatted XML with JAXB; on success the file labels show the saved file.
			try {
				//Get Context
				JAXBContext context = JAXBContext.newInstance(CRS_WorkingItem.class);
				//Get Marshaller
				Marshaller m = context.createMarshaller();
				//setup Marshaller
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				//Marshall XML
				m.marshal(ro, workFile);

				setFileInfo(workFile);
			} catch (Exception e) {
				// Write errors are logged and shown to the user, and the file labels keep
				// their previous values.
				logger.error("Could not write data to file:\n"+workFile.getAbsolutePath(), e);
				manager.showError("Saving Failed!", "Could not write data to file:\n" + workFile.getAbsolutePath(), "Saving file: " + workFile.getName() + " failed", "OK");
			}
		}
	}
	
	@FXML
	private void handleOpenWork() {
		// Keeps the previous work file when loading the chosen one fails.
		File iniDir = Utils.getLastUsedFolderAsFile();
		String iniName = null;
		initFC("Select CRS Work-File", iniDir, iniName,
				new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));	
		
		File tmpworkFile = fC.showOpenDialog(manager.getStage());
		if(tmpworkFile != null){
			File previous = workFile;
			workFile = tmpworkFile;
			if(!loadWork()) workFile = previous;
		}
	}
	
	/** 
	 * called from outside to set a file to load work items from. 
	 * @param workItemFile File to load work items from
	 * @return success if true otherwise false
	 */
	public boolean loadWork(File workItemFile){
		// Unlike handleOpenWork, workFile stays set to the given file even when loading fails.
		boolean retVal = false;
		if(Objects.nonNull(workItemFile)){
			workFile = workItemFile;
			retVal = loadWork();
		}
		return retVal;
	}

	/**
	 * Loading work items from an TRSuite exported file
	 */
	private boolean loadWork(){
		// Loads a JAXB work item. It restores the document type, then the configuration and its
		// view, then the message, then FIs missing from the current list. The account view finally
		// gets the full FI list. Any failure is logged and returns false with no message to the
		// user.
		if(Objects.isNull(workFile) || !workFile.exists()){
			logger.error("work file parameter was null or file does not exist");
			return false;
		}
	
		logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
		
		try {
			
			JAXBContext context = JAXBContext.newInstance(CRS_WorkingItem.class);
			Unmarshaller um = context.createUnmarshaller();
			CRS_WorkingItem ro = (CRS_WorkingItem)um.unmarshal(workFile);
			if(Objects.nonNull(ro)){
				//set the last used values
				documentTypeCombo.getSelectionModel().select(ro.getDocTypeIndic());
				if(Objects.nonNull(ro.getCrsConfig())){
					// The configuration is applied before the message so the view shows the loaded
					// settings.
					crsConfig.setConfig(ro.getCrsConfig());
					((CrsConfigurationPresenter)configView.getPresenter()).setValuesFromConfig();
				}
				// A null message leaves the views unchanged.
				this.setCrsOECD(ro.getCrsoecd());
				List<CorrectableOrganisationPartyType> repFIs = ro.getReportingFIs();
				
				((CrsReportingFiPresenter)reportingFIView.getPresenter()).addOnlyMissingPeportingFIs(repFIs);
				
				//pass the current ReportingFIs on to the account report view
				((CrsAccountReportPresenter)acctReportView.getPresenter()).setReportingFIsList(((CrsReportingFiPresenter)reportingFIView.getPresenter()).getReportingFIsList());

			}
			setFileInfo(workFile);
			Utils.setLastUsedFolder(workFile.getParent());
			return true;

		} catch (Exception e) {
			logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
			return false;
		}
	}
	
	public boolean isINSet(){
		// Delegates to the reporting FI presenter.
		return ((CrsReportingFiPresenter)reportingFIView.getPresenter()).isINSet();
	}

	/**
	 * this method returns the IN of the organization as set in the reporting FI view
	 * @return String value of the IN
	 */
	public String getIN(){
		return ((CrsReportingFiPresenter)reportingFIView.getPresenter()).getIN();
	}

	
	public boolean isSenderINSet(){
		// True when the sender field has any text, valid or not.
		return !sendingFI_INTF.getText().isEmpty();
	}
	public String getSenderIN(){
		return sendingFI_INTF.getText();
	}
	
	public boolean isAccountHolderListEmpty(){
		// Inverts containsData of the account presenter.
		return !((CrsAccountReportPresenter)acctReportView.getPresenter()).containsData();
	}
	/**
	 * checks if the list of account holder contain the Reporting FI
	 * @param reportingFI corresponding to the ID, check for
	 * @return true if no account data exist for the Reporting FI
	 */
	public boolean isAccountHolderListForReportingFIEmpty(CorrectableOrganisationPartyType reportingFI){
		return !((CrsAccountReportPresenter)acctReportView.getPresenter()).containsDataForReportingFI(reportingFI);
	}

	public double getNumberOfAccounts(){
		// Counts accounts over all reporting FIs.
		return ((CrsAccountReportPresenter)acctReportView.getPresenter()).getNumberOfAccounts();
	}
	
	public int getNumberOfReportingFIs(){
		return ((CrsReportingFiPresenter)reportingFIView.getPresenter()).getNumberOfReportingFIs();
	}
	
	public String getSenderCountryCd(){
		return transmittingCountryCd_TF.getText();
	}

	public String getReceiverCountryCd(){
		return receivingCountryCd_TF.getText();
	}
	
	/**
	 * @return String value of the messageReferenceID field
	 */
	public String getMessageReferenceID(){
		return messageReferenceIDTF.getText();
	}
	
	/**
	 * this method only fetches the messageRefID from the UI
	 * @return String value of the messageReferenceID field
	 */
	@Override
	protected String getMessageRefID() {

		return messageReferenceIDTF.getText();
	}
	
	@Override
	protected String getReceivingCountryCode() {
		return receivingCountryCd_TF.getText();
	}

	public String getReportingPeriode(){
		return reportingPeriodTF.getText();
	}
	
	public MessageSpecType getMessageSpec(){
		// Builds a spec from the form and discards its errors. The timestamp field must hold an
		// XML date-time, as generateCRSOECD writes it. Other text, empty included, makes
		// newXMLGregorianCalendar throw IllegalArgumentException to the caller.
		MessageSpecType spec = generateMessageSpec(new ArrayList<>());
		try {
			spec.setTimestamp(DatatypeFactory.newInstance().newXMLGregorianCalendar(fileCreationTS_TF.getText()));
		} catch (DatatypeConfigurationException e) {
			
		}
		return spec;
	}

	/**
	 * creates the documentation as chosen by the user in the documentation dialog
	 */
	@FXML
	private void handleCreateDocumentation(){
		// Shows the modal documentation dialog, then, if confirmed, writes one PDF, one PDF per
		// account or controlling person, or one per reporting FI and group. It reports failure
		// with a log hint, or success with a link to the path.
		logger.debug("handleCreateDocumentation");
		
		docuStage.showAndWait();

		DocumentationPresenter docPresenter = (DocumentationPresenter)docuView.getPresenter();
		if(docPresenter.isOkClicked()){
			int fileType = docPresenter.getSelectedIndex();
			String path = docPresenter.getPathInformation();
			boolean isFileCreated = false;
			boolean isPDF = false;
			List<String> errors = new ArrayList<>();
			if(fileType == DocumentationPresenter.SINGLE_FILE){
				// Only the single-file variant marks the result as a PDF for the notification
				// link.
				isFileCreated = generateOnePageDocu(path, errors);
				isPDF = true;
			}
			else if(fileType == DocumentationPresenter.MULTIPLE_FILES)
				isFileCreated = generateSingleFilesDocu(path, errors, docPresenter.anonymizeNames());
			else if(fileType == DocumentationPresenter.PER_REPORTING_FI)
				isFileCreated = generatePerRepFIDocu(path, errors, docPresenter.anonymizeNames());
		
			if(!isFileCreated){
				// The hint is appended to whatever errors the generators collected.
				errors.add("Please also check log files for further information.");
				manager.showValidationError2("Documentation Creation Failed", errors);
			}
			else if(isFileCreated)
				manager.showLinkNotification("Documentation Generated", path, isPDF);
		}

	}
	
	/**
	 * this method generates a PDF document specific per ReportingFI and reporting group
	 * @param folderName folder to write the PDF files into
	 * @return true if the folder is writable and no error occurred
	 */
	private boolean generatePerRepFIDocu(final String folderName, List<String> errors, final boolean anonymizeNames){
		// Writes one PDF per reporting group into an existing, writable folder, wrapping each
		// group in a payload that reuses the full message spec and version. The name depends only
		// on the FI, so several groups of one FI map to the same file name. Any exception returns
		// false with its message in errors.
		boolean retVal = true;
		ObjectFactory objectFactory = new ObjectFactory();
		try {
			File pdfFolder = new File(folderName);
			if(pdfFolder.exists() && pdfFolder.canWrite()){
				CRSOECD payload = generateCRSOECD(false,new ArrayList<String>());
				
				MessageSpecType msgRefID = payload.getMessageSpec();
				List<CrsBodyType> crsList = payload.getCrsBody();
				
				if(!crsList.isEmpty()){
					
					for (CrsBodyType crsBody : crsList) {
						List<CrsBodyType.ReportingGroup> repFIList = crsBody.getReportingGroup();
						for(CrsBodyType.ReportingGroup reportingGroup: repFIList){
							// Each reporting group is wrapped in its own payload that reuses the
							// message spec and version of the full payload. This way each
							// PDF looks like a complete message holding a single group.
							CRSOECD tmpPayload = objectFactory.createCRSOECD();
							tmpPayload.setMessageSpec(msgRefID);
							tmpPayload.setVersion(payload.getVersion());
							CrsBodyType crsBodyType = objectFactory.createCrsBodyType();
							crsBodyType.setReportingFI(crsBody.getReportingFI());
							crsBodyType.getReportingGroup().add(reportingGroup);
							tmpPayload.getCrsBody().add(crsBodyType);
							String fileName = PartyAccess.in(crsBody.getReportingFI(), 0) +"_"+PartyAccess.name(crsBody.getReportingFI(), 0)+".pdf";
							// Strips Windows-reserved characters from the name, so "A/B:C" becomes
							// "ABC".
							File outFile = new File(pdfFolder.getPath()+File.separator+fileName.replaceAll("[\\\\/:*?\"<>|]", ""));
							logger.debug("writing: "+outFile.getPath());
							pdfPrinter.printSingleDocument(tmpPayload, outFile,errors);
						}
					}
					
				}
			}else{
				retVal = false;
			}			
		} catch (Exception e) {
			retVal = false;
			errors.add(e.getMessage());			
			logger.error("Cannot write files", e);
		}
		return retVal;
	}
	
	private boolean generateSingleFilesDocu(final String folderName, List<String> errors, final boolean anonymize){
		// Writes one PDF per controlling person of an account, or one per account holder when
		// there are none, into an existing writable folder. A missing reporting period throws
		// inside the try, so the method returns false with the exception message in errors.
		boolean retVal = true;
		try {
			File pdfFolder = new File(folderName);
			
			if(pdfFolder.exists() && pdfFolder.canWrite()){
				CRSOECD payload = generateCRSOECD(false,new ArrayList<String>());
				// The reporting period is formatted once and shared by every page.
				final String repPeriod = dF.format(payload.getMessageSpec().getReportingPeriod().toGregorianCalendar().getTime());
				MessageSpecType msgRefID = payload.getMessageSpec();
				List<CrsBodyType> fatcaList = payload.getCrsBody();
				
				for (CrsBodyType fatcaType : fatcaList) {
					CorrectableOrganisationPartyType repFI = fatcaType.getReportingFI();

					List<CrsBodyType.ReportingGroup> repGrpList = fatcaType.getReportingGroup();
					
					for(CrsBodyType.ReportingGroup reportingGroup: repGrpList){
						List<CorrectableAccountReportType> acctList = reportingGroup.getAccountReport();
						for(CorrectableAccountReportType acct: acctList){
							List<ControllingPersonType> ownerList = acct.getControllingPerson();						
							//one file per controlling person, otherwise one file per account holder
							if(Objects.nonNull(ownerList) && !ownerList.isEmpty() ){
								for (ControllingPersonType substantialOwnerType : ownerList) {
									final String fileName = 
										crsUtils.getAcctHoldAccountNumber(acct) +"_"+
										(anonymize ? DigestUtils.sha256Hex(crsUtils.getCtrPersNameForFileName(substantialOwnerType)).toUpperCase(): crsUtils.getCtrPersNameForFileName(substantialOwnerType)) +
										".pdf";
									final File outFile = new File(pdfFolder.getPath()+File.separator+fileName.replaceAll("[\\\\/:*?\"<>|]", ""));
									logger.debug("writing: "+outFile.getPath());
									pdfPrinter.printSinglePage(repFI, acct, repPeriod,msgRefID, substantialOwnerType, outFile);
								}
							}else{
								final String fileName = 
									crsUtils.getAcctHoldAccountNumber(acct) +"_"+ 
									(anonymize ? DigestUtils.sha256Hex(crsUtils.getAcctHoldNameForFileName(acct)).toUpperCase() : crsUtils.getAcctHoldNameForFileName(acct)) +
									".pdf";
								final File outFile = new File(pdfFolder.getPath()+File.separator+fileName.replaceAll("[\\\\/:*?\"<>|]", ""));
								logger.debug("writing: "+outFile.getPath());
								pdfPrinter.printSinglePage(repFI, acct, repPeriod,msgRefID, null, outFile);
							}
						}
					}
				}
			}else{
				retVal = false;
			}			
		} catch (Exception e) {
			retVal = false;
			errors.add(e.getMessage());			
			logger.error("Cannot write files", e);
		}
		return retVal;
	}
	
	private boolean generateOnePageDocu(final String path, List<String> errors){
		// Writes the whole regular payload into one PDF at the given path and returns the
		// printer's result.
		File pdfFile = new File(path);
		CRSOECD payload = generateCRSOECD(false,new ArrayList<String>());
		return pdfPrinter.printSingleDocument(payload, pdfFile,errors);
	}
	
	/**
	 * tells the account report view whether the Uruguay specific settings apply
	 * @param selectedItem the selected CRS validator
	 */
	public void setCrsValidator(CRSValidator selectedItem) {
		((CrsAccountReportPresenter)acctReportView.getPresenter()).setUrugay(selectedItem instanceof UruquyValidator);
	}

	/**
	 * called if the OECD xml export service failed
	 */
	private void handleExportOecdXmlFailed(final XMLExportService expService, final WorkerStateEvent event) {
		// Reports the service exception as a single error and logs it with its stack trace.
		detailsArea.textProperty().unbind();
		List<String> errors = new ArrayList<>();
		errors.add("Unexpected error occured, check application log for further details: "+expService.getException().toString());
		logger.error("Unexpected error occured", expService.getException());
		if(errors.size()>0){
			manager.showValidationError2("Errors during import", errors);
		}
	}

	/**
	 * called if the OECD xml export service finished; shows the result and
	 * optionally creates the documentation and the CH archive
	 */
	private void handleExportOecdXmlSucceeded(final ProgressPresenter pgp, final XMLExportService expService,
			final CRSOECD payload, final boolean createCHArchive, final WorkerStateEvent event) {
		// Unbinds both texts before writing to them. If the file was created without messages, it
		// shows the link with the pre-check findings, may open the documentation and may build the
		// CH archive. Created with messages gives a warning; not created gives an error. In both
		// of those cases a requested archive is reported as not generated.
		pgp.getTextProperty().unbind();
		detailsArea.textProperty().unbind();
		ExportServiceResult result = (ExportServiceResult)expService.getValue();
		boolean created = result.isSuccessfull();
		popover.hide();
		String errorMessage = result.getErrorMessage();
		if(Objects.nonNull(errorMessage) && !errorMessage.isEmpty()){
			detailsArea.setText("Errors during export of file: "+xmlPayload.getName()+"\n\n"+errorMessage);
		}else{
			detailsArea.setText("No Errors during export of file: "+xmlPayload.getName());
		}
		if(created){
			if(Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())){
				// The timestamp of the exported message is written back to the form.
				setTextFieldSave(payload.getMessageSpec().getTimestamp(), fileCreationTS_TF);
			}
			if(errorMessage.isEmpty()){
				CrsExportPrecheck.showSavedLink(manager, "Export successfull "+xmlPayload.getName()+" saved.", xmlPayload.getAbsolutePath(), 2, exportNotes);
				if(generateDoc_CB.isSelected()){
					handleCreateDocumentation();
				}
				if(createCHArchive){
					// The archive is built from the written file and the configured certificate
					// file; its name replaces the trailing .xml with .zip.
					if(estvUtils.creatArchive(xmlPayload.getAbsolutePath(), new File(crsConfig.getHctaCertFile()))){
						manager.showLinkNotification("CH Archive generated - File "+xmlPayload.getName().replaceAll("\\.xml$", "").concat(".zip")+" saved.",
								xmlPayload.getAbsolutePath().replaceAll("\\.xml$", "").concat(".zip"), 2);
					}else{
						manager.showNotification("Error", "CH Archive NOT generated", false);
					}
				}
			} else {
				manager.showWarning("Exported with Warnings!", errorMessage, "Exporting file: "+xmlPayload.getName() + " done with warnings.", "OK");
				detailsArea.setText(errorMessage);
				if(createCHArchive){
					manager.showNotification("Error", "CH Archive NOT generated", false);
				}
			}
		}else{
			manager.showError("Errors during Export!", errorMessage, "Export of file: "+xmlPayload.getName() + " done with errors.","OK");
			detailsArea.setText(errorMessage);
			if(createCHArchive){
				manager.showNotification("Error", "CH Archive NOT generated", false);
			}
		}
	}

	private void handleConvertCSVFailed(final ArrayList errors, final CSVExportService expService,
			final WorkerStateEvent event) {
		detailsArea.textProperty().unbind();
		// Appends the exception to the list created when the conversion started and shows it.
		errors.add("Unexpected error occured, check application log for further details: "+expService.getException().toString());
		logger.error("Unexpected error occured", expService.getException());
		if(errors.size()>0){
			manager.showValidationError2("Errors during import", errors);
		}
	}
	private void handleConvertCSVSucceeded(final ProgressPresenter pgp, final CSVExportService expService,
			final WorkerStateEvent event) {
		// Same three outcomes as the other handlers, naming the output file held in xmlPayload.
		pgp.getTextProperty().unbind();
		detailsArea.textProperty().unbind();
		ExportServiceResult result = expService.getValue();
		boolean created = result.isSuccessfull();
		popover.hide();
		String errorMessage = result.getErrorMessage();
		if(Objects.nonNull(errorMessage) && !errorMessage.isEmpty()){
			detailsArea.setText("Errors during export of file: "+xmlPayload.getName()+"\n\n"+errorMessage);
		}else{
			detailsArea.setText("No Errors during export of file: "+xmlPayload.getName());
		}
		if(created){
			if(errorMessage.isEmpty()){
				manager.showNotification("Successfully converted csv file", "File "+xmlPayload.getName()+" saved.", true);
			} else {
				manager.showWarning("Converted with Warnings!", errorMessage, "File: "+xmlPayload.getName() + " done with warnings.", "OK");
				detailsArea.setText(errorMessage);
			}
		}else{
			manager.showError("Errors during processing!", errorMessage, "Export of file: "+xmlPayload.getName() + " done with errors.","OK");
			detailsArea.setText(errorMessage);
		}
	}

	private void handleConvertAndCreateBBDMXmlFailed(final ArrayList errors, final CSVExportService expService,
			final WorkerStateEvent event) {
		detailsArea.textProperty().unbind();
		// Appends the exception to the list created when the conversion started and shows it.
		errors.add("Unexpected error occured, check application log for further details: "+expService.getException().toString());
		logger.error("Unexpected error occured", expService.getException());
		if(errors.size()>0){
			manager.showValidationError2("Errors during import", errors);
		}
	}
	private void handleConvertAndCreateBBDMXmlSucceeded(final ProgressPresenter pgp, final CSVExportService expService,
			final File csvSource, final WorkerStateEvent event) {
		// Same three outcomes, but messages name the CSV source, since batch mode writes several
		// files.
		pgp.getTextProperty().unbind();
		detailsArea.textProperty().unbind();
		ExportServiceResult result = expService.getValue();
		boolean created = result.isSuccessfull();
		popover.hide();
		String errorMessage = result.getErrorMessage();
		if(Objects.nonNull(errorMessage) && !errorMessage.isEmpty()){
			detailsArea.setText("Errors during processing file: "+csvSource.getName()+"\n\n"+errorMessage);
		}else{
			detailsArea.setText("No Errors during processing file: "+csvSource.getName());
		}
		if(created){
			if(errorMessage.isEmpty()){
				manager.showNotification("Successfully converted csv file", "File "+csvSource.getName()+" converted.", true);
			} else {
				manager.showWarning("Converted with Warnings!", errorMessage, "File: "+csvSource.getName() + " done with warnings.", "OK");
				detailsArea.setText(errorMessage);
			}
		}else{
			manager.showError("Errors during processing!", errorMessage, "Processing of file: "+csvSource.getName() + " done with errors.","OK");
			detailsArea.setText(errorMessage);
		}
	}

	/**
	 * converts the BBDM settings dialog result into a pair of identifier text and value
	 */
	private static Pair convertBBDMDialogResult(final ButtonType loginButtonType, final TextField identifierTextTF,
			final TextField identifierValueTF, final ButtonType dialogButton) {
		// Returns text and value as a pair for OK, and null for any other button.
		if(dialogButton == loginButtonType){
			return new Pair(identifierTextTF.getText(), identifierValueTF.getText());
		}
		return null;
	}

	/**
	 * converts the BZST settings dialog result into a list of account ID, BZST number, file ID and password
	 */
	private static ArrayList convertBZSTDialogResult(final ButtonType loginButtonType, final TextField accountIDTF,
			final TextField bzstNummerTF, final TextField dateiIDTF, final PasswordField pwField, final ButtonType dialogButton) {
		// Returns account ID, BZST number, file ID and password in that order for OK, and null
		// otherwise.
		if(dialogButton == loginButtonType){
			ArrayList<String> retVal = new ArrayList<>();
			retVal.add(accountIDTF.getText());
			retVal.add(bzstNummerTF.getText());
			retVal.add(dateiIDTF.getText());
			retVal.add(pwField.getText());
			return retVal;
		}
		return null;
	}

	/**
	 * marks the file ID field if the new value is not alphanumeric with up to 12 characters
	 */
	private static void validateDateiID(final TextField dateiIDTF, final ObservableValue observable,
			final String oldValue, final String newValue) {
		// Restyles only when the value changed ignoring case. An empty value, or 1 to 12 letters
		// and digits, counts as valid; "abc 1" is marked because of the space.
		if(Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)){
			if(!newValue.toLowerCase().matches("[a-zA-Z0-9]{1,12}") && !newValue.isEmpty()){
				dateiIDTF.setStyle("-fx-background-color: #DB5427");
			}else{
				dateiIDTF.setStyle("-fx-background-color: #FEFEFE");
			}
		}
	}

    private static void validateAccountIdField(TextField accountIDTF, ObservableValue observable, final String oldValue, final String newValue) {
        // Exactly ten digits or empty counts as valid; "123" is marked.
        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {
            if ((newValue.matches("[0-9]{10}")) || (newValue.isEmpty())) {
                accountIDTF.setStyle("-fx-background-color: #FEFEFE");
            } else {
                //show invalid status
                accountIDTF.setStyle("-fx-background-color: #DB5427");
            }
        }
    }

    private static void validateBzstNummerField(TextField bzstNummerTF, ObservableValue observable, final String oldValue, final String newValue) {
        // "bz" or "bx" followed by nine digits, in any letter case, or empty counts as valid;
        // "BZ123456789" passes.
        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {
            if ((newValue.toLowerCase().matches("(bz|bx)[0-9]{9}")) || (newValue.isEmpty())) {
                //show valid status
                bzstNummerTF.setStyle("-fx-background-color: #FEFEFE");
            } else {
                //show invalid status
                bzstNummerTF.setStyle("-fx-background-color: #DB5427");
            }
        }
    }

    private void handleNilSaveError(XMLExportService expService, WorkerStateEvent event) {

        //unbind detailsArea
        detailsArea.textProperty().unbind();

        List<String> errors = new ArrayList<>();
        //this shouldn't normaly happen
        errors.add("Unexpected error occured, check application log for further details: " + expService.getException().toString());

        logger.error("Unexpected error occured", expService.getException());
        if (errors.size() > 0) {
            manager.showValidationError2("Errors during import", errors);
        }

    }

    private void handleNilSaveDone(ProgressPresenter pgp, XMLExportService expService, CRSOECD payload, WorkerStateEvent t) {
        //unbind progress reporting
        pgp.getTextProperty().unbind();
        detailsArea.textProperty().unbind();

        //this is the way, how to extract value from a task
        ExportServiceResult result = (ExportServiceResult) expService.getValue();

        boolean created = result.isSuccessfull();

        popover.hide();

        String errorMessage = result.getErrorMessage();

        if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
            detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
        } else {
            detailsArea.setText("No Errors during export of file: " + xmlPayload.getName());
        }

        if (created) {

            if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())) {
                setTextFieldSave(payload.getMessageSpec().getTimestamp(), fileCreationTS_TF);

            }

            if (errorMessage.isEmpty()) {
                manager.showNotification("Saving successfull", "File " + xmlPayload.getName() + " saved,", true);
            } else {
                setFileInfo(xmlPayload);
                // refresh the file info 
                manager.showWarning("Saved with Warnings!", errorMessage, "Saving file: " + xmlPayload.getName() + " done with warnings.", "OK");
                detailsArea.setText(errorMessage);
            }
        } else {
            manager.showError("Saving Failed!", errorMessage, "saving file: " + xmlPayload.getName() + " failed", "OK");
            detailsArea.setText(errorMessage);
        }
    }

    private void handleLoadXmlError(ArrayList errors, XMLImportService impService, WorkerStateEvent event) {
        //unbind detailsArea
        detailsArea.textProperty().unbind();
        errors.add("Unexpected error occurred, check application log for further details: " + impService.getException().toString());
        logger.error("Unexpected error occurred", impService.getException());
        if (errors.size() > 0) {
            manager.showValidationError2("Errors during import", errors);
        }
    }

    private void handleLoadXmlDone(ProgressPresenter pgp, XMLImportService impService, boolean addData, WorkerStateEvent event) {
        //unbind progress reporting
        pgp.getTextProperty().unbind();
        detailsArea.textProperty().unbind();

        //this is the way, how to extract value from a task
        ImportServiceResult<CRSOECD> result = (ImportServiceResult<CRSOECD>) impService.getValue();
        CRSOECD crsOECD = result.getXMLType();

        popover.hide();

        String errorMessage = result.getErrorMessage();

        if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
            detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
        } else {
            detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
        }

        if (Objects.nonNull(crsOECD) && errorMessage.isEmpty()) {
            //store it
            if (addData) {
                addCrsOECD(crsOECD);
            } else {
                setCrsOECD(crsOECD);  //this changes display in all internal views
            }

            manager.showNotification("Loading successful", "File " + xmlPayload.getName() + " loaded,", true);
        } else if (Objects.nonNull(crsOECD) && !errorMessage.isEmpty()) {
            //store it
            if (addData) {
                addCrsOECD(crsOECD);
            } else {
                setCrsOECD(crsOECD);  //this changes display in all internal views
            }

            setFileInfo(xmlPayload);
            manager.showWarning("Loaded with Warnings!", errorMessage, "Loading file: " + xmlPayload.getName() + " done with warnings.", "OK");
            detailsArea.setText(errorMessage);
        } else {
            manager.showError("Loading Failed!", errorMessage, "Loading file: " + xmlPayload.getName() + " failed", "OK");
            detailsArea.setText(errorMessage);
        }
    }

    private void handleLoadXlsError(ArrayList errors, ExcelImportService impService, WorkerStateEvent event) {
        //unbind textfield listener
        detailsArea.textProperty().unbind();

        errors.add("Unexpected error occured, check application log for further details: " + impService.getException().toString());

        logger.error("Unexpected error occured", impService.getException());
        if (errors.size() > 0) {
            manager.showValidationError2("Errors during import", errors);
        }
    }

    private void handleLoadXlsDone(ProgressPresenter pgp, ExcelImportService impService, File xlsmFile, final boolean addData, WorkerStateEvent event) {
        //unbind progress reporting
        pgp.getTextProperty().unbind();
        detailsArea.textProperty().unbind();

        //this is the way, how to extract value from a task
        ImportServiceResult<CRSOECD> result = (ImportServiceResult<CRSOECD>) impService.getValue();
        CRSOECD crsOECD = result.getXMLType();

        popover.hide();

        String errorMessage = result.getErrorMessage();

        if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
            detailsArea.setText("Errors during file: " + xlsmFile.getName() + " failed!\n\n" + errorMessage);
        } else {
            detailsArea.setText("No Errors during import of file: " + xlsmFile.getName());
        }

        if (Objects.nonNull(crsOECD) && errorMessage.isEmpty()) {
            //store it
            if (addData) {
                addCrsOECD(crsOECD);
            } else {
                setCrsOECD(crsOECD);  //this changes display in all internal views
            }

            manager.showNotification("Import successfull", "File " + xlsmFile.getName() + " imported with no errors or warnings.", true);
        } else if (Objects.nonNull(crsOECD) && !errorMessage.isEmpty()) {
            //store it
            if (addData) {
                addCrsOECD(crsOECD);
            } else {
                setCrsOECD(crsOECD);  //this changes display in all internal views
            }

            manager.showWarning("Excel Import with Warnings!", errorMessage, "Import of File: " + xlsmFile.getName() + " done with warnings.", "OK");
            detailsArea.setText(errorMessage);
        } else {
            manager.showError("Excel Import Failed!", errorMessage, "Import of File: " + xlsmFile.getName() + " failed", "OK");
            detailsArea.setText(errorMessage);
        }
    }

    private static String passwordOnDialogResult(ButtonType loginButtonType, PasswordField password, ButtonType dialogButton) {
        // Any button other than Decrypt yields an empty string rather than null.
        if (dialogButton == loginButtonType) {
            return password.getText();
        }
        return "";
    }

    private static void enableLoginOnPasswordChange(Node loginButton, ObservableValue observable, final String oldValue, final String newValue) {
        // Trimming keeps the button disabled for whitespace-only input such as two spaces.
        loginButton.setDisable(newValue.trim().isEmpty());
    }

    private void handleSplitSaveError(XMLExportService expService, WorkerStateEvent event) {
        //unbind detailsArea
        detailsArea.textProperty().unbind();

        List<String> errors = new ArrayList<>();
        //this shouldn't normaly happen
        errors.add("Unexpected error occurred, check application log for further details: " + expService.getException().toString());

        logger.error("Unexpected error occurred", expService.getException());
        if (errors.size() > 0) {
            manager.showValidationError2("Errors during import", errors);
        }
    }

    private void handleSplitSaveDone(ProgressPresenter pgp, XMLExportService expService, File tmpXmlPayload, CRSOECD payload, WorkerStateEvent event) {
        //unbind progress reporting
        pgp.getTextProperty().unbind();
        detailsArea.textProperty().unbind();

        //this is the way, how to extract value from a task
        ExportServiceResult result = (ExportServiceResult) expService.getValue();

        boolean created = result.isSuccessfull();

        popover.hide();

        String errorMessage = result.getErrorMessage();

        if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
            detailsArea.setText("Errors during file: " + tmpXmlPayload.getName() + " failed!\n\n" + errorMessage);
        } else {
            detailsArea.setText("No Errors during export of file: " + tmpXmlPayload.getName());
        }

        if (created) {

            if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())) {
                setTextFieldSave(payload.getMessageSpec().getTimestamp(), fileCreationTS_TF);

            }

            if (errorMessage.isEmpty()) {
                manager.showNotification("Saving successful", "File " + tmpXmlPayload.getName() + " saved,", true);
            } else {
                manager.showWarning("Saved with Warnings!", errorMessage, "Saving file: " + tmpXmlPayload.getName() + " done with warnings.", "OK");
                detailsArea.setText(errorMessage);
            }
        } else {
            manager.showError("Saving Failed!", errorMessage, "saving file: " + tmpXmlPayload.getName() + " failed", "OK");
            detailsArea.setText(errorMessage);
        }
    }

    private void saveListError(XMLExportService expService, WorkerStateEvent event) {
        //unbind detailsArea
        detailsArea.textProperty().unbind();

        List<String> errors = new ArrayList<>();
        //this shouldn't normaly happen
        errors.add("Unexpected error occurred, check application log for further details: " + expService.getException().toString());

        logger.error("Unexpected error occurred", expService.getException());
        if (errors.size() > 0) {
            manager.showValidationError2("Errors during import", errors);
        }
    }

    private void saveListDone(ProgressPresenter pgp, XMLExportService expService, File tmpXmlPayload, CRSOECD payload, WorkerStateEvent event) {
        //unbind progress reporting
        pgp.getTextProperty().unbind();
        detailsArea.textProperty().unbind();

        //this is the way, how to extract value from a task
        ExportServiceResult result = (ExportServiceResult) expService.getValue();

        boolean created = result.isSuccessfull();

        popover.hide();

        String errorMessage = result.getErrorMessage();

        if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
            detailsArea.setText("Errors during file: " + tmpXmlPayload.getName() + " failed!\n\n" + errorMessage);
        } else {
            detailsArea.setText("No Errors during export of file: " + tmpXmlPayload.getName());
        }

        if (created) {
            if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())) {
                setTextFieldSave(payload.getMessageSpec().getTimestamp(), fileCreationTS_TF);

            }

            if (errorMessage.isEmpty()) {
                manager.showNotification("Saving successful", "File " + tmpXmlPayload.getName() + " saved,", true);
            } else {
                manager.showWarning("Saved with Warnings!", errorMessage, "Saving file: " + tmpXmlPayload.getName() + " done with warnings.", "OK");
                detailsArea.setText(errorMessage);
            }
        } else {
            manager.showError("Saving Failed!", errorMessage, "saving file: " + tmpXmlPayload.getName() + " failed", "OK");
            detailsArea.setText(errorMessage);
        }
    }

    private void onTabChanged(ObservableValue ov, Tab oldTab, Tab newTab) {
        //if we are on the account report tab
        if (Objects.nonNull(newTab) && newTab.equals(acctRepTab)) {
            //set the reporting Fi's list
            ((CrsAccountReportPresenter) acctReportView.getPresenter()).setUrugay("ch.section11.tr.crs3.validators.UruquyValidator".equals(crsConfig.getCrsValidatorClassName()));
            ((CrsAccountReportPresenter) acctReportView.getPresenter()).setReportingFIsList(((CrsReportingFiPresenter) reportingFIView.getPresenter()).getReportingFIsList());
        }
        // Entering the general tab rebuilds the statistics combo, the gauges and the sender IN
        // style against the current TIN pattern, then refreshes the status image.
        if (Objects.nonNull(newTab) && newTab.equals(genInfoTab)) {
            //set the  ListView list
            repFIStatsCB.getItems().clear();
            repFIStatsCB.getItems().addAll(((CrsReportingFiPresenter) reportingFIView.getPresenter()).getReportingFIsList());
            //set stats
            recalcFIStats();
            //now check if sendingFI_INTF has still the proper value

            if (!GIINValidator.checkTIN(sendingFI_INTF.getText(), crsConfig.getTinRegex()) && !sendingFI_INTF.getText().isEmpty()) {
                //show invalid status
                sendingFI_INTF.setStyle("-fx-background-color: #DB5427");
            } else {
                //show valid status
                sendingFI_INTF.setStyle("-fx-background-color: #FEFEFE");
            }

            handleGeneralInfoChange();
        }
    }

    private void onSendingFiFocusChanged(ObservableValue obs, Boolean oldVal, Boolean newVal) {
        // On focus gain an empty sender field takes the configured IN; that text change also runs
        // onSendingFiTextChanged.
        if (newVal) {  //focus gained
            //check if the field is empty, set the default sender if so
            if (Objects.isNull(sendingFI_INTF.getText()) || sendingFI_INTF.getText().isEmpty()) {
                //set the IN from the configuration
                sendingFI_INTF.setText(crsConfig.getIN());
            }
        }
    }

    private void onReceivingCountryFocusChanged(ObservableValue obs, Boolean oldVal, Boolean newVal) {
        // On focus gain an empty field takes the configured default country code.
        if (newVal) { //focus gained 
            if (Objects.isNull(receivingCountryCd_TF.getText()) || receivingCountryCd_TF.getText().isEmpty()) {
                setCountryCode(receivingCountryCd_TF, crsConfig.getDefaultCountryCode());
            }
        }
    }

    private void onTransmittingCountryFocusChanged(ObservableValue obs, Boolean oldVal, Boolean newVal) {
        // On focus gain an empty field takes the configured default country code.
        if (newVal) { //focus gained 
            if (Objects.isNull(transmittingCountryCd_TF.getText()) || transmittingCountryCd_TF.getText().isEmpty()) {
                setCountryCode(transmittingCountryCd_TF, crsConfig.getDefaultCountryCode());
            }
        }
    }

    private void onGeneralInfoTextChangedFirst(ObservableValue observable, final String oldValue, final String newValue) {
        // Any MessageRefId change only refreshes the status image.
        handleGeneralInfoChange();
    }

    private void onGeneralInfoTextChangedSecond(ObservableValue observable, final String oldValue, final String newValue) {
        // Any corrected MessageRefId change only refreshes the status image.
        handleGeneralInfoChange();
    }

    private void onSendingFiTextChanged(ObservableValue observable, final String oldValue, final String newValue) {
        // Acts only when the value changed ignoring case. Invalid means non-empty and failing the
        // TIN pattern. The value is copied into crsConfig whether valid or not.
        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {
            if (!GIINValidator.checkTIN(newValue, crsConfig.getTinRegex()) && !newValue.isEmpty()) {
                //show invalid status
                sendingFI_INTF.setStyle("-fx-background-color: #DB5427");
            } else {
                //show valid status
                sendingFI_INTF.setStyle("-fx-background-color: #FEFEFE");
            }

            //set the global Payload sender tin
            crsConfig.setTransIN(newValue);
            handleGeneralInfoChange();
        }
    }

    private void onGeneralInfoTextChangedThird(ObservableValue observable, final String oldValue, final String newValue) {
        // Any warning text change only refreshes the status image.
        handleGeneralInfoChange();
    }

    private void onGeneralInfoTextChangedFourth(ObservableValue observable, final String oldValue, final String newValue) {
        // Any contact text change only refreshes the status image.
        handleGeneralInfoChange();
    }

    private void onReceivingCountryTextChanged(ObservableValue observable, final String oldValue, final String newValue) {

        // Setting the uppercase text re-enters this listener; the second call sees only a case
        // change and skips to the status refresh. For example "de" becomes "DE".
        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {

            //set to uppercase and check if valid
            receivingCountryCd_TF.setText(newValue.toUpperCase());
            if (isValidCountryCode(receivingCountryCd_TF)) {
                receivingCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
                detailsArea.clear();

                //set the global Payload transmitting 
                crsConfig.setTransCC(receivingCountryCd_TF.getText());
            } else {
                receivingCountryCd_TF.setStyle("-fx-background-color: #DB5427");
                detailsArea.setText(newValue + " is not a valid ISO country code.");
            }
        }
        handleGeneralInfoChange();
    }

    private void onTransmittingCountryTextChanged(ObservableValue observable, final String oldValue, final String newValue) {

        // Uppercases the text like the receiving field. An invalid code is then looked up as a
        // country description, and a match replaces the text with its code, which re-enters this
        // listener.
        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {

            //set to uppercase and check if valid
            transmittingCountryCd_TF.setText(newValue.toUpperCase());
            if (isValidCountryCode(transmittingCountryCd_TF)) {
                transmittingCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
                detailsArea.clear();
            } else {
                CountryCodeType2 cc = CountryCodeType2.fromDescription(newValue.toUpperCase());
                if (Objects.nonNull(cc)) {
                    transmittingCountryCd_TF.setText(cc.value());
                    transmittingCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
                    detailsArea.clear();
                } else {
                    transmittingCountryCd_TF.setStyle("-fx-background-color: #DB5427");
                    detailsArea.setText(newValue + " is not a valid ISO country code nor country");
                }

            }
        }
        handleGeneralInfoChange();
    }

    private void onReportingPeriodTextChanged(ObservableValue observable, final String oldValue, final String newValue) {

        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {

            // A valid period is stored whole in crsConfig, not only its year.
            if (isValidDateFormatOrEmpty(reportingPeriodTF)) {
                reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
                detailsArea.clear();
                //set the global configuration
                crsConfig.setTransYEAR(newValue);
            } else {
                reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
                detailsArea.setText(newValue + " is not a valid date format (yyyy-mm-dd).");
            }
        }
        handleGeneralInfoChange();
    }

    private void onDocTypeActionPerformed(ActionEvent event) {
        ((CrsReportingFiPresenter) reportingFIView.getPresenter()).updateDocTypeIndicEnumType(documentTypeCombo.getValue());

        handleGeneralInfoChange();
    }

    private void onGeneralInfoActionPerformed(ActionEvent event) {
        // Message type changes only refresh the status image.
        handleGeneralInfoChange();
    }

    private void onFiStatsActionPerformed(ActionEvent event) {
        // Recalculates the gauges for the FI now selected.
        recalcFIStats();
    }


}
