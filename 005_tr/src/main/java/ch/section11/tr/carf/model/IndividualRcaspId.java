/*
 * Individual tagged with the type IndividualRcaspId that also exposes a shared constant default
 * birth date.
 */
package ch.section11.tr.carf.model;

import java.time.LocalDate;

public class IndividualRcaspId extends Individual implements RcascpId {

    public final static LocalDate DEFAULT_BIRTH_DATE = LocalDate.of(1900,1,1);

    public IndividualRcaspId() {
        super();
        this.setType("IndividualRcaspId");
    }

}
