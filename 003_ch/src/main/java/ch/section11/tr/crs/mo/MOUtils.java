/*
 * Builds MO account report objects from flat values through the generated ObjectFactory and passes
 * most strings through convertZeroLengthToNull from BaseUtils. The small builders produce the
 * parts: payments, TINs, person names, birth info, fixed addresses and organisation INs.
 * generatePersonPartyType and generateOrganisationPartyType combine these parts into party
 * records. generateCorrectableAccountReportType then places a party, a DocSpec and payments into
 * the account report. Several builders return null instead of a half-filled object when a key
 * value is absent, so callers must be ready for null. The class keeps no state apart from its
 * logger, and each call creates a fresh ObjectFactory.
 */
package ch.section11.tr.crs.mo;

import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.mo.AccountHolderType;
import ch.section11.tr.mo.AcctNumberTypeEnumType;
import ch.section11.tr.mo.AddressFixType;
import ch.section11.tr.mo.AddressFreeType;
import ch.section11.tr.mo.AddressType;
import ch.section11.tr.mo.BirthInfoType;
import ch.section11.tr.mo.ControllingPersonType;
import ch.section11.tr.mo.CorrectableAccountReportType;
import ch.section11.tr.mo.CountryInfoType;
import ch.section11.tr.mo.CrsAcctHolderTypeEnumType;
import ch.section11.tr.mo.CrsPaymentTypeEnumType;
import ch.section11.tr.mo.DocSpecType;
import ch.section11.tr.mo.FIAccountNumberType;
import ch.section11.tr.mo.MonAmntType;
import ch.section11.tr.mo.NameOrganisationType;
import ch.section11.tr.mo.NamePersonType;
import ch.section11.tr.mo.OECDNameTypeEnumType;
import ch.section11.tr.mo.ObjectFactory;
import ch.section11.tr.mo.OrganisationINType;
import ch.section11.tr.mo.OrganisationPartyType;
import ch.section11.tr.mo.PaymentType;
import ch.section11.tr.mo.PersonPartyType;
import ch.section11.tr.mo.TINType;
import ch.section11.tr.util.BaseUtils;

import com.google.common.base.Splitter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MOUtils extends BaseUtils {

	private static final Logger logger = LoggerFactory.getLogger(MOUtils.class);

	public PaymentType generatePaymentType(CrsPaymentTypeEnumType paymentType, BigDecimal amount, CurrCodeType currencyCode) {
	    ObjectFactory oFac = new ObjectFactory();

	    PaymentType payment = oFac.createPaymentType();
	    payment.setType(paymentType);

	    MonAmntType amountValue = oFac.createMonAmntType();
	    amountValue.setCurrCode(currencyCode);
	    // Rounds to two decimal places, half up: 10.005 becomes 10.01 and 7.1 becomes 7.10. A null
	    // amount is stored as null.
	    if (amount != null) {
	    	amount = amount.setScale(2, RoundingMode.HALF_UP);
	    }
	    amountValue.setValue(amount);
	    payment.setPaymentAmnt(amountValue);

	    return payment;
	}

	public TINType generateCrsTinType(String value, String issuedBy) {
	    ObjectFactory oFac = new ObjectFactory();

	    TINType retVal = oFac.createTINType();
	    CountryCodeType issuedByT = null;

	    // Any exception from the country code conversion, such as one for a code the enum does not
	    // know, is logged. The TIN is then built without an issuing country rather than failing
	    // the whole record.
	    try {
	    	issuedByT = CountryCodeType.fromValue(issuedBy);
	    } catch (Exception e) {
	    	logger.error("Error converting issued by country code:{}", issuedBy);
	    }

	    retVal.setValue(convertZeroLengthToNull(value));
	    retVal.setIssuedBy(issuedByT);
	    return retVal;
	}

	public final NamePersonType generateNamePersonType(String firstName, String generalSuffix, String lastName, String namePrefix,
	    		OECDNameTypeEnumType nameType, String precTitel, String generationIdentifier, String middleName, String suffix, String title) {

		ObjectFactory objF = new ObjectFactory();
	    NamePersonType nameT = objF.createNamePersonType();

	    nameT.setFirstName(convertZeroLengthToNull(firstName));
	    nameT.setGeneralSuffix(convertZeroLengthToNull(generalSuffix));
	    nameT.setLastName(convertZeroLengthToNull(lastName));
	    nameT.setNamePrefix(convertZeroLengthToNull(namePrefix));
	    nameT.setNameType(nameType);
	    nameT.setPrecedingTitle(convertZeroLengthToNull(precTitel));

		// Generation identifiers, suffixes and titles each accept several values joined by "/",
		// and each value becomes a separate list entry: "Jr/III" becomes "Jr" and "III".
		// String.split drops trailing empty pieces, so "Jr/" yields one entry.
		if (nonNullNonEmpty(generationIdentifier)) {
			String[] generationIdentifiers = generationIdentifier.split("/");
			for (String string : generationIdentifiers) {
			nameT.getGenerationIdentifier().add(string);
			}
		}

	    nameT.setMiddleName(convertZeroLengthToNull(middleName));

		if (nonNullNonEmpty(suffix)) {
			String[] suffixes = suffix.split("/");
			for (String string : suffixes) {
			nameT.getSuffix().add(string);
			}
		}

		if (nonNullNonEmpty(title)) {
			String[] titles = title.split("/");
			for (String string : titles) {
			nameT.getTitle().add(string);
			}
		}

	    return nameT;
	}

	public BirthInfoType generateBirthInfo(XMLGregorianCalendar birthDate, String birthCity, String birthCitySubEntity,
			CountryCodeType countryCode, String formerCountryName) {
		// Without a birth date no birth info is built and null is returned, whatever the other
		// arguments hold.
		BirthInfoType bInfo = null;

		if (Objects.nonNull(birthDate)) {
			ObjectFactory oFac = new ObjectFactory();

			bInfo = oFac.createBirthInfoType();
			bInfo.setBirthDate(birthDate);
			bInfo.setCity(convertZeroLengthToNull(birthCity));
			bInfo.setCitySubentity(convertZeroLengthToNull(birthCitySubEntity));
			CountryInfoType cInfo = null;
			// Country info is created only when a country code or a former country name is given.
			// A country code wins, and the former name is then ignored.
			if (Objects.nonNull(countryCode) || Objects.nonNull(convertZeroLengthToNull(formerCountryName))) {
				cInfo = oFac.createCountryInfoType();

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

	public AddressFixType generateFixAddressType(String street, String poBox, String postCode, String buildingIdentifier, String suiteIdentifier,
	    		String floorIdentifier, String countrySubentity, String city, String districtName) {

		// A missing or empty city makes the whole fixed address null, even if other parts are
		// filled.
		if (city == null || city.length() == 0) {
			return null;
		}

	    ObjectFactory oFac = new ObjectFactory();

	    AddressFixType address = oFac.createAddressFixType();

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
	}

	public PersonPartyType generatePersonPartyType (BirthInfoType birthInfo, Collection<? extends TINType> tinList,
			String freeAddress, AddressFixType fixAddress, CountryCodeType addressCountryCd, NamePersonType name,
			CountryCodeType residenceCd) {

		ObjectFactory objF = new ObjectFactory();
		PersonPartyType p = objF.createPersonPartyType();

		p.getResCountryCode().add(residenceCd);

		p.getName().add(name);

		if (Objects.nonNull(tinList)) {
			p.getTIN().addAll(tinList);
		}

		p.setBirthInfo(birthInfo);

		// At most one address entry is built. It starts with the country code, then the fixed
		// address, then the free address, and each of the last two is added only when present.
		boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
		boolean isFixAddress = fixAddress != null;

		if (isFixAddress || isFreeAddress) {
			AddressType add2 = objF.createAddressType();

			add2.getContent().add(objF.createAddressTypeCountryCode(addressCountryCd));
			if (isFixAddress) {
				add2.getContent().add(objF.createAddressTypeAddressFix(fixAddress));
			}

			if (isFreeAddress) {
				AddressFreeType freeAddressT = objF.createAddressFreeType();

				// The free-form address is cut into lines of at most 150 characters: a
				// 320-character address becomes lines of 150, 150 and 20 characters.
				List<String> lineItems = Splitter.fixedLength(150).splitToList(freeAddress);

				freeAddressT.getLine().addAll(lineItems);

				add2.getContent().add(objF.createAddressTypeAddressFree(freeAddressT));
			}

			p.getAddress().add(add2);
		}

		return p;
	}

	/**
	 * Delegates with null v14 fields, so the v14 block of the full overload is skipped and none of
	 * those fields are set on the report.
	 */
	public CorrectableAccountReportType generateCorrectableAccountReportType(MonAmntType accountBalance, String accountNumber,
			DocSpecType docSpec, List<ControllingPersonType> controllingPersonList, List<PaymentType> paymentList,
			PersonPartyType individual, OrganisationPartyType organisation,
			CrsAcctHolderTypeEnumType accountHolderType, AcctNumberTypeEnumType accountNumberType,
			Boolean isClosed, Boolean isDormant, Boolean isUndocumented) {
		// Just an overload that doesn't take the v14 fields for
		// when you're not populating the v14 fields
		return generateCorrectableAccountReportType(accountBalance,
				accountNumber,
				docSpec,
				controllingPersonList,
				paymentList,
				individual,
				organisation,
				accountHolderType,
				accountNumberType,
				isClosed,
				isDormant,
				isUndocumented,
				null);
	}

	public CorrectableAccountReportType generateCorrectableAccountReportType(MonAmntType accountBalance, String accountNumber,
			DocSpecType docSpec, List<ControllingPersonType> controllingPersonList, List<PaymentType> paymentList,
			PersonPartyType individual, OrganisationPartyType organisation,
			CrsAcctHolderTypeEnumType accountHolderType, AcctNumberTypeEnumType accountNumberType,
			Boolean isClosed, Boolean isDormant, Boolean isUndocumented, MoAccountReportV14Fields v14Fields) {

		ObjectFactory oFac = new ObjectFactory();
		CorrectableAccountReportType retVal = oFac.createCorrectableAccountReportType();
		AccountHolderType accountHolder = oFac.createAccountHolderType();

		// An individual holder takes precedence. The organisation, the account holder type and the
		// controlling persons are used only when individual is null and are otherwise ignored.
		if (Objects.nonNull(individual)) {
			accountHolder.setIndividual(individual);
		} else {
			accountHolder.setOrganisation(organisation);
			accountHolder.setAcctHolderType(accountHolderType);
			if (Objects.nonNull(controllingPersonList) && !controllingPersonList.isEmpty()) {
				retVal.getControllingPerson().addAll(controllingPersonList);
			}
		}

		retVal.setAccountBalance(accountBalance);
		retVal.setAccountHolder(accountHolder);

		FIAccountNumberType accountNumberT = oFac.createFIAccountNumberType();
		accountNumberT.setValue(accountNumber);
		accountNumberT.setAcctNumberType(accountNumberType);
		accountNumberT.setClosedAccount(isClosed);
		accountNumberT.setDormantAccount(isDormant);
		accountNumberT.setUndocumentedAccount(isUndocumented);

		retVal.setAccountNumber(accountNumberT);

		retVal.setDocSpec(docSpec);
		if (Objects.nonNull(paymentList)) {
			retVal.getPayment().addAll(paymentList);
		}

		// selfCert is copied even when it is null. Equity interest types are appended only when
		// the list has entries, and getEquityInterestType never returns null. The joint account
		// number is unboxed to int, so a joint account element is created only when that number is
		// non-null.
		if (Objects.nonNull(v14Fields)) {
			accountHolder.setSelfCert(v14Fields.getSelfCert());

			if (!v14Fields.getEquityInterestType().isEmpty()) {
				accountHolder.getEquityInterestType().addAll(v14Fields.getEquityInterestType());
			}

			retVal.setDDProcedure(v14Fields.getDDProcedure());
			retVal.setAccountType(v14Fields.getAccountType());

			if (Objects.nonNull(v14Fields.getJointAccountNumber())) {
				CorrectableAccountReportType.JointAccount jointAccount = oFac.createCorrectableAccountReportTypeJointAccount();
				jointAccount.setNumber(v14Fields.getJointAccountNumber().intValue());
				retVal.setJointAccount(jointAccount);
			}
		}

		return retVal;
	}

	public OrganisationINType createOrganisationINType(String in, CountryCodeType issuedBy, String inType) {
	    ObjectFactory oFac = new ObjectFactory();

	    OrganisationINType orgaIN = oFac.createOrganisationINType();

	    orgaIN.setValue(convertZeroLengthToNull(in));
	    orgaIN.setINType(convertZeroLengthToNull(inType));
	    orgaIN.setIssuedBy(issuedBy);

	    // The IN is returned only when its stored value is non-null, so callers get null instead
	    // of an IN without a value.
	    if (Objects.isNull(orgaIN.getValue())) {
	    	return null;
	    }

	    return orgaIN;
	}

	public OrganisationPartyType generateOrganisationPartyType(CountryCodeType residenceCd, String name, OECDNameTypeEnumType nameType,
			Collection<? extends OrganisationINType> inList, CountryCodeType addressCountryCd, AddressFixType fixAddress, String freeAddress) {

		ObjectFactory objF = new ObjectFactory();
		OrganisationPartyType p = objF.createOrganisationPartyType();

		// Follows the same layout as generatePersonPartyType: one residence code, one name entry,
		// an optional IN list and the same single-address structure with 150-character free lines.
		p.getResCountryCode().add(residenceCd);

		NameOrganisationType nameT = objF.createNameOrganisationType();
		nameT.setValue(convertZeroLengthToNull(name));
		nameT.setNameType(nameType);

		p.getName().add(nameT);

		if (Objects.nonNull(inList)) {
			p.getIN().addAll(inList);
		}


		boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
		boolean isFixAddress = fixAddress != null;

		if (isFixAddress || isFreeAddress) {
			AddressType add2 = objF.createAddressType();

			add2.getContent().add(objF.createAddressTypeCountryCode(addressCountryCd));
			if (isFixAddress) {
				add2.getContent().add(objF.createAddressTypeAddressFix(fixAddress));
			}

			if (isFreeAddress) {
				AddressFreeType freeAddressT = objF.createAddressFreeType();

				List<String> lineItems = Splitter.fixedLength(150).splitToList(freeAddress);

				freeAddressT.getLine().addAll(lineItems);

				add2.getContent().add(objF.createAddressTypeAddressFree(freeAddressT));
			}

			p.getAddress().add(add2);
		}


		return p;
	}

}
