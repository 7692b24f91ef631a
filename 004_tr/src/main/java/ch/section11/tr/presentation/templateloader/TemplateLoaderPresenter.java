/*
 * Presents a dialog for picking a data-source workbook and, optionally, a custom configuration
 * workbook and sheet. initialize fills the configuration path and sheet list from the injected
 * configuration. It then routes text, combo and checkbox events to handleConfigChanges, which
 * enables the select button only when a data source is set and, in custom mode, a sheet is chosen.
 * The custom checkbox also drives the visibility of every configuration control through bindings.
 * Callers read the choices through the getters once the dialog closes. setDialogStage must be
 * called before the close or cancel handlers run, because both close that stage.
 */
package ch.section11.tr.presentation.templateloader;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.model.form8966.Form8966Configuration;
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

public class TemplateLoaderPresenter extends AbstractPresenter implements Initializable {
    static final Logger logger = LoggerFactory.getLogger(TemplateLoaderPresenter.class);

    @Inject
    Form8966Configuration config;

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
    /**
     * Starts false, so the dialog reports a cancel unless handleCloseClick runs.
     */
    private boolean okClicked = false;

    /**
     * Called by framework.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Stays disabled until a later change event runs handleConfigChanges and finds a data
        // source.
        selectButton.setDisable(true);
        configExcelTemplateTF.setText(config.getExcelConfigFile());
        configExcelSheetCB.getItems().clear();
        // Loads the sheet names from the configured workbook so the combo offers only sheets that
        // workbook contains.
        configExcelSheetCB.getItems().addAll(xlsmUtils.getSheetNamesFromExcel(new File(config.getExcelConfigFile())));
        configExcelSheetCB.getSelectionModel().select(config.getExcelConfigSheet());
        // If the workbook yields no sheets, a single fixed sheet name is added and selected, so
        // the combo never starts empty.
        if( configExcelSheetCB.getItems().isEmpty()){
            configExcelSheetCB.getItems().add("1612");
            configExcelSheetCB.getSelectionModel().selectFirst();
        }

        ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                // The listener is shared by both text fields. It ignores null values and repeats
                // of the old value, so only a real edit re-evaluates the button.
                if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
                    handleConfigChanges();
                }
            }
        };

        configExcelTemplateTF.textProperty().addListener(configChangeListener);
        datasourceTF.textProperty().addListener(configChangeListener);
        // The combo and the checkbox report through their action events rather than through a
        // property listener.
        configExcelSheetCB.setOnAction(event -> handleConfigChanges());
        customConfigC.setOnAction(event -> handleConfigChanges());

        // Visibility is bound, so these controls appear only while custom configuration is ticked.
        // Calling setVisible on them directly would throw, because the property is bound.
        configExcelTemplateTF.visibleProperty().bind(customConfigC.selectedProperty());
        configExcelSheetCB.visibleProperty().bind(customConfigC.selectedProperty());
        confFileLB.visibleProperty().bind(customConfigC.selectedProperty());
        confSheetLB.visibleProperty().bind(customConfigC.selectedProperty());
        fileSelectBut.visibleProperty().bind(customConfigC.selectedProperty());

    }

    /**
     * Disables selectButton when the data source is empty, or when custom mode is on and no sheet
     * is selected. Example: data source "a.xlsm", custom ticked, no sheet selected gives disabled;
     * unticking custom gives enabled, because the sheet is then ignored.
     */
    private void handleConfigChanges(){
        boolean dataSourceisEmpty = isNullOrEmpty(datasourceTF);

        boolean isCustomConfig = customConfigC.isSelected();
        boolean isCustomButIncomplete = isCustomConfig&&(configExcelSheetCB.getSelectionModel().isEmpty());
        if (dataSourceisEmpty || (isCustomConfig&&isCustomButIncomplete)) {
            selectButton.setDisable(true);
        }else{
            selectButton.setDisable(false);
        }
    }
    /**
     * Returns the selected data source file path.
     */
    public String getXlsmFileName() {
        return datasourceTF.getText();
    }

    /**
     * Returns the field text even when custom configuration is off, so callers should check
     * isCustomConfigUsed first.
     */
    public String getExcelConfigFileName() {return configExcelTemplateTF.getText(); }
    public String getExcelConfigSheet(){
        // Returns null when no sheet is selected.
        return configExcelSheetCB.getSelectionModel().getSelectedItem();
    }
    public boolean isCustomConfigUsed(){return customConfigC.isSelected();}

    @FXML
    private void handleExcelConfigClick() {
        logger.debug("handleExcelConfigClick");
        // Starts the chooser in the last used folder, falling back to the working directory from
        // masterdata.
        File iniDir = Utils.getLastUsedFolderAsFile();
        if(Objects.isNull(iniDir)){
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        // initFC prepares the shared chooser fC, which is then shown modal to the manager's stage.
        this.initFC(
                "Select Excel Configuration File",
                iniDir,
                null,
                new FileChooser.ExtensionFilter("XLSX", new String[]{"*.xlsx"}),new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());
        // A picked file replaces the path and reloads the sheet list from that workbook, selecting
        // its first sheet.
        if (xlsmFile != null) {
            configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());
            configExcelSheetCB.getItems().clear();
            configExcelSheetCB.getItems().addAll(xlsmUtils.getSheetNamesFromExcel(xlsmFile));
            configExcelSheetCB.getSelectionModel().selectFirst();
        }else if (configExcelSheetCB.getItems().isEmpty()){
            configExcelSheetCB.getItems().clear();
            configExcelSheetCB.getItems().add("1612");
            configExcelSheetCB.getSelectionModel().selectFirst();
        }
    }

    @FXML
    private void handleDataSourceClick() {
        logger.debug("handleDataSourceClick");
        File iniDir = Utils.getLastUsedFolderAsFile();
        if(Objects.isNull(iniDir)){
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        this.initFC(
                "Select Datasource",
                iniDir,
                null,
                new FileChooser.ExtensionFilter("XLSM",new String[]{"*.xlsm","*.xlsx"}),new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());
        if (xlsmFile != null) {
            // Setting the text fires the shared change listener, which re-evaluates selectButton.
            datasourceTF.setText(xlsmFile.getAbsolutePath());
        }
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        // NTD
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        // Both buttons run the same caller handler. setOnAction replaces whatever action each
        // button had before.
        selectButton.setOnAction(eventHandler);
        cancleButton.setOnAction(eventHandler);
    }

    @Override
    public void clearForm() {

    }

    @FXML
    private void handleCloseClick(){
        // okClicked must be set before close(), so a caller waiting on the stage reads the final
        // value.
        okClicked = true;
        dialogStage.close();
    }

    @FXML
    private void handleCancleClick(){
        okClicked = false;
        dialogStage.close();
    }

    /**
     * Returns true if the user clicked OK, false otherwise.
     */
    public boolean isOkClicked() {
        return okClicked;
    }

    /**
     * Sets the stage of this dialog.
     */
    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }
}
