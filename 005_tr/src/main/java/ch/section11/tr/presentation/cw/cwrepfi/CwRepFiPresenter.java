/*
 * Maintains an editable table of organisation parties (reporting FIs and sponsors) next to a
 * single edit form, backed by an address popover and a TIN list popover. Every form or popover
 * change runs handleChange, which enables the add button, sets the status image and raises the
 * unsavedChanges flag. Selecting a row loads it through showReportingFI, and the add button runs
 * insertOrUpdate, which validates the form, builds a new party with getReportingFI and either
 * overwrites the selected row in place or appends it. Names and INs beyond the first of a loaded
 * row are kept in furtherNames and furtherIns, so an update keeps them.
 */
package ch.section11.tr.presentation.cw.cwrepfi;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.validators.AbstractBaseValidator;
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
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.CountryFields;
import ch.section11.tr.presentation.FindingRows;
import ch.section11.tr.presentation.TableRows;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.repfisearch.RepFiSearchPresenter;
import ch.section11.tr.presentation.repfisearch.RepFiSearchView;
import ch.section11.tr.presentation.tin.TinPresenter;
import ch.section11.tr.presentation.tin.TinView;

import java.net.URL;
import java.util.ArrayList;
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
import javafx.scene.control.Tooltip;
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
 * Besides the form, the class answers FindingRows queries on the table rows and validates every
 * row through isValid.
 */
public class CwRepFiPresenter extends AbstractCWPresenter implements FindingRows<CorrectableOrganisationPartyType> {

    static final Logger logger = LoggerFactory.getLogger(CwRepFiPresenter.class);

    private RepFiSearchView searchView;
    private Stage dialogStage;

    @FXML
    private ImageView reportingImageView;
    @FXML
    private Button addRepFIButton;
    @FXML
    private TextArea detailsArea;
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
     * These popover views hold the fix address and the IN list. getReportingFI reads their
     * presenters, and clearReportingFIWithoutList resets them.
     */
    private AddressView generalAddressView;
    private TinView generalInView;
    @FXML
    private Button showGeneralTinBut;
    @FXML
    private Button showGeneralAddressBut;
    /**
     * Names after the first one of the loaded row. getReportingFI appends them behind the form
     * name so an update keeps them, and clearing the form empties the list.
     */
    private final List<NameOrganisationType> furtherNames = new ArrayList<>();
    /**
     * INs after the first one of the loaded row. getReportingFI adds them back unless an equal
     * TINType is already in the new IN list.
     */
    private final List<TINType> furtherIns = new ArrayList<>();

    public void initialize(URL location, ResourceBundle resources) {

        generalAddressView = new AddressView();
        ((AddressPresenter) generalAddressView.getPresenter()).setCloseButtonListener(eventHandler);
        generalInView = new TinView();
        ((TinPresenter) generalInView.getPresenter()).setCloseButtonListener(eventHandler);
        ((TinPresenter) generalInView.getPresenter()).setUsTinMode(true);

        // Autocompletion offers every CountryCodeType constant in each of the three country code
        // fields.
        TextFields.bindAutoCompletion(reportingFIResCountryCd_TF, CountryCodeType.values());
        TextFields.bindAutoCompletion(reportingFICountryCd_TF, CountryCodeType.values());
        TextFields.bindAutoCompletion(reportingFI_IN_issuedByTF, CountryCodeType.values());

        orgaTypeCombo.getItems().addAll(CorrectOrgaTypeEnum.values());
        // INTERMEDIARY is taken out, so the organisation type combo offers every other constant,
        // with REPORTING_FI preselected.
        orgaTypeCombo.getItems().remove(CorrectOrgaTypeEnum.INTERMEDIARY);
        orgaTypeCombo.getSelectionModel().select(CorrectOrgaTypeEnum.REPORTING_FI);

        // The filer categories are filled here directly because the organisation type listener
        // that normally refills them is attached only later, in addListener.
        fatca2Helper.fillCWFilerCategoryCombox(filerTypeCombo);
        fatca2Helper.fillNameTypeCombo(nameTypeCombo);
        popover = createPopOver();

        // The search dialog is window-modal over the manager's stage, and its presenter receives
        // the dialog stage.
        searchView = new RepFiSearchView();
        dialogStage = new Stage();
        dialogStage.setTitle("Reporting FI Search");
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.initOwner(manager.getStage());
        final RepFiSearchPresenter searchPresenter = (RepFiSearchPresenter) searchView.getPresenter();
        searchPresenter.setDialogStage(dialogStage);
        dialogStage.setScene(new Scene(searchView.getView()));

        // Listeners are attached last, so the preselection and combo filling above do not run
        // handleChange.
        addListener();
    }

    /**
     * Wires every input so that any edit runs handleChange. It also sets up the row selection
     * prompt, the per-row Remove menu and the column value factories.
     */
    private void addListener() {
        fiNameTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        // A case-only change such as "abc" to "ABC" skips the restyle and the IN button check, but
        // handleChange still runs.
        reportingFI_IN_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (newValue.isEmpty() || newValue.startsWith("Edit")) {
                    reportingFI_IN_TF.setStyle("-fx-background-color: #FEFEFE");
                }
                checkReportingFiInButton();
            }
            handleChange();
        });
        addressTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());

        CountryFields.bindCodeField(reportingFICountryCd_TF, this::isValidCountryCode, detailsArea, null, this::handleChange);
        CountryFields.bindCodeField(reportingFIResCountryCd_TF, this::isValidCountryCode, detailsArea, null, this::handleChange);
        // Only the issued-by field passes checkReportingFiInButton, so the IN list button state
        // also follows that field.
        CountryFields.bindCodeField(reportingFI_IN_issuedByTF, this::isValidCountryCode, detailsArea, this::checkReportingFiInButton, this::handleChange);

        documentReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        corrDocumentReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        nameTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
            handleChange();
        });
        // The filer categories depend on the organisation type. Clearing the items drops any
        // earlier filer selection, and any other value leaves the list empty. A null value, as
        // from clearSelection, keeps the current items.
        orgaTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue)) {
                filerTypeCombo.getItems().clear();
                switch (newValue) {
                case REPORTING_FI:
                    fatca2Helper.fillCWFilerCategoryCombox(filerTypeCombo);
                    break;
                case SPONSOR:
                    fatca2Helper.fillCWSponsorFilerCategoryCombox(filerTypeCombo);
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

        // React on table selection input
        repFIsTable.getSelectionModel().selectedItemProperty().addListener(//
            (observable, oldValue, newValue) -> {
                if (unsavedChanges) {
                    final Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                    dialog.setTitle("Please confirm");
                    dialog.setHeaderText("Unsaved Changes");
                    dialog.setContentText("Do you want to apply your changes?");
                    if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent()) {
                        insertOrUpdate(true, oldValue);
                    }
                }
                showReportingFI(newValue);
            });

        // Each row gets its own Remove menu, which passes that row's item to
        // handleRemoveReportFiClick.
        repFIsTable.setRowFactory(tableView -> {
            final TableRow<CorrectableOrganisationPartyType> row = new TableRow<>();
            final ContextMenu contextMenu = new ContextMenu();
            final MenuItem removeMenuItem = new MenuItem("Remove");

            removeMenuItem.setOnAction(//
                ContextMenuRows.forRow(row, this::handleRemoveReportFiClick));

            contextMenu.getItems().add(removeMenuItem);
            ContextMenuRows.attach(row, contextMenu);
            return row;
        });
        // The cell texts are derived from each party by cwUtils on every cell update, so they show
        // changed values only after a table refresh.
        repNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getReportingFiName(cellData.getValue())));
        repTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getReportingFiTIN(cellData.getValue())));
        repCatColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getReportingFiCategory(cellData.getValue())));
    }

    /**
     * The IN list button is enabled only while both the IN field and the issued-by field are
     * empty, or while the IN field shows the "Edit..." placeholder. For example, typing "123" into
     * the IN field disables it.
     */
    private void checkReportingFiInButton() {
        if ((isNullOrEmpty(reportingFI_IN_TF) && isNullOrEmpty(reportingFI_IN_issuedByTF))//
            || reportingFI_IN_TF.getText().startsWith("Edit")) {
            showGeneralTinBut.setDisable(false);
        } else {
            showGeneralTinBut.setDisable(true);
        }
    }

    /**
     * Clears the form, including furtherNames and furtherIns, then copies the party into the
     * fields. A null party leaves the form empty and labels the button "ADD TO LIST". Because each
     * field write runs handleChange, unsavedChanges is reset at the end.
     */
    private void showReportingFI(final CorrectableOrganisationPartyType repFi) {
        clearReportingFIWithoutList();
        if (Objects.nonNull(repFi)) {
            // The organisation type is selected before the filer category, because its listener
            // clears and refills the filer items.
            orgaTypeCombo.getSelectionModel().select(repFi.getInternalType());
            final List<NameOrganisationType> nameList = repFi.getName();
            if (Objects.nonNull(nameList) && !nameList.isEmpty()) {
                if (nameList.size() > 1) {
                    // Nulls are skipped. For names [A, B, C], the field shows A, furtherNames
                    // becomes [B, C], and the tooltip ends with "B, C".
                    nameList.subList(1, nameList.size()).stream().filter(Objects::nonNull).forEach(furtherNames::add);
                    fiNameTF.setTooltip(new Tooltip("Further names of this entry (kept when it is updated): " + furtherNames.stream().map(NameOrganisationType::getValue).collect(Collectors.joining(", "))));
                }
                final NameOrganisationType name = nameList.get(0);
                if (Objects.nonNull(name)) {
                    setTextInputControlSave(name.getValue(), fiNameTF);
                    nameTypeCombo.getSelectionModel().select(name.getNameType());
                }
            }
            setCountryCode(reportingFIResCountryCd_TF, repFi.getResCountryCode());

            final List<TINType> inList = repFi.getTIN();
            if (Objects.nonNull(inList) && !inList.isEmpty()) {
                if (Objects.nonNull(inList.get(0))) {
                    setTextInputControlSave(inList.get(0).getValue(), reportingFI_IN_TF);
                    setCountryCode(reportingFI_IN_issuedByTF, inList.get(0).getIssuedBy());
                }
                if (inList.size() > 1) {
                    inList.subList(1, inList.size()).stream().filter(Objects::nonNull).forEach(furtherIns::add);
                    // Each further IN is listed as its value, followed by the issuing country's
                    // code value in parentheses when one is set.
                    reportingFI_IN_TF.setTooltip(new Tooltip("Further INs of this entry (kept when it is updated): " //
                        + furtherIns.stream().map(t -> t.getValue() + (Objects.nonNull(t.getIssuedBy()) ? " (" + t.getIssuedBy().value() + ")" : "")).collect(Collectors.joining(", "))));
                }
            }

            List<AddressType> addList = repFi.getAddress();
            // Every address's content is scanned by element local name. When several addresses
            // carry a CountryCode or AddressFree element, the last one wins. An AddressFix value
            // goes to the address popover presenter.
            if (addList != null && addList.size() > 0) {
                Iterator<AddressType> iterator = addList.iterator();
                while (iterator.hasNext()) {
                    final AddressType addr = iterator.next();
                    List<JAXBElement<?>> elements = addr.getContent();

                    for (final JAXBElement<?> jaxbElement : elements) {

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

            final DocSpecType docSpec = repFi.getDocSpec();
            if (Objects.nonNull(docSpec)) {
                setTextInputControlSave(docSpec.getDocRefId(), documentReferenceIDTF);
                setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocumentReferenceIDTF);
            }

            // Selected after orgaTypeCombo so that the refilled filer items already contain this
            // value.
            filerTypeCombo.getSelectionModel().select(repFi.getFilerCategory());

            // The popover buttons are styled from the presenter state that was just loaded above.
            setButtonStyleClass(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter());
            setButtonStyleClass(showGeneralTinBut, (Validateable) generalInView.getPresenter());

            addRepFIButton.setText("UPDATE");
            handleChange();
            // handleChange leaves the add button reset with false, and this later call resets it
            // with true.
            resetAddButton(addRepFIButton, "add-button-med", true);
        } else {
            handleChange();
            addRepFIButton.setText("ADD TO LIST");
        }
        // The field writes above went through handleChange, which set the flag, so it is reset
        // here.
        unsavedChanges = false;
    }

    /**
     * Replaces everything: clearForm empties both the form and the table before the new rows are
     * added. A null list just leaves the table empty.
     */
    public void setPeportingFIs(final List<CorrectableOrganisationPartyType> repFIsList) {

        clearForm();
        if (Objects.nonNull(repFIsList)) {
            repFIsTable.getItems().addAll(repFIsList);
        }
    }

    /**
     * Appends only the rows not already in the table, judged by equals. A duplicate inside
     * repFIsList is added once. Unlike setPeportingFIs, the list must not be null.
     */
    public void addOnlyMissingPeportingFIs(final List<CorrectableOrganisationPartyType> repFIsList) {

        final ObservableList<CorrectableOrganisationPartyType> existingRepFIs = repFIsTable.getItems();
        for (final CorrectableOrganisationPartyType toAdd : repFIsList) {
            if (!existingRepFIs.contains(toAdd)) {
                existingRepFIs.add(toAdd);
            }
        }
    }

    /**
     * The add button is enabled only while some input holds data. The image is ok when the form is
     * valid, nok when it has data but is invalid, and empty otherwise. isReportingFiValid also
     * writes the error text, and that text is cleared when there is no data.
     */
    public void handleChange() {
        addRepFIButton.setDisable(!reportingFiContainsData());
        if (isReportingFiValid()) {
            reportingImageView.setImage(okImage);
        } else if (reportingFiContainsData()) {
            reportingImageView.setImage(nokImage);
        } else {
            reportingImageView.setImage(null);
        }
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
     * Clears the form before the selection, so the selection listener then runs
     * showReportingFI(null), which sets the "ADD TO LIST" label.
     */
    @FXML
    private void clearWithSelection() {
        clearReportingFIWithoutList();
        final int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            repFIsTable.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    /**
     * A party still referenced by account holder, NIL or pool report data, as reported by the
     * manager's CW presenter, is kept and only a notification is shown.
     */
    private void handleRemoveReportFiClick(final CorrectableOrganisationPartyType party) {

        if (Objects.nonNull(party)) {
            if (!manager.getCwPresenter().isCorrectableOrganisationPartyTypeInUse(party)) {
                ContextMenuRows.removeItem(repFIsTable.getItems(), party);
            } else {
                manager.showNotification("Correctable Organisation in use", //
                    "Cannot remove " + party.getInternalType() + ", if account holder, NIL or pool report data exist.\nClear according report data first.", false);
            }
        }
    }

    /**
     * Builds a new party from the form. The INs of the TIN list popover, or else the form IN, come
     * first, followed by each furtherIns entry not already among them. furtherNames are appended
     * after the form name.
     */
    private CorrectableOrganisationPartyType getReportingFI() {

        final ArrayList<String> errors = new ArrayList<>();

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
        // An issued-by value that cannot be parsed is only logged, so the IN is created with a
        // null issuer.
        try {
            issuedCountryCd = CountryCodeType.fromValue(inIssuedBy);
        } catch (IllegalArgumentException aex) {
            logger.debug("No valid issued by country code: " + inIssuedBy + " for in: " + reportingFI_TIN);
        }

        inList = new ArrayList<>();
        // INs from the TIN list popover. While it holds any, the IN field only shows the "Edit IN
        // List" placeholder, so the field is read only when the popover is empty.
        for (final ch.section11.tr.fatcaxml2.TINType tin : fatca2Helper.getTinListFromView(generalInView)) {
            inList.add(cwUtils.createTINType(tin.getValue(), tin.getIssuedBy()));
        }
        if (inList.isEmpty()) {
            final TINType inT = cwUtils.createTINType(reportingFI_TIN, issuedCountryCd);
            inList.add(inT);
        }

        // For example, if the popover already yields IN "X" and furtherIns holds an equal "X" and
        // a "Y", only "Y" is added.
        for (final TINType further : furtherIns) {
            if (!inList.contains(further)) {
                inList.add(further);
            }
        }

        // Country code:
        try {
            // Unparseable text, including an empty field, leaves addressCountryCd null. The
            // collected errors are not used for the result.
            addressCountryCd = CountryCodeType.fromValue(reportingFICountryCd_TF.getText());
        } catch (IllegalArgumentException aex) {
            logger.debug("Not a valid address country code: " + reportingFICountryCd_TF.getText());
            errors.add("Not a valid address country code: " + reportingFICountryCd_TF.getText());
        }
        // The residence country is optional: an empty field stays null without a log entry.
        if (Objects.nonNull(reportingFIResCountryCd_TF.getText()) && !(reportingFIResCountryCd_TF.getText().isEmpty())) {
            try {
                residenceCountryCd = CountryCodeType.fromValue(reportingFIResCountryCd_TF.getText());
            } catch (IllegalArgumentException aex) {
                logger.debug("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText(), aex);
                errors.add("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText());
            }
        }

        freeAddress = addressTF.getText();
        fixAddress = fatca2Helper.getFixAddressFromView(generalAddressView);

        docRefID = documentReferenceIDTF.getText();
        corrDocRefId = corrDocumentReferenceIDTF.getText();
        final OECDNameTypeEnumType nameType = nameTypeCombo.getSelectionModel().getSelectedItem();
        final FatcaFilerCategoryEnumType filerType = filerTypeCombo.getSelectionModel().getSelectedItem();

        final CorrectableOrganisationPartyType corOrga = cwUtils.createCorrectableOrganisationPartyType(//
            name, residenceCountryCd, inList, freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefId, null, filerType, nameType);
        // Further names follow the first name that the factory created from the form.
        corOrga.getName().addAll(furtherNames);
        corOrga.setInternalType(orgaTypeCombo.getValue());
        return corOrga;
    }

    @FXML
    private void handleAddReportingFI() {
        insertOrUpdate(false, null);
    }

    /**
     * Adds or updates a row from the form. isAutoSave is true only when called from the row-change
     * prompt, where oldValue is the row being left.
     */
    private void insertOrUpdate(final boolean isAutoSave, final CorrectableOrganisationPartyType oldValue) {
        if (!isReportingFiValid()) {
            // The error text was already written to detailsArea by isReportingFiValid, so it is
            // only prefixed here. The extra dialog appears only for the auto-save from the
            // selection prompt.
            String reasons = detailsArea.getText();
            logger.error(reasons);
            detailsArea.setText("The entry was not applied:\n" + reasons);
            if (isAutoSave) {
                manager.showError("Changes not applied", reasons, "The reporting FI was not updated", "OK");
            }
            return;
        }
        final CorrectableOrganisationPartyType repFI = getReportingFI();

        if (!isAutoSave) {
            // The flag is reset before clearSelection, so the selection listener that it fires
            // does not prompt again.
            unsavedChanges = false;
            int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
            if (selectedIndex >= 0) {
                // The selected party object is overwritten in place, so the table keeps the same
                // instance. refresh is needed because its cells do not observe those field
                // changes.
                cwUtils.overWriteCorrectableOrganisationPartyType(repFIsTable.getSelectionModel().getSelectedItem(), repFI);
                repFIsTable.refresh();
            } else {
                repFIsTable.getItems().add(repFI);
            }
            repFIsTable.getSelectionModel().clearSelection();
            clearReportingFIWithoutList();
        } else {
            // The auto-save writes into oldValue only if it is still in the table. Selection and
            // form are left alone, because the listener loads the new row next.
            final int i = repFIsTable.getItems().indexOf(oldValue);
            if (i >= 0) {
                cwUtils.overWriteCorrectableOrganisationPartyType(oldValue, repFI);
                repFIsTable.refresh();
            }
        }
    }

    @FXML
    private void handleDocRefUpdateClick() {
        // A DocRefID is generated from the tax year and the IN field text, but only for
        // REPORTING_FI with a non-empty IN field. Otherwise a warning is shown.
        if (CorrectOrgaTypeEnum.REPORTING_FI.equals(orgaTypeCombo.getValue()) && !reportingFI_IN_TF.getText().isEmpty()) {// Limited to REPORTING_FI only
                                                                                                                        // for manual input
            documentReferenceIDTF.setText(cwUtils.generateDocRefId(taxYear(), reportingFI_IN_TF.getText()));
        } else {
            manager.showWarning("Cannot generate a valid DocRefID",//
                "The element must be of type REPORTING FI and GIIN/TIN needs to be set",//
                "TIN/GIIN not set!\nPlease enter a valid reporting FI GIIN/TIN", "OK");
        }
        repFIsTable.refresh();
    }

    /**
     * Only the TIN button gets this treatment. While the IN list popover holds data, the single IN
     * fields are locked and the IN field shows the "Edit IN List" placeholder. When the popover is
     * empty, the fields are unlocked and the placeholder is removed, while any other text is kept.
     */
    @Override
    protected void setButtonStyleClassManaged(final Button button, final Validateable validator) {
        if (button == showGeneralTinBut) {

            if (validator.containsData()) {
                reportingFI_IN_TF.setEditable(false);
                reportingFI_IN_issuedByTF.setEditable(false);
                // Setting the placeholder fires the IN field listener, which keeps the IN list
                // button enabled because the text starts with "Edit".
                reportingFI_IN_TF.setText("Edit IN List");
                reportingFI_IN_issuedByTF.clear();
                showGeneralTinBut.setText("Edit IN List");
            } else {
                reportingFI_IN_TF.setEditable(true);
                reportingFI_IN_issuedByTF.setEditable(true);
                showGeneralTinBut.setText("IN List");
                if (reportingFI_IN_TF.getText().startsWith("Edit IN List")) {
                    reportingFI_IN_TF.clear();
                }
            }
        }
    }

    /**
     * The form is valid when it has a name, a free address or a fix address that has data and is
     * valid, and a non-empty valid address country code, and when the residence code passes
     * isValidCountryCode. As a side effect, it writes the joined errors to detailsArea, or clears
     * it when valid.
     */
    private boolean isReportingFiValid() {
        final ArrayList<String> errors = new ArrayList<>();
        boolean retVal = true;
        if (isNullOrEmpty(fiNameTF)) {
            retVal = false;
            errors.add("Missing mandatory field: Name of Filer.");
        }
        if (isNullOrEmpty(addressTF) //
            && (!((Validateable) generalAddressView.getPresenter()).containsData()//
            || !((Validateable) generalAddressView.getPresenter()).isValid(null))) {
            retVal = false;
            errors.add("Missing mandatory field: Free or Fix Address");
        }
        if (!isValidCountryCode(reportingFICountryCd_TF) || isNullOrEmpty(reportingFICountryCd_TF)) {
            retVal = false;
            errors.add("Address Country Code empty or not valid: " + getCountryCode(reportingFICountryCd_TF));
        }
        // Unlike the address country, the residence country is checked only through
        // isValidCountryCode, with no emptiness test.
        if (!isValidCountryCode(reportingFIResCountryCd_TF)) {
            retVal = false;
            errors.add("Residence Country Code not valid: " + getCountryCode(reportingFIResCountryCd_TF));
        }
        if (!retVal) {
            detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
        } else {
            detailsArea.clear();
        }
        return retVal;
    }

    /**
     * True if any text field, either popover or any combo box holds data.
     */
    private boolean reportingFiContainsData() {
        return (atLeastOneTextFieldContainsData()//
            || ((Validateable) generalAddressView.getPresenter()).containsData()//
            || ((Validateable) generalInView.getPresenter()).containsData()//
            || atLeastOneComboBoxIsSelected());
    }

    /**
     * Resets the form, both popovers and the further lists while leaving the table rows untouched.
     * Each cleared field may run handleChange through its listener.
     */
    private void clearReportingFIWithoutList() {
        ((AddressPresenter) generalAddressView.getPresenter()).clearForm();
        ((TinPresenter) generalInView.getPresenter()).clearForm();
        resetButtonStyle(showGeneralAddressBut);
        resetButtonStyle(showGeneralTinBut);

        fiNameTF.clear();
        reportingFIResCountryCd_TF.clear();
        nameTypeCombo.getSelectionModel().clearSelection();
        filerTypeCombo.getSelectionModel().clearSelection();
        // With a null value, the organisation type listener skips refilling, so the filer items
        // stay as they were.
        orgaTypeCombo.getSelectionModel().clearSelection();

        reportingFI_IN_TF.clear();
        reportingFI_IN_TF.setEditable(true);
        reportingFI_IN_issuedByTF.clear();

        addressTF.clear();

        reportingFICountryCd_TF.clear();
        resetAddButton(addRepFIButton, "add-button-med", true);
        documentReferenceIDTF.clear();
        corrDocumentReferenceIDTF.clear();
        reportingImageView.setImage(null);
        furtherNames.clear();
        furtherIns.clear();
        fiNameTF.setTooltip(null);
        reportingFI_IN_TF.setTooltip(null);
    }

    /**
     * True whenever the table has any row. No IN value is inspected.
     */
    public boolean isINSet() {
        return !(repFIsTable.getItems().isEmpty());
    }

    @Override
    public List<CorrectableOrganisationPartyType> getFindingRows() {
        // This is a read-only view over the table items, so later table changes are visible
        // through it.
        return Collections.unmodifiableList(repFIsTable.getItems());
    }

    @Override
    public boolean selectFindingRow(final CorrectableOrganisationPartyType row) {
        return TableRows.select(repFIsTable, row);
    }

    @Override
    public boolean containsData() {
        // Always false, whatever the table holds.
        return false;
    }

    /**
     * Validates each non-null row as a sponsor when its internal type is SPONSOR, and as a
     * reporting FI otherwise. It passes the size of errors before validation so that the count
     * starts from there. A null errors list is replaced by a local one.
     */
    @Override
    public boolean isValid(List<String> errors) {
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        final int start = errors.size();
        for (final CorrectableOrganisationPartyType party : repFIsTable.getItems()) {
            if (Objects.isNull(party)) {
                continue;
            } else if (CorrectOrgaTypeEnum.SPONSOR.equals(party.getInternalType())) {
                cwValidator().validateSponsor(party, errors);
            } else {
                cwValidator().validateReportingFI(party, errors);
            }
        }
        return AbstractBaseValidator.countErrors(errors, start) == 0;
    }

    @Override
    public void setCloseButtonListener(final EventHandler<ActionEvent> eventHandler) {
        // Do nothing
    }

    @FXML
    private void handleClearFormClick() {
        // Clearing is refused as soon as any row is still referenced by report data. Otherwise the
        // user must confirm first.
        final boolean containsData = repFIsTable.getItems().stream().anyMatch(party -> manager.getCwPresenter().isCorrectableOrganisationPartyTypeInUse(party));
        if (containsData) {
            manager.showNotification("Existing Account Holder", //
                "Cannot remove reporting FIs, if account holder or NIL report data exist.\nClear account holder data first.", false);
        } else {
            if (manager.showConfirmation("Please confirm", "All existing reporting FIs will be removed.", "Remove all Reporting FIs", "OK")) {
                clearForm();
            }
        }
    }

    /**
     * Clears the form and then removes every table row.
     */
    @Override
    public void clearForm() {
        clearReportingFIWithoutList();
        if (Objects.nonNull(repFIsTable.getItems())) {
            repFIsTable.getItems().clear();
        }
    }

    /**
     * Uses the presenter's current tax year.
     */
    public void resetAllDocRefIDs(final boolean overwriteExisting) {
        resetAllDocRefIDs(overwriteExisting, taxYear());
    }

    public void resetAllDocRefIDs(final boolean overwriteExisting, final String taxYear) {
        final ObjectFactory oF = new ObjectFactory();
        // First gives every row without a DocSpec an empty one, so the second pass can set
        // DocRefIds on it.
        repFIsTable.getItems().stream().filter(a -> Objects.isNull(a.getDocSpec())).forEach(a -> a.setDocSpec(oF.createDocSpecType()));
        // Only REPORTING_FI rows with a TIN get a generated DocRefId. With overwriteExisting
        // false, a row that already has a DocRefId keeps it, and only empty ones are filled.
        repFIsTable.getItems()//
            .stream().filter(a -> Objects.nonNull(a)//
            && Objects.nonNull(a.getDocSpec())//
            && CorrectOrgaTypeEnum.REPORTING_FI.equals(a.getInternalType())//
            && !isNullOrEmpty(cwUtils.getReportingFiTIN(a))//
            && (overwriteExisting//
            || isNullOrEmpty(a.getDocSpec().getDocRefId())))//
            .forEach(a -> a.getDocSpec().setDocRefId(cwUtils.generateDocRefId(taxYear, cwUtils.getReportingFiTIN(a))));
        // The selected row is reloaded so the form shows the new IDs. Any unsaved form edits are
        // discarded by that reload.
        if (!repFIsTable.getSelectionModel().isEmpty()) {
            showReportingFI(repFIsTable.getSelectionModel().getSelectedItem());
        }
    }

    /**
     * Returns a snapshot copy, unlike the live view from getFindingRows.
     */
    public List<CorrectableOrganisationPartyType> getReportingFIsList() {
        final List<CorrectableOrganisationPartyType> list = new ArrayList<>();
        for (final CorrectableOrganisationPartyType aRep : repFIsTable.getItems()) {
            list.add(aRep);
        }
        return list;
    }

    /**
     * The type must be non-null because type.equals is called. Null rows are skipped.
     */
    public List<CorrectableOrganisationPartyType> getReportingFIsList(final CorrectOrgaTypeEnum type) {
        final List<CorrectableOrganisationPartyType> list = new ArrayList<>();
        repFIsTable.getItems().stream().filter(c -> Objects.nonNull(c) && type.equals(c.getInternalType())).forEach(a -> list.add(a));
        return list;
    }

    public int getNumberOfReportingFIs() {
        // Returns 0 while the table has not yet been injected.
        if (Objects.nonNull(repFIsTable)) {
            return repFIsTable.getItems().size();
        }
        return 0;
    }

    /**
     * Same as addOnlyMissingPeportingFIs, except that a null list is ignored.
     */
    public void addPeportingFIs(ArrayList<CorrectableOrganisationPartyType> repFIs) {
        if (Objects.nonNull(repFIs)) {
            for (final CorrectableOrganisationPartyType newRepFI : repFIs) {
                if (!repFIsTable.getItems().contains(newRepFI)) {
                    repFIsTable.getItems().add(newRepFI);
                }
            }
        }
    }

    @FXML
    private void handleReportingFIFixAddressPopOver() {

        // When the popover window closes, the handler restyles the address button from its
        // presenter and runs handleChange, so the status image and add button follow the popover
        // edits.
        final EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter(), this, CwRepFiPresenter::handleChange);

        showPopOver(generalAddressView, "Reporting FI Fix Address", showGeneralAddressBut, PopOver.ArrowLocation.RIGHT_CENTER, eve);
    }

    @FXML
    private void handleReportingFFTINPopOver() {

        // Same as the address popover. Restyling the TIN button may switch the IN field to or from
        // its placeholder.
        final EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralTinBut, (Validateable) generalInView.getPresenter(), this, CwRepFiPresenter::handleChange);

        showPopOver(generalInView, "Reporting FI TIN List", showGeneralTinBut, PopOver.ArrowLocation.RIGHT_CENTER, eve);
    }
}
