/*
 * Renders one A4 PDF page that summarises a CRS message specification: a bold title naming the
 * transmitting and receiving countries, a two-column header of message fields, and the footer
 * inherited from BasePDFWriter. printBBDMInfoFile owns the PDDocument and its fonts, printPage
 * draws on a single new page through PDPageContentStreamWrapper, and the document is saved only
 * after that page's stream is closed. IOException anywhere in this path is logged and reported as
 * a false result rather than thrown.
 */
package ch.section11.pdf;

import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.MessageSpecType;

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

public class BBDMInfoPDFWriter extends BasePDFWriter {
    private static final Logger LOGGER = LoggerFactory.getLogger(BBDMInfoPDFWriter.class);

    private static final Color col = new Color(255, 245, 200);
    private static final int CONTENT_OFFSET = 50;
    private static final int REPORTTING_FI_OFFSET = 785;
    private static final int ACCOUNT_HOLDER_OFFSET = 660;
    private static final int OWNER_OFFSET = 510;
    private static final int OWNER_HEIGHT = 146;
    private static final int FINFORMATION_OFFSET = 315;
    private CrsUtils utils = new CrsUtils();

    /**
     * Writes a one-page PDF summary of the message specification to the given file.
     *
     * @param infoFile    target file
     * @param messageSpec message specification to print
     * @return false if the document could not be created
     */
    public boolean printBBDMInfoFile(File infoFile, MessageSpecType messageSpec) {
        boolean retVal = true;
        // Try-with-resources closes the document whether saving succeeds or throws.
        try (PDDocument document = new PDDocument()) {
            float pageWidth = PDRectangle.A4.getWidth();

            // Both Roboto fonts are loaded into this document, and the bold one serves as the
            // title font despite the variable name.
            PDFont fontHelveticaBold = UnicodeFontChain.loadCached(document, "roboto/ROBOTOCONDENSED-BOLD.TTF");
            PDFont fontHelvetica = UnicodeFontChain.loadCached(document, "roboto/ROBOTO-REGULAR.TTF");
            // The Unicode chain goes to the content-stream wrapper, which uses it for text written
            // through showUText.
            UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);

            int pageNo = 1;

            //BBDM Page 1
            pageNo = printPage(messageSpec, document, fontUnicode, fontHelvetica, fontHelveticaBold, pageNo, pageWidth);

            // Save the results and ensure that the document is properly closed:
            document.save(infoFile);
        } catch (IOException ioEx) {
            // Only IOException is caught; runtime exceptions from null message fields or font
            // loading propagate to the caller.
            LOGGER.error("Exception while trying to create document - ", ioEx);
            retVal=false;
        }
        return retVal;
    }

    private int printPage(MessageSpecType messageSpec, PDDocument document, UnicodeFontChain fontUnicode, PDFont fontHelvetica, PDFont fontHelveticaBold, int pageNo, float pageWidth) throws IOException {
        pageNo = pageNo++;

        // The page is added to the document before its content stream is opened on it.
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);
        PDPageContentStreamWrapper contents = new PDPageContentStreamWrapper(new PDPageContentStream(document, page), fontUnicode, fontHelvetica);

        //------------------------------------------------------------------//
        // Start a new page
        //------------------------------------------------------------------//
        contents.setNonStrokingColor(Color.BLACK);


        //Title
        contents.beginText();
        // PDF coordinates are in points from the bottom-left corner, so on an A4 page about 842
        // points high, y = 810 puts the title near the top edge.
        contents.newLineAtOffset(30, 810);
        contents.setFont(fontHelveticaBold, 14);
        // String concatenation turns a null country into the literal text "null", since only the
        // timestamp and contact are null-guarded below.
        contents.showText("CRS Report" + ": " + messageSpec.getTransmittingCountry() + " to " + messageSpec.getReceivingCountry());
        contents.endText();


        //------------------------------------------------------------------//
        // Header
        //------------------------------------------------------------------//
        contents.beginText();
        // Header rows sit at y = 795, 783 and 771, 12 points apart, with the left column at x = 30
        // and the right column at x = 320.
        contents.newLineAtOffset(30, 795);

        contents.setFont(fontHelvetica, 7);
        contents.showText("Reporting Period" + ": " + messageSpec.getReportingPeriod());
        contents.endText();

        // right column
        contents.beginText();
        contents.newLineAtOffset(320, 795);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Sending Company IN" + ": " + messageSpec.getSendingCompanyIN());
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(30, 783);
        contents.setFont(fontHelvetica, 7);
        contents.showText("Message Reference ID" + ": " + messageSpec.getMessageRefId());
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(320, 783);
        contents.setFont(fontHelvetica, 7);
        // A null timestamp prints as an empty value after the label.
        contents.showText("XML Generated" + ": " + (Objects.nonNull(messageSpec.getTimestamp()) ? messageSpec.getTimestamp() : ""));
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(30, 771);
        contents.setFont(fontHelvetica, 7);
        // The time of rendering is printed in LocalDateTime's ISO-8601 toString form, in the JVM's
        // default time zone.
        contents.showText("Report Generated" + ": " + LocalDateTime.now());
        contents.endText();

        contents.beginText();
        contents.newLineAtOffset(320, 771);
        contents.setFont(fontHelvetica, 7);
        // Unlike the other fields, the contact goes through showUText with the size passed
        // explicitly, the wrapper method that has access to the Unicode font chain.
        contents.showUText("Contact" + ": " + (Objects.nonNull(messageSpec.getContact()) ? messageSpec.getContact() : ""), 7);
        contents.endText();

        // The footer uses the inherited size of 7 and the regular font.
        writeFooter(pageWidth, contents, fontSizeFooter, pageNo, fontHelvetica);
        // The content stream has to be closed before the document is saved, or the page content is
        // not written out.
        contents.close();

        return pageNo++;
    }
}
