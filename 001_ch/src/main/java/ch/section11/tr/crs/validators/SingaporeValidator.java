/*
 * Supplies the Singapore settings and extra checks for a CRS validator: the allowed reportable
 * jurisdictions, the default country and currency, the DocRefId, MessageRefId and TIN rule sets,
 * and a file size limit. Each validateManaged override receives one part of a CRS document and
 * appends readable messages to the caller's errors list instead of throwing, so several findings
 * can build up in one pass. Singapore rules are added only for the message header, the reporting
 * FI identifiers, account holders, individuals, controlling persons and organisations; the other
 * hooks are empty. Residence countries are checked against the static validCountries list, which
 * does not contain SG.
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
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.crs.TINType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Singapore validator: most overrides return a fixed value, and the few non-empty hooks add
 * IRAS-specific error messages.
 */
public class SingaporeValidator extends AbstractBaseCRSValidator {
	/**
	 * Static and shared by every instance; it holds upper-case two-letter codes that are matched
	 * against CountryCodeType.value() strings.
	 */
	private static List<String> validCountries = new ArrayList<String>();

	static {
		// Filled once when the class loads. Only contains() is used on this list, so the order of
		// entries has no effect.
		validCountries.add("AG"); // Antigua and Barbuda
		validCountries.add("AR"); // Argentina
		validCountries.add("AU"); // Australia
		validCountries.add("AT"); // Austria
		validCountries.add("AZ"); // Azerbaijan
		validCountries.add("BB"); // Barbados
		validCountries.add("BE"); // Belgium
		validCountries.add("BR"); // Brazil
		validCountries.add("CA"); // Canada
		validCountries.add("CL"); // Chile
		validCountries.add("CN"); // China (People's Republic of)
		validCountries.add("CO"); // Colombia
		validCountries.add("CK"); // Cook Islands
		validCountries.add("CR"); // Costa Rica
		validCountries.add("HR"); // Croatia
		validCountries.add("CY"); // Cyprus
		validCountries.add("CZ"); // Czech Republic
		validCountries.add("DK"); // Denmark
		validCountries.add("EE"); // Estonia
		validCountries.add("FO"); // Faroe Islands
		validCountries.add("FI"); // Finland
		validCountries.add("FR"); // France
		validCountries.add("DE"); // Germany
		validCountries.add("GI"); // Gibraltar
		validCountries.add("GR"); // Greece
		validCountries.add("GL"); // Greenland
		validCountries.add("GG"); // Guernsey
		validCountries.add("HK"); // Hong Kong (China)
		validCountries.add("HU"); // Hungary
		validCountries.add("IS"); // Iceland
		validCountries.add("IN"); // India
		validCountries.add("ID"); // Indonesia
		validCountries.add("IE"); // Ireland
		validCountries.add("IM"); // Isle of Man
		validCountries.add("IL"); // Israel
		validCountries.add("IT"); // Italy
		validCountries.add("JP"); // Japan
		validCountries.add("JE"); // Jersey
		validCountries.add("KR"); // Korea
		validCountries.add("LV"); // Latvia
		validCountries.add("LI"); // Liechtenstein
		validCountries.add("LT"); // Lithuania
		validCountries.add("LU"); // Luxembourg
		validCountries.add("MY"); // Malaysia
		validCountries.add("MT"); // Malta
		validCountries.add("MU"); // Mauritius
		validCountries.add("MX"); // Mexico
		validCountries.add("MC"); // Monaco
		validCountries.add("NL"); // Netherlands
		validCountries.add("NZ"); // New Zealand
		validCountries.add("NO"); // Norway
		validCountries.add("PK"); // Pakistan
		validCountries.add("PA"); // Panama
		validCountries.add("PE"); // Peru
		validCountries.add("PL"); // Poland (Republic of)
		validCountries.add("PT"); // Portugal
		validCountries.add("RU"); // Russia
		validCountries.add("SM"); // San Marino
		validCountries.add("SA"); // Saudi Arabia
		validCountries.add("SC"); // Seychelles
		validCountries.add("SK"); // Slovakia
		validCountries.add("SI"); // Slovenia
		validCountries.add("ZA"); // South Africa
		validCountries.add("ES"); // Spain
		validCountries.add("SE"); // Sweden
		validCountries.add("CH"); // Switzerland
		validCountries.add("TR"); // Turkey
		validCountries.add("GB"); // United Kingdom of Great Britain and Northern Ireland
		validCountries.add("UY"); // Uruguay
		validCountries.add("AL"); // Albania
		validCountries.add("EC"); // Ecuador
		validCountries.add("KZ"); // Kazakhstan
		validCountries.add("LC"); // Saint Lucia
		validCountries.add("AD"); // Andorra
		validCountries.add("GD"); // Grenada
		validCountries.add("NG"); // Nigeria
		validCountries.add("GH"); // Ghana
		validCountries.add("JM"); // Jamaica
		validCountries.add("MV"); // Maldives
		validCountries.add("AW"); // Aruba
		validCountries.add("BG"); // Bulgaria
		validCountries.add("KE"); // Kenya
		validCountries.add("KN"); // Saint Kitts and Nevis
		validCountries.add("TH"); // Thailand
		validCountries.add("AM"); // Armenia
		validCountries.add("BZ"); // Belize
		validCountries.add("MD"); // Moldova
		validCountries.add("UA"); // Ukraine
		validCountries.add("RW"); // Rwanda
		validCountries.add("SN"); // Senegal
		validCountries.add("UG"); // Uganda
	}

	/**
	 * Returns the shared static list itself rather than a copy, so a change made through this
	 * reference is seen by every instance.
	 */
	@Override
	public List<String> getJurisdictionList() {
		return validCountries;
	}
	
	@Override
	public String getName() {
		return "Singapore";
	}
	
	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.SG;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.SGD;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.UUID;
	}

	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return DocRefIdRules.CRS_SG_ACC;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return DocRefIdRules.CRS_SG_FI;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_SG;
	}

	/**
	 * The limit is given in megabytes.
	 */
	@Override
	public int getMaxFileSizeInMB() {
		return 5;
	}

	/**
	 * SG_TIN is also used directly in validateManagedReportingFI, so both places must change
	 * together if the TIN rule changes.
	 */
	@Override
	public TinRules tinRule() {
		return TinRules.SG_TIN;
	}

	/**
	 * Empty: Singapore adds no checks at the document, body list or body level.
	 */
	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
	}

	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
	}

	/**
	 * A null header is skipped with no error; otherwise every failed check adds its own message,
	 * so one header can produce up to five.
	 */
	@Override
	protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
		if (Objects.nonNull(mSpec)) {
			
			// Warning and contact must both be absent or empty, and any content is reported.
			if (!isNullOrEmpty(mSpec.getWarning())) {
				errors.add("The warning field should be left blank. Reporting  SGFIs should use the myTax Mail feature");
			}
			if(!isNullOrEmpty(mSpec.getContact())) {
				errors.add("The contact field should be left blank. Reporting SGFIs will appoint a Point of Contact when they register with IRAS.");
			}
			
			// Equality is tested from the SG constant, so a missing country (null) also fails and
			// is shown as "<empty>" in the message instead of causing a null dereference.
			if(!CountryCodeType.SG.equals(mSpec.getTransmittingCountry())) {
				errors.add("For reporting to IRAS, Reporting SGFIs should use the code SG for transmitting country, found: "+(Objects.nonNull(mSpec.getTransmittingCountry()) ? mSpec.getTransmittingCountry().value() :"<empty>"));
			}
			
			if(!CountryCodeType.SG.equals(mSpec.getReceivingCountry())) {
				errors.add("For reporting to IRAS, Reporting SGFIs should use the code SG for receiving country, found: "+(Objects.nonNull(mSpec.getReceivingCountry()) ? mSpec.getReceivingCountry().value() :"<empty>"));
			}
						
			// Any corrected message reference ID is reported, whatever its value.
			if(!isNullOrEmpty(mSpec.getCorrMessageRefId())) {
				errors.add("The corrected message reference ID is not used for CRS.");
			}
		}
	}

	@Override
	protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,  List<String> errors) {
	}

	/**
	 * Checks each identifier of the reporting FI: its value must pass the SG_TIN rule and the
	 * INType attribute must be left empty. A null repFI produces no error.
	 */
	@Override
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs,  List<String> errors) {
		if (Objects.nonNull(repFI)) {
			List<OrganisationINType> inList = repFI.getIN();
			
			for (OrganisationINType organisationINType : inList) {				
				// A null entry ends the whole method, not just this iteration, so entries after it
				// in the list are not checked.
				if(Objects.isNull(organisationINType)) {
					return;
				}
				
				// A null value skips the format check. The INType test below still runs, and its
				// message then shows an empty IN.
				if(Objects.nonNull(organisationINType.getValue())) {
					if(!TinRules.SG_TIN.isValid(organisationINType.getValue())) {
						errors.add("The Singapore Tax Reference Number to be provided in the Reporting SGFIs IN element must be structured in the following format: <Entity ID Type><Space><Entity ID>, found: "+organisationINType.getValue());
					}
				} 
				
				// Both a null INType and an empty string are accepted; any other text, even
				// whitespace, is reported.
				if(Objects.nonNull(organisationINType.getINType()) && !organisationINType.getINType().isEmpty()) {
					errors.add("Do not use the INType attribute in the Entity IN data element to provide the Entity ID Type of the Reporting SGFI for IN:"+(Objects.nonNull(organisationINType.getValue()) ? organisationINType.getValue() : ""));
				}
			}		
		}
	}

	@Override
	protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN, boolean checkDocRefIDs,  List<String> errors) {
	}

	@Override
	protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs,  List<String> errors) {
	}

	@Override
	protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN, boolean checkDocRefIDs,  List<String> errors) {
	}

	@Override
	protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs,  List<String> errors) {
	}

	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId,  List<String> errors) {
	}

	@Override
	protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {
	}

	@Override
	protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {
	}

	/**
	 * Checks only organisation account holders whose holder type is not CRS_101. Each non-null
	 * residence country that is missing from the jurisdiction list adds one error. Because SG is
	 * not in the list, an organisation resident in SG is reported here too.
	 */
	@Override
	protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		if (acctHolder != null) {
			OrganisationPartyType orga = acctHolder.getOrganisation();
			if (orga != null && !CrsAcctHolderTypeEnumType.CRS_101.equals(acctHolder.getAcctHolderType())) {
				if (orga.getResCountryCode() != null && !orga.getResCountryCode().isEmpty()) {
					// With an empty jurisdiction list every country would fail, so the loop is
					// skipped entirely in that case.
					if(!getJurisdictionList().isEmpty()) {
						for (CountryCodeType countryCodeType : orga.getResCountryCode()) {
							// Codes are compared by their string value, for example "FR" is found
							// in the list and produces no error, while "US" is not and does.
							if (countryCodeType != null && !getJurisdictionList().contains(countryCodeType.value())) {
								errors.add("For IRAS reporting, country " + countryCodeType
										+ " is not in jurisdiction list. Organisation: " + crsUtils.getOrganisationName(orga));
							}
						}						
					}
				}
			}
		}
	}

	/**
	 * Runs three independent checks on an individual: an empty residence list, an empty TIN list,
	 * and residence countries that are outside the jurisdiction list. The person is read before
	 * the null test below, so the first two checks assume a non-null person.
	 */
	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		List<CountryCodeType> resCountryList = person.getResCountryCode();
		// A null or empty residence list adds one message; the country loop below then finds
		// nothing to check.
		if(Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
			errors.add("For reporting to IRAS, the code SG should be used for undocumented accounts. "+crsUtils.getIndividualName(person));
		}

		List<TINType> tinList = person.getTIN();
		// A null or empty TIN list adds the same message used for controlling persons and
		// organisations.
		if(Objects.isNull(tinList) || tinList.isEmpty()) {
			errors.add("Where a Reporting SGFI is unable to provide the TIN used by the residence jurisdiction, the institution can elect to provide a reason  code  in  the  absence  of  the  TIN  on  their  CRS  Return."+
					"The possible values for the reason are: IRAS101/2/3/4");
		}	
		
		if (person != null) {
			if (person.getResCountryCode() != null && !person.getResCountryCode().isEmpty()) {
				if(!getJurisdictionList().isEmpty()) {
					for (CountryCodeType countryCodeType : person.getResCountryCode()) {
						// Unlike the other residence checks, the default country SG is exempt
						// here. For example, residences ["SG", "US"] skip SG and report only US,
						// giving one error.
						if (countryCodeType != null && !getDefaultCountryCode().equals(countryCodeType)
								&& !getJurisdictionList().contains(countryCodeType.value())) {
							errors.add("For IRAS reporting, country " + countryCodeType
									+ " is not in jurisdiction list. Individual: " + crsUtils.getIndividualName(person));
						}
					}					
				}
			}
		}	
	}

	/**
	 * Same three checks as validateManagedIndividual, but the country loop has no SG exemption, so
	 * a controlling person resident in SG gets a jurisdiction error.
	 */
	@Override
	protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,  List<String> errors) {
		List<CountryCodeType> resCountryList = person.getResCountryCode();
		if(Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
			errors.add("For reporting to IRAS, the code SG should be used for undocumented accounts. "+crsUtils.getIndividualName(person));
		}

		List<TINType> tinList = person.getTIN();
		if(Objects.isNull(tinList) || tinList.isEmpty()) {
			errors.add("Where a Reporting SGFI is unable to provide the TIN used by the residence jurisdiction, the institution can elect to provide a reason  code  in  the  absence  of  the  TIN  on  their  CRS  Return."+
					"The possible values for the reason are: IRAS101/2/3/4");
		}	
		
		if (person != null) {
			if (person.getResCountryCode() != null && !person.getResCountryCode().isEmpty()) {
				if(!getJurisdictionList().isEmpty()) {
					for (CountryCodeType countryCodeType : person.getResCountryCode()) {
						// Each null code is skipped; each other code not found by value in the
						// list adds one message naming the controlling person.
						if (countryCodeType != null && !getJurisdictionList().contains(countryCodeType.value())) {
							errors.add("For IRAS reporting, country " + countryCodeType
									+ " is not in jurisdiction list. Controlling Person: " + crsUtils.getIndividualName(person));
						}
					}					
				}
			}
		}	
	}

	/**
	 * Only tests that the organisation has at least one IN entry; neither the values nor the
	 * residence countries are checked here. The organisation is used without a null test.
	 */
	@Override
	protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {			

		List<OrganisationINType> tinList = orga.getIN();
				
		if(Objects.isNull(tinList) || tinList.isEmpty()) {
			errors.add("Where a Reporting SGFI is unable to provide the TIN used by the residence jurisdiction, the institution can elect to provide a reason  code  in  the  absence  of  the  TIN  on  their  CRS  Return."+
					"The possible values for the reason are: IRAS101/2/3/4");
		}	
	}

	/**
	 * Empty: Singapore adds no checks for names or addresses.
	 */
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
