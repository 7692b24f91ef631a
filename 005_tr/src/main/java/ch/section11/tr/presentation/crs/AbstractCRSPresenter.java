package ch.section11.tr.presentation.crs;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.crs.CRSHelper;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.CountryFields;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.DocRefIdType;
import ch.section11.tr.util.FileExtension;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCRSPresenter extends AbstractPresenter implements
        Initializable, Validateable {

    static final Logger logger = LoggerFactory.getLogger(AbstractCRSPresenter.class);
    @Inject
    protected CRSHelper crsHelper;
    @Inject
    protected Crs3Utils crsUtils;
    @Inject
    protected CRSConfiguration crsConfig;


    /**
     * Falls back to the master data working directory when no folder was used before. The initial
     * directory is only handed on when it exists and is a directory, so a stale path does not
     * reach the dialog.
     */
    protected File getTargetFolder(String Select_Report_Target_Folder) {
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        if (iniDir.exists() && iniDir.isDirectory()) {
            dC.setInitialDirectory(iniDir);
        }
        initDC(Select_Report_Target_Folder, iniDir);
        return dC.showDialog(manager.getStage());
    }

    /**
     * Sets the currency code to the specified {@link TextField} or clears it if
     * <code>currType</code> is <code>null</code>;
     *
     * @param textField the input field
     * @param currType  the currency type
     */
    protected void setCurrencyCode(TextField textField, CurrCodeType currType) {
        if (Objects.nonNull(currType)) {
            textField.setText(currType.value());
        } else {
            textField.clear();
        }
    }

    /**
     * Sets the country code to the specified {@link TextField} or clears it if
     * <code>countryCode</code> is <code>null</code>;
     *
     * @param textField   the input field
     * @param countryCode the country code
     */
    protected void setCountryCode(TextField textField, CountryCodeType countryCode) {
        if (Objects.nonNull(countryCode)) {
            textField.setText(countryCode.value());
        } else {
            textField.clear();
        }
    }

    /**
     * A null or empty list clears the field rather than writing an empty joined string.
     */
    protected void setCountryCode(TextField textField, List<CountryCodeType> countryCodeList) {
        if (Objects.nonNull(countryCodeList) && !countryCodeList.isEmpty()) {
            setTextInputControlSave(getCountryListAsString(countryCodeList), textField);
        } else {
            textField.clear();
        }
    }

    protected boolean isValidCountryCode(TextField field) {
        return CountryFields.isValidCode(CountryCodeType.class, field);
    }

    protected boolean isValidCountryCodeList(TextField field) {
        return CountryFields.isValidCodeList(CountryCodeType.class, field);
    }

    protected boolean isValidCurrencyCode(TextField field) {
        return CountryFields.isValidCode(CurrCodeType.class, field);
    }

    protected CountryCodeType getCountryCode(TextField field) {
        return CountryFields.code(CountryCodeType.class, field);
    }

    protected String getCountryListAsString(List<CountryCodeType> resCodeList) {
        return CountryFields.joinCodes(resCodeList, CountryCodeType::value);
    }

    protected Collection<? extends CountryCodeType> getCountryCodeList(TextField field) {
        return CountryFields.codeList(CountryCodeType.class, field);
    }

    protected ch.section11.tr.hk.CountryCodeType getHKCountryCode(TextField field) {
        return CountryFields.code(ch.section11.tr.hk.CountryCodeType.class, field);
    }

    protected CurrCodeType getCurrencyCode(TextField field) {
        return CountryFields.code(CurrCodeType.class, field);
    }

    /**
     * Generates the DocRefID of the specified type and sets the text to the
     * specified {@link TextField}.
     *
     * @param tf            the field which text will be sets
     * @param type          the type which is generated
     * @param reportingFIIN the IN of the reporting FI
     */

    protected void setDocRefID(TextField tf, DocRefIdType type, String reportingFIIN) {
        final String docRef = generateDocRefID(type, reportingFIIN);
        tf.setText(docRef);
    }



    protected String generateDocRefID(DocRefIdType type,
            String acctHolderRecCtrCd,
            String reportingFiIN,
            String senderCountryCd,
            String receiverCountryCd,

            int runningNumber,
            String crDocId,
            String msgRefId
    ) {
        // AR DocRefIDs use the account-holder rule only when one is configured. Every other type,
        // and AR without that rule, uses the general rule.
        DocRefIdRules rule = (DocRefIdType.AR.equals(type) &&
                Objects.nonNull(crsConfig.getAcctHolderDocRefRule())) ?
                crsConfig.getAcctHolderDocRefRule() :
                crsConfig.getDocRefRule();

        // Without any rule, a random UUID is returned and all the positional arguments are
        // ignored.
        if (Objects.isNull(rule)) {
            logger.error("NO DocRefIdRules set in configuration, set to DocRefIdRules.UUID");
            return DocRefIdRules.UUID.getStringInstance();
        }

        // The transmitting IN and year always come from the configuration, never from the caller.
        String docRef = crsUtils.generateDocRefID(
                crsConfig,
                type,
                crsConfig.getTransIN(),
                crsConfig.getTransYEAR(),
                acctHolderRecCtrCd,
                reportingFiIN,
                senderCountryCd,
                receiverCountryCd,
                runningNumber,
                crDocId,
                msgRefId
        );

        logger.debug("generated: " + docRef);
        return docRef;
    }

    public String generateFileName() {
        return generateFileName("xml");
    }

    /**
     * The parameter is the extension, but it only reaches the fallback name, which is the current
     * ISO date, a dot and the extension. Uruguay and MSG_REF_EXTEN always use the XML extension,
     * and SC_CRS and GENERIC use no extension argument.
     */
    public String generateFileName(String xml) {
        String retVal = LocalDate.now() + "." + xml;

        FileNamingRules rule = crsConfig.getFilenameRule();

        if (Objects.nonNull(rule)) {
            String senderIN = crsConfig.getTransIN();

            switch (rule) {
                case SC_CRS:
                    retVal = rule.getStringInstance(getMessageRefID(), getReceivingCountryCode());
                    break;
                case GENERIC:
                    retVal = rule.getStringInstance(crsConfig.getFileNameRegex());
                    break;
                case Uruguay:
                    retVal = rule.getStringInstance(getMessageRefID(),
                            FileExtension.XML.extension());
                    break;
                case MSG_REF_EXTEN:
                    retVal = rule.getStringInstance(getMessageRefID(), FileExtension.XML.extension());
                    break;
                default:
                    // With an unnamed rule and a null or empty sender IN, the date fallback name
                    // is kept.
                    if (Objects.isNull(senderIN) || senderIN.isEmpty()) {
                        //Nop
                    } else {
                        retVal = rule.getStringInstance(senderIN);
                    }
            }
        }

        return retVal;
    }

    /**
     * Returns the message reference ID.
     *
     * @return the message reference id
     */
    protected abstract String getMessageRefID();

    /**
     * Returns the receiving country code.
     *
     * @return the receiving country code
     */

    protected abstract String getReceivingCountryCode();

    /**
     * No account-holder country is known here, so null is passed on.
     */
    public String generateDocRefID(DocRefIdType type, String reportingFIIN) {
        return generateDocRefID(type, null, reportingFIIN);
    }

    /**
     * Generate the DocRefID by calling (up to) all information which is
     * available at this very time.
     *
     * @param type               the DocRefID type
     * @param acctHolderRecCtrCd the residence/source country code of the account
     * @param reportingFiIN      the IN of the reporting FI
     * @return the generated DocRefID
     */
    public String generateDocRefID(DocRefIdType type, String acctHolderRecCtrCd,
                                   String reportingFiIN) {
        // Sender and receiver country, CR DocID and message reference ID are read from the main
        // CRS presenter on every call, so they reflect its current state.
        final CrsPresenter crs = manager.getCRSPresenter();
        return generateDocRefID(type, acctHolderRecCtrCd, reportingFiIN,
                crs.getSenderCountryCd(),
                crs.getReceiverCountryCd(),
                currentRunningNumber,
                crs.getCRDocId(),
                crs.getMessageReferenceID());
    }



}
