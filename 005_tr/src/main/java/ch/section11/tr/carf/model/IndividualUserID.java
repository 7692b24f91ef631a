/*
 * Individual whose constructor only adds the type tag IndividualUserID.
 */
package ch.section11.tr.carf.model;

public class IndividualUserID extends Individual implements UserID {

    public IndividualUserID() {
        super();
        this.setType("IndividualUserID");
    }

}
