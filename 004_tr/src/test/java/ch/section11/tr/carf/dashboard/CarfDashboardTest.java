/*
 * Drives the CARF dashboard through its dialogs and presenters. Each test writes a CARF XML into
 * the temporary directory and loads it with the loader's load handler. It then edits or fills the
 * tree, runs validateReport and exports with the exporter's handler. Last, it checks the written
 * file with the CARF schema validator or the Finnish file check. The recording manager collects
 * notifications, and the last one holds the validation result. Both dialogs store settings in the
 * configuration, so those values are saved before each test and restored after it. The tree
 * helpers find the first item of a class under the root, select it to reach its detail presenter,
 * or fire one of its menu entries.
 */
package ch.section11.tr.carf.dashboard;

import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.invoke;
import static ch.section11.tr.PresenterDriver.type;
import static ch.section11.tr.PresenterDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager;
import ch.section11.tr.carf.finland.CarfFinlandActions;
import ch.section11.tr.carf.finland.FicarfFileChecker;
import ch.section11.tr.carf.finland.FinlandCarf;
import ch.section11.tr.carf.model.TIN;
import ch.section11.tr.carf.treeitem.AbstractTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUsersRootTreeItem;
import ch.section11.tr.carf.treeitem.IndividualUserIDTreeItem;
import ch.section11.tr.carf.treeitem.MessageSpecTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.RCASPTreeItem;
import ch.section11.tr.carf.treeitem.RelevantTransactionTreeItem;
import ch.section11.tr.carf.treeitem.RelevantTransactionsRootTreeItem;
import ch.section11.tr.carf.treeitem.TreeItemUtils;
import ch.section11.tr.carf.xmlexporter.XMLExporterPresenter;
import ch.section11.tr.carf.xmlexporter.XMLExporterView;
import ch.section11.tr.carf.xmlloader.XMLLoaderPresenter;
import ch.section11.tr.carf.xmlloader.XMLLoaderView;
import ch.section11.tr.config.Configuration;
import ch.section11.tr.xsd.SupportedXSD;
import ch.section11.tr.xsd.XSDValidationResult;
import ch.section11.tr.xsd.XSDValidator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Year;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CARF dashboard as its dialogs run it: a CARF XML loaded through the loader dialog, edited in
 * the detail view, validated and exported through the export dialog, which checks it against
 * CARFXML_v1.5.xsd.
 */
@ExtendWith(PresenterDriver.class)
class CarfDashboardTest {

    /**
     * The current year, raised to FinlandCarf.FIRST_REPORTING_YEAR when the clock shows an earlier
     * one. It goes into every reference ID, reporting period and timestamp of the built XML and
     * into the expected IDs and file names, so the two always agree. For example, if the current
     * year is below that first reporting year, every YEAR-based ID and name uses the first
     * reporting year.
     */
    private static final String YEAR = Integer.toString(Math.max(Year.now().getValue(), FinlandCarf.FIRST_REPORTING_YEAR));
    /**
     * Configuration keys of the loader and exporter dialogs, which store their settings there when
     * run; reset puts the saved values back.
     */
    private static final String[] DIALOG_SETTINGS = { XMLLoaderPresenter.class.getName(), XMLExporterPresenter.class.getName() };

    /**
     * A new directory for each test, so the fixed names such as in.xml and carf.xml never clash
     * between tests.
     */
    @TempDir
    Path dir;

    /**
     * Both are rebuilt in openDashboard before every test; the manager's notifications list is
     * read for the validation result.
     */
    RecordingManager manager;
    DashboardPresenter dashboard;
    /**
     * The previous configuration value per dialog key, null where none was stored.
     */
    final Map<String, String> savedSettings = new HashMap<>();

    @BeforeEach
    void openDashboard() throws Exception {
        for (String key : DIALOG_SETTINGS) {
            // orElse(null) still keeps an entry for a key that had no value, so reset visits every
            // key.
            savedSettings.put(key, Configuration.getConfig(key).orElse(null));
        }
        // The manager is started first because the dashboard presenter is taken from it.
        manager = PresenterDriver.start(RecordingManager::new);
        dashboard = fx(manager::getCARFPresenter);
    }

    @AfterEach
    void reset() {
        // Runs after every test, a failed one included, so settings that the dialogs stored in one
        // test do not reach the next.
        savedSettings.forEach(Configuration::putPreference);
    }

    @Test
    void loadEditValidateAndExportASchemaValidFile() throws Exception {
        // OECD validator and no correction: the file is taken as it is.
        load(carfXml("CH", "CHE123456789", "CH", "<carf:TIN issuedBy=\"CH\">CHE123456789</carf:TIN>", cryptoFiatIn()), "OECD", false);

        // the Crypto User's detail view edits the person
        fx(() -> {
            // Selecting the tree item is what makes the tree item helper fill the individual
            // detail view; the casts only widen the generic types for select.
            TreeView<?> tree = get(dashboard, "reportTree");
            // findFirst().get() throws NoSuchElementException if the loaded tree holds no
            // individual crypto user, which fails the test at this point.
            AbstractTreeItem<?> user = TreeItemUtils.collectAllTreeItems(dashboard.getRoot()).stream()
                    .filter(i -> i instanceof IndividualUserIDTreeItem).findFirst().get();
            ((TreeView<Object>) tree).getSelectionModel().select((javafx.scene.control.TreeItem<Object>) (Object) user);
            // Reaches the text field through the helper's individual presenter, the one the
            // selection just filled.
            TextField firstNameField = get(get(get(dashboard, "treeItemHelper"), "individualPresenter"), "firstName_TF");
            // The field must first show the name from the loaded XML.
            assertEquals("Anna", firstNameField.getText());
            // The changed name must appear in the exported file below, which shows that the edit
            // reaches the model that is exported.
            firstNameField.setText("Annette");
            return null;
        });

        validate();
        // Only the most recent notification is compared, so whatever the load posted earlier does
        // not affect the check.
        assertEquals("Validation Result: Validation successful.", manager.notifications.get(manager.notifications.size() - 1));

        File exported = export("carf.xml");
        XSDValidationResult schema = XSDValidator.validate(exported.getPath(), SupportedXSD.CARF);
        // The schema's error list becomes the failure message.
        assertTrue(schema.isValid(), schema.getErrorList().toString());
        assertTrue(Files.readString(exported.toPath()).contains("<carf:FirstName>Annette</carf:FirstName>"));
    }

    /** Loading with "correct data" gives a correction message the validator accepts. */
    @Test
    void aCorrectionLoadedFromAFileIsAValidCorrectionMessage() throws Exception {
        // The true flag ticks the loader's correction box, so the loaded message becomes a
        // correction whose references point back at the loaded documents.
        load(carfXml("CH", "CHE123456789", "CH", "<carf:TIN issuedBy=\"CH\">CHE123456789</carf:TIN>", cryptoFiatIn()), "OECD", true);

        validate();
        assertEquals("Validation Result: Validation successful.", manager.notifications.get(manager.notifications.size() - 1));
        String xml = Files.readString(export("correction.xml").toPath());
        // CARF702 is the correction indicator the loader must set in place of the file's CARF701.
        assertTrue(xml.contains("<carf:MessageTypeIndic>CARF702</carf:MessageTypeIndic>"), xml);
        // The user's CorrDocRefId must be the DocRefId the loaded file gave it, YEAR-U1.
        assertTrue(xml.contains("<stf:CorrDocRefId>" + YEAR + "-U1</stf:CorrDocRefId>"), xml);
    }

    /**
     * Finland: the reference IDs follow the Finnish rules (a Crypto User with two kinds of
     * transactions is split), the export passes the FICARF file check, and the nil report built
     * from the same tree does too.
     */
    @Test
    void finnishReferenceIdsExportAndNilReportPassTheFileCheck() throws Exception {
        // Used as sending entity IN, as the RCASP's TIN and in the expected message reference ID
        // and file names.
        String yTunnus = "6606611-7";
        // A second kind of transaction for the same user, so the Finnish rules split that user
        // into two documents.
        String fiatOut = "<carf:CryptoFiatOut><carf:NumberofTransactions>1</carf:NumberofTransactions>"
                + "<carf:Amount currCode=\"EUR\">700.00</carf:Amount><carf:NumberofUnits>0.02</carf:NumberofUnits></carf:CryptoFiatOut>";
        load(carfXml("FI", yTunnus, "FI", "<carf:TIN issuedBy=\"FI\">" + yTunnus + "</carf:TIN>", cryptoFiatIn() + fiatOut), "Finland", false);
        fx(() -> {
            // The message reference ID is generated first because the doc reference IDs checked
            // below start with it.
            dashboard.generateMessageRefID();
            dashboard.generateDocRefIDs();
            return null;
        });
        String messageRefId = fx(() -> dashboard.getRoot().getOptionalMessageSpec().get().getMessageRefId());
        // The message reference ID is built from the sending IN and YEAR alone, with the counter
        // 00000.
        assertEquals("CARF_" + yTunnus + "_" + YEAR + "_00000", messageRefId);

        File exported = export(FinlandCarf.fileName(messageRefId));
        FicarfFileChecker.Result check = new FicarfFileChecker().check(exported);
        assertTrue(check.isValid(), check.getMessages().toString());
        String xml = Files.readString(exported.toPath());
        // The split user yields two doc reference IDs prefixed with the message reference ID and
        // numbered in order, fiat-in 00001 and fiat-out 00002.
        assertTrue(xml.contains(messageRefId + "_CryptoFiatIn_00001") && xml.contains(messageRefId + "_CryptoFiatOut_00002"), xml);

        File nilReport = dir.resolve("FICARF_" + yTunnus + "_" + YEAR + "_00001.xml").toFile();
        // nilReportOf builds the nil report from the loaded tree; writeChecked writes its XML and
        // returns the file check's result, and the test needs both a passing result and an
        // existing file.
        FicarfFileChecker.Result nil = fx(() -> CarfFinlandActions.writeChecked(
                CarfFinlandActions.nilReportOf(dashboard.getRoot(), 1).toXml(), nilReport));
        assertTrue(nil.isValid() && nilReport.isFile(), nil.getMessages().toString());
    }

    /** A new message made on the screens: what is picked in the combos reaches the model and the export. */
    @Test
    void aNewMessageMadeOnTheScreensExportsTheTypesPickedInTheCombos() throws Exception {
        // The CARF parent is put on a shown stage first so that its combo boxes get skins, which
        // pick waits for.
        fx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene((Parent) manager.getCARFParent(), 1200, 900));
            stage.show();
            // The validation at the end runs with the OECD rules.
            dashboard.setCurrentValidatorCountry("OECD");
            return null;
        });
        // The message spec and the body exist only after these root menu entries have run, so they
        // come before any selection.
        menu(CarfRootTreeItem.class, "Add Message Specification");
        menu(CarfRootTreeItem.class, "Add new CARF Body element");
        // select returns the detail presenter that the message spec selection shows, and type
        // fills its text fields by field name.
        Object spec = select(MessageSpecTreeItem.class, "messageSpecPresenter");
        type(spec, "sendingCompanyIN_TF", "CHE123456789", "transmittingCountryCd_TF", "CH", "receivingCountryCd_TF", "DE",
                "contactID_TF", "Jane Doe", "reportingPeriod_TF", YEAR + "-12-31", "timestamp_TF", YEAR + "-01-01T10:00:00");
        // pick matches by code prefix, so only the code is needed, not the combo's full entry
        // text.
        pick(spec, "messageType_CB", "CARF701");
        call(spec, "handleGenerateMessageReferenceID");
        Object rcasp = select(RCASPTreeItem.class, "rcaspPresenter");
        pick(rcasp, "nexusType_CB", "CARF901");
        pick(rcasp, "docTypeIndication_CB", "OECD1");
        // The organisation ID item exists only after this menu entry has run; select then shows
        // its form.
        menu(RCASPTreeItem.class, "Add Organisation RCASP ID");
        Object entity = select(OrganisationRCASPIDTreeItem.class, "organisationPresenter");
        type(entity, "name_TF", "Example Exchange", "residenceCountryCode_TF", "CH", "addressCode_TF", "CH", "street_TF", "Main Street 1",
                "postcode_TF", "8000", "city_TF", "Zurich");
        addTin(entity, "CHE123456789");
        // Two crypto users are added, each with an individual form, a TIN, a birth date and one
        // fiat-in transaction.
        for (String name : new String[] { "Anna", "Bert" }) {
            menu(CryptoUsersRootTreeItem.class, "Add new Crypto User with Individual");
            Object person = select(IndividualUserIDTreeItem.class, "individualPresenter");
            type(person, "firstName_TF", name, "lastName_TF", "Muster", "residenceCountryCode_TF", "DE", "addressCode_TF", "DE",
                    "street_TF", "Unter den Linden 1", "postcode_TF", "10117", "city_TF", "Berlin");
            addTin(person, "12345678901");
            fx(() -> {
                // The date picker is given a LocalDate directly instead of typed text.
                PresenterDriver.<DatePicker>get(person, "birthDate_DP").setValue(LocalDate.of(1980, 1, 1));
                return null;
            });
            menu(RelevantTransactionsRootTreeItem.class, "Add Crypto Asset Transactions");
            Object transaction = select(RelevantTransactionTreeItem.class, "relevantTransactionPresenter");
            type(transaction, "cryptoAsset_TF", "Bitcoin", "numberOfTransactions_TF", "2", "amount_TF", "1500.00", "currency_TF", "EUR", "numberOfUnits_TF", "0.05");
            fx(() -> {
                // The kind combo holds the plain name, so it is selected directly rather than
                // through pick; the add handler then stores the transaction.
                PresenterDriver.<ComboBox<String>>get(transaction, "kind_CB").getSelectionModel().select("CryptoFiatIn");
                return invoke(transaction, "handleAddTransactionClick");
            });
        }
        // The message spec form is selected again to set its doc type once the tree is complete,
        // just before generateDocRefIDs gives each document its reference.
        pick(select(MessageSpecTreeItem.class, "messageSpecPresenter"), "docType_CB", "OECD1");
        call(dashboard, "generateDocRefIDs");

        validate();
        assertEquals("Validation Result: Validation successful.", manager.notifications.get(manager.notifications.size() - 1));
        File exported = export("new.xml");
        XSDValidationResult schema = XSDValidator.validate(exported.getPath(), SupportedXSD.CARF);
        assertTrue(schema.isValid(), schema.getErrorList().toString());
        String xml = Files.readString(exported.toPath());
        assertTrue(xml.contains("<carf:MessageTypeIndic>CARF701</carf:MessageTypeIndic>"), xml);
        // Counting by split: n occurrences give n + 1 pieces, so length - 1 is the count. The
        // three are one for the RCASP and one for each of the two users.
        assertEquals(3, xml.split("<stf:DocTypeIndic>OECD1</stf:DocTypeIndic>").length - 1, xml);
    }

    /** After a load the labels count the RCASPs, Crypto Users, their amounts and their distinct tax residences. */
    @Test
    void theLabelsCountTheLoadedTree() throws Exception {
        String xml = carfXml("CH", "CHE123456789", "CH", "<carf:TIN issuedBy=\"CH\">CHE123456789</carf:TIN>", cryptoFiatIn());
        // The whole CryptoUsers element, from its opening tag up to the body's end tag.
        String user = xml.substring(xml.indexOf("<carf:CryptoUsers>"), xml.indexOf("</carf:CARFBody>"));
        // The copy gets doc reference ID YEAR-U2 so that the two users do not share an ID.
        load(xml.replace(user, user + user.replace("-U1", "-U2")), "OECD", false);
        // Two users of 1500.00 each sum to 3000.00, formatted with the default locale's grouping
        // and decimals. Both users are resident in DE, so there is one tax residence.
        assertEquals(List.of("Reporting FIs (1)", "Accounts (2)", String.format("Amount (%,.2f)", 3000.0), "Tax Residences (1)"),
                fx(() -> Stream.of("reportingFI_LB", "accountHolder_LB", "totalAmount_LB", "countries_LB")
                        .map(label -> PresenterDriver.<Label>get(dashboard, label).getText()).collect(Collectors.toList())));
    }

    /** Runs the loader dialog's load handler as its Load button does and waits until it closes. */
    private void load(String xml, String validator, boolean correct) throws Exception {
        // Every load writes the same in.xml and overwrites what an earlier load left.
        Path file = Files.writeString(dir.resolve("in.xml"), xml, StandardCharsets.UTF_8);
        XMLLoaderView view = fx(XMLLoaderView::new);
        XMLLoaderPresenter loader = (XMLLoaderPresenter) view.getPresenter();
        Stage stage = fx(() -> {
            Stage s = new Stage();
            // The stage is shown because a successful load is detected by the stage closing.
            s.setScene(new Scene(view.getView()));
            s.show();
            ((TextField) get(loader, "filePath_TF")).setText(file.toString());
            PresenterDriver.<ComboBox<String>>get(loader, "countryValidator_CB").getSelectionModel().select(validator);
            ((CheckBox) get(loader, "correctData_CB")).setSelected(correct);
            // A correction type is always selected, whether or not the correction box is ticked.
            PresenterDriver.<ComboBox<String>>get(loader, "correctionType_CB").getSelectionModel().select(0);
            Button button = get(loader, "loadButton");
            // The event names the button as source and target, as a click on it would.
            invoke(loader, "btnLoadClicked", new ActionEvent(button, button));
            return s;
        });
        // The wait runs outside fx so the load can finish and close the stage. The assertion
        // reports a load that left the stage open.
        waitFor(() -> !stage.isShowing());
        assertFalse(fx(stage::isShowing), "the file was not loaded");
    }

    private void validate() throws Exception {
        call(dashboard, "validateReport");
    }

    /** Runs the export dialog's export handler as its Export button does and waits for the result. */
    private File export(String name) throws Exception {
        // The export target sits in the test's directory under the given name.
        File target = dir.resolve(name).toFile();
        XMLExporterView view = fx(XMLExporterView::new);
        XMLExporterPresenter exporter = (XMLExporterPresenter) view.getPresenter();
        Label result = fx(() -> {
            // The stage is never shown; the scene only hosts the view's nodes.
            new Stage().setScene(new Scene(view.getView()));
            ((TextField) get(exporter, "filePath_TF")).setText(target.getPath());
            Button button = get(exporter, "exportButton");
            // As in load, the event carries the button as source and target.
            invoke(exporter, "btnExportClicked", new ActionEvent(button, button));
            return get(exporter, "fileInfo_LB");
        });
        // The export reports through this label, which ends with "in progress" until the export is
        // done.
        waitFor(() -> !result.getText().endsWith("in progress"));
        Label warning = get(exporter, "warning_LB");
        // The warning label's text becomes the failure message when the result is not OK.
        assertEquals("Result: OK", fx(result::getText), fx(warning::getText));
        return target;
    }

    /** Selects the first tree item of the type as a click does and returns the presenter of the detail view it shows. */
    private Object select(Class<?> type, String presenter) throws Exception {
        return fx(() -> {
            // The casts widen the item to the tree's Object type; selecting it makes
            // treeItemHelper hold the matching presenter.
            PresenterDriver.<TreeView<Object>>get(dashboard, "reportTree").getSelectionModel().select((TreeItem<Object>) (Object) first(type));
            return get(get(dashboard, "treeItemHelper"), presenter);
        });
    }

    /** Runs the entry of the context menu of the first tree item of the type. */
    private void menu(Class<?> type, String entry) throws Exception {
        fx(() -> {
            // get() throws NoSuchElementException when the item's menu has no entry with exactly
            // that text.
            first(type).getMenu().getItems().stream().filter(item -> entry.equals(item.getText())).findFirst().get().fire();
            return null;
        });
    }

    private AbstractTreeItem<?> first(Class<?> type) {
        // Searches every item under the root in the order collectAllTreeItems returns them, and
        // throws if none has the type.
        return TreeItemUtils.collectAllTreeItems(dashboard.getRoot()).stream().filter(type::isInstance).findFirst().get();
    }

    /** Adds a TIN with the Add TIN button and types its value into the new row. */
    private static void addTin(Object presenter, String tin) throws Exception {
        fx(() -> {
            invoke(presenter, "handleAddTINClick");
            // The value goes into the first row, where the newly added row is expected.
            PresenterDriver.<TableView<TIN>>get(presenter, "tinTableView").getItems().get(0).setValue(tin);
            return null;
        });
    }

    /** Picks the entry of the code in the combo box as the mouse does, once the box is on screen (has its skin). */
    private static void pick(Object presenter, String combo, String code) throws Exception {
        ComboBox<String> box = get(presenter, combo);
        // The skin is waited for outside fx, then the selection is made inside it.
        waitFor(() -> box.getSkin() != null);
        fx(() -> {
            // The code plus a colon is matched, so CARF701 picks the entry starting with
            // "CARF701:" and never one whose code only starts with CARF701. get() throws if no
            // entry matches.
            box.getSelectionModel().select(box.getItems().stream().filter(item -> item.startsWith(code + ":")).findFirst().get());
            return null;
        });
    }

    /**
     * One fiat-in block: two transactions, 1500.00 EUR and 0.05 units.
     */
    private static String cryptoFiatIn() {
        return "<carf:CryptoFiatIn><carf:NumberofTransactions>2</carf:NumberofTransactions>"
                + "<carf:Amount currCode=\"EUR\">1500.00</carf:Amount><carf:NumberofUnits>0.05</carf:NumberofUnits></carf:CryptoFiatIn>";
    }

    /** A CARF file with one RCASP (an entity of the given country) and one Crypto User resident in DE. */
    private static String carfXml(String country, String sendingEntityIN, String rcaspCountry, String rcaspTin, String transactions) {
        // country fills both the transmitting and the receiving country, and rcaspTin is inserted
        // as given right after the RCASP's residence country. The message, RCASP and user carry
        // the reference IDs YEAR-M1, YEAR-R1 and YEAR-U1, which the correction test relies on.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<carf:CARF_OECD xmlns:carf=\"urn:oecd:ties:carf:v1\" xmlns:stf=\"urn:oecd:ties:carfstf:v5\" version=\"1.5\">"
                + "<carf:MessageSpec><carf:SendingEntityIN>" + sendingEntityIN + "</carf:SendingEntityIN>"
                + "<carf:TransmittingCountry>" + country + "</carf:TransmittingCountry><carf:ReceivingCountry>" + country + "</carf:ReceivingCountry>"
                + "<carf:MessageType>CARF</carf:MessageType><carf:Contact>Jane Doe, +358 40 1234567, jane@example.com</carf:Contact>"
                + "<carf:MessageRefId>" + YEAR + "-M1</carf:MessageRefId><carf:MessageTypeIndic>CARF701</carf:MessageTypeIndic>"
                + "<carf:ReportingPeriod>" + YEAR + "-12-31</carf:ReportingPeriod><carf:Timestamp>" + YEAR + "-01-01T10:00:00</carf:Timestamp>"
                + "</carf:MessageSpec><carf:CARFBody><carf:RCASP><carf:RCASP_ID><carf:Entity>"
                + "<carf:ResCountryCode>" + rcaspCountry + "</carf:ResCountryCode>" + rcaspTin + "<carf:Name>Example Exchange</carf:Name>"
                + "<carf:Address legalAddressType=\"OECD304\"><carf:CountryCode>" + rcaspCountry + "</carf:CountryCode><carf:AddressFix>"
                + "<carf:Street>Main Street 1</carf:Street><carf:PostCode>00100</carf:PostCode><carf:City>Capital</carf:City></carf:AddressFix></carf:Address>"
                + "</carf:Entity></carf:RCASP_ID><carf:Nexus>CARF901</carf:Nexus>"
                + "<carf:DocSpec><stf:DocTypeIndic>OECD1</stf:DocTypeIndic><stf:DocRefId>" + YEAR + "-R1</stf:DocRefId></carf:DocSpec></carf:RCASP>"
                + "<carf:CryptoUsers><carf:UserID><carf:Individual><carf:ResCountryCode>DE</carf:ResCountryCode>"
                + "<carf:TIN issuedBy=\"DE\">12345678901</carf:TIN><carf:Name><carf:FirstName>Anna</carf:FirstName><carf:LastName>Muster</carf:LastName></carf:Name>"
                + "<carf:Address><carf:CountryCode>DE</carf:CountryCode><carf:AddressFix><carf:Street>Unter den Linden 1</carf:Street>"
                + "<carf:PostCode>10117</carf:PostCode><carf:City>Berlin</carf:City></carf:AddressFix></carf:Address>"
                + "<carf:BirthInfo><carf:BirthDate>1980-01-01</carf:BirthDate></carf:BirthInfo></carf:Individual></carf:UserID>"
                + "<carf:RelevantTransactions><carf:CryptoAsset>Bitcoin</carf:CryptoAsset>" + transactions + "</carf:RelevantTransactions>"
                + "<carf:DocSpec><stf:DocTypeIndic>OECD1</stf:DocTypeIndic><stf:DocRefId>" + YEAR + "-U1</stf:DocRefId></carf:DocSpec>"
                + "</carf:CryptoUsers></carf:CARFBody></carf:CARF_OECD>\n";
    }

}
