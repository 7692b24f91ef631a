/*
 * Backs a modal dialog that asks how to produce PDF documentation: one file for all accounts, one
 * per account or one per reporting FI, plus a target path and an anonymize option. The caller sets
 * the stage, shows the dialog, then reads isOkClicked and the getters. Both buttons close the
 * stage, and only Generate sets the flag.
 */
package ch.section11.tr.presentation.documentation;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.model.masterdata.MasterdataConfiguration;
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.inject.Inject;

public class DocumentationPresenter extends AbstractPresenter implements Initializable {
    
    private Stage dialogStage;
    
    /**
     * Stays false when the dialog is closed by Cancel or by the window itself.
     */
    private boolean okClicked = false;
    private String singleFile = "One Document for all accounts";
    private String multipleFiles = "Single Document for each account";
    private String perReportingFI = "One Document for each reporting FI";
    
    /**
     * Indices of the three entries in fileType; getSelectedIndex hands one of them to the caller.
     */
    public static int SINGLE_FILE = 0;
    public static int MULTIPLE_FILES = 1;
    public static int PER_REPORTING_FI = 2;
    
    
    @Inject
    protected Manager manager;
    
    @Inject
    protected MasterdataConfiguration masterdata;
    
    @FXML
    ChoiceBox<String> fileType;
    
    @FXML
    TextField pathTF;
    
    @FXML
    CheckBox anonymizeCB;

    public DocumentationPresenter() {
    }
    
    public void initialize(URL location, ResourceBundle resources) {
        // The entries must be added before set can address them; the set calls then pin each label
        // to the index its constant names.
        fileType.getItems().add(singleFile);
        fileType.getItems().add(multipleFiles);
        fileType.getItems().add(perReportingFI);
        fileType.getItems().set(SINGLE_FILE, singleFile);
        fileType.getItems().set(MULTIPLE_FILES, multipleFiles);
        fileType.getItems().set(PER_REPORTING_FI, perReportingFI);
        
        // Single file is the default, so the path chooser opens a file dialog unless another
        // choice is made.
        fileType.getSelectionModel().select(SINGLE_FILE);
        
    }

    public boolean isSingleFileDocumentation(){
        return fileType.getSelectionModel().isSelected(SINGLE_FILE);
    }
    
    public int getSelectedIndex(){
        return fileType.getSelectionModel().getSelectedIndex();
    }
    
    public String getPathInformation(){
        return pathTF.getText();
    }

    public boolean isOkClicked() {
        return okClicked;
    }

    public boolean anonymizeNames(){
        return anonymizeCB.isSelected();
    }
    
    /**
     * Must be called before either button fires, since both close this stage.
     */
    public void setDialogStage(Stage dialogStage){
        this.dialogStage = dialogStage;
    }
    
    @FXML
    public void handleGenerateClick(){
        okClicked = true;
        dialogStage.close();
    }
    
    @FXML
    public void handleCancelClick(){
        okClicked = false;
        dialogStage.close();
    }
    
    @FXML
    public void handlePathSelection(){
        // Starts at the last used folder, falling back to the configured working directory.
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)){
            //use the working directory if no folder was used before
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        // One document needs a PDF file name, while the other two choices ask for a folder
        // instead.
        if (isSingleFileDocumentation()){            
            initFC("Select File", iniDir, null, new FileChooser.ExtensionFilter("PDF", "*.pdf"), new FileChooser.ExtensionFilter("All File", "*.*"));
            final File pdfFile = fC.showSaveDialog(manager.getStage());
            if (pdfFile != null) {
                setTextInputControlSave(pdfFile.getAbsolutePath(), pathTF);
            }
        }else{
            initDC("Select Folder", iniDir);
            final File pdfFolder = dC.showDialog(manager.getStage());
            if (pdfFolder != null) {
                setTextInputControlSave(pdfFolder.getAbsolutePath(), pathTF);
            }
        }
        
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    }

    @Override
    public void clearForm() {
       
    }

    
    
}
