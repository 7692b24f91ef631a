/*
 * Moves the FATCA editor to the place a validation finding refers to: jumpTo chooses one of five
 * tabs from the finding's kind, finds the matching row in that tab's presenter, and selects the
 * tab and then the row. Organisation, pool, nil and account rows are matched against the finding's
 * subject first, then by DocRefId and, for accounts, by account number. The base class receives
 * the manager and tab pane and calls title, jumpTo and nameOf; nameOf gives an organisation's
 * first non-blank name.
 */
package ch.section11.tr.presentation.form8966;

import ch.section11.tr.Manager;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.presentation.AbstractFindingNavigator;
import ch.section11.tr.presentation.TableRows;
import ch.section11.tr.presentation.accountreport.AccountReportPresenter;
import ch.section11.tr.presentation.fatcarepfi.FatcaRepFiPresenter;
import ch.section11.tr.presentation.nilreport.NilReportPresenter;
import ch.section11.tr.presentation.poolreport.PoolReportPresenter;

import java.util.Objects;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * "Jump to finding": selects the tab that shows a finding and the matching row of that tab's
 * table.
 */
public final class FatcaFindingNavigator extends AbstractFindingNavigator
{
    public static final String TITLE = "FATCA Validation";

    /**
     * Tabs and presenters are supplied by the caller; each presenter provides the rows to search
     * and selects the row found.
     */
    private final Tab generalTab, organisationTab, accountTab, poolTab, nilTab;
    private final FatcaRepFiPresenter organisations;
    private final AccountReportPresenter accounts;
    private final PoolReportPresenter pools;
    private final NilReportPresenter nils;

    public FatcaFindingNavigator( Manager manager, TabPane tabPane,
                                  Tab generalTab, Tab organisationTab, Tab accountTab, Tab poolTab, Tab nilTab,
                                  FatcaRepFiPresenter organisations, AccountReportPresenter accounts,
                                  PoolReportPresenter pools, NilReportPresenter nils )
    {
        super( manager, tabPane );
        this.generalTab = generalTab;
        this.organisationTab = organisationTab;
        this.accountTab = accountTab;
        this.poolTab = poolTab;
        this.nilTab = nilTab;
        this.organisations = organisations;
        this.accounts = accounts;
        this.pools = pools;
        this.nils = nils;
    }

    @Override
    protected String title()
    {
        return TITLE;
    }

    /**
     * Returns true only when a row is found and both the tab and the row selection succeed;
     * message-level kinds only select the general tab.
     */
    @Override
    protected boolean jumpTo( FindingLocation location )
    {
        FindingKind kind = location.getKind();
        Object subject = location.getSubject();
        switch ( kind )
        {
            case MESSAGE:
            case MESSAGE_SPEC:
                return selectTab( generalTab );
            case REPORTING_FI:
            case REPORTING_GROUP:
            case SPONSOR:
            case INTERMEDIARY:
            {
                Object copy = subject;
                // A reporting group finding is located by its reporting FI's DocRefId; the other
                // organisation kinds use their own DocRefId.
                String docRefId = kind == FindingKind.REPORTING_GROUP
                        ? location.getReportingFiDocRefId() : location.getDocRefId();
                // The matchers are equality with the subject, equal DocRefId, and, only when both
                // subject and DocRefId are null, the row whose internal type is REPORTING_FI;
                // otherwise null is passed as the last matcher.
                CorrectableReportOrganisationType organisation = TableRows.find(
                        organisations.getFindingRows(), copy,
                        row -> Objects.nonNull( copy ) && row.equals( copy ),
                        row -> sameText( docRefId, docRefIdOf( row.getDocSpec() ) ),
                        // Without subject and docRefId, fall back to the reporting FI row.
                        ( Objects.isNull( copy ) && Objects.isNull( docRefId ) )
                            ? ( row -> CorrectOrgaTypeEnum.REPORTING_FI.equals( row.getInternalType() ) )
                            : null );
                // Short-circuiting means the tab changes only when a row was found, and the row is
                // selected only after the tab selection succeeded.
                return Objects.nonNull( organisation )
                        && selectTab( organisationTab ) && organisations.selectFindingRow( organisation );
            }
            case POOL_REPORT:
            {
                // Pool rows are matched by the subject, or else by the DocRefId alone.
                CorrectablePoolReportType pool = TableRows.find( pools.getFindingRows(), subject,
                        row -> sameText( location.getDocRefId(), docRefIdOf( row.getDocSpec() ) ) );
                return Objects.nonNull( pool )
                        && selectTab( poolTab ) && pools.selectFindingRow( pool );
            }
            case NIL_REPORT:
            {
                // Nil rows use the same DocRefId matching as pool rows.
                CorrectableNilReportType nil = TableRows.find( nils.getFindingRows(), subject,
                        row -> sameText( location.getDocRefId(), docRefIdOf( row.getDocSpec() ) ) );
                return Objects.nonNull( nil )
                        && selectTab( nilTab ) && nils.selectFindingRow( nil );
            }
            default:
                break;
        }

        // Kinds not handled above that are not account kinds cannot be located.
        if ( !kind.belongsToAccount() )
            return false;

        // Match by row identity, then docRefId plus account number, then the account number alone.
        CorrectableAccountReportType account = TableRows.find( accounts.getFindingRows(), subject,
                row -> sameDocRefIdSameAccount( location.getDocRefId(), location.getAccountNumber(),
                        docRefIdOf( row.getDocSpec() ), Objects.isNull( row.getAccountNumber() )
                                ? null : row.getAccountNumber().getValue() ),
                row -> Objects.nonNull( row.getAccountNumber() )
                        && sameText( location.getAccountNumber(), row.getAccountNumber().getValue() ) );
        // Fails as soon as no row is found or either selection fails, so the entry below is opened
        // only on a selected account.
        if ( Objects.isNull( account ) || !selectTab( accountTab ) || !accounts.selectFindingRow( account ) )
            return false;
        // Substantial owner and payment findings also open the matching entry.
        if ( kind == FindingKind.SUBSTANTIAL_OWNER || kind == FindingKind.PAYMENT )
            accounts.showFindingEntry( kind, location.getIndex() );
        return true;
    }

    /**
     * Null-safe so rows without a DocSpec simply fail to match.
     */
    private static String docRefIdOf( DocSpecType spec )
    {
        return Objects.isNull( spec ) ? null : spec.getDocRefId();
    }

    @Override
    protected String nameOf( Object subject )
    {
        if ( subject instanceof CorrectableReportOrganisationType )
            for ( NameOrganisationType name : ( (CorrectableReportOrganisationType) subject ).getName() )
                if ( Objects.nonNull( name ) && Objects.nonNull( name.getValue() )
                     && !name.getValue().trim().isEmpty() )
                    return name.getValue();
        return null;
    }
}
