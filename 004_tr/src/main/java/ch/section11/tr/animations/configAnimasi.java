/*
 * Base transition that, on every frame, plays the wrapped timeline from a position taken from the
 * transition's progress and then stops it. It calls the stopping hook whenever its own status
 * becomes STOPPED.
 */
package ch.section11.tr.animations;

import javafx.animation.Animation.Status;
import javafx.animation.Interpolator;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Base of the fade transitions: plays the given timeline on the node over the cycle duration.
 */
public class configAnimasi extends Transition {

	protected static final Interpolator WEB_EASE = Interpolator.SPLINE(0.25, 0.1, 0.25, 1);

	protected final Node node;
	protected final Timeline timeline;

	public configAnimasi(final Node node, final Timeline timeline) {
		this.node = node;
		this.timeline = timeline;
		// The listener fires both when the transition ends by itself and when it is stopped
		// explicitly, because both cases set STOPPED.
		statusProperty().addListener((observable, oldStatus, newStatus) -> {
			if (newStatus == Status.STOPPED) {
				stopping();
			}
		});
	}

	/** Called when the transition has stopped (finished or stopped). */
	protected void stopping() {
	}

	@Override
	protected void interpolate(double frac) {
		// frac runs from 0 to 1 over the cycle and is used directly as a timeline position in
		// seconds.
		timeline.playFrom(Duration.seconds(frac));
		timeline.stop();
	}
}
