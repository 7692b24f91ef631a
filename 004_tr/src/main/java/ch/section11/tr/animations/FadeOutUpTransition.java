/*
 * Fade-out upwards: between 50 and 500 ms the node goes from full opacity at its resting y
 * position to opacity 0 while rising 10 units (translateY -10), interpolated with WEB_EASE.
 */
package ch.section11.tr.animations;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.util.Duration;

public class FadeOutUpTransition extends configAnimasi {

    public FadeOutUpTransition(final Node node) {
        super(node,
                new Timeline(
                        new KeyFrame(Duration.millis(50), new KeyValue[] {
                                new KeyValue(node.opacityProperty(), 1, WEB_EASE),
                                new KeyValue(node.translateYProperty(), 0, WEB_EASE) }),
                        new KeyFrame(Duration.millis(500), new KeyValue[] {
                                new KeyValue(node.opacityProperty(), 0, WEB_EASE),
                                new KeyValue(node.translateYProperty(), -10, WEB_EASE) }))
                );
        setCycleDuration(Duration.seconds(1));
        setDelay(Duration.seconds(0));

    }

    /**
     * After the superclass's stopping logic has run, the -10 offset left by the last key frame is
     * reset to 0 and the node is moved behind its siblings, so the now invisible node no longer
     * sits above them.
     */
    @Override
    protected void stopping() {
        super.stopping();
        node.setTranslateY(0);
        node.toBack();

    }
}
