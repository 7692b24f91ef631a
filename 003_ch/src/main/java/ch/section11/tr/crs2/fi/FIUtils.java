/*
 * Reads a TAXFI XML file and maps the unmarshalled tree onto the CRS OECD types. importPayload
 * asks FIStreamHelper for the version. A version 1.0 file is first rewritten into a temporary copy
 * with a version 2.0 root element, and the file is then unmarshalled through a context from
 * JaxbCache. convert(TAXFI, ...) walks the tree from the top down: the message spec and one body,
 * then the body's reporting FI and groups, then each account report with its holder, number,
 * balance, payments and controlling persons. Each converter builds new target objects from an
 * ObjectFactory and returns null for null input; most enum codes are carried across by their
 * string value, while account type, self-certification and account treatment go through switch
 * tables.
 */
package ch.section11.tr.crs2.fi;

import ch.section11.stream.FIStreamHelper;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CrsAccountTypeEnumType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CrsPaymentTypeEnumType;
import ch.section11.tr.crs3.CrsSelfCertEnumType;
import ch.section11.tr.crs3.FIAccountNumberType;
import ch.section11.tr.crs3.MessageTypeEnumType;
import ch.section11.tr.crs3.MonAmntType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.ObjectFactory;
import ch.section11.tr.crs3.OpeningDateEnumType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.XMLImporter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the logger, and every converter makes its own ObjectFactory, so one
 * instance can serve any number of imports and conversions in any order.
 */
public class FIUtils extends BaseUtils implements  XMLImporter<TAXFI> {

	private static final Logger logger = LoggerFactory.getLogger(FIUtils.class);
	
	
    /**
     * Rewrites a 1.0 file line by line into a temp file: the old root start and end lines are
     * dropped and a version 2.0 root is wrapped around what is left. For example, the lines
     * declaration, old root, TAXFIBody open, content, TAXFIBody close, old root close become
     * declaration, new root, TAXFIBody open, content, TAXFIBody close, new root close. The root
     * start tag must sit on a single line, because the filter works per line and would keep
     * attribute lines that wrap.
     */
    public static File convertCRS1to2(File crs1XMLFile) {
        try {
            // The input name is used as the temp file prefix, with an .xml suffix. The file is not
            // deleted here, so the caller owns it.
            Path temp = Files.createTempFile(crs1XMLFile.getName(), ".xml");
            try (Stream<String> stream = Files.lines(crs1XMLFile.toPath(), StandardCharsets.UTF_8); PrintWriter writer = new PrintWriter(temp.toFile(), StandardCharsets.UTF_8.name())) {
                // Keeps a line unless it mentions taxfi:TAXFI without TAXFIBody. This drops the
                // old root tags but keeps the taxfi:TAXFIBody tags, which also contain the root's
                // name.
                List<String> list = stream.filter(t -> !t.contains("taxfi:TAXFI") || t.contains("TAXFIBody")).collect(Collectors.toList());
                // An empty input leaves the list empty, so get(0) throws
                // IndexOutOfBoundsException. That is not an IOException, so it passes the inner
                // catch and reaches the outer one, which returns null.
                if (!list.get(0).contains("<?xml ")) {
                    list.add(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                }
                // Index 1 is right because index 0 now always holds the XML declaration, either
                // the original one or the one added just above.
                list.add(1, "<taxfi:TAXFI  xmlns:taxfi=\"http://www.vero.fi/schemas/keruuskeema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"2.0\" xsi:schemaLocation=\"http://www.vero.fi/schemas/keruuskeema taxfi_v2.0.xsd\">");
                list.add(list.size(), "</taxfi:TAXFI>");
                list.forEach(writer::println);
            } catch (IOException e) {
            	logger.error("Cannot convert given file.", e);
            }
            return temp.toFile();
        } catch (Exception e) {
        	// Covers failures outside the inner try, such as temp file creation or the empty-input
        	// case, and returns null.
        	logger.error("Cannot convert given file.", e);
        	return null;
        }
    }

	@Override
	public TAXFI importPayload(File xmlPayload, int type, ArrayList<String> errors) {
		TAXFI retVal = null;
		
		if (xmlPayload == null) {
			return null;
		}
		Optional<String> version = FIStreamHelper.determineCRSVersion(xmlPayload);
		
		if (version.isPresent()) {
			if ("1.0".equalsIgnoreCase(version.get())) {
				// If conversion failed and returned null, getTaxfiCRS2 receives null, and its
				// catch logs and records a null path.
				retVal = getTaxfiCRS2(convertCRS1to2(xmlPayload), errors);
			} else {
				retVal = getTaxfiCRS2(xmlPayload, errors);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Unmarshals the file as a TAXFI. Any failure leaves null and, when errors is not null,
	 * appends two messages to it.
	 */
	private TAXFI getTaxfiCRS2(File xmlPayload, ArrayList<String> errors) {
		TAXFI retVal = null;

        try {
            // A new Unmarshaller is created per call from the shared context, since JAXB
            // unmarshallers are not safe to share between threads.
            JAXBContext jaxbContext = JaxbCache.context(TAXFI.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // The cast requires the document root to bind to TAXFI; any other root type throws
            // ClassCastException, which the catch below handles like a parse error.
            retVal = (TAXFI) jaxbUnmarshaller.unmarshal(xmlPayload);
        } catch (Exception e) {
        	// Built null-safely because a failed 1.0 conversion passes a null file into this
        	// method.
        	String path = Objects.nonNull(xmlPayload) ? xmlPayload.getAbsolutePath() : null;
        	logger.error("Error loading TAXFI File: {}", path, e);
            if (Objects.nonNull(errors)) {
	            errors.add("Error loading TAXFI File: " + path);
	            // The second entry falls back to toString when the exception has no message, so
	            // each failure adds exactly two lines.
	            errors.add(Objects.nonNull(e.getLocalizedMessage()) ?  e.getLocalizedMessage() : e.toString());
            }
        }
    	
    	return retVal;
    }

	/**
	 * Returns null for a null TAXFI. Otherwise the CRSOECD gets the converted message spec and
	 * exactly one CrsBody, built from the single TAXFIBody.
	 */
	public CRSOECD convert(TAXFI taxfi, ArrayList<String> errors) {
		CRSOECD oecd = null;
		
		if (Objects.nonNull(taxfi)) {
			if (Objects.isNull(errors)) {
				errors = new ArrayList<>();
			}
			ObjectFactory oFac = new ObjectFactory();
			oecd = oFac.createCRSOECD();
			oecd.setMessageSpec(convert(taxfi.getMessageSpec()));
			// A null TAXFIBody converts to null, and that null is still added as the one body
			// entry.
			oecd.getCrsBody().add(convert(taxfi.getTAXFIBody()));
		}
		return oecd;
	}

	/**
	 * Converts the reporting FI and every reporting group of one body.
	 */
	private CrsBodyType convert(TAXFIBodyType taxfiBody) {
		CrsBodyType crsBody = null;
		
		if (Objects.nonNull(taxfiBody)) {
			ObjectFactory oFac = new ObjectFactory();
			crsBody = oFac.createCrsBodyType();
			crsBody.setReportingFI(convert(taxfiBody.getReportingFI()));
			crsBody.getReportingGroup().addAll(convertGrp(taxfiBody.getReportingGroup()));
		}
		return crsBody;
	}

	/**
	 * A null list gives an empty list. Unlike the account and party list helpers, a null group
	 * element is kept as a null entry.
	 */
	private List<CrsBodyType.ReportingGroup> convertGrp(List<TAXFIBodyType.ReportingGroup> reportingGroup) {
		ArrayList<CrsBodyType.ReportingGroup> retList = new ArrayList<>();
		
		if (Objects.nonNull(reportingGroup)) {
			for (TAXFIBodyType.ReportingGroup reportingGroup2 : reportingGroup) {
				retList.add(convert(reportingGroup2));
			}
		}
		
		return retList;
	}

	/**
	 * Only the account reports of a group are carried over.
	 */
	private CrsBodyType.ReportingGroup convert(TAXFIBodyType.ReportingGroup reportingGroup) {
		CrsBodyType.ReportingGroup oGrp = null;
		
		if (Objects.nonNull(reportingGroup)) {
			ObjectFactory oFac = new ObjectFactory();
			oGrp = oFac.createCrsBodyTypeReportingGroup();
			oGrp.getAccountReport().addAll(convertAccList(reportingGroup.getAccountReport()));
		}
		
		return oGrp;
	}

	/**
	 * A null list gives an empty list, and elements that convert to null are skipped, so the
	 * result may be shorter than the input but keeps its order.
	 */
	private List<CorrectableAccountReportType> convertAccList(List<AccountReportType> accountReportList) {
		ArrayList<CorrectableAccountReportType> retList = new ArrayList<>();
		
		if (Objects.nonNull(accountReportList)) {
			for (AccountReportType accRep : accountReportList) {
				CorrectableAccountReportType oAcc = convert(accRep);
				if (Objects.nonNull(oAcc)) {
					retList.add(oAcc);
				}
			}
		}
		
		return retList;
	}

	/**
	 * Maps every part of one account report. The source's AccountTreatment becomes DDProcedure,
	 * and SelfCertification moves onto the account holder.
	 */
	private CorrectableAccountReportType convert(AccountReportType accRep) {
		CorrectableAccountReportType oAcc = null;
		
		if (Objects.nonNull(accRep)) {
			ObjectFactory oFac = new ObjectFactory();
			oAcc = oFac.createCorrectableAccountReportType();
			oAcc.setAccountBalance(convert(accRep.getAccountBalance()));
			oAcc.setAccountHolder(convert(accRep.getAccountHolder()));
			oAcc.setAccountNumber(convert(accRep.getAccountNumber()));
			oAcc.setDocSpec(convert(accRep.getDocSpec()));
			oAcc.getPayment().addAll(convertPaymentList(accRep.getPayment()));
			oAcc.getControllingPerson().addAll(convertCPList(accRep.getControllingPerson()));
			oAcc.setDDProcedure(convertOpeningAccountType(accRep.getAccountTreatment()));
			// Self-certification is stored on the converted holder, so this has to run after
			// setAccountHolder; when the report has no holder, the self-certification value is
			// dropped.
			if (oAcc.getAccountHolder() != null) {
				oAcc.getAccountHolder().setSelfCert(convertSelfCertType(accRep.getSelfCertification()));
			}
			oAcc.setAccountType(convertAccountType(accRep.getAccountType()));
		}
		
		return oAcc;
	}

	/**
	 * Translates the source account type code to the CRS account type code through a fixed table.
	 */
	private CrsAccountTypeEnumType convertAccountType(AccountTypeEnumType accountType) {
		if (accountType != null) {
			switch (accountType) {
			case CRS_991:
				return CrsAccountTypeEnumType.CRS_1101;
			case CRS_992:
				return CrsAccountTypeEnumType.CRS_1102;
			// The table is not in numeric order: CRS_993 maps to CRS_1104 and CRS_994 maps to
			// CRS_1103.
			case CRS_993:
				return CrsAccountTypeEnumType.CRS_1104;
			case CRS_994:
				return CrsAccountTypeEnumType.CRS_1103;
			// Any code not in the table, as well as null, yields null, so the account type is left
			// unset.
			default: 
				break;
			}
		}
		return null;
	}

	/**
	 * CRS_971 maps to CRS_901 and CRS_972 to CRS_902; null or any other value gives null.
	 */
	private CrsSelfCertEnumType convertSelfCertType(SelfCertificationEnumType selfCertification) {
		if (selfCertification != null) {
			switch (selfCertification) {
			case CRS_971:
				return CrsSelfCertEnumType.CRS_901;
			case CRS_972:
				return CrsSelfCertEnumType.CRS_902;
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * CRS_981 maps to CRS_1201 and CRS_982 to CRS_1202; null or any other value gives null.
	 */
	private OpeningDateEnumType convertOpeningAccountType(AccountTreatmentEnumType accountTreatment) {
		if (accountTreatment != null) {
			switch (accountTreatment) {
			case CRS_981:
				return OpeningDateEnumType.CRS_1201;
			case CRS_982:
				return OpeningDateEnumType.CRS_1202;
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * A null list gives an empty list; controlling persons that convert to null are skipped.
	 */
	private List<ch.section11.tr.crs3.ControllingPersonType> convertCPList(List<ControllingPersonType> controllingPersonList) {
		ArrayList<ch.section11.tr.crs3.ControllingPersonType> retList = new ArrayList<>();
		
		if (Objects.nonNull(controllingPersonList)) {
			for (ControllingPersonType cp : controllingPersonList) {
				ch.section11.tr.crs3.ControllingPersonType oCP = convert(cp);
				if (Objects.nonNull(oCP)) {
					retList.add(oCP);
				}
			}
		}
		
		return retList;
	}

	/**
	 * A null list gives an empty list; payments that convert to null are skipped.
	 */
	private List<ch.section11.tr.crs3.PaymentType> convertPaymentList(List<PaymentType> paymentList) {
		ArrayList<ch.section11.tr.crs3.PaymentType> retList = new ArrayList<>();
		
		if (Objects.nonNull(paymentList)) {
			for (PaymentType cp : paymentList) {
				ch.section11.tr.crs3.PaymentType oCP = convert(cp);
				if (Objects.nonNull(oCP)) {
					retList.add(oCP);
				}
			}
		}
		
		return retList;
	}

	/**
	 * Copies at most one controlling person type, looked up by its string value, and converts the
	 * individual.
	 */
	private ch.section11.tr.crs3.ControllingPersonType convert(ControllingPersonType cp) {
		ch.section11.tr.crs3.ControllingPersonType retVal = null;
		
		if (Objects.nonNull(cp)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createControllingPersonType();
			if (Objects.nonNull(cp.getCtrlgPersonType())) {
				try {
					// If the lookup throws, nothing is added, so the type list stays empty.
					retVal.getCtrlgPersonType().add((EnumCodes.fromValueOrNull(CrsCtrlgPersonTypeEnumType.class, cp.getCtrlgPersonType().value())));
				} catch (Exception e) {
					//swallow
				}
			}
			retVal.setIndividual(convert(cp.getIndividual()));
		}
		
		return retVal;
	}

	/**
	 * Builds a person party. Nationality and residence country both go through
	 * convertCountryCodeList, so codes the target enum rejects are dropped from those lists.
	 */
	private PersonPartyType convert(IndividualType individual) {
		PersonPartyType retVal = null;
		
		if (Objects.nonNull(individual)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createPersonPartyType();
			
			retVal.setBirthInfo(convert(individual.getBirthInfo()));
			retVal.getAddress().addAll(convertAddrList(individual.getAddress()));
			retVal.getName().addAll(convertPNameList(individual.getName()));
			retVal.getNationality().addAll(convertCountryCodeList(individual.getNationality()));
			retVal.getTIN().addAll(convertTINList(individual.getTIN()));
			retVal.getResCountryCode().addAll(convertCountryCodeList(individual.getResCountryCode()));
		}
		
		return retVal;
		
	}

	/**
	 * A null list gives an empty list; TINs that convert to null are skipped.
	 */
	private List<TINType> convertTINList(List<TinType> tinList) {
		ArrayList<TINType> retList = new ArrayList<>();
		if (Objects.nonNull(tinList)) {
			for (TinType in : tinList) {
				TINType oIN = convert(in);
				if (Objects.nonNull(oIN)) {
					retList.add(oIN);
				}
			}
		}
		return retList;
	}

	/**
	 * Relies on convert(CountryCodeType) returning null for null or unknown codes, so those
	 * entries are left out.
	 */
	private List<ch.section11.tr.crs3.CountryCodeType> convertCountryCodeList(List<CountryCodeType> countryList) {
		ArrayList<ch.section11.tr.crs3.CountryCodeType> retList = new ArrayList<>();
		if (Objects.nonNull(countryList)) {
			for (CountryCodeType in : countryList) {
				ch.section11.tr.crs3.CountryCodeType oIN = convert(in);
				if (Objects.nonNull(oIN)) {
					retList.add(oIN);
				}
			}
		}
		return retList;
	}

	private List<ch.section11.tr.crs3.NamePersonType> convertPNameList(List<NamePersonType> name) {
		ArrayList<ch.section11.tr.crs3.NamePersonType> retList = new ArrayList<>();
		if (Objects.nonNull(name)) {
			for (NamePersonType in : name) {
				ch.section11.tr.crs3.NamePersonType oIN = convert(in);
				if (Objects.nonNull(oIN)) {
					retList.add(oIN);
				}
			}
		}
		return retList;
	}

	/**
	 * Copies each name part. Plain lists and strings such as suffix, title, generation identifier
	 * and preceding title are copied as-is, while typed parts go through their own converters.
	 */
	private ch.section11.tr.crs3.NamePersonType convert(NamePersonType in) {
		ch.section11.tr.crs3.NamePersonType retVal = null;
		if (Objects.nonNull(in)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createNamePersonType();
			
	        retVal.setFirstName(convert(in.getFirstName()));
	        retVal.setGeneralSuffix(in.getGeneralSuffix());
	        retVal.setLastName(convert(in.getLastName()));
	        retVal.setNamePrefix(convert(in.getNamePrefix()));
	        if (Objects.nonNull(in.getNameType())) {
				try {
  		        	// The name type is looked up by its string value; if the lookup throws, it
  		        	// stays unset and the rest of the name is still copied.
  		        	retVal.setNameType(ch.section11.tr.crs3.OECDNameTypeEnumType.fromValue(in.getNameType().value()));
				} catch (Exception e) {
					//swallow
				}
	        }
	        retVal.setPrecedingTitle(in.getPrecedingTitle());
	        retVal.getGenerationIdentifier().addAll(in.getGenerationIdentifier());
	        List<MiddleNameType> middleNameList = in.getMiddleName();
	        // Middle names are converted in source order. This loop has no null filter, so a null
	        // element becomes a null entry.
	        for (MiddleNameType middleNameType : middleNameList) {
				retVal.getMiddleName().add(convert(middleNameType));
			}
	        retVal.getSuffix().addAll(in.getSuffix());
	        retVal.getTitle().addAll(in.getTitle());
		}
		return retVal;
	}

	/**
	 * Copies the value and xnlNameType into the target's nested MiddleName type; the three
	 * converters below do the same for prefix, last name and first name.
	 */
	private ch.section11.tr.crs3.NamePersonType.MiddleName convert(MiddleNameType middleNameType) {
		ch.section11.tr.crs3.NamePersonType.MiddleName retVal = null;
        if (Objects.nonNull(middleNameType)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createNamePersonTypeMiddleName();
			retVal.setValue(middleNameType.getValue());
			retVal.setXnlNameType(middleNameType.getXnlNameType());
		}
		return retVal;
	}

	/**
	 * Null prefix gives null, which leaves the prefix unset.
	 */
	private ch.section11.tr.crs3.NamePersonType.NamePrefix convert(NamePrefixType namePrefix) {
		ch.section11.tr.crs3.NamePersonType.NamePrefix retVal = null;
		if (Objects.nonNull(namePrefix)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createNamePersonTypeNamePrefix();
			retVal.setValue(namePrefix.getValue());
			retVal.setXnlNameType(namePrefix.getXnlNameType());
		}
		return retVal;
	}

	private ch.section11.tr.crs3.NamePersonType.LastName convert(LastNameType lastName) {
		ch.section11.tr.crs3.NamePersonType.LastName retVal = null;
		if (Objects.nonNull(lastName)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createNamePersonTypeLastName();
			retVal.setValue(lastName.getValue());
			retVal.setXnlNameType(lastName.getXnlNameType());
		}
		return retVal;
	}

	private ch.section11.tr.crs3.NamePersonType.FirstName convert(FirstNameType firstName) {
		ch.section11.tr.crs3.NamePersonType.FirstName retVal = null;
		if (Objects.nonNull(firstName)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createNamePersonTypeFirstName();
			retVal.setValue(firstName.getValue());
			retVal.setXnlNameType(firstName.getXnlNameType());
		}
		return retVal;
	}

	/**
	 * Copies the TIN value; issuedBy goes through the country converter, so a missing or unknown
	 * country leaves issuedBy null.
	 */
	private TINType convert(TinType in) {
		TINType retVal = null;
		if (Objects.nonNull(in)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createTINType();
			retVal.setValue(in.getValue());
			retVal.setIssuedBy(convert(in.getIssuedBy()));
		}
		return retVal;
	}

	/**
	 * Date, city and city subentity are copied unchanged; only the country info needs converting.
	 */
	private PersonPartyType.BirthInfo convert(BirthInfoType birthInfo) {
		PersonPartyType.BirthInfo retVal = null;
		
		if (Objects.nonNull(birthInfo)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createPersonPartyTypeBirthInfo();
			retVal.setBirthDate(birthInfo.getBirthDate());
			retVal.setCity(birthInfo.getCity());
			retVal.setCitySubentity(birthInfo.getCitySubentity());
			retVal.setCountryInfo(convert(birthInfo.getCountryInfo()));
		}
		
		return retVal;
	}

	/**
	 * The country code goes through the country converter, and the former country name is copied
	 * as text.
	 */
	private PersonPartyType.BirthInfo.CountryInfo convert(CountryInfoType countryInfo) {
		PersonPartyType.BirthInfo.CountryInfo retVal = null;
		
		if (Objects.nonNull(countryInfo)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createPersonPartyTypeBirthInfoCountryInfo();
			retVal.setCountryCode(convert(countryInfo.getCountryCode()));
			retVal.setFormerCountryName(countryInfo.getFormerCountryName());
		}
		
		return retVal;
	}

	/**
	 * The amount is converted before the type, so a payment whose type is null or unknown is still
	 * returned with its amount and no type.
	 */
	private ch.section11.tr.crs3.PaymentType convert(PaymentType cp) {
		ch.section11.tr.crs3.PaymentType retVal = null;
		
		if (Objects.nonNull(cp)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createPaymentType();
			retVal.setPaymentAmnt(convert(cp.getPaymentAmnt()));
			try {
				// A null source type throws on value(); the exception is swallowed, like an
				// unknown code.
				retVal.setType(CrsPaymentTypeEnumType.fromValue(cp.getType().value()));
			} catch (Exception e) {
				//swallow
			}
		}


		return retVal;
	}

	/**
	 * Builds a monetary amount from a payment amount; the value is copied and the currency code is
	 * converted.
	 */
	private MonAmntType convert(PaymentAmntType paymentAmnt) {
		MonAmntType retVal = null;
		
		if (Objects.nonNull(paymentAmnt)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createMonAmntType();
			retVal.setCurrCode(convert(paymentAmnt.getCurrCode()));
			retVal.setValue(paymentAmnt.getValue());
		}
		
		return retVal;
	}

	/**
	 * Looks the currency up by its string value; an unknown code gives null and leaves the
	 * currency unset.
	 */
	private ch.section11.tr.crs3.CurrCodeType convert(CurrCodeType currCode) {
		ch.section11.tr.crs3.CurrCodeType retVal = null;
		
		if (Objects.nonNull(currCode)) {
			try {
				retVal = ch.section11.tr.crs3.CurrCodeType.fromValue(currCode.value());
			} catch (Exception e) {
				//swallow
			}
		}
		
		return retVal;
	}

	/**
	 * Copies the account number value and status flags; the number type is looked up by its string
	 * value.
	 */
	private FIAccountNumberType convert(AccountNumberType accountNumber) {
		FIAccountNumberType retVal = null;
		
		if (Objects.nonNull(accountNumber)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createFIAccountNumberType();
			try {
				// A missing or unknown number type is swallowed and leaves the type unset; the
				// value and flags are still copied.
				retVal.setAcctNumberType(ch.section11.tr.crs3.AcctNumberTypeEnumType.fromValue(accountNumber.getAcctNumberType().value()));
			} catch (Exception e) {
				// swallow
			}
			retVal.setClosedAccount(accountNumber.isClosedAccount());
			retVal.setDormantAccount(accountNumber.isDormantAccount());
			retVal.setUndocumentedAccount(accountNumber.isUndocumentedAccount());
			retVal.setValue(accountNumber.getValue());
		}
		return retVal;
	}

	/**
	 * Converts the holder type and both the individual and the organisation; each one that is
	 * absent in the source stays null.
	 */
	private ch.section11.tr.crs3.AccountHolderType convert(AccountHolderType accountHolder) {
		ch.section11.tr.crs3.AccountHolderType retVal = null;
		
		if (Objects.nonNull(accountHolder)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createAccountHolderType();
			try {
				// A null holder type throws on value() and is swallowed, leaving the type unset.
				retVal.setAcctHolderType(EnumCodes.fromValueOrNull(CrsAcctHolderTypeEnumType.class, accountHolder.getAcctHolderType().value()));
			} catch (Exception e) {
				//swallow
			}
			retVal.setIndividual(convert(accountHolder.getIndividual()));
			retVal.setOrganisation(convert(accountHolder.getOrganisation()));
		}
		
		return retVal;
	}

	/**
	 * Same shape as the payment amount converter, for the account balance.
	 */
	private MonAmntType convert(AccountBalanceType accountBalance) {
		MonAmntType retVal = null;
		
		if (Objects.nonNull(accountBalance)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createMonAmntType();
			retVal.setCurrCode(convert(accountBalance.getCurrCode()));
			retVal.setValue(accountBalance.getValue());
		}
		
		return retVal;
	}

	/**
	 * Converts addresses, INs, names and residence countries of an organisation. Residence
	 * countries here are already codes, unlike the reporting FI's plain strings.
	 */
	private OrganisationPartyType convert(OrganisationType organisation) {
		OrganisationPartyType retVal = null;
		
		if (Objects.nonNull(organisation)) {
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createOrganisationPartyType();
			retVal.getAddress().addAll(convertAddrList(organisation.getAddress()));
			retVal.getIN().addAll(convertINList(organisation.getIN()));
			retVal.getName().addAll(convertOrgNameList(organisation.getName()));
			retVal.getResCountryCode().addAll(convertCountryCodeList(organisation.getResCountryCode()));
		}
		
		return retVal;
	}

	/**
	 * Converts the reporting FI, including its DocSpec. Residence countries are plain strings
	 * here, which is why convertCountryList is used.
	 */
	private ch.section11.tr.crs3.CorrectableOrganisationPartyType convert(CorrectableOrganisationPartyType reportingFI) {
		ch.section11.tr.crs3.CorrectableOrganisationPartyType oecdRepFI = null;
		
		if (Objects.nonNull(reportingFI)) {
			ObjectFactory oFac = new ObjectFactory();
			oecdRepFI = oFac.createCorrectableOrganisationPartyType();
			oecdRepFI.setDocSpec(convert(reportingFI.getDocSpec()));
			oecdRepFI.getAddress().addAll(convertAddrList(reportingFI.getAddress()));
			oecdRepFI.getIN().addAll(convertINList(reportingFI.getIN()));
			oecdRepFI.getName().addAll(convertOrgNameList(reportingFI.getName()));
			oecdRepFI.getResCountryCode().addAll(convertCountryList(reportingFI.getResCountryCode()));
		}
		
		return oecdRepFI;
	}

	/**
	 * Each string is trimmed and upper-cased before lookup, so " fi " becomes "FI". Invalid codes
	 * are logged and skipped, and a null element throws on trim and is skipped the same way.
	 */
	private List<ch.section11.tr.crs3.CountryCodeType> convertCountryList(List<String> resCountryCode) {
		
		ArrayList<ch.section11.tr.crs3.CountryCodeType> retList = new ArrayList<>();
		
		if (Objects.nonNull(resCountryCode)) {
			for (String cc : resCountryCode) {
				try {
					retList.add(ch.section11.tr.crs3.CountryCodeType.fromValue(cc.trim().toUpperCase()));
				} catch (Exception e) {
					logger.error("invalid country code: {}", cc);
				}
			}
		}
		
		return retList;
	}

	/**
	 * A null list gives an empty list; names that convert to null are skipped.
	 */
	private List<ch.section11.tr.crs3.NameOrganisationType> convertOrgNameList(List<NameOrganisationType> nameList) {
		ArrayList<ch.section11.tr.crs3.NameOrganisationType> retList = new ArrayList<>();
		
		if (Objects.nonNull(nameList)) {
			for (NameOrganisationType name : nameList) {
				ch.section11.tr.crs3.NameOrganisationType oName = convert(name);
				if (Objects.nonNull(oName)) {
					retList.add(oName);
				}
			}
		}
		
		return retList;
	}

	/**
	 * The name value is always copied; the name type is set only when present and recognised.
	 */
	private ch.section11.tr.crs3.NameOrganisationType convert(NameOrganisationType name) {
		ch.section11.tr.crs3.NameOrganisationType oName = null;
		if (Objects.nonNull(name)) {
			ObjectFactory oFac = new ObjectFactory();
			oName = oFac.createNameOrganisationType();
			oName.setValue(name.getValue());
			try {
				if (Objects.nonNull(name.getNameType())) {
					oName.setNameType(ch.section11.tr.crs3.OECDNameTypeEnumType.fromValue(name.getNameType().value()));
				}
			} catch (Exception e) {
				// Unlike most enum lookups here, this failure is logged with its stack trace.
				logger.error("Invalid Name type", e);
			}
		}
		return oName;
	}

	/**
	 * A null list gives an empty list; INs that convert to null are skipped.
	 */
	private List<ch.section11.tr.crs3.OrganisationINType> convertINList(List<OrganisationINType> inList) {
		ArrayList<ch.section11.tr.crs3.OrganisationINType> retList = new ArrayList<>();
		
		if (Objects.nonNull(inList)) {
			for (OrganisationINType in : inList) {
				ch.section11.tr.crs3.OrganisationINType oIN = convert(in);
				if (Objects.nonNull(oIN)) {
					retList.add(oIN);
				}
			}
		}
		
		return retList;
	}

	private ch.section11.tr.crs3.OrganisationINType convert(OrganisationINType in) {
		ch.section11.tr.crs3.OrganisationINType oIN = null;
		
		if (Objects.nonNull(in)) {
			ObjectFactory oFac = new ObjectFactory();
			oIN = oFac.createOrganisationINType();
			oIN.setValue(in.getValue());
			oIN.setIssuedBy(convert(in.getIssuedBy()));
			// The IN type is copied without conversion, while issuedBy goes through the country
			// converter.
			oIN.setINType(in.getINType());
		}
		
		return oIN;
	}

	/**
	 * Has no null check: a null argument throws on value() inside the try and comes back as null,
	 * just like an unknown code.
	 */
	private ch.section11.tr.crs3.CountryCodeType convert(CountryCodeType issuedBy) {
		ch.section11.tr.crs3.CountryCodeType cc = null;
		
		try {
			cc = ch.section11.tr.crs3.CountryCodeType.fromValue(issuedBy.value());
		} catch (Exception e) {
			//swallow
		}
		
		return cc;
	}

	/**
	 * A null list gives an empty list; addresses that convert to null are skipped.
	 */
	private List<ch.section11.tr.crs3.AddressType> convertAddrList(List<AddressType> addressList) {
		ArrayList<ch.section11.tr.crs3.AddressType> retList = new ArrayList<>();
		
		if (Objects.nonNull(addressList)) {
			for (AddressType address : addressList) {
				ch.section11.tr.crs3.AddressType oAddress = convert(address);
				if (Objects.nonNull(oAddress)) {
					retList.add(oAddress);
				}
			}
		}
		
		return retList;
	}

	/**
	 * Converts the legal address type and the address content.
	 */
	private ch.section11.tr.crs3.AddressType convert(AddressType address) {
		ch.section11.tr.crs3.AddressType oAddress = null;
		
		if (Objects.nonNull(address)) {
			ObjectFactory oFac = new ObjectFactory();
			oAddress = oFac.createAddressType();
			try {
				// A missing or unknown legal address type is swallowed, and the address is still
				// built.
				oAddress.setLegalAddressType(ch.section11.tr.crs3.OECDLegalAddressTypeEnumType.fromValue(address.getLegalAddressType().value()));
			} catch (Exception e) {
				//swallow
			}

			List<JAXBElement<?>> contentList = address.getContent();
			// Content is a mixed list of JAXB elements, handled by local name and kept in source
			// order. Elements other than AddressFix, AddressFree and CountryCode are dropped.
			for (JAXBElement<?> jaxbElement : contentList) {
				if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
					// The cast assumes an element named AddressFix always carries an
					// AddressFixType, as the source binding produces.
					AddressFixType fix = (AddressFixType) jaxbElement.getValue();
					oAddress.getContent().add(oFac.createAddressTypeAddressFix(convert(fix)));
				} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
					String freeAddress = (String) jaxbElement.getValue();
					oAddress.getContent().add(oFac.createAddressTypeAddressFree(freeAddress));
				} else if ("CountryCode".equals(jaxbElement.getName().getLocalPart())){
					CountryCodeType ccType = (CountryCodeType) jaxbElement.getValue();
					oAddress.getContent().add(oFac.createAddressTypeCountryCode(convert(ccType)));
				} 
			}
		}
		
		return oAddress;
	}

	/**
	 * Copies each fixed address field unchanged into the target type.
	 */
	private ch.section11.tr.crs3.AddressFixType convert(AddressFixType aD) {
        if (Objects.nonNull(aD)) {
	        ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs3.AddressFixType retVal = oFac.createAddressFixType();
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
        }
		return null;
	}

	/**
	 * Copies the reference ids as-is and looks up the document type indicator by its string value.
	 */
	private ch.section11.tr.crs3.DocSpecType convert(DocSpecType docSpec) {
		ch.section11.tr.crs3.DocSpecType oDoc = null;
		
		if (Objects.nonNull(docSpec)) {
			ObjectFactory oFac = new ObjectFactory();
			oDoc = oFac.createDocSpecType();
			oDoc.setCorrDocRefId(docSpec.getCorrDocRefId());
			oDoc.setCorrMessageRefId(docSpec.getCorrMessageRefId());
			oDoc.setDocRefId(docSpec.getDocRefId());
			
			try {
				oDoc.setDocTypeIndic(OECDDocTypeIndicEnumType.fromValue(docSpec.getDocTypeIndic().value()));
			} catch (Exception e) {
				// A null or unknown indicator is logged, and the DocSpec is returned without it.
				logger.error("Invalid doc type", e);
			}
		}
		
		return oDoc;
	}

	/**
	 * Maps the message spec. Receiving and transmitting country are both fixed to FI and the
	 * message type to CRS, whatever the source says; the other fields are copied or converted.
	 */
	private ch.section11.tr.crs3.MessageSpecType convert(MessageSpecType messageSpec) {
		ch.section11.tr.crs3.MessageSpecType oecdMsgSpec = null;
		
		if (Objects.nonNull(messageSpec)) {
			ObjectFactory oFac = new ObjectFactory();
			oecdMsgSpec = oFac.createMessageSpecType();
			oecdMsgSpec.setReceivingCountry(ch.section11.tr.crs3.CountryCodeType.FI);
			oecdMsgSpec.setTransmittingCountry(ch.section11.tr.crs3.CountryCodeType.FI);
			oecdMsgSpec.setContact(convert(messageSpec.getContact()));
			oecdMsgSpec.setMessageRefId(messageSpec.getMessageRefId());
			oecdMsgSpec.setMessageType(MessageTypeEnumType.CRS);
			oecdMsgSpec.setMessageTypeIndic(convert(messageSpec.getMessageTypeIndic()));
			oecdMsgSpec.setReportingPeriod(messageSpec.getReportingPeriod());
			oecdMsgSpec.setSendingCompanyIN(messageSpec.getSendingCompanyIN());
			oecdMsgSpec.setTimestamp(messageSpec.getTimestamp());
			// The source holds one correction reference, while the target holds a list; it is
			// added as a single entry only when nonNullNonEmpty accepts it.
			if (nonNullNonEmpty(messageSpec.getCorrMessageRefId())) {
				oecdMsgSpec.getCorrMessageRefId().add(messageSpec.getCorrMessageRefId());
			}
		}
		
		return oecdMsgSpec;
	}

	/**
	 * Concatenates each contact's toString with no separator, so contacts rendering as "A" and "B"
	 * give "AB". A null or empty list gives an empty string.
	 */
	private String convert(List<ContactType> contact) {
		String retVal = "";
		
		if (Objects.nonNull(contact)) {
			retVal = contact.stream().map(m -> m.toString()).collect(Collectors.joining());
		}
		
		return retVal;
	}

	/**
	 * Null or an unrecognised indicator yields null, which is then set on the message spec.
	 */
	private CrsMessageTypeIndicEnumType convert(MessageTypeIndicEnumType messageTypeIndic) {
		try {
			return CrsMessageTypeIndicEnumType.fromValue(messageTypeIndic.value());
		} catch (Exception e) {
			return null;
		}
	}


	
}
