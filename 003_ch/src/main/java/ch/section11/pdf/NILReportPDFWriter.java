/*
 * Renders a one-page FATCA NIL report with PDFBox. printSingleDocument sets up the document, the
 * fonts and a single A4 page. printPage draws the header block, the reporting institution, an
 * optional sponsor or intermediary block and the NIL section, then writes the footer and closes
 * the stream before the document is saved to the given file. Only IOException is caught and
 * reported as false; other exceptions propagate.
 */
package ch.section11.pdf;

import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Objects;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NILReportPDFWriter extends FATCABasePDFWriter {
	private static final Logger LOGGER = LoggerFactory.getLogger(NILReportPDFWriter.class);

	/**
	 * Returns true when the file is saved and false after logging an IOException. The
	 * try-with-resources closes the document in both cases.
	 */
	public boolean printSingleDocument(CorrectableReportOrganisationType reportingFI, CorrectableNilReportType nilReport, CorrectableReportOrganisationType sponsor, CorrectableReportOrganisationType intermed, String reportingPeriod, String messageRefID, String contact, File pdfReport) {

		boolean printed = true;

		boolean retVal = true;

		try (PDDocument document = new PDDocument()) {

			float pageWidth = PDRectangle.A4.getWidth();

			PDFont fontHelveticaBold = UnicodeFontChain.loadCached(document, "roboto/ROBOTOCONDENSED-BOLD.TTF");
			PDFont fontHelvetica = UnicodeFontChain.loadCached(document, "roboto/ROBOTO-REGULAR.TTF");
			UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);
			int pageNo = 1;
			PDPage page = new PDPage(PDRectangle.A4);
			document.addPage(page);

			// The page number passed is always 1, as printPage draws everything on the single page
			// created here.
			printPage(reportingFI, nilReport, sponsor, intermed, reportingPeriod, messageRefID, document, page,
					fontUnicode, fontHelvetica, fontHelveticaBold, pageNo, pageWidth, contact);

			document.save(pdfReport);
		} catch (IOException ioEx) {
			retVal = false;
			LOGGER.error("Exception while trying to create document - ", ioEx);
		}
		return retVal;
	}


	private void printPage(CorrectableReportOrganisationType reportingFI, CorrectableNilReportType nilReport,
						   CorrectableReportOrganisationType sponsor,
						   CorrectableReportOrganisationType intermed,
						   String reportingPeriod, String messageRefID, PDDocument document,
						   PDPage page, UnicodeFontChain fontUnicode, PDFont fontHelvetica, PDFont fontHelveticaBold,
						   int pageNo, float pageWidth, String contact) throws IOException {


		// Prepare the content stream
		PDPageContentStreamWrapper contents = new PDPageContentStreamWrapper(new PDPageContentStream(document, page),
				fontUnicode, fontHelvetica);

		// Big header text
		contents.setNonStrokingColor(Color.BLACK);
		contents.beginText();
		contents.newLineAtOffset(30, 805);
		contents.setFont(fontHelveticaBold, 14);
		contents.showText("FATCA NIL Report");
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(30, 790);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Reporting Period: " + reportingPeriod);
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(30, 778);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Message Reference ID: " + messageRefID);
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(30, 766);
		contents.setFont(fontHelvetica, 7);
		// The timestamp is LocalDateTime's default toString, in ISO-8601 form with no zone.
		contents.showText("Report Generated: " + LocalDateTime.now());
		contents.endText();

		String docType = "";

		try {
			// Any exception from this chain, such as a missing DocSpec, leaves docType empty so
			// that the label still prints.
			docType = reportingFI.getDocSpec().getDocTypeIndic().value();
		} catch (Exception ex) {
			// Do nothing
		}

		contents.beginText();
		contents.newLineAtOffset(360, 790);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Document Type: " + docType);
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(360, 778);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Contact: " + (contact != null ? contact : ""));
		contents.endText();

		// fi starts 15 points below the section line at 730. The sponsor or intermediary block
		// goes four line steps lower, at 715 - 4 * 25 = 615.
		int lineText = 730;
		int fi = lineText - 15;
		int lf = 25;
		int width = 540;
		printReportingFI(reportingFI, contents, fontHelveticaBold, fontHelvetica);

		// A sponsor takes precedence over an intermediary. Both go in the same slot with the same
		// caption and differ only in the boolean flag passed; with neither present, the slot stays
		// empty.
		if(Objects.nonNull(sponsor))
			printCorrectableReportOrganisationType(fi-(4*lf), lf, width, sponsor, contents, fontHelveticaBold,
					fontHelvetica, true, "Name of sponsor entity or intermediary, if applicable", null,
					false);
		else if(Objects.nonNull(intermed))
			printCorrectableReportOrganisationType(fi-(4*lf), lf, width, intermed, contents, fontHelveticaBold,
					fontHelvetica, false, "Name of sponsor entity or intermediary, if applicable", null,
					false);

		// NiL Information
		printNILInformation(nilReport.getNoAccountToReport(), contents, fontHelveticaBold, fontHelvetica);

		// The footer must be written while the stream is still open. Closing the stream before
		// returning lets printSingleDocument save the page content.
		writeFooter(pageWidth, contents, fontSizeFooter, pageNo, fontHelvetica);
		contents.close();

	}

	private void printNILInformation(String noAccountToReport, PDPageContentStreamWrapper contents,
			PDFont fontHelveticaBold, PDFont fontHelvetica) throws IOException {
		// The NIL section sits at a fixed y of 490: a filled black 20 x 12 square at x 30 and a 12
		// pt bold heading at x 60. A rule runs from x 30 to 575 along the square's bottom edge,
		// and the flag text sits 15 points lower, at y 475.
		int line = 490;
		contents.setNonStrokingColor(Color.BLACK);
		contents.addRect(30, line - 2, 20, 12);
		contents.fill();
		contents.beginText();
		contents.newLineAtOffset(60, line);
		contents.setFont(fontHelveticaBold, 12);
		contents.showText("NIL Report Information");
		contents.endText();
		contents.moveTo(30, line - 2);
		contents.lineTo(575, line - 2);
		contents.stroke();
		int fi = line - 15;
		int lf = 25;
		int width = 540;
		
		contents.beginText();
		contents.newLineAtOffset(40, fi);
		contents.setFont(fontHelvetica, 7);
		contents.showText("No account to report: " + noAccountToReport);
		contents.endText();

	}

}
