package ch.section11.tr.model.main;

import ch.section11.tr.crs.cn.CNCRS;
import ch.section11.tr.crs.cn.DocTypeIndicEnumType;
import ch.section11.tr.model.crs.CnCrsConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root object for CN AEOI. Holds the CRS payload, the configuration and the
 * document type together in a single object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
 "crsoecd",
 "crsConfig",
 "docTypeIndic"
})
@XmlRootElement(name = "CN_CRS_ROOT")
public class CN_CRS_WorkingItem {
	// The payload is written as CN_AEOI_REPORT, but propOrder refers to it by the field name
	// crsoecd. Renaming the field means updating propOrder too.
	@XmlElement(name = "CN_AEOI_REPORT")
    protected CNCRS crsoecd;
	@XmlElement(name = "CN_CRS_CONFIG", required = false)
    protected CnCrsConfiguration crsConfig;
	// When this is null, the CRS_DOCUMENT_TYPE element is left out of the XML. Otherwise the enum
	// is written as a schema string.
	@XmlElement(name="CRS_DOCUMENT_TYPE")
	@XmlSchemaType(name = "string")
    protected DocTypeIndicEnumType docTypeIndic;
	
	/**
     * Gets the value of the crsoecd property.
     * 
     * @return
     *     possible object is
     *     {@link CNCRS }
     *     
     */
    public CNCRS getCNCRSReport() {
        // The accessor names differ from the field. With FIELD access, JAXB binds crsoecd
        // directly, so these names do not affect the XML.
        return crsoecd;
    }

    /**
     * Sets the value of the crsoecd property.
     * 
     * @param value
     *     allowed object is
     *     {@link CNCRS }
     *     
     */
    public void setCNCRSReport(CNCRS value) {
        this.crsoecd = value;
    }

	public CnCrsConfiguration getCrsConfig() {
		return crsConfig;
	}

	public void setCrsConfig(CnCrsConfiguration crsConfig) {
		this.crsConfig = crsConfig;
	}

	public DocTypeIndicEnumType getDocTypeIndic() {
		return docTypeIndic;
	}

	public void setDocTypeIndic(DocTypeIndicEnumType value) {
		this.docTypeIndic = value;
	}
}
