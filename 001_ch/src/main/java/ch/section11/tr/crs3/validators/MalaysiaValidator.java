/*
 * Validates CRS files for Malaysia. It supplies the Malaysian country, currency, TIN, MessageRefId
 * and DocRefId rules, and adds its own checks on the MessageSpec, Reporting FI, account reports,
 * individuals and organisations. The MessageSpec check enforces MY as the transmitting and
 * receiving country, an 8-digit MyCRSID as SendingCompanyIN, and one of two MessageRefId layouts.
 * The Reporting FI and account DocRefIds are checked against separate regexes that differ in their
 * type letter and sequence length. Every check appends readable messages to the caller's error
 * list instead of throwing, and the document-level and body-level hooks add nothing.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

public class MalaysiaValidator extends AbstractBaseCRSValidator{

	/**
	 * The MyCRSID is exactly 8 digits; MY_CRS_ID checks it on its own with matches(), and the
	 * string is embedded in each ID pattern below.
	 */
	public static final String MY_CRS_ID_PATTERN = "[0-9]{8}";
    public static final Pattern MY_CRS_ID = Pattern.compile(MY_CRS_ID_PATTERN);
    /**
     * 22-character layout: MY, 8-digit MyCRSID, an 8-digit date starting with 20 (not checked as a
     * calendar date), and a 4-digit sequence whose lookahead rejects 0000. Example:
     * MY19999999202101010001 splits into MY, 19999999, 20210101, 0001.
     */
    private static final String MESSAGE_REF_ID_PATTERN = "MY"+ MY_CRS_ID_PATTERN +"20[0-9]{6}(?!0000)[0-9]{4}";
    /**
     * 26-character layout with group 1 capturing the reporting year. Example:
     * MY199999902023202501200001 splits into MY, 19999990, 2023 (group 1), 20250120, 0001.
     */
    private static final String MESSAGE_REF_ID_26_PATTERN = "MY"+ MY_CRS_ID_PATTERN +"(20[0-9]{2})20[0-9]{6}(?!0000)[0-9]{4}";
    private static final Pattern MESSAGE_REF_ID = Pattern.compile(MESSAGE_REF_ID_PATTERN);
    private static final Pattern MESSAGE_REF_ID_26 = Pattern.compile(MESSAGE_REF_ID_26_PATTERN);
    /**
     * The Reporting FI DocRefId takes any 8 digits as the date, then F and a non-zero 4-digit
     * sequence, for example MY1999999920210101F0001.
     */
    private static final Pattern FI_DOC_REF_ID = Pattern.compile("MY" + MY_CRS_ID_PATTERN + "[0-9]{8}F(?!0000)[0-9]{4}");
    /**
     * The account DocRefId uses A and a 6-digit sequence where 000000 is rejected, for example
     * MY1999999920210101A000001.
     */
    private static final Pattern ACCOUNT_DOC_REF_ID = Pattern.compile("MY" + MY_CRS_ID_PATTERN + "[0-9]{8}A(?!000000)[0-9]{6}");

    // 1. Basics
    // ———————————
    @Override
    public String getName() {
        return "Malaysia";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.MY;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.MYR;
    }

    @Override
    public TinRules tinRule() {
        return TinRules.MY_TIN;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_MY_FI;
    }

    /*Malaysia has 2 DocRefID rules*/
    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        // Both the general DocRefId rule and the Reporting FI rule return CRS_MY_FI; only account
        // holders get CRS_MY_AR.
        return DocRefIdRules.CRS_MY_FI;
    }

    @Override
    public DocRefIdRules getAccountHolderDocRefIDRule() {
        return DocRefIdRules.CRS_MY_AR;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_MY;
    }

    // 2. Specific field validator
    // ———————————————————————————

    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // no additional rules for Malaysia
    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
        if (Objects.nonNull(mSpec)) {
            // 1 - Transmitting Country Code must be MY
            CountryCodeType transCC = mSpec.getTransmittingCountry();
            // A missing country and a wrong country give the same message.
            if (!Objects.nonNull(transCC) || !CountryCodeType.MY.equals(transCC)) {
                errors.add("Transmitting Country Code must be set to MY.");
            }
            // 2 - Receiving Country Code must be MY
            CountryCodeType recCC = mSpec.getReceivingCountry();
            if (!Objects.nonNull(recCC) || !CountryCodeType.MY.equals(recCC)) {
                errors.add("Receiving Country Code must be set to MY.");
            }
            // 3 - SendingCompanyIN is the MyCRSID - 8 digits
            String sendingIN = mSpec.getSendingCompanyIN();
            // An empty SendingCompanyIN is an error here, not skipped; the message only appends
            // the found value when one is present.
            if (isNullOrEmpty(sendingIN) || !MY_CRS_ID.matcher(sendingIN).matches()) {
                errors.add("Sending Company IN must be the MyCRSID - the 8-digit ID given upon registration with HiDEF"
                        + (isNullOrEmpty(sendingIN) ? "." : ", found: " + sendingIN));
            }
            // 4 - MessageRefId: <MY><MyCRSID: 8 digits><YYYYMMDD><SEQNO: 0001-9999>.
            //     The 26-character format adds the reporting year after the MyCRSID:
            //     <MY><MyCRSID: 8 digits><YYYY><YYYYMMDD><SEQNO>; that YYYY must match the year of
            //     the ReportingPeriod
            String messageRefID = mSpec.getMessageRefId();
            if (!isNullOrEmpty(messageRefID)) {
                // matches() needs the whole string, so the 22- and 26-character patterns can never
                // both match; the longer one is tried first because only it carries a year to
                // compare.
                Matcher m26 = MESSAGE_REF_ID_26.matcher(messageRefID);
                if (m26.matches()) {
                    XMLGregorianCalendar period = mSpec.getReportingPeriod();
                    // The year check is skipped when the period is absent or has no year.
                    // Integer.parseInt cannot fail because group 1 is four digits. Example:
                    // ReportingPeriod 2024-12-31 with year 2023 in the ID reports a mismatch.
                    if (Objects.nonNull(period) && period.getYear() != DatatypeConstants.FIELD_UNDEFINED
                            && period.getYear() != Integer.parseInt(m26.group(1))) {
                        errors.add("Message reference ID " + messageRefID + ": the reporting year "
                                + m26.group(1) + " (characters 11-14) does not match the year of the Reporting Period ("
                                + period.getYear() + ").");
                    }
                } else if (!MESSAGE_REF_ID.matcher(messageRefID).matches()) {
                    // This is reached only when the ID is neither 26 characters in the year layout
                    // nor 22 characters in the short one.
                    errors.add("Message reference ID not valid, must match one of the formats: <MY><MyCRSID: 8 digits>"
                            + "<YYYYMMDD><SEQNO: 0001-9999> (22 characters, example MY19999999202101010001) or "
                            + "<MY><MyCRSID: 8 digits><reporting year YYYY><YYYYMMDD><SEQNO: 0001-9999> "
                            + "(26 characters, example MY199999902023202501200001).");
                }
            }
        }
    }

    @Override
    protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // no additional rules
    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // - Throw an error if DocRefID for reporting FI does not match <MY> + <MyCRSID: 8 digits> +
        //   <YYYYMMDD> + <F> + <SEQNO: 0001-9999>. Example: MY1999999920210101F0001
        // - Throw an error if IN for reporting FI is invalid. min chr. 1; issued by required !
        if (Objects.isNull(repFI)) return;
        DocSpecType docSpec = repFI.getDocSpec();
        if (Objects.nonNull(docSpec)) {
            String docRefID = docSpec.getDocRefId();
            // A null or empty DocRefId is skipped here; only a present value that fails the F
            // pattern is reported.
            if (!isNullOrEmpty(docRefID) && !FI_DOC_REF_ID.matcher(docRefID).matches()) {
                errors.add("Document Reference ID not valid for Reporting FI: " + crsUtils.getReportingFiName(repFI)
                        + " - must match format <MY><MyCRSID: 8 digits><YYYYMMDD><F><SEQNO: 0001-9999>. " +
                        "Example: MY1999999920210101F0001");
            }
        }
        List<OrganisationINType> inList = repFI.getIN();
        // The error text states the rule applied: each IN needs at least one character and an
        // issuedBy.
        if (!crsUtils.isINListValidAndComplete(inList)) {
            errors.add("IN not valid for Reporting FI: " + crsUtils.getReportingFiName(repFI)
                    + " (min character >= 1, issuedBy mandatory if IN is provided)");
        }
    }

    @Override
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // - Throw an error if DocRefID for account does not match <MY> + <MyCRSID: 8 digits> +
        //   <YYYYMMDD> + <A> + <SEQNO: 000001-999999>. Example: MY1999999920210101A000001
        if (Objects.isNull(acctRep)) return;
        DocSpecType docSpec = acctRep.getDocSpec();
        if (Objects.nonNull(docSpec)) {
            String docRefID = docSpec.getDocRefId();
            // As for the Reporting FI, only a present DocRefId is checked, here against the A
            // pattern with its 6-digit sequence.
            if (!isNullOrEmpty(docRefID) && !ACCOUNT_DOC_REF_ID.matcher(docRefID).matches()) {
                errors.add("Document Reference ID not valid for account: " + crsUtils.getAcctHoldAccountNumber(acctRep)
                        + " - must match format <MY><MyCRSID: 8 digits><YYYYMMDD><A><SEQNO: 000001-999999>. " +
                        "Example: MY1999999920210101A000001");
            }
        }
    }

    @Override
    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // TINs of an individual need at least one character and an issuedBy
        if (Objects.nonNull(person)) {
            List<TINType> tinList = person.getTIN();
            // One error per individual whose TIN list fails the completeness check, naming the
            // person.
            if (!crsUtils.isTINListValidAndComplete(tinList)) {
                errors.add("TIN not valid for individual: " + crsUtils.getIndividualName(person)
                        + " (min character >= 1, issuedBy mandatory if TIN is provided)");
            }
        }
    }

    @Override
    protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // INs of an organisation need at least one character and an issuedBy
        if (Objects.nonNull(orga)) {
            List<OrganisationINType> tinList = orga.getIN();
            // One error per organisation whose IN list fails, using the same check as for the
            // Reporting FI.
            if (!crsUtils.isINListValidAndComplete(tinList)) {
                errors.add("IN not valid for organisation: " + crsUtils.getOrganisationName(orga)
                        + " (min character >= 1, issuedBy mandatory if TIN is provided)");
            }
        }
    }

}
