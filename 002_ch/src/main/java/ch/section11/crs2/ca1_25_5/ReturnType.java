/*
 * Pairs one required transmitter record, bound to element T619, with zero or more Return elements,
 * each a PartXIXReturnChoiceType, written in that order.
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
 * +--T619+--(1:1)+--TransmitterType
 * +--Return+--(0:unbounded)+--PartXIXReturnChoiceType
 *
 * 
 *
 */
@XmlType(name = "ReturnType", propOrder = {
    "t619",                   // 1:1
    "_return"                 // 0:unbounded
})
@XmlAccessorType(XmlAccessType.FIELD)
public class ReturnType 
		implements Serializable {
			
	@XmlElement(
			name = "T619",
			required = true) 
	protected TransmitterType t619;
	
	@XmlElement(
			name = "Return")
	protected List<PartXIXReturnChoiceType> _return;

	public TransmitterType getT619() {
		return t619;
	}
	
	public void setT619(TransmitterType value) {
		this.t619 = value;
	}

	// Creates the list on first call and returns the live list, so callers add returns to it
	// directly, as there is no setter. While the field is still null, marshalling writes no Return
	// elements.
	public List<PartXIXReturnChoiceType> getReturn() {
		if (_return == null)
			_return = new ArrayList<>();
		return this._return;
	}
}
