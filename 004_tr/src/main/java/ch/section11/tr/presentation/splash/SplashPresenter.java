/*
 * Drives the splash screen. initialize starts a background service that runs manager.initSecenes
 * and then waits half a second. While the service runs, fade-in transitions play on the welcome
 * texts and the bottom box, and the main scene is shown when the service succeeds. Clicking the
 * close label exits the application.
 */
package ch.section11.tr.presentation.splash;

import ch.section11.tr.Manager;
import ch.section11.tr.animations.FadeInLeftTransition;
import ch.section11.tr.animations.FadeInRightTransition;
import ch.section11.tr.animations.FadeInTransition;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashPresenter {

	static final Logger logger = LoggerFactory.getLogger(SplashPresenter.class);

	@FXML
	private Text lblWelcome;

	@FXML
	private Text lblRudy;

	@FXML
	private VBox vboxBottom;

	@FXML
	private Label lblClose;

	@FXML
	private ImageView imgLoading;

	@Inject
	Manager manager;

	private void longStart() {
		Service<Object> service = new Service<Object>() {
			@Override
			protected Task<Object> createTask() {
				return new Task<Object>() {
					@Override
					protected Object call() throws Exception {
						manager.initSecenes();
						// Keeps the splash visible at least 500 ms beyond scene initialization.
						Thread.sleep(500);
						return null;
					}
				};
			}
		};
		service.start();

		service.setOnRunning(event -> {
			new FadeInLeftTransition(lblWelcome).play();
			new FadeInRightTransition(lblRudy).play();
			new FadeInTransition(vboxBottom).play();
		});
		// No failure handler is set, so an exception from initSecenes leaves the splash screen
		// showing.
		service.setOnSucceeded(event -> manager.setScene_Main());
	}

	@FXML
	public void initialize() {
		logger.debug("init");

		longStart();

		lblClose.setOnMouseClicked(event -> {
			Platform.exit();
			// System.exit ends the JVM at once, after Platform.exit has asked JavaFX to stop.
			System.exit(0);
		});
	}

}
