/*
 * Edits and stores the wizard's configuration, which is the path of an Excel configuration file
 * and one of its sheet names, kept in the inherited config object and read from or written to an
 * XML file. On start it loads the default XML file, fills the form from config, clears the
 * changed-state styling and shows the file's name, path and modification time. Editing the path or
 * choosing a sheet marks the form as changed by styling the save, save-as and reset buttons.
 * Loading, saving or resetting removes that styling again. Template generation reads config, not
 * the form.
 */
package ch.section11.tr.presentation.cwconfig;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.fatca2.FatcaXtndXlsmUtils;
import ch.section11.tr.presentation.AbstractCWPresenter;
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

/**
 * Component Wizard : Configuration
 */
public class CwConfigPresenter extends AbstractCWPresenter implements Initializable {

	static final Logger logger = LoggerFactory.getLogger(CwConfigPresenter.class);

	@Inject FatcaXlsmUtils		xlsmUtils;

	/**
	 * Guards handleConfigChanges so each style class is added only once; List.remove drops just
	 * one occurrence, so a second add would leave a class behind after the next save or load.
	 */
	private boolean			unsavedConfigChanges	= false;
	/**
	 * A relative path, so it resolves against the process working directory. It is loaded at
	 * start-up and is the save target until tmpConfFile is set.
	 */
	private File 			configFile 				= new File("TR-cwConfig.xml");
	/**
	 * Null until a file is loaded or saved-as; from then on it replaces configFile as the target
	 * of handleSaveConfiguration.
	 */
	private File 			tmpConfFile 			= null;

	@FXML
	private TextField configExcelTemplateTF;
	@FXML
	private ComboBox<String> configExcelSheetCB;

	@FXML private Labeled		configFileLB;
	@FXML private Labeled		configFileSavedLB;
	@FXML private Labeled		configFilePathLB;
	@FXML private TextArea		configDetailsArea;

	@FXML
	private Button saveAsConfigButton;
	@FXML
	private Button saveConfigButton;
	@FXML
	private Button resetConfigButton;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The file must be loaded into config before setValuesFromConfig copies config into the
		// form.
		config.loadFromFile(configFile);
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
		setConfigFileInfo(configFile);
		
		// Ignores null values and values equal to the previous one, so only real text changes mark
		// the form as changed.
		ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {
	        @Override
	        public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
	        	if(Objects.nonNull(newValue) && (!newValue.equals(oldValue))) {
	        		handleConfigChanges();
	        	}
	        }

	    };
		
	    // Listeners are attached after the first fill, so start-up values do not mark the form as
	    // changed.
	    configExcelTemplateTF.textProperty().addListener(configChangeListener);
	    // onAction also fires when a sheet is selected from code, such as selectFirst in
	    // handleExcelConfigClick, so picking a new file marks the form as changed.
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
		// Starts in the last used folder, falling back to the working directory when there is
		// none.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select Excel Filename", iniDir, null,
				new FileChooser.ExtensionFilter("XLSX", "*.xlsx"), new FileChooser.ExtensionFilter("All File", "*.*"));

		File xlsmFile = fC.showSaveDialog(manager.getStage());
		if (xlsmFile != null) {
			FatcaXtndXlsmUtils xtndUtils = new FatcaXtndXlsmUtils();
			List<String> errors = new ArrayList<String>();			
			// Uses the Excel file and sheet held in the configuration, not the unsaved values
			// shown in the form, and only if they load. Errors of both steps are shown.
			boolean written = xtndUtils.loadXLMSConfigFile(new File(config.getExcelConfigFile()), config.getExcelConfigSheet(), errors)
					&& xtndUtils.generateExcelTemplateFromConfig(xlsmFile.getAbsolutePath(), errors);
			// The dialog gets both the success flag and the collected errors, so partial errors
			// can be shown even after a failure.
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
		initFC("Select Excel Configuration File", iniDir, null,
				new FileChooser.ExtensionFilter("XLSX", "*.xlsx"), new FileChooser.ExtensionFilter("All File", "*.*"));

		File xlsmFile = fC.showOpenDialog(manager.getStage());
		if (xlsmFile != null) {
			configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
			configExcelSheetCB.getItems().clear();
			// Replaces the sheet list with the chosen workbook's sheets. With an empty list,
			// selectFirst selects nothing.
			configExcelSheetCB.getItems().addAll(xlsmUtils.getSheetNamesFromExcel(xlsmFile));
			configExcelSheetCB.getSelectionModel().selectFirst();
		}
	}

	/**
	 * Copies the form into config, then writes it. If no sheet is selected, config keeps its
	 * previous sheet name.
	 */
	private void saveConfig(File cFile) {
		config.setExcelConfigFile(configExcelTemplateTF.getText());
		if(!configExcelSheetCB.getSelectionModel().isEmpty()) {
			config.setExcelConfigSheet(configExcelSheetCB.getSelectionModel().getSelectedItem());
		}  
		config.saveConfigurationDataToFile(cFile);
		setConfigFileInfo(cFile);					
	}
	
	@FXML
	private void handleLoadConfigClick() {
		File iniDir = null;
		String iniName = null;
		// Opens in the default file's folder with its name preset, but only if that file exists.
		// This looks at configFile even after tmpConfFile has been set.
		if (configFile.exists()) {
			logger.debug(configFile.getName());
			iniDir = new File(configFile.getAbsolutePath()).getParentFile();
			iniName = configFile.getName();
		} else {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select Configuration File", iniDir, iniName,
				new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

		File chosen = fC.showOpenDialog(manager.getStage());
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
				new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

		File chosen = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(chosen)) {
			tmpConfFile = chosen;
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
		// Restores the form from config in memory, not from disk, so edits made since the last
		// load or save are discarded.
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
	}

	private void handleConfigChanges() {
		if(!unsavedConfigChanges) {
			saveConfigButton.getStyleClass().add("add-button-med");
			saveAsConfigButton.getStyleClass().add("add-button-med");
			resetConfigButton.getStyleClass().add("remove-button-med");
		}
		unsavedConfigChanges = true;
	}
	/**
	 * setText and select fire the change listeners, so the changed flag is cleared afterwards.
	 */
	public void setValuesFromConfig() {
		configExcelTemplateTF.setText(config.getExcelConfigFile());
		configExcelSheetCB.getItems().clear();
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

	/**
	 * File.lastModified returns 0 for a missing file, so a file that was never saved shows the
	 * epoch date. The short date-time format follows the default locale.
	 */
	protected void setConfigFileInfo(File f) {
		configFileLB.setText(f.getName());
		configFileLB.setTooltip(new Tooltip(f.getName()));

		configFilePathLB.setText(f.getAbsolutePath());
		configFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));

		Date lastModified = new Date(f.lastModified());
		configFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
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
