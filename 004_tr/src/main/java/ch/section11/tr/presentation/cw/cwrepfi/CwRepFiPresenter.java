/*
 * Backs a JavaFX screen where the user keeps a table of correctable organisation parties
 * (reporting FIs and sponsors) and edits one of them at a time in a detail form. Choosing a row
 * loads it into the form through showReportingFI. Every field edit goes through handleChange,
 * which enables the add button, sets the ok/nok image and marks the form as unsaved. The add
 * button calls insertOrUpdate, which builds a party from the form with getReportingFI and either
 * overwrites the selected row or appends a new one. The fix address and the IN list are edited in
 * pop-over sub-views whose presenters keep that data between openings. The unsavedChanges flag is
 * shared by these steps.
 */
package ch.section11.tr.presentation.cw.cwrepfi;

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
 * Besides the form, other presenters use this class to load the table, merge parties into it
 * without duplicates, read filtered copies of it and regenerate DocRefIDs.
 */
public class CwRepFiPresenter extends AbstractCWPresenter {

	final static Logger logger = LoggerFactory.getLogger(CwRepFiPresenter.class);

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
	 * Sub-views shown in pop-overs; their presenters hold the fix address and the IN list until
	 * clearReportingFIWithoutList resets them, and getReportingFI reads both back.
	 */
	private AddressView generalAddressView;
	private TinView generalInView;
	
	@FXML
	private Button showGeneralTinBut;
	@FXML
	private Button showGeneralAddressBut;
	

	/**
	 * Initializes the controller class. This method is automatically called
	 * after the fxml file has been loaded.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// setup
		generalAddressView = new AddressView();
		((AddressPresenter) generalAddressView.getPresenter()).setCloseButtonListener(eventHandler);
		// Like the address view, the IN view reports its close button through the inherited
		// eventHandler; it is also switched into US TIN mode.
		generalInView = new TinView();
		((TinPresenter) generalInView.getPresenter()).setCloseButtonListener(eventHandler);
		((TinPresenter) generalInView.getPresenter()).setUsTinMode(true);

		// All three country fields suggest every CountryCodeType value; the listeners in
		// addListener upper-case the input and check it.
		TextFields.bindAutoCompletion(reportingFIResCountryCd_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(reportingFICountryCd_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(reportingFI_IN_issuedByTF, CountryCodeType.values());
		// INTERMEDIARY is removed, so this form cannot create that type; REPORTING_FI is the
		// default choice.
		orgaTypeCombo.getItems().addAll(CorrectOrgaTypeEnum.values());
		orgaTypeCombo.getItems().remove(CorrectOrgaTypeEnum.INTERMEDIARY);
		orgaTypeCombo.getSelectionModel().select(CorrectOrgaTypeEnum.REPORTING_FI);

		// The orgaTypeCombo listener is attached later, in addListener, so the preselection above
		// does not fill the filer categories; this call fills them for REPORTING_FI directly.
		fatca2Helper.fillCWFilerCategoryCombox(filerTypeCombo);
		fatca2Helper.fillNameTypeCombo(nameTypeCombo);
		
		popover = createPopOver();
		// load fRepFI Search view and set up modal Dialog
		searchView = new RepFiSearchView();
		// The dialog is window-modal and owned by the manager's stage, so the manager must already
		// hold its stage when initialize runs.
		dialogStage = new Stage();
		dialogStage.setTitle("Reporting FI Search");
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initOwner(manager.getStage());
		RepFiSearchPresenter searchPresenter = (RepFiSearchPresenter) searchView.getPresenter();
		searchPresenter.setDialogStage(dialogStage);
		dialogStage.setScene(new Scene(searchView.getView()));
		
		// Called last, so the default selection and the combo filling above run no listener and
		// leave unsavedChanges untouched.
		addListener();
	}
	
	public CwRepFiPresenter() {
		super();
	}
	
	/**
	 * Each field and combo listener ends in handleChange, so any edit refreshes the add button,
	 * the status image and the unsavedChanges flag.
	 */
	private void addListener() {

		fiNameTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});
		reportingFI_IN_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			// The case-insensitive compare skips a change that only alters letter case, which
			// matters for the country fields below.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// An empty IN field or the "Edit IN List" placeholder gets a white background; the
				// IN List button state is then recomputed from both IN fields.
				if (newValue.isEmpty() || newValue.startsWith("Edit")) {
					// white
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
			// setText with the upper-cased value fires this listener again, for example old "ch"
			// and new "CH"; equalsIgnoreCase makes that nested call skip the block, so there is no
			// endless loop and only handleChange runs a second time.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				reportingFICountryCd_TF.setText(newValue.toUpperCase());
				if (isValidCountryCode(reportingFICountryCd_TF)) {
					// white
					reportingFICountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
					detailsArea.clear();
				} else {
					// red
					reportingFICountryCd_TF.setStyle("-fx-background-color: #DB5427");
					detailsArea.setText(newValue + " is not a valid ISO country code.");
				}
			}
			handleChange();
		});
		reportingFIResCountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				reportingFIResCountryCd_TF.setText(newValue.toUpperCase());
				if (isValidCountryCode(reportingFIResCountryCd_TF)) {
					// white
					reportingFIResCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
					detailsArea.clear();
				} else {
					// red
					reportingFIResCountryCd_TF.setStyle("-fx-background-color: #DB5427");
					detailsArea.setText(newValue + " is not a valid ISO country code.");
				}
			}
			handleChange();
		});
		// The issued-by field also rechecks the IN List button, because checkReportingFiInButton
		// depends on both IN fields.
		reportingFI_IN_issuedByTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				reportingFI_IN_issuedByTF.setText(newValue.toUpperCase());
				if (isValidCountryCode(reportingFI_IN_issuedByTF)) {
					// white
					reportingFI_IN_issuedByTF.setStyle("-fx-background-color: #FEFEFE");
					detailsArea.clear();
				} else {
					// red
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
		// A change of organisation type empties the filer categories and refills them with the set
		// for that type; any other type leaves the list empty. A null value, as set by
		// clearReportingFIWithoutList, skips the refill.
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

		// When the user leaves a row with unsaved edits and confirms with OK, the form is saved
		// into the row being left (oldValue) in auto-save mode, which overwrites it in place and
		// keeps the new selection. If no row was selected before, oldValue is null, indexOf finds
		// nothing, and the unsaved entry is not added. The new row is shown in every case.
		repFIsTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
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

		// Each row gets its own "Remove" context menu; the handler acts on the table's selected
		// item, not on the row object that builds the menu.
		repFIsTable.setRowFactory(tableView -> {
			final TableRow<CorrectableOrganisationPartyType> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(event -> {
				handleRemoveReportFiClick();
			});
			contextMenu.getItems().add(removeMenuItem);
			row.setContextMenu(contextMenu);
			return row;
		});

		// The column texts are derived from the party by cwUtils each time a cell is built. A
		// party changed in place therefore changes no list entry, which is why insertOrUpdate and
		// handleDocRefUpdateClick set tableRecreateKey so the rows are rebuilt.
		repNameColumn.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(cwUtils.getReportingFiName(cellData.getValue()));
		});
		repTinColumn.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(cwUtils.getReportingFiTIN(cellData.getValue()));
		});
		repCatColumn.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(cwUtils.getReportingFiCategory(cellData.getValue()));
		});
	}

	/**
	 * Because && binds tighter than ||, the button is enabled when both IN fields are empty or
	 * when the IN field shows the placeholder. For example, IN "X" with an empty issued-by field
	 * disables it, and so does an empty IN with issued-by "CH".
	 */
	private void checkReportingFiInButton() {
		/*
		 * if both fields are empty, allow editing a in list. Otherwise the in field is filled and removing a random tin
		 * from the in list must not be allowed.
		 */
		if (isNullOrEmpty(reportingFI_IN_TF) && isNullOrEmpty(reportingFI_IN_issuedByTF)
				|| reportingFI_IN_TF.getText().startsWith("Edit")) {
			showGeneralTinBut.setDisable(false);
		} else {
			showGeneralTinBut.setDisable(true);
		}
	}

	/**
	 * Loads a party into a cleared form. Each setter fires a listener and sets unsavedChanges to
	 * true, so the flag is reset at the end; a null party only leaves the form empty.
	 */
	private void showReportingFI(CorrectableOrganisationPartyType repFi) {
		clearReportingFIWithoutList();

		if (Objects.nonNull(repFi)) {
			// Set first because the orgaTypeCombo listener refills the filer categories; the filer
			// category is selected at the end, after the matching list exists.
			orgaTypeCombo.getSelectionModel().select(repFi.getInternalType());

			List<NameOrganisationType> nameList = repFi.getName();
			if (Objects.nonNull(nameList) && !nameList.isEmpty()) {
				if (nameList.size() > 1) {
					logger.error(
							"TRSuite can handle only XML-Files with one names element. This documents contains: "
									+ nameList.size());
				}
				// Only the first name is shown; any further names are logged and not shown.
				NameOrganisationType name = nameList.get(0);
				if (Objects.nonNull(name)) {
					setTextInputControlSave(name.getValue(), fiNameTF);
					nameTypeCombo.getSelectionModel().select(name.getNameType());
				}
			}
			
			setCountryCode(reportingFIResCountryCd_TF, repFi.getResCountryCode());
			List<TINType> inList = repFi.getTIN();
			// The IN field is filled only when exactly one TIN exists. Several TINs go to the IN list
			// popover, and the IN fields then show its placeholder.
			if (Objects.nonNull(inList) && !inList.isEmpty() && inList.size() == 1
					&& Objects.nonNull(inList.get(0))) {
				setTextInputControlSave(inList.get(0).getValue(), reportingFI_IN_TF);
				setCountryCode(reportingFI_IN_issuedByTF, inList.get(0).getIssuedBy());
			} else if (Objects.nonNull(inList) && inList.size() > 1) {
				// Converts the party's TINs into the fatcaxml2 TINType the TIN presenter uses; the
				// IN fields then switch to the placeholder when the button styles are refreshed
				// below.
				List<ch.section11.tr.fatcaxml2.TINType> tins = new ArrayList<>();
				for (TINType in : inList) {
					ch.section11.tr.fatcaxml2.TINType tin = new ch.section11.tr.fatcaxml2.TINType();
					tin.setValue(in.getValue());
					tin.setIssuedBy(in.getIssuedBy());
					tins.add(tin);
				}
				((TinPresenter) generalInView.getPresenter()).setTinList(tins);
			}
			
			// Walks the JAXB content of every address by element local name, and other element
			// names are ignored. With several addresses, each later value overwrites the earlier
			// one in the same field.
			List<AddressType> addList = repFi.getAddress();
			if (addList!= null && addList.size() > 0) {
				for (Iterator<AddressType> iterator = addList.iterator(); iterator.hasNext();) {
					AddressType addr = iterator.next();
					List<JAXBElement<?>> elements = addr.getContent();
					for (JAXBElement<?> jaxbElement : elements) {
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
			
			DocSpecType docSpec = repFi.getDocSpec();
			if (Objects.nonNull(docSpec)) {
				setTextInputControlSave(docSpec.getDocRefId(), documentReferenceIDTF);
				setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocumentReferenceIDTF);
			}
			
			filerTypeCombo.getSelectionModel().select(repFi.getFilerCategory());

			// Refreshes both pop-over buttons from the sub-view data loaded above.
			setButtonStyleClass(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter());
			setButtonStyleClass(showGeneralTinBut, (Validateable) generalInView.getPresenter());
		
			// The label tells the user that pressing the button overwrites the selected row, which
			// insertOrUpdate does while a row is selected.
			addRepFIButton.setText("UPDATE");
			handleChange();
			resetAddButton(addRepFIButton, "add-button-med", true);
		} else {
			handleChange();
			addRepFIButton.setText("ADD TO LIST");
		}
		
		unsavedChanges = false; // current selection shown
	}
	
	/**
	 * Replaces the table content, and clearForm also empties the form. A null list leaves the
	 * table empty.
	 */
	public void setPeportingFIs(List<CorrectableOrganisationPartyType> repFIsList) {
		clearForm();
		if (Objects.nonNull(repFIsList)) {
			repFIsTable.getItems().addAll(repFIsList);
		}
	}
	
	/**
	 * Requires a non-null list. The duplicate check uses the party type's own equals, so a party
	 * counts as present only under that equality.
	 */
	public void addOnlyMissingPeportingFIs(List<CorrectableOrganisationPartyType> repFIsList) {
		ObservableList<CorrectableOrganisationPartyType> existingRepFIs = repFIsTable.getItems();
		for (CorrectableOrganisationPartyType toAdd : repFIsList) {
			if (!existingRepFIs.contains(toAdd)) {
				existingRepFIs.add(toAdd);
			}
		}
	}
	
	/**
	 * Derives the screen state from the form. With only the name typed, for example, the form
	 * contains data but fails validation: the button is enabled, the nok image is shown,
	 * detailsArea lists the missing fields and unsavedChanges becomes true. isReportingFiValid
	 * also writes detailsArea as a side effect.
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

		// An empty form has nothing to save, so the flag is cleared and a selection change will
		// not ask for confirmation.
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
	 * Clearing the fields first sets unsavedChanges to false through handleChange. The deselection
	 * that follows then calls showReportingFI(null) without the confirmation dialog.
	 */
	@FXML
	private void clearWithSelection() {
		clearReportingFIWithoutList();
		int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			repFIsTable.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	private void handleRemoveReportFiClick() {
		CorrectableOrganisationPartyType party = (CorrectableOrganisationPartyType) repFIsTable.getSelectionModel()
				.getSelectedItem();
		if (Objects.nonNull(party)) {
			// A party still referenced by report data in the main CW presenter is kept, and a
			// notification explains why.
			if (!manager.getCwPresenter().isCorrectableOrganisationPartyTypeInUse(party)) {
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
	
	@FXML
	private void handleReportFIsClearListClick() {
		// Clears only the table; the form keeps its content.
		repFIsTable.getItems().clear();
	}

	/**
	 * Builds a new party from the form; it does not touch the table. A country code that cannot be
	 * parsed becomes null, and for issued-by this is only logged.
	 */
	private CorrectableOrganisationPartyType getReportingFI() {
		ArrayList<String> errors = new ArrayList<>();
		CountryCodeType issuedCountryCd;
		CountryCodeType residenceCountryCd = null;
		String freeAddress = null;
		AddressFixType fixAddress = null;
		CountryCodeType addressCountryCd = null;
		String docRefID = null;
		String corrDocRefId = null;
		String name;
		List<TINType> inList;
		OECDNameTypeEnumType nameType;

		name = fiNameTF.getText();
		inList = null;

		String reportingFI_TIN = reportingFI_IN_TF.getText();
		String inIssuedBy = reportingFI_IN_issuedByTF.getText();
		issuedCountryCd = null;
		try {
			issuedCountryCd = CountryCodeType.fromValue(inIssuedBy);
		} catch (IllegalArgumentException aex) {
			logger.debug("No valid issued by country code: " + inIssuedBy + " for in: " + reportingFI_TIN);
		}
		// The INs of the IN list popover. While it holds any, the IN field only shows the "Edit IN
		// List" placeholder, so only an empty popover leaves one TIN built from the single IN field.
		inList = new ArrayList<>();
		for (ch.section11.tr.fatcaxml2.TINType tin : fatca2Helper.getTinListFromView(generalInView)) {
			inList.add(cwUtils.createTINType(tin.getValue(), tin.getIssuedBy()));
		}
		// Example: with an empty pop-over, IN "X" and an issued-by code that cannot be parsed, the
		// list holds one TIN with value "X" and a null issuer.
		if (inList.isEmpty()) {
			TINType inT = cwUtils.createTINType(reportingFI_TIN, issuedCountryCd);
			inList.add(inT);
		}

		// Unlike the residence code, the address country is parsed even when the field is empty; a
		// failed parse leaves it null.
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

		freeAddress = addressTF.getText();
		fixAddress = fatca2Helper.getFixAddressFromView(generalAddressView);
		docRefID = documentReferenceIDTF.getText();
		corrDocRefId = corrDocumentReferenceIDTF.getText();

		// Null when nothing is selected.
		nameType = (OECDNameTypeEnumType) nameTypeCombo.getSelectionModel().getSelectedItem();
		FatcaFilerCategoryEnumType filerType = (FatcaFilerCategoryEnumType) filerTypeCombo.getSelectionModel().getSelectedItem();
		
		CorrectableOrganisationPartyType corOrga = cwUtils.createCorrectableOrganisationPartyType(name, residenceCountryCd, 
				inList, freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefId, null, filerType, nameType);
		// The internal type is what getReportingFIsList(type), resetAllDocRefIDs and the removal
		// message use to tell reporting FIs from sponsors.
		corOrga.setInternalType((CorrectOrgaTypeEnum) orgaTypeCombo.getValue());
		
		return corOrga;
	}
		
	@FXML
	private void handleAddReportingFI() {
		insertOrUpdate(false, null);
	}
	
	/**
	 * In manual mode (isAutoSave false) the selected row is overwritten, or the party is appended
	 * when nothing is selected, and then the selection and the form are cleared. In auto-save
	 * mode, used by the selection listener, oldValue is overwritten only while it is still in the
	 * table, and the selection is left alone.
	 */
	private void insertOrUpdate(boolean isAutoSave, CorrectableOrganisationPartyType oldValue) {
		CorrectableOrganisationPartyType repFI = getReportingFI();
		if (!isAutoSave) {
			// Reset before clearSelection, because the selection listener fired by it would
			// otherwise show the unsaved-changes dialog.
			unsavedChanges = false;
			int selectedIndex = repFIsTable.getSelectionModel().getSelectedIndex();
			if (selectedIndex >= 0) {
				// update
				cwUtils.overWriteCorrectableOrganisationPartyType(
						(CorrectableOrganisationPartyType) repFIsTable.getSelectionModel().getSelectedItem(), repFI);
				repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE);
			} else {
				// insert
				repFIsTable.getItems().add(repFI);
			}
			repFIsTable.getSelectionModel().clearSelection();
			clearReportingFIWithoutList();
		} else {
			int i = repFIsTable.getItems().indexOf(oldValue);
			if (i >= 0) {
				cwUtils.overWriteCorrectableOrganisationPartyType(oldValue, repFI);
				repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE);
			}
		}
	}

	@FXML
	private void handleDocRefUpdateClick() {
		// A DocRefID is generated only for REPORTING_FI and only from a non-empty IN field.
		if (CorrectOrgaTypeEnum.REPORTING_FI.equals(orgaTypeCombo.getValue()) && !reportingFI_IN_TF.getText().isEmpty()) {
			documentReferenceIDTF.setText(cwUtils.generateDocRefId(reportingFI_IN_TF.getText()));
		} else {
			manager.showWarning("Cannot generate a valid DocRefID",
					"The element must be of type REPORTING FI and GIIN/TIN needs to be set",
					"TIN/GIIN not set!\nPlease enter a valid reporting FI GIIN/TIN", "OK");
		}
		repFIsTable.getProperties().put("tableRecreateKey", Boolean.TRUE);
	}

	/**
	 * Only the IN button is handled. While the IN pop-over holds entries, both IN fields are
	 * locked and show the placeholder, and getReportingFI takes the pop-over list instead. Once
	 * the pop-over is empty, the fields are unlocked and the placeholder is removed. The "Edit"
	 * prefix is what the IN listener and checkReportingFiInButton look for.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		if (button == showGeneralTinBut) {
			if (validator.containsData()) {
				reportingFI_IN_TF.setEditable(false);
				reportingFI_IN_issuedByTF.setEditable(false);
				reportingFI_IN_TF.setText("Edit IN List");
				reportingFI_IN_issuedByTF.clear();

				showGeneralTinBut.setText("Edit IN List");
			} else {
				reportingFI_IN_TF.setEditable(true);
				reportingFI_IN_issuedByTF.setEditable(true);
				showGeneralTinBut.setText("IN List");
				if (reportingFI_IN_TF.getText().startsWith("Edit IN List"))
					reportingFI_IN_TF.clear();
			}
		}
	}

	/**
	 * Requires a name, a free address or a fix address that has data and is valid, and a
	 * non-empty, valid address country. The residence code is checked only with
	 * isValidCountryCode. The IN and the filer category are not checked. The joined error list is
	 * written to detailsArea.
	 */
	private boolean isReportingFiValid() {
		ArrayList<String> errors = new ArrayList<>();
		boolean retVal = true;
		
		if (isNullOrEmpty(fiNameTF)) {
			retVal = false;
			errors.add("Missing mandatory field: Name of Filer.");
		}

		if ((isNullOrEmpty(addressTF))
				&& !(((Validateable) generalAddressView.getPresenter()).containsData() && ((Validateable) generalAddressView.getPresenter()).isValid(null))) {
			retVal = false;
			errors.add("Missing mandatory field: Free or Fix Address");
		}
		if (!isValidCountryCode(reportingFICountryCd_TF) || isNullOrEmpty(reportingFICountryCd_TF)) {
			retVal = false;
			errors.add("Address Country Code empty or not valid: " + getCountryCode(reportingFICountryCd_TF));
		}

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
	 * True as soon as any inherited field or combo check reports data or either sub-view presenter
	 * holds data.
	 */
	private boolean reportingFiContainsData() {
		return atLeastOneTextFieldContainsData()
				|| ((Validateable) generalAddressView.getPresenter()).containsData()
				|| ((Validateable) generalInView.getPresenter()).containsData()
				|| atLeastOneComboBoxIsSelected();
	}
	
	/**
	 * Resets the form and both sub-views but keeps the table. Each clear fires its listener and
	 * handleChange. Unlike initialize, it also clears the organisation type, so the form is left
	 * with no type selected.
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
	}

	/**
	 * True as soon as the table holds any party.
	 */
	public boolean isINSet() {
		return !repFIsTable.getItems().isEmpty();
	}

	/**
	 * Fixed answers: to callers of these inherited methods this presenter reports no data, always
	 * valid, and it ignores the close listener; its own checks run in handleChange and
	 * isReportingFiValid.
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

	@FXML
	private void handleClearFormClick() {
		// are accountholder data in?
		boolean containsData = !manager.getCRSPresenter().isAccountHolderListEmpty();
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
		// The form is cleared before the list, so the selection change caused by emptying the list
		// finds a form that is already empty.
		clearReportingFIWithoutList();
		if (Objects.nonNull(repFIsTable.getItems())) {
			repFIsTable.getItems().clear();
		}
	}

	/**
	 * The first pass gives every party without a DocSpec an empty one. The second pass sets IDs
	 * only for REPORTING_FI parties that have a TIN. With overwriteExisting false, for example, a
	 * reporting FI with an empty DocRefId gets a generated ID, one that already has an ID keeps
	 * it, and a sponsor is skipped.
	 */
	public void resetAllDocRefIDs(boolean overwriteExisting) {
		ObjectFactory oF = new ObjectFactory();
		repFIsTable.getItems().stream().filter(a -> Objects.isNull(a.getDocSpec()))
				.forEach(a -> a.setDocSpec(oF.createDocSpecType()));
		
		repFIsTable
		.getItems()
		.stream()
		.filter(a -> Objects.nonNull(a)
				&& Objects.nonNull(a.getDocSpec())
				&& CorrectOrgaTypeEnum.REPORTING_FI.equals(a.getInternalType())
				&& !isNullOrEmpty(cwUtils.getReportingFiTIN(a)) 
				&& (overwriteExisting || isNullOrEmpty(a.getDocSpec().getDocRefId())))
		.forEach(a -> a.getDocSpec().setDocRefId(cwUtils.generateDocRefId(cwUtils.getReportingFiTIN(a))));
		// Reloads the selected row so the form shows the new ID; any unsaved edits in the form are
		// replaced by the stored values.
		if (!repFIsTable.getSelectionModel().isEmpty()) {
			showReportingFI((CorrectableOrganisationPartyType) repFIsTable.getSelectionModel().getSelectedItem());
		}
	}

	/**
	 * A new list holding the same party objects; later table changes do not change it.
	 */
	public List<CorrectableOrganisationPartyType> getReportingFIsList() {
		List<CorrectableOrganisationPartyType> list = new ArrayList<>();
		for (CorrectableOrganisationPartyType aRep : repFIsTable.getItems()) {
			list.add(aRep);
		}
		return list;
	}

	/**
	 * type must not be null, since type.equals is called on it.
	 */
	public List<CorrectableOrganisationPartyType> getReportingFIsList(CorrectOrgaTypeEnum type) {
		List<CorrectableOrganisationPartyType> list = new ArrayList<>();
		repFIsTable
				.getItems()
				.stream()
				.filter(c -> Objects.nonNull(c)
						&& type.equals(c.getInternalType()))
				.forEach(a -> list.add(a));
		return list;
	}

	public int getNumberOfReportingFIs() {
		// Before FXML injection the table is null, and the count is 0.
		if (Objects.nonNull(repFIsTable)) {
			return repFIsTable.getItems().size();
		}
		return 0;
	}

	/**
	 * Same merge as addOnlyMissingPeportingFIs, but a null list is accepted and ignored.
	 */
	public void addPeportingFIs(ArrayList<CorrectableOrganisationPartyType> repFIs) {
		if (Objects.nonNull(repFIs)) {
			for (CorrectableOrganisationPartyType newRepFI : repFIs) {
				if (!repFIsTable.getItems().contains(newRepFI)) {
					repFIsTable.getItems().add(newRepFI);
				}
			}
		}
	}
	
	@FXML
	private void handleReportingFIFixAddressPopOver() {
		// The window event handler built here restyles the button from the sub-view presenter and
		// calls handleChange on this presenter, so pop-over edits count as form data.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralAddressBut, (Validateable) generalAddressView.getPresenter(), this, CwRepFiPresenter::handleChange);
		showPopOver(generalAddressView, "Reporting FI Fix Address", showGeneralAddressBut, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}
	
	@FXML
	private void handleReportingFFTINPopOver() {
		// Same as the address pop-over, but for the IN list; the restyle includes
		// setButtonStyleClassManaged's placeholder handling.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showGeneralTinBut, (Validateable) generalInView.getPresenter(), this, CwRepFiPresenter::handleChange);
		showPopOver(generalInView, "Reporting FI TIN List", showGeneralTinBut, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}
}
