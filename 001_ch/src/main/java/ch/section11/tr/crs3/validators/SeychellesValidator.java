/*
 * Adds a Seychelles jurisdiction check to the shared CRS checks: the resident country codes of
 * account-holder organisations, individuals and controlling persons must appear in the list loaded
 * from SC_jurisdictions.txt. Each unlisted code adds one error that names the party. It also drops
 * the reporting FI IN requirement and sets the Seychelles defaults (SC, SCR), file naming and the
 * CRS/CRS2 reference rules.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SeychellesValidator extends AbstractBaseCRSValidator {

	/**
	 * Loaded once when the class is initialised; getJurisdictionList returns this list, and an
	 * empty list turns all three checks off.
	 */
	private static final List<String> validCountries = ValidatorUtils.loadJurisdictions("SC_jurisdictions.txt");

	/**
	 * A set built from the same entries for lookups. Membership is tested with
	 * countryCodeType.value(), so the file entries must be spelled the same way as those values.
	 */
	private static final Set<String> VALID_COUNTRY_SET = Collections.unmodifiableSet(new HashSet<>(validCountries));

	@Override
	public List<String> getJurisdictionList() {
		return validCountries;
	}

	/**
	 * Seychelles does not require reporting FI IN.
	 *
	 * @return false - Seychelles does not require reporting FI IN
	 */
	@Override
	protected boolean requiresReportingFiIN() {
		return false;
	}

	@Override
	public String getName() {
		return "Seychelles";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.SC;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.SCR;
	}

	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.SC_CRS;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS;
	}

	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	/**
	 * Organisation holders of type CRS101 are skipped, and every other type, a null type included,
	 * is checked. Null holders, null organisations, null or empty country lists and null entries
	 * add nothing. An organisation with two residence codes, one of them missing from the file,
	 * adds exactly one error.
	 */
	@Override
	protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		if (acctHolder != null) {
			var orga = acctHolder.getOrganisation();
			if (orga != null && !CrsAcctHolderTypeEnumType.CRS_101.equals(acctHolder.getAcctHolderType())) {
				// jurisdiction check, not done for CrsAcctHolderTypeEnumType CRS_101
				if (orga.getResCountryCode() != null && !orga.getResCountryCode().isEmpty()) {
					// report resident countries missing from the jurisdiction list
					if (!getJurisdictionList().isEmpty()) {
						for (var countryCodeType : orga.getResCountryCode()) {
							if (countryCodeType == null) {
								continue;
							}
							if (!VALID_COUNTRY_SET.contains(countryCodeType.value())) {
								errors.add("For SC reporting, country " + countryCodeType + " is not in jurisdiction list."
										+ " Organisation: " + crsUtils.getOrganisationName(orga));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the same check to individual account holders; the message labels the party
	 * "Individual" so it can be told apart from controlling persons.
	 */
	@Override
	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// jurisdiction check
		if (person != null) {
			if (person.getResCountryCode() != null && !person.getResCountryCode().isEmpty()) {
				// report resident countries missing from the jurisdiction list
				if (!getJurisdictionList().isEmpty()) {
					for (var countryCodeType : person.getResCountryCode()) {
						if (countryCodeType == null) {
							continue;
						}
						if (!VALID_COUNTRY_SET.contains(countryCodeType.value())) {
							errors.add("For SC reporting, country " + countryCodeType + " is not in jurisdiction list."
									+ " Individual: " + crsUtils.getIndividualName(person));
						}
					}
				}
			}

		}
	}

	/**
	 * Applies the same check to controlling persons, labelled "Controlling Person"; there is no
	 * holder-type exemption here, unlike for organisations.
	 */
	@Override
	protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// jurisdiction check
		if (person != null) {
			if (person.getResCountryCode() != null && !person.getResCountryCode().isEmpty()) {
				// report resident countries missing from the jurisdiction list
				if (!getJurisdictionList().isEmpty()) {
					for (var countryCodeType : person.getResCountryCode()) {
						if (countryCodeType == null) {
							continue;
						}
						if (!VALID_COUNTRY_SET.contains(countryCodeType.value())) {
							errors.add("For SC reporting, country " + countryCodeType + " is not in jurisdiction list."
									+ " Controlling Person: " + crsUtils.getIndividualName(person));
						}
					}
				}
			}
		}
	}

}
