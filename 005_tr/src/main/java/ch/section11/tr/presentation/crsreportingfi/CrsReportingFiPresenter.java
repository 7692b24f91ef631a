/*
 * Edits the list of CRS Reporting FIs: a table of CorrectableOrganisationPartyType entries plus a
 * form that shows, validates and writes back the selected entry, with popovers for a fix address
 * and for a list of several INs. Selecting a row runs showReportingFI, which fills the form. Every
 * field listener then calls handleChange, which re-validates through isReportingFiValid and sets
 * the unsavedChanges flag and the add button. getReportingFI builds a new party object from the
 * form, and insertOrUpdate either merges it into the selected row or appends it. The flag
 * unsavedChanges, the messages of the last validation run and the running number used for document
 * reference IDs are shared across these methods. The DocSpec of every table entry can also be
 * rewritten in bulk, and the entries can be wrapped into NIL report bodies.
 */
package ch.section11.tr.presentation.crsreportingfi;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs3.OECDNameTypeEnumType;
import ch.section11.tr.crs3.ObjectFactory;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.validators.AbstractBaseValidator;
import ch.section11.tr.crs3.validators.CRSValidator;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.CountryFields;
import ch.section11.tr.presentation.TableRows;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.presentation.crs.CrsPresenterHelper;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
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
 * Presenter for the Reporting FIs
 */
public class CrsReportingFiPresenter extends AbstractCRSPresenter {

	static final Logger logger = LoggerFactory.getLogger(CrsReportingFiPresenter.class);

	/**
	 * Modal search dialog; built once in initialize and reused for each search.
	 */
	private CrsRepFiSearchView searchView;
	/**
	 * IGOR dialog view; like the search view, it is created once and filled with a fresh copy of
	 * the table before each showing.
	 */
	private CrsIgorView igorView;

	/**
	 * Stage of the search dialog, window-modal and owned by the manager's stage, so showAndWait
	 * blocks this presenter until the search closes.
	 */
	private Stage dialogStage;
	/**
	 * Stage of the IGOR dialog, set up the same way as dialogStage.
	 */
	private Stage igorStage;

	// Reporting FI data
	@FXML
	private TextField fiNameTF;
	/**
	 * Residence country of the FI; when it gets focus while empty it is prefilled with the
	 * configured default country code.
	 */
	@FXML
	private TextField reportingFIResCountryCd_TF;
	/**
	 * Single IN value; when the IN popover holds data this field is locked and shows the
	 * placeholder "Edit IN List" instead of an IN.
	 */
	@FXML
	private TextField reportingFI_IN_TF;
	@FXML
	private TextField reportingFI_IN_issuedByTF;
	@FXML
	private TextField reportingFI_INType_TF;
	@FXML
	private TextField addressTF;
	/**
	 * Country code of the address, which is separate from the residence country code.
	 */
	@FXML
	private TextField reportingFICountryCd_TF;
	@FXML
	private ComboBox<OECDNameTypeEnumType> nameTypeCombo;
	@FXML
	private TextField documentReferenceIDTF;
	@FXML
	private TextField corrDocumentReferenceIDTF;
	@FXML
	private ComboBox<OECDDocTypeIndicEnumType> documentTypeCombo;
	/**
	 * Legal address type; showReportingFI selects it from the last address that carries one.
	 */
	@FXML
	private ComboBox<OECDLegalAddressTypeEnumType> addressType_CB;

	@FXML
	private ImageView reportingImageView;
	/** the Address View for fix address handling */
	private AddressView generalAddressView;
	/** the IN View for TIN handling */
	private CrsInView generalInView;

	@FXML
	private Button showGeneralTinBut; // to show generalTin
	@FXML
	private Button addRepFIButton;
	@FXML
	private Button showGeneralAddressBut; // to show generalAddress

	@FXML
	private TextArea detailsArea;

	// Reporting FI table
	@FXML
	private TableView<CorrectableOrganisationPartyType> repFIsTable;
	@FXML
	private TableColumn<CorrectableOrganisationPartyType, String> repNameColumn;
	@FXML
	private TableColumn<CorrectableOrganisationPartyType, String> repTinColumn;

	/**
	 * Set from outside through setCanada.
	 */
	private BooleanProperty isCanada = new SimpleBooleanProperty(false);

	/** the messages of the last isReportingFiValid run */
	private final List<String> lastFormMessages = new ArrayList<>();

	/**
	 * The CRS validator, instantiated lazily by class name; if it cannot be loaded the Reporting FI
	 * is reported as not validated.
	 */
	private String cachedValidatorClassName;
	/**
	 * Validator instance reused as long as the configured class name equals
	 * cachedValidatorClassName; a changed name makes reportingFiValidator load a new instance.
	 */
	private CRSValidator cachedValidator;
	/** validator classes known to be unloadable, so instantiation is attempted once */
	private final Set<String> unloadableValidators = new HashSet<>();

	/**
	 * Stores the flag in the isCanada property.
	 */
	public void setCanada(boolean isCan) {
		this.isCanada.set(isCan);
	}

	/**
	 * Wires the child views and the dialogs once; it must run before any data is shown, because
	 * showReportingFI and getReportingFI use generalAddressView and generalInView without null
	 * checks.
	 */
	public void initialize(URL location, ResourceBundle resources) {

		generalAddressView = new AddressView();
		AddressPresenter apres = (AddressPresenter) generalAddressView.getPresenter();
		apres.setCloseButtonListener(eventHandler);

		generalInView = new CrsInView();
		CrsInPresenter ipres = (CrsInPresenter) generalInView.getPresenter();
		ipres.setCloseButtonListener(eventHandler);

		// Country fields get OECD country code suggestions, and the IN type field gets the two
		// suggestions shown.
		TextFields.bindAutoCompletion(this.reportingFIResCountryCd_TF, CountryCodeType.valuesOECD());
		TextFields.bindAutoCompletion(this.reportingFICountryCd_TF, CountryCodeType.valuesOECD());
		TextFields.bindAutoCompletion(this.reportingFI_IN_issuedByTF, CountryCodeType.valuesOECD());
		TextFields.bindAutoCompletion(this.reportingFI_INType_TF, new String[] { "US GIIN", "TIN" });

		// Init combo boxes
		crsHelper.fillNameTypeCombo(nameTypeCombo);
		crsHelper.fillAdressTypeCombo(addressType_CB);

		// The popover is shared by the address and IN editors; showPopOver later fills it with the
		// view to show.
		popover = createPopOver();

		// Setup dialog for Reporting FI search
		searchView = new CrsRepFiSearchView();
		dialogStage = new Stage();
		dialogStage.setTitle("Reporting FI Search");
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initOwner(manager.getStage());

		CrsRepFiSearchPresenter searchPresenter = (CrsRepFiSearchPresenter) searchView.getPresenter();
		searchPresenter.setDialogStage(dialogStage);
		dialogStage.setScene(new Scene(searchView.getView()));

		// Setup dialog for IGOR
		igorView = new CrsIgorView();
		igorStage = new Stage();
		igorStage.setTitle("IGOR Reporting FI Synchronizer");
		igorStage.initModality(Modality.WINDOW_MODAL);
		igorStage.initOwner(manager.getStage());

		CrsIgorPresenter igorPresenter = (CrsIgorPresenter) igorView.getPresenter();
		igorPresenter.setDialogStage(igorStage);
		igorStage.setScene(new Scene(igorView.getView()));

		crsHelper.fillDocumentTypeCombo(documentTypeCombo);

		// Listeners are attached last, so the child views and combos they refer to already exist.
		addListener();
	}

	/**
	 * At anytime data changes are made a listener will be called automatically.<br>
	 * Now we set the event handler<br>
	 * single listener for every control on the UI<br>
	 * these listener are not newly added, if the current data are replaced by others !
	 */
	private void addListener() {

		// listen to a selection change on Reporting FI to update the view
		this.repFIsTable.getSelectionModel().selectedItemProperty().addListener(
				(ChangeListener<CorrectableOrganisationPartyType>) (observable, oldValue, newValue) -> {

					// Runs before showReportingFI replaces the form, so the still-visible values
					// of the old row can be saved into oldValue; after showReportingFI they would
					// be lost.
					if (unsavedChanges) {
						Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
						dialog.setTitle("Please confirm");
						dialog.setHeaderText("Unsaved Changes");
						dialog.setContentText("Do you want to apply your changes?");

						Optional<ButtonType> result = dialog.showAndWait();
						// Only OK saves; Cancel or closing the dialog drops the edits, and the new
						// selection is shown either way.
						if (result.filter(b -> b == ButtonType.OK).isPresent()) {
							// auto save changes
							insertOrUpdate(true, oldValue);
						}
					}

					showReportingFI(newValue);
				});

		// context menu with 'Remove' for each row
		this.repFIsTable.setRowFactory(tableView -> {

			// Each row gets its own context menu so that Remove acts on the party shown in that
			// row.
			TableRow<CorrectableOrganisationPartyType> row = new TableRow<CorrectableOrganisationPartyType>();

			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveReportFiClick));
			contextMenu.getItems().add(removeMenuItem);

			ContextMenuRows.attach(row, contextMenu);

			return row;
		});

		// RepFI name
		// Set the value property for the list items
		this.repNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(
				crsUtils.getReportingFiName(cellData.getValue())));
		this.repTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(
				crsUtils.getReportingFiTIN(cellData.getValue())));

		// Listen for text changes in the text input controls.
		this.fiNameTF.textProperty().addListener(
				(ChangeListener<String>) (observable, oldValue, newValue) -> {
					handleChange();
				});

		this.reportingFI_IN_TF.textProperty().addListener(
				(ChangeListener<String>) (observable, oldValue, newValue) -> {
					// A change that only differs in letter case skips the style and button update
					// but still counts as a change below.
					if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
						if (newValue.isEmpty() || newValue.startsWith("Edit")) {
							// The placeholder "Edit IN List" or an empty value resets the
							// background colour, which may have been set for an invalid entry.
							this.reportingFI_IN_TF.setStyle("-fx-background-color: #FEFEFE");
						}
						checkReportingFiInButton();
					}
					handleChange();
				});

		this.addressTF.textProperty().addListener(
				(ChangeListener<String>) (observable, oldValue, newValue) -> {
					handleChange();
				});

		// The three country code fields share the check isValidCountryCode and report into
		// detailsArea; only the issued-by field also re-evaluates the IN button.
		CountryFields.bindCodeField(this.reportingFICountryCd_TF, this::isValidCountryCode, this.detailsArea, null,
				this::handleChange);
		CountryFields.bindCodeField(this.reportingFIResCountryCd_TF, this::isValidCountryCode, this.detailsArea, null,
				this::handleChange);
		CountryFields.bindCodeField(this.reportingFI_IN_issuedByTF, this::isValidCountryCode, this.detailsArea,
				this::checkReportingFiInButton, this::handleChange);

		this.reportingFI_INType_TF.textProperty().addListener(
				(ChangeListener<String>) (observable, oldValue, newValue) -> {
					handleChange();
					checkReportingFiInButton();
				});

		this.documentReferenceIDTF.textProperty().addListener(
				(ChangeListener<String>) (observable, oldValue, newValue) -> {
					handleChange();
				});

		this.corrDocumentReferenceIDTF.textProperty().addListener(
				(ChangeListener<String>) (observable, oldValue, newValue) -> {
					handleChange();
				});

		this.nameTypeCombo.valueProperty().addListener(
				(ChangeListener<OECDNameTypeEnumType>) (observable, oldValue, newValue) -> {
					handleChange();
				});

		this.addressType_CB.valueProperty().addListener(
				(ChangeListener<OECDLegalAddressTypeEnumType>) (observable, oldValue, newValue) -> {
					handleChange();
				});

		this.reportingFIResCountryCd_TF.focusedProperty().addListener(
				(ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
					// Fills the default country code only on gaining focus while empty, so a value
					// the user typed is never replaced.
					if (newValue
							&& (isNull(this.reportingFIResCountryCd_TF.getText())
									|| this.reportingFIResCountryCd_TF.getText()
											.isEmpty())) {
						setCountryCode(this.reportingFIResCountryCd_TF, crsConfig.getDefaultCountryCode());
					}
				});

		this.reportingFICountryCd_TF.focusedProperty().addListener(
				(ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
					if (newValue
							&& (isNull(this.reportingFICountryCd_TF.getText())
									|| this.reportingFICountryCd_TF.getText()
											.isEmpty())) {
						setCountryCode(this.reportingFICountryCd_TF, crsConfig.getDefaultCountryCode());
					}
				});

		// The document type combo reports through its action event rather than a value listener.
		this.documentTypeCombo.setOnAction((event) -> {
			handleChange();
		});
	}

	/**
	 * Replaces the whole table: clearForm empties the form and the list and resets the running
	 * number, then the given FIs are appended; a null list leaves the table empty.
	 */
	public void setPeportingFIs(List<CorrectableOrganisationPartyType> repFIsList) {
		clearForm();

		if (nonNull(repFIsList)) {
			this.repFIsTable.getItems().addAll(repFIsList);
		}
	}

	/**
	 * Appends each given FI for which no entry in the table matches by equalReportingFIs. The
	 * table list is live, so an FI added earlier in the same call is also compared, and duplicates
	 * inside the argument are added once.
	 */
	public void addOnlyMissingPeportingFIs(List<CorrectableOrganisationPartyType> repFIsList) {
		ObservableList<CorrectableOrganisationPartyType> existingRepFIs = this.repFIsTable.getItems();

		for (CorrectableOrganisationPartyType toAdd : repFIsList) {
			boolean bFound = false;
			for (CorrectableOrganisationPartyType existingFI : existingRepFIs) {
				if (crsUtils.equalReportingFIs(existingFI, toAdd)) {
					bFound = true;
				}
			}
			if (!bFound) {
				existingRepFIs.add(toAdd);
			}
		}
	}


	/**
	 * The IN list button is enabled when all three single IN fields are empty or the IN field
	 * shows the "Edit" placeholder. Because && binds tighter than ||, one filled single-IN field
	 * with a normal value disables it, so one entry cannot hold both a single IN and an IN list.
	 */
	private void checkReportingFiInButton() {
		if (isNullOrEmpty(this.reportingFI_IN_TF) && isNullOrEmpty(this.reportingFI_IN_issuedByTF)
				&& isNullOrEmpty(this.reportingFI_INType_TF) ||
				this.reportingFI_IN_TF.getText().startsWith("Edit")) {
			this.showGeneralTinBut.setDisable(false);
		} else {
			this.showGeneralTinBut.setDisable(true);
		}
	}

	/**
	 * Shows the selected Reporting FI details in the LEFT form
	 *
	 * @param repFi The Reporting FI which will be shown
	 */
	private void showReportingFI(CorrectableOrganisationPartyType repFi) {

		// The form is cleared first, so fields the given FI does not set stay empty rather than
		// keeping values of the previously shown FI.
		clearReportingFIWithoutList();

		if (nonNull(repFi)) {

			List<NameOrganisationType> nameList = repFi.getName();
			if (nonNull(nameList) && !nameList.isEmpty()) {
				// Only the first name is shown and can be edited; any further names are only
				// logged.
				if (nameList.size() > 1) {
					logger.error("TRSuite can handle only XML-Files with one names element. This documents contains: " + nameList.size());
				}
				NameOrganisationType name = nameList.get(0);
				if (nonNull(name)) {
					setTextInputControlSave(name.getValue(), this.fiNameTF);
					this.nameTypeCombo.getSelectionModel().select(name.getNameType());
				}
			}

			setCountryCode(this.reportingFIResCountryCd_TF, repFi.getResCountryCode());

			List<OrganisationINType> inList = repFi.getIN();
			if (nonNull(inList) && !inList.isEmpty()) {
				// One IN fills the three single fields, while two or more go to the IN popover,
				// where setButtonStyleClass below locks the single fields.
				if (inList.size() == 1) {
					if (nonNull(inList.get(0))) {
						setTextInputControlSave(inList.get(0).getValue(), this.reportingFI_IN_TF);
						setTextInputControlSave(inList.get(0).getINType(), this.reportingFI_INType_TF);
						setCountryCode(this.reportingFI_IN_issuedByTF, inList.get(0).getIssuedBy());
					}
				} else {
					// several IN details
					((CrsInPresenter) generalInView.getPresenter()).setInList(inList);
				}
			}

			List<AddressType> addList = repFi.getAddress();
			if (addList != null && addList.size() > 0) {
				// With several addresses each one overwrites the same fields, so the form ends
				// with the values of the last address that supplies each element.
				Iterator<AddressType> iterator = addList.iterator();
				while (iterator.hasNext()) {

					AddressType addr = iterator.next();

					if (nonNull(addr.getLegalAddressType())) {
						this.addressType_CB.getSelectionModel().select(addr.getLegalAddressType());
					}

					// get the content details
					List<JAXBElement<?>> elements = addr.getContent();

					for (JAXBElement<?> jaxbElement : elements) {
						// Address content is a list of JAXB elements told apart by their local XML
						// name; CountryCode and AddressFree fill text fields, while an AddressFix
						// goes to the address popover.
						if ("CountryCode".equals(jaxbElement.getName().getLocalPart()) &&
								nonNull(jaxbElement.getValue())) {
							this.reportingFICountryCd_TF.setText(jaxbElement.getValue().toString());
						} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart()) &&
								nonNull(jaxbElement.getValue())) {
							this.addressTF.setText(jaxbElement.getValue().toString());
						} else if ("AddressFix".equals(jaxbElement.getName().getLocalPart()) &&
								nonNull(jaxbElement.getValue())) {

							((AddressPresenter) generalAddressView.getPresenter())
									.setCrsAddress((AddressFixType) jaxbElement.getValue());
						}
					}
				}
			}

			DocSpecType docSpec = repFi.getDocSpec();

			if (nonNull(docSpec)) {
				setTextInputControlSave(docSpec.getDocRefId(), this.documentReferenceIDTF);
				setTextInputControlSave(docSpec.getCorrDocRefId(), this.corrDocumentReferenceIDTF);
				this.documentTypeCombo.getSelectionModel().select(docSpec.getDocTypeIndic());
			}



			// and set all the button colors
			setButtonStyleClass(this.showGeneralAddressBut, (Validateable) this.generalAddressView.getPresenter());
			setButtonStyleClass(this.showGeneralTinBut, (Validateable) this.generalInView.getPresenter());


			// A shown FI is edited in place, so the button says UPDATE; with nothing selected it
			// says ADD TO LIST.
			this.addRepFIButton.setText("UPDATE");

			// Called for its validation, image and button effects; the unsavedChanges flag it sets
			// is reset at the end of this method.
			handleChange();

			resetAddButton(this.addRepFIButton, "add-button-med", true);

		} else {
			// add a reportingFI
			handleChange();
			this.addRepFIButton.setText("ADD TO LIST");
		}

		// Filling the fields fired the change listeners, which set the flag; a freshly shown FI
		// has no user edits yet.
		this.unsavedChanges = false;
	}

	/**
	 * Enables the Add or Update button and shows the validity image
	 */
	private void setImage() {

		// handle Add-Button
		this.addRepFIButton.setDisable(!reportingFiContainsData());

		// The add button is enabled only when the form holds some data. The image is OK when
		// validation passes, NOK when data fail, and hidden for an empty form; isReportingFiValid
		// also refreshes detailsArea and lastFormMessages on each call.
		if (isReportingFiValid()) {
			this.reportingImageView.setImage(okImage);
		} else {
			if (reportingFiContainsData()) {
				this.reportingImageView.setImage(nokImage);
			} else {
				this.reportingImageView.setImage(null);
			}
		}
	}

	/**
	 * Method for handling change of values <br>
	 * ...in the Reporting FI section<br>
	 * called when a popover closes; marks unsaved changes only if
	 * the address or IN popover changed its data
	 */
	public void handleChangeWithoutUpdate() {
		// Unlike handleChange, a non-empty form is only marked dirty if one of the popovers
		// reports a change. The popover handlers reset these flags before opening, so closing a
		// popover without edits leaves unsavedChanges as it was.
		setImage();

		if (!reportingFiContainsData()) {
			// reset form !
			this.detailsArea.clear();
			this.unsavedChanges = false;
			resetAddButton(this.addRepFIButton, "add-button-med", true);
		} else {
			if (((AddressPresenter) generalAddressView.getPresenter()).changedProperty().get()
					|| ((CrsInPresenter) generalInView.getPresenter()).changedProperty().get()) {
				unsavedChanges = true;
				resetAddButton(this.addRepFIButton, "add-button-med", false);
			}
		}
	}

	/**
	 * Method for handling change of values <br>
	 * ...in the Reporting FI section<br>
	 * called by a listener if an inputControl
	 * changed its value
	 */
	public void handleChange() {
		// Any edit of a non-empty form sets unsavedChanges, which makes the selection listener ask
		// before switching rows; an empty form clears the message area and the flag.
		setImage();

		if (!reportingFiContainsData()) {
			// reset form !
			this.detailsArea.clear();
			this.unsavedChanges = false;
			resetAddButton(this.addRepFIButton, "add-button-med", true);
		} else {
			this.unsavedChanges = true;
			resetAddButton(this.addRepFIButton, "add-button-med", false);
		}
	}

	/**
	 * Shows the Address Edit PopOver
	 */
	@FXML
	private void handleReportingFIFixAddressPopOver() {
		// The handler built here recolours the address button and then calls
		// handleChangeWithoutUpdate on this presenter when the popover closes.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(this.showGeneralAddressBut,
				(Validateable) this.generalAddressView.getPresenter(), this,
				CrsReportingFiPresenter::handleChangeWithoutUpdate);
		((AddressPresenter) generalAddressView.getPresenter()).changedProperty().set(false);
		// The changed flag was reset just before this, so after closing it tells only whether this
		// popover session edited the address.
		showPopOver(this.generalAddressView, "Reporting FI Fix Address", this.showGeneralAddressBut,
				PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	/**
	 * Shows the IN Edit PopOver
	 */
	@FXML
	private void handleReportingFFTINPopOver() {
		// Same pattern as the address popover: recolour the IN button on close and call
		// handleChangeWithoutUpdate, which reads the changed flag reset here.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(this.showGeneralTinBut,
				(Validateable) this.generalInView.getPresenter(), this,
				CrsReportingFiPresenter::handleChangeWithoutUpdate);
		((CrsInPresenter) generalInView.getPresenter()).changedProperty().set(false);
		showPopOver(this.generalInView, "Reporting FI TIN List", this.showGeneralTinBut, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	/**
	 * Clears only the reportingFI and removes the selection in the reporting fi list
	 */
	@FXML
	private void clearWithSelection() {
		// Clearing the selection fires the selection listener with null, which shows an empty form
		// with the ADD TO LIST caption.
		clearReportingFIWithoutList();

		int selectedIndex = this.repFIsTable.getSelectionModel().getSelectedIndex();

		if (selectedIndex >= 0) {
			this.repFIsTable.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	/**
	 * Called when the user clicks on the 'Remove' CSMenuItem in the context menu on a row.<br>
	 * Removes the Reporting FI of the row unless account holder data exist for it.
	 */
	private void handleRemoveReportFiClick(CorrectableOrganisationPartyType party) {
		// Do not allow removal if existing account holder report data !
		if (manager.getCRSPresenter().isAccountHolderListForReportingFIEmpty(party)) {
			// Only FIs without account holder data can be removed; otherwise the user is notified
			// and the table stays unchanged.
			ContextMenuRows.removeItem(this.repFIsTable.getItems(), party);
		} else {
			manager.showNotification("Existing Account Holder",
					"Cannot remove reporting FI, if account holder report data exist.\n" +
							"Clear account holder data first.", false);
		}
	}

	/**
	 * Generates a CorrectableOrganisationPartyType from the shown data
	 *
	 * @return CorrectableOrganisationPartyType
	 */
	private CorrectableOrganisationPartyType getReportingFI() {

		// Collects country code parse errors, but they are not returned; the messages shown to the
		// user come from isReportingFiValid.
		ArrayList<String> errors = new ArrayList<>();

		CountryCodeType residenceCountryCd = null;
		String freeAddress = null;
		AddressFixType fixAddress = null;
		CountryCodeType addressCountryCd = null;

		String docRefID = null;
		String corrDocRefId = null;
		// Always null here; the corrected message reference is not edited in this form.
		String corrMessageRefId = null;
		OECDDocTypeIndicEnumType docType = null;

		String name = this.fiNameTF.getText();

		List<OrganisationINType> inList = crsHelper.getInListFromView(this.generalInView);

		// When the IN popover has no entries, the three single fields form a one-element IN list.
		// An unparsable issued-by code only logs and leaves the issuer null, and the IN is still
		// created.
		if (inList == null || inList.size() <= 0) {

			String reportingFI_TIN = this.reportingFI_IN_TF.getText();
			String inIssuedBy = this.reportingFI_IN_issuedByTF.getText();
			String inType = this.reportingFI_INType_TF.getText();

			CountryCodeType issuedCountryCd = null;
			try {
				issuedCountryCd = CountryCodeType.fromValue(inIssuedBy);
			} catch (IllegalArgumentException aex) {
				logger.debug("No valid issued by country code: " + inIssuedBy + " for in: " + reportingFI_TIN);
			}

			inList = new ArrayList<OrganisationINType>();
			OrganisationINType inT = crsUtils.createOrganisationINType(reportingFI_TIN, issuedCountryCd, inType);
			inList.add(inT);
		}

		try {
			// An empty or unknown address country code leaves addressCountryCd null; fromValue
			// signals this with IllegalArgumentException.
			addressCountryCd = CountryCodeType.fromValue(this.reportingFICountryCd_TF.getText());
		} catch (IllegalArgumentException aex) {
			logger.debug("Not a valid address country code: " + this.reportingFICountryCd_TF.getText());
			errors.add("Not a valid address country code: " + this.reportingFICountryCd_TF.getText());
		}

		List<CountryCodeType> residenceCountryCdList = new ArrayList<CountryCodeType>();

		// An empty residence field gives an empty residence list instead of an error; only a
		// non-empty unparsable value is reported.
		if (nonNull(this.reportingFIResCountryCd_TF.getText())
				&& !this.reportingFIResCountryCd_TF.getText().isEmpty()) {
			try {
				residenceCountryCd = CountryCodeType.fromValue(this.reportingFIResCountryCd_TF.getText());
				residenceCountryCdList.add(residenceCountryCd);
			} catch (IllegalArgumentException aex) {
				logger.debug("Not a valid residence country code: " + this.reportingFIResCountryCd_TF.getText(), aex);
				errors.add("Not a valid residence country code: " + this.reportingFIResCountryCd_TF.getText());
			}
		}

		freeAddress = this.addressTF.getText();

		// Free and fix address are both passed on, so an FI can carry either or both.
		fixAddress = crsHelper.getFixAddressFromView(this.generalAddressView);

		docRefID = this.documentReferenceIDTF.getText();
		corrDocRefId = this.corrDocumentReferenceIDTF.getText();
		docType = this.documentTypeCombo.getValue();

		OECDNameTypeEnumType nameType = this.nameTypeCombo.getSelectionModel().getSelectedItem();
		// All form values go to crsUtils, which assembles the party object; it is a new object and
		// is not yet in the table.
		return crsUtils.createCorrectableReportOrganisationType(name, residenceCountryCdList, inList,
				freeAddress, fixAddress,
				addressCountryCd, docRefID, corrDocRefId, corrMessageRefId, docType, nameType,
				this.addressType_CB.getValue());
	}

	/**
	 * Adds the current reporting fi to the reporting fi list or updates reporting fi in the list<br>
	 */
	@FXML
	private void handleAddReportingFI() {
		// Called for its side effect: it rebuilds lastFormMessages from the current form, so the
		// confirmation below lists the messages of exactly what is about to be saved.
		isReportingFiValid(); // rebuild messages and show them in detailsArea

		// A snapshot of the messages taken before the confirmation dialog.
		List<String> messages = new ArrayList<>(this.lastFormMessages);
		// Errors only ask for confirmation; the user can still apply the entry, and declining
		// leaves the form and table unchanged.
		if (needsConfirmation(messages) && !manager.showConfirmation("Reporting FI",
				confirmationText(messages), "The Reporting FI has errors", "Apply anyway")) {
			return;
		}

		insertOrUpdate(false, null);
	}

	/**
	 * Confirmation is needed if the messages list exists and contains error entries.
	 */
	public static boolean needsConfirmation(List<String> messages) {
		// True only for a non-null list that contains error entries; a list holding only warnings
		// needs no confirmation.
		return nonNull(messages) && CrsPresenterHelper.hasErrors(messages);
	}

	/**
	 * The confirmation text listing the messages of the current entry.
	 */
	public static String confirmationText(List<String> messages) {
		// The count selects singular or plural: one error gives "The Reporting FI has 1 error",
		// three give "3 errors"; all messages follow, one per line.
		int errors = AbstractBaseValidator.countErrors(messages, 0);

		return "The Reporting FI has " + errors + (errors == 1 ? " error" : " errors")
				+ ". Apply the entry anyway? The export validation reports the errors again.\n\n"
				+ messages.stream().collect(Collectors.joining("\n"));
	}

	/**
	 * Builds the party from the form and applies it. For a manual save it updates the selected row
	 * or appends a new one; for an autosave from the selection listener it updates reportToUpdate
	 * only if that object is still in the table.
	 */
	private void insertOrUpdate(boolean isAutoSave, CorrectableOrganisationPartyType reportToUpdate) {
		CorrectableOrganisationPartyType repFI = getReportingFI();

		if (!isAutoSave) {
			// Reset before clearSelection below, which fires the selection listener; with the flag
			// still set, that listener would ask again to save the same entry.
			unsavedChanges = false;

			int selectedIndex = this.repFIsTable.getSelectionModel().getSelectedIndex();

			if (selectedIndex >= 0) {
				// handle update of existing Reporting FI
				crsUtils.overWriteCorrectableOrganisationPartyType(this.repFIsTable.getSelectionModel().getSelectedItem(), repFI);
				this.repFIsTable.refresh();
			} else {
				// add the current entry
				this.repFIsTable.getItems().add(repFI);
			}

			// reset table selection
			this.repFIsTable.getSelectionModel().clearSelection();
			// After a manual save the form is emptied and nothing stays selected, ready for the
			// next entry.
			clearReportingFIWithoutList();

		} else {
			// indexOf uses equals on the party type; if the old row was removed meanwhile, the
			// autosave is silently dropped.
			int i = this.repFIsTable.getItems().indexOf(reportToUpdate);
			if (i >= 0) {
				// handle update of existing Reporting FI
				crsUtils.overWriteCorrectableOrganisationPartyType(reportToUpdate, repFI);
				this.repFIsTable.refresh();
			}
		}
		((CrsInPresenter) generalInView.getPresenter()).changedProperty().set(false);
		((AddressPresenter) generalAddressView.getPresenter()).changedProperty().set(false);
	}

	/**
	 * Generates a new FI document reference ID into the form field; the table is refreshed so rows
	 * display current values.
	 */
	@FXML
	private void handleDocRefUpdateClick() {
		setDocRefID(this.documentReferenceIDTF, DocRefIdType.FI);
		this.repFIsTable.refresh();
	}

	/**
	 * Hook called when a popover button is styled; only the IN button has extra behaviour here.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		if (button == this.showGeneralTinBut) {
			// With an IN list present the single IN fields become read-only and the IN field shows
			// the placeholder; checkReportingFiInButton recognises the "Edit" prefix and keeps the
			// list button usable.
			if (validator.containsData()) {
				this.reportingFI_IN_TF.setEditable(false);
				this.reportingFI_IN_issuedByTF.setEditable(false);
				this.reportingFI_INType_TF.setEditable(false);
				this.reportingFI_IN_TF.setText("Edit IN List");
				this.reportingFI_IN_issuedByTF.clear();
				this.reportingFI_INType_TF.clear();
				this.showGeneralTinBut.setText("Edit IN List");
			} else {
				// this will clear the text
				this.reportingFI_IN_TF.setEditable(true);
				this.reportingFI_IN_issuedByTF.setEditable(true);
				this.reportingFI_INType_TF.setEditable(true);
				this.showGeneralTinBut.setText("IN List");
				if (this.reportingFI_IN_TF.getText().startsWith("Edit IN List")) {
					this.reportingFI_IN_TF.clear();
				}
			}
		}
	}

	/**
	 * The external CRS validator (cached, instantiated by class name); null if it cannot be loaded.
	 */
	private CRSValidator reportingFiValidator() {
		// The class name is read from the configuration on every call, so switching the country in
		// the configuration takes effect at the next validation.
		String className = crsConfig.resolveCrsValidatorClassName();
		if (nonNull(cachedValidator) && Objects.equals(className, cachedValidatorClassName)) {
			return cachedValidator;
		}
		// A name that failed once is not loaded again, so the error is logged once per class name
		// rather than on every keystroke.
		if (unloadableValidators.contains(className)) {
			return null;
		}
		try {
			// Needs a public no-argument constructor; a class that is not a CRSValidator fails the
			// cast and is treated like an unloadable one.
			cachedValidator = (CRSValidator) Class.forName(className).newInstance();
			cachedValidatorClassName = className;
			return cachedValidator;
		} catch (InstantiationException | IllegalAccessException
				| ClassNotFoundException | ClassCastException e) {
			unloadableValidators.add(className);
			logger.error("CRS validator not loadable: " + this.crsConfig.getCrsValidatorClassName(), e);
			return null;
		}
	}

	/**
	 * The validation of the current entry: true if the validator reports an error.
	 *
	 * @param errors the issue messages of the entry, receives all messages - also non errors as warnings
	 * @return true if the entry holds an error (warnings do not block)
	 */
	public static boolean validatorReportsErrors(CRSValidator vali, CorrectableOrganisationPartyType repFI, boolean docRefIdEntered,
			List<String> errors) {
		// The validator writes into its own list, so hasErrors judges only the validator's
		// messages and not form errors collected earlier by the caller; all of them are then
		// appended to the caller's list.
		List<String> own = new ArrayList<>();
		vali.validateReportingFI(repFI, null, true, docRefIdEntered, own);
		errors.addAll(own);
		return CrsPresenterHelper.hasErrors(own);
	}

	/**
	 * Runs on every form change through setImage. Form checks run first, then the external
	 * validator on a party freshly built by getReportingFI; any failure makes the result false,
	 * and every message, warnings included, is stored and shown.
	 */
	private boolean isReportingFiValid() {
		ArrayList<String> errors = new ArrayList<>();
		boolean retVal = true; // here we use only errors, warnings parameter are not used

		if (isNullOrEmpty(this.fiNameTF)) {
			retVal = false;
			errors.add("Missing mandatory field: Name of Filer.");
		}

		// The address is satisfied by free text, or by a fix address that both has data and passes
		// the address popover's validation.
		if (isNullOrEmpty(this.addressTF) &&
				(!((Validateable) generalAddressView.getPresenter()).containsData() ||
						!((Validateable) generalAddressView.getPresenter()).isValid(null))) {
			retVal = false;
			errors.add("Missing mandatory field: Free or Fix Address");
		}

		if (!isValidCountryCode(this.reportingFICountryCd_TF)) {
			retVal = false;
			errors.add("Country Code not valid: " + getCountryCode(this.reportingFICountryCd_TF));
		}

		if (!isValidCountryCode(this.reportingFIResCountryCd_TF)) {
			retVal = false;
			errors.add("Residence Country Code not valid: " + getCountryCode(this.reportingFIResCountryCd_TF));
		}

		// external CRS validator, loaded by class name at runtime
		CRSValidator vali = reportingFiValidator();
		// A validator that cannot be loaded makes the entry invalid instead of letting it pass
		// unchecked, and the message tells the user how to set it.
		if (isNull(vali)) {
			retVal = false;
			errors.add("Reporting FI not validated: validator " + this.crsConfig.getCrsValidatorClassName()
					+ " cannot be loaded. Select the country on the configuration tab and save.");
		} else if (validatorReportsErrors(vali, getReportingFI(), !isNullOrEmpty(this.documentReferenceIDTF), errors)) {
			retVal = false;
		}

		// remember everything the validation produced: the confirmation needs the current messages
		this.lastFormMessages.clear();
		this.lastFormMessages.addAll(errors);

		// display the messages
		if (!errors.isEmpty()) {
			this.detailsArea.setText(errors.stream()
					.collect(Collectors.joining("\n")));
		} else {
			this.detailsArea.clear();
		}

		return retVal;
	}

	/**
	 * Any non-empty text field, popover data or combo selection counts as data, including the
	 * "Edit IN List" placeholder; the address type combo is not part of this check.
	 */
	private boolean reportingFiContainsData() {
		return !isNullOrEmpty(this.fiNameTF) ||
				!isNullOrEmpty(this.reportingFI_IN_TF) ||
				!isNullOrEmpty(this.addressTF) ||
				!isNullOrEmpty(this.reportingFICountryCd_TF) ||
				!isNullOrEmpty(this.reportingFIResCountryCd_TF) ||
				!isNullOrEmpty(this.documentReferenceIDTF) ||
				!isNullOrEmpty(this.corrDocumentReferenceIDTF) ||
				!isNullOrEmpty(this.reportingFI_IN_issuedByTF) ||
				!isNullOrEmpty(this.reportingFI_INType_TF) ||
				((Validateable) this.generalAddressView.getPresenter()).containsData() ||
				((Validateable) this.generalInView.getPresenter()).containsData() ||
				this.documentTypeCombo.getSelectionModel().getSelectedIndex() >= 0 ||
				this.nameTypeCombo.getSelectionModel().getSelectedIndex() >= 0;

	}

	/**
	 * Clear data of reportingFI
	 */
	private void clearReportingFIWithoutList() {
		// reset UI
		((AddressPresenter) this.generalAddressView.getPresenter()).clearForm();
		((CrsInPresenter) this.generalInView.getPresenter()).clearForm();

		// The popovers are cleared first, so the field listeners firing during the clears below
		// already see empty popover data.
		resetButtonStyle(this.showGeneralAddressBut);
		resetButtonStyle(this.showGeneralTinBut);
		this.fiNameTF.clear();
		this.reportingFIResCountryCd_TF.clear();
		this.nameTypeCombo.getSelectionModel().clearSelection();
		this.documentTypeCombo.getSelectionModel().clearSelection();
		this.addressType_CB.getSelectionModel().clearSelection();
		
		this.reportingFI_IN_TF.clear();
		// The IN field may have been locked by list mode; clearing must make it editable again for
		// a new single IN.
		this.reportingFI_IN_TF.setEditable(true);

		this.reportingFI_IN_issuedByTF.clear();
		this.reportingFI_INType_TF.clear();

		this.addressTF.clear();
		this.reportingFICountryCd_TF.clear();

		resetAddButton(this.addRepFIButton, "add-button-med", true);

		this.documentReferenceIDTF.clear();
		this.corrDocumentReferenceIDTF.clear();

		this.reportingImageView.setImage(null);
	}

	/**
	 * True when the table holds at least one Reporting FI.
	 */
	public boolean isINSet() {
		return !this.repFIsTable.getItems().isEmpty();
	}

	/**
	 * Get the first IN if form is in edit mode (shows "Edit IN List" in the TIN field)
	 * or if the TIN is empty<br>
	 * In that case the selected Reporting FI, or else the first one in the list, will be used
	 */
	public String getIN() {
		// Returns the typed IN, or, when the field is empty or in list mode, the first IN of the
		// selected FI or else of the first table row. Any failure to read it, for example an FI
		// without INs, gives "".
		String retVal = this.reportingFI_IN_TF.getText();

		if (isNullOrEmpty(this.reportingFI_IN_TF) || retVal.startsWith("Edit IN List")) {
			retVal = "";
			CorrectableOrganisationPartyType repFi = this.repFIsTable.getSelectionModel()
					.getSelectedItem();

			if (Objects.isNull(repFi) && !this.repFIsTable.getItems().isEmpty()) {
				repFi = this.repFIsTable.getItems().get(0);
			}
			if (nonNull(repFi)) {
				try {
					retVal = repFi.getIN().get(0).getValue();
				} catch (Exception e) {
					// ignore
					logger.debug("Ignored: error getting reporting FI IN: {}", e.getMessage());
				}
			}
		}
		return retVal;
	}

	/**
	 * Fixed answers for this multi-entry block: it never reports own data and is always valid; the
	 * entries are checked individually through isReportingFiValid.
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
		// nothing to do, reporting FI is the multiple data block !
	}

	/**
	 * Removes all reporting FIs, unless account holder data exist
	 */
	@FXML
	private void handleClearFormClick() {

		// FIs cannot be removed while account holder data exist; otherwise all are removed only
		// after OK in a confirmation dialog.
		boolean containsData = !this.manager.getCRSPresenter().isAccountHolderListEmpty();

		// Do not allow remove because account XML still has reporting FI reference
		if (containsData) {
			manager.showNotification("Existing Account Holder",
					"Cannot remove reporting FIs, if account holder report data exist.\n" +
							"Clear account holder data first.", false);
		} else {

			Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
			dialog.setTitle("Please confirm");
			dialog.setHeaderText("Remove all Reportfing FIs");
			dialog.setContentText("All existing reporting FIs will be removed.");

			Optional<ButtonType> result = dialog.showAndWait();
			if (result.filter(b -> b == ButtonType.OK).isPresent()) {
				clearForm();
			}
		}
	}

	/**
	 * Empties the form and the table and restarts the running number at 0 for document reference
	 * IDs.
	 */
	@Override
	public void clearForm() {

		clearReportingFIWithoutList();

		if (Objects.nonNull(this.repFIsTable.getItems())) {
			this.repFIsTable.getItems().clear();
		}

		currentRunningNumber = 0;
	}

	/**
	 * Handles the button action to open IGOR
	 */
	@FXML
	private void handleIGORClick() {
		// The IGOR presenter gets a fixed-size copy of the table items, so its changes to the list
		// itself do not alter the table; showAndWait blocks until the window closes.
		logger.debug("handleIGORClick");

		((CrsIgorPresenter) this.igorView.getPresenter()).setRepFiList(Arrays.asList(this.repFIsTable.getItems()
				.toArray(new CorrectableOrganisationPartyType[this.repFIsTable.getItems().size()])));

		this.igorStage.showAndWait();
	}

	/**
	 * Search for Reporting FI name in the Reporting FI list
	 */
	@FXML
	private void handleRepFISearchClick() {
		// The search works on a copy of the current items; the returned index refers to the same
		// order as the table.
		logger.debug("handleRepFISearchClick");

		((CrsRepFiSearchPresenter) this.searchView.getPresenter()).setRepFiList(Arrays.asList(this.repFIsTable.getItems()
				.toArray(new CorrectableOrganisationPartyType[this.repFIsTable.getItems().size()])));

		this.dialogStage.showAndWait();

		// Selecting the found row fires the selection listener, so unsaved edits of the current
		// row are offered for saving before the found FI is shown.
		if (((CrsRepFiSearchPresenter) this.searchView.getPresenter()).isOkClicked()) {
			int select = ((CrsRepFiSearchPresenter) this.searchView.getPresenter()).getSearchIndex();
			if (select >= 0) {
				this.repFIsTable.getSelectionModel().clearAndSelect(select);
				this.repFIsTable.getFocusModel().focus(select);
				this.repFIsTable.scrollTo(select);
			}
		}
	}

	/**
	 * Copies current document references IDs to correct document references IDs
	 */
	public void correctAllDocRefIDs() {

		// Each current DocRefId becomes the CorrDocRefId and the DocRefId is emptied, ready for a
		// new ID to be generated. Every entry needs a DocSpec.
		for (CorrectableOrganisationPartyType corrOrgaType : repFIsTable.getItems()) {
			corrOrgaType.getDocSpec().setCorrDocRefId(corrOrgaType.getDocSpec().getDocRefId());
			corrOrgaType.getDocSpec().setDocRefId("");
		}

		// refresh selected item
		if (!this.repFIsTable.getSelectionModel().isEmpty()) {
			// Re-showing the selected FI makes the form display the changed IDs; this also resets
			// unsavedChanges.
			showReportingFI(this.repFIsTable.getSelectionModel().getSelectedItem());
		}
	}

	/**
	 * Sets all current document references IDs empty
	 */
	public void clearAllDocRefIDs() {

		// Only DocRefId is emptied; CorrDocRefId stays as it was.
		for (CorrectableOrganisationPartyType corrOrgaType : repFIsTable.getItems()) {
			corrOrgaType.getDocSpec().setDocRefId("");
		}

		// refresh selected item
		if (!this.repFIsTable.getSelectionModel().isEmpty()) {
			showReportingFI(this.repFIsTable.getSelectionModel().getSelectedItem());
		}
	}

	/**
	 * Assigns new document reference IDs.
	 */
	public void resetAllDocRefIDs() {

		// Without a running number from the user nothing is changed and the reason appears in the
		// details area.
		if (!askResetRunningNumber()) {
			this.detailsArea.setText("No number given, cannot generate document reference ID!");
			return;
		}
		applyResetAllDocRefIDs();
	}

	/**
	 * The running number rule applied to the FI document reference IDs
	 */
	private DocRefIdRules.RunningNumber fiRunningNumber() {
		// With no rule configured the UUID rule is used, so a running number setting always
		// exists.
		DocRefIdRules rule = this.crsConfig.getDocRefRule();
		return (isNull(rule) ? DocRefIdRules.UUID : rule).runningNumber(DocRefIdType.FI);
	}

	/**
	 * Asks the reset running number for the FI document reference IDs.
	 *
	 * @return true if a running number was given, false otherwise
	 */
	public boolean askResetRunningNumber() {
		// Wraps askRunningNumber for the FI rule; the boolean result tells whether a number was
		// given.
		return askRunningNumber(fiRunningNumber(), true);
	}

	/**
	 * Assigns the document reference IDs from the rule of the configuration,
	 * starting with the current running number.
	 */
	public void applyResetAllDocRefIDs() {

		// Assigns a new DocRefId to every table entry in table order, built from configuration,
		// header values of the CRS presenter and the entry's TIN. When the number advances per
		// record, three entries starting at 5 get 5, 6 and 7 and the counter ends at 8; otherwise
		// all three share 5.
		DocRefIdRules.RunningNumber rn = fiRunningNumber();
		String crDocId = this.manager.getCRSPresenter().getCRDocId();

		for (CorrectableOrganisationPartyType corrOrgaType : repFIsTable.getItems()) {
			String senderIN = this.crsConfig.getTransIN();
			String senderCountryCd = this.manager.getCRSPresenter().getSenderCountryCd();
			String receiverCountryCd = this.manager.getCRSPresenter().getReceiverCountryCd();
			String msgRefId = this.manager.getCRSPresenter().getMessageReferenceID();

			String docRef = crsUtils.generateDocRefID(this.crsConfig, DocRefIdType.FI, senderIN, this.crsConfig.getTransYEAR(), null, crsUtils.getReportingFiTIN(corrOrgaType), senderCountryCd, receiverCountryCd, currentRunningNumber, crDocId, msgRefId);
			corrOrgaType.getDocSpec().setDocRefId(docRef);

			// increase the number per record only
			if (isNull(rn) || rn.perRecord) {
				setCurrentRunningNumber(this.currentRunningNumber + 1);
			}
		}

		// refresh selected item
		if (!this.repFIsTable.getSelectionModel().isEmpty()) {
			showReportingFI(this.repFIsTable.getSelectionModel().getSelectedItem());
		}
	}

	/**
	 * Generates one ID into the given field using getIN for the TIN, so list-mode entries use
	 * their first IN. The running number is not advanced here.
	 */
	protected void setDocRefID(TextField tf, DocRefIdType type) {

		DocRefIdRules rule = this.crsConfig.getDocRefRule();
		if (isNull(rule)) {
			rule = DocRefIdRules.UUID;
		}

		if (!askRunningNumber(rule.runningNumber(type), false)) {
			this.detailsArea.setText("No number given, cannot generate document reference ID!");
			return;
		}

		String crDocId = this.manager.getCRSPresenter().getCRDocId();
		String senderIN = this.crsConfig.getTransIN();
		String senderCountryCd = this.manager.getCRSPresenter().getSenderCountryCd();
		String receiverCountryCd = this.manager.getCRSPresenter().getReceiverCountryCd();
		String msgRefId = this.manager.getCRSPresenter().getMessageReferenceID();

		String docRef = crsUtils.generateDocRefID(this.crsConfig, type, senderIN, this.crsConfig.getTransYEAR(), null, this.getIN(), senderCountryCd, receiverCountryCd, this.currentRunningNumber, crDocId, msgRefId);

		tf.setText(docRef);
	}

	/**
	 * Updates all existing reporting FIs whose DocTypeIndic is not OECD0 to a new DocTypeIndic.
	 * 
	 * @param docType the new OECDDocTypeIndicEnumType which will be set
	 */
	public void updateDocTypeIndicEnumType(OECDDocTypeIndicEnumType docType) {

		// Entries whose DocTypeIndic is OECD_0 keep it; all others get the new type, and the table
		// is refreshed because the cells do not observe the objects.
		repFIsTable.getItems().stream()
				.filter(a -> nonNull(a) && nonNull(a.getDocSpec())
						&& !OECDDocTypeIndicEnumType.OECD_0.equals(a.getDocSpec().getDocTypeIndic()))
				.forEach(a -> a.getDocSpec().setDocTypeIndic(docType));
		repFIsTable.refresh();

		// The form follows the same rule: it is updated only when it holds data and its current
		// type is not OECD_0.
		if (reportingFiContainsData() && !OECDDocTypeIndicEnumType.OECD_0.equals(
				this.documentTypeCombo.getSelectionModel().getSelectedItem())) {
			this.documentTypeCombo.getSelectionModel()
					.select(docType);
		}
	}

	/**
	 * Generates a NIL Report body for all entries in the reporting FI table.
	 * 
	 * @param docType the DocTypeIndic set on reporting FIs whose DocTypeIndic is not OECD0
	 * @param corrMsgRefID
	 * @param residenceCountry
	 * @param senderCountryCd
	 * @param repYear
	 * @return a list of CrsBodyType NIL elements
	 */
	public List<CrsBodyType> generateNilReportCRSBodyList(
			OECDDocTypeIndicEnumType docType,
			String corrMsgRefID,
			CountryCodeType residenceCountry,
			CountryCodeType senderCountryCd,
			String repYear) {

		// Builds one body per table entry holding that FI and one empty reporting group. The FI
		// objects are the table's own, so the DocTypeIndic change below also changes the entries
		// in the table.
		List<CrsBodyType> list = new ArrayList<>();

		ObjectFactory objF = new ObjectFactory();

		List<CorrectableOrganisationPartyType> repFIList = getReportingFIsList();

		for (CorrectableOrganisationPartyType reportingFI : repFIList) {
			CrsBodyType crsBody = objF.createCrsBodyType();

			// do we need to change the docTypeIndic ?
			try {
				// Entries whose DocTypeIndic is OECD_0 keep it; others get docType. A missing
				// DocSpec stays null, and the catch turns any failure here into no change.
				DocSpecType repFIDocSpec = reportingFI.getDocSpec();

				if (nonNull(repFIDocSpec)
						&& !OECDDocTypeIndicEnumType.OECD_0.equals(repFIDocSpec.getDocTypeIndic())) {
					repFIDocSpec.setDocTypeIndic(docType);
				}
				reportingFI.setDocSpec(repFIDocSpec);

			} catch (Exception e) {
				// ignore if no DocSpec for Reporting FI
			}

			crsBody.setReportingFI(reportingFI);

			CrsBodyType.ReportingGroup repGrp = objF.createCrsBodyTypeReportingGroup();

			crsBody.getReportingGroup()
					.add(repGrp);

			list.add(crsBody);
		}
		return list;
	}

	/**
	 * Selects the given item in the table; the result comes from TableRows.select.
	 */
	public boolean selectFindingRow(CorrectableOrganisationPartyType item) {
		return TableRows.select(this.repFIsTable, item);
	}

	/**
	 * A read-only view of the live table list, so it reflects later additions and removals.
	 */
	public List<CorrectableOrganisationPartyType> getFindingRows() {
		return Collections.unmodifiableList(this.repFIsTable.getItems());
	}

	/**
	 * A new list with the same party objects, so changing the list does not touch the table but
	 * changing an entry does.
	 */
	public List<CorrectableOrganisationPartyType> getReportingFIsList() {
		List<CorrectableOrganisationPartyType> list = new ArrayList<>();

		for (CorrectableOrganisationPartyType aRep : this.repFIsTable.getItems()) {
			list.add(aRep);
		}

		return list;
	}

	/**
	 * Returns 0 while the table has not been injected yet.
	 */
	public int getNumberOfReportingFIs() {
		if (nonNull(this.repFIsTable)) {
			return this.repFIsTable.getItems().size();
		}
		return 0;
	}

	/**
	 * Appends each given FI unless an entry in the table is equal by crsUtils.equal; null input is
	 * ignored, and the break stops at the first match.
	 */
	public void addPeportingFIs(ArrayList<CorrectableOrganisationPartyType> repFIs) {
		if (nonNull(repFIs)) {
			for (CorrectableOrganisationPartyType newRepFI : repFIs) {
				boolean found = false;
				for (CorrectableOrganisationPartyType aRep : this.repFIsTable.getItems()) {
					if (crsUtils.equal(aRep, newRepFI)) {
						found = true;
						break;
					}
				}
				if (!found) {
					this.repFIsTable.getItems().add(newRepFI);
				}
			}
		}
	}

	/**
	 * This presenter has no message reference ID of its own.
	 */
	@Override
	protected String getMessageRefID() {
		return null;
	}

	/**
	 * No receiving country is tied to this section, so an empty code is returned.
	 */
	@Override
	protected String getReceivingCountryCode() {
		return "";
	}
}
