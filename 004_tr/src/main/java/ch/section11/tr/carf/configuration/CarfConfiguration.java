/*
 * Holds one reporting-country profile as JavaFX properties, so that form controls can bind to each
 * value directly. Jackson converts it to and from JSON through the no-argument constructor, the
 * getters and the setters. The size and account limits are kept as strings and start at "-1".
 * createOECDDefault supplies the fallback profile. copy produces a snapshot whose property objects
 * are separate from this instance's.
 */
package ch.section11.tr.carf.configuration;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.refid.doc.DocRefIDRules;
import ch.section11.tr.carf.refid.msg.MsgRefIDRules;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.validator.filename.FileNameRules;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CarfConfiguration {
	private final static Logger logger = LogManager.getLogger();
	/**
	 * The limits are strings rather than ints so they can bind straight to text fields; "-1" is
	 * the starting value, which the form's hints describe as no limit.
	 */
	private final StringProperty maxFileSize = new SimpleStringProperty("-1");
	private final StringProperty maxAccountHolder = new SimpleStringProperty("-1");
	/**
	 * These object values stay null after the no-argument constructor; only the full constructor
	 * or the setters fill them.
	 */
	private final ObjectProperty<CurrCodeType> defaultCurrency = new SimpleObjectProperty<>();
	private final ObjectProperty<CountryCodeType> defaultCountryCode = new SimpleObjectProperty<>();
	private final ObjectProperty<TinRules> tinRulesObject = new SimpleObjectProperty<>();
	private final ObjectProperty<MsgRefIDRules> msgRefIDGenerator = new SimpleObjectProperty<>();
	private final ObjectProperty<DocRefIDRules> fiDocRefIDGenerator = new SimpleObjectProperty<>();
	private final ObjectProperty<DocRefIDRules> accountDocRefIDGenerator = new SimpleObjectProperty<>();
	private final ObjectProperty<FileNameRules> fileNameRule = new SimpleObjectProperty<>();

	/**
	 * Converts the int limits to strings (for example, 50 becomes "50") and then routes every
	 * value through the same setters that Jackson and the form use.
	 */
	public CarfConfiguration(final int maxFileSize, final int maxAccountHolder, final CurrCodeType defCurrency, final CountryCodeType defCountry, final TinRules tinRule, FileNameRules fileNameRule, final DocRefIDRules acctDocRefIdRule, final DocRefIDRules repFIDocRefIdRule, final MsgRefIDRules msgRefIDRule) {

		setMaxFileSize(Integer.toString(maxFileSize));
		setMaxAccountHolder(Integer.toString(maxAccountHolder));
		setDefaultCurrency(defCurrency);
		setDefaultCountryCode(defCountry);
		setTinRulesObject(tinRule);
		setFileNameRule(fileNameRule);
		setAccountDocRefIDGenerator(acctDocRefIdRule);
		setFiDocRefIDGenerator(repFIDocRefIdRule);
		setMsgRefIDGenerator(msgRefIDRule);

	}

	/**
	 * Used by Jackson, createOECDDefault and copy; it leaves both limits at "-1" and every object
	 * value null.
	 */
	public CarfConfiguration() {
	}

	public MsgRefIDRules getMsgRefIDGenerator() {
		return msgRefIDGenerator.get();
	}

	/**
	 * Returns the property itself rather than its value, so a caller can bind to it; the presenter
	 * binds combo boxes and text fields to these accessors.
	 */
	public ObjectProperty<MsgRefIDRules> msgRefIDGeneratorProperty() {
		return msgRefIDGenerator;
	}

	public void setMsgRefIDGenerator(final MsgRefIDRules msgRefIDGenerator) {
		this.msgRefIDGenerator.set(msgRefIDGenerator);
	}

	public DocRefIDRules getFiDocRefIDGenerator() {
		return fiDocRefIDGenerator.get();
	}

	public ObjectProperty<DocRefIDRules> fiDocRefIDGeneratorProperty() {
		return fiDocRefIDGenerator;
	}

	public void setFiDocRefIDGenerator(final DocRefIDRules fiDocRefIDGenerator) {
		this.fiDocRefIDGenerator.set(fiDocRefIDGenerator);
	}

	public DocRefIDRules getAccountDocRefIDGenerator() {
		return accountDocRefIDGenerator.get();
	}

	public ObjectProperty<DocRefIDRules> accountDocRefIDGeneratorProperty() {
		return accountDocRefIDGenerator;
	}

	public void setAccountDocRefIDGenerator(final DocRefIDRules accountDocRefIDGenerator) {
		this.accountDocRefIDGenerator.set(accountDocRefIDGenerator);
	}

	public CurrCodeType getDefaultCurrency() {
		return defaultCurrency.get();
	}

	public ObjectProperty<CurrCodeType> defaultCurrencyProperty() {
		return defaultCurrency;
	}

	public void setDefaultCurrency(final CurrCodeType defaultCurrency) {
		this.defaultCurrency.set(defaultCurrency);
	}

	public CountryCodeType getDefaultCountryCode() {
		return defaultCountryCode.get();
	}

	public ObjectProperty<CountryCodeType> defaultCountryCodeProperty() {
		return defaultCountryCode;
	}

	public void setDefaultCountryCode(final CountryCodeType defaultCountryCode) {
		this.defaultCountryCode.set(defaultCountryCode);
	}

	public FileNameRules getFileNameRule() {
		return fileNameRule.get();
	}

	public ObjectProperty<FileNameRules> fileNameRuleProperty() {
		return fileNameRule;
	}

	public void setFileNameRule(FileNameRules fileNameRule) {
		this.fileNameRule.set(fileNameRule);
	}

	public String getMaxFileSize() {
		return maxFileSize.get();
	}

	public StringProperty maxFileSizeProperty() {
		return maxFileSize;
	}

	public void setMaxFileSize(String maxFileSize) {
		this.maxFileSize.set(maxFileSize);
	}

	public String getMaxAccountHolder() {
		return maxAccountHolder.get();
	}

	public StringProperty maxAccountHolderProperty() {
		return maxAccountHolder;
	}

	public void setMaxAccountHolder(final String maxAccountHolder) {
		this.maxAccountHolder.set(maxAccountHolder);
	}

	public TinRules getTinRulesObject() {
		return tinRulesObject.get();
	}

	public ObjectProperty<TinRules> tinRulesObjectProperty() {
		return tinRulesObject;
	}

	public void setTinRulesObject(TinRules tinRulesObject) {
		this.tinRulesObject.set(tinRulesObject);
	}

	/**
	 * Any failure, such as malformed JSON or a field Jackson does not recognise, is logged
	 * together with the input and answered with the OECD default. The caller therefore never gets
	 * an exception, but that default has no currency or country set.
	 */
	public static CarfConfiguration fromJSON(String json) {
		final ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.readValue(json, CarfConfiguration.class);
		} catch (Exception e) {
			logger.error("Returning OECD default, cannot create configuration from json: " + json, e);
			return createOECDDefault();
		}
	}

	/**
	 * On a serialization error this logs the error and returns an empty string instead of
	 * throwing, so debug logging of the result still receives a string.
	 */
	public String toJSON() {
		try {
			final ObjectMapper mapper = new ObjectMapper();
			return mapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			logger.error("Cannot parse CRS Configuration", e);
		}
		return "";
	}

	/**
	 * Sets only the five rule values. Currency and country stay null and both limits stay "-1", so
	 * a caller that needs a country-specific profile must add those values itself.
	 */
	public static CarfConfiguration createOECDDefault() {
		final CarfConfiguration configuration = new CarfConfiguration();

		configuration.setTinRulesObject(TinRules.DEFAULT);
		configuration.setMsgRefIDGenerator(MsgRefIDRules.OECD);
		configuration.setAccountDocRefIDGenerator(DocRefIDRules.OECD);
		configuration.setFiDocRefIDGenerator(DocRefIDRules.OECD);
		configuration.setFileNameRule(FileNameRules.DEFAULT);
		
		return configuration;
	}

	/**
	 * Copies all nine values into a new instance with its own property objects, so the copy does
	 * not change when controls bound to this instance edit it. The values themselves are shared
	 * references, not cloned.
	 */
	public CarfConfiguration copy() {
		final CarfConfiguration configuration = new CarfConfiguration();
		configuration.setTinRulesObject(getTinRulesObject());
		configuration.setMsgRefIDGenerator(getMsgRefIDGenerator());
		configuration.setAccountDocRefIDGenerator(getAccountDocRefIDGenerator());
		configuration.setFiDocRefIDGenerator(getFiDocRefIDGenerator());
		configuration.setFileNameRule(getFileNameRule());
		configuration.setDefaultCurrency(getDefaultCurrency());
		configuration.setDefaultCountryCode(getDefaultCountryCode());
		configuration.setMaxFileSize(getMaxFileSize());
		configuration.setMaxAccountHolder(getMaxAccountHolder());
		return configuration;
	}

}
