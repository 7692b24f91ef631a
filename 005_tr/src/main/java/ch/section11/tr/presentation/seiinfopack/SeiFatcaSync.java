package ch.section11.tr.presentation.seiinfopack;

import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The FATCA-file side of the SEI wizard: reads the account holders and
 * substantial owners out of the selected FATCA XML file, decides the FATCA doc
 * type indicator the file implies, and maps that to the value a delivery update
 * carries.
 */
final class SeiFatcaSync {

	static final Logger logger = LoggerFactory.getLogger(SeiFatcaSync.class);

	private SeiFatcaSync() {

	}

	/**
	 * The persons found in a FATCA file: their account holders, their substantial
	 * owners — and the doc type indicator the file itself declares.
	 */
	static final class FilePersons {

		final List<AccountHolderType> holders = new ArrayList<>();

		final List<SubstantialOwnerType> owners = new ArrayList<>();

		FatcaDocTypeIndicEnumType docType;
	}

	/**
	 * Reads the account holders and substantial owners out of a FATCA OECD XML
	 * file. Failure to load or any unexpected structure is logged and yields the
	 * lists collected so far (empty on load failure).
	 */
	static FilePersons readPersons(Fatca2Utils fatca2Utils, String fatcaXMLFilePath) {
		FilePersons persons = new FilePersons();
		try {
			FATCAOECD fatcaoecd = fatca2Utils.loadFatcaOecdFile(new File(fatcaXMLFilePath));
			if (fatcaoecd != null) {
				// The doc type is read before the account loop, so it survives a failure inside
				// the loop.
				persons.docType = docTypeIndicOfFile(fatcaoecd);
				// Only the first FATCA element and its first reporting group are read. An empty
				// list throws, which is caught below and returns whatever was collected up to that
				// point.
				for (CorrectableAccountReportType acct : fatcaoecd.getFATCA().get(0).getReportingGroup().get(0)
						.getAccountReport()) {
					persons.holders.add(acct.getAccountHolder());
					persons.owners.addAll(acct.getSubstantialOwner());
				}
			}
		} catch (Exception e) {
			logger.error("Extracting FATCA persons failed, used file: " + fatcaXMLFilePath, e);
		}
		return persons;
	}

	/**
	 * Gets the file's FATCA doc type indicator: first the one the reporting FI
	 * declares, otherwise the first one found in the account reports. {@code null}
	 * if the file declares none (or no file is loaded).
	 */
	static FatcaDocTypeIndicEnumType docTypeIndicOfFile(FATCAOECD fatcaoecd) {
		if (!Objects.isNull(fatcaoecd) && !fatcaoecd.getFATCA().isEmpty()) {
			FatcaType fatca = fatcaoecd.getFATCA().get(0);
			// The ReportingFI DocSpec indicator takes precedence over any account report.
			if (Objects.nonNull(fatca.getReportingFI()) && Objects.nonNull(fatca.getReportingFI().getDocSpec())) {
				FatcaDocTypeIndicEnumType docType = fatca.getReportingFI().getDocSpec().getDocTypeIndic();
				if (Objects.nonNull(docType))
					return docType;
			}
			if (!fatca.getReportingGroup().isEmpty()) {
				// The first account report that has an indicator decides. Later reports are
				// ignored.
				for (CorrectableAccountReportType accountReport : fatca.getReportingGroup().get(0).getAccountReport()) {
					if (Objects.nonNull(accountReport.getDocSpec())
							&& Objects.nonNull(accountReport.getDocSpec().getDocTypeIndic()))
						return accountReport.getDocSpec().getDocTypeIndic();
				}
			}
		}
		return null;
	}

	/**
	 * The doc type indicator a delivery update carries: the file's own
	 * indicator, or, if the file declares none, {@code FATCA_1} ({@code FATCA_11}
	 * in test mode).
	 */
	static FatcaDocTypeIndicEnumType docTypeIndicForUpdate(FatcaDocTypeIndicEnumType fileDocType, boolean testOnly) {
		// The file's own indicator always wins. The mode flag matters only when the file declares
		// none.
		if (Objects.nonNull(fileDocType))
			return fileDocType;
		return testOnly ? FatcaDocTypeIndicEnumType.FATCA_11 : FatcaDocTypeIndicEnumType.FATCA_1;
	}
}
