/*
 * Reads display strings from CRS organisation and person parties. Every public accessor accepts a
 * null party and returns an empty string (or null, for fixAddress) instead of throwing. Indexed
 * accessors use at, which gives null for a missing list or an index out of range. Structured
 * address fields come from the first AddressFix found across the party's address entries, the
 * free-text line from the first AddressFree, and the address country from the first address entry
 * alone. reportingStreet and reportingDistrict join several of these parts with " / ".
 */
package ch.section11.tr.crs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;

public final class PartyAccess {

	private PartyAccess() {

	}

	/**
	 * Formats identifier number index with its issuer in parentheses. For example, value 123 with
	 * an issuer whose value() is X gives "123 (X)". A missing identifier or value gives "", and an
	 * empty value is returned as is even when an issuer is set.
	 */
	public static String in(final OrganisationPartyType orga, final int index) {
		final OrganisationINType in = inType(orga, index);
		final String value = Objects.isNull(in) ? null : in.getValue();
		if (Objects.isNull(value)) {
			return "";
		}
		if (!value.isEmpty() && Objects.nonNull(in.getIssuedBy())) {
			return value + " (" + in.getIssuedBy().value() + ")";
		}
		return value;
	}
	
	public static String inValue(final OrganisationPartyType orga, final int index) {
		final OrganisationINType in = inType(orga, index);
		return (!Objects.isNull(in) && !Objects.isNull(in.getValue())) ? in.getValue() : "";
	}

	public static OrganisationINType inType(final OrganisationPartyType orga, final int index) {
		// Reads the in field directly, so a null party and an index outside the list both give
		// null.
		return Objects.isNull(orga) ? null : at(orga.in, index);
	}
	
	public static String name(final OrganisationPartyType orga, final int index) {
		final NameOrganisationType name = Objects.isNull(orga) ? null : at(orga.name, index);
		return (!Objects.isNull(name) && !Objects.isNull(name.getValue())) ? name.getValue() : "";
	}

	public static String residenceCountryCode(final OrganisationPartyType orga, final int index) {
		return Objects.isNull(orga) ? "" : residenceCountryCode(orga.resCountryCode, index);
	}

	public static String residenceCountryCode(final PersonPartyType person, final int index) {
		return (Objects.isNull(person) ? "" :  residenceCountryCode(person.resCountryCode, index));
	}

	private static String residenceCountryCode(final List<CountryCodeType> list, final int index) {
		final CountryCodeType code = at(list, index); 
		// Uses the enum's value() string, whereas addressCountry uses name().
		return Objects.isNull(code) ? "" : code.value();
	}

	public static String reportingStreet(final OrganisationPartyType orga) {
		if (Objects.isNull(orga)) {
			return "";
		} 
		// The free address is looked up here and passed in so that it is joined after the
		// structured street parts.
		return reportingStreet(orga.address, freeAddress(orga));
	}

	public static String reportingDistrict(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : reportingDistrict(orga.address);
	}

	public static String city(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getCity);
	}

	public static String street(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getStreet);
	}

	public static String poBox(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getPOB);
	}

	public static String buildingIdentifier(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getBuildingIdentifier);
	}

	public static String suiteIdentifier(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getSuiteIdentifier);
	}

	public static String floorIdentifier(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getFloorIdentifier);
	}

	public static String districtName(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getDistrictName);
	}

	public static String countrySubentity(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getCountrySubentity);
	}

	public static String postCode(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : fixField(orga.address, AddressFixType::getPostCode);
	}

	public static String addressCountry(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : addressCountry(orga.address);
	}

	public static String freeAddress(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? "" : firstFree(orga.address);
	}

	public static AddressFixType fixAddress(final OrganisationPartyType orga) {
		return Objects.isNull(orga) ? null : firstFix(orga.address);
	}
	
	public static String reportingStreet(final PersonPartyType person) {
		if (Objects.isNull(person)) {
			return "";
		}
		return reportingStreet(person.address, freeAddress(person));
	}

	public static String reportingDistrict(final PersonPartyType person) {
		return Objects.isNull(person) ? "" : reportingDistrict(person.address);
	}

	public static String city(final PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address,AddressFixType::getCity);
	}

	public static String street(final PersonPartyType person) {
		return Objects.isNull(person) ? "" :  fixField(person.address, AddressFixType::getStreet);
	}

	public static String poBox(final PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getPOB);
	}

	public static String buildingIdentifier(final PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getBuildingIdentifier);
	}

	public static String suiteIdentifier(final PersonPartyType person) {
		return  Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getSuiteIdentifier);
	}

	public static String floorIdentifier(final PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getFloorIdentifier);
	}

	public static String districtName(final PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address,  AddressFixType::getDistrictName);
	}

	public static String countrySubentity(final PersonPartyType person) {
		return Objects.isNull(person) ? "" : fixField(person.address, AddressFixType::getCountrySubentity);
	}

	public static String postCode(final PersonPartyType person) {
		return Objects.isNull(person) ? "" :  fixField(person.address,  AddressFixType::getPostCode);
	}

	public static String addressCountry(final PersonPartyType person) {
		return Objects.isNull(person) ? "" : addressCountry(person.address);
	}

	public static String freeAddress(final PersonPartyType person) {
		return Objects.isNull(person) ? "" : firstFree(person.address);
	}

	public static AddressFixType fixAddress(final PersonPartyType person) {
		return Objects.isNull(person) ? null : firstFix(person.address);
	}


	/**
	 * Lets fixField take method references such as AddressFixType::getCity to choose which field
	 * of the fix address to read.
	 */
	private interface FixGetter {

		String get(AddressFixType fix);
	}

	/**
	 * Searches for the first AddressFix on every call and maps both a missing fix and a null field
	 * to "", so callers never see null.
	 */
	private static String fixField(final  List<AddressType> address, final FixGetter getter) {
		final AddressFixType fix = firstFix(address);
		final String retVal = Objects.isNull(fix) ? null : getter.get(fix);
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * Guards against null lists and negative or too-large indexes; for example, index 2 on a
	 * two-element list gives null instead of IndexOutOfBoundsException.
	 */
	private static <T> T at(final List<T> list, final int index) {
		return Objects.nonNull(list) && index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * Joins street, PO box, building, suite, floor and the free address with " / " and skips empty
	 * parts. For example, street "Main 1", floor "3" and no other values give "Main 1 / 3". The
	 * filter needs every part to be non-null, which fixField and freeAddress ensure by returning
	 * "".
	 */
	private static String reportingStreet(final  List<AddressType> address, final String free) {
		final List<String> arr = new ArrayList<>();
		arr.add(fixField(address, AddressFixType::getStreet));
		arr.add(fixField(address, AddressFixType::getPOB));
		arr.add(fixField(address, AddressFixType::getBuildingIdentifier));
		arr.add(fixField(address, AddressFixType::getSuiteIdentifier));
		arr.add(fixField(address, AddressFixType::getFloorIdentifier));
		arr.add(free);
		return arr.stream().filter(value-> !value.isEmpty()).collect(Collectors.joining(" / "));
	}

	/**
	 * Joins district name and country subentity in that order and drops empty ones, so a single
	 * present value comes back without a separator.
	 */
	private static String reportingDistrict(final  List<AddressType> address) {
		final List<String> arr = new ArrayList<>();
		arr.add(fixField(address, AddressFixType::getDistrictName));
		arr.add(fixField(address, AddressFixType::getCountrySubentity));
		return arr.stream().filter(value-> !value.isEmpty()).collect(Collectors.joining(" / ")); 
	}

	/**
	 * Only the first address entry is inspected. The first element named CountryCode supplies the
	 * result through name(), the enum constant's name rather than its value() string. With no
	 * entries or no such element the result is "".
	 */
	private static String addressCountry( final  List<AddressType> addList) {
		String retVal = null;
		if (addList != null && addList.size()>0) {
			final AddressType addr = addList.get(0);
			List<JAXBElement<?>> elements = addr.getContent ();
			for (final JAXBElement<?> jaxbElement : elements) {
				if ("CountryCode".equals (jaxbElement.getName ().getLocalPart ())) {
					retVal = ((CountryCodeType) jaxbElement.getValue ()).name();
					break;
				}
			}
		} 
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * Walks the address entries in order, skipping null ones, and stops at the first entry whose
	 * content holds an element named AddressFree; that element's value is cast to String.
	 */
	private static String firstFree(final List<AddressType> addList) {
		String retVal = null;
		if (addList != null) {
			for (final AddressType addr: addList) {
				if (!Objects.isNull(addr)) {
					final List<JAXBElement<?>> elements = addr.getContent();
					for (final JAXBElement<?> jaxbElement : elements) {
						if (!Objects.isNull(jaxbElement) && "AddressFree".equals(jaxbElement.getName().getLocalPart())) {
							retVal = (String) jaxbElement.getValue();
							break;
						}
					}
					// Leaves the outer loop once a value is found, since the inner break only ends
					// the scan of one entry's content.
					if (Objects.nonNull(retVal)) {
						break;
					}
				}
			}
		} 
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * Runs the same search as firstFree but for the AddressFix element, and returns null rather
	 * than "" when none exists; fixField maps that null to "", while fixAddress returns it as is.
	 */
	private static AddressFixType firstFix(final List<AddressType> addList) {
		AddressFixType retVal = null;
		if (addList != null) {
			for (final AddressType addr: addList) {
				if (!Objects.isNull(addr)) {
					List<JAXBElement<?>> elements = addr.getContent ();
					for(JAXBElement<?> jaxbElement : elements){
						if (!Objects.isNull(jaxbElement) && "AddressFix".equals(jaxbElement.getName().getLocalPart())) {
							retVal = (AddressFixType) jaxbElement.getValue ();
							break;
						}
					}
					if (Objects.nonNull(retVal)) {
						break;
					}
				}
			}
		}
		return retVal;
	}
}
