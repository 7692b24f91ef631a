/*
 * JavaFX presenter for the XML export dialog. During initialize it wires the recent-files combo to
 * the path field, restores the saved exporter config (the recent-file list) from Configuration
 * under this class name, and enables Export only while a path is entered. On export it builds the
 * XML on the calling thread, adds the country's limit checks, and stops on any hard rule.
 * Otherwise it hands the finished payload to an XMLExportTask on a new thread, whose event
 * handlers report the outcome in the labels.
 */
package ch.section11.tr.carf.xmlexporter;

import ch.section11.tr.Manager;
import ch.section11.tr.carf.configuration.CarfConfiguration;
import ch.section11.tr.carf.configuration.CarfReportingScope;
import ch.section11.tr.carf.xml.TreeToXMLConverterFactory;
import ch.section11.tr.carf.xml.stax.XMLReportType;
import ch.section11.tr.config.Configuration;
import ch.section11.tr.controller.BaseController;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.validator.filename.FileNameRules;
import ch.section11.tr.xml.ExportSequenceGuard;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.HostServices;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XMLExporterPresenter extends BaseController implements Initializable {

	private static final Logger logger = LogManager.getLogger();

	@FXML
	TextField filePath_TF;
	@FXML
	Label filePath_LB;
	@FXML
	Label countryValidator_LB;
	@FXML
	ComboBox<String> recentFiles_CB;
	@FXML
	ComboBox<XMLReportType> fileType_CB;
	@FXML
	Button exportButton;
	@FXML
	Label fileInfo_LB;
	@FXML
	Label warning_LB;
	@FXML
	ProgressIndicator indicator;

	@Inject
	HostServices hostServices;
	@Inject
	Manager manager;
	@Inject
	ErrorBus errorBus;
	
	/**
	 * Cap on the recent-file list. Once the list holds this many entries, the oldest entry (index
	 * 0) is dropped before a new one is added.
	 */
	private int maxRecentListSize = 10;
	/**
	 * Shared through bind() by the path label and the path field's prompt text.
	 */
	private StringProperty labelText = new SimpleStringProperty("Export File Path");
	/**
	 * Default instance, used when no stored config exists or the stored JSON fails to parse.
	 * handleSelectExportFileClick changes its recent list in place.
	 */
	private XMLExporterConfig config = new XMLExporterConfig();

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		addListener();
		fillData();
		bind();
	}

	private void addListener() {
		// Update the selected path in the text field
		recentFiles_CB.valueProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			// The null guard keeps the current path text when the combo's value is cleared.
			if (newValue != null) {
				filePath_TF.setText(newValue);
			}

		});
	}

	private void fillRecentFileList() {

		// Directory paths are hidden from the combo only; they stay in the config's list.
		recentFiles_CB.getItems().clear();
		recentFiles_CB.getItems().addAll(
				config.getRecentFiles().stream().filter(p -> !new File(p).isDirectory()).collect(Collectors.toList()));
	}

	private void bind() {
		filePath_LB.textProperty().bind(labelText);
		filePath_TF.promptTextProperty().bind(labelText);

		// Keeps btnExportClicked from running with an empty target path.
		exportButton.disableProperty().bind(filePath_TF.textProperty().isEmpty());
	}

	private void fillData() {
		warning_LB.setText("");

		fileType_CB.getItems().addAll(XMLReportType.values());
		fileType_CB.getSelectionModel().select(XMLReportType.CARF);

		// The dialog can still open without a manager or CARF presenter; the country label then
		// stays unset.
		if(null != manager && manager.getCARFPresenter()!=null) {
			setCountryValidatorLabel(manager.getCARFPresenter().getCurrentValidatorCountryAsString());
		}

	    //	hydrate configuration
		ObjectMapper mapper = new ObjectMapper();
		Optional<String> jsonConfig = Configuration.getConfig(this.getClass().getName());
		if (jsonConfig.isPresent()) {
			try {
				// On a parse failure the default config stays in place and the combo is not
				// filled; the error is only logged.
				config = mapper.readValue(jsonConfig.get(), XMLExporterConfig.class);
				fillRecentFileList();
			} catch (Exception e) {
				logger.error("Cannot parse config", e);
			}
		}
	}

	public void setCountryValidatorLabel(String label) {
		countryValidator_LB.setText("Country Validator: " + label);
	}

	@FXML
	private void handleSelectExportFileClick() {
		// Configure the file chooser
		initFC("Select target XML to save report", null, proposedFileName(),
				new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

		// Returns null when the user cancels, and the path is then left unchanged.
		File xmlPayload = fC.showSaveDialog(manager.getStage());

		if (xmlPayload != null) {
			filePath_TF.setText(xmlPayload.getAbsolutePath());
			// A path already in the list is neither added again nor moved. With 10 entries, a new
			// path removes entry 0 and is appended, so the size stays 10.
			if (!config.getRecentFiles().contains(xmlPayload.getAbsolutePath())) {
				if (config.getRecentFiles().size() == maxRecentListSize) {
					config.getRecentFiles().remove(0);
				}
				config.getRecentFiles().add(xmlPayload.getAbsolutePath());
			}
			fillRecentFileList();
		}
	}

	/**
	 * Proposed export file name per the country's file-name rule: the trimmed
	 * MessageSpec/MessageRefId plus ".xml" for the MessageRefID rule; null for
	 * other rules or when no MessageRefId is set.
	 */
	private String proposedFileName() {
		if (manager == null || manager.getCARFPresenter() == null) {
			return null;
		}
		final CarfConfiguration configuration = manager.getCARFPresenter().getCurrentValidatorCountry();
		final String mri = manager.getCARFPresenter().getRoot().getOptionalMessageSpec()
				.map(m -> m.getMessageRefId()).orElse(null);
		// Example: with the MSG_REF rule and a MessageRefId of " ABC1 ", this returns "ABC1.xml".
		if (configuration != null && configuration.getFileNameRule() == FileNameRules.MSG_REF
				&& mri != null && !mri.trim().isEmpty()) {
			return mri.trim() + ".xml";
		}
		return null;
	}

	@FXML
	void btnCancelClicked(ActionEvent actionEvent) {
		closeStage(actionEvent);

	}

	@FXML
	void btnExportClicked(ActionEvent actionEvent) {
	    // Close without exporting when the export is not approved
	    if (!manager.getCARFPresenter().approveExport()) {
	        closeStage(actionEvent);
	        return;
	    }
        // A negative progress value makes the indicator spin indefinitely until it is set to 1
        // below.
        indicator.setProgress(-1.0f);
        warning_LB.setText("");
        fileInfo_LB.setText("Result: in progress");
        String target = filePath_TF.getText();

		// Build the XML up front on the calling thread, collecting export messages,
		// so any model error is reported here. The worker task only writes the
		// finished payload.
		final String xml;
		final List<String> exportMessages = new ArrayList<>();
		// try-with-resources closes the collecting session whether the conversion succeeds or
		// throws.
		try (ExportSequenceGuard.Session session = ExportSequenceGuard.collect(exportMessages)) {
			xml = TreeToXMLConverterFactory
					.createExportConverter(manager.getCARFPresenter().getCurrentScope(), exportMessages)
					.apply(manager.getCARFPresenter().getRoot());
		} catch (RuntimeException e) {
			logger.error("CARF XML could not be created", e);
			indicator.setProgress(1.0f);
			fileInfo_LB.setText("Result: Export failed");
			warning_LB.setText(e.getMessage());
			return;
		}

		// Check the export limits against the country's rules. Stop only on a
		// hard rule, never on a warning.
		exportMessages.addAll(CarfExportLimits.check(xml, manager.getCARFPresenter().getRoot(),
				manager.getCARFPresenter().getCurrentValidatorCountry()));
		// The "Export stopped: " prefix marks a hard rule. When one is present, every collected
		// message, warnings included, is shown and no task is started.
		if (exportMessages.stream().anyMatch(m -> m.startsWith("Export stopped: "))) {
			indicator.setProgress(1.0f);
			fileInfo_LB.setText("Result: Export failed");
			warning_LB.setText(String.join("\n", exportMessages));
			return;
		}

        XMLExportTask exportTask = new XMLExportTask();

		exportTask.setFilePath(target);
		exportTask.setXmlPayload(xml);
        // CARF is preselected in fillData.
        exportTask.setReportType(fileType_CB.getSelectionModel().getSelectedItem());

		// Task state events are delivered on the JavaFX application thread, so the handlers can
		// update the labels directly.
		exportTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, workerStateEvent -> {
            logger.debug("succeeded task:" + exportTask.getFilePath());

            Boolean result = exportTask.getValue();
			if (result) {
				fileInfo_LB.setText("Result: OK");
				// Remind FI users of the Ilmoitin.fi naming rule when the export
				// was saved under a differing name (OK export - warning, not a stop)
				final String expected = proposedFileName();
				// exportMessages is the same list filled before the task started, so this note is
				// appended after the earlier messages.
				if (manager.getCARFPresenter().getCurrentScope() == CarfReportingScope.FI && expected != null
						&& !expected.equals(new File(target).getName())) {
					exportMessages.add("Note: Ilmoitin.fi expects the file name " + expected
							+ " (MessageRefID + .xml) - rename the file before uploading");
				}
				warning_LB.setText(String.join("\n", exportMessages));
				// the saved file now matches the document - reset the dirty baseline
				manager.getCARFPresenter().markDataSaved();
			} else {
				fileInfo_LB.setText("Result: Export failed");
				List<String> errors = exportTask.getValidationErrors();
				// Example: with 5 schema errors the label reads "(schema errors: 5)" followed by
				// only the first 3 errors.
				warning_LB.setText(errors.isEmpty() ? "Result: Export failed. Check log files for further information"
						: "Export failed, no file written (schema errors: " + errors.size() + "):\n"
								+ errors.stream().limit(3).collect(Collectors.joining("\n")));
			}
			indicator.setProgress(1.0f);

		});
		// The exception is logged, printed to stderr, and its message shown in the warning label.
		exportTask.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, workerStateEvent -> {
            logger.error("failed task:" + exportTask.getFilePath(), exportTask.getException());
            System.err.println("failed task:" + exportTask.getFilePath());
            exportTask.getException().printStackTrace();

			indicator.setProgress(1.0f);
			fileInfo_LB.setText("Result: Export failed");
			warning_LB.setText(exportTask.getException().getMessage());

        });

        //	save latest configuration
		try {
			// Saved before the thread starts, so the recent list persists whatever the task's
			// outcome. The early returns above skip this save.
			String json = new ObjectMapper().writeValueAsString(config);
			logger.debug("Saving config: " + json);
			Configuration.saveConfig(this.getClass().getName(), json);
		} catch (JsonProcessingException e) {
			logger.error("Cannot save configuration", e);
		}

        // Create and run a background task
        new Thread(exportTask).start();

	}

}
