package ch.section11.tr;

import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.model.main.SupportedWorkItemsEnum;
import ch.section11.tr.model.main.WorkItemUtils;
import ch.section11.tr.presentation.SftpHostKeyDialog;
import ch.section11.tr.util.NetworkUtils;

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

  static {
    // Runs when the class loads, before main and before JavaFX calls start, so every later network
    // connection uses this proxy selector.
    NetworkUtils.installSystemProxySelector();
  }

  final static Logger logger = LoggerFactory.getLogger(TRSuite.class);
  private Manager manager;

  /**
   * 
   * Main UI thread, called by JavaFX platform.
   * Built as an MVP system; the afterburner dependency injection framework
   * instantiates the classes with their FXML files.
   * 
   */
 
  @Override
  public void start(final Stage primaryStage) {
    logger.debug("start called");
    try {

      logger.error(System.getProperty("java.util.currency.data"));

      logger.error("start: " + getParameters().getNamed().toString());

      SupportedWorkItemsEnum wi = null;
      final List<String> params = getParameters().getRaw();
      
      // param 0 is workitem path
      if(!params.isEmpty()) {
        
        // TR workitem file, its type is given by the root element
        wi = WorkItemUtils.readXmlFile(params.get(0));
      }

      // lets start UI
      final Manager manager = new Manager();
      // Kept in a field so stop() can shut the manager down. If start fails before this line, the
      // field stays null and stop() skips shutdown.
      this.manager = manager;

      logger.debug("starting build: " + Manager.BUILD + ", version: " + Manager.VERSION);

      // Manager needs the stage
      manager.setStage(primaryStage);

      // Load the license
      manager.loadLicense();

      // Share the HostServices and the manager
      final Map<Object, Object> customProperties = new HashMap<>();
      customProperties.put("manager", manager);
      customProperties.put("hostServices", this.getHostServices());
      customProperties.put("errorBus", ErrorBus.getErrorBus());
      // Set before any view below is built, so injection can resolve "manager", "hostServices" and
      // "errorBus" by these exact key names.
      Injector.setConfigurationSource(customProperties::get);

      // Install the SFTP host key dialog
      SftpHostKeyDialog.install(manager);

      primaryStage.initStyle(StageStyle.DECORATED);
      
      // set initial splash screen
      manager.setScene_Splash();
      
      // show the stage
      primaryStage.show();

      // open the work item given as parameter in its form
      if (!Objects.isNull(wi)) {

        // Only these root types open a form. Any other type leaves the splash screen showing and
        // loads nothing.
        switch (wi) {
        case CRS_ROOT:

          // open up form page and the needed country page
          manager.getSuitePresenter().handleCRSClick();

          // now load the document
          manager.getCRSPresenter().loadWork(new File(params.get(0)));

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

        case FATCA_ROOT:
          manager.getSuitePresenter().handleForm8966Click();
          manager.getForm8966Presenter().loadWork(new File(params.get(0)));
          break;
        }
      }
    } catch (Exception e) {
      // Startup errors are only logged. The window stays in whatever state it reached and the
      // application keeps running.
      logger.error("Error starting TRSuite", e);
    }
  }

  @Override
  public void stop() throws Exception {
    try {
      // if not set because of error do not call shutdown
      if (Objects.nonNull(this.manager))
        this.manager.shutdown();
      Injector.forgetAll();
    } catch (Exception e) {
      logger.error("Error during shutdown", e);
    } finally {
      logger.debug("TRSuite stopped");
      // Runs even when shutdown throws. It ends the JVM, including threads that would otherwise
      // keep it alive.
      System.exit(0);
    }
  }

  public static void main(final String[] args) {    
    // keep the XML security library from inserting line breaks into encoded values
    System.setProperty("com.sun.org.apache.xml.internal.security.ignoreLineBreaks","true");
    
    logger.debug("Starting TR Suite and loading fonts");
    
    logger.error("Main " + Arrays.toString(args));

    // Blocks until the JavaFX platform exits.
    launch(args);
  }

}
