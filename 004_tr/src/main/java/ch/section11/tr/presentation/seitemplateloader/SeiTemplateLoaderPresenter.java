/*
 * Drives a modal dialog where the user picks a data source workbook and, optionally, a custom
 * Excel configuration file and one of its sheets. Text listeners, the sheet combo box and the
 * checkbox all feed into handleConfigChanges, which enables the select button only when the input
 * is complete. The caller fills the form with setInitialValues and sets the stage with
 * setDialogStage. After the dialog closes, it reads isOkClicked together with the file name, sheet
 * and custom-flag getters. The file choosers open in the last used folder and fall back to the
 * working directory.
 */
package ch.section11.tr.presentation.seitemplateloader;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeiTemplateLoaderPresenter extends AbstractPresenter implements Initializable {

    final static Logger logger = LoggerFactory.getLogger(SeiTemplateLoaderPresenter.class);

    @Inject
    FatcaXlsmUtils xlsmUtils;

    @FXML
    private Button selectButton;
    @FXML
    private Button cancleButton;
    @FXML
    private TextField configExcelTemplateTF;
    @FXML
    private ComboBox<String> configExcelSheetCB;
    @FXML
    private TextField datasourceTF;

    @FXML
    private CheckBox customConfigC;

    @FXML
    private Label confFileLB;
    @FXML
    private Label confSheetLB;

    @FXML
    private Button fileSelectBut;


    private Stage dialogStage;
    private boolean okClicked = false;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Nothing is chosen at startup, so select starts disabled until handleConfigChanges or
        // setInitialValues enables it.
        selectButton.setDisable(true);

        configExcelSheetCB.getItems().clear();

        ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {

            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                // Ignores null values and writes that leave the value unchanged. Clearing a field
                // to an empty string still counts as a change and disables select.
                if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
                    handleConfigChanges();
                }

            }
        };

        configExcelTemplateTF.textProperty().addListener(configChangeListener);

        datasourceTF.textProperty().addListener(configChangeListener);

        configExcelSheetCB.setOnAction(event -> handleConfigChanges());
        customConfigC.setOnAction(event -> handleConfigChanges());

        // The configuration file and sheet controls show only while the checkbox is ticked.
        // Because their visibility is bound, it cannot also be set directly.
        configExcelTemplateTF.visibleProperty().bind(customConfigC.selectedProperty());
        configExcelSheetCB.visibleProperty().bind(customConfigC.selectedProperty());
        confFileLB.visibleProperty().bind(customConfigC.selectedProperty());
        confSheetLB.visibleProperty().bind(customConfigC.selectedProperty());
        fileSelectBut.visibleProperty().bind(customConfigC.selectedProperty());

    }


    /**
     * Disables select when the data source is empty, or when custom configuration is ticked but no
     * sheet is selected. Example: with the checkbox unticked and data source "a.xlsm", select is
     * enabled even if the sheet list is empty.
     */
    private void handleConfigChanges() {

        boolean dataSourceisEmpty = isNullOrEmpty(datasourceTF);
        boolean isCustomConfig = customConfigC.isSelected();
        boolean isCustomButIncomplete = isCustomConfig && configExcelSheetCB.getSelectionModel().isEmpty();

        if (dataSourceisEmpty ||
                (isCustomConfig && isCustomButIncomplete)) {
            selectButton.setDisable(true);
            return;
        }

        selectButton.setDisable(false);
    }

    /**
     * clearForm runs first so no earlier values remain; the sheet list is read from the given
     * configuration file and its first sheet is preselected.
     */
    public void setInitialValues( String xlsmFileName, boolean isCustom, String excelConfigFileName) {
        clearForm();
        datasourceTF.setText(xlsmFileName);
        configExcelTemplateTF.setText(excelConfigFileName);
        configExcelSheetCB.getItems().clear();
        configExcelSheetCB.getItems().addAll(xlsmUtils.getSheetNamesFromExcel(new File(excelConfigFileName)));
        configExcelSheetCB.getSelectionModel().selectFirst();

        customConfigC.selectedProperty().set(isCustom);
        // Enables select unconditionally, overriding whatever the text listeners decided while the
        // fields were being filled.
        selectButton.setDisable(false);

    }

    public String getXlsmFileName() {
        return datasourceTF.getText();
    }

    public String getExcelConfigFileName() {
        return configExcelTemplateTF.getText();
    }

    public String getExcelConfigSheet() {
        return configExcelSheetCB.getSelectionModel().getSelectedItem();
    }

    public boolean isCustomConfigUsed() {
        return customConfigC.isSelected();
    }

    @FXML
    private void handleExcelConfigClick() {
        logger.debug("handleExcelConfigClick");
        // The chooser opens in the last used folder, or in the working directory when none is
        // known.
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel Configuration File", iniDir, null, new FileChooser.ExtensionFilter( "XLSX", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File","*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());
        if (xlsmFile != null) {
            configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
            configExcelSheetCB.getItems().clear();
            configExcelSheetCB.getItems().addAll(xlsmUtils.getSheetNamesFromExcel(xlsmFile));
            configExcelSheetCB.getSelectionModel().selectFirst();

        } else {
            // Cancelling the chooser empties the sheet list but keeps the previous path in the
            // text field.
            configExcelSheetCB.getItems().clear();
        }

    }

    @FXML
    private void handleDataSourceClick() {
        logger.debug("handleDataSourceClick");
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Datasource", iniDir, null,
                new FileChooser.ExtensionFilter( "XLSM","*.xlsm", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());
        if (xlsmFile != null) {
            // Setting the text fires the change listener, which re-evaluates the select button.
            datasourceTF.setText(xlsmFile.getAbsolutePath());

        }

    }


    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {

    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        // Installs one handler on both buttons; setOnAction replaces any action they already had.
        selectButton.setOnAction(eventHandler);
        cancleButton.setOnAction(eventHandler);
    }

    @Override
    public void clearForm() {
        // Resets the fields and sheet list through inherited helpers. Unticking the checkbox also
        // hides the configuration controls through the visibility bindings.
        clearTextFields();
        clearComboBoxEntries();
        customConfigC.selectedProperty().set(false);

    }

    @FXML
    private void handleCloseClick() {
        // dialogStage must have been set through setDialogStage before this runs.
        okClicked = true;
        dialogStage.close();
    }

    @FXML
    private void handleCancleClick() {
        okClicked = false;
        dialogStage.close();
    }

    public boolean isOkClicked() {
        return okClicked;
    }

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

}
