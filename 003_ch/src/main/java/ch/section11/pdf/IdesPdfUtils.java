/*
 * Builds A4 PDF reports with PDFBox for two cases: an SFTP upload summary listing each uploaded
 * file with its content lines and any error, and a transmission archive summary listing payload
 * and archive paths, sender file IDs and wrapped error texts. Both public methods draw the same
 * grey header block. They then place rows with a counter, where row n sits at y = 720 - 20n, and
 * start a new page through nextPage once the counter passes its limit. nextPage writes the footer
 * and closes the old stream, so callers must keep drawing on the stream it returns and bump the
 * page number after each call. splitByLength cuts long paths into fixed-size chunks for
 * continuation rows.
 */
package ch.section11.pdf;

import ch.section11.tr.ides.TranmissionArchivInfo;
import ch.section11.tr.ides.UploadFileInfo;

import java.awt.Color;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdesPdfUtils extends BasePDFWriter {

    private static final Logger LOGGER = LoggerFactory.getLogger(IdesPdfUtils.class);

    /**
     * Writes the upload report to filePath and returns true on success. Any exception, including a
     * failure to load fonts or to save, is logged and turns into false, and the try-with-resources
     * closes the document either way. filePath is both the printed protocol path and the output
     * file.
     */
    public boolean generateUploadInformation(String filePath, String host, String user, UploadFileInfo ... fileInfos) {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);

            float pageWidth = PDRectangle.A4.getWidth();
            float pageHeight = PDRectangle.A4.getHeight();

            PDFont fontHelveticaBold = UnicodeFontChain.loadCached(document, "roboto/ROBOTOCONDENSED-BOLD.TTF");
            PDFont fontHelvetica = UnicodeFontChain.loadCached(document, "roboto/ROBOTO-REGULAR.TTF");
            UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);

            int line = 0;
            int pageNo = 1;
            PDPageContentStreamWrapper contents = new PDPageContentStreamWrapper(new PDPageContentStream(document, page), fontUnicode, fontHelvetica);

            Color myGrey = new Color(133, 133, 133);
            String header = "TRSuite SFTP-Upload Report ";
            float headerWidth = fontHelveticaBold.getStringWidth(header) / 1000 * 24;
            contents.setNonStrokingColor(myGrey);
            contents.setStrokingColor(myGrey);
            // The rules at y 815 and 750 run from x 40 to pageWidth - 40, leaving 40-point margins
            // on the roughly 595-point-wide A4 page.
            contents.moveTo(40, 815);
            contents.lineTo(pageWidth - 40, 815);
            contents.stroke();

            contents.beginText();
            contents.setFont(fontHelveticaBold, 24);
            contents.newLineAtOffset(40, 780);
            contents.showText(header);
            contents.endText();

            SimpleDateFormat dateformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
            String generated = "generated " + dateformat.format(new Date());
            float dateWidth = fontHelvetica.getStringWidth(generated) / 1000 * 7;

            contents.beginText();
            contents.setFont(fontHelvetica, 7);
            contents.newLineAtOffset(42, 765);
            contents.showText(generated);
            contents.endText();
            contents.moveTo(40, 750);
            contents.lineTo(pageWidth - 40, 750);
            contents.stroke();

            contents.setNonStrokingColor(Color.DARK_GRAY);
            contents.beginText();
            // Rows follow y = 720 - 20 * line, with line incremented after use, so these three
            // rows land at y 720, 700 and 680.
            contents.newLineAtOffset( 40, 720 - (line++ * 20) );
            contents.setFont(fontHelveticaBold, 9);
            contents.showText("Origin Protocol Path: ");
            contents.showUText( filePath, fontHelvetica, 9 );
            contents.endText();

            contents.beginText();
            contents.newLineAtOffset( 40, 720 - (line++ * 20) );
            contents.setFont(fontHelveticaBold, 9);
            contents.showText("Files uploaded to server: ");
            contents.showUText( host, fontHelvetica, 9 );
            contents.endText();

            contents.beginText();
            contents.newLineAtOffset( 40, 720 - (line++ * 20) );
            contents.setFont(fontHelveticaBold, 9);
            contents.showText("By user: ");
            contents.showUText( user, fontHelvetica, 9 );
            contents.endText();

            // Skipping one counter value leaves an empty row, so the first entry starts at row 4,
            // y = 640.
            line++;

            for (UploadFileInfo fileInfo : fileInfos) {
                // Failed uploads are drawn in red and all others in black. The fill colour is also
                // the colour used for text.
                if( fileInfo.isFailed() ) {
                    contents.setNonStrokingColor(Color.RED);
                } else {
                    contents.setNonStrokingColor(Color.BLACK);
                }

                contents.beginText();
                contents.newLineAtOffset( 60, 720 - (line++ * 20) );
                contents.showUText( fileInfo.getName(), fontHelveticaBold, 9 );
                contents.endText();

                contents.beginText();
                contents.newLineAtOffset( 60, 720 - (line++ * 20) );
                contents.showUText( "Sender File ID: "  + fileInfo.getSenderFileID(), fontHelvetica, 9 );
                contents.endText();

                // The font set here persists across text objects in this stream, so the plain
                // showText for "Content: " uses regular 9 pt instead of whatever font was set
                // last.
                contents.setFont( fontHelvetica, 9);

                contents.beginText();
                contents.newLineAtOffset( 60, 720 - (line++ * 20) );
                contents.showText("Content: ");
                contents.endText();

                String[] contentLines = fileInfo.getContent();

                for (String contentLine : contentLines) {
                    // Only content rows are checked before they are drawn. Because line is reset
                    // to 1 after the break, the continued list resumes at y = 700 on the new page.
                    if(line > 30) {
                        contents = nextPage(document, contents, pageWidth, pageNo, fontHelvetica, fontUnicode);
                        pageNo++;
                        // A new page's content stream starts from the default graphics state, so
                        // the entry's colour has to be set again.
                        contents.setNonStrokingColor(fileInfo.isFailed() ? Color.RED : Color.BLACK);
                        line = 1;
                    }
                    contents.beginText();
                    contents.newLineAtOffset( 100, 720 - (line++ * 20) );
                    // Each content line is indented to x 100 with a bullet, deeper than the entry
                    // heading at x 60 and the error line at x 70.
                    contents.showUText( "• " + contentLine, fontHelvetica, 9 );
                    contents.endText();
                }

                if( fileInfo.isFailed() ) {
                    contents.beginText();
                    contents.newLineAtOffset( 70, 720 - (line++ * 20) );
                    contents.showUText("Error: " + fileInfo.getErrorMessage() , fontHelvetica, 9);
                    contents.endText();

                }

                // Adds one empty row after each entry. A new page is also started between content
                // rows once line passes 30, so a long entry continues on the next page. The break
                // happens once line reaches 31, which is y = 100.
                if(++line > 30) {
                    contents = nextPage(document, contents, pageWidth, pageNo, fontHelvetica, fontUnicode);
                    pageNo++;
                    // The fresh stream is set to black, regular 9 pt. The next entry still picks
                    // its own colour at the top of the loop.
                    contents.setNonStrokingColor(0, 0, 0);
                    contents.setFont(fontHelvetica, 9);
                    line = 1;
                }

            }



            // The last page never passes through nextPage, so its footer is written here. The
            // stream is closed before save so that its content is written out.
            writeFooter(pageWidth, contents, 7, pageNo, fontHelvetica);
            contents.close();
            document.save( filePath );
        } catch (Exception e) {
            LOGGER.error("Error writing pdf file: {}", filePath, e);
            return false;
        }
        return true;
    }

    /**
     * Writes the footer into the current page's stream, closes it and returns the stream of a new
     * A4 page added to the document.
     */
    private PDPageContentStreamWrapper nextPage(PDDocument document, PDPageContentStreamWrapper contents, float pageWidth,
            int pageNo, PDFont fontHelvetica, UnicodeFontChain fontUnicode) throws IOException {
        // The footer carries the number of the page being closed. The caller increments pageNo
        // only after this returns.
        writeFooter(pageWidth, contents, fontSizeFooter, pageNo, fontHelvetica);
        contents.close();
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);
        // The old wrapper is closed at this point and must not be drawn on again. Only the
        // returned stream is open.
        return new PDPageContentStreamWrapper(new PDPageContentStream(document, page), fontUnicode, fontHelvetica);
    }

    /**
     * Writes the transmission archive report to filePath and returns true. Unlike the upload
     * report, an IOException from fonts, drawing or saving propagates to the caller instead of
     * becoming false. For each entry it prints the payload path, the archive path, the sender file
     * ID and, when creation failed, a wrapped error text.
     */
    public boolean generateTransmissionArchiveInformation(String filePath, String taxYear, StringBuilder errorMessage, String senderID, String receiverID, String commType, TranmissionArchivInfo ... archivInfos) throws IOException {

        if(Objects.isNull(errorMessage)) {
            errorMessage = new StringBuilder();
        }

        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);

            float pageWidth = PDRectangle.A4.getWidth();
            float pageHeight = PDRectangle.A4.getHeight();

            PDFont fontHelveticaBold = UnicodeFontChain.loadCached(document, "roboto/ROBOTOCONDENSED-BOLD.TTF");
            PDFont fontHelvetica = UnicodeFontChain.loadCached(document, "roboto/ROBOTO-REGULAR.TTF");
            UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);

            int line = 0;
            int pageNo = 1;
            PDPageContentStreamWrapper contents = new PDPageContentStreamWrapper(new PDPageContentStream(document, page), fontUnicode, fontHelvetica);

            Color myGrey = new Color(133, 133, 133);
            String header = "TRSuite Report - Transmission Archive ";
            // getStringWidth returns thousandths of the font size, so dividing by 1000 and
            // multiplying by 24 gives points. This width sets the length of both grey rules: a
            // width of 15000 units gives 360 pt, so a rule runs from x 40 to 400.
            float headerWidth = fontHelveticaBold.getStringWidth(header) / 1000 * 24;
            contents.setNonStrokingColor(myGrey);
            contents.setStrokingColor(myGrey);
            contents.moveTo(40, 815);
            contents.lineTo(headerWidth + 40, 815);
            contents.stroke();

            contents.beginText();
            contents.setFont(fontHelveticaBold, 24);
            contents.newLineAtOffset(40, 780);
            contents.showText(header);
            contents.endText();

            SimpleDateFormat dateformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
            String generated = "generated " + dateformat.format(new Date());
            float dateWidth = fontHelvetica.getStringWidth(generated) / 1000 * 7;

            contents.beginText();
            contents.setFont(fontHelvetica, 7);
            contents.newLineAtOffset(42, 765);
            contents.showText(generated);
            contents.endText();
            contents.moveTo(40, 750);
            contents.lineTo(headerWidth + 40, 750);
            contents.stroke();

            contents.setNonStrokingColor(Color.DARK_GRAY);
            contents.beginText();
            // The four header rows use rows 0 to 3 (y 720 to 660). The increment after them skips
            // row 4, so entries start at row 5, y = 620.
            contents.newLineAtOffset( 40, 720 - (line++ * 20) );
            contents.setFont(fontHelveticaBold, 9);
            contents.showText("FATCA Entity Sender ID: ");
            contents.showUText( senderID, fontHelvetica, 9 );
            contents.endText();

            contents.beginText();
            contents.newLineAtOffset( 40, 720 - (line++ * 20) );
            contents.setFont(fontHelveticaBold, 9);
            contents.showText("FATCA Receiver ID: ");
            contents.showUText( receiverID, fontHelvetica, 9 );
            contents.endText();

            contents.beginText();
            contents.newLineAtOffset( 40, 720 - (line++ * 20) );
            contents.setFont(fontHelveticaBold, 9);
            contents.showText("FATCA Communication Type: ");
            contents.showUText( commType, fontHelvetica, 9 );
            contents.endText();

            contents.beginText();
            contents.newLineAtOffset( 40, 720 - (line++ * 20) );
            contents.setFont(fontHelveticaBold, 9);
            contents.showText("Tax Year: ");
            contents.showUText( taxYear, fontHelvetica, 9 );
            contents.endText();

            line++;

            for (TranmissionArchivInfo tranmissionArchivInfo : archivInfos) {

                if( tranmissionArchivInfo.isCreationFailed() ) {
                    contents.setNonStrokingColor(Color.RED);
                } else {
                    contents.setNonStrokingColor(Color.BLACK);
                }

                // Payload paths are cut into 100-character chunks. The first chunk follows the
                // bold label at x 40, and each further chunk gets its own row at x 80.
                String[] tmpFilePathToPrint = splitByLength(tranmissionArchivInfo.getPayloadFilePath(), 100);

                contents.beginText();
                contents.newLineAtOffset( 40, 720 - (line++ * 20) );
                contents.showUText("Payload XML-File: " + tmpFilePathToPrint[0], fontHelveticaBold, 9);
                contents.endText();

                for (int i = 1; i < tmpFilePathToPrint.length; i++) {
                    contents.beginText();
                    contents.newLineAtOffset( 80, 720 - (line++ * 20) );
                    contents.showUText(tmpFilePathToPrint[i], fontHelveticaBold, 9);
                    contents.endText();
                }

                // Archive paths are split into 90-character chunks, with the first on the labelled
                // row at x 60 and continuations at x 80.
                String[] tmpTransmissionFilePathToPrint = splitByLength(tranmissionArchivInfo.getTransmissionFilePath(), 90);

                contents.beginText();
                contents.newLineAtOffset( 60, 720 - (line++ * 20) );
                contents.showUText("Transmission Archive: " + tmpTransmissionFilePathToPrint[0], fontHelvetica, 9);
                contents.endText();

                for (int i = 1; i < tmpTransmissionFilePathToPrint.length; i++) {
                    contents.beginText();
                    contents.newLineAtOffset( 80, 720 - (line++ * 20) );
                    contents.showUText(tmpTransmissionFilePathToPrint[i], fontHelvetica, 9);
                    contents.endText();
                }

                contents.beginText();
                contents.newLineAtOffset( 60, 720 - (line++ * 20) );
                contents.showUText( "Sender File ID: "  + tranmissionArchivInfo.getSenderFileID(), fontHelvetica, 9 );
                contents.endText();

                if( tranmissionArchivInfo.isCreationFailed() ) {

                    // A null error message becomes an empty string, and the text passes through
                    // normalizeControls before it is measured.
                    String message = UnicodeFontChain.normalizeControls(Objects.toString(tranmissionArchivInfo.getErrorMessage(), ""));
                    // When fontFor returns null, the regular font is used after replaceUnsupported
                    // adapts the message to it. The same pdfFont both measures the wrapping and
                    // draws the lines.
                    PDFont pdfFont = fontUnicode.fontFor(message, fontHelvetica);

                    if(Objects.isNull(pdfFont)) {
                        pdfFont = fontHelvetica;
                        message = UnicodeFontChain.replaceUnsupported(message, pdfFont);
                    }

                    String text = "Errors: " + message;
                    List<String> lines = new ArrayList<>();

                    // wrap the error text at word boundaries to fit the page width
                    int lastSpace = -1;
                    // Greedy word wrap: lastSpace marks the end of the longest prefix known to
                    // fit. Each pass measures the prefix up to the next space at 9 pt against
                    // pageWidth - 60, about 535 pt on A4. If it is too wide, the text is cut at
                    // lastSpace and the rest is trimmed; if no space fitted yet, the cut falls at
                    // the current space, so an over-long word stays on one line. Reaching the end
                    // with a fitting prefix emits the remainder. "Errors: " is never empty, so at
                    // least one line results.
                    while (text.length() > 0) {
                        int spaceIndex = text.indexOf(' ', lastSpace + 1);
                        if (spaceIndex < 0) {
                            spaceIndex = text.length();
                        }
                        String subString = text.substring(0, spaceIndex);
                        float size = 9 * pdfFont.getStringWidth(subString) / 1000;
                        if (size > pageWidth - 60) {
                            if (lastSpace < 0) {
                                lastSpace = spaceIndex;
                            }
                            subString = text.substring(0, lastSpace);
                            lines.add(subString);
                            text = text.substring(lastSpace).trim();
                            lastSpace = -1;
                        } else if (spaceIndex == text.length()) {
                            lines.add(text);
                            text = "";
                        } else {
                            lastSpace = spaceIndex;
                        }
                    }

                    contents.beginText();
                    contents.newLineAtOffset( 60, 720 - (line++ * 20) );

                    for (String sLine : lines) {
                        // Because line is one ahead, line > 31 means the next row would be 31 (y =
                        // 100), the same limit used elsewhere. The text object is ended first
                        // because it cannot span into the new stream. The restart at y = 700 is
                        // row 1, and setting line to 2 keeps the one-ahead offset.
                        if(line > 31) {
                            contents.endText();
                            contents = nextPage(document, contents, pageWidth, pageNo, fontHelvetica, fontUnicode);
                            pageNo++;
                            // Only failed entries reach this loop, so the fresh stream's colour is
                            // set back to red.
                            contents.setNonStrokingColor(Color.RED);
                            line = 2;
                            contents.beginText();
                            contents.newLineAtOffset( 60, 700 );
                        }
                        contents.showUText( sLine, pdfFont, 9);
                        contents.newLineAtOffset(0, -20);
                        line++;
                    }

                    contents.endText();
                }

                // Same page-break rule as after each upload report entry. Only a long error text continues on the next page.
                if(++line > 30) {
                    contents = nextPage(document, contents, pageWidth, pageNo, fontHelvetica, fontUnicode);
                    pageNo++;
                    contents.setNonStrokingColor(0, 0, 0);
                    contents.setFont(fontHelvetica, 9);
                    line = 1;
                }

            }



            writeFooter(pageWidth, contents, 7, pageNo, fontHelvetica);
            contents.close();
            document.save( filePath );
        }

        return true;
    }

    /**
     * Splits after every length characters: \G anchors at the end of the previous match, so the
     * lookbehind matches each position length characters later. For example, "abcdefg" with 3
     * gives "abc", "def" and "g". An empty path yields one empty string, so index 0 always exists
     * for callers, while a null path throws NullPointerException.
     */
    public String[] splitByLength(String payloadFilePath, int length){
        return payloadFilePath.split("(?<=\\G.{"+length+"})");
    }
}
