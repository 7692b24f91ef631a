/*
 * Presenter bound through FXML to a view with a close button. It meets the presenter and
 * validation contracts by reporting that it holds no data and that its input is never valid.
 */
package ch.section11.tr.presentation.nationality;

import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractPresenter;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NationalityPresenter extends AbstractPresenter implements Initializable, Validateable {

	final static Logger logger = LoggerFactory.getLogger(NationalityPresenter.class);

    @FXML
    private Button closeBT;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
    	
    	
    }

	@Override
	public boolean containsData() {
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {
		// Returns false without adding any message, so a caller gets an invalid result with an
		// empty error list.
		return false;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		
	}

	@Override
	public void clearForm() {
		
	}

}
