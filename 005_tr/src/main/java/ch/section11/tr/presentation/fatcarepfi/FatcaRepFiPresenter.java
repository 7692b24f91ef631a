/*
 * A JavaFX controller that keeps a table of correctable report organisations (reporting FIs,
 * sponsors and other CorrectOrgaTypeEnum kinds) next to an edit form for one entry. Selecting a
 * row loads it into the form through showReportingFI. Every field edit runs handleChange, which
 * refreshes the status image and error text and sets the unsavedChanges flag. The add/update
 * button builds a new object from the form with getReportingFI and either overwrites the selected
 * row in place or appends it. The fix address and the IN list are edited in separate popover views
 * whose presenters hold their own state, and that state is read back when the entry is built.
 * DocRefIDs come either from the form button, one entry at a time, or from resetAllDocRefIDs for
 * all rows, using a running number kept by the Form 8966 presenter.
 */
package ch.section11.tr.presentation.fatcarepfi;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.OECDNameTypeEnumType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.CountryFields;
import ch.section11.tr.presentation.FatcaIsoNumeric;
import ch.section11.tr.presentation.TableRows;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.repfisearch.RepFiSearchPresenter;
import ch.section11.tr.presentation.repfisearch.RepFiSearchView;
import ch.section11.tr.presentation.tin.TinPresenter;
import ch.section11.tr.presentation.tin.TinView;
import ch.section11.tr.util.GIINValidator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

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
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.inject.Inject;
import javax.xml.bind.JAXBElement;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View controller for reporting FIs.
 */
public class FatcaRepFiPresenter extends AbstractForm8966Presenter {
  static final Logger logger = LoggerFactory.getLogger(FatcaRepFiPresenter.class);
  @Inject
  Form8966Configuration config;

  /**
   * Modal search dialog view, built once in initialize and reused by every search click.
   */
  private RepFiSearchView searchView;
  /**
   * Window-modal stage that hosts the search view and is owned by the manager's stage, so it
   * blocks only that window while open.
   */
  private Stage dialogStage;

  @FXML
  private ImageView reportingImageView;
  @FXML
  private Button addRepFIButton;
  @FXML
  private TextArea detailsArea;
  /**
   * The rows of this table are the data model: the getters, the doc ref generation and the "in
   * use" checks all read repFIsTable.getItems() directly.
   */
  @FXML
  private TableView<CorrectableReportOrganisationType> repFIsTable;
  @FXML
  private TableColumn<CorrectableReportOrganisationType, String> repNameColumn;
  @FXML
  private TableColumn<CorrectableReportOrganisationType, String> repTinColumn;
  @FXML
  private TableColumn<CorrectableReportOrganisationType, String> repCatColumn;
  @FXML
  private TextField fiNameTF;
  @FXML
  private ComboBox<OECDNameTypeEnumType> nameTypeCombo;
  @FXML
  private ComboBox<FatcaFilerCategoryEnumType> filerTypeCombo;
  @FXML
  private ComboBox<CorrectOrgaTypeEnum> orgaTypeCombo;
  @FXML
  private TextField reportingFIResCountryCd_TF;
  @FXML
  private TextField reportingFI_IN_TF;
  @FXML
  private TextField reportingFI_IN_issuedByTF;

  @FXML
  private TextField addressTF;
  @FXML
  private TextField reportingFICountryCd_TF;

  @FXML
  private TextField documentReferenceIDTF;
  @FXML
  private TextField corrDocumentReferenceIDTF;

  /**
   * Fix address sub-view shown in a popover; its presenter keeps the address between popovers
   * until clearReportingFIWithoutList clears it.
   */
  private AddressView generalAddressView;
  /**
   * IN list sub-view; while its presenter holds data, the single IN text fields are locked and
   * show the "Edit IN List" placeholder.
   */
  private TinView generalInView;
  @FXML
  private Button showGeneralTinBut;
  @FXML
  private Button showGeneralAddressBut;

  /**
   * The sub-views are created first because the listeners and showReportingFI cast and use their
   * presenters. The search stage is owned by manager.getStage(), so the manager must already be
   * set when FXML loading calls this.
   */
  public void initialize(URL location, ResourceBundle resources) {
    // prepare views
    generalAddressView = new AddressView();
    ((AddressPresenter) generalAddressView.getPresenter()).setCloseButtonListener(eventHandler);
    // The TIN presenter is switched out of its US TIN mode for the reporting FI IN list.
    generalInView = new TinView();
    ((TinPresenter) generalInView.getPresenter()).setCloseButtonListener(eventHandler);
    ((TinPresenter) generalInView.getPresenter()).setUsTinMode(false);

    // fill combos
    TextFields.bindAutoCompletion(reportingFIResCountryCd_TF, CountryCodeType.values());
    TextFields.bindAutoCompletion(reportingFICountryCd_TF, CountryCodeType.values());
    TextFields.bindAutoCompletion(reportingFI_IN_issuedByTF, CountryCodeType.values());

    // REPORTING_FI is preselected before addListener runs, so its listener does not fire here;
    // that is why the filer categories are filled directly on the next lines.
    orgaTypeCombo.getItems().addAll(CorrectOrgaTypeEnum.values());
    orgaTypeCombo.getSelectionModel().select(CorrectOrgaTypeEnum.REPORTING_FI);
    fatca2Helper.fillFilerCategoryCombox(filerTypeCombo);
    fatca2Helper.fillNameTypeCombo(nameTypeCombo);
    // One popover is created here and reused for both the address and the IN list popovers.
    popover = createPopOver();

    // prepare rep fi search view
    searchView = new RepFiSearchView();
    dialogStage = new Stage();
    dialogStage.setTitle("Reporting FI Search");
    dialogStage.initModality(Modality.WINDOW_MODAL);
    dialogStage.initOwner(manager.getStage());
    RepFiSearchPresenter searchPresenter = (RepFiSearchPresenter) searchView.getPresenter();
    searchPresenter.setDialogStage(dialogStage);
    dialogStage.setScene(new Scene(searchView.getView()));

    // Listeners are attached last so that filling the combos above does not trigger handleChange
    // during start-up.
    addListener();
  }

  private void addListener() {
    fiNameTF.textProperty().addListener(
        (observable, oldValue, newValue) -> {
          handleChange();
        });
    // Reacts only to a real change (case is ignored). An empty value or the "Edit…" placeholder
    // resets the background, then the IN list button state is checked again. handleChange still
    // runs on every change.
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

    // The three country code fields share the same validator and details area. Only the issued-by
    // field also passes a callback that rechecks the IN list button, because that button depends
    // on both IN fields.
    CountryFields.bindCodeField(
        reportingFICountryCd_TF,
        this::isValidCountryCode,
        detailsArea,
        null,
        this::handleChange);

    CountryFields.bindCodeField(
        reportingFIResCountryCd_TF,
        this::isValidCountryCode,
        detailsArea,
        null,
        this::handleChange);

    CountryFields.bindCodeField(
        reportingFI_IN_issuedByTF,
        this::isValidCountryCode,
        detailsArea,
        this::checkReportingFiInButton,
        this::handleChange);

    documentReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
      handleChange();
    });
    corrDocumentReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
      handleChange();
    });
    nameTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
      handleChange();
    });
    // Switching the organisation type swaps the filer category choices. The items are cleared
    // first so categories do not pile up, and any other type leaves the combo empty. A null value,
    // as set by clearReportingFIWithoutList, keeps the current items.
    orgaTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
      if (Objects.nonNull(newValue)) {
        filerTypeCombo.getItems().clear();
        switch (newValue) {
          case REPORTING_FI:
            fatca2Helper.fillFilerCategoryCombox(filerTypeCombo);
            break;
          case SPONSOR:
            fatca2Helper.fillSponsorFilerCategoryCombox(filerTypeCombo);
            break;

          default:
            break;
        }
      }
      handleChange();
    });
    filerTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
      handleChange();
    });

    // With pending edits the user is asked before the new row loads. OK writes the form into the
    // previously selected row through the auto-save path; Cancel discards the edits because
    // showReportingFI overwrites the form. If no row was selected before, oldValue is null,
    // indexOf finds nothing, and the new entry is not added to the table.
    repFIsTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
      if (unsavedChanges) {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Unsaved Changes");
        dialog.setContentText("Do you want to apply your changes?");
        if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent()) {
          insertOrUpdate(true, oldValue);
        }
      }
      showReportingFI(newValue);
    });
    // Each row gets its own context menu whose Remove item passes that row's item to
    // handleRemoveReportFiClick.
    repFIsTable.setRowFactory(tableView -> {
      TableRow<CorrectableReportOrganisationType> row = new TableRow<>();
      ContextMenu contextMenu = new ContextMenu();
      MenuItem removeMenuItem = new MenuItem("Remove");
      removeMenuItem.setOnAction(ContextMenuRows
          .forRow(row, this::handleRemoveReportFiClick));
      contextMenu.getItems().add(removeMenuItem);
      ContextMenuRows.attach(row, contextMenu);
      return row;
    });

    // TableColumn Setup
    repNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(fatca2Utils.getReportingFiName(cellData.getValue())));
    repTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(Fatca2Utils.getReportingFiTIN(cellData.getValue())));
    repCatColumn.setCellValueFactory(cellData -> new SimpleStringProperty(fatca2Utils.getReportingFiCategory(cellData.getValue())));
  }

  /**
   * The IN list button is enabled only while both single IN fields are empty or the IN field shows
   * the placeholder. For example, typing "ABC" into the IN field disables it, so a single IN and
   * an IN list are never entered at the same time.
   */
  private void checkReportingFiInButton() {
    if ((isNullOrEmpty(reportingFI_IN_TF) && isNullOrEmpty(reportingFI_IN_issuedByTF)) || reportingFI_IN_TF.getText().startsWith("Edit")) {
      showGeneralTinBut.setDisable(false);
    } else {
      showGeneralTinBut.setDisable(true);
    }
  }

  /**
   * Populate the right side of the panel with data for a specific reporting FI
   * 
   * @param repFi reporting FI to show, or null for an empty selection
   */
  private void showReportingFI(CorrectableReportOrganisationType repFi) {
    // The form is cleared first so no values from the previous row remain. Clearing and filling
    // fire the field listeners, which set unsavedChanges; the reset at the end makes simply
    // loading a row not count as an edit.
    clearReportingFIWithoutList();
    if (Objects.nonNull(repFi)) {
      // The organisation type is selected first because its listener refills the filer categories;
      // the filer category is selected near the end, once the list holds the matching choices.
      orgaTypeCombo.getSelectionModel().select(repFi.getInternalType());

      // Name
      List<NameOrganisationType> nameList = repFi.getName();
      if (Objects.nonNull(nameList) && !nameList.isEmpty()) {
        // Only the first name is shown and later saved back; any extra names are logged and
        // dropped.
        if (nameList.size() > 1) {
          logger.error("TRSuite can handle only XML-Files with one names element. This documents contains: " + nameList.size());
        }
        NameOrganisationType name = nameList.get(0);
        if (Objects.nonNull(name)) {
          setTextInputControlSave(name.getValue(), fiNameTF);
          nameTypeCombo.getSelectionModel().select(name.getNameType());
        }
      }
      // Country Code
      setCountryCode(reportingFIResCountryCd_TF, repFi.getResCountryCode());
      // IN
      List<TINType> inList = repFi.getTIN();
      if (Objects.nonNull(inList) && !inList.isEmpty()) {
        // A single IN goes into the text fields. Two or more go into the IN list view, and the
        // button style update further down then reflects that the list holds data.
        if (inList.size() == 1) {
          if (Objects.nonNull(inList.get(0))) {
            setTextInputControlSave(inList.get(0).getValue(), reportingFI_IN_TF);
            setCountryCode(reportingFI_IN_issuedByTF, inList.get(0).getIssuedBy());
          }
        } else {
          ((TinPresenter) generalInView.getPresenter()).setTinList(inList);
        }
      }
      // Address
      List<AddressType> addList = repFi.getAddress();
      // Every address and every element is visited, so when several addresses are present the last
      // CountryCode, AddressFree or AddressFix found wins. Elements with any other name are
      // ignored.
      if (Objects.nonNull(addList) && addList.size() > 0) {
        Iterator<AddressType> iterator = addList.iterator();
        while (iterator.hasNext()) {
          AddressType addr = iterator.next();
          List<JAXBElement<?>> elements = addr.getContent();
          for (JAXBElement<?> jaxbElement : elements) {
            if ("CountryCode".equals(jaxbElement.getName().getLocalPart()) && Objects.nonNull(jaxbElement.getValue())) {
              reportingFICountryCd_TF.setText(jaxbElement.getValue().toString());
            } else {
              if ("AddressFree".equals(jaxbElement.getName().getLocalPart()) && Objects.nonNull(jaxbElement.getValue())) {
                addressTF.setText(jaxbElement.getValue().toString());
              } else {
                if ("AddressFix".equals(jaxbElement.getName().getLocalPart()) && Objects.nonNull(jaxbElement.getValue())) {
                  ((AddressPresenter) generalAddressView.getPresenter()).setAddress((AddressFixType) jaxbElement.getValue());
                } 
              }
            }
          }
        }
      }
      // DocID
      DocSpecType docSpec = repFi.getDocSpec();
      if (Objects.nonNull(docSpec)) {
        setTextInputControlSave(docSpec.getDocRefId(), documentReferenceIDTF);
        setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocumentReferenceIDTF);
      }
      // Filer Category
      filerTypeCombo.getSelectionModel().select(repFi.getFilerCategory());
      // Both popover buttons are restyled from the sub-views' contents, since they were filled
      // above without opening the popovers.
      setButtonStyleClass(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter());
      setButtonStyleClass(showGeneralTinBut, (Validateable) generalInView.getPresenter());
      // resetAddButton is called after handleChange so its state wins over the one handleChange
      // set for a form that now holds data.
      addRepFIButton.setText("UPDATE");
      handleChange();
      resetAddButton(addRepFIButton, "add-button-med", true);
    } else {
      // empty selection
      handleChange();
      // Nothing is selected, so the cleared form will add a new entry.
      addRepFIButton.setText("ADD TO LIST");
    }
    unsavedChanges = false;
  }

  /**
   * resets the reporting FIs
   * 
   * @param repFIsList
   */
  public void setPeportingFIs(List<CorrectableReportOrganisationType> repFIsList) {
    // Replaces the whole list: the form and the table are emptied first, and a null list leaves
    // the table empty.
    clearForm();
    if (Objects.nonNull(repFIsList)) {
      repFIsTable.getItems().addAll(repFIsList);
    }
  }

  /**
   * Appends only entries not already present by equals. The argument must not be null, because the
   * for-each loop dereferences it.
   */
  public void addOnlyMissingPeportingFIs(List<CorrectableReportOrganisationType> repFIsList) {
    ObservableList<CorrectableReportOrganisationType> existingRepFIs = repFIsTable.getItems();
    for (CorrectableReportOrganisationType toAdd : repFIsList) {
      if (!existingRepFIs.contains(toAdd)) {
        existingRepFIs.add(toAdd);
      }
    }
  }

  /**
   * The add button is disabled for an empty form. The image shows ok for a valid form, nok for a
   * form with data that fails a check, and nothing for an empty form. isReportingFiValid also
   * rewrites the details area as a side effect.
   */
  private void setImage() {
    addRepFIButton.setDisable(!reportingFiContainsData());
    // Add Image if complete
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
   * Any field edit marks the form as unsaved as soon as it holds data. An empty form is treated as
   * clean and its error text is cleared.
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
   * Runs when a popover closes. Unlike handleChange, it marks the form as unsaved only when the
   * address or TIN presenter reports a change, so opening and closing a popover without editing
   * leaves the flag unchanged.
   */
  public void handleChangeWithoutUpdate() {
    setImage();
    if (!reportingFiContainsData()) {
      detailsArea.clear();
      unsavedChanges = false;
      resetAddButton(addRepFIButton, "add-button-med", true);
    } else {
      if (((AddressPresenter) generalAddressView.getPresenter()).changedProperty().get() || ((TinPresenter) generalInView.getPresenter()).changedProperty().get()) {
        unsavedChanges = true;
        resetAddButton(addRepFIButton, "add-button-med", false);
      }
    }
  }

  @FXML
  private void clearWithSelection() {
    // The form is cleared before the selection. The listeners then run handleChange on an empty
    // form, which resets unsavedChanges, so the selection listener does not ask to save.
    clearReportingFIWithoutList();
    int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
    if (selectedIndex >= 0) {
      repFIsTable.getSelectionModel().clearSelection(selectedIndex);
    }
  }

  /**
   * Removal is refused while the Form 8966 presenter reports the organisation as used by account
   * holder, NIL or pool report data.
   */
  private void handleRemoveReportFiClick(CorrectableReportOrganisationType party) {
    if (Objects.nonNull(party)) {
      if (!manager.getForm8966Presenter().isCorrectableReportOrganisationTypeInUse(party)) {
        ContextMenuRows.removeItem(repFIsTable.getItems(), party);
      } else {
        manager.showNotification("Correctable Organisation in use", "Cannot remove " + party.getInternalType()
                                                                    + ", if account holder, NIL or pool report data exist.\nClear according report data first.", false);
      }
    }
  }

  /**
   * Get the 8966 Reporting FI from UI
   * 
   * @return the reporting FI built from the form fields
   */
  private CorrectableReportOrganisationType getReportingFI() {
    // IN list entries in the popover take precedence; the single IN text field is read only when
    // that list is empty or null.
    ArrayList<String> errors = new ArrayList<>();
    CountryCodeType residenceCountryCd = null;
    String freeAddress = null;
    AddressFixType fixAddress = null;
    CountryCodeType addressCountryCd = null;
    String docRefID = null;
    String corrDocRefId = null;
    String corrMessageRefId = null;

    String name = fiNameTF.getText();

	// IN from TinPresenter
	List<TINType> inList = fatca2Helper.getTinListFromView(generalInView);

	// IN from TIN Textfield
	if (inList == null || inList.size() <= 0) {
		final String reportingFI_TIN = reportingFI_IN_TF.getText();
		if (reportingFI_TIN != null && !reportingFI_TIN.isEmpty()) {
			final String inIssuedBy = reportingFI_IN_issuedByTF.getText();
			CountryCodeType issuedCountryCd = null;

			// An issued-by code that fromValue rejects is only logged, and the IN is still created
			// with a null country.
			try {
				issuedCountryCd = CountryCodeType.fromValue(inIssuedBy);
			} catch (IllegalArgumentException aex) {
				logger.debug("No valid issued by country code: " + inIssuedBy + " for in: " + reportingFI_TIN);
			}
			inList = new ArrayList<TINType>();
			TINType inT = fatca2Utils.createTINType(reportingFI_TIN, issuedCountryCd);
			inList.add(inT);
		}
	}

    // Any address country text that fromValue rejects leaves addressCountryCd null; the residence
    // code is parsed only when non-empty, so an empty residence field simply stays null.
    try {
      addressCountryCd = CountryCodeType.fromValue(reportingFICountryCd_TF.getText());
    } catch (IllegalArgumentException aex) {
      logger.debug("Not a valid address country code: " + reportingFICountryCd_TF.getText());
      errors.add("Not a valid address country code: " + reportingFICountryCd_TF.getText());
    }
    if (Objects.nonNull(reportingFIResCountryCd_TF.getText()) && !reportingFIResCountryCd_TF.getText().isEmpty()) {
      try {
        residenceCountryCd = CountryCodeType.fromValue(reportingFIResCountryCd_TF.getText());
      } catch (IllegalArgumentException aex) {
        logger.debug("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText(), aex);
        errors.add("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText());
      }
    }

    // address
    freeAddress = addressTF.getText();
    fixAddress = fatca2Helper.getFixAddressFromView(generalAddressView);

    // get the docRefIds
    docRefID = documentReferenceIDTF.getText();
    corrDocRefId = corrDocumentReferenceIDTF.getText();

    // name type
    OECDNameTypeEnumType nameType = nameTypeCombo.getSelectionModel().getSelectedItem();
    // filer category
    FatcaFilerCategoryEnumType filerType = filerTypeCombo.getSelectionModel().getSelectedItem();

    // The builder receives every form value. The internal organisation type is not one of its
    // arguments and is set on the result afterwards.
    CorrectableReportOrganisationType corOrga = fatca2Utils.createCorrectableReportOrganisationType(name, residenceCountryCd, inList, freeAddress,
        fixAddress, addressCountryCd, docRefID, corrDocRefId, corrMessageRefId, null, filerType, nameType);
    corOrga.setInternalType(orgaTypeCombo.getValue());
    return corOrga;
  }

  /**
   * The "Add" button has been clicked -> add new or update selected reporting FI
   */
  @FXML
  private void handleAddReportingFI() {
    // Whether a row is selected decides between overwriting that row and appending a new one.
    insertOrUpdate(false, repFIsTable.getSelectionModel().getSelectedItem());
  }

  /**
   * The Form 8966 presenter is told about the old and new entries on both paths. In the manual
   * path, the selected row object is overwritten in place rather than replaced, and the table is
   * refreshed because its cell values are computed.
   */
  private void insertOrUpdate(boolean isAutoSave, CorrectableReportOrganisationType oldValue) {
    CorrectableReportOrganisationType newRepFI = getReportingFI();
    manager.getForm8966Presenter().updateSponsor(oldValue, newRepFI);
    if (!isAutoSave) {
      // The flag is reset before the selection is cleared below, so the selection listener fired
      // by clearSelection does not ask to save the same edits again.
      unsavedChanges = false;
      int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
      if (selectedIndex >= 0) {
        fatca2Utils.overWriteCorrectableReportOrganisationType(repFIsTable.getSelectionModel().getSelectedItem(), newRepFI);
        repFIsTable.refresh();
      } else {
        repFIsTable.getItems().add(newRepFI);
      }
      repFIsTable.getSelectionModel().clearSelection();
      clearReportingFIWithoutList();
    } else {
      // In the auto-save path the selection is already moving to another row, so only the previous
      // row is updated, and only if it is still in the table.
      int i = repFIsTable.getItems().indexOf(oldValue);
      if (i >= 0) {
        fatca2Utils.overWriteCorrectableReportOrganisationType(oldValue, newRepFI);
        repFIsTable.refresh();
      }
    }
    // reset changed properties
    ((AddressPresenter) generalAddressView.getPresenter()).changedProperty().set(false);
    ((TinPresenter) generalInView.getPresenter()).changedProperty().set(false);
  }

  /**
   * Handle click on document reference update button
   */
  @FXML
  private void handleDocRefUpdateClick() {
    // Three cases are handled. A REPORTING_FI with a GIIN gets an FI-style id, or, when isFI is
    // false, an id built from the GIIN alone. A REPORTING_FI with a US TIN and a valid address
    // country gets an id built from the TIN, "SL" and the country's numeric ISO code. Anything
    // else only shows a warning.
    boolean isFI = manager.getForm8966Presenter().isFI();
    String msgRefId = manager.getForm8966Presenter().getMessageRefID();
    // The running number is taken from the Form 8966 presenter each time, and after use it is
    // increased and written back. For example, with 7 stored, the next id uses the value from
    // getNextRunningNumberAsString and the presenter then holds 8.
    currentRunningNumber = manager.getForm8966Presenter().getCurrentRunningNumber();
    if (CorrectOrgaTypeEnum.REPORTING_FI.equals(orgaTypeCombo.getValue()) && GIINValidator.checkGIIN(reportingFI_IN_TF.getText())) {
      if (isFI) {
        documentReferenceIDTF.setText(fatca2Utils.generateFIDocRefId(reportingFI_IN_TF.getText(), msgRefId, getNextRunningNumberAsString()));
        // increase number
        currentRunningNumber++;
        manager.getForm8966Presenter().setCurrentRunningNumber(currentRunningNumber);
      } else {
        documentReferenceIDTF.setText(fatca2Utils.generateDocRefId(reportingFI_IN_TF.getText()));
      }
    } else if (CorrectOrgaTypeEnum.REPORTING_FI.equals(orgaTypeCombo.getValue()) && GIINValidator.check_US_TIN(reportingFI_IN_TF.getText())
               && isValidCountryCode(reportingFICountryCd_TF) && !reportingFI_IN_TF.getText().trim().isEmpty()) {
      // The numeric code comes from the address country field. Without one, a warning is shown and
      // the method returns before the table refresh.
      final String iso = FatcaIsoNumeric.numeric3OrNull(reportingFICountryCd_TF.getText());
      if (iso == null) {
        manager.showWarning("Error", "The country code "
                                     + reportingFICountryCd_TF.getText()
                                     + " has no ISO numeric code."
                                     + "\nA DocRefID for a TIN filer contains the ISO numeric code of the residence country - please enter it manually.", "Cannot generate a valid DocRefID",
            "OK");
        return;
      }
      documentReferenceIDTF.setText(fatca2Utils.generateDocRefId(reportingFI_IN_TF.getText(), "SL", iso));
    } else {
      manager.showWarning("Error", "The element must be of type REPORTING FI and a valid US GIIN or TIN/issued by needs to be set."
                                   + "\nFor Sponsor/Intermediary the ID is generated during export.", "Cannot generate a valid DocRefID", "OK");
    }
    repFIsTable.refresh();
  }

  @Override
  protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    // Only the IN list button is handled; calls for any other button change nothing.
    if (button == showGeneralTinBut) {
      if (validator.containsData()) {
        reportingFI_IN_TF.setEditable(false);
        reportingFI_IN_issuedByTF.setEditable(false);
        // The placeholder starts with "Edit", which the IN listener and checkReportingFiInButton
        // recognise, so the IN list button stays enabled while the list holds data.
        reportingFI_IN_TF.setText("Edit IN List");
        reportingFI_IN_issuedByTF.clear();
        showGeneralTinBut.setText("Edit IN List");
      } else {
        reportingFI_IN_TF.setEditable(true);
        reportingFI_IN_issuedByTF.setEditable(true);
        showGeneralTinBut.setText("IN List");
        // Only the placeholder is removed when the list becomes empty; a real IN typed into the
        // field is kept.
        if (reportingFI_IN_TF.getText().startsWith("Edit IN List")) {
          reportingFI_IN_TF.clear();
        }
      }
    }
  }

  /**
   * Errors are written to the details area, one per line, and the area is cleared when all checks
   * pass.
   */
  private boolean isReportingFiValid() {
    ArrayList<String> errors = new ArrayList<>();
    boolean retVal = collectReportingFiErrors(errors);
    if (!retVal) {
      detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
    } else {
      detailsArea.clear();
    }
    return retVal;
  }

  /**
   * Checks name, address, address country code and residence country code of the reporting FI.
   * 
   * @param errors list the found errors are added to
   * @return true if no errors were found
   */
  private boolean collectReportingFiErrors(List<String> errors) {
    // Every check runs, so all problems are reported together. The name, the address, the address
    // country and the residence country are checked; the IN, the name type and the filer category
    // are not.
    boolean retVal = true;
    // Check:
    // FI Name Present
    if (isNullOrEmpty(fiNameTF)) {
      retVal = false;
      errors.add("Missing mandatory field: Name of Filer.");
    }
    // A free address or a valid fix address is required
    if (isNullOrEmpty(addressTF) && (!((Validateable) generalAddressView.getPresenter()).containsData() || !((Validateable) generalAddressView.getPresenter()).isValid(null))) {
      retVal = false;
      errors.add("Missing mandatory field: Free or Fix Address");
    }

    // Country Code NOT empty
    if (!isValidCountryCode(reportingFICountryCd_TF) || isNullOrEmpty(reportingFICountryCd_TF)) {
      retVal = false;
      errors.add("Address Country Code empty or not valid: " + getCountryCode(reportingFICountryCd_TF));
    }
    // Residence Country Code CAN be empty but CANNOT be invalid
    if (!isValidCountryCode(reportingFIResCountryCd_TF)) {
      retVal = false;
      errors.add("Residence Country Code not valid: " + getCountryCode(reportingFIResCountryCd_TF));
    }
    return retVal;
  }

  /**
   * check if any text field, combo box, fix address or IN list contains data
   */
  private boolean reportingFiContainsData() {
    // Any text field, selected combo, fix address or IN list entry counts as data, so handleChange
    // treats a single selected combo as an unsaved edit.
    return atLeastOneTextFieldContainsData()
           || ((Validateable) generalAddressView.getPresenter()).containsData()
           || ((Validateable) generalInView.getPresenter()).containsData()
           || atLeastOneComboBoxIsSelected();
  }

  /**
   * Reset the Reporting FI tab to a function mode (all data cleared)
   */
  private void clearReportingFIWithoutList() {
    // in and address
    ((AddressPresenter) generalAddressView.getPresenter()).clearForm();
    ((TinPresenter) generalInView.getPresenter()).clearForm();
    // Resetting the button styles after clearing the sub-views keeps the buttons from showing the
    // state of the previous entry.
    resetButtonStyle(showGeneralAddressBut);
    resetButtonStyle(showGeneralTinBut);
    // Name
    fiNameTF.clear();
    reportingFIResCountryCd_TF.clear();
    nameTypeCombo.getSelectionModel().clearSelection();
    filerTypeCombo.getSelectionModel().clearSelection();
    // Clearing the type fires its listener with null, which leaves the current filer category
    // items in place.
    orgaTypeCombo.getSelectionModel().clearSelection();
    // IN
    reportingFI_IN_TF.clear();
    // The IN field may have been locked while the IN list held data; a fresh form must accept a
    // typed IN again.
    reportingFI_IN_TF.setEditable(true);
    reportingFI_IN_issuedByTF.clear();
    // Address
    addressTF.clear();
    reportingFICountryCd_TF.clear();
    // buttons and remaining
    resetAddButton(addRepFIButton, "add-button-med", true);
    documentReferenceIDTF.clear();
    corrDocumentReferenceIDTF.clear();
    reportingImageView.setImage(null);
  }

  /**
   * Returns true whenever the table has at least one row; the form fields are not considered.
   */
  public boolean isINSet() {
    return !repFIsTable.getItems().isEmpty();
  }

  @Override
  public boolean containsData() {
    // Counts both the stored rows and an entry still being edited in the form.
    return !repFIsTable.getItems().isEmpty() || reportingFiContainsData();
  }

  @Override
  public boolean isValid(List<String> errors) {
    // Only the form is checked; rows already in the table are not validated again, and an empty
    // form always passes. Errors are copied to the caller's list only when one is given.
    if (!reportingFiContainsData()) {
      return true;
    } else {
      List<String> found = new ArrayList<>();
      boolean valid = collectReportingFiErrors(found);
      if (Objects.nonNull(errors)) {
        errors.addAll(found);
      }
      return valid;
    }
  }

  @Override
  public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    // do nothing
  }

  /**
   * Remove all currently loaded reporting FIs
   */
  @FXML
  private void handleClearFormClick() {
    // The whole list cannot be cleared while any row is in use by report data; otherwise the user
    // must confirm.
    boolean containsData = isAnyOrganisationInUse();
    if (containsData) {
      manager.showNotification("Existing Account Holder", "Cannot remove reporting FIs, sponsors or intermediaries, if account holder, NIL or pool report data exist.\nClear according report data first.", false);
    } else {
      Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
      dialog.setTitle("Please confirm");
      dialog.setHeaderText("Remove all Reportfing FIs");
      dialog.setContentText("All existing reporting FIs will be removed.");
      if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent()) {
        clearForm();
      }
    }
  }

  public boolean isAnyOrganisationInUse() {
    // Null rows are skipped, and the loop stops at the first organisation in use.
    for (CorrectableReportOrganisationType party : repFIsTable.getItems()) {
      if (Objects.nonNull(party) && manager.getForm8966Presenter().isCorrectableReportOrganisationTypeInUse(party)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void clearForm() {
    // The form is cleared before the table rows, so no form data from a removed row remains.
    clearReportingFIWithoutList();
    if (Objects.nonNull(repFIsTable.getItems())) {
      repFIsTable.getItems().clear();
    }
  }

  @FXML
  private void handleRepFISearchClick() {
    logger.debug("handleRepFISearchClick");
    ((RepFiSearchPresenter) searchView.getPresenter()).setRepFiList(Arrays.asList(repFIsTable.getItems()
        .toArray(new CorrectableReportOrganisationType[repFIsTable.getItems().size()])));
    dialogStage.showAndWait();
    if (((RepFiSearchPresenter) searchView.getPresenter()).isOkClicked()) {
      int select = ((RepFiSearchPresenter) searchView.getPresenter()).getSearchIndex();
      if (select >= 0) {
        repFIsTable.getSelectionModel().clearAndSelect(select);
        repFIsTable.getFocusModel().focus(select);
        repFIsTable.scrollTo(select);
      }
    }

  }

  /**
   * Every row first gets a DocSpec if it has none. With overwriteExisting, every row's id is set
   * to "", sponsor and intermediary rows included, and those rows are not regenerated below. The
   * eligible rows are REPORTING_FI rows whose TIN is not blank and whose id is empty or being
   * overwritten.
   */
  public long resetAllDocRefIDs(boolean overwriteExisting, boolean finlandID, String msgRefId, long intiRunningNumber) {
    long replacedIDs = 0;
    long runningNumber = intiRunningNumber;
    ObjectFactory oF = new ObjectFactory();
    repFIsTable.getItems().stream().filter(a1 -> {
      return Objects.isNull(a1.getDocSpec());
    }).forEach(a1 -> {
      a1.setDocSpec(oF.createDocSpecType());
    });
    if (overwriteExisting) {
      repFIsTable.getItems().stream().forEach(a1 -> {
        a1.getDocSpec().setDocRefId("");
      });
    }
    // now for all entries, that are reporting fi, and have docrefid empty.
    Iterator<CorrectableReportOrganisationType> iti = repFIsTable.getItems().stream().filter(a1 -> {
      if (Objects.nonNull(a1) && Objects.nonNull(a1.getDocSpec()) && CorrectOrgaTypeEnum.REPORTING_FI.equals(a1.getInternalType())) {
        return !isNullOrEmptyOrSpacesOnly(Fatca2Utils.getReportingFiTIN(a1)) && (overwriteExisting || isNullOrEmpty(a1.getDocSpec().getDocRefId()));
      } else {
        return false;
      }
    }).iterator();
    // The count uses the same filter and runs before any id is written, so it equals the number of
    // ids generated next.
    replacedIDs = repFIsTable.getItems().stream().filter(a1 -> {
      if (Objects.nonNull(a1) && Objects.nonNull(a1.getDocSpec()) && CorrectOrgaTypeEnum.REPORTING_FI.equals(a1.getInternalType())) {
        return !isNullOrEmptyOrSpacesOnly(Fatca2Utils.getReportingFiTIN(a1)) && (overwriteExisting || isNullOrEmpty(a1.getDocSpec().getDocRefId()));
      } else {
        return false;
      }
    }).count();
    // In Finland mode the running number rises by one per row: starting at 5 with three eligible
    // rows gives 5, 6 and 7. The other mode builds ids from the TIN alone and uses no number.
    if (finlandID) {
      while (iti.hasNext()) {
        CorrectableReportOrganisationType a = iti.next();
        DocSpecType docSpec = a.getDocSpec();
        docSpec.setDocRefId(fatca2Utils.generateFIDocRefId(Fatca2Utils.getReportingFiTIN(a), msgRefId, Long.toString(runningNumber++)));
      }
    } else {
      iti.forEachRemaining(a1 -> {
        DocSpecType docSpec = a1.getDocSpec();
        docSpec.setDocRefId(fatca2Utils.generateDocRefId(Fatca2Utils.getReportingFiTIN(a1)));
      });
    }
    // Reload reporting Fi for visual check
    if (!repFIsTable.getSelectionModel().isEmpty()) {
      showReportingFI(repFIsTable.getSelectionModel().getSelectedItem());
    }
    // return the start number plus the number of matching entries
    return replacedIDs + intiRunningNumber;
  }

  /**
   * generate a nil report body containing the first reporting FI and an empty reporting group.
   * 
   * @param docType
   * @param corrMsgRefID
   */
  public List<FatcaType> generateNilReportCRSBodyList(FatcaDocTypeIndicEnumType docType, String corrMsgRefID, CountryCodeType residenceCountry,
      CountryCodeType senderCountryCd, String repYear) {
    // Only the first table row is used, and its DocSpec gets the given doc type; this changes the
    // row object in the table itself.
    List<FatcaType> list = new ArrayList<>();
    ObjectFactory objF = new ObjectFactory();
    /** Create a FATCA xml element **/
    FatcaType singleFATCA = objF.createFatcaType();
    /** Set the reportingFI **/
    // get the first reporting fi
    CorrectableReportOrganisationType reportingFI = null;
    // With an empty table, get(0) throws, the exception is caught, and the FATCA element is built
    // with a null reporting FI.
    try {
      reportingFI = getReportingFIsList().get(0);
      DocSpecType repFIDocSpec = reportingFI.getDocSpec();
      if (Objects.nonNull(repFIDocSpec)) {
        repFIDocSpec.setDocTypeIndic(docType);
      }
      reportingFI.setDocSpec(repFIDocSpec);
    } catch (Exception e) {
      // just add a null
    }
    singleFATCA.setReportingFI(reportingFI);
    /** Add a reporting group type **/
    FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
    // A single empty reporting group is added, so the returned list always holds exactly one FATCA
    // element.
    singleFATCA.getReportingGroup().add(repGrp);
    /** add the FATCA file to the (temp) list **/
    list.add(singleFATCA);
    return list;
  }

  public boolean selectFindingRow(CorrectableReportOrganisationType item) {
    // Selection goes through TableRows, so the selection listener runs as for a click.
    return TableRows.select(repFIsTable, item);
  }

  public List<CorrectableReportOrganisationType> getFindingRows() {
    // Read-only view backed by the table items: later changes to the table are visible through it,
    // but callers cannot modify it.
    return Collections.unmodifiableList(repFIsTable.getItems());
  }

  public List<CorrectableReportOrganisationType> getReportingFIsList() {
    // Returns a copy, so callers may change the list without affecting the table.
    List<CorrectableReportOrganisationType> list = new ArrayList<>();
    for (CorrectableReportOrganisationType aRep : repFIsTable.getItems()) {
      list.add(aRep);
    }
    return list;
  }

  public List<CorrectableReportOrganisationType> getReportingFIsList(CorrectOrgaTypeEnum type) {
    List<CorrectableReportOrganisationType> list = new ArrayList<>();
    // The type must not be null because equals is called on it; null rows are skipped.
    repFIsTable.getItems().stream().filter(c -> {
      return Objects.nonNull(c) && type.equals(c.getInternalType());
    }).forEach(a -> {
      list.add(a);
    });
    return list;
  }

  public int getNumberOfReportingFIs() {
    // Returns 0 before FXML injection has set the table.
    if (Objects.nonNull(repFIsTable)) {
      return repFIsTable.getItems().size();
    }
    return 0;
  }

  public void addPeportingFIs(ArrayList<CorrectableReportOrganisationType> repFIs) {
    // Like addOnlyMissingPeportingFIs, but a null list is accepted and ignored.
    if (Objects.nonNull(repFIs)) {
      for (CorrectableReportOrganisationType newRepFI : repFIs) {
        if (!repFIsTable.getItems().contains(newRepFI)) {
          repFIsTable.getItems().add(newRepFI);
        }
      }
    }
  }

  @FXML
  private void handleReportingFIFixAddressPopOver() {
    // The close handler is built from the button, the address presenter and
    // handleChangeWithoutUpdate. Resetting the changed flag before the popover opens means only
    // edits made in this popover session mark the form as unsaved.
    EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter(), this,
        FatcaRepFiPresenter::handleChangeWithoutUpdate);
    ((AddressPresenter) generalAddressView.getPresenter()).changedProperty().set(false);
    showPopOver(generalAddressView, "Reporting FI Fix Address", showGeneralAddressBut, PopOver.ArrowLocation.RIGHT_CENTER, eve);
  }

  @FXML
  private void handleReportingFFTINPopOver() {
    // Same pattern for the IN list: on close, the button style and the single IN fields follow
    // whether the list now holds data.
    EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralTinBut, (Validateable) generalInView.getPresenter(), this,
        FatcaRepFiPresenter::handleChangeWithoutUpdate);
    ((TinPresenter) generalInView.getPresenter()).changedProperty().set(false);
    showPopOver(generalInView, "Reporting FI TIN List", showGeneralTinBut, PopOver.ArrowLocation.RIGHT_CENTER, eve);
  }

}
