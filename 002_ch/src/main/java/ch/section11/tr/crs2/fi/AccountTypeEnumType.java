/*
 * Enumerates the account type codes, pairing each constant with the exact text JAXB reads and
 * writes for it.
 */
package ch.section11.tr.crs2.fi;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AccountType_EnumType")
@XmlEnum
public enum AccountTypeEnumType {

    @XmlEnumValue("CRS991")
    CRS_991("CRS991"),
    @XmlEnumValue("CRS992")
    CRS_992("CRS992"),
    @XmlEnumValue("CRS993")
    CRS_993("CRS993"),
    @XmlEnumValue("CRS994")
    CRS_994("CRS994"),
    @XmlEnumValue("")
    EMPTY("");
    private final String value;

    AccountTypeEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares v with each constant's text in declaration order. A lower-case code such as crs991
     * matches nothing and ends in IllegalArgumentException.
     */
    public static AccountTypeEnumType fromValue(String v) {
        for (AccountTypeEnumType c: AccountTypeEnumType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
