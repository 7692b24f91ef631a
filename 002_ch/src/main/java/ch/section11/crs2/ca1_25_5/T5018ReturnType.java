/*
 * Binds one return element made of a repeated slip element followed by one summary element, in
 * that fixed order. Slips are added to the list from the getter, while the summary is set
 * directly.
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
@XmlType(name = "T5018ReturnType", propOrder = { "t5018Slip", "t5018Summary" })
public class T5018ReturnType implements Serializable {
	@XmlElement(name = "T5018Slip", required = true)
	protected List<T5018SlipType> t5018Slip;
	@XmlElement(name = "T5018Summary", required = true)
	protected T5018SummaryType t5018Summary;

	// Creates the list on first call and returns the field itself, so adding to it is how slips
	// are supplied. No setter exists.
	public List<T5018SlipType> getT5018Slip() {
		if ((this.t5018Slip == null))
			this.t5018Slip = new ArrayList<T5018SlipType>();
		return this.t5018Slip;
	}

	public T5018SummaryType getT5018Summary() {
		return this.t5018Summary;
	}

	public void setT5018Summary(final T5018SummaryType value) {
		this.t5018Summary = value;
	}
}
