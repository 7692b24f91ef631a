/*
 * JAXB root element HK_CRS_ROOT holding a CRS report, an optional configuration and a document
 * type, written in that order. It is a plain holder: there are no marshal callbacks or derived
 * values, and each property is a direct get/set on its field.
 */
package ch.section11.tr.model.main;

import ch.section11.tr.crs2.hk.AEOIReport;
import ch.section11.tr.crs2.hk.OECDDocTypeIndicEnumType;
import ch.section11.tr.model.crs.HkCrsConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
 "crsoecd",
 "crsConfig",
 "docTypeIndic"
})
@XmlRootElement(name = "HK_CRS_ROOT")
public class HK_CRS_WorkingItem {
	// The element name is given explicitly, so renaming the field leaves the XML unchanged, but
	// propOrder lists the field name and must be changed with it.
	@XmlElement(name = "HK_AEOI_REPORT")
    protected AEOIReport crsoecd;
	@XmlElement(name = "HK_CRS_CONFIG", required = false)
    protected HkCrsConfiguration crsConfig;
	// The schema type tells JAXB to treat the enum as a string in any generated schema; its XML
	// value is the enum's string form.
	@XmlElement(name="CRS_DOCUMENT_TYPE")
	@XmlSchemaType(name = "string")
    protected OECDDocTypeIndicEnumType docTypeIndic;
	
	/**
     * Gets the value of the crsoecd property.
     * 
     * @return
     *     possible object is
     *     {@link ch.section11.tr.crs2.hk.AEOIReport }
     *     
     */
    public AEOIReport getAEOIReport() {
        return crsoecd;
    }

    /**
     * Sets the value of the crsoecd property.
     * 
     * @param value
     *     allowed object is
     *     {@link ch.section11.tr.crs2.hk.AEOIReport }
     *     
     */
    public void setAEOIReport(AEOIReport value) {
        this.crsoecd = value;
    }

	// The configuration may be null because its element is not required.
	public HkCrsConfiguration getCrsConfig() {
		return crsConfig;
	}

	public void setCrsConfig(HkCrsConfiguration crsConfig) {
		this.crsConfig = crsConfig;
	}

	public OECDDocTypeIndicEnumType getDocTypeIndic() {
		return docTypeIndic;
	}

	public void setDocTypeIndic(OECDDocTypeIndicEnumType value) {
		this.docTypeIndic = value;
	}
}
