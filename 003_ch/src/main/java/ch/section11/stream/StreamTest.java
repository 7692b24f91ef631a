/*
 * Reads an account CSV and streams it out through StAX as a CRS OECD XML document, with one
 * AccountReport per record inside a single ReportingGroup. main installs CRSEscapingWriterFactory
 * as the text escaper and wraps the writer for indentation. It writes the root, namespaces,
 * message spec and reporting FI through CRSOECDStreamHelper, then loops over the records while
 * printing progress every 1000 rows. It closes the open elements in reverse order. readXmlFile is
 * separate: it prints the StAX events of the file set by setXmlFile, indented by nesting depth.
 */
package ch.section11.stream;

import ch.section11.tr.crs.AcctNumberTypeEnumType;
import ch.section11.tr.crs.MessageSpecType;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javafx.util.Pair;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;

public class StreamTest {

	/**
	 * Path used by readXmlFile; it must be set through setXmlFile before that call.
	 */
	private String configFile;

	public StreamTest() {
		super();
	}

	public void setXmlFile(String configFile) {
		this.configFile = configFile;
	}

	
	public void readXmlFile() throws Exception {
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		InputStream in = new FileInputStream(configFile);
		inputFactory.createXMLEventReader(in);
		// A fresh FileInputStream is opened after this close, so the stream reader parses from the
		// start of the file.
		in.close();
		in = new FileInputStream(configFile);
		XMLStreamReader parser = inputFactory.createXMLStreamReader(in);
		// Grows by two spaces on each START_ELEMENT and shrinks by two on each END_ELEMENT, so the
		// root prints with two spaces and its child with four.
		StringBuilder spacer = new StringBuilder();
		// The current event is handled before next() is called, so the reader's initial
		// START_DOCUMENT event is printed too.
		while (parser.hasNext()) {
			System.out.println("Event: " + parser.getEventType());
			switch (parser.getEventType()) {
			case XMLStreamConstants.START_ELEMENT:
				spacer.append("  ");
				System.out.println(spacer + "START_ELEMENT: " + parser.getLocalName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					System.out.println(
							spacer + "  Attribut: " + parser.getAttributeLocalName(i) + " Wert: " + parser.getAttributeValue(i));
				}
				
				break;
			case XMLStreamConstants.CHARACTERS:
				if (!parser.isWhiteSpace()) {
					System.out.println(spacer + "  CHARACTERS: " + parser.getText());
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				System.out.println(spacer + "END_ELEMENT: " + parser.getLocalName());
				// The two spaces are removed only after printing, so an END_ELEMENT lines up with
				// its matching START_ELEMENT.
				spacer.delete(spacer.length()-2, spacer.length());
				break;
			case XMLStreamConstants.START_DOCUMENT:
				System.out.println("START_DOCUMENT: " + parser.getVersion());
				break;
			case XMLStreamConstants.END_DOCUMENT:
				System.out.println("END_DOCUMENT: ");
				parser.close();
				break;
			// Falls through into default, which does nothing further.
			case XMLStreamConstants.NAMESPACE:
				System.out.println("NAMESPACE: " + parser.getNamespaceURI());
			default:
				break;
			}
			parser.next();
		}		
	}
	
	
	public static void main(String[] args) throws Exception {
		new StreamTest();
		
		CRSOECDStreamHelper helper = new CRSOECDStreamHelper(); 
		
		String xmlSource = "H:\\TMP\\FATCA\\TR_SUITE_000000.00000.LE.756_2018-03-23.xml";
		String csvSource = "H:\\TMP\\CRSTestData_500k.csv";
		
		OutputStream out = new FileOutputStream("H:\\TMP\\data_500k.xml");
		// The DataOutputStream counts the bytes passed through it, and size() supplies the figure
		// in the progress line.
		DataOutputStream dos = new DataOutputStream(out);
		
		XMLOutputFactory factory2 = XMLOutputFactory2.newInstance();
		// Under this property, element text goes through the writers that CRSEscapingWriterFactory
		// creates.
		factory2.setProperty("org.codehaus.stax2.textEscaper", new CRSEscapingWriterFactory());

		// The CXF wrapper adds line breaks and two-space indentation around the underlying stax2
		// writer.
		XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(factory2.createXMLStreamWriter(dos, "UTF-8"), 2);
		writer.writeStartDocument("UTF-8", "1.0");
		
		// The root is written with a literal prefixed name, and the four namespace declarations
		// that follow are attached to it.
		writer.writeStartElement("crs:CRS_OECD");
		writer.writeNamespace("stf", "urn:oecd:ties:stf:v4");
		writer.writeNamespace("ftc", "urn:oecd:ties:fatca:v1");
		writer.writeNamespace("cfc", "urn:oecd:ties:commontypesfatcacrs:v1");
		writer.writeNamespace("crs", "urn:oecd:ties:crs:v1");
				
		writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		// schemaLocation is written in the XMLSchema-instance namespace, so it carries the xsi
		// prefix declared on the line above.
		writer.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation", "urn:oecd:ties:crs:v1 CrsXML_v1.0.xsd");
		writer.writeAttribute("version", "1.0");
		
		// MessageSpec -----------------------------------------------------------------------------------------
		helper.writeMessageSpec(writer, (MessageSpecType) null);
		
		// CrsBody ---------------------------------------------------------------------------------------------
		writer.writeStartElement("urn:oecd:ties:crs:v1", "CrsBody");
		
		helper.writeReportingFI(writer, null, false);
		
		// ReportingGroup --------------------------------------------------------------------------------------
		writer.writeStartElement("urn:oecd:ties:crs:v1", "ReportingGroup");
			
		// Read CSV
		InputStream inputStream = Files.newInputStream(Paths.get(csvSource));
		// BOMInputStream strips a leading byte order mark, so the first header name is read
		// without it and can be matched by record.get.
		Reader in = new InputStreamReader(new BOMInputStream(inputStream), StandardCharsets.UTF_8);
		
		// The first CSV line becomes the column names that each record.get(name) looks up; records
		// are read one at a time as the loop advances.
		Iterable<CSVRecord> records = CSVFormat.RFC4180.withFirstRecordAsHeader().parse(in);
		int cnt = 0;
		long start = System.currentTimeMillis();
		long last = start;
		for (CSVRecord record : records) {
			cnt++;
			// Every 1000 records this prints the milliseconds since the last report and the bytes
			// counted so far; for example, a size of 5,242,880 shows as 5MB because of integer
			// division.
			if (cnt%1000==0) {
				long now = System.currentTimeMillis();
				System.out.println(cnt + ": " + String.valueOf(now - last) + " written Bytes " + dos.size() + " (" +dos.size()/1024/1024 + "MB)");
				last = now;
			}
			// AccountReport -------------------------------------------------------------------------------------
			writer.writeStartElement("urn:oecd:ties:crs:v1", "AccountReport");
			
			// document spec
			helper.writeDocSpec(writer, null, "urn:oecd:ties:crs:v1", false);
			
			// These three flags have the same fixed value for every account.
			String undocumented = "false";
			String closed = "false";
			String dormant = "false";
			String numberType = AcctNumberTypeEnumType.OECD_605.value();
			String accountNo = record.get("ACCOUNTNUMBER");
			// The four pairs go to the helper together with the account number as name/value
			// entries.
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "AccountNumber", accountNo,
					new Pair<>("UndocumentedAccount", undocumented), 
					new Pair<>("ClosedAccount", closed), 
					new Pair<>("DormantAccount", dormant),
					new Pair<>("AcctNumberType", numberType));
			
			
			// AccountHolder ---------------------------------------------------------------------------------
			// Individual
			writer.writeStartElement("urn:oecd:ties:crs:v1", "AccountHolder");
			writer.writeStartElement("urn:oecd:ties:crs:v1", "Individual");
			// ResCountryCode and TIN  
			String resCountryCode = record.get("TAXRESIDENCE");
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "ResCountryCode", resCountryCode);  //ResCountryCode
			String issuedBy = record.get("ISSUEDBY");
			String tin = record.get("TIN");
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "TIN", tin, new Pair<>("issuedBy", issuedBy));  //TIN
			
			
			// Name
			writer.writeStartElement("urn:oecd:ties:crs:v1", "Name");
			writer.writeAttribute("nameType", "OECD202");

			
			String firstName = record.get("FIRSTNAME");
			String lastName = record.get("LASTNAME");
			
			// Only the first, middle and last names come from the CSV; the other name parts stay
			// null for every record.
			String precedingTitle = null;
			String title = null;
			String middleName = record.get("MIDDLENAME");
			String namePrefix = null;
			String generationIdentifier = null;
			String suffix = null;
			String generalSuffix = null;
			
			
			// StAX writes sequentially, so the order of these calls is the order of the child
			// elements inside Name.
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "PrecedingTitle", precedingTitle); 
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "Title", title); 
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "FirstName", firstName); 
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "MiddleName", middleName);
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "NamePrefix", namePrefix); 
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "LastName", lastName); 
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "GenerationIdentifier", generationIdentifier); 
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "Suffix", suffix); 
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "GeneralSuffix", generalSuffix); 
			writer.writeEndElement(); // Name

			writer.writeStartElement("urn:oecd:ties:crs:v1", "Address");
			
			// CountryCode
			String addressCC = record.get("COUNTRYCODE");
			// CountryCode and the AddressFix children use the commontypesfatcacrs namespace, while
			// Address itself uses the crs namespace.
			helper.writeElement(writer, "urn:oecd:ties:commontypesfatcacrs:v1", "CountryCode", addressCC);
			
			// AddressFix 
			writer.writeStartElement("urn:oecd:ties:commontypesfatcacrs:v1", "AddressFix");
			   
			String street = record.get("STREET");
			String building = record.get("BUILDINGIDENTIFIER");
			String suite = record.get("SUITEIDENTIFIER");
			String floor = record.get("FLOORIDENTIFIER");

			String district = record.get("DISTRICT");
			String pob = record.get("POBOX");
			String postalCode= record.get("POSTALCODE");
			String city = record.get("CITY");
			String subEntiy = record.get("SUBENTITY");
			
			helper.writeElement(writer, "urn:oecd:ties:commontypesfatcacrs:v1", "Street", street); 
			helper.writeElement(writer, "urn:oecd:ties:commontypesfatcacrs:v1", "BuildingIdentifier", building);
			helper.writeElement(writer, "urn:oecd:ties:commontypesfatcacrs:v1", "SuiteIdentifier", suite); 
			helper.writeElement(writer, "urn:oecd:ties:commontypesfatcacrs:v1", "FloorIdentifier", floor); 
			helper.writeElement(writer, "urn:oecd:ties:commontypesfatcacrs:v1", "DistrictName", district); 
			helper.writeElement(writer, "urn:oecd:ties:commontypesfatcacrs:v1", "POB", pob); 
			helper.writeElement(writer, "urn:oecd:ties:commontypesfatcacrs:v1", "PostCode", postalCode); 
			helper.writeElement(writer, "urn:oecd:ties:commontypesfatcacrs:v1", "City", city); 
			helper.writeElement(writer, "urn:oecd:ties:commontypesfatcacrs:v1", "CountrySubentity", subEntiy); 
			  
			
			writer.writeEndElement(); // AddressFix
			writer.writeEndElement(); // Address
			
			
			writer.writeStartElement("urn:oecd:ties:crs:v1", "BirthInfo");
			
			// BirthDate
			String bDate = record.get("BIRTHDATE");

			// City 
			String bCity = record.get("BIRTHCITY");
			String bCitySub = null;
			// The BIRTHCOUNTRY value is read and discarded; nothing is written from it.
			record.get("BIRTHCOUNTRY");
			
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "BirthDate", bDate); 
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "City", bCity); 
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "CitySubentity", bCitySub); 

			writer.writeEndElement(); // BirthInfo
		
			writer.writeEndElement(); // Individual
			writer.writeEndElement(); // AccountHolder

			// Account Data ---------------------------------------------------------------------------------------
			String balance = record.get("ACCOUNTBALANCE");
			String currCode = record.get("CURRENCYCODE");
			// The currency code is passed as a pair alongside the balance.
			helper.writeElement(writer, "urn:oecd:ties:crs:v1", "AccountBalance", balance, new Pair<>("currCode", currCode));

			// payment columns are read but not written
			record.get("DIVIDEND");
			record.get("INTEREST");
			record.get("GROSSPROCEEDS");
			record.get("OTHERPAYMENT");
						
			// Every element opened inside the loop is closed by this point, so each record leaves
			// the writer back inside ReportingGroup.
			writer.writeEndElement();  // AccountReport
		}

		// Closes, in reverse order, the three elements opened before the loop.
		writer.writeEndElement(); // ReportingGroup
		writer.writeEndElement(); // CrsBody
		writer.writeEndElement(); // CRS_OECD
		writer.writeEndDocument();
		
		// An XMLStreamWriter's close does not close the underlying stream, so the stream is closed
		// separately, after the writer has been flushed.
		writer.flush();
		writer.close();

		dos.close();
		out.close();
		
		// The elapsed time is measured from just before the loop and includes writing the closing
		// tags and flushing.
		long now = System.currentTimeMillis();
		System.out.println("Total time for " + cnt + " records: " + String.valueOf(now - start) + " [ms]");
				
	}
}
