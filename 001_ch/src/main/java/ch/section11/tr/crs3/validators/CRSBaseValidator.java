/*
 * Defines the contract each jurisdiction's CRS validator fulfils. It is generic over the document,
 * currency-code and country-code types, and exposes the validation entry point plus the
 * jurisdiction's naming, TIN, DocRefId, MessageRefId and size rules.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.finding.FindingLocationSource;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.time.LocalDate;
import java.util.List;

public interface CRSBaseValidator<T, CUR, COUNTRY> extends FindingLocationSource{

    /**
     * Appends messages to errorList. The two flags turn TIN-list and DocRefId checks on or off.
     */
    boolean isValid(T crsOECD, boolean validateTinList, boolean validateDocRefIDs, List<String> errorList);

    char[] getForbiddenCharacter();

    List<String> getJurisdictionList();

    String getName();

    TinRules tinRule();

    FileNamingRules fileNameRule();

    COUNTRY getDefaultCountryCode();

    CUR getDefaultCurrencyCode();

    DocRefIdRules getDocRefIDRule();

    DocRefIdRules getAccountHolderDocRefIDRule();

    DocRefIdRules getReportingFIDocRefIDRule();

    MessageRefIdRules getMsgRefIDRule();

    int getMaxFileSizeInMB();
    
    int getMaxAccountHolder();

    /**
     * Ignores the filing date unless overridden, so an implementation can make the limit depend on
     * the date.
     */
    default int getMaxFileSizeInMB(LocalDate filingDate) {
        return getMaxFileSizeInMB();
    }

    default int getMaxCompressedFileSizeInMB() {
        return -1;
    }
}
