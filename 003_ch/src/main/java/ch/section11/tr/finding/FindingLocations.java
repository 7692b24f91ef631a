package ch.section11.tr.finding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The collected locations of the findings of one validation run, keyed by
 * message instance and, where unambiguous, by message text.
 */
public final class FindingLocations {

	/**
	 * A shared instance with unmodifiable maps; combine returns it for an empty union.
	 */
	public static final FindingLocations EMPTY = new FindingLocations(new IdentityHashMap<>());

	private final Map<String, FindingLocation> byIdentity;
	private final Map<String, FindingLocation> byText;

	FindingLocations(IdentityHashMap<String, FindingLocation> located) {
		// Copied, because the recorder clears its own map right after building this.
		IdentityHashMap<String, FindingLocation> copy = new IdentityHashMap<>(located);
		Map<String, FindingLocation> text = new HashMap<>();
		Set<String> ambiguous = new HashSet<>();
		for (Map.Entry<String, FindingLocation> e : copy.entrySet()) {
			// Equal texts from different instances share one text key. If their locations differ,
			// the text is ambiguous and is dropped, so a text lookup never picks one at random.
			FindingLocation before = text.putIfAbsent(e.getKey(), e.getValue());
			if (Objects.nonNull(before) && !before.equals(e.getValue())) {
				ambiguous.add(e.getKey());
			}
		}
		for (String key : ambiguous) {
			text.remove(key);
		}
		this.byIdentity = Collections.unmodifiableMap(copy);
		this.byText = Collections.unmodifiableMap(text);
	}

	/**
	 * Collects the locations of a validator, if it is a {@link FindingLocationSource}.
	 *
	 * @param validator the validation object - may be null, a validator of any
	 * 		kind or not even a validator
	 *
	 * @return its finding locations, never null
	 */
	public static FindingLocations of(Object validator) {
		// An instance of this class is returned unchanged.
		if (validator instanceof FindingLocations) return (FindingLocations) validator;
		if (validator instanceof FindingLocationSource) {
			FindingLocations result = ((FindingLocationSource) validator).findingLocations();
			// A null result from a source is turned into EMPTY.
			return Objects.nonNull(result) ? result : EMPTY;
		}
		return EMPTY;
	}

	/**
	 * Combines locations collected from several validators as a plain union.
	 *
	 * @param parts the locations of the individual validators
	 *
	 * @return the combined locations
	 */
	public static FindingLocations combine(FindingLocations... parts) {
		IdentityHashMap<String, FindingLocation> all = new IdentityHashMap<>();
		if (Objects.nonNull(parts)) {
			for (FindingLocations part : parts) {
				if (Objects.nonNull(part)) {
					// Union by instance: the same instance in a later part overwrites the earlier
					// location.
					all.putAll(part.byIdentity);
				}
			}
		}
		return all.isEmpty() ? EMPTY : new FindingLocations(all);
	}

	/**
	 * Exact lookup by the finding's message instance, falling back to the exact
	 * text for untracked copies of a message.
	 *
	 * @param message the message instance
	 *
	 * @return its location, or null if unknown
	 */
	public FindingLocation locationOf(String message) {
		if (Objects.isNull(message)) return null;
		// The instance wins. The text is only a fallback and yields null if it was ambiguous.
		FindingLocation location = byIdentity.get(message);
		if (Objects.nonNull(location)) return location;
		return byText.get(message);
	}

	/**
	 * Lookup by the exact message instance only. Unlike {@link #locationOf},
	 * falls back to no textual identity.
	 *
	 * @param message the message instance
	 *
	 * @return its location, or null if the instance was not recorded
	 */
	public FindingLocation locationOfInstance(String message) {
		return Objects.isNull(message) ? null : byIdentity.get(message);
	}

	/**
	 * Lookup of a list of findings; the null locations are preserved as gaps so
	 * the result runs parallel to the list.
	 *
	 * @param messages the messages
	 *
	 * @return the locations, parallel to the messages
	 */
	public List<FindingLocation> locationsOf(List<String> messages) {
		List<FindingLocation> result = new ArrayList<>();
		// A null list gives an empty list, not null.
		if (Objects.isNull(messages)) return result;
		for (String m : messages) {
			result.add(locationOf(m));
		}
		return result;
	}

	/**
	 * @return the number of located messages
	 */
	public int size() {
		return byIdentity.size();
	}

	/**
	 * @return true if nothing could be located
	 */
	public boolean isEmpty() {
		return byIdentity.isEmpty();
	}

}
