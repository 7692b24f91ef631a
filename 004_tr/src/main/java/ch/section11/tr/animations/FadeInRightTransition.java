/*
 * Fade-in from the right: opacity goes from 0 to 1 and translateX from 20 to 0 over 1000 ms with
 * WEB_EASE. The constructor also calls node.toFront(), which moves the node to the end of its
 * parent's children so it draws above its siblings.
 */
package ch.section11.tr.animations;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

public class FadeInRightTransition extends configAnimasi {

    public FadeInRightTransition(final Node node) {
        super(node,
                new Timeline(
                        new KeyFrame(Duration.millis(0), new KeyValue[] {
                                new KeyValue(node.opacityProperty(), 0, WEB_EASE),
                                new KeyValue(node.translateXProperty(), 20, WEB_EASE) }),
                        new KeyFrame(Duration.millis(1000), new KeyValue[] {
                                new KeyValue(node.opacityProperty(), 1, WEB_EASE),
                                new KeyValue(node.translateXProperty(), 0, WEB_EASE) }))
                );
        setCycleDuration(Duration.seconds(1));
        setDelay(Duration.seconds(0));
        node.toFront();

    }
}
