package ch.section11.tr.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.section11.tr.RecordingManager;
import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.treeitem.AbstractTreeItem;
import ch.section11.tr.carf.xml.stax.CarfXMLToTreeConverter;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.presentation.error.ErrorPresenter;
import ch.section11.tr.presentation.error2.Error2Presenter;

import com.airhacks.afterburner.injection.Injector;
import com.airhacks.afterburner.views.FXMLView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The error viewers as the program fills them through the Manager: the plain list with its
 * severity filter and Excel export, and the CARF errors that lead to their item in the tree.
 */
class ErrorViewersTest {

    /** A Crypto User without a last name. */
    private static final String CARF_WITHOUT_LAST_NAME = "<carf:CARF_OECD xmlns:carf=\"urn:oecd:ties:carf:v1\" xmlns:stf=\"urn:oecd:ties:carfstf:v5\">"
            + "<carf:MessageSpec><carf:TransmittingCountry>CH</carf:TransmittingCountry><carf:ReceivingCountry>DE</carf:ReceivingCountry>"
            + "<carf:MessageType>CARF</carf:MessageType><carf:MessageRefId>CH2026-M1</carf:MessageRefId>"
            + "<carf:MessageTypeIndic>CARF701</carf:MessageTypeIndic><carf:ReportingPeriod>2026-12-31</carf:ReportingPeriod></carf:MessageSpec>"
            + "<carf:CARFBody><carf:CryptoUsers><carf:UserID><carf:Individual><carf:ResCountryCode>DE</carf:ResCountryCode>"
            + "<carf:Name><carf:FirstName>Anna</carf:FirstName><carf:LastName></carf:LastName></carf:Name></carf:Individual></carf:UserID>"
            + "<carf:DocSpec><stf:DocTypeIndic>OECD1</stf:DocTypeIndic><stf:DocRefId>CH2026-U1</stf:DocRefId></carf:DocSpec>"
            + "</carf:CryptoUsers></carf:CARFBody></carf:CARF_OECD>";

    RecordingManager manager;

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
    void share() throws Exception {
        manager = fx(RecordingManager::new);
        Map<Object, Object> shared = new HashMap<>();
        shared.put("manager", manager);
        shared.put("errorBus", ErrorBus.getErrorBus());
        shared.put("hostServices", new Application() {
            @Override
            public void start(Stage stage) {
            }
        }.getHostServices());
        Injector.forgetAll();
        Injector.setConfigurationSource(shared::get);
    }

    @AfterEach
    void reset() {
        FindingSeverity.remember(FindingSeverity.Filter.ALL);
        Injector.forgetAll();
        Injector.setConfigurationSource(k -> null);
    }

    @Test
    void validationListIsFilteredBySeverityAndSavedAsWorkbook(@TempDir Path dir) throws Exception {
        ErrorPresenter viewer = fx(() -> {
            manager.showValidationError("Check", List.of("E1,Bad value,DOC-7", "WARNING: check the name", "Note: nothing to do"));
            return (ErrorPresenter) ((FXMLView) field(manager, "errorView")).getPresenter();
        });
        assertEquals(3, fx(viewer::getShownEntries).size());
        fx(() -> {
            viewer.setFilter(FindingSeverity.Filter.ERRORS_ONLY);
            return null;
        });
        assertEquals(List.of("E1,Bad value,DOC-7"), fx(viewer::getShownEntries));

        // "Save as" hands the chosen file and the whole list to the Excel writer
        File file = dir.resolve("errors.xlsx").toFile();
        CrsXlsmUtils excel = field(viewer, "xlmsUtils");
        excel.saveErrorList(file, viewer.getErrorList());
        try (Workbook workbook = new XSSFWorkbook(new FileInputStream(file))) {
            Row first = workbook.getSheetAt(0).getRow(5);
            assertEquals("E1|Bad value|DOC-7", first.getCell(1).getStringCellValue() + "|"
                    + first.getCell(2).getStringCellValue() + "|" + first.getCell(3).getStringCellValue());
            assertEquals("WARNING: check the name", workbook.getSheetAt(0).getRow(6).getCell(2).getStringCellValue());
        }
    }

    /** A failed CARF validation fills the error viewer; "Go to entry" selects the item in the tree. */
    @Test
    void carfValidationErrorsLeadToTheirItem() throws Exception {
        DashboardPresenter dashboard = fx(manager::getCARFPresenter);
        fx(() -> {
            dashboard.setRoot(new CarfXMLToTreeConverter(dashboard).applyXML(CARF_WITHOUT_LAST_NAME));
            return invoke(dashboard, "validateReport");
        });

        Error2Presenter viewer = fx(() -> (Error2Presenter) ((FXMLView) field(manager, "error2View")).getPresenter());
        TableView<Error2Presenter.ErrorRow> rows = field(viewer, "linesTextArea");
        Error2Presenter.ErrorRow row = fx(() -> rows.getItems().stream()
                .filter(r -> r.getTarget() != null).findFirst().orElse(null));
        assertFalse(row == null || row.getEntry().isEmpty(), "no CARF error with an entry shown");

        TreeView<?> tree = field(dashboard, "reportTree");
        Object selected = fx(() -> {
            rows.getSelectionModel().select(row);
            viewer.handleGoToEntryClick();
            return ((AbstractTreeItem<?>) tree.getSelectionModel().getSelectedItem()).getInternalValue();
        });
        assertSame(row.getTarget(), selected);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (NoSuchFieldException notHere) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object invoke(Object target, String name) throws ReflectiveOperationException {
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    private static <T> T fx(Callable<T> action) throws Exception {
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
}
