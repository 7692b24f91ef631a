/*
 * Backs a dialog where the user picks a pool report root folder and fills an Excel field, then
 * generates an Excel file from them. The generate button stays disabled until the folder field
 * holds text. The folder chooser fills that field. The generate click passes the folder and the
 * Excel field text to SEIInformationEnclosure and shows a link notification with the returned
 * path, or an error when it returns null.
 */
package ch.section11.tr.presentation.sei.poolextractor;

import ch.section11.sei.SEIInformationEnclosure;
import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoolExtractorPresenter
        extends
        AbstractPresenter
        implements Initializable {

    final static Logger logger = LoggerFactory.getLogger(PoolExtractorPresenter.class);

    @FXML
    private Button generateBT;
    @FXML
    private Button cancleBT;
    @FXML
    private TextField poolReportFolderTF;
    @FXML
    private TextField excelFileTF;

    private Stage dialogStage;

    /**
     * One enclosure generator, reused for every generate click of this presenter.
     */
    private SEIInformationEnclosure enclosure = new SEIInformationEnclosure();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        generateBT.setDisable(true);
        // Only a non-null value that differs from the old one, ignoring case, toggles the button:
        // typing a path into an empty field enables it, clearing it back to an empty string
        // disables it, and a case-only change leaves it as is.
        poolReportFolderTF.textProperty().addListener((ov, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (newValue.isEmpty()) {
                    generateBT.setDisable(true);
                } else {
                    generateBT.setDisable(false);
                }
            }
        });
    }

    @FXML
    private void handlePoolReportPathClick() {
        logger.debug("handlePoolReportPathClick");

        // The chooser opens in the last used folder, or in the master data working directory when
        // no folder has been remembered.
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        initDC("Select Pool Report's Root Directory", iniDir);

        // A cancelled chooser returns null, which leaves the field and the button state unchanged.
        File rootDir = dC.showDialog(manager.getStage());
        if (rootDir != null) {
            poolReportFolderTF.setText(rootDir.getAbsolutePath());
        }
    }

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        // NOOP
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        cancleBT.setOnAction(eventHandler);
    }

    @Override
    public void clearForm() {
        clearTextFields();
    }

    @FXML
    private void handleCancelClick() {
        // Requires setDialogStage to have been called first, otherwise dialogStage is null here.
        dialogStage.close();
    }

    @FXML
    private void handleGenerateClick() {
        File rootDir = new File(poolReportFolderTF.getText());
        String file = enclosure.createEnclosureInformation(rootDir, excelFileTF.getText());
        // A null result is the only failure signal checked; any other value is shown to the user
        // as the generated file's path.
        if (Objects.nonNull(file)) {
            manager.showLinkNotification("Generation done", file, 3);
        } else {
            manager.showError("Failed", "Generating excel file failed. Check log files.", "Oooops", "OK");
        }
    }
}
