/*
 * Draws the pages of a customer information report onto A4 PDF pages with PDFBox, through a
 * content stream wrapper. Every position is an absolute coordinate in points from the page's
 * bottom-left corner. Labels are 7pt Helvetica, and values go through the wrapper's showUText at
 * 9pt, over pale yellow bands. nextPage writes the footer on the current stream, closes it and
 * returns a wrapper for a fresh page, so callers must draw on the returned wrapper from then on.
 */
package ch.section11.pdf;

import ch.section11.tr.util.BaseUtils;

import java.awt.Color;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Objects;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;

public class CrsBaseCustomerInfoPDFWriter extends BasePDFWriter {
	/**
	 * Fill colour for shaded value bands; shadeRow switches back to black after each band.
	 */
	protected static final Color col = new Color(255, 245, 200); // light yellow

	protected static final int CONTENT_OFFSET = 50;
	/**
	 * Starting y positions of report sections on an A4 page, which is about 842 points tall, so
	 * larger numbers sit higher.
	 */
	protected static final int REPORTTING_FI_OFFSET = 785;
	protected static final int ACCOUNT_HOLDER_OFFSET = 660;
	protected static final int OWNER_OFFSET = 510;
	protected static final int OWNER_HEIGHT = 146;
	protected static final int FINFORMATION_OFFSET = 315;

	/**
	 * fi is the top y of the block and lf is the row pitch. Row k puts its label at fi - k*lf, a
	 * 12-point band 15 below, and the value baseline 13 below so it sits inside the band. For
	 * example, fi=660 and lf=30 gives row 1 a label at 630, a band from 615 to 627 and a value at
	 * 617.
	 */
	protected void printAddress(int fi, int lf, int width, PDPageContentStreamWrapper contents, PDFont fontHelveticaBold, PDFont fontHelvetica,
			String reportingStreet, String residenceCode, String city, String district, String addressCountry,
			String giinTin, String postCode, String birthDate, boolean printBirthDate) throws IOException {
		// Adress
		printLabel(contents, fontHelvetica, 40, fi - lf, "Street, PO Box, Building, Suite and Floor Identifier or Free Address Type");
		printLabel(contents, fontHelvetica, 470, fi - lf, "Residence Country");
		shadeRow(contents, fi - lf - 15, width);
		printValue(contents, 40, fi - lf - 13, reportingStreet);
		printValue(contents, 470, fi - lf - 13, residenceCode);

		printLabel(contents, fontHelvetica, 40, fi - 2 * lf, "City or Town");
		// One full-width band serves the city, district and country cells of this row.
		shadeRow(contents, fi - 2 * lf - 15, width);
		printValue(contents, 40, fi - 2 * lf - 13, city);

		printLabel(contents, fontHelvetica, 220, fi - 2 * lf, "District, Country Subentity");
		printValue(contents, 220, fi - 2 * lf - 15 + 2, district);

		printLabel(contents, fontHelvetica, 470, fi - 2 * lf, "Country, incl. postal code");
		// country and postal code share one cell
		contents.beginText();
		contents.newLineAtOffset(470, fi - 2 * lf - 15 + 2);
		// With no postal code only the country prints; country "CH" with "8001" prints "CH-8001".
		if (BaseUtils.isNullOrEmpty(postCode)) {
			contents.showUText(addressCountry, 9);
		} else {
			contents.showUText(addressCountry + "-" + postCode, 9);
		}
		contents.endText();

		shadeRow(contents, fi - 3 * lf - 15, width);
		printLabel(contents, fontHelvetica, 40, fi - 3 * lf, "Identification number (Issued by)");
		printValue(contents, 40, fi - 3 * lf - 13, giinTin);

		// When false, the right cell of the third row stays blank under the shaded band.
		if (printBirthDate) {
			printLabel(contents, fontHelvetica, 470, fi - 3 * lf, "Birth Date");
			printValue(contents, 470, fi - 3 * lf - 13, birthDate);
		}
	}

	/**
	 * Sets the font on every call because labels use 7pt, unlike the 9pt values.
	 */
	protected void printLabel(PDPageContentStreamWrapper contents, PDFont font, float x, float y, String label) throws IOException {
		contents.beginText();
		contents.newLineAtOffset(x, y);
		contents.setFont(font, 7);
		contents.showText(label);
		contents.endText();
	}

	/**
	 * Sets no font here; size 9 is passed to showUText instead.
	 */
	protected void printValue(PDPageContentStreamWrapper contents, float x, float y, String value) throws IOException {
		contents.beginText();
		contents.newLineAtOffset(x, y);
		contents.showUText(value, 9);
		contents.endText();
	}

	/**
	 * Unlike printValue, this draws with the caller's font through the plain showText path.
	 */
	protected void printPlainValue(PDPageContentStreamWrapper contents, PDFont font, float x, float y, String value) throws IOException {
		contents.beginText();
		contents.newLineAtOffset(x, y);
		contents.setFont(font, 9);
		contents.showText(value);
		contents.endText();
	}

	/**
	 * Band starts at x=30 to line up with section squares and rules.
	 */
	protected void shadeRow(PDPageContentStreamWrapper contents, float y, float width) throws IOException {
		contents.setNonStrokingColor(col);
		contents.addRect(30, y, width, 12);
		contents.fill();
		// Reset needed because the non-stroking colour also fills text, which would otherwise come
		// out yellow.
		contents.setNonStrokingColor(Color.BLACK);
	}

	/**
	 * The black 20x12 square and the rule share the bottom edge line - 2, and the title baseline
	 * sits 2 points above it at x=60.
	 */
	protected void printSectionHeader(PDPageContentStreamWrapper contents, PDFont fontBold, float line, String title) throws IOException {
		// SQUARE FOR SECTION
		contents.setNonStrokingColor(Color.BLACK);
		contents.addRect(30, line - 2, 20, 12);
		contents.fill();

		// TITLE
		contents.beginText();
		contents.newLineAtOffset(60, line);
		contents.setFont(fontBold, 12);
		contents.showText(title);
		contents.endText();

		// line
		contents.moveTo(30, line - 2);
		contents.lineTo(575, line - 2);
		contents.stroke();
	}

	/**
	 * The page is appended to the document before its stream is opened, and the caller owns and
	 * must close the returned wrapper.
	 */
	protected PDPageContentStreamWrapper newPage(PDDocument document, UnicodeFontChain fontUnicode, PDFont fontHelvetica) throws IOException {
		PDPage page = new PDPage(PDRectangle.A4);
		document.addPage(page);
		return new PDPageContentStreamWrapper(new PDPageContentStream(document, page), fontUnicode, fontHelvetica);
	}

	protected PDPageContentStreamWrapper nextPage(PDDocument document, PDPageContentStreamWrapper contents, float width, int pageNo, UnicodeFontChain fontUnicode, PDFont fontHelvetica) throws IOException {
		// The footer is written before close, since a closed stream takes no more drawing; pageNo
		// labels the page being finished.
		writeFooter(width, contents, fontSizeFooter, pageNo, fontHelvetica);
		contents.close();
		return newPage(document, fontUnicode, fontHelvetica);
	}

	/**
	 * Metadata goes in two columns, at x=30 and x=360, stepping down 12 points from 795 to 759
	 * under the title at 810.
	 */
	protected void printPageHeader(PDPageContentStreamWrapper contents, PDFont fontHelvetica, PDFont fontHelveticaBold,
			String title, String reportingPeriod, String sendingCompanyIN, String messageRefId, Object timestamp, String docType, String contact, String repType) throws IOException {
		// HEADER TITLE
		contents.setNonStrokingColor(Color.BLACK);
		contents.beginText();
		contents.newLineAtOffset(30, 810);
		contents.setFont(fontHelveticaBold, 14);
		contents.showText(title);
		contents.endText();

		// metadata row
		printLabel(contents, fontHelvetica, 30, 795, "Reporting Period: " + reportingPeriod);
		printLabel(contents, fontHelvetica, 360, 795, "Sending Company IN: " + sendingCompanyIN);
		printLabel(contents, fontHelvetica, 30, 783, "Message Reference ID: " + messageRefId);
		// A null timestamp prints an empty value; otherwise its string form is used.
		printLabel(contents, fontHelvetica, 360, 783, "XML Generated: " + (Objects.nonNull(timestamp) ? timestamp : ""));
		// Uses the local clock at render time, so each run shows a different value.
		printLabel(contents, fontHelvetica, 30, 771, "Report Generated: " + LocalDateTime.now());
		
		contents.beginText();
		contents.newLineAtOffset(360, 771);
		contents.setFont(fontHelvetica, 7);
		contents.showUText("Document Type: " + (Objects.nonNull(docType) ? docType : ""), 7);
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(360, 759);
		contents.setFont(fontHelvetica, 7);
		contents.showUText("Contact: " + (Objects.nonNull(contact) ? contact : ""), 7);
		contents.endText();
		
		contents.beginText();
		contents.newLineAtOffset(30, 759);
		contents.setFont(fontHelvetica, 7);
		contents.showUText("Account Report Type: " + repType, 7);
		contents.endText();
	}
}
