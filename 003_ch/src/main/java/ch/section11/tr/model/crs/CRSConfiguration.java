/*
 * Holds CRS reporting settings as JavaFX properties and plain fields, and saves and loads them as
 * XML through JAXB. saveConfigurationDataToFile puts this instance in a ConfigurationWrapper and
 * writes it as formatted XML. loadFromFile reads a wrapper into a new instance, then copies its
 * values into this one with setConfig, so the property objects held here are kept and only their
 * values change. During that copy a stored CRS XML version of 1.0 becomes 3.0 and sets a one-shot
 * flag, which takeLegacyCrsVersionNotice reports and clears. Getters backed by string properties
 * use getValueSafe, so they return "" rather than null.
 */
package ch.section11.tr.model.crs;

import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.model.config.ConfigurationWrapper;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbFiles;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JAXB maps this class to the CRS element; save and load both register this class in the context
 * next to ConfigurationWrapper.
 */
@XmlRootElement(name = "CRS")
public class CRSConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(CRSConfiguration.class);

    /**
     * Returned by normalizeValidatorClassName when the stored name is null, blank or equal to the
     * former default.
     */
    public static final String DEFAULT_VALIDATOR_CLASS_NAME = "ch.section11.tr.crs3.validators.DefaultCRSValidator";

    /** Former default validator class name; mapped to {@link #DEFAULT_VALIDATOR_CLASS_NAME} by normalizeValidatorClassName. */
    static final String BROKEN_DEFAULT_VALIDATOR_CLASS_NAME = "ch.section11.tr.crs3.DefaultCRSValidator";

    /**
     * Stored exactly as set; getCrsValidatorClassName returns it unchanged, and
     * resolveCrsValidatorClassName returns its normalized form.
     */
    private StringProperty crsValidatorClassName = new SimpleStringProperty(DEFAULT_VALIDATOR_CLASS_NAME); // The default Validator

    private StringProperty workingDirectory = new SimpleStringProperty("");

    /**
     * Each rule object starts null and stays null until a setter or setConfig supplies one; its
     * regex sits beside it as a separate property, and setConfig copies both separately.
     */
    private TinRules tinRule = null;
    private final StringProperty tinRegex = new SimpleStringProperty("");

    private FileNamingRules filenameRule = null;
    private final StringProperty fileNameRegex = new SimpleStringProperty("");

    private DocRefIdRules docRefRule = null;
    private final StringProperty docRefIDRegex = new SimpleStringProperty("");

    /**
     * A second DocRefIdRules and regex pair, read through getAcctHolderDocRefRule and
     * getAcctHolderDocRefIDRegex, kept apart from docRefRule.
     */
    private DocRefIdRules docAcctHolderRefRule = null;
    private final StringProperty docAcctHolderRefIDRegex = new SimpleStringProperty("");

    private MessageRefIdRules msgRefRule = null;
    private final StringProperty msgRefIDRegex = new SimpleStringProperty("");

    private CurrCodeType defaultCurrency = null;

    private CountryCodeType defaultCountryCode = null;

    /**
     * Created in the constructor with the value true rather than here.
     */
    private BooleanProperty saveFiler;

    private MessageSpecType messageSpec = null;

    private CorrectableOrganisationPartyType reportingFI = null;

    private final StringProperty in = new SimpleStringProperty("");


    /**
     * These three are plain Strings, not properties, and setConfig does not copy them, so
     * loadFromFile leaves them unchanged; their getters return null if null was set.
     */
    private String transIN = "";
    private String transYEAR = "";
    private String transCC = "";
    private final StringProperty excelConfigFile = new SimpleStringProperty("");
    private final StringProperty excelConfigSheet = new SimpleStringProperty("");
    /**
     * Both limits are strings that default to "-1", and nothing in this class parses them.
     */
    private final StringProperty maxFileSize = new SimpleStringProperty("-1");
    private final StringProperty maxAccountHolder = new SimpleStringProperty("-1");

    private final StringProperty hctaCertFile = new SimpleStringProperty("");

    /**
     * Defaults to "3.0"; setConfig passes the loaded value through normalizeCrsVersion before
     * storing it.
     */
    private final StringProperty crsVersion = new SimpleStringProperty("3.0");

    private final StringProperty bbdmIdentifierName = new SimpleStringProperty("ABN");

    /**
     * JAXB unmarshalling uses this no-argument constructor, so a loaded instance starts from these
     * defaults before the file's values are applied.
     */
    public CRSConfiguration() {
        super();
        this.saveFiler = new SimpleBooleanProperty(true);
    }

    // ========== BBDM identifier profile ==========

    /**
     * Name of the BBDM identifier; defaults to "ABN".
     */
    public String getBbdmIdentifierName() {
        return bbdmIdentifierName.getValueSafe();
    }

    public void setBbdmIdentifierName(String bbdmIdentifierName) {
        this.bbdmIdentifierName.set(bbdmIdentifierName);
    }

    // ========== OECD CRS XML output version ==========

    /**
     * OECD CRS XML versions the configuration may target.
     * Deliberately no 1.0; see {@link #normalizeCrsVersion} for legacy configuration files.
     */
    public static final List<String> SELECTABLE_CRS_VERSIONS =
            Collections.unmodifiableList(Arrays.asList("2.0", "3.0"));

    /**
     * Former CRS XML version, no longer offered. Configuration files may still carry it;
     * it is replaced by {@link #LEGACY_CRS_VERSION_REPLACEMENT} when loaded.
     */
    public static final String LEGACY_CRS_VERSION = "1.0";

    /** Replacement for {@link #LEGACY_CRS_VERSION}. */
    public static final String LEGACY_CRS_VERSION_REPLACEMENT = "3.0";

    /** Notice shown once per migration. */
    public static final String LEGACY_CRS_VERSION_NOTICE =
            "The configuration was saved with OECD CRS XML version 1.0. "
            + "TRSuite no longer offers version 1.0 - for this setting the export already wrote "
            + "CRS XML 3.0. The version is now set to " + LEGACY_CRS_VERSION_REPLACEMENT
            + "; please check it and save the configuration.";

    /** Maps the removed 1.0 value to its replacement (see LEGACY_CRS_VERSION); all other values pass through. */
    public static String normalizeCrsVersion(String version) {
        // Only the legacy check trims. For example, " 1.0 " gives "3.0", "2.0" gives "2.0", " 2.0
        // " stays " 2.0 " untrimmed, and null stays null.
        return isLegacyCrsVersion(version) ? LEGACY_CRS_VERSION_REPLACEMENT : version;
    }

    /** True for no longer offered CRS XML versions found in old configuration files. */
    public static boolean isLegacyCrsVersion(String version) {
        // The nonNull check runs first, so null gives false instead of a NullPointerException from
        // trim.
        return Objects.nonNull(version) && LEGACY_CRS_VERSION.equals(version.trim());
    }

    // true if the loaded configuration carried a version no longer offered; set by setConfig
    private transient boolean legacyCrsVersionReplaced;

    /** Returns true once after a legacy version was mapped during setConfig. */
    public boolean takeLegacyCrsVersionNotice() {
        // Read, then clear: a second call returns false unless another legacy load happened in
        // between. setConfig only ever sets the flag to true, so a later non-legacy load does not
        // clear a notice that has not been taken yet.
        boolean replaced = legacyCrsVersionReplaced;
        legacyCrsVersionReplaced = false;
        return replaced;
    }

    public String getCrsVersion() {
        return crsVersion.getValueSafe();
    }

    public StringProperty crsVersionProperty() {
        return crsVersion;
    }

    /** Only values from {@link #SELECTABLE_CRS_VERSIONS} should be set (no 1.0 in new configurations). */
    public void setCrsVersion(String crsVersion) {
        // No check is made here, so any string, including "1.0", is stored as given; only
        // setConfig normalizes the version.
        this.crsVersion.set(crsVersion);
    }

    // ========== HCTA certificate ==========

    public String getHctaCertFile() {
        return hctaCertFile.getValueSafe();
    }

    public void setHctaCertFile(String newValue) {
        this.hctaCertFile.set(newValue);
    }

    public String getExcelConfigFile() {
        return excelConfigFile.getValueSafe();
    }
    public String getExcelConfigSheet() { return excelConfigSheet.getValueSafe(); }

    public void setExcelConfigFile(String newValue) {
        this.excelConfigFile.set(newValue);
    }
    public void setExcelConfigSheet(String newValue) {
        this.excelConfigSheet.setValue(newValue);
    }
    public String getTransIN() {
        return transIN;
    }

    public void setTransIN(String transIN) {
        this.transIN = transIN;
    }

    public String getTransYEAR() {
        return transYEAR;
    }

    public void setTransYEAR(String transYEAR) {
        this.transYEAR = transYEAR;
    }

    public String getTransCC() {
        return transCC;
    }

    public void setTransCC(String transCC) {
        this.transCC = transCC;
    }



    public String getCrsValidatorClassName() {
        return crsValidatorClassName.getValueSafe();
    }

    /**
     * Null, blank or former default validator names become the default validator;
     * other names are trimmed and moved from the .crs.validators package to .crs3.validators.
     */
    public static String normalizeValidatorClassName(String className) {
        // The name is trimmed before it is compared. For example, null, "  " or the former default
        // with surrounding spaces all give DEFAULT_VALIDATOR_CLASS_NAME.
        if (Objects.isNull(className) || className.trim().isEmpty()
                || BROKEN_DEFAULT_VALIDATOR_CLASS_NAME.equals(className.trim())) {
            return DEFAULT_VALIDATOR_CLASS_NAME;
        }
        // replace changes every occurrence. For example, "x.crs.validators.MyValidator" becomes
        // "x.crs3.validators.MyValidator", and a name already in .crs3.validators is only trimmed.
        return className.trim().replace(".crs.validators.", ".crs3.validators.");
    }

    public String resolveCrsValidatorClassName() {
        // The normalized name is not written back, so saveConfigurationDataToFile still writes the
        // name as it was stored.
        return normalizeValidatorClassName(getCrsValidatorClassName());
    }

    public void setCrsValidatorClassName(String newCrsValidatorClassName) {
        this.crsValidatorClassName.set(newCrsValidatorClassName);
    }

    public String getWorkingDirectory() {
        return workingDirectory.getValueSafe();
    }

    public void setWorkingDirectory(String newWorkingDirectory) {
        this.workingDirectory.set(newWorkingDirectory);
    }

    public MessageRefIdRules getMsgRefRule() {
        return msgRefRule;
    }

    public void setMsgRefRule(MessageRefIdRules msgRefRule) {
        this.msgRefRule = msgRefRule;
    }

    public String getDocRefIDRegex() {
        return docRefIDRegex.getValueSafe();
    }

    public void setDocRefIDRegex(String newDocRefIDRegex) {
        this.docRefIDRegex.set(newDocRefIDRegex);
    }

    public String getAcctHolderDocRefIDRegex() {
        return docAcctHolderRefIDRegex.getValueSafe();
    }

    public void setAcctHolderDocRefIDRegex(String newDocRefIDRegex) {
        this.docAcctHolderRefIDRegex.set(newDocRefIDRegex);
    }

    public String getTinRegex() {
        return tinRegex.getValueSafe();
    }

    public void setFileNameRegex(String newFileNameRegex) {
        this.fileNameRegex.set(newFileNameRegex);
    }

    public String getFileNameRegex() {
        return fileNameRegex.getValueSafe();
    }

    public void setTinRegex(String newTinRegex) {
        this.tinRegex.set(newTinRegex);
    }

    public String getMsgRefIDRegex() {
        return msgRefIDRegex.getValueSafe();
    }

    public void setMsgRefIDRegex(String newMsgRefIDRegex) {
        this.msgRefIDRegex.set(newMsgRefIDRegex);
    }

    public String getIN() {
        return in.getValueSafe();
    }

    public void setIN(String newIN) {
        this.in.set(newIN);
    }

    public CurrCodeType getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(CurrCodeType defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public CountryCodeType getDefaultCountryCode() {
        return defaultCountryCode;
    }

    public void setDefaultCountryCode(CountryCodeType defaultCountryCode) {
        this.defaultCountryCode = defaultCountryCode;
    }

    public boolean getSaveFiler() {
        return saveFiler.get();
    }

    public void setSaveFiler(boolean saveFiler) {
        this.saveFiler.set(saveFiler);
    }

    public MessageSpecType getMessageSpec() {
        return messageSpec;
    }

    public void setMessageSpec(MessageSpecType messageSpec) {
        this.messageSpec = messageSpec;
    }

    public CorrectableOrganisationPartyType getReportingFI() {
        return reportingFI;
    }

    public void setReportingFI(CorrectableOrganisationPartyType reportingFI) {
        this.reportingFI = reportingFI;
    }

    public DocRefIdRules getDocRefRule() {
        return docRefRule;
    }

    public void setDocRefRule(DocRefIdRules docRefRule) {
        this.docRefRule = docRefRule;
    }

    public DocRefIdRules getAcctHolderDocRefRule() {
        return docAcctHolderRefRule;
    }

    public void setAcctHolderDocRefRule(DocRefIdRules docRefRule) {
        this.docAcctHolderRefRule = docRefRule;
    }

    public TinRules getTinRule() {
        return tinRule;
    }

    public void setTinRule(TinRules tinRule) {
        this.tinRule = tinRule;
    }

    public FileNamingRules getFilenameRule() {
        return filenameRule;
    }

    public void setFilenameRule(FileNamingRules filenameRule) {
        this.filenameRule = filenameRule;
    }

    public boolean saveConfigurationDataToFile(final File file) {

        // A null file is logged and reported as false, and no exception reaches the caller.
        if(file == null) {
            logger.error("passed file parameter was null");
            return false;
        }

        logger.info("Saving configuration to file: {}", file.getAbsolutePath());

        try {
            // The context includes both the generic wrapper and this class, so the wrapper's
            // configuration can be mapped to CRSConfiguration.
            JAXBContext context = JaxbCache.context(ConfigurationWrapper.class, CRSConfiguration.class);
            final Marshaller m = context.createMarshaller();
            // Formatted output makes JAXB write indented, line-broken XML.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            ConfigurationWrapper<CRSConfiguration> wrapper = new ConfigurationWrapper<>();
            // The wrapper holds a reference to this instance, so the current property values are
            // read through the getters at marshal time.
            wrapper.setConfiguration(this);
            JaxbFiles.marshal(m, wrapper, file);
            return true;
        }
        catch (final Exception e) {
            // Any exception from context creation, the marshaller setup or JaxbFiles is logged
            // with its stack trace and returned as false.
            logger.error("Could not write data to file:\n{}", file.getAbsolutePath(), e);
            return false;
        }
    }

    public boolean loadFromFile(File configFile) {

        // A missing file returns false without touching any value in this instance.
        if(Objects.isNull(configFile) || !configFile.exists()) {
            logger.error("passed file parameter was null or file does not exist");
            return false;
        }

        logger.debug("Loading configuration from file: {}", configFile.getAbsolutePath());

        try {
            JAXBContext context = JaxbCache.context(ConfigurationWrapper.class, CRSConfiguration.class);
            // Create the Unmarshaller Object using the JaxB Context
            Unmarshaller um = context.createUnmarshaller();
            // The unchecked cast depends on the file's root being a ConfigurationWrapper; any
            // other root throws ClassCastException, which the catch below turns into false.
            final ConfigurationWrapper<CRSConfiguration> wrapper = (ConfigurationWrapper<CRSConfiguration>) um.unmarshal(configFile);
            final CRSConfiguration confi = wrapper.getConfiguration();
            // If the wrapper holds no configuration, setConfig throws a NullPointerException on
            // its first getter; it is caught below, and no value has changed by then.
            setConfig(confi);
        } catch (final Exception e) {
            logger.error("Could not load data from file:\n{}", configFile.getAbsolutePath(), e);
            return false;
        }

        return true;
    }

    // Copies all configuration values from the given configuration into this one
    public void setConfig(CRSConfiguration confi){
        // The string and boolean values are copied into this instance's existing properties. The
        // rule objects, messageSpec, reportingFI, currency and country code are assigned by
        // reference, so both instances share them afterwards.
        this.setIN(confi.getIN());
        this.setWorkingDirectory(confi.getWorkingDirectory());
        this.setDocRefRule(confi.getDocRefRule());
        this.setDocRefIDRegex(confi.getDocRefIDRegex());
        this.setMsgRefRule(confi.getMsgRefRule());
        this.setMsgRefIDRegex(confi.getMsgRefIDRegex());
        this.setDefaultCountryCode(confi.getDefaultCountryCode());
        this.setDefaultCurrency(confi.getDefaultCurrency());
        this.setSaveFiler(confi.getSaveFiler());
        this.setMessageSpec(confi.getMessageSpec());
        this.setReportingFI(confi.getReportingFI());
        // Copied as stored; normalization happens only in resolveCrsValidatorClassName.
        this.setCrsValidatorClassName(confi.getCrsValidatorClassName());
        this.setFileNameRegex(confi.getFileNameRegex());
        this.setFilenameRule(confi.getFilenameRule());
        this.setTinRegex(confi.getTinRegex());
        this.setTinRule(confi.getTinRule());
        this.setExcelConfigFile(confi.getExcelConfigFile());
        this.setExcelConfigSheet(confi.getExcelConfigSheet());
        this.setAcctHolderDocRefIDRegex(confi.getAcctHolderDocRefIDRegex());
        this.setAcctHolderDocRefRule(confi.getAcctHolderDocRefRule());
        this.setMaxAccountHolder(confi.getMaxAccountHolder());
        this.setMaxFileSize(confi.getMaxFileSize());
        this.setHctaCertFile(confi.getHctaCertFile());
        // The check reads the source value before it is normalized, because after normalizing the
        // 1.0 can no longer be seen.
        if (isLegacyCrsVersion(confi.getCrsVersion())) {
            legacyCrsVersionReplaced = true;
            logger.warn("CRS configuration: stored OECD CRS XML version {} replaced by {}",
                    LEGACY_CRS_VERSION, LEGACY_CRS_VERSION_REPLACEMENT);
        }
        // For example, a stored "1.0" sets the flag, logs a warning and stores "3.0", while a
        // stored "2.0" leaves the flag as it was and stores "2.0".
        this.setCrsVersion(normalizeCrsVersion(confi.getCrsVersion()));
        this.setBbdmIdentifierName(confi.getBbdmIdentifierName());
    }

    /**
     * Returns "-1" unless another value was set or loaded.
     */
    public String getMaxAccountHolder() {
        return maxAccountHolder.getValueSafe();
    }
    public String getMaxFileSize() {
        return maxFileSize.getValueSafe();
    }
    public void setMaxAccountHolder(String maxAcctHolder) {
        this.maxAccountHolder.set(maxAcctHolder);
    }
    public void setMaxFileSize(String maxSizeInMB) {
        this.maxFileSize.set(maxSizeInMB);
    }
}
