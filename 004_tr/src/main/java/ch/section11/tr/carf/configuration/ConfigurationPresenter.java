/*
 * Drives the configuration form. At start it builds a built-in profile for each supported country
 * and keys it by display name: the profile comes from a JSON entry in the resource bundle if one
 * exists, otherwise from the OECD default plus that country's code and currency. A single
 * CarfConfiguration is bound both ways to the controls. Choosing a country loads a profile into
 * it, and user edits fire listeners that store a copy as a per-country override. setConfiguration
 * raises isSettingOngoing so its own bulk load is not saved as an override. Lookups prefer
 * overrides, then built-ins, then the OECD default.
 */
package ch.section11.tr.carf.configuration;

import ch.section11.annotations.FieldFormat;
import ch.section11.annotations.FocusText;
import ch.section11.tr.Manager;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.converter.CountryCodeConverter;
import ch.section11.tr.carf.converter.CountryCodeNameConverter;
import ch.section11.tr.carf.converter.CurrencyCodeConverter;
import ch.section11.tr.carf.refid.doc.DocRefIDRules;
import ch.section11.tr.carf.refid.msg.MsgRefIDRules;
import ch.section11.tr.controller.AbstractPresenter;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.validator.filename.FileNameRules;

import com.neovisionaries.i18n.CurrencyCode;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.textfield.TextFields;

public class ConfigurationPresenter extends AbstractPresenter implements Initializable {

	private final static Logger logger = LogManager.getLogger();
	@FXML
	private Text headerText;
	@FocusText("Reporting Country")
	@FXML
	private ComboBox<String> reportingCountry_CB;
	@FocusText("TIN Validation Rule")
	@FXML
	private ComboBox<TinRules> tinRule_CB;
	@FocusText("Reporting FI Doc-Ref ID Generation Rule")
	@FXML
	private ComboBox<DocRefIDRules> repFIDocRefRule_CB;
	@FocusText("Account Doc-Ref ID Generation Rule")
	@FXML
	private ComboBox<DocRefIDRules> accDocRefRule_CB;
	@FocusText("Message Ref-ID Generation Rule")
	@FXML
	private ComboBox<MsgRefIDRules> msgRefRule_CB;
	@FocusText("File Naming Rule")
	@FXML
	private ComboBox<FileNameRules> fileNamingRule_CB;

	@FocusText("Default Currency 3-Letter ISO-Code")
	@FieldFormat(length=3, regex = "[a-zA-Z]{0,3}")
	@FXML
	private TextField defCurrency_TF;
	
	@FocusText("Default Country 2-Letter ISO-Code")
	@FieldFormat(length=2, regex = "[a-zA-Z]{0,2}")
	@FXML
	private TextField defCountry_TF;
	
	@FocusText("Maximum File Size in MB, -1 for no limitation")
	@FieldFormat(regex = "-{0,1}[0-9]{0,4}")
	@FXML
	private TextField defMaxFileSize_TF;
	
	@FocusText("Maximum number of Accounts per File, -1 for no limitation")
	@FieldFormat(regex = "-{0,1}[0-9]{0,7}")
	@FXML
	private TextField defMaxAccountCount_TF;
	
	@FXML
	private TextField tinRuleDesc_TF;
	@FXML
	private TextField repFIDocRefRuleDesc_TF;
	@FXML
	private TextField accDocRefRuleDesc_TF;
	@FXML
	private TextField msgRefRuleDesc_TF;
	@FXML
	private TextField fileNamingRuleDesc_TF;

	/**
	 * Built-in profiles, keyed by country display name; they are filled only in initialize, and
	 * the reset handler reads from here.
	 */
	private HashMap<String, CarfConfiguration> configurationHashMap = new HashMap<>();
	/**
	 * User overrides under the same display names. Each value is a copy, so later edits to the
	 * bound instance reach it only when updateUserDefinedConfig runs again.
	 */
	private HashMap<String, CarfConfiguration> userDefindedConfigurationHashMap = new HashMap<>();

	/**
	 * The one instance the controls are bound to. It is never replaced, only overwritten value by
	 * value, because a new object would leave the bindings attached to the old one.
	 */
	private CarfConfiguration configuration = new CarfConfiguration();
	/**
	 * True while setConfiguration loads a profile, so that the listeners fired by the load do not
	 * record it as a user change.
	 */
	private boolean isSettingOngoing = false;

	@Inject
	Manager manager;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		List<String> keys = CountryCodeType.valuesAsString();
		CountryCodeNameConverter countryCodeNameConverter = new CountryCodeNameConverter();
		ObservableList<String> supportedCountries = FXCollections.observableArrayList();
		keys.forEach(key -> {
			String countryName = countryCodeNameConverter.toString(CountryCodeConverter.apply(key));
			// A bundle entry under the country code holds that country's JSON profile. A parse
			// failure falls back inside fromJSON to the OECD default, which carries no country or
			// currency.
			if (resources.containsKey(key)) {
				configurationHashMap.put(countryName, CarfConfiguration.fromJSON(resources.getString(key)));
			} else {
				// Build from OECD default
				final CarfConfiguration defaultConfig = CarfConfiguration.createOECDDefault();
				defaultConfig.setDefaultCountryCode(CountryCodeConverter.apply(key));

				// Currency - choose the first currency of the country, USD otherwise
				final Optional<CurrencyCode> currCode = CurrencyCode.getByCountry(key).stream().findFirst();
				CurrCodeType defaultCurrency = CurrCodeType.USD;
				if (currCode.isPresent()) {
					defaultCurrency = CurrencyCodeConverter.apply(currCode.get().getCurrency().getCurrencyCode());
				}
				defaultConfig.setDefaultCurrency(defaultCurrency);

				configurationHashMap.put(countryName, defaultConfig);
			}
			supportedCountries.add(countryName);
		});

		// The item list must be set before bindAutocompletion, which passes this same list to the
		// combo box editor as its suggestions.
		Collections.sort(supportedCountries);
		reportingCountry_CB.setItems(supportedCountries);

		headerText.textProperty().bind(headerTextProperty);

		bindAutocompletion();
		bind();
		resetHeaderText();
		addListener();
		addInputValidation();
	}

	/**
	 * Records the current form state as the override for the selected country. It does nothing
	 * while a profile is loading or when no country is selected. Both branches end with a fresh
	 * copy stored under that name and differ only in the log message.
	 */
	private void updateUserDefinedConfig(){
		if (!isSettingOngoing) {
			// Get current country

			String countryName = reportingCountry_CB.getSelectionModel().getSelectedItem();
			if (countryName != null && !countryName.isEmpty()) {
				if (userDefindedConfigurationHashMap.containsKey(countryName)) {
					logger.debug("updating user defined country settings: " + configuration.toJSON());
					userDefindedConfigurationHashMap.replace(countryName, configuration.copy());
				} else {
					logger.debug("storing user defined country settings: " + configuration.toJSON());
					userDefindedConfigurationHashMap.put(countryName, configuration.copy());
				}
			}
		}
	}

	/**
	 * Returns the built-in country display names in alphabetical order; overrides do not affect
	 * this list.
	 */
	public List<String> getReportingCountryList(){
		Stream<String> countries = configurationHashMap.keySet().stream().sorted();
		return countries.collect(Collectors.toList());
	}
	
	/**
	 * Looks up a profile by display name: the override first, then the built-in profile, then a
	 * new OECD default. The default is built on every call because getOrDefault's argument is
	 * evaluated before the lookup.
	 */
	public CarfConfiguration getConfiguration(String countryKey) {
		return userDefindedConfigurationHashMap.getOrDefault(countryKey, 
				configurationHashMap.getOrDefault(countryKey, CarfConfiguration.createOECDDefault()));
	}
	
	/**
	 * Changing the selection fires the country listener, which loads that country's profile into
	 * the form.
	 */
	public void setConfigurationCountry(String countryKey) {
		reportingCountry_CB.getSelectionModel().select(countryKey);
	}
	
	@Override
	public void resetHeaderText() {
		headerTextProperty.setValue("CRS Configuration");
	}

	/**
	 * The two Doc-Ref ID combo boxes share one sorted list instance.
	 */
	protected void bindAutocompletion() {
		TextFields.bindAutoCompletion(defCountry_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(defCurrency_TF, CurrCodeType.values());
		TextFields.bindAutoCompletion(reportingCountry_CB.getEditor(), reportingCountry_CB.getItems());

		ObservableList<TinRules> tinRulesSorted = FXCollections.observableArrayList(TinRules.values());
		Collections.sort(tinRulesSorted);
		tinRule_CB.setItems(tinRulesSorted);

		ObservableList<FileNameRules> fileNameRulesSorted = FXCollections
				.observableArrayList(FileNameRules.values());
		Collections.sort(fileNameRulesSorted);
		fileNamingRule_CB.setItems(fileNameRulesSorted);

		ObservableList<DocRefIDRules> docRefIDRulesSorted = FXCollections.observableArrayList(DocRefIDRules.values());
		Collections.sort(docRefIDRulesSorted);
		accDocRefRule_CB.setItems(docRefIDRulesSorted);
		repFIDocRefRule_CB.setItems(docRefIDRulesSorted);
		
		ObservableList<MsgRefIDRules> msgRefIDRulesSorted = FXCollections.observableArrayList(MsgRefIDRules.values());
		Collections.sort(msgRefIDRulesSorted);
		msgRefRule_CB.setItems(msgRefIDRulesSorted);

	}

	protected void addInputValidation() {
		addAllFieldFormatAnnotationTextFormatter();
	}

	/**
	 * Scans the fields declared on the runtime class, picks TextField fields that carry
	 * FieldFormat, and passes each control and its annotation to addTextFormatter. For example,
	 * defMaxFileSize_TF's pattern matches "-1" or up to four digits such as "2500", but not
	 * "12345".
	 */
	protected void addAllFieldFormatAnnotationTextFormatter() {
		Arrays.stream(this.getClass().getDeclaredFields())
				.filter(f -> f.getType().equals(TextField.class) && f.isAnnotationPresent(FieldFormat.class)).forEach(f -> {
					try {
						addTextFormatter((TextField) f.get(this), f.getAnnotation(FieldFormat.class));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				});
	}

	protected void addListener() {
		// Loading the profile changes the bound controls, and their listeners then call
		// updateUserDefinedConfig, which saves nothing because setConfiguration holds
		// isSettingOngoing.
		reportingCountry_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			final CarfConfiguration newConfig = getConfiguration(newValue);
			setConfiguration(newConfig);
		});

		// Each rule listener shows a description of the chosen rule (here its regex), clears the
		// description when the value is null, and then saves an override.
		tinRule_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				tinRuleDesc_TF.setText(newValue.getRegex());
			} else {
				tinRuleDesc_TF.clear();
			}
			updateUserDefinedConfig();
		});

		fileNamingRule_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				fileNamingRuleDesc_TF.setText(newValue.getDescription());
			} else {
				fileNamingRuleDesc_TF.clear();
			}
			updateUserDefinedConfig();
		});

		accDocRefRule_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				accDocRefRuleDesc_TF.setText(newValue.getAccountDescription());
			} else {
				accDocRefRuleDesc_TF.clear();
			}
			updateUserDefinedConfig();
		});

		repFIDocRefRule_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				repFIDocRefRuleDesc_TF.setText(newValue.getFIDescription());
			} else {
				repFIDocRefRuleDesc_TF.clear();
			}
			updateUserDefinedConfig();
		});

		msgRefRule_CB.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				msgRefRuleDesc_TF.setText(newValue.getDescription());
			} else {
				msgRefRuleDesc_TF.clear();
			}
			updateUserDefinedConfig();
		});

		// Edits to the four bound text fields also trigger an override save for the selected
		// country.
		defMaxAccountCount_TF.textProperty().addListener((observableValue, oldV, newV) -> updateUserDefinedConfig());
		defMaxFileSize_TF.textProperty().addListener((observableValue, oldV, newV) -> updateUserDefinedConfig());
		
		defCurrency_TF.textProperty().addListener((observableValue, oldV, newV) -> updateUserDefinedConfig());
		defCountry_TF.textProperty().addListener((observableValue, oldV, newV) -> updateUserDefinedConfig());
		
		addAllFocusListener();
	}

	/**
	 * Copies each value into the bound instance instead of replacing it, so the controls follow
	 * the new profile. The flag is raised before the first setter and lowered after the last, so
	 * none of the listener calls these setters trigger stores an override.
	 */
	private void setConfiguration(final CarfConfiguration newConfig) {
		isSettingOngoing = true;
		configuration.setMaxAccountHolder(newConfig.getMaxAccountHolder());
		configuration.setMaxFileSize(newConfig.getMaxFileSize());
		configuration.setDefaultCountryCode(newConfig.getDefaultCountryCode());
		configuration.setDefaultCurrency(newConfig.getDefaultCurrency());
		configuration.setMsgRefIDGenerator(newConfig.getMsgRefIDGenerator());
		configuration.setFiDocRefIDGenerator(newConfig.getFiDocRefIDGenerator());
		configuration.setFileNameRule(newConfig.getFileNameRule());
		configuration.setTinRulesObject(newConfig.getTinRulesObject());
		configuration.setAccountDocRefIDGenerator(newConfig.getAccountDocRefIDGenerator());
		isSettingOngoing = false;
	}

	protected void addAllFocusListener() {
		// Only fields whose declared type is exactly TextField or ComboBox qualify; each one gets
		// addFocusListener with its FocusText label.
		Arrays.stream(this.getClass().getDeclaredFields()).filter(f -> (f.getType().equals(TextField.class) || f.getType().equals(ComboBox.class))
				&& f.isAnnotationPresent(FocusText.class)).forEach(f -> {
					try {
						addFocusListener((Control) f.get(this), f.getAnnotation(FocusText.class).value());
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				});
	}

	@Override
	public void bind() {
		// TextField to Object binder
		Bindings.bindBidirectional(defCountry_TF.textProperty(), configuration.defaultCountryCodeProperty(),
				new CountryCodeConverter());
		Bindings.bindBidirectional(defCurrency_TF.textProperty(), configuration.defaultCurrencyProperty(),
				new CurrencyCodeConverter());
		Bindings.bindBidirectional(defMaxAccountCount_TF.textProperty(), configuration.maxAccountHolderProperty());
		Bindings.bindBidirectional(defMaxFileSize_TF.textProperty(), configuration.maxFileSizeProperty());

		// ComboBox to Object binder
		Bindings.bindBidirectional(tinRule_CB.valueProperty(), configuration.tinRulesObjectProperty());
		Bindings.bindBidirectional(fileNamingRule_CB.valueProperty(), configuration.fileNameRuleProperty());
		Bindings.bindBidirectional(msgRefRule_CB.valueProperty(), configuration.msgRefIDGeneratorProperty());
		Bindings.bindBidirectional(accDocRefRule_CB.valueProperty(), configuration.accountDocRefIDGeneratorProperty());
		Bindings.bindBidirectional(repFIDocRefRule_CB.valueProperty(), configuration.fiDocRefIDGeneratorProperty());

	}

	@Override
	public void unbind() {
	}

	/**
	 * Restores the built-in profile for the selected country and then drops its override. The load
	 * runs under isSettingOngoing, so it does not store a new override before the removal. A name
	 * with no built-in profile gets an empty configuration with "-1" limits and no rules.
	 */
	@FXML
	private void handleResetReportingCountry(){
		if (reportingCountry_CB.getSelectionModel().getSelectedItem() != null) {
			CarfConfiguration storedConfig = configurationHashMap.getOrDefault(reportingCountry_CB.getSelectionModel().getSelectedItem(), new CarfConfiguration());
			setConfiguration(storedConfig);
			userDefindedConfigurationHashMap.remove(reportingCountry_CB.getSelectionModel().getSelectedItem());
		}
	}
}
