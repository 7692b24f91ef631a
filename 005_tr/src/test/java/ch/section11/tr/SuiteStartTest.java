package ch.section11.tr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.model.main.CRS_WorkingItem;
import ch.section11.tr.presentation.suite.SuitePresenter;
import ch.section11.tr.util.Utils;

import com.airhacks.afterburner.injection.Injector;
import com.sun.javafx.application.ParametersImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the suite as TRSuite does (splash, then the suite window) on a machine without a licence
 * key, and runs each module button's handler.
 */
class SuiteStartTest {

	private static final String[] MODULE_BUTTONS = { "form8966BT", "idesBT", "seiBT", "crsBT", "luxBT", "gmsgBT",
			"hkBT", "moBT", "myBT", "uyBT", "cwBT", "caBT", "cnBT", "carfBT" };

	@BeforeAll
	static void startToolkit() {
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// toolkit already running
		}
	}

	@Test
	void withoutLicenceModulesStayDisabledAndEachHandlerShowsItsModule() throws Exception {
		// the licence check stays as it is: this test runs only where no key is stored
		assumeTrue(Utils.getEncryptedLicenseKeyFromPreferences() == null, "a licence key is stored on this machine");

		Manager manager = startSuite();

		SuitePresenter suite = onFx(manager::getSuitePresenter);
		VBox mainArea = onFx(() -> (VBox) manager.getStage().getScene().lookup("#mainArea"));

		// without a key every module is disabled, the program says so, and a click opens nothing
		for (String id : MODULE_BUTTONS) {
			Button button = onFx(() -> (Button) manager.getStage().getScene().lookup("#" + id));
			assertTrue(onFx(button::isDisabled), id + " is enabled without a licence");
			onFx(() -> { button.fire(); return null; });
		}
		assertTrue(onFx(() -> mainArea.getChildren().isEmpty()));
		assertTrue(onFx(() -> shownText().stream().anyMatch(t -> t.contains("Please enter a valid license"))),
				"no licence message shown");

		// each handler, run as the program runs it for a licensed module, shows its module view
		Map<String, Supplier<Node>> handlers = new LinkedHashMap<>();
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
			Method method = SuitePresenter.class.getDeclaredMethod(handler.getKey());
			method.setAccessible(true);
			// IDES opens its FI/GIIN dialog modally, so the handler runs in its own FX event
			Platform.runLater(() -> {
				try {
					method.invoke(suite);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
			closeDialogs(manager);
			Node shown = onFx(() -> mainArea.getChildren().size() == 1 ? mainArea.getChildren().get(0) : null);
			assertSame(onFx(handler.getValue()::get), shown, handler.getKey());
		}
	}

	/** Starts the suite as TRSuite does and waits until the splash has given way to the suite window. */
	private static Manager startSuite() throws Exception {
		Manager manager = onFx(() -> {
			Manager m = new Manager();
			Stage stage = new Stage();
			m.setStage(stage);
			m.loadLicense();
			Map<Object, Object> properties = new HashMap<>();
			properties.put("manager", m);
			properties.put("errorBus", ErrorBus.getErrorBus());
			properties.put("hostServices", new Application() {
				@Override
				public void start(Stage primaryStage) {
				}
			}.getHostServices());
			Injector.forgetAll();
			Injector.setConfigurationSource(properties::get);
			m.setScene_Splash();
			stage.show();
			return m;
		});
		// the splash switches to the suite window when the start task is done
		long end = System.currentTimeMillis() + 60_000;
		while (!onFx(() -> Manager.VERSION.equals(manager.getStage().getTitle())) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals(Manager.VERSION, onFx(() -> manager.getStage().getTitle()), "suite window not shown");

		return manager;
	}

	/**
	 * TRSuite started with a work item as first argument opens it in its module; without a licence
	 * key the licence check then empties the main area again.
	 */
	@Test
	void workItemGivenAsFirstArgumentOpensInItsModule(@TempDir Path tmp) throws Exception {
		assumeTrue(Utils.getEncryptedLicenseKeyFromPreferences() == null, "a licence key is stored on this machine");
		File work = tmp.resolve("crs.trwi").toFile();
		MessageSpecType spec = new MessageSpecType();
		spec.setSendingCompanyIN("CHE-123.456.789");
		CRSOECD crs = new CRSOECD();
		crs.setMessageSpec(spec);
		CRS_WorkingItem item = new CRS_WorkingItem();
		item.setCrsoecd(crs);
		JAXBContext.newInstance(CRS_WorkingItem.class).createMarshaller().marshal(item, work);

		TRSuite app = new TRSuite();
		ParametersImpl.registerParameters(app, new ParametersImpl(new String[] { work.getPath() }));
		Field managerField = TRSuite.class.getDeclaredField("manager");
		managerField.setAccessible(true);
		// what start leaves behind, read in the same FX event, before the splash hands over to the suite window
		List<Object> started = onFx(() -> {
			Injector.forgetAll();
			app.start(new Stage());
			try {
				Manager m = (Manager) managerField.get(app);
				VBox area = (VBox) m.getTRSuiteParent().lookup("#mainArea");
				return List.of(m, area, area.getChildren().size() == 1 ? area.getChildren().get(0) : area,
						m.getCRSParent(), m.getCRSPresenter().getSenderIN());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		Manager manager = (Manager) started.get(0);
		VBox mainArea = (VBox) started.get(1);
		assertSame(started.get(3), started.get(2), "CRS module not shown");
		assertEquals("CHE-123.456.789", started.get(4));

		long end = System.currentTimeMillis() + 60_000;
		while (!onFx(() -> Manager.VERSION.equals(manager.getStage().getTitle())) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals(Manager.VERSION, onFx(() -> manager.getStage().getTitle()), "suite window not shown");
		assertTrue(onFx(() -> mainArea.getChildren().isEmpty()), "module shown without a licence");
	}

	/** About and the log viewer open as dialogs of their own. */
	@Test
	void aboutAndLogViewerOpenTheirDialogs() throws Exception {
		Manager manager = startSuite();
		SuitePresenter suite = onFx(manager::getSuitePresenter);
		for (String[] dialog : new String[][] { { "handleAboutClick", "About" }, { "handleShowLogViewerClick", "Log Viewer" } }) {
			Method method = SuitePresenter.class.getDeclaredMethod(dialog[0]);
			method.setAccessible(true);
			Platform.runLater(() -> {
				try {
					method.invoke(suite);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
			Thread.sleep(500);
			assertTrue(onFx(() -> Window.getWindows().stream()
					.anyMatch(w -> w instanceof Stage && w.isShowing() && dialog[1].equals(((Stage) w).getTitle()))), dialog[1]);
			closeDialogs(manager);
		}
	}

	/** Closes every window but the suite window once the pending FX events have run. */
	private static void closeDialogs(Manager manager) throws Exception {
		Thread.sleep(300);
		onFx(() -> {
			for (Window w : new ArrayList<>(Window.getWindows())) {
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
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				collect(child, texts);
			}
		}
	}

	private static <T> T onFx(Supplier<T> action) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(action.get());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}
}
