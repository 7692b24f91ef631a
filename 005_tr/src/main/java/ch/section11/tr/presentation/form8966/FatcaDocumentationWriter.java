package ch.section11.tr.presentation.form8966;

import ch.section11.pdf.CustomerInfoPDFWriter;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.FatcaType.ReportingGroup;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.presentation.ReportDates;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes FATCA payloads as PDF: one document in total, one per reporting group, or one per account
 * and substantial owner.
 */
public final class FatcaDocumentationWriter {

    static final Logger logger = LoggerFactory.getLogger(FatcaDocumentationWriter.class);

    private final CustomerInfoPDFWriter pdfPrinter;
    private final Fatca2Utils fatca2Utils;

    public FatcaDocumentationWriter (CustomerInfoPDFWriter pdfPrinter, Fatca2Utils fatca2Utils) {
        this.pdfPrinter = pdfPrinter;
        this.fatca2Utils = fatca2Utils;
    }

    /**
     * Writes all accounts in just one document.
     *
     * @param payload - all FATCA data
     * @param path - the path of the document to write
     * @param errors - an array list for printing errors
     * @param contact - the name of the contact in your organisation, can be null
     * @return true if print was okay; false if not
     **/
    public boolean onePage (FATCAOECD payload, String path, List<String> errors, String contact) {
        return pdfPrinter.printSingleDocument(payload, new File(path), errors, contact);
    }

    /**
     * Writes all accounts in one document for each reporting group of a reporting bank.
     *
     * @param payload - all FATCA data
     * @param folderName - a valid directory where the pdf is written into
     * @param errors - an array list for printing errors
     * @param contact - the name of the contact in your organisation, can be null
     * @return true if print was okay; false if not
     */
    public boolean perReportingFI (FATCAOECD payload, String folderName, List<String> errors, String contact) {
        ObjectFactory objectFactory = new ObjectFactory();
        try {
            File pdfFolder = new File(folderName);
            // Checked once up front, so nothing is written when the target folder is missing or
            // read-only.
            if (!pdfFolder.exists() ||!pdfFolder.canWrite()) {
                errors.add("The folder "+folderName+" does not exist or cannot be written.");
                return false;
            }
            boolean allWritten = true;
            MessageSpecType messageSpec = payload.getMessageSpec();
            // Every reporting group is printed from a new payload that holds only that group, with
            // the original message spec, version and reporting FI.
            for (FatcaType crsBody : payload.getFATCA()) {
            	int groupNo = 0;
            	for (ReportingGroup reportingGroup : crsBody.getReportingGroup()) {
	                // Construct tmp CRS message
	                FATCAOECD tmpPayload = objectFactory.createFATCAOECD();
	                tmpPayload.setMessageSpec(messageSpec);
	                tmpPayload.setVersion(payload.getVersion());
	                FatcaType crsBodyType = objectFactory.createFatcaType();
	                crsBodyType.setReportingFI(crsBody.getReportingFI());
	                crsBodyType.getReportingGroup().add(reportingGroup);
	                tmpPayload.getFATCA().add(crsBodyType);
	                // The name depends on the first TIN and first name of the reporting FI. When the FI
	                // has several groups, the group number is appended so each group gets its own file.
	                String fileName = crsBody.getReportingFI().getTIN(0) + "_" + crsBody.getReportingFI().getName(0)
	                    + (crsBody.getReportingGroup().size() > 1 ? "_" + (++groupNo) : "") + ".pdf";
                	File outFile = new File(pdfFolder.getPath() + File.separator + cleanFileName(fileName));
                    logger.debug("writing: " + outFile.getPath());
	                // Using &= keeps printing the remaining files after one fails. The result is
	                // false if any single file failed.
	                allWritten &= pdfPrinter.printSingleDocument(tmpPayload, outFile, errors, contact);
            	}
            }

            return allWritten;
        } catch (Exception e) {
            errors.add(e.getMessage());
            logger.error("Cannot write files", e);
            return false;
        }
    }

    /**
     * Writes each account with each substantial owner in a separate file in a path.<br/>
     * The file name is the Account numer and the name in shortFormat.pdf.
     *
     * @param payload - all FATCA data
     * @param folderName - a valid directory where the pdf is written into
     * @param errors - an array list for printing errors
     * @param anonymize - true if the name of the file is to be anonymised
     * @return true if all accounts were printed
     */

    public boolean perAccount (FATCAOECD payload, String folderName, List<String> errors, boolean anonymize) {
        try {
            File pdfFolder = new File(folderName);
            if (!pdfFolder.exists() ||!pdfFolder.canWrite()) {
                errors.add("The folder "+folderName+" does not exist or cannot be written.");
                return false;
            }
            boolean allWritten = true;

            // Reporting period, message reference and contact are taken once from the message spec
            // and printed on every page.
            String repPeriod = ReportDates.reportingPeriod(payload.getMessageSpec().getReportingPeriod());
            String msgRefID = payload.getMessageSpec().getMessageRefId();
            String contact = payload.getMessageSpec().getContact();

            for (FatcaType fatcaType : payload.getFATCA()) {
                CorrectableReportOrganisationType repFI = fatcaType.getReportingFI();
                for (ReportingGroup reportingGroup : fatcaType.getReportingGroup()) {
	                CorrectableReportOrganisationType spon  = reportingGroup.getSponsor();
	                CorrectableReportOrganisationType inter = reportingGroup.getIntermediary();
	                List<CorrectableAccountReportType> accountReports = reportingGroup.getAccountReport();
	                for (CorrectableAccountReportType acct : accountReports) {
	                    List<SubstantialOwnerType> ownerList = acct.getSubstantialOwner();
	                    // Accounts with substantial owners get one file per owner. Otherwise one
	                    // file is written for the account holder, with a null owner.
	                    if (Objects.nonNull(ownerList) && !ownerList.isEmpty()) {
	                        // print every account for every CP
	                        for (SubstantialOwnerType owner : ownerList) {
	                            String name = fatca2Utils.getSubstantialOwnerNameForFileName(owner);
	                            File outFile = new File(pdfFolder.getPath() + File.separator +
	                                cleanFileName(fatca2Utils.getAcctHoldAccountNumber(acct) + "_" + (anonymize ? DigestUtils.sha256Hex(name).toUpperCase() : name) + ".pdf"));
	                            logger.debug("writing: " + outFile.getPath());
	                            allWritten &= pdfPrinter.printSinglePage(repFI, acct, spon, inter, repPeriod, msgRefID, owner, contact, outFile, errors);
	                        }
	                    } else {
	                        // there are no CP
	                        String name = fatca2Utils.getAcctHoldNameForFileName(acct);
	                        File outFile = new File(pdfFolder.getPath() + File.separator +
	                            cleanFileName(fatca2Utils.getAcctHoldAccountNumber(acct) + "_" + (anonymize ? DigestUtils.sha256Hex(name).toUpperCase() : name) + ".pdf"));
	                        logger.debug("writing: " + outFile.getPath());
	                        allWritten &= pdfPrinter.printSinglePage(repFI, acct, spon, inter, repPeriod, msgRefID, null, contact, outFile, errors);
	                    }
	                }
                }
            }
            return allWritten;
        } catch (Exception e) {
            errors.add(e.getMessage());
            logger.error("Cannot write files", e);
            return false;
        }
    }

    /**
     * Cleans a file name lazy.
     *
     * @param fileName - the file name to be checked
     * @return - the file name without eventually invalid characters
     */
    static String cleanFileName(String fileName) {
        // Removes only the characters \ / : * ? " < > |. For example, "12/34_A:B.pdf" becomes
        // "1234_AB.pdf". It is applied to the file name only, never to the folder path.
        return fileName.replaceAll("[\\\\/:*?\"<>|]", "");
    }

}
