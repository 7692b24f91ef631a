/*
 * Builds the JAXB objects of a FATCA OECD report and turns a saved report file into a correction
 * of itself. The builders keep no state: each creates its own ObjectFactory and returns a new
 * object. In a typical build, TINs and fix addresses are made first, then passed into the party
 * builders, and account and pool reports get a DocSpec from createDocSpecType. The second path
 * unmarshals a file with loadFatcaOecdFile. generateReportfromFile then moves the message id and
 * each DocRefId into the correction fields. Empty strings become null through
 * convertZeroLengthToNull, so optional elements stay unset.
 */
package de.obleria.xml;

import ch.section11.tr.xml.XMLUtils;

import de.obleria.ideasy.fatca.AccountHolderType;
import de.obleria.ideasy.fatca.AddressFixType;
import de.obleria.ideasy.fatca.AddressType;
import de.obleria.ideasy.fatca.CorrectableAccountReportType;
import de.obleria.ideasy.fatca.CorrectableOrganisationPartyType;
import de.obleria.ideasy.fatca.CorrectablePoolReportType;
import de.obleria.ideasy.fatca.CountryCodeType;
import de.obleria.ideasy.fatca.CurrCodeType;
import de.obleria.ideasy.fatca.DocSpecType;
import de.obleria.ideasy.fatca.FATCAOECD;
import de.obleria.ideasy.fatca.FatcaAcctPoolReportTypeEnumType;
import de.obleria.ideasy.fatca.FatcaDocTypeIndicEnumType;
import de.obleria.ideasy.fatca.FatcaPaymentTypeEnumType;
import de.obleria.ideasy.fatca.FatcaType;
import de.obleria.ideasy.fatca.MessageSpecType;
import de.obleria.ideasy.fatca.MessageTypeEnumType;
import de.obleria.ideasy.fatca.MonAmntType;
import de.obleria.ideasy.fatca.NameOrganisationType;
import de.obleria.ideasy.fatca.NamePersonType;
import de.obleria.ideasy.fatca.ObjectFactory;
import de.obleria.ideasy.fatca.OrganisationPartyType;
import de.obleria.ideasy.fatca.PaymentType;
import de.obleria.ideasy.fatca.PersonPartyType;
import de.obleria.ideasy.fatca.TINType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields, so one instance can serve any number of builds; the only shared member
 * is the static logger.
 */
public class Form8966Utils {

	/**
	 * Logs parse and load failures; these methods report problems here or through a caller's
	 * StringBuilder, and throw none of the exceptions they catch.
	 */
	static final Logger logger = LoggerFactory.getLogger(Form8966Utils.class);

	/**
	 * Returns null unless city is non-null and non-empty, whatever the other fields hold; for
	 * example street "Main 1" with city "" gives null. Otherwise each empty field is stored as
	 * null rather than as an empty element value.
	 */
	public final AddressFixType generateFixAddressType(String street,
			String poBox, String postCode, String buildingIdentifier,
			String suiteIdentifier, String floorIdentifier,
			String countrySubentity, String city, String districtName) {
		AddressFixType address = null;
		if (city != null && city.length() != 0) // at least city needs to be
												// filled
		{
			ObjectFactory oFac = new ObjectFactory();
			address = oFac.createAddressFixType();
			address.setBuildingIdentifier(convertZeroLengthToNull(buildingIdentifier));
			address.setCity(convertZeroLengthToNull(city));
			address.setCountrySubentity(convertZeroLengthToNull(countrySubentity));
			address.setDistrictName(convertZeroLengthToNull(districtName));
			address.setFloorIdentifier(convertZeroLengthToNull(floorIdentifier));
			address.setPOB(convertZeroLengthToNull(poBox));
			address.setPostCode(convertZeroLengthToNull(postCode));
			address.setStreet(convertZeroLengthToNull(street));
			address.setSuiteIdentifier(convertZeroLengthToNull(suiteIdentifier));
		}
		return address;
	}

	/**
	 * Produces a DocRefId in the form <GIIN>.<unique report id>, using '.'
	 * (period) as the delimiter between the GIIN portion and the report id
	 * portion. Returns null if no GIIN is given.
	 */
	public String generateDocRefId(String giin) {
		String retVal = null;
		if (giin != null) {
			// Each call appends a fresh random UUID in upper case, so two calls with GIIN "ABC"
			// give "ABC.<uuid1>" and "ABC.<uuid2>", never the same id.
			retVal = giin
					+ "."
					+ UUID.randomUUID().toString().toUpperCase()
							.toUpperCase();
		}
		return retVal;
	}

	/**
	 * Creates an organisation party without a residence country code.
	 */
	public final OrganisationPartyType generateOrganisationPartyType(
			String name, CountryCodeType addressCountryCd, String freeAddress,
			AddressFixType fixAddress, List<TINType> tinList) {
		// Passes null as the residence country to the six-argument overload.
		return generateOrganisationPartyType(name, addressCountryCd,
				freeAddress, fixAddress, tinList, null);
	}

	/**
	 * Creates an organisation party with a fix and/or free address entry and
	 * the given TINs.
	 */
	public final OrganisationPartyType generateOrganisationPartyType(
			String name, CountryCodeType addressCountryCd, String freeAddress,
			AddressFixType fixAddress, List<TINType> tinList,
			CountryCodeType resCountryCode) {
		ObjectFactory oFac = new ObjectFactory();
		OrganisationPartyType party = oFac.createOrganisationPartyType();
		NameOrganisationType nameT = oFac.createNameOrganisationType();
		nameT.setValue(name);
		party.getName().add(nameT);
		AddressType add1;
		// A free address counts only when non-empty, a fix address whenever non-null; with both,
		// the party gets two Address entries with the fix one first, and with neither it gets
		// none.
		boolean isFreeAddress = (freeAddress != null && freeAddress.length() > 0);
		boolean isFixAddress = (fixAddress != null);
		if (isFixAddress) {
			add1 = oFac.createAddressType();
			add1.getContent().add(
					oFac.createAddressTypeCountryCode(addressCountryCd));
			add1.getContent().add(
					oFac.createAddressTypeAddressFix(fixAddress));
			party.getAddress().add(add1);

		}
		if (isFreeAddress) {
			add1 = oFac.createAddressType();
			add1.getContent().add(
					oFac.createAddressTypeCountryCode(addressCountryCd));
			add1.getContent().add(
					oFac.createAddressTypeAddressFree(freeAddress));
			party.getAddress().add(add1);
		}

		// A null or empty list leaves the TIN list empty.
		if (tinList != null && tinList.size() > 0) {
			party.getTIN().addAll(tinList);
		}

		// The residence code is added without a check, so the list always holds exactly one entry.
		party.getResCountryCode().add(resCountryCode);

		return party;

	}

	/**
	 * A null date gives a null BirthInfo, which genertePersonPartyType then stores as is, leaving
	 * the element unset.
	 */
	public final PersonPartyType.BirthInfo createBirthInfo(
			XMLGregorianCalendar birthDate) {
		PersonPartyType.BirthInfo bInfo = null;
		if (birthDate != null) {
			bInfo = new PersonPartyType.BirthInfo();
			bInfo.setBirthDate(birthDate);
		}
		return bInfo;

	}

	public final PersonPartyType genertePersonPartyType(String firstName,
			String lastName, PersonPartyType.BirthInfo birthInfo,
			CountryCodeType addressCountryCd, String freeAddress,
			AddressFixType fixAddress, List<TINType> tinList) {
		// The person overloads chain: this one adds a null residence country, the next adds a null
		// middle name, and the nine-argument version does the work.
		return genertePersonPartyType(firstName, lastName, birthInfo,
				addressCountryCd, freeAddress, fixAddress, tinList, null);
	}

	/**
	 * Creates a person party without a middle name.
	 */
	public final PersonPartyType genertePersonPartyType(String firstName,
			String lastName, PersonPartyType.BirthInfo birthInfo,
			CountryCodeType addressCountryCd, String freeAddress,
			AddressFixType fixAddress, List<TINType> tinList,
			CountryCodeType resCountryCode) {
		return genertePersonPartyType(firstName, null, lastName, birthInfo,
				addressCountryCd, freeAddress, fixAddress, tinList,
				resCountryCode);
	}

	public final PersonPartyType genertePersonPartyType(String firstName,
			String middleName, String lastName, PersonPartyType.BirthInfo birthInfo,
			CountryCodeType addressCountryCd, String freeAddress,
			AddressFixType fixAddress, List<TINType> tinList,
			CountryCodeType resCountryCode) {

		ObjectFactory oFac = new ObjectFactory();
		PersonPartyType party = oFac.createPersonPartyType();
		NamePersonType nameType = oFac.createNamePersonType();
		NamePersonType.FirstName firstNameT = oFac.createNamePersonTypeFirstName();
		firstNameT.setValue(firstName);
		NamePersonType.LastName lastNameT = oFac.createNamePersonTypeLastName();
		lastNameT.setValue(lastName);

		// The middle name is added only when non-null and non-empty; a null or "" value leaves the
		// MiddleName list empty.
		if (Objects.nonNull(middleName) && !middleName.isEmpty()) {
			NamePersonType.MiddleName middleNameT = oFac.createNamePersonTypeMiddleName();
			middleNameT.setValue(middleName);
			nameType.getMiddleName().add(middleNameT);
		}

		nameType.setFirstName(firstNameT);
		nameType.setLastName(lastNameT);

		party.getName().add(nameType);

		// As in the organisation builder, the residence code is added unconditionally, here before
		// the addresses.
		party.getResCountryCode().add(resCountryCode);
		AddressType add2;
		// Same address rules as for organisations: fix entry first, free entry second, each
		// carrying the same address country code.
		boolean isFreeAddress = (freeAddress != null && freeAddress.length() > 0);
		boolean isFixAddress = (fixAddress != null);
		if (isFixAddress) {
			add2 = oFac.createAddressType();
			add2.getContent().add(
					oFac.createAddressTypeCountryCode(addressCountryCd));
			add2.getContent().add(
					oFac.createAddressTypeAddressFix(fixAddress));
			party.getAddress().add(add2);

		}
		if (isFreeAddress) {
			add2 = oFac.createAddressType();
			add2.getContent().add(
					oFac.createAddressTypeCountryCode(addressCountryCd));
			add2.getContent().add(
					oFac.createAddressTypeAddressFree(freeAddress));
			party.getAddress().add(add2);
		}

		if (tinList != null && tinList.size() > 0) {
			party.getTIN().addAll(tinList);
		}

		party.setBirthInfo(birthInfo);

		return party;

	}

	/**
	 * Both collections are copied with addAll, so they must not be null; empty collections leave
	 * Payment and SubstantialOwner empty.
	 */
	public final CorrectableAccountReportType generateCorrectableAccountReportType(
			String accountNumber, AccountHolderType accountHolderT,
			MonAmntType accountBalance,
			Collection<? extends PaymentType> paymentsList,
			Collection<? extends PersonPartyType> substantialOwnerList,
			DocSpecType docSpec) {
		CorrectableAccountReportType report = null;

		ObjectFactory oFac = new ObjectFactory();
		report = oFac.createCorrectableAccountReportType();

		report.setAccountBalance(accountBalance);
		report.setAccountHolder(accountHolderT);
		report.setAccountNumber(accountNumber);
		report.setDocSpec(docSpec);

		report.getPayment().addAll(paymentsList);
		report.getSubstantialOwner().addAll(substantialOwnerList);

		return report;

	}

	/**
	 * Unlike the party builders, this one always adds exactly one free-address entry, even when
	 * freeAddress is null or empty. The TIN is added only when non-empty and never gets an issuing
	 * country.
	 */
	public final PersonPartyType generateSubstantialOwner_Short(String firstName,
			String lastName, String tin, CountryCodeType addressCountryCd,
			String freeAddress) {
		ObjectFactory oFac = new ObjectFactory();
		PersonPartyType owner = oFac.createPersonPartyType();
		NamePersonType nameType = oFac.createNamePersonType();
		NamePersonType.FirstName firstNameT = oFac.createNamePersonTypeFirstName();
		firstNameT.setValue(firstName);
		NamePersonType.LastName lastNameT = oFac.createNamePersonTypeLastName();
		lastNameT.setValue(lastName);
		nameType.setFirstName(firstNameT);
		nameType.setLastName(lastNameT);
		owner.getName().add(nameType);

		AddressType add1;
		add1 = oFac.createAddressType();
		add1.getContent().add(
				oFac.createAddressTypeCountryCode(addressCountryCd));
		add1.getContent().add(
				oFac.createAddressTypeAddressFree(freeAddress));
		owner.getAddress().add(add1);
		if (tin != null && tin.length() > 0) {
			TINType tinT = oFac.createTINType();
			tinT.setValue(tin);
			owner.getTIN().add(tinT);

		}

		return owner;
	}

	public final PaymentType generatePaymentType(
			FatcaPaymentTypeEnumType paymentType, BigDecimal amount,
			CurrCodeType currencyCode) {

		ObjectFactory oFac = new ObjectFactory();
		PaymentType payment = oFac.createPaymentType();
		payment.setType(paymentType);

		MonAmntType amountValue = oFac.createMonAmntType();
		amountValue.setCurrCode(currencyCode);
		// Rounds to two decimals with HALF_UP: 10.005 becomes 10.01, 10.004 becomes 10.00, and
		// -10.005 becomes -10.01. A null amount stays null.
		if (amount != null) {
			amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		amountValue.setValue(amount);
		payment.setPaymentAmnt(amountValue);

		return payment;
	}

	/**
	 * Copies the four given values into a new pool report without changing them.
	 */
	public CorrectablePoolReportType generateCorrectablePoolReportType(
			FatcaAcctPoolReportTypeEnumType reportType,
			MonAmntType poolBalance, DocSpecType docSpec,
			BigInteger accountCount, StringBuilder errorMessage) {
		CorrectablePoolReportType poolReport = null;
		ObjectFactory oFac = new ObjectFactory();
		poolReport = oFac.createCorrectablePoolReportType();
		poolReport.setAccountCount(accountCount);
		poolReport.setAccountPoolReportType(reportType);
		poolReport.setDocSpec(docSpec);
		poolReport.setPoolBalance(poolBalance);
		return poolReport;
	}


	/**
	 * Returns true as soon as the start of the string parses as yyyy-MM-dd. SimpleDateFormat is
	 * lenient by default, so "2023-02-30" also passes, rolled over into March.
	 */
	public boolean checkReportingPeriodFormat(String reportingPeriod) {
		boolean retVal = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			df.parse(reportingPeriod);
			retVal = true;
		} catch (ParseException e) {
			// A failure is logged at error level and the method returns false instead of throwing.
			logger.error("Parsing failed!", e);

		}
		return retVal;
	}


	/**
	 * @param reportingPeriod
	 *            valid format "yyyy-MM-dd" only the year is being used
	 */
	public MessageSpecType generateMessageSpecElement(String sendingCompanyIN,
			CountryCodeType receivingCountryCd, String reportingPeriod,
			CountryCodeType transmissingcountryCd, String messageRefID,
			String corrMessageRefID, String contact, String warning,
			StringBuilder errorMessage) {

		ObjectFactory oFac = new ObjectFactory();
		MessageSpecType messageSpec = oFac.createMessageSpecType();
		messageSpec.setContact(convertZeroLengthToNull(contact));
		messageSpec.setMessageRefId(convertZeroLengthToNull(messageRefID));
		// A correction reference is added only when non-empty, so a fresh message has an empty
		// CorrMessageRefId list.
		if (corrMessageRefID != null && corrMessageRefID.length() > 0) {
			messageSpec.getCorrMessageRefId().add(corrMessageRefID);
		}
		messageSpec.setMessageType(MessageTypeEnumType.FATCA); // always FATCA
		messageSpec.setReceivingCountry(receivingCountryCd);
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// When conversion yields null, the text is appended to the caller's builder but the spec
		// is still returned with no reporting period. Callers must check errorMessage to see the
		// failure.
		XMLGregorianCalendar repPeriode = XMLUtils.convertToYear(reportingPeriod, sdf, true);
		if (repPeriode == null) {
			errorMessage.append("Could not parse tax reporting periode: " + reportingPeriod + " please enter a valid format!");
		}
		messageSpec.setReportingPeriod(repPeriode);
		messageSpec.setSendingCompanyIN(sendingCompanyIN);

		try {
			// Uses the current time; normalize() converts it to UTC. If the factory cannot be
			// created, the timestamp stays unset and the error is only logged.
			XMLGregorianCalendar timeStamp = DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar()).normalize();
			messageSpec.setTimestamp(timeStamp);
		} catch (DatatypeConfigurationException e1) {
			logger.error("error creating XMLGregorianCalendar ", e1);
		}

		messageSpec.setTransmittingCountry(transmissingcountryCd);
		messageSpec.setWarning(convertZeroLengthToNull(warning));

		return messageSpec;
	}


	/**
	 * Returns null for a null or empty TIN; the issuing country is optional and left unset when
	 * null.
	 */
	public TINType createTINType(String tin, CountryCodeType issuedByCountrCd) {
		ObjectFactory oFac = new ObjectFactory();

		TINType tinT = null;
		if (tin != null && tin.length() > 0) {
			tinT = oFac.createTINType();
			tinT.setValue(tin);
			if (issuedByCountrCd != null) {
				tinT.setIssuedBy(issuedByCountrCd); // only set if valid
			}

		}
		return tinT;
	}

	/**
	 * Returns the AddressFix element of the first address, or null if there
	 * is none.
	 */
	public AddressFixType extractFixAddress(List<AddressType> addList) {
		AddressFixType retVal = null;
		if (addList!=null && addList.size() > 0) {
			AddressType addr = addList.get(0);
			List<JAXBElement<?>> elements = addr.getContent();
			for (JAXBElement<?> jaxbElement : elements) {
				if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
					retVal = (AddressFixType) jaxbElement.getValue();
					break;
				}
			}
		}
		return retVal;
	}

	public TINType createTINType(String tin, String issuedByCountrCd) {
		CountryCodeType countryCode = null;
		try {
			// valueOf throws for a null name or one that is not an enum constant, such as "XX".
			// That case is logged at debug level and the TIN is built with no issuer.
			countryCode = CountryCodeType.valueOf(issuedByCountrCd);
		} catch (Exception e) {
			logger.debug(issuedByCountrCd + " not valid.\n"
					+ e.getLocalizedMessage());
		}

		return createTINType(tin, countryCode);
	}

	public CorrectableOrganisationPartyType createCorrectableOrganisationParty(
			String orgName, CountryCodeType residenceCountryCd, String tin,
			CountryCodeType issuedByCountrCd, String freeAddress,
			AddressFixType fixAddress, CountryCodeType addressCountryCd,
			String docRefID, String corrDocRefId, String corrMessageRefId,
			FatcaDocTypeIndicEnumType docType) {

		List<TINType> tinList = new ArrayList<TINType>();
		// An empty TIN gives an empty list rather than null; a non-empty one always yields a
		// TINType here.
		if (tin != null && tin.length() > 0) {
			TINType tinT = createTINType(tin, issuedByCountrCd);
			tinList.add(tinT);
		}

		return createCorrectableOrganisationParty(orgName, residenceCountryCd,
				tinList, freeAddress, fixAddress, addressCountryCd, docRefID,
				corrDocRefId, corrMessageRefId, docType);

	}

	/**
	 * Residence country and TIN list are each skipped when null. Unlike the other builders, each
	 * address entry gets a country code only when one is given. The DocSpec takes the given ids as
	 * they are, with empty ones stored as null, and generates none.
	 */
	public CorrectableOrganisationPartyType createCorrectableOrganisationParty(
			String orgName, CountryCodeType residenceCountryCd,
			List<TINType> tinList, String freeAddress,
			AddressFixType fixAddress, CountryCodeType addressCountryCd,
			String docRefID, String corrDocRefId, String corrMessageRefId,
			FatcaDocTypeIndicEnumType docType) {
		ObjectFactory oFac = new ObjectFactory();
		CorrectableOrganisationPartyType reportingFI = oFac.createCorrectableOrganisationPartyType();
		if (residenceCountryCd != null) {
			reportingFI.getResCountryCode().add(residenceCountryCd);
		}
		if (tinList != null) {
			reportingFI.getTIN().addAll(tinList);
		}
		NameOrganisationType name = oFac.createNameOrganisationType();
		name.setValue(orgName);
		reportingFI.getName().add(name);

		AddressType add1;
		boolean isFreeAddress = (freeAddress != null && freeAddress.length() > 0);
		boolean isFixAddress = (fixAddress != null);
		if (isFixAddress) {
			add1 = oFac.createAddressType();
			if (Objects.nonNull(addressCountryCd)) {
				add1.getContent().add(oFac.createAddressTypeCountryCode(addressCountryCd));
			}
			add1.getContent().add(oFac.createAddressTypeAddressFix(fixAddress));
			reportingFI.getAddress().add(add1);

		}
		if (isFreeAddress) {
			add1 = oFac.createAddressType();
			if (Objects.nonNull(addressCountryCd)) {
				add1.getContent().add(oFac.createAddressTypeCountryCode(addressCountryCd));
			}
			add1.getContent().add(oFac.createAddressTypeAddressFree(freeAddress));
			reportingFI.getAddress().add(add1);
		}
		DocSpecType docSpecT = oFac.createDocSpecType();
		docSpecT.setDocRefId(convertZeroLengthToNull(docRefID));
		docSpecT.setCorrDocRefId(convertZeroLengthToNull(corrDocRefId));
		docSpecT.setCorrMessageRefId(convertZeroLengthToNull(corrMessageRefId));
		docSpecT.setDocTypeIndic(docType);
		reportingFI.setDocSpec(docSpecT);
		return reportingFI;
	}

	public DocSpecType createDocSpecType(String giin,
			FatcaDocTypeIndicEnumType docType, String corrDocRefId, String corrMessageRefId) {
		ObjectFactory oFac = new ObjectFactory();
		DocSpecType docSpecT = oFac.createDocSpecType();
		// A null GIIN leaves DocRefId null; each call otherwise gets a new unique id.
		docSpecT.setDocRefId(generateDocRefId(giin));
		docSpecT.setDocTypeIndic(docType);
		docSpecT.setCorrDocRefId(convertZeroLengthToNull(corrDocRefId));
		docSpecT.setCorrMessageRefId(convertZeroLengthToNull(corrMessageRefId));
		return docSpecT;
	}

	/**
	 * A null file gives null without logging. Parse and I/O errors are logged and also give null.
	 * The stream is closed by try-with-resources on every path, and a new JAXBContext is built on
	 * every call.
	 */
	public final FATCAOECD loadFatcaOecdFile(File xmlFile) {
		FATCAOECD retVal = null;

		if (xmlFile == null) {
			return null;
		}

		try (InputStream in = new FileInputStream(xmlFile)) {
			JAXBContext jaxbContext = JAXBContext.newInstance(FATCAOECD.class);

			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// parse without DTDs and external entities
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = xif.createXMLStreamReader(in);
			// Unmarshals from the StAX reader configured above, not from the raw stream, so DTD
			// and entity settings apply.
			retVal = (FATCAOECD) jaxbUnmarshaller.unmarshal(reader);
		} catch (JAXBException | XMLStreamException | IOException e) {
			logger.error("Error loading FATCAOECD File: " + xmlFile.getAbsolutePath(), e);
		}
		return retVal;
	}

	public final FATCAOECD generateVoidReportfromFile(File xmlFile) {
		// The same rewrite as generateReportfromFile, with FATCA_3 as the document type.
		return generateReportfromFile(xmlFile, FatcaDocTypeIndicEnumType.FATCA_3);
	}

	public final FATCAOECD generateCorrectedReportfromFile(File xmlFile) {
		// The same rewrite as generateReportfromFile, with FATCA_2 as the document type.
		return generateReportfromFile(xmlFile, FatcaDocTypeIndicEnumType.FATCA_2);
	}

	/**
	 * Rewrites the loaded report in place: the message id becomes the correction reference, and
	 * every DocSpec reachable from the first FATCA entry is repointed to its old id. The result
	 * still needs a new MessageRefId and new DocRefIds before it can be sent.
	 */
	public final FATCAOECD generateReportfromFile(File xmlFile, FatcaDocTypeIndicEnumType docType) {
		FATCAOECD retVal = null;
		retVal = loadFatcaOecdFile(xmlFile);
		if (retVal != null) {
			MessageSpecType messageSpec = retVal.getMessageSpec();
			// The old id must be read before being overwritten, because it feeds both
			// CorrMessageRefId and every DocSpec below.
			String messageRefID = messageSpec.getMessageRefId();
			messageSpec.getCorrMessageRefId().add(messageRefID);
			// Set to an empty string, not null, so the element is still present but blank until
			// the caller fills it.
			messageSpec.setMessageRefId("");
			List<FatcaType> fatcaList = retVal.getFATCA();
			// Only the first FATCA entry is rewritten; any later entries keep their original
			// DocSpecs.
			if (fatcaList != null && fatcaList.size() > 0) {
				FatcaType fatca = fatcaList.get(0);
				CorrectableOrganisationPartyType reportingFI = fatca.getReportingFI();
				DocSpecType docSpec = reportingFI.getDocSpec();
				generateDocumentRefId(messageRefID, docSpec, docType);
				List<FatcaType.ReportingGroup> reportingGroups = fatca.getReportingGroup();

				if (reportingGroups != null) {
					for (FatcaType.ReportingGroup reportingGroup : reportingGroups) {
						// Sponsor and intermediary are optional per group, so each is skipped when
						// absent.
						if (reportingGroup.getSponsor() != null) {
							generateDocumentRefId(messageRefID, reportingGroup.getSponsor().getDocSpec(), docType);
						}

						if (reportingGroup.getIntermediary() != null) {
							generateDocumentRefId(messageRefID, reportingGroup.getIntermediary().getDocSpec(), docType);
						}

						List<CorrectablePoolReportType> poolReportList = reportingGroup.getPoolReport();
						if (poolReportList != null) {
							for (CorrectablePoolReportType correctablePoolReportType : poolReportList) {
								generateDocumentRefId(messageRefID, correctablePoolReportType.getDocSpec(), docType);
							}
						}

						List<CorrectableAccountReportType> accountReportList = reportingGroup.getAccountReport();
						if (accountReportList != null) {
							for (CorrectableAccountReportType correctableAccountReportType : accountReportList) {
								generateDocumentRefId(messageRefID, correctableAccountReportType.getDocSpec(), docType);
							}
						}

					}
				}
			}
		}

		return retVal;
	}

	/**
	 * Order matters: DocRefId is copied into CorrDocRefId before it is cleared, and swapping those
	 * two steps would lose it. For example DocRefId "G.X" under message "M1" becomes CorrDocRefId
	 * "G.X", CorrMessageRefId "M1", DocRefId null. A null docSpec is ignored.
	 */
	private void generateDocumentRefId(String corrMessageRefID, DocSpecType docSpec, FatcaDocTypeIndicEnumType docType) {
		if (docSpec != null) {
			docSpec.setDocTypeIndic(docType);
			docSpec.setCorrDocRefId(docSpec.getDocRefId());
			docSpec.setCorrMessageRefId(corrMessageRefID);
			docSpec.setDocRefId(null);
		}
	}


	/**
	 * Only null and "" become null; whitespace such as " " is returned unchanged, not trimmed.
	 */
	public static String convertZeroLengthToNull(String in)
	{
		if (in == null || in.isEmpty()) {
			return null;
		}
		else
			return in;
	}

}
