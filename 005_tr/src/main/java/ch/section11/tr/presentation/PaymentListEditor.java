package ch.section11.tr.presentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the payment list table, the payment form and the logic to add, update and remove payments
 * and to fill the form from the selected row.
 *
 * <p>
 * The editor works purely on the abstraction expressed by the {@link Model} interface: each
 * payment is held as an opaque object and all data access goes through the interface. Report
 * specific rules (such as the currency validation) are injected via the constructor.
 * </p>
 */
public final class PaymentListEditor<P, T, C> {

	/**
	 * Shared by all editor instances; used only to report form input that could not be taken over.
	 */
	static final Logger logger = LoggerFactory.getLogger(PaymentListEditor.class);

	/*
	 * Report model contract: read type, amount and currency of a payment, present type and
	 * currency as text, parse a currency code, create a payment and provide the default currency.
	 */
	public interface Model<P, T, C> {

		/** Payment type of the payment. */
		T type(P payment);

		/** Amount of the payment. */
		java.math.BigDecimal amount(P payment);

		/** Currency of the payment. */
		C currency(P payment);

		/** Display text of the payment type. */
		String typeCode(T type);

		/** Display code of the currency. */
		String currencyCode(C currency);

		/** Currency for the entered code (may throw on an invalid code). */
		C currencyFromCode(String currencyCode);

		/** Create a new payment from the form content. */
		P create(T type, java.math.BigDecimal amount, C currency);

		/** Default code for an empty currency field, or {@code null}. */
		String defaultCurrencyCode();
	}

	private final AbstractPresenter presenter;

	private final Model<P, T, C> model;

	/** Report specific currency validation. */
	private final Predicate<TextField> validCurrency;

	private final ComboBox<T> paymentTypeCombo;

	private final TextField amountTF;

	private final TextField currencyCodeTF;

	private final TableView<P> paymentList;

	private final Button addButton;

	/**
	 * Takes the controls to work on; the report specific currency check is injected as predicate.
	 */
	public PaymentListEditor(
			AbstractPresenter presenter,
			Model<P, T, C> model,
			Predicate<TextField> validCurrency,
			ComboBox<T> paymentTypeCombo,
			TextField amountTF,
			TextField currencyCodeTF,
			TableView<P> paymentList,
			Button addButton
	) {
		this.presenter = presenter;
		this.model = model;
		this.validCurrency = validCurrency;
		this.paymentTypeCombo = paymentTypeCombo;
		this.amountTF = amountTF;
		this.currencyCodeTF = currencyCodeTF;
		this.paymentList = paymentList;
		this.addButton = addButton;
	}

	/**
	 * Fill table columns, form validation, row context menu and selection handling.
	 */
	public void init(TableColumn<P, String> payTypeCol, TableColumn<P, String> payValueCol,
			TableColumn<P, String> payCurCol) {

		paymentList.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		// Empty rows and payments without a type show an empty cell instead of failing; the same
		// null guard applies to the amount and currency columns.
		payTypeCol.setCellValueFactory(cellData -> new SimpleStringProperty(Objects
				.nonNull(cellData.getValue()) && Objects.nonNull(model.type(cellData.getValue()))
						? model.typeCode(model.type(cellData.getValue())) : ""));

		payValueCol.setCellValueFactory(cellData -> new SimpleStringProperty(Objects
				.nonNull(cellData.getValue()) && Objects.nonNull(model.amount(cellData.getValue()))
						? model.amount(cellData.getValue()).toString() : ""));

		payCurCol.setCellValueFactory(cellData -> new SimpleStringProperty(Objects
				.nonNull(cellData.getValue()) && Objects.nonNull(model.currency(cellData.getValue()))
						? model.currencyCode(model.currency(cellData.getValue())) : ""));
		/* 
		 * Amount field: Validate while typing, warning color 
		 */
		amountTF.textProperty().addListener((observable, oldValue, newValue) -> {

			// The background colour changes only when the text really changed, ignoring case; the
			// button state is recomputed on every notification.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (presenter.validDecimalNumberOrEmpty(amountTF)) {
					amountTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					amountTF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handleChange();
		});
/*
 * Currency field: report specific validation.
*/

		CountryFields.bindCodeField(currencyCodeTF, validCurrency, null, null, this::handleChange);
/*
 * On gaining focus, an empty currency field gets the default currency.
*/

		currencyCodeTF.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {

				// The default is filled in only when the field is null or empty on focus gain, so
				// a code the user already typed is never overwritten.
				if (Objects.isNull(currencyCodeTF.getText()) || currencyCodeTF.getText().isEmpty()) {
					final String def = model.defaultCurrencyCode();
					if (Objects.nonNull(def)) {
						currencyCodeTF.setText(def);
					} else {
						// Without a default currency the field stays empty; a null text is turned
						// into an empty one.
						currencyCodeTF.clear();
					}
				}
			}
		});
/*
 * Remove via a context menu bound to each row.
*/

		paymentList.setRowFactory(tableView -> {
			final TableRow<P> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemovePaymentClick));
			contextMenu.getItems().add(removeMenuItem);
			ContextMenuRows.attach(row, contextMenu);
			return row;
		});
/*
 * Selecting a row loads it into the form; clearing the selection resets the form.
*/

		paymentList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {

			// Only a first value: showPayment ends with handleChange, so the final state follows
			// the validity of the form.
			addButton.setDisable(Objects.isNull(newValue));
			showPayment(newValue);
		});

		// The form starts empty, so adding is blocked until a valid entry exists.
		addButton.setDisable(true);
	}

	/** Remove the table selection. */
	public void clearSelection() {
		final int selectedIndex = paymentList.getSelectionModel().getSelectedIndex();
		// An index of -1 means nothing is selected, and there is nothing to clear.
		if (selectedIndex >= 0) {
			paymentList.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	/**
	 * Enable the "UPDATE"/"+ADD" button only if the entry is valid.
	 */
	private void handleChange() {
		addButton.setDisable(!isEntryValid());
	}

	/** Validity of the current form entry. */
	public boolean isEntryValid() {
		// Both fields must be non-empty, because validDecimalNumberOrEmpty alone also accepts an
		// empty amount.
		return !presenter.isNullOrEmpty(amountTF) && !presenter.isNullOrEmpty(currencyCodeTF)
				&& validCurrency.test(currencyCodeTF) && presenter.validDecimalNumberOrEmpty(amountTF);
	}

	/** Remove the payment of the clicked row. */
	private void handleRemovePaymentClick(P selectedPayment) {

		// The report is marked as changed only if a payment was actually removed.
		if (ContextMenuRows.removeItem(paymentList.getItems(), selectedPayment)) {
			presenter.setChanged(true);
		}
	}

	/*
	 * Table selection to form: a selected payment is shown for "UPDATE", no selection clears the
	 * form for "+ADD".
	 */
	private void showPayment(P payment) {

		amountTF.setStyle("-fx-background-color: #FEFEFE");
		currencyCodeTF.setStyle("-fx-background-color: #FEFEFE");

		if (payment != null) {

			// toPlainString is used so the field shows no exponent: an amount of 1E+3 is shown as
			// 1000. The table column uses toString and shows 1E+3.
			amountTF.setText(
					Objects.nonNull(model.amount(payment)) ? model.amount(payment).toPlainString() : "");
			final C currency = model.currency(payment);
			currencyCodeTF.setText(Objects.nonNull(currency) ? model.currencyCode(currency) : "");
			paymentTypeCombo.setValue(model.type(payment));

			addButton.setText("UPDATE");

		} else {

			clearForm(false);

			addButton.setText("+ADD");
		}

		handleChange();
	}

	/** Clear the form fields, optionally also the table. */
	public void clearForm(boolean clearList) {
		amountTF.clear();
		currencyCodeTF.clear();
		paymentTypeCombo.getSelectionModel().clearAndSelect(0);
		if (clearList) {
			paymentList.getItems().clear();
		}
	}

	/**
	 * Empty the table and the form; marks the report as changed if the table had entries.
	 */
	public void clearList() {

		if (!paymentList.getItems().isEmpty()) {
			presenter.setChanged(true);
		}
		clearForm(true);
	}

	/** Add a new payment from the form fields to the table, or replace the selected one. */
	public void addToList() {

		// Each field is checked on its own, so every invalid field gets the warning colour in a
		// single click.
		BigDecimal amount = null;
		try {
			amount = new BigDecimal(amountTF.getText());
		} catch (NumberFormatException ex) {
			logger.warn("Payment form: amount is not a valid number - payment not taken over");
			amountTF.setStyle("-fx-background-color: #DB5427");
		}

		C currencyCode = null;
		try {
			currencyCode = model.currencyFromCode(currencyCodeTF.getText());
		} catch (Exception ex) {
			logger.error("Not a currency code: " + currencyCodeTF.getText());
			currencyCodeTF.setStyle("-fx-background-color: #DB5427");
		}
		T paymentType = paymentTypeCombo.getSelectionModel().getSelectedItem();
		if (Objects.isNull(paymentType)) {
			paymentTypeCombo.setStyle("-fx-background-color: #DB5427");
		}

		if (Objects.nonNull(amount) && Objects.nonNull(currencyCode) && Objects.nonNull(paymentType)) {

			amountTF.setStyle("-fx-background-color: #FEFEFE");
			currencyCodeTF.setStyle("-fx-background-color: #FEFEFE");
			paymentTypeCombo.setStyle("-fx-background-color: #FEFEFE");
/*
 * "+ADD" appends; "UPDATE" replaces the selected payment at the same position.
*/

			final P payment = model.create(paymentType, amount, currencyCode);
			// For "UPDATE" the old payment is removed and the new one is inserted at the same
			// index, so the order of the table is kept.
			final int selectedIndex = paymentList.getSelectionModel().getSelectedIndex();
			if (selectedIndex >= 0) {
				paymentList.getItems().remove(selectedIndex);
				paymentList.getItems().add(selectedIndex, payment);
			} else {
				paymentList.getItems().add(payment);
			}
/*
 * Clearing the selection returns the form to "+ADD".
*/

			paymentList.getSelectionModel().clearSelection();
			clearForm(false);
		}

		// This runs whether or not the payment was taken over.
		presenter.setChanged(true);
	}

	// getters and setters

	/** Current list of payments for creating the model from it. */
	public ArrayList<P> getPaymentList() {

		// A copy is returned, so changes by the caller do not affect the table.
		return new ArrayList<>(paymentList.getItems());
	}

	/** Replace the table content with the given payments. */
	public void setPaymentList(List<P> pList) {

		// Unlike clearList, this does not mark the report as changed.
		clearForm(true);
		paymentList.getItems().clear();
		if (Objects.nonNull(pList)) {
			paymentList.getItems().addAll(pList);
		}
	}

	/** True if the table contains payments. */
	public boolean containsData() {

		return !paymentList.getItems().isEmpty();
	}
}
