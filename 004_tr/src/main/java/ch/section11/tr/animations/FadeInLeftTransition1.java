/*
 * Builds the same animation as FadeInLeftTransition: opacity rises from 0 to 1 while translateX
 * moves from -20 to 0 between 0 and 700 ms using WEB_EASE, and the transition gets a one-second
 * cycle duration and no start delay.
 */
package ch.section11.tr.animations;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

public class FadeInLeftTransition1 extends configAnimasi {

    public FadeInLeftTransition1(final Node node) {
        super(node,
                new Timeline(
                        new KeyFrame(Duration.millis(0), new KeyValue[] {
                                new KeyValue(node.opacityProperty(), 0, WEB_EASE),
                                new KeyValue(node.translateXProperty(), -20, WEB_EASE) }),
                        new KeyFrame(Duration.millis(700), new KeyValue[] {
                                new KeyValue(node.opacityProperty(), 1, WEB_EASE),
                                new KeyValue(node.translateXProperty(), 0, WEB_EASE) }))
                );
        setCycleDuration(Duration.seconds(1));
        setDelay(Duration.seconds(0));

    }
}
