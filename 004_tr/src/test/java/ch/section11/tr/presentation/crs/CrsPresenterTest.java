/*
 * Drives the CRS presenter end to end. Each test loads the same two-account work item from a
 * temporary directory, then sets fields and calls handlers by name and checks the report, dialogs
 * or notifications that the recording manager collected. openWorkItem must run first in every test
 * because it sets the shared manager and presenter fields. reportXml turns the window's report
 * into a string that two loads can be compared on. approveExport and currentValidator repeat the
 * pre-export check without the file chooser.
 */
package ch.section11.tr.presentation.crs;

import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.invoke;
import static ch.section11.tr.PresenterDriver.presenterOf;
import static ch.section11.tr.PresenterDriver.set;
import static ch.section11.tr.PresenterDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.igor.IGORUtils;
import ch.section11.igor.get.FinancialInstitution;
import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.config.Configuration;
import ch.section11.tr.crs.xlsexporter.XLSExporterPresenter;
import ch.section11.tr.crs.xlsexporter.XLSExporterView;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.Crs3ExtendedXlsmUtil;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.Crs3XlsmUtils;
import ch.section11.tr.crs3.CrsExcelImportSelection;
import ch.section11.tr.crs3.validators.CRSValidator;
import ch.section11.tr.presentation.ExportPrecheck;
import ch.section11.tr.presentation.crsacctsearch.CrsAcctsearchPresenter;
import ch.section11.tr.presentation.crsacctsearch.CrsAcctsearchView;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportPresenter;
import ch.section11.tr.presentation.crsigor.CrsIgorPresenter;
import ch.section11.tr.presentation.replacer.ReplacerPair;
import ch.section11.tr.presentation.replacer.ReplacerPresenter;
import ch.section11.tr.presentation.replacer.ReplacerView;
import ch.section11.tr.util.GIINValidator;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import stubs.igor.IgorStandIn;

/**
 * The jobs of the CRS window as its presenter runs them on a loaded work item: open and save the
 * work item, the forms of account reports and reporting FIs, the XML export with its check, the
 * Excel export, the character replacer and the IGOR look-up. Where a handler first asks for a
 * file, the test hands the file to what the handler hands it to.
 */
@ExtendWith(PresenterDriver.class)
class CrsPresenterTest {

    /** A work item with one reporting FI, an individual's and an organisation's account. */
    static String workItem(String validator) {
        // The validator's simple class name is spliced into CRS_CONFIG, so the caller picks the
        // validator the window will use. Everything else is fixed, and the tests depend on it:
        // sender and FI IN CHE123456789, receiving country DE, account CH-ACC-0001 of an
        // individual, and account CH9300762011623852957 of an organisation with one controlling
        // person and two payments. The DocRefIds start with CH2025-WI-.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<CRS_ROOT xmlns:stf=\"urn:oecd:ties:crsstf:v5\" xmlns:crs=\"urn:oecd:ties:crs:v3\" xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v2\">"
                + "<CRS_CONFIG><crsValidatorClassName>ch.section11.tr.crs3.validators." + validator + "</crsValidatorClassName>"
                + "<crsVersion>3.0</crsVersion><docRefRule>UUID</docRefRule><acctHolderDocRefRule>UUID</acctHolderDocRefRule>"
                + "<msgRefRule>UUID</msgRefRule><tinRule>DEFAULT</tinRule></CRS_CONFIG>"
                + "<CRS_OECD version=\"3.0\"><crs:MessageSpec><crs:SendingCompanyIN>CHE123456789</crs:SendingCompanyIN>"
                + "<crs:TransmittingCountry>CH</crs:TransmittingCountry><crs:ReceivingCountry>DE</crs:ReceivingCountry>"
                + "<crs:MessageType>CRS</crs:MessageType><crs:MessageRefId>CH2025-WI-0001</crs:MessageRefId>"
                + "<crs:MessageTypeIndic>CRS701</crs:MessageTypeIndic><crs:ReportingPeriod>2025-12-31</crs:ReportingPeriod>"
                + "</crs:MessageSpec><crs:CrsBody><crs:ReportingFI><crs:ResCountryCode>CH</crs:ResCountryCode>"
                + "<crs:IN issuedBy=\"CH\">CHE123456789</crs:IN><crs:Name>Example Bank AG</crs:Name>"
                + "<crs:Address><cfc:CountryCode>CH</cfc:CountryCode><cfc:AddressFix><cfc:Street>Bahnhofstrasse 1</cfc:Street>"
                + "<cfc:PostCode>8001</cfc:PostCode><cfc:City>Zurich</cfc:City></cfc:AddressFix></crs:Address>"
                + "<crs:DocSpec><stf:DocTypeIndic>OECD1</stf:DocTypeIndic><stf:DocRefId>CH2025-WI-FI</stf:DocRefId></crs:DocSpec>"
                + "</crs:ReportingFI><crs:ReportingGroup><crs:AccountReport>"
                + "<crs:DocSpec><stf:DocTypeIndic>OECD1</stf:DocTypeIndic><stf:DocRefId>CH2025-WI-A1</stf:DocRefId></crs:DocSpec>"
                + "<crs:AccountNumber AcctNumberType=\"OECD605\">CH-ACC-0001</crs:AccountNumber>"
                + "<crs:AccountHolder><crs:SelfCert>CRS901</crs:SelfCert><crs:Individual><crs:ResCountryCode>DE</crs:ResCountryCode>"
                + "<crs:TIN issuedBy=\"DE\">12345678901</crs:TIN><crs:Name><crs:FirstName>Anna</crs:FirstName><crs:LastName>Muster</crs:LastName></crs:Name>"
                + "<crs:Address><cfc:CountryCode>DE</cfc:CountryCode><cfc:AddressFix><cfc:Street>Hauptstrasse 5</cfc:Street>"
                + "<cfc:PostCode>10115</cfc:PostCode><cfc:City>Berlin</cfc:City></cfc:AddressFix></crs:Address>"
                + "<crs:BirthInfo><crs:BirthDate>1980-05-17</crs:BirthDate></crs:BirthInfo></crs:Individual></crs:AccountHolder>"
                + "<crs:AccountBalance currCode=\"CHF\">12500.00</crs:AccountBalance>"
                + "<crs:Payment><crs:Type>CRS502</crs:Type><crs:PaymentAmnt currCode=\"CHF\">85.40</crs:PaymentAmnt></crs:Payment>"
                + "<crs:DDProcedure>CRS1201</crs:DDProcedure><crs:AccountType>CRS1101</crs:AccountType>"
                + "</crs:AccountReport><crs:AccountReport>"
                + "<crs:DocSpec><stf:DocTypeIndic>OECD1</stf:DocTypeIndic><stf:DocRefId>CH2025-WI-A2</stf:DocRefId></crs:DocSpec>"
                + "<crs:AccountNumber AcctNumberType=\"OECD601\">CH9300762011623852957</crs:AccountNumber>"
                + "<crs:AccountHolder><crs:SelfCert>CRS902</crs:SelfCert><crs:Organisation><crs:ResCountryCode>FR</crs:ResCountryCode>"
                + "<crs:IN issuedBy=\"FR\" INType=\"SIREN\">123456789</crs:IN><crs:Name>Holding SA</crs:Name>"
                + "<crs:Address><cfc:CountryCode>FR</cfc:CountryCode><cfc:AddressFree>1 Rue de Paris, Paris</cfc:AddressFree></crs:Address>"
                + "</crs:Organisation><crs:AcctHolderType>CRS101</crs:AcctHolderType></crs:AccountHolder>"
                + "<crs:ControllingPerson><crs:Individual><crs:ResCountryCode>FR</crs:ResCountryCode><crs:TIN issuedBy=\"FR\">3023217600053</crs:TIN>"
                + "<crs:Name><crs:FirstName>Jean</crs:FirstName><crs:LastName>Dupont</crs:LastName></crs:Name>"
                + "<crs:Address><cfc:CountryCode>FR</cfc:CountryCode><cfc:AddressFree>Lyon</cfc:AddressFree></crs:Address>"
                + "<crs:BirthInfo><crs:BirthDate>1970-02-03</crs:BirthDate></crs:BirthInfo></crs:Individual>"
                + "<crs:CtrlgPersonType>CRS801</crs:CtrlgPersonType><crs:SelfCert>CRS1001</crs:SelfCert></crs:ControllingPerson>"
                + "<crs:AccountBalance currCode=\"EUR\">500000.00</crs:AccountBalance>"
                + "<crs:Payment><crs:Type>CRS501</crs:Type><crs:PaymentAmnt currCode=\"EUR\">1200.00</crs:PaymentAmnt></crs:Payment>"
                + "<crs:Payment><crs:Type>CRS503</crs:Type><crs:PaymentAmnt currCode=\"EUR\">300.00</crs:PaymentAmnt></crs:Payment>"
                + "<crs:DDProcedure>CRS1202</crs:DDProcedure><crs:AccountType>CRS1102</crs:AccountType></crs:AccountReport></crs:ReportingGroup></crs:CrsBody></CRS_OECD></CRS_ROOT>\n";
    }

    /**
     * JUnit gives each test its own directory, so file names such as saved.trwi or export.xml
     * never collide between tests.
     */
    @TempDir
    Path dir;

    /**
     * Set by openWorkItem. Tests read its dialogs and notifications lists and set exportAnswer
     * before running approveExport.
     */
    DialogRecordingManager manager;
    CrsPresenter presenter;

    /** Opens the CRS window as the suite does and loads the work item into it. */
    void openWorkItem(String validator) throws Exception {
        manager = PresenterDriver.start();
        // The scene is set and the stage shown before the presenter is taken, so every later
        // handler works on a window that is already showing.
        presenter = fx(() -> {
            manager.getStage().setScene(new Scene(manager.getCRSParent()));
            manager.getStage().show();
            return manager.getCRSPresenter();
        });
        // loadWork must return true; otherwise the test stops here instead of failing later
        // against an empty window.
        File work = Files.writeString(dir.resolve("work.trwi"), workItem(validator), StandardCharsets.UTF_8).toFile();
        assertTrue(fx(() -> presenter.loadWork(work)));
    }

    /**
     * The report the window holds, without its message spec (which carries the time of the call),
     * its account reports sorted (the window keeps them in no fixed order).
     */
    String reportXml() throws Exception {
        // Builds the report from the window's current state; the list passed in is thrown away.
        CRSOECD report = fx(() -> presenter.generateCRSOECD(false, new ArrayList<>()));
        // Must happen before marshalling, or two reports of the same data would differ and every
        // equality check below would fail.
        report.setMessageSpec(null);
        StringWriter xml = new StringWriter();
        Marshaller m = JAXBContext.newInstance(CRSOECD.class).createMarshaller();
        // Formatted output spreads each account report over lines with leading indentation, which
        // the pattern below cuts out together with each report.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        m.marshal(report, xml);
        // (?s) lets .*? cross line breaks, and the reluctant match ends at the first closing tag,
        // so each account report is exactly one match.
        Matcher accounts = Pattern.compile("(?s)\\s*<crs:AccountReport>.*?</crs:AccountReport>").matcher(xml.toString());
        List<String> sorted = new ArrayList<>();
        while (accounts.find()) {
            sorted.add(accounts.group().trim());
        }
        // Both reports share the same text up to their DocRefId, so they sort by it: CH2025-WI-A1
        // before CH2025-WI-A2.
        Collections.sort(sorted);
        // replaceAll resets and reuses the same matcher, so the result is the document with every
        // account report removed, followed by the sorted reports joined by newlines. It is a
        // comparison key, not valid XML.
        return accounts.replaceAll("") + String.join("\n", sorted);
    }

    @Test
    void workItemSavedFromTheWindowOpensAgainWithTheSameReport() throws Exception {
        openWorkItem("DefaultCRSValidator");
        String loaded = reportXml();
        // Makes sure the organisation's account and its controlling person's last name were
        // loaded, so the equality check later compares a full report; the XML is printed on
        // failure.
        assertTrue(loaded.contains("CH9300762011623852957") && loaded.contains("Dupont"), loaded);

        // Save As: the chosen file becomes the work file, then saveWork writes it
        File saved = dir.resolve("saved.trwi").toFile();
        fx(() -> {
            set(presenter, "workFile", saved);
            call(presenter, "saveWork");
            presenter.clearForm();
            return null;
        });
        // After clearForm no account is left, so the load that follows cannot pass on leftover
        // state.
        assertEquals(0.0, fx(presenter::getNumberOfAccounts));

        assertTrue(fx(() -> presenter.loadWork(saved)));
        // reportXml leaves out the message spec, so the sender IN and the validator, which come
        // from the message spec and CRS_CONFIG, are checked separately.
        assertEquals(loaded, reportXml());
        assertEquals("CHE123456789", fx(presenter::getSenderIN));
        assertEquals("DefaultCRSValidator", fx(() -> currentValidator().getClass().getSimpleName()));
    }

    @Test
    void savingTheWorkItemWhereItCannotBeWrittenShowsTheError() throws Exception {
        openWorkItem("DefaultCRSValidator");
        // The directory missing is never created, so saveWork cannot write the file and must
        // report this through an error dialog.
        File unwritable = dir.resolve("missing").resolve("saved.trwi").toFile();
        fx(() -> {
            set(presenter, "workFile", unwritable);
            return call(presenter, "saveWork");
        });
        assertTrue(manager.dialogs.stream().anyMatch(d -> d.startsWith("error: Saving Failed!")), manager.dialogs.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void accountSearchReturnsTheChosenAccountAfterTheTableWasSorted() throws Exception {
        openWorkItem("DefaultCRSValidator");
        TableView<CorrectableAccountReportType> accounts = get(presenterOf(presenter, "acctReportView"), "accountReports");
        // the accounts in the reverse order of the search table's account number column
        Comparator<String> columnOrder = TableColumn.DEFAULT_COMPARATOR;
        // '-' sorts before '9', so the column order is CH-ACC-0001 then CH9300762011623852957. The
        // reversed list therefore has CH93… at index 0 and CH-ACC-0001 at index 1.
        List<CorrectableAccountReportType> accList = fx(() -> accounts.getItems().stream()
                .sorted(Comparator.comparing((CorrectableAccountReportType r) -> r.getAccountNumber().getValue(), columnOrder)
                        .reversed())
                .collect(Collectors.toList()));
        CrsAcctsearchPresenter<CorrectableAccountReportType> search = PresenterDriver.show(CrsAcctsearchView::new);
        fx(() -> {
            // what the account form hands to the search dialog, a search that finds both, then
            // the table sorted by account number and its first row selected
            search.setAccList(accList);
            search.setDialogStage(new Stage());
            ((TextInputControl) get(search, "searchTF")).setText("ch");
            call(search, "handleSearchClick");
            TableView<CorrectableAccountReportType> table = get(search, "accountTable");
            TableColumn<CorrectableAccountReportType, ?> number = get(search, "accountNumberColumn");
            // Sorting after the search moves CH-ACC-0001 to row 0 of the table, while it sits at
            // index 1 of accList.
            table.getSortOrder().add(number);
            table.getSelectionModel().clearAndSelect(0);
            return call(search, "handleCloseClick");
        });
        // 1 is the chosen account's position in accList, so getSearchIndex must map the selected
        // row back through the table sort rather than return the row number 0.
        assertEquals(1, search.getSearchIndex());
    }

    @Test
    void formsOfAccountReportsAndReportingFiKeepEveryDetailWhenUpdated() throws Exception {
        openWorkItem("DefaultCRSValidator");
        String loaded = reportXml();

        // The account and reporting FI forms have their own presenters, reached by the field names
        // of their views.
        Object accounts = presenterOf(presenter, "acctReportView");
        TableView<?> accountTable = get(accounts, "accountReports");
        Object fis = presenterOf(presenter, "reportingFIView");
        TableView<?> fiTable = get(fis, "repFIsTable");
        fx(() -> {
            // each account (individual, organisation with controlling person, payments) shown
            // in the form and stored again with ADD/UPDATE, then the reporting FI
            for (int row = 0; row < accountTable.getItems().size(); row++) {
                // Selecting a row loads that account into the form, and the add handler stores the
                // form back, so every field must survive the round trip through the form.
                accountTable.getSelectionModel().clearAndSelect(row);
                call(accounts, "handleAddAccountClick");
            }
            accountTable.getSelectionModel().clearSelection();
            fiTable.getSelectionModel().clearAndSelect(0);
            call(fis, "handleAddReportingFI");
            fiTable.getSelectionModel().clearSelection();
            return null;
        });

        // Storing a selected account replaces it: the counts stay at the loaded two accounts and
        // one reporting FI.
        assertEquals(2.0, fx(presenter::getNumberOfAccounts));
        assertEquals(1, (int) fx(presenter::getNumberOfReportingFIs));
        // the account number form writes its flags out
        String flags = "\" UndocumentedAccount=\"false\" ClosedAccount=\"false\" DormantAccount=\"false\">";
        // The replace inserts the flags right after the closing quote of AcctNumberType for both
        // account numbers, so any other difference between the reports fails the test.
        assertEquals(loaded.replace("\">CH-ACC-0001", flags + "CH-ACC-0001").replace("\">CH93", flags + "CH93"), reportXml());
    }

    @Test
    @SuppressWarnings("unchecked")
    void updatingAnAccountUnderAnotherReportingFiMovesItWithoutAskingAboutUnsavedChanges() throws Exception {
        openWorkItem("DefaultCRSValidator");
        // a second body: the same accounts under a second reporting FI
        String one = workItem("DefaultCRSValidator");
        // Cuts the body from its opening tag through its closing tag. It is then appended a second
        // time with FI IN CHE987654321 and DocRefIds prefixed CH2025-W2-, so the file holds two
        // FIs with two accounts each while the message spec stays unchanged.
        String body = one.substring(one.indexOf("<crs:CrsBody>"), one.indexOf("</crs:CrsBody>") + "</crs:CrsBody>".length());
        File two = Files.writeString(dir.resolve("two.trwi"), one.replace(body, body + body.replace("CHE123456789", "CHE987654321")
                .replace("CH2025-WI-", "CH2025-W2-")), StandardCharsets.UTF_8).toFile();
        assertTrue(fx(() -> presenter.loadWork(two)));

        CrsAccountReportPresenter accounts = presenterOf(presenter, "acctReportView");
        ComboBox<CorrectableOrganisationPartyType> fiBox = get(accounts, "reportingFI_CB");
        CorrectableOrganisationPartyType other = fx(() -> {
            TableView<CorrectableAccountReportType> table = get(accounts, "accountReports");
            table.getSelectionModel().clearAndSelect(0);
            // Selects whichever FI the combo box is not showing for the selected account, so the
            // update moves the account to the other FI.
            fiBox.getSelectionModel().select(fiBox.getValue() == fiBox.getItems().get(0) ? 1 : 0);
            return fiBox.getValue();
        });
        // The handler is queued with callLater, and the check after it then looks among the
        // showing windows for a confirmation stage.
        PresenterDriver.callLater(accounts, "handleAddAccountClick");

        assertFalse(fx(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w instanceof Stage
                && "Please confirm".equals(((Stage) w).getTitle()))));
        // Three accounts: the other FI's own two plus the moved one.
        assertEquals(3.0, fx(() -> accounts.getNumberOfAccounts(other)));
    }

    @Test
    void exportPassesTheCheckWritesSchemaValidXmlThatLoadsBack() throws Exception {
        openWorkItem("DefaultCRSValidator");
        File xml = dir.resolve("export.xml").toFile();

        // what handleExportOecdXmlClick does with the chosen file for CRS 3.0
        ArrayList<String> errors = new ArrayList<>();
        // errors collects problems found while building the payload and must stay empty for the
        // default validator.
        CRSOECD payload = fx(() -> presenter.generateCRSOECD(false, true, false, errors));
        assertTrue(errors.isEmpty(), errors.toString());
        // The check must return true and record no dialog at all, so this export passes without
        // asking the user.
        assertTrue(fx(() -> approveExport(payload)), manager.dialogs.toString());
        assertTrue(manager.dialogs.isEmpty(), manager.dialogs.toString());
        // crsUtils is read from the presenter and cast to Crs3Utils, which matches the CRS 3.0
        // work item loaded here.
        Crs3Utils exporter = (Crs3Utils) get(presenter, "crsUtils");
        assertTrue(exporter.exportPayload(payload, xml, errors), errors.toString());

        // Load OECD XML: the chosen file is the presenter's payload file
        set(presenter, "xmlPayload", xml);
        // loadXML is not wrapped in fx, and its outcome is awaited until either a notification
        // starting with 'Loading successful' or any dialog appears, so a failure ends the wait
        // early.
        call(presenter, "loadXML", xml, false);
        waitFor(() -> manager.notifications.stream().anyMatch(n -> n.startsWith("Loading successful"))
                || !manager.dialogs.isEmpty());
        assertTrue(manager.dialogs.isEmpty(), manager.dialogs.toString());
        assertEquals(2.0, fx(presenter::getNumberOfAccounts));
        // DE is held only in the message spec, so this shows the exported message spec was read
        // back too.
        assertEquals("DE", fx(presenter::getReceiverCountryCd));
    }

    @Test
    void exportCheckAsksBeforeWritingAReportTheCountryValidatorRejects() throws Exception {
        // the German validator wants DE as transmitting country, the work item has CH
        openWorkItem("GermanCRSValidator");
        CRSOECD payload = fx(() -> presenter.generateCRSOECD(false, true, false, new ArrayList<>()));

        // With CANCEL as the answer, approve must return false. The recorded dialogs show the
        // order: first the question, then the findings, both titled CrsExportPrecheck.TITLE.
        manager.exportAnswer = ExportPrecheck.Decision.CANCEL;
        assertFalse(fx(() -> approveExport(payload)));
        assertTrue(manager.dialogs.get(0).startsWith("ask: " + CrsExportPrecheck.TITLE), manager.dialogs.toString());
        assertTrue(manager.dialogs.get(1).startsWith("findings: " + CrsExportPrecheck.TITLE), manager.dialogs.toString());

        manager.exportAnswer = ExportPrecheck.Decision.EXPORT;
        // Same payload and the same findings; only the answer changed, and now approve returns
        // true.
        assertTrue(fx(() -> approveExport(payload)));
    }

    @Test
    void excelExportWritesTheReportThatTheExcelImportReadsBack() throws Exception {
        openWorkItem("DefaultCRSValidator");
        File xlsm = dir.resolve("export.xlsm").toFile();

        // the Excel export dialog with the file path entered, then Export (which stores the
        // dialog's settings, put back afterwards)
        String settings = Configuration.getPreferences(XLSExporterPresenter.class.getName());
        XLSExporterView view = fx(XLSExporterView::new);
        Parent root = fx(view::getView);
        XLSExporterPresenter exporter = (XLSExporterPresenter) view.getPresenter();
        fx(() -> {
            Stage dialog = new Stage();
            dialog.setScene(new Scene(root));
            dialog.show();
            ((TextInputControl) get(exporter, "filePath_TF")).setText(xlsm.getPath());
            exporter.setCRS(true);
            // btnExportClicked takes an event, so it is given one whose source is the dialog's
            // root.
            return invoke(exporter, "btnExportClicked", new ActionEvent(root, null));
        });
        // Waits for either list, so a failed export ends the wait with a dialog instead of the
        // expected notification.
        waitFor(() -> !manager.notifications.isEmpty() || !manager.dialogs.isEmpty());
        // Restored before the assertions, so a failing assertion cannot leave the exporter's
        // preferences changed.
        Configuration.putPreference(XLSExporterPresenter.class.getName(), settings);
        assertEquals(List.of("Excel Export: The Excel file was created: export.xlsm"), manager.notifications);

        // the file read back as the Excel import of the CRS window reads it
        ArrayList<String> errors = new ArrayList<>();
        Crs3ExtendedXlsmUtil xTenUtils = new Crs3ExtendedXlsmUtil();
        // The version read from the exported file, both the extended and the plain xlsm utility,
        // and the data dictionary named as a class path resource and as a relative file are handed
        // to select, which returns the import used here.
        CrsExcelImportSelection selection = CrsExcelImportSelection.select(xTenUtils.getVersion(xlsm, null, errors), null,
                "/ch/section11/tr/crs/CRS_TRSuite_DataDictionary_v2601.xlsx",
                "resources/xls/CRS_TRSuite_DataDictionary_v2601.xlsx", xTenUtils, new Crs3XlsmUtils(), errors);
        CRSOECD back = selection.importExcel(xlsm, null, errors, new ArrayList<>());
        assertTrue(errors.isEmpty(), errors.toString());
        List<CorrectableAccountReportType> reports = back.getCrsBody().get(0).getReportingGroup().stream()
                .flatMap(g -> g.getAccountReport().stream()).collect(Collectors.toList());
        // Sorted so the check does not depend on the order the import returns. Both account
        // numbers and both AcctNumberType values must survive the Excel round trip.
        assertEquals(List.of("CH-ACC-0001:OECD605", "CH9300762011623852957:OECD601"), reports.stream()
                .map(r -> r.getAccountNumber().getValue() + ":" + r.getAccountNumber().getAcctNumberType().value())
                .sorted().collect(Collectors.toList()));
    }

    @Test
    void replacerReplacesTheInvalidCharactersOfTheReport() throws Exception {
        openWorkItem("DefaultCRSValidator");
        fx(() -> {
            TableView<CorrectableAccountReportType> table = get(presenterOf(presenter, "acctReportView"), "accountReports");
            for (CorrectableAccountReportType report : table.getItems()) {
                // Only the first account has an individual holder; its last name gets a u with
                // umlaut, the one character the replacer should list.
                if (report.getAccountHolder().getIndividual() != null) {
                    report.getAccountHolder().getIndividual().getName().get(0).getLastName().setValue("M\u00fcster");
                }
            }
            return null;
        });

        // what handleIECorrect hands to the replacer dialog, then a replacement and Replace
        ReplacerView view = fx(ReplacerView::new);
        Parent root = fx(view::getView);
        ReplacerPresenter replacer = (ReplacerPresenter) view.getPresenter();
        fx(() -> {
            replacer.setData(presenter.generateCRSOECD(false, new ArrayList<>()));
            TableView<ReplacerPair> chars = get(replacer, "charTable");
            // The character table is built from the report passed to setData, so the umlaut must
            // be its only entry.
            assertEquals(List.of("\u00fc"), chars.getItems().stream().map(ReplacerPair::getKey).collect(Collectors.toList()));
            chars.getItems().get(0).setReplace("ue");
            // The test relies on the replacement reaching the window's own report, which the next
            // generated report shows with the changed last name.
            return invoke(replacer, "handleReplaceClick", new ActionEvent(root, null));
        });

        String report = reportXml();
        assertTrue(report.contains("<crs:LastName>Muester</crs:LastName>"), report);
        // Still two accounts: replacing characters must not add or drop any.
        assertEquals(2.0, fx(presenter::getNumberOfAccounts));
    }

    @Test
    void igorListPostsTheReportingFisMissingThere() throws Exception {
        // Port 0 lets the server pick a free port. HTTPS_PORT and igor.host are global, so the
        // finally block restores them even when an assertion fails.
        try (IgorStandIn igor = IgorStandIn.start(0)) {
            // Must match the key typed into igorAPIKey_TF below.
            igor.addApiKey("api-key-1");
            int port = IGORUtils.HTTPS_PORT;
            IGORUtils.HTTPS_PORT = igor.getPort();
            System.setProperty("igor.host", "localhost");
            try {
                openWorkItem("DefaultCRSValidator");
                Object fis = presenterOf(presenter, "reportingFIView");
                CrsIgorPresenter igorPresenter = presenterOf(fis, "igorView");
                fx(() -> {
                    // what handleIGORClick hands to the IGOR dialog, then the user's entries
                    TableView<?> fiTable = get(fis, "repFIsTable");
                    // The FI table's type is unknown here, so its items are copied through a typed
                    // array into the list that the IGOR dialog gets.
                    igorPresenter.setRepFiList(new ArrayList<>(Arrays.asList(fiTable.getItems().toArray(
                            new ch.section11.tr.crs3.CorrectableOrganisationPartyType[0]))));
                    ((ComboBox<String>) get(igorPresenter, "url_CB")).getSelectionModel().select("localhost");
                    ((TextInputControl) get(igorPresenter, "igorAPIKey_TF")).setText("api-key-1");
                    ((TextInputControl) get(igorPresenter, "igorOrgaID_TF")).setText("42");
                    ((CheckBox) get(igorPresenter, "acceptAllCertsCB")).setSelected(true);
                    call(igorPresenter, "handlePostListClick");
                    return null;
                });
                // Waits for either a notification or a dialog; the dialogs are printed if the
                // expected notification is missing.
                waitFor(() -> !manager.notifications.isEmpty() || !manager.dialogs.isEmpty());
                assertEquals(List.of("IGORList: Missing entries generated successfully"), manager.notifications,
                        manager.dialogs.toString());
                ListView<FinancialInstitution> listed = get(igorPresenter, "fiList_View");
                // Exactly the work item's single reporting FI is listed, by its name.
                assertEquals(List.of("Example Bank AG"), fx(() -> listed.getItems().stream()
                        .map(FinancialInstitution::getName).collect(Collectors.toList())));
            } finally {
                IGORUtils.HTTPS_PORT = port;
                System.clearProperty("igor.host");
            }
        }
    }

    /** The check handleExportOecdXmlClick runs before it writes the file. */
    boolean approveExport(CRSOECD payload) throws Exception {
        // Every input is read from the presenter at call time, so calling it again after changing
        // exportAnswer reruns the whole check. The recording manager's askExportAnyway answers
        // instead of the user.
        return CrsExportPrecheck.approve(Arrays.asList(payload), currentValidator(), presenter.checkTIN(),
                presenter.checkDocRefIDs(), GIINValidator.checkTIN(presenter.getSenderIN(), presenter.crsConfig.getTinRegex()),
                presenter.findingNavigator(CrsExportPrecheck.TITLE), manager::askExportAnyway);
    }

    CRSValidator currentValidator() {
        // Called by name through invoke. The save test checks its class name against the validator
        // named in CRS_CONFIG.
        return (CRSValidator) invoke(presenter, "getCurrentValidator");
    }
}
