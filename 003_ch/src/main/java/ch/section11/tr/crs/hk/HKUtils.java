/*
 * Converts account-report data from the ch.section11.tr.crs object model into the matching
 * ch.section11.tr.crs2.hk model, and also builds HK objects straight from plain strings, numbers
 * and enums. The convert overloads each handle one type: they return null for null input and call
 * one another, so converting a party walks down into its names, addresses, TINs, birth info and
 * country codes. The list converters map element by element, so a null element becomes a null
 * entry at the same position. The generate and create methods build leaf objects such as names,
 * TINs, birth info, fixed addresses and payments, which then go into the party builders and
 * finally into generateCorrectableAccountReportType. No state is shared between calls except the
 * static logger, and each method builds its objects from its own new ObjectFactory.
 */
package ch.section11.tr.crs.hk;

import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.PaymentType;
import ch.section11.tr.crs.TINType;
import ch.section11.tr.crs2.hk.AccountHolderType;
import ch.section11.tr.crs2.hk.AcctNumberTypeEnumType;
import ch.section11.tr.crs2.hk.AddressFreeType;
import ch.section11.tr.crs2.hk.CorrectableAccountReportType;
import ch.section11.tr.crs2.hk.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs2.hk.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs2.hk.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs2.hk.CrsPaymentTypeEnumType;
import ch.section11.tr.crs2.hk.CurrCodeType;
import ch.section11.tr.crs2.hk.DocSpecType;
import ch.section11.tr.crs2.hk.FIAccountNumberType;
import ch.section11.tr.crs2.hk.MonAmntType;
import ch.section11.tr.crs2.hk.NameOrganisationType;
import ch.section11.tr.crs2.hk.NamePersonType;
import ch.section11.tr.crs2.hk.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs2.hk.OECDNameTypeEnumType;
import ch.section11.tr.crs2.hk.ObjectFactory;
import ch.section11.tr.crs2.hk.OrganisationPartyType;
import ch.section11.tr.crs2.hk.PersonPartyType;
import ch.section11.tr.util.BaseUtils;

import com.google.common.base.Splitter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields, so results depend only on the arguments; the helpers
 * convertZeroLengthToNull and nonNullNonEmpty used throughout come from BaseUtils.
 */
public class HKUtils extends BaseUtils {

	/**
	 * Used only in the catch blocks, which log a failed conversion and let the method carry on
	 * with a null value.
	 */
	private final static Logger logger = LoggerFactory.getLogger(HKUtils.class);

	public HKUtils() {
	}

	/**
	 * Returns the first organisation name, or "No name" if there is none.
	 */
	public String getOrganisationName(OrganisationPartyType orga) {
		// Returned unchanged when the party is null, its name list is null or empty, or the first
		// entry is null; any name after the first is ignored.
		String retVal = "No name";
		if (Objects.nonNull(orga)) {
			List<NameOrganisationType> names = orga.getName();
			if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
				retVal = names.get(0).getValue();
			}
		}
		return retVal;
	}

	public String getIndividualName(PersonPartyType indi) {
		String retVal = "No name";
		if (Objects.nonNull(indi)) {
			List<NamePersonType> names = indi.getName();
			if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
				// Produces "Last, First", for example "Muster, Hans"; when the first name is null
				// the placeholder NFN is used instead, giving "Muster, NFN".
				retVal = names.get(0).getLastName()
						+ ", "
						+ (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName() : "NFN");
			}
		}
		return retVal;
	}

	public List<ch.section11.tr.crs2.hk.ControllingPersonType> convertCtrlPersList(List<ControllingPersonType> controllingPersonList) {
		// A null input list gives null rather than an empty list, while an empty input gives an
		// empty list.
		List<ch.section11.tr.crs2.hk.ControllingPersonType> retVal = null;
		if (Objects.nonNull(controllingPersonList)) {
			retVal = new ArrayList<>();
			for (ControllingPersonType cp : controllingPersonList) {
				// convert returns null for a null element, so a null entry in the source list
				// stays as a null entry in the result.
				retVal.add(convert(cp));
			}
		}
		return retVal;
	}

	public List<ch.section11.tr.crs2.hk.PaymentType> convertPaymentList(List<PaymentType> paymentList) {
		List<ch.section11.tr.crs2.hk.PaymentType> retVal = null;
		if (Objects.nonNull(paymentList)) {
			retVal = new ArrayList<>();
			for (PaymentType p : paymentList) {
				retVal.add(convert(p));
			}
		}
		return retVal;
	}

	/**
	 * Basis Types to HK Types
	 */
	public ch.section11.tr.crs2.hk.PaymentType convert(PaymentType p) {
		if (Objects.nonNull(p)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs2.hk.PaymentType retVal = oFac.createPaymentType();

			// Both the amount and the type go through the null-tolerant overloads below, so a
			// payment with missing parts still converts, with those parts null.
			retVal.setPaymentAmnt(convert(p.getPaymentAmnt()));
			retVal.setType(convert(p.getType()));
			return retVal;
		} else {
			return null;
		}
	}

	public CrsPaymentTypeEnumType convert(ch.section11.tr.crs.CrsPaymentTypeEnumType type) {
		if (Objects.nonNull(type)) {
			// Maps by the enum's string value, so the HK enum must have a constant with the same
			// value; nothing here catches what fromValue does on an unknown one.
			return CrsPaymentTypeEnumType.fromValue(type.value());
		} else {
			return null;
		}
	}

	public ch.section11.tr.crs2.hk.ControllingPersonType convert(ControllingPersonType cp) {
		if (Objects.nonNull(cp)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs2.hk.ControllingPersonType retVal = oFac.createControllingPersonType();
			retVal.setCtrlgPersonType(convert(cp.getCtrlgPersonType()));
			retVal.setIndividual(convert(cp.getIndividual()));
			return retVal;
		} else {
			return null;
		}
	}

	public PersonPartyType convert(ch.section11.tr.crs.PersonPartyType i) {
		if (Objects.nonNull(i)) {
			ObjectFactory oFac = new ObjectFactory();
			PersonPartyType retVal = oFac.createPersonPartyType();

			// A null birth info stays null, because the BirthInfo overload returns null for null.
			retVal.setBirthInfo(convert(i.getBirthInfo()));

			// Repeated elements are appended to the list returned by the target's getter; each one
			// is guarded so a null source list adds nothing.
			if (Objects.nonNull(i.getAddress())) {
				retVal.getAddress().addAll(convertAddrList(i.getAddress()));
			}

			if (Objects.nonNull(i.getName())) {
				retVal.getName().addAll(convertNameList(i.getName()));
			}

			if (Objects.nonNull(i.getResCountryCode())) {
				retVal.getResCountryCode().addAll(convertCountryCdList(i.getResCountryCode()));
			}

			// convertTINList and convertNameList do not check their argument for null, so these
			// guards are what keep them from failing.
			if (Objects.nonNull(i.getTIN())) {
				retVal.getTIN().addAll(convertTINList(i.getTIN()));
			}

			return retVal;
		} else {
			return null;
		}

	}

	public List<ch.section11.tr.crs2.hk.TINType> convertTINList(List<TINType> tinList) {
		ArrayList<ch.section11.tr.crs2.hk.TINType> retVal = new ArrayList<>();

		// Precondition: tinList must be non-null, or the loop throws a NullPointerException;
		// convert(PersonPartyType) checks this before calling.
		for (TINType tin : tinList) {
			retVal.add(convert(tin));
		}

		return retVal;
	}

	public ch.section11.tr.crs2.hk.TINType convert(TINType tin) {
		if (Objects.nonNull(tin)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs2.hk.TINType retVal = oFac.createTINType();

			retVal.setIssuedBy(convert(tin.getIssuedBy()));
			// The TIN value is copied as it is, with no empty-to-null handling, unlike the
			// generateCrsTinType methods.
			retVal.setValue(tin.getValue());

			return retVal;
		} else {
			return null;
		}
	}


	public List<NamePersonType> convertNameList(List<ch.section11.tr.crs.NamePersonType> nameList) {
		ArrayList<NamePersonType> retVal = new ArrayList<>();

		// Precondition: nameList must be non-null; the caller in convert(PersonPartyType) checks
		// it first.
		for (ch.section11.tr.crs.NamePersonType name : nameList) {
			retVal.add(convert(name));
		}

		return retVal;
	}

	public NamePersonType convert(ch.section11.tr.crs.NamePersonType name) {
		if (Objects.nonNull(name)) {
			ObjectFactory oFac = new ObjectFactory();
			NamePersonType retVal = oFac.createNamePersonType();

			// In the source model first name, last name and prefix are wrapper objects whose
			// getValue holds the text; a null wrapper gives a null string here.
			retVal.setFirstName(Objects.nonNull(name.getFirstName()) ? name.getFirstName().getValue() : null);
			retVal.setGeneralSuffix(name.getGeneralSuffix());
			retVal.setLastName(Objects.nonNull(name.getLastName()) ? name.getLastName().getValue() : null);
			retVal.setNamePrefix(Objects.nonNull(name.getNamePrefix()) ? name.getNamePrefix().getValue() : null);
			retVal.setNameType(convert(name.getNameType()));
			retVal.setPrecedingTitle(name.getPrecedingTitle());
			// The source may hold several middle names, but the HK name takes one string, so they
			// are joined by getMiddleNameFromList.
			retVal.setMiddleName(getMiddleNameFromList(name.getMiddleName()));

			if (Objects.nonNull(name.getGenerationIdentifier())) {
				// Generation identifiers, suffixes and titles are list-valued on both sides, so
				// their strings are copied across one to one.
				retVal.getGenerationIdentifier().addAll(name.getGenerationIdentifier());
			}

			if (Objects.nonNull(name.getSuffix())) {
				retVal.getSuffix().addAll(name.getSuffix());
			}

			if (Objects.nonNull(name.getTitle())) {
				retVal.getTitle().addAll(name.getTitle());
			}

			return retVal;
		} else {
			return null;
		}

	}

	/**
	 * Joins all middle names with a space; returns null if nothing remains.
	 *
	 * @param middleName
	 */
	private String getMiddleNameFromList(List<ch.section11.tr.crs.NamePersonType.MiddleName> middleName) {
		String retVal = null;

		if (Objects.nonNull(middleName)) {
			try {
			// Null entries are skipped and the remaining values are joined with single spaces; for
			// example entries "Anna", null and "Maria" give "Anna Maria".
			final String middle=middleName.stream().filter(a->Objects.nonNull(a)).
				map(a->a.getValue()).collect(Collectors.joining(" "));
			// trim removes outer whitespace before the empty check, so a list that yields only
			// spaces or nothing ends up as null rather than an empty string.
			retVal = convertZeroLengthToNull(middle.trim());} catch (Exception e) {
				// Any exception while joining is only logged; the method then returns null, so the
				// name is built with no middle name.
				logger.error(e.getLocalizedMessage());
			}

		}

		return retVal;
	}

	public OECDNameTypeEnumType convert(ch.section11.tr.crs.OECDNameTypeEnumType nameType) {
		OECDNameTypeEnumType retVal = null;

		// Only a present, non-empty string value is looked up; otherwise the result stays null.
		if (Objects.nonNull(nameType) && nonNullNonEmpty(nameType.value())) {
			try {
				// Unlike the other enum converters here, a failing lookup is caught and logged, so
				// an unknown name type yields null instead of stopping the whole name conversion.
				retVal = OECDNameTypeEnumType.fromValue(nameType.value());
			} catch (Exception e) {
				logger.error("Cannot convert: {}", nameType.value());
			}
		}

		return retVal;
	}


	public List<ch.section11.tr.crs2.hk.AddressType> convertAddrList(List<AddressType> addressList) {
		if (Objects.nonNull(addressList)) {
			// Each address is converted in turn; one with empty content converts to null, which is
			// added as a null entry.
			ArrayList<ch.section11.tr.crs2.hk.AddressType> retVal = new ArrayList<>();

			for (AddressType address : addressList) {
				retVal.add(convert(address));
			}

			return retVal;
		} else {
			return null;
		}
	}

	public ch.section11.tr.crs2.hk.AddressType convert(AddressType address) {
		// An address with no content entries converts to null, not to an empty HK address.
		if (Objects.nonNull(address) && !address.getContent().isEmpty()) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs2.hk.AddressType retVal = oFac.createAddressType();

			// The content is a mixed list of JAXB elements told apart only by their XML local
			// name; they are handled in source order, and any element whose name is not
			// CountryCode, AddressFree or AddressFix is dropped.
			for (JAXBElement<?> jaxbElement : address.getContent()) {
				if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {

					// The raw value is cast to the source CountryCodeType and then mapped by
					// string value to the HK country code.
					retVal.getContent().add(oFac.createAddressTypeCountryCode(convert((CountryCodeType) jaxbElement.getValue())));

				} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
					ch.section11.tr.crs2.hk.AddressFreeType freeAddress = oFac.createAddressFreeType();
					// The free-text address is cut into lines of at most 150 characters; for
					// example a 320-character string gives lines of 150, 150 and 20 characters.
					List<String> lineItems = Splitter.fixedLength(150).splitToList((String) jaxbElement.getValue());
					freeAddress.getLine().addAll(lineItems);
					retVal.getContent().add(oFac.createAddressTypeAddressFree(freeAddress));
				} else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {

					retVal.getContent().add(oFac.createAddressTypeAddressFix(convert((AddressFixType) jaxbElement.getValue())));
				}
			}
			// The legal address type is set after the content loop and is null when the source has
			// none.
			retVal.setLegalAddressType(convert(address.getLegalAddressType()));

			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * @param aD Base Types
	 * @return HKTypes
	 */
	public ch.section11.tr.crs2.hk.AddressFixType convert(AddressFixType aD) {
		if (Objects.nonNull(aD)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs2.hk.AddressFixType retVal = oFac.createAddressFixType();

			// A field-by-field copy; strings are passed through without any empty-to-null
			// handling.
			retVal.setBuildingIdentifier(aD.getBuildingIdentifier());
			retVal.setCity(aD.getCity());
			retVal.setCountrySubentity(aD.getCountrySubentity());
			retVal.setDistrictName(aD.getDistrictName());
			retVal.setFloorIdentifier(aD.getFloorIdentifier());
			retVal.setPOB(aD.getPOB());
			retVal.setPostCode(aD.getPostCode());
			retVal.setStreet(aD.getStreet());
			retVal.setSuiteIdentifier(aD.getSuiteIdentifier());

			return retVal;
		} else {
			return null;
		}
	}

	public OECDLegalAddressTypeEnumType convert(ch.section11.tr.crs.OECDLegalAddressTypeEnumType legalAddressType) {
		if (Objects.nonNull(legalAddressType)) {
			// Maps by string value, like the other enum converters, with no catch around
			// fromValue.
			return OECDLegalAddressTypeEnumType.fromValue(legalAddressType.value());
		} else {
			return null;
		}
	}

	public PersonPartyType.BirthInfo convert(ch.section11.tr.crs.PersonPartyType.BirthInfo bI) {
		if (Objects.nonNull(bI)) {
			ObjectFactory oFac = new ObjectFactory();
			PersonPartyType.BirthInfo retVal = oFac.createPersonPartyTypeBirthInfo();

			// The birth date is passed on without conversion, since both models use the same
			// calendar type here.
			retVal.setBirthDate(bI.getBirthDate());
			retVal.setCity(bI.getCity());
			retVal.setCitySubentity(bI.getCitySubentity());
			// The nested country info goes through its own overload, which in turn converts the
			// country code by value.
			retVal.setCountryInfo(convert(bI.getCountryInfo()));

			return retVal;
		} else {
			return null;
		}
	}

	public PersonPartyType.BirthInfo.CountryInfo convert(ch.section11.tr.crs.PersonPartyType.BirthInfo.CountryInfo cI) {
		if (Objects.nonNull(cI)) {
			ObjectFactory oFac = new ObjectFactory();
			PersonPartyType.BirthInfo.CountryInfo retVal = oFac.createPersonPartyTypeBirthInfoCountryInfo();

			// Both the code and the former country name are copied, even when both are set.
			retVal.setCountryCode(convert(cI.getCountryCode()));
			retVal.setFormerCountryName(cI.getFormerCountryName());

			return retVal;
		} else {
			return null;
		}

	}

	public CrsCtrlgPersonTypeEnumType convert(ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType ctrlgPersonType) {
		if (Objects.nonNull(ctrlgPersonType)) {
			// Maps by string value with no catch around fromValue, so an unknown value is not
			// caught here.
			return CrsCtrlgPersonTypeEnumType.fromValue(ctrlgPersonType.value());
		} else {
			return null;
		}
	}

	public OrganisationPartyType convert(ch.section11.tr.crs.OrganisationPartyType org) {
		if (Objects.nonNull(org)) {
			ObjectFactory oFac = new ObjectFactory();
			OrganisationPartyType retVal = oFac.createOrganisationPartyType();

			// Each repeated part is guarded so that a null source list adds nothing to the new
			// organisation.
			if (Objects.nonNull(org.getAddress())) {
				retVal.getAddress().addAll(convertAddrList(org.getAddress()));
			}

			if (Objects.nonNull(org.getIN())) {
				retVal.getIN().addAll(convertINList(org.getIN()));
			}

			if (Objects.nonNull(org.getName())) {
				// Names go through convertOrgNameList, which keeps the name type and value of each
				// entry.
				retVal.getName().addAll(convertOrgNameList(org.getName()));
			}

			if (Objects.nonNull(org.getResCountryCode())) {
				retVal.getResCountryCode().addAll(convertCountryCdList(org.getResCountryCode()));
			}

			return retVal;
		} else {
			return null;
		}
	}

	public List<NameOrganisationType> convertOrgNameList(List<ch.section11.tr.crs.NameOrganisationType> nameList) {
		if (Objects.nonNull(nameList)) {
			ArrayList<NameOrganisationType> retVal = new ArrayList<>();
			for (ch.section11.tr.crs.NameOrganisationType nO : nameList) {
				retVal.add(convert(nO));
			}
			return retVal;
		} else {
			return null;
		}
	}

	public NameOrganisationType convert(ch.section11.tr.crs.NameOrganisationType nO) {
		if (Objects.nonNull(nO)) {
			ObjectFactory oFac = new ObjectFactory();
			NameOrganisationType retVal = oFac.createNameOrganisationType();
			// The name type is converted through the catching overload, so an unknown type leaves
			// it null while the value is still copied.
			retVal.setNameType(convert(nO.getNameType()));
			retVal.setValue(nO.getValue());
			return retVal;
		} else {
			return null;
		}
	}

	public List<ch.section11.tr.crs2.hk.OrganisationINType> convertINList(List<OrganisationINType> inList) {
		if (Objects.nonNull(inList)) {
			ArrayList<ch.section11.tr.crs2.hk.OrganisationINType> retVal = new ArrayList<>();
			for (OrganisationINType nO : inList) {
				retVal.add(convert(nO));
			}
			return retVal;
		} else {
			return null;
		}
	}

	public ch.section11.tr.crs2.hk.OrganisationINType convert(OrganisationINType nO) {
		if (Objects.nonNull(nO)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs2.hk.OrganisationINType retVal = oFac.createOrganisationINType();
			// The identifier type is a plain string here and is copied as it is; only the issuing
			// country needs converting.
			retVal.setINType(nO.getINType());
			retVal.setIssuedBy(convert(nO.getIssuedBy()));
			retVal.setValue(nO.getValue());
			return retVal;
		} else {
			return null;
		}
	}

	public CrsAcctHolderTypeEnumType convert(ch.section11.tr.crs.CrsAcctHolderTypeEnumType acctHolderType) {
		if (Objects.nonNull(acctHolderType)) {
			// Maps by string value; nothing here catches what fromValue does on an unknown holder
			// type.
			return CrsAcctHolderTypeEnumType.fromValue(acctHolderType.value());
		} else {
			return null;
		}

	}

	public MonAmntType convert(ch.section11.tr.crs.MonAmntType aB) {
		if (Objects.nonNull(aB)) {
			ObjectFactory oFac = new ObjectFactory();
			MonAmntType retVal = oFac.createMonAmntType();

			// Only the currency needs converting; the amount is copied with its scale unchanged,
			// unlike generatePaymentType, which rounds to two decimals.
			retVal.setCurrCode(convert(aB.getCurrCode()));
			retVal.setValue(aB.getValue());

			return retVal;
		} else {
			return null;
		}
	}

	public CurrCodeType convert(ch.section11.tr.crs.CurrCodeType currCode) {
		if (Objects.nonNull(currCode)) {
			// Maps by the currency's string value, with no catch around fromValue.
			return CurrCodeType.fromValue(currCode.value());
		} else {
			return null;
		}
	}

	public List<ch.section11.tr.crs2.hk.CountryCodeType> convertCountryCdList(List<CountryCodeType> resCountryCode) {
		if (Objects.nonNull(resCountryCode)) {
			// As with the other list converters, null input gives null and null elements become
			// null entries.
			ArrayList<ch.section11.tr.crs2.hk.CountryCodeType> retVal = new ArrayList<>();
			for (CountryCodeType countryCodeType : resCountryCode) {
				retVal.add(convert(countryCodeType));
			}

			return retVal;
		} else {
			return null;
		}

	}

	public ch.section11.tr.crs2.hk.CountryCodeType convert(CountryCodeType c) {
		if (Objects.nonNull(c)) {
			// Maps by the code's string value with no catch here, unlike
			// generateCrsTinType(String, String), which catches the failure and logs it.
			return ch.section11.tr.crs2.hk.CountryCodeType.fromValue(c.value());
		} else {
			return null;
		}
	}

	public CrsMessageTypeIndicEnumType convert(ch.section11.tr.crs.CrsMessageTypeIndicEnumType m) {
		if (Objects.nonNull(m)) {
			// Maps by string value with no catch, so an unknown indicator is not caught here.
			return CrsMessageTypeIndicEnumType.fromValue(m.value());
		} else {
			return null;
		}

	}

	/**
	 * Utility methods
	 *
	 * @param paymentType
	 * @param amount
	 * @param currencyCode
	 */
	public ch.section11.tr.crs2.hk.PaymentType generatePaymentType(CrsPaymentTypeEnumType paymentType, BigDecimal amount,
			CurrCodeType currencyCode) {
		// Builds a payment from scratch rather than converting one; any argument may be null and
		// is stored as it is.
		ObjectFactory oFac = new ObjectFactory();
		ch.section11.tr.crs2.hk.PaymentType payment = oFac.createPaymentType();
		payment.setType(paymentType);

		MonAmntType amountValue = oFac.createMonAmntType();
		amountValue.setCurrCode(currencyCode);
		// A null amount is kept as null; otherwise it is rounded to two decimals with HALF_UP.
		if (amount != null) {
			// For example 12.345 becomes 12.35, 12.344 becomes 12.34 and 7 becomes 7.00.
			amount = amount.setScale(2, RoundingMode.HALF_UP);
		}
		amountValue.setValue(amount);

		payment.setPaymentAmnt(amountValue);
		return payment;
	}

	public ch.section11.tr.crs2.hk.TINType generateCrsTinType(String value, String issuedBy) {
		ObjectFactory oFac = new ObjectFactory();
		ch.section11.tr.crs2.hk.TINType retVal = oFac.createTINType();

		ch.section11.tr.crs2.hk.CountryCodeType issuedByT = null;

		// The issuing country arrives as a string and is looked up by value; if the lookup fails
		// the error is logged and the TIN is still built, with issuedBy left null.
		try {
			issuedByT = ch.section11.tr.crs2.hk.CountryCodeType.fromValue(issuedBy);
		} catch (Exception e) {
			logger.error("Error converting issued by country code:{}", issuedBy);
		}

		// The value goes through convertZeroLengthToNull from BaseUtils before it is stored.
		retVal.setValue(convertZeroLengthToNull(value));
		retVal.setIssuedBy(issuedByT);

		return retVal;
	}

	/**
	 * Same as the overload above, but the caller supplies an already resolved country code, so
	 * nothing can fail and nothing is logged.
	 */
	public ch.section11.tr.crs2.hk.TINType generateCrsTinType(String value, ch.section11.tr.crs2.hk.CountryCodeType issuedBy) {
		ObjectFactory oFac = new ObjectFactory();
		ch.section11.tr.crs2.hk.TINType retVal = oFac.createTINType();
		retVal.setValue(convertZeroLengthToNull(value));
		retVal.setIssuedBy(issuedBy);

		return retVal;
	}

	/**
	 * Generation identifiers, suffixes and titles are split on "/".
	 *
	 * @param firstName
	 * @param generalSuffix
	 * @param lastName
	 * @param namePrefix
	 * @param nameType
	 * @param precTitel
	 * @param generationIdentifier
	 * @param middleName
	 * @param suffix
	 * @param title
	 */
	public final NamePersonType generateNamePersonType(
			String firstName,
			String generalSuffix,
			String lastName,
			String namePrefix,
			OECDNameTypeEnumType nameType,
			String precTitel,
			String generationIdentifier,
			String middleName,
			String suffix,
			String title) {

		// Every single-valued string goes through convertZeroLengthToNull; the name type enum is
		// stored as it is.
		ObjectFactory objF = new ObjectFactory();

		NamePersonType nameT = objF.createNamePersonType();
		nameT.setFirstName(convertZeroLengthToNull(firstName));
		nameT.setGeneralSuffix(convertZeroLengthToNull(generalSuffix));
		nameT.setLastName(convertZeroLengthToNull(lastName));
		nameT.setNamePrefix(convertZeroLengthToNull(namePrefix));
		nameT.setNameType(nameType);
		nameT.setPrecedingTitle(convertZeroLengthToNull(precTitel));

		if (nonNullNonEmpty(generationIdentifier)) {
			// Splits on each slash; for example "Jr/III" gives two entries, "Jr" and "III", and
			// "Jr/" gives only "Jr" because String.split drops trailing empty parts, while "a//b"
			// keeps an empty middle entry.
			String generationIdentifiers[] = generationIdentifier.split("/");
			for (String string : generationIdentifiers) {
				nameT.getGenerationIdentifier().add(string);
			}
		}

		// Unlike the list-valued fields around it, the middle name is kept as one string and is
		// not split.
		nameT.setMiddleName(convertZeroLengthToNull(middleName));

		if (nonNullNonEmpty(suffix)) {
			String suffixes[] = suffix.split("/");
			for (String string : suffixes) {
				nameT.getSuffix().add(string);
			}
		}

		if (nonNullNonEmpty(title)) {
			String titles[] = title.split("/");
			for (String string : titles) {
				nameT.getTitle().add(string);
			}
		}

		return nameT;
	}

	public PersonPartyType.BirthInfo generateBirthInfo(XMLGregorianCalendar birthDate, String birthCity, String birthCitySubEntity,
			ch.section11.tr.crs2.hk.CountryCodeType countryCode, String formerCountryName) {
		PersonPartyType.BirthInfo bInfo = null;

		// Without a birth date no birth info is built at all and null is returned, whatever the
		// other arguments are.
		if (Objects.nonNull(birthDate)) {
			ObjectFactory oFac = new ObjectFactory();
			bInfo = oFac.createPersonPartyTypeBirthInfo();
			bInfo.setBirthDate(birthDate);

			bInfo.setCity(convertZeroLengthToNull(birthCity));
			bInfo.setCitySubentity(convertZeroLengthToNull(birthCitySubEntity));

			PersonPartyType.BirthInfo.CountryInfo cInfo = null;
			// Country info is created only when there is a country code or a non-empty former
			// country name.
			if (Objects.nonNull(countryCode) || Objects.nonNull(convertZeroLengthToNull(formerCountryName))) {
				cInfo = oFac.createPersonPartyTypeBirthInfoCountryInfo();

				// The country code wins: when it is present the former country name is dropped, so
				// at most one of the two is set.
				if (Objects.nonNull(countryCode)) {
					cInfo.setCountryCode(countryCode);
				} else {
					cInfo.setFormerCountryName(convertZeroLengthToNull(formerCountryName));
				}
			}

			bInfo.setCountryInfo(cInfo);
		}

		return bInfo;
	}

	/**
	 * Returns null when no city is given.
	 * 
	 * @param street
	 * @param poBox
	 * @param postCode
	 * @param buildingIdentifier
	 * @param suiteIdentifier
	 * @param floorIdentifier
	 * @param countrySubentity
	 * @param city
	 * @param districtName
	 */
	public ch.section11.tr.crs2.hk.AddressFixType generateFixAddressType(String street, String poBox, String postCode,
			String buildingIdentifier, String suiteIdentifier, String floorIdentifier, String countrySubentity, String city,
			String districtName) {

		// The city is required; with a null or empty city the whole fixed address is null, even if
		// the street or post code is filled in.
		if (Objects.nonNull(city) && city.length() != 0) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs2.hk.AddressFixType address = oFac.createAddressFixType();
			address.setBuildingIdentifier(convertZeroLengthToNull(buildingIdentifier));
			address.setCity(convertZeroLengthToNull(city));
			address.setCountrySubentity(convertZeroLengthToNull(countrySubentity));
			address.setDistrictName(convertZeroLengthToNull(districtName));
			address.setFloorIdentifier(convertZeroLengthToNull(floorIdentifier));
			address.setPOB(convertZeroLengthToNull(poBox));
			address.setPostCode(convertZeroLengthToNull(postCode));
			address.setStreet(convertZeroLengthToNull(street));
			address.setSuiteIdentifier(convertZeroLengthToNull(suiteIdentifier));
			return address;
		} else {
			return null;
		}
	}

	public PersonPartyType generatePersonPartyType(
			PersonPartyType.BirthInfo birthInfo,
			Collection<? extends ch.section11.tr.crs2.hk.TINType> tinList,
			String freeAddress,
			ch.section11.tr.crs2.hk.AddressFixType fixAddress,
			ch.section11.tr.crs2.hk.CountryCodeType addressCountryCd,
			NamePersonType name,
			List<ch.section11.tr.crs2.hk.CountryCodeType> residenceCdList) {
		ObjectFactory objF = new ObjectFactory();
		PersonPartyType p = objF.createPersonPartyType();

		// The residence countries, TINs and birth info given here are used as they are, without
		// conversion.
		if (Objects.nonNull(residenceCdList)) {
			p.getResCountryCode().addAll(residenceCdList);
		}

		// The name is added without a null check, so a null name becomes a null entry in the name
		// list.
		p.getName().add(name);

		if (Objects.nonNull(tinList)) {
			p.getTIN().addAll(tinList);
		}

		p.setBirthInfo(birthInfo);

		// A free address counts only when it is non-null and non-empty, while any non-null fixed
		// address counts.
		boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
		boolean isFixAddress = fixAddress != null;
		if (isFixAddress || isFreeAddress) {

			ch.section11.tr.crs2.hk.AddressType add1 = objF.createAddressType();

			// The country code always comes first in the address content, even when
			// addressCountryCd is null; the fixed part then comes before the free-text part.
			add1.getContent().add(objF.createAddressTypeCountryCode(addressCountryCd));

			if (isFixAddress) {
				add1.getContent().add(objF.createAddressTypeAddressFix(fixAddress));
			}

			if (isFreeAddress) {
				AddressFreeType freeAddressT = objF.createAddressFreeType();
				// Free text is cut into lines of at most 150 characters, as in
				// convert(AddressType).
				List<String> lineItems = Splitter.fixedLength(150).splitToList(freeAddress);
				freeAddressT.getLine().addAll(lineItems);
				add1.getContent().add(objF.createAddressTypeAddressFree(freeAddressT));
			}
			p.getAddress().add(add1);
		}

		return p;
	}

	public CorrectableAccountReportType generateCorrectableAccountReportType(
			MonAmntType accountBalance,
			String accountNumber,
			DocSpecType docSpec,
			List<ch.section11.tr.crs2.hk.ControllingPersonType> controllingPersonList,
			List<ch.section11.tr.crs2.hk.PaymentType> paymentList,
			PersonPartyType individual,
			OrganisationPartyType organisation,
			CrsAcctHolderTypeEnumType accountHolderType,
			AcctNumberTypeEnumType accountNumberType,
			Boolean isClosed,
			Boolean isDormant,
			Boolean isUndocumented) {
		ObjectFactory oFac = new ObjectFactory();
		CorrectableAccountReportType retVal = oFac.createCorrectableAccountReportType();
		AccountHolderType accountHolder = oFac.createAccountHolderType();

		// An individual takes precedence: when one is given, the organisation, the account holder
		// type and the controlling persons are all ignored.
		if (Objects.nonNull(individual)) {
			accountHolder.setIndividual(individual);
		} else {
			accountHolder.setOrganisation(organisation);
			accountHolder.setAcctHolderType(accountHolderType);

			// Controlling persons are added only for an organisation holder, and only when the
			// list is non-null and non-empty.
			if (Objects.nonNull(controllingPersonList) && !controllingPersonList.isEmpty()) {
				retVal.getControllingPerson().addAll(controllingPersonList);
			}
		}

		retVal.setAccountBalance(accountBalance);
		retVal.setAccountHolder(accountHolder);

		// The account number element is built in every case, even when the number or any of the
		// three Boolean flags is null.
		FIAccountNumberType accountNumberT = oFac.createFIAccountNumberType();
		accountNumberT.setValue(accountNumber);
		accountNumberT.setAcctNumberType(accountNumberType);
		accountNumberT.setClosedAccount(isClosed);
		accountNumberT.setDormantAccount(isDormant);
		accountNumberT.setUndocumentedAccount(isUndocumented);

		retVal.setAccountNumber(accountNumberT);
		retVal.setDocSpec(docSpec);

		// Payments are added for both kinds of holder; a null list adds none.
		if (Objects.nonNull(paymentList)) {
			retVal.getPayment().addAll(paymentList);
		}

		return retVal;
	}

	public ch.section11.tr.crs2.hk.OrganisationINType createOrganisationINType(String in,
			ch.section11.tr.crs2.hk.CountryCodeType issuedBy, String inType) {
		ObjectFactory oFac = new ObjectFactory();
		ch.section11.tr.crs2.hk.OrganisationINType orgaIN = oFac.createOrganisationINType();
		orgaIN.setValue(convertZeroLengthToNull(in));
		orgaIN.setINType(convertZeroLengthToNull(inType));
		// Issuer and type are set before the value check, so they are thrown away with the rest of
		// the object when the value turns out null.
		orgaIN.setIssuedBy(issuedBy);

		// No identification number value: no element at all
		if (Objects.isNull(orgaIN.getValue())) {
			return null;
		}

		return orgaIN;
	}

	public OrganisationPartyType generateOrganisationPartyType(
			List<ch.section11.tr.crs2.hk.CountryCodeType> residenceCdList,
			String name,
			OECDNameTypeEnumType nameType,
			Collection<? extends ch.section11.tr.crs2.hk.OrganisationINType> inList,
			ch.section11.tr.crs2.hk.CountryCodeType addressCountryCd,
			ch.section11.tr.crs2.hk.AddressFixType fixAddress,
			String freeAddress) {
		ObjectFactory objF = new ObjectFactory();
		OrganisationPartyType p = objF.createOrganisationPartyType();

		// The residence list and the identification numbers are added as they are; a null
		// collection is skipped.
		if (Objects.nonNull(residenceCdList)) {
			p.getResCountryCode().addAll(residenceCdList);
		}

		// One name entry is added in every case, even when the name string is null or empty.
		NameOrganisationType nameT = objF.createNameOrganisationType();
		nameT.setValue(convertZeroLengthToNull(name));
		nameT.setNameType(nameType);
		p.getName().add(nameT);

		if (Objects.nonNull(inList)) {
			p.getIN().addAll(inList);
		}

		// Address handling matches generatePersonPartyType: an address is added only when there is
		// a fixed address or non-empty free text.
		boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
		boolean isFixAddress = fixAddress != null;
		if (isFixAddress || isFreeAddress) {

			ch.section11.tr.crs2.hk.AddressType add1 = objF.createAddressType();
			// The country code goes in first, then the fixed part, then the 150-character
			// free-text lines, the same order the person builder uses.
			add1.getContent().add(objF.createAddressTypeCountryCode(addressCountryCd));

			if (isFixAddress) {
				add1.getContent().add(objF.createAddressTypeAddressFix(fixAddress));
			}

			if (isFreeAddress) {
				AddressFreeType freeAddressT = objF.createAddressFreeType();
				List<String> lineItems = Splitter.fixedLength(150).splitToList(freeAddress);
				freeAddressT.getLine().addAll(lineItems);
				add1.getContent().add(objF.createAddressTypeAddressFree(freeAddressT));
			}
			p.getAddress().add(add1);
		}

		return p;
	}

}
