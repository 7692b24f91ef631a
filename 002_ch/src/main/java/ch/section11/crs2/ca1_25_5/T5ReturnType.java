/*
 * Pairs a repeated slip element with one summary element, written in that order. Slips go into the
 * list returned by the getter, and the summary is set directly.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5ReturnType", propOrder = { "t5Slip", "t5Summary" })
public class T5ReturnType implements Serializable {
	@XmlElement(name = "T5Slip", required = true)
	protected List<T5SlipType> t5Slip;

	@XmlElement(name = "T5Summary", required = true)
	protected T5SummaryType t5Summary;

	// Lazily creates and returns the live list. An empty list marshals no slip elements even
	// though they are marked required.
	public List<T5SlipType> getT5Slip() {
		if ((this.t5Slip == null))
			this.t5Slip = new ArrayList<T5SlipType>();
		return this.t5Slip;
	}

	public T5SummaryType getT5Summary() {
		return this.t5Summary;
	}

	public void setT5Summary(final T5SummaryType value) {
		this.t5Summary = value;
	}

}
