/*
 * Lets the user build a list of CRS payments. Each has a type, an amount and a currency, picked or
 * typed in the FXML controls. The controls go to a PaymentListEditor together with an adapter that
 * reads fields from a PaymentType, converts the type and currency enums to and from their string
 * codes, and creates new entries. initialize must run first, because every button handler and the
 * list getter and setter delegate to the editor it creates.
 */
package ch.section11.tr.presentation.crspayment;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.CrsPaymentTypeEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.PaymentListEditor;
import ch.section11.tr.presentation.TableRows;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import javax.inject.Inject;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsPaymentPresenter extends AbstractCRSPresenter {

	static final Logger logger = LoggerFactory.getLogger(CrsPaymentPresenter.class);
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
	private PaymentListEditor<PaymentType, CrsPaymentTypeEnumType, CurrCodeType> editor;

	public void initialize(URL location, ResourceBundle resources) {
		// The currency field only offers autocompletion from the enum values; the typed code is
		// checked separately by isValidCurrencyCode, which is passed to the editor below.
		crsHelper.fillPaymentTypeCombo(paymentTypeCombo);
		// autocompletion for currency
		TextFields.bindAutoCompletion(currencyCodeTF, CurrCodeType.values());

		// The anonymous Model is the editor's only access to the payment structure, so the editor
		// itself stays free of CRS types.
		editor = new PaymentListEditor<>(this, new PaymentListEditor.Model<PaymentType, CrsPaymentTypeEnumType, CurrCodeType>() {
			@Override
			public CrsPaymentTypeEnumType type(PaymentType p) {
				return p.getType();
			}

			@Override
			public BigDecimal amount(PaymentType p) {
				// A payment without an amount block yields null for both amount and currency
				// instead of throwing.
				return Objects.nonNull(p.getPaymentAmnt()) ? p.getPaymentAmnt().getValue() : null;
			}

			@Override
			public CurrCodeType currency(PaymentType p) {
				return Objects.nonNull(p.getPaymentAmnt()) ? p.getPaymentAmnt().getCurrCode() : null;
			}

			@Override
			public String typeCode(CrsPaymentTypeEnumType t) {
				return t.value();
			}

			@Override
			public String currencyCode(CurrCodeType c) {
				return c.value();
			}

			@Override
			public CurrCodeType currencyFromCode(String code) {
				// This is the inverse of currencyCode, turning the text from the currency field
				// back into the enum.
				return CurrCodeType.fromValue(code);
			}

			@Override
			public PaymentType create(CrsPaymentTypeEnumType t, BigDecimal amount, CurrCodeType c) {
				return crsUtils.generatePaymentType(t, amount, c);
			}

			@Override
			public String defaultCurrencyCode() {
				// The default currency code is null when no configuration was injected or the
				// configuration names no default currency.
				CurrCodeType def = Objects.nonNull(config) ? config.getDefaultCurrency() : null;
				return Objects.nonNull(def) ? def.value() : null;
			}
		}, CrsPaymentPresenter.this::isValidCurrencyCode, paymentTypeCombo, amountTF, currencyCodeTF, paymentList, addButton);

		// The columns are wired only after the editor exists, because the editor fills them from
		// the adapter above.
		editor.init(payTypeCol, payValueCol, payCurCol);
	}

	@FXML
	private void clearWithSelection() {
		editor.clearSelection();
	}

	@Override
	public void clearForm() {
		editor.clearForm(true);
	}

	@FXML
	private void handleClearLocalListClick() {
		editor.clearList();
	}

	@FXML
	private void handleAddtoListClick() {
		editor.addToList();
	}

	public ArrayList<PaymentType> getPaymentList() {
		return editor.getPaymentList();
	}

	public void setPaymentList(List<PaymentType> pList) {
		editor.setPaymentList(pList);
	}

	public boolean selectFindingEntry(int index) {
		// Selects the table row at the given index and returns TableRows' result.
		return TableRows.selectAt(paymentList, index);
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		closeBT.setOnAction(eventHandler);
		// Installing the close listener also resets the changed flag to false.
		setChanged(false);
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// Do nothing
	}

	@Override
	public boolean containsData() {
		return editor.containsData();
	}

	@Override
	public boolean isValid(List<String> errors) {
		// Validation always passes and the errors list is left untouched.
		return true;
	}

	@Override
	protected String getMessageRefID() {
		return null;
	}

	@Override
	protected String getReceivingCountryCode() {
		return "";
	}

}
