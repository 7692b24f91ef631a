/*
 * Backs a dialog that collects three paths: an SEI XML file, a FATCA XML file and a PDF file. The
 * caller reads them back through the getters once the dialog closes. Each browse handler opens a
 * file chooser in the last used folder; when the user picks a file, it stores the absolute path
 * and remembers the file's parent folder. Generate and cancel both close the dialog stage after
 * recording the outcome in the cancel flag, so the caller checks isCancel before using the paths.
 * Only the SEI path is required: it alone enables the generate button and decides isValid.
 */
package ch.section11.tr.presentation.seiaddpack;

import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeiAddPackPresenter
        extends
        AbstractPresenter
        implements Initializable,
                   Validateable {

    final static Logger logger = LoggerFactory.getLogger(SeiAddPackPresenter.class);

    @FXML
    private Button generateBT;
    @FXML
    private Button cancleBT;

    @FXML
    private TextField seiFileTF;
    @FXML
    private TextField pdfFileTF;
    @FXML
    private TextField fatcaFileTF;

    private Stage dialogStage;

    /**
     * Starts true, so the outcome counts as a cancel unless handleGenerateClick ran before the
     * stage closed.
     */
    private boolean cancel = true;

    /**
     * @return the cancel
     */
    public boolean isCancel() {
        return cancel;
    }

    /**
     * @param cancel the cancel to set
     */
    private void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        generateBT.setDisable(true);
        // Same toggle rule as elsewhere: a non-null value that differs ignoring case enables the
        // button when non-empty and disables it when empty.
        seiFileTF.textProperty().addListener((ov, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (newValue.isEmpty()) {
                    generateBT.setDisable(true);
                } else {
                    generateBT.setDisable(false);
                }
            }
        });
    }

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        // NOOP
    }

    /**
     * Setting this replaces whatever onAction handler the generate button had before.
     */
    public void setGenerateButtonListener(EventHandler<ActionEvent> eventHandler) {
        generateBT.setOnAction(eventHandler);
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        cancleBT.setOnAction(eventHandler);
    }

    @Override
    public void clearForm() {
        clearTextFields();
    }

    @Override
    public boolean containsData() {
        return this.atLeastOneTextFieldContainsData();
    }

    @Override
    public boolean isValid(List<String> errors) {
        // The errors list is left untouched; an empty SEI path is the only thing that makes the
        // form invalid.
        return !seiFileTF.getText().isEmpty();
    }

    @FXML
    private void handleSEIPathClick() {
        logger.debug("handleSEIPathClick");

        // Falls back to the master data working directory when Utils knows no last used folder.
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select SEI XML File", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        File xlsmFile = fC.showOpenDialog(manager.getStage());
        if (xlsmFile != null) {
            seiFileTF.setText(xlsmFile.getAbsolutePath());
            // Remembering the parent folder makes the next chooser that reads Utils' last used
            // folder open there.
            Utils.setLastUsedFolder(xlsmFile.getParent());
        }
    }

    @FXML
    private void handleFATCAPathClick() {
        logger.debug("handleFATCAPathClick");

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select FATCA XML File", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        File xlsmFile = fC.showOpenDialog(manager.getStage());
        if (xlsmFile != null) {
            fatcaFileTF.setText(xlsmFile.getAbsolutePath());
            Utils.setLastUsedFolder(xlsmFile.getParent());
        }
    }

    @FXML
    private void handlePDFPathClick() {
        logger.debug("handlePDFPathClick");

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel File", iniDir, null, new FileChooser.ExtensionFilter("PDF", "*.pdf"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        File xlsmFile = fC.showOpenDialog(manager.getStage());
        if (xlsmFile != null) {
            pdfFileTF.setText(xlsmFile.getAbsolutePath());
            Utils.setLastUsedFolder(xlsmFile.getParent());
        }
    }

    /**
     * The getters return the raw field text, an empty string when nothing was chosen; the FATCA
     * and PDF paths may be empty because nothing requires them.
     */
    public String getPathToSeiXML() {
        return seiFileTF.getText();
    }

    public String getPathToFatcaXML() {
        return fatcaFileTF.getText();
    }

    public String getPathToPDFDocu() {
        return pdfFileTF.getText();
    }

    @FXML
    private void handleGenerateClick() {
        // The flag is set before closing, so code that resumes once the stage closes already sees
        // the outcome.
        setCancel(false);
        dialogStage.close();
    }

    @FXML
    private void handleCancelClick() {
        // Sets the flag explicitly, so a cancel after an earlier generate still reports cancel.
        setCancel(true);
        dialogStage.close();
    }
}
