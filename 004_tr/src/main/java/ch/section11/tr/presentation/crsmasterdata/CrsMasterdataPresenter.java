/*
 * Presenter for the Crs master data form that meets the abstract presenter contract with empty
 * bodies, so button styling, close-button wiring and form clearing all do nothing.
 */
package ch.section11.tr.presentation.crsmasterdata;

import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractPresenter;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

public class CrsMasterdataPresenter extends AbstractPresenter {


				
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
