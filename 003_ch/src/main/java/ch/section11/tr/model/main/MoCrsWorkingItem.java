/*
 * JAXB root element MO_CRS_ROOT holding a CRS report, an optional configuration and a document
 * type, written in that order; each property is a direct get/set on its field, with no callbacks
 * or derived values.
 */
package ch.section11.tr.model.main;

import ch.section11.tr.mo.MOAEOI;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.model.crs.MoCrsConfiguration;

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
@XmlRootElement(name = "MO_CRS_ROOT")
public class MoCrsWorkingItem {
	// The XML element name is set explicitly here and is independent of the field name, which
	// propOrder refers to instead.
	@XmlElement(name = "HK_MOAEOI_REPORT")
    protected MOAEOI crsoecd;
	@XmlElement(name = "MO_CRS_CONFIG", required = false)
    protected MoCrsConfiguration crsConfig;
	// Written as the string form of the enum value.
	@XmlElement(name="CRS_DOCUMENT_TYPE")
	@XmlSchemaType(name = "string")
    protected OECDDocTypeIndicEnumType docTypeIndic;

	public MOAEOI getAEOIReport() {
		return crsoecd;
	}

	public void setAEOIReport(MOAEOI value) {
		this.crsoecd = value;
	}

	public MoCrsConfiguration getCrsConfig() {
		return crsConfig;
	}

	public void setCrsConfig(MoCrsConfiguration crsConfig) {
		this.crsConfig = crsConfig;
	}

	public OECDDocTypeIndicEnumType getDocTypeIndic() {
		return docTypeIndic;
	}

	public void setDocTypeIndic(OECDDocTypeIndicEnumType value) {
		this.docTypeIndic = value;
	}
}
