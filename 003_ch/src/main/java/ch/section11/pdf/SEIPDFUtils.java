/*
 * Builds and checks the PDFs of an SEI information package with PDFBox. merge appends the source
 * PDFs one after another into a new document and records the 0-based index where each one starts.
 * If asked, it passes those indexes to insertTableOfContents, which puts a summary page in front
 * and bookmarks each document. setOCRPageNumbers stamps "n / total" centred near the foot of every
 * page of an existing file, and validatePDFA_1b collects each failed PDF/A-1b rule of a file as a
 * message. All three report an IOException by adding a line to the caller's errors list and
 * returning false, so none of them throws one.
 */
package ch.section11.pdf;

import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.sei.DocumentType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType3Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.cos.COSName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PDF work of the SEI information package: merging the documents of an account (with a table of
 * contents), numbering the pages and checking documents for PDF/A-1b.
 */
public class SEIPDFUtils {

	private static final Logger logger = LoggerFactory.getLogger(SEIPDFUtils.class);

	/**
	 * Class-path resources without a leading slash, so Class.getResourceAsStream resolves them
	 * under this class's package; if a file is missing, loadFont throws an IOException.
	 */
	private static final String FONT = "roboto/ROBOTO-REGULAR.TTF";
	private static final String FONT_BOLD = "roboto/ROBOTOCONDENSED-BOLD.TTF";

	/**
	 * The declaration is found in either form: as element text, where the part element holds 1
	 * with optional spaces, or as an attribute pdfaid:part="1" with single or double quotes;
	 * conformance accepts only an upper-case A or B.
	 */
	private static final Pattern PDFA_PART_1 = Pattern.compile("pdfaid:part(>\\s*1\\s*<|\\s*=\\s*[\"']1[\"'])");
	private static final Pattern PDFA_CONFORMANCE = Pattern.compile("pdfaid:conformance(>\\s*[AB]\\s*<|\\s*=\\s*[\"'][AB][\"'])");

	/**
	 * Merges the sources (one per document of docs, same order) into dir/fileName. With createTOC
	 * a first page lists reporting FI, account, period and the documents with their first page;
	 * every document also gets a bookmark.
	 */
	public boolean merge(List<InputStream> sources, List<DocumentType> docs, String dir, String fileName, String title,
			String creator, String subject, boolean createTOC, CorrectableReportOrganisationType reportingFI,
			CorrectableAccountReportType acctRep, String reportingPeriod, List<String> errors) {
		File target = new File(dir, fileName);
		try (PDDocument merged = new PDDocument()) {
			PDFMergerUtility merger = new PDFMergerUtility();
			List<Integer> firstPages = new ArrayList<>();
			// firstPages.get(i) is where source i starts before the table of contents is added, so
			// sources of 3 and 2 pages give [0, 3]; docs must be in the same order as sources for
			// names and pages to pair up.
			for (InputStream source : sources) {
				firstPages.add(merged.getNumberOfPages());
				// Each source is parsed with temp-file buffering instead of main memory and is
				// closed as soon as its pages are appended.
				try (PDDocument part = PDDocument.load(source, MemoryUsageSetting.setupTempFileOnly())) {
					merger.appendDocument(merged, part);
				}
			}
			// This runs only after every source is appended, because the printed page numbers and
			// the bookmark bounds need the final page count.
			if (createTOC) {
				insertTableOfContents(merged, docs, firstPages, title, reportingFI, acctRep, reportingPeriod);
			}
			PDDocumentInformation info = merged.getDocumentInformation();
			info.setTitle(title);
			info.setCreator(creator);
			info.setSubject(subject);
			info.setCreationDate(Calendar.getInstance());
			// Creates the target directory if it does not exist yet.
			target.getParentFile().mkdirs();
			merged.save(target);
			return true;
		} catch (IOException e) {
			logger.error("Cannot merge the documents into {}", target, e);
			errors.add("Cannot merge the PDF documents into " + target.getName() + ": " + e.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * The summary page is drawn on its own and then inserted as page 1, which pushes every
	 * document back one page, so both the printed numbers and the bookmark targets add 1 to the
	 * recorded start indexes.
	 */
	private void insertTableOfContents(PDDocument doc, List<DocumentType> docs, List<Integer> firstPages, String title,
			CorrectableReportOrganisationType reportingFI, CorrectableAccountReportType acctRep, String reportingPeriod)
			throws IOException {
		// A4 is 595 x 842 points with the origin at the bottom left, so y starts near the top at
		// 780 and decreases with each line.
		PDPage tocPage = new PDPage(PDRectangle.A4);
		PDFont font = loadFont(doc, FONT);
		PDFont bold = loadFont(doc, FONT_BOLD);
		List<String[]> lines = new ArrayList<>();
		lines.add(new String[] { "Reporting FI:", reportingFiName(reportingFI) });
		lines.add(new String[] { "Account:", accountNumber(acctRep) });
		lines.add(new String[] { "Reporting period:", Objects.toString(reportingPeriod, "") });
		try (PDPageContentStream content = new PDPageContentStream(doc, tocPage)) {
			float y = 780;
			text(content, bold, 14, 50, y, Objects.toString(title, ""));
			y -= 30;
			for (String[] line : lines) {
				text(content, bold, 10, 50, y, line[0]);
				text(content, font, 10, 160, y, line[1]);
				y -= 16;
			}
			y -= 14;
			text(content, bold, 10, 50, y, "Documents");
			y -= 18;
			// Only indexes present in both lists are listed, so extra documents or extra sources
			// are left out without an error.
			for (int i = 0; i < docs.size() && i < firstPages.size(); i++) {
				// the table of contents is page 1, so the documents start one page later
				text(content, font, 10, 50, y, documentName(docs.get(i)));
				// The index is 0-based, so a document starting at index 3 is printed as page 5: 3
				// + 1 for counting from 1, and + 1 for this page.
				text(content, font, 10, 500, y, Integer.toString(firstPages.get(i) + 2));
				y -= 16;
			}
		}
		// If the sources added no pages there is nothing to insert before, so the summary page
		// becomes the only page.
		if (doc.getNumberOfPages() > 0) {
			doc.getPages().insertBefore(tocPage, doc.getPage(0));
		} else {
			doc.addPage(tocPage);
		}

		// A new outline replaces any outline the merge carried over, so the result holds only the
		// bookmarks made here.
		PDDocumentOutline outline = new PDDocumentOutline();
		doc.getDocumentCatalog().setDocumentOutline(outline);
		for (int i = 0; i < docs.size() && i < firstPages.size(); i++) {
			// The bounds test skips a trailing source that added no pages: sources of 3, 2 and 0
			// pages give [0, 3, 5] and a 6-page result, and 5 + 1 < 6 fails for the last one.
			if (firstPages.get(i) + 1 < doc.getNumberOfPages()) {
				PDOutlineItem item = new PDOutlineItem();
				item.setTitle(documentName(docs.get(i)));
				item.setDestination(doc.getPage(firstPages.get(i) + 1));
				outline.addLast(item);
			}
		}
	}

	/**
	 * Writes "page n / total" at the foot of every page of in and saves the result as out.
	 */
	public boolean setOCRPageNumbers(String in, String out, List<String> errors) {
		try (PDDocument doc = PDDocument.load(new File(in))) {
			// The font is loaded once and embedded in this document only.
			PDFont font = loadFont(doc, FONT);
			int total = doc.getNumberOfPages();
			int n = 1;
			for (PDPage page : doc.getPages()) {
				PDRectangle box = page.getMediaBox();
				// n counts from 1 and is incremented after use, so the third of twelve pages reads
				// "3 / 12".
				String number = n++ + " / " + total;
				// getStringWidth is in thousandths of the font size, so at size 10 a width of 2500
				// units is 25 points, and on an A4 page the text starts at (595 - 25) / 2 = 297.5.
				float width = font.getStringWidth(number) / 1000 * 10;
				// APPEND keeps the page's existing content; the last true resets the graphics
				// state first, so a transformation left by that content cannot move or scale the
				// number.
				try (PDPageContentStream content = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND,
						true, true)) {
					text(content, font, 10, box.getLowerLeftX() + (box.getWidth() - width) / 2, box.getLowerLeftY() + 20, number);
				}
			}
			doc.save(new File(out));
			return true;
		} catch (IOException e) {
			logger.error("Cannot number the pages of {}", in, e);
			errors.add("Cannot number the pages of " + new File(in).getName() + ": " + e.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * Checks the basic PDF/A-1b requirements: not encrypted, XMP metadata declaring PDF/A part 1
	 * (conformance A or B), an output intent, and all page fonts embedded. Each failed rule adds
	 * one message.
	 */
	public boolean validatePDFA_1b(File pdf, List<String> errors) {
		// Reasons are collected here and copied at the end, so the rules checked before a read
		// failure still report.
		List<String> found = new ArrayList<>();
		try (PDDocument doc = PDDocument.load(pdf)) {
			if (doc.isEncrypted()) {
				found.add("the document is encrypted");
			}
			PDMetadata metadata = doc.getDocumentCatalog().getMetadata();
			// Without metadata no pdfaid declaration can match, so the part and conformance rule
			// fails.
			String xmp = "";
			if (Objects.nonNull(metadata)) {
				try (InputStream in = metadata.exportXMPMetadata()) {
					xmp = new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
				}
			}
			// One message covers both patterns: part 1 with conformance U fails the same way as
			// part 2 with conformance B.
			if (!PDFA_PART_1.matcher(xmp).find() || !PDFA_CONFORMANCE.matcher(xmp).find()) {
				found.add("the XMP metadata does not declare PDF/A-1 (pdfaid:part 1, conformance A or B)");
			}
			if (doc.getDocumentCatalog().getOutputIntents().isEmpty()) {
				found.add("no output intent (colour profile)");
			}
			int pageNo = 1;
			for (PDPage page : doc.getPages()) {
				PDResources resources = page.getResources();
				if (Objects.nonNull(resources)) {
					// Type 3 fonts are built from glyph procedures inside the file, so they are
					// not tested for embedding; a font that is not embedded and is used on several
					// pages gives one message per page.
					for (COSName name : resources.getFontNames()) {
						PDFont font = resources.getFont(name);
						if (Objects.nonNull(font) && !(font instanceof PDType3Font) && !font.isEmbedded()) {
							found.add("font " + font.getName() + " on page " + pageNo + " is not embedded");
						}
					}
				}
				pageNo++;
			}
		} catch (IOException e) {
			found.add("cannot be read as PDF (" + e.getLocalizedMessage() + ")");
		}
		for (String reason : found) {
			errors.add(pdf.getName() + " is not PDF/A-1b: " + reason);
		}
		return found.isEmpty();
	}

	/**
	 * The resource is resolved relative to this class and embedded into doc as a Type 0 font; the
	 * stream is closed here after the font has read it.
	 */
	private PDFont loadFont(PDDocument doc, String resource) throws IOException {
		try (InputStream in = SEIPDFUtils.class.getResourceAsStream(resource)) {
			if (Objects.isNull(in)) {
				throw new IOException("Font not found: " + resource);
			}
			return PDType0Font.load(doc, in);
		}
	}

	/**
	 * Each call writes a complete text object at absolute coordinates, so calls can come in any
	 * order on one content stream.
	 */
	private static void text(PDPageContentStream content, PDFont font, float size, float x, float y, String text)
			throws IOException {
		content.beginText();
		content.setFont(font, size);
		content.newLineAtOffset(x, y);
		content.showText(text);
		content.endText();
	}

	private static String documentName(DocumentType doc) {
		// Shows only the last path element; a null document or a null path gives an empty name.
		return Objects.isNull(doc) || Objects.isNull(doc.getDocPath()) ? "" : new File(doc.getDocPath()).getName();
	}

	private static String reportingFiName(CorrectableReportOrganisationType reportingFI) {
		// Uses only the first name entry; a null organisation, an empty name list or a null first
		// entry gives an empty string.
		if (Objects.isNull(reportingFI) || reportingFI.getName().isEmpty() || Objects.isNull(reportingFI.getName().get(0))) {
			return "";
		}
		return Objects.toString(reportingFI.getName().get(0).getValue(), "");
	}

	private static String accountNumber(CorrectableAccountReportType acctRep) {
		if (Objects.isNull(acctRep) || Objects.isNull(acctRep.getAccountNumber())) {
			return "";
		}
		return Objects.toString(acctRep.getAccountNumber().getValue(), "");
	}
}
