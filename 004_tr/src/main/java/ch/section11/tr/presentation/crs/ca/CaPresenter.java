/*
 * Presenter for a screen with two tabs. On initialize it builds a transmitter view and a part XIX
 * view, hands the transmitter presenter to the part XIX presenter, and places each view in its
 * tab. The work file is the shared state: open sets it, Save As replaces it, and clearing the form
 * resets it to null. Save uses null to decide whether to ask for a location. Before writing over
 * an existing file, Save copies it to a .bak file. Each file dialog is shown through the inherited
 * chooser fC after initFC has configured it.
 */
package ch.section11.tr.presentation.crs.ca;

import ch.section11.tr.Validateable;
import ch.section11.tr.model.main.SEI_WorkingItem;
import ch.section11.tr.presentation.capartxix.CaPartXIXPresenter;
import ch.section11.tr.presentation.capartxix.CaPartXIXView;
import ch.section11.tr.presentation.catransmitter.CaTransmitterPresenter;
import ch.section11.tr.presentation.catransmitter.CaTransmitterView;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;

import de.obleria.ideasy.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Tab;
import javafx.stage.FileChooser;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaPresenter extends AbstractCRSPresenter {

    final static Logger logger              = LoggerFactory.getLogger(CaPresenter.class);
    @FXML private Tab partIXITab;
    @FXML private Tab t619Tab;

    /**
     * A null value means no file is associated yet, so handleSaveWork falls through to Save As.
     */
    private File workFile = null;

    private CaTransmitterView transView;
    private CaPartXIXView partXIXView;

    /**
     * The sub-views must be created here, before clearForm or tab display, because both rely on
     * them being non-null.
     */
    public void initialize(URL location, ResourceBundle resources) {
        this.transView = new CaTransmitterView();
        this.partXIXView = new CaPartXIXView();

        // link up
        ((CaPartXIXPresenter)this.partXIXView.getPresenter()).setTransmitterFactory((CaTransmitterPresenter)this.transView.getPresenter());

        t619Tab.setContent(this.transView.getView());
        partIXITab.setContent(this.partXIXView.getView());
    }

    @FXML
    private void handleOpenWork() {

        // A null name means the chooser opens without a suggested file name.
        File iniDir = Utils.getLastUsedFolderAsFile();
        String iniName = null;

        initFC("Select CRS Work-File", iniDir, iniName,
                new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        // showOpenDialog returns null on cancel, which leaves the previous workFile untouched.
        File tmpworkFile = fC.showOpenDialog(manager.getStage());

        if (tmpworkFile != null) {
            workFile = tmpworkFile;
            loadWork();
        }
    }

    private boolean loadWork() {

        // The double negation reduces to: workFile is non-null and the file exists. Otherwise the
        // else branch logs and returns false.
        if (  !((Objects.isNull(workFile)) || (!workFile.exists())) ){

            logger.debug("Loading work items from file: " + workFile.getAbsolutePath());

            try {
                JAXBContext context = JAXBContext.newInstance(SEI_WorkingItem.class);
                context.createUnmarshaller();

                // The last-used folder is updated only on this success path.
                Utils.setLastUsedFolder(workFile.getParent());
                return true;
            }
            catch (Exception e) {
                logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
                return false;
            }
        }
        else{
            logger.error("work file parameter was null or file does not exist");
            return false;
        }
    }

    @FXML
    private void handleSaveWork() {
        if (Objects.nonNull(workFile)){
            saveWork();
        }
        else{
            handleSaveAsWork();
        }
    }

    @FXML
    private void handleSaveAsWork() {

        File iniDir = Utils.getLastUsedFolderAsFile();

        initFC("Save Current Work", iniDir, null,
                new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        // A cancelled dialog returns null, which overwrites workFile. saveWork then does nothing,
        // and the next Save prompts again.
        workFile = fC.showSaveDialog(manager.getStage());
        saveWork();

        // The folder is remembered only when a file was actually chosen.
        if (Objects.nonNull(workFile)) {
            Utils.setLastUsedFolder(workFile.getParent());
        }
    }

    private void saveWork() {

        if (Objects.nonNull(workFile)){
            // A backup is made only when the target already exists, so a first save creates no
            // .bak file.
            if (Files.exists(workFile.toPath())){
                try {
                    // Strips the extension from the absolute path. For example, /data/job.trwi
                    // gives an index pointing at the last dot, so name becomes /data/job and the
                    // backup is /data/job.bak. With no dot, index is -1 and the whole path is
                    // kept.
                    int index = workFile.getAbsolutePath().lastIndexOf(".");
                    String name = (index>0  ? workFile.getAbsolutePath().substring(0, index) : workFile.getAbsolutePath());
                    // REPLACE_EXISTING lets each save overwrite the previous backup instead of
                    // failing.
                    Files.copy(workFile.toPath(), new File(name + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
                    logger.debug("backup file generated: " + name + ".bak");

                } catch (IOException e) {
                    // A failed backup is only logged, and the save continues afterwards.
                    logger.error("Cannot generate temporary file.", e);
                }
            }

            logger.info("Saving work to file: " + workFile.getAbsolutePath());
            try {
                JAXBContext context = JAXBContext.newInstance(SEI_WorkingItem.class);
                final Marshaller m = context.createMarshaller();
                // Requests indented, human-readable XML output from the marshaller.
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            }
            catch (Exception e) {
                logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
            }
        }
    }

    @FXML
    private void handleGenerateDeliveryPackage() {
    }



    @FXML
    private void handleClearFormClick() {
        // The confirmation dialog guards an action that discards all entered data in both tabs.
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Clear all data?");
        dialog.setContentText("All entered data will be removed.");

        Optional<ButtonType> result = dialog.showAndWait();

        // Only the OK button clears the form; any other choice keeps the data and the file.
        if (result.get() == ButtonType.OK) {
            clearForm();

            // Dropping the file association makes the next Save ask for a new location.
            workFile = null;
        }
    }

    @Override
    public boolean containsData() {
        return false;
    }

    @Override
    public boolean isValid(List<String> errors) {
        return false;
    }

    @Override
    protected String getMessageRefID() {
        return null;
    }

    @Override
    protected String getReceivingCountryCode() {
        return "";
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {

    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

    }



    /**
     * Delegates to both sub-presenters, so it depends on initialize having created their views.
     */
    @Override
    public void clearForm() {
        ((CaPartXIXPresenter)this.partXIXView.getPresenter()).clearForm();
        ((CaTransmitterPresenter)this.transView.getPresenter()).clearForm();
    }
}
