/*
 * Organisation party marked as UserID, labelled "OrganisationUserID" at construction.
 */
package ch.section11.tr.carf.model;

public class OrganisationUserID extends OrganisationParty implements UserID
{

    public OrganisationUserID()
    {
        this.setType("OrganisationUserID");
    }
}
