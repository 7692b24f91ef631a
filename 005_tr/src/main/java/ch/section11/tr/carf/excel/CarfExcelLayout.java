package ch.section11.tr.carf.excel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cell positions and CARF field identifiers of the CARF Excel template
 * (version {@value #TEMPLATE_VERSION}).
 *
 * <h3>List sheets</h3>
 * The field-identifier row ({@link #FIELD_ID_ROW}) holds the CARF field ID of
 * each column, followed by the header row ({@link #HEADER_ROW}) and the data
 * rows starting at {@link #FIRST_DATA_ROW}.
 *
 * <h3>General sheet</h3>
 * Key-value sheet with the field ID in one cell and the value
 * {@link #GENERAL_VALUE_OFFSET} columns to the right of it.
 */
public final class CarfExcelLayout {

    // ----- template meta data -----------------------------------------------

    public static final String TEMPLATE_VERSION = "CARF_2602";

    /** Workbook named range holding the template version. */
    public static final String TEMPLATE_VERSION_RANGE = "TemplateVersion";

    /** Sheet names of the template. */
    public static final String SHEET_GENERAL = "General";
    /**
     * Sheets are looked up by exact name, so renaming a sheet in the template means changing it
     * here.
     */
    public static final String SHEET_INDIVIDUALS = "Individuals_List";
    public static final String SHEET_ORGANISATIONS = "Organisations_List";
    public static final String SHEET_CONTROLLING_PERSONS = "ControllingPersons_List";
    public static final String SHEET_TRANSACTIONS = "Transactions_List";

    // ----- row positions on the list sheets (0-based) -----------------------

    /** Row with the CARF field identifiers. */
    public static final int FIELD_ID_ROW = 2;   // Excel row 3

    /** Header row. */
    public static final int HEADER_ROW = 4;     // Excel row 5

    /** First data row. */
    public static final int FIRST_DATA_ROW = 5; // Excel row 6

    /** Number of consecutive empty rows that ends the data area. */
    public static final int MAX_EMPTY_ROWS = 5;

    // ----- General sheet ----------------------------------------------------

    /** Offset from the field-ID column to the value column. */
    public static final int GENERAL_VALUE_OFFSET = 3;

    // ----- list-sheet field IDs ---------------------------------------------
    // Insertion order is the column order.

    public static final String UK = "UK01";

    /** Individuals_List, export order. */
    public static final Map<String, String> INDIVIDUAL_COLUMNS = columns(
            UK, "User Key",
            "IN10", "First Name",
            "IN11", "Middle Name",
            "IN13", "Last Name",
            "IN01", "Residence Country Code",
            "IN02", "TIN",
            "IN03", "TIN Issued By",
            "IN04", "TIN unknown",
            "IN05", "IIN",
            "IN06", "IIN Issued By",
            "IN33", "Birth Date",
            "IN29", "Birth City",
            "IN32", "Birth Country Code",
            "IN22", "Building ID",
            "IN23", "Suite ID",
            "IN24", "Floor ID",
            "IN21", "Street",
            "IN20", "P.O. Box",
            "IN27", "Postal Code",
            "IN19", "District",
            "IN26", "Country Subentity",
            "IN18", "City",
            "IN25", "Country Code",
            "IN28", "Additional Address Info",
            "CA02", "DocRefID",
            "CA03", "CorrDocRefID");

    /** Organisations_List, export order. */
    public static final Map<String, String> ORGANISATION_COLUMNS = columns(
            UK, "User Key",
            "OR10", "Name",
            "OR01", "Residence Country Code",
            "OR02", "TIN",
            "OR03", "TIN Issued By",
            "OR04", "TIN unknown",
            "OR05", "IN (EIN)",
            "OR06", "IN Issued By",
            "OR07", "IN Type",
            "OR08", "IIN",
            "OR09", "IIN Issued By",
            "OR17", "Building ID",
            "OR18", "Suite ID",
            "OR19", "Floor ID",
            "OR16", "Street",
            "OR15", "P.O. Box",
            "OR22", "Postal Code",
            "OR14", "District",
            "OR21", "Country Subentity",
            "OR13", "City",
            "OR20", "Country Code",
            "OR23", "Additional Address Info",
            "CA02", "DocRefID",
            "CA03", "CorrDocRefID");

    /** ControllingPersons_List, export order. */
    public static final Map<String, String> CONTROL_PERSON_COLUMNS = columns(
            UK, "User Key",
            "CP01", "Ctrl. Person Type",
            "CP11", "First Name",
            "CP12", "Middle Name",
            "CP14", "Last Name",
            "CP02", "Residence Country Code",
            "CP03", "TIN",
            "CP04", "TIN Issued By",
            "CP05", "TIN unknown",
            "CP06", "IIN",
            "CP07", "IIN Issued By",
            "CP34", "Birth Date",
            "CP30", "Birth City",
            "CP33", "Birth Country Code",
            "CP23", "Building ID",
            "CP24", "Suite ID",
            "CP25", "Floor ID",
            "CP22", "Street",
            "CP21", "P.O. Box",
            "CP28", "Postal Code",
            "CP20", "District",
            "CP27", "Country Subentity",
            "CP19", "City",
            "CP26", "Country Code",
            "CP29", "Additional Address Info");

    /** Transactions_List, export order. */
    public static final Map<String, String> TRANSACTION_COLUMNS = columns(
            UK, "User Key",
            "CA01", "Crypto Asset",
            "TX01", "Transaction Kind",
            "TX02", "Type Code",
            "TX03", "Number of Transactions",
            "TX04", "Number of Units",
            "TX05", "Amount",
            "TX06", "Currency",
            "TX07", "Alt Valuation");

    // ----- transaction kind codes -------------------------------------------

    public static final String KIND_CRYPTO_CRYPTO_IN = "CryptoToCryptoIn";
    /**
     * TRANSACTION_KINDS lists these codes explicitly, so a new kind code must be added to that
     * list as well.
     */
    public static final String KIND_CRYPTO_CRYPTO_OUT = "CryptoToCryptoOut";
    public static final String KIND_CRYPTO_FIAT_IN = "CryptoFiatIn";
    public static final String KIND_CRYPTO_FIAT_OUT = "CryptoFiatOut";
    public static final String KIND_TRANSFER_IN = "CryptoTransferIn";
    public static final String KIND_TRANSFER_OUT = "CryptoTransferOut";
    public static final String KIND_TRANSFER_WALLET = "TransferWallet";
    public static final String KIND_RRPT = "RRPT";

    /** All transaction kinds. */
    public static final List<String> TRANSACTION_KINDS = Collections.unmodifiableList(Arrays.asList(new String[]{
            KIND_CRYPTO_CRYPTO_IN, KIND_CRYPTO_CRYPTO_OUT, KIND_CRYPTO_FIAT_IN,
            KIND_CRYPTO_FIAT_OUT, KIND_TRANSFER_IN, KIND_TRANSFER_OUT,
            KIND_TRANSFER_WALLET, KIND_RRPT}));

    // ----- General sheet field IDs -------------------------------------------

    /** General sheet, message specification. */
    public static final List<String> GENERAL_MESSAGE_SPEC_IDS = Collections.unmodifiableList(Arrays.asList(new String[]{
            "V02", "MS01", "MS02", "MS03", "MS05", "MS06", "MS07", "MS08", "MS10"}));

    /** General sheet, reporting entity (RCASP). */
    public static final List<String> GENERAL_RCASP_IDS = Collections.unmodifiableList(Arrays.asList(new String[]{
            "RC01", "RC02", "RC03", "RC04", "RC05"}));

    /** General sheet, reporting entity as natural person. */
    public static final List<String> GENERAL_RCASP_INDIVIDUAL_IDS = Collections.unmodifiableList(Arrays.asList(new String[]{
            "RI01", "RI02", "RI03", "RI04", "RI05", "RI06",
            "RI10", "RI11", "RI13",
            "RI18", "RI19", "RI20", "RI21", "RI22", "RI23", "RI24", "RI25",
            "RI26", "RI27", "RI28", "RI29",
            "RI32", "RI33", "RI34"}));

    /** General sheet, reporting entity as organisation. */
    public static final List<String> GENERAL_RCASP_ORGANISATION_IDS = Collections.unmodifiableList(Arrays.asList(new String[]{
            "RO01", "RO02", "RO03", "RO04", "RO05",
            "RO09", "RO10", "RO11", "RO12",
            "RO13", "RO14", "RO15", "RO16", "RO17", "RO18",
            "RO19", "RO20", "RO21", "RO22", "RO23", "RO24"}));

    /** Every field ID of the General sheet. */
    public static List<String> allGeneralIds() {
        // This builds a new modifiable list on each call, so callers may change it without
        // touching the constants. The order is message spec, RCASP, individual, organisation, 9 +
        // 5 + 24 + 21 = 59 IDs. Nothing removes duplicates, so an ID placed in two groups would be
        // checked twice.
        List<String> ids = new ArrayList<>(GENERAL_MESSAGE_SPEC_IDS);
        ids.addAll(GENERAL_RCASP_IDS);
        ids.addAll(GENERAL_RCASP_INDIVIDUAL_IDS);
        ids.addAll(GENERAL_RCASP_ORGANISATION_IDS);
        return ids;
    }

    /**
     * The arguments alternate field ID, header, field ID, header. An odd count makes the last ID
     * read past the array end, which fails class initialisation. A repeated ID keeps its first
     * position but takes the later header.
     */
    private static Map<String, String> columns(String... idAndHeader) {
        // LinkedHashMap keeps insertion order, which is what makes the argument order the column
        // order.
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < idAndHeader.length; i += 2) {
            map.put(idAndHeader[i], idAndHeader[i + 1]);
        }
        // The maps are public constants, so they are wrapped to stop callers from changing the
        // template layout.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Holds only constants and static helpers, so it is never instantiated.
     */
    private CarfExcelLayout() {
        // constants only
    }

}
