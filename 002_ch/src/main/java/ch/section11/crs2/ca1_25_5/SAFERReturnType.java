/*
 * Wraps a list of SAFER slips together with one summary, written slips first and summary second as
 * propOrder fixes.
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
 * 
 * +--SAFERSlip+-------+--(1:9999)+--SAFERSlipType
 * +--SAFERSummary+----+--(1:1)+---SAFERSummaryType
 * 
 * 
 *
 */
@XmlType(name = "SAFERReturnType", propOrder = {
    "saferSlip",
    "saferSummary"
})
@XmlAccessorType(XmlAccessType.FIELD)
public class SAFERReturnType 
		implements Serializable {
	
	@XmlElement(
			name = "SAFERSlip",
			required = true)
	protected List<SAFERSlipType> saferSlip;
	
	@XmlElement(
			name = "SAFERSummary",
			required = true)
	protected SAFERSummaryType saferSummary;

	/**
	 * @return the saferSlip
	 */
	public List<SAFERSlipType> getSAFERSlip() {
		// The list is built lazily on first access and the same instance is returned each time, so
		// slips are added through this getter, the only way in since there is no setter. An empty
		// list writes no SAFERSlip elements at all.
		if(saferSlip == null) 
			saferSlip = new ArrayList<>();
		return saferSlip;
	}

	/**
	 * @return the saferSummary
	 */
	public SAFERSummaryType getSAFERSummary() {
		return this.saferSummary;
	}
	
	public void setSAFERSummary(SAFERSummaryType value) {
		this.saferSummary = value;
	}
}
