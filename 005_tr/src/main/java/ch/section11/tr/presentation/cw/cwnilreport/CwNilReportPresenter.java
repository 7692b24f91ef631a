/*
 * A JavaFX controller that lets the user build and edit a table of nil reports, each marked as
 * having no account to report. The form fields (reporting FI, sponsor, DocRefId, CorrDocRefId) are
 * turned into a report by generateNilReport, and insertOrUpdate puts that report into the table;
 * selecting a row loads it back into the form. Every field listener goes through handleChange,
 * which drives the add button and the shared unsavedChanges flag that the selection listener
 * checks before it moves on. setReportingFIsList fills the two combos, and generateFatcaTypeList
 * wraps each table entry for export.
 */
package ch.section11.tr.presentation.cw.cwnilreport;

import ch.section11.tr.Validateable;
import ch.section11.tr.cw.t.CorrectableNilReportType;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocSpecType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.cw.t.FatcaCrsType;
import ch.section11.tr.cw.t.ObjectFactory;
import ch.section11.tr.presentation.AbstractCWPresenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.FindingRows;
import ch.section11.tr.presentation.ListReplace;
import ch.section11.tr.presentation.TableRows;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.beans.property.SimpleStringProperty;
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
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CwNilReportPresenter extends AbstractCWPresenter implements FindingRows<CorrectableNilReportType> {

	final static Logger logger = LoggerFactory.getLogger(CwNilReportPresenter.class);
	@FXML
	private TextArea detailsArea;
	@FXML
	private ComboBox<CorrectableOrganisationPartyType> repFICombo;
	@FXML
	private ComboBox<CorrectableOrganisationPartyType> sponsorCombo;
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

	public void initialize(URL location, ResourceBundle resources) {
		popover = createPopOver();
		fillAndBind();
		addListener();
	}

	private void addListener() {
		// Parties are shown as TIN, name and internal type, and a null value shows as blank so
		// cleared combos look empty; fromString yields null, so typed text is not turned back into
		// a party.
		StringConverter<CorrectableOrganisationPartyType> convi = new StringConverter<CorrectableOrganisationPartyType>() {

			@Override
			public String toString(CorrectableOrganisationPartyType object) {
				if (object != null) {
					return cwUtils.getReportingFiTIN(object) + " - " + cwUtils.getReportingFiName(object) + " ("
							+ object.getInternalType() + ")";
				}
				return "";
			}

			@Override
			public CorrectableOrganisationPartyType fromString(String string) {
				return null;
			}
		};

		repFICombo.setConverter(convi);
		sponsorCombo.setConverter(convi);

		// Both combos go through handleChange, so any edit updates the add button and marks the
		// form as changed.
		repFICombo.valueProperty().addListener(
				(observable, oldValue, newValue) -> {
					handleChange();

				});

		sponsorCombo.valueProperty().addListener(
				(observable, oldValue, newValue) -> {
					handleChange();

				});
		// The cells fall back to an empty string when the row item is null; the DocRef column also
		// needs a DocSpec to be present.
		reportingFICol.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(
					Objects.nonNull(cellData.getValue()) ? cwUtils.getReportingFiName(cellData.getValue().getReportingFI()) : "");
		});
		otherFICol.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(
					Objects.nonNull(cellData.getValue()) ? cwUtils.getReportingFiName(cellData.getValue().getSponsor()) : "");
		});
		docRefCol.setCellValueFactory(cellData -> {
			return new SimpleStringProperty(Objects.nonNull(cellData.getValue()) && Objects.nonNull(cellData.getValue().getDocSpec()) ? cellData.getValue().getDocSpec().getDocRefId() : "");
		});

		// Each row gets its own context menu, whose Remove item is connected through
		// ContextMenuRows.forRow to handleRemoveNilReportClick.
		nilReports.setRowFactory(tableView -> {
			final TableRow<CorrectableNilReportType> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveNilReportClick));
			contextMenu.getItems().add(removeMenuItem);
			ContextMenuRows.attach(row, contextMenu);
			return row;
		});
		// Pending edits belong to the previously selected report, so OK applies them to oldValue
		// in autosave mode before the new selection overwrites the form; the new report is loaded
		// whatever the answer.
		nilReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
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
			showNilReportDetail(newValue);
		});

		docRefIDTF.textProperty().addListener(
			(observable, oldValue, newValue) -> handleChange());

		corDocRefIDTF.textProperty().addListener(
			(observable, oldValue, newValue) -> handleChange());

	}

	private void fillAndBind() {
		
	}

	private void handleRemoveNilReportClick(final CorrectableNilReportType report) {
		removeRow(nilReports, report);
	}

	/**
	 * In manual mode, a selected row is replaced in place by inserting before it and then removing
	 * the old object; for example, with c selected at index 2 in [a,b,c,d], the list becomes
	 * [a,b,new,c,d] and then [a,b,new,d]. Without a selection the report is appended. Autosave
	 * mode uses reportToUpdate instead and leaves the selection and form untouched.
	 */
	private void insertOrUpdate(boolean isAutoSave, CorrectableNilReportType reportToUpdate) {
		final CorrectableNilReportType report = generateNilReport();
		if (!isAutoSave) {
			// The flag is reset before the list and selection change, so the selection listener
			// those changes fire does not prompt again for the edits being saved here.
			unsavedChanges = false;
			final int selectedIndex = nilReports.getSelectionModel().getSelectedIndex();
			if (selectedIndex >= 0) {
				final CorrectableNilReportType tmpAcct = nilReports.getSelectionModel()
						.getSelectedItem();
				nilReports.getItems().add(selectedIndex, report);
				nilReports.getItems().remove(tmpAcct);

			} else {
				nilReports.getItems().add(report);

			}
			nilReports.getSelectionModel().clearSelection();
			clearNilReportFormWithoutList();
		} else {
			unsavedChanges = false;
			ListReplace.replaceOrAppend(nilReports.getItems(), reportToUpdate, report);
		}
	}

	/**
	 * Empty text fields become null through convertZeroLengthToNull. The sponsor is attached only
	 * when the selected party has internal type SPONSOR; any other type is dropped.
	 */
	private CorrectableNilReportType generateNilReport() {
		final ObjectFactory oFac = new ObjectFactory();
		final CorrectableNilReportType nilReport = oFac.createCorrectableNilReportType();

		final DocSpecType docSpec = oFac.createDocSpecType();
		docSpec.setDocRefId(fatca2Helper.convertZeroLengthToNull(docRefIDTF.getText()));
		docSpec.setCorrDocRefId(fatca2Helper.convertZeroLengthToNull(corDocRefIDTF.getText()));
		nilReport.setDocSpec(docSpec);
		nilReport.setNoAccountToReport("yes");
		nilReport.setReportingFI(repFICombo.getValue());
		CorrectableOrganisationPartyType otherFI = sponsorCombo.getValue();
		if (Objects.nonNull(otherFI)) {
			switch (otherFI.getInternalType()) {
			case SPONSOR:
				nilReport.setSponsor(otherFI);
				break;
			default:
				break;
			}
		}
		return nilReport;
	}

	/**
	 * An entry counts as valid only with DocRefId text and a selected reporting FI.
	 */
	private boolean isEntryValid() {
		return !isNullOrEmpty(docRefIDTF) && repFICombo.getSelectionModel().getSelectedIndex() >= 0;
	}

	/**
	 * Uses the tax year supplied by the base class.
	 */
	public List<FatcaCrsType> generateFatcaTypeList(DocTypeIndicEnumType docType, boolean generateDocRefIDs) {
		return generateFatcaTypeList(docType, generateDocRefIDs, taxYear());
	}

	/**
	 * One FatcaCrsType is produced per table entry, with the reporting FI at the top level and a
	 * reporting group holding the nil report and its sponsor. The table's own report objects are
	 * changed in place: their DocTypeIndic is set, and when generateDocRefIDs is true, only
	 * missing DocRefIds are filled first.
	 */
	public List<FatcaCrsType> generateFatcaTypeList(DocTypeIndicEnumType docType, boolean generateDocRefIDs, String taxYear) {
		List<FatcaCrsType> list = new ArrayList<>();
		ObjectFactory objF = new ObjectFactory();
		if (generateDocRefIDs) {
			resetAllDocRefIDs(false, taxYear);
		}
		ObservableList<CorrectableNilReportType> nilList = nilReports.getItems();
		for (CorrectableNilReportType correctableNilReportType : nilList) {
			setDocSpec(docType, correctableNilReportType.getReportingFI());
			setDocSpec(docType, correctableNilReportType.getSponsor());
			if (Objects.nonNull(correctableNilReportType.getDocSpec())) {
				correctableNilReportType.getDocSpec().setDocTypeIndic(docType);
			}

			FatcaCrsType fType = objF.createFatcaCrsType();
			fType.setReportingFI(correctableNilReportType.getReportingFI());
			FatcaCrsType.ReportingGroup repGrp = objF.createFatcaCrsTypeReportingGroup();
			repGrp.setNilReport(correctableNilReportType);
			repGrp.setSponsor(correctableNilReportType.getSponsor());
			fType.setReportingGroup(repGrp);
			list.add(fType);

		}
		return list;

	}

	@FXML
	private void handleAddNilClick() {
		insertOrUpdate(false, null);

	}

	@FXML
	private void handleDocRefUpdateClick() {
		// The base-class setDocRefID receives both current combo values along with the DocRefId
		// field.
		setDocRefID(repFICombo.getValue(), sponsorCombo.getValue(), docRefIDTF);
	}

	@FXML
	private void handleClearListClick() {
		// Only the table is emptied; the form fields keep their values.
		nilReports.getItems().clear();
	}

	/**
	 * Fields are cleared first, so a report with no sponsor or DocSpec does not keep values from
	 * the previous one. Filling the fields fires their listeners, which set unsavedChanges, so the
	 * flag is reset at the end because loading a report is not an edit.
	 */
	private void showNilReportDetail(CorrectableNilReportType report) {
		clearOnlyFields();
		if (Objects.nonNull(report)) {
			repFICombo.getSelectionModel().select(report.getReportingFI());
			if (Objects.nonNull(report.getSponsor())) {
				sponsorCombo.getSelectionModel().select(report.getSponsor());
			}
			if (Objects.nonNull(report.getDocSpec())) {
				docRefIDTF.setText(maskNull(report.getDocSpec().getDocRefId()));
				corDocRefIDTF.setText(maskNull(report.getDocSpec().getCorrDocRefId()));
			}
			
			addButton.setText("UPDATE");
			handleChange();
			// Called with true after handleChange, which overrides the false that handleChange
			// passes when data is present.
			resetAddButton(addButton, "add-button-med", true);
		} else {
			handleChange();
			addButton.setText("ADD TO LIST");
		}
		unsavedChanges = false;
		
	}

	/**
	 * An empty form disables the add button, clears the details area and counts as having no
	 * unsaved changes.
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

	/**
	 * Any single field is enough; for example, CorrDocRefId text alone enables the add button.
	 */
	private boolean nilReportContainsData() {
		return repFICombo.getSelectionModel().getSelectedIndex() >= 0
				|| sponsorCombo.getSelectionModel().getSelectedIndex() >= 0
				|| !isNullOrEmpty(docRefIDTF) || !isNullOrEmpty(corDocRefIDTF)
		;
	}

	/**
	 * Clearing the fields fires their listeners, so unsavedChanges is reset only after all of them
	 * have run.
	 */
	private void clearOnlyFields() {
		clearTextFields();
		clearTextAreas();
		clearComboBoxEntries();
		resetAddButton(addButton, "add-button-med", true);
		unsavedChanges = false;
	}

	/**
	 * The fields and the flag are cleared before deselecting, so the selection listener fired here
	 * shows no prompt and resets the button text through showNilReportDetail(null).
	 */
	@FXML
	private void clearNilReportFormWithoutList() {
		clearOnlyFields();
		final int selectedIndex = nilReports.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			nilReports.getSelectionModel().clearSelection(selectedIndex);
		}
	}


	@Override
	public List<CorrectableNilReportType> getFindingRows() {
		// Returns a read-only view of the live items, so later table changes show through.
		return Collections.unmodifiableList(nilReports.getItems());
	}

	@Override
	public boolean selectFindingRow(CorrectableNilReportType row) {
		return TableRows.select(nilReports, row);
	}

	@Override
	public boolean containsData() {
		return !nilReports.getItems().isEmpty();
	}

	public boolean containsDataForReportingFI(CorrectableOrganisationPartyType party) {
		return containsData(party, CorrectableNilReportType::getReportingFI);
	}

	public boolean containsDataForSponsor(CorrectableOrganisationPartyType party) {
		return containsData(party, CorrectableNilReportType::getSponsor);
	}

	/**
	 * f selects which party of each report is compared, using equals; a null party always gives
	 * false, and the first match returns true.
	 */
	public boolean containsData(CorrectableOrganisationPartyType party,
			Function<CorrectableNilReportType, CorrectableOrganisationPartyType> f) {
		if (Objects.nonNull(party)) {
			final Collection<CorrectableNilReportType> accs = nilReports.getItems();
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
		// A null list is replaced by a local one, so only the return value reaches the caller.
		// Messages are counted from the starting size, so entries already present do not count;
		// for example, 3 entries before and 5 after gives false and logs "2 message(s)". An
		// exception stops validation of the remaining reports and adds one message.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		int noOfInititalErrors = errors.size();
		try {
			for (CorrectableNilReportType correctableNillReportType : nilReports.getItems()) {
				cwValidator().validateNilReport(correctableNillReportType, errors);
			}
		} catch (Exception e) {
			// Report all exceptions
			logger.error("Unexpected error in nil report verification.", e);
			errors.add("Unexpected error in nil report verification: \n" + e);
		}
		
		boolean noError = errors.size()==noOfInititalErrors;
		if (!noError) {
			logger.debug("Nil report validation: " + (errors.size()-noOfInititalErrors) + " message(s)");
		}
		return noError;
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

	}

	@Override
	public void clearForm() {
		clearNilReportFormWithoutList();
		if (Objects.nonNull(nilReports.getItems()))
			nilReports.getItems().clear();
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

	}

	/**
	 * Replaces the whole table; a null list leaves it empty.
	 */
	public void setNilReports(List<CorrectableNilReportType> newNilList) {
		clearForm();
		addNilReports(newNilList);
	}


	/**
	 * Null is ignored.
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

	public void resetAllDocRefIDs(boolean overwriteExisting) {
		resetAllDocRefIDs(overwriteExisting, taxYear());
	}

	/**
	 * Reports without a DocSpec are skipped. The TIN comes from the reporting FI and falls back to
	 * the sponsor when it is empty; with neither present, the DocRefId stays as it is. An existing
	 * non-empty DocRefId is kept unless overwriteExisting is true. For example, an empty reporting
	 * FI TIN, sponsor TIN S and an empty DocRefId give generateDocRefId(taxYear, S).
	 */
	public void resetAllDocRefIDs(boolean overwriteExisting, String taxYear) {
		Collection<CorrectableNilReportType> nilReportList = nilReports.getItems();
		for (CorrectableNilReportType nilReportType : nilReportList) {
			if (Objects.isNull(nilReportType.getDocSpec())) {
				continue;
			}
			String giin = "";
			if (Objects.nonNull(nilReportType.getReportingFI())) {
				giin = cwUtils.getReportingFiTIN(nilReportType.getReportingFI());
			}
			if (giin.isEmpty()) {
				CorrectableOrganisationPartyType sponsor = nilReportType.getSponsor();
				if (Objects.nonNull(sponsor)) {
					giin = cwUtils.getReportingFiTIN(sponsor);
					if (!isNullOrEmpty(nilReportType.getDocSpec().getDocRefId()) && !overwriteExisting) {
						continue;
					} else {
						nilReportType.getDocSpec().setDocRefId(cwUtils.generateDocRefId(taxYear, giin));
					}
				}
			} else {
				if (!isNullOrEmpty(nilReportType.getDocSpec().getDocRefId())&& !overwriteExisting) {
					continue;
				} else {
					nilReportType.getDocSpec().setDocRefId(cwUtils.generateDocRefId(taxYear, giin));
				}
			}
		}
	}

	/**
	 * Null entries are skipped. SPONSOR parties go to the sponsor combo, while REPORTING_FI
	 * parties and parties with no internal type go to the reporting FI combo; any other type is
	 * dropped. The current selection is then shown again, so the combos pick its parties from the
	 * new items.
	 */
	public void setReportingFIsList(List<CorrectableOrganisationPartyType> reportingFIsList) {
		repFICombo.getItems().clear();
		sponsorCombo.getItems().clear();
		reportingFIsList.stream().filter(r -> Objects.nonNull(r)).forEach(e -> {
			if (Objects.nonNull(e.getInternalType())) {
				switch (e.getInternalType()) {
				case SPONSOR:
					sponsorCombo.getItems().add(e);
					break;
				case REPORTING_FI:
					repFICombo.getItems().add(e);
					break;
				default:
					break;
				}				
			} else {
				repFICombo.getItems().add(e);
			}
		});
		showNilReportDetail(nilReports.getSelectionModel().getSelectedItem());
	}

	
}
