package ch.section11.tr.presentation;

import ch.section11.tr.Manager;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;

import java.util.Objects;
import java.util.function.Function;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * Navigator over an account list. Message level findings open the general tab; account level
 * findings select the account in the accounts table, found via {@link TableRows#find}, and then
 * open the entry via {@link FindingRows#showFindingEntry}. Findings on the account report or the
 * account holder only select the account.
 */
public class AccountListFindingNavigator<T> extends AbstractFindingNavigator {

	private final String title;
	private final Tab generalTab;
	private final Tab accountTab;
	private final FindingRows<T> accounts;
	private final Function<T, String> docRefIdOf;
	private final Function<T, String> accountNumberOf;

	public AccountListFindingNavigator(Manager manager, String title, TabPane tabPane, Tab generalTab, Tab accountTab,
			FindingRows<T> accounts, Function<T, String> docRefIdOf, Function<T, String> accountNumberOf) {
		super(manager, tabPane);
		this.title = title;
		this.generalTab = generalTab;
		this.accountTab = accountTab;
		this.accounts = accounts;
		this.docRefIdOf = docRefIdOf;
		this.accountNumberOf = accountNumberOf;
	}

	@Override
	protected String title() {
		return title;
	}

	@Override
	protected String nameOf(Object subject) {
		// Account lists resolve no organisation names, so describe keeps the plain locator text.
		return null;
	}

	@Override
	protected boolean jumpTo(FindingLocation location) {
		FindingKind kind = location.getKind();
		if (kind == FindingKind.MESSAGE || kind == FindingKind.MESSAGE_SPEC)
			return selectTab(generalTab);
		// Findings that belong neither to the message nor to an account are not navigable and lead
		// to the "not found" notification.
		if (!kind.belongsToAccount())
			return false;
		// The second matcher uses only the account number, with no DocRefID.
		T account = TableRows.find(accounts.getFindingRows(), location.getSubject(),
				a -> sameDocRefIdSameAccount(location.getDocRefId(), location.getAccountNumber(), docRefIdOf.apply(a), accountNumberOf.apply(a)),
				a -> sameText(location.getAccountNumber(), accountNumberOf.apply(a)));
		// Short-circuit order: the accounts tab is selected before the row, and a failed tab
		// selection leaves the row unselected.
		if (Objects.isNull(account) || !selectTab(accountTab) || !accounts.selectFindingRow(account))
			return false;
		// Findings on the account report or the holder stop at the selected account; other kinds
		// also open the entry at the location's index.
		if (kind != FindingKind.ACCOUNT_REPORT && kind != FindingKind.ACCOUNT_HOLDER)
			accounts.showFindingEntry(kind, location.getIndex());
		return true;
	}

}
