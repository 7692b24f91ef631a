/*
 * Fills the JavaFX combo boxes of the CRS views with code values and pulls model objects out of
 * sub-views through their presenters. Most fill methods add an enum's values, clear the selection
 * and install a cell factory through setCodeCells that labels each entry as value and description.
 * The paired variants choose between the full value set and the valuesOECD subset and hand it to
 * ComboItems.replaceItems, so they can be called again later to switch the set. The validator
 * combo is built by instantiating the classes ValidatorUtils reports and showing them sorted by
 * name. The FromView methods cast getPresenter() to a fixed presenter type, so a view with another
 * presenter fails with a ClassCastException.
 */
package ch.section11.tr.business.crs;

import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CrsAccountTypeEnumType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CrsPaymentTypeEnumType;
import ch.section11.tr.crs3.CrsSelfCertEnumType;
import ch.section11.tr.crs3.CrsSelfCertforCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.EquityInterestTypeEnumType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs3.OECDNameTypeEnumType;
import ch.section11.tr.crs3.OpeningDateEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.crs3.validators.CRSBaseValidator;
import ch.section11.tr.crs3.validators.CRSValidator;
import ch.section11.tr.crs3.validators.ValidatorUtils;
import ch.section11.tr.presentation.ComboItems;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.crscontrollingperson.CrsControllingPersonPresenter;
import ch.section11.tr.presentation.crscontrollingperson.CrsControllingPersonView;
import ch.section11.tr.presentation.crsin.CrsInPresenter;
import ch.section11.tr.presentation.crsin.CrsInView;
import ch.section11.tr.presentation.crspayment.CrsPaymentPresenter;
import ch.section11.tr.presentation.crspayment.CrsPaymentView;

import java.lang.reflect.Modifier;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * some helper code for the crs views
 * 
 *
 */
public class CRSHelper {

  static final Logger logger = LoggerFactory.getLogger(CRSHelper.class);

  /**
   * Reads the address from the view's presenter rather than the view itself; the cast assumes the
   * view was built with an AddressPresenter.
   */
  public AddressFixType getFixAddressFromView(AddressView view) {
    AddressPresenter presi = (AddressPresenter) view.getPresenter();
    return presi.getCrsAddress();
  }

  public void fillMessageTypeCombo(ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo) {
    // The list starts as the OECD subset; the two-argument overload may replace it afterwards.
    messageTypeCombo.getItems().addAll(CrsMessageTypeIndicEnumType.valuesOECD());
    messageTypeCombo.setValue(null);
    setCodeCells(messageTypeCombo, t -> t.value() + ": " + t.description());
  }

  public void fillMessageTypeCombo(ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo,
      boolean includeUruguay) {
    // Filling first installs the cell factory and clears the value; the item set is then replaced,
    // so with includeUruguay false the list ends up as valuesOECD again and with true as all
    // values.
    fillMessageTypeCombo(messageTypeCombo);
    setMessageTypeComboItems(messageTypeCombo, includeUruguay);
  }

  public void setMessageTypeComboItems(ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo,
      boolean includeUruguay) {
    // The flag picks the whole array from values() or only valuesOECD(); callers toggling the flag
    // call this again to swap the items without rebuilding the cell factory.
    ComboItems.replaceItems(messageTypeCombo,
        Arrays.asList(includeUruguay ? CrsMessageTypeIndicEnumType.values()
            : CrsMessageTypeIndicEnumType.valuesOECD()));
  }

  /**
   * Only the drop-down list cells get the label; the combo's button area is not changed here. For
   * a value "A" with description "B" the cell reads "A: B".
   */
  static <T> void setCodeCells(ComboBox<T> combo, Function<T, String> label) {
    combo.setCellFactory(listView -> new ListCell<T>() {
      @Override
      protected void updateItem(T t, boolean empty) {
        // super.updateItem must run first so the cell's item and empty state are current before
        // the text is set.
        super.updateItem(t, empty);
        // A null item clears the text, which matters because cells are reused as the list scrolls
        // and would otherwise keep an old label.
        setText(t != null ? label.apply(t) : null);
      }
    });
  }

  /**
   * Unlike the message type combo, all document type values are offered, with no OECD subset.
   */
  public void fillDocumentTypeCombo(ComboBox<OECDDocTypeIndicEnumType> docTypeCombo) {
    docTypeCombo.getItems().addAll(OECDDocTypeIndicEnumType.values());
    docTypeCombo.setValue(null);
    setCodeCells(docTypeCombo, t -> t.value() + ": " + t.description());
  }

  public List<OrganisationINType> getInListFromView(CrsInView generalInView) {
    CrsInPresenter presi = (CrsInPresenter) generalInView.getPresenter();
    return presi.getCrsInList();
  }

  public void fillNameTypeCombo(ComboBox<OECDNameTypeEnumType> nameTypeCombo) {
    setCodeCells(nameTypeCombo, t -> t.value() + ": " + t.description());
    nameTypeCombo.getItems().addAll(OECDNameTypeEnumType.values());
    nameTypeCombo.setValue(null);

  }

  public void fillAdressTypeCombo(ComboBox<OECDLegalAddressTypeEnumType> holderType_CB) {
    setCodeCells(holderType_CB, t -> t.value() + ": " + t.description());
    holderType_CB.getItems().addAll(OECDLegalAddressTypeEnumType.values());
    holderType_CB.setValue(null);

  }

  public void fillAccountHolderTypeCombo(ComboBox<CrsAcctHolderTypeEnumType> holderType_CB) {
    setCodeCells(holderType_CB, t -> t.value() + ": " + t.description());
    holderType_CB.getItems().addAll(CrsAcctHolderTypeEnumType.values());
    holderType_CB.setValue(null);
  }

  public void fillPaymentTypeCombo(ComboBox<CrsPaymentTypeEnumType> paymentTypeCombo) {
    setCodeCells(paymentTypeCombo, t -> t.value() + ": " + t.description());
    paymentTypeCombo.getItems().addAll(CrsPaymentTypeEnumType.values());
    paymentTypeCombo.setValue(null);
  }

  public void fillEquiteTypeCombox(ComboBox<EquityInterestTypeEnumType> equiteType_CB) {
    setCodeCells(equiteType_CB, t -> t.value() + ": " + t.description());
    equiteType_CB.getItems().addAll(EquityInterestTypeEnumType.values());
    equiteType_CB.setValue(null);
  }

  public void fillSelfCertTypeCombox(ComboBox<CrsSelfCertEnumType> selfCertTypeCb) {
    setCodeCells(selfCertTypeCb, t -> t.value() + ": " + t.description());
    selfCertTypeCb.getItems().addAll(CrsSelfCertEnumType.values());
    selfCertTypeCb.setValue(null);
  }

  public void fillCtrlPersonSelfCertTypeCombox(
      ComboBox<CrsSelfCertforCtrlgPersonTypeEnumType> selfCertTypeCb) {
    setCodeCells(selfCertTypeCb, t -> t.value() + ": " + t.description());
    selfCertTypeCb.getItems().addAll(CrsSelfCertforCtrlgPersonTypeEnumType.values());
    selfCertTypeCb.setValue(null);
  }

  public void fillAccountTypeCombox(ComboBox<CrsAccountTypeEnumType> accountTypeCb) {
    setCodeCells(accountTypeCb, t -> t.value() + ": " + t.description());
    accountTypeCb.getItems().addAll(CrsAccountTypeEnumType.values());
    accountTypeCb.setValue(null);
  }

  public void fillDDProcedureCombox(ComboBox<OpeningDateEnumType> ddProcedureTypeCb) {
    setCodeCells(ddProcedureTypeCb, t -> t.value() + ": " + t.description());
    ddProcedureTypeCb.getItems().addAll(OpeningDateEnumType.values());
    ddProcedureTypeCb.setValue(null);
  }

  public void fillAccountNumberTypeCombox(ComboBox<AcctNumberTypeEnumType> acctNumberType_CB) {
    setCodeCells(acctNumberType_CB, t -> t.value() + ": " + t.description());
    acctNumberType_CB.getItems().addAll(AcctNumberTypeEnumType.values());
    acctNumberType_CB.setValue(null);
  }

  public void fillCtrlgPersonCombo(ComboBox<CrsCtrlgPersonTypeEnumType> typeInfoCombo) {
    // Defaults to the OECD subset of controlling person types.
    fillCtrlgPersonCombo(typeInfoCombo, false);
  }

  public void fillCtrlgPersonCombo(ComboBox<CrsCtrlgPersonTypeEnumType> typeInfoCombo,
      boolean includeFinnish) {
    // The cell factory is installed before the items are replaced; the value is cleared last so no
    // entry starts selected.
    setCodeCells(typeInfoCombo, t -> t.value() + ": " + t.description());
    setCtrlgPersonComboItems(typeInfoCombo, includeFinnish);
    typeInfoCombo.setValue(null);
  }

  public void setCtrlgPersonComboItems(ComboBox<CrsCtrlgPersonTypeEnumType> typeInfoCombo,
      boolean includeFinnish) {
    ComboItems.replaceItems(typeInfoCombo,
        Arrays.asList(includeFinnish ? CrsCtrlgPersonTypeEnumType.values()
            : CrsCtrlgPersonTypeEnumType.valuesOECD()));
  }

  /**
   * Offers one instance of each concrete validator class, listed alphabetically by its display
   * name.
   */
  public void filValidatorCombo(ComboBox<CRSValidator> configCountryCB) {

    // sort by name using the collator of the current locale

    ObservableList<CRSValidator> comboBoxItems = FXCollections.observableArrayList();
    // The combo shows a sorted view of comboBoxItems, so items added to the backing list below
    // appear in name order without sorting them by hand; the locale collator orders names by the
    // rules of the current locale rather than by raw character codes.
    configCountryCB.setItems(new SortedList<CRSValidator>(comboBoxItems,
        Comparator.comparing(CRSBaseValidator::getName, Collator.getInstance())));

    // The iteration order of this set does not matter, since the sorted view decides the display
    // order.
    Set<Class<? extends CRSValidator>> validatorClazzes = ValidatorUtils.getValidatorList();

    for (Class<? extends CRSValidator> validatorClazz : validatorClazzes) {

      try {
        // Interfaces and abstract classes cannot be instantiated, so only concrete classes reach
        // newInstance, which also needs an accessible no-argument constructor.
        if (!validatorClazz.isInterface() && !Modifier.isAbstract(validatorClazz.getModifiers())) {
          comboBoxItems.add(validatorClazz.newInstance());
        }
      } catch (Exception e) {
        // A class that fails to instantiate is logged and left out, and the loop carries on with
        // the remaining validators.
        logger.error("error loading validator clazz: " + validatorClazz, e);
      }
    }

    // The converter makes the selected validator show its name; a null selection shows an empty
    // string instead of "null".
    configCountryCB.setConverter(new StringConverter<CRSValidator>() {
      @Override
      public String toString(CRSValidator object) {
        if (object != null) {
          return object.getName();
        }

        return "";
      }

      @Override
      public CRSValidator fromString(String string) {
        return null;
      }
    });

  }

  public List<PaymentType> getPaymentsListFromView(CrsPaymentView paymentView) {

    // Relies on the payment view's presenter being a CrsPaymentPresenter; the list comes from that
    // presenter.
    CrsPaymentPresenter presi = (CrsPaymentPresenter) paymentView.getPresenter();
    return presi.getPaymentList();
  }

  public List<ControllingPersonType> getControllingPersonListFromView(
      CrsControllingPersonView controllingPersonView) {

    // Same pattern as the other FromView methods: the controlling persons are held by the
    // presenter, so the view must have been created with a CrsControllingPersonPresenter.
    CrsControllingPersonPresenter presi =
        (CrsControllingPersonPresenter) controllingPersonView.getPresenter();
    return presi.getControllingPersonList();
  }
}
