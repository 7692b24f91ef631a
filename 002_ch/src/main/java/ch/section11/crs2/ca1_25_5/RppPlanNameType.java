/*
 * Binds a plan name split over two lines, the first marked required and the second optional, with
 * element order left unfixed by the empty propOrder.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * +--rpp_nm_l1+--(1:1)+--AN56
 * +--rpp_nm_l2+--(0:1)+--AN28
 * 
 *
 */
@XmlType(name = "RppPlanNameType", propOrder = {
    // No explicit order.
})
@XmlAccessorType(XmlAccessType.FIELD)
public class RppPlanNameType 
		implements Serializable {
	
	@XmlElement(
			name = "rpp_nm_l1",
			required = true) 
	protected String rppNmL1;
	
	// A null value leaves rpp_nm_l2 out of the output, so a one-line name needs no second element.
	@XmlElement(
			name = "rpp_nm_l2",
			required = false) 
	protected String rppNmL2;

	public String getRppNmL1() {
		return rppNmL1;
	}

	public void setRppNmL1(String value) {
		this.rppNmL1 = value;
	}

	public String getRppNmL2() {
		return rppNmL2;
	}

	public void setRppNmL2(String value) {
		this.rppNmL2 = value;
	}

	
}
