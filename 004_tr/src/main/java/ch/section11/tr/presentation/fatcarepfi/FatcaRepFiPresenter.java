/*
 * Keeps a table of reporting organisations (reporting FI or sponsor) and one edit form for them,
 * built as a JavaFX presenter. initialize must run first: it creates the fix-address and TIN-list
 * sub-views, the search dialog and every listener, and the listeners read those sub-views. Each
 * field change goes through handleChange, which recomputes the status icon, the add button and the
 * shared unsavedChanges flag. Selecting a row loads it into the form with showReportingFI, after
 * offering to save pending edits. The add button builds a new object with getReportingFI and
 * either overwrites the selected row in place or appends it. DocRefIDs are generated for one entry
 * from the form, or for the whole table by resetAllDocRefIDs.
 */
package ch.section11.tr.presentation.fatcarepfi;

import ch.section11.tr.Validateable;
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
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.repfisearch.RepFiSearchPresenter;
import ch.section11.tr.presentation.repfisearch.RepFiSearchView;
import ch.section11.tr.presentation.tin.TinPresenter;
import ch.section11.tr.presentation.tin.TinView;
import ch.section11.tr.util.GIINValidator;

import com.neovisionaries.i18n.CountryCode;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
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

import javax.inject.Inject;
import javax.xml.bind.JAXBElement;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FatcaRepFiPresenter extends AbstractForm8966Presenter {
	final static Logger logger = LoggerFactory.getLogger(FatcaRepFiPresenter.class);

	@Inject
	Form8966Configuration config;

	/**
	 * Search dialog content, created once in initialize and reused for every search; dialogStage
	 * is the window it is shown in.
	 */
	private RepFiSearchView searchView;
	private Stage dialogStage;

	@FXML
	private ImageView reportingImageView;
	@FXML
	private Button addRepFIButton;
	@FXML
	private TextArea detailsArea;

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
	 * Holds the structured (fix) address while it is edited; getReportingFI reads it back and
	 * clearReportingFIWithoutList empties it.
	 */
	private AddressView generalAddressView;

	/**
	 * Holds the IN list when an organisation has more than one IN; a single IN is edited in
	 * reportingFI_IN_TF and reportingFI_IN_issuedByTF instead.
	 */
	private TinView generalInView;

	@FXML
	private Button showGeneralTinBut;
	@FXML
	private Button showGeneralAddressBut;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The sub-views are built before addListener runs, because every listener ends in
		// handleChange, and that reads both sub-view presenters through reportingFiContainsData.
		this.generalAddressView = new AddressView();
		((AddressPresenter) generalAddressView.getPresenter()).setCloseButtonListener(eventHandler);

		this.generalInView = new TinView();
		((TinPresenter) generalInView.getPresenter()).setCloseButtonListener(eventHandler);
		((TinPresenter) generalInView.getPresenter()).setUsTinMode(false);

		// The three country fields offer every CountryCodeType value as an autocompletion
		// suggestion.
		TextFields.bindAutoCompletion(reportingFIResCountryCd_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(reportingFICountryCd_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(reportingFI_IN_issuedByTF, CountryCodeType.values());

		// REPORTING_FI is preselected before addListener attaches the orga-type listener, so this
		// first selection triggers neither a refill nor handleChange.
		orgaTypeCombo.getItems().addAll(CorrectOrgaTypeEnum.values());
		orgaTypeCombo.getSelectionModel().select(CorrectOrgaTypeEnum.REPORTING_FI);
		// The default filer categories are the ones that match the preselected REPORTING_FI; the
		// orga-type listener swaps them later.
		fatca2Helper.fillFilerCategoryCombox(filerTypeCombo);
		fatca2Helper.fillNameTypeCombo(nameTypeCombo);
		popover = createPopOver();

		// init dialog box for or reporting FI
		searchView = new RepFiSearchView();
		// The window-modal stage is owned by the manager's stage, so while it is open it blocks
		// only that window; the search presenter is handed this stage.
		dialogStage = new Stage();
		dialogStage.setTitle("Reporting FI Search");
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initOwner(manager.getStage());
		RepFiSearchPresenter searchPresenter = (RepFiSearchPresenter) searchView.getPresenter();
		searchPresenter.setDialogStage(dialogStage);
		dialogStage.setScene(new Scene(searchView.getView()));

		addListener();
	}

	private void addListener() {
		// mandatory field not empty
		fiNameTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});

		// The case-insensitive comparison skips changes that only alter letter case. An empty
		// value or the "Edit" placeholder puts the background back to neutral. The TIN-list button
		// is then re-evaluated, since its state depends on this field.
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

		reportingFICountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			// setText with the upper-cased text fires this listener again. In that nested call the
			// new text equals the old one ignoring case, so the block is skipped and only
			// handleChange runs, which stops the recursion. Example: typing "ch" leads to a second
			// call with old "ch" and new "CH".
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				// change all Strings to Upper letters
				reportingFICountryCd_TF.setText(newValue.toUpperCase());

				// valid country ID ?
				if (isValidCountryCode(reportingFICountryCd_TF)) {
					reportingFICountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
					detailsArea.clear();
				} else {
					// The error text shown here is usually replaced right after, because
					// handleChange leads to isReportingFiValid, which rewrites detailsArea.
					reportingFICountryCd_TF.setStyle("-fx-background-color: #DB5427");
					detailsArea.setText(newValue + " is not a valid ISO country code.");
				}
			}
			handleChange();
		});

		reportingFIResCountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				// change all Strings to Upper letters
				reportingFIResCountryCd_TF.setText(newValue.toUpperCase());

				// valid country ID ?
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

		// Besides the country check, this field also re-evaluates the TIN-list button, because
		// checkReportingFiInButton looks at both IN fields.
		reportingFI_IN_issuedByTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				// change all Strings to Upper letters
				reportingFI_IN_issuedByTF.setText(newValue.toUpperCase());

				// valid country ID ?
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

		documentReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});

		corrDocumentReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});

		nameTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});

		// ORGA Type
		orgaTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
			// change selection list for filer category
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

		// On leaving a row with pending edits, a confirmed save goes through insertOrUpdate(true,
		// oldValue), which overwrites the row being left without touching the selection. Without
		// confirmation the edits are lost, because showReportingFI clears the form. A null
		// newValue (cleared selection) resets the form.
		repFIsTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			// unsaved changes ?
			if (unsavedChanges) {
				Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
				dialog.setTitle("Please confirm");
				dialog.setHeaderText("Unsaved Changes");
				dialog.setContentText("Do you want to apply your changes?");
				Optional<ButtonType> result = dialog.showAndWait();
				if (result.get() == ButtonType.OK) {
					insertOrUpdate(true, oldValue);
				}
			}
			showReportingFI(newValue);
		});

		// add context menu to table
		repFIsTable.setRowFactory(tableView -> {
			final TableRow<CorrectableReportOrganisationType> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(event -> {
				handleRemoveReportFiClick();
			});
			contextMenu.getItems().add(removeMenuItem);
			row.setContextMenu(contextMenu);
			return row;
		});

		// add cell value factory to table
		repNameColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(fatca2Utils.getReportingFiName(cellData.getValue())));
		repTinColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(fatca2Utils.getReportingFiTIN(cellData.getValue())));
		repCatColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(fatca2Utils.getReportingFiCategory(cellData.getValue())));
	}

	/**
	 * The TIN-list button is enabled when both IN fields are empty, or when the IN field shows the
	 * "Edit" placeholder, meaning the list already holds data. Once a single IN or issuer is
	 * typed, it is disabled, so a single IN and a list are not used together. Example: IN "123"
	 * with empty issuer disables it.
	 */
	private void checkReportingFiInButton() {
		if ((isNullOrEmpty(reportingFI_IN_TF) && isNullOrEmpty(reportingFI_IN_issuedByTF))
				|| reportingFI_IN_TF.getText().startsWith("Edit")) {
			showGeneralTinBut.setDisable(false);
		} else {
			showGeneralTinBut.setDisable(true);
		}
	}

	/**
	 * shows details of selected reporting FI
	 *
	 * @param repFi the reporting FI to show, or null to reset the form
	 */
	private void showReportingFI(CorrectableReportOrganisationType repFi) {
		// Clearing first ensures that fields absent from repFi do not keep the previous entry's
		// values.
		clearReportingFIWithoutList();

		if (Objects.nonNull(repFi)) {
			// The orga type is selected first. Its listener refills the filer categories, so the
			// filer category selected further down is looked up in the matching list.
			orgaTypeCombo.getSelectionModel().select(repFi.getInternalType());

			// NAME
			List<NameOrganisationType> nameList = repFi.getName();
			if (Objects.nonNull(nameList) && !nameList.isEmpty()) {
				// Only the first name is shown and edited; the others are just logged.
				if (nameList.size() > 1) {
					logger.error(
							"TRSuite can handle only XML-Files with one names element. This documents contains: "
									+ nameList.size());
				}
				NameOrganisationType name = nameList.get(0);
				if (Objects.nonNull(name)) {
					setTextInputControlSave(name.getValue(), fiNameTF);
					nameTypeCombo.getSelectionModel().select(name.getNameType());
				}
			}

			// residence country
			setCountryCode(reportingFIResCountryCd_TF, repFi.getResCountryCode());
			// TIN
			List<TINType> inList = repFi.getTIN();
			if (Objects.nonNull(inList) && !inList.isEmpty()) {
				// if only one TIN show it in main view
				if (inList.size() == 1) {
					if (Objects.nonNull(inList.get(0))) {
						setTextInputControlSave(inList.get(0).getValue(), reportingFI_IN_TF);
						setCountryCode(reportingFI_IN_issuedByTF, inList.get(0).getIssuedBy());
					}
				} else {
					// else show in generalInView
					((TinPresenter) generalInView.getPresenter()).setTinList(inList);
				}
			}

			// Address

			List<AddressType> addList = repFi.getAddress();
			// Elements are matched by their XML local name. With several addresses the loop
			// overwrites the fields, so the last address's country code and free text are the ones
			// shown.
			if (addList != null && addList.size() > 0) {
				for (Iterator<AddressType> iterator = addList.iterator(); iterator.hasNext();) {
					AddressType addr = iterator.next();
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
							// address fix is stored in general address view
							((AddressPresenter) generalAddressView.getPresenter())
									.setAddress((AddressFixType) jaxbElement.getValue());
						}
					}
				}
			}
			DocSpecType docSpec = repFi.getDocSpec();
			if (Objects.nonNull(docSpec)) {
				setTextInputControlSave(docSpec.getDocRefId(), documentReferenceIDTF);
				setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocumentReferenceIDTF);
			}

			// The orga type was set earlier, so this value is found in the refilled category list.
			filerTypeCombo.getSelectionModel().select(repFi.getFilerCategory());

			setButtonStyleClass(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter());
			setButtonStyleClass(showGeneralTinBut, (Validateable) generalInView.getPresenter());

			// "UPDATE" signals that the add button will overwrite the selected row rather than
			// append.
			addRepFIButton.setText("UPDATE");
			handleChange();
			resetAddButton(addRepFIButton, "add-button-med", true);
		} else {
			// might be a reset due to unsaved change --> now new entry selected
			handleChange();
			addRepFIButton.setText("ADD TO LIST");
		}
		// Loading fires handleChange, which marks the form as changed whenever it holds data. The
		// loaded values are not user edits, so the flag is reset last.
		unsavedChanges = false;
	}

	/**
	 * replaces the form and the reporting FI list with the given reporting FIs
	 */
	public void setPeportingFIs(List<CorrectableReportOrganisationType> repFIsList) {
		// clearForm empties both the edit form and the table. A null list therefore leaves an
		// empty table.
		clearForm();

		if (Objects.nonNull(repFIsList)) {
			repFIsTable.getItems().addAll(repFIsList);
		}
	}

	/**
	 * repFIsList must not be null. Presence is tested with contains, so equality follows the
	 * element type's equals; a duplicate inside repFIsList is added once, because each addition
	 * joins existingRepFIs.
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
	 * Three icon states: valid, data present but invalid, and no data. The add button is enabled
	 * as soon as any data is present, valid or not.
	 */
	private void setImage() {
		// triggers also the add financial instilation button
		addRepFIButton.setDisable(!reportingFiContainsData());
		if (isReportingFiValid()) {
			reportingImageView.setImage(okImage);
		} else if (reportingFiContainsData()) {
			reportingImageView.setImage(nokImage);
		} else {
			reportingImageView.setImage(null);
		}
	}

	/**
	 * Runs on every field or combo change. An empty form clears the error text and the unsaved
	 * flag; any data marks the form as unsaved.
	 */
	public void handleChange() {
		setImage();

		if (!reportingFiContainsData()) {
			detailsArea.clear();
			unsavedChanges = false;
			// set starting point for adding new reporting FI again
			resetAddButton(addRepFIButton, "add-button-med", true);
		} else {
			unsavedChanges = true;
			resetAddButton(addRepFIButton, "add-button-med", false);
		}
	}

	/**
	 * Used as the close callback of the pop-overs. Unlike handleChange, it marks the form unsaved
	 * only when a sub-view reports a change. Closing a pop-over without edits leaves
	 * unsavedChanges as it was.
	 */
	public void handleChangeWithoutUpdate() {
		setImage();

		if (!reportingFiContainsData()) {
			detailsArea.clear();
			unsavedChanges = false;
			// set starting point for adding new reporting FI again
			resetAddButton(addRepFIButton, "add-button-med", true);
		} else if (((AddressPresenter) generalAddressView.getPresenter()).changedProperty().get()
				|| ((TinPresenter) generalInView.getPresenter()).changedProperty().get()) {
			unsavedChanges = true;
			resetAddButton(addRepFIButton, "add-button-med", false);
		}

	}

	@FXML
	private void clearWithSelection() {
		// The fields are cleared before the selection is removed. handleChange resets
		// unsavedChanges during the clear, so the selection listener normally skips its confirm
		// dialog.
		clearReportingFIWithoutList();
		// set selection to null in list
		int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			repFIsTable.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	/**
	 * Called from the "Remove" context menu item.
	 */
	private void handleRemoveReportFiClick() {
		// Removal is refused while the entry is still used by report data; the user is told to
		// clear that data first.
		CorrectableReportOrganisationType party = repFIsTable.getSelectionModel().getSelectedItem();
		if (Objects.nonNull(party)) {
			if (!manager.getForm8966Presenter().isCorrectableReportOrganisationTypeInUse(party)) {
				int idx = repFIsTable.getSelectionModel().getSelectedIndex();
				repFIsTable.getItems().remove(idx);
			} else {
				manager.showNotification("Correctable Organisation in use",
						"Cannot remove " + party.getInternalType()
								+ ", if account holder, NIL or pool report data exist.\nClear according report data first.",
						false);
			}
		}
	}

	/**
	 * Called when the user click the "clear list" button.
	 */
	@FXML
	private void handleReportFIsClearListClick() {
		// Empties only the table. The edit form and the in-use check of handleClearFormClick are
		// not involved.
		repFIsTable.getItems().clear();
	}

	/**
	 * Gets the reporting party
	 */
	private CorrectableReportOrganisationType getReportingFI() {
		// Builds a new object from the form without touching the table. A non-empty IN list from
		// the sub-view takes precedence. Otherwise a non-empty single IN becomes a one-element
		// list; an issuer text that is not a CountryCodeType value is logged and the TIN gets a
		// null issuer. An empty residence field gives null without an error.
		ArrayList<String> errors = new ArrayList<>();

		CountryCodeType residenceCountryCd = null;
		String freeAddress = null;
		AddressFixType fixAddress = null;
		CountryCodeType addressCountryCd = null;
		String docRefID = null;
		String corrDocRefId = null;
		// The form has no field for a correction message reference, so null is passed for it.
		String corrMessageRefId = null;
		String name = fiNameTF.getText();

		// IN (either a list or a single IN)
		List<TINType> inList = fatca2Helper.getTinListFromView(generalInView);

		if (inList == null || inList.size() <= 0) {
			String reportingFI_TIN = reportingFI_IN_TF.getText();
			if (reportingFI_TIN == null || reportingFI_TIN.isEmpty()) {
				// nothing to do here
			} else {
				String inIssuedBy = reportingFI_IN_issuedByTF.getText();
				CountryCodeType issuedCountryCd = null;
				try {
					issuedCountryCd = CountryCodeType.fromValue(inIssuedBy);
				} catch (IllegalArgumentException ex) {
					logger.debug("No valid issued by country code: " + inIssuedBy + " for in: " + reportingFI_TIN);
				}
				inList = new ArrayList<>();
				TINType inT = fatca2Utils.createTINType(reportingFI_TIN, issuedCountryCd);
				inList.add(inT);
			}
		}

		// ADDRESS
		try {
			// An invalid address country code is logged and the value stays null; the object is
			// still built.
			addressCountryCd = CountryCodeType.fromValue(reportingFICountryCd_TF.getText());
		} catch (IllegalArgumentException ex) {
			logger.debug("Not a valid address country code: " + reportingFICountryCd_TF.getText());
			errors.add("Not a valid address country code: " + reportingFICountryCd_TF.getText());
		}

		if (Objects.nonNull(reportingFIResCountryCd_TF.getText()) && !reportingFIResCountryCd_TF.getText().isEmpty()) {
			try {
				residenceCountryCd = CountryCodeType.fromValue(reportingFIResCountryCd_TF.getText());
			} catch (IllegalArgumentException ex) {
				logger.debug("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText(), ex);
				errors.add("Not a valid residence country code: " + reportingFIResCountryCd_TF.getText());
			}
		}
		freeAddress = addressTF.getText();
		fixAddress = fatca2Helper.getFixAddressFromView(generalAddressView);

		docRefID = documentReferenceIDTF.getText();
		corrDocRefId = corrDocumentReferenceIDTF.getText();

		OECDNameTypeEnumType nameType = nameTypeCombo.getSelectionModel().getSelectedItem();
		FatcaFilerCategoryEnumType filerType = filerTypeCombo.getSelectionModel().getSelectedItem();

		CorrectableReportOrganisationType corOrga = fatca2Utils.createCorrectableReportOrganisationType(name,
				residenceCountryCd, inList, freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefId,
				corrMessageRefId, null, filerType, nameType);
		// The internal type is not a factory argument, so it is set on the result afterwards.
		corOrga.setInternalType((CorrectOrgaTypeEnum) orgaTypeCombo.getValue());

		return corOrga;
	}

	/**
	 * Called when the user clicks the "Add" button.
	 */
	@FXML
	private void handleAddReportingFI() {
		// The current selection is passed as oldValue; a null selection means append.
		insertOrUpdate(false,
				(CorrectableReportOrganisationType) repFIsTable.getSelectionModel().getSelectedItem());
	}

	/**
	 * updateSponsor is called with both old and new values before the table changes. The manual
	 * path overwrites the selected row in place, or appends when nothing is selected, then clears
	 * selection and form. The auto-save path overwrites oldValue only while it is still in the
	 * table, and leaves the selection alone because the selection listener is mid-change.
	 */
	private void insertOrUpdate(boolean isAutoSave, CorrectableReportOrganisationType oldValue) {
		CorrectableReportOrganisationType newRepFI = getReportingFI();

		// update?
		manager.getForm8966Presenter().updateSponsor(oldValue, newRepFI);

		if (!isAutoSave) {

			// unsavedChanges is reset before clearSelection below, so the selection listener does
			// not prompt again.
			unsavedChanges = false;
			// update selected reporting FI
			int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
			if (selectedIndex >= 0) {
				fatca2Utils.overWriteCorrectableReportOrganisationType(
						(CorrectableReportOrganisationType) repFIsTable.getSelectionModel().getSelectedItem(),
						newRepFI);
				// workaround to force a tableview refresh; do not remove
				repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE);
			} else {
				// or add as new element
				repFIsTable.getItems().add(newRepFI);
			}
			repFIsTable.getSelectionModel().clearSelection();
			clearReportingFIWithoutList();
		} else {
			int i = repFIsTable.getItems().indexOf(oldValue);
			if (i >= 0) {
				fatca2Utils.overWriteCorrectableReportOrganisationType(oldValue, newRepFI);
				// workaround to force a tableview refresh; do not remove
				repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE);
			}
		}

		// reset changed property in views
		((AddressPresenter) generalAddressView.getPresenter()).changedProperty().set(false);
		((TinPresenter) generalInView.getPresenter()).changedProperty().set(false);
	}

	@FXML
	private void handleDocRefUpdateClick() {
		// A GIIN gives an FI-style ID with a running number when isFI is set (for example counter
		// 5 becomes 6 and is written back), or a plain ID otherwise. A US TIN with a valid address
		// country gives an ID with "SL" and the numeric country code. Anything else, including
		// sponsors, only shows a warning.
		boolean isFI = manager.getForm8966Presenter().isFI();
		String msgRefId = manager.getForm8966Presenter().getMessageRefID();
		currentRunningNumber = manager.getForm8966Presenter().getCurrentRunningNumber();

		if (CorrectOrgaTypeEnum.REPORTING_FI.equals(orgaTypeCombo.getValue())
				&& GIINValidator.checkGIIN(reportingFI_IN_TF.getText())) {
			if (isFI) {
				documentReferenceIDTF.setText(fatca2Utils.generateFIDocRefId(reportingFI_IN_TF.getText(), msgRefId,
						getNextRunningNumberAsString()));
				currentRunningNumber++;
				manager.getForm8966Presenter().setCurrentRunningNumber(currentRunningNumber);
			} else {
				documentReferenceIDTF.setText(fatca2Utils.generateDocRefId(reportingFI_IN_TF.getText()));
			}
		} else if (CorrectOrgaTypeEnum.REPORTING_FI.equals(orgaTypeCombo.getValue())
				&& GIINValidator.check_US_TIN(reportingFI_IN_TF.getText())
				&& isValidCountryCode(reportingFICountryCd_TF) && !reportingFI_IN_TF.getText().trim().isEmpty()) {
			String iso = "";
			try {
				// getNumeric3 returns the three-digit ISO 3166 numeric code. If the lookup fails,
				// iso stays empty and the ID is still generated.
				CountryCode ccISO = CountryCode.getByCodeIgnoreCase(reportingFICountryCd_TF.getText());
				iso = ccISO.getNumeric3();
			} catch (Exception e) {
			}
			documentReferenceIDTF.setText(fatca2Utils.generateDocRefId(reportingFI_IN_TF.getText(), "SL", iso));

		} else {
			manager.showWarning("Error",
					"The element must be of type REPORTING FI and a valid US GIIN or TIN/issued by needs to be set.\nFor Sponsor/Intermediary the ID is generated during export.",
					"Cannot generate a valid DocRefID", "OK");
		}
		// workaround to force a tableview refresh; do not remove
		repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE);

	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		if (button == showGeneralTinBut) {
			if (validator.containsData()) {
				reportingFI_IN_TF.setEditable(false);
				reportingFI_IN_issuedByTF.setEditable(false);
				reportingFI_IN_TF.setText("Edit IN List");
				// keep reportingFI_IN_issuedByTF empty; used to determine if button
				// should be disabled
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
	 * scans the fields if they contain valid data
	 *
	 * @return true if all fields are valid
	 */
	private boolean isReportingFiValid() {
		// Rules: the name is mandatory; either free address text or a fix address that has data
		// and passes isValid; a valid, non-empty address country; and a residence country accepted
		// by isValidCountryCode. setImage calls this on every change, so detailsArea always shows
		// the latest result, joined with line breaks.
		ArrayList<String> errors = new ArrayList<>();
		boolean retVal = true;

		// check mandatory Fields
		if (isNullOrEmpty(fiNameTF)) {
			retVal = false;
			errors.add("Missing mandatory field: Name of Filer.");
		}
		// be aware of either fix or free or "any" address
		if (isNullOrEmpty(addressTF) && (!((Validateable) generalAddressView.getPresenter()).containsData()
				|| !((Validateable) generalAddressView.getPresenter()).isValid(null))) {
			retVal = false;
			errors.add("Missing mandatory field: Free or Fix Address");
		}
		if (!isValidCountryCode(reportingFICountryCd_TF) || isNullOrEmpty(reportingFICountryCd_TF)) {
			retVal = false;
			errors.add("Address Country Code empty or not valid: " + getCountryCode(reportingFICountryCd_TF));
		}
		// optional field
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
	 * checks if textfields, or combo boxes info or address data is set
	 *
	 * @return true if any data is set
	 */
	private boolean reportingFiContainsData() {
		// Any filled text field, sub-view or combo counts as data. This decides whether the add
		// button is enabled and whether the form counts as unsaved.
		return atLeastOneTextFieldContainsData() || ((Validateable) generalAddressView.getPresenter()).containsData()
				|| ((Validateable) generalInView.getPresenter()).containsData() || atLeastOneComboBoxIsSelected();
	}

	/**
	 * clears all user input field in that category, except the reporting FI list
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
		// Clearing the orga type fires its listener with null, so the filer category list keeps
		// its items.
		orgaTypeCombo.getSelectionModel().clearSelection();
		// reportfing FI IN
		reportingFI_IN_TF.clear();
		reportingFI_IN_TF.setEditable(true);
		reportingFI_IN_issuedByTF.clear();
		addressTF.clear();
		reportingFICountryCd_TF.clear();
		resetAddButton(addRepFIButton, "add-button-med", true);

		documentReferenceIDTF.clear();
		corrDocumentReferenceIDTF.clear();
		// The icon is removed at the end, after all handleChange calls fired by the clear.
		reportingImageView.setImage(null);
	}

	public boolean isINSet() {
		// True as soon as the table has any entry, whether or not that entry has an IN.
		return !repFIsTable.getItems().isEmpty();
	}

	// FxMLController interface
	@Override
	public boolean containsData() {
		// This presenter reports no data and is always valid to the generic interface; its own
		// checks run through isReportingFiValid.
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {
		return true;
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// do Nothing
	}

	@FXML
	private void handleClearFormClick() {

		// Clearing is refused while any reporting FI is still used by report data. Otherwise the
		// user must confirm before the whole list is dropped.
		boolean containsData = repFIsTable.getItems().stream()
				.anyMatch(rep -> manager.getForm8966Presenter().isCorrectableReportOrganisationTypeInUse(rep));
		if (containsData) {
			manager.showNotification("Existing Account Holder",
					"Cannot remove reporting FIs, if account holder report data exist.\nClear account holder data first.",
					false);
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
		// Both the edit form and the whole table are emptied, with no in-use check;
		// handleClearFormClick performs that check before calling this.
		clearReportingFIWithoutList();

		if (Objects.nonNull(repFIsTable.getItems())) {
			repFIsTable.getItems().clear();
		}
	}

	@FXML
	private void handleRepFISearchClick() {
		// The dialog receives a snapshot list in table order. showAndWait blocks until it closes,
		// and the returned index is a position in that snapshot. Selecting it fires the selection
		// listener, which may ask to save pending edits.
		logger.debug("handleRepFISearchClick");
		((RepFiSearchPresenter) searchView.getPresenter())
				.setRepFiList(Arrays.asList(repFIsTable.getItems().toArray(new CorrectableReportOrganisationType[repFIsTable.getItems().size()])));
		dialogStage.showAndWait();
		if (((RepFiSearchPresenter) searchView.getPresenter()).isOkClicked()) {
			// get index of found item
			int select = ((RepFiSearchPresenter) searchView.getPresenter()).getSearchIndex();
			if (select >= 0) {
				repFIsTable.getSelectionModel().clearAndSelect(select);
				repFIsTable.getFocusModel().focus(select);
				repFIsTable.scrollTo(select);
			}
		}
	}

	/**
	 * calls resetAllDocRefIDs with default parameter values
	 */
	public void _resetAllDocRefIDs(boolean overwriteExisting) {
		// Non-Finland format with counter 0; the returned counter is dropped.
		resetAllDocRefIDs(overwriteExisting, false, "", 0);
	}

	/**
	 *
	 * @param overwriteExisting
	 * @param finlandID
	 * @param msgRefId
	 * @param intiRunningNumber
	 * @return new running Number
	 */
	public long resetAllDocRefIDs(boolean overwriteExisting, boolean finlandID, String msgRefId, long intiRunningNumber) {
		// Missing DocSpecs are created first. With overwriteExisting every DocRefID is blanked,
		// sponsors included, but only REPORTING_FI entries with a non-blank TIN get new IDs. Both
		// filters run over the same rules, and the count is taken before the lazy iterator assigns
		// IDs. Example: start 10 with three eligible entries gives Finland numbers 10, 11 and 12,
		// and returns 13.
		long replacedIDs = 0;
		long runningNumber = intiRunningNumber;
		ObjectFactory oF = new ObjectFactory();

		// create docSpec if not yet exists
		repFIsTable.getItems().stream().filter(rep -> Objects.isNull(rep.getDocSpec()))
				.forEach(rep -> rep.setDocSpec(oF.createDocSpecType()));

		// delete all IDs if overwrite all is set
		if (overwriteExisting) {
			repFIsTable.getItems().stream().forEach(rep -> rep.getDocSpec().setDocRefId(""));
		}

		// only generate new Ids, if have TINs
		Iterator<CorrectableReportOrganisationType> iti = repFIsTable.getItems().stream().filter(rep -> {
			if (Objects.nonNull(rep) && Objects.nonNull(rep.getDocSpec())
					&& CorrectOrgaTypeEnum.REPORTING_FI.equals(rep.getInternalType())
					&& !isNullOrEmptyOrSpacesOnly(fatca2Utils.getReportingFiTIN(rep))
					&& (overwriteExisting || isNullOrEmpty(rep.getDocSpec().getDocRefId()))) {
				return true;
			}
			return false;
		}).iterator();

		replacedIDs = repFIsTable.getItems().stream().filter(rep -> {
			if (Objects.nonNull(rep) && Objects.nonNull(rep.getDocSpec())
					&& CorrectOrgaTypeEnum.REPORTING_FI.equals(rep.getInternalType())
					&& !isNullOrEmptyOrSpacesOnly(fatca2Utils.getReportingFiTIN(rep))
					&& (overwriteExisting || isNullOrEmpty(rep.getDocSpec().getDocRefId()))) {
				return true;
			}
			return false;
		}).count();

		if (finlandID) {
			while (iti.hasNext()) {
				CorrectableReportOrganisationType rep = iti.next();
				DocSpecType docSpec = rep.getDocSpec();
				docSpec.setDocRefId(
						fatca2Utils.generateFIDocRefId(fatca2Utils.getReportingFiTIN(rep), msgRefId, Long.toString(runningNumber++)));
			}
		} else {
			iti.forEachRemaining(rep ->

			{
				DocSpecType docSpec = rep.getDocSpec();
				docSpec.setDocRefId(fatca2Utils.generateDocRefId(fatca2Utils.getReportingFiTIN(rep)));
			});
		}

		// update view to show change
		if (!repFIsTable.getSelectionModel().isEmpty()) {
			showReportingFI(repFIsTable.getSelectionModel().getSelectedItem());
		}

		return replacedIDs + intiRunningNumber;
	}

	public List<FatcaType> generateNilReportCRSBodyList(FatcaDocTypeIndicEnumType docType, String corrMsgRefID,
			CountryCodeType residenceCountry, CountryCodeType senderCountryCd, String repYear) {
		List<FatcaType> list = new ArrayList<>();
		ObjectFactory objF = new ObjectFactory();
		FatcaType singleFATCA = objF.createFatcaType();
		CorrectableReportOrganisationType reportingFI = null;
		try {
			reportingFI = (CorrectableReportOrganisationType) this.getReportingFIsList().get(0);
			DocSpecType repFIDocSpec = reportingFI.getDocSpec();
			if (Objects.nonNull(repFIDocSpec)) {
				repFIDocSpec.setDocTypeIndic(docType);
			}
			reportingFI.setDocSpec(repFIDocSpec);
		} catch (Exception e) {
			// nothing to do here
		}
		singleFATCA.setReportingFI(reportingFI);

		FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
		singleFATCA.getReportingGroup().add(repGrp);
		list.add(singleFATCA);

		return list;
	}

	/*
	 * get all reporting FIs of the master data view
	 */
	public List<CorrectableReportOrganisationType> getReportingFIsList() {
		// The copy lets callers change the returned list without changing the table.
		List<CorrectableReportOrganisationType> list = new ArrayList<>();
		for (CorrectableReportOrganisationType aRep : repFIsTable.getItems()) {
			list.add(aRep);
		}
		return list;
	}

	/*
	 * get all reporting FIs of the given internal type
	 */
	public List<CorrectableReportOrganisationType> getReportingFIsList(CorrectOrgaTypeEnum type) {
		List<CorrectableReportOrganisationType> list = new ArrayList<>();
		// Null rows and rows of another internal type are skipped.
		repFIsTable.getItems().stream().filter(c -> Objects.nonNull(c) && type.equals(c.getInternalType()))
				.forEach(a -> list.add(a));
		return list;
	}

	public int getNumberOfReportingFIs() {
		// Returns 0 while the table has not yet been injected.
		if (Objects.nonNull(repFIsTable)) {
			return repFIsTable.getItems().size();
		}
		return 0;
	}

	public void addPeportingFIs(ArrayList<CorrectableReportOrganisationType> repFIs) {
		// Works like addOnlyMissingPeportingFIs, but a null list is accepted and ignored.
		if (Objects.nonNull(repFIs)) {
			for (CorrectableReportOrganisationType newRepFI : repFIs) {
				if (!repFIsTable.getItems().contains(newRepFI)) {
					repFIsTable.getItems().add(newRepFI);
				}
			}
		}
	}

	// END FxMLController stuff

	@FXML
	private void handleReportingFIFixAddressPopOver() {
		// The change flag is reset before the pop-over opens, so on close
		// handleChangeWithoutUpdate reacts only to edits made in this session.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter(), this, FatcaRepFiPresenter::handleChangeWithoutUpdate);

		((AddressPresenter) generalAddressView.getPresenter()).changedProperty().set(false);
		showPopOver(generalAddressView, "Reporting FI Fix Address", showGeneralAddressBut, PopOver.ArrowLocation.RIGHT_CENTER,eve);
	}

	@FXML
	private void handleReportingFFTINPopOver() {
		// Same sequence as the address pop-over, for the IN list.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralTinBut, (Validateable) generalInView.getPresenter(), this, FatcaRepFiPresenter::handleChangeWithoutUpdate);

		((TinPresenter) generalInView.getPresenter()).changedProperty().set(false);
		showPopOver(generalInView, "Reporting FI TIN List", showGeneralTinBut, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

}
