/*
 * Edits a table of nil reports (reports stating there are no accounts) and turns them into
 * FatcaCrsType entries for export. The form's two combos and two text fields feed
 * generateNilReport, and insertOrUpdate puts the new object into the table, either replacing a row
 * or appending. Every form edit runs handleChange, which keeps the shared unsavedChanges flag and
 * the add button in step with the form. A change of table selection while that flag is set offers
 * to save the form into the previously selected row. setReportingFIsList fills the combos, and
 * generateFatcaTypeList, resetAllDocRefIDs and isValid all work on the table items in place.
 */
package ch.section11.tr.presentation.cwnilreport;

import ch.section11.tr.Validateable;
import ch.section11.tr.cw.t.CorrectableNilReportType;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocSpecType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.cw.t.FatcaCrsType;
import ch.section11.tr.cw.t.ObjectFactory;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.presentation.AbstractCWPresenter;
import ch.section11.tr.util.DocRefIdRules;

import com.neovisionaries.i18n.CountryCode;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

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

public class CwNilReportPresenter extends AbstractCWPresenter {

	static final Logger logger = LoggerFactory.getLogger(CwNilReportPresenter.class);
	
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

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.popover = createPopOver();
		fillAndBind();
		addListener();
	}
	
	private void addListener() {
		// One converter serves both combos and shows a party as "TIN - name (internal type)";
		// fromString returns null, so typed text never becomes a party.
		StringConverter<CorrectableOrganisationPartyType> convi = new StringConverter<CorrectableOrganisationPartyType>() {

			@Override
			public String toString(CorrectableOrganisationPartyType object) {
				if (object != null)
					return cwUtils.getReportingFiTIN(object) + " - "+
							cwUtils.getReportingFiName(object) + " ("+object.getInternalType()+")" ;
				return "";
			}

			@Override
			public CorrectableOrganisationPartyType fromString(String string) {
				return null;
			}
		};
		repFICombo.setConverter(convi);
		sponsorCombo.setConverter(convi);
		// Each change in either combo or either text field re-runs handleChange, so the flag and
		// the button track the form.
		repFICombo.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());
		sponsorCombo.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());
		
		// The null checks give an empty cell for a row without a value, and for the DocRefID
		// column also for a report without a DocSpec.
		this.reportingFICol.setCellValueFactory(cellData -> new SimpleStringProperty(
				Objects.nonNull(cellData.getValue())?
						this.cwUtils.getReportingFiName(cellData.getValue().getReportingFI()): ""));

		this.otherFICol.setCellValueFactory(cellData -> new SimpleStringProperty(
				Objects.nonNull(cellData.getValue())?
						this.cwUtils.getReportingFiName(cellData.getValue().getSponsor()): ""));

		this.docRefCol.setCellValueFactory(cellData ->  new SimpleStringProperty(
				Objects.nonNull(cellData.getValue()) && Objects.nonNull(cellData.getValue().getDocSpec())?
						cellData.getValue().getDocSpec().getDocRefId(): ""));
		// Each row gets its own context menu, but Remove acts on the table's current selection
		// through handleRemoveNilReportClick.
		this.nilReports.setRowFactory( tableView -> {
			final TableRow<CorrectableNilReportType> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(event -> handleRemoveNilReportClick());
			contextMenu.getItems().add(removeMenuItem);
			row.setContextMenu(contextMenu);
			return row;
		});
		// If the form has unsaved edits, OK writes them back into the row that was selected before
		// (the auto-save path). The new selection is loaded in either case, so choosing anything
		// else drops the edits.
		nilReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if(unsavedChanges){
				final Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
				dialog.setTitle("Please confirm");
				dialog.setHeaderText("Unsaved Changes");
				dialog.setContentText("Do you want to apply your changes?");
				Optional<ButtonType> result = dialog.showAndWait();
				if (result.get() == ButtonType.OK){
					insertOrUpdate(true, oldValue);
				}
			}
			showNilReportDetail(newValue);
		});
		this.docRefIDTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		this.corDocRefIDTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
	}
	
	private void fillAndBind() {
	}
	
	private void handleRemoveNilReportClick(){
		CorrectableNilReportType report = nilReports.getSelectionModel().getSelectedItem();
		if (Objects.nonNull(report)) {
			nilReports.getItems().remove(report);
		}
	}
	
	/**
	 * The manual path (isAutoSave false) replaces the selected row at the same index: with index 2
	 * selected, the new report is inserted at 2, the old one shifts to 3 and is removed. It
	 * appends when nothing is selected, then clears the selection and the form. The auto-save path
	 * finds reportToUpdate by indexOf and appends when it is null or no longer in the list.
	 */
	private void insertOrUpdate(boolean isAutoSave, CorrectableNilReportType reportToUpdate) {
		CorrectableNilReportType report = generateNilReport();
		if (!isAutoSave) {
			unsavedChanges = false;
			int selectedIndex = nilReports.getSelectionModel().getSelectedIndex();
			if (selectedIndex >= 0) {
				CorrectableNilReportType tmpAcct = nilReports.getSelectionModel().getSelectedItem();
				nilReports.getItems().add(selectedIndex, report);
				nilReports.getItems().remove(tmpAcct);
			}
			else nilReports.getItems().add(report);
			nilReports.getSelectionModel().clearSelection();
			clearNilReportFormWithoutList();
		} else {
			int i = nilReports.getItems().indexOf(reportToUpdate);
			if (i >= 0)
				nilReports.getItems().set(i, report);
			else nilReports.getItems().add(report);
		}
	}
	
	/**
	 * Builds a fresh object from the form on each call, with empty text fields stored as null.
	 * NoAccountToReport is always "yes". A chosen sponsor is attached only when its internal type
	 * is SPONSOR; otherwise it is ignored.
	 */
	private CorrectableNilReportType generateNilReport() {
		ObjectFactory oFac = new ObjectFactory();
		CorrectableNilReportType nilReport = oFac.createCorrectableNilReportType();
		
		DocSpecType docSpec = oFac.createDocSpecType();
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
	
	private boolean isEntryValid() {
    	// Requires a DocRefID and a selected reporting FI; the sponsor and CorrDocRefID are
    	// optional.
    	return (!isNullOrEmpty(docRefIDTF) && repFICombo.getSelectionModel().getSelectedIndex() >= 0);
    }

	/**
	 * With generateDocRefIDs set, only empty DocRefIDs are filled first (overwriteExisting false).
	 * Each report then gets the party DocSpecs and DocTypeIndic set in place and becomes its own
	 * FatcaCrsType, whose reporting group holds the report and its sponsor.
	 */
	public List<FatcaCrsType> generateFatcaTypeList(DocTypeIndicEnumType docType, boolean generateDocRefIDs){
		List<FatcaCrsType> list = new ArrayList<>();
		ObjectFactory objF = new ObjectFactory();
		
		if (generateDocRefIDs)
			resetAllDocRefIDs(false);
		
		ObservableList<CorrectableNilReportType> nilList = nilReports.getItems();
		for (CorrectableNilReportType correctableNilReportType : nilList) {
			setDocSpec(docType, correctableNilReportType.getReportingFI());
			setDocSpec(docType, correctableNilReportType.getSponsor());
			if (Objects.nonNull(correctableNilReportType.getDocSpec()))
				correctableNilReportType.getDocSpec().setDocTypeIndic(docType);
			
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
		setDocRefID(repFICombo.getValue(), sponsorCombo.getValue(), docRefIDTF);
	}
	
	
	@FXML
	private void handleClearListClick(){
		nilReports.getItems().clear();
	}
	
	/**
	 * Clearing and then filling the fields fires the listeners, which run handleChange and set
	 * unsavedChanges. The flag is therefore reset at the end, so merely showing a report never
	 * counts as an edit.
	 */
	private void showNilReportDetail(CorrectableNilReportType report) {
		clearOnlyFields();
		if (Objects.nonNull(report)) {
			repFICombo.getSelectionModel().select(report.getReportingFI());

			if (Objects.nonNull((report.getSponsor())))
				sponsorCombo.getSelectionModel().select(report.getSponsor());
			
			if (report.getDocSpec() != null) {
				this.docRefIDTF.setText(maskNull(report.getDocSpec().getDocRefId()));
				this.corDocRefIDTF.setText(maskNull(report.getDocSpec().getCorrDocRefId()));
			}
			// A loaded report switches the button to update mode; with no report it goes back to
			// "ADD TO LIST".
			addButton.setText("UPDATE");
			handleChange();
			resetAddButton(addButton, "add-button-med", true);
		} else {
			handleChange();
			addButton.setText("ADD TO LIST");
		}
		unsavedChanges = false;
	}
	
	private void handleChange() {
		// The button is disabled while all four inputs are empty. An empty form also clears the
		// details area and is not treated as unsaved.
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
		// True as soon as any one input is set, even if the entry would not pass isEntryValid.
		return (repFICombo.getSelectionModel().getSelectedIndex() >= 0
		|| sponsorCombo.getSelectionModel().getSelectedIndex() >= 0
		||!isNullOrEmpty(docRefIDTF)
		|| !isNullOrEmpty(corDocRefIDTF));
	}
	
	private void clearOnlyFields() {
		clearTextFields();
		clearTextAreas();
		clearComboBoxEntries();
		resetAddButton(addButton, "add-button-med", true);
		unsavedChanges = false;
	}

	@FXML
	private void clearNilReportFormWithoutList() {
		clearOnlyFields();
		// Deselecting fires the table's selection listener with a null value, which shows an empty
		// form.
		int selectedIndex = nilReports.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0)
			nilReports.getSelectionModel().clearSelection(selectedIndex);
	}

	@Override
	public boolean containsData() {
		return (!nilReports.getItems().isEmpty());
	}
	
	public boolean containsDataForReportingFI(CorrectableOrganisationPartyType party) {
		return containsData(party, CorrectableNilReportType::getReportingFI);
	}
	
	public boolean containsDataForSponsor(CorrectableOrganisationPartyType party) {
		return containsData(party, CorrectableNilReportType::getSponsor);
	}
	
	/**
	 * Matches with equals against the party that f extracts from each report; a null party always
	 * gives false.
	 */
	public boolean containsData(CorrectableOrganisationPartyType party, Function<CorrectableNilReportType, CorrectableOrganisationPartyType> f) {
		if (Objects.nonNull(party)) {
			Collection<CorrectableNilReportType> accs = nilReports.getItems();
			for (CorrectableNilReportType correctableAccountReportType : accs) {
				if (party.equals(f.apply(correctableAccountReportType)))
					return true;
			}
		}
			
		return false;
	}
	
	@Override
	public boolean isValid(List<String> errors) {
		// A null errors list is replaced by a local one, so the result is still computed. Only
		// errors added here count, because the size is compared with the size on entry.
		if (Objects.isNull(errors))
			errors = new ArrayList<>();
		
		int noOfInititalErrors = errors.size();
		String giin = null;
		try {
			for (CorrectableNilReportType correctableNillReportType : nilReports.getItems()) {
				String noAcc = correctableNillReportType.getNoAccountToReport();
				if (isNullOrEmpty(noAcc) || !"yes".equals(noAcc)) {
					errors.add("Field NoAccountToReport must contain values yes.");
				}
				
				DocSpecType docSpec = correctableNillReportType.getDocSpec();
				if (Objects.isNull(docSpec)) {
					errors.add("Missing DocSpec-element for nil report");
					// Without a DocSpec, the DocRefID checks for that report are skipped.
					continue;
				}
				if (Objects.isNull(docSpec.getDocRefId()) || docSpec.getDocRefId().isEmpty()) {
					errors.add("Missing Document Reference ID for nil report");
				}
				else {
					if (Objects.nonNull(giin) && !docSpec.getDocRefId().startsWith(giin)) {
						errors.add("DocRefID starts with invalid GIIN for nil report");
					}
				}
			}
		} catch (Exception e) {
			logger.error("Unexpected error in nil report verification.", e);
			errors.add("Unexpected error in nil report verification: \n" + e);
		}
		
		boolean noError = (errors.size() == noOfInititalErrors);
		if (!noError) {
			// The whole list is logged, including errors that were already in it on entry.
			logger.error(errors.stream().collect(Collectors.joining("\n")));
		}
		return noError;
	}
	

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// do nothing
	}

	@Override
	public void clearForm() {
		clearNilReportFormWithoutList();
		if (Objects.nonNull(nilReports.getItems()))
			nilReports.getItems().clear();
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// do nothing
	}
	
	public void setNilReports(List<CorrectableNilReportType> newNilList) {
		// Replaces the list, and clearForm also empties the form and the selection first.
		clearForm();
		addNilReports(newNilList);
	}
	
	public void addNilReport(CorrectableNilReportType addNilList) {
		if (Objects.nonNull(addNilList))
			nilReports.getItems().add(addNilList);
	}
	
	public void addNilReports(Collection<CorrectableNilReportType> addNilList) {
		if (Objects.nonNull(addNilList))
			nilReports.getItems().addAll(addNilList);
	}

	/**
	 * Takes the reporting FI's TIN, or the sponsor's TIN when that is empty, and builds the
	 * DocRefID through DocRefIdRules.CRS from "CW" and that TIN. An existing DocRefID is kept
	 * unless overwriteExisting is set. A report whose reporting FI gives an empty TIN and that has
	 * no sponsor is left unchanged.
	 */
	public void resetAllDocRefIDs(boolean overwriteExisting) {
		Collection<CorrectableNilReportType> nilReportList = nilReports.getItems();
		for (CorrectableNilReportType nilReportType : nilReportList) {
			String giin = "";
			if (Objects.nonNull(nilReportType.getReportingFI())) {
				giin = cwUtils.getReportingFiTIN(nilReportType.getReportingFI());
	
			}
			if (giin.isEmpty()) {
				CorrectableOrganisationPartyType sponsor = nilReportType.getSponsor();
				if (Objects.nonNull(sponsor)) {		
					giin = cwUtils.getReportingFiTIN(sponsor);
					String iso = "";
					try {
						CountryCodeType cc = sponsor.getResCountryCode();
						CountryCode ccISO = CountryCode.getByCodeIgnoreCase(cc.value());
						iso = ccISO.getNumeric3();
					} catch (Exception e) {}
					if (isNullOrEmpty(nilReportType.getDocSpec().getDocRefId()) || overwriteExisting)
						nilReportType.getDocSpec().setDocRefId(DocRefIdRules.CRS.getStringInstance(new String[]{"CW", giin}));
				}
			} else {
				if (isNullOrEmpty(nilReportType.getDocSpec().getDocRefId()) || overwriteExisting)
					nilReportType.getDocSpec().setDocRefId(DocRefIdRules.CRS.getStringInstance(new String[]{"CW", giin}));
			}
		}
	}
	
	/**
	 * Null entries are dropped. SPONSOR parties go to the sponsor combo, while REPORTING_FI
	 * parties and parties without an internal type go to the reporting-FI combo. Any other type
	 * goes to neither.
	 */
	public void setReportingFIsList(List<CorrectableOrganisationPartyType> reportingFIsList) {
		this.repFICombo.getItems().clear();
		this.sponsorCombo.getItems().clear();
		reportingFIsList.stream()
			.filter(r -> Objects.nonNull(r))
			.forEach(e -> {
				if (Objects.nonNull(e.getInternalType())) {
					switch (e.getInternalType()) {
					case SPONSOR:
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
		// Re-shows the selected report, because clearing the combos dropped their selection.
		showNilReportDetail(nilReports.getSelectionModel().getSelectedItem());
	}
}
