/*
 * Renders CRS account reports into A4 PDF files with PDFBox. Each public entry point opens a new
 * PDDocument, loads two TrueType fonts from classpath resources, builds a Unicode font chain, and
 * calls printPage2 once per account report. printPage2 draws a header block, then the reporting
 * institution, account holder, controlling persons and financial sections, and returns the next
 * page number so footers keep counting across reports. Helpers shared with the base class
 * (printAddress, writeFooter, formatReportDate, the fill colour col and the layout offsets) and
 * one CrsUtils instance feed every section. All coordinates are PDF points from the bottom-left
 * corner, so each row's y value shrinks as the page fills.
 */
package ch.section11.pdf;

import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsPaymentTypeEnumType;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.MessageSpecType;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every section here uses the same layout: a black square marker and a bold heading with a rule
 * under it, then rows made of a 7-point caption, a grey box 12 points high and a 9-point value
 * drawn inside the box.
 */
public class CRSCustomerInfoPDFWriter extends CrsBaseCustomerInfoPDFWriter {

    /**
     * Only the public methods log here, and only when building or saving a document throws
     * IOException.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CRSCustomerInfoPDFWriter.class);

    /**
     * Every displayed account, holder and controlling person value is pulled out through this
     * single instance.
     */
    private final CrsUtils utils = new CrsUtils();

    /**
     * Draws the institution's name row at top, hands the address rows to printAddress with the
     * same top and gap, then puts the document reference three gaps lower at x 220. With top 720
     * and gap 25, the caption sits at 720, the box spans 705 to 717, the name baseline is at 707,
     * and the reference caption and value land at 645 and 632.
     */
    private void printCorrectableReportOrganisationType(int top, int gap, int width,
            CorrectableOrganisationPartyType reportingFI, PDPageContentStreamWrapper contents,
            PDFont fontHelveticaBold, PDFont fontHelvetica, String nameTitle, String birthDate,
            boolean printBirthDate) throws IOException {

        // First Line - Reporting Financial Institution Name Title
        contents.beginText();
        // x 40 is 10 points right of the box's left edge at 30, so the text starts inside the box.
        contents.newLineAtOffset(40, top);
        contents.setFont(fontHelvetica, 7);
        contents.showText(nameTitle);
        contents.endText();

        // First Line - Reporting Financial Institution Name Value
        contents.setNonStrokingColor(col);
        // The box runs from top-15 to top-3; the value baseline at top-13 sits 2 points above its
        // bottom edge. The colour goes back to black afterwards so the text is not painted in the
        // box colour.
        contents.addRect(30, top - 15, width, 12);
        contents.fill();
        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(40, top - 13);
        // showUText takes the size directly and goes through the wrapper's Unicode font chain;
        // only the first name entry (index 0) is shown.
        contents.showUText(reportingFI.mGetName(0), 9.0f);
        contents.endText();

        // Second Line - Reporting Financial Institution Address
        String giinTin = reportingFI.mGetIN(0);

        // Only the first IN entry is passed as the GIIN/TIN value; residence codes come from
        // utils.
        printAddress(top, gap, width, contents, fontHelveticaBold, fontHelvetica, reportingFI.mGetReportingStreet(),
                utils.extractResidenceCountryCodes(reportingFI), reportingFI.mGetCity(),
                reportingFI.mGetReportingDistrict(), reportingFI.mGetAddressCountry(), giinTin,
                reportingFI.mGetPostCode(), birthDate, printBirthDate);

        // Third Line - Doc Ref Name Title
        contents.beginText();
        // Three gaps below top puts this on the same row as the printAddress rows that follow the
        // name row, shifted right to x 220.
        contents.newLineAtOffset(220, top - (3 * gap));
        contents.setFont(fontHelvetica, 7);
        contents.showText("Document Reference ID");
        contents.endText();

        // Third Line - Doc Ref
        contents.beginText();
        contents.newLineAtOffset(220, top - (3 * gap) - 13);
        contents.showUText(utils.extractDocRefId(reportingFI), 9.0f);
        contents.endText();

    }

    /**
     * Draws the fixed "Reporting Financial Institution" section just under the page header, whose
     * lowest line is at 759 or 766.
     */
    private void printReportingFI(CorrectableOrganisationPartyType reportingFI, PDPageContentStreamWrapper contents,
            PDFont fontHelveticaBold, PDFont fontHelvetica) throws IOException {

        // The y position is fixed and does not depend on anything drawn before, so this section
        // always lands in the same place on the first page of a report.
        int line = 735;
        contents.setNonStrokingColor(Color.BLACK);
        contents.addRect(30, line - 2, 20, 12);
        contents.fill();
        contents.beginText();
        contents.newLineAtOffset(60, line);
        contents.setFont(fontHelveticaBold, 12);
        contents.showText("Reporting Financial Institution");
        contents.endText();

        // The rule runs from x 30 to 575 at the marker's bottom edge; stroking uses the stroke
        // colour, which setNonStrokingColor does not change.
        contents.moveTo(30, line - 2);
        contents.lineTo(575, line - 2);
        contents.stroke();

        // With line at 735 the first row's caption is at 720.
        int top = line - 15;
        // vertical distance between field rows
        int gap = 25;

        // width of every field box
        int width = 540;

        // An institution gets no birth date, so null and false switch that field off in
        // printAddress.
        printCorrectableReportOrganisationType(top, gap, width, reportingFI, contents, fontHelveticaBold, fontHelvetica,
                "Name of filer", null, false);

    }

    /**
     * Draws the account holder section at the fixed height 610. The name and holder type share the
     * first row, the address rows come from printAddress, and the entity type plus the document
     * reference share the row four gaps below top.
     */
    private void printAccountHolder(CorrectableAccountReportType accountReport, PDPageContentStreamWrapper contents,
            PDFont fontHelveticaBold, PDFont fontHelvetica) throws IOException {
        int line = 610;
        contents.setNonStrokingColor(Color.BLACK);
        contents.addRect(30, line - 2, 20, 12);
        contents.fill();
        contents.beginText();
        contents.newLineAtOffset(60, line);
        contents.setFont(fontHelveticaBold, 12);
        contents.showText("Account Holder Information");
        contents.endText();

        contents.moveTo(30, line - 2);
        contents.lineTo(575, line - 2);
        contents.stroke();

        int top = line - 15;
        int gap = 25;
        int width = 540;

        // First Line - Name Title
        contents.beginText();
        contents.newLineAtOffset(40, top);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Name of account holder or payee");
        contents.endText();

        // First Line - Name Value
        contents.setNonStrokingColor(col);
        contents.addRect(30, top - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(470, top);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Type of account holder");
        contents.endText();

        String name = utils.getAcctHoldName(accountReport);
        String type = utils.getAcctHoldAccountType(accountReport);
        // The TIN and the value of its issuer are joined with a single space into one field.
        String giinTin = utils.getAcctHoldTIN(accountReport) + " " + utils.getAcctHoldTINIssuedBy(accountReport);
        String reportingStreet = utils.getAcctHoldReportStreet(accountReport);
        String residenceCode = utils.getAcctHoldResidenceCode(accountReport);
        String city = utils.getAcctHoldCity(accountReport);
        String district = utils.getAcctHoldDistrict(accountReport);
        String addressCountry = utils.getAcctHoldAddressCountry(accountReport);
        String postalCode = utils.getAcctHoldPostalCode(accountReport);

        // The name value goes into the box filled above; the box was filled before any value text
        // so it cannot hide the text.
        contents.beginText();
        contents.newLineAtOffset(40, top - 13);
        contents.showUText(name, 9.0f);
        contents.endText();

        contents.beginText();
        // x 470 puts the holder type in the right-hand part of the same box as the name.
        contents.newLineAtOffset(470, top - 13);
        contents.setFont(fontHelvetica, 9);
        contents.showText(type);
        contents.endText();

        // For a non-individual the birth date stays an empty string and printBirthdate is false,
        // so printAddress is told to leave it out.
        String birthdate = "";
        boolean printBirthdate = utils.isAcctHolderIndividual(accountReport);
        if (printBirthdate) {
            birthdate = utils.extractBirthInfo(accountReport);
        }

        // printAddress gets the same top as the name row and places its own rows below it.
        printAddress(top, gap, width, contents, fontHelveticaBold, fontHelvetica, reportingStreet, residenceCode, city,
                district, addressCountry, giinTin, postalCode, birthdate, printBirthdate);

        //
        // Third Row
        //
        contents.beginText();
        // With top 595 and gap 25 this row's caption is at 495, its box spans 480 to 492 and its
        // value baseline is at 482.
        contents.newLineAtOffset(40, top - (4 * gap));

        contents.setFont(fontHelvetica, 7);
        contents.showText("Entity type, if account holder or payee is an entity");
        contents.endText();

        contents.setNonStrokingColor(col);
        contents.addRect(30, top - (4 * gap) - 15, width, 12);
        contents.fill();
        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(40, top - (4 * gap) - 13);
        contents.setFont(fontHelvetica, 9);
        // Plain showText uses the font set just above rather than the Unicode chain that showUText
        // uses.
        contents.showText(utils.getAcctHoldOrgaType(accountReport));
        contents.endText();

        // Third Line - Doc Ref Name Title
        contents.beginText();
        // The document reference shares the entity-type row at x 220, drawn over the same grey
        // box.
        contents.newLineAtOffset(220, top - (4 * gap));
        contents.setFont(fontHelvetica, 7);
        contents.showText("Document Reference ID");
        contents.endText();

        // Third Line - Doc Ref
        contents.beginText();
        contents.newLineAtOffset(220, top - (4 * gap) - 13);
        contents.showUText(utils.extractDocRefId(accountReport), 9.0f);
        contents.endText();
    }

    /**
     * Draws one controlling person block whose heading sits 50 points below offset. The name and
     * type rows come first, and the address block starts one gap lower than the one in the account
     * holder section. With offset 820 the heading is at 770, top is 755, the name box spans 740 to
     * 752 and the type caption is at 730.
     */
    private void printOwner(ControllingPersonType owner, PDPageContentStreamWrapper contents,
            PDFont fontHelveticaBold, PDFont fontHelvetica, int offset) throws IOException {
        int line = offset - 50;
        String name = utils.getCtrlPersonName(owner);

        contents.setNonStrokingColor(Color.BLACK);
        contents.addRect(30, line - 2, 20, 12);
        contents.fill();
        contents.beginText();
        contents.newLineAtOffset(60, line);
        contents.setFont(fontHelveticaBold, 12);
        // The person's name appears both in the heading and in the first row.
        contents.showText("Controlling Person Information: " + name);
        contents.endText();

        contents.moveTo(30, line - 2);
        contents.lineTo(575, line - 2);
        contents.stroke();

        int top = line - 15;
        int gap = 25;
        int width = 540;

        // First Line - Name Title
        contents.beginText();
        contents.newLineAtOffset(40, top);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Name");
        contents.endText();

        // First Line - Name Value
        contents.setNonStrokingColor(col);
        contents.addRect(30, top - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(40, top - 13);
        contents.showUText(name, 9.0f);
        contents.endText();

        // Second Line - Type Title
        contents.beginText();
        contents.newLineAtOffset(40, top - (gap));
        contents.setFont(fontHelvetica, 7);
        contents.showText("Type");
        contents.endText();

        contents.setNonStrokingColor(col);
        contents.addRect(30, top - (gap) - 15, width, 12);
        contents.fill();
        contents.setNonStrokingColor(Color.BLACK);
        // The type value is fetched after the box is filled and the colour is back to black, so it
        // prints in black.
        String type = utils.getCtrlPersonType(owner);
        contents.beginText();
        contents.newLineAtOffset(40, top - (gap) - 13);
        contents.showUText(type, 9.0f);
        contents.endText();

        String giinTin = utils.getCtrlPersonIN(owner);
        // A missing or empty TIN prints as "No TIN"; otherwise the issuer value is appended after
        // a space.
        if (CrsUtils.isNullOrEmpty(giinTin)) {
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
        // Only individuals get a birth date; otherwise the empty string and false are passed on.
        boolean printBirthdate = utils.isOwnerIndividual(owner);
        if (printBirthdate) {
            birthdate = utils.extractBirthInfo(owner);
        }

        // Controlling person address block
        printAddress(top - gap, gap, width, contents, fontHelveticaBold, fontHelvetica, reportingStreet, residenceCode,
                city, district, addressCountry, giinTin, postCode, birthdate, printBirthdate);
    }

    /**
     * Draws five rows below a heading 50 points under offset: account number and type; closed,
     * dormant and undocumented flags; balance and currency; interest and gross proceeds; dividends
     * and other payments. Each row steps down by gap.
     */
    private void printFinancialInformation(CorrectableAccountReportType accountReport,
            PDPageContentStreamWrapper contents, PDFont fontHelveticaBold, PDFont fontHelvetica, int offset)
            throws IOException {
        int line = offset - 50;
        contents.setNonStrokingColor(Color.BLACK);
        contents.addRect(30, line - 2, 20, 12);
        contents.fill();

        contents.beginText();
        contents.newLineAtOffset(60, line);
        contents.setFont(fontHelveticaBold, 12);
        contents.showText("Financial Information");
        contents.endText();

        contents.moveTo(30, line - 2);
        contents.lineTo(575, line - 2);
        contents.stroke();

        int top = line - 15;
        int gap = 25;
        int width = 540;
        // widthHalf is 540/2 - 10 = 260, so the second column starts at 40 + 260 + 20 = 320.
        int widthHalf = (width / 2) - 10;
        int xStart = 40;
        int topStart = top;

        contents.beginText();
        contents.newLineAtOffset(xStart, topStart);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Account number");
        contents.endText();

        contents.setNonStrokingColor(col);
        // xStart - 10 is 30, the same left edge that the boxes in the other sections use.
        contents.addRect(xStart - 10, topStart - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(xStart, topStart - 13);
        contents.showUText(utils.extractAccountNumber(accountReport), 9.0f);
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(470, topStart);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Account number type");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(470, topStart - 13);
        contents.showUText(utils.extractAccountNumberType(accountReport), 9.0f);
        contents.endText();

        // Each row moves topStart down one gap, so the five rows start at top, top-25, top-50,
        // top-75 and top-100.
        topStart = topStart - gap;

        contents.beginText();
        contents.newLineAtOffset(xStart, topStart);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Account closed during year");
        contents.endText();

        contents.beginText();
        // The three flags of this row sit at x 40, 270 and 470 inside one full-width box.
        contents.newLineAtOffset(270, topStart);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Domant Account");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(470, topStart);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Undocumented Account");
        contents.endText();

        contents.setNonStrokingColor(col);
        contents.addRect(xStart - 10, topStart - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(xStart, topStart - 13);
        contents.showUText(utils.extractAccountClosed(accountReport), 9.0f);
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(270, topStart - 13);
        contents.showUText(utils.extractAccountDormant(accountReport), 9.0f);
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(470, topStart - 13);
        contents.showUText(utils.extractAccountUndocumented(accountReport), 9.0f);
        contents.endText();

        topStart = topStart - gap;

        // Here the box is filled before the caption; that is harmless because the caption sits
        // above the box's top edge.
        contents.setNonStrokingColor(col);
        contents.addRect(xStart - 10, topStart - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);

        contents.beginText();
        contents.newLineAtOffset(xStart, topStart);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Account balance");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(xStart, topStart - 13);
        contents.showUText(utils.extractAccountBalance(accountReport), 9.0f);
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(xStart + widthHalf + 20, topStart);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Currency Code");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(xStart + widthHalf + 20, topStart - 13);
        contents.showUText(utils.extractAccountBalanceCurrCode(accountReport), 9.0f);
        contents.endText();

        topStart = topStart - gap;

        // Two boxes are filled here, one for this row and one for the next, so the dividends row
        // below does not fill its own box.
        contents.setNonStrokingColor(col);
        contents.addRect(xStart - 10, topStart - 15, width, 12);
        contents.fill();
        contents.addRect(xStart - 10, topStart - (gap) - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);

        contents.beginText();
        contents.newLineAtOffset(xStart, topStart);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Interest");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(xStart, topStart - 13);
        // Each payment value is chosen by its type code and paired with the caption beside it: 502
        // with Interest, 503 with Gross proceeds/Redemptions, 501 with Dividends and 504 with
        // Other.
        contents.showUText(utils.extractAccountPayment(accountReport, CrsPaymentTypeEnumType.CRS_502), 9.0f);
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(xStart + widthHalf + 20, topStart);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Gross proceeds/Redemptions");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(xStart + widthHalf + 20, topStart - 13);
        contents.showUText(utils.extractAccountPayment(accountReport, CrsPaymentTypeEnumType.CRS_503), 9.0f);
        contents.endText();

        topStart = topStart - gap;

        contents.beginText();
        contents.newLineAtOffset(xStart, topStart);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Dividends");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(xStart, topStart - 13);
        contents.showUText(utils.extractAccountPayment(accountReport, CrsPaymentTypeEnumType.CRS_501), 9.0f);
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(xStart + widthHalf + 20, topStart);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Other");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(xStart + widthHalf + 20, topStart - 13);
        contents.showUText(utils.extractAccountPayment(accountReport, CrsPaymentTypeEnumType.CRS_504), 9.0f);
        contents.endText();

    }

    /**
     * Adds a new A4 page for one account report and draws the header and all sections on it. When
     * the controlling persons do not fit, it adds further pages. Each page gets a footer with its
     * number, and the method returns the number for the next report's first page.
     */
    private int printPage2(CorrectableOrganisationPartyType reportingFI, CorrectableAccountReportType accountReport,
            String reportingPeriod,
            MessageSpecType messageSpec, PDDocument document, UnicodeFontChain fontUnicode, PDFont fontHelvetica,
            PDFont fontHelveticaBold, int pageNo, float pageWidth) throws IOException {

        // newPageNo is the number written into the current page's footer; it grows by one for each
        // page added.
        int newPageNo = pageNo;

        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);
        // The wrapper couples the PDFBox stream with the Unicode font chain and the regular font,
        // and it is what provides showUText.
        PDPageContentStreamWrapper contents = new PDPageContentStreamWrapper(
                new PDPageContentStream(document, page), fontUnicode,
                fontHelvetica);
        contents.setNonStrokingColor(Color.BLACK);

        contents.beginText();
        contents.newLineAtOffset(30, 810);
        contents.setFont(fontHelveticaBold, 14);
        // The heading starts with the message type indicator from the message spec.
        contents.showText(messageSpec.getMessageTypeIndic() + " Report: "
                + messageSpec.getTransmittingCountry() + " to " + messageSpec.getReceivingCountry());
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(30, 795);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Reporting Period: " + reportingPeriod);
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(360, 795);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Sending Company IN: " + messageSpec.getSendingCompanyIN());
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(30, 783);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Message Reference ID: " + messageSpec.getMessageRefId());
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(360, 783);
        contents.setFont(fontHelvetica, 7);
        // A null timestamp prints as an empty value rather than the word null.
        contents.showText("XML Generated: "
                + (Objects.nonNull(messageSpec.getTimestamp()) ? messageSpec.getTimestamp() : ""));
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(30, 771);
        contents.setFont(fontHelvetica, 7);
        // The time is read when the page is drawn, so pages drawn at different moments show
        // different times.
        contents.showText("Report Generated: " + LocalDateTime.now());
        contents.endText();

        // Any exception while reading the doc type chain, such as a missing doc spec, is
        // swallowed; docType stays null and prints as empty.
        String docType = null;
        try {
            docType = reportingFI.getDocSpec().getDocTypeIndic().value();
        } catch (Exception ex) {
            // document type stays null
        }
        contents.beginText();
        contents.newLineAtOffset(360, 771);
        contents.setFont(fontHelvetica, 7);
        contents.showUText("Document Type: " +
                (Objects.nonNull(docType) ? docType : ""),
                7.0f);
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(360, 759);
        contents.setFont(fontHelvetica, 7);
        contents.showUText("Contact: " +
                (Objects.nonNull(messageSpec.getContact()) ? messageSpec.getContact() : ""),
                7.0f);
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(30, 759);
        contents.setFont(fontHelvetica, 7);
        // The holder's kind sets the label first, and any non-empty controlling person list then
        // replaces it with "Controlling Person".
        String repType = "";
        if (Objects.nonNull(accountReport)) {
            if (utils.isAcctHolderIndividual(accountReport)) {
                repType = "Account Holder Individual";
            } else {
                repType = "Account Holder Organization";
            }
            if (!accountReport.getControllingPerson().isEmpty())
                repType = "Controlling Person";
        }
        contents.showUText("Account Report Type: " + repType, 7.0f);
        contents.endText();

        // First Row
        int lineText = 730;
        int top = lineText - 15;

        // vertical distance between field rows
        int gap = 25;

        // width of every field box
        int width = 540;

        // Both of these sections draw at fixed heights, so they sit in the same place on every
        // report's first page.
        printReportingFI(reportingFI, contents, fontHelveticaBold, fontHelvetica);

        printAccountHolder(accountReport, contents, fontHelveticaBold, fontHelvetica);

        // Controlling persons; page break after the first 3, then after every 5
        List<ControllingPersonType> cpList = accountReport.getControllingPerson();
        // cpCnt counts the persons drawn on the current page and sets each one's slot; pageChange
        // is how many fit before a break.
        int cpCnt = 0;
        int offset = OWNER_OFFSET;
        int pageChange = 3;
        for (ControllingPersonType controllingPersonType : cpList) {
            // Null entries are skipped and do not use up a slot.
            if (Objects.nonNull(controllingPersonType)) {
                // The post-increment puts the first person at offset, the second at offset -
                // OWNER_HEIGHT, and so on.
                printOwner(controllingPersonType, contents, fontHelveticaBold, fontHelvetica,
                        offset - ((cpCnt++) * OWNER_HEIGHT));
            }
            // The first break comes after three persons, because the first page also holds the
            // header and the two fixed sections; later pages take five. With 7 persons, page one
            // holds 3 and page two holds 4 plus the financial block. With 8 persons, page two
            // fills at 5 and breaks, so the financial block opens page three.
            if (cpCnt == pageChange) {
                writeFooter(pageWidth, contents, fontSizeFooter, newPageNo, fontHelvetica);
                // The finished page's stream must be closed, after its footer, before a stream is
                // opened on the next page.
                contents.close();
                page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                contents = new PDPageContentStreamWrapper(new PDPageContentStream(document, page),
                        fontUnicode, fontHelvetica);
                newPageNo++;
                cpCnt = 0;
                pageChange = 5;
                // On continuation pages the first person's heading lands at 770, near the top of
                // the 842-point A4 page.
                offset = 820;
            }
        }

        //
        // Financial information
        //
        int financialOffset = FINFORMATION_OFFSET;
        // The financial block goes one slot below the last person drawn, 10 points lower still.
        // With no persons it starts at OWNER_OFFSET - 10.
        printFinancialInformation(accountReport, contents, fontHelveticaBold, fontHelvetica,
                (offset - 10) - ((cpCnt++) * OWNER_HEIGHT));
        // The last page gets its footer before its stream is closed; the counter then moves past
        // it, so the return value is the next unused page number.
        writeFooter(pageWidth, contents, fontSizeFooter, newPageNo, fontHelvetica);
        contents.close();
        newPageNo++;

        return newPageNo;
    }

    /**
     * Draws a complete report on a page the caller supplies, with a shorter header, at most one
     * controlling person at OWNER_OFFSET and the financial block at FINFORMATION_OFFSET. There are
     * no page breaks. The page is not added to the document here, so it reaches the saved file
     * only if the caller added it.
     */
    private void _printPage(CorrectableOrganisationPartyType reportingFI, CorrectableAccountReportType accountReport,
            String reportingPeriod, MessageSpecType messageSpec,
            ControllingPersonType owner,
            PDDocument document, PDPage page, UnicodeFontChain fontUnicode,
            PDFont fontHelvetica, PDFont fontHelveticaBold, int pageNo, float pageWidth)
            throws IOException {

        PDPageContentStreamWrapper contents = new PDPageContentStreamWrapper(
                new PDPageContentStream(document, page), fontUnicode, fontHelvetica);
        contents.setNonStrokingColor(Color.BLACK);

        contents.beginText();
        contents.newLineAtOffset(30, 805);
        contents.setFont(fontHelveticaBold, 14);
        contents.showText("CRS Report: " + messageSpec.getTransmittingCountry() + " to "
                + messageSpec.getReceivingCountry());
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(30, 790);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Reporting Period: " + reportingPeriod);
        contents.endText();

        contents.beginText();
        // The right-hand header column starts at x 320 here, against 360 in printPage2.
        contents.newLineAtOffset(320, 790);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Sending Company IN: " + messageSpec.getSendingCompanyIN());
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(30, 778);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Message Reference ID: " + messageSpec.getMessageRefId());
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(320, 778);
        contents.setFont(fontHelvetica, 7);
        contents.showText("XML Generated: "
                + (Objects.nonNull(messageSpec.getTimestamp()) ? messageSpec.getTimestamp() : ""));
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(30, 766);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Report Generated: " + LocalDateTime.now());
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(320, 766);
        contents.setFont(fontHelvetica, 7);
        contents.showUText("Contact: " +
                (Objects.nonNull(messageSpec.getContact()) ? messageSpec.getContact() : ""), 7.0f);
        contents.endText();

        // First Row
        int lineText = 730;
        int top = lineText - 15;

        // vertical distance between field rows
        int gap = 25;

        // width of every field box
        int width = 540;

        printReportingFI(reportingFI, contents, fontHelveticaBold, fontHelvetica);

        printAccountHolder(accountReport, contents, fontHelveticaBold, fontHelvetica);

        // Controlling person
        if (Objects.nonNull(owner)) {
            // The owner block is drawn only when one is given; the financial block below keeps its
            // fixed offset either way.
            printOwner(owner, contents, fontHelveticaBold, fontHelvetica, OWNER_OFFSET);
        }

        //
        // Financial information
        //
        int financialOffset = FINFORMATION_OFFSET;
        printFinancialInformation(accountReport, contents, fontHelveticaBold, fontHelvetica, financialOffset);
        // Write Footer before being done!
        writeFooter(pageWidth, contents, fontSizeFooter, pageNo, fontHelvetica);
        // Closing the stream writes the drawn content into the page.
        contents.close();
    }

    /**
     * Writes one account report to its own file through printPage2. An IOException is only logged,
     * so the caller gets no failure signal.
     */
    public void printSinglePage(CorrectableOrganisationPartyType reportingFI,
            CorrectableAccountReportType accountReport,
            String reportingPeriod, MessageSpecType messageSpec,
            ControllingPersonType owner, File outFile) {
        try (PDDocument document = new PDDocument()) {
            // The A4 width goes to writeFooter to position the footer.
            float pageWidth = PDRectangle.A4.getWidth();

            // Both resource paths resolve relative to this class's package; the variables named
            // fontHelvetica and fontHelveticaBold hold these Roboto fonts.
            InputStream fnt_stream_bold = getClass().getResourceAsStream("roboto/ROBOTOCONDENSED-BOLD.TTF");
            InputStream fnt_stream = getClass().getResourceAsStream("roboto/ROBOTO-REGULAR.TTF");
            // Each font is loaded against this document, so it can only be used on pages of this
            // document.
            PDFont fontHelveticaBold = PDType0Font.load(document, fnt_stream_bold);
            PDFont fontHelvetica = PDType0Font.load(document, fnt_stream);
            UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);
            
            int pageNo = 1;
            pageNo = printPage2(reportingFI, accountReport, reportingPeriod, messageSpec, document, 
                fontUnicode, fontHelvetica, fontHelveticaBold, pageNo, pageWidth);

            // The file is saved inside the try-with-resources block, before the document is
            // closed.
            document.save(outFile);

        } catch (IOException ioEx) {
            LOGGER.error("Exception while trying to create blank document - ", ioEx);
        }

    }

    /**
     * Writes every account report in the payload into one file, walking each CRS body, each of its
     * reporting groups and each group's account reports in order. On IOException it adds the
     * exception message to errors, logs it and returns false; otherwise it returns true.
     */
    public boolean printSingleDocument(CRSOECD payload, File outFile, List<String> errors) {
        boolean retVal = true;
        try (PDDocument document = new PDDocument()) {
            float pageWidth = PDRectangle.A4.getWidth();

            InputStream fnt_stream_bold = getClass().getResourceAsStream("roboto/ROBOTOCONDENSED-BOLD.TTF");
            InputStream fnt_stream = getClass().getResourceAsStream("roboto/ROBOTO-REGULAR.TTF");
            PDFont fontHelveticaBold = PDType0Font.load(document, fnt_stream_bold);
            PDFont fontHelvetica = PDType0Font.load(document, fnt_stream);
            UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);
            
            int pageNo = 1;
            // The reporting period is formatted once from the message spec's calendar value and
            // reused on every page.
            String reportingPeriod = formatReportDate(payload.getMessageSpec()
                    .getReportingPeriod().toGregorianCalendar().getTime());
            MessageSpecType messageSpec = payload.getMessageSpec();
            // Each body's reporting institution is reused for every account report in all of that
            // body's groups.
            List<CrsBodyType> fatcaList = payload.getCrsBody();
            for (CrsBodyType fatcaType : fatcaList) {
                CorrectableOrganisationPartyType reportingFI = fatcaType.getReportingFI();
                List<CrsBodyType.ReportingGroup> repGrpList = fatcaType.getReportingGroup();
                for (CrsBodyType.ReportingGroup reportingGroup : repGrpList) {
                    List<CorrectableAccountReportType> acctList = reportingGroup.getAccountReport();
                    for (CorrectableAccountReportType accountReport : acctList) {
                        // pageNo is passed back in so footer numbers run on across reports. A
                        // first report with no controlling persons fills page 1 and returns 2.
                        pageNo = printPage2(reportingFI, accountReport, reportingPeriod, messageSpec, document, 
                            fontUnicode, fontHelvetica, fontHelveticaBold, pageNo, pageWidth);
                    }
                }
            }

            document.save(outFile);

        } catch (IOException ioEx) {
            // The message goes into the caller's list so the caller can report the failure without
            // reading the log.
            errors.add(ioEx.getMessage());
            retVal = false;
            LOGGER.error("Exception while trying to create document - ", ioEx);
        }
        return retVal;
    }

    /**
     * Writes the given account reports for one reporting institution into one file, with page
     * numbers running on from 1. On IOException it only logs and returns false.
     */
    public boolean printSingleDocument(CorrectableOrganisationPartyType reportingFI,
            List<CorrectableAccountReportType> accountReportList,
            String reportingPeriod,
            MessageSpecType messageSpec, File outFile) {
        boolean retVal = true;

        try (PDDocument document = new PDDocument()) {
            float pageWidth = PDRectangle.A4.getWidth();

            InputStream fnt_stream_bold = getClass().getResourceAsStream("roboto/ROBOTOCONDENSED-BOLD.TTF");
            InputStream fnt_stream = getClass().getResourceAsStream("roboto/ROBOTO-REGULAR.TTF");
            PDFont fontHelveticaBold = PDType0Font.load(document, fnt_stream_bold);
            PDFont fontHelvetica = PDType0Font.load(document, fnt_stream);
            UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);
            
            int pageNo = 1;
            // An empty list draws nothing, and a document with no pages is still saved.
            for (CorrectableAccountReportType accountReport : accountReportList) {
                pageNo = printPage2(reportingFI, accountReport, reportingPeriod, messageSpec, document, 
                    fontUnicode, fontHelvetica, fontHelveticaBold, pageNo, pageWidth);
            }

            document.save(outFile);

        } catch (IOException ioEx) {
            retVal = false;
            LOGGER.error("Exception while trying to create document - ", ioEx);
        }
        return retVal;
    }

}
