package ca.gc.cra_arc.xmlns.ccms._1_0_0;

import ca.gc.cra_arc.xmlns.sdt._2_2_0.TextType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A data element to represent an up to 60 character long text
 *
 * <p>Java class for Character60TextType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Character60TextType")
public class Character60TextType
        extends TextType
        implements Serializable
{


}
