/*
 * Enum of the schemas, each with the class path resource it is loaded from.
 */
package ch.section11.tr.xsd;

/**
 * Schemas the exports are validated against, each with its class path resource.
 */
public enum SupportedXSD {

	/** OECD CARF XML (namespace urn:oecd:ties:carf:v1). */
	CARF("/ch/section11/tr/xsd/carf/CARFXML_v1.5.xsd");

	/**
	 * Absolute class path location, resolved from the class path root by Class.getResource.
	 */
	private final String resource;

	SupportedXSD(String resource) {
		this.resource = resource;
	}

	public String getResource() {
		return resource;
	}
}
