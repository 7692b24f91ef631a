/*
 * Loads and saves FATCACRS payloads as FC XML with JAXB, and offers helpers that build the bound
 * header, party, account and payment objects or read display strings back out of them. Import runs
 * from importPayload into unmarshalFcXml, which parses through a StAX delegate that rewrites the
 * legacy v1 namespace to v2 and reports that through a one-element flag array. Export runs from
 * exportPayload through ExportSequenceGuard into exportPayloadChecked, which stamps version 2.2,
 * marshals to the file and then validates the written file against the 2.2 schema. Problems are
 * reported by appending text to a caller-supplied errors list rather than by throwing.
 */
package ch.section11.tr.crs.cw;

import ch.section11.tr.cw.FATCACRS;
import ch.section11.tr.cw.t.AccountHolderType;
import ch.section11.tr.cw.t.AccountNumber_Type;
import ch.section11.tr.cw.t.AccountPersonPartyType;
import ch.section11.tr.cw.t.AccountholderOrganisationPartyType;
import ch.section11.tr.cw.t.ControllingPersonType;
import ch.section11.tr.cw.t.CorrectableAccountReportType;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocSpecType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.cw.t.FatcaCrsType;
import ch.section11.tr.cw.t.FatcaFilerCategoryEnumType;
import ch.section11.tr.cw.t.MessageSpecType;
import ch.section11.tr.cw.t.MessageTypeEnumType;
import ch.section11.tr.cw.t.ObjectFactory;
import ch.section11.tr.cw.t.PaymentType;
import ch.section11.tr.cw.t.PaymentTypeEnumType;
import ch.section11.tr.cw.t.SubstantionalOwnerPartyType;
import ch.section11.tr.cw.t.TINType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.FatcaPaymentTypeEnumType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.fatcaxml2.OECDNameTypeEnumType;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbEscaping;
import ch.section11.tr.xml.SecureXml;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.XMLImporter;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as both exporter and importer for FATCACRS, so one instance handles a full load and save
 * round trip; the builder methods create a fresh ObjectFactory on each call instead of keeping one
 * in a field.
 */
public class CWUtils extends BaseUtils implements XMLExporter<FATCACRS>, XMLImporter<FATCACRS> {

    private static final Logger logger = LoggerFactory.getLogger(CWUtils.class);

    /**
     * Target namespace for every document this class writes, and the value the parse delegate maps
     * the legacy namespace onto, so imported objects always bind as v2.
     */
    public static final String FC_XML_NAMESPACE = "urn:fatcacrs:ties:v2";
    // Legacy namespace read compatibility: files authored in FC XML 2.0 (v1) are
    // recognised and re-stamped to FC XML 2.2 on load; see importPayload() and unmarshalFcXml().
    public static final String FC_XML_NAMESPACE_LEGACY = "urn:fatcacrs:ties:v1";
    /**
     * Written into the payload's version attribute on export and used to build the XSD file name,
     * so with this value the schema location reads "urn:fatcacrs:ties:v2 FatcaCrs_v2.2.xsd".
     */
    public static final String FC_XML_VERSION = "2.2";
    /**
     * Appended once to errors by importPayload when any legacy namespace was seen; the load itself
     * still succeeds, so callers receive this notice together with a non-null result.
     */
    public static final String LEGACY_NOTE =
            "The file uses the outdated FATCA CRS (FC) XML 2.0 format (namespace "
                    + FC_XML_NAMESPACE_LEGACY + "). It was loaded; export writes FC XML " + FC_XML_VERSION
                    + ", the only version MDES accepts.";

    /**
     * Builds the message header from raw form values. Only the reporting period is checked here:
     * it goes through XMLUtils.convertToYear with a yyyy-MM-dd pattern, and when that yields null
     * a message is appended and the header is still returned with no period, so callers must look
     * at errors rather than the return value. errors must not be null when the period cannot be
     * parsed. Optional text fields pass through convertZeroLengthToNull, while country codes,
     * company IN and message type are set as given.
     */
    public MessageSpecType generateMessageHeader(MessageTypeEnumType msgType, String msgTypeInd, CountryCodeType receivingCoutryCd, CountryCodeType transmittingCountryCd, String messageRefID, String sendingCompanyIN, String reportingPeriode, String correctedMessageRefID, String warning, String contact, ArrayList<String> errors) {
        MessageSpecType retVal = null;

        ObjectFactory oFac = new ObjectFactory();

        retVal = oFac.createMessageSpecType();

        retVal.setMessageType(msgType);
        retVal.setMessageTypeIndic(convertZeroLengthToNull(msgTypeInd));
        retVal.setReceivingCountry(receivingCoutryCd);

        XMLGregorianCalendar repPeriode = XMLUtils.convertToYear(reportingPeriode, new SimpleDateFormat("yyyy-MM-dd"), true);
        if (repPeriode == null)
            errors.add("Could not parse tax reporting periode: " + reportingPeriode + " please enter a valid format!");
        retVal.setReportingPeriod(repPeriode);
        retVal.setSendingCompanyIN(sendingCompanyIN);
        retVal.setTransmittingCountry(transmittingCountryCd);

        retVal.setWarning(convertZeroLengthToNull(warning));
        retVal.setMessageRefId(convertZeroLengthToNull(messageRefID));
        retVal.setCorrMessageRefId(convertZeroLengthToNull(correctedMessageRefID));
        retVal.setContact(convertZeroLengthToNull(contact));

        return retVal;
    }

    /**
     * Returns null with no message when xmlPayload is null, and null plus two messages (the file
     * location, then the exception text or its toString when it has none) when reading fails. A
     * null errors list is replaced by a local one so the adds below cannot fail. A successful
     * legacy load returns the object and adds LEGACY_NOTE.
     */
    @Override
    public FATCACRS importPayload(File xmlPayload, int type, ArrayList<String> errors) {
        if (Objects.isNull(errors))
            errors = new ArrayList<>();
        FATCACRS retVal = null;
        if (Objects.nonNull(xmlPayload)) {
            try {
                JAXBContext jaxbContext = JaxbCache.context(FATCACRS.class);
                Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                // Compatibility importer: read FC XML 2.2 directly and tolerate the legacy
                // v1 (FC XML 2.0) namespace by re-stamping it on parse (non-authoritative).
                boolean[] legacy = {false};
                // The flag is an array so the anonymous reader inside unmarshalFcXml can set it;
                // it stays false when the file only uses the current namespace.
                retVal = unmarshalFcXml(jaxbUnmarshaller, xmlPayload, FATCACRS.class, legacy);
                if (legacy[0])
                    errors.add(LEGACY_NOTE);
            } catch (JAXBException | IOException | XMLStreamException e) {
                logger.error("Error loading FATCACRS File: {}", xmlPayload.getAbsolutePath(), e);
                errors.add("Error loading FATCACRS File: " + xmlPayload.getAbsolutePath());
                // getLocalizedMessage can be null, so toString is the fallback that keeps a
                // readable line in the list.
                errors.add(Objects.nonNull(e.getLocalizedMessage()) ? e.getLocalizedMessage() : e.toString());
            }
        }
        return retVal;
    }

    /**
     * Unmarshals FC XML into <code>type</code>. It also tolerates the <em>outdated</em> FC XML 2.0
     * namespace (<code>urn:fatcacrs:ties:v1</code>) by re-stamping it on parse to
     * <code>urn:fatcacrs:ties:v2</code>; when that happens <code>legacy[0]</code> is set to true.
     */
    public static <T> T unmarshalFcXml(Unmarshaller um, File file, Class<T> type,
                                       boolean[] legacy) throws JAXBException, IOException, XMLStreamException {
        // The reader is closed in the inner finally and the stream afterwards by
        // try-with-resources; closing an XMLStreamReader does not close the stream beneath it, so
        // both closes are needed.
        try (InputStream in = new FileInputStream(file)) {
            XMLStreamReader base = SecureXml.newXMLInputFactory().createXMLStreamReader(in);
            // The namespace queries the unmarshaller relies on go through map: element names via
            // getName, lookups by prefix or index, and attribute namespaces, so legacy elements
            // bind as if written in v2.
            XMLStreamReader reader = new StreamReaderDelegate(base) {
                // A legacy URI becomes FC_XML_NAMESPACE and flips legacy[0]; any other URI,
                // including null, comes back unchanged. A null or empty flag array is tolerated
                // and simply not marked.
                private String map(String ns) {
                    if (FC_XML_NAMESPACE_LEGACY.equals(ns)) {
                        if (Objects.nonNull(legacy) && legacy.length > 0)
                            legacy[0] = true;
                        return FC_XML_NAMESPACE;
                    }
                    return ns;
                }

                @Override
                public String getNamespaceURI() {
                    return map(super.getNamespaceURI());
                }

                @Override
                public String getNamespaceURI(String prefix) {
                    return map(super.getNamespaceURI(prefix));
                }

                @Override
                public String getNamespaceURI(int index) {
                    return map(super.getNamespaceURI(index));
                }

                @Override
                public String getAttributeNamespace(int index) {
                    return map(super.getAttributeNamespace(index));
                }

                @Override
                public QName getName() {
                    // A new QName is built only for legacy elements, keeping local part and
                    // prefix; names already in another namespace are returned as the same object.
                    QName q = super.getName();
                    return FC_XML_NAMESPACE_LEGACY.equals(q.getNamespaceURI())
                            ? new QName(map(q.getNamespaceURI()), q.getLocalPart(), q.getPrefix())
                            : q;
                }
            };
            try {
                Object unmarshalled = um.unmarshal(reader);
                // The unmarshaller may hand back a JAXBElement wrapper; unwrapping lets type.cast
                // check the bound value itself, and a value of another class raises
                // ClassCastException.
                if (unmarshalled instanceof JAXBElement)
                    unmarshalled = ((JAXBElement<?>) unmarshalled).getValue();
                return type.cast(unmarshalled);
            } finally {
                reader.close();
            }
        }
    }


    /**
     * Hands exportPayloadChecked to ExportSequenceGuard.run as a lambda with the same payload and
     * errors instead of calling it directly, and returns whatever the guard returns.
     */
    @Override
    public boolean exportPayload(FATCACRS payload, File xmlPayload, ArrayList<String> errors) {
        return ExportSequenceGuard.run(payload, errors,
                () -> exportPayloadChecked(payload, xmlPayload, errors));
    }

    /**
     * The actual marshal + schema-validate export, run through the guard in {@link #exportPayload}.
     */
    private boolean exportPayloadChecked(FATCACRS payload, File xmlPayload, ArrayList<String> errors) {
        // Stays true unless writing fails; a null xmlPayload skips writing yet still ends in false
        // at the bottom, because validation needs a file.
        boolean retVal = true;
        if (Objects.nonNull(xmlPayload)) {
            logger.debug("file selected: {}", xmlPayload.getAbsolutePath());
            // create new JAXB binding reams
            try {
                JAXBContext context = JaxbCache.context(FATCACRS.class);

                // create marshaler
                Marshaller m = context.createMarshaller();
                // Formatted UTF-8 output; the marshaller is passed with a FatcaXmlCharacterHandler
                // to JaxbEscaping.install before any marshal call, so character handling is
                // configured before text is written.
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                m.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
                JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
                m.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, FC_XML_NAMESPACE + " FatcaCrs_v" + FC_XML_VERSION + ".xsd");//set the version
                if (Objects.nonNull(payload)) {
                    // The version is stamped on the caller's object, so after export the in-memory
                    // payload carries 2.2 even if validation later fails. A null payload skips
                    // this and goes to marshal as is.
                    payload.setVersion(FC_XML_VERSION);//set the version to 2.2
                }

                // write the file, closing the stream when done
                boolean ouOpened = false;
                // ouOpened records that the file was created or truncated and ouWritten that
                // marshal returned. The finally removes the file through IncompleteFiles.remove
                // only when it was opened and marshal then threw, so a JAXBException halfway
                // through leaves no partial file before the outer catch reports it.
                boolean ouWritten = false;
                try (FileOutputStream outStream = new FileOutputStream(xmlPayload)) {
                    ouOpened = true;
                    m.marshal(payload, outStream);
                    ouWritten = true;
                } catch (FileNotFoundException e) {
                    // Rethrown so the outer catch reports an unopenable file as a failure with
                    // retVal false; otherwise the IOException clause below would treat it as a
                    // close problem.
                    throw e;
                } catch (IOException e) {
                    // close failure is non-fatal but must not be swallowed silently
                    logger.error("error closing file!", e);
                } finally {
                    if (ouOpened && !ouWritten)
                        IncompleteFiles.remove(xmlPayload); // don't leave a truncated file behind
                }
                // Also reached after a close failure, since the IOException clause leaves retVal
                // true, so that file still goes on to schema validation.
                logger.debug("XML payload file generated {}", xmlPayload.getAbsolutePath());
            } catch (FileNotFoundException | JAXBException | RuntimeException e) { // NOSONAR - every marshal error is recorded with its message for the user
                // Marshal errors, an unopenable file and runtime failures all end here: logged,
                // reported with their message, and the method then returns false without
                // validating.
                logger.error("Exception writing payload XML report file!", e);
                errors.add("Exception writing payload XML report file!\n" + e.getLocalizedMessage());
                retVal = false;
            }
        }

        // DEBUG: Validating against schema
        logger.debug("Validating against schema: FatcaCrs_v{}.xsd", FC_XML_VERSION);
        // Validation runs only after a successful write. ValidateXMLCmd.invoke receives the file
        // path, a classpath location and a resources-folder location for the same 2.2 schema plus
        // errors, and its isValid result becomes the return value.
        if (retVal && !Objects.isNull(xmlPayload)) {
            ValidateXMLCmd validateCmd = new ValidateXMLCmd();
            return retVal = validateCmd.invoke(xmlPayload.getPath(), "/ch/section11/tr/xsd/fcxml/2_2/FatcaCrs_v" + FC_XML_VERSION + ".xsd", "resources/xsd/fcxml/2_2/FatcaCrs_v" + FC_XML_VERSION + ".xsd", errors).isValid();
        }
        // Reached when writing failed or no file was given.
        return false;
    }

    /**
     * returns the reporting FI's TIN
     *
     * @param value may be null
     * @return is never null, but can be empty
     */
    public String getReportingFiTIN(CorrectableOrganisationPartyType value) {
        String retVal = "";
        if (Objects.nonNull(value) && Objects.nonNull(value.getTIN())) {
            List<TINType> inList = value.getTIN();
            // Only the first TIN is used; further entries are ignored, and a null first entry
            // gives "" without looking at the rest.
            if (Objects.nonNull(inList) && !inList.isEmpty() && Objects.nonNull(inList.get(0))) {
                retVal = inList.get(0).getValue();
            }
        }
        return retVal;
    }

    /**
     * returns the reporting FI's name
     *
     * @param value may be null
     * @return is never null, but can be empty
     */
    public String getReportingFiName(CorrectableOrganisationPartyType value) {
        String retVal = "";
        if (Objects.nonNull(value) && Objects.nonNull(value.getName())) {
            List<NameOrganisationType> names = value.getName();
            // Same first-entry rule as the TIN lookup: only the first name's value is returned.
            if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                retVal = names.get(0).getValue();
            }
        }
        return retVal;
    }

    /**
     * Returns the placeholder "No account number" when the record or its account number is
     * missing; a present account number yields its stored value.
     */
    public String getAcctHoldAccountNumber(CorrectableAccountReportType accountRec) {
        String retVal = "No account number";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountNumber()))
            retVal = accountRec.getAccountNumber().getValue();
        return retVal;
    }

    /**
     * Same lookup and placeholder as getAcctHoldAccountNumber.
     */
    public String extractAccountNumber(CorrectableAccountReportType accountRec) {
        String retVal = "No account number";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountNumber()))
            retVal = accountRec.getAccountNumber().getValue();
        return retVal;
    }

    /**
     * Returns "No name" when nothing is found. An individual holder takes precedence over an
     * organisation, and only the first name entry of either is read.
     */
    public String getAcctHoldName(CorrectableAccountReportType accountRec) {
        String retVal = "No name";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            AccountPersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            AccountholderOrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                List<NamePersonType> names = indi.getName();
                // Formatted as "last, first": a missing last name prints "<null>" and a missing
                // first name "NFN", so a person with only last name X shows as "X, NFN".
                if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0)))
                    retVal = ((Objects.nonNull(names.get(0).getLastName())) ? names.get(0).getLastName().getValue() : "<null>") + ", " + ((Objects.nonNull(names.get(0).getFirstName())) ? names.get(0).getFirstName().getValue() : "NFN");
            } else if (Objects.nonNull(orga)) {
                List<NameOrganisationType> names = orga.getName();
                if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0)))
                    retVal = names.get(0).getValue();
            }
        }
        return retVal;
    }

    /**
     * Reads the first TIN of the individual, else of the organisation; "No TIN" when the holder,
     * both parties or the first TIN entry are missing.
     */
    public String getAcctHoldTIN(CorrectableAccountReportType accountRec) {
        String retVal = "No TIN";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            AccountPersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            AccountholderOrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            List<TINType> tinList = null;
            if (Objects.nonNull(indi)) {
                tinList = indi.getTIN();
            } else if (Objects.nonNull(orga)) {
                tinList = orga.getTIN();
            }
            if (Objects.nonNull(tinList) && !tinList.isEmpty() && Objects.nonNull(tinList.get(0)))
                retVal = tinList.get(0).getValue();
        }
        return retVal;
    }

    /**
     * Returns "Individual" or "Organisation" depending on which holder choice is set, checking the
     * individual first, and "" when neither is set or there is no holder.
     */
    public String getAcctHoldAccountType(CorrectableAccountReportType accountRec) {
        String retVal = "";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            AccountPersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            AccountholderOrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = "Individual";
            } else if (Objects.nonNull(orga)) {
                retVal = "Organisation";
            }
        }
        return retVal;
    }

    /**
     * Requires an account holder even though the balance sits on the record itself. With value and
     * currency both present, an amount of 1500.00 with currency code USD gives "1500.00", a space
     * and "USD"; otherwise "".
     */
    public String getAcctHoldBalance(CorrectableAccountReportType accountRec) {
        String retVal = "";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            if (Objects.nonNull(accountRec.getAccountBalance()) && Objects.nonNull(accountRec.getAccountBalance().getValue()) && Objects.nonNull(accountRec.getAccountBalance().getCurrCode())) {
                retVal = accountRec.getAccountBalance().getValue().toString() + " " + accountRec.getAccountBalance().getCurrCode().value();
            }
        }
        return retVal;
    }


    /**
     * A null tin yields an empty TINType; the issuing country is only set together with a value,
     * so a country given alone is dropped.
     */
    public TINType createTINType(String tin, CountryCodeType issuedByCountrCd) {
        ObjectFactory oFac = new ObjectFactory();
        TINType tinT = oFac.createTINType();
        if (tin != null) {
            tinT.setValue(tin);
            if (issuedByCountrCd != null)
                tinT.setIssuedBy(issuedByCountrCd);
        }
        return tinT;
    }

    /**
     * Returns null whenever birthDate is null, whatever the other arguments. The country info
     * holds the country code or, only when no code is given, the former country name, and is
     * omitted when neither is supplied as judged by Objects.nonNull and isNullOrEmpty.
     */
    public AccountPersonPartyType.BirthInfo createAccountPersonPartyTypeBirthInfo(XMLGregorianCalendar birthDate, String city, String citySub, CountryCodeType countryCd, String formerCountry) {
        AccountPersonPartyType.BirthInfo bInfo = null;
        if (birthDate != null) {
            ObjectFactory oFac = new ObjectFactory();
            bInfo = oFac.createAccountPersonPartyTypeBirthInfo();
            bInfo.setBirthDate(birthDate);
            bInfo.setCity(city);
            bInfo.setCitySubentity(citySub);
            if (Objects.nonNull(countryCd) || !isNullOrEmpty(formerCountry)) {
                AccountPersonPartyType.BirthInfo.CountryInfo coun = oFac.createAccountPersonPartyTypeBirthInfoCountryInfo();
                if (Objects.nonNull(countryCd)) {
                    coun.setCountryCode(countryCd);
                } else {
                    coun.setFormerCountryName(formerCountry);
                }
                bInfo.setCountryInfo(coun);
            }
        }

        return bInfo;
    }

    /**
     * Returns the internal type's schema value, or "NO TYPE" for a null party or missing type.
     */
    public String getReportingFiCategory(CorrectableOrganisationPartyType value) {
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
     * Copies the new values into oldObject in place so holders of oldObject see them. The address,
     * TIN and name lists are cleared and refilled, keeping their list instances, while the
     * elements and the DocSpec become shared with newItemValue rather than copied. Nothing changes
     * if either argument is null.
     */
    public void overWriteCorrectableOrganisationPartyType(CorrectableOrganisationPartyType oldObject, CorrectableOrganisationPartyType newItemValue) {
        if (Objects.nonNull(oldObject) && Objects.nonNull(newItemValue)) {
            oldObject.setInternalType(newItemValue.getInternalType());
            oldObject.setFilerCategory(newItemValue.getFilerCategory());
            oldObject.setDocSpec(newItemValue.getDocSpec());
            oldObject.getAddress().clear();
            oldObject.getAddress().addAll(newItemValue.getAddress());
            oldObject.getTIN().clear();
            oldObject.getTIN().addAll(newItemValue.getTIN());
            oldObject.getName().clear();
            oldObject.getName().addAll(newItemValue.getName());
            oldObject.setResCountryCode(newItemValue.getResCountryCode());
        }
    }

    /**
     * Always yields exactly one name and one address; the address content follows the order
     * country code, fixed address, free address, and may be empty when none is given. A filer
     * category of EMPTY becomes null so no category is set, and both doc reference IDs pass
     * through convertZeroLengthToNull. TINs from inList are added as the same objects.
     */
    public CorrectableOrganisationPartyType createCorrectableOrganisationPartyType(String orgName, CountryCodeType residenceCountryCd, List<TINType> inList, String freeAddress, AddressFixType fixAddress, CountryCodeType addressCountryCd, String docRefID, String corrDocRefId, DocTypeIndicEnumType docType, FatcaFilerCategoryEnumType filerType, OECDNameTypeEnumType nameType) {
        ObjectFactory oFac = new ObjectFactory();
        CorrectableOrganisationPartyType reportingFI = oFac.createCorrectableOrganisationPartyType();
        if (FatcaFilerCategoryEnumType.EMPTY.equals(filerType))
            filerType = null;
        reportingFI.setFilerCategory(filerType);
        reportingFI.setResCountryCode(residenceCountryCd);
        if (inList != null)
            reportingFI.getTIN().addAll(inList);
        ch.section11.tr.fatcaxml2.ObjectFactory oFac_FATCA2 = new ch.section11.tr.fatcaxml2.ObjectFactory();
        NameOrganisationType name = oFac_FATCA2.createNameOrganisationType();
        name.setValue(orgName);
        reportingFI.getName().add(name);
        // Setting the name type after the add still takes effect, because the list holds this same
        // object.
        name.setNameType(nameType);
        // A free address counts only when non-empty, whereas any non-null fixed address counts.
        boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
        boolean isFixAddress = fixAddress != null;
        AddressType add1 = oFac_FATCA2.createAddressType();
        if (Objects.nonNull(addressCountryCd))
            add1.getContent().add(oFac_FATCA2.createAddressTypeCountryCode(addressCountryCd));
        if (isFixAddress)
            add1.getContent().add(oFac_FATCA2.createAddressTypeAddressFix(fixAddress));
        if (isFreeAddress)
            add1.getContent().add(oFac_FATCA2.createAddressTypeAddressFree(freeAddress));
        reportingFI.getAddress().add(add1);
        DocSpecType docSpecT = oFac.createDocSpecType();
        docSpecT.setDocRefId(convertZeroLengthToNull(docRefID));
        docSpecT.setCorrDocRefId(convertZeroLengthToNull(corrDocRefId));
        docSpecT.setDocTypeIndic(docType);
        reportingFI.setDocSpec(docSpecT);

        return reportingFI;
    }

    /**
     * Reads the doc type indicator of the first entry's reporting FI. A null or empty list, or a
     * missing link anywhere in the chain, throws inside the try; the exception is logged and null
     * is returned.
     */
    public DocTypeIndicEnumType getDocumentType(List<FatcaCrsType> list) {
        DocTypeIndicEnumType retVal = null;
        try {
            retVal = list.get(0).getReportingFI().getDocSpec().getDocTypeIndic();
        } catch (Exception e) {
            logger.error("Cannot read document type", e);
        }
        return retVal;
    }

    /**
     * Builds an individual with one name (first, last and an optional middle name), one residence
     * country entry, and optional address, TINs and birth info.
     */
    public AccountPersonPartyType generteAccountPersonPartyType(String firstName, String middleName, String name, AccountPersonPartyType.BirthInfo birthInfo, CountryCodeType addressCountryCd, String freeAddress, AddressFixType fixAddress, List<TINType> tinList, CountryCodeType resCountryCd, OECDNameTypeEnumType type) {
        ObjectFactory oFac = new ObjectFactory();
        ch.section11.tr.fatcaxml2.ObjectFactory oFacFATCA = new ch.section11.tr.fatcaxml2.ObjectFactory();
        AccountPersonPartyType party = oFac.createAccountPersonPartyType();
        NamePersonType nameType = oFacFATCA.createNamePersonType();
        NamePersonType.FirstName firstNameT = oFacFATCA.createNamePersonTypeFirstName();
        firstNameT.setValue(firstName);
        NamePersonType.LastName lastNameT = oFacFATCA.createNamePersonTypeLastName();
        lastNameT.setValue(name);
        // A null or empty middle name adds no MiddleName element.
        if (Objects.nonNull(middleName) && !middleName.isEmpty()) {
            NamePersonType.MiddleName middleNameT = oFacFATCA.createNamePersonTypeMiddleName();
            middleNameT.setValue(middleName);
            nameType.getMiddleName().add(middleNameT);
        }
        nameType.setNameType(type);
        nameType.setFirstName(firstNameT);
        nameType.setLastName(lastNameT);
        party.getName().add(nameType);
        party.getResCountryCode().add(resCountryCd);

        boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
        boolean isFixAddress = fixAddress != null;
        // only add an address if one is available
        if (isFixAddress || isFreeAddress) {
            AddressType add2 = oFacFATCA.createAddressType();
            // Inside an address the country code comes first, followed by the fixed part and then
            // the free part.
            add2.getContent().add(oFacFATCA.createAddressTypeCountryCode(addressCountryCd));
            if (isFixAddress)
                add2.getContent().add(oFacFATCA.createAddressTypeAddressFix(fixAddress));
            if (isFreeAddress)
                add2.getContent().add(oFacFATCA.createAddressTypeAddressFree(freeAddress));
            party.getAddress().add(add2);
        }

        // TINs are added only from a non-empty list, and the same TINType objects are shared with
        // the caller's list.
        if (tinList != null && tinList.size() > 0)
            party.getTIN().addAll(tinList);

        // birthInfo may be null, as createAccountPersonPartyTypeBirthInfo returns when no birth
        // date is known.
        party.setBirthInfo(birthInfo);
        return party;
    }

    /**
     * Same shape as the individual builder, but with one organisation name and no birth info; the
     * residence country entry is added last.
     */
    public AccountholderOrganisationPartyType generateAccountholderOrganisationPartyType(String name, CountryCodeType addressCountryCd, String freeAddress, AddressFixType fixAddress, List<TINType> tinList, CountryCodeType resCountryCd, OECDNameTypeEnumType nameType) {
        ObjectFactory oFac = new ObjectFactory();
        ch.section11.tr.fatcaxml2.ObjectFactory oFacFATCA = new ch.section11.tr.fatcaxml2.ObjectFactory();
        AccountholderOrganisationPartyType party = oFac.createAccountholderOrganisationPartyType();
        NameOrganisationType nameT = oFacFATCA.createNameOrganisationType();
        nameT.setValue(name);
        nameT.setNameType(nameType);
        party.getName().add(nameT);
        boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
        boolean isFixAddress = fixAddress != null;
        // only add an address if one is available
        if (isFixAddress || isFreeAddress) {
            AddressType add1 = oFacFATCA.createAddressType();
            add1.getContent().add(oFacFATCA.createAddressTypeCountryCode(addressCountryCd));
            if (isFixAddress)
                add1.getContent().add(oFacFATCA.createAddressTypeAddressFix(fixAddress));
            if (isFreeAddress)
                add1.getContent().add(oFacFATCA.createAddressTypeAddressFree(freeAddress));
            party.getAddress().add(add1);
        }

        if (tinList != null && tinList.size() > 0)
            party.getTIN().addAll(tinList);
        party.getResCountryCode().add(resCountryCd);
        return party;
    }

    /**
     * Sets balance, holder, number and DocSpec as given; payments, substantial owners and
     * controlling persons are appended only from non-null, non-empty lists, and their elements are
     * shared rather than copied.
     */
    public CorrectableAccountReportType generateCorrectableAccountReportType(AccountNumber_Type fiAccountNumber,
                                                                             AccountHolderType accountHolderT, MonAmntType accountBalance, List<PaymentType> paymentsList, List<SubstantionalOwnerPartyType> substantialOwnerList, List<ControllingPersonType> constrollingPersonList, DocSpecType docSpec) {
        ObjectFactory oFac = new ObjectFactory();
        CorrectableAccountReportType report = oFac.createCorrectableAccountReportType();
        report.setAccountBalance(accountBalance);
        report.setAccountHolder(accountHolderT);
        report.setAccountNumber(fiAccountNumber);

        report.setDocSpec(docSpec);

        if (Objects.nonNull(paymentsList) && !paymentsList.isEmpty())
            report.getPayment().addAll(paymentsList);

        if (Objects.nonNull(substantialOwnerList) && !substantialOwnerList.isEmpty()) {
            report.getSubstantialOwner().addAll(substantialOwnerList);
        }
        if (Objects.nonNull(constrollingPersonList) && !constrollingPersonList.isEmpty()) {
            report.getControllingPerson().addAll(constrollingPersonList);
        }

        return report;
    }

    /**
     * Maps each payment to the fatcaxml2 PaymentType by looking up the enum constant with the same
     * string value; the amount object is reused rather than copied. A null list gives an empty
     * list.
     */
    public List<ch.section11.tr.fatcaxml2.PaymentType> convert(List<PaymentType> paymentList) {
        List<ch.section11.tr.fatcaxml2.PaymentType> retVal = new ArrayList<ch.section11.tr.fatcaxml2.PaymentType>();
        ch.section11.tr.fatcaxml2.ObjectFactory oFac = new ch.section11.tr.fatcaxml2.ObjectFactory();
        if (Objects.nonNull(paymentList)) {
            for (PaymentType paymentType : paymentList) {
                ch.section11.tr.fatcaxml2.PaymentType pay = oFac.createPaymentType();
                pay.setPaymentAmnt(paymentType.getPaymentAmnt());
                pay.setType(FatcaPaymentTypeEnumType.fromValue(paymentType.getType().value()));
                retVal.add(pay);
            }
        }
        return retVal;
    }

    /**
     * Legacy one-argument form; passes no tax year ({@code null}).
     * Prefer {@link #generateDocRefId(String, String)}.
     */
    @Deprecated
    public String generateDocRefId(String reportingFiTIN) {
        return generateDocRefId(null, reportingFiTIN);
    }

    /**
     * Delegates to the CRS-CW rule set {@link DocRefIdRules#CRS_CW}. Returns an empty string when
     * {@code reportingFiTIN} is {@code null}; {@code taxYear} is typically derived via {@link #taxYear}.
     */
    public String generateDocRefId(String taxYear, String reportingFiTIN) {
        // An empty string rather than null marks a missing TIN, so callers can test the result
        // against "" without a null check.
        String retVal = "";
        if (Objects.nonNull(reportingFiTIN)) {
            retVal = DocRefIdRules.CRS_CW.getStringInstance(taxYear, reportingFiTIN);
        }
        logger.debug("Generated CW-CRS DocRefID: {}", retVal);
        return retVal;
    }

    /**
     * Tax year from a raw CRS ReportingPeriod string, {@code YYYY} or {@code YYYY-MM-DD} (same year
     * prefix). {@code null} when not a plausible year.
     */
    public static String taxYear(String reportingPeriod) {
        if (Objects.isNull(reportingPeriod))
            return null;
        String t = reportingPeriod.trim();
        // Trimming first lets surrounding blanks pass. The pattern needs exactly four leading
        // digits followed by the end or a hyphen with anything after: "1234-xx" gives "1234",
        // while "12345" and "123" give null.
        return t.matches("^\\d{4}(-.*)?$") ? t.substring(0, 4) : null;
    }

    /** Tax year from an unmarshalled CRS {@link XMLGregorianCalendar} ReportingPeriod; {@code null} if undefined. */
    public static String taxYear(XMLGregorianCalendar reportingPeriod) {
        // getYear returns Integer.MIN_VALUE, DatatypeConstants.FIELD_UNDEFINED, when no year is
        // set. %04d pads short years, so year 987 becomes "0987".
        if (Objects.isNull(reportingPeriod) || reportingPeriod.getYear() == Integer.MIN_VALUE)
            return null;
        return String.format("%04d", reportingPeriod.getYear());
    }


    public CorrectableOrganisationPartyType cloneReportingFI(CorrectableOrganisationPartyType reportingFI) {
        CorrectableOrganisationPartyType retVal = null;
        // The copy goes through Java serialization, so edits to it leave the original untouched;
        // every object in the graph must be Serializable or SerializationUtils throws. A null
        // argument gives null.
        if (Objects.nonNull(reportingFI))
            // deep clone via Java serialization
            retVal = SerializationUtils.clone(reportingFI);
        return retVal;
    }


    /**
     * Builds a payment with the given type, and a MonAmntType from the fatcaxml2 factory holding
     * currency and amount; a null currency is set as is.
     */
    public PaymentType generatePaymentType(PaymentTypeEnumType paymentType, BigDecimal amount, CurrCodeType currencyCode) {
        ObjectFactory oFac = new ObjectFactory();
        ch.section11.tr.fatcaxml2.ObjectFactory oFacFATCA = new ch.section11.tr.fatcaxml2.ObjectFactory();
        PaymentType payment = oFac.createPaymentType();
        payment.setType(paymentType);
        MonAmntType amountValue = oFacFATCA.createMonAmntType();
        amountValue.setCurrCode(currencyCode);
        // Sanitize the amount to exactly 2 fractional digits.
        if (amount != null) {
            // HALF_UP to two decimals: 10.005 becomes 10.01, 10.004 becomes 10.00, and 7 becomes
            // 7.00. A null amount stays null.
            amount = amount.setScale(2, RoundingMode.HALF_UP);
        }
        amountValue.setValue(amount);
        payment.setPaymentAmnt(amountValue);

        return payment;

    }

}
