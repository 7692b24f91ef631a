/*
 * Supplies the Costa Rica settings to the shared CRS validation: country CR, currency CRC, the
 * DocRefId and MessageRefId rules, and an exchange-partner list read from a resource at class
 * load. Two hooks add advisory text to the same errorList that carries errors, each starting with
 * a "Note:" prefix. validateManaged walks body, reporting group and account report, and checks
 * each account holder and controlling person for residence, exchange partner and TIN.
 * validateManagedMessageSpec checks the reporting period and whether the message is a nil report.
 * Findings scopes from the inherited recorder are opened per body, account report and controlling
 * person, and closed by try-with-resources.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

/** Jurisdiction plug-in for Costa Rica CRS on top of the common validation rules
 *  ({@link AbstractBaseCRSValidator}). Adds advisory notes on residence, exchange
 *  partners, TINs, the reporting period and nil reports.
 */
public class CRValidator extends AbstractBaseCRSValidator {

    /**
     * Prefix of the residence text built in residenceNote, which adds the holder label and the
     * receiving country.
     */
    public static final String RESIDENCE_NOTE = "Note: Costa Rica: ";

    public static final String JURISDICTION_NOTE = "Note: Costa Rica exchange partners: ";

    public static final String TIN_NOTE = "Note: Costa Rica TIN: ";

    public static final String REPORTING_PERIOD_NOTE = "Note: Costa Rica reporting period: ";

    /**
     * Added unchanged, once per message spec, whenever the message type is CRS703.
     */
    public static final String NIL_NOTE = "Note: Costa Rica nil report: a financial institution without reportable accounts declares "
            + "this in the SIIF portal ('no accounts to report') and completes the self-review tool; the DGT does not describe an XML file "
            + "with message type CRS703 for this (Resolucion MH-DGT-RES-0012-2025, Art. 6).";

    /** Exchange partners of Costa Rica, loaded from CR_jurisdictions.txt. **/
    private static final List<String> EXCHANGE_PARTNERS = ValidatorUtils.loadJurisdictions("CR_jurisdictions.txt");

    /**
     * Static fields initialise in textual order, so EXCHANGE_PARTNERS is already loaded here;
     * declaring this set first would fail. The set serves the contains lookups in
     * exchangePartnerNote, while the list is what getJurisdictionList returns.
     */
    private static final Set<String> EXCHANGE_PARTNER_SET = Collections.unmodifiableSet(new HashSet<>(EXCHANGE_PARTNERS));

    @Override
    public List<String> getJurisdictionList() {
        return EXCHANGE_PARTNERS;
    }

    @Override
    public String getName() {
        return "Costa Rica";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.CR;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.CRC;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        // Delegates to the reporting-FI rule, so the general DocRefId rule and the reporting
        // institution's rule are always the same, while account reports use CRS_CR_ACC.
        return getReportingFIDocRefIDRule();
    }

    @Override
    public DocRefIdRules getAccountHolderDocRefIDRule() {
        return DocRefIdRules.CRS_CR_ACC;
    }

    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        return DocRefIdRules.CRS_CR_FI;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_CR;
    }

    @Override
    protected void validateManaged(CRSOECD crsOECD, boolean logAllValuesCorrect, boolean validateTIN, List<String> errorList) {
        // A null root adds nothing; a null MessageSpec leaves expected null, and the walk still
        // runs.
        if (Objects.isNull(crsOECD)) return;

        // Residences are compared against the receiving country of the message.
        final CountryCodeType expected = Objects.nonNull(crsOECD.getMessageSpec())
                ? crsOECD.getMessageSpec().getReceivingCountry() : null;

        for (CrsBodyType b : crsOECD.getCrsBody()) {
            // The scope is entered before the null check, so a null body still gets a scope, and
            // the continue below closes it through try-with-resources.
            try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(b))) {
            if (Objects.isNull(b)) continue;
            for (CrsBodyType.ReportingGroup grp : b.getReportingGroup()) {
                if (Objects.isNull(grp)) continue;
                for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                    // As with bodies, the account scope opens before the null test and closes on
                    // continue.
                    try (FindingRecorder.Scope accountScope = findings.enter(accountLocation(acctRep))) {
                    if (Objects.isNull(acctRep)) continue;
                    // Undocumented accounts skip the exchange-partner check.
                    final boolean undocumented = Objects.nonNull(acctRep.getAccountNumber())
                            && isTrue(acctRep.getAccountNumber().isUndocumentedAccount());
                    // Individuals take precedence: an organisation is checked only when no
                    // individual is set and the holder type is not CRS101. For example, an
                    // organisation holder of type CRS101 gets no notes of its own, but its
                    // controlling persons are still checked below.
                    final AccountHolderType acctHolder = acctRep.getAccountHolder();
                    if (Objects.nonNull(acctHolder) && Objects.nonNull(acctHolder.getIndividual())) {
                        final PersonPartyType pp = acctHolder.getIndividual();
                        final String label = "Individual " + crsUtils.getIndividualName(pp);
                        residenceNote(label, pp.getResCountryCode(), expected, errorList);
                        if (!undocumented) exchangePartnerNote(label, pp.getResCountryCode(), errorList);
                        // TIN notes are raised for individuals and controlling persons only, never
                        // for organisations.
                        tinNote(label, pp.getTIN(), errorList);
                    } else if (Objects.nonNull(acctHolder) && Objects.nonNull(acctHolder.getOrganisation())
                            && !CrsAcctHolderTypeEnumType.CRS_101.equals(acctHolder.getAcctHolderType())) {
                        final OrganisationPartyType op = acctHolder.getOrganisation();
                        final String label = "Organisation " + crsUtils.getOrganisationName(op);
                        residenceNote(label, op.getResCountryCode(), expected, errorList);
                        if (!undocumented) exchangePartnerNote(label, op.getResCountryCode(), errorList);
                    }
                    // Controlling persons are checked whichever holder branch ran, and they share
                    // the undocumented flag of their account report.
                    for (ControllingPersonType cp : acctRep.getControllingPerson()) {
                        try (FindingRecorder.Scope cpScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
                        // A null controlling person or one without an individual adds nothing, yet
                        // its scope is still entered and closed.
                        final PersonPartyType pp = Objects.nonNull(cp) ? cp.getIndividual() : null;
                        if (Objects.nonNull(pp)) {
                            final String label = "Controlling Person " + crsUtils.getIndividualName(pp);
                            residenceNote(label, pp.getResCountryCode(), expected, errorList);
                            if (!undocumented) exchangePartnerNote(label, pp.getResCountryCode(), errorList);
                            tinNote(label, pp.getTIN(), errorList);
                        }
                        }
                    }
                    }
                }
            }
            }
        }
    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errorList) {
        if (Objects.isNull(mSpec)) return;

        // The ReportingPeriod should be 31 December; a period without month yields no finding.
        final XMLGregorianCalendar reportingPeriod = mSpec.getReportingPeriod();
        // A note is added only when the month is defined and the date is not 12/31. For example,
        // 2024-06-30 yields a note ending "(2024-12-31), found: 2024-06-30". A value with month 12
        // and no day also yields one, because the undefined day is not 31. A year-only value
        // yields none.
        if (Objects.nonNull(reportingPeriod) && reportingPeriod.getMonth() != DatatypeConstants.FIELD_UNDEFINED
                && (reportingPeriod.getMonth() != 12 || reportingPeriod.getDay() != 31)) {
            errorList.add(REPORTING_PERIOD_NOTE + "the ReportingPeriod should be the last day of the reporting period, 31 December"
                    + (reportingPeriod.getYear() != DatatypeConstants.FIELD_UNDEFINED
                    ? " (" + reportingPeriod.getYear() + "-12-31)" : "")
                    + ", found: " + reportingPeriod.toXMLFormat() + " (Resolucion MH-DGT-RES-0012-2025, Annex I No. 1 and Art. 6).");
        }

        // A CRS703 (nil report) file only gets an advisory note.
        if (CrsMessageTypeIndicEnumType.CRS_703.equals(mSpec.getMessageTypeIndic())) {
            errorList.add(NIL_NOTE);
        }
    }

    /**
     * Any listed country that is an exchange partner suppresses the note at once, even after
     * earlier countries were collected. For example, [A, B] with neither in the set gives
     * "resident in A, B", while a partner in second place gives nothing. A null or empty list adds
     * nothing.
     */
    private static void exchangePartnerNote(final String label, final List<CountryCodeType> countries, final List<String> errorList) {
        if (Objects.isNull(countries) || countries.isEmpty()) return;
        final StringBuilder residences = new StringBuilder();
        for (CountryCodeType cc : countries) {
            if (Objects.isNull(cc)) continue;
            if (EXCHANGE_PARTNER_SET.contains(cc.value())) return;
            if (residences.length() > 0) residences.append(", ");
            residences.append(cc.value());
        }
        // Reached with an empty builder only when every entry was null, so no note is added.
        if (residences.length() == 0) return;
        errorList.add(JURISDICTION_NOTE + label + " is resident in " + residences
                + ", which is not an active exchange partner of Costa Rica (DGT list of 1 July 2026, Resolucion MH-DGT-RES-0012-2025 Art. 6). Please check whether the account is reportable.");
    }

    /**
     * Any non-null TIN whose value is not rejected by isNullOrEmptyOrOnlySpaces suppresses the
     * note. A null list, an empty list, or only blank or null entries adds exactly one note.
     */
    private static void tinNote(final String label, final List<TINType> tins, final List<String> errorList) {
        if (Objects.nonNull(tins)) {
            for (TINType t : tins) {
                if (Objects.nonNull(t) && !isNullOrEmptyOrOnlySpaces(t.getValue())) return;
            }
        }
        errorList.add(TIN_NOTE + label + " has no TIN. Annex I No. 2 of Resolucion MH-DGT-RES-0012-2025 lists the TIN of an individual as mandatory; "
                + "it may only be missing for a pre-existing account without the TIN on file or if the jurisdiction of residence does not issue TINs "
                + "(Art. 2 Sec. I C and D).");
    }

    private static void residenceNote(final String label, final List<CountryCodeType> countries, final CountryCodeType expected, final List<String> errorList) {
        // Whether residence and receiving country differ is decided entirely by
        // ValidatorUtils.residenceMismatch; this method only builds the text.
        if (!ValidatorUtils.residenceMismatch(countries, expected)) return;
        errorList.add(RESIDENCE_NOTE + label + " tax residence does not match the receiving country " + expected.value()
                + ". Please check that the account belongs to this file (one XML file per receiving jurisdiction); the DGT does not prescribe this rule "
                + "(Resolucion MH-DGT-RES-0012-2025, Annex I: residence may be repeated).");
    }
}
