/*
 * Edits the relevant-transaction entries of one RelevantTransaction model through a JavaFX form
 * and table. The user picks a kind, fills in amount, currency, units and number of transactions,
 * and the add and update handlers run parseForm. They then either append a new entry to the model
 * list for that kind or write the values into the selected entry. The table shows a flat copy of
 * all eight model lists, rebuilt by refreshTable. Selecting a row fills the form and locks the
 * kind. An entry's kind is worked out by kindOf from which list holds it, so list membership, not
 * a stored field, decides how an entry is validated and edited.
 */
package ch.section11.tr.carf.relevanttransaction;

import ch.section11.tr.Manager;
import ch.section11.tr.carf.AltValuationEnumType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.ExchangeTypeEnumType;
import ch.section11.tr.carf.TransferOutTypeEnumType;
import ch.section11.tr.carf.TransferTypeEnumType;
import ch.section11.tr.carf.configuration.CarfEntryDefaults;
import ch.section11.tr.carf.converter.AltValuationConverter;
import ch.section11.tr.carf.converter.ExchangeTypeConverter;
import ch.section11.tr.carf.model.CarfNumbers;
import ch.section11.tr.carf.model.CryptoExchange;
import ch.section11.tr.carf.model.CryptoTransferIn;
import ch.section11.tr.carf.model.CryptoTransferOut;
import ch.section11.tr.carf.model.RRPT;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.RelevantTransactionBase;
import ch.section11.tr.carf.model.TransferWallet;
import ch.section11.tr.controller.AbstractPresenter;
import ch.section11.tr.error.ErrorLevel;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import javax.inject.Inject;

import org.controlsfx.control.textfield.TextFields;

/**
 * headerTextProperty and errorBus are used here without being declared in this class, so they come
 * from AbstractPresenter.
 */
public class RelevantTransactionPresenter extends AbstractPresenter implements Initializable  { 

	/**
	 * These strings are the kind combo-box items, the switch labels in the add handler, and for
	 * exchange entries the type stored via setType and shown in the Kind column. Changing one
	 * changes all three uses.
	 */
	public static final String KIND_CRYPTO_CRYPTO_IN = "CryptoToCryptoIn";
	public static final String KIND_CRYPTO_CRYPTO_OUT = "CryptoToCryptoOut";
	public static final String KIND_CRYPTO_FIAT_IN = "CryptoFiatIn";
	public static final String KIND_CRYPTO_FIAT_OUT = "CryptoFiatOut";
	public static final String KIND_TRANSFER_IN = "CryptoTransferIn";
	public static final String KIND_TRANSFER_OUT = "CryptoTransferOut";
	public static final String KIND_TRANSFER_WALLET = "TransferWallet";
	public static final String KIND_RRPT = "RRPT";

	/**
	 * This may be null; the code then skips the currency default and sends input errors to
	 * errorBus instead of a dialog.
	 */
	@Inject
	Manager manager;

	@FXML
	private Text headerText;
	@FXML
	private TextField cryptoAsset_TF;
	@FXML
	private ComboBox<String> kind_CB;
	@FXML
	private ComboBox<ExchangeTypeEnumType> exchangeType_CB;
	/**
	 * Typed as Object because it holds TransferTypeEnumType values for transfer-in and
	 * TransferOutTypeEnumType values for transfer-out. Every reader therefore checks the type with
	 * instanceof before casting.
	 */
	@FXML
	private ComboBox<Object> transferType_CB;
	@FXML
	private ComboBox<AltValuationEnumType> altValuation_CB;
	@FXML
	private TextField numberOfTransactions_TF;
	@FXML
	private TextField amount_TF;
	@FXML
	private TextField currency_TF;
	@FXML
	private TextField numberOfUnits_TF;
	@FXML
	private Button add_BT;
	@FXML
	private Button update_BT;
	@FXML
	private Button new_BT;
	@FXML
	private Button remove_BT;
	@FXML
	private TableView<RelevantTransactionBase> transactionTable;

	@FXML
	private TableColumn<RelevantTransactionBase, String> columnKind;
	@FXML
	private TableColumn<RelevantTransactionBase, String> columnTypeCode;
	@FXML
	private TableColumn<RelevantTransactionBase, String> columnNrTransactions;
	@FXML
	private TableColumn<RelevantTransactionBase, String> columnAmount;
	@FXML
	private TableColumn<RelevantTransactionBase, String> columnCurrency;
	@FXML
	private TableColumn<RelevantTransactionBase, String> columnUnits;
	@FXML
	private TableColumn<RelevantTransactionBase, String> columnAltValuation;

	/**
	 * Starts as an empty model from the constructor and is replaced through
	 * setRelevantTransaction. Several handlers guard against it being null.
	 */
	private RelevantTransaction relevantTransaction;

	/**
	 * Only a flattened view of the model lists: removing from it would not reach the model, so
	 * every change goes to the model lists followed by refreshTable.
	 */
	private final ObservableList<RelevantTransactionBase> tableItems = FXCollections.observableArrayList();

	public RelevantTransactionPresenter() {
		this.relevantTransaction = new RelevantTransaction();
	}

	public RelevantTransaction getRelevantTransaction() {
		return relevantTransaction;
	}

	/**
	 * The order matters: unbind must run while the field still points at the old model, or the old
	 * model's cryptoAsset would stay bidirectionally tied to the text field. bind then
	 * dereferences the new model, so the argument must be non-null here.
	 */
	public void setRelevantTransaction(RelevantTransaction relevantTransaction) {
		unbind();
		clearForm();
		this.relevantTransaction = relevantTransaction;
		bind();
		refreshTable();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		headerText.textProperty().bind(headerTextProperty);

		kind_CB.setItems(FXCollections.observableArrayList(
			KIND_CRYPTO_CRYPTO_IN,
			KIND_CRYPTO_CRYPTO_OUT,
			KIND_CRYPTO_FIAT_IN,
			KIND_CRYPTO_FIAT_OUT,
			KIND_TRANSFER_IN,
			KIND_TRANSFER_OUT,
			KIND_TRANSFER_WALLET,
			KIND_RRPT));
		// This initial selection happens before the listener below is attached, so it triggers
		// nothing; the explicit updateFieldStates call near the end of initialize applies the
		// matching field states.
		kind_CB.getSelectionModel().select(KIND_CRYPTO_CRYPTO_IN);
		kind_CB.getSelectionModel().selectedItemProperty()
				.addListener((ov, oldValue, newValue) -> updateFieldStates(newValue));

		exchangeType_CB.setItems(FXCollections.observableArrayList(ExchangeTypeEnumType.values()));
		exchangeType_CB.setConverter(new ExchangeTypeConverter());

		// Shows either enum as "value: description" and anything else, including null, as an empty
		// string. Parsing text back is not supported, so fromString yields null.
		transferType_CB.setConverter(new StringConverter<Object>() {
			@Override
			public String toString(Object type) {
				if (type instanceof TransferTypeEnumType) {
					return ((TransferTypeEnumType) type).value() + ": " + ((TransferTypeEnumType) type).description();
				}
				if (type instanceof TransferOutTypeEnumType) {
					return ((TransferOutTypeEnumType) type).value() + ": "
							+ ((TransferOutTypeEnumType) type).description();
				}
				return "";
			}

			@Override
			public Object fromString(String string) {
				return null;
			}
		});

		altValuation_CB.setItems(FXCollections.observableArrayList(AltValuationEnumType.values()));
		altValuation_CB.setConverter(new AltValuationConverter());

		// Currency codes offered from the CurrCodeType enum
		TextFields.bindAutoCompletion(currency_TF, CurrCodeType.values());

		// When the currency field gains focus, pre-set the default currency of the
		// current validator country if the field is empty.
		currency_TF.focusedProperty().addListener((obs, oldVal, newVal) -> {
			// Reacts only when focus is gained, not lost.
			if (Boolean.TRUE.equals(newVal)) {
				// Deferred until the focus event has finished. Focus, disabled state and manager
				// are checked again because they may have changed by the time this runs.
				Platform.runLater(() -> {
					if (currency_TF.isFocused() && !currency_TF.isDisabled() && manager != null
							&& manager.getCARFPresenter() != null) {
						String filled = CarfEntryDefaults.fillIfEmpty(currency_TF.getText(),
								CarfEntryDefaults.currency(
										manager.getCARFPresenter().getCurrentValidatorCountry()));
						// The text is written only when the computed value differs, so a field
						// whose text would not change is left untouched.
						if (filled != null && !filled.equals(currency_TF.getText())) {
							currency_TF.setText(filled);
						}
					}
				});
			}
		});

		initTable();

		// While a row is selected, update is enabled and add is disabled; with no selection it is
		// the reverse. Clearing the selection does not clear the form; the New handler does that
		// itself.
		transactionTable.getSelectionModel().selectedItemProperty()
				.addListener((obs, oldValue, newValue) -> {
					boolean selected = Objects.nonNull(newValue);
					update_BT.setDisable(!selected);
					add_BT.setDisable(selected);
					// populateForm selects the row's kind first, so the kind listener refills
					// transferType_CB with the matching enum values before the stored transfer
					// type is put into it.
					if (selected) {
						populateForm(newValue);
					}
					// The kind cannot be changed for an existing transaction
					kind_CB.setDisable(selected);
				});

		// Applies the field states for the initially selected kind, since the selection was made
		// before the listener existed.
		updateFieldStates(kind_CB.getValue());

		bind();
		resetHeaderText();
	} // initialize

	@Override
	public void resetHeaderText() {
		headerTextProperty.setValue("Edit Relevant Transactions");
	} // resetHeaderText

	/**
	 * Only the crypto asset is bound; every other field is copied into the model explicitly by the
	 * add and update handlers.
	 */
	@Override
	public void bind() {
		cryptoAsset_TF.textProperty().bindBidirectional(getRelevantTransaction().cryptoAssetProperty());
	} // bind

	@Override
	public void unbind() {
		cryptoAsset_TF.textProperty().unbindBidirectional(getRelevantTransaction().cryptoAssetProperty());
	} // unbind

	/**
	 * Enable/disable the kind specific fields for the selected transaction kind.
	 */
	private void updateFieldStates(String kind) {
		// The four exchange kinds share the exchange-type combo. Trace for RRPT: exchange,
		// transfer type and alt valuation are all disabled, the transfer-type items are cleared,
		// and number of transactions stays enabled. A null kind, as after clearForm, gives the
		// same states. Disabling a control does not clear its value.
		boolean isExchange = KIND_CRYPTO_CRYPTO_IN.equals(kind) || KIND_CRYPTO_CRYPTO_OUT.equals(kind)
				|| KIND_CRYPTO_FIAT_IN.equals(kind) || KIND_CRYPTO_FIAT_OUT.equals(kind);
		boolean isTransferIn = KIND_TRANSFER_IN.equals(kind);
		boolean isTransferOut = KIND_TRANSFER_OUT.equals(kind);
		boolean isWallet = KIND_TRANSFER_WALLET.equals(kind);

		exchangeType_CB.setDisable(!isExchange);
		transferType_CB.setDisable(!(isTransferIn || isTransferOut));
		if (isTransferIn) {
			transferType_CB.setItems(FXCollections.observableArrayList((Object[]) TransferTypeEnumType.values()));
		} else if (isTransferOut) {
			transferType_CB.setItems(FXCollections.observableArrayList((Object[]) TransferOutTypeEnumType.values()));
		} else {
			transferType_CB.getItems().clear();
		}
		// Alt valuation applies to transfer-in, transfer-out and wallet. Wallet is the only kind
		// that disables number of transactions.
		altValuation_CB.setDisable(!(isTransferIn || isTransferOut || isWallet));
		numberOfTransactions_TF.setDisable(isWallet);
	}

	@FXML
	private void handleAddTransactionClick() {
		String kind = kind_CB.getValue();
		// With no kind selected, for instance right after New, adding does nothing until a kind is
		// chosen.
		if (Objects.isNull(kind) || Objects.isNull(relevantTransaction)) {
			return;
		}

		FormValues form = parseForm(kind, numberOfTransactions_TF.getText(), amount_TF.getText(),
				currency_TF.getText(), numberOfUnits_TF.getText());
		if (!form.isValid()) {
			showInputErrors(form.getErrors());
			return;
		}

		BigDecimal nrTransactions = form.getNumberOfTransactions();
		BigDecimal amount = form.getAmount();
		CurrCodeType currency = form.getCurrency();
		BigDecimal units = form.getNumberOfUnits();

		// Exchange kinds read exchangeType_CB via newExchange and may pass null if none is chosen.
		// Transfer kinds keep the transfer type only if the combo holds the enum matching the
		// direction, otherwise null.
		switch (kind) {
		case KIND_CRYPTO_CRYPTO_IN:
			relevantTransaction.getCryptoToCryptoInList().add(newExchange(kind, nrTransactions, currency, units, amount));
			break;
		case KIND_CRYPTO_CRYPTO_OUT:
			relevantTransaction.getCryptoToCryptoOutList().add(newExchange(kind, nrTransactions, currency, units, amount));
			break;
		case KIND_CRYPTO_FIAT_IN:
			relevantTransaction.getCryptoToFiatInList().add(newExchange(kind, nrTransactions, currency, units, amount));
			break;
		case KIND_CRYPTO_FIAT_OUT:
			relevantTransaction.getCryptoToFiatOutList().add(newExchange(kind, nrTransactions, currency, units, amount));
			break;
		case KIND_TRANSFER_IN: {
			CryptoTransferIn item = new CryptoTransferIn(
					(transferType_CB.getValue() instanceof TransferTypeEnumType) ? (TransferTypeEnumType) transferType_CB.getValue() : null,
					nrTransactions, currency, units, amount);
			item.setAltValuationType(altValuation_CB.getValue());
			relevantTransaction.getCryptoToTransferInList().add(item);
			break;
		}
		case KIND_TRANSFER_OUT: {
			CryptoTransferOut item = new CryptoTransferOut(
					(transferType_CB.getValue() instanceof TransferOutTypeEnumType) ? (TransferOutTypeEnumType) transferType_CB.getValue() : null,
					nrTransactions, currency, units, amount);
			item.setAltValuationType(altValuation_CB.getValue());
			relevantTransaction.getCryptoToTransferOutList().add(item);
			break;
		}
		// A wallet gets no number of transactions; parseForm also ignores that field for this
		// kind.
		case KIND_TRANSFER_WALLET: {
			TransferWallet item = new TransferWallet();
			item.setAmount(amount);
			item.setCurrency(currency);
			item.setNumberOfUnits(units);
			item.setAltValuationType(altValuation_CB.getValue());
			relevantTransaction.getTransferWalletList().add(item);
			break;
		}
		case KIND_RRPT:
			relevantTransaction.getRrptList().add(new RRPT(nrTransactions, currency, units, amount));
			break;
		default:
			// An unmatched kind leaves the model unchanged and skips the table refresh.
			return;
		}
		refreshTable();
	}

	/**
	 * The entry's list is not tracked, so remove is tried on all eight lists. List.remove drops
	 * the first element equal to the selected one in each list.
	 */
	@FXML
	private void handleRemoveTransactionClick() {
		RelevantTransactionBase selected = transactionTable.getSelectionModel().getSelectedItem();
		if (Objects.isNull(selected) || Objects.isNull(relevantTransaction)) {
			return;
		}
		relevantTransaction.getCryptoToCryptoInList().remove(selected);
		relevantTransaction.getCryptoToCryptoOutList().remove(selected);
		relevantTransaction.getCryptoToFiatInList().remove(selected);
		relevantTransaction.getCryptoToFiatOutList().remove(selected);
		relevantTransaction.getCryptoToTransferInList().remove(selected);
		relevantTransaction.getCryptoToTransferOutList().remove(selected);
		relevantTransaction.getTransferWalletList().remove(selected);
		relevantTransaction.getRrptList().remove(selected);
		refreshTable();
	}

	@FXML
	private void handleUpdateTransactionClick() {
		RelevantTransactionBase selected = transactionTable.getSelectionModel().getSelectedItem();
		if (Objects.isNull(selected)) {
			return;
		}
		// Validation uses the kind derived from the entry's list rather than the combo. This
		// matters for a wallet, whose number-of-transactions text must be ignored.
		FormValues form = parseForm(kindOf(selected), numberOfTransactions_TF.getText(), amount_TF.getText(),
				currency_TF.getText(), numberOfUnits_TF.getText());
		if (!form.isValid()) {
			showInputErrors(form.getErrors());
			return;
		}

		selected.setAmount(form.getAmount());
		selected.setCurrency(form.getCurrency());
		selected.setNumberOfUnits(form.getNumberOfUnits());
		// A blank number-of-transactions field parses to null. Trace: clearing that field on an
		// RRPT row and pressing update stores null in it.
		BigDecimal nrTransactions = form.getNumberOfTransactions();

		if (selected instanceof TransferWallet) {
			((TransferWallet) selected).setAltValuationType(altValuation_CB.getValue());
		} else if (selected instanceof CryptoTransferIn) {
			CryptoTransferIn item = (CryptoTransferIn) selected;
			// An empty or mismatched transfer-type combo leaves the stored transfer type
			// unchanged. The exchange type below, by contrast, is overwritten even with null.
			if (transferType_CB.getValue() instanceof TransferTypeEnumType) {
				item.setTransferType((TransferTypeEnumType) transferType_CB.getValue());
			}
			item.setNumberOfTransactions(nrTransactions);
			item.setAltValuationType(altValuation_CB.getValue());
		} else if (selected instanceof CryptoTransferOut) {
			CryptoTransferOut item = (CryptoTransferOut) selected;
			if (transferType_CB.getValue() instanceof TransferOutTypeEnumType) {
				item.setTransferType((TransferOutTypeEnumType) transferType_CB.getValue());
			}
			item.setNumberOfTransactions(nrTransactions);
			item.setAltValuationType(altValuation_CB.getValue());
		} else if (selected instanceof CryptoExchange) {
			CryptoExchange item = (CryptoExchange) selected;
			item.setExchangeType(exchangeType_CB.getValue());
			item.setNumberOfTransactions(nrTransactions);
		} else if (selected instanceof RRPT) {
			((RRPT) selected).setNumberOfTransactions(nrTransactions);
		}

		// Entries were changed in place and the list itself is unchanged, so the table must be
		// told to re-run its cell value factories.
		transactionTable.refresh();
	}

	@FXML
	private void handleNewTransactionClick() {
		// Clearing the selection re-enables kind and add through the selection listener. clearForm
		// then clears the kind, which disables all kind-specific controls until a kind is picked.
		transactionTable.getSelectionModel().clearSelection();
		clearForm();
	}

	/**
	 * cryptoAsset_TF is not cleared because it is bound to the model, and clearing it would erase
	 * the model's crypto asset.
	 */
	private void clearForm() {
		kind_CB.getSelectionModel().clearSelection();
		exchangeType_CB.setValue(null);
		transferType_CB.setValue(null);
		altValuation_CB.setValue(null);
		numberOfTransactions_TF.clear();
		amount_TF.clear();
		currency_TF.clear();
		numberOfUnits_TF.clear();
	}

	/**
	 * Populate the form fields from a selected (existing) transaction.
	 */
	private void populateForm(RelevantTransactionBase selected) {
		// The three combos are reset first so values from a previously shown row of another kind
		// do not remain.
		kind_CB.getSelectionModel().select(kindOf(selected));
		exchangeType_CB.setValue(null);
		transferType_CB.setValue(null);
		altValuation_CB.setValue(null);
		BigDecimal nrTransactions = null;
		if (selected instanceof TransferWallet) {
			altValuation_CB.setValue(((TransferWallet) selected).getAltValuationType());
		} else if (selected instanceof CryptoTransferIn) {
			CryptoTransferIn item = (CryptoTransferIn) selected;
			transferType_CB.setValue(item.getTransferType());
			altValuation_CB.setValue(item.getAltValuationType());
			nrTransactions = item.getNumberOfTransactions();
		} else if (selected instanceof CryptoTransferOut) {
			CryptoTransferOut item = (CryptoTransferOut) selected;
			transferType_CB.setValue(item.getTransferType());
			altValuation_CB.setValue(item.getAltValuationType());
			nrTransactions = item.getNumberOfTransactions();
		} else if (selected instanceof CryptoExchange) {
			CryptoExchange item = (CryptoExchange) selected;
			exchangeType_CB.setValue(item.getExchangeType());
			nrTransactions = item.getNumberOfTransactions();
		} else if (selected instanceof RRPT) {
			nrTransactions = ((RRPT) selected).getNumberOfTransactions();
		}
		numberOfTransactions_TF.setText(CarfNumbers.formatWhole(nrTransactions));
		amount_TF.setText(CarfNumbers.format(selected.getAmount()));
		currency_TF.setText(Objects.nonNull(selected.getCurrency()) ? selected.getCurrency().value() : "");
		numberOfUnits_TF.setText(CarfNumbers.format(selected.getNumberOfUnits()));
	}

	/**
	 * Determine the GUI kind of an existing transaction by its internal list.
	 */
	private String kindOf(RelevantTransactionBase selected) {
		// Falls back to the combo value when there is no model or the entry is in none of the
		// lists. Membership is tested with contains, that is by equals.
		if (Objects.isNull(relevantTransaction)) {
			return kind_CB.getValue();
		}
		if (relevantTransaction.getCryptoToCryptoInList().contains(selected)) return KIND_CRYPTO_CRYPTO_IN;
		if (relevantTransaction.getCryptoToCryptoOutList().contains(selected)) return KIND_CRYPTO_CRYPTO_OUT;
		if (relevantTransaction.getCryptoToFiatInList().contains(selected)) return KIND_CRYPTO_FIAT_IN;
		if (relevantTransaction.getCryptoToFiatOutList().contains(selected)) return KIND_CRYPTO_FIAT_OUT;
		if (relevantTransaction.getCryptoToTransferInList().contains(selected)) return KIND_TRANSFER_IN;
		if (relevantTransaction.getTransferWalletList().contains(selected)) return KIND_TRANSFER_WALLET;
		if (relevantTransaction.getCryptoToTransferOutList().contains(selected)) return KIND_TRANSFER_OUT;
		if (relevantTransaction.getRrptList().contains(selected)) return KIND_RRPT;
		return kind_CB.getValue();
	}

	private CryptoExchange newExchange(String kind, BigDecimal nrTransactions, CurrCodeType currency,
			BigDecimal units, BigDecimal amount) {
		// The exchange entry's type is set to the kind constant, which is what the Kind column
		// shows for it.
		CryptoExchange item = new CryptoExchange(exchangeType_CB.getValue(), nrTransactions, currency, units, amount);
		item.setType(kind);
		return item;
	}

	/**
	 * Cell values are fresh read-only wrappers computed from the entry, not bound properties.
	 * In-place edits therefore appear only after transactionTable.refresh or refreshTable.
	 */
	private void initTable() {
		transactionTable.setItems(tableItems);
		columnKind.setCellValueFactory(data -> new ReadOnlyStringWrapper(data.getValue().getType()));
		columnTypeCode.setCellValueFactory(data -> new ReadOnlyStringWrapper(typeCode(data.getValue())));
		columnNrTransactions.setCellValueFactory(data -> new ReadOnlyStringWrapper(nrTransactions(data.getValue())));
		columnAmount.setCellValueFactory(data -> new ReadOnlyStringWrapper(CarfNumbers.formatAmount(data.getValue().getAmount())));
		columnCurrency.setCellValueFactory(data -> new ReadOnlyStringWrapper(
				Objects.nonNull(data.getValue().getCurrency()) ? data.getValue().getCurrency().value() : ""));
		columnUnits.setCellValueFactory(data -> new ReadOnlyStringWrapper(CarfNumbers.format(data.getValue().getNumberOfUnits())));
		columnAltValuation.setCellValueFactory(data -> new ReadOnlyStringWrapper(altValuation(data.getValue())));
	}

	private void refreshTable() {
		// Cleared first so repeated refreshes do not duplicate rows. Rows come out grouped by list
		// in the fixed order below, not in the order they were added.
		tableItems.clear();
		if (Objects.isNull(relevantTransaction)) {
			return;
		}
		tableItems.addAll(relevantTransaction.getCryptoToCryptoInList());
		tableItems.addAll(relevantTransaction.getCryptoToCryptoOutList());
		tableItems.addAll(relevantTransaction.getCryptoToFiatInList());
		tableItems.addAll(relevantTransaction.getCryptoToFiatOutList());
		tableItems.addAll(relevantTransaction.getCryptoToTransferInList());
		tableItems.addAll(relevantTransaction.getCryptoToTransferOutList());
		tableItems.addAll(relevantTransaction.getTransferWalletList());
		tableItems.addAll(relevantTransaction.getRrptList());
	}

	/**
	 * Wallet entries and entries without a code give an empty string; otherwise the transfer or
	 * exchange enum value is shown.
	 */
	private String typeCode(RelevantTransactionBase item) {
		if (item instanceof TransferWallet) return "";
		if (item instanceof CryptoTransferIn && Objects.nonNull(((CryptoTransferIn) item).getTransferType())) {
			return ((CryptoTransferIn) item).getTransferType().value();
		}
		if (item instanceof CryptoTransferOut && Objects.nonNull(((CryptoTransferOut) item).getTransferType())) {
			return ((CryptoTransferOut) item).getTransferType().value();
		}
		if (item instanceof CryptoExchange && Objects.nonNull(((CryptoExchange) item).getExchangeType())) {
			return ((CryptoExchange) item).getExchangeType().value();
		}
		return "";
	}

	/**
	 * Wallet entries get null, as do unmatched types; the result is whatever
	 * CarfNumbers.formatWhole yields for null.
	 */
	private String nrTransactions(RelevantTransactionBase item) {
		BigDecimal value = null;
		if (item instanceof CryptoExchange) {
			value = ((CryptoExchange) item).getNumberOfTransactions();
		} else if (item instanceof CryptoTransferIn) {
			value = ((CryptoTransferIn) item).getNumberOfTransactions();
		} else if (item instanceof TransferWallet) {
			value = null;
		} else if (item instanceof CryptoTransferOut) {
			value = ((CryptoTransferOut) item).getNumberOfTransactions();
		} else if (item instanceof RRPT) {
			value = ((RRPT) item).getNumberOfTransactions();
		}
		return CarfNumbers.formatWhole(value);
	}

	/**
	 * Only transfer-in and transfer-out contribute a value; wallet entries, although they store an
	 * alt valuation, show an empty string in this column.
	 */
	private String altValuation(RelevantTransactionBase item) {
		AltValuationEnumType value = null;
		if (item instanceof CryptoTransferIn) {
			value = ((CryptoTransferIn) item).getAltValuationType();
		} else if (item instanceof CryptoTransferOut) {
			value = ((CryptoTransferOut) item).getAltValuationType();
		}
		return Objects.nonNull(value) ? value.value() : "";
	}

	/**
	 * With a manager, all messages go into one validation dialog. Otherwise each message is posted
	 * separately to errorBus at SEVERE level.
	 */
	private void showInputErrors(java.util.List<String> errors) {
		if (Objects.nonNull(manager)) {
			manager.showValidationError2("CARF Dashboard", "Relevant Transaction: invalid input", errors);
		} else {
			errors.forEach(e -> errorBus.adError(ErrorLevel.SEVERE, e, this.getClass().getSimpleName()));
		}
	}

	/**
	 * Parsed and validated form values for a relevant transaction.
	 */
	public static final class FormValues {
		/**
		 * parseForm fills these fields directly. A field can hold a parsed value even when errors
		 * exist, for example a negative amount.
		 */
		private BigDecimal numberOfTransactions;
		private BigDecimal amount;
		private CurrCodeType currency;
		private BigDecimal numberOfUnits;
		/**
		 * An empty list is what isValid reports as valid.
		 */
		private final java.util.List<String> errors = new java.util.ArrayList<>();

		public boolean isValid() {
			return errors.isEmpty();
		}

		public java.util.List<String> getErrors() {
			return errors;
		}

		public BigDecimal getNumberOfTransactions() {
			return numberOfTransactions;
		}

		public BigDecimal getAmount() {
			return amount;
		}

		public CurrCodeType getCurrency() {
			return currency;
		}

		public BigDecimal getNumberOfUnits() {
			return numberOfUnits;
		}
	}

	/**
	 * Validate the relevant transaction form fields:
	 * <ul>
	 * <li>Amount is required, non-negative, at most 2 decimal places;</li>
	 * <li>Currency is required and must be an ISO 4217 code;</li>
	 * <li>Number of Units is required and non-negative;</li>
	 * <li>Number of Transactions (when applicable to the kind) must be a non
	 * negative whole number.</li>
	 * </ul>
	 *
	 * @return the parsed values plus any validation errors
	 */
	public static FormValues parseForm(String kind, String nrTransactionsText, String amountText,
			String currencyText, String unitsText) {
		// The four checks run independently, so every problem is collected in one pass. Trace:
		// amount "-5", currency blank, units "2" gives two errors, the negative amount and the
		// missing currency.
		FormValues v = new FormValues();

		// Amount
		if (CarfNumbers.isBlank(amountText)) {
			v.errors.add("Amount is required.");
		} else {
			try {
				v.amount = CarfNumbers.parseDecimal(amountText);
				// The sign is checked before the decimal places, so a negative amount reports only
				// the sign error.
				if (v.amount.signum() < 0) {
					v.errors.add("Amount must not be negative: " + amountText.trim());
				} else if (CarfNumbers.decimalPlaces(v.amount) > 2) {
					v.errors.add("Amount must have at most 2 decimal places (CARF amounts are reported with 2-digit fractional amounts): " + amountText.trim());
				}
			} catch (NumberFormatException e) {
				v.errors.add("Amount: " + e.getMessage() + ".");
			}
		}

		// Currency
		if (CarfNumbers.isBlank(currencyText)) {
			v.errors.add("Currency is required (ISO 4217 code, e.g. EUR).");
		} else {
			try {
				// Trimmed and upper-cased so that " chf " is looked up as "CHF". Any exception
				// from the lookup is treated like an unknown code and yields the same error
				// message.
				v.currency = CurrCodeType.fromValue(currencyText.trim().toUpperCase());
			} catch (Exception e) {
				v.currency = null;
			}
			if (Objects.isNull(v.currency)) {
				v.errors.add("Currency: '" + currencyText.trim() + "' is not an ISO 4217 code (e.g. EUR, USD, CHF).");
			}
		}

		// Number of Units
		if (CarfNumbers.isBlank(unitsText)) {
			v.errors.add("Number of Units is required.");
		} else {
			try {
				v.numberOfUnits = CarfNumbers.parseDecimal(unitsText);
				if (v.numberOfUnits.signum() < 0) {
					v.errors.add("Number of Units must not be negative: " + unitsText.trim());
				}
			} catch (NumberFormatException e) {
				v.errors.add("Number of Units: " + e.getMessage() + ".");
			}
		}

		// Number of Transactions (not applicable to TransferWallet)
		if (!KIND_TRANSFER_WALLET.equals(kind) && !CarfNumbers.isBlank(nrTransactionsText)) {
			try {
				v.numberOfTransactions = CarfNumbers.parseDecimal(nrTransactionsText);
				if (v.numberOfTransactions.signum() < 0) {
					v.errors.add("Number of Transactions must not be negative: " + nrTransactionsText.trim());
				} else if (!CarfNumbers.isWhole(v.numberOfTransactions)) {
					v.errors.add("Number of Transactions must be a whole number (XSD: xsd:integer): " + nrTransactionsText.trim());
				}
			} catch (NumberFormatException e) {
				v.errors.add("Number of Transactions: " + e.getMessage() + ".");
			}
		}

		return v;
	}

}
