/*
 * Draws an invoice page and a payment slip page into a new two-page A4 document. It calls the
 * writer's print methods by name through PresenterDriver.invoke, with the argument order those
 * methods expect, then saves the file. Extracting the text afterwards checks the formatted
 * amounts, the tax line and the reference and coding lines.
 */
package ch.section11.pdf;

import static ch.section11.tr.PresenterDriver.invoke;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The invoice tool's page methods, called as its main calls them (on blank pages instead of the
 * templates of its fixed folder): the invoice with its items and totals, and the payment slip with
 * its check digits.
 */
class InvoicePDFWriterTest {

    @TempDir
    Path dir;

    @Test
    void printsInvoiceAndPaymentSlip() throws Exception {
        InvoicePDFWriter writer = new InvoicePDFWriter();
        File pdf = dir.resolve("invoice.pdf").toFile();
        try (PDDocument document = new PDDocument()) {
            // The fonts load from resources next to the writer's class. A missing resource fails
            // here, before anything is drawn.
            PDFont fontBold = PDType0Font.load(document, writer.getClass().getResourceAsStream("arial/arialbd.ttf"));
            PDFont font = PDType0Font.load(document, writer.getClass().getResourceAsStream("arial/arial.ttf"));
            PDFont fontLight = PDType0Font.load(document, writer.getClass().getResourceAsStream("segoe/segoeuil.ttf"));
            PDPage invoice = new PDPage(PDRectangle.A4);
            PDPage slip = new PDPage(PDRectangle.A4);
            document.addPage(invoice);
            document.addPage(slip);
            // APPEND mode with compression off adds a content stream to the blank page. Each
            // stream is closed before save, so its drawing is part of the saved file.
            try (PDPageContentStream contents = new PDPageContentStream(document, invoice, PDPageContentStream.AppendMode.APPEND, false)) {
                invoke(writer, "printInvoiceNo", contents, 9f, font, "020190095");
                invoke(writer, "printShippingAddress", contents, 53f, 10f, font, new String[] { "Company Name AG", "Country" });
                invoke(writer, "printInvoiceHeader", contents, 10f, fontBold);
                // The line totals are 3 × 399.60 = 1,198.80 and −1 × 399.60 = −399.60, formatted
                // as US currency.
                invoke(writer, "printInvoiceContent", contents, 10, font, Locale.US, new InvoiceItem[] {
                        new InvoiceItem("Module FATCA Group Request", 3, new BigDecimal("399.60"), Optional.of("premium support")),
                        new InvoiceItem("Discount", -1, new BigDecimal("399.60"), Optional.empty()) });
                // The foot takes its own net of 5145.259 and a rate of 7.7. Tax is 5145.259 ×
                // 0.077 ≈ 396.18, and the total is 5145.259 + 396.18 ≈ 5,541.44. These figures do
                // not depend on the items above.
                invoke(writer, "printInvoiceFoot", contents, 9f, fontBold, font, Locale.US, new BigDecimal("5145.259"), new BigDecimal("7.7"));
            }
            try (PDPageContentStream contents = new PDPageContentStream(document, slip, PDPageContentStream.AppendMode.APPEND, false)) {
                // The slip uses Locale.GERMAN, unlike the invoice. The strings are passed on
                // unchanged in the order the method declares them.
                invoke(writer, "printESR", contents, 10, font, fontLight, Locale.GERMAN, "01-123456-7", "02020 0102",
                        "11 00595 11100 00000", "929", "36", "01", "Sample Customer AG", "Samplestrasse 1", "CH-0000 Sampletown");
            }
            document.save(pdf);
        }

        try (PDDocument doc = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(doc);
            // The stripper reads both pages, so the list mixes invoice and slip text. The expected
            // reference is the given reference with the second argument appended in groups, ending
            // in one added check digit.
            for (String shown : new String[] { "020190095", "Company Name AG", "premium support", "$1,198.80", "-$399.60",
                    "Tax 7.7%", "$396.18", "$5,541.44",
                    // reference and coding line with their modulo 10 check digits
                    "11 00595 11100 00000 02020 01028", "0100000929363>110059511100000000202001028+ 011234567>" }) {
                assertTrue(text.contains(shown), shown + " not in " + text);
            }
        }
    }
}
