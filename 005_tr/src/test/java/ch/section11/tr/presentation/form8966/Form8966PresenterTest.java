package ch.section11.tr.presentation.form8966;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.DialogRecordingManager;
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

import com.airhacks.afterburner.injection.Injector;
import com.airhacks.afterburner.views.FXMLView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Form 8966 screen as the program runs it: a reporting FI, an account report of a passive NFFE
 * with its substantial owner and a pool report are entered in their tabs, then exported, saved as a
 * work item and opened again, or exported to Excel and imported back; a nil report filled in the
 * NIL Excel template is imported into the Nil Reports tab.
 */
class Form8966PresenterTest {

    @TempDir
    Path dir;

    DialogRecordingManager manager;
    Form8966Presenter form;

    @BeforeAll
    static void startFx() throws Exception {
        CompletableFuture<Void> started = new CompletableFuture<>();
        try {
            Platform.startup(() -> started.complete(null));
        } catch (IllegalStateException alreadyRunning) {
            started.complete(null);
        }
        Platform.setImplicitExit(false);
        started.get(30, TimeUnit.SECONDS);
    }

    @BeforeEach
    void openModule() throws Exception {
        manager = fx(() -> {
            DialogRecordingManager m = new DialogRecordingManager();
            m.setStage(new Stage());
            m.loadLicense();
            Map<Object, Object> shared = new HashMap<>();
            shared.put("manager", m);
            shared.put("hostServices", new Application() {
                @Override
                public void start(Stage stage) {
                }
            }.getHostServices());
            Injector.forgetAll();
            Injector.setConfigurationSource(shared::get);
            return m;
        });
        form = fx(() -> {
            manager.getFATCA8966Parent();
            return manager.getForm8966Presenter();
        });
    }

    @AfterEach
    void closeModule() throws Exception {
        fx(() -> {
            for (Window w : new ArrayList<>(Window.getWindows())) {
                if (w instanceof Stage) {
                    ((Stage) w).close();
                }
            }
            return null;
        });
        Injector.forgetAll();
        Injector.setConfigurationSource(key -> null);
    }

    /** What a user types into the general, organisation, account report and pool report tabs. */
    void enterReport() throws Exception {
        Object repFi = presenter(form, "corrOrgaView");
        Object accounts = presenter(form, "acctReportView");
        Object owners = presenter(accounts, "accountHolderSubstOwnerView");
        Object pools = presenter(form, "poolReportView");
        fx(() -> {
            text(form, "transmittingCountryCd_TF", "CH");
            text(form, "sendingFI_GIINTF", "S519K4.99999.SL.756");
            text(form, "messageReferenceIDTF", "CH2024US-0001");
            text(form, "reportingPeriodTF", "2024-12-31");
            Form8966PresenterTest.<ComboBox<FatcaDocTypeIndicEnumType>>field(form, "docTypeCombo").setValue(FatcaDocTypeIndicEnumType.FATCA_1);

            text(repFi, "fiNameTF", "Bank AG");
            text(repFi, "reportingFIResCountryCd_TF", "CH");
            text(repFi, "reportingFI_IN_TF", "S519K4.99999.SL.756");
            text(repFi, "reportingFI_IN_issuedByTF", "CH");
            text(repFi, "addressTF", "Bahnhofstrasse 1, Zurich");
            text(repFi, "reportingFICountryCd_TF", "CH");
            Form8966PresenterTest.<ComboBox<FatcaFilerCategoryEnumType>>field(repFi, "filerTypeCombo").setValue(FatcaFilerCategoryEnumType.FATCA_601);
            invoke(repFi, "handleAddReportingFI");
            // what selecting the account report tab hands on
            form.updateCorrectableOrganisationist();

            Form8966PresenterTest.<ComboBox<CorrectableReportOrganisationType>>field(accounts, "repFICombo").getSelectionModel().select(0);
            Form8966PresenterTest.<ComboBox<String>>field(accounts, "acctHoldInfoCombo").setValue("Not a Natural Person");
            invoke(accounts, "setAccountHolderType");
            Form8966PresenterTest.<ComboBox<FatcaAcctHolderTypeEnumType>>field(accounts, "acctHoldTypeCodeCombo").setValue(FatcaAcctHolderTypeEnumType.FATCA_102);
            text(accounts, "acctHoldAccountNumberTF", "CH9300762011623852957");
            text(accounts, "acctHoldNameTF", "Holding Ltd");
            text(accounts, "acctHoldAddressTF", "Main Street 1, Boston");
            text(accounts, "acctHoldCountryCodeTF", "US");
            text(accounts, "acctHoldResCountryCode", "US");
            text(accounts, "acctHoldTinTF", "12-3456789");
            text(accounts, "acctHoldAccountBalanceTF", "25000");
            text(accounts, "acctHoldAccountBalanceCurTF", "USD");
            text(owners, "nameTF", "Doe");
            text(owners, "firstNameTF", "John");
            text(owners, "addressTF", "Elm Street 2, Boston");
            text(owners, "addressCountryCodeTF", "US");
            text(owners, "tinTF", "123-45-6789");
            Form8966PresenterTest.<DatePicker>field(owners, "birthDatePK").setValue(LocalDate.of(1970, 1, 31));
            invoke(owners, "handleAddSubstantialOwnerClick");
            invoke(accounts, "handleAddAccountClick");

            Form8966PresenterTest.<ComboBox<CorrectableReportOrganisationType>>field(pools, "repFICombo").getSelectionModel().select(0);
            Form8966PresenterTest.<ComboBox<FatcaAcctPoolReportTypeEnumType>>field(pools, "poolPartyTypeCombo").setValue(FatcaAcctPoolReportTypeEnumType.FATCA_201);
            text(pools, "poolNumberOfAccountsTF", "3");
            text(pools, "pooledBalanceTF", "1500");
            text(pools, "poolCurrencyCodeTF", "USD");
            invoke(pools, "handleAddPoolClick");
            return null;
        });
        assertEquals(List.of(1, 1, 1), rows(), "entries not added: " + manager.dialogs);
    }

    /** Reporting FIs, account reports and pool reports in the tables of the screen. */
    List<Integer> rows() throws Exception {
        return fx(() -> List.of(Form8966PresenterTest.<TableView<?>>field(presenter(form, "corrOrgaView"), "repFIsTable").getItems().size(),
                Form8966PresenterTest.<TableView<?>>field(presenter(form, "acctReportView"), "accountReports").getItems().size(),
                Form8966PresenterTest.<TableView<?>>field(presenter(form, "poolReportView"), "poolReports").getItems().size()));
    }

    @Test
    void exportsTheEnteredReportAndReopensTheSavedWorkItem() throws Exception {
        enterReport();
        File xml = dir.resolve("fatca.xml").toFile();
        Fatca2Utils utils = field(form, "fatca2Utils");

        // the export handler: the payload with generated DocRefIDs, written and checked against the schema
        FatcaExportDispatcher.Result result = fx(() -> {
            FATCAOECD payload = form.generateFatcaOECD(false, manager.getLicense().isTestVersion(), true,
                    Form8966PresenterTest.<ComboBox<String>>field(form, "fatcaVersionCB").getValue());
            FatcaExportDispatcher.Result r = FatcaExportDispatcher.export(payload,
                    new FatcaExportDispatcher.Request(FatcaExportDispatcher.Format.XML, xml), utils);
            form.showExportResult(r);
            return r;
        });
        assertTrue(result.written && !result.hasMessages(), result.errorMessage());
        ArrayList<String> errors = new ArrayList<>();
        FATCAOECD written = utils.loadFatcaOecdFile(xml, errors);
        assertEquals(List.of(), errors);
        // the pool report of the FI joins its account report in one FATCA block
        assertEquals(1, written.getFATCA().size());
        FatcaType.ReportingGroup group = written.getFATCA().get(0).getReportingGroup().get(0);
        CorrectableAccountReportType account = group.getAccountReport().get(0);
        assertEquals("Doe", account.getSubstantialOwner().get(0).getIndividual().getName().get(0).getLastName().getValue());
        assertEquals(1, group.getPoolReport().size());

        File work = dir.resolve("fatca.trwi").toFile();
        fx(() -> {
            Field workFile = Form8966Presenter.class.getDeclaredField("workFile");
            workFile.setAccessible(true);
            workFile.set(form, work);
            invoke(form, "handleSaveWork");
            form.clearForm();
            return null;
        });
        assertEquals(List.of(0, 0, 0), rows());

        assertTrue(fx(() -> form.loadWork(work)), manager.dialogs.toString());
        assertEquals(List.of(1, 1, 1), rows());
        assertEquals("CH2024US-0001", fx(form::getMessageRefID));
        assertEquals(List.of("link: Creation of file: fatca.xml successful.: " + xml.getAbsolutePath()), manager.dialogs);
    }

    @Test
    void anExcelExportImportsBackWithItsAccountHolderType() throws Exception {
        enterReport();
        File xls = dir.resolve("fatca.xlsm").toFile();

        // Excel export: the export dialog the module opens
        Platform.runLater(() -> invoke(form, "handleExcelExport"));
        Stage exportDialog = waitForWindow("Export FATCA to XLS");
        fx(() -> {
            XLSExporterPresenter exporter = (XLSExporterPresenter) Form8966PresenterTest.<FXMLView>field(manager, "xlsExporterView").getPresenter();
            text(exporter, "filePath_TF", xls.getPath());
            invoke(exporter, "btnExportClicked", new ActionEvent(exportDialog.getScene().getRoot(), null));
            return null;
        });
        waitFor(() -> manager.notifications.stream().anyMatch(n -> n.startsWith("Excel Export")));
        assertTrue(xls.isFile(), manager.notifications + " " + manager.dialogs);

        // Excel import: the template loader dialog, then the import into a cleared form
        fx(() -> {
            form.clearForm();
            return null;
        });
        Platform.runLater(() -> invoke(form, "handleExcelImport"));
        waitForWindow("Excel Import");
        fx(() -> {
            Object loader = Form8966PresenterTest.<FXMLView>field(form, "loaderView").getPresenter();
            text(loader, "datasourceTF", xls.getPath());
            invoke(loader, "handleCloseClick");
            return null;
        });
        waitFor(() -> manager.notifications.stream().anyMatch(n -> n.startsWith("Import successful"))
                || !manager.dialogs.isEmpty());
        assertEquals(List.of(), manager.dialogs);
        assertEquals(List.of(1, 1, 1), rows());
        CorrectableAccountReportType account = fx(() -> Form8966PresenterTest.<TableView<CorrectableAccountReportType>>field(
                presenter(form, "acctReportView"), "accountReports").getItems().get(0));
        assertEquals(FatcaAcctHolderTypeEnumType.FATCA_102, account.getAccountHolder().getAcctHolderType());
        assertEquals(1, account.getSubstantialOwner().size());
    }

    @Test
    void aNilReportFilledInTheNilTemplateImportsIntoTheForm() throws Exception {
        // the template as the FATCA configuration writes it from the bundled data dictionary's NIL
        // sheet; the version cell of its overview is what the import maps to that sheet
        File xls = dir.resolve("nil.xlsx").toFile();
        FatcaXtndXlsmUtils dictionary = new FatcaXtndXlsmUtils();
        ArrayList<String> errors = new ArrayList<>();
        File config = dictionary.getExcelConfig("", false, field(form, "defClassPath"), field(form, "defRessourcePath"));
        assertTrue(dictionary.loadXLMSConfigFile(config, "FATCA_1902_NIL", errors)
                && dictionary.generateExcelTemplateFromConfig(xls.getPath(), errors), errors.toString());
        Workbook wb;
        try (FileInputStream in = new FileInputStream(xls)) {
            wb = WorkbookFactory.create(in);
        }
        wb.createSheet("Overview").createRow(23).createCell(4).setCellValue("FATCA_1902_NIL");
        Map<String, String> values = Map.of("V01", "2.0", "V02", "FATCA1", "MS01", "S519K4.99999.SL.756", "MS02", "CH",
                "MS03", "US", "MS07", "CH2024US-NIL1", "MS10", "2024-12-31");
        values.forEach((id, value) -> fill(wb.getSheet("Part_I_II"), id, value));
        Map.of("FI01", "Bank AG", "FI03", "CH", "FI11", "CH", "FI14", "Bahnhofstrasse 1, Zurich",
                "FI15", "S519K4.99999.SL.756", "FI16", "CH", "FI20", "FATCA_601", "NR01", "yes")
                .forEach((id, value) -> fill(wb.getSheet("Organisations_List"), id, value));
        try (FileOutputStream out = new FileOutputStream(xls)) {
            wb.write(out);
        }
        wb.close();

        // Excel import: the template loader dialog, then the import into the form
        Platform.runLater(() -> invoke(form, "handleExcelImport"));
        waitForWindow("Excel Import");
        fx(() -> {
            Object loader = Form8966PresenterTest.<FXMLView>field(form, "loaderView").getPresenter();
            text(loader, "datasourceTF", xls.getPath());
            invoke(loader, "handleCloseClick");
            return null;
        });
        waitFor(() -> manager.notifications.stream().anyMatch(n -> n.startsWith("Import successful"))
                || !manager.dialogs.isEmpty());
        assertEquals(List.of(), manager.dialogs);
        assertEquals(List.of(1, 0, 0), rows());
        List<CorrectableNilReportType> nils = fx(() -> List.copyOf(Form8966PresenterTest.<TableView<CorrectableNilReportType>>field(
                presenter(form, "nilReportView"), "nilReports").getItems()));
        assertEquals(1, nils.size());
        assertEquals("yes", nils.get(0).getNoAccountToReport());
        assertEquals("Bank AG", nils.get(0).getReportingFI().getName(0));
        assertEquals("CH2024US-NIL1", fx(form::getMessageRefID));
    }

    /** Writes a value where the template shows the field ID: beside it on Part_I_II, below it on a list sheet. */
    static void fill(Sheet sheet, String fieldId, String value) {
        for (Row row : sheet) {
            for (Cell cell : row) {
                if (fieldId.equals(cell.getStringCellValue())) {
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

    Stage waitForWindow(String title) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            Stage shown = fx(() -> Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle()))
                    .map(w -> (Stage) w).findFirst().orElse(null));
            if (shown != null) {
                return shown;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(title + " not shown");
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!fx(condition) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    static <T> T fx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    static Object presenter(Object owner, String view) {
        return ((FXMLView) field(owner, view)).getPresenter();
    }

    static void text(Object owner, String name, String value) {
        ((TextInputControl) field(owner, name)).setText(value);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException next) {
                // declared in a superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void invoke(Object owner, String name, Object... args) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        m.invoke(owner, args);
                        return;
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }
}
