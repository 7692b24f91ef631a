package ca.gc.cra_arc.xmlns.ccms._1_0_0;

import ca.gc.cra_arc.xmlns.sdt._2_2_0.NameType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Name150CharacterType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Name150CharacterType")
public class Name150CharacterType
        extends NameType
        implements Serializable
{


}
