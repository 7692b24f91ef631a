/*
 * Base class for CRS form presenters: it moves country and currency codes between JavaFX text
 * fields and the CRS code types, checks field text against those types, and builds DocRefIDs and
 * output file names. The field helpers treat an empty field as "no value": setters clear the field
 * for null input, and getters return null or an empty set. DocRefIDs come from two paths. The
 * nine-argument generateDocRefID picks a DocRefIdRules entry from the injected configuration and
 * fills it from its arguments, while the type-based overloads collect their values from
 * configuration and the manager's CRS presenter and hand them to CrsUtils. File names follow the
 * configured FileNamingRules, with subclasses supplying the message reference and the receiving
 * country.
 */
package ch.section11.tr.presentation.crs;

import ch.section11.stream.CRSOECDStreamHelper;
import ch.section11.tr.Validateable;
import ch.section11.tr.business.crs.CRSHelper;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.DocRefIdType;
import ch.section11.tr.util.FileExtension;
import ch.section11.tr.util.FileNamingRules;

import java.time.LocalDate;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCRSPresenter extends AbstractPresenter implements Initializable, Validateable {
    final static Logger logger = LoggerFactory.getLogger(AbstractCRSPresenter.class);

    /**
     * These collaborators are field-injected, so they are still null while a constructor runs and
     * can only be used after injection.
     */
    @Inject
    protected CRSHelper crsHelper;

    @Inject
    protected CrsUtils crsUtils;

    @Inject
    protected CRSOECDStreamHelper streamHelper;

    /**
     * Supplies the DocRefID and file-name rules, the transmitter IN and year, and the patterns
     * used by the GENERIC rules below.
     */
    @Inject
    protected CRSConfiguration crsConfig;

    /**
     * A null code clears the field instead of leaving earlier text there, which matches the
     * empty-means-no-value reading in isValidCurrencyCode and getCurrencyCode.
     */
    protected void setCurrencyCode(TextField textField, CurrCodeType currType) {
        if (Objects.nonNull(currType)) {
            textField.setText(currType.value());
        } else {
            textField.clear();
        }
    }

    protected void setCountryCode(TextField textField, CountryCodeType countryCode) {
        if (Objects.nonNull(countryCode)) {
            textField.setText(countryCode.value());
        } else {
            textField.clear();
        }
    }

    /**
     * Codes are written joined with ", " by getCountryListAsString. getCountryCodeList splits on
     * "," and trims each part, so text written here reads back as the same set of codes. A null or
     * empty list clears the field.
     */
    protected void setCountryCode(TextField textField, List<CountryCodeType> countryCodeList) {
        if (Objects.nonNull(countryCodeList) && !countryCodeList.isEmpty()) {
            setTextInputControlSave(getCountryListAsString(countryCodeList), textField);
        } else {
            textField.clear();
        }
    }

    /**
     * Empty text counts as valid because the field is optional. Non-empty text must resolve
     * through CountryCodeType.valueOf as it stands, without trimming, and any exception from that
     * lookup counts as invalid. A null field or null text is invalid.
     */
    protected boolean isValidCountryCode(TextField field) {
        if (!Objects.isNull(field) && Objects.nonNull(field.getText())) {
            try {
                return field.getText().isEmpty() || Objects.nonNull(CountryCodeType.valueOf(field.getText()));
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Each comma-separated part is trimmed and must resolve, so "CH, DE" is checked as "CH" and
     * "DE". String.split drops trailing empty parts, so "CH," is checked as just "CH". Empty text
     * is valid, and any exception from a lookup makes the whole field invalid.
     */
    protected boolean isValidCountryCodeList(TextField field) {
        if (!Objects.isNull(field) && Objects.nonNull(field.getText())) {
            try {
                if (!field.getText().isEmpty()) {
                    String[] codes = field.getText().split(",");
                    for (String string : codes) {
                        if (Objects.isNull(CountryCodeType.valueOf(string.trim()))) {
                            return false;
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Follows the same contract as isValidCountryCode, checked against CurrCodeType: empty text is
     * valid, null field or null text is invalid, and any lookup exception is invalid.
     */
    protected boolean isValidCurrencyCode(TextField field) {
        if (!Objects.isNull(field) && Objects.nonNull(field.getText())) {
            try {
                return field.getText().isEmpty() || Objects.nonNull(CurrCodeType.valueOf(field.getText()));
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The field and its text must be non-null. The result is null both for empty text and for an
     * unrecognised code (the latter is logged), so the return value alone does not tell these
     * apart.
     */
    protected CountryCodeType getCountryCode(TextField field) {
        CountryCodeType countryCd = null;
        if (!field.getText().isEmpty()) {
            try {
                countryCd = CountryCodeType.valueOf(field.getText());
            } catch (IllegalArgumentException e) {
                logger.error(field.getText() + " is not a valid country code.");
            }
        }
        return countryCd;
    }

    /**
     * Null entries are skipped and the remaining value() strings are joined with ", ". A list of
     * a, null, b yields a's and b's values separated by ", ", and a null list yields "".
     */
    protected String getCountryListAsString(List<CountryCodeType> resCodeList) {
        String retVal = "";
        if (Objects.nonNull(resCodeList))
            retVal = resCodeList.stream().filter(e -> Objects.nonNull(e)).map(e -> e.value())
                    .collect(Collectors.joining(", "));
        return retVal;
    }

    /**
     * Results are collected in a HashSet, so "CH, CH" collapses to one entry and the input order
     * is not kept. Unrecognised parts are logged and skipped instead of rejecting the whole field,
     * whereas isValidCountryCodeList rejects the field. Empty text gives an empty set.
     */
    protected Collection<? extends CountryCodeType> getCountryCodeList(TextField field) {
        Set<CountryCodeType> countryCdList = new HashSet<CountryCodeType>();
        if (!field.getText().isEmpty()) {
            String content = field.getText();
            String[] countries = content.split(",");
            for (String string : countries) {
                try {
                    CountryCodeType countryCd = CountryCodeType.valueOf(string.trim());
                    countryCdList.add(countryCd);
                } catch (IllegalArgumentException e) {
                    logger.error(field.getText() + " is not a valid country code.");
                }
            }
        }
        return countryCdList;
    }

    /**
     * Works like getCountryCode, but resolves the text against the separate
     * ch.section11.tr.hk.CountryCodeType.
     */
    protected ch.section11.tr.hk.CountryCodeType getHKCountryCode(TextField field) {
        ch.section11.tr.hk.CountryCodeType countryCd = null;
        if (!field.getText().isEmpty()) {
            try {
                countryCd = ch.section11.tr.hk.CountryCodeType.valueOf(field.getText());
            } catch (IllegalArgumentException e) {
                logger.error(field.getText() + " is not a valid country code.");
            }
        }
        return countryCd;
    }

    /**
     * Has the same contract as getCountryCode for currencies: it returns null for empty or
     * unrecognised text.
     */
    protected CurrCodeType getCurrencyCode(TextField field) {
        CurrCodeType currencyCode = null;
        if (!field.getText().isEmpty()) {
            try {
                currencyCode = CurrCodeType.valueOf(field.getText());
            } catch (IllegalArgumentException e) {
                logger.error(field.getText() + " is not a valid country code.");
            }
        }
        return currencyCode;
    }

    /**
     * The value comes from the two-argument generateDocRefID, which goes through CrsUtils rather
     * than the nine-argument method below.
     */
    protected void setDocRefID(TextField tf, DocRefIdType type, String reportingFIIN) {
        String docRef = generateDocRefID(type, reportingFIIN);
        tf.setText(docRef);
    }

    /**
     * Each rule case checks only the inputs its pattern uses. If any of them is missing, the
     * result stays "", so callers must read an empty string as "not generated". Rules without a
     * case fall through to a UUID.
     */
    public String generateDocRefID(String senderIN,
            CountryCodeType senderC,
            CountryCodeType receiverC,
            String repYear,
            String reportingFiIN,
            DocRefIdType type, String docRefIDPrefix,
            int docRefIDRunningNumber,
            String msgRefID) {
        String docRef = "";
        DocRefIdRules rule = crsConfig.getDocRefRule();
        // Account-holder records (types A and AR) get the separate account-holder rule; every
        // other type keeps the general DocRefID rule.
        if (DocRefIdType.AR.equals(type) || DocRefIdType.A.equals(type)) {
            rule = crsConfig.getAcctHolderDocRefRule();
        }
        // repDate is the year followed by "1231", so "YYYY" becomes "YYYY1231". CRS_AT uses it as
        // its date part, and several cases below use it in their guards.
        String repDate = null;
        try {
            repDate = repYear + "1231";
        } catch (Exception e) {
        }

        // This check runs after the account-holder rule is chosen, so a missing rule of either
        // kind falls back to UUID.
        if (Objects.isNull(rule)) {
            logger.error("NO DocRefIdRules set in configuration, set to DocRefIdRules.UUID");
            rule = DocRefIdRules.UUID;
        }
        switch (rule) {
        case CRS_KY_ACC:
            // CRS_KY_ACC uses only the sender country; every other argument is ignored.
            if (!Objects.isNull(senderC))
                docRef = rule.getStringInstance(new String[] { senderC.value() });
            break;
        case CRS_KY_FI:
            if (!Objects.isNull(senderIN) && !Objects.isNull(repYear) && !senderIN.isEmpty()
                    && !Objects.isNull(receiverC)) {
                docRef = rule.getStringInstance(new String[] { repYear, receiverC.value(), senderIN });
            }
            break;
        // CRS_FI takes its sequence part from currentRunningNumber through
        // getCurrentRunningNumberAsString and puts the message reference in the middle.
        case CRS_FI:
            if (!Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty()) {

                docRef = rule.getStringInstance(
                        new String[] { reportingFiIN, msgRefID, getCurrentRunningNumberAsString(currentRunningNumber) });
            }
            break;
        case CRS_CL_FI:
            if (!Objects.isNull(repYear) && !Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty()) {
                // The CL rules are built from year, reporting FI IN and the running number
                // formatted by getNumberAsString with length argument 9.
                docRef = rule.getStringInstance(
                        new String[] { repYear, reportingFiIN, getNumberAsString(docRefIDRunningNumber, 9) });
            }
            break;
        case CRS_CL_AR:
            if (!Objects.isNull(repYear) && !Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty()) {
                docRef = rule.getStringInstance(
                        new String[] { repYear, reportingFiIN, getNumberAsString(docRefIDRunningNumber, 9) });
            }
            break;
        case CRS_CR_FI:
            if (!Objects.isNull(senderIN) && !senderIN.isEmpty() && !Objects.isNull(receiverC)) {
                // The CR rules add docRefIDPrefix and the running number formatted by
                // getNumberAsString with length argument 8 after year, receiver country and sender
                // IN.
                docRef = rule.getStringInstance(new String[] { repYear, receiverC.value(), senderIN,
                        docRefIDPrefix, getNumberAsString(docRefIDRunningNumber, 8) });
            }
            break;
        case CRS_CR_ACC:
            if (!Objects.isNull(senderIN) && !senderIN.isEmpty() && !Objects.isNull(receiverC)) {
                docRef = rule.getStringInstance(new String[] { repYear, receiverC.value(), senderIN,
                        docRefIDPrefix, getNumberAsString(docRefIDRunningNumber, 8) });
            }
            break;
        case CRS_BM:
            // CRS_BM passes no inputs, so a missing argument cannot leave it empty.
            docRef = rule.getStringInstance(new String[] {});
            break;
            case CRS_LU:{
                if ((!Objects.isNull(repYear)) && (!repYear.isEmpty() && (!Objects.isNull(receiverC)) && (!Objects.isNull(type)))) {
                    // CRS_LU uses name() of both the receiver country and the document type, not
                    // value().
                    docRef = rule.getStringInstance(new String[] {repYear,receiverC.name(),type.name(),senderIN});
                }
            } break;
            
        case CRS_IE:{
            if ((!Objects.isNull(senderIN)) && (!senderIN.isEmpty() && (!Objects.isNull(repDate)) && (!repDate.isEmpty()))) {
                docRef = rule.getStringInstance(new String[] {repYear,senderIN,type.name()});
            }
        }
        break;
        case CRS_GR:{
            if ((!Objects.isNull(senderIN)) && (!senderIN.isEmpty() && (!Objects.isNull(repDate)) && (!repDate.isEmpty()))) {
                // For AR records the receiver country is the fourth part and is required. Other
                // types pass "" there, so the pattern always gets four parts.
                if(DocRefIdType.AR.equals(type)) {
                    if (!Objects.isNull(receiverC))
                        docRef = rule.getStringInstance(new String[] {repYear,senderIN,type.name(),receiverC.name()});
                } else {
                    docRef = rule.getStringInstance(new String[] {repYear,senderIN,type.name(),""});
                }
            }
        }
        break;
        case CRS_MT:{
            if ((!Objects.isNull(senderIN)) && (!senderIN.isEmpty() && (!Objects.isNull(repDate)) && (!repDate.isEmpty())&& (!Objects.isNull(receiverC)))) {
                docRef = rule.getStringInstance(new String[] {repYear,senderIN,type.name(),receiverC.name()});
            }
        }
        break;
            case UUID:
                docRef = rule.getStringInstance(new String[] {});
                break;
            case CRS:
                if ((!Objects.isNull(senderIN)) && (!Objects.isNull(senderC)) && (!senderIN.isEmpty())) {
                    docRef = rule.getStringInstance(new String[] { senderC.value(), senderIN });
                }
                break;
            case CRS2:
                if ((!Objects.isNull(receiverC)) && (!Objects.isNull(senderC)) && (!Objects.isNull(repYear))
                        && (!repYear.isEmpty())) {
                    // CRS2 uses the sender country, year and receiver country, and no IN.
                    docRef = rule.getStringInstance(new String[] { senderC.value(), repYear, receiverC.value() });
                }
                break;
            case CRS_CY:
                if ((!Objects.isNull(senderIN)) && (!senderIN.isEmpty())) {
                    docRef = rule.getStringInstance(new String[] { senderIN, repYear });
                }
                break;
            case CRS_LI:
                if ((!Objects.isNull(senderIN)) && (!senderIN.isEmpty()) && (!Objects.isNull(repYear))
                        && (!repYear.isEmpty()) && (!Objects.isNull(receiverC))) {
                    docRef = rule.getStringInstance(new String[] { repYear, receiverC.value(), senderIN });
                }
                break;
            case CRS_SG_ACC:
                if ((!Objects.isNull(reportingFiIN)) && (!reportingFiIN.isEmpty()) && (!Objects.isNull(repYear))
                        && (!repYear.isEmpty())) {
                    docRef = rule.getStringInstance(new String[] { repYear, reportingFiIN });
                }
                break;
            case CRS_SG_FI:
                if ((!Objects.isNull(reportingFiIN)) && (!reportingFiIN.isEmpty()) && (!Objects.isNull(repYear))
                        && (!repYear.isEmpty())) {
                    // CRS_SG_FI always uses "001" as its third part, while CRS_SG_ACC uses only
                    // year and reporting FI IN.
                    docRef = rule.getStringInstance(new String[] { repYear, reportingFiIN, "001" });
                }
                break;
            case CRS_IOM:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                    docRef = rule.getStringInstance(new String[] { senderIN });
                }
                break;
            case CRS_AT:
                if ((!Objects.isNull(reportingFiIN)) && !reportingFiIN.isEmpty() && (!Objects.isNull(repDate))
                        && !repDate.isEmpty() && (!Objects.isNull(receiverC))) {
                    // CRS_AT uses repDate, the year plus "1231", instead of the bare year.
                    docRef = rule.getStringInstance(new String[] { repDate, reportingFiIN, receiverC.value() });
                }
                break;
            case CRS_FR:
                if (!Objects.isNull(repYear) && !repYear.isEmpty() && !Objects.isNull(senderIN) && !senderIN.isEmpty())
                    docRef = rule.getStringInstance(new String[] { repYear, senderIN });
                break;
            case FATCA_IRS:
            // Only emptiness is tested here, so senderIN must be non-null when this rule is
            // configured.
            if(senderIN.isEmpty()) {
                break;
            }
                docRef = rule.getStringInstance(new String[] {senderIN});
                break;
                case CRS_DE_FI:{
                    if (!Objects.isNull(repYear) && !repYear.isEmpty() && !Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty()) {
                        docRef = rule.getStringInstance(new String[] {repYear,reportingFiIN});
                    }
                } break;
                case CRS_DE_AR:{
                    if (!Objects.isNull(repYear) && !repYear.isEmpty() && !Objects.isNull(reportingFiIN) && !reportingFiIN.isEmpty()) {
                        docRef = rule.getStringInstance(new String[] {repYear,reportingFiIN});
                    }
                } break;
                case CRS_VU:{
                    if (!Objects.isNull(repYear) && !repYear.isEmpty() && !Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                        docRef = rule.getStringInstance(new String[] {repYear,senderIN});
                        }
                    } break;
                case CRS_AG:{
                    if (!Objects.isNull(repYear) && !repYear.isEmpty() && !Objects.isNull(senderIN) && !senderIN.isEmpty()) {
                        docRef = rule.getStringInstance(new String[] {repYear,senderIN});
                    }
                } break;
            // GENERIC passes the configured DocRefID regex from crsConfig as its only argument.
            case GENERIC: docRef = rule.getStringInstance(new String[] {crsConfig.getDocRefIDRegex()});
            break;
            // A rule with no case of its own gets a UUID, the same as the UUID rule.
            default:
                docRef = DocRefIdRules.UUID.getStringInstance(new String[] {});
        }
        logger.debug("generated: " + docRef);
        return docRef;
    }

    /**
     * Uses the "xml" extension.
     */
    public String generateFileName() {
        return generateFileName("xml");
    }

    /**
     * The fallback name is today's date in LocalDate's yyyy-MM-dd form plus the extension. That
     * name is kept when no rule is configured, and also in the default case when the transmitter
     * IN is null or empty. Uruguay and MSG_REF_EXTEN always use FileExtension.XML and ignore the
     * extension argument.
     */
    public String generateFileName(String extension) {
        String retVal = LocalDate.now() + "." + extension;
        FileNamingRules rule = crsConfig.getFilenameRule();
        if(Objects.nonNull(rule)) {
        String senderIN = crsConfig.getTransIN();
        switch (rule) {
            // SC_CRS is built from the subclass's message reference and receiving country code.
            case SC_CRS:
                retVal = rule.getStringInstance(
                    new String[] { getMessageRefID(),
                    getReceivingCountryCode()
                 });
            break;
            case GENERIC:
                retVal = rule.getStringInstance(new String[] {crsConfig.getFileNameRegex()});
                break;
            case Uruguay:
                retVal = rule.getStringInstance(new String[] {getMessageRefID(),FileExtension.XML.extension()});
                break;
            case MSG_REF_EXTEN:
                retVal = rule.getStringInstance(new String[] {getMessageRefID(),FileExtension.XML.extension()});
                break;
            default:
                if (!Objects.isNull(senderIN) && !senderIN.isEmpty())
                    retVal = rule.getStringInstance(new String[] { senderIN });
            }
        }
        return retVal;
    }

    /**
     * Subclass hooks that, within this class, are read only by generateFileName.
     */
    abstract protected String getMessageRefID();

    abstract protected String getReceivingCountryCode();

    /**
     * Passes null as the account-holder receiving country.
     */
    public String generateDocRefID(DocRefIdType type, String reportingFIIN) {
        return generateDocRefID(type, null, reportingFIIN);
    }

    /**
     * Takes the transmitter IN and year from configuration, and the sender and receiver countries,
     * CR document id and message reference from the manager's CRS presenter, plus the current
     * running number. All of these go to CrsUtils.generateDocRefID; the nine-argument method above
     * is not involved. The manager must already return a CRS presenter, since it is called four
     * times without a check.
     */
    public String generateDocRefID(DocRefIdType type, String acctHolderRecCtrCd, String reportingFiIN) {
        String docRef = "";
        String senderIN = crsConfig.getTransIN();
        String senderCountryCd = manager.getCRSPresenter().getSenderCountryCd();
        String receiverCountryCd = manager.getCRSPresenter().getReceiverCountryCd();
        String crDocId = manager.getCRSPresenter().getCRDocId();
        String msgRefId = manager.getCRSPresenter().getMessageReferenceID();

        docRef = crsUtils.generateDocRefID(crsConfig,
                                           type, 
                                           senderIN,
                                           crsConfig.getTransYEAR(),
                                           acctHolderRecCtrCd, 
                                           reportingFiIN, 
                                           senderCountryCd, 
                                           receiverCountryCd,
                                           currentRunningNumber, 
                                           crDocId, 
                                           msgRefId);
        return docRef;
    }
}
