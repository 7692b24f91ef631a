package ch.section11.pdf;

import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaPaymentTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the FATCA customer (account holder) information PDF, delegating
 * shared page blocks to {@link FATCABasePDFWriter}.
 */
public class CustomerInfoPDFWriter extends FATCABasePDFWriter {

	private static final Logger LOGGER = LoggerFactory.getLogger(CustomerInfoPDFWriter.class);

	/**
	 * Renders the substantial owner block: the owner name and type, followed by
	 * TIN, address data and, for individuals, the birth information.
	 * @param owner
	 *            The substantial owner to render.
	 * @param contents
	 *            The page content stream wrapper to draw on.
	 * @param fontHelveticaBold
	 *            Bold font used for the section header.
	 * @param fontHelvetica
	 *            Regular font used for labels and values.
	 * @throws IOException
	 *             If the content stream cannot be written.
	 */
	private void printOwner(SubstantialOwnerType owner, PDPageContentStreamWrapper contents, PDFont fontHelveticaBold,
			PDFont fontHelvetica) throws IOException {

		// Coordinates are PDF points measured from the bottom-left corner, so a smaller y is lower
		// on the A4 page, which is about 842 points high. The owner block is anchored at y 325
		// whether or not an owner is printed.
		int line = 325;

		contents.setNonStrokingColor(Color.BLACK);
		contents.addRect(30, line - 2, 20, 12);
		contents.fill();
		contents.beginText();
		contents.newLineAtOffset(60, line);
		contents.setFont(fontHelveticaBold, 12);
		contents.showText("Owner Information");
		contents.endText();

		contents.moveTo(30, line - 2);
		contents.lineTo(575, line - 2);
		contents.stroke();

		// The label row sits 15 points under the header. With line at 325, labels are at 310, the
		// shaded value box spans 295 to 307, and the value baseline at 297 falls inside that box.
		int fi = line - 15;
		int lf = 25;
		int width = 540;

		contents.beginText();
		contents.newLineAtOffset(40, fi);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Name of owner");
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(470, fi);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Type of owner");
		contents.endText();

		String name = utils.getSubstantialOwnerName(owner);
		String type = utils.getSubstantialOwnerType(owner);

		// The shading colour col must be set before the fill and reset to black afterwards.
		// Otherwise the following text would be drawn in the shading colour.
		contents.setNonStrokingColor(col);
		contents.addRect(30, fi - 15, width, 12);
		contents.fill();

		contents.setNonStrokingColor(Color.BLACK);

		contents.beginText();
		contents.newLineAtOffset(40, fi - 13);
		contents.showUText(name, 9);
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(470, fi - 13);
		contents.showUText(type, 9);
		contents.endText();

		String giinTin = utils.getSubstantialOwnerTIN(owner);
		String reportingStreet = utils.getSubOwnerReportingStreet(owner);
		String residenceCode = utils.getSubOwnerResidenceCountry(owner);
		String city = utils.getSubOwnerCity(owner);
		String district = utils.getSubOwnerDistrict(owner);
		String addressCountry = utils.getSubOwnerAddressCountry(owner);
		String postCode = utils.getSubOwnerPostCode(owner);

		// Birth information is looked up only for individual owners. For any other owner,
		// birthdate stays empty and printBirthdate is false, so printAddress receives both and can
		// tell the two cases apart.
		String birthdate = "";
		boolean printBirthdate = utils.isOwnerIndividual(owner);

		if(printBirthdate) {
			birthdate = utils.extractBirthInfo(owner);
		}

		printAddress(fi, lf, width, contents, fontHelveticaBold, fontHelvetica, reportingStreet, residenceCode, city, district,
				addressCountry, giinTin, postCode, birthdate, printBirthdate);
	}

	/**
	 * Renders the financial-information block: account number, closed flag,
	 * account balance with currency and the four FATCA payment types
	 * (interest, dividends, gross proceeds, other).
	 * @param accountReport
	 *            The account whose balance and payments are rendered.
	 * @param contents
	 *            The page content stream wrapper to draw on.
	 * @param fontHelveticaBold
	 *            Bold font used for the section header.
	 * @param fontHelvetica
	 *            Regular font used for labels and values.
	 * @throws IOException
	 *             If the content stream cannot be written.
	 */
	private void printFinancialInformation(CorrectableAccountReportType accountReport, PDPageContentStreamWrapper contents,
			PDFont fontHelveticaBold, PDFont fontHelvetica) throws IOException {

		// The financial block is anchored at y 185, below the owner block at 325. Its rows are 25
		// points apart, with labels at 170, 145, 120 and 95, and the lowest box reaches down to
		// 80.
		int line = 185;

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

		int fi = line - 15;
		int lf = 25;
		int width = 540;

		contents.beginText();
		contents.newLineAtOffset(40, fi);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Account number");
		contents.endText();

		contents.setNonStrokingColor(col);
		contents.addRect(30, fi - 15, width, 12);
		contents.fill();

		contents.setNonStrokingColor(Color.BLACK);

		contents.beginText();
		contents.newLineAtOffset(40, fi - 13);
		contents.showUText(utils.extractAccountNumber(accountReport), 9);
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(320, fi);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Account closed during year");
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(320, fi - 13);
		contents.showUText(utils.extractAccountClosed(accountReport), 9);
		contents.endText();

		contents.setNonStrokingColor(col);
		contents.addRect(30, fi - lf - 15, width, 12);
		contents.fill();

		contents.setNonStrokingColor(Color.BLACK);

		contents.beginText();
		contents.newLineAtOffset(40, fi - lf);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Account balance");
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(40, fi - lf - 13);
		contents.showUText(utils.extractAccountBalance(accountReport), 9);
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(320, fi - lf);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Currency Code");
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(320, fi - lf - 13);
		contents.showUText(utils.extractAccountBalanceCurrCode(accountReport), 9);
		contents.endText();

		// Both payment-row boxes are filled while col is still active. Black is restored only
		// after the second box and before any payment text.
		contents.setNonStrokingColor(col);
		contents.addRect(30, fi - 2*lf - 15, width, 12);
		contents.fill();

		contents.addRect(30, fi - 3*lf - 15, width, 12);
		contents.fill();

		contents.setNonStrokingColor(Color.BLACK);

		// Each payment type is paired with the label in the same cell: FATCA_502 with Interest,
		// FATCA_503 with Gross proceeds, FATCA_501 with Dividends and FATCA_504 with Other. Move a
		// label and its type together.
		contents.beginText();
		contents.newLineAtOffset(40, fi - 2*lf);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Interest");
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(40, fi - 2*lf - 13);
		contents.showUText(utils.extractAccountPayment(accountReport, FatcaPaymentTypeEnumType.FATCA_502), 9);
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(320, fi - 2*lf);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Gross proceeds/Redemptions");
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(320, fi - 2*lf - 13);
		contents.showUText(utils.extractAccountPayment(accountReport, FatcaPaymentTypeEnumType.FATCA_503), 9);
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(40, fi - 3*lf);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Dividends");
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(40, fi - 3*lf - 13);
		contents.showUText(utils.extractAccountPayment(accountReport, FatcaPaymentTypeEnumType.FATCA_501), 9);
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(320, fi - 3*lf);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Other");
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(320, fi - 3*lf - 13);
		contents.showUText(utils.extractAccountPayment(accountReport, FatcaPaymentTypeEnumType.FATCA_504), 9);
		contents.endText();
	}

	/**
	 * Composes a single FATCA report page: header / report metadata, reporting FI
	 * block, optional sponsor or intermediary block, account holder block, optional
	 * substantial owner block, financial information block, and the footer.
	 * The page content stream is closed before return.
	 * @param reportingFI
	 *            Reporting financial institution.
	 * @param accountReport
	 *            The account being reported.
	 * @param sponsor
	 *            The optional sponsor entity (takes precedence over intermed).
	 * @param intermed
	 *            The optional intermediary entity, used when no sponsor is given.
	 * @param reportingPeriod
	 *            Formatted reporting period.
	 * @param messageRefID
	 *            OECD <code>MessageRefId</code> for back-reference.
	 * @param owner
	 *            Optional substantial owner; pass <code>null</code> when the account
	 *            has none.
	 * @param document
	 *            Target PDF document.
	 * @param page
	 *            The target page.
	 * @param fontUnicode
	 *            Unicode font chain.
	 * @param fontHelvetica
	 *            Regular font.
	 * @param fontHelveticaBold
	 *            Bold font.
	 * @param pageNo
	 *            1-based page number for the footer.
	 * @param pageWidth
	 *            Page width used to position the footer.
	 * @param contact
	 *            Optional contact line drawn on the header.
	 * @throws IOException
	 *             If any page-content write fails.
	 */
	private void printPage(CorrectableReportOrganisationType reportingFI, CorrectableAccountReportType accountReport,
			CorrectableReportOrganisationType sponsor, CorrectableReportOrganisationType intermed, String reportingPeriod,
			String messageRefID, SubstantialOwnerType owner, PDDocument document, PDPage page,
			UnicodeFontChain fontUnicode, PDFont fontHelvetica, PDFont fontHelveticaBold, int pageNo, float pageWidth,
			String contact) throws IOException {

		PDPageContentStreamWrapper contents = new PDPageContentStreamWrapper(new PDPageContentStream(document, page),
				fontUnicode, fontHelvetica);

		contents.setNonStrokingColor(Color.BLACK);
		contents.beginText();
		contents.newLineAtOffset(30, 805);
		contents.setFont(fontHelveticaBold, 14);
		contents.showText("FATCA Report");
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
		// LocalDateTime.now() is read again for each page and printed through toString, so pages
		// of one document can show different timestamps, and the text carries no time zone.
		contents.showText("Report Generated: " + LocalDateTime.now());
		contents.endText();

		// docType defaults to empty so the header still prints "Document Type: " when the value
		// cannot be read. Any exception while walking DocSpec to the indicator is swallowed.
		String docType = "";
		try {
			docType = reportingFI.getDocSpec().getDocTypeIndic().value();
		} catch(@SuppressWarnings("unused") Exception ex) {
			//ignore this exception, if no value is present
		}

		contents.beginText();
		contents.newLineAtOffset(360, 790);
		contents.setFont(fontHelvetica, 7);
		contents.showText("Document Type: " + docType);
		contents.endText();

		contents.beginText();
		contents.newLineAtOffset(360, 778);
		contents.setFont(fontHelvetica, 7);
		// A null contact prints the label with an empty value.
		contents.showText("Contact: " + (contact != null ? contact : ""));
		contents.endText();

		// The sponsor or intermediary block is drawn at fi - 4*lf, which is 715 - 100 = 615.
		int lineText = 730;
		int fi = lineText - 15;
		int lf = 25;
		int width = 540;

		printReportingFI(reportingFI, contents, fontHelveticaBold, fontHelvetica);

		// Only one of the two is printed, so a sponsor hides any intermediary. The two calls
		// differ only in the boolean passed after the fonts.
		if(Objects.nonNull(sponsor)) {
			printCorrectableReportOrganisationType(fi - 4*lf, lf, width, sponsor, contents, fontHelveticaBold, fontHelvetica,
					true, "Name of sponsor entity or intermediary, if applicable",null, false);
		} else if(Objects.nonNull(intermed)) {
			printCorrectableReportOrganisationType(fi - 4*lf, lf, width, intermed, contents, fontHelveticaBold, fontHelvetica,
					false, "Name of sponsor entity or intermediary, if applicable",null, false);
		}

		printAccountHolder(accountReport, contents, fontHelveticaBold, fontHelvetica);

		// Without an owner nothing is drawn in the owner band, and the financial block stays at
		// its fixed position below it.
		if(Objects.nonNull(owner)) {
			printOwner(owner, contents, fontHelveticaBold, fontHelvetica);
		}

		printFinancialInformation(accountReport, contents, fontHelveticaBold, fontHelvetica);

		writeFooter(pageWidth, contents, fontSizeFooter, pageNo, fontHelvetica);

		// The content stream has to be closed before the document is saved. Each page gets its own
		// stream, so this runs once per printPage call.
		contents.close();
	}

	/**
	 * Writes a PDF with a single report page for the given account and optional owner.
	 * @param reportingFI
	 *            Reporting FI block.
	 * @param accountReport
	 *            Account block.
	 * @param sponsor
	 *            Optional sponsor block.
	 * @param intermed
	 *            Optional intermediary block.
	 * @param reportingPeriod
	 *            Reporting period string.
	 * @param messageRefID
	 *            OECD <code>MessageRefId</code>.
	 * @param owner
	 *            Optional owner block.
	 * @param contact
	 *            Contact line.
	 * @param outFile
	 *            Target file.
	 */
	public void printSinglePage(CorrectableReportOrganisationType reportingFI,
								CorrectableAccountReportType accountReport,
								CorrectableReportOrganisationType sponsor,
								CorrectableReportOrganisationType intermed,
								String reportingPeriod,
								String messageRefID,
								SubstantialOwnerType owner,
								String contact,
								File outFile) {
		// The boolean result is dropped and no error list is passed, so callers of this overload
		// see failures only in the log.
		this.printSinglePage(reportingFI, accountReport, sponsor, intermed, reportingPeriod,
				messageRefID, owner, contact, outFile, null);
	}

	/**
	 * Overload that additionally reports write failures through an optional
	 * {@code errors} list.
	 * @param reportingFI Reporting FI block.
	 * @param accountReport Account block.
	 * @param sponsor Optional sponsor block.
	 * @param intermed Optional intermediary block.
	 * @param reportingPeriod Reporting period string.
	 * @param messageRefID OECD <code>MessageRefId</code>.
	 * @param owner Optional owner block.
	 * @param contact Contact line.
	 * @param outFile Target file.
	 * @param errors Optional sink for failure messages.
	 * @return {@code true} when the single-page PDF was written successfully.
	 */
	public boolean printSinglePage(CorrectableReportOrganisationType reportingFI,
								CorrectableAccountReportType accountReport,
								CorrectableReportOrganisationType sponsor,
								CorrectableReportOrganisationType intermed,
								String reportingPeriod,
								String messageRefID,
								SubstantialOwnerType owner,
								String contact,
								File outFile,
								List<String> errors) {
		// try-with-resources closes the document whether or not saving succeeds. An IOException
		// from building the page skips the save and returns false.
		try(PDDocument document = new PDDocument()) {

			// Pages are created as A4, so the footer is placed using the A4 width.
			float pageWidth = PDRectangle.A4.getWidth();

			PDFont fontHelveticaBold = UnicodeFontChain.loadCached(document, "roboto/ROBOTOCONDENSED-BOLD.TTF");
			PDFont fontHelvetica = UnicodeFontChain.loadCached(document, "roboto/ROBOTO-REGULAR.TTF");
			UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);

			int pageNo = 1;

			PDPage page = new PDPage(PDRectangle.A4);
			document.addPage(page);

			printPage(reportingFI, accountReport, sponsor, intermed, reportingPeriod, messageRefID, owner, document, page,
					fontUnicode, fontHelvetica, fontHelveticaBold, pageNo, pageWidth, contact);

			document.save(outFile);

		} catch (IOException ioEx) {
			LOGGER.error("Exception while trying to create blank document - ", ioEx);
			if (errors != null) {
				// A null outFile appears as "null" in the message.
				errors.add("Cannot write " + (outFile == null ? "null" : outFile.getPath()) + ": " + ioEx.getMessage());
			}
			return false;
		}
		return true;
	}

	/**
	 * Writes one PDF page per (account, owner) pair for the entire OECD report,
	 * iterating over every {@code FatcaType} × {@code ReportingGroup} ×
	 * {@code AccountReport} × {@code SubstantialOwner} combination. Accounts
	 * without owners fall back to a single owner-less page.
	 * @param payload
	 *            OECD report payload.
	 * @param outFile
	 *            Target PDF file.
	 * @param errors
	 *            Sink for failure messages.
	 * @param contact
	 *            Optional contact line drawn on each page header.
	 * @return {@code true} on success, {@code false} when the writer threw an {@link IOException}.
	 */
	public boolean printSingleDocument(FATCAOECD payload, File outFile, List<String> errors, String contact) {
		boolean retVal = true;
		try(PDDocument document = new PDDocument()) {

			float pageWidth = PDRectangle.A4.getWidth();

			PDFont fontHelveticaBold = UnicodeFontChain.loadCached(document, "roboto/ROBOTOCONDENSED-BOLD.TTF");
			PDFont fontHelvetica = UnicodeFontChain.loadCached(document, "roboto/ROBOTO-REGULAR.TTF");
			UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);

			int pageNo = 1;
			// The payload must contain a MessageSpec with a ReportingPeriod. Only IOException is
			// caught here, so any other exception propagates out of this method.
			String reportingPeriod = formatReportDate(payload.getMessageSpec().getReportingPeriod().toGregorianCalendar().getTime());
			String messageRefID = payload.getMessageSpec().getMessageRefId();

			// Pages follow document order: FATCA entries first, then reporting groups, then
			// accounts, then owners.
			List<FatcaType> fatcaList = payload.getFATCA();
			for(FatcaType fatcaType : fatcaList) {

				CorrectableReportOrganisationType reportingFI = fatcaType.getReportingFI();
				List<FatcaType.ReportingGroup> repGrpList = fatcaType.getReportingGroup();

				for(FatcaType.ReportingGroup reportingGroup : repGrpList) {
					CorrectableReportOrganisationType sponsor = reportingGroup.getSponsor();
					CorrectableReportOrganisationType intermed = reportingGroup.getIntermediary();
					List<CorrectableAccountReportType> acctList = reportingGroup.getAccountReport();
					for(CorrectableAccountReportType accountReport : acctList) {

						List<SubstantialOwnerType> ownerList = accountReport.getSubstantialOwner();

						// A null or empty owner list still yields one page for the account. When
						// owners exist, each owner gets a full page that repeats the account and
						// financial blocks.
						if(Objects.nonNull(ownerList) && !ownerList.isEmpty()) {
							for(SubstantialOwnerType substantialOwnerType : ownerList) {

								PDPage page = new PDPage(PDRectangle.A4);
								document.addPage(page);

								printPage(reportingFI, accountReport, sponsor, intermed, reportingPeriod, messageRefID,
										substantialOwnerType, document, page, fontUnicode, fontHelvetica, fontHelveticaBold,
										pageNo, pageWidth, contact);

								// pageNo keeps counting across all FATCA entries and groups, so
								// footers number the whole document from 1.
								pageNo++;
							}
						} else {
							PDPage page = new PDPage(PDRectangle.A4);
							document.addPage(page);

							printPage(reportingFI, accountReport, sponsor, intermed, reportingPeriod, messageRefID, null, document,
									page, fontUnicode, fontHelvetica, fontHelveticaBold, pageNo, pageWidth, contact);

							pageNo++;
						}
					}
				}
			}

			// The document is saved once, after all pages are built. A failure before this point
			// means this call writes nothing.
			document.save(outFile);

		}catch(IOException ioEx) {
			// errors must not be null here, unlike the single-page overload, which checks it.
			errors.add(ioEx.getMessage());
			retVal = false;
			LOGGER.error("Exception while trying to create document - ", ioEx);
		}
		return retVal;
	}

	/**
	 * Writes one PDF page per (account, owner) pair of the given account list,
	 * sharing the supplied reporting FI / sponsor / intermediary blocks across
	 * every page. Accounts without owners get a single owner-less page.
	 * @param reportingFI
	 *            Reporting financial institution block.
	 * @param accountReportList
	 *            List of {@code <AccountReport>} blocks to include.
	 * @param sponsor
	 *            Optional sponsor block.
	 * @param intermed
	 *            Optional intermediary block.
	 * @param reportingPeriod
	 *            Pre-formatted reporting period string.
	 * @param messageRefID
	 *            OECD <code>MessageRefId</code> back-reference.
	 * @param contact
	 *            Optional contact line drawn on each page header.
	 * @param outFile
	 *            Target PDF file.
	 * @return {@code true} on success, {@code false} when the writer threw an {@link IOException}.
	 */
	public boolean printSingleDocument(CorrectableReportOrganisationType reportingFI,
										List<CorrectableAccountReportType> accountReportList,
										CorrectableReportOrganisationType sponsor,
										CorrectableReportOrganisationType intermed,
										String reportingPeriod, String messageRefID,
										String contact, File outFile) {
		boolean retVal = true;
		try(PDDocument document = new PDDocument()) {

			float pageWidth = PDRectangle.A4.getWidth();

			PDFont fontHelveticaBold = UnicodeFontChain.loadCached(document, "roboto/ROBOTOCONDENSED-BOLD.TTF");
			PDFont fontHelvetica = UnicodeFontChain.loadCached(document, "roboto/ROBOTO-REGULAR.TTF");
			UnicodeFontChain fontUnicode = UnicodeFontChain.forDocument(document);

			int pageNo = 1;

			// The reporting FI, sponsor and intermediary are the same on every page. An empty list
			// still saves a document with no pages.
			for(CorrectableAccountReportType accountReport : accountReportList) {

				List<SubstantialOwnerType> ownerList = accountReport.getSubstantialOwner();

				if(Objects.nonNull(ownerList) && !ownerList.isEmpty()) {
					for(SubstantialOwnerType substantialOwnerType : ownerList) {

						PDPage page = new PDPage(PDRectangle.A4);
						document.addPage(page);

						printPage(reportingFI, accountReport, sponsor, intermed, reportingPeriod, messageRefID,
								substantialOwnerType, document, page, fontUnicode, fontHelvetica, fontHelveticaBold, pageNo,
								pageWidth, contact);

						pageNo++;
					}
				} else {
					PDPage page = new PDPage(PDRectangle.A4);
					document.addPage(page);

					printPage(reportingFI, accountReport, sponsor, intermed, reportingPeriod, messageRefID, null, document,
							page, fontUnicode, fontHelvetica, fontHelveticaBold, pageNo, pageWidth, contact);

					pageNo++;
				}
			}
			document.save(outFile);
		}catch(IOException ioEx) {
			// This overload has no error list, so a failure shows only in the log and in the false
			// return.
			retVal = false;
			LOGGER.error("Exception while trying to create document - ", ioEx);
		}
		return retVal;
	}

}
