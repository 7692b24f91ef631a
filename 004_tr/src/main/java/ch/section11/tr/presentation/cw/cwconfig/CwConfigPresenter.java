/*
 * Edits and stores a configuration that names an Excel configuration workbook and the sheet to use
 * from it. On start it loads a default XML file and copies its values into the form. Only then
 * does it attach change listeners, so the initial fill is not counted as an edit. Edits mark the
 * form dirty by styling the save, save-as and reset buttons, and each load, save and reset clears
 * that flag and styling through handlePostSaveNLoadChanges. A file chosen through load or save-as
 * becomes the target of later plain saves. The labels show the name, path and last-modified time
 * of the file last used.
 */
package ch.section11.tr.presentation.cw.cwconfig;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.fatca2.FatcaXtndXlsmUtils;
import ch.section11.tr.presentation.AbstractCWPresenter;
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
import javafx.scene.control.Alert;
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

public class CwConfigPresenter extends AbstractCWPresenter implements Initializable {
    static final Logger logger = LoggerFactory.getLogger(CwConfigPresenter.class);
    @Inject
    FatcaXlsmUtils xlsmUtils;

    private boolean unsavedConfigChanges = false;
    /**
     * A relative path, so it resolves against the process's current directory; it is loaded at
     * start and is the save target until tmpConfFile is set.
     */
    private File configFile = new File("TR-cwConfig.xml");
    /**
     * Null until a file is loaded or saved as. While set, a plain save writes here instead of to
     * configFile. A cancelled load or save-as dialog leaves it as it is.
     */
    private File tmpConfFile = null; // the conf File to save / load

    // Config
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
        // Load config
        config.loadFromFile(configFile);
        setValuesFromConfig();
        handlePostSaveNLoadChanges();
        setConfigFileInfo(configFile);

        ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                // Only a real change to a non-null value marks the form dirty; setting the same
                // text again is ignored.
                if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
                    handleConfigChanges();
                }
            }
        };
        configExcelTemplateTF.textProperty().addListener(configChangeListener);
        // The sheet box marks the form dirty through its action event rather than the shared
        // change listener.
        configExcelSheetCB.setOnAction(event -> handleConfigChanges());
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    }

    @Override
    public void clearForm() {
    }

    @FXML
    private void handleGenerateTemplateClick() {
        logger.debug("handleGenerateTemplateClick");
        // Starts in the last used folder when one is known, otherwise in the working directory
        // from masterdata.
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel Filename", iniDir, null,
                new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showSaveDialog(manager.getStage());
        if (xlsmFile != null) {
            FatcaXtndXlsmUtils c = new FatcaXtndXlsmUtils();
            List<String> errors = new ArrayList<>();
            // Reads the workbook path and sheet from config, not from the form, so unsaved edits
            // in the fields are not used.
            c.loadXLMSConfigFile(new File(config.getExcelConfigFile()), config.getExcelConfigSheet(), errors);
            // Any error aborts generation, and all errors are shown in one alert, one per line.
            if (!errors.isEmpty()) {
                logger.error("Cannot generate template: {}", errors);
                new Alert(Alert.AlertType.ERROR, String.join("\n", errors)).showAndWait();
                return;
            }
            c.generateExcelTemplateFromConfig(xlsmFile.getAbsolutePath());
        }
    }

    @FXML
    private void handleExcelConfigClick() {
        logger.debug("handleExcelConfigClick");
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel Configuration File", iniDir, null,
                new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());
        if (xlsmFile != null) {
            // setText fires the change listener, so picking a workbook marks the form dirty; the
            // sheet list is then rebuilt from the new workbook and its first sheet is selected.
            configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
            configExcelSheetCB.getItems().clear();
            configExcelSheetCB.getItems().addAll(xlsmUtils.getSheetNamesFromExcel(xlsmFile));
            configExcelSheetCB.getSelectionModel().selectFirst();
        }
    }

    private void saveConfig(File cFile) {
        config.setExcelConfigFile(configExcelTemplateTF.getText());
        // With no sheet selected, config keeps its previous sheet instead of clearing it.
        if (!configExcelSheetCB.getSelectionModel().isEmpty()) {
            config.setExcelConfigSheet(configExcelSheetCB.getSelectionModel().getSelectedItem());
        }
        config.saveConfigurationDataToFile(cFile);
        // Labels are refreshed after writing, so the shown last-modified time belongs to this
        // save.
        setConfigFileInfo(cFile);
    }

    @FXML
    private void handleLoadConfigClick() {
        File iniDir = null;
        String iniName = null;
        // When the default file exists, the dialog opens in its folder with its name filled in;
        // otherwise it opens in the working directory.
        if (configFile.exists()) {
            logger.debug(configFile.getName());
            iniDir = new File(configFile.getAbsolutePath()).getParentFile();
            iniName = configFile.getName();
        } else {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Configuration File", iniDir, iniName,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File chosen = fC.showOpenDialog(manager.getStage());
        // A cancelled dialog changes nothing; a chosen file becomes the target of later plain
        // saves.
        if (chosen != null) {
            tmpConfFile = chosen;
            config.loadFromFile(tmpConfFile);
            setValuesFromConfig();
            setConfigFileInfo(tmpConfFile);
            handlePostSaveNLoadChanges();
        }
    }

    @FXML
    private void handleSaveConfigAsClick() {
        File iniDir = new File(masterdata.getWorkingDirectory());
        initFC("Save Configuration File", iniDir, null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File chosen = fC.showSaveDialog(manager.getStage());
        if (Objects.nonNull(chosen)) {
            // From here on, handleSaveConfiguration writes to this file instead of configFile.
            tmpConfFile = chosen;
            saveConfig(tmpConfFile);
            setConfigFileInfo(tmpConfFile);
            handlePostSaveNLoadChanges();
        }
    }

    @FXML
    private void handleSaveConfiguration() {
        // Writes to the file last loaded or saved as when there is one, otherwise to the default
        // file.
        if (Objects.nonNull(tmpConfFile)) {
            saveConfig(tmpConfFile);
            setConfigFileInfo(tmpConfFile);
        } else {
            saveConfig(configFile);
            setConfigFileInfo(configFile);
        }
        handlePostSaveNLoadChanges();
    }

    @FXML
    private void handleResetConfigClick() {
        // Puts back the values held in config, which are those last loaded or saved, without
        // reading any file again.
        setValuesFromConfig();
        handlePostSaveNLoadChanges();
    }

    private void handleConfigChanges() {
        // Classes are added only on the first change after a save, load or reset. The style list
        // accepts duplicates and one remove takes out a single occurrence, so repeated adds would
        // leave the highlight in place.
        if (!unsavedConfigChanges) {
            saveConfigButton.getStyleClass().add("add-button-med");
            saveAsConfigButton.getStyleClass().add("add-button-med");
            resetConfigButton.getStyleClass().add("remove-button-med");
        }
        unsavedConfigChanges = true;
    }

    /**
     * Refilling the fields can fire the change listeners, so ending with
     * handlePostSaveNLoadChanges clears the dirty state they set.
     */
    public void setValuesFromConfig() {
        configExcelTemplateTF.setText(config.getExcelConfigFile());
        configExcelSheetCB.getItems().clear();
        configExcelSheetCB.getItems().addAll(xlsmUtils.getSheetNamesFromExcel(new File(config.getExcelConfigFile())));
        configExcelSheetCB.getSelectionModel().select(config.getExcelConfigSheet());
        handlePostSaveNLoadChanges();
    }

    private void handlePostSaveNLoadChanges() {
        // Removing a class that is not present has no effect, so this also works when the form is
        // already clean.
        unsavedConfigChanges = false;
        saveConfigButton.getStyleClass().remove("add-button-med");
        saveAsConfigButton.getStyleClass().remove("add-button-med");
        resetConfigButton.getStyleClass().remove("remove-button-med");
    }

    protected void setConfigFileInfo(File f) {
        configFileLB.setText(f.getName());
        configFileLB.setTooltip(new Tooltip(f.getName()));
        configFilePathLB.setText(f.getAbsolutePath());
        configFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
        // File.lastModified returns 0 for a missing file, so the label then shows the start of the
        // epoch; the date and time use the default locale's short format.
        Date lastModified = new Date(f.lastModified());
        configFileSavedLB.setText(DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.SHORT).format(lastModified));
    }

    @Override
    public boolean containsData() {
        return false;
    }

    @Override
    public boolean isValid(List<String> errors) {
        return false;
    }
}
