/*
 * value() and fromValue() use the constant name itself, so fromValue needs the exact upper-case
 * name: it throws IllegalArgumentException for any other string and NullPointerException for null.
 */
package ch.section11.tr.fatcaxml2;

/**
 * The role an organisation plays beside the reporting FI of an account report. It is no schema
 * type: it only lives in memory, where it tells the link of an account report whether the other FI
 * is its sponsor or its intermediary.
 */
public enum CorrectOrgaTypeEnum {

    REPORTING_FI,
    SPONSOR,
    INTERMEDIARY;

    public String value() {
        return name();
    }

    public static CorrectOrgaTypeEnum fromValue(String v) {
        return valueOf(v);
    }

}
