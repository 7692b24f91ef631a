package ch.section11.tr.carf.finland;

import ch.section11.tr.Manager;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.configuration.CarfReportingScope;
import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationParty;
import ch.section11.tr.carf.model.TIN;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.IndividualRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.RCASPTreeItem;
import ch.section11.tr.presentation.RunningNumberDialog;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;

import javafx.stage.FileChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FICARF tooling of the CARF Dashboard:
 * <ul>
 *   <li>the <b>FICARF nil report</b>: a Finnish return (FICARF703) built from
 *       the Message Spec and the RCASP of the tree;</li>
 *   <li>the <b>FICARF file check</b>: name and contents of a created or received
 *       file.</li>
 * </ul>
 * Everything here is save-dialog, file-dialog and notification work - the report
 * assembly and the file check live in their own classes.
 */
public class CarfFinlandActions {

    private static final Logger logger = LogManager.getLogger();

    /** Title of the nil-report notifications. */
    public static final String NIL_TITLE = "FICARF nil report";

    /** Title of the file-check notifications. */
    public static final String CHECK_TITLE = "FICARF file check";

    private final DashboardPresenter dashboard;
    private final Manager manager;

    public CarfFinlandActions(DashboardPresenter dashboard, Manager manager) {
        this.dashboard = dashboard;
        this.manager = manager;
    }

    /**
     * Nil report assembled from the data in the tree: the RCASP name from the
     * RCASP element, the business ID (Y-tunnus) from the SendingEntityIN of the
     * Message Spec (or the Finnish RCASP TIN as a fall-back), the contact and the
     * reporting year. {@code null} when the tree has no Message Spec or no RCASP.
     */
    public static FicarfNilReport nilReportOf(CarfRootTreeItem carfRootTreeItem, int runningNumber) {
        // Only the RCASP of the first CARF body is used; further bodies are ignored.
        MessageSpec spec = carfRootTreeItem == null ? null : carfRootTreeItem.getOptionalMessageSpec().orElse(null);
        RCASPTreeItem rcasp = carfRootTreeItem == null || carfRootTreeItem.getCarfBodyList().isEmpty()
                ? null
                : carfRootTreeItem.getCarfBodyList().get(0).getOptionalRCASPTreeItem().orElse(null);
        if (spec == null || rcasp == null) return null;

        String period = Objects.toString(spec.getReportingPeriod(), "").trim();
        // The year is the first four characters of the period, e.g. "2025-12-31" gives "2025";
        // shorter values are kept whole and rejected later by the four-digit check in toXml().
        String year = (period.length() >= 4) ? period.substring(0, 4) : period;
        String yTunnus = trim(spec.getSendingCompanyIN());
        OrganisationParty entity = rcasp.getOrganisationRCASPIDTreeItem()
                .map(OrganisationRCASPIDTreeItem::getInternalValue).orElse(null);
        Individual individual = rcasp.getIndividualRCASPIDTreeItem()
                .map(IndividualRCASPIDTreeItem::getInternalValue).orElse(null);
        List<TIN> tins = entity != null ? entity.getTinList()
                : individual != null ? individual.getTinList() : new ArrayList<>();
        // The fall-back applies only when SendingEntityIN is blank; the first FI-issued TIN with a
        // non-blank value wins.
        if (yTunnus == null) {
            // fall back to the Finnish TIN of the RCASP
            for (TIN tin : tins) {
                if (tin != null && tin.getIssuedBy() == CountryCodeType.FI && trim(tin.getValue()) != null) {
                    yTunnus = trim(tin.getValue());
                    break;
                }
            }
        }
        // When both an entity and an individual are present, the entity is reported.
        if (entity != null) {
            return FicarfNilReport.forEntity(yTunnus, entity.getLegalName(), spec.getContact(), year, runningNumber);
        }
        if (individual != null) {
            return FicarfNilReport.forIndividual(yTunnus, individual.getFirstName(),
                    String.join(" ", individual.getMiddleNameList()), individual.getLastName(),
                    spec.getContact(), year, runningNumber);
        }
        // With neither an entity nor an individual there is no name, so toXml() later throws and
        // the user sees the fill-in hint.
        return FicarfNilReport.forEntity(yTunnus, null, spec.getContact(), year, runningNumber);
    }

    /** Creates the FICARF nil report and saves it to a file chosen by the user. */
    public void createNilReport() {
        if (dashboard.getCurrentScope() != CarfReportingScope.FI) {
            manager.showNotification(NIL_TITLE, "Select the configuration 'Finland' first - the FICARF nil report is a Finnish return.", false);
            return;
        }
        OptionalInt number = RunningNumberDialog.ask(DocRefIdRules.RunningNumber.FICARF_FI_MESSAGE, 0, false);
        if (!number.isPresent()) return;

        FicarfNilReport report = nilReportOf(dashboard.getRoot(), number.getAsInt());
        String xml;
        try {
            // A missing report goes through the same catch as the validation in toXml(), so both
            // show the same hint to the user.
            if (report == null) {
                throw new IllegalStateException("The report has no Message Spec or RCASP");
            }
            xml = report.toXml();
        } catch (IllegalStateException e) {
            manager.showNotification(NIL_TITLE, e.getMessage()
                    + " - fill in the Message Spec (SendingEntityIN = Y-tunnus, Contact, Reporting Period) and the RCASP.", false);
            return;
        }

        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save FICARF nil report");
        File dir = Utils.getLastUsedFolderAsFile();
        if (Objects.nonNull(dir) && dir.isDirectory()) fileChooser.setInitialDirectory(dir);
        fileChooser.setInitialFileName(report.getFileName());
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("XML", "*.xml"));
        File file = fileChooser.showSaveDialog(manager.getStage());
        if (file == null) return;

        // The check runs against the name the user chose, so renaming the suggested file can fail
        // the check, and then nothing is written.
        FicarfFileChecker.Result result = writeChecked(xml, file);
        if (result.isValid()) {
            // The folder is remembered only after a successful write.
            Utils.setLastUsedFolder(file.getParent());
            manager.showNotification(NIL_TITLE, "FICARF nil report created:\n" + file.getAbsolutePath(), true);
            // A valid result can still carry notes; they are shown after the success notification.
            if (!result.getMessages().isEmpty()) {
                manager.showValidationError2("CARF Dashboard", NIL_TITLE + " - notes", result.getMessages());
            }
        } else {
            manager.showValidationError2("CARF Dashboard", NIL_TITLE + " - not created", result.getMessages());
        }
    }

    /**
     * Writes the nil report only when it passes the file check; the file is
     * written to a temporary file first and then moved into place.
     */
    public static FicarfFileChecker.Result writeChecked(String xml, File target) {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        FicarfFileChecker.Result result = new FicarfFileChecker().check(bytes, target.getName());
        if (!result.isValid()) return result;
        Path temp = null;
        try {
            Path targetPath = target.getAbsoluteFile().toPath();
            // The temporary file is created in the target directory so the move stays on one file
            // system; a failed write leaves an existing target untouched.
            temp = Files.createTempFile(targetPath.getParent(), targetPath.getFileName().toString(), ".tmp");
            Files.write(temp, bytes);
            Files.move(temp, targetPath, StandardCopyOption.REPLACE_EXISTING);
            // Marks the temporary file as moved so the finally block does not delete the written
            // target.
            temp = null;
        } catch (IOException e) {
            logger.error("Writing the FICARF nil report failed", e);
            // On a write failure the check result is replaced, so its earlier notes are not
            // reported.
            result = new FicarfFileChecker.Result();
            result.error("File: writing the file failed: " + e.getMessage());
        } finally {
            if (temp != null) {
                try {
                    Files.deleteIfExists(temp);
                } catch (IOException e) {
                    logger.warn("Cannot delete temporary file {}", temp, e);
                }
            }
        }
        return result;
    }

    /** Checks a FICARF file chosen by the user and shows the findings. */
    public void checkFile() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Check FICARF file");
        File dir = Utils.getLastUsedFolderAsFile();
        if (Objects.nonNull(dir) && dir.isDirectory()) fileChooser.setInitialDirectory(dir);
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        File file = fileChooser.showOpenDialog(manager.getStage());
        if (file == null) return;

        FicarfFileChecker.Result result;
        try {
            result = new FicarfFileChecker().check(file);
        } catch (IOException e) {
            manager.showNotification(CHECK_TITLE, "The file could not be read: " + e.getMessage(), false);
            return;
        }
        Utils.setLastUsedFolder(file.getParent());
        int errors = result.getErrors().size();
        // Notes are counted as all messages minus the errors.
        int notes = result.getMessages().size() - errors;
        if (result.getMessages().isEmpty()) {
            manager.showNotification(CHECK_TITLE, "No findings:\n" + file.getName(), true);
        } else {
            manager.showNotification(CHECK_TITLE, (errors == 0 ? "No errors" : errors + " error(s)")
                    + (notes > 0 ? ", " + notes + " note(s)" : "") + " - see the error viewer.", errors == 0);
            manager.showValidationError2("CARF Dashboard", CHECK_TITLE + " - " + file.getName(),
                    result.getMessages());
        }
    }

    /**
     * Blank input becomes null, so callers test only for null.
     */
    private static String trim(String string) {
        return Objects.isNull(string) || string.trim().isEmpty() ? null : string.trim();
    }
}
