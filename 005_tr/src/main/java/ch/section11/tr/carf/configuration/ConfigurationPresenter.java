/*
 * Drives the JavaFX screen where CARF settings are edited per reporting country. Built-in defaults
 * for three reporting scopes sit in one map. User edits sit in a second map, which is stored as
 * JSON through Configuration and wins over the built-in entry when a country is chosen. Every
 * control is bound to one shared CarfConfiguration: choosing a country copies that country's
 * settings into it, and each later control change copies it back into the user map and saves the
 * whole map. A flag set while copying in keeps those programmatic changes from being saved as user
 * edits.
 */
package ch.section11.tr.carf.configuration;

import ch.section11.annotations.FieldFormat;
import ch.section11.annotations.FocusText;
import ch.section11.tr.Manager;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.converter.CountryCodeConverter;
import ch.section11.tr.carf.converter.CurrencyCodeConverter;
import ch.section11.tr.carf.refid.doc.DocRefIDRules;
import ch.section11.tr.carf.refid.msg.MsgRefIDRules;
import ch.section11.tr.config.Configuration;
import ch.section11.tr.controller.AbstractPresenter;
import ch.section11.tr.presentation.ComboItems;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.validator.filename.FileNameRules;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.DirectoryChooser;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.textfield.TextFields;

public class ConfigurationPresenter extends AbstractPresenter implements Initializable {

    private static final Logger logger = LogManager.getLogger();

    @FXML
    private Text headerText;

    @FocusText("Reporting Country")
    @FXML
    private ComboBox<String> reportingCountry_CB;

    @FocusText("TIN Validation Rule")
    @FXML
    private ComboBox<TinRules> tinRule_CB;

    @FocusText("Reporting FI Doc-Ref ID Generation Rule")
    @FXML
    private ComboBox<DocRefIDRules> repFIDocRefRule_CB;

    @FocusText("Account Doc-Ref ID Generation Rule")
    @FXML
    private ComboBox<DocRefIDRules> accDocRefRule_CB;

    @FocusText("Message Ref-ID Generation Rule")
    @FXML
    private ComboBox<MsgRefIDRules> msgRefRule_CB;

    @FocusText("File Naming Rule")
    @FXML
    private ComboBox<FileNameRules> fileNamingRule_CB;

    /**
     * Letters only, up to three; the pattern also matches shorter and empty input, so partial text
     * is accepted while typing.
     */
    @FocusText("Default Currency 3-Letter ISO-Code")
    @FieldFormat(length = 3, regex = "[a-zA-Z]{0,3}")
    @FXML
    private TextField defCurrency_TF;

    @FocusText("Default Country 2-Letter ISO-Code")
    @FieldFormat(length = 2, regex = "[a-zA-Z]{0,2}")
    @FXML
    private TextField defCountry_TF;

    /**
     * The pattern matches the empty string, a lone "-" and at most four digits, so the accepted
     * values run from -9999 to 9999 MB.
     */
    @FocusText("Maximum File Size in MB, -1 for no limitation")
    @FieldFormat(regex = "-{0,1}[0-9]{0,4}")
    @FXML
    private TextField defMaxFileSize_TF;

    /**
     * Same shape as the file size pattern but with up to seven digits, so -9999999 to 9999999
     * accounts.
     */
    @FocusText("Maximum number of Accounts per File, -1 for no limitation")
    @FieldFormat(regex = "-{0,1}[0-9]{0,7}")
    @FXML
    private TextField defMaxAccountCount_TF;

    /**
     * Digits only, at most two and no sign, so 0 to 99 backup files.
     */
    @FocusText("Number of rotating backup files kept when saving a TRWI work item (0 = no backup)")
    @FieldFormat(regex = "[0-9]{0,2}")
    @FXML
    private TextField defMaxBackupFiles_TF;

    @FocusText("Enable periodic background auto-save for crash recovery")
    @FXML
    private CheckBox autoSaveEnabled_CB;

    /**
     * Up to four digits and no sign: 0 to 9999 seconds.
     */
    @FocusText("Auto-save period in seconds")
    @FieldFormat(regex = "[0-9]{0,4}")
    @FXML
    private TextField autoSavePeriod_TF;

    @FocusText("Folder for the auto-save file (default: user temp folder)")
    @FXML
    private TextField workingFolder_TF;

    @FXML
    private CheckBox checkTin_CB;

    @FXML
    private TextField tinRuleDesc_TF;

    @FXML
    private TextField repFIDocRefRuleDesc_TF;

    @FXML
    private TextField accDocRefRuleDesc_TF;

    @FXML
    private TextField msgRefRuleDesc_TF;

    @FXML
    private TextField fileNamingRuleDesc_TF;

    /**
     * Built-in configurations keyed by reporting scope key; filled once in initialize and only
     * read afterwards, serving as the target of a reset.
     */
    private HashMap<String, CarfConfiguration> configurationHashMap = new HashMap<>();
    /**
     * User edits keyed by the text of the selected reporting country; loaded from and written back
     * to the stored configuration, and consulted first by getConfiguration.
     */
    private HashMap<String, CarfConfiguration> userDefindedConfigurationHashMap = new HashMap<>();

    /**
     * The single instance every control is bound to in bind(); switching country overwrites its
     * values field by field instead of replacing the object, because the bindings stay attached to
     * this object's properties.
     */
    private CarfConfiguration configuration = new CarfConfiguration();

    /**
     * True only while setConfiguration copies values in, so the control listeners fired by those
     * copies skip updateUserDefinedConfig.
     */
    private boolean isSettingOngoing = false;

    /**
     * Supplies the stage for the folder dialog and the CARF presenter whose auto-save is
     * restarted.
     */
    @Inject
    Manager manager;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Build initial configuration
        CarfConfiguration defaultConfig = CarfConfiguration.createOECDDefault();
        // This OECD entry is also the one selected at the end of this method.
        this.configurationHashMap.put(CarfReportingScope.OECD.key(), defaultConfig);
        this.configurationHashMap.put(CarfReportingScope.LI.key(), CarfConfiguration.createDefault(CarfReportingScope.LI));
        this.configurationHashMap.put(CarfReportingScope.FI.key(), CarfConfiguration.createDefault(CarfReportingScope.FI));
        // Must run before getConfigurationKeys below so user-added countries appear in the combo
        // box.
        loadUserDefinedConfigurations();
        // set combobox
        ComboItems.replaceItems(reportingCountry_CB, getConfigurationKeys());
        // bind
        headerText.textProperty().bind(headerTextProperty);
        // The reporting country editor takes its suggestions from the combo items filled just
        // above, so replaceItems has to come first.
        bindAutocompletion();
        // Registering the bindings before addListener puts them ahead of the persisting listeners
        // on the same control properties.
        bind();
        resetHeaderText();
        addListener();
        addInputValidation();
        // Selecting last fires the selection listener from addListener, which loads the OECD
        // settings into the bound configuration and so into every control.
        reportingCountry_CB.getSelectionModel().select(CarfReportingScope.OECD.key());
    }

    private void loadUserDefinedConfigurations() {
        // Stored under this class name as one JSON object that maps each country to its
        // configuration, itself encoded as a JSON string.
        Optional<String> json = Configuration.getConfig(ConfigurationPresenter.class.getName());
        if (json.isPresent()) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                HashMap<String, String> stored = mapper.readValue(json.get(),
                        mapper.getTypeFactory().constructMapType(HashMap.class, String.class, String.class));
                // An entry whose configuration cannot be rebuilt (fromJSON returns null) is
                // skipped rather than stored.
                stored.forEach((country, configJson) -> {
                    CarfConfiguration config = CarfConfiguration.fromJSON(configJson);
                    if (config != null) {
                        this.userDefindedConfigurationHashMap.put(country, config);
                    }
                });
                logger.debug("loaded " + this.userDefindedConfigurationHashMap.size() + " user defined CARF configurations");
            } catch (Exception e) {
                logger.error("Cannot load user defined CARF configurations", e);
            }
        }
    }

    private void persistUserDefinedConfigurations() {
        try {
            HashMap<String, String> toStore = new HashMap<>();
            // The whole map is re-encoded and saved on every call, so each single field change
            // rewrites all user-defined countries.
            this.userDefindedConfigurationHashMap.forEach((country, config) -> toStore.put(country, config.toJSON()));
            ObjectMapper mapper = new ObjectMapper();
            Configuration.saveConfig(ConfigurationPresenter.class.getName(), mapper.writeValueAsString(toStore));
        } catch (Exception e) {
            logger.error("Cannot persist user defined CARF configurations", e);
        }
    }

    private void updateUserDefinedConfig() {
        if (!isSettingOngoing) {
            String countryName = reportingCountry_CB.getSelectionModel().getSelectedItem();
            // Nothing is stored while no country is selected.
            if (countryName != null && !countryName.isEmpty()) {
                // Any edit to a built-in country also creates an entry here, which from then on
                // overrides the built-in settings for that key.
                if (this.userDefindedConfigurationHashMap.containsKey(countryName)) {
                    logger.debug("updating user defined country settings: " + configuration.toJSON());
                    // A copy is stored because this.configuration is overwritten in place on the
                    // next country switch.
                    this.userDefindedConfigurationHashMap.replace(countryName, configuration.copy());
                } else {
                    logger.debug("storing user defined country settings: " + configuration.toJSON());
                    this.userDefindedConfigurationHashMap.put(countryName, configuration.copy());
                }
                persistUserDefinedConfigurations();
            }
        }
    }

    /**
     * Returns the names of all countries for which a CARF configuration exists.
     */
    List<String> getConfigurationKeys() {
        // Built-in reporting scopes plus any non-blank user-defined reporting
        // countries, sorted.
        TreeSet<String> keys = new TreeSet<>(this.configurationHashMap.keySet());
        // The TreeSet drops a user key equal to a built-in one and sorts the result; keys that are
        // blank after trimming are left out. Example: built-in A, B plus user B, C and "  " gives
        // [A, B, C].
        this.userDefindedConfigurationHashMap.keySet().stream()
                .filter(k -> k != null && !k.trim().isEmpty())
                .forEach(keys::add);
        return new ArrayList<>(keys);
    }

    /**
     * Returns the keys of the built-in reporting configurations, sorted.
     */
    public List<String> getReportingCountryList() {
        Stream<String> countries = this.configurationHashMap.keySet().stream()
                .sorted();
        return countries.collect(Collectors.toList());
    }

    /**
     * Lookup order: user map, then built-in map, then a fresh default for the scope derived from
     * the key.
     */
    public CarfConfiguration getConfiguration(String countryKey) {
        // user defined will prevail
        return this.userDefindedConfigurationHashMap.getOrDefault(countryKey,
                this.configurationHashMap.getOrDefault(countryKey, CarfConfiguration.createDefault(CarfReportingScope.fromKey(countryKey))));
    }

    /**
     * Selects the given reporting country in the configuration combobox.
     */
    public void setConfigurationCountry(String countryKey) {
        // Fires the selection listener, so the controls then show that country's settings.
        this.reportingCountry_CB.getSelectionModel().select(countryKey);
    }

    @Override
    public void resetHeaderText() {
        headerTextProperty.setValue("CARF Configuration");
    }

    /**
     * using the binding provided with controlsfx
     * https://github.com/controlsfx/controlsfx
     */
    protected void bindAutocompletion() {
        // Suggestions for the default country and currency come from all values of the code types.
        TextFields.bindAutoCompletion(defCountry_TF, CountryCodeType.values());
        TextFields.bindAutoCompletion(defCurrency_TF, CurrCodeType.values());
        // sets the combo box values
        TextFields.bindAutoCompletion(reportingCountry_CB.getEditor(), reportingCountry_CB.getItems());
        // set the tin list
        ObservableList<TinRules> tinRulesSorted = FXCollections.observableArrayList(TinRules.values());
        Collections.sort(tinRulesSorted);
        this.tinRule_CB.setItems(tinRulesSorted);
        // set file naming rules
        ObservableList<FileNameRules> fileNameRulesSorted = FXCollections.observableArrayList(FileNameRules.values());
        Collections.sort(fileNameRulesSorted);
        this.fileNamingRule_CB.setItems(fileNameRulesSorted);
        // set doc ref 
        ObservableList<DocRefIDRules> docRefIDRulesSorted = FXCollections.observableArrayList(DocRefIDRules.values());
        Collections.sort(docRefIDRulesSorted);
        this.accDocRefRule_CB.setItems(docRefIDRulesSorted);
        // Both doc-ref combo boxes share the same sorted list instance; only their description
        // fields differ.
        this.repFIDocRefRule_CB.setItems(docRefIDRulesSorted);
        // set msg doc ref 
        ObservableList<MsgRefIDRules> msgRefIDRulesSorted = FXCollections.observableArrayList(MsgRefIDRules.values());
        Collections.sort(msgRefIDRulesSorted);
        this.msgRefRule_CB.setItems(msgRefIDRulesSorted);
    }

    protected void addInputValidation() {
        addAllFieldFormatAnnotationTextFormatter();
    }

    protected void addListener() {
        // Runs for every selection change, including the one at the end of initialize and those
        // made through setConfigurationCountry.
        reportingCountry_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            CarfConfiguration newConfig = getConfiguration(newValue);
            setConfiguration(newConfig);
        });
        tinRule_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // For TIN rules the description field shows the rule's regex.
                tinRuleDesc_TF.setText(newValue.getRegex());
            } else {
                tinRuleDesc_TF.clear();
            }
            // Each rule listener also runs when setConfiguration changes the bound value;
            // updateUserDefinedConfig then returns at once because of isSettingOngoing.
            updateUserDefinedConfig();
        });
        fileNamingRule_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                fileNamingRuleDesc_TF.setText(newValue.getDescription());
            } else {
                fileNamingRuleDesc_TF.clear();
            }
            updateUserDefinedConfig();
        });
        accDocRefRule_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // The account combo shows the account description, while the reporting FI combo
                // below uses the FI description of the same rule type.
                accDocRefRuleDesc_TF.setText(newValue.getAccountDescription());
            } else {
                accDocRefRuleDesc_TF.clear();
            }
            updateUserDefinedConfig();
        });
        repFIDocRefRule_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                repFIDocRefRuleDesc_TF.setText(newValue.getFIDescription());
            } else {
                repFIDocRefRuleDesc_TF.clear();
            }
            updateUserDefinedConfig();
        });
        msgRefRule_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                msgRefRuleDesc_TF.setText(newValue.getDescription());
            } else {
                msgRefRuleDesc_TF.clear();
            }
            updateUserDefinedConfig();
        });
        // general input field listener
        defMaxAccountCount_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            updateUserDefinedConfig();
        });
        defMaxFileSize_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            updateUserDefinedConfig();
        });
        defMaxBackupFiles_TF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            updateUserDefinedConfig();
        });
        autoSaveEnabled_CB.selectedProperty().addListener((observable, oldValue, newValue) -> {
            updateUserDefinedConfig();
            // Unlike the save, the restart is not held back by isSettingOngoing, so switching to a
            // country with other auto-save values also requests a restart.
            restartDashboardAutoSave();
        });
        autoSavePeriod_TF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            updateUserDefinedConfig();
            restartDashboardAutoSave();
        });
        workingFolder_TF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            updateUserDefinedConfig();
        });
        checkTin_CB.selectedProperty().addListener((observable, oldValue, newValue) -> {
            updateUserDefinedConfig();
        });
        defCurrency_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            updateUserDefinedConfig();
        });
        defCountry_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            updateUserDefinedConfig();
        });
        // general FocusListener listener on all fields
        addAllFocusListener();
    }

    private void setConfiguration(CarfConfiguration newConfig) {
        // Set before the first setter, because every setter below pushes its value into a bound
        // control whose listener would otherwise save it.
        isSettingOngoing = true;
        this.configuration.setMaxAccountHolder(newConfig.getMaxAccountHolder());
        this.configuration.setMaxFileSize(newConfig.getMaxFileSize());
        this.configuration.setMaxBackupFiles(newConfig.getMaxBackupFiles());
        this.configuration.setAutoSaveEnabled(newConfig.isAutoSaveEnabled());
        this.configuration.setAutoSavePeriodSeconds(newConfig.getAutoSavePeriodSeconds());
        this.configuration.setWorkingFolder(newConfig.getWorkingFolder());
        this.configuration.setDefaultCountryCode(newConfig.getDefaultCountryCode());
        this.configuration.setDefaultCurrency(newConfig.getDefaultCurrency());
        this.configuration.setMsgRefIDGenerator(newConfig.getMsgRefIDGenerator());
        this.configuration.setFiDocRefIDGenerator(newConfig.getFiDocRefIDGenerator());
        this.configuration.setFileNameRule(newConfig.getFileNameRule());
        this.configuration.setTinRulesObject(newConfig.getTinRulesObject());
        this.configuration.setAccountDocRefIDGenerator(newConfig.getAccountDocRefIDGenerator());
        this.configuration.setCheckTin(newConfig.isCheckTin());
        // Cleared only after all fields are copied; the switch itself is therefore never written
        // to the user map.
        isSettingOngoing = false;
    }

    @Override
    public void bind() {
        // Country and currency text pass through converters; the other text fields bind without
        // one.
        Bindings.bindBidirectional(defCountry_TF.textProperty(), this.configuration.defaultCountryCodeProperty(), new CountryCodeConverter());
        Bindings.bindBidirectional(defCurrency_TF.textProperty(), this.configuration.defaultCurrencyProperty(), new CurrencyCodeConverter());
        Bindings.bindBidirectional(defMaxAccountCount_TF.textProperty(), this.configuration.maxAccountHolderProperty());
        Bindings.bindBidirectional(defMaxFileSize_TF.textProperty(), this.configuration.maxFileSizeProperty());
        Bindings.bindBidirectional(defMaxBackupFiles_TF.textProperty(), this.configuration.maxBackupFilesProperty());
        this.autoSaveEnabled_CB.selectedProperty().bindBidirectional(this.configuration.autoSaveEnabledProperty());
        this.checkTin_CB.selectedProperty().bindBidirectional(this.configuration.checkTinProperty());
        Bindings.bindBidirectional(autoSavePeriod_TF.textProperty(), this.configuration.autoSavePeriodSecondsProperty());
        Bindings.bindBidirectional(workingFolder_TF.textProperty(), this.configuration.workingFolderProperty());
        Bindings.bindBidirectional(tinRule_CB.valueProperty(), this.configuration.tinRulesObjectProperty());
        Bindings.bindBidirectional(fileNamingRule_CB.valueProperty(), this.configuration.fileNameRuleProperty());
        Bindings.bindBidirectional(msgRefRule_CB.valueProperty(), this.configuration.msgRefIDGeneratorProperty());
        Bindings.bindBidirectional(accDocRefRule_CB.valueProperty(), this.configuration.accountDocRefIDGeneratorProperty());
        Bindings.bindBidirectional(repFIDocRefRule_CB.valueProperty(), this.configuration.fiDocRefIDGeneratorProperty());
    }

    /**
     * No-op: the bindings made in bind() stay in place for the presenter's lifetime.
     */
    @Override
    public void unbind() {
        // do nothing
    }

    @FXML
    private void handleSelectWorkingFolder() {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Select Auto-Save Working Folder");
        // Only an existing directory is used as the start folder; otherwise the chooser opens at
        // its default location.
        File current = new File(Optional.ofNullable(workingFolder_TF.getText()).orElse(""));
        if (current.exists() && current.isDirectory()) {
            directoryChooser.setInitialDirectory(current);
        }
        File selected = directoryChooser.showDialog(manager.getStage());
        // A cancelled dialog returns null and leaves the field unchanged; setting the text fires
        // the working folder listener, which saves the change.
        if (selected != null) {
            workingFolder_TF.setText(selected.getAbsolutePath());
        }
    }

    /**
     * Restarts the (possibly only now activated) auto-save of the dashboard.
     * Fails silently, e.g. while the dashboard has not been loaded yet.
     */
    private void restartDashboardAutoSave() {
        // Deferred with runLater so the restart happens after the current change event. Any
        // exception, such as the CARF presenter not being available yet, is only logged.
        Platform.runLater(() -> {
            try {
                manager.getCARFPresenter().restartAutoSave();
            } catch (Exception e) {
                logger.debug("Auto-save restart skipped (dashboard not ready yet)");
            }
        });
    }

    @FXML
    private void handleResetReportingCountry() {
        if (reportingCountry_CB.getSelectionModel().getSelectedItem() != null) {
            // A country with no built-in entry, i.e. one only the user added, is reset to a plain
            // new CarfConfiguration rather than to createDefault.
            CarfConfiguration storedConfig = this.configurationHashMap.getOrDefault(reportingCountry_CB.getSelectionModel().getSelectedItem(), new CarfConfiguration());
            // setConfiguration runs under isSettingOngoing, so these values are not saved back as
            // a user edit before the entry is removed.
            setConfiguration(storedConfig);
            // remove from persisted configurations
            this.userDefindedConfigurationHashMap.remove(reportingCountry_CB.getSelectionModel().getSelectedItem());
            // Saving the map without the entry makes the reset survive a restart.
            persistUserDefinedConfigurations();
        }
    }

}
