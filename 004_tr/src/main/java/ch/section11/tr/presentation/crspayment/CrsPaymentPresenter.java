/*
 * Edits a list of payments through a table plus a small form with a payment type combo, an amount
 * field and a currency field. Selecting a row loads it into the form and relabels the add button
 * "UPDATE". Adding then replaces that row, or appends a new row when nothing is selected. Text
 * listeners recolor the fields and enable the button only when isEntryValid passes. Edits call
 * setChanged(true), and callers move rows in and out through getPaymentList and setPaymentList.
 */
package ch.section11.tr.presentation.crspayment;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CrsPaymentTypeEnumType;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.PaymentType;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import javax.inject.Inject;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsPaymentPresenter extends AbstractCRSPresenter {

	static final Logger logger = LoggerFactory.getLogger(CrsPaymentPresenter.class);

	/**
	 * Supplies the default currency that is written into the empty currency field when it gains
	 * focus.
	 */
	@Inject
	CRSConfiguration config;

	@FXML
	private ComboBox<CrsPaymentTypeEnumType> paymentTypeCombo;

	@FXML
	private TextField amountTF;

	@FXML
	private TextField currencyCodeTF;

	@FXML
	private TableView<PaymentType> paymentList;

	@FXML
	private TableColumn<PaymentType, String> payTypeCol;

	@FXML
	private TableColumn<PaymentType, String> payValueCol;

	@FXML
	private TableColumn<PaymentType, String> payCurCol;

	@FXML
	private Button addButton;

	@FXML
	private Button closeBT;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// Populate Payment Type combo
		crsHelper.fillPaymentTypeCombo(paymentTypeCombo);

		// Bind currency code autocompletion
		TextFields.bindAutoCompletion(currencyCodeTF, CurrCodeType.values());

		// Single selection means the add, update and remove paths each act on one selected index.
		paymentList.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		paymentList.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> showPayment(newValue));

		// Each cell factory returns an empty string when the row or a nested part is null. Rows
		// can therefore render without a type or currency.
		payTypeCol.setCellValueFactory(cellData -> new SimpleStringProperty(
				Objects.nonNull(cellData.getValue()) && Objects.nonNull(cellData.getValue().getType())
						? cellData.getValue().getType().value()
						: ""));

		// This column uses BigDecimal.toString, so a value parsed from "1e3" shows as "1E+3". The
		// form shows it as "1000" through toPlainString.
		payValueCol
				.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue())
						&& Objects.nonNull(cellData.getValue().getPaymentAmnt())
								? cellData.getValue().getPaymentAmnt().getValue().toString()
								: ""));

		payCurCol
				.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue())
						&& Objects.nonNull(cellData.getValue().getPaymentAmnt())
						&& Objects.nonNull(cellData.getValue().getPaymentAmnt().getCurrCode())
								? cellData.getValue().getPaymentAmnt().getCurrCode().value()
								: ""));

		// Add listener to AmountTF
		amountTF.textProperty().addListener((observable, oldValue, newValue) -> {

			// Restyling runs only on a real change that ignores case. The button state is still
			// refreshed on every event.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (validDecimalNumberOrEmpty(amountTF))
					amountTF.setStyle("-fx-background-color: #FEFEFE"); // default color
				else
					amountTF.setStyle("-fx-background-color: #DB5427"); // error color
			}
			handleChange();
		});

		// Add listener to currencyCodeTF
		currencyCodeTF.textProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				// setText fires this listener again, for example with "eur" to "EUR". The second
				// pass sees an equal-ignoring-case value and skips setText, which stops the
				// recursion.
				currencyCodeTF.setText(newValue.toUpperCase());

				if (isValidCurrencyCode(currencyCodeTF))
					currencyCodeTF.setStyle("-fx-background-color: #FEFEFE"); // default color
				else
					currencyCodeTF.setStyle("-fx-background-color: #DB5427"); // error color

			}
			handleChange();
		});

		// Fill in the default currency when the empty field gains focus
		currencyCodeTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
			// The field is filled only on focus gain and only when it is empty, so text the user
			// typed is never overwritten.
			if (newVal && (Objects.isNull(currencyCodeTF.getText()) || currencyCodeTF.getText().isEmpty())) {
				setCurrencyCode(currencyCodeTF, config.getDefaultCurrency());
			}
		});

		// Add dynamic Context Menu to payment list
		paymentList.setRowFactory(tableView -> {
			// Every row gets its own menu, but Remove deletes the currently selected index, not a
			// row taken from the menu event.
			final TableRow<PaymentType> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(event -> handleRemovePaymentClick());
			contextMenu.getItems().add(removeMenuItem);
			row.setContextMenu(contextMenu);
			return row;
		});

		// This runs together with the earlier selection listener. showPayment ends with
		// handleChange, so the final disabled state always follows isEntryValid.
		paymentList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {

			if (Objects.isNull(newValue))
				addButton.setDisable(true);
			else
				addButton.setDisable(false);

			showPayment(newValue);
		});

		// Disable Add button
		addButton.setDisable(true);

	}

	@FXML
	private void clearWithSelection() {

		// Clearing the selection fires the selection listeners, which clear the form fields and
		// reset the button text to "+ADD".
		int selectedIndex = paymentList.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			paymentList.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	private void handleChange() {

		addButton.setDisable(!isEntryValid());
	}

	private boolean isEntryValid() {

		// validDecimalNumberOrEmpty accepts an empty field, so the isNullOrEmpty checks are what
		// require both an amount and a currency.
		return !isNullOrEmpty(amountTF) && !isNullOrEmpty(currencyCodeTF) && isValidCurrencyCode(currencyCodeTF)
				&& validDecimalNumberOrEmpty(amountTF);
	}

	private void handleRemovePaymentClick() {
		int idx = paymentList.getSelectionModel().getSelectedIndex();
		if (idx >= 0) {
			paymentList.getItems().remove(idx);
			this.setChanged(true);
		}
	}

	private void showPayment(PaymentType payment) {

		// Error colors from an earlier entry are reset before the selected payment is shown.
		amountTF.setStyle("-fx-background-color: #FEFEFE");
		currencyCodeTF.setStyle("-fx-background-color: #FEFEFE");

		if (payment != null) {

			// Requires the payment to have an amount. Only the currency code is null-checked here.
			amountTF.setText(payment.getPaymentAmnt().getValue().toPlainString());
			currencyCodeTF.setText(
					Objects.nonNull(payment.getPaymentAmnt().getCurrCode())
							? payment.getPaymentAmnt().getCurrCode().toString()
							: "");
			paymentTypeCombo.setValue(payment.getType());
			addButton.setText("UPDATE");

		} else {
			// Passing false keeps the table rows and clears only the input fields.
			clearForm(false);
			addButton.setText("+ADD");
		}

		handleChange();
	}

	@Override
	public void clearForm() {

		clearForm(true);
	}

	private void clearForm(boolean clearList) {
		amountTF.clear();
		currencyCodeTF.clear();
		// Resets the type to the first combo entry, which needs the combo to have been filled in
		// initialize.
		paymentTypeCombo.getSelectionModel().clearAndSelect(0);
		if (clearList)
			paymentList.getItems().clear();
	}

	@FXML
	private void handleClearLocalListClick() {

		// Clearing an already empty table does not mark the presenter as changed.
		if (!paymentList.getItems().isEmpty())
			this.setChanged(true);

		clearForm();
	}

	@FXML
	private void handleAddtoListClick() {

		// If parsing fails, amount stays null and the field turns red. The method then keeps going
		// so the other fields get flagged too.
		BigDecimal amount = null;
		try {
			amount = new BigDecimal(amountTF.getText());

		} catch (NumberFormatException ex) {
			logger.error("Not a valid amount: " + amountTF.getText());
			amountTF.setStyle("-fx-background-color: #DB5427"); // error color
		}

		CurrCodeType currencyCode = null;
		try {
			// An unknown code throws and is caught broadly, which leaves currencyCode null.
			currencyCode = CurrCodeType.fromValue(currencyCodeTF.getText());
		} catch (Exception ex) {
			logger.error("Not a currency code: " + currencyCodeTF.getText());
			currencyCodeTF.setStyle("-fx-background-color: #DB5427"); // error color
		}

		CrsPaymentTypeEnumType paymentType = (CrsPaymentTypeEnumType) paymentTypeCombo.getSelectionModel()
				.getSelectedItem();

		if (Objects.isNull(paymentType))
			paymentTypeCombo.setStyle("-fx-background-color: #DB5427"); // error color

		// A row is added only when all three values parsed. Otherwise the fields keep their error
		// colors.
		if (Objects.nonNull(amount) && Objects.nonNull(currencyCode) && Objects.nonNull(paymentType)) {

			amountTF.setStyle("-fx-background-color: #FEFEFE");
			currencyCodeTF.setStyle("-fx-background-color: #FEFEFE");
			paymentTypeCombo.setStyle("-fx-background-color: #FEFEFE");

			PaymentType payment = crsUtils.generatePaymentType(paymentType, amount, currencyCode);

			int selectedIndex = paymentList.getSelectionModel().getSelectedIndex();

			// In update mode the row is replaced at the same index to keep its position. For
			// example, with index 2 selected, the row at 2 is removed and the new payment is
			// inserted at 2.
			if (selectedIndex >= 0) {
				paymentList.getItems().remove(selectedIndex);
				paymentList.getItems().add(selectedIndex, payment);
			} else {
				paymentList.getItems().add(payment);
			}
			// Deselecting triggers showPayment(null), which resets the button label to "+ADD".
			paymentList.getSelectionModel().clearSelection();

			clearForm(false);
		}

		// The changed flag is set even when validation failed and no row was added.
		this.setChanged(true);
	}

	public ArrayList<PaymentType> getPaymentList() {

		// Copies the rows into a new ArrayList, so callers do not receive the table's observable
		// list.
		ArrayList<PaymentType> pList = new ArrayList<>();

		ObservableList<PaymentType> tableList = paymentList.getItems();

		for (PaymentType tinType : tableList) {
			pList.add(tinType);
		}

		return pList;
	}

	public void setPaymentList(List<PaymentType> pList) {
		// clearForm() already empties the table, and the next line clears it again before the new
		// rows are added.
		clearForm();
		paymentList.getItems().clear();
		if (Objects.nonNull(pList))
			paymentList.getItems().addAll(pList);
	}

	/**
	 * Does nothing for this presenter.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	@Override
	protected String getMessageRefID() {
		return null;
	}

	@Override
	protected String getReceivingCountryCode() {
		return "";
	}

	@Override
	public boolean isValid(List<String> errors) {
		return true;
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		closeBT.setOnAction(eventHandler);
		// Registering the close handler resets the changed flag, so earlier loads do not count as
		// edits.
		this.setChanged(false);
	}

	@Override
	public boolean containsData() {
		// Only table rows count as data. Text left unsaved in the form fields is ignored.
		return !paymentList.getItems().isEmpty();
	}
}
