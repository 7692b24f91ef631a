/*
 * Converts objects of this package's input model into their counterparts in the
 * ch.section11.tr.crs model, building each target through a fresh crs ObjectFactory. The public
 * methods handle payment lists, identification numbers, controlling persons, birth info and fixed
 * addresses, and they pass work to private convert overloads that copy field by field and return
 * null for null input. Codes such as currency, country, name type and person type are mapped by
 * their string value through EnumCodes.fromValueOrNull or the target enum's fromValue. Several of
 * these mappings catch a failure, log the value and leave the field null. Calls share no state
 * beyond the logger.
 */
package ch.section11.tr.crs.cn;

import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs.CrsPaymentTypeEnumType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.TINType;
import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends BaseUtils for the nonNullNonEmpty string check used throughout.
 */
public class CNConverter extends BaseUtils {

	private static final Logger logger = LoggerFactory.getLogger(CNConverter.class);

	/**
	 * A null list gives a null result, not an empty one. Elements map one to one, so a null
	 * element becomes a null entry and the size and order of the list are kept.
	 */
	public List<ch.section11.tr.crs.PaymentType> convertPaymentList(List<PaymentType> paymentList) {
		List<ch.section11.tr.crs.PaymentType> retVal = null;
		if (Objects.nonNull(paymentList)) {
			retVal = new ArrayList<ch.section11.tr.crs.PaymentType>();
			for (PaymentType p : paymentList) {
				retVal.add(convert(p));
			}
		}
		return retVal;
	}

	private ch.section11.tr.crs.PaymentType convert(PaymentType p) {
		if (Objects.nonNull(p)) {
			ch.section11.tr.crs.ObjectFactory oFac = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.PaymentType retVal = oFac.createPaymentType();
			// Amount and type are converted independently, so either one can be null in the
			// result.
			retVal.setPaymentAmnt(convert(p.getPaymentAmnt()));
			retVal.setType(convert(p.getPaymentType()));
			return retVal;
		}
		return null;
	}

	private CrsPaymentTypeEnumType convert(PaymentTypeEnumType paymentType) {
		if (Objects.nonNull(paymentType)) {
			// The target enum's fromValue gets the source string and is not wrapped in a try, so a
			// value it rejects reaches the caller.
			return CrsPaymentTypeEnumType.fromValue(paymentType.value());
		}
		return null;
	}

	private ch.section11.tr.crs.MonAmntType convert(MonAmntType monAmnt) {
		if (Objects.nonNull(monAmnt)) {
			ch.section11.tr.crs.ObjectFactory oFac = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.MonAmntType retVal = oFac.createMonAmntType();
			retVal.setCurrCode(convert(monAmnt.getCurrCode()));
			// Only the currency code is remapped; the amount value is passed across unchanged.
			retVal.setValue(monAmnt.getValue());
			return retVal;
		}
		return null;
	}

	private ch.section11.tr.crs.CurrCodeType convert(CurrCodeType currCode) {
		ch.section11.tr.crs.CurrCodeType retVal = null;
		// A null code, or a value that fails nonNullNonEmpty, skips the lookup and yields null.
		if (Objects.nonNull(currCode) && nonNullNonEmpty(currCode.value())) {
			try {
				retVal = EnumCodes.fromValueOrNull(ch.section11.tr.crs.CurrCodeType.class, currCode.value());
			} catch (Exception e) {
				logger.error("cannot convert: {}", currCode.value());
			}
		}
		return retVal;
	}

	/**
	 * Each element becomes a TINType that carries only the issuer and value; the source's IN type
	 * is not kept, unlike convertINList. A null element becomes a null entry.
	 */
	public List<TINType> convertTINList(List<INType> tinList) {
		ArrayList<TINType> retVal = new ArrayList<TINType>();
		for (INType tin : tinList) {
			retVal.add(convertTIN(tin));
		}
		return retVal;
	}

	public List<OrganisationINType> convertINList(List<INType> tinList) {
		ArrayList<OrganisationINType> retVal = new ArrayList<OrganisationINType>();
		for (INType tin : tinList) {
			retVal.add(convert(tin));
		}
		return retVal;
	}

	private OrganisationINType convert(INType tin) {
		if (Objects.nonNull(tin)) {
			ch.section11.tr.crs.ObjectFactory oFac = new ch.section11.tr.crs.ObjectFactory();
			OrganisationINType retVal = oFac.createOrganisationINType();
			retVal.setIssuedBy(convert(tin.getIssuedBy()));
			retVal.setValue(tin.getValue());
			// The IN type is stored as the source enum's string value, or null when the source has
			// none.
			retVal.setINType(Objects.nonNull(tin.getInType()) ? tin.getInType().value() : null);
			return retVal;
		}
		return null;
	}

	private TINType convertTIN(INType tin) {
		if (Objects.nonNull(tin)) {
			ch.section11.tr.crs.ObjectFactory oFac = new ch.section11.tr.crs.ObjectFactory();
			TINType retVal = oFac.createTINType();
			retVal.setIssuedBy(convert(tin.getIssuedBy()));
			retVal.setValue(tin.getValue());
			return retVal;
		}
		return null;
	}

	/**
	 * Unlike the payment list, null input gives an empty list. Codes that convert to null are
	 * dropped, so the result can be shorter than the input: two codes where the second has no
	 * target value give one entry.
	 */
	private List<ch.section11.tr.crs.CountryCodeType> convertCountryCdList(
			List<CountryCodeType> resCountryCode) {
		ArrayList<ch.section11.tr.crs.CountryCodeType> retVal = new ArrayList<ch.section11.tr.crs.CountryCodeType>();
		if (Objects.nonNull(resCountryCode)) {
			for (CountryCodeType cc : resCountryCode) {
				ch.section11.tr.crs.CountryCodeType c = convert(cc);
				if (Objects.nonNull(c)) {
					retVal.add(c);
				}
			}
		}
		return retVal;
	}

	/**
	 * Null input gives an empty list, and null entries are skipped without leaving a gap.
	 */
	private List<ch.section11.tr.crs.NamePersonType> convertNameList(List<NamePersonType> name) {
		ArrayList<ch.section11.tr.crs.NamePersonType> retVal = new ArrayList<ch.section11.tr.crs.NamePersonType>();
		if (Objects.isNull(name)) {
			return retVal;
		}
		ch.section11.tr.crs.ObjectFactory oFac = new ch.section11.tr.crs.ObjectFactory();
		for (NamePersonType cn : name) {
			if (Objects.isNull(cn)) {
				continue;
			}

			ch.section11.tr.crs.NamePersonType n = oFac.createNamePersonType();
			if (nonNullNonEmpty(cn.getFirstName())) {
				ch.section11.tr.crs.NamePersonType.FirstName first = oFac.createNamePersonTypeFirstName();
				first.setValue(cn.getFirstName());
				n.setFirstName(first);
			}

			// Falls back to nameCN when lastName fails the check. For example, an empty lastName
			// with nameCN set gives a LastName holding the nameCN text.
			String lastName = nonNullNonEmpty(cn.getLastName()) ? cn.getLastName() : cn.getNameCN();
			if (nonNullNonEmpty(lastName)) {
				ch.section11.tr.crs.NamePersonType.LastName last = oFac.createNamePersonTypeLastName();
				last.setValue(lastName);
				n.setLastName(last);
			}

			if (nonNullNonEmpty(cn.getNamePrefix())) {
				ch.section11.tr.crs.NamePersonType.NamePrefix prefix = oFac.createNamePersonTypeNamePrefix();
				prefix.setValue(cn.getNamePrefix());
				n.setNamePrefix(prefix);
			}

			// Middle names that fail the check are skipped; the others keep their order.
			for (String middle : cn.getMiddleName()) {
				if (nonNullNonEmpty(middle)) {
					ch.section11.tr.crs.NamePersonType.MiddleName m = oFac.createNamePersonTypeMiddleName();
					m.setValue(middle);
					n.getMiddleName().add(m);
				}
			}

			// These fields are passed over as they are, without the blank filtering used for the
			// names above.
			n.setPrecedingTitle(cn.getPrecedingTitle());
			n.setGeneralSuffix(cn.getGeneralSuffix());
			n.getTitle().addAll(cn.getTitle());
			n.getGenerationIdentifier().addAll(cn.getGenerationIdentifier());
			n.getSuffix().addAll(cn.getSuffix());

			if (Objects.nonNull(cn.getNameType())) {
				try {
					// On a failed lookup the error is logged and the name is still added, just
					// without a type.
					n.setNameType(ch.section11.tr.crs.OECDNameTypeEnumType.fromValue(cn.getNameType().value()));
				} catch (Exception e) {
					logger.error("cannot convert name type: {}", cn.getNameType().value());
				}
			}

			// Each non-null source name yields one target name, even when none of its fields were
			// set.
			retVal.add(n);
		}
		return retVal;
	}

	/**
	 * Null input gives an empty list. Address elements that end up with no content are left out.
	 */
	private List<ch.section11.tr.crs.AddressType> convertAddrList(List<AddressType> address) {
		ArrayList<ch.section11.tr.crs.AddressType> retVal = new ArrayList<ch.section11.tr.crs.AddressType>();
		if (Objects.isNull(address)) {
			return retVal;
		}
		ch.section11.tr.crs.ObjectFactory oFac = new ch.section11.tr.crs.ObjectFactory();
		for (AddressType cn : address) {
			if (Objects.isNull(cn)) {
				continue;
			}
			ch.section11.tr.crs.AddressType a = oFac.createAddressType();

			// When present, the country code is added as the first content element, before any
			// fixed or free address.
			if (nonNullNonEmpty(cn.getCountryCode())) {
				try {
					a.getContent().add(oFac.createAddressTypeCountryCode(
							EnumCodes.fromValueOrNull(ch.section11.tr.crs.CountryCodeType.class, cn.getCountryCode())));
				} catch (Exception e) {
					logger.error("cannot convert address country code: {}", cn.getCountryCode());
				}
			}

			// a fixed address is only kept when it has a city; without city and free text fall back to the CN address
			AddressFixType fix = null;
			String free = null;
			if (Objects.nonNull(cn.getAddressEN())) {
				fix = convert(cn.getAddressEN().getAddressFixEN());
				free = cn.getAddressEN().getAddressFreeEN();
			}
			// The CN address is used only when EN gave neither a fixed address with a city nor
			// free text. It then replaces both fix and free, even if the CN parts are null. For
			// example, EN free text with no EN city keeps the EN data, and only the free text is
			// emitted.
			if ((Objects.isNull(fix) || !nonNullNonEmpty(fix.getCity())) && !nonNullNonEmpty(free)) {
				if (Objects.nonNull(cn.getAddressCN())) {
					fix = convert(cn.getAddressCN().getAddressFixCN());
					free = cn.getAddressCN().getAddressFreeCN();
				}
			}

			// A fixed address without a city is not emitted, even if its other fields are filled.
			if (Objects.nonNull(fix) && nonNullNonEmpty(fix.getCity()))
				a.getContent().add(oFac.createAddressTypeAddressFix(fix));
			if (nonNullNonEmpty(free))
				a.getContent().add(oFac.createAddressTypeAddressFree(free));

			if (Objects.nonNull(cn.getLegalAddressType())) {
				try {
					a.setLegalAddressType(ch.section11.tr.crs.OECDLegalAddressTypeEnumType.fromValue(cn.getLegalAddressType().value()));
				} catch (Exception e) {
					logger.error("cannot convert legal address type: {}", cn.getLegalAddressType().value());
				}
			}
			// An element with no country code, fixed address or free text is dropped, together
			// with any legal address type set on it.
			if (!a.getContent().isEmpty())
				retVal.add(a);
		}
		return retVal;
	}

	/**
	 * Birth date and city are copied directly. Only the country info needs a nested conversion.
	 */
	public ch.section11.tr.crs.PersonPartyType.BirthInfo convert(BirthInfoType birthInfo) {
		if (Objects.nonNull(birthInfo)) {
			ch.section11.tr.crs.ObjectFactory oFac = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.PersonPartyType.BirthInfo retVal = oFac.createPersonPartyTypeBirthInfo();
			retVal.setBirthDate(birthInfo.getBirthDate());
			retVal.setCity(birthInfo.getCity());
			retVal.setCountryInfo(convert(birthInfo.getCountryInfo()));
			return retVal;
		}
		return null;
	}

	private ch.section11.tr.crs.PersonPartyType.BirthInfo.CountryInfo convert(BirthInfoType.CountryInfo countryInfo) {
		if (Objects.nonNull(countryInfo)) {
			ch.section11.tr.crs.ObjectFactory oFac = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.PersonPartyType.BirthInfo.CountryInfo retVal = oFac.createPersonPartyTypeBirthInfoCountryInfo();
			// A country code that fails to map leaves it null, while the former country name is
			// still kept.
			retVal.setCountryCode(convert(countryInfo.getCountryCode()));
			retVal.setFormerCountryName(countryInfo.getFormerCountryName());
			return retVal;
		}
		return null;
	}

	/**
	 * Unlike the currency overload there is no blank-value check; any exception from the lookup is
	 * logged and null is returned.
	 */
	private ch.section11.tr.crs.CountryCodeType convert(CountryCodeType countryCode) {
		ch.section11.tr.crs.CountryCodeType retVal = null;
		if (Objects.nonNull(countryCode)) {
			try {
				retVal = EnumCodes.fromValueOrNull(ch.section11.tr.crs.CountryCodeType.class, countryCode.value());
			} catch (Exception e) {
				logger.error("cannot conver country code: {}", countryCode.value());
			}
		}
		return retVal;
	}

	public ch.section11.tr.crs.OrganisationPartyType convert(OrganisationPartyType orga) {
		return null;
	}

	/**
	 * Same null handling as the payment list: a null list gives null, and null elements become
	 * null entries.
	 */
	public List<ch.section11.tr.crs.ControllingPersonType> convertCtrlPersList(List<ControllingPersonType> controllingPersonList) {
		List<ch.section11.tr.crs.ControllingPersonType> retVal = null;
		if (Objects.nonNull(controllingPersonList)) {
			retVal = new ArrayList<ch.section11.tr.crs.ControllingPersonType>();
			for (ControllingPersonType cp : controllingPersonList) {
				retVal.add(convert(cp));
			}
		}
		return retVal;
	}

	private ch.section11.tr.crs.ControllingPersonType convert(ControllingPersonType cp) {
		ch.section11.tr.crs.ControllingPersonType retVal = null;
		if (Objects.nonNull(cp)) {
			ch.section11.tr.crs.ObjectFactory oFac = new ch.section11.tr.crs.ObjectFactory();
			retVal = oFac.createControllingPersonType();
			// The controlling-person type lookup is not wrapped in a try, so any exception from it
			// reaches the caller.
			retVal.setCtrlgPersonType(convert(cp.getCtrlgPersonType()));

			// All personal data goes into one PersonPartyType. The name and address helpers return
			// empty lists for null input. Residence and nationality both use convertCountryCdList,
			// which drops codes that do not map.
			ch.section11.tr.crs.PersonPartyType indi = oFac.createPersonPartyType();
			indi.setBirthInfo(convert(cp.getBirthInfo()));
			indi.getName().addAll(convertNameList(cp.getName()));
			indi.getAddress().addAll(convertAddrList(cp.getAddress()));
			indi.getTIN().addAll(convertTINList(cp.getTIN()));
			indi.getResCountryCode().addAll(convertCountryCdList(cp.getResCountryCode()));
			indi.getNationality().addAll(convertCountryCdList(cp.getNationality()));
			indi.setExplanation(cp.getExplanation());

			retVal.setIndividual(indi);
		}

		return retVal;
	}

	private CrsCtrlgPersonTypeEnumType convert(CtrlgPersonTypeType ctrlgPersonType) {
		if (Objects.nonNull(ctrlgPersonType)) {
			return EnumCodes.fromValueOrNull(CrsCtrlgPersonTypeEnumType.class, ctrlgPersonType.value());
		}
		return null;
	}

	/**
	 * Maps nine fields of the EN fixed address; the city comes from cityEN.
	 */
	public AddressFixType convert(AddressFixENType enFixAddress) {
		AddressFixType retVal = null;
		if (Objects.nonNull(enFixAddress)) {
			ch.section11.tr.crs.ObjectFactory oFac = new ch.section11.tr.crs.ObjectFactory();
			retVal = oFac.createAddressFixType();
			retVal.setBuildingIdentifier(enFixAddress.getBuildingIdentifier());
			retVal.setCity(enFixAddress.getCityEN());
			retVal.setCountrySubentity(enFixAddress.getCountrySubentity());
			retVal.setDistrictName(enFixAddress.getDistrictName());
			retVal.setFloorIdentifier(enFixAddress.getFloorIdentifier());
			retVal.setPOB(enFixAddress.getPOB());
			retVal.setPostCode(enFixAddress.getPostCode());
			retVal.setStreet(enFixAddress.getStreet());
			retVal.setSuiteIdentifier(enFixAddress.getSuiteIdentifier());
		}
		return retVal;
	}

	/**
	 * Only city, district, post code and province (as the country subentity) are mapped. Street,
	 * building, floor, suite and POB stay unset, so a CN fallback carries less detail than an EN
	 * address.
	 */
	public AddressFixType convert(AddressFixCNType cnFixAddress) {
		AddressFixType retVal = null;
		if (Objects.nonNull(cnFixAddress)) {
			ch.section11.tr.crs.ObjectFactory oFac = new ch.section11.tr.crs.ObjectFactory();
			retVal = oFac.createAddressFixType();
			retVal.setCity(cnFixAddress.getCityCN());
			retVal.setDistrictName(cnFixAddress.getDistrictName());
			retVal.setPostCode(cnFixAddress.getPostCode());
			retVal.setCountrySubentity(cnFixAddress.getProvince());
		}
		return retVal;
	}

}
