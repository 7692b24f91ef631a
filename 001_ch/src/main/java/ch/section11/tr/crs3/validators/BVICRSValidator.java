package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.finding.FindingRecorder;

import java.time.Year;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A validator class for British Virgin Islands CRS specific rules
 */
public class BVICRSValidator extends AbstractBaseCRSValidator {
    /**
     * This is the country code that non-domestic DocRefIDs must start with.
     */
    private static final String VG = "VG";
    // Matches any value containing at least one whitespace character
    private static final Pattern BLANK_PATTERN =
            Pattern.compile("(?s).*\\s.*");

    @Override
    public String getName() {
        return "British Virgin Islands";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.VG;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.USD;
    }
    
    @Override
	protected void validateManaged(final CRSOECD crsDoc, final boolean checkTIN, final boolean checkDocRefIDs,
			final List<String> errors) {
        // Without a MessageSpec, nothing below runs, including all account-level checks.
        if (Objects.isNull(crsDoc) || Objects.isNull(crsDoc.getMessageSpec())) {
            return;
        }

        final MessageSpecType mSpec = crsDoc.getMessageSpec();
        final CountryCodeType receiving = mSpec.getReceivingCountry();
        // A null receiving country counts as non-domestic. A CRS703 message without one is
        // rejected, and DocRefIDs must then carry the VG prefix.
        final boolean domestic = CountryCodeType.VG.equals(receiving);
        
        final CrsMessageTypeIndicEnumType msgType = mSpec.getMessageTypeIndic();
        // This is checked once per message, before any body is read.
        if (CrsMessageTypeIndicEnumType.CRS_703.equals(msgType) && !domestic) {
            errors.add("The message type 'The message advises there is no data to report' can only be used for domestic reporting - the Receiving Country must be VG.");
        }
        
        for (final CrsBodyType crsBody : crsDoc.getCrsBody()) {
            // The try-with-resources closes the scope on every exit, including the continue below.
            try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(crsBody))) {
                if (Objects.isNull(crsBody)) {
                    continue;
                }
                
                // This stays null when the Reporting FI or its DocSpec is missing.
                OECDDocTypeIndicEnumType fiDocType = null;
                final CorrectableOrganisationPartyType repFI = crsBody.getReportingFI();
                if (Objects.nonNull(repFI) && Objects.nonNull(repFI.getDocSpec())) {
                    fiDocType = repFI.getDocSpec().getDocTypeIndic();
                    
                    // Do we have a correct DocRefID?
                    checkDocSpec(repFI.getDocSpec(),
                            domestic,
                            checkDocRefIDs,
                            "Reporting FI: "
                                    + crsUtils.getReportingFiName(repFI),
                            errors);
                    
                    // Are the doc types correct?
                    // When message.type = CRS701, the DocType for all sections of the message needs to be OECD1
                    if (CrsMessageTypeIndicEnumType.CRS_701.equals(msgType) && !OECDDocTypeIndicEnumType.OECD_1.equals(fiDocType)) {
                        // A missing DocTypeIndic also lands here, because OECD_1.equals(null) is
                        // false.
                        errors.add("The document type of the Reporting FI does not match the message type: 'The message contains new information' requires OECD1 - New Data for every section.");
                    }
                }
                
                for (final CrsBodyType.ReportingGroup repGrp : crsBody.getReportingGroup()) {
                    if (Objects.isNull(repGrp)) {
                        continue;
                    }
                    for (final CorrectableAccountReportType acctRep : repGrp.getAccountReport()) {
                        try (FindingRecorder.Scope acctScope = findings.enter(accountLocation(acctRep))) {
                            if (Objects.isNull(acctRep)) {
                                continue;
                            }
	                        
                            // The account number is used only to name the account in error
                            // messages.
                            final String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
	                        // Do we have a correct DocRefID?
	                        // For non-domestic reporting the first two characters of the document reference need to be VG
                            checkDocSpec(acctRep.getDocSpec(), domestic, checkDocRefIDs, "account: " + acctNum, errors);
	                        
	                        // When the value of the message.type element = CRS701 then the DocType needs to be OECD1 for every section
                            checkAccountDocType(acctRep.getDocSpec(), msgType, fiDocType, acctNum, errors);
	                        
	                        // Account reports, where the receiving country = VG require the element IsUndocumentedAccount in the account number to be present
                            if (domestic &&
                                Objects.nonNull(acctRep.getAccountNumber()) &&
                                Objects.isNull(acctRep.getAccountNumber().isUndocumentedAccount())) {
                                // This check runs only when an AccountNumber element exists and
                                // its undocumented flag is unset (null).
                                errors.add("Where a CRS filing is being used for domestic reporting the filer must indicate if the account being reported upon is undocumented or not. Account: " + acctNum);
                            }
	                        
	                        // Tax residence requirements
                            checkTaxResidence(acctRep, receiving, acctNum, errors);
                        }
                    }
                }
            }
        }
    }

    /**
     * Performs the BVI document-reference checks shared by the body Reporting FI
     * and individual Account Report: when check-doc-ref-ids is set and the
     * document reference ID is not null/empty it must not contain spaces
     * (BLANK_PATTERN) and, for non-domestic reporting, it must start with the
     * sending jurisdiction country code "VG". Each failure adds an error that
     * names {@code elementID}.
     */
    private void checkDocSpec(final DocSpecType docSpec,
                              final boolean domestic,
                              final boolean checkDocRefIDs,
                              final String elementID,
                              final List<String> errors) {
        if (Objects.isNull(docSpec)) {
            return;
        }
        final String docRefId = docSpec.getDocRefId();
        // With ID checks off, or a null or empty ID, neither the whitespace rule nor the prefix
        // rule applies.
        if (!checkDocRefIDs || isNullOrEmpty(docRefId)) {
            return;
        }
        // Do we have a correct DocRefID?
        if (BLANK_PATTERN.matcher(docRefId).matches()) {
            errors.add("The document reference ID contains spaces and cannot be submitted (" + elementID + "): " + docRefId);
        }
        // For non-domestic reporting the first two characters of the document reference need to be VG
        if (!domestic && !docRefId.startsWith(VG)) {
            errors.add("For non-domestic reporting the first two characters of the document reference ID must be the sending jurisdiction country code " + VG + " (" + elementID + "): " + docRefId);
        }
    }

    /**
     * Enforces that, when the message type is CRS701 (new information),
     * the document type of the individual Account Report is OECD1 for every section,
     * matching the same rule already applied to the Reporting FI. Tolerates a
     * missing DocSpec; a failure names the account identified by {@code acctNum}.
     */
    private void checkAccountDocType(final DocSpecType docSpec,
                                     final CrsMessageTypeIndicEnumType msgType,
                                     final OECDDocTypeIndicEnumType fiDocType,
                                     final String acctNum,
                                     final List<String> errors) {
        if (Objects.isNull(docSpec)) {
            return;
        }
        final OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();
        // When the value of the message.type element = CRS701 then the DocType needs to be OECD1 for every section
        if (CrsMessageTypeIndicEnumType.CRS_701.equals(msgType) && !OECDDocTypeIndicEnumType.OECD_1.equals(docType)) {
            errors.add("The document type of the Account Report does not match the message type: 'The message contains new information' requires OECD1 - New Data for every section. Account: " + acctNum);
        }
    }

    /**
     * Applies the BVI tax-residence rule: the account holder's tax residence (or,
     * for an organisation, that of one of its controlling persons) must match the
     * receiving country, and every individual controlling person must match it too.
     */
    private void checkTaxResidence(final CorrectableAccountReportType acctRep,
                                   final CountryCodeType receiving,
                                   final String acctNum,
                                   final List<String> errors) {
        // A null receiving country or holder skips every residence check, including the
        // controlling-person errors.
        if (Objects.isNull(receiving) || Objects.isNull(acctRep.getAccountHolder())) {
            return;
        }
        final AccountHolderType holder = acctRep.getAccountHolder();
        final List<ControllingPersonType> cps = acctRep.getControllingPerson();

        // Tax residence requirements
        boolean cpMatch = false;
        // Controlling persons are checked for every holder type, but cpMatch only matters for an
        // organisation holder. Each non-matching person gets its own error even if another one
        // matches. Example: with one VG person and one non-VG person, there is one person error
        // and no organisation error.
        for (final ControllingPersonType cp : cps) {
            if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
                // A person with several residences passes if any one of them is the receiving
                // country.
                if (cp.getIndividual().getResCountryCode().contains(receiving)) {
                    cpMatch = true;
                } else {
                    errors.add("The controlling person tax residence must match the receiving country " + receiving.value() + ": " + crsUtils.getIndividualName(cp.getIndividual()) + ", account: " + acctNum);
                }
            }
        }

        // An individual holder takes precedence, so the organisation branch runs only when no
        // individual is set.
        if (Objects.nonNull(holder.getIndividual())) {
            if (!holder.getIndividual().getResCountryCode().contains(receiving)) {
                errors.add("The account holder tax residence must match the receiving country " + receiving.value() + ": " + crsUtils.getIndividualName(holder.getIndividual()) + ", account: " + acctNum);
            }
        } else if (Objects.nonNull(holder.getOrganisation())) {
            if (!holder.getOrganisation().getResCountryCode().contains(receiving)) {
                // An organisation outside the receiving country is accepted when at least one
                // individual controlling person resides there. If the organisation itself matches,
                // no error is raised at all.
                if (!cpMatch) {
                    errors.add("The account holder tax residence must match the receiving country " + receiving.value() + " (or the tax residence of one of its controlling persons): " + crsUtils.getOrganisationName(holder.getOrganisation()) + ", account: " + acctNum);
                }
            }
        }
    }

    /**
     * Enforces the BVI jurisdiction-specific message-spec rules: the
     * transmitting country must always be VG.
     */
    @Override
    protected void validateManagedMessageSpec(final MessageSpecType mSpec, final List<String> errors) {
        if (Objects.isNull(mSpec)) {
            return;
        }
        // A missing transmitting country also fails, because VG.equals(null) is false.
        if (!CountryCodeType.VG.equals(mSpec.getTransmittingCountry())) {
            errors.add("The transmitting country must always be equal to VG.");
        }
    }

    /**
     * For the British Virgin Islands the tax-residence element on the Reporting FI is
     * optional: a missing ResCountryCode is valid on its own.
     */
    @Override
    protected boolean requiresReportingFiResCountryCode() {
        return false;
    }

    /**
     * Enforces the BVI Reporting FI rule: the Tax Residence of the Reporting FI must
     * always match the Transmitting Country VG.
     */
    @Override
    protected void validateManagedReportingFI(final CorrectableOrganisationPartyType repFI,
                                              final boolean checkTIN,
                                              final boolean checkDocRefIDs,
                                              final List<String> errors) {
        if (Objects.nonNull(repFI) && !repFI.getResCountryCode().isEmpty()) {
            // Several residences pass as long as VG is one of them.
            if (!repFI.getResCountryCode().contains(CountryCodeType.VG)) {
                errors.add("The Tax Residence of the Reporting FI must always match the Transmitting Country VG: " + crsUtils.getReportingFiName(repFI));
            }
        }
    }

    /**
     * Enforces the BVI jurisdiction doc-type rule: the only valid CRS Doc Type values
     * are OECD0 (resent), OECD1 (new), OECD2 (corrected) and OECD3 (deletion).
     * The error names {@code elementId} so it identifies which DocSpec failed.
     */
    @Override
    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId, List<String> errors) {
        // docSpec is read without a null check, so callers must pass a non-null value. A null
        // DocTypeIndic matches none of the four values and is reported.
        OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();
        if (!OECDDocTypeIndicEnumType.OECD_0.equals(docType) &&
             !OECDDocTypeIndicEnumType.OECD_1.equals(docType) &&
             !OECDDocTypeIndicEnumType.OECD_2.equals(docType) &&
             !OECDDocTypeIndicEnumType.OECD_3.equals(docType)) {
            errors.add("The only document type values allowed for CRS reporting are OECD0 - Resent Data, OECD1 - New Data, OECD2 - Corrected Data or OECD3 - Deletion of Data: " + elementId);
        }
    }

    /**
     * Enforces the BVI Individual account-holder rules: the Nationality element must
     * not be present, and the Date of Birth (when present) must be in a reasonable
     * range — after 1900 and not after the current year.
     */
    @Override
    protected void validateManagedIndividual(final PersonPartyType person, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        checkPerson(person, "An Individual account holder", errors);
    }

    /**
     * The same nationality/date-of-birth checks as the Individual account-holder branch,
     * applied to a controlling person.
     */
    @Override
    protected void validateManagedCPIndividual(final PersonPartyType person, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        checkPerson(person, "A controlling person", errors);
    }

    /**
     * Shared person checks for the BVI Individual and Controlling-Person branches:
     * Nationality must not be present, and Date of Birth (when present) must be
     * after 1900 and not after the current year. {@code who} names the party type
     * ("An Individual account holder" / "A controlling person") in the nationality
     * message. Each failure names the party by its individual name.
     */
    private void checkPerson(final PersonPartyType person, final String who, final List<String> errors) {
        if (Objects.isNull(person)) {
            return;
        }

        // Any nationality entry, even a single one, raises one error for the person.
        if (!person.getNationality().isEmpty()) {
            errors.add(who + " must not have a value for nationality as it is not a reportable item in CRS: " + crsUtils.getIndividualName(person));
        }

        // A person with no birth info or birth date skips the range check.
        if (Objects.nonNull(person.getBirthInfo()) && Objects.nonNull(person.getBirthInfo().getBirthDate())) {
            final int year = person.getBirthInfo().getBirthDate().getYear();
            // The year 1900 itself is rejected and 1901 is accepted. The upper bound comes from
            // the system clock in the default zone, so in year Y a birth year of Y passes and Y+1
            // fails.
            if (year <= 1900 || year > Year.now().getValue()) {
                errors.add("Date of birth " + person.getBirthInfo().getBirthDate() + " is not in a valid range. Date of birth must be greater than 1900 and not after the current year: " + crsUtils.getIndividualName(person));
            }
        }
    }

}
