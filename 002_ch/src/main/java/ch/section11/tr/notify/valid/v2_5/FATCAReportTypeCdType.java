/*
 * Names the report types an error detail can refer to. The XML text equals the constant name, so
 * fromValue("NIL_REPORT") returns NIL_REPORT, and any other string throws.
 */
package ch.section11.tr.notify.valid.v2_5;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FATCAReportTypeCdType.
 * 
 */
@XmlType(name = "FATCAReportTypeCdType")
@XmlEnum
public enum FATCAReportTypeCdType {

    ACCOUNT_REPORT,
    POOLED_REPORT,
    NIL_REPORT,
    USP_REPORT;

    public String value() {
        return name();
    }

    public static FATCAReportTypeCdType fromValue(String v) {
        return valueOf(v);
    }

}
