/*
 * Edits a configuration made of an Excel file path and a sheet name, loads and saves it as XML
 * files, and builds an Excel template from it. initialize loads the default file, fills the fields
 * and only then attaches change listeners. Later edits mark unsaved changes by styling the save,
 * save-as and reset buttons, and each load, save and reset clears that marking. The injected
 * config object holds the last loaded or saved values, and field values are copied into it only
 * when saving. After a load or save-as, plain Save writes to that chosen file instead of the
 * default.
 */
package ch.section11.tr.presentation.fatcaconfig;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.fatca2.FatcaXtndXlsmUtils;
import ch.section11.tr.model.form8966.Form8966Configuration;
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
import javafx.stage.FileChooser;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FatcaConfigPresenter extends AbstractPresenter  implements Initializable {
	final static Logger logger = LoggerFactory.getLogger(FatcaConfigPresenter.class);

	@Inject
	FatcaXlsmUtils xlsmUtils;
	@Inject
	Form8966Configuration config;
	
	/**
	 * Guards the style marking so each class is added only once; a single remove then takes it off
	 * again.
	 */
	private boolean unsavedConfigChanges = false;
	/**
	 * Relative, so resolved against the process's working directory.
	 */
	private File configFile = new File("TR-fatcaConfig.xml");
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
		// Listeners are attached after the fields are filled so that the initial fill does not
		// count as an unsaved change.
		config.loadFromFile(configFile);
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
		setConfigFileInfo(configFile);
				
		ChangeListener<? super Object> confChgLstn = new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				// Ignores null and unchanged values.
				if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
					handleConfigChanges();
				}
			}
		};

		configExcelTemplateTF.textProperty().addListener(confChgLstn);
		// This action and the text listener also fire when fields are set in code, which is why
		// setValuesFromConfig ends by clearing the marking.
		configExcelSheetCB.setOnAction(event -> handleConfigChanges());
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler)
	{
	}

	@Override
	public void clearForm() {

	}

	/**
	 * Excel configuration
	 */
	@FXML
	private void handleGenerateTemplateClick() {
		logger.debug("handleGenerateTemplateClick");

		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			// Without a remembered folder the dialog starts in the master data's working
			// directory.
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select Excel Filename", iniDir, null, new FileChooser.ExtensionFilter("XLSX", "*.xlsx"), new FileChooser.ExtensionFilter("All File", "*.*"));
		File xlsmFile = fC.showSaveDialog(manager.getStage());

		if (xlsmFile != null) {
			FatcaXtndXlsmUtils c = new FatcaXtndXlsmUtils();
			List<String> errors = new ArrayList<>();
			// The template is built from the config's stored file and sheet, not from unsaved
			// values in the fields, and only if they load. Errors of both steps are shown.
			boolean written = c.loadXLMSConfigFile(new File(config.getExcelConfigFile()), config.getExcelConfigSheet(), errors)
					&& c.generateExcelTemplateFromConfig(xlsmFile.getAbsolutePath(), errors);
			// The result is shown whether or not writing succeeded, together with the collected
			// errors.
			ExcelTemplateResult.show(manager, written, errors, xlsmFile);
		}
	}

	@FXML
	private void handleExcelConfigClick() {
		logger.debug("handleExcelConfigClick");

		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select Excel Configuration File", iniDir, null, new FileChooser.ExtensionFilter("XLSX", "*.xlsx"), new FileChooser.ExtensionFilter("All File", "*.*"));
		File xlsmFile = fC.showOpenDialog(manager.getStage());

		if (xlsmFile != null) {
			// Setting the path and reloading the sheet list marks the form as changed, and the
			// first sheet is preselected; nothing reaches config until a save.
			configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
			configExcelSheetCB.getItems().clear();
			configExcelSheetCB.getItems().addAll(xlsmUtils.getSheetNamesFromExcel(xlsmFile));
			configExcelSheetCB.getSelectionModel().selectFirst();
		}
	}

	/**
	 * Load/Save configuration details
	 */
	private void saveConfig(File cFile) {
		// An empty sheet selection keeps the previously configured sheet.
		config.setExcelConfigFile(configExcelTemplateTF.getText());
		if (!configExcelSheetCB.getSelectionModel().isEmpty()) {
			config.setExcelConfigSheet(configExcelSheetCB.getSelectionModel().getSelectedItem());
		}

		config.saveConfigurationDataToFile(cFile);
		// Refreshes the labels so the shown save time is the file's new modification time.
		setConfigFileInfo(cFile); // reload
	}

	@FXML
	private void handleLoadConfigClick() {
		// The dialog opens at the default file's folder, with its name preselected if it exists,
		// even when another file was loaded since.
		File iniDir = null;
		String iniName = null;
		if (configFile.exists()) {
			logger.debug(configFile.getName());
			iniDir = new File(configFile.getAbsolutePath()).getParentFile();
			iniName = configFile.getName();
		} else {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select Configuration File", iniDir, iniName, new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
		File chosenFile = fC.showOpenDialog(manager.getStage());

		if (chosenFile != null) {
			// Remembered so that a later Save writes back to this file.
			tmpConfFile = chosenFile;
			config.loadFromFile(tmpConfFile);
			
			setValuesFromConfig();
			setConfigFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}

	@FXML
	private void handleSaveConfigAsClick() {
		// Always starts in the working directory, regardless of the last used folder.
		File iniDir = new File(masterdata.getWorkingDirectory());
		initFC("Save Configuration File", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
		File chosenFile = fC.showSaveDialog(manager.getStage());
		
		if (Objects.nonNull(chosenFile)) {
			tmpConfFile = chosenFile;
			saveConfig(tmpConfFile);

			setConfigFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}

	@FXML
	private void handleSaveConfiguration() {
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
		// Refills the fields from the in-memory config, reverting edits to the last loaded or
		// saved values without reading any file.
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
	}

	/**
	 * mark unsaved changes, change button style
	 */
	private void handleConfigChanges() {
		if (!unsavedConfigChanges) {
			saveConfigButton.getStyleClass().add("add-button-med");
			saveAsConfigButton.getStyleClass().add("add-button-med");
			resetConfigButton.getStyleClass().add("remove-button-med");
		}
		unsavedConfigChanges = true;
	}

	public void setValuesFromConfig() {
		configExcelTemplateTF.setText(config.getExcelConfigFile());
		configExcelSheetCB.getItems().clear();
		// The sheet list is read again from the configured Excel file, so it reflects that file's
		// current sheets.
		configExcelSheetCB.getItems().addAll(xlsmUtils.getSheetNamesFromExcel(new File(config.getExcelConfigFile())));
		configExcelSheetCB.getSelectionModel().select(config.getExcelConfigSheet());

		handlePostSaveNLoadChanges();
	}

	private void handlePostSaveNLoadChanges() {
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
		// File.lastModified returns 0 for a missing file, so until the default file is first saved
		// the label shows the epoch.
		Date lastModified = new Date(f.lastModified());
		// Short date and short time in the default locale.
		configFileSavedLB.setText(java.text.DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}
}
