/*
 * Binds an SEI report, a FATCA report and a document path as one JAXB type, with propOrder fixing
 * their element order as SEI_REPORT, FATCA_REPORT, DOC_PATH.
 */
package ch.section11.tr.model.main;

import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.sei.FatcaEditedInformationMetaDataType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SEI_InformationPackage", propOrder = { "seiReport", "fatcaReport", "docPath" })
public class SEI_InformationPackage {

	@XmlElement(name = "SEI_REPORT")
	protected FatcaEditedInformationMetaDataType seiReport;
	
	
	@XmlElement(name = "FATCA_REPORT")
	protected FATCAOECD fatcaReport;
	
	@XmlElement(name = "DOC_PATH")
	protected String docPath;
	
}
