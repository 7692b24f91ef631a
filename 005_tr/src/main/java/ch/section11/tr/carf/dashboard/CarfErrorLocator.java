/*
 * Finds a ReportItem inside a JavaFX tree by depth-first search that compares each tree item's
 * internal value by identity. The search yields the root-to-match path, the matching tree item, or
 * a readable location text. describe walks the path from the match up to the root and keeps a
 * segment only for message spec, RCASP, crypto user, controlling person and relevant transaction
 * nodes. The segments are joined innermost first, for example "Crypto User (DocRefID D1) of RCASP
 * (no name) of Message Spec 'M1'".
 */
package ch.section11.tr.carf.dashboard;

import ch.section11.tr.carf.model.ControlPerson;
import ch.section11.tr.carf.model.Correctable;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationParty;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.carf.treeitem.AbstractTreeItem;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.ControlPersonTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUserTreeItem;
import ch.section11.tr.carf.treeitem.MessageSpecTreeItem;
import ch.section11.tr.carf.treeitem.RCASPTreeItem;
import ch.section11.tr.carf.treeitem.RelevantTransactionTreeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.scene.control.TreeItem;

public final class CarfErrorLocator {

    /**
     * Separator between location segments, which run from the innermost node outward.
     */
    static final String JOIN = " of ";

    private CarfErrorLocator() {
    }

    /**
     * Returns the root first and the match last. The list is empty when root or item is null or
     * the item is not in the tree.
     */
    public static List<TreeItem<String>> pathTo(TreeItem<String> root, ReportItem item) {
        if (root == null || item == null) {
            return Collections.emptyList();
        }
        List<TreeItem<String>> path = new ArrayList<>();
        return search(root, item, path) ? path : Collections.emptyList();
    }

    /**
     * Returns null when the item is not found.
     */
    public static AbstractTreeItem<?> find(TreeItem<String> root, ReportItem item) {
        List<TreeItem<String>> path = pathTo(root, item);
        if (path.isEmpty()) {
            return null;
        }
        TreeItem<String> last = path.get(path.size() - 1);
        return last instanceof AbstractTreeItem ? (AbstractTreeItem<?>) last : null;
    }

    /**
     * The node is added before the test and removed again on failure, so path always holds just
     * the current branch. The first match in pre-order wins, and == means an equal but distinct
     * item never matches.
     */
    private static boolean search(TreeItem<String> node, ReportItem item, List<TreeItem<String>> path) {
        path.add(node);
        if (node instanceof AbstractTreeItem && ((AbstractTreeItem<?>) node).getInternalValue() == item) {
            return true;
        }
        // AbstractTreeItem nodes are walked through getAllChildren rather than getChildren.
        List<TreeItem<String>> children = node instanceof AbstractTreeItem
                ? ((AbstractTreeItem<?>) node).getAllChildren() : node.getChildren();
        for (TreeItem<String> child : children) {
            if (child != null && search(child, item, path)) {
                return true;
            }
        }
        path.remove(path.size() - 1);
        return false;
    }

    /**
     * An item missing from the tree is described on its own, without any ancestors.
     */
    public static String describe(TreeItem<String> root, ReportItem item) {
        if (item == null) {
            return "";
        }
        List<TreeItem<String>> path = pathTo(root, item);
        if (path.isEmpty()) {
            return describeItem(item);
        }
        List<String> segments = new ArrayList<>();
        // Iterates backwards so the innermost segment comes first. Nodes for which segment returns
        // null, such as the root, are skipped.
        for (int i = path.size() - 1; i >= 0; i--) {
            String segment = segment(path.get(i));
            if (segment != null) {
                segments.add(segment);
            }
        }
        // This is reached when no node on the path yields a segment.
        if (segments.isEmpty()) {
            return path.get(path.size() - 1) instanceof CarfBodyTreeItem ? "CARF Body" : describeItem(item);
        }
        return String.join(JOIN, segments);
    }

    private static String segment(TreeItem<String> node) {
        if (node instanceof MessageSpecTreeItem) {
            return describeItem(((MessageSpecTreeItem) node).getInternalValue());
        }
        if (node instanceof RCASPTreeItem) {
            RCASPTreeItem rcaspItem = (RCASPTreeItem) node;
            // The name comes from the individual ID item if it is present, otherwise from the
            // organisation. When both are absent, named prints "(no name)", for example "RCASP (no
            // name) (DocRefID R1)".
            String name = rcaspItem.getIndividualRCASPIDTreeItem().map(t -> personName(t.getInternalValue()))
                    .orElseGet(() -> rcaspItem.getOrganisationRCASPIDTreeItem()
                            .map(t -> orgName(t.getInternalValue())).orElse(null));
            return named("RCASP", name) + docRefId(rcaspItem.getInternalValue());
        }
        if (node instanceof CryptoUserTreeItem) {
            CryptoUserTreeItem userItem = (CryptoUserTreeItem) node;
            // Same fallback as for RCASP, using the account holder: individual first, then
            // organisation.
            String name = userItem.getAccountHolderIndividual().map(t -> personName(t.getInternalValue()))
                    .orElseGet(() -> userItem.getAccountHolderOrganisation()
                            .map(t -> orgName(t.getInternalValue())).orElse(null));
            return named("Crypto User", name) + docRefId(userItem.getInternalValue());
        }
        if (node instanceof ControlPersonTreeItem) {
            return describeItem(((ControlPersonTreeItem) node).getInternalValue());
        }
        if (node instanceof RelevantTransactionTreeItem) {
            return describeItem(((RelevantTransactionTreeItem) node).getInternalValue());
        }
        return null;
    }

    static String describeItem(ReportItem item) {
        if (item == null) {
            return "";
        }
        if (item instanceof MessageSpec) {
            return named("Message Spec", trimmed(((MessageSpec) item).getMessageRefId()));
        }
        if (item instanceof RCASP) {
            return "RCASP" + docRefId((RCASP) item);
        }
        if (item instanceof CryptoUser) {
            return "Crypto User" + docRefId((CryptoUser) item);
        }
        // ControlPerson is passed to personName(Individual), so it is an Individual. It must
        // therefore be tested before Individual, or it would be labelled "Individual".
        if (item instanceof ControlPerson) {
            return named("Controlling Person", personName((ControlPerson) item));
        }
        if (item instanceof Individual) {
            return named("Individual", personName((Individual) item));
        }
        if (item instanceof OrganisationParty) {
            return named("Organisation", orgName((OrganisationParty) item));
        }
        if (item instanceof RelevantTransaction) {
            return named("Crypto Asset", trimmed(((RelevantTransaction) item).getCryptoAsset()));
        }
        // Any other type falls back to its simple class name.
        return item.getClass().getSimpleName();
    }

    private static String named(String kind, String name) {
        return name == null ? kind + " (no name)" : kind + " '" + name + "'";
    }

    private static String docRefId(Correctable correctable) {
        String id = correctable == null ? null : trimmed(correctable.getDocRefID());
        return id == null ? "" : " (DocRefID " + id + ")";
    }

    /**
     * Missing parts become "" and the result is trimmed again. First name null with last name
     * "Doe" gives " Doe", which becomes "Doe". Both missing gives " ", which becomes null.
     */
    private static String personName(Individual individual) {
        if (individual == null) {
            return null;
        }
        return trimmed(Objects.toString(trimmed(individual.getFirstName()), "") + " "
                + Objects.toString(trimmed(individual.getLastName()), ""));
    }

    private static String orgName(OrganisationParty organisation) {
        return organisation == null ? null : trimmed(organisation.getLegalName());
    }

    /**
     * Null or whitespace-only input becomes null, so callers need only a null check for "no
     * value".
     */
    private static String trimmed(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
