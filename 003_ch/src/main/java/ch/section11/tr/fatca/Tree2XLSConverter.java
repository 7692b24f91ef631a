/*
 * Fills a copy of a bundled FATCA Excel template with the contents of a FATCAOECD message tree and
 * saves it under the requested file name. generate checks its inputs and the bundled files, loads
 * the field-key-to-cell map into the inherited entryList, copies the template to the target and
 * reopens that copy as a workbook. It then writes the message header and the reporting FI, sponsor
 * and intermediary into fixed cells of Part_I_II, and each account and pool report into the next
 * free row of its list sheet. Every cell is found by a key such as "AC01" through
 * getExcelConfigEntry. The row counters and sheet fields are instance state shared by all writers
 * during one call, so calls on one instance must not overlap.
 */
package ch.section11.tr.fatca;

import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.FatcaPaymentTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.MessageTypeEnumType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PaymentType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.tree2xls.BaseTree2XLSConverter;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.tree2xls.XLSReportType;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.Utils;
import ch.section11.xls.config.XLSConfigReaderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.poi.ss.formula.BaseFormulaEvaluator;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a FATCA message tree into a copy of the FATCA Excel template,
 * using the cell positions defined in the FATCA data dictionary.
 */
public class Tree2XLSConverter extends BaseTree2XLSConverter {
	private static final Logger logger = LoggerFactory.getLogger(Tree2XLSConverter.class);
	
	/**
	 * Each bundled file is named twice, as a classpath location and as a path under the resources
	 * folder, and both forms are passed as a pair to Utils.getInternalFile.
	 */
	public static final String SINGLE_TEMPLATE_CLASS_PATH = "/ch/section11/tr/fatca/xls/config/FATCA_Basic_2601.xlsm";
	public static final String SINGLE_TEMPLATE_RESOURCE_PATH = "resources/fatca/xls/config/FATCA_Basic_2601.xlsm";
	public static final String CONFIG_CLASS_PATH = "/ch/section11/tr/fatca2/FATCA_TRSuite_DataDictionary_v2601.xlsx";
	public static final String CONFIG_RESOURCE_PATH = "resources/xls/FATCA_TRSuite_DataDictionary_v2601.xlsx";
	/**
	 * Name of the data-dictionary sheet that loadXLSMConfigFile reads the key-to-cell map from.
	 */
	public static final String CONFIG_SHEET = "FATCA_1902_S";
	
	/**
	 * First data row on each list sheet; reset puts the matching row counter back to this value.
	 */
	public static final int I_DEFAULT_START_ROW = 6;
	public static final int O_DEFAULT_START_ROW = 6;
	public static final int POOL_DEFAULT_START_ROW = 6;
	
	/**
	 * Next free row on Individuals_List, Organisations_List and Pool_Report. Each writer reads its
	 * counter, and the counter is advanced after a record is written, so records land on
	 * consecutive rows in input order.
	 */
	private int indiCnt = I_DEFAULT_START_ROW;
	private int orgCnt = O_DEFAULT_START_ROW;
	private int poolCnt = POOL_DEFAULT_START_ROW;
	
	/**
	 * Sheets of the open workbook, set at the start of each generate call and read by all writers;
	 * POI's getSheet leaves a field null when the template has no sheet of that name.
	 */
	private Sheet generalSheet = null;
	private Sheet individualSheet = null;
	private Sheet organisationSheet = null;
	private Sheet poolReportSheet = null;
	
	/**
	 * One helper instance serves all writers for names, addresses, account numbers and reference
	 * ids pulled from the tree.
	 */
	private Fatca2Utils fatca2Utils = new Fatca2Utils();
	
	/**
	 * Without this, a second generate call on the same instance would keep writing below the rows
	 * used for the previous file.
	 */
	private void reset() {
		indiCnt = I_DEFAULT_START_ROW;
		orgCnt = O_DEFAULT_START_ROW;
		poolCnt = POOL_DEFAULT_START_ROW;
	}
	
	
	/**
	 * Collects messages into a list that is then thrown away, so the caller only learns from the
	 * returned boolean whether the export worked.
	 */
	public boolean generate(String outFilename, FATCAOECD rootTreeItem) {
		return generate(outFilename, rootTreeItem, new ArrayList<>());
	}

	/**
	 * Returns true only after the filled workbook was written in full, and false otherwise. The
	 * checks in this method add a reason to errors before returning false, and errors is also
	 * handed to copyTemplate.
	 */
	public boolean generate(String outFilename, FATCAOECD rootTreeItem, List<String> errors) {
		boolean saved = false;
		// A name made only of spaces counts as missing, because it is trimmed before the emptiness
		// test.
		if(rootTreeItem == null || outFilename == null || outFilename.trim().isEmpty()) {
			errors.add("Excel export aborted: no target file or no data to export.");
			return false;
		}

		// Both lookups run before either check. The dictionary is tested first, so when both files
		// are missing only its message is reported.
		Optional<File> templateFile = Utils.getInternalFile(SINGLE_TEMPLATE_CLASS_PATH, SINGLE_TEMPLATE_RESOURCE_PATH);
		Optional<File> configFileOpt = Utils.getInternalFile(CONFIG_CLASS_PATH, CONFIG_RESOURCE_PATH);
		
		// Preflight: verify all bundled resources before writing anything
		if (!configFileOpt.isPresent()) {
			logger.error("FATCA data dictionary not found: {}", CONFIG_CLASS_PATH);
			errors.add("Excel export aborted: the FATCA data dictionary was not found (" + CONFIG_RESOURCE_PATH + ").");
			return false;
		}
		if (!templateFile.isPresent()) {
			logger.error("FATCA Excel template not found: {}", SINGLE_TEMPLATE_CLASS_PATH);
			errors.add("Excel export aborted: the FATCA Excel template was not found (" + SINGLE_TEMPLATE_RESOURCE_PATH + ").");
			return false;
		}
		
		// Counters are reset only after the preflight has passed, just before the new cell map
		// replaces entryList.
		reset();
		// Every getExcelConfigEntry call below resolves its key against this list; a key it does
		// not contain gives an empty Optional, and that field is then silently skipped.
		entryList = XLSConfigReaderFactory
				.createConfigReader(XLSReportType.FATCA_1902_S)
				.loadXLSMConfigFile(configFileOpt.get(), CONFIG_SHEET);
		
		// The output starts as a full copy of the template, with its sheets, formats and formulas,
		// and the data is written on top of that copy.
		File outFile = new File(outFilename);
		if (!copyTemplate(templateFile.get(), outFile, errors)) {
			return false;
		}
		
		// Resources open in declaration order, so the workbook is read from the copied file before
		// the FileOutputStream opens that same file and truncates it. They close in reverse order
		// after the write.
		try (FileInputStream fileInputStream = new FileInputStream(outFilename);
			Workbook workbook = WorkbookFactory.create(fileInputStream);
			FileOutputStream outputStream = new FileOutputStream(outFile)) {
			// These names must match the template's sheet names exactly.
			generalSheet = workbook.getSheet("Part_I_II");
			individualSheet = workbook.getSheet("Individuals_List");
			organisationSheet = workbook.getSheet("Organisations_List");
			poolReportSheet = workbook.getSheet("Pool_Report");
			
			// Only the first FATCA body is written, together with the first reporting group below
			// it; any further entries in these lists are ignored.
			List<FatcaType> fatcaBody = rootTreeItem.getFATCA();
			// With an empty body the output is still saved, holding only the template contents
			// with its formulas recomputed.
			if (!fatcaBody.isEmpty()) {
				//Add Version for FATCA Schema
				getExcelConfigEntry("V01", "Part_I_II").ifPresent(
						excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, rootTreeItem.getVersion()));
				//MessageSpec
				writeMessageSpec(rootTreeItem.getMessageSpec(), fatca2Utils.getDocumentType(fatcaBody));

				//Write Reporting FI
		    	writeReportingFI(rootTreeItem.getFATCA().get(0).getReportingFI());

		    	//Sponsor Info
		    	if (!fatcaBody.get(0).getReportingGroup().isEmpty()) {
			    	// Sponsor, intermediary, account reports and pool reports all hang off the
			    	// reporting group, so without one only the version, message header and
			    	// reporting FI reach the workbook.
			    	writeSponsor(rootTreeItem.getFATCA().get(0).getReportingGroup().get(0).getSponsor());

			    	//Intermediary Info
			    	writeIntermediary(rootTreeItem.getFATCA().get(0).getReportingGroup().get(0).getIntermediary());
			    	
			    	//Account Report
					rootTreeItem.getFATCA().get(0).getReportingGroup().get(0).getAccountReport().
						stream().forEach(accRep -> writeAccountReport(accRep));
					
			    	//Pool Report
					rootTreeItem.getFATCA().get(0).getReportingGroup().get(0).getPoolReport().
						stream().forEach(poolRep -> writePoolReport(poolRep));
		    	}
			}
			
			// Recomputing the formulas makes their cached results reflect the inserted data before
			// the workbook is streamed into the truncated output file.
			BaseFormulaEvaluator.evaluateAllFormulaCells(workbook); //requires data inserted before
			workbook.write(outputStream);
			saved = true;
		} catch (IOException e) {
			// Only IOException is caught here; other runtime exceptions still propagate, but only
			// after the finally block has run.
			logger.error("Writing XLS file failed.", e);
			errors.add("Excel export failed: the file " + outFile.getAbsolutePath()
					+ " could not be written. Reason: " + e.getLocalizedMessage());
		} finally {
			// Any path through the try that does not reach saved = true, whether an IOException or
			// another exception, hands the partly written output file to IncompleteFiles.remove.
			if (!saved) {
				IncompleteFiles.remove(outFile);
			}
		}
		return saved;
	}

	/**
	 * Writes one pool report onto the row held by poolCnt; a null report is skipped and uses no
	 * row. Example: with poolCnt at 6, the first report is written with cloneForRow(6) and the
	 * second with cloneForRow(7).
	 */
	private void writePoolReport(CorrectablePoolReportType poolRep) {
		if (poolRep != null) {
			//AccountPoolReportType
			if (poolRep.getAccountPoolReportType() != null) {
				// PR01 receives the enum constant's name(), not its value() string.
				getExcelConfigEntry("PR01", "Pool_Report").ifPresent(
						excelConfigEntry -> setCellValue(poolReportSheet, excelConfigEntry.cloneForRow(poolCnt),
								poolRep.getAccountPoolReportType().name()));
			}
			//AccountCount
			if (poolRep.getAccountCount() != null) {
				getExcelConfigEntry("PR02", "Pool_Report").ifPresent(
						excelConfigEntry -> setCellValue(poolReportSheet, excelConfigEntry.cloneForRow(poolCnt),
								poolRep.getAccountCount().toString()));
			}
			//PoolBalance
			if (poolRep.getPoolBalance() != null) {
				getExcelConfigEntry("PR03", "Pool_Report").ifPresent(
						excelConfigEntry -> setCellValue(poolReportSheet, excelConfigEntry.cloneForRow(poolCnt),
								poolRep.getPoolBalance().getValue()));
				// The currency is read from the balance object, so it can only be written when a
				// balance exists.
				if (poolRep.getPoolBalance().getCurrCode() != null) {
					getExcelConfigEntry("PR04", "Pool_Report").ifPresent(
							excelConfigEntry -> setCellValue(poolReportSheet, excelConfigEntry.cloneForRow(poolCnt),
									poolRep.getPoolBalance().getCurrCode().value()));
				}
			}
			// Both reference ids come from the same DocSpec, so they are written together or not
			// at all.
			if (poolRep.getDocSpec() != null) {
				getExcelConfigEntry("PR05", "Pool_Report").ifPresent(
						excelConfigEntry -> setCellValue(poolReportSheet, excelConfigEntry.cloneForRow(poolCnt),
								poolRep.getDocSpec().getDocRefId()));
				getExcelConfigEntry("PR06", "Pool_Report").ifPresent(
						excelConfigEntry -> setCellValue(poolReportSheet, excelConfigEntry.cloneForRow(poolCnt),
								poolRep.getDocSpec().getCorrDocRefId()));
			}
			
			// The counter advances for every non-null report even when all of its fields were
			// null, so such a report leaves an empty row.
			poolCnt++;
		}
	}


	/**
	 * Sends each report to the individual or the organisation list, then moves that list's counter
	 * on by one. A report whose holder is missing, or whose holder has no individual, goes to the
	 * organisation list.
	 */
	private void writeAccountReport(CorrectableAccountReportType accountReport) {
		if(isIndividual(accountReport)) {
			writeAccountReportWithIndividual(accountReport, indiCnt);
			indiCnt++;
		}else {
			writeAccountReportWithOrganisation(accountReport, orgCnt);
			orgCnt++;
		}
	}

	/**
	 * Fills one organisation row and puts each substantial owner on its own row, counted from that
	 * same row, so the first owner shares the organisation's row.
	 */
	private void writeAccountReportWithOrganisation(CorrectableAccountReportType accountReport, int row) {
		writeAccountReport(accountReport, organisationSheet, row);

		//accountHolder
		if (accountReport.getAccountHolder() != null) {
			writeOrganisation(accountReport.getAccountHolder().getOrganisation(), organisationSheet, row);
			//AcctHolderType (OR07)
			getExcelConfigEntry("OR07", organisationSheet.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(organisationSheet, excelConfigEntry.cloneForRow(row), accountReport.getAccountHolder().getAcctHolderType()));

			//controlling persons
			List<SubstantialOwnerType> cpList = accountReport.getSubstantialOwner();
			// cpCnt counts the written owners and gives each one its row offset. Trace with three
			// owners at row 8: the first goes to row 8 and changes no counter; the second goes to
			// row 9 and the third to row 10, each adding one to orgCnt. writeAccountReport then
			// adds one more, so the next report starts at row 11.
			int cpCnt = 0;
			for (SubstantialOwnerType controlPersonTreeItem : cpList) {
				boolean isFirstCP = cpCnt==0;
				boolean cpWritten = writeSubstantialOwner(controlPersonTreeItem, organisationSheet, row + cpCnt, isFirstCP);
				// orgCnt grows by one for each extra owner row while row stays a fixed local copy,
				// so the following report does not overwrite these rows.
				if (!isFirstCP) orgCnt++;
				if (cpWritten) cpCnt++;
			}
		}
	}

	/**
	 * Builds a dictionary key from a prefix and a two-digit number, with CP numbers shifted up by
	 * one. Example: fieldId("IN", 4) gives "IN04", fieldId("IN", 26) gives "IN26", and
	 * fieldId("CP", 4) gives "CP05".
	 */
	private static String fieldId(final String x, final int i) {
		return x + String.format("%02d", ("CP".equals(x) ? i + 1 : i));
	}
	
	/**
	 * Writes one substantial owner onto row x of sheet s and returns true for any non-null owner.
	 * If an owner has both an individual and an organisation part, both are written, and the
	 * organisation values replace the individual ones in the shared CP01 to CP04 cells and address
	 * cells.
	 */
	private boolean writeSubstantialOwner(SubstantialOwnerType cp, final Sheet s, final int x, boolean isFirstCP) {
		if (cp != null) {
			// CP00 marks continuation rows: it is empty for the first owner, who shares the
			// organisation's row, and "yes" on every later owner row.
			getExcelConfigEntry("CP00", s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), isFirstCP?"":"yes"));
			if(cp.getIndividual() != null) {
				getExcelConfigEntry("CP01", s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), "Individual"));

				//write residence countryCode
				getExcelConfigEntry("CP02", s.getSheetName()).ifPresent(
						excelConfigEntry -> setCountryCodeListCellValue(s, excelConfigEntry.cloneForRow(x), cp.getIndividual().getResCountryCode()));

				// The name, address and birth helpers below are called with the "CP" prefix, so
				// fieldId shifts their numbers. For example, the birth date lands in CP31 instead
				// of IN30.
				setTINListCellValue(s, cp.getIndividual().getTIN(), "CP03", "CP04", x);
			
				// Only the first name entry is written, and an empty list leaves the name cells
				// untouched.
				List<NamePersonType> nameList = cp.getIndividual().getName(); //todo: check more than one name possible
				if (!nameList.isEmpty()) {
					NamePersonType name = nameList.get(0);
	
					writePersonNameType(s, x, name, "CP");
				}
				writeAddress(s, x, cp.getIndividual().getAddress(), "CP");
				writeBirthInfo(s, x, cp.getIndividual().getBirthInfo(), "CP");
				
			}
			
			if(cp.getOrganisation() != null) {
				getExcelConfigEntry("CP01", s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), "Organisation"));

				//write residence countryCode
				getExcelConfigEntry("CP02", s.getSheetName()).ifPresent(
						excelConfigEntry -> setCountryCodeListCellValue(s, excelConfigEntry.cloneForRow(x), cp.getOrganisation().getResCountryCode()));

				setTINListCellValue(s, cp.getOrganisation().getTIN(), "CP03", "CP04", x);
			
				List<NameOrganisationType> nameList = cp.getOrganisation().getName(); //todo: check more than one name possible
				// Unlike the individual branch, a null first name entry is also skipped here. The
				// organisation name is written straight to CP11, without fieldId.
				if (!nameList.isEmpty() && nameList.get(0) != null) {
					getExcelConfigEntry("CP11", s.getSheetName()).ifPresent(
							excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), nameList.get(0).getValue()));
				}
				
				writeAddress(s, x, cp.getOrganisation().getAddress(), "CP");
			}
			return true;
		}
		return false;
	}

	/**
	 * Fills the organisation holder fields on row y. The OR keys are spelled out directly rather
	 * than built with fieldId, so the CP shift never applies to them.
	 */
	private void writeOrganisation(OrganisationPartyType organisation, final Sheet orgSheet, final int y) {
		if(organisation != null) {
			
			//residence countryCode
			getExcelConfigEntry("OR01", orgSheet.getSheetName()).ifPresent(
					excelConfigEntry -> setCountryCodeListCellValue(orgSheet, excelConfigEntry.cloneForRow(y), organisation.getResCountryCode()));
			
			// OR02 receives the comma-joined TIN values and OR03 the comma-joined issuers, both on
			// row y.
			setTINListCellValue(orgSheet, organisation.getTIN(), "OR02", "OR03", y);
			
			//Organisation name
			getExcelConfigEntry("OR05", orgSheet.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y), fatca2Utils.getOrganisationName(organisation)));
			
			//NameType
			if (!organisation.getName().isEmpty() && organisation.getName().get(0).getNameType() != null) {
				// Only the name type of the first name entry is written.
				getExcelConfigEntry("OR06", orgSheet.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y), organisation.getName().get(0).getNameType().value()));
			}
			
			//AddressFix
			if (!organisation.getAddress().isEmpty()) {
				// The legal address type is taken from the first address only, while fatca2Utils
				// picks the fixed address, the country code and the free address from the whole
				// list.
				if(organisation.getAddress().get(0).getLegalAddressType() != null) {
					getExcelConfigEntry("OR08", orgSheet.getSheetName()).ifPresent(
							excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y), organisation.getAddress().get(0).getLegalAddressType().value()));
				}
				// When no fixed address part is found, OR09 to OR15, OR17 and OR18 stay empty, but
				// OR16 and OR19 below are still written.
				AddressFixType fixAddress = fatca2Utils.extractFixAddress(organisation.getAddress());
				if(fixAddress != null) {
					getExcelConfigEntry("OR09", orgSheet.getSheetName()).ifPresent(
							excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y),  fixAddress.getCity()));
					getExcelConfigEntry("OR10", orgSheet.getSheetName()).ifPresent(
							excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y),  fixAddress.getDistrictName()));
					getExcelConfigEntry("OR11", orgSheet.getSheetName()).ifPresent(
							excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y),  fixAddress.getPOB()));
					getExcelConfigEntry("OR12", orgSheet.getSheetName()).ifPresent(
							excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y),  fixAddress.getStreet()));
					getExcelConfigEntry("OR13", orgSheet.getSheetName()).ifPresent(
							excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y),  fixAddress.getBuildingIdentifier()));
					getExcelConfigEntry("OR14", orgSheet.getSheetName()).ifPresent(
							excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y),  fixAddress.getSuiteIdentifier()));
					getExcelConfigEntry("OR15", orgSheet.getSheetName()).ifPresent(
							excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y),  fixAddress.getFloorIdentifier()));
					getExcelConfigEntry("OR17", orgSheet.getSheetName()).ifPresent(
							excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y),  fixAddress.getCountrySubentity()));
					getExcelConfigEntry("OR18", orgSheet.getSheetName()).ifPresent(
							excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y),  fixAddress.getPostCode()));
				}
				getExcelConfigEntry("OR16", orgSheet.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y), fatca2Utils.extractAddressCountryCode(organisation.getAddress())));
				
				getExcelConfigEntry("OR19", orgSheet.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(orgSheet, excelConfigEntry.cloneForRow(y), fatca2Utils.extractFreeAddress(organisation.getAddress())));
			}
		}
	}

	/**
	 * Writes the individual holder onto row y. Every key after IN03 is built by the shared helpers
	 * with the "IN" prefix, so those keys use fieldId's unshifted numbers.
	 */
	private void writeIndividual(PersonPartyType individual, final Sheet indiSheet, final int y) {
		if(individual != null) {
			//write residence countryCode
			getExcelConfigEntry("IN01", indiSheet.getSheetName()).ifPresent(
					excelConfigEntry -> setCountryCodeListCellValue(indiSheet, excelConfigEntry.cloneForRow(y), individual.getResCountryCode()));

			setTINListCellValue(indiSheet, individual.getTIN(), "IN02", "IN03", y);
		
			List<NamePersonType> nameList = individual.getName(); //todo: check more than one name possible
			if (!nameList.isEmpty()) {
				NamePersonType name = nameList.get(0);

				writePersonNameType(indiSheet, y, name, "IN");
			}
			
			List<AddressType> addressList = individual.getAddress();
			writeAddress(indiSheet, y, addressList, "IN");

			writeBirthInfo(indiSheet, y, individual.getBirthInfo(), "IN");
		}
	}

	/**
	 * Writes the birth city, city subentity, former country name, country code and date under
	 * numbers 26 to 30 of the prefix, which gives IN26 to IN30 or CP27 to CP31.
	 */
	private void writeBirthInfo(final Sheet indiSheet, final int y, PersonPartyType.BirthInfo birthInfo, final String x) {
		if(birthInfo != null) {
			getExcelConfigEntry(fieldId(x,26), indiSheet.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(indiSheet, excelConfigEntry.cloneForRow(y), birthInfo.getCity()));
			getExcelConfigEntry(fieldId(x,27), indiSheet.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(indiSheet, excelConfigEntry.cloneForRow(y), birthInfo.getCitySubentity()));
			
			//Birth CountryInfo
			if (birthInfo.getCountryInfo() != null) {
				// Country name and country code come from one CountryInfo object, so both are
				// skipped when it is null.
				getExcelConfigEntry(fieldId(x,28), indiSheet.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(indiSheet, excelConfigEntry.cloneForRow(y), birthInfo.getCountryInfo().getFormerCountryName()));
				getExcelConfigEntry(fieldId(x,29), indiSheet.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(indiSheet, excelConfigEntry.cloneForRow(y), birthInfo.getCountryInfo().getCountryCode()));
			}

			getExcelConfigEntry(fieldId(x,30), indiSheet.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(indiSheet, excelConfigEntry.cloneForRow(y), birthInfo.getBirthDate()));
		}
	}

	/**
	 * Writes an address block under numbers 14 to 25 of addrId on row x; an empty list writes
	 * nothing. Example: with "IN" the city goes to IN15, and with "CP" it goes to CP16.
	 */
	private void writeAddress(final Sheet s, final int x, List<AddressType> addressList, final String addrId) {

		if (!addressList.isEmpty()) {
			
			// The legal address type comes from the first address only.
			if (addressList.get(0).getLegalAddressType() != null) {
				getExcelConfigEntry(fieldId(addrId,14), s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), addressList.get(0).getLegalAddressType().value()));
			}
			
			//get addressFix
			AddressFixType addressFix = fatca2Utils.extractFixAddress(addressList);
			// Without a fixed address part, numbers 15 to 21, 23 and 24 stay empty, but the
			// country code (22) and the free address (25) are still written.
			if (addressFix != null) {
				getExcelConfigEntry(fieldId(addrId,15), s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), addressFix.getCity()));
				getExcelConfigEntry(fieldId(addrId,16), s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), addressFix.getDistrictName()));
				getExcelConfigEntry(fieldId(addrId,17), s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), addressFix.getPOB()));
				getExcelConfigEntry(fieldId(addrId,18), s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), addressFix.getStreet()));
				getExcelConfigEntry(fieldId(addrId,19), s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), addressFix.getBuildingIdentifier()));
				getExcelConfigEntry(fieldId(addrId,20), s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), addressFix.getSuiteIdentifier()));
				getExcelConfigEntry(fieldId(addrId,21), s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), addressFix.getFloorIdentifier()));
				
				getExcelConfigEntry(fieldId(addrId,23), s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), addressFix.getCountrySubentity()));
				getExcelConfigEntry(fieldId(addrId,24), s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), addressFix.getPostCode()));
			}
			getExcelConfigEntry(fieldId(addrId,22), s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), fatca2Utils.extractAddressCountryCode(addressList)));
			
			//FreeAddress
			getExcelConfigEntry(fieldId(addrId,25), s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), fatca2Utils.extractFreeAddress(addressList)));
		}
	}

	/**
	 * Writes the parts of one person name under numbers 4 to 13 of persNamePrefix on row x. Parts
	 * held in wrapper objects (name type, first name, name prefix and last name) are checked for
	 * null before their value is read; the other parts are passed on as they are.
	 */
	private void writePersonNameType(final Sheet s, final int x, NamePersonType name, final String persNamePrefix) {
		//NameType
		if (name.getNameType() != null) {
			getExcelConfigEntry(fieldId(persNamePrefix, 4), s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), name.getNameType().value()));
		}
		//Name
		getExcelConfigEntry(fieldId(persNamePrefix,5), s.getSheetName()).ifPresent(
				excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), name.getPrecedingTitle()));
		getExcelConfigEntry(fieldId(persNamePrefix,6), s.getSheetName()).ifPresent(
				excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), name.getTitle()));
		
		if (name.getFirstName() != null) {
			getExcelConfigEntry(fieldId(persNamePrefix,7), s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), name.getFirstName().getValue()));
		}
		// All middle names share one cell, joined with a single space; for example, middle names A
		// and B give "A B".
		getExcelConfigEntry(fieldId(persNamePrefix,8), s.getSheetName()).ifPresent(
				excelConfigEntry -> setMiddleNameCellValue(s, excelConfigEntry.cloneForRow(x), name.getMiddleName()));
		if (name.getNamePrefix() != null) {
			getExcelConfigEntry(fieldId(persNamePrefix,9), s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), name.getNamePrefix().getValue()));
		}
		if (name.getLastName() != null) {
			getExcelConfigEntry(fieldId(persNamePrefix,10), s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), name.getLastName().getValue()));
		}
		getExcelConfigEntry(fieldId(persNamePrefix,11), s.getSheetName()).ifPresent(
				excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), name.getGenerationIdentifier()));
		getExcelConfigEntry(fieldId(persNamePrefix,12), s.getSheetName()).ifPresent(
				excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), name.getSuffix()));
		getExcelConfigEntry(fieldId(persNamePrefix,13), s.getSheetName()).ifPresent(
				excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(x), name.getGeneralSuffix()));

		//Name (End)
	}

	/**
	 * The account fields and, when the holder exists, the individual's fields go onto the same
	 * row.
	 */
	private void writeAccountReportWithIndividual(CorrectableAccountReportType accountReport, int row) {
		writeAccountReport(accountReport, individualSheet, row);

		//accountHolder
		if (accountReport.getAccountHolder() != null) {
			writeIndividual(accountReport.getAccountHolder().getIndividual(), individualSheet, row);
		}
	}

	/**
	 * Writes the account fields and the payments onto row y; a null report or null sheet writes
	 * nothing. The AC keys are looked up together with the sheet name, so each list sheet can
	 * place them in its own columns.
	 */
	private void writeAccountReport(CorrectableAccountReportType accountReport, final Sheet s, final int y) {
		if(accountReport != null && s != null) {
			//AcctNumber
			getExcelConfigEntry("AC01", s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(y), fatca2Utils.extractAccountNumber(accountReport)));
			
			//AccountClosed
			getExcelConfigEntry("AC03", s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(y), fatca2Utils.extractAccountClosed(accountReport)));
			
			//AccountBalance
			writeAccountBalance(accountReport, s, y);
			
			//DocRefId
			getExcelConfigEntry("AC08", s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(y), fatca2Utils.extractDocRefId(accountReport)));
			//CorrDocRefId
			getExcelConfigEntry("AC09", s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(y), fatca2Utils.extractCorrectedDocRefId(accountReport)));
			
			//CAR Ref
			if (accountReport.getCARRef() != null) {
				// The three pool-report reference fields come from one CARRef object and are
				// written only when it exists.
				getExcelConfigEntry("AC10", s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(y), accountReport.getCARRef().getPoolReportReportingFIGIIN()));
				getExcelConfigEntry("AC11", s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(y), accountReport.getCARRef().getPoolReportMessageRefId()));
				getExcelConfigEntry("AC12", s.getSheetName()).ifPresent(
						excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(y), accountReport.getCARRef().getPoolReportDocRefId()));
			}

			// Every payment goes onto the same row. Two payments of the same type use the same
			// keys, so the later one replaces the earlier.
			List<PaymentType> payments = accountReport.getPayment();
			if (payments != null) {
				payments.forEach(p -> writePayment(p, s, y));
			}
		}
	}

	/**
	 * Maps each of the four handled payment types to an amount and currency key pair, e.g.
	 * FATCA_502 to PA03 and PA04; a payment of any other type writes nothing.
	 */
	private void writePayment(PaymentType payment, Sheet s, int y) {
		if (payment != null) { 
			FatcaPaymentTypeEnumType type = payment.getType();
			switch (type) {
				case FATCA_501: write50x(payment, s, y, "PA01", "PA02"); break;
				case FATCA_502: write50x(payment, s, y,"PA03","PA04"); break;
				case FATCA_503: write50x(payment, s, y,"PA05","PA06"); break;
				case FATCA_504: write50x(payment, s, y,"PA07","PA08"); break;
				default:
			}
		}
	}

	/**
	 * key1 receives the amount and key2 the currency; a payment without an amount writes neither.
	 */
	private void write50x(PaymentType payment, Sheet s, int y, String key1, String key2) {
		if (payment != null && payment.getPaymentAmnt()!=null) {
			//Amount
			getExcelConfigEntry(key1, s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(y), payment.getPaymentAmnt().getValue()));
			//Currency
			getExcelConfigEntry(key2, s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(y), payment.getPaymentAmnt().getCurrCode()));
		}
	}

	/**
	 * AC06 holds the balance value and AC07 its currency; a report without a balance leaves both
	 * cells untouched.
	 */
	private void writeAccountBalance(CorrectableAccountReportType accountReport, final Sheet s, final int y) {
		MonAmntType accountBalance = accountReport.getAccountBalance();
		if(accountBalance != null) {
			//AccountBalance
			getExcelConfigEntry("AC06", s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(y), accountBalance.getValue()));
			//Currency
			getExcelConfigEntry("AC07", s.getSheetName()).ifPresent(
					excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(y), accountBalance.getCurrCode()));
		}
	}

	/**
	 * A null report or a null holder yields false.
	 */
	private boolean isIndividual(CorrectableAccountReportType accountReport) {
		if(accountReport !=null && accountReport.getAccountHolder() !=null) {
			return accountReport.getAccountHolder().getIndividual()!=null;
		}
		return false;
	}


	/**
	 * Writes the message header into fixed Part_I_II cells, using each entry as configured with no
	 * cloneForRow. It also writes the document type indicator that generate derived from the FATCA
	 * bodies under V02. Nothing is written when the header or the general sheet is missing.
	 */
	private void writeMessageSpec(MessageSpecType msgSpec, FatcaDocTypeIndicEnumType docType) {
		if (msgSpec != null && generalSheet!=null) {
			//SendingCompanyIn MS01
			getExcelConfigEntry("MS01", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, msgSpec.getSendingCompanyIN()));
			//TransmittingCountry MS02
			getExcelConfigEntry("MS02", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, msgSpec.getTransmittingCountry()));
			//ReceivingCountry MS03
			getExcelConfigEntry("MS03", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, msgSpec.getReceivingCountry()));
			//MessageType MS04
			getExcelConfigEntry("MS04", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, msgSpec.getMessageType()));
			
			//Warning MS05
			getExcelConfigEntry("MS05", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, msgSpec.getWarning()));
			//Contact MS06
			getExcelConfigEntry("MS06", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, msgSpec.getContact()));
			//MessageRefId MS07
			getExcelConfigEntry("MS07", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, msgSpec.getMessageRefId()));
			
			//CorrMessageRefId MS09
			getExcelConfigEntry("MS09", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, msgSpec.getCorrMessageRefId()));
			//ReportingPeriod MS10
			getExcelConfigEntry("MS10", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, msgSpec.getReportingPeriod()));
			//Timestamp MS11
			getExcelConfigEntry("MS11", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, msgSpec.getTimestamp()));
			
			//DocTypeIndic V02
			getExcelConfigEntry("V02", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, docType));
		}
	}


	/**
	 * The reporting FI, sponsor and intermediary blocks differ only in their key prefix (FI, SP or
	 * IM); a null party writes nothing.
	 */
	private void writeReportingFI(CorrectableReportOrganisationType rep) {
		if(rep != null) {
			writeCorrectableReportOrganisationType(rep, "FI");
		}
	}

	
	/**
	 * Sponsor fields go to the SP keys on Part_I_II.
	 */
	private void writeSponsor(CorrectableReportOrganisationType rep) {
		if(rep != null) {
			writeCorrectableReportOrganisationType(rep, "SP");
		}
	}

	/**
	 * Intermediary fields go to the IM keys on Part_I_II.
	 */
	private void writeIntermediary(CorrectableReportOrganisationType rep) {
		if(rep != null) {
			writeCorrectableReportOrganisationType(rep, "IM");
		}
	}

	/**
	 * Fills one party block on Part_I_II at its configured cells: the name under 01, residence
	 * codes under 03, the address under 04 to 14, TINs under 15 and 16, reference ids under 18 and
	 * 19, and the filer category under 20. When a fixed address exists, writeReportingFIAddress
	 * writes key 03 a second time with extractResidenceCountryCodes, replacing the list written
	 * here.
	 */
	private void writeCorrectableReportOrganisationType(CorrectableReportOrganisationType rep, String prefix) {
		//Name
		getExcelConfigEntry(prefix+"01", "Part_I_II").ifPresent(
				excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fatca2Utils.getReportingFiName(rep)));
		//residence countryCode
		getExcelConfigEntry(prefix+"03", "Part_I_II").ifPresent(
				excelConfigEntry -> setCountryCodeListCellValue(generalSheet, excelConfigEntry, rep.getResCountryCode()));
		
		writeReportingFIAddress(rep, prefix);

		// The four-argument overload writes at each entry's own row, since these are single cells
		// and not per-record rows.
		setTINListCellValue(generalSheet, rep.getTIN(), prefix+"15", prefix+"16");
		
		//DocRefId
		getExcelConfigEntry(prefix+"18", "Part_I_II").ifPresent(
				excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fatca2Utils.extractDocRefId(rep)));
		//CorrDocRefId
		getExcelConfigEntry(prefix+"19", "Part_I_II").ifPresent(
				excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fatca2Utils.extractCorrectedDocRefId(rep)));

		getExcelConfigEntry(prefix+"20", "Part_I_II").ifPresent(
				excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, rep.getFilerCategory()));
	}

	/**
	 * Both cells get a comma-joined list built from the same TIN list, but each list is filtered
	 * on its own: entries without a value are left out of the first, and entries without an issuer
	 * are left out of the second. Example: TINs (A, issued by US) and (B, no issuer) give "A,B"
	 * and "US".
	 */
	private void setTINListCellValue(final Sheet s, List<TINType> lstTIN, final String keyTIN, final String keyIssuedBy) {
		getExcelConfigEntry(keyTIN, s.getSheetName()).ifPresent(
				excelConfigEntry -> setCellValue(s, excelConfigEntry, lstTIN.stream().filter(in -> in.getValue() !=null)
										.map(TINType::getValue).collect(Collectors.joining(","))));
		
		getExcelConfigEntry(keyIssuedBy, s.getSheetName()).ifPresent(
				excelConfigEntry -> setCellValue(s, excelConfigEntry, lstTIN.stream().filter(in -> in.getIssuedBy() != null)
										.map(in -> in.getIssuedBy().value()).collect(Collectors.joining(","))));
	}

	/**
	 * Writes a Part_I_II party's address under the given prefix. Fields 03 to 13, apart from 11,
	 * need a fixed address part, while the free address (14) and the address country code (11) are
	 * always written.
	 */
	private void writeReportingFIAddress(CorrectableReportOrganisationType rep, final String addressPrefix) {
		//Address
		AddressFixType fixAddress = fatca2Utils.extractFixAddress(rep.getAddress());
		if (fixAddress != null) {
			//residence countryCode
			getExcelConfigEntry(addressPrefix+"03", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fatca2Utils.extractResidenceCountryCodes(rep)));
			
			getExcelConfigEntry(addressPrefix+"04", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fixAddress.getCity()));
			getExcelConfigEntry(addressPrefix+"05", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fixAddress.getDistrictName()));
			getExcelConfigEntry(addressPrefix+"06", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fixAddress.getPOB()));
			getExcelConfigEntry(addressPrefix+"07", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fixAddress.getStreet()));
			getExcelConfigEntry(addressPrefix+"08", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fixAddress.getBuildingIdentifier()));
			getExcelConfigEntry(addressPrefix+"09", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fixAddress.getSuiteIdentifier()));
			getExcelConfigEntry(addressPrefix+"10", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fixAddress.getFloorIdentifier()));
			getExcelConfigEntry(addressPrefix+"12", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fixAddress.getCountrySubentity()));
			getExcelConfigEntry(addressPrefix+"13", "Part_I_II").ifPresent(
					excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fixAddress.getPostCode()));
		}
		
		//FreeAddress
		getExcelConfigEntry(addressPrefix+"14", "Part_I_II").ifPresent(
				excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fatca2Utils.extractFreeAddress(rep.getAddress())));
		
		//CountryCode
		getExcelConfigEntry(addressPrefix+"11", "Part_I_II").ifPresent(
				excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, fatca2Utils.extractAddressCountryCode(rep.getAddress())));
	}


	/**
	 * Unlike the other enum overloads, which each write one string, this one passes both the code
	 * and the description to setCodeOrSelection.
	 */
	private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry, FatcaDocTypeIndicEnumType docType){
		if (docType != null) {
			setCodeOrSelection(sheet, excelConfigEntry, docType.value(), docType.description());
		}
	}

	/**
	 * The message type is written as its code from value(); null writes nothing.
	 */
	private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry, MessageTypeEnumType msgType){
		if (msgType != null) {
			setCellValue(sheet, excelConfigEntry, msgType.value());
		}
	}

	/**
	 * Unlike the other enum overloads here, the filer category is written as its description
	 * rather than its code.
	 */
	private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry, FatcaFilerCategoryEnumType filerCateg){
		if (filerCateg != null) {
			setCellValue(sheet, excelConfigEntry, filerCateg.description());
		}
	}

	/**
	 * Joins the enum constant names, taken from name() rather than value(), with commas. A null
	 * list writes nothing, while an empty list passes an empty string on.
	 */
	private void setCountryCodeListCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry, List<CountryCodeType> countryCodeList){
		if (countryCodeList != null) {
			setCellValue(sheet, excelConfigEntry, countryCodeList.stream().map(Enum::name).collect(Collectors.joining(",")));
		}
	}
	
	/**
	 * The country and currency overloads write the code from value(), and null writes nothing.
	 */
	private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry, CountryCodeType countryCode){
		if (countryCode != null) {
			setCellValue(sheet, excelConfigEntry, countryCode.value());
		}
	}

	private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry, CurrCodeType currCode){
		if (currCode != null) {
			setCellValue(sheet, excelConfigEntry, currCode.value());
		}
	}

	/**
	 * Writes the code (e.g. FATCA102), which the Excel import reads back.
	 */
	private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry, FatcaAcctHolderTypeEnumType acctHolderType) {
		if (acctHolderType != null) {
			setCellValue(sheet, excelConfigEntry, acctHolderType.value());
		}
	}

	/**
	 * Works like the four-argument form, but places both cells on row i through cloneForRow, for
	 * the per-record list sheets.
	 */
	private void setTINListCellValue(final Sheet s, List<TINType> inList, final String keyIN, final String keyIssuedBy, int i) {
		getExcelConfigEntry(keyIN, s.getSheetName()).ifPresent(
				excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(i), inList.stream().filter(in -> in.getValue()!=null)
											.map(TINType::getValue).collect(Collectors.joining(","))));
		getExcelConfigEntry(keyIssuedBy, s.getSheetName()).ifPresent(
				excelConfigEntry -> setCellValue(s, excelConfigEntry.cloneForRow(i), inList.stream().filter(in -> in.getIssuedBy()!=null )
											.map(in -> in.getIssuedBy().value()).collect(Collectors.joining(","))));
	}

	/**
	 * A null list writes nothing, while an empty one passes an empty string on.
	 */
	private void setMiddleNameCellValue(Sheet sheet, ExcelConfigEntry cloneForRow, List<NamePersonType.MiddleName> middleName) {
		if (middleName != null) {
			setCellValue(sheet, cloneForRow, middleName.stream().map(m -> m.getValue()).collect(Collectors.joining(" ")));
		}
	}

}
