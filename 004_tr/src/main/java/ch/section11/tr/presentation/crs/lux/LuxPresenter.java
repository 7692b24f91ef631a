/*
 * Drives a JavaFX form that wraps an OECD CRS XML file into an AEOI export. The user fills
 * depositor, reporting-entity, reference and tax-year fields, and handleSaveCRSClick passes them
 * with a chosen target folder to LuxUtilsCRS2. loadAEOI reads an existing AEOI XML back into the
 * same fields. It detects the CRS version and sends "2.0" files to the CRS2 loader and all others
 * to the CRS1 loader. Controls come from FXML injection and helpers from dependency injection, so
 * the handlers rely on initialize having run. Folder preferences stored through Utils decide where
 * the next file or folder chooser opens.
 */
package ch.section11.tr.presentation.crs.lux;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.lux.AEOIADDRESS;
import ch.section11.tr.crs.lux.AEOIPERSON;
import ch.section11.tr.crs.lux.AEOIReportingPersonType;
import ch.section11.tr.crs.lux.CRSOECD;
import ch.section11.tr.crs.lux.LuxUtils;
import ch.section11.tr.crs2.lux.AEOIDepositor;
import ch.section11.tr.crs2.lux.AEOIReportingFIType;
import ch.section11.tr.crs2.lux.CountryCodeTypeLUX;
import ch.section11.tr.crs2.lux.LuxUtilsCRS2;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.util.StringConverter;

import javax.inject.Inject;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuxPresenter extends AbstractCRSPresenter {

	/**
	 * Used only by getCountryCodeLux, to log country text that does not parse.
	 */
	final static Logger logger = LoggerFactory.getLogger(LuxPresenter.class);
	@Inject
	CRSConfiguration config;
	@Inject
	ValidateXMLCmd validatedCmd;

	/**
	 * CRS1 helper, used only to parse files whose detected version is not "2.0".
	 */
	@Inject
	LuxUtils luxtilsCRS1;

	/**
	 * CRS2 helper that builds the depositor and reporting-FI objects, writes the export, and
	 * parses "2.0" files.
	 */
	@Inject
	LuxUtilsCRS2 luxUtilsCRS2;

	/**
	 * Holds the directory picked in the last save dialog, not an XML file. It is reassigned on
	 * every save and becomes null when that dialog is cancelled.
	 */
	private File xmlPayload = null;

	@FXML
	Text headerText;

	/**
	 * Its selection state is passed unchanged as the ID-generation flag of createAEOI_LUX.
	 */
	@FXML
	private CheckBox generateIDs_CB;

	/**
	 * When selected, loading a CRS2 file fills only this form and does not hand the embedded OECD
	 * content to the CRS presenter.
	 */
	@FXML
	private CheckBox loadAEOIOnly_CB;


	/**
	 * Label filled by setFileInfo, together with the two labels below.
	 */
	@FXML
	private Labeled payloadFileLB;

	@FXML
	private Labeled payloadFilePathLB;

	@FXML
	private Labeled payloadFileSavedLB;

	/**
	 * Receives the saved-file message after a successful export and is otherwise left alone.
	 */
	@FXML
	private TextArea detailsArea;

	/* Main Data */

	@FXML
	private TextField oecdFilePath_TF;

	/**
	 * Filled by genAEOI_REFID or by loading a file, and exported as the reference ID.
	 */
	@FXML
	private TextField aeoiRef_TF;

	@FXML
	private TextField rfiID_TF;

	/**
	 * Feeds both the export and genAEOI_REFID, and is refilled from the loaded report's reporting
	 * period.
	 */
	@FXML
	private TextField taxYear_TF;

	// Depositor Data

	@FXML
	private TextField depDepName_TF;

	@FXML
	private TextField depPersID_TF;

	@FXML
	private TextField depName_TF;

	@FXML
	private TextField depFirstName_TF;

	@FXML
	private TextField depPersEmail_TF;

	@FXML
	private TextField depOrgEmail_TF;

	@FXML
	private TextField depPhone_TF;

	@FXML
	private TextField depStreet_TF;

	@FXML
	private TextField depNumber_TF;

	@FXML
	private TextField depPostCd_TF;

	@FXML
	private TextField depCity_TF;

	@FXML
	private TextField depCountry_TF;

	// Reporter Data

	@FXML
	private TextField repDepName_TF;

	@FXML
	private TextField repPersID_TF;

	/**
	 * Exists only for the reporting side; the depositor has no extension field.
	 */
	@FXML
	private TextField repPersID_Ext_TF;

	@FXML
	private TextField repName_TF;

	@FXML
	private TextField repFirstName_TF;

	@FXML
	private TextField repPersEmail_TF;

	@FXML
	private TextField repOrgEmail_TF;

	@FXML
	private TextField repPhone_TF;

	@FXML
	private TextField repStreet_TF;

	@FXML
	private TextField repNumber_TF;

	@FXML
	private TextField repPostCd_TF;

	@FXML
	private TextField repCity_TF;

	@FXML
	private TextField repCountry_TF;
	
	/**
	 * The value() of the selected constant is what the export receives.
	 */
	@FXML
	private ComboBox<Channel> channel_CB;

	/**
	 * Creates the progress view and forwards the inherited eventHandler as its close listener,
	 * then sets up autocompletion and the channel box.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);
		// Suggests the enum constants. Export parsing in getCountryCodeLux only accepts exact
		// constant names.
		TextFields.bindAutoCompletion(depCountry_TF, CountryCodeTypeLUX.values());
		TextFields.bindAutoCompletion(repCountry_TF, CountryCodeTypeLUX.values());
		TextFields.bindAutoCompletion(taxYear_TF, "2016", "2017", "2018", "2019", "2020", "2021");
		
		channel_CB.getItems().addAll(Channel.values());
		// Preselects Channel.B so the box shows a value before the user touches it.
		channel_CB.setValue(Channel.B);
		channel_CB.setConverter(new StringConverter<Channel>() {
			public String toString(Channel object) {
				// The converter can be called with null when nothing is selected, so null is
				// returned instead of calling description().
				if(Objects.nonNull(object)) {
					return object.description();
				}
				return null;
			}
			
			public Channel fromString(String string) {
				return null;
			}
		});
	}

	@FXML
	private void handleSelectCRSFile() {
		// Opens at the "payloadFolder" preference, which loadAEOI also reads, so either picker
		// starts where the other last stored a folder.
		initFC("Select OECD CRS XML Report", Utils.getLastUsedFolderAsFile("payloadFolder"), null,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File zip = fC.showOpenDialog(manager.getStage());
		if (zip != null) {
			oecdFilePath_TF.setText(zip.getAbsolutePath());
			// Stores the folder containing the file, not the file path.
			Utils.setPreferences("payloadFolder", zip.getParent());
		}
	}

	@FXML
	private void handleSaveCRSClick() {
		// Uses the general last-used folder, falling back to the working directory from masterdata
		// when none is stored.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}

		initDC("Select Report Folder", iniDir);
		// Returns null on cancel, which skips the whole export and the preference update below.
		xmlPayload = dC.showDialog(manager.getStage());

		if (Objects.nonNull(xmlPayload)) {
			List<Validateable> crsSubValidators = new ArrayList<>();

			// The country goes through getCountryCodeLux, so empty or unparseable text reaches the
			// depositor as a null country.
			AEOIDepositor depositor = luxUtilsCRS2.createDepositor(depDepName_TF.getText(), depPersID_TF.getText(),
					getCountryCodeLux(depCountry_TF), depNumber_TF.getText(), depStreet_TF.getText(),
					depPostCd_TF.getText(), depCity_TF.getText(), depPhone_TF.getText(), depName_TF.getText(),
					depFirstName_TF.getText(), depPersEmail_TF.getText(), depOrgEmail_TF.getText());

			// Built like the depositor but with the identification number extension added.
			AEOIReportingFIType reportingFI = luxUtilsCRS2.createReportingFI(repDepName_TF.getText(),
					repPersID_TF.getText(), repPersID_Ext_TF.getText(), getCountryCodeLux(repCountry_TF),
					repNumber_TF.getText(), repStreet_TF.getText(), repPostCd_TF.getText(), repCity_TF.getText(),
					repPhone_TF.getText(), repName_TF.getText(), repFirstName_TF.getText(), repPersEmail_TF.getText(),
					repOrgEmail_TF.getText());

			String refID = aeoiRef_TF.getText();
			String rfiID = rfiID_TF.getText();

			Channel channel = channel_CB.getValue();
			// Falls back to Channel.B when the box has no value.
			if(Objects.isNull(channel)) {
				channel = Channel.B;
			}
			
			// Reads the OECD file named in the text field and writes into the chosen folder. The
			// returned string is treated as the saved file's name.
			String file = luxUtilsCRS2.createAEOI_LUX(oecdFilePath_TF.getText(), xmlPayload.getPath(), depositor,
					reportingFI, refID, rfiID, generateIDs_CB.isSelected(), taxYear_TF.getText(), channel.value());

			// A null or empty result counts as failure: no notification appears and detailsArea
			// keeps its previous text.
			if (!isNullOrEmpty(file)) {
				manager.showLinkNotification("AEOI export successful", xmlPayload.getAbsolutePath(), 1);
				detailsArea.setText(file + " saved to folder: " + xmlPayload);
			}

			// Runs after success and failure alike, recording the parent of the chosen folder.
			Utils.setLastUsedFolder(xmlPayload.getParent());
		}
	}	

	@FXML
	private void loadAEOI() {

		initFC("Select AEOI XML Report", Utils.getLastUsedFolderAsFile("payloadFolder"), null,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		// Null on cancel, in which case nothing is loaded.
		File luxFile = fC.showOpenDialog(manager.getStage());
		if (luxFile != null) {

			Optional<String> version = LuxUtilsCRS2.determineCRSVersion(luxFile);

			if (version.isPresent()) {
				// Only "2.0", case-insensitively, selects the CRS2 loader; any other detected
				// version string uses the CRS1 loader.
				if ("2.0".equalsIgnoreCase(version.get())) {
					loadAEOI_CRS2(luxFile);
				} else {
					loadAEOI_CRS(luxFile);
				}
			} else {
				// Without a detectable version the form is left unchanged and only a warning is
				// shown.
				manager.showWarning("Loading AEOI XML failed",
						"Cannot determine file version. Please verify the selected file is a valid AEOI Lux XML file.",
						"Loading AEOI XML failed", "OK");
			}
		}

	}

	/**
	 * Parses with the CRS1 types and returns silently if parsing gives null or the file has no
	 * AEOICRS element. A missing address or person section leaves those fields holding their
	 * earlier values, while present sections overwrite them.
	 */
	private void loadAEOI_CRS(File luxFile) {

		ch.section11.tr.crs.lux.AEOILUX lux = luxtilsCRS1.loadAEOICRSSFile(luxFile, null);

		ch.section11.tr.crs.lux.AEOICRS aeoi = null;
		if (Objects.nonNull(lux)) {
			aeoi = lux.getAEOICRS();
		}

		if (Objects.isNull(aeoi)) {
			return;
		}

		// Reference and institution identifier are copied before the depositor and
		// reporting-person sections.
		setTextInputControlSave(aeoi.getAEOIRefId(), aeoiRef_TF);
		setTextInputControlSave(aeoi.getRFIIdentifier(), rfiID_TF);

		ch.section11.tr.crs.lux.AEOIDepositor depl = aeoi.getAEOIDepositor();
		if (Objects.nonNull(depl)) {
			AEOIADDRESS add = depl.getAddressDepositor();
			if (Objects.nonNull(add)) {
				setTextInputControlSave(add.getCityPhysical(), depCity_TF);
				setTextInputControlSave(add.getNumberPhysical(), depNumber_TF);
				setTextInputControlSave(add.getPostalCodePhysical(), depPostCd_TF);
				setTextInputControlSave(add.getStreetPhysical(), depStreet_TF);
				// Uses the CRS1 overload, which clears the field when the file has no country.
				setCountryCodeLUX(depCountry_TF, add.getCountryPhysical());
			}
			AEOIPERSON pers = depl.getPersonDepositor();
			if (Objects.nonNull(pers)) {
				setTextInputControlSave(pers.getEmailOrganisation(), depOrgEmail_TF);
				setTextInputControlSave(pers.getEmailPersonal(), depPersEmail_TF);
				setTextInputControlSave(pers.getFirstName(), depFirstName_TF);
				setTextInputControlSave(pers.getName(), depName_TF);
				setTextInputControlSave(pers.getTelephoneDirect(), depPhone_TF);
			}

			setTextInputControlSave(depl.getNameDepositor(), depDepName_TF);
			setTextInputControlSave(depl.getPersonalIdentificationNumberDepositor(), depPersID_TF);
		}

		// In CRS1 the reporting side is a reporting person, with its contact under
		// getPersonContactReportingPerson.
		AEOIReportingPersonType repl = aeoi.getAEOIReportingPerson();
		if (Objects.nonNull(repl)) {
			AEOIADDRESS add = repl.getAddressReportingPerson();
			if (Objects.nonNull(add)) {
				setTextInputControlSave(add.getCityPhysical(), repCity_TF);
				setTextInputControlSave(add.getNumberPhysical(), repNumber_TF);
				setTextInputControlSave(add.getPostalCodePhysical(), repPostCd_TF);
				setTextInputControlSave(add.getStreetPhysical(), repStreet_TF);
				setCountryCodeLUX(repCountry_TF, add.getCountryPhysical());
			}
			AEOIPERSON pers = repl.getPersonContactReportingPerson();
			if (Objects.nonNull(pers)) {
				setTextInputControlSave(pers.getEmailOrganisation(), repOrgEmail_TF);
				setTextInputControlSave(pers.getEmailPersonal(), repPersEmail_TF);
				setTextInputControlSave(pers.getFirstName(), repFirstName_TF);
				setTextInputControlSave(pers.getName(), repName_TF);
				setTextInputControlSave(pers.getTelephoneDirect(), repPhone_TF);
			}

			setTextInputControlSave(repl.getNameReportingPerson(), repDepName_TF);
			setTextInputControlSave(repl.getIdentificationNumber(), repPersID_TF);
			setTextInputControlSave(repl.getIdentificationNumberExtension(), repPersID_Ext_TF);
		}

		if (aeoi.getReportContent() != null) {
			CRSOECD oecd = aeoi.getReportContent().getCRSOECD();
			if (!loadAEOIOnly_CB.isSelected()) {
			}

			// Each link from ReportContent to ReportingPeriod is null-checked, so a partial report
			// leaves the tax year untouched.
			if (oecd != null && oecd.getMessageSpec() != null && oecd.getMessageSpec().getReportingPeriod() != null) {
				setTextInputControlSave(oecd.getMessageSpec().getReportingPeriod().getYear(), taxYear_TF);
			}
		}
	}

	/**
	 * Mirrors loadAEOI_CRS using the CRS2 types, where the reporting side is a reporting FI with a
	 * point of contact. It can additionally hand the OECD content to the CRS presenter.
	 */
	private void loadAEOI_CRS2(File luxFile) {

		ch.section11.tr.crs2.lux.AEOILUX lux = luxUtilsCRS2.loadAEOICRSSFile(luxFile, null);

		ch.section11.tr.crs2.lux.AEOICRS aeoi = null;
		if (Objects.nonNull(lux)) {
			aeoi = lux.getAEOICRS();
		}

		if (Objects.isNull(aeoi)) {
			return;
		}

		setTextInputControlSave(aeoi.getAEOIRefId(), aeoiRef_TF);
		setTextInputControlSave(aeoi.getRFIIdentifier(), rfiID_TF);

		AEOIReportingFIType repl = aeoi.getAEOIReportingFI();
		if (Objects.nonNull(repl)) {
			ch.section11.tr.crs2.lux.AEOIADDRESS add = repl.getAddressReportingFI();
			if (Objects.nonNull(add)) {
				setTextInputControlSave(add.getCityPhysical(), repCity_TF);
				setTextInputControlSave(add.getNumberPhysical(), repNumber_TF);
				setTextInputControlSave(add.getPostalCodePhysical(), repPostCd_TF);
				setTextInputControlSave(add.getStreetPhysical(), repStreet_TF);
				setCountryCodeLUX(repCountry_TF, add.getCountryPhysical());
			}
			ch.section11.tr.crs2.lux.AEOIPERSON pers = repl.getPointOfContactReportingFI();
			if (Objects.nonNull(pers)) {
				setTextInputControlSave(pers.getEmailOrganisation(), repOrgEmail_TF);
				setTextInputControlSave(pers.getEmailPersonal(), repPersEmail_TF);
				setTextInputControlSave(pers.getFirstName(), repFirstName_TF);
				setTextInputControlSave(pers.getName(), repName_TF);
				setTextInputControlSave(pers.getTelephoneDirect(), repPhone_TF);
			}

			setTextInputControlSave(repl.getNameReportingFI(), repDepName_TF);
			setTextInputControlSave(repl.getIdentificationNumber(), repPersID_TF);
			setTextInputControlSave(repl.getIdentificationNumberExtension(), repPersID_Ext_TF);
		}

		AEOIDepositor depl = aeoi.getAEOIDepositor();
		if (Objects.nonNull(depl)) {
			ch.section11.tr.crs2.lux.AEOIADDRESS add = depl.getAddressDepositor();
			if (Objects.nonNull(add)) {
				setTextInputControlSave(add.getCityPhysical(), depCity_TF);
				setTextInputControlSave(add.getNumberPhysical(), depNumber_TF);
				setTextInputControlSave(add.getPostalCodePhysical(), depPostCd_TF);
				setTextInputControlSave(add.getStreetPhysical(), depStreet_TF);
				setCountryCodeLUX(depCountry_TF, add.getCountryPhysical());
			}
			ch.section11.tr.crs2.lux.AEOIPERSON pers = depl.getPersonDepositor();
			if (Objects.nonNull(pers)) {
				setTextInputControlSave(pers.getEmailOrganisation(), depOrgEmail_TF);
				setTextInputControlSave(pers.getEmailPersonal(), depPersEmail_TF);
				setTextInputControlSave(pers.getFirstName(), depFirstName_TF);
				setTextInputControlSave(pers.getName(), depName_TF);
				setTextInputControlSave(pers.getTelephoneDirect(), depPhone_TF);
			}

			setTextInputControlSave(depl.getNameDepositor(), depDepName_TF);
			setTextInputControlSave(depl.getPersonalIdentificationNumberDepositor(), depPersID_TF);
		}

		if (aeoi.getReportContent() != null) {
			ch.section11.tr.crs2.CRSOECD oecd = aeoi.getReportContent().getCRSOECD();
			if (!loadAEOIOnly_CB.isSelected()) {
				// The OECD object may be null here and is passed on as is.
				manager.getCRSPresenter().setCrsOECD(oecd);	
			}

			if (oecd != null && oecd.getMessageSpec() != null && oecd.getMessageSpec().getReportingPeriod() != null) {
				setTextInputControlSave(oecd.getMessageSpec().getReportingPeriod().getYear(), taxYear_TF);
			}
		}
	}

	/**
	 * Writes value() rather than the constant name. getCountryCodeLux parses with valueOf, which
	 * matches names, so a loaded country parses back on export only where the two agree.
	 */
	protected void setCountryCodeLUX(TextField textField, CountryCodeTypeLUX countryCode) {
		if (Objects.nonNull(countryCode)) {
			textField.setText(countryCode.value());
		} else {
			textField.clear();
		}

	}

	/**
	 * Same behaviour for the CRS1 country enum, which is a distinct type.
	 */
	protected void setCountryCodeLUX(TextField textField, ch.section11.tr.crs.lux.CountryCodeTypeLUX countryCode) {
		if (Objects.nonNull(countryCode)) {
			textField.setText(countryCode.value());
		} else {
			textField.clear();
		}

	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

	}

	@Override
	public boolean containsData() {
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {
		return false;
	}

	@Override
	protected String getMessageRefID() {
		return null;
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

	}

	/**
	 * Asks for confirmation and, only on OK, clears the reference, tax year and every depositor
	 * and reporting field. The OECD file path, channel, checkboxes and detailsArea keep their
	 * values.
	 */
	@Override
	public void clearForm() {

		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Clear form ?");
		dialog.setContentText("Entered data will be deleted.");

		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			// ... user chose OK
			taxYear_TF.clear();
			aeoiRef_TF.clear();

			rfiID_TF.clear();
			depDepName_TF.clear();
			depPersID_TF.clear();
			depName_TF.clear();
			depFirstName_TF.clear();
			depPersEmail_TF.clear();
			depOrgEmail_TF.clear();
			depPhone_TF.clear();
			depStreet_TF.clear();
			depNumber_TF.clear();
			depPostCd_TF.clear();
			depCity_TF.clear();
			depCountry_TF.clear();
			repDepName_TF.clear();
			repPersID_TF.clear();
			repPersID_Ext_TF.clear();
			repName_TF.clear();
			repFirstName_TF.clear();
			repPersEmail_TF.clear();
			repOrgEmail_TF.clear();
			repPhone_TF.clear();
			repStreet_TF.clear();
			repNumber_TF.clear();
			repPostCd_TF.clear();
			repCity_TF.clear();
			repCountry_TF.clear();

		}
	}

	@Override
	protected String getReceivingCountryCode() {
		return "";
	}

	/**
	 * Fills the three payload labels from f, which must be non-null. Tooltips repeat the name and
	 * the path in case they are truncated.
	 */
	protected void setFileInfo(File f) {
		payloadFileLB.setText(f.getName());
		payloadFileLB.setTooltip(new Tooltip(f.getName()));

		payloadFilePathLB.setText(f.getAbsolutePath());
		payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));

		Date lastModified = new Date(f.lastModified());
		// Formats in short date and time style of the default locale. File.lastModified returns 0
		// for a missing file, which shows the epoch.
		payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}

	/**
	 * Both tax year and RFI identifier must be non-empty, otherwise only a notification is shown.
	 */
	@FXML
	private void genAEOI_REFID() {
		String taxYear = taxYear_TF.getText();
		String rfiID = rfiID_TF.getText();

		if (isNullOrEmpty(rfiID) || isNullOrEmpty(taxYear)) {
			manager.showNotification("Error generating AEOI Reference",
					"Tax Year and RFI Identifier needs to be set to generate a valid AEOI Reference", false);
		} else {
			// With tax year "Y" and RFI identifier "123" this gives "LUYLU_HL_123_" followed by an
			// upper-cased random UUID, so every click produces a new reference.
			aeoiRef_TF.setText("LU" + taxYear + "LU_HL_" + rfiID + "_" + UUID.randomUUID().toString().toUpperCase());
		}
	}

	/**
	 * Empty text returns null without logging. Otherwise the text must equal a constant name
	 * exactly and case-sensitively. A mismatch is logged and also returns null, so the export
	 * proceeds without a country.
	 */
	protected CountryCodeTypeLUX getCountryCodeLux(TextField field) {
		CountryCodeTypeLUX countryCd = null;

		if (!field.getText().isEmpty()) {
			try {
				countryCd = CountryCodeTypeLUX.valueOf(field.getText());
			} catch (IllegalArgumentException e) {
				logger.error(field.getText() + " is not a valid country code.");
			}
		}
		return countryCd;
	}

}
