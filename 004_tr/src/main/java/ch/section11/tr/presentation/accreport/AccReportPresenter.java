/*
 * Runs a JavaFX form for one correctable FATCA account report, in both directions:
 * showAccountReportDetail copies a report into the fields, and getAccountReport builds a new
 * report from them. The fixed address, TIN list, payments, substantial owners and CAR reference
 * each live in their own sub-view, opened as a pop-over and read through that view's presenter.
 * Listeners on every input colour invalid code fields and keep the shared unsavedChanges flag
 * current through handleChange. getAccountReport leaves its messages and a valid flag in two
 * fields, and isValid reads them right after calling it, so these two calls must stay in that
 * order. initialize must run before anything else, because it creates the sub-views that almost
 * every other method casts and calls.
 */
package ch.section11.tr.presentation.accreport;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.AcctNumberTypeEnumType;
import ch.section11.tr.fatcaxml2.AdditionalDataType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CARRefType;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FIAccountNumberType;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PaymentType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.carref.CarRefPresenter;
import ch.section11.tr.presentation.carref.CarRefView;
import ch.section11.tr.presentation.payment.PaymentPresenter;
import ch.section11.tr.presentation.payment.PaymentView;
import ch.section11.tr.presentation.substowner.SubstOwnerPresenter;
import ch.section11.tr.presentation.substowner.SubstOwnerView;
import ch.section11.tr.presentation.tin.TinPresenter;
import ch.section11.tr.presentation.tin.TinView;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.xml.XMLUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.WindowEvent;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses popover, unsavedChanges, masterdata, eventHandler, fatca2Helper, fatca2Utils and several
 * field checks that are not declared in this class, and implements the Validateable calls
 * containsData, isValid, clearForm and setCloseButtonListener for the screen that holds it.
 */
public class AccReportPresenter extends AbstractForm8966Presenter {

   /**
    * Receives the joined message list whenever isValid fails, plus the stack trace of any
    * exception caught there.
    */
   static final Logger logger = LoggerFactory.getLogger(AccReportPresenter.class);
   
   @FXML
   private Label acctHoldTypeCodeLabel;
   @FXML
   private ComboBox<FatcaAcctHolderTypeEnumType> acctHoldTypeCodeCombo;
   @FXML
   private ComboBox<AcctNumberTypeEnumType> acctHoldAccountNumberTypeCombo;
   
   /**
    * Holds exactly the two strings added in fillAndBind. Several methods compare the selected item
    * with the literal "Natural Person", so changing that text means changing every comparison.
    */
   @FXML
   private ComboBox<String> acctHoldInfoCombo;
   @FXML
   private TextField acctHoldAccountNumberTF;
   @FXML
   private Label acctHoldNameLabel;
   @FXML
   private Label acctHoldFirstNameLabel;
   @FXML
   private Label acctHoldMiddleNameLabel;
   @FXML
   private TextField acctHoldNameTF;
   @FXML
   private TextField acctHoldFirstNameTF;
   @FXML
   private TextField acctHoldMiddleNameTF;
   @FXML
   private TextField acctHoldAddressTF;
   /**
    * Holds either a single TIN typed by hand or marker text starting with "Edit TIN List" while
    * the TIN sub-form holds the TINs. The TIN listener and setButtonStyleClassManaged tell the two
    * cases apart by that prefix.
    */
   @FXML
   private TextField acctHoldTinTF;
   @FXML
   private TextField acctHoldCountryCodeTF;
   @FXML
   private TextField acctHoldAccountBalanceTF;
   @FXML
   private TextField acctHoldAccountBalanceCurTF;
   @FXML
   private CheckBox acctHoldAccountClosedCB;
   @FXML
   private DatePicker acctHoldBirthDatePicker;
   @FXML
   private Label acctHoldBirthDateLabel;
   @FXML
   private TextField acctHoldDcRefIDTF;
   @FXML
   private TextField acctHoldCorDocRefIDTF;
   @FXML
   private TextField acctHoldResCountryCode;
   @FXML
   private Button showAcctHoldAdditionalDataButton;
   @FXML
   private Button showAcctHoldCARRefButton;
   @FXML
   private Button showAccountAddressBut;
   @FXML
   private Button showAccountTinBut;
   @FXML
   private Button showAccountPaymentsBut;
   @FXML
   private Button showAccountSubstOwnerBut;

   /**
    * Created in initialize. Each presenter is cast to its concrete type to load or clear data, and
    * to Validateable to check it or ask whether it holds data.
    */
   private AddressView accountHolderAddressView;
   private TinView accountHolderTinView;
   private PaymentView accountHolderPaymentView;
   private SubstOwnerView accountHolderSubstOwnerView;
   private CarRefView acctHoldCarRefView;

   /**
    * Written only at the end of getAccountReport, so it always holds the messages from the most
    * recent build. isValid copies it into the caller's list only when the build was invalid.
    */
   private List<String> accountReportErrors = new ArrayList<>();
   /**
    * Starts true and is replaced on every build. isValid returns false whenever it is false, even
    * if no new message was added.
    */
   private boolean accountReportValid = true;

   /**
    * Connects each sub-view's close button to the shared eventHandler, hides the additional-data
    * button, creates the pop-over, then fills the combos, applies the person layout and adds the
    * listeners. Listeners are added last, so filling the combos and preselecting "Natural Person"
    * do not run handleChange or the field checks.
    */
   public void initialize(URL location, ResourceBundle resources) {

      accountHolderAddressView = new AddressView();
      ((AddressPresenter) accountHolderAddressView.getPresenter()).setCloseButtonListener(eventHandler);

      accountHolderTinView = new TinView();
      ((TinPresenter) accountHolderTinView.getPresenter()).setCloseButtonListener(eventHandler);
      
      accountHolderPaymentView = new PaymentView();
      ((PaymentPresenter) accountHolderPaymentView.getPresenter()).setCloseButtonListener(eventHandler);

      accountHolderSubstOwnerView = new SubstOwnerView();
      ((SubstOwnerPresenter) accountHolderSubstOwnerView.getPresenter()).setCloseButtonListener(eventHandler);

      acctHoldCarRefView = new CarRefView();
      ((CarRefPresenter) acctHoldCarRefView.getPresenter()).setCloseButtonListener(eventHandler);
      
      // No code here reads or fills additional data, and getAccountReport always passes null for
      // it.
      showAcctHoldAdditionalDataButton.setVisible(false);

      popover = createPopOver();

      fillAndBind();
      setAccountHolderType();
      addListener();
   }

   /**
    * Offers the two holder kinds with "Natural Person" preselected, fills the holder-type and
    * account-number-type combos through the helper, and binds autocompletion to every
    * CountryCodeType and CurrCodeType constant for the two country fields and the currency field.
    */
   private void fillAndBind() {
      acctHoldInfoCombo.getItems().add("Natural Person");
      acctHoldInfoCombo.getItems().add("Not a Natural Person");
      acctHoldInfoCombo.setValue("Natural Person");
      fatca2Helper.fillAccountHolderCombox(acctHoldTypeCodeCombo);
      
      fatca2Helper.fillAccountNumberTypeCombox(acctHoldAccountNumberTypeCombo);

      TextFields.bindAutoCompletion(acctHoldCountryCodeTF, CountryCodeType.values());
      TextFields.bindAutoCompletion(acctHoldAccountBalanceCurTF, CurrCodeType.values());
      TextFields.bindAutoCompletion(acctHoldResCountryCode, CountryCodeType.values());

   }

   /**
    * Registers one listener per input. Every text or value listener ends with handleChange, so the
    * unsaved flag follows each edit. The code fields also get a background check, and the currency
    * and both country fields fill in a master-data default when they gain focus while empty.
    */
   private void addListener() {
      // Switching between person and organisation only swaps labels and visibility through
      // setAccountHolderType. It does not call handleChange.
      acctHoldInfoCombo.setOnAction(event -> setAccountHolderType());
      acctHoldTinTF.textProperty().addListener((observable, oldValue, newValue) -> {
         // Skips null and changes of case only. Upper-casing in the other listeners relies on this
         // same guard.
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
            // An empty field or the "Edit..." marker means the TIN sub-form is free to use, so its
            // button is enabled. Any typed TIN disables the button and gets the invalid background
            // #DB5427 until check_US_TIN accepts it.
            if (newValue.isEmpty() || newValue.startsWith("Edit")) {
               showAccountTinBut.setDisable(false);
               acctHoldTinTF.setStyle("-fx-background-color: #FEFEFE");
            } else {
               showAccountTinBut.setDisable(true);
               if (GIINValidator.check_US_TIN(newValue)) {
                  acctHoldTinTF.setStyle("-fx-background-color: #FEFEFE");
               } else {
                 acctHoldTinTF.setStyle("-fx-background-color: #DB5427");
               }
            }
         }
         handleChange();
      });
      acctHoldDcRefIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
         handleChange();
      });
      acctHoldAccountNumberTF.textProperty().addListener((observable, oldValue, newValue) -> {
         handleChange();
      });
      acctHoldFirstNameTF.textProperty().addListener((observable, oldValue, newValue) -> {
         handleChange();
      });
      acctHoldNameTF.textProperty().addListener((observable, oldValue, newValue) -> {
         handleChange();
      });
      acctHoldAddressTF.textProperty().addListener((observable, oldValue, newValue) -> {
         handleChange();
      });
      // A picked birth date counts as form data, and it can stand in for a TIN when a person
      // report is built.
      acctHoldBirthDatePicker.valueProperty().addListener((observable, oldValue, newValue) -> {
         handleChange();
      });
      acctHoldAccountBalanceTF.textProperty().addListener((observable, oldValue, newValue) -> {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

            // validDecimalNumberOrEmpty lets an empty balance keep the normal background.
            // getAccountReport still rejects it, because new BigDecimal("") throws
            // NumberFormatException.
            if (validDecimalNumberOrEmpty(acctHoldAccountBalanceTF)) {
               acctHoldAccountBalanceTF.setStyle("-fx-background-color: #FEFEFE");
            } else {
               acctHoldAccountBalanceTF.setStyle("-fx-background-color: #DB5427");
            }
         }
         handleChange();
      });
      // Focusing the empty field puts the master-data default currency in it. That text change
      // then runs the currency text listener below, which checks it and calls handleChange.
      acctHoldAccountBalanceCurTF.focusedProperty().addListener((observable, oldValue, newValue) -> {
         if (newValue && (Objects.isNull(acctHoldAccountBalanceCurTF.getText()) || acctHoldAccountBalanceCurTF.getText().isEmpty())) {
            acctHoldAccountBalanceCurTF.setText(masterdata.getDefaultCurrency());
         }
      });
      acctHoldAccountBalanceCurTF.textProperty().addListener((observable, oldValue, newValue) -> {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
            // Setting the upper-cased text fires this listener again from inside itself. The
            // nested call sees old and new values equal ignoring case, skips the block and only
            // runs handleChange, so the loop ends after one round. For example, typing "chf" sets
            // "CHF", the nested call compares "CHF" with "chf" and does nothing more, and then the
            // outer call checks "CHF".
            acctHoldAccountBalanceCurTF.setText(newValue.toUpperCase());
            if (isValidCurrencyCode(acctHoldAccountBalanceCurTF)) {
               acctHoldAccountBalanceCurTF.setStyle("-fx-background-color: #FEFEFE");
            } else {
               acctHoldAccountBalanceCurTF.setStyle("-fx-background-color: #DB5427");
            }
         }
         handleChange();
      });
      acctHoldCountryCodeTF.focusedProperty().addListener((observable, oldValue, newValue) -> {
         if (newValue && (Objects.isNull(acctHoldCountryCodeTF.getText()) || acctHoldCountryCodeTF.getText().isEmpty())) {
            acctHoldCountryCodeTF.setText(masterdata.getDefaultCountry());
         }
      });
      // Uses the same upper-casing and case-insensitive guard as the currency field, but checks
      // against country codes. Exact upper case matters because getAccountReport uses
      // CountryCodeType.valueOf.
      acctHoldCountryCodeTF.textProperty().addListener((observable, oldValue, newValue) -> {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
            acctHoldCountryCodeTF.setText(newValue.toUpperCase());
            if (isValidCountryCode(acctHoldCountryCodeTF)) {
               acctHoldCountryCodeTF.setStyle("-fx-background-color: #FEFEFE");
            } else {
               acctHoldCountryCodeTF.setStyle("-fx-background-color: #DB5427");
            }
         }
         handleChange();
      });
      // Fills in the default country on focus, as the address country field does. So this optional
      // field gets a value as soon as the user tabs into it, even if it is never edited.
      acctHoldResCountryCode.focusedProperty().addListener((observable, oldValue, newValue) -> {
         if (newValue && (Objects.isNull(acctHoldResCountryCode.getText()) || acctHoldResCountryCode.getText().isEmpty())) {
            acctHoldResCountryCode.setText(masterdata.getDefaultCountry());
         }
      });
      acctHoldResCountryCode.textProperty().addListener((observable, oldValue, newValue) -> {
         if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
            acctHoldResCountryCode.setText(newValue.toUpperCase());
            if (isValidCountryCode(acctHoldResCountryCode)) {
               acctHoldResCountryCode.setStyle("-fx-background-color: #FEFEFE");
            } else {
               acctHoldResCountryCode.setStyle("-fx-background-color: #DB5427");
            }
         }
         handleChange();
      });
   }

   /**
    * Reads every field and sub-form into a new report and collects one message per problem instead
    * of stopping at the first. It always returns a report, even an invalid one, with the failed
    * parts left unset. The messages and the overall flag are stored in accountReportErrors and
    * accountReportValid for isValid.
    */
   private CorrectableAccountReportType getAccountReport() {
      boolean valid = true;

      ObjectFactory oFac = new ObjectFactory();
      ArrayList<String> errorMessages = new ArrayList<>();

      // Trimmed before the empty check, so a field holding only blanks counts as missing. The
      // trimmed text is also what goes into the report.
      String accountNumber = acctHoldAccountNumberTF.getText().trim();
      if (accountNumber.isEmpty()) {
         errorMessages.add("Account number is a required field. Add NANUM if no number is available.");
      }

      MonAmntType accountBalance = oFac.createMonAmntType();
      try {
         // CurrCodeType.fromValue throws IllegalArgumentException for text that matches no code,
         // including empty text. The exception is caught here, so the balance is left without a
         // currency.
         accountBalance.setCurrCode(CurrCodeType.fromValue(acctHoldAccountBalanceCurTF.getText()));
      } catch (IllegalArgumentException e) {
         errorMessages.add(acctHoldAccountBalanceCurTF.getText() + " is not a valid currency code. Please enter a valid code.");
         valid = false;
      }

      try {
         // The balance is rounded to two decimals half-up and written back to the field, so the
         // user sees the amount that is stored. For example, "12.345" becomes 12.35 and "7"
         // becomes 7.00. Empty or non-numeric text throws NumberFormatException, and no value is
         // set.
         BigDecimal pB = new BigDecimal(acctHoldAccountBalanceTF.getText());
         pB = pB.setScale(2, BigDecimal.ROUND_HALF_UP);
         acctHoldAccountBalanceTF.setText(pB.toString());
         accountBalance.setValue(pB);
         if (pB.compareTo(BigDecimal.ZERO) < 0) {
            errorMessages.add("Account balance must be greater than zero.");
            valid = false;
         }
      } catch (NumberFormatException nof) {
         errorMessages.add(acctHoldAccountBalanceTF.getText() + " is not a valid number for account balance");
         valid = false;
      }

      CountryCodeType addressCountryCd = null;
      try {
         // valueOf needs the exact constant name, which matches the upper-cased text the field
         // listener leaves behind. Empty text also throws and is reported.
         addressCountryCd = CountryCodeType.valueOf(acctHoldCountryCodeTF.getText());
      } catch (IllegalArgumentException e) {
         errorMessages.add(acctHoldCountryCodeTF.getText() + " is not a valid address country code.");
         valid = false;
      }

      String freeAddress = acctHoldAddressTF.getText().trim();
      AddressFixType fixAddress = fatca2Helper.getFixAddressFromView(accountHolderAddressView);

      // The holder needs at least one form of address: free text in the field or a fixed address
      // returned by the sub-form. Both missing is an error. Having both is allowed, and both are
      // passed on.
      if (fixAddress == null && freeAddress.length() == 0) {
         errorMessages.add("Address is a required field, enter fix or free address.");
         valid = false;
      }

      List<TINType> tinList = fatca2Helper.getTinListFromView(accountHolderTinView);
      if (tinList == null || tinList.size() <= 0) {
         // no TIN list entered: fall back to the single TIN text field
         String accountHolder_TIN = acctHoldTinTF.getText();

         // Used only when the TIN sub-form returned nothing. A value that fails check_US_TIN adds
         // the message but does not change valid, and it leaves an empty list so the birth-date
         // check below decides. A passing value becomes a one-entry list.
         if (!GIINValidator.check_US_TIN(accountHolder_TIN)) {
        	 errorMessages.add("A valid TIN (9 digit character) should be provided. "
        			 				+ "If a date of birth is provided in lieu of a TIN, filers should leave the TIN sub-element for the Accountholder or Substantial Owner element blank. " 
        			 				+ "You will receive a 'TIN not populated' error.  This can be ignore. No need to correct this."
        			 				+ "https://www.irs.gov/businesses/corporations/irs-fatca-report-notifications-frequently-asked-questions#ICMMQ9");
        	 tinList = new ArrayList<>();
         } else {
        	 CountryCodeType issuedCountryCd = null;
        	 tinList = new ArrayList<>();
        	 // Created with no issuing country. showAccountReportDetail treats a lone TIN without
        	 // an issuer as one typed by hand and puts it back in the text field, so the two paths
        	 // match.
        	 TINType tinT = fatca2Utils.createTINType(accountHolder_TIN, issuedCountryCd);
        	 tinList.add(tinT);
         }
      }
      
      CountryCodeType resCountryCd = null;
      // Residence country is optional: empty text leaves resCountryCd null and adds no message.
      // The focus listener usually fills it with the default country, though.
      if (!acctHoldResCountryCode.getText().isEmpty()) {
         try {
            resCountryCd = CountryCodeType.valueOf(acctHoldResCountryCode.getText());
         } catch (IllegalArgumentException e) {
            errorMessages.add(acctHoldResCountryCode.getText() + " is not a valid country code.");
            valid = false;
         }
      }
      

      String name = acctHoldNameTF.getText().trim();
      if (name.isEmpty()) {
         errorMessages.add("(Last) Name is a mandatory field, please enter a value");
         valid = false;
      }
      
      AccountHolderType accountHolderT = oFac.createAccountHolderType();

      String acctType = acctHoldInfoCombo.getSelectionModel().getSelectedItem();
      
      // First, middle and birth date are read only for a natural person. Any other selection,
      // including none, builds an organisation, with the holder type taken from the combo instead.
      if ("Natural Person".equals(acctType)) {
         String firstName = acctHoldFirstNameTF.getText();
         if (firstName.isEmpty()) {
            errorMessages.add("First Name is required, if not available NFN (No First Name) can be applied.");
            valid = false;
         }
         String middleName = acctHoldMiddleNameTF.getText();
         LocalDate bDate = acctHoldBirthDatePicker.getValue();
         PersonPartyType.BirthInfo birthInfo = fatca2Utils.createBirthInfo(XMLUtils.createFromLocaleDate(bDate));
         
         // A person needs either a TIN, from the sub-form or the single field, or birth
         // information. For example, an invalid single TIN leaves tinList empty, so a missing
         // birth date then makes valid false here.
         if( (tinList == null || tinList.isEmpty()) && birthInfo == null) {
        	 errorMessages.add("For Model 1 filers in TY2014/5/6 the date of birth may be provided if the TIN is not available.");
             valid = false;
         }
         
         
         // This form collects no nationality, so null is passed.
         List<CountryCodeType> nationalityList = null;
         PersonPartyType party = fatca2Utils.genertePersonPartyType(firstName, middleName,  name, 
        		 													birthInfo, addressCountryCd, freeAddress,
        		 													fixAddress, tinList, 
        		 													resCountryCd, nationalityList, null);
         accountHolderT.setIndividual(party);
      } else {
    	  // For an organisation the holder type is set on the holder itself, next to the
    	  // organisation party rather than inside it. showAccountReportDetail reads it back from
    	  // the same place.
    	  accountHolderT.setAcctHolderType(acctHoldTypeCodeCombo.getValue());
     	 OrganisationPartyType party = fatca2Utils.generateOrganisationPartyType(name, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCd);
     	 accountHolderT.setOrganisation(party);
      }

      DocSpecType docSpec = oFac.createDocSpecType();
      docSpec.setDocRefId(fatca2Utils.convertZeroLengthToNull(acctHoldDcRefIDTF.getText()));
      docSpec.setCorrDocRefId(fatca2Utils.convertZeroLengthToNull(acctHoldCorDocRefIDTF.getText()));

      List<PaymentType> paymentsList = fatca2Helper.getPaymentsListFromView(accountHolderPaymentView);
      List<SubstantialOwnerType> substantialOwnerList = fatca2Helper.getSubstantialOwnerListFromView(accountHolderSubstOwnerView);
      Boolean isAccountClosed = acctHoldAccountClosedCB.isSelected();
      AdditionalDataType additionalData = null;
      CARRefType carRefType = fatca2Helper.getCARRefFromView(acctHoldCarRefView);

      FIAccountNumberType fiAccountNumber = oFac.createFIAccountNumberType();
      fiAccountNumber.setValue(accountNumber);
      fiAccountNumber.setAcctNumberType(acctHoldAccountNumberTypeCombo.getValue());

      // Each sub-form adds its own messages to the same list. Its check comes before the && so it
      // still runs when valid is already false, and every sub-form's messages are collected in one
      // pass.
      valid = ((Validateable) accountHolderAddressView.getPresenter()).isValid(errorMessages) && valid;
      valid = ((Validateable) accountHolderPaymentView.getPresenter()).isValid(errorMessages) && valid;
      valid = ((Validateable) accountHolderSubstOwnerView.getPresenter()).isValid(errorMessages) && valid;
      valid = ((Validateable) acctHoldCarRefView.getPresenter()).isValid(errorMessages) && valid;
      valid = ((Validateable) accountHolderTinView.getPresenter()).isValid(errorMessages) && valid;

      // Stored rather than returned, because the method returns the report itself. isValid reads
      // both fields straight after calling this.
      accountReportErrors = errorMessages;
      accountReportValid = valid;

      return fatca2Utils.generateCorrectableAccountReportType(fiAccountNumber, accountHolderT, accountBalance, paymentsList,
            substantialOwnerList, carRefType, isAccountClosed, additionalData, docSpec);
   }

   /**
    * Sets unsavedChanges to whether any field or sub-form holds data, so clearing everything back
    * to empty also clears the flag.
    */
   private void handleChange() {
      if (!accountReportContainsData()) {
         unsavedChanges = false;
      } else {
         unsavedChanges = true;
      }
   }

   /**
    * Short-circuits on the first input that holds something, in this order: text fields,
    * sub-forms, birth date, closed box, then the two combo selections. The sub-form presenters
    * answer through their own containsData.
    */
   private boolean accountReportContainsData() {
      return !isNullOrEmpty(acctHoldAccountNumberTF) || !isNullOrEmpty(acctHoldNameTF) ||
            !isNullOrEmpty(acctHoldMiddleNameTF) || !isNullOrEmpty(acctHoldAddressTF) ||
            !isNullOrEmpty(acctHoldCountryCodeTF) || !isNullOrEmpty(acctHoldTinTF) ||
            !isNullOrEmpty(acctHoldResCountryCode) || !isNullOrEmpty(acctHoldAccountBalanceTF) ||
            !isNullOrEmpty(acctHoldAccountBalanceCurTF) || !isNullOrEmpty(acctHoldDcRefIDTF) ||
            !isNullOrEmpty(acctHoldCorDocRefIDTF) || 
            (( Validateable ) accountHolderPaymentView.getPresenter()).containsData() ||
            (( Validateable ) accountHolderAddressView.getPresenter()).containsData() ||
            (( Validateable ) accountHolderSubstOwnerView.getPresenter()).containsData() ||
            (( Validateable ) accountHolderTinView.getPresenter()).containsData() ||
            (( Validateable ) acctHoldCarRefView.getPresenter()).containsData() ||
            Objects.nonNull(acctHoldBirthDatePicker.getValue()) || acctHoldAccountClosedCB.isSelected() ||
            acctHoldTypeCodeCombo.getSelectionModel().getSelectedIndex() >= 0 ||
            acctHoldInfoCombo.getSelectionModel().getSelectedIndex() >= 0;
   }

   /**
    * Checks the form directly, without building a report. A person needs a first name and either a
    * TIN text or a birth date, and an organisation needs a holder type. Both then need account
    * number, name, currency, DocRefID, free text or a filled and valid fixed address, valid codes,
    * a valid or empty balance text and valid sub-forms. The fixed-address presenter gets null
    * because no messages are collected.
    */
   private boolean isEntryValid() {
      boolean retVal = true;
      if ("Natural Person".equals(acctHoldInfoCombo.getSelectionModel().getSelectedItem())) {
         retVal = retVal && !isNullOrEmpty(acctHoldFirstNameTF) && 
        		 			(!isNullOrEmpty(acctHoldTinTF) || Objects.nonNull(acctHoldBirthDatePicker.getValue()));
      } else {
         retVal = retVal && acctHoldTypeCodeCombo.getSelectionModel().getSelectedIndex() >= 0;
      }
      retVal = retVal &&
            !isNullOrEmpty(acctHoldAccountNumberTF) && !isNullOrEmpty(acctHoldNameTF) && !isNullOrEmpty(acctHoldAccountBalanceCurTF) &&
            ((!isNullOrEmpty(acctHoldAddressTF)) || ((( Validateable ) accountHolderAddressView.getPresenter()).containsData() && 
            ((( Validateable ) accountHolderAddressView.getPresenter()).isValid(null)))) && isValidCountryCode(acctHoldCountryCodeTF) &&
            isValidCountryCode(acctHoldResCountryCode) && validDecimalNumberOrEmpty(acctHoldAccountBalanceTF) && isValidCurrencyCode(acctHoldAccountBalanceCurTF) &&
            !isNullOrEmpty(acctHoldDcRefIDTF) && isValidatorValid(( Validateable ) accountHolderPaymentView.getPresenter()) &&
            isValidatorValid(( Validateable ) accountHolderSubstOwnerView.getPresenter()) &&
            isValidatorValid(( Validateable ) accountHolderTinView.getPresenter()) && isValidatorValid(( Validateable ) acctHoldCarRefView.getPresenter());
      return retVal;
   }

   @FXML
   private void handleAcctHoldDocRefUpdateClick() {

   }

   /**
    * Clears the form, then copies in the holder's name, birth date and residence country, the
    * account number and type, the balance, the sub-form lists, the closed flag, the TINs, the
    * addresses and the DocSpec. A null report just leaves the cleared form. The last line resets
    * unsavedChanges, so a freshly loaded report starts out unchanged whatever handleChange
    * decided.
    */
   public void showAccountReportDetail(CorrectableAccountReportType report) {
      
      // Clearing fires the field listeners, and each calls handleChange. The final reset below
      // overrides those results.
      clearAccountHolderFormWithoutList();
      
      if (Objects.nonNull(report)) {

         AccountHolderType holder = report.getAccountHolder();
         List<TINType> tinList = null;
         List<AddressType> addList = null;

         if (holder != null ) {
            PersonPartyType individual = holder.getIndividual();
            OrganisationPartyType organ = holder.getOrganisation();
            
            // A holder with an individual is shown as a person even if it also has an
            // organisation. The organisation is used only when there is no individual.
            if (Objects.nonNull( individual )) {
               acctHoldInfoCombo.setValue("Natural Person");
               if (Objects.nonNull(individual.getName())) {
                  // Only the first name entry and its first middle name are loaded. Any further
                  // entries in those lists are not shown.
                  NamePersonType name = individual.getName().get(0);
                  if (name != null) {
                     if (name.getLastName() != null) {
                        acctHoldNameTF.setText(name.getLastName().getValue());
                     }
                     if (name.getFirstName() != null) {
                        acctHoldFirstNameTF.setText(name.getFirstName().getValue());
                     }
                     if (Objects.nonNull(name.getMiddleName()) && name.getMiddleName().size() > 0) {
                        acctHoldMiddleNameTF.setText(name.getMiddleName().get(0).getValue());
                     }
                  }
               }
               tinList = individual.getTIN();
               addList = individual.getAddress();
               if (individual.getBirthInfo() != null && individual.getBirthInfo().getBirthDate() != null) {
                  XMLGregorianCalendar cal = individual.getBirthInfo().getBirthDate();
                  // Only year, month and day are taken from the XML calendar. Time and zone are
                  // dropped.
                  acctHoldBirthDatePicker.setValue(LocalDate.of(cal.getYear(), cal.getMonth(), cal.getDay()));
               }
               if (individual.getResCountryCode() != null && individual.getResCountryCode().size() > 0 && individual.getResCountryCode().get(0) != null) {
                  acctHoldResCountryCode.setText(individual.getResCountryCode().get(0).value());
               }
            } else if (organ != null ) {
               acctHoldInfoCombo.setValue("Not a Natural Person");
               if (organ.getName() != null && organ.getName().size() > 0 && organ.getName().get(0) != null) {
                  acctHoldNameTF.setText(organ.getName().get(0).getValue());
               }
               acctHoldTypeCodeCombo.setValue(holder.getAcctHolderType());
               tinList = organ.getTIN();
               addList = organ.getAddress();
               if (organ.getResCountryCode() != null && organ.getResCountryCode().size() > 0 && organ.getResCountryCode().get(0) != null) {
                  acctHoldResCountryCode.setText(organ.getResCountryCode().get(0).value());
               }
            }
         }

         FIAccountNumberType acctNumber = report.getAccountNumber();
         if (Objects.nonNull(acctNumber)) {
            acctHoldAccountNumberTF.setText(acctNumber.getValue());
            if (Objects.nonNull(acctNumber.getAcctNumberType())) {
               acctHoldAccountNumberTypeCombo.getSelectionModel().select(acctNumber.getAcctNumberType());
            }
         }

         if (Objects.nonNull(report.getAccountBalance())) {
            if (Objects.nonNull(report.getAccountBalance().getCurrCode())) {
               acctHoldAccountBalanceCurTF.setText(report.getAccountBalance().getCurrCode().value());
            }
            if (Objects.nonNull(report.getAccountBalance().getValue())) {
               // Printed with BigDecimal.toString, so the scale stored in the report is kept, for
               // example 1500.00. The balance listener then checks the text.
               acctHoldAccountBalanceTF.setText(report.getAccountBalance().getValue().toString());
            }
         }

         ((PaymentPresenter) accountHolderPaymentView.getPresenter()).setPaymentList(report.getPayment());
         // Each sub-form is loaded before its button style is set, so the style reflects the data
         // just loaded.
         setButtonStyleClass(showAccountPaymentsBut, (Validateable) accountHolderPaymentView.getPresenter());
         ((SubstOwnerPresenter) accountHolderSubstOwnerView.getPresenter()).setSubstanitalOwnerList(report.getSubstantialOwner());
         setButtonStyleClass(showAccountSubstOwnerBut, (Validateable) accountHolderSubstOwnerView.getPresenter());
         ((CarRefPresenter) acctHoldCarRefView.getPresenter()).setCarReference(report.getCARRef());
         setButtonStyleClass(showAcctHoldCARRefButton, (Validateable) acctHoldCarRefView.getPresenter());
         // A null closed flag is shown as not closed.
         acctHoldAccountClosedCB.setSelected(Objects.nonNull(report.isAccountClosed()) ? report.isAccountClosed() : false);

         if (tinList != null && tinList.size() > 0) {
            // A single TIN without an issuing country goes back into the editable text field,
            // which matches how getAccountReport builds one from that field. Any other non-empty
            // list, for example two TINs or one with an issuer, goes to the TIN sub-form, and the
            // field shows the marker and is locked.
            if (tinList.size() == 1 && tinList.get(0).getIssuedBy() == null) {
               acctHoldTinTF.setEditable(true);               
               showAccountTinBut.setText("Add TIN List");
               acctHoldTinTF.setText(tinList.get(0).getValue());
            } else {
               ((TinPresenter) accountHolderTinView.getPresenter()).setTinList(tinList);
               acctHoldTinTF.setEditable(false);
               acctHoldTinTF.setText("Edit TIN List");
               showAccountTinBut.getStyleClass().add("validData");
               showAccountTinBut.setText("Edit TIN List");
            }
         }

         if (addList != null && addList.size() > 0) {
            // Walks every address and copies each CountryCode, AddressFree and AddressFix element,
            // matched by its XML local name. With several addresses, the last element of each kind
            // wins, because the fields are simply overwritten.
            for (Iterator<AddressType> iterator = addList.iterator(); iterator.hasNext();) {
               AddressType addr = iterator.next();
               List<JAXBElement<?>> elements = addr.getContent();
               for (JAXBElement<?> jaxbElement : elements) {
                  if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                     if (jaxbElement.getValue() != null) {
                        acctHoldCountryCodeTF.setText(jaxbElement.getValue().toString());
                     }
                  } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                     if (jaxbElement.getValue() != null) {
                        acctHoldAddressTF.setText(jaxbElement.getValue().toString());
                     }
                  } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                     if (jaxbElement.getValue() != null) {
                        ((AddressPresenter) accountHolderAddressView.getPresenter()).setAddress((AddressFixType) jaxbElement.getValue());
                        showAccountAddressBut.getStyleClass().add("validData");
                        showAccountAddressBut.setText("Edit Fix Address");
                     }
                  }
               }
            }
         }

         if (report.getDocSpec() != null) {
            acctHoldDcRefIDTF.setText(report.getDocSpec().getDocRefId());
            acctHoldCorDocRefIDTF.setText(report.getDocSpec().getCorrDocRefId());
         }
         // Applies the person or organisation layout for the holder kind just loaded, and the
         // prompt text that goes with it.
         setAccountHolderType();
         handleChange();
      } else {
         handleChange();
      }
      // Runs on both branches, so a null report also leaves the form marked unchanged.
      unsavedChanges = false;
   }

   /**
    * Empties every field, sets both holder combos to their first item and the number-type combo to
    * none, clears every sub-form and resets the styles of all six pop-over buttons. The flag is
    * reset last because each clear has already run handleChange through the listeners.
    */
   private void clearAccountHolderFormWithoutList() {
      acctHoldAccountBalanceCurTF.clear();
      acctHoldAccountBalanceTF.clear();
      acctHoldAccountClosedCB.setSelected(false);
      acctHoldAccountNumberTF.clear();
      acctHoldAddressTF.clear();
      acctHoldBirthDatePicker.setValue(null);
      acctHoldCorDocRefIDTF.clear();
      acctHoldCountryCodeTF.clear();
      acctHoldDcRefIDTF.clear();
      acctHoldFirstNameTF.clear();
      // Index 0 is "Natural Person", the first item added in fillAndBind.
      acctHoldInfoCombo.getSelectionModel().clearAndSelect(0);
      acctHoldMiddleNameTF.clear();
      acctHoldNameTF.clear();
      acctHoldResCountryCode.clear();
      acctHoldTinTF.clear();
      // Made editable again, because showAccountReportDetail or setButtonStyleClassManaged may
      // have locked it while it held the marker text.
      acctHoldTinTF.setEditable(true);
      
      acctHoldAccountNumberTypeCombo.getSelectionModel().clearSelection();
      // Selects the first holder type, so an organisation built after a clear always has some type
      // chosen.
      acctHoldTypeCodeCombo.getSelectionModel().clearAndSelect(0);
      ((CarRefPresenter) acctHoldCarRefView.getPresenter()).clearForm();
      
      ((AddressPresenter) accountHolderAddressView.getPresenter()).clearForm();
      ((PaymentPresenter) accountHolderPaymentView.getPresenter()).clearForm();
      ((TinPresenter) accountHolderTinView.getPresenter()).clearForm();
      ((SubstOwnerPresenter) accountHolderSubstOwnerView.getPresenter()).clearForm();
      
      resetButtonStyle(showAccountAddressBut);
      resetButtonStyle(showAcctHoldCARRefButton);
      resetButtonStyle(showAccountPaymentsBut);
      resetButtonStyle(showAccountSubstOwnerBut);
      resetButtonStyle(showAccountTinBut);
      resetButtonStyle(showAcctHoldAdditionalDataButton);

      unsavedChanges = false;

   }

   /**
    * Any selection other than "Natural Person", including none, counts as an organisation. It
    * relabels the name field, shows the holder-type combo and hides first name, middle name and
    * birth date. The hidden fields keep their values.
    */
   private void setAccountHolderType() {
      String selecta = acctHoldInfoCombo.getSelectionModel().getSelectedItem();
      boolean isNatural = true;
      if ( "Natural Person".equals( selecta ) ) {
         acctHoldNameLabel.setText("Last Name");
      } else {
         acctHoldNameLabel.setText("Name");
         isNatural = false;
      } 
      acctHoldNameTF.setPromptText(isNatural?"The Individual Account Holder's last name":"Legal name of the entity that is reporting or being reported on.");
      acctHoldTypeCodeLabel.setVisible( !isNatural);
      acctHoldTypeCodeCombo.setVisible( !isNatural);
      
      acctHoldFirstNameLabel.setVisible(isNatural);
      acctHoldFirstNameTF.setVisible(isNatural);
      acctHoldMiddleNameLabel.setVisible(isNatural);
      acctHoldMiddleNameTF.setVisible(isNatural);
      acctHoldBirthDateLabel.setVisible(isNatural);
      acctHoldBirthDatePicker.setVisible(isNatural);
   }

   /**
    * Acts only when given the TIN button. If the TIN sub-form holds data, the text field is locked
    * and shows the marker with an arrow. If it is empty, the field is unlocked and any leftover
    * marker cleared, while a TIN typed by hand stays.
    */
   @Override
   protected void setButtonStyleClassManaged(Button button, Validateable validator) {
      if (button == showAccountTinBut) {
         if (validator.containsData()) {
            acctHoldTinTF.setEditable(false);
            acctHoldTinTF.setText("Edit TIN List -->");
            showAccountTinBut.setText("Edit TIN List");
         } else {
            acctHoldTinTF.setEditable(true);
            showAccountTinBut.setText("TIN List");
            // startsWith matches both the arrow form set above and the plain marker set by
            // showAccountReportDetail.
            if (acctHoldTinTF.getText().startsWith("Edit TIN List")) {
               acctHoldTinTF.clear();
            }
         }
      }   
   }

   /**
    * Builds a window-event handler from the button, the sub-form's validator, this presenter and
    * the handleChange method reference, then gives it to showPopOver with the view, title and
    * arrow position. The four handlers below follow the same pattern for their own sub-form.
    */
   @FXML
   private void handleAccHolderFixAddressPopOver() {
      EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountAddressBut, 
            ( Validateable ) accountHolderAddressView.getPresenter(), 
            this, AccReportPresenter::handleChange);
      showPopOver(accountHolderAddressView, "Account Holder Fix Address", showAccountAddressBut, PopOver.ArrowLocation.RIGHT_TOP, eve);
   }

   @FXML
   private void handleAccHolderTINListPopOver() {
      EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountTinBut, 
            ( Validateable ) accountHolderTinView.getPresenter(), 
            this, AccReportPresenter::handleChange);
      showPopOver(accountHolderTinView, "Account Holder TIN List", showAccountTinBut, PopOver.ArrowLocation.RIGHT_TOP, eve);
   }

   @FXML
   private void handleAccHolderPaymentsPopOver() {
      EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountPaymentsBut, 
            ( Validateable ) accountHolderPaymentView.getPresenter(), 
            this, AccReportPresenter::handleChange);
      showPopOver(accountHolderPaymentView, "Account Holder Payments", showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_BOTTOM, eve);
   }

   @FXML
   private void handleAccHolderSubstOwnerPopOver() {
      EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountSubstOwnerBut, 
            ( Validateable ) accountHolderSubstOwnerView.getPresenter(), 
            this, AccReportPresenter::handleChange);
      showPopOver(accountHolderSubstOwnerView, "Account Holder Substantial Owner", showAccountSubstOwnerBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
   }

   @FXML
   private void handleAccHoldCarRefPopOver() {
      EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAcctHoldCARRefButton, 
            ( Validateable ) acctHoldCarRefView.getPresenter(), 
            this, AccReportPresenter::handleChange);
      showPopOver(acctHoldCarRefView, "Competent Authority Request Reference", showAcctHoldCARRefButton, PopOver.ArrowLocation.LEFT_CENTER, eve);
   }

   /**
    * Uses the same test as handleChange, so the holding screen and the unsaved flag agree on
    * whether there is data.
    */
   @Override
   public boolean containsData() {
      return accountReportContainsData();
   }

   @Override
   public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
      // nothing to do here
   }

   /**
    * Also clears every sub-form and resets the button styles and the unsaved flag.
    */
   @Override
   @FXML
   public void clearForm() {
      clearAccountHolderFormWithoutList();
   }

   /**
    * Builds the report from the form, adds its messages if the build was invalid, then checks the
    * built report: account number, DocSpec and DocRefID, balance with currency, holder, CAR
    * reference fields, every payment and every substantial owner. A null list is replaced by a
    * fresh one, so its messages are only logged. Any exception becomes one message.
    */
   @Override
   public boolean isValid(List<String> errors) {
      if (Objects.isNull(errors)) {
         errors = new ArrayList<>();
      }
      // The caller's list may already hold entries. Only messages added after this count, and the
      // built report's valid flag, decide the result, e.g. 3 entries before and 3 after gives true.
      int noOfInititalErrors = errors.size();
      String giin = "";
      try {
         CorrectableAccountReportType correctableAccountReportType = getAccountReport();
         // Build messages reach the caller only when the build was invalid. A missing account
         // number is reported again by the check just below in any case.
         if (!accountReportValid) {
            errors.addAll(accountReportErrors);
         }
         FIAccountNumberType acttNo = correctableAccountReportType.getAccountNumber();
         if (Objects.isNull(acttNo) || Objects.isNull(acttNo.getValue()) || acttNo.getValue().isEmpty()) {
            errors.add("Correctable account holder entry found without account number.");
         } else {
            String acctNumber = acttNo.getValue();
            DocSpecType docSpec = correctableAccountReportType.getDocSpec();
            if (Objects.isNull(docSpec)) {
               errors.add("Missing DocSpec-element for account: " + acctNumber);
            } else {
               if (Objects.isNull(docSpec.getDocRefId()) || docSpec.getDocRefId().isEmpty()) {
                  errors.add("Missing Document Reference ID for account: " + acctNumber);
               } else {
                  if (!docSpec.getDocRefId().startsWith(giin)) {
                     errors.add("DocRefID starts with invalid GIIN for account: " + acctNumber);
                  }
               }
            }
            MonAmntType acctBlance = correctableAccountReportType.getAccountBalance();
            if (Objects.isNull(acctBlance) || Objects.isNull(acctBlance.getValue()) || Objects.isNull(acctBlance.getCurrCode())) {
               errors.add("Missing account balance (currency) for account: " + acctNumber);
            }
            AccountHolderType acctHolder = correctableAccountReportType.getAccountHolder();
            // Both parties are passed on, and each check ignores a null party, so only the party
            // that is actually set adds messages.
            if (Objects.isNull(acctHolder) || (Objects.isNull(acctHolder.getIndividual()) && Objects.isNull(acctHolder.getOrganisation()))) {
               errors.add("No account holder set for account: " + acctNumber);
            } else {
               PersonPartyType indi = acctHolder.getIndividual();
               isPersonpartyTypeValid(indi, errors, acctNumber);
               OrganisationPartyType orga = acctHolder.getOrganisation();
               isOrganisationTypeValid(orga, errors, acctNumber);
            }
            CARRefType carref = correctableAccountReportType.getCARRef();
            // A CAR reference is optional, but when present all three pool report fields must be
            // non-null and non-empty, otherwise one message is added.
            if (Objects.nonNull(carref) && (Objects.isNull(carref.getPoolReportDocRefId()) || carref.getPoolReportDocRefId().isEmpty() ||
                  Objects.isNull(carref.getPoolReportMessageRefId()) || carref.getPoolReportMessageRefId().isEmpty() || Objects.isNull(carref.getPoolReportReportingFIGIIN())
                  || carref.getPoolReportReportingFIGIIN().isEmpty())) {
               errors.add("Missing element in the Competent Authority Reequest element for account: " + acctNumber);
            }
            List<PaymentType> paymentList = correctableAccountReportType.getPayment();
            if (Objects.nonNull(paymentList) && !paymentList.isEmpty()) {
               for (Iterator<PaymentType> iterator = paymentList.iterator(); iterator.hasNext();) {
                  PaymentType paymentType = iterator.next();
                  // Null entries are skipped. Any other payment needs a type and an amount with
                  // both value and currency, and each bad payment adds its own message.
                  if (Objects.nonNull(paymentType) && (Objects.isNull(paymentType.getType()) || Objects.isNull(paymentType.getPaymentAmnt())
                        || Objects.isNull(paymentType.getPaymentAmnt().getValue()) || Objects.isNull(paymentType.getPaymentAmnt().getCurrCode()))) {
                     errors.add("Invalid payment element for account: " + acctNumber);
                  }
               }
            }
            List<SubstantialOwnerType> ownerList = correctableAccountReportType.getSubstantialOwner();
            if (Objects.nonNull(ownerList) && !ownerList.isEmpty()) {
               for (Iterator<SubstantialOwnerType> iterator = ownerList.iterator(); iterator.hasNext();) {
                  SubstantialOwnerType substantialOwnerType = iterator.next();
                  // Each owner may hold a person, an organisation or both, and each part present
                  // is checked with the same rules as the holder.
                  if (Objects.nonNull(substantialOwnerType)) {
                     isPersonpartyTypeValid(substantialOwnerType.getIndividual(), errors, acctNumber);
                     isOrganisationTypeValid(substantialOwnerType.getOrganisation(), errors, acctNumber);
                  }
               }
            }
         }
      } catch (Exception e) {
         logger.error("Unexpected error in account holder verification.",e);
         errors.add("Unexpected error in account holder verification: \n" + e);
      }
      // True only when this call added no message and the last build was valid. On failure the
      // whole list, including entries the caller already had, is logged.
      boolean noError = (errors.size() == noOfInititalErrors) && accountReportValid;
      if (!noError) {
         logger.error(errors.stream().collect(Collectors.joining("\n")));
      }
      return noError;
   }

   /**
    * For a non-null organisation, adds one message when the first name entry or its value is
    * missing and one when there is no address. It reports only through errors and returns nothing.
    */
   private void isOrganisationTypeValid(OrganisationPartyType orga, List<String> errors, String acctNumber) {
      if (Objects.nonNull(orga)) {
         if (Objects.isNull(orga.getName()) || orga.getName().isEmpty() || Objects.isNull(orga.getName().get(0)) || Objects.isNull(orga.getName().get(0).getValue())) {
            errors.add("Missing name element for an organisation in account: " + acctNumber);
         }
         if (Objects.isNull(orga.getAddress()) || orga.getAddress().isEmpty()) {
            errors.add("Missing address element for an organisation in account: " + acctNumber);
         }
      }
   }

   /**
    * For a non-null person, requires a first name entry with non-empty last and first names, and
    * at least one address. Each failed part adds one message naming the account. A null person
    * adds nothing.
    */
   private void isPersonpartyTypeValid(PersonPartyType indi, List<String> errors, String acctNumber) {
      if (Objects.nonNull(indi)) {
         if (Objects.isNull(indi.getName()) || indi.getName().isEmpty() || Objects.isNull(indi.getName().get(0)) || Objects.isNull(indi.getName().get(0).getLastName())
               || Objects.isNull(indi.getName().get(0).getLastName().getValue()) || indi.getName().get(0).getLastName().getValue().isEmpty() 
               || Objects.isNull(indi.getName().get(0).getFirstName())
               || Objects.isNull(indi.getName().get(0).getFirstName().getValue()) || indi.getName().get(0).getFirstName().getValue().isEmpty()) {
            errors.add("Missing name element for an individual/substantial owner in account: " + acctNumber);
         }
         if (Objects.isNull(indi.getAddress()) || indi.getAddress().isEmpty()) {
            errors.add("Missing address element for an individual/substantial owner in account: " + acctNumber);
         }
      }
   }
}
