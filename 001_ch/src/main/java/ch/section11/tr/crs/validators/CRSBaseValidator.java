package ch.section11.tr.crs.validators;

import ch.section11.tr.finding.FindingLocationSource;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.util.List;

/**
 * Common accessors shared by the validators: rule bundles, defaults and size limits.
 */
public interface CRSBaseValidator<T, CUR, COUNTRY> extends FindingLocationSource {
    /**
     * Validates the given document.
     *
     * @param xmlDocument the document to validate
     * @param errors      receives the validation messages
     * @return the validation result
     */
    boolean isValid(T xmlDocument, boolean isBusinessRulesEnabled, boolean isCorrMessage, List<String> errors);

    /**
     * Characters the validator rejects. An empty array means none.
     */
    char[] getForbiddenCharacter();

    /**
     * Returns the jurisdiction list.
     */
    List<String> getJurisdictionList();

    /**
     * Returns the name of the validator
     */
    String getName();

    /**
     * The scheme's TIN rule bundle.
     */
    TinRules tinRule();

    /**
     * The scheme's file naming rules.
     */
    FileNamingRules fileNameRule();

    COUNTRY getDefaultCountryCode();

    CUR getDefaultCurrencyCode();

    /**
     * The message-ref-id rules used by the validators.
     */
    MessageRefIdRules getMsgRefIDRule();

    /**
     * The scheme's reference-id rules (document / account-holder / reporting-FI).
     */
    DocRefIdRules getDocRefIDRule();
    DocRefIdRules getAccountHolderDocRefIDRule();
    DocRefIdRules getReportingFIDocRefIDRule();

    int getMaxAccountHolder();

    int getMaxFileSizeInMB();

    /**
     * Maximum file size in MB for the given submission date. Default delegates to
     * {@link #getMaxFileSizeInMB()}. */
    default int getMaxFileSizeInMB(java.time.LocalDate submissionDate) {
        // The date is ignored by default. Schemes whose limit depends on the submission date
        // override this overload.
        return getMaxFileSizeInMB();
    }

    /**
     * Maximum compressed archive size in MB for this scheme; -1 by default. */
    default int getMaxCompressedFileSizeInMB() {
        // Negative by default. Schemes with an archive size limit override this.
        return -1;
    }
}
