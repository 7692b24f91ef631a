/*
 * Edits the list of payments for one FATCA form entry, in a JavaFX dialog. The FXML loader injects
 * the controls, and initialize then fills the payment-type combo, adds currency auto-completion
 * and builds a PaymentListEditor. That editor gets the controls plus a Model adapter that reads
 * amount, currency and type from a PaymentType and creates new ones. Every button handler and
 * public accessor passes straight through to that editor, so initialize must run before any of
 * them.
 */
package ch.section11.tr.presentation.payment;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.FatcaPaymentTypeEnumType;
import ch.section11.tr.fatcaxml2.PaymentType;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.PaymentListEditor;
import ch.section11.tr.presentation.TableRows;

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
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentPresenter extends AbstractForm8966Presenter{

	final static Logger logger = LoggerFactory.getLogger(PaymentPresenter.class); 
	
	/**
	 * Holds every FatcaPaymentTypeEnumType constant once initialize has run; the editor reads the
	 * chosen type from it.
	 */
	@FXML private ComboBox<FatcaPaymentTypeEnumType> paymentTypeCombo;
	@FXML private TextField amountTF;
	@FXML private TextField currencyCodeTF;
	
	@FXML private TableView<PaymentType> paymentList;
	/**
	 * Three columns of the payment table; the editor binds their cell values in init.
	 */
	@FXML private TableColumn<PaymentType, String> payTypeCol, payValueCol, payCurCol;
	@FXML private Button addButton;
	@FXML private Button closeBT;
	
	//editor
	private PaymentListEditor<PaymentType, FatcaPaymentTypeEnumType, CurrCodeType> editor;
	
	/**
	 * Builds the combo contents before the editor, because the editor is handed the combo and may
	 * read its value right away.
	 */
	@SuppressWarnings("serial")
	public void initialize(URL location, ResourceBundle resources) {

		paymentTypeCombo.getItems().addAll(FatcaPaymentTypeEnumType.values());
		// Preselects FATCA_501 so that the combo never starts out with no type.
		paymentTypeCombo.setValue(FatcaPaymentTypeEnumType.FATCA_501);
		// Each drop-down entry shows the constant name and its description, for example "NAME -
		// description".
		paymentTypeCombo.setCellFactory((ListView<FatcaPaymentTypeEnumType> listView) -> new ListCell<FatcaPaymentTypeEnumType>() {
			@Override
			protected void updateItem(FatcaPaymentTypeEnumType item, boolean empty) {
				super.updateItem(item, empty);
				// Reused cells that become empty drop their graphic rather than showing a stale
				// item.
				if (item == null || empty) {
					setGraphic(null);
				} else {
					setText(item.name() + " - " + item.description());
				}
			}
		});
		
		//Autocomplete for currency code
		TextFields.bindAutoCompletion(currencyCodeTF, CurrCodeType.values());
		
		// The anonymous Model converts between PaymentType objects and the plain type, amount and
		// currency values the generic editor works with.
		editor =
			new PaymentListEditor<>(
				this,
				new PaymentListEditor.Model<PaymentType, FatcaPaymentTypeEnumType, CurrCodeType>() {

					
					@Override
					public String currencyCode(CurrCodeType c) { return c.value(); }

					@Override
					public CurrCodeType currencyFromCode(String code) { return CurrCodeType.fromValue(code); }

					// A payment with no amount element gives a null amount and a null currency
					// instead of throwing.
					@Override
					public BigDecimal amount(PaymentType p) { return Objects.nonNull(p.getPaymentAmnt()) ? p.getPaymentAmnt().getValue() : null; }

					@Override
					public CurrCodeType currency(PaymentType p) { return Objects.nonNull(p.getPaymentAmnt()) ? p.getPaymentAmnt().getCurrCode(): null; }

					@Override
					public FatcaPaymentTypeEnumType type(PaymentType p) { return p.getType(); }
					
					@Override
					public String typeCode(FatcaPaymentTypeEnumType t) { return t.value(); }

					@Override
					public PaymentType create(FatcaPaymentTypeEnumType t, BigDecimal amount, CurrCodeType c) { return fatca2Utils.generatePaymentType(t, amount, c); }
					
					// Falls back to null while no masterdata has been set on the presenter, so
					// there is no default currency yet.
					@Override
					public String defaultCurrencyCode() { return Objects.nonNull(masterdata) ? masterdata.getDefaultCurrency() : null; }
				},
				this::isValidCurrencyCode,				
				paymentTypeCombo, amountTF, currencyCodeTF, paymentList, addButton);
		
		// Binds the three table columns; this needs the editor that was just built.
		editor.init(payTypeCol, payValueCol, payCurCol);
	}


	@FXML
	private void clearWithSelection() {
		editor.clearSelection();
	}

	@Override
	public void clearForm() {
		// Passes true to the editor's clearForm.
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
		// Returns whatever list the editor builds from its table contents.
		return editor.getPaymentList();
	}

	public void setPaymentList(final List<PaymentType> pList) {
		editor.setPaymentList(pList);
	}
	
	public boolean selectFindingEntry(final int index) {
		// Returns the result of TableRows.selectAt for the payment table and the given row index.
		return TableRows.selectAt(paymentList, index);
	}
	
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}
	
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		closeBT.setOnAction(eventHandler);
		// Attaching the close handler also resets the changed flag to false.
		setChanged(false);
	}
	
	@Override
	public boolean containsData() {
		return editor.containsData();
	}
	
	
	@Override
	public boolean isValid(List<String> error_list) {
		// Always reports the dialog as valid and adds nothing to error_list.
		return true;
	}
	
}
