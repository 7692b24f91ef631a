/*
 * Backs a JavaFX form in which pool reports (pool type, account count, balance with currency and
 * DocRefIDs) are entered for a reporting FI and an optional sponsor or intermediary, and are
 * collected in a table. Field and combo listeners validate input and call handleChange, which
 * keeps the shared unsavedChanges flag and the add button in step with the form. Saving, either by
 * the add button or by confirming when another row is selected, runs insertOrUpdate. It builds a
 * report from the fields with generatePoolReport, attaches a Link and puts the report into the
 * table. For export, generateFatcaTypeList groups the table rows into one FatcaType per reporting
 * FI, optionally filling DocRefIDs from a shared running number. The organisation lists must be
 * supplied through setReportingFIsList first, because only organisations held by the two combos
 * are grouped.
 */
package ch.section11.tr.presentation.poolreport;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FatcaAcctPoolReportTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.Link;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.presentation.AbstractForm8966Presenter;

import com.neovisionaries.i18n.CountryCode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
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

import javax.inject.Inject;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class serves as a controller for the pool report form. It
 * predominantly handles all user interactions that are caused by pressing on
 * GUI-elements like buttons or so.
 */
public class PoolReportPresenter extends AbstractForm8966Presenter {

	/**
	 * Class-wide logger; isValid writes the joined validation errors and any unexpected exception
	 * here.
	 */
	static final Logger logger = LoggerFactory.getLogger(PoolReportPresenter.class);
	
	/*
	 * Injected objects
	 */

	@Inject
	Form8966Configuration config;
	
	/*
	 * GUI Elements
	 */

	@FXML private TextArea poolDetailsArea;
	/**
	 * Its items are filled by fatca2Helper in fillAndBind, and its value becomes the report's
	 * account pool report type.
	 */
	@FXML private ComboBox<FatcaAcctPoolReportTypeEnumType> poolPartyTypeCombo;
	/**
	 * Holds only organisations whose internal type is REPORTING_FI or null, as sorted by
	 * setReportingFIsList.
	 */
	@FXML private ComboBox<CorrectableReportOrganisationType> repFICombo;
	/**
	 * Holds both sponsors and intermediaries; in generateFatcaTypeList the role of an entry comes
	 * from its internal type, not from this combo.
	 */
	@FXML private ComboBox<CorrectableReportOrganisationType> sponsorCombo;
	@FXML private TextField poolNumberOfAccountsTF;
	@FXML private TextField pooledBalanceTF;
	/**
	 * Upper-cased as typed, auto-completed from the CurrCodeType values, and prefilled with the
	 * master data default currency when it gains focus while empty.
	 */
	@FXML private TextField poolCurrencyCodeTF;
	@FXML private TextField poolDocRefIDTF;
	@FXML private TextField poolCorDocRefIDTF;
	/**
	 * Its caption switches between "ADD TO LIST" and "UPDATE" depending on whether a table row is
	 * shown, and it is disabled while the form holds no data.
	 */
	@FXML private Button poolAddButton;

	/**
	 * The collected reports; validation, DocRefID reset and export read this list, not the form
	 * fields.
	 */
	@FXML private TableView<CorrectablePoolReportType> poolReports;

	@FXML private TableColumn<CorrectablePoolReportType, String> poolTypeCol;
	@FXML private TableColumn<CorrectablePoolReportType, String> poolNoOfAccsCol;
	@FXML private TableColumn<CorrectablePoolReportType, String> poolDocRefCol;
	/**
	 * Shows the balance value and the currency code joined by a space.
	 */
	@FXML private TableColumn<CorrectablePoolReportType, String> poolBalanceCol;

	/*
	 * Methods
	 */
	
	public void initialize(URL location, ResourceBundle resources) {
		// fillAndBind runs before addListener, so the pool type combo is populated before its
		// onAction handler exists.
		popover = createPopOver();
		fillAndBind();
		addListener();
	}

	/**
	 * Wires the display converters, cell factories, row context menu, selection handler and
	 * per-field validation; the edit listeners end in handleChange.
	 */
	private void addListener() {
		// One converter shared by both organisation combos renders each entry as TIN, " - ", name
		// and the internal type in parentheses, e.g. "TIN - Name (SPONSOR)"; a null entry renders
		// as an empty string.
		StringConverter<CorrectableReportOrganisationType> convi = new StringConverter<CorrectableReportOrganisationType>() {
			@Override
			public String toString(CorrectableReportOrganisationType object) {
				if (object != null) {
					return new StringBuilder().append(Fatca2Utils.getReportingFiTIN(object)).append(" - ")
							.append(fatca2Utils.getReportingFiName(object)).append(" (").append(object.getInternalType())
							.append(")").toString();
				}
				return "";
			}

			@Override
			public CorrectableReportOrganisationType fromString(String string) {
				return null;
			}
		};

		repFICombo.setConverter(convi);
		sponsorCombo.setConverter(convi);

		// Changing either organisation counts as an edit, so it marks unsaved changes and enables
		// the add button.
		repFICombo.valueProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});

		sponsorCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});

		// Each cell factory checks every step of the getter chain for null and shows an empty
		// string instead, so partially filled reports still render.
		poolTypeCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue())
						&& Objects.nonNull(cellData.getValue().getAccountPoolReportType())
								? cellData.getValue().getAccountPoolReportType().value()
								: ""));

		poolNoOfAccsCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(
						Objects.nonNull(cellData.getValue()) && Objects.nonNull(cellData.getValue().getAccountCount())
								? cellData.getValue().getAccountCount().toString()
								: ""));

		poolDocRefCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(
						Objects.nonNull(cellData.getValue()) && Objects.nonNull(cellData.getValue().getDocSpec())
								? cellData.getValue().getDocSpec().getDocRefId()
								: ""));

		// Two independent halves are concatenated: the value plus a trailing space, then the
		// currency code; e.g. 1500.00 and USD give "1500.00 USD", and a missing value leaves just
		// the code.
		poolBalanceCol
				.setCellValueFactory(
						cellData -> new SimpleStringProperty((Objects.nonNull(cellData.getValue())
								&& Objects.nonNull(cellData.getValue().getPoolBalance())
								&& Objects.nonNull(cellData.getValue().getPoolBalance().getValue())
										? cellData.getValue().getPoolBalance().getValue().toString() + " "
										: "")
								+ (Objects.nonNull(cellData.getValue())
										&& Objects.nonNull(cellData.getValue().getPoolBalance())
										&& Objects.nonNull(cellData.getValue().getPoolBalance().getCurrCode())
												? cellData.getValue().getPoolBalance().getCurrCode().toString() : "")));

		// Every row gets its own context menu, whose Remove item deletes the row currently
		// selected in the table through handleRemovePoolreportClick.
		poolReports.setRowFactory(tableView -> {
			final TableRow<CorrectablePoolReportType> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction((ActionEvent event) -> {
				handleRemovePoolreportClick();
			});
			contextMenu.getItems().add(removeMenuItem);
			row.setContextMenu(contextMenu);
			return row;
		});

		// if editing is cancelled and a row is being selected afterwards, display the values in the
		// data entry fields
		poolReports.getSelectionModel().selectedItemProperty().addListener(
				(observable, oldValue, newValue) -> {

					// Ask if the user wants to safe the changes before
					// switching
					// the selection in the table
					if (unsavedChanges) {
						// When the form was edited while oldValue was shown, ask whether to keep
						// those edits before the form is overwritten with newValue.
						Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
						dialog.setTitle("Please confirm");
						dialog.setHeaderText("Unsaved Changes");
						dialog.setContentText("Do you want to apply your changes?");

						Optional<ButtonType> result = dialog.showAndWait();
						// On OK, the fields still hold the edits made to oldValue, and they are
						// saved as an autosave into oldValue's table position; any other answer
						// drops the edits.
						if (result.get() == ButtonType.OK) {
							insertOrUpdate(true, oldValue);
						}
					}
					// Runs in both cases; showPoolReportDetail clears the form first and resets
					// unsavedChanges, so a declined prompt discards the edits.
					showPoolReportDetail(newValue);
				});

		poolNumberOfAccountsTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Validation runs only when the text really changed, compared ignoring case. An empty
			// field counts as valid here, so a missing value is caught later when
			// generatePoolReport parses the text.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (this.validIntNumberOrEmpty(poolNumberOfAccountsTF)) {
					poolNumberOfAccountsTF.setStyle("-fx-background-color: #FEFEFE");
					poolDetailsArea.clear();
				} else {
					// Invalid input gets the error background and a message in the details area;
					// the next valid edit of any field clears that area, including messages set by
					// other fields.
					poolNumberOfAccountsTF.setStyle("-fx-background-color: #DB5427");
					poolDetailsArea.setText(newValue + " is not a valid number.");
				}
			}
			// Called even when the text did not change, so the add button state follows every text
			// event.
			handleChange();
		});

		pooledBalanceTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// Same pattern as the account count field, but for decimals; generatePoolReport's
				// rewrite of this field to two decimals also passes through here.
				if (this.validDecimalNumberOrEmpty(pooledBalanceTF)) {
					pooledBalanceTF.setStyle("-fx-background-color: #FEFEFE");
					poolDetailsArea.clear();
				} else {
					pooledBalanceTF.setStyle("-fx-background-color: #DB5427");
					poolDetailsArea.setText(newValue + " is not a valid balance.");
				}
			}

			handleChange();
		});

		poolCurrencyCodeTF.focusedProperty().addListener((observable, oldValue, newValue) -> {
			// Prefills only when focus is gained (newValue true) on an empty field, so a typed
			// code is never replaced.
			if (newValue && (Objects.isNull(poolCurrencyCodeTF.getText()) || poolCurrencyCodeTF.getText().isEmpty())) {
				poolCurrencyCodeTF.setText(masterdata.getDefaultCurrency());
			}
		});

		poolCurrencyCodeTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// Writing the upper-cased text fires this listener again: typing "usd" after "us"
				// triggers a nested event from "usd" to "USD". That nested event fails the
				// case-insensitive change test and skips validation, so the recursion stops after
				// one level.
				poolCurrencyCodeTF.setText(newValue.toUpperCase());
				// Validation runs on the field's current upper-cased text, while the error message
				// quotes newValue as it was typed.
				if (this.isValidCurrencyCode(poolCurrencyCodeTF)) {
					poolCurrencyCodeTF.setStyle("-fx-background-color: #FEFEFE");
					poolDetailsArea.clear();
				} else {
					poolCurrencyCodeTF.setStyle("-fx-background-color: #DB5427");
					poolDetailsArea.setText(newValue + " is not a valid ISO currency code.");
				}
			}
			handleChange();
		});

		// The DocRefID text is not validated here; it is checked by isValid only once it is part
		// of a saved report.
		poolDocRefIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});

		// Uses onAction instead of a value listener, but it likewise counts as an edit.
		poolPartyTypeCombo.setOnAction(event -> {
			handleChange();
		});
	}

	/**
	 * Fill the fxml ComboBoxes, including the where relevant auto-complete functionality
	 */
	private void fillAndBind() {
		// The currency field suggests every CurrCodeType constant while typing.
		fatca2Helper.fillPoolPartyTypeCombo(poolPartyTypeCombo);
		TextFields.bindAutoCompletion(poolCurrencyCodeTF, CurrCodeType.values());
	}

	private void handleRemovePoolreportClick() {
		// Acts on the table selection; nothing happens when no row is selected.
		CorrectablePoolReportType report = poolReports.getSelectionModel().getSelectedItem();
		if (Objects.nonNull(report)) {
			poolReports.getItems().remove(report);
		}
	}

	/**
	 * Saves the form into the table. With isAutoSave false (add button) it replaces the selected
	 * row or appends, then clears the form and the selection. With isAutoSave true (selection
	 * switch) it replaces reportToUpdate in place and leaves the form alone, because the new
	 * selection is about to be shown.
	 */
	private void insertOrUpdate(boolean isAutoSave, CorrectablePoolReportType reportToUpdate) {

		// generate XML Type Object
		CorrectablePoolReportType report = generatePoolReport();

		// Both organisations are read from the combos at save time; sponsor may be null when the
		// report belongs directly to the reporting FI.
		CorrectableReportOrganisationType reportingFI = repFICombo.getSelectionModel()
				.getSelectedItem();
		CorrectableReportOrganisationType sponsor = sponsorCombo.getSelectionModel().getSelectedItem();

		// Looks up a link for this pair in linkManager; when none comes back, a new one is built
		// below.
		Link link = linkManager.getLinkFromList(reportingFI, sponsor);

		// A new link is registered with linkManager only when a sponsor is chosen; a link for a
		// reporting FI alone stays with this report only.
		if (Objects.isNull(link)) {
			link = new Link();
			link.setReportingFI(reportingFI);
			if (Objects.nonNull(sponsor)) {
				link.setOtherFI(sponsor);
				linkManager.addLink(link);
			}
		}

		report.setLink(link);

		// add object to table
		if (!isAutoSave) {
			// Cleared before the table is touched, so the selection changes caused by add, remove
			// and clearSelection below reach the selection listener with no pending edits and
			// raise no prompt.
			unsavedChanges = false;

			// If we select a position in the list, keep that position
			// selection.
			int selectedIndex = poolReports.getSelectionModel().getSelectedIndex();
			// Replacement keeps the position: the new report is inserted at the selected index,
			// which pushes the old one down by one, and the old one is then removed as an object.
			// For example, selected index 2 puts the new report at 2, moves the old one to 3 and
			// removes it there.
			if (selectedIndex >= 0) {
				CorrectablePoolReportType tmpAcct = poolReports.getSelectionModel().getSelectedItem();
				poolReports.getItems().add(selectedIndex, report);
				poolReports.getItems().remove(tmpAcct);
			} else {
				poolReports.getItems().add(report);
			}

			poolReports.getSelectionModel().clearSelection();
			// The form is cleared after the table update so the next entry starts empty;
			// clearPoolReportFormWithoutList also drops any remaining selection.
			clearPoolReportFormWithoutList();
		} else {
			// reportToUpdate is the row that was shown before the selection switched; when it is
			// no longer in the table, the saved report is appended instead.
			int i = poolReports.getItems().indexOf(reportToUpdate);
			if (i >= 0) {
				// insert the new report in front of the old one, then drop the old one
				poolReports.getItems().add(i, report);
				poolReports.getItems().remove(i + 1);
			} else {
				poolReports.getItems().add(report);
			}
		}
	}

	/**
	 * Builds a new report from the current field texts. Each field that fails to parse adds a
	 * message to errorMessages instead of throwing, and the messages go to
	 * generateCorrectablePoolReportType together with the parsed parts.
	 */
	private CorrectablePoolReportType generatePoolReport() {
		boolean valid = true;
		ArrayList<String> errorMessages = new ArrayList<String>();

		ObjectFactory oFac = new ObjectFactory();

		FatcaAcctPoolReportTypeEnumType reportType = poolPartyTypeCombo.getValue();

		MonAmntType poolBalance = oFac.createMonAmntType();

		try {
			// CurrCodeType.fromValue rejects unknown codes with IllegalArgumentException, and the
			// balance then has no currency.
			poolBalance.setCurrCode(CurrCodeType.fromValue(poolCurrencyCodeTF.getText()));
		} catch (IllegalArgumentException e) {
			errorMessages.add(poolCurrencyCodeTF.getText() + " is not a valid currency code, please enter a valid currency code.");
			valid = false;
		}

		try {
			// The balance is rounded half up to two decimals and written back to the field, e.g.
			// "12.345" becomes 12.35 and "7" becomes 7.00; an empty field fails to parse and is
			// reported.
			BigDecimal pB = new BigDecimal(pooledBalanceTF.getText());
			pB = pB.setScale(2, RoundingMode.HALF_UP);
			poolBalance.setValue(pB);
			pooledBalanceTF.setText(pB.toString());
		} catch (NumberFormatException nof) {
			errorMessages.add(pooledBalanceTF.getText() + " is not a valid number. Please enter a valid number for balance.");
			valid = false;
		}

		// Stays null when the text does not parse; zero and negative counts such as "0" or "-3"
		// parse but still add an error.
		BigInteger accountCount = null;
		try {
			accountCount = new BigInteger(poolNumberOfAccountsTF.getText());
			if (accountCount.compareTo(BigInteger.ZERO) <= 0) {
				errorMessages.add("Number of accounts must be greater than 0.");
				valid = false;
			}

		} catch (NumberFormatException nof) {
			errorMessages.add(poolNumberOfAccountsTF.getText() + " is not a valid number. Please enter a valid number for number of accounts.");
			valid = false;
		}

		DocSpecType docSpec = oFac.createDocSpecType();
		docSpec.setDocRefId(Fatca2Utils.convertZeroLengthToNull(poolDocRefIDTF.getText()));
		docSpec.setCorrDocRefId(Fatca2Utils.convertZeroLengthToNull(poolCorDocRefIDTF.getText()));

		return fatca2Utils.generateCorrectablePoolReportType(reportType, poolBalance, docSpec, accountCount, errorMessages);
	}

	private boolean isEntryValid() {
		return !isNullOrEmpty(poolDocRefIDTF) && !this.isNullOrEmpty(poolCurrencyCodeTF)
				&& !this.isNullOrEmpty(pooledBalanceTF) && !isNullOrEmpty(poolNumberOfAccountsTF)
				&& this.isValidCurrencyCode(poolCurrencyCodeTF) && this.validDecimalNumberOrEmpty(pooledBalanceTF)
				&& this.validIntNumberOrEmpty(poolNumberOfAccountsTF);
	}

	/**
	 * Builds the export structure from the table. It produces one FatcaType per reporting FI in
	 * repFICombo, holding a group of direct pool reports and one group per sponsor or intermediary
	 * in sponsorCombo that has reports for that FI. Reports and links are changed in place: doc
	 * type, correction message reference and, when generateDocRefIDs is set, missing DocRefIDs.
	 */
	public List<FatcaType> generateFatcaTypeList(FatcaDocTypeIndicEnumType docType, String corrMessageRefID, boolean generateDocRefIDs, boolean isNil, boolean isFinlandId, String msgRef, int initRunningNumber) {
		List<FatcaType> list = new ArrayList<FatcaType>();

		ObjectFactory objF = new ObjectFactory();
		// runningNo is shared by the reporting FI, intermediary and sponsor IDs generated below.
		// It advances once per Finnish-style ID, starting at initRunningNumber + 1 or after the
		// numbers already given to pool reports, whichever is higher.
		long runningNo = initRunningNumber + 1;
		
		// Pool report DocRefIDs are filled first without overwriting, and the return value moves
		// runningNo past the numbers used. Example: with initRunningNumber 5 and three reports
		// that have a TIN, the numbers 5, 6 and 7 are used and 8 comes back, so runningNo becomes
		// max(6, 8) = 8.
		if (generateDocRefIDs) {
			runningNo = Math.max(runningNo, this.resetAllDocRefIDs(false, isFinlandId, msgRef, initRunningNumber));
		}

		ObservableList<CorrectableReportOrganisationType> repFIList = repFICombo.getItems();
		ObservableList<CorrectablePoolReportType> poolList = poolReports.getItems();

		// The first pass over all reports passes each sponsor and intermediary to setDocSpec and
		// stamps the document type and correction message reference on each report's DocSpec; a
		// blank or whitespace-only reference is stored as null.
		poolList.forEach(element -> {
			setDocSpec(corrMessageRefID, docType, element.getSponsor());
			setDocSpec(corrMessageRefID, docType, element.getIntermediary());
			if (Objects.nonNull(element.getDocSpec())) {
				element.getDocSpec().setDocTypeIndic(docType);
				if (Objects.nonNull(corrMessageRefID) && !corrMessageRefID.trim().isEmpty()) {
					element.getDocSpec().setCorrMessageRefId(corrMessageRefID);
				} else {
					element.getDocSpec().setCorrMessageRefId(null);
				}
			}
		});

		// Reports whose reporting FI is not in repFICombo are never visited, so they are not
		// exported.
		for (CorrectableReportOrganisationType reportingFI : repFIList) {
			setDocSpec(corrMessageRefID, docType, reportingFI);
			FatcaType fatca = objF.createFatcaType();
			fatca.setReportingFI(reportingFI);

			// Only an existing but empty DocRefID of the FI is generated; an FI with no DocSpec,
			// or one that already has an ID, is left as it is.
			if (Objects.nonNull(fatca.getReportingFI()) && Objects.nonNull(fatca.getReportingFI().getDocSpec())
					&& this.isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId()) && generateDocRefIDs) {
				String docRefID = null;
				if (isFinlandId) {
					// Finnish-style IDs consume the next running number; the other style takes
					// only the TIN.
					docRefID = fatca2Utils.generateFIDocRefId(Fatca2Utils.getReportingFiTIN(reportingFI), msgRef, Long.toString(runningNo++));
				} else {
					docRefID = fatca2Utils.generateDocRefId(Fatca2Utils.getReportingFiTIN(reportingFI));
				}
				fatca.getReportingFI().getDocSpec().setDocRefId(docRefID);
			}

			// Each filter works on a fresh copy of the full list; this local name hides the table
			// field inside the loop.
			Collection<CorrectablePoolReportType> poolReports = new ArrayList<CorrectablePoolReportType>(poolList);

			// The direct group holds the reports of this FI that have neither an intermediary nor
			// a sponsor.
			poolReports.removeIf(report -> Objects.isNull(report) || (!Objects.equals(report.getReportingFI(), reportingFI))
					|| ((!Objects.isNull(report.getIntermediary()) || (!Objects.isNull(report.getSponsor())))));
			if (!poolReports.isEmpty()) {
				FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
				repGrp.getPoolReport().addAll(poolReports);
				fatca.getReportingGroup().add(repGrp);
			}

			ObservableList<CorrectableReportOrganisationType> sponInterList = sponsorCombo.getItems();

			// One group per sponsor or intermediary, holding the reports of this FI whose sponsor
			// or intermediary equals corrOrga.
			for (CorrectableReportOrganisationType corrOrga : sponInterList) {
				poolReports = new ArrayList<CorrectablePoolReportType>(poolList);
				poolReports.removeIf(report -> Objects.isNull(report) || (!Objects.equals(report.getReportingFI(), reportingFI))
						|| ((!corrOrga.equals(report.getSponsor())) && (!corrOrga.equals(report.getIntermediary()))));

				if (!poolReports.isEmpty()) {
					FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
					repGrp.getPoolReport().addAll(poolReports);

					// The DocRefID of the sponsor or intermediary in this group is kept on the
					// link of the pair; with no link, both IDs stay empty strings.
					Link link = linkManager.getLinkFromList(reportingFI, corrOrga);
					String corrOrgaDocRefID = "";
					String corrOrgaCorrectedDocRefID = "";
					if (Objects.nonNull(link)) {
						corrOrgaDocRefID = link.getDocumentReferenceIDofOther();
						corrOrgaCorrectedDocRefID = link.getCorrectedDocumentReferenceIDofOther();
					}

					// The FI's TIN is the prefix for generated IDs; when it is blank, the
					// organisation's own TIN is used instead, but only for a sponsor.
					String giin = "";
					if (Objects.nonNull(reportingFI)) {
						giin = Fatca2Utils.getReportingFiTIN(reportingFI);
					}

					if (isNullOrEmptyOrSpacesOnly(giin) && CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {
						giin = Fatca2Utils.getReportingFiTIN(corrOrga);
					}

					if (CorrectOrgaTypeEnum.INTERMEDIARY.equals(corrOrga.getInternalType())) {
						// The group receives the result of cloneReportingFI for corrOrga, and the
						// DocRefIDs below are set on that object.
						repGrp.setIntermediary(fatca2Utils.cloneReportingFI(corrOrga));

						if (Objects.nonNull(repGrp.getIntermediary())
								&& Objects.nonNull(repGrp.getIntermediary().getDocSpec())) {

							// A new ID is generated only when generating is requested and the link
							// has none. It is written back to the link so later exports of the
							// pair reuse it; with no link, it applies to this export only.
							if (generateDocRefIDs && isNullOrEmpty(corrOrgaDocRefID)) {
								String docRefID = null;
								if (isFinlandId) {
									docRefID = fatca2Utils.generateFIDocRefId(giin, msgRef, Long.toString(runningNo++));
								} else {
									docRefID = fatca2Utils.generateDocRefId(giin);
								}
								
								repGrp.getIntermediary().getDocSpec().setDocRefId(docRefID);
								if (Objects.nonNull(link)) {
									link.setDocumentReferenceIDofOther(repGrp.getIntermediary().getDocSpec().getDocRefId());
								}
							} else {
								// Otherwise the link's stored ID is used (an empty string when
								// there is no link), and a stored corrected ID is copied when
								// present.
								repGrp.getIntermediary().getDocSpec().setDocRefId(corrOrgaDocRefID);
								if (!isNullOrEmpty(corrOrgaCorrectedDocRefID)) {
									repGrp.getIntermediary().getDocSpec().setCorrDocRefId(
											Fatca2Utils.convertZeroLengthToNull(corrOrgaCorrectedDocRefID));
								}
							}
						}

					} else if (CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {
						// Mirrors the intermediary branch; an entry of any other internal type
						// yields a group with neither role set.
						repGrp.setSponsor(fatca2Utils.cloneReportingFI(corrOrga));

						if (Objects.nonNull(repGrp.getSponsor()) && Objects.nonNull(repGrp.getSponsor().getDocSpec())) {

							if (generateDocRefIDs && isNullOrEmpty(corrOrgaDocRefID)) {
								String docRefID = null;
								if (isFinlandId) {
									docRefID = fatca2Utils.generateFIDocRefId(giin, msgRef, Long.toString(runningNo++));
								} else {
									docRefID = fatca2Utils.generateDocRefId(giin);
								}
								
								repGrp.getSponsor().getDocSpec().setDocRefId(docRefID);
								if (Objects.nonNull(link)) {
									link.setDocumentReferenceIDofOther(repGrp.getSponsor().getDocSpec().getDocRefId());
								}
							} else {
								repGrp.getSponsor().getDocSpec().setDocRefId(corrOrgaDocRefID);
								if (!isNullOrEmpty(corrOrgaCorrectedDocRefID)) {
									repGrp.getSponsor().getDocSpec().setCorrDocRefId(corrOrgaCorrectedDocRefID);
								}
							}
						}
					}

					fatca.getReportingGroup().add(repGrp);
				}
			}

			// An FI without direct or sponsored reports contributes nothing to the result.
			if (!fatca.getReportingGroup().isEmpty()) {
				list.add(fatca);
			}
		}

		return list;
	}

	/**
	 * The add/update button saves the form as a non-autosave.
	 */
	@FXML
	private void handleAddPoolClick() {
		insertOrUpdate(false, null);
	}

	@FXML
	private void handlePoolDocRefUpdateClick() {
		// Delegates to the inherited setDocRefID with the chosen organisations and the DocRefID
		// field.
		setDocRefID(repFICombo.getValue(), sponsorCombo.getValue(), poolDocRefIDTF);
	}

	@FXML
	private void handlePoolClearListClick() {
		// Empties the table only; the form fields keep their content.
		poolReports.getItems().clear();

	}

	/**
	 * Show the detail information of the CorrectablePoolReportType entry selected in the GUI-table.
	 * @param report The CorrectablePoolReportType entry that the form shows the detail information for.
	 */
	private void showPoolReportDetail(CorrectablePoolReportType report) {
		// Clearing first ensures that values of the previous row do not remain in fields the new
		// report leaves empty.
		clearOnlyFields();
		if (Objects.nonNull(report)) {
			repFICombo.getSelectionModel().select(report.getReportingFI());
			// A report with both a sponsor and an intermediary shows only the sponsor.
			if (Objects.nonNull(report.getSponsor())) {
				sponsorCombo.getSelectionModel().select(report.getSponsor());
			} else if (Objects.nonNull(report.getIntermediary())) {
				sponsorCombo.getSelectionModel().select(report.getIntermediary());
			}

			poolPartyTypeCombo.getSelectionModel().select(report.getAccountPoolReportType());

			if (Objects.nonNull(report.getPoolBalance())) {
				if (Objects.nonNull(report.getPoolBalance().getCurrCode())) {
					poolCurrencyCodeTF.setText(report.getPoolBalance().getCurrCode().toString());
				}
				if (Objects.nonNull(report.getPoolBalance().getValue())) {
					pooledBalanceTF.setText(report.getPoolBalance().getValue().toString());
				}
				// The account count is filled only inside the balance check, so it is not shown
				// for a report without a balance.
				if (Objects.nonNull(report.getAccountCount())) {
					poolNumberOfAccountsTF.setText(report.getAccountCount().toString());
				}
			}

			if (report.getDocSpec() != null) {
				poolDocRefIDTF.setText(maskNull(report.getDocSpec().getDocRefId()));
				poolCorDocRefIDTF.setText(maskNull(report.getDocSpec().getCorrDocRefId()));
			}

			// Setting the texts above fired the field listeners, which marked unsaved changes;
			// unsavedChanges is reset at the end because showing a stored report is not an edit.
			poolAddButton.setText("UPDATE");
			handleChange();
			// Runs after handleChange, which passed false to resetAddButton for the filled form,
			// and passes true for the freshly shown row.
			resetAddButton(poolAddButton, "add-button-med", true);
		} else {
			// With no row, handleChange sees the cleared form and disables the button, and the
			// caption returns to adding.
			handleChange();
			poolAddButton.setText("ADD TO LIST");
		}
		unsavedChanges = false;
	}

	/**
	 * An empty form disables the add button and clears the flag and the messages; any data sets
	 * unsavedChanges and passes false to resetAddButton.
	 */
	private void handleChange() {
		poolAddButton.setDisable(!poolReportContainsData());

		if (!poolReportContainsData()) {
			poolDetailsArea.clear();
			unsavedChanges = false;
			resetAddButton(poolAddButton, "add-button-med", true);
		} else {
			unsavedChanges = true;
			resetAddButton(poolAddButton, "add-button-med", false);
		}
	}

	/**
	 * Does the form contain any data in the field
	 * @return true if one of the vital fields of the UI element contain some data, false otherwise
	 */
	private boolean poolReportContainsData() {
		// True as soon as any one field has text or any combo has a selection; even a currency
		// prefilled on focus counts.
		return !isNullOrEmpty(poolNumberOfAccountsTF) || repFICombo.getSelectionModel().getSelectedIndex() >= 0
				|| sponsorCombo.getSelectionModel().getSelectedIndex() >= 0 || !isNullOrEmpty(pooledBalanceTF)
				|| !isNullOrEmpty(poolCurrencyCodeTF) || !isNullOrEmpty(poolDocRefIDTF)
				|| !isNullOrEmpty(poolCorDocRefIDTF) || poolPartyTypeCombo.getSelectionModel().getSelectedIndex() >= 0;
	}

	/**
	 * Clears all TextFields and text areas and removes the selection of the comboBoxes. Sets the Add button to disabled
	 * and resets its style to the standard add button style. Ensures no unsaved changes remain.
	 */
	private void clearOnlyFields() {
		// Clearing fires the field listeners and handleChange; unsavedChanges is set false
		// afterwards so that clearing never counts as an edit.
		poolPartyTypeCombo.getSelectionModel().clearSelection();
		pooledBalanceTF.clear();
		poolCurrencyCodeTF.clear();
		poolNumberOfAccountsTF.clear();
		poolCorDocRefIDTF.clear();
		poolDocRefIDTF.clear();
		poolDetailsArea.clear();
		repFICombo.getSelectionModel().select(null);
		sponsorCombo.getSelectionModel().select(null);
		resetAddButton(poolAddButton, "add-button-med", true);
		unsavedChanges = false;
	}

	@FXML
	private void clearPoolReportFormWithoutList() {
		clearOnlyFields();
		// The form is cleared first so the deselection below reaches the selection listener with
		// no unsaved changes, and no prompt appears.
		int selectedIndex = poolReports.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			poolReports.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	@Override
	public boolean containsData() {
		// Only table rows count; text in the form alone does not.
		return !poolReports.getItems().isEmpty();
	}

	/**
	 * Check whether any pool report in the UI has the party set as reporting FI.
	 * @param party the reporting FI to be checked whether or not a pool report with that as ReportingFI exists or not
	 * @return true if at least one report has party set as reporting FI, false otherwise.
	 */
	public boolean containsDataForReportingFI(CorrectableReportOrganisationType party) {
		return containsData(party, p -> p.getReportingFI());
	}

	/**
	 * Check whether any pool report in the UI has the party set as Intermediary.
	 * @param party the intermediary to be checked whether or not a pool report with that as intermediary exists or not
	 * @return true if at least one report has party set as intermediary, false otherwise.
	 */
	public boolean containsDataForIntermediary(CorrectableReportOrganisationType party) {
		return containsData(party, p -> p.getIntermediary());
	}

	/**
	 * Check whether any pool report in the UI has the party set as Sponsor.
	 * @param party the sponsor to be checked whether or not a pool report with that as sponsor exists or not
	 * @return true if at least one report has party set as sponsor, false otherwise.
	 */
	public boolean containsDataForSponsor(CorrectableReportOrganisationType party) {
		return containsData(party, p -> p.getSponsor());
	}

	/**
	 * Check whether any pool report in the UI is connected to party.
	 * @param party the party to be checked whether or not a pool report with that type of party as sponsor, intermediary, or reporting FI exists or not
	 * @param f a function expressing whether whether party should be checked against the report's intermediary, sponsor or reportingFI
	 * @return true if at least one report has party set as sponsor, intermediary, or reporting FI according to what f is set to, false otherwise.
	 */
	public boolean containsData(CorrectableReportOrganisationType party, Function<CorrectablePoolReportType, CorrectableReportOrganisationType> f) {

		// A null party never matches, not even a report whose chosen role is null.
		if (Objects.nonNull(party)) {
			Collection<CorrectablePoolReportType> accs = poolReports.getItems();

			for (CorrectablePoolReportType correctableAccountReportType : accs) {
				// Uses party.equals, so matching depends on the equals of the organisation type.
				if (party.equals(f.apply(correctableAccountReportType))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {
		// A null list is replaced by a local one, so errors still decide the result but the caller
		// does not see them.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		// The result depends only on errors added here. For example, a list that arrives with 2
		// entries and gets one missing-count error ends with 3, so false is returned.
		int noOfInititalErrors = errors.size();
		
		// Every report DocRefID must start with the transmitting GIIN from the configuration.
		String giin = config.getTransGIIN();
		
		try {
			for (CorrectablePoolReportType correctablePoolReportType : poolReports.getItems()) {
				FatcaAcctPoolReportTypeEnumType type = correctablePoolReportType.getAccountPoolReportType();
				// Without a pool report type, the other checks are skipped for that report and a
				// single error is recorded.
				if (Objects.nonNull(type)) {
					BigInteger cnt = correctablePoolReportType.getAccountCount();
					if (Objects.isNull(cnt)) {
						errors.add("Number of accounts not set for pool report of type: " + type.value());
					}

					DocSpecType docSpec = correctablePoolReportType.getDocSpec();
					if (Objects.isNull(docSpec)) {
						errors.add("Missing DocSpec-element for pool report of type: " + type.value());
					} else {
						if (Objects.isNull(docSpec.getDocRefId()) || docSpec.getDocRefId().isEmpty()) {
							errors.add("Missing Document Reference ID for pool report of type: " + type.value());	
						} else if (!docSpec.getDocRefId().startsWith(giin)) {
							errors.add("DocRefID starts with invalid GIIN for report of type: " + type.value());
						}
					}
					
					MonAmntType balance = correctablePoolReportType.getPoolBalance();
					if (Objects.isNull(balance) || Objects.isNull(balance.getValue()) || Objects.isNull(balance.getCurrCode())) {
						errors.add("Missing account balance (currency) for pool report of type: " + type.value());
					}
				} else {
					errors.add("PoolReportType element is missing for a pool report.");
				}
			}
		} catch (Exception e) {
			// Any exception stops the loop, is logged and becomes an error, so the method returns
			// false instead of throwing.
			logger.error("Unexpected error in pool report verification.", e);
			errors.add("Unexpected error in pool report verification: \n" + e);
		}
		
		boolean noError = errors.size() == noOfInititalErrors;
		
		if (!noError) {
			// Logs every error in the list, including ones the caller passed in.
			logger.error(errors.stream().collect(Collectors.joining("\n")));
		}
		
		return noError;
	}

	@Override
	public void setCloseButtonListener(final EventHandler<ActionEvent> eventHandler) {}
	
	@Override
	public void clearForm() {
		// Fields are cleared first, so the deselection raises no prompt, and then all rows are
		// removed.
		clearPoolReportFormWithoutList();
		if (Objects.nonNull(poolReports.getItems())) {
			poolReports.getItems().clear();
		}
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {}

	/**
	 * Clears the list of pool reports in the UI and sets it from poolList.
	 * @param poolList The Collection of pool reports that this UI element will hold once this method is executed
	 */
	public void setPoolReports(List<CorrectablePoolReportType> poolList) {
		// Replaces the rows, and clearForm also empties the form; unlike addPoolReports, poolList
		// must not be null here.
		clearForm();
		poolReports.getItems().addAll(poolList);
	}

	/**
	 * appends new pool reports in poolList to the existing pool reports in the UI.
	 * @param poolList The Collection of pool reports to append to the existing pool elements in the UI.
	 */
	public void addPoolReports(List<CorrectablePoolReportType> poolList) {
		// A null list is ignored.
		if (Objects.nonNull(poolList)) {
			poolReports.getItems().addAll(poolList);
		}
	}

	private void setPoolReports(Collection<CorrectablePoolReportType> accList) {
		poolReports.getItems().clear();
		poolReports.getItems().addAll(accList);
	}

	/**
	 * Assigns DocRefIDs to pool reports and returns intiRunningNumber plus the count in
	 * replacedIDs, which generateFatcaTypeList uses as its next running number.
	 */
	public long resetAllDocRefIDs(boolean overwriteExisting, boolean finlandID, String msgRefId, long intiRunningNumber) {
		long replacedIDs = 0;
		long runningNumber = intiRunningNumber;

		Collection<CorrectablePoolReportType> accountReportList = poolReports.getItems();

		for (CorrectablePoolReportType correctableAccountReportType : accountReportList) {
			// The reporting FI's TIN is preferred; without it, the sponsor's TIN is used together
			// with the sponsor's first residence country as a numeric ISO 3166 code.
			String giin = "";

			if (Objects.nonNull(correctableAccountReportType.getReportingFI())) {
				giin = Fatca2Utils.getReportingFiTIN(correctableAccountReportType.getReportingFI());
			}

			if (giin.trim().isEmpty()) {
				// use Sponsor GIIN and CountryCode
				CorrectableReportOrganisationType sponsor = correctableAccountReportType.getSponsor();
				if (Objects.nonNull(sponsor)) {
					giin = Fatca2Utils.getReportingFiTIN(sponsor);
					String iso = "";
					// Any failure, such as no residence country or an unknown code, leaves iso
					// empty, and the ID is still generated.
					try {
						CountryCodeType cc = sponsor.getResCountryCode().get(0);
						CountryCode ccISO = CountryCode.getByCodeIgnoreCase(cc.value());
						iso = ccISO.getNumeric3();
					} catch (Exception e) {
						// do nothing, keep the empty ISO code
					}

					// Sponsor-based IDs never use the running number, and the counter grows only
					// for IDs actually written here.
					if (isNullOrEmpty(correctableAccountReportType.getDocSpec().getDocRefId()) || overwriteExisting) {
						correctableAccountReportType.getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin, "SE", iso));
						replacedIDs++;
					} else {
						continue;
					}

				} else {
					// Reports with neither a reporting FI TIN nor a sponsor are skipped.
					continue;
				}

			} else {
				// An existing ID is kept unless overwriteExisting is set; only Finnish-style IDs
				// use and advance runningNumber, starting at intiRunningNumber itself.
				if ((isNullOrEmpty(correctableAccountReportType.getDocSpec().getDocRefId()) || overwriteExisting)) {
					if (finlandID) {
						correctableAccountReportType.getDocSpec().setDocRefId(fatca2Utils.generateFIDocRefId(giin, msgRefId, Long.toString(runningNumber++)));
					} else {
						correctableAccountReportType.getDocSpec().setDocRefId(fatca2Utils.generateDocRefId(giin));
					}
				}

				// Counts every report that has an FI TIN, whether or not its ID was rewritten, so
				// the returned value is always past every running number used.
				replacedIDs++;
			}
		}

		return replacedIDs + intiRunningNumber;
	}

	/**
	 * Sets the content of the ObservableList from the list supplied by reportingFIsList.
	 * @param reportingFIsList List with CorrectableReportOrganisationType elements to choose from in the ComboBoxes for reportingFI and sponsor/intermediary
	 */
	public void setReportingFIsList(List<CorrectableReportOrganisationType> reportingFIsList) {
		// Both combos are cleared, which drops their selections; the selected row is shown again
		// at the end to restore them.
		repFICombo.getItems().clear();
		sponsorCombo.getItems().clear();

		// Null entries are skipped, an entry without an internal type goes to the reporting FI
		// combo, and types other than the three listed are dropped.
		reportingFIsList.stream().filter(r -> Objects.nonNull(r)).forEach(e -> {
			if (Objects.nonNull(e.getInternalType())) {
				switch (e.getInternalType()) {
				case REPORTING_FI:
					repFICombo.getItems().add(e);
					break;
				case SPONSOR:
					sponsorCombo.getItems().add(e);
					break;
				case INTERMEDIARY:
					sponsorCombo.getItems().add(e);
					break;
				default:
					break;
				}
			} else {
				repFICombo.getItems().add(e);
			}
		});

		showPoolReportDetail(poolReports.getSelectionModel().getSelectedItem());
	}

	public int getNumberOfReports() {
		// The table is injected by FXML, so it is null before loading and the count is then 0.
		if (Objects.nonNull(poolReports)) {
			return poolReports.getItems().size();
		} else {
			return 0;
		}
	}
	
	public void updateSponsor(CorrectableReportOrganisationType oldValue, CorrectableReportOrganisationType newValue) {
		// Reports are matched by equals against cloneReportingFI(oldValue). Each matching sponsor
		// object is passed with newValue to overWriteCorrectableReportOrganisationType, so the
		// report keeps its sponsor reference. Intermediaries are not touched.
		CorrectableReportOrganisationType cloneOfOldValue = fatca2Utils.cloneReportingFI(oldValue);
		ObservableList<CorrectablePoolReportType> accountReportList = poolReports.getItems();
		for (CorrectablePoolReportType correctableAccountReportType : accountReportList) {
			CorrectableReportOrganisationType sponsor = correctableAccountReportType.getSponsor();
			if (Objects.nonNull(sponsor) && sponsor.equals(cloneOfOldValue)) {
				fatca2Utils.overWriteCorrectableReportOrganisationType(sponsor, newValue);
			}
		}
	}

}
