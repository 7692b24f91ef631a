/*
 * Drives a JavaFX form that wraps a CRS XML report in a Lux AEOI envelope and also reads such
 * envelopes back into the form. On save, the depositor and reporting-FI fields become CRS2
 * envelope objects. The chosen schema version then decides whether the CRS3 utilities (after
 * mapping through LuxConverter) or the CRS2 utilities write the file into a folder the user picks.
 * On load, the version string found in the file picks one of three loaders; the CRS2 and CRS3
 * loaders share fillEnvelope and can hand the embedded report to the CRS presenter held by the
 * manager. Problems from both directions are gathered in string lists and shown through
 * showErrors, and the environment choice is kept in preferences between runs.
 */
package ch.section11.tr.presentation.crs.lux;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.lux.AEOIADDRESS;
import ch.section11.tr.crs.lux.AEOICRS;
import ch.section11.tr.crs.lux.AEOILUX;
import ch.section11.tr.crs.lux.AEOIPERSON;
import ch.section11.tr.crs.lux.AEOIReportingPersonType;
import ch.section11.tr.crs.lux.CRSOECD;
import ch.section11.tr.crs.lux.LuxUtils;
import ch.section11.tr.crs2.lux.AEOIDepositor;
import ch.section11.tr.crs2.lux.AEOIReportingFIType;
import ch.section11.tr.crs2.lux.CountryCodeTypeLUX;
import ch.section11.tr.crs2.lux.LuxUtilsCRS2;
import ch.section11.tr.crs3.lux.LuxConverter;
import ch.section11.tr.crs3.lux.LuxUtilsCRS3;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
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

/**
 * Form state lives in the FXML controls and the injected utilities; apart from the inherited
 * progress view, xmlPayload is the only field this class assigns while running.
 */
public class LuxPresenter extends AbstractCRSPresenter {

	final static Logger logger = LoggerFactory.getLogger(LuxPresenter.class);

	@Inject
	CRSConfiguration config;

	@Inject
	ValidateXMLCmd validatedCmd;
	/**
	 * One utility per envelope generation: CRS1 is used only for loading, CRS2 for loading and for
	 * building the envelope objects, CRS3 for loading and writing V3_0 files.
	 */
	@Inject
	LuxUtils luxtilsCRS1;
	@Inject
	LuxUtilsCRS2 luxUtilsCRS2;
	@Inject
	LuxUtilsCRS3 luxUtilsCRS3;

	/**
	 * Holds the output folder chosen in handleSaveCRSClick, not a single file; a cancelled folder
	 * dialog sets it back to null.
	 */
	private File xmlPayload = null;

	@FXML
	Text headerText;

	@FXML
	private CheckBox generateIDs_CB;
	@FXML
	private CheckBox loadAEOIOnly_CB;
	@FXML
	private Labeled payloadFileLB;
	@FXML
	private Labeled payloadFilePathLB;
	@FXML
	private Labeled payloadFileSavedLB;
	@FXML
	private TextArea detailsArea;

	@FXML
	private TextField oecdFilePath_TF;
	@FXML
	private TextField aeoiRef_TF;
	@FXML
	private TextField rfiID_TF;

	@FXML
	private TextField taxYear_TF;

	/**
	 * Depositor section: the dep* fields feed createDepositor on save and are filled from the
	 * depositor element on load.
	 */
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

	/**
	 * Reporting-FI section: the rep* fields, including the identification number extension, feed
	 * createReportingFI on save and are filled from the reporting element on load.
	 */
	@FXML
	private TextField repDepName_TF;

	@FXML
	private TextField repPersID_TF;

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

	@FXML
	private ComboBox<Channel> channel_CB;

	@FXML
	private ComboBox<Environment> environment_CB;

	@FXML
	private ComboBox<LuxSchemaVersion> schemaVersion_CB;

	/**
	 * Preferences key under which the environment's value() string is stored; initialize reads it
	 * and the environment combo box listener writes it.
	 */
	static final String ENVIRONMENT_PREFERENCE = "ch.section11.tr.lux.environment";

	public void initialize(URL location, ResourceBundle resources) {
		// The progress view's close button is wired to the inherited eventHandler.
		this.progressView = new ProgressView();
		((ProgressPresenter) this.progressView.getPresenter()).setCloseButtonListener(eventHandler);

		// Country suggestions come from the CRS2 country enum; getCountryCodeLux later parses the
		// typed text with valueOf, so only text equal to a constant name yields a code.
		TextFields.bindAutoCompletion(this.depCountry_TF, CountryCodeTypeLUX.values());
		TextFields.bindAutoCompletion(this.repCountry_TF, CountryCodeTypeLUX.values());
		// Tax-year suggestions are a fixed list from 2016 to 2030; other years can still be typed
		// and are passed on as text.
		TextFields.bindAutoCompletion(this.taxYear_TF, "2016", "2017", "2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025", "2026", "2027", "2028", "2029", "2030");

		this.channel_CB.getItems().addAll(Channel.values());
		// Channel B is the default here and again in handleSaveCRSClick when the box holds no
		// value.
		this.channel_CB.setValue(Channel.B);
		// The converters of all three combo boxes only render description(); fromString gives
		// null, so they serve display only.
		this.channel_CB.setConverter(new StringConverter<Channel>() {
			@Override
			public String toString(Channel object) {
				if (Objects.nonNull(object)) {
					return object.description();
				}
				return null;
			}

			@Override
			public Channel fromString(String string) {
				return null;
			}
		});

		this.environment_CB.getItems().addAll(Environment.values());
		// Restores the last stored environment; Environment.fromValueOrDefault decides what a
		// missing or unrecognised stored value becomes.
		this.environment_CB.setValue(Environment.fromValueOrDefault(Utils.getPreferences(ENVIRONMENT_PREFERENCE)));
		this.environment_CB.setConverter(new StringConverter<Environment>() {
			@Override
			public String toString(Environment object) {
				return Objects.nonNull(object) ? object.description() : null;
			}

			@Override
			public Environment fromString(String string) {
				return null;
			}
		});
		// Each non-null selection is written to preferences at once, so the choice survives a
		// restart; a null value leaves the stored one unchanged.
		this.environment_CB.valueProperty().addListener((ChangeListener<Environment>) (obs, oldValue, newValue) -> {
			if (Objects.nonNull(newValue)) {
				Utils.setPreferences(ENVIRONMENT_PREFERENCE, newValue.value());
			}
		});

		this.schemaVersion_CB.getItems().addAll(LuxSchemaVersion.values());
		// The initial schema depends on today's date through defaultFor; selectedSchemaVersion
		// uses the same rule as its fallback.
		this.schemaVersion_CB.setValue(LuxSchemaVersion.defaultFor(LocalDate.now()));
		this.schemaVersion_CB.setConverter(new StringConverter<LuxSchemaVersion>() {
			@Override
			public String toString(LuxSchemaVersion object) {
				return Objects.nonNull(object) ? object.description() : null;
			}

			@Override
			public LuxSchemaVersion fromString(String string) {
				return null;
			}
		});
	}

	/**
	 * Returns the value() string passed to the writers; with nothing selected it falls back to P,
	 * not to the stored preference.
	 */
	String selectedEnvironment() {
		Environment env = this.environment_CB.getValue();
		return Objects.nonNull(env) ? env.value() : Environment.P.value();
	}

	/**
	 * With no selection this uses the date-based default instead of returning null, so the export
	 * always has a schema.
	 */
	LuxSchemaVersion selectedSchemaVersion() {
		LuxSchemaVersion version = this.schemaVersion_CB.getValue();
		return Objects.nonNull(version) ? version : LuxSchemaVersion.defaultFor(LocalDate.now());
	}

	@FXML
	private void handleSelectCRSFile() {
        // Starts in the folder stored under payloadFolder, the same key that loadAEOI reads.
        this.initFC("Select OECD CRS XML Report", Utils.getLastUsedFolderAsFile("payloadFolder"), null, new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
		File selectedFile = this.fC.showOpenDialog(manager.getStage());

		if (selectedFile != null) {
			this.oecdFilePath_TF.setText(selectedFile.getAbsolutePath());
            // Stores the parent folder so the next CRS or AEOI file dialog opens there.
            Utils.setPreferences("payloadFolder", selectedFile.getParent());
		}
	}

	@FXML
	private void handleSaveCRSClick() {
		// Initial folder is the last used folder, else the master data working directory; it is
		// only applied to the file chooser when it exists and is a directory.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(this.masterdata.getWorkingDirectory());
		}
		if (iniDir.exists() && iniDir.isDirectory()) {
			this.fC.setInitialDirectory(iniDir);
		}
		this.initDC("Select Report Folder", iniDir);

		// A cancelled dialog returns null, which also resets xmlPayload and skips the whole
		// export.
		this.xmlPayload = this.dC.showDialog(this.manager.getStage());
		if (Objects.nonNull(this.xmlPayload)) {
			ArrayList<String> errorList = new ArrayList<String>();
			// Envelope objects are always built with the CRS2 types; a country text that does not
			// parse becomes null through getCountryCodeLux and is only logged.
			AEOIDepositor depositor = this.luxUtilsCRS2.createDepositor(this.depDepName_TF.getText(), this.depPersID_TF.getText(), getCountryCodeLux(this.depCountry_TF), this.depNumber_TF.getText(), this.depStreet_TF.getText(), this.depPostCd_TF.getText(), this.depCity_TF.getText(), this.depPhone_TF.getText(), this.depName_TF.getText(),
                    this.depFirstName_TF.getText(), this.depPersEmail_TF.getText(), this.depOrgEmail_TF.getText());
			AEOIReportingFIType reportingFI = this.luxUtilsCRS2.createReportingFI(this.repDepName_TF.getText(), this.repPersID_TF.getText(), this.repPersID_Ext_TF.getText(), getCountryCodeLux(this.repCountry_TF), this.repNumber_TF.getText(),
					this.repStreet_TF.getText(), this.repPostCd_TF.getText(), this.repCity_TF.getText(), this.repPhone_TF.getText(), this.repName_TF.getText(), this.repFirstName_TF.getText(), this.repPersEmail_TF.getText(), this.repOrgEmail_TF.getText());
			String refID = this.aeoiRef_TF.getText();
			String rfiID = this.rfiID_TF.getText();
			Channel channel = this.channel_CB.getValue();
			if (Objects.isNull(channel)) {
				channel = Channel.B;
			}
			LuxSchemaVersion schema = this.selectedSchemaVersion();

			String file;
			// V3_0 uses the CRS3 writer, which takes the CRS2 envelope objects after LuxConverter
			// maps them; any other schema uses the CRS2 writer. Both append their messages to
			// errorList and return the written file name.
			if (LuxSchemaVersion.V3_0 == schema) {
				file = this.luxUtilsCRS3.createAEOI_LUX(this.oecdFilePath_TF.getText(), this.xmlPayload.getPath(),
						LuxConverter.depositorOf(depositor), LuxConverter.reportingFIOf(reportingFI), refID, rfiID,
						this.generateIDs_CB.isSelected(), this.taxYear_TF.getText(), channel.value(), this.selectedEnvironment(), errorList);
			}
			else {
				file = this.luxUtilsCRS2.createAEOI_LUX(this.oecdFilePath_TF.getText(), this.xmlPayload.getPath(), depositor, reportingFI, refID, rfiID,
						this.generateIDs_CB.isSelected(), this.taxYear_TF.getText(), channel.value(), this.selectedEnvironment(), errorList);
			}

			if (!isNullOrEmpty(file) && !ExportSequenceGuard.hasFailures(errorList)) {
				this.manager.showLinkNotification("AEOI export successful", this.xmlPayload.getAbsolutePath(), 1);
				// The environment note is appended only when the selected environment's value
				// equals that of T.
				this.detailsArea.setText((errorList.isEmpty() ? "" : String.join("\n", errorList) + "\n\n") + file + " saved to folder: " + this.xmlPayload + "\n\nSchema: " + schema.description()
					+ (Environment.T.value().equals(this.selectedEnvironment())
					? "\n\nEnvironment T: the file is intended for the ACD pre-validation platform and is rejected in production (98901)."
					: ""));
			}
			else {
				this.showErrors("AEOI export failed", errorList);
			}

			// Runs after success and failure alike and stores the parent of the chosen output
			// folder, not the folder itself.
			Utils.setLastUsedFolder(this.xmlPayload.getParent());
		}
	}

	@FXML
	private void loadAEOI() {
		this.initFC("Select AEOI XML Report", Utils.getLastUsedFolderAsFile("payloadFolder"), null,
				new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
		File luxFile = this.fC.showOpenDialog(this.manager.getStage());

		if (luxFile != null) {
			// Version dispatch: "3.0" and "2.0" (ignoring case) go to their own loaders, any other
			// detected version goes to the CRS1 loader, and an undetectable version only shows a
			// warning.
			Optional<String> version = LuxUtilsCRS2.determineCRSVersion(luxFile);
			if (version.isPresent()) {
				if ("3.0".equalsIgnoreCase(version.get())) {
					this.loadAEOI_CRS3(luxFile);
				}
				else if ("2.0".equalsIgnoreCase(version.get())) {
					this.loadAEOI_CRS2(luxFile);
				}
				else {
					this.loadAEOI_CRS(luxFile);
				}
			}
			else {
				this.manager.showWarning("Loading AEOI XML failed",
						"Cannot determine file version. Please verify the selected file is a valid AEOI Lux XML file.",
						"Loading AEOI XML failed", "OK");
			}
		}
	}

	/**
	 * Loads with the CRS1 types and fills the fields directly, because these types differ from the
	 * CRS2 ones that fillEnvelope takes; this loader does not pass the report on to the CRS
	 * presenter.
	 */
	private void loadAEOI_CRS(File luxFile) {
		ArrayList<String> errorList = new ArrayList<String>();
		AEOILUX lux = this.luxtilsCRS1.loadAEOICRSSFile(luxFile, errorList);

		AEOICRS aeoi = null;
		if (Objects.nonNull(lux)) {
			aeoi = lux.getAEOICRS();
		}

		// A file that could not be read and a file without AEOI_CRS share this path; if the loader
		// reported nothing, a specific message is added so that showErrors does not fall back to
		// its generic text.
		if (Objects.isNull(aeoi)) {
			if (errorList.isEmpty()) {
				errorList.add("The file " + luxFile.getName() + " contains no AEOI_CRS element.");
			}
			this.showErrors("Loading AEOI XML failed", errorList);
			return;
		}

		this.setTextInputControlSave(aeoi.getAEOIRefId(), this.aeoiRef_TF);
		this.setTextInputControlSave(aeoi.getRFIIdentifier(), this.rfiID_TF);

		ch.section11.tr.crs.lux.AEOIDepositor depl = aeoi.getAEOIDepositor();
		if (Objects.nonNull(depl)) {
			AEOIADDRESS add = depl.getAddressDepositor();
			if (Objects.nonNull(add)) {
				this.setTextInputControlSave(add.getCityPhysical(), this.depCity_TF);
				this.setTextInputControlSave(add.getNumberPhysical(), this.depNumber_TF);
				this.setTextInputControlSave(add.getPostalCodePhysical(), this.depPostCd_TF);
				this.setTextInputControlSave(add.getStreetPhysical(), this.depStreet_TF);
				// The country field is cleared when the file has no country, so a country left
				// over from earlier input does not stay in the loaded envelope.
				this.setCountryCodeLUX(this.depCountry_TF, add.getCountryPhysical());
			}
			AEOIPERSON pers = depl.getPersonDepositor();
			if (Objects.nonNull(pers)) {
				this.setTextInputControlSave(pers.getEmailOrganisation(), this.depOrgEmail_TF);
				this.setTextInputControlSave(pers.getEmailPersonal(), this.depPersEmail_TF);
				this.setTextInputControlSave(pers.getFirstName(), this.depFirstName_TF);
				this.setTextInputControlSave(pers.getName(), this.depName_TF);
				this.setTextInputControlSave(pers.getTelephoneDirect(), this.depPhone_TF);
			}
			this.setTextInputControlSave(depl.getNameDepositor(), this.depDepName_TF);
			this.setTextInputControlSave(depl.getPersonalIdentificationNumberDepositor(), this.depPersID_TF);
		}

		AEOIReportingPersonType repl = aeoi.getAEOIReportingPerson();
		if (Objects.nonNull(repl)) {
			AEOIADDRESS add = repl.getAddressReportingPerson();
			if (Objects.nonNull(add)) {
				this.setTextInputControlSave(add.getCityPhysical(), this.repCity_TF);
				this.setTextInputControlSave(add.getNumberPhysical(), this.repNumber_TF);
				this.setTextInputControlSave(add.getPostalCodePhysical(), this.repPostCd_TF);
				this.setTextInputControlSave(add.getStreetPhysical(), this.repStreet_TF);
				this.setCountryCodeLUX(this.repCountry_TF, add.getCountryPhysical());
			}
			AEOIPERSON pers = repl.getPersonContactReportingPerson();
			if (Objects.nonNull(pers)) {
				this.setTextInputControlSave(pers.getEmailOrganisation(), this.repOrgEmail_TF);
				this.setTextInputControlSave(pers.getEmailPersonal(), this.repPersEmail_TF);
				this.setTextInputControlSave(pers.getFirstName(), this.repFirstName_TF);
				this.setTextInputControlSave(pers.getName(), this.repName_TF);
				this.setTextInputControlSave(pers.getTelephoneDirect(), this.repPhone_TF);
			}
			this.setTextInputControlSave(repl.getNameReportingPerson(), this.repDepName_TF);
			this.setTextInputControlSave(repl.getIdentificationNumber(), this.repPersID_TF);
			this.setTextInputControlSave(repl.getIdentificationNumberExtension(), this.repPersID_Ext_TF);
		}

		// Only the reporting year is taken from the embedded report; the tax-year field keeps its
		// value when the message spec or its reporting period is absent.
		if (aeoi.getReportContent() != null) {
			CRSOECD oecd = aeoi.getReportContent().getCRSOECD();
			if (!this.loadAEOIOnly_CB.isSelected()) {
			}
			if (oecd != null && oecd.getMessageSpec() != null && oecd.getMessageSpec().getReportingPeriod() != null) {
				this.setTextInputControlSave(oecd.getMessageSpec().getReportingPeriod().getYear(), this.taxYear_TF);
			}
		}
	}

	/**
	 * Same flow as loadAEOI_CRS, but the CRS2 envelope types match fillEnvelope's parameters
	 * directly.
	 */
	private void loadAEOI_CRS2(File luxFile) {
		ArrayList<String> errorList = new ArrayList<String>();
		ch.section11.tr.crs2.lux.AEOILUX lux = this.luxUtilsCRS2.loadAEOICRSSFile(luxFile, errorList);

		ch.section11.tr.crs2.lux.AEOICRS aeoi = null;
		if (Objects.nonNull(lux)) {
			aeoi = lux.getAEOICRS();
		}

		if (Objects.isNull(aeoi)) {
			if (errorList.isEmpty()) {
				errorList.add("The file " + luxFile.getName() + " contains no AEOI_CRS element.");
			}
			this.showErrors("Loading AEOI XML failed", errorList);
			return;
		}

		this.fillEnvelope(aeoi.getAEOIRefId(), aeoi.getRFIIdentifier(), aeoi.getAEOIReportingFI(), aeoi.getAEOIDepositor());

		if (aeoi.getReportContent() != null) {
			ch.section11.tr.crs2.CRSOECD oecd = aeoi.getReportContent().getCRSOECD();
            // Unless the load-AEOI-only box is ticked, the embedded report is handed to the CRS
            // presenter before the tax year is set.
            if (!this.loadAEOIOnly_CB.isSelected()) {
                this.manager.getCRSPresenter().setCrsOECD(oecd);
            }
			if (oecd != null && oecd.getMessageSpec() != null && oecd.getMessageSpec().getReportingPeriod() != null) {
				this.setTextInputControlSave(oecd.getMessageSpec().getReportingPeriod().getYear(), this.taxYear_TF);
			}
		}
	}

	/**
	 * CRS3 loader: the envelope parts are mapped to the CRS2 form types so fillEnvelope can be
	 * reused, and the report is converted to the separate CRS3 model before it is handed over.
	 */
	void loadAEOI_CRS3(File luxFile) {
		ArrayList<String> errorList = new ArrayList<String>();
		ch.section11.tr.crs3.lux.AEOILUX lux = this.luxUtilsCRS3.loadAEOICRSSFile(luxFile, errorList);

		ch.section11.tr.crs3.lux.AEOICRS aeoi = Objects.isNull(lux) ? null : lux.getAEOICRS();

		if (Objects.isNull(aeoi)) {
			if (errorList.isEmpty()) {
				errorList.add("The file " + luxFile.getName() + " contains no AEOI_CRS element.");
			}
			this.showErrors("Loading AEOI XML failed", errorList);
			return;
		}

		this.fillEnvelope(aeoi.getAEOIRefId(), aeoi.getRFIIdentifier(),
				LuxConverter.reportingFIForForm(aeoi.getAEOIReportingFI()),
				LuxConverter.depositorForForm(aeoi.getAEOIDepositor()));

		// Missing report content leaves both the tax year and the CRS presenter untouched.
		ch.section11.tr.crs3.lux.CRSOECD oecd = Objects.isNull(aeoi.getReportContent()) ? null : aeoi.getReportContent().getCRSOECD();
		if (Objects.nonNull(oecd)) {
			if (!this.loadAEOIOnly_CB.isSelected()) {
				ch.section11.tr.crs3.CRSOECD crs3 = LuxConverter.toCrs3(oecd, errorList);
				// A failed conversion stops here after the envelope fields are already filled, so
				// the form shows the loaded envelope with the earlier tax year.
				if (Objects.isNull(crs3)) {
					this.showErrors("Loading AEOI XML failed", errorList);
					return;
				}
				this.manager.getCRSPresenter().setCrsOECD(crs3);
			}
			if (Objects.nonNull(oecd.getMessageSpec()) && Objects.nonNull(oecd.getMessageSpec().getReportingPeriod())) {
				this.setTextInputControlSave(oecd.getMessageSpec().getReportingPeriod().getYear(), this.taxYear_TF);
			}
		}
	}

	/**
	 * Copies one envelope into the form: reference ids first, then the reporting FI, then the
	 * depositor. A null part, address or contact leaves its fields as they were, except that a
	 * present address with no country clears the country field.
	 */
	private void fillEnvelope(String aeoiRefId, String rfiIdentifier, AEOIReportingFIType repl, AEOIDepositor depl) {
		this.setTextInputControlSave(aeoiRefId, this.aeoiRef_TF);
		this.setTextInputControlSave(rfiIdentifier, this.rfiID_TF);

		if (Objects.nonNull(repl)) {
			ch.section11.tr.crs2.lux.AEOIADDRESS add = repl.getAddressReportingFI();
			if (Objects.nonNull(add)) {
				this.setTextInputControlSave(add.getCityPhysical(), this.repCity_TF);
				this.setTextInputControlSave(add.getNumberPhysical(), this.repNumber_TF);
				this.setTextInputControlSave(add.getPostalCodePhysical(), this.repPostCd_TF);
				this.setTextInputControlSave(add.getStreetPhysical(), this.repStreet_TF);
				this.setCountryCodeLUX(this.repCountry_TF, add.getCountryPhysical());
			}
			ch.section11.tr.crs2.lux.AEOIPERSON pers = repl.getPointOfContactReportingFI();
			if (Objects.nonNull(pers)) {
				this.setTextInputControlSave(pers.getEmailOrganisation(), this.repOrgEmail_TF);
				this.setTextInputControlSave(pers.getEmailPersonal(), this.repPersEmail_TF);
				this.setTextInputControlSave(pers.getFirstName(), this.repFirstName_TF);
				this.setTextInputControlSave(pers.getName(), this.repName_TF);
				this.setTextInputControlSave(pers.getTelephoneDirect(), this.repPhone_TF);
			}
			this.setTextInputControlSave(repl.getNameReportingFI(), this.repDepName_TF);
			this.setTextInputControlSave(repl.getIdentificationNumber(), this.repPersID_TF);
			this.setTextInputControlSave(repl.getIdentificationNumberExtension(), this.repPersID_Ext_TF);
		}

		if (Objects.nonNull(depl)) {
			ch.section11.tr.crs2.lux.AEOIADDRESS add = depl.getAddressDepositor();
			if (Objects.nonNull(add)) {
				this.setTextInputControlSave(add.getCityPhysical(), this.depCity_TF);
				this.setTextInputControlSave(add.getNumberPhysical(), this.depNumber_TF);
				this.setTextInputControlSave(add.getPostalCodePhysical(), this.depPostCd_TF);
				this.setTextInputControlSave(add.getStreetPhysical(), this.depStreet_TF);
				this.setCountryCodeLUX(this.depCountry_TF, add.getCountryPhysical());
			}
			ch.section11.tr.crs2.lux.AEOIPERSON pers = depl.getPersonDepositor();
			if (Objects.nonNull(pers)) {
				this.setTextInputControlSave(pers.getEmailOrganisation(), this.depOrgEmail_TF);
				this.setTextInputControlSave(pers.getEmailPersonal(), this.depPersEmail_TF);
				this.setTextInputControlSave(pers.getFirstName(), this.depFirstName_TF);
				this.setTextInputControlSave(pers.getName(), this.depName_TF);
				this.setTextInputControlSave(pers.getTelephoneDirect(), this.depPhone_TF);
			}
			this.setTextInputControlSave(depl.getNameDepositor(), this.depDepName_TF);
			this.setTextInputControlSave(depl.getPersonalIdentificationNumberDepositor(), this.depPersID_TF);
		}
	}

	/**
	 * Copies the list so the caller's list is never extended; with no errors a generic hint is
	 * shown. Each entry gets a bullet prefix, so ["a", "b"] becomes " • a\n • b" in the details
	 * area, and the same list goes to the validation dialog.
	 */
	private void showErrors(String title, List<String> errors) {
		List<String> content = new ArrayList<>(errors);
		if (content.isEmpty()) {
			content.add("The report could not be created. Please check the log file for details.");
		}
		this.detailsArea.setText(content.stream().collect(Collectors.joining("\n \u2022 ", " \u2022 ", "")));
		this.manager.showValidationError(title, content);
	}

	/**
	 * A null code clears the field instead of leaving old text; the overload below does the same
	 * for the CRS1 country enum used by loadAEOI_CRS.
	 */
	protected void setCountryCodeLUX(TextField textField, CountryCodeTypeLUX countryCode) {

		if (Objects.nonNull(countryCode)) {
			textField.setText(countryCode.value());
		}
		else {
			textField.clear();
		}
	}

	protected void setCountryCodeLUX(TextField textField, ch.section11.tr.crs.lux.CountryCodeTypeLUX countryCode) {
		if (Objects.nonNull(countryCode)) {
			textField.setText(countryCode.value());
		}
		else {
			textField.clear();
		}
	}

	@FXML
	private void genAEOI_REFID() {

		String taxYear = this.taxYear_TF.getText();
		String rfiID = this.rfiID_TF.getText();

		if (!isNullOrEmpty(rfiID) && !isNullOrEmpty(taxYear)) {
			// Builds LU + tax year + LU_HL_ + RFI id + _ + an upper-case random UUID; year 2023
			// and id 123 give LU2023LU_HL_123_ followed by 36 UUID characters, so each click gives
			// a new reference.
			this.aeoiRef_TF.setText("LU" + taxYear + "LU_HL_" + rfiID + "_" + UUID.randomUUID().toString().toUpperCase());
		}
		else {
			this.manager.showNotification("Error generating AEOI Reference",
					"Tax Year and RFI Identifier needs to be set to generate a valid AEOI Reference", false);
		}

	}

	/**
	 * Parses by constant name with valueOf, which is case-sensitive; empty text or an unknown code
	 * returns null, and the unknown case is only logged, so the caller goes on with a null
	 * country.
	 */
	protected CountryCodeTypeLUX getCountryCodeLux(TextField field) {
		CountryCodeTypeLUX countryCd = null;
		if (!field.getText().isEmpty()) {
			try {
				countryCd = CountryCodeTypeLUX.valueOf(field.getText());
			}
			catch (IllegalArgumentException e) {
				logger.error(field.getText() + " is not a valid country code.");
			}
		}
		return countryCd;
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
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

	@Override
	public void clearForm() {
        // Asks for confirmation, and only OK clears the text fields; the checkboxes, combo boxes,
        // CRS file path and details area keep their values.
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
		dialog.setHeaderText("Clear form ?");
		dialog.setContentText("Entered data will be deleted.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
			this.taxYear_TF.clear();
			this.aeoiRef_TF.clear();
			this.rfiID_TF.clear();
			this.depDepName_TF.clear();
			this.depPersID_TF.clear();
			this.depName_TF.clear();
			this.depFirstName_TF.clear();
			this.depPersEmail_TF.clear();
			this.depOrgEmail_TF.clear();
			this.depPhone_TF.clear();
			this.depStreet_TF.clear();
			this.depNumber_TF.clear();
			this.depPostCd_TF.clear();
			this.depCity_TF.clear();
			this.depCountry_TF.clear();
			this.repDepName_TF.clear();
			this.repPersID_TF.clear();
			this.repPersID_Ext_TF.clear();
			this.repName_TF.clear();
			this.repFirstName_TF.clear();
			this.repPersEmail_TF.clear();
			this.repOrgEmail_TF.clear();
			this.repPhone_TF.clear();
			this.repStreet_TF.clear();
			this.repNumber_TF.clear();
			this.repPostCd_TF.clear();
			this.repCity_TF.clear();
			this.repCountry_TF.clear();
		}
	}

	/**
	 * Shows the name, the absolute path and the last-modified time in the default locale's short
	 * date-time format; lastModified gives 0 for a missing file, which is then shown as the epoch.
	 */
	protected void setFileInfo(File f) {
		this.payloadFileLB.setText(f.getName());
		this.payloadFileLB.setTooltip(new Tooltip(f.getName()));
		this.payloadFilePathLB.setText(f.getAbsolutePath());
		this.payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
		Date lastModified = new Date(f.lastModified());
		this.payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}

	@Override
	protected String getMessageRefID() {
		return null;
	}

	@Override
	protected String getReceivingCountryCode() {
		return "";
	}
}
