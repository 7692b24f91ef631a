/*
 * Prepares JavaFX combo boxes for the FATCA, CRS and cw.t code lists, and reads the data entered
 * in the sub-form views. Each fill method appends enum constants to a combo's items and installs a
 * cell factory that shows a constant as its value and description. Some fill methods also
 * preselect a default or attach a tooltip legend. Filer categories 607 to 609 are split off: the
 * general filer fillers remove them and the sponsor fillers add only them, so the two combos offer
 * separate choices. The getters cast a view's presenter to its expected type and return what it
 * holds; two of them also convert fatcaxml2 payments and substantial owners into the cw.t model
 * through that package's ObjectFactory.
 */
package ch.section11.tr.business.form8966;

import ch.section11.tr.crs.cw.CWUtils;
import ch.section11.tr.cw.t.AccountNumberType;
import ch.section11.tr.cw.t.AcctHolderTypeCrsEnumType;
import ch.section11.tr.cw.t.AcctHolderTypeFatcaEnumType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.cw.t.FatcaFilerCategoryEnumType;
import ch.section11.tr.cw.t.ObjectFactory;
import ch.section11.tr.cw.t.PaymentTypeEnumType;
import ch.section11.tr.fatcaxml2.AcctNumberTypeEnumType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.CARRefType;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaAcctPoolReportTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.OECDNameTypeEnumType;
import ch.section11.tr.fatcaxml2.PaymentType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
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
import ch.section11.tr.sei.AccountTypeType;
import ch.section11.tr.sei.FatcaAcctPoolReportTypeType;
import ch.section11.tr.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.util.Callback;

/**
 * Has no instance fields, so one instance can serve any number of forms. Every method works only
 * on its arguments and on objects it creates itself.
 */
public class FatcaXML2Helper extends BaseUtils {

	public static final String INDIVIDUAL = "Individual";
	public static final String ORGANISATION = "Organisation";

	public static final String NATURAL = "Natural Person";
	public static final String NON_NATURAL = "Not a Natural Person";
	/**
	 * Help texts for form controls. Line breaks and tab characters inside them are kept as line
	 * breaks and indents when the text is shown in a JavaFX Tooltip or Label.
	 */
	public static final String reportingFI_GIINTF_DOC = "Identifying number of the sender. For example, if the sender is a financial institution, the SendingCompanyIN will be the unique 19-character GIIN of this institution. If the sender is HCTA, the SendingCompanyIN will be the unique 19-character FATCT entity identifier of the HCTA.";
	public static final String transmittingCountryCd_TF_DOC = "The jurisdiction where the reported financial account is maintained or where the reported payment is made by the reporting FI. If HCTA, the country is the tax jurisdiction and uses alpha-2 country code specified by ISO 3166-1 standard.";
	public static final String receivingCountryCombo_DOC = "Tax jurisdiction of the recipient, e.g. the United States (US) in alpha-2 country code specified by ISO 3166-1 standard.";
	public static final String messageReferenceIDTF_DOC = "Sender's unique identifier for this message. Must be unique for the lifespan of the FATCA reporting system.";
	public static final String corrMessageReferenceIDTF_DOC = "Sender's unique identifier for a previously filed message to be corrected, voided or amended. May reference one or more previous messages.";

	public static final String reportingPeriodTF_DOC = "The reporting year for the current message.";
	public static final String filerCategoryCombo_DOC = "This data element identifies the filer category codes and may be required based on specific filing status, such as direct reporting NFFE and Sponsoring Entities filing on behalf of direct reporting NFFEs\n"
			+ "\n"
			+ "• If the reporting FI is not a Sponsored FFI, Sponsored Direct Reporting NFFE, or Trustee-Documented Trust, the element is mandatory. \n"
			+ "• If the reporting FI is a Sponsored FFI, Sponsored Direct Reporting NFFE, or Trustee-Documented Trust, the element is not allowed.";
	/**
	 * From here on the help texts are static but not final, so any code can assign a new text, and
	 * every later reader of the field sees it.
	 */
	public static String reportingFIResCountryCd_TF_DOC = "2-character code of tax residence country for the organisation";
	public static String reportingFI_TINTF_DOC = "Tax Identification Number";
	public static String fiNameTF_DOC = "Name of the organisation";
	public static String reportingFICountryCd_TF_DOC = "2-character code for the country in the address";
	public static String addressTF_DOC = "2-character code for the country in the address";

	public static String messageTypeCombo_DOC = "Identifies the type of the document( e.g. New Data, New Test Data, Corrected Data)";
	public static String documentReferenceIDTF_DOC = "Sender's unique identifier of this document";
	public static String corrDocumentReferenceIDTF_DOC = "Reference id of the document referred to if this is correction.";

	public static String acctHoldAccountNumberTF_DOC = "This data element provides the account number assigned by the financial institution to uniquely identifythe account holder.\n"
			+ "\n"
			+ "\t• If the account is assigned an account number, including alpha numeric identifiers, the element may be mandatory. An account number can be any of the following:\n"
			+ "\t\t• Account number of a custodial account or depository account\n"
			+ "\t\t• Code (ISIN or other) related to a debt or equity interest (if not held in a custody account)\n"
			+ "\t\t• Identification code of a cash value insurance contract or annuity contract\n"
			+ "\n"
			+ "\t• If the financial institution has no account numbering system, then enter 'NANUM' for no account number.\n"
			+ "\n"
			+ "\t• If the reporting FI is a withholding agent reporting a withholdable payment made to a payee that is not an account holder, enter NANUM for no account number.\n"
			+ "\n"
			+ "\t• If the reporting FI is a Direct Reporting NFFE, enter NANUM for no account number.\n"
			+ "\n";

	public static String acctHoldAccountNumberTypeCombo_DOC = "This attribute AcctNumber_Type is not required for FATCA reporting and can be omitted. If it is included, then the value should be from the list below: \n"
			+ "\n"
			+ "\t• OECD601 = IBAN (International Bank Account Number) \n"
			+ "\tused in some countries to uniquely identify a customer's bank account.\n"
			+ "\t• OECD602 = OBAN (Other Bank Account Number)\n"
			+ "\t• OECD603 = ISIN (International Securities Identification Number) \n"
			+ "\tuniquely identifies securities, such as bonds, commercial paper, stocks and warrants.\n"
			+ "\t• OECD604 = OSIN (Other Securities Identification Number)\n"
			+ "\t• OECD605 = Other Any other type of unique identifier codes or account number, i.e. insurance contrac\n";

	public static String isAccountClosedCB_DOC = "This data element indicates the account was closed or transferred in its entirety during the calendar year. If an account holder rolls over the amounts in one account (or type of account)into another account (or another type of account)with the same FFI during the calendar year, do not report the account as closed.\n"
			+ "Application requirement: FFIs reporting an account that is closed or transferred in its entirety should complete this element.Withholding agents should not complete this element.";

	/**
	 * A message type code held as a plain string; the enum-based combos below set their own
	 * default values instead.
	 */
	public static final String DEFAULT_MESSAGE_TYPE = "FATCA2";

	/**
	 * Fills the cw.t filer category combo with every constant except 607, 608 and 609. Items are
	 * appended to whatever the combo already holds, so calling this twice on one combo lists the
	 * kept constants twice.
	 */
	public void fillCWFilerCategoryCombox(ComboBox<FatcaFilerCategoryEnumType> filerTypeCombo) {
		filerTypeCombo.getItems().addAll(FatcaFilerCategoryEnumType.values());
		// JavaFX calls this factory for each list cell the popup creates and reuses those cells
		// while scrolling, so updateItem must set the text on every branch.
		filerTypeCombo.setCellFactory(new Callback<ListView<FatcaFilerCategoryEnumType>, ListCell<FatcaFilerCategoryEnumType>>() {

		    @Override
		    public ListCell<FatcaFilerCategoryEnumType> call(ListView<FatcaFilerCategoryEnumType> listView) {
		        ListCell<FatcaFilerCategoryEnumType> cell = new ListCell<FatcaFilerCategoryEnumType>() {
		            @Override
		            protected void updateItem(FatcaFilerCategoryEnumType item, boolean empty) {
		                // super.updateItem has to run first so the cell's item and empty state are
		                // current before the text is set.
		                super.updateItem(item, empty);
		                if (item != null) {
		                    // An item whose value() is X and description() is Y shows as "X: Y";
		                    // EMPTY shows the fixed word EMPTY instead.
		                    if (!FatcaFilerCategoryEnumType.EMPTY.equals(item)) {
		                        setText(item.value() + ": " + item.description());
		                    } else {
		                        setText("EMPTY");
		                    }
		                } else {
		                    // A reused cell that has lost its item must clear the text from its
		                    // previous item, or an old label would stay visible.
		                    setText(null);
		                }
		            }
		        };
		        return cell;

		    }
		});
		// The sponsor codes are offered only by fillCWSponsorFilerCategoryCombox. remove deletes
		// only the first match, so duplicates left by an earlier call would still be partly
		// present.
		filerTypeCombo.getItems().remove(FatcaFilerCategoryEnumType.FATCA_607);
		filerTypeCombo.getItems().remove(FatcaFilerCategoryEnumType.FATCA_608);
		filerTypeCombo.getItems().remove(FatcaFilerCategoryEnumType.FATCA_609);
	}

	/**
	 * The fatcaxml2 counterpart of fillCWFilerCategoryCombox, with the same rendering and the same
	 * removal of the sponsor codes, plus a tooltip legend.
	 */
	public void fillFilerCategoryCombox(ComboBox<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType> filerTypeCombo) {
		filerTypeCombo.getItems().addAll(ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType.values());
		filerTypeCombo.setCellFactory(new Callback<ListView<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType>, ListCell<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType>>() {
			@Override
			public ListCell<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType> call(ListView<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType> listView) {
				ListCell<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType> cell = new ListCell<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType>() {
					@Override
					protected void updateItem(ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							if (!ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType.EMPTY.equals(item)) {
								setText(item.value() + ": " + item.description());
							} else {
								setText("EMPTY");
							}
						} else {
							setText(null);
						}
					}
				};
				return cell;

			}
		});
		// These removals run after values() has been added, so a new constant in the enum shows up
		// here automatically unless it is also removed.
		filerTypeCombo.getItems().remove(ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType.FATCA_607);
		filerTypeCombo.getItems().remove(ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType.FATCA_608);
		filerTypeCombo.getItems().remove(ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType.FATCA_609);

		// The legend is fixed text that does not follow the enum, so it must be kept in step by
		// hand whenever constants are added or removed.
		filerTypeCombo.setTooltip(new Tooltip(
				"• FATCA601 = PFFI (other than a Reporting Model 2 FFI and including a U.S. branch of a PFFI not treated as a U.S. person)\n"
						+ "• FATCA602 = RDC FFI\n" + "• FATCA603 = Limited Branch or Limited FFI\n"
						+ "• FATCA604 = Reporting Model 2 FFI\n"
						+ "• FATCA605 = Qualified Intermediary (QI), Withholding Foreign Partnership (WP), or Withholding Foreign Trust (WT)\n"
						+ "• FATCA606 = Direct Reporting NFFE\n" + "• FATCA610 = Withholding Agent\n"
						+ "• FATCA611 = Territory Financial Institution treated as a U.S. person\n"));
	}

	/**
	 * Offers only the three sponsor codes and sets no value. Because EMPTY is never added to this
	 * combo, its renderer has no EMPTY branch.
	 */
	public void fillSponsorFilerCategoryCombox(ComboBox<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType> filerTypeCombo) {
		filerTypeCombo.getItems().add(ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType.FATCA_607);
		filerTypeCombo.getItems().add(ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType.FATCA_608);
		filerTypeCombo.getItems().add(ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType.FATCA_609);
		filerTypeCombo.setCellFactory(new Callback<ListView<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType>, ListCell<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType>>() {
			@Override
			public ListCell<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType> call(ListView<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType> listView) {
				ListCell<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType> cell = new ListCell<ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType>() {
					@Override
					protected void updateItem(ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
						} else {
							setText(null);
						}
					}
				};
				return cell;
			}
		});

		// The asterisk on each code in the legend marks all three as sponsor-only categories.
		filerTypeCombo.setTooltip(new Tooltip(
				"• FATCA607* = Sponsoring Entity of a Sponsored FFI\n" + "• FATCA608* = Sponsoring Entity of a Sponsored Direct Reporting NFFE\n" + "• FATCA609* = Trustee of a Trustee-Documented Trust\n"));
	}

	/**
	 * The cw.t counterpart of fillSponsorFilerCategoryCombox. It keeps the EMPTY case in its
	 * renderer and attaches no tooltip.
	 */
	public void fillCWSponsorFilerCategoryCombox(ComboBox<FatcaFilerCategoryEnumType> filerTypeCombo) {
		filerTypeCombo.getItems().add(FatcaFilerCategoryEnumType.FATCA_607);
		filerTypeCombo.getItems().add(FatcaFilerCategoryEnumType.FATCA_608);
		filerTypeCombo.getItems().add(FatcaFilerCategoryEnumType.FATCA_609);
		filerTypeCombo.setCellFactory(new Callback<ListView<FatcaFilerCategoryEnumType>, ListCell<FatcaFilerCategoryEnumType>>() {

		    @Override
		    public ListCell<FatcaFilerCategoryEnumType> call(ListView<FatcaFilerCategoryEnumType> listView) {
		        ListCell<FatcaFilerCategoryEnumType> cell = new ListCell<FatcaFilerCategoryEnumType>() {
		            @Override
		            protected void updateItem(FatcaFilerCategoryEnumType item, boolean empty) {
		                super.updateItem(item, empty);
		                if (item != null) {
		                    if (!FatcaFilerCategoryEnumType.EMPTY.equals(item)) {
		                        setText(item.value() + ": " + item.description());
		                    } else {
		                        setText("EMPTY");
		                    }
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
	 * Lists every document type indicator and preselects OECD_1, so a new form starts with that
	 * code instead of having no value.
	 */
	public void fillCWMessageTypeCombox(ComboBox<DocTypeIndicEnumType> docTypeCombo) {
		docTypeCombo.getItems().addAll(DocTypeIndicEnumType.values());
		// setValue runs before the factory is installed. That order does no harm, because the
		// factory only draws the popup cells, while the closed combo shows its value through its
		// button cell, which this method leaves unchanged.
		docTypeCombo.setValue(DocTypeIndicEnumType.OECD_1);
		docTypeCombo.setCellFactory(new Callback<ListView<DocTypeIndicEnumType>, ListCell<DocTypeIndicEnumType>>() {
			@Override
			public ListCell<DocTypeIndicEnumType> call(ListView<DocTypeIndicEnumType> listView) {
				ListCell<DocTypeIndicEnumType> cell = new ListCell<DocTypeIndicEnumType>() {
					@Override
					protected void updateItem(DocTypeIndicEnumType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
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
	 * The fatcaxml2 version: it preselects FATCA_1 and adds a legend of the eight document type
	 * codes.
	 */
	public void fillMessageTypeCombox(ComboBox<FatcaDocTypeIndicEnumType> messageTypeCombo) {
		messageTypeCombo.getItems().addAll(FatcaDocTypeIndicEnumType.values());
		messageTypeCombo.setValue(FatcaDocTypeIndicEnumType.FATCA_1);
		messageTypeCombo.setCellFactory(new Callback<ListView<FatcaDocTypeIndicEnumType>, ListCell<FatcaDocTypeIndicEnumType>>() {
			@Override
			public ListCell<FatcaDocTypeIndicEnumType> call(ListView<FatcaDocTypeIndicEnumType> listView) {
				ListCell<FatcaDocTypeIndicEnumType> cell = new ListCell<FatcaDocTypeIndicEnumType>() {
					@Override
					protected void updateItem(FatcaDocTypeIndicEnumType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
						} else {
							setText(null);
						}
					}
				};
				return cell;

			}
		});
		// The legend marks codes 11 to 14 as test-only. Nothing in the combo stops a user from
		// picking them.
		messageTypeCombo.setTooltip(new Tooltip("• FATCA1 = New Data\n" + "• FATCA2 = Corrected Data\n" + "• FATCA3 = Void Data\n"
				+ "• FATCA4 = Amended Data\n" + "• FATCA11 = New Test Data\n" + "• FATCA12 = Corrected Test Data\n"
				+ "• FATCA13 = Void Test Data\n" + "• FATCA14 = Amended Test Data\n" + "\n"
				+ "Codes FATCA11-14 are ONLY for testing and should not be used for FATCA reporting."));

	}

	/**
	 * Uses the sei account type enum. Like every fill method here, it relies on the enum offering
	 * value() and description() to build the text shown in each cell.
	 */
	public void fillSEIAccountTypeCombox(ComboBox<AccountTypeType> acctHolderTypeCodeCombo) {
		acctHolderTypeCodeCombo.getItems().addAll(AccountTypeType.values());
		acctHolderTypeCodeCombo.setCellFactory(new Callback<ListView<AccountTypeType>, ListCell<AccountTypeType>>() {

			@Override
			public ListCell<AccountTypeType> call(ListView<AccountTypeType> listView) {
				ListCell<AccountTypeType> cell = new ListCell<AccountTypeType>() {
					@Override
					protected void updateItem(AccountTypeType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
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
	 * Account holder types from the fatcaxml2 enum, with a tooltip legend for codes 101 to 105.
	 */
	public void fillAccountHolderCombox(ComboBox<FatcaAcctHolderTypeEnumType> acctHolderTypeCodeCombo) {
		acctHolderTypeCodeCombo.getItems().addAll(FatcaAcctHolderTypeEnumType.values());
		acctHolderTypeCodeCombo.setCellFactory(new Callback<ListView<FatcaAcctHolderTypeEnumType>, ListCell<FatcaAcctHolderTypeEnumType>>() {

			@Override
			public ListCell<FatcaAcctHolderTypeEnumType> call(ListView<FatcaAcctHolderTypeEnumType> listView) {
				ListCell<FatcaAcctHolderTypeEnumType> cell = new ListCell<FatcaAcctHolderTypeEnumType>() {
					@Override
					protected void updateItem(FatcaAcctHolderTypeEnumType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
						} else {
							setText(null);
						}
					}
				};
				return cell;
			}
		});

		// These legend lines have no bullet marks, unlike the filer and message type legends.
		acctHolderTypeCodeCombo.setTooltip(new Tooltip(
				"FATCA101 = Owner-Documented FI with specified US owner(s)\n" + "FATCA102 = Passive Non-Financial Entity with substantial US owner(s)\n" + "FATCA103 = Non-Participating FFI\n"
						+ "FATCA104 = Specified US Person\n" + "FATCA105 = Direct Reporting NFFE\n"));

	}

	/**
	 * CRS account holder types from the cw.t model. It sets no tooltip and no default value.
	 */
	public void fillCWCRSAccountHolderCombox(ComboBox<AcctHolderTypeCrsEnumType> crsAcctHoldTypeCodeCombo) {
		crsAcctHoldTypeCodeCombo.getItems().addAll(AcctHolderTypeCrsEnumType.values());
		crsAcctHoldTypeCodeCombo.setCellFactory(new Callback<ListView<AcctHolderTypeCrsEnumType>, ListCell<AcctHolderTypeCrsEnumType>>() {

			@Override
			public ListCell<AcctHolderTypeCrsEnumType> call(ListView<AcctHolderTypeCrsEnumType> listView) {
				ListCell<AcctHolderTypeCrsEnumType> cell = new ListCell<AcctHolderTypeCrsEnumType>() {
					@Override
					protected void updateItem(AcctHolderTypeCrsEnumType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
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
	 * FATCA account holder types from the cw.t model. It has the same rendering as
	 * fillAccountHolderCombox but no tooltip.
	 */
	public void fillCWAccountHolderCombox(ComboBox<AcctHolderTypeFatcaEnumType> acctHoldTypeCodeCombo) {
		acctHoldTypeCodeCombo.getItems().addAll(AcctHolderTypeFatcaEnumType.values());
		acctHoldTypeCodeCombo.setCellFactory(new Callback<ListView<AcctHolderTypeFatcaEnumType>, ListCell<AcctHolderTypeFatcaEnumType>>() {

			@Override
			public ListCell<AcctHolderTypeFatcaEnumType> call(ListView<AcctHolderTypeFatcaEnumType> listView) {
				ListCell<AcctHolderTypeFatcaEnumType> cell = new ListCell<AcctHolderTypeFatcaEnumType>() {
					@Override
					protected void updateItem(AcctHolderTypeFatcaEnumType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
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
	 * Account number types from the fatcaxml2 enum. The tooltip repeats the code list held in
	 * acctHoldAccountNumberTypeCombo_DOC, without its lead-in sentence.
	 */
	public void fillAccountNumberTypeCombox(ComboBox<AcctNumberTypeEnumType> acctHoldAccountNumberTypeCombo) {
		acctHoldAccountNumberTypeCombo.getItems().addAll(AcctNumberTypeEnumType.values());
		acctHoldAccountNumberTypeCombo.setCellFactory(new Callback<ListView<AcctNumberTypeEnumType>, ListCell<AcctNumberTypeEnumType>>() {

			@Override
			public ListCell<AcctNumberTypeEnumType> call(ListView<AcctNumberTypeEnumType> listView) {
				ListCell<AcctNumberTypeEnumType> cell = new ListCell<AcctNumberTypeEnumType>() {
					@Override
					protected void updateItem(AcctNumberTypeEnumType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
						} else {
							setText(null);
						}
					}
				};
				return cell;
			}
		});

		acctHoldAccountNumberTypeCombo
				.setTooltip(new Tooltip("OECD601 = IBAN (International Bank Account Number) \n" + "\tused in some countries to uniquely identify a customer's bank account.\n"
						+ "OECD602 = OBAN (Other Bank Account Number)\n"
						+ "OECD603 = ISIN (International Securities Identification Number) \n" + "\tuniquely identifies securities, such as bonds, commercial paper, stocks and warrants.\n"
						+ "OECD604 = OSIN (Other Securities Identification Number)\n"
						+ "OECD605 = Other Any other type of unique identifier codes or account number, i.e. insurance contrac\n"));

	}

	/**
	 * cw.t account number types, with rendering only.
	 */
	public void fillCWAccountNumberTypeCombox(ComboBox<AccountNumberType> acctHoldAccountNumberTypeCombo) {
		acctHoldAccountNumberTypeCombo.getItems().addAll(AccountNumberType.values());
		acctHoldAccountNumberTypeCombo.setCellFactory(new Callback<ListView<AccountNumberType>, ListCell<AccountNumberType>>() {

			@Override
			public ListCell<AccountNumberType> call(ListView<AccountNumberType> listView) {
				ListCell<AccountNumberType> cell = new ListCell<AccountNumberType>() {
					@Override
					protected void updateItem(AccountNumberType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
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
	 * Pool report types from the sei enum, with no legend.
	 */
	public void fillSEIPoolPartyTypeCombo(ComboBox<FatcaAcctPoolReportTypeType> poolPartyTypeCombo) {
		poolPartyTypeCombo.getItems().addAll(FatcaAcctPoolReportTypeType.values());
		poolPartyTypeCombo.setCellFactory(new Callback<ListView<FatcaAcctPoolReportTypeType>, ListCell<FatcaAcctPoolReportTypeType>>() {

			@Override
			public ListCell<FatcaAcctPoolReportTypeType> call(ListView<FatcaAcctPoolReportTypeType> listView) {
				ListCell<FatcaAcctPoolReportTypeType> cell = new ListCell<FatcaAcctPoolReportTypeType>() {
					@Override
					protected void updateItem(FatcaAcctPoolReportTypeType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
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
	 * Name types from the fatcaxml2 enum. Nothing is preselected, so the combo stays empty until
	 * the user picks a value.
	 */
	public void fillNameTypeCombo(ComboBox<OECDNameTypeEnumType> nameTypeCombo) {
		nameTypeCombo.getItems().addAll(OECDNameTypeEnumType.values());
		nameTypeCombo.setCellFactory(new Callback<ListView<OECDNameTypeEnumType>, ListCell<OECDNameTypeEnumType>>() {

			@Override
			public ListCell<OECDNameTypeEnumType> call(ListView<OECDNameTypeEnumType> listView) {
				ListCell<OECDNameTypeEnumType> cell = new ListCell<OECDNameTypeEnumType>() {
					@Override
					protected void updateItem(OECDNameTypeEnumType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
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
	 * Pool report types from the fatcaxml2 enum, with a legend for codes 201 to 206.
	 */
	public void fillPoolPartyTypeCombo(ComboBox<FatcaAcctPoolReportTypeEnumType> poolPartyTypeCombo) {
		poolPartyTypeCombo.getItems().addAll(FatcaAcctPoolReportTypeEnumType.values());
		poolPartyTypeCombo.setCellFactory(new Callback<ListView<FatcaAcctPoolReportTypeEnumType>, ListCell<FatcaAcctPoolReportTypeEnumType>>() {

			@Override
			public ListCell<FatcaAcctPoolReportTypeEnumType> call(ListView<FatcaAcctPoolReportTypeEnumType> listView) {
				ListCell<FatcaAcctPoolReportTypeEnumType> cell = new ListCell<FatcaAcctPoolReportTypeEnumType>() {
					@Override
					protected void updateItem(FatcaAcctPoolReportTypeEnumType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
						} else {
							setText(null);
						}
					}
				};
				return cell;
			}
		});

		poolPartyTypeCombo.setTooltip(new Tooltip("FATCA201 = Recalcitrant account holders with US Indicia\n" + "FATCA202 = Recalcitrant account holders without US Indicia\n" + "FATCA203 = Dormant Accounts\n"
				+ "FATCA204 = Non-participating foreign financial institutions\n" + "FATCA205 = Recalcitrant account holders that are US persons\n"
				+ "FATCA206 = Recalcitrant account holders that are passive NFFEs\n"));

	}

	/**
	 * Returns the address held by the view's presenter. The view must carry an AddressPresenter,
	 * or the cast throws ClassCastException.
	 */
	public AddressFixType getFixAddressFromView(AddressView view) {
		AddressPresenter presi = (AddressPresenter) view.getPresenter();
		return presi.getAddress();
	}

	/**
	 * Returns the presenter's TIN list as it is, with the same cast requirement, here for a
	 * TinPresenter.
	 */
	public List<TINType> getTinListFromView(TinView view) {
		TinPresenter presi = (TinPresenter) view.getPresenter();
		return presi.getTinList();
	}

	/**
	 * Returns the fatcaxml2 payments without converting them; getCWPaymentsListFromView builds the
	 * cw.t form from the same list.
	 */
	public List<PaymentType> getPaymentsListFromView(PaymentView view) {
		PaymentPresenter presi = (PaymentPresenter) view.getPresenter();
		return presi.getPaymentList();
	}

	/**
	 * Converts each fatcaxml2 payment into a cw.t payment, carrying over the amount unchanged and
	 * mapping the type. Two input payments give two output payments in the same order.
	 */
	public List<ch.section11.tr.cw.t.PaymentType> getCWPaymentsListFromView(PaymentView accountHolderPaymentView) {
		PaymentPresenter presi = (PaymentPresenter) accountHolderPaymentView.getPresenter();
		ArrayList<PaymentType> paymentList = presi.getPaymentList();
		List<ch.section11.tr.cw.t.PaymentType> retVal = new ArrayList<>();

		// A new factory is created on each call; it only builds the empty cw.t payment objects.
		ObjectFactory oFac = new ObjectFactory();
		// A null list from the presenter yields an empty result, so callers never receive null.
		if (Objects.nonNull(paymentList)) {
			for (PaymentType paymentType : paymentList) {
				ch.section11.tr.cw.t.PaymentType pay = oFac.createPaymentType();
				pay.setPaymentAmnt(paymentType.getPaymentAmnt());
				// The type is matched by its string value: the fatcaxml2 value() is looked up in
				// PaymentTypeEnumType, so both enums must share the same value strings. A payment
				// with no type fails here, because value() is called on it.
				pay.setType(PaymentTypeEnumType.fromValue(paymentType.getType().value()));
				retVal.add(pay);
			}
		}
		return retVal;
	}

	/**
	 * Returns the presenter's fatcaxml2 owner list as it is; the cw.t conversion below reads its
	 * input through this method.
	 */
	public List<SubstantialOwnerType> getSubstantialOwnerListFromView(SubstOwnerView view) {
		SubstOwnerPresenter presi = (SubstOwnerPresenter) view.getPresenter();
		return presi.getSubstantialOwnerList();
	}

	/**
	 * Converts the substantial owners held by the presenter from the fatcaxml2 types into the cw.t
	 * types, as getCWPaymentsListFromView does for payments. Names and addresses are taken over as
	 * they are and the TINs are copied with CWUtils.createTINType. A cw.t organisation holds one
	 * residence country, so only the first one is kept.
	 */
	public List<ch.section11.tr.cw.t.SubstantionalOwnerPartyType> getCWSubstantialOwnerListFromView(SubstOwnerView view) {
		// The result is a new list with one cw.t owner for each source owner, in the same order.
		List<ch.section11.tr.cw.t.SubstantionalOwnerPartyType> retVal = new ArrayList<>();
		ObjectFactory oFac = new ObjectFactory();
		// CWUtils builds the cw.t TIN objects that are added to both individuals and
		// organisations.
		CWUtils cwUtils = new CWUtils();
		// Unlike the payment conversion, this has no null check: a null list from the presenter
		// makes the for-each loop throw NullPointerException.
		for (SubstantialOwnerType owner : getSubstantialOwnerListFromView(view)) {
			// Created with new rather than through the factory. It receives only whichever of the
			// individual and organisation parts the source owner has.
			ch.section11.tr.cw.t.SubstantionalOwnerPartyType cwOwner = new ch.section11.tr.cw.t.SubstantionalOwnerPartyType();
			ch.section11.tr.fatcaxml2.PersonPartyType indi = owner.getIndividual();
			if (Objects.nonNull(indi)) {
				ch.section11.tr.cw.t.PersonPartyType party = oFac.createPersonPartyType();
				// addAll compiles only because these element types can be assigned across both
				// models. The same country, name, address and nationality objects therefore appear
				// in the source and in the result.
				party.getResCountryCode().addAll(indi.getResCountryCode());
				// Each new TIN is built from only the source TIN's value and issuer, so any other
				// attribute of the source TIN is not carried over.
				indi.getTIN().forEach(tin -> party.getTIN().add(cwUtils.createTINType(tin.getValue(), tin.getIssuedBy())));
				party.getName().addAll(indi.getName());
				party.getAddress().addAll(indi.getAddress());
				party.getNationality().addAll(indi.getNationality());
				// Birth info is rebuilt field by field and only when the source has it, so missing
				// birth info stays missing rather than becoming an empty element.
				if (Objects.nonNull(indi.getBirthInfo())) {
					ch.section11.tr.cw.t.PersonPartyType.BirthInfo birthInfo = oFac.createPersonPartyTypeBirthInfo();
					birthInfo.setBirthDate(indi.getBirthInfo().getBirthDate());
					birthInfo.setCity(indi.getBirthInfo().getCity());
					birthInfo.setCitySubentity(indi.getBirthInfo().getCitySubentity());
					// Country info is nested one level deeper and gets the same guard, so a birth
					// date without a country gives birth info with no country info.
					if (Objects.nonNull(indi.getBirthInfo().getCountryInfo())) {
						birthInfo.setCountryInfo(oFac.createPersonPartyTypeBirthInfoCountryInfo());
						birthInfo.getCountryInfo().setCountryCode(indi.getBirthInfo().getCountryInfo().getCountryCode());
						birthInfo.getCountryInfo().setFormerCountryName(indi.getBirthInfo().getCountryInfo().getFormerCountryName());
					}
					party.setBirthInfo(birthInfo);
				}
				cwOwner.setIndividual(party);
			}
			// An owner may carry both an individual and an organisation. Each part present is
			// converted on its own, and an owner with neither still adds an empty cw.t owner.
			ch.section11.tr.fatcaxml2.OrganisationPartyType orga = owner.getOrganisation();
			if (Objects.nonNull(orga)) {
				ch.section11.tr.cw.t.OrganisationPartyType party = oFac.createOrganisationPartyType();
				// The empty check keeps get(0) from throwing. For example, an organisation listing
				// residence countries A and B comes out with A only, and one listing none comes
				// out with no residence country.
				if (!orga.getResCountryCode().isEmpty()) {
					party.setResCountryCode(orga.getResCountryCode().get(0));
				}
				orga.getTIN().forEach(tin -> party.getTIN().add(cwUtils.createTINType(tin.getValue(), tin.getIssuedBy())));
				party.getName().addAll(orga.getName());
				party.getAddress().addAll(orga.getAddress());
				cwOwner.setOrganisation(party);
			}
			retVal.add(cwOwner);
		}
		return retVal;
	}

	/**
	 * Returns the CAR reference held by a CarRefPresenter, with the same cast requirement as the
	 * other getters.
	 */
	public CARRefType getCARRefFromView(CarRefView view) {
		CarRefPresenter presi = (CarRefPresenter) view.getPresenter();
		return presi.getCarRef();
	}

}
