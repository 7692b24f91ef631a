/*
 * Plain fade-in: only opacity is animated, from 0 to 1 across the 1000 ms timeline with WEB_EASE,
 * while the transition gets a two-second cycle duration and starts after a 0.2-second delay.
 */
package ch.section11.tr.animations;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

public class FadeInTransition extends configAnimasi {

    public FadeInTransition(final Node node) {
        super(node,
                new Timeline(
                        new KeyFrame(Duration.millis(0), new KeyValue[] {
                                new KeyValue(node.opacityProperty(), 0, WEB_EASE) }),
                        new KeyFrame(Duration.millis(1000), new KeyValue[] {
                                new KeyValue(node.opacityProperty(), 1, WEB_EASE) }))
                );
        setCycleDuration(Duration.seconds(2));
        setDelay(Duration.seconds(0.2));

    }
}
