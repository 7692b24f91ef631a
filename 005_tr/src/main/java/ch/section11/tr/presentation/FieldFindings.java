package ch.section11.tr.presentation;

import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingLocations;
import ch.section11.tr.finding.FindingRecorder;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.scene.Node;

/**
 * Record and mapping of the findings of one form.
 *
 * The recorder captures each finding together with the widget it belongs to, the widget mapping is an
 * identity map, and included parts keep their own locations.
 */
public final class FieldFindings {

	/** Records the findings and labels them as MessageSpec locations of their widget. */
	private final FindingRecorder recorder = new FindingRecorder();

	/** Location to its widget - identity map. */
	private final List<FindingLocations> parts = new ArrayList<>();

	/** Location to its widget - identity map. */
	private final Map<FindingLocation, Node> fields = new IdentityHashMap<>();

	/** The combined findings of the last run - never null. */
	private FindingLocations locations = FindingLocations.EMPTY;

	/** Starts a run: clears the maps and the parts and opens a recording run. */
	public void begin(List<String> errors) {
		// Cleared before the recorder starts so widgets and parts of the previous run cannot
		// attach to the new findings.
		fields.clear();
		parts.clear();
		// Reset to EMPTY, not null, so locations() stays non-null during a run.
		locations = FindingLocations.EMPTY;
		recorder.begin(errors);
	}

	/** True while a recording run is active. */
	public boolean isActive() {
		return recorder.isActive();
	}

	/**
	 * Links the newly recorded findings to the given field under a MessageSpec location with the label.
	 */
	public void field(String label, Node field) {
		// Only the findings recorded since the previous field(), skip() or begin() get this
		// location.
		recorder.locateNew(() -> {
			final FindingLocation location = FindingLocation.of(FindingKind.MESSAGE_SPEC).withElement(label);
			// The map compares by identity: a lookup must use this exact location instance, and an
			// equal location built elsewhere finds no widget.
			fields.put(location, field);
			return location;
		});
	}

	/** The newly recorded findings are excluded from locating. */
	public void skip() {
		// The pending findings are passed over and keep no widget.
		recorder.sync();
	}

	/** Keeps the locations of an included part beside the form's own findings. */
	public void include(FindingLocations other) {
		if (Objects.nonNull(other)) {
			parts.add(other);
		}
	}

	/** Ends the run and recomputes locations: the recorded ones plus all included parts. */
	public void end() {
		// Findings recorded after the last field() or skip() are passed over before the run
		// closes, as in skip().
		recorder.sync();
		recorder.end();
		final List<FindingLocations> all = new ArrayList<>(parts);
		// The form's own findings come last, after the included parts in inclusion order.
		all.add(recorder.last());
		locations = FindingLocations.combine(all.toArray(new FindingLocations[0]));
	}

	/** The findings of the last run - never null. */
	public FindingLocations locations() {
		return locations;
	}

	/** The widget for a finding location - null for an unlinked location. */
	public Node fieldOf(FindingLocation location) {
		// Locations of included parts are never put in this map, so they also give null.
		return Objects.isNull(location) ? null : fields.get(location);
	}
}
