/*
 * A JavaFX dialog controller that lets the user choose a CARF XML file, analyses it in the
 * background, and then loads it into the CARF presenter's tree. A file arrives either from the
 * file chooser or from the recent-files combo, and both routes call startAnalyzeTask. When
 * analysis succeeds, the dialog shows the report type and sending country, preselects the file
 * type and validator, and enables loading. btnLoadClicked saves the recent-files list as JSON
 * under the class name, then runs the load task. Its success handler converts the document, sets
 * it as the presenter root and, if requested, generates a corrected report. The loadNotPossible
 * flag is shared across these handlers and gates the add and load buttons.
 */
package ch.section11.tr.carf.xmlloader;

import ch.section11.tr.Manager;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.carf.configuration.CarfReportingScope;
import ch.section11.tr.carf.converter.CountryCodeNameConverter;
import ch.section11.tr.carf.converter.DocumentTypeConverter;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.xml.stax.CarfXMLToTreeConverter;
import ch.section11.tr.carf.xml.stax.XMLReportType;
import ch.section11.tr.config.Configuration;
import ch.section11.tr.controller.BaseController;
import ch.section11.tr.error.Error;
import ch.section11.tr.error.ErrorBus;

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

import static ch.section11.tr.carf.OECDDocTypeIndicEnumType.OECD_0;
import static ch.section11.tr.carf.OECDDocTypeIndicEnumType.OECD_1;
import static ch.section11.tr.carf.OECDDocTypeIndicEnumType.OECD_10;
import static ch.section11.tr.carf.OECDDocTypeIndicEnumType.OECD_11;
import static ch.section11.tr.carf.xml.stax.XMLReportType.UNKNOWN;
import static ch.section11.tr.error.ErrorLevel.INFO;
import static ch.section11.tr.error.ErrorLevel.SEVERE;

public class XMLLoaderPresenter extends BaseController implements Initializable {
    private static final Logger logger = LogManager.getLogger();
    @FXML
    TextField filePath_TF;
    @FXML
    ComboBox<String> recentFiles_CB;
    @FXML
    ComboBox<String> countryValidator_CB;
    @FXML
    ComboBox<XMLReportType> fileType_CB;
    @FXML
    ComboBox<String> correctionType_CB;
    @FXML
    ProgressIndicator indicator;
    @FXML
    Label fileInfo_LB;
    @FXML
    Label warning_LB;
    @FXML
    Button addButton;
    @FXML
    Button loadButton;
    @FXML
    Label importInfo_LB;
    @FXML
    ProgressIndicator importProgress;
    @FXML
    CheckBox correctData_CB;

    @Inject
    Manager manager;

    @Inject
    ErrorBus errorBus;

    /**
     * Starts true so both buttons are disabled until an analysis succeeds; analysis failure, an
     * UNKNOWN type choice and resetForm set it back to true.
     */
    private final BooleanProperty loadNotPossible = new SimpleBooleanProperty(true);

    /**
     * Stays a default instance unless the stored JSON parses; its recent-files list is overwritten
     * from the combo each time a load starts.
     */
    private XMLLoaderConfig config = new XMLLoaderConfig();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        fillData();
        addListener();
        addBindings();
        warning_LB.setText("");
        importInfo_LB.setText("");
    }

    private void addBindings() {
        addButton.disableProperty().bind(loadNotPossible);
        loadButton.disableProperty().bind(loadNotPossible);
        // The correction type can only be chosen while the correct-data box is ticked, and
        // btnLoadClicked reads it only in that case.
        correctionType_CB.disableProperty().bind(correctData_CB.selectedProperty().not());
    }
    private void fillData() {
        fileType_CB.getItems().addAll(
                XMLReportType.values()
        );
        // The same item list backs both the dropdown and the autocompletion popup.
        countryValidator_CB.getItems().addAll(manager.getCARFPresenter().getConfigurationCountryList());
        TextFields.bindAutoCompletion(countryValidator_CB.getEditor(), countryValidator_CB.getItems());

        // Each option reads "value: description" for every document type that isCorrectionType
        // accepts; DocumentTypeConverter later turns the chosen string back into a type.
        ObservableList<String> docTypeOptions =
                FXCollections.observableArrayList(
                        Arrays.stream(OECDDocTypeIndicEnumType.values())
                                .filter(t -> isCorrectionType(t))
                                .map(n -> n.value()+": "+n.description()).toArray(String[]::new)
                );
        correctionType_CB.setItems(docTypeOptions);
        correctionType_CB.getSelectionModel().select(0);
        TextFields.bindAutoCompletion(correctionType_CB.getEditor(), correctionType_CB.getItems());
        ObjectMapper mapper = new ObjectMapper();
        // Any parse failure is only logged, leaving the default config and an empty recent-files
        // combo.
        Optional<String> jsonConfig = Configuration.getConfig(getClass().getName());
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
     * Rejects exactly OECD_0, OECD_1, OECD_10 and OECD_11; every other document type counts as a
     * correction type.
     */
    private boolean isCorrectionType(OECDDocTypeIndicEnumType t) {
        return (!t.equals(OECD_0) && !t.equals(OECD_1) && !t.equals(OECD_10) && !t.equals(OECD_11));
    }
    private void addListener() {
        // Picking a recent path copies it into the text field, clears the previous result and
        // starts a fresh analysis; a null value skips analysis after the indicator is set to
        // indeterminate.
        recentFiles_CB.valueProperty().addListener((observable, oldValue, newValue) -> {
            filePath_TF.setText(newValue);
            resetForm();
            startAnalyzeTask(newValue);
        });
        // A null value, which clearSelection produces, matches neither branch and leaves the flag
        // unchanged; a known type enables loading only when a path is present.
        fileType_CB.valueProperty().addListener((observable, oldVal, newVal) -> {
            if (UNKNOWN.equals(newVal)) {
                loadNotPossible.set(true);
            } else if (!filePath_TF.getText().isEmpty()) {
                loadNotPossible.set(false);
            }
        });
        // Deferring with runLater and checking focus again means select-all applies only if the
        // editor still has focus once the focus change has been handled.
        countryValidator_CB.getEditor().focusedProperty().addListener(
                (observable, oldValue, newValue) -> Platform.runLater(
                        () -> {
                            if (countryValidator_CB.getEditor().isFocused()) {
                                if (!countryValidator_CB.getEditor().getText().isEmpty()) countryValidator_CB.getEditor().selectAll();
                            }
                        })
        );
    }

    /**
     * Converts the country code to its display name and keeps it only if the validator list
     * contains it. An empty Optional, a null list or an unknown name all yield the OECD scope key.
     * For example, a sending country whose name is missing from the list still validates against
     * OECD.
     */
    public static String preselectValidator(Optional<CountryCodeType> sendingCountry, List<String> validatorKeys) {
        Optional<String> countryName = sendingCountry
                .map(cc -> new CountryCodeNameConverter().toString(cc))
                .filter(name -> validatorKeys != null && validatorKeys.contains(name));
        return countryName.orElse(CarfReportingScope.OECD.key());       // default validation if sending country is not found in validator (list) itself
    }

    private void startAnalyzeTask(String fileToAnalyze) {
        // A value of -1 makes the indicator indeterminate while the file is checked and analysed.
        indicator.setProgress(-1);
        if (fileToAnalyze != null) {
            File tmpFile = new File(fileToAnalyze);
            if (!tmpFile.exists()) {
                warning_LB.setText("ERROR: file does not exist: " + tmpFile.getName());
                return;
            }
            AnalyzeTask analyzeTask = new AnalyzeTask();
            analyzeTask.setFilePath(fileToAnalyze);
            analyzeTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, event -> {
                logger.debug("succeeded task:" + analyzeTask.getFilePath());
                AnalyzeTaskResult result = analyzeTask.getValue();
                // With a detected type but no sending country, the label reads "Report: <type>
                // N/A"; a missing type shows UNKNOWN.
                fileInfo_LB.setText("Report: " +
                        result.getXmlReportType().orElse(UNKNOWN) +
                        result.getSendingCounty().map(
                                countryCodeType -> " for country " + countryCodeType.value()).orElse(" N/A")
                );
                fileType_CB.getSelectionModel().select(result.getXmlReportType().orElse(XMLReportType.UNKNOWN));
                countryValidator_CB.getSelectionModel().select(preselectValidator(result.getSendingCounty(), countryValidator_CB.getItems()));
                indicator.setProgress(1.0);
                // This runs after the type selection, so it re-enables loading even when the type
                // listener has just disabled it for UNKNOWN.
                loadNotPossible.setValue(false);
            });
            analyzeTask.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, event -> {
                logger.error("failed task:" + analyzeTask.getFilePath(), analyzeTask.getException());
                // The form is reset first, so the warning set below is the only message left
                // showing.
                resetForm();
                indicator.setProgress(1.0);
                warning_LB.setText("ERROR: Cannot analyse XML document: " + tmpFile.getName());
                loadNotPossible.setValue(true);
            });
            // The analysis runs on its own plain thread, and the results are applied only in the
            // handlers registered above.
            new Thread(analyzeTask).start();
        }
    }

    @FXML
    void btnCancelClicked(ActionEvent event) {
        closeStage(event);
    }

    @FXML
    void btnLoadClicked(ActionEvent event) {
        importProgress.setProgress(-1);
        XMLLoadTask loadTask = new XMLLoadTask();
        loadTask.setFilePath(filePath_TF.getText());
        // The chosen validator country is stored on the presenter before the load starts, not
        // inside the success handler.
        manager.getCARFPresenter().setCurrentValidatorCountry(countryValidator_CB.getSelectionModel().getSelectedItem());
        loadTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, workerEvent -> {
            logger.debug("succeeded task:" + loadTask.getFilePath());
            CarfXMLToTreeConverter converter = new CarfXMLToTreeConverter(manager.getCARFPresenter());
            CarfRootTreeItem payload = converter.applyDocument(loadTask.getValue(), loadTask.getFilePath());
            // A non-null read problem aborts the load: the error is reported as SEVERE, a
            // notification is shown, and the dialog stays open without changing the root.
            if (converter.getReadProblem() != null) {
                errorBus.adError(new Error(SEVERE, null, "File " + loadTask.getFilePath() + ": " + converter.getReadProblem()));
                manager.showNotification(
                        "Load CARF XML",
                        "File not loaded:\n" + loadTask.getFilePath() + "\n" + converter.getReadProblem(),
                        false);
                importProgress.setProgress(1.0);
                return;
            } else {
                manager.getCARFPresenter().setRoot(payload);
                // A schema version other than 1.5 is loaded anyway, with only an INFO notice.
                if (converter.isOtherSchemaVersion()) {
                    errorBus.adError(new Error(INFO, null,
                            "File " + loadTask.getFilePath() + " uses CARF XML version " +
                                    converter.getSchemaVersion() + "; TRSuite exports it as CARF XML " +
                                    "1.5" + "."
                    ));
                }
                if (correctData_CB.isSelected()) {
                    // The selected "value: description" string is converted back into a document
                    // type for the corrected report.
                    manager.getCARFPresenter().generateCorrectedReport(
                            DocumentTypeConverter.apply(correctionType_CB.getSelectionModel().getSelectedItem())
                    );
                }
            }
            importProgress.setProgress(1.0);
            // Only this success path closes the dialog; both error paths leave it open.
            closeStage(event);
        });
        loadTask.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, workerEvent -> {
            logger.error("failed task:" + loadTask.getFilePath(), loadTask.getException());
            // A failed load task is reported at INFO level, with its exception attached.
            errorBus.adError(
                    new Error(INFO, null, loadTask.getException(),
                            "Analysis of file " + loadTask.getFilePath() + " failed."
                    ));
            importProgress.setProgress(1.0);
        });
        try {
            // The recent-files list is saved before the load thread starts, whatever the load
            // result; a serialization failure is only logged and the load continues.
            config.setRecentFiles(recentFiles_CB.getItems());
            String json = new ObjectMapper().writeValueAsString(config);
            logger.debug("Saving config: " + json);
            Configuration.saveConfig(getClass().getName(), json);
        } catch (JsonProcessingException e) {
            logger.error("Cannot save configuration", e);
        }
        new Thread(loadTask).start();
    }

    @FXML
    void btnAddClicked(ActionEvent event) {
        // Adding only closes the dialog, as cancel does.
        closeStage(event);
    }

    @FXML
    private void handleFileSelectClick() {
        initFC("Select CRS OECD XML to load", null, null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*")
        );
        File xmlPayload = fC.showOpenDialog(manager.getStage());
        if (xmlPayload != null) {
            filePath_TF.setText(xmlPayload.getAbsolutePath());
            startAnalyzeTask(xmlPayload.getAbsolutePath());
            // A new path goes to the front of the list; a path already listed is neither moved nor
            // re-selected. After the insert, one trailing entry is dropped when the size exceeds
            // 9, so 9 entries plus a new one end as 9.
            if (!recentFiles_CB.getItems().contains(xmlPayload.getAbsolutePath())) {
                recentFiles_CB.getItems().add(0, xmlPayload.getAbsolutePath());
                if (recentFiles_CB.getItems().size() > 9) {
                    recentFiles_CB.getItems().remove(recentFiles_CB.getItems().size() - 1);
                }
                recentFiles_CB.getSelectionModel().select(xmlPayload.getAbsolutePath());
            }
        }
    }

    /**
     * Returns the dialog to its state before analysis, with both buttons disabled; clearing the
     * file type gives a null value, which the type listener ignores.
     */
    private void resetForm() {
        warning_LB.setText("");
        indicator.setProgress(0);
        fileType_CB.getSelectionModel().clearSelection();
        countryValidator_CB.getSelectionModel().clearSelection();
        fileInfo_LB.setText("Result: N/A");
        loadNotPossible.setValue(true);
    }

 }
