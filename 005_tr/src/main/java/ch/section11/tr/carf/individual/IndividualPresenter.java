/*
 * Specializes the shared person presenter for Individual records: it starts with an empty
 * Individual, gives typed accessors, and sets its own header text.
 */
package ch.section11.tr.carf.individual;

import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.person.AbstractPersonPresenter;

public class IndividualPresenter extends AbstractPersonPresenter<Individual> {

	public IndividualPresenter() {
		super(new Individual());
	}

	public Individual getIndividual() {
		return getPerson();
	}

	public void setIndividual(Individual individual) {
		setPerson(individual);
	}

	@Override
	public void resetHeaderText() {
		headerTextProperty.setValue("Edit Individual");
	}
}
