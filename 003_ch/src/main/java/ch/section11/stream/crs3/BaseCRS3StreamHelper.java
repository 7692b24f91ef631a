/*
 * Serialises an in-memory CRS_OECD object tree into CRS XML through a caller-supplied StAX writer,
 * producing either the 2.0 or the 3.0 layout depending on the configured CRS version. Output
 * starts at writeCRSOECD, which writes the root and message header and then walks bodies,
 * reporting groups and account reports; each nested object has its own write method that opens its
 * element, writes its children in schema order and closes it. Two shared settings steer every
 * method: the report-for country, where UY adds or defaults several fields, and isCrs3Output(),
 * which gates the 3.0-only elements. Callers must keep start and end calls balanced, so each
 * method closes exactly the elements it opens.
 */
package ch.section11.stream.crs3;

import ch.section11.stream.BaseCRSCoreStreamHelper;
import ch.section11.stream.ReconData;
import ch.section11.stream.ReconKey;
import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CrsPaymentTypeEnumType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.EquityInterestTypeEnumType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.MessageTypeEnumType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javafx.util.Pair;

import javax.xml.bind.JAXBElement;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes OECD CRS XML (v2.0 or v3.0) from marshalled classes with a stream writer.
 */
public class BaseCRS3StreamHelper extends BaseCRSCoreStreamHelper{
  private static final Logger logger = LoggerFactory.getLogger(BaseCRS3StreamHelper.class);

  /**
   * Target country that switches on country-specific output; left null it is read as CH through
   * getReportFor().
   */
  private CountryCodeType reportFor;

  /**
   * Every country check in this class goes through this getter rather than the field, so the
   * switch statements never see null; an unset value selects the default (non-UY) layout.
   */
  public CountryCodeType getReportFor() {
    if (Objects.isNull(reportFor)){
      return CountryCodeType.CH;
    }
    return reportFor;
  }

  public void setReportFor(CountryCodeType reportFor) {
    this.reportFor = reportFor;
  }

  /**
   * Writes one complete document: root element, MessageSpec, then each CrsBody with its
   * ReportingFI and its ReportingGroups of AccountReports. The flag decides whether
   * CorrMessageRefId is written inside each DocSpec. Always returns true; failures surface only as
   * XMLStreamException.
   */
  public boolean writeCRSOECD(XMLStreamWriter writer, CRSOECD payload, boolean writeCorrMessRefID) throws XMLStreamException {
    // UY declares its own root with the crs, stf, cfc and xsi prefixes and a schema location
    // chosen by CRS version; every other country delegates the header to writeOECDHeader.
    switch (getReportFor()){
      case UY:
        // The qualified name is passed as a literal string, so the "crs" prefix is bound by the
        // writeNamespace calls that follow rather than resolved by the writer.
        writer.writeStartElement("crs:CRS_OECD");
        writer.writeNamespace("stf", "urn:oecd:ties:crsstf:v5");
        writer.writeNamespace("cfc", "urn:oecd:ties:commontypesfatcacrs:v2");
        writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        if (isCrs3Output()) {
          writer.writeNamespace("crs", "urn:oecd:ties:crs:v3");
          // The 3.0 and 2.0 branches differ in the crs namespace URI, the schema file named in
          // xsi:schemaLocation and the version attribute, and these three must change together.
          writer.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation", "urn:oecd:ties:crs:v3 CrsXML_v3.0_Domestico_v3.0.xsd");
          writer.writeAttribute("version", "3.0");
        } else {
          writer.writeNamespace("crs", "urn:oecd:ties:crs:v2");
          writer.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation", "urn:oecd:ties:crs:v2 CrsXML_v2.0_Domestico_2.2.xsd");
          writer.writeAttribute("version", "2.0");
        }
        break;
      default:
        writeOECDHeader(writer);
        break;
    }

    // A null payload still produces a well-formed but empty root, because the closing
    // writeEndElement below runs either way.
    if (Objects.nonNull(payload)){
      MessageSpecType msgSpec = payload.getMessageSpec();
      writeMessageSpec(writer, msgSpec);

      List<CrsBodyType> crsBodyList = payload.getCrsBody();
      for (CrsBodyType crsBodyType : crsBodyList) {
        writer.writeStartElement("crs:CrsBody");

        CorrectableOrganisationPartyType reportingFI = crsBodyType.getReportingFI();
        writeReportingFI(writer, reportingFI, writeCorrMessRefID);

        List<CrsBodyType.ReportingGroup> repGrpList = crsBodyType.getReportingGroup();
        for (CrsBodyType.ReportingGroup reportingGroup : repGrpList) {
          writer.writeStartElement("crs:ReportingGroup");
          List<CorrectableAccountReportType> accRepList = reportingGroup.getAccountReport();
          for (CorrectableAccountReportType correctableAccountReportType : accRepList) {
            // No statistics map is passed and collection is off, so account reports written
            // through this path leave no reconciliation data.
            writeAccountReport(writer, correctableAccountReportType, null, false, writeCorrMessRefID);
          }
          writer.writeEndElement();
        }

        writer.writeEndElement();
      }

    }

    // Closes the root element; it must come after all bodies so they stay nested inside it.
    writer.writeEndElement();
    return true;
  }

  /**
   * Convenience entry that writes MessageSpec and its children in the CRS namespace and supplies a
   * fresh error list.
   */
  public void writeMessageSpec(XMLStreamWriter writer, MessageSpecType msgSpec) throws XMLStreamException {
  	writeMessageSpec(writer, msgSpec, getCRSNameSpace(), new ArrayList<String>());
  }

  /**
   * Any version string other than "3.0" (compared case-insensitively), including null, gives 2.0
   * output, since equalsIgnoreCase returns false for null.
   */
  protected boolean isCrs3Output() {
    return "3.0".equalsIgnoreCase(getCrsVersion());
  }
  
  /**
   * Uses the same namespace for the MessageSpec element and for its children.
   */
  public void writeMessageSpec(XMLStreamWriter writer, MessageSpecType msgSpec, String nameSpaceURI, ArrayList<String> errors) throws XMLStreamException {
    writeMessageSpec(writer, msgSpec, nameSpaceURI, nameSpaceURI, errors);
  }

  /**
   * Fixes the element name to "MessageSpec" while keeping the two namespaces separate.
   */
  public void writeMessageSpec(XMLStreamWriter writer, MessageSpecType msgSpec, String nameSpaceURI, String nameSpaceURIStartElement, ArrayList<String> errors) throws XMLStreamException {
    writeMessageSpec(writer, msgSpec, nameSpaceURI, nameSpaceURIStartElement,"MessageSpec", errors);
  }

  /**
   * Writes the message header: the wrapper element goes into nameSpaceURIStartElement, every child
   * into nameSpaceURI, and children appear in fixed schema order. A null msgSpec yields an empty
   * wrapper.
   */
  public void writeMessageSpec(XMLStreamWriter writer, MessageSpecType msgSpec, String nameSpaceURI, String nameSpaceURIStartElement, String startElementName, ArrayList<String> errors) throws XMLStreamException {
  	writer.writeStartElement(nameSpaceURIStartElement, startElementName);
  	
    if (Objects.nonNull(msgSpec)) {
    	// Overwrites the caller's timestamp with the value from utils.now() before writing, so the
    	// object passed in is changed as a side effect, and a supplied timestamp never reaches the
    	// output.
    	msgSpec.setTimestamp(utils.now());
    	
      writeElement(writer, nameSpaceURI, "SendingCompanyIN", msgSpec.getSendingCompanyIN());
      writeElement(writer, nameSpaceURI, "TransmittingCountry", msgSpec.getTransmittingCountry());
      writeElement(writer, nameSpaceURI, "ReceivingCountry", msgSpec.getReceivingCountry());
      writeElement(writer, nameSpaceURI, "MessageType", msgSpec.getMessageType());
      writeElement(writer, nameSpaceURI, "Warning", msgSpec.getWarning());
      writeElement(writer, nameSpaceURI, "Contact", msgSpec.getContact());
      writeElement(writer, nameSpaceURI, "MessageRefId", msgSpec.getMessageRefId());
      writeElement(writer, nameSpaceURI, "MessageTypeIndic", msgSpec.getMessageTypeIndic());
  	  // One CorrMessageRefId element is written per list entry, in list order; an empty list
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
   * Enum overload that writes the enum's schema value; a null enum writes nothing, and the string
   * overload is not called at all.
   */
  public void writeElement(XMLStreamWriter writer, String nameSpace, String name, CrsMessageTypeIndicEnumType value, Pair<String, String>...attribs) throws XMLStreamException {
    if (Objects.nonNull(value)){
      writeElement(writer, nameSpace, name, value.value(), attribs);
    }
  }

  /**
   * Same null-skipping pattern as the overload above, for the message type enum.
   */
  public void writeElement(XMLStreamWriter writer, String nameSpace, String name, MessageTypeEnumType value, Pair<String, String>...attribs) throws XMLStreamException {
    if (Objects.nonNull(value)){
      writeElement(writer, nameSpace, name, value.value(), attribs);
    }
  }

  /**
   * Writes one payment as a wrapper with Type and PaymentAmnt; a null payment writes nothing, and
   * a missing type or amount drops only that child.
   */
  public void writePayment(XMLStreamWriter writer, String nameSpace, String name, PaymentType payment) throws XMLStreamException {
    if (Objects.nonNull(payment)){
      writer.writeStartElement(nameSpace, name);
      if(Objects.nonNull(payment.getType())){
        writeElement(writer, nameSpace, "Type", payment.getType().value());
      }
      if (Objects.nonNull(payment.getPaymentAmnt()) && Objects.nonNull(payment.getPaymentAmnt().getValue())){
        // toPlainString keeps the amount out of exponent notation: a BigDecimal of 1E+3 is written
        // as "1000", not "1E+3". When no currency code is set, null is passed in place of the
        // currCode attribute pair.
        writeElement(writer, nameSpace, "PaymentAmnt", payment.getPaymentAmnt().getValue().toPlainString(), Objects.nonNull(payment.getPaymentAmnt().getCurrCode()) ? new Pair<>("currCode", payment.getPaymentAmnt().getCurrCode().value()) : null);
      }
      writer.writeEndElement();
    }
  }

  /**
   * Writes the country code's schema value; a null code writes no element.
   */
  public void writeElement(XMLStreamWriter writer, String nameSpace, String name, CountryCodeType value, Pair<String, String>...attribs) throws XMLStreamException {
    if (Objects.nonNull(value)){
      writeElement(writer, nameSpace, name, value.value(), attribs);
    }
  }


  /**
   * Writes DocSpec in nameSpaceURI with all its children in the STF namespace. CorrMessageRefId is
   * written only when writeCorrMessRefID is true; CorrDocRefId is always passed on. A null docSpec
   * still yields an empty DocSpec element.
   */
  public void writeDocSpec(XMLStreamWriter writer, DocSpecType docSpec, String nameSpaceURI, boolean writeCorrMessRefID) throws XMLStreamException {
    writer.writeStartElement(nameSpaceURI, "DocSpec");
    if (Objects.nonNull(docSpec)){
      // A null DocTypeIndic is passed on as a null string rather than dereferenced.
      writeElement(writer, getSTFNameSpace(), "DocTypeIndic", Objects.nonNull(docSpec.getDocTypeIndic()) ? docSpec.getDocTypeIndic().value() : null);
      writeElement(writer, getSTFNameSpace(), "DocRefId", docSpec.getDocRefId());
      if (writeCorrMessRefID) {
        writeElement(writer, getSTFNameSpace(), "CorrMessageRefId", docSpec.getCorrMessageRefId());
      }
      writeElement(writer, getSTFNameSpace(), "CorrDocRefId", docSpec.getCorrDocRefId());
    }
    writer.writeEndElement();
  }
  /**
   * Same as the overload above, except the children go into nameSpaceURI2 instead of the STF
   * namespace.
   */
  public void writeDocSpec(XMLStreamWriter writer, DocSpecType docSpec, String nameSpaceURI, String nameSpaceURI2, boolean writeCorrMessRefID) throws XMLStreamException {
    writer.writeStartElement(nameSpaceURI, "DocSpec");
    if (Objects.nonNull(docSpec)){
      writeElement(writer, nameSpaceURI2, "DocTypeIndic", Objects.nonNull(docSpec.getDocTypeIndic()) ? docSpec.getDocTypeIndic().value() : null);
      writeElement(writer, nameSpaceURI2, "DocRefId", docSpec.getDocRefId());
      if (writeCorrMessRefID) {
        writeElement(writer, nameSpaceURI2, "CorrMessageRefId", docSpec.getCorrMessageRefId());
      }
      writeElement(writer, nameSpaceURI2, "CorrDocRefId", docSpec.getCorrDocRefId());
    }
    writer.writeEndElement();
  }


  /**
   * Writes the structured address block; a null fix writes nothing, so callers can pass the result
   * of a content scan that found no AddressFix.
   */
  public void writeFixAddress(XMLStreamWriter writer, String nameSpace, AddressFixType fix) throws XMLStreamException {
    if (Objects.nonNull(fix)){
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
   * Writes ReportingFI in nameSpaceURI with address children in nameSpaceURIAddress, in the order
   * ResCountryCode, IN, Name, Address, DocSpec. A null reportingFI gives an empty element.
   */
  public void writeReportingFI(XMLStreamWriter writer, CorrectableOrganisationPartyType reportingFI, String nameSpaceURI, String nameSpaceURIAddress, boolean writeCorrMessRefID) throws XMLStreamException {
    writer.writeStartElement(nameSpaceURI, "ReportingFI");

    if (Objects.nonNull(reportingFI)){
      writeCountryCodeList(writer, nameSpaceURI, "ResCountryCode", reportingFI.getResCountryCode());
      writeOrganisationINTypeList(writer, nameSpaceURI, "IN", reportingFI.getIN());
      writeOrganisationNameList(writer, nameSpaceURI, "Name", reportingFI.getName());
      writeAddress(writer, nameSpaceURI, nameSpaceURIAddress, "Address", reportingFI.getAddress());
      writeDocSpec(writer, reportingFI.getDocSpec(), nameSpaceURI, writeCorrMessRefID);
    }
    writer.writeEndElement();
  }

  /**
   * Each non-null entry becomes one Address element; null entries and a null list are skipped. The
   * element name is always "Address".
   */
  protected void writeAddress(XMLStreamWriter writer, String nameSpace, String nameSpace2, String name, List<AddressType> addressList) throws XMLStreamException {
    if (Objects.nonNull(addressList)) {
      for (AddressType addressType : addressList) {
        if (Objects.nonNull(addressType)) {

          // JAXB holds the address as a mixed content list, so its parts are found by local name;
          // if a part repeats, the last one in the list is the one kept.
          List<JAXBElement<?>> elements = addressType.getContent();
          AddressFixType fix = null;
          String freeAddress = null;
          String cc = null;
          for (JAXBElement<?> jaxbElement : elements) {
            if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
              fix = (AddressFixType) jaxbElement.getValue();
            } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
              freeAddress = (String) jaxbElement.getValue();
            } else if ("CountryCode".equals(jaxbElement.getName().getLocalPart()) && Objects.nonNull(jaxbElement.getValue())) {
              // The enum constant's name() is used here, not value() as in the CountryCodeType
              // overload of writeElement.
              cc = ((CountryCodeType) jaxbElement.getValue()).name();
            }
          }


          writer.writeStartElement(nameSpace, "Address");
          // The attribute has to be written right after writeStartElement and before any child,
          // because StAX attaches attributes to the most recently opened element.
          if (Objects.nonNull(addressType.getLegalAddressType())) {
            writer.writeAttribute("legalAddressType", addressType.getLegalAddressType().value());
          }
          // Children come out in the order CountryCode, AddressFix, AddressFree, whatever their
          // order in the content list; absent parts are left out.
          writeElement(writer, nameSpace2, "CountryCode", cc);
          writeFixAddress(writer, nameSpace2, fix);
          writeElement(writer, nameSpace2, "AddressFree", freeAddress);

          writer.writeEndElement();
        }
      }
    }
  }
  
  /**
   * Defaults the address children to the CFC namespace.
   */
  public void writeReportingFI(XMLStreamWriter writer, CorrectableOrganisationPartyType reportingFI, String nameSpaceURI, boolean writeCorrMessRefID) throws XMLStreamException {
    writeReportingFI(writer, reportingFI, nameSpaceURI, getCFCNameSpace(), writeCorrMessRefID);
  }
  
  /**
   * Defaults the ReportingFI element and its children to the CRS namespace.
   */
  public void writeReportingFI(XMLStreamWriter writer, CorrectableOrganisationPartyType reportingFI, boolean writeCorrMessRefID) throws XMLStreamException {
    writeReportingFI(writer, reportingFI, getCRSNameSpace(), writeCorrMessRefID);
  }

  /**
   * Default for party addresses: the Address element is in the caller's namespace and its parts
   * are in the CFC namespace.
   */
  private void writeAddress(XMLStreamWriter writer, String nameSpace, String name, List<AddressType> addressList) throws XMLStreamException {
    writeAddress(writer, nameSpace, getCFCNameSpace(), name, addressList);
  }

  /**
   * One element per organisation name, with a nameType attribute only when a type is set; null is
   * passed in place of a missing attribute.
   */
  protected void writeOrganisationNameList(XMLStreamWriter writer, String nameSpace, String name, List<NameOrganisationType> nameList) throws XMLStreamException {
    if (Objects.nonNull(nameList)){
      for (NameOrganisationType nameOrganisationType : nameList) {
        writeElement(writer, nameSpace, name, nameOrganisationType.getValue(), Objects.nonNull(nameOrganisationType.getNameType()) ? new Pair<>("nameType", nameOrganisationType.getNameType().value()) : null);
      }
    }
  }

  /**
   * Writes each person name as its own structured element; null entries are skipped inside
   * writePersonName.
   */
  protected void writePersonNameList(XMLStreamWriter writer, String nameSpace, String name, List<NamePersonType> nameList) throws XMLStreamException {
    if (Objects.nonNull(nameList)){
      for (NamePersonType namePersonType : nameList) {
        writePersonName(writer, nameSpace, name, namePersonType);
      }
    }
  }

  /**
   * Opens the name element, adds nameType first because attributes must come before children, then
   * writes name parts in schema order: titles, first, middle, prefix, last, then the suffix
   * fields.
   */
  private void writePersonName(XMLStreamWriter writer, String nameSpace, String name, NamePersonType namePersonType) throws XMLStreamException {
    if (Objects.nonNull(namePersonType)){
      writer.writeStartElement(nameSpace, name);

      if (Objects.nonNull(namePersonType.getNameType())){
        writer.writeAttribute("nameType", namePersonType.getNameType().value());
      }

      writeElement(writer, nameSpace, "PrecedingTitle", namePersonType.getPrecedingTitle());
      writeElement(writer, nameSpace, "Title", namePersonType.getTitle());
      // First name, name prefix and last name are objects whose value and xnlNameType attribute
      // are read separately; a null part writes nothing.
      if (Objects.nonNull(namePersonType.getFirstName())){
        writeElement(writer, nameSpace, "FirstName", namePersonType.getFirstName().getValue(), Objects.nonNull(namePersonType.getFirstName().getXnlNameType()) ? new Pair<>("xnlNameType", namePersonType.getFirstName().getXnlNameType()) : null);
      }
      writeMiddleNameList(writer, nameSpace, "MiddleName", namePersonType.getMiddleName());
      if (Objects.nonNull(namePersonType.getNamePrefix())){
        writeElement(writer, nameSpace, "NamePrefix", namePersonType.getNamePrefix().getValue(), Objects.nonNull(namePersonType.getNamePrefix().getXnlNameType()) ? new Pair<>("xnlNameType", namePersonType.getNamePrefix().getXnlNameType()) : null);
      }
      if (Objects.nonNull(namePersonType.getLastName())){
        writeElement(writer, nameSpace, "LastName", namePersonType.getLastName().getValue(), Objects.nonNull(namePersonType.getLastName().getXnlNameType()) ? new Pair<>("xnlNameType", namePersonType.getLastName().getXnlNameType()) : null);
      }

      writeElement(writer, nameSpace, "GenerationIdentifier", namePersonType.getGenerationIdentifier());
      writeElement(writer, nameSpace, "Suffix", namePersonType.getSuffix());
      writeElement(writer, nameSpace, "GeneralSuffix", namePersonType.getGeneralSuffix());

      writer.writeEndElement();
    }
  }

  /**
   * Writes every non-null middle name, in order, as a repeated element that carries an xnlNameType
   * attribute when one is set.
   */
  protected void writeMiddleNameList(XMLStreamWriter writer, String nameSpace, String name, List<NamePersonType.MiddleName> middleNameList) throws XMLStreamException {
    if (Objects.nonNull(middleNameList)){
      for (NamePersonType.MiddleName middleName : middleNameList) {
        if (Objects.nonNull(middleName)){
          writeElement(writer, nameSpace, name, middleName.getValue(), Objects.nonNull(middleName.getXnlNameType()) ? new Pair<>("xnlNameType", middleName.getXnlNameType()) : null);
        }
      }
    }
  }

  /**
   * Null entries are skipped. The INType pair is always passed, even when the type value is null,
   * while issuedBy is passed only when set.
   */
  protected void writeOrganisationINTypeList(XMLStreamWriter writer, String nameSpace, String name, List<OrganisationINType> inList) throws XMLStreamException {
    if (inList != null){
      for (OrganisationINType organisationINType : inList) {
        if (Objects.isNull(organisationINType)){
          continue;
        }
        writeElement(writer, nameSpace, name, organisationINType.getValue(), Objects.nonNull(organisationINType.getIssuedBy()) ? new Pair<>("issuedBy", organisationINType.getIssuedBy().value()) : null, new Pair<>("INType", organisationINType.getINType()));
      }
    }
	}

	/**
	 * For UY each TIN also carries an INType attribute when one is set; every other country writes
	 * only the issuedBy attribute.
	 */
	protected void writeTINTypeList(XMLStreamWriter writer, String nameSpace, String name, List<TINType> tinList) throws XMLStreamException {
		if (Objects.nonNull(tinList)){
			for (TINType tinType : tinList) {
				switch (getReportFor()){
					case UY:
						writeElement(writer, nameSpace, name, tinType.getValue(), Objects.nonNull(tinType.getIssuedBy()) ? new Pair<>("issuedBy", tinType.getIssuedBy().value()) : null, Objects.nonNull(tinType.getINType()) ? new Pair<>("INType", tinType.getINType()) : null);
						break;
					default:
						writeElement(writer, nameSpace, name, tinType.getValue(), Objects.nonNull(tinType.getIssuedBy()) ? new Pair<>("issuedBy", tinType.getIssuedBy().value()) : null);
				}
			}
		}
	}

  /**
   * Writes one element per country code; null entries are dropped by the enum overload of
   * writeElement.
   */
  protected void writeCountryCodeList(XMLStreamWriter writer, String nameSpace, String name, List<CountryCodeType> resCountryCodeList) throws XMLStreamException {
    if (Objects.nonNull(resCountryCodeList)){
      for (CountryCodeType countryCodeType : resCountryCodeList) {
        writeElement(writer, nameSpace, name, countryCodeType);
      }
    }
	}

  /**
   * Writes an account report in the CRS namespace; see the overload below for the statistics
   * rules.
   */
  public void writeAccountReport(XMLStreamWriter writer, CorrectableAccountReportType correctableAccountReportType, HashMap<ReconKey, ReconData> stats, boolean collectStats, boolean writeCorrMessRefID) throws XMLStreamException {
    writeAccountReport(writer, getCRSNameSpace(), correctableAccountReportType, stats, collectStats, writeCorrMessRefID);
  }

  /**
   * Optionally records reconciliation data in stats, then writes AccountReport in schema order:
   * DocSpec, AccountNumber, AccountHolder, ControllingPersons, AccountBalance, AccountAverage (UY
   * only), Payments, then the 3.0-only DDProcedure, AccountType and JointAccount. A null report
   * writes and counts nothing.
   */
  public void writeAccountReport(XMLStreamWriter writer, String nameSpaceURI, CorrectableAccountReportType correctableAccountReportType, HashMap<ReconKey, ReconData> stats, boolean collectStats, boolean writeCorrMessRefID) throws XMLStreamException {
    if (Objects.nonNull(correctableAccountReportType)) {

      // Residence countries come from the individual holder if there is one, otherwise from the
      // organisation; with neither, the list stays null.
      List<CountryCodeType> rcList = null;
      if (Objects.nonNull(correctableAccountReportType.getAccountHolder()) && Objects.nonNull(correctableAccountReportType.getAccountHolder().getIndividual())){
        rcList = correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode();
      } else
      if (Objects.nonNull(correctableAccountReportType.getAccountHolder()) && Objects.nonNull(correctableAccountReportType.getAccountHolder().getOrganisation())){
        rcList = correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode();
      }

      // Statistics are gathered only when a map is given and collection is requested; this does
      // not change what is written.
      if (Objects.nonNull(stats) && collectStats) {
        ReconKey statsKey = ReconKey.MULTI;
        // Only a single non-null residence code gets its own key, so [DE] is counted under
        // ReconKey.of("DE"), while [DE, FR], an empty list or no holder all go under
        // ReconKey.MULTI.
        if (Objects.nonNull(rcList) && rcList.size() == 1 && Objects.nonNull(rcList.get(0))) {
          statsKey = ReconKey.of(rcList.get(0).name());
        }

        // The first report for a key creates its ReconData entry; later reports add to that same
        // entry.
        ReconData statsValue = stats.get(statsKey);
        if (Objects.isNull(statsValue)) {
          statsValue = new ReconData();
          statsValue.setCountryCode(statsKey);
          stats.put(statsKey, statsValue);
        }

        statsValue.incrementNoOfAccountRelations();

        // Each account counts as one relation, and only CRS_502 payments that have an amount are
        // added to the paid-interest total, converted to double.
        List<PaymentType> pList = correctableAccountReportType.getPayment();
        for (PaymentType p : pList) {
          if (Objects.nonNull(p) && CrsPaymentTypeEnumType.CRS_502.equals(p.getType())) {
            if (Objects.nonNull(p.getPaymentAmnt()) && Objects.nonNull(p.getPaymentAmnt().getValue())) {
              statsValue.addPaidInterest(p.getPaymentAmnt().getValue().doubleValue());
            }
          }
        }

      }

      writer.writeStartElement(nameSpaceURI, "AccountReport");
      writeDocSpec(writer, correctableAccountReportType.getDocSpec(), nameSpaceURI, writeCorrMessRefID);
      if (Objects.nonNull(correctableAccountReportType.getAccountNumber())){
        // UY fills in every AccountNumber attribute: a missing AcctNumberType becomes OECD_605,
        // and missing ClosedAccount, UndocumentedAccount and TopBalanceAccount become "false".
        // PreexistingAccount is written only in 2.0 output, defaulting to "true", and null is
        // passed in its place for 3.0.
        switch (getReportFor()){
          case UY:
            writeElement(writer, nameSpaceURI, "AccountNumber", correctableAccountReportType.getAccountNumber().getValue(),
                Objects.nonNull(correctableAccountReportType.getAccountNumber().getAcctNumberType()) ? new Pair<>("AcctNumberType",correctableAccountReportType.getAccountNumber().getAcctNumberType().value()) : new Pair<>("AcctNumberType",  AcctNumberTypeEnumType.OECD_605.value()),
                Objects.nonNull(correctableAccountReportType.getAccountNumber().isClosedAccount()) ? new Pair<>("ClosedAccount", correctableAccountReportType.getAccountNumber().isClosedAccount().toString()) : new Pair<>("ClosedAccount", "false"),
                Objects.nonNull(correctableAccountReportType.getAccountNumber().isUndocumentedAccount()) ? new Pair<>("UndocumentedAccount", correctableAccountReportType.getAccountNumber().isUndocumentedAccount().toString()) : new Pair<>("UndocumentedAccount", "false"),
                ! isCrs3Output() ? (Objects.nonNull(correctableAccountReportType.getAccountNumber().isPreexistingAccount()) ? new Pair<>("PreexistingAccount", correctableAccountReportType.getAccountNumber().isPreexistingAccount().toString()) : new Pair<>("PreexistingAccount", "true")) : null,
                Objects.nonNull(correctableAccountReportType.getAccountNumber().isTopBalanceAccount()) ? new Pair<>("TopBalanceAccount", correctableAccountReportType.getAccountNumber().isTopBalanceAccount().toString()) : new Pair<>("TopBalanceAccount", "false")
            );
            break;
          default:
            // Other countries write only the attributes that are set, and may include
            // DormantAccount, which the UY branch never writes.
            writeElement(writer, nameSpaceURI, "AccountNumber", correctableAccountReportType.getAccountNumber().getValue(),
                    Objects.nonNull(correctableAccountReportType.getAccountNumber().getAcctNumberType()) ? new Pair<>("AcctNumberType", correctableAccountReportType.getAccountNumber().getAcctNumberType().value()) : null,
                    Objects.nonNull(correctableAccountReportType.getAccountNumber().isClosedAccount()) ? new Pair<>("ClosedAccount", correctableAccountReportType.getAccountNumber().isClosedAccount().toString()) : null,
                    Objects.nonNull(correctableAccountReportType.getAccountNumber().isUndocumentedAccount()) ? new Pair<>("UndocumentedAccount", correctableAccountReportType.getAccountNumber().isUndocumentedAccount().toString()) : null,
                    Objects.nonNull(correctableAccountReportType.getAccountNumber().isDormantAccount()) ? new Pair<>("DormantAccount", correctableAccountReportType.getAccountNumber().isDormantAccount().toString()) : null);
        }
      }

      if (Objects.nonNull(correctableAccountReportType.getAccountHolder())){
        writer.writeStartElement(nameSpaceURI, "AccountHolder");

        // EquityInterestType and SelfCert are written only for 3.0 output and come before the
        // holder's party element.
        for (EquityInterestTypeEnumType equityInterestType : correctableAccountReportType.getAccountHolder().getEquityInterestType()) {
          if (isCrs3Output() && Objects.nonNull(equityInterestType)) {
            writeElement(writer, nameSpaceURI, "EquityInterestType", equityInterestType.value());
          }
        }

        if (isCrs3Output() && Objects.nonNull(correctableAccountReportType.getAccountHolder().getSelfCert())) {
          writeElement(writer, nameSpaceURI, "SelfCert", correctableAccountReportType.getAccountHolder().getSelfCert().value());
        }

        // Each of these writes nothing when its party is null, so at most the holder types present
        // are written.
        writeIndividual(writer, correctableAccountReportType.getAccountHolder().getIndividual());
        writeOrganisation(writer, correctableAccountReportType.getAccountHolder().getOrganisation());
        
        CrsAcctHolderTypeEnumType type = correctableAccountReportType.getAccountHolder().getAcctHolderType();
				if (Objects.nonNull(type)) {
        	writeElement(writer, nameSpaceURI, "AcctHolderType", type.value());
				}
        writer.writeEndElement();
      }

      // Controlling persons always go into the CRS namespace, whatever nameSpaceURI was passed to
      // this method.
      writeControllingPersonList(writer, correctableAccountReportType.getControllingPerson(), getCRSNameSpace());

      if (Objects.nonNull(correctableAccountReportType.getAccountBalance()) && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())){
        writeElement(writer, nameSpaceURI, "AccountBalance", correctableAccountReportType.getAccountBalance().getValue().toPlainString(), Objects.nonNull(correctableAccountReportType.getAccountBalance().getCurrCode()) ? new Pair<>("currCode", correctableAccountReportType.getAccountBalance().getCurrCode().value()) : null);
      }
      // AccountAverage is written only for UY and only when a value is present; a currency code
      // adds the currCode attribute.
      if (CountryCodeType.UY.equals(getReportFor()) && Objects.nonNull(correctableAccountReportType.getAccountAverage()) && Objects.nonNull(correctableAccountReportType.getAccountAverage().getValue())){
        writeElement(writer, nameSpaceURI, "AccountAverage", correctableAccountReportType.getAccountAverage().getValue().toPlainString(), Objects.nonNull(correctableAccountReportType.getAccountAverage().getCurrCode()) ? new Pair<>("currCode", correctableAccountReportType.getAccountAverage().getCurrCode().value()) : null);
      }

      writePaymentList(writer, correctableAccountReportType.getPayment(), nameSpaceURI);

			if (isCrs3Output() && Objects.nonNull(correctableAccountReportType.getDDProcedure())) {
		    writeElement(writer, nameSpaceURI, "DDProcedure", correctableAccountReportType.getDDProcedure().value());
			}

			if (isCrs3Output() && Objects.nonNull(correctableAccountReportType.getAccountType())) {
		    writeElement(writer, nameSpaceURI, "AccountType", correctableAccountReportType.getAccountType().value());
			}

			// JointAccount becomes a wrapper holding only its Number, converted to text with
			// String.valueOf.
			if (isCrs3Output() && Objects.nonNull(correctableAccountReportType.getJointAccount())) {
        writer.writeStartElement(nameSpaceURI, "JointAccount");
		    writeElement(writer, nameSpaceURI, "Number", String.valueOf(correctableAccountReportType.getJointAccount().getNumber()));
        writer.writeEndElement();
			}
      
      writer.writeEndElement();

    }
  }

  /**
   * Writes the individual in the CRS namespace.
   */
  private void writeIndividual(XMLStreamWriter writer, PersonPartyType indi) throws XMLStreamException {
    writeIndividual(writer, indi, getCRSNameSpace());
	}

  /**
   * Writes the person's details in schema order: ResCountryCode, TIN, Name, Address, Nationality,
   * BirthInfo. A null person writes nothing.
   */
  protected void writeIndividual(XMLStreamWriter writer, PersonPartyType indi, String nameSpacePrefix) throws XMLStreamException {
    if (Objects.nonNull(indi)) {
      writer.writeStartElement(nameSpacePrefix, "Individual");
      writeCountryCodeList(writer, nameSpacePrefix, "ResCountryCode", indi.getResCountryCode());
      writeTINTypeList(writer, nameSpacePrefix, "TIN", indi.getTIN());
      writePersonNameList(writer, nameSpacePrefix, "Name", indi.getName());
      writeAddress(writer, nameSpacePrefix, "Address", indi.getAddress());
      // Nationality is left out for UY and written for every other country.
      if (! CountryCodeType.UY.equals(getReportFor())){
        writeCountryCodeList(writer, nameSpacePrefix, "Nationality", indi.getNationality());
      }
      writeBirthInfo(writer, indi.getBirthInfo(), nameSpacePrefix);

      writer.writeEndElement();
    }
  }

	/**
	 * Writes the organisation in the CRS namespace.
	 */
	private void writeOrganisation(XMLStreamWriter writer, OrganisationPartyType orga) throws XMLStreamException {
    writeOrganisation(writer, orga, getCRSNameSpace());
	}

  /**
   * Writes ResCountryCode, IN, Name and Address in that order; a null organisation writes nothing.
   */
  protected void writeOrganisation(XMLStreamWriter writer, OrganisationPartyType orga, String nameSpacePrefix) throws XMLStreamException {
    if (Objects.nonNull(orga)) {
      writer.writeStartElement(nameSpacePrefix, "Organisation");
      writeCountryCodeList(writer, nameSpacePrefix, "ResCountryCode", orga.getResCountryCode());
      writeOrganisationINTypeList(writer, nameSpacePrefix, "IN", orga.getIN());
      writeOrganisationNameList(writer, nameSpacePrefix, "Name", orga.getName());
      writeAddress(writer, nameSpacePrefix, "Address", orga.getAddress());

      writer.writeEndElement();
    }
	}

	/**
	 * BirthDate, City and CitySubentity come first; CountryInfo is opened only when present, so no
	 * empty wrapper is written.
	 */
	protected void writeBirthInfo(XMLStreamWriter writer, PersonPartyType.BirthInfo birthInfo, String namingPrefix) throws XMLStreamException {
    if (Objects.nonNull(birthInfo)){
      writer.writeStartElement(namingPrefix, "BirthInfo");

      writeElement(writer, namingPrefix, "BirthDate", birthInfo.getBirthDate());
      writeElement(writer, namingPrefix, "City", birthInfo.getCity());
      writeElement(writer, namingPrefix, "CitySubentity", birthInfo.getCitySubentity());
      if (Objects.nonNull(birthInfo.getCountryInfo())){
        writer.writeStartElement(namingPrefix, "CountryInfo");
        writeElement(writer, namingPrefix, "CountryCode", birthInfo.getCountryInfo().getCountryCode());
        writeElement(writer, namingPrefix, "FormerCountryName", birthInfo.getCountryInfo().getFormerCountryName());
        writer.writeEndElement();
      }

      writer.writeEndElement();
    }
  }

  /**
   * Writes each list entry in order; null entries are skipped inside writeControllingPerson.
   */
  protected void writeControllingPersonList(XMLStreamWriter writer, List<ControllingPersonType> controllingPersonList, String nameSpacePrefix) throws XMLStreamException {
    if (Objects.nonNull(controllingPersonList)){
      for (ControllingPersonType controllingPersonType : controllingPersonList) {
        writeControllingPerson(writer, controllingPersonType, nameSpacePrefix);
      }
    }
  }

  /**
   * Writes the person's Individual first, then the CtrlgPersonType elements, then the 3.0-only
   * SelfCert.
   */
  private void writeControllingPerson(XMLStreamWriter writer, ControllingPersonType controllingPersonType, String nameSpacePrefix) throws XMLStreamException {
    if (Objects.nonNull(controllingPersonType)){
      writer.writeStartElement(nameSpacePrefix, "ControllingPerson");

      writeIndividual(writer, controllingPersonType.getIndividual(), nameSpacePrefix);

      if (Objects.nonNull(controllingPersonType.getCtrlgPersonType())){
        // Non-OECD types are logged and skipped, and CRS_800 is skipped in 2.0 output. For the
        // list [non-OECD type, A, B], 2.0 output writes only A, because the loop stops after the
        // first written type, while 3.0 output writes A and B.
        for (CrsCtrlgPersonTypeEnumType ctrlgPersonType : controllingPersonType.getCtrlgPersonType()) {
          if (Objects.nonNull(ctrlgPersonType)){
            if (! ctrlgPersonType.isOECD()){
              logger.warn("Controlling person type {} is not part of the OECD CRS schema and was left out of the report; it is only valid in the Finnish national format.", ctrlgPersonType.value());
            } else if (! isCrs3Output() && CrsCtrlgPersonTypeEnumType.CRS_800 == ctrlgPersonType) {
              logger.info("Controlling person type CRS800 (not reported) exists in CRS XML 3.0 only and was left out of this report.");
            } else {
              writeElement(writer, nameSpacePrefix, "CtrlgPersonType", ctrlgPersonType.value());
							// before CRS XML 3.0 only a single type is written
							if (! isCrs3Output()) {
              	break;
            	}
						}
          }
        }
      }

			// SelfCert is checked after the types so it keeps the position after CtrlgPersonType.
			if (isCrs3Output() && Objects.nonNull(controllingPersonType.getSelfCert())) {
				writeElement(writer, nameSpacePrefix, "SelfCert", controllingPersonType.getSelfCert().value());
			}

      writer.writeEndElement();
    }
  }

  /**
   * Writes each payment as a Payment element in the given namespace; null entries write nothing
   * inside writePayment.
   */
  protected void writePaymentList(XMLStreamWriter writer, List<PaymentType> paymentList, String nameSpacePrefix) throws XMLStreamException {
    if (Objects.nonNull(paymentList)){
      for (PaymentType paymentType : paymentList) {
        writePayment(writer, nameSpacePrefix, "Payment", paymentType);
      }
    }
  }

}
