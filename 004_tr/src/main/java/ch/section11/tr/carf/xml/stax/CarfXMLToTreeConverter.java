/*
 * Maps a report file to a CARF root tree item for the dashboard. The constructor builds an empty
 * root through TreeItemFactory from the presenter's class and the presenter. apply returns that
 * one instance for every file passed, so repeated calls on the same converter share one root.
 */
package ch.section11.tr.carf.xml.stax;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.TreeItemFactory;

import java.io.File;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CarfXMLToTreeConverter extends AbstractXMLtoTreeConverter implements Function<File, CarfRootTreeItem> {

    private static final Logger logger = LogManager.getLogger();
    private final DashboardPresenter dashboardPresenter;
    /**
     * Created once per converter in the constructor and returned by each apply call.
     */
    private CarfRootTreeItem rootTreeItem;

    public CarfXMLToTreeConverter(final DashboardPresenter dashboardPresenter) {
        this.dashboardPresenter = dashboardPresenter;
        this.rootTreeItem = TreeItemFactory.buildEmptyRoot(dashboardPresenter.getClass(), dashboardPresenter);
    }

    @Override
    public CarfRootTreeItem apply(final File file) {
        return rootTreeItem;
    }
}
