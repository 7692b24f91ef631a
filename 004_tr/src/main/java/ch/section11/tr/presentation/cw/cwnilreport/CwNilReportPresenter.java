/*
 * JavaFX presenter for a form that edits a table of nil reports, each pairing a reporting FI with
 * an optional sponsor and a DocSpec holding DocRefId and CorrDocRefId. Edits to the two combos and
 * two text fields run through handleChange, which keeps the unsavedChanges flag and the add button
 * state up to date. The table's selection listener reads that flag to offer saving before it shows
 * another row. insertOrUpdate turns the form into a fresh report and replaces or appends a row.
 * generateFatcaTypeList wraps every row into its own FatcaCrsType for output. setReportingFIsList
 * has to run to fill the combos before any party can be chosen.
 */
package ch.section11.tr.presentation.cw.cwnilreport;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.form8966.FatcaXML2Helper;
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

	final static Logger logger = LoggerFactory.getLogger(CwNilReportPresenter.class);
	
	
	@FXML private TextArea detailsArea;
	@FXML private ComboBox<CorrectableOrganisationPartyType> repFICombo;
	@FXML private ComboBox<CorrectableOrganisationPartyType> sponsorCombo;
	@FXML private TextField docRefIDTF;
	@FXML private TextField corDocRefIDTF;
	@FXML private Button addButton;
	@FXML private TableView<CorrectableNilReportType> nilReports;
	@FXML private TableColumn<CorrectableNilReportType, String> reportingFICol;
	@FXML private TableColumn<CorrectableNilReportType, String> otherFICol;
	@FXML private TableColumn<CorrectableNilReportType, String> docRefCol;

	
	public void initialize(URL location, ResourceBundle resources) {
		this.popover =  createPopOver();
		fillAndBind();
		addListener();
	}

	private void addListener() {
		// One converter serves both combos and labels a party as "TIN - name (internalType)"; null
		// gives an empty label, and fromString returns null, so typed text never maps back to a
		// party.
		final StringConverter<CorrectableOrganisationPartyType> convi = new StringConverter<CorrectableOrganisationPartyType>() {
			@Override
			public String toString(CorrectableOrganisationPartyType object) {
				if(object != null) {
					return cwUtils.getReportingFiTIN(object) + " - " + cwUtils.getReportingFiName(object) + " (" + object.getInternalType() + ")";
				}
				return "";
			}

			@Override
			public CorrectableOrganisationPartyType fromString(final String string) {
				return null;
			}
		};
		repFICombo.setConverter(convi);
		sponsorCombo.setConverter(convi);
		
		// update the form state on changes in the ComboBoxes
		repFICombo.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());
		sponsorCombo.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());

		// set cell factory to use proper property of class
		reportingFICol.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue()) ? cwUtils.getReportingFiName(cellData.getValue().getReportingFI()) : ""));
		// The second column shows the sponsor's name, looked up the same way as the reporting FI's
		// name.
		otherFICol.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue()) ? cwUtils.getReportingFiName(cellData.getValue().getSponsor()) : ""));
		// The reference column stays empty when a row has no DocSpec, so rows built without one
		// still render.
		docRefCol.setCellValueFactory(cellData -> new SimpleStringProperty((Objects.nonNull(cellData.getValue()) && Objects.nonNull(cellData.getValue().getDocSpec())) ? cellData.getValue().getDocSpec().getDocRefId() : ""));
		
		// Each row gets its own context menu, whose Remove entry acts on the table's currently
		// selected item through handleRemoveNilReportClick.
		nilReports.setRowFactory(tableView -> {
			final TableRow<CorrectableNilReportType> row = new TableRow<>();
			// create a context menu with proper entries and add it to the row
			final ContextMenu contextMenu = new ContextMenu();

			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(event -> handleRemoveNilReportClick());
			contextMenu.getItems().add(removeMenuItem);

			row.setContextMenu(contextMenu);
			return row;
		});

		// on selection change -> show details of selected nil report
		nilReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			// When the form holds edits, switching rows asks first: OK writes the form over the
			// row that was selected before (oldValue), and any other answer drops the edits. After
			// that, the new row is shown either way.
			if(unsavedChanges) {
				final Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
				dialog.setTitle("Please confirm");
				dialog.setHeaderText("Unsaved Changes");
				dialog.setContentText("Do you want to apply your changes?");
				Optional<ButtonType> result = dialog.showAndWait();
				if(result.get() == ButtonType.OK) {
					// replace the previously selected entry with the form values
					insertOrUpdate(true, oldValue);
				}
			}
			showNilReportDetail(newValue);
		});

		// Typing in either text field marks the form as changed through handleChange.
		docRefIDTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		corDocRefIDTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
	}

	private void fillAndBind() {
		
	}

	/**
	 * Does nothing when no row is selected.
	 */
	private void handleRemoveNilReportClick() {
		final CorrectableNilReportType report = nilReports.getSelectionModel().getSelectedItem();
		if(Objects.nonNull(report)) {
			nilReports.getItems().remove(report);
		}	
	}

	/**
	 * Builds a new report from the form each time. A manual add uses the table selection: with
	 * [a,b,c] and index 2 selected, the report r goes in at 2 giving [a,b,r,c], then c is removed,
	 * leaving [a,b,r]. It then clears the selection and the form. The auto-save path instead finds
	 * reportToUpdate by indexOf and swaps it in place, or appends when it is not found (for
	 * example a null oldValue). That path leaves the selection and unsavedChanges untouched.
	 */
	private void insertOrUpdate(final boolean isAutoSave, final CorrectableNilReportType reportToUpdate) {
		final CorrectableNilReportType report = generateNilReport();
		if(!isAutoSave) {
			unsavedChanges = false;
			int selectedIndex = nilReports.getSelectionModel().getSelectedIndex();
			if(selectedIndex >= 0) {
				final CorrectableNilReportType tmpAcct = nilReports.getSelectionModel().getSelectedItem();
				// add copy at selected index
				nilReports.getItems().add(selectedIndex, report);
				// remove deprecated index
				nilReports.getItems().remove(tmpAcct);
			}
			else {
				// plain adding
				nilReports.getItems().add(report);
			}
			nilReports.getSelectionModel().clearSelection();
			clearNilReportFormWithoutList();
		}
		else {
			// replace the entry at its index with the newly generated one
			final int i = nilReports.getItems().indexOf(reportToUpdate);
			if(i >= 0) {
				nilReports.getItems().set(i, report);
			}
			else {
				nilReports.getItems().add(report);
			}
		}	
	}

	/**
	 * Always creates a new object rather than changing the selected row. Both text values pass
	 * through fatca2Helper.convertZeroLengthToNull before they are stored. NoAccountToReport is
	 * fixed to "yes", the only value isValid accepts.
	 */
	private CorrectableNilReportType generateNilReport() {
		ObjectFactory oFac = new ObjectFactory();
		
		CorrectableNilReportType nilReport = oFac.createCorrectableNilReportType();
		DocSpecType docSpec = oFac.createDocSpecType();
		docSpec.setDocRefId(fatca2Helper.convertZeroLengthToNull(docRefIDTF.getText()));
		docSpec.setCorrDocRefId(fatca2Helper.convertZeroLengthToNull(corDocRefIDTF.getText()));
		nilReport.setDocSpec(docSpec);
		
		// always yes
		nilReport.setNoAccountToReport("yes");
		
		// set mandatory fields
		nilReport.setReportingFI(repFICombo.getValue());
		
		//TODO decide how to handle if sponsor combo has != SPONSOR value
		final CorrectableOrganisationPartyType otherFI = sponsorCombo.getValue();
		// The chosen party becomes the sponsor only when its internal type is SPONSOR; with any
		// other type the report has no sponsor.
		if(Objects.nonNull(otherFI)) {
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
	
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// not used
	}

	private boolean isEntryValid() {
		return (!isNullOrEmpty(docRefIDTF) && repFICombo.getSelectionModel().getSelectedIndex() >= 0); 
	}
	
	/**
	 * With generateDocRefIDs set, resetAllDocRefIDs(false) first fills only DocRefIds that are
	 * still empty. Each row then has docType stamped on the DocSpec of its reporting FI, of its
	 * sponsor and of the report itself, so the table items change in place. It yields one
	 * FatcaCrsType per row, whose ReportingGroup carries the report and its sponsor; an empty
	 * table gives an empty list.
	 */
	public List<FatcaCrsType> generateFatcaTypeList(DocTypeIndicEnumType docType, boolean generateDocRefIDs) {
		final List<FatcaCrsType> list = new ArrayList<>();
		ObjectFactory objF = new ObjectFactory();
		
		// if requested -> update all DocSpec.DocRefID fields that are still empty
		if(generateDocRefIDs) {
			resetAllDocRefIDs(false);
		}
		
		// one FatcaCrsType with its own ReportingGroup per nil report
		final ObservableList<CorrectableNilReportType> nilList = nilReports.getItems();
		for (CorrectableNilReportType nilReportType : nilList) {
			// also update the DocSpec of related Parties
			setDocSpec(docType, nilReportType.getReportingFI());
			setDocSpec(docType, nilReportType.getSponsor());
			if(Objects.nonNull(nilReportType.getDocSpec()))
				nilReportType.getDocSpec().setDocTypeIndic(docType);
			FatcaCrsType fType = objF.createFatcaCrsType();
			fType.setReportingFI(nilReportType.getReportingFI());
			FatcaCrsType.ReportingGroup repGrp = objF.createFatcaCrsTypeReportingGroup();
			repGrp.setNilReport(nilReportType);
			repGrp.setSponsor(nilReportType.getSponsor());
			fType.setReportingGroup(repGrp);
			list.add(fType);
		}
		return list;
	}
	
	@FXML
	private void handleAddNilClick() {
		// Not an auto-save, so this replaces the selected row or appends when nothing is selected.
		insertOrUpdate(false, null);
	}

	@FXML
	private void handleDocRefUpdateClick() {
		// Writes a DocRefID for the currently chosen reporting FI and sponsor into docRefIDTF.
		this.setDocRefID(repFICombo.getValue(), sponsorCombo.getValue(), docRefIDTF);
	}

	@FXML
	private void handleClearListClick() {
		// Empties only the table; the form keeps its values.
		nilReports.getItems().clear();
	}

	/**
	 * Clears the form first so values of the previous report cannot linger. A null report leaves
	 * an empty form labelled "ADD TO LIST"; a real report fills the combos and text fields, and
	 * the button reads "UPDATE".
	 */
	private void showNilReportDetail(final CorrectableNilReportType report) {
		clearOnlyFields();

		if (Objects.nonNull(report)) {
			//select Reporting FI and Sponsor
			repFICombo.getSelectionModel().select(report.getReportingFI());
			if(Objects.nonNull(report.getSponsor())) {
				sponsorCombo.getSelectionModel().select(report.getSponsor());
			}
			if(report.getDocSpec() != null) {
				docRefIDTF.setText(maskNull((report.getDocSpec().getDocRefId()))); 
				corDocRefIDTF.setText(maskNull((report.getDocSpec().getCorrDocRefId())));
			}
			addButton.setText("UPDATE");
			handleChange();
			// Called again with true after handleChange, overriding the call with false that
			// handleChange makes when the form holds data.
			resetAddButton(addButton, "add-button-med", true);
		}
		else {
			handleChange();
			addButton.setText("ADD TO LIST");
		}
		// Filling the controls fires their listeners, which set unsavedChanges to true through
		// handleChange; resetting it last keeps a freshly shown report from counting as edited.
		unsavedChanges = false;
	}

	/*
	 * if form contains data -> enable Add button
	 */
	private void handleChange() {

		// disable add button if there is no data
		this.addButton.setDisable(!nilReportContainsData());

		// An empty form clears detailsArea and counts as unchanged. Any data counts as unsaved,
		// even when it only comes from showing an existing row.
		if (!nilReportContainsData()) {
			this.detailsArea.clear();
			unsavedChanges = false;
			resetAddButton(addButton, "add-button-med", true);
		}
		else {
			unsavedChanges = true;
			resetAddButton(addButton, "add-button-med", false);
		}
	}

	/*
	 * check if form contains data -> return true in that case
	 */
	private boolean nilReportContainsData() {
		// True as soon as either combo has a selection or either text field holds text.
		return 	repFICombo.getSelectionModel().getSelectedIndex() >= 0 	||
				sponsorCombo.getSelectionModel().getSelectedIndex() >= 0 	||
				!isNullOrEmpty(docRefIDTF) 									||
				!isNullOrEmpty(corDocRefIDTF);
	};

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// not used
	}

	/*
	 * show an empty form without selected values in comboboxes
	 */
	private void clearOnlyFields() {
		// Clearing the controls triggers handleChange through the listeners, so unsavedChanges is
		// reset again at the end.
		clearTextFields();
		clearTextAreas();
		clearComboBoxEntries();
		resetAddButton(addButton, "add-button-med", true);
		unsavedChanges = false;
	}
	
	@Override
	public void clearForm() {
		// Clears both the form and every row in the table.
		clearNilReportFormWithoutList();
		if(Objects.nonNull(nilReports.getItems())) {
			nilReports.getItems().clear();
		}
	}

	@FXML
	private void clearNilReportFormWithoutList() {
		clearOnlyFields();
		// Dropping the selection makes the next manual add append instead of replacing a row.
		final int selectedIndex = nilReports.getSelectionModel().getSelectedIndex(); 
		if(selectedIndex >= 0) {
			nilReports.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	@Override
	public boolean containsData() {
		// Reports data only when the table has at least one row; form contents are ignored.
		return !nilReports.getItems().isEmpty();
	}

	public boolean containsDataForReportingFI(final CorrectableOrganisationPartyType party) {
		return containsData(party, CorrectableNilReportType::getReportingFI);
	}

	public boolean containsDataForSponsor(final CorrectableOrganisationPartyType party) {
		return containsData(party, CorrectableNilReportType::getSponsor);
	}

	/**
	 * Scans rows in order and compares with equals against the party that f picks from each row,
	 * returning on the first match; a null party always gives false.
	 */
	public boolean containsData(final CorrectableOrganisationPartyType party, final Function<CorrectableNilReportType, CorrectableOrganisationPartyType> f) {
		if(Objects.nonNull(party)) {
			final Collection<CorrectableNilReportType> accs = nilReports.getItems();
			for (CorrectableNilReportType correctableAccountReportType : accs) {
				if(party.equals(f.apply(correctableAccountReportType))) {
					return true;
				}
			}
		} 
		return false;
	}

	/**
	 * A null errors list is swapped for a local one, so the caller then gets only the boolean.
	 * Validity means no new messages were added: 2 entries in and 2 out gives true. A row without
	 * DocSpec records one error and skips its remaining checks. Any exception is caught, logged
	 * and recorded as an error, so validation returns false instead of throwing. Logging joins the
	 * whole list, including entries that were there before the call.
	 */
	@Override
	public boolean isValid(List<String> errors) {
		if(Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		final int noOfInititalErrors = errors.size();
		final String giin = null;
		try {
			for (final CorrectableNilReportType correctableNillReportType : nilReports.getItems()) {
				// check if a nil report is "empty"
				final String noAcc = correctableNillReportType.getNoAccountToReport();
				if(isNullOrEmpty(noAcc) || !"yes".equals(noAcc)) {
					errors.add("Field NoAccountToReport must contain values yes.");
				}
				
				final DocSpecType docSpec = correctableNillReportType.getDocSpec();
				if(Objects.isNull(docSpec)) {
					errors.add("Missing DocSpec-element for nil report");
					continue;
				}
				
				if( Objects.isNull(docSpec.getDocRefId()) || docSpec.getDocRefId().isEmpty()) {
					errors.add("Missing Document Reference ID for nil report");
				}
				else {
					if(Objects.nonNull(giin) && !docSpec.getDocRefId().startsWith(giin)) {
						errors.add("DocRefID starts with invalid GIIN for nil report");
					}
				}
			}
		}
		catch (Exception e) {
			logger.error("Unexpected error in nil report verification.", e);
			errors.add("Unexpected error in nil report verification: \n" + e);
		}
		final boolean noError = errors.size() == noOfInititalErrors; 
		if(!noError) {
			logger.error(errors.stream().collect(Collectors.joining("\n")));
		}
		return noError;
	}

	/**
	 * @param newNilList the nil reports to set
	 */
	public void setNilReports(final List<CorrectableNilReportType> newNilList) {
		// Replaces the table and resets the form; a null list leaves the table empty.
		clearForm();
		addNilReports(newNilList);
	}

	/**
	 * @param addNilList the new nil report to add
	 */
	public void addNilReport(final CorrectableNilReportType addNilList) {
		// A null report is ignored.
		if(Objects.nonNull(addNilList)) {
			nilReports.getItems().add(addNilList);
		}
	}
	
	/**
	 * @param addNilList the new nil reports to add
	 */
	public void addNilReports(final Collection<CorrectableNilReportType> addNilList) {
		if(Objects.nonNull(addNilList)) {
			nilReports.getItems().addAll(addNilList);
		}
	}

	/**
	 * Rows without DocSpec are skipped. The TIN comes from the reporting FI, or from the sponsor
	 * when the FI's TIN is empty. A row where both are missing is left unchanged. A new DocRefId
	 * from the CRS rule with prefix "CW" is written only when the current one is empty or
	 * overwriteExisting is true.
	 */
	public void resetAllDocRefIDs(boolean overwriteExisting) {
		final Collection<CorrectableNilReportType> nilReportList = nilReports.getItems();
		for (CorrectableNilReportType nilReportType : nilReportList) {
			if(Objects.isNull(nilReportType.getDocSpec())) {
				continue;
			}
			String giinGrp = "";
			if(Objects.nonNull(nilReportType.getReportingFI())) {
				giinGrp = cwUtils.getReportingFiTIN(nilReportType.getReportingFI());
			}
			
			if(giinGrp.isEmpty()) {
				final CorrectableOrganisationPartyType sponsor = nilReportType.getSponsor();
				if(Objects.nonNull(sponsor)) {
					giinGrp = cwUtils.getReportingFiTIN(sponsor);
					String iso = "";
					try {
						CountryCodeType cc = sponsor.getResCountryCode();
						CountryCode ccISO = CountryCode.getByCodeIgnoreCase(cc.value());
						iso = ccISO.getNumeric3();
					}
					catch (Exception e) {
					}
					
					if(isNullOrEmpty(nilReportType.getDocSpec().getDocRefId()) || overwriteExisting) {
						final DocRefIdRules rule = DocRefIdRules.CRS;
						nilReportType.getDocSpec().setDocRefId(rule.getStringInstance("CW", giinGrp));
					}
				}
				else {
					// we can do nothing
					continue;
				}
			}
			else {
				if(isNullOrEmpty(nilReportType.getDocSpec().getDocRefId()) || overwriteExisting) {
					final DocRefIdRules rule = DocRefIdRules.CRS;
					nilReportType.getDocSpec().setDocRefId(rule.getStringInstance("CW", giinGrp));
				}
			}
		}
	}

	
	/**
	 * @param reportingFIsList the parties to fill the combos with
	 */
	public void setReportingFIsList(List<CorrectableOrganisationPartyType> reportingFIsList) {
		// Clearing both combos also drops their selections. Null entries are skipped. SPONSOR
		// parties go to sponsorCombo, and REPORTING_FI parties or parties without a type go to
		// repFICombo. Parties of any other type are left out. The selected row is shown again at
		// the end so the combos select its parties once more.
		repFICombo.getItems().clear();
		sponsorCombo.getItems().clear();
		reportingFIsList.stream().filter(r -> Objects.nonNull(r)).forEach(e -> {
			if(Objects.nonNull(e.getInternalType()))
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
			else
				// add as regular FI if no type is present 
				repFICombo.getItems().add(e);
		});
		
		// show the current nil report details again after the drop downs were updated
		showNilReportDetail(nilReports.getSelectionModel().getSelectedItem());
	}

}
