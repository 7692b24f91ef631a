package ch.section11.stream;

import ch.section11.crs2.ca1_25_5.ContactType5;
import ch.section11.crs2.ca1_25_5.EmailLength1To60TextType;
import ch.section11.crs2.ca1_25_5.Line1Type;
import ch.section11.crs2.ca1_25_5.TransmitterAccountNumberType;
import ch.section11.crs2.ca1_25_5.TransmitterContactType;
import ch.section11.crs2.ca1_25_5.TransmitterRepIDType;
import ch.section11.crs2.ca1_25_5.TransmitterType;
import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsPaymentTypeEnumType;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PartyAccess;
import ch.section11.tr.crs.PaymentType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.crs.TINType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileSizeLimit;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.util.Pair;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit;
import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class writes the Canadian Part XIX return XML (T619 submission) from the OECD CRS message.
 *
 * Business Number Structure is 9 digits(BN), 2 characters(Registration Information), 4 digits (Reference Numbers)
 */
@SuppressWarnings( "serial" )
public class CAPartXIXStreamHelper extends CRSOECDStreamHelper {

	private static final Logger logger = LoggerFactory.getLogger( CAPartXIXStreamHelper.class );
	/** Namespaces of the Part XIX submission root */
	public static final String sdt = "http://www.cra-arc.gc.ca/xmlns/sdt/2-2-0";
	public static final String ccms = "http://www.cra-arc.gc.ca/xmlns/ccms/1-0-0";
	public static final String xsi = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String no = "T619_PartXIX.xsd";

	/** The Part XIX P19 namespace. */
	public static final String P19_NS = "http://www.cra-arc.gc.ca/xmlns/njfs/p19/1-0-0";
	public static final String BN_RZ_REGEX = "\\d{9}[Rr][Zz]\\d{4}"; // business number + RZ registration (FilerAccountNumber)

	/**
	 * The Canadian Part XIX XML schema versions: the Part XIX 2026 V2 schema and the Part XIX 2028 V1
	 * schema (Amended CRS), each with its XSD as a class path resource and as a resource file path.
	 */
	public enum Schema {
		/** Part XIX 2026 V2 schema: tax years up to 2026. */
		PART_XIX_2026V2("Part XIX 2026V2 (tax years up to 2026)",
				"/ch/section11/tr/xsd/crs2/ca1_25_5/T619_PartXIX.xsd",
				"resources/xsd/crs2/ca1_25_5/T619_PartXIX.xsd"),
		/** Part XIX 2028 V1 schema (Amended CRS): tax year 2027 and later. */
		PART_XIX_2028V1("Part XIX 2028V1 (Amended CRS, tax year 2027 and later)",
				"/ch/section11/tr/xsd/crs3/ca2028v1/T619_PartXIX.xsd",
				"resources/xsd/crs3/ca2028v1/T619_PartXIX.xsd");

		private final String label;
		private final String xsdClassPath, xsdResourcePath;

		Schema(String label, String xsdClassPath, String xsdResourcePath) {
			this.label = label;
			this.xsdClassPath = xsdClassPath;
			this.xsdResourcePath = xsdResourcePath;
		}

		public String getLabel() { return label; }
		/** Location of the version's XSD as a class path resource. */
		public String getXsdClassPath() { return xsdClassPath; }
		/** The version's XSD as a resource file path. */
		public String getXsdResourcePath() { return xsdResourcePath; }

		/**
		 * The default schema for the tax year: the Part XIX 2028 V1 schema (Amended CRS) for
		 * tax year 2027 and later, the Part XIX 2026 V2 schema otherwise.
		 */
		public static Schema forTaxYear(int taxYear) {
			// 2026 and earlier map to 2026V2, 2027 and later to 2028V1. A -1 from an unparsable
			// year string also ends up on 2026V2.
			return taxYear >= 2027 ? PART_XIX_2028V1 : PART_XIX_2026V2;
		}

		/** {@link #forTaxYear(int)} from a taxation year string (2-digit or 4-digit, see {@link CAPartXIXStreamHelper#fullYear(String)}). */
		public static Schema forTaxYear(String taxYear) {
			return forTaxYear(fullYear(taxYear));
		}

		@Override
		public String toString() { return label; }
	}

	// Document reference identifier CA-YY-BNRZ-SL/FI-#########
	private static final Pattern DOC_REF_PARTS =
			Pattern.compile("CA-(\\d{2})-(\\d{9,10}\\p{L}{2}\\d{4})-(SL|FI)-\\d{9}");
	/**
	 * The {document reference identifier, corrected document reference identifier, kind ("SL"/"FI")}
	 * entries written so far - checked after the write, see {@link #checkDocRefIds(List, String, String, List)}.
	 * Reset per write.
	 */
	protected final List<String[]> writtenDocRefIds = new ArrayList<>();

	/** The full four digit year of a (possibly 2-digit) taxation year, e.g. 27 -> 2027, or -1 if not parsable. */
	public static int fullYear(String year) {
		var y = StringUtils.trimToEmpty(year);
		// Only exactly 2 or 4 digits are accepted: "27" gives 2027, "2026" stays 2026, and "123",
		// "27a" or null give -1.
		if (!y.matches("\\d{2}|\\d{4}")) return -1;
		var v = Integer.parseInt(y);
		return y.length() == 2 ? 2000 + v : v;
	}

	/**
	 * The XML element, unless its value is blank: the generated document only ever carries the elements
	 * with actual data.
	 */
	@Override
	public void writeElement(
		XMLStreamWriter writer,
		String nameSpace,
		String name,
		String value,
		Pair<String, String> ... attribs
	) throws XMLStreamException {
		// Every optional element in this class relies on this: passing "" or null omits the
		// element instead of writing an empty tag.
		if ( StringUtils.isBlank(value) ) return;
        super.writeElement(writer, nameSpace, name, value, attribs);
    }

	/* *****************************************
	 * Smallest parts
	 ****************************************** */

	/** The amount with at least two decimal digits, or the empty string for no value. */
	public static String amount(java.math.BigDecimal value) {
		if (Objects.isNull(value)) return "";
		// setScale(2) only ever increases the scale here, so no rounding is needed and none
		// happens. 5 gives "5.00", 1.5 gives "1.50", 1.234 stays "1.234", and 1E+3 gives
		// "1000.00". toPlainString avoids exponent notation.
		return (value.scale() < 2 ? value.setScale(2) : value).toPlainString();
	}

	/**
	 * The business number part of the generated document reference identifiers: the
	 * {@code FilerAccountNumber} if it is a BN RZ account number, otherwise the reporting FI's
	 * identification number.
	 */
	public static String docRefIdBn(String filerAccountNo, String repFIID) {
		// The trim and upper-case are applied only when the pattern matches, so filerAccountNo is
		// non-null there. " 123456789rz0001" becomes "123456789RZ0001"; anything else falls back
		// to repFIID, which may itself be blank.
		return StringUtils.trimToEmpty(filerAccountNo).matches(BN_RZ_REGEX)
				? filerAccountNo.trim().toUpperCase(Locale.ROOT) : repFIID;
	}

	/**
	 * Checks the document reference identifiers of the written slips and reporting FIs: no document
	 * reference identifier may be used twice (EFV 440 for reporting FIs, 442 for slips), no corrected
	 * document reference identifier may be used twice (EFV 495), and a CA-shaped identifier should match
	 * the summary's taxation year (EFV 450/451) and filer account number (EFV 452/453). Adds validation errors.
	 *
	 * @param docRefIds      the {document reference id, corrected document reference id, kind (SL/FI)} entries collected while writing
	 * @param taxationYear   the taxation year of the summary (checked against the year element of the identifier)
	 * @param filerAccountNo the filer's account number (BN RZ ####, the business number element of the identifier)
	 * @param errors         the list the validation messages are added to
	 */
	public static void checkDocRefIds(List<String[]> docRefIds, String taxationYear, String filerAccountNo, List<String> errors) {
		Set<String> seen = new HashSet<>();
		Set<String> seenCorr = new HashSet<>();
		// Only the last two characters are compared: taxation year "2026" gives "26", matching
		// CA-26-.... A blank year gives "" and skips the year check.
		String yy = StringUtils.right(StringUtils.trimToEmpty(taxationYear), 2);
		String bn = StringUtils.trimToEmpty(filerAccountNo);
		// Each entry is {docRefId, corrDocRefId, "SL" or "FI"}. The seen sets span both kinds, so
		// an FI identifier repeated on a slip is reported too, labelled with the kind of the
		// second use.
		for (var ids : docRefIds) {
			String kind = "FI".equals(ids[2]) ? "reporting FI" : "slip";
			// 440/442: document reference identifier used twice
			if (StringUtils.isNotBlank(ids[0]) && !seen.add(ids[0]))
				errors.add( "Duplicate document reference identifier " + ids[0] + " ("+kind+") - it must be unique"
						+ " (CRA EFV " + ("FI".equals(ids[2]) ? "440" : "442") + ").");
			// 495: the same record corrected twice within the submission
			if (StringUtils.isNotBlank(ids[1]) && !seenCorr.add(ids[1]))
				errors.add( "Duplicate corrected document reference identifier " + ids[1] + " ("+kind+") -"
						+ " a record can only be corrected once per submission (CRA EFV 495).");
			for (int i = 0; i < 2; i++) {
				if (StringUtils.isBlank(ids[i])) continue;
				Matcher m = DOC_REF_PARTS.matcher(ids[i]);
				// Identifiers that do not have the CA shape still count for uniqueness above, but
				// they skip the year and business number checks.
				if (!m.matches()) continue; // not a CA document reference identifier
				String what = (i == 0 ? "Document" : "Corrected document") + " reference identifier " + ids[i] + " ("+kind+")";
				// 450/451: identifier year does not match the summary's taxation year
				if (!yy.isEmpty() && !yy.equals(m.group(1)))
					errors.add( what + " does not match the taxation year " + taxationYear + " of the summary"
							+ " (CRA EFV " + ("FI".equals(ids[2]) ? "450" : "451") + ").");
				// 452/453: identifier business number does not match the summary's filer business number
				if (!bn.isEmpty() && !bn.equalsIgnoreCase(m.group(2)))
					errors.add( what + " does not contain the filer account number " + bn + " of the summary"
							+ " (CRA EFV " + ("FI".equals(ids[2]) ? "452" : "453") + ").");
			}
		}
	}

	/**
	 * CRA EFV 513: the reporting FI's identification number should match the filer account
	 * number (only a trust account number may differ). Not checked without a filer account number;
	 * an identification number that is not business number shaped is skipped.
	 */
	public static void checkReportingFiIn(String repFiIn, String filerAccountNo, List<String> errors) {
		String in = StringUtils.trimToEmpty(repFiIn);
		// Only a business number shaped IN (9 digits, 2 letters, 4 digits) is compared, and case
		// is ignored. Foreign or free-form identification numbers never produce this message.
		if (in.matches("\\d{9}\\p{L}{2}\\d{4}") && StringUtils.isNotBlank(filerAccountNo)
				&& !in.equalsIgnoreCase(filerAccountNo.trim()))
			errors.add("The identification number " + in + " of the reporting FI does not match the filer"
					+ " account number " + filerAccountNo.trim() + " of the summary (CRA EFV 513). Only a trust account number may differ.");
	}

	/**
	 * The Amended CRS specific checks of a Part XIX 2028V1 export; currently there are none.
	 *
	 * @param doc the CRS payload as on export
	 * @param taxYear the tax year the summary is written for
	 * @param errors the list the validation messages are added to
	 */
	public static void checkPartXIX2028(CRSOECD doc, int taxYear, List<String> errors) {
	}

	/**
	 * The size findings of a Part XIX file, see {@link #fileSizeNotes(String, long)}.
	 *
	 * @param file the generated or loaded Part XIX XML file
	 * @return the warnings and hints for the user, in order, or an empty list if the file does not exist
	 */
	public static List<String> fileSizeNotes(File file) {
		// A null, missing or directory path yields an empty, mutable list rather than null.
		if (Objects.isNull(file) || !file.isFile()) return new ArrayList<>();
		return fileSizeNotes(file.getName(), file.length());
	}

	/**
	 * The Part XIX file size findings against the CRA's limits, in order:
	 * <ul>
	 *   <li>above 1 GB (uncompressed): the limit warning;</li>
	 *   <li>otherwise above 150 MB: accepted only as a compressed ZIP file containing this one XML file;</li>
	 *   <li>above 2 MB: checked by the CRA's offline Electronic Filing Validations (EFV).</li>
	 * </ul>
	 *
	 * @param fileName the name of the file the findings describe (for the messages)
	 * @param size     the file size in bytes
	 * @return the warnings and hints for the user, in order, or an empty list
	 */
	public static List<String> fileSizeNotes(String fileName, long size) {
		List<String> notes = new ArrayList<>();
		var gb = FileSizeLimit.of(1000, -1, "the CRA (1 GB uncompressed, Internet File Transfer)");
		// The 1 GB and 150 MB notes exclude each other. The 2 MB note is added on its own, so a
		// 200 MB file gets two notes and a 2 GB file gets the limit warning plus the note.
		if (gb.exceeds(size))
			notes.add(gb.warning(fileName, size));
		else if (FileSizeLimit.of(150, -1, "the CRA").exceeds(size))
			notes.add("WARNING: The file " + fileName + " is larger than 150 MB: the CRA accepts it only as a compressed"
				+ " ZIP file containing this one XML file (uncompressed at most 1 GB).");
		if (FileSizeLimit.of(2, -1, "the CRA").exceeds(size))
			notes.add("Note: files larger than 2 MB are checked by the CRA's offline Electronic Filing Validations"
				+ " (EFV); the result is not shown immediately after the upload.");
        return notes;
	}

	/* *****************************************
	 * Part XIX Methods
	 ****************************************** */

	/**
	 * This writes an OECD CRS message to a Canadian Part XIX XML File and validates it against the
	 * Part XIX 2026 V2 schema.
     *
     * @param xmlOutFile the out file to create
     * @param payload the payload to complete information with and write
     * @param transmitter the transmitter information used in T619 section. The user has to provide this information for every file.
     * @param filerAccountNo the filer account number (BN RZ ####)
     * @param summaryReportType the type of return for Part XIX=summary code
	 * @param filerContact the filer contact of the Part XIX summary: the block is written only if not blank
	 * @param generateIDs if true generates custom DocRefIds
	 * @param taxYear the tax year selected by the user to build generated DocRefIds
	 * @param slipOffset first slip SL sequence number for generated DocRefIds
	 * @param fiOffset reporting-FI FI sequence number for generated DocRefIds
	 * @param errors if errors are found they are added to this list
	 * @return number of slips written, 0 on failure
	 */
    public int writeReturnCA(
    	File xmlOutFile,
		CRSOECD payload,
		TransmitterType transmitter,
		String filerAccountNo,
		String summaryReportType,
		ContactType5 filerContact,
		boolean generateIDs,
		String taxYear,
		int slipOffset,
		int fiOffset,
		ArrayList<String> errors
	) {

    	if ( !Crs3Utils.checkNoNationalCtrlgPersonType(payload, errors, "a Canadian Part XIX return") )
    		return 0;

    	// a generated document reference identifier needs a business number as its first part -
    	// no usable business number -> export stopped, never a malformed identifier
    	if ( Objects.nonNull(payload) && generateIDs ) {
    		boolean ok = true;
    		// ok &= keeps checking every body, so the user sees the errors for all reporting FIs
    		// at once, not just the first failing one.
    		for ( var body : payload.getCrsBody() ) {
    			if ( Objects.nonNull(body) )
    				ok &= checkGeneratedIdBase(docRefIdBn(filerAccountNo,
							new CrsUtils().getReportingFiTIN(body.getReportingFI())), errors);
    		}
    		if (!ok) return 0;
    	}

    	// Runs even when IDs are not generated, since FilerAccountNumber is always written into
    	// each summary.
    	if ( !ExportSequenceGuard.checkValue(filerAccountNo, "FilerAccountNumber", errors) )
    		return 0;

		// The payload, transmitter and filer contact go to the guard together with the element
		// names to watch. The guard returns 0 on refusal, and the write's own result otherwise.
		return ExportSequenceGuard.call(
			new Object[] {payload, transmitter, filerContact},
    		generatedIdElements(generateIDs), errors, 0,
    		() -> writeReturnCAChecked(xmlOutFile, payload, transmitter, filerAccountNo, summaryReportType,
    				filerContact, generateIDs, taxYear, slipOffset, fiOffset, errors));
    }

    /** The guarded element names: the document reference identifiers only when generated ones are written. */
    protected static Set<String> generatedIdElements(boolean generateIDs) {
    	// With generation off, no element name is guarded, so identifiers taken from the loaded
    	// file are written as they are.
    	return generateIDs ? Collections.singleton("DocRefId") : Collections.emptySet();
    }

    /**
     * A generated slip or FI document reference identifier needs a business number as its first part
     * (CA-YY-BN...) - no identifier is created with a blank or "null" business number.
     *
     * @param bn the business number part, e.g. the reporting FI's identification number
     * @param errors the collected export errors
     * @return true if the base is usable
     */
	protected static boolean checkGeneratedIdBase(String bn, List<String> errors) {
		// The literal text "null" is rejected as well as a blank value, so no generated identifier
		// carries it as its business number part.
		if ( StringUtils.isBlank(bn) || "null".equals(bn) ) {
			String message = "Export stopped: no business number for the generated document reference IDs"
					+ " (CA-YY-<BN RZ>-SL/FI-#########). Enter the Filer Account Number (BN RZ) or the"
					+ " identification number of the reporting FI, or switch off the generation of IDs.";
			logger.error(message);
			errors.add(message);
			return false;
		}
		return ExportSequenceGuard.checkValue(bn, "DocumentReferenceIdentifier (business number part)", errors);
	}

    private int writeReturnCAChecked(
    	File xmlOutFile,
		CRSOECD payload,
		TransmitterType transmitter,
		String filerAccountNo,
		String summaryReportType,
		ContactType5 filerContact,
		boolean generateIDs,
		String taxYear,
		int slipSeqStart,
		int fiSeqStart,
		ArrayList<String> errors
	) {

    	int retVal = 0;

    	if ( Objects.isNull(payload) || Objects.isNull(payload.getMessageSpec()) ) {
    		logger.error("No CRS payload to write, Part XIX export aborted: {}", xmlOutFile);
    		errors.add("No CRS report to export. Please load a valid OECD CRS XML file first.");
    		return retVal;
    	}
		// The list lives on the instance and is filled by logDocRefIds during the write. Clearing
		// it here keeps identifiers from an earlier export out of this file's checks.
		writtenDocRefIds.clear(); // document reference identifiers of the slips and reporting FIs, checked at the end of the write

		// the file is written streamed via the XML stream writer
		boolean opened = false;
    	// Every check that can stop the export runs before this line, so an early return never
    	// leaves a new or truncated file behind.
    	try ( OutputStream out = new FileOutputStream(xmlOutFile) ) {
    		// Set only after the stream opened. If the FileOutputStream constructor fails,
    		// whatever file already exists at that path is not removed.
    		opened = true;
    		var dos = new DataOutputStream(out);
    		XMLOutputFactory xof = XMLOutputFactory2.newInstance();
    		new CRSEscapingWriterFactory().installOn(xof);
    		XMLStreamWriter baseWriter = xof.createXMLStreamWriter( dos, StandardCharsets.UTF_8.name() );
    		XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(baseWriter, 2); // just pretty print
	    	writer.writeStartDocument( StandardCharsets.UTF_8.name(), "1.0");
	    	writer.writeStartElement("Submission"); // root
            writer.writeNamespace("sdt", sdt);
            writer.writeNamespace("ccms", ccms);
            writer.writeNamespace("xsi", xsi);
            // The xsi prefix was declared just above, so this attribute is written with that
            // prefix.
            writer.writeAttribute(xsi, "noNamespaceSchemaLocation", no);

            writeT619(writer, transmitter);

	    	writer.writeStartElement("Return");
	    	retVal = writePartXIX(
				writer, payload, filerAccountNo, summaryReportType, filerContact, generateIDs, taxYear, slipSeqStart, fiSeqStart);
	    	writer.writeEndElement();

	    	writer.writeEndElement();
	    	writer.writeEndDocument();
	    	writer.flush();
	    	writer.close();

    	} catch (Exception e1) {
    		logger.error("Error writing file: {}", xmlOutFile, e1);
    		errors.add("Error writing file: " + xmlOutFile + ", Reason: " + e1.getLocalizedMessage());
    		if (opened)
    			IncompleteFiles.remove(xmlOutFile); // a failed stream write must not keep a half-written XML
    		return 0;
    	}

    	// let's ensure the created file is valid (on the success path only)
    	(new ValidateXMLCmd())
    		.invoke(xmlOutFile.getAbsolutePath(), CAPartXIXStreamHelper.Schema.PART_XIX_2026V2.getXsdClassPath(), CAPartXIXStreamHelper.Schema.PART_XIX_2026V2.getXsdResourcePath(), errors);
		String taxationYear = Integer.toString(payload.getMessageSpec().getReportingPeriod().getYear());
		checkDocRefIds(writtenDocRefIds, taxationYear, filerAccountNo, errors);
		for (var body : payload.getCrsBody()) {
			if ( Objects.isNull(body) || Objects.isNull(body.getReportingFI()) ) continue;
			checkReportingFiIn(new CrsUtils().getReportingFiTIN(body.getReportingFI()), filerAccountNo, errors);
		}

		return retVal;
    }

    /**
     * Writes the T619 block to the output. The block is not written if no transmitter is provided.
     *
     * @param writer the XMLStreamWriter
     * @param transmitter the transmitter information. The data is copied from the user input.
	 * @throws XMLStreamException  in case of stream errors
     */
	public void writeT619( XMLStreamWriter writer, TransmitterType transmitter) throws XMLStreamException {
		// With no transmitter, the document goes straight from Submission to Return with no T619
		// block.
		if ( Objects.nonNull(transmitter) ) {
    		String subRefID = transmitter.getSbmtRefId();
    		String summCnt = transmitter.getSummCnt();
    		String langCd = transmitter.getLangCd();
    		Line1Type name = transmitter.getTransmitterName();
    		String trnName = "";
    		if ( Objects.nonNull(name) ) {
    			trnName = Utils.getOrEmpty( name.getL1Nm() );
    		}
    		String contactName = "";
    		String contactAreaCd = "";
    		String contactPhone = "";
    		String contactPhoneExt = "";
    		String contactEmail = "";
    		String contact2ndEmail = "";
    		TransmitterContactType contact = transmitter.getCNTC();
    		if ( Objects.nonNull(contact) ){
    			contactName = contact.getCntcNm();
    			contactAreaCd = contact.getCntcAreaCd();
    			contactPhone = contact.getCntcPhnNbr();
    			contactPhoneExt = contact.getCntcExtnNbr();
    			contactEmail = contact.getCntcEmailArea();
    			contact2ndEmail = contact.getSecCntcEmailArea();
    		}
    		String transCoutryCd = transmitter.getTransmitterCountryCode();

    		writeT619(writer, subRefID, summCnt, langCd, trnName, contactName, contactAreaCd, contactPhone, contactPhoneExt, contactEmail, contact2ndEmail, transCoutryCd, transmitter.getTransmitterAccountNumber(), transmitter.getTransmitterRepID());
    	}
    }

	/**
	 * @param payload the payload to complete information with and write
	 * @param filerAccountNo Filer Account Number
	 * @param summaryReportType the type of return for Part XIX=summary code
	 * @param filerContact the filer contact of the Part XIX summary: the block is written only if not blank
	 * @param generateIDs if true generates custom DocRefIds
	 * @param taxYear the tax year selected by the user used for the generated DocRefIds
	 * @param slipSeqStart first slip SL sequence number for generated DocRefIds
	 * @param fiSeqStart reporting-FI FI sequence number for generated DocRefIds
	 * @return number of slips written
	 * @throws XMLStreamException occurs if an error occurs writing to the document
	 */
	private int writePartXIX(
			XMLStreamWriter writer,
			CRSOECD payload,
			String filerAccountNo,
			String summaryReportType,
			ContactType5 filerContact,
			boolean generateIDs,
			String taxYear,
			int slipSeqStart,
			int fiSeqStart) throws XMLStreamException {

		// EnumMap iterates in enum order, so the TotalPayment blocks come out in a fixed order.
		// All four types are preset to 0.00, so each one is written even without payments, and
		// writePayments can add to them without a null lookup.
		Map<CrsPaymentTypeEnumType, BigDecimal> paymentSummary = new EnumMap<>(CrsPaymentTypeEnumType.class);
	    paymentSummary.put(CrsPaymentTypeEnumType.CRS_501, new BigDecimal("0.00"));
	    paymentSummary.put(CrsPaymentTypeEnumType.CRS_502, new BigDecimal("0.00"));
	    paymentSummary.put(CrsPaymentTypeEnumType.CRS_503, new BigDecimal("0.00"));
	    paymentSummary.put(CrsPaymentTypeEnumType.CRS_504, new BigDecimal("0.00"));

		writer.writeStartElement("PartXIX");

		// the taxation year of the summary is the reporting period year of the message
		MessageSpecType msgSpec = payload.getMessageSpec();
		String reportingYear = Integer.toString(msgSpec.getReportingPeriod().getYear());
		int totalSliplCount = 0;
		BigDecimal totalAccountBalance = new BigDecimal(0);
		int fiCount = 0;

		List<CrsBodyType> bodyList = payload.getCrsBody();
		for ( CrsBodyType crsBodyType : bodyList  ) {
			// the summary totals are per reporting FI
			int fiSlipStart = totalSliplCount;
			totalAccountBalance = new BigDecimal(0);
			paymentSummary.replaceAll((k, v) -> new BigDecimal("0.00"));
			CorrectableOrganisationPartyType repFI = crsBodyType.getReportingFI();
			// the reporting FI IN flows into the generated doc ref IDs of the slips and the FI element
			String repFIID = new CrsUtils().getReportingFiTIN(repFI);

			List<CrsBodyType.ReportingGroup> repGrpList = crsBodyType.getReportingGroup();
			for ( CrsBodyType.ReportingGroup reportingGroup : repGrpList ) {

				List<CorrectableAccountReportType> acctRepList = reportingGroup.getAccountReport();
				for ( CorrectableAccountReportType correctableAccountReportType : acctRepList ) {

					// Each account report becomes one slip, and the slip count returned is the
					// number of these blocks.
					writer.writeStartElement("PartXIXSlip");

					if ( generateIDs ) {
						// CA-YY-BN-SL-######### format
						correctableAccountReportType.getDocSpec().setDocRefId(DocRefIdRules.CRS_CA_SL.getStringInstance(
								taxYear, docRefIdBn(filerAccountNo, repFIID), Utils.getNumberAsStringWithLeadingZeros(totalSliplCount + slipSeqStart, 9)));
					}
					writeDocumentSpecification(writer, correctableAccountReportType.getDocSpec());
					logDocRefIds(correctableAccountReportType.getDocSpec(), "SL"); // collect the identifiers for checkDocRefIds

					writeClientAccountNumber(writer, correctableAccountReportType.getAccountNumber());
					writeAccountHolder( // the controlling persons of the organisation holder come with the call
							writer, correctableAccountReportType.getAccountHolder(), correctableAccountReportType.getControllingPerson() );
					writeAccountBalance(writer, correctableAccountReportType.getAccountBalance());
					// account balance sums are BigDecimal values: no string arithmetic here
					if ( Objects.nonNull(correctableAccountReportType.getAccountBalance()) &&
							Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue()) ) {
							totalAccountBalance = totalAccountBalance.add( correctableAccountReportType.getAccountBalance().getValue() );
					}
					
					writePayments(writer, correctableAccountReportType.getPayment(), paymentSummary);

					writer.writeEndElement(); //PartXIXSlip

					// This counter is also the offset for the next generated slip sequence number,
					// so slip identifiers keep counting across all reporting FIs in the file. With
					// slipSeqStart 1, the third slip overall gets sequence 000000003.
					totalSliplCount++;
				}

			}
			// per reporting FI one summary
			writePartXIXSummary( writer, repFI, Integer.toString(totalSliplCount - fiSlipStart), totalAccountBalance.toPlainString(), paymentSummary, reportingYear, filerAccountNo, summaryReportType, filerContact, generateIDs, taxYear, fiSeqStart + fiCount, repFIID );
			fiCount++;
		}

		writer.writeEndElement();
		
		return totalSliplCount;
	}
	
	private void writePartXIXSummary(
			XMLStreamWriter writer,
			CorrectableOrganisationPartyType repFI,
			String totalSlipCount,
			String totalBalance,
			Map<CrsPaymentTypeEnumType, BigDecimal> paymentSummary,
			String reportingYear,
			String filerAccountNo,
			String summaryReportType,
			ContactType5 filerContact,
			boolean generateIDs,
			String taxYear,
			int fiSeqStart,
			String repFIIN ) throws XMLStreamException {
		
		writer.writeStartElement("PartXIXSummary");

		writeElement(writer, null, "FilerAccountNumber", filerAccountNo);
		writeElement(writer, null, "SummaryReportTypeCode", summaryReportType);
		writeElement(writer, null, "PartXIXTypeCode", "CRS");
		writeElement(writer, null, "TaxationYear", reportingYear);

		// The FilerContact block is written only when hasContent finds at least one non-blank
		// field.
		if ( hasContent(filerContact) ) {
			writer.writeStartElement("FilerContact");
		    writeElement(writer, null, "ContactName", Objects.nonNull(filerContact.getContactName()) ? filerContact.getContactName().getValue(): "");
		    writeElement(writer, null, "ContactPhoneAreaCode", filerContact.getContactPhoneAreaCode());
		    writeElement(writer, null, "ContactPhoneNumber", filerContact.getContactPhoneNumber());
		    writeElement(writer, null, "ContactPhoneExtensionNumber", filerContact.getContactPhoneExtensionNumber());
		    List<EmailLength1To60TextType> eMailList = filerContact.getContactEmailAddress();
		    for (EmailLength1To60TextType emailLength1To60TextType : eMailList) {
				writeElement(writer, null, "ContactEmailAddress", Objects.nonNull(emailLength1To60TextType) ? emailLength1To60TextType.getValue(): "");
			}
			writer.writeEndElement();
		}

		writer.writeStartElement("ReportingFinancialInstitution");
		if ( generateIDs ) {
			repFI.getDocSpec().setDocRefId(DocRefIdRules.CRS_CA_FI.getStringInstance(taxYear, docRefIdBn(filerAccountNo, repFIIN), Utils.getNumberAsStringWithLeadingZeros(fiSeqStart, 9)));
		}
		writeDocumentSpecification(writer, repFI.getDocSpec());
		logDocRefIds(repFI.getDocSpec(), "FI"); // collect the identifiers for checkDocRefIds

		OrganisationINType in = PartyAccess.inType(repFI, 0);
		writeElement(writer, null, "ResidenceCountryCode", PartyAccess.residenceCountryCode(repFI, 0));
		if ( Objects.nonNull(in) ) {
			writeElement(writer, null, "IdentificationNumber", in.getValue());
			writeElement(writer, null, "INIssueCountryCode", Objects.nonNull(in.getIssuedBy()) ? in.getIssuedBy().value(): "");
		    writeElement(writer, null, "INType", in.getINType());
		}
		writer.writeStartElement("ReportingFinancialInstitutionName");
		// The reporting FI must have at least one name; only the first is written.
		NameOrganisationType name = repFI.getName().get(0);
		String strName = PartyAccess.name(repFI, 0);
		writeElement(writer, null, "ReportingFINameType", Objects.nonNull(name.getNameType()) ? name.getNameType().value(): "");
	    // Names longer than 35 characters continue on line 2, and anything past 70 characters is
	    // dropped. An 80-character name writes characters 1-35 and 36-70.
	    writeElement(writer, null, "NameLine1Text", StringUtils.left(strName, 35) ); // name width limit uniform with the account holder
	    if (StringUtils.length(strName) > 35)
	    	writeElement(writer, null, "NameLine2Text", StringUtils.left(StringUtils.substring(strName, 35), 35) );
	    writer.writeEndElement();

		List<AddressType> addressList = repFI.getAddress();
		// Only the first address with a fixed part is written for the reporting FI; any further
		// addresses are ignored.
		AddressType fiAddress = firstWritableAddress(addressList);
		if (Objects.nonNull(fiAddress)) {
			writer.writeStartElement("ReportingFinancialInstitutionAddress");
			writeAddress(writer, fiAddress);
			writer.writeEndElement();
		}

		writer.writeEndElement(); // /ReportingFinancialInstitution
		
		writeElement(writer, null, "TotalSlipCount", totalSlipCount);
		// a sum without money values writes "0.00"
		writeElement(writer, null, "TotalAccountBalanceAmount", amount(new java.math.BigDecimal(totalBalance)));

		for (Map.Entry<CrsPaymentTypeEnumType, BigDecimal> total : paymentSummary.entrySet()) {
			writer.writeStartElement("TotalPayment");
			writeElement(writer, null, "PaymentType", total.getKey().value());
			writeElement(writer, null, "TotalPaymentAmount", amount(total.getValue()));
    		writer.writeEndElement();
		}

		writer.writeEndElement(); // /PartXIXSummary
	}
	
	
	private void writePayments(XMLStreamWriter writer, List<PaymentType> list, Map<CrsPaymentTypeEnumType, BigDecimal> paymentSummary) throws XMLStreamException {
		if ( Objects.nonNull(list) && !list.isEmpty() ) {
			for ( PaymentType paymentType : list ) {
				// only positive amounts are written to the generated document
				if ( Objects.nonNull(paymentType) && Objects.nonNull(paymentType.getPaymentAmnt()) &&
						Objects.nonNull(paymentType.getPaymentAmnt().getValue()) &&
						paymentType.getPaymentAmnt().getValue().compareTo(BigDecimal.ZERO) > 0 ) {

					CrsPaymentTypeEnumType type = paymentType.getType();
					MonAmntType monAmntType = paymentType.getPaymentAmnt();
					// paymentSummary only holds the four preset types, CRS_501 to CRS_504, so the
					// payment type has to be one of them for the get to return a sum.
					if ( Objects.nonNull(type) && Objects.nonNull(monAmntType) && Objects.nonNull(monAmntType.getValue()) ) {
						BigDecimal currentVal = paymentSummary.get(type);
				   		paymentSummary.put(type, currentVal.add(monAmntType.getValue()) );
					}

					writer.writeStartElement("Payment");
					writeElement(writer, null, "PaymentType", Objects.nonNull(type) ? type.value(): "");
					if ( Objects.nonNull(monAmntType)   ) {
						writeElement(writer, null, "PaymentAmount", amount(monAmntType.getValue()));
					    writeElement(writer, null, "CurrencyTypeCode", Objects.nonNull(monAmntType.getCurrCode()) ? monAmntType.getCurrCode().value(): "");
					}
				    writer.writeEndElement();

				}
			}
		}
	}
	
	private void writeAccountBalance(XMLStreamWriter writer, MonAmntType monAmntType ) throws XMLStreamException {
		if (Objects.nonNull(monAmntType)) {
			writeElement(writer, null, "AccountBalanceAmount", amount(monAmntType.getValue()));
		    writeElement(writer, null, "AccountBalanceCurrencyTypeCode", Objects.nonNull(monAmntType.getCurrCode()) ? monAmntType.getCurrCode().value(): "");
		}
	}
	
	
	private void writeAccountHolder( XMLStreamWriter writer, AccountHolderType accountHolderType, List<ControllingPersonType> cpList) throws XMLStreamException {

	    writer.writeStartElement("AccountHolder");
	    PersonPartyType indi = accountHolderType.getIndividual();
	    OrganisationPartyType orga = accountHolderType.getOrganisation();
	    List<AddressType> addressList = null;
	    boolean isIndi = Objects.nonNull(indi);
		// "1" is used for an individual holder. Any holder without an individual is written as
		// "3", along with its organisation data.
		writeElement(writer, null, "AccountHolderTypeCode", isIndi ? "1": "3");
	    
	    if ( isIndi ) {
	    	writeCAIndividual(writer, indi);
	    	addressList = indi.getAddress();
	    } else {
			// the CA organisation output needs the organisation holder type
	    	writeCAOrganisation(writer, orga, accountHolderType.getAcctHolderType(), cpList);
	    	addressList = orga.getAddress();
	    }
	    
	    // The container is opened only if at least one address has a fixed part, so it is never
	    // written empty. Inside, writeAddress skips the addresses without one.
	    if ( hasWritableAddress(addressList) ) {
	    	writer.writeStartElement("AccountHolderAddress");
			for (AddressType addressType : addressList) {
				writeAddress(writer, addressType);
			}
		    writer.writeEndElement();
	    }
	    
	    writer.writeEndElement();
	}
	
	/**
	 * Writes the Address element to the stream. The data is copied from the payload module.
	 * 
	 * @param writer the XMLStreamWriter
	 * @param addressType the address CRS type from payload
	 * @throws XMLStreamException occurs if an error occurs writing to the document
	 */
	private void writeAddress( XMLStreamWriter writer, AddressType addressType ) throws XMLStreamException {
		
		if ( Objects.nonNull(addressType) ) {

			AddressFixType fixi = addressType.getFixAddress();
			String countryCd = addressType.getCountryCode();
	
			// An address with no fixed part is logged and skipped. The surrounding Address
			// container is still written when another address in the list has a fixed part.
			if ( Objects.isNull(fixi) ) {
				logger.error("Address without fix address cannot be written to Part XIX (free address only)");
			}
			
			if ( Objects.nonNull(fixi) ) {

				writer.writeStartElement("Address");

	            writeElement(writer, null, "AddressType", Objects.nonNull(addressType.getLegalAddressType()) ? addressType.getLegalAddressType().value(): "");
	            // street split - max 30 on each line
	            String addressLine = Utils.getOrEmpty(fixi.getStreet());
	            // Street text beyond 60 characters is dropped, 30 per line. City is cut at 28
	            // characters, subentity at 30 and postcode at 12.
	            writeElement(writer, null, "AddressLine1Text", StringUtils.left(addressLine, 30) );
	            if (StringUtils.length(addressLine) > 30)
	            	writeElement(writer, null, "AddressLine2Text", StringUtils.left(StringUtils.substring(addressLine, 30), 30) );
	            writeElement(writer, null, "CityName", StringUtils.left(fixi.getCity(), 28) );
	            writeElement(writer, null, "CountrySubentity", StringUtils.left(fixi.getCountrySubentity(), 30) );
	            writeElement(writer, null, "CountryCode", countryCd);
	            writeElement(writer, null, "PostCode", StringUtils.left(fixi.getPostCode(), 12) );
				
		        writer.writeEndElement();
			}
		}
	}
	
	/**
	 * Writes the organisation element to the stream. The data is copied from the user input.
	 * 
	 * @param writer the XMLStreamWriter
	 * @param orga the organisation CRS type from payload
	 * @param crsAcctHolderTypeEnumType the organisation account holder type
	 * @param cpList the list with controlling persons data of the payload
	 * @throws XMLStreamException occurs if an error occurs writing to the document
	 */
	private void writeCAOrganisation(XMLStreamWriter writer, OrganisationPartyType orga, CrsAcctHolderTypeEnumType crsAcctHolderTypeEnumType, List<ControllingPersonType> cpList) throws XMLStreamException {
		
		writer.writeStartElement("Organization");
		
		List<CountryCodeType> resCodeList = orga.getResCountryCode();
		List<OrganisationINType> tinList = orga.getIN();
		String businessNumber = "";
		// If several CA-issued INs exist, the last one wins. A value that is not business number
		// shaped is only logged and is still written as BusinessNumber.
		for ( OrganisationINType tinType : tinList) {
			if ( Objects.nonNull(tinType) && CountryCodeType.CA.equals(tinType.getIssuedBy()) ) {
				businessNumber = tinType.getValue();
				if ( !Pattern.matches("\\d{9}\\p{L}{2}\\d{4}", businessNumber) )
					logger.error("Business number check failed for: {}", businessNumber);
			}
		}
		
		// write whole tin information
		for ( int i=0; i<resCodeList.size(); i++ ) {
			writer.writeStartElement("ResidenceAndTINInformation");
				writeElement(writer, null, "ResidenceCountryCode", resCodeList.get(i) ); // write res country to make output valid against xsd
				writer.writeStartElement("OrganizationTINInformation");
					OrganisationINType resTin = inFromList(tinList, resCodeList.get(i), resCodeList.size());
					String tin = "3";
					if ( Objects.nonNull(resTin) )
						tin = Utils.getOrDefault(resTin.getValue(), "3");
					// resTin is never null inside this branch: a null resTin leaves tin at "3",
					// which takes the NoTINReasonCode branch instead. A TIN whose value is
					// literally 1, 2 or 3 is written as a reason code, not as a TIN.
					if ( notNoReasonCode(tin)) {
						writer.writeStartElement("OrganizationTIN");
						    writeElement( writer, null, "TIN", resTin.getValue());
						    writeElement( writer, null, "TINIssueCountryCode", Objects.nonNull(resTin.getIssuedBy()) ? resTin.getIssuedBy():resCodeList.get(i));
						    writeElement( writer, null, "TINType", resTin.getINType());
						writer.writeEndElement();
						
					} else {
						writeElement( writer, null, "NoTINReasonCode", tin);
					}
				writer.writeEndElement();
			writer.writeEndElement();
		}
		writeElement( writer, null, "BusinessNumber", businessNumber);
		
		List<NameOrganisationType> nameList = orga.getName();
		if ( nameList.size() > 0 ) {
			NameOrganisationType name = nameList.get(0);
			writer.writeStartElement("AccountHolderName"); // Note, differ from the other name types
			writeElement( writer, null, "OrganizationNameType", Objects.nonNull(name.getNameType()) ? name.getNameType().value(): "");
			String orgName = PartyAccess.name(orga, 0);
			writeElement( writer, null, "NameLine1Text", StringUtils.left(orgName, 35) );
			if (StringUtils.length(orgName) > 35)
		    	writeElement(writer, null, "NameLine2Text", StringUtils.left(StringUtils.substring(orgName, 35), 35) );
			writer.writeEndElement();
		}

		// the organisation account holder type and (if available) the controlling persons
		writeElement( writer, null, "OrganizationAccountHolderTypeCode", Objects.nonNull(crsAcctHolderTypeEnumType) ? crsAcctHolderTypeEnumType.value(): "");
		writeControllingPersons(writer, cpList);

		writer.writeEndElement();
	}

	/**
	 * Writes the ControllingPerson elements: one for every controlling person, with the individual's
	 * data if present and the controlling person type. Used for the organisation accounts.
	 *
	 * @param writer the XMLStreamWriter
	 * @param cpList the controlling person list or null if none
	 * @throws XMLStreamException occurs if an error occurs writing to the document
	 */
	private void writeControllingPersons(XMLStreamWriter writer, List<ControllingPersonType> cpList) throws XMLStreamException {
		if (Objects.nonNull(cpList)) {
			for ( ControllingPersonType controllingPersonType : cpList) {
				if ( Objects.nonNull(controllingPersonType) ) {
					writer.writeStartElement("ControllingPerson");
					PersonPartyType indi = controllingPersonType.getIndividual();
					if ( Objects.nonNull(indi) ) {
						List<CountryCodeType> resCodeList = indi.getResCountryCode();
						List<TINType> tinList = indi.getTIN();
						String individualID = "";
						// The last CA-issued TIN becomes the identification number. A failed Luhn
						// check is only logged, and the value is still written.
						for ( TINType tinType : tinList) {
							if ( Objects.nonNull(tinType) && CountryCodeType.CA.equals(tinType.getIssuedBy()) ) {
								individualID = tinType.getValue();
								if ( !LuhnCheckDigit.LUHN_CHECK_DIGIT.isValid(individualID) )
									logger.error("LUHN-check failed for: {}", individualID);
							}
						}

						// write whole tin information
						for ( int i=0; i<resCodeList.size(); i++ ) {
							writer.writeStartElement("ResidenceAndTINInformation");
								writeElement(writer, null, "ResidenceCountryCode", resCodeList.get(i) ); // write res country to make output valid against xsd
								writer.writeStartElement("IndividualTINInformation");
									TINType resTin = tinFromList(tinList, resCodeList.get(i), resCodeList.size());
									String tin = "3";
									if ( Objects.nonNull(resTin) ) {
										tin = Utils.getOrDefault(resTin.getValue(), "3"); // a TIN without number is reported with reason code 3
									}
									// As in the organisation branch, resTin is non-null here
									// because a null resTin leaves tin at "3". A TIN value of 1, 2
									// or 3 goes out as NoTINReasonCode.
									if ( notNoReasonCode(tin)) {
										writer.writeStartElement("IndividualTIN");
										    writeElement( writer, null, "TIN", resTin.getValue() );
										    writeElement( writer, null, "TINIssueCountryCode", Objects.nonNull(resTin.getIssuedBy()) ? resTin.getIssuedBy() : resCodeList.get(i));
										writer.writeEndElement();
									} else {
										writeElement( writer, null, "NoTINReasonCode", tin);
									}

								writer.writeEndElement();
							writer.writeEndElement();
						}
						writeElement(writer, null, "IndividualIdentificationNumber", individualID);

						// Each controlling person with individual data must have at least one
						// name; only the first name and first middle name are written.
						NamePersonType name = indi.getName().get(0);
						writer.writeStartElement("ControllingPersonName");
							writeElement(writer, null, "IndividualNameType", Objects.nonNull(name.getNameType()) ? name.getNameType().value(): "");
						    writeElement(writer, null, "FirstName", Objects.nonNull(name.getFirstName()) ? name.getFirstName().getValue(): "");
						    List<NamePersonType.MiddleName> middleNameList = name.getMiddleName();
						    if (Objects.nonNull(middleNameList) && middleNameList.size() > 0)
						    	writeElement(writer, null, "MiddleName", middleNameList.get(0).getValue());
						    writeElement(writer, null, "LastName", Objects.nonNull(name.getLastName()) ? name.getLastName().getValue(): "");
						writer.writeEndElement();

						List<AddressType> addList = indi.getAddress();
						if ( hasWritableAddress(addList) ) {
					    	writer.writeStartElement("ControllingPersonAddress");
							for (AddressType addressType : addList) {
								writeAddress(writer, addressType);
							}
						    writer.writeEndElement();
					    }

						PersonPartyType.BirthInfo birthinfo = indi.getBirthInfo();
						// prevent abort = write only filled values
						if ( Objects.nonNull(birthinfo) && Objects.nonNull(birthinfo.getBirthDate()) ) {
							writer.writeStartElement("ControllingPersonBirthInformation");
								writeElement(writer, null, "Year", Integer.toString(birthinfo.getBirthDate().getYear()));
								// Month and day are padded to two digits, year is written as is.
								writeElement(writer, null, "Month", Utils.getNumberAsStringWithLeadingZeros(birthinfo.getBirthDate().getMonth(), 2));
								writeElement(writer, null, "Day", Utils.getNumberAsStringWithLeadingZeros(birthinfo.getBirthDate().getDay(), 2));
							writer.writeEndElement();
						}
					}

					// the controlling person types were checked at export start (checkNoNationalCtrlgPersonType)
					writeElement( writer, null, "ControllingPersonType", Objects.nonNull(controllingPersonType.getCtrlgPersonType()) ? controllingPersonType.getCtrlgPersonType().value(): "");
					writer.writeEndElement();
				}
			}
		}
	}

	/**
	 * Writes the individual element to the stream using StAX API.
	 * The data is copied from the user input.
	 * 
	 * @param writer the XMLStreamWriter
	 * @param indi the Individual
	 * @throws XMLStreamException occurs if an error occurs writing to the document
	 */
	private void writeCAIndividual( XMLStreamWriter writer, PersonPartyType indi) throws XMLStreamException {

		writer.writeStartElement("Individual");
		
		List<CountryCodeType> resCodeList = indi.getResCountryCode();
		List<TINType> tinList = indi.getTIN();
		String individualID = "";
		// The last CA-issued TIN is the one written as IndividualIdentificationNumber. The Luhn
		// check only logs; it does not stop the export.
		for ( TINType tinType : tinList) {
			if ( Objects.nonNull(tinType) && CountryCodeType.CA.equals(tinType.getIssuedBy()) ) {
				individualID = tinType.getValue();
				if ( !LuhnCheckDigit.LUHN_CHECK_DIGIT.isValid(individualID) )
					logger.error("LUHN-check failed for: {}", individualID);
			}
		}
		
		// write whole tin information
		for ( int i=0; i<resCodeList.size(); i++ ) {
			writer.writeStartElement("ResidenceAndTINInformation");
				writeElement(writer, null, "ResidenceCountryCode", resCodeList.get(i) ); // write res country to make output valid against xsd
				writer.writeStartElement("IndividualTINInformation");
					TINType resTin = tinFromList(tinList, resCodeList.get(i), resCodeList.size());
					String tin = "3";
					if ( Objects.nonNull(resTin) ) {
						tin = Utils.getOrDefault(resTin.getValue(), "3"); // a TIN without number is reported with reason code 3
					}
					// resTin is non-null inside this branch, since a missing TIN keeps tin at "3".
					// Any value equal to 1, 2 or 3 is treated as a reason code rather than a TIN
					// number.
					if ( notNoReasonCode(tin)) {
						writer.writeStartElement("IndividualTIN");
						    writeElement( writer, null, "TIN", resTin.getValue() );
						    writeElement( writer, null, "TINIssueCountryCode", Objects.nonNull(resTin.getIssuedBy()) ? resTin.getIssuedBy() : resCodeList.get(i));
						writer.writeEndElement();
					} else {
						writeElement( writer, null, "NoTINReasonCode", tin);
					}

				writer.writeEndElement();
			writer.writeEndElement();
		}

		writeElement(writer, null, "IndividualIdentificationNumber", individualID);

		// The individual holder must have at least one name; only the first is used.
		NamePersonType name = indi.getName().get(0);
		writer.writeStartElement("AccountHolderName");
		    writeElement(writer, null, "IndividualNameType", Objects.nonNull(name.getNameType()) ? name.getNameType().value(): "");
		    writeElement(writer, null, "FirstName", Objects.nonNull(name.getFirstName()) ? name.getFirstName().getValue(): "");
		    List<NamePersonType.MiddleName> middleNameList = name.getMiddleName();
		    if (Objects.nonNull(middleNameList) && middleNameList.size() > 0)
		    	writeElement(writer, null, "MiddleName", middleNameList.get(0).getValue());
		    writeElement(writer, null, "LastName", Objects.nonNull(name.getLastName()) ? name.getLastName().getValue(): "");
		writer.writeEndElement();

		PersonPartyType.BirthInfo birthinfo = indi.getBirthInfo();
		// prevent abort = write only filled values
		if ( Objects.nonNull(birthinfo) && Objects.nonNull(birthinfo.getBirthDate()) ) {
		    writer.writeStartElement("AccountHolderBirthInformation");
		        writeElement(writer, null, "Year", Integer.toString(birthinfo.getBirthDate().getYear()));
		        writeElement(writer, null, "Month", Utils.getNumberAsStringWithLeadingZeros(birthinfo.getBirthDate().getMonth(), 2));
		        writeElement(writer, null, "Day", Utils.getNumberAsStringWithLeadingZeros(birthinfo.getBirthDate().getDay(), 2));
		    writer.writeEndElement();
		}

		writer.writeEndElement();
	}

	/**
	 * True for anything except the exact strings "1", "2" and "3", the values written as
	 * NoTINReasonCode. A blank string counts as a TIN here, so callers replace blanks before
	 * asking.
	 */
	private boolean notNoReasonCode(String tin) {
		return !("1".equals(tin) || "2".equals(tin) || "3".equals(tin));
	}
	
	private TINType tinFromList(List<TINType> tinList, CountryCodeType countryCodeType, int residences ) {
		// with a single residence, a TIN without issuing country is taken if no exact match exists
		TINType exact = tinFromList(tinList, countryCodeType);
		// The fallback applies only with exactly one residence country, because only then can a
		// TIN without an issuing country be attributed to it. With two or more residences, an
		// unmatched country gets reason code 3 from the caller.
		if ( !Objects.nonNull(exact) && (residences == 1) && !Objects.isNull(tinList) ) {
			for ( TINType tinType : tinList) {
				if ( Objects.nonNull(tinType) && Objects.isNull(tinType.getIssuedBy()) && StringUtils.isNotBlank(tinType.getValue()) ) {
					return tinType;
				}
			}
			return null;
		}
		return exact;
	}
	
	private OrganisationINType inFromList(List<OrganisationINType> tinList, CountryCodeType countryCodeType, int residences ) {
		// with a single residence, an IN without issuing country is taken if no exact match exists
		OrganisationINType exact = inFromList(tinList, countryCodeType);
		// Same rule as for individual TINs: a country-less, non-blank IN is used only when the
		// organisation has a single residence country.
		if ( !Objects.nonNull(exact) && (residences == 1) && !Objects.isNull(tinList) ) {
			for ( OrganisationINType tinType : tinList) {
				if ( Objects.nonNull(tinType) && Objects.isNull(tinType.getIssuedBy()) && StringUtils.isNotBlank(tinType.getValue()) ) {
					return tinType;
				}
			}
			return null;
		}
		return exact;
	}
	
	private TINType tinFromList(List<TINType> tinList, CountryCodeType countryCodeType ) {
		if (Objects.nonNull(tinList)) {
			for ( TINType tinType : tinList) {
				if ( Objects.nonNull(tinType) && countryCodeType.equals(tinType.getIssuedBy()) ) {
					return tinType;
				}
			}
		}
		return null;
	}
	
	private OrganisationINType inFromList(List<OrganisationINType> tinList, CountryCodeType countryCodeType ) {
		if (Objects.nonNull(tinList)) {
			for ( OrganisationINType tinType : tinList) {
				if ( Objects.nonNull(tinType) && countryCodeType.equals(tinType.getIssuedBy()) ) {
					return tinType;
				}
			}
		}
		return null;
	}
	
	/**
	 * Writes the ClientAccountNumber element to the stream using StAX API.
	 * Nothing is written for a missing account number.
	 * 
	 * @param writer the XMLStreamWriter
	 * @param fiAccountNumberType the FI account number CRS type
	 * @throws XMLStreamException occurs if an error occurs writing to the document
	 */
	private void writeClientAccountNumber( XMLStreamWriter writer, FIAccountNumberType fiAccountNumberType ) throws XMLStreamException {
		
		if (Objects.isNull(fiAccountNumberType)) {
			logger.error("Account report without account number, ClientAccountNumber omitted");
			return;
		}
		writer.writeStartElement("ClientAccountNumber");

			// AccountNumberType is optional, but a missing number object omits the whole
			// ClientAccountNumber block.
			writeElement( writer, null, "AccountNumber", fiAccountNumberType.getValue());
			if (Objects.nonNull(fiAccountNumberType.getAcctNumberType()))
				writeElement( writer, null, "AccountNumberType", fiAccountNumberType.getAcctNumberType().value());
		    // the three account flags are always written: Y if set, N otherwise
			writeElement( writer, null, "UndocumentedAccount", yesNo(fiAccountNumberType.isUndocumentedAccount()));
			writeElement( writer, null, "ClosedAccount", yesNo(fiAccountNumberType.isClosedAccount()));
			writeElement( writer, null, "DormantAccount", yesNo(fiAccountNumberType.isDormantAccount()));

	    writer.writeEndElement();
	}

	/** The schema flag value: Y for true, N for false or absent. */
	private static String yesNo(Boolean flag) {
		return Boolean.TRUE.equals(flag) ? "Y" : "N";
	}

	private boolean hasWritableAddress(List<AddressType> addressList) {
		return Objects.nonNull(firstWritableAddress(addressList));
	}

	// a transmitter account number applies only if at least one of its parts is non-blank
	private boolean hasAccountNumber(TransmitterAccountNumberType accountNumber) {
		// A part counts only when it is non-blank, so an account object that holds only blanks
		// writes nothing.
		return Objects.nonNull(accountNumber) && (
				StringUtils.isNotBlank(accountNumber.getNr4())
				|| StringUtils.isNotBlank(accountNumber.getTrust())
				|| StringUtils.isNotBlank(accountNumber.getBn15())
				|| StringUtils.isNotBlank(accountNumber.getBn9()));
	}

	// a RepID is never written with a blank value
	private boolean hasRepId(TransmitterRepIDType repId) {
		return Objects.nonNull(repId) && StringUtils.isNotBlank(repId.getRepID());
	}

	private AddressType firstWritableAddress(List<AddressType> addressList) {
		if (Objects.isNull(addressList)) return null;

		for (AddressType addressType : addressList) {
			if ( Objects.nonNull(addressType) && Objects.nonNull( addressType.getFixAddress() ) ) {
				return addressType;
			}
		}

		return null;
	}
	
	/**
	 * Writes the DocumentSpecification element to the stream using StAX API: the CA document type code
	 * mapped from the OECD doc type indicator, the document reference identifier and the corrected one.
	 * 
	 * @param writer the XMLStreamWriter
	 * @param docSpecType the doc spec of the record
	 * @throws XMLStreamException occurs if an error occurs writing to the document
	 */
	private void writeDocumentSpecification(
			XMLStreamWriter writer,
			DocSpecType docSpecType
			) throws XMLStreamException {
		
		writer.writeStartElement("DocumentSpecification");

        String docTypeCd = "";
		// Each OECD indicator maps to the same CA code in its plain and its 10-series form, e.g.
		// OECD_1 and OECD_11 both give "O". Any other value leaves the code blank, so
		// DocumentTypeCode is omitted.
		switch (docSpecType.getDocTypeIndic() ) {
			case OECD_10:
			case OECD_0:
				docTypeCd = "R";
				break;
			case OECD_11:
			case OECD_1:
				docTypeCd = "O";
				break;
			case OECD_12:
			case OECD_2:
				docTypeCd = "F";
				break;
			case OECD_13:
			case OECD_3:
				docTypeCd = "C";
				break;
			case OECD_A:
				docTypeCd = "A";
				break;
			default:
				break;
		}
        writeElement(writer, null, "DocumentTypeCode", docTypeCd);
        writeElement(writer, null, "DocumentReferenceIdentifier", docSpecType.getDocRefId());
		writeElement(writer, null, "CorrectedDocumentReferenceIdentifier", docSpecType.getCorrDocRefId());

		writer.writeEndElement();
	}
	
	/**
	 * Writes the T619 block.
	 *  
	 * @param writer the XMLStreamWriter
	 * @param subRefID submission reference identifier (free field) 
	 * @param summCnt count of summaries
	 * @param langCd as in language code
	 * @param trnName transmitter name line 1
	 * @param contactName contact name 
	 * @param contactAreaCd contact area code
	 * @param contactPhone contact phone number
	 * @param contactPhoneExt contact extension
	 * @param contactEmail contact email address
	 * @param contact2ndEmail secondary contact email address
	 * @param transCoutryCd transmitter country code
	 * @param transmitterAccountNumber the transmitter account number
	 * @param transmitterRepID the transmitter RepID
	 * @return always true
	 * @throws XMLStreamException occurs if an error occurs writing to the document
	 */
	public boolean writeT619(
			XMLStreamWriter writer,
			String subRefID,
			String summCnt,
			String langCd,
			String trnName,
			String contactName,
			String contactAreaCd,
			String contactPhone,
			String contactPhoneExt,
			String contactEmail,
			String contact2ndEmail,
			String transCoutryCd,
			TransmitterAccountNumberType transmitterAccountNumber,
			TransmitterRepIDType transmitterRepID ) throws XMLStreamException {

		boolean retVal = true;

		writer.writeStartElement("T619");

		// a real account number is written if present; otherwise, with a RepID, an empty
		// TransmitterAccountNumber element is written. The RepID is written whenever present.
	    if (hasAccountNumber(transmitterAccountNumber)) {
			writer.writeStartElement("TransmitterAccountNumber");
		        writeElement(writer, null, "nr4", transmitterAccountNumber.getNr4());
		        writeElement(writer, null, "trust", transmitterAccountNumber.getTrust());
		        writeElement(writer, null, "bn15", transmitterAccountNumber.getBn15());
		        writeElement(writer, null, "bn9", transmitterAccountNumber.getBn9());
		        writer.writeEndElement();
		} else if(hasRepId(transmitterRepID)) {
			writer.writeStartElement("TransmitterAccountNumber");
				// Writing empty characters puts the element into the document with no content
				// while only the RepID identifies the transmitter.
				writer.writeCharacters("");
				writer.writeEndElement();
		}
		if (hasRepId(transmitterRepID)) {
			writer.writeStartElement("TransmitterRepID");
				 writeElement(writer, null, "RepID", transmitterRepID.getRepID());
				 writer.writeEndElement();
		}


	    writeElement(writer, null, "sbmt_ref_id", subRefID);
	    writeElement(writer, null, "summ_cnt", summCnt);
	    writeElement(writer, null, "lang_cd", langCd);


	    // User data
	    if (StringUtils.isNotBlank(trnName)) {
		    writer.writeStartElement("TransmitterName");
			    // Transmitter name and contact name are cut to 35 characters, e-mail addresses to
			    // 60.
			    writeElement(writer, null, "l1_nm", StringUtils.left(trnName, 35) );
			    writer.writeEndElement();
		}

        writeElement(writer, null, "TransmitterCountryCode", transCoutryCd);

		// write CNTC only when at least one contact datum is filled
		if ( StringUtils.isNotBlank(contactName) || StringUtils.isNotBlank(contactAreaCd)
				|| StringUtils.isNotBlank(contactPhone) || StringUtils.isNotBlank(contactPhoneExt)
				|| StringUtils.isNotBlank(contactEmail) || StringUtils.isNotBlank(contact2ndEmail) ) {
			writer.writeStartElement("CNTC");
		        writeElement(writer, null, "cntc_nm", StringUtils.left(contactName, 35));
		        writeElement(writer, null, "cntc_area_cd", contactAreaCd);
		        writeElement(writer, null, "cntc_phn_nbr", contactPhone);
		        writeElement(writer, null, "cntc_extn_nbr", contactPhoneExt);
		        writeElement(writer, null, "cntc_email_area", StringUtils.left(contactEmail , 60));
		        writeElement(writer, null, "sec_cntc_email_area", StringUtils.left(contact2ndEmail, 60));
		    writer.writeEndElement();
		}

	    writer.writeEndElement();

		return retVal;
	}

	/** Records a written document reference identifier for the after-write check (see checkDocRefIds). */
	protected void logDocRefIds(String docRefId, String corrDocRefId, String kind) {
		writtenDocRefIds.add(new String[] {docRefId, corrDocRefId, kind});
	}
	/**
	 * A null DocSpec records nothing, so it never reaches the duplicate or year checks.
	 */
	private void logDocRefIds(DocSpecType docSpec, String kind) {
		if (Objects.nonNull(docSpec)) logDocRefIds(docSpec.getDocRefId(), docSpec.getCorrDocRefId(), kind);
	}

	/** Is there any filer contact data at all? A contact without data is not written to the document. */
	protected static boolean hasContent(ContactType5 contact) {
		if (Objects.isNull(contact)) return false;
		boolean mail = false;
		// Any one non-blank field is enough for the contact to be written. Blank e-mail entries
		// are then skipped by writeElement when the block is written.
		for (EmailLength1To60TextType e : contact.getContactEmailAddress())
			mail |= Objects.nonNull(e) && StringUtils.isNotBlank(e.getValue());
		return mail
				|| Objects.nonNull(contact.getContactName()) && StringUtils.isNotBlank(contact.getContactName().getValue())
				|| StringUtils.isNotBlank(contact.getContactPhoneAreaCode())
				|| StringUtils.isNotBlank(contact.getContactPhoneNumber())
				|| StringUtils.isNotBlank(contact.getContactPhoneExtensionNumber());
	}

}
