/*
 * Moves the Curacao validation view to the place a finding refers to. jumpTo picks the case from
 * the finding kind: message-level kinds open the general tab, and organisation, nil-report and
 * account kinds look up a row in their FindingRows table. It then selects the matching tab and
 * row. It returns true only when a row was found and both the tab and the row selection succeeded.
 * nameOf gives a display name for organisation subjects only.
 */
package ch.section11.tr.presentation.cw.cwcrs;

import ch.section11.tr.Manager;
import ch.section11.tr.cw.t.CorrectableAccountReportType;
import ch.section11.tr.cw.t.CorrectableNilReportType;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocSpecType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.presentation.AbstractFindingNavigator;
import ch.section11.tr.presentation.FindingRows;
import ch.section11.tr.presentation.TableRows;

import java.util.Objects;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

public final class CwFindingNavigator extends AbstractFindingNavigator {

	public static final String TITLE = "Curacao Validation";

	private final Tab generalTab;
	private final Tab organisationTab;
	private final Tab accountTab;
	private final Tab nilTab;
	private final FindingRows<CorrectableOrganisationPartyType> organisations;
	private final FindingRows<CorrectableAccountReportType> accounts;
	private final FindingRows<CorrectableNilReportType> nils;

	public CwFindingNavigator(final Manager manager, final TabPane tabPane,
			final Tab generalTab,
			final Tab organisationTab,
			final Tab accountTab,
			final Tab nilTab,
			final FindingRows<CorrectableOrganisationPartyType> organisations,
			final FindingRows<CorrectableAccountReportType> accounts,
			final FindingRows<CorrectableNilReportType> nils) {
		super(manager, tabPane);
		this.generalTab = generalTab;
		this.organisationTab = organisationTab;
		this.accountTab = accountTab;
		this.nilTab = nilTab;
		this.organisations = organisations;
		this.accounts = accounts;
		this.nils = nils;
	}

	@Override
	protected String title() {
		return TITLE;
	}

	@Override
	protected boolean jumpTo(final FindingLocation location) {
		final FindingKind kind = location.getKind();
		final Object subject = location.getSubject();
		switch (kind) {
		case MESSAGE:
		case MESSAGE_SPEC:
			return selectTab(generalTab);
		case REPORTING_FI:
		case REPORTING_GROUP:
		// REPORTING_FI, REPORTING_GROUP and SPONSOR findings all map to the organisation table.
		case SPONSOR: {
			// A reporting group finding is matched via its reporting FI's document reference.
			final String docRefId = kind == FindingKind.REPORTING_GROUP
					? location.getReportingFiDocRefId() : location.getDocRefId();
			// The last argument is a non-sponsor predicate only when both subject and docRefId are
			// null, and null otherwise. For example, a finding with no subject and no reference
			// lands on the first suitable non-sponsor organisation.
			final CorrectableOrganisationPartyType organisation = TableRows.find(
					organisations.getFindingRows(), subject,
					o -> Objects.nonNull(subject) && o.equals(subject),
					o -> sameText(docRefId, docRefIdOf(o.getDocSpec())),
					// Without subject and reference, fall back to a non-sponsor row.
					Objects.isNull(subject) && Objects.isNull(docRefId)
							? (o -> !CorrectOrgaTypeEnum.SPONSOR.equals(o.getInternalType())) : null);
			// The chain stops at the first failure, so the tab is not changed when no organisation
			// matches.
			return Objects.nonNull(organisation) && selectTab(organisationTab)
					&& organisations.selectFindingRow(organisation);
		}
		case NIL_REPORT: {
			final CorrectableNilReportType nil = TableRows.find(nils.getFindingRows(), subject,
					n -> sameText(location.getDocRefId(), docRefIdOf(n.getDocSpec())));
			return Objects.nonNull(nil) && selectTab(nilTab) && nils.selectFindingRow(nil);
		}
		default:
			// Kinds with no case of their own and no account link return false without touching
			// any tab.
			if (!kind.belongsToAccount()) {
				return false;
			}
			// The first predicate matches on both the reference and the account number. The second
			// matches on account number alone, and rows with no account number never satisfy it.
			final CorrectableAccountReportType account = TableRows.find(accounts.getFindingRows(),
					subject, a -> sameDocRefIdSameAccount(location.getDocRefId(),
							location.getAccountNumber(), docRefIdOf(a.getDocSpec()),
							Objects.isNull(a.getAccountNumber()) ? null
									: a.getAccountNumber().getValue()),
					a -> Objects.nonNull(a.getAccountNumber())
							&& sameText(location.getAccountNumber(),
									a.getAccountNumber().getValue()));
			if (Objects.nonNull(account) && selectTab(accountTab)
					&& accounts.selectFindingRow(account)) {
				// Payment findings also point at their entry within the account row.
				if (kind == FindingKind.PAYMENT) {
					// For a payment, the finding's index picks which entry inside the selected
					// account row is shown.
					accounts.showFindingEntry(kind, location.getIndex());
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * A missing DocSpec gives a null reference, which sameText then compares instead of failing.
	 */
	private static String docRefIdOf(final DocSpecType spec) {
		return Objects.isNull(spec) ? null : spec.getDocRefId();
	}

	@Override
	protected String nameOf(final Object subject) {
		// Returns the first name whose value is not blank after trimming, for example "Alpha" from
		// the names [null, "  ", "Alpha"]. The value is returned untrimmed. Other subject types,
		// or an organisation without such a name, give null.
		if (subject instanceof CorrectableOrganisationPartyType) {
			for (final NameOrganisationType name : ((CorrectableOrganisationPartyType) subject)
					.getName()) {
				if (Objects.nonNull(name) && Objects.nonNull(name.getValue())
						&& !name.getValue().trim().isEmpty()) {
					return name.getValue();
				}
			}
		}
		return null;
	}
}
