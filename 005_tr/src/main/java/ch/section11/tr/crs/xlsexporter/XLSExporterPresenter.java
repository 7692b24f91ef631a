package ch.section11.tr.crs.xlsexporter;

import ch.section11.tr.Manager;
import ch.section11.tr.config.Configuration;
import ch.section11.tr.controller.BaseController;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.fatcaxml2.FATCAOECD;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.HostServices;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the view exporting the CRS or FATCA report to an XLS
 * template.
 *
 */
public class XLSExporterPresenter extends BaseController implements Initializable {

  static final Logger logger = LoggerFactory.getLogger(XLSExporterPresenter.class);

  @FXML
  TextField filePath_TF; // Value injected by FXMLLoader
  @FXML
  ComboBox<String> recentFiles_CB; // Value injected by FXMLLoader
  @FXML
  ProgressIndicator indicator; // Value injected by FXMLLoader
  @FXML
  Label warning_LB;   // Value injected by FXMLLoader
  @FXML
  Label fileInfo_LB;   // Value injected by FXMLLoader

  @Inject
  HostServices hostServices;

  @Inject
  Manager manager;

  /**
   * This caps the recent file list; see the handling in handleSelectExportFileClick.
   */
  private int maxRecentListSize = 10;

  // Model start
  private XLSExporterConfig config = new XLSExporterConfig();

  // Model end

  /**
   * Initializes the controller class.
   */
  @Override
  public void initialize(URL url, ResourceBundle rb) {
    addListener();
    fillData();
    // This must come after fillData, because fillData may replace config. Binding earlier would
    // tie the field to the discarded default config.
    bind();
    warning_LB.setText("");
  }

  private void addListener() {
    recentFiles_CB.valueProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
      // Picking a recent file copies its path into the text field and, through the binding, into
      // config.lastFile.
      if (newValue != null) {
        filePath_TF.setText(newValue);
      }
    });
  }

  /**
   * Load the saved configuration and fill the recent file list.
   */
  private void fillData() {
    ObjectMapper mapper = new ObjectMapper();
    // Get the config json string from preferences
    Optional<String> jsonConfig = Configuration.getConfig(this.getClass().getName());
    // if config exists
    if (jsonConfig.isPresent()) {
      try {
        // convert it to data class
        config = mapper.readValue(jsonConfig.get(), XLSExporterConfig.class);
        fillRecentFileList();
      } catch (Exception e) {
        logger.error("Cannot parse config", e);
      }
    }
  }

  /**
   * Fill model for top combobox with the files, there is a filter which
   * should filter out any value that points to a directory.
   */
  private void fillRecentFileList() {
    recentFiles_CB.getItems().clear();
    recentFiles_CB.getItems().addAll(
	        config.getRecentFiles().stream()
			      .filter(p -> !new File(p).isDirectory())
	              .collect(Collectors.toList()));
  }

  /**
   * Bind UI elements to model.
   */
  private void bind() {
    // Bind the input field (textfield) to lastFile property
    filePath_TF.textProperty().bindBidirectional(config.lastFileProperty());
  }

  @FXML
  private void handleSelectExportFileClick() {
    initFC("Select target XLS file to save", null, null,
        new FileChooser.ExtensionFilter("XLSM", "*.xlsm"),
        new FileChooser.ExtensionFilter("All File", "*.*"));
    // The result is null when the dialog is cancelled.
    File xmlPayload = fC.showSaveDialog(manager.getStage());
    if (xmlPayload != null) {
      filePath_TF.setText(xmlPayload.getAbsolutePath());

      // A path already in the list is not added again. When the list is full, the oldest entry at
      // index 0 is dropped first. For example, 10 entries plus a new path still gives 10, with the
      // new path last.
      if (!config.getRecentFiles().contains(xmlPayload.getAbsolutePath())) {
        // if the arrayList max is reached, remove first
        if (config.getRecentFiles().size() == maxRecentListSize)
          config.getRecentFiles().remove(0);
        // add imported into arraylist
        config.getRecentFiles().add(xmlPayload.getAbsolutePath());
      }
      // Update recent file list
      fillRecentFileList();
    }
  }

  @FXML
  void btnCancelClicked(ActionEvent event) {
    closeStage(event);
  }

  @FXML
  void btnExportClicked(ActionEvent event) {
    // -1 makes the indicator indeterminate. Every path below sets it back to 1.
    indicator.setProgress(-1);

    // Save data to preferences
    ObjectMapper mapper = new ObjectMapper();
    try {
        String json = mapper.writeValueAsString(config);
        logger.debug("Saving config: " + json);
        // The config is saved before exporting, so the path and recent list are kept even if the
        // export fails or is declined.
        Configuration.saveConfig(this.getClass().getName(), json);
    } catch (JsonProcessingException e) {
        logger.error("Cannot save configuration", e);
    }

    if (isCRS) {
      exportCRS(event);
    } else {
      exportFATCA(event);
    }
  }

  private void exportFATCA(ActionEvent event) {
    FatcaXLSExportTask exportTask = new FatcaXLSExportTask();
    exportTask.setFilePath(filePath_TF.getText());

    FATCAOECD fatcaRoot = manager.getForm8966Presenter().generateFatcaOECD(false, false, false);
    exportTask.setFatcaRoot(fatcaRoot);

    // A report can reference several reporting FIs, the Excel export writes
    // only the first one, so the user is asked before the export starts.
    final int exportedElectronicFilings = fatcaRoot != null
	    && fatcaRoot.getFATCA() != null ? fatcaRoot.getFATCA().size() : 0;
    final boolean severalElectronicFilings = exportedElectronicFilings > 1;
    if (severalElectronicFilings
        && !manager.showConfirmation(
            "Excel Export",
            "The report contains " + exportedElectronicFilings
                + " reporting FIs. The Excel export writes only the first "
                + "reporting FI; the others are not exported. Exporting several "
                + "reporting FIs into one workbook is planned for a later release.",
            "Only the first reporting FI can be exported.",
            "Continue")) {
      // The user declined: the task is never started and the window stays open.
      indicator.setProgress(1);
      return;
    }

    // Worker state handlers run on the FX thread, so labels may be updated here.
    exportTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, (t) -> {
      logger.debug("succeeded task:" + exportTask.getFilePath());
      Boolean value = exportTask.getValue();
      if (value) {
        fileInfo_LB.setText("Result: OK");
        warning_LB.setText("");
        manager.showNotification(
            "Excel Export",
            "The Excel file was created: " + new File(exportTask.getFilePath()).getName()
                + (severalElectronicFilings
                ? System.lineSeparator() + "Only the first reporting FI was exported."
                : ""),
            true);
        // The window closes only on success. On failure it stays open so the export can be
        // retried.
        closeStage(event);
      } else {
        showExportFailure(exportTask.getErrors());
      }
      indicator.setProgress(1);
    });

    exportTask.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, (t) -> {
      // The worker swallows the unexpected exception, without this the
      // export would end without any user feedback
      logger.error("failed task:" + exportTask.getFilePath(), exportTask.getException());
      indicator.setProgress(1);
      fileInfo_LB.setText("Result: Export failed");
      warning_LB.setText(failureText(exportTask.getException()));
    });

    // Only the file writing runs on this thread. The root above was generated on the FX thread.
    Thread thread = new Thread(exportTask);
    thread.start();
  }

  private void exportCRS(ActionEvent event) {
    CrsXLSExportTask exportTask = new CrsXLSExportTask();
    exportTask.setFilePath(filePath_TF.getText());
    // This collects the messages of the report generation, kept apart from the task's own errors.
    final ArrayList<String> errors = new ArrayList<>();
    CRSOECD crsRoot = manager.getCRSPresenter().generateCRSOECD(false, errors);
    exportTask.setCrsRoot(crsRoot);

    // The Excel template can hold only one reporting FI (see the FATCA
    // export above).
    final int exportedGroups = crsRoot != null && crsRoot.getCrsBody() != null
	    ? crsRoot.getCrsBody().size() : 0;
    final boolean severalGroups = exportedGroups > 1;
    if (severalGroups
        && !manager.showConfirmation(
            "Excel Export",
            "The report contains " + exportedGroups
                + " reporting FIs. The Excel export writes only the first "
                + "reporting FI; the others are not exported. Exporting several "
                + "reporting FIs into one workbook is planned for a later release.",
            "Only the first reporting FI can be exported.",
            "Continue")) {
      indicator.setProgress(1);
      return;
    }

    exportTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, (t) -> {
      logger.debug("succeeded task:" + exportTask.getFilePath());
      Boolean value = exportTask.getValue();
      if (value) {
        fileInfo_LB.setText("Result: OK");
        warning_LB.setText("");
        // Show the messages of the report generation once the file was
        // written, so the user can check the report data.
        if (!errors.isEmpty()) {
          manager.showWarning("Excel Export", String.join(System.lineSeparator(), errors),
              "The Excel file was created. Please check the report data:", "OK");
        }
        manager.showNotification(
            "Excel Export",
            "The Excel file was created: " + new File(exportTask.getFilePath()).getName()
                + (severalGroups
                ? System.lineSeparator() + "Only the first reporting FI was exported."
                : ""),
            true);
        closeStage(event);
      } else {
        showExportFailure(withReportMessages(errors, exportTask.getErrors()));
      }
      indicator.setProgress(1);
    });

    exportTask.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, (t) -> {
      // The worker swallows the unexpected exception, without this the
      // export would end without any user feedback
      logger.error("failed task:" + exportTask.getFilePath(), exportTask.getException());
      indicator.setProgress(1);
      fileInfo_LB.setText("Result: Export failed");
      warning_LB.setText(failureText(exportTask.getException()));
    });

    Thread thread = new Thread(exportTask);
    thread.start();
  }

  /**
   * The messages of the report generation shown after a failed export, too,
   * appended to the errors of the export itself.
   *
   * @param reportMessages the messages of the report generation
   * @param exportErrors the messages of the export itself
   *
   * @return the combined error messages
   */
  static List<String> withReportMessages(final List<String> reportMessages,
                                         final List<String> exportErrors) {
    // The export errors are copied, so the task's list is never modified.
    final List<String> errors = new ArrayList<>(exportErrors);
    if (!reportMessages.isEmpty()) {
      // This keeps a failure line ahead of the heading, because the first entry is shown in the
      // label. For example, no export errors and report messages ["a"] give ["Result: Export
      // failed", "Messages while building the report:", "a"].
      if (errors.isEmpty()) {
        errors.add("Result: Export failed");
      }
      errors.add("Messages while building the report:");
      errors.addAll(reportMessages);
    }
    return errors;
  }

  /**
   * User feedback for an export whose task finished with result false: top
   * label plus the task errors as error dialog.
   *
   * @param errors the task errors
   */
  private void showExportFailure(final List<String> errors) {
    fileInfo_LB.setText("Result: Export failed");
    // With no errors, only the labels are set and no dialog is shown.
    if (errors.isEmpty()) {
      warning_LB.setText("Result: Export failed");
      return;
    }
    // The label shows the first entry, and the dialog shows them all.
    warning_LB.setText(errors.get(0));
    manager.showError(
        "Excel Export", 
	String.join(System.lineSeparator(), errors),
	"The Excel file could not be created:", 
	"OK");
  }

  /**
   * The top label text for an exception swallowed by the worker: some
   * exceptions have no message, and a blank label hides that the export
   * stopped.
   *
   * @param failure the swallowed exception, may be null
   *
   * @return the message to show, never blank
   */
  static String failureText(final Throwable failure) {
    if (Objects.isNull(failure)) {
      return "The Excel export stopped unexpectedly, see the log file.";
    }
    final String message = failure.getMessage();
    // A blank message falls back to the class name, for example "The Excel export stopped
    // unexpectedly (NullPointerException), see the log file."
    if (Objects.isNull(message) || message.trim().isEmpty()) {
      return "The Excel export stopped unexpectedly ("
             + failure.getClass().getSimpleName() + "), see the log file.";
    }
    return message;
  }

  // Flag is it CRS for XLS to be exported
  private boolean isCRS = true;

  public boolean isCRS() {
    return isCRS;
  }

  /**
   * This must be set before the export button is clicked. The default true exports CRS.
   */
  public void setCRS(boolean CRS) {
    isCRS = CRS;
  }

}
