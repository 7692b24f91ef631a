/*
 * Controls the XML export dialog: the path field, the recent-paths box, the report type, the split
 * and nil checkboxes, and the result labels. initialize() registers listeners, loads the saved
 * recent-paths config as JSON, and binds the path label, the prompt and the export button. When
 * either split checkbox is ticked, the dialog switches to folder mode; this changes the label,
 * clears a path of the wrong kind and refilters the recent list. A chosen path is added to a
 * bounded recent list. Export builds an XMLExportTask from the form, saves the config, runs the
 * task on a new thread and shows its outcome in the labels.
 */
package ch.section11.tr.carf.xmlexporter;

import ch.section11.tr.Manager;
import ch.section11.tr.carf.xml.stax.XMLReportType;
import ch.section11.tr.config.Configuration;
import ch.section11.tr.controller.BaseController;
import ch.section11.tr.error.ErrorBus;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URL;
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
import javafx.scene.control.CheckBox;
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
	CheckBox isNilReport_xB;

	@FXML
	CheckBox splitByReportingFI_xB;

	@FXML
	CheckBox splitByTaxResidence_xB;

	@FXML
	CheckBox generatedDocu_xB;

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
	 * Cap on remembered paths; at this size the oldest entry is dropped before a new one is added.
	 */
	private int maxRecentListSize = 10;

	private StringProperty labelText = new SimpleStringProperty("Export File Path");

	/**
	 * Starts empty and is replaced by the stored JSON in fillData. It is written back on each
	 * export.
	 */
	private XMLExporterConfig config = new XMLExporterConfig();

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		addListener();
		fillData();
		bind();
	}

	private void addListener() {
		// Picking a recent entry copies it into the path field, which enables the export button
		// through the binding in bind().
		recentFiles_CB.valueProperty().addListener((observable, oldValue, newValue) -> filePath_TF.setText(newValue));

		// Shared by both split checkboxes. For example, ticking one while the field holds
		// "/out/a.xml" clears the field, because that path is not a directory. A path that does
		// not exist is never a directory, so it is cleared in folder mode but kept in file mode.
		ChangeListener<Boolean> changeListener = (observable, oldValue, newValue) -> {
			File tmpFile = new File(filePath_TF.getText());
			if (splitByReportingFI_xB.isSelected() || splitByTaxResidence_xB.isSelected()) {
				labelText.set("Export Folder Path");
				if (!tmpFile.isDirectory()) {
					filePath_TF.setText("");
				}
			} else {
				labelText.set("Export File Path");
				if (tmpFile.isDirectory()) {
					filePath_TF.setText("");
				}
			}
			fillRecentFileList();
		};

		splitByTaxResidence_xB.selectedProperty().addListener(changeListener);
		splitByReportingFI_xB.selectedProperty().addListener(changeListener);

	}

	/**
	 * Filters by the current mode against the file system as it is now, so a deleted folder drops
	 * out in folder mode but appears in file mode.
	 */
	private void fillRecentFileList() {

		recentFiles_CB.getItems().clear();
		if (splitByReportingFI_xB.isSelected() || splitByTaxResidence_xB.isSelected()) {
			recentFiles_CB.getItems()
					.addAll(config.getRecentFiles().stream().filter(p -> new File(p).isDirectory()).collect(Collectors.toList()));
		} else {
			recentFiles_CB.getItems()
					.addAll(config.getRecentFiles().stream().filter(p -> !new File(p).isDirectory()).collect(Collectors.toList()));
		}

	}

	private void bind() {
		filePath_LB.textProperty().bind(labelText);
		filePath_TF.promptTextProperty().bind(labelText);
		exportButton.disableProperty().bind(filePath_TF.textProperty().isEmpty());
	}

	private void fillData() {
		warning_LB.setText("");
		fileType_CB.getItems().addAll(XMLReportType.values());
		fileType_CB.getSelectionModel().select(XMLReportType.CRS_OECD_2);

		ObjectMapper mapper = new ObjectMapper();
		// Config is stored under this class's name. If none exists, the empty default is kept; if
		// parsing fails, the error is logged and the default also remains.
		Optional<String> jsonConfig = Configuration.getConfig(this.getClass().getName());
		if (jsonConfig.isPresent()) {
			try {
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
		File file = null;
		if (splitByReportingFI_xB.isSelected() || splitByTaxResidence_xB.isSelected()) {
			initDC("Select target folder to save", null);
			file = dC.showDialog(manager.getStage());
		} else {
			initFC("Select target XML to save report", null, null, new FileChooser.ExtensionFilter("XML", "*.xml"),
					new FileChooser.ExtensionFilter("All File", "*.*"));
			file = fC.showSaveDialog(manager.getStage());
		}
		// The file is null when the dialog is cancelled; in that case nothing changes.
		if (file != null) {
			filePath_TF.setText(file.getAbsolutePath());
			// A path already in the list is neither re-added nor moved. With 10 entries, index 0
			// (the earliest appended) is removed and the new path is appended, so the size stays
			// at 10.
			if (!config.getRecentFiles().contains(file.getAbsolutePath())) {
				// drop the oldest entry once the recent list is full
				if (config.getRecentFiles().size() == maxRecentListSize) {
					config.getRecentFiles().remove(0);
				}
				config.getRecentFiles().add(file.getAbsolutePath());
			}
			// refill using last add path
			fillRecentFileList();
		}
	}

	@FXML
	void btnCancelClicked(ActionEvent event) {
		closeStage(event);
	}

	@FXML
	void btnExportClicked(ActionEvent event) {

		// A negative progress value makes the indicator spin indefinitely until a handler sets it
		// to 1.
		indicator.setProgress(-1.0f);
		warning_LB.setText("");
		fileInfo_LB.setText("Result: in progress");
		String target = filePath_TF.getText();

		XMLExportTask exportTask = new XMLExportTask();

		exportTask.setFilePath(target);
		// The tree root is read from the CARF presenter at click time, so edits made later do not
		// affect this run.
		exportTask.setCrsRoot(manager.getCARFPresenter().getRoot());
		exportTask.setNilReport(isNilReport_xB.isSelected());
		// The task writes a file only for CARF; any other selection returns false and shows
		// "Export failed".
		exportTask.setReportType(fileType_CB.getSelectionModel().getSelectedItem());

		// Task events arrive on the JavaFX thread, so labels can be set directly. getValue is the
		// Boolean returned by call().
		exportTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, exportEvent -> {
			logger.debug("succeeded task:" + exportTask.getFilePath());

			Boolean result = exportTask.getValue();
			if (result) {
				fileInfo_LB.setText("Result: OK");
				warning_LB.setText("");
			} else {
				fileInfo_LB.setText("Result: Export failed");
				warning_LB.setText("Result: Export failed. Check log files for further information");
			}

			indicator.setProgress(1.0f);
		});

		// Reached when call() throws; the exception message is shown to the user.
		exportTask.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, exportEvent -> {
			logger.error("failed task:" + exportTask.getFilePath(), exportTask.getException());
			indicator.setProgress(1.0f);
			fileInfo_LB.setText("Result: Export failed");
			warning_LB.setText(exportTask.getException().getMessage());
		});

		// saving config
		try {
			String json;
			json = new ObjectMapper().writeValueAsString(config);
			logger.debug("Saving config: " + json);
			Configuration.saveConfig(this.getClass().getName(), json);
		} catch (JsonProcessingException e) {
			logger.error("Cannot save configuration", e);
		}

		// Handlers are registered before start, so no state change can be missed.
		new Thread(exportTask).start();
	}

}
