package ch.section11.tr.cw.t;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountPersonParty_Type")
public class AccountPersonPartyType
    extends PersonPartyType
    implements Serializable
{



}
