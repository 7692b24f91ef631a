/*
 * Drives the CRS configuration form: it fills the inputs from the shared crsConfig, tracks edits,
 * and writes the form back to an XML configuration file. On startup, initialize fills the combo
 * boxes, loads the default configuration file from the user's home directory and copies its values
 * into the form with setValuesFromConfig. Only then does it attach the listeners, so loading does
 * not count as an edit. Listeners and combo actions call handleConfigChanges, which sets
 * unsavedConfigChanges and highlights the save and reset buttons; handlePostSaveNLoadChanges
 * clears both after a load, reset or successful save. Picking a rule copies its regex into the
 * matching text field, and picking a country validator applies its defaults. Once a load or Save
 * As sets tmpConfFile, that file replaces the default file as the save target.
 */
package ch.section11.tr.presentation.crsconfiguration;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3ExtendedXlsmUtil;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.validators.CRSValidator;
import ch.section11.tr.crs3.validators.DefaultCRSValidator;
import ch.section11.tr.model.config.ConfigurationWrapper;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.ComboItems;
import ch.section11.tr.presentation.ExcelTemplateResult;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.FileSizeLimit;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.JaxbCache;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;

import javax.inject.Inject;
import javax.xml.bind.Unmarshaller;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsConfigurationPresenter extends AbstractCRSPresenter
{
    final static Logger logger = LoggerFactory.getLogger(CrsConfigurationPresenter.class);

    /**
     * Reads sheet names from an Excel file for the sheet combo box, both when a template is picked
     * and when a configured template is shown.
     */
    @Inject
    CrsXlsmUtils excelUtils;

    @FXML
    private Button saveConfigButton, saveAsConfigButton, resetConfigButton;

    /**
     * True from the first edit until the next load, reset or successful save; handleConfigChanges
     * checks it so the highlight style classes are added only once.
     */
    private boolean unsavedConfigChanges=false;

    @FXML
    private Labeled configFileLB, configFilePathLB, configFileSavedLB;

    @FXML
    private TextArea configDetailsArea;

    @FXML
    private TextField configINTF, configWorkingDirTF, configDocRefRuleRegexTF, configAcctHolderDocRefRuleRegexTF, configMessageRefRuleRegexTF, configDefaultCurrencyTF, configDefaultCountryCdTF,
        configMaxFileSizeTF, configMaxCountCdTF, configTINRegexTF, configFilenameRegexTF, hctaCertFileTF;
    @FXML
    private CheckBox configSaveFilerCB;
    @FXML
    private TextField configExcelTemplateTF;
    @FXML
    private ComboBox<String> configExcelSheetCB;

    @FXML
    private ComboBox<DocRefIdRules> configDocRefRuleCB, configAcctHolderDocRefRuleCB;
    @FXML
    private ComboBox<MessageRefIdRules>  configMessageRefRuleCB;

    @FXML
    private ComboBox<TinRules> configTinRuleCB;
    @FXML
    private ComboBox<FileNamingRules> configFileNameRuleCB;
    @FXML
    private ComboBox<CRSValidator> configCountryCB;
    @FXML
    private ComboBox<String> crsVersionCB;

    /**
     * Default configuration file in the user's home directory. It is loaded on startup, gives the
     * starting folder of the load dialog, and is the save target while tmpConfFile is null.
     */
    private File configFile = new File(System.getProperty( "user.home" )+"/AppData/Local/TRSuite/app/TR-crsConfig.xml");
    /**
     * File last loaded or saved with Save As; null until then. Once set, Save writes here instead
     * of configFile, and storeBbdmIdentifierName updates this file.
     */
    private File tmpConfFile=null;

    @Override
    public void clearForm()
    {
    }
    @Override
    public boolean containsData()
    {
        return false;
    }
    @Override
    public boolean isValid(List<String> errors)
    {
        return false;
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable element)
    {
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler)
    {
    }


    @Override
    public void initialize (URL location, ResourceBundle resources)
    {
        TextFields.bindAutoCompletion(configDefaultCountryCdTF, CountryCodeType.valuesOECD());
        TextFields.bindAutoCompletion(configDefaultCurrencyTF, CurrCodeType.values());

        // setValuesFromConfig later picks the configured validator from these items by class name,
        // so the combo must be filled first.
        crsHelper.filValidatorCombo(configCountryCB);

        // The rule combos must hold their items before setValuesFromConfig selects the configured
        // rules in them.
        ComboItems.replaceItems(configDocRefRuleCB, GenericRefIdRules.docRefRules());
        ComboItems.replaceItems(configAcctHolderDocRefRuleCB, GenericRefIdRules.docRefRules());
        ComboItems.replaceItems(configMessageRefRuleCB, GenericRefIdRules.messageRefRules());

        // Create a observablelist and an sotredlist to sort the TINRules alphabetical ignoring the case
        ObservableList<TinRules> tinRuleList=FXCollections.observableArrayList();
        tinRuleList.addAll(TinRules.values());
        SortedList<TinRules> sortedTinRules = new SortedList<>(tinRuleList);
        sortedTinRules.setComparator(Comparator.comparing(Enum::name, String.CASE_INSENSITIVE_ORDER));

        // addAll copies the sorted elements, so the combo box shows the rules in case-insensitive
        // name order but is not bound to the sorted list.
        configTinRuleCB.getItems().addAll(sortedTinRules);
        configFileNameRuleCB.getItems().addAll(FileNamingRules.values());
        crsVersionCB.getItems().addAll(CRSConfiguration.SELECTABLE_CRS_VERSIONS);

        // Fills the shared crsConfig from the default file before the form is filled from it.
        crsConfig.loadFromFile(configFile);
        setValuesFromConfig();

        handlePostSaveNLoadChanges();

        setConfigFileInfo(configFile);

        // Listeners go on last, so the values set during startup do not mark the form as changed.
        // Later loads and resets do fire them, and setValuesFromConfig clears the changed state at
        // its end.
        addListener();
    }

    /**
     * Add listener to all config input fields and set the unsaved change state
     */
    private void addListener() {
        // Shared listener for plain text and check box values. It marks a change only for a
        // non-null value that differs from the old one.
        ChangeListener<Object> configChangeListener = (observable, oldValue, newValue) -> {
          if(Objects.nonNull(newValue) && !newValue.equals(oldValue))
          {
              handleConfigChanges();
          }
        };
        configINTF.textProperty().addListener(configChangeListener);
        configWorkingDirTF.textProperty().addListener(configChangeListener);
        configDocRefRuleRegexTF.textProperty().addListener(configChangeListener);
        configMessageRefRuleRegexTF.textProperty().addListener(configChangeListener);
        configSaveFilerCB.selectedProperty().addListener(configChangeListener);
        configExcelTemplateTF.textProperty().addListener(configChangeListener);
        hctaCertFileTF.textProperty().addListener(configChangeListener);
        // Combo boxes use their action event, which fires when their value changes, also on
        // programmatic selection such as in setValuesFromConfig.
        configExcelSheetCB.setOnAction(event -> {
            this.handleConfigChanges();
        });
        // Choosing a validator does not mark the change itself. The fields and rule combos that
        // handleApplyDefaultValidatorValues rewrites fire their own handlers, and the file size
        // listener always marks the change.
        configCountryCB.setOnAction(event -> {
            this.handleApplyDefaultValidatorValues();
        });
        crsVersionCB.setOnAction(event -> {
            this.handleConfigChanges();
        });
        // Clear and disable the sheet selection whenever the template is blank
        configExcelTemplateTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if(isBlankFile(newValue))
            {
                ComboItems.clear(configExcelSheetCB);
                configExcelSheetCB.setDisable(true);
            }
            else
            {
                configExcelSheetCB.setDisable(false);
            }
        });
        // The maximum file size limit (empty = no limit)
        configMaxFileSizeTF.setPromptText(FileSizeLimit.describe(-1));
        configMaxFileSizeTF.setTooltip(new Tooltip(
                "Maximum file size in MB accepted by the tax authority (pre-set by the country validator). "
                + "Empty = no limit. Used to split CSV/BBDM exports; the XML export warns if a written file is larger."));
        // The background shows whether the text passes validIntNumberNegativOrEmpty, and is only
        // restyled when the text changed beyond letter case. handleConfigChanges is called for
        // every event, also when the new text is null.
        configMaxFileSizeTF.textProperty().addListener((ChangeListener<String>)(observable, oldValue, newValue) -> {
            if(Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if(validIntNumberNegativOrEmpty(configMaxFileSizeTF)) {
                    configMaxFileSizeTF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    configMaxFileSizeTF.setStyle("-fx-background-color: #DB5427");
                }
            }

            this.handleConfigChanges();
        });
        // Same handling for the maximum account holder count field.
        configMaxCountCdTF.textProperty().addListener((ChangeListener<String>)(observable, oldValue, newValue) -> {
            if(Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
            {
                if(validIntNumberNegativOrEmpty(configMaxCountCdTF))
                {
                    configMaxCountCdTF.setStyle("-fx-background-color: #FEFEFE");
                }
                else
                {
                    configMaxCountCdTF.setStyle("-fx-background-color: #DB5427");
                }
            }
            this.handleConfigChanges();
        });
        // Picking a DocRefID rule puts that rule's regex into the regex field, and clearing the
        // selection empties it. Because this runs on select, setValuesFromConfig writes the stored
        // regex of a GENERIC rule only after selecting it.
        configDocRefRuleCB.setOnAction(event -> {
            DocRefIdRules rule = configDocRefRuleCB.getSelectionModel().getSelectedItem();
            if(Objects.nonNull(rule))
            {
                configDocRefRuleRegexTF.setText(rule.regEx());
            }
            else
            {
                configDocRefRuleRegexTF.clear();
            }
            this.handleConfigChanges();
        });
        // Works like the DocRefID combo but fills the separate account holder regex field.
        configAcctHolderDocRefRuleCB.setOnAction(event -> {
            DocRefIdRules rule = configAcctHolderDocRefRuleCB.getSelectionModel().getSelectedItem();
            if(Objects.nonNull(rule))
            {
                configAcctHolderDocRefRuleRegexTF.setText(rule.regEx());
            }
            else
            {
                configAcctHolderDocRefRuleRegexTF.clear();
            }
            this.handleConfigChanges();
        });
        // Same pattern for the MessageRefID rule and its regex field.
        configMessageRefRuleCB.setOnAction(event -> {
            MessageRefIdRules rule = configMessageRefRuleCB.getSelectionModel().getSelectedItem();
            if(Objects.nonNull(rule))
            {
                configMessageRefRuleRegexTF.setText(rule.regEx());
            }
            else
            {
                configMessageRefRuleRegexTF.clear();
            }
            this.handleConfigChanges();
        });

        // The TIN regex field has no change listener of its own, so this handler marks the change
        // when the rule changes.
        configTinRuleCB.setOnAction(event -> {
            TinRules rule = configTinRuleCB.getSelectionModel().getSelectedItem();
            if(Objects.nonNull(rule))
            {
                configTINRegexTF.setText(rule.regEx());
            }
            else
            {
                configTINRegexTF.clear();
            }
            this.handleConfigChanges();
        });
        // The file name regex field is likewise not watched; the rule change marks the edit here.
        configFileNameRuleCB.setOnAction(event -> {
            FileNamingRules rule = configFileNameRuleCB.getSelectionModel().getSelectedItem();
            if(Objects.nonNull(rule))
            {
                configFilenameRegexTF.setText(rule.regEx());
            }
            else
            {
                configFilenameRegexTF.clear();
            }
            this.handleConfigChanges();
        });

        // Example: typing "ch" runs this listener, which sets "CH". The nested event has old "ch"
        // and new "CH", which equalsIgnoreCase rejects, so the upper-casing does not loop. The
        // outer call then validates and marks the change.
        configDefaultCountryCdTF.textProperty().addListener((ChangeListener<String>)(observable, oldValue, newValue) -> {
            if(Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
            {
                configDefaultCountryCdTF.setText(newValue.toUpperCase());
                if (isValidCountryCode(configDefaultCountryCdTF))
                {
                    configDefaultCountryCdTF.setStyle("-fx-background-color: #FEFEFE");
                    configDetailsArea.clear();
                }
                else
                {
                    configDefaultCountryCdTF.setStyle("-fx-background-color: #DB5427");
                    configDetailsArea.setText(newValue+" is not a valid ISO country code.");
                }
                this.handleConfigChanges();
            }
        });
        // Same upper-casing and validation for the currency code. Both code listeners write to or
        // clear the shared details area, so the last edited code decides what it shows.
        configDefaultCurrencyTF.textProperty().addListener((ChangeListener<String>)(observable, oldValue, newValue) -> {
            if(Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
            {
                configDefaultCurrencyTF.setText(newValue.toUpperCase());
                if (isValidCurrencyCode(configDefaultCurrencyTF))
                {
                    configDefaultCurrencyTF.setStyle("-fx-background-color: #FEFEFE");
                    configDetailsArea.clear();
                }
                else
                {
                    configDefaultCurrencyTF.setStyle("-fx-background-color: #DB5427");
                    configDetailsArea.setText(newValue+" is not a valid ISO currency code.");
                }
                this.handleConfigChanges();
            }
        });
    }

    /**
     * Convert a max-file-size text field value for the configuration. An empty field means
     * "no limit" (-1), as stated in the field tooltip; other values are stored trimmed.
     */
    static String fileSizeLimitValue(String text)
    {
        // Examples: null, "" or "  " become "-1", and " 25 " becomes "25". Text that is not a
        // number is stored trimmed as typed, since no number check happens here.
        return Objects.isNull(text) || text.trim().isEmpty() ? "-1" : text.trim();
    }

    /**
     * Show a configured max file size in the field; positive numbers are shown, other numbers
     * mean "no limit" and are shown as an empty field, non-numeric values are shown unchanged.
     */
    static String fileSizeLimitText(String value)
    {
        // Examples: "25" shows "25"; "0" and "-1" show an empty field; "abc" fails parsing and
        // shows "abc"; null throws on trim and shows empty. With fileSizeLimitValue, an empty
        // field and -1 map to each other.
        try
        {
            return Integer.parseInt(value.trim()) > 0 ? value.trim() : "";
        }
        catch(Exception e)
        {
            return Objects.isNull(value) ? "" : value;
        }
    }


    /**
     * Falls back to a new DefaultCRSValidator when no country is selected, so callers always get a
     * non-null validator; each such call creates a fresh instance.
     */
    public CRSValidator getCurrentValidator()
    {
        CRSValidator retVal=configCountryCB.getSelectionModel().getSelectedItem();

        return Objects.nonNull(retVal)?retVal:new DefaultCRSValidator();

    }
    /**
     * Apply the country specific defaults of the selected validator (default codes, rules,
     * size limits). The RegEx text fields follow the selected rules.
     */
    @FXML
    private void handleApplyDefaultValidatorValues()
    {
        // Without a selected validator nothing happens and the form keeps its values.
        CRSValidator val= configCountryCB.getValue();
        if(Objects.nonNull(val))
        {
            setCountryCode(configDefaultCountryCdTF, val.getDefaultCountryCode());
            setCurrencyCode(configDefaultCurrencyTF, val.getDefaultCurrencyCode());
            setTextInputControlSave(val.getMaxAccountHolder(), configMaxCountCdTF);
            // The limit in MB goes through fileSizeLimitText, so a zero or negative limit shows as
            // an empty field, which saveConfig stores as -1.
            configMaxFileSizeTF.setText(fileSizeLimitText(String.valueOf(val.getMaxFileSizeInMB())));
            // Collects a note for each rule that forGenericModule replaces; the notes are shown
            // together after all three reference rules are set.
            List<String> ruleNotes = new ArrayList<>();
            // The rules are set new so the combobox regex fields will follow
            configDocRefRuleCB.getSelectionModel().clearSelection();
            configDocRefRuleCB.getSelectionModel().select(GenericRefIdRules.forGenericModule(val.getReportingFIDocRefIDRule(), "The DocRefID rule", ruleNotes));
            configAcctHolderDocRefRuleCB.getSelectionModel().clearSelection();
            configAcctHolderDocRefRuleCB.getSelectionModel().select(GenericRefIdRules.forGenericModule(val.getAccountHolderDocRefIDRule(), "The account holder DocRefID rule", ruleNotes));
            configMessageRefRuleCB.getSelectionModel().clearSelection();
            configMessageRefRuleCB.getSelectionModel().select(GenericRefIdRules.forGenericModule(val.getMsgRefIDRule(), "The MessageRefID rule", ruleNotes));
            if(!ruleNotes.isEmpty())
            {
                // Without notes the details area keeps its earlier text.
                configDetailsArea.setText(String.join("\n", ruleNotes));
            }
            configTinRuleCB.getSelectionModel().clearSelection();
            // TIN and file name rules are taken from the validator as they are, without the
            // generic-module replacement.
            configTinRuleCB.getSelectionModel().select(val.tinRule());
            configFileNameRuleCB.getSelectionModel().clearSelection();
            configFileNameRuleCB.getSelectionModel().select(val.fileNameRule());
        }
    }
    /**
     * Set the information about the loaded TRConfigFile
     */
    protected void setConfigFileInfo(File f){
        configFileLB.setText(f.getName());
        configFileLB.setTooltip(new Tooltip(f.getName()));
        configFilePathLB.setText(f.getAbsolutePath());
        configFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
        // File.lastModified gives 0 for a missing file, so the label then shows the epoch start;
        // the text uses the short date and time style of the default locale.
        Date lastModified = new Date(f.lastModified());
        configFileSavedLB.setText(java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT)
                .format(lastModified));
    }

    /**
     * Whether a path field value designates "no file" (null, empty or whitespace only).
     */
    private static boolean isBlankFile(String path)
    {
        return path == null || path.trim().isEmpty();
    }

    /**
     *  Handles a FileChooser click event to select a Excel File
     */
    @FXML
    private void handleExcelConfigClick()
    {
        logger.debug("handleExcelConfigClick");
        // Starts in the last used folder, or in the master data working directory when none is
        // recorded.
        File iniDir = Utils.getLastUsedFolderAsFile();
        if(Objects.isNull(iniDir))
        {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel Configuration File", iniDir, null, new FileChooser.ExtensionFilter("XLSX", "*.xlsx"), new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());

        if (xlsmFile != null) {
            configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
            configExcelSheetCB.setDisable(false);
            // Sheet names are read from the chosen file and the first one is selected, so a new
            // template does not keep the sheet of the previous one.
            ComboItems.replaceItems(configExcelSheetCB, excelUtils.getSheetNamesFromExcel(xlsmFile));
            sheetNamesLoaded(configExcelSheetCB);
            configExcelSheetCB.getSelectionModel().selectFirst();
        }

    }
    @FXML
    private void handleWorkingDirFileChooserClick()
    {
        // Starts the chooser at the folder typed in the field; the choice is taken only if it is a
        // directory.
        initDC("Select Working Directory", new File(configWorkingDirTF.getText()));
        File workDir = dC.showDialog(manager.getStage());
        if (workDir != null) {
            if(workDir.isDirectory())
            {
                configWorkingDirTF.setText(workDir.getAbsolutePath());
            }
        }
    }
    @FXML
    private void handleHCTACertFileChooserClick()
    {
        File iniDir = Utils.getLastUsedFolderAsFile();
        if(Objects.isNull(iniDir))
        {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        // No extension filter is passed, so any file can be chosen as the certificate.
        initFC("Local Tax Authority Certificate", iniDir, null);
        File certFile = fC.showOpenDialog(manager.getStage());
        if (Objects.nonNull(certFile))
        {
            hctaCertFileTF.setText(certFile.getAbsolutePath());
        }
    }
    @FXML
    private void handleLoadConfigClick()
    {
        File iniDir = null;
        String iniName= null;

        // Opens at the default file's folder with its name preset, even after another file was
        // loaded; without the default file it opens in the configured working directory.
        if(configFile.exists())
        {
            logger.debug(configFile.getName());
            iniDir = new File(configFile.getAbsolutePath()).getParentFile();
            iniName=configFile.getName();
        }
        else {
            iniDir = new File(crsConfig.getWorkingDirectory());
        }
        initFC("Select Configuration File", iniDir, iniName, new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
        File chosen = fC.showOpenDialog(manager.getStage());

        if (chosen != null)
        {
            // A broken configuration must not wipe the current session settings
            if(!crsConfig.loadFromFile(chosen))
            {
                showConfigError("Loading Failed!", "The configuration could not be read from " + chosen.getAbsolutePath()
                        + ". The current settings were kept.");
                return;
            }
            // From now on Save writes to the loaded file instead of the default one.
            tmpConfFile=chosen; // use current saving file who is default configFile until now
            setValuesFromConfig();
            setConfigFileInfo(tmpConfFile);
            handlePostSaveNLoadChanges();
        }
    }
    @FXML
    private void handleResetConfigClick()
    {
        // Reload/reset form
        setValuesFromConfig();
        handlePostSaveNLoadChanges();
    }
    @FXML
    private void handleSaveConfiguration()
    {
        // Take the appropriate config file or the variable one is set
        File target = Objects.nonNull(tmpConfFile)?tmpConfFile:configFile;
        // Keep the save/configuration state unchanged when the file could not be written
        if(saveConfig(target))
        {
            // After a failed save the buttons stay highlighted and the edits still show as
            // unsaved, although saveConfig has already copied them into crsConfig.
            handlePostSaveNLoadChanges();
        }
    }
    @FXML
    private void handleSaveConfigAsClick()
    {
        // The Save As dialog always opens in the configured working directory.
        File iniDir = new File(crsConfig.getWorkingDirectory());
        initFC("Save Configuration File", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
        File chosen = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(chosen))
        {
            // Keep the save/configuration state unchanged when the file could not be written
            if(saveConfig(chosen))
            {
                // Only a successful write makes the chosen file the new save target.
                tmpConfFile=chosen;
                handlePostSaveNLoadChanges();
            }
        }
    }
    /**
     * This form has no receiving country or message reference field; these overrides return an
     * empty code and null.
     */
    @Override
    protected String getReceivingCountryCode() {
        return "";
    }

    @Override
    protected String getMessageRefID() {
        return null;
    }

    /**
     * Persist a new BBDM subtype identifier name into the corresponding configuration file,
     * leaving all other configuration values untouched. If no file exists yet only the
     * session configuration is updated.
     *
     * @return false when the identifier name could not be written to the existing file.
     */
    public boolean storeBbdmIdentifierName(String identifierName)
    {
        // Returns true without work for null or an unchanged name.
        if(Objects.isNull(identifierName) || identifierName.equals(crsConfig.getBbdmIdentifierName()))
        {
            // Nothing (new) to store
            return true;
        }
        // The session value is set first, so it holds even when the file update below fails.
        crsConfig.setBbdmIdentifierName(identifierName);
        File target = Objects.nonNull(tmpConfFile)?tmpConfFile:configFile;
        // isFile is false both for a missing path and for a directory; both count as no file
        // written yet.
        if(!target.isFile())
        {
            // No configuration file written yet
            return true;
        }
        try
        {
            // The stored file is read into a separate CRSConfiguration and only its identifier is
            // changed, so unsaved form edits and other session values are not written by this
            // call.
            Unmarshaller um = JaxbCache.context(ConfigurationWrapper.class, CRSConfiguration.class).createUnmarshaller();
            CRSConfiguration stored = (CRSConfiguration)((ConfigurationWrapper)um.unmarshal(target)).getConfiguration();
            stored.setBbdmIdentifierName(identifierName);
            if(stored.saveConfigurationDataToFile(target))
            {
                return true;
            }
        }
        catch(Exception e)
        {
            logger.error("Could not update the BBDM identifier name in "+target.getAbsolutePath(), e);
        }
        // Reached after a failed write or any exception while reading or writing; the session
        // keeps the new name.
        logger.warn("BBDM identifier name kept for this session only, "+target.getAbsolutePath()+" was not updated");
        return false;
    }

    private void showConfigError(String title, String text)
    {
        // The message stays in the details area after the error dialog closes.
        configDetailsArea.setText(text);
        manager.showError(title, text, title, "OK");
    }

    @FXML
    private void handleCheckConfigClick()
    {
        StringBuilder errorMessage = new StringBuilder();
        // verifyConfiguration appends one line per problem. On success the buffer is empty, so the
        // last line clears the details area.
        boolean isValid=verifyConfiguration(errorMessage);
        if(isValid)
        {
            manager.showNotification("Configuration Check", "No issues found!", true);
        }
        else
        {
            manager.showWarning("Configuration Check", errorMessage.toString(), "Configuration Check Failed!", "OK");
        }
        configDetailsArea.setText(errorMessage.toString());
    }

    /**
     * Sets the values for the input filed from the configuration
     */
    public void setValuesFromConfig()
    {
        // The validator is matched by fully qualified class name against the combo items; without
        // a match the previous selection stays.
        String validatorName=crsConfig.resolveCrsValidatorClassName();
        ObservableList<CRSValidator> valList=configCountryCB.getItems();
        for (CRSValidator crsValidator : valList) {
            if (crsValidator.getClass().getName().equals(validatorName)) {
                configCountryCB.getSelectionModel().select(crsValidator);
                break;
            }
        }
        // Each rule block follows one order. It shows the rule's regex, then selects the rule,
        // whose combo action rewrites the regex field and marks a change. A GENERIC rule then gets
        // its configured regex back; any other rule writes its own regex into crsConfig so the two
        // agree.
        TinRules tRule=crsConfig.getTinRule();
        if(Objects.nonNull(tRule))
        {
            configTINRegexTF.setText(tRule.regEx());
        }
        else
        {
            configTINRegexTF.clear();
        }
        configTinRuleCB.getSelectionModel().select(tRule);
        if(TinRules.GENERIC.equals(tRule))
        {
            configTINRegexTF.setText(crsConfig.getTinRegex());
        }
        else if(Objects.nonNull(tRule))
        {
            crsConfig.setTinRegex(tRule.regEx());
        }

        configINTF.setText(crsConfig.getIN());
        configWorkingDirTF.setText(crsConfig.getWorkingDirectory());
        // Replace configured rules of a national module by UUID and collect notes about it
        List<String> ruleNotes = new ArrayList<>();
        // The rules are rewritten in crsConfig itself, before the blocks below read them back.
        crsConfig.setDocRefRule(GenericRefIdRules.forGenericModule(crsConfig.getDocRefRule(), "The DocRefID rule", ruleNotes));
        crsConfig.setAcctHolderDocRefRule(GenericRefIdRules.forGenericModule(crsConfig.getAcctHolderDocRefRule(), "The account holder DocRefID rule", ruleNotes));
        crsConfig.setMsgRefRule(GenericRefIdRules.forGenericModule(crsConfig.getMsgRefRule(), "The MessageRefID rule", ruleNotes));

        DocRefIdRules docRefIdRule=crsConfig.getDocRefRule();
        if(Objects.nonNull(docRefIdRule))
        {
            configDocRefRuleRegexTF.setText(docRefIdRule.regEx());
        }
        else
        {
            configDocRefRuleRegexTF.clear();
        }
        configDocRefRuleCB.getSelectionModel().select(docRefIdRule);
        if(DocRefIdRules.GENERIC.equals(docRefIdRule))
        {
            configDocRefRuleRegexTF.setText(crsConfig.getDocRefIDRegex());
        }
        else if(Objects.nonNull(docRefIdRule))
        {
            crsConfig.setDocRefIDRegex(docRefIdRule.regEx());
        }
        DocRefIdRules docAcctHolderRefIdRule=crsConfig.getAcctHolderDocRefRule();
        if(Objects.isNull(docAcctHolderRefIdRule))
        {
            // If no account holder DocRefID rule is given then use the default
            docAcctHolderRefIdRule=docRefIdRule;
        }
        if(Objects.nonNull(docAcctHolderRefIdRule))
        {
            configAcctHolderDocRefRuleRegexTF.setText(docAcctHolderRefIdRule.regEx());
        }
        else
        {
            configAcctHolderDocRefRuleRegexTF.clear();
        }
        configAcctHolderDocRefRuleCB.getSelectionModel().select(docAcctHolderRefIdRule);
        // A GENERIC account holder rule without its own regex shows the DocRefID regex; this also
        // covers the fallback above, where the DocRefID rule stands in.
        if(DocRefIdRules.GENERIC.equals(docAcctHolderRefIdRule))
        {
            if(Objects.nonNull(crsConfig.getAcctHolderDocRefIDRegex()))
            {
                configAcctHolderDocRefRuleRegexTF.setText(crsConfig.getAcctHolderDocRefIDRegex());
            }
            else
            {
                configAcctHolderDocRefRuleRegexTF.setText(crsConfig.getDocRefIDRegex());
            }
        }
        else if(Objects.nonNull(docAcctHolderRefIdRule))
        {
            crsConfig.setAcctHolderDocRefIDRegex(docAcctHolderRefIdRule.regEx());
        }
        MessageRefIdRules msgRefIdRule=crsConfig.getMsgRefRule();
        if(Objects.nonNull(msgRefIdRule))
        {
            configMessageRefRuleRegexTF.setText(msgRefIdRule.regEx());
        }
        else
        {
            configMessageRefRuleRegexTF.clear();
        }
        configMessageRefRuleCB.getSelectionModel().select(msgRefIdRule);
        if(MessageRefIdRules.GENERIC.equals(msgRefIdRule))
        {
            configMessageRefRuleRegexTF.setText(crsConfig.getMsgRefIDRegex());
        }
        else if(Objects.nonNull(msgRefIdRule))
        {
            crsConfig.setMsgRefIDRegex(msgRefIdRule.regEx());
        }
        FileNamingRules fileNameRule=crsConfig.getFilenameRule();
        if(Objects.nonNull(fileNameRule))
        {
            configFilenameRegexTF.setText(fileNameRule.regEx());
        }
        else
        {
            configFilenameRegexTF.clear();
        }
        configFileNameRuleCB.getSelectionModel().select(fileNameRule);
        if(FileNamingRules.GENERIC.equals(fileNameRule))
        {
            configFilenameRegexTF.setText(crsConfig.getFileNameRegex());
        }

        setCountryCode(configDefaultCountryCdTF, crsConfig.getDefaultCountryCode());
        setCurrencyCode(configDefaultCurrencyTF, crsConfig.getDefaultCurrency());
        configSaveFilerCB.setSelected(crsConfig.getSaveFiler());

        // Fall back to a known value when no selectable version is configured
        crsVersionCB.getSelectionModel().select(crsConfig.getCrsVersion());
        if(crsVersionCB.getSelectionModel().isEmpty())
        {
            crsVersionCB.getSelectionModel().select("2.0");
        }
        // A configuration saved with the legacy version 1.0 is reported to the user
        if(crsConfig.takeLegacyCrsVersionNotice())
        {
            manager.showWarning("OECD CRS Version",
                    "The configuration was saved with OECD CRS XML version 1.0. TRSuite no longer offers "
                            + "version 1.0 - for this setting the export already wrote CRS XML 3.0. "
                            + "The version is now set to 3.0; please check it and save the configuration.",
                    "OECD XML version 1.0 is no longer supported.", "OK");
        }

        // Setting loaded excel template and sheet
        configExcelTemplateTF.setText(crsConfig.getExcelConfigFile());
        // A blank template clears and disables the sheet combo here as well, since the template
        // listener is not yet attached during startup.
        if(isBlankFile(crsConfig.getExcelConfigFile()))
        {
            ComboItems.clear(configExcelSheetCB);
            configExcelSheetCB.setDisable(true);
        }
        else
        {
            // showConfiguredSheet gets the configured sheet, the template path and a sheet-name
            // reader to fill the combo.
            showConfiguredSheet(configExcelSheetCB, crsConfig.getExcelConfigSheet(), crsConfig.getExcelConfigFile(), excelUtils::getSheetNamesFromExcel);
            configExcelSheetCB.setDisable(false);
        }

        setTextInputControlSave(crsConfig.getMaxAccountHolder(), configMaxCountCdTF);
        // A stored -1 or 0 shows as an empty field.
        configMaxFileSizeTF.setText(fileSizeLimitText(crsConfig.getMaxFileSize()));
        setTextInputControlSave(crsConfig.getHctaCertFile(), hctaCertFileTF);

        // Notes are written after the code fields, whose listeners may have cleared or replaced
        // the details text.
        if(!ruleNotes.isEmpty())
        {
            configDetailsArea.setText(String.join("\n", ruleNotes));
            logger.warn("CRS configuration: {} rule(s) of a national module replaced by UUID", ruleNotes.size());
        }
        // Clears the changed state last, after every handler fired by the assignments above.
        handlePostSaveNLoadChanges();
    }
    /**
     * Checks the configuration form values and collects the errors found
     */
    private boolean verifyConfiguration(StringBuilder errorMessage)
    {
        // A null buffer is replaced locally, so the caller then only gets the boolean result.
        if(errorMessage==null){
            errorMessage = new StringBuilder();
        }
        // This CRSConfiguration only carries the working directory for the check; crsConfig is not
        // touched.
        CRSConfiguration config=new CRSConfiguration();

        // Missing DocRefID or MessageRefID rules are errors; the account holder, TIN and file name
        // rules are not checked.
        if(configDocRefRuleCB.getSelectionModel().isEmpty())
        {
            errorMessage.append("Select a DocRefID creation rule set.\n");
        }
        if(configMessageRefRuleCB.getSelectionModel().isEmpty())
        {
            errorMessage.append("Select a Message Reference ID creation rule set.\n");
        }
        if(!isValidCountryCode(configDefaultCountryCdTF))
        {
            errorMessage.append(configDefaultCountryCdTF.getText()+ " is not a valid country code\n");
        }
        if(!isValidCurrencyCode(configDefaultCurrencyTF))
        {
            errorMessage.append(configDefaultCurrencyTF.getText()+ " is not a valid currency code\n");
        }
        config.setWorkingDirectory(configWorkingDirTF.getText());
        File workingDir=new File(config.getWorkingDirectory());
        if(workingDir==null || !workingDir.exists() || !workingDir.canWrite())
        {
            errorMessage.append("Working Directory: "+config.getWorkingDirectory()+" does not exists or is write protected\n");
        }
        // Only a non-empty template path is checked, and then a sheet must be selected too; the
        // certificate path below is optional in the same way.
        if(!configExcelTemplateTF.getText().isEmpty())
        {
            File excelCon=new File(configExcelTemplateTF.getText());
            if(Objects.isNull(excelCon) || !excelCon.exists() || !excelCon.isFile())
            {
                errorMessage.append("Excel Template Configuration: "+configExcelTemplateTF.getText()+ " not valid.\n");
            }
            if(configExcelSheetCB.getSelectionModel().isEmpty())
            {
                errorMessage.append("Select a excel template configuration sheet.\n");
            }
        }
        if(!hctaCertFileTF.getText().isEmpty())
        {
            File hctaC=new File(hctaCertFileTF.getText());
            if(Objects.isNull(hctaC) || !hctaC.exists() || !hctaC.isFile())
            {
                errorMessage.append("HCTA Certificate File: "+hctaCertFileTF.getText()+ " not valid.\n");
            }
        }

        // Valid exactly when no message was appended.
        return errorMessage.length() == 0;
    }

    /**
     * Save the configuration to the given file
     */
    private boolean saveConfig(File cFile)
    {
        // All form values are copied into the shared crsConfig before writing, and the CRS
        // presenter gets the validator too. After a failed write the session already uses these
        // values, while the file and the changed state stay as they were.
        crsConfig.setIN(configINTF.getText());
        crsConfig.setWorkingDirectory(configWorkingDirTF.getText());

        if(!configDocRefRuleCB.getSelectionModel().isEmpty())
        {
            crsConfig.setDocRefRule(configDocRefRuleCB.getSelectionModel().getSelectedItem());
        }
        else
        {
            crsConfig.setDocRefRule(null);
        }
        crsConfig.setDocRefIDRegex(configDocRefRuleRegexTF.getText());

        if(!configAcctHolderDocRefRuleCB.getSelectionModel().isEmpty())
        {
            crsConfig.setAcctHolderDocRefRule(configAcctHolderDocRefRuleCB.getSelectionModel().getSelectedItem());
        }
        else
        {
            crsConfig.setAcctHolderDocRefRule(null);
        }
        crsConfig.setAcctHolderDocRefIDRegex(configAcctHolderDocRefRuleRegexTF.getText());

        if(!configMessageRefRuleCB.getSelectionModel().isEmpty())
        {
            crsConfig.setMsgRefRule(configMessageRefRuleCB.getSelectionModel().getSelectedItem());
        }
        else
        {
            crsConfig.setMsgRefRule(null);
        }
        crsConfig.setMsgRefIDRegex(configMessageRefRuleRegexTF.getText());

        crsConfig.setDefaultCountryCode(getCountryCode(configDefaultCountryCdTF));
        crsConfig.setDefaultCurrency(getCurrencyCode(configDefaultCurrencyTF));
        crsConfig.setSaveFiler(configSaveFilerCB.isSelected());
        crsConfig.setTinRule(configTinRuleCB.getSelectionModel().getSelectedItem());
        crsConfig.setFilenameRule(configFileNameRuleCB.getSelectionModel().getSelectedItem());
        crsConfig.setTinRegex(configTINRegexTF.getText());
        crsConfig.setFileNameRegex(configFilenameRegexTF.getText());
        // Without a selected validator the stored validator class name is kept.
        if(!configCountryCB.getSelectionModel().isEmpty())
        {
            crsConfig.setCrsValidatorClassName(configCountryCB.getSelectionModel().getSelectedItem().getClass().getName());
        }
        crsConfig.setExcelConfigFile(configExcelTemplateTF.getText());
        // Only store a sheet name when a template is configured; a blank template keeps
        // no sheet either, so a configuration never ends up with leftover sheet values
        if(isBlankFile(configExcelTemplateTF.getText()))
        {
            crsConfig.setExcelConfigSheet("");
        }
        else if(!configExcelSheetCB.getSelectionModel().isEmpty())
        {
            crsConfig.setExcelConfigSheet(configExcelSheetCB.getSelectionModel().getSelectedItem());
        }

        crsConfig.setMaxFileSize(fileSizeLimitValue(configMaxFileSizeTF.getText()));


        crsConfig.setMaxAccountHolder(configMaxCountCdTF.getText());
        crsConfig.setHctaCertFile(hctaCertFileTF.getText());
        crsConfig.setCrsVersion(crsVersionCB.getSelectionModel().getSelectedItem());
        // Tell the crs presenter about the changes in the configuration
        manager.getCRSPresenter().setCrsValidator(configCountryCB.getSelectionModel().getSelectedItem());

        if(!crsConfig.saveConfigurationDataToFile(cFile))
        {
            showConfigError("Saving Failed!", "The configuration could not be written to " + cFile.getAbsolutePath()
                    + ". Check that the folder exists and is writable; the previous file (if any) was left unchanged.");
            return false;
        }

        // Shows the written file and its new modification time.
        setConfigFileInfo(cFile);
        return true;
    }
    /**
     * Clear the unsaved change state and reset the save and reset button highlighting
     */
    private void handlePostSaveNLoadChanges()
    {
        // Removes one occurrence of each style class. handleConfigChanges adds them only while
        // unsavedConfigChanges is false, so at most one of each is present.
        this.unsavedConfigChanges=false;
        saveConfigButton.getStyleClass().remove("add-button-med");
        saveAsConfigButton.getStyleClass().remove("add-button-med");
        resetConfigButton.getStyleClass().remove("remove-button-med");

        if(crsConfig.getSaveFiler())
        {
        }
    }

    /**
     * Mark the configuration as changed and highlight the save and reset buttons
     */
    private void handleConfigChanges()
    {
        // Set saved button images
        if(!this.unsavedConfigChanges)
        {
            saveConfigButton.getStyleClass().add("add-button-med");
            saveAsConfigButton.getStyleClass().add("add-button-med");
            resetConfigButton.getStyleClass().add("remove-button-med");
        }
        this.unsavedConfigChanges=true;
    }

    /**
     * Let the user choose a file name and generate an Excel template from the configured
     * excel configuration file and sheet.
     */
    @FXML
    private void handleGenerateTemplateClick()
    {
        logger.debug("handleGenerateTemplateClick");
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir))
        {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel Filename", iniDir, null, new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showSaveDialog(manager.getStage());

        if (xlsmFile != null)
        {
            // The template is built from the file and sheet held in crsConfig, so template edits
            // in the form are used only after a save.
            Crs3ExtendedXlsmUtil c = new Crs3ExtendedXlsmUtil();
            List<String> errors = new ArrayList<String>();

            // The && skips generation when reading the configuration failed. Both steps add their
            // messages to errors, and ExcelTemplateResult reports the outcome.
            boolean written = c.loadXLMSConfigFile(new File(crsConfig.getExcelConfigFile()), crsConfig.getExcelConfigSheet(), errors)
                    && c.generateExcelTemplateFromConfig(xlsmFile.getAbsolutePath(), errors);
            ExcelTemplateResult.show(manager, written, errors, xlsmFile);
        }
    }
}
