/*
 * Defines the Singapore identifier-number prefixes, each pairing the literal code used in data
 * with a readable description. fromValue maps a code back to its constant by exact, case-sensitive
 * match. It throws IllegalArgumentException carrying the input for any unknown code, including
 * null.
 */
package ch.section11.tr.crs3.validators;

public enum SgInPrefixEnum {
    UEN_Business("UEN-Business", "UEN-Business (ROB)"),
    UEN_Local_Co("UEN-Local Co", "UEN-Local Company (ROC)"),
    UEN_Others("UEN-Others", "UEN-Others"),
    ASGD("ASGD", "IRAS Assigned Tax Reference Number"),
    ITR("ITR", "Income Tax Reference Number"),
    TDT("TDT", "TDT Reference ID");
    
    private final String value;
    private final String description;

    SgInPrefixEnum(String v, String d) {
        value = v;
        description = d;
    }

    public String value() {
        return value;
    }

    public String description() {
        return description;
    }

    public static SgInPrefixEnum fromValue(String v) {
        for (SgInPrefixEnum c : SgInPrefixEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
