package ch.section11.tr.presentation.crs;

import ch.section11.tr.Manager;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.presentation.AbstractFindingNavigator;
import ch.section11.tr.presentation.TableRows;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportPresenter;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiPresenter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * The CRS implementation of {@link AbstractFindingNavigator}: selects the CRS tab and the reporting FI
 * or account row a finding refers to.
 */
public final class CrsFindingNavigator extends AbstractFindingNavigator {

    public static final String TITLE = "CRS Validation";

    /**
     * Every title the CRS findings are shown under, including the export precheck's — see
     * {@link CrsExportPrecheck}.
     */
    static final String[] REPORT_TITLES = { TITLE, CrsExportPrecheck.TITLE, "Austria CRS Validation" };

    private final Tab generalTab;
    private final Tab reportingFiTab;
    private final Tab accountTab;
    private final CrsReportingFiPresenter reportingFis;
    private final CrsAccountReportPresenter accounts;
    /**
     * Keys compare by reference, so two copies with equal values still map to their own live rows.
     */
    private final Map<Object, Object> copies = new IdentityHashMap<>();
    private final String title;
    private final List<Predicate<FindingLocation>> extraTargets = new ArrayList<>();

    public CrsFindingNavigator(Manager manager, TabPane tabPane, Tab generalTab, Tab reportingFiTab,
                               Tab accountTab, CrsReportingFiPresenter reportingFis,
                               CrsAccountReportPresenter accounts) {
        this(manager, TITLE, tabPane, generalTab, reportingFiTab, accountTab, reportingFis, accounts);
    }

    public CrsFindingNavigator(Manager manager, String title, TabPane tabPane, Tab generalTab, Tab reportingFiTab,
                               Tab accountTab, CrsReportingFiPresenter reportingFis,
                               CrsAccountReportPresenter accounts) {
        super(manager, tabPane);
        this.title = title;
        this.generalTab = generalTab;
        this.reportingFiTab = reportingFiTab;
        this.accountTab = accountTab;
        this.reportingFis = reportingFis;
        this.accounts = accounts;
    }

    @Override
    protected String title() {
        return title;
    }

    /**
     * Adds an additional navigation target, tried before the built-in ones. When it answers true for a
     * {@link FindingLocation}, navigation stops.
     *
     * @param target the predicate deciding whether the given location was handled by this target
     * @return this navigator
     */
    public CrsFindingNavigator withTarget(Predicate<FindingLocation> target) {
        if (Objects.nonNull(target)) {
            extraTargets.add(target);
        }
        return this;
    }

    /**
     * Runs a build while the account presenter records the copies it makes, so findings on those copies
     * can be mapped back to the live rows. Always stops recording when done, even when the build throws.
     *
     * @param build the build to run
     * @return whatever the build returns
     */
    public <T> T record(Supplier<T> build) {
        // Cleared first so that mappings from an earlier build cannot resolve findings of this
        // one.
        copies.clear();
        accounts.recordCopies(copies);
        try {
            return build.get();
        } finally {
            accounts.recordCopies(null);
        }
    }

    @Override
    protected boolean jumpTo(FindingLocation location) {
        // Extra targets run in the order they were added, and the first that handles the location
        // wins.
        for (Predicate<FindingLocation> target : extraTargets) {
            if (target.test(location)) {
                return true;
            }
        }
        final FindingKind kind = location.getKind();
        switch (kind) {
            case MESSAGE:
            case MESSAGE_SPEC:
                return selectTab(generalTab);

            case REPORTING_FI:
            case REPORTING_GROUP:
            case SPONSOR:
            case INTERMEDIARY:
            case POOL_REPORT:
                final CorrectableOrganisationPartyType fi = findReportingFi(location);
                // The tab is only selected once a matching row was found. The row is only selected
                // if the tab switch succeeded.
                return Objects.nonNull(fi)
                        && selectTab(reportingFiTab)
                        && reportingFis.selectFindingRow(fi);

            default:
                // Kinds that are neither handled above nor belong to an account are not navigable.
                if (!kind.belongsToAccount()) {
                    return false;
                }
                final CorrectableAccountReportType account = findAccount(location);
                if (Objects.nonNull(account)
                        && selectTab(accountTab)
                        && accounts.selectFindingRow(account)) {
                    // Only these kinds carry an index into a sub-entry of the account.
                    if (kind == FindingKind.CONTROLLING_PERSON || kind == FindingKind.PAYMENT) {
                        accounts.showFindingEntry(kind, location.getIndex());
                    }
                    return true;
                }
                return false;
        }
    }

    /**
     * Finds the reporting FI row a finding refers to, by its recorded subject or DocRefID.
     */
    private CorrectableOrganisationPartyType findReportingFi(FindingLocation location) {
        // The location describes the FI row itself only for REPORTING_FI, or for REPORTING_GROUP
        // with a recorded subject. Only then is its subject looked up.
        final boolean own = location.getKind() == FindingKind.REPORTING_FI
                || (location.getKind() == FindingKind.REPORTING_GROUP && Objects.nonNull(location.getSubject()));
        final Object item = own ? liveOf(copies, location.getSubject()) : null;
        // Prefer the reporting FI's DocRefID; the location's own DocRefID only applies to the FI itself.
        final String docRefId = Objects.nonNull(location.getReportingFiDocRefId())
                ? location.getReportingFiDocRefId()
                : own ? location.getDocRefId() : null;

        return TableRows.find(reportingFis.getFindingRows(), item,
                fi -> Objects.nonNull(fi.getDocSpec()) && sameText(docRefId, fi.getDocSpec().getDocRefId()),
                // Without an own subject or a DocRefID, any row is accepted.
                (!own && !Objects.nonNull(docRefId)) ? fi -> true : null);
    }

    /**
     * Finds the account a finding refers to, by its recorded subject, DocRefID or account number.
     */
    private CorrectableAccountReportType findAccount(FindingLocation location) {
        final Object item = liveOf(copies, location.getSubject());
        return TableRows.find(accounts.getFindingRows(), item,
                a -> Objects.nonNull(a.getDocSpec()) && sameDocRefIdSameAccount(location.getDocRefId(),
                        location.getAccountNumber(),
                        a.getDocSpec().getDocRefId(),
                        Objects.isNull(a.getAccountNumber()) ? null : a.getAccountNumber().getValue()),
                a -> Objects.nonNull(a.getAccountNumber())
                        && sameText(location.getAccountNumber(), a.getAccountNumber().getValue()));
    }

    @Override
    protected String nameOf(Object subject) {
        // The first non-blank name is returned as stored, untrimmed. Any other subject type has no
        // name here.
        if (subject instanceof CorrectableOrganisationPartyType) {
            for (NameOrganisationType name : ((CorrectableOrganisationPartyType) subject).getName()) {
                if (Objects.nonNull(name) && Objects.nonNull(name.getValue())
                        && !name.getValue().trim().isEmpty()) {
                    return name.getValue();
                }
            }
        }
        return null;
    }
}
