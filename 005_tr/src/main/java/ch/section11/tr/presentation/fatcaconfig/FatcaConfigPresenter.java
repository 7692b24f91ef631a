/*
 * JavaFX form for editing a FATCA configuration: the path of an Excel configuration workbook and
 * the sheet to use. At startup it fills the form from a per-user XML file; the user can then load
 * another XML file, save, save under a new name, or reset the form to the values held in memory.
 * Editing the path or sheet sets a dirty flag and adds highlight style classes to the save and
 * reset buttons, and every load, save or reset clears both again. A template workbook can also be
 * generated from the configured Excel sheet.
 */
package ch.section11.tr.presentation.fatcaconfig;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.fatca2.FatcaXtndXlsmUtils;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ConfigFileLocator;
import ch.section11.tr.presentation.ExcelTemplateResult;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FatcaConfigPresenter extends AbstractPresenter implements Initializable {

    static final Logger logger = LoggerFactory.getLogger(FatcaConfigPresenter.class);

    @Inject
    FatcaXlsmUtils xlsmUtils;
    
    @Inject
    Form8966Configuration config;
    
    /**
     * Lets the style classes be added only once per edit session, because a style class list can
     * hold duplicates and each remove call takes out only one copy.
     */
    private boolean unsavedConfigChanges=false;
    /**
     * Default target for plain saves; tmpConfFile stays null until a load or save-as sets it, and
     * then plain saves go to that file instead.
     */
    private File configFile = ConfigFileLocator.userConfigFile("TR-fatcaConfig.xml");
    private File tmpConfFile = null;

    @FXML
    private TextField configExcelTemplateTF;

    @FXML
    private ComboBox<String> configExcelSheetCB;

    @FXML
    private Labeled configFileLB;

    @FXML
    private Labeled configFileSavedLB;

    @FXML
    private Labeled configFilePathLB;

    @FXML
    private TextArea configDetailsArea;

    @FXML
    private Button saveAsConfigButton;

    @FXML
    private Button saveConfigButton;

    @FXML
    private Button resetConfigButton;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The config is loaded and the fields are filled before the listeners are attached, so
        // filling the form at startup does not count as an edit.
        config.loadFromFile(configFile);
        setValuesFromConfig();
        handlePostSaveNLoadChanges();
        setConfigFileInfo(this.configFile);

        ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                // Changes to null and values equal to the old one leave the form clean.
                if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) handleConfigChanges();
            }
        }; 

        configExcelTemplateTF.textProperty().addListener(configChangeListener);
        configExcelSheetCB.setOnAction(event -> handleConfigChanges());   
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {}

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> action) {}

    @Override
    public void clearForm() {}

    @FXML
    private void handleGenerateTemplateClick () {
        logger.debug("handleGenerateTemplateClick");
 
        // When no folder was used before, the dialog opens in the working directory instead.
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel Filename", iniDir, null,
                new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showSaveDialog(manager.getStage());

        if (xlsmFile != null) {
            FatcaXtndXlsmUtils xut = new FatcaXtndXlsmUtils();
            List<String> errors = new ArrayList<>();
            // The template is built in two steps, and && skips generation when the configuration
            // workbook cannot be read; errors then explains why, and the result dialog is shown in
            // both cases.
            boolean written = xut.loadXLMSConfigFile(new File(config.getExcelConfigFile()), 
                config.getExcelConfigSheet(), errors);
            written = written && xut.generateExcelTemplateFromConfig(
                xlsmFile.getAbsolutePath(), errors);
            ExcelTemplateResult.show(manager, written, errors, xlsmFile);
        }
    }

    @FXML
    private void handleExcelConfigClick () {
        logger.debug("handleExcelConfigClick");

        // preselect the last dir for opening the file
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel Configuration File", iniDir, null,
                new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());

        if (xlsmFile != null) {
            configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
            // The old sheet names are cleared first so the list holds only sheets of the newly
            // chosen workbook.
            configExcelSheetCB.getItems().clear();
            configExcelSheetCB.getItems().addAll(xlsmUtils.getSheetNamesFromExcel(xlsmFile));
            sheetNamesLoaded(configExcelSheetCB);
            configExcelSheetCB.getSelectionModel().selectFirst();
        }
    }

    private void saveConfig (File cFile) {
        config.setExcelConfigFile(configExcelTemplateTF.getText());
        // With no sheet selected, the config keeps its earlier sheet name when it is saved.
        if (!configExcelSheetCB.getSelectionModel().isEmpty()) {
            config.setExcelConfigSheet(configExcelSheetCB.getSelectionModel().getSelectedItem());
        }
        config.saveConfigurationDataToFile(cFile);
        // The file info is refreshed after writing so that the shown modification time is the time
        // of this save.
        setConfigFileInfo(cFile);
    }

    @FXML
    private void handleLoadConfigClick () {
        File iniDir = null;
        String iniName = null;
        // If the default file exists, the dialog opens in its folder with its name preselected;
        // otherwise it opens in the working directory.
        if (configFile.exists()) {
            logger.debug(configFile.getName());
            iniDir = new File(configFile.getAbsolutePath()).getParentFile();
            iniName = configFile.getName();
        } else {
            iniDir = new File (masterdata.getWorkingDirectory());
        }
        initFC("Select Configuration File", iniDir, iniName,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File chosen = fC.showOpenDialog(manager.getStage());

        if (chosen != null) {
            // From here on, plain saves write to the chosen file rather than the default file.
            tmpConfFile = chosen;
            config.loadFromFile(tmpConfFile);
            setValuesFromConfig();
            setConfigFileInfo(tmpConfFile);
            handlePostSaveNLoadChanges ();
        }
    }

    @FXML
    private void handleSaveConfigAsClick() {
        // Save-as always starts in the working directory, whichever file is currently in use.
        File iniDir = new File (masterdata.getWorkingDirectory());
        initFC("Save Configuration File", iniDir, null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File chosen = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(chosen)) {
            tmpConfFile = chosen;
            saveConfig(tmpConfFile);
            setConfigFileInfo(tmpConfFile);
            handlePostSaveNLoadChanges ();
        }
    }

    @FXML
    private void handleSaveConfiguration() {
        // Saves go to the last loaded or saved-as file if there is one, and to the per-user
        // default file otherwise.
        if (Objects.nonNull(tmpConfFile)) {
            saveConfig(tmpConfFile);
            setConfigFileInfo(tmpConfFile);
        } else {
            saveConfig(this.configFile);
            setConfigFileInfo(this.configFile);
        }
        handlePostSaveNLoadChanges ();
    }

    @FXML
    private void handleResetConfigClick () {
        // Reset fills the form from the in-memory config, which holds the last loaded or saved
        // values, and does not read the file again.
        setValuesFromConfig();
        handlePostSaveNLoadChanges ();
    }

    private void handleConfigChanges()  {
        if (!unsavedConfigChanges) {
            // Highlights are added only on the first edit after a clean state, so a later remove
            // call clears them fully.
            saveConfigButton.getStyleClass().add("add-button-med");
            saveAsConfigButton.getStyleClass().add("add-button-med");
            resetConfigButton.getStyleClass().add("remove-button-med");
        }
        unsavedConfigChanges = true;
    }

    public void setValuesFromConfig () {
        configExcelTemplateTF.setText(config.getExcelConfigFile());
        showConfiguredSheet(configExcelSheetCB, config.getExcelConfigSheet(), config.getExcelConfigFile(),
            xlsmUtils::getSheetNamesFromExcel);
        // Setting the text above fires the change listener and marks the form dirty, so the flag
        // has to be cleared afterwards.
        handlePostSaveNLoadChanges ();
    }

    private void handlePostSaveNLoadChanges () {
        // The flag is cleared and one copy of each highlight class is removed from the buttons.
        unsavedConfigChanges = false;
        saveConfigButton.getStyleClass().remove("add-button-med");
        saveAsConfigButton.getStyleClass().remove("add-button-med");
        resetConfigButton.getStyleClass().remove("remove-button-med");
    }

    protected void setConfigFileInfo (File f) {
        configFileLB.setText(f.getName());
        configFileLB.setTooltip(new Tooltip(f.getName()));
        configFilePathLB.setText(f.getAbsolutePath());
        configFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
        // File.lastModified returns 0 for a missing file, so on a first start with no user config
        // file the label shows the time for 0 milliseconds.
        Date lastModified = new Date(f.lastModified());
        // Both date and time use the SHORT style of the default locale.
        configFileSavedLB.setText(
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
    }

}
