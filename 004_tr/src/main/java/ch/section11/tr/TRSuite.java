/*
 * JavaFX entry point for the suite. main sets one XML-security system property and launches the
 * application. start then reads an optional work-item file path from the first raw argument and
 * builds the Manager on the primary stage. It loads the license, hands the manager and host
 * services to the afterburner Injector and shows the splash scene. When the file's type matches a
 * module, it switches the suite to that module and loads the file into it.
 */
package ch.section11.tr;

import ch.section11.tr.model.main.SupportedWorkItemsEnum;
import ch.section11.tr.model.main.WorkItemUtils;

import com.airhacks.afterburner.injection.Injector;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.application.Application;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TRSuite extends Application {

    final static Logger logger = LoggerFactory.getLogger(TRSuite.class);

    @Override
    public void start(Stage primaryStage) {
        logger.debug("start called");

        try {
            logger.error(System.getProperty("java.util.currency.data"));
            logger.error("start: " + getParameters().getNamed().toString());
            // Stays null when no argument is given; the null check further down then skips opening
            // a work item, and only the splash scene appears.
            SupportedWorkItemsEnum wi = null;
            List<String> params = getParameters().getRaw();
            if (params.size() > 0) {
                wi = WorkItemUtils.readXmlFile(params.get(0));
            }

            Manager manager = new Manager();
            logger.debug("starting build: " + Manager.BUILD + ", version: " + Manager.VERSION);
            manager.setStage(primaryStage);

            manager.loadLicense();

            Map<Object, Object> customProperties = new HashMap<>();
            customProperties.put("manager", manager);
            customProperties.put("hostServices", getHostServices());

            // customProperties::get makes the Injector resolve configuration keys against this
            // map, so only "manager" and "hostServices" yield values; it is registered before the
            // splash scene is set.
            Injector.setConfigurationSource(customProperties::get);

            primaryStage.initStyle(StageStyle.DECORATED);

            manager.setScene_Splash();
            primaryStage.show();

            // open the work item passed on the command line in its matching module
            if (!Objects.isNull(wi)) {
                // Each case selects the module through the suite presenter before passing the same
                // path from params to that module's presenter; any other enum constant falls to
                // default and opens nothing.
                switch (wi) {
                case CRS_ROOT:
                    manager.getSuitePresenter().handleCRSClick();
                    manager.getCRSPresenter().loadWork(new File(params.get(0)));
                    break;
                case FATCA_ROOT:
                    manager.getSuitePresenter().handleForm8966Click();
                    manager.getForm8966Presenter().loadWork(new File(params.get(0)));
                    break;
                case HK_CRS_ROOT:
                    manager.getSuitePresenter().handleHKClick();
                    manager.getHKPresenter().loadWork(new File(params.get(0)));
                    break;
                case MO_CRS_ROOT:
                    manager.getSuitePresenter().handleMOClick();
                    manager.getMOPresenter().loadWork(new File(params.get(0)));
                    break;
                case SEI_ROOT:
                    manager.getSuitePresenter().handleSEIClick();
                    manager.getSEIPresenter().loadWork(new File(params.get(0)));
                    break;
                case CARF_ROOT:
                    manager.getSuitePresenter().handleCARFClick();
                    manager.getCARFPresenter().loadWork(new File(params.get(0)));
                    break;
                default:
                    break;
                }
            }

        } catch (Exception e) {
            logger.error("Error starting TRSuite", e);
        }
    }

    @Override
    public void stop() throws Exception {
        // Drops everything the afterburner Injector has cached once the application exits.
        Injector.forgetAll();
    }

    /**
     * @param args
     *            the command line arguments
     * 
     *            arg0: file to open, workitem
     **/
    public static void main(String[] args) {
        // Set before launch, so the property is already present when any XML security code runs
        // during start.
        System.setProperty("com.sun.org.apache.xml.internal.security.ignoreLineBreaks", "true");
        logger.debug("Starting TR Suite and loading fonts");

        logger.error("Main " + Arrays.toString(args));

        launch(args);
    }

}
