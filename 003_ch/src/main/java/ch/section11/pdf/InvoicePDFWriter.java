/*
 * Fills PDF templates with invoice data using PDFBox. main loads an invoice template, appends a
 * content stream to its first page and calls the print helpers to place the invoice number,
 * addresses, item table and totals at fixed coordinates before saving. A second template page
 * receives a payment slip through printESR along with document information, and the saved invoice
 * file is then signed into a sibling file through CreateVisibleSignature2 with a PKCS12 keystore.
 * Every helper draws onto a stream owned by the caller, so the caller must close that stream
 * before saving. Coordinates are PDF points from the lower-left corner, so larger y values sit
 * higher on the page.
 */
package ch.section11.pdf;

import ch.section11.tr.pdf.signature.CreateVisibleSignature2;
import ch.section11.tr.util.Utils;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;
import java.util.Optional;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

public class InvoicePDFWriter {

	/**
	 * Runs the whole pipeline with sample data. An IOException from the invoice step propagates
	 * out of main, while one from the slip step is only printed, and the signing step still runs
	 * afterwards.
	 */
	public static void main(final String[] args)
			throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException, UnrecoverableKeyException {
		
		final String OUTPUT_DIR = "H:\\TMP\\invoice\\";

		final File file = new File("H:\\TMP\\invoice\\EmptyPage.pdf");
		final File fileESR = new File("H:\\TMP\\invoice\\EmptyPageESR.pdf");
		final InvoicePDFWriter writer = new InvoicePDFWriter();

		PDRectangle.A4.getWidth();
		
		// Font streams are classpath resources resolved relative to this class's package;
		// getResourceAsStream returns null when a resource is absent.
		final InputStream fnt_stream_bold = writer.getClass().getResourceAsStream("arial/arialbd.ttf");
		final InputStream fnt_stream = writer.getClass().getResourceAsStream("arial/arial.ttf");
		final InputStream fnt_stream_unicode = writer.getClass().getResourceAsStream("uni/CODE2000.TTF");
		final InputStream fnt_OCRA = writer.getClass().getResourceAsStream("arial/arial.ttf");

		final InvoiceItem item1 = new InvoiceItem("Module FATCA Group Request", 1, new BigDecimal("399.60"),
				Optional.empty());
		final InvoiceItem item2 = new InvoiceItem("Module FATCA Group Request", 3, new BigDecimal("399.60"),
				Optional.of("inlcluding 1-year premium support"));
		final InvoiceItem item3 = new InvoiceItem("Module FATCA Group Request", 4, new BigDecimal("399.60"),
				Optional.empty());
		final InvoiceItem item4 = new InvoiceItem("Module FATCA Group Request", 5, new BigDecimal("399.60"),
				Optional.empty());
		final InvoiceItem item5 = new InvoiceItem("Discount", -1, new BigDecimal("399.60"),
				Optional.empty());
		
		// The template supplies the static layout; everything below only adds text and shapes on
		// its first page.
		try (PDDocument document = PDDocument.load(new File(OUTPUT_DIR + "Invoice_Template.pdf"))) {
			final PDFont fontBold = PDType0Font.load(document, fnt_stream_bold);
			final PDFont font = PDType0Font.load(document, fnt_stream);
			PDType0Font.load(document, fnt_stream_unicode);

			final PDPage page = document.getPage(0);

			// APPEND keeps the template's existing page content beneath the new drawing, and the
			// final false leaves the appended stream uncompressed.
			final PDPageContentStream contents = new PDPageContentStream(document, page,
					PDPageContentStream.AppendMode.APPEND, false);

			writer.printInvoiceNo(contents, 9, font, "020190095");

			writer.printShippingAddress(contents, 53, 10, font, "Company Name AG", "Comany Street, 1443ff",
					"PLZ Company Citry", "Country");
			writer.printShippingAddress(contents, 251, 10, font, "Billing Company Name AG", "BillingComany Street, 1443ff",
					"PLZ Company Citry", "Billing Country");
			
			writer.printInvoiceHeader(contents, 10, fontBold);

			// The varargs items are printed in the order given, so a repeated item produces a
			// repeated row; with seven items the rows run from y 500 down to 500 - 6 * 31 = 314.
			writer.printInvoiceContent(contents, 10, font, Locale.US, item1, item2, item3, item4, item3, item4, item5);

			// Total and tax rate are passed separately and the foot derives tax and balance
			// itself: 5145.259 at 7.7 gives a tax of 396.184943, shown as $396.18 with Locale.US,
			// and a balance shown as $5,541.44.
			writer.printInvoiceFoot(contents, 9, fontBold, font, Locale.US, new BigDecimal("5145.259"), new BigDecimal("7.7"));

			// The stream must be closed before save so that its operators are written into the
			// page.
			contents.close();

			document.save(file);
		} catch (final IOException ioEx) {
			throw ioEx;
		}

		try (PDDocument document = PDDocument.load(new File(OUTPUT_DIR + "RMA-background_ESR.pdf"))) {
			final PDFont fontOCRA = PDType0Font.load(document, fnt_OCRA);
			final InputStream fnt_stream3 = writer.getClass().getResourceAsStream("segoe/segoeuil.ttf");
			final PDFont font = PDType0Font.load(document, fnt_stream3);

			final PDPage page = document.getPage(0);

			final PDPageContentStream contents = new PDPageContentStream(document, page,
					PDPageContentStream.AppendMode.APPEND, false);

			// The slip values are strings because printESR concatenates and measures them as text;
			// amount and decAmount hold the whole and fractional parts separately.
			final String teilnehmer = "01-123456-7";
			final String invoiceNo = "02020 0102";
			final String refPrefix = "11 00595 11100 00000";
			final String amount = "929";
			final String decAmount = "36";
			final String type = "01";

			final String name = "Sample Customer AG";
			final String street = "Samplestrasse 1";
			final String city = "CH-0000 Sampletown";

			writer.printESR(contents, 10, fontOCRA, font, Locale.GERMAN, teilnehmer, invoiceNo, refPrefix, amount,
					decAmount, type, name, street, city);

			// create a new PDF document information instance
			final PDDocumentInformation docInf = new PDDocumentInformation();
			docInf.setAuthor("Example IT Services");
			docInf.setCreationDate(Calendar.getInstance());
			docInf.setProducer("TRSuite");
			document.setDocumentInformation(docInf);

			contents.close();

			document.save(fileESR);
		} catch (final IOException ioEx) {
			ioEx.printStackTrace();
		}

		// The same character array opens the keystore and, as a clone, is handed to the signer.
		final File ksFile = new File("C:\\certs\\Example-Services.pfx");
		final KeyStore keystore = KeyStore.getInstance("PKCS12");

		final char[] pin = "<keystore-password>".toCharArray();
		keystore.load(new FileInputStream(ksFile), pin);

		final boolean externalSig = false;
		// Signing works on the invoice file saved above, not on the slip file.
		final File documentFile = file;
		{
			final CreateVisibleSignature2 signing = new CreateVisibleSignature2(keystore, pin.clone());

			String name = documentFile.getName();
			// The extension is cut at the last dot, so EmptyPage.pdf yields EmptyPage_signed.pdf
			// in the same directory; a name without a dot makes lastIndexOf return -1 and
			// substring throw.
			final String substring = name.substring(0, name.lastIndexOf('.'));

			final File signedDocumentFile = new File(documentFile.getParent(), substring + "_signed.pdf");

			signing.setExternalSigning(externalSig);

			// Position and size, 140 by 40, passed to signPDF for the visible signature.
			final Rectangle2D humanRect = new Rectangle2D.Float(400, 620, 140, 40);

			signing.signPDF(documentFile, signedDocumentFile, humanRect, null, "Signature");

		}
	}

	/**
	 * Draws a payment slip onto an open stream: the fixed address blocks twice side by side at x
	 * 10 and 185, then the reference number, the amounts, a coded line and the payer address
	 * twice. The reference number is built once and reused in three places.
	 */
	private void printESR(final PDPageContentStream content, final int fontSize, final PDFont font, final PDFont font2, final Locale locale,
			final String teilnehmer, final String invoicNo, final String refPrefix, final String amount, final String decimalAmount,
			final String type, final String name, final String street, final String city) throws IOException {

		content.setNonStrokingColor(Color.BLACK);
		content.setFont(font, fontSize);

		// registration number
		content.beginText();
		// teilnehmer is printed at two x positions on the same baseline, once for each half of the
		// slip.
		content.newLineAtOffset(250, 171);
		content.showText(teilnehmer);
		content.endText();

		content.beginText();
		content.newLineAtOffset(76, 171);
		content.showText(teilnehmer);
		content.endText();

		// Address blocks use the second font one point smaller; the first font is restored before
		// the amounts are drawn.
		content.setFont(font2, fontSize - 1);
		// roll address
		content.beginText();
		content.newLineAtOffset(10, 271);
		content.showText("Z\u00fcrcher Kantonalbank");
		content.endText();
		content.beginText();
		content.newLineAtOffset(10, 261);
		content.showText("Postfach");
		content.endText();
		content.beginText();
		content.newLineAtOffset(10, 251);
		content.showText("8010 Z\u00fcrich");
		content.endText();
		content.beginText();
		content.newLineAtOffset(185, 271);
		content.showText("Z\u00fcrcher Kantonalbank");
		content.endText();
		content.beginText();
		content.newLineAtOffset(185, 261);
		content.showText("Postfach");
		content.endText();
		content.beginText();
		content.newLineAtOffset(185, 251);
		content.showText("8010 Z\u00fcrich");
		content.endText();

		// sender address
		content.beginText();
		content.newLineAtOffset(10, 230);
		content.showText("Example IT Services");
		content.endText();
		content.beginText();
		content.newLineAtOffset(10, 220);
		content.showText("Examplestrasse 10");
		content.endText();
		content.beginText();
		content.newLineAtOffset(10, 210);
		content.showText("CH-0000 Exampletown");
		content.endText();
		content.beginText();
		content.newLineAtOffset(185, 230);
		content.showText("Example IT Services");
		content.endText();
		content.beginText();
		content.newLineAtOffset(185, 220);
		content.showText("Examplestrasse 10");
		content.endText();
		content.beginText();
		content.newLineAtOffset(185, 210);
		content.showText("CH-0000 Exampletown");
		content.endText();

		content.beginText();
		content.newLineAtOffset(10, 122);
		// If Utils.mod10 throws, the stack trace is printed and the literal ERROR stays in the
		// reference and coded line instead of aborting the slip.
		String mod10 = "ERROR";
		try {
			// Spaces are stripped from both parts first, so with the sample values the helper
			// receives 11005951110000000 followed by 020200102, while refNo keeps the spaced form.
			mod10 = Utils.mod10(refPrefix.replaceAll(" ", "") + invoicNo.trim().replaceAll(" ", ""));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// The mod10 result follows invoicNo directly, with no space before it.
		final String refNo = refPrefix + " " + invoicNo + mod10;
		content.showText(refNo);
		content.endText();

		content.setFont(font, fontSize);

		content.beginText();
		content.newLineAtOffset(140, 147);
		content.showText(decimalAmount);
		content.endText();
		content.beginText();
		content.newLineAtOffset(312, 147);
		content.showText(decimalAmount);
		content.endText();

		// getStringWidth is in thousandths of an em, so dividing by 1000 and scaling by fontSize
		// gives points; subtracting that from 115 and 287 right-aligns the whole part against the
		// decimals printed at 140 and 312.
		final float textWidth = font.getStringWidth(amount) / 1000 * fontSize;
		content.beginText();
		content.newLineAtOffset(115 - textWidth, 147);
		content.showText(amount);
		content.endText();
		content.beginText();
		content.newLineAtOffset(287 - textWidth, 147);
		content.showText(amount);
		content.endText();

		// ref
		content.beginText();
		content.newLineAtOffset(360, 195);
		content.showText(refNo);
		content.endText();

		// Whole and decimal digits are joined without a separator, so 929 and 36 give 92936, which
		// is handed to the helper with width 10.
		final String totalAmount = Utils.getNumberAsStringWithLeadingZeros(amount + decimalAmount, 10);

		String amountMod = "ERROR";
		try {
			amountMod = Utils.mod10(type + totalAmount);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		content.beginText();
		content.newLineAtOffset(200, 45);
		// The coded line joins type, the padded amount and its mod10 value, then refNo without
		// spaces and teilnehmer without hyphens (011234567 for the sample), separated by the > and
		// + characters.
		content.showText(type + totalAmount + amountMod + ">" + refNo.replaceAll(" ", "") + "+ "
				+ teilnehmer.replaceAll("-", "") + ">");
		content.endText();

		int offsetAdd = 350;
		int yOffset = 135;
		content.beginText();
		content.newLineAtOffset(offsetAdd , yOffset);
		content.showText(name);
		content.endText();
		content.beginText();
		content.newLineAtOffset(offsetAdd , yOffset - 11);
		content.showText(street);
		content.endText();
		content.beginText();
		content.newLineAtOffset(offsetAdd , yOffset - 22);
		content.showText(city);
		content.endText();

		int offset = 15;
		int yOffset2 = 100;
		content.beginText();
		content.newLineAtOffset(offset, yOffset2);
		content.showText(name);
		content.endText();
		content.beginText();
		content.newLineAtOffset(offset, yOffset2 - 11);
		content.showText(street);
		content.endText();
		content.beginText();
		content.newLineAtOffset(offset, yOffset2 - 22);
		content.showText(city);
		content.endText();
	}

	/**
	 * Print the items listed in the method parameter <code>InvoiceItem</code>
	 * 
	 * @param content
	 * @param fontSize
	 * @param font
	 * @param locale
	 * @param invoiceItems
	 * @throws IOException
	 */
	private void printInvoiceContent(final PDPageContentStream content, final int fontSize, final PDFont font, final Locale locale,
			final InvoiceItem... invoiceItems) throws IOException {

		// Rows start at y 500 and move 31 points down per item, which leaves room for the smaller
		// sub-description 10 points below each main line; for i = 2 the row sits at 438 and its
		// sub-description at 428.
		final int feed = 31;
		final float offset = 500;

		content.setNonStrokingColor(Color.BLACK);
		
		int i = 0;
		for (final InvoiceItem item : invoiceItems) {
			// The font is set again on every pass because the sub-description step at the end of
			// the loop shrinks it by 4.
			content.setFont(font, fontSize);
			content.beginText();
			content.newLineAtOffset(53, offset - i * feed);
			// The position column shows the zero-based loop index, so the first row is numbered 0.
			content.showText(Integer.toString(i));
			content.endText();

			content.beginText();
			content.newLineAtOffset(80, offset - i * feed);
			content.showText(item.getDescription());
			content.endText();

			// The locale's currency pattern formats the price, so Locale.US gives a dollar sign
			// and two decimals; the text is right-aligned at x 410 by subtracting its rendered
			// width.
			String unitPrice = NumberFormat.getCurrencyInstance(locale).format(item.getUnitPrice());
			float textWidth = font.getStringWidth(unitPrice) / 1000 * fontSize;
			content.beginText();
			content.newLineAtOffset(410 - textWidth, offset - i * feed);
			content.showText(unitPrice);
			content.endText();

			content.beginText();
			content.newLineAtOffset(450, offset - i * feed);
			content.showText(Integer.toString(item.getQuantity()));
			content.endText();

			String totalPrice = NumberFormat.getCurrencyInstance(locale).format(item.getTotalPrice());
			textWidth = font.getStringWidth(totalPrice) / 1000 * fontSize;
			content.beginText();
			// Line totals are right-aligned at x 540, the same edge that the foot uses for its
			// amounts.
			content.newLineAtOffset(540 - textWidth, offset - i * feed);
			content.showText(totalPrice);
			content.endText();

			// print sub description
			content.setFont(font, fontSize - 4);
			content.beginText();
			content.newLineAtOffset(80, offset - i * feed - 10);
			// An empty Optional prints an empty string, so rows without a sub-description still
			// emit a text block.
			content.showText(item.getSubDescription().orElse(""));
			content.endText();

			i++;
		}
	}

	/**
	 * Draws the gray heading band from y 516 to 531 across x 47 to 553 with a thin rule on each
	 * edge, then the column labels on baseline 520, 20 points above the first row printed by
	 * printInvoiceContent.
	 */
	private void printInvoiceHeader(final PDPageContentStream content, final float fontSize, final PDFont font) throws IOException {

		final int offset = 520;
		
		// The fill comes first so that the rules and the labels are painted on top of it.
		content.setNonStrokingColor(Color.LIGHT_GRAY);
		content.addRect(47, offset - 4, 506, 15);
		content.fill();

		content.setNonStrokingColor(Color.BLACK);
		content.setLineWidth(0.5f);

		content.moveTo(47, offset + 11);
		content.lineTo(553, offset + 11);
		content.stroke();

		content.moveTo(47, offset - 4);
		content.lineTo(553, offset - 4);
		content.stroke();

		content.setFont(font, fontSize);
		
		content.beginText();
		content.newLineAtOffset(53, offset);
		content.showText("Pos");
		content.endText();

		content.beginText();
		content.newLineAtOffset(80, offset);
		content.showText("Product / Description");
		content.endText();

		content.beginText();
		content.newLineAtOffset(380, offset);
		content.showText("Price");
		content.endText();

		content.beginText();
		content.newLineAtOffset(435, offset);
		content.showText("Quantity");
		content.endText();

		content.beginText();
		content.newLineAtOffset(505, offset);
		content.showText("Subtotal");
		content.endText();
	}

	/**
	 * Prints each line at x offset, starting at y 608 and moving 15 points lower per line; main
	 * calls it at x 53 and x 251 so the two blocks sit side by side, each fourth line landing at y
	 * 563.
	 */
	private void printShippingAddress(final PDPageContentStream content, final float offset, final float fontSize, final PDFont font, final String... lines)
			throws IOException {

		int i = 0;
		final int feed = 15;
		content.setNonStrokingColor(Color.BLACK);
		content.setFont(font, fontSize);
		for (final String string : lines) {
			content.beginText();
			content.newLineAtOffset(offset, 608 - i * feed);
			content.showText(string);
			content.endText();
			i++;
		}
	}

	/**
	 * Draws the totals block: the subtotal row at y 280 and the tax row at 266, framed by rules
	 * from x 350, and a gray balance band from y 246 to 261 across the full table width. Tax is
	 * total times rate divided by 100 and the balance adds it to total; the exact values go to the
	 * currency formatter, which does the rounding.
	 */
	private void printInvoiceFoot(final PDPageContentStream content, final float fontSize, final PDFont font, final PDFont smallfont, final Locale locale,
			final BigDecimal total, final BigDecimal tax) throws IOException {

		final int offset = 280;

		content.setNonStrokingColor(Color.LIGHT_GRAY);
		content.addRect(47, offset - 34, 506, 15);
		content.fill();

		content.setNonStrokingColor(Color.BLACK);
		content.setLineWidth(0.5f);

		content.moveTo(350, offset + 11);
		content.lineTo(553, offset + 11);
		content.stroke();

		content.moveTo(350, offset - 4);
		content.lineTo(553, offset - 4);
		content.stroke();

		content.moveTo(47, offset - 19);
		content.lineTo(553, offset - 19);
		content.stroke();

		content.moveTo(47, offset - 34);
		content.lineTo(553, offset - 34);
		content.stroke();

		content.setFont(smallfont, fontSize);
		content.beginText();
		content.newLineAtOffset(380, offset);
		content.showText("Subtotal");
		content.endText();

		content.beginText();
		content.newLineAtOffset(380, offset - 14);
		// The rate is printed through BigDecimal.toString, so 7.7 appears as Tax 7.7%.
		content.showText("Tax " + tax + "%");
		content.endText();

		// Division by 100 always has a terminating result, so BigDecimal.divide without a scale
		// cannot throw here.
		String taxValue = NumberFormat.getCurrencyInstance(locale).format(total.multiply(tax).divide(new BigDecimal("100")));
		float textWidth = smallfont.getStringWidth(taxValue) / 1000 * fontSize;
		content.beginText();
		content.newLineAtOffset(540 - textWidth, offset - 14);
		content.showText(taxValue);
		content.endText();

		String subtotalPrice = NumberFormat.getCurrencyInstance(locale).format(total);
		textWidth = smallfont.getStringWidth(subtotalPrice) / 1000 * fontSize;
		content.beginText();
		content.newLineAtOffset(540 - textWidth, offset);
		content.showText(subtotalPrice);
		content.endText();

		content.setFont(font, fontSize);
		content.beginText();
		content.newLineAtOffset(380, offset - 30);
		content.showText("BALANCE DUE:");
		content.endText();

		String totalPrice = NumberFormat.getCurrencyInstance(locale)
				.format(total.add(total.multiply(tax).divide(new BigDecimal("100"))));
		textWidth = font.getStringWidth(totalPrice) / 1000 * fontSize;
		content.beginText();
		content.newLineAtOffset(540 - textWidth, offset - 30);
		content.showText(totalPrice);
		content.endText();
		
		//Payment Terms
		LocalDate nowDate = LocalDate.now().plusDays(30);
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		String dateTxt = nowDate.format(formatter);

		content.setFont(smallfont, fontSize - 2);
		content.beginText();
		
		content.newLineAtOffset(50, offset - 44);
		content.showText("Due Date: " + dateTxt);
		content.endText();
	}

	/**
	 * Writes the invoice number and today's date in yyyy-MM-dd on one line, the fixed Customer-ID
	 * and Reference labels at x 115 below the number, and the fixed payment-method words at x 458.
	 */
	private void printInvoiceNo(final PDPageContentStream content, final float fontSize, final PDFont font, final String invoiceNo)
			throws IOException {

		final int offset = 115;

		content.setNonStrokingColor(Color.BLACK);
		content.setFont(font, fontSize);
		content.beginText();
		content.newLineAtOffset(offset, 691);
		content.showText(invoiceNo);
		content.endText();

		content.beginText();
		// This second copy of the number uses size 10 whatever fontSize is and sits low on the
		// page; fontSize is restored right after it.
		content.setFont(font, 10);
		content.newLineAtOffset(172, 170);
		content.showText(invoiceNo);
		content.endText();

		content.setFont(font, fontSize);

		content.beginText();
		content.newLineAtOffset(405, 691);
		LocalDate nowDate = LocalDate.now();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		String dateTxt = nowDate.format(formatter);
		content.showText(dateTxt);
		content.endText();

		content.beginText();
		content.newLineAtOffset(offset, 677);
		content.showText("Customer-ID");
		content.endText();
		content.beginText();
		content.newLineAtOffset(offset, 663);
		content.showText("Reference");
		content.endText();

		content.beginText();
		content.newLineAtOffset(458, 610);
		content.showText("electronical");
		content.endText();
		content.beginText();
		content.newLineAtOffset(458, 566);
		content.showText("wire transfer");
		content.endText();
	}

	/**
	 * Draws a rule across the page at y 25 with a 30-point margin on each side, and puts the page
	 * number and a closing line below it at y 15; only the rule follows pageWidth, while the text
	 * positions are fixed.
	 */
	protected void writeFooter(final float pageWidth, final PDPageContentStream content, final int fontSizeFooter, final int pageNo,
			final PDFont font) throws IOException {

		content.setNonStrokingColor(Color.BLACK);
		content.moveTo(30.0f, 25.0f);
		content.lineTo(pageWidth - 30.0f, 25.0f);
		content.stroke();

		content.setFont(font, fontSizeFooter);

		content.beginText();
		content.newLineAtOffset(380.0f, 15.0f);
		content.showText("Thank you for your business");
		content.endText();

		content.beginText();
		content.newLineAtOffset(45.0f, 15.0f);
		content.showText("page " + pageNo);
		content.endText();

	}

	/**
	 * Overlays a light gray measuring grid: 41 horizontal lines every 20 points from y 822 down to
	 * 22, each labelled with its distance from the top line and its y value, and 30 vertical lines
	 * from x 595 down to 15. For i = 3 the horizontal label reads 60: 762.
	 */
	private void printCaro(final PDPageContentStream contents, final int fontSizeFooter, final PDFont font) throws IOException {
		final Color myGrey = new Color(200, 200, 200);
		for (int i = 0; i < 41; i++) {
			contents.setNonStrokingColor(myGrey);
			contents.setStrokingColor(myGrey);
			contents.moveTo(5.0f, 822 - i * 20);
			contents.lineTo(590.0f, 822 - i * 20);
			contents.stroke();

			contents.beginText();
			contents.setFont(font, fontSizeFooter);
			contents.newLineAtOffset(40, 822 - i * 20);
			final String p = Integer.toString(i * 20) + ": " + Integer.toString(822 - i * 20);
			contents.showText(p);
			contents.endText();
		}

		for (int i = 0; i < 30; i++) {
			contents.setNonStrokingColor(myGrey);
			contents.setStrokingColor(myGrey);
			contents.moveTo(595 - i * 20, 5f);
			contents.lineTo(595 - i * 20, 817f);
			contents.stroke();

			contents.beginText();
			contents.setFont(font, fontSizeFooter);
			// Each vertical label is raised 20 points per step, so the labels run diagonally
			// upward from the lower right corner.
			contents.newLineAtOffset(595 - i * 20, 5 + i * 20);
			contents.showText(Integer.toString(i * 20) + ": " + Integer.toString(595 - i * 20));
			contents.endText();
		}
	}
}
