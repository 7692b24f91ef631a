package ch.section11.tr.cw.t;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountholderOrganisationParty_Type")
public class AccountholderOrganisationPartyType
    extends OrganisationPartyType
    implements Serializable
{



}
