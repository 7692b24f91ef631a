/*
 * Common base for SEI screen presenters, combining the shared presenter base with the FXML
 * initialization and validation contracts.
 */
package ch.section11.tr.presentation.sei;

import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractPresenter;

import javafx.fxml.Initializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSeiPresenter extends AbstractPresenter implements Initializable, Validateable {
	final static Logger logger = LoggerFactory.getLogger(AbstractSeiPresenter.class);
	
}
