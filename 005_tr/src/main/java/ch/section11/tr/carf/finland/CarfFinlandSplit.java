package ch.section11.tr.carf.finland;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUserTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUsersRootTreeItem;
import ch.section11.tr.carf.xml.stax.CarfTreeToXMLConverter;
import ch.section11.tr.carf.xml.stax.CarfXMLToTreeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Splits the Crypto Users of a tree by asset and report kind.
 * <p>
 * The split is made on the export XML and read back into a new tree, which is
 * why it works on the in-memory tree of the CARF Dashboard.
 */
public final class CarfFinlandSplit {

    private CarfFinlandSplit() {
    }

    /** How many Crypto Users of the tree consist of more than one part. */
    public static int countUsersToSplit(CarfRootTreeItem carfRootTreeItem) {
        int count = 0;
        for (CryptoUser user : users(carfRootTreeItem)) {
            // A user counts only when it consists of more than one part.
            if (FinlandCarf.parts(user).size() > 1) count++;
        }
        return count;
    }

    /**
     * Splits the Crypto Users that consist of more than one part by asset and
     * report kind.  The Message Spec keeps its DocType.  Nothing to split (or no
     * input) gives the input back unchanged.
     */
    public static CarfRootTreeItem split(CarfRootTreeItem carfRootTreeItem, DashboardPresenter presenter) {
        // Nothing to split returns the same instance, not a copy.
        if (Objects.isNull(carfRootTreeItem) || countUsersToSplit(carfRootTreeItem) == 0) {
            return carfRootTreeItem;
        }
        // The split happens in the export XML; parsing it back builds a new tree, so the input
        // tree is left as it was.
        String xml = CarfTreeToXMLConverter.forWorkFile().splitByAssetAndKind().apply(carfRootTreeItem);
        CarfXMLToTreeConverter parser = new CarfXMLToTreeConverter(presenter);
        CarfRootTreeItem result = parser.applyXML(xml);
        // A read problem aborts the split instead of returning a partly read tree.
        if (Objects.nonNull(parser.getReadProblem())) {
            throw new IllegalStateException("The Crypto Users could not be split: " + parser.getReadProblem());
        }
        // keep the DocType of the original Message Spec
        MessageSpec before = carfRootTreeItem.getOptionalMessageSpec().orElse(null);
        MessageSpec after = result.getOptionalMessageSpec().orElse(null);
        // The DocType of the original is copied onto the new Message Spec only when both specs
        // exist and the original has one.
        if (Objects.nonNull(before) && Objects.nonNull(after) && Objects.nonNull(before.getDocType())) {
            after.setDocType(before.getDocType());
        }
        return result;
    }

    private static List<CryptoUser> users(CarfRootTreeItem carfRootTreeItem) {
        if (Objects.isNull(carfRootTreeItem)) return Collections.emptyList();
        List<CryptoUser> users = new ArrayList<>();
        for (CarfBodyTreeItem body : carfRootTreeItem.getCarfBodyList()) {
            List<CryptoUserTreeItem> items = body.getCryptoUsersRootTreeItem()
                    .map(CryptoUsersRootTreeItem::getCryptoUsersTreeItem)
                    .orElse(Collections.emptyList());
            for (CryptoUserTreeItem item : items) {
                // Items without an internal value are neither counted nor split.
                if (Objects.nonNull(item.getInternalValue())) users.add(item.getInternalValue());
            }
        }
        return users;
    }
}
