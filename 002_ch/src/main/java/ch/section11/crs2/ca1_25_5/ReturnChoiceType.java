/*
 * Groups the optional return bodies that one filing can carry, one field per return kind, each
 * bound by JAXB to its own element. Every field starts null, and a null field is left out on
 * output, so a filing holds only the returns whose setters were called or that were read. Nothing
 * here stops several from being set at once, and any that are set are written in propOrder order.
 * Access is by field, so every bound field must appear in propOrder under its field name or JAXB
 * context creation fails.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * +--T4+----------------+--(0:1)+--T4ReturnType
 * +--T4A+---------------+--(0:1)+--T4AReturnType
 * +--T4A_NR+------------+--(0:1)+--T4ANRReturnType
 * +--T4RIF+-------------+--(0:1)+--T4RIFReturnType
 * +--T4RSP+-------------+--(0:1)+--T4RSPReturnType
 * +--RRSP+--------------+--(0:1)+--RRSPReturnType
 * +--T215+--------------+--(0:1)+--T215ReturnType
 * +--T4A_OAS+-----------+--(0:1)+--T4AOASReturnType
 * +--T4A_P+-------------+--(0:1)+--T4APReturnType
 * +--T1204+-------------+--(0:1)+--T1204ReturnType
 * +--AGR-1+-------------+--(0:1)+--AGR1ReturnType
 * +--T4E+---------------+--(0:1)+--T4EReturnType
 * +--T5018+-------------+--(0:1)+--T5018ReturnType
 * +--T5007+-------------+--(0:1)+--T5007ReturnType
 * +--T5+----------------+--(0:1)+--T5ReturnType
 * +--T5008+-------------+--(0:1)+--T5008ReturnType
 * +--T3+----------------+--(0:1)+--T3ReturnType
 * +--SAFER+-------------+--(0:1)+--SAFERReturnType
 * +--NR4+---------------+--(0:1)+--NR4ReturnType
 * +--TFSA+--------------+--(0:1)+--TFSAReturnType
 * +--PRPP+--------------+--(0:1)+--PRPPReturnType
 * +--RRSPOrRRIFNonQualifiedInvestment+--(0:1)+--RRSPOrRRIFNQIReturnType
 * +--PartXVIII+---------+--(0:1)+--PartXVIIIReturnType
 * +--PartXIX+-----------+--(0:1)+--PartXIXReturnType
 * +--T2202+-------------+--(0:1)+--T2202ReturnType
 * +--T4FHSA+------------+--(0:1)+--T4FHSAReturnType
 * 
 *
 */
@XmlType(name = "ReturnChoiceType", propOrder = {
    "t4",                     // 0:1
    "t4A",                    // 0:1
    "t4ANR",                  // 0:1
    "t4RIF",                  // 0:1
    "t4RSP",                  // 0:1
    "rrsp",                   // 0:1
    "t215",                   // 0:1
    "t4AOAS",                 // 0:1
    "t4AP",                   // 0:1
    "t1204",                  // 0:1
    "agr1",                   // 0:1
    "t4E",                    // 0:1
    "t5018",                  // 0:1
    "t5007",                  // 0:1
    "t5",                     // 0:1
    "t5008",                  // 0:1
    "t3",                     // 0:1
    "safer",                  // 0:1
    "nr4",                    // 0:1
    "tfsa",                   // 0:1
    "prpp",                   // 0:1
    "rrspOrRRIFNonQualifiedInvestment",    // 0:1
    "partXVIII",              // 0:1
    "partXIX",                // 0:1
    "t2202",                  // 0:1
    "t4FHSA"                  // 0:1
})
@XmlAccessorType(XmlAccessType.FIELD)
public class ReturnChoiceType 
		implements Serializable {
	
	// First entry in propOrder, so when set this element is written before every other return.
	@XmlElement(
			name = "T4",
			required = false) 
	protected T4ReturnType t4;
	
	@XmlElement(
			name = "T4A",
			required = false) 
	protected T4AReturnType t4A;
	
	// The field name drops the underscore of the element name T4A_NR; the binding comes from the
	// name attribute, so renaming the field changes no XML but requires the matching propOrder
	// entry to change too.
	@XmlElement(
			name = "T4A_NR",
			required = false) 
	protected T4ANRReturnType t4ANR;
	
	@XmlElement(
			name = "T4RIF",
			required = false) 
	protected T4RIFReturnType t4RIF;

	@XmlElement(
			name = "T4RSP",
			required = false) 
	protected T4RSPReturnType t4RSP;
	
	// The field and propOrder entry are lowercase rrsp while the accessors are getRRSP and
	// setRRSP; propOrder needs the field name because access is by field.
	@XmlElement(
			name = "RRSP",
			required = false) 
	protected RRSPReturnType rrsp;
	
	@XmlElement(
			name = "T215",
			required = false) 
	protected T215ReturnType t215;
	
	// Element T4A_OAS maps to field t4AOAS, and T4A_P below maps to t4AP, in the same
	// underscore-dropping way.
	@XmlElement(
			name = "T4A_OAS",
			required = false) 
	protected T4AOASReturnType t4AOAS;
	
	@XmlElement(
			name = "T4A_P",
			required = false) 
	protected T4APReturnType t4AP;
	
	@XmlElement(
			name = "T1204",
			required = false) 
	protected T1204ReturnType t1204;
	
	// The element name AGR-1 contains a hyphen, legal in an XML name but not in a Java identifier,
	// so the name attribute links it to field agr1.
	@XmlElement(
			name = "AGR-1",
			required = false) 
	protected AGR1ReturnType agr1;
	
	@XmlElement(
			name = "T4E",
			required = false) 
	protected T4EReturnType t4E;
	
	@XmlElement(
			name = "T5018",
			required = false) 
	protected T5018ReturnType t5018;
	
	@XmlElement(
			name = "T5007",
			required = false) 
	protected T5007ReturnType t5007;
	
	// T5 sits after T5007 and before T5008 in propOrder, so output order follows that list rather
	// than the numbers in the names.
	@XmlElement(
			name = "T5",
			required = false) 
	protected T5ReturnType t5;
	
	@XmlElement(
			name = "T5008",
			required = false) 
	protected T5008ReturnType t5008;
	
	@XmlElement(
			name = "T3",
			required = false) 
	protected T3ReturnType t3;
	
	// The accessors getSAFER and setSAFER pair with the lowercase field safer.
	@XmlElement(
			name = "SAFER",
			required = false) 
	protected SAFERReturnType safer;
	
	@XmlElement(
			name = "NR4",
			required = false) 
	protected NR4ReturnType nr4;

	@XmlElement(
			name = "TFSA",
			required = false) 
	protected TFSAReturnType tfsa;
	
	@XmlElement(
			name = "PRPP",
			required = false) 
	protected PRPPReturnType prpp;
	
	// The element name is kept in full while the field's type uses the shorter
	// RRSPOrRRIFNQIReturnType name.
	@XmlElement(
			name = "RRSPOrRRIFNonQualifiedInvestment",
			required = false) 
	protected RRSPOrRRIFNQIReturnType rrspOrRRIFNonQualifiedInvestment;
	
	@XmlElement(
			name = "PartXVIII",
			required = false) 
	protected PartXVIIIReturnType partXVIII;
	
	@XmlElement(
			name = "PartXIX",
			required = false) 
	protected PartXIXReturnType partXIX;
	
	@XmlElement(
			name = "T2202",
			required = false) 
	protected T2202ReturnType t2202;
	
	// Last in propOrder, so a set T4FHSA return is written after all other returns.
	@XmlElement(
			name = "T4FHSA",
			required = false) 
	protected T4FHSAReturnType t4FHSA;

	public T4ReturnType getT4() {
		return t4;
	}
	
	public void setT4(T4ReturnType t4) {
		this.t4 = t4;
	}

	public T4AReturnType getT4A() {
		return t4A;
	}

	// The setter stores the reference it is given, so later changes to that object show through
	// this field when marshalled.
	public void setT4A(T4AReturnType t4a) {
		this.t4A = t4a;
	}

	public T4ANRReturnType getT4ANR() {
		return t4ANR;
	}

	public void setT4ANR(T4ANRReturnType t4anr) {
		this.t4ANR = t4anr;
	}

	public T4RIFReturnType getT4RIF() {
		return t4RIF;
	}

	public void setT4RIF(T4RIFReturnType t4rif) {
		this.t4RIF = t4rif;
	}

	public T4RSPReturnType getT4RSP() {
		return t4RSP;
	}

	public void setT4RSP(T4RSPReturnType t4rsp) {
		this.t4RSP = t4rsp;
	}

	public RRSPReturnType getRRSP() {
		return rrsp;
	}

	public void setRRSP(RRSPReturnType value) {
		this.rrsp = value;
	}

	public T215ReturnType getT215() {
		return t215;
	}

	public void setT215(T215ReturnType value) {
		this.t215 = value;
	}

	public T4AOASReturnType getT4AOAS() {
		return t4AOAS;
	}

	public void setT4AOAS(T4AOASReturnType value) {
		this.t4AOAS = value;
	}

	public T4APReturnType getT4AP() {
		return t4AP;
	}

	public void setT4AP(T4APReturnType value) {
		this.t4AP = value;
	}
	
	public T1204ReturnType getT1204() {
		return t1204;
	}
	
	public void setT1204(T1204ReturnType value) {
		this.t1204 = value;
	}
	// Each getter hands back the stored reference itself, or null when no return of that kind was
	// set or read.
	public AGR1ReturnType getAGR1() {
		return agr1;
	}

	public void setAGR1(AGR1ReturnType value) {
		this.agr1 = value;
	}

	public T4EReturnType getT4E() {
		return t4E;
	}

	public void setT4E(T4EReturnType value) {
		this.t4E = value;
	}

	public T5018ReturnType getT5018() {
		return t5018;
	}

	public void setT5018(T5018ReturnType value) {
		this.t5018 = value;
	}

	public T5007ReturnType getT5007() {
		return t5007;
	}

	public void setT5007(T5007ReturnType value) {
		this.t5007 = value;
	}

	public T5ReturnType getT5() {
		return t5;
	}

	public void setT5(T5ReturnType value) {
		this.t5 = value;
	}

	public T5008ReturnType getT5008() {
		return t5008;
	}

	public void setT5008(T5008ReturnType value) {
		this.t5008 = value;
	}

	public T3ReturnType getT3() {
		return t3;
	}

	public void setT3(T3ReturnType value) {
		this.t3 = value;
	}
	
	public SAFERReturnType getSAFER() {
		return safer;
	}

	public void setSAFER(SAFERReturnType value) {
		this.safer = value;
	}

	public NR4ReturnType getNR4() {
		return nr4;
	}

	public void setNR4(NR4ReturnType value) {
		this.nr4 = value;
	}

	public TFSAReturnType getTFSA() {
		return tfsa;
	}

	public void setTFSA(TFSAReturnType value) {
		this.tfsa = value;
	}

	public PRPPReturnType getPRPP() {
		return prpp;
	}
	
	public void setPRPP(PRPPReturnType value) {
		this.prpp = value;
	}

	public RRSPOrRRIFNQIReturnType getRRSPOrRRIFNonQualifiedInvestment() {
		return rrspOrRRIFNonQualifiedInvestment;
	}

	public void setRRSPOrRRIFNonQualifiedInvestment(RRSPOrRRIFNQIReturnType value) {
		this.rrspOrRRIFNonQualifiedInvestment = value;
	}

	public PartXVIIIReturnType getPartXVIII() {
		return partXVIII;
	}

	public void setPartXVIII(PartXVIIIReturnType value) {
		this.partXVIII = value;
	}

	public PartXIXReturnType getPartXIX() {
		return partXIX;
	}

	public void setPartXIX(PartXIXReturnType value) {
		this.partXIX = value;
	}

	public T2202ReturnType getT2202() {
		return t2202;
	}

	public void setT2202(T2202ReturnType value) {
		this.t2202 = value;
	}

	public T4FHSAReturnType getT4FHSA() {
		return t4FHSA;
	}

	// Passing null clears this return, which then drops out of the next marshalled output.
	public void setT4FHSA(T4FHSAReturnType value) {
		this.t4FHSA = value;
	}
	

	
	
}
