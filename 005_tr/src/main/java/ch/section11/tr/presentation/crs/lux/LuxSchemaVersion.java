package ch.section11.tr.presentation.crs.lux;

import ch.section11.tr.crs3.lux.LuxUtilsCRS3;

import java.time.LocalDate;

/**
 * Selects which Luxembourg CRS schema version is used. The default depends on the date
 * (see {@link LuxUtilsCRS3#isV30Default}).
 */
public enum LuxSchemaVersion {
    /**
     * The switch dates in the descriptions are display text only. defaultFor decides by
     * isV30Default alone, not by these strings.
     */
    V3_0("3.0", "CRS_LUX V3.0 (OECD CRS 3.0, mandatory from 1 January 2027)"),
    V2_0("2.0", "CRS_LUX V2.0 (OECD CRS 2.0, until 31 December 2026)");

    private final String value;
    private final String description;

    private LuxSchemaVersion(String value, String description) {
        this.value = value;
        this.description = description;
    }

    public String value() {
        return this.value;
    }

    public String description() {
        return this.description;
    }

    /** The schema version preselected for the given evaluation date. */
    public static LuxSchemaVersion defaultFor(LocalDate today) {
        return LuxUtilsCRS3.isV30Default(today) ? V3_0 : V2_0;
    }
}
