/*
 * Shared base for PDFBox page writers, holding layout constants, a date formatter and two drawing
 * helpers that work through PDPageContentStreamWrapper. writeFooter draws the rule, the print
 * notice and the page number that subclasses add to each page. printCaro overlays a labelled
 * 20-point grid, a layout aid for finding coordinates.
 */
package ch.section11.pdf;

import java.awt.Color;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.pdfbox.pdmodel.font.PDFont;

public class BasePDFWriter {
    public static final int CONTENT_OFFSET = 50;

    /**
     * Day, month and four-digit year separated by dashes.
     */
    protected static final String REPORT_DATE_PATTERN = "dd-MM-yyyy";

    public static final int MAX_LINES = 30;

    public static final int fontSizeHeader = 24;
    public static final int fontSizeSubHeader = 18;
    public static final int fontSizeText = 12;
    public static final int fontSizeDetails = 9;
    public static final int fontSizeFooter = 7;
    public static final int lineFeed = 20;
    public static final int margin = 60;

    public static final int firstLine = 720;

    /**
     * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
     * threads.
     */
    protected static String formatReportDate(Date date) {
        DateFormat df = new SimpleDateFormat(REPORT_DATE_PATTERN);
        return df.format(date);
    }

    protected void printCaro(PDPageContentStreamWrapper contents, PDFont fontHelvetica) throws IOException {
        /*
        page size is PDRectangle(595, 842))
         */
        Color myGrey = new Color(200, 200, 200);
        // Forty-one horizontal lines run from y = 822 down to y = 22, each labelled with its
        // distance from the top and its y value; for i = 3 the line is at y = 762 and reads "60:
        // 762".
        for (int i = 0; i < 41; i++) {
            contents.setNonStrokingColor(myGrey);
            contents.setStrokingColor(myGrey);
            contents.moveTo(5, 822 - i * 20);
            contents.lineTo(590, 822 - i * 20);
            contents.stroke();
            contents.beginText();
            contents.setFont(fontHelvetica, 7);
            contents.newLineAtOffset(40, 822 - i * 20);
            contents.showText(Integer.toString(i * 20) + ": " + Integer.toString(822 - i * 20));
            contents.endText();
        }
        // Thirty vertical lines run from x = 595 down to x = 15, and their labels step upward
        // diagonally; for i = 2 the line is at x = 555 and its label "40: 555" sits at y = 45.
        for (int i = 0; i < 30; i++) {
            contents.setNonStrokingColor(myGrey);
            contents.setStrokingColor(myGrey);
            contents.moveTo(595 - i * 20, 5);
            contents.lineTo(595 - i * 20, 817);
            contents.stroke();
            contents.beginText();
            contents.setFont(fontHelvetica, 7);
            contents.newLineAtOffset(595 - i * 20, 5 + i * 20);
            contents.showText(Integer.toString(i * 20) + ": " + Integer.toString(595 - i * 20));
            contents.endText();
        }
    }

    /**
     * The fontSizeFooter parameter hides the class constant of the same name, so the caller picks
     * the size.
     */
    protected void writeFooter(float pageWidth, PDPageContentStreamWrapper content, int fontSizeFooter, int pageNo, PDFont font) throws IOException {
        //footer
        content.setNonStrokingColor(Color.BLACK);
        // The rule runs at y = 25 with a 30-point inset at each end; on A4, about 595 points wide,
        // it stops near x = 565.
        content.moveTo(30, 25);
        content.lineTo(pageWidth - 30, 25);
        content.stroke();
        content.setFont(font, fontSizeFooter);
        content.beginText();
        // The notice starts at x = 380 on the right side of the footer, and the page number below
        // starts at x = 45 on the left.
        content.newLineAtOffset(380, 15);
        content.showText("Printed with TRSuite by www.vendor.example");
        content.endText();

        content.beginText();
        content.newLineAtOffset(45, 15);
        content.showText("page " + pageNo);
        content.endText();

    }
}
