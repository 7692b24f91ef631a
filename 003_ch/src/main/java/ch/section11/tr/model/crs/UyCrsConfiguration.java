/*
 * Adds only the UY_CRS root element name to AbstractDeliveryCrsConfiguration.
 */
package ch.section11.tr.model.crs;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UY_CRS")
public class UyCrsConfiguration extends AbstractDeliveryCrsConfiguration<UyCrsConfiguration> {
}
