/*
 * Checks CRS messages for Costa Rica: it fixes the country, currency and reference-ID rules, and
 * adds three kinds of check on top of the base validator. validateManagedMessageSpec reads the
 * receiving country and sending company IN into two fields, then matches the message reference
 * against a pattern built from them. Later hooks reuse those fields: document reference IDs are
 * matched against a longer pattern, and individuals, controlling persons and non-CRS101
 * organisation holders must list the receiving country among their tax residences. The message
 * spec must therefore be validated before any document spec or party, otherwise the checks see the
 * initial empty values or those left by a previous message. All other hooks add nothing.
 */
package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.Utils;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Msg Ref prefix is "CR20" plus two digits, Country Code Receiver, ID sender, counter
 * (Counter prefix no restriction, provided by filer; document references
 * extend the message reference format)
 * 
 */
public class CRValidator extends AbstractBaseCRSValidator {
    /**
     * Receiving country code taken from the last message spec seen; it goes into both patterns
     * unquoted and is the tax residence every checked party must have.
     */
    private String receivingCountyCd = "";
    /**
     * Sending company IN from the last message spec; it is quoted in the patterns so any regex
     * characters in the IN are matched literally.
     */
    private String sendingCompanyIN = "";

    /**
     * Pattern for a whole message reference: CR20, two digits, the receiving country, the IN, any
     * one separator character and five digits. With country CH and IN ABC123,
     * "CR2019CHABC123-00042" matches, while a four-digit counter such as "CR2019CHABC123-0042"
     * does not.
     */
    private String buildMsgRegex() {
        return "CR20\\d{2}" + receivingCountyCd + Pattern.quote(sendingCompanyIN) + ".\\d{5}";
    }

    /**
     * Extends the message pattern with any one character and eight digits, so
     * "CR2019CHABC123-00042-00000001" matches under the same country and IN, while a bare message
     * reference without the eight-digit part fails.
     */
    private String buildDocIDRegex() { 
        return "CR20\\d{2}" + receivingCountyCd + Pattern.quote(sendingCompanyIN) + ".\\d{5}.\\d{8}";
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
        // Delegates to the reporting-FI rule, so the general and reporting-FI document rules
        // cannot drift apart.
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

    /**
     * No Costa Rica rule applies at the document, body-list or body level; these hooks leave
     * errors unchanged.
     */
    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
        if (Objects.nonNull(mSpec)) {
            String refID = mSpec.getMessageRefId();
            // Both fields are refreshed on every call, falling back to empty strings when the
            // country or IN is absent, before the pattern is built from them.
            receivingCountyCd = Objects.nonNull(mSpec.getReceivingCountry()) ? mSpec.getReceivingCountry().value() : "";
            sendingCompanyIN = Utils.getOrDefault(mSpec.getSendingCompanyIN(), "");
            // String.matches requires the whole ID to fit the pattern; a missing ID is skipped
            // rather than reported here.
            if (Objects.nonNull(refID) && !refID.matches(buildMsgRegex())) {
                errors.add("Message Reference ID not valid: " + refID + " Check format." );
            }
        }
    }

    @Override
    protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {

    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN,
            boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN,
            boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {

    }

    @Override
    protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN,
            boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN,
            boolean checkDocRefIDs, List<String> errors) {

    }

    @Override
    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs,
            String elementID, List<String> errors) {
        // Document references are only checked when the caller asks for it, and use the fields set
        // by the latest message spec.
        if (Objects.nonNull(docSpec) && checkDocRefIDs) {
            String refID = docSpec.getDocRefId();
            if (Objects.nonNull(refID) && !refID.matches(buildDocIDRegex())) {
                errors.add("Document Reference ID not valid: " + refID + " Check format." );
            }
        }
    }

    @Override
    protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {

    }

    @Override
    protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {

    }

    @Override
    protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
        if (Objects.nonNull(acctHolder)) {
            // CRS101 holders are not checked for tax residence
            CrsAcctHolderTypeEnumType aType = acctHolder.getAcctHolderType();
            // Only holders whose type is not CRS101 are checked; a null type is not equal to
            // CRS101, so such a holder is checked too.
            if (!CrsAcctHolderTypeEnumType.CRS_101.equals(aType)) {
                OrganisationPartyType orga = acctHolder.getOrganisation();
                // A holder without an organisation passes this hook unchanged.
                if (Objects.nonNull(orga)) {
                    String expectedCountry = receivingCountyCd;
                    List<CountryCodeType> resCList = orga.getResCountryCode();
                    boolean found = false;
                    // Scans every residence code for one whose value equals the receiving country;
                    // an empty list, or one holding only nulls, leaves found false and produces an
                    // error.
                    for (CountryCodeType countryCodeType: resCList) {
                        if (Objects.nonNull(countryCodeType) && countryCodeType.value().equals(expectedCountry)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        errors.add("Organisation " +  crsUtils.getOrganisationName(orga) +" tax residence does not match expected value: " + expectedCountry);
                    }
                }
            }
        }
    }

    @Override
    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
        // Same residence rule as for organisation holders, applied to every individual passed in,
        // with no exemption by holder type.
        if (Objects.nonNull(person)) {
            String expectedCountry = receivingCountyCd;
            List<CountryCodeType> resCList = person.getResCountryCode();
            boolean found = false;
            for (CountryCodeType countryCodeType: resCList) {
                if (Objects.nonNull(countryCodeType) && countryCodeType.value().equals(expectedCountry)) {
                    found = true;
                }
            }
            if (!found) {
                errors.add("Individual " + crsUtils.getIndividualName(person) +" tax residence does not match expected value: " + expectedCountry);
            }
        }
    }

    @Override
    protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {
        // Identical to the individual check except for the message prefix naming the controlling
        // person.
        if (Objects.nonNull(person)) {
            String expectedCountry = receivingCountyCd;
            List<CountryCodeType> resCList = person.getResCountryCode();
            boolean found = false;
            for (CountryCodeType countryCodeType: resCList) {
                if (Objects.nonNull(countryCodeType) && countryCodeType.value().equals(expectedCountry)) {
                    found = true;
                }
            }
            if (!found) {
                errors.add("Controlling Person " + crsUtils.getIndividualName(person) +" tax residence does not match expected value: " + expectedCountry);
            }
        }
    }

    @Override
    protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
            List<String> errors) {

    }

    @Override
    protected void validateManagedPersonName(NamePersonType name, List<String> errors) {

    }

    @Override
    protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {

    }

    @Override
    protected void validateManagedAddress(AddressType address, List<String> errors) {

    }

    @Override
    protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {

    }

}
