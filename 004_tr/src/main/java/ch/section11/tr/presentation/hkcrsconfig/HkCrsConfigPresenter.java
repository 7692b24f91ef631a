/*
 * Edits, checks and saves the HK CRS configuration held in the injected crsConfig, and builds an
 * Excel template from it. At start it loads the default XML file, copies its values into the form
 * and shows the file details. Listeners are attached last, so this first fill marks nothing as
 * changed. After that, any field edit sets an unsaved flag and highlights the Save, Save As and
 * Reset buttons. Load, Save, Save As and Reset clear the flag and the highlight. Save writes the
 * form into crsConfig and then to the last loaded or saved-as file, or to the default file if
 * there is none.
 */
package ch.section11.tr.presentation.hkcrsconfig;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CrsExtendedXlsmUtil;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.model.crs.HkCrsConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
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
import javafx.stage.FileChooser.ExtensionFilter;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the configuration file
 * 
 *
 */
public class HkCrsConfigPresenter extends AbstractPresenter implements Initializable {

	static final Logger logger = LoggerFactory.getLogger(HkCrsConfigPresenter.class);

	@Inject
	HkCrsConfiguration crsConfig;
	@Inject
	CrsXlsmUtils excelUtils;

	@FXML
	private Button saveConfigButton;
	@FXML
	private Button saveAsConfigButton;
	@FXML
	private Button resetConfigButton;
	/**
	 * Guards the style-class adds so that each class goes into a button's list only once. If a
	 * class were added twice, the single remove in handlePostSaveNLoadChanges would leave one copy
	 * behind.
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
	 * Relative name, so it resolves against the process working directory; Load and Save fall back
	 * to it while tmpConfFile is null.
	 */
	private File configFile = new File("HK-TR-crsConfig.xml");
	/**
	 * Null until Load or Save As picks a file; from then on Save writes there instead of
	 * configFile.
	 */
	private File tmpConfFile = null;

	/** Method called from JavaFX */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		crsConfig.loadFromFile(configFile);
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
		setConfigFileInfo(configFile);
		addListener();
	}

	/**
	 * Once listeners are attached, the setText calls and sheet selection here fire the change
	 * handlers. Ending with handlePostSaveNLoadChanges clears that false dirty marking.
	 */
	public void setValuesFromConfig() {
		configExcelTemplateTF.setText(crsConfig.getExcelConfigFile());
		configExcelSheetCB.getItems().clear();
		configExcelSheetCB.getItems().addAll(excelUtils.getSheetNamesFromExcel(new File(crsConfig.getExcelConfigFile())));
		configExcelSheetCB.getSelectionModel().select(crsConfig.getExcelConfigSheet());
		configWorkingDirTF.setText(crsConfig.getWorkingDirectory());
		handlePostSaveNLoadChanges();
	}

	protected void setConfigFileInfo(File f) {
		configFileLB.setText(f.getName());
		configFileLB.setTooltip(new Tooltip(f.getName()));
		configFilePathLB.setText(f.getAbsolutePath());
		configFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
		// For a file not yet written, lastModified returns 0, so the label then shows the epoch
		// time.
		Date lastModified = new Date(f.lastModified());
		configFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}

	private void addListener() {
		ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				// Ignores null values and values equal to the old one, so a no-op update does not
				// mark the form as changed.
				if (Objects.nonNull(newValue) && !newValue.equals(oldValue))
					handleConfigChanges();
			}
		};
		configWorkingDirTF.textProperty().addListener(configChangeListener);
		configExcelTemplateTF.textProperty().addListener(configChangeListener);

		// The sheet box uses onAction instead of a property listener; selection changes made in
		// code can fire it as well.
		configExcelSheetCB.setOnAction(event -> handleConfigChanges());
	}

	private void handleConfigChanges() {
		// Adds the highlight classes only on the first change after a save or load.
		if (!unsavedConfigChanges) {
			saveConfigButton.getStyleClass().add("add-button-med");
			saveAsConfigButton.getStyleClass().add("add-button-med");
			resetConfigButton.getStyleClass().add("remove-button-med");
		}

		unsavedConfigChanges = true;
	}

	/**
	 * Removing a class that is not present does nothing, so this is harmless when nothing was
	 * changed.
	 */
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
		// Falls back to the working directory from the inherited masterdata when no last-used
		// folder is known.
		if (Objects.isNull(iniDir))
			iniDir = new File(masterdata.getWorkingDirectory());

		initFC("Select Excel Configuration File", iniDir, null, new ExtensionFilter("XLSX", "*.xlsx"),
				new ExtensionFilter("All File", "*.*"));
		// A cancelled dialog returns null, and the form is then left untouched.
		File xlsmFile = fC.showOpenDialog(manager.getStage());
		if (xlsmFile != null) {
			configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
			configExcelSheetCB.getItems().clear();
			configExcelSheetCB.getItems().addAll(excelUtils.getSheetNamesFromExcel(xlsmFile));
			// The new workbook's sheet names replace the old list, so the first sheet is
			// preselected rather than keeping a name that may not exist.
			configExcelSheetCB.getSelectionModel().selectFirst();
		}
	}

	@FXML
	private void handleWorkingDirFileChooserClick() {
		initDC("Select Working Directory", new File(configWorkingDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());

		// Accepts only an existing directory; cancel or any other result keeps the current text.
		if (workDir != null && workDir.isDirectory()) {
			configWorkingDirTF.setText(workDir.getAbsolutePath());
		}
	}

	@FXML
	private void handleLoadConfigClick() {
		File iniDir = null;
		String iniName = null;
		// Opens at the default file's folder with its name preselected if that file exists,
		// otherwise at the configured working directory.
		if (configFile.exists()) {
			logger.debug(configFile.getName());
			// The absolute path is needed because getParentFile of the bare relative name would
			// return null.
			iniDir = new File(configFile.getAbsolutePath()).getParentFile();
			iniName = configFile.getName();
		} else {
			iniDir = new File(crsConfig.getWorkingDirectory());
		}

		initFC("Select Configuration File", iniDir, iniName, new ExtensionFilter("XML", "*.xml"), new ExtensionFilter("All File", "*.*"));
		File chosen = fC.showOpenDialog(manager.getStage());
		if (chosen != null) {
			tmpConfFile = chosen;
			// Loads into the shared crsConfig, then refreshes the form and file info from it.
			crsConfig.loadFromFile(tmpConfFile);
			setValuesFromConfig();
			setConfigFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}

	@FXML
	private void handleResetConfigClick() {
		// Reverts the form to crsConfig as it is in memory, meaning the last load or save, without
		// reading the disk.
		setValuesFromConfig();
		handlePostSaveNLoadChanges();

	}

	@FXML
	private void handleSaveConfiguration() {
		// Saves to the file last loaded or saved-as, or else to the default file.
		if (Objects.nonNull(tmpConfFile)) {
			saveConfig(tmpConfFile);
			setConfigFileInfo(tmpConfFile);
		} else {
			saveConfig((configFile));
			setConfigFileInfo(configFile);
		}
		handlePostSaveNLoadChanges();
	}


	@FXML
	private void handleSaveConfigAsClick() {
		// Starts from the stored working directory, not from the possibly edited field.
		File iniDir = new File(crsConfig.getWorkingDirectory());

		initFC("Save Configuration File", iniDir, null, new ExtensionFilter("XML", "*.xml"), new ExtensionFilter("All File", "*.*"));
		// Cancelling this dialog keeps tmpConfFile, so the next Save still goes to the file shown.
		File chosen = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(chosen)) {
			tmpConfFile = chosen;
			saveConfig(tmpConfFile);
			setConfigFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}

	@FXML
	private void handleGenerateTemplateClick() {
		logger.debug("handleGenerateTemplateClick");
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir))
			iniDir = new File(masterdata.getWorkingDirectory());

		initFC("Select Excel Filename", iniDir, null, new ExtensionFilter("XLSX", "*.xlsx"),
				new ExtensionFilter("All File", "*.*"));
		File xlsmFile = fC.showSaveDialog(manager.getStage());
		if (xlsmFile != null) {
			// If the first step fails, && skips the second, so written is false and only the load
			// errors are passed on.
			CrsExtendedXlsmUtil c = new CrsExtendedXlsmUtil();
			List<String> errors = new ArrayList<>();
			// The template is built from crsConfig as last loaded or saved, not from unsaved field
			// edits, and only if that configuration loads. Errors of both steps are shown.
			boolean written = c.loadXLMSConfigFile(new File(crsConfig.getExcelConfigFile()), crsConfig.getExcelConfigSheet(), errors )
					&& c.generateExcelTemplateFromConfig(xlsmFile.getAbsolutePath(), errors);
			ExcelTemplateResult.show(manager, written, errors, xlsmFile);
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

		// Written on success too, so an empty builder clears the text of an earlier failed check.
		configDetailsArea.setText(errorMessage.toString());
	}

	/**
	 * Checks the form fields, not crsConfig, and returns true only when no message was appended.
	 * Example: an empty working-directory field gives new File(""), which does not exist, so a
	 * message is appended. An empty template field skips the template and sheet checks entirely.
	 */
	private boolean verifyConfiguration(StringBuilder errorMessage) {

		if (errorMessage == null)
			errorMessage = new StringBuilder();

		// A throwaway configuration used only to hold the working-directory text; crsConfig is
		// left unchanged.
		HkCrsConfiguration config = new HkCrsConfiguration();
		config.setWorkingDirectory(configWorkingDirTF.getText());
		File workingDir = new File(config.getWorkingDirectory());
		if (workingDir == null || !workingDir.exists() || !workingDir.canWrite()) {
			errorMessage.append("Working Directory: " + config.getWorkingDirectory() + " does not exists or is write protected\n");
		}
	
		if (!configExcelTemplateTF.getText().isEmpty()) {
			File excelCon = new File(configExcelTemplateTF.getText());
			if (Objects.isNull(excelCon) || !excelCon.exists() || !excelCon.isFile())
				errorMessage.append("Excel Template Configuration: " + configExcelTemplateTF.getText() + " not valid.\n");

			if (configExcelSheetCB.getSelectionModel().isEmpty())
				errorMessage.append("Select a excel template configuration sheet.\n");

		}

		return errorMessage.length() == 0;
	}
	

	/**
	 * Copies the form into the shared crsConfig before writing, so template generation and Reset
	 * see these values afterwards. If no sheet is selected, crsConfig keeps its previous sheet.
	 */
	private void saveConfig(File cFile) {
		crsConfig.setWorkingDirectory(configWorkingDirTF.getText());
		crsConfig.setExcelConfigFile(configExcelTemplateTF.getText());
		if (!configExcelSheetCB.getSelectionModel().isEmpty())
			crsConfig.setExcelConfigSheet(configExcelSheetCB.getSelectionModel().getSelectedItem());

		crsConfig.saveConfigurationDataToFile(cFile);
		setConfigFileInfo(cFile);
	}


	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// nothing to do here
	}


	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// do nothing
	}


	@Override
	public void clearForm() {
		// do nothing
	}

}
