package ch.section11.crs2.ca1_25_5;

import ca.gc.cra_arc.xmlns.sdt._2_2_0.TextType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Length1to22TextType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Length1to22TextType")
public class Length1To22TextType
    extends TextType
    implements Serializable
{


}
