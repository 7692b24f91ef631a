/*
 * Enum of the document types SeiDoc and Doc0 through Doc12, each paired with its XML text, plus a
 * lookup from that text back to a constant.
 */
package ch.section11.tr.sei;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DocumentTypeEnum")
@XmlEnum
public enum DocumentTypeEnum {

    @XmlEnumValue("SeiDoc")
    SEI_DOC("SeiDoc"),
    @XmlEnumValue("Doc0")
    DOC0("Doc0"),
    @XmlEnumValue("Doc1")
    DOC1("Doc1"),
    @XmlEnumValue("Doc2")
    DOC2("Doc2"),
    @XmlEnumValue("Doc3")
    DOC3("Doc3"),
    @XmlEnumValue("Doc4")
    DOC4("Doc4"),
    @XmlEnumValue("Doc5")
    DOC5("Doc5"),
    @XmlEnumValue("Doc6")
    DOC6("Doc6"),
    @XmlEnumValue("Doc7")
    DOC7("Doc7"),
    @XmlEnumValue("Doc8")
    DOC8("Doc8"),
    @XmlEnumValue("Doc9")
    DOC9("Doc9"),
    @XmlEnumValue("Doc10")
    DOC10("Doc10"),
    @XmlEnumValue("Doc11")
    DOC11("Doc11"),
    @XmlEnumValue("Doc12")
    DOC12("Doc12");
    private final String value;

    DocumentTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order and compares the input, ignoring case, with each
     * XML text and constant name, so "doc3" and "DOC3" both return DOC3. Anything else, null
     * included, throws IllegalArgumentException carrying the input.
     */
    public static DocumentTypeEnum fromValue(String v) {
		for (DocumentTypeEnum c: DocumentTypeEnum.values()) {
			if (c.value.equalsIgnoreCase(v) || c.name().equalsIgnoreCase(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
    }

}
