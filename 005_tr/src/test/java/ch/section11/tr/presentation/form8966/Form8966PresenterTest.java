/*
 * Drives the Form 8966 module through PresenterDriver with a DialogRecordingManager. openModule
 * builds the module and takes its presenter, and enterReport fills the header, one reporting FI,
 * one passive-NFFE account with a substantial owner, and one pool report. Later tests export the
 * entry through FatcaExportDispatcher, save and reopen the work item, print documentation to PDF,
 * or round-trip it through Excel. rows() reports the table sizes in the fixed order reporting FIs,
 * accounts, pools, and most tests assert those triples. The manager's recorded dialogs and
 * notifications mark when asynchronous steps end, and they explain failures.
 */
package ch.section11.tr.presentation.form8966;

import static ch.section11.tr.PresenterDriver.callLater;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.invoke;
import static ch.section11.tr.PresenterDriver.presenterOf;
import static ch.section11.tr.PresenterDriver.set;
import static ch.section11.tr.PresenterDriver.type;
import static ch.section11.tr.PresenterDriver.waitFor;
import static ch.section11.tr.PresenterDriver.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.crs.xlsexporter.XLSExporterPresenter;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatca2.FatcaXtndXlsmUtils;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaAcctPoolReportTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.presentation.documentation.DocumentationPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Form 8966 screen as the program runs it: a reporting FI, an account report of a passive NFFE
 * with its substantial owner and a pool report are entered in their tabs, then exported, saved as a
 * work item and opened again, printed as PDF, or exported to Excel and imported back; a nil report
 * filled in the NIL Excel template is imported into the Nil Reports tab.
 */
@ExtendWith(PresenterDriver.class)
class Form8966PresenterTest {

    /**
     * A new folder for each test; it holds the XML, work item, PDF and Excel files.
     */
    @TempDir
    Path dir;

    /**
     * Created anew before each test. The assertions read its dialogs and notifications lists, and
     * some tests require the dialogs list to match exactly.
     */
    DialogRecordingManager manager;
    Form8966Presenter form;

    @BeforeEach
    void openModule() throws Exception {
        manager = PresenterDriver.start();
        // getFATCA8966Parent builds the module on the FX thread before its presenter is read from
        // the manager.
        form = fx(() -> {
            manager.getFATCA8966Parent();
            return manager.getForm8966Presenter();
        });
    }

    /** What a user types into the general, organisation, account report and pool report tabs. */
    void enterReport() throws Exception {
        // Nested presenters are looked up by field name outside the FX block and are used inside
        // it.
        Object repFi = presenterOf(form, "corrOrgaView");
        Object accounts = presenterOf(form, "acctReportView");
        Object owners = presenterOf(accounts, "accountHolderSubstOwnerView");
        Object pools = presenterOf(form, "poolReportView");
        fx(() -> {
            // Header values: transmitting country CH, the sending GIIN, the message ref id later
            // asserted after reload and in the PDF, and the period. The doc type is FATCA_1.
            type(form, "transmittingCountryCd_TF", "CH", "sendingFI_GIINTF", "S519K4.99999.SL.756",
                    "messageReferenceIDTF", "CH2024US-0001", "reportingPeriodTF", "2024-12-31");
            PresenterDriver.<ComboBox<FatcaDocTypeIndicEnumType>>get(form, "docTypeCombo").setValue(FatcaDocTypeIndicEnumType.FATCA_1);

            type(repFi, "fiNameTF", "Bank AG", "reportingFIResCountryCd_TF", "CH",
                    "reportingFI_IN_TF", "S519K4.99999.SL.756", "reportingFI_IN_issuedByTF", "CH",
                    "addressTF", "Bahnhofstrasse 1, Zurich", "reportingFICountryCd_TF", "CH");
            PresenterDriver.<ComboBox<FatcaFilerCategoryEnumType>>get(repFi, "filerTypeCombo").setValue(FatcaFilerCategoryEnumType.FATCA_601);
            invoke(repFi, "handleAddReportingFI");
            // what selecting the account report tab hands on
            form.updateCorrectableOrganisationist();

            PresenterDriver.<ComboBox<CorrectableReportOrganisationType>>get(accounts, "repFICombo").getSelectionModel().select(0);
            // setAccountHolderType is invoked after the combo value is set, and only then is the
            // holder type code FATCA_102 chosen.
            PresenterDriver.<ComboBox<String>>get(accounts, "acctHoldInfoCombo").setValue("Not a Natural Person");
            invoke(accounts, "setAccountHolderType");
            PresenterDriver.<ComboBox<FatcaAcctHolderTypeEnumType>>get(accounts, "acctHoldTypeCodeCombo").setValue(FatcaAcctHolderTypeEnumType.FATCA_102);
            type(accounts, "acctHoldAccountNumberTF", "CH9300762011623852957", "acctHoldNameTF", "Holding Ltd",
                    "acctHoldAddressTF", "Main Street 1, Boston", "acctHoldCountryCodeTF", "US",
                    "acctHoldResCountryCode", "US", "acctHoldTinTF", "12-3456789", "acctHoldAccountBalanceTF", "25000",
                    "acctHoldAccountBalanceCurTF", "USD");
            // The owner is added before handleAddAccountClick, so it becomes part of this account.
            // The birth date is set through the date picker.
            type(owners, "nameTF", "Doe", "firstNameTF", "John", "addressTF", "Elm Street 2, Boston",
                    "addressCountryCodeTF", "US", "tinTF", "123-45-6789");
            PresenterDriver.<DatePicker>get(owners, "birthDatePK").setValue(LocalDate.of(1970, 1, 31));
            invoke(owners, "handleAddSubstantialOwnerClick");
            invoke(accounts, "handleAddAccountClick");

            // Pool report for the same FI: type FATCA_201, 3 accounts, pooled balance 1500 USD.
            PresenterDriver.<ComboBox<CorrectableReportOrganisationType>>get(pools, "repFICombo").getSelectionModel().select(0);
            PresenterDriver.<ComboBox<FatcaAcctPoolReportTypeEnumType>>get(pools, "poolPartyTypeCombo").setValue(FatcaAcctPoolReportTypeEnumType.FATCA_201);
            type(pools, "poolNumberOfAccountsTF", "3", "pooledBalanceTF", "1500", "poolCurrencyCodeTF", "USD");
            invoke(pools, "handleAddPoolClick");
            return null;
        });
        // One row in each table. Otherwise the recorded dialogs explain which entry was refused.
        assertEquals(List.of(1, 1, 1), rows(), "entries not added: " + manager.dialogs);
    }

    /** Reporting FIs, account reports and pool reports in the tables of the screen. */
    List<Integer> rows() throws Exception {
        // Counts are read on the FX thread in the order FIs, accounts, pools, for example [1, 1,
        // 1] after enterReport.
        return fx(() -> List.of(PresenterDriver.<TableView<?>>get(presenterOf(form, "corrOrgaView"), "repFIsTable").getItems().size(),
                PresenterDriver.<TableView<?>>get(presenterOf(form, "acctReportView"), "accountReports").getItems().size(),
                PresenterDriver.<TableView<?>>get(presenterOf(form, "poolReportView"), "poolReports").getItems().size()));
    }

    @Test
    void exportsTheEnteredReportAndReopensTheSavedWorkItem() throws Exception {
        enterReport();
        File xml = dir.resolve("fatca.xml").toFile();
        // The test reuses the presenter's own utils instance, both for the dispatcher and to read
        // the file back.
        Fatca2Utils utils = get(form, "fatca2Utils");

        // the export handler: the payload with generated DocRefIDs, written and checked against the schema
        FatcaExportDispatcher.Result result = fx(() -> {
            FATCAOECD payload = form.generateFatcaOECD(false, manager.getLicense().isTestVersion(), true,
                    PresenterDriver.<ComboBox<String>>get(form, "fatcaVersionCB").getValue());
            // An XML request to the given file. showExportResult reports the result, which
            // produces the single "link:" dialog asserted at the end of this test.
            FatcaExportDispatcher.Result r = FatcaExportDispatcher.export(payload,
                    new FatcaExportDispatcher.Request(FatcaExportDispatcher.Format.XML, xml), utils);
            form.showExportResult(r);
            return r;
        });
        // The result must show the file was written with no messages; otherwise errorMessage
        // explains why.
        assertTrue(result.written && !result.hasMessages(), result.errorMessage());
        ArrayList<String> errors = new ArrayList<>();
        FATCAOECD written = utils.loadFatcaOecdFile(xml, errors);
        assertEquals(List.of(), errors);
        // the pool report of the FI joins its account report in one FATCA block
        assertEquals(1, written.getFATCA().size());
        // The first reporting group carries the account with its owner Doe and exactly one pool
        // report.
        FatcaType.ReportingGroup group = written.getFATCA().get(0).getReportingGroup().get(0);
        CorrectableAccountReportType account = group.getAccountReport().get(0);
        assertEquals("Doe", account.getSubstantialOwner().get(0).getIndividual().getName().get(0).getLastName().getValue());
        assertEquals(1, group.getPoolReport().size());

        File work = dir.resolve("fatca.trwi").toFile();
        // Saves to workFile through handleSaveWork, then clears the form. The [0, 0, 0] check
        // shows that clearing really emptied the tables before the reload.
        fx(() -> {
            set(form, "workFile", work);
            invoke(form, "handleSaveWork");
            form.clearForm();
            return null;
        });
        assertEquals(List.of(0, 0, 0), rows());

        // loadWork brings back all three entries and the message ref id; recorded dialogs explain
        // a failed load.
        assertTrue(fx(() -> form.loadWork(work)), manager.dialogs.toString());
        assertEquals(List.of(1, 1, 1), rows());
        assertEquals("CH2024US-0001", fx(form::getMessageRefID));
        // Across export, save and reload, the only dialog recorded is the export's link to the
        // written file.
        assertEquals(List.of("link: Creation of file: fatca.xml successful.: " + xml.getAbsolutePath()), manager.dialogs);
    }

    @Test
    void anAccountAddedWithoutReportingFiDoesNotStopTheExport() throws Exception {
        enterReport();
        Object accounts = presenterOf(form, "acctReportView");
        FATCAOECD payload = fx(() -> {
            PresenterDriver.<ComboBox<String>>get(accounts, "acctHoldInfoCombo").setValue("Not a Natural Person");
            invoke(accounts, "setAccountHolderType");
            // A second account is added after enterReport. The payload is then generated directly
            // on the FX thread.
            type(accounts, "acctHoldAccountNumberTF", "CH5604835012345678009", "acctHoldNameTF", "Trading Inc",
                    "acctHoldAddressTF", "Pine Street 3, Boston", "acctHoldCountryCodeTF", "US",
                    "acctHoldAccountBalanceTF", "1000", "acctHoldAccountBalanceCurTF", "USD");
            invoke(accounts, "handleAddAccountClick");
            return form.generateFatcaOECD(false, false, true);
        });
        // The table holds two accounts, yet the first reporting group of the payload carries one.
        // The entry without an FI is left out instead of stopping generation.
        assertEquals(List.of(1, 2, 1), rows(), "entry not added: " + manager.dialogs);
        assertEquals(1, payload.getFATCA().get(0).getReportingGroup().get(0).getAccountReport().size());
    }

    @Test
    void aPoolReportAddedWithoutReportingFIDoesNotStopTheExport() throws Exception {
        enterReport();
        Object pools = presenterOf(form, "poolReportView");
        fx(() -> {
            // Clearing the FI selection makes this second pool (FATCA_202, 2 accounts, 700 USD) an
            // entry without a reporting FI.
            PresenterDriver.<ComboBox<CorrectableReportOrganisationType>>get(pools, "repFICombo").getSelectionModel().clearSelection();
            PresenterDriver.<ComboBox<FatcaAcctPoolReportTypeEnumType>>get(pools, "poolPartyTypeCombo").setValue(FatcaAcctPoolReportTypeEnumType.FATCA_202);
            type(pools, "poolNumberOfAccountsTF", "2", "pooledBalanceTF", "700", "poolCurrencyCodeTF", "USD");
            invoke(pools, "handleAddPoolClick");
            return null;
        });
        assertEquals(List.of(1, 1, 2), rows(), "entries not added: " + manager.dialogs);

        FATCAOECD payload = fx(() -> form.generateFatcaOECD(false, manager.getLicense().isTestVersion(), true,
                PresenterDriver.<ComboBox<String>>get(form, "fatcaVersionCB").getValue()));
        // The generated payload still has exactly one pool report in the first group, the one
        // entered with its FI.
        assertEquals(1, payload.getFATCA().get(0).getReportingGroup().get(0).getPoolReport().size());
    }

    @Test
    void aPoolGroupMatchingTwoAccountGroupsOfTheFiIsMergedOnce() {
        // the account body of an FI with two groups without sponsor and intermediary, and its pool body
        ObjectFactory objF = new ObjectFactory();
        // The account body and the pool body share the same FI object. The account body has two
        // empty groups with neither sponsor nor intermediary, and the pool body has one group with
        // one pool report.
        CorrectableReportOrganisationType fi = objF.createCorrectableReportOrganisationType();
        FatcaType accounts = objF.createFatcaType();
        accounts.setReportingFI(fi);
        accounts.getReportingGroup().add(objF.createFatcaTypeReportingGroup());
        accounts.getReportingGroup().add(objF.createFatcaTypeReportingGroup());
        FatcaType pools = objF.createFatcaType();
        pools.setReportingFI(fi);
        pools.getReportingGroup().add(objF.createFatcaTypeReportingGroup());
        pools.getReportingGroup().get(0).getPoolReport().add(objF.createCorrectablePoolReportType());
        // The pool list is a mutable ArrayList because the merge removes the merged pool body from
        // it; List.of could not be changed.
        List<FatcaType> poolList = new ArrayList<>(List.of(pools));

        FatcaPayloadRules.mergePoolReports(List.of(accounts), poolList);
        // The pool report lands in exactly one of the two matching groups: the sum over both
        // groups is 1, not 2. The emptied list shows the pool body was consumed.
        assertEquals(1, accounts.getReportingGroup().stream().mapToInt(g -> g.getPoolReport().size()).sum());
        assertEquals(List.of(), poolList);
    }

    @Test
    void theDocumentationOfTheEnteredReportIsOnePdf() throws Exception {
        enterReport();
        File pdf = dir.resolve("fatca.pdf").toFile();

        // "Create documentation": the dialog's default is one document for all accounts
        callLater(form, "handleCreateDocumentation");
        waitForWindow("Create Documentation");
        fx(() -> {
            DocumentationPresenter documentation = presenterOf(form, "docuView");
            ((TextField) get(documentation, "pathTF")).setText(pdf.getPath());
            // The path is set and generation runs with the dialog's default of one document for
            // all accounts.
            documentation.handleGenerateClick();
            return null;
        });
        waitFor(() -> !manager.dialogs.isEmpty());
        // The first dialog marks the end of generation, and it must be the link to the PDF.
        assertEquals(List.of("link: Documentation Generated: " + pdf.getPath()), manager.dialogs);
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            String text = new PDFTextStripper().getText(doc);
            // "25,000.00" is the entered balance of 25000, as the PDF formats it.
            for (String shown : new String[] { "CH2024US-0001", "Bank AG", "Holding Ltd", "CH9300762011623852957", "25,000.00", "Doe" }) {
                assertTrue(text.contains(shown), shown + " not in " + text);
            }
        }
    }

    @Test
    void theDocumentationPerReportingFiHasOnePdfPerReportingGroup() throws Exception {
        enterReport();
        // The third argument is false here, while the export tests pass true.
        FATCAOECD payload = fx(() -> form.generateFatcaOECD(false, manager.getLicense().isTestVersion(), false,
                PresenterDriver.<ComboBox<String>>get(form, "fatcaVersionCB").getValue()));
        // the FI reports a second group, e.g. for a sponsor
        FatcaType fi = payload.getFATCA().get(0);
        // A second group that repeats the first group's accounts is added, so the FI now has two
        // groups.
        FatcaType.ReportingGroup second = new FatcaType.ReportingGroup();
        second.getAccountReport().addAll(fi.getReportingGroup().get(0).getAccountReport());
        fi.getReportingGroup().add(second);

        File folder = dir.resolve("perFI").toFile();
        // mkdir must create the folder, so the count below starts from an empty folder.
        assertTrue(folder.mkdir());
        List<String> errors = new ArrayList<>();
        // Uses the presenter's own PDF printer and utils. Writing must succeed, and errors are
        // shown on failure.
        assertTrue(new FatcaDocumentationWriter(get(form, "pdfPrinter"), get(form, "fatca2Utils"))
                .perReportingFI(payload, folder.getPath(), errors, null), errors.toString());
        // Two files for the two reporting groups.
        assertEquals(2, folder.list().length);
    }

    @Test
    void anExcelExportImportsBackWithItsAccountHolderType() throws Exception {
        enterReport();
        File xls = dir.resolve("fatca.xlsm").toFile();

        // Excel export: the export dialog the module opens
        callLater(form, "handleExcelExport");
        // waitForWindow returns the dialog's stage. Its root is used as the source of the click
        // event sent to btnExportClicked.
        Stage exportDialog = waitForWindow("Export FATCA to XLS");
        fx(() -> {
            XLSExporterPresenter exporter = presenterOf(manager, "xlsExporterView");
            type(exporter, "filePath_TF", xls.getPath());
            invoke(exporter, "btnExportClicked", new ActionEvent(exportDialog.getScene().getRoot(), null));
            return null;
        });
        // The export ends with a notification starting "Excel Export". The file must then exist;
        // otherwise the notifications and dialogs explain why.
        waitFor(() -> manager.notifications.stream().anyMatch(n -> n.startsWith("Excel Export")));
        assertTrue(xls.isFile(), manager.notifications + " " + manager.dialogs);

        // Excel import: the template loader dialog, then the import into a cleared form
        fx(() -> {
            // The form is cleared before the import, so the [1, 1, 1] counts below come only from
            // the Excel file.
            form.clearForm();
            return null;
        });
        importExcel(xls);
        assertEquals(List.of(1, 1, 1), rows());
        CorrectableAccountReportType account = fx(() -> PresenterDriver.<TableView<CorrectableAccountReportType>>get(
                presenterOf(form, "acctReportView"), "accountReports").getItems().get(0));
        // The holder type FATCA_102 and the single substantial owner must survive the way out to
        // Excel and back.
        assertEquals(FatcaAcctHolderTypeEnumType.FATCA_102, account.getAccountHolder().getAcctHolderType());
        assertEquals(1, account.getSubstantialOwner().size());
    }

    @Test
    void aNilReportFilledInTheNilTemplateImportsIntoTheForm() throws Exception {
        // the template as the FATCA configuration writes it from the bundled data dictionary's NIL
        // sheet; the version cell of its overview is what the import maps to that sheet
        File xls = dir.resolve("nil.xlsx").toFile();
        // The template is generated from the bundled configuration for "FATCA_1902_NIL", using the
        // presenter's class path and resource path fields. Loading and generating must both
        // succeed.
        FatcaXtndXlsmUtils dictionary = new FatcaXtndXlsmUtils();
        ArrayList<String> errors = new ArrayList<>();
        File config = dictionary.getExcelConfig("", false, get(form, "defClassPath"), get(form, "defRessourcePath"));
        assertTrue(dictionary.loadXLMSConfigFile(config, "FATCA_1902_NIL", errors)
                && dictionary.generateExcelTemplateFromConfig(xls.getPath(), errors), errors.toString());
        Workbook wb;
        try (FileInputStream in = new FileInputStream(xls)) {
            wb = WorkbookFactory.create(in);
        }
        // Row index 23 and column index 4 are zero-based in POI, so the version id is written to
        // cell E24 of a new "Overview" sheet.
        wb.createSheet("Overview").createRow(23).createCell(4).setCellValue("FATCA_1902_NIL");
        // Header values by field ID are written beside their IDs on Part_I_II. The FI values and
        // NR01 "yes" go below their IDs on Organisations_List.
        Map<String, String> values = Map.of("V01", "2.0", "V02", "FATCA1", "MS01", "S519K4.99999.SL.756", "MS02", "CH",
                "MS03", "US", "MS07", "CH2024US-NIL1", "MS10", "2024-12-31");
        values.forEach((id, value) -> fill(wb.getSheet("Part_I_II"), id, value));
        Map.of("FI01", "Bank AG", "FI03", "CH", "FI11", "CH", "FI14", "Bahnhofstrasse 1, Zurich",
                "FI15", "S519K4.99999.SL.756", "FI16", "CH", "FI20", "FATCA_601", "NR01", "yes")
                .forEach((id, value) -> fill(wb.getSheet("Organisations_List"), id, value));
        // The filled workbook overwrites the generated template before it is imported.
        try (FileOutputStream out = new FileOutputStream(xls)) {
            wb.write(out);
        }
        wb.close();

        // Excel import: the template loader dialog, then the import into the form
        importExcel(xls);
        // Only the FI table is filled; accounts and pools stay empty. The nil report goes to its
        // own table.
        assertEquals(List.of(1, 0, 0), rows());
        List<CorrectableNilReportType> nils = fx(() -> List.copyOf(PresenterDriver.<TableView<CorrectableNilReportType>>get(
                presenterOf(form, "nilReportView"), "nilReports").getItems()));
        assertEquals(1, nils.size());
        // The nil report keeps the "yes" from NR01 and the FI name from FI01. The message ref id
        // comes from MS07.
        assertEquals("yes", nils.get(0).getNoAccountToReport());
        assertEquals("Bank AG", nils.get(0).getReportingFI().getName(0));
        assertEquals("CH2024US-NIL1", fx(form::getMessageRefID));
    }

    /** The Excel import: the template loader dialog the module opens, with the file chosen there. */
    void importExcel(File xls) throws Exception {
        // Opens the template loader later on the FX thread, waits for its window, types the file
        // path, and closes it with handleCloseClick.
        callLater(form, "handleExcelImport");
        waitForWindow("Excel Import");
        fx(() -> {
            Object loader = presenterOf(form, "loaderView");
            type(loader, "datasourceTF", xls.getPath());
            invoke(loader, "handleCloseClick");
            return null;
        });
        // The wait ends on the success notification or on any dialog. The following check then
        // turns a dialog into a failure that shows its text.
        waitFor(() -> manager.notifications.stream().anyMatch(n -> n.startsWith("Import successful"))
                || !manager.dialogs.isEmpty());
        assertEquals(List.of(), manager.dialogs);
    }

    /** Writes a value where the template shows the field ID: beside it on Part_I_II, below it on a list sheet. */
    static void fill(Sheet sheet, String fieldId, String value) {
        // Scans every cell and stops at the first one whose text equals the field ID. If no cell
        // matches, it throws.
        for (Row row : sheet) {
            for (Cell cell : row) {
                if (fieldId.equals(cell.getStringCellValue())) {
                    // For example, an ID in B5 of Part_I_II gets its value in C5, while an ID in
                    // B5 of a list sheet gets it in B6. The row below is created if the sheet has
                    // none there.
                    boolean list = !"Part_I_II".equals(sheet.getSheetName());
                    int r = row.getRowNum() + (list ? 1 : 0);
                    Row target = sheet.getRow(r) == null ? sheet.createRow(r) : sheet.getRow(r);
                    target.createCell(cell.getColumnIndex() + (list ? 0 : 1)).setCellValue(value);
                    return;
                }
            }
        }
        throw new IllegalArgumentException(fieldId + " not in " + sheet.getSheetName());
    }
}
