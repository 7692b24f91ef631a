/*
 * Connects a configuration form to a subclass-supplied ConfigModel. At start-up, initialize loads
 * the default file into the model, fills the form and shows the file's name, path and time, and
 * only then attaches the change listeners. The unsavedConfigChanges flag and the highlight style
 * classes on the Save, Save As and Reset buttons mark unsaved edits and are cleared after each
 * load, save or reset. Load and Save As record their file in tmpConfFile, and from then on Save
 * writes there instead of the default file. Saving copies the form into the model before the model
 * writes the file.
 */
package ch.section11.tr.presentation;

import ch.section11.tr.Validateable;
import ch.section11.tr.model.crs.BaseCRSConfig;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared controller logic for the configuration views.
 *
 * <p>The views use the same config widgets (working directory, Excel configuration file,
 * worksheet) and the same Save/Save As/Reset handling. This class holds that common code so the
 * subclasses only contribute what actually differs: which config model backs the form,
 * how sheet names are read from the workbook, and how the preparer template is generated.</p>
 */
public abstract class AbstractCrsConfigPresenter extends AbstractPresenter implements Initializable {

    final static Logger logger = LoggerFactory.getLogger(AbstractCrsConfigPresenter.class);

    @FXML
    protected Button saveConfigButton;
    @FXML
    protected Button saveAsConfigButton;
    @FXML
    protected Button resetConfigButton;

    /**
     * Dirty flag: true from the first detected change until the next load, save or reset. It makes
     * handleConfigChanges add the style classes only once.
     */
    private boolean unsavedConfigChanges = false;

    @FXML
    protected Labeled configFileLB;
    @FXML
    protected Labeled configFilePathLB;
    @FXML
    protected Labeled configFileSavedLB;
    @FXML
    protected TextArea configDetailsArea;

    @FXML
    protected TextField configExcelTemplateTF;
    @FXML
    protected ComboBox<String> configExcelSheetCB;

    /**
     * Default file from the constructor; it is never reassigned here. It is loaded at start-up,
     * sets where the Load dialog opens, and is the Save target until tmpConfFile is set.
     */
    private File configFile;
    /**
     * Null until a Load or Save As succeeds; once set, Save writes to this file rather than
     * configFile.
     */
    private File tmpConfFile = null;

    /**
     * @param defaultConfigFile the default configuration file
     */
    protected AbstractCrsConfigPresenter(File defaultConfigFile) {
        this.configFile = defaultConfigFile;
    }

    /** The configuration model bound to this form. */
    protected abstract ConfigModel model();

    /** Reads the sheet names of the given workbook. */
    protected abstract List<String> readSheetNames(File excelConfigFile);

    /** Generates the preparer Excel template. */
    protected abstract boolean generateTemplate(File excelConfigFile, String sheetName, File targetFile,
                                                List<String> errors);

    /** The working-directory text field of the view, or {@code null} if there is none. */
    protected TextField workingDirField() {
        // Subclasses with a working-directory field override this. With the null default, the
        // listener, save and verification steps skip the working directory.
        return null;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The load result is ignored here, so the form shows whatever the model holds. Listeners
        // are attached last so that filling the form does not mark it as changed.
        model().loadFromFile(configFile);
        setValuesFromConfig();
        handlePostSaveNLoadChanges();
        setConfigFileInfo(configFile);
        addListener();
    }

    /** Populates the form from the loaded configuration. */
    public void setValuesFromConfig() {
        // The subclass's readSheetNames is passed as the reader, so the sheet combo box can be
        // filled from the configured workbook.
        configExcelTemplateTF.setText(model().getExcelConfigFile());
        showConfiguredSheet(configExcelSheetCB, model().getExcelConfigSheet(),
                model().getExcelConfigFile(), this::readSheetNames);
        if (Objects.nonNull(workingDirField())) {
            workingDirField().setText(model().getWorkingDirectory());
        }
        // After initialize, setting the fields above fires the change listeners and marks the form
        // dirty. Clearing the flag at the end means a freshly filled form shows no unsaved
        // changes.
        handlePostSaveNLoadChanges();
    }

    /** Displays the file name, path and last-save time of the given configuration file. */
    protected void setConfigFileInfo(File f) {
        // File.lastModified returns 0 for a missing file, so the saved-time label would then show
        // the epoch in local time.
        configFileLB.setText(f.getName());
        configFileLB.setTooltip(new Tooltip(f.getName()));
        configFilePathLB.setText(f.getAbsolutePath());
        configFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
        Date lastModified = new Date(f.lastModified());
        configFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
    }

    /** On change listeners to enable the save buttons when the configuration changes. */
    private void addListener() {
        // Null values and unchanged values are ignored. An emptied text field still counts as a
        // change, because "" is not null.
        ChangeListener<Object> configChangeListener = (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
                handleConfigChanges();
            }
        };
        if (Objects.nonNull(workingDirField())) {
            workingDirField().textProperty().addListener(configChangeListener);
        }
        configExcelTemplateTF.textProperty().addListener(configChangeListener);
        // The combo box uses an action handler rather than a property listener. Any value change
        // fires it, including programmatic ones such as selectFirst in handleExcelConfigClick.
        configExcelSheetCB.setOnAction(event -> handleConfigChanges());
    }

    private void handleConfigChanges() {
        // getStyleClass is a list that allows duplicates, and handlePostSaveNLoadChanges removes
        // only one copy of each class. Adding the classes only on the first change keeps the two
        // methods balanced.
        if (!unsavedConfigChanges) {
            saveConfigButton.getStyleClass().add("add-button-med");
            saveAsConfigButton.getStyleClass().add("add-button-med");
            resetConfigButton.getStyleClass().add("remove-button-med");
        }
        unsavedConfigChanges = true;
    }

    private void handlePostSaveNLoadChanges() {
        // Removing a class that is not present changes nothing, so this can run in any state.
        unsavedConfigChanges = false;
        saveConfigButton.getStyleClass().remove("add-button-med");
        saveAsConfigButton.getStyleClass().remove("add-button-med");
        resetConfigButton.getStyleClass().remove("remove-button-med");
    }

    /** Initial directory for load/save dialogs: the model's working directory, falling back to the master data. */
    private File modelDirectory() {
        // Models without a working directory return null here, which falls back to the master data
        // directory; an empty string is used as it is.
        String dir = model().getWorkingDirectory();
        return new File(Objects.nonNull(dir) ? dir : masterdata.getWorkingDirectory());
    }

    @FXML
    protected void handleExcelConfigClick() {
        logger.debug("handleExcelConfigClick");
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel Configuration File",
                iniDir, null,
                new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File","*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());
        if (xlsmFile != null) {
            configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
            // The list is cleared first so sheet names from a previously chosen workbook do not
            // remain. On an empty list, selectFirst selects nothing.
            configExcelSheetCB.getItems().clear();
            configExcelSheetCB.getItems().addAll(readSheetNames(xlsmFile));
            sheetNamesLoaded(configExcelSheetCB);
            configExcelSheetCB.getSelectionModel().selectFirst();
        }
    }

    @FXML
    protected void handleWorkingDirFileChooserClick() {
        // The field's current text sets where the dialog opens. Only an existing directory is
        // written back to the field.
        initDC("Select Working Directory", new File(workingDirField().getText()));
        File workDir = dC.showDialog(manager.getStage());
        if (workDir != null && workDir.isDirectory()) {
            workingDirField().setText(workDir.getAbsolutePath());
        }
    }

    @FXML
    protected void handleLoadConfigClick() {
        File iniDir = null;
        String iniName = null;
        // The dialog opens next to the default config file when it exists, even after another file
        // was loaded or saved.
        if (configFile.exists()) {
            logger.debug(configFile.getName());
            iniDir = new File(configFile.getAbsolutePath()).getParentFile();
            iniName = configFile.getName();
        } else {
            iniDir = modelDirectory();
        }
        initFC("Select Configuration File",
                iniDir, iniName,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File","*.*"));
        File chosen = fC.showOpenDialog(manager.getStage());
        if (chosen != null) {
            // On failure the method returns before tmpConfFile changes, so Save keeps its previous
            // target.
            if (!model().loadFromFile(chosen)) {
                showConfigError("Loading Failed!", "The configuration could not be read from "
                        + chosen.getAbsolutePath() + ". The current settings were kept.");
                return;
            }
            // The target is recorded before the form is refilled, so a following Save writes to
            // the loaded file.
            tmpConfFile = chosen;
            setValuesFromConfig();
            setConfigFileInfo(tmpConfFile);
            handlePostSaveNLoadChanges();
        }
    }
    @FXML
    protected void handleResetConfigClick() {
        // Refills the form from the model, not from disk, so edits made since the last load or
        // save are discarded.
        setValuesFromConfig();
        handlePostSaveNLoadChanges();
    }

    @FXML
    protected void handleSaveConfiguration() {
        // Example: after loading other.xml, Save writes other.xml; with nothing loaded or saved
        // as, it writes the default file.
        File target = Objects.nonNull(tmpConfFile) ? tmpConfFile : configFile;
        if (saveConfig(target)) {
            handlePostSaveNLoadChanges();
        }
    }

    @FXML
    protected void handleSaveConfigAsClick() {
        initFC("Save Configuration File",
                modelDirectory(), null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File","*.*"));
        File chosen = fC.showSaveDialog(manager.getStage());
        // The && short-circuits, so a cancelled dialog (null) saves nothing. tmpConfFile changes
        // only after the write succeeds.
        if (Objects.nonNull(chosen) && saveConfig(chosen)) {
            // remember the new location so a subsequent Save updates it
            // instead of silently overwriting the previously loaded file
            tmpConfFile = chosen;
            handlePostSaveNLoadChanges();
        }
    }

    private void showConfigError(String title, String text) {
        // The message also goes into the details area, so it stays visible after the dialog
        // closes.
        configDetailsArea.setText(text);
        manager.showError(title, text, title, "OK");
    }

    @FXML
    protected void handleGenerateTemplateClick() {
        logger.debug("handleGenerateTemplateClick");
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel Filename",
                iniDir, null,
                new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File","*.*"));
        File xlsmFile = fC.showSaveDialog(manager.getStage());
        if (xlsmFile != null) {
            List<String> errors = new ArrayList<String>();
            // Uses the model's values, not the form's, so an Excel path or sheet that was edited
            // but not saved is not used yet.
            boolean written = generateTemplate(new File(model().getExcelConfigFile()),
                    model().getExcelConfigSheet(), xlsmFile, errors);
            // Reports whether the file was written, along with the errors the subclass collected.
            ExcelTemplateResult.show(manager, written, errors, xlsmFile);
        }
    }

    @FXML
    protected void handleCheckConfigClick() {
        StringBuilder errorMessage = new StringBuilder();
        boolean isValid = verifyConfiguration(errorMessage);
        if (isValid) {
            manager.showNotification("Configuration Check", "No issues found!", true);
        } else {
            manager.showWarning("Configuration Check", errorMessage.toString(), "Configuration Check Failed!", "OK");
        }
        // When the check passes, the details area is set to the empty message, which clears
        // earlier findings.
        configDetailsArea.setText(errorMessage.toString());
    }

    /** Validates the working directory (if the view has one) and the Excel configuration. */
    private boolean verifyConfiguration(StringBuilder errorMessage) {
        if (Objects.nonNull(workingDirField())) {
            String dir = workingDirField().getText();
            // Null text is treated as an empty path, and the error line then shows an empty
            // directory name.
            File workingDir = new File(Objects.nonNull(dir) ? dir : "");
            if (!workingDir.exists() || !workingDir.canWrite()) {
                errorMessage.append("Working Directory: " + (Objects.nonNull(dir) ? dir : "")
                        + " does not exists or is write protected\n");
            }
        }
        // An empty Excel path skips both checks. Example: an existing file with no sheet selected
        // appends only the sheet line.
        if (!configExcelTemplateTF.getText().isEmpty()) {
            File excelCon = new File(configExcelTemplateTF.getText());
            if (!excelCon.exists() || !excelCon.isFile()) {
                errorMessage.append("Excel Template Configuration: " + configExcelTemplateTF.getText() + " not valid.\n");
            }
            if (configExcelSheetCB.getSelectionModel().isEmpty()) {
                errorMessage.append("Select a excel template configuration sheet.\n");
            }
        }
        // Valid exactly when no check appended a line.
        return errorMessage.length() == 0;
    }

    /**
     * Copies the view settings into the model and writes it to the given file.
     *
     * @return {@code true} if the configuration was saved
     */
    protected boolean saveConfig(File cFile) {
        // The form values are copied into the model first. The sheet is overwritten only when one
        // is selected; otherwise the model keeps its previous sheet.
        if (Objects.nonNull(workingDirField())) {
            model().setWorkingDirectory(workingDirField().getText());
        }
        model().setExcelConfigFile(configExcelTemplateTF.getText());
        if (!configExcelSheetCB.getSelectionModel().isEmpty()) {
            model().setExcelConfigSheet(configExcelSheetCB.getSelectionModel().getSelectedItem());
        }
        // On failure the file labels are not updated and false is returned, so callers keep the
        // dirty state.
        if (!model().saveConfigurationDataToFile(cFile)) {
            showConfigError("Saving Failed!", "The configuration could not be written to "
                    + cFile.getAbsolutePath() + ". Check that the folder exists and is writable; "
                    + "the previous file (if any) was left unchanged.");
            return false;
        }
        // Refreshes the labels so the saved-time label shows the file's new modification time.
        setConfigFileInfo(cFile);
        return true;
    }

    /**
     * These three overrides are empty, so their base-class hooks do nothing for the configuration
     * views.
     */
    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    }

    @Override
    public void clearForm() {
    }

    /**
     * Abstraction over the configuration model, so each subclass supplies a thin
     * implementation delegating to its model.
     */
    protected interface ConfigModel {
        /** Path of the Excel template file used for the preparer template generation. */
        String getExcelConfigFile();
        /** Sheet name of the Excel template used for the preparer template generation. */
        String getExcelConfigSheet();
        void setExcelConfigFile(String excelConfigFile);
        void setExcelConfigSheet(String excelConfigSheet);
        boolean loadFromFile(File file);
        boolean saveConfigurationDataToFile(File file);
        /** The configured working directory. Models without one return {@code null}. */
        default String getWorkingDirectory() { return null; }
        /** Updates the working directory. Models without one ignore the call. */
        default void setWorkingDirectory(String newWorkingDirectory) { }

        /** Adapts a {@link BaseCRSConfig} model. */
        static ConfigModel of(BaseCRSConfig<?> c) {
            // An anonymous adapter that forwards each call to c. It overrides both default
            // working-directory methods, so the BaseCRSConfig directory is read and written
            // instead of being treated as absent.
            return new ConfigModel() {
                public String getExcelConfigFile() { return c.getExcelConfigFile(); }
                public String getExcelConfigSheet() { return c.getExcelConfigSheet(); }
                public void setExcelConfigFile(String v) { c.setExcelConfigFile(v); }
                public void setExcelConfigSheet(String v) { c.setExcelConfigSheet(v); }
                public boolean loadFromFile(File f) { return c.loadFromFile(f); }
                public boolean saveConfigurationDataToFile(File f) { return c.saveConfigurationDataToFile(f); }
                public String getWorkingDirectory() { return c.getWorkingDirectory(); }
                public void setWorkingDirectory(String d) { c.setWorkingDirectory(d); }
            };
        }
    }
}
