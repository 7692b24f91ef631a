/*
 * Drives a JavaFX form for editing a CRS configuration held in the shared crsConfig object.
 * initialize fills the rule and validator combo boxes, loads the default configuration file,
 * copies its values into the controls through setValuesFromConfig and only then attaches the
 * change listeners. Each listener funnels into handleConfigChanges, which highlights the Save,
 * Save As and Reset buttons, while handlePostSaveNLoadChanges removes the highlight after a load,
 * reset or save. saveConfig copies the controls back into crsConfig and writes it to tmpConfFile
 * when Load or Save As has chosen one, otherwise to configFile.
 */
package ch.section11.tr.presentation.crsconfiguration;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsExtendedXlsmUtil;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.validators.CRSValidator;
import ch.section11.tr.crs.validators.DefaultCRSValidator;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.ExcelTemplateResult;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;

import javax.inject.Inject;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsConfigurationPresenter extends AbstractCRSPresenter
{
	final static Logger logger = LoggerFactory.getLogger(CrsConfigurationPresenter.class);

	/**
	 * Injected helper whose getSheetNamesFromExcel supplies the entries of configExcelSheetCB,
	 * both when a template is picked and when values are applied from crsConfig.
	 */
	@Inject
	CrsXlsmUtils excelUtils;
	
	@FXML
	private Button saveConfigButton;
	@FXML
	private Button saveAsConfigButton;
	@FXML
	private Button resetConfigButton;
	/**
	 * Dirty flag, set by handleConfigChanges on the first edit and cleared by
	 * handlePostSaveNLoadChanges. It keeps the highlight classes from being added more than once
	 * per dirty period, since a style class list can hold duplicates and each remove drops only
	 * one occurrence.
	 */
	private boolean unsavedConfigChanges = false;	
	@FXML
	private javafx.scene.control.Labeled configFileLB;
	@FXML
	private javafx.scene.control.Labeled configFilePathLB;
	@FXML
	private javafx.scene.control.Labeled configFileSavedLB;
	@FXML
	private TextArea configDetailsArea;
	@FXML
	private TextField configINTF;
	@FXML
	private TextField configWorkingDirTF;
	@FXML
	private TextField configDocRefRuleRegexTF;
	@FXML
	private TextField configAcctHolderDocRefRuleRegexTF;
	@FXML 
	private ComboBox<DocRefIdRules> configDocRefRuleCB;
	@FXML 
	private ComboBox<DocRefIdRules> configAcctHolderDocRefRuleCB;
	@FXML 
	private ComboBox<MessageRefIdRules> configMessageRefRuleCB;
	@FXML 
	private ComboBox<TinRules> configTinRuleCB;
	@FXML 
	private ComboBox<FileNamingRules> configFileNameRuleCB;
	@FXML
	private TextField configMessageRefRuleRegexTF;
	@FXML
	private TextField configDefaultCurrencyTF;
	@FXML
	private TextField configDefaultCountryCdTF;
	@FXML
	private TextField configMaxFileSizeTF;
	@FXML
	private TextField configMaxCountCdTF;
	@FXML
	private TextField configTINRegexTF;
	@FXML
	private TextField configFilenameRegexTF;
	@FXML
	private TextField hctaCertFileTF;
	@FXML
	private CheckBox configSaveFilerCB;
	@FXML
	private TextField configExcelTemplateTF;
	@FXML
	private ComboBox<String> configExcelSheetCB;
	@FXML
	private ComboBox<CRSValidator> configCountryCB;
	@FXML
	private ComboBox<String> crsVersionCB;
	
	/**
	 * Default configuration file under the user's home directory; initialize loads it, and Save
	 * writes to it as long as tmpConfFile is still null.
	 */
	private File configFile = new File(System.getProperty("user.home") + "/AppData/Local/TRSuite/app/TR-crsConfig.xml");
	/**
	 * File picked by Load or Save As. Once set it is only replaced by another non-null choice and
	 * never cleared, so every later Save goes there instead of configFile.
	 */
	private File tmpConfFile = null;

	@Override
	public boolean containsData() {
		// skip at the moment
		return false;
	}

	@Override
	public boolean isValid(List<String> errorMessages) {
		// skip at the moment
		return false;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// skip at the moment
	}
	
	@Override
	protected String getMessageRefID() {
		// Skip for now
		return null;
	}

	@Override
	protected String getReceivingCountryCode() {
		// Skip for now
		return "";
	}
	
	@Override
	public void clearForm() {
		// skip at the moment		
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// skip at the moment		
	}
	
	/**
	 * Falls back to a new DefaultCRSValidator when nothing is selected, so callers never get null,
	 * though they get a fresh instance on each such call.
	 */
	public CRSValidator getCurrentValidator(){
		CRSValidator retVal = configCountryCB.getSelectionModel().getSelectedItem();
		return Objects.nonNull(retVal) ? retVal : new DefaultCRSValidator();
	}
		
	/**
	 * Order matters: the combo boxes are filled before setValuesFromConfig looks up the stored
	 * validator and rules among their items. addListener runs last so that applying the loaded
	 * values at startup does not already mark the form as changed.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		// Suggestions come from all constants of the country and currency code enums; the
		// listeners in addListener do the actual checking.
		TextFields.bindAutoCompletion(configDefaultCountryCdTF, CountryCodeType.values());
		TextFields.bindAutoCompletion(configDefaultCurrencyTF, CurrCodeType.values());
		
		// The validator choices come from the inherited crsHelper; setValuesFromConfig later picks
		// one of them by class name.
		crsHelper.filValidatorCombo(configCountryCB);

		ObservableList<DocRefIdRules> docRefRuleList = FXCollections.observableArrayList();
		docRefRuleList.addAll(DocRefIdRules.values());
		// Sorted case-insensitively by constant name. For hypothetical names alpha and BETA, alpha
		// comes first, whereas plain compareTo would put BETA first because uppercase letters sort
		// before lowercase. The sorted view is copied once into both DocRefID combos, so they show
		// the same static order.
		SortedList<DocRefIdRules> sortedDocRefRuleList = new SortedList<>(docRefRuleList);
		sortedDocRefRuleList.setComparator(new Comparator<DocRefIdRules>() {

			@Override
			public int compare(DocRefIdRules o1, DocRefIdRules o2) {
				return o1.name().compareToIgnoreCase(o2.name());
			}
		});
		configDocRefRuleCB.getItems().addAll(sortedDocRefRuleList);
		configAcctHolderDocRefRuleCB.getItems().addAll(sortedDocRefRuleList);

		ObservableList<MessageRefIdRules> msgRefRuleList = FXCollections.observableArrayList();
		msgRefRuleList.addAll(MessageRefIdRules.values());
		SortedList<MessageRefIdRules> sortedMsgRefRuleList = new SortedList<>(msgRefRuleList);
		sortedMsgRefRuleList.setComparator(new Comparator<MessageRefIdRules>() {

			@Override
			public int compare(MessageRefIdRules o1, MessageRefIdRules o2) {
				return o1.name().compareToIgnoreCase(o2.name());
			}
		});
		configMessageRefRuleCB.getItems().addAll(sortedMsgRefRuleList);
		
		ObservableList<TinRules> tinRuleList = FXCollections.observableArrayList();
		tinRuleList.addAll(TinRules.values());
		SortedList<TinRules> sortedTinRules = new SortedList<>(tinRuleList);
		sortedTinRules.setComparator(new Comparator<TinRules>() {
			@Override
			public int compare(TinRules o1, TinRules o2) {
				return o1.name().compareToIgnoreCase(o2.name());
			}
		});
		configTinRuleCB.getItems().addAll(sortedTinRules);

		// File naming rules are not sorted and keep their declaration order.
		configFileNameRuleCB.getItems().addAll(FileNamingRules.values());
		
		// Only these two versions are offered; setValuesFromConfig falls back to 2.0 when the
		// stored version leaves the selection empty.
		crsVersionCB.getItems().addAll("1.0","2.0");
		
		crsConfig.loadFromFile(configFile);
		setValuesFromConfig();
		// setValuesFromConfig already ends with this call, so here it only repeats the reset of
		// the dirty state.
		handlePostSaveNLoadChanges();
		setConfigFileInfo(configFile);
		
		addListener();
	}

	/**
	 * Attaches change handling to every editable control. Plain text fields and the checkbox share
	 * one generic listener, numeric and code fields also recolour themselves, and the rule combos
	 * copy their rule's regex into the paired text field. A ComboBox fires its action whenever its
	 * value changes, including through code, so later selections made by setValuesFromConfig and
	 * handleApplyDefaultValidatorValues run these handlers too.
	 */
	private void addListener(){
		ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				// Only a non-null value that differs from the old one counts as a change; clearing
				// a text field yields an empty string, which still counts.
				if (  (Objects.nonNull(newValue)) && (!newValue.equals(oldValue) )  ) {
					handleConfigChanges();
				}
			}
		};
		configINTF.textProperty().addListener(configChangeListener);
		configWorkingDirTF.textProperty().addListener(configChangeListener);
		configDocRefRuleRegexTF.textProperty().addListener(configChangeListener);
		configMessageRefRuleRegexTF.textProperty().addListener(configChangeListener);
		// The checkbox's Boolean value goes through the same equals test as the text values.
		configSaveFilerCB.selectedProperty().addListener(configChangeListener);
		configExcelTemplateTF.textProperty().addListener(configChangeListener);
		hctaCertFileTF.textProperty().addListener(configChangeListener);

		configExcelSheetCB.setOnAction(event -> {handleConfigChanges();});
		// Choosing a validator overwrites the defaults with that validator's values instead of
		// only marking the form dirty; the field and rule changes made there mark it dirty through
		// their own handlers.
		configCountryCB.setOnAction(event -> {
			handleApplyDefaultValidatorValues();
		});
		crsVersionCB.setOnAction(event -> {
			handleConfigChanges();
		});

		// The colour is recomputed only when the text really changes, judged by
		// validIntNumberNegativOrEmpty. handleConfigChanges, however, runs on every change event
		// because it sits outside the if.
		configMaxFileSizeTF.textProperty().addListener(
			(ChangeListener<String>) (observable, oldValue, newValue) -> {
				if ( (Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue) )  ) {
				if (validIntNumberNegativOrEmpty(configMaxFileSizeTF)) {
					configMaxFileSizeTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					configMaxFileSizeTF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handleConfigChanges();
		});
		configMaxCountCdTF.textProperty().addListener(
			(ChangeListener<String>) (observable, oldValue, newValue) -> {
			if ( (Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue) )  ) {
				if (validIntNumberNegativOrEmpty(configMaxCountCdTF)) {
					configMaxCountCdTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					configMaxCountCdTF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handleConfigChanges();
		});
		
		 // Selecting a rule copies its built-in regex into the paired field, replacing any custom
		 // regex typed there, and a cleared selection empties the field. The field's own text
		 // listener may mark the form dirty as well, which is harmless because handleConfigChanges
		 // is idempotent.
		 configDocRefRuleCB.setOnAction(
				 event -> {
					 DocRefIdRules rule = configDocRefRuleCB.getSelectionModel().getSelectedItem();
					 if (Objects.nonNull(rule)){
						 configDocRefRuleRegexTF.setText(rule.regEx());
					 } else {
						 configDocRefRuleRegexTF.clear();
					 }
					 handleConfigChanges();
				 });

		 configAcctHolderDocRefRuleCB.setOnAction(
				 event -> {
					 DocRefIdRules rule = configAcctHolderDocRefRuleCB.getSelectionModel().getSelectedItem();
					 if (Objects.nonNull(rule)){
						 configAcctHolderDocRefRuleRegexTF.setText(rule.regEx());
					 } else {
						 configAcctHolderDocRefRuleRegexTF.clear();
					 }
					 handleConfigChanges();
				 });

		 configMessageRefRuleCB.setOnAction(
				 event -> {
					 MessageRefIdRules rule = configMessageRefRuleCB.getSelectionModel().getSelectedItem();
					 if (Objects.nonNull(rule)){
						 configMessageRefRuleRegexTF.setText(rule.regEx());
					 } else {
						 configMessageRefRuleRegexTF.clear();
					 }
					 handleConfigChanges();					 
				 });

		 configTinRuleCB.setOnAction(
				 event -> {
					 TinRules rule = configTinRuleCB.getSelectionModel().getSelectedItem();
					 if (Objects.nonNull(rule)){
						 configTINRegexTF.setText(rule.regEx());
					 } else {
						 configTINRegexTF.clear();
					 }
					 handleConfigChanges();					 
				 });

		 configFileNameRuleCB.setOnAction(
				 event -> {
					 FileNamingRules rule = configFileNameRuleCB.getSelectionModel().getSelectedItem();
					 if (Objects.nonNull(rule)){
						 configFilenameRegexTF.setText(rule.regEx());
					 } else {
						 configFilenameRegexTF.clear();
					 }
					 handleConfigChanges();					 
				 });
		 
		 // The setText below re-enters this listener with the uppercased text. Typing ch after c:
		 // the first pass sees ch versus c and sets CH; the nested pass sees CH versus ch, equal
		 // ignoring case, and stops. The message quotes newValue as typed, and a valid code clears
		 // the whole details area, including earlier check results.
		 configDefaultCountryCdTF.textProperty().addListener(
				 (ChangeListener<String>) (observable, oldValue, newValue) -> {
					 if ( (Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue) )  ) {
						 configDefaultCountryCdTF.setText(newValue.toUpperCase());
						 if (isValidCountryCode(configDefaultCountryCdTF)) {
							 configDefaultCountryCdTF.setStyle("-fx-background-color: #FEFEFE");
							 configDetailsArea.clear();
						 } else {
							 configDefaultCountryCdTF.setStyle("-fx-background-color: #DB5427");
							 configDetailsArea.setText(newValue + " is not a valid ISO country code.");
						 }
						 handleConfigChanges();
					 }
				 });
		 
		 configDefaultCurrencyTF.textProperty().addListener(
				 (ChangeListener<String>) (observable, oldValue, newValue) -> {
					 if ( (Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue) )  ) {
						 // Same re-entry as for the country code: the uppercased text comes back
						 // equal ignoring case and ends the recursion.
						 configDefaultCurrencyTF.setText(newValue.toUpperCase());

						 if (isValidCurrencyCode(configDefaultCurrencyTF)) {
							 configDefaultCurrencyTF.setStyle("-fx-background-color: #FEFEFE");
							 configDetailsArea.clear();
						 } else {
							 configDefaultCurrencyTF.setStyle("-fx-background-color: #DB5427");
							 configDetailsArea.setText(newValue + " is not a valid ISO currency code.");
						 }
						 handleConfigChanges();
					 }
				 });
	}
	
	/**
	 * Applies the defaults of the selected validator to the code, size and rule controls, and does
	 * nothing when no validator is selected. Each rule combo is cleared before selecting so that
	 * its action fires even when the same rule is already selected. The null value first empties
	 * the regex field and the new value then refills it from the rule, so a custom regex is
	 * replaced.
	 */
	@FXML
	private void handleApplyDefaultValidatorValues(){
		CRSValidator val = configCountryCB.getValue();
		if (Objects.nonNull(val)){
			setCountryCode(configDefaultCountryCdTF, val.getDefaultCountryCode());
			setCurrencyCode(configDefaultCurrencyTF, val.getDefaultCurrencyCode());
			setTextInputControlSave(val.getMaxAccountHolder(), configMaxCountCdTF);
			setTextInputControlSave(val.getMaxFileSizeInMB(), configMaxFileSizeTF);
			configDocRefRuleCB.getSelectionModel().clearSelection();
			configDocRefRuleCB.getSelectionModel().select(val.getReportingFIDocRefIDRule());
			configAcctHolderDocRefRuleCB.getSelectionModel().clearSelection();
			configAcctHolderDocRefRuleCB.getSelectionModel().select(val.getAccountHolderDocRefIDRule());
			configMessageRefRuleCB.getSelectionModel().clearSelection();
			configMessageRefRuleCB.getSelectionModel().select(val.getMsgRefIDRule());
			configTinRuleCB.getSelectionModel().clearSelection();
			configTinRuleCB.getSelectionModel().select(val.tinRule());
			configFileNameRuleCB.getSelectionModel().clearSelection();
			configFileNameRuleCB.getSelectionModel().select(val.fileNameRule());
		}
	}

	/**
	 * Shows the name and absolute path, each with a tooltip, and the last-modified time in the
	 * default locale's short date-time format. File.lastModified returns 0 for a missing file,
	 * which then shows as the start of the epoch.
	 */
	protected void setConfigFileInfo(File f) {
		configFileLB.setText(f.getName());
		configFileLB.setTooltip(new Tooltip(f.getName()));
		
		configFilePathLB.setText(f.getAbsolutePath());
		configFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
		
		Date lastModified = new Date(f.lastModified());
		configFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}

	@FXML
	private void handleExcelConfigClick(){
		logger.debug("handleExcelConfigClick");
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)){
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select Excel Configuration File", iniDir, null, 
				new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File xlsmFile = fC.showOpenDialog(manager.getStage());
		if (Objects.nonNull(xlsmFile)) {
			configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
			configExcelSheetCB.getItems().clear();
			configExcelSheetCB.getItems().addAll(excelUtils.getSheetNamesFromExcel(xlsmFile));
			configExcelSheetCB.getSelectionModel().selectFirst();
		}
	}
	@FXML
	private void handleWorkingDirFileChooserClick(){
		// The dialog starts at the path currently typed in the field; only a chosen existing
		// directory replaces the text.
		initDC("Select Working Directory", new File(configWorkingDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());
		if (Objects.nonNull(workDir) && workDir.isDirectory()) {
			configWorkingDirTF.setText(workDir.getAbsolutePath());
		}
	}
	@FXML
	private void handleHCTACertFileChooserClick(){
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)){
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		// No extension filters are passed, so any file can be picked as the certificate.
		initFC("Local Tax Authority Certificate", iniDir, null );
		File certFile = fC.showOpenDialog(manager.getStage());
		if (Objects.nonNull(certFile)) {
			hctaCertFileTF.setText(certFile.getAbsolutePath());
		}
	}
	@FXML
	private void handleLoadConfigClick(){
		File iniDir = null;
		String iniName = null;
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

		// Cancelling keeps tmpConfFile, so later Saves still go to the file shown.
		File chosen = fC.showOpenDialog(manager.getStage());
		if (chosen != null){
			tmpConfFile = chosen;
			crsConfig.loadFromFile(tmpConfFile);
			setValuesFromConfig();
			setConfigFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}

	@FXML
	private void handleResetConfigClick(){
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
	}

	@FXML
	private void handleSaveConfiguration(){
		if (Objects.nonNull(tmpConfFile)){
			saveConfig(tmpConfFile);
			setConfigFileInfo(tmpConfFile);
		}else{
			saveConfig(configFile);
			setConfigFileInfo(configFile);
		}
		handlePostSaveNLoadChanges();
	}
	
	@FXML
	private void handleSaveConfigAsClick(){
		// Cancelling the dialog keeps tmpConfFile, so the next Save still targets the file shown.
		File iniDir = new File(crsConfig.getWorkingDirectory());
		initFC("Save Configuration File", iniDir, null,  
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File chosen = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(chosen)){
			tmpConfFile = chosen;
			saveConfig(tmpConfFile);
			setConfigFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}

	@FXML
	private void handleCheckConfigClick(){
		StringBuilder errorMessage = new StringBuilder();
        boolean isValid = verifyConfiguration(errorMessage);
        if (isValid){
        	manager.showNotification("Configuration Check", "No issues found!", true);
        } else {
    		manager.showWarning("Configuration Check", errorMessage.toString(),
    				"Configuration Check Failed!", "OK");
        }
		configDetailsArea.setText(errorMessage.toString());
	}

	/**
	 * Copies crsConfig into the controls and is also used by Load and Reset. The validator is
	 * selected first because, once addListener has run, its action fills in the validator
	 * defaults, and the stored values applied afterwards must win. When no validator's fully
	 * qualified class name matches, the previous selection stays.
	 */
	public void setValuesFromConfig(){
		String validatorName = crsConfig.getCrsValidatorClassName();
		ObservableList<CRSValidator> valList = configCountryCB.getItems();
		for (CRSValidator crsValidator : valList) {
			if (crsValidator.getClass().getName().equals(validatorName)){
				configCountryCB.getSelectionModel().select(crsValidator);
				break;
			}
		}

		// For each rule the regex field is set from the rule, then the rule is selected, whose
		// action, once addListener has run, sets the same regex. For GENERIC the stored custom
		// regex then replaces it. For any other rule, the rule's regex is written back into
		// crsConfig so the stored regex follows the rule. A null rule clears the field and the
		// selection.
		TinRules tRule = crsConfig.getTinRule();
		if (Objects.nonNull(tRule)){
			configTINRegexTF.setText(tRule.regEx());
		} else {
			configTINRegexTF.clear();
		}
		configTinRuleCB.getSelectionModel().select(tRule);
		if (TinRules.GENERIC.equals(tRule)){
			configTINRegexTF.setText(crsConfig.getTinRegex());
		} else if (Objects.nonNull(tRule)){
			crsConfig.setTinRegex(tRule.regEx());
		}
		
		configINTF.setText(crsConfig.getIN());
		configWorkingDirTF.setText(crsConfig.getWorkingDirectory());

		DocRefIdRules docRefIdRule = crsConfig.getDocRefRule();
		if (Objects.nonNull(docRefIdRule)){
			configDocRefRuleRegexTF.setText(docRefIdRule.regEx());
		} else {
			configDocRefRuleRegexTF.clear();
		}
		configDocRefRuleCB.getSelectionModel().select(docRefIdRule);
		if (DocRefIdRules.GENERIC.equals(docRefIdRule)){
			configDocRefRuleRegexTF.setText(crsConfig.getDocRefIDRegex());
		} else if (Objects.nonNull(docRefIdRule)){
			crsConfig.setDocRefIDRegex(docRefIdRule.regEx());
		}

		// A configuration without its own account-holder rule inherits the DocRefID rule. With
		// GENERIC, the account-holder regex falls back to the DocRefID regex when none is stored.
		DocRefIdRules docAcctHolderRefIdRule = crsConfig.getAcctHolderDocRefRule();
		if (Objects.isNull(docAcctHolderRefIdRule)){
			docAcctHolderRefIdRule = docRefIdRule;
		}
		if (Objects.nonNull(docAcctHolderRefIdRule)){
			configAcctHolderDocRefRuleRegexTF.setText(docAcctHolderRefIdRule.regEx());
		} else {
			configAcctHolderDocRefRuleRegexTF.clear();
		}
		configAcctHolderDocRefRuleCB.getSelectionModel().select(docAcctHolderRefIdRule);
		if (DocRefIdRules.GENERIC.equals(docAcctHolderRefIdRule)){
			if (Objects.nonNull(crsConfig.getAcctHolderDocRefIDRegex())){
				configAcctHolderDocRefRuleRegexTF.setText(crsConfig.getAcctHolderDocRefIDRegex());
			} else {
				configAcctHolderDocRefRuleRegexTF.setText(crsConfig.getDocRefIDRegex());
			}
		} else if (Objects.nonNull(docAcctHolderRefIdRule)){
			crsConfig.setAcctHolderDocRefIDRegex(docAcctHolderRefIdRule.regEx());
		}
		
		MessageRefIdRules msgRefIdRule = crsConfig.getMsgRefRule();
		if (Objects.nonNull(msgRefIdRule)){
			configMessageRefRuleRegexTF.setText(msgRefIdRule.regEx());
		} else {
			configMessageRefRuleRegexTF.clear();
		}
		configMessageRefRuleCB.getSelectionModel().select(msgRefIdRule);
		if (MessageRefIdRules.GENERIC.equals(msgRefIdRule)){
			configMessageRefRuleRegexTF.setText(crsConfig.getMsgRefIDRegex());
		} else if (Objects.nonNull(msgRefIdRule)){
			crsConfig.setMsgRefIDRegex(msgRefIdRule.regEx());
		}
		
		FileNamingRules fileNameRule = crsConfig.getFilenameRule();
		if (Objects.nonNull(fileNameRule)){
			configFilenameRegexTF.setText(fileNameRule.regEx());
		} else {
			configFilenameRegexTF.clear();
		}
		configFileNameRuleCB.getSelectionModel().select(fileNameRule);
		// For GENERIC the stored filename regex replaces the rule's built-in one shown in the
		// field.
		if (FileNamingRules.GENERIC.equals(fileNameRule)){
			configFilenameRegexTF.setText(crsConfig.getFileNameRegex());
		}
		
		setCountryCode(configDefaultCountryCdTF, crsConfig.getDefaultCountryCode());
		setCurrencyCode(configDefaultCurrencyTF, crsConfig.getDefaultCurrency());

		configSaveFilerCB.setSelected(crsConfig.getSaveFiler());
		
		crsVersionCB.getSelectionModel().select(crsConfig.getCrsVersion());
		// A stored version that leaves the selection empty, such as null, falls back to 2.0.
		if (crsVersionCB.getSelectionModel().isEmpty()){
			crsVersionCB.getSelectionModel().select("2.0");
		}
		// The warning appears every time values are applied, so at startup, after Load and after
		// Reset.
		if ("1.0".equals(crsVersionCB.getSelectionModel().getSelectedItem())){
    		manager.showWarning("OECD CRS Version", "OECD XML version is set to 1.0 in configuration, 2.0 is recommended.",
    				"OECD XML version warning.", "OK");
    	}
		
		configExcelTemplateTF.setText(crsConfig.getExcelConfigFile());
		configExcelSheetCB.getItems().clear();
		// Sheet names are read from the stored workbook path before the stored sheet is selected,
		// so the selection can find its item.
		configExcelSheetCB.getItems().addAll(excelUtils.getSheetNamesFromExcel(new File(crsConfig.getExcelConfigFile())));
		configExcelSheetCB.getSelectionModel().select(crsConfig.getExcelConfigSheet());
		
		setTextInputControlSave(crsConfig.getMaxAccountHolder(), configMaxCountCdTF);
		setTextInputControlSave(crsConfig.getMaxFileSize(), configMaxFileSizeTF);
		setTextInputControlSave(crsConfig.getHctaCertFile(), hctaCertFileTF);

		// On Load and Reset the rule and validator selections above fire combo actions that mark
		// the form dirty, and this call clears those marks again.
		handlePostSaveNLoadChanges();
	}
	
	/**
	 * Collects one line per problem in errorMessage and returns true only when none was added. A
	 * null argument is replaced by a local builder, so the caller then gets only the boolean.
	 * Among the combos, only the DocRefID and message reference rules are required. The Excel
	 * template and certificate are checked only when their fields are not empty.
	 */
	private boolean verifyConfiguration(StringBuilder errorMessage){
		if (null == errorMessage) {
			errorMessage = new StringBuilder();			
		}
		CRSConfiguration config = new CRSConfiguration();
		
		if (configDocRefRuleCB.getSelectionModel().isEmpty()) {
			errorMessage.append("Select a DocRefID creation rule set.\n");
		}
		if (configMessageRefRuleCB.getSelectionModel().isEmpty()) {
			errorMessage.append("Select a Message Reference ID creation rule set.\n");
		}
		
		if (!isValidCountryCode(configDefaultCountryCdTF)){
			errorMessage.append(configDefaultCountryCdTF.getText() + " is not a valid country code\n");
		}
		if (!isValidCurrencyCode(configDefaultCurrencyTF)){
			errorMessage.append(configDefaultCurrencyTF.getText() + " is not a valid currency code\n");
		}

		// A throw-away CRSConfiguration holds the typed directory, so a check leaves the shared
		// crsConfig unchanged. An empty field gives new File(""), whose exists() is false, so it
		// is reported.
		config.setWorkingDirectory(configWorkingDirTF.getText());
		File workingDir = new File(config.getWorkingDirectory());
		if (workingDir == null || 
			!workingDir.exists() || 
			!workingDir.canWrite()) {
			errorMessage.append("Working Directory: " + config.getWorkingDirectory() + " does not exists or is write protected\n" );
		}

		// A non-empty template path must name an existing regular file, and a sheet must then be
		// selected.
		if (!configExcelTemplateTF.getText().isEmpty()) {
			File excelCon = new File(configExcelTemplateTF.getText());
			if (Objects.isNull(excelCon) || (!excelCon.exists()) || (!excelCon.isFile())) {
				errorMessage.append("Excel Template Configuration: " + configExcelTemplateTF.getText() + " not valid." + "\n");
			}
			if (configExcelSheetCB.getSelectionModel().isEmpty()) {
				errorMessage.append("Select a excel template configuration sheet.\n");
			}
		}

		if (!hctaCertFileTF.getText().isEmpty()) {
			File hctaC = new File(hctaCertFileTF.getText());
			if (Objects.isNull(hctaC) || (!hctaC.exists()) || (!hctaC.isFile())) {
				errorMessage.append("HCTA Certificate File: " + hctaCertFileTF.getText() + " not valid." + "\n");
			}
		}
		return errorMessage.length() == 0;
	}
	
	/**
	 * Copies every control into crsConfig and writes it to cFile. No verifyConfiguration call
	 * precedes it, so text is stored as typed. Empty DocRefID, account-holder and message rule
	 * combos store null, and so do empty TIN and filename combos through getSelectedItem. An empty
	 * validator or sheet selection, however, keeps the value already in crsConfig.
	 */
	private void saveConfig(File cFile) {
		
		crsConfig.setIN(configINTF.getText());
		crsConfig.setWorkingDirectory(configWorkingDirTF.getText());
		if (!configDocRefRuleCB.getSelectionModel().isEmpty()) {
			crsConfig.setDocRefRule(configDocRefRuleCB.getSelectionModel().getSelectedItem());
		} else {
			crsConfig.setDocRefRule(null);
		}
		crsConfig.setDocRefIDRegex(configDocRefRuleRegexTF.getText());
		
		if (!configAcctHolderDocRefRuleCB.getSelectionModel().isEmpty()) {
			crsConfig.setAcctHolderDocRefRule(configAcctHolderDocRefRuleCB.getSelectionModel().getSelectedItem());
		} else {
			crsConfig.setAcctHolderDocRefRule(null);
		}
		crsConfig.setAcctHolderDocRefIDRegex(configAcctHolderDocRefRuleRegexTF.getText());
		
		if (!configMessageRefRuleCB.getSelectionModel().isEmpty()) {
			crsConfig.setMsgRefRule(configMessageRefRuleCB.getSelectionModel().getSelectedItem());
		} else {
			crsConfig.setMsgRefRule(null);
		}
		crsConfig.setMsgRefIDRegex(configMessageRefRuleRegexTF.getText());
		crsConfig.setDefaultCountryCode(getCountryCode(configDefaultCountryCdTF));
		crsConfig.setDefaultCurrency(getCurrencyCode(configDefaultCurrencyTF));
		crsConfig.setSaveFiler(configSaveFilerCB.isSelected());
		crsConfig.setTinRule(configTinRuleCB.getSelectionModel().getSelectedItem());
		crsConfig.setFilenameRule(configFileNameRuleCB.getSelectionModel().getSelectedItem());
		crsConfig.setTinRegex(configTINRegexTF.getText());
		crsConfig.setFileNameRegex(configFilenameRegexTF.getText());
		if (!configCountryCB.getSelectionModel().isEmpty()){
			crsConfig.setCrsValidatorClassName(configCountryCB.getSelectionModel().getSelectedItem().getClass().getName());
		}
		crsConfig.setExcelConfigFile(configExcelTemplateTF.getText());
		if (!configExcelSheetCB.getSelectionModel().isEmpty()){
			crsConfig.setExcelConfigSheet(configExcelSheetCB.getSelectionModel().getSelectedItem());
		}
		crsConfig.setMaxFileSize(configMaxFileSizeTF.getText());
		crsConfig.setMaxAccountHolder(configMaxCountCdTF.getText());
		crsConfig.setHctaCertFile(hctaCertFileTF.getText());
		crsConfig.setCrsVersion(crsVersionCB.getSelectionModel().getSelectedItem());
		// The main CRS presenter gets the selected validator, which is null when none is selected.
		manager.getCRSPresenter().setCrsValidator(configCountryCB.getSelectionModel().getSelectedItem());

		crsConfig.saveConfigurationDataToFile(cFile);
		setConfigFileInfo(cFile);
	}
	/**
	 * Clears the dirty flag and removes the highlight classes. One remove per class suffices
	 * because handleConfigChanges adds each only once per dirty period.
	 */
	private void handlePostSaveNLoadChanges( ) {
		unsavedConfigChanges = false;
		saveConfigButton.getStyleClass().remove("add-button-med");
		saveAsConfigButton.getStyleClass().remove("add-button-med");
		resetConfigButton.getStyleClass().remove("remove-button-med");
		if (crsConfig.getSaveFiler()){
		}
	}

	/**
	 * Adds the highlight classes only on the first change after a clean state; later changes just
	 * keep the flag set.
	 */
	private void handleConfigChanges( ) {
		if (!unsavedConfigChanges) {
			saveConfigButton.getStyleClass().add("add-button-med");
			saveAsConfigButton.getStyleClass().add("add-button-med");
			resetConfigButton.getStyleClass().add("remove-button-med");
		}
		unsavedConfigChanges = true;
	}

	@FXML
	private void handleGenerateTemplateClick(){
		logger.debug("handleGenerateTemplateClick");
		// Same initial-folder rule as the Excel configuration picker.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir)){
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		initFC("Select Excel Filename", iniDir, null,
				new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File xlsmFile = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(xlsmFile)) {
			// A new CrsExtendedXlsmUtil is made per click, so nothing loaded by an earlier run is
			// reused.
			CrsExtendedXlsmUtil c = new CrsExtendedXlsmUtil();
			List<String> errors = new ArrayList<String>();
			// The template is built from the Excel file and sheet stored in crsConfig, not from
			// the current, possibly unsaved, form fields, and only if they load. Errors of both
			// steps are shown.
			boolean written = c.loadXLMSConfigFile(new File(crsConfig.getExcelConfigFile()), crsConfig.getExcelConfigSheet(), errors )
					&& c.generateExcelTemplateFromConfig(xlsmFile.getAbsolutePath(), errors);
			// ExcelTemplateResult.show receives the outcome, the collected errors and the target
			// file.
			ExcelTemplateResult.show(manager, written, errors, xlsmFile);
		}
	}
}
