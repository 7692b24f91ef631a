/*
 * Groups a list of T1204 slips with one summary. The propOrder writes every slip element before
 * the summary, and because the list has no setter, callers fill it through the getter.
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
 * T1204 Return — T1204 slips plus a single T1204 summary.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T1204ReturnType", propOrder = { "t1204Slip", "t1204Summary" })
public class T1204ReturnType implements Serializable {

	@XmlElement(name = "T1204Slip", required = true)
	protected List<T1204SlipType> t1204Slip;

	@XmlElement(name = "T1204Summary", required = true)
	protected T1204SummaryType t1204Summary;

	// Creates the list on first call, so the result is never null. It returns the live list, so
	// adding to it changes what is marshalled; an empty list writes no T1204Slip elements.
	public List<T1204SlipType> getT1204Slip() {
		if (t1204Slip == null) {
			t1204Slip = new ArrayList<>();
		}
		return this.t1204Slip;
	}

	public T1204SummaryType getT1204Summary() {
		return t1204Summary;
	}

	public void setT1204Summary(final T1204SummaryType value) {
		this.t1204Summary = value;
	}

}
