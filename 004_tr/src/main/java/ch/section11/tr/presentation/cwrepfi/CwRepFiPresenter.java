/*
 * Runs a JavaFX form for building and editing a table of correctable organisation parties, each
 * either a reporting FI or a sponsor. The text fields, combo boxes and two popover subviews (a fix
 * address and an IN list) are read into a new party object by getReportingFI. insertOrUpdate then
 * appends that object to the table or copies it over an existing row, and selecting a row loads
 * that party back into the form through showReportingFI. Every field listener ends in
 * handleChange, which recomputes the add button, the validity image, the details text and the
 * inherited unsavedChanges flag that the table selection listener reads. initialize must run
 * before anything else, because it builds the subviews, the search dialog and all listeners that
 * the other methods rely on.
 */
package ch.section11.tr.presentation.cwrepfi;

import ch.section11.tr.Validateable;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocSpecType;
import ch.section11.tr.cw.t.FatcaFilerCategoryEnumType;
import ch.section11.tr.cw.t.ObjectFactory;
import ch.section11.tr.cw.t.TINType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.OECDNameTypeEnumType;
import ch.section11.tr.presentation.AbstractCWPresenter;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.repfisearch.RepFiSearchPresenter;
import ch.section11.tr.presentation.repfisearch.RepFiSearchView;
import ch.section11.tr.presentation.tin.TinPresenter;
import ch.section11.tr.presentation.tin.TinView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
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

import javax.xml.bind.JAXBElement;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter for the reporting FI section; it inherits shared helpers and state such as manager,
 * cwUtils, fatca2Helper, unsavedChanges and the ok/nok images from AbstractCWPresenter.
 */
public class CwRepFiPresenter extends AbstractCWPresenter {

    final static Logger logger = LoggerFactory.getLogger(CwRepFiPresenter.class);

    /**
     * Search view built once in initialize; its presenter is handed dialogStage so that it can
     * work with that window.
     */
    private RepFiSearchView searchView;
    /**
     * Window-modal stage owned by the manager's main stage; its scene holds the search view.
     */
    private Stage dialogStage;
    
    @FXML
    private ImageView reportingImageView;
    @FXML
    private Button addRepFIButton;
    @FXML
    private TextArea detailsArea;
    /**
     * Holds the party objects themselves, so updates overwrite a row's object in place instead of
     * replacing it in the list.
     */
    @FXML
    private TableView<CorrectableOrganisationPartyType> repFIsTable;
    @FXML
    private TableColumn<CorrectableOrganisationPartyType, String> repNameColumn;
    @FXML
    private TableColumn<CorrectableOrganisationPartyType, String> repTinColumn;
    @FXML
    private TableColumn<CorrectableOrganisationPartyType, String> repCatColumn;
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
    /**
     * Holds a single IN typed by the user, or the fixed "Edit IN List" text while the IN list
     * popover holds entries.
     */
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
     * Popover view for the structured (fix) address; getReportingFI reads its presenter's state,
     * and clearReportingFIWithoutList clears it.
     */
    private AddressView generalAddressView;
    /**
     * Popover view for a list of INs; when it holds entries they replace the single IN field in
     * getReportingFI.
     */
    private TinView generalInView;
    @FXML
    private Button showGeneralTinBut;
    @FXML
    private Button showGeneralAddressBut;

    /**
     * Initializes the controller class.
     */
    public void initialize(URL location, ResourceBundle resources) {

        //Setup the views
        generalAddressView = new AddressView();
        ((AddressPresenter) generalAddressView.getPresenter()).setCloseButtonListener(eventHandler);

        // The IN list view shares the same close handler as the address view and is switched to US
        // TIN mode right after it is created.
        generalInView = new TinView();
        ((TinPresenter) generalInView.getPresenter()).setCloseButtonListener(eventHandler);
        ((TinPresenter) generalInView.getPresenter()).setUsTinMode(true);

        // The three country code fields suggest every CountryCodeType constant while the user
        // types; validation itself happens in the listeners added later.
        TextFields.bindAutoCompletion(reportingFIResCountryCd_TF, CountryCodeType.values());
        TextFields.bindAutoCompletion(reportingFICountryCd_TF, CountryCodeType.values());
        TextFields.bindAutoCompletion(reportingFI_IN_issuedByTF, CountryCodeType.values());

        // INTERMEDIARY is removed from the choices, so only REPORTING_FI and SPONSOR can be
        // selected, and REPORTING_FI is the default.
        orgaTypeCombo.getItems().addAll(CorrectOrgaTypeEnum.values());
        orgaTypeCombo.getItems().remove(CorrectOrgaTypeEnum.INTERMEDIARY);
        orgaTypeCombo.getSelectionModel().select(CorrectOrgaTypeEnum.REPORTING_FI);

        //Fill some of the combo boxes
        fatca2Helper.fillCWFilerCategoryCombox(filerTypeCombo);
        // The filer categories filled here match the REPORTING_FI default selected just above;
        // later changes of the organisation type refill them through the listener.
        fatca2Helper.fillNameTypeCombo(nameTypeCombo);

        // Stored in the inherited popover field, which the popover handlers at the end of this
        // class use through showPopOver.
        popover = createPopOver();

        //Build search view and dialog
        searchView = new RepFiSearchView();
        dialogStage = new Stage();
        dialogStage.setTitle("Reporting FI Search");
        dialogStage.initModality(Modality.WINDOW_MODAL);
        // initOwner has to be called before the stage is first shown, so manager.getStage() must
        // already return the main stage when initialize runs.
        dialogStage.initOwner(manager.getStage());
        RepFiSearchPresenter searchPresenter = (RepFiSearchPresenter) searchView.getPresenter();
        searchPresenter.setDialogStage(dialogStage);

        // The search view's root node becomes the content of the modal dialog.
        Scene scene = new Scene(searchView.getView());
        dialogStage.setScene(scene);

        // Listeners are registered only after the defaults above are set, so those setup
        // selections do not run handleChange.
        addListener();
    }

    /**
     * Add change listeners to the form fields, combo boxes and especially to the ReportingFI TableView.
     * The Table Listener is necessary to apply unsaved changes when user changes ReportingFI selection without clicking the ADD-UPDATE button
     */
    private void addListener() {
        // Plain text edits only recompute the form state; all field listeners below finish with
        // the same handleChange call.
        fiNameTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleChange();
        });
        reportingFI_IN_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            // The case-insensitive comparison skips changes that differ only in letter case; a
            // null new value also skips the style and button update.
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // An empty IN or the "Edit IN List" text resets the background to the neutral
                // colour.
                if (newValue.isEmpty() || newValue.startsWith("Edit")) {
                    reportingFI_IN_TF.setStyle("-fx-background-color: #FEFEFE");
                }
                //Enable/Disable button. If GIIN entered, then ReportingFI TIN List button should be disabled
                checkReportingFiInButton();
            }
            // Runs even when the guarded block above was skipped, so the add button and image stay
            // current for every change.
            handleChange();
        });
        addressTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleChange();
        });
        
        reportingFICountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // setText inside its own listener re-enters it. For example, typing "ch" fires
                // with new "ch"; setText("CH") then fires with old "ch" and new "CH", which
                // equalsIgnoreCase treats as unchanged, so the nested call skips this block and
                // the recursion stops.
                reportingFICountryCd_TF.setText(newValue.toUpperCase());
                if (isValidCountryCode(reportingFICountryCd_TF)) {
                    reportingFICountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
                    detailsArea.clear();
                } else {
                    // An invalid code turns the field red and writes a message into detailsArea,
                    // but the handleChange call that follows rewrites detailsArea through
                    // isReportingFiValid.
                    reportingFICountryCd_TF.setStyle("-fx-background-color: #DB5427");
                    detailsArea.setText(newValue + " is not a valid ISO country code.");
                }
            }
            handleChange();
        });
        reportingFIResCountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // Same upper-casing and validation pattern as the address country field, applied
                // to the residence country.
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
        reportingFI_IN_issuedByTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // Same upper-casing and validation pattern, applied to the country that issued the
                // IN.
                reportingFI_IN_issuedByTF.setText(newValue.toUpperCase());
                if (isValidCountryCode(reportingFI_IN_issuedByTF)) {
                    reportingFI_IN_issuedByTF.setStyle("-fx-background-color: #FEFEFE");
                    detailsArea.clear();
                } else {
                    reportingFI_IN_issuedByTF.setStyle("-fx-background-color: #DB5427");
                    detailsArea.setText(newValue + " is not a valid ISO country code.");
                }
                //Enable/Disable button. If Issued by country code entered, then ReportingFI TIN List button should be disabled
                checkReportingFiInButton();
            }
            handleChange();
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
        // filler category combo  box reflects reporting type
        orgaTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
            // The value is null when clearReportingFIWithoutList clears the selection; in that
            // case the filer list keeps its current items.
            if (Objects.nonNull(newValue)) {
                // Clearing the items also drops the selected filer category, so showReportingFI
                // selects the category only after it has set the organisation type.
                filerTypeCombo.getItems().clear();
                switch (newValue) {
                case REPORTING_FI:
                    fatca2Helper.fillCWFilerCategoryCombox(filerTypeCombo);
                    break;
                case SPONSOR:
                    fatca2Helper.fillCWSponsorFilerCategoryCombox(filerTypeCombo);
                    break;
                }
            }
            handleChange();
        });
        filerTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
            handleChange();
        });

        //Change listener to ReportingFI TableView, when selection is changed
        repFIsTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Before a new row is shown, pending edits may be saved into the previously selected
            // party (oldValue), since the form still holds that party's data.
            if (unsavedChanges) {
                Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                dialog.setTitle("Please confirm");
                dialog.setHeaderText("Unsaved Changes");
                dialog.setContentText("Do you want to apply your changes?");
                Optional<ButtonType> result = dialog.showAndWait();
                // OK writes the form into oldValue in place; any other answer discards the edits
                // when the new row is loaded.
                if (result.get() == ButtonType.OK) {
                    insertOrUpdate(true, oldValue);
                }
            }
            // A null newValue, such as after a selection is cleared, results in an empty form
            // labelled "ADD TO LIST".
            showReportingFI(newValue);
        });

        //Right click contextual menu to the ReportingFI TableView
        repFIsTable.setRowFactory(tableView -> {
            TableRow<CorrectableOrganisationPartyType> row = new TableRow<>();
            ContextMenu contextMenu = new ContextMenu();
            MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction(event -> {
                handleRemoveReportFiClick();
            });
            contextMenu.getItems().add(removeMenuItem);
            // Set calling menu
            row.setContextMenu(contextMenu);
            return row;
        });

        // Each cell value wraps a fresh string computed from the party, so it does not follow
        // later in-place changes to that party.
        repNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getReportingFiName(cellData.getValue())));
        repTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getReportingFiTIN(cellData.getValue())));
        repCatColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getReportingFiCategory(cellData.getValue())));
    }

    /** Enable or disable ReportingFI IN List button, depending on whether REPORTING_FI_IN or ISSUED-BY is set.
     */
    private void checkReportingFiInButton() {
        // && binds tighter than ||, so the button is enabled when both IN fields are empty or the
        // IN text starts with "Edit". For example, IN "" with issued-by "US" disables it.
        if (isNullOrEmpty(reportingFI_IN_TF) && isNullOrEmpty(reportingFI_IN_issuedByTF) || reportingFI_IN_TF.getText().startsWith("Edit")) {
            showGeneralTinBut.setDisable(false);
        } else {
            showGeneralTinBut.setDisable(true);
        }
    }
    
    /** Display ReportingFI for modification
     *
     * @param repFi CorrectableOrganisationPartyType reporting FI to show
     */
    private void showReportingFI(CorrectableOrganisationPartyType repFi) {
        // Clearing first keeps values from a previously shown party out of fields that this party
        // leaves empty; the clearing also fires the field listeners.
        clearReportingFIWithoutList();

        if (Objects.nonNull(repFi)) {
            // Selecting the internal type fires the organisation type listener, which refills the
            // filer combo before the filer category is selected further down.
            orgaTypeCombo.getSelectionModel().select(repFi.getInternalType());
            List<NameOrganisationType> nameList = repFi.getName();
            if (Objects.nonNull(nameList) && !nameList.isEmpty()) {
				// Only the first name is shown and later saved; any extra names are reported in
				// the log and ignored.
				if (nameList.size() > 1) { 
					logger.error("TRSuite can handle only XML-Files with one names element. This documents contains: " + nameList.size()); //$NON-NLS-1$
				}
				NameOrganisationType name = nameList.get(0);
				if (Objects.nonNull(name)) {
						setTextInputControlSave(name.getValue(), fiNameTF);
						nameTypeCombo.getSelectionModel().select(name.getNameType());
                }
			}

            setCountryCode(reportingFIResCountryCd_TF, repFi.getResCountryCode());

            List<TINType> inList = repFi.getTIN();
            // The IN fields are filled only when there is exactly one TIN; several TINs go to the
            // IN list popover, and the IN fields then show its placeholder.
            if (Objects.nonNull(inList) && !inList.isEmpty() && inList.size() == 1 && Objects.nonNull(inList.get(0))) {
                    setTextInputControlSave(inList.get(0).getValue(), reportingFI_IN_TF);
                    setCountryCode(reportingFI_IN_issuedByTF, inList.get(0).getIssuedBy());
            } else if (Objects.nonNull(inList) && inList.size() > 1) {
                List<ch.section11.tr.fatcaxml2.TINType> tins = new ArrayList<>();
                for (TINType in : inList) {
                    ch.section11.tr.fatcaxml2.TINType tin = new ch.section11.tr.fatcaxml2.TINType();
                    tin.setValue(in.getValue());
                    tin.setIssuedBy(in.getIssuedBy());
                    tins.add(tin);
                }
                ((TinPresenter) generalInView.getPresenter()).setTinList(tins);
            }

            // Every address is scanned, so when there are several, values from later addresses
            // overwrite those set from earlier ones.
            List<AddressType> addList = repFi.getAddress();
            if (addList != null && addList.size() > 0) {
                Iterator<AddressType> iterator = addList.iterator();
                while (iterator.hasNext()) {
                    AddressType addr = iterator.next();
                    List<JAXBElement<?>> elements = addr.getContent();
                    for (JAXBElement<?> jaxbElement : elements) {
                        // Elements are matched by XML local name; null values are skipped, and any
                        // other element names are ignored.
                        if ("CountryCode".equals(jaxbElement.getName().getLocalPart()) && Objects.nonNull(jaxbElement.getValue())) {
                        	reportingFICountryCd_TF.setText(jaxbElement.getValue().toString());
                        } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart()) && Objects.nonNull(jaxbElement.getValue())) {
                        	addressTF.setText(jaxbElement.getValue().toString());
                        } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart()) && Objects.nonNull(jaxbElement.getValue())) {
							((AddressPresenter) generalAddressView.getPresenter()).setAddress((AddressFixType) jaxbElement.getValue());
                        }
                    }
                }
            }

            // The document reference fields are filled only when the party has a DocSpec;
            // otherwise they stay cleared.
            DocSpecType docSpec = repFi.getDocSpec();
            if (Objects.nonNull(docSpec)) {
                setTextInputControlSave(docSpec.getDocRefId(), documentReferenceIDTF);
                setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocumentReferenceIDTF);
            }

            // Done after the organisation type selection has refilled the filer combo, so the
            // category is chosen from the matching item set.
            filerTypeCombo.getSelectionModel().select(repFi.getFilerCategory());

            // Button styles are refreshed from the popover presenters just filled; for the IN
            // button this includes the overridable setButtonStyleClassManaged behaviour below.
            setButtonStyleClass(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter());
            setButtonStyleClass(showGeneralTinBut, (Validateable) generalInView.getPresenter());
            
            addRepFIButton.setText("UPDATE");
            // handleChange sets unsavedChanges to true whenever data is present, so it is reset at
            // the end of this method to keep a freshly loaded party from counting as edited.
            this.handleChange();
            resetAddButton(addRepFIButton, "add-button-med", true);
        } else {
            // With no party, the form is already empty, so handleChange only resets the button and
            // the image.
            this.handleChange();
            addRepFIButton.setText("ADD TO LIST");
        }
        unsavedChanges = false;
    }

    /**
     * Pass searched ReportingFIs (to insert in the TableView) to this CwRepFiPresenter.
     *
     * @param repFIsList List to add to the table
     */
    public void setPeportingFIs(List<CorrectableOrganisationPartyType> repFIsList) {
        // Replaces the whole list: the form and the table are cleared before the new parties are
        // added; a null list just leaves the table empty.
        this.clearForm();
        if (Objects.nonNull(repFIsList)) {
            repFIsTable.getItems().addAll(repFIsList);
        }
    }
    
    /** Add Reporting FIs to TableView, which are not already in the list.
     *
     * @param repFIsList 
     */
    public void addOnlyMissingPeportingFIs(List<CorrectableOrganisationPartyType> repFIsList) {        
        // Iterates the argument directly, so the list passed in must be non-null; duplicates are
        // detected with equals through contains.
        ObservableList<CorrectableOrganisationPartyType> existingRepFIs = repFIsTable.getItems();
        for (CorrectableOrganisationPartyType toAdd : repFIsList) {
            if (!existingRepFIs.contains(toAdd)) {
                existingRepFIs.add(toAdd);
            }
        }
    }

    /**
     * Called every time a field in the ReportingFI form changes
     * If ReportingFI fields are filled, is enabled "ADD/UPDATE" button.
     */
    public void handleChange() {
        // The add/update button is enabled as soon as any field, combo or popover holds data.
        addRepFIButton.setDisable(!reportingFiContainsData());

        // isReportingFiValid also writes its error list into detailsArea or clears it, so
        // detailsArea shows the result of this latest check.
        if (isReportingFiValid()) {
            reportingImageView.setImage(okImage);
        } else if (reportingFiContainsData()) {
            reportingImageView.setImage(nokImage);
        } else {
            reportingImageView.setImage(null);
        }

        // An empty form is not an edit, so unsavedChanges is cleared and no confirmation is asked
        // when the selection changes.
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
     * When form is filled and some Reporting FI in the table is selected, clear the form AND deselect table element.
     */
    @FXML
    private void clearWithSelection() {
        // Clearing the fields fires their listeners before the selection is cleared; clearing the
        // selection then fires the selection listener with null.
        clearReportingFIWithoutList();
        int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            repFIsTable.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    /** Called on pressing "Remove" in contextual menu on the reporting FI to remove. Prevents removing of reporting FIs in use.
     */
    private void handleRemoveReportFiClick() {
        // Removal works on the selected party and is refused while the CW presenter reports that
        // party as used by report data.
        CorrectableOrganisationPartyType party = repFIsTable.getSelectionModel().getSelectedItem();
        if (Objects.nonNull(party)) {
            if (!manager.getCwPresenter().isCorrectableOrganisationPartyTypeInUse(party)) {
                int idx = repFIsTable.getSelectionModel().getSelectedIndex();
                // Removal by index changes the selection, which fires the selection listener and
                // so can trigger the unsaved-changes prompt.
                repFIsTable.getItems().remove(idx);
            } else {
                manager.showNotification("Correctable Organisation in use", "Cannot remove " + party.getInternalType() //$NON-NLS-1$
                        + ", if account holder, NIL or pool report data exist.\nClear according report data first.", false); //$NON-NLS-1$
            }
        }
    }

    /** Removes all reporting FIs
     */
    @FXML
    private void handleReportFIsClearListClick() {
        // Only the table is emptied; the form fields keep their current values.
        repFIsTable.getItems().clear();
    }

    /**
     * Retrieve ReportingFI values from view's fields, filling CorrectableOrganisationPartyType object.
     *
     * @return CorrectableOrganisationPartyType object filled with ReportingFI
     */
    private CorrectableOrganisationPartyType getReportingFI() {
        ArrayList<String> errors = new ArrayList<>();

        CountryCodeType residenceCountryCd = null;
        String freeAddress = null;
        AddressFixType fixAddress = null;
        CountryCodeType addressCountryCd = null;
        String docRefID = null;
        String corrDocRefId = null;

        String name = fiNameTF.getText();

        List<TINType> inList = null;
        String reportingFI_TIN = reportingFI_IN_TF.getText();
        String inIssuedBy = reportingFI_IN_issuedByTF.getText();

        CountryCodeType issuedCountryCd = null;
        // A missing or unknown issued-by code is only logged at debug level and leaves
        // issuedCountryCd null; it does not block building the party.
        try {
            issuedCountryCd = CountryCodeType.fromValue(inIssuedBy);
        } catch (IllegalArgumentException aex) {
            logger.debug("No valid issued by country code: " + inIssuedBy + " for in: " + reportingFI_TIN); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // A new list is built on every call, so the party never shares its IN list with the
        // popover view.
        inList = new ArrayList<>();
        // INs from the IN list popover. While it holds any, the IN field only shows the "Edit IN
        // List" placeholder, so the field is read only when the popover is empty.
        for (ch.section11.tr.fatcaxml2.TINType tin : fatca2Helper.getTinListFromView(generalInView)) {
            inList.add(cwUtils.createTINType(tin.getValue(), tin.getIssuedBy()));
        }
        if (inList.isEmpty()) {
            TINType inT = cwUtils.createTINType(reportingFI_TIN, issuedCountryCd);
            // Then the list holds exactly one entry built from the IN field text, even when that
            // text is empty.
            inList.add(inT);
        }

        try {
            // An invalid address country leaves addressCountryCd null, and the party is still
            // built with that null value.
            addressCountryCd = CountryCodeType.fromValue(reportingFICountryCd_TF.getText());
        } catch (IllegalArgumentException aex) {
            logger.debug("Not a valid address country code: " + reportingFICountryCd_TF.getText()); //$NON-NLS-1$
            errors.add("Not a valid address country code: " + reportingFICountryCd_TF.getText()); //$NON-NLS-1$
        }

        // The residence country is optional here: empty or null text leaves residenceCountryCd
        // null without any parse attempt.
        if (Objects.nonNull(reportingFIResCountryCd_TF.getText()) && !reportingFIResCountryCd_TF.getText().isEmpty()) {
            try {
                residenceCountryCd = CountryCodeType.fromValue(reportingFIResCountryCd_TF.getText());
            } catch (IllegalArgumentException aex) {
                logger.debug("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText(), aex); //$NON-NLS-1$
                errors.add("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText()); //$NON-NLS-1$
            }
        }

        freeAddress = addressTF.getText();

        // The fix address is taken from the popover view independently of the free address text,
        // so both can be set on the same party.
        fixAddress = fatca2Helper.getFixAddressFromView(generalAddressView);

        docRefID = documentReferenceIDTF.getText();
        corrDocRefId = corrDocumentReferenceIDTF.getText();

        OECDNameTypeEnumType nameType = nameTypeCombo.getSelectionModel().getSelectedItem();
        FatcaFilerCategoryEnumType filerType = filerTypeCombo.getSelectionModel().getSelectedItem();

        // Every field is read from the form at this moment; nothing is copied from the party
        // currently selected in the table.
        CorrectableOrganisationPartyType corOrga = cwUtils.createCorrectableOrganisationPartyType(name, residenceCountryCd, inList, freeAddress, fixAddress, addressCountryCd, docRefID,
                corrDocRefId, null, filerType, nameType);

        // add organisation type, e.g flag
        corOrga.setInternalType(orgaTypeCombo.getValue());
        // A fresh object is returned on each call; callers either append it to the table or copy
        // it into an existing row.
        return corOrga;

    }

    /**
     * Called when user clicks "ADD" button in ReportingFI view. The ReportingFI is added to the table or updates the selected one.
     */
    @FXML
    private void handleAddReportingFI() {
        // A manual click uses the current table selection to decide between adding a row and
        // updating one.
        insertOrUpdate(false, null);
    }

    /** Called before showing a new Reporting FI in the View or just before clearing the View
     *
     * @param isAutoSave
     * @param oldValue
     */
    private void insertOrUpdate(boolean isAutoSave, CorrectableOrganisationPartyType oldValue) {
        // The form is read before either branch runs, so both paths save the same field values.
        CorrectableOrganisationPartyType repFI = this.getReportingFI();

        // Manual path: unsavedChanges is cleared first, so the selection change below does not
        // bring up the confirmation dialog.
        if (!isAutoSave) {
            unsavedChanges = false;

            int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
            if (selectedIndex >= 0) {
                // Overwriting copies the new values into the selected object, so the table row
                // keeps the same object.
                cwUtils.overWriteCorrectableOrganisationPartyType(repFIsTable.getSelectionModel().getSelectedItem(), repFI);
                // Flags the table through its properties map under tableRecreateKey, as the other
                // in-place edits in this class do.
                repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE); //$NON-NLS-1$
            } else {
                repFIsTable.getItems().add(repFI);
            }

            // Clear reporting fi form
            repFIsTable.getSelectionModel().clearSelection();
            clearReportingFIWithoutList();
        } else {
            // Autosave path, called from the selection listener: indexOf uses equals, and if
            // oldValue is no longer in the table nothing is written; the selection itself is left
            // alone.
            int i = (repFIsTable.getItems().indexOf(oldValue));
            if (i >= 0) {
                cwUtils.overWriteCorrectableOrganisationPartyType(oldValue, repFI);
                repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE); //$NON-NLS-1$
            }
        }
    }

    @FXML
    private void handleDocRefUpdateClick() {

        // A DocRefID is generated from the IN text only for a REPORTING_FI with a non-empty IN; a
        // SPONSOR or an empty IN leads to the warning instead.
        if (CorrectOrgaTypeEnum.REPORTING_FI.equals(orgaTypeCombo.getValue()) && !reportingFI_IN_TF.getText().isEmpty()) {
            documentReferenceIDTF.setText(cwUtils.generateDocRefId(reportingFI_IN_TF.getText()));
        } else {
            manager.showWarning("Cannot generate a valid DocRefID", //$NON-NLS-1$
                    "The element must be of type REPORTING FI and GIIN/TIN needs to be set", //$NON-NLS-1$
                    "TIN/GIIN not set!\nPlease enter a valid reporting FI GIIN/TIN", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // The table is flagged in both branches, including when no new DocRefID was written.
        repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE); //$NON-NLS-1$
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        // Only the IN list button is handled here; calls for other buttons, such as the address
        // button, change nothing.
        if (button == showGeneralTinBut) {
            if (validator.containsData()) {
                // While the popover holds INs, both IN fields are locked and show the fixed text,
                // so getReportingFI takes the INs from the popover list instead.
                reportingFI_IN_TF.setEditable(false); // disable manual input, edit needs to be through popup view
                reportingFI_IN_issuedByTF.setEditable(false); // disable manual input, edit needs to be through popup view
                reportingFI_IN_TF.setText("Edit IN List"); // set fix text //$NON-NLS-1$
                reportingFI_IN_issuedByTF.clear(); // clear last issuedby
                showGeneralTinBut.setText("Edit IN List"); //$NON-NLS-1$
            } else {
                reportingFI_IN_TF.setEditable(true); // enable manual input
                reportingFI_IN_issuedByTF.setEditable(true); // enable manual input
                showGeneralTinBut.setText("IN List"); //$NON-NLS-1$
                // Only the placeholder text is removed, so an IN the user typed by hand stays when
                // the popover list is empty.
                if (reportingFI_IN_TF.getText().startsWith("Edit IN List")) { //$NON-NLS-1$
                    reportingFI_IN_TF.clear(); // clear last manual ReportingFI_IN
                }
            }
        }
    }

    /**
     * Check if mandatory fields have valid input
     *
     * @return true if ReportingFI is valid
     */
    private boolean isReportingFiValid() {
        // Validation rules: a name is required; a free address or a filled and valid fix address
        // is required; the address country must be present and valid; and the residence country
        // must pass isValidCountryCode. For example, the name "Bank" with no address of either
        // kind fails only on the address rule.
        ArrayList<String> errors = new ArrayList<>();
        boolean retVal = true;
        if (isNullOrEmpty(fiNameTF)) {
            retVal = false;
            errors.add("Missing mandatory field: Name of Filer."); //$NON-NLS-1$
        }
        // either free or fix must be used, but at least one has to be set
        if (!isNullOrEmpty(addressTF)
                || (((Validateable) generalAddressView.getPresenter()).containsData() && ((Validateable) generalAddressView.getPresenter()).isValid(null))) {
        } else {
            retVal = false;
            errors.add("Missing mandatory field: Free or Fix Address"); //$NON-NLS-1$
        }
        // The address country is mandatory, so an empty field fails here even if
        // isValidCountryCode were to accept it.
        if (!isValidCountryCode(reportingFICountryCd_TF) || isNullOrEmpty(reportingFICountryCd_TF)) {
            retVal = false;
            errors.add("Address Country Code empty or not valid: " + getCountryCode(reportingFICountryCd_TF)); //$NON-NLS-1$
        }
        // The residence country is checked only through isValidCountryCode; there is no separate
        // emptiness check as there is for the address country.
        if (!isValidCountryCode(reportingFIResCountryCd_TF)) {
            retVal = false;
            errors.add("Residence Country Code not valid: " + getCountryCode(reportingFIResCountryCd_TF)); //$NON-NLS-1$
        }
        if (!retVal) {
            // All collected errors are shown together, one per line.
            detailsArea.setText(errors.stream().collect(Collectors.joining("\n"))); //$NON-NLS-1$
        } else {
            detailsArea.clear();
        }
        return retVal;
    }

    /**
     * Checks whether the ReportingFI form holds any data; used to enable or disable the "Add" button
     *
     * @return true if at least one ReportingFI field has data
     */
    private boolean reportingFiContainsData() {
        // The result is true if any text field, either popover or any combo box holds data;
        // handleChange uses it for the button, the image and unsavedChanges.
        return atLeastOneTextFieldContainsData() || ((Validateable) generalAddressView.getPresenter()).containsData() || ((Validateable) generalInView.getPresenter()).containsData()
                || atLeastOneComboBoxIsSelected();
    }

    /**
     * Clear all ReportingFI values from View and reset button stylings. The table is kept.
     */
    private void clearReportingFIWithoutList() {
        ((AddressPresenter) generalAddressView.getPresenter()).clearForm();
        ((TinPresenter) generalInView.getPresenter()).clearForm();
        // Button styles are reset along with the popover forms, so a cleared form shows no
        // leftover data markers.
        resetButtonStyle(showGeneralAddressBut);
        resetButtonStyle(showGeneralTinBut);
        fiNameTF.clear();
        reportingFIResCountryCd_TF.clear();
        nameTypeCombo.getSelectionModel().clearSelection();
        filerTypeCombo.getSelectionModel().clearSelection();
        orgaTypeCombo.getSelectionModel().clearSelection();
        reportingFI_IN_TF.clear();
        // Editability is restored because setButtonStyleClassManaged locks the IN fields while the
        // IN list popover holds entries.
        reportingFI_IN_TF.setEditable(true);
        reportingFI_IN_issuedByTF.clear();
        reportingFI_IN_issuedByTF.setEditable(true);
        addressTF.clear();
        reportingFICountryCd_TF.clear();
        // Resets the add button styling as part of clearing, independent of the later handleChange
        // calls fired by the cleared fields.
        resetAddButton(addRepFIButton, "add-button-med", true);
        documentReferenceIDTF.clear();
        corrDocumentReferenceIDTF.clear();
        // The validity image is removed directly, because the cleared form has nothing to show.
        reportingImageView.setImage(null);
    }

    /**
     * Returns true when the table holds at least one party, whatever the content of the IN fields.
     */
    public boolean isINSet() {
        return !this.repFIsTable.getItems().isEmpty();
    }

    //Implements AbstractPresenter
    @Override
    public boolean containsData() {
        // Returns the constant false and ignores the form's content; the form's own state is
        // checked by reportingFiContainsData.
        return false;
    }

    //Implements AbstractPresenter
    @Override
    public boolean isValid(List<String> errors) {
        // Returns the constant true and never adds to the errors list; per-party checks run in
        // isReportingFiValid.
        return true;
    }

    //Implements AbstractPresenter
    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    }

    @FXML
    private void handleClearFormClick() {
        // Clearing every party is refused while the CRS presenter's account holder list is not
        // empty; otherwise the user must confirm first.
        boolean containsData = !manager.getCRSPresenter().isAccountHolderListEmpty();
        if (containsData) {
            manager.showNotification("Existing Account Holder", //$NON-NLS-1$
                    "Cannot remove reporting FIs, if account holder report data exist.\nClear account holder data first.", //$NON-NLS-1$
                    false);
        } else {
            Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
            dialog.setTitle("Please confirm"); //$NON-NLS-1$
            dialog.setHeaderText("Remove all Reportfing FIs"); //$NON-NLS-1$
            dialog.setContentText("All existing reporting FIs will be removed."); //$NON-NLS-1$
            Optional<ButtonType> result = dialog.showAndWait();
            // clearForm empties both the form and the table.
            if (result.get() == ButtonType.OK) {
                clearForm();
            }
        }
    }
    /**
     * Clean all view ReportingFI parameters
     */
    @Override
    public void clearForm() {
        // Clears the form fields and the popover views first, then the table rows.
        clearReportingFIWithoutList();
        // The null check guards against a table without an item list; the fields above are cleared
        // either way.
        if (Objects.nonNull(repFIsTable.getItems())) {
            repFIsTable.getItems().clear();
        }
    }

    /**
     * Generates DocRefIDs for Reporting FIs.
     *
     * @param overwriteExisting if true, DocRefId of all reporting FIs are overwritten
     */
    public void resetAllDocRefIDs(boolean overwriteExisting) {
        // The first pass gives every party a DocSpec so that the second pass can set DocRefIds
        // without any further null checks.
        ObjectFactory oF = new ObjectFactory();
        repFIsTable.getItems().stream().filter(a -> Objects.isNull(a.getDocSpec())).forEach(a -> a.setDocSpec(oF.createDocSpecType()));
        // Only REPORTING_FI parties with a TIN are updated. With overwriteExisting false, a party
        // whose DocRefId is already set keeps it, and only empty ones are filled.
        repFIsTable.getItems().stream()
                .filter(a -> Objects.nonNull(a) && Objects.nonNull(a.getDocSpec()) && CorrectOrgaTypeEnum.REPORTING_FI.equals(a.getInternalType()) && !isNullOrEmpty(cwUtils.getReportingFiTIN(a))
                        && (overwriteExisting || isNullOrEmpty(a.getDocSpec().getDocRefId())))
                .forEach(a -> a.getDocSpec().setDocRefId(cwUtils.generateDocRefId(cwUtils.getReportingFiTIN(a))));

        // Reload view
        if (!repFIsTable.getSelectionModel().isEmpty()) {
            // The selected party is loaded again to show its new DocRefId; showReportingFI
            // rewrites every field and resets unsavedChanges, so unsaved form edits are replaced.
            showReportingFI(repFIsTable.getSelectionModel().getSelectedItem());
        }
    }

    /**
     * Retrieve all ReportingFIs in the TableView. Return an empty list if none are available
     *
     * @return List of all reporting FIs, or an empty list
     */
    public List<CorrectableOrganisationPartyType> getReportingFIsList() {
        // Returns a new list, so callers can change it without affecting the table; the party
        // objects inside are the same ones the table holds.
        List<CorrectableOrganisationPartyType> list = new ArrayList<>();
        for (CorrectableOrganisationPartyType aRep : repFIsTable.getItems()) {
            list.add(aRep);
        }
        return list;
    }

    /**
     * Get a list of Reporting FIs filtered by type (REPORTING FI or SPONSOR)
     *
     * @param type
     * @return list of reporting FI/Sponsor
     */
    public List<CorrectableOrganisationPartyType> getReportingFIsList(CorrectOrgaTypeEnum type) {
        List<CorrectableOrganisationPartyType> list = new ArrayList<>();
        // type must be non-null because equals is called on it; null entries in the table are
        // skipped.
        repFIsTable.getItems().stream().filter(c -> Objects.nonNull(c) && type.equals(c.getInternalType())).forEach(a -> list.add(a));
        return list;
    }

    /**
     * Get how many reporting FIs are set in the table.
     *
     * @return number of reportingFI in the tableview
     */
    public int getNumberOfReportingFIs() {
        // Returns 0 when the table field has not been set, for example before FXML injection has
        // run.
        if (Objects.nonNull(repFIsTable)) {
            return repFIsTable.getItems().size();
        } else {
            return 0;
        }
    }

    /** Add Reporting Fis
     *
     * @param repFIs
     */
    public void addPeportingFIs(ArrayList<CorrectableOrganisationPartyType> repFIs) {
        // Same duplicate check by equals as addOnlyMissingPeportingFIs, but a null list is
        // accepted and ignored.
        if (Objects.nonNull(repFIs)) {
            for (CorrectableOrganisationPartyType newRepFI : repFIs) {
                if (!repFIsTable.getItems().contains(newRepFI)) {
                    repFIsTable.getItems().add(newRepFI);
                }
            }
        }
    }

    /**
     * Reporting FI Address Popup View
     */
    @FXML
    private void handleReportingFIFixAddressPopOver() {
        // The handler built here restyles the address button from its presenter and runs
        // handleChange, so the form state picks up address edits made in the popover.
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter(), this, CwRepFiPresenter::handleChange);
        showPopOver(generalAddressView, "Reporting FI Fix Address", showGeneralAddressBut, PopOver.ArrowLocation.RIGHT_CENTER, eve); //$NON-NLS-1$
    }

    /**
     * ReportingFI TIN Popup View
     */
    @FXML
    private void handleReportingFFTINPopOver() {
        // Same pattern for the IN list; restyling the TIN button goes through
        // setButtonStyleClassManaged, which locks or unlocks the IN fields.
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralTinBut, (Validateable) generalInView.getPresenter(), this, CwRepFiPresenter::handleChange);
        showPopOver(generalInView, "Reporting FI TIN List", showGeneralTinBut, PopOver.ArrowLocation.RIGHT_CENTER, eve); //$NON-NLS-1$
    }
}
