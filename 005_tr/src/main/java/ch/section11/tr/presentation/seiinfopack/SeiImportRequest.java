package ch.section11.tr.presentation.seiinfopack;

import ch.section11.sei.SEIImportExcelService;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.sei.InformationOwnerType;
import ch.section11.tr.util.Utils;

import java.io.File;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Everything an Excel→SEI import needs besides the model data, applied onto
 * the {@link SEIImportExcelService} by {@link #applyTo}.
 */
final class SeiImportRequest {

	// Root folder the work dirs are created in.
	String workingDir;

	String password;

	File xlsmFile;

	File excelConfig;

	String excelConfigSheet;

	CountryCodeType addressCountryCd;

	String year;

	String requestNumber;

	String fiNumber;

	String giin;

	String repFiName;

	String version;

	String transmissionNumber;

	FatcaFilerCategoryEnumType filerCategory;

	AddressFixType fixAddress;

	int initSerialNumber;

	InformationOwnerType owner;

	XMLGregorianCalendar repPeriod;

	boolean generatePDFNo;

	boolean validatePDFA;

	boolean createTOC;

	// Set by prepareFolders: the folder the import writes into.
	File stepDir;

	/**
	 * Prepares the four work folders and the step dir the import writes into.
	 */
	void prepareFolders(String stepDirName) {
		// All four work folders are created on every call.
		for (String dir : new String[] { "sei_processed", "sei_failed", "sei_upload", "sei_temp" })
			Utils.generateDir(workingDir + File.separator + dir);
		// The step dir is nested under sei_temp, e.g. workingDir "/w" and name "s1" give
		// "/w/sei_temp/s1".
		String stepPath = workingDir + File.separator + "sei_temp" + File.separator + stepDirName;
		Utils.generateDir(stepPath);
		// stepDir is set only here, and applyTo calls stepDir.getPath(), so prepareFolders must
		// run first.
		stepDir = new File(stepPath);
	}

	/** Applies the request onto the import service. */
	void applyTo(SEIImportExcelService impService) {
		impService.setPassword(password);
		impService.setImportFile(xlsmFile);
		impService.setExcelTemplateConfigFile(excelConfig);
		impService.setExcelTemplateConfigSheet(excelConfigSheet);
		impService.setAddressCountryCd(addressCountryCd);
		impService.setYear(year);
		impService.setRequestNumber(requestNumber);
		impService.setFiNumber(fiNumber);
		impService.setFilerCategory(filerCategory);
		impService.setFixAddress(fixAddress);
		impService.setGiin(giin);
		impService.setInitSerialNumber(initSerialNumber);
		impService.setOwner(owner);
		impService.setRepFiName(repFiName);
		impService.setRepPeriod(repPeriod);
		impService.setStepDir(stepDir.getPath());
		impService.setVersion(version);
		impService.setTransmissionNumber(transmissionNumber);
		impService.setGeneratePDFNo(generatePDFNo);
		impService.setValidatePDFA(validatePDFA);
		impService.setCreateTOC(createTOC);
	}
}
