/*
 * Supplies the Guernsey settings for CRS validation and adds national checks to the MessageSpec
 * only. The settings are country GG, currency GBP, and the FATCA GIIN TIN rule. No DocRefId or
 * MessageRefId rule is overridden, so those come from the base class. The MessageSpec check
 * requires GG as both transmitting and receiving country and rejects any CorrMessageRefId. Each
 * failure appends one English message to the caller's errors list. Every other hook is overridden
 * with an empty body, so nothing else is checked at national level.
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
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.util.TinRules;

import java.util.List;
import java.util.Objects;

/**
 * IGOR Validator. This class contains validation logic defined by Guernsey
 * domestic reporting rules.
 */
public class IGORValidator extends AbstractBaseCRSValidator {

    @Override
    public String getName() {
        // Display name returned exactly as written.
        return "Gournsey";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        // National default country; the MessageSpec check below also requires GG on both sides.
        return (CountryCodeType.GG);
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        // Guernsey reports default to pound sterling amounts.
        return (CurrCodeType.GBP);
    }

    @Override
    public TinRules tinRule() {
        // A GIIN-format rule is used for TINs instead of a country-specific TIN rule.
        return TinRules.FATCA_GIIN;
    }

    @Override
    protected void validateManagedMessageSpec(final MessageSpecType msgSpec, final List<String> errors) {
        // A null MessageSpec adds no error.
        if (Objects.nonNull(msgSpec)) {
            final CountryCodeType transCC = msgSpec.getTransmittingCountry();
            // A null or non-GG transmitting country adds the same error.
            if (!Objects.nonNull(transCC) || !CountryCodeType.GG.equals(transCC)) {
                errors.add("Transmitting Country Code must be set to GG.");
            }

            final CountryCodeType recCC = msgSpec.getReceivingCountry();
            // The receiving country gets the same check, so a valid file names GG twice.
            if (!Objects.nonNull(recCC) || !CountryCodeType.GG.equals(recCC)) {
                errors.add("Receiving Country Code must be set to GG.");
            }

            // CorrMessageRefId must be omitted for CRS reporting
            if (Objects.nonNull(msgSpec.getCorrMessageRefId()) && !msgSpec.getCorrMessageRefId().isEmpty()) {
                errors.add("For CRS reporting the CorrMessageRefId must be omitted!");
            }
        }
    }

    /**
     * From here to the end of the class, each override is empty and never writes to the errors
     * list, so Guernsey rules apply only to the MessageSpec.
     */
    @Override
    protected void validateManaged(final CRSOECD crsDoc, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedCRSBodyList(final List<CrsBodyType> crsBodyList, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedCrsBody(final CrsBodyType crsBody, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
    }

    @Override
    protected void validateManagedReportingFI(final CorrectableOrganisationPartyType repFI, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
        // No national extensions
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
        // No national extensions
    }

    @Override
    protected void validateManagedDocSpec(final DocSpecType docSpec, final boolean checkTIN, final boolean checkDocRefIDs, final String elementId, final List<String> errors) {
        // No national extensions
    }

    /**
     * Like the other hooks, the balance check is empty, so no national sign or closed-account rule
     * applies to Guernsey balances.
     */
    @Override
    protected void validateManagedAccountBalance(final MonAmntType balance, final boolean isClosed, final String acctNum, final List<String> errors) {
        // No national extensions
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
