package ch.section11.tr.notify.error.v2_5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for OriginalPaperRecordMetadataGrpType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="OriginalPaperRecordMetadataGrpType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="PaperRecordRefId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="PaperRecordDocumentTypeCd" type="{urn:fatca:fatcanotificationbase}PaperRecordDocumentTypeCdType"/>
 *         &lt;element name="FATCAReportTypeCd" type="{urn:fatca:fatcanotificationbase}FATCAReportTypeCdType"/>
 *         &lt;element name="PaperPoolReportTypeCd" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OriginalPaperRecordMetadataGrpType", propOrder = {
		"paperRecordRefId", "paperRecordDocumentTypeCd", "fatcaReportTypeCd",
		"paperPoolReportTypeCd" })
public class OriginalPaperRecordMetadataGrpType {

	// The first three elements are required. The document type and report type are written as enum
	// constant names.
	@XmlElement(name = "PaperRecordRefId", required = true)
	protected String paperRecordRefId;
	@XmlElement(name = "PaperRecordDocumentTypeCd", required = true)
	@XmlSchemaType(name = "string")
	protected PaperRecordDocumentTypeCdType paperRecordDocumentTypeCd;
	@XmlElement(name = "FATCAReportTypeCd", required = true)
	@XmlSchemaType(name = "string")
	protected FATCAReportTypeCdType fatcaReportTypeCd;
	// Repeating element with no upper bound. Each list entry is written as one
	// PaperPoolReportTypeCd element, in list order. A null or empty list writes none. JAXB fills
	// this field directly on unmarshal.
	@XmlElement(name = "PaperPoolReportTypeCd")
	protected List<String> paperPoolReportTypeCd;

	/**
	 * Gets the value of the paperRecordRefId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPaperRecordRefId() {
		return paperRecordRefId;
	}

	/**
	 * Sets the value of the paperRecordRefId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPaperRecordRefId(String value) {
		this.paperRecordRefId = value;
	}

	/**
	 * Gets the value of the paperRecordDocumentTypeCd property.
	 * 
	 * @return possible object is {@link PaperRecordDocumentTypeCdType }
	 * 
	 */
	public PaperRecordDocumentTypeCdType getPaperRecordDocumentTypeCd() {
		return paperRecordDocumentTypeCd;
	}

	/**
	 * Sets the value of the paperRecordDocumentTypeCd property.
	 * 
	 * @param value
	 *            allowed object is {@link PaperRecordDocumentTypeCdType }
	 * 
	 */
	public void setPaperRecordDocumentTypeCd(
			PaperRecordDocumentTypeCdType value) {
		this.paperRecordDocumentTypeCd = value;
	}

	/**
	 * Gets the value of the fatcaReportTypeCd property.
	 * 
	 * @return possible object is {@link FATCAReportTypeCdType }
	 * 
	 */
	public FATCAReportTypeCdType getFATCAReportTypeCd() {
		return fatcaReportTypeCd;
	}

	/**
	 * Sets the value of the fatcaReportTypeCd property.
	 * 
	 * @param value
	 *            allowed object is {@link FATCAReportTypeCdType }
	 * 
	 */
	public void setFATCAReportTypeCd(FATCAReportTypeCdType value) {
		this.fatcaReportTypeCd = value;
	}

	/**
	 * Gets the value of the paperPoolReportTypeCd property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the paperPoolReportTypeCd property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPaperPoolReportTypeCd().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getPaperPoolReportTypeCd() {
		// Created on first access so callers never get null and can add to it directly. An empty
		// list marshals to no elements.
		if (paperPoolReportTypeCd == null) {
			paperPoolReportTypeCd = new ArrayList<String>();
		}
		// Duplicate entries are kept, and each is written as its own element.
		return this.paperPoolReportTypeCd;
	}

}
