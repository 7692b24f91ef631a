/*
 * Applies the Swiss rules for a CRS report on top of AbstractBaseCRSValidator. The getters supply
 * fixed settings: country CH, currency CHF, and the Swiss TIN, DocRefId and MessageRefId rules.
 * The validateManaged hooks add messages to the caller's error list. validateManaged writes the
 * whole CRSOECD object out as XML, parses it back into a DOM and walks every element with
 * doSomething. The walk checks leaf text for three repeated characters, forbidden substrings and
 * forbidden characters, and tags each error with the DocRefId of the enclosing report. Exceptions
 * in these checks are logged and never thrown.
 */
package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OECDNameTypeEnumType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.xml.XMLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Validator for Switzerland
 *
 */
public class SwitzerlandValidator extends AbstractBaseCRSValidator
{
	/**
	 * Returned by getForbiddenCharacter and passed to BaseUtils in doSomething; each character it
	 * reports in a leaf text adds one "FC" error.
	 */
	public static char[] CH_FORBIDDEN = { '!', '"', '#', '$', '<', '>', '^', '~', 
										'\u00a3', '\u00a5', '\u00a6', '\u00a7', '\u00a8', '\u00a9', '\u00aa', '\u00ab', '\u00ac', '\u00ad', '\u00ae', '\u00af',
										'\u00b0', '\u00b1', '\u00b2', '\u00b3', '\u00b4', '\u00b5', '\u00b7', '\u00b8', '\u00b9', '\u00ba', '\u00bb', '\u00bc', '\u00bd', '\u00be', '\u00bf', '\u00f7' };
	
	// matches any text containing the same character three times in a row
	public static Pattern MULTI_MATCH = Pattern.compile("^.*(.)\\1\\1.*$");
	
	/**
	 * Element local names exempt only from the triple-repeat check, not from the forbidden string
	 * and character checks; for example, an AccountBalance of "1000.00" contains "000" and would
	 * otherwise raise a CRMT error.
	 */
	public static List<String> ignoreElements = Arrays.asList(new String[]{ "PaymentAmnt", "AccountBalance", "SendingCompanyIN" });
	public static String[] CH_FORBIDDEN_STRINGS = { "--", "/*", "&#" };
	
	@Override
	public String getName()
	{
		return "Switzerland";
	}

	@Override
	public CountryCodeType getDefaultCountryCode()
	{
		return CountryCodeType.CH;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode()
	{
		return CurrCodeType.CHF;
	}

	@Override
	public TinRules tinRule()
	{
		return TinRules.CH_TIN;
	}

	@Override
	public DocRefIdRules getDocRefIDRule()
	{
		return DocRefIdRules.CRS_CH;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule()
	{
		return MessageRefIdRules.CRS_CH;
	}

	@Override
	public char[] getForbiddenCharacter()
	{
		return CH_FORBIDDEN;
	}
	
	/**
	 * The message-type check sits in its own try block because
	 * getCrsBody().get(0).getReportingGroup().get(0) throws when the body or group is missing. In
	 * that case the failure is only logged, and the character-set scan still runs afterwards.
	 */
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
		if (Objects.nonNull(crsDoc))
		{
			try
			{
				CrsMessageTypeIndicEnumType msgTpye = crsDoc.getMessageSpec().getMessageTypeIndic();
				// Only the first body's first reporting group is inspected for account reports.
				List<CorrectableAccountReportType> accRepList = crsDoc.getCrsBody().get(0).getReportingGroup().get(0).getAccountReport();
				
				// An empty account report list passes only for CRS_703; any other message type
				// with no account reports adds one error.
				if (!CrsMessageTypeIndicEnumType.CRS_703.equals(msgTpye) && accRepList.isEmpty())
				{
					errors.add("Empty account report only allowed for message type CRS703 (Nullmeldung).");
				}
			}
			catch (Exception e)
			{
				logger.error("cannot validate crs type 703");
			}
			
			validateCharSet(crsDoc, errors);
		}
	}
	
	/**
	 * Marshals the object to UTF-8 XML in memory and parses it back, so the text checks see the
	 * final serialized element names and values. Any marshalling or parsing exception is logged
	 * and adds no error.
	 */
	private void validateCharSet(CRSOECD payload, List<String> errors)
	{
		try
		{			
			JAXBContext context = JAXBContext.newInstance(CRSOECD.class);			
			Marshaller m = context.createMarshaller();
			                   				
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			m.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, "urn:oecd:ties:crs:v1 CrsXML_v1.0.xsd");
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			m.marshal(payload, out);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace awareness makes getLocalName return names without prefixes, which the name
			// comparisons in doSomething and firstByLocalName rely on.
			dbf.setNamespaceAware(true);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			InputSource src = new InputSource();
			
			src.setCharacterStream(new StringReader(out.toString("UTF-8")));
			
			Document document = builder.parse(src);
			
			// Starts at the root with no DocRefId, so the first AccountReport, PoolReport or
			// ReportingFI on each path supplies one.
			doSomething(document.getDocumentElement(), errors, null);
		}
		catch (JAXBException | ParserConfigurationException | SAXException | IOException e)
		{
			logger.error("Exception writing payload XML report file!", e);
		}
	}
	
	/**
	 * Checks one element's text and then recurses into its child elements, handing the current
	 * DocRefId down. Once a DocRefId is set, descendants keep it, even a nested report element.
	 * Errors that have no DocRefId show "N/A".
	 */
	public void doSomething(Node node, List<String> errors, String docRefID)
	{
		boolean ignoreMultiple = false;
		
		String nodeName = localName(node);
		
		// Only these three report elements start a new DocRefId context, and only when none is
		// inherited.
		if (Objects.isNull(docRefID))
		{
			if ("AccountReport".equals(nodeName))
			{		
				docRefID = getDocRefIDFromNode(node);
			}
			else
			if ("PoolReport".equals(nodeName))
			{		
				docRefID = getDocRefIDFromNode(node);
			}
			else
			if ("ReportingFI".equals(nodeName))
			{		
				docRefID = getDocRefIDFromNode(node);
			}
		}
			
		if (ignoreElements.contains(nodeName))
		{
			ignoreMultiple = true;
		}

		// Only elements with exactly one child node are text-checked, which covers a leaf element
		// holding a single text node. Text is trimmed first, so surrounding whitespace is ignored,
		// but three spaces inside the text still trigger CRMT.
		if (node.hasChildNodes() && node.getChildNodes().getLength() == 1)
		{
			String text = new String(node.getTextContent().trim().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			Matcher matcher = MULTI_MATCH.matcher(text);
			
			// For example, a name "Meierrr" matches on "rrr" and adds "CRMT, <element>: Meierrr,
			// <DocRefId>" unless the element is in ignoreElements.
			if (matcher.find() && !ignoreMultiple)
			{
				errors.add("CRMT, " + nodeName + ": " + text + ", " + (Objects.nonNull(docRefID) ? docRefID : "N/A"));
				logger.error("CRMT, " + nodeName + ": " + text + ", " + (Objects.nonNull(docRefID) ? docRefID : "N/A"));
			}
			
			for (String string : CH_FORBIDDEN_STRINGS) 
			{
				if (text.contains(string))
				{
					errors.add("FCC: " + string + ", " + nodeName + ": " + text + ", " + (Objects.nonNull(docRefID) ? docRefID : "N/A"));
					logger.error("FCC: " + string + ", " + nodeName + ": " + text + ", " + (Objects.nonNull(docRefID) ? docRefID : "N/A"));
				}
			}
			
			// A null or empty result means no offending characters; otherwise one FC error is
			// added per returned character.
			char[] invalidChars = BaseUtils.containsOnlyLatingAndNoneFromList(text, getForbiddenCharacter());
			
			if (Objects.nonNull(invalidChars) && invalidChars.length > 0)
			{
				for (char c : invalidChars) 
				{
					errors.add("FC: " + c + ", " + nodeName + ": " + text + ", " + (Objects.nonNull(docRefID) ? docRefID : "N/A"));
					logger.error("FC: " + c + ", " + nodeName + ": " + text + ", " + (Objects.nonNull(docRefID) ? docRefID : "N/A"));
				}
			}
		}

		// Only element children are visited; text and comment nodes are skipped because their
		// content was already checked through the parent.
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node currentNode = nodeList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				doSomething(currentNode, errors, docRefID);
			}
		}
	}
	
	/**
	 * Searches all descendants for the first DocSpec and then for the first DocRefId inside it, in
	 * document order and in any namespace. Returns null if either is absent or if the node is not
	 * an element.
	 */
	private String getDocRefIDFromNode(Node node)
	{
		String retVal = null;
		
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			Element docElement = (Element) node;
			Node docRefElement = firstByLocalName(docElement, "DocSpec");

			if (Objects.nonNull(docRefElement) && docRefElement.getNodeType() == Node.ELEMENT_NODE)
			{
				Node docRefId = firstByLocalName((Element) docRefElement, "DocRefId");
				
				if (Objects.nonNull(docRefId))
				{
					retVal = docRefId.getTextContent();
				}
			}
		}
		
		return retVal;
	}

	/**
	 * Falls back to the full node name when the parser gives no local name; that name may then
	 * include a prefix.
	 */
	private String localName(Node node) 
	{
		return Objects.nonNull(node.getLocalName()) ? node.getLocalName() : node.getNodeName();
	}

	private Node firstByLocalName(Element parent, String name) 
	{
		NodeList list = parent.getElementsByTagNameNS("*", name);
		
		return (list.getLength() > 0) ? list.item(0) : null;
	}
	
	/**
	 * More than one CrsBody is an error; a null, empty or single-element list passes.
	 */
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) 
	{
		if (Objects.nonNull(crsBodyList) && crsBodyList.size() > 1)
		{
			errors.add("ESTV reporting allows only one reporting FI per file. Found: " + crsBodyList.size() + " elements.");
		}
	}

	/**
	 * Both header country codes must be CH, and a null code also fails. The timestamp is compared
	 * as a LocalDate, so the time of day is ignored: a timestamp exactly one year back or one day
	 * ahead passes, while two days ahead fails. A null timestamp skips the date check.
	 */
	protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) 
	{
		if (Objects.nonNull(mSpec))
		{
			CountryCodeType receivCC = mSpec.getReceivingCountry();
			
			if (!Objects.nonNull(receivCC) || !CountryCodeType.CH.equals(receivCC))
			{
				errors.add("Message Header Receiving Country Code must be set to CH.");
			}

			CountryCodeType transCC = mSpec.getTransmittingCountry();
			
			if (!Objects.nonNull(transCC) || !CountryCodeType.CH.equals(transCC))
			{
				errors.add("Message Header Transmitting Country Code must be set to CH.");
			}
			
			LocalDate now = LocalDate.now();
			LocalDate timestamp = XMLUtils.createFromXMLGregorianCalendar(mSpec.getTimestamp());
			
			if (Objects.nonNull(timestamp))
			{
				if (now.minusYears(1).isAfter(timestamp))
				{
					errors.add("Timestamp older one year.");
				}
				else
				if (now.plusDays(1).isBefore(timestamp))
				{
					errors.add("Timestamp > 1 day in future.");
				}
			}
			
			String msgRefID = mSpec.getMessageRefId();
			
			// matches() tests the whole string: "CH", four digits, "CH", then 1 to 162 characters
			// other than line breaks. For example, "CH1234CHA1" passes and "CH123CHA" fails. A
			// null id also fails and appears as "null" in the message.
			if (!Objects.nonNull(msgRefID) || !msgRefID.matches("CH[0-9]{4}CH.{1,162}"))
			{
				errors.add("Message Referenc ID: " + msgRefID + " not of format: CH[0-9]{4}CH.{1,162}");
			}
		}
	}

	protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) 
	{
		if (Objects.nonNull(crsBody))
		{
			// A null group list counts as 0, so both a missing group and two or more groups are
			// reported.
			if (Objects.isNull(crsBody.getReportingGroup()) || crsBody.getReportingGroup().size() != 1)
			{
				errors.add("Only exactly one reporting group allowed for CH reporting. Found: " + (Objects.isNull(crsBody.getReportingGroup()) ? 0 : crsBody.getReportingGroup().size()));
			}
		}
	}
	
	protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
	{
		if (Objects.nonNull(repFI))
		{
			// Only the first ResCountryCode entry is compared; a null or empty list also fails.
			if (!Objects.nonNull(repFI.getResCountryCode()) || repFI.getResCountryCode().isEmpty() || !CountryCodeType.CH.equals(repFI.getResCountryCode().get(0)))
			{
				errors.add("Reporting FI ResCountryCode must be set to CH.");
			}
			
			try
			{
				// Passes if any address of the reporting FI carries an AddressFix element. A null
				// or empty address list leaves fixFound false and adds the error.
				List<AddressType> addressList = repFI.getAddress();
				boolean fixFound = false;
				
				if (Objects.nonNull(addressList))
				{
					for (AddressType addressType : addressList)
					{
						List<JAXBElement<?>> addrContent = addressType.getContent();
						
						if (Objects.nonNull(addrContent))
						{
							for (JAXBElement<?> jaxbElement : addrContent)
							{
								if ("AddressFix".equals(jaxbElement.getName().getLocalPart()))
								{
									fixFound = true;
								}
							}	
						}				
					}
				}
				
				if (!fixFound)
				{
					errors.add("Reporting FI Addresse has to be of type fix address");
				}
			}
			catch (Exception e)
			{
				logger.error("Problem validating reporting FI address for CH", e);
			}
		}
	}
			

	/**
	 * No Swiss rule applies at this level, so the override adds nothing.
	 */
	protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) 
	{
	}

	protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) 
	{
	}

	protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) 
	{
	}

	protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) 
	{
		// A null undocumented flag counts as false. For an undocumented account, the holders'
		// residence codes from crsUtils must include CH.
		if (Objects.nonNull(acctRep) && Objects.nonNull(acctRep.getAccountNumber()))
		{
			boolean isUndocumented = Objects.nonNull(acctRep.getAccountNumber().isUndocumentedAccount()) ? acctRep.getAccountNumber().isUndocumentedAccount() : false;
			
			List<CountryCodeType> residenceCodeList = crsUtils.getAcctHolderResidencCdList(acctRep);
			
			if (isUndocumented)
			{
				if (!Objects.nonNull(residenceCodeList) || !residenceCodeList.contains(CountryCodeType.CH))
				{
					errors.add("Undocumented account residence code must set to CH for account number: " + crsUtils.getAcctHoldAccountNumber(acctRep));
				}
			}
		}
	}

	protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) 
	{
	}

	protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementId, List<String> errors) 
	{
		// Runs only when checkDocRefIDs is true and applies the same pattern as the MessageRefId
		// check in validateManagedMessageSpec.
		if (checkDocRefIDs & Objects.nonNull(docSpec))
		{
			String docRefID = docSpec.getDocRefId();
			
			if (!Objects.nonNull(docRefID) || !docRefID.matches("CH[0-9]{4}CH.{1,162}"))
			{
				errors.add("Document Referenc ID: " + docRefID + " not of format: CH[0-9]{4}CH.{1,162}");
			}
		}
	}

	protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) 
	{
	}

	/**
	 * compareTo ignores scale, so a closed account with 0.00 passes. An open account fails only
	 * when its balance is below zero; zero is accepted. A null balance or value skips both checks.
	 */
	protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) 
	{
		if (Objects.nonNull(balance) && Objects.nonNull(balance.getValue()))
		{
			if (!isClosed && balance.getValue().compareTo(new BigDecimal("0")) == -1)
			{
				errors.add("Account not closed, but balance " + balance.getValue() + " <= 0 for: " + acctNum);
			}
			
			if (isClosed && balance.getValue().compareTo(new BigDecimal("0")) != 0)
			{
				errors.add("Account closed, but balance " + balance.getValue() + " <> 0 for: " + acctNum);
			}
		}
	}


	protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) 
	{
		if (Objects.nonNull(person))
		{
			if (Objects.nonNull(person.getBirthInfo()))
			{
				// Birth dates from this bound up to today, both inclusive, pass; a null birth date
				// is not checked.
				LocalDate _1900 = LocalDate.of(1900, 1, 1);
				LocalDate now = LocalDate.now();
				
				LocalDate bDate = XMLUtils.createFromXMLGregorianCalendar(person.getBirthInfo().getBirthDate());

				if (Objects.nonNull(bDate))
				{
					if (_1900.isAfter(bDate))
					{
						errors.add("Birthdate before 01.01.1900");
					}
					else
					if (now.isBefore(bDate))
					{
						errors.add("Birthdate in future.");
					}
				}
			}
			
			
			
			// The fix-address check runs only when the address list is non-null; an empty list
			// then fails because no AddressFix is found.
			if (Objects.nonNull(person.getAddress()))
			{
				try
				{
					List<AddressType> addressList = person.getAddress();
					boolean fixFound = false;
					
					if (Objects.nonNull(addressList))
					{
						for (AddressType addressType : addressList)
						{
							List<JAXBElement<?>> addrContent = addressType.getContent();
							
							if (Objects.nonNull(addrContent))
							{
								for (JAXBElement<?> jaxbElement : addrContent)
								{
									if ("AddressFix".equals(jaxbElement.getName().getLocalPart()))
									{
										fixFound = true;
									}
								}	
							}				
						}
					}
					
					if (!fixFound)
					{
						errors.add("Individual Addresse has to be of type fix address");
					}
				}
				catch (Exception e)
				{
					logger.error("Problem validating Individualaddress for CH", e);
				}
			}
		}
	}

	protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) 
	{
	}

	protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) 
	{
		if (Objects.nonNull(orga))
		{
			// Same AddressFix search as for individuals; a null address list skips the check.
			if (Objects.nonNull(orga.getAddress()))
			{
				try
				{
					List<AddressType> addressList = orga.getAddress();
					boolean fixFound = false;
					
					if (Objects.nonNull(addressList))
					{
						for (AddressType addressType : addressList)
						{
							List<JAXBElement<?>> addrContent = addressType.getContent();
							
							if (Objects.nonNull(addrContent))
							{
								for (JAXBElement<?> jaxbElement : addrContent)
								{
									if ("AddressFix".equals(jaxbElement.getName().getLocalPart()))
									{
										fixFound = true;
									}
								}	
							}				
						}
					}
					
					if (!fixFound)
					{
						errors.add("Organization Addresse has to be of type fix address");
					}
				}
				catch (Exception e)
				{
					logger.error("Problem validating Organization address for CH", e);
				}
			}
		}
	}


	protected void validateManagedAddress(AddressType address, List<String> errors) 
	{
	}

	protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) 
	{
	}

	/**
	 * Rejects only OECD_201; a null name type passes.
	 */
	protected void validateManagedPersonName(NamePersonType name, List<String> errors) 
	{
		if (Objects.nonNull(name))
		{
			if (OECDNameTypeEnumType.OECD_201.equals(name.getNameType()))
			{
				errors.add("Name type OECD_201 not allowed");
			}
		}
	}

	/**
	 * Same rule as for person names, applied to organisation names.
	 */
	protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) 
	{
		if (Objects.nonNull(orgaName))
		{
			if (OECDNameTypeEnumType.OECD_201.equals(orgaName.getNameType()))
			{
				errors.add("Name type OECD_201 not allowed");
			}
		}
	}
}
