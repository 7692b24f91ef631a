package ch.section11.tr.presentation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.reflections.Reflections;

import com.airhacks.afterburner.injection.Injector;
import com.airhacks.afterburner.views.FXMLView;

import ch.section11.tr.Manager;
import ch.section11.tr.error.ErrorBus;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXML;

/**
 * Every afterburner view of the built program opens: its FXML loads with its presenter, and each @FXML
 * field of the presenter is injected. The views are found by scanning the built classes.
 */
class EveryViewOpensTest {

	@BeforeAll
	static void startFx() throws Exception {
		CompletableFuture<Void> started = new CompletableFuture<>();
		try {
			Platform.startup(() -> started.complete(null));
		} catch (IllegalStateException alreadyRunning) {
			started.complete(null);
		}
		Platform.setImplicitExit(false);
		started.get(30, TimeUnit.SECONDS);

		// What TRSuite.start shares with every view before it builds one.
		CompletableFuture<Void> shared = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				Manager manager = new Manager();
				manager.loadLicense();
				Map<Object, Object> customProperties = new HashMap<>();
				customProperties.put("manager", manager);
				customProperties.put("hostServices", new Application() {
					@Override
					public void start(javafx.stage.Stage stage) {
					}
				}.getHostServices());
				customProperties.put("errorBus", ErrorBus.getErrorBus());
				Injector.setConfigurationSource(customProperties::get);
				shared.complete(null);
			} catch (Throwable t) {
				shared.completeExceptionally(t);
			}
		});
		shared.get(30, TimeUnit.SECONDS);
	}

	/** The presenter afterburner pairs with the view; absent where the build leaves the presenter out. */
	private static boolean presenterBuilt(Class<?> viewClass) {
		String presenter = viewClass.getName().replaceAll("View$", "Presenter");
		try {
			Class.forName(presenter, false, viewClass.getClassLoader());
			return true;
		} catch (ClassNotFoundException heldOut) {
			return false;
		}
	}

	@Test
	void everyViewInjectsEveryFxmlField() throws Exception {
		List<Class<? extends FXMLView>> views = new Reflections("ch.section11").getSubTypesOf(FXMLView.class).stream()
				.filter(c -> !Modifier.isAbstract(c.getModifiers())).filter(EveryViewOpensTest::presenterBuilt)
				.sorted(Comparator.comparing(Class::getName)).collect(Collectors.toList());
		assertFalse(views.isEmpty(), "no view found");

		List<String> failures = new ArrayList<>();
		for (Class<? extends FXMLView> viewClass : views) {
			CompletableFuture<List<String>> result = new CompletableFuture<>();
			Platform.runLater(() -> {
				try {
					FXMLView view = viewClass.getDeclaredConstructor().newInstance();
					view.getView();
					result.complete(notInjected(view.getPresenter()));
				} catch (Throwable t) {
					result.completeExceptionally(t);
				}
			});
			try {
				for (String field : result.get(60, TimeUnit.SECONDS)) {
					failures.add(viewClass.getName() + ": @FXML field not injected: " + field);
				}
			} catch (Exception e) {
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				while (cause.getCause() != null && cause.getCause() != cause) {
					cause = cause.getCause();
				}
				failures.add(viewClass.getName() + ": does not open: " + cause);
			}
		}
		assertTrue(failures.isEmpty(), failures.size() + " of " + views.size() + " views fail:\n"
				+ String.join("\n", failures));
	}

	private static List<String> notInjected(Object presenter) throws IllegalAccessException {
		List<String> missing = new ArrayList<>();
		if (presenter == null) {
			missing.add("(no presenter)");
			return missing;
		}
		for (Class<?> c = presenter.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(FXML.class)) {
					field.setAccessible(true);
					if (field.get(presenter) == null) {
						missing.add(c.getSimpleName() + "." + field.getName());
					}
				}
			}
		}
		return missing;
	}
}
