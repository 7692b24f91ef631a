/*
 * Holds the reporting rules and UI preferences as JavaFX properties, so each value can be read or
 * set through plain getters and setters or bound through its property accessor. Numeric limits are
 * kept as strings, while rule sets, currency and country are kept as object references. Instances
 * come from the constructors, from factories that layer scope-specific values over an OECD
 * baseline, or from JSON parsed with Jackson, which falls back to that baseline when parsing
 * fails. toJSON writes an instance back to JSON, and copy builds a detached instance with the same
 * values.
 */
package ch.section11.tr.carf.configuration;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.refid.doc.DocRefIDRules;
import ch.section11.tr.carf.refid.msg.MsgRefIDRules;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.validator.filename.FileNameRules;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Application configuration settings: reporting rules and UI preferences.
 */
public class CarfConfiguration {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Numeric limits are stored as strings; the constructor turns ints into text with
     * Integer.toString, so 100 becomes "100". Nothing in this class parses them back, so any text
     * set here is kept as given.
     */
    private final StringProperty maxFileSize = new SimpleStringProperty("-1");
    private final StringProperty maxAccountHolder = new SimpleStringProperty("-1");
    private final StringProperty maxBackupFiles = new SimpleStringProperty("3");
    /**
     * The default is read from the java.io.tmpdir system property once, when the instance is
     * built, and later changes to that property do not affect it.
     */
    private final StringProperty workingFolder = new SimpleStringProperty(System.getProperty("java.io.tmpdir"));
    private final BooleanProperty autoSaveEnabled = new SimpleBooleanProperty(false);
    private final StringProperty autoSavePeriodSeconds = new SimpleStringProperty("60");
    private final BooleanProperty checkTin = new SimpleBooleanProperty(false);
    /**
     * All object properties start as null and stay null unless the full constructor or a factory
     * fills them, so callers of the no-arg constructor must expect null rules, currency and
     * country.
     */
    private final ObjectProperty<CurrCodeType> defaultCurrency = new SimpleObjectProperty<>();
    private final ObjectProperty<CountryCodeType> defaultCountryCode = new SimpleObjectProperty<>();
    private final ObjectProperty<TinRules> tinRulesObject = new SimpleObjectProperty<>();
    private final ObjectProperty<MsgRefIDRules> msgRefIDGenerator = new SimpleObjectProperty<>();
    private final ObjectProperty<DocRefIDRules> fiDocRefIDGenerator = new SimpleObjectProperty<>();
    private final ObjectProperty<DocRefIDRules> accountDocRefIDGenerator = new SimpleObjectProperty<>();
    private final ObjectProperty<FileNameRules> fileNameRule = new SimpleObjectProperty<>();

    /**
     * Only the limits, currency, country and rule objects are set here; backup count, working
     * folder, auto-save and TIN checking keep their field defaults ("3", the temp dir, false,
     * "60", false).
     */
    public CarfConfiguration(final int maxFileSize, final int maxAccountHolder, final CurrCodeType defCurrency, final CountryCodeType defCountry, final TinRules tinRule, final FileNameRules fileNameRule,
							 final DocRefIDRules acctDocRefIdRule, final DocRefIDRules repFIDocRefIdRule, final MsgRefIDRules msgRefIDRule) {
    	
        this.setMaxFileSize(Integer.toString(maxFileSize));
        this.setMaxAccountHolder(Integer.toString(maxAccountHolder));
        this.setDefaultCurrency(defCurrency);
        this.setDefaultCountryCode(defCountry);
        this.setTinRulesObject(tinRule);
        this.setFileNameRule(fileNameRule);
        this.setAccountDocRefIDGenerator(acctDocRefIdRule);
        this.setFiDocRefIDGenerator(repFIDocRefIdRule);
        this.setMsgRefIDGenerator(msgRefIDRule);
    }

    /**
     * Leaves every property at its field default; Jackson's readValue needs a no-argument
     * constructor to build the object before it calls the setters, and the factories start from
     * here too.
     */
    public CarfConfiguration() {
    }

    public MsgRefIDRules getMsgRefIDGenerator() {
        return msgRefIDGenerator.get();
    }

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

    public FileNameRules getFileNameRule() { return this.fileNameRule.get(); }

    public ObjectProperty<FileNameRules> fileNameRuleProperty() { return this.fileNameRule; }

    public void setFileNameRule(final FileNameRules fileNameRule) { this.fileNameRule.set(fileNameRule); }

    public String getMaxFileSize() {
        return maxFileSize.get();
    }

    public StringProperty maxFileSizeProperty() {
        return maxFileSize;
    }

    public void setMaxFileSize(final String maxFileSize) {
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

    public String getMaxBackupFiles() {
        return maxBackupFiles.get();
    }

    public StringProperty maxBackupFilesProperty() {
        return maxBackupFiles;
    }

    public void setMaxBackupFiles(final String maxBackupFiles) {
        this.maxBackupFiles.set(maxBackupFiles);
    }

    public String getWorkingFolder() {
        return workingFolder.get();
    }

    public StringProperty workingFolderProperty() {
        return workingFolder;
    }

    public void setWorkingFolder(final String workingFolder) {
        this.workingFolder.set(workingFolder);
    }

    public boolean isAutoSaveEnabled() {
        return autoSaveEnabled.get();
    }

    public BooleanProperty autoSaveEnabledProperty() {
        return autoSaveEnabled;
    }

    public void setAutoSaveEnabled(final boolean autoSaveEnabled) {
        this.autoSaveEnabled.set(autoSaveEnabled);
    }

    public String getAutoSavePeriodSeconds() {
        return autoSavePeriodSeconds.get();
    }

    public StringProperty autoSavePeriodSecondsProperty() {
        return autoSavePeriodSeconds;
    }

    public void setAutoSavePeriodSeconds(final String autoSavePeriodSeconds) {
        this.autoSavePeriodSeconds.set(autoSavePeriodSeconds);
    }

    public boolean isCheckTin() {
        return checkTin.get();
    }

    public BooleanProperty checkTinProperty() {
        return checkTin;
    }

    public void setCheckTin(boolean checkTin) {
        this.checkTin.set(checkTin);
    }

    public TinRules getTinRulesObject() {
    	return this.tinRulesObject.get();
    }
    
    public ObjectProperty<TinRules> tinRulesObjectProperty() {
    	return this.tinRulesObject;
    }
    
    public void setTinRulesObject(TinRules tinRulesObject) {
    	this.tinRulesObject.set(tinRulesObject);
    }
    
    /**
     * Parse a configuration, falling back to the OECD default on failure
     *
     * @param value - the json value
     * @return the configuration
     */
    public static CarfConfiguration fromJSON(String value) {
        // A new mapper is built on each call, so no parser settings are shared between calls.
        final ObjectMapper mapper = new ObjectMapper();

        // An enum name that matches no constant becomes null instead of failing the whole parse,
        // so a stored currency unknown to CurrCodeType gives a null default currency while every
        // other value is still read.
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        try {
            return mapper.readValue(value, CarfConfiguration.class);
        } catch (Exception e) {
            logger.error("Returning OECD default, cannot create configuration from json: " + value, e);
            return createOECDDefault();
        }
    }

    /**
     * Serialize the configuration to json
     *
     * @return the configuration in json, or an empty string on failure
     */
    public String toJSON() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Jackson writes the public getters, so the is-prefixed booleans come out as
            // autoSaveEnabled and checkTin, which the matching setters read back in fromJSON.
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            logger.error("Cannot parse CRS Configuration", e);
        }

        // An empty string is not valid JSON, so passing this result to fromJSON ends in the OECD
        // default.
        return "";
    }

    /**
     * The baseline sets only the five rule objects; currency and country stay null and the limits
     * keep their field defaults, with max file size "-1".
     */
    public static CarfConfiguration createOECDDefault() {
    	CarfConfiguration tmp = new CarfConfiguration();
    	tmp.setTinRulesObject(TinRules.DEFAULT);
        tmp.setMsgRefIDGenerator(MsgRefIDRules.OECD);
        tmp.setAccountDocRefIDGenerator(DocRefIDRules.OECD);
        tmp.setFiDocRefIDGenerator(DocRefIDRules.OECD);
        tmp.setFileNameRule(FileNameRules.DEFAULT);
        return tmp;
    }

    /**
     * Enum identity comparison also covers null, so a null scope and OECD both reach the OECD
     * baseline.
     */
    public static CarfConfiguration createDefault(final CarfReportingScope scope) {
        if (scope == CarfReportingScope.LI) {
            return createLIDefault();
        }

        if (scope == CarfReportingScope.FI) {
        	return createFIDefault();
        }

        return createOECDDefault();
    }

    /**
     * Starts from the OECD baseline and overrides every rule object, so any field it does not set,
     * such as max account holder ("-1") or working folder, keeps the baseline value; here max file
     * size becomes "100" and file names follow MSG_REF.
     */
    public static CarfConfiguration createFIDefault() {
        CarfConfiguration tmp = createOECDDefault();
        tmp.setTinRulesObject(TinRules.FI_TIN);
        tmp.setMsgRefIDGenerator(MsgRefIDRules.FI);
        tmp.setAccountDocRefIDGenerator(DocRefIDRules.FI);
        tmp.setFiDocRefIDGenerator(DocRefIDRules.FI);
        tmp.setFileNameRule(FileNameRules.MSG_REF);
        tmp.setMaxFileSize(Integer.toString(100));
        tmp.setDefaultCountryCode(CountryCodeType.FI);
        tmp.setDefaultCurrency(CurrCodeType.EUR);
        return tmp;    	
    }
    
    /**
     * Unlike the FI variant, the file name rule stays DEFAULT and max file size stays "-1",
     * because both come unchanged from the OECD baseline.
     */
    public static CarfConfiguration createLIDefault() {    	
    	CarfConfiguration tmp = createOECDDefault();
        tmp.setTinRulesObject(TinRules.LI_TIN);
        tmp.setMsgRefIDGenerator(MsgRefIDRules.LI);
        tmp.setAccountDocRefIDGenerator(DocRefIDRules.LI);
        tmp.setFiDocRefIDGenerator(DocRefIDRules.LI);
        tmp.setDefaultCountryCode(CountryCodeType.LI);
        tmp.setDefaultCurrency(CurrCodeType.CHF);
        return tmp;
    }
    
    /**
     * Copy creates a new object and copies the attribute values to the new object
     * @return the copy
     */
    public CarfConfiguration copy() {
    	// Each value goes into a fresh property, so listeners or bindings attached to this
    	// instance are not carried over; rule, currency and country objects are shared by
    	// reference, not duplicated.
    	CarfConfiguration tmp = new CarfConfiguration();

    	tmp.setTinRulesObject(this.getTinRulesObject());
        tmp.setMsgRefIDGenerator(this.getMsgRefIDGenerator());
        tmp.setAccountDocRefIDGenerator(this.getAccountDocRefIDGenerator());
        tmp.setFiDocRefIDGenerator(this.getFiDocRefIDGenerator());
        tmp.setFileNameRule(this.getFileNameRule());
        tmp.setDefaultCurrency(this.getDefaultCurrency());
        tmp.setDefaultCountryCode(this.getDefaultCountryCode());
        tmp.setMaxFileSize(this.getMaxFileSize());
        tmp.setMaxAccountHolder(this.getMaxAccountHolder());
        tmp.setMaxBackupFiles(this.getMaxBackupFiles());
        tmp.setWorkingFolder(this.getWorkingFolder());
        // The setters are independent of each other, so the order of these copies does not change
        // the result.
        tmp.setAutoSaveEnabled(this.isAutoSaveEnabled());
        tmp.setAutoSavePeriodSeconds(this.getAutoSavePeriodSeconds());
        tmp.setCheckTin(this.isCheckTin());

        return tmp;
    }
}
