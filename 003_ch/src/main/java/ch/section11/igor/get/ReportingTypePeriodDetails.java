/*
 * Jackson-mapped pair of a reporting type and a reporting period date, plus a flag. The getters'
 * @JsonProperty annotations set the capitalised JSON names, and the setters share them. It is used
 * as an element of FinancialInstitution's "ReportingTypePeriods" list.
 */
package ch.section11.igor.get;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class ReportingTypePeriodDetails {

    private String reportingType;
    private Date reportingPeriod;
    private boolean hasReports;


    @JsonProperty("ReportingPeriod")
    public Date getReportingPeriod() {
        return reportingPeriod;
    }

    public void setReportingPeriod(Date reportingPeriod) {
        this.reportingPeriod = reportingPeriod;
    }

    @JsonProperty("ReportingType")
    public String getReportingType() {
        return reportingType;
    }

    public void setReportingType(String reportingType) {
        this.reportingType = reportingType;
    }
    /**
     * The annotation makes the name "HasReports" instead of the "hasReports" that the is-prefix
     * would give.
     */
    @JsonProperty("HasReports")
    public boolean isHasReports() {
        return hasReports;
    }

    public void setHasReports(boolean hasReports) {
        this.hasReports = hasReports;
    }
}
