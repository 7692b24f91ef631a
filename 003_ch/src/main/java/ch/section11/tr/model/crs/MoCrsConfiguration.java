/*
 * Adds only the MO_CRS root element name to AbstractDeliveryCrsConfiguration.
 */
package ch.section11.tr.model.crs;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MO_CRS")
public class MoCrsConfiguration extends AbstractDeliveryCrsConfiguration<MoCrsConfiguration> {
}
