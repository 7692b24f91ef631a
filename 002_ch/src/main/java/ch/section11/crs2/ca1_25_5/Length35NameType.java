/*
 * Maps the schema type Length35NameType onto an empty Java subclass of NameType, so binding and
 * accessors come solely from that parent.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Length35NameType")
public class Length35NameType
    extends ca.gc.cra_arc.xmlns.sdt._2_2_0.NameType
    implements Serializable
{


}
