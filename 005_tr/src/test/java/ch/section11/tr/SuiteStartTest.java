/*
 * UI tests that start the suite, wait for the splash to give way to the window titled
 * Manager.VERSION, and drive SuitePresenter handlers by name. Two tests run only where no licence
 * key is stored. The first shows that the module buttons stay locked and that each handler puts
 * exactly the Manager's own view into mainArea. The second shows that a work item given on the
 * command line opens in its module. closeDialogs removes any windows the handlers open, so each
 * step sees only the suite stage.
 */
package ch.section11.tr;

import static ch.section11.tr.PresenterDriver.callLater;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.waitFor;
import static ch.section11.tr.PresenterDriver.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.model.main.CRS_WorkingItem;
import ch.section11.tr.presentation.suite.SuitePresenter;
import ch.section11.tr.util.Utils;

import com.airhacks.afterburner.injection.Injector;
import com.sun.javafx.application.ParametersImpl;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the suite as TRSuite does (splash, then the suite window) on a machine without a licence
 * key, and runs each module button's handler.
 */
@ExtendWith(PresenterDriver.class)
class SuiteStartTest {

	/**
	 * These fx ids must all exist in the suite scene: a missing one makes lookup return null, and
	 * the method reference button::isDisabled then throws.
	 */
	private static final String[] MODULE_BUTTONS = { "form8966BT", "idesBT", "seiBT", "crsBT", "luxBT", "gmsgBT",
			"hkBT", "moBT", "myBT", "uyBT", "cwBT", "caBT", "cnBT", "carfBT" };

	@Test
	void withoutLicenceModulesStayDisabledAndEachHandlerShowsItsModule() throws Exception {
		// the licence check stays as it is: this test runs only where no key is stored
		assumeTrue(Utils.getEncryptedLicenseKeyFromPreferences() == null, "a licence key is stored on this machine");

		Manager manager = startSuite();

		SuitePresenter suite = fx(manager::getSuitePresenter);
		VBox mainArea = fx(() -> (VBox) manager.getStage().getScene().lookup("#mainArea"));

		// without a key every module is disabled, the program says so, and a click opens nothing
		for (String id : MODULE_BUTTONS) {
			Button button = fx(() -> (Button) manager.getStage().getScene().lookup("#" + id));
			assertTrue(fx(button::isDisabled), id + " is enabled without a licence");
			// Button.fire ignores a disabled button, so these clicks must leave mainArea empty; an
			// enabled button would run its handler here.
			fx(() -> { button.fire(); return null; });
		}
		assertTrue(fx(() -> mainArea.getChildren().isEmpty()));
		// The message is matched as a substring, so the check holds whatever text surrounds it.
		assertTrue(fx(() -> shownText().stream().anyMatch(t -> t.contains("Please enter a valid license"))),
				"no licence message shown");

		// each handler, run as the program runs it for a licensed module, shows its module view
		Map<String, Supplier<Node>> handlers = new LinkedHashMap<>();
		// LinkedHashMap keeps this order, so the handlers always run in it. GMSG, Lux, CA, MY and
		// UY are expected to show the same CRS view as handleCRSClick.
		handlers.put("handleForm8966Click", manager::getFATCA8966Parent);
		handlers.put("handleCRSClick", manager::getCRSParent);
		handlers.put("handleGMSGClick", manager::getCRSParent);
		handlers.put("handleLuxClick", manager::getCRSParent);
		handlers.put("handleCAClick", manager::getCRSParent);
		handlers.put("handleMYClick", manager::getCRSParent);
		handlers.put("handleUYClick", manager::getCRSParent);
		handlers.put("handleIDESClick", manager::getIDESParent);
		handlers.put("handleSEIClick", manager::getSEIParent);
		handlers.put("handleHKClick", manager::getHKParent);
		handlers.put("handleMOClick", manager::getMOParent);
		handlers.put("handleCNClick", manager::getCNParent);
		handlers.put("handleCWClick", manager::getCWParent);
		handlers.put("handleCARFClick", manager::getCARFParent);
		handlers.put("handleMasterDataClick", manager::getMasterdataParent);
		handlers.put("handleDataScienceClick", manager::getDataScienceParent);
		for (Map.Entry<String, Supplier<Node>> handler : handlers.entrySet()) {
			// IDES opens its FI/GIIN dialog modally, so the handler runs in its own FX event
			callLater(suite, handler.getKey());
			closeDialogs(manager);
			// shown is the single child, or null when mainArea holds none or several, so a handler
			// that adds a view instead of replacing it fails the next assertion.
			Node shown = fx(() -> mainArea.getChildren().size() == 1 ? mainArea.getChildren().get(0) : null);
			// The supplier is called only after the handler ran, and assertSame demands the very
			// node the Manager hands out, not an equal copy.
			assertSame(fx(handler.getValue()::get), shown, handler.getKey());
		}
	}

	/** Starts the suite as TRSuite does and waits until the splash has given way to the suite window. */
	private static Manager startSuite() throws Exception {
		Manager manager = PresenterDriver.start(Manager::new);
		fx(() -> {
			manager.setScene_Splash();
			manager.getStage().show();
			return null;
		});
		// the splash switches to the suite window when the start task is done
		waitFor(() -> Manager.VERSION.equals(manager.getStage().getTitle()));
		// The title is checked again with a message, so a run where it never changed fails with
		// "suite window not shown".
		assertEquals(Manager.VERSION, fx(() -> manager.getStage().getTitle()), "suite window not shown");

		return manager;
	}

	/**
	 * TRSuite started with a work item as first argument opens it in its module; without a licence
	 * key the licence check then empties the main area again.
	 */
	@Test
	void workItemGivenAsFirstArgumentOpensInItsModule(@TempDir Path tmp) throws Exception {
		assumeTrue(Utils.getEncryptedLicenseKeyFromPreferences() == null, "a licence key is stored on this machine");
		// A minimal CRS work item, holding only a sending company IN, is written with JAXB to a
		// .trwi file in the temporary folder.
		File work = tmp.resolve("crs.trwi").toFile();
		MessageSpecType spec = new MessageSpecType();
		spec.setSendingCompanyIN("CHE-123.456.789");
		CRSOECD crs = new CRSOECD();
		crs.setMessageSpec(spec);
		CRS_WorkingItem item = new CRS_WorkingItem();
		item.setCrsoecd(crs);
		JAXBContext.newInstance(CRS_WorkingItem.class).createMarshaller().marshal(item, work);

		TRSuite app = new TRSuite();
		// Registers the path as the application's raw arguments, so getParameters inside start
		// sees it as the first argument, as on a command line.
		ParametersImpl.registerParameters(app, new ParametersImpl(new String[] { work.getPath() }));
		// what start leaves behind, read in the same FX event, before the splash hands over to the suite window
		PresenterDriver.startToolkit();
		List<Object> started = fx(() -> {
			// Drops what afterburner's Injector holds from earlier tests, so start builds fresh
			// presenters.
			Injector.forgetAll();
			app.start(new Stage());
			Manager m = get(app, "manager");
			VBox area = (VBox) m.getTRSuiteParent().lookup("#mainArea");
			// When mainArea does not hold exactly one child, the area itself is returned. That can
			// never be the CRS parent, so the assertSame below fails.
			return List.of(m, area, area.getChildren().size() == 1 ? area.getChildren().get(0) : area,
					m.getCRSParent(), m.getCRSPresenter().getSenderIN());
		});
		Manager manager = (Manager) started.get(0);
		VBox mainArea = (VBox) started.get(1);
		assertSame(started.get(3), started.get(2), "CRS module not shown");
		// The CRS presenter's sender IN equals the marshalled value, so the file's content was
		// loaded, not just an empty module.
		assertEquals("CHE-123.456.789", started.get(4));

		waitFor(() -> Manager.VERSION.equals(manager.getStage().getTitle()));
		assertEquals(Manager.VERSION, fx(() -> manager.getStage().getTitle()), "suite window not shown");
		// Checked only after the title change, because the licence check that empties mainArea
		// comes after the work item was shown.
		assertTrue(fx(() -> mainArea.getChildren().isEmpty()), "module shown without a licence");
	}

	/** About and the log viewer open as dialogs of their own. */
	@Test
	void aboutAndLogViewerOpenTheirDialogs() throws Exception {
		Manager manager = startSuite();
		SuitePresenter suite = fx(manager::getSuitePresenter);
		for (String[] dialog : new String[][] { { "handleAboutClick", "About" }, { "handleShowLogViewerClick", "Log Viewer" } }) {
			callLater(suite, dialog[0]);
			waitForWindow(dialog[1]);
			closeDialogs(manager);
		}
	}

	/** Closes every window but the suite window once the pending FX events have run. */
	private static void closeDialogs(Manager manager) throws Exception {
		// A fixed pause, with no condition checked, gives the events the handlers queued time to
		// open their windows before they are closed.
		Thread.sleep(300);
		fx(() -> {
			// Window.getWindows changes as stages close, so the loop walks a copy to avoid a
			// ConcurrentModificationException.
			for (Window w : new ArrayList<>(Window.getWindows())) {
				// Only Stages other than the suite stage are closed; other Window kinds, such as
				// popups, are not Stages and stay open.
				if (w != manager.getStage() && w instanceof Stage && w.isShowing()) {
					((Stage) w).close();
				}
			}
			return null;
		});
	}

	/** The texts of all labels in the shown windows (notifications are windows of their own). */
	private static List<String> shownText() {
		List<String> texts = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w.getScene() != null) {
				collect(w.getScene().getRoot(), texts);
			}
		}
		return texts;
	}

	private static void collect(Node node, List<String> texts) {
		if (node instanceof Labeled && ((Labeled) node).getText() != null) {
			texts.add(((Labeled) node).getText());
		}
		// Descends depth-first through every Parent, including the skin children of controls, so
		// text nested at any level is found.
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				collect(child, texts);
			}
		}
	}
}
