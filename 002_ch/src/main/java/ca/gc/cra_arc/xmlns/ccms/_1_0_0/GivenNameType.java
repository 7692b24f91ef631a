package ca.gc.cra_arc.xmlns.ccms._1_0_0;

import ca.gc.cra_arc.xmlns.sdt._2_2_0.NameType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A data element to represent a given name
 *
 * <p>Java class for GivenNameType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GivenNameType")
@XmlSeeAlso({GivenName.class, ch.section11.crs2.ca1_25_5.GivenName.class})
public class GivenNameType
        extends NameType
        implements Serializable
{


}
