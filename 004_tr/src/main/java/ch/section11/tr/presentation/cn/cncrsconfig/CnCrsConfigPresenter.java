/*
 * Edits the CN CRS configuration: the working directory, the Excel template file, and the sheet
 * within it. On start it loads the default config file into the injected model and fills the
 * fields; later edits mark the save and reset buttons with style classes until a save, load or
 * reset. tmpConfFile, once set by loading or save-as, becomes the target of later plain saves, and
 * configFile is used otherwise. Reset restores the fields from the model, which holds the last
 * loaded or saved values.
 */
package ch.section11.tr.presentation.cn.cncrsconfig;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CrsExtendedXlsmUtil;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.model.crs.CnCrsConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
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

public class CnCrsConfigPresenter extends AbstractPresenter implements Initializable {

	static final Logger logger = LoggerFactory.getLogger(CnCrsConfigPresenter.class);

	@Inject
	CnCrsConfiguration crsConfig;

	@Inject
	CrsXlsmUtils excelUtils;

	@FXML
	private Button saveConfigButton;
	@FXML
	private Button saveAsConfigButton;
	@FXML
	private Button resetConfigButton;
	/**
	 * True between the first field edit and the next save, load or reset; it guards the adding of
	 * the button style classes.
	 */
	private boolean unsavedConfigChanges = false;
	@FXML
	private Labeled configFileLB;
	@FXML
	private Labeled configFilePathLB;
	@FXML
	private Labeled configFileSavedLB;
	@FXML
	private TextArea configDetailsArea;

	@FXML
	private TextField configWorkingDirTF;

	@FXML
	private TextField configExcelTemplateTF;
	@FXML
	private ComboBox<String> configExcelSheetCB;

	/**
	 * A relative path, so it resolves against the process's working directory.
	 */
	private File configFile = new File("CN-TR-crsConfig.xml");

	/**
	 * Stays null until a file is loaded or saved under a new name; after that it is the save
	 * target.
	 */
	private File tmpConfFile = null;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		crsConfig.loadFromFile(configFile);
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
		setConfigFileInfo(configFile);
		// Listeners are added last so that filling the fields during startup is not counted as an
		// unsaved change.
		addListener();
	}

	public void setValuesFromConfig() {
		configExcelTemplateTF.setText(crsConfig.getExcelConfigFile());
		configExcelSheetCB.getItems().clear();

		// The sheet choices are read from the Excel file named in the configuration.
		configExcelSheetCB.getItems().addAll(excelUtils.getSheetNamesFromExcel(new File(crsConfig.getExcelConfigFile())));
		configExcelSheetCB.getSelectionModel().select(crsConfig.getExcelConfigSheet());
		configWorkingDirTF.setText(crsConfig.getWorkingDirectory());

		// Filling the fields fires the change listeners, so the unsaved flag and button styles are
		// reset afterwards.
		handlePostSaveNLoadChanges();
	}

	protected void setConfigFileInfo(File f) {
		configFileLB.setText(f.getName());
		configFileLB.setTooltip(new Tooltip(f.getName()));

		configFilePathLB.setText(f.getAbsolutePath());
		configFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));

		// File.lastModified returns 0 for a file that does not exist, which shows the start of the
		// epoch.
		Date lastModified = new Date(f.lastModified());
		configFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}

	private void addListener() {
		ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				// Text listeners react only to a non-null value that really differs from the old
				// one; the combo box reports through its action event instead.
				if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
					handleConfigChanges();
				}
			}
		};
		configWorkingDirTF.textProperty().addListener(configChangeListener);
		configExcelTemplateTF.textProperty().addListener(configChangeListener);
		configExcelSheetCB.setOnAction(event -> handleConfigChanges());
	}

	private void handleConfigChanges() {
		// The style classes are added only on the first change, since the style class list accepts
		// duplicates and the later remove takes out only one entry of each.
		if (!unsavedConfigChanges) {
			saveConfigButton.getStyleClass().add("add-button-med");
			saveAsConfigButton.getStyleClass().add("add-button-med");
			resetConfigButton.getStyleClass().add("remove-button-med");
		}

		unsavedConfigChanges = true;
	}

	private void handlePostSaveNLoadChanges() {
		unsavedConfigChanges = false;

		saveConfigButton.getStyleClass().remove("add-button-med");
		saveAsConfigButton.getStyleClass().remove("add-button-med");
		resetConfigButton.getStyleClass().remove("remove-button-med");
	}

	@FXML
	private void handleExcelConfigClick() {
		logger.debug("handleExcelConfigClick");
		File iniDir = Utils.getLastUsedFolderAsFile();
		// Without a last-used folder, the chooser starts in the masterdata working directory.
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select Excel Configuration File", iniDir, null,
			new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
			new FileChooser.ExtensionFilter("All File", "*.*"));
		File xlsmFile = fC.showOpenDialog(manager.getStage());
		if (xlsmFile != null) {
			// Setting the text fires the change listener, which marks the configuration as
			// unsaved.
			configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
			configExcelSheetCB.getItems().clear();
			configExcelSheetCB.getItems().addAll(excelUtils.getSheetNamesFromExcel(xlsmFile));
			// A new template file replaces the sheet list, and its first sheet is selected by
			// default.
			configExcelSheetCB.getSelectionModel().selectFirst();
		}
	}

	@FXML
	private void handleWorkingDirFileChooserClick() {
		// The chooser opens at whatever directory the field currently names.
		initDC("Select Working Directory", new File(configWorkingDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			configWorkingDirTF.setText(workDir.getAbsolutePath());
		}
	}

	@FXML
	private void handleLoadConfigClick() {
		File iniDir = null;
		String iniName = null;
		// When the default config file exists, the chooser opens in its folder with its name
		// filled in; otherwise it opens in the configured working directory.
		if (configFile.exists()) {
			logger.debug(configFile.getName());
			iniDir = new File(configFile.getAbsolutePath()).getParentFile();
			iniName = configFile.getName();
		} else {
			iniDir = new File(crsConfig.getWorkingDirectory());
		}
		initFC("Select Configuration File", iniDir, iniName,
			new FileChooser.ExtensionFilter("XML", "*.xml"),
			new FileChooser.ExtensionFilter("All File", "*.*"));
		File loadedFile = fC.showOpenDialog(manager.getStage());
		if (loadedFile != null) {
			// The loaded file becomes the target for later plain saves.
			tmpConfFile = loadedFile;
			crsConfig.loadFromFile(tmpConfFile);
			setValuesFromConfig();
			setConfigFileInfo(tmpConfFile);

			handlePostSaveNLoadChanges();
		}
	}

	@FXML
	private void handleResetConfigClick() {
		// The fields are refilled from the model, which discards any edits not yet saved.
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
	}

	@FXML
	private void handleSaveConfiguration() {
		// Saves go to the last loaded or save-as file when there is one, and otherwise to the
		// default file.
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
	private void handleSaveConfigAsClick() {

		File iniDir = new File(crsConfig.getWorkingDirectory());
		initFC("Save Configuration File", iniDir, null,
			new FileChooser.ExtensionFilter("XML", "*.xml"),
			new FileChooser.ExtensionFilter("All File", "*.*"));
		// Cancelling keeps the previous save target.
		File savedFile = fC.showSaveDialog(manager.getStage());

		if (Objects.nonNull(savedFile)) {
			// After a save-as, plain saves also go to the new file.
			tmpConfFile = savedFile;
			saveConfig(tmpConfFile);
			setConfigFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}

	@FXML
	private void handleGenerateTemplateClick() {
		logger.debug("handleGenerateTemplateClick");

		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select Excel Filename", iniDir, null,
			new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
			new FileChooser.ExtensionFilter("All File", "*.*"));
		File xlsmFile = fC.showSaveDialog(manager.getStage());
		if (xlsmFile != null) {
			CrsExtendedXlsmUtil c = new CrsExtendedXlsmUtil();
			List<String> errors = new ArrayList<>();
			// The template is built from the saved configuration's file and sheet, not from
			// unsaved field values; any loading error shows a warning and stops.
			c.loadXLMSConfigFile(new File(crsConfig.getExcelConfigFile()), crsConfig.getExcelConfigSheet(), errors);
			if (!errors.isEmpty()) {
				manager.showWarning("Generate Template", String.join("\n", errors), "Template Configuration Invalid!", "OK");
				return;
			}
			c.generateExcelTemplateFromConfig(xlsmFile.getAbsolutePath());
		}
	}

	@FXML
	private void handleCheckConfigClick() {
		StringBuilder errorMessage = new StringBuilder();
		boolean isValid = verifyConfiguration(errorMessage);

		if (isValid) {
			manager.showNotification("Configuration Check", "No issues found!", true);
		} else {
			manager.showWarning("Configuration Check", errorMessage.toString(), "Configuration Check Failed!", "OK");
		}

		// The details area shows the same messages as the warning, and is empty when the check
		// passes.
		configDetailsArea.setText(errorMessage.toString());

	}

	private boolean verifyConfiguration(StringBuilder errorMessage) {
		// A null builder is replaced by a local one, so the caller then gets only the boolean
		// result.
		if (errorMessage == null) {
			errorMessage = new StringBuilder();
		}

		// A separate configuration object is used so that the check never changes the injected
		// model.
		CnCrsConfiguration config = new CnCrsConfiguration();
		config.setWorkingDirectory(configWorkingDirTF.getText());

		File workingDir = new File(config.getWorkingDirectory());

		if (workingDir == null || !workingDir.exists() || !workingDir.canWrite()) {
			errorMessage.append("Working Directory: " + config.getWorkingDirectory() + " does not exists or is write protected" + "\n");
		}

		// The template file and sheet are checked only when a template path is entered, so an
		// empty path passes.
		if (!configExcelTemplateTF.getText().isEmpty()) {
			File excelCon = new File(configExcelTemplateTF.getText());
			if (Objects.isNull(excelCon) || !excelCon.exists() || !excelCon.isFile()) {
				errorMessage.append("Excel Template Configuration: " + configExcelTemplateTF.getText() + " not valid." + "\n");
			}

			if (configExcelSheetCB.getSelectionModel().isEmpty()) {
				errorMessage.append("Select a excel template configuration sheet." + "\n");
			}
		}

		// Valid exactly when no message was added.
		return errorMessage.length() == 0;
	}

	private void saveConfig(File cFile) {
		// Field values are copied into the shared model before writing, which is why reset later
		// restores these saved values.
		crsConfig.setWorkingDirectory(configWorkingDirTF.getText());
		crsConfig.setExcelConfigFile(configExcelTemplateTF.getText());
		// Without a selected sheet, the model keeps its previous sheet.
		if (!configExcelSheetCB.getSelectionModel().isEmpty()) {
			crsConfig.setExcelConfigSheet(configExcelSheetCB.getSelectionModel().getSelectedItem());
		}

		crsConfig.saveConfigurationDataToFile(cFile);
		setConfigFileInfo(cFile);
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

	}

	@Override
	public void clearForm() {
		// not used

	}

}
