/*
 * Builds the Luxembourg AEOI CRS 2.0 payload XML file from an OECD CRS source file of version 1.0,
 * 2.0 or 3.0. createAEOI_LUX drives the export in several steps. loadOecdSourceAsCrs2 reads the
 * root element and converts the source into the CRS 2.0 model, and the validators check a CRS 3
 * conversion of it. generateCRSBodyListperResidenceCountry then splits the account reports of the
 * single reporting FI into one CrsBody per target jurisdiction, with generated and de-duplicated
 * DocRefIds. Every step appends readable messages to one shared error list, and any entry in that
 * list aborts the export before a file is written. The envelope parts come from createDepositor
 * and createReportingFI, and generateFileName builds the file name.
 */
package ch.section11.tr.crs2.lux;

import ch.section11.tr.crs2.AccountHolderType;
import ch.section11.tr.crs2.CRS1toCRS2Converter;
import ch.section11.tr.crs2.CRSOECD;
import ch.section11.tr.crs2.ControllingPersonType;
import ch.section11.tr.crs2.CorrectableAccountReportType;
import ch.section11.tr.crs2.CorrectableOrganisationPartyType;
import ch.section11.tr.crs2.CountryCodeType;
import ch.section11.tr.crs2.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs2.CrsBodyType;
import ch.section11.tr.crs2.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs2.DocSpecType;
import ch.section11.tr.crs2.FIAccountNumberType;
import ch.section11.tr.crs2.MessageSpecType;
import ch.section11.tr.crs2.OrganisationPartyType;
import ch.section11.tr.crs2.PersonPartyType;
import ch.section11.tr.crs3.CRS2toCRS3Converter;
import ch.section11.tr.crs3.CRS3toCRS2Converter;
import ch.section11.tr.crs3.validators.LuxCRSValidator;
import ch.section11.tr.nationalformat.NationalFormatXml;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbEscaping;
import ch.section11.tr.xml.SchemaForeignTinType;
import ch.section11.tr.xml.SecureXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no instance state between calls, so one instance can serve several exports; the static
 * helpers depend only on their arguments and the constants below.
 */
public class LuxUtilsCRS2 {

	private static final Logger logger = LoggerFactory.getLogger(LuxUtilsCRS2.class);

	/**
	 * Value for the marshaller's schema location property: the namespace and the schema file name
	 * separated by a space, as JAXB_SCHEMA_LOCATION expects.
	 */
	private static final Object LUX_SCHEMA_CRS2 = "urn:lu:etat:acd:aeoi_crs:v2.0 AEOI_CRS_V2.0.xsd"; //$NON-NLS-1$

	/**
	 * Jurisdiction key for undocumented account reports and for the single body of a zero report,
	 * and the country named when MessageSpec countries are overwritten.
	 */
	private static final String LUXEMBOURG = "LU"; //$NON-NLS-1$

	/**
	 * Upper bound that withSuffix keeps a renamed DocRefId within.
	 */
	private static final int MAX_DOC_REF_ID_LENGTH = 100;

	/**
	 * Yields a fourteen-digit stamp from year to second, used as the first element of the file
	 * name.
	 */
	private static final DateTimeFormatter FILE_NAME_TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss",
			Locale.ROOT);

	/** Production environment code of the AEOI file name. */
	public static final String ENVIRONMENT_PRODUCTION = "P";
	/** Pre-validation environment code of the AEOI file name. */
	public static final String ENVIRONMENT_TEST = "T";

	/** Namespace of the Luxembourg AEOI CRS schema 3.0. */
	public static final String AEOI_CRS_V3_NAMESPACE = "urn:lu:etat:acd:aeoi_crs:v3.0"; //$NON-NLS-1$

	/**
	 * Normalizes the AEOI file name environment code.
	 *
	 * @return P for a missing value, P or T, or null if the given value is neither.
	 */
	public static String normalizeEnvironment(String environment) {
		// A null or blank value falls back to production, so callers that never pass an
		// environment keep producing P files.
		if (Objects.isNull(environment) || environment.trim().isEmpty()) {
			return ENVIRONMENT_PRODUCTION;
		}
		// Case and surrounding spaces are ignored: " t " gives T, while "X" gives null, which the
		// callers turn into an error message or an exception.
		final String e = environment.trim().toUpperCase(Locale.ROOT);
		return (ENVIRONMENT_PRODUCTION.equals(e) || ENVIRONMENT_TEST.equals(e)) ? e : null;
	}

	/**
	 * Checks which CRS version the given file uses.
	 *
	 * Reads the file line by line.
	 *
	 * @param file - the XML file to check
	 * @return the CRS version, e.g. Optional.of("1.0"), Optional.of("2.0") or Optional.of("3.0")
	 */
	public static final Optional<String> determineCRSVersion(final File file) {
		// Stays null, giving an empty Optional, when the file is null or cannot be read.
		String version = null;
		if (Objects.nonNull(file)) {
			// Every line is scanned, because a marker may sit anywhere in the file and not only on
			// the root element line.
			try (Stream<String> stream = Files.lines(file.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
				final Set<String> markers = new HashSet<>();
				// Markers are collected instead of returning on the first match, so that the 3.0
				// namespace wins over the 1.0 one when both occur.
				stream.forEach(s -> {
					if (s.contains("urn:lu:etat:acd:aeoi_crs:v3.0")) { //$NON-NLS-1$
						markers.add("3.0");
					}
					if (s.contains("urn:lu:etat:acd:aeoi_lux:v2.0")) { //$NON-NLS-1$
						markers.add("1.0");
					}
				});
				if (markers.contains("3.0")) {
					version = "3.0";
				} else if (markers.contains("1.0")) {
					version = "1.0";
				} else {
					// Any readable file without either namespace is reported as 2.0, including a
					// file that is not CRS at all.
					version = "2.0";
				}
			} catch (final IOException e) {
				logger.error("Cannot convert given file.", e); //$NON-NLS-1$
			} catch (final UncheckedIOException e) {
				logger.error("Cannot read the given file.", e); //$NON-NLS-1$
			}
		}
		return Optional.ofNullable(version);
	}

	/**
	 * Assembles the depositor element of the envelope: nameDeclarer becomes the depositor name,
	 * and the contact and address values go to createPerson and createAddress. None of the values
	 * are checked here.
	 */
	public AEOIDepositor createDepositor(final String nameDeclarer, final String persIDNo,
			final CountryCodeTypeLUX country, final String number, final String street, final String postalCode,
			final String city, final String telephone, final String name, final String firstName,
			final String emailPers, final String emailOrg) {
		final ObjectFactory oFac = new ObjectFactory();
		final AEOIDepositor retVal = oFac.createAEOIDepositor();

		retVal.setNameDepositor(nameDeclarer);
		retVal.setPersonalIdentificationNumberDepositor(persIDNo);

		final AEOIADDRESS address = createAddress(city, postalCode, street, number, country);
		retVal.setAddressDepositor(address);

		final AEOIPERSON person = createPerson(emailOrg, emailPers, firstName, name, telephone);
		retVal.setPersonDepositor(person);

		return retVal;
	}

	/**
	 * Shared by createDepositor and createReportingFI; the parameter list starts with the
	 * organisation e-mail, and both callers pass their values in that order.
	 */
	private AEOIPERSON createPerson(final String emailOrga, final String emailPers, final String firstName,
			final String name, final String telephone) {
		final ObjectFactory oFac = new ObjectFactory();
		final AEOIPERSON retVal = oFac.createAEOIPERSON();
		retVal.setEmailOrganisation(emailOrga);
		retVal.setEmailPersonal(emailPers);
		retVal.setFirstName(firstName);
		retVal.setName(name);
		retVal.setTelephoneDirect(telephone);
		return retVal;
	}

	/**
	 * Shared by createDepositor and createReportingFI for the physical address; the country uses
	 * the Luxembourg schema's own country code type.
	 */
	private AEOIADDRESS createAddress(final String city, final String postalCode, final String street,
			final String number, final CountryCodeTypeLUX country) {
		final ObjectFactory oFac = new ObjectFactory();
		final AEOIADDRESS retVal = oFac.createAEOIADDRESS();
		retVal.setCityPhysical(city);
		retVal.setCountryPhysical(country);
		retVal.setNumberPhysical(number);
		retVal.setPostalCodePhysical(postalCode);
		retVal.setStreetPhysical(street);
		return retVal;
	}

	/**
	 * Production variant that delegates to the overload below with environment P.
	 */
	public String createAEOI_LUX(final String oecdXMLFilePath, final String workingDir,
			final AEOIDepositor depositor, final AEOIReportingFIType reportingFIType, final String refID,
			final String rfiID, final boolean generateIDs, final String taxYear, final String channel,
			List<String> errors) {
		return createAEOI_LUX(oecdXMLFilePath, workingDir, depositor, reportingFIType, refID, rfiID, generateIDs,
				taxYear, channel, ENVIRONMENT_PRODUCTION, errors);
	}

	/**
	 * Generates the LUX AEOI payload XML file from an OECD CRS source file.
	 *
	 * The source file may be an OECD CRS XML file of version 1.0, 2.0 or 3.0. It is
	 * loaded with the schema version matching its root namespace and converted to
	 * the Luxembourg AEOI CRS schema 2.0.
	 *
	 * @param errors - optional; collects all human readable messages
	 * @return the path of the generated payload XML file,
	 *         or null if the export was aborted because of errors
	 */
	public String createAEOI_LUX(final String oecdXMLFilePath, final String workingDir,
			final AEOIDepositor depositor, final AEOIReportingFIType reportingFIType, final String refID,
			final String rfiID, final boolean generateIDs, final String taxYear, final String channel,
			final String environment, List<String> errors) {
		// Stays null on every abort path; only a successful marshal sets it to the target path.
		String retVal = null;
		// With a null argument the messages are still gathered locally, so the abort checks work
		// the same, but the caller cannot read them. A caller list that already holds entries
		// makes the export abort at the first isEmpty check below.
		final List<String> errorList = Objects.isNull(errors) ? new ArrayList<>() : errors;
		// Checked before any file access, so a bad environment never triggers loading.
		final String env = normalizeEnvironment(environment);
		if (Objects.isNull(env)) {
			errorList.add("Unknown environment '" + environment //$NON-NLS-1$
					+ "' for the AEOI file name - use " + ENVIRONMENT_PRODUCTION //$NON-NLS-1$
					+ " (production) or " + ENVIRONMENT_TEST + " (pre-validation)."); //$NON-NLS-1$
			return null;
		}
		final ObjectFactory oFac = new ObjectFactory();
		// Fresh report that receives only the parts allowed in the payload; the loaded source
		// keeps its original bodies for the split below.
		final CRSOECD oecdTmp = oFac.createCRSOECD();
		final CRSOECD oecd = loadOecdSourceAsCrs2(new File(oecdXMLFilePath), errorList);
		if (Objects.isNull(oecd)) {
			return null;
		}
		if (Objects.isNull(oecd.getMessageSpec())) {
			errorList.add("The selected OECD CRS file has no MessageSpec element."); //$NON-NLS-1$
			return null;
		}

		// problems of the source file abort the export before anything is written
		LuxCRSValidator.checkStructuredId(refID, "AEOI_RefId", "HL", taxYear, rfiID, "LU", errorList); //$NON-NLS-1$
		// The validators work on the CRS 3 model, so the CRS 2 report is converted again only for
		// checking, and the converted copy is not kept. Together with the structured AEOI_RefId
		// check above, these messages decide whether the export continues.
		errorList.addAll(LuxCRSValidator.exportSourceProblems(new CRS2toCRS3Converter().convert(oecd), false, taxYear, rfiID));
		if (!errorList.isEmpty()) {
			logger.error("AEOI LUX export aborted with " + errorList.size() + " problem(s), no file written"); //$NON-NLS-1$
			return null;
		}

		// Only the MessageSpec is taken over from the source; the CrsBody list is rebuilt per
		// jurisdiction below.
		oecdTmp.setMessageSpec(oecd.getMessageSpec());
		// the sending company IN is not written into the AEOI LUX payload
		oecdTmp.getMessageSpec().setSendingCompanyIN(null);
		// With generateIDs the MessageRefId is replaced by one built from tax year and RFI
		// identifier. A generation failure is recorded, and because the error list is then
		// non-empty, the body split returns nothing and the export aborts further down.
		if (generateIDs) {
			try {
				oecdTmp.getMessageSpec().setMessageRefId(
						MessageRefIdRules.CRS_LU.getStringInstance(new String[] { taxYear, rfiID }));
			} catch (final Exception e) {
				logger.error("error setting message reference ID", e); //$NON-NLS-1$
				errorList.add("Cannot generate the message reference ID: " + NationalFormatXml.messageOf(e));
			}
		}
		// Transmitting and receiving country become LU whatever the source contained.
		applyLuxembourgMessageCountries(oecdTmp.getMessageSpec());
		oecdTmp.setVersion("2.0"); //$NON-NLS-1$
		// Errors recorded so far make this call return an empty list, so bodies are only added
		// while the report is still free of errors.
		oecdTmp.getCrsBody().addAll(generateCRSBodyListperResidenceCountry(oecd, generateIDs, errorList, rfiID, taxYear));
		// the AEOI LUX schema has no place for these values
		final int cleared = clearUruguayFields(oecdTmp);
		if (cleared > 0) {
			logger.info("AEOI LUX V2.0: {} Uruguay-only value(s) (AccountAverage/ReceivingCountry/PreexistingAccount/TopBalanceAccount) not written", cleared);
		}

		// The ID checks are skipped when errors already exist, because the body list is empty in
		// that case.
		if (errorList.isEmpty()) {
			// the ID checks run on the final payload
			errorList.addAll(LuxCRSValidator.exportIdProblems(new CRS2toCRS3Converter().convert(oecdTmp), false, taxYear, rfiID, null));
		}
		if (!errorList.isEmpty()) {
			logger.error("AEOI LUX export aborted with " + errorList.size() + " problem(s), no file written"); //$NON-NLS-1$
			return null;
		}

		// Envelope: depositor, reporting FI, AEOI reference and RFI identifier wrap the converted
		// CRS report as its ReportContent.
		final AEOILUX aeoiLux = oFac.createAEOILUX();
		aeoiLux.setVersion("2.0"); //$NON-NLS-1$
		final AEOICRS aeoiCRS = oFac.createAEOICRS();
		aeoiCRS.setAEOIDepositor(depositor);
		aeoiCRS.setAEOIReportingFI(reportingFIType);
		aeoiCRS.setAEOIRefId(refID);
		aeoiCRS.setRFIIdentifier(rfiID);
		final AEOICRS.ReportContent repContent = oFac.createAEOICRSReportContent();
		repContent.setCRSOECD(oecdTmp);
		aeoiCRS.setReportContent(repContent);
		aeoiLux.setAEOICRS(aeoiCRS);

		// CRS701 is used only for the file name; a missing MessageTypeIndic stays missing in the
		// payload itself.
		String msgType = "CRS701"; //$NON-NLS-1$
		if (Objects.nonNull(oecdTmp.getMessageSpec().getMessageTypeIndic())) {
			msgType = oecdTmp.getMessageSpec().getMessageTypeIndic().value();
		} else {
			logger.warn("no MessageTypeIndic in the source file, falling back to " + msgType); //$NON-NLS-1$
		}
		// depositor must be non-null here because its identification number becomes part of the
		// name. An invalid environment cannot reach this point, since it was rejected at the
		// start.
		final String fileName = generateFileName(msgType, depositor.getPersonalIdentificationNumberDepositor(), rfiID,
				taxYear, channel, env);

		// identifier problems abort the export before the file is written
		if (!ExportSequenceGuard.checkIdentifiers(aeoiLux, null, errorList)) {
			return null;
		}
		// workingDir is used as given, with the platform separator and the generated name
		// appended.
		final File target = new File(workingDir + File.separator + fileName);
		// Resources close in reverse order, so the output stream is closed before the warning
		// session that feeds errorList ends.
		try (final ExportSequenceGuard.Session warnings = ExportSequenceGuard.collect(errorList);
				final FileOutputStream output = new FileOutputStream(target)) {
			// JaxbCache supplies the context for AEOILUX, and a new marshaller is created for each
			// export, so the properties set below stay local to this call.
			final Marshaller m = JaxbCache.context(new Class[] { AEOILUX.class }).createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			m.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
			JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
			// Writes xsi:schemaLocation with the Luxembourg CRS 2.0 namespace and schema file.
			m.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, LUX_SCHEMA_CRS2);
			// AEOI v2.0 has no INType
			try (SchemaForeignTinType omitINType = SchemaForeignTinType.install(m)) {
				m.marshal(aeoiLux, output);
			}
			logger.debug("XML payload file generated " + target.getPath()); //$NON-NLS-1$
			retVal = target.getPath();
		} catch (JAXBException | IOException e) {
			logger.error("Exception writing payload XML report file!", e); //$NON-NLS-1$
			errorList.add("Cannot write the AEOI XML file " + target.getAbsolutePath() //$NON-NLS-1$
					+ ": " + NationalFormatXml.messageOf(e));
			IncompleteFiles.remove(target);
			retVal = null;
		}

		return retVal;
	}

	/**
	 * Removes the account report values the AEOI LUX schema has no place for
	 * (AccountAverage, ReceivingCountry, PreexistingAccount, TopBalanceAccount).
	 *
	 * @return the number of removed values
	 */
	static int clearUruguayFields(final CRSOECD report) {
		// Counts each removed value separately: an account report with both AccountAverage and
		// PreexistingAccount set adds 2.
		int n = 0;
		if (Objects.isNull(report)) {
			return n;
		}
		// Null bodies, groups and reports are skipped; the values are cleared in place on the
		// given report.
		for (final CrsBodyType body : report.getCrsBody()) {
			if (Objects.isNull(body)) {
				continue;
			}
			for (final CrsBodyType.ReportingGroup group : body.getReportingGroup()) {
				if (Objects.isNull(group)) {
					continue;
				}
				for (final CorrectableAccountReportType acc : group.getAccountReport()) {
					if (Objects.isNull(acc)) {
						continue;
					}
					if (Objects.nonNull(acc.getAccountAverage())) {
						acc.setAccountAverage(null);
						n++;
					}
					if (Objects.nonNull(acc.getReceivingCountry())) {
						acc.setReceivingCountry(null);
						n++;
					}
					final FIAccountNumberType number = acc.getAccountNumber();
					if (Objects.nonNull(number)) {
						// These flags are Boolean objects, so null means absent, and false still
						// counts as a value to remove.
						if (Objects.nonNull(number.isPreexistingAccount())) {
							number.setPreexistingAccount(null);
							n++;
						}
						if (Objects.nonNull(number.isTopBalanceAccount())) {
							number.setTopBalanceAccount(null);
							n++;
						}
					}
				}
			}
		}
		return n;
	}

	/**
	 * Loads an OECD CRS source file in the version of its root namespace into the
	 * CRS model version 2.0 - the version converted to the Luxembourg AEOI model.
	 *
	 * @param errors - optional; collects all human readable messages
	 * @return the CRS v2 report, or null if no supported CRS report could be read
	 */
	public CRSOECD loadOecdSourceAsCrs2(final File oecdFile, 
			final List<String> errors) {
		// A missing file is reported rather than thrown, like the other failure paths that return
		// null.
		if (Objects.isNull(oecdFile) || !oecdFile.exists()) {
			addError(errors, "The OECD CRS source file was not found: " //$NON-NLS-1$
					+ (Objects.isNull(oecdFile) ? "<no file selected>" : oecdFile.getAbsolutePath())); //$NON-NLS-1$
			return null;
		}
		// The stream stays open until the unmarshal below has consumed the root element; the
		// reader is closed in the finally block first, then the stream.
		try (FileInputStream in = new FileInputStream(oecdFile)) {
			// secure stream reader for the source file
			final XMLStreamReader reader = SecureXml.newXMLInputFactory().createXMLStreamReader(in);
			try {
				// Skips the prolog, such as the declaration, comments and processing instructions,
				// so that the reader stands on the root element when the unmarshal calls below
				// start.
				while (reader.hasNext() && reader.getEventType() != XMLStreamReader.START_ELEMENT) {
					reader.next();
				}
				// Reached when the input ends without any element.
				if (reader.getEventType() != XMLStreamReader.START_ELEMENT) {
					addError(errors, "The selected file contains no XML root element: " //$NON-NLS-1$
							+ oecdFile.getAbsolutePath());
					return null;
				}
				// A root element without namespace is treated as the empty namespace, so detection
				// then depends on the version attribute.
				final String namespace = Objects.isNull(reader.getNamespaceURI()) ? "" : reader.getNamespaceURI(); //$NON-NLS-1$
				final String versionAttribute = reader.getAttributeValue(null, "version"); //$NON-NLS-1$
				final String crsVersion = crsVersionOf(namespace, versionAttribute);
				if (Objects.isNull(crsVersion)) {
					addError(errors, "The selected file is not an OECD CRS report (root element '" //$NON-NLS-1$
							+ reader.getLocalName() + "', namespace '" + namespace + "', version '" //$NON-NLS-1$
							+ versionAttribute + "'). Expected OECD CRS 1.0, 2.0 or 3.0."); //$NON-NLS-1$
					return null;
				}
				logger.debug("Detected OECD CRS version " + crsVersion + " in " + oecdFile.getName()); //$NON-NLS-1$
				// Version 2.0 is read directly into the target model; 1.0 and 3.0 go through their
				// converters.
				if ("2.0".equals(crsVersion)) {
					return unmarshal(reader, CRSOECD.class);
				}
				if ("1.0".equals(crsVersion)) {
					return new CRS1toCRS2Converter().convert(unmarshal(reader, ch.section11.tr.crs.CRSOECD.class));
				}
				// CRS v3 source - converted into the v2 model
				return new CRS3toCRS2Converter().convert(unmarshal(reader, ch.section11.tr.crs3.CRSOECD.class));
			} finally {
				NationalFormatXml.closeQuietly(reader);
			}
		} catch (Exception e) {
			logger.error("Error loading OECD CRS file: " + oecdFile.getAbsolutePath(), e); //$NON-NLS-1$
			addError(errors, "Error loading the OECD CRS file " //$NON-NLS-1$
					+ oecdFile.getName() + ": " + NationalFormatXml.messageOf(e)); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Maps an OECD CRS root namespace or an explicit version attribute to the
	 * supported CRS model versions.
	 *
	 * @return "1.0", "2.0" or "3.0" - null for an unknown or missing version
	 */
	public static String crsVersionOf(final String namespace, final String versionAttribute) {
		// The namespace takes precedence: a v2 namespace with version "3.0" still yields 2.0. Only
		// an unknown namespace lets the attribute decide by its leading major number, so " 3.1 "
		// gives 3.0, while "10" gives null because it does not start with "1.".
		if ("urn:oecd:ties:crs:v3".equals(namespace)) { //$NON-NLS-1$
			return "3.0"; //$NON-NLS-1$
		}
		if ("urn:oecd:ties:crs:v2".equals(namespace)) { //$NON-NLS-1$
			return "2.0"; //$NON-NLS-1$
		}
		if ("urn:oecd:ties:crs:v1".equals(namespace)) { //$NON-NLS-1$
			return "1.0"; //$NON-NLS-1$
		}
		if (!isBlankValue(versionAttribute)) {
			final String version = versionAttribute.trim();
			if (version.startsWith("3.")) { //$NON-NLS-1$
				return "3.0"; //$NON-NLS-1$
			}
			if (version.startsWith("2.")) { //$NON-NLS-1$
				return "2.0"; //$NON-NLS-1$
			}
			if (version.startsWith("1.")) { //$NON-NLS-1$
				return "1.0"; //$NON-NLS-1$
			}
		}
		return null;
	}

	private static <T> T unmarshal(final XMLStreamReader reader, final Class<T> declaredType)
			throws JAXBException {
		// The declared-type unmarshal binds the current element to the given class without needing
		// a root element annotation; the JAXBElement wrapper is dropped.
		Unmarshaller unmarshaller = JaxbCache.context(new Class[] { declaredType }).createUnmarshaller();
		final JAXBElement<T> element = unmarshaller.unmarshal(reader, declaredType);
		return element.getValue();
	}

	/**
	 * A null MessageSpec is ignored; createAEOI_LUX has already rejected that case before calling.
	 */
	private void applyLuxembourgMessageCountries(final MessageSpecType messageSpec) {
		if (Objects.isNull(messageSpec)) {
			return;
		}
		// Each overwrite is logged with the previous value, which shows null when the source had
		// none.
		if (!CountryCodeType.LU.equals(messageSpec.getTransmittingCountry())) {
			logger.info("MessageSpec/TransmittingCountry set to " + LUXEMBOURG + //$NON-NLS-1$
					" (was: " + messageSpec.getTransmittingCountry() + ")"); //$NON-NLS-1$
			messageSpec.setTransmittingCountry(CountryCodeType.LU);
		}
		if (!CountryCodeType.LU.equals(messageSpec.getReceivingCountry())) {
			logger.info("MessageSpec/ReceivingCountry set to " + LUXEMBOURG + //$NON-NLS-1$
					" (was: " + messageSpec.getReceivingCountry() + ")"); //$NON-NLS-1$
			messageSpec.setReceivingCountry(CountryCodeType.LU);
		}
	}

	/**
	 * Splits the account reports of the source file into one CrsBody per target jurisdiction.
	 *
	 * Reports of individuals and of entities other than passive NFEs go to each residence country of
	 * the account holder. Reports of passive NFEs (account holder types CRS101 and CRS103) go to each
	 * jurisdiction of a controlling person with only the controlling persons of that jurisdiction
	 * (CRS101), and to each residence country of the entity without controlling persons (CRS103).
	 * Undocumented account reports go to Luxembourg unchanged.
	 *
	 * @param errors - optional; reports violations and missing residence countries
	 * @return the CrsBody elements per target jurisdiction, empty if errors were found
	 */
	public List<CrsBodyType> generateCRSBodyListperResidenceCountry(CRSOECD oecd, boolean generateIDs,
			List<String> errors, String rfiID, String year) {
		final List<CrsBodyType> bodyList = new ArrayList<>();
		// A null list is replaced locally, so errors still stop the method, but the caller does
		// not see them.
		final List<String> errorList = Objects.isNull(errors) ? new ArrayList<>() : errors;
		if (Objects.isNull(oecd)) {
			addError(errorList, "No CRS report data found in the selected file."); //$NON-NLS-1$
			return bodyList;
		}
		final List<CrsBodyType> sourceBodies = oecd.getCrsBody();
		if (Objects.isNull(sourceBodies) || sourceBodies.isEmpty()) {
			addError(errorList, "The selected OECD CRS file contains no CrsBody element."); //$NON-NLS-1$
			return bodyList;
		}
		// More than one CrsBody is refused, because the reporting FI of the single body is copied
		// into every generated body.
		if (sourceBodies.size() > 1) {
			addError(errorList, "The selected OECD CRS file contains " //$NON-NLS-1$
					+ sourceBodies.size() + " reporting financial institutions. The Luxembourg AEOI export"
					+ " supports exactly one reporting FI per file."); //$NON-NLS-1$
			return bodyList;
		}
		final CrsBodyType source = sourceBodies.get(0);
		final ObjectFactory oFac = new ObjectFactory();
		final List<CorrectableAccountReportType> sourceReports = collectAccountReports(source, errorList);
		// The TreeMap keeps the jurisdictions sorted, which fixes the order of the CrsBody
		// elements in the output.
		final Map<String, List<CorrectableAccountReportType>> perCountry = new TreeMap<>();
		// A file without account reports is accepted only as message type CRS703, and it then gets
		// one empty body filed under LU.
		if (sourceReports.isEmpty()) {
			if (Objects.isNull(oecd.getMessageSpec())
					|| !CrsMessageTypeIndicEnumType.CRS_703.equals(oecd.getMessageSpec().getMessageTypeIndic())) {
				addError(errorList, "The selected OECD CRS file contains no account report."
						+ " Use the message type CRS703 (ZeroReport) if the reporting FI has nothing to report."); //$NON-NLS-1$
				return bodyList;
			}
			// zero report - a single CrsBody without account reports
			perCountry.put(LUXEMBOURG, new ArrayList<>());
		}
		// One source report may produce several copies, each filed under its own jurisdiction;
		// copies for the same jurisdiction keep the source order.
		for (final CorrectableAccountReportType report : sourceReports) {
			for (final TargetReport target : splitAccountReport(report, errorList)) {
				List<CorrectableAccountReportType> reports = perCountry.get(target.country);
				if (Objects.isNull(reports)) {
					reports = new ArrayList<>();
					perCountry.put(target.country, reports);
				}
				reports.add(target.report);
			}
		}
		// Stops before any body is built when the split or an earlier step recorded an error;
		// entries already in the caller's list count as well.
		if (!errorList.isEmpty()) {
			return new ArrayList<>();
		}
		// Shared by all bodies, so a DocRefId can occur only once in the whole payload, not just
		// once per jurisdiction.
		final Set<String> usedDocRefIds = new HashSet<>();
		for (final Map.Entry<String, List<CorrectableAccountReportType>> entry : perCountry.entrySet()) {
			final CrsBodyType body = oFac.createCrsBodyType();
			// Each body gets its own deep copy of the reporting FI, so the per-jurisdiction
			// DocRefId written by generateIDs or makeDocRefIdsUnique stays in that body.
			body.setReportingFI(SerializationUtils.clone(source.getReportingFI()));
			final CrsBodyType.ReportingGroup group = oFac.createCrsBodyTypeReportingGroup();
			group.getAccountReport().addAll(entry.getValue());
			body.getReportingGroup().add(group);
			// IDs are generated before the uniqueness pass, so generated IDs are checked too and
			// renamed when they collide.
			if (generateIDs) {
				generateIDs(body, rfiID, year, entry.getKey(), errorList);
			}
			makeDocRefIdsUnique(body, entry.getKey(), usedDocRefIds, errorList);
			bodyList.add(body);
		}
		// A failed ID generation or a missing DocRefId discards the whole result rather than
		// returning a partial list.
		if (!errorList.isEmpty()) {
			return new ArrayList<>();
		}
		logger.debug("LUX AEOI export: " + sourceReports.size() + " account report(s) split into " //$NON-NLS-1$
				+ bodyList.size() + " CrsBody element(s) for " + perCountry.keySet()); //$NON-NLS-1$
		return bodyList;
	}

	/**
	 * Flattens all reporting groups of the single source body and drops null groups and null
	 * reports.
	 */
	private List<CorrectableAccountReportType> collectAccountReports(final CrsBodyType source,
			final List<String> errors) {
		final List<CorrectableAccountReportType> retVal = new ArrayList<>();
		if (Objects.isNull(source) || Objects.isNull(source.getReportingGroup())) {
			return retVal;
		}
		for (final CrsBodyType.ReportingGroup group : source.getReportingGroup()) {
			if (Objects.isNull(group)) {
				continue;
			}
			for (final CorrectableAccountReportType report : group.getAccountReport()) {
				if (Objects.nonNull(report)) {
					retVal.add(report);
				}
			}
		}
		return retVal;
	}

	/**
	 * Decides the target jurisdictions for one report. Example for holder type CRS101 with
	 * organisation residence A and two controlling persons, P0 resident in B and P1 in A and B:
	 * the map is {A:[1], B:[0,1]}. A gets a CRS101 copy with P1 and a CRS103 copy without persons,
	 * and B gets a CRS101 copy with P0 and P1, which makes three copies.
	 */
	private List<TargetReport> splitAccountReport(final CorrectableAccountReportType report,
			final List<String> errors) {
		final List<TargetReport> retVal = new ArrayList<>();
		if (Objects.isNull(report)) {
			return retVal;
		}
		// Undocumented accounts are checked first, so their holder and residence data are not
		// looked at.
		if (isUndocumented(report)) {
			retVal.add(new TargetReport(LUXEMBOURG, SerializationUtils.clone(report)));
			return retVal;
		}
		final AccountHolderType holder = report.getAccountHolder();
		final PersonPartyType individual = Objects.isNull(holder) ? null : holder.getIndividual();
		final OrganisationPartyType organisation = Objects.isNull(holder) ? null : holder.getOrganisation();
		// An individual holder takes precedence, and the organisation branch runs only when no
		// individual is set; a holder with neither ends with no target and the error below.
		if (Objects.nonNull(individual)) {
			// one copy per residence country of the individual
			for (final String country : residenceCodes(individual.getResCountryCode())) {
				retVal.add(new TargetReport(country,
						SerializationUtils.clone(report)));
			}
		} else if (Objects.nonNull(organisation)) {
			final Set<String> organisationCountries = residenceCodes(organisation.getResCountryCode());
			final Map<String, List<Integer>> controllingPersons = controllingPersonsByCountry(
					report.getControllingPerson());
			// Non-passive holder types, including a missing type, must not carry controlling
			// persons; such a report is rejected with only this message and no copies.
			if (!isPassiveNfe(report)) {
				if (!controllingPersons.isEmpty()) {
					addError(errors, "Account report " + describe(report) //$NON-NLS-1$
							+ " has account holder type " + holderTypeValue(report) //$NON-NLS-1$
							+ " and controlling persons at the same time. Controlling persons are only" //$NON-NLS-1$
							+ " allowed with account holder type CRS101 (ACD error 60006)."); //$NON-NLS-1$
					return retVal;
				}
				for (final String country : organisationCountries) {
					retVal.add(new TargetReport(country,
							SerializationUtils.clone(report)));
				}
			} else if (controllingPersons.isEmpty()) {
				for (final String country : organisationCountries) {
					retVal.add(new TargetReport(country, cloneWithoutControllingPersons(report)));
				}
			} else {
				// Union of both country sets, sorted, so each jurisdiction that receives either
				// kind of copy is visited once.
				final Set<String> countries = new TreeSet<>(organisationCountries);
				countries.addAll(controllingPersons.keySet());
				for (final String country : countries) {
					final List<Integer> indexes = controllingPersons.get(country);
					if (Objects.nonNull(indexes) && !indexes.isEmpty()) {
						retVal.add(new TargetReport(country, cloneWithControllingPersons(report, indexes)));
					}
					if (organisationCountries.contains(country)) {
						retVal.add(new TargetReport(country, cloneWithoutControllingPersons(report)));
					}
				}
			}
		}
		// Reached for holders with neither individual nor organisation, and when no non-blank
		// residence code exists where one is needed.
		if (retVal.isEmpty()) {
			addError(errors, "No target jurisdiction could be determined for account report " //$NON-NLS-1$
					+ describe(report) + ". Add a tax residence country to the account holder or to" //$NON-NLS-1$
					+ " at least one controlling person."); //$NON-NLS-1$
		}
		return retVal;
	}

	/**
	 * CRS101 and CRS103 are both treated as passive NFE, and the split rewrites each copy to one
	 * of the two.
	 */
	private static boolean isPassiveNfe(final CorrectableAccountReportType report) {
		final CrsAcctHolderTypeEnumType holderType = holderType(report);
		return CrsAcctHolderTypeEnumType.CRS_101.equals(holderType)
				|| CrsAcctHolderTypeEnumType.CRS_103.equals(holderType);
	}

	private static CrsAcctHolderTypeEnumType holderType(final CorrectableAccountReportType report) {
		if (Objects.isNull(report) || Objects.isNull(report.getAccountHolder())) {
			return null;
		}
		return report.getAccountHolder().getAcctHolderType();
	}

	private static String holderTypeValue(final CorrectableAccountReportType report) {
		final CrsAcctHolderTypeEnumType holderType = holderType(report);
		return Objects.isNull(holderType) ? "<none>" : holderType.value(); //$NON-NLS-1$
	}

	/**
	 * Only an explicit TRUE counts; a null flag is treated as documented.
	 */
	private static boolean isUndocumented(final CorrectableAccountReportType report) {
		return Objects.nonNull(report) && Objects.nonNull(report.getAccountNumber())
				&& Boolean.TRUE.equals(report.getAccountNumber().isUndocumentedAccount());
	}

	/**
	 * indexes are positions in the original controlling person list; the deep copy keeps the same
	 * order, so they pick the matching persons, and indexes out of range are ignored.
	 */
	private CorrectableAccountReportType cloneWithControllingPersons(final CorrectableAccountReportType report,
			final List<Integer> indexes) {
		final CorrectableAccountReportType clone = SerializationUtils.clone(report);
		final List<ControllingPersonType> cloned = clone.getControllingPerson();
		final List<ControllingPersonType> keep = new ArrayList<>();
		for (final Integer index : indexes) {
			if (index >= 0 && index < cloned.size()) {
				keep.add(cloned.get(index));
			}
		}
		cloned.clear();
		cloned.addAll(keep);
		setHolderType(clone, CrsAcctHolderTypeEnumType.CRS_101);
		return clone;
	}

	/**
	 * The entity copy without persons is always marked CRS103, even when the source said CRS101.
	 */
	private CorrectableAccountReportType cloneWithoutControllingPersons(final CorrectableAccountReportType report) {
		final CorrectableAccountReportType clone = SerializationUtils.clone(report);
		clone.getControllingPerson().clear();
		setHolderType(clone, CrsAcctHolderTypeEnumType.CRS_103);
		return clone;
	}

	/**
	 * Does nothing when the report has no account holder, leaving the type unset.
	 */
	private static void setHolderType(final CorrectableAccountReportType report,
			final CrsAcctHolderTypeEnumType holderType) {
		if (Objects.isNull(report) || Objects.isNull(report.getAccountHolder())) {
			return;
		}
		report.getAccountHolder().setAcctHolderType(holderType);
	}

	/**
	 * Maps each destination code to the positions of the controlling persons resident there. A
	 * person resident in two jurisdictions appears under both, and persons without an individual
	 * part or without residence codes appear under none.
	 */
	private Map<String, List<Integer>> controllingPersonsByCountry(
			final List<ControllingPersonType> controllingPersons) {
		final Map<String, List<Integer>> retVal = new TreeMap<>();
		if (Objects.isNull(controllingPersons)) {
			return retVal;
		}
		for (int i = 0; i < controllingPersons.size(); i++) {
			final ControllingPersonType controllingPerson = controllingPersons.get(i);
			if (Objects.isNull(controllingPerson) || Objects.isNull(controllingPerson.getIndividual())) {
				continue;
			}
			for (final String country : residenceCodes(controllingPerson.getIndividual().getResCountryCode())) {
				List<Integer> indexes = retVal.get(country);
				if (Objects.isNull(indexes)) {
					indexes = new ArrayList<>();
					retVal.put(country, indexes);
				}
				indexes.add(i);
			}
		}
		return retVal;
	}

	/**
	 * @return the distinct, sorted residence countries as Luxembourg destination codes
	 */
	private static Set<String> residenceCodes(final List<CountryCodeType> codes) {
		final Set<String> retVal = new TreeSet<>();
		if (Objects.isNull(codes)) {
			return retVal;
		}
		for (final CountryCodeType code : codes) {
			if (Objects.nonNull(code) && !isBlankValue(code.value())) {
				retVal.add(DocRefIdRules.luxDestinationCode(code.value(), false));
			}
		}
		return retVal;
	}

	/** A copy of an account report together with the target jurisdiction which receives it. */
	private static final class TargetReport {
		/**
		 * Key into the per-jurisdiction map of generateCRSBodyListperResidenceCountry, later
		 * passed into the generated DocRefIds and the rename suffix.
		 */
		private final String country;
		/**
		 * Always a separate copy made by the split, never the source report itself.
		 */
		private final CorrectableAccountReportType report;

		private TargetReport(final String country, final CorrectableAccountReportType report) {
			this.country = country;
			this.report = report;
		}
	}

	/**
	 * Collects the raw residence countries of holders and controlling persons across all bodies,
	 * without the destination-code mapping used by the split and regardless of holder type or
	 * undocumented status. The HashSet removes duplicates but gives no order.
	 */
	public Set<CountryCodeType> getResidenceCountrySet(CRSOECD oecd) {
		final Set<CountryCodeType> countrySet = new HashSet<>();
		if (Objects.isNull(oecd) || Objects.isNull(oecd.getCrsBody())) {
			return countrySet;
		}
		for (CrsBodyType crsBodyType : oecd.getCrsBody()) {
			if (Objects.isNull(crsBodyType) || Objects.isNull(crsBodyType.getReportingGroup())) {
				continue;
			}
			for (CrsBodyType.ReportingGroup reportingGroup : crsBodyType.getReportingGroup()) {
				if (Objects.isNull(reportingGroup)) {
					continue;
				}
				for (CorrectableAccountReportType report : reportingGroup.getAccountReport()) {
					if (Objects.isNull(report)) {
						continue;
					}
					final AccountHolderType holder = report.getAccountHolder();
					if (Objects.nonNull(holder) && Objects.nonNull(holder.getIndividual())) {
						countrySet.addAll(nonNullCodes(holder.getIndividual().getResCountryCode()));
					}
					if (Objects.nonNull(holder) && Objects.nonNull(holder.getOrganisation())) {
						countrySet.addAll(nonNullCodes(holder.getOrganisation().getResCountryCode()));
					}
					for (ControllingPersonType controllingPerson : report.getControllingPerson()) {
						if (!Objects.isNull(controllingPerson)
								&& !Objects.isNull(controllingPerson.getIndividual())) {
							countrySet.addAll(nonNullCodes(controllingPerson.getIndividual().getResCountryCode()));
						}
					}
				}
			}
		}
		logger.debug("Countries in LUX CRS: " + countrySet.toString());
		return countrySet;
	}

	/**
	 * @return a non null copy of the given codes, null entries and null lists are ignored
	 */
	private static List<CountryCodeType> nonNullCodes(final List<CountryCodeType> codes) {
		final List<CountryCodeType> retVal = new ArrayList<>();
		if (Objects.isNull(codes)) {
			return retVal;
		}
		for (final CountryCodeType code : codes) {
			if (Objects.nonNull(code)) {
				retVal.add(code);
			}
		}
		return retVal;
	}

	/**
	 * DocRefIds carry the jurisdiction and a kind marker, RF for the reporting FI and AR for
	 * account reports. Any exception, including one from a missing DocSpec, is recorded for that
	 * element and does not stop the others.
	 */
	private void generateIDs(final CrsBodyType crsBodyType, final String rfiID, final String year,
			final String taxResidenceCountry, final List<String> errors) {
		if (Objects.isNull(crsBodyType)) {
			return;
		}
		try {
			crsBodyType.getReportingFI().getDocSpec()
					.setDocRefId(DocRefIdRules.CRS_LU.getStringInstance(new String[] { year, taxResidenceCountry, "RF", rfiID })); //$NON-NLS-1$
		} catch (final Exception e) {
			logger.error("error generating the reporting FI document reference ID", e); //$NON-NLS-1$
			addError(errors, "Cannot generate the document reference ID of the reporting FI" //$NON-NLS-1$
					+ " for jurisdiction " + taxResidenceCountry + ": " + NationalFormatXml.messageOf(e)); //$NON-NLS-1$
		}
		// Only the first reporting group is read; bodies built by
		// generateCRSBodyListperResidenceCountry have exactly one.
		for (final CorrectableAccountReportType report : crsBodyType.getReportingGroup().get(0).getAccountReport()) {
			try {
				report.getDocSpec()
						.setDocRefId(DocRefIdRules.CRS_LU.getStringInstance(new String[] { year, taxResidenceCountry, "AR", rfiID })); //$NON-NLS-1$
			} catch (final Exception e) {
				logger.error("error generating the account report document reference ID", e); //$NON-NLS-1$
				addError(errors, "Cannot generate the document reference ID of account report " //$NON-NLS-1$
						+ describe(report) + " for jurisdiction " + taxResidenceCountry //$NON-NLS-1$
						+ ": " + NationalFormatXml.messageOf(e)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Renames document reference IDs already used in the export by appending the
	 * jurisdiction and reports missing ones.
	 */
	private void makeDocRefIdsUnique(final CrsBodyType body, final String country, final Set<String> used,
			final List<String> errors) {
		// The reporting FI comes first in each body, so when bodies share one FI DocRefId, the
		// first jurisdiction in sorted order keeps it and the later ones are renamed.
		if (Objects.nonNull(body.getReportingFI())) {
			makeDocRefIdUnique(body.getReportingFI().getDocSpec(), country, used, errors,
					"the reporting FI of jurisdiction " + country); //$NON-NLS-1$
		}
		for (final CorrectableAccountReportType report : body.getReportingGroup().get(0).getAccountReport()) {
			makeDocRefIdUnique(report.getDocSpec(), country, used, errors, "account report " + describe(report)); //$NON-NLS-1$
		}
	}

	private void makeDocRefIdUnique(final DocSpecType docSpec, final String country, final Set<String> used,
			final List<String> errors, final String what) {
		// Missing IDs are not generated here; they are recorded, and the caller then discards all
		// bodies.
		if (Objects.isNull(docSpec) || isBlankValue(docSpec.getDocRefId())) {
			addError(errors, "No document reference ID found for " + what //$NON-NLS-1$
					+ ". Switch on 'Generate IDs' or provide document reference IDs in the source file."); //$NON-NLS-1$
			return;
		}
		final String docRefId = docSpec.getDocRefId();
		// Set.add returns false only for an ID already seen, which is the only case that leads to
		// renaming.
		if (used.add(docRefId)) {
			return;
		}
		// Example: with ABC already used and jurisdiction X, the next ABC becomes ABC_X, then
		// ABC_X_2, ABC_X_3 and so on until an unused name is found; the chosen name is added to
		// used by the successful add.
		String candidate = withSuffix(docRefId, "_" + country); //$NON-NLS-1$
		int number = 2;
		while (!used.add(candidate)) {
			candidate = withSuffix(docRefId, "_" + country + "_" + number); //$NON-NLS-1$ //$NON-NLS-2$
			number++;
		}
		docSpec.setDocRefId(candidate);
		logger.info("duplicate document reference ID '" + docRefId + "' for " + what //$NON-NLS-1$
				+ " renamed to '" + candidate + "'"); //$NON-NLS-1$
	}

	/**
	 * Keeps the result within MAX_DOC_REF_ID_LENGTH by cutting the base, not the suffix: a
	 * 100-character base with the suffix _X keeps its first 98 characters. A suffix of 100 or more
	 * characters leaves room below 1 and returns only its last 100 characters.
	 */
	private static String withSuffix(final String base, final String suffix) {
		final int room = MAX_DOC_REF_ID_LENGTH - suffix.length();
		if (room < 1) {
			return suffix.substring(suffix.length() - MAX_DOC_REF_ID_LENGTH);
		}
		final String trimmed = base.length() > room ? base.substring(0, room) : base;
		return trimmed + suffix;
	}

	private static String describe(final CorrectableAccountReportType report) {
		String account = null;
		String docRefId = null;
		if (Objects.nonNull(report)) {
			if (Objects.nonNull(report.getAccountNumber())) {
				account = report.getAccountNumber().getValue();
			}
			if (Objects.nonNull(report.getDocSpec())) {
				docRefId = report.getDocSpec().getDocRefId();
			}
		}
		return "with account number '" + (isBlankValue(account) ? "<none>" : account) //$NON-NLS-1$ //$NON-NLS-2$
				+ "' (DocRefId '" + (isBlankValue(docRefId) ? "<none>" : docRefId) + "')"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Every message is logged at error level, even when no list is given.
	 */
	private static void addError(final List<String> errors, final String message) {
		logger.error(message);
		if (Objects.nonNull(errors)) {
			errors.add(message);
		}
	}

	private static boolean isBlankValue(final String value) {
		return Objects.isNull(value) || value.trim().isEmpty();
	}

	/**
	 * Loads an existing AEOI LUX payload XML file.
	 *
	 * @param errors - optional; collects all human readable messages
	 */
	public final AEOILUX loadAEOICRSSFile(File xmlFile, 
			final List<String> errors) {
		// A null file returns null without any message; load failures also return null, and add
		// their message only when errors is non-null.
		AEOILUX retVal = null;
		if (xmlFile == null) {
			return retVal;
		}
		try {
			Unmarshaller jaxbUnmarshaller = JaxbCache.context(new Class[] { AEOILUX.class }).createUnmarshaller();
			retVal = (AEOILUX) NationalFormatXml.unmarshalSecure(xmlFile, jaxbUnmarshaller);
		} catch (Exception e) {
			logger.error("Error loading AEOI LUX File: " + xmlFile.getAbsolutePath(), e); //$NON-NLS-1$
			if (Objects.nonNull(errors)) {
				errors.add("Error loading the AEOI LUX file " + xmlFile.getName() //$NON-NLS-1$
						+ ": " + NationalFormatXml.messageOf(e)); //$NON-NLS-1$
			}
		}
		return retVal;
	}
	
	/**
	 * Generates the Luxembourg AEOI payload XML file name for the production environment.
	 */
	public String generateFileName(final String msgType, final String depID, final String rfiID,
			final String year, final String channel) {
		return generateFileName(msgType, depID, rfiID, year, channel, ENVIRONMENT_PRODUCTION);
	}

	/**
	 * Generates the Luxembourg AEOI payload XML file name.
	 *
	 * @param environment the environment code, P (production) or T (pre-validation)
	 */
	public String generateFileName(final String msgType, final String depID, final String rfiID,
			final String year, final String channel, final String environment) {
		// Unlike createAEOI_LUX, which records an invalid environment as a message, this method
		// throws IllegalArgumentException.
		final String env = normalizeEnvironment(environment);
		if (Objects.isNull(env)) {
			throw new IllegalArgumentException("environment must be " + ENVIRONMENT_PRODUCTION //$NON-NLS-1$
					+ " or " + ENVIRONMENT_TEST + ": " + environment); //$NON-NLS-1$
		}
		// timestamp to the second
		final String timestamp = FILE_NAME_TIMESTAMP.format(LocalDateTime.now());
		return FileNamingRules.LU.getStringInstance(
				new String[] { timestamp, msgType, year, channel, depID, rfiID, env });
	}

	/**
	 * Builds the reporting FI element of the envelope: persIDExt fills the identification number
	 * extension, and the point of contact and address come from the same helpers the depositor
	 * uses.
	 */
	public AEOIReportingFIType createReportingFI(final String nameDeclarer, final String persIDNo,
			final String persIDExt, final CountryCodeTypeLUX country, final String number, final String street,
			final String postalCode, final String city, final String telephone, final String name,
			final String firstName, final String emailPers, final String emailOrg) {
		final ObjectFactory objectFactory = new ObjectFactory();
		final AEOIReportingFIType reportingFIType = objectFactory.createAEOIReportingFIType();
		reportingFIType.setNameReportingFI(nameDeclarer);
		reportingFIType.setIdentificationNumber(persIDNo);
		reportingFIType.setIdentificationNumberExtension(persIDExt);
		reportingFIType.setPointOfContactReportingFI(createPerson(emailOrg, emailPers, firstName, name, telephone));
		reportingFIType.setAddressReportingFI(createAddress(city, postalCode, street, number, country));
		return reportingFIType;
	}

}
