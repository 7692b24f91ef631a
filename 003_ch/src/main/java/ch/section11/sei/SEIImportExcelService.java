/*
 * Turns one spreadsheet into per-account dossiers as a JavaFX background service. The task imports
 * accounts, persons, documents and sponsors, then loads the reporting-FI settings back into this
 * service through its setters and stops early if any required setting is null. Persons are grouped
 * by SEI account ID. For each account it builds an SEI metadata XML and a FATCA 2.0 payload,
 * merges the account's PDFs, and writes all three into a dossier directory under stepDir. Every
 * problem goes into the shared SEIImportServiceResult instead of stopping the run.
 */
package ch.section11.sei;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import ch.section11.pdf.SEIPDFUtils;
import ch.section11.tr.fatca.FATCA2_0_Validator;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CARRefType;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FIAccountNumberType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.MessageTypeEnumType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.OECDNameTypeEnumType;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.sei.AccountType;
import ch.section11.tr.sei.AccountTypeType;
import ch.section11.tr.sei.DocumentType;
import ch.section11.tr.sei.FatcaEditedInformationMetaDataType;
import ch.section11.tr.sei.InformationOwnerType;
import ch.section11.tr.sei.ObjectFactory;
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.PersonTypeType;
import ch.section11.tr.sei.SEIDossierType;
import ch.section11.tr.util.Utils;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each start of the service calls createTask for a fresh Task, which reads the fields below
 * through the getters while it runs, so configure the service before starting it.
 */
public class SEIImportExcelService extends Service<SEIImportServiceResult> {

	private final static Logger logger = LoggerFactory.getLogger(SEIImportExcelService.class);

	/**
	 * Used twice per run: once to import the row data and once to load the general settings into
	 * this service.
	 */
	private SeiXlsm xlsmUtils = new SeiXlsm();
	private SEIXML seiHelper = new SEIXML();
	private SEIController controller = new SEIController();
	private SEIPDFUtils pdfUtils = new SEIPDFUtils();
	private Fatca2Utils fatca2Utils = new Fatca2Utils();

	private File importFile = null;
	private File excelTemplateConfigFile = null;
	private String excelTemplateConfigSheet = null;
	/**
	 * Held as a property so a caller can hand in its own property; getPassword reads through
	 * getValueSafe and so never returns null.
	 */
	private StringProperty password = new SimpleStringProperty();

	/**
	 * Starting value for generated dossier serial numbers; the task increments a local copy for
	 * each account that has no imported serial.
	 */
	private int initSerialNumber;
	/**
	 * Used as the FATCA reporting period and, in XML lexical form, passed to the PDF merge.
	 */
	private XMLGregorianCalendar repPeriod;
	/**
	 * The GIIN serves as SendingCompanyIN and reporting FI TIN, seeds every generated DocRefId,
	 * and fills the CARRef GIIN when an account has none.
	 */
	private String giin;
	private InformationOwnerType owner;
	private String version;
	private String stepDir;
	/**
	 * Cleared on the reporting FI whenever a sponsor was imported.
	 */
	private FatcaFilerCategoryEnumType filerCategory;
	private String repFiName;
	private AddressFixType fixAddress;
	/**
	 * When still null during the account loop, set to CH, and that setting stays for later
	 * accounts and later runs.
	 */
	private CountryCodeType addressCountryCd;
	private String year;
	/**
	 * May be replaced by the FI number of the imported dossier. It also prefixes each person's
	 * FI-specific ID.
	 */
	private String fiNumber;
	private String requestNumber;
	/**
	 * Within this service it is only checked for presence in validateMetadata.
	 */
	private String transmissionNumber;
	private boolean generatePDFNo;
	private boolean validatePDFA;
	private boolean createTOC;


	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getFiNumber() {
		return fiNumber;
	}

	public void setFiNumber(String fiNumber) {
		this.fiNumber = fiNumber;
	}

	public String getRequestNumber() {
		return requestNumber;
	}

	public void setRequestNumber(String requestNumber) {
		this.requestNumber = requestNumber;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getInitSerialNumber() {
		return initSerialNumber;
	}

	public void setInitSerialNumber(int initSerialNumber) {
		this.initSerialNumber = initSerialNumber;
	}

	public XMLGregorianCalendar getRepPeriod() {
		return repPeriod;
	}

	public void setRepPeriod(XMLGregorianCalendar repPeriod) {
		this.repPeriod = repPeriod;
	}

	public String getGiin() {
		return giin;
	}

	public void setGiin(String giin) {
		this.giin = giin;
	}

	public void setTransmissionNumber(String transmissionNumber) {
		this.transmissionNumber = transmissionNumber;

	}

	public String getTransmissionNumber() {
		return transmissionNumber;

	}

	public InformationOwnerType getOwner() {
		return owner;
	}

	public void setOwner(InformationOwnerType owner) {
		this.owner = owner;
	}

	public String getStepDir() {
		return stepDir;
	}

	public void setStepDir(String stepDir) {
		this.stepDir = stepDir;
	}

	public FatcaFilerCategoryEnumType getFilerCategory() {
		return filerCategory;
	}

	public void setFilerCategory(FatcaFilerCategoryEnumType filerCategory) {
		this.filerCategory = filerCategory;
	}

	public String getRepFiName() {
		return repFiName;
	}

	public void setRepFiName(String repFiName) {
		this.repFiName = repFiName;
	}

	public AddressFixType getFixAddress() {
		return fixAddress;
	}

	public void setFixAddress(AddressFixType fixAddress) {
		this.fixAddress = fixAddress;
	}

	public CountryCodeType getAddressCountryCd() {
		return addressCountryCd;
	}

	public void setAddressCountryCd(CountryCodeType addressCountryCd) {
		this.addressCountryCd = addressCountryCd;
	}

	/**
	 * Replaces the property object itself, so later reads go through the caller's property;
	 * setPassword(String) writes into whichever property is current.
	 */
	public void setPassword(StringProperty password) {
		this.password = password;
	}

	public File getImportFile() {
		return importFile;
	}

	public void setImportFile(File importFile) {
		this.importFile = importFile;
	}

	public File getExcelTemplateConfigFile() {
		return excelTemplateConfigFile;
	}

	public void setExcelTemplateConfigFile(File excelTemplateConfigFile) {
		this.excelTemplateConfigFile = excelTemplateConfigFile;
	}

	public String getExcelTemplateConfigSheet() {
		return excelTemplateConfigSheet;
	}

	public void setExcelTemplateConfigSheet(String excelTemplateConfigSheet) {
		this.excelTemplateConfigSheet = excelTemplateConfigSheet;
	}

	public String getPassword() {
		return password.getValueSafe();
	}

	public void setPassword(String password) {
		this.password.setValue(password);
	}

	/**
	 * Returns an anonymous Task whose call method does the whole import; each task owns its own
	 * person-list helper.
	 */
	@Override
	protected Task<SEIImportServiceResult> createTask() {
		return new Task<>() {

			private SEIPersonListHelper seiPersonListHelper = new SEIPersonListHelper();

			// Builds the dossier header shared by all accounts. A year string that is not an
			// integer, for example "abc", is logged at debug level and leaves the year unset. The
			// country is always US.
			private SEIDossierType createGeneralDossierType(String dossierRequestNo, String dossierFINumber, String yearAsString) {
				ObjectFactory obj = new ObjectFactory();
				SEIDossierType dossier = obj.createSEIDossierType();
				Integer myYear = null;
				try {
					myYear = Integer.valueOf(yearAsString);
				} catch (NumberFormatException e) {
					logger.debug("Error: {}", e.getLocalizedMessage());
				}
				if (nonNull(myYear)) {
					dossier.setSEIDossierYear(myYear);
				}
				dossier.setSEIDossierCountry(ch.section11.tr.sei.CountryCodeType.US);
				dossier.setSEIDossierRequestNumber(dossierRequestNo);
				dossier.setSEIDossierFINumber(dossierFINumber);
				return dossier;
			}



			// Maps each person to one substantial owner, keeping order, so the result has exactly
			// as many entries as the input; the SEI503 count check later relies on that. Each
			// person must have add-ons. Name type and nationality are passed as null.
			private List<SubstantialOwnerType> createSubstantialOwners(List<PersonType> extractConPers, ch.section11.tr.fatcaxml2.ObjectFactory objFATCA) {
				List<SubstantialOwnerType> retVal = new ArrayList<SubstantialOwnerType>();

				for (PersonType subPerson : extractConPers) {
					SubstantialOwnerType myOwner = objFATCA.createSubstantialOwnerType();

					CountryCodeType addCountryCd = subPerson.getAddOns().getAddressCountry();
					String freeAddress = subPerson.getAddOns().getFreeAddress();
					AddressFixType fixAdd = subPerson.getAddOns().getAddress();
					List<TINType> tinList = subPerson.getAddOns().getTin();
					CountryCodeType resCountryCode = subPerson.getAddOns().getResCountryCode();
					OECDNameTypeEnumType nameType = null;

					if (PersonTypeType.INDIVIDUAL.equals(subPerson.getPersonType())) {
						String firstName = subPerson.getFirstName();
						String middleName = subPerson.getMiddleName();
						String lastName = subPerson.getLastName();
						PersonPartyType.BirthInfo birthInfo = null;
						// The birth date is parsed as an XML date string; if it can't be parsed,
						// the owner is still added, just without birth info.
						if (nonNull(subPerson.getBirthDate()) && !subPerson.getBirthDate().isEmpty()) {
							birthInfo = objFATCA.createPersonPartyTypeBirthInfo();
							try {
								birthInfo.setBirthDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(subPerson.getBirthDate()));
							} catch (DatatypeConfigurationException | IllegalArgumentException e) {
								logger.error("Cannot parse date: {}", subPerson.getBirthDate(), e);
								birthInfo = null;
							}
						}
						List<CountryCodeType> nationalityList = null;

						PersonPartyType indi = fatca2Utils.genertePersonPartyType(firstName, middleName, lastName, birthInfo, addCountryCd, freeAddress, fixAdd,
								tinList, resCountryCode, nationalityList, nameType);

						myOwner.setIndividual(indi);

					} else {
						String name = subPerson.getOrganisationName();
						OrganisationPartyType orga = fatca2Utils.generateOrganisationPartyType(name, addCountryCd, freeAddress, fixAdd, tinList, resCountryCode, nameType);
						myOwner.setOrganisation(orga);
					}
					retVal.add(myOwner);
				}
				return retVal;
			}

			// Keeps the documents that reference either the account's SEI account ID or the SEI
			// person ID of any given person. Persons without add-ons or IDs are skipped. If any
			// argument is null, the result is an empty list. Order follows dList, and a document
			// matching both ways appears once. Example: with account A1 and persons P1 and P2,
			// documents tied to A1, to P2 and to P9 yield only the first two.
			private List<DocumentType> generateDocListForReport(final List<DocumentType> dList, AccountType accountType, List<PersonType> person) {
				if (nonNull(dList) && nonNull(accountType) && nonNull(person)) {
					List<String> personIDs = person.stream().filter(p -> nonNull(p) && nonNull(p.getAddOns())).map(p -> p.getAddOns().getSeiPersonID()).filter(Objects::nonNull)
							.collect(Collectors.toList());

					return dList.stream()
							.filter(d -> nonNull(d) && ((nonNull(d.getSeiAccountIDRef()) && nonNull(accountType.getAddOns()) && d.getSeiAccountIDRef()
									.equals(accountType.getAddOns().getSeiAccountID())) || (nonNull(d.getSeiPersonIDRef()) && personIDs.contains(d.getSeiPersonIDRef())))).collect(Collectors.toList());

				}
				return new ArrayList<DocumentType>();
			}

			// The order matters: import rows, load settings, apply the imported FI number,
			// validate settings, group persons, then build each account. The two early returns
			// hand back the result with errors only and no packages.
			@Override
			protected SEIImportServiceResult call() throws Exception {

				SEIImportServiceResult result = new SEIImportServiceResult();
				List<AccountType> acctList = new ArrayList<AccountType>();
				List<PersonType> pList = new ArrayList<PersonType>();
				List<DocumentType> dList = new ArrayList<DocumentType>();
				List<CorrectableReportOrganisationType> spList = new ArrayList<CorrectableReportOrganisationType>();

				updateMessage("Loading excel data");

				// The four lists are filled in place and import errors are appended to the result;
				// a null return means the import failed.
				FatcaEditedInformationMetaDataType importedMetadata = xlsmUtils.importExcel(getImportFile(), result.getErrors(), getPassword(), getExcelTemplateConfigFile(),
						getExcelTemplateConfigSheet(), acctList, pList, dList, spList);
				if (isNull(importedMetadata)) {
					return result;
				}

				// The service itself is passed so the loader can set the reporting settings
				// through the setters. It must run before validateMetadata reads them.
				xlsmUtils.loadGeneralInfoValues(getImportFile(), result.getErrors(), getPassword(), getExcelTemplateConfigFile(), getExcelTemplateConfigSheet(), SEIImportExcelService.this);


				String localFiNumber = getFiNumber();
				// the FI number of the imported dossier takes precedence if present
				SEIDossierType impDossier = null;
				if (nonNull(importedMetadata)) {
					impDossier = importedMetadata.getSEIDossier();
					if (impDossier != null) {
						if (impDossier.getSEIDossierFINumber() == null || impDossier.getSEIDossierFINumber().isEmpty()) {
							localFiNumber = getFiNumber();
						} else {
							localFiNumber = impDossier.getSEIDossierFINumber();

							// Written back so createGeneralDossierType and validateMetadata see
							// the imported FI number too.
							setFiNumber(localFiNumber);
						}
					}
				}

				// Runs after the FI-number override so an imported number can satisfy the FI
				// number check.
				if (!validateMetadata(result)) {
					return result;
				}

				// One SEI account ID can map to several persons, kept in insertion order.
				ListMultimap<String, PersonType> multimap = ArrayListMultimap.create();

				for (PersonType pres : pList) {
					if (isCancelled()) {
						break;
					}
					String id = pres.getFISpecificPersonID();
					// prefix the FISpecificPersonID with the FI number once,
					// unless it already carries that prefix
					if (id != null && !id.startsWith(localFiNumber + "-")) {
						// Example: FI number "123" and ID "45" give "123-45"; a second pass leaves
						// "123-45" unchanged.
						id = localFiNumber + "-" + id;
						pres.setFISpecificPersonID(id);
					}
					// Persons without an account ID get an error and are attached to no account.
					if(nonNull(pres.getAddOns().getSeiAccountID()) && nonNull(pres)) {
						multimap.put(pres.getAddOns().getSeiAccountID(), pres);
					} else {
						result.getSeiErrors().add(SEIError.create("No accountID defined for person: " + pres));
					}
				}


				List<InformationPackage> infoPackages = new ArrayList<InformationPackage>();
				ObjectFactory oFac = new ObjectFactory();
				// serialNo advances per generated serial, while i counts processed accounts for
				// the progress bar.
				int serialNo = getInitSerialNumber();
				int i = 0;
				int count = acctList.size();

				for (AccountType accountType : acctList) {
					if (isCancelled()) {
						break;
					}
					if (nonNull(accountType)) {

						InformationPackage infoPackage = new InformationPackage();

						// A missing DocRefId is generated from the GIIN and stored on the account,
						// so the SEI XML and the FATCA account DocSpec carry the same value.
						String docRefID = accountType.getDocRefID();
						if (isNull(docRefID) || docRefID.isEmpty()) {
							docRefID = fatca2Utils.generateDocRefId(getGiin());
						}
						accountType.setDocRefID(docRefID);
						// accounts are always reported as new data
						FatcaDocTypeIndicEnumType docType = FatcaDocTypeIndicEnumType.FATCA_1;

						//
						// generate SEI-XML
						//
						FatcaEditedInformationMetaDataType seiXML = oFac.createFatcaEditedInformationMetaDataType();
						seiXML.setInformationOwner(getOwner());

						seiXML.setAccount(accountType);
						seiXML.setSEIXmlVersion(getVersion());

						//
						// we have to generate DossierType
						//
						SEIDossierType dossierType = createGeneralDossierType(getRequestNumber(), getFiNumber(), getYear());
						// When the imported dossier has a serial number, every account in the run
						// gets that same serial and serialNo does not advance. Otherwise the
						// counter is post-incremented, so the next account gets the next number.
						if (nonNull(impDossier) && nonNull(impDossier.getSEIDossierSerialNumber()) && !impDossier.getSEIDossierSerialNumber().isEmpty()) {
							dossierType.setSEIDossierSerialNumber(impDossier.getSEIDossierSerialNumber());
						} else {
							dossierType.setSEIDossierSerialNumber(Utils.getNumberAsStringWithLeadingZeros(serialNo++, 6));
						}

						// This dossier number names the output directory and becomes the PDF
						// subject.
						String dossierNumber = SEIUtils.genertateDossierNo(dossierType.getSEIDossierYear(),
								dossierType.getSEIDossierRequestNumber(), dossierType.getSEIDossierFINumber(), dossierType.getSEIDossierSerialNumber());
						dossierType.setSEIDossierNumber(dossierNumber);
						dossierType.setSEIDossierComment(accountType.getAddOns().getSeiDossierComment());
						seiXML.setSEIDossier(dossierType);

						// we store all files in a specific dossier directory
						Utils.generateDir(getStepDir() + File.separator + dossierNumber);

						updateMessage("Writing: " + getStepDir() + File.separator + dossierNumber);
						i++;
						updateProgress(i, count);

						// Guava returns an empty list for an unknown key, so an account with no
						// persons gets none.
						seiXML.getPerson().addAll(multimap.get(accountType.getAddOns().getSeiAccountID()));

						infoPackage.setSeiXMLType(seiXML);

						// Validation problems are only recorded; the account is still processed
						// and written.
						seiHelper.validateSeiXML(seiXML, result.getSeiErrors());

						//
						// generate FATCA-XML
						//

						ch.section11.tr.fatcaxml2.ObjectFactory objFATCA = new ch.section11.tr.fatcaxml2.ObjectFactory();
						FATCAOECD payload = objFATCA.createFATCAOECD();
						payload.setVersion("2.0.1");

						MessageSpecType msgSpec = objFATCA.createMessageSpecType();
						// A new random upper-case UUID per account, so each payload gets its own
						// message reference.
						msgSpec.setMessageRefId(UUID.randomUUID().toString().toUpperCase());
						msgSpec.setMessageType(MessageTypeEnumType.FATCA);
						msgSpec.setReportingPeriod(getRepPeriod());
						msgSpec.setReceivingCountry(CountryCodeType.US);
						msgSpec.setSendingCompanyIN(getGiin());
						msgSpec.setTimestamp(fatca2Utils.now());
						msgSpec.setTransmittingCountry(CountryCodeType.CH);
						payload.setMessageSpec(msgSpec);

						FatcaType fatca = objFATCA.createFatcaType();

						CorrectableReportOrganisationType reportingFI = objFATCA.createCorrectableReportOrganisationType();
						//
						// doc spec for reporting FI
						//
						DocSpecType docSpec = objFATCA.createDocSpecType();
						// The reporting FI gets its own DocRefId on each account, separate from
						// the account's DocRefId.
						docSpec.setDocRefId(fatca2Utils.generateDocRefId(getGiin()));
						docSpec.setDocTypeIndic(docType);
						reportingFI.setDocSpec(docSpec);

						reportingFI.setFilerCategory(getFilerCategory());

						TINType inT = fatca2Utils.createTINType(getGiin(), (String) null);
						reportingFI.getTIN().add(inT);
						NameOrganisationType name = objFATCA.createNameOrganisationType();
						name.setValue(getRepFiName());
						reportingFI.getName().add(name);

						// The default is stored through the setter, so it stays on the service
						// after this account.
						if (isNull(getAddressCountryCd())) {
							setAddressCountryCd(CountryCodeType.CH);
						}
						boolean isFixAddress = getFixAddress() != null;

						AddressType add2 = objFATCA.createAddressType();
						if (nonNull(getAddressCountryCd())) {
							add2.getContent().add(objFATCA.createAddressTypeCountryCode(getAddressCountryCd()));
						}
						if (isFixAddress) {
							add2.getContent().add(objFATCA.createAddressTypeAddressFix(getFixAddress()));
						}
						reportingFI.getAddress().add(add2);

						fatca.setReportingFI(reportingFI);

						FatcaType.ReportingGroup repGrp = objFATCA.createFatcaTypeReportingGroup();

						// Only the first imported sponsor is used. The reporting FI then carries
						// no filer category. The sponsor must have a DocSpec, whose DocRefId is
						// regenerated on each account.
						if (!spList.isEmpty()) {

							CorrectableReportOrganisationType sponsor = spList.get(0);
							reportingFI.setFilerCategory(null);

							sponsor.getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(getGiin()));
							repGrp.setSponsor(sponsor);
						}

						//
						// get account holder + substantial owners and check
						//
						CorrectableAccountReportType acctRep = objFATCA.createCorrectableAccountReportType();

						FIAccountNumberType accNumber = objFATCA.createFIAccountNumberType();
						accNumber.setValue(accountType.getAccountNumber());
						acctRep.setAccountNumber(accNumber);

						DocSpecType docSpec2 = objFATCA.createDocSpecType();
						docSpec2.setDocRefId(docRefID);
						docSpec2.setDocTypeIndic(docType);
						acctRep.setDocSpec(docSpec2);

						acctRep.setAccountClosed(accountType.getAddOns().getAccountClosed());
						acctRep.setAccountBalance(accountType.getAddOns().getAccountBalance());

						acctRep.getPayment().addAll(accountType.getAddOns().getPayment());

						AccountHolderType acctHolder = objFATCA.createAccountHolderType();

						// This one list drives the account holder, substantial owners, the case
						// number and the SEI503 count below.
						List<PersonType> localPersList = multimap.get(accountType.getAddOns().getSeiAccountID());
						PersonType seiAcctHolder = seiPersonListHelper.getAccountHolder(localPersList);

						// With no holder found, an error is recorded but the account report still
						// gets an empty holder.
						if (nonNull(seiAcctHolder)) {
							OECDNameTypeEnumType nameType = null;
							CountryCodeType pAddressCountryCd = seiAcctHolder.getAddOns().getAddressCountry();
							String pFreeAddress = seiAcctHolder.getAddOns().getFreeAddress();
							AddressFixType pFixAddress = seiAcctHolder.getAddOns().getAddress();
							List<TINType> pTinList = seiAcctHolder.getAddOns().getTin();
							CountryCodeType pResCountryCode = seiAcctHolder.getAddOns().getResCountryCode();
							// An individual holder's birth date goes through two checks. A year
							// before 1900 adds an error but keeps the date, for example 1850. A
							// date that is not valid, or whose year is after the current one, is
							// dropped with only a log entry.
							if (PersonTypeType.INDIVIDUAL.equals(seiAcctHolder.getPersonType())) {
								String firstName = seiAcctHolder.getFirstName();
								String middleName = seiAcctHolder.getMiddleName();
								String lastName = seiAcctHolder.getLastName();
								PersonPartyType.BirthInfo birthInfo = null;

								if (nonNull(seiAcctHolder.getBirthDate()) && !seiAcctHolder.getBirthDate().isEmpty()) {
									birthInfo = objFATCA.createPersonPartyTypeBirthInfo();
									try {
										birthInfo.setBirthDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(seiAcctHolder.getBirthDate()));
									} catch (Exception e) {
										logger.error("Cannot parse date: {}", seiAcctHolder.getBirthDate(), e);
										birthInfo = null;
									}

									if (nonNull(birthInfo) && nonNull(birthInfo.getBirthDate()) && birthInfo.getBirthDate().getYear() < 1900) {
										logger.error("no valid birth date: {}", seiAcctHolder.getBirthDate());
										result.getSeiErrors().add(SEIError.create(dossierNumber, accountType.getAccountNumber(), null,
												"FATCA: Birthdate < 01.01.1900 for " + lastName));
									}

									if (nonNull(birthInfo) && nonNull(birthInfo.getBirthDate()) && (!birthInfo.getBirthDate().isValid()
											|| birthInfo.getBirthDate().getYear() > fatca2Utils.now().getYear())) {
										logger.error("no valid birth date: {}", seiAcctHolder.getBirthDate());
										birthInfo = null;
									}
								}
								List<CountryCodeType> nationalityList = null;

								PersonPartyType person = fatca2Utils.genertePersonPartyType(firstName, middleName, lastName, birthInfo, pAddressCountryCd, pFreeAddress, pFixAddress,
										pTinList, pResCountryCode, nationalityList, nameType);
								acctHolder.setIndividual(person);
							} else if (PersonTypeType.ORGANISATION.equals(seiAcctHolder.getPersonType())) {
								String oName = seiAcctHolder.getOrganisationName();
								OrganisationPartyType orga = fatca2Utils.generateOrganisationPartyType(oName, pAddressCountryCd, pFreeAddress, pFixAddress, pTinList);
								acctHolder.setOrganisation(orga);

								if (nonNull(seiAcctHolder.getAddOns().getAccountHolder())) {
									acctHolder.setAcctHolderType(seiAcctHolder.getAddOns().getAccountHolder());
								} else {
									AccountTypeType type = accountType.getAccountType();
									if (type != null) {
										acctHolder.setAcctHolderType(Fatca2Utils.toFatcaAcctHolderType(type));
									} else {
										logger.error("No account type found for organisation account {}", accountType.getAccountNumber());
										result.getSeiErrors().add(SEIError.create(dossierNumber, accountType.getAccountNumber(), null,
												"FATCA: No FATCA account holder type found."));
									}
								}
							} else {
								logger.error("No FATCA account category found for account {}", accountType.getAccountNumber());
								result.getSeiErrors().add(SEIError.create(dossierNumber, accountType.getAccountNumber(), null,
										"FATCA: No FATCA account category found."));
							}
						} else {
							logger.error("No FATCA account holder found for account {}", accountType.getAccountNumber());
							result.getSeiErrors().add(SEIError.create(dossierNumber, accountType.getAccountNumber(), null,
									"FATCA: No FATCA account holder found."));
						}
						acctRep.setAccountHolder(acctHolder);
						// Create InfoPackage
						infoPackage.setAccountHolder(accountType.getAccountNumberForELAR());
						infoPackage.setBuID(accountType.getAddOns().getBuIdForELAR());
						// CS case number of the account's persons
						infoPackage.setInfo(SeiSysHelper.extractCSCaseNo(localPersList));

						// Only the persons returned by extractUSConPers become substantial owners,
						// which is what the following count check compares against.
						acctRep.getSubstantialOwner().addAll(createSubstantialOwners(seiPersonListHelper.extractUSConPers(localPersList), objFATCA));

						// Sanity check: the number of Controlling Persons (SEI503) in the
						// SEI-XML must match the number of Substantial Owners generated
						// for the FATCA-XML.
						long sei503count = seiPersonListHelper.countSEI503AccountHolder(localPersList);
						// Example: two SEI503 persons of whom one is returned by extractUSConPers
						// give one owner, so "2 ... but 1" is recorded as an error.
						if (sei503count != acctRep.getSubstantialOwner().size()) {
							logger.error("Account {}: {} controlling person(s) (SEI503) but {} substantial owner(s)",
									accountType.getAccountNumber(), sei503count, acctRep.getSubstantialOwner().size());
							result.getSeiErrors().add(SEIError.create(dossierNumber, accountType.getAccountNumber(),
									accountType.getAddOns().getSeiAccountID(),
									"FATCA: " + sei503count + " Controlling Person(s) (SEI503) in the SEI-XML, but " + acctRep.getSubstantialOwner().size()
											+ " Substantial Owner(s) in the FATCA-XML. Only Specified US persons (SEI401) become Substantial Owners; ESTV rule 40 requires a "
											+ "Substantial Owner for every Controlling Person - the delivery would be rejected. Check the PersonCategory of the Controlling Persons."));
						}

						// CARRef
						CARRefType carRef = objFATCA.createCARRefType();

						carRef.setPoolReportDocRefId(accountType.getAddOns().getPoolReportDocRefId());
						carRef.setPoolReportMessageRefId(accountType.getAddOns().getPoolReportMessageRefId());
						
						// A null or empty pool-report GIIN falls back to the service GIIN.
						if (isNull(accountType.getAddOns().getPoolReportReportingFIGiin()) || accountType.getAddOns().getPoolReportReportingFIGiin().isEmpty()) {
							carRef.setPoolReportReportingFIGIIN(getGiin());
						} else {
							carRef.setPoolReportReportingFIGIIN(accountType.getAddOns().getPoolReportReportingFIGiin());
						}
						
						acctRep.setCARRef(carRef);



						// Each payload holds one FATCA element with one reporting group and one
						// account report.
						repGrp.getAccountReport().add(acctRep);

						fatca.getReportingGroup().add(repGrp);

						payload.getFATCA().add(fatca);

						// Validator messages go into one list and are then split: errors into
						// seiErrors, warnings into seiNotes.
						ArrayList<String> fatcaErrors = new ArrayList<String>();
						FATCA2_0_Validator fatcaVali = new FATCA2_0_Validator();
						fatcaVali.isValid(payload, docType, fatcaErrors);
						fatcaVali.validateCarrefForSEIXML(carRef, accNumber.getValue(), fatcaErrors);
						
						result.getSeiErrors().addAll(SEIError.create(dossierNumber, SEIImportServiceResult.errorsOnly(fatcaErrors)));
						result.getSeiNotes().addAll(SEIError.create(dossierNumber, SEIImportServiceResult.warningsOnly(fatcaErrors)));

						infoPackage.setFatcaOECDType(payload);

						// PDF
						String year = Integer.toString(dossierType.getSEIDossierYear());

						String tmpPDFName = SEIUtils.generatePDFFileName(year, dossierType.getSEIDossierRequestNumber(), dossierType.getSEIDossierFINumber(),
								dossierType.getSEIDossierSerialNumber());
						String title = "FATCA Group Request Documentation";
						String creator = "TRSuite";
						String subject = dossierType.getSEIDossierNumber();

						// Streams are opened per document and always closed in the finally block
						// below, even if merging throws.
						List<InputStream> sources = new ArrayList<InputStream>();

						List<DocumentType> accountDocList = generateDocListForReport(dList, accountType, seiXML.getPerson());

						boolean doValidation = isValidatePDFA();

						// An unreadable document file is recorded and skipped. With validation on,
						// each readable source is also checked against PDF/A-1b.
						for (DocumentType documentType : accountDocList) {
							try {
								sources.add(new FileInputStream(documentType.getDocPath()));

								if (doValidation) {
									ArrayList<String> docErrors = new ArrayList<>();

									pdfUtils.validatePDFA_1b(new File(documentType.getDocPath()), docErrors);
									for (String string : docErrors) {
										result.getSeiErrors().add(SEIError.create(dossierNumber, accountType.getAccountNumber(), accountType.getAddOns().getSeiAccountID(), string));
									}
								}

							} catch (FileNotFoundException e) {
								logger.error("Cannot read file: {} for account: {}", documentType.getDocPath(), accountType.getAccountNumber(), e);
								result.getSeiErrors().add(SEIError.create(dossierNumber, accountType.getAccountNumber(), accountType.getAddOns().getSeiAccountID(),
										"Cannot read file: " + documentType.getDocPath()));
							}
						}

						// The PDF is first written unnumbered to a temp name, then numbered or
						// copied to the final name.
						File pdfFileNonNumbered = new File(getStepDir() + File.separator + dossierNumber + File.separator + "nonnumbered_" + tmpPDFName);
						File pdfFile = new File(getStepDir() + File.separator + dossierNumber + File.separator + tmpPDFName);
						ArrayList<String> mergeErrors = new ArrayList<>();

						boolean createTOC = isCreateTOC();
						try {
							// A single document without a table of contents is copied as is. Any
							// other count, zero included, goes through merge.
							if (accountDocList.size() == 1 && !createTOC) {
								Utils.copyFile2(Paths.get(accountDocList.get(0).getDocPath()), pdfFileNonNumbered.toPath(), true, mergeErrors);
							} else {
								pdfUtils.merge(sources, accountDocList, pdfFileNonNumbered.getParent(), pdfFileNonNumbered.getName(), title, creator, subject, createTOC, reportingFI,
										acctRep, getRepPeriod() != null ? getRepPeriod().toXMLFormat() : "", mergeErrors);
							}
						} finally {
							for (InputStream source : sources) {
								try {
									if (nonNull(source)) {
										source.close();
									}
								} catch (Exception closeEx) {
									logger.debug("ignored error closing source PDF", closeEx);
								}
							}
						}
						for (String string : mergeErrors) {
							result.getSeiErrors().add(SEIError.create(dossierNumber, accountType.getAccountNumber(), accountType.getAddOns().getSeiAccountID(), string));

						}
						// If no temp PDF was produced, the dossier is flagged as missing
						// documentation and no final PDF is made.
						if (pdfFileNonNumbered.exists()) {
							if (isGeneratePDFNo()) {
								ArrayList<String> numberErrors = new ArrayList<>();

								pdfUtils.setOCRPageNumbers(pdfFileNonNumbered.getPath(), pdfFile.getPath(), numberErrors);
								for (String string : numberErrors) {
									result.getSeiErrors().add(SEIError.create(dossierNumber, accountType.getAccountNumber(), accountType.getAddOns().getSeiAccountID(), string));
								}
							} else {
								Utils.copyFile2(pdfFileNonNumbered.toPath(), pdfFile.toPath(), true, mergeErrors);
							}
						} else {
							result.getSeiErrors().add(SEIError.create(dossierNumber, accountType.getAccountNumber(), accountType.getAddOns().getSeiAccountID(), "No pdf documentation found"));
						}

						try {
							// The temp file is removed in every case; a failed delete is only
							// logged.
							Files.deleteIfExists(pdfFileNonNumbered.toPath());
						} catch (IOException e) {
							logger.error("Cannot delete temp file: {} ", pdfFileNonNumbered.toPath());
						}

						// The final PDF is validated only if it exists and PDF/A validation is on.
						if (pdfFile.exists() && doValidation) {
							ArrayList<String> docErrors = new ArrayList<>();

							pdfUtils.validatePDFA_1b(pdfFile, docErrors);
							for (String string : docErrors) {
								result.getSeiErrors().add(SEIError.create(dossierNumber, accountType.getAccountNumber(), accountType.getAddOns().getSeiAccountID(), string));
							}
						}

						// The boolean picks the FATCA file name (true) over the SEI name (false);
						// both share year, request, FI number and serial.
						String tmpSeiName = SEIUtils.generateXMLFilename(year, dossierType.getSEIDossierRequestNumber(), dossierType.getSEIDossierFINumber(),
								dossierType.getSEIDossierSerialNumber(), false);
						String tmpFATCAName = SEIUtils.generateXMLFilename(year, dossierType.getSEIDossierRequestNumber(), dossierType.getSEIDossierFINumber(),
								dossierType.getSEIDossierSerialNumber(), true);

						File seiFile = new File(getStepDir() + File.separator + dossierNumber + File.separator + tmpSeiName);
						File fatcaFile = new File(getStepDir() + File.separator + dossierNumber + File.separator + tmpFATCAName);

						ArrayList<String> saveErrors = new ArrayList<String>();
						// Both files are attempted even if the first save reports errors, which
						// land in one shared list.
						seiHelper.saveSEIXML(seiFile.getPath(), infoPackage.getSeiXMLType(), saveErrors);
						fatca2Utils.exportPayload(payload, fatcaFile, saveErrors);

						result.getSeiErrors().addAll(SEIError.create(dossierNumber, saveErrors));

						infoPackage.setSeiXML(seiFile.getPath());
						infoPackage.setFatcaXML(fatcaFile.getPath());
						infoPackage.setPdfDoc(pdfFile.getPath());

						ArrayList<String> infoPackErrors = new ArrayList<String>();
						// Package validation messages go to the plain error list, not to
						// seiErrors.
						controller.validateInformationPackage(infoPackage, infoPackErrors);
						result.getErrors().addAll(infoPackErrors);

                        // The package is added even if errors were recorded for this account.
                        infoPackages.add(infoPackage);
					}
				}

				result.getAcctList().addAll(infoPackages);

				return result;
			}

			// Only null is checked, not empty strings. The size comparison ignores errors recorded
			// earlier, so it returns true only if this method added none. Example: missing year
			// and GIIN add two errors and return false.
			private boolean validateMetadata(SEIImportServiceResult result) {
				int inizSize = result.getSeiErrors().size();
				if (isNull(getAddressCountryCd())) {
					result.getSeiErrors().add(SEIError.create("FATAL Error, missing reporting FI address country code"));
				}
				if (isNull(getFixAddress())) {
					result.getSeiErrors().add(SEIError.create("FATAL Error, missing reporting FI address"));
				}
				if (isNull(getYear())) {
					result.getSeiErrors().add(SEIError.create("FATAL Error, missing reporting year"));
				}
				if (isNull(getFiNumber())) {
					result.getSeiErrors().add(SEIError.create("FATAL Error, missing reporting FI number"));
				}
				if (isNull(getRequestNumber())) {
					result.getSeiErrors().add(SEIError.create("FATAL Error, missing request number"));
				}
				if (isNull(getTransmissionNumber())) {
					result.getSeiErrors().add(SEIError.create("FATAL Error, missing transmission number"));
				}
				if (isNull(getRepPeriod())) {
					result.getSeiErrors().add(SEIError.create("FATAL Error, missing reporting period"));
				}
				if (isNull(getGiin())) {
					result.getSeiErrors().add(SEIError.create("FATAL Error, missing reporting FI GIIN"));
				}
				if (isNull(getRepFiName())) {
					result.getSeiErrors().add(SEIError.create("FATAL Error, missing reporting FI name"));
				}
				return result.getSeiErrors().size() == inizSize;
			}
		};
	}

	/**
	 * When true, page numbers are stamped through setOCRPageNumbers; otherwise the unnumbered PDF
	 * is copied unchanged.
	 */
	public boolean isGeneratePDFNo() {
		return generatePDFNo;
	}

	public void setGeneratePDFNo(boolean generatePDFNo) {
		this.generatePDFNo = generatePDFNo;
	}

	/**
	 * Controls PDF/A-1b checks of both each source document and the final PDF.
	 */
	public boolean isValidatePDFA() {
		return validatePDFA;
	}

	public void setValidatePDFA(boolean validatePDFA) {
		this.validatePDFA = validatePDFA;
	}

	/**
	 * When true, even a single document goes through merge so the output gets a table of contents.
	 */
	public boolean isCreateTOC() {
		return createTOC;
	}

	public void setCreateTOC(boolean createTOC) {
		this.createTOC = createTOC;
	}
}
