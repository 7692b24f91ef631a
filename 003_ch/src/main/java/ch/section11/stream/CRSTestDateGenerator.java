/*
 * Generates a synthetic CSV of account rows for individuals and organisations, plus
 * controlling-person rows, drawing names and addresses from fake-name CSV files and filling
 * amounts, account numbers, currencies and country codes at random. main writes the 34-column
 * header, then calls writeIndividuals and then writeOrganisations on the same printer, so
 * individual rows come before organisation rows, and it closes the output only after both return.
 * Each customer gets one to three account rows that share its ID. Organisations may also get
 * controlling-person rows under that ID, which fill only the customer ID and the last eleven
 * columns.
 */
package ch.section11.stream;

import ch.section11.tr.crs.AcctNumberTypeEnumType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs.CurrCodeType;

import com.mifmif.common.regex.Generex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.Objects;
import java.util.Random;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.input.BOMInputStream;

public class CRSTestDateGenerator
{

	public static final boolean option1 = false;
	
	public static void main(String[] args) throws Exception
	{		
		// The header order fixes column positions: every printRecord call below passes 34 values
		// in this same order, so adding or moving a column means changing every call.
		final String headers = "CUSTOMER_ID,ACCOUNTNUMBER,TAXRESIDENCE,AR_ID,BUID,ACCOUNTTYPE,CLOSED,DORMANT,UNDOCUMENTED,NAME,FIRSTNAME,MIDDLENAME,ACCOUNTHOLDERTYPE,IN,BIRTHDATE,COUNTRYCODE,FREEADDRESS,ACCOUNTBALANCE,DIVIDEND,INTEREST,GROSSPROCEEDS,OTHERPAYMENT,CURRENCYCODE,CTRLPERSONTYPE,CP_TAXRESIDENCE,CP_FIRSTNAME,CP_MIDDLENAME,CP_LASTNAME,CP_TIN,CP_BIRTHDATE,CP_COUNTRYCODE,CP_FREEADDRESS,LOAD_DATE,VERSION";
		
		final String [] headerStrings = headers.split(",");
		final File file = new File("H:\\TMP\\CRSTestData_500k_3.csv");
		final Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
							
		// RFC4180 quotes a value only when needed, so a tax residence made of two codes joined by
		// a comma is written as one quoted field rather than two.
		final CSVPrinter printer = CSVFormat.RFC4180.withHeader(headerStrings).print(out);
		
		writeIndividuals(printer);
		writeOrganisations(printer);	
		
		// Flushing and closing after both writers return pushes the buffered tail of the last rows
		// to the file; without this the final rows could be lost.
		printer.flush();
		printer.close();
		out.close();
	}

	
	/**
	 * Writes one to three account rows per record of the fake-person file, stopping at the end of
	 * that file or after the customer with ID 500001.
	 */
	public static void writeIndividuals(CSVPrinter printer) throws IOException
	{
		final String fakeNames = "\\\\fileserver.example\\DropBox\\FakeNameGenerator\\FakeNameList_500k.csv";	
		final InputStream inputStream = Files.newInputStream(Paths.get(fakeNames));		
		// BOMInputStream drops a leading byte-order mark, so the first header name matches exactly
		// when looked up by name; every column read with record.get must exist in that header
		// line, or get throws IllegalArgumentException.
		final Reader in = new InputStreamReader(new BOMInputStream(inputStream), StandardCharsets.UTF_8);
		final Iterable<CSVRecord> records = CSVFormat.RFC4180.withFirstRecordAsHeader().parse(in);
		
		// One unseeded Random feeds every draw in this method, so each run yields different data.
		Random rr = new Random();
								
		final int noOfCurrCodes = CurrCodeType.values().length;
		// Each random() call yields two upper-case letters followed by 20 digits, 22 characters in
		// all; nothing here checks that account numbers are unique.
		final Generex generex = new Generex("[A-Z]{2}\\d{20}");				
		
		final int maxRows = 500000;
		String customerID, firstName, middleName, lastName, street, city, state, postalCode, country, birthday, tin, closed, currCode, issuedBy;
		String accountNumber, taxResidence, arID, buid, accountType, dormant, undocumented, birthCity, birthCountry, buildingID, suiteID, floorID, subentity, poBox, freeAddress;
		String accountbalance, dividends, interest, gross, other, loadDate, CRS_ATO_RPTCol3;
		int cnt = 1;
		
		for (final CSVRecord record : records)
		{			
			// Customer IDs come from the running counter, starting at 1, not from the input file.
			customerID = String.valueOf(cnt);
			firstName = record.get("GivenName");;
			middleName = record.get("MiddleInitial");;
			lastName = record.get("Surname");
			
			// some last names are empty, e.g. i.ch. Brunei
			if (Objects.isNull(lastName) ||  lastName.isEmpty())
			{
				lastName = "NLN";
			}
			
			street = record.get("StreetAddress");
			city = record.get("City");
			state = record.get("State");
			postalCode = record.get("ZipCode");;
			country = record.get("Country");
			birthday = record.get("Birthday");;
			tin = record.get("NationalID");;
			issuedBy = country;
			
			accountNumber = generex.random().toUpperCase();
			taxResidence = country;
			arID = "";
			buid = "0815";
			accountType = AcctNumberTypeEnumType.OECD_605.value();
			closed = Boolean.toString(rr.nextBoolean());
			dormant = "0";
			undocumented = "0";
			birthCity = "";
			birthCountry = "";
			buildingID = "";
			suiteID = "";
			floorID = "";
			subentity = "";
			poBox = "";
			// Individual addresses read street, a slash, postal code and city, for example "1 Main
			// St/ 1000 City".
			freeAddress = street+"/ " + postalCode + " "+city;
			// The integer part runs from 0 to 9999999 and the cents part from nextInt(90)+10, that
			// is 10 to 99, so the fraction always has two digits and never falls below .10; draws
			// of 42 and 5 give "42.15". Payments use 0 to 99999 instead.
			accountbalance = String.valueOf(rr.nextInt(10000000))+"." + String.valueOf(rr.nextInt(90) + 10);
			dividends = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
			interest = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
			gross = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
			other = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
			// noOfCurrCodes is read once, and each draw picks uniformly among all CurrCodeType
			// constants.
			currCode = CurrCodeType.values()[rr.nextInt(noOfCurrCodes)].value();	
			// The load date is taken for each row in ISO form such as yyyy-MM-dd, so a run that
			// spans midnight writes two different dates.
			loadDate = LocalDate.now().toString();		
			CRS_ATO_RPTCol3 = ""; 
			
			// Boolean.toString gives "true" or "false"; a closed account gets a zero balance and
			// blank payment columns, and the same override follows every later draw of closed.
			if("true".equals(closed))
			{
				accountbalance = "0.00";
				dividends = "";
				interest = "";
				gross = "";
				other ="";
			}
			
			// Half the customers get a second random country after a comma; the extra accounts
			// below reuse this value, so all rows of one customer agree on tax residence, while
			// the country column keeps the single file value.
			if(rr.nextBoolean())
			{
				taxResidence = taxResidence + "," + CountryCodeType.getRandom().value();
			}
																		
			// After the substitution above lastName is never empty here, so the first account row
			// is written for every input record.
			if (Objects.nonNull(lastName) && !lastName.isEmpty())
			{	
				printer.printRecord(customerID,
						accountNumber,
						taxResidence,
						arID,
						buid,
						accountType,
						closed,
						dormant,
						undocumented,
						lastName,
						firstName,
						middleName,
						"",
						tin,
						birthday,
						country,
						freeAddress,
						accountbalance,
						dividends,
						interest,
						gross,
						other,
						currCode,
						// controlling person columns stay empty for account rows
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						loadDate,
						"1");
				
			}									
			
			// A second account is added with chance one half and, inside it, a third with chance
			// one half, so a customer gets one, two or three rows with chances 1/2, 1/4 and 1/4.
			// The added rows redraw only account number, closed flag, amounts and currency; all
			// personal columns repeat.
			if(rr.nextBoolean())
			{				
				accountNumber = generex.random().toUpperCase();				
				closed = Boolean.toString(rr.nextBoolean());							
				accountbalance = String.valueOf(rr.nextInt(10000000))+"." + String.valueOf(rr.nextInt(90) + 10);
				dividends = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
				interest = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
				gross = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
				other = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
				currCode = CurrCodeType.values()[rr.nextInt(noOfCurrCodes)].value();	
				
				if("true".equals(closed))
				{
					accountbalance = "0.00";
					dividends = "";
					interest = "";
					gross = "";
					other ="";
				}
				
				printer.printRecord(customerID,
						accountNumber,
						taxResidence,
						arID,
						buid,
						accountType,
						closed,
						dormant,
						undocumented,
						lastName,
						firstName,
						middleName,
						"",
						tin,
						birthday,
						country,
						freeAddress,
						accountbalance,
						dividends,
						interest,
						gross,
						other,
						currCode,
						// controlling person columns stay empty for account rows
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						loadDate,
						"1");
									
												
				if(rr.nextBoolean())
				{				
					accountNumber = generex.random().toUpperCase();				
					closed = Boolean.toString(rr.nextBoolean());							
					accountbalance = String.valueOf(rr.nextInt(10000000))+"." + String.valueOf(rr.nextInt(90) + 10);					
					dividends = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
					interest = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
					gross = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
					other = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
					currCode = CurrCodeType.values()[rr.nextInt(noOfCurrCodes)].value();	
					
					if("true".equals(closed))
					{
						accountbalance = "0.00";
						dividends = "";
						interest = "";
						gross = "";
						other ="";
					}
					
					printer.printRecord(customerID,
							accountNumber,
							taxResidence,
							arID,
							buid,
							accountType,
							closed,
							dormant,
							undocumented,
							lastName,
							firstName,
							middleName,
							"",
							tin,
							birthday,
							country,
							freeAddress,
							accountbalance,
							dividends,
							interest,
							gross,
							other,
							currCode,
							// controlling person columns stay empty for account rows
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							loadDate,
							"1");
														
				}
			}									
			
			// The post-increment compares the ID just written: the loop ends once ID 500001 has
			// been processed, giving at most 500001 individuals, or fewer if the input ends first.
			if(cnt++ > maxRows)
			{
				break;
			}
		}
	}

	
	/**
	 * Writes account rows for each company in the company file and, for about half the companies,
	 * controlling-person rows taken in order from a second name file.
	 */
	public static void writeOrganisations(CSVPrinter orgaPrinter) throws IOException
	{
		String customer_id, accountnumber, name, taxresidence, ar_id, buid, accounttype, closed, dormant, undocumented;		
		String in, intype, cp_firstname, cp_middlename, cp_lastname, cp_tin, cp_issuedby, cp_birthdate, cp_birthcity, cp_birthcountry, cp_buildingidentifier, cp_suiteidentifier;
		String cp_flooridentifier, cp_street, cp_pobox, cp_postalcode, cp_district, cp_subentity, cp_city, cp_countrycode, cp_freeaddress;
		String accountbalance, dividend, interest, grossproceeds, otherpayment, currencycode, version, load_date;
		String ctrlpersontype, cp_taxresidence;
		String issuedby, buildingidentifier, suiteidentifier, flooridentifier, street, pobox, postalcode, district, subentity, city, countrycode, freeaddress, accountholdertype;
		
		final String fakeCompanies = "C:\\Users\\exampleuser\\OneDrive\\ExampleCorp\\CSV\\CompanyFakeNames_100.csv";
		final String fakeNames = "H:\\TMP\\FakeNameList.csv";
		
		final InputStream inputStreamIndi = Files.newInputStream(Paths.get(fakeNames));
		final InputStream inputStreamCompa = Files.newInputStream(Paths.get(fakeCompanies));
		
		final Reader inIndi = new InputStreamReader(new BOMInputStream(inputStreamIndi), StandardCharsets.UTF_8);
		final Reader inCompa = new InputStreamReader(new BOMInputStream(inputStreamCompa), StandardCharsets.UTF_8);
				
		// Company records drive the loop; the person records are consumed only through cpIterator,
		// one per controlling person, so no person row is used for two companies.
		final Iterable<CSVRecord> records = CSVFormat.RFC4180.withFirstRecordAsHeader().parse(inCompa);
		
		final Iterable<CSVRecord> individuals = CSVFormat.RFC4180.withFirstRecordAsHeader().parse(inIndi);
		final Iterator<CSVRecord> cpIterator = individuals.iterator();
		
		Random rr = new Random();
								
		final int noOfCurrCodes = CurrCodeType.values().length;
		final Generex generex = new Generex("[A-Z]{2}\\d{20}");		
		
		final int maxCompanies = 500099;
		
		// Organisation IDs start at 500001; since the check follows cnt++, the loop breaks once ID
		// 500099 has been written, giving at most 99 companies, or fewer if the file ends first.
		int cnt = 500001;
		for (final CSVRecord record : records)
		{
			customer_id = String.valueOf(cnt);
			accountnumber = generex.random().toUpperCase();
			taxresidence = record.get("Country");
			ar_id = "";
			buid = "0815";
			accounttype = AcctNumberTypeEnumType.OECD_605.value();
			closed = Boolean.toString(rr.nextBoolean());
			dormant = "0";
			undocumented = "0";
			name = record.get("Name");
			// The holder type is drawn once per company and repeated on all of its account rows.
			accountholdertype = CrsAcctHolderTypeEnumType.getRandom().value();
			in = "";
			issuedby = taxresidence;
			intype = "";			
			buildingidentifier = "";			
			suiteidentifier = "";
			flooridentifier = "";
			
			street = record.get("StreetAddress");
			pobox = "";
			postalcode = record.get("ZipCode");
			district = record.get("StateFull");
			subentity = "";
			city = record.get("City");	
			// countrycode copies the file country before taxresidence may gain a second code
			// below, so the country column always holds a single code.
			countrycode = taxresidence;
			// Company addresses join street, full state name, postal code and city, for example "1
			// Main St, State, 12345 City".
			freeaddress = street + ", " + district + ", " + postalcode + " " + city;
			accountbalance = String.valueOf(rr.nextInt(10000000)) + "." + String.valueOf(rr.nextInt(90) + 10);
			dividend = String.valueOf(rr.nextInt(100000)) + "." + String.valueOf(rr.nextInt(90) + 10);
			interest = String.valueOf(rr.nextInt(100000)) + "." + String.valueOf(rr.nextInt(90) + 10);
			grossproceeds = String.valueOf(rr.nextInt(100000)) + "." + String.valueOf(rr.nextInt(90) + 10);
			otherpayment = String.valueOf(rr.nextInt(100000)) + "." + String.valueOf(rr.nextInt(90) + 10);
			currencycode = CurrCodeType.values()[rr.nextInt(noOfCurrCodes)].value();	
			
			version = "1";
			
			if("true".equals(closed))
			{
				accountbalance = "0.00";
				dividend = "";
				interest = "";
				grossproceeds = "";
				otherpayment ="";				
			}
			
			load_date = LocalDate.now().toString();
			
			if(rr.nextBoolean())
			{
				taxresidence = taxresidence + "," + CountryCodeType.getRandom().value();
			}
			
			orgaPrinter.printRecord(	
					customer_id,
					accountnumber,
					taxresidence,
					ar_id,
					buid,
					accounttype,
					closed,
					dormant,
					undocumented,
					name,
					"",
					"",
					accountholdertype,
					in,
					"",
					countrycode,
					freeaddress,
					accountbalance,
					dividend,
					interest,
					grossproceeds,
					otherpayment,
					currencycode,
					// controlling person columns stay empty for account rows
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					load_date,
					version);
			
			// This follows the same one-to-three account pattern as for individuals; extra rows
			// keep name, tax residence, address and holder type.
			if(rr.nextBoolean())
			{
				accountnumber = generex.random().toUpperCase();	
				closed = Boolean.toString(rr.nextBoolean());
				accountbalance = String.valueOf(rr.nextInt(10000000))+"." + String.valueOf(rr.nextInt(90) + 10);					
				dividend = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
				interest = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
				grossproceeds = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
				otherpayment = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
				currencycode = CurrCodeType.values()[rr.nextInt(noOfCurrCodes)].value();	
				
				if("true".equals(closed))
				{
					accountbalance = "0.00";
					dividend = "";
					interest = "";
					grossproceeds = "";
					otherpayment ="";				
				} 
				
				orgaPrinter.printRecord(customer_id,
						accountnumber,
						taxresidence,
						ar_id,
						buid,
						accounttype,
						closed,
						dormant,
						undocumented,
						name,
						"",
						"",
						accountholdertype,
						in,
						"",
						countrycode,
						freeaddress,
						accountbalance,
						dividend,
						interest,
						grossproceeds,
						otherpayment,
						currencycode,
						// controlling person columns stay empty for account rows
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						load_date,
						version);
				
				if(rr.nextBoolean())
				{
					accountnumber = generex.random().toUpperCase();	
					closed = Boolean.toString(rr.nextBoolean());
					accountbalance = String.valueOf(rr.nextInt(10000000))+"." + String.valueOf(rr.nextInt(90) + 10);					
					dividend = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
					interest = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
					grossproceeds = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
					otherpayment = String.valueOf(rr.nextInt(100000))+"." + String.valueOf(rr.nextInt(90) + 10);
					currencycode = CurrCodeType.values()[rr.nextInt(noOfCurrCodes)].value();	
					
					if("true".equals(closed))
					{
						accountbalance = "0.00";
						dividend = "";
						interest = "";
						grossproceeds = "";
						otherpayment ="";				
					} 
					
					orgaPrinter.printRecord(customer_id,
							accountnumber,
							taxresidence,
							ar_id,
							buid,
							accounttype,
							closed,
							dormant,
							undocumented,
							name,
							"",
							"",
							accountholdertype,
							in,
							"",
							countrycode,
							freeaddress,
							accountbalance,
							dividend,
							interest,
							grossproceeds,
							otherpayment,
							currencycode,
							// controlling person columns stay empty for account rows
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							load_date,
							version);

				}
			}	
						
			// About half the companies get controlling persons; nextInt(5)+1 gives 1 to 5 of them,
			// so a draw of 2 writes three person rows.
			if(rr.nextBoolean())
			{
				int cpCnt = rr.nextInt(5)+1;
				
				for (int i = 0; i < cpCnt; i++)
				{
					// The name file must hold enough records for all draws, because next throws
					// NoSuchElementException once it is exhausted, and that exception leaves main
					// before the output is flushed.
					final CSVRecord cp = cpIterator.next();
					
					ctrlpersontype = CrsCtrlgPersonTypeEnumType.getRandom().value();
					cp_firstname = cp.get("GivenName");
					cp_middlename = cp.get("MiddleInitial");
					cp_lastname = cp.get("Surname");
					cp_street = cp.get("StreetAddress");
					cp_city = cp.get("City");
					cp_district = cp.get("State");
					cp_postalcode = cp.get("ZipCode");
					cp_countrycode = cp.get("Country");
					cp_birthdate = cp.get("Birthday");
					cp_tin = cp.get("NationalID");
					// A person's tax residence is a random country, independent of the address
					// country read from the file, and half the time it gets a second code after a
					// comma.
					cp_taxresidence = CountryCodeType.getRandom().value();
					cp_issuedby = cp_taxresidence;
					
					if(rr.nextBoolean())
					{
						cp_taxresidence = cp_taxresidence + "," + CountryCodeType.getRandom().value();
					}
										
					cp_birthcity = "";
					cp_birthcountry = "";
					cp_buildingidentifier = "";
					cp_suiteidentifier = "";
					cp_flooridentifier = "";
					cp_pobox = "";
					cp_subentity = "";	
					cp_freeaddress = cp_street + ", " + cp_district + ", " + cp_postalcode + " " + cp_city;
					
					// controlling person rows leave the account columns empty
					orgaPrinter.printRecord(customer_id,
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							ctrlpersontype,
							cp_taxresidence,
							cp_firstname,
							cp_middlename,
							cp_lastname,
							cp_tin,
							cp_birthdate,
							cp_countrycode,
							cp_freeaddress,
							load_date,
							version);
				}
			}
			
			cnt++;	
			
			if(cnt > maxCompanies)
			{
				break;
			}

		} 
	}
	
}
