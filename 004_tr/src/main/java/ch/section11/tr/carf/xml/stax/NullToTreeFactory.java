/*
 * Fallback file-to-tree function for report types that have no reader. It ignores the file and, on
 * each call, builds a new empty root tree item for the presenter through TreeItemFactory.
 */
package ch.section11.tr.carf.xml.stax;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.TreeItemFactory;

import java.io.File;
import java.util.function.Function;

public class NullToTreeFactory implements Function<File, CarfRootTreeItem>{

    private final DashboardPresenter dashboardPresenter;

    public NullToTreeFactory(final DashboardPresenter dashboardPresenter) {
        this.dashboardPresenter = dashboardPresenter;
    }

    @Override
    public CarfRootTreeItem apply(final File file) {
        return TreeItemFactory.buildEmptyRoot(dashboardPresenter);
    }
}
