package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Liechtenstein CRS profile. Applies the rules of the Liechtenstein Tax Administration (Steuerverwaltung, STV) from its
 * CRS additions (Zusatzspezifikation CRS). The STV forwards the data to the final receiving jurisdiction.
 */
public class LiechtensteinCRSValidator extends AbstractBaseCRSValidator {

    /** Spaces and the special characters & < > ' " are not allowed in IDs */
    public static final Pattern ID_FORBIDDEN_CHARACTERS = Pattern.compile("[\\s&<>'\"]");

    /**
     * Last day the STV accepts CRS XML 2.0: 30.11.2026, also for late reports. From 2027 only CRS XML 3.0 is accepted.
     */
    static final LocalDate LAST_DAY_CRS_2_0 = LocalDate.of(2026, 11, 30);

    private static final String CRS_VERSION_2_0 = "2.0";

    /**
     * Notes go into the same errors list as real errors; only the "Note:" prefix tells them apart.
     */
    public static final String RECEIVING_COUNTRY_LI_NOTE =
            "Note: the ReceivingCountry must be the final receiving jurisdiction (e.g. DE for a file the STV forwards to Germany), " +
            "not LI - one XML file per receiving country (STV Zusatzspezifikation CRS 2.4.2).";

    public static final String RESIDENCE_NOTE = "Note: no tax residence of the account matches the receiving country of " +
            "this file - the STV expects one XML file per final receiving country (STV Zusatzspezifikation CRS 2.4.2): ";

    @Override
    public String getName() {
        return "Liechtenstein";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.LI;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.CHF;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_LI;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_LI;
    }

    @Override
    public TinRules tinRule() {
        return TinRules.LI_TIN;
    }

    @Override
    public FileNamingRules fileNameRule() {
        return FileNamingRules.MSG_REF;
    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType msgSpec, List<String> errors) {
        if (Objects.nonNull(msgSpec)) {
            // Transmitting Country must be LI
            CountryCodeType transCC = msgSpec.getTransmittingCountry();
            // A missing transmitting country fails just like one other than LI.
            if (!Objects.nonNull(transCC) || !CountryCodeType.LI.equals(transCC)) {
                errors.add("Transmitting Country Code must be set to LI.");
            }
            // 2.4.1 SendingCompanyIN = Meldestellennummer, the 7-digit number given upon STV registration
            String sendingIN = msgSpec.getSendingCompanyIN();
            // A missing or empty SendingCompanyIN is not reported here. Only a present value must
            // pass the LI TIN rule.
            if (!isNullOrEmpty(sendingIN) && !TinRules.LI_TIN.isValid(sendingIN)) {
                errors.add("The Sending Company IN must be the 7-digit reporting office number (Meldestellennummer) of the " +
                        "STV registration, e.g. 1234567 (STV Zusatzspezifikation CRS 2.4.1): " + sendingIN);
            }
            // 2.4.3 no spaces or special characters in the MessageRefId
            checkIdCharacters("Message Reference ID", msgSpec.getMessageRefId(), "2.4.3", errors);
            // 2.4.2 the ReceivingCountry must be the jurisdiction that receives the data, not LI
            if (CountryCodeType.LI.equals(msgSpec.getReceivingCountry())) {
                // Only an explicit LI is reported; a missing ReceivingCountry gets no entry here.
                errors.add(RECEIVING_COUNTRY_LI_NOTE);
            }
        }
    }

    /**
     * 2.4.2: notes when no tax residence of the account matches the ReceivingCountry - one file per receiving country.
     * Individuals: their ResCountryCode; organisations: the residences of the organisation and its controlling persons.
     */
    private void checkReceivingCountryResidence(CorrectableAccountReportType acctRep, CountryCodeType receiving,
                                                List<String> errors) {
        // an undocumented account has no tax residence to compare
        if (Objects.nonNull(acctRep.getAccountNumber()) && isTrue(acctRep.getAccountNumber().isUndocumentedAccount())) {
            return;
        }
        AccountHolderType holder = acctRep.getAccountHolder();
        // residences stays null when the holder is missing or is neither an individual nor an
        // organisation. That null is passed to residenceMismatch as it is.
        List<CountryCodeType> residences = null;
        if (Objects.nonNull(holder) && Objects.nonNull(holder.getIndividual())) {
            residences = holder.getIndividual().getResCountryCode();
        } else if (Objects.nonNull(holder) && Objects.nonNull(holder.getOrganisation())) {
            residences = ValidatorUtils.organisationAndControllingPersonResidences(acctRep);
        }
        if (ValidatorUtils.residenceMismatch(residences, receiving)) {
            errors.add(RESIDENCE_NOTE + "receiving country " + receiving.value() +
                    ", account " + crsUtils.getAcctHoldAccountNumber(acctRep));
        }
    }

    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // The version check runs before the null check and handles a null document itself. The
        // date is passed in, so the cutoff can be checked against any day.
        validateSchemaVersion(crsDoc, LocalDate.now(), errors);
        if (Objects.isNull(crsDoc)) {
            return;
        }
        // 2.5.2: the STV accepts only one document type (DocTypeIndic) per message - new data, corrections and deletions
        // must be split into separate messages. The OECD0/OECD10 values are not counted.
        Set<String> docTypes = new TreeSet<String>();
        // the receiving country comes from the MessageSpec
        CountryCodeType receiving = Objects.nonNull(crsDoc.getMessageSpec()) ?
                crsDoc.getMessageSpec().getReceivingCountry() : null;
        // A missing MessageSpec or ReceivingCountry also leaves this null, and then no account is
        // compared.
        if (CountryCodeType.LI.equals(receiving)) {
            receiving = null; // already reported by validateManagedMessageSpec, do not pile on
        }
        for (CrsBodyType body : crsDoc.getCrsBody()) {
            // The scope is entered before the null check, so a skipped body still opens and closes
            // its location. The same holds for each account below.
            try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(body))) {
                if (Objects.isNull(body)) continue;
                CorrectableOrganisationPartyType repFI = body.getReportingFI();
                if (Objects.nonNull(repFI) && Objects.nonNull(repFI.getDocSpec())) {
                    // 2.5.1 forbidden characters in the DocRefId
                    checkIdCharacters("Document Reference ID", repFI.getDocSpec().getDocRefId(), "2.5.1", errors);
                    // The Reporting FI's DocTypeIndic counts toward the one-group rule like an
                    // account's. An OECD2 Reporting FI with OECD1 accounts fails; OECD0 adds
                    // nothing.
                    addDocType(repFI.getDocSpec().getDocTypeIndic(), docTypes);
                }
                for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
                    if (Objects.isNull(grp)) continue;
                    for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                        try (FindingRecorder.Scope accountScope = findings.enter(accountLocation(acctRep))) {
                            if (Objects.isNull(acctRep)) continue;
                            // 2.4.2 residence of the account vs. ReceivingCountry (one XML file per receiving country)
                            if (Objects.nonNull(receiving)) {
                                checkReceivingCountryResidence(acctRep, receiving, errors);
                            }
                            // The residence check runs before this, so an account without DocSpec
                            // is still compared against the receiving country.
                            if (Objects.isNull(acctRep.getDocSpec())) continue;
                            // 2.5.1 forbidden characters in the DocRefId
                            checkIdCharacters("Document Reference ID", acctRep.getDocSpec().getDocRefId(), "2.5.1", errors);
                            addDocType(acctRep.getDocSpec().getDocTypeIndic(), docTypes);
                        }
                    }
                }
            }
        }
        // docTypes holds groups, not raw values. OECD1 with OECD11 is one entry; OECD1 with OECD2
        // is two and fails. The TreeSet lists them sorted, e.g. "OECD1, OECD2".
        if (docTypes.size() > 1) {
            errors.add("Only one document type (DocTypeIndic) per message is accepted by the Liechtenstein Tax Administration " +
                    "(except OECD0 for the Reporting FI), found: " + String.join(", ", docTypes) +
                    " - split new data, corrections and deletions into separate messages (STV Zusatzspezifikation CRS 2.5.2).");
        }

        // 2.8 fields consisting of spaces only are not accepted by the STV
        for (String where : ValidatorUtils.blankTextValues(crsDoc, false)) {
            errors.add(blankValueMessage("A field must not consist of spaces only - use NANUM for a missing account number " +
                    "and NFN for a missing first name (STV Zusatzspezifikation CRS 2.8). " + where,
                    "Field consisting of spaces only (not allowed by the STV, Zusatzspezifikation CRS 2.8 - use NANUM for a " +
                            "missing account number and NFN for a missing first name), " + where));
        }
    }

    /** 2.5.2: adds the data group of the document type; OECD0/OECD10 add nothing. */
    private static void addDocType(OECDDocTypeIndicEnumType docType, Set<String> docTypes) {
        if (Objects.isNull(docType)) return;
        String group = docTypeGroup(docType.value());
        if (Objects.nonNull(group)) {
            docTypes.add(group);
        }
    }

    /**
     * 2.5.2: maps a DocTypeIndic value to its data group - OECD0/OECD10 (null: exempt in every combination), OECD1/OECD11
     * (new data), OECD2/OECD12 (correction), OECD3/OECD13 (deletion). Unknown values count as their own group, so
     * two different unknown values are caught as well.
     */
    public static String docTypeGroup(String docTypeValue) {
        if (Objects.isNull(docTypeValue)) return null;
        switch (docTypeValue) {
            case "OECD0":
            case "OECD10":
                return null;
            case "OECD1":
            case "OECD11":
                return "OECD1";
            case "OECD2":
            case "OECD12":
                return "OECD2";
            case "OECD3":
            case "OECD13":
                return "OECD3";
            default:
                // An unknown value forms its own group. It passes alone, but together with OECD1
                // it makes two groups.
                return docTypeValue;
        }
    }

    /** Rejects IDs containing spaces or the special characters & < > ' " */
    private static void checkIdCharacters(String what, String id, String chapter, List<String> errors) {
        // Null or empty IDs produce no entry here.
        if (isNullOrEmpty(id)) return;
        // find() flags a forbidden character anywhere in the ID, so "LI 2024" fails on its space.
        if (ID_FORBIDDEN_CHARACTERS.matcher(id).find()) {
            errors.add("The " + what + " must not contain spaces or the special characters & < > ' \" " +
                    "(STV Zusatzspezifikation CRS " + chapter + " and 2.7): " + id);
        }
    }

    @Override
    protected boolean requiresReportingFiResCountryCode() {
        // the generic check is relaxed - the LI-specific check in validateManagedReportingFI requires a ResCountryCode of LI
        return false;
    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        if (Objects.isNull(repFI)) return;
        String name = crsUtils.getReportingFiName(repFI);
        // 2.6.2 the ResCountryCode must be provided and must be LI
        boolean onlyLI = !repFI.getResCountryCode().isEmpty();
        for (CountryCodeType cc : repFI.getResCountryCode()) {
            onlyLI &= CountryCodeType.LI.equals(cc);
        }
        if (!onlyLI) {
            errors.add("Reporting FI ResCountryCode must be provided and must be LI (STV Zusatzspezifikation CRS 2.6.2): " + name);
        }
        // 2.6.1 the IN of the Reporting FI = Liechtenstein PEID without dots, e.g. 1234567
        boolean peid = false;
        for (OrganisationINType in : repFI.getIN()) {
            // Null and blank INs neither raise the format error nor count as a PEID.
            if (Objects.isNull(in) || isNullOrEmptyOrOnlySpaces(in.getValue())) continue;
            boolean liechtenstein = CountryCodeType.LI.equals(in.getIssuedBy());
            if (liechtenstein && !TinRules.LI_TIN.isValid(in.getValue())) {
                errors.add("The IN of the Reporting FI must be the Liechtenstein PEID without dots (7 digits, e.g. 1234567) " +
                        "- STV Zusatzspezifikation CRS 2.6.1: " + in.getValue() + " (" + name + ")");
            }
            // An IN without issuedBy still counts as the PEID if it passes the LI TIN rule. Only
            // an IN issued by LI can raise the format error above.
            peid |= (liechtenstein || Objects.isNull(in.getIssuedBy())) && TinRules.LI_TIN.isValid(in.getValue());
        }
        // the PEID is a recommendation only, reported as a note
        if (!peid && hasIN(repFI)) {
            errors.add("Note: the IN of the Reporting FI should be its Liechtenstein PEID (7 digits, issued by LI) - " +
                    "STV Zusatzspezifikation CRS 2.6.1: " + name);
        }
    }

    private static boolean hasIN(CorrectableOrganisationPartyType repFI) {
        for (OrganisationINType in : repFI.getIN()) {
            if (Objects.nonNull(in) && !isNullOrEmptyOrOnlySpaces(in.getValue())) return true;
        }
        return false;
    }

    @Override
    protected void validateManagedPersonName(NamePersonType name, List<String> errors) {
        // 2.8 NFN: natural persons without a first name are reported with FirstName "NFN" (no first name)
        if (Objects.nonNull(name) && (Objects.isNull(name.getFirstName())
                || isNullOrEmptyOrOnlySpaces(name.getFirstName().getValue()))) {
            errors.add("Note: if the person has no first name, report NFN (no first name) - STV Zusatzspezifikation CRS 2.8.");
        }
    }

    /**
     * The STV accepts CRS XML 2.0 until (and including) 30.11.2026 - also for late reports - otherwise only CRS XML
     * 3.0, also for corrections and deletions.
     */
    void validateSchemaVersion(CRSOECD crsDoc, LocalDate today, List<String> errors) {
        // Only a version of exactly "2.0" is examined. Any other value, or none, passes silently.
        if (Objects.isNull(crsDoc) || Objects.isNull(today) || !CRS_VERSION_2_0.equals(crsDoc.getVersion())) {
            return;
        }
        // isAfter keeps the last day inside the window: on 30.11.2026 a 2.0 file gets the note,
        // and from 01.12.2026 it gets the error.
        if (today.isAfter(LAST_DAY_CRS_2_0)) {
            errors.add("CRS XML 2.0 is no longer accepted by the Liechtenstein Tax Administration (accepted until " +
                    "30 November 2026, from 2027 only CRS XML 3.0). Set the CRS version to 3.0 in the CRS configuration " +
                    "and export again.");
        } else {
            errors.add("Note: CRS XML 2.0 is accepted by the Liechtenstein Tax Administration until 30 November 2026 " +
                    "(also for late reports); from 2027 only CRS XML 3.0 is accepted, also for corrections and deletions.");
        }
    }
}
