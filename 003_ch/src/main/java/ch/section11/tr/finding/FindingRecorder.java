package ch.section11.tr.finding;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Collects, while validation messages are being stored, which part of the
 * document each message relates to - without having to pass a location with
 * every single message added during checking.
 * <p>
 * Checking methods enter the scope of the part they walk into
 * ({@code try (Scope s = recorder.enter(location)) { ... }}); findings added
 * within the scope are then located by that scope unless they carry an
 * explicitly reported location (a nested scope, a {@link #locate} for a single
 * message, or a {@link #locateNew} for a block of new findings).
 */
public final class FindingRecorder {

	/**
	 * Keeps a location in the scope stack until closed. Registered
	 * DocRefId-carrying locations stay registered after the end of the scope.
	 */
	public static final class Scope implements AutoCloseable {
		/**
		 * Its close does nothing, since it has no recorder.
		 */
		public static final Scope NONE = new Scope(null, null);

		private final FindingRecorder recorder;
		private final FindingLocation location;

		private Scope(FindingRecorder recorder, FindingLocation location) {
			this.recorder = recorder;
			this.location = location;
		}

		/**
		 * @return the entered location, or null for a no-op scope
		 */
		public FindingLocation location() {
			return location;
		}

		@Override
		public void close() {
			if (recorder != null) {
				recorder.exit(location);
			}
		}
	}

	/** Number of nested begin/end pairs - only the outermost end does the final wrap-up. */
	private int depth;
	/** The list of the run being recorded; duplicate message instances are replaced in place. */
	private List<String> target;
	/** Scan position - messages before it were already scanned. */
	private int synced;

	private final Deque<FindingLocation> stack = new ArrayDeque<>();
	/**
	 * Identity set, so equal texts are told apart by instance.
	 */
	private final Set<String> seen = Collections.newSetFromMap(new IdentityHashMap<>());
	/** Explicit locations reported during checking, keyed by message instance. */
	private final IdentityHashMap<String, FindingLocation> pending = new IdentityHashMap<>();
	private final IdentityHashMap<String, FindingLocation> located = new IdentityHashMap<>();
	private final Map<String, FindingLocation> byDocRefId = new HashMap<>();
	private final Set<String> ambiguousDocRefIds = new HashSet<>();
	/**
	 * Volatile so that other threads can read the result; the other fields are not guarded.
	 */
	private volatile FindingLocations last = FindingLocations.EMPTY;

	/**
	 * Starts recording the additions to the given list of messages; a nested
	 * call only joins the recording already in progress. Findings present
	 * already are marked as seen.
	 *
	 * @param messages the live message list of the run
	 *
	 * @return true if this call opened the recording
	 */
	public boolean begin(List<String> messages) {
		// A nested call still counts depth, so every begin needs one end; it leaves the outer
		// state untouched.
		if (depth++ > 0) return false;
		stack.clear();
		seen.clear();
		pending.clear();
		located.clear();
		byDocRefId.clear();
		ambiguousDocRefIds.clear();
		target = messages;
		// Messages already in the list are marked seen and never located; scanning starts after
		// them.
		synced = messages != null ? messages.size() : 0;
		if (messages != null) {
			for (String s : messages) {
				if (s != null) seen.add(s);
			}
		}
		return true;
	}

	/**
	 * Leaves a recording; the outermost call completes it.
	 */
	public void end() {
		// An end without a begin is ignored.
		if (depth == 0) return;
		if (--depth > 0) return;
		// Picks up the messages added after the last scope change. It must run before the state is
		// cleared, and last must be built before located is cleared.
		sync();
		last = new FindingLocations(located);
		stack.clear();
		seen.clear();
		pending.clear();
		located.clear();
		byDocRefId.clear();
		ambiguousDocRefIds.clear();
		target = null;
		synced = 0;
	}

	/**
	 * @return true if a recording is in progress
	 */
	public boolean isActive() {
		return depth > 0 && target != null;
	}

	/**
	 * @return the locations of the last completed recording; empty if nothing
	 * 		was recorded yet
	 */
	public FindingLocations last() {
		return last;
	}

	/**
	 * Enters the scope of a location for the findings added to the run until
	 * the end of the scope.
	 *
	 * @param location the location of the part being checked - may be null
	 *
	 * @return the scope to be used with try-with-resources
	 */
	public Scope enter(FindingLocation location) {
		if (!isActive() || Objects.isNull(location)) return Scope.NONE;
		// Syncing first keeps the messages added before entering with the outer scope.
		sync();
		stack.push(location);
		register(location);
		return new Scope(this, location);
	}

	private void exit(FindingLocation location) {
		if (!isActive()) return;
		// Syncing before popping gives the messages added inside the scope this location.
		sync();
		/*
		 * pop down to and including the exiting scope, so that no location of
		 * an unclosed inner scope stays on the stack
		 */
		Iterator<FindingLocation> it = stack.iterator();
		int toPop = 0;
		boolean found = false;
		while (it.hasNext()) {
			toPop++;
			// Compared by identity from the innermost scope outwards. If the location is no longer
			// on the stack, nothing is popped.
			if (it.next() == location) {
				found = true;
				break;
			}
		}
		if (found) {
			for (int i = 0; i < toPop; i++) {
				stack.pop();
			}
		}
	}

	/**
	 * @return the innermost open location - the part being checked right now
	 */
	public FindingLocation current() {
		return isActive() ? stack.peek() : null;
	}

	/**
	 * @param kind the part the nearest open location must address
	 *
	 * @return the nearest open location of that kind, or null
	 */
	public FindingLocation nearest(FindingKind kind) {
		if (!isActive()) return null;
		for (FindingLocation l : stack) {
			if (l.getKind() == kind) return l;
		}
		return null;
	}

	/**
	 * Registers a location of a document part identified by a DocRefId, for
	 * findings which can only mention the part by its DocRefId.
	 *
	 * @param location the location of the part - may be null
	 */
	public void register(FindingLocation location) {
		if (!isActive() || Objects.isNull(location) || Objects.isNull(location.getDocRefId())) return;
		/*
		 * parts inside an account report carry the DocRefId of their account
		 * report, so only the account report itself is registered
		 */
		if (location.getKind().belongsToAccount() && location.getKind() != FindingKind.ACCOUNT_REPORT) return;
		FindingLocation before = byDocRefId.putIfAbsent(location.getDocRefId(), location);
		// The same instance or an equal location is not ambiguous.
		if (Objects.nonNull(before) && before != location && !before.equals(location)) {
			ambiguousDocRefIds.add(location.getDocRefId());
		}
	}

	/**
	 * @param docRefId the DocRefId of a part
	 *
	 * @return its location registered during checking, or null - ambiguous
	 * 		DocRefIds (duplicate DocRefIds in the document) yield null
	 */
	public FindingLocation forDocRefId(String docRefId) {
		if (!isActive() || Objects.isNull(docRefId) || ambiguousDocRefIds.contains(docRefId)) return null;
		return byDocRefId.get(docRefId);
	}

	/**
	 * Adds the message to the list and connects it to the given location
	 * directly.
	 *
	 * @param messages the list the message is added to
	 * @param message the message
	 * @param location the location of the addressed part - may be null
	 */
	public void report(List<String> messages, String message, FindingLocation location) {
		if (Objects.isNull(messages)) return;
		// Without a recording, the message is only added.
		if (!isActive() || Objects.isNull(message)) {
			messages.add(message);
			return;
		}
		// Syncs earlier additions first so that they don't pick up this pending entry's order.
		sync();
		// A null location is stored as the sentinel, so the message ends up with no location
		// rather than the scope's.
		pending.put(message, Objects.nonNull(location) ? location : NO_LOCATION);
		messages.add(message);
		sync();
	}

	/**
	 * Connects a message instance to a location.
	 *
	 * @param message the exact message instance to connect
	 * @param location the location of the addressed part
	 */
	public void locate(String message, FindingLocation location) {
		if (!isActive() || Objects.isNull(message)) return;
		// Takes effect only if the instance is beyond the scan position or is added later; a
		// message already scanned keeps its location.
		pending.put(message, Objects.nonNull(location) ? location : NO_LOCATION);
		sync();
	}

	/**
	 * Connects every finding added since the last scan, and not explicitly
	 * located, to a location. The supplier is invoked on a non-empty batch only.
	 *
	 * @param location supplier of the common location of the whole batch
	 */
	public void locateNew(Supplier<FindingLocation> location) {
		if (!isActive() || Objects.isNull(location)) return;
		int size = target.size();
		// The supplier is not called when nothing new was added.
		if (size <= synced) return;
		FindingLocation l = location.get();
		if (Objects.nonNull(l)) {
			for (int i = synced; i < size; i++) {
				String s = target.get(i);
				// Messages with an explicit location keep it.
				if (Objects.nonNull(s) && !pending.containsKey(s)) pending.put(s, l);
			}
		}
		sync();
	}

	/** Sentinel meaning an explicit "no location" report. */
	private static final FindingLocation NO_LOCATION = FindingLocation.of(FindingKind.MESSAGE);

	/**
	 * Attaches the locations to the messages added to the run since the last scan.
	 */
	public void sync() {
		if (!isActive()) return;
		int size = target.size();
		if (size < synced) {
			/* the list shrank */
			synced = size;
		}
		for (int i = synced; i < size; i++) {
			String s = target.get(i);
			if (Objects.isNull(s)) continue;
			// Removed even for repeated instances, so one report applies to one entry.
			FindingLocation explicit = pending.remove(s);
			if (seen.contains(s)) {
				/*
				 * the same instance was added before - replace it with a copy
				 * so each entry can be located by its own identity
				 */
				String copy;
				try {
					// A new instance gives each list entry its own identity key; the copy is what
					// gets marked seen and located.
					copy = new String(s.toCharArray());
					target.set(i, copy);
				}
				catch (UnsupportedOperationException ignore) {
					// immutable message list - keep the shared instance
					copy = s;
				}
				s = copy;
			}
			seen.add(s);
			// An explicit location beats the innermost scope. With neither, the message stays
			// unlocated.
			FindingLocation location = Objects.nonNull(explicit) ? explicit : stack.peek();
			if (location == NO_LOCATION) {
				// The sentinel drops any earlier location of this instance.
				located.remove(s);
			}
			else if (Objects.nonNull(location)) {
				located.put(s, location);
			}
		}
		synced = size;
	}

}
