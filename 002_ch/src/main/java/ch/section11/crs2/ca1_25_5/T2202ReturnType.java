/*
 * Holds a T2202 return: slips followed by one summary. Unlike T1204 and T215, the slip element is
 * not marked required, so a summary alone fits the schema.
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
 * T2202 Return — T2202Slip list + single T2202Summary.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T2202ReturnType", propOrder = { "t2202Slip", "t2202Summary" })
public class T2202ReturnType implements Serializable {

	@XmlElement(name = "T2202Slip")
	protected List<T2202SlipType> t2202Slip;

	@XmlElement(name = "T2202Summary", required = true)
	protected T2202SummaryType t2202Summary;

	// Lazily creates the list, so it is never null. The live list is returned, and callers add
	// slips to it.
	public List<T2202SlipType> getT2202Slip() {
		if (t2202Slip == null) {
			t2202Slip = new ArrayList<>();
		}
		return this.t2202Slip;
	}

	public T2202SummaryType getT2202Summary() {
		return t2202Summary;
	}

	public void setT2202Summary(final T2202SummaryType value) {
		this.t2202Summary = value;
	}

}
