package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAccountTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.CrsPaymentTypeEnumType;
import ch.section11.tr.crs3.CrsSelfCertEnumType;
import ch.section11.tr.crs3.CrsSelfCertforCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OpeningDateEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbTextWalker;
import ch.section11.tr.xml.XMLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.dom.DOMResult;

import org.reflections.Reflections;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utility class for CRS Validators
 */
public class ValidatorUtils {

    /**
     * Get the available CRS Validators, found by scanning this package for
     * implementations of {@link CRSValidator}.
     *
     * @return a Set of available Validators which could be used for loading
     */
    public static final Set<Class<? extends CRSValidator>> getValidatorList() {
        Reflections ref = new Reflections("ch.section11.tr.crs3.validators");
        return ref.getSubTypesOf(CRSValidator.class);
    }

    /**
     * Load a jurisdiction code list from a classpath resource, one code per
     * line. A line may hold a trailing {@code # comment}, which is stripped;
     * blank lines are skipped.
     *
     * @param name classpath resource name, relative to this package
     * @return the codes, in file order, duplicates removed
     * @throws IllegalStateException if the list is absent, unreadable or empty
     */
    public static List<String> loadJurisdictions(String name) {
        Set<String> codes = new LinkedHashSet<>();
        InputStream in = ValidatorUtils.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("Jurisdiction list not found on the classpath: "
                    + ValidatorUtils.class.getPackage().getName().replace('.', '/') + "/" + name);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                line = line.trim();
                if (!line.isEmpty()) {
                    codes.add(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the jurisdiction list " + name, e);
        }
        if (codes.isEmpty()) {
            throw new IllegalStateException("The jurisdiction list " + name + " is empty.");
        }
        return Collections.unmodifiableList(new ArrayList<>(codes));
    }

    /**
     * The calendar year of a message's reporting period, or {@code Integer.MIN_VALUE}
     * when the message spec or the period is absent.
     *
     * @param msgSpec the message spec of the document
     * @return the reporting year
     */
    public static int reportingYear(MessageSpecType msgSpec) {
        if (!Objects.isNull(msgSpec) && !Objects.isNull(msgSpec.getReportingPeriod())) {
            return msgSpec.getReportingPeriod().getYear();
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The account number type declared in an account report, or {@code null}.
     */
    public static AcctNumberTypeEnumType accountNumberType(CorrectableAccountReportType acctRep) {
        return Objects.nonNull(acctRep) && Objects.nonNull(acctRep.getAccountNumber())
                ? acctRep.getAccountNumber().getAcctNumberType() : null;
    }

    /**
     * An account number carrying an IBAN ({@code OECD606}) or a proprietary number
     * ({@code OECD601}) must be reported on the account type "Depository Account".
     *
     * @param acctRep     the reported account
     * @param accountType the account type of the enclosing account report
     * @param source      context appended to the finding
     * @param errors      the finding collector of the calling validator
     */
    public static void checkDepositoryAccountNumberType(CorrectableAccountReportType acctRep, CrsAccountTypeEnumType accountType,
            String source, List<String> errors) {
        AcctNumberTypeEnumType numberType = accountNumberType(acctRep);
        if ((AcctNumberTypeEnumType.OECD_606.equals(numberType) || AcctNumberTypeEnumType.OECD_601.equals(numberType))
                && !CrsAccountTypeEnumType.CRS_1101.equals(accountType)) {
            errors.add("Account number type " + numberType.value()
                    + " requires account type CRS1101 (Depository Account), found " + accountType.value() + source);
        }
    }

    /**
     * Only interest (CRS502) may be reported on a CRS1101 account, and on CRS1103
     * and CRS1104 accounts only gross proceeds/redemptions (CRS503) or other
     * income (CRS504) may be reported.
     *
     * @param acctRep     the reported account
     * @param accountType the account type of the enclosing account report
     * @param source      context appended to the finding
     * @param errors      the finding collector of the calling validator
     */
    public static void checkPaymentTypes(CorrectableAccountReportType acctRep, CrsAccountTypeEnumType accountType,
            String source, List<String> errors) {
        for (PaymentType payment : acctRep.getPayment()) {
            if (Objects.isNull(payment) || Objects.isNull(payment.getType())) {
                continue;
            }
            CrsPaymentTypeEnumType type = payment.getType();
            if (CrsAccountTypeEnumType.CRS_1101.equals(accountType)
                    && !CrsPaymentTypeEnumType.CRS_502.equals(type)) {
                errors.add("Account type CRS1101 (Depository Account) allows only payments of type CRS502 (Interest), found "
                        + type.value() + source);
            } else if ((CrsAccountTypeEnumType.CRS_1103.equals(accountType)
                    || CrsAccountTypeEnumType.CRS_1104.equals(accountType))
                    && !CrsPaymentTypeEnumType.CRS_503.equals(type)
                    && !CrsPaymentTypeEnumType.CRS_504.equals(type)) {
                errors.add("Account type " + accountType.value()
                        + " allows only payments of type CRS503 (Gross Proceeds/Redemptions) or CRS504 (Other), found "
                        + type.value() + source);
            }
        }
    }

    /**
     * Flags the "not reported" codes CRS900 (self-certification), CRS1100
     * (account type), CRS1200 (due diligence procedure), CRS800 (controlling
     * person type) and CRS1000 (self-certification of the controlling person).
     *
     * @param acctRep  the reported account
     * @param prefix   prefix of the finding
     * @param suffix   suffix appended after the code name
     * @param errors   the finding collector of the calling validator
     */
    public static void checkTransitionalCodes(CorrectableAccountReportType acctRep, String prefix, String suffix,
            List<String> errors) {
        if (Objects.nonNull(acctRep.getAccountHolder())
                && CrsSelfCertEnumType.CRS_900.equals(acctRep.getAccountHolder().getSelfCert())) {
            errors.add(prefix + "Self-Certification CRS900 (not reported)" + suffix);
        }
        if (CrsAccountTypeEnumType.CRS_1100.equals(acctRep.getAccountType())) {
            errors.add(prefix + "Account Type CRS1100 (not reported)" + suffix);
        }
        if (OpeningDateEnumType.CRS_1200.equals(acctRep.getDDProcedure())) {
            errors.add(prefix + "DD Procedure CRS1200 (not reported)" + suffix);
        }
        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
            if (Objects.isNull(cp)) {
                continue;
            }
            if (cp.getCtrlgPersonType().contains(CrsCtrlgPersonTypeEnumType.CRS_800)) {
                errors.add(prefix + "Controlling Person Type CRS800 (not reported)" + suffix);
            }
            if (CrsSelfCertforCtrlgPersonTypeEnumType.CRS_1000.equals(cp.getSelfCert())) {
                errors.add(prefix + "Self-Certification of the controlling person CRS1000 (not reported)" + suffix);
            }
        }
    }

    /**
     * The "not reported" code rules gated by reporting year: CRS900, CRS1100,
     * CRS1200 and CRS1000 are flagged from {@code accountCodesFrom} on, CRS800
     * from {@code ctrlgPersonTypeFrom} on. Nothing is checked when the report or
     * the reporting year is absent.
     *
     * @param acctRep           the reported account
     * @param year              the reporting year (see {@link #reportingYear(MessageSpecType)})
     * @param accountCodesFrom  first reporting year where CRS900, CRS1100, CRS1200 and CRS1000 may not occur
     * @param ctrlgPersonTypeFrom first reporting year where CRS800 may not occur
     * @param prefix            prefix of the finding
     * @param suffix            supplies the suffix appended after the code name from the
     *                          reporting year the code becomes obsolete
     * @param errors            the finding collector of the calling validator
     */
    public static void checkTransitionalCodes(CorrectableAccountReportType acctRep, int year,
            int accountCodesFrom, int ctrlgPersonTypeFrom, String prefix, IntFunction<String> suffix, List<String> errors) {
        if (Objects.isNull(acctRep) || year == Integer.MIN_VALUE) {
            return;
        }
        boolean accountCodes = year >= accountCodesFrom;
        boolean ctrlgPersonType = year >= ctrlgPersonTypeFrom;
        if (accountCodes) {
            if (Objects.nonNull(acctRep.getAccountHolder())
                    && CrsSelfCertEnumType.CRS_900.equals(acctRep.getAccountHolder().getSelfCert())) {
                errors.add(prefix + "Self-Certification CRS900 (not reported)" + suffix.apply(accountCodesFrom));
            }
            if (CrsAccountTypeEnumType.CRS_1100.equals(acctRep.getAccountType())) {
                errors.add(prefix + "Account Type CRS1100 (not reported)" + suffix.apply(accountCodesFrom));
            }
            if (OpeningDateEnumType.CRS_1200.equals(acctRep.getDDProcedure())) {
                errors.add(prefix + "DD Procedure CRS1200 (not reported)" + suffix.apply(accountCodesFrom));
            }
        }
        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
            if (Objects.isNull(cp)) {
                continue;
            }
            if (ctrlgPersonType && cp.getCtrlgPersonType().contains(CrsCtrlgPersonTypeEnumType.CRS_800)) {
                errors.add(prefix + "Controlling Person Type CRS800 (not reported)" + suffix.apply(ctrlgPersonTypeFrom));
            }
            if (accountCodes && CrsSelfCertforCtrlgPersonTypeEnumType.CRS_1000.equals(cp.getSelfCert())) {
                errors.add(prefix + "Self-Certification of the controlling person CRS1000 (not reported)" + suffix.apply(accountCodesFrom));
            }
        }
    }

    /**
     * Text values that are blank, reported with element name, path and, if
     * known, the document reference ID.
     *
     * @param root         the marshallable model root or a sub-object
     * @param includeEmpty whether empty values count as well, not only whitespace
     * @return one entry per blank text value
     */
    public static List<String> blankTextValues(final Object root, final boolean includeEmpty) {
        List<String> found = new ArrayList<>();
        JaxbTextWalker.walk(root, (value, element, path, reference) -> {
            if (value.trim().isEmpty() && (includeEmpty || !value.isEmpty())) {
                StringBuilder text = new StringBuilder("Element: ").append(element).append(", path: ").append(path);
                if (Objects.nonNull(reference) && !reference.trim().isEmpty()) {
                    text.append(", Document Reference ID: ").append(reference);
                }
                found.add(text.toString());
            }
            return null;
        });
        return found;
    }

    /**
     * Groups of IDs that differ only in letter case; null and empty IDs are
     * ignored, exact repetitions are not reported.
     *
     * @param ids the IDs to compare, may be {@code null}
     * @return one list of distinct spellings per group with more than one spelling
     */
    public static List<List<String>> caseOnlyDuplicates(final List<String> ids) {
        Map<String, Set<String>> groups = new LinkedHashMap<>();
        if (Objects.nonNull(ids)) {
            for (String id : ids) {
                if (Objects.isNull(id) || id.isEmpty()) {
                    continue;
                }
                groups.computeIfAbsent(id.toUpperCase(Locale.ROOT), k -> new LinkedHashSet<>()).add(id);
            }
        }
        List<List<String>> result = new ArrayList<>();
        for (Set<String> spellings : groups.values()) {
            if (spellings.size() > 1) {
                result.add(new ArrayList<>(spellings));
            }
        }
        return result;
    }

    /**
     * A CrsBody without any ReportingGroup is flagged.
     *
     * @param crsBody the body of the document
     * @param errors  the finding collector of the calling validator
     */
    public static void checkIgorReportingGroup(CrsBodyType crsBody, List<String> errors) {
        if (Objects.nonNull(crsBody) && crsBody.getReportingGroup().isEmpty()) {
            errors.add("Each CrsBody must contain exactly one ReportingGroup (IGOR XML Reporting Guide), found: 0");
        }
    }

    /**
     * Adds a note when the Transmitting Country code differs from the expected
     * one.
     *
     * @param msgSpec  the message spec of the document
     * @param expected the expected Transmitting Country code
     * @param errors   the finding collector of the calling validator
     */
    public static void igorTransmittingCountryNote(MessageSpecType msgSpec, CountryCodeType expected,
            List<String> errors) {
        if (Objects.isNull(msgSpec)) {
            return;
        }
        if (!expected.equals(msgSpec.getTransmittingCountry())) {
            errors.add("Note: the Transmitting Country Code should be " + expected.value()
                    + " (recommended by IGOR, the field is ignored for domestic reporting).");
        }
    }

    /**
     * Checks whether the given DocType is a special test document type
     *
     * @param t the DocTypeIndic of the document
     * @return {@code true} if Test Indicator, {@code false} otherwise
     */
    public static boolean isTestDocType(final OECDDocTypeIndicEnumType t) {
        return OECDDocTypeIndicEnumType.OECD_10.equals(t) || OECDDocTypeIndicEnumType.OECD_11.equals(t)
                || OECDDocTypeIndicEnumType.OECD_12.equals(t) || OECDDocTypeIndicEnumType.OECD_13.equals(t);
    }

    /**
     * The test document types OECD10-13 are flagged as not allowed.
     *
     * @param docSpec        the document spec element
     * @param jurisdiction   the jurisdiction named in the finding
     * @param elementID      the ID of the document the element belongs to
     * @param errors         the finding collector of the calling validator
     */
    public static void checkIgorTestDocType(DocSpecType docSpec, String jurisdiction, String elementID, List<String> errors) {
        if (Objects.isNull(docSpec)) {
            return;
        }
        if (isTestDocType(docSpec.getDocTypeIndic())) {
            errors.add("Document type " + docSpec.getDocTypeIndic().value() + " is not allowed for "
                    + jurisdiction + " - IGOR does not recognise test values;"
                    + " use OECD1, OECD2 or OECD3 also for a test organisation"
                    + " (IGOR XML Reporting Guide, 'DocTypeIndic'): " + elementID);
        }
    }

    /**
     * Correction rules: when account reports are corrected or deleted (OECD2 or
     * OECD3), the Reporting FI of the CrsBody must not be new data (OECD1); a
     * Reporting FI with OECD0 gets a note. DocRefIds differing only in letter
     * case are flagged, and any correction adds a note on SendingCompanyIN and
     * ReportingPeriod.
     *
     * @param crsDoc the document under review
     * @param fiName supplies the name of the Reporting FI used in the finding
     * @param errors the finding collector of the calling validator
     */
    public static void checkIgorCorrections(final CRSOECD crsDoc,
            final Function<CorrectableOrganisationPartyType, String> fiName, final List<String> errors) {
        if (Objects.isNull(crsDoc)) {
            return;
        }
        List<String> docRefIds = new ArrayList<>();
        boolean correction = false;
        for (CrsBodyType body : crsDoc.getCrsBody()) {
            if (Objects.isNull(body)) {
                continue;
            }
            CorrectableOrganisationPartyType repFI = body.getReportingFI();
            OECDDocTypeIndicEnumType fiType = null;
            if (Objects.nonNull(repFI) && Objects.nonNull(repFI.getDocSpec())) {
                fiType = repFI.getDocSpec().getDocTypeIndic();
                docRefIds.add(repFI.getDocSpec().getDocRefId());
            }
            boolean accountCorrected = false;
            for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
                if (Objects.isNull(grp)) {
                    continue;
                }
                for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
                    if (Objects.isNull(acctRep) || Objects.isNull(acctRep.getDocSpec())) {
                        continue;
                    }
                    docRefIds.add(acctRep.getDocSpec().getDocRefId());
                    accountCorrected |= isIgorCorrection(acctRep.getDocSpec().getDocTypeIndic());
                }
            }
            correction |= accountCorrected || isIgorCorrection(fiType);
            if (accountCorrected && OECDDocTypeIndicEnumType.OECD_1.equals(fiType)) {
                errors.add("The Reporting FI of a CrsBody with corrected or deleted account reports must itself be a"
                        + " correction of the original Reporting FI (OECD2 with its CorrDocRefId), not new data (OECD1)"
                        + " - IGOR XML Reporting Guide, 'Treatment of ReportingFIs when correcting AccountReports': "
                        + fiName.apply(repFI));
            } else if (OECDDocTypeIndicEnumType.OECD_0.equals(fiType)) {
                errors.add("Note: IGOR lists only OECD1, OECD2 and OECD3 and expects the Reporting FI of a correction"
                        + " to be a correction of the original Reporting FI (OECD2 with its CorrDocRefId); OECD0"
                        + " (resent data) is not mentioned by IGOR (IGOR XML Reporting Guide, 'DocTypeIndic' and"
                        + " 'Treatment of ReportingFIs when correcting AccountReports'): " + fiName.apply(repFI));
            }
        }
        for (List<String> spellings : caseOnlyDuplicates(docRefIds)) {
            errors.add("Document Reference IDs that differ only in letter case count as the same DocRefId for IGOR,"
                    + " which rejects the message (IGOR XML Reporting Guide, 'DocRefId'): "
                    + String.join(", ", spellings));
        }
        if (correction) {
            errors.add("Note: IGOR accepts a correction only with the same SendingCompanyIN and the same ReportingPeriod"
                    + " as the message that contained the corrected elements (IGOR XML Reporting Guide,"
                    + " 'SendingCompanyIN' and 'ReportingPeriod').");
        }
    }

    private static boolean isIgorCorrection(final OECDDocTypeIndicEnumType docType) {
        return OECDDocTypeIndicEnumType.OECD_2.equals(docType) || OECDDocTypeIndicEnumType.OECD_3.equals(docType);
    }

    /**
     * TINs of a person with a missing or blank value.
     *
     * @param person the natural person
     * @return one entry per TIN with a blank value, holding the {@code issuedBy}
     *         country or "-"; empty if the person is {@code null}
     */
    public static List<String> blankTins(final PersonPartyType person) {
        List<String> found = new ArrayList<>();
        if (Objects.isNull(person)) {
            return found;
        }
        for (TINType tin : person.getTIN()) {
            if (Objects.nonNull(tin) && (Objects.isNull(tin.getValue()) || tin.getValue().trim().isEmpty())) {
                found.add(Objects.nonNull(tin.getIssuedBy()) ? tin.getIssuedBy().value() : "-");
            }
        }
        return found;
    }

    /**
     * The organisation counterpart of {@link #blankTins(PersonPartyType)}, for
     * the organisation's IN elements.
     *
     * @param orga the organisation/company
     * @return one entry per IN with a blank value, holding the {@code issuedBy}
     *         country or "-"; empty if the organisation is {@code null}
     */
    public static List<String> blankOrganisationIns(final OrganisationPartyType orga) {
        List<String> found = new ArrayList<>();
        if (Objects.isNull(orga)) {
            return found;
        }
        for (OrganisationINType in : orga.getIN()) {
            if (Objects.nonNull(in) && (Objects.isNull(in.getValue()) || in.getValue().trim().isEmpty())) {
                found.add(Objects.nonNull(in.getIssuedBy()) ? in.getIssuedBy().value() : "-");
            }
        }
        return found;
    }

    /**
     * The number of {@code AccountReport} elements over a whole document.
     *
     * @param crsDoc the document
     * @return the total number of account reports
     */
    public static int countAccountReports(CRSOECD crsDoc) {
        int count = 0;
        if (Objects.isNull(crsDoc) || Objects.isNull(crsDoc.getCrsBody())) {
            return count;
        }

        for (CrsBodyType body : crsDoc.getCrsBody()) {
            if (Objects.isNull(body) || Objects.isNull(body.getReportingGroup())) {
                continue;
            }
            for (CrsBodyType.ReportingGroup group : body.getReportingGroup()) {
                if (Objects.isNull(group) || Objects.isNull(group.getAccountReport())) {
                    continue;
                }
                for (CorrectableAccountReportType report : group.getAccountReport()) {
                    if (Objects.nonNull(report)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * The birth date of a person, or {@code null} if the birth info is missing.
     *
     * @param person the natural person
     * @return the birth date, or {@code null}
     */
    public static LocalDate birthDate(PersonPartyType person) {
        if (Objects.isNull(person) || Objects.isNull(person.getBirthInfo())) {
            return null;
        }
        return XMLUtils.createFromXMLGregorianCalendar(person.getBirthInfo().getBirthDate());
    }

    /** Reference ID elements, limited by the caller-supplied reference ID maximum. */
    private static final Set<String> REFERENCE_ID_ELEMENTS = new LinkedHashSet<>(Arrays.asList(
            "MessageRefId", "CorrMessageRefId", "DocRefId", "CorrDocRefId"));
    /** Free text elements, limited to 4000 characters. */
    private static final Set<String> FREE_TEXT_ELEMENTS = new LinkedHashSet<>(Arrays.asList(
            "AddressFree", "Warning", "Contact"));

    /**
     * Length limits, counted in code points: reference IDs may be up to
     * {@code referenceIdMax} characters long, free text fields up to 4000, all
     * remaining fields up to 200.
     *
     * @param root          the marshallable model root or a sub-object
     * @param referenceIdMax the jurisdiction-specific reference ID limit
     * @return one entry per deviating element; the document reference ID of the
     *         walker is appended for non-reference-ID deviations
     */
    public static List<String> textLengthViolations(final Object root, final int referenceIdMax) {
        List<String> found = new ArrayList<>();
        JaxbTextWalker.walk(root, (value, element, path, reference) -> {
            int max = REFERENCE_ID_ELEMENTS.contains(element) ? referenceIdMax
                    : FREE_TEXT_ELEMENTS.contains(element) ? 4000 : 200;
            int length = value.codePointCount(0, value.length());
            if (length > max) {
                StringBuilder text = new StringBuilder("Element: ").append(element).append(", ").append(length)
                        .append(" characters (at most ").append(max).append("), path: ").append(path);
                if (Objects.nonNull(reference) && !reference.trim().isEmpty()
                        && !REFERENCE_ID_ELEMENTS.contains(element)) {
                    text.append(", Document Reference ID: ").append(reference);
                }
                found.add(text.toString());
            }
            return null;
        });
        return found;
    }

    /**
     * A missing or empty residence country code list of an organisation is
     * flagged.
     *
     * @param resCountryCodes the country codes of the organisation (may be {@code null})
     * @param name            name of the organisation
     * @param errors          the finding collector of the calling validator
     */
    public static void checkOrganisationResCountryCode(List<?> resCountryCodes, String name, List<String> errors) {
        if (Objects.isNull(resCountryCodes) || resCountryCodes.isEmpty()) {
            errors.add("Missing Residence Country code for organisation: " + name);
        }
    }

    /**
     * Whether a receiving country is not among the given residence countries.
     * A {@code null} receiving country or an absent or empty residence list
     * never counts as a mismatch.
     *
     * @param resCountries the party's tax residence countries
     * @param receiving    the receiving country
     * @return {@code true} if the receiving country does not match the residence
     */
    public static boolean residenceMismatch(final List<CountryCodeType> resCountries,
            final CountryCodeType receiving) {
        return Objects.nonNull(receiving)
                && Objects.nonNull(resCountries)
                && !resCountries.isEmpty()
                && !resCountries.contains(receiving);
    }

    /**
     * The {@code ResCountryCode} entries of an organisation account holder and of
     * every controlling person; empty if the account holder is no organisation.
     *
     * @param acctRep the account report to collect from
     * @return all residence country codes collected, never {@code null}
     */
    public static List<CountryCodeType> organisationAndControllingPersonResidences(
            final CorrectableAccountReportType acctRep) {
        List<CountryCodeType> all = new ArrayList<>();
        if (Objects.isNull(acctRep) || Objects.isNull(acctRep.getAccountHolder())
                || Objects.isNull(acctRep.getAccountHolder().getOrganisation())) {
            return all;
        }
        all.addAll(acctRep.getAccountHolder().getOrganisation().getResCountryCode());
        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
            if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
                all.addAll(cp.getIndividual().getResCountryCode());
            }
        }
        return all;
    }

    /**
     * Duplicated sibling elements in the marshalled model.
     *
     * <p>The model is marshalled to a DOM tree first. Siblings with the same
     * local name and text content are compared with {@link Node#isEqualNode(Node)};
     * every further equal sibling is reported once, with a positional path.
     *
     * @param root the marshallable model root or a sub-object
     * @return one entry per duplicated node, empty if the marshalling fails
     */
    public static List<String> duplicateSiblingElements(final Object root) {
        List<String> found = new ArrayList<>();
        if (Objects.isNull(root)) {
            return found;
        }
        Node node;
        try {
            Marshaller marshaller = JaxbCache.context(root.getClass()).createMarshaller();
            DOMResult result = new DOMResult();
            marshaller.marshal(root, result);
            node = result.getNode();
        } catch (JAXBException | RuntimeException e) {
            LoggerFactory.getLogger(ValidatorUtils.class)
                    .error("Duplicate element check skipped: model cannot be marshalled", e);
            return found;
        }
        Element top = node instanceof Document ? ((Document) node).getDocumentElement()
                : node instanceof Element ? (Element) node : null;
        if (Objects.nonNull(top)) {
            collectDuplicateSiblings(top, top.getLocalName(), found);
        }
        return found;
    }

    private static void collectDuplicateSiblings(final Element parent, final String path,
                                                               final List<String> found) {
        List<Element> children = new ArrayList<>();
        for (Node child = parent.getFirstChild(); Objects.nonNull(child); child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) child);
            }
        }
        Map<String, List<Integer>> buckets = new LinkedHashMap<>();
        Map<String, Integer> occurrence = new LinkedHashMap<>();
        String[] childPath = new String[children.size()];

        for (int i = 0; i < children.size(); i++) {
            Element c = children.get(i);
            String name = c.getLocalName();
            int n = occurrence.merge(name, 1, Integer::sum) - 1;
            childPath[i] = path + "/" + name + "[" + n + "]";
            buckets.computeIfAbsent(name + '\u0000' + c.getTextContent(), k -> new ArrayList<>()).add(i);
        }

        for (List<Integer> bucket : buckets.values()) {
            if (bucket.size() < 2) {
                continue;
            }
            Set<Integer> reported = new LinkedHashSet<>();

            for (int a = 0; a < bucket.size(); a++) {
                if (reported.contains(bucket.get(a))) {
                    continue;
                }
                for (int b = a + 1; b < bucket.size(); b++) {
                    Element first = children.get(bucket.get(a));
                    Element second = children.get(bucket.get(b));
                    if (!reported.contains(bucket.get(b)) && first.isEqualNode(second)) {
                        reported.add(bucket.get(b));
                        found.add("Element: " + second.getLocalName() + ", path: " + childPath[bucket.get(b)]
                                + " (same as " + childPath[bucket.get(a)] + ")");
                    }
                }
            }
        }
        for (int i = 0; i < children.size(); i++) {
            collectDuplicateSiblings(children.get(i), childPath[i], found);
        }
    }
}
