/*
 * Describes one school session for JAXB: start and end year-month tokens, an optional fee amount
 * and two month counts, bound in no fixed element order.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType(name = "SchoolSessionType", propOrder = {
    // No explicit order.
})
@XmlAccessorType(XmlAccessType.FIELD)
public class SchoolSessionType 
		implements Serializable {
	
	// Start and end values pass through CollapsedStringAdapter on unmarshal, so "  ab  cd " is
	// stored as "ab cd".
	@XmlElement(
			name = "StartYearMonth",
			required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name="token")
	protected String startYearMonth;
	
	@XmlElement(
			name = "EndYearMonth",
			required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name="token")
	protected String endYearMonth;
	
	// Optional fee held as text; a null value omits the element.
	@XmlElement(
			name = "EligibleTuitionFeeAmount",
			required = false)
	protected String eligibleTuitionFeeAmount;
	
	// A primitive int, so an absent element leaves 0 after unmarshalling and the element is always
	// written, as 0 when never set; a missing count cannot be told apart from zero.
	@XmlElement(
			name = "PartTimeStudentMonthCount")
	@XmlSchemaType(name="integer")
	protected int partTimeStudentMonthCount;
	
	// Same primitive handling as the part-time count; the two counts are independent and nothing
	// here checks them against the session's start and end.
	@XmlElement(
			name = "FullTimeStudentMonthCount")
	@XmlSchemaType(name="integer")
	protected int fullTimeStudentMonthCount;

	public String getStartYearMonth() {
		return startYearMonth;
	}

	public void setStartYearMonth(String value) {
		this.startYearMonth = value;
	}

	public String getEndYearMonth() {
		return endYearMonth;
	}

	public void setEndYearMonth(String endYearMonth) {
		this.endYearMonth = endYearMonth;
	}

	public String getEligibleTuitionFeeAmount() {
		return eligibleTuitionFeeAmount;
	}
	
	public void setEligibleTuitionFeeAmount(String value) {
		this.eligibleTuitionFeeAmount = value;
	}

	public int getPartTimeStudentMonthCount() {
		return partTimeStudentMonthCount;
	}

	public void setPartTimeStudentMonthCount(int value) {
		this.partTimeStudentMonthCount = value;
	}

	public int getFullTimeStudentMonthCount() {
		return fullTimeStudentMonthCount;
	}

	public void setFullTimeStudentMonthCount(int value) {
		this.fullTimeStudentMonthCount = value;
	}

	
	
	
}
