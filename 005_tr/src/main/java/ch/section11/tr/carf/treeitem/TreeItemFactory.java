/*
 * Static builders that create tree nodes for a CARF report, each pairing a new or supplied model
 * object with an icon looked up through CarfIcons relative to a class. The root builders return a
 * CarfRootTreeItem and may attach a message-spec node and a body node beneath it. The body builder
 * in turn nests an RCASP node and a crypto-users node under the body. Overloads that take only the
 * presenter use the presenter's runtime class for icon lookup. Some overloads that also take a
 * resource class still use the presenter's class.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.CarfIcons;
import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.ControlPerson;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.IndividualRcaspId;
import ch.section11.tr.carf.model.IndividualUserID;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationRcsapId;
import ch.section11.tr.carf.model.OrganisationUserID;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.ReportItem;

public class TreeItemFactory {

    //will open an empty document, with no body/messageSpec
    public static CarfRootTreeItem buildEmptyRoot(final DashboardPresenter dashboardPresenter) {
        final CarfRootTreeItem root  = new CarfRootTreeItem(CarfIcons.view(dashboardPresenter.getClass(), "xml_16.png"),
                dashboardPresenter, new ReportItem());

        return root;
    }

    /**
     * Same as the presenter-only overload, except that the caller chooses the class used to look
     * up the icon.
     */
    public static CarfRootTreeItem buildEmptyRoot(final Class clazzForRessources, final DashboardPresenter dashboardPresenter) {
        return new CarfRootTreeItem(CarfIcons.view(clazzForRessources, "xml_16.png"),
                dashboardPresenter, new ReportItem());
    }

    //will open a document with an empty messageSpec and a CARF body
    public static CarfRootTreeItem buildEmptyRootWithCARFBody(final Class clazzForRessources,
                                                              final DashboardPresenter dashboardPresenter) {
        final CarfRootTreeItem root  = new CarfRootTreeItem(CarfIcons.view(clazzForRessources, "xml_16.png"),
                dashboardPresenter, new ReportItem());

        final MessageSpecTreeItem messageSpecTreeItem = new MessageSpecTreeItem(CarfIcons.view(clazzForRessources, "msgspec_16.png"),
                dashboardPresenter, new MessageSpec());
        root.getChildren().add(messageSpecTreeItem);

        // The body gets the fixed id "1". The message spec is added before the body, so it is
        // listed first under the root.
        final CarfBodyTreeItem crsBody = buildCarfBody(clazzForRessources, dashboardPresenter, "1");
        root.getChildren().add(crsBody);

        // The root is expanded so that both new children are visible straight away.
        root.setExpanded(true);

        return root;
    }

    //will open a document with the given messageSpec and no body
    public static CarfRootTreeItem buildRootWithMessageSpec(final Class clazzForRessources,
                                                            final DashboardPresenter dashboardPresenter,
                                                            final MessageSpec msgSpec) {
        // The supplied msgSpec is handed to the node as is, and no body is added, so a body has to
        // be attached separately, for example with buildCarfBody or buildEmptyCARFBody.
        final CarfRootTreeItem root  = new CarfRootTreeItem(CarfIcons.view(clazzForRessources, "xml_16.png"),
                dashboardPresenter, new ReportItem());

        final MessageSpecTreeItem messageSpecTreeItem = new MessageSpecTreeItem(CarfIcons.view(clazzForRessources,
                "msgspec_16.png"), dashboardPresenter, msgSpec);
        root.getChildren().add(messageSpecTreeItem);

        root.setExpanded(true);

        return root;
    }

    /**
     * Delegates to the class-taking overload, passing the presenter's runtime class for the icon
     * lookup.
     */
    public static MessageSpecTreeItem buildMessageSpecTreeItem(final DashboardPresenter dashboardPresenter,
                                                               final MessageSpec msgSpec) {
        return buildMessageSpecTreeItem(dashboardPresenter.getClass(), dashboardPresenter, msgSpec);
    }

    public static MessageSpecTreeItem buildMessageSpecTreeItem(final Class<?> clazzForRessources,
                                                               final DashboardPresenter dashboardPresenter,
                                                               final MessageSpec msgSpec) {
        return new MessageSpecTreeItem(CarfIcons.view(clazzForRessources, "msgspec_16.png"), dashboardPresenter, msgSpec);
    }

    public static CarfBodyTreeItem buildCarfBody(final DashboardPresenter dashboardPresenter, final String id) {
        return buildCarfBody(dashboardPresenter.getClass(), dashboardPresenter, id);
    }

    /**
     * Builds a body node carrying the given id, with two children in a fixed order: an RCASP node
     * holding a new RCASP, then an empty crypto-users root. For example, buildCarfBody(cls,
     * presenter, "2") gives body(id "2") with children [RCASP node, crypto-users node].
     */
    public static CarfBodyTreeItem buildCarfBody(final Class<?> clazzForRessources, final DashboardPresenter dashboardPresenter, final String id) {
        final CarfBodyTreeItem crsBody1 = new CarfBodyTreeItem(CarfIcons.view(clazzForRessources, "content_16.png"), dashboardPresenter, new ReportItem(id));

        final RCASPTreeItem rcaspTreeItem = new RCASPTreeItem(CarfIcons.view(clazzForRessources, "bank_16.png"), dashboardPresenter, new RCASP());
        crsBody1.getChildren().add(rcaspTreeItem);

        final CryptoUsersRootTreeItem cryptoUsersRootTreeItem =
                new CryptoUsersRootTreeItem(CarfIcons.view(clazzForRessources, "accounts_16.png"), dashboardPresenter, new ReportItem());
        crsBody1.getChildren().add(cryptoUsersRootTreeItem);

        return crsBody1;
    }


    /**
     * Creates the same kind of empty crypto-users node that buildCarfBody nests, with its icon
     * resolved from the presenter's class.
     */
    public static CryptoUsersRootTreeItem buildCryptoUsersRootTreeItem(final DashboardPresenter dashboardPresenter) {
        return new CryptoUsersRootTreeItem(CarfIcons.view(dashboardPresenter.getClass(), "accounts_16.png"),
                dashboardPresenter, new ReportItem());
    }

    //builds a CARF body without any children
    public static CarfBodyTreeItem buildEmptyCARFBody(final DashboardPresenter dashboardPresenter, final String id) {
        // Unlike buildCarfBody, this adds no RCASP or crypto-users child, so the body starts with
        // no children.
        final CarfBodyTreeItem crsBody1 = new CarfBodyTreeItem(CarfIcons.view(dashboardPresenter.getClass(), "content_16.png"), dashboardPresenter, new ReportItem(id));

        return crsBody1;
    }

    /**
     * Creates a node for a new ControlPerson with a null icon; clazzForRessources plays no part in
     * the result.
     */
    public static ControlPersonTreeItem buildControlPersonTreeItem(final Class<?> clazzForRessources, final DashboardPresenter dashboardPresenter) {
        return new ControlPersonTreeItem(null, dashboardPresenter, new ControlPerson());
    }

    /**
     * Wraps the supplied ControlPerson, again with a null icon.
     */
    public static ControlPersonTreeItem buildControlPersonTreeItem(final DashboardPresenter dashboardPresenter,
                                                                   final ControlPerson controlPerson) {
        return new ControlPersonTreeItem(null, dashboardPresenter, controlPerson);
    }




    /**
     * Wraps the supplied IndividualUserID; the icon path is resolved against the presenter's
     * class, not against clazzForRessources.
     */
    public static IndividualUserIDTreeItem buildIndividualUserIdTreeItem(final Class<?> clazzForRessources,
                                                                         final DashboardPresenter dashboardPresenter,
                                                                         final IndividualUserID individualUserID) {
        return new IndividualUserIDTreeItem(CarfIcons.view(dashboardPresenter.getClass(), "individual_16.png"),
                dashboardPresenter, individualUserID);
    }

    /**
     * Same node type and icon as above, but it holds a new, empty IndividualUserID.
     */
    public static IndividualUserIDTreeItem buildIndividualUserIdTreeItem(final Class<?> clazzForRessources,
                                                                         final DashboardPresenter dashboardPresenter) {
        return new IndividualUserIDTreeItem(CarfIcons.view(dashboardPresenter.getClass(), "individual_16.png"),
                dashboardPresenter, new IndividualUserID());
    }

    /**
     * Creates an organisation user-ID node for a new OrganisationUserID, with the icon taken from
     * the presenter's class.
     */
    public static OrganisationUserIdTreeItem buildOrganisationUserIdTreeItem(final Class<?> clazzForRessources,
                                                                             final DashboardPresenter dashboardPresenter) {
        return new OrganisationUserIdTreeItem(CarfIcons.view(dashboardPresenter.getClass(), "organization_16.png"),
                dashboardPresenter, new OrganisationUserID());
    }

    /**
     * Same as above, but wraps the supplied OrganisationUserID.
     */
    public static OrganisationUserIdTreeItem buildOrganisationUserIdTreeItem(final Class<?> clazzForRessources,
                                                                             final DashboardPresenter dashboardPresenter,
                                                                             final OrganisationUserID organisationUserID) {
        return new OrganisationUserIdTreeItem(CarfIcons.view(dashboardPresenter.getClass(), "organization_16.png"),
                dashboardPresenter, organisationUserID);
    }

    /**
     * The node's menu can add transactions only because the value passed here is a CryptoUser. The
     * concatenated icon name is "content_16.png", the same image the body node uses.
     */
    public static RelevantTransactionsRootTreeItem buildRelevantTransactionsRootTreeItem(final Class<?> clazzForRessources,
                                                                                         final DashboardPresenter dashboardPresenter,
                                                                                         final CryptoUser cryptoUser) {
        return new RelevantTransactionsRootTreeItem(CarfIcons.view(dashboardPresenter.getClass(), "content_16" +
                ".png"),
                dashboardPresenter, cryptoUser);
    }

    /**
     * Creates a node for a new CryptoUser; unlike the user-ID builders, it takes its icon from
     * clazzForRessources.
     */
    public static CryptoUserTreeItem buildCryptoUserTreeItem(final Class<?> clazzForRessources, final DashboardPresenter dashboardPresenter) {
        return new CryptoUserTreeItem(CarfIcons.view(clazzForRessources, "report_16.png"), dashboardPresenter,
                new CryptoUser());
    }

    /**
     * Presets the birth date to IndividualRcaspId.DEFAULT_BIRTH_DATE, so each new individual
     * starts with that constant.
     */
    public static IndividualRCASPIDTreeItem buildIndividualRCASPIDTreeItem(final Class<?> clazzForRessources, final DashboardPresenter dashboardPresenter) {
        final IndividualRcaspId individual = new IndividualRcaspId();
        individual.setBirthDate(IndividualRcaspId.DEFAULT_BIRTH_DATE);
        return new IndividualRCASPIDTreeItem(CarfIcons.view(clazzForRessources, "individual_16.png"), dashboardPresenter,
                individual);
    }

    /**
     * Creates an organisation RCASP-ID node holding a new OrganisationRcsapId, with its icon taken
     * from clazzForRessources.
     */
    public static OrganisationRCASPIDTreeItem buildOrganisationRCASPIDTreeItem(final Class<?> clazzForRessources, final DashboardPresenter dashboardPresenter) {
        return new OrganisationRCASPIDTreeItem(CarfIcons.view(clazzForRessources, "organization_16.png"), dashboardPresenter, new OrganisationRcsapId());
    }
}
