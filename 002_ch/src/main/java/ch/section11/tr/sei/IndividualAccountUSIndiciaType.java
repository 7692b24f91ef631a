/*
 * Enum of individual-account US indicia codes SEI201 to SEI211 plus an apostrophe-prefixed SEI209
 * variant, each tied to its XML text. A single value is looked up by its text or name, ignoring
 * case. A free-text field holding several codes is parsed by substring search.
 */
package ch.section11.tr.sei;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "IndividualAccountUSIndiciaType")
@XmlEnum
public enum IndividualAccountUSIndiciaType {

    @XmlEnumValue("SEI201")
    SEI201("SEI201"),
    @XmlEnumValue("SEI202")
    SEI202("SEI202"),
    @XmlEnumValue("SEI203")
    SEI203("SEI203"),
    @XmlEnumValue("SEI204")
    SEI204("SEI204"),
    @XmlEnumValue("SEI205")
    SEI205("SEI205"),
    @XmlEnumValue("SEI206")
    SEI206("SEI206"),
    @XmlEnumValue("SEI207")
    SEI207("SEI207"),
    @XmlEnumValue("SEI208")
    SEI208("SEI208"),
    @XmlEnumValue("SEI209")
    SEI209("SEI209"),
    // Variant of SEI209 with a leading apostrophe
	@XmlEnumValue("'SEI209")
	SEIdeprecated209("'SEI209"),
    
    @XmlEnumValue("SEI210")
    SEI210("SEI210"),
    @XmlEnumValue("SEI211")
    SEI211("SEI211");
	
	private final String value;

    IndividualAccountUSIndiciaType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static IndividualAccountUSIndiciaType fromValue(String v) {
		for (IndividualAccountUSIndiciaType c: IndividualAccountUSIndiciaType.values()) {
			if (c.value.equalsIgnoreCase(v) || c.name().equalsIgnoreCase(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
    }
    
    /**
     * Returns codes in declaration order, not input order. For "SEI201, 'SEI209" the lowercased
     * text contains sei201, sei209 and 'sei209, giving SEI201, SEI209 and SEIdeprecated209.
     */
    public static List<IndividualAccountUSIndiciaType> extractAllFromMultiValueString(String indAccountUSIndiciaString) {
    	List<IndividualAccountUSIndiciaType> indAccountUSIndicia = new ArrayList<>();
    	if(Objects.nonNull(indAccountUSIndiciaString)) {
            for (IndividualAccountUSIndiciaType c: IndividualAccountUSIndiciaType.values()) {
            	// A code matches if its XML text or its constant name occurs anywhere in the text,
            	// ignoring case.
            	if (!indAccountUSIndicia.contains(c) && 
            			(indAccountUSIndiciaString.toLowerCase().contains(c.value.toLowerCase()) 
            					|| indAccountUSIndiciaString.toLowerCase().contains(c.name().toLowerCase()))
            			) {
            		indAccountUSIndicia.add(c);
    			}
            }
    	}
    	// A null input or no match yields null rather than an empty list, so callers must check
    	// for null.
    	return (indAccountUSIndicia.isEmpty()) ? null : indAccountUSIndicia;
    }

}
