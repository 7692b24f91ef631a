/*
 * Stateless helpers for the CRS screens, in two groups. Each enum fill method prepares a ComboBox
 * by appending every constant of one enum type, clearing the selection and installing a cell
 * factory that labels entries as value, colon, description. filValidatorCombo instead instantiates
 * each concrete validator class from ValidatorUtils into a list sorted by name. The get...FromView
 * methods reach through a view to its presenter, cast it to the expected presenter type and return
 * the address or list that presenter holds. Nothing is stored per instance, so any CRSHelper can
 * serve any screen.
 */
package ch.section11.tr.business.crs;

import ch.section11.tr.crs.AcctNumberTypeEnumType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CrsPaymentTypeEnumType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs.OECDNameTypeEnumType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.PaymentType;
import ch.section11.tr.crs.validators.CRSValidator;
import ch.section11.tr.crs.validators.ValidatorUtils;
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
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRSHelper {
    /**
     * Used only by filValidatorCombo, to record validator classes that cannot be instantiated.
     */
    final static Logger logger = LoggerFactory.getLogger(CRSHelper.class);

    /**
     * @param view
     * @return
     */
    public AddressFixType getFixAddressFromView(AddressView view) {
        // The cast assumes the view's presenter is an AddressPresenter; a view backed by any other
        // presenter type throws ClassCastException here before the address is read.
        final AddressPresenter presi = (AddressPresenter) view.getPresenter();
        return presi.getCrsAddress();
    }

    /**
     * @param messageTypeCombo
     */
    public void fillMessageTypeCombo(ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo) {
        // for GUI combos
        messageTypeCombo.getItems().addAll(CrsMessageTypeIndicEnumType.values());
        // Items are appended, not replaced, so calling this twice on the same combo lists every
        // constant twice; the value is cleared so the combo starts with no selection even though
        // items exist.
        messageTypeCombo.setValue(null);
        // Custom rendering of the list cell
        messageTypeCombo.setCellFactory(
                new Callback<ListView<CrsMessageTypeIndicEnumType>, ListCell<CrsMessageTypeIndicEnumType>>() {
                    @Override
                    public ListCell<CrsMessageTypeIndicEnumType> call(ListView<CrsMessageTypeIndicEnumType> listView) {
                        // A fresh cell is built for each call from the ListView; it shows value(),
                        // a colon and description(), so a constant whose value() is "A" and
                        // description() is "B" renders as "A: B".
                        final ListCell<CrsMessageTypeIndicEnumType> cell = new ListCell<CrsMessageTypeIndicEnumType>() {
                            @Override
                            protected void updateItem(CrsMessageTypeIndicEnumType t, boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    // Cells are reused as the list scrolls, so an empty or null
                                    // slot must clear its text, or it would keep the label of the
                                    // constant it showed before.
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                });
    }

    /**
     * @param docTypeCombo
     */
    public void fillDocumentTypeCombo(ComboBox<OECDDocTypeIndicEnumType> docTypeCombo) {
        // for GUI combos
        docTypeCombo.getItems().addAll(OECDDocTypeIndicEnumType.values());
        // Same pattern as fillMessageTypeCombo, applied to the document type indicators: all
        // constants appended, selection cleared, labels rendered as value: description.
        docTypeCombo.setValue(null);
        // Custom rendering of the list cell
        docTypeCombo.setCellFactory(
                new Callback<ListView<OECDDocTypeIndicEnumType>, ListCell<OECDDocTypeIndicEnumType>>() {
                    @Override
                    public ListCell<OECDDocTypeIndicEnumType> call(ListView<OECDDocTypeIndicEnumType> listView) {
                        final ListCell<OECDDocTypeIndicEnumType> cell = new ListCell<OECDDocTypeIndicEnumType>() {
                            @Override
                            protected void updateItem(OECDDocTypeIndicEnumType t, boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                });
    }

    /**
     * @param generalInView
     * @return
     */
    public List<OrganisationINType> getInListFromView(CrsInView generalInView) {
        // Returns the list the CrsInPresenter holds; the view must be backed by that presenter
        // type, or the cast fails with ClassCastException.
        final CrsInPresenter presi = (CrsInPresenter) generalInView.getPresenter();
        return presi.getCrsInList();
    }

    /**
     * @param nameTypeCombo
     */
    public void fillNameTypeCombo(ComboBox<OECDNameTypeEnumType> nameTypeCombo) {
        // Unlike the two methods above, this one installs the factory before adding the items; the
        // combo ends up with the same labels and an empty selection either way.
        nameTypeCombo.setCellFactory(
                new Callback<ListView<OECDNameTypeEnumType>, ListCell<OECDNameTypeEnumType>>() {
                    @Override
                    public ListCell<OECDNameTypeEnumType> call(ListView<OECDNameTypeEnumType> listView) {
                        final ListCell<OECDNameTypeEnumType> cell = new ListCell<OECDNameTypeEnumType>() {
                            @Override
                            protected void updateItem(OECDNameTypeEnumType t, boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                });
        nameTypeCombo.getItems().addAll(OECDNameTypeEnumType.values());
        nameTypeCombo.setValue(null);
    }

    /**
     * @param holderType_CB
     */
    public void fillAdressTypeCombo(ComboBox<OECDLegalAddressTypeEnumType> holderType_CB) {
        // Despite the parameter name, this combo is filled with OECDLegalAddressTypeEnumType
        // constants, rendered with the same value: description cell.
        holderType_CB.setCellFactory(
                new Callback<ListView<OECDLegalAddressTypeEnumType>, ListCell<OECDLegalAddressTypeEnumType>>() {
                    @Override
                    public ListCell<OECDLegalAddressTypeEnumType> call(ListView<OECDLegalAddressTypeEnumType> listView) {
                        final ListCell<OECDLegalAddressTypeEnumType> cell = new ListCell<OECDLegalAddressTypeEnumType>() {
                            @Override
                            protected void updateItem(OECDLegalAddressTypeEnumType t, boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                });
        holderType_CB.getItems().addAll(OECDLegalAddressTypeEnumType.values());
        holderType_CB.setValue(null);

    }

    /**
     * @param holderType_CB
     */
    public void fillAccountHolderTypeCombo(ComboBox<CrsAcctHolderTypeEnumType> holderType_CB) {

        // Account holder types get the same factory-then-items setup; any null or empty cell stays
        // blank.
        holderType_CB.setCellFactory(
                new Callback<ListView<CrsAcctHolderTypeEnumType>, ListCell<CrsAcctHolderTypeEnumType>>() {
                    @Override
                    public ListCell<CrsAcctHolderTypeEnumType> call(ListView<CrsAcctHolderTypeEnumType> listView) {
                        final ListCell<CrsAcctHolderTypeEnumType> cell = new ListCell<CrsAcctHolderTypeEnumType>() {
                            @Override
                            protected void updateItem(CrsAcctHolderTypeEnumType t, boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                });
        holderType_CB.getItems().addAll(CrsAcctHolderTypeEnumType.values());
        // Clearing after addAll leaves every holder type listed but none chosen.
        holderType_CB.setValue(null);
    }

    /**
     * @param paymentTypeCombo
     */
    public void fillPaymentTypeCombo(ComboBox<CrsPaymentTypeEnumType> paymentTypeCombo) {

        // Payment type constants, labelled as value: description, with the cell text cleared
        // whenever a reused cell receives no item.
        paymentTypeCombo.setCellFactory(
                new Callback<ListView<CrsPaymentTypeEnumType>, ListCell<CrsPaymentTypeEnumType>>() {
                    @Override
                    public ListCell<CrsPaymentTypeEnumType> call(ListView<CrsPaymentTypeEnumType> listView) {
                        final ListCell<CrsPaymentTypeEnumType> cell = new ListCell<CrsPaymentTypeEnumType>() {
                            @Override
                            protected void updateItem(CrsPaymentTypeEnumType t, boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                });
        paymentTypeCombo.getItems().addAll(CrsPaymentTypeEnumType.values());
        paymentTypeCombo.setValue(null);
    }

    /**
     * @param acctNumberType_CB
     */
    public void fillAccountNumberTypeCombox(ComboBox<AcctNumberTypeEnumType> acctNumberType_CB) {

        // Fills the account number type combo with every AcctNumberTypeEnumType constant and the
        // shared label format.
        acctNumberType_CB.setCellFactory(
                new Callback<ListView<AcctNumberTypeEnumType>, ListCell<AcctNumberTypeEnumType>>() {
                    @Override
                    public ListCell<AcctNumberTypeEnumType> call(ListView<AcctNumberTypeEnumType> listView) {
                        final ListCell<AcctNumberTypeEnumType> cell = new ListCell<AcctNumberTypeEnumType>() {
                            @Override
                            protected void updateItem(AcctNumberTypeEnumType t, boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                });
        acctNumberType_CB.getItems().addAll(AcctNumberTypeEnumType.values());
        acctNumberType_CB.setValue(null);

    }

    /**
     * @param typeInfoCombo
     */
    public void fillCtrlgPersonCombo(ComboBox<CrsCtrlgPersonTypeEnumType> typeInfoCombo) {
        // Controlling person types follow the same steps: factory, all enum constants appended,
        // value cleared.
        typeInfoCombo.setCellFactory(
                new Callback<ListView<CrsCtrlgPersonTypeEnumType>, ListCell<CrsCtrlgPersonTypeEnumType>>() {
                    @Override
                    public ListCell<CrsCtrlgPersonTypeEnumType> call(ListView<CrsCtrlgPersonTypeEnumType> listView) {
                        final ListCell<CrsCtrlgPersonTypeEnumType> cell = new ListCell<CrsCtrlgPersonTypeEnumType>() {
                            @Override
                            protected void updateItem(CrsCtrlgPersonTypeEnumType t, boolean empty) {
                                super.updateItem(t, empty);
                                if (t != null) {
                                    setText(t.value() + ": " + t.description());
                                } else {
                                    setText(null);
                                }
                            }
                        };
                        return cell;
                    }
                });
        typeInfoCombo.getItems().addAll(CrsCtrlgPersonTypeEnumType.values());
        typeInfoCombo.setValue(null);
    }

    public void filValidatorCombo(ComboBox<CRSValidator> configCountryCB) {
        // Unsorted backing list. Validators are added here and never to sortedItems, because a
        // SortedList is a read-only view that reorders its source.
        final ObservableList<CRSValidator> comboBoxItems = FXCollections.observableArrayList();
        SortedList<CRSValidator> sortedItems = new SortedList<>(comboBoxItems, new Comparator<CRSValidator>() {
            // Collator.getInstance() uses the default locale, so names are ordered by that
            // locale's rules rather than by raw character codes; for example, an accented initial
            // letter sorts next to its base letter.
            private Collator col = Collator.getInstance();

            public int compare(CRSValidator o1, CRSValidator o2) {
                return col.compare(o1.getName(), o2.getName());
            }
        });
        // Setting the sorted view as the items before the source is filled works because the
        // SortedList re-sorts on every change to comboBoxItems.
        configCountryCB.setItems(sortedItems);
        // A Set gives no defined iteration order, so the displayed order comes only from the name
        // comparator above.
        Set<Class<? extends CRSValidator>> validatorClazzes = ValidatorUtils.getValidatorList();
        for (Class<? extends CRSValidator> validatorClass : validatorClazzes) {
            try {
                // Interfaces and abstract classes cannot be instantiated, so they are skipped
                // instead of being left to throw in newInstance.
                if (validatorClass.isInterface() || Modifier.isAbstract(validatorClass.getModifiers())) {
                    continue;
                }
                // newInstance needs an accessible no-argument constructor. A class without one
                // throws, and the catch logs it and moves on to the next class, so one failing
                // validator does not leave the combo empty.
                comboBoxItems.add(validatorClass.newInstance());
            } catch (Exception e) {
                logger.error("error loading validator clazz: " + validatorClass, e);
            }
        }
        // show validators by their name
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
                // Text cannot be mapped back to a validator, so any typed input, should the combo
                // be made editable, resolves to null.
                return null;
            }
        });
    }

    /**
     * @param paymentView
     * @return
     */
    public List<PaymentType> getPaymentsListFromView(CrsPaymentView paymentView) {
        // As with the other getters, the presenter is reached through the view and cast; a
        // mismatched presenter throws ClassCastException before any list is read.
        final CrsPaymentPresenter presi = (CrsPaymentPresenter) paymentView.getPresenter();
        return presi.getPaymentList();
    }

    /**
     * @param controllingPersonView
     * @return
     */
    public List<ControllingPersonType> getControllingPersonListFromView(
            CrsControllingPersonView controllingPersonView) {
        // The controlling persons come straight from the CrsControllingPersonPresenter behind the
        // view; the cast requires that presenter type.
        final CrsControllingPersonPresenter presi = (CrsControllingPersonPresenter) controllingPersonView
                .getPresenter();
        return presi.getControllingPersonList();
    }

}
