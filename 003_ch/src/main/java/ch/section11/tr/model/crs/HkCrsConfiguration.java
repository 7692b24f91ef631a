/*
 * Adds only the HK_CRS root element name to AbstractCountryCrsConfiguration.
 */
package ch.section11.tr.model.crs;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "HK_CRS")
public class HkCrsConfiguration extends AbstractCountryCrsConfiguration<HkCrsConfiguration> {
}
