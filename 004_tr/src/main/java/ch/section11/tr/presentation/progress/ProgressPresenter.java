package ch.section11.tr.presentation.progress;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

public class ProgressPresenter implements Initializable{
   
    @FXML
    private ImageView imgLoading;

    @FXML
    private Text lbHeader;
    
    @FXML
    private Text lbMessage;
    
    @FXML
    private Button lbClose;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }
    
    /**
     * Callers can bind this, e.g. to a task's message property.
     */
    public StringProperty getTextProperty() {
    	return lbMessage.textProperty();
    }
    
    /**
     * Replaces any handler set before.
     */
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    	lbClose.setOnAction(eventHandler);
    }

    /**
     * Sets (or with null removes) what closing the progress view does.
     */
    public void setOnCloseRequest(EventHandler<ActionEvent> eventHandler) {
    	lbClose.setOnAction(eventHandler);
    }

    /**
     * Shows the icon at the given path, relative to this presenter's package.
     */
    public void fitIcon(String iconPath) {
    	imgLoading.setImage(new Image(getClass().getResource(iconPath).toExternalForm()));
    }

    /**
     * Shows a final text in place of the progress message.
     */
    public void setLabelText(String text) {
    	lbMessage.setText(text);
    }
}
