/*
 * Turns a CARF report tree into PDF documentation using PDFBox, either as one combined file or as
 * one file per crypto user. collect flattens the tree into one UserRecord per crypto user and
 * copies the RCASP name, address and IDs into each record. writeRecords then draws every record
 * from a fresh page, in a fixed order: RCASP, crypto user, controlling persons, transactions.
 * Drawing shares mutable fields: the document, the current content stream c, the fonts, the
 * downward cursor y, pageNo and messageSpec. The public entry points set messageSpec before any
 * page is drawn, and ensure opens a continuation page when the cursor would pass BOTTOM.
 */
package ch.section11.tr.carf.pdf;

import ch.section11.pdf.BasePDFWriter;
import ch.section11.pdf.PDPageContentStreamWrapper;
import ch.section11.pdf.UnicodeFontChain;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.model.Address;
import ch.section11.tr.carf.model.CarfNumbers;
import ch.section11.tr.carf.model.CarfTransactionKind;
import ch.section11.tr.carf.model.ControlPerson;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.IIN;
import ch.section11.tr.carf.model.IN;
import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationParty;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.RelevantTransactionBase;
import ch.section11.tr.carf.model.TIN;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.ControlPersonTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUserTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUsersRootTreeItem;
import ch.section11.tr.carf.treeitem.IndividualRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.IndividualUserIDTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationUserIdTreeItem;
import ch.section11.tr.carf.treeitem.RCASPTreeItem;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * Writes a human-readable CARF customer/account documentation PDF (all data as field -> field),
 * either as a single combined report or one record per crypto user. Transactions are listed per
 * crypto user.
 */
public class CarfCustomerInfoPDFWriter extends BasePDFWriter {
    private static final Logger logger = LogManager.getLogger();

    /**
     * BOX fills the value strip of each field and the transaction header bar; GREY is used only
     * for labels, and greyLabel switches back to TEXT_DARK afterwards.
     */
    private static final Color   BOX         = new Color(255, 245, 200);
    private static final Color   TEXT_DARK   = Color.black;
    private static final Color   GREY        = new Color(120, 120, 120);

    /**
     * Coordinates are PDF points with the origin at the bottom left of an A4 page (about 595 by
     * 842 points); the page header reaches up to TOP + 20 = 812, and content stops at BOTTOM.
     */
    private static final float LEFT   = 30;
    private static final float RIGHT  = 565;
    private static final float TOP    = 792;
    private static final float BOTTOM = 40;
    private static final float LINE   = 15;

    /**
     * Formats the "Report Generated" stamp, which is taken fresh on every page.
     */
    private static final DateTimeFormatter DTF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Drawing state is overwritten for each output file by writeRecords; c always points at the
     * open content stream of the newest page and is replaced by newPage.
     */
    private PDDocument document;
    private PDPageContentStreamWrapper c;
    private PDFont font;
    private PDFont fontBold;
    private UnicodeFontChain fontUni;
    /**
     * Baseline of the next element; every drawing helper lowers it as it consumes space.
     */
    private float y;
    private int pageNo;
    /**
     * newPage reads this on every page to draw the message header, so it must be set before
     * writeRecords runs.
     */
    private MessageSpec messageSpec;

    /** Prints all crypto users of the CARF report into the given file. */
    public boolean printDocument(final CarfRootTreeItem carfRootTreeItem, final File outPDFFile, final List<String> errors) {
        // Only the tree and the file are checked; errors is used unchecked, so callers must pass a
        // list.
        if (Objects.isNull(carfRootTreeItem) || Objects.isNull(outPDFFile)) {
            errors.add("No report or output file.");
            return false;
        }
        // An empty MessageSpec lets newPage read header getters without a null check on
        // messageSpec itself.
        messageSpec = carfRootTreeItem.getOptionalMessageSpec().orElse(new MessageSpec());
        // Unlike printPerUser, an empty report is not rejected here; writeRecords then writes a
        // single page saying there are no crypto users.
        return writeRecords(collect(carfRootTreeItem), outPDFFile, errors);
    }

    /**
     * One PDF per crypto user: every object and every transaction of exactly that customer, into
     * the folder. The files are named by the crypto user — DocRefID plus the person's name, either
     * readable or as a SHA-256 hash when {@code anonymize} is true.
     */
    public boolean printPerUser(final CarfRootTreeItem carfRootTreeItem, final File outFolder, final boolean anonymize, final List<String> errors) {
        // The folder must already exist, be a directory and be writable; nothing is created here.
        if (Objects.isNull(carfRootTreeItem) || Objects.isNull(outFolder) || !outFolder.isDirectory() || !outFolder.canWrite()) {
            errors.add("Invalid output folder.");
            return false;
        }
        messageSpec = carfRootTreeItem.getOptionalMessageSpec().orElse(new MessageSpec());
        List<UserRecord> records = collect(carfRootTreeItem);
        if (records.isEmpty()) {
            errors.add("No crypto users in this report.");
            return false;
        }
        // Each user's file is written independently, so one failure does not stop the rest; errors
        // collects every message and the result is false if any file failed.
        boolean allOk = true;
        // 1-based position of the record, used only for fallback names when the DocRefID or the
        // person's name is empty.
        int index = 1;
        for (UserRecord record : records) {
            File outFile = new File(outFolder, fileNameFor(record, index, anonymize));
            if (!writeRecords(Collections.singletonList(record), outFile, errors)) {
                allOk = false;
            }
            index++;
        }
        return allOk;
    }

    /** DocRefID plus the person's name (readable or SHA-256 hash), filesystem-safe and short. */
    private String fileNameFor(final UserRecord record, final int index, final boolean anonymize) {
        // A record without a CryptoUser falls back to the index-based base name.
        String docRefID = Objects.nonNull(record.cryptoUser) ? str(record.cryptoUser.getDocRefID()) : "";
        // Example: an empty DocRefID for the third record gives the base "CryptoUser3".
        String base = docRefID.isEmpty() ? "CryptoUser" + index : docRefID;
        String name = displayName(record);

        String namePart;
        if (name.isEmpty()) {
            namePart = "user" + index;
        } else if (anonymize) {
            // sha256Hex yields 64 hex characters, upper-cased here; with a 10-character DocRefID
            // the name is 10 + 1 + 64 = 75 characters, within the cap applied by sanitize.
            namePart = DigestUtils.sha256Hex(name).toUpperCase();   // long, but unambiguous and not readable
        } else {
            namePart = name;
        }
        // The extension is added after sanitize, so the 120-character cap never cuts ".pdf".
        return sanitize(base + "_" + namePart) + ".pdf";
    }

    private String displayName(final UserRecord record) {
        // Individual takes precedence; collect fills at most one of individual and organisation,
        // and neither when the user has no holder.
        if (Objects.nonNull(record.individual)) {
            return personName(record.individual);
        }
        if (Objects.nonNull(record.organisation)) {
            return str(record.organisation.getLegalName());
        }
        return "";
    }

    private String sanitize(final String s) {
        if (Objects.isNull(s)) {
            return "";
        }
        // Removes the characters \ / : * ? " < > | and turns each whitespace run into one
        // underscore, so "CH-1 Jane Doe" becomes "CH-1_Jane_Doe".
        String cleaned = s.replaceAll("[\\\\/:*?\"<>|]", "").replaceAll("\\s+", "_").trim();
        // Keeps only the first 120 characters, which can cut into a hashed or long name part.
        return cleaned.length() > 120 ? cleaned.substring(0, 120) : cleaned;
    }

    /**
     * Renders the given {@link UserRecord}s (each = one RCASP, one crypto user, its controlling
     * persons and its transactions) to one PDF; a page break between records.
     */
    private boolean writeRecords(final List<UserRecord> records, final File outFile, final List<String> errors) {
        // try-with-resources closes the document on every path; the field copy lets the drawing
        // helpers reach it without passing it around.
        try (PDDocument doc = new PDDocument()) {
            document = doc;
            // Fonts are obtained again for each new document, because they are loaded against the
            // document they are drawn into.
            fontBold = UnicodeFontChain.loadCached(document, "roboto/ROBOTOCONDENSED-BOLD.TTF");
            font = UnicodeFontChain.loadCached(document, "roboto/ROBOTO-REGULAR.TTF");
            fontUni = UnicodeFontChain.forDocument(document);
            // Page numbers restart at zero for every output file, so each per-user PDF counts its
            // own pages.
            pageNo = 0;

            // An empty list still produces a valid one-page PDF instead of a document with no
            // pages.
            if (records.isEmpty()) {
                newPage("CARF Report");
                text(40, y, font, 9, "No crypto users in this report.");
                closePage();
            } else {
                for (UserRecord record : records) {
                    // Each record starts on a new page; content that overflows continues on pages
                    // opened by ensure.
                    newPage("CARF Report");
                    printRcasp(record.rcasp, record.rcaspName, record.rcaspAddress, record.rcaspIn);
                    printCryptoUser(record);
                    printControllingPersons(record.controlPersons);
                    printTransactions(record.cryptoUser);
                    // The footer must be written and the stream closed before save, and before the
                    // next newPage replaces c.
                    closePage();
                }
            }
            document.save(outFile);
            return true;
        } catch (Exception e) {
            logger.error("Error creating CARF documentation PDF", e);
            errors.add(e.getMessage());
            return false;
        }
    }

    /** Builds the per-record view from the root tree: one {@link UserRecord} per crypto user. */
    private List<UserRecord> collect(final CarfRootTreeItem carfRootTree) {
        // Walks every body of the report; each crypto user in a body becomes one record that
        // carries that body's RCASP data.
        List<UserRecord> records = new ArrayList<>();
        for (CarfBodyTreeItem carfBodyTreeItem : carfRootTree.getCarfBodyList()) {
            // May be null; printRcasp then prints empty Nexus and DocRefID fields.
            RCASP rcasp = carfBodyTreeItem.getOptionalRCASP().orElse(null);

            String rcaspName = "";
            String rcaspAddress = "";
            List<String> rcaspIn = new ArrayList<>();
            // The RCASP identity comes from the organisation branch when both are present,
            // otherwise from the individual branch; with neither, the name, address and IDs stay
            // empty.
            if (carfBodyTreeItem.getOptionalRCASPTreeItem().isPresent()) {
                RCASPTreeItem rcaspTreeItem = carfBodyTreeItem.getOptionalRCASPTreeItem().get();
                if (rcaspTreeItem.getOrganisationRCASPIDTreeItem().isPresent()) {
                    OrganisationParty organisationParty = rcaspTreeItem.getOrganisationRCASPIDTreeItem().get().getInternalValue();
                    rcaspName = organisationParty.getLegalName();
                    rcaspAddress = addressLine(organisationParty);
                    rcaspIn = allIds(organisationParty);
                } else if (rcaspTreeItem.getIndividualRCASPIDTreeItem().isPresent()) {
                    Individual individual = rcaspTreeItem.getIndividualRCASPIDTreeItem().get().getInternalValue();
                    rcaspName = personName(individual);
                    rcaspAddress = addressLine(individual);
                    // Individual RCASPs are identified by TINs only, while organisations also
                    // contribute INs and IINs through allIds.
                    rcaspIn = allTins(individual);
                }
            }

            // A body without crypto users produces no record, so its RCASP data does not appear in
            // any output.
            if (carfBodyTreeItem.getCryptoUsersRootTreeItem().isPresent()) {
                for (CryptoUserTreeItem cryptoUserTreeItem : carfBodyTreeItem.getCryptoUsersRootTreeItem().get().getCryptoUsersTreeItem()) {
                    UserRecord r = new UserRecord();
                    r.rcasp = rcasp;
                    r.rcaspName = rcaspName;
                    r.rcaspAddress = rcaspAddress;
                    // Records of the same body share this list instance; it is only read after
                    // collect.
                    r.rcaspIn = rcaspIn;
                    r.cryptoUser = cryptoUserTreeItem.getInternalValue();

                    // Consider Individual or Organisation user
                    if (cryptoUserTreeItem.getAccountHolderIndividual().isPresent()) {
                        r.individual = cryptoUserTreeItem.getAccountHolderIndividual().get().getInternalValue();
                    } else if (cryptoUserTreeItem.getAccountHolderOrganisation().isPresent()) {
                        OrganisationUserIdTreeItem organisationUserIdTreeItem = cryptoUserTreeItem.getAccountHolderOrganisation().get();
                        r.organisation = organisationUserIdTreeItem.getInternalValue();
                        // Controlling persons are gathered only for organisation holders, and
                        // entries with a null internal value are skipped.
                        for (ControlPersonTreeItem controlPersonTreeItem : organisationUserIdTreeItem.getControlPersonsTreeItemList()) {
                            if (Objects.nonNull(controlPersonTreeItem.getInternalValue())) {
                                r.controlPersons.add(controlPersonTreeItem.getInternalValue());
                            }
                        }
                    }
                    records.add(r);
                }
            }
        }
        return records;
    }

    private void newPage(final String section) throws IOException {
        // Adds an A4 page, opens a fresh content stream for it and draws the message header block,
        // leaving y at TOP - 37 = 755 for content.
        pageNo++;
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);
        c = new PDPageContentStreamWrapper(new PDPageContentStream(document, page), fontUni, font);
        c.setNonStrokingColor(Color.BLACK);

        String messageType = enumVal(messageSpec.getMessageTypeIndic());

        // Example: an empty message type with countries CH and DE gives "CARF Report: CH to DE"; a
        // non-empty type replaces "CARF".
        text(LEFT, TOP + 20, fontBold, 14, (messageType.isEmpty() ? "CARF" : messageType) + " Report: " + enumVal(messageSpec.getTransmittingCountry()) + " to " + enumVal(messageSpec.getReceivingCountry()));
        // Header details form two columns, at x = 30 and x = 320, in rows at 797, 785 and 773.
        greyLabel(LEFT, TOP + 5, "Reporting Period: " + str(messageSpec.getReportingPeriod()));
        greyLabel(LEFT + 290, TOP + 5, "Sending Entity IN: " + str(messageSpec.getSendingCompanyIN()));
        greyLabel(LEFT, TOP - 7, "Message Reference ID: " + str(messageSpec.getMessageRefId()));
        greyLabel(LEFT + 290, TOP - 7, "XML Timestamp: " + (Objects.nonNull(messageSpec.getTimestamp()) ? messageSpec.getTimestamp().toString() : ""));
        // The time is read when each page is opened, so continuation pages can show a later time
        // than the first page.
        greyLabel(LEFT, TOP - 19, "Report Generated: " + LocalDateTime.now().format(DTF));
        greyLabel(LEFT + 290, TOP - 19, "Contact: " + str(messageSpec.getContact()));
        // A full-width rule at 767 separates the header from the content below.
        c.moveTo(LEFT, TOP - 25);
        c.lineTo(RIGHT, TOP - 25);
        c.stroke();
        y = TOP - 37;

    }

    private void closePage() throws IOException {
        // Writes the footer with this file's page count, then closes the stream; c must not be
        // drawn on until newPage replaces it.
        writeFooter(PDRectangle.A4.getWidth(), c, fontSizeFooter, pageNo, font);
        c.close();
    }

    private void ensure(final float needed) throws IOException {
        // Example: with y = 50 and needed = 19, 31 < 40, so the page is closed and drawing
        // continues at y = 755 on a new one. Callers pass the height of their whole block, so a
        // block is never split.
        if (y - needed < BOTTOM) {
            closePage();
            newPage("CARF Report (continued)");
        }
    }

    /** Section header: a small square marker followed by a bold, underlined title. */
    private float sectionHeader(final String title) throws IOException {
        // Reserves 30 points, more than the 19 the header itself uses, so a header is not left at
        // the page foot with nothing beneath it.
        ensure(30);
        c.setNonStrokingColor(Color.BLACK);
        // Filled 18 by 11 marker starting 2 points below the baseline, then the title 24 points to
        // the right of it.
        c.addRect(LEFT, y - 2, 18, 11);
        c.fill();
        text(LEFT + 24, y, fontBold, 12, title);
        // Underline 4 points below the baseline across the full content width.
        c.moveTo(LEFT, y - 4);
        c.lineTo(RIGHT, y - 4);
        c.stroke();
        y -= 19;
        return y;
    }

    private void printRcasp(final RCASP rcasp, final String name, final String address, final List<String> inList) throws IOException {
        sectionHeader("Reporting Crypto-Asset Service Provider (RCASP)");
        // The first ID fills the main field; furtherIds adds one row for each further ID.
        field(LEFT, "Name", name, LEFT + 290, "RCASP ID (IN/TIN)", first(inList));
        furtherIds("Further RCASP ID", inList);
        // field consumes only 12 points, and the extra LINE step here gives 27 points per row.
        y -= LINE;
        field(LEFT, "Address", address, LEFT + 290, "Nexus", Objects.nonNull(rcasp) ? enumVal(rcasp.getNexus()) : "");
        y -= LINE;
        String otherNexus = "";
        if (Objects.nonNull(rcasp) && Objects.nonNull(rcasp.getOtherNexusType())) {
            // Shown as "type country"; the trim at the call removes the space left when the
            // country is missing.
            otherNexus = enumVal(rcasp.getOtherNexusType()) + " " + enumVal(rcasp.getOtherNexusTypeCountry());
        }
        field(LEFT, "Document Reference ID", Objects.nonNull(rcasp) ? rcasp.getDocRefID() : "", LEFT + 290, "Other Nexus", otherNexus.trim());
        // The extra 6 points separate this section from the next one.
        y -= LINE + 6;
    }

    private void printCryptoUser(final UserRecord record) throws IOException {
        sectionHeader("Crypto User");

        // Any record without an individual is labelled "Entity", even when the organisation is
        // also null.
        boolean individual = Objects.nonNull(record.individual);
        String name = individual ? personName(record.individual) : (Objects.nonNull(record.organisation) ? record.organisation.getLegalName() : "");
        field(LEFT, "Name", name, LEFT + 290, "Type", individual ? "Individual" : "Entity");
        y -= LINE;

        // Both holder kinds are usable as an Address here; addressLine and the Country field both
        // handle null.
        Address primaryAddress = individual ? record.individual : record.organisation;

        String taxResidence = individual
                ? countryList(record.individual.getTaxResidenceCountryCodeList())
                : (Objects.nonNull(record.organisation) ? countryList(record.organisation.getTaxResidenceCountryCodeList()) : "");
        // allIds returns an empty list for a null organisation, so first and furtherIds then print
        // nothing.
        List<String> identificationList = individual ? allTins(record.individual) : allIds(record.organisation);
        field(LEFT, "Tax Residence", taxResidence, LEFT + 290, "Identification (IN/TIN)", first(identificationList));
        furtherIds("Further Identification", identificationList);
        y -= LINE;
        field(LEFT, "Address", addressLine(primaryAddress), LEFT + 290, "Country", Objects.nonNull(primaryAddress) ? enumVal(primaryAddress.getAddressCountryCode()) : "");
        y -= LINE;
        if (individual) {
            LocalDate b = record.individual.getBirthDate();
            // Birth place is "city country", trimmed, so a missing city leaves just the country
            // code.
            field(LEFT, "Birth Date", Objects.nonNull(b) ? b.toString() : "", LEFT + 290, "Birth Place", trim(str(record.individual.getBirtCity()) + " " + enumVal(record.individual.getBirthCountryCode())));
            y -= LINE;
        }

        field(LEFT, "Document Reference ID", str(record.cryptoUser.getDocRefID()), LEFT + 290, "Document Type", Objects.nonNull(record.cryptoUser) ? enumVal(record.cryptoUser.getDocType()) : "");
        // The corrected reference gets its own row only when it is non-empty.
        String correctedRefID = str(record.cryptoUser.getCorrectedDocRefID());
        if (!correctedRefID.isEmpty()) {
            y -= LINE;
            // An empty right label suppresses the right column entirely.
            field(LEFT, "Corrected Document Ref ID", correctedRefID, LEFT + 290, "", "");
        }
        y -= LINE + 6;
    }

    private void printControllingPersons(final List<ControlPerson> persons) throws IOException {
        // No header is drawn for users without controlling persons, whereas the transaction
        // section always appears.
        if (persons.isEmpty()) {
            return;
        }
        int i = 1;
        for (ControlPerson controlPerson : persons) {
            // Example: the second of three persons gets the header "Controlling Person 2 of 3".
            sectionHeader("Controlling Person " + (i++) + " of " + persons.size());
            field(LEFT, "Name", personName(controlPerson), LEFT + 290, "Type",
                    controlPerson.getAllCtrPersonTypes().stream().map(this::enumVal).collect(Collectors.joining(", ")));
            y -= LINE;
            List<String> tinList = allTins(controlPerson);
            field(LEFT, "Tax Residence", countryList(controlPerson.getTaxResidenceCountryCodeList()),
                    LEFT + 290, "TIN", first(tinList));
            furtherIds("Further TIN", tinList);
            y -= LINE;
            field(LEFT, "Address", addressLine(controlPerson), LEFT + 290, "Country", enumVal(controlPerson.getAddressCountryCode()));
            y -= LINE;
            LocalDate b = controlPerson.getBirthDate();
            field(LEFT, "Birth Date", Objects.nonNull(b) ? b.toString() : "", LEFT + 290, "Birth Place",
                    trim(str(controlPerson.getBirtCity()) + " " + enumVal(controlPerson.getBirthCountryCode())));
            y -= LINE + 6;
        }
    }

    /** Transaction section: one row per transaction of every {@link CarfTransactionKind}. */
    private void printTransactions(final CryptoUser user) throws IOException {
        sectionHeader("Relevant Transactions");
        // Column x positions, paired by index with headers; both arrays hold eight entries.
        float[] x = { LEFT + 6, LEFT + 88, LEFT + 170, LEFT + 270, LEFT + 315, LEFT + 370, LEFT + 440, LEFT + 480 };
        String[] headers = {"Crypto Asset", "Kind", "Type", "# Tx", "# Units", "Amount", "Curr", "AltVal"};
        transactionHeader(x, headers);

        boolean any = false;
        for (RelevantTransaction ct : user.getRelevantTransactionsList()) {
            String crypto = str(ct.getCryptoAsset());
            // Rows are grouped by RelevantTransaction, then by kind in enum declaration order,
            // with one row for each transaction the kind returns.
            for (CarfTransactionKind kind : CarfTransactionKind.values()) {
                for (RelevantTransactionBase t : kind.transactions(ct)) {
                    // A null type code or alternative valuation prints as an empty cell through
                    // Objects.toString's default.
                    txRow(x, crypto, kind.label(), Objects.toString(kind.typeCode(t), ""),
                            kind.numberOfTransactions(t), t.getNumberOfUnits(), t.getAmount(),
                            t.getCurrency(), Objects.toString(kind.altValuation(t), ""));
                    any = true;
                }
            }
        }
        // "(none)" is printed only when no kind yielded a single transaction for any asset.
        if (!any) {
            text(x[0], y, font, 9, "(none)");
            y -= LINE;
        }
    }

    private void transactionHeader(final float[] x, final String[] headers) throws IOException {
        // Draws a 12-point-high full-width band from y - 3, then the bold 7-point column titles on
        // it.
        ensure(30);
        c.setNonStrokingColor(BOX);
        c.addRect(LEFT, y - 3, RIGHT - LEFT, 12);
        c.fill();
        c.setNonStrokingColor(TEXT_DARK);
        for (int i = 0; i < headers.length; i++) {
            text(x[i], y, fontBold, 7, headers[i]);
        }
        // The first row baseline sits one LINE below the titles.
        y -= LINE;
    }

    private void txRow(final float[] x, final String crypto, final String kind, final String type,
                       final BigDecimal trading, final BigDecimal units, final BigDecimal amount,
                       final CurrCodeType currCode, final String altVal) throws IOException {
        // Each row asks for 19 points; number formatting for count, units and amount is handled by
        // CarfNumbers.
        ensure(19);
        text(x[0], y, font, 9, crypto);
        text(x[1], y, font, 9, kind);
        text(x[2], y, font, 9, str(type));
        text(x[3], y, font, 9, CarfNumbers.formatWhole(trading));
        text(x[4], y, font, 9, CarfNumbers.format(units));
        text(x[5], y, font, 9, CarfNumbers.formatAmount(amount));
        text(x[6], y, font, 9, enumVal(currCode));
        text(x[7], y, font, 9, str(altVal));
        y -= LINE;
    }

    // -------------------------------------------------------------- primitives

    private void field(final float xl, final String ll, final String vl, final float xr, final String lr, final String vr)
            throws IOException {
        // Reserves 19 points, which covers the label at y and the value strip down to y - 12.
        ensure(19);

        // labels are drawn first
        greyLabel(xl + 10, y, ll);
        // The left label is always drawn, even when empty; the right column appears only when its
        // label is non-empty, as in furtherIds' rows.
        if (!lr.isEmpty()) {
            greyLabel(xr + 10, y, lr);
        }

        // value in the box that represents the field
        c.setNonStrokingColor(BOX);
        // One strip spans the full width, from y - 12 to y - 2, behind both columns; the values at
        // y - 10 sit inside it, below the labels.
        c.addRect(LEFT, y - 12, RIGHT - LEFT, 10);
        c.fill();
        c.setNonStrokingColor(TEXT_DARK);
        text(xl + 10, y - 10, font, 9, str(vl));
        if (!lr.isEmpty()) {
            text(xr + 10, y - 10, font, 9, str(vr));
        }
        // Consumes 12 points only; callers add their own LINE step between rows.
        y -= 12;
    }

    private void greyLabel(final float x, final float yy, final String s) throws IOException {
        c.setNonStrokingColor(GREY);
        text(x, yy, font, 7, s);
        // Restores the dark colour so text drawn afterwards is not grey.
        c.setNonStrokingColor(TEXT_DARK);
    }

    private void text(final float x, final float yy, final PDFont f, final int size, String s) throws IOException {
        // A null string is drawn as empty text, so callers can pass raw getter results.
        if (Objects.isNull(s)) {
            s = "";
        }
        // Each string is its own text object, positioned absolutely at (x, yy) and drawn through
        // the wrapper's showUText.
        c.beginText();
        c.setFont(f, size);
        c.newLineAtOffset(x, yy);
        c.showUText(s, size);
        c.endText();
    }

    // ------------------------------------------------------------ data helpers

    private String personName(final Individual i) {
        // Example: first name null and last name "Doe" gives " Doe", which trim reduces to "Doe".
        if (Objects.isNull(i)) {
            return "";
        }
        return trim(str(i.getFirstName()) + " " + str(i.getLastName()));
    }

    private String addressLine(final Address a) {
        if (Objects.isNull(a)) {
            return "";
        }
        // Parts are joined in the order street, post box, post code, city, subentity, country
        // code; e.g. street "Main St 1", post code "8000", city "Zurich" and country CH give "Main
        // St 1, 8000, Zurich, CH".
        StringBuilder sb = new StringBuilder();
        append(sb, a.getStreet());
        append(sb, a.getPob());
        append(sb, a.getPostCode());
        append(sb, a.getCity());
        append(sb, a.getCountrySubentity());
        if (Objects.nonNull(a.getAddressCountryCode())) {
            append(sb, a.getAddressCountryCode().value());
        }
        return sb.toString().trim();
    }

    private void append(final StringBuilder sb, final String s) {
        // Skips null or blank parts and adds the separator only between parts, so no leading or
        // doubled commas appear.
        if (Objects.nonNull(s) && !s.trim().isEmpty()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(s.trim());
        }
    }

    /** All TINs of an individual; several TINs possible, none dropped. */
    private List<String> allTins(final Individual individual) {
        // Null TINs give "" in tinText, and addId drops them.
        List<String> ids = new ArrayList<>();
        if (Objects.nonNull(individual)) {
            for (TIN t : individual.getTinList()) {
                addId(ids, tinText(t));
            }
        }
        return ids;
    }

    /** All identification numbers of an organisation: IN, TIN and IIN. */
    private List<String> allIds(final OrganisationParty org) {
        List<String> ids = new ArrayList<>();
        if (Objects.isNull(org)) {
            return ids;
        }
        // Order is IN, then TIN, then IIN, so first() shows an IN whenever the organisation has
        // one.
        for (IN in : org.getInList()) {
            if (Objects.nonNull(in)) {
                addId(ids, trim(str(in.getValue()) + " " + enumVal(in.getIssuedBy())));
            }
        }
        for (TIN t : org.getTinList()) {
            addId(ids, tinText(t));
        }
        for (IIN iin : org.getIinList()) {
            if (Objects.nonNull(iin)) {
                addId(ids, trim(str(iin.getValue()) + " " + enumVal(iin.getIssuedBy())));
            }
        }
        return ids;
    }

    /** Text of a TIN: the unknown marker or "value issuedBy". */
    private String tinText(final TIN t) {
        if (Objects.isNull(t)) {
            return "";
        }
        // An unknown TIN is always shown as "NOTIN", whatever value it carries.
        return t.isUnknown() ? "NOTIN" : trim(str(t.getValue()) + " " + enumVal(t.getIssuedBy()));
    }

    /** Appends {@code text} only if it carries information. */
    private static void addId(final List<String> ids, final String text) {
        // Null and empty strings are not added, so first() never returns a blank entry from a
        // non-empty list.
        if (Objects.nonNull(text) && !text.isEmpty()) {
            ids.add(text);
        }
    }

    /** The first identification number, or "" — the main value of a field. */
    private static String first(final List<String> ids) {
        // Returns the main value shown in a field, or "" when there are no IDs.
        return ids.isEmpty() ? "" : ids.get(0);
    }

    /**
     * Renders every identification number beyond the first as an additional field (own line, label
     * empty in the left column), so that several TINs/INs are not dropped.
     */
    private void furtherIds(final String label, final List<String> ids) throws IOException {
        // Starts at index 1 because the caller already showed index 0; e.g. three IDs give two
        // extra rows, each stepping down LINE before drawing.
        for (int i = 1; i < ids.size(); i++) {
            y -= LINE;
            field(LEFT, "", "", LEFT + 290, label, ids.get(i));
        }
    }

    private String countryList(final List<CountryCodeType> list) {
        // Null or empty input gives ""; null entries in the list are skipped.
        if (Objects.isNull(list) || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (CountryCodeType c : list) {
            if (Objects.nonNull(c)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(c.value());
            }
        }
        return sb.toString();
    }

    /** Reads the {@code value()} of any enum constant via reflection, falling back to {@code toString()}. */
    private String enumVal(final Object enumConstant) {
        // Returns the result of a public no-argument value() method when the object has one, e.g.
        // a country code's code string; otherwise it uses toString.
        if (Objects.isNull(enumConstant)) {
            return "";
        }
        try {
            // String.valueOf turns a null result from value() into the text "null".
            return String.valueOf(enumConstant.getClass().getMethod("value").invoke(enumConstant));
        } catch (Exception e) {
            return enumConstant.toString();
        }
    }

    private String str(final String s) {
        // Null-safe helpers; str maps null to "" and trim also strips surrounding whitespace.
        return Objects.isNull(s) ? "" : s;
    }

    private String trim(final String s) {
        return Objects.isNull(s) ? "" : s.trim();
    }

    /** All data of exactly one crypto user: the RCASP it belongs to, the user, controlling persons, transactions. */
    private static final class UserRecord {
        /**
         * Filled field by field in collect; the RCASP fields repeat the body-level values for
         * every user of that body.
         */
        RCASP rcasp;
        String rcaspName = "";
        String rcaspAddress = "";
        List<String> rcaspIn = new ArrayList<>();
        CryptoUser cryptoUser;
        /**
         * collect sets at most one of individual and organisation, and controlPersons is filled
         * only when organisation is set.
         */
        Individual individual;
        OrganisationParty organisation;
        final List<ControlPerson> controlPersons = new ArrayList<>();
    }
}
