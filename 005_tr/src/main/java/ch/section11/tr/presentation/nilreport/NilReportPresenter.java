/*
 * JavaFX presenter for editing a list of FATCA nil reports and turning that list into FatcaType
 * elements for export. The form (reporting FI combo, sponsor/intermediary combo, DocRefId and
 * CorrDocRefId fields) is turned into a fresh CorrectableNilReportType by generateNilReport, which
 * insertOrUpdate appends to the table or uses to replace a row. Selecting a row loads it back into
 * the form, and the unsavedChanges flag decides whether to ask before switching rows. handleChange
 * sets that flag from the field listeners, and code that fills or clears the form resets it
 * afterwards. generateFatcaTypeList wraps each table row in its own FatcaType and reporting group,
 * optionally after resetAllDocRefIDs has numbered the DocRefIds, and stores the next running
 * number for getNextRunningNumber.
 */
package ch.section11.tr.presentation.nilreport;

import ch.section11.pdf.NILReportPDFWriter;
import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.FatcaIsoNumeric;
import ch.section11.tr.presentation.ListReplace;
import ch.section11.tr.presentation.TableRows;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.util.StringConverter;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The table items are the working data of this presenter; the form fields only hold the report
 * being edited, and unsavedChanges, popover, fC, manager and masterdata come from the superclass.
 */
public class NilReportPresenter extends AbstractForm8966Presenter {
    
    /** Logger for this class. */
    static final Logger logger = LoggerFactory.getLogger(NilReportPresenter.class);
    
    
    @Inject
    Form8966Configuration config;
    
    @Inject
    NILReportPDFWriter pdfPrinter;
    
    @FXML
    private TextArea detailsArea;
    @FXML
    private ComboBox<CorrectableReportOrganisationType> repFICombo;	
    @FXML
    private ComboBox<CorrectableReportOrganisationType> sponsorCombo;	
    @FXML
    private TextField docRefIDTF;
    @FXML
    private TextField corDocRefIDTF;
    
    
    @FXML
    private Button addButton;
    
    @FXML
    private TableView<CorrectableNilReportType> nilReports;
    @FXML
    private TableColumn<CorrectableNilReportType, String> reportingFICol;
    @FXML
    private TableColumn<CorrectableNilReportType, String> otherFICol;
    @FXML
    private TableColumn<CorrectableNilReportType, String> docRefCol;
    
    /**
     * Set by generateFatcaTypeList, either to initRunningNumber or to the value returned by
     * resetAllDocRefIDs, and read back through getNextRunningNumber.
     */
    private long nextRunningNumber = 0l;
    

    /**
     * Listeners are only installed here, so the combos and fields react to edits only after
     * initialize has run; fillAndBind does nothing at present.
     */
    public void initialize(URL location, ResourceBundle resources) {
        popover = createPopOver();
        fillAndBind();
        addListener();
    }
    
    private void addListener() {
        // Display-only converter shared by both combos, rendering an organisation as "TIN - name
        // (internalType)" and null as an empty string; fromString returns null, so typed text
        // never maps back to an organisation.
        StringConverter<CorrectableReportOrganisationType> convi = new StringConverter<CorrectableReportOrganisationType>() {
            
            @Override
            public String toString(CorrectableReportOrganisationType object) {
                if (object != null) {
                    return Fatca2Utils.getReportingFiTIN(object) + " - "+ fatca2Utils.getReportingFiName(object) + " (" + object.getInternalType() + ")";
                }
                return "";
            }
            
            @Override
            public CorrectableReportOrganisationType fromString(String string) {
                return null;
            }
        };
        
        repFICombo.setConverter(convi);
        sponsorCombo.setConverter(convi);
        
        // Any value change in either combo re-runs handleChange, which enables the add button and
        // marks the form as changed whenever a field holds data.
        repFICombo.valueProperty().addListener((ChangeListener<? super CorrectableReportOrganisationType>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        sponsorCombo.valueProperty().addListener((ChangeListener<? super CorrectableReportOrganisationType>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        
        
        
        // Cell values are computed on each render from the row's report; a null row value shows an
        // empty string instead of failing.
        reportingFICol.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue()) ? 
                        fatca2Utils.getReportingFiName(cellData.getValue().getReportingFI()): ""));

        // The second column shows one name derived from both the sponsor and the intermediary,
        // since a report stores the other FI in only one of these two slots.
        otherFICol.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue()) ? 
                        fatca2Utils.getReportingFiName(cellData.getValue().getSponsor(), cellData.getValue().getIntermediary()): ""));

        // DocRefId is read through the DocSpec, so both the row value and its DocSpec must be
        // non-null or the cell stays empty.
        docRefCol.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue()) && Objects.nonNull(cellData.getValue().getDocSpec()) ? 
                        cellData.getValue().getDocSpec().getDocRefId(): ""));
        

        // Each row gets its own context menu, and ContextMenuRows.forRow wraps the remove and
        // print handlers for that row so they receive its nil report.
        nilReports.setRowFactory( tableView -> {
            TableRow<CorrectableNilReportType> row = new TableRow<>();
            final ContextMenu contextMenu = new ContextMenu();
            MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveNilReportClick));
            contextMenu.getItems().add(removeMenuItem);
            
            MenuItem printReport = new MenuItem("Print Documentation");
            printReport.setOnAction(ContextMenuRows.forRow(row, this::handlePrintClick));
            contextMenu.getItems().add(printReport);
            ContextMenuRows.attach(row, contextMenu);
            return row;
        });
        
        
        // On a selection change with pending edits, OK saves the form into the previously selected
        // report through the auto-save path; any other answer drops the edits, because the newly
        // selected report is loaded in either case.
        nilReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (unsavedChanges) {
                Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                dialog.setTitle("Please confirm");
                dialog.setHeaderText("Unsaved Changes");
                dialog.setContentText("Do you want to apply your changes?");
                Optional<javafx.scene.control.ButtonType> result = dialog.showAndWait();
                    
                if (result.get() == ButtonType.OK){
                    insertOrUpdate(true, oldValue);
                }
            }
            showNilReportDetail(newValue);
        });
        
        
        // Typing in either DocRef field also goes through handleChange, so text edits count as
        // unsaved changes just like combo changes.
        docRefIDTF.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        corDocRefIDTF.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue, newValue) -> {
            handleChange();
        });
    }
    
    
    
    private void fillAndBind() {
    }


    
    
    /**
     * Saves a PDF documentation of one nil report; reporting period, message reference and contact
     * come from the main Form8966 presenter, not from this form.
     */
    private void handlePrintClick(CorrectableNilReportType nilReport) {
        
        // The start folder is the last used one, falling back to the master data working
        // directory; it is only applied when it exists and is a directory.
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }
        
        // The suggested name embeds LocalDate.now() in its ISO yyyy-MM-dd text form.
        initFC("Select Report", iniDir, "NILReport_"+ LocalDate.now() + ".pdf", 
                new FileChooser.ExtensionFilter("PDF", "*.pdf"), 
                new FileChooser.ExtensionFilter("All File", "*.*"));
        
        File pdfReport = fC.showSaveDialog(manager.getStage());
        
        // A cancelled save dialog returns null, so nothing is printed and no message is shown.
        if (Objects.nonNull(nilReport) && Objects.nonNull(pdfReport)) {
            CorrectableReportOrganisationType repFI = nilReport.getReportingFI();
    
            String repPeriod = manager.getForm8966Presenter().getReportingPeriod();
    
            String msgSpec = manager.getForm8966Presenter().getMessageRefID();
    
    
            CorrectableReportOrganisationType spon = nilReport.getSponsor();
            
            CorrectableReportOrganisationType inter = nilReport.getIntermediary();
    
            
            String contact = manager.getForm8966Presenter().getContact();
            
            // The printer reports success as a boolean; false shows an error pointing to the log,
            // true shows a notification linking the written file.
            boolean printed = pdfPrinter.printSingleDocument(repFI, nilReport, spon, inter, repPeriod, msgSpec, contact, pdfReport);
            
            if (!printed) {
                manager.showError("Documentation", "Generation failed. Please check log file for further information." , "FAILED!", "OK");
            }
            else {
                manager.showLinkNotification("Documentation Generated", pdfReport.getAbsolutePath(), true);
            }
        }
    }
    
    
    
    
    private void handleRemoveNilReportClick(CorrectableNilReportType report) {
        removeRow(nilReports, report);
    }
    
    
    
    
    /**
     * Builds a nil report from the form values and inserts it into the table,
     * replacing the selected entry or, on auto save, the given one.
     */
    private void insertOrUpdate(boolean isAutoSave, CorrectableNilReportType reportToUpdate) {
        
        CorrectableNilReportType report = generateNilReport();
        // Manual path from the add button: the form is committed, the selection cleared and the
        // fields reset.
        if (!isAutoSave) {
            // Cleared before the selection is cleared below, so the selection listener fired by
            // that call sees no pending edits and shows no confirmation dialog.
            unsavedChanges = false;
            int selectedIndex = nilReports.getSelectionModel().getSelectedIndex();
            
            // Replacing in place keeps the row position: with items [a,b,c,d] and c selected at
            // index 2, adding gives [a,b,new,c,d] and removing c gives [a,b,new,d].
            if (selectedIndex >= 0) {
                CorrectableNilReportType tmpAcct = nilReports.getSelectionModel().getSelectedItem();
                nilReports.getItems().add(selectedIndex, report);
                nilReports.getItems().remove(tmpAcct);
            }
            else {
                nilReports.getItems().add(report);
            }
            
            nilReports.getSelectionModel().clearSelection();
            clearNilReportFormWithoutList();
        }
        else {
            // Auto-save path from the selection listener: the selection has already moved on, so
            // only the list entry of reportToUpdate is replaced, or the report is appended when
            // that entry is gone.
            unsavedChanges = false;
            ListReplace.replaceOrAppend(nilReports.getItems(), reportToUpdate, report);
        }
    }

    

    /**
     * Builds a new report object on every call, so editing never changes the stored report until
     * it is put into the list.
     */
    private CorrectableNilReportType generateNilReport() {
        ObjectFactory oFac = new ObjectFactory();
        CorrectableNilReportType nilReport = oFac.createCorrectableNilReportType();
        
        DocSpecType docSpec = oFac.createDocSpecType();
        // Empty field text is stored as null through convertZeroLengthToNull, so a blank
        // CorrDocRefId leaves that element unset.
        docSpec.setDocRefId(BaseUtils.convertZeroLengthToNull(docRefIDTF.getText()));
        docSpec.setCorrDocRefId(BaseUtils.convertZeroLengthToNull(corDocRefIDTF.getText()));
        nilReport.setDocSpec(docSpec);
        
        // NoAccountToReport is always "yes" here, which is the only value isValid accepts.
        nilReport.setNoAccountToReport("yes");
        nilReport.setReportingFI(repFICombo.getValue());
        
        CorrectableReportOrganisationType otherFI = sponsorCombo.getValue();
        if (Objects.nonNull(otherFI)) {
            // The one "other FI" combo feeds either the sponsor or the intermediary slot depending
            // on the organisation's internal type; any other type is not stored in the report.
            switch (otherFI.getInternalType()) {
            case SPONSOR:
                nilReport.setSponsor(otherFI);
                break;
            case INTERMEDIARY:
                nilReport.setIntermediary(otherFI);
                break;

            default:
                break;
            }
        }
        
        return nilReport;
    }



    /**
     * Check if all mandatory fields are set.
     */
    private boolean isEntryValid() {
        
        // Valid when a DocRefId has been typed and a reporting FI is selected; the sponsor and
        // CorrDocRefId fields are optional.
        return !isNullOrEmpty(docRefIDTF) && repFICombo.getSelectionModel().getSelectedIndex() >= 0;
    }
    
    
    

    /**
     * Produces one FatcaType per table row, each with a single reporting group that holds the
     * row's own report object; the DocSpec fields of the table items are changed along the way.
     */
    public List<FatcaType> generateFatcaTypeList(FatcaDocTypeIndicEnumType docType, 
            String corrMessageRefID,
            boolean generateDocRefIDs,
            boolean isFinlandId, 
            String msgRef, 
            int initRunningNumber) {
        
        List<FatcaType> list = new ArrayList<>();
        ObjectFactory objF = new ObjectFactory();
        
        // Without generated ids the counter simply carries over the initial value; with them it
        // becomes the value returned by resetAllDocRefIDs.
        nextRunningNumber = initRunningNumber;
        if (generateDocRefIDs) {
            nextRunningNumber = resetAllDocRefIDs(false, isFinlandId, msgRef, initRunningNumber);
        }
        
        ObservableList<CorrectableNilReportType> nilList = nilReports.getItems();
        
        for (CorrectableNilReportType correctableNilReportType : nilList) {
            
            // setDocSpec from the superclass is applied to the reporting FI on every row, before
            // the report's own DocSpec is updated.
            setDocSpec(corrMessageRefID, docType, correctableNilReportType.getReportingFI());

            if (Objects.nonNull(correctableNilReportType.getDocSpec())) {
                correctableNilReportType.getDocSpec().setDocTypeIndic(docType);
                // A blank or whitespace-only correction message reference clears CorrMessageRefId
                // instead of keeping an older value.
                if (Objects.nonNull(corrMessageRefID) && !corrMessageRefID.trim().isEmpty()) {
                    correctableNilReportType.getDocSpec().setCorrMessageRefId(corrMessageRefID);
                }
                else {
                    correctableNilReportType.getDocSpec().setCorrMessageRefId(null);
                }
            }
            
            FatcaType fType = objF.createFatcaType();
            
            fType.setReportingFI(correctableNilReportType.getReportingFI());

            FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
            repGrp.setNilReport(correctableNilReportType);
            
            // The GIIN for generated ids is the reporting FI's TIN, falling back to the sponsor's
            // TIN when that is blank; it stays empty when neither exists.
            String giin = "";
            if (Objects.nonNull(fType.getReportingFI())) {
                giin = Fatca2Utils.getReportingFiTIN(fType.getReportingFI());
            }
    
            if (isNullOrEmptyOrSpacesOnly(giin) && Objects.nonNull(correctableNilReportType.getSponsor())) {
                giin = Fatca2Utils.getReportingFiTIN(correctableNilReportType.getSponsor());
            }
            
            // Reading this assumes the reporting FI's DocSpec is set whenever a reporting FI is
            // present and generateDocRefIDs is true.
            if (generateDocRefIDs && Objects.nonNull(fType.getReportingFI())
                    && isNullOrEmpty(fType.getReportingFI().getDocSpec().getDocRefId())) {
                fType.getReportingFI().getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin));
            }
            
            // The sponsor's DocSpec is set on the row's own sponsor first, then the group receives
            // the result of cloneReportingFI, and a missing DocRefId is generated only on that
            // group object.
            if (Objects.nonNull(correctableNilReportType.getSponsor())) {
                setDocSpec(corrMessageRefID, docType, correctableNilReportType.getSponsor());
                repGrp.setSponsor(fatca2Utils.cloneReportingFI(correctableNilReportType.getSponsor()));

                if (Objects.nonNull(repGrp.getSponsor()) && Objects.nonNull(repGrp.getSponsor().getDocSpec())) {
                    if (generateDocRefIDs && isNullOrEmpty(repGrp.getSponsor().getDocSpec().getDocRefId())) {
                        repGrp.getSponsor().getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin));
                    }
                }
            }
            
            // Intermediaries follow the same steps as sponsors, using the same GIIN chosen above.
            if (Objects.nonNull(correctableNilReportType.getIntermediary())) {
                setDocSpec(corrMessageRefID, docType, correctableNilReportType.getIntermediary());
                repGrp.setIntermediary(fatca2Utils.cloneReportingFI(correctableNilReportType.getIntermediary()));

                if (Objects.nonNull(repGrp.getIntermediary()) && Objects.nonNull(repGrp.getIntermediary().getDocSpec())) {
                    if (generateDocRefIDs && isNullOrEmpty(repGrp.getIntermediary().getDocSpec().getDocRefId())) {
                        repGrp.getIntermediary().getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin));
                    }
                }
            }
            fType.getReportingGroup().add(repGrp);
            list.add(fType);
        }
        return list;
    }
    
    
    
    
    
    
    /**
     * Meaningful only after generateFatcaTypeList has run; before that it is 0.
     */
    public long getNextRunningNumber() {
        return nextRunningNumber;
    }




    
    
    @FXML
    private void handleAddNilClick() {
        insertOrUpdate(false, null);
    }
    
    /**
     * DocRefId generation is left to the superclass, which gets both combo values and writes into
     * the DocRefId field.
     */
    @FXML
    private void handleDocRefUpdateClick() {
        setDocRefID(repFICombo.getValue(), sponsorCombo.getValue(), docRefIDTF);

    }


    
    @FXML
    private void handleClearListClick() {
        // Empties only the table; the form fields and their pending edits stay as they are.
        nilReports.getItems().clear();
    }
    
    
    /**
     * The single other-FI combo shows the sponsor when one is set and otherwise the intermediary,
     * mirroring how generateNilReport splits them.
     */
    private void showNilReportDetail(CorrectableNilReportType report) {
    
        clearOnlyFields();
    
        if (Objects.nonNull(report)) {
            repFICombo.getSelectionModel().select(report.getReportingFI());
            
            if (Objects.nonNull(report.getSponsor())) {
                sponsorCombo.getSelectionModel().select(report.getSponsor());
            }
            else if (Objects.nonNull(report.getIntermediary())) {
                sponsorCombo.getSelectionModel().select(report.getIntermediary());
            }
            
            if (report.getDocSpec() != null) {
                docRefIDTF.setText(maskNull(report.getDocSpec().getDocRefId()));
                corDocRefIDTF.setText(maskNull(report.getDocSpec().getCorrDocRefId()));
            }
            
            // The button switches to UPDATE when an existing report is loaded; insertOrUpdate then
            // replaces the selected row instead of appending.
            addButton.setText("UPDATE");
            handleChange();
            resetAddButton(addButton, "add-button-med", true);
        } else {
            handleChange();
            addButton.setText("ADD TO LIST");
        }
        // Filling the fields fires the listeners, which set unsavedChanges; resetting it last
        // means a freshly loaded report does not count as edited.
        unsavedChanges = false;
    }
    
    
    /**
     * The add button is disabled when all four fields are empty; any data, even if equal to the
     * stored row, is treated as an unsaved change.
     */
    private void handleChange(){
        addButton.setDisable(!nilReportContainsData());
        if (!nilReportContainsData()) {
            detailsArea.clear();
            unsavedChanges = false;
            resetAddButton(addButton, "add-button-med", true);
        }
        else {
            unsavedChanges = true;
            resetAddButton(addButton, "add-button-med", false);
        }
    }
    
    
    /**
     * True as soon as one combo has a selection or one DocRef field has text.
     */
    private boolean nilReportContainsData() {
        return repFICombo.getSelectionModel().getSelectedIndex() >= 0
                    || sponsorCombo.getSelectionModel().getSelectedIndex() >= 0
                    || !isNullOrEmpty(docRefIDTF)
                    || !isNullOrEmpty(corDocRefIDTF);
    }
    
    
    
    
    
    /**
     * Clearing fires the field listeners, so unsavedChanges is reset after all fields are cleared.
     */
    private void clearOnlyFields () {
        clearTextFields();
        clearTextAreas();
        clearComboBoxEntries();
        resetAddButton(addButton, "add-button-med", true);
        unsavedChanges = false;
    }
    
    
    @FXML
    private void clearNilReportFormWithoutList() {
        clearOnlyFields();
        // Fields are cleared before the selection, so the selection listener finds no pending
        // edits and loads the null report without asking.
        int selectedIndex = nilReports.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            nilReports.getSelectionModel().clearSelection(selectedIndex);
        }
    }
    
    /**
     * Check if the list of findings contains entries.
     * @return TRUE if at least one entry is stored, otherwise FALSE.
     */

    @Override
    public boolean containsData() {
        // Counts only stored rows; text typed into the form but not yet added does not count.
        return !nilReports.getItems().isEmpty();
    }
    
    
    

    
    /**
     * containsDataFor CorrectableReportOrganisationType.ReportingFI
     */
    public boolean containsDataForReportingFI(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectableNilReportType::getReportingFI);
    }

    /**
     * containsDataFor CorrectableReportOrganisationType.Intermediary
     */
    public boolean containsDataForIntermediary(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectableNilReportType::getIntermediary);
    }

    /**
     * containsDataFor CorrectableReportOrganisationType.Sponsor
     */
    public boolean containsDataForSponsor(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectableNilReportType::getSponsor);
    }

    
    /**
     * Checks whether any nil report refers to the given party through the given accessor.
     */
    public boolean containsData(CorrectableReportOrganisationType party, 
                            Function<CorrectableNilReportType, CorrectableReportOrganisationType> f) {
        
        // A null party always gives false; otherwise the accessor picks the slot to compare with
        // equals, and the first matching row returns true.
        if (Objects.nonNull(party)) {
            Collection<CorrectableNilReportType> accs = nilReports.getItems();
            for (CorrectableNilReportType correctableAccountReportType : accs) {
                if (party.equals(f.apply(correctableAccountReportType))) {
                    return true;
                }
            }            
        }
        return false;
    } 
    
    
    
    
    @Override
    public boolean isValid(List<String> errors) {
        // With a null argument errors go to a local list, so the result is still computed but the
        // messages are only logged.
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        
        // Only errors added by this call decide the result: with 2 existing entries and one row
        // lacking a DocSpec the size becomes 3, so false is returned.
        int noOfInititalErrors = errors.size();
        
        String giin = config.getTransGIIN();
        
        try {
            for (CorrectableNilReportType correctableNillReportType : nilReports.getItems()) {
                String noAcc = correctableNillReportType.getNoAccountToReport();
                if (isNullOrEmpty(noAcc) || !"yes".equals(noAcc)) {
                    errors.add("Field NoAccountToReport must contain values yes.");
                }
                
                DocSpecType docSpec = correctableNillReportType.getDocSpec();
                if (Objects.isNull(docSpec)) {
                    errors.add("Missing DocSpec-element for nil report");
                }
                else {
                    if (Objects.isNull(docSpec.getDocRefId()) || docSpec.getDocRefId().isEmpty()) {
                        errors.add("Missing Document Reference ID for nil report");
                    }
                    else {
                        // Every DocRefId must start with the configured transmitter GIIN; a null
                        // GIIN makes startsWith throw, which the catch below records as an error.
                        if (!docSpec.getDocRefId().startsWith(giin)) {
                            errors.add("DocRefID starts with invalid GIIN for nil report");
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Unexpected error in nil report verification.", e);
            errors.add("Unexpected error in nil report verification: \n" + e);
        }
        
        boolean noError = errors.size() == noOfInititalErrors;
        
        if (!noError)
            logger.error(errors.stream().collect(Collectors.joining("\n")));
        
        return noError;
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        
    }

    
    @Override
    public void clearForm() {
        // Clears form and selection first, so the selection listener does not ask about pending
        // edits while the table is emptied.
        clearNilReportFormWithoutList();
        if (Objects.nonNull(nilReports.getItems())) {
            nilReports.getItems().clear();
        }
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        
    }
    
    
    
    public boolean selectFindingRow(CorrectableNilReportType item) {
        return TableRows.select(nilReports, item);
    }

    /**
     * Callers get a read-only view of the table items, which still reflects later changes to the
     * table.
     */
    public List<CorrectableNilReportType> getFindingRows() {
        return Collections.unmodifiableList(nilReports.getItems());
    }
    
    
    /**
     * Public replacement of all rows; clearForm also discards the form content and selection
     * before the new rows are added.
     */
    public void setNilReports(List<CorrectableNilReportType> newNilList) {
        clearForm();
        addNilReports(newNilList);
    }
    
    /**
     * Null is ignored; duplicates are not checked, so the same report can appear twice.
     */
    public void addNilReport(CorrectableNilReportType addNilList) {
        if (Objects.nonNull(addNilList)) {
            nilReports.getItems().add(addNilList);
        }
    }
    
    

    public void addNilReports(Collection<CorrectableNilReportType> addNilList) {
        if (Objects.nonNull(addNilList)) {
            nilReports.getItems().addAll(addNilList);
        }
    }
    
    /**
     * Replaces the rows without touching the form fields or the pending edit state.
     */
    private void setNilReports(Collection<CorrectableNilReportType> nilList) {
        nilReports.getItems().clear();
        nilReports.getItems().addAll(nilList);
    }

    
    /**
     * Rows with a reporting FI TIN get a plain or Finnish-style id; rows with only a sponsor get a
     * sponsor-based id built with "SE" and the sponsor's 3-digit ISO code; rows with neither stay
     * unchanged.
     */
    public long resetAllDocRefIDs(boolean overwriteExisting, boolean finlandID, String msgRefId, long intiRunningNumber) {
        long replacedIDs = 0l;
        
        long runningNumber = intiRunningNumber;
        
        Collection<CorrectableNilReportType> nilReportList = nilReports.getItems();
        
        for (CorrectableNilReportType nilReportType : nilReportList) {
            
            String giin = "";
            
            if (Objects.nonNull(nilReportType.getReportingFI())) {
                giin = Fatca2Utils.getReportingFiTIN(nilReportType.getReportingFI());
            }
    
            if (giin.trim().isEmpty()) {
                CorrectableReportOrganisationType sponsor = nilReportType.getSponsor();
                if (Objects.nonNull(sponsor)) {
                    giin = Fatca2Utils.getReportingFiTIN(sponsor);
                    String iso = FatcaIsoNumeric.numeric3OrEmpty(sponsor);
                    // Sponsor-based ids count only when setGeneratedDocRefId returns true, and
                    // they do not use the running number.
                    if (isNullOrEmpty(nilReportType.getDocSpec().getDocRefId()) || overwriteExisting) {
                        replacedIDs = setGeneratedDocRefId(nilReportType.getDocSpec(), fatca2Utils.generateDocRefId(giin, "SE", iso)) ? replacedIDs + 1l: replacedIDs;
                    }
                }
            }
            else {
                if (isNullOrEmpty(nilReportType.getDocSpec().getDocRefId()) || overwriteExisting) {
                    if (finlandID) {
                        // Post-increment hands out the current number first: starting at 5, three
                        // rows without ids receive 5, 6 and 7.
                        nilReportType.getDocSpec().setDocRefId(fatca2Utils.generateFIDocRefId(giin, msgRefId, Long.toString(runningNumber++)));
                    }
                    else {
                        nilReportType.getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin));
                    }
                }
                // Counted for every row with a reporting FI TIN, even when its existing id was
                // kept.
                replacedIDs = replacedIDs + 1l;
            }
        }
        
        // The result is the start number plus the counted rows: start 5 with three such rows
        // returns 8, which matches the next free number when all three ids were generated.
        return  replacedIDs + intiRunningNumber;
    }


    

    /**
     * this methods use the list of reportingFIs and assigns it to the reportingFI comboboxes
     */
    public void setReportingFIsList(List<CorrectableReportOrganisationType> reportingFIsList) {
        
        // The selections and the pending flag are saved first, since clearing the combo items can
        // change their selection and fire the listeners that update unsavedChanges.
        boolean pending = unsavedChanges;
        
        CorrectableReportOrganisationType selectedFI = repFICombo.getSelectionModel().getSelectedItem();
        CorrectableReportOrganisationType selectedOther = sponsorCombo.getSelectionModel().getSelectedItem();
        
        repFICombo.getItems().clear();
        sponsorCombo.getItems().clear();
        
        // Null entries are skipped; sponsors and intermediaries go to the other-FI combo,
        // reporting FIs and entries without a type to the reporting FI combo, and any other type
        // is left out.
        reportingFIsList.stream().filter(r -> Objects.nonNull(r)).forEach(e -> {
            if (Objects.nonNull(e.getInternalType())) {
                switch (e.getInternalType()) {
                case SPONSOR:
                    sponsorCombo.getItems().add(e);
                    break;
                case INTERMEDIARY:
                    sponsorCombo.getItems().add(e);
                    break;
                case REPORTING_FI:
                    repFICombo.getItems().add(e);
                    break;
                
                default:
                    break;
                }
            }
            else {
                repFICombo.getItems().add(e);            
            }
        });
        
        // With pending edits the previous choices are selected again and the flag restored;
        // otherwise the form is reloaded from the selected row so it shows the new organisation
        // data.
        if (pending) {
            
            ListReplace.select(repFICombo, selectedFI);
            ListReplace.select(sponsorCombo, selectedOther);
            unsavedChanges = true;
        }
        else {
            showNilReportDetail(nilReports.getSelectionModel().getSelectedItem());
        }
    }


    public void updateSponsor(CorrectableReportOrganisationType oldValue,
            CorrectableReportOrganisationType newValue) {
        
        // Each row's sponsor is compared by equals with the clone of oldValue, and matching
        // sponsor objects are overwritten in place with newValue, so rows keep the same sponsor
        // object; intermediaries and reporting FIs are not updated here.
        CorrectableReportOrganisationType cloneOfOldValue = fatca2Utils.cloneReportingFI(oldValue);
        
        ObservableList<CorrectableNilReportType> accountReportList = nilReports.getItems();
        for (CorrectableNilReportType correctableAccountReportType : accountReportList) {
            CorrectableReportOrganisationType sponsor = correctableAccountReportType.getSponsor();
            if (Objects.nonNull(sponsor) && sponsor.equals(cloneOfOldValue)) {
                fatca2Utils.overWriteCorrectableReportOrganisationType(sponsor, newValue);
            }
        }
        
        
    }

}
