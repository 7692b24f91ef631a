/*
 * Streams CRS and FATCA report object trees to a StAX XMLStreamWriter one element at a time,
 * without building a document in memory. writeCRSOECD and writeFATCAOECD are the entry points:
 * each writes a root element and a MessageSpec, then walks bodies, reporting groups and account
 * reports. Each nested structure goes to its own write method, which opens an element, writes its
 * children in a fixed order and closes it again. Most structures have a CRS overload and a FATCA
 * overload that differ in the bound types and in the namespace URIs they write into. The reportFor
 * field is the only mutable state. It changes the root element, TIN attributes, AccountNumber
 * defaults, AccountAverage and Nationality output.
 */
package ch.section11.stream;

import ch.section11.tr.crs.AcctNumberTypeEnumType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CrsPaymentTypeEnumType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.MessageTypeEnumType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PaymentType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.fatcaxml2.AdditionalDataType;
import ch.section11.tr.fatcaxml2.CARRefType;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaAcctPoolReportTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import javafx.util.Pair;

import javax.xml.bind.JAXBElement;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseCRSStreamHelper extends BaseCRSCoreStreamHelper {
	
	/**
	 * Used only by writeControllingPerson, to warn when a controlling person type is dropped from
	 * the output.
	 */
	private final static Logger logger = LoggerFactory.getLogger(BaseCRSStreamHelper.class);

	/**
	 * Specify the country that the report is created for as some jurisdictions modify the basic CRS a bit and their
	 * schema is not 100% compatible. Defaults to CH.
	 * For example for Uruguay:
	 * <ul>
	 * <li>the root element gets its own namespaces and schema location</li>
	 * <li>TINs get the INType attribute</li>
	 * <li>missing attributes of the AccountNumber get defaults (AcctNumberType OECD_605, ClosedAccount = false,
	 * UndocumentedAccount = false, PreexistingAccount = true, TopBalanceAccount = false)</li>
	 * <li>AccountAverage is written besides AccountBalance</li>
	 * <li>the Nationality of individuals is left out</li>
	 * </ul>
	 */
	private CountryCodeType reportFor;

	/**
	 * Returns CH whenever the field is null, so the switch statements on this value never receive
	 * null; switching on a null enum would throw a NullPointerException.
	 */
	public CountryCodeType getReportFor() {
		if (isNull(reportFor))
			return CountryCodeType.CH;
		return reportFor;
	}
	/**
	 * Passing null brings back the CH default through getReportFor. The write methods read the
	 * value each time they run, so changing it between calls changes how later parts of the same
	 * document are written.
	 */
	public void setReportFor(CountryCodeType reportFor) {
		this.reportFor = reportFor;
	}
	
	/**
	 * Leaves reportFor unset, so output is written as for CH until setReportFor is called.
	 */
	public BaseCRSStreamHelper() {
    }

    /**
     * Writes a FATCA document: header and root, MessageSpec, then one ftc:FATCA element per
     * FatcaType, each holding its ReportingFI and ReportingGroups. A null payload still produces
     * the header and root element but no MessageSpec and no FATCA elements. The method returns
     * true on every path that does not throw.
     */
    public boolean writeFATCAOECD(final XMLStreamWriter writer, FATCAOECD payload) throws XMLStreamException {
    	// The header declares the sfa, stf, ftc, iso and xsi prefixes on the root. In a
    	// non-repairing StAX writer, writeStartElement(namespaceURI, localName) throws unless the
    	// URI is already bound to a prefix. The header must therefore come before any nested
    	// element written by URI.
    	writeFATCAHeader(writer);
    	
    	if (nonNull(payload)) {
    		MessageSpecType msgSpec = payload.getMessageSpec();
    		writeMessageSpec(writer, msgSpec);
    	}

    	// With a null payload the loop runs over an empty list, so a null payload and a payload
    	// with no FATCA entries produce the same body.
    	List<FatcaType> fatcaList = nonNull(payload) ? payload.getFATCA() : new ArrayList<FatcaType>();
    	for (FatcaType fatcaType : fatcaList) {
    		// Uses the single-argument writeStartElement with a literal prefixed name, so the ftc
    		// prefix is written as given and depends on the declaration made in writeFATCAHeader.
    		writer.writeStartElement("ftc:FATCA");

    		CorrectableReportOrganisationType reportingFI = fatcaType.getReportingFI();
    		// ReportingFI is written even when null, as an empty element, because
    		// writeCorrectableReportOrganisationType opens and closes its element before checking
    		// for null.
    		writeCorrectableReportOrganisationType(writer, "ReportingFI", reportingFI);

    		List<FatcaType.ReportingGroup> repGrp = fatcaType.getReportingGroup();
    		
    		for (FatcaType.ReportingGroup reportingGroup : repGrp) {
        		writer.writeStartElement("ftc:ReportingGroup");

        		// Sponsor and Intermediary appear only when set. This differs from ReportingFI,
        		// which is always written.
        		if (nonNull(reportingGroup.getSponsor()))
        			writeCorrectableReportOrganisationType(writer, "Sponsor", reportingGroup.getSponsor());
        		if (nonNull(reportingGroup.getIntermediary()))
        			writeCorrectableReportOrganisationType(writer, "Intermediary", reportingGroup.getIntermediary());

				// A nil report replaces the group's content. When getNilReport() is set, its
				// account reports and pool reports are skipped even if the lists contain entries.
				if (nonNull(reportingGroup.getNilReport())) {
					writeNILReport(writer, reportingGroup.getNilReport());
				} else {
					List<CorrectableAccountReportType> accRepList = reportingGroup.getAccountReport();
					// Account reports come before pool reports inside a group, whatever order they
					// had in the source object.
					for (CorrectableAccountReportType correctableAccountReportType : accRepList) {
						writeAccountReport(writer, correctableAccountReportType);
					}
					
					List<CorrectablePoolReportType> poolReportList = reportingGroup.getPoolReport();
					for (CorrectablePoolReportType correctablePoolReportType : poolReportList) {
						writePoolReport(writer, correctablePoolReportType);			
					}
				}
        		// Closes ReportingGroup; the next end element closes the surrounding ftc:FATCA.
        		writer.writeEndElement();
    		}
       		writer.writeEndElement();
    	}
    	
    	return true;
    }

    /**
     * Main entry point to write the entire CRS_OECD payload to the provided XMLStreamWriter. The root element
     * depends on the country the report is created for (see reportFor).
     * @param writer          The XMLStreamwriter to output the data to.
     * @param payload         The actual data to write to the writer.
     * @param writeCorrMessRefID Indicate if the CorrMessageRefId should be written in the DocSpec of the
     *                        reporting FI and the account reports.
     * @return                Always true.
     */
    public boolean writeCRSOECD(XMLStreamWriter writer, CRSOECD payload, boolean writeCorrMessRefID)
            throws XMLStreamException {
    	
        // Each branch opens the root element in its own way. The writeEndElement after the body is
        // shared by all of them, so every branch must leave exactly one root element open. UY gets
        // its own namespace set and schema location. DE and AT get a plain root with the version
        // from getCrsVersion. Any other country goes through writeOECDHeader.
        switch (getReportFor()) {
        case UY:
        	// Unlike DE and AT, the UY version attribute is the fixed string "2.0", not the value
        	// of getCrsVersion.
        	writer.writeStartElement("crs:CRS_OECD");



        	// The prefixes stf, cfc, xsi and crs are bound here so that later writeStartElement
        	// calls by namespace URI can resolve them. The schemaLocation attribute is written by
        	// the xsi URI and picks up the xsi prefix declared just above.
        	writer.writeNamespace("stf", "urn:oecd:ties:crsstf:v5");
        	writer.writeNamespace("cfc" ,"urn:oecd:ties:commontypesfatcacrs:v2");
            writer.writeNamespace("xsi" ,"http://www.w3.org/2001/XMLSchema-instance");
            writer.writeNamespace("crs", "urn:oecd:ties:crs:v2");
            writer.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation",
    				"urn:oecd:ties:crs:v2 CrsXML_v2.0_Domestico_2.2.xsd");
                writer.writeAttribute("version", "2.0");
        	break;

        // DE and AT currently produce identical output: a crs:CRS_OECD root with only a version
        // attribute and no namespace declarations from this method.
        case DE:
	        writer.writeStartElement("crs:CRS_OECD");
	        writer.writeAttribute("version", getCrsVersion());
	        break;

        case AT:
	        writer.writeStartElement("crs:CRS_OECD");
	        writer.writeAttribute("version", getCrsVersion());
	        break;
        default:
	        writeOECDHeader(writer);
	        break;
        }


        // With a null payload only the root element is written and then closed, with no
        // MessageSpec and no CrsBody.
        if (nonNull(payload)) {
            ch.section11.tr.crs.MessageSpecType msgSpec = payload.getMessageSpec();
            // Goes through the two-argument CRS overload, which writes the MessageSpec element and
            // its children in the namespace from getCRSNameSpace.
            writeMessageSpec(writer, msgSpec);

            List<CrsBodyType> crsBodyList = payload.getCrsBody();
            for (CrsBodyType crsBodyType : crsBodyList) {
            	writer.writeStartElement("crs:CrsBody");

                CorrectableOrganisationPartyType reportingFI = crsBodyType.getReportingFI();
                // The writeCorrMessRefID flag is passed to both the reporting FI and each account
                // report, so the same choice applies to every DocSpec in the document.
                writeReportingFI(writer, reportingFI, writeCorrMessRefID);
                
            	List<CrsBodyType.ReportingGroup> repGrpList = crsBodyType.getReportingGroup();
            	for (CrsBodyType.ReportingGroup reportingGroup : repGrpList) {
                	writer.writeStartElement("crs:ReportingGroup");

                	// Statistics are not collected on this path, because stats is null and
                	// collectStats is false. Callers that need statistics per residence country
                	// must call writeAccountReport themselves with a map.
                	List<ch.section11.tr.crs.CorrectableAccountReportType> accRepList = reportingGroup.getAccountReport();
                	for (ch.section11.tr.crs.CorrectableAccountReportType correctableAccountReportType : accRepList)
                        writeAccountReport(writer, correctableAccountReportType, null, false, writeCorrMessRefID);

                	writer.writeEndElement();
				}
            	writer.writeEndElement();
            }
        }

        // Closes whichever root element the switch above opened, for every branch.
        writer.writeEndElement();
        return true;
    }

	/**
	 * Opens the ftc:FATCA_OECD root and leaves it open for the message content that follows.
	 */
	public void writeFATCAHeader(XMLStreamWriter writer) throws XMLStreamException {
		// The XML declaration <?xml ...?> is not written here and has to be written by the caller
    	writer.writeStartElement("ftc:FATCA_OECD");
		// Declaring all prefixes on the root binds them for the whole document. Nested elements
		// written by URI then reuse these prefixes and need no declarations of their own.
		writer.writeNamespace("sfa", "urn:oecd:ties:stffatcatypes:v2");
    	writer.writeNamespace("stf", "urn:oecd:ties:stf:v4");
    	writer.writeNamespace("ftc", "urn:oecd:ties:fatca:v2");
    	writer.writeNamespace("iso", "urn:oecd:ties:isofatcatypes:v1");
    	writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    	writer.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation",
				"urn:oecd:ties:fatca:v2 FatcaXML_v2.0.xsd");
    	// The version attribute is a fixed "2.0" here, matching the FatcaXML_v2.0 schema named in
    	// schemaLocation.
    	writer.writeAttribute("version", "2.0");
	}

    /**
     * FATCA defaults: the MessageSpec element goes into the fatca URI, bound to ftc, and its
     * children into the stffatcatypes URI, bound to sfa.
     */
    public void writeMessageSpec(XMLStreamWriter writer, MessageSpecType msgSpec) throws XMLStreamException {
    	writeMessageSpec(writer, msgSpec, "urn:oecd:ties:stffatcatypes:v2", "urn:oecd:ties:fatca:v2", "MessageSpec", new ArrayList<String>());
    }
    
    /**
     * A null msgSpec still yields an empty start and end element pair. Otherwise the children are
     * written in a fixed order, and that order decides the document order. Unlike the CRS
     * overload, there is no MessageTypeIndic element.
     */
    public void writeMessageSpec(XMLStreamWriter writer, MessageSpecType msgSpec, 
    		String nameSpaceURI,  String nameSpaceURIStartElement, String startElementName,  ArrayList<String> errors) throws XMLStreamException {
    	writer.writeStartElement(nameSpaceURIStartElement,  startElementName);
    	if (nonNull(msgSpec)) {
    		// The timestamp is overwritten on the caller's object before it is written. Timestamp
    		// therefore always shows when the message was written, and the object keeps that new
    		// value afterwards.
    		msgSpec.setTimestamp(utils.now());
    		writeElement(writer, nameSpaceURI, "SendingCompanyIN", msgSpec.getSendingCompanyIN());
    		writeElement(writer, nameSpaceURI, "TransmittingCountry", msgSpec.getTransmittingCountry());
    		writeElement(writer, nameSpaceURI, "ReceivingCountry", msgSpec.getReceivingCountry());
    		writeElement(writer, nameSpaceURI, "MessageType", msgSpec.getMessageType());
    		writeElement(writer, nameSpaceURI, "Warning", msgSpec.getWarning());
    		writeElement(writer, nameSpaceURI, "Contact", msgSpec.getContact());
    		writeElement(writer, nameSpaceURI, "MessageRefId", msgSpec.getMessageRefId());
    		// Each correction reference gets its own CorrMessageRefId element; an empty list
    		// writes none.
    		List<String> corMsgIDs = msgSpec.getCorrMessageRefId();
    		for (String string : corMsgIDs) {
        		writeElement(writer, nameSpaceURI, "CorrMessageRefId", string);
    		}
    		writeElement(writer, nameSpaceURI, "ReportingPeriod", msgSpec.getReportingPeriod());
    		writeElement(writer, nameSpaceURI, "Timestamp", msgSpec.getTimestamp());
    	}
    	writer.writeEndElement();
    }

    /**
     * The shortest CRS overload writes the MessageSpec element and its children in
     * getCRSNameSpace, under the element name MessageSpec.
     */
    public void writeMessageSpec(XMLStreamWriter writer, ch.section11.tr.crs.MessageSpecType msgSpec) throws XMLStreamException {
    	writeMessageSpec(writer, msgSpec, getCRSNameSpace(), new ArrayList<String>());
    }
    
    /**
     * Uses the same namespace for the MessageSpec element and for its children.
     */
    public void writeMessageSpec(XMLStreamWriter writer, ch.section11.tr.crs.MessageSpecType msgSpec, 
    		String nameSpaceURI,  ArrayList<String> errors) throws XMLStreamException {
    	writeMessageSpec(writer, msgSpec, nameSpaceURI, nameSpaceURI, errors);
    }
    
    /**
     * Fixes the element name to MessageSpec and leaves the namespaces to the caller.
     */
    public void writeMessageSpec(XMLStreamWriter writer, ch.section11.tr.crs.MessageSpecType msgSpec, 
    		String nameSpaceURI, String nameSpaceURIStartElement,  ArrayList<String> errors) throws XMLStreamException {
    	writeMessageSpec(writer, msgSpec, nameSpaceURI, nameSpaceURIStartElement, "MessageSpec", errors);
    }
    
    /**
     * The CRS MessageSpec writer. It follows the same pattern as the FATCA one, including
     * overwriting the timestamp on the passed object. It adds MessageTypeIndic directly after
     * MessageRefId and before any CorrMessageRefId elements.
     */
    public void writeMessageSpec(XMLStreamWriter writer, ch.section11.tr.crs.MessageSpecType msgSpec, 
    		String nameSpaceURI, String nameSpaceURIStartElement, String startElementName,  ArrayList<String> errors) throws XMLStreamException {
    	writer.writeStartElement(nameSpaceURIStartElement,  startElementName);
    	if (nonNull(msgSpec)) {
    		msgSpec.setTimestamp(utils.now());
    		writeElement(writer, nameSpaceURI, "SendingCompanyIN", msgSpec.getSendingCompanyIN());
    		writeElement(writer, nameSpaceURI, "TransmittingCountry", msgSpec.getTransmittingCountry());
    		writeElement(writer, nameSpaceURI, "ReceivingCountry", msgSpec.getReceivingCountry());
    		writeElement(writer, nameSpaceURI, "MessageType", msgSpec.getMessageType());
    		writeElement(writer, nameSpaceURI, "Warning", msgSpec.getWarning());
    		writeElement(writer, nameSpaceURI, "Contact", msgSpec.getContact());
    		writeElement(writer, nameSpaceURI, "MessageRefId", msgSpec.getMessageRefId());
    		writeElement(writer, nameSpaceURI, "MessageTypeIndic", msgSpec.getMessageTypeIndic());
    		List<String> corMsgIDs = msgSpec.getCorrMessageRefId();
    		for (String string : corMsgIDs) {
        		writeElement(writer, nameSpaceURI, "CorrMessageRefId", string);
    		}
    		writeElement(writer, nameSpaceURI, "ReportingPeriod", msgSpec.getReportingPeriod());
    		writeElement(writer, nameSpaceURI, "Timestamp", msgSpec.getTimestamp());
    	}
    	writer.writeEndElement();
    }

    /**
     * Each enum overload unwraps value(), the schema string, and passes it to the String
     * writeElement together with the attributes. A null enum writes nothing at all, not even an
     * empty element.
     */
    public void writeElement(XMLStreamWriter writer, String nameSpace, String name,
    							FatcaAcctPoolReportTypeEnumType value, 
    							Pair<String, String>... attribs) throws XMLStreamException {
		if (nonNull(value))
			writeElement(writer, nameSpace, name, value.value(), attribs);
    }
    
    public void writeElement(XMLStreamWriter writer, String nameSpace, String name,
    							FatcaFilerCategoryEnumType value, 
    							Pair<String, String>... attribs) throws XMLStreamException {
		if (nonNull(value))
			writeElement(writer, nameSpace, name, value.value(), attribs);
    }
    
    public void writeElement(XMLStreamWriter writer, String nameSpace, String name,
    							CrsMessageTypeIndicEnumType value, 
    							Pair<String, String>... attribs) throws XMLStreamException {
		if (nonNull(value))
			writeElement(writer, nameSpace, name, value.value(), attribs);
    }
    /**
     * There are separate overloads for the CRS and the FATCA MessageTypeEnumType because the two
     * enums are unrelated types that one parameter type cannot cover.
     */
    public void writeElement(XMLStreamWriter writer, String nameSpace, String name,
			MessageTypeEnumType value, 
			Pair<String, String>... attribs) throws XMLStreamException {
    	if (nonNull(value))
		writeElement(writer, nameSpace, name, value.value(), attribs);
	}

    public void writeElement(XMLStreamWriter writer, String nameSpace, String name,
			ch.section11.tr.fatcaxml2.MessageTypeEnumType value, 
			Pair<String, String>... attribs) throws XMLStreamException {
		if (nonNull(value))
			writeElement(writer, nameSpace, name, value.value(), attribs);
	}

	/**
	 * Writes a CRS Payment element only when the payment is non-null. Type comes first and is
	 * written only when set, then PaymentAmnt. The amount is formatted with
	 * BigDecimal.toPlainString, so a value of 1E+3 is written as 1000, and 12.50 keeps its scale
	 * and is written as 12.50.
	 */
	public void writePayment(XMLStreamWriter writer, String nameSpace, String name, 
			PaymentType payment) throws XMLStreamException {
		if (nonNull(payment)) {
			writer.writeStartElement(nameSpace, name);
			if (nonNull(payment.getType()))
				writeElement(writer, nameSpace, "Type", payment.getType().value());
			// PaymentAmnt is omitted when either the amount object or its value is null, even if a
			// currency code is present. A null currency code means null is passed in place of the
			// currCode pair.
			if (nonNull(payment.getPaymentAmnt()) 
					&& nonNull(payment.getPaymentAmnt().getValue()))
				writeElement(writer, nameSpace, "PaymentAmnt", 
						payment.getPaymentAmnt().getValue().toPlainString(), 
						nonNull(payment.getPaymentAmnt().getCurrCode())
							? new Pair<String,String>("currCode", payment.getPaymentAmnt().getCurrCode().value())
							: null);
			writer.writeEndElement();
		}
	}
	
	/**
	 * The FATCA counterpart of writePayment. It hands the amount to writeMonAmntTypeElement, which
	 * applies the same value and currency rules as the CRS overload.
	 */
	public void writePayment(XMLStreamWriter writer, String nameSpace, String name, 
			ch.section11.tr.fatcaxml2.PaymentType payment) throws XMLStreamException {
		if (nonNull(payment)) {
			writer.writeStartElement(nameSpace, name);
			if (nonNull(payment.getType()))
				writeElement(writer, nameSpace, "Type", payment.getType().value());
			if (nonNull(payment.getPaymentAmnt()))
				writeMonAmntTypeElement(writer, nameSpace, "PaymentAmnt", payment.getPaymentAmnt());
			writer.writeEndElement();
		}
	}
	
	/**
	 * Writes nothing unless both the amount and its value are set. For example, a value of 250
	 * with currency code CHF becomes a single element with text 250 and a currCode attribute
	 * holding the enum's value() string.
	 */
	public void writeMonAmntTypeElement(XMLStreamWriter writer, String nameSpace, String name, 
			MonAmntType amntType) throws XMLStreamException {
		if (nonNull(amntType) && nonNull(amntType.getValue()))
			writeElement(writer, nameSpace, name, 
					amntType.getValue().toPlainString(), 
					nonNull(amntType.getCurrCode())
						? new Pair<String,String>("currCode", amntType.getCurrCode().value())
						: null);
	}
    
	/**
	 * As with the other enum overloads, a null country code writes no element, so list writers can
	 * pass entries without checking each one.
	 */
	public void writeElement(XMLStreamWriter writer, String nameSpace, String name,
			CountryCodeType value, Pair<String, String> ...attribs) throws XMLStreamException {
		if (nonNull(value)) 
			writeElement(writer, nameSpace, name, value.value(), attribs);
	}
	
	public void writeElement(XMLStreamWriter writer, String nameSpace, String name,
			ch.section11.tr.fatcaxml2.CountryCodeType value, Pair<String, String> ...attribs) throws XMLStreamException {
		if (nonNull(value)) 
			writeElement(writer, nameSpace, name, value.value(), attribs);
	}

	/**
	 * 
	 * @param writer
	 * @param docSpec
	 * @param nameSpaceURI The namespace in which the DocSpec element should be written.
	 * @param nameSpaceURIElements The name space in which the elements of DocSpec should be written.
	 * @param writeCorrMessRefID
	 * @throws XMLStreamException
	 */
	public void writeDocSpec(XMLStreamWriter writer, DocSpecType docSpec, String nameSpaceURI, String nameSpaceURIElements, boolean writeCorrMessRefID) throws XMLStreamException {
		// A null docSpec still produces an empty DocSpec element. Otherwise the order is
		// DocTypeIndic, DocRefId, optionally CorrMessageRefId, then CorrDocRefId. When the flag is
		// false, CorrMessageRefId is left out even if the object has a value. A missing
		// DocTypeIndic is passed on as a null value, not skipped here.
		writer.writeStartElement(nameSpaceURI, "DocSpec");
		if (nonNull(docSpec)) {
			writeElement(writer, nameSpaceURIElements, "DocTypeIndic", nonNull(docSpec.getDocTypeIndic()) ? docSpec.getDocTypeIndic().value() : null);
			writeElement(writer, nameSpaceURIElements, "DocRefId", docSpec.getDocRefId());

			if (writeCorrMessRefID) {
                writeElement(writer, nameSpaceURIElements, "CorrMessageRefId", docSpec.getCorrMessageRefId());
            }

			writeElement(writer, nameSpaceURIElements, "CorrDocRefId", docSpec.getCorrDocRefId());
		}
		writer.writeEndElement();
	}

	/**
	 * Same as the overload above, except that the children always go into the namespace from
	 * getSTFNameSpace. Only the DocSpec element itself uses nameSpaceURI.
	 */
	public void writeDocSpec(XMLStreamWriter writer, DocSpecType docSpec, String nameSpaceURI, boolean writeCorrMessRefID) throws XMLStreamException {
		writer.writeStartElement(nameSpaceURI, "DocSpec");
		if (nonNull(docSpec)) {
			writeElement(writer, getSTFNameSpace(), "DocTypeIndic", nonNull(docSpec.getDocTypeIndic()) ? docSpec.getDocTypeIndic().value() : null);
			writeElement(writer, getSTFNameSpace(), "DocRefId", docSpec.getDocRefId());

			if (writeCorrMessRefID) {
                writeElement(writer, getSTFNameSpace(), "CorrMessageRefId", docSpec.getCorrMessageRefId());
            }

			writeElement(writer, getSTFNameSpace(), "CorrDocRefId", docSpec.getCorrDocRefId());
		}
		writer.writeEndElement();
	}

	/**
	 * FATCA DocSpec: the element and all its children share one namespace. CorrMessageRefId is
	 * written on every call because this overload has no flag to turn it off.
	 */
	public void writeDocSpec(XMLStreamWriter writer, ch.section11.tr.fatcaxml2.DocSpecType docSpec, String nameSpaceURI) throws XMLStreamException {
		writer.writeStartElement(nameSpaceURI, "DocSpec");
		if (nonNull(docSpec)) {
			writeElement(writer, nameSpaceURI, "DocTypeIndic", nonNull(docSpec.getDocTypeIndic()) ? docSpec.getDocTypeIndic().value() : null);
			writeElement(writer, nameSpaceURI, "DocRefId", docSpec.getDocRefId());
			writeElement(writer, nameSpaceURI, "CorrMessageRefId", docSpec.getCorrMessageRefId());
			writeElement(writer, nameSpaceURI, "CorrDocRefId", docSpec.getCorrDocRefId());
		}
		writer.writeEndElement();
	}

	/**
	 * Unlike DocSpec, a null AddressFix writes nothing. When present, the nine children are
	 * written in a fixed order, from Street through CountrySubentity, all in the given namespace.
	 */
	public void writeFixAddress(XMLStreamWriter writer, String nameSpace, AddressFixType fix) throws XMLStreamException {
		if (nonNull(fix)) {
			writer.writeStartElement(nameSpace, "AddressFix");
			writeElement(writer, nameSpace, "Street", fix.getStreet());
			writeElement(writer, nameSpace, "BuildingIdentifier", fix.getBuildingIdentifier());
			writeElement(writer, nameSpace, "SuiteIdentifier", fix.getSuiteIdentifier());
			writeElement(writer, nameSpace, "FloorIdentifier", fix.getFloorIdentifier());
			writeElement(writer, nameSpace, "DistrictName", fix.getDistrictName());
			writeElement(writer, nameSpace, "POB", fix.getPOB());
			writeElement(writer, nameSpace, "PostCode", fix.getPostCode());
			writeElement(writer, nameSpace, "City", fix.getCity());
			writeElement(writer, nameSpace, "CountrySubentity", fix.getCountrySubentity());
			writer.writeEndElement();
		}	
	}
	
	/**
	 * The FATCA copy of the method above, with the same element order and the same null handling,
	 * bound to the fatcaxml2 AddressFixType.
	 */
	public void writeFixAddress(XMLStreamWriter writer, String nameSpace, ch.section11.tr.fatcaxml2.AddressFixType fix) throws XMLStreamException {
		if (nonNull(fix)) {
			writer.writeStartElement(nameSpace, "AddressFix");
			writeElement(writer, nameSpace, "Street", fix.getStreet());
			writeElement(writer, nameSpace, "BuildingIdentifier", fix.getBuildingIdentifier());
			writeElement(writer, nameSpace, "SuiteIdentifier", fix.getSuiteIdentifier());
			writeElement(writer, nameSpace, "FloorIdentifier", fix.getFloorIdentifier());
			writeElement(writer, nameSpace, "DistrictName", fix.getDistrictName());
			writeElement(writer, nameSpace, "POB", fix.getPOB());
			writeElement(writer, nameSpace, "PostCode", fix.getPostCode());
			writeElement(writer, nameSpace, "City", fix.getCity());
			writeElement(writer, nameSpace, "CountrySubentity", fix.getCountrySubentity());
			writer.writeEndElement();
		}	
	}

	/**
	 * Writes a FATCA organisation under the caller's element name (ReportingFI, Sponsor or
	 * Intermediary) in the fatca namespace. Residence countries, TINs, names and addresses go into
	 * stffatcatypes, while FilerCategory and DocSpec stay in the fatca namespace. A null
	 * organisation gives an empty element.
	 */
	public void writeCorrectableReportOrganisationType(XMLStreamWriter writer, String name, CorrectableReportOrganisationType reportingFI) throws XMLStreamException {
		writer.writeStartElement("urn:oecd:ties:fatca:v2", name);
		if (nonNull(reportingFI)) {
			writeFATCACountryCodeList(writer, "urn:oecd:ties:stffatcatypes:v2", "ResCountryCode", reportingFI.getResCountryCode());
			writeFATCATINTypeList(writer, "urn:oecd:ties:stffatcatypes:v2", "TIN", reportingFI.getTIN());
			writeFATCAOrganisationNameList(writer, "urn:oecd:ties:stffatcatypes:v2", "Name", reportingFI.getName());
			writeFATCAAddress(writer, "urn:oecd:ties:stffatcatypes:v2", "Address", reportingFI.getAddress());
			writeElement(writer, "urn:oecd:ties:fatca:v2", "FilerCategory", reportingFI.getFilerCategory());
			writeDocSpec(writer, reportingFI.getDocSpec(), "urn:oecd:ties:fatca:v2");
		}
		writer.writeEndElement();	
	}
	
	/**
	 * Writes the CRS ReportingFI. The element and most children go into nameSpaceURI; only the
	 * contents of each Address go into nameSpaceURIAddress. The order is ResCountryCode, IN, Name,
	 * Address, DocSpec. A null reportingFI gives an empty element.
	 */
	public void writeReportingFI(XMLStreamWriter writer, 
			CorrectableOrganisationPartyType reportingFI, String nameSpaceURI, String nameSpaceURIAddress, boolean writeCorrMessRefID) throws XMLStreamException {
    	writer.writeStartElement(nameSpaceURI, "ReportingFI");
        if (nonNull(reportingFI)) {
            writeCountryCodeList(writer, nameSpaceURI, "ResCountryCode", reportingFI.getResCountryCode());
            writeOrganisationINTypeList(writer, nameSpaceURI, "IN", reportingFI.getIN());
            writeOrganisationNameList(writer, nameSpaceURI, "Name", reportingFI.getName());
            writeAddress(writer, nameSpaceURI, nameSpaceURIAddress, "Address", reportingFI.getAddress());
            // The DocSpec element itself is in nameSpaceURI, but this overload writes its children
            // in the STF namespace.
            writeDocSpec(writer, reportingFI.getDocSpec(), nameSpaceURI, writeCorrMessRefID);
        }
        writer.writeEndElement();
	}
	
	/**
	 * Address content arrives as a mixed JAXBElement list, so the parts are first collected by
	 * local name and then written. The output order is always CountryCode, AddressFix,
	 * AddressFree, whatever order the source list had. If a name occurs more than once, the last
	 * occurrence wins. Null address entries are skipped, and a null list writes nothing.
	 */
	protected void writeAddress(XMLStreamWriter writer, String nameSpace, String nameSpaceAddress, String name,
			List<AddressType> addressList)
			throws XMLStreamException {
		if (nonNull(addressList)) {
			for (AddressType addressType : addressList) {
				if (nonNull(addressType)) {
					List<JAXBElement<?>> elements = addressType.getContent();
					AddressFixType fix = null;
					String freeAddress = null;
					String cc = null;
					for (JAXBElement<?> jaxbElement : elements) {
						// Matches on the local part only, so a part is recognised regardless of
						// which namespace the JAXB element carries.
						if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
							fix = (AddressFixType) jaxbElement.getValue();
						} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
							freeAddress = (String) jaxbElement.getValue();
						} else if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
							// The null check keeps name() from being called on a missing value.
							// The code unwraps the country with name(), where the enum writers
							// elsewhere use value().
							if (nonNull(jaxbElement.getValue()))
								cc = ((CountryCodeType)jaxbElement.getValue()).name();
						}
					}
					// The Address element itself goes into nameSpace, and its children go into
					// nameSpaceAddress. legalAddressType is added only when set and must be
					// written before any child element, as StAX attributes must be.
					writer.writeStartElement(nameSpace, "Address");
					if (nonNull(addressType.getLegalAddressType()))
						writer.writeAttribute("legalAddressType", addressType.getLegalAddressType().value());
					writeElement(writer, nameSpaceAddress, "CountryCode", cc);
					writeFixAddress(writer, nameSpaceAddress, fix);
					writeElement(writer, nameSpaceAddress, "AddressFree", freeAddress);
					writer.writeEndElement();
				}
			}
		}
	}
	
	/**
	 * Defaults the address child namespace to getCFCNameSpace.
	 */
	public void writeReportingFI(XMLStreamWriter writer, 
			CorrectableOrganisationPartyType reportingFI, String nameSpaceURI, boolean writeCorrMessRefID) throws XMLStreamException {
		writeReportingFI(writer, reportingFI, nameSpaceURI, getCFCNameSpace(), writeCorrMessRefID);
	}
	
	/**
	 * Defaults the element namespace to getCRSNameSpace; this is the overload writeCRSOECD uses.
	 */
	public void writeReportingFI(XMLStreamWriter writer, 
			CorrectableOrganisationPartyType reportingFI, boolean writeCorrMessRefID) throws XMLStreamException {
		writeReportingFI(writer, reportingFI, getCRSNameSpace(), writeCorrMessRefID);
	}
	
	/**
	 * FATCA address: the element and its children share one namespace. The element name comes from
	 * the caller, and the parts are collected in the same last-one-wins way as in the CRS version.
	 */
	protected void writeFATCAAddress(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.fatcaxml2.AddressType> addressList) throws XMLStreamException {
		if (nonNull(addressList)) {
			for (ch.section11.tr.fatcaxml2.AddressType addressType : addressList) {
				if (nonNull(addressType)) {
					List<JAXBElement<?>> elements = addressType.getContent();
					ch.section11.tr.fatcaxml2.AddressFixType fix = null;
					String freeAddress = null;
					String cc = null;
					for (JAXBElement<?> jaxbElement : elements) {
						if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
							fix = (ch.section11.tr.fatcaxml2.AddressFixType) jaxbElement.getValue();
						} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
							freeAddress = (String) jaxbElement.getValue();
						} else if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
							cc = ((ch.section11.tr.fatcaxml2.CountryCodeType)jaxbElement.getValue()).name();
						}
					}
					writer.writeStartElement(nameSpace, name);
					if (nonNull(addressType.getLegalAddressType()))
						writer.writeAttribute("legalAddressType", addressType.getLegalAddressType().value());
					writeElement(writer, nameSpace, "CountryCode", cc);
					writeFixAddress(writer, nameSpace, fix);
					writeElement(writer, nameSpace, "AddressFree", freeAddress);
					writer.writeEndElement();
				}
			}
		}
	}
	
	/**
	 * Used by the CRS individual and organisation writers, so their address contents always go
	 * into the CFC namespace.
	 */
	private void writeAddress(XMLStreamWriter writer, String nameSpace, String name,
			List<AddressType> addressList) throws XMLStreamException {
		
		writeAddress(writer, nameSpace, getCFCNameSpace(), name, addressList);
	}

	/**
	 * Writes one element per organisation name. A nameType attribute is added only when the entry
	 * has one; otherwise null is passed as the attribute pair.
	 */
	protected void writeFATCAOrganisationNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<NameOrganisationType> nameList) throws XMLStreamException {
		if (nonNull(nameList)) {
			for (NameOrganisationType nameOrganisationType : nameList) {
				writeElement(writer, 
						nameSpace, 
						name, 
						nameOrganisationType.getValue(), 
						nonNull(nameOrganisationType.getNameType()) ? new Pair<String, String>("nameType", nameOrganisationType.getNameType().value()) : null);
			}
		}
	}
	
	/**
	 * The CRS counterpart of writeFATCAOrganisationNameList, with the same per-entry element and
	 * optional nameType attribute.
	 */
	protected void writeOrganisationNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.crs.NameOrganisationType> nameList) throws XMLStreamException {
		if (nonNull(nameList)) {
			for (ch.section11.tr.crs.NameOrganisationType nameOrganisationType : nameList) {
				writeElement(writer, 
						nameSpace, 
						name, 
						nameOrganisationType.getValue(), 
						nonNull(nameOrganisationType.getNameType()) ? new Pair<String, String>("nameType", nameOrganisationType.getNameType().value()) : null);
			}
		}
	}
	
	/**
	 * Delegates each entry to writePersonName, which skips null entries, so a list containing
	 * nulls writes only the non-null names.
	 */
	protected void writePersonNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<NamePersonType> nameList) throws XMLStreamException {
		if (nonNull(nameList)) {
			for (NamePersonType namePersonType : nameList)
				writePersonName(writer, nameSpace, name, namePersonType);
		}
	}
	
	/**
	 * The FATCA counterpart of writePersonNameList, with the same delegation and null skipping.
	 */
	private void writeFATCAPersonNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.fatcaxml2.NamePersonType> nameList) throws XMLStreamException {
		if (nonNull(nameList)) {
			for (ch.section11.tr.fatcaxml2.NamePersonType namePersonType : nameList)
				writePersonName(writer, nameSpace, name, namePersonType);
		}
	}
	
	/**
	 * Writes a FATCA person name. The fixed order is PrecedingTitle, Title, FirstName, the
	 * MiddleName elements, NamePrefix, LastName, GenerationIdentifier, Suffix, GeneralSuffix.
	 * FirstName, NamePrefix and LastName are written only when their objects are set, and each
	 * carries an xnlNameType attribute only when that is set.
	 */
	private void writePersonName(XMLStreamWriter writer, String nameSpace, String name,
			ch.section11.tr.fatcaxml2.NamePersonType namePersonType) throws XMLStreamException {
		if (nonNull(namePersonType)) {
			writer.writeStartElement(nameSpace, name);
			// nameType must be written right after the start element, before any child, because
			// StAX does not accept attributes once content has been written.
			if(nonNull(namePersonType.getNameType()))
				writer.writeAttribute("nameType", namePersonType.getNameType().value());
			writeElement(writer, nameSpace, "PrecedingTitle", namePersonType.getPrecedingTitle());
			writeElement(writer, nameSpace, "Title", namePersonType.getTitle());
			if (nonNull(namePersonType.getFirstName()))
				writeElement(writer, nameSpace, "FirstName", namePersonType.getFirstName().getValue(),
						nonNull(namePersonType.getFirstName().getXnlNameType()) ? new Pair<String, String>("xnlNameType", namePersonType.getFirstName().getXnlNameType()) : null);
			
			writeFATCAMiddleNameList(writer, nameSpace, "MiddleName", namePersonType.getMiddleName());
			if (nonNull(namePersonType.getNamePrefix()))
				writeElement(writer, nameSpace, "NamePrefix", namePersonType.getNamePrefix().getValue(),
						nonNull(namePersonType.getNamePrefix().getXnlNameType()) ? new Pair<String, String>("xnlNameType", namePersonType.getNamePrefix().getXnlNameType()) : null);

			if (nonNull(namePersonType.getLastName()))
				writeElement(writer, nameSpace, "LastName", namePersonType.getLastName().getValue(),
						nonNull(namePersonType.getLastName().getXnlNameType()) ? new Pair<String, String>("xnlNameType", namePersonType.getLastName().getXnlNameType()) : null);
			
			writeElement(writer, nameSpace, "GenerationIdentifier", namePersonType.getGenerationIdentifier());
			writeElement(writer, nameSpace, "Suffix", namePersonType.getSuffix());
			writeElement(writer, nameSpace, "GeneralSuffix", namePersonType.getGeneralSuffix());
			writer.writeEndElement();
		}
	}
	
	/**
	 * The CRS person name writer. It keeps the same element order and the same attribute rules as
	 * the FATCA version above.
	 */
	private void writePersonName(XMLStreamWriter writer, String nameSpace, String name,
			NamePersonType namePersonType) throws XMLStreamException {
		if (nonNull(namePersonType)) {
			writer.writeStartElement(nameSpace, name);
			if(nonNull(namePersonType.getNameType()))
				writer.writeAttribute("nameType", namePersonType.getNameType().value());
			writeElement(writer, nameSpace, "PrecedingTitle", namePersonType.getPrecedingTitle());
			writeElement(writer, nameSpace, "Title", namePersonType.getTitle());
			if (nonNull(namePersonType.getFirstName()))
				writeElement(writer, nameSpace, "FirstName", namePersonType.getFirstName().getValue(),
						nonNull(namePersonType.getFirstName().getXnlNameType()) ? new Pair<String, String>("xnlNameType", namePersonType.getFirstName().getXnlNameType()) : null);
			
			writeMiddleNameList(writer, nameSpace, "MiddleName", namePersonType.getMiddleName());
			if (nonNull(namePersonType.getNamePrefix()))
				writeElement(writer, nameSpace, "NamePrefix", namePersonType.getNamePrefix().getValue(),
						nonNull(namePersonType.getNamePrefix().getXnlNameType()) ? new Pair<String, String>("xnlNameType", namePersonType.getNamePrefix().getXnlNameType()) : null);

			if (nonNull(namePersonType.getLastName()))
				writeElement(writer, nameSpace, "LastName", namePersonType.getLastName().getValue(),
						nonNull(namePersonType.getLastName().getXnlNameType()) ? new Pair<String, String>("xnlNameType", namePersonType.getLastName().getXnlNameType()) : null);
			
			writeElement(writer, nameSpace, "GenerationIdentifier", namePersonType.getGenerationIdentifier());
			writeElement(writer, nameSpace, "Suffix", namePersonType.getSuffix());
			writeElement(writer, nameSpace, "GeneralSuffix", namePersonType.getGeneralSuffix());
			writer.writeEndElement();
		}
	}
	
	/**
	 * Each middle name becomes its own MiddleName element, in list order; null entries are
	 * skipped. A person with two middle names therefore gets two sibling elements between
	 * FirstName and NamePrefix.
	 */
	protected void writeMiddleNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<NamePersonType.MiddleName> middleNameList) throws XMLStreamException {
		if (nonNull(middleNameList)) {
			for (NamePersonType.MiddleName middleName : middleNameList) {
				if (nonNull(middleName))
					writeElement(writer, nameSpace, name, middleName.getValue(),
							nonNull(middleName.getXnlNameType()) ? new Pair<String, String>("xnlNameType", middleName.getXnlNameType()) : null);
			}
		}
	}

	/**
	 * The FATCA counterpart of writeMiddleNameList, with the same per-entry elements and null
	 * skipping.
	 */
	private void writeFATCAMiddleNameList(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.fatcaxml2.NamePersonType.MiddleName> middleNameList) throws XMLStreamException {
		if (nonNull(middleNameList)) {
			for (ch.section11.tr.fatcaxml2.NamePersonType.MiddleName middleName : middleNameList) {
				if (nonNull(middleName))
					writeElement(writer, nameSpace, name, middleName.getValue(), 
							nonNull(middleName.getXnlNameType()) ? new Pair<String, String>("xnlNameType", middleName.getXnlNameType()) : null);
			}
		}
	}
	
	/**
	 * Null entries are skipped. The issuedBy attribute pair is passed only when set. The INType
	 * pair is built for every entry from getINType().
	 */
	protected void writeOrganisationINTypeList(XMLStreamWriter writer, String nameSpace, String name, List<OrganisationINType> inList)
			throws XMLStreamException {
		
		if (inList != null) {
			for (OrganisationINType organisationINType : inList) {
				if (isNull(organisationINType))
					continue;
					
				writeElement(writer, nameSpace, name, organisationINType.getValue(),
								    		nonNull(organisationINType.getIssuedBy()) 
											? new Pair<String, String>("issuedBy", organisationINType.getIssuedBy().value()) 
									        : null,
										    new Pair<String, String>("INType", organisationINType.getINType()));
			}
		}
	}
	
	/**
	 * FATCA TINs carry at most an issuedBy attribute; there is no INType attribute in this format.
	 */
	protected void writeFATCATINTypeList(XMLStreamWriter writer, String nameSpace, String name, 
			List<TINType> inList)
			throws XMLStreamException {
		
		if (nonNull(inList)) {
			for (TINType organisationINType : inList) {
				writeElement(writer, nameSpace, name, organisationINType.getValue(),
						    		nonNull(organisationINType.getIssuedBy()) 
									? new Pair<String, String>("issuedBy", organisationINType.getIssuedBy().value()) 
									: null);
			}
		}
	}
	
	/**
	 * Writes CRS TINs. For UY each TIN may carry both issuedBy and INType; for any other country
	 * only issuedBy is written. For example, a TIN with issuedBy CH and INType set gives two
	 * attributes under UY and only issuedBy otherwise.
	 */
	protected void writeTINTypeList(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.crs.TINType> tinList)
			throws XMLStreamException {

		if (nonNull(tinList)) {

			for (ch.section11.tr.crs.TINType tinType : tinList) {
				// The country is looked up per TIN, inside the loop, so the same reportFor setting
				// applies to every entry of one call.
				switch (getReportFor()) {
				case UY:
		             /* Uruguay additionally gets the INType attribute if it is set
	                 */
        			writeElement(writer, nameSpace, name, tinType.getValue(),
							nonNull(tinType.getIssuedBy()) ? new Pair<String, String>("issuedBy", tinType.getIssuedBy().value()) : null,
							nonNull(tinType.getINType()) ? new Pair<String, String>("INType", tinType.getINType()) : null);
				break;
				default:		 
				        writeElement(writer, nameSpace, name, tinType.getValue(),
							nonNull(tinType.getIssuedBy()) ? new Pair<String, String>("issuedBy", tinType.getIssuedBy().value()) : null);
				break;
				}
			}
		}
	}
	
	/**
	 * Null entries in the list write nothing, because the enum overload of writeElement checks for
	 * null. An empty or null list therefore produces no elements.
	 */
	protected void writeFATCACountryCodeList(XMLStreamWriter writer, String nameSpace, String name,
			List<ch.section11.tr.fatcaxml2.CountryCodeType> resCountryCodeList) throws XMLStreamException {
		if (nonNull(resCountryCodeList)) {
			for (ch.section11.tr.fatcaxml2.CountryCodeType countryCodeType : resCountryCodeList) {
				writeElement(writer, nameSpace, name, countryCodeType);
			}
		}
	}
	
	/**
	 * Used for both ResCountryCode and Nationality; each country becomes its own element, and null
	 * entries are dropped by the enum overload.
	 */
	protected void writeCountryCodeList(XMLStreamWriter writer, String nameSpace, String name, List<CountryCodeType> resCountryCodeList)
			throws XMLStreamException {
		if (nonNull(resCountryCodeList)) {
			for (CountryCodeType countryCodeType : resCountryCodeList)
				writeElement(writer, nameSpace, name, countryCodeType);
		}
	}

	/**
	 * Writes a FATCA pool report in the order DocSpec, AccountCount, AccountPoolReportType,
	 * PoolBalance. A missing count, type or balance is left out rather than written empty, but
	 * DocSpec is always present.
	 */
	private void writePoolReport(XMLStreamWriter writer, CorrectablePoolReportType correctablePoolReportType) throws XMLStreamException {
		if (nonNull(correctablePoolReportType)) {
			writer.writeStartElement("urn:oecd:ties:fatca:v2", "PoolReport");
			writeDocSpec(writer, correctablePoolReportType.getDocSpec(), "urn:oecd:ties:fatca:v2");
			if (nonNull(correctablePoolReportType.getAccountCount()))
				writeElement(writer, "urn:oecd:ties:fatca:v2", "AccountCount", correctablePoolReportType.getAccountCount().toString());
			writeElement(writer, "urn:oecd:ties:fatca:v2", "AccountPoolReportType", correctablePoolReportType.getAccountPoolReportType());
			writeMonAmntTypeElement(writer, "urn:oecd:ties:fatca:v2", "PoolBalance", correctablePoolReportType.getPoolBalance());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes a FATCA nil report as DocSpec followed by NoAccountToReport; a null report writes
	 * nothing.
	 */
	private void writeNILReport(XMLStreamWriter writer, CorrectableNilReportType nilReport) throws XMLStreamException {
		if (nonNull(nilReport)) {
			writer.writeStartElement("urn:oecd:ties:fatca:v2", "NilReport");
			writeDocSpec(writer, nilReport.getDocSpec(), "urn:oecd:ties:fatca:v2");
			writeElement(writer, "urn:oecd:ties:fatca:v2", "NoAccountToReport", nilReport.getNoAccountToReport());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes a FATCA account report in the order DocSpec, AccountNumber, AccountClosed,
	 * AccountHolder, SubstantialOwner, AccountBalance, Payment, CARRef, AdditionalData. Each
	 * optional part is skipped when null, and the parts keep this order when written.
	 */
	public void writeAccountReport(XMLStreamWriter writer, CorrectableAccountReportType correctableAccountReportType)
			throws XMLStreamException {
		if (nonNull(correctableAccountReportType)) {
			writer.writeStartElement("urn:oecd:ties:fatca:v2", "AccountReport");
			writeDocSpec(writer, correctableAccountReportType.getDocSpec(), "urn:oecd:ties:fatca:v2");
			if (nonNull(correctableAccountReportType.getAccountNumber()))
				writeElement(writer, "urn:oecd:ties:fatca:v2", "AccountNumber", correctableAccountReportType.getAccountNumber().getValue(),
						nonNull(correctableAccountReportType.getAccountNumber().getAcctNumberType()) ? new Pair<String, String>("AcctNumberType", correctableAccountReportType.getAccountNumber().getAcctNumberType().value()) : null);

			// AccountClosed is written as the text true or false only when the flag object is set;
			// a null flag omits the element.
			if (nonNull(correctableAccountReportType.isAccountClosed()))
				writeElement(writer, "urn:oecd:ties:fatca:v2", "AccountClosed", correctableAccountReportType.isAccountClosed().toString());
			
			// Both the individual and the organisation are written when both are set.
			// AcctHolderType follows them inside AccountHolder.
			if (nonNull(correctableAccountReportType.getAccountHolder())) {
				writer.writeStartElement("urn:oecd:ties:fatca:v2", "AccountHolder");
				writeIndividual(writer, correctableAccountReportType.getAccountHolder().getIndividual());
				writeOrganisation(writer, correctableAccountReportType.getAccountHolder().getOrganisation());
				FatcaAcctHolderTypeEnumType type = correctableAccountReportType.getAccountHolder().getAcctHolderType();
				if (nonNull(type))
					writeElement(writer, "urn:oecd:ties:fatca:v2", "AcctHolderType", type.value());
				writer.writeEndElement();
			}
			
			writeSubstantialOwnerList(writer, correctableAccountReportType.getSubstantialOwner());
			
			writeMonAmntTypeElement(writer, "urn:oecd:ties:fatca:v2", "AccountBalance", correctableAccountReportType.getAccountBalance());

			writeFATCAPaymentList(writer, correctableAccountReportType.getPayment());

			writeCARRef(writer, "urn:oecd:ties:fatca:v2", "CARRef", correctableAccountReportType.getCARRef());
			
			writeAdditionalData(writer, "urn:oecd:ties:fatca:v2", "AdditionalData", correctableAccountReportType.getAdditionalData());
			writer.writeEndElement();
		}
	}

	/**
	 * Write an account report of type CRS to the writer using the CRS namespace.
	 *
	 * @param writer         The XML stream writer to write to.
	 * @param correctableAccountReportType The account report element to write.
	 * @param stats          Map into which statistical values (number of account relations and paid interest
	 *                       per residence country) are collected.
	 * @param collectStats   Boolean to indicate if the statistics should indeed be collected.
	 * @param writeCorrMessRefID Boolean to indicate if CorrMessageRefId should be written in the DocSpec.
	 * @throws XMLStreamException If an error occurs during writing.
	 */
	public void writeAccountReport(XMLStreamWriter writer, ch.section11.tr.crs.CorrectableAccountReportType correctableAccountReportType,
								   HashMap<ReconKey, ReconData> stats, boolean collectStats,
								   boolean writeCorrMessRefID)
			throws XMLStreamException {
		// Uses getCRSNameSpace as the namespace for the report elements.
		writeAccountReport(writer, getCRSNameSpace(), correctableAccountReportType, stats, collectStats, writeCorrMessRefID);
	}

	/**
	 * Write an account report of type CRS to the writer.
	 *
	 * @param writer         The XML stream writer to write to.
	 * @param nameSpaceURI   The namespace uri to use when creating elements.
	 * @param correctableAccountReportType The account report element to write.
	 * @param stats          Map into which statistical values (number of account relations and paid interest
	 *                       per residence country) are collected.
	 * @param collectStats   Boolean to indicate if the statistics should indeed be collected.
	 * @param writeCorrMessRefID Boolean to indicate if CorrMessageRefId should be written in the DocSpec.
	 * @throws XMLStreamException If an error occurs during writing.
	 */
	public void writeAccountReport(XMLStreamWriter writer, String nameSpaceURI, 
			ch.section11.tr.crs.CorrectableAccountReportType correctableAccountReportType,
			HashMap<ReconKey, ReconData> stats, boolean collectStats,
			boolean writeCorrMessRefID)
			throws XMLStreamException {
		// Statistics are collected before anything is written, so a report counts even if writing
		// it later throws. The residence list is taken from the individual holder if there is one,
		// otherwise from the organisation; with neither, it stays null.
		if (nonNull(correctableAccountReportType)) {
			List<CountryCodeType> rcList = null;
				
			if (nonNull(correctableAccountReportType.getAccountHolder())
					&& nonNull(correctableAccountReportType.getAccountHolder().getIndividual())) {
				rcList = correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode();
			} else if (nonNull(correctableAccountReportType.getAccountHolder())
					&& nonNull(correctableAccountReportType.getAccountHolder().getOrganisation())) {
				rcList = correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode();
			}
			// Statistics are keyed by residence country only when exactly one is known. Otherwise
			// the MULTI key is used. For example, [DE] counts under the key for DE, while [DE,
			// FR], an empty list or no holder at all counts under MULTI.
			if (nonNull(stats) && collectStats) {
				ReconKey statsKey = ReconKey.MULTI;
				
				if (nonNull(rcList) && rcList.size() == 1) {
					statsKey = ReconKey.of(rcList.get(0));
				}
				ReconData statsValue = stats.get(statsKey);
				// The first report for a key creates its ReconData and stores it in the caller's
				// map; later reports for that key update the same object.
				if (isNull(statsValue)) {
					statsValue = new ReconData();
					statsValue.setCountryCode(statsKey);
					stats.put(statsKey, statsValue);
				}
				// Each call adds one account relation to the key, regardless of how many payments
				// the report has.
				statsValue.incrementNoOfAccountRelations();
				List<PaymentType> pList = correctableAccountReportType.getPayment();
				// Only CRS_502 payments with an amount value add to paid interest, converted with
				// doubleValue. For example, payments of 100.25 and 50 of that type add 150.25 in
				// total, in two calls, while other payment types are ignored.
				for (PaymentType p : pList) {
					if (nonNull(p)) {
						if (CrsPaymentTypeEnumType.CRS_502.equals(p.getType()) 
								&& nonNull(p.getPaymentAmnt()) 
								&& nonNull(p.getPaymentAmnt().getValue())) {
							statsValue.addPaidInterest(p.getPaymentAmnt().getValue().doubleValue());
						}
					}
				}
			}
			writer.writeStartElement(nameSpaceURI, "AccountReport");
			// The DocSpec element is in nameSpaceURI, and its children are written in the STF
			// namespace.
			writeDocSpec(writer, correctableAccountReportType.getDocSpec(), nameSpaceURI, writeCorrMessRefID);
			if (nonNull(correctableAccountReportType.getAccountNumber())) {
				// For UY every AccountNumber attribute is written, with defaults for missing ones.
				// For example, an account with only ClosedAccount true gets AcctNumberType
				// OECD_605, ClosedAccount true, UndocumentedAccount false, PreexistingAccount true
				// and TopBalanceAccount false.
				switch (getReportFor()) {
					case UY:
		                /* Uruguay gets all AccountNumber attributes; missing ones are written with defaults
		                 * (AcctNumberType = OECD_605, ClosedAccount = false, UndocumentedAccount = false,
		                 * PreexistingAccount = true, TopBalanceAccount = false)
		                 */
						writeElement(writer, nameSpaceURI, "AccountNumber", correctableAccountReportType.getAccountNumber().getValue(),
		                        nonNull(correctableAccountReportType.getAccountNumber().getAcctNumberType())
		                            ? new Pair<String, String>("AcctNumberType", correctableAccountReportType.getAccountNumber().getAcctNumberType().value())
		                            : new Pair<String, String>("AcctNumberType", AcctNumberTypeEnumType.OECD_605.value()),
								nonNull(correctableAccountReportType.getAccountNumber().isClosedAccount())
		                            ? new Pair<String, String>("ClosedAccount", correctableAccountReportType.getAccountNumber().isClosedAccount().toString())
		                            : new Pair<String, String>("ClosedAccount", "false"),  // default value is false
								nonNull(correctableAccountReportType.getAccountNumber().isUndocumentedAccount())
		                            ? new Pair<String, String>("UndocumentedAccount", correctableAccountReportType.getAccountNumber().isUndocumentedAccount().toString())
		                            : new Pair<String, String>("UndocumentedAccount", "false"), //default value is false
								nonNull(correctableAccountReportType.getAccountNumber().isPreexistingAccount())
	                                ? new Pair<String, String>("PreexistingAccount", correctableAccountReportType.getAccountNumber().isPreexistingAccount().toString())
	                                : new Pair<String, String>("PreexistingAccount", "true"), //default value is true
								nonNull(correctableAccountReportType.getAccountNumber().isTopBalanceAccount())
		                            ? new Pair<String, String>("TopBalanceAccount", correctableAccountReportType.getAccountNumber().isTopBalanceAccount().toString())
		                            : new Pair<String, String>("TopBalanceAccount", "false")  // default value is false
		                                                                                
						);
						break;

					// Outside UY, four attributes are considered: AcctNumberType, ClosedAccount,
					// UndocumentedAccount and DormantAccount. Each unset attribute is passed as
					// null instead of a default. PreexistingAccount and TopBalanceAccount are not
					// written here.
					default:
						writeElement(writer, nameSpaceURI, "AccountNumber", correctableAccountReportType.getAccountNumber().getValue(),
								nonNull(correctableAccountReportType.getAccountNumber().getAcctNumberType()) ? new Pair<String, String>("AcctNumberType", correctableAccountReportType.getAccountNumber().getAcctNumberType().value()) : null,
										nonNull(correctableAccountReportType.getAccountNumber().isClosedAccount()) ? new Pair<String, String>("ClosedAccount", correctableAccountReportType.getAccountNumber().isClosedAccount().toString()) : null,
												nonNull(correctableAccountReportType.getAccountNumber().isUndocumentedAccount()) ? new Pair<String, String>("UndocumentedAccount", correctableAccountReportType.getAccountNumber().isUndocumentedAccount().toString()) : null,
														nonNull(correctableAccountReportType.getAccountNumber().isDormantAccount()) ? new Pair<String, String>("DormantAccount", correctableAccountReportType.getAccountNumber().isDormantAccount().toString()) : null
								);
						break;
				}
			}
						
			// Both the individual and the organisation are written when both are set, followed by
			// AcctHolderType if present.
			if (nonNull(correctableAccountReportType.getAccountHolder())) {
				writer.writeStartElement(nameSpaceURI, "AccountHolder");
				writeIndividual(writer, correctableAccountReportType.getAccountHolder().getIndividual());
				writeOrganisation(writer, correctableAccountReportType.getAccountHolder().getOrganisation());
				CrsAcctHolderTypeEnumType type = correctableAccountReportType.getAccountHolder().getAcctHolderType();
				if (nonNull(type)) {
					writeElement(writer, nameSpaceURI, "AcctHolderType", type.value());
				}
				writer.writeEndElement();
			}
			
			// Controlling persons follow AccountHolder; a null or empty list writes nothing.
			writeControllingPersonList(writer, correctableAccountReportType.getControllingPerson(), getCRSNameSpace());
			
			// AccountBalance is written only when the value is set, formatted with toPlainString,
			// with currCode added only when known.
			if (nonNull(correctableAccountReportType.getAccountBalance())
					&& nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
				writeElement(writer, nameSpaceURI, "AccountBalance",
						correctableAccountReportType.getAccountBalance().getValue().toPlainString(),
						nonNull(correctableAccountReportType.getAccountBalance().getCurrCode())
						? new Pair<String,String>("currCode", correctableAccountReportType.getAccountBalance().getCurrCode().value())
								: null);
			}	
			
			/* AccountAverage is only written for Uruguay.
			*/
			if (CountryCodeType.UY.equals(getReportFor()) 
					&& nonNull(correctableAccountReportType.getAccountAverage()) 
					&& nonNull(correctableAccountReportType.getAccountAverage().getValue())) {
				writeElement(writer, nameSpaceURI, "AccountAverage", 
						correctableAccountReportType.getAccountAverage().getValue().toPlainString(),
						nonNull(correctableAccountReportType.getAccountAverage().getCurrCode())
						? new Pair<String,String>("currCode", correctableAccountReportType.getAccountAverage().getCurrCode().value())
								: null);
			}

			// Payments come last; each entry goes through writePayment, which writes nothing for
			// null entries.
			writePaymentList(writer, correctableAccountReportType.getPayment(), nameSpaceURI);
			
			writer.writeEndElement();
		}
	}
	
	/**
	 * Defaults the individual's namespace to getCRSNameSpace.
	 */
	private void writeIndividual(XMLStreamWriter writer, PersonPartyType indi) throws XMLStreamException {
		writeIndividual(writer, indi, getCRSNameSpace());
	}
	
	/**
	 * Writes the CRS Individual in the order ResCountryCode, TIN, Name, Address, Nationality,
	 * BirthInfo. The address goes through the private writeAddress, so its contents use the CFC
	 * namespace while everything else uses nameSpacePrefix.
	 */
	protected void writeIndividual(XMLStreamWriter writer, PersonPartyType indi, String nameSpacePrefix) throws XMLStreamException {
		if (nonNull(indi)) {
			writer.writeStartElement(nameSpacePrefix, "Individual");
			writeCountryCodeList(writer, nameSpacePrefix, "ResCountryCode", indi.getResCountryCode());
			writeTINTypeList(writer, nameSpacePrefix, "TIN", indi.getTIN());
			writePersonNameList(writer, nameSpacePrefix, "Name", indi.getName());
			writeAddress(writer, nameSpacePrefix, "Address", indi.getAddress());
			if (!CountryCodeType.UY.equals(getReportFor())) {  //Nationality is left out for Uruguay
				writeCountryCodeList(writer, nameSpacePrefix, "Nationality", indi.getNationality());
			}
			writeBirthInfo(writer, indi.getBirthInfo(), nameSpacePrefix);
			writer.writeEndElement();
		}
	}
	
	/**
	 * Writes a FATCA Individual: the element is in the fatca namespace and all its children are in
	 * stffatcatypes. Unlike the CRS version, Nationality is written for every country setting.
	 */
	private void writeIndividual(XMLStreamWriter writer,
			ch.section11.tr.fatcaxml2.PersonPartyType indi) throws XMLStreamException {
		if (nonNull(indi)) {
			writer.writeStartElement("urn:oecd:ties:fatca:v2", "Individual");
			writeFATCACountryCodeList(writer, "urn:oecd:ties:stffatcatypes:v2", "ResCountryCode", indi.getResCountryCode());
			writeFATCATINTypeList(writer, "urn:oecd:ties:stffatcatypes:v2", "TIN", indi.getTIN());
			writeFATCAPersonNameList(writer, "urn:oecd:ties:stffatcatypes:v2", "Name", indi.getName());
			writeFATCAAddress(writer, "urn:oecd:ties:stffatcatypes:v2", "Address", indi.getAddress());
			writeFATCACountryCodeList(writer, "urn:oecd:ties:stffatcatypes:v2", "Nationality", indi.getNationality());
			writeBirthInfo(writer, indi.getBirthInfo());
			writer.writeEndElement();
		}
	}

	/**
	 * Defaults the organisation's namespace to getCRSNameSpace.
	 */
	private void writeOrganisation(XMLStreamWriter writer,
			OrganisationPartyType orga) throws XMLStreamException {
		writeOrganisation(writer, orga, getCRSNameSpace());
	}
	
	/**
	 * Writes the CRS Organisation in the order ResCountryCode, IN, Name, Address; a null
	 * organisation writes nothing.
	 */
	protected void writeOrganisation(XMLStreamWriter writer,
			OrganisationPartyType orga, String nameSpacePrefix) throws XMLStreamException {
		if (nonNull(orga)) {
			writer.writeStartElement(nameSpacePrefix, "Organisation");
			writeCountryCodeList(writer, nameSpacePrefix, "ResCountryCode", orga.getResCountryCode());
			writeOrganisationINTypeList(writer, nameSpacePrefix, "IN", orga.getIN());
			writeOrganisationNameList(writer, nameSpacePrefix, "Name", orga.getName());
			writeAddress(writer, nameSpacePrefix, "Address", orga.getAddress());
			writer.writeEndElement();
		}
	}
	
	/**
	 * FATCA organisations carry TIN elements where CRS ones carry IN. The element is in the fatca
	 * namespace and its children are in stffatcatypes.
	 */
	private void writeOrganisation(XMLStreamWriter writer,
			ch.section11.tr.fatcaxml2.OrganisationPartyType orga) throws XMLStreamException {
		if (nonNull(orga)) {
			writer.writeStartElement("urn:oecd:ties:fatca:v2", "Organisation");
			writeFATCACountryCodeList(writer, "urn:oecd:ties:stffatcatypes:v2", "ResCountryCode", orga.getResCountryCode());
			writeFATCATINTypeList(writer, "urn:oecd:ties:stffatcatypes:v2", "TIN", orga.getTIN());
			writeFATCAOrganisationNameList(writer, "urn:oecd:ties:stffatcatypes:v2", "Name", orga.getName());
			writeFATCAAddress(writer, "urn:oecd:ties:stffatcatypes:v2", "Address", orga.getAddress());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes one AdditionalItem per non-null entry, each with ItemName then ItemContent; null
	 * items are skipped. The wrapper is written even when the item list is empty, provided
	 * additionalData itself is set.
	 */
	private void writeAdditionalData(XMLStreamWriter writer, String nameSpace, String name, AdditionalDataType additionalData) throws XMLStreamException {
		if (nonNull(additionalData)) {
			writer.writeStartElement(nameSpace, "AdditionalData");
			List<AdditionalDataType.AdditionalItem> items = additionalData.getAdditionalItem();
			for (AdditionalDataType.AdditionalItem additionalItem : items) {
				if (nonNull(additionalItem)) {
					writer.writeStartElement(nameSpace, "AdditionalItem");
					writeElement(writer, nameSpace, "ItemName", additionalItem.getItemName());
					writeElement(writer, nameSpace, "ItemContent", additionalItem.getItemContent());
					writer.writeEndElement();
				}
			}
			writer.writeEndElement();
		}
	}

	/**
	 * Writes the three pool report references in a fixed order: reporting FI identifier,
	 * MessageRefId, DocRefId.
	 */
	private void writeCARRef(XMLStreamWriter writer, String nameSpace, String name, CARRefType carRef) throws XMLStreamException {
		if (nonNull(carRef)) {
			writer.writeStartElement(nameSpace, "CARRef");
			writeElement(writer, nameSpace, "PoolReportReportingFIGIIN", carRef.getPoolReportReportingFIGIIN());
			writeElement(writer, nameSpace, "PoolReportMessageRefId", carRef.getPoolReportMessageRefId());
			writeElement(writer, nameSpace, "PoolReportDocRefId", carRef.getPoolReportDocRefId());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes the CRS BirthInfo with all children in namingPrefix. CountryInfo is written only when
	 * set, and holds CountryCode followed by FormerCountryName.
	 */
	protected void writeBirthInfo(XMLStreamWriter writer, PersonPartyType.BirthInfo birthInfo, 
			String namingPrefix) throws XMLStreamException {
		if (nonNull(birthInfo)) {
			writer.writeStartElement(namingPrefix, "BirthInfo");
			writeElement(writer, namingPrefix, "BirthDate", birthInfo.getBirthDate());
			writeElement(writer, namingPrefix, "City", birthInfo.getCity());
			writeElement(writer, namingPrefix, "CitySubentity", birthInfo.getCitySubentity());
			if (nonNull(birthInfo.getCountryInfo())) {
				writer.writeStartElement(namingPrefix, "CountryInfo");
				writeElement(writer, namingPrefix, "CountryCode", birthInfo.getCountryInfo().getCountryCode());
				writeElement(writer, namingPrefix, "FormerCountryName", birthInfo.getCountryInfo().getFormerCountryName());
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
	}
	
	/**
	 * The FATCA BirthInfo with the same structure, written entirely in the stffatcatypes
	 * namespace.
	 */
	private void writeBirthInfo(XMLStreamWriter writer, ch.section11.tr.fatcaxml2.PersonPartyType.BirthInfo birthInfo) throws XMLStreamException {
		if (nonNull(birthInfo)) {
			writer.writeStartElement("urn:oecd:ties:stffatcatypes:v2", "BirthInfo");
			writeElement(writer, "urn:oecd:ties:stffatcatypes:v2", "BirthDate", birthInfo.getBirthDate());
			writeElement(writer, "urn:oecd:ties:stffatcatypes:v2", "City", birthInfo.getCity());
			writeElement(writer, "urn:oecd:ties:stffatcatypes:v2", "CitySubentity", birthInfo.getCitySubentity());
			if (nonNull(birthInfo.getCountryInfo())) {
				writer.writeStartElement("urn:oecd:ties:stffatcatypes:v2", "CountryInfo");
				writeElement(writer, "urn:oecd:ties:stffatcatypes:v2", "CountryCode", birthInfo.getCountryInfo().getCountryCode());
				writeElement(writer, "urn:oecd:ties:stffatcatypes:v2", "FormerCountryName", birthInfo.getCountryInfo().getFormerCountryName());
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
	}

	/**
	 * Passes each entry on to writeControllingPerson, which skips null entries; a null list writes
	 * nothing.
	 */
	protected void writeControllingPersonList(XMLStreamWriter writer, List<ControllingPersonType> controllingPersonList, String nameSpacePrefix) throws XMLStreamException {
		if (nonNull(controllingPersonList)) {
			for (ControllingPersonType controllingPersonType : controllingPersonList) {
				writeControllingPerson(writer, controllingPersonType, nameSpacePrefix);	
			}
		}
	}

	/**
	 * Passes each substantial owner on to writeSubstantialOwner, which skips null entries.
	 */
	private void writeSubstantialOwnerList(XMLStreamWriter writer, List<SubstantialOwnerType> substOwnerList) throws XMLStreamException {
		if (nonNull(substOwnerList)) {
			for (SubstantialOwnerType substOwner : substOwnerList) {
				writeSubstantialOwner(writer, substOwner);	
			}
		}		
	}

	/**
	 * A substantial owner may hold an individual, an organisation or both; each is written only
	 * when set.
	 */
	private void writeSubstantialOwner(XMLStreamWriter writer,
			SubstantialOwnerType substOwner) throws XMLStreamException {
		if (nonNull(substOwner)) {
			writer.writeStartElement("urn:oecd:ties:fatca:v2", "SubstantialOwner");
			writeIndividual(writer, substOwner.getIndividual());
			writeOrganisation(writer, substOwner.getOrganisation());
			writer.writeEndElement();
		}
	}

	/**
	 * Writes the individual first, then CtrlgPersonType. The type is written only when set and
	 * isOECD() is true for it.
	 */
	private void writeControllingPerson(XMLStreamWriter writer, ControllingPersonType controllingPersonType, String nameSpacePrefix) throws XMLStreamException {
		if (nonNull(controllingPersonType)) {
			writer.writeStartElement(nameSpacePrefix, "ControllingPerson");
			writeIndividual(writer, controllingPersonType.getIndividual(), nameSpacePrefix);
			if (nonNull(controllingPersonType.getCtrlgPersonType())) {
				if (controllingPersonType.getCtrlgPersonType().isOECD()) {
					writeElement(writer, nameSpacePrefix, "CtrlgPersonType", controllingPersonType.getCtrlgPersonType().value());
				} else {
					logger.warn("Controlling person type {} is not part of the OECD CRS schema and was left out of the report; it is only valid in the Finnish national format.", controllingPersonType.getCtrlgPersonType().value());
				}
			}
			writer.writeEndElement();
		}
	}
	
	/**
	 * Each payment becomes one Payment element in nameSpacePrefix; null entries write nothing
	 * through writePayment.
	 */
	protected void writePaymentList(XMLStreamWriter writer, List<PaymentType> paymentList, String nameSpacePrefix) throws XMLStreamException {
		if (nonNull(paymentList)) {
			for (PaymentType paymentType : paymentList) {
				writePayment(writer, nameSpacePrefix, "Payment", paymentType);
			}
		}
	}

	/**
	 * FATCA payments are always written in the fatca namespace; a null list writes nothing.
	 */
	private void writeFATCAPaymentList(XMLStreamWriter writer, List<ch.section11.tr.fatcaxml2.PaymentType> paymentList) throws XMLStreamException {
		if (nonNull(paymentList)) {
			for (ch.section11.tr.fatcaxml2.PaymentType paymentType : paymentList)
				writePayment(writer, "urn:oecd:ties:fatca:v2", "Payment", paymentType);
		}
	}
}
