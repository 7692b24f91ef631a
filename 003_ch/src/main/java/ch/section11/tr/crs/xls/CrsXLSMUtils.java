/*
 * Reads report metadata and typed CRS field values out of XLSM workbooks. getVersion and
 * getCountry each open the file themselves, read one cell from a named sheet and close the
 * workbook through try-with-resources, turning any failure into an empty Optional. The
 * getCellContentAs methods instead work on a workbook the caller has already opened. They read the
 * cell described by an ExcelConfigEntry through the inherited getCellContent and hand its text to
 * a matching converter. The only shared state is the static logger.
 */
package ch.section11.tr.crs.xls;

import ch.section11.tr.crs.converter.AccountHolderTypeConverter;
import ch.section11.tr.crs.converter.AccountNumberTypeConverter;
import ch.section11.tr.crs.converter.AddressTypeConverter;
import ch.section11.tr.crs.converter.CountryCodeConverter;
import ch.section11.tr.crs.converter.CountryCodeListConverter;
import ch.section11.tr.crs.converter.CtrlPersonTypeConverter;
import ch.section11.tr.crs.converter.CurrencyCodeConverter;
import ch.section11.tr.crs.converter.DocumentTypeConverter;
import ch.section11.tr.crs.converter.MessageTypeConverter;
import ch.section11.tr.crs.converter.NameTypeConverter;
import ch.section11.tr.crs2.AcctNumberTypeEnumType;
import ch.section11.tr.crs2.CountryCodeType;
import ch.section11.tr.crs2.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs2.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs2.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs2.CurrCodeType;
import ch.section11.tr.crs2.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs2.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs2.OECDNameTypeEnumType;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.tree2xls.XLSReportType;
import ch.section11.xls.BaseXLSMUtils;
import ch.section11.xls.config.XLSConfigReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsXLSMUtils extends BaseXLSMUtils {

	private final static Logger logger = LoggerFactory.getLogger(CrsXLSMUtils.class.getName());
	
	/**
	 * Returns the text of the default config cell on the "Overview" sheet. The result is empty
	 * when the file is null, when the sheet does not exist, or when opening or reading throws.
	 */
	public Optional<String> getVersion (final File xlsmFile, final String password) {
		if (xlsmFile != null) {
			logger.debug("loading data from file: {}", xlsmFile.getPath());
		
			// Try-with-resources closes the workbook on every path once it is open, including the
			// early return from inside the block.
			try (Workbook wb = openWorkbook(xlsmFile, password)) {
				
				final Sheet overviewSheet = wb.getSheet("Overview");
				if (Objects.nonNull(overviewSheet)) {
					return getCellContent(overviewSheet, XLSConfigReader.DEFAULT_CONFIG_CELL);				
				}
			} catch (Exception e) {
				// Any exception from opening, reading or closing is logged with its stack trace
				// and swallowed, so the caller only ever sees Optional.empty().
				logger.error("Error reading xlsm file: {}", xlsmFile.getPath(), e);
			}
		} else {
			logger.error("Given xlsm file was null");
		}
		return Optional.empty();
	}
	
	/**
	 * Needs a non-null file and a type other than CRS_UNKNOWN. Otherwise it logs and returns empty
	 * without touching the file.
	 */
	public Optional<String> getCountry(final File xlsmFile, final XLSReportType type, final String password) {
		if ((xlsmFile != null) && (type != null) && (!XLSReportType.CRS_UNKNOWN.equals(type))) {
			logger.debug("loading data from file: {}", xlsmFile.getPath());
		
			try (Workbook wb = openWorkbook(xlsmFile, password)) {
				
				final Sheet generalSheet = wb.getSheet("General");
				if (Objects.nonNull(generalSheet)) {
					// The cell position comes from the report type's own country row and column,
					// so each XLSReportType can place the country on the "General" sheet
					// differently.
					return getCellContent(generalSheet, createCellFromConfig(type.getCountryRow(), type.getCountryCol()));				
				}
			} catch (Exception e) {
				logger.error("Error reading xlsm file: {}", xlsmFile.getPath(), e);
			}
		} else {
			logger.error("Precondition failed, cannot determine country code");
		}
		return Optional.empty();
	}
	
	/**
	 * Optional.map turns a null converter result into an empty Optional, so this returns null both
	 * for an absent cell and for text the converter maps to null. The sibling single-value methods
	 * below behave the same way.
	 */
	public CountryCodeType getCellContentAsCountryCode(final ExcelConfigEntry excelConfigEntry, final Workbook wb) {
		final Optional<String> cc = getCellContent(excelConfigEntry, wb);
		return cc.map(CountryCodeConverter::apply).orElse(null);
	}
	
	public CrsMessageTypeIndicEnumType getCellContentAsMessageType(final ExcelConfigEntry excelConfigEntry, final Workbook wb) {
		final Optional<String> cc = getCellContent(excelConfigEntry, wb);
		return cc.map(MessageTypeConverter::apply).orElse(null);
	}
	
	public OECDDocTypeIndicEnumType getCellContentAsDocType(final ExcelConfigEntry excelConfigEntry, final Workbook wb) {
		final Optional<String> cc = getCellContent(excelConfigEntry, wb);
		return cc.map(DocumentTypeConverter::apply).orElse(null);
	}
	
	/**
	 * Unlike the single-value getters, this never returns null. It returns a new mutable list,
	 * which is empty when the cell has no content and otherwise holds every code that a fresh
	 * CountryCodeListConverter parses from the text.
	 */
	public List<CountryCodeType> getCellContentAsCountryCodeList(final ExcelConfigEntry excelConfigEntry, final Workbook wb) {
		final Optional<String> singleValueString = getCellContent(excelConfigEntry, wb);
		final List<CountryCodeType> retVal = new ArrayList<>();
		
		singleValueString.ifPresent(s -> retVal.addAll(new CountryCodeListConverter().fromString(s)));
		
		return retVal;
	}
	
	public OECDNameTypeEnumType getCellContentAsNameType(final ExcelConfigEntry excelConfigEntry, final Workbook wb) {
		final Optional<String> cc = getCellContent(excelConfigEntry, wb);
		return cc.map(NameTypeConverter::apply).orElse(null);
	}
	
	/**
	 * Callers must treat null as "no account number type", whether the cell was missing or not
	 * convertible.
	 */
	public AcctNumberTypeEnumType getCellContentAsAccountNumType(final ExcelConfigEntry excelConfigEntry, final Workbook wb) {
		final Optional<String> actNumTyp = getCellContent(excelConfigEntry, wb);
		return actNumTyp.map(AccountNumberTypeConverter::apply).orElse(null);
	}
	
	public CurrCodeType getCellContentAsCurrencyCode(final ExcelConfigEntry excelConfigEntry, final Workbook wb) {
		final Optional<String> cc = getCellContent(excelConfigEntry, wb);
		return cc.map(CurrencyCodeConverter::apply).orElse(null);
	}
	
	public OECDLegalAddressTypeEnumType getCellContentAsAddressType(final ExcelConfigEntry excelConfigEntry, final Workbook wb) {
		Optional<String> addressType = getCellContent(excelConfigEntry, wb);
		return addressType.map(AddressTypeConverter::apply).orElse(null);
	}
	
	/**
	 * Like the other enum getters, the whole mapping from cell text to the enum lives in
	 * AccountHolderTypeConverter.apply.
	 */
	public CrsAcctHolderTypeEnumType getCellContentAsAccountHolderType(final ExcelConfigEntry excelConfigEntry, final Workbook wb) {
		final Optional<String> acctHolderType = getCellContent(excelConfigEntry, wb);
		return acctHolderType.map(AccountHolderTypeConverter::apply).orElse(null);
	}
	
	public CrsCtrlgPersonTypeEnumType getCellContentAsCtrlgPersonType(final ExcelConfigEntry excelConfigEntry, final Workbook wb) {
		final Optional<String> ctrlPersonType = getCellContent(excelConfigEntry, wb);
		return ctrlPersonType.map(CtrlPersonTypeConverter::apply).orElse(null);
	}
}
