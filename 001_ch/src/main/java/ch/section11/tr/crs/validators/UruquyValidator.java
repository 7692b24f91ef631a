/*
 * Supplies the Uruguay settings to AbstractBaseCRSValidator: display name, country UY, currency
 * UYU, the UY MessageRefId and DocRefId rules, and a file naming rule. Every validateManaged hook
 * is overridden with an empty body, so this class adds no country-specific errors. The TIN rule
 * and the forbidden characters are whatever the base class provides, because neither is overridden
 * here.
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
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;

import java.util.List;

/**
 * Validator for Uruquy
 *
 */
public class UruquyValidator extends AbstractBaseCRSValidator
{	
	@Override
	public String getName()
	{
		return "Uruguay";
	}

	@Override
	public CountryCodeType getDefaultCountryCode()
	{
		return CountryCodeType.UY;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode()
	{
		return CurrCodeType.UYU;
	}

	/**
	 * These rule constants are what the base validation uses to check MessageRefId and DocRefId
	 * formats for this country.
	 */
	@Override
	public MessageRefIdRules getMsgRefIDRule()
	{
		return MessageRefIdRules.CRS_UY;
	}

	@Override
	public DocRefIdRules getDocRefIDRule()
	{
		return DocRefIdRules.CRS_UY;
	}

	/**
	 * Unlike the Swiss validator shown, this class supplies a FileNamingRules value, here the
	 * Uruguay rule.
	 */
	@Override
	public FileNamingRules fileNameRule()
	{
		return FileNamingRules.Uruguay;
	}

	/**
	 * This empty hook and the ones after it leave every structural check to the base class; none
	 * of them reads its arguments or adds to the error list.
	 */
	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors)
	{
	}

	@Override
	protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	@Override
	protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	@Override
	protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	@Override
	protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	@Override
	protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	/**
	 * Empty, so no whole-document character scan or empty-report check runs for Uruguay.
	 */
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId, List<String> errors)
	{
	}

	/**
	 * No check on the sign of the balance or on closed accounts at this level.
	 */
	@Override
	protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors)
	{
	}

	@Override
	protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors)
	{
	}

	@Override
	protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	/**
	 * Birth dates and addresses of individuals get no extra Uruguay check.
	 */
	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	@Override
	protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	@Override
	protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
	}

	@Override
	protected void validateManagedAddress(AddressType address, List<String> errors)
	{
	}

	@Override
	protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors)
	{
	}

	/**
	 * No name-type restriction is applied to persons or organisations.
	 */
	@Override
	protected void validateManagedPersonName(NamePersonType name, List<String> errors)
	{
	}

	@Override
	protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors)
	{
	}
}
