/*
 * Supplies the French national settings for CRS validation and adds French checks to the
 * MessageSpec only. The settings are country FR, currency EUR, and the French DocRefId,
 * MessageRefId and TIN rules. Every other national hook is overridden with an empty body, so it
 * adds no French rule. Failed checks append messages, written in French, to the caller's errors
 * list and do not stop validation, so one MessageSpec can produce up to four errors.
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
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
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
import ch.section11.tr.util.TinRules;

import java.util.List;
import java.util.Objects;

/**
 * French CRS Validator. This class contains validation logic defined by French
 * domestic reporting rules.
 */
public class FranceCRSValidator extends AbstractBaseCRSValidator {

    protected void validateManaged(final CRSOECD crsDoc, final List<String> errors) {
        // No national extensions
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        // National default country; the MessageSpec check below also demands FR for both
        // countries.
        return CountryCodeType.FR;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        // French reports default to euro amounts.
        return CurrCodeType.EUR;
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_FR;        // French DocRefId rule
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_FR;    // French MsgRefId rule
    }

    @Override
    public TinRules tinRule() {
        // French TIN format rule, returned as a constant.
        return TinRules.FR_TIN;
    }

    @Override
    public String getName() {
        return "France";
    }

    @Override
    protected void validateManagedMessageSpec(final MessageSpecType mSpec, final List<String> errors) {

        // A null MessageSpec adds no error here.
        if (Objects.nonNull(mSpec)) {
            // FR.equals(null) is false, so a missing transmitting country is reported the same way
            // as a wrong one.
            if (!CountryCodeType.FR.equals(mSpec.getTransmittingCountry())) {
                errors.add("Transmitting Country Code: Seule valeur possible = FR");
            }
            // The receiving country is checked in the same way, so a domestic file must name FR on
            // both sides.
            if (!CountryCodeType.FR.equals(mSpec.getReceivingCountry())) {
                errors.add("Receiving Country Code: Seule valeur possible = FR");
            }

            // Any non-empty CorrMessageRefId is rejected; the message refers to control CV02.
            if (!mSpec.getCorrMessageRefId().isEmpty()) {
                errors.add("Corrected Message ID reference: NE PAS UTILISER " +
                        "L'utilisation de cet élément est interdite dans l'élément MessageSpec (contrôle CV02 pris en compte dans le cadre de la collecte cf. §5.3.1.3)."
                );
            }

            // Presence of MessageTypeIndicator of CRS703 will be a reason for rejection
            if (CrsMessageTypeIndicEnumType.CRS_703.equals(mSpec.getMessageTypeIndic())) {
                // Only CRS703 is rejected; a null indicator and every other indicator value add
                // nothing here.
                errors.add("Message Type Indicator: La présence de la valeur CRS703 sera un motif de rejet.");
            }
        }

    }

    /**
     * From here to the end of the class, each override is empty and never writes to the errors
     * list, so French rules apply only to the MessageSpec.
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
     * The balance hook is also empty, so French files get no national sign or zero-balance check,
     * unlike the German validator.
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
