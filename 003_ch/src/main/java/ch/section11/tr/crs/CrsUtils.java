/*
 * Reads OECD CRS XML into the CRS 1.0 bean tree, writes that tree back to a UTF-8 file and checks
 * it against the CRS 1.0 schema, and offers many small helpers around it. Import goes
 * importPayload → loadCrsOecdFile (type number) → version string → either a direct 1.0 unmarshal
 * or a 2.0 unmarshal followed by a conversion, so the result type is the 1.0 CRSOECD in both
 * cases. Export goes exportPayload → exportPayloadChecked, which marshals, removes a file left
 * half-written, then validates unless the ilValidation flag set through setILValidation says
 * otherwise. The other methods read display text from account reports, controlling persons and
 * reporting FIs (most fall back to a placeholder or empty string), build new JAXB objects through
 * ObjectFactory, and compare reporting FIs field by field.
 */
package ch.section11.tr.crs;

import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.CodeLists;
import ch.section11.tr.util.DocRefIdType;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.RefIdGenerator;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbEscaping;
import ch.section11.tr.xml.SchemaForeignTinType;
import ch.section11.tr.xml.SecureXml;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.XMLImporter;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The only per-instance state is ilValidation; exportPayload is synchronized, so exports through
 * one instance run one at a time and each reads the flag as it is at that moment. Import and
 * export both get the JAXB context from JaxbCache.context, and each call creates its own
 * marshaller or unmarshaller from it.
 */
public class CrsUtils extends BaseUtils implements XMLExporter<CRSOECD>, XMLImporter<CRSOECD>{

	private static final Logger logger = LoggerFactory.getLogger(CrsUtils.class);

	/**
	 * true: the payload is the Israeli variant, whose MessageSummary and AccountReport
	 * ReceivingCountry the OECD CRS 1.0 schema does not know, so that schema check is not applied
	 * on export.
	 */
	private boolean ilValidation;

	public void setILValidation(boolean ilValidation) {
		this.ilValidation = ilValidation;
	}

	/**
	 * The payload as a DOM document whose elements carry no namespace, so that it can be queried
	 * with plain XPath (e.g. /CRS_OECD/CrsBody); null if it cannot be marshalled.
	 */
	public Document getDocumentForPayload(CRSOECD payload) {
		// Marshalling straight into a fresh DOM document avoids a text round trip; the builder
		// factory comes from SecureXml. Any JAXB or parser setup failure is logged and turns into
		// null, so callers must check for null before querying.
		try {
			Document doc = SecureXml.newDocumentBuilderFactory().newDocumentBuilder().newDocument();
			JaxbCache.context(CRSOECD.class).createMarshaller().marshal(payload, doc);
			// Must run after marshal, because the root element exists only once JAXB has written
			// into doc.
			removeNamespaces(doc, doc.getDocumentElement());
			return doc;
		} catch (JAXBException | ParserConfigurationException e) {
			logger.error("Cannot build the document of the payload", e);
			return null;
		}
	}

	/**
	 * Walks the element tree depth first and renames each element to its local name with no
	 * namespace, e.g. CrsBody in the urn:oecd:ties:crs:v1 namespace becomes a plain CrsBody.
	 * Children are read from the node renameNode returns, since DOM allows it to hand back a new
	 * node that replaces the old one in the tree. Attributes are not renamed.
	 */
	private static void removeNamespaces(Document doc, Element element) {
		Element renamed = (Element) doc.renameNode(element, null, element.getLocalName());
		NodeList children = renamed.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				removeNamespaces(doc, (Element) children.item(i));
			}
		}
	}
	
	public static final String CANCEL = "Cancel";
	public static final String ADD_FROM_EXCEL = "Add data from Excel File";
	public static final String ADD_CRS_XML_PAYLOAD_FILE = "Add data from OECD CRS XML File";
	public static final String CORRECT_DEFAULT = "Correct account holder reports only / set document type";
	public static final String CORRECT_MESSAGE_ID = "Correct account holder reports/set document type/move messageRefID";

	/**
	 * Pure delegation to RefIdGenerator.generateDocRefID with the same arguments in the same
	 * order; no state of this class is involved.
	 */
	public String generateDocRefID(CRSConfiguration crsConfig, DocRefIdType type, String senderIN, String reportingYear,
			String acctHolderRecCtrCd, String reportingFiIN, String senderCountryCd, String receiverCountryCd,
			int currentRunningNumber, String crDocID, String msgRefID) {
		return RefIdGenerator.generateDocRefID(crsConfig, type, senderIN, reportingYear, acctHolderRecCtrCd, reportingFiIN, senderCountryCd, receiverCountryCd, currentRunningNumber, crDocID, msgRefID);
	}
	
	/**
	 * Unwraps the two country enums to their code strings before delegating, passing null for a
	 * null country instead of calling value() on it; all other arguments, including the errors
	 * list, go through unchanged.
	 */
	public String generateMessageRefID(CountryCodeType senderC, CountryCodeType receiverC, String year, String yearInString, 
			String senderIN, String runningNumber, MessageRefIdRules rule, ArrayList<String> errors, String msgRefIDRegex) {
		return RefIdGenerator.generateMessageRefID(Objects.isNull(senderC) ? null : senderC.value() , Objects.isNull(receiverC) ? null : receiverC.value(), year, yearInString, senderIN, runningNumber, rule, errors, msgRefIDRegex);
	}

	/**
	 * Two reporting FIs count as equal here when both the first name entry and the first IN entry
	 * match ignoring case; e.g. names "Bank A" and "BANK A" with INs "x1" and "X1" give true. A
	 * null or empty name or IN list, a null first entry or a null value on either side makes the
	 * result false, and later names and INs are not looked at.
	 */
	public boolean equal(CorrectableOrganisationPartyType aRep, CorrectableOrganisationPartyType bRep) {
		boolean retVal = false;
		if (Objects.nonNull(aRep.getName()) && Objects.nonNull(bRep.getName()) &&
				!aRep.getName().isEmpty() && !bRep.getName().isEmpty() && 
				Objects.nonNull(aRep.getName().get(0)) && Objects.nonNull(bRep.getName().get(0)) &&
				Objects.nonNull(aRep.getName().get(0).getValue()) && 
				aRep.getName().get(0).getValue().equalsIgnoreCase(bRep.getName().get(0).getValue()) &&
				Objects.nonNull(aRep.getIN()) && Objects.nonNull(bRep.getIN()) &&
				!aRep.getIN().isEmpty() && !bRep.getIN().isEmpty() &&
				Objects.nonNull(aRep.getIN().get(0)) && Objects.nonNull(bRep.getIN().get(0)) &&
				Objects.nonNull(aRep.getIN().get(0).getValue()) &&
				aRep.getIN().get(0).getValue().equalsIgnoreCase(bRep.getIN().get(0).getValue())) {
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Loads a CRS OECD XML import file, choosing the CRS version by type
	 * 
	 * @param xmlFile the File of XML
	 * @param type CRS version
	 * @param errors Errors to show to the user in case of any
	 * @return the import CRS bean
	 */
	public final CRSOECD loadCrsOecdFile(File xmlFile, int type, final List<String> errors) {
		// Type 512 selects CRS 2.0; every other value, including the 16 passed by
		// loadFatcaOecdFile, falls back to 1.0.
		if (type == 512) {
			return loadCrsOecdFile(xmlFile, errors, "2.0");
		} else {
			return loadCrsOecdFile(xmlFile, errors, "1.0");
		}
	}
	
	/**
	 * Loads a CRS OECD XML import file of the given CRS version
	 * 
	 * @param xmlFile the File of XML
	 * @param errors Errors to show to the user in case of any
	 * @param crsVersion CRS version
	 * @return the import CRS bean
	 */
	public final CRSOECD loadCrsOecdFile(File xmlFile, final List<String> errors, String crsVersion) {
		// The comparison ignores case and calls equalsIgnoreCase on the literal, so a null
		// crsVersion, like any text other than "2.0", is read as 1.0.
		if ("2.0".equalsIgnoreCase(crsVersion)) {
			return loadAndConvertCRS2(xmlFile, errors);
		} else { // default version is 1
			return loadCRS1(xmlFile, errors);
		}
	}
	
	/**
	 * A null file returns null without touching errors. On any failure while unmarshalling, the
	 * path is logged and, when errors is non-null, two lines are appended: a fixed message with
	 * the absolute path, then the exception's localized message or, if that is null, its toString.
	 * The result is then null.
	 */
	private final CRSOECD loadCRS1(File xmlFile, final List<String> errors) {
		CRSOECD retVal = null;
		if(xmlFile == null) {
			return null;
		}
		try {
			//CRS 1.0 JAXB objects 
			JAXBContext jaxbContext = JaxbCache.context(CRSOECD.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// A root that does not unmarshal to the 1.0 CRSOECD class fails this cast, and that
			// failure is reported through the catch like any other.
			retVal = (CRSOECD) jaxbUnmarshaller.unmarshal( xmlFile );
		} catch (Exception e) {
			logger.error("Error loading CRSOECD File: {}", xmlFile.getAbsolutePath(), e);
			if(Objects.nonNull(errors)) {
				errors.add("Error loading CRSOECD File: " + xmlFile.getAbsolutePath());
				errors.add(Objects.nonNull(e.getLocalizedMessage()) ? e.getLocalizedMessage() : e.toString());
			}
		}
		return retVal;
	}
	
	/**
	 * loadCRS2 reports its own errors and may return null; the converter receives that result as
	 * is, and its output becomes the 1.0 payload.
	 */
	private CRSOECD loadAndConvertCRS2(File xmlFile, final List<String> errors) {
		return new CRS2toCRS1Converter().convert(loadCRS2(xmlFile, errors));
	}
	
	/**
	 * Loads an OECD CRS 2.0 file
	 * 
	 * @param xmlFile the File to read from
	 * @param errors errors to report to the user
	 * @return the CRS 2.0 object
	 */
	public ch.section11.tr.crs2.CRSOECD loadCRS2(File xmlFile, final List<String> errors) {
		// Same error handling as loadCRS1, but against the separate 2.0 class tree; a null file or
		// any failure yields null.
		if(xmlFile != null) {
			try {
				//CRS 2.0 JAXB objects, which are incompatible with CRS 1.0 objects 
				final JAXBContext jaxbContext = JaxbCache.context(ch.section11.tr.crs2.CRSOECD.class);
				final Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
				return (ch.section11.tr.crs2.CRSOECD) jaxbUnmarshaller.unmarshal( xmlFile );
			} catch (Exception e) {
				logger.error("Error loading CRSOECD File: {}", xmlFile.getAbsolutePath(), e);
				if(Objects.nonNull(errors)) {
					errors.add("Error loading CRSOECD File: " + xmlFile.getAbsolutePath());
					errors.add(Objects.nonNull(e.getLocalizedMessage()) ? e.getLocalizedMessage() : e.toString());
				}
			}
		}
		return null;
	}
	
	/**
	 * Loads an OECD XML import file as CRS 1.0
	 * 
	 * @param xmlFile the File of XML
	 * @param errors Errors to show to the user in case of any
	 * @return the import CRS bean
	 */
	@Deprecated
	public final CRSOECD loadFatcaOecdFile(File xmlFile, final List<String> errors) {
		// The fixed type 16 is not 512, so this reads the file as CRS 1.0.
		return loadCrsOecdFile(xmlFile, 16, errors);
	}

	/**{@inheritDoc}*/
	@Override
	public synchronized boolean exportPayload(CRSOECD payload, File xmlPayload, ArrayList<String> errors) {
		// ExportSequenceGuard.run receives the payload, the errors list and the real export as a
		// callback, and its return value is passed back as the result; the synchronized modifier
		// keeps two exports on this instance from overlapping.
		return ExportSequenceGuard.run(payload, errors, () -> exportPayloadChecked(payload, xmlPayload, errors));
	}
	
	/**
	 * Returns true only if the file was written and then either passed validation against the CRS
	 * 1.0 schema or, with ilValidation set, was left unchecked. A null target file gives false
	 * without any entry in errors.
	 */
	private boolean exportPayloadChecked(CRSOECD payload, File xmlPayload, ArrayList<String> errors) {
		boolean retVal = true;
		JAXBContext context = null;
		Marshaller m = null;
		FileOutputStream outputStream = null;
		if(Objects.nonNull(xmlPayload)) {
			logger.debug("file selected: {}", xmlPayload.getAbsolutePath());
			try {
				//CRS 1.0 JAXB objects 
				context = JaxbCache.context(CRSOECD.class);
				m = context.createMarshaller();
				// Indented output in UTF-8.
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				m.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
				// The character handler is attached before marshal runs, so it is in place for the
				// whole write.
				JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
				// Makes the marshaller write an xsi:schemaLocation attribute on the root that
				// pairs the CRS v1 namespace with the schema file name.
				m.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, "urn:oecd:ties:crs:v1 CrsXML_v1.0.xsd");
				// The file is created or truncated here; from this point a failure can leave a
				// partial file, which is why outputStream is checked after the catch.
				outputStream = new FileOutputStream (xmlPayload);
				// schema adjustment for foreign TIN types, active while marshalling
				try (SchemaForeignTinType omitINType = SchemaForeignTinType.install(m)) {
					m.marshal(payload, outputStream);	
				}
				logger.debug("XML payload file generated {}", xmlPayload.getAbsolutePath());
			} catch (FileNotFoundException | JAXBException | RuntimeException e) {
				logger.error("Exception writing payload XML report file!", e);
				errors.add("Exception writing payload XML report file!\n" + e.getLocalizedMessage());
				retVal = false;
			} finally {
				// Closing failures are only logged; they do not change retVal, so a write that
				// succeeded stays successful even if close throws.
				try {
					if(Objects.nonNull(outputStream)) {
						outputStream.close();
					}
				} catch (Exception e) {
					logger.error("ignored error closing file!", e);
				}
			}
			// Removes the file only when the stream was actually opened; if opening failed, this
			// call wrote nothing, so whatever exists at that path is left alone.
			if(!retVal && Objects.nonNull(outputStream)) {
				IncompleteFiles.remove(xmlPayload);
			}
		}
		// This debug line is logged on every call, including the ilValidation path that skips the
		// check.
		logger.debug("Validating against schema: CRS.xsd");
		// With ilValidation set, a successful write is returned as true without schema validation.
		if(retVal && !Objects.isNull(xmlPayload) && ilValidation) {
			logger.debug("Israeli variant: OECD CRS 1.0 schema check not applied");
		} else if(retVal && !Objects.isNull(xmlPayload)) {
			ValidateXMLCmd validateCmd = new ValidateXMLCmd();
			// The schema is given both as a classpath resource and as a relative file path, errors
			// is handed to the validator, and the file's validity becomes the result.
			retVal = validateCmd.invoke(xmlPayload.getPath(), "/ch/section11/tr/xsd/crs/CrsXML_v1.0.xsd", "resources/xsd/crs/CrsXML_v1.0.xsd" , errors).isValid();
		} else {
			// Reached when writing failed or xmlPayload is null.
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Formats the first name entry as "Last, First", or just the last name when no first name
	 * element exists, e.g. last "Doe" and first "Jane" give "Doe, Jane". With no individual, no
	 * names or no last name element the result is "".
	 */
	public String getCtrlPersonName(ControllingPersonType value) {
		String retVal = "";
		if(Objects.nonNull(value) &&
				Objects.nonNull(value.getIndividual()) &&
				Objects.nonNull(value.getIndividual().getName()) &&
				!value.getIndividual().getName().isEmpty() &&
				Objects.nonNull(value.getIndividual().getName().get(0)) && 
				Objects.nonNull(value.getIndividual().getName().get(0).getLastName())) {
			retVal = value.getIndividual().getName().get(0).getLastName().getValue();
			if(Objects.nonNull(value.getIndividual().getName().get(0).getFirstName())) {
				retVal = retVal + ", " + value.getIndividual().getName().get(0).getFirstName().getValue();
			}	
		}
		return retVal;
	}
	
	/**
	 * Scans every address and every content element, so when several addresses carry a CountryCode
	 * the last one found wins; a CountryCode with a null value is skipped and the earlier result
	 * kept. Returns "" when nothing is found.
	 */
	public String getCtrlPersonCountryCode(ControllingPersonType value) {
		String retVal = "";
		if(Objects.nonNull(value)) {
			PersonPartyType indi;
			indi = value.getIndividual();
			List<AddressType> addList = null;
			if(Objects.nonNull(indi)) {
				addList = indi.getAddress();
			}
			if (Objects.nonNull(addList)  && addList.size() > 0) {
				for (Iterator<AddressType> iterator = addList.iterator(); iterator.hasNext();) {
					AddressType addr = iterator.next();
					List<JAXBElement<?>> elements = addr.getContent();
					for (JAXBElement<?> jaxbElement : elements) {
						if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
					        if(jaxbElement.getValue() != null) {
					        	retVal = jaxbElement.getValue().toString();
					        }
					    }
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Joins value() and description() of the controlling person type with ": "; "" when the type
	 * is unset.
	 */
	public String getCtrlPersonType(ControllingPersonType value) {
		String retVal = "";
		if(Objects.nonNull(value) && Objects.nonNull(value.getCtrlgPersonType())) {
			retVal = value.getCtrlgPersonType().value() + ": " + value.getCtrlgPersonType().description();
		}
		return retVal;
	}
	
	/**
	 * Returns the value of the first TIN only; "" when there is no individual, the TIN list is
	 * empty, or the first TIN or its value is null.
	 */
	public String getCtrlPersonIN(ControllingPersonType value) {
		String retVal = "";
		if(Objects.nonNull(value) &&
				Objects.nonNull(value.getIndividual()) && 
				!value.getIndividual().getTIN().isEmpty() &&
				Objects.nonNull(value.getIndividual().getTIN().get(0)) &&
				Objects.nonNull(value.getIndividual().getTIN().get(0).getValue())) {
			retVal = value.getIndividual().getTIN().get(0).getValue();
		}
		return retVal;
	}

	/**
	 * A null anywhere along the chain or an empty TIN list throws inside the try and yields "";
	 * otherwise the first TIN's issuing country is wrapped in parentheses, e.g. "(CH)".
	 */
	public String getCtrlPersonINIssuedBy(ControllingPersonType value) {
		String retVal = "";
		try {
			retVal = "(" + value.getIndividual().getTIN().get(0).getIssuedBy().value() + ")";
		} catch (Exception e) {
			//AIOOBE or NPE
		}
		return retVal;
	}
	
	/**{@inheritDoc}*/
	@Override
	public CRSOECD importPayload(File xmlPayload, int type, ArrayList<String> errors) {
		// Delegates with the same type rule: 512 reads CRS 2.0 and converts it, any other value
		// reads CRS 1.0.
		return loadCrsOecdFile(xmlPayload, type, errors);
	}
	
	/**
	 * "No account number" comes back when the report or its account number element is missing; an
	 * element that is present but has a null value returns null.
	 */
	public String getAcctHoldAccountNumber(CorrectableAccountReportType accountRec) {
		String retVal = "No account number";
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountNumber())) {
			retVal = accountRec.getAccountNumber().getValue();
		}
		return retVal;
	}

	/**
	 * True only when the first name entry has both a last name and a first name, each with a
	 * non-null, non-empty value; later name entries are ignored and a null person gives false.
	 */
	public boolean isNameValid(PersonPartyType indi) {
		boolean retVal = false;
		List<NamePersonType> names;
		if(Objects.nonNull(indi)) {
			names = indi.getName();
			if(Objects.nonNull(names) && !names.isEmpty() &&
					Objects.nonNull(names.get(0)) && 
					Objects.nonNull(names.get(0).getLastName()) && 
					Objects.nonNull(names.get(0).getLastName().getValue()) && !names.get(0).getLastName().getValue().isEmpty() && //NOSONAR - null safe handling is OK here!
					Objects.nonNull(names.get(0).getFirstName()) && 
					Objects.nonNull(names.get(0).getFirstName().getValue()) && !names.get(0).getFirstName().getValue().isEmpty()) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * True when the first organisation name has a non-null, non-empty value; a null organisation,
	 * null or empty list, or null first entry gives false.
	 */
	public boolean isNameValid(OrganisationPartyType orga) {
		boolean retVal = false;
		List<NameOrganisationType> names;
		if(Objects.nonNull(orga)) {
			names = orga.getName();
			if(Objects.nonNull(names) && !names.isEmpty() &&
					Objects.nonNull(names.get(0)) && 
					Objects.nonNull(names.get(0).getValue()) &&
					!names.get(0).getValue().isEmpty()) {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Checks that each residence country also appears as the issuing country of some TIN. A null
	 * person counts as matching and a null TIN list as not matching. Example: TINs issued by CH
	 * and DE with residence CH gives true; residence CH and FR gives false, since no TIN comes
	 * from FR. No residence codes and no issuers gives true, and TINs with an empty residence list
	 * also give true through containsAll of an empty list.
	 */
	public boolean isResidenceCountryCodeListMatchingTINIssuedByCountryList(
			PersonPartyType indi) {
		boolean retVal = false;
		if(Objects.isNull(indi)) {
			return true;
		}
		List<TINType> tinList = indi.getTIN();
		// A set, so several TINs from the same country count once; TINs with no issuing country
		// are left out and cannot cover a residence.
		Set<CountryCodeType> tmpCCList = new HashSet<CountryCodeType>();
		List<CountryCodeType> resCCList = indi.getResCountryCode();
		if(Objects.nonNull(tinList)) {
			for (TINType in : tinList) {
				if(Objects.nonNull(in) && Objects.nonNull(in.getIssuedBy())) {
					tmpCCList.add(in.getIssuedBy());
				}
			}
			if(tmpCCList.isEmpty() && (Objects.isNull(resCCList) || resCCList.isEmpty())) {
				retVal = true;
			} else if(Objects.isNull(resCCList)) {
				retVal = false;
			} else {
				retVal = tmpCCList.containsAll(resCCList);
			}
		}
		return retVal;
	}

	/**
	 * Same rule as the PersonPartyType overload, applied to the organisation's IN list: a null
	 * organisation is true, a null IN list is false, a null residence list with any IN issuer is
	 * false, and otherwise the IN issuers must contain every residence country.
	 */
	public boolean isResidenceCountryCodeListMatchingTINIssuedByCountryList(
			OrganisationPartyType orga) {
		boolean retVal = false;
		if(Objects.isNull(orga)) {
			return true;
		}
		List<OrganisationINType> inList = orga.getIN();
		Set<CountryCodeType> tmpCCList = new HashSet<CountryCodeType>();
		List<CountryCodeType> resCCList = orga.getResCountryCode();
		if(Objects.nonNull(inList)) {
			for (OrganisationINType in : inList) {
				if(Objects.nonNull(in) && Objects.nonNull(in.getIssuedBy())) {
					tmpCCList.add(in.getIssuedBy());
				}
			}
			if(tmpCCList.isEmpty() && (Objects.isNull(resCCList) || resCCList.isEmpty())) {
				retVal = true;
			} else if(Objects.isNull(resCCList)) {
				retVal = false;
			} else {
				retVal = tmpCCList.containsAll(resCCList);
			}
		}
		return retVal;
	}
	
	/**
	 * A null or empty list counts as valid and null entries are skipped; the first entry for which
	 * isNullOrEmpty(value) is true, or that has no issuing country, makes the result false and
	 * stops the scan. E.g. [IN "123" issued by CH, IN "" issued by DE] gives false at the second
	 * entry.
	 */
	public boolean isINListValidAndComplete(List<OrganisationINType> inList) {
		boolean retVal = true;
		if (Objects.nonNull(inList)) {
			for (OrganisationINType tinType : inList) {
				if (Objects.nonNull(tinType)) {
					if (isNullOrEmpty(tinType.getValue())) {
						retVal = false;
						break;
					}
					if (Objects.isNull(tinType.getIssuedBy())) {
						retVal = false;
						break;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Same checks as isINListValidAndComplete, for individual TINs: a null or empty list is valid,
	 * null entries are skipped, and an entry without a value or without an issuer makes the list
	 * invalid.
	 */
	public boolean isTINListValidAndComplete(List<TINType> tinList) {
		boolean retVal = true;
		if (Objects.nonNull(tinList)) {
			for (TINType tinType : tinList) {
				if (Objects.nonNull(tinType)) {
					if (isNullOrEmpty(tinType.getValue())) {
						retVal = false;
						break;
					}
					if (Objects.isNull(tinType.getIssuedBy())) {
						retVal = false;
						break;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * An individual holder takes precedence over an organisation when both are set; "No name"
	 * comes back when the report, its holder, or both party kinds are missing.
	 */
	public String getAcctHoldName(CorrectableAccountReportType accountRec) {
		String retVal = "No name";
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				retVal = getIndividualName(indi);
			} else if(Objects.nonNull(orga)) {
				retVal = getOrganisationName(orga);
			}
		}
		return retVal;
	}

	/**
	 * Formats the first name entry as "Last, First", putting "<null>" for a missing last name
	 * element and "NFN" for a missing first name element; e.g. only a first name "Jane" gives
	 * "<null>, Jane". Without a name list or first entry the result is "No name".
	 */
	public String getIndividualName(PersonPartyType indi) {
		String retVal = "No name";
		List<NamePersonType> names;
		if(Objects.nonNull(indi)) {
			names = indi.getName();
			if(Objects.nonNull(names) && !names.isEmpty() && 
					Objects.nonNull(names.get(0))) {
				retVal = (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue(): "<null>") 
						+ ", " + (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue(): "NFN");
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the first name value, which may itself be null; "No name" only when the
	 * organisation, its name list or the first entry is absent.
	 */
	public String getOrganisationName(OrganisationPartyType orga) {
		String retVal = "No name";
		List<NameOrganisationType> names;
		if(Objects.nonNull(orga)) {
			names = orga.getName();
			if(Objects.nonNull(names) && !names.isEmpty() && 
					Objects.nonNull(names.get(0))) {
				retVal = names.get(0).getValue();
			}
		}
		return retVal;
	}

	/**
	 * Reads only the first residence code; a null or empty list throws inside the try, is logged,
	 * and leaves "NO_RESIDENCE_COUNTRY".
	 */
	@Deprecated
	public String getAcctHolderResidencCd(CorrectableAccountReportType accountRec) {
		String retVal = "NO_RESIDENCE_COUNTRY";
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				try {
					retVal = indi.getResCountryCode().get(0).value();
				} catch (Exception e) {
					logger.error("NO residence country code found for individual", e);
				}
			} else if(Objects.nonNull(orga)) {
				try {
					retVal = orga.getResCountryCode().get(0).value();
				} catch (Exception e) {
					logger.error("NO residence country code found for orga", e);
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Returns whatever list the holder's getter returns; the new empty ArrayList is returned only
	 * when no report, holder, individual or organisation is present.
	 */
	public List<CountryCodeType> getAcctHolderResidencCdList(CorrectableAccountReportType accountRec) {
		List<CountryCodeType> retVal = new ArrayList<CountryCodeType>();
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				try {
					retVal = indi.getResCountryCode();
				} catch (Exception e) {
					logger.error("NO residence country code found for individual", e);
				}
			} else if(Objects.nonNull(orga)) {
				try {
					retVal = orga.getResCountryCode();
				} catch (Exception e) {
					logger.error("NO residence country code found for orga", e);
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns the first TIN value for an individual or the first IN value for an organisation; "No
	 * TIN" when no such entry exists, and null when the first entry has a null value.
	 */
	public String getAcctHoldTIN(CorrectableAccountReportType accountRec) {
		String retVal = "No TIN";
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				List<TINType> tinList = indi.getTIN();
				if(Objects.nonNull(tinList) && !tinList.isEmpty() && Objects.nonNull(tinList.get(0))) {
				    retVal = tinList.get(0).getValue();
				}
			} else if(Objects.nonNull(orga)) {
				List<OrganisationINType> inList = orga.getIN();
				if(Objects.nonNull(inList) && !inList.isEmpty() && Objects.nonNull(inList.get(0))) {
				    retVal = inList.get(0).getValue();
				}
			}
		}
		return retVal;
	}

	/**
	 * Like getAcctHoldTIN but for the issuing country, in parentheses such as "(DE)"; "" when any
	 * part is missing.
	 */
	public String getAcctHoldTINIssuedBy(CorrectableAccountReportType accountRec) {
		String retVal = "";
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				List<TINType> tinList = indi.getTIN();
				if(Objects.nonNull(tinList) && !tinList.isEmpty() && Objects.nonNull(tinList.get(0)) && Objects.nonNull(tinList.get(0).getIssuedBy())) {
				    retVal = "(" + tinList.get(0).getIssuedBy().value() + ")";
				}
			} else if(Objects.nonNull(orga)) {
				List<OrganisationINType> inList = orga.getIN();
				if(Objects.nonNull(inList) && !inList.isEmpty() && Objects.nonNull(inList.get(0)) && Objects.nonNull(inList.get(0).getIssuedBy())) {
				    retVal = "(" + inList.get(0).getIssuedBy().value() + ")";
				}
			}
		}
		return retVal;
	}
	
	/**
	 * "Not set" only when the report, the holder, or both party kinds are missing; the individual
	 * check comes first.
	 */
	public String getAcctHoldAccountType(CorrectableAccountReportType accountRec) {
		String retVal = "Not set";
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				retVal = "Individual";
			} else if(Objects.nonNull(orga)) {
				retVal = "Organisation";
			}
		}
		return retVal;
	}
	
	/**
	 * Needs the account holder as well as a balance value and currency, otherwise "Not set"; e.g.
	 * value 1234.50 and currency EUR give "1234.50 EUR", using the BigDecimal's own toString.
	 */
	public String getAcctHoldBalance(CorrectableAccountReportType accountRec) {
		String retVal = "Not set";
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder()) &&
				Objects.nonNull(accountRec.getAccountBalance()) && 
				Objects.nonNull(accountRec.getAccountBalance().getValue()) && 
				Objects.nonNull(accountRec.getAccountBalance().getCurrCode())) {
		    retVal = accountRec.getAccountBalance().getValue().toString() + " " + accountRec.getAccountBalance().getCurrCode().value();
		}
		return retVal;
	}
	
	/**
	 * The LinkedHashSet drops repeated codes while keeping the order of first appearance, e.g.
	 * parsed codes CH, DE, CH become [CH, DE]; codes handed to the callback are logged as invalid.
	 */
	public Collection<? extends CountryCodeType> getCountryCodeList(String field) {
	    return new LinkedHashSet<>(
	            CodeLists.parse(CountryCodeType.class, field, false, code -> logger.error("Country code {} is not valid, entry ignored", code)));
	}
	
	/**
	 * Returns the first name value, which may be null; "No name" when the party, the list or its
	 * first entry is missing.
	 */
	public String getReportingFiName(CorrectableOrganisationPartyType value) {
		String retVal = "No name";
		if(Objects.nonNull(value) && Objects.nonNull(value.getName())) {
			List<NameOrganisationType> names = value.getName();
			if(Objects.nonNull(names) && !names.isEmpty() && 
					Objects.nonNull(names.get(0))) {
				retVal = names.get(0).getValue();
			}
		}
		return retVal;
	}

	/**
	 * Only the first IN is read; its value is returned, or "No IN" when there is none.
	 */
	public String getReportingFiTIN(CorrectableOrganisationPartyType value) {
		String retVal = "No IN";
		if(Objects.nonNull(value) && Objects.nonNull(value.getIN())) {
			List<OrganisationINType> inList = value.getIN();
			if(Objects.nonNull(inList) && !inList.isEmpty() && Objects.nonNull(inList.get(0))) {
				retVal = inList.get(0).getValue();
			}
		}
		return retVal;
	}

	/**
	 * Unlike getAcctHoldTINIssuedBy, the code is returned without parentheses; any missing piece,
	 * including an empty IN list, gives "".
	 */
	public String getReportingFiTINIssuedBy(CorrectableOrganisationPartyType value) {
		String retVal = "";
		try {
			retVal = value.getIN().get(0).getIssuedBy().value();
		} catch (Exception e) {
			//AIOOBE or NPE
		}
		return retVal;
	}
	
	/**
	 * Takes DocTypeIndic from the first body's reporting FI; when that is OECD_0, the first
	 * account report of the first reporting group decides instead. A missing body, group, report
	 * or DocSpec along the way throws inside the try, is logged, and gives null.
	 */
	public OECDDocTypeIndicEnumType getDocumentType(List<CrsBodyType> crsBody) {
		OECDDocTypeIndicEnumType retVal = null;
		try {
			retVal = crsBody.get(0).getReportingFI().getDocSpec().getDocTypeIndic();
			// equals is called on the constant, so a null DocTypeIndic on the reporting FI skips
			// the lookup in the account report and is returned as null.
			if(OECDDocTypeIndicEnumType.OECD_0.equals(retVal)) {
				//the first account report then determines the document type
				retVal = crsBody.get(0).getReportingGroup().get(0).getAccountReport().get(0).getDocSpec().getDocTypeIndic();
			}
		} catch (Exception e) {
			//NPE or AIOOBE
			logger.error("Cannot read document type", e);
			retVal = null;
		}
		return retVal;
	}

	/**
	 * SerializationUtils.clone serializes and deserializes the report, producing a deep copy that
	 * shares no objects with the original; the whole object graph has to be Serializable. Null
	 * input gives null.
	 */
	public CorrectableAccountReportType cloneCorrectableAccountReportType(
			CorrectableAccountReportType item) {
		CorrectableAccountReportType retVal = null;
		if(Objects.nonNull(item)) {
			retVal = SerializationUtils.clone(item);
		}
		return retVal;
	}

	/**
	 * False for a null reporting FI; otherwise the list check below decides.
	 */
	public boolean isAddressValid(CorrectableOrganisationPartyType repFi) {
		boolean retVal = false;
		if(Objects.nonNull(repFi)) {
			retVal = isAddressValid(repFi.getAddress());
		}
		return retVal;
	}
	
	/**
	 * Across all addresses the last AddressFree and the last AddressFix seen are kept; the result
	 * is true if that free text is non-empty or that AddressFix has a non-empty city. E.g. one
	 * address with free text "Main St 1" and a second with an AddressFix lacking a city gives
	 * true. A null or empty list gives false, and a CountryCode alone never makes an address
	 * valid.
	 */
	public boolean isAddressValid(List<AddressType> addList) {
		boolean retVal = false;
		if(Objects.nonNull(addList)) {
			String addressFree = null;
			AddressFixType fix = null;
			if (addList != null  && addList.size() > 0) {
				for (Iterator<AddressType> iterator = addList.iterator(); iterator.hasNext();) {
					AddressType addr = iterator.next();
					if(Objects.nonNull(addr)) {
						List<JAXBElement<?>> elements = addr.getContent();
						for (JAXBElement<?> jaxbElement : elements) {
							if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
								continue;
							} else if("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
						        addressFree = jaxbElement.getValue().toString();
						    } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
						        fix = (AddressFixType) jaxbElement.getValue();
						    } 
						}
					}
				}
			}
			if(Objects.nonNull(addressFree) && !addressFree.isEmpty()) {
				retVal = true;
			}
			if(Objects.nonNull(fix) && Objects.nonNull(fix.getCity()) && !fix.getCity().isEmpty()) {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Puts newItemValue's DocSpec, addresses, INs, names and residence codes onto oldObject; each
	 * list is emptied and refilled, so oldObject keeps its identity and anything holding a
	 * reference to it sees the new content. Nothing happens if either argument is null.
	 */
	public void overWriteCorrectableOrganisationPartyType(
			CorrectableOrganisationPartyType oldObject, CorrectableOrganisationPartyType newItemValue) {
		if(Objects.nonNull(oldObject) && Objects.nonNull(newItemValue)) {
			oldObject.setDocSpec(newItemValue.getDocSpec());
			oldObject.getAddress().clear();
			oldObject.getAddress().addAll(newItemValue.getAddress());
			oldObject.getIN().clear();
			oldObject.getIN().addAll(newItemValue.getIN());
			oldObject.getName().clear();
			oldObject.getName().addAll(newItemValue.getName());
			oldObject.getResCountryCode().clear();
			oldObject.getResCountryCode().addAll(newItemValue.getResCountryCode());
		}
	}

	/**
	 * Only checks presence: any non-null, non-empty list passes whatever its entries hold;
	 * isTINListValidAndComplete looks inside the entries.
	 */
	public boolean isTINListValid(List<TINType> tin) {
		return Objects.nonNull(tin) && !tin.isEmpty();
	}

	/**
	 * Same presence check for organisation INs; isINListValidAndComplete looks inside them.
	 */
	public boolean isINListValid(List<OrganisationINType> in) {
		return Objects.nonNull(in) && !in.isEmpty();
	}
	
	/**
	 * Deep copy through Java serialization, as in cloneCorrectableAccountReportType; null stays
	 * null.
	 */
	public CorrectableOrganisationPartyType cloneReportingFI(CorrectableOrganisationPartyType reportingFI) {
		CorrectableOrganisationPartyType retVal = null;
		if(Objects.nonNull(reportingFI)) {
			retVal = SerializationUtils.clone(reportingFI);
		}
		return retVal;
	}

	/**
	 * Joins the non-null residence codes with ", ", e.g. CH and DE give "CH, DE"; a null FI or
	 * list ends in the catch and gives "".
	 */
	public String extractResidenceCountryCodes(CorrectableOrganisationPartyType reportingFI) {
		String retVal = null;
		try {
			retVal = reportingFI.getResCountryCode().stream()
					.filter(countryCode -> Objects.nonNull(countryCode))
					.map(countryCode -> countryCode.value())
					.collect(Collectors.joining(", "));
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * DocRefId of the FI's DocSpec, or "" when the FI, its DocSpec or the id is null.
	 */
	public String extractDocRefId(CorrectableOrganisationPartyType reportingFI) {
		String retVal = null;
		try {
			retVal = reportingFI.getDocSpec().getDocRefId();
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * Street text comes from PartyAccess for whichever party kind is set, individual first; a null
	 * result becomes "".
	 */
	public String getAcctHoldReportStreet(CorrectableAccountReportType accountRec) {
		String retVal = null;
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				retVal = PartyAccess.reportingStreet(indi);
			} else if(Objects.nonNull(orga)) {
				retVal = PartyAccess.reportingStreet(orga);
			}
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * A null report, holder or party leaves list null, and the stream call then throws inside the
	 * try, which turns into ""; otherwise the non-null codes are joined with ", ".
	 */
	public String getAcctHoldResidenceCode(CorrectableAccountReportType accountRec) {
		String retVal = null;
		try {
			List<CountryCodeType> list = null;
			if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
				PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
				OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
				if(Objects.nonNull(indi)) {
					list = indi.getResCountryCode();
				} else if(Objects.nonNull(orga)) {
					list = orga.getResCountryCode();
				}
			}
			retVal = list.stream()
					.filter(countryCode -> Objects.nonNull(countryCode))
					.map(countryCode -> countryCode.value())
					.collect(Collectors.joining(", "));
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * Same party selection as getAcctHoldReportStreet, returning PartyAccess.city or "".
	 */
	public String getAcctHoldCity(CorrectableAccountReportType accountRec) {
		String retVal = null;
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				retVal = PartyAccess.city(indi);
			} else if(Objects.nonNull(orga)) {
				retVal = PartyAccess.city(orga);
			}
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * District through PartyAccess.reportingDistrict, individual first, "" when nothing is found.
	 */
	public String getAcctHoldDistrict(CorrectableAccountReportType accountRec) {
		String retVal = null;
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				retVal = PartyAccess.reportingDistrict(indi);
			} else if(Objects.nonNull(orga)) {
				retVal = PartyAccess.reportingDistrict(orga);
			}
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * Postcode through PartyAccess.postCode, individual first, "" when nothing is found.
	 */
	public String getAcctHoldPostalCode(CorrectableAccountReportType accountRec) {
		String retVal = null;
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				retVal = PartyAccess.postCode(indi);
			} else if(Objects.nonNull(orga)) {
				retVal = PartyAccess.postCode(orga);
			}
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * Address country through PartyAccess.addressCountry, individual first, "" when nothing is
	 * found.
	 */
	public String getAcctHoldAddressCountry(CorrectableAccountReportType accountRec) {
		String retVal = null;
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				retVal = PartyAccess.addressCountry(indi);
			} else if(Objects.nonNull(orga)) {
				retVal = PartyAccess.addressCountry(orga);
			}
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * False when the report or holder is missing or only an organisation is set.
	 */
	public boolean isAcctHolderIndividual(CorrectableAccountReportType accountRec) {
		boolean retVal = false;
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			retVal = Objects.nonNull(accountRec.getAccountHolder().getIndividual());
		}
		return retVal;
	}

	/**
	 * The birth date in XML Schema lexical form from toXMLFormat, which is yyyy-MM-dd for a
	 * date-only value; "" for organisations or when no birth date is set.
	 */
	public String extractBirthInfo(CorrectableAccountReportType accountRec) {
		String retVal = null;
		try {
			if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
				PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
				if(Objects.nonNull(indi) && Objects.nonNull(indi.getBirthInfo()) && 
						Objects.nonNull(indi.getBirthInfo().getBirthDate())) {
					retVal = indi.getBirthInfo().getBirthDate().toXMLFormat();
				}
			}
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * Same choice as getAcctHoldAccountType, but with "" instead of "Not set" when neither party
	 * kind is present.
	 */
	public String getAcctHoldOrgaType(CorrectableAccountReportType accountRec) {
		String retVal = "";
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				retVal = "Individual";
			} else if(Objects.nonNull(orga)) {
				retVal = "Organisation";
			}
		}
		return retVal;
	}
	
	/**
	 * DocRefId of the account report, "" when the report, its DocSpec or the id is null.
	 */
	public String extractDocRefId(CorrectableAccountReportType accountReport) {
		String retVal = null;
		try {
			retVal = accountReport.getDocSpec().getDocRefId();
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * Account number value, or "" when the report, the number element or its value is null.
	 */
	public String extractAccountNumber(CorrectableAccountReportType accountReport) {
		String retVal = null;
		try {
			retVal = accountReport.getAccountNumber().getValue();
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * "YES" or "NO" from the closed flag; a missing account number, or any failure reading the
	 * flag, gives "".
	 */
	public String extractAccountClosed(CorrectableAccountReportType accountReport) {
		String retVal = null;
		try {
			retVal = accountReport.getAccountNumber().isClosedAccount() ? "YES" : "NO";
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * "YES" or "NO" from the dormant flag, "" on any failure reading it.
	 */
	public String extractAccountDormant(CorrectableAccountReportType accountReport) {
		String retVal = null;
		try {
			retVal = accountReport.getAccountNumber().isDormantAccount() ? "YES" : "NO";
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * "YES" or "NO" from the undocumented flag, "" on any failure reading it.
	 */
	public String extractAccountUndocumented(CorrectableAccountReportType accountReport) {
		String retVal = null;
		try {
			retVal = accountReport.getAccountNumber().isUndocumentedAccount() ? "YES" : "NO";
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * Description text of the account number type, "" when the number or its type is unset.
	 */
	public String extractAccountNumberType(CorrectableAccountReportType accountReport) {
		String retVal = null;
		try {
			retVal = accountReport.getAccountNumber().getAcctNumberType().description();
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * Balance value formatted through decimalFormat; "" when the balance or its value is missing
	 * or formatting fails.
	 */
	public String extractAccountBalance(CorrectableAccountReportType accountReport) {
		String retVal = null;
		try {
			retVal = decimalFormat(accountReport.getAccountBalance().getValue());
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * Currency code of the balance, "" when missing.
	 */
	public String extractAccountBalanceCurrCode(CorrectableAccountReportType accountReport) {
		String retVal = null;
		try {
			retVal = accountReport.getAccountBalance().getCurrCode().value();
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * Sums the amounts of payments of the given type per currency, then lists one currencyFormat
	 * result per currency separated by spaces; e.g. payments of 100 and 50 USD plus 20 EUR give
	 * two entries, one for 150 USD and one for 20 EUR. The order of currencies follows the HashMap
	 * and is not fixed. Payments without an amount, value or currency are skipped; a null type or
	 * report ends in the catch with "".
	 */
	public String extractAccountPayment(CorrectableAccountReportType accountReport, CrsPaymentTypeEnumType type) {
		String retVal = "";
		try {
			HashMap<CurrCodeType, BigDecimal> valueMap = new HashMap<>();
			accountReport.getPayment().stream().filter(payment -> Objects.nonNull(payment) && type.equals(payment.getType())).forEach(payment -> {
				MonAmntType amnt = payment.getPaymentAmnt();
				if(Objects.nonNull(amnt) && Objects.nonNull(amnt.getValue()) && Objects.nonNull(amnt.getCurrCode())) {
					BigDecimal bD = valueMap.get(amnt.getCurrCode());
					if(Objects.isNull(bD)) {
						// Starts a currency's sum at zero the first time that currency appears.
						bD = new BigDecimal(0);
					}
					bD = bD.add(amnt.getValue());
					valueMap.put(amnt.getCurrCode(), bD);
				}
			});
			Set<Map.Entry<CurrCodeType, BigDecimal>> set = valueMap.entrySet();
			for (Map.Entry<CurrCodeType, BigDecimal> entry : set) {
				// If currencyFormat throws partway, the text built so far is returned without the
				// final trim.
				retVal += currencyFormat(entry.getValue(), entry.getKey()) + " ";
			}
			retVal = retVal.trim();
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * Controlling persons are read only through their individual; street through PartyAccess, or
	 * "".
	 */
	public String getCtrlPersonReportingStreet(ControllingPersonType owner) {
		String retVal = null;
		if(Objects.nonNull(owner)) {
			PersonPartyType indi = owner.getIndividual();
			if(Objects.nonNull(indi)) {
				retVal = PartyAccess.reportingStreet(indi);
			} 
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * Joins the individual's non-null residence codes with ", "; a missing person or individual
	 * leaves list null and the catch turns that into "".
	 */
	public String getCtrlPersonResidenceCountry(ControllingPersonType owner) {
		String retVal = null;
		try {
			List<CountryCodeType> list = null;
			if(Objects.nonNull(owner)) {
				PersonPartyType indi = owner.getIndividual();
				if(Objects.nonNull(indi)) {
					list = indi.getResCountryCode();
				}
			}
			retVal = list.stream()
					.filter(countryCode -> Objects.nonNull(countryCode))
					.map(countryCode -> countryCode.value())
					.collect(Collectors.joining(", "));
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * City through PartyAccess.city for the individual, else "".
	 */
	public String getCtrlPersonCity(ControllingPersonType owner) {
		String retVal = null;
		if(Objects.nonNull(owner)) {
			PersonPartyType indi = owner.getIndividual();
			if(Objects.nonNull(indi)) {
				retVal = PartyAccess.city(indi);
			} 
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * District through PartyAccess.reportingDistrict for the individual, else "".
	 */
	public String getCtrlPersonDistrict(ControllingPersonType owner) {
		String retVal = null;
		if(Objects.nonNull(owner)) {
			PersonPartyType indi = owner.getIndividual();
			if(Objects.nonNull(indi)) {
				retVal = PartyAccess.reportingDistrict(indi);
			} 
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * Address country through PartyAccess.addressCountry for the individual, else "".
	 */
	public String getCtrlPersonAddressCountry(ControllingPersonType owner) {
		String retVal = null;
		if(Objects.nonNull(owner)) {
			PersonPartyType indi = owner.getIndividual();
			if(Objects.nonNull(indi)) {
				retVal = PartyAccess.addressCountry(indi);
			} 
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	/**
	 * Postcode through PartyAccess.postCode for the individual, else "".
	 */
	public String getCtrlPersonPostCode(ControllingPersonType owner) {
		String retVal = null;
		if(Objects.nonNull(owner)) {
			PersonPartyType indi = owner.getIndividual();
			if(Objects.nonNull(indi)) {
				retVal = PartyAccess.postCode(indi);
			} 
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}

	public boolean isOwnerIndividual(ControllingPersonType owner) {
		boolean retVal = true;
		//TODO: check if is really subtype individual and if the individual / tin validation applies
		return retVal;
	}
	
	/**
	 * Same as the account report overload: toXMLFormat of the individual's birth date, or "".
	 */
	public String extractBirthInfo(ControllingPersonType owner) {
		String retVal = null;
		try {
			if(Objects.nonNull(owner)) {
				PersonPartyType indi = owner.getIndividual();
				if(Objects.nonNull(indi) && Objects.nonNull(indi.getBirthInfo()) && 
						Objects.nonNull(indi.getBirthInfo().getBirthDate())) {
					retVal = indi.getBirthInfo().getBirthDate().toXMLFormat();
				}
			}
		} catch (Exception e) {
			//ignore
		}
		return Objects.isNull(retVal) ? "" : retVal;
	}
	
	/**
	 * Builds "Last_First" with "NO_NAME" and "NFN" standing in for missing name elements, e.g.
	 * only a last name "Doe" gives "Doe_NFN"; "" when there is no person, individual or name
	 * entry.
	 */
	public String getCtrPersNameForFileName(ControllingPersonType value) {
		String retVal = "";
		if(Objects.nonNull(value)) {
			PersonPartyType indi = value.getIndividual();
			if(Objects.nonNull(indi)) {
				List<NamePersonType> names = indi.getName();
				if(Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
					retVal = (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue() : "NO_NAME") 
					+ "_" + (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue(): "NFN");
				}
			}	
		}
		return retVal;
	}

	/**
	 * Individuals get the same underscore form as getCtrPersNameForFileName; organisations get
	 * their first name value unaltered; "No name" when no name entry is found.
	 */
	public String getAcctHoldNameForFileName(CorrectableAccountReportType accountRec) {
		String retVal = "No name";
		if(Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
			PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
			OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
			if(Objects.nonNull(indi)) {
				List<NamePersonType> names = indi.getName();
				if(Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
					retVal = (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue() : "NO_NAME") 
							+ "_" + (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue(): "NFN");
				}
			} else if(Objects.nonNull(orga)) {
				List<NameOrganisationType> names = orga.getName();
				if(Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
					retVal = names.get(0).getValue();
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Uses toString of the receiving country object; "NO_RECEIVING COUNTRY" when the payload, its
	 * MessageSpec or the country is missing.
	 */
	public String getReceivingCountryAsString(CRSOECD payload) {
		if(Objects.nonNull(payload)) {
			final MessageSpecType msgSpec = payload.getMessageSpec();
			if(Objects.nonNull(msgSpec)) {
				return Objects.nonNull(msgSpec.getReceivingCountry()) ? msgSpec.getReceivingCountry().toString() : "NO_RECEIVING COUNTRY";
			}	
		}
		return "NO_RECEIVING COUNTRY";
	}

	/**
	 * Builds a person name from plain strings; multi-valued parts use "/" as separator, e.g.
	 * middleName "Anna/Maria" gives two MiddleName entries. A null or empty first name, last name
	 * or prefix leaves that element unset, and the name type is stored as given.
	 */
	public final NamePersonType generateNamePersonType(String firstName
			, String generalSuffix
			, String lastName
			, String namePrefix
			, OECDNameTypeEnumType nameType
			, String precTitel
			, String generationIdentifier
			, String middleName
			, String suffix
			, String title) {

		ObjectFactory objF = new ObjectFactory();
		NamePersonType nameT = objF.createNamePersonType();

		if (nonNullNonEmpty(firstName)) {
			NamePersonType.FirstName firstNameT = objF.createNamePersonTypeFirstName();
			firstNameT.setValue(firstName);
			nameT.setFirstName(firstNameT);
		}

		nameT.setGeneralSuffix(convertZeroLengthToNull(generalSuffix));

		if (nonNullNonEmpty(lastName)) {
			NamePersonType.LastName lastNameT = objF.createNamePersonTypeLastName();
			lastNameT.setValue(lastName);
			nameT.setLastName(lastNameT);
		}

		if (nonNullNonEmpty(namePrefix)) {
			NamePersonType.NamePrefix namePrefixT = objF.createNamePersonTypeNamePrefix();
			namePrefixT.setValue(namePrefix);
			nameT.setNamePrefix(namePrefixT);
		}

		nameT.setNameType(nameType);
		nameT.setPrecedingTitle(convertZeroLengthToNull(precTitel));

		if (nonNullNonEmpty(generationIdentifier)) {
			// String.split drops trailing empty pieces but keeps inner ones, so "Jr/" adds one
			// entry and "A//B" adds three, the middle one empty; the same holds for the middle
			// name, suffix and title splits below.
			String[] generationIdentifiers = generationIdentifier.split("/");
			for(String string : generationIdentifiers) {
				nameT.getGenerationIdentifier().add(string);
			}
		}

		if (nonNullNonEmpty(middleName)) {
			String[] middleNames = middleName.split("/");
			for(String string : middleNames) {
				NamePersonType.MiddleName middleNameT = objF.createNamePersonTypeMiddleName();
				middleNameT.setValue(string);
				nameT.getMiddleName().add(middleNameT);
			}
		}

		if (nonNullNonEmpty(suffix)) {
			String[] suffixes = suffix.split("/");
			for(String string : suffixes) {
				nameT.getSuffix().add(string);
			}
		}

		if (nonNullNonEmpty(title)) {

			String[] titles = title.split("/");

			for(String string : titles) {
				nameT.getTitle().add(string);
			}
		}

		return nameT;
	}

	/**
	 * Assembles the message header; the reporting period string is parsed with the yyyy-MM-dd
	 * pattern through XMLUtils.convertToYear, and errors must be non-null because a parse failure
	 * is reported into it.
	 */
	public final MessageSpecType generateMessageTypeSpec(String sendingCompanyIN
			,  CountryCodeType transmittingCountryCd
			,  CountryCodeType receivingCountryCd
			, String reportingPeriode
			, String messageRefID
			, String correctedMessageRefID
			, MessageTypeEnumType messageType
			, CrsMessageTypeIndicEnumType messageTypeIndic
			, String contact
			, String warning
			, ArrayList<String> errors) {
		ObjectFactory objF = new ObjectFactory();
		MessageSpecType mType = objF.createMessageSpecType();
		mType.setContact(convertZeroLengthToNull(contact));
		mType.setMessageRefId(convertZeroLengthToNull(messageRefID));
		// Several corrected message ids come as one "/"-separated string, e.g. "ID1/ID2" becomes
		// two CorrMessageRefId entries; a single id without "/" is added as is.
		if (nonNullNonEmpty(correctedMessageRefID)) {
			if (correctedMessageRefID.contains("/")) {
				String[] splitted = correctedMessageRefID.split("/");
				mType.getCorrMessageRefId().addAll(Arrays.asList(splitted));
			} else { // only one ref id
				mType.getCorrMessageRefId().add(correctedMessageRefID);
			}
		}

		mType.setMessageType(messageType);
		mType.setMessageTypeIndic(messageTypeIndic);
		mType.setReceivingCountry(receivingCountryCd);
		XMLGregorianCalendar repPeriode = XMLUtils.convertToYear(reportingPeriode, new SimpleDateFormat("yyyy-MM-dd"), true);
		// A failed parse is reported, but the header is still built and returned with a null
		// reporting period.
		if(repPeriode == null){
			errors.add("Could not parse tax reporting period: "+reportingPeriode+" please enter a valid format!");
		}
		mType.setReportingPeriod(repPeriode);
		mType.setSendingCompanyIN(convertZeroLengthToNull(sendingCompanyIN));
		mType.setTransmittingCountry(transmittingCountryCd);
		mType.setWarning(convertZeroLengthToNull(warning));

		return mType;
	}

	public AddressFixType generateFixAddressType(String street
			, String poBox
			, String postCode
			, String buildingIdentifier
			, String suiteIdentifier
			, String floorIdentifier
			, String countrySubentity
			, String city
			, String districtName) {
		// Returns null when city is null or empty, so no AddressFix object exists without a city;
		// this matches isAddressValid, which accepts an AddressFix only with a non-empty city.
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

	/**
	 * Builds a reporting FI with one DocSpec, one name and at most one address. inList is added
	 * without the null check that residenceCdList gets, and the name value is stored as given,
	 * without convertZeroLengthToNull.
	 */
	public CorrectableOrganisationPartyType createCorrectableReportOrganisationType(String name
			, Collection<? extends CountryCodeType> residenceCdList
			, List<OrganisationINType> inList
			, String freeAddress
			, AddressFixType fixAddress
			, CountryCodeType addressCountryCd
			, String docRefID
			, String corrDocRefId
			, String corrMessageRefId
			, OECDDocTypeIndicEnumType docType
			, OECDNameTypeEnumType nameType
			, OECDLegalAddressTypeEnumType legalAddressType) {
		ObjectFactory oFac = new ObjectFactory();
		CorrectableOrganisationPartyType party = oFac.createCorrectableOrganisationPartyType();

		DocSpecType docSpec = oFac.createDocSpecType();

		docSpec.setCorrDocRefId(convertZeroLengthToNull(corrDocRefId));
		docSpec.setCorrMessageRefId(convertZeroLengthToNull(corrMessageRefId));
		docSpec.setDocRefId(convertZeroLengthToNull(docRefID));
		docSpec.setDocTypeIndic(docType);
		party.setDocSpec(docSpec);

		party.getIN().addAll(inList);

		if (Objects.nonNull(residenceCdList)) {
			party.getResCountryCode().addAll(residenceCdList);
		}

		NameOrganisationType orgaName = oFac.createNameOrganisationType();
		orgaName.setValue(name);
		orgaName.setNameType(nameType);

		party.getName().add(orgaName);

		boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
		boolean isFixAddress = fixAddress != null;

		// An address is added only when an AddressFix or non-empty free text exists; its
		// CountryCode element comes first with addressCountryCd whatever its value, then
		// AddressFix, then AddressFree.
		if (isFixAddress || isFreeAddress) {
			AddressType add1 = oFac.createAddressType();
			add1.setLegalAddressType(legalAddressType);
			add1.getContent().add(oFac.createAddressTypeCountryCode(addressCountryCd));
			if (isFixAddress) {
				add1.getContent().add(oFac.createAddressTypeAddressFix(fixAddress));
			}
			if (isFreeAddress) {
				add1.getContent().add(oFac.createAddressTypeAddressFree(freeAddress));
			}
			party.getAddress().add(add1);
		}
		return party;
	}

	/**
	 * IN value and type go through convertZeroLengthToNull; when the stored value ends up null,
	 * the whole IN is discarded and null is returned, so callers get null rather than an IN
	 * without a value.
	 */
	public OrganisationINType createOrganisationINType(String in, CountryCodeType issuedBy, String inType) {
		ObjectFactory oFac = new ObjectFactory();
		OrganisationINType orgaIN = oFac.createOrganisationINType();

		orgaIN.setValue(convertZeroLengthToNull(in));
		orgaIN.setINType(convertZeroLengthToNull(inType));
		orgaIN.setIssuedBy(issuedBy);

		if (Objects.isNull(orgaIN.getValue())) {
			return null;
		}

		return orgaIN;
	}

	/**
	 * Builds an individual; name is added as given, even if null, residence codes, TINs and
	 * nationalities only when their collections are non-null, and the address follows the same
	 * rule as createCorrectableReportOrganisationType: one address, CountryCode first, only when
	 * AddressFix or free text exists.
	 */
	public PersonPartyType generatePersonPartyType(PersonPartyType.BirthInfo birthInfo
			, Collection<? extends TINType> tinList
			, String freeAddress
			, AddressFixType fixAddress
			, CountryCodeType addressCountryCd
			, NamePersonType name
			, Collection<? extends CountryCodeType> residenceCdList
			, Collection<? extends CountryCodeType> nationalities
			, OECDLegalAddressTypeEnumType legalAddressType) {

		ObjectFactory objF = new ObjectFactory();
		PersonPartyType p = objF.createPersonPartyType();

		if (Objects.nonNull(residenceCdList)) {
			p.getResCountryCode().addAll(residenceCdList);
		}

		p.getName().add(name);

		if (Objects.nonNull(tinList)) {
			p.getTIN().addAll(tinList);
		}

		p.setBirthInfo(birthInfo);

		if (Objects.nonNull(nationalities)) {
			p.getNationality().addAll(nationalities);
		}

		boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
		boolean isFixAddress = fixAddress != null;

		if (isFixAddress || isFreeAddress) {
			AddressType add1 = objF.createAddressType();
			add1.setLegalAddressType(legalAddressType);
			add1.getContent().add(objF.createAddressTypeCountryCode(addressCountryCd));
			if (isFixAddress) {
				add1.getContent().add(objF.createAddressTypeAddressFix(fixAddress));
			}
			if (isFreeAddress) {
				add1.getContent().add(objF.createAddressTypeAddressFree(freeAddress));
			}
			p.getAddress().add(add1);
		}
		return p;
	}

	/**
	 * Returns null when no birth date is given, so birth city and country are dropped with it. A
	 * country code wins over a former country name, which is used only when no code is given, and
	 * CountryInfo stays null when neither exists.
	 */
	public PersonPartyType.BirthInfo generateBirthInfo(XMLGregorianCalendar birthDate
			, String birthCity
			, String birthCitySubEntity
			, CountryCodeType countryCode
			, String formerCountryName) {

		PersonPartyType.BirthInfo bInfo = null;

		if (Objects.nonNull(birthDate)) {
			ObjectFactory oFac = new ObjectFactory();

			bInfo = oFac.createPersonPartyTypeBirthInfo();
			bInfo.setBirthDate(birthDate);
			bInfo.setCity(convertZeroLengthToNull(birthCity));
			
			bInfo.setCitySubentity(convertZeroLengthToNull(birthCitySubEntity));

			PersonPartyType.BirthInfo.CountryInfo cInfo = null;

			if (Objects.nonNull(countryCode) || Objects.nonNull(convertZeroLengthToNull(formerCountryName))) {
				
				cInfo = oFac.createPersonPartyTypeBirthInfoCountryInfo();

				if(Objects.nonNull(countryCode)) {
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
	 * TIN with its value passed through convertZeroLengthToNull and the given issuer; unlike
	 * createOrganisationINType it is returned even when no value remains.
	 */
	public TINType generateCrsTinType(String value, CountryCodeType issuedBy) {
		ObjectFactory oFac = new ObjectFactory();
		TINType retVal = oFac.createTINType();

		retVal.setValue(convertZeroLengthToNull(value));
		retVal.setIssuedBy(issuedBy);

		return retVal;
	}

	/**
	 * Same shape as generatePersonPartyType for organisations: residence codes and INs only when
	 * their collections are non-null, one name with convertZeroLengthToNull on its value, and at
	 * most one address.
	 */
	public OrganisationPartyType generateOrganisationPartyType(Collection<? extends CountryCodeType> residenceCdList
			, String name
			, OECDNameTypeEnumType nameType
			, Collection<? extends OrganisationINType> inList
			, CountryCodeType addressCountryCd
			, AddressFixType fixAddress
			, String freeAddress
			, OECDLegalAddressTypeEnumType legalAddressType) {

		ObjectFactory objF = new ObjectFactory();
		OrganisationPartyType p = objF.createOrganisationPartyType();

		if (Objects.nonNull(residenceCdList)) {
			p.getResCountryCode().addAll(residenceCdList);
		}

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
			AddressType add1 = objF.createAddressType();
			add1.setLegalAddressType(legalAddressType);
			add1.getContent().add(objF.createAddressTypeCountryCode(addressCountryCd));
			if (isFixAddress) {
				add1.getContent().add(objF.createAddressTypeAddressFix(fixAddress));
			}
			if (isFreeAddress) {
				add1.getContent().add(objF.createAddressTypeAddressFree(freeAddress));
			}
			p.getAddress().add(add1);
		}
		return p;
	}

	/**
	 * Rounds the amount to two decimals with HALF_UP, e.g. 10.005 becomes 10.01 and 10.004 becomes
	 * 10.00; a null amount stays null, and the currency is stored as given.
	 */
	public PaymentType generatePaymentType(CrsPaymentTypeEnumType paymentType, BigDecimal amount, CurrCodeType currencyCode) {
		ObjectFactory oFac = new ObjectFactory();
		PaymentType payment = oFac.createPaymentType();
		payment.setType(paymentType);

		MonAmntType amountValue = oFac.createMonAmntType();
		amountValue.setCurrCode(currencyCode);
		if(amount != null) {
			amount = amount.setScale(2,RoundingMode.HALF_UP);
		}
		amountValue.setValue(amount);
		payment.setPaymentAmnt(amountValue);

		return payment;
	}

	/**
	 * An individual holder takes precedence: when individual is set, organisation,
	 * accountHolderType and controllingPersonList are all ignored. Otherwise the organisation and
	 * holder type are set even if organisation is null, and a non-empty controlling person list is
	 * attached. The account number flags are stored as the given Booleans.
	 */
	public CorrectableAccountReportType generateCorrectableAccountReportType(MonAmntType accountBalance
			, String accountNumber
			, DocSpecType docSpec
			, List<ControllingPersonType> controllingPersonList
			, List<PaymentType> paymentList
			, PersonPartyType individual
			, OrganisationPartyType organisation
			, CrsAcctHolderTypeEnumType accountHolderType
			, AcctNumberTypeEnumType accountNumberType
			, Boolean isClosed
			, Boolean isDormant
			, Boolean isUndocumented) {

		ObjectFactory oFac = new ObjectFactory();
		CorrectableAccountReportType retVal = oFac.createCorrectableAccountReportType();

		AccountHolderType accountHolder = oFac.createAccountHolderType();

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

		return retVal;
	}

	/**
	 * Compares names, INs, residence codes and DocSpecs in that order, returning false at the
	 * first difference; addresses are not compared. Two null FIs are equal, exactly one null is
	 * not.
	 */
	public boolean equalReportingFIs(CorrectableOrganisationPartyType reportingFI, CorrectableOrganisationPartyType existingRepFI) {

		if (Objects.isNull(reportingFI) && Objects.isNull(existingRepFI)) {
			return true;
		}
		if ((Objects.nonNull(reportingFI) && Objects.isNull(existingRepFI))
				||
				(Objects.nonNull(existingRepFI) && Objects.isNull(reportingFI))) {
			return false;
		}

		// 1. check names
		List<NameOrganisationType> eName = existingRepFI.getName();
		List<NameOrganisationType> rName = reportingFI.getName();
		if (oneIsNull(eName, rName)) {
			return false;
		}
		// Names are compared pairwise by position, so the same names in a different order make the
		// FIs differ.
		if (noneIsNull(eName, rName)) {
			if (eName.size() != rName.size()) {
				return false;
			}
			for (int i = 0; i < eName.size(); i++) {
				if (notEqual(eName.get(i), rName.get(i))) {
					return false;
				}
			}
		}

		// 2. INs
		List<OrganisationINType> eIN = existingRepFI.getIN();
		List<OrganisationINType> rIN = reportingFI.getIN();
		
		if (oneIsNull(eIN, rIN)) {
			return false;
		}
		// INs are compared pairwise by position, like names.
		if (noneIsNull(eIN, rIN)) {
			if (eIN.size() != rIN.size()) {
				return false;
			}
			
			for (int i = 0; i < eIN.size(); i++) {
				if (notEqual(eIN.get(i), rIN.get(i))) {
					return false;
				}
			}
		}

		// 3. Residence CodeTypes
		List<CountryCodeType> eCCds = existingRepFI.getResCountryCode();
		List<CountryCodeType> rCCds = reportingFI.getResCountryCode();

		if (oneIsNull(eCCds, rCCds)) {
			return false;
		}
		
		// Residence codes are compared by size and membership, so order does not matter: [CH, DE]
		// and [DE, CH] are equal.
		if (noneIsNull(eCCds, rCCds)) {
			
			if (eCCds.size() != rCCds.size()) {
				return false;
			}
			if (!eCCds.containsAll(rCCds)) {
				return false;
			}
		}
		// 4. Doc Specs
		DocSpecType eDoc = existingRepFI.getDocSpec();
		DocSpecType rDoc = reportingFI.getDocSpec();

		if (oneIsNull(eDoc, rDoc)) {
			return false;
		}
		// DocSpecs differ when notEqual finds any of DocRefId, CorrMessageRefId, CorrDocRefId or
		// DocTypeIndic different.
		if (noneIsNull(eDoc, rDoc) && notEqual(eDoc, rDoc)) {
			return false;
		}

		// addresses are not compared
		return true;
	}

	/**
	 * Checks four fields in order and returns true at the first difference: one side null and the
	 * other not, ids that differ ignoring case, or different DocTypeIndic values. Both null for a
	 * field counts as equal. Both DocSpec arguments must be non-null, since their getters are
	 * called directly.
	 */
	public boolean notEqual(DocSpecType eDoc, DocSpecType rDoc) {
		
		if (oneIsNull(eDoc.getDocRefId(), rDoc.getDocRefId())) {
			return true;
		}
		
		if (noneIsNull(eDoc.getDocRefId(), rDoc.getDocRefId())) {
			if (!eDoc.getDocRefId().equalsIgnoreCase(rDoc.getDocRefId())) {
				return true;
			}
		}
		
		if (oneIsNull(eDoc.getCorrMessageRefId(), rDoc.getCorrMessageRefId())) {
			return true;
		}
		
		if (noneIsNull(eDoc.getCorrMessageRefId(), rDoc.getCorrMessageRefId())) {
			if (!eDoc.getCorrMessageRefId().equalsIgnoreCase(rDoc.getCorrMessageRefId())) {
				return true;
			}
		}
		
		if (oneIsNull(eDoc.getCorrDocRefId(), rDoc.getCorrDocRefId())) {
			return true;
		}
		
		if (noneIsNull(eDoc.getCorrDocRefId(), rDoc.getCorrDocRefId())) {
			if (!eDoc.getCorrDocRefId().equalsIgnoreCase(rDoc.getCorrDocRefId())) {
				return true;
			}
		}
		
		if (oneIsNull(eDoc.getDocTypeIndic(), rDoc.getDocTypeIndic())) {
			return true;
		}
		
		if (noneIsNull(eDoc.getDocTypeIndic(), rDoc.getDocTypeIndic())) {
			if (!eDoc.getDocTypeIndic().equals(rDoc.getDocTypeIndic())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the value ignoring case, then the name type. A null value or name type on the first
	 * argument skips that comparison, so first null and second "Bank" counts as equal, while first
	 * "Bank" and second null counts as different.
	 */
	public boolean notEqual(NameOrganisationType nameOrganisationType, NameOrganisationType nameOrganisationType2) {
		
		if (oneIsNull(nameOrganisationType, nameOrganisationType2)) {
			return true;
		}

		if (noneIsNull(nameOrganisationType, nameOrganisationType2)) {

			String n1 = nameOrganisationType.getValue();
			String n2 = nameOrganisationType2.getValue();

			if (Objects.nonNull(n1)) {
				if (!n1.equalsIgnoreCase(n2)) {
					return true;
				}
			}
			OECDNameTypeEnumType nT1 = nameOrganisationType.getNameType();
			OECDNameTypeEnumType nT2 = nameOrganisationType2.getNameType();

			if (Objects.nonNull(nT1)) {
				if (!nT1.equals(nT2)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Compares the IN value ignoring case, then the issuing country, then the IN type ignoring
	 * case; as in the name overload, a null field on the first argument is not compared, while a
	 * null on the second against a non-null first counts as a difference.
	 */
	public boolean notEqual(OrganisationINType organisationINType, OrganisationINType organisationINType2) {
		if (oneIsNull(organisationINType, organisationINType2)) {
			return true;
		}

		if (noneIsNull(organisationINType, organisationINType2)) {

			String in1 = organisationINType.getValue();
			String in2 = organisationINType2.getValue();

			if (Objects.nonNull(in1)) {
				if (!in1.equalsIgnoreCase(in2)) {
					return true;
				}
			}
			CountryCodeType is1 = organisationINType.getIssuedBy();
			CountryCodeType is2 = organisationINType2.getIssuedBy();

			if (Objects.nonNull(is1)) {
				if (!is1.equals(is2)) {
					return true;
				}
			}
			String iT1 = organisationINType.getINType();
			String iT2 = organisationINType2.getINType();

			if (Objects.nonNull(iT1)) {
				if (!iT1.equalsIgnoreCase(iT2)) {
					return true;
				}
			}
		}
		return false;
	}
}
