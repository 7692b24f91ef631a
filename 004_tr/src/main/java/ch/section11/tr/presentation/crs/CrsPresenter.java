package ch.section11.tr.presentation.crs;
import ch.section11.estv.EstvUtils;
import ch.section11.pdf.CRSCustomerInfoPDFWriter;
import ch.section11.stream.BBDMStreamHelper;
import ch.section11.stream.FIStreamHelper;
import ch.section11.tr.Manager;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsExtendedXlsmUtil;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.ObjectFactory;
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

/**
 * Main CRS screen presenter. It builds the CRS OECD payload from the form fields and tabs, exports
 * it as one or several XML files, and shows at most one country-specific module tab.
 */
public class CrsPresenter extends AbstractCRSPresenter {

	static final Logger logger = LoggerFactory.getLogger(CrsPresenter.class);

	@Inject
	CrsXlsmUtils excelUtils;

	@Inject
	CrsExtendedXlsmUtil xTenExcelUtils;

	@Inject
	CRSCustomerInfoPDFWriter pdfPrinter;

	@Inject
	EstvUtils estvUtils;

	@Inject
	FIStreamHelper fiStreamHelper;

	@Inject
	BBDMStreamHelper bbdmStreamHelper;

	private File xmlPayload = null;

	@FXML
	private TextField transmittingCountryCd_TF;

	@FXML
	private TextField receivingCountryCd_TF;

	@FXML
	private TextField messageReferenceIDTF;

	@FXML
	private TextField reportingPeriodTF;

	@FXML
	private ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo;

	@FXML
	private TextField corrMessageReferenceIDTF;

	@FXML
	private TextField sendingFI_INTF;

	@FXML
	private TextField warning_TF;

	@FXML
	private TextField contact_TF;

	@FXML
	private TextField fileCreationTS_TF;

	@FXML
	private CheckBox validateDocRef_CB;

	@FXML
	private CheckBox validateTIN_CB;
	
	@FXML
	private CheckBox generateDoc_CB;

	// Panels
	@FXML
	private ImageView generalImageView;

	@FXML
	private TextArea detailsArea;

	@FXML
	private ComboBox<OECDDocTypeIndicEnumType> documentTypeCombo;

	@FXML
	private Tab acctRepTab;

	@FXML
	private Tab repFiTab;
	
	@FXML
	private Tab atTab;
	
	@FXML
	private Tab luxTab;
	
	@FXML
	private Tab caTab;

	@FXML
	private Tab myTab;

	@FXML
	private Tab uyTab;

	@FXML
	private Tab genInfoTab;

	@FXML
	private TabPane tabPane;

	@FXML
	private Tab configTab;

	@FXML
	private ComboBox<CorrectableOrganisationPartyType> repFIStatsCB;

	private CrsAccountReportView acctReportView;

	private CrsReportingFiView reportingFIView;

	private CrsConfigurationView configView;
	
	@FXML
	private Labeled payloadFileLB;
	
	@FXML
	private Labeled payloadFilePathLB;
	
	@FXML
	private Labeled payloadFileSavedLB;

	// dashboard
	@FXML
	private TilePane dashboard;

	private Gauge accG = null;

	private Gauge fisG = null;

	private Gauge amtG = null;

	private Gauge resCounG = null;

	// globals
	private File workFile = null;

	private String version = "1.0";

	// Country list for IL
	private String[] ilCountryList;

	private int crDocID = 0;

	private String defClassPath = null;

	private String defRessourcePath = null;

	// A new stage for the documentation dialog
	private DocumentationView docuView = new DocumentationView();
	private Stage docuStage;

	/**
	 * Leaves at most one country tab in the pane. The contains check stops a tab from being added
	 * twice when the module is set again. Only LUX and CA also select their tab. Any other license
	 * removes all five country tabs.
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

		// Every key read here must exist in the bundle, or getString throws
		// MissingResourceException. The comma split does not trim, so spaces around entries stay
		// part of the values.
		this.ilCountryList = resources.getString("IL_country_list").split(",");
		this.vendor = resources.getString("vendor");
		this.product = resources.getString("product");
		this.prod_ver = Manager.VERSION;
		this.bbdm_crs = resources.getString("bbdm_crs");
		this.defClassPath = resources.getString("classPath");
		this.defRessourcePath = resources.getString("ressourcePath");

		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter())
				.setCloseButtonListener(eventHandler);

		// 0) Report
		acctReportView = new CrsAccountReportView();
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

		TextFields.bindAutoCompletion(transmittingCountryCd_TF,
				CountryCodeType.values());
		TextFields.bindAutoCompletion(receivingCountryCd_TF,
				CountryCodeType.values());

		TextFields.bindAutoCompletion(this.reportingPeriodTF,
				resources.getString("reportingPeriods").split(","));

		crsHelper.fillMessageTypeCombo(messageTypeCombo);
		crsHelper.fillDocumentTypeCombo(documentTypeCombo);
		// These two document types are never offered in this combo, even if the helper fills them
		// in.
		documentTypeCombo.getItems().remove(OECDDocTypeIndicEnumType.OECD_0);
		documentTypeCombo.getItems().remove(OECDDocTypeIndicEnumType.OECD_10);

		popover = createPopOver();

		version = resources.getString("version");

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

		dashboard.getChildren().add(fisBox);
		dashboard.getChildren().add(accBox);
		dashboard.getChildren().add(amtBox);
		dashboard.getChildren().add(resCounBox);

		// Create the dialog stage.
		docuStage = new Stage();
		docuStage.setTitle("Create Documentation");
		// Modality and owner must be set before the stage is first shown. With WINDOW_MODAL, only
		// the main stage is blocked while the dialog is open.
		docuStage.initModality(Modality.WINDOW_MODAL);
		docuStage.initOwner(manager.getStage());

		DocumentationPresenter docuPresenter = (DocumentationPresenter) docuView
				.getPresenter();
		docuPresenter.setDialogStage(docuStage);
		docuStage.setScene(new Scene(docuView.getView()));

	}

	/**
	 * Adds Listener to the different fields.
	 */
	private void addListener() {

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
								// Cells are reused, so an empty or null item must clear the text,
								// or it would show a stale FI. Only the first name and first IN of
								// the party are shown.
								if (item != null) {
									setText(item.mGetName(0) + ": "
											+ item.mGetIN(0));
								} else {
									setText(null);
								}
							}
						};
						return cell;
					}
				});

		repFIStatsCB.setOnAction(event -> _lambda$addListener$0(event));

		// 1.1.1 messageTypeCombo Listener
		messageTypeCombo.setOnAction(event -> _lambda$addListener$1(event));

		// 1.1.2 documentTypeCombo Listener
		documentTypeCombo.setOnAction(event -> _lambda$addListener$2(event));

		// 1.2 reportingPeriodTF Listener
		reportingPeriodTF.textProperty().addListener(
				(observable, oldValue, newValue) -> _lambda$addListener$3(
						observable, oldValue, newValue));

		// 1.3 transmittingCountryCd_TF Listener
		transmittingCountryCd_TF.textProperty().addListener(
				(observable, oldValue, newValue) -> _lambda$addListener$4(
						observable, oldValue, newValue));
		// 1.4 receivingCountryCd_TF Listener
		receivingCountryCd_TF.textProperty().addListener(
				(observable, oldValue, newValue) -> _lambda$addListener$5(
						observable, oldValue, newValue));
		// 1.5 messageReferenceIDTF Listener
		messageReferenceIDTF.textProperty().addListener(
				(observable, oldValue, newValue) -> _lambda$addListener$6(
						observable, oldValue, newValue));
		// 1.6 corrMessageReferenceIDTF Listener
		corrMessageReferenceIDTF.textProperty().addListener(
				(observable, oldValue, newValue) -> _lambda$addListener$7(
						observable, oldValue, newValue));

		// 1.7 senderIN Listener
		sendingFI_INTF.textProperty().addListener(
				(observable, oldValue, newValue) -> _lambda$addListener$8(
						observable, oldValue, newValue));

		// 1.8 warningTF Listener
		warning_TF.textProperty().addListener(
				(observable, oldValue, newValue) -> _lambda$addListener$9(
						observable, oldValue, newValue));

		// 1.9 contactTF Listener
		contact_TF.textProperty().addListener(
				(observable, oldValue, newValue) -> _lambda$addListener$10(
						observable, oldValue, newValue));

		// 3.1 transmittingCountryCd_TF
		transmittingCountryCd_TF.focusedProperty().addListener(
				(observable, oldValue, newValue) -> _lambda$addListener$11(
						observable, oldValue, newValue));

		// 3.1 receivingCountryCd_TF
		receivingCountryCd_TF.focusedProperty().addListener(
				(observable, oldValue, newValue) -> _lambda$addListener$12(
						observable, oldValue, newValue));

		// 3.1 sendingFI_INTF
		sendingFI_INTF.focusedProperty().addListener(
				(observable, oldValue, newValue) -> _lambda$addListener$13(
						observable, oldValue, newValue));

		// Tab pane Listener
		tabPane.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldTab, newTab) -> _lambda$addListener$14(
						observable, oldTab, newTab));
	}

	/**
	 * Convenience overload: not a nil report and no IL receiving-country elements.
	 */
	public CRSOECD generateCRSOECD(boolean generatedDocRefIDs,
			ArrayList<String> errors) {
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

		ObjectFactory objF = new ObjectFactory();

		CRSOECD payload = objF.createCRSOECD();

		// A null error list is replaced by a local one, so errors raised in that case never reach
		// the caller.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}

		payload.setMessageSpec(generateMessageSpec(errors));

		// If the timestamp cannot be produced, the error is only logged. The payload is still
		// built without it, and the creation field keeps its old text.
		try {
			XMLGregorianCalendar now = crsUtils.now();
			payload.getMessageSpec().setTimestamp(now);
			fileCreationTS_TF.setText(now.toString());
		} catch (Exception e) {
			logger.error("Cannot set current time.", e);
		}

		payload.setVersion(version);

		OECDDocTypeIndicEnumType docType = documentTypeCombo.getValue();

		List<CrsBodyType> crsbody = getCrsBody(docType, isNilReport, errors,
				generatedDocRefIDs, "", 0, false);

		// add IL elements
		if (adILElements) {
			// for each reportingGrp add Element ReceiverCountry
			for (CrsBodyType crsBodyType : crsbody) {
				List<CrsBodyType.ReportingGroup> repGrp = crsBodyType
						.getReportingGroup();
				for (CrsBodyType.ReportingGroup reportingGroup : repGrp) {

					List<CorrectableAccountReportType> accRepList = reportingGroup
							.getAccountReport();
					// Clones are gathered here and added after the loop, because adding to
					// accRepList while iterating it would throw ConcurrentModificationException.
					List<CorrectableAccountReportType> additionalList = new ArrayList<>();

					for (CorrectableAccountReportType correctableAccountReportType : accRepList) {

						List<CountryCodeType> countryList = crsUtils
								.getAcctHolderResidencCdList(correctableAccountReportType);

						if (countryList.size() == 1) {
							correctableAccountReportType
									.setReceivingCountry(countryList.get(0));
						} else {
							// clone account report and set country
							correctableAccountReportType
									.setReceivingCountry(countryList.get(0));
							for (int i = 1; i < countryList.size(); i++) {
								CorrectableAccountReportType additional = crsUtils
										.cloneCorrectableAccountReportType(correctableAccountReportType);
								additional.setReceivingCountry(countryList
										.get(i));
								additional.getDocSpec().setDocRefId(
										generateDocRefID(DocRefIdType.AR,
												countryList.get(i).value(),
												getSenderIN()));
								additionalList.add(additional);
							}
						}
					}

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

		File folder = getTargetFolder("Select Report Target Folder");

		// A null folder means the chooser was cancelled, and nothing is generated or saved.
		if (Objects.nonNull(folder)) {
			// remember this folder
			Utils.setLastUsedFolder(folder.getAbsolutePath());

			ArrayList<String> errorsList = new ArrayList<>();

			List<CRSOECD> oecdList = generateCRSOECDbyMaxAccountNo(true,
					errorsList);

			// Prefixes are on here, so each file name carries its account range.
			saveOECDListToFolder(folder, oecdList, true);

			manager.showLinkNotification("Open folder: " + folder.getName(),
					folder.getAbsolutePath(), 1);

		}

	}

	@FXML
	private void handleSplitAndSaveCRSClickByRepFI() {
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

	/**
	 * File numbers start at 1. With a maximum of 100 account holders, file 1 gives "1-100__" and
	 * file 3 gives "201-300__". The upper bound is always a full multiple, even when the last file
	 * holds fewer accounts.
	 */
	private String generatePrefix(int currentFileNo) {
		return Integer.toString(1 + ((currentFileNo - 1) * getMaxAccountHolderAsInt()))
				+ "-"
				+ Integer.toString(currentFileNo
						* getMaxAccountHolderAsInt()) + "__";
	}

	private void saveOECDListToFolder(File folder, List<CRSOECD> oecdList,
			boolean withPrefix) {

		// Starts at 1 to match generatePrefix. It is only incremented when prefixes are used.
		int i = 1;

		for (CRSOECD payload : oecdList) {

			String prefix = withPrefix ? generatePrefix(i++) : "";

			File tmpXmlPayload = new File(folder,
					CrsPresenterHelper.generateFileName(payload, prefix));

			XMLExportService<CRSOECD> expService = new XMLExportService<>();
			expService.setExportFile(tmpXmlPayload);
			expService.setPayload(payload);

			// The version is compared case-insensitively. Only "2.0" uses the stream helper,
			// reporting for CH. Any other value uses crsUtils.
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
			// Binding an already bound property replaces the old binding. With several payloads,
			// the progress text and details area follow the most recently started export.
			pgp.getTextProperty().bind(expService.messageProperty());
			detailsArea.textProperty().bind(expService.messageProperty());

			expService.setOnSucceeded((WorkerStateEvent event) -> _lambda$saveOECDListToFolder$15(
					pgp, expService, tmpXmlPayload, payload, event));

			expService.setOnFailed((WorkerStateEvent event) -> _lambda$saveOECDListToFolder$16(
					expService, event));

			expService.start();

			// Auto-hide is turned off so the progress popover stays open while exports run.
			popover.setAutoHide(false);

			showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
		}

	}

	private File getTargetFolder(String title) {
		File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		// The initial directory is only set when the path exists and is a directory. Otherwise the
		// chooser opens at its default location.
		if (iniDir.exists() && iniDir.isDirectory()) {
			dC.setInitialDirectory(iniDir);
		}
		initDC(title, iniDir);

		// Callers treat a null result as a cancelled selection.
		File folder = dC.showDialog(manager.getStage());

		return folder;
	}

}
