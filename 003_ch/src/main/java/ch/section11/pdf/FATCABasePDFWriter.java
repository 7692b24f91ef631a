/*
 * Draws the reporting financial institution and account holder sections of a FATCA report onto a
 * PDF page through a content stream wrapper. Each section starts with a black marker square, a
 * bold 12-point heading and a horizontal rule. Below that come rows of 7-point labels above
 * light-blue filled bars that hold 9-point values. printReportingFI and printAccountHolder work
 * out the first row's baseline and the row spacing, draw the name row, and pass the three address
 * rows to printAddress. All displayed strings come from the shared Fatca2Utils instance. Rows move
 * downward by subtracting from y, because PDF coordinates grow upward.
 */
package ch.section11.pdf;

import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the common methods to put FATCA sections into a pdf document
 */
@SuppressWarnings("Duplicates")
public class FATCABasePDFWriter extends BasePDFWriter {

    @SuppressWarnings("unused")
    private final static Logger LOGGER = LoggerFactory.getLogger(FATCABasePDFWriter.class);
    /**
     * Fill colour for every value bar. Each fill with it is followed by a switch back to black, so
     * that later text is not drawn in the tint.
     */
    protected final static Color col = new Color(215, 225, 255);
    /**
     * Shared helper that pulls the display strings out of the report types; every print method
     * reads its values through it.
     */
    protected Fatca2Utils utils = new Fatca2Utils();

    protected void printReportingFI(CorrectableReportOrganisationType reportingFI,
                                    PDPageContentStreamWrapper contents, PDFont fontHelveticaBold,
                                    PDFont fontHelvetica, boolean printDocRefID) throws IOException {
        // Uses 780 as the top coordinate, so the heading baseline falls at 730.
        printReportingFI(reportingFI, contents, fontHelveticaBold, fontHelvetica, printDocRefID, 780);
    }

    protected void printReportingFI(CorrectableReportOrganisationType reportingFI,
                                    PDPageContentStreamWrapper contents, PDFont fontHelveticaBold,
                                    PDFont fontHelvetica, boolean printDocRefID, int firstLine) throws IOException {

        // The heading sits 50 units below firstLine. With the default of 780 the heading is at 730
        // and the first label row is at 715.
        int line = firstLine - 50;

        // Filer
        contents.setNonStrokingColor(Color.BLACK);
        // The 20x12 square starts 2 units below the heading baseline, the same y as the rule drawn
        // from x 30 to 575 just after the heading.
        contents.addRect(30, line-2, 20, 12);
        contents.fill();

        contents.beginText();
        contents.newLineAtOffset(60, line);
        contents.setFont(fontHelveticaBold, 12);
        contents.showText("Reporting Financial Institution");
        contents.endText();

        contents.moveTo(30, line-2);
        contents.lineTo(575, line-2);
        contents.stroke();

        // fi is the baseline of the first label row, 15 below the heading. lf is the gap between
        // rows. A width of 540 makes each bar span x 30 to 570.
        int fi = line - 15;
        int lf = 25;
        int width = 540;

        // The filer category is shown, and the birth date slot is switched off by passing null
        // with false.
        printCorrectableReportOrganisationType(fi, lf, width, reportingFI, contents, fontHelveticaBold,
                fontHelvetica, true, "Name of filer", null, false, printDocRefID);
    }

    protected void printReportingFI(CorrectableReportOrganisationType reportingFI,
                                    PDPageContentStreamWrapper contents,
                                    PDFont fontHelveticaBold, PDFont fontHelvetica) throws IOException {
        // This overload always prints the document reference ID.
        printReportingFI(reportingFI, contents, fontHelveticaBold, fontHelvetica, true);
    }

    /**
     * fi is the label baseline. Each bar is 12 high and is filled from fi-15 up to fi-3, and the
     * value baseline at fi-13 lies inside it. Only the first name (index 0) is printed.
     */
    protected void printCorrectableReportOrganisationType(int fi, int lf, int width, CorrectableReportOrganisationType reportingFI,
                                                          PDPageContentStreamWrapper contents, PDFont fontHelveticaBold, PDFont fontHelvetica,
                                                          boolean showFilerCat, String nameTitle, String birthDate, boolean printBirthDate, boolean printDocRefID) throws IOException {
        contents.beginText();
        contents.newLineAtOffset(40, fi);
        contents.setFont(fontHelvetica, 7);
        contents.showText(nameTitle);
        contents.endText();

        // The bar is filled before the value text so that the text lies on top of it.
        contents.setNonStrokingColor(col);
        contents.addRect(30, fi - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(40, fi - 13);
        contents.showUText(reportingFI.getName(0), 9);
        contents.endText();

        // The filer category shares the name row, placed at x 470 on the right side of the bar.
        if(showFilerCat) {
            contents.beginText();
            contents.newLineAtOffset(470, fi);
            contents.setFont(fontHelvetica, 7);
            contents.showText("Filer Category");
            contents.endText();

            contents.beginText();
            contents.newLineAtOffset(470, fi - 13);
            contents.showUText(utils.extractFilerCategory(reportingFI), 9);
            contents.endText();
        }

        // Only the first TIN (index 0) is passed on, and it fills the GIIN/TIN slot.
        printAddress(fi, lf, width, contents, fontHelveticaBold, fontHelvetica,
                reportingFI.getReportingStreet(),
                utils.extractResidenceCountryCodes(reportingFI),
                reportingFI.getCity(),
                reportingFI.getReportingDistrict(),
                reportingFI.getAddressCountry(),
                reportingFI.getTIN(0),
                reportingFI.getPostCode(),
                birthDate,
                printBirthDate);

        // The reference ID shares the third address row at x 220, between GIIN/TIN at x 40 and the
        // birth date at x 470. The bar for this row is drawn by printAddress. With fi=715 and
        // lf=25, the label is at 640 and the value at 627.
        if (printDocRefID) {
            contents.beginText();
            contents.newLineAtOffset(220, fi - (lf * 3));
            contents.setFont(fontHelvetica, 7);
            contents.showText("Document Reference ID");
            contents.endText();

            contents.beginText();
            contents.newLineAtOffset(220, fi - (lf * 3) - 13);
            contents.showUText(utils.extractDocRefId(reportingFI), 9);
            contents.endText();
        }
    }

    protected void printCorrectableReportOrganisationType(int fi, int lf, int width, CorrectableReportOrganisationType reportingFI,
                                                          PDPageContentStreamWrapper contents, PDFont fontHelveticaBold, PDFont fontHelvetica,
                                                          boolean showFilerCat, String nameTitle, String birthDate, boolean printBirthDate) throws IOException {
        // This overload always prints the document reference ID.
        printCorrectableReportOrganisationType(fi, lf, width, reportingFI, contents, fontHelveticaBold, fontHelvetica,
                                showFilerCat, nameTitle, birthDate, printBirthDate, true);
    }

    /**
     * Draws three rows below fi. Row one, at fi-lf, holds the street and residence country. Row
     * two, at fi-2lf, holds the city, district and country. Row three, at fi-3lf, holds GIIN/TIN
     * and, if requested, the birth date. Each row uses the same bar geometry as the name row.
     */
    protected void printAddress(int fi, int lf, int width, PDPageContentStreamWrapper contents, PDFont fontHelveticaBold,
                                PDFont fontHelvetica, String reportingStreet, String residenceCode, String city,
                                String district, String addressCountry, String giinTin, String postCode,
                                String birthDate, boolean printBirthDate) throws IOException {
        // Address Line 1
        contents.beginText();
        contents.newLineAtOffset(40, fi - lf);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Street, PO Box, Building, Suite and Floor Identifier or Free Address Type");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(470, fi - lf);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Residence Country");
        contents.endText();


        // In rows one and two the labels are drawn before the bar is filled, and each label sits
        // above its bar, so the two do not overlap.
        contents.setNonStrokingColor(col);
        contents.addRect(30, fi - lf - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(40, fi - lf - 13);
        contents.showUText(reportingStreet, 9);
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(470, fi - lf - 13);
        contents.showUText(residenceCode, 9);
        contents.endText();

        // Address Line 2
        // City or Town
        contents.beginText();
        contents.newLineAtOffset(40, fi - (lf * 2));
        contents.setFont(fontHelvetica, 7);
        contents.showText("City or Town");
        contents.endText();

        contents.setNonStrokingColor(col);
        contents.addRect(30, fi - (lf * 2) - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(40, fi- (lf * 2) - 13);
        contents.showUText(city, 9);
        contents.endText();

        // District, Country Subentity
        contents.beginText();
        contents.newLineAtOffset(220, fi - (lf * 2));
        contents.setFont(fontHelvetica, 7);
        contents.showText("District, Country Subentity");
        contents.endText();

        contents.beginText();
        // The offset -15 + 2 equals -13, which puts this value on the same baseline as the other
        // values in the row.
        contents.newLineAtOffset(220, fi - (lf * 2) - 15 + 2);
        contents.showUText(district, 9);
        contents.endText();

        // Country, incl. postal code
        contents.beginText();
        contents.newLineAtOffset(470, fi - (lf * 2));
        contents.setFont(fontHelvetica, 7);
        contents.showText("Country, incl. postal code");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(470, fi - (lf * 2) - 15 + 2);
        // When the helper reports that postCode is null or empty, only the country is printed.
        // Otherwise the country and postcode are joined with a hyphen, so country "XX" and
        // postcode "1234" print as "XX-1234".
        if (Fatca2Utils.isNullOrEmpty(postCode)) {
            contents.showUText(addressCountry, 9);
        } else {
            contents.showUText(addressCountry + "-" + postCode, 9);
        }
        contents.endText();

        // Line 3
        contents.setNonStrokingColor(col);
        // In row three the bar is filled before the label is drawn. The colour is reset to black
        // right after the fill so the label is not tinted.
        contents.addRect(30, fi - (lf * 3) - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(40, fi - (lf * 3));
        contents.setFont(fontHelvetica, 7);
        contents.showText("Global intermediary identification number (GIIN)/TIN");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(40, fi - (lf * 3) - 13);
        contents.showUText(giinTin, 9);
        contents.endText();

        // When the flag is false, the x 470 slot in row three stays empty.
        if (printBirthDate) {
            contents.beginText();
            contents.newLineAtOffset(470, fi - (lf * 3));
            contents.setFont(fontHelvetica, 7);
            contents.showText("Birth Date");
            contents.endText();

            contents.beginText();
            contents.newLineAtOffset(470, fi - (lf * 3) - 13);
            contents.showUText(birthDate, 9);
            contents.endText();
        }
    }

    protected void printAccountHolder(CorrectableAccountReportType accountReport, PDPageContentStreamWrapper contents,
                                    PDFont fontHelveticaBold, PDFont fontHelvetica) throws IOException {
        // Uses 540 as the top coordinate, so the heading is at 490. That is below the bottom of
        // the reporting FI rows drawn from 780, which ends at 625.
        printAccountHolder(accountReport, contents, fontHelveticaBold, fontHelvetica, 540);
    }

    protected void printAccountHolder(CorrectableAccountReportType accountReport, PDPageContentStreamWrapper contents,
                                    PDFont fontHelveticaBold, PDFont fontHelvetica, int firstLine) throws IOException {
        // Uses the same heading layout as printReportingFI: the heading sits 50 below firstLine,
        // with a marker square and a rule at line-2.
        int line = firstLine - 50;

        // Account holder
        contents.setNonStrokingColor(Color.BLACK);
        contents.addRect(30, line-2, 20, 12);
        contents.fill();

        contents.beginText();
        contents.newLineAtOffset(60, line);
        contents.setFont(fontHelveticaBold, 12);
        contents.showText("Account Holder Information");
        contents.endText();

        contents.moveTo(30, line-2);
        contents.lineTo(575, line-2);
        contents.stroke();

        int fi = line - 15;
        int lf = 25;
        int width = 540;

        contents.beginText();
        contents.newLineAtOffset(40, fi);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Name of account holder or payee");
        contents.endText();

        // The name bar is filled before the type label is drawn. The colour is then switched back
        // to black so the label at x 470 is not tinted.
        contents.setNonStrokingColor(col);
        contents.addRect(30, fi - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(470, fi);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Type of account holder");
        contents.endText();

        // All values are fetched before drawing begins, and the address values are then handed to
        // printAddress in one call.
        String name = utils.getAcctHoldName(accountReport);
        String type = utils.getAcctHoldAccountType(accountReport);
        String giinTin = utils.getAcctHoldTIN(
                accountReport);

        String reportingStreet = utils.getAcctHoldReportStreet(accountReport);
        String residenceCode = utils.getAcctHoldResidenceCode(accountReport);
        String city = utils.getAcctHoldCity(accountReport);
        String district = utils.getAcctHoldDistrict(accountReport);
        String addressCountry = utils.getAcctHoldAddressCountry(accountReport);
        String postalCode = utils.getAcctHoldPostalCode(accountReport);

        contents.beginText();
        contents.newLineAtOffset(40, fi- 13);
        contents.showUText(name, 9);
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(470, fi - 13);
        contents.setFont(fontHelvetica, 9);
        // The type value is drawn with showText after an explicit 9-point font is set, unlike the
        // name, which goes through showUText.
        contents.showText(type);
        contents.endText();

        // For a holder that is not an individual, birthdate stays an empty string and the false
        // flag makes printAddress skip the birth date slot.
        String birthdate = "";
        boolean printBirthdate = utils.isAcctHolderIndividual(accountReport);
        if (printBirthdate) {
            birthdate = utils.extractBirthInfo(accountReport);
        }

        // printAddress fills rows fi-lf through fi-3lf, and this method then adds a fourth row
        // below them.
        printAddress(fi, lf, width, contents, fontHelveticaBold, fontHelvetica, reportingStreet, residenceCode,
                        city, district, addressCountry, giinTin, postalCode, birthdate, printBirthdate);

        // The fourth row sits at fi-4lf. With the default 540, fi is 475, so the label is at 375,
        // the bar covers 360 to 372, and the value is at 362.
        contents.beginText();
        contents.newLineAtOffset(40, fi - (lf * 4));
        contents.setFont(fontHelvetica, 7);
        contents.showText("Entity type, if account holder or payee is an entity");
        contents.endText();

        contents.setNonStrokingColor(col);
        contents.addRect(30, fi - (lf * 4) - 15, width, 12);
        contents.fill();

        contents.setNonStrokingColor(Color.BLACK);
        contents.beginText();
        contents.newLineAtOffset(40, fi - (lf * 4) - 13);
        contents.setFont(fontHelvetica, 9);
        contents.showText(utils.getAcctHoldOrgaType(accountReport));
        contents.endText();

        // The reference ID is always printed here, in the fourth row at x 220, rather than in the
        // third row used for the reporting institution.
        contents.beginText();
        contents.newLineAtOffset(220, fi - (lf * 4));
        contents.setFont(fontHelvetica, 7);
        contents.showText("Document Reference ID");
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(220, fi - (lf * 4) - 13);
        contents.showUText(utils.extractDocRefId(accountReport), 9);
        contents.endText();
    }
}
