/*
 * Plain Jackson bean with two strings, named ReportingType and ReportingPeriod in JSON; neither is
 * parsed or checked, so the period text is sent exactly as set.
 */
package ch.section11.igor.post;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One reporting type and period of a reporting FI to be created, e.g. "CRS" and "2023-12-31".
 */
public class ReportingTypePeriod {

    /**
     * Both stay null until set, and Jackson writes a null as null by default.
     */
    private String reportingType;
    private String reportingPeriod;

    @JsonProperty("ReportingType")
    public String getReportingType() {
        return reportingType;
    }

    public void setReportingType(String reportingType) {
        this.reportingType = reportingType;
    }

    @JsonProperty("ReportingPeriod")
    public String getReportingPeriod() {
        return reportingPeriod;
    }

    public void setReportingPeriod(String reportingPeriod) {
        this.reportingPeriod = reportingPeriod;
    }
}
