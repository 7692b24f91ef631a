/*
 * Follows the same pattern as T1204ReturnType for T215: a required list of slips followed by one
 * summary, in that fixed order.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * T215 Return — T215 slips plus a single T215 summary.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T215ReturnType", propOrder = { "t215Slip", "t215Summary" })
public class T215ReturnType implements Serializable {

	@XmlElement(name = "T215Slip", required = true)
	protected List<T215SlipType> t215Slip;

	@XmlElement(name = "T215Summary", required = true)
	protected T215SummaryType t215Summary;

	// Lazily creates the list, so it is never null. The live list is returned, and callers add
	// slips to it directly.
	public List<T215SlipType> getT215Slip() {
		if (t215Slip == null) {
			t215Slip = new ArrayList<>();
		}
		return this.t215Slip;
	}

	public T215SummaryType getT215Summary() {
		return t215Summary;
	}

	public void setT215Summary(final T215SummaryType value) {
		this.t215Summary = value;
	}

}
