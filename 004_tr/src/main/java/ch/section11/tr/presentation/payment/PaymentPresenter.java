/*
 * Lets the user build a table of payments, each a payment type, amount and currency code. Field
 * listeners recolour bad input and enable the add button only while isEntryValid holds.
 * handleAddtoListClick turns the fields into a PaymentType through fatca2Utils and appends it or
 * replaces the selected row. Selecting a row loads it back into the fields through showPayment,
 * and clearing the selection empties them. List edits are reported through setChanged, and callers
 * exchange the whole list through getPaymentList and setPaymentList.
 */
package ch.section11.tr.presentation.payment;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.FatcaPaymentTypeEnumType;
import ch.section11.tr.fatcaxml2.PaymentType;
import ch.section11.tr.presentation.AbstractForm8966Presenter;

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
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.util.Callback;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentPresenter extends AbstractForm8966Presenter{
	final static Logger logger = LoggerFactory.getLogger(PaymentPresenter.class);

    @FXML
    private ComboBox<FatcaPaymentTypeEnumType> paymentTypeCombo;

    @FXML
    private TextField amountTF;

    @FXML
    private TextField currencyCodeTF;

    /**
     * Its items are the payments this presenter edits and hands out through getPaymentList.
     */
    @FXML
    private TableView<PaymentType> paymentList;

    @FXML
    private TableColumn<PaymentType, String> payTypeCol;

    @FXML
    private TableColumn<PaymentType, String> payValueCol;
    
    @FXML
    private TableColumn<PaymentType, String> payCurCol;


    /**
     * Serves both add and update; showPayment switches its label between +ADD and UPDATE with the
     * selection.
     */
    @FXML
    private Button addButton;

    @FXML
    private Button closeBT;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
    	    		
    	// fills the payment type combo and shows each type with its description
		paymentTypeCombo.getItems().addAll(FatcaPaymentTypeEnumType.values());
		// Starts on FATCA_501, although clearForm later resets the combo to index 0, the first
		// constant in values() order.
		paymentTypeCombo.setValue(FatcaPaymentTypeEnumType.FATCA_501);

    	paymentTypeCombo.setCellFactory(
    			new Callback<ListView<FatcaPaymentTypeEnumType>, ListCell<FatcaPaymentTypeEnumType>>() {
					@Override
					public ListCell<FatcaPaymentTypeEnumType> call(ListView<FatcaPaymentTypeEnumType> param) {
				    	
						return new ListCell<FatcaPaymentTypeEnumType>() {
				    		@Override
				    		protected void updateItem(FatcaPaymentTypeEnumType item, boolean empty) {
				    			
				    			super.updateItem(item,  empty);
				    			
				    			// Drop-down cells show the constant name and its description
				    			// joined by " - ".
				    			if (item != null && !empty) {
				    				setText(item.name() + " - " + item.description());
				    				
				    			} else {
				    				setGraphic(null);
				    				
				    			}
				    		}
				    		
				    	};
					}
    		
    	});


    	// allows to auto-complete the currency code field
		TextFields.bindAutoCompletion(currencyCodeTF, CurrCodeType.values());
		
        
   
    	paymentList.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        paymentList.getSelectionModel().selectedItemProperty()
        .addListener((observable, oldValue, newValue) -> showPayment(newValue));

        // Each of the three columns shows an empty string when the row, its type or its amount is
        // null.
        payTypeCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(
						Objects.nonNull(cellData.getValue())? (Objects.nonNull(cellData.getValue().getType())? cellData.getValue().getType().value():""):""));
		payValueCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(
						Objects.nonNull(cellData.getValue())? (Objects.nonNull(cellData.getValue().getPaymentAmnt())? cellData.getValue().getPaymentAmnt().getValue().toString():""):""));
		payCurCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(
						(Objects.nonNull(cellData.getValue())? (Objects.nonNull(cellData.getValue().getPaymentAmnt())? cellData.getValue().getPaymentAmnt().getCurrCode().value():""):"")));
	
        
        // The background colour is only reset when the text really changes, ignoring case, but the
        // add button state is refreshed on every event.
        amountTF.textProperty().addListener((observable, oldValue, newValue) -> {
        	if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
        		if (validDecimalNumberOrEmpty(amountTF)) {
        			amountTF.setStyle("-fx-background-color: #FEFEFE");
        		} else {
        			amountTF.setStyle("-fx-background-color: #DB5427");
        		}
        	}
        	handleChange();
        });
        
		currencyCodeTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
			// On gaining focus, an empty currency field is prefilled with the master-data default
			// currency.
			if (newVal) {
				if (Objects.isNull(currencyCodeTF.getText()) || currencyCodeTF.getText().isEmpty()) {
					currencyCodeTF.setText(masterdata.getDefaultCurrency());
				}
			}
		});
    	
		currencyCodeTF.textProperty().addListener((observable, oldValue, newValue) -> {
        	if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
        		// Setting the uppercase text fires this listener again. For example, typing "c"
        		// gives old "", new "c" and sets "C"; the nested call sees "c" to "C", which
        		// equalsIgnoreCase matches, so it only refreshes the button, and the outer call
        		// then checks "C".
        		currencyCodeTF.setText(newValue.toUpperCase());
        		if (isValidCurrencyCode(currencyCodeTF)) {
        			currencyCodeTF.setStyle("-fx-background-color: #FEFEFE");
        		} else {
        			currencyCodeTF.setStyle("-fx-background-color: #DB5427");
        		}
        	}
        	handleChange();
         });
		

		
        paymentList.setRowFactory( tableView -> {
    	    final TableRow<PaymentType> row = new TableRow<>();
    	    final ContextMenu contextMenu = new ContextMenu();
    	    final MenuItem removeMenuItem = new MenuItem("Remove");
    	    // Each row's context menu removes whichever row is currently selected.
    	    removeMenuItem.setOnAction(event -> handleRemovePaymentClick());
    	    contextMenu.getItems().add(removeMenuItem);
    	    // Set context menu on row
    	    row.setContextMenu(contextMenu);
    	    return row ;
    	});


        // The disable state set here is followed by showPayment, whose handleChange sets the final
        // state from isEntryValid.
        paymentList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
        	if (Objects.isNull(newValue)) {
        		addButton.setDisable(true);
        	} else {
        		addButton.setDisable(false);
        	}
        	showPayment(newValue);
        });
        // Fields start empty, so adding is blocked until valid input arrives.
        addButton.setDisable(true);


    }
    
    private void handleChange() {
    	addButton.setDisable(!isEntryValid());   	
    }
    
    @FXML 
    private void clearWithSelection() {
		// Deselecting makes the selection listeners call showPayment(null), which empties the
		// fields but keeps the list.
		int selectedIndex = paymentList.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			paymentList.getSelectionModel().clearSelection(selectedIndex);
		}
    }
    
    
    /**
     * @return true if amount and currency code are filled in and valid
     */
    private boolean isEntryValid() {
		// Both fields must be non-empty; the decimal check alone would also accept an empty
		// amount.
		return !isNullOrEmpty(amountTF) &&
    			!isNullOrEmpty(currencyCodeTF) && 
    			isValidCurrencyCode(currencyCodeTF) &&
    			validDecimalNumberOrEmpty(amountTF);
       	
    }

    
    
	/**
	 * removes the selected payment from the payment list
	 * showPayment is handled as a listener
	 */
	private void handleRemovePaymentClick() {
		
		int idx = paymentList.getSelectionModel().getSelectedIndex();
		// An index of -1 means no row is selected, so nothing is removed and the changed flag
		// stays as it was.
		if (idx >= 0) {
			paymentList.getItems().remove(idx);
			setChanged(true);
		}

	}


	/**
	 * Shows the passed payment or clears the form and 
	 * updates the 'add/update' button
	 * @param payment
	 */
	private void showPayment(PaymentType payment) {
		
		// Resets any error colouring before new values are written, because only a real text
		// change recolours the fields.
		amountTF.setStyle("-fx-background-color: #FEFEFE");
		currencyCodeTF.setStyle("-fx-background-color: #FEFEFE");

		
		if (payment != null) {
			// Setting the text fires the field listeners. toPlainString avoids exponent notation,
			// so an amount of 1E+3 appears as 1000.
			amountTF.setText(payment.getPaymentAmnt().getValue().toPlainString());
			currencyCodeTF.setText(payment.getPaymentAmnt().getCurrCode().toString());
			paymentTypeCombo.setValue(payment.getType());
			addButton.setText("UPDATE");
		} else {
			// Passes false so that deselecting empties the entry fields but keeps the table rows.
			clearForm(false);
			addButton.setText("+ADD");
		}
	
		handleChange();
		
	}
    
    
    
    @Override
    public void clearForm() {
    	
    	// The public variant also empties the table.
    	clearForm(true);
    }

    private void clearForm(boolean clearList) {
        amountTF.clear();
        currencyCodeTF.clear();
      	paymentTypeCombo.getSelectionModel().clearAndSelect(0);
      	if (clearList) paymentList.getItems().clear();
   }



    /**
     * clears the local payment list
     */
    @FXML
    private void handleClearLocalListClick() {
    	
    	// Checked before clearing so the form is only marked changed when rows were really
    	// removed.
    	boolean hadItems = !paymentList.getItems().isEmpty();
    	clearForm();
    	if (hadItems) setChanged(true);
    }
    

	@FXML
    private void handleAddtoListClick() {
		
		BigDecimal amount = null;
		
		try {
			// Empty or non-numeric text such as "12,50" throws here, leaving amount null and the
			// field red; "12.50" parses to 12.50.
			amount = new BigDecimal(amountTF.getText());
		} catch (NumberFormatException ex) {
			logger.error("Not a valid amount: " + amountTF.getText());
			amountTF.setStyle("-fx-background-color: #DB5427");

		}
		
		CurrCodeType currencyCode = null;
		
		try {
			// Any exception from the lookup leaves currencyCode null and colours the field.
			currencyCode = CurrCodeType.fromValue(currencyCodeTF.getText());
		} catch (Exception ex) {
			logger.error("Not a currency code: " + currencyCodeTF.getText());
			currencyCodeTF.setStyle("-fx-background-color: #DB5427");
		}

		FatcaPaymentTypeEnumType paymentType = paymentTypeCombo.getSelectionModel().getSelectedItem();
		
		if (Objects.isNull(paymentType)) {
			paymentTypeCombo.setStyle("-fx-background-color: #DB5427");
		}
		
		
		// A payment is only built when all three inputs were read; otherwise the red fields mark
		// what failed.
		if (Objects.nonNull(amount) && Objects.nonNull(currencyCode) && Objects.nonNull(paymentType)){ 
			
			amountTF.setStyle("-fx-background-color: #FEFEFE");
			currencyCodeTF.setStyle("-fx-background-color: #FEFEFE");
			paymentTypeCombo.setStyle("-fx-background-color: #FEFEFE");

			// generates a new payment with the input data
			PaymentType payment = fatca2Utils.generatePaymentType(paymentType, amount, currencyCode);
			
			// adds a new payment or replaces an existing one depending on the selected item
			int selectedIndex = paymentList.getSelectionModel().getSelectedIndex();
			// Removing and inserting at the same index keeps the edited payment in its place in
			// the table.
			if (selectedIndex >=0) {
				paymentList.getItems().remove(selectedIndex);
				paymentList.getItems().add(selectedIndex, payment);			
				
			} else {
				paymentList.getItems().add(payment);				
			}
				
			// Clearing the selection makes showPayment(null) reset the button label to +ADD.
			paymentList.getSelectionModel().clearSelection();
			clearForm(false);

		}
		// Runs whether or not a payment was built, so any click marks the form changed.
		setChanged(true);
    }
    
    
    
    /**
     * returns an ArrayList of the local payment list
     */
    public ArrayList<PaymentType> getPaymentList() {
    	
    	// Copies into a new ArrayList, so the caller can change the returned list without touching
    	// the table; the PaymentType objects are shared.
    	ArrayList<PaymentType> pList = new ArrayList<>();
        ObservableList<PaymentType> tableList = paymentList.getItems();
        for(Object tinType : tableList) {
            pList.add((PaymentType) tinType);                
        }
        return pList;
    	
    }
    
    /**
     * sets the local payment(s)
     * @param pList
     */
	public void setPaymentList(List<PaymentType> pList) {
    	
    	clearForm();
		paymentList.getItems().clear();

		// A null list leaves the table empty; loading a list does not mark the form changed.
		if (Objects.nonNull(pList)) {
			paymentList.getItems().addAll(pList);
		}
    }




	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

		closeBT.setOnAction(eventHandler);
		// Installing the close handler also resets the changed flag.
		setChanged(false);

	}



	@Override
	public boolean containsData() {
		
		// Counts only rows in the table; text typed into the fields but not added does not count
		// as data.
		return !paymentList.getItems().isEmpty();
	}

	@Override
	public boolean isValid(List<String> errors) {

		// Accepts any state and adds no errors.
		return true;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		
	}

}
