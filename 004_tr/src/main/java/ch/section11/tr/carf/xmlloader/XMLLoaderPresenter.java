/*
 * Drives the dialog that picks an XML file, analyses it and loads it into the CARF presenter.
 * Choosing a file, through the file chooser or the recent-files list, starts an AnalyzeTask; when
 * it succeeds, it fills in the report type and validator country and enables loading. The Load
 * button runs an XMLLoadTask that builds the tree, can filter it by an XLS list and generate a
 * correction report, and then closes the dialog. The loadNotPossible flag, bound to the Add and
 * Load buttons, is the shared state these steps set. The recent-file list is saved as JSON through
 * Configuration under this class's name.
 */
package ch.section11.tr.carf.xmlloader;

import ch.section11.tr.Manager;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.carf.converter.CountryCodeNameConverter;
import ch.section11.tr.carf.converter.DocumentTypeConverter;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.TreeItemUtils;
import ch.section11.tr.carf.xml.stax.CarfXMLToTreeConverter;
import ch.section11.tr.carf.xml.stax.XMLReportType;
import ch.section11.tr.config.Configuration;
import ch.section11.tr.controller.BaseController;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.error.ErrorLevel;
import ch.section11.xls.SimpleXLSListReader;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.textfield.TextFields;

/**
 * Presenter for the 'XMLLoader' Dialog
 * 
 *
 */
public class XMLLoaderPresenter extends BaseController implements Initializable {


    private static final Logger logger = LogManager.getLogger();

    @FXML
    TextField                 filePath_TF;
    @FXML
    TextField                 dataFilterPath_TF;
    @FXML
    ComboBox<String>          recentFiles_CB;
    @FXML
    ComboBox<String>          countryValidator_CB;
    @FXML
    ComboBox<XMLReportType>   fileType_CB;
    @FXML
    ComboBox<String>          correctionType_CB;
    @FXML
    ProgressIndicator         indicator;
    @FXML
    Label                     fileInfo_LB;
    @FXML
    Label                     warning_LB;
    @FXML
    Button                    addButton;
    @FXML
    Button                    loadButton;
    @FXML
    CheckBox                  excludeData_CB;
    @FXML
    Label                     importInfo_LB;
    @FXML
    ProgressIndicator         importProgress;
    @FXML
    CheckBox                  correctData_CB;


    @Inject
    Manager                 manager;
    @Inject
    ErrorBus                errorBus;

    /**
     * Starts true, so Add and Load stay disabled until an analysis succeeds or a known report type
     * is picked for a non-empty path; a failed analysis and resetForm set it back to true.
     */
    private final BooleanProperty loadNotPossible = new SimpleBooleanProperty(true);
    
    /**
     * Keeps its defaults unless fillData replaces it with the saved JSON; btnLoadClicked writes it
     * back.
     */
    private XMLLoaderConfig config = new XMLLoaderConfig();

    /**
     * Init of the controller
     */
    public void initialize(URL location, ResourceBundle resources) {
        fillData();
        addListener();
        addBindings();
        warning_LB.setText("");
        importInfo_LB.setText("");
    }

    /**
     * add bindings
     */
    private void addBindings() {
        // Both buttons follow loadNotPossible, so code enables them only through that flag;
        // correctionType_CB can be used only while correctData_CB is ticked.
        addButton.disableProperty().bind(loadNotPossible);
        loadButton.disableProperty().bind(loadNotPossible);
        correctionType_CB.disableProperty().bind(correctData_CB.selectedProperty().not());
    }

    /**
     * init data
     */
    private void fillData() {
        // Every report type, UNKNOWN included, can be picked by hand; picking UNKNOWN disables
        // loading through the listener set up in addListener.
        fileType_CB.getItems().addAll(XMLReportType.values());
        // The countries come from the CARF presenter's configuration list, and auto-completion
        // offers the same items while the user types in the editor.
        countryValidator_CB.getItems().addAll(manager.getCARFPresenter().getConfigurationCountryList());
        TextFields.bindAutoCompletion(countryValidator_CB.getEditor(), countryValidator_CB.getItems());

        // fill correction types
        ObservableList<String> docTypeOptions =
            FXCollections.observableArrayList(Arrays.stream(OECDDocTypeIndicEnumType.values())
                                                          .filter(t -> isCorrectionType(t))
                                                          .map(n -> n.value() + ": " + n.description())
                                                          .toArray(String[]::new));
        // Each entry reads "value: description" for one document type that isCorrectionType
        // accepts; btnLoadClicked passes the chosen string to DocumentTypeConverter.
        correctionType_CB.setItems(docTypeOptions);
        // Preselects the first correction type, so the combo box already has a value if the user
        // ticks correctData_CB without choosing one.
        correctionType_CB.getSelectionModel().select(0);
        TextFields.bindAutoCompletion(correctionType_CB.getEditor(), correctionType_CB.getItems());
        
        
        ObjectMapper mapper = new ObjectMapper();
        // The saved configuration is keyed by this class's full name, which is the same key
        // btnLoadClicked saves under.
        Optional<String> jsonConfig = Configuration.getConfig(this.getClass().getName());
        if (jsonConfig.isPresent()) {
            try {
                config = mapper.readValue(jsonConfig.get(), XMLLoaderConfig.class);
                recentFiles_CB.getItems().addAll(config.getRecentFiles());
            } catch (Exception e) {
                logger.error("Cannot parse config", e);
            }
        }
        
    }

    /**
     * check for all correction types except OECD0, OECD1, OECD10 and OECD11
     * 
     * @param t the type to check
     * @return true if OK
     */
    private boolean isCorrectionType(OECDDocTypeIndicEnumType t) {
        // Only the four listed types are rejected; every other constant of the enum counts as a
        // correction type.
        return !t.equals(OECDDocTypeIndicEnumType.OECD_0) &&
               !t.equals(OECDDocTypeIndicEnumType.OECD_1) &&
               !t.equals(OECDDocTypeIndicEnumType.OECD_10) &&
               !t.equals(OECDDocTypeIndicEnumType.OECD_11);
    }

    /**
     * add listener to the application controls
     */
    private void addListener() {
        // Picking a recent file, including the selection made in handleFileSelectClick, copies the
        // path into the text field, resets the form and starts a new analysis.
        recentFiles_CB.valueProperty().addListener((observable, oldValue, newValue) -> {
            filePath_TF.setText(newValue);
            resetForm();
            startAnalyzeTask(newValue);
        });

        fileType_CB.valueProperty().addListener((observable, oldVal, newVal) -> {
            // UNKNOWN always disables loading; any other value, including the null left by
            // clearSelection, enables loading only when the path field is non-empty.
            if (XMLReportType.UNKNOWN.equals(newVal)) {
                loadNotPossible.set(true);
            } else if (!filePath_TF.getText().isEmpty()) {
                loadNotPossible.set(false);
            }
        });

        countryValidator_CB.getEditor().focusedProperty().addListener((observable, oldValue, newValue) -> {
            // Deferred with runLater so that the select-all happens after the focus change has
            // been handled; focus and text are checked again at that later point.
            Platform.runLater(() -> {
                if (countryValidator_CB.getEditor().isFocused() && !countryValidator_CB.getEditor().getText().isEmpty()) {
                    countryValidator_CB.getEditor().selectAll();
                }
            });
        });
    }

    /**
     * start a background task to analyse a XML file based on the name.
     * 
     * @param fileToAnalyze full qualified path to the XML file
     */
    private void startAnalyzeTask(String fileToAnalyze) {
        // A value of -1 makes the ProgressIndicator indeterminate; the success and failure
        // handlers set it to 1 to show completion.
        indicator.setProgress(-1);
        if (fileToAnalyze != null) {
            File tmpFile = new File(fileToAnalyze);
            // A missing file is reported in warning_LB, and no task is started for it.
            if (!tmpFile.exists()) {
                warning_LB.setText("ERROR: file does not exist: " + tmpFile.getName());
                return;
            }

            AnalyzeTask analyzeTask = new AnalyzeTask();
            analyzeTask.setFilePath(fileToAnalyze);

            // Task event handlers run on the JavaFX application thread, so they can update
            // controls directly.
            analyzeTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, (event) -> {
                logger.debug("succeeded task:" + analyzeTask.getFilePath());

                AnalyzeTaskResult result = analyzeTask.getValue();
                // Builds, for example, "Report: <type> for country <code>", or "Report: <type>
                // N/A" when no country was found; an empty type is shown as UNKNOWN.
                fileInfo_LB.setText("Report: "
                                    + result.getXmlReportType().orElse(XMLReportType.UNKNOWN)
                                    + (String) result.getSendingCounty()
                                                     .map(countryCodeType -> " for country " + countryCodeType.value())
                                                     .orElse(" N/A"));

                fileType_CB.getSelectionModel().select(result.getXmlReportType().orElse(XMLReportType.UNKNOWN));
                // Without a sending country the OECD code is selected; the name converter turns
                // the code into the string form that the validator combo box holds.
                countryValidator_CB.getSelectionModel().select(new CountryCodeNameConverter().toString(result.getSendingCounty().orElse(CountryCodeType.OECD)));
                indicator.setProgress(1);

                // Set after the type selection, so it overrides whatever the fileType_CB listener
                // set during that selection.
                loadNotPossible.setValue(false);
            });
            analyzeTask.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, (event) -> {
                logger.error("failed task:" + analyzeTask.getFilePath(), analyzeTask.getException());
                // On failure the form is cleared, and loading stays disabled until another file is
                // analysed successfully.
                resetForm();
                indicator.setProgress(1);
                warning_LB.setText("ERROR: Cannot analyse XML document: " + tmpFile.getName());
                loadNotPossible.setValue(true);
            });
            // Each analysis gets its own Thread; choosing another file starts a new task without
            // cancelling one that is still running.
            new Thread(analyzeTask).start();
        }
    }

    /**
     * clear the data filter path
     */
    @FXML
    void clearFilter() {
        dataFilterPath_TF.clear();
    }

    /**
     * handle click on cancel button
     */
    @FXML
    void btnCancelClicked(ActionEvent event) {
        closeStage(event);
    }


    /**
     * handle click on 'load' button
     */
    @FXML
    void btnLoadClicked(ActionEvent event) {
        // Spins importProgress while the load runs; both handlers set it back to 1.
        importProgress.setProgress(-1);

        XMLLoadTask loadTask = new XMLLoadTask();
        loadTask.setConverter(new CarfXMLToTreeConverter(manager.getCARFPresenter()));
        loadTask.setFilePath(filePath_TF.getText());

        // The validator country is handed to the CARF presenter before the load starts, taken from
        // the current selection, which can be null after resetForm.
        manager.getCARFPresenter().setCurrentValidatorCountry(countryValidator_CB.getSelectionModel().getSelectedItem());

        loadTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, (workerEvent) -> {
            logger.debug("succeeded task:" + loadTask.getFilePath());

            CarfRootTreeItem payload = loadTask.getValue();

            // if provided, filter data with provided data filter
            String dataFilter = dataFilterPath_TF.getText();
            // With an empty filter path the tree is used as loaded; otherwise the entries read
            // from the XLS file and the exclude flag are passed to TreeItemUtils.filter.
            if (!dataFilter.isEmpty()) {
                SimpleXLSListReader simpleXLSListReader = new SimpleXLSListReader();
                List<String> filterEntries = simpleXLSListReader.readData(new File(dataFilter));
                boolean excludeData = excludeData_CB.isSelected();

                payload = TreeItemUtils.filter(loadTask.getValue(), filterEntries, excludeData);
            }
            // The tree, filtered or not, replaces the CARF presenter's root before the correction
            // report step.
            manager.getCARFPresenter().setRoot(payload);
            
            
            // if requested, generate a simple correction file based on the new data
            if (correctData_CB.isSelected()) {
                manager.getCARFPresenter().generateCorrectedReport(DocumentTypeConverter.apply(correctionType_CB.getSelectionModel()
                                                                                                 .getSelectedItem()));
            }

            importProgress.setProgress(1);

            // Closes the dialog using the Load button's ActionEvent, captured from the enclosing
            // method.
            closeStage(event);
        });
        loadTask.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, (workerEvent) -> {
            logger.error("failed task:" + loadTask.getFilePath(), loadTask.getException());

            // Failures are posted to the error bus at INFO level, and the dialog stays open for
            // another attempt.
            errorBus.adError(new ch.section11.tr.error.Error(ErrorLevel.INFO,
                                       null,
                                       loadTask.getException(),
                                       "Analysis of file " + loadTask.getFilePath() + " failed."));
            importProgress.setProgress(1);
        });

        // The configuration is saved before the load thread starts, so the recent files persist
        // even if the load fails.
        try {
            // From here on, config holds the combo box's live item list itself.
            config.setRecentFiles(recentFiles_CB.getItems());
            String json = new ObjectMapper().writeValueAsString(config);
            logger.debug("Saving config: " + json);
            Configuration.saveConfig(this.getClass().getName(), json);
        } catch (JsonProcessingException e) {
            logger.error("Cannot save configuration", e);
        }
        

        
        new Thread(loadTask).start();
    }

    @FXML
    void btnAddClicked(ActionEvent event) {
        // Add only closes the dialog; unlike Load, it starts no task here.
        closeStage(event);
    }

    /**
     * action to show file to load selection
     */
    @FXML
    private void handleDataFilterSelectClick() {

        initFC("Select Data Filter file",
               null,
               null,
               new FileChooser.ExtensionFilter("XLS", "*.xls", "*.xlsm", "*.xlsx"),
               new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsDataFilter = fC.showOpenDialog(manager.getStage());
        // A null result leaves the current filter path unchanged.
        if (xlsDataFilter != null) {
            dataFilterPath_TF.setText(xlsDataFilter.getAbsolutePath());
        }
    }

    /**
     * action to show XML selection
     */
    @FXML
    private void handleFileSelectClick() {
        initFC("Select CRS OECD XML to load",
               null,
               null,
               new FileChooser.ExtensionFilter("XML", "*.xml"),
               new FileChooser.ExtensionFilter("All File", "*.*"));
        File xmlPayload = fC.showOpenDialog(manager.getStage());
        if (xmlPayload != null) {
            filePath_TF.setText(xmlPayload.getAbsolutePath());
            startAnalyzeTask(xmlPayload.getAbsolutePath());
            
            // New paths go to the top of the list and at most nine are kept: nine entries plus a
            // new one make ten, so the last entry is removed. A path already in the list keeps its
            // position and is not selected again.
            if (!recentFiles_CB.getItems().contains(xmlPayload.getAbsolutePath())) {
                recentFiles_CB.getItems().add(0, xmlPayload.getAbsolutePath());
                if (recentFiles_CB.getItems().size() > 9) {
                    recentFiles_CB.getItems().remove(recentFiles_CB.getItems().size() -1);
                }
                // Selecting the new entry fires the recentFiles_CB listener, which resets the form
                // and starts a second analysis of the same file.
                recentFiles_CB.getSelectionModel().select(xmlPayload.getAbsolutePath());
            }
        }
    }


    /**
     * reset the main form before loading new data
     */
    private void resetForm() {
        warning_LB.setText("");
        indicator.setProgress(0);
        // Clearing these selections fires their listeners, so loadNotPossible is set last to leave
        // loading disabled.
        fileType_CB.getSelectionModel().clearSelection();
        countryValidator_CB.getSelectionModel().clearSelection();
        fileInfo_LB.setText("Result: N/A");
        loadNotPossible.setValue(true);
    }


}
