package ch.section11.tr.presentation;

import ch.section11.tr.Manager;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingLocations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared core of the findings navigation for one list. The navigator merges the
 * {@link FindingLocations} of the validation target with additional locations registered via
 * {@link #withLocations}, and routes the list's findings to {@link Manager#showFindings}, whose
 * jump action brings the target entry to the front.
 *
 * <p>Concrete subclasses per list type (e.g. {@link AccountListFindingNavigator}) provide the
 * title, the navigation to an entry and the display names of subjects.
 */
public abstract class AbstractFindingNavigator {

	/**
	 * Shared core of findings navigation. It resolves each message to a location, opens the
	 * findings dialog keyed by title(), and reports a failed jump to the user.
	 */
	private static final Logger logger = LoggerFactory.getLogger(AbstractFindingNavigator.class);

	/** Notification text when the entry of a finding cannot be found anymore. */
	public static final String NOT_FOUND = "The entry is no longer part of the report.";

	protected final Manager manager;

	private final TabPane tabPane;

	/** Additional locations combined with those of the validation target. */
	private final List<FindingLocations> extraLocations = new ArrayList<>();

	protected AbstractFindingNavigator(Manager manager, TabPane tabPane) {
		this.manager = manager;
		this.tabPane = tabPane;
	}

	/** The dialog title, also used as the key of the findings dialog. */
	protected abstract String title();

	/**
	 * Best effort navigation to the entry the location points at.
	 *
	 * @return whether the entry is still found and has been brought to the front
	 */
	protected abstract boolean jumpTo(FindingLocation location);

	/**
	 * Display name of a subject for the locator.
	 *
	 * @return the name, or {@code null} when the subject is unknown to the concrete list
	 */
	protected abstract String nameOf(Object subject);

	/**
	 * Shows the list's validation findings in the searchable table; a jump is handled via
	 * {@link #jump(FindingLocation)}.
	 *
	 * @param messages       the messages of the validation run
	 * @param ownMessages    how many of the leading messages belong to the message header
	 * @param validationHost the validation target whose locations are used
	 * @return the result of {@link Manager#showFindings}
	 */
	public boolean show(List<String> messages, int ownMessages, Object validationHost) {
		// The validation target's locations go first and the registered extras follow; this order
		// is the order passed to combine.
		List<FindingLocations> parts = new ArrayList<>();
		parts.add(FindingLocations.of(validationHost));
		parts.addAll(extraLocations);
		FindingLocations locations = FindingLocations.combine(parts.toArray(new FindingLocations[0]));
		// The first ownMessages messages are matched by identity and point at the message header.
		Set<String> own = Collections.newSetFromMap(new IdentityHashMap<>());
		if (Objects.nonNull(messages))
			own.addAll(messages.subList(0, Math.max(0, Math.min(ownMessages, messages.size()))));
		FindingLocation header = FindingLocation.of(FindingKind.MESSAGE_SPEC);
		Function<String, FindingLocation> locate = message -> own.contains(message) ? header
				: locations.locationOf(message);
		Predicate<FindingLocation> jumpable = jumpable();
		// A null predicate selects the showFindings overload without a jump restriction.
		if (Objects.isNull(jumpable))
			return manager.showFindings(title(), messages, locate, this::describe, this::jump);
		return manager.showFindings(title(), messages, locate, this::describe, this::jump, jumpable);
	}

	/** Decides row by row which findings can be jumped to; {@code null} for no restriction. */
	protected Predicate<FindingLocation> jumpable() {
		return null;
	}

	/**
	 * Focuses an editor field and selects the tabs containing it.
	 */
	public boolean focus(Node field) {
		// A field outside any scene is neither focused nor has its tabs selected.
		if (Objects.isNull(field) || Objects.isNull(field.getScene()))
			return false;
		// Walks every ancestor, so with nested tab panes each pane selects the tab that holds the
		// field, from the innermost pane outward.
		for (Node n = field.getParent(); Objects.nonNull(n); n = n.getParent())
			if (n instanceof TabPane)
				for (Tab tab : ((TabPane) n).getTabs())
					if (contains(tab.getContent(), field))
						((TabPane) n).getSelectionModel().select(tab);
		field.requestFocus();
		return true;
	}

	private static boolean contains(Node container, Node node) {
		// Walks upward from the node; a tab without content never contains the field.
		for (Node n = node; Objects.nonNull(container) && Objects.nonNull(n); n = n.getParent())
			if (n == container)
				return true;
		return false;
	}

	/** Adds locations to be combined with those of the validation target. */
	public AbstractFindingNavigator withLocations(FindingLocations locations) {
		if (Objects.nonNull(locations))
			extraLocations.add(locations);
		return this;
	}

	private List<String> keptMessages = Collections.emptyList();
	private int keptOwn;

	/**
	 * Keeps a copy of the messages of a validation run, with the number of leading own messages,
	 * to show them again later via {@link #showKept()}.
	 */
	public void keep(List<String> messages, int ownMessages) {
		// Copied, so later changes to the caller's list do not alter what showKept shows.
		this.keptMessages = Objects.isNull(messages) || messages.isEmpty() ? Collections.emptyList()
				: Collections.unmodifiableList(new ArrayList<>(messages));
		// A negative count is stored as 0, so no message counts as a header message.
		this.keptOwn = Math.max(0, ownMessages);
	}

	/** How many messages are kept. */
	public int keptCount() {
		return keptMessages.size();
	}

	/** Reopens the searchable table with the findings {@link #keep kept} earlier. */
	public boolean showKept() {
		// No validation target is passed here; the locations are whatever FindingLocations.of
		// gives for null plus the registered extras.
		return !keptMessages.isEmpty() && show(keptMessages, keptOwn, null);
	}

	/** Closes the findings dialog of this list. */
	public boolean close() {
		return manager.closeFindings(title());
	}

	/** Readable locator for a single message; organisation names resolved here. */
	public String describe(FindingLocation location) {
		if (Objects.isNull(location))
			return "";
		String text = location.describe();
		FindingKind kind = location.getKind();
		if (kind == FindingKind.REPORTING_FI || kind == FindingKind.SPONSOR || kind == FindingKind.INTERMEDIARY) {
			String name = nameOf(location.getSubject());
			// A blank name or a text not starting with the label leaves the text as is. For label
			// L and name " N ", the text "L #2" becomes L "N" #2.
			if (Objects.nonNull(name) && !name.trim().isEmpty() && text.startsWith(kind.label()))
				text = kind.label() + " \"" + name.trim() + "\"" + text.substring(kind.label().length());
		}
		return text;
	}

	/** Brings the original entry to the front, or notifies that it cannot be found. */
	public boolean jump(FindingLocation location) {
		boolean done = false;
		try {
			// Short-circuit: jumpTo is never called with null.
			done = Objects.nonNull(location) && jumpTo(location);
		} catch (RuntimeException e) {
			logger.warn("Go to entry failed ({})", Objects.isNull(location) ? null : location.getKind(), e);
		}
		// Null locations, failed lookups and exceptions all end in the same notification.
		if (!done)
			manager.showNotification("Go to entry", NOT_FOUND, false);
		return done;
	}

	/**
	 * Brings the given tab of this navigator's pane to the front. {@code false} when the tab does
	 * not belong to the pane.
	 */
	protected boolean selectTab(Tab tab) {
		// Tabs of other panes, such as nested ones, are rejected; use focus for those.
		if (Objects.isNull(tab) || Objects.isNull(tabPane) || !tabPane.getTabs().contains(tab))
			return false;
		tabPane.getSelectionModel().select(tab);
		return true;
	}

	/** Non blank text equality, the identity test for DocRefID and AccountNumber. */
	protected static boolean sameText(String expected, String actual) {
		// A blank expected value never matches, not even a blank actual value. Values are not
		// trimmed, so "X" does not match " X".
		return Objects.nonNull(expected) && !expected.trim().isEmpty() && expected.equals(actual);
	}

	/**
	 * The DocRefID must match; the AccountNumber must match as well where one is expected.
	 */
	protected static boolean sameDocRefIdSameAccount(String expectedDocRefId, String expectedAccount,
			String actualDocRefId, String actualAccount) {
		if (!sameText(expectedDocRefId, actualDocRefId))
			return false;
		// Without an expected account number, the DocRefID alone decides.
		return Objects.isNull(expectedAccount) || expectedAccount.trim().isEmpty()
				|| expectedAccount.equals(actualAccount);
	}

	/** Live object of a subject: its mapped entry if present, otherwise the subject itself. */
	protected static Object liveOf(Map<Object, Object> origins, Object subject) {
		if (Objects.isNull(subject))
			return null;
		// A key mapped to null also falls back to the subject itself.
		Object live = Objects.isNull(origins) ? null : origins.get(subject);
		return Objects.nonNull(live) ? live : subject;
	}

}
