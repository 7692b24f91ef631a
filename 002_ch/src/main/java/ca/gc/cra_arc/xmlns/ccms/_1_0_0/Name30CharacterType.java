package ca.gc.cra_arc.xmlns.ccms._1_0_0;

import ca.gc.cra_arc.xmlns.sdt._2_2_0.NameType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Name30CharacterType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Name30CharacterType")
public class Name30CharacterType
        extends NameType
        implements Serializable
{


}
