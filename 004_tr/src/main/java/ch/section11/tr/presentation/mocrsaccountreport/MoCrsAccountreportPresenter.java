/*
 * Provides the JavaFX controller for a form that builds and edits a table of
 * CorrectableAccountReportType entries. The form holds the account number, type, status toggles,
 * balance and currency, and DocSpec IDs. The account holder comes from an embedded individual or
 * organisation sub-view, and payments and controlling persons come from pop-over sub-views. Saving
 * converts the sub-view models with converter, builds a report through hkUtils, and puts it in the
 * table; selecting a row converts it back with converter2 and fills the form. Every input listener
 * calls handleChange, which sets the status icon, the add button and the unsavedChanges flag.
 * initialize must run first, because it creates the sub-views that every other method reaches
 * through their presenters.
 */
package ch.section11.tr.presentation.mocrsaccountreport;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.mo.AcctHolderSearcherMOImpl;
import ch.section11.tr.crs.mo.MacaoUtils;
import ch.section11.tr.crs.mo.MoConverterUtils;
import ch.section11.tr.crs.mo.MoConverterUtils2;
import ch.section11.tr.crs.validators.MacaoValidator;
import ch.section11.tr.mo.AccountHolderType;
import ch.section11.tr.mo.AcctNumberTypeEnumType;
import ch.section11.tr.mo.ControllingPersonType;
import ch.section11.tr.mo.CorrectableAccountReportType;
import ch.section11.tr.mo.CountryCodeType;
import ch.section11.tr.mo.CrsAcctHolderTypeEnumType;
import ch.section11.tr.mo.CurrCodeType;
import ch.section11.tr.mo.DocSpecType;
import ch.section11.tr.mo.FIAccountNumberType;
import ch.section11.tr.mo.MonAmntType;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.mo.ObjectFactory;
import ch.section11.tr.mo.OrganisationPartyType;
import ch.section11.tr.mo.PaymentType;
import ch.section11.tr.mo.PersonPartyType;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.crsacctsearch.CrsAcctsearchPresenter;
import ch.section11.tr.presentation.crsacctsearch.CrsAcctsearchView;
import ch.section11.tr.presentation.crscontrollingperson.CrsControllingPersonPresenter;
import ch.section11.tr.presentation.crscontrollingperson.CrsControllingPersonView;
import ch.section11.tr.presentation.crsindividual.CrsIndividualPresenter;
import ch.section11.tr.presentation.crsindividual.CrsIndividualView;
import ch.section11.tr.presentation.crsorganisation.CrsOrganisationPresenter;
import ch.section11.tr.presentation.crsorganisation.CrsOrganisationView;
import ch.section11.tr.presentation.crspayment.CrsPaymentPresenter;
import ch.section11.tr.presentation.crspayment.CrsPaymentView;
import ch.section11.tr.util.DocRefIdType;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.inject.Inject;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoCrsAccountreportPresenter extends AbstractPresenter implements Initializable, Validateable
{
	static final Logger				logger	= LoggerFactory.getLogger(MoCrsAccountreportPresenter.class);

	/**
	 * Builds reports from form values, fills the account number type combo box and derives every
	 * table column's text from a report.
	 */
	@Inject
	MacaoUtils						hkUtils;

	/**
	 * Converts sub-view models into the report types when saving; converter2 does the reverse when
	 * a report is loaded into the form.
	 */
	@Inject
	MoConverterUtils				converter;

	@Inject
	MoConverterUtils2				converter2;

	/**
	 * Its DocRefID rule's getStringInstance supplies each newly generated DocRefID, both for the
	 * form field and for resetAllDocRefIDs.
	 */
	@Inject
	MacaoValidator					validator;

	// View elements
	@FXML
	private TextField				accountNumber_TF;

	@FXML
	private ComboBox<AcctNumberTypeEnumType>	acctNumberType_CB;

	@FXML
	private ToggleButton			accountClosed_TB;

	@FXML
	private ToggleButton			undocumentedAccount_TB;

	@FXML
	private ToggleButton			dormantAccount_TB;

	@FXML
	private TextField				accountBalance_TF;

	@FXML
	private TextField				curCode_TF;

	@FXML
	private TextField				docRefID_TF;

	@FXML
	private TextField				corrDocRefID_TF;

	@FXML
	private TextField				corrAccountNum_TF;

	@FXML
	private Button					showAccountPaymentsBut;

	@FXML
	private Button					showControllingPersonBut;

	@FXML
	private Button					addAccountHoldButton;

	@FXML
	private Button					acctHoldSearchButton;

	@FXML
	private ToggleGroup				typeToggle;

	/**
	 * Which radio button is selected decides which holder sub-view is visible, which one is read
	 * on save and which one isEntryValid checks.
	 */
	@FXML
	private RadioButton				indi_RB;

	@FXML
	private RadioButton				orga_RB;

	@FXML
	private TextArea				detailsArea;

	/**
	 * Holds both holder sub-views on top of each other; their visibility is bound to the radio
	 * buttons in initialize.
	 */
	@FXML
	private StackPane				stacki;

	// Dialog
	private Stage					dialogStage;
	/**
	 * Sub-views are created in initialize; their presenters are cast to concrete presenter types
	 * or to Validateable wherever they are used.
	 */
	private CrsOrganisationView		orgaView;
	private CrsIndividualView		indiView;
	private CrsPaymentView			paymentView;
	private CrsControllingPersonView controllingPersonView;
	private CrsAcctsearchView		searchView;

	@FXML
	private ImageView				imageView;

	// Account Table
	@FXML
	private TableView<CorrectableAccountReportType>	accountReports;

	@FXML
	private TableColumn<CorrectableAccountReportType, String>	accNumberColumn;

	@FXML
	private TableColumn<CorrectableAccountReportType, String>	accNameColumn;

	@FXML
	private TableColumn<CorrectableAccountReportType, String>	accTinColumn;

	@FXML
	private TableColumn<CorrectableAccountReportType, String>	accTypeColumn;

	@FXML
	private TableColumn<CorrectableAccountReportType, String>	accBalanceColumn;

	/**
	 * Creates the sub-views before addListener runs, because addListener attaches to their
	 * presenters' changed properties. manager.getStage() must already be available so the search
	 * dialog can get an owner.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		// Init dialogs
		// Account Holder
		orgaView = new CrsOrganisationView();
		indiView = new CrsIndividualView();

		// Payment
		paymentView = new CrsPaymentView();
		((CrsPaymentPresenter) paymentView.getPresenter()).setCloseButtonListener(eventHandler);

		// Controlling Persons
		controllingPersonView = new CrsControllingPersonView();
		((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setCloseButtonListener(eventHandler);

		// Both holder views share the stack pane; the bindings below show a view only while its
		// radio button is selected.
		stacki.getChildren().addAll(orgaView.getView(), indiView.getView());

		orgaView.getView().visibleProperty().bind(orga_RB.selectedProperty());
		indiView.getView().visibleProperty().bind(indi_RB.selectedProperty());

		// Search dialog
		searchView = new CrsAcctsearchView();
		dialogStage = new Stage();
		dialogStage.setTitle("Account Holder Search");
		// WINDOW_MODAL blocks only the owner window; initModality and initOwner must be called
		// before the stage is first shown.
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initOwner(manager.getStage());
		final CrsAcctsearchPresenter searchPresenter = ((CrsAcctsearchPresenter) searchView.getPresenter());
		// The search presenter gets an AcctHolderSearcherMOImpl as its searcher; the list to
		// search is passed in on each click.
		searchPresenter.setSearcher(new AcctHolderSearcherMOImpl());
		searchPresenter.setDialogStage(dialogStage);
		Scene scene = new Scene(searchView.getView());
		dialogStage.setScene(scene);

		// Account balance currency code
		TextFields.bindAutoCompletion(curCode_TF, CurrCodeType.values());

		hkUtils.fillAccountNumberTypeCombox(acctNumberType_CB);

		// The controlling person button is visible only for organisations, matching
		// insertOrUpdate, which reads controlling persons only in its organisation branch.
		showControllingPersonBut.visibleProperty().bind(orga_RB.selectedProperty());

		popover = createPopOver();

		addListener();
	}

	private void addListener()
	{
		// When the selection changes while the form holds unsaved edits, the user is asked whether
		// to apply them. OK saves the form into oldValue through the autosave path before newValue
		// is loaded.
		accountReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
		{
			if (unsavedChanges)
			{
				final Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
				dialog.setTitle("Please confirm");
				dialog.setHeaderText("Unsaved Changes");
				dialog.setContentText("Do you want to apply your changes?");
				Optional<ButtonType> result = dialog.showAndWait();

				if (result.get() == ButtonType.OK)
				{
					// ... user chose OK
					// Apply changes
					insertOrUpdate(true, oldValue);
				}
			}
			// Runs for every selection change; newValue is null when the selection is cleared,
			// which empties the form and resets the button text to ADD TO LIST.
			showAccountReportDetail(newValue);
		});

		// Each row gets its own context menu. Remove and Duplicate both act on the table's current
		// selection, not on the row that owns the menu.
		accountReports.setRowFactory(tableView ->
		{
			TableRow<CorrectableAccountReportType> row = new TableRow<>();

			// Context menu
			final ContextMenu contextMenu = new ContextMenu();

			// Remove
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(event -> handleRemoveAcctReportClick());
			contextMenu.getItems().add(removeMenuItem);

			// Duplicate
			final MenuItem dupliMenuItem = new MenuItem("Duplicate");
			dupliMenuItem.setOnAction(event -> handleDuplicateAcctReportClick());
			contextMenu.getItems().add(dupliMenuItem);

			row.setContextMenu(contextMenu);

			return row;
		});

		((CrsIndividualPresenter) indiView.getPresenter()).getChanged().addListener((observable, oldValue, newValue) ->
		{
			handleChange();
		});

		((CrsOrganisationPresenter) orgaView.getPresenter()).getChanged().addListener((observable, oldValue, newValue) ->
		{
			handleChange();
		});

		accountNumber_TF.textProperty().addListener((observable, oldValue, newValue) ->
		{
			handleChange();
		});

		docRefID_TF.textProperty().addListener((observable, oldValue, newValue) ->
		{
			handleChange();
		});

		// Gaining focus on an empty DocRefID field fills it with a newly generated ID; the text
		// listener above then calls handleChange.
		docRefID_TF.focusedProperty().addListener((obs, oldVal, newVal) ->
		{
			if (newVal && (Objects.isNull(docRefID_TF.getText()) || docRefID_TF.getText().isEmpty()))
				setDocRefID(docRefID_TF, DocRefIdType.AR);
		});

		corrDocRefID_TF.textProperty().addListener((observable, oldValue, newValue) ->
		{
			handleChange();
		});

		// The combo box, the toggles and the radio buttons use onAction, so they react to user
		// actions rather than to every programmatic change.
		acctNumberType_CB.setOnAction(
			event ->
			{
				handleChange();
			});

		accountClosed_TB.setOnAction(
			event ->
			{
				handleChange();
			});

		undocumentedAccount_TB.setOnAction(
			event ->
			{
				handleChange();
			});

		dormantAccount_TB.setOnAction(
			event ->
			{
				handleChange();
			});

		// A TextField fires onAction only when Enter is pressed, so edits to the correction
		// account number reach handleChange only then.
		corrAccountNum_TF.setOnAction(
			event ->
			{
				handleChange();
			});

		indi_RB.setOnAction(
			event ->
			{
				handleChange();
			});

		orga_RB.setOnAction(
			event ->
			{
				handleChange();
			});

		// Recolours the balance field according to validDecimalNumberOrEmpty, then calls
		// handleChange whether or not the text changed.
		accountBalance_TF.textProperty().addListener((observable, oldValue, newValue) ->
		{
			// The colour is recomputed only when the text really changed. For example,
			// insertOrUpdate rewriting "12.5" as "12.50" counts as a change.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
			{
				if (validDecimalNumberOrEmpty(accountBalance_TF))
				{
					accountBalance_TF.setStyle("-fx-background-color: #FEFEFE");
				}
				else
				{
					accountBalance_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handleChange();
		});

		// Table
		accNumberColumn
			.setCellValueFactory(cellData -> new SimpleStringProperty(hkUtils.getAcctHoldAccountNumber(cellData.getValue())));

		accNameColumn
			.setCellValueFactory(cellData -> new SimpleStringProperty(hkUtils.getAcctHoldName(cellData.getValue())));

		accTinColumn
			.setCellValueFactory(cellData -> new SimpleStringProperty(hkUtils.getAcctHoldTIN(cellData.getValue())));

		accTypeColumn
			.setCellValueFactory(cellData -> new SimpleStringProperty(hkUtils.getAcctHoldAccountType(cellData.getValue())));

		accBalanceColumn
			.setCellValueFactory(cellData -> new SimpleStringProperty(hkUtils.getAcctHoldBalance(cellData.getValue())));
	}

	/**
	 * Validates and collects the form into a new report. A manual save replaces the selected row
	 * or appends, then empties the form. An autosave replaces reportToUpdate, or appends it if it
	 * is not in the list. If validation fails, the messages are only logged and neither the table
	 * nor the form changes.
	 */
	private void insertOrUpdate(boolean isAutoSave, CorrectableAccountReportType reportToUpdate)
	{
		// Validate fields
		boolean valid = true;
		ObjectFactory oFac = new ObjectFactory();
		ArrayList<String> errorMessages = new ArrayList<>();

		// Acct Number
		String accountNumber = accountNumber_TF.getText().trim();
		if (accountNumber.isEmpty())
		{
			errorMessages.add("Account number is a required field.");
			valid = false;
		}

		MonAmntType accountBalance = oFac.createMonAmntType();

		try
		{
			// CurrCodeType.fromValue throws IllegalArgumentException for any text that is not a
			// known code, including empty text.
			accountBalance.setCurrCode(CurrCodeType.fromValue(curCode_TF.getText()));
		}
		catch (IllegalArgumentException e)
		{
			errorMessages.add(curCode_TF.getText() + " is not a valid currency code. Please enter a valid code.");
			valid = false;
		}

		try
		{
			// Empty or non-numeric text throws NumberFormatException. With HALF_UP, "12.345"
			// becomes 12.35, and that value is written back into the field, which fires the
			// balance listener.
			BigDecimal pB = new BigDecimal(accountBalance_TF.getText());
			pB = pB.setScale(2, BigDecimal.ROUND_HALF_UP);
			accountBalance_TF.setText(pB.toString());
			accountBalance.setValue(pB);
		}
		catch (NumberFormatException nof)
		{
			errorMessages.add(accountBalance_TF.getText() + " is not a valid number for account balance");
			valid = false;
		}

		// Payments are collected for both holder types; controlling persons stay null for an
		// individual holder.
		List<PaymentType> paymentsList = getPaymentsListFromView(paymentView);

		List<ControllingPersonType> conPersList = null;

		DocSpecType docSpec = oFac.createDocSpecType();
		docSpec.setDocRefId(MacaoUtils.convertZeroLengthToNull(docRefID_TF.getText()));
		docSpec.setCorrDocRefId(MacaoUtils.convertZeroLengthToNull(corrDocRefID_TF.getText()));
		docSpec.setCorrAccountNumber(MacaoUtils.convertZeroLengthToNull(corrAccountNum_TF.getText()));

		PersonPartyType indi = null;
		OrganisationPartyType orga = null;
		CrsAcctHolderTypeEnumType orgType = null;

		// Only the selected holder kind is converted, so exactly one of indi and orga is non-null
		// when the report is generated.
		if (indi_RB.isSelected())
		{
			indi = converter.convert(((CrsIndividualPresenter) indiView.getPresenter()).getPersonPartyType());
		}
		else
		{
			// Controlling Persons
			conPersList = getControllingPersonsListFromView(controllingPersonView);

			// Organisation
			orga = converter.convert((((CrsOrganisationPresenter) orgaView.getPresenter()).getOrganisationPartyType()));
			orgType = converter.convert((((CrsOrganisationPresenter) orgaView.getPresenter()).getAcctHolderType()));
		}

		// Log error messages and stop if data isn't valid.
		if (!valid)
		{
			final String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
			logger.error(finalMessage);
			return;
		}
		else
		{
			// A null type is passed on when nothing is selected in the combo box.
			AcctNumberTypeEnumType accountNumberType = acctNumberType_CB.getSelectionModel().getSelectedItem();
			Boolean isClosed = accountClosed_TB.isSelected();
			Boolean isDormant = dormantAccount_TB.isSelected();
			Boolean isUndocumented = undocumentedAccount_TB.isSelected();

			CorrectableAccountReportType report =
				hkUtils.generateCorrectableAccountReportType(
					accountBalance,
					accountNumber,
					docSpec,
					conPersList,
					paymentsList,
					indi,
					orga,
					orgType,
					accountNumberType,
					isClosed,
					isDormant,
					isUndocumented);

			// The flag is cleared before the list is changed. Removing the selected item can fire
			// the selection listener, and it must not ask again about the edit being saved.
			if (!isAutoSave)
			{
				unsavedChanges = false;

				// Get selected entry
				int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();

				if (selectedIndex >= 0)
				{
					// Replace old entry
					accountReports.getItems().remove(selectedIndex);
					accountReports.getItems().add(selectedIndex, report);
				}
				else
				{
					// Add new entry
					accountReports.getItems().add(report);
				}

				// Clearing the selection fires the selection listener with null, which empties the
				// form as well.
				accountReports.getSelectionModel().clearSelection();

				clearAccountHolderFormWithoutList();
			}
			else
			{
				// Autosave, replace report
				int i = accountReports.getItems().indexOf(reportToUpdate);
				if (i >= 0)
				{
					accountReports.getItems().remove(i);
					accountReports.getItems().add(i, report);
				}
				else
				{
					// Report was not in the list yet
					accountReports.getItems().add(report);
				}
			}
		}
	}

	/**
	 * Bound to the add/update button, whose label is ADD TO LIST or UPDATE depending on whether a
	 * row was loaded.
	 */
	@FXML
	private void handleAddAccountClick()
	{
		insertOrUpdate(false, null);
	}

	/**
	 * Reads the presenter's list of crs-package controlling persons and converts it into the
	 * report's controlling person type.
	 */
	private List<ControllingPersonType> getControllingPersonsListFromView(CrsControllingPersonView controllingPersonView)
	{
		CrsControllingPersonPresenter cpp = ((CrsControllingPersonPresenter) controllingPersonView.getPresenter());
		List<ch.section11.tr.crs.ControllingPersonType> cppList = cpp.getControllingPersonList();
		return converter.convertCtrlPersList(cppList);
	}

	@FXML
	private void handleClearFormClick()
	{
		final Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Remove all Account Holder Reports");
		dialog.setContentText("All existing reports will be removed.");
		Optional<ButtonType> result = dialog.showAndWait();

		// Only OK clears the form and the whole table.
		if (result.get() == ButtonType.OK)
		{
			// ... user chose OK
			clearForm();
		}
	}

	/**
	 * Opens the payments pop-over. The handler built here restyles the button from the payment
	 * presenter's validity and calls handleChange when the window event fires, so closing the
	 * pop-over rechecks the form.
	 */
	@FXML
	private void handleAccHolderPaymentsPopOver()
	{
		EventHandler<WindowEvent> eve =
			generateButtonStyleEventHandler(showAccountPaymentsBut, (Validateable) paymentView.getPresenter(), this, (MoCrsAccountreportPresenter::handleChange));

		showPopOver(
			paymentView,
			"Account Holder Payments",
			showAccountPaymentsBut,
			PopOver.ArrowLocation.LEFT_CENTER,
			eve);
	}

	@FXML
	private void handleControllingPersonPopOver()
	{
		EventHandler<WindowEvent> eve =
			generateButtonStyleEventHandler(showControllingPersonBut, (Validateable) controllingPersonView.getPresenter(), this, (MoCrsAccountreportPresenter::handleChange));

		showPopOver(
			controllingPersonView,
			"Account Holder Substantial Owner",
			showControllingPersonBut,
			PopOver.ArrowLocation.LEFT_CENTER,
			eve);
	}

	/**
	 * Deselecting the row fires the selection listener, which empties the form and may first ask
	 * about unsaved edits.
	 */
	@FXML
	private void clearWithSelection()
	{
		// Get selected entry
		int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0)
		{
			accountReports.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	/**
	 * Empties the table without confirmation and without clearing the form fields.
	 */
	@FXML
	private void handleAcctHoldClearListClick()
	{
		// Remove all entries
		accountReports.getItems().clear();
	}

	@FXML
	private void handleDocRefUpdateClick()
	{
		setDocRefID(docRefID_TF, DocRefIdType.AR);
	}

	/**
	 * The search presenter receives a copy of the current rows as a fixed-size list. showAndWait
	 * blocks until the dialog closes. The returned index refers to that copy, which matches the
	 * table because the table cannot change while the modal dialog is open.
	 */
	@FXML
	private void handleAcctHoldSearchClick()
	{
		logger.debug("handleSearchClick");
		// Open search dialog
		((CrsAcctsearchPresenter) searchView.getPresenter()).setAccList(
			Arrays.asList(accountReports.getItems().toArray(new CorrectableAccountReportType[accountReports.getItems().size()])));

		dialogStage.showAndWait();

		if (((CrsAcctsearchPresenter) searchView.getPresenter()).isOkClicked())
		{
			// Account holder found
			int select = ((CrsAcctsearchPresenter) searchView.getPresenter()).getSearchIndex();

			if (select >= 0)
			{
				accountReports.getSelectionModel().clearAndSelect(select);
				accountReports.getFocusModel().focus(select);
				accountReports.scrollTo(select);
			}
		}
	}

	/**
	 * Replaces everything: clears the form and the table, then adds the given reports.
	 */
	public void setAccountReports(List<CorrectableAccountReportType> accList)
	{
		clearForm();
		addAccountReports(accList);
	}

	public void setMOAccountReports(List<CorrectableAccountReportType> accList)
	{
		clearForm();
		addAccountReports(accList);
	}

	/**
	 * A null list is ignored; the reports are appended after any existing rows without checking
	 * for duplicates.
	 */
	public void addAccountReports(List<CorrectableAccountReportType> accList)
	{
		if (Objects.nonNull(accList))
		{
			accountReports.getItems().addAll(accList);
		}
	}

	/**
	 * Generates a set of all residence countries contained in the account reports
	 */
	public Set<CountryCodeType> getResidenceCountrySet()
	{
		Set<CountryCodeType> countrySet = new HashSet<>();

		Collection<CorrectableAccountReportType> accReports = accountReports.getItems();
		for (CorrectableAccountReportType correctableAccountReportType : accReports)
		{
			try
			{
				countrySet.addAll(correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode());
			}
			catch (Exception e)
			{
				// no individual
			}
			try
			{
				countrySet.addAll(correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode());
			}
			catch (Exception e)
			{
				// no organisation
			}
		}

		return countrySet;
	}

	/**
	 * Returned as a double count of distinct residence countries.
	 */
	public double getNumberOfCountries()
	{
		return getResidenceCountrySet().size();
	}

	/**
	 * Returns all account report entries of the UI with given DocTypeIndic.
	 * 
	 * @param docType
	 * @param corrMessageRefID
	 * @return the account reports
	 */
	public List<CorrectableAccountReportType> generateAccountHolderList(OECDDocTypeIndicEnumType docType, String corrMessageRefID)
	{
		List<CorrectableAccountReportType> list = new ArrayList<>();
		for (CorrectableAccountReportType aRep : accountReports.getItems())
		{
			try
			{
				// Set DocTypeIndic
				aRep.getDocSpec().setDocTypeIndic(docType);
				aRep.getDocSpec().setCorrMessageRefId(corrMessageRefID);
				list.add(aRep);
			}
			catch (Exception e)
			{
				logger.error("Adding account report failed.", e);
			}
		}

		return list;
	}

	/**
	 * Reads the payment presenter's crs-package payments and converts them with converter.
	 */
	public List<PaymentType> getPaymentsListFromView(CrsPaymentView paymentView)
	{
		CrsPaymentPresenter presi = ((CrsPaymentPresenter) paymentView.getPresenter());
		List<ch.section11.tr.crs.PaymentType> crsList = presi.getPaymentList();
		return converter.convertPaymentList(crsList);
	}

	/**
	 * Central reaction to any edit. The button is disabled when the form is empty. The icon shows
	 * ok when valid, nok when invalid but non-empty, and nothing when empty. unsavedChanges
	 * becomes true whenever the form holds any data, which is why loading code resets it
	 * afterwards.
	 */
	public void handleChange()
	{
		// Update add button
		addAccountHoldButton.setDisable(!acctHolderContainsData());

		// Image
		if (isEntryValid())
		{
			imageView.setImage(okImage);
		}
		else
		{
			if (acctHolderContainsData())
			{
				imageView.setImage(nokImage);
			}
			else
			{
				imageView.setImage(null);
			}
		}

		// Update indicator
		if (!acctHolderContainsData())
		{
			// Account Holder is empty, so no changes
			detailsArea.clear();
			unsavedChanges = false;
			resetAddButton(addAccountHoldButton, "add-button-med", true);
		}
		else
		{
			unsavedChanges = true;
			resetAddButton(addAccountHoldButton, "add-button-med", false);
		}
	}

	/**
	 * Returns true if Account Stage contains any data, false otherwise.
	 */
	private boolean acctHolderContainsData()
	{
		boolean retVal =
			acctNumberType_CB.getSelectionModel().getSelectedIndex() >= 0 ||
				!isNullOrEmpty(accountNumber_TF) ||
				!isNullOrEmpty(curCode_TF) ||
				!isNullOrEmpty(accountBalance_TF) ||
				!isNullOrEmpty(curCode_TF) ||
				!isNullOrEmpty(docRefID_TF) ||
				!isNullOrEmpty(corrDocRefID_TF) ||
				accountClosed_TB.isSelected() ||
				undocumentedAccount_TB.isSelected() ||
				dormantAccount_TB.isSelected() ||
				((Validateable) indiView.getPresenter()).containsData() ||
				((Validateable) orgaView.getPresenter()).containsData() ||
				((Validateable) paymentView.getPresenter()).containsData() ||
				((Validateable) controllingPersonView.getPresenter()).containsData();

		return retVal;
	}

	/**
	 * Returns true if the account entry is valid and no errors occured, false otherwise.
	 */
	private boolean isEntryValid()
	{
		boolean retVal = true;
		ArrayList<String> errors = new ArrayList<String>();

		if (isNullOrEmpty(accountNumber_TF))
		{
			errors.add("Mandatory field account number is missing");
			retVal = false;
		}

		if (isNullOrEmpty(curCode_TF))
		{
			errors.add("Account Number Currency is missing");
			retVal = false;
		}

		if (!validDecimalNumber(accountBalance_TF))
		{
			errors.add("Account balance is not a number: " + accountBalance_TF.getText());
			retVal = false;
		}

		// Account Holder checks
		if (indi_RB.isSelected() && !isValidatorValid((Validateable) indiView.getPresenter()))
		{
			((Validateable) indiView.getPresenter()).isValid(errors);
			retVal = false;
		}
		else if (!indi_RB.isSelected() && !isValidatorValid((Validateable) orgaView.getPresenter()))
		{
			((Validateable) orgaView.getPresenter()).isValid(errors);
			retVal = false;
		}

		// Payment and controlling person checks
		if (!isValidatorValid((Validateable) paymentView.getPresenter()))
		{
			errors.add("Invalid payment data");
			retVal = false;
		}

		if (!isValidatorValid((Validateable) controllingPersonView.getPresenter()))
		{
			errors.add("Invalid controlling person data");
			retVal = false;
		}

		if (!retVal)
		{
			detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
		}
		else
		{
			detailsArea.clear();
		}

		return retVal;
	}

	/**
	 * Copies the selected report into the form as a new entry. The holder, controlling persons,
	 * currency and correction account number are kept; the account-specific fields and payments
	 * are cleared. The selection is cleared first, so the next save appends instead of replacing.
	 * If nothing was selected, the form is simply emptied.
	 */
	private void handleDuplicateAcctReportClick()
	{
		CorrectableAccountReportType item = accountReports.getSelectionModel().getSelectedItem();

		accountReports.getSelectionModel().clearSelection();
		showAccountReportDetail(item);

		// These clears fire the field listeners, so unsavedChanges is set again after
		// showAccountReportDetail reset it.
		accountNumber_TF.clear();
		acctNumberType_CB.getSelectionModel().clearSelection();
		accountClosed_TB.setSelected(false);
		undocumentedAccount_TB.setSelected(false);
		dormantAccount_TB.setSelected(false);
		accountBalance_TF.clear();
		docRefID_TF.clear();
		corrDocRefID_TF.clear();

		((CrsPaymentPresenter) paymentView.getPresenter()).clearForm();
		resetButtonStyle(showAccountPaymentsBut);

		addAccountHoldButton.setText("ADD TO LIST");
	}

	/**
	 * Empties the form, then fills it from the report, loading every sub-view. Programmatic
	 * changes fire the listeners along the way, so the method ends by resetting unsavedChanges.
	 */
	private void showAccountReportDetail(CorrectableAccountReportType report)
	{
		clearAccountHolderFormWithoutList();

		if (Objects.nonNull(report))
		{
			FIAccountNumberType acctNumber = report.getAccountNumber();

			if (Objects.nonNull(acctNumber))
			{
				// Acct number
				setTextInputControlSave(acctNumber.getValue(), accountNumber_TF);

				// Acct number type
				if (Objects.nonNull(acctNumber.getAcctNumberType()))
				{
					acctNumberType_CB.getSelectionModel().select(acctNumber.getAcctNumberType());
				}

				// Is closed
				setCheckBoxSave(acctNumber.isClosedAccount(), accountClosed_TB);

				// Is dormant
				setCheckBoxSave(acctNumber.isDormantAccount(), dormantAccount_TB);

				// Is undocumented
				setCheckBoxSave(acctNumber.isUndocumentedAccount(), undocumentedAccount_TB);
			}

			MonAmntType acctBalance = report.getAccountBalance();

			if (Objects.nonNull(acctBalance))
			{
				// Currency
				if (Objects.nonNull(acctBalance.getCurrCode()))
				{
					setTextInputControlSave(acctBalance.getCurrCode().value(), curCode_TF);
				}

				// Acct balance value
				if (Objects.nonNull(acctBalance.getValue()))
				{
					setTextInputControlSave(acctBalance.getValue().toString(), accountBalance_TF);
				}
			}

			AccountHolderType acctHolder = report.getAccountHolder();

			if (Objects.nonNull(acctHolder))
			{
				PersonPartyType indi = acctHolder.getIndividual();

				// An individual takes precedence; the organisation and its holder type are read
				// only when there is no individual.
				if (Objects.nonNull(indi))
				{
					((CrsIndividualPresenter) indiView.getPresenter()).setPersonPartyType(converter2.convert(indi));
					indi_RB.setSelected(true);
				}
				else
				{
					OrganisationPartyType orga = acctHolder.getOrganisation();
					CrsAcctHolderTypeEnumType orgaType = acctHolder.getAcctHolderType();

					if (Objects.nonNull(orga))
					{
						((CrsOrganisationPresenter) orgaView.getPresenter()).setOrganisationPartyType(converter2.convert(orga));
						orga_RB.setSelected(true);
					}

					if (Objects.nonNull(orgaType))
					{
						((CrsOrganisationPresenter) orgaView.getPresenter()).setCrsAcctHolderType(converter2.convert(orgaType));
						orga_RB.setSelected(true);
					}
				}
			}

			// Controlling Person
			((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setControllingPersonList(converter2.convertCtrlPersList(report.getControllingPerson()));
			setButtonStyleClass(showControllingPersonBut, (Validateable) controllingPersonView.getPresenter());

			// Payments
			((CrsPaymentPresenter) paymentView.getPresenter()).setPaymentList(converter2.convertPaymentList(report.getPayment()));
			setButtonStyleClass(showAccountPaymentsBut, (Validateable) paymentView.getPresenter());

			DocSpecType docSpec = report.getDocSpec();
			if (Objects.nonNull(docSpec))
			{
				// docRefID
				setTextInputControlSave(docSpec.getDocRefId(), docRefID_TF);

				// corrDocRefID
				setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocRefID_TF);

				// corrAccountNumber
				setTextInputControlSave(docSpec.getCorrAccountNumber(), corrAccountNum_TF);
			}

			// UPDATE marks that the next save replaces the selected row rather than appending.
			addAccountHoldButton.setText("UPDATE");

			// handleChange sets the icon and details for the loaded report; the add button style
			// is then reset as if the report were unchanged.
			handleChange();

			// Reset Add Button
			resetAddButton(addAccountHoldButton, "add-button-med", true);
		}
		else
		{
			addAccountHoldButton.setText("ADD TO LIST");

			handleChange();

			imageView.setImage(null);
		}
		// Cleared last, after every listener fired by the filling above has set it to true.
		unsavedChanges = false;
	}

	/**
	 * Writes a new ID produced by the validator's DocRefID rule into the given field.
	 */
	protected void setDocRefID(TextField tf, DocRefIdType type)
	{
		tf.setText(validator.getDocRefIDRule().getStringInstance());
	}

	/**
	 * Removes the selected row, if any; removing it can fire the selection listener, which then
	 * loads the next selection or empties the form.
	 */
	private void handleRemoveAcctReportClick()
	{
		int idx = accountReports.getSelectionModel().getSelectedIndex();
		if (idx >= 0)
		{
			accountReports.getItems().remove(idx);
		}
	}

	/**
	 * Resets every form field and sub-view but leaves the table untouched. Each clear can fire
	 * listeners and handleChange, so the button state, styles and icon are set explicitly at the
	 * end.
	 */
	private void clearAccountHolderFormWithoutList()
	{
		// Account Stage
		accountNumber_TF.clear();
		acctNumberType_CB.getSelectionModel().clearSelection();
		accountClosed_TB.setSelected(false);
		dormantAccount_TB.setSelected(false);
		undocumentedAccount_TB.setSelected(false);
		accountBalance_TF.clear();
		curCode_TF.clear();

		// Payment Stage
		((CrsPaymentPresenter) paymentView.getPresenter()).clearForm();

		// Controlling PersonType Stage
		((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).clearForm();

		// Account Holder Stage
		((CrsIndividualPresenter) indiView.getPresenter()).clearForm();
		((CrsOrganisationPresenter) orgaView.getPresenter()).clearForm();

		// DocSpec Stage
		docRefID_TF.clear();
		corrDocRefID_TF.clear();
		corrAccountNum_TF.clear();

		detailsArea.clear();

		resetButtonStyle(showAccountPaymentsBut);
		resetButtonStyle(showControllingPersonBut);
		addAccountHoldButton.setText("ADD TO LIST");
		resetAddButton(addAccountHoldButton, "add-button-med", true);
		addAccountHoldButton.setDisable(true);

		imageView.setImage(null);
	}

	/**
	 * No-op override; this presenter has no managed button to style.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator)
	{
		// no managed button
	}

	/**
	 * No-op override; this presenter registers no close button handler.
	 */
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler)
	{
		// no managed events in this dialoge
	}

	/**
	 * Empties the form first, then removes every report from the table.
	 */
	@Override
	public void clearForm()
	{
		clearAccountHolderFormWithoutList();

		if (Objects.nonNull(accountReports.getItems()))
		{
			accountReports.getItems().clear();
		}
	}

	/**
	 * Reports data only when the table has rows; values still in the form are ignored.
	 */
	@Override
	public boolean containsData()
	{
		return !(accountReports.getItems().isEmpty());
	}

	/**
	 * Counts the errors before and after, replacing a null list with a local one so the count
	 * starts at zero. The collected messages are logged at error level.
	 */
	@Override
	public boolean isValid(List<String> errors)
	{
		if (Objects.isNull(errors))
		{
			errors = new ArrayList<String>();
		}

		int noOfInititalErrors = errors.size();

		logger.error(errors.stream().collect(Collectors.joining("\n")));

		return errors.size() == noOfInititalErrors;
	}

	/**
	 * Returns 0 while the table field is not yet injected; otherwise returns the number of rows.
	 */
	public double getNumberOfAccounts()
	{
		if (Objects.nonNull(accountReports))
		{
			return accountReports.getItems().size();
		}
		return 0d;
	}

	/**
	 * Adds up the raw balance values without looking at their currency codes. For example, 10.00
	 * plus 5.50 gives 15.50, and a report without a balance or balance value is skipped.
	 */
	public BigDecimal getAmount()
	{
		BigDecimal retVal = new BigDecimal("0");

		ObservableList<CorrectableAccountReportType> list = accountReports.getItems();
		for (CorrectableAccountReportType correctableAccountReportType : list)
		{
			if (Objects.nonNull(correctableAccountReportType) &&
				Objects.nonNull(correctableAccountReportType.getAccountBalance()) &&
				Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue()))
			{
				retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
			}
		}

		return retVal;
	}

	/**
	 * Gives each report in the table a newly generated DocRefID in place; the table rows stay the
	 * same objects.
	 */
	public void resetAllDocRefIDs()
	{
		for (CorrectableAccountReportType correctableAccountReportType : accountReports.getItems())
		{
			correctableAccountReportType.getDocSpec().setDocRefId(validator.getDocRefIDRule().getStringInstance());
		}

	}
}
