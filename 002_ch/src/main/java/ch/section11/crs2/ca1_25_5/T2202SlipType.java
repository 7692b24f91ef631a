package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * T2202 information slip. An information slip has all the information about a student, the
 * student's course, and the amount of tuition fees paid or eligible to be paid for the current year and previous years.
 * 
 * <p>Java class for T2202SlipType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T2202SlipType", propOrder = {
    "slipReportTypeCode",
    "filerAccountNumber",
    "postSecondaryEducationalSchoolProgramName",
    "postSecondaryEducationalSchoolTypeCode",
    "flyingSchoolClubCourseTypeCode",
    "studentName",
    "socialInsuranceNumber",
    "studentNumber",
    "studentAddress",
    "schoolSession",
    "totalEligibleTuitionFeeAmount",
    "totalPartTimeStudentMonthCount",
    "totalFullTimeStudentMonthCount"
})
public class T2202SlipType
	implements Serializable
{

    // Fields are bound directly (field access), so the marshaller reads and writes these fields,
    // not the getters and setters. Every bound field must also appear in the propOrder above, and
    // a field left out of it makes creating the JAXB context fail. The propOrder list also fixes
    // the order in which the elements are written.
    @XmlElement(name = "SlipReportTypeCode", required = true)
    protected String slipReportTypeCode;
    // On unmarshal the adapter collapses whitespace: it drops leading and trailing spaces and
    // turns inner runs into one space. On marshal the string is written unchanged, so a value set
    // here with extra spaces goes out as it is.
    @XmlElement(name = "FilerAccountNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String filerAccountNumber;
    /**
     * Student's program of study.
     *      
     * 
     */
    @XmlElement(name = "PostSecondaryEducationalSchoolProgramName", required = true)
    protected String postSecondaryEducationalSchoolProgramName;
    @XmlElement(name = "PostSecondaryEducationalSchoolTypeCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String postSecondaryEducationalSchoolTypeCode;
    // Optional element. A null leaves it out entirely, but an empty string still writes an empty
    // element.
    @XmlElement(name = "FlyingSchoolClubCourseTypeCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String flyingSchoolClubCourseTypeCode;
    // The required flag only shapes the schema. A null here is left out of the output rather than
    // rejected, unless the marshaller validates against a schema.
    @XmlElement(name = "StudentName", required = true)
    protected IndividualNameType studentName;
    // This is collapsed on read like the other token fields. Nothing in this class checks its
    // length or its digits.
    @XmlElement(name = "SocialInsuranceNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String socialInsuranceNumber;
    /**
     * Student's identifier assigned by the educational institution.
     *      
     * 
     */
    @XmlElement(name = "StudentNumber")
    protected Length1To20TextType studentNumber;
    @XmlElement(name = "StudentAddress", required = true)
    protected T2202RequiredLine1AddressType studentAddress;
    // No setter assigns this field. Unmarshalling adds one entry per SchoolSession element in
    // document order, and a document with none leaves the field null.
    @XmlElement(name = "SchoolSession", required = true)
    protected List<SchoolSessionType> schoolSession;
    /**
     * Total eligible tuition fee for the year and for previous years not reported on
     * a prior filed information return.
     *      
     * 
     */
    @XmlElement(name = "TotalEligibleTuitionFeeAmount")
    protected BigDecimal totalEligibleTuitionFeeAmount;
    /**
     * Total number of part-time student months for all school sessions.
     *      
     * 
     */
    @XmlElement(name = "TotalPartTimeStudentMonthCount")
    @XmlSchemaType(name = "integer")
    protected int totalPartTimeStudentMonthCount;
    /**
     * Total number of full-time student months for all school sessions.
     *      
     * 
     */
    @XmlElement(name = "TotalFullTimeStudentMonthCount")
    @XmlSchemaType(name = "integer")
    protected int totalFullTimeStudentMonthCount;

    /**
     * Gets the value of the slipReportTypeCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSlipReportTypeCode() {
        return slipReportTypeCode;
    }

    /**
     * Sets the value of the slipReportTypeCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSlipReportTypeCode(String value) {
        this.slipReportTypeCode = value;
    }

    /**
     * Gets the value of the filerAccountNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFilerAccountNumber() {
        return filerAccountNumber;
    }

    /**
     * Sets the value of the filerAccountNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFilerAccountNumber(String value) {
        this.filerAccountNumber = value;
    }

    /**
     * Student's program of study.
     *      
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostSecondaryEducationalSchoolProgramName() {
        return postSecondaryEducationalSchoolProgramName;
    }

    /**
     * Sets the value of the postSecondaryEducationalSchoolProgramName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostSecondaryEducationalSchoolProgramName(String value) {
        this.postSecondaryEducationalSchoolProgramName = value;
    }

    /**
     * Gets the value of the postSecondaryEducationalSchoolTypeCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostSecondaryEducationalSchoolTypeCode() {
        return postSecondaryEducationalSchoolTypeCode;
    }

    /**
     * Sets the value of the postSecondaryEducationalSchoolTypeCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostSecondaryEducationalSchoolTypeCode(String value) {
        this.postSecondaryEducationalSchoolTypeCode = value;
    }

    /**
     * Gets the value of the flyingSchoolClubCourseTypeCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFlyingSchoolClubCourseTypeCode() {
        return flyingSchoolClubCourseTypeCode;
    }

    /**
     * Sets the value of the flyingSchoolClubCourseTypeCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFlyingSchoolClubCourseTypeCode(String value) {
        this.flyingSchoolClubCourseTypeCode = value;
    }

    /**
     * Gets the value of the studentName property.
     * 
     * @return
     *     possible object is
     *     {@link IndividualNameType }
     *     
     */
    public IndividualNameType getStudentName() {
        return studentName;
    }

    /**
     * Sets the value of the studentName property.
     * 
     * @param value
     *     allowed object is
     *     {@link IndividualNameType }
     *     
     */
    public void setStudentName(IndividualNameType value) {
        this.studentName = value;
    }

    /**
     * Gets the value of the socialInsuranceNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSocialInsuranceNumber() {
        return socialInsuranceNumber;
    }

    /**
     * Sets the value of the socialInsuranceNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSocialInsuranceNumber(String value) {
        this.socialInsuranceNumber = value;
    }

    /**
     * Student's identifier assigned by the educational institution.
     *      
     * 
     * @return
     *     possible object is
     *     {@link Length1To20TextType }
     *     
     */
    public Length1To20TextType getStudentNumber() {
        return studentNumber;
    }

    /**
     * Sets the value of the studentNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Length1To20TextType }
     *     
     */
    public void setStudentNumber(Length1To20TextType value) {
        this.studentNumber = value;
    }

    /**
     * Gets the value of the studentAddress property.
     * 
     * @return
     *     possible object is
     *     {@link T2202RequiredLine1AddressType }
     *     
     */
    public T2202RequiredLine1AddressType getStudentAddress() {
        return studentAddress;
    }

    /**
     * Sets the value of the studentAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link T2202RequiredLine1AddressType }
     *     
     */
    public void setStudentAddress(T2202RequiredLine1AddressType value) {
        this.studentAddress = value;
    }

    /**
     * Gets the value of the schoolSession property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the schoolSession property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSchoolSession().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SchoolSessionType }
     * 
     * 
     */
    public List<SchoolSessionType> getSchoolSession() {
        // The list is created on the first call so callers can add to it without a null check. It
        // is live, so changes made through it are what gets marshalled. Because marshalling reads
        // the field, a slip whose getter was never called and which was not unmarshalled writes no
        // SchoolSession elements.
        if (schoolSession == null) {
            schoolSession = new ArrayList<SchoolSessionType>();
        }
        return this.schoolSession;
    }

    /**
     * Total eligible tuition fee for the year and for previous years not reported on
     * a prior filed information return.
     *      
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalEligibleTuitionFeeAmount() {
        // A null leaves the element out. BigDecimal keeps its scale, so 12.5 and 12.50 are written
        // differently.
        return totalEligibleTuitionFeeAmount;
    }

    /**
     * Sets the value of the totalEligibleTuitionFeeAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalEligibleTuitionFeeAmount(BigDecimal value) {
        this.totalEligibleTuitionFeeAmount = value;
    }

    /**
     * Total number of part-time student months for all school sessions.
     *      
     * 
     */
    public int getTotalPartTimeStudentMonthCount() {
        // A primitive int is always written, so a slip never given a count still carries 0. After
        // unmarshalling, a missing element and an explicit 0 both read as 0.
        return totalPartTimeStudentMonthCount;
    }

    /**
     * Sets the value of the totalPartTimeStudentMonthCount property.
     * 
     */
    public void setTotalPartTimeStudentMonthCount(int value) {
        this.totalPartTimeStudentMonthCount = value;
    }

    /**
     * Total number of full-time student months for all school sessions.
     *      
     * 
     */
    public int getTotalFullTimeStudentMonthCount() {
        // This count is stored as given. It is not summed from the school sessions, so it can
        // differ from what those sessions add up to.
        return totalFullTimeStudentMonthCount;
    }

    /**
     * Sets the value of the totalFullTimeStudentMonthCount property.
     * 
     */
    public void setTotalFullTimeStudentMonthCount(int value) {
        this.totalFullTimeStudentMonthCount = value;
    }

}
