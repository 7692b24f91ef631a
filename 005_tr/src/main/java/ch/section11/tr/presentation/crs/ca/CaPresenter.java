/*
 * Lets the user edit, open, save and clear a Canada work item across two tabs, one for the
 * transmitter and one for Part XIX. Each tab's view and presenter are created in initialize, which
 * must run before any other method because every later call reads them. Opening parses the file
 * into a CaWorkItem and hands it to both presenters. Saving asks the same presenters to fill a new
 * CaWorkItem and writes it out, after copying any existing file to a .bak backup. The workFile
 * field links the open and save actions, so that Save writes back to the file that was last opened
 * or chosen.
 */
package ch.section11.tr.presentation.crs.ca;

import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.capartxix.CaPartXIXPresenter;
import ch.section11.tr.presentation.capartxix.CaPartXIXView;
import ch.section11.tr.presentation.catransmitter.CaTransmitterPresenter;
import ch.section11.tr.presentation.catransmitter.CaTransmitterView;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.util.LegacyLastUsedFolder;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbFiles;
import ch.section11.tr.xml.SecureXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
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
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.stage.FileChooser;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaPresenter extends AbstractCRSPresenter {
    static final Logger logger = LoggerFactory.getLogger(CaPresenter.class);

    @FXML
    private Tab partIXITab;
    @FXML
    private Tab t619Tab;
    @FXML
    private MenuItem deliveryMenuItem;

    private File workFile = null;

    private CaTransmitterView transView;
    private CaPartXIXView partXIXView;

    /**
     * Both views must exist before the Part XIX presenter is given the transmitter presenter,
     * since that link is made through the views' presenters.
     */
    public void initialize(URL location, ResourceBundle resources) {
        transView = new CaTransmitterView();
        partXIXView = new CaPartXIXView();

        ((CaPartXIXPresenter) partXIXView.getPresenter()).setTransmitterFactory( (CaTransmitterPresenter) transView.getPresenter() );

        t619Tab.setContent(transView.getView());
        partIXITab.setContent(partXIXView.getView());

        // The menu item may not be injected from the FXML, so it is disabled only when it is
        // present.
        if (Objects.nonNull(deliveryMenuItem)) {
            deliveryMenuItem.setText("Generate Delivery Package (not available for Canada - use Export in tab Part XIX)");
            deliveryMenuItem.setDisable(true);
        }
    }

    @Override
    protected String getReceivingCountryCode() {
        return "";
    }

    @FXML
    private void handleOpenWork() {
        File iniDir = LegacyLastUsedFolder.getAsFile();
        String iniName = null;
        initFC( "Select CA Work-File", iniDir, iniName,
                new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        // A cancelled dialog returns null, and then the current work file and form stay as they
        // were.
        File tmpworkFile = fC.showOpenDialog(manager.getStage());
        if (tmpworkFile != null) {
            // The chosen file is set first because loadWork reads the field; on failure the
            // earlier file is restored so that Save does not target the file that failed.
            File previous = this.workFile;
            this.workFile = tmpworkFile;
            if (!loadWork()) {
                this.workFile = previous;
            }
        }
    }

    /**
     * Returns true only when the file was parsed into a non-null work item and applied to the
     * form. Every failure shows an error and returns before clearForm, so a failed load never
     * wipes what was already entered.
     */
    boolean loadWork() {
        if (Objects.isNull(workFile) || !workFile.exists()) {
            logger.error("work file parameter was null or file does not exist");
            manager.showError("Loading Failed!",
                              "The work item does not exist: " + workFile,
                              "Loading work item failed",
                              "OK");
            return false;
        }

        logger.debug("Loading work items from file: "+workFile.getAbsolutePath());

        CaWorkItem ro;
        try (InputStream in = new FileInputStream(workFile)) {
            JAXBContext context = JaxbCache.context(CaWorkItem.class);
            Unmarshaller um = context.createUnmarshaller();
            // The XML is read through a stream reader from SecureXml's input factory, not by
            // unmarshalling the raw stream.
            XMLStreamReader reader = SecureXml.newXMLInputFactory()
                                              .createXMLStreamReader(in);
            ro = um.unmarshal(reader, CaWorkItem.class).getValue();
        } catch (Exception e) {
            logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
            // Some exceptions carry no message, so the class's simple name is shown in the dialog
            // in its place.
            String reason = Objects.nonNull(e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName();
            manager.showError("Loading Failed!",
                              "The work item could not be read: " + reason + "\n\nThe form was left unchanged.",
                              "Loading file: " + workFile.getName() + " failed",
                              "OK");
            return false;
        }

        if (Objects.isNull(ro)) {
            manager.showError("Loading Failed!",
                              "The file contains no Canada work item.",
                              "Loading file: " + workFile.getName() + " failed",
                              "OK");
            return false;
        }

        // Clearing comes before applying, so fields the file leaves empty do not keep their old
        // values.
        clearForm();
        ((CaTransmitterPresenter) transView.getPresenter()).setTransmitter(ro.getTransmitter());
        ((CaPartXIXPresenter) partXIXView.getPresenter()).applyWorkItem(ro);

        // The folder is remembered only after a successful load, so the next file dialog opens
        // there.
        LegacyLastUsedFolder.set(workFile.getParent());
        return true;
    }

    @FXML
    private void handleSaveWork() {
        if (Objects.nonNull(workFile)) {
            saveWork();
        } else {
            // With no current file, Save behaves like Save As.
            handleSaveAsWork();
        }
    }

    @FXML
    private void handleSaveAsWork() {
        File iniDir = LegacyLastUsedFolder.getAsFile();
        initFC( "Save Current Work", iniDir, null,
                new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        File chosen = fC.showSaveDialog(manager.getStage());
        if (Objects.nonNull(chosen)) {
            // The field is set before saveWork because saveWork writes to workFile; the folder is
            // remembered only if the write succeeds.
            workFile = chosen;
            if (saveWork()) {
                LegacyLastUsedFolder.set(workFile.getParent());
            }
        }
    }

    /**
     * Returns false when there is no work file or when marshalling fails, and true after the saved
     * notice is shown.
     */
    boolean saveWork() {
        if (Objects.isNull(workFile)) {
            return false;
        }
        // A backup is made only when the target already exists as a regular file. If the copy
        // fails, this is logged and the save still goes ahead.
        if (Files.isRegularFile(workFile.toPath())) {
            try {
                int index = workFile.getAbsolutePath().lastIndexOf(".");
                // The extension is cut only when the last dot comes after the last path separator.
                // "/w/a.trwi" becomes "/w/a" and so "/w/a.bak", while "/w.d/a" keeps its full path
                // and gives "/w.d/a.bak".
                String name = index > workFile.getAbsolutePath().lastIndexOf(File.separatorChar) ? workFile.getAbsolutePath().substring(0, index) : workFile.getAbsolutePath();
                Files.copy(workFile.toPath(), new File(name+".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
                logger.debug("backup file generated: "+name+".bak");
            } catch (IOException e) {
                logger.error("Cannot generate temporary file.", e);
            }
        }

        // The snapshot is taken from the presenters before writing begins.
        CaWorkItem ro = getWorkItem();

        logger.info("Saving work to file: "+workFile.getAbsolutePath());
        try {
            JAXBContext context = JaxbCache.context(CaWorkItem.class);
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            JaxbFiles.marshal(m, ro, workFile);
        } catch (Exception e) {
            logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
            String reason = Objects.nonNull(e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName();
            manager.showError("Saving Failed!",
                              "The work item could not be written: " + reason + "\n\nThe previous file (if any) was left unchanged.",
                              "Saving file: " + workFile.getName() + " failed",
                              "OK");
            return false;
        }

        manager.showNotification("Work item saved",
                                 "File " + workFile.getName() + " saved.",
                                 true);
        return true;
    }

    /**
     * The transmitter comes straight from its presenter, and the Part XIX presenter fills in all
     * the other fields.
     */
    CaWorkItem getWorkItem() {
        CaWorkItem ro = new CaWorkItem();
        ro.setTransmitter(((CaTransmitterPresenter) transView.getPresenter()).getTransmitter());
        ((CaPartXIXPresenter) partXIXView.getPresenter()).fillWorkItem(ro);
        return ro;
    }

    @FXML
    private void handleGenerateDeliveryPackage() {
        manager.showNotification("Canada",
                                 "There is no delivery package for Canada. "
                                 + "Export the Part XIX return in the tab 'Part XIX' "
                                 + "and upload it through the CRA's filing service.",
                                 true);
    }

    @FXML
    private void handleClearFormClick() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Clear all data?");
        dialog.setContentText("All entered data will be removed.");

        Optional<ButtonType> result = dialog.showAndWait();
        // The file link is dropped along with the data, so the next Save asks for a new file and
        // does not overwrite the last one.
        if (result.get() == ButtonType.OK) {
            clearForm();
            workFile = null;
        }
    }

    @Override
    public boolean containsData() {
        // The form counts as holding data if either tab has any.
        return ((Validateable) transView.getPresenter()).containsData()
                || ((CaPartXIXPresenter) partXIXView.getPresenter()).hasEnteredData();
    }

    @Override
    public boolean isValid(List<String> errors) {
        // A null list is swapped for a local one so that the Part XIX check can still add to it.
        // Only the Part XIX presenter decides the result, and the transmitter tab is not checked
        // here.
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        return ((CaPartXIXPresenter) partXIXView.getPresenter()).isValid(errors);
    }

    @Override
    protected String getMessageRefID() {
        return null;
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {}

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {}

    /**
     * Both tabs are cleared, Part XIX first, and loadWork and the clear-all dialog both rely on
     * this method.
     */
    @Override
    public void clearForm() {
        ((CaPartXIXPresenter) partXIXView.getPresenter()).clearAll();
        ((CaTransmitterPresenter) transView.getPresenter()).clearForm();
    }
}
