/*
 * Backs a JavaFX form that edits one account record of an SEI report and converts it to and from
 * an AccountType object. setData clears the form and copies an AccountType into the controls, and
 * getAccount builds a new AccountType from whatever the controls hold. The chosen account category
 * decides which fixed indicia list is shown and whether the account-type combo is visible. Every
 * edit flips updateProperty so observers learn of changes. isValid adds a message for each missing
 * or over-long required entry to a caller-supplied list.
 */
package ch.section11.tr.presentation.seixml;

import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.sei.AccountCategoryType;
import ch.section11.tr.sei.AccountClassificationType;
import ch.section11.tr.sei.AccountType;
import ch.section11.tr.sei.AccountTypeType;
import ch.section11.tr.sei.FatcaAcctPoolReportTypeType;
import ch.section11.tr.sei.IndividualAccountUSIndiciaType;
import ch.section11.tr.sei.ObjectFactory;
import ch.section11.tr.sei.OrganisationAccountUSIndiciaType;
import ch.section11.tr.sei.YesNoType;
import ch.section11.tr.util.BaseUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeiXmlPresenter extends AbstractForm8966Presenter
{
	/**
	 * Declared but not referenced by the methods shown here.
	 */
	static final Logger logger = LoggerFactory.getLogger(SeiXmlPresenter.class);

	/**
	 * Acts as a change signal, not a state: handelUpdate inverts it on every edit, so the value
	 * itself carries no meaning and observers should react to each change event.
	 */
	private BooleanProperty updateProperty = new SimpleBooleanProperty(false);

	public final BooleanProperty updateProperty()
	{
		return updateProperty;
	}

	/**
	 * Each of these seven combos is filled with every YesNoType value in fillAndBind; isValid
	 * requires a selection in all of them except isAggregatedAccounts_CB's peers listed there,
	 * which is in fact all seven.
	 */
	@FXML
	private ComboBox<YesNoType> isFinancialAccount_CB,
			isAggregatedAccounts_CB,
			isPreviouslyReportedAccount_CB,
			isMultipleSpecifiedUSPersons_CB,
			isConsentReceived_CB,
			isTINSpecifiedUSPersonAvailable_CB,
			isUSAccount_CB;

	@FXML
	private ListView<String> indiciaList_LV;

	@FXML
	private Label acctHoldTypeCodeLabel,
				commentLabel;
	@FXML
	private TextField	comment_TF,
						commentUSIndic_TF,
						AccountNumber,
						acctHoldDcRefIDTF,
						acctRleationship_TF,
						acctDueDillegence_TF,
						acctDefRegulation_TF;
	@FXML
	private ComboBox<AccountCategoryType> acctCatTypeCombo;
	@FXML
	private ComboBox<AccountTypeType> acctHoldTypeCodeCombo;
	@FXML
	private ComboBox<FatcaAcctPoolReportTypeType> poolReportTypeCodeCombo;
	@FXML
	private ComboBox<AccountClassificationType> acctClassTypeCombo;

	@FXML
	private Label buLabel;
	@FXML
	private TextField buTF;

	/**
	 * Bound to the visibility of buLabel and buTF in fillAndBind, so setBUVisible shows or hides
	 * both together.
	 */
	private	SimpleBooleanProperty	isBUVisible = new SimpleBooleanProperty(false);

	private static final String npffiComment = "NPFFI Comment";
	private static final String passiveNFFEComment = "Passive NFFR Comment";

	/**
	 * Shared by all instances and copied into the list view for individual accounts. The first six
	 * characters of each entry are the indicia code: "SEI201: Identification as US
	 * citizen".substring(0, 6) gives "SEI201", which getAccount passes to fromValue and setAccount
	 * matches with startsWith, so edits to the text must keep that prefix.
	 */
	private static final ObservableList<String> indiInci = FXCollections.observableArrayList(
			"SEI201: Identification as US citizen",
			"SEI202: Identification as US resident (including green card holders)",
			"SEI203: Indication of a US place of birth",
			"SEI204: Current US mailing or residence address",
			"SEI205: Current US telephone number",
			"SEI206: Standing instructions to transfer funds to an account maintained in the United States",
			"SEI207: Currently effective power of attorney granted to a person with a US address",
			"SEI208: Currently effective signatory authority granted to a person with a US address",
			"SEI209: \"In-care-of\" or \"hold mail\" address that is the sole address",
			"SEI210: Actual knowledge of the relationship manager",
			"SEI211: Any other indicia") ;
	/**
	 * Organisation counterpart of indiInci with the same six-character code prefix rule; isValid
	 * compares the entry "SEI307: Any other indicia" as a whole string, so that text must stay
	 * identical there.
	 */
	private static final ObservableList<String> orgaInci = FXCollections.observableArrayList(
			"SEI301: Incorporation under US law (specified US entity)",
			"SEI302: Place of incorporation in the US (specified US entity)",
			"SEI303: US address (specified US entity)",
			"SEI304: US court has authority and US person authorized to control substantial decision of the trust",
			"SEI305: US citizenship (controlling specified US person)",
			"SEI306: US residency (controlling specified US person)",
			"SEI307: Any other indicia") ;

	/**
	 * The comment field starts hidden and is only shown once the account-type listener sees SEI102
	 * or SEI103. fillAndBind runs before addListener, so setting the default INDIVIDUAL category
	 * does not fire the category handlers; setAccountCategoryType is then called directly to load
	 * the individual indicia list for that default.
	 */
	@Override
	public void initialize(final URL location, final ResourceBundle resources)
	{
		indiciaList_LV.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		comment_TF.setVisible(false);
		commentLabel.setVisible(false);

		fillAndBind();
		addListener();
		setAccountCategoryType();
	}

	/**
	 * Populates the combos and bindings once; no listeners exist yet when this runs, so none of
	 * these assignments raise update signals.
	 */
	private void fillAndBind()
	{
		isFinancialAccount_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
		isAggregatedAccounts_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
		isPreviouslyReportedAccount_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
		isMultipleSpecifiedUSPersons_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
		isConsentReceived_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
		isTINSpecifiedUSPersonAvailable_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
		isUSAccount_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));

		buLabel.visibleProperty().bind(isBUVisible);
		buTF.visibleProperty().bind(isBUVisible);

		acctCatTypeCombo.setItems(FXCollections.observableArrayList(AccountCategoryType.values()));
		acctCatTypeCombo.setValue(AccountCategoryType.INDIVIDUAL);
		// The account-type and pool-report combos are filled by the inherited helper rather than
		// from enum values, so their item sets are decided there.
		fatca2Helper.fillSEIAccountTypeCombox(acctHoldTypeCodeCombo);
		fatca2Helper.fillSEIPoolPartyTypeCombo(poolReportTypeCodeCombo);
		acctClassTypeCombo.setItems(FXCollections.observableArrayList(AccountClassificationType.values()));

		acctRleationship_TF.setTooltip(new Tooltip(
			"Using the information given under the element AccountRelationships, a link can be established to other \n" +
			"accounts/persons reported to the SEI based on the same disclosure order under the FATCA Agreement.\n\n" +
			"Rule: It is mandatory to fill in the element AccountRelationships for the following cases:\n" +
			" - a joint account with several specified US persons (full name(s) of the other specified US person(s));\n" +
			" - a passive NFFE with several controlling specified US persons who are not contained in the same AccountReport (full name(s) of the other controlling\n" +
			"   specified US person(s));\n" +
			" - if several accounts held by the same person that are reportable under the FATCA Agreement and that are not included in the same AccountReport are\n" +
			"   reported to the SEI (account number(s) of the other account(s)). This also includes accounts whose balances have been aggregated"));
	}

	/**
	 * Wires two kinds of handlers: ones that change which controls are visible, and ones that only
	 * raise the update signal. Each text field except buTF also runs the inherited length check
	 * with the same 256 limit that isValid applies.
	 */
	private void addListener()
	{
		// Uses the action event so that picking a category reloads the indicia list and resets the
		// account type.
		acctCatTypeCombo.setOnAction(event -> setAccountCategoryType());

		// Shows the comment field with a matching label only for SEI102 (passive NFFE label) and
		// SEI103 (NPFFI label); any other type or a cleared selection hides it. getAccount reads
		// the same field into a different element depending on this type.
		acctHoldTypeCodeCombo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
		{
			if (Objects.nonNull(newValue))
			{
				switch (newValue)
				{
					case SEI102 :
						commentLabel.setText(passiveNFFEComment);
						comment_TF.setVisible(true);
						commentLabel.setVisible(true);
						break;
					case SEI103 :
						commentLabel.setText(npffiComment);
						comment_TF.setVisible(true);
						commentLabel.setVisible(true);
						break;
					default :
						comment_TF.setVisible(false);
						commentLabel.setVisible(false);
						break;
				}
			}
			else
			{
				comment_TF.setVisible(false);
				commentLabel.setVisible(false);
			}
		});

		isFinancialAccount_CB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
		AccountNumber.textProperty().addListener((observable, oldValue, newValue) ->
		{
			validateLength(newValue, oldValue, AccountNumber, 256);
			handelUpdate();
		});
		acctHoldDcRefIDTF.textProperty().addListener((observable, oldValue, newValue) ->
		{
			validateLength(newValue, oldValue, acctHoldDcRefIDTF, 256);
			handelUpdate();
		});
		acctRleationship_TF.textProperty().addListener((observable, oldValue, newValue) ->
		{
			validateLength(newValue, oldValue, acctRleationship_TF, 256);
			handelUpdate();
		});
		acctDueDillegence_TF.textProperty().addListener((observable, oldValue, newValue) ->
		{
			validateLength(newValue, oldValue, acctDueDillegence_TF, 256);
			handelUpdate();
		});
		// Offers "Yes", "No" and "Partial:" as completions, the same choices named in isValid's
		// message for this field.
		TextFields.bindAutoCompletion(acctDueDillegence_TF,
				"Yes",
				"No",
				"Partial:");
		acctDefRegulation_TF.textProperty().addListener((observable, oldValue, newValue) ->
		{
			validateLength(newValue, oldValue, acctDefRegulation_TF, 256);
			handelUpdate();
		});
		commentUSIndic_TF.textProperty().addListener((observable, oldValue, newValue) ->
		{
			validateLength(newValue, oldValue, commentUSIndic_TF, 256);
			handelUpdate();
		});
		comment_TF.textProperty().addListener((observable, oldValue, newValue) ->
		{
			validateLength(newValue, oldValue, comment_TF, 256);
			handelUpdate();
		});
		buTF.textProperty().addListener((observable, oldValue, newValue) -> handelUpdate());

		// The selected index only changes for some multi-selection edits, so not every change to
		// the indicia selection is guaranteed to raise the update signal.
		indiciaList_LV.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
		acctCatTypeCombo.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
		acctClassTypeCombo.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
		acctHoldTypeCodeCombo.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
		poolReportTypeCodeCombo.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());

		isAggregatedAccounts_CB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
		isConsentReceived_CB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
		isFinancialAccount_CB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
		isMultipleSpecifiedUSPersons_CB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
		isPreviouslyReportedAccount_CB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
		isTINSpecifiedUSPersonAvailable_CB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
		isUSAccount_CB.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> handelUpdate());
	}

	/**
	 * Inverting instead of setting true guarantees the new value differs from the old one, so the
	 * property always fires a change notification.
	 */
	private void handelUpdate()
	{
		updateProperty.set(!updateProperty.get());
	}
	
	/**
	 * Reads the first account-holder DocRefID from the FATCA XML currently open in the SEI
	 * presenter. The field is only overwritten when that ID is non-empty and differs from the
	 * current text ignoring case, so reloading the same ID leaves the form untouched.
	 */
	@FXML
	private void handleDocRefIDLoad()
	{
		String fatcaDocRefID = fatca2Utils.extractFirstAccountHolderDocRefId(manager.getSEIPresenter().getCurrentFATCAXMLPath()); 
		if (fatcaDocRefID != null && !fatcaDocRefID.isEmpty() && !fatcaDocRefID.equalsIgnoreCase(acctHoldDcRefIDTF.getText()))
		{
			acctHoldDcRefIDTF.setText(fatcaDocRefID);
			handelUpdate();
		}
	}
	
	/**
	 * Generates a fresh DocRefID from the current GIIN and writes it into the DocRefID field; a
	 * null or empty result leaves the field as it was.
	 */
	@FXML
	private void handleNewDocRefID()
	{
		String giin = fatca2Utils.generateDocRefId(manager.getSEIPresenter().getCurrentGIIN());
		if (giin != null && !giin.isEmpty())
		{
			acctHoldDcRefIDTF.setText(giin);
			handelUpdate();
		}
	}
	
	
	/**
	 * Reloads the indicia list for the selected category and always clears the account-type
	 * selection. isNatural starts true, so when the selection is null or an unlisted category the
	 * list keeps its old items and the account-type combo and its label are hidden; only
	 * ORGANISATION shows them. Because the list is cleared and refilled, any indicia selection
	 * made before this call is lost.
	 */
	private void setAccountCategoryType()
	{
		AccountCategoryType selecta = acctCatTypeCombo.getSelectionModel().getSelectedItem();
		boolean	isNatural = true;
		if (Objects.nonNull(selecta))
		{
			switch (selecta)
			{
				case INDIVIDUAL :
					indiciaList_LV.getItems().clear();
					indiciaList_LV.getItems().addAll(indiInci);
					break;
				case ORGANISATION:
					indiciaList_LV.getItems().clear();
					indiciaList_LV.getItems().addAll(orgaInci);
					isNatural = false;
					break;
				default :
					break;
			}
		}
		acctHoldTypeCodeCombo.getSelectionModel().clearSelection();
		acctHoldTypeCodeLabel.setVisible(!isNatural);
		acctHoldTypeCodeCombo.setVisible(!isNatural);
	}



	/**
	 * Clears first so fields that the new account leaves empty do not keep values from the
	 * previously shown account; a null account just leaves the form cleared.
	 */
	public void setData(AccountType acc)
	{
		clearForm();
		setAccount(acc);
	}

	private void setAccount(AccountType acc)
	{
		if (Objects.nonNull(acc))
		{
			setTextInputControlSave(acc.getAccountNumber(), AccountNumber);
			setTextInputControlSave(acc.getAccountRelationships(), acctRleationship_TF);
			setTextInputControlSave(acc.getDefinitionRegulationsElected(), acctDefRegulation_TF);
			// setTextInputControlSave is inherited; each text value goes through it instead of
			// calling setText directly.
			setTextInputControlSave(acc.getDocRefID(), acctHoldDcRefIDTF);
			setTextInputControlSave(acc.getDueDilligenceRegulationsElected(), acctDueDillegence_TF);

			// setValue is used for the yes/no combos, while the enum combos below use select; both
			// leave the combo empty when the account value is null.
			isAggregatedAccounts_CB.setValue(acc.getAggregatedAccounts());
			isConsentReceived_CB.setValue(acc.getConsentReceived());
			isFinancialAccount_CB.setValue(acc.getFATCAFinancialAccount());
			isMultipleSpecifiedUSPersons_CB.setValue(acc.getMultipleSpecifiedUSPersons());
			isPreviouslyReportedAccount_CB.setValue(acc.getPreviouslyReportedAccount());
			isTINSpecifiedUSPersonAvailable_CB.setValue(acc.getTINSpecifiedUSPersonAvailable());
			isUSAccount_CB.setValue(acc.getUSAccount());

			poolReportTypeCodeCombo.getSelectionModel().select(acc.getAccountPoolReportType());
			acctClassTypeCombo.getSelectionModel().select(acc.getAccountClassification());
			buTF.setText(acc.getAddOns().getBuIdForELAR());
			// The order matters: the category is selected first, then setAccountCategoryType loads
			// the matching indicia list and clears the account type. Indicia and the account type
			// can only be selected after that call, or the clearing would wipe them.
			AccountCategoryType cat = acc.getAccountCategory();
			acctCatTypeCombo.getSelectionModel().select(cat);
			setAccountCategoryType();
			if (Objects.nonNull(cat))
			{
				switch (cat)
				{
					case INDIVIDUAL :
						List<IndividualAccountUSIndiciaType> list = acc.getIndividualAccountUSIndicia();
						if (Objects.nonNull(list) &&
							!list.isEmpty())
						{
							// Each stored indicia is matched to list positions by its code prefix.
							// For example a value of "SEI203" matches the third entry, so index 2
							// is selected; selections add up because the list is in MULTIPLE mode.
							for (IndividualAccountUSIndiciaType individualAccountUSIndiciaType : list)
							{
								int idx = 0;
								for (String string : indiInci)
								{
									if (string.startsWith(individualAccountUSIndiciaType.value()))
									{
										indiciaList_LV.getSelectionModel().select(idx);
									}
									idx++;
								}
							}
						}
						setTextInputControlSave(acc.getIndividualAccountUSIndiciaComments(), commentUSIndic_TF);
						break;
					case ORGANISATION :
						AccountTypeType type = acc.getAccountType();
						// Selected here, after setAccountCategoryType has cleared the combo, and
						// this also triggers the listener that reveals the comment field for
						// SEI102 and SEI103.
						acctHoldTypeCodeCombo.getSelectionModel().select(type);
						if (Objects.nonNull(type))
						{
							switch (type)
							{
								case SEI102 :
									// The same comment field holds either the passive NFFE or the
									// NPFFI comment, chosen by the account type, mirroring
									// getAccount.
									setTextInputControlSave(acc.getCommentsPassiveNFFE(), comment_TF);
									break;
								case SEI103 :
									setTextInputControlSave(acc.getCommentsNPFFI(), comment_TF);
									break;
								default :
									break;
							}
						}
						List<OrganisationAccountUSIndiciaType> listO = acc.getOrganisationAccountUSIndicia();
						if (Objects.nonNull(listO) &&
							!listO.isEmpty())
						{
							for (OrganisationAccountUSIndiciaType OrganisationAccountUSIndiciaType1 : listO)
							{
								int idx = 0;
								for (String string : orgaInci)
								{
									if (string.startsWith(OrganisationAccountUSIndiciaType1.value()))
									{
										indiciaList_LV.getSelectionModel().select(idx);
									}
									idx++;
								}
							}
						}
						setTextInputControlSave(acc.getOrganisationAccountUSIndiciaComments(), commentUSIndic_TF);
						break;
					default :
						break;
				}
			}
		}
	}

	/**
	 * Always builds a new AccountType from the controls and never checks them; callers are
	 * expected to run isValid first. Category-specific data is only copied for the category
	 * currently selected, so indicia or comments left over from the other category are not
	 * written.
	 */
	public AccountType getAccount()
	{
		ObjectFactory obj = new ObjectFactory();
		AccountType acc = obj.createAccountType();

		acc.setAccountCategory(acctCatTypeCombo.getValue());
		acc.setAccountClassification(acctClassTypeCombo.getValue());
		acc.setAccountNumber(AccountNumber.getText());
		acc.setAccountPoolReportType(poolReportTypeCodeCombo.getValue());
		// Only some text fields pass through convertZeroLengthToNull; the others, such as the
		// account number and DocRefID, are copied with their text as it stands.
		acc.setAccountRelationships(BaseUtils.convertZeroLengthToNull(acctRleationship_TF.getText()));
		acc.setAggregatedAccounts(isAggregatedAccounts_CB.getValue());

		AccountCategoryType cat = acctCatTypeCombo.getValue();
		if (Objects.nonNull(cat))
		{
			switch (cat)
			{
				case INDIVIDUAL :
					// Reads the selected entries and maps each back to its enum through the
					// six-character code prefix described at indiInci, e.g. "SEI205: Current US
					// telephone number" becomes fromValue("SEI205").
					ObservableList<String> incis = indiciaList_LV.getSelectionModel().getSelectedItems();
					for (String string : incis)
					{
						// the first six characters of a list entry hold the indicia code
						IndividualAccountUSIndiciaType inc = IndividualAccountUSIndiciaType.fromValue(string.substring(0, 6));
						acc.getIndividualAccountUSIndicia().add(inc);
					}
					acc.setIndividualAccountUSIndiciaComments(BaseUtils.convertZeroLengthToNull(commentUSIndic_TF.getText()));
					break;
				case ORGANISATION :
					// The comment field's text goes into CommentsPassiveNFFE for SEI102 and
					// CommentsNPFFI for SEI103; for other types or no type it is not copied at
					// all.
					AccountTypeType type = acctHoldTypeCodeCombo.getValue();
					acc.setAccountType(type);
					if (Objects.nonNull(type))
					{
						switch (type)
						{
							case SEI102 :
								acc.setCommentsPassiveNFFE(BaseUtils.convertZeroLengthToNull(comment_TF.getText()));
								break;
							case SEI103 :
								acc.setCommentsNPFFI(BaseUtils.convertZeroLengthToNull(comment_TF.getText()));
								break;
							default :
								break;
						}
					}
					ObservableList<String> oncis = indiciaList_LV.getSelectionModel().getSelectedItems();
					for (String string : oncis)
					{
						OrganisationAccountUSIndiciaType inc = OrganisationAccountUSIndiciaType.fromValue(string.substring(0, 6));
						acc.getOrganisationAccountUSIndicia().add(inc);
					}
					acc.setOrganisationAccountUSIndiciaComments(BaseUtils.convertZeroLengthToNull(commentUSIndic_TF.getText()));
					break;
				default :
					break;
			}
		}
		acc.setConsentReceived(isConsentReceived_CB.getValue());
		acc.setDefinitionRegulationsElected(acctDefRegulation_TF.getText());
		acc.setDocRefID(acctHoldDcRefIDTF.getText());
		acc.setDueDilligenceRegulationsElected(acctDueDillegence_TF.getText());
		acc.setFATCAFinancialAccount(isFinancialAccount_CB.getValue());
		acc.setMultipleSpecifiedUSPersons(isMultipleSpecifiedUSPersons_CB.getValue());
		acc.setPreviouslyReportedAccount(isPreviouslyReportedAccount_CB.getValue());
		acc.setTINSpecifiedUSPersonAvailable(isTINSpecifiedUSPersonAvailable_CB.getValue());
		acc.setUSAccount(isUSAccount_CB.getValue());
		// Writes into the add-ons object that the newly created account returns, setting the BU id
		// even when the BU field is hidden.
		acc.getAddOns().setBuIdForELAR(buTF.getText());
		return acc;
	}

	/**
	 * Empty override, so calls from the base presenter have no effect on this form.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator)
	{
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler)
	{
	}

	/**
	 * Uses the inherited clearing helpers for text fields, text areas and combos, then clears the
	 * indicia selection separately because the list view is not one of those control types.
	 */
	@Override
	public void clearForm()
	{
		clearTextFields();
		clearTextAreas();
		clearComboBoxEntries();
		clearComboBoxEntries();
		indiciaList_LV.getSelectionModel().clearSelection();
	}

	/**
	 * Counts the form as filled when any text field has content, the category combo has a
	 * selection, or at least one indicia entry is selected.
	 */
	@Override
	public boolean containsData()
	{
		return atLeastOneTextFieldContainsData() ||
				atLeastOneComboBoxIsSelected(acctCatTypeCombo) ||
				indiciaList_LV.getSelectionModel().getSelectedIndex() >= 0 ||
				!isNullOrEmpty(commentUSIndic_TF);
	}

	/**
	 * When errors is null a local list is used, so the result is still correct but the messages
	 * are discarded. The size is recorded before checking, so entries already in the caller's list
	 * do not count; the method returns true only when no message was added.
	 */
	@Override
	public boolean isValid(List<String> errors)
	{
		if (Objects.isNull(errors))
			errors = new ArrayList<>();

		int noOfInititalErrors = errors.size();

		if (isNullOrEmptyOrLengthExceeded(AccountNumber, 256))
		{
			errors.add("The AccountNumber used in the FATCA-XML that is to be sent to the SEI must be entered or value is to long (max 256 char)");
		}
		if (isNullOrEmptyOrLengthExceeded(acctHoldDcRefIDTF, 256))
		{
			errors.add("The DocRefID used in the FATCA-XML that is to be sent to the SEI must be entered or value is to long (max 256 char)");
		}
		if (poolReportTypeCodeCombo.getSelectionModel().getSelectedIndex() < 0)
		{
			errors.add("No account pool report type is not selected.");
		}
		if (isAggregatedAccounts_CB.getSelectionModel().getSelectedIndex() < 0)
		{
			errors.add("Aggregated account value is not selected.");
		}
		if (isPreviouslyReportedAccount_CB.getSelectionModel().getSelectedIndex() < 0)
		{
			errors.add("Previously Reported value is not selected.");
		}
		if (isMultipleSpecifiedUSPersons_CB.getSelectionModel().getSelectedIndex() < 0)
		{
			errors.add("Multiple Specified US Persons value is not selected.");
		}
		if (isFinancialAccount_CB.getSelectionModel().getSelectedIndex() < 0)
		{
			errors.add("FATCA Financial Account value is not selected.");
		}
		if (acctCatTypeCombo.getSelectionModel().getSelectedIndex() < 0)
		{
			errors.add("Account Category is not selected.");
		}
		if (acctClassTypeCombo.getSelectionModel().getSelectedIndex() < 0)
		{
			errors.add("Account Classification is not selected.");
		}
		// The account type is required only for organisations, matching setAccountCategoryType,
		// which shows that combo only in that case.
		if (AccountCategoryType.ORGANISATION.equals(acctCatTypeCombo.getSelectionModel().getSelectedItem()) &&
			acctHoldTypeCodeCombo.getSelectionModel().getSelectedIndex() < 0)
		{
			errors.add("Account Type is not selected.");
		}
		if (isConsentReceived_CB.getSelectionModel().getSelectedIndex() < 0)
		{
			errors.add("Consent Received value is not selected.");
		}
		if (isTINSpecifiedUSPersonAvailable_CB.getSelectionModel().getSelectedIndex() < 0)
		{
			errors.add("TIN available value is not selected.");
		}
		if (isNullOrEmptyOrLengthExceeded(acctDueDillegence_TF, 256))
		{
			errors.add("DueDiligenceRegulationsElected must be entered {Yes, No, Partial: <Explanation>} or value is to long (max 256 char)");
		}
		if (isNullOrEmptyOrLengthExceeded(acctDefRegulation_TF, 256))
		{
			errors.add("DefinitionRegulationsElected must be entered or value is to long (max 256 char)");
		}
		if (isUSAccount_CB.getSelectionModel().getSelectedIndex() < 0)
		{
			errors.add("US Account value is not selected.");
		}
		// Indicia are only required when the account is marked as a US account. Choosing the "any
		// other indicia" entry further requires a comment of at most 256 characters; the check
		// compares the full entry text, so it relies on the exact string in indiInci.
		if (AccountCategoryType.INDIVIDUAL.equals(acctCatTypeCombo.getSelectionModel().getSelectedItem()) &&
			YesNoType.YES.equals(isUSAccount_CB.getValue()))
		{
			if (indiciaList_LV.getSelectionModel().isEmpty())
			{
				errors.add("It is mandatory to fill in the element IndividualAccountUSIndicia if the value \"Individual\" was entered in the element AccountCategory and the value \"Yes\" was entered in the element USAccount."); 
			}
			if (indiciaList_LV.getSelectionModel().getSelectedItems().contains("SEI211: Any other indicia") &&
				isNullOrEmptyOrLengthExceeded(commentUSIndic_TF, 256))
			{
				errors.add("It is mandatory to fill in the element IndividualAccountUSIndiciaComments if the value \"Individual\" was entered in the element AccountCategory, the value \"Yes\" was entered in the element USAccount and \"Any other indicia\" was entered under the element IndividualAccountUSIndicia");
			}
		}
		// Organisation counterpart of the previous rule, keyed on the entry "SEI307: Any other
		// indicia" from orgaInci.
		if (AccountCategoryType.ORGANISATION.equals(acctCatTypeCombo.getSelectionModel().getSelectedItem()) &&
			YesNoType.YES.equals(isUSAccount_CB.getValue()))
		{
			if (indiciaList_LV.getSelectionModel().isEmpty())
			{
				errors.add("It is mandatory to fill in the element OrganisationAccountUSIndicia if the value \"Individual\" was entered in the element AccountCategory and the value \"Yes\" was entered in the element USAccount."); 
			}
			if (indiciaList_LV.getSelectionModel().getSelectedItems().contains("SEI307: Any other indicia") &&
				isNullOrEmptyOrLengthExceeded(commentUSIndic_TF, 256))
			{
				errors.add("It is mandatory to fill in the element IndividualAccountUSIndiciaComments if the value \"Individual\" was entered in the element AccountCategory, the value \"Yes\" was entered in the element USAccount and \"Any other indicia\" was entered under the element IndividualAccountUSIndicia");
			}
		}
		// Only SEI102 makes the comment mandatory here; an SEI103 comment is written by getAccount
		// but not required by these checks.
		if (AccountCategoryType.ORGANISATION.equals(acctCatTypeCombo.getSelectionModel().getSelectedItem()) &&
			AccountTypeType.SEI102.equals(acctHoldTypeCodeCombo.getSelectionModel().getSelectedItem()) &&
			isNullOrEmptyOrLengthExceeded(comment_TF, 256))
		{
			errors.add("It is mandatory to fill in the element CommentsPassiveNFFE if the value \"Account of passive NFFE with specified US person as controlling person\" was entered in the element AccountType or max value (256 chars) exceeded.");
		}

		boolean noError = errors.size() == noOfInititalErrors;

		return noError;
	}

	/**
	 * Reports whether the BU label and field are currently set to be shown.
	 */
	public boolean isBUVisible()
	{
		return isBUVisible.get();
	}

	/**
	 * Changing this updates the visibility of buLabel and buTF through the bindings made in
	 * fillAndBind.
	 */
	public void setBUVisible(boolean bUVisible)
	{
		this.isBUVisible.set(bUVisible);
	}
}
