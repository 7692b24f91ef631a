/*
 * Supplies the German national CRS settings and adds German content checks on the MessageSpec, the
 * CRS body, the reporting FI, each account report and account balances. The settings are DE, EUR,
 * a limit of 4000 account holders, a 20 MB file size, and separate FI and AR DocRefId rules. Each
 * failed check appends a message, in English or German, to the caller's errors list and moves on,
 * so one element can produce several errors. The same three patterns are accepted for the sending
 * company's tax number and the reporting FI's tax number. The FI's number is then built into the
 * pattern its DocRefId must match. Null elements add no errors, and the hooks not listed are
 * empty.
 */
package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

/**
 * German CRS Validator. This class contains validation logic defined by German
 * domestic reporting rules.
 */
public class GermanCRSValidator extends AbstractBaseCRSValidator {

    protected void validateManaged(final CRSOECD crsDoc, final List<String> errors) {
        // No national extensions
    }

    @Override
    public int getMaxAccountHolder() {
        // German cap on account holders, returned as a plain constant.
        return (4000);
    }

    @Override
    public int getMaxFileSizeInMB() {
        // German file size limit in megabytes, returned as a plain constant.
        return (20);
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return (CountryCodeType.DE);
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return (CurrCodeType.EUR);
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        // The general DocRefId rule is the FI rule, which is the same value returned for reporting
        // FIs below.
        return (DocRefIdRules.CRS_DE_FI);    // German FI Doc Ref Rule
    }

    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        return (DocRefIdRules.CRS_DE_FI);
    }

    @Override
    public DocRefIdRules getAccountHolderDocRefIDRule() {
        // Account holder reports use a separate AR rule, matching the "AR" infix that
        // validateManagedAccountReport requires.
        return (DocRefIdRules.CRS_DE_AR);
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return (MessageRefIdRules.CRS_DE);    // German Message Ref rule
    }

    @Override
    public String getName() {
        return "Germany";
    }

    @Override
    public TinRules tinRule() {
        return TinRules.DE_TIN;
    }

    @Override
    protected void validateManaged(final CRSOECD crsDoc, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedCRSBodyList(final List<CrsBodyType> crsBodyList, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedMessageSpec(final MessageSpecType mSpec, final List<String> errors) {
        // German MessageSpec checks
        if (Objects.nonNull(mSpec)) {
            // A missing or non-DE country fails the check; DE.equals(null) alone would already
            // reject null.
            final CountryCodeType transCC = mSpec.getTransmittingCountry();
            if (!Objects.nonNull(transCC) || !CountryCodeType.DE.equals(transCC)) {
                errors.add("Transmitting Country Code must be set to DE.");
            }

            final CountryCodeType recCC = mSpec.getReceivingCountry();
            if (!Objects.nonNull(recCC) || !CountryCodeType.DE.equals(recCC)) {
                errors.add("Receiving Country Code must be set to DE.");
            }

            final String sendingIN = mSpec.getSendingCompanyIN();
            // A tax number is accepted in three forms: 11 digits (for example 12345678901), the
            // 3/4/4 slash form (for example 123/4567/8901), or any 13 characters. The slash form
            // is itself 13 characters long, so it also passes the third pattern. A null or empty
            // value fails before any match is tried.
            if (isNullOrEmpty(sendingIN)
                    || (!sendingIN.matches("[0-9]{11}")
                    && !sendingIN.matches("[0-9]{3}/[0-9]{4}/[0-9]{4}")
                    && !sendingIN.matches(".{13}"))) {
                errors.add("Sending Company IN needs to be set (Steuernummer der Meldestelle) in format Elster-Schema or Standardschema des Bundeslandes");
            }

            // Check German messageRefID Rule: MessageRefId = DE<YYYY>DE<UUID>
            final String messageRefID = mSpec.getMessageRefId();
            // Only a present MessageRefId is checked. For example, DE2021DEabc passes, while
            // DE1999DEabc fails because the year must start with 20. A null or empty id adds no
            // error here.
            if (!isNullOrEmpty(messageRefID) && !messageRefID.matches("DE20[0-9]{2}DE.*")) {
                errors.add("Message reference ID not valid, must match format: DE<YYYY>DE<UUID>");
            }
        }
    }

    @Override
    protected void validateManagedCrsBody(final CrsBodyType crsBody, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // German CRS Body check
        if (Objects.nonNull(crsBody)) {
            //  Only one ReportingGroup should exist! CRS_E_MESS_006
            final List<CrsBodyType.ReportingGroup> repGrp = crsBody.getReportingGroup();
            // A null list or a single ReportingGroup passes; two or more add one error per body.
            if (Objects.nonNull(repGrp) && (repGrp.size() > 1)) {
                errors.add("There should only one ReportingGroup for each CRS Body (CRS_E_MESS_006)");
            }
        }
    }

    @Override
    protected void validateManagedReportingFI(final CorrectableOrganisationPartyType repFI, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // German ReportingFI checks
        if (Objects.nonNull(repFI)) {
            // Check Länderkürzel des meldepflichtigen Finanzinstituts
            final List<CountryCodeType> resCode = repFI.getResCountryCode();
            // A null or empty residence list fails. Otherwise only the first entry is compared, so
            // a list of [FR, DE] fails while [DE, FR] passes.
            if (!Objects.nonNull(resCode) || resCode.size() <= 0) {
                errors.add("Länderkürzel des meldepflichtigen Finanzinstitus muss DE sein.");
            } else if (!CountryCodeType.DE.equals(resCode.get(0))) {
                errors.add("Länderkürzel des meldepflichtigen Finanzinstitus muss DE sein.");
            }

            // Check Steuernummer des meldepflichtige Finanzinstitus
            final String sendingIN = repFI.mGetINValue(0);
            if (isNullOrEmpty(sendingIN)
                    || (!sendingIN.matches("[0-9]{11}")
                    && !sendingIN.matches("[0-9]{3}/[0-9]{4}/[0-9]{4}")
                    && !sendingIN.matches(".{13}"))) {
                errors.add("Steuernummer des meldepflichtigen Finanzistituts muss im Elster-Schema oder Standardschema des Bundeslandes angegebn werden.");
            }

            // Check Document Spec
            final DocSpecType docSpec = repFI.getDocSpec();
            if (Objects.nonNull(docSpec)) {
                // Check German DocRefID Rule: DocRefId = DE<YYYY><StNr>FI...
                final String docRefID = docSpec.getDocRefId();
                // The FI's own tax number sits between the year and "FI". With IN 12345678901, the
                // id DE202112345678901FI0001 passes, while an id containing another number fails.
                // The check runs even when the IN itself failed above.
                if (!isNullOrEmpty(docRefID) && !docRefID.matches("DE20[0-9]{2}" + sendingIN + "FI.*")) {
                    errors.add("Document Reference ID not valid for Reporting FI: " + this.crsUtils.getReportingFiName(repFI));
                }

                // Check DocTypeIndic OECD0 or OECD1
                final OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();
                // Only OECD0 and OECD1 pass; a null DocTypeIndic fails because neither constant
                // equals null.
                if (!OECDDocTypeIndicEnumType.OECD_0.equals(docType) &&
                        !OECDDocTypeIndicEnumType.OECD_1.equals(docType)
                ) {
                    errors.add("Für Finanzinstitute ist nur der Document Type OECD0 und OECD1 erlaubt.");
                }

                // Check for Corrected DocRefID or MsgRefID for FIs. (Not allowed!)
                if (!isNullOrEmpty(docSpec.getCorrDocRefId())) {
                    errors.add("Corrected DocumentRefID entfällt für Finanzinstitute (Reporting FI");
                }
                if (!isNullOrEmpty(docSpec.getCorrMessageRefId())) {
                    errors.add("Corrected MessageRefID entfällt für Finanzinstitute (Reporting FI");
                }
            }
        }
    }

    @Override
    protected void validateManagedReportingGroupList(final List<CrsBodyType.ReportingGroup> repGrpList, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedReportingGroup(final CrsBodyType.ReportingGroup repGrp, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedAccountReportList(final List<CorrectableAccountReportType> acctRepList, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedAccountReport(final CorrectableAccountReportType acctRep, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // German AccountReport Checks
        if (Objects.nonNull(acctRep)) {
            // Check Undocumented Accounts == DE
            final boolean isUndocumented = acctRep.getAccountNumber().isUndocumentedAccount();

            final List<CountryCodeType> residenceCodeList = this.crsUtils.getAcctHolderResidencCdList(acctRep);
            // A null residence list counts as lacking DE.
            if (isUndocumented &&
                    (!Objects.nonNull(residenceCodeList) ||
                            !residenceCodeList.contains(CountryCodeType.DE))) {
                errors.add("Undocumented account residence code must set to DE for account number: " + this.crsUtils.getAcctHoldAccountNumber(acctRep));
            }

            // Check Document Type and MessageRef IDs
            final DocSpecType docSpec = acctRep.getDocSpec();
            if (Objects.nonNull(docSpec)) {
                final OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();
                // OECD0, OECD10, OECD11 and OECD12 are rejected for account reports. Other values,
                // including a null indicator, pass this check.
                if (OECDDocTypeIndicEnumType.OECD_0.equals(docType) ||
                        OECDDocTypeIndicEnumType.OECD_10.equals(docType) ||
                        OECDDocTypeIndicEnumType.OECD_11.equals(docType) ||
                        OECDDocTypeIndicEnumType.OECD_12.equals(docType)
                ) {
                    errors.add("Document Type OECD0 und OECD10/11/12 nicht erlaubt für account holder reports: " + this.crsUtils.getAcctHoldAccountNumber(acctRep));
                }

                // Check German DocRefID for Account Reports. DocRef = DE.*AR.*
                final String docRefID = docSpec.getDocRefId();
                // The pattern requires the year, then 11 to 13 characters, then AR. This matches
                // the 11- and 13-character tax number forms. For example, DE2021 followed by
                // 12345678901 and AR0001 passes.
                if (!isNullOrEmpty(docRefID) && !docRefID.matches("DE20[0-9]{2}.{11,13}AR.*")) {
                    errors.add("Document Reference ID not valid for account: " + this.crsUtils.getAcctHoldAccountNumber(acctRep));
                }

                // Check for Corrected MsgRefID for Account Holders. (Not allowed!)
                if (!isNullOrEmpty(docSpec.getCorrMessageRefId())) {
                    errors.add("Corrected MessageRefID entfällt für account holder report: " + this.crsUtils.getAcctHoldAccountNumber(acctRep));
                }
            }
        }
    }

    @Override
    protected void validateManagedDocSpec(final DocSpecType docSpec, final boolean checkTIN, final boolean checkDocRefIDs, final String elementId, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedAccountBalance(final MonAmntType balance, final boolean isClosed, final String acctNum, final List<String> errors) {
        // Open accounts must not have a negative balance; closed accounts must have a zero balance.
        if (Objects.nonNull(balance) && Objects.nonNull(balance.getValue())) {
            // compareTo ignores scale, so the check works whatever the precision. For example,
            // -0.01 on an open account gives -1 and adds an error, while 0.00 and positive amounts
            // pass.
            if (!isClosed && balance.getValue().compareTo(new BigDecimal("0")) == -1) {
                errors.add("Account balance " + balance.getValue() + " < 0.00 for: " + acctNum);
            }
            // A closed account needs exactly zero, so 0.00 passes and both 5.00 and -5.00 fail. A
            // negative closed balance gets only this message, because the first check requires an
            // open account.
            if (isClosed && balance.getValue().compareTo(new BigDecimal("0")) != 0) {
                errors.add("Account closed, but balance " + balance.getValue() + " <> 0 for: " + acctNum);
            }
        }
    }

    @Override
    protected void validateManagedAccountNumber(final FIAccountNumberType accNumber, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedAccountHolder(final AccountHolderType acctHolder, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedIndividual(final PersonPartyType person, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedCPIndividual(final PersonPartyType person, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedOrganisation(final OrganisationPartyType orga, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedPersonName(final NamePersonType name, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedOrgaName(final NameOrganisationType orgaName, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedAddress(final AddressType address, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedFixAddress(final AddressFixType fixAddr, final List<String> errors) {
        // No national extensions
    }
}
