/*
 * Lists the allowed notification codes, each written in XML as its constant name. fromValue is
 * case-sensitive and throws IllegalArgumentException for any other string, a lowercase form
 * included.
 */
package ch.section11.tr.notify.valid.v2_3;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FATCANotificationCdType.
 * 
 */
@XmlType(name = "FATCANotificationCdType")
@XmlEnum
public enum FATCANotificationCdType {

    NDW,
    NDC,
    NDP,
    NSC,
    NKS,
    NTD,
    NVS,
    NSV,
    NMR,
    NDM,
    NTP,
    NPT,
    NVF,
    NPP,
    NPA,
    NPN,
    NCF,
    NDF,
    NIF;

    public String value() {
        return name();
    }

    public static FATCANotificationCdType fromValue(String v) {
        return valueOf(v);
    }

}
