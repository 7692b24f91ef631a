/*
 * Fade-in from below: over 500 ms with WEB_EASE, opacity rises from 0 to 1 while translateY falls
 * from 20 to 0, so the node moves up into place. node.toFront() in the constructor draws it above
 * its siblings.
 */
package ch.section11.tr.animations;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

public class FadeInUpTransition extends configAnimasi {

    public FadeInUpTransition(final Node node) {
        super(node,
                new Timeline(
                        new KeyFrame(Duration.millis(0), new KeyValue[] {
                                new KeyValue(node.opacityProperty(), 0, WEB_EASE),
                                new KeyValue(node.translateYProperty(), 20, WEB_EASE) }),
                        new KeyFrame(Duration.millis(500), new KeyValue[] {
                                new KeyValue(node.opacityProperty(), 1, WEB_EASE),
                                new KeyValue(node.translateYProperty(), 0, WEB_EASE) }))
                );
        setCycleDuration(Duration.seconds(1));
        setDelay(Duration.seconds(0));
        node.toFront();

    }
}
