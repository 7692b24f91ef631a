/*
 * Holds a free-form address as an ordered list of text lines, each written as its own Line element
 * in list order.
 */
package ch.section11.tr.mo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddressFree_Type", propOrder = {
    "line"
})
public class AddressFreeType
    implements Serializable
{

    // Required, but an empty list writes no Line element at all.
    @XmlElement(name = "Line", required = true)
    protected List<String> line;

    /**
     * Gets the value of the line property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the line property.
     * 
     */
    public List<String> getLine() {
        // Created on first access so lines can be added directly.
        if (line == null) {
            line = new ArrayList<String>();
        }
        return this.line;
    }

}
