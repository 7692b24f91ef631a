/*
 * Holds the namespace URIs for CRS schema versions 1.0, 2.0 and 3.0 and chooses among them by a
 * per-instance version string. writeOECDHeader opens the root element and declares the matching
 * namespaces, schema location and version attribute. The three getters give subclasses the
 * namespace to use for the elements that follow. Version 1.0 applies until setCrsVersion is
 * called.
 */
package ch.section11.stream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class BaseCRSCoreStreamHelper extends BaseStreamHelper {
	
	public static final String crs1_version = "1.0";
	public static final String crs = "urn:oecd:ties:crs:v1";
	public static final String stf = "urn:oecd:ties:stf:v4";
	public static final String ftc1 = "urn:oecd:ties:fatca:v1";
	public static final String cfc = "urn:oecd:ties:commontypesfatcacrs:v1";
	public static final String xsi = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String sfa = "urn:oecd:ties:stffatcatypes:v2";
	public static final String ftc2 = "urn:oecd:ties:fatca:v2";
	public static final String iso = "urn:oecd:ties:isofatcatypes:v1";
	
	public static final String crs2_version = "2.0";
	public static final String crs2 = "urn:oecd:ties:crs:v2";
	public static final String stf5 = "urn:oecd:ties:crsstf:v5";
	public static final String crs2_schema_localtion = "urn:oecd:ties:crs:v2 CrsXML_v2.0.xsd";
	public static final String cfc2 = "urn:oecd:ties:commontypesfatcacrs:v2";
	
	public static final String crs3_version = "3.0";
	public static final String crs3 = "urn:oecd:ties:crs:v3";
	public static final String crs3_schema_localtion = "urn:oecd:ties:crs:v3 CrsXML_v3.0.xsd";
	
	public static final String taxfi = "http://www.vero.fi/schemas/keruuskeema";
		
	private String crsVersion = crs1_version;
		
	public String getCrsVersion() {
		return crsVersion;
	}

	public void setCrsVersion(String crsVersion) {
		this.crsVersion = crsVersion;
	}
			
	/**
	 * This leaves crs:CRS_OECD open, so the caller writes the content and must close it. The
	 * version is compared ignoring case, and any value other than 2.0 or 3.0, including null, gets
	 * the 1.0 declarations. Versions 2.0 and 3.0 share the stf and cfc namespaces and differ only
	 * in the crs namespace, schema location and version.
	 */
	public void writeOECDHeader(XMLStreamWriter writer) throws XMLStreamException {
		String v = getCrsVersion();
		
		writer.writeStartElement("crs:CRS_OECD");
		
		if( crs2_version.equalsIgnoreCase(v) ){
			writer.writeNamespace("stf", stf5);
			writer.writeNamespace("cfc", cfc2);
			writer.writeNamespace("crs", crs2);
			writer.writeNamespace("xsi", xsi);
			writer.writeAttribute(xsi, "schemaLocation", crs2_schema_localtion);
			writer.writeAttribute("version", crs2_version);
			
		} else  if( crs3_version.equalsIgnoreCase(v) ){
			writer.writeNamespace("stf", stf5);
			writer.writeNamespace("cfc", cfc2);
			writer.writeNamespace("crs", crs3);
			writer.writeNamespace("xsi", xsi);
			writer.writeAttribute(xsi, "schemaLocation", crs3_schema_localtion);
			writer.writeAttribute("version", crs3_version);
		
		} else {
			writer.writeNamespace("stf", stf);
			writer.writeNamespace("cfc", cfc);
			writer.writeNamespace("crs", crs);
			writer.writeNamespace("xsi", xsi);
			writer.writeAttribute(xsi, "schemaLocation", "urn:oecd:ties:crs:v1 CrsXML_v1.0.xsd");
			writer.writeAttribute("version", crs1_version);
			
		}
	}
	
	/**
	 * Uses the same test as writeOECDHeader: 2.0 and 3.0 map to their own CRS namespaces, and
	 * anything else maps to version 1.
	 */
	protected String getCRSNameSpace() {
		
		if( crs2_version.equalsIgnoreCase(getCrsVersion()) ){
			return crs2;
		} else if( crs3_version.equalsIgnoreCase(getCrsVersion()) ){
			return crs3;
		}
		
		return crs;
	}
	
	/**
	 * Only a 1.0 match, ignoring case, gives the version 4 STF namespace; every other value, null
	 * or unknown strings included, gets the version 5 one.
	 */
	protected String getSTFNameSpace() {
		
		if( crs1_version.equalsIgnoreCase(getCrsVersion()) ){
			return stf;
		}
		
		return stf5;
	}
	
	/**
	 * Follows the same rule as getSTFNameSpace: only 1.0 keeps the version 1 common-types
	 * namespace.
	 */
	protected String getCFCNameSpace() {
		
		if( crs1_version.equalsIgnoreCase(getCrsVersion()) ){
			return cfc;
		}
		
		return cfc2;
	}
	
	
}
