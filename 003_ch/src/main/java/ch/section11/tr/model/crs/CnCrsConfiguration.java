/*
 * Adds only the CN_CRS root element name to AbstractCountryCrsConfiguration.
 */
package ch.section11.tr.model.crs;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CN_CRS")
public class CnCrsConfiguration extends AbstractCountryCrsConfiguration<CnCrsConfiguration> {
}
