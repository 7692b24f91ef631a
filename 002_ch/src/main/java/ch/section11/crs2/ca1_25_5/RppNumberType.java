/*
 * Holds up to three registration number parts for JAXB, the first marked required and the other
 * two optional, bound in no fixed element order.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * +--rpp_rgst_1_nbr+--(1:1)+--N6
 * +--rpp_rgst_2_nbr+--(0:1)+--N6
 * +--rpp_rgst_3_nbr+--(0:1)+--N3
 * 
 *
 */
@XmlType(name = "RppNumberType", propOrder = {
    // No explicit order.
})
@XmlAccessorType(XmlAccessType.FIELD)
public class RppNumberType 
		implements Serializable {
	
	// Kept as a String, so the text is written back exactly as set; "001234" keeps its leading
	// zeros, which an int would drop.
	@XmlElement(
			name = "rpp_rgst_1_nbr",
			required = true) 
	protected String rppRgst1Nbr;
	
	@XmlElement(
			name = "rpp_rgst_2_nbr",
			required = false)
	protected String rppRgst2Nbr;
	
	// Optional like the second part; a null field is omitted from output rather than written
	// empty.
	@XmlElement(
			name = "rpp_rgst_3_nbr",
			required = false)
	protected String rppRgst3Nbr;

	public String getRppRgst1Nbr() {
		return rppRgst1Nbr;
	}

	public void setRppRgst1Nbr(String value) {
		this.rppRgst1Nbr = value;
	}

	public String getRppRgst2Nbr() {
		return rppRgst2Nbr;
	}

	public void setRppRgst2Nbr(String value) {
		this.rppRgst2Nbr = value;
	}

	public String getRppRgst3Nbr() {
		return rppRgst3Nbr;
	}

	public void setRppRgst3Nbr(String value) {
		this.rppRgst3Nbr = value;
	}
	
	
}
