package ch.section11.tr.crs3;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;

/**
 * Null-safe access to the CRS v3 person/organisation party trees for reporting.
 */
public final class PartyAccess {

	private PartyAccess() {
		// static utility
	}

	/**
	 * Returns a tax identification number including its issuing country in parentheses, or an
	 * empty string if missing.
	 */
	public static String in(OrganisationPartyType orga, int index) {
		OrganisationINType in = inType(orga, index);
		String value = Objects.isNull(in) ? null : in.getValue();
		if (Objects.isNull(value)) {
			return "";
		}
		// The issuer is appended only to a non-empty value, so an empty number stays "" and never
		// becomes a bare " (XX)". Example: value "123" issued by CH gives "123 (CH)".
		if (!value.isEmpty() && Objects.nonNull(in.getIssuedBy())) {
			return value + " (" + in.getIssuedBy().value() + ")";
		}
		return value;
	}

	/**
	 * Returns the raw tax identification number, or an empty string if missing.
	 */
	public static String inValue(OrganisationPartyType orga, int index) {
		OrganisationINType in = inType(orga, index);
		return Objects.isNull(in) || Objects.isNull(in.getValue()) ? "" : in.getValue();
	}

	/**
	 * Returns the tax identification number element, or <code>null</code> if absent.
	 */
	public static OrganisationINType inType(OrganisationPartyType orga, int index) {
		return Objects.isNull(orga) ? null : at(orga.in, index);
	}

	/**
	 * Returns the organisation name, or an empty string if the value is missing.
	 */
	public static String name(OrganisationPartyType orga, int index) {
		NameOrganisationType name = Objects.isNull(orga) ? null : at(orga.name, index);
		return Objects.isNull(name) || Objects.isNull(name.getValue()) ? "" : name.getValue();
	}

	/**
	 * Returns the residence country code, e.g. "FR", or an empty string if missing.
	 */
	public static String residenceCountryCode(OrganisationPartyType orga, int index) {
		// An out-of-range index gives "", the same as a missing organisation.
		return Objects.isNull(orga) ? "" : residenceCountryCode(orga.resCountryCode, index);
	}

	/**
	 * Returns the residence country code of a natural person, e.g. "FR", or an empty string if missing.
	 */
	public static String residenceCountryCode(PersonPartyType person, int index) {
		return Objects.isNull(person) ? "" : residenceCountryCode(person.resCountryCode, index);
	}

	private static String residenceCountryCode(List<CountryCodeType> cc, int index) {
		CountryCodeType code = at(cc, index);
		return Objects.isNull(code) ? "" : code.value();
	}

	/**
	 * Returns the account holder street address line for reporting, joining street, post office
	 * box, building, suite and floor identifiers of the first fixed address and the first free
	 * address with " / ". Empty elements are omitted.
	 */
	public static String reportingStreet(OrganisationPartyType orga) {
		if (Objects.isNull(orga)) {
			return "";
		}
		// Passes the party's first free address, not just the free text of the entries scanned for
		// the fixed parts.
		return reportingStreet(orga.address, freeAddress(orga));
	}

	/**
	 * Returns the account holder district line for reporting, joining district name and
	 * country subentity of the first fixed address with " / ".
	 */
	public static String reportingDistrict(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : reportingDistrict(orga.address);
	}

	/**
	 * Returns the city of the first fixed address, or an empty string if missing.
	 */
	public static String city(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getCity);
	}

	/**
	 * Returns the street name of the first fixed address, or an empty string if missing.
	 */
	public static String street(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getStreet);
	}

	/**
	 * Returns the post office box of the first fixed address, or an empty string if missing.
	 */
	public static String poBox(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getPOB);
	}

	/**
	 * Returns the BuildingIdentifier of the first fixed address, or an empty string if missing.
	 */
	public static String buildingIdentifier(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getBuildingIdentifier);
	}

	/**
	 * Returns the SuiteIdentifier of the first fixed address, or an empty string if missing.
	 */
	public static String suiteIdentifier(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getSuiteIdentifier);
	}

	/**
	 * Returns the FloorIdentifier of the first fixed address, or an empty string if missing.
	 */
	public static String floorIdentifier(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getFloorIdentifier);
	}

	/**
	 * Returns the DistrictName of the first fixed address, or an empty string if missing.
	 */
	public static String districtName(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getDistrictName);
	}

	/**
	 * Returns the CountrySubentity of the first fixed address, or an empty string if missing.
	 */
	public static String countrySubentity(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getCountrySubentity);
	}

	/**
	 * Returns the PostCode of the first fixed address, or an empty string if missing.
	 */
	public static String postCode(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getPostCode);
	}

	/**
	 * Returns the CountryCode of the first address, or an empty string if missing.
	 */
	public static String addressCountry(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : addressCountry(orga.address);
	}

	/**
	 * Returns the first <code>AddressFree</code> value, or an empty string if missing.
	 */
	public static String freeAddress(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : firstFree(orga.address);
	}

	/**
	 * Returns the first <code>AddressFix</code> structure, or <code>null</code> if absent.
	 */
	public static AddressFixType fixAddress(OrganisationPartyType orga) {
		return Objects.isNull(orga) ? null : firstFix(orga.address);
	}

	/**
	 * Returns the street address line for reporting, joining street, post office box, building,
	 * suite and floor identifiers of the first fixed address and the first free address with " / ".
	 */
	public static String reportingStreet(PersonPartyType person) {
		if (Objects.isNull(person)) {
			return "";
		}
		return reportingStreet(person.address, freeAddress(person));
	}

	/**
	 * Returns the district line for reporting, joining district name and country subentity of
	 * the first fixed address with " / ".
	 */
	public static String reportingDistrict(PersonPartyType person) {
		return Objects.isNull(person) ? "" : reportingDistrict(person.address);
	}

	/**
	 * Returns the city, or an empty string if missing.
	 */
	public static String city(PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getCity);
	}

	/**
	 * Returns the street name, or an empty string if missing.
	 */
	public static String street(PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getStreet);
	}

	/**
	 * Returns the post box, or an empty string if missing.
	 */
	public static String poBox(PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getPOB);
	}

	/**
	 * Returns the building identifier (e.g. door number, tower), of the first fixed address or an empty string if missing.
	 */
	public static String buildingIdentifier(PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getBuildingIdentifier);
	}

	/**
	 * Returns the suite identifier (e.g. apartment / unit), of the first fixed address or an empty string if missing.
	 */
	public static String suiteIdentifier(PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getSuiteIdentifier);
	}

	/**
	 * Returns the floor identifier, e.g. second floor of the building, or an empty string if missing.
	 */
	public static String floorIdentifier(PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getFloorIdentifier);
	}

	/**
	 * Returns the district name, or an empty string if missing.
	 */
	public static String districtName(PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getDistrictName);
	}

	/**
	 * Returns the country sub-entity (e.g. canton, state), or an empty string if missing.
	 */
	public static String countrySubentity(PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getCountrySubentity);
	}

	/**
	 * Returns the PostCode, or an empty string if missing.
	 */
	public static String postCode(PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getPostCode);
	}

	/**
	 * Returns the CountryCode of the first address, e.g. "FR", or an empty string if missing.
	 */
	public static String addressCountry(PersonPartyType person) {
		return Objects.isNull(person) ? "" : addressCountry(person.address);
	}

	/**
	 * Returns the first <code>AddressFree</code> value, or an empty string if missing.
	 */
	public static String freeAddress(PersonPartyType person) {
		return Objects.isNull(person) ? "" : firstFree(person.address);
	}

	/**
	 * Returns the first <code>AddressFix</code> structure, or <code>null</code> if absent.
	 */
	public static AddressFixType fixAddress(PersonPartyType person) {
		return Objects.isNull(person) ? null : firstFix(person.address);
	}

	// --- internals -------------------------------------------------------------------

	private interface FixGetter {

		/**
		 * One accessor of AddressFixType. It may return null; fixField turns that into "".
		 */
		String get(AddressFixType af);
	}

	/**
	 * Returns the first structured address field as a string, or an empty string if the address or value is missing.
	 */
	private static String fixField(List<AddressType> address, FixGetter getter) {
		// Only the first AddressFix over all address entries is consulted. If it lacks the field,
		// the result is "" even when a later AddressFix has it.
		AddressFixType af = firstFix(address);
		String retVal = Objects.isNull(af) ? null : getter.get(af);
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * A null list, a negative index and an index of size or more all give null instead of
	 * throwing. A null element is also returned as null.
	 */
	private static <T> T at(List<T> list, int index) {
		return Objects.nonNull(list) && index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * Parts go in a fixed order: street, post box, building, suite, floor, then the free text. The
	 * fixed parts come from the first AddressFix found, and the free text from the first
	 * AddressFree found, which may sit in a different address entry. Example: street "Main", suite
	 * "4" and free "" give "Main / 4".
	 */
	private static String reportingStreet(List<AddressType> address, String free) {
		List<String> arr = new ArrayList<>();
		arr.add(fixField(address, AddressFixType::getStreet));
		arr.add(fixField(address, AddressFixType::getPOB));
		arr.add(fixField(address, AddressFixType::getBuildingIdentifier));
		arr.add(fixField(address, AddressFixType::getSuiteIdentifier));
		arr.add(fixField(address, AddressFixType::getFloorIdentifier));
		arr.add(free);
		// Empty parts are dropped so the result never has a leading, trailing or doubled " / ".
		// This needs every part to be non-null, which fixField and freeAddress guarantee by
		// mapping null to "".
		return arr.stream().filter(s -> !s.isEmpty()).collect(Collectors.joining(" / "));
	}

	/**
	 * District name first, then country subentity. If both are empty the result is "".
	 */
	private static String reportingDistrict(List<AddressType> address) {
		List<String> arr = new ArrayList<>();
		arr.add(fixField(address, AddressFixType::getDistrictName));
		arr.add(fixField(address, AddressFixType::getCountrySubentity));
		return arr.stream().filter(s -> !s.isEmpty()).collect(Collectors.joining(" / "));
	}

	@SuppressWarnings("unchecked")
	private static String addressCountry(List<AddressType> addList) {
		String retVal = null;
		// Unlike firstFix and firstFree, only the first entry of the list is examined, and the
		// first CountryCode element in its content is used.
		if (Objects.nonNull(addList) && addList.size() > 0) {
			AddressType addr = addList.get(0);
			List<JAXBElement<?>> elements = addr.getContent();
			for (JAXBElement<?> jaxbElement : elements) {
				if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
					retVal = ((CountryCodeType) jaxbElement.getValue()).name();
					break;
				}
			}
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	@SuppressWarnings("unchecked")
	private static String firstFree(List<AddressType> addList) {
		String retVal = null;
		if (Objects.nonNull(addList)) {
			// Same scan as firstFix: null entries and elements are skipped, and the first
			// AddressFree in list order wins.
			for (AddressType addr : addList) {
				if (Objects.isNull(addr)) {
					continue;
				}
				List<JAXBElement<?>> elements = addr.getContent();
				for (JAXBElement<?> jaxbElement : elements) {
					if (!Objects.isNull(jaxbElement) && "AddressFree".equals(jaxbElement.getName().getLocalPart())) {
						// Relies on AddressFree elements carrying a plain String value.
						retVal = ((String) jaxbElement.getValue());
						break;
					}
				}
				if (Objects.nonNull(retVal)) {
					break;
				}
			}
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	@SuppressWarnings("unchecked")
	private static AddressFixType firstFix(List<AddressType> addList) {
		AddressFixType retVal = null;
		if (Objects.nonNull(addList)) {
			// Scans entries in list order, skipping null entries and null content elements.
			// Elements are matched by XML local name only, and the first match wins.
			for (AddressType addr : addList) {
				if (Objects.isNull(addr)) {
					continue;
				}
				List<JAXBElement<?>> elements = addr.getContent();
				for (JAXBElement<?> jaxbElement : elements) {
					if (!Objects.isNull(jaxbElement) && "AddressFix".equals(jaxbElement.getName().getLocalPart())) {
						retVal = ((AddressFixType) jaxbElement.getValue());
						break;
					}
				}
				// Stops the outer loop too, so a later entry can never override the first match.
				if (Objects.nonNull(retVal)) {
					break;
				}
			}
		}
		return retVal;
	}
}
