/*
 * Edits a MoCrsConfiguration (working directory, Excel configuration file and sheet) through a
 * form, and can load, save, reset or check it, or generate an Excel template from it. crsConfig
 * holds the last loaded or saved values: saveConfig copies the form into it before writing, and
 * setValuesFromConfig copies it back. Once a load or save-as picks a file, tmpConfFile replaces
 * configFile as the Save target. Field listeners mark the form dirty via handleConfigChanges, and
 * each load, save or reset clears that state via handlePostSaveNLoadChanges. The dirty state shows
 * as extra style classes on the three buttons.
 */
package ch.section11.tr.presentation.mocrsconfig;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CrsExtendedXlsmUtil;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.model.crs.MoCrsConfiguration;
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

public class MoCrsConfigPresenter extends AbstractPresenter implements Initializable {
	
	static final Logger logger = LoggerFactory.getLogger(MoCrsConfigPresenter.class);

	/**
	 * Changed here only by loadFromFile and saveConfig, so between saves it still holds the values
	 * that Reset restores.
	 */
	@Inject
	MoCrsConfiguration crsConfig;

	@Inject
	CrsXlsmUtils excelUtils;

	@FXML
	private Button saveConfigButton;
	
	@FXML
	private Button saveAsConfigButton;
	
	@FXML
	private Button resetConfigButton;
	
	/**
	 * Guards handleConfigChanges so each style class is added once. getStyleClass is a list that
	 * accepts duplicates, and the single remove in handlePostSaveNLoadChanges would leave a second
	 * copy behind.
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
	 * A relative path, resolved against the process working directory. It is read at startup and
	 * is the Save target while tmpConfFile is null.
	 */
	private File configFile = new File("MO-TR-crsConfig.xml");
	
	/**
	 * Null until handleLoadConfigClick or handleSaveConfigAsClick picks a file; after that, Save
	 * writes there.
	 */
	private File tmpConfFile = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    	// The file is loaded before the form is filled from crsConfig, and listeners are attached
    	// last, so filling the form does not count as an edit.
    	crsConfig.loadFromFile(configFile);
    	setValuesFromConfig();
    	handlePostSaveNLoadChanges();
     	setConfigFileInfo(configFile);
    	addListener();
    }
    
    public void setValuesFromConfig(){
    	configExcelTemplateTF.setText(crsConfig.getExcelConfigFile());
		configExcelSheetCB.getItems().clear();
		// Sheet choices come from the Excel file currently named in crsConfig and replace any
		// earlier list.
		configExcelSheetCB.getItems().addAll(excelUtils.getSheetNamesFromExcel(new File(crsConfig.getExcelConfigFile())));
		configExcelSheetCB.getSelectionModel().select(crsConfig.getExcelConfigSheet());
		configWorkingDirTF.setText(crsConfig.getWorkingDirectory());
		
    	// Once the listeners exist, filling the fields fires them, so the dirty marks are cleared
    	// only after all fields are set.
    	handlePostSaveNLoadChanges();
    }
    
    protected void setConfigFileInfo(File f){
    	configFileLB.setText(f.getName());
    	configFileLB.setTooltip(new Tooltip(f.getName()));
    	
    	configFilePathLB.setText(f.getAbsolutePath());
    	configFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
    	
    	// File.lastModified is 0 for a file not on disk, so a target that does not exist yet shows
    	// the epoch time.
    	Date lastModified = new Date(f.lastModified());
    	configFileSavedLB.setText(DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT ).format( lastModified ));
    }
    
    private void addListener(){
    	ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {

			@Override
			public void changed(ObservableValue<? extends Object> observable,
					Object oldValue, Object newValue) {

				// Only a non-null new value that differs from the old one marks the form as
				// edited.
				if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
					handleConfigChanges();
				}
			}
		};
		
		configWorkingDirTF.textProperty().addListener(configChangeListener);
		configExcelTemplateTF.textProperty().addListener(configChangeListener);
		// The sheet combo marks the form dirty on any action event, with no comparison of values.
		configExcelSheetCB.setOnAction((event) -> {
			handleConfigChanges();
		});
		
    }
    
    private void handleConfigChanges() {
		if (!unsavedConfigChanges){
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
		
	    // Starts in the last used folder, or in masterdata's working directory when none is known.
	    File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)){
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		
		initFC( "Select Excel Configuration File", 
				iniDir, 
				null, 
				new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
		
		
		File xlsmFile = fC.showOpenDialog(manager.getStage());
		if (xlsmFile != null) {
			configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
			configExcelSheetCB.getItems().clear();
			configExcelSheetCB.getItems().addAll(excelUtils.getSheetNamesFromExcel(xlsmFile));
			// A new Excel file resets the sheet list to that file's sheets and preselects the
			// first one. The text change also marks the form dirty through the listener.
			configExcelSheetCB.getSelectionModel().selectFirst();
		}
	}
	
	@FXML
	private void handleWorkingDirFileChooserClick() {

		initDC("Select Working Directory", new File(configWorkingDirTF.getText()));

		File workDir = dC.showDialog(manager.getStage());
		// Only a chosen directory is accepted; cancelling leaves the field as it is.
		if (workDir != null && workDir.isDirectory()) {
			configWorkingDirTF.setText(workDir.getAbsolutePath());
		}
	}
	
	@FXML
	private void handleLoadConfigClick() {
		
		File iniDir = null;
		String iniName = null;
		
		// If the default configuration file exists, the chooser opens beside it with its name
		// preselected; otherwise it opens in the configured working directory.
		if (configFile.exists()){
			logger.debug(configFile.getName());
			iniDir = new File(configFile.getAbsolutePath()).getParentFile();
			iniName = configFile.getName();
		}
		else{
			iniDir = new File(crsConfig.getWorkingDirectory());
		}
		
		initFC( "Select Configuration File", 
				iniDir, 
				iniName, 
				new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
		
		File chosenFile = fC.showOpenDialog(manager.getStage());

		if (chosenFile != null) {
			// Remembering the loaded file makes later Save clicks write back to it rather than to
			// configFile.
			tmpConfFile = chosenFile;
			crsConfig.loadFromFile(tmpConfFile);
			setValuesFromConfig();
			setConfigFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}
	
	@FXML
	private void handleResetConfigClick() {
		// Reset reads crsConfig, not the file on disk, so it returns the form to the last loaded
		// or saved values.
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
	}
	
	@FXML
	private void handleSaveConfiguration(){
		// For example, after loading a.xml, Save writes a.xml; with no load or save-as yet, it
		// writes configFile.
		if(Objects.nonNull(tmpConfFile)){
			saveConfig(tmpConfFile);
			setConfigFileInfo(tmpConfFile);
		}
		else {
			saveConfig(configFile);
			setConfigFileInfo(configFile);
		}
		handlePostSaveNLoadChanges();
	}
	
	@FXML
	private void handleSaveConfigAsClick(){
		// Starts in the working directory stored in crsConfig, not the one currently typed in the
		// form.
		File iniDir = new File(crsConfig.getWorkingDirectory()); 
		initFC( "Save Configuration File", 
				iniDir, 
				null,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		
		// Cancelling keeps the current target for later Save clicks.
		File chosenFile = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(chosenFile)){
			tmpConfFile = chosenFile;
			saveConfig(tmpConfFile);
			setConfigFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}
	
	@FXML
	private void handleGenerateTemplateClick() {
		logger.debug("handleGenerateTemplateClick");
		
	    File iniDir = Utils.getLastUsedFolderAsFile();

		if (Objects.isNull(iniDir)){
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		
		initFC( "Select Excel Filename", 
				iniDir, 
				null, 
				new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
		
		
		File xlsmFile = fC.showSaveDialog(manager.getStage());
		if (xlsmFile != null) {
			CrsExtendedXlsmUtil c = new CrsExtendedXlsmUtil();
			List<String> errors = new ArrayList<>();
			// The template is built from the stored configuration, so unsaved form edits are not
			// included, and only if it loads. Errors of both steps are shown.
			boolean written = c.loadXLMSConfigFile(new File(crsConfig.getExcelConfigFile()), 
					crsConfig.getExcelConfigSheet(), errors)
					&& c.generateExcelTemplateFromConfig(xlsmFile.getAbsolutePath(), errors);
			// The result is shown whether or not the template was written, together with any
			// errors collected.
			ExcelTemplateResult.show(manager, written, errors, xlsmFile);
		}
	}
	
	@FXML
	private void handleCheckConfigClick() {
		StringBuilder errorMessage = new StringBuilder();
		boolean isValid = verifyConfiguration(errorMessage);
		if (isValid) {
			manager.showNotification("Configuration Check", "No issues found!", true);
		}
		else {
			manager.showWarning("Configuration Check",errorMessage.toString(),"Configuration Check Failed!", "OK");
		}
		// The details area gets the same text, empty when valid, so an earlier report is always
		// replaced.
		configDetailsArea.setText(errorMessage.toString());
	}
	
	private boolean verifyConfiguration(StringBuilder errorMessage){
		
		// A null buffer is replaced locally, so a caller that passes null gets only the boolean.
		if (errorMessage == null) {
			errorMessage = new StringBuilder();
		}
		
		// A fresh configuration holds the typed working directory, so checking never changes
		// crsConfig.
		MoCrsConfiguration config = new MoCrsConfiguration();
		config.setWorkingDirectory(configWorkingDirTF.getText());
		File workingDir = new File(config.getWorkingDirectory());
		if (workingDir == null || !workingDir.exists() || !workingDir.canWrite()) {
			errorMessage.append("Working Directory: " + config.getWorkingDirectory()
					+ " does not exists or is write protected\n");
		}
		
		// An empty template field skips both the file check and the sheet check, so it counts as
		// valid.
		if (!configExcelTemplateTF.getText().isEmpty()){
			File excelCon = new File(configExcelTemplateTF.getText());
			if (Objects.isNull(excelCon)
					|| !excelCon.exists()
					|| !excelCon.isFile()) {
				errorMessage.append("Excel Template Configuration: " + configExcelTemplateTF.getText()
					+ " not valid.\n");
			}
			if (configExcelSheetCB.getSelectionModel().isEmpty()){
				errorMessage.append("Select a excel template configuration sheet.\n");
			}
		}

		return errorMessage.length() == 0;
	}
	
	private void saveConfig(File cFile){
    	crsConfig.setWorkingDirectory(configWorkingDirTF.getText());
    	crsConfig.setExcelConfigFile(configExcelTemplateTF.getText());
    	// With no sheet selected, crsConfig keeps its previous sheet name, and that name is what
    	// gets saved.
    	if (!configExcelSheetCB.getSelectionModel().isEmpty()){
    		crsConfig.setExcelConfigSheet((String) configExcelSheetCB.getSelectionModel().getSelectedItem());
    	}
    	crsConfig.saveConfigurationDataToFile(cFile);
    	
    	setConfigFileInfo(cFile);
    }
    
	@Override
	protected void setButtonStyleClassManaged(Button button,
			Validateable validator) {

	}

	@Override
	public void setCloseButtonListener(
			EventHandler<ActionEvent> eventHandler) {

	}

	@Override
	public void clearForm() {

	}
}
