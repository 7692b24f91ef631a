package ch.section11.tr.presentation.progress;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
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
}
