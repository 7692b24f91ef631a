/*
 * Opens every concrete afterburner view found under ch.section11 whose presenter class can be
 * loaded. It reports each view that fails to build or leaves an @FXML field of its presenter null.
 * The views are sorted by name and all checked before a single assertion lists every failure, so
 * one broken view does not hide the others.
 */
package ch.section11.tr.presentation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.reflections.Reflections;

import com.airhacks.afterburner.views.FXMLView;

import ch.section11.tr.Manager;
import ch.section11.tr.PresenterDriver;
import javafx.fxml.FXML;

/**
 * Every afterburner view of the built program opens: its FXML loads with its presenter, and each @FXML
 * field of the presenter is injected. The views are found by scanning the built classes.
 */
@ExtendWith(PresenterDriver.class)
class EveryViewOpensTest {

	@BeforeEach
	void start() throws Exception {
		// what TRSuite.start shares with every view before it builds one
		PresenterDriver.start(Manager::new);
	}

	/** The presenter afterburner pairs with the view; absent where the build leaves the presenter out. */
	private static boolean presenterBuilt(Class<?> viewClass) {
		// Replaces a final View with Presenter. For example, a.b.AboutView gives
		// a.b.AboutPresenter; the $ anchor leaves a View inside the name alone.
		String presenter = viewClass.getName().replaceAll("View$", "Presenter");
		try {
			// Passing false loads the class without running its static initialisers.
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
		// Without this, an empty scan would pass with nothing checked.
		assertFalse(views.isEmpty(), "no view found");

		List<String> failures = new ArrayList<>();
		for (Class<? extends FXMLView> viewClass : views) {
			try {
				for (String field : PresenterDriver.fx(() -> {
					// Each view is built and its FXML loaded inside fx; a view that throws here is
					// reported under "does not open".
					FXMLView view = viewClass.getDeclaredConstructor().newInstance();
					view.getView();
					return notInjected(view.getPresenter());
				})) {
					failures.add(viewClass.getName() + ": @FXML field not injected: " + field);
				}
			} catch (Throwable e) {
				Throwable cause = e;
				// Walks to the innermost cause; the self-reference check stops at a cause that
				// points to itself.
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
		// A null presenter counts as one missing entry instead of throwing.
		if (presenter == null) {
			missing.add("(no presenter)");
			return missing;
		}
		// Superclasses up to Object are included, since @FXML fields can be declared in a parent
		// presenter.
		for (Class<?> c = presenter.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(FXML.class)) {
					// setAccessible lets private injected fields be read.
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
