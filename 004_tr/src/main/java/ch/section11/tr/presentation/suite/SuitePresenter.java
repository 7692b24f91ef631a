/*
 * Controls the main suite window: a toolbar of module buttons, a central area that shows one
 * module view at a time, and About and log viewer dialogs. initialize reads the minimum support
 * date and license blacklist from the resource bundle, disables every module button and builds
 * both dialogs once. checkLicense then uses the manager's license either to keep the modules
 * disabled or to enable those whose bits are set in the license's module mask. Each click handler
 * replaces the central area's content with a view supplied by the manager.
 */
package ch.section11.tr.presentation.suite;

import ch.section11.tr.Manager;
import ch.section11.tr.presentation.about.AboutPresenter;
import ch.section11.tr.presentation.about.AboutView;
import ch.section11.tr.presentation.logfileviewer.LogFileViewerPresenter;
import ch.section11.tr.presentation.logfileviewer.LogFileViewerView;
import ch.section11.tr.util.LicenseKeyInfo;
import ch.section11.tr.util.LicenseModuleType;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuitePresenter implements Initializable {

	static final Logger logger = LoggerFactory.getLogger(SuitePresenter.class);
	/**
	 * Static, so it is shared by every instance; the static initializer sets a default, and each
	 * initialize call overwrites it with the bundle's MIN_SUPP_DATE value in yyyy-MM-dd form.
	 */
	private static Date minSupportDate;

	static {
		try {
			minSupportDate = new SimpleDateFormat("yyyy-MM-dd").parse("2018-10-01");
		} catch (ParseException e) {
			minSupportDate = new Date(LocalDate.now().toEpochDay());
			logger.error("error parsing max support date");
		}
	}

	@FXML
	private Button form8966BT;

	@FXML
	private Button idesBT;

	@FXML
	private Button seiBT;

	@FXML
	private Button crsBT;

	@FXML
	private Button luxBT;

	@FXML
	private Button gmsgBT;

	@FXML
	private Button hkBT;

	@FXML
	private Button moBT;

	@FXML
	private Button myBT;

	@FXML
	private Button uyBT;

	@FXML
	private Button cwBT;

	@FXML
	private Button caBT;

	@FXML
	private Button cnBT;

	@FXML
	private Button carfBT;

	@FXML
	private ToolBar toolBar;

	@FXML
	private VBox mainArea;

	@Inject
	Manager manager;

	Stage dialogStage;

	private AboutView aboutView = new AboutView();

	private Stage logViewerStage;

	private LogFileViewerView logView = new LogFileViewerView();
	/**
	 * Raw license strings read from the comma-separated BLACK_LIST entry. split does not trim, so
	 * in a value like "A, B" the second entry is " B" with its leading space, and it matches
	 * nothing without that space.
	 */
	private String[] blacked;

	@FXML
	private void handleCloseClick() {
		logger.debug("handleExit clicked");
		if (manager.showConfirmation("Please confirm", "Unsaved changes will be lost.", "Exit TRSuite?", "Quit")) {
			logger.debug("bye ...");
			Platform.exit();
			System.exit(0);
		}
	}

	/**
	 * Disables all fourteen module buttons and empties the central area, but leaves their
	 * visibility and toolbar membership unchanged; enableApp sets both later through checkModule.
	 */
	private void disableApp() {
		form8966BT.setDisable(true);
		idesBT.setDisable(true);
		seiBT.setDisable(true);
		crsBT.setDisable(true);
		gmsgBT.setDisable(true);
		luxBT.setDisable(true);
		hkBT.setDisable(true);
		moBT.setDisable(true);
		myBT.setDisable(true);
		uyBT.setDisable(true);
		cwBT.setDisable(true);
		caBT.setDisable(true);
		cnBT.setDisable(true);
		carfBT.setDisable(true);

		mainArea.getChildren().clear();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		logger.debug("init.Suite");
		// ResourceBundle.getString throws MissingResourceException when the key is absent, which
		// stops initialization here.
		String minDate = resources.getString("MIN_SUPP_DATE");
		logger.error("Setting minimum support date to: " + minDate);

		try {
			minSupportDate = new SimpleDateFormat("yyyy-MM-dd").parse(minDate);
		} catch (ParseException e) {
			minSupportDate = new Date(LocalDate.now().toEpochDay());
			logger.error("error parsing max support date");
		}
		blacked = resources.getString("BLACK_LIST").split(",");

		// Every module starts disabled; only checkLicense re-enables them, so initialize alone
		// leaves no module usable.
		disableApp();

		// Built once and reused by handleAboutClick; it is window-modal with the manager's stage
		// as owner, so it blocks input to that window only.
		dialogStage = new Stage();
		dialogStage.setTitle("About");
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initOwner(manager.getStage());
		AboutPresenter aboutPresenter = (AboutPresenter) aboutView.getPresenter();
		aboutPresenter.setDialogStage(dialogStage);
		dialogStage.setScene(new Scene(aboutView.getView()));

		// Built the same way as the About dialog and reused by handleShowLogViewerClick.
		logViewerStage = new Stage();
		logViewerStage.setTitle("Log Viewer");
		logViewerStage.initModality(Modality.WINDOW_MODAL);
		logViewerStage.initOwner(manager.getStage());
		LogFileViewerPresenter logPresenter = (LogFileViewerPresenter) logView.getPresenter();
		logPresenter.setDialogStage(logViewerStage);
		logViewerStage.setScene(new Scene(logView.getView()));
	}

	/**
	 * Checks run in a fixed order and the first match wins: the blacklist, then a valid test
	 * license, then any invalid license, then a support period ending before minSupportDate, and
	 * otherwise full enabling. A valid test license never reaches the support-date check, and an
	 * invalid test license lands in the third branch. Example: a valid non-test license whose
	 * valid-until date lies one day before minSupportDate is disabled with the support-expired
	 * message.
	 */
	public void checkLicense() {
		LicenseKeyInfo lic = manager.getLicense();
		if (isOnBlackList(lic)) {
			manager.showNotification("No valid license", "This license was set to invalid by Northwind Software, "
					+ "please contact support@vendor.example for support.", false);
			disableApp();
		} else if (lic.isTestVersion() && lic.isValid()) {
			// check validuntil
			if (new Date().before(lic.getValidUntilDate().getTime())) {
				manager.showNotification("Test version", "Testversion valid until " + lic.getValidUntil(), true);
				enableApp(lic);
			} else {
				manager.showNotification("Test version", "Sorry, but your test period has ended! "
						+ "Please request a new license at support@vendor.example", false);
				disableApp();
			}
		} else if (!lic.isValid()) {
			manager.showNotification("No valid license", "Please enter a valid license (Help->About) "
					+ "or contact support@vendor.example for support.", false);
			disableApp();
		}
		// support license ended before the minimum support date of this release
		else if (lic.getValidUntilDate().getTime().before(SuitePresenter.minSupportDate)) {
			logger.debug("No valid license Your Support License expired: " + lic.getValidUntil()
					+ " and does not qualify for this software update. Minimum support date " + minSupportDate);
			manager.showNotification("No valid license",
					"Your Support-License expired: " + lic.getValidUntil()
							+ " and does not qualify for this software update.\nMinimum support date " + minSupportDate
							+ "\nYou can still use any previous version of the software.\n\n"
							+ " Please enter a valid license (Help->About) or contact support@vendor.example for support.",
					false);
			disableApp();
		} else {
			enableApp(lic);
		}
	}

	/**
	 * Exact string match against each blacklist entry, so a null raw string matches nothing.
	 * blacked must already have been set by initialize, or the loop throws NullPointerException.
	 */
	private boolean isOnBlackList(LicenseKeyInfo lic) {
		String l = lic.getRawEncryptedInfo();
		for (String string : blacked) {
			if (string.equals(l)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Enables a button only when every bit of the module's id is set in the mask. Example: id 4
	 * with mask 6 gives 6 & 4 = 4, so the button is enabled and shown; with mask 3 it gives 0, so
	 * the button is disabled, hidden and removed from the toolbar. A newly enabled button is
	 * inserted before the toolbar's last three items, so the toolbar needs at least three items or
	 * the index is negative.
	 */
	private void checkModule(Button but, LicenseModuleType lt, int currentModule) {
		but.setDisable((currentModule & lt.id()) != lt.id());
		but.setVisible((currentModule & lt.id()) == lt.id());
		if (toolBar.getItems().contains(but) && but.isDisable()) {
			toolBar.getItems().remove(but);
		} else if (!toolBar.getItems().contains(but) && !but.isDisable()) {
			toolBar.getItems().add(toolBar.getItems().size() - 3, but);
		}
	}

	/**
	 * Buttons re-added to the toolbar each go in at the same offset from the end, so their order
	 * follows the order of these calls; gmsgBT is tied to AT_CRS.
	 */
	private void enableApp(LicenseKeyInfo lic) {
		int modules = lic.getModules();
		checkModule(form8966BT, LicenseModuleType.FATCA, modules);
		checkModule(idesBT, LicenseModuleType.IDES, modules);
		checkModule(crsBT, LicenseModuleType.CRS, modules);
		checkModule(seiBT, LicenseModuleType.SEI_FATCA, modules);
		checkModule(gmsgBT, LicenseModuleType.AT_CRS, modules);

		checkModule(luxBT, LicenseModuleType.MODULE_LUX, modules);
		checkModule(hkBT, LicenseModuleType.MODULE_HK, modules);
		checkModule(moBT, LicenseModuleType.MODULE_MO, modules);
		checkModule(myBT, LicenseModuleType.MY_CRS, modules);
		checkModule(cwBT, LicenseModuleType.CW_CRS, modules);
		checkModule(uyBT, LicenseModuleType.UY_CRS, modules);
		checkModule(caBT, LicenseModuleType.MODULE_CA, modules);
		checkModule(cnBT, LicenseModuleType.MODULE_CN, modules);
		checkModule(carfBT, LicenseModuleType.MODULE_CARF, modules);
	}

	@FXML
	public void handleForm8966Click() {
		// Clearing first keeps exactly one module view in the central area; every other module
		// handler below follows the same clear-then-add pattern.
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getFATCA8966Parent());
	}

	@FXML
	public void handleCRSClick() {
		mainArea.getChildren().clear();
		// CRS-style modules share getCRSParent and differ only in the LicenseModuleType passed, as
		// in the GMSG, MY, UY, Lux and CA handlers.
		mainArea.getChildren().add(manager.getCRSParent(LicenseModuleType.CRS));
	}

	@FXML
	private void handleIDESClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getIDESParent());
		// The dialog opens only after the IDES view has been attached to the central area.
		manager.getIDESPresenter().showFiGiinDialog();
	}

	@FXML
	public void handleSEIClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getSEIParent());
	}

	@FXML
	public void handleCARFClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getCARFParent());
	}

	@FXML
	public void handleHKClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getHKParent());
	}

	@FXML
	public void handleCNClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getCNParent());
	}

	@FXML
	private void handleCWClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getCWParent());
	}

	@FXML
	public void handleMOClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getMOParent());
	}

	@FXML
	private void handleGMSGClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getCRSParent(LicenseModuleType.AT_CRS));
	}

	@FXML
	private void handleMYClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getCRSParent(LicenseModuleType.MY_CRS));
	}

	@FXML
	private void handleUYClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getCRSParent(LicenseModuleType.UY_CRS));
	}

	@FXML
	private void handleLuxClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getCRSParent(LicenseModuleType.MODULE_LUX));
	}

	@FXML
	private void handleCAClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getCRSParent(LicenseModuleType.MODULE_CA));
	}

	@FXML
	private void handleReasignCSSClick() {
		manager.reasignCSS();
	}

	@FXML
	private void handleMasterDataClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getMasterdataParent());
	}

	@FXML
	private void handleDataScienceClick() {
		mainArea.getChildren().clear();
		mainArea.getChildren().add(manager.getDataScienceParent());
	}

	@FXML
	private void handleShowLogViewerClick() {
		// showAndWait blocks this handler until the log viewer window closes.
		logViewerStage.showAndWait();
	}

	@FXML
	private void handleAboutClick() {
		dialogStage.showAndWait();
		// Runs only after the About dialog closes, so the buttons reflect the license the manager
		// holds at that point.
		checkLicense();
	}
}
