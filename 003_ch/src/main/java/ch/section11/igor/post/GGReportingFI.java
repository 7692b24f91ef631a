/*
 * Jackson bean written as JSON when posted. Each JsonProperty on a getter names the JSON field,
 * and reporting periods are collected through addReportingType.
 */
package ch.section11.igor.post;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A reporting FI as posted to IGOR; the JSON names match those of the list read back
 * (see ch.section11.igor.get.FinancialInstitution).
 */
public class GGReportingFI {

    private String name;
    private String externalId;
    /**
     * A primitive int, so an unset id is sent as 0 rather than left out.
     */
    private int organisationId;
    /**
     * Final and created empty, so it is never null; an FI with no periods is sent with an empty
     * list. There is no setter, only appending.
     */
    private final List<ReportingTypePeriod> reportingTypePeriods = new ArrayList<>();

    @JsonProperty("Name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("ExternalId")
    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @JsonProperty("OrganisationId")
    public int getOrganisationId() {
        return organisationId;
    }

    public void setOrganisationId(int organisationId) {
        this.organisationId = organisationId;
    }

    @JsonProperty("ReportingTypePeriods")
    public List<ReportingTypePeriod> getReportingTypePeriods() {
        return reportingTypePeriods;
    }

    /**
     * Appends in call order without checking for duplicates, so the same type and period added
     * twice are sent twice.
     */
    public void addReportingType(ReportingTypePeriod reportingTypePeriod) {
        reportingTypePeriods.add(reportingTypePeriod);
    }
}
