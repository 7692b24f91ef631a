/*
 * Drives a JavaFX form for editing a table of reporting FI records, each a
 * CorrectableOrganisationPartyType. Selecting a row calls showReportingFI, which clears the form
 * and loads that record. Every edit then runs handleChange, which updates the status icon, the
 * details text and the inherited unsavedChanges flag. The add/update button calls insertOrUpdate,
 * which builds a new record through getReportingFI and either overwrites the selected row in place
 * or appends it. initialize must run before anything else, because it creates the address and
 * IN-list sub-forms, the search and IGOR dialogs and all listeners. The bulk methods at the end
 * rewrite the DocSpec of every row, then reload the selected row.
 */
package ch.section11.tr.presentation.crsreportingfi;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs.OECDNameTypeEnumType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.validators.AbstractBaseValidator;
import ch.section11.tr.crs.validators.CRSValidator;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.presentation.crsigor.CrsIgorPresenter;
import ch.section11.tr.presentation.crsigor.CrsIgorView;
import ch.section11.tr.presentation.crsin.CrsInPresenter;
import ch.section11.tr.presentation.crsin.CrsInView;
import ch.section11.tr.presentation.crsrepfisearch.CrsRepFiSearchPresenter;
import ch.section11.tr.presentation.crsrepfisearch.CrsRepFiSearchView;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.DocRefIdType;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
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
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.xml.bind.JAXBElement;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsReportingFiPresenter extends AbstractCRSPresenter {

  final static Logger logger = LoggerFactory.getLogger(CrsReportingFiPresenter.class);

  private CrsRepFiSearchView   searchView;
  private CrsIgorView          igorView;
  /**
   * Modal search window, built once in initialize and reused by every search. igorStage below is
   * built the same way for the IGOR view, and both are owned by the manager's stage.
   */
  private Stage                dialogStage;
  private Stage                igorStage;

  @FXML
  private TextField            fiNameTF;
  
  @FXML
  private TextField            reportingFIResCountryCd_TF;
  @FXML
  private TextField            reportingFI_IN_TF;
  @FXML
  private TextField            reportingFI_IN_issuedByTF;
  @FXML
  private TextField            reportingFI_INType_TF;
  
  @FXML
  private TextField            addressTF;
  @FXML
  private TextField            reportingFICountryCd_TF;
  
  @FXML
  private ComboBox<OECDNameTypeEnumType> nameTypeCombo;
  
  @FXML
  private TextField                      documentReferenceIDTF;
  @FXML
  private TextField                      corrDocumentReferenceIDTF;  
  @FXML
  private ComboBox<OECDDocTypeIndicEnumType> documentTypeCombo;

  @FXML
  private ComboBox<OECDLegalAddressTypeEnumType> addressType_CB;

  @FXML
  private ImageView            reportingImageView;  

  /**
   * Sub-form for a structured (fix) address, shown in a popover. Its presenter keeps its state
   * between openings, and getReportingFI reads that state through crsHelper.
   */
  private AddressView          generalAddressView;
  
  /**
   * Sub-form for a list of several IN entries. When it holds data, setButtonStyleClassManaged
   * locks the three plain IN fields, so a single IN and an IN list are not edited at the same
   * time.
   */
  private CrsInView            generalInView;
  
  @FXML
  private Button               showGeneralTinBut;
  
  @FXML
  private Button               addRepFIButton;

  @FXML
  private Button               showGeneralAddressBut;
 
  @FXML
  private TextArea             detailsArea;
 
  @FXML
  private TableView<CorrectableOrganisationPartyType> repFIsTable;
  @FXML
  private TableColumn<CorrectableOrganisationPartyType, String> repNameColumn;
  @FXML
  private TableColumn<CorrectableOrganisationPartyType, String> repTinColumn;  

  private BooleanProperty isCanada = new SimpleBooleanProperty(false);

  public void setCanada(boolean isCan) {
    this.isCanada.set(isCan);
  }

  /**
   * Builds the sub-views, auto-completion, combo contents, popover and the two dialog stages, then
   * attaches listeners. manager.getStage() must already return the main stage here, because both
   * dialogs are given it as their owner.
   */
  public void initialize(URL location, ResourceBundle resources) {
    
    generalAddressView = new AddressView();
    ((AddressPresenter) generalAddressView.getPresenter())
        .setCloseButtonListener(eventHandler);
    
    generalInView = new CrsInView();
    ((CrsInPresenter) generalInView.getPresenter())
        .setCloseButtonListener(eventHandler);
    
    // The three country-code fields suggest every CountryCodeType constant. The IN type field
    // suggests only two fixed labels, but any typed text is still accepted and passed through
    // unchanged.
    TextFields.bindAutoCompletion(reportingFIResCountryCd_TF, CountryCodeType.values());
    TextFields.bindAutoCompletion(reportingFICountryCd_TF, CountryCodeType.values());
    TextFields.bindAutoCompletion(reportingFI_IN_issuedByTF, CountryCodeType.values());
    TextFields.bindAutoCompletion(reportingFI_INType_TF, new String[]{"US GIIN", "TIN"});
    
    crsHelper.fillNameTypeCombo(nameTypeCombo);

    crsHelper.fillAdressTypeCombo(addressType_CB);
    
    popover = createPopOver();
    
    // The dialog presenter gets its own stage, so it can close the window itself.
    // handleRepFISearchClick later reads its OK state and the chosen index.
    searchView = new CrsRepFiSearchView();
    dialogStage = new Stage();
    dialogStage.setTitle("Reporting FI Search");
    dialogStage.initModality(Modality.WINDOW_MODAL);
    dialogStage.initOwner(manager.getStage());
    CrsRepFiSearchPresenter searchPresenter = (CrsRepFiSearchPresenter) searchView.getPresenter();
    searchPresenter.setDialogStage(dialogStage);
    dialogStage.setScene(new Scene(searchView.getView()));

    igorView = new CrsIgorView();
    igorStage = new Stage();
    igorStage.setTitle("IGOR Reporting FI Synchronizer");
    igorStage.initModality(Modality.WINDOW_MODAL);
    igorStage.initOwner(manager.getStage());
    CrsIgorPresenter igorPresenter = (CrsIgorPresenter) igorView.getPresenter();
    igorPresenter.setDialogStage(igorStage);
    igorStage.setScene(new Scene(igorView.getView()));    
    
    crsHelper.fillDocumentTypeCombo(documentTypeCombo);
    
    // Listeners are attached only after the combos have been filled, so filling them here does not
    // trigger any change handling.
    addListener();
  }

  /**
   * Wires the table selection, the per-row context menu, the cell factories and a change listener
   * on every input. Almost every listener ends in handleChange, so a single keystroke re-runs the
   * full validation.
   */
  private void addListener() {
    repFIsTable.getSelectionModel().selectedItemProperty()
        .addListener((observable, oldValue, newValue) -> {
          // When the user leaves a row that has pending edits, they may keep those edits. OK calls
          // insertOrUpdate in auto-save mode with oldValue, so the edits go into the row being
          // left and not into the newly selected one.
          if (unsavedChanges) {
            Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
            dialog.setTitle("Please confirm");
            dialog.setHeaderText("Unsaved Changes");
            dialog.setContentText("Do you want to apply your changes?");

            Optional<ButtonType> result = dialog.showAndWait();

            if (result.isPresent() && result.get() == ButtonType.OK) {
              insertOrUpdate(true, oldValue);
            }
          }
          // The new selection is loaded even after Cancel. showReportingFI clears the form first,
          // so the pending edits are then lost. A null newValue, which happens when the selection
          // is cleared, gives an empty form and the ADD TO LIST label.
          showReportingFI(newValue);
        });
    
    // Every row gets its own context menu. Its Remove entry calls handleRemoveReportFiClick, which
    // acts on the table's selected item and not on the row object it was built for.
    repFIsTable.setRowFactory(tableView -> {
      final TableRow<CorrectableOrganisationPartyType> row = new TableRow<>();
      final ContextMenu contextMenu = new ContextMenu();
      final MenuItem removeMenuItem = new MenuItem("Remove");
      removeMenuItem.setOnAction(event -> handleRemoveReportFiClick());
      contextMenu.getItems().add(removeMenuItem);
      row.setContextMenu(contextMenu);
      return row;
    });

    // Both columns compute their text from the record through crsUtils on each cell update and
    // store no property. A record changed in place therefore shows new text only once its cells
    // are rebuilt.
    repNameColumn
        .setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getReportingFiName(cellData.getValue())));
    
    repTinColumn
    .setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getReportingFiTIN(cellData.getValue())));

    fiNameTF.textProperty().addListener((observable, oldValue, newValue) -> {
      handleChange();
    });
    
    // Acts only when the text really changed, ignoring case. It resets the background when the
    // field is empty or shows the Edit placeholder, and rechecks whether the IN-list button may be
    // used. handleChange runs on every event.
    reportingFI_IN_TF.textProperty().addListener((observable, oldValue, newValue) -> {
      if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
        if (newValue.isEmpty() || newValue.startsWith("Edit")) {
          reportingFI_IN_TF.setStyle("-fx-background-color: #FEFEFE");
        }
        checkReportingFiInButton();
      }
      handleChange();
    });

    addressTF.textProperty().addListener((observable, oldValue, newValue) -> {
      handleChange();
    });

    // Setting the uppercased text fires this listener again. The nested call sees old and new
    // values equal when case is ignored, so it goes straight to handleChange. Example: typing "ch"
    // sets "CH"; the nested event compares "CH" with "ch", skips the block, and validation then
    // runs on "CH".
    reportingFICountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
      if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
        reportingFICountryCd_TF.setText(newValue.toUpperCase());
        if (isValidCountryCode(reportingFICountryCd_TF)) {
          reportingFICountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
          detailsArea.clear();
        } else {
          // An invalid code colours the field and puts a short reason into detailsArea. The
          // handleChange call that follows runs isReportingFiValid, which can replace that text
          // with the full list of errors.
          reportingFICountryCd_TF.setStyle("-fx-background-color: #DB5427");
          detailsArea.setText(newValue + " is not a valid ISO country code.");
        }
      }
      handleChange();
    });

    // Residence country gets the same uppercase-and-validate handling as the address country code
    // above.
    reportingFIResCountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
      if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
        reportingFIResCountryCd_TF.setText(newValue.toUpperCase());
        if (isValidCountryCode(reportingFIResCountryCd_TF)) {
          reportingFIResCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
          detailsArea.clear();
        } else {
          reportingFIResCountryCd_TF.setStyle("-fx-background-color: #DB5427");
          detailsArea.setText(newValue + " is not a valid ISO country code.");
        }
      }
      handleChange();
    });

    // Issuer country is validated the same way. It also rechecks the IN-list button, because a
    // filled issuer counts as a single IN being entered.
    reportingFI_IN_issuedByTF.textProperty().addListener((observable, oldValue, newValue) -> {
      if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
        reportingFI_IN_issuedByTF.setText(newValue.toUpperCase());
        if (isValidCountryCode(reportingFI_IN_issuedByTF)) {
          reportingFI_IN_issuedByTF.setStyle("-fx-background-color: #FEFEFE");
          detailsArea.clear();
        } else {
          reportingFI_IN_issuedByTF.setStyle("-fx-background-color: #DB5427");
          detailsArea.setText(newValue + " is not a valid ISO country code.");
        }
        checkReportingFiInButton();
      }
      handleChange();
    });
    
    // Any change to the IN type, including clearing it, can enable or disable the IN-list button.
    reportingFI_INType_TF.textProperty().addListener((observable, oldValue, newValue) -> {
      handleChange();
      checkReportingFiInButton();
    });

    documentReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
      handleChange();
    });

    corrDocumentReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
      handleChange();
    });

    nameTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
      handleChange();
    });

    addressType_CB.valueProperty().addListener((observable, oldValue, newValue) -> {
      handleChange();
    });

    reportingFIResCountryCd_TF.focusedProperty().addListener((a, oldValue, newValue) -> {
      if (newValue) {
        // prefill the default country code when an empty field gets focus
        if (Objects.isNull(reportingFIResCountryCd_TF.getText()) || reportingFIResCountryCd_TF.getText().isEmpty()) {
          setCountryCode(reportingFIResCountryCd_TF, crsConfig.getDefaultCountryCode());
        }
      }
    });
    
    reportingFICountryCd_TF.focusedProperty().addListener((a, oldValue, newValue) -> {
      if (newValue) {
        // prefill the default country code when an empty field gets focus
        if (Objects.isNull(reportingFICountryCd_TF.getText()) || reportingFICountryCd_TF.getText().isEmpty()) {
          setCountryCode(reportingFICountryCd_TF, crsConfig.getDefaultCountryCode());
        }
      }
    });
    
    documentTypeCombo.setOnAction(event -> {
      handleChange();
    });
  }

  /**
   * Replaces the whole list. clearForm empties the fields and the table and resets the running
   * number, then the given records are appended in order. A null list leaves an empty form and an
   * empty table.
   */
  public void setPeportingFIs(List<CorrectableOrganisationPartyType> repFIsList) {
    clearForm();
    if (Objects.nonNull(repFIsList)) {
      repFIsTable.getItems().addAll(repFIsList);
    }
  }

  /**
   * Appends each given record unless crsUtils.equalReportingFIs matches a row already present. The
   * check runs against the live table list, so records added earlier in this same call are
   * compared too, and duplicates inside the input end up in the table once. Unlike setPeportingFIs
   * there is no null check, so the list must not be null.
   */
  public void addOnlyMissingPeportingFIs(List<CorrectableOrganisationPartyType> repFIsList) {
    ObservableList<CorrectableOrganisationPartyType> existingRepFIs = repFIsTable.getItems();
    for (CorrectableOrganisationPartyType toAdd : repFIsList) {
      boolean bFound = false;
      for (CorrectableOrganisationPartyType existingFI : existingRepFIs) {
        if (crsUtils.equalReportingFIs(existingFI, toAdd)) {
          bFound = true;
        }
      }
      if (bFound == false) {
        existingRepFIs.add(toAdd);
      }
    }
  }

  /**
   * && binds tighter than ||, so the button is enabled in two cases: all three IN fields are
   * empty, or the IN field shows the Edit placeholder. Example: IN "123" with issuer and type
   * empty disables the button. Clearing "123" enables it again.
   */
  private void checkReportingFiInButton() {
    if (isNullOrEmpty(reportingFI_IN_TF) && isNullOrEmpty(reportingFI_IN_issuedByTF)
        && isNullOrEmpty(reportingFI_INType_TF) || reportingFI_IN_TF.getText().startsWith("Edit")) {
      showGeneralTinBut.setDisable(false);
    } else {
      showGeneralTinBut.setDisable(true);
    }
  }

  /**
   * Loads one record into the form: the first name, the residence code, the IN(s), the address
   * parts and the DocSpec. At the end it marks the form as clean.
   */
  private void showReportingFI(CorrectableOrganisationPartyType repFi) {
    clearReportingFIWithoutList();
    if (Objects.nonNull(repFi)) {
      
      List<NameOrganisationType> nameList = repFi.getName();
      if (Objects.nonNull(nameList) && !nameList.isEmpty()) {
        // Only the first name element is shown and saved back. Any further names are only logged.
        if (nameList.size() > 1) {
          logger.error("TRSuite can handle only XML-Files with one names element. This documents contains: " + nameList.size());
        }
        NameOrganisationType name = nameList.get(0);
        if (Objects.nonNull(name)) {
          setTextInputControlSave(name.getValue(), fiNameTF);
          nameTypeCombo.getSelectionModel().select(name.getNameType());
        }
      }

      setCountryCode(reportingFIResCountryCd_TF, repFi.getResCountryCode());

      List<OrganisationINType> inList = repFi.getIN();
      if (Objects.nonNull(inList) && !inList.isEmpty()) {
        // Exactly one IN goes into the three plain fields. With several INs, the whole list goes
        // to the IN-list sub-form and the plain fields stay empty.
        if (inList.size() == 1) {
          if (Objects.nonNull(inList.get(0))) {
            setTextInputControlSave(inList.get(0).getValue(), reportingFI_IN_TF);
            setTextInputControlSave(inList.get(0).getINType(), reportingFI_INType_TF);
            setCountryCode(reportingFI_IN_issuedByTF, inList.get(0).getIssuedBy());
          }
        } else {
            ((CrsInPresenter) generalInView.getPresenter()).setInList(inList);
        }
      }
      
      // Every address is walked, but each one writes into the same fields, so for each element
      // kind the last address wins. Content elements are told apart by their XML local name:
      // CountryCode, AddressFree or AddressFix.
      List<AddressType> addList = repFi.getAddress();
      if ((addList != null) && (addList.size() > 0)) {
        Iterator<AddressType> iterator = addList.iterator();
        while (iterator.hasNext()) {
          AddressType addr = iterator.next();
          if (Objects.nonNull(addr.getLegalAddressType())) {
            addressType_CB.getSelectionModel().select(addr.getLegalAddressType());
          }
          List<JAXBElement<?>> elements = addr.getContent();
          for (JAXBElement<?> jaxbElement : elements) {
            if ("CountryCode".equals(jaxbElement.getName().getLocalPart())
                && Objects.nonNull(jaxbElement.getValue())) {
              reportingFICountryCd_TF.setText(jaxbElement.getValue().toString());
            } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())
                && Objects.nonNull(jaxbElement.getValue())) {
              addressTF.setText(jaxbElement.getValue().toString());
            } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())
                && Objects.nonNull(jaxbElement.getValue())) {
              ((AddressPresenter) generalAddressView.getPresenter()).setCrsAddress((AddressFixType) jaxbElement.getValue());
            }        
          }
        }
      }

      DocSpecType docSpec = repFi.getDocSpec();
      if (Objects.nonNull(docSpec)) {
        setTextInputControlSave(docSpec.getDocRefId(), documentReferenceIDTF);
        setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocumentReferenceIDTF);
        documentTypeCombo.getSelectionModel().select(docSpec.getDocTypeIndic());
      }
      // Restyles the two popover buttons from the sub-forms' validity, now that they hold the
      // loaded data.
      setButtonStyleClass(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter());
      setButtonStyleClass(showGeneralTinBut, (Validateable) generalInView.getPresenter());
      // The UPDATE label shows that saving will overwrite the selected row instead of appending a
      // new one.
      addRepFIButton.setText("UPDATE");
      handleChange();
      resetAddButton(addRepFIButton, "add-button-med", true);
    } else {
      handleChange();
      addRepFIButton.setText("ADD TO LIST");
    }
    // Loading the record fired many field listeners, and each set unsavedChanges. Resetting it
    // here means that merely viewing a row does not count as an edit.
    unsavedChanges = false;
  }

  /**
   * Three states: the ok icon when the form is valid, the error icon when it has data but is
   * invalid, and no icon when it is empty. The button is disabled while nothing is entered.
   * isReportingFiValid also rewrites detailsArea as a side effect.
   */
  private void setImage() {
    addRepFIButton.setDisable(!reportingFiContainsData());
    if (isReportingFiValid()) {
      reportingImageView.setImage(okImage);
    } else {
      if (reportingFiContainsData()) {
        reportingImageView.setImage(nokImage);
      } else {
        reportingImageView.setImage(null);
      }
    }
  }
  
  /**
   * Runs when a popover closes. Unlike handleChange, it marks the form dirty only if a sub-form
   * reports its changed flag. Opening and closing a popover without editing therefore leaves
   * unsavedChanges as it was.
   */
  public void handleChangeWithoutUpdate() {
    setImage();
    if (!reportingFiContainsData()) {
      detailsArea.clear();
      unsavedChanges = false;
      resetAddButton(addRepFIButton, "add-button-med", true);
    } else {
      if (((AddressPresenter) generalAddressView.getPresenter()).changedProperty().get() ||
          ((CrsInPresenter) generalInView.getPresenter()).changedProperty().get()) {
        unsavedChanges = true;
        resetAddButton(addRepFIButton, "add-button-med", false);
      }
    }
  }
  
  /**
   * Called by every field listener. An empty form is never dirty. Any data at all marks it dirty
   * and restyles the add button, even if the values equal the loaded record.
   */
  public void handleChange() {
    setImage();
    if (!reportingFiContainsData()) {
      detailsArea.clear();
      unsavedChanges = false;
      resetAddButton(addRepFIButton, "add-button-med", true);
    } else {
      unsavedChanges = true;
      resetAddButton(addRepFIButton, "add-button-med", false);
    }
  }

  /**
   * The sub-form's changed flag is reset before showing, so after closing it tells whether this
   * visit edited anything. The close handler restyles the button from the sub-form's validity and
   * calls handleChangeWithoutUpdate on this presenter.
   */
  @FXML
  private void handleReportingFIFixAddressPopOver() {
    EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralAddressBut,
        (Validateable) generalAddressView.getPresenter(), this, CrsReportingFiPresenter::handleChangeWithoutUpdate);
    ((AddressPresenter) generalAddressView.getPresenter()).changedProperty().set(false);
    showPopOver(generalAddressView, "Reporting FI Fix Address", showGeneralAddressBut,
        PopOver.ArrowLocation.RIGHT_CENTER, eve);
  }

  /**
   * Same flow as the address popover, but for the IN-list sub-form and its button.
   */
  @FXML
  private void handleReportingFFTINPopOver() {
    EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralTinBut,
        (Validateable) generalInView.getPresenter(), this, CrsReportingFiPresenter::handleChangeWithoutUpdate);
    ((CrsInPresenter) generalInView.getPresenter()).changedProperty().set(false);
    showPopOver(generalInView, "Reporting FI TIN List", showGeneralTinBut,
        PopOver.ArrowLocation.RIGHT_CENTER, eve);
  }

  /**
   * The form is cleared before the selection. When the selection listener then fires with null, it
   * finds empty fields, and showReportingFI puts back the ADD TO LIST label.
   */
  @FXML
  private void clearWithSelection() {
    clearReportingFIWithoutList();
    int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
    if (selectedIndex >= 0) {
      repFIsTable.getSelectionModel().clearSelection(selectedIndex);
    }
  }

  /**
   * Removal is refused while the main CRS presenter still reports account holders for this record.
   * Otherwise the row at the selected index is removed.
   */
  private void handleRemoveReportFiClick() {
    CorrectableOrganisationPartyType party; 
    party = repFIsTable.getSelectionModel().getSelectedItem();
    if (manager.getCRSPresenter().isAccountHolderListForReportingFIEmpty(party)) {
      int idx = repFIsTable.getSelectionModel().getSelectedIndex();
      repFIsTable.getItems().remove(idx);    
    } else {
    manager.showNotification("Existing Account Holder", "Cannot remove reporting FI, if account holder report data exist.\n"
        + "Clear account holder data first.", false);
     }
  }

  /**
   * Empties only the table, with no account-holder check and no confirmation. The form fields keep
   * their values.
   */
  @FXML
  private void handleReportFIsClearListClick() {
    repFIsTable.getItems().clear();
  }

  /**
   * Builds a new record from the current form without changing the form. An IN list from the
   * sub-form wins. Otherwise a single IN is built from the three plain fields. Country-code errors
   * are logged into a local list that is then dropped, so their only effect is to leave the
   * matching value null. corrMessageRefId is always passed as null.
   */
  private CorrectableOrganisationPartyType getReportingFI() {
    ArrayList<String> errors = new ArrayList<>();
    CountryCodeType residenceCountryCd = null;
    String freeAddress = null;
    AddressFixType fixAddress = null;
    CountryCodeType addressCountryCd = null;
    String docRefID = null;
    String corrDocRefId = null;
    String corrMessageRefId = null;
    OECDDocTypeIndicEnumType docType = null;
    String name = fiNameTF.getText();
    
    List<OrganisationINType> inList = crsHelper.getInListFromView(generalInView);
    if (inList == null || inList.size() <= 0) {
      String  reportingFI_TIN = reportingFI_IN_TF.getText();
      String  inIssuedBy = reportingFI_IN_issuedByTF.getText();
      String  inType = reportingFI_INType_TF.getText();
      CountryCodeType issuedCountryCd = null;
      try {
        // fromValue throws IllegalArgumentException for text that is not a CountryCodeType value.
        // Example: "XX" is caught, and the IN is created with a null issuer.
        issuedCountryCd = CountryCodeType.fromValue(inIssuedBy);
      } catch (IllegalArgumentException aex) {
        logger.debug("No valid issued by country code: " + inIssuedBy + " for in: " + reportingFI_TIN);
      }

      inList = new ArrayList<>();
      OrganisationINType inT = crsUtils.createOrganisationINType(reportingFI_TIN, issuedCountryCd, inType);
      inList.add(inT);
    }
    
    try {
      addressCountryCd = CountryCodeType.fromValue(reportingFICountryCd_TF.getText());
    } catch (IllegalArgumentException aex) {
      logger.debug("Not a valid address country code: " + reportingFICountryCd_TF.getText());
      errors.add("Not a valid address country code: " + reportingFICountryCd_TF.getText());
    }

    // Residence is passed as a list: one code, or an empty list when the field is empty or
    // invalid.
    List<CountryCodeType> residenceCountryCdList = new ArrayList<>();
    if (Objects.nonNull(reportingFIResCountryCd_TF.getText()) && !reportingFIResCountryCd_TF.getText().isEmpty()) {
      try {
        residenceCountryCd = CountryCodeType.fromValue(reportingFIResCountryCd_TF.getText());
        residenceCountryCdList.add(residenceCountryCd);
      } catch (IllegalArgumentException aex) {
        logger.debug("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText(), aex);
        errors.add("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText());
      }
    }

    freeAddress = addressTF.getText();
    fixAddress = crsHelper.getFixAddressFromView(generalAddressView);
    docRefID = documentReferenceIDTF.getText();
    corrDocRefId = corrDocumentReferenceIDTF.getText();
    docType = documentTypeCombo.getValue();
    OECDNameTypeEnumType nameType = nameTypeCombo.getSelectionModel().getSelectedItem();
    return crsUtils.createCorrectableReportOrganisationType(name, residenceCountryCdList, inList, freeAddress, fixAddress,
        addressCountryCd, docRefID, corrDocRefId, corrMessageRefId, docType, nameType, 
        addressType_CB.getValue());
  }
  
  @FXML
  private void handleAddReportingFI() {
    insertOrUpdate(false, null);
  }
  
  /**
   * A manual save (isAutoSave false) writes into the selected row, or appends when no row is
   * selected, then clears the selection and the form. An auto-save from the selection listener
   * writes only into reportToUpdate, and only if it is still in the table; it leaves the form
   * alone, because the listener reloads it right after. Both paths reset the sub-forms' changed
   * flags.
   */
  private void insertOrUpdate(boolean isAutoSave, CorrectableOrganisationPartyType reportToUpdate) {
    CorrectableOrganisationPartyType repFI = getReportingFI();
    if(!isAutoSave) {
			// Cleared first, so the clearSelection below does not raise the unsaved-changes prompt
			// in the selection listener.
			unsavedChanges = false;

			int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
			if (selectedIndex >= 0) {
				// The existing object is filled in place, so it keeps its position in the table
				// and any selection of it.
				crsUtils.overWriteCorrectableOrganisationPartyType(repFIsTable.getSelectionModel().getSelectedItem(),
						repFI);
				// The list itself does not report an in-place change. This flag in the table's
				// property map asks the table to rebuild its cells, so the columns show the new
				// values.
				repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE);
			} else {
				repFIsTable.getItems().add(repFI);
			}
			repFIsTable.getSelectionModel().clearSelection();
	    clearReportingFIWithoutList();
		}else {
			int i = repFIsTable.getItems().indexOf(reportToUpdate);
			if(i >= 0) {
				crsUtils.overWriteCorrectableOrganisationPartyType(reportToUpdate, repFI);
				repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE);
			}
		}
	  ((CrsInPresenter) generalInView.getPresenter()).changedProperty().set(false);
	  ((AddressPresenter) generalAddressView.getPresenter()).changedProperty().set(false);
  }
	  
  /**
   * Generates a new ID into the DocRefId field only. The stored row gets it once the user saves
   * with the add/update button.
   */
  @FXML
  private void handleDocRefUpdateClick() {
    setDocRefID(documentReferenceIDTF, DocRefIdType.FI);
    repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE);
  }


  /**
   * Base-class hook called with a popover button and the validator of its sub-form. Only the
   * IN-list button is handled. When that sub-form has data, the plain IN fields become read-only
   * and the IN field shows the "Edit IN List" placeholder, which the IN listener and
   * checkReportingFiInButton recognise. When it is empty, the fields become editable again and the
   * placeholder is removed.
   */
  @Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		if (button == showGeneralTinBut) {
			if (validator.containsData()) {
			  reportingFI_IN_TF.setEditable(false);
			  reportingFI_IN_issuedByTF.setEditable(false);
			  reportingFI_INType_TF.setEditable(false);
			  reportingFI_IN_TF.setText("Edit IN List");
			  reportingFI_IN_issuedByTF.clear();
        reportingFI_INType_TF.clear();
				showGeneralTinBut.setText("Edit IN List");
			} else {
			  reportingFI_IN_TF.setEditable(true);
			  reportingFI_IN_issuedByTF.setEditable(true);
			  reportingFI_INType_TF.setEditable(true);
        showGeneralTinBut.setText("IN List");
			  if (reportingFI_IN_TF.getText().startsWith("Edit IN List")) {
			    reportingFI_IN_TF.clear();
			  }
			}
		}
	}

  /**
   * Checks the name, an address (free text, or a fix address that has data and is valid) and both
   * country codes. It then runs the configured CRSValidator over a freshly built record. Only
   * errors the validator adds after errCount are counted. The collected messages go to
   * detailsArea, or it is cleared when everything passes.
   */
  private boolean isReportingFiValid() {
    ArrayList<String> errors = new ArrayList<>();

    boolean retVal = true;

    if (isNullOrEmpty(fiNameTF)) {
      retVal = false;
      errors.add("Missing mandatory field: Name of Filer.");
    }

    if (isNullOrEmpty(addressTF)
        && !(((Validateable) generalAddressView.getPresenter()).containsData() &&
             ((Validateable) generalAddressView.getPresenter()).isValid(null))) {
        retVal = false;
        errors.add("Missing mandatory field: Free or Fix Address");
    }
    if (!isValidCountryCode(reportingFICountryCd_TF)) {
      retVal = false;
      errors.add("Country Code not valid: " + getCountryCode(reportingFICountryCd_TF));
    }
    
    if (!isValidCountryCode(reportingFIResCountryCd_TF)) {
      retVal = false;
      errors.add("Residence Country Code not valid: " + getCountryCode(reportingFIResCountryCd_TF));
    }

    CRSValidator vali = null;
    try {
      // The validator class is looked up by its configured name and a new instance is made on
      // every call, which happens on each field change through handleChange. If it cannot be
      // created, only the checks above apply.
      vali = (CRSValidator) Class.forName(crsConfig.getCrsValidatorClassName()).newInstance();
    } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
      e.printStackTrace();
    }
    if (Objects.nonNull(vali)) {
      int errCount = errors.size();
      vali.validateReportingFI(getReportingFI(), null, true, true, errors);    
      if (AbstractBaseValidator.countErrors(errors, errCount) > 0) {
        retVal = false;
      }
    }

    if (!retVal) {
      detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
    } else {
      detailsArea.clear();
    }

    return retVal;
  }
  
  /**
   * Any non-empty field, any data in a sub-form, or any combo selection counts as data. A selected
   * name type on its own is enough to enable the add button and to show a validity icon.
   */
  private boolean reportingFiContainsData() {
    return !isNullOrEmpty(fiNameTF) || !isNullOrEmpty(reportingFI_IN_TF) 
        || !isNullOrEmpty(addressTF)
        || !isNullOrEmpty(reportingFICountryCd_TF)
        || !isNullOrEmpty(reportingFIResCountryCd_TF)
        || !isNullOrEmpty(documentReferenceIDTF)
        || !isNullOrEmpty(corrDocumentReferenceIDTF)
        || !isNullOrEmpty(reportingFI_IN_issuedByTF)
        || !isNullOrEmpty(reportingFI_INType_TF)
        || ((Validateable) generalAddressView.getPresenter()).containsData()
        || ((Validateable) generalInView.getPresenter()).containsData()
        || documentTypeCombo.getSelectionModel().getSelectedIndex() >= 0
        || nameTypeCombo.getSelectionModel().getSelectedIndex() >= 0;
  }

  /**
   * Empties every input but leaves the table alone. The sub-forms are cleared first, so the
   * handleChange calls fired by the field clears below already see them empty. setEditable(true)
   * undoes the lock set by setButtonStyleClassManaged.
   */
  private void clearReportingFIWithoutList() {
    ((AddressPresenter) generalAddressView.getPresenter()).clearForm();
    ((CrsInPresenter) generalInView.getPresenter()).clearForm();
    resetButtonStyle(showGeneralAddressBut);
    resetButtonStyle(showGeneralTinBut);
    fiNameTF.clear();
    reportingFIResCountryCd_TF.clear();
    nameTypeCombo.getSelectionModel().clearSelection();
    documentTypeCombo.getSelectionModel().clearSelection();
    addressType_CB.getSelectionModel().clearSelection(); 
    reportingFI_IN_TF.clear();
    reportingFI_IN_TF.setEditable(true);
    reportingFI_IN_issuedByTF.clear();
    reportingFI_INType_TF.clear();
    addressTF.clear();
    reportingFICountryCd_TF.clear();
    resetAddButton(addRepFIButton, "add-button-med", true);
    documentReferenceIDTF.clear();
    corrDocumentReferenceIDTF.clear();
    reportingImageView.setImage(null);
  }

  /**
   * True as soon as the table holds any record, whether or not that record has an IN value.
   */
  public boolean isINSet() {
    return !repFIsTable.getItems().isEmpty();
  }
  
  /**
   * Prefers the first IN value of the first table row. It falls back to the IN field's text when
   * the table is empty, or when reading that IN fails; the failure is logged and ignored. The
   * fallback text can be the "Edit IN List" placeholder. setDocRefID uses this value to generate
   * IDs.
   */
  public String getIN() {
    String retVal = reportingFI_IN_TF.getText();
    if (!repFIsTable.getItems().isEmpty()) {
      try {
        retVal = repFIsTable.getItems().get(0).getIN().get(0).getValue();
      } catch (Exception e) {
        logger.debug("Ignored: error getting reporting FI IN: {}", e.getMessage());
      }
    }
    return retVal;
  }
  
  /**
   * This presenter answers the Validateable checks with fixed values: no data here and always
   * valid below. The real checks for the form are in isReportingFiValid.
   */
  @Override
  public boolean containsData() {
    return false;
  }

  @Override
  public boolean isValid(List<String> errors) {
    return true;
  }

  @Override
  public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
  }

  /**
   * Blocked while any account holder exists. After confirmation, clearForm empties the form and
   * the table and resets the running number.
   */
  @FXML
  private void handleClearFormClick() {
    boolean containsData = !manager.getCRSPresenter().isAccountHolderListEmpty();
    if (containsData) {
      manager.showNotification("Existing Account Holder", "Cannot remove reporting FIs, if account holder report data exist.\n"
          + "Clear account holder data first.", false);
    } else {
      Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
      dialog.setTitle("Please confirm");
      dialog.setHeaderText("Remove all Reportfing FIs");
      dialog.setContentText("All existing reporting FIs will be removed.");

      Optional<ButtonType> result = dialog.showAndWait();

      if (result.get() == ButtonType.OK) {
        clearForm();
      }
    }
  }

  @Override
  public void clearForm() {
    clearReportingFIWithoutList();
    if (Objects.nonNull(repFIsTable.getItems())) {
      repFIsTable.getItems().clear();
    }
    // Resets the inherited running number used when generating document reference IDs.
    currentRunningNumber = 0;
  }

  /**
   * Passes a copy of the table list to the IGOR dialog and blocks until that dialog is closed. The
   * copy holds the same record objects, so any change the dialog makes to a record also shows in
   * the table.
   */
  @FXML
  private void handleIGORClick() {
    logger.debug("handleIGORClick");
    
    ((CrsIgorPresenter) igorView.getPresenter()).setRepFiList(Arrays.asList(repFIsTable.getItems()
        .toArray(new CorrectableOrganisationPartyType[repFIsTable.getItems().size()])));
    
    igorStage.showAndWait();
  }

  @FXML
  private void handleRepFISearchClick() {
    logger.debug("handleRepFISearchClick");
    
    ((CrsRepFiSearchPresenter) searchView.getPresenter()).setRepFiList(Arrays.asList(repFIsTable.getItems()
        .toArray(new CorrectableOrganisationPartyType[repFIsTable.getItems().size()])));
    
    // showAndWait blocks, so the OK state and the index are read only after the dialog closes.
    // Selecting the found row fires the selection listener, which loads the row and may first ask
    // about unsaved changes.
    dialogStage.showAndWait();
    if (((CrsRepFiSearchPresenter) searchView.getPresenter()).isOkClicked()) {
      int select = ((CrsRepFiSearchPresenter) searchView.getPresenter()).getSearchIndex();
      if (select >= 0) {
        repFIsTable.getSelectionModel().clearAndSelect(select);
        repFIsTable.getFocusModel().focus(select);
        repFIsTable.scrollTo(select);
      }
    }
  }

  /**
   * Turns each record into a correction: the old DocRefId moves into CorrDocRefId and DocRefId
   * becomes empty, ready to be generated again. Reloading the selected row shows the new values
   * but discards any unsaved form edits.
   */
  public void correctAllDocRefIDs() {
    
    for (CorrectableOrganisationPartyType corrOrgaType: repFIsTable.getItems()) {
      corrOrgaType.getDocSpec().setCorrDocRefId(corrOrgaType.getDocSpec().getDocRefId());
      corrOrgaType.getDocSpec().setDocRefId("");
    }
    if (!repFIsTable.getSelectionModel().isEmpty()) {
      showReportingFI(repFIsTable.getSelectionModel().getSelectedItem());
    }
  }

  /**
   * Empties only DocRefId. CorrDocRefId stays as it was, then the selected row is reloaded.
   */
  public void clearAllDocRefIDs() {
    
    for (CorrectableOrganisationPartyType corrOrgaType: repFIsTable.getItems()) {
      corrOrgaType.getDocSpec().setDocRefId("");
    }
    if (!repFIsTable.getSelectionModel().isEmpty()) {
      showReportingFI(repFIsTable.getSelectionModel().getSelectedItem());
    }
  }

  /**
   * For rules that need one, asks for a start running number, then gives every row a new DocRefId
   * from crsUtils.generateDocRefID, advancing the number after each row. A null rule falls back to
   * UUID, and rules not listed here skip the prompt. Cancelling a prompt returns before any row is
   * changed.
   */
  public void resetAllDocRefIDs() {
    
    DocRefIdRules rule = crsConfig.getDocRefRule();
    String crDocId = "";
    if (Objects.isNull(rule)) {
      rule = DocRefIdRules.UUID;
    }
    
    TextInputDialog dialog = null;
    Optional<String> result = null;
    
    int runNumLength = 0;
    // runNumLength is the length passed to getNextRunningNumberAsString when the number is
    // advanced after each row. It stays 0 for CRS_FI, CRS_SM and any rule that falls to the
    // default branch.
    switch (rule) {
      case CRS_FI:
        runNumLength = 0;
        dialog = new TextInputDialog(getNextRunningNumberAsString());
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Finnish Reporting FI Document Reference ID requires a running number.");
        dialog.setContentText("Please enter:");
        result = dialog.showAndWait();
        
        if (result.isPresent()){
            setCurrentRunningNumber(result.get());
        } else {
          return;
        }
        break;
      case CRS_CL_FI:
        runNumLength = 9;
        dialog = new TextInputDialog(getNextRunningNumberAsString(runNumLength));
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Chile Reporting FI Document Reference ID require a running number.");
        dialog.setContentText("Please enter start:");
        result = dialog.showAndWait();
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          detailsArea.setText("No number given, cannot generate document reference ID!");
          return;
        }
        // Only the Chile and Costa Rica rules take an extra ID from the main CRS presenter. For
        // every other rule, crDocId stays the empty string.
        crDocId = manager.getCRSPresenter().getCRDocId();
        break;
      case CRS_CR_FI:
        runNumLength = 8;
        dialog = new TextInputDialog(getNextRunningNumberAsString(runNumLength));
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Costa Rica Reporting FI Document Reference ID require a running number.");
        dialog.setContentText("Please enter start:");
        result = dialog.showAndWait();
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          detailsArea.setText("No number given, cannot generate document reference ID!");
          return;
        }
        crDocId = manager.getCRSPresenter().getCRDocId();
        break;
      case CRS_MY_FI:
        runNumLength = 4;
        dialog = new TextInputDialog(getNextRunningNumberAsString(runNumLength));
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Malaysian Reporting FI Document Reference ID requires a running number.");
        dialog.setContentText("Please enter:");
        result = dialog.showAndWait();
        
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          return;
        }
        break;
      case CRS_AL_FI:
        runNumLength = 10;
        dialog = new TextInputDialog(getNextRunningNumberAsString(runNumLength));
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Albanian Reporting FI Document Reference ID requires a running number.");
        dialog.setContentText("Please enter the start number:");
        result = dialog.showAndWait();
        
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          detailsArea.setText("No number given, cannot generate document reference ID!");
          return;
        }
        break;
      case CRS_IT:
        runNumLength = 10;
        dialog = new TextInputDialog(getNextRunningNumberAsString(runNumLength));
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Italian Reporting FI Document Reference ID require a running number.");
        dialog.setContentText("Please enter:");
        result = dialog.showAndWait();
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          detailsArea.setText("No number given, cannot generate document reference ID!");
          return;
        }
        break;
      case CRS_SM:
        dialog = new TextInputDialog(getNextRunningNumberAsString());
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("San Marino Reporting FI Document Reference ID require a running number.");
        dialog.setContentText("Please enter:");
        result = dialog.showAndWait();
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          detailsArea.setText("No number given, cannot generate document reference ID!");
          return;
        }
        break;
      case CRS_CA_FI:
        runNumLength = 9;
        dialog = new TextInputDialog(getNextRunningNumberAsString());
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Canadian Reporting FI Document Reference ID require a running number.");
        dialog.setContentText("Please enter start:");
        result = dialog.showAndWait();
        
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          detailsArea.setText("No number given, cannot generate document reference ID!");
          return;
        }
        break;
      default:
        break;
    }
    
    // Each row's ID is built from that row's own TIN together with the current running number. The
    // row's DocSpec is updated in place.
    for (CorrectableOrganisationPartyType corrOrgaType : repFIsTable.getItems()) {
      String senderIN = crsConfig.getTransIN();
      String senderCountryCd = manager.getCRSPresenter().getSenderCountryCd();
      String receiverCountryCd = manager.getCRSPresenter().getReceiverCountryCd();
      String msgRefId = manager.getCRSPresenter().getMessageReferenceID();
      String docRef = crsUtils.generateDocRefID(crsConfig, DocRefIdType.FI, senderIN, crsConfig.getTransYEAR(), null,
          crsUtils.getReportingFiTIN(corrOrgaType), senderCountryCd, receiverCountryCd,
          currentRunningNumber, crDocId, msgRefId);

      corrOrgaType.getDocSpec().setDocRefId(docRef);
      // Advances to the next number, so that two rows never share a running number. Example:
      // starting at the entered value, the first row uses it and the second row uses the next one.
      setCurrentRunningNumber(getNextRunningNumberAsString(runNumLength));
    }
    
    // Reloads the selected row so the DocRefId field shows its new ID; unsaved form edits are
    // discarded.
    if (!repFIsTable.getSelectionModel().isEmpty()) {
      showReportingFI(repFIsTable.getSelectionModel().getSelectedItem());
    }
  }

  /**
   * Single-field form of resetAllDocRefIDs. It prompts according to the configured rule, then
   * writes one generated ID into tf, using getIN() as the FI number. Unlike the bulk method, it
   * does not advance the running number afterwards.
   */
  protected void setDocRefID(TextField tf, DocRefIdType type) {
    DocRefIdRules rule = crsConfig.getDocRefRule();
    String crDocId = "";
    if (Objects.isNull(rule)) {
      rule = DocRefIdRules.UUID;
    }
    
    TextInputDialog dialog = null;
    Optional<String> result = null;
    
    switch (rule) {
      case CRS_FI:
        dialog = new TextInputDialog(getNextRunningNumberAsString());
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Finnish Reporting Document Reference ID requires a running number (sequence).");
        dialog.setContentText("Please enter:");
        result = dialog.showAndWait();
        
        if (result.isPresent()){
            setCurrentRunningNumber(result.get());
        } else {
          return;
        }
        break;
      case CRS_CL_FI:
        dialog = new TextInputDialog(getNextRunningNumberAsString(9));
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Chile Reporting Document Reference ID requires a running number (sequence).");
        dialog.setContentText("Please enter:");
        result = dialog.showAndWait();
        
        if (result.isPresent()){
            setCurrentRunningNumber(result.get());
        } else {
          return;
        }
        break;
      case CRS_CR_FI:
        dialog = new TextInputDialog(getNextRunningNumberAsString(8));
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Costa Rica Reporting FI Document Reference ID require a running number.");
        dialog.setContentText("Please enter start:");
        result = dialog.showAndWait();
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          detailsArea.setText("No number given, cannot generate document reference ID!");
        }
        // As in the bulk method, only the Costa Rica and Chile rules add the extra ID from the
        // main CRS presenter.
        crDocId = manager.getCRSPresenter().getCRDocId();
        break;
      case CRS_MY_FI:
        dialog = new TextInputDialog(getNextRunningNumberAsString(4));
        dialog.setTitle("Reporting FI  Document Reference ID");
        dialog.setHeaderText("Malaysian Reporting FI  Document Reference ID requires a running number.");
        dialog.setContentText("Please enter:");
        result = dialog.showAndWait();
        
        if (result.isPresent()){
            setCurrentRunningNumber(result.get());
        } else {
          return;
        }
        break;
      case CRS_AL_FI:
        dialog = new TextInputDialog(getNextRunningNumberAsString(11));
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Albanian Reporting FI Document Reference ID requires a running number.");
        dialog.setContentText("Please enter:");
        result = dialog.showAndWait();
        
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          detailsArea.setText("No number given, cannot generate document reference ID!");
          return;
        }
        break;
      case CRS_IT:
        dialog = new TextInputDialog(getNextRunningNumberAsString(10));
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("Italian Reporting FI Document Reference ID require a running number.");
        dialog.setContentText("Please enter:");
        result = dialog.showAndWait();
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          detailsArea.setText("No number given, cannot generate document reference ID!");
          return;
        }
        break;
      case CRS_SM:
        dialog = new TextInputDialog(getNextRunningNumberAsString());
        dialog.setTitle("Reporting FI Document Reference ID");
        dialog.setHeaderText("San Marino Reporting FI Document Reference ID require a running number.");
        dialog.setContentText("Please enter:");
        result = dialog.showAndWait();
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          detailsArea.setText("No number given, cannot generate document reference ID!");
          return;
        }
        break;
      case CRS_CA_FI:
        dialog = new TextInputDialog(getNextRunningNumberAsString(4));
        dialog.setTitle("Document Reference Identifier for the Reporting Financial Institution Record");
        dialog.setHeaderText("Canadian FI  Document Reference ID requires a running number.");
        dialog.setContentText("Please enter:");
        result = dialog.showAndWait();
        if (result.isPresent()){
          setCurrentRunningNumber(result.get());
        } else {
          detailsArea.setText("No number given, cannot generate document reference ID!");
          return;
        }
        break;
      default:
        break;
    }

    // These values come from the configuration and the main CRS presenter at the moment of the
    // click, so changes made there later are not reflected in an ID that was already generated.
    String senderIN = crsConfig.getTransIN();
    String senderCountryCd = manager.getCRSPresenter().getSenderCountryCd();
    String receiverCountryCd = manager.getCRSPresenter().getReceiverCountryCd();
    String msgRefId = manager.getCRSPresenter().getMessageReferenceID();
    String docRef = crsUtils.generateDocRefID(crsConfig, type, senderIN, crsConfig.getTransYEAR(), null,
        getIN(), senderCountryCd, receiverCountryCd,
        currentRunningNumber, crDocId, msgRefId);
    tf.setText(docRef);
  }

  /**
   * Applies docType to every row that has a DocSpec, except rows marked OECD_0, and does the same
   * in the combo when the form holds data. Example: a row with OECD_0 keeps it, while every other
   * row takes docType.
   */
  public void updateDocTypeIndicEnumType(OECDDocTypeIndicEnumType docType) {

    repFIsTable
        .getItems().stream().filter(a -> Objects.nonNull(a) && Objects.nonNull(a.getDocSpec())
            && !OECDDocTypeIndicEnumType.OECD_0.equals(a.getDocSpec().getDocTypeIndic()))
        .forEach(a -> a.getDocSpec().setDocTypeIndic(docType));
    repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE);

    // An empty combo gives null, and null does not equal OECD_0, so an empty combo also receives
    // docType as long as some other field holds data.
    if (reportingFiContainsData()
        && !OECDDocTypeIndicEnumType.OECD_0.equals(documentTypeCombo.getSelectionModel().getSelectedItem())) {
      documentTypeCombo.getSelectionModel().select(docType);
    }
  }

  /**
   * Builds one body for each record, each with a single empty reporting group. The bodies hold the
   * table's own record objects, so the DocSpec updates here (same OECD_0 exception) also change
   * the rows in the table. Any exception while updating a DocSpec is swallowed, and the body is
   * still added.
   */
  public List<CrsBodyType> generateNilReportCRSBodyList(OECDDocTypeIndicEnumType docType, String corrMsgRefID,
      CountryCodeType residenceCountry, CountryCodeType senderCountryCd, String repYear) {
    List<CrsBodyType> list = new ArrayList<>();
    ObjectFactory objF = new ObjectFactory();

    List<CorrectableOrganisationPartyType> repFIList = getReportingFIsList();
    for (CorrectableOrganisationPartyType reportingFI : repFIList) {
      CrsBodyType crsBody = objF.createCrsBodyType();

      try {
        DocSpecType repFIDocSpec = reportingFI.getDocSpec();
        if (Objects.nonNull(repFIDocSpec)
            && !OECDDocTypeIndicEnumType.OECD_0.equals(repFIDocSpec.getDocTypeIndic())) {
          repFIDocSpec.setDocTypeIndic(docType);
        }
        reportingFI.setDocSpec(repFIDocSpec);
      } catch (Exception e) {
      }
      crsBody.setReportingFI(reportingFI);
      
      CrsBodyType.ReportingGroup repGrp = objF.createCrsBodyTypeReportingGroup();
      crsBody.getReportingGroup().add(repGrp);
      list.add(crsBody);
    }
    return list;
  }
  
  /**
   * Returns a new list, so callers can add or remove entries without touching the table. The
   * record objects themselves are shared with the table.
   */
  public List<CorrectableOrganisationPartyType> getReportingFIsList() {
    List<CorrectableOrganisationPartyType> list = new ArrayList<>();
    for (CorrectableOrganisationPartyType aRep : repFIsTable.getItems()) {
      list.add(aRep);
    }
    return list;
  }

  /**
   * Returns 0 when the table has not been injected yet, so callers can ask before the view is
   * loaded.
   */
  public int getNumberOfReportingFIs() {
    if (Objects.nonNull(repFIsTable)) {
      return repFIsTable.getItems().size();
    }
    return 0;
  }

  /**
   * Appends each record unless crsUtils.equal matches a row already present, stopping the scan at
   * the first match. The comparison runs against the live table list, so duplicates inside the
   * input are added once. A null list is ignored.
   */
  public void addPeportingFIs(ArrayList<CorrectableOrganisationPartyType> repFIs) {
    if (Objects.nonNull(repFIs)) {
      // add new reporting FI's, but avoid duplicates
      for (CorrectableOrganisationPartyType newRepFI : repFIs) {
        boolean found = false;
        for (CorrectableOrganisationPartyType aRep : repFIsTable.getItems()) {
          if (crsUtils.equal(aRep, newRepFI)) {
            found = true;
            break;
          }
        }
        if (!found) {
          repFIsTable.getItems().add(newRepFI);
        }
      }
    }
  }

	/**
	 * Base-class hooks answered with fixed values: null here and an empty string below.
	 */
	@Override
	protected String getMessageRefID() {
		return null;
	}

	@Override
	protected String getReceivingCountryCode() {
		return "";
	}
}
