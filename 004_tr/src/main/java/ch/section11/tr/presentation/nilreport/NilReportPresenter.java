/*
 * Drives the JavaFX form that edits a list of FATCA NIL reports and turns that list into export
 * objects. Form fields are the reporting-FI combo, a second combo for sponsor or intermediary, and
 * the DocRefID and corrected-DocRefID fields. generateNilReport builds a new report from these
 * fields, and insertOrUpdate puts it into the table. Selecting a table row loads it back through
 * showNilReportDetail. The inherited unsavedChanges flag links these steps: handleChange sets it
 * on edits, loading and clearing reset it, and the selection listener reads it to offer an
 * automatic save. For export, resetAllDocRefIDs fills missing IDs, generateFatcaTypeList wraps
 * each row in its own FatcaType, and isValid checks every row.
 */
package ch.section11.tr.presentation.nilreport;

import ch.section11.pdf.NILReportPDFWriter;
import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.Utils;

import com.neovisionaries.i18n.CountryCode;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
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

/***
 * Controls the NIL-report form.
 */
public class NilReportPresenter extends AbstractForm8966Presenter {
  /**
   * Used by isValid to log the collected error messages and any unexpected exception.
   */
  static final Logger logger = LoggerFactory.getLogger(NilReportPresenter.class);

  /**
   * Supplies the transmitter GIIN that isValid requires as the prefix of every nil report
   * DocRefID.
   */
  @Inject
  Form8966Configuration config;
  /**
   * Writes the selected report to a PDF in handlePrintClick.
   */
  @Inject
  NILReportPDFWriter    pdfPrinter;

  @FXML
  private TextArea                                         detailsArea;
  /**
   * setReportingFIsList fills both combos: reporting FIs go to repFICombo, sponsors and
   * intermediaries to sponsorCombo.
   */
  @FXML
  private ComboBox<CorrectableReportOrganisationType>      repFICombo, sponsorCombo;
  @FXML
  private TextField                                        docRefIDTF;
  @FXML
  private TextField                                        corDocRefIDTF;
  @FXML
  private Button                                           addButton;
  @FXML
  private TableView<CorrectableNilReportType>              nilReports;
  /**
   * Cell value factories for these columns are installed in addListener.
   */
  @FXML
  private TableColumn<CorrectableNilReportType, String>    reportingFICol, otherFICol, docRefCol;

  /**
   * Initializes the NIL-report form
   */
  public void initialize(URL location, ResourceBundle resources) {

    popover = createPopOver();

    fillAndBind();
    /*
     * Add listeners for entering data.
     */
    addListener();
  }

  /**
   * Wires the combo converter, change listeners, table columns, the row context menu and the
   * selection prompt; it is called once from initialize.
   */
  private void addListener() {
    // Shows an organisation as "TIN - name (internal type)". fromString returns null, so typed
    // text never becomes an organisation and the combos depend on selection.
    StringConverter<CorrectableReportOrganisationType> convi = new StringConverter<CorrectableReportOrganisationType>() {
                                                                 @Override
                                                                 public String toString(CorrectableReportOrganisationType object) {
                                                                   // A null value, such as an empty combo, is shown as
                                                                   // an empty string instead of failing.
                                                                   if (object != null) {
                                                                     return Fatca2Utils.getReportingFiTIN(object) + " - " + fatca2Utils.getReportingFiName(object) + " (" + object.getInternalType() + ")";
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
    // Each change in either combo reruns handleChange, which enables the add button and sets
    // unsavedChanges.
    repFICombo.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());
    sponsorCombo.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());

    // Shows the reporting FI name, or an empty string for a null row.
    reportingFICol.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue()) ? fatca2Utils.getReportingFiName(cellData.getValue().getReportingFI())
                                                                                                                : ""));
    // The second column passes both sponsor and intermediary to the two-argument
    // getReportingFiName, because a row normally holds only one of them.
    otherFICol.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue()) ? fatca2Utils.getReportingFiName(cellData.getValue().getSponsor(), cellData.getValue()
                                                                                                                                                                                          .getIntermediary())
                                                                                                             : ""));
    // Both the row and its DocSpec are null-checked, so a report without a DocSpec shows an empty
    // DocRefID.
    docRefCol.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue()) && Objects.nonNull(cellData.getValue()
                                                                                                                                       .getDocSpec()) ? cellData.getValue()
                                                                                                                                                                .getDocSpec()
                                                                                                                                                                .getDocRefId()
                                                                                                             : ""));

    // Every row gets its own menu, but both actions read the table's selected item, not the row
    // object.
    nilReports.setRowFactory(tableView -> {
      final TableRow<CorrectableNilReportType> row    = new TableRow<>();
      final ContextMenu                        contextMenu = new ContextMenu();
      final MenuItem                           removeMenuItem = new MenuItem("Remove");
      removeMenuItem.setOnAction(event -> {
        handleRemoveNilReportClick();
      });
      contextMenu.getItems().add(removeMenuItem);
      final MenuItem printReport = new MenuItem("Print Documentation");
      printReport.setOnAction(event -> {
        handlePrintClick();
      });
      contextMenu.getItems().add(printReport);

      // Set context menu on row
      row.setContextMenu(contextMenu);
      return row;
    });

    // Before the form switches to the new selection, pending edits can be saved onto the
    // previously selected report.
    nilReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
      if (unsavedChanges) {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Unsaved Changes");
        dialog.setContentText("Do you want to apply your changes?");
        Optional<ButtonType> result = dialog.showAndWait();
        // OK saves in auto mode, replacing oldValue in place. Any other answer drops the edits,
        // because showNilReportDetail then overwrites the fields.
        if (result.get() == ButtonType.OK) {
          insertOrUpdate(true, oldValue);
        }
      }
      showNilReportDetail(newValue);
    });

    // The raw ChangeListener cast only adapts the lambda; any text edit reruns handleChange.
    docRefIDTF.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
      handleChange();
    });
    corDocRefIDTF.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
      handleChange();
    });

  }

  private void fillAndBind() {

  }

  /**
   * Prints the selected report. The save dialog still opens when nothing is selected, but nothing
   * is written in that case.
   */
  private void handlePrintClick() {
    CorrectableNilReportType nilReport = nilReports.getSelectionModel().getSelectedItem();

    // Falls back to the master data working directory when no last-used folder is known.
    File iniDir = Utils.getLastUsedFolderAsFile();
    if (Objects.isNull(iniDir)) {
      iniDir = new File(masterdata.getWorkingDirectory());
    }
    // The initial directory is set only for an existing directory, since FileChooser cannot open
    // at a missing path.
    if (iniDir.exists() && iniDir.isDirectory()) {
      fC.setInitialDirectory(iniDir);
    }
    // LocalDate.toString gives yyyy-MM-dd, so the suggested name is NILReport_ followed by today's
    // ISO date and .pdf.
    initFC("Select Report",
           iniDir,
           "NILReport_" + LocalDate.now() + ".pdf",
           new FileChooser.ExtensionFilter("PDF", "*.pdf"),
           new FileChooser.ExtensionFilter("All File", "*.*"));

    File pdfReport = fC.showSaveDialog(manager.getStage());
    // Printing needs both a selected report and a chosen file; a cancelled dialog returns null and
    // ends here.
    if (Objects.nonNull(nilReport) && Objects.nonNull(pdfReport)) {
      CorrectableReportOrganisationType repFI      = nilReport.getReportingFI();
      // Reporting period, MessageRefID and contact are not stored on the report; they come from
      // the main Form 8966 presenter.
      String                            repPeriod  = manager.getForm8966Presenter().getReportingPeriod();
      String                            msgSpec    = manager.getForm8966Presenter().getMessageRefID();
      CorrectableReportOrganisationType spon       = nilReport.getSponsor();
      CorrectableReportOrganisationType inter      = nilReport.getIntermediary();
      String                            contact    = manager.getForm8966Presenter().getContact();

      // The boolean result decides between an error dialog and a notification linking to the
      // written file.
      boolean                           printed    = pdfPrinter.printSingleDocument(repFI, nilReport, spon, inter, repPeriod, msgSpec, contact, pdfReport);
      if (!printed) {
        manager.showError("Documentation", "Generation failed. Please check log file for further information.", "FAILED!", "OK");
      } else {
        manager.showLinkNotification("Documentation Generated", pdfReport.getAbsolutePath(), true);
      }
    }
  }

  /**
   * Removes only the selected report; without a selection nothing happens.
   */
  private void handleRemoveNilReportClick() {
    CorrectableNilReportType report = nilReports.getSelectionModel().getSelectedItem();
    if (Objects.nonNull(report)) {
      nilReports.getItems().remove(report);
    }
  }

  /**
   * Manual mode replaces the selected row or appends, then clears the selection and the form. Auto
   * mode, used by the selection prompt, replaces reportToUpdate and leaves the selection and
   * fields alone.
   */
  private void insertOrUpdate(boolean isAutoSave, CorrectableNilReportType reportToUpdate) {
    CorrectableNilReportType report = generateNilReport();
    if (!isAutoSave) {
      // Cleared before clearSelection below, because that call fires the selection listener and a
      // still-set flag would prompt again.
      unsavedChanges = false;
      int selectedIndex = nilReports.getSelectionModel().getSelectedIndex();
      if (selectedIndex >= 0) {
        final CorrectableNilReportType tmpAcct = nilReports.getSelectionModel().getSelectedItem();
        // Insert first, then remove the old object. For [A,B,C] with B selected at index 1: add
        // gives [A,R,B,C], and removing B gives [A,R,C].
        nilReports.getItems().add(selectedIndex, report);
        nilReports.getItems().remove(tmpAcct);
      } else {
        nilReports.getItems().add(report);
      }
      nilReports.getSelectionModel().clearSelection();
      clearNilReportFormWithoutList();
    } else {
      // If reportToUpdate is in the list it is replaced in place, otherwise the report is appended.
      int i = nilReports.getItems().indexOf(reportToUpdate);
      if (i >= 0) {
        // indexOf uses equals. For [A,B,C] with B at index 1: add gives [A,R,B,C], and remove(2)
        // drops B, leaving [A,R,C].
        nilReports.getItems().add(i, report);
        nilReports.getItems().remove(i + 1);
      } else {
        nilReports.getItems().add(report);
      }
    }
  }

  /**
   * @return CorrectableNilReportType created from form data
   */
  private CorrectableNilReportType generateNilReport() {
    // Always builds a new report object, so an update swaps the table entry instead of changing it
    // in place.
    ObjectFactory            oFac = new ObjectFactory();
    CorrectableNilReportType nilReport = oFac.createCorrectableNilReportType();

    DocSpecType              docSpec = oFac.createDocSpecType();
    /*
     * DocRefID
     */
    docSpec.setDocRefId(BaseUtils.convertZeroLengthToNull(docRefIDTF.getText()));
    docSpec.setCorrDocRefId(BaseUtils.convertZeroLengthToNull(corDocRefIDTF.getText()));
    nilReport.setDocSpec(docSpec);
    // Always "yes", the only value isValid accepts for a nil report.
    nilReport.setNoAccountToReport("yes");

    nilReport.setReportingFI(repFICombo.getValue());

    // The second combo holds either kind. Its value becomes the sponsor or the intermediary by
    // internal type, and any other type is dropped.
    CorrectableReportOrganisationType otherFI = sponsorCombo.getValue();
    if (Objects.nonNull(otherFI)) {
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
   * Checks if the required fields are filled in correctly and the add-button can be enabled
   * 
   * @return True if it is possible to use the add-button
   */
  private boolean isEntryValid() {
    // Stricter than nilReportContainsData, which needs only one filled field: this needs both a
    // DocRefID and a reporting FI.
    return !isNullOrEmpty(docRefIDTF) && repFICombo.getSelectionModel().getSelectedIndex() >= 0;
  }

  /**
   * Builds one FatcaType per NIL-report in the list.
   */
  public List<FatcaType> generateFatcaTypeList(FatcaDocTypeIndicEnumType docType, String corrMessageRefID, boolean generateDocRefIDs, boolean isFinlandId, String msgRef, int initRunningNumber) {

    List<FatcaType> list = new ArrayList<>();
    ObjectFactory   objF = new ObjectFactory();
    // Generation first fills missing DocRefIDs on the rows themselves (overwriteExisting is
    // false). The returned count is ignored, and initRunningNumber widens to long.
    if (generateDocRefIDs) {
      resetAllDocRefIDs(false, isFinlandId, msgRef, initRunningNumber);
    }
    ObservableList<CorrectableNilReportType> nilList = nilReports.getItems();
    for (CorrectableNilReportType correctableNilReportType : nilList) {
      // setDocSpec is applied to the reporting FI of each row before the row's own DocSpec is set.
      setDocSpec(corrMessageRefID, docType, correctableNilReportType.getReportingFI());
      if (Objects.nonNull(correctableNilReportType.getDocSpec())) {
        correctableNilReportType.getDocSpec().setDocTypeIndic(docType);
        // A null or whitespace-only corrMessageRefID stores null, so no CorrMessageRefId is
        // written.
        if (Objects.nonNull(corrMessageRefID) && !corrMessageRefID.trim().isEmpty()) {
          correctableNilReportType.getDocSpec().setCorrMessageRefId(corrMessageRefID);
        } else {
          correctableNilReportType.getDocSpec().setCorrMessageRefId(null);
        }
      }
      // One FatcaType per row, with one reporting group each, so three nil reports give three
      // FatcaTypes.
      FatcaType fType = objF.createFatcaType();
      fType.setReportingFI(correctableNilReportType.getReportingFI());
      FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
      repGrp.setNilReport(correctableNilReportType);
      // The GIIN that seeds generated DocRefIDs comes from the reporting FI's TIN. When that is
      // blank it falls back to the sponsor's TIN.
      String giin = "";
      if (Objects.nonNull(fType.getReportingFI())) {
        giin = Fatca2Utils.getReportingFiTIN(fType.getReportingFI());
      }

      if (isNullOrEmptyOrSpacesOnly(giin) && Objects.nonNull(correctableNilReportType.getSponsor())) {
        giin = Fatca2Utils.getReportingFiTIN(correctableNilReportType.getSponsor());
      }
      // With generateDocRefIDs set, an ID is generated only for a reporting FI that has a DocSpec.
      if (generateDocRefIDs && Objects.nonNull(fType.getReportingFI()) && Objects.nonNull(fType.getReportingFI().getDocSpec()) && isNullOrEmpty(fType
                                                  .getReportingFI()
                                                  .getDocSpec()
                                                  .getDocRefId())) {
        fType.getReportingFI().getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin));
      }

      if (Objects.nonNull(correctableNilReportType.getSponsor())) {
        setDocSpec(corrMessageRefID, docType, correctableNilReportType.getSponsor());
        // setDocSpec runs on the row's sponsor before cloneReportingFI. The DocRefID check that
        // follows reads the organisation returned by that call, not the row's sponsor.
        repGrp.setSponsor(fatca2Utils.cloneReportingFI(correctableNilReportType.getSponsor()));
        if (Objects.nonNull(repGrp.getSponsor()) && Objects.nonNull(repGrp.getSponsor().getDocSpec())) {
          if (generateDocRefIDs && isNullOrEmpty(repGrp
                                                      .getSponsor()
                                                      .getDocSpec()
                                                      .getDocRefId())) {
            repGrp.getSponsor().getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin));
          }
        }
      }
      if (Objects.nonNull(correctableNilReportType.getIntermediary())) {
        setDocSpec(corrMessageRefID, docType, correctableNilReportType.getIntermediary());
        // Same sequence for the intermediary: DocSpec on the row's intermediary, then
        // cloneReportingFI, then a generated DocRefID only if the resulting DocSpec has none.
        repGrp.setIntermediary(fatca2Utils.cloneReportingFI(correctableNilReportType.getIntermediary()));
        if (Objects.nonNull(repGrp.getIntermediary()) && Objects.nonNull(repGrp.getIntermediary().getDocSpec())) {
          if (generateDocRefIDs && isNullOrEmpty(repGrp
                                                      .getIntermediary()
                                                      .getDocSpec()
                                                      .getDocRefId())) {
            repGrp.getIntermediary().getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin));
          }
        }
      }
      // The group is attached before the FatcaType is added, so every list entry holds exactly one
      // reporting group.
      fType.getReportingGroup().add(repGrp);
      list.add(fType);
    }
    return list;
  }

  /**
   * Adds a new NIL-report to the report list or replaces the selected one
   */
  @FXML
  private void handleAddNilClick() {
    // Manual mode: replaces the selected row or appends, then clears the form and the selection.
    insertOrUpdate(false, null);
  }

  @FXML
  private void handleDocRefUpdateClick() {
    // setDocRefID computes a DocRefID from the two combo values and writes it into docRefIDTF,
    // which fires handleChange.
    setDocRefID(repFICombo.getValue(), sponsorCombo.getValue(), docRefIDTF);
  }

  /**
   * Deletes whole list
   */
  @FXML
  private void handleClearListClick() {
    // Clears only the table; the form fields keep their contents.
    nilReports.getItems().clear();
  }

  /**
   * Clears the form first, so fields missing in the report stay empty instead of keeping old
   * values.
   */
  private void showNilReportDetail(CorrectableNilReportType report) {
    clearOnlyFields();
    if (Objects.nonNull(report)) {
      repFICombo.getSelectionModel().select(report.getReportingFI());
      if (Objects.nonNull(report.getSponsor())) {
        // Only one combo covers both roles, so a report with both sponsor and intermediary shows
        // only the sponsor.
        sponsorCombo.getSelectionModel().select(report.getSponsor());
      } else if (Objects.nonNull(report.getIntermediary())) {
        sponsorCombo.getSelectionModel().select(report.getIntermediary());
      }
      // Init DocSpec
      if (report.getDocSpec() != null) {
        docRefIDTF.setText(maskNull(report.getDocSpec().getDocRefId()));
        corDocRefIDTF.setText(maskNull(report.getDocSpec().getCorrDocRefId()));
      }
      addButton.setText("UPDATE");
      // Selecting combo values and setting text already trigger handleChange. resetAddButton with
      // true runs after it and overrides the false handleChange passes when fields hold data.
      handleChange();
      resetAddButton(addButton, "add-button-med", true);
    } else {
      // With no report, handleChange sees empty fields and disables the add button.
      handleChange();
      addButton.setText("ADD TO LIST");
    }
    // Reset at the end because the field updates above fire handleChange, which sets the flag;
    // loaded data does not count as an edit.
    unsavedChanges = false;
  }

  /**
   * The add button is enabled only when some field holds data. unsavedChanges follows the same
   * test, so clearing every field also discards the pending state.
   */
  private void handleChange() {
    addButton.setDisable(!nilReportContainsData());
    if (!nilReportContainsData()) {
      detailsArea.clear();
      unsavedChanges = false;
      resetAddButton(addButton, "add-button-med", true);
    } else {
      unsavedChanges = true;
      resetAddButton(addButton, "add-button-med", false);
    }
  }

  private boolean nilReportContainsData() {
    // Any one of the four inputs is enough: a selected reporting FI, a selected sponsor or
    // intermediary, or non-empty text in either DocRefID field.
    return repFICombo.getSelectionModel().getSelectedIndex() >= 0 || sponsorCombo.getSelectionModel().getSelectedIndex() >= 0 || !isNullOrEmpty(docRefIDTF) || !isNullOrEmpty(corDocRefIDTF);
  }

  /**
   * Deletes informations from the form fields
   */
  private void clearOnlyFields() {
    // Clearing these inputs fires their listeners; the flag is reset last so those handleChange
    // calls leave no pending state.
    clearTextFields();
    clearTextAreas();
    clearComboBoxEntries();
    resetAddButton(addButton, "add-button-med", true);
    unsavedChanges = false;
  }

  /**
   * Deletes only the informations of the form elements and deselects entry from NIL-report list
   */
  @FXML
  private void clearNilReportFormWithoutList() {
    clearOnlyFields();
    // Clearing the selection fires the selection listener with null. Because unsavedChanges is
    // already false, no prompt appears and the form stays empty.
    int selectedIndex = nilReports.getSelectionModel().getSelectedIndex();
    if (selectedIndex >= 0) {
      nilReports.getSelectionModel().clearSelection(selectedIndex);
    }
  }

  @Override
  public boolean containsData() {
    // Counts only reports in the table, not text typed into the form.
    return !nilReports.getItems().isEmpty();
  }

  public boolean containsDataForReportingFI(CorrectableReportOrganisationType party) {
    return containsData(party, CorrectableNilReportType::getReportingFI);
  }
  public boolean containsDataForIntermediary(CorrectableReportOrganisationType party) {
    return containsData(party, CorrectableNilReportType::getIntermediary);
  }
  public boolean containsDataForSponsor(CorrectableReportOrganisationType party) {
    return containsData(party, CorrectableNilReportType::getSponsor);
  }
  
  /**
   * True when any row's role picked by f equals party. For example, containsDataForSponsor(s) is
   * true if some row's getSponsor() equals s. A null party always gives false.
   */
  public boolean containsData(CorrectableReportOrganisationType party, Function<CorrectableNilReportType, CorrectableReportOrganisationType> f) {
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
    // With a null list, errors are collected locally; they are only logged, and the caller sees
    // just the boolean.
    if (Objects.isNull(errors)) {
      errors = new ArrayList<>();
    }
    // Only errors added by this method count, so entries already in the caller's list do not make
    // it fail.
    int    noOfInititalErrors = errors.size();
    String giin = config.getTransGIIN();
    try {
      for (CorrectableNilReportType correctableNillReportType : nilReports.getItems()) {
        String noAcc = correctableNillReportType.getNoAccountToReport();
        // Only the exact lowercase "yes" passes.
        if (isNullOrEmpty(noAcc) || !"yes".equals(noAcc)) {
          errors.add("Field NoAccountToReport must contain values yes.");
        }
        DocSpecType docSpec = correctableNillReportType.getDocSpec();
        if (Objects.isNull(docSpec)) {
          errors.add("Missing DocSpec-element for nil report");
        } else if (Objects.isNull(docSpec.getDocRefId()) || docSpec.getDocRefId().isEmpty()) {
          errors.add("Missing Document Reference ID for nil report");
        } else if (!docSpec.getDocRefId().startsWith(giin)) {
          errors.add("DocRefID starts with invalid GIIN for nil report");
        }
      }
    } catch (Exception e) {
      logger.error("Unexpected error in nil report verification.", e);
      errors.add("Unexpected error in nil report verification: \n" + e);
    }
    // Valid only when the list did not grow during this check.
    boolean noError = (errors.size() == noOfInititalErrors);
    if (!noError) {
      // Write errors:
      logger.error(errors.stream().collect(Collectors.joining("\n")));
    }
    return noError;
  }

  @Override
  public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    // Nothing to do

  }

  @Override
  public void clearForm() {
    // Fields and selection are cleared before the items. Removing the selected row therefore
    // cannot trigger the unsaved-changes prompt.
    clearNilReportFormWithoutList();

    if (Objects.nonNull(nilReports.getItems())) {
      nilReports.getItems().clear();
    }
  }

  @Override
  protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    // Nothing to do
  }

  /**
   * Replaces the list and also resets the form. A List argument resolves to this public overload,
   * not the private Collection one.
   */
  public void setNilReports(List<CorrectableNilReportType> newNilList) {
    clearForm();
    addNilReports(newNilList);
  }

  /**
   * Null is ignored; duplicates are not checked.
   */
  public void addNilReport(CorrectableNilReportType addNilList) {
    if (Objects.nonNull(addNilList)) {
      nilReports.getItems().add(addNilList);
    }

  }

  /**
   * Null is ignored; the given reports are appended after the existing ones.
   */
  public void addNilReports(Collection<CorrectableNilReportType> addNilList) {
    if (Objects.nonNull(addNilList)) {
      nilReports.getItems().addAll(addNilList);
    }
  }

  /**
   * Unlike the public overload, this one leaves the form fields and their state untouched.
   */
  private void setNilReports(Collection<CorrectableNilReportType> nilList) {
    nilReports.getItems().clear();
    nilReports.getItems().addAll(nilList);
  }

  /**
   * Without a reporting-FI GIIN, a row with a sponsor gets an ID from the sponsor's TIN, "SE" and
   * the sponsor's numeric country code. Otherwise the ID comes from the GIIN, Finnish-style when
   * finlandID is set. Existing IDs are kept unless overwriteExisting is true.
   */
  public long resetAllDocRefIDs(boolean overwriteExisting, boolean finlandID, String msgRefId, long intiRunningNumber) {
    long replacedIDs = 0;
    // The running number is used only for Finnish-style IDs and is post-incremented. Starting at
    // 1, the first ID gets "1" and the next gets "2".
    long runningNumber = intiRunningNumber;
    Collection<CorrectableNilReportType> nilReportList = this.nilReports.getItems();
    for (CorrectableNilReportType nilReportType : nilReportList) {
      String giin = "";
      if (Objects.nonNull(nilReportType.getReportingFI())) {
        giin = Fatca2Utils.getReportingFiTIN(nilReportType.getReportingFI());
      }
      if (giin.trim().isEmpty()) {
        CorrectableReportOrganisationType sponsor = nilReportType.getSponsor();
        if (Objects.nonNull(sponsor)) {
          giin = Fatca2Utils.getReportingFiTIN(sponsor);
          String           iso = "";
          try {
            // The first residence country is converted to its numeric ISO code. Any exception
            // here, such as an empty country list, leaves iso empty.
            CountryCodeType cc = sponsor.getResCountryCode().get(0);
            CountryCode     ccISO = CountryCode.getByCodeIgnoreCase(cc.value());
            iso = ccISO.getNumeric3();
          } catch (Exception e) {
            // Nothing to do
          }
          if (isNullOrEmpty(nilReportType
                                 .getDocSpec()
                                 .getDocRefId()) || overwriteExisting) {
            nilReportType.getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin, "SE", iso));
            // In the sponsor branch, the counter rises only when an ID is actually written.
            replacedIDs++;
          }
        }
      } else {
        if (isNullOrEmpty(nilReportType
                               .getDocSpec()
                               .getDocRefId()) || overwriteExisting) {
          if (finlandID) {
            nilReportType.getDocSpec().setDocRefId(
                                                   fatca2Utils.generateFIDocRefId(giin,
                                                                                  msgRefId,
                                                                                  Long.toString(runningNumber++)));
          } else {
            nilReportType.getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin));
          }
        }
        // In this branch, the counter rises for every row with a non-blank GIIN, whether or not
        // its ID was rewritten.
        replacedIDs++;
      }
    }
    // Returns the count plus the starting number. Starting at 5 with two counted rows, the result
    // is 7.
    return replacedIDs + intiRunningNumber;
  }

  /**
   * Clearing the items also clears the combo values, which fires handleChange. Entries with a null
   * internal type go to the reporting-FI combo; other unknown types are dropped.
   */
  public void setReportingFIsList(List<CorrectableReportOrganisationType> reportingFIsList) {
    this.repFICombo.getItems().clear();
    this.sponsorCombo.getItems().clear();
    reportingFIsList.stream().filter(r -> Objects.nonNull(r)).forEach((e) -> {
      if (Objects.nonNull(e.getInternalType())) {
        switch (e.getInternalType()) {
          case SPONSOR:
            this.sponsorCombo.getItems().add(e);
            break;
          case INTERMEDIARY:
            this.sponsorCombo.getItems().add(e);
            break;
          case REPORTING_FI:
            this.repFICombo.getItems().add(e);
            break;
          default:
            break;
        }
      } else {
        this.repFICombo.getItems().add(e);
      }
    });
    // Reloads the selected report so the refilled combos show its organisations again.
    showNilReportDetail(this.nilReports.getSelectionModel().getSelectedItem());
  }

  /**
   * Matches each row's sponsor by equals against the result of cloneReportingFI(oldValue).
   * Matching sponsors are overwritten in place with newValue. Intermediaries are not touched.
   */
  public void updateSponsor(CorrectableReportOrganisationType oldValue, CorrectableReportOrganisationType newValue) {
    CorrectableReportOrganisationType cloneOfOldValue = fatca2Utils.cloneReportingFI(oldValue);
    ObservableList<CorrectableNilReportType> accountReportList = this.nilReports.getItems();
    for (CorrectableNilReportType correctableAccountReportType : accountReportList) {
      CorrectableReportOrganisationType sponsor = correctableAccountReportType.getSponsor();
      if (Objects.nonNull(sponsor) && sponsor.equals(cloneOfOldValue)) {
        fatca2Utils.overWriteCorrectableReportOrganisationType(sponsor, newValue);
      }
    }
  }

}
