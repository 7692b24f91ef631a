/*
 * Drives the two error viewers through a RecordingManager started fresh for each test. The first
 * test fills ErrorPresenter with three lines, narrows them with the severity filter and saves the
 * full list through the viewer's CrsXlsmUtils. The second validates a CARF tree that has an empty
 * last name and follows an Error2Presenter row back to its tree item by identity.
 */
package ch.section11.tr.presentation;

import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.invoke;
import static ch.section11.tr.PresenterDriver.presenterOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager;
import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.treeitem.AbstractTreeItem;
import ch.section11.tr.carf.xml.stax.CarfXMLToTreeConverter;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.presentation.error.ErrorPresenter;
import ch.section11.tr.presentation.error2.Error2Presenter;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.TableView;
import javafx.scene.control.TreeView;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The error viewers as the program fills them through the Manager: the plain list with its
 * severity filter and Excel export, and the CARF errors that lead to their item in the tree.
 */
@ExtendWith(PresenterDriver.class)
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

    /**
     * Replaced before every test, so no presenter state carries over between tests.
     */
    RecordingManager manager;

    @BeforeEach
    void share() throws Exception {
        manager = PresenterDriver.start(RecordingManager::new);
    }

    @AfterEach
    void reset() {
        // The chosen filter is remembered beyond one viewer, so resetting it to ALL keeps
        // ERRORS_ONLY from the workbook test out of later tests.
        FindingSeverity.remember(FindingSeverity.Filter.ALL);
    }

    @Test
    void validationListIsFilteredBySeverityAndSavedAsWorkbook(@TempDir Path dir) throws Exception {
        ErrorPresenter viewer = fx(() -> {
            // Three lines of different kinds: a comma-separated error, a line starting with
            // WARNING: and one starting with Note:.
            manager.showValidationError("Check", List.of("E1,Bad value,DOC-7", "WARNING: check the name", "Note: nothing to do"));
            return (ErrorPresenter) presenterOf(manager, "errorView");
        });
        assertEquals(3, fx(viewer::getShownEntries).size());
        fx(() -> {
            viewer.setFilter(FindingSeverity.Filter.ERRORS_ONLY);
            return null;
        });
        // ERRORS_ONLY leaves just the comma-separated line; the WARNING and Note lines count as
        // other severities.
        assertEquals(List.of("E1,Bad value,DOC-7"), fx(viewer::getShownEntries));

        // "Save as" hands the chosen file and the whole list to the Excel writer
        File file = dir.resolve("errors.xlsx").toFile();
        // The private field xlmsUtils is read and called directly, which bypasses the file
        // chooser.
        CrsXlsmUtils excel = get(viewer, "xlmsUtils");
        // getErrorList is the full list, not the filtered one, which is why the warning still
        // appears in the sheet.
        excel.saveErrorList(file, viewer.getErrorList());
        try (Workbook workbook = new XSSFWorkbook(new FileInputStream(file))) {
            // Row index 5 is the first data row. Columns 1 to 3 hold the three comma-separated
            // parts, joined here with | for one comparison.
            Row first = workbook.getSheetAt(0).getRow(5);
            assertEquals("E1|Bad value|DOC-7", first.getCell(1).getStringCellValue() + "|"
                    + first.getCell(2).getStringCellValue() + "|" + first.getCell(3).getStringCellValue());
            // A line without commas lands whole in column 2 of the next row.
            assertEquals("WARNING: check the name", workbook.getSheetAt(0).getRow(6).getCell(2).getStringCellValue());
        }
    }

    /** A failed CARF validation fills the error viewer; "Go to entry" selects the item in the tree. */
    @Test
    void carfValidationErrorsLeadToTheirItem() throws Exception {
        DashboardPresenter dashboard = fx(manager::getCARFPresenter);
        fx(() -> {
            dashboard.setRoot(new CarfXMLToTreeConverter(dashboard).applyXML(CARF_WITHOUT_LAST_NAME));
            // validateReport is private and called by name, in the same step as setRoot, so it
            // sees the new tree.
            return invoke(dashboard, "validateReport");
        });

        Error2Presenter viewer = fx(() -> presenterOf(manager, "error2View"));
        TableView<Error2Presenter.ErrorRow> rows = get(viewer, "linesTextArea");
        // Only rows with a target can lead to a tree item, so the first such row is taken.
        Error2Presenter.ErrorRow row = fx(() -> rows.getItems().stream()
                .filter(r -> r.getTarget() != null).findFirst().orElse(null));
        assertFalse(row == null || row.getEntry().isEmpty(), "no CARF error with an entry shown");

        TreeView<?> tree = get(dashboard, "reportTree");
        Object selected = fx(() -> {
            // The row is selected before handleGoToEntryClick runs, as a user's click would follow
            // a selection.
            rows.getSelectionModel().select(row);
            viewer.handleGoToEntryClick();
            return ((AbstractTreeItem<?>) tree.getSelectionModel().getSelectedItem()).getInternalValue();
        });
        // assertSame demands that the tree item wrap the very object the row points to, not an
        // equal one.
        assertSame(row.getTarget(), selected);
    }
}
