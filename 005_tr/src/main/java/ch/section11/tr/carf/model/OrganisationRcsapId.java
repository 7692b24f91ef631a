/*
 * Organisation party marked as RcascpId, labelled "OrganisationRcsapId" at construction.
 */
package ch.section11.tr.carf.model;

public class OrganisationRcsapId extends OrganisationParty implements RcascpId
{

    public OrganisationRcsapId()
    {
        this.setType("OrganisationRcsapId");
    }

}
