/*
 * Plain data holder for a financial institution record exchanged as JSON, with scalar fields, two
 * nested lists and status flags. Each getter's @JsonProperty gives the capitalised JSON name, and
 * Jackson links the matching setter to that same property, so reading and writing both use names
 * such as "Id" or "HasReports". No field is checked or defaulted: the lists and the date stay null
 * unless set, and the ints and booleans start at 0 and false.
 */
package ch.section11.igor.get;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class FinancialInstitution {
    private int id;
    private String name;
    private String externalId;
    private String externalName;
    /**
     * Elements are OrganisationNames objects, which Jackson builds from the JSON array named
     * "OrganisationsWithExternalId"; an absent array leaves this null, not empty.
     */
    private List<OrganisationNames> organisationsWithExternalId;
    /**
     * Each element carries a reporting type, a period date and its own HasReports flag.
     */
    private List<ReportingTypePeriodDetails> reportingTypePeriods;
    private int organisationId;
    private Date created;
    private boolean authorised;
    private boolean reauthorise;
    private boolean archived;
    private boolean hasReports;
    private boolean hasMessages;

    @JsonProperty("Id")
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    @JsonProperty("ExternalName")
    public String getExternalName() {
        return externalName;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    @JsonProperty("OrganisationsWithExternalId")
    public List<OrganisationNames> getOrganisationsWithExternalId() {
        return organisationsWithExternalId;
    }

    public void setOrganisationsWithExternalId(List<OrganisationNames> organisationsWithExternalId) {
        this.organisationsWithExternalId = organisationsWithExternalId;
    }
    @JsonProperty("ReportingTypePeriods")
    public List<ReportingTypePeriodDetails> getReportingTypePeriods() {
        return reportingTypePeriods;
    }

    public void setReportingTypePeriods(List<ReportingTypePeriodDetails> reportingTypePeriods) {
        this.reportingTypePeriods = reportingTypePeriods;
    }
    @JsonProperty("OrganisationId")
    public int getOrganisationId() {
        return organisationId;
    }

    public void setOrganisationId(int organisationId) {
        this.organisationId = organisationId;
    }
    @JsonProperty("Created")
    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
    /**
     * Without the annotation, Jackson would derive the name "authorised" from the is-prefix; the
     * annotation fixes it as "Authorised".
     */
    @JsonProperty("Authorised")
    public boolean isAuthorised() {
        return authorised;
    }

    public void setAuthorised(boolean authorised) {
        this.authorised = authorised;
    }
    @JsonProperty("Reauthorise")
    public boolean isReauthorise() {
        return reauthorise;
    }

    public void setReauthorise(boolean reauthorise) {
        this.reauthorise = reauthorise;
    }
    @JsonProperty("Archived")
    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
    /**
     * The is-prefixed name would otherwise give the JSON property "hasReports"; the annotation
     * makes it "HasReports".
     */
    @JsonProperty("HasReports")
    public boolean isHasReports() {
        return hasReports;
    }

    public void setHasReports(boolean hasReports) {
        this.hasReports = hasReports;
    }

    @JsonProperty("HasMessages")
    public boolean isHasMessages() {
        return hasMessages;
    }

    public void setHasMessages(boolean hasMessages) {
        this.hasMessages = hasMessages;
    }

    /**
     * Returns the name alone, so the result is null when no name has been set.
     */
    @Override
    public String toString() {
        return name;
    }
}
