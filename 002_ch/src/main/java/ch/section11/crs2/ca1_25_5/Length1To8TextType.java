/*
 * Gives the schema type Length1to8TextType a distinct JAXB-bound Java class that declares no
 * members and inherits everything from TextType.
 */
package ch.section11.crs2.ca1_25_5;

import ca.gc.cra_arc.xmlns.sdt._2_2_0.TextType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Length1to8TextType")
public class Length1To8TextType
    extends TextType
    implements Serializable
{


}
