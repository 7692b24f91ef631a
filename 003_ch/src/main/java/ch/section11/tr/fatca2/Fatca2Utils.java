package ch.section11.tr.fatca2;

import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.AdditionalDataType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CARRefType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FIAccountNumberType;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaAcctPoolReportTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.FatcaPaymentTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.MessageTypeEnumType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.fatcaxml2.OECDNameTypeEnumType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PaymentType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.sei.AccountTypeType;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbEscaping;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.XMLImporter;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads, writes, validates and builds FATCA 2.0.x payloads (FATCAOECD) through JAXB. It also turns
 * parts of a payload into display strings. The extract and get helpers return "" or a fixed
 * placeholder when data is missing; they do not throw.
 */
public class Fatca2Utils extends BaseUtils implements XMLExporter<FATCAOECD>, XMLImporter<FATCAOECD> {
    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(Fatca2Utils.class);
    /**
     * Internal FATCA 1.1 to FATCA 2.0 Converter Class
     */
    private Fatca1to2Converter fatcaConverter = new Fatca1to2Converter();
    /**
     * Internal XML Utils
     */
    private XMLUtils xmlUtils = new XMLUtils();
    /**
     * "2.0" FATCA 2.0 version
     */
    public static final String FATCA2_VERSION = "2.0";
    /**
     * Only an exact match of this value, ignoring case, selects the 2.0.1 schema on save and on
     * validation. Every other version string, null included, is written and validated against the
     * 2.0 schema.
     */
    public static final String FATCA201_VERSION = "2.0.1";
    private static final String INDIVIDUAL = "Individual";
    private static final String ORGANISATION = "Organisation";
    private static final String ORGANIZATION = "Organization";
    public static final String CANCEL = "Cancel";
    public static final String IMPORT_FROM_EXCEL = "Import from Excel data source";
    public static final String ADD_FROM_EXCEL = "Add data from Excel data source";
    public static final String IMPORT_FROM_LEGACY_EXCEL = "Import from legacy Excel version 1603";

    public static final String CORRECT_A_FATCA_XML_PAYLOAD_FILE = "Correct a FATCA XML " + FATCA2_VERSION + ".x payload file";
    public static final String VOID_A_FATCA_XML_PAYLOAD_FILE = "Void a FATCA XML " + FATCA2_VERSION + ".x payload file";
    public static final String IMPORT_FATCA_XML_PAYLOAD_FILE = "Import FATCA XML " + FATCA2_VERSION + ".x payload file";
    public static final String ADD_FATCA_XML_PAYLOAD_FILE = "Add data from FATCA XML " + FATCA2_VERSION + ".x payload file";
    public static final String IMPORT_FATCA_1_XML_PAYLOAD_FILE = "Import FATCA XML 1.1 payload file";

    /**
     * Removes the internal Filer Category property because it isn't allowed for
     * the reporting period 2015.
     *
     * @param orga
     */
    private void removeFilerCategory(CorrectableReportOrganisationType orga) {
        // Intermediary and sponsor are optional in a reporting group, so a null organisation is
        // accepted and ignored.
        if (orga != null) {
            orga.setFilerCategory(null);
        }
    }

    /**
     * Saves a fatca 2 class to a xml file
     *
     * @param fatcaOECD existing FATCA 2 document
     * @param xmlPayload selected file
     * @param errors list to add error messages.
     * @return boolean xml valid
     */
    public final boolean saveFatcaOECD(FATCAOECD fatcaOECD, File xmlPayload, ArrayList<String> errors) {
        // ExportSequenceGuard.run gets the same document and error list and is handed the checked
        // save as a callback. Its boolean is returned unchanged.
        return ExportSequenceGuard.run(fatcaOECD, errors,
                () -> saveFatcaOECDChecked(fatcaOECD, xmlPayload, errors));
    }

    private boolean saveFatcaOECDChecked(FATCAOECD fatcaOECD, File xmlPayload, ArrayList<String> errors) {
        // Starts out true. Only a write failure turns it false before validation, so a null target
        // file still goes through validation and is reported there.
        boolean retVal = true;
        // check if file should be saved for reporting period 2015, then perform
        // filterings to create FATCA files, which won't produce a
        // XML validation error.
        if ((fatcaOECD != null) && (fatcaOECD.getMessageSpec() != null)) {
            if (fatcaOECD.getMessageSpec().getReportingPeriod() != null) {
                // XMLGregorianCalendar.getYear returns DatatypeConstants.FIELD_UNDEFINED
                // (Integer.MIN_VALUE) when no year is set. Such a period counts as before 2016 and
                // is stripped too.
                int repYear = fatcaOECD.getMessageSpec().getReportingPeriod().getYear();
                // If Reporting Period is 2015 last:
                // Remove Filer Category
                // AccountClsoed
                // AccountNumberType
                boolean isBefore2016 = repYear < 2016;
                // The stripping changes the caller's document in place. After the save, the passed
                // FATCAOECD no longer holds filer categories, AccountClosed flags or
                // AcctNumberType values for these periods.
                List<FatcaType> repList = fatcaOECD.getFATCA();
                for (FatcaType fatcaType : repList) {
                    if (isBefore2016) {
                        // remove filer category
                        removeFilerCategory(fatcaType.getReportingFI());
                        List<FatcaType.ReportingGroup> repGrpLst = fatcaType.getReportingGroup();
                        for (FatcaType.ReportingGroup reportingGroup : repGrpLst) {
                            removeFilerCategory(reportingGroup.getIntermediary());
                            removeFilerCategory(reportingGroup.getSponsor());
                            List<CorrectableAccountReportType> accList = reportingGroup.getAccountReport();
                            for (CorrectableAccountReportType correctableAccountReportType : accList) {
                                //remove account closed flag
                                correctableAccountReportType.setAccountClosed(null);
                                //remove AcountNumberType
                                FIAccountNumberType acctNoType = correctableAccountReportType.getAccountNumber();
                                if (acctNoType != null) {
                                    acctNoType.setAcctNumberType(null);
                                }

                            }
                        }
                    }
                }
            }

        }
        // With no target file nothing is marshalled. retVal stays true, and validateFatcaXmlFile
        // then records "FATCA XML file not found: null" and returns false.
        if (Objects.nonNull(xmlPayload)) {
            logger.debug("file selected: {}", xmlPayload.getAbsolutePath());
            // get the xml context of the FATCAOECD class
            try {
                JAXBContext context = JaxbCache.context(FATCAOECD.class);
                // create the Marshaller for xml conversion
                Marshaller marshaller = context.createMarshaller();
                // output the xml in pretty format
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                // The encoding named here is the one written in the XML declaration. It must match
                // the bytes the marshaller writes to the stream.
                marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
                // The character handler is installed on this marshaller before marshal, so its
                // escaping applies to this one write only.
                JaxbEscaping.install(marshaller, new FatcaXmlCharacterHandler());
                // setting the information for xml schema validation
                if ((fatcaOECD != null) && "2.0.1".equalsIgnoreCase(fatcaOECD.getVersion())) {
                    marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION,
                            "urn:oecd:ties:fatca:v2 FatcaXML_v" + FATCA201_VERSION + ".xsd");
                } else {
                    marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION,
                            "urn:oecd:ties:fatca:v2 FatcaXML_v" + FATCA2_VERSION + ".xsd");
                }
                // create the new, empty xml file and
                // write the converted java class to the xml file
                boolean ouOpened = false;
                // Together these flags tell three outcomes apart: the file was never created, it
                // was created but only partly written, or it was fully written. Only the middle
                // case deletes the file.
                boolean ouWritten = false;
                // The FileOutputStream constructor creates the target or truncates an existing
                // one. From here on, an existing file's old content is gone even if marshalling
                // fails.
                try (FileOutputStream outputStream = new FileOutputStream(xmlPayload)) {
                    ouOpened = true;
                    // write the payload to the file
                    marshaller.marshal(fatcaOECD, outputStream);
                    ouWritten = true;
                } catch (FileNotFoundException e) {
                    // Rethrown so the outer catch adds the message to errors and returns false.
                    // This catch has to come before the IOException catch because
                    // FileNotFoundException is a subclass of IOException.
                    throw e;
                } catch (IOException e) {
                    // marshal reports its failures as JAXBException, so an IOException here comes
                    // from closing the stream after a complete write. It is only logged, the file
                    // is kept, and retVal stays true.
                    logger.error("error closing file!", e);
                } finally {
                    // Runs for JAXBException and RuntimeException out of marshal too. A
                    // half-written payload is removed before the outer catch reports the failure.
                    if (ouOpened && !ouWritten) {
                        IncompleteFiles.remove(xmlPayload);
                    }
                }
                logger.debug("XML payload file generated {}", xmlPayload.getAbsolutePath());
            } catch (FileNotFoundException | JAXBException | RuntimeException e) {
                // Catches the rethrown FileNotFoundException, marshalling errors and runtime
                // failures. Each one is logged and added to errors, and validation is skipped.
                logger.error("Exception writing payload XML report file!", e);
                errors.add("Exception writing payload XML report file!\n" + e.getLocalizedMessage());
                retVal = false;
            }
        }
        // Validation reads the file back from disk. It checks exactly what was written, not the
        // in-memory document.
        if (retVal) {
            retVal = validateFatcaXmlFile(xmlPayload, errors);
        }
        return retVal;
    }

    /**
     * Validates a payload file against the FATCA 2.0 or 2.0.1 XSD. Returns false when the file is
     * null or missing, otherwise the validator's verdict. Messages go to errors.
     */
    public boolean validateFatcaXmlFile(File xmlFile, ArrayList<String> errors) {
        // A null list is swapped for a local one. The call still works, but the caller never sees
        // the messages.
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        if (!Objects.isNull(xmlFile) && xmlFile.exists()) {
            // The version comes from the file's own content, not from any in-memory object. A file
            // that declares no version is validated against 2.0.
            String version = xmlUtils.extractXMLVersionFromFile(xmlFile.getPath());
            ValidateXMLCmd validateCmd = new ValidateXMLCmd();
            final boolean retVal;
            // The check ignores case, so "2.0.1" in any case picks the 2.0.1 schema. Both a
            // classpath-style path and a relative resources path are passed for the chosen schema.
            if (FATCA201_VERSION.equalsIgnoreCase(version)) {
                //validate against v2.0.1 xsd
                logger.debug("Validating against schema: FatcaXML_v" + FATCA201_VERSION + ".xsd, file: {}", xmlFile.getPath());
                retVal = validateCmd.invoke(
                        xmlFile.getPath(),
                        "/ch/section11/tr/xsd/fatcaxml2_0_1/FatcaXML_v" + FATCA201_VERSION + ".xsd",
                        "resources/xsd/fatcaxml2_0_1/FatcaXML_v" + FATCA201_VERSION + ".xsd",
                        errors
                ).isValid();
            } else {
                //validate against v2.0 xsd
                logger.debug("Validating against schema: FatcaXML_v" + FATCA2_VERSION + ".xsd, file: {}, declared version: {}", xmlFile.getPath(), version);
                retVal = validateCmd.invoke(
                        xmlFile.getPath(),
                        "/ch/section11/tr/xsd/fatcaxml2/FatcaXML_v" + FATCA2_VERSION + ".xsd",
                        "resources/xsd/fatcaxml2/FatcaXML_v" + FATCA2_VERSION + ".xsd",
                        errors
                ).isValid();
            }
            return retVal;
        } else {
            // A null file and a file that does not exist both end here. The message shows "null"
            // or the absolute path.
            errors.add(
                    "FATCA XML file not found: " + (Objects.isNull(xmlFile) ? "null" : xmlFile.getAbsolutePath())
            );
            return false;
        }
    }

    /**
     * Stamps the in-memory payload root version to the latest supported FATCA 2 version.
     *
     * <p><b>NOTE:</b> This only mutates the root {@link FATCAOECD#setVersion(String)} attribute.
     * The schema location is chosen from this version when the payload is saved.</p>
     *
     * @param payload FATCA OECD payload (nullable)
     */
    public void liftToLatestVersion(FATCAOECD payload) {
        // Already-2.0.1 payloads are left alone and null is ignored. Any other version, null
        // included, is overwritten with 2.0.1.
        if (Objects.nonNull(payload) && !FATCA201_VERSION.equalsIgnoreCase(payload.getVersion())) {
            logger.debug("lifting FATCA payload from version {} to {}", payload.getVersion(), FATCA201_VERSION);
            payload.setVersion(FATCA201_VERSION);
        }
    }

    /**
     * Extracts a FATCA XML 2.0.x file of a existing FATCA Report.
     *
     * @param xmlFile Existing FATCA 2 XML report
     * @return {@link FATCAOECD} object
     */
    public final FATCAOECD loadFatcaOecdFile(File xmlFile) {
        // Load errors are collected into a throwaway list. A failed load shows up to the caller
        // only as a null return.
        return loadFatcaOecdFile(xmlFile, null);
    }

    /**
     * Extracts a FATCA XML 2.0.x file of a existing FATCA Report.
     *
     * @param xmlFile Existing FATCA 2 XML report
     * @param errors list to add error messages. (optional - If null no messages will be added.)
     * @return {@link FATCAOECD} object, or null if the file could not be loaded
     */
    public final FATCAOECD loadFatcaOecdFile(File xmlFile, ArrayList<String> errors) {
        FATCAOECD retVal = null;
        // A null file returns null without adding any message, even when a list is given.
        if (xmlFile == null) {
            return retVal;
        }
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        try {
            JAXBContext jaxbContext = JaxbCache.context(FATCAOECD.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // parse without resolving external entities or external DTDs
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // Namespace awareness is required. The JAXB bindings match elements by namespace
            // (urn:oecd:ties:fatca:v2), and a parser without it would not bind them.
            parserFactory.setNamespaceAware(true);
            // These features are set on the factory before the parser is created. A parser that
            // does not know a feature name throws SAXNotRecognizedException, which ends up in the
            // SAXException catch.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXSource source = new SAXSource(parserFactory.newSAXParser().getXMLReader(),
                    new InputSource(xmlFile.toURI().toString()));
            // The file is opened through its URI, so relative references in the document are
            // resolved against the file's location.
            retVal = (FATCAOECD) jaxbUnmarshaller.unmarshal(source);
        } catch (JAXBException | ParserConfigurationException | SAXException e) {
            // Two messages are added in order: first the file path, then the parser or JAXB
            // message. The method then returns null.
            logger.error("Error loading FATCAOECD File: {}", xmlFile.getAbsolutePath(), e);
            errors.add("Error loading FATCAOECD File: " + xmlFile.getAbsolutePath());
            errors.add(e.getLocalizedMessage());
        }
        return retVal;
    }

    /**
     * Create a new AddressFixType object. Returns null if no city is given.
     *
     * @param street The data type FATCAString100 specified the elements which are used to describe
     * a Street using the internationally accepted guidelines (ISO 20022).
     * @param poBox The data type FATCAString20 specified the elements which are used to describe a BoxNumber
     * using the internationally accepted guidelines (ISO 20022).
     * @param postCode The data type FATCAString20 specified the elements which are used to describe a PostCode
     * using the internationally accepted guidelines (ISO 20022).
     * @param buildingIdentifier The data type FATCAString35 specified the elements which are used to describe a BuildingIdentification
     * using the internationally accepted guidelines (ISO 20022).
     * @param suiteIdentifier The data type FATCAString35 specified the elements which are used to describe a SuiteIdentification
     * using the internationally accepted guidelines (ISO 20022).
     * @param floorIdentifier The data type FATCAString35 specified the elements which are used to describe a FloorIdentification
     * using the internationally accepted guidelines (ISO 20022).
     * @param countrySubentity The data type FATCAIdentifierl20 specified the elements which are used to describe a CountrySubentity
     * using the internationally accepted guidelines (ISO 20022).
     * @param city The data type FATCAString30 specified the elements which are used to describe a TownName
     * using the internationally accepted guidelines (ISO 20022).
     * @param districtName The data type FATCAString35 specified the elements which are used to describe a DistrictName
     * using the internationally accepted guidelines (ISO 20022).
     * @return Created Object
     */
    public final AddressFixType generateFixAddressType(String street, String poBox, String postCode, //
            String buildingIdentifier, String suiteIdentifier, String floorIdentifier, String countrySubentity, //
            String city, String districtName) {
        // City is the gate for the whole fixed address. A null or empty city returns null even
        // when every other field is filled.
        if ((city == null) || (city.length() == 0)) {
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
     * Generates a DocRefId for a FATCA FI Report: TIN_REC_LFP.
     *
     * @param giin GIIN
     * @return DocRefId
     */
    public String generateDocRefId(String giin) {
        // Passes empty type and country. For a value that GIINValidator.check_US_TIN accepts, this
        // overload therefore always yields "".
        return generateDocRefId(giin, "", "");
    }

    /**
     * Generates a GIIN.DocRefId for a FATCA FI Report.
     *
     * @param giin GIIN of the record
     * @param msgRefId Batch FATCA Xml file ID
     * @param runningNumber running number
     * @return DocRefId
     */
    public String generateFIDocRefId(String giin, String msgRefId, String runningNumber) {
        // Plain concatenation. For giin "G", msgRefId "M" and runningNumber "7" it gives "G.M-7".
        // A null part shows up as the text "null".
        return giin + "." + msgRefId + "-" + runningNumber;
    }

    /**
     * Generates a DocRefId for a FATCA FI Report: TIN_REC_LFP.
     *
     * @param giin GIIN
     * @param type type add-on (used for US TINs only)
     * @param ccISO ISO country code (used for US TINs only)
     * @return DocRefId
     */
    public String generateDocRefId(String giin, String type, String ccISO) {
        String retVal = "";
        // A null or blank giin returns "" and no UUID is used.
        if (!Objects.isNull(giin) && !giin.trim().isEmpty()) {
            if (giin != null && !(GIINValidator.check_US_TIN(giin))) {
                // For a non-US GIIN the form is giin + "." + an upper-case random UUID, e.g.
                // "G.3F2A…" with 36 UUID characters. Two calls never give the same id.
                retVal = giin + "." + UUID.randomUUID().toString().toUpperCase();
            } else if (Objects.nonNull(giin) && GIINValidator.check_US_TIN(giin)) {
                // For a US TIN, both type and ccISO must be non-empty. Otherwise the result stays
                // "".
                if (nonNullNonEmpty(ccISO) && nonNullNonEmpty(type)) {
                    String tmpTIN = giin.replace("-", "");
                    // Dashes are removed, then the first 6 and the next 3 characters are taken and
                    // "00" is appended. For example, "12-3456789" becomes "123456789", which gives
                    // "123456.78900.<type>.<ccISO>.<UUID>". The value without dashes needs at
                    // least 9 characters for these substrings.
                    retVal = tmpTIN.substring(0, 6) + '.' + tmpTIN.substring(6, 9) + "00" + "." + type + "." + ccISO + "." + UUID.randomUUID().toString().toUpperCase();
                }
            }
        }
        return retVal;
    }

    /**
     * Generate a OrganisationPartyType java class
     *
     * @param name JURISDICTION.GENERIC.StringContactData_D.in
     * @param addressCountryCd JURISDICTION.FATCA.CountryCode_D.in
     * @param freeAddress JURISDICTION.GENERIC.StringContactData_D
     * @param fixAddress JURISDICTION.GENERIC.FreeAddress_D
     * @param tinList List of all known tax identification numbers
     * @return Created Object
     */
    public final OrganisationPartyType generateOrganisationPartyType(String name, CountryCodeType addressCountryCd, //
            String freeAddress, AddressFixType fixAddress, //
            List<TINType> tinList) {
        // The empty list means no residence country is set on the party.
        return generateOrganisationPartyType(name, addressCountryCd, freeAddress, fixAddress, tinList, new ArrayList(), null);
    }

    /**
     * Generate a OrganisationPartyType java class
     *
     * @param name JURISDICTION.GENERIC.StringContactData_D.in
     * @param addressCountryCd JURISDICTION.FATCA.CountryCode_D.in
     * @param freeAddress JURISDICTION.GENERIC.StringContactData_D
     * @param fixAddress JURISDICTION.GENERIC.FreeAddress_D
     * @param tinList List of all known tax identification numbers
     * @param resCountryCode JURISDICTION.FATCA.CountryCode_D.in
     * @return Created Object
     */
    public final OrganisationPartyType generateOrganisationPartyType(String name, CountryCodeType addressCountryCd, //
            String freeAddress, AddressFixType fixAddress, //
            List<TINType> tinList, CountryCodeType resCountryCode) {
        // A null residence country gives an empty list, so no ResCountryCode element is written.
        List<CountryCodeType> resCountryCodeList = new ArrayList<>();
        if (resCountryCode != null) {
            resCountryCodeList.add(resCountryCode);
        }
        return generateOrganisationPartyType(name, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCodeList, null);
    }

    /**
     * Generate a OrganisationPartyType java class
     *
     * @param name JURISDICTION.GENERIC.StringContactData_D.in
     * @param addressCountryCd JURISDICTION.FATCA.CountryCode_D.in
     * @param freeAddress JURISDICTION.GENERIC.StringContactData_D
     * @param fixAddress JURISDICTION.GENERIC.FreeAddress_D
     * @param tinList List of all known tax identification numbers
     * @param resCountryCodeList List of all known residence countries of the
     * organisation
     * @return Created Object
     */
    public final OrganisationPartyType generateOrganisationPartyType(String name, CountryCodeType addressCountryCd, //
            String freeAddress, AddressFixType fixAddress, //
            List<TINType> tinList, List<CountryCodeType> resCountryCodeList) {
        return generateOrganisationPartyType(name, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCodeList, null);
    }

    /**
     * Generate a OrganisationPartyType java class
     *
     * @param name JURISDICTION.GENERIC.StringContactData_D.in
     * @param addressCountryCd JURISDICTION.FATCA.CountryCode_D.in
     * @param freeAddress JURISDICTION.GENERIC.StringContactData_D
     * @param fixAddress JURISDICTION.GENERIC.FreeAddress_D
     * @param tinList List of all known tax identification numbers
     * @param resCountryCode JURISDICTION.FATCA.CountryCode_D.in
     * @param nameType
     * @return Created Object
     */
    public final OrganisationPartyType generateOrganisationPartyType(String name, CountryCodeType addressCountryCd, //
            String freeAddress, AddressFixType fixAddress, //
            List<TINType> tinList, CountryCodeType resCountryCode, //
            OECDNameTypeEnumType nameType) {
        List<CountryCodeType> resCountryCodeList = new ArrayList<>();
        if (resCountryCode != null) {
            resCountryCodeList.add(resCountryCode);
        }
        return generateOrganisationPartyType(name, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCodeList, nameType);
    }

    /**
     * Generate a OrganisationPartyType java class
     *
     * @param name JURISDICTION.GENERIC.StringContactData_D.in
     * @param addressCountryCd JURISDICTION.FATCA.CountryCode_D.in
     * @param freeAddress JURISDICTION.GENERIC.StringContactData_D
     * @param fixAddress JURISDICTION.GENERIC.FreeAddress_D
     * @param tinList List of all known tax identification numbers
     * @param resCountryCodeList List of all known residence countries of the
     * organisation
     * @param nameType
     * @return Created Object
     */
    public final OrganisationPartyType generateOrganisationPartyType(String name, CountryCodeType addressCountryCd, //
            String freeAddress, AddressFixType fixAddress, //
            List<TINType> tinList, List<CountryCodeType> resCountryCodeList, //
            OECDNameTypeEnumType nameType) {
        // The name element is always added, even for a null name. Address, TIN and residence
        // country are added only when data is present.
        ObjectFactory oFac = new ObjectFactory();
        OrganisationPartyType party = oFac.createOrganisationPartyType();
        NameOrganisationType nameT = oFac.createNameOrganisationType();
        nameT.setValue(name);
        nameT.setNameType(nameType);
        party.getName().add(nameT);
        // An empty free-address string counts as absent. A fixed address counts whenever the
        // object is non-null, even if all its fields are null.
        boolean isFreeAddress = (freeAddress != null) && (freeAddress.length() > 0);
        boolean isFixAddress = (fixAddress != null);
        // No address element is created when neither kind of address is given. The country code
        // alone does not produce an address.
        if (isFixAddress || isFreeAddress) {
            AddressType add1 = oFac.createAddressType();
            // The mixed content list is marshalled in list order. The element order in the file is
            // therefore country code, then fixed address, then free address. Both address kinds
            // can appear together.
            add1.getContent().add(oFac.createAddressTypeCountryCode(addressCountryCd));
            if (isFixAddress) {
                add1.getContent().add(oFac.createAddressTypeAddressFix(fixAddress));
            }
            if (isFreeAddress) {
                add1.getContent().add(oFac.createAddressTypeAddressFree(freeAddress));
            }
            party.getAddress().add(add1);
        }
        // An empty TIN list is skipped. The party's live TIN list is extended, not replaced.
        if ((tinList != null) && (tinList.size() > 0)) {
            party.getTIN().addAll(tinList);
        }
        // The codes are added in the caller's order. Duplicates are kept.
        if (resCountryCodeList != null) {
            party.getResCountryCode().addAll(resCountryCodeList);
        }
        return party;
    }

    /**
     * Generate a BirthInfo java class
     *
     * @param birthDate
     * @return Created object
     */
    public final PersonPartyType.BirthInfo createBirthInfo(XMLGregorianCalendar birthDate) {
        return createBirthInfo(birthDate, null, null, null, null);
    }

    /**
     * Generate a BirthInfo java class
     *
     * @param birthDate
     * @param city
     * @param citySub
     * @param countryCd
     * @param formerCountry
     * @return Created object
     */
    public final PersonPartyType.BirthInfo createBirthInfo(XMLGregorianCalendar birthDate, //
            String city, String citySub, CountryCodeType countryCd, String formerCountry) {
        // A null birth date returns null BirthInfo, so city, subentity and country passed along
        // with it are dropped.
        PersonPartyType.BirthInfo bInfo = null;
        ObjectFactory oFac = new ObjectFactory();
        if (birthDate != null) {
            bInfo = oFac.createPersonPartyTypeBirthInfo();
            bInfo.setBirthDate(birthDate);
            bInfo.setCity(city);
            bInfo.setCitySubentity(citySub);
            // CountryInfo holds one of two choices. When both a country code and a former country
            // name are given, the code wins and the name is dropped.
            if (Objects.nonNull(countryCd) || !isNullOrEmpty(formerCountry)) {
                PersonPartyType.BirthInfo.CountryInfo country = oFac.createPersonPartyTypeBirthInfoCountryInfo();
                if (Objects.nonNull(countryCd)) {
                    country.setCountryCode(countryCd);
                } else {
                    country.setFormerCountryName(formerCountry);
                }
                bInfo.setCountryInfo(country);
            }
        }
        return bInfo;
    }

    /**
     * Generate a SubstantialOwnerType java class
     *
     * @param firstName JURISDICTION.GENERIC.StringContactData_D.mn
     * @param middleName JURISDICTION.GENERIC.StringContactData_D.mn
     * @param lastName JURISDICTION.GENERIC.StringContactData_D.mn
     * @param birthInfo FATCA.BirthInfo_D
     * @param addressCountryCd JURISDICTION.FATCA.CountryCode_D.in
     * @param freeAddress JURISDICTION.GENERIC.StringContactData_D
     * @param fixAddress JURISDICTION.GENERIC.FreeAddress_D
     * @param tinList List of all known tax identification numbers
     * @param resCountryCode ISO code of the main residence, based on the iso
     * ccountry list
     * @param subType: INDIVIDUAL, ORGANISATION
     * @param nameType: LEGAL, UNSPECIFIED
     * @return Created Object
     */
    public final SubstantialOwnerType generteSubstantialOwnerType(String firstName, String middleName, String lastName, //
            PersonPartyType.BirthInfo birthInfo, CountryCodeType addressCountryCd, String freeAddress, //
            AddressFixType fixAddress, List<TINType> tinList, CountryCodeType resCountryCode, String subType, //
            OECDNameTypeEnumType nameType) {
        List<CountryCodeType> resCountryCodeList = new ArrayList<>();
        if (resCountryCode != null) {
            resCountryCodeList.add(resCountryCode);
        }
        return generteSubstantialOwnerType(firstName, middleName, lastName, birthInfo, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCodeList, subType, nameType);
    }

    /**
     * Generate a SubstantialOwnerType java class
     *
     * @param firstName JURISDICTION.GENERIC.StringContactData_D.mn
     * @param middleName JURISDICTION.GENERIC.StringContactData_D.mn
     * @param lastName JURISDICTION.GENERIC.StringContactData_D.mn
     * @param birthInfo FATCA.BirthInfo_D
     * @param addressCountryCd JURISDICTION.FATCA.CountryCode_D.in
     * @param freeAddress JURISDICTION.GENERIC.StringContactData_D
     * @param fixAddress JURISDICTION.GENERIC.FreeAddress_D
     * @param tinList List of all known tax identification numbers
     * @param resCountryCodeList List of all known residence countries
     * @param subType: INDIVIDUAL, ORGANISATION
     * @param nameType: LEGAL, UNSPECIFIED
     * @return Created Object
     */
    public final SubstantialOwnerType generteSubstantialOwnerType(String firstName, String middleName, String lastName, //
            PersonPartyType.BirthInfo birthInfo, CountryCodeType addressCountryCd, String freeAddress, //
            AddressFixType fixAddress, List<TINType> tinList, List<CountryCodeType> resCountryCodeList, String subType, //
            OECDNameTypeEnumType nameType) {
        ObjectFactory oFac = new ObjectFactory();
        SubstantialOwnerType party = oFac.createSubstantialOwnerType();
        // The subtype is matched ignoring case against "Individual". An individual is built with
        // no nationality list.
        if (INDIVIDUAL.equalsIgnoreCase(subType)) {
            PersonPartyType personParty = genertePersonPartyType(firstName, middleName, lastName, birthInfo, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCodeList, null, nameType);
            party.setIndividual(personParty);

        } else if (ORGANISATION.equalsIgnoreCase(subType) || "Organization".equalsIgnoreCase(subType)) {
            // For an organisation owner, lastName becomes the organisation name. firstName,
            // middleName, birthInfo and nameType are not used.
            OrganisationPartyType orgaParty = generateOrganisationPartyType(lastName, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCodeList);
            party.setOrganisation(orgaParty);
        }
        return party;
    }

    /**
     * Generate a PersonPartyType java class
     *
     * @param firstName
     * @param middleName
     * @param lastName
     * @param birthInfo
     * @param addressCountryCd
     * @param freeAddress
     * @param fixAddress
     * @param tinList
     * @param resCountryCode
     * @param nationalityList
     * @param type: LEGAL, UNSPECIFIED
     * @return Created Object
     */
    public final PersonPartyType genertePersonPartyType(String firstName, String middleName, String lastName, //
            PersonPartyType.BirthInfo birthInfo, CountryCodeType addressCountryCd, String freeAddress, //
            AddressFixType fixAddress, List<TINType> tinList, CountryCodeType resCountryCode, //
            List<CountryCodeType> nationalityList, OECDNameTypeEnumType type) {
        List<CountryCodeType> resCountryCodeList = new ArrayList<>();
        resCountryCodeList.add(resCountryCode);
        return genertePersonPartyType(firstName, middleName, lastName, birthInfo, addressCountryCd, //
                freeAddress, fixAddress, tinList, resCountryCodeList, nationalityList, type);
    }

    /**
     * Generate a PersonPartyType java class
     *
     * @param firstName
     * @param middleName
     * @param lastName
     * @param birthInfo
     * @param addressCountryCd
     * @param freeAddress
     * @param fixAddress
     * @param tinList
     * @param resCountryCodeList
     * @param nationalityList
     * @param type: LEGAL, UNSPECIFIED
     * @return Generated Object
     */
    public final PersonPartyType genertePersonPartyType(String firstName, String middleName, String lastName, //
            PersonPartyType.BirthInfo birthInfo, CountryCodeType addressCountryCd, String freeAddress, //
            AddressFixType fixAddress, List<TINType> tinList, List<CountryCodeType> resCountryCodeList, //
            List<CountryCodeType> nationalityList, OECDNameTypeEnumType type) {
        ObjectFactory oFac = new ObjectFactory();
        PersonPartyType party = oFac.createPersonPartyType();
        // An empty or null nationality list adds no Nationality elements.
        if (Objects.nonNull(nationalityList) && !nationalityList.isEmpty()) {
            party.getNationality().addAll(nationalityList);
        }
        NamePersonType nameType = oFac.createNamePersonType();
        NamePersonType.FirstName firstNameT = oFac.createNamePersonTypeFirstName();
        firstNameT.setValue(firstName);
        NamePersonType.LastName lastNameT = oFac.createNamePersonTypeLastName();
        lastNameT.setValue(lastName);
        // MiddleName is a repeating element. One entry is added only for a non-empty value.
        if (Objects.nonNull(middleName) && !middleName.isEmpty()) {
            NamePersonType.MiddleName middleNameT = oFac.createNamePersonTypeMiddleName();
            middleNameT.setValue(middleName);
            nameType.getMiddleName().add(middleNameT);
        }
        // First and last name are set even when null. Only the middle name is skipped when empty.
        nameType.setNameType(type);
        nameType.setFirstName(firstNameT);
        nameType.setLastName(lastNameT);
        party.getName().add(nameType);
        if (resCountryCodeList != null) {
            party.getResCountryCode().addAll(resCountryCodeList);
        }
        // Same address rule as for organisations: an address element appears only with a fixed or
        // non-empty free address, and the country code comes first.
        boolean isFreeAddress = (freeAddress != null) && (!freeAddress.isEmpty());
        boolean isFixAddress = (fixAddress != null);
        if (isFixAddress || isFreeAddress) {
            AddressType add1 = oFac.createAddressType();
            add1.getContent().add(oFac.createAddressTypeCountryCode(addressCountryCd));
            if (isFixAddress) {
                add1.getContent().add(oFac.createAddressTypeAddressFix(fixAddress));
            }
            if (isFreeAddress) {
                add1.getContent().add(oFac.createAddressTypeAddressFree(freeAddress));
            }
            party.getAddress().add(add1);
        }
        if ((tinList != null) && (!tinList.isEmpty())) {
            party.getTIN().addAll(tinList);
        }
        // A null birthInfo leaves the BirthInfo element out.
        party.setBirthInfo(birthInfo);
        return party;
    }

    /**
     * Generate a CorrectableAccountReportType java class
     *
     * @param accountNumber USA.FATCA.FIAccountNumber_D
     * @param accountHolderT
     * @param accountBalance
     * @param paymentsList
     * @param substantialOwnerList
     * @param carRefType
     * @param isClosed
     * @param additionalData
     * @param docSpec
     * @return Generated Object
     */
    public final CorrectableAccountReportType generateCorrectableAccountReportType( //
            FIAccountNumberType accountNumber, AccountHolderType accountHolderT, //
            MonAmntType accountBalance, Collection<? extends PaymentType> paymentsList, //
            Collection<? extends SubstantialOwnerType> substantialOwnerList, CARRefType carRefType, //
            Boolean isClosed, AdditionalDataType additionalData, DocSpecType docSpec) {
        // Every scalar field is copied as given, nulls included. Only the payment and owner
        // collections are skipped when empty.
        ObjectFactory oFac = new ObjectFactory();
        CorrectableAccountReportType report = oFac.createCorrectableAccountReportType();
        report.setAccountBalance(accountBalance);
        report.setAccountClosed(isClosed);
        report.setAccountHolder(accountHolderT);
        report.setAccountNumber(accountNumber);
        report.setAdditionalData(additionalData);
        report.setCARRef(carRefType);
        report.setDocSpec(docSpec);
        // The caller's collection elements are added by reference, not copied.
        if (Objects.nonNull(paymentsList) && !paymentsList.isEmpty()) {
            report.getPayment().addAll(paymentsList);
        }
        if (Objects.nonNull(substantialOwnerList) && !substantialOwnerList.isEmpty()) {
            report.getSubstantialOwner().addAll(substantialOwnerList);
        }
        return report;
    }

    /**
     * Generate a PersonPartyType java class for a substantial owner
     *
     * @param firstName JURISDICTION.GENERIC.StringContactData_D.mn
     * @param lastName JURISDICTION.GENERIC.StringContactData_D.mn
     * @param tin
     * @param addressCountryCd JURISDICTION.FATCA.CountryCode_D.in
     * @param freeAddress JURISDICTION.GENERIC.StringContactData_D
     * @return Generated Object
     */
    public final PersonPartyType generateSubstantialOwner_Short(String firstName, String lastName, //
            String tin, CountryCodeType addressCountryCd, String freeAddress) {
        // Unlike the other party builders, this one always creates an address with country code
        // and free text. A null or empty free address is still added.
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
        AddressType add1 = oFac.createAddressType();
        add1.getContent().add(oFac.createAddressTypeCountryCode(addressCountryCd));
        add1.getContent().add(oFac.createAddressTypeAddressFree(freeAddress));
        owner.getAddress().add(add1);

        // A null or empty TIN adds no TIN element, and no IssuedBy is set.
        if ((tin != null) && (tin.length() > 0)) {
            TINType tinT = oFac.createTINType();
            tinT.setValue(tin);
            owner.getTIN().add(tinT);
        }
        return owner;
    }

    /**
     * Generate a PaymentType java class
     *
     * @param paymentType FATCA.FATCAPaymentType_D
     * @param amount JURISDICTION.GENERIC.MonetaryAmount_D.
     * @param currencyCode JURISDICTION.FATCA.CurrCode_D
     * @return Generated Object
     */
    public final PaymentType generatePaymentType(FatcaPaymentTypeEnumType paymentType, BigDecimal amount, //
            CurrCodeType currencyCode) {
        ObjectFactory oFac = new ObjectFactory();
        PaymentType payment = oFac.createPaymentType();
        payment.setType(paymentType);
        // set the amount field
        MonAmntType amountValue = oFac.createMonAmntType();
        amountValue.setCurrCode(currencyCode);
        // traditional the round is used: ROUND_HALF_UP
        if (amount != null) {
            amount = amount.setScale(2, RoundingMode.HALF_UP);
        }
        amountValue.setValue(amount);
        payment.setPaymentAmnt(amountValue);
        return payment;
    }

    /**
     * Generate a CorrectablePoolReportType java class
     *
     * @param reportType FATCA.FATCAAcctPoolReportType_D
     * @param poolBalance JURISDICTION.GENERIC.MonetaryAmount_D (Positive Number):
     * @param docSpec JURISDICTION.FATCA.DocSpec_D.
     * @param accountCount JURISDICTION.GENERIC.BigInt_D.
     * @param errors list to add error messages. (optional - If null no messages will be added.)
     * @return Created Object
     */
    public CorrectablePoolReportType generateCorrectablePoolReportType(FatcaAcctPoolReportTypeEnumType reportType,
            MonAmntType poolBalance, //
            DocSpecType docSpec, BigInteger accountCount, List<String> errors) {
        ObjectFactory oFac = new ObjectFactory();
        CorrectablePoolReportType poolReport = oFac.createCorrectablePoolReportType();
        poolReport.setAccountCount(accountCount);
        poolReport.setAccountPoolReportType(reportType);
        poolReport.setDocSpec(docSpec);
        poolReport.setPoolBalance(poolBalance);
        return poolReport;
    }

    /**
     * Generate a MessageSpecType java class
     *
     * @param sendingCompanyIN GIIN
     * @param receivingCountryCd
     * @param reportingPeriod
     * @param transmissingcountryCd
     * @param messageRefID
     * @param corrMessageRefID
     * @param contact
     * @param warning
     * @param errors list to add error messages.
     * @return messageSpec
     */
    public MessageSpecType generateMessageSpecElement(String sendingCompanyIN, CountryCodeType receivingCountryCd, //
            String reportingPeriod, CountryCodeType transmissingcountryCd, //
            String messageRefID, String corrMessageRefID, String contact, String warning, //
            ArrayList<String> errors) {
        ObjectFactory oFac = new ObjectFactory();
        MessageSpecType messageSpec = oFac.createMessageSpecType(); // Add File
        // header
        messageSpec.setContact(convertZeroLengthToNull(contact));
        messageSpec.setMessageRefId(convertZeroLengthToNull(messageRefID));
        // A correction reference is added only when non-empty. Without one, the CorrMessageRefId
        // list stays empty.
        if ((corrMessageRefID != null) && (corrMessageRefID.length() > 0)) {
            messageSpec.getCorrMessageRefId().add(corrMessageRefID);
        }
        // The message type is always FATCA, whatever the other arguments.
        messageSpec.setMessageType(MessageTypeEnumType.FATCA);
        messageSpec.setReceivingCountry(receivingCountryCd);
        XMLGregorianCalendar repPeriode;
        // Only the year of the parsed period is kept. The format given is yyyy-MM-dd, and the flag
        // is passed to XMLUtils.convertToYear.
        repPeriode = XMLUtils.convertToYear(reportingPeriod, new SimpleDateFormat("yyyy-MM-dd"), true);
        // An unparsable period still returns a MessageSpec, with a null ReportingPeriod. errors
        // must be non-null for this path.
        if (repPeriode == null) {
            errors.add("Could not parse tax reporting periode: " + reportingPeriod + " please enter a valid format!");
        }
        messageSpec.setReportingPeriod(repPeriode);
        messageSpec.setSendingCompanyIN(sendingCompanyIN);
        // The timestamp is taken at build time, not at save time.
        messageSpec.setTimestamp(now()); // get the current time for the file
        messageSpec.setTransmittingCountry(transmissingcountryCd);
        messageSpec.setWarning(convertZeroLengthToNull(warning));
        return messageSpec;
    }

    /**
     * Generates and populates an instance of the {@link TINType} class with the specified parameters.
     *
     * @param tin the tax identification number to be set in the TINType object
     * @param issuedByCountrCd the {@link CountryCodeType} representing the issuing country; can be null
     * @return a configured TINType object with the TIN value and issuing country code set, or null if tin is null
     * @see TINType
     * @see CountryCodeType
     */
    public TINType createTINType(String tin, CountryCodeType issuedByCountrCd) {
        ObjectFactory oFac = new ObjectFactory();
        TINType tinT = oFac.createTINType();
        // A null tin returns null, not an empty TINType. An empty string is not null, so it yields
        // a TINType with an empty value.
        if (tin != null) {
            tinT.setValue(tin);
            if (issuedByCountrCd != null) {
                tinT.setIssuedBy(issuedByCountrCd);
            }
            return tinT;
        }
        return null;
    }

    /**
     * Extracts the account number of a CorrectableAccountReportType.
     *
     * @param accountReport
     * @return String valie of the account number or empty
     */
    public String extractAccountNumber(CorrectableAccountReportType accountReport) {
        // A missing account number or a null report is caught and shown as "".
        String retVal = null;
        try {
            retVal = accountReport.getAccountNumber().getValue();
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the account balance in String format.
     *
     * @param accountReport
     * @return account balance or empty
     */
    public String extractAccountBalance(CorrectableAccountReportType accountReport) {
        String retVal = null;
        try {
            retVal = decimalFormat(accountReport.getAccountBalance().getValue());
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extract all Payments of type from an CorrectableAccountReportType, summed per currency.
     *
     * @param accountReport
     * @param type payment type filter
     * @return formatted sums or empty
     */
    public String extractAccountPayment(CorrectableAccountReportType accountReport, FatcaPaymentTypeEnumType type) {
        String retVal = "";
        try {
            HashMap<CurrCodeType, BigDecimal> valueMap = new HashMap<>();

            // Null payments, and payments of another type, are skipped. A null type throws inside
            // the filter and gives "".
            accountReport.getPayment().stream().filter(p -> Objects.nonNull(p) && type.equals(p.getType())).forEach(p -> {
                MonAmntType amnt = p.getPaymentAmnt();
                if (Objects.nonNull(amnt) && Objects.nonNull(amnt.getValue()) && Objects.nonNull(amnt.getCurrCode())) {
                    // Amounts are summed per currency code. Entries without a value or a currency
                    // are skipped. For example, USD 10 plus USD 5 plus CHF 3 gives two sums: 15
                    // USD and 3 CHF.
                    BigDecimal bD = valueMap.get(amnt.getCurrCode());
                    if (Objects.isNull(bD)) {
                        bD = new BigDecimal(0);
                    }
                    bD = bD.add(amnt.getValue());
                    valueMap.put(amnt.getCurrCode(), bD);
                }
            });

            // HashMap iteration order is not defined. With several currencies, the order of the
            // sums in the string can vary.
            Set<Map.Entry<CurrCodeType, BigDecimal>> set = valueMap.entrySet();

            for (Map.Entry<CurrCodeType, BigDecimal> entry : set) {
                // Each sum is formatted with its currency and followed by a space. The trailing
                // space is trimmed after the loop.
                retVal += currencyFormat(entry.getValue(), entry.getKey()) + " ";
            }
            retVal = retVal.trim();
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the account closed flag of an CorrectableAccountReportType
     *
     * @param accountReport
     * @return String value
     */
    public String extractAccountClosed(CorrectableAccountReportType accountReport) {
        String retVal = null;
        try {
            // The flag is a Boolean. A null flag throws on unboxing and is caught, so there are
            // three results: "YES", "NO" and "".
            retVal = accountReport.isAccountClosed() ? "YES" : "NO";
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extract the account balance currency code of an CorrectableAccountReportType
     *
     * @param accountReport
     * @return currency code or empty
     */
    public String extractAccountBalanceCurrCode(CorrectableAccountReportType accountReport) {
        String retVal = null;
        try {
            retVal = accountReport.getAccountBalance().getCurrCode().value();
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the filer category of an CorrectableReportOrganisationType
     *
     * @param orga
     * @return String value of the filer category
     */
    public String extractFilerCategory(CorrectableReportOrganisationType orga) {
        String retVal = null;
        try {
            retVal = orga.getFilerCategory().value();
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the residence country codes of an CorrectableReportOrganisationType
     *
     * @param orga
     * @return String value of the residence country codes
     */
    public String extractResidenceCountryCodes(CorrectableReportOrganisationType orga) {
        String retVal = null;
        try {
            // Null codes are skipped and the rest are joined with " / ". For example, two
            // residence codes give "A / B" in list order.
            retVal = orga.getResCountryCode().stream().filter(code -> Objects.nonNull(code)).map(code -> code.value()).collect(Collectors.joining(" / "));
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;

    }

    /**
     * Extracts the DocRefId of an CorrectableReportOrganisationType
     *
     * @param orga
     * @return String value of the DocRefId
     */
    public String extractDocRefId(CorrectableReportOrganisationType orga) {
        String retVal = null;
        try {
            retVal = orga.getDocSpec().getDocRefId();
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the CorrDocRefId of an CorrectableReportOrganisationType
     *
     * @param orga
     * @return String value of the CorrDocRefId
     */
    public String extractCorrectedDocRefId(CorrectableReportOrganisationType orga) {
        String retVal = null;
        try {
            retVal = orga.getDocSpec().getCorrDocRefId();
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the DocRefId of an CorrectableAccountReportType
     *
     * @param acc
     * @return String value of the DocRefId
     */
    public String extractDocRefId(CorrectableAccountReportType acc) {
        String retVal = null;
        try {
            retVal = acc.getDocSpec().getDocRefId();
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the CorrDocRefId of an CorrectableAccountReportType
     *
     * @param acc
     * @return String value of the CorrDocRefId
     */
    public String extractCorrectedDocRefId(CorrectableAccountReportType acc) {
        String retVal = null;
        try {
            retVal = acc.getDocSpec().getCorrDocRefId();
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the AddressFixType Object from a list of AddressType of a
     * Reporting FI
     *
     * @param addList List of AddressType objects
     * @return AddressFixType object
     */
    public AddressFixType extractFixAddress(List<AddressType> addList) {
        AddressFixType retVal = null;
        if ((addList != null) && (addList.size() > 0)) {
            // Only the first address in the list is searched. Fixed addresses in later entries are
            // ignored.
            AddressType addr = addList.get(0);
            List<JAXBElement<?>> elements = addr.getContent();
            for (JAXBElement<?> jaxbElement : elements) {
                // Elements are matched by XML local name, and the first AddressFix found is
                // returned.
                if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                    retVal = (AddressFixType) jaxbElement.getValue();
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Extracts the AddressFree String Object from a list of AddressType of a
     * Reporting FI
     *
     * @param addList List of AddressType objects
     * @return String object
     */
    public String extractFreeAddress(List<AddressType> addList) {
        String retVal = null;
        if ((addList != null) && (addList.size() > 0)) {
            AddressType addr = addList.get(0);
            List<JAXBElement<?>> elements = addr.getContent();
            for (JAXBElement<?> jaxbElement : elements) {
                // The first AddressFree of the first address is returned. Later free-text entries
                // are ignored.
                if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                    retVal = (String) jaxbElement.getValue();
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Generate a TINType java class
     *
     * @param tin: The data type FATCAIdentifier50 specified the elements which are used to uniqely identify foreign Financial Institutions
     * Branches.
     * @param issuedByCountrCd The data type CountryCodeType specfifies a set available country codes.
     * @return Generated Object
     */
    public TINType createTINType(String tin, String issuedByCountrCd) {
        CountryCodeType countryCode = null;
        // The string must equal a CountryCodeType constant name exactly, since valueOf is
        // case-sensitive. An unknown name is logged at debug level and the TIN is created without
        // IssuedBy.
        if (nonNullNonEmpty(issuedByCountrCd)) {
            try {
                countryCode = CountryCodeType.valueOf(issuedByCountrCd);
            } catch (Exception ex) {
                logger.debug("{} not valid.\n{}", issuedByCountrCd, ex.getLocalizedMessage());
            }
        }
        return createTINType(tin, countryCode);
    }

    /**
     * Generate a CorrectableReportOrganisationType java class
     *
     * @param orgName: JURISDICTION.GENERIC.StringContactData_D.mx
     * @param residenceCountryCd
     * @param tin
     * @param issuedByCountrCd
     * @param freeAddress: JURISDICTION.GENERIC.StringContactData_D
     * @param fixAddress The data type AddressFixT specfifies a collection of
     * elements required to represent an address that is: (1) machine-readable
     * (see ISO 20022 Business Entity: PostalAddress6), and (2) compatible with
     * freeform address elements of CRS Schema 1.0 (see AddressFreeT) A FATCA
     * Fixed Address shall be defined using the ISO
     * @param addressCountryCd
     * @param docRefID
     * @param corrDocRefId
     * @param corrMessageRefId
     * @param docType
     * @param filerCategory
     * @return Generated Object
     */
    public CorrectableReportOrganisationType createCorrectableReportOrganisationType(String orgName, CountryCodeType residenceCountryCd, //
            String tin, CountryCodeType issuedByCountrCd, String freeAddress, AddressFixType fixAddress, //
            CountryCodeType addressCountryCd, String docRefID, String corrDocRefId, //
            String corrMessageRefId, FatcaDocTypeIndicEnumType docType, FatcaFilerCategoryEnumType filerCategory) {
        List<TINType> tinList = new ArrayList<>();
        // A null or empty TIN leaves the TIN list empty rather than adding a null entry.
        if ((tin != null) && (tin.length() > 0)) {
            TINType tinT = createTINType(tin, issuedByCountrCd);
            tinList.add(tinT);
        }
        return createCorrectableReportOrganisationType(orgName, residenceCountryCd, tinList, freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefId, corrMessageRefId, docType, filerCategory);
    }

    /**
     * Generate a CorrectableReportOrganisationType java class
     *
     * @param orgName: JURISDICTION.GENERIC.StringContactData_D.mx
     * @param residenceCountryCd
     * @param tinList
     * @param freeAddress: JURISDICTION.GENERIC.StringContactData_D
     * @param fixAddress The data type AddressFixT specfifies a collection of
     * elements required to represent an address that is: (1) machine-readable
     * (see ISO 20022 Business Entity: PostalAddress6), and (2) compatible with
     * freeform address elements of CRS Schema 1.0 (see AddressFreeT) A FATCA
     * Fixed Address shall be defined using the ISO
     * @param addressCountryCd
     * @param docRefID
     * @param corrDocRefId
     * @param corrMessageRefId
     * @param docType
     * @param filerCategory
     * @return Generated Object
     */
    public CorrectableReportOrganisationType createCorrectableReportOrganisationType(String orgName, CountryCodeType residenceCountryCd, //
            List<TINType> tinList, String freeAddress, AddressFixType fixAddress, //
            CountryCodeType addressCountryCd, String docRefID, String corrDocRefId, //
            String corrMessageRefId, FatcaDocTypeIndicEnumType docType, FatcaFilerCategoryEnumType filerCategory) {
        return createCorrectableReportOrganisationType(orgName, residenceCountryCd, tinList, freeAddress, fixAddress,
                addressCountryCd, docRefID, corrDocRefId, corrMessageRefId, docType, filerCategory, null);
    }

    /**
     * Generate a CorrectableReportOrganisationType java class
     *
     * @param orgName: JURISDICTION.GENERIC.StringContactData_D.mx
     * @param residenceCountryCd
     * @param tinList
     * @param freeAddress: JURISDICTION.GENERIC.StringContactData_D
     * @param fixAddress The data type AddressFixT specfifies a collection of
     * elements required to represent an address that is: (1) machine-readable
     * (see ISO 20022 Business Entity: PostalAddress6), and (2) compatible with
     * freeform address elements of CRS Schema 1.0 (see AddressFreeT) A FATCA
     * Fixed Address shall be defined using the ISO
     * @param addressCountryCd
     * @param docRefID
     * @param corrDocRefId
     * @param corrMessageRefId
     * @param docType
     * @param filerCategory
     * @param nameType
     * @return Generated Object
     */
    public CorrectableReportOrganisationType createCorrectableReportOrganisationType(String orgName, CountryCodeType residenceCountryCd, //
            List<TINType> tinList, String freeAddress, AddressFixType fixAddress, //
            CountryCodeType addressCountryCd, String docRefID, String corrDocRefId, //
            String corrMessageRefId, FatcaDocTypeIndicEnumType docType, FatcaFilerCategoryEnumType filerCategory, //
            OECDNameTypeEnumType nameType) {
        ObjectFactory oFac = new ObjectFactory();
        CorrectableReportOrganisationType reportingFI = oFac.createCorrectableReportOrganisationType();
        // EMPTY stands for "no category". It is mapped to null so that no FilerCategory element is
        // written.
        if (FatcaFilerCategoryEnumType.EMPTY.equals(filerCategory)) {
            filerCategory = null;
        }
        reportingFI.setFilerCategory(filerCategory);
        if (residenceCountryCd != null) {
            reportingFI.getResCountryCode().add(residenceCountryCd);
        }
        if (tinList != null) {
            reportingFI.getTIN().addAll(tinList);
        }
        // The name type is set after the name is added to the list. This works because the list
        // holds the same object.
        NameOrganisationType name = oFac.createNameOrganisationType();
        name.setValue(orgName);
        reportingFI.getName().add(name);

        name.setNameType(nameType);
        boolean isFreeAddress = (freeAddress != null) && (freeAddress.length() > 0);
        boolean isFixAddress = (fixAddress != null);
        // An address element is always added to the reporting FI. With no country code and no
        // address data, it is an empty address.
        AddressType add1 = oFac.createAddressType();
        if (Objects.nonNull(addressCountryCd)) {
            add1.getContent().add(oFac.createAddressTypeCountryCode(addressCountryCd));
        }
        if (isFixAddress) {
            add1.getContent().add(oFac.createAddressTypeAddressFix(fixAddress));
        }
        if (isFreeAddress) {
            add1.getContent().add(oFac.createAddressTypeAddressFree(freeAddress));
        }
        reportingFI.getAddress().add(add1);
        DocSpecType docSpecT = oFac.createDocSpecType();
        // Empty reference strings become null, so the DocSpec leaves out those elements instead of
        // writing empty ones.
        docSpecT.setDocRefId(convertZeroLengthToNull(docRefID));
        docSpecT.setCorrDocRefId(convertZeroLengthToNull(corrDocRefId));
        docSpecT.setCorrMessageRefId(convertZeroLengthToNull(corrMessageRefId));
        docSpecT.setDocTypeIndic(docType);
        reportingFI.setDocSpec(docSpecT);
        return reportingFI;
    }

    /**
     * Generate a DocSpecType java class
     *
     * @param giin JURISDICTION.GIIN_D.in
     * @param docType
     * @param corrDocRefId
     * @param corrMessageRefId
     * @return Generated Object
     */
    public DocSpecType createDocSpecType(String giin, FatcaDocTypeIndicEnumType docType, String corrDocRefId, String corrMessageRefId) {
        ObjectFactory oFac = new ObjectFactory();
        DocSpecType docSpecT = oFac.createDocSpecType();
        // generateDocRefId gives "" for a null or blank GIIN and for a US TIN. That "" is stored
        // as it is, not converted to null.
        docSpecT.setDocRefId(generateDocRefId(giin));
        docSpecT.setDocTypeIndic(docType);
        docSpecT.setCorrDocRefId(convertZeroLengthToNull(corrDocRefId));
        docSpecT.setCorrMessageRefId(convertZeroLengthToNull(corrMessageRefId));
        return docSpecT;
    }

    /**
     * Generate a Void FATCAOECD java class based on a existing report.
     *
     * @param xmlFile
     * @param errors list to add error messages. (optional - If null no messages will be added.)
     * @return Generated Object
     */
    public final FATCAOECD generateVoidReportfromFile(File xmlFile, ArrayList<String> errors) {
        // Loads the file and marks every DocSpec as void, pointing back to the loaded ids.
        // DocRefIds are cleared, not generated.
        return generateReportfromFile(xmlFile, FatcaDocTypeIndicEnumType.FATCA_3, errors);
    }

    /**
     * Generate a CorrectedFATCAOECD java class based on a existing report.
     *
     * @param xmlFile
     * @param errors list to add error messages. (optional - If null no messages will be added.)
     * @return Generated Object
     */
    public final FATCAOECD generateCorrectedReportfromFile(File xmlFile, ArrayList<String> errors) {
        // Same as void, but every DocSpec is marked as a correction.
        return generateReportfromFile(xmlFile, FatcaDocTypeIndicEnumType.FATCA_2, errors);
    }

    /**
     * Generate a FATCAOECD java class based on a existing report.
     *
     * @param xmlFile
     * @param docType
     * @param errors list to add error messages. (optional - If null no messages will be added.)
     * @return Generated Object
     */
    public final FATCAOECD generateReportfromFile(File xmlFile, FatcaDocTypeIndicEnumType docType, ArrayList<String> errors) {
        // DocRefIds and MessageRefId are left for the caller to fill in: null and "" respectively.
        return generateReportfromFile(xmlFile, docType, errors, false);
    }

    /**
     * Generate a FATCAOECD java class based on a existing report.
     *
     * @param xmlFile
     * @param docType
     * @param errors list to add error messages. (optional - If null no messages will be added.)
     * @param generateIDs
     * @return Generated Object
     */
    public final FATCAOECD generateReportfromFile(File xmlFile, FatcaDocTypeIndicEnumType docType, ArrayList<String> errors, boolean generateIDs) {
        FATCAOECD retVal = null;
        // A file that fails to load returns null. Nothing below runs, and the load messages are in
        // errors.
        retVal = loadFatcaOecdFile(xmlFile, errors);
        if (retVal != null) {
            MessageSpecType messageSpec = retVal.getMessageSpec();
            // The old MessageRefId is captured before it is overwritten. It is the value every
            // corrected DocSpec points back to.
            String messageRefID = messageSpec.getMessageRefId();
            // The old id is added to the list, so a file that already had corrections keeps those
            // references as well.
            messageSpec.getCorrMessageRefId().add(messageRefID);
            // With generateIDs, the new MessageRefId is an upper-case random UUID. Without it, the
            // id is left "" for the caller to set.
            if (generateIDs) {
                messageSpec.setMessageRefId(UUID.randomUUID().toString().toUpperCase().toUpperCase());
            } else {
                messageSpec.setMessageRefId("");
            }
            List<FatcaType> fatcaList = retVal.getFATCA();
            if (Objects.nonNull(fatcaList)) {
                for (FatcaType fatca : fatcaList) {
                    CorrectableReportOrganisationType reportingFI = fatca.getReportingFI();
                    // The reporting FI's first TIN is used as the GIIN for every record in this
                    // FATCA element, including sponsor, intermediary, pool, account and nil
                    // records.
                    String giin = getReportingFiTIN(reportingFI);
                    DocSpecType docSpec = reportingFI.getDocSpec();
                    // The same rewrite is applied to the reporting FI and then to every nested
                    // DocSpec. The whole message then refers to the one original message.
                    generateCorrectedDocumentRefId(messageRefID, docSpec, docType, generateIDs, giin);
                    List<FatcaType.ReportingGroup> reportingGroups = fatca.getReportingGroup();
                    if (reportingGroups != null) {
                        for (FatcaType.ReportingGroup reportingGroup : reportingGroups) {
                            if (reportingGroup.getSponsor() != null) {
                                generateCorrectedDocumentRefId(messageRefID, reportingGroup.getSponsor().getDocSpec(), docType, generateIDs, giin);
                            }
                            if (reportingGroup.getIntermediary() != null) {
                                generateCorrectedDocumentRefId(messageRefID, reportingGroup.getIntermediary().getDocSpec(), docType, generateIDs, giin);
                            }
                            List<CorrectablePoolReportType> poolReportList = reportingGroup.getPoolReport();
                            if (poolReportList != null) {
                                for (CorrectablePoolReportType correctablePoolReportType : poolReportList) {
                                    generateCorrectedDocumentRefId(messageRefID, correctablePoolReportType.getDocSpec(), docType, generateIDs, giin);
                                }
                            }
                            List<CorrectableAccountReportType> accountReportList = reportingGroup.getAccountReport();
                            if (accountReportList != null) {
                                for (CorrectableAccountReportType correctableAccountReportType : accountReportList) {
                                    generateCorrectedDocumentRefId(messageRefID, correctableAccountReportType.getDocSpec(), docType, generateIDs, giin);
                                }
                            }
                            // The nil report is a single element per reporting group, not a list.
                            CorrectableNilReportType nilReport = reportingGroup.getNilReport();
                            if (Objects.nonNull(nilReport)) {
                                generateCorrectedDocumentRefId(messageRefID, nilReport.getDocSpec(), docType, generateIDs, giin);
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Extracts the account balance in String format.
     *
     * @param accountRec CorrectableAccountReportType
     * @return String of the account balance.
     */
    public String getAcctHoldBalance(CorrectableAccountReportType accountRec) {
        String retVal = "";
        // All of holder, balance, value and currency must be present, otherwise "" is returned.
        // The value uses BigDecimal.toString, so scale is kept: 1234.50 gives "1234.50 " followed
        // by the currency code value.
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder()) && Objects.nonNull(accountRec.getAccountBalance()) && Objects.nonNull(accountRec.getAccountBalance().getValue()) && Objects.nonNull(accountRec.getAccountBalance().getCurrCode())) {
            retVal = accountRec.getAccountBalance().getValue().toString() + " " + accountRec.getAccountBalance().getCurrCode().value();
        }
        return retVal;
    }

    /**
     * Extracts the Account Holder type.
     *
     * @param accountRec CorrectableAccountReportType
     * @return String value of the account holder type: Individual or
     * Organisation
     */
    public String getAcctHoldAccountType(CorrectableAccountReportType accountRec) {
        String retVal = "";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            // Individual is checked before organisation. A holder with both set is reported as an
            // individual.
            if (Objects.nonNull(indi)) {
                retVal = "Individual";
            } else if (Objects.nonNull(orga)) {
                retVal = "Organisation";
            }
        }
        return retVal;
    }

    /**
     * Extracts the Account Holder TIN number. (If multiple exists, the first
     * one will be returned.)
     *
     * @param accountRec CorrectableAccountReportType
     * @return String value of the account holder tin number
     */
    public String getAcctHoldTIN(CorrectableAccountReportType accountRec) {
        // "No TIN" is returned when there is no holder or no TIN. If the first TIN has a null
        // value, the result is null.
        String retVal = "No TIN";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            List<TINType> tinList = null;
            if (Objects.nonNull(indi)) {
                tinList = indi.getTIN();
            } else if (Objects.nonNull(orga)) {
                tinList = orga.getTIN();
            }
            if (Objects.nonNull(tinList) && !tinList.isEmpty() && Objects.nonNull(tinList.get(0))) {
                retVal = tinList.get(0).getValue();
            }
        }
        return retVal;
    }

    /**
     * Extracts the Account Holder name. (If multiple exists, the first one will
     * be returned.)
     *
     * @param accountRec CorrectableAccountReportType
     * @return String value of the Account Holder Name
     */
    public String getAcctHoldName(CorrectableAccountReportType accountRec) {
        String retVal = "No name";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                List<NamePersonType> names = indi.getName();
                if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                    // Formatted as "Last, First". A missing last name shows as "<null>" and a
                    // missing first name as "NFN". Only the first name entry is used.
                    retVal = (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue() : "<null>") //
                            + ", " //
                            + (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue() : "NFN"); //
                }
            } else if (Objects.nonNull(orga)) {
                List<NameOrganisationType> names = orga.getName();
                if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                    retVal = names.get(0).getValue();
                }
            }
        }
        return retVal;
    }

    /**
     * Extracts the Account Holder name for use in a file name. (If multiple
     * exists, the first one will be returned.)
     *
     * @param accountRec CorrectableAccountReportType
     * @return String value of the Account Holder Name
     */
    public String getAcctHoldNameForFileName(CorrectableAccountReportType accountRec) {
        String retVal = "No name";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                List<NamePersonType> names = indi.getName();
                if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                    // A file-name variant of the name: "Last_First", with "NO_NAME" or "NFN" for
                    // missing parts. No other characters are replaced.
                    retVal = (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue() : "NO_NAME") //
                            + "_" //
                            + (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue() : "NFN"); //
                }
            } else if (Objects.nonNull(orga)) {
                List<NameOrganisationType> names = orga.getName();
                if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                    retVal = names.get(0).getValue();
                }
            }
        }
        return retVal;
    }

    /**
     * Extracts the account number of an CorrectableAccountReportType.
     *
     * @param accountRec CorrectableAccountReportType
     * @return String value of the account number.
     */
    public String getAcctHoldAccountNumber(CorrectableAccountReportType accountRec) {
        String retVal = "No account number";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountNumber())) {
            // If an account number object exists but has no value, the result is null, not the
            // placeholder.
            retVal = accountRec.getAccountNumber().getValue();
        }
        return retVal;
    }

    /**
     * Generate a CARRefType java class
     *
     * @param reportingFIGIING
     * @param poolReportMessageRefID
     * @param poolReportDocRefID
     * @return CARRefType
     */
    public CARRefType generateCarReferenceType(String reportingFIGIING, String poolReportMessageRefID, String poolReportDocRefID) {
        ObjectFactory oFac = new ObjectFactory();
        CARRefType car = null;
        // A reference is made only when GIIN, message id and doc id are all non-null and
        // non-empty. Otherwise the result is null.
        if (nonNull(reportingFIGIING, poolReportMessageRefID, poolReportDocRefID) && notEmpty(reportingFIGIING, poolReportMessageRefID, poolReportDocRefID)) {
            car = oFac.createCARRefType();
            car.setPoolReportDocRefId(poolReportDocRefID);
            car.setPoolReportMessageRefId(poolReportMessageRefID);
            car.setPoolReportReportingFIGIIN(reportingFIGIING);
        }
        return car;
    }

    /**
     * Overrides the old DocRefId with a new generated
     *
     * @param corrMessageRefID
     * @param docSpec
     * @param docType
     * @param createDocRefID
     * @param giin
     */
    private void generateCorrectedDocumentRefId(String corrMessageRefID, DocSpecType docSpec, FatcaDocTypeIndicEnumType docType, boolean createDocRefID, String giin) {
        if (Objects.isNull(docType)) {
            ObjectFactory oF = new ObjectFactory();
            docSpec = oF.createDocSpecType();
        } else {
            docSpec.setDocTypeIndic(docType);
            // CorrDocRefId must take the old DocRefId before DocRefId is overwritten below.
            // Swapping these lines would point the correction at its own new id.
            docSpec.setCorrDocRefId(docSpec.getDocRefId());
            docSpec.setCorrMessageRefId(corrMessageRefID);
            // A new id is generated only when asked and a GIIN is known. A US TIN GIIN still
            // yields "" here, because the single-argument generateDocRefId passes no type or
            // country.
            if (createDocRefID && nonNullNonEmpty(giin)) {
                docSpec.setDocRefId(generateDocRefId(giin));
            } else {
                // Without generation, DocRefId is cleared so that the caller supplies a new one.
                docSpec.setDocRefId(null);
            }
        }
    }

    /**
     * Returns either <b>Individual</b> or <b>Organisation</b>.
     *
     * @param value
     * @return
     */
    public String getSubstantialOwnerType(SubstantialOwnerType value) {
        String retVal;
        if (Objects.nonNull(value)) {
            if (Objects.nonNull(value.getIndividual())) {
                retVal = "Individual";
            } else if (Objects.nonNull(value.getOrganisation())) {
                retVal = "Organisation";
            } else {
                retVal = "";
            }
        } else {
            retVal = "";
        }
        return retVal;
    }

    /**
     * Returns either first tin of a Individual or a Organisation.
     *
     * @param value
     * @return
     */
    public String getSubstantialOwnerTIN(SubstantialOwnerType value) {
        String retVal = "";
        if (Objects.nonNull(value)) {
            PersonPartyType indi = value.getIndividual();
            OrganisationPartyType orga = value.getOrganisation();
            List<TINType> tinList = null;
            if (Objects.nonNull(indi)) {
                tinList = indi.getTIN();
            } else if (Objects.nonNull(orga)) {
                tinList = orga.getTIN();
            }
            if (Objects.nonNull(tinList) && !tinList.isEmpty() && Objects.nonNull(tinList.get(0))) {
                retVal = tinList.get(0).getValue();
            }
        }
        return retVal;
    }

    /**
     * Returns either first name of a Individual or a Organisation.
     *
     * @param value
     * @return
     */
    public String getSubstantialOwnerName(SubstantialOwnerType value) {
        String retVal = "";
        if (Objects.nonNull(value)) {
            PersonPartyType indi = value.getIndividual();
            OrganisationPartyType orga = value.getOrganisation();if (Objects.nonNull(indi)) {
                List<NamePersonType> names = indi.getName();
                if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                    retVal = (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue() : "<null>") //
                            + ", " //
                            + (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue() : "NFN"); //
                }
            } else if (Objects.nonNull(orga)) {
                List<NameOrganisationType> names = orga.getName();
                if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                    retVal = names.get(0).getValue();
                }
            }
        }
        return retVal;
    }


    /**
     * Returns the first name of a Individual or a Organisation for use in a file name.
     *
     * @param value
     * @return
     */
    public String getSubstantialOwnerNameForFileName(SubstantialOwnerType value) {
        String retVal = "";
        if (Objects.nonNull(value)) {
            PersonPartyType indi = value.getIndividual();
            OrganisationPartyType orga = value.getOrganisation();if (Objects.nonNull(indi)) {
                List<NamePersonType> names = indi.getName();
                if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                    retVal = (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue() : "NO_NAME") //
                            + "_" //
                            + (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue() : "NFN"); //
                }
            } else if (Objects.nonNull(orga)) {
                List<NameOrganisationType> names = orga.getName();
                if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                    retVal = names.get(0).getValue();
                }
            }
        }
        return retVal;
    }

    /**
     * Extracts the address country code of a substantial owner (the last one found).
     *
     * @param value
     * @return country code or empty
     */
    public String getSubstantialCountryCode(SubstantialOwnerType value) {
        String retVal = "";
        if (Objects.nonNull(value)) {
            PersonPartyType indi = value.getIndividual();
            OrganisationPartyType orga = value.getOrganisation();
            List<AddressType> addList = null;
            if (Objects.nonNull(indi)) {
                addList = indi.getAddress();
            } else if (Objects.nonNull(orga)) {
                addList = orga.getAddress();
            }
            // All addresses are scanned. When several carry a country code, the last one found is
            // returned, as text via toString.
            if ((addList != null) && (addList.size() > 0)) {
                for (AddressType addr : addList) {
                    List<JAXBElement<?>> elements = addr.getContent();
                    for (JAXBElement<?> jaxbElement : elements) {
                        if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                            if (jaxbElement.getValue() != null) {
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
     * Generate FATCAOECD xml file.
     *
     * @param payload
     * @param xmlPayload
     * @param errors
     */
    @Override
    public boolean exportPayload(FATCAOECD payload, File xmlPayload, ArrayList<String> errors) {
        // Export is the same as saveFatcaOECD: the pre-2016 stripping, marshalling and schema
        // validation all apply.
        return saveFatcaOECD(payload, xmlPayload, errors);
    }

    /**
     * Imports a FATCAOECD file with the filter.
     *
     * @param xmlPayload
     * @param type 1: load, 2: void, 4: correct, 8: convert FATCA 1.1
     * @param errors list to add error messages. (optional - If null no messages will be added.)
     * @return FATCAOECD
     */
    @Override
    public FATCAOECD importPayload(File xmlPayload, int type, ArrayList<String> errors) {
        // A null list is replaced locally, so messages from a null-list call are dropped.
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        FATCAOECD fatcaOECD = null;
        // Codes 1, 2, 4 and 8 are single bit values, but the switch accepts only exact matches. A
        // combined value such as 6 is not split and falls to default.
        switch (type) {
            case 1:
                fatcaOECD = loadFatcaOecdFile(xmlPayload, errors);
                break;
            case 2:
                fatcaOECD = generateVoidReportfromFile(xmlPayload, errors);
                break;
            case 4:
                fatcaOECD = generateCorrectedReportfromFile(xmlPayload, errors);
                break;
            case 8: // import FATCA 1.1
                // The converter takes a path, not a File, so the absolute path of the payload is
                // passed.
                fatcaOECD = fatcaConverter.convertFatca1TO2(xmlPayload.getAbsolutePath());
                break;
            // Any other code returns null, with no error message.
            default:
                break;
        }
        return fatcaOECD;
    }

    /**
     * Extracts the Account Holder street.
     *
     * @param accountRec
     * @return
     */
    public String getAcctHoldReportStreet(CorrectableAccountReportType accountRec) {
        String retVal = null;
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = indi.getReportingStreet();
            } else if (Objects.nonNull(orga)) {
                retVal = orga.getReportingStreet();
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Account Holder residence countries.
     *
     * @param accountRec
     * @return
     */
    public String getAcctHoldResidenceCode(CorrectableAccountReportType accountRec) {
        String retVal = null;
        try {
            List<CountryCodeType> list = null;
            if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
                PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
                OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
                if (Objects.nonNull(indi)) {
                    list = indi.getResCountryCode();
                } else if (Objects.nonNull(orga)) {
                    list = orga.getResCountryCode();
                }
            }
            // With no holder, list stays null. stream() then throws, which is caught and returns
            // "".
            retVal = list.stream().filter(code -> Objects.nonNull(code)).map(code -> code.value()).collect(Collectors.joining(" / "));
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Account Holder report city.
     *
     * @param accountRec
     * @return
     */
    public String getAcctHoldCity(CorrectableAccountReportType accountRec) {
        String retVal = null;
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = indi.getCity();
            } else if (Objects.nonNull(orga)) {
                retVal = orga.getCity();
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Account Holder district.
     *
     * @param accountRec CorrectableAccountReportType
     * @return String value of the account holder district.
     */
    public String getAcctHoldDistrict(CorrectableAccountReportType accountRec) {
        String retVal = null;
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = indi.getReportingDistrict();
            } else if (Objects.nonNull(orga)) {
                retVal = orga.getReportingDistrict();
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Account Holder address ISO country code.
     *
     * @param accountRec
     * @return
     */
    public String getAcctHoldAddressCountry(CorrectableAccountReportType accountRec) {
        String retVal = null;
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = indi.getAddressCountry();
            } else if (Objects.nonNull(orga)) {
                retVal = orga.getAddressCountry();
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Account Holder postal code.
     *
     * @param accountRec
     * @return
     */
    public String getAcctHoldPostalCode(CorrectableAccountReportType accountRec) {
        String retVal = null;
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = indi.getPostCode();
            } else if (Objects.nonNull(orga)) {
                retVal = orga.getPostCode();
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Sub Owner report street.
     *
     * @param owner
     * @return
     */
    public String getSubOwnerReportingStreet(SubstantialOwnerType owner) {
        String retVal = null;
        if (Objects.nonNull(owner)) {
            PersonPartyType indi = owner.getIndividual();
            OrganisationPartyType orga = owner.getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = indi.getReportingStreet();
            } else if (Objects.nonNull(orga)) {
                retVal = orga.getReportingStreet();
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Sub Owner report city.
     *
     * @param owner
     * @return
     */
    public String getSubOwnerCity(SubstantialOwnerType owner) {
        String retVal = null;
        if (Objects.nonNull(owner)) {
            PersonPartyType indi = owner.getIndividual();
            OrganisationPartyType orga = owner.getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = indi.getCity();
            } else if (Objects.nonNull(orga)) {
                retVal = orga.getCity();
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Sub Owner report postal code.
     *
     * @param owner
     * @return
     */
    public String getSubOwnerPostCode(SubstantialOwnerType owner) {
        String retVal = null;
        if (Objects.nonNull(owner)) {
            PersonPartyType indi = owner.getIndividual();
            OrganisationPartyType orga = owner.getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = indi.getPostCode();
            } else if (Objects.nonNull(orga)) {
                retVal = orga.getPostCode();
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Sub Owner district.
     *
     * @param owner
     * @return
     */
    public String getSubOwnerDistrict(SubstantialOwnerType owner) {
        String retVal = null;
        if (Objects.nonNull(owner)) {
            PersonPartyType indi = owner.getIndividual();
            OrganisationPartyType orga = owner.getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = indi.getReportingDistrict();
            } else if (Objects.nonNull(orga)) {
                retVal = orga.getReportingDistrict();
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Sub Owner address country.
     *
     * @param owner
     * @return
     */
    public String getSubOwnerAddressCountry(SubstantialOwnerType owner) {
        String retVal = null;
        if (Objects.nonNull(owner)) {
            PersonPartyType indi = owner.getIndividual();
            OrganisationPartyType orga = owner.getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = indi.getAddressCountry();
            } else if (Objects.nonNull(orga)) {
                retVal = orga.getAddressCountry();
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Sub Owner residence countries.
     *
     * @param owner
     * @return
     */
    public String getSubOwnerResidenceCountry(SubstantialOwnerType owner) {
        String retVal = null;
        try {
            List<CountryCodeType> list = null;
            if (Objects.nonNull(owner)) {
                PersonPartyType indi = owner.getIndividual();
                OrganisationPartyType orga = owner.getOrganisation();
                if (Objects.nonNull(indi)) {
                    list = indi.getResCountryCode();
                } else if (Objects.nonNull(orga)) {
                    list = orga.getResCountryCode();
                }
            }
            retVal = list.stream().filter(code -> Objects.nonNull(code)).map(code -> code.value()).collect(Collectors.joining(" / "));
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the Account Holder organisation type free text.
     *
     * @param accountRec
     * @return
     */
    public String getAcctHoldOrgaType(CorrectableAccountReportType accountRec) {
        String retVal = null;
        try {
            if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
                OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
                if (Objects.nonNull(orga)) {
                    // The holder type is read only for organisation holders. Individuals, and
                    // organisations without a type, give "".
                    retVal = accountRec.getAccountHolder().getAcctHolderType().description();
                }
            }
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Extracts the BirthDate of an PersonPartyType.
     *
     * @param accountRec
     * @return
     */
    public String extractBirthInfo(CorrectableAccountReportType accountRec) {
        String retVal = null;
        try {
            if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
                PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
                if (Objects.nonNull(indi) && Objects.nonNull(indi.getBirthInfo()) && Objects.nonNull(indi.getBirthInfo().getBirthDate())) {
                    // toXMLFormat gives the lexical xsd form. A date-only value prints as
                    // yyyy-MM-dd, and a value with a zone gets a zone suffix.
                    retVal = indi.getBirthInfo().getBirthDate().toXMLFormat();
                }
            }
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * <b>True</b> if the CorrectableAccountReportType has a PersonPartyType.
     *
     * @param accountRec
     * @return
     */
    public boolean isAcctHolderIndividual(CorrectableAccountReportType accountRec) {
        boolean retVal = false;
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            retVal = Objects.nonNull(accountRec.getAccountHolder().getIndividual());
        }

        return retVal;
    }

    /**
     * Extracts the BirthDate of an PersonPartyType.
     *
     * @param owner
     * @return
     */
    public String extractBirthInfo(SubstantialOwnerType owner) {
        String retVal = null;
        try {
            if (Objects.nonNull(owner)) {
                PersonPartyType indi = owner.getIndividual();
                if (Objects.nonNull(indi) && Objects.nonNull(indi.getBirthInfo()) && Objects.nonNull(indi.getBirthInfo().getBirthDate())) {
                    retVal = indi.getBirthInfo().getBirthDate().toXMLFormat();
                }
            }
        } catch (Exception ex) {
            // do nothing
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * <b>True</b> if the SubstantialOwnerType has a PersonPartyType.
     *
     * @param owner
     * @return
     */
    public boolean isOwnerIndividual(SubstantialOwnerType owner) {
        boolean retVal = false;
        if (Objects.nonNull(owner)) {
            retVal = Objects.nonNull(owner.getIndividual());
        }
        return retVal;
    }

    /**
     * Extracts the first occurrence of the reporting FI name from the FatcaType
     * list.
     *
     * @param values List of CorrectableReportOrganisationType
     * @return String reporting FIName
     * @see CorrectableReportOrganisationType
     * @see FatcaType
     */
    public String getReportingFiName(CorrectableReportOrganisationType... values) {
        // The first FI with a non-empty name wins. A null array or all-empty names give "". A call
        // with one argument resolves to the single-argument overload, not to this one.
        String retVal = "";
        if (Objects.nonNull(values)) {
            for (CorrectableReportOrganisationType correctableReportOrganisationType : values) {
                retVal = getReportingFiName(correctableReportOrganisationType);
                if (!isNullOrEmpty(retVal)) {
                    return retVal;
                }
            }

        }
        return retVal;
    }

    /**
     * Extracts the first occurrence of the reporting FI name from the FatcaType
     * list.
     *
     * @param value
     * @return String reporting FIName
     * @see CorrectableReportOrganisationType
     * @see FatcaType
     */
    public String getReportingFiName(CorrectableReportOrganisationType value) {
        // Only the first name entry is read. A null first entry gives "".
        String retVal = "";
        if (Objects.nonNull(value) && Objects.nonNull(value.getName())) {
            List<NameOrganisationType> names = value.getName();
            if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                retVal = names.get(0).getValue();
            }
        }
        return retVal;
    }

    /**
     * Extracts the first occurrence of the reporting FI GIIN from the
     * FatcaType.
     *
     * @param value
     * @return String reporting FIGIIN
     * @see CorrectableReportOrganisationType
     * @see FatcaType
     */
    public String getReportingFiGIIN(CorrectableReportOrganisationType value) {
        String retVal = "";
        // Requires a non-empty TIN list and reads the first entry through the generated
        // getTIN(int) accessor.
        if (Objects.nonNull(value) && !value.getTIN().isEmpty()) {
            retVal = value.getTIN(0);
        }
        return retVal;
    }

    /**
     * Extracts the first occurrence of the reporting FI Category from the
     * FatcaType.
     *
     * @param value
     * @return String the type category of the organisation
     * @see CorrectableReportOrganisationType
     * @see FatcaType
     */
    public String getReportingFiCategory(CorrectableReportOrganisationType value) {
        // "NO TYPE" is returned when the FI or its internal type is missing.
        String retVal = "NO TYPE";
        if (Objects.nonNull(value)) {
            CorrectOrgaTypeEnum cat = value.getInternalType();
            if (Objects.nonNull(cat)) {
                retVal = cat.value();
            }
        }
        return retVal;
    }

    /**
     * Extracts the first occurrence of the reporting FI TIN from the FatcaType
     * list.
     *
     * @param value
     * @return String reporting FITIN
     * @see CorrectableReportOrganisationType
     * @see FatcaType
     */
    public static String getReportingFiTIN(CorrectableReportOrganisationType value) {
        String retVal = "";
        // Reads the value of the first TIN. An empty list or a null first entry gives "".
        if (Objects.nonNull(value) && Objects.nonNull(value.getTIN())) {
            List<TINType> inList = value.getTIN();
            if (Objects.nonNull(inList) && !inList.isEmpty() && Objects.nonNull(inList.get(0))) {
                retVal = inList.get(0).getValue();
            }
        }
        return retVal;
    }

    /**
     * Compares to CorrectableReportOrganisationType if they are equals. aRep
     * and bRep are compared on name and tin and not on the content! For
     * comparing all values see equalReportingFIs
     * ({@link #equalReportingFIs_2(ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType, ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType)
     * })
     *
     * @param aRep
     * @param bRep
     * @return boolean true if both report are equals
     * @see CorrectableReportOrganisationType
     */
    @Deprecated
    public boolean equal(CorrectableReportOrganisationType aRep, CorrectableReportOrganisationType bRep) {
        // Compares only the first name and the first TIN, both ignoring case. Both arguments must
        // be non-null.
        boolean retVal = false;
        if (Objects.nonNull(aRep.getName()) //
                && Objects.nonNull(bRep.getName()) //
                && !aRep.getName().isEmpty() //
                && !bRep.getName().isEmpty() //
                && Objects.nonNull(aRep.getName().get(0)) //
                && Objects.nonNull(bRep.getName().get(0)) //
                && Objects.nonNull(aRep.getName().get(0).getValue()) //
                && aRep.getName().get(0).getValue().equalsIgnoreCase(bRep.getName().get(0).getValue()) //
                && Objects.nonNull(aRep.getTIN()) //
                && Objects.nonNull(bRep.getTIN()) //
                && Objects.nonNull(aRep.getTIN().get(0)) //
                && Objects.nonNull(bRep.getTIN().get(0)) //
                && Objects.nonNull(aRep.getTIN().get(0).getValue()) //
                && aRep.getTIN().get(0).getValue().equalsIgnoreCase(bRep.getTIN().get(0).getValue())) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Checks for all values of two existing and a newly generated
     * CorrectableReportOrganisationType if they are equal. If all are euqal the
     * method will return {@code true}.
     *
     * @param reportingFI newly generated CorrectableReportOrganisationType
     * @param existingRepFI existing CorrectableReportOrganisationType
     * @return boolean true if both are equal
     * @see CorrectableReportOrganisationType
     */
    public boolean equalReportingFIs_2(CorrectableReportOrganisationType reportingFI, CorrectableReportOrganisationType existingRepFI) {
        // The same instance, or two nulls, count as equal. Exactly one null counts as unequal.
        if (reportingFI == existingRepFI) {
            return true;
        }
        if (bothAreNull(reportingFI, existingRepFI)) {
            return true;
        }
        if (oneIsNull(reportingFI, existingRepFI)) {
            return false;
        }
        // Full comparison is delegated to the generated type's equals.
        return reportingFI.equals(existingRepFI);
    }

    /**
     * Checks for all values of two existing and a newly generated
     * CorrectableReportOrganisationType if they are equal. If all are euqal the
     * method will return {@code true}.
     *
     * @param reportingFI newly generated CorrectableReportOrganisationType
     * @param existingRepFI existing CorrectableReportOrganisationType
     * @return boolean true if both are equal
     * @see CorrectableReportOrganisationType
     * @deprecated use instead {@link #equalReportingFIs_2(ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType, ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType)}
     */
    @Deprecated
    public boolean equalReportingFIs(CorrectableReportOrganisationType reportingFI, CorrectableReportOrganisationType existingRepFI) {
        // Compares names, TINs, residence countries and internal type. DocSpec, address and filer
        // category are not compared.
        if (Objects.isNull(reportingFI) && Objects.isNull(existingRepFI)) {
            return true;
        } else if (Objects.nonNull(reportingFI) && Objects.isNull(existingRepFI) //
                || Objects.nonNull(existingRepFI) && Objects.isNull(reportingFI)) {
            return false;
        }

        List<NameOrganisationType> eName = existingRepFI.getName();
        List<NameOrganisationType> rName = reportingFI.getName();
        if (oneIsNull(eName, rName)) {
            return false;
        } else if (noneIsNull(eName, rName)) {
            if (eName.size() != rName.size()) {
                return false;
            } else {
                // Names are compared position by position. The same names in a different order
                // count as unequal.
                for (int i = 0; i < eName.size(); i++) {
                    if (notEqual(eName.get(i), rName.get(i))) {
                        return false;
                    }
                }
            }
        }

        List<TINType> eIN = existingRepFI.getTIN();
        List<TINType> rIN = reportingFI.getTIN();
        if (oneIsNull(eIN, rIN)) {
            return false;
        } else if (noneIsNull(eIN, rIN)) {
            if (eIN.size() != rIN.size()) {
                return false;
            } else {
                // TINs are compared position by position, value ignoring case, then issuing
                // country.
                for (int i = 0; i < eIN.size(); i++) {
                    if (notEqual(eIN.get(i), rIN.get(i))) {
                        return false;
                    }
                }
            }
        }

        List<CountryCodeType> eCCds = existingRepFI.getResCountryCode();
        List<CountryCodeType> rCCds = reportingFI.getResCountryCode();
        if (oneIsNull(eCCds, rCCds)) {
            return false;
        } else if (noneIsNull(eCCds, rCCds)) {
            if (eCCds.size() != rCCds.size()) {
                return false;
            } else {
                // Residence countries must match in count, but their order is ignored.
                if (!eCCds.containsAll(rCCds)) {
                    return false;
                }
            }
        }

        // Both types must be null or both equal. Exactly one null makes the FIs unequal.
        CorrectOrgaTypeEnum eType = existingRepFI.getInternalType();
        CorrectOrgaTypeEnum rType = reportingFI.getInternalType();
        if (oneIsNull(eType, rType)) {
            return false;
        } else if (noneIsNull(rType, eType) && !rType.equals(eType)) {
            return false;
        }
        return true;
    }

    /**
     * Compares the values of two TINType objects.
     *
     * @param tinType
     * @param tinType2
     * @return
     */
    private boolean notEqual(TINType tinType, TINType tinType2) {
        // Exactly one null is unequal. Two nulls end in the last branch and count as equal.
        if (oneIsNull(tinType, tinType2)) {
            return true;
        } else if (noneIsNull(tinType, tinType2)) {
            String in1 = tinType.getValue();
            String in2 = tinType2.getValue();
            if (Objects.nonNull(in1) && !in1.equalsIgnoreCase(in2)) {
                return true;
            } else {
                CountryCodeType is1 = tinType.getIssuedBy();
                CountryCodeType is2 = tinType2.getIssuedBy();
                return Objects.nonNull(is1) && !is1.equals(is2);
            }
        } else {
            return false;
        }
    }

    /**
     * Compares the values of two DocSpecType objects.
     *
     * @param eDoc
     * @param rDoc
     * @return
     */
    public boolean notEqual(DocSpecType eDoc, DocSpecType rDoc) {
        // Both DocSpecs must be non-null. The three id strings are compared ignoring case, and
        // DocTypeIndic by enum equality.
        if (oneIsNull(eDoc.getDocRefId(), rDoc.getDocRefId())) {
            return true;
        } else if (noneIsNull(eDoc.getDocRefId(), rDoc.getDocRefId()) //
                && !eDoc.getDocRefId().equalsIgnoreCase(rDoc.getDocRefId())) {
            return true;
        }

        if (oneIsNull(eDoc.getCorrMessageRefId(), rDoc.getCorrMessageRefId())) {
            return true;
        } else if (noneIsNull(eDoc.getCorrMessageRefId(), rDoc.getCorrMessageRefId()) //
                && !eDoc.getCorrMessageRefId().equalsIgnoreCase(rDoc.getCorrMessageRefId())) {
            return true;
        }

        if (oneIsNull(eDoc.getCorrDocRefId(), rDoc.getCorrDocRefId())) {
            return true;
        } else if (noneIsNull(eDoc.getCorrDocRefId(), rDoc.getCorrDocRefId()) //
                && !eDoc.getCorrDocRefId().equalsIgnoreCase(rDoc.getCorrDocRefId())) {
            return true;
        }

        if (oneIsNull(eDoc.getDocTypeIndic(), rDoc.getDocTypeIndic())) {
            return true;
        } else if (noneIsNull(eDoc.getDocTypeIndic(), rDoc.getDocTypeIndic()) //
                && !eDoc.getDocTypeIndic().equals(rDoc.getDocTypeIndic())) {
            return true;
        }

        return false;
    }

    /**
     * Compares the values of two NameOrganisationType objects.
     *
     * @param nameOrganisationType
     * @param nameOrganisationType2
     * @return
     */
    public boolean notEqual(NameOrganisationType nameOrganisationType, NameOrganisationType nameOrganisationType2) {
        // The name text is compared ignoring case, then the name type.
        if (oneIsNull(nameOrganisationType, nameOrganisationType2)) {
            return true;
        } else if (noneIsNull(nameOrganisationType, nameOrganisationType2)) {
            String n1 = nameOrganisationType.getValue();
            String n2 = nameOrganisationType2.getValue();
            if (Objects.nonNull(n1) && !n1.equalsIgnoreCase(n2)) {
                return true;
            } else {
                OECDNameTypeEnumType nT1 = nameOrganisationType.getNameType();
                OECDNameTypeEnumType nT2 = nameOrganisationType2.getNameType();
                return Objects.nonNull(nT1) && !nT1.equals(nT2);
            }
        } else {
            return false;
        }
    }

    /**
     * Removes the old values of oldObject and adds the values of newItemValue.
     *
     * @param oldObject
     * @param newItemValue
     * @see CorrectableReportOrganisationType
     */
    public void overWriteCorrectableReportOrganisationType(CorrectableReportOrganisationType oldObject, CorrectableReportOrganisationType newItemValue) {
        // The existing object is kept and filled in place, so references held elsewhere in the
        // payload see the new values. Nothing happens when either side is null.
        if (Objects.nonNull(oldObject) && Objects.nonNull(newItemValue)) {
            oldObject.setInternalType(newItemValue.getInternalType());
            oldObject.setFilerCategory(newItemValue.getFilerCategory());
            oldObject.setDocSpec(newItemValue.getDocSpec());
            // Generated JAXB list properties are changed through their live getter lists, so each
            // list is cleared and refilled. The elements and the DocSpec are shared with
            // newItemValue, not copied.
            oldObject.getAddress().clear();
            oldObject.getAddress().addAll(newItemValue.getAddress());
            oldObject.getTIN().clear();
            oldObject.getTIN().addAll(newItemValue.getTIN());
            oldObject.getName().clear();
            oldObject.getName().addAll(newItemValue.getName());
            oldObject.getResCountryCode().clear();
            oldObject.getResCountryCode().addAll(newItemValue.getResCountryCode());
        }
    }

    /**
     * Create a new deep copy of a CorrectableReportOrganisationType.
     *
     * @param reportingFI
     * @return Copy of the CorrectableReportOrganisationType object.
     * @see CorrectableReportOrganisationType
     */
    public CorrectableReportOrganisationType cloneReportingFI(CorrectableReportOrganisationType reportingFI) {
        CorrectableReportOrganisationType retVal = null;
        if (Objects.nonNull(reportingFI)) {
            // SerializationUtils.clone copies via Java serialization. The whole object graph must
            // be Serializable, otherwise it throws SerializationException.
            retVal = SerializationUtils.clone(reportingFI);
        }
        return retVal;
    }

    /**
     * Extracts the document type of a fatca document.
     *
     * @param fatcaList
     * @return the document type of the first reporting FI
     */
    public FatcaDocTypeIndicEnumType getDocumentType(List<FatcaType> fatcaList) {
        FatcaDocTypeIndicEnumType retVal = null;
        try {
            // Only the reporting FI of the first FATCA element is read. An empty list or missing
            // DocSpec is logged and gives null.
            retVal = fatcaList.get(0).getReportingFI().getDocSpec().getDocTypeIndic();
        } catch (Exception ex) {
            logger.error("Cannot read document type", ex);
        }
        return retVal;
    }

    /**
     * Extracts the first name of an OrganisationPartyType.
     *
     * @param orga
     * @return String value of the organisation
     * @see OrganisationPartyType
     * @see NameOrganisationType
     */
    public String getOrganisationName(OrganisationPartyType orga) {
        String retVal = "";
        if (Objects.nonNull(orga)) {
            List<NameOrganisationType> names = orga.getName();
            if (!names.isEmpty() && Objects.nonNull(names.get(0))) {
                retVal = names.get(0).getValue();
            }
        }
        return retVal;
    }

    /**
     * Extracts the first occurrence of the Individual name.
     *
     * @param indi
     * @return String individual name
     * @see PersonPartyType
     */
    public String getIndividualName(PersonPartyType indi) {
        String retVal = "No name";
        if (Objects.nonNull(indi)) {
            List<NamePersonType> names = indi.getName();
            if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                retVal = (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue() : "<null>") //
                        + ", " //
                        + (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue() : "NFN"); //
            }
        }
        return retVal;
    }

    /**
     * it enables us to extract document references from an existing xml payload file.
     *
     * @param xmlFilePath
     * @return
     */
    public String extractFirstAccountHolderDocRefId(String xmlFilePath) {
        String docRefID = null;
        try {
            File file = new File(xmlFilePath);
            // When loading fails, the load messages go into a discarded list. The null document
            // then gives a null id.
            FATCAOECD fatcaoecd = loadFatcaOecdFile(file);
            docRefID = extractFirstAccountHolderDocRefId(fatcaoecd);

        } catch (Exception ex) {
            logger.error("Cannot extract DocRefID from first account holder from file: {}", xmlFilePath, ex);
        }
        return docRefID;
    }

    /**
     * Extracts the first DocRefId of an account holder.
     *
     * @param fatcaoecd
     * @return
     */
    public String extractFirstAccountHolderDocRefId(FATCAOECD fatcaoecd) {
        String docRefID = null;
        if (fatcaoecd != null) {
            try {
                // Only the first account report of the first reporting group of the first FATCA
                // element is read. Any missing step is logged and gives null.
                docRefID = fatcaoecd.getFATCA().get(0).getReportingGroup().get(0).getAccountReport().get(0).getDocSpec().getDocRefId();
            } catch (Exception ex) {
                logger.error("Cannot extract DocRefID from first account holder", ex);
            }
        }
        return docRefID;
    }

    /**
     * Creates an NamePersonType.MiddleName
     *
     * @param middleName
     * @return
     */
    public NamePersonType.MiddleName createMiddleName(String middleName) {
        ObjectFactory oFac = new ObjectFactory();

        if (Objects.nonNull(middleName) && !middleName.isEmpty()) {
            NamePersonType.MiddleName middleNameT = oFac.createNamePersonTypeMiddleName();
            middleNameT.setValue(middleName);
            return middleNameT;
        }
        return null;
    }

    /**
     * Extracts the country code of an address
     *
     * @param addList
     * @return
     */
    public CountryCodeType extractAddressCountryCode(List<AddressType> addList) {
        CountryCodeType ccCode = null;
        // Null addresses are skipped. When several addresses have a country code, the last one
        // wins.
        if (Objects.nonNull(addList) && !addList.isEmpty()) {
            for (AddressType addr : addList) {
                if (Objects.nonNull(addr)) {
                    List<JAXBElement<?>> elements = addr.getContent();
                    for (JAXBElement<?> jaxbElement : elements) {
                        if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                            ccCode = (CountryCodeType) jaxbElement.getValue();
                        }
                    }
                }
            }
        }
        return ccCode;
    }

    /**
     * Extracts the first GIIN of the ReportingFIs in the FATCAOECD payload.
     *
     * @param fatcaoecd
     * @return extracted GIIN String, or empty string on failure.
     */
    public String extractFirstReportingFiGIIN(FATCAOECD fatcaoecd) {
        try {
            // A null payload, an empty FATCA list or a missing reporting FI all give "".
            return getReportingFiGIIN(fatcaoecd.getFATCA().get(0).getReportingFI());
        } catch (Exception ex) {
            // do nothing
        }
        return "";
    }

    /**
     * Converts a SEI account type to a FATCA account type.
     *
     * @param seiType {@link AccountTypeType} source account type (nullable)
     * @return {@link FatcaAcctHolderTypeEnumType} corresponding fatca account type, or null if no mapping exists
     */
    public static FatcaAcctHolderTypeEnumType toFatcaAcctHolderType(AccountTypeType seiType) {
        if (Objects.isNull(seiType)) {
            return null;
        }
        // SEI101 maps to FATCA_104, while SEI102 and SEI103 keep their suffix. Other values give
        // null.
        switch (seiType) {
            case SEI101 -> {
                return FatcaAcctHolderTypeEnumType.FATCA_104;
            }
            case SEI102 -> {
                return FatcaAcctHolderTypeEnumType.FATCA_102;
            }
            case SEI103 -> {
                return FatcaAcctHolderTypeEnumType.FATCA_103;
            }
            default -> {
                return null;
            }
        }
    }

    /**
     * Converts a FATCA account type to a SEI account type.
     *
     * @param fatcaType source FATCA account type (nullable)
     * @return {@link AccountTypeType} corresponding SEI account type, or null if no mapping exists
     */
    public static AccountTypeType toSeiAccountType(FatcaAcctHolderTypeEnumType fatcaType) {
        if (Objects.isNull(fatcaType)) {
            return null;
        }
        // The exact inverse of toFatcaAcctHolderType. Only these three values survive a round
        // trip, and every other FATCA holder type gives null.
        switch (fatcaType) {
            case FATCA_104 -> {
                return AccountTypeType.SEI101;
            }
            case FATCA_102 -> {
                return AccountTypeType.SEI102;
            }
            case FATCA_103 -> {
                return AccountTypeType.SEI103;
            }
            default -> {
                return null;
            }
        }
    }
}
