/*
 * Renders CRS3 account reports as A4 PDF pages using PDFBox. Each public entry point creates a
 * PDDocument, loads two cached Roboto TrueType fonts and a Unicode font chain, then calls
 * printPage2 once per account report while carrying the running page number forward, and finally
 * saves the document. printPage2 opens a fresh page, prints a header built from the message spec,
 * and draws fixed-position sections for the reporting financial institution and the account
 * holder. It then stacks the controlling persons downward, breaking pages as needed, and places
 * the financial section below them. Layout and page handling come from the inherited helpers and
 * from the OWNER_OFFSET and OWNER_HEIGHT constants, and any IOException becomes a false return
 * value plus a log entry.
 */
package ch.section11.pdf;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsPaymentTypeEnumType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.PartyAccess;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is basically conducting operations to generate PDF output from CRS3 object instances.
 */
public class CRS3CustomerInfoPDFWriter extends CrsBaseCustomerInfoPDFWriter {
    private static final Logger                       LOGGER                = LoggerFactory.getLogger(CRS3CustomerInfoPDFWriter.class);
    /**
     * Every section printer reads its data through this single Crs3Utils instance, which is
     * created once in the constructor and reused for every page and report.
     */
    private              Crs3Utils             utils;

    /**
     * Constructor for <code>CRS3CustomerInfoPDFWriter</code> object. It instanciates {@link Crs3Utils} object.
     */
    public CRS3CustomerInfoPDFWriter() {
        utils = new Crs3Utils();
    }

    /**
     * Prints an organisation block whose top row starts at y = fi, following the layout used
     * throughout this class: a label at y, its value 13 points lower, and a shaded band 15 points
     * lower. The name row is printed here. The address, identifier and optional birth-date rows
     * are left to printAddress from the same fi and lf, and the document reference ID is placed in
     * column 220, three row steps down.
     */
    private void printCorrectableReportOrganisationType(final int fi,
            final int lf, final int width, final CorrectableOrganisationPartyType reportingFI,
            final PDPageContentStreamWrapper contents, final PDFont fontHelveticaBold,
            final PDFont fontHelvetica, final String nameTitle, final String birthDate,
            final boolean printBirthDate) throws IOException {
        printLabel(contents, fontHelvetica, 40, fi, nameTitle);
        shadeRow(contents, fi - 15, width);
        printValue(contents, 40, fi - 13, PartyAccess.name(reportingFI, 0));

        // The first identifier of the party is shown as the TIN/GIIN inside the address block.
        String giinTin = PartyAccess.in(reportingFI, 0);
        printAddress(fi, lf, width, contents, fontHelveticaBold, fontHelvetica,
            PartyAccess.reportingStreet(reportingFI),
            utils.extractResidenceCountryCodes(
                reportingFI),
            PartyAccess.city(reportingFI),
            PartyAccess.reportingDistrict(reportingFI),
            PartyAccess.addressCountry(reportingFI),
            giinTin,
            PartyAccess.postCode(reportingFI),
            birthDate,
            printBirthDate);
        // With the values passed by printReportingFI (fi = 720, lf = 25), this label lands at y =
        // 645 and its value at y = 632.
        printLabel(contents, fontHelvetica, 220, fi - 3 * lf, "Document Reference ID");
        printValue(contents, 220, fi - 3 * lf - 13, utils.extractDocRefId(reportingFI));
    }

    /**
     * The reporting institution section sits at a fixed place near the top of each report's first
     * page: the header is at y = 735 and the first row at 720. No birth date is printed because
     * the party is an organisation.
     */
    private void printReportingFI(final CorrectableOrganisationPartyType reportingFI,
            final PDPageContentStreamWrapper contents, final PDFont fontHelveticaBold, final PDFont fontHelvetica) throws IOException {
        int line = 735;
        printSectionHeader(contents, fontHelveticaBold, line, "Reporting Financial Institution");
        int fi = line - 15;
        final int lf = 25;
        final int width = 540;
        printCorrectableReportOrganisationType(fi, lf, width, reportingFI, contents, fontHelveticaBold, fontHelvetica, "Name of filer", null, false);
    }

    /**
     * The account holder section uses a fixed header at y = 610, so the first row is at 595. Every
     * value is read before drawing starts, and the rows below the address block use the same
     * 25-point step, so fi - 3 * lf is 520 and fi - 4 * lf is 495.
     */
    private void printAccountHolder(final CorrectableAccountReportType accountReport,
            final PDPageContentStreamWrapper contents, final PDFont fontHelveticaBold, final PDFont fontHelvetica) throws IOException {
        int line = 610;
        printSectionHeader(contents, fontHelveticaBold, line, "Account Holder Information");
        int fi = line - 15;
        final int lf = 25;
        final int width = 540;
        printLabel(contents, fontHelvetica, 40, fi, "Name of account holder or payee");
        shadeRow(contents, fi - 15, width);
        printLabel(contents, fontHelvetica, 470, fi, "Type of account holder");

        String name = utils.getAcctHoldName(accountReport);
        String type = utils.getAcctHoldAccountType(accountReport);
        // The TIN and the country that issued it are shown together in one field, separated by a
        // space.
        String giinTin = utils.getAcctHoldTIN(accountReport) + " " + utils.getAcctHoldTINIssuedBy(accountReport);
        String reportingStreet = utils.getAcctHoldReportStreet(accountReport);
        String residenceCode = utils.getAcctHoldResidenceCode(accountReport);
        String city = utils.getAcctHoldCity(accountReport);
        String district = utils.getAcctHoldDistrict(accountReport);
        String addressCountry = utils.getAcctHoldAddressCountry(accountReport);
        String postalCode = utils.getAcctHoldPostalCode(accountReport);

        printValue(contents, 40, fi - 13, name);
        printPlainValue(contents, fontHelvetica, 470, fi - 13, type);
        // The birth date is looked up only for individual account holders. For entities it stays
        // empty, and printAddress is told not to print that row.
        String birthdate = "";
        boolean printBirthdate = utils.isAcctHolderIndividual(accountReport);
        if(printBirthdate){
            birthdate = utils.extractBirthInfo(accountReport);
        }
        printAddress(fi, lf, width, contents, fontHelveticaBold, fontHelvetica,
                reportingStreet,
                residenceCode,
                city,
                district,
                addressCountry,
                giinTin,
                postalCode,
                birthdate,
                printBirthdate);
        // These rows continue below the address block: the entity type goes at 220 on row three,
        // and row four holds the self-certification at 40 and the document reference ID at 220.
        printLabel(contents, fontHelvetica, 220, fi - 3 * lf, "Entity type, if account holder or payee is an entity");
        shadeRow(contents, fi - 4 * lf - 15, width);
        printPlainValue(contents, fontHelvetica, 220, fi - 3 * lf - 13, utils.getAcctHoldOrgaType(accountReport));
        printLabel(contents, fontHelvetica, 220, fi - 4 * lf, "Document Reference ID");
        printValue(contents, 220, fi - 4 * lf - 13, utils.extractDocRefId(accountReport));
        printLabel(contents, fontHelvetica, 40, fi - 4 * lf, "Self Certification");
        printValue(contents, 40, fi - 4 * lf - 13, utils.getAcctHoldSelfCert(accountReport));
    }

    /**
     * Prints one controlling person block whose header sits 50 points below the given offset. For
     * example, an offset of 700 puts the header at 650, the name row at 635, and the
     * type/self-certification row at 610. The address block then starts one row lower than in the
     * other sections, so it does not overlap the type row.
     */
    private void printOwner(final ControllingPersonType owner,
            final PDPageContentStreamWrapper contents, final PDFont fontHelveticaBold,
            final PDFont fontHelvetica, final int offset) throws IOException {
        int line = offset;
        final int delta = 50;
        line -= delta;
        final String name = utils.getCtrlPersonName(owner);
        printSectionHeader(contents, fontHelveticaBold, line, "Controlling Person Information: " + name);
        int fi = line - 15;
        final int lf = 25;
        final int width = 540;
        printLabel(contents, fontHelvetica, 40, fi, "Name");
        shadeRow(contents, fi - 15, width);
        printValue(contents, 40, fi - 13, name);

        printLabel(contents, fontHelvetica, 40, fi - lf, "Type");

        shadeRow(contents, fi - lf - 15, width);
        String type = utils.getCtrlPersonType(owner);
        printValue(contents, 40, fi - lf - 13, type);
        printLabel(contents, fontHelvetica, 470, fi - lf, "Self Certification");
        printValue(contents, 470, fi - lf - 13, utils.getCtrlPersonSelfCert(owner));

        String giinTin = utils.getCtrlPersonIN(owner);
        // A missing or empty identifier is shown as the literal "No TIN" and the issuing country
        // is not looked up. Otherwise the issuer is appended after a space, as in the account
        // holder block.
        if (Crs3Utils.isNullOrEmpty(giinTin)) {
            giinTin = "No TIN";
        } else {
            giinTin = giinTin + " " + utils.getCtrlPersonINIssuedBy(owner);
        }

        String reportingStreet = utils.getCtrlPersonReportingStreet(owner);
        String residenceCode = utils.getCtrlPersonResidenceCountry(owner);
        String city = utils.getCtrlPersonCity(owner);
        String district = utils.getCtrlPersonDistrict(owner);
        String addressCountry = utils.getCtrlPersonAddressCountry(owner);
        String postCode = utils.getCtrlPersonPostCode(owner);
        String birthdate = "";
        boolean printBirthdate = utils.isOwnerIndividual(owner);
        if(printBirthdate){
            birthdate = utils.extractBirthInfo(owner);
        }
        printAddress(fi - lf, lf, width, contents, fontHelveticaBold, fontHelvetica, reportingStreet, residenceCode, city, district, addressCountry, giinTin, postCode, birthdate, printBirthdate);

    }

    /**
     * Prints the financial section with its header 50 points below offset and seven rows at
     * 25-point steps. With offset 820, the header is at 770, the first row at 755, and the last
     * shaded band at 755 - 6 * 25 - 15 = 590, so the section spans about 230 points below its
     * offset.
     */
    private void printFinancialInformation(final CorrectableAccountReportType accountReport,
            final PDPageContentStreamWrapper contents, final PDFont fontHelveticaBold, final PDFont fontHelvetica, final int offset) throws IOException {
        int line = offset;
        final int delta = 50;
        line -= delta;
        printSectionHeader(contents, fontHelveticaBold, line, "Financial & Account Information");
        int fi = line - 15;
        final int lf = 25;
        final int width = 540;
        printLabel(contents, fontHelvetica, 40, fi, "Account number");
        shadeRow(contents, fi - 15, width);
        printValue(contents, 40, fi - 13, utils.extractAccountNumber(accountReport));

        printLabel(contents, fontHelvetica, 470, fi, "Account number type");
        printValue(contents, 470, fi - 13, utils.extractAccountNumberType(accountReport));

        printLabel(contents, fontHelvetica, 40, fi - lf, "Account closed during year");
        printLabel(contents, fontHelvetica, 270, fi - lf, "Domant Account");
        printLabel(contents, fontHelvetica, 470, fi - lf, "Undocumented Account");

        shadeRow(contents, fi - lf - 15, width);
        printValue(contents, 40, fi - lf - 13, utils.extractAccountClosed(accountReport));

        printValue(contents, 270, fi - lf - 13, utils.extractAccountDormant(accountReport));

        printValue(contents, 470, fi - lf - 13, utils.extractAccountUndocumented(accountReport));

        shadeRow(contents, fi - 2 * lf - 15, width);
        printLabel(contents, fontHelvetica, 40, fi - 2 * lf, "Account balance");
        printValue(contents, 40, fi - 2 * lf - 13, utils.extractAccountBalance(accountReport));
        printLabel(contents, fontHelvetica, 320, fi - 2 * lf, "Currency Code");
        printValue(contents, 320, fi - 2 * lf - 13, utils.extractAccountBalanceCurrCode(accountReport));

        // The interest and dividend rows are shaded with explicit rectangles in the fill colour
        // col. The fill colour is then reset to black, because text drawn afterwards would
        // otherwise take on the shading colour.
        contents.setNonStrokingColor(col);
        contents.addRect(30, fi - 3 * lf - 15, width, 12);
        contents.fill();
        contents.addRect(30, fi - 4 * lf - 15, width, 12);
        contents.fill();
        contents.setNonStrokingColor(Color.BLACK);
        printLabel(contents, fontHelvetica, 40, fi - 3 * lf, "Interest");
        // Payment amounts are picked by CRS payment type: CRS_502 is shown as interest, CRS_503 as
        // gross proceeds/redemptions, CRS_501 as dividends and CRS_504 as other.
        printValue(contents, 40, fi - 3 * lf - 13,
            utils.extractAccountPayment(accountReport, CrsPaymentTypeEnumType.CRS_502));
        printLabel(contents, fontHelvetica, 320, fi - 3 * lf, "Gross proceeds/Redemptions");
        printValue(contents, 320, fi - 3 * lf - 13,
            utils.extractAccountPayment(accountReport, CrsPaymentTypeEnumType.CRS_503));
        printLabel(contents, fontHelvetica, 40, fi - 4 * lf, "Dividends");
        printValue(contents, 40, fi - 4 * lf - 13,
            utils.extractAccountPayment(accountReport, CrsPaymentTypeEnumType.CRS_501));
        printLabel(contents, fontHelvetica, 320, fi - 4 * lf, "Other");
        printValue(contents, 320, fi - 4 * lf - 13,
            utils.extractAccountPayment(accountReport, CrsPaymentTypeEnumType.CRS_504));

        shadeRow(contents, fi - 5 * lf - 15, width);
        printLabel(contents, fontHelvetica, 40, fi - 5 * lf, "Account Type");
        printValue(contents, 40, fi - 5 * lf - 13, utils.getAccountType(accountReport));

        printLabel(contents, fontHelvetica, 320, fi - 5 * lf, "Due Diligence Procedure");
        printValue(contents, 320, fi - 5 * lf - 13, utils.getDDProcedure(accountReport));

        shadeRow(contents, fi - 6 * lf - 15, width);
        printLabel(contents, fontHelvetica, 40, fi - 6 * lf, "Joint Account (Number)");
        printValue(contents, 40, fi - 6 * lf - 13, utils.getJointAccountNumber(accountReport));

        printLabel(contents, fontHelvetica, 320, fi - 6 * lf, "Equity Interest Type (Account Holder)");
        printValue(contents, 320, fi - 6 * lf - 13, utils.getAcctHoldEquityInterestType(accountReport));
    }

    /**
     * Lays out one account report, starting on a new page, and returns the page number the next
     * report should use. The page number shown in the footer is pageNoIn plus the number of extra
     * pages this report needed.
     */
    private int printPage2(final CorrectableOrganisationPartyType reportingFI,
            final CorrectableAccountReportType accountReport,
            final String reportingPeriod,
            final MessageSpecType messageSpec,
            final PDDocument document,
            final UnicodeFontChain fontUnicode,
            final PDFont fontHelvetica,
            final PDFont fontHelveticaBold,
            final int pageNoIn,
            final float pageWidth) throws IOException  {
        int newPageNo = pageNoIn;
        // Each account report starts on its own new page, so several reports never share a page.
        PDPageContentStreamWrapper contents = newPage(document, fontUnicode, fontHelvetica);
        String docType = null;
        // Any exception while reading the document type indicator, such as a missing DocSpec, is
        // swallowed and leaves docType null for the header.
        try{
            docType = reportingFI.getDocSpec().getDocTypeIndic().value();
        }catch(Exception e){
            // document type stays null when it is not available
        }
        // The report type label prefers "Controlling Person" whenever the report lists any
        // controlling person. Otherwise it distinguishes individual holders from organisations.
        String repType = "";
        if(Objects.nonNull(accountReport)){
            if(utils.isAcctHolderIndividual(accountReport)){
                repType = "Account Holder Individual";
            }else{
                repType = "Account Holder Organization";
            }
            if(!accountReport.getControllingPerson().isEmpty()){
                repType = "Controlling Person";
            }
        }
        // The header title joins the message type and both countries, for example "<type> Report:
        // <transmitting> to <receiving>".
        printPageHeader(contents, fontHelvetica, fontHelveticaBold,
            messageSpec.getMessageTypeIndic() + " Report: " + messageSpec.getTransmittingCountry() + " to " + messageSpec.getReceivingCountry(),
            reportingPeriod,
            messageSpec.getSendingCompanyIN(),
            messageSpec.getMessageRefId(),
            messageSpec.getTimestamp(),
            docType,
            messageSpec.getContact(), repType);
        printReportingFI(reportingFI, contents, fontHelveticaBold, fontHelvetica);
        printAccountHolder(accountReport, contents, fontHelveticaBold, fontHelvetica);
        // Controlling persons are stacked one OWNER_HEIGHT apart. The first page holds up to three
        // of them, starting at OWNER_OFFSET; each following page holds up to five, starting at
        // 820. Null entries are skipped and do not take up a slot.
        List<ControllingPersonType> cpList = accountReport.getControllingPerson();
        int cpCnt = 0;
        int offset = OWNER_OFFSET;
        int pageChange = 3;
        for(ControllingPersonType controllingPersonType : cpList){
            if(Objects.nonNull(controllingPersonType)) {
                printOwner(controllingPersonType, contents, fontHelveticaBold, fontHelvetica, offset - (cpCnt++) * OWNER_HEIGHT);
            }
            // The break happens right after the slot that fills the page. cpCnt is reset so the
            // next person starts at the top of the new page, and the page limit is raised from 3
            // to 5 because the new page has no header or fixed sections.
            if(cpCnt == pageChange){
                contents = nextPage(document, contents, pageWidth, newPageNo, fontUnicode, fontHelvetica);
                newPageNo++;
                cpCnt = 0;
                pageChange = 5;
                offset = 820;
            }
        }
        // The financial section takes the next free slot, 10 points higher than an owner would be
        // placed. With no controlling persons, this is OWNER_OFFSET - 10. With two persons after a
        // page break, it is 820 - 10 - 2 * OWNER_HEIGHT. The post-increment of cpCnt has no
        // further effect.
        int finfoOffset = offset - 10 - (cpCnt++) * OWNER_HEIGHT;
        // The financial section reaches about 230 points below its offset, so an offset under 270
        // would push its lowest band below y = 40. In that case it moves to the top of a new page.
        if(finfoOffset < 270){
            contents = nextPage(document, contents, pageWidth, newPageNo, fontUnicode, fontHelvetica);
            newPageNo++;
            finfoOffset = 820;
        }
        printFinancialInformation(accountReport, contents, fontHelveticaBold, fontHelvetica, finfoOffset);
        // Only the last page of this report gets its footer here. The stream is then closed, and
        // the page number is advanced so the next report's first page gets the following number.
        writeFooter(pageWidth, contents, fontSizeFooter, newPageNo, fontHelvetica);
        contents.close();
        newPageNo++;
        return newPageNo;
    }
    
    /**
     * This method is intended to write a PDF file with a single page.
     *
     * @param reportingFI        A CorrectableOrganisationPartyType object.
     * @param accountReport      A CorrectableAccountReportType object.
     * @param reportingPeriod    The period the report refers to.
     * @param messageSpec        A MessageSpecType object.
     * @param owner              A ControllingPersonType object.
     * @param outFile            A File handle for the output file. If the file already exist, it will be overwritten.
     *
     * @return                   true if the file is written, otherwise false
     */
    public boolean printSinglePage(
            final CorrectableOrganisationPartyType reportingFI,
            final CorrectableAccountReportType accountReport,
            final String reportingPeriod,
            final MessageSpecType messageSpec,
            final ControllingPersonType owner,
            final File outFile) {
        // Delegates with a null error list, so a failure is only logged and reported through the
        // false return value.
        return printSinglePage(reportingFI, accountReport, reportingPeriod, messageSpec, owner, outFile, null);
    }
    /**
     * This method is intended to write a PDF file with a single page.
     *
     * @param reportingFI        A CorrectableOrganisationPartyType object.
     * @param accountReport      A CorrectableAccountReportType object.
     * @param reportingPeriod    The period the report refers to.
     * @param messageSpec        A MessageSpecType object.
     * @param owner              A ControllingPersonType object.
     * @param outFile            A File handle for the output file. If the file already exist, it will be overwritten.
     * @param errors             An output parameter used to save errors.
     *
     * @return                   true if the file is written, otherwise false
     */
    public boolean printSinglePage(
            final CorrectableOrganisationPartyType reportingFI,
            final CorrectableAccountReportType accountReport,
            final String reportingPeriod,
            final MessageSpecType messageSpec,
            final ControllingPersonType owner,
            final File outFile,
            final List<String> errors) {
        boolean retVal = true;
        // Try-with-resources closes the document whether saving succeeds or fails.
        try (PDDocument document = new PDDocument()) {
            final float pageWidth = PDRectangle.A4.getWidth();
            // Despite the variable names, the bold font is Roboto Condensed Bold and the regular
            // font is Roboto Regular, both loaded through the font chain's cache for this
            // document.
            PDFont fontHelveticaBold = UnicodeFontChain.loadCached(document, "roboto/ROBOTOCONDENSED-BOLD.TTF");
            PDFont fontHelvetica = UnicodeFontChain.loadCached(document, "roboto/ROBOTO-REGULAR.TTF");

            UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);
            int pageNo = 1;
            // A single account report is rendered, but it may still span several pages when it has
            // many controlling persons.
            pageNo = printPage2(reportingFI, accountReport, reportingPeriod, messageSpec, document, fontUnicode, fontHelvetica, fontHelveticaBold, pageNo, pageWidth);
            // Saving replaces any existing file at outFile.
            document.save(outFile);
        } catch (IOException ioEx) {
            retVal = false;
            LOGGER.error("Exception while trying to create blank document - ", ioEx);
            // The error list is optional here. When present, it receives a message naming the
            // target path, or "null" when no file was given.
            if(Objects.nonNull(errors)){
                errors.add("Cannot write " + ((outFile == null) ? "null" : outFile.getPath()) + ": " + ioEx.getMessage());
            }
        }
        return retVal;
    }
    /**
     * This method is intended to write a PDF file with multiple pages. The number of pages depends on the number of account reports listed.
     *
     * @param payload            A CRSOECD object.
     * @param outFile            A File handle for the output file. If the file already exist, it will be overwritten.
     * @param errors             An output parameter used to save errors.
     *
     * @return                   true if the file is written, otherwise false
     */
    public boolean printSingleDocument(final CRSOECD payload, final File outFile, final List<String> errors) {
        // Renders every account report in the payload into one PDF. It walks each CRS body, then
        // each of its reporting groups, then each account report, pairing every report with the
        // reporting institution of its enclosing body.
        boolean retVal = true;
        try (PDDocument document = new PDDocument()) {
            final float pageWidth = PDRectangle.A4.getWidth();
            PDFont fontHelveticaBold = UnicodeFontChain.loadCached(document, "roboto/ROBOTOCONDENSED-BOLD.TTF");
            PDFont fontHelvetica = UnicodeFontChain.loadCached(document, "roboto/ROBOTO-REGULAR.TTF");

            UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);
            int pageNo = 1;

            // The reporting period is formatted once from the message spec and reused for every
            // page's header.
            String reportingPeriod = formatReportDate(payload.getMessageSpec().getReportingPeriod().toGregorianCalendar().getTime());

            MessageSpecType messageSpec = payload.getMessageSpec();
            List<CrsBodyType> fatcaList = payload.getCrsBody();
            for(CrsBodyType fatcaType :fatcaList){
                CorrectableOrganisationPartyType reportingFI = fatcaType.getReportingFI();
                List<CrsBodyType.ReportingGroup> repGrpList = fatcaType.getReportingGroup();
                for(CrsBodyType.ReportingGroup reportingGroup : repGrpList){
                    List<CorrectableAccountReportType> acctList = reportingGroup.getAccountReport();
                    for(CorrectableAccountReportType accountReport : acctList){
                        // pageNo carries over between reports, so page numbers run continuously
                        // through the whole document.
                        pageNo = printPage2(reportingFI, accountReport, reportingPeriod, messageSpec, document, fontUnicode, fontHelvetica, fontHelveticaBold, pageNo, pageWidth);
                    }
                }
            }
            document.save(outFile);
        } catch (IOException ioEx) {
            // Unlike the single-page variant, errors is used without a null check, so callers must
            // pass a list.
            errors.add(ioEx.getMessage());
            retVal = false;
            LOGGER.error("Exception while trying to create document - ", ioEx);
        }
        return retVal;
    }


    /**
     * This method is intended to write a PDF file with multiple pages. The number of pages depends on the number of account reports listed.
     *
     * @param reportingFI        A CorrectableOrganisationPartyType object.
     * @param accountReportList  A List<CorrectableAccountReportType> object.
     * @param reportingPeriod    The period the report refers to.
     * @param messageSpec        A MessageSpecType object.
     * @param outFile            A File handle for the output file. If the file already exist, it will be overwritten.
     *
     * @return                   true if the file is written, otherwise false
     */
    public boolean printSingleDocument(
            final CorrectableOrganisationPartyType reportingFI,
            final List<CorrectableAccountReportType> accountReportList,
            final String reportingPeriod,
            final MessageSpecType messageSpec,
            final File outFile) {
        // Renders every listed account report under the same reporting institution, one report
        // after another with continuous page numbering. Failures are only logged and reported
        // through the false return value, because there is no error list.
        boolean retVal = true;
        try (PDDocument document = new PDDocument()) {
            final float pageWidth = PDRectangle.A4.getWidth();
            PDFont fontHelveticaBold = UnicodeFontChain.loadCached(document, "roboto/ROBOTOCONDENSED-BOLD.TTF");
            PDFont fontHelvetica = UnicodeFontChain.loadCached(document, "roboto/ROBOTO-REGULAR.TTF");

            UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);
            int pageNo = 1;
            for(CorrectableAccountReportType accountReport :accountReportList){
                pageNo = printPage2(reportingFI, accountReport, reportingPeriod, messageSpec, document, fontUnicode, fontHelvetica, fontHelveticaBold, pageNo, pageWidth);
            }
            document.save(outFile);
        } catch (IOException ioEx) {
            retVal = false;
            LOGGER.error("Exception while trying to create document - ", ioEx);
        }
        return retVal;
    }
}
