/*
 * Carries the outcome of AnalyzeTask, wrapping the report type and sending country in Optional so
 * that a null from the analysis reads as empty rather than null.
 */
package ch.section11.tr.carf.xmlloader;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.xml.stax.XMLReportType;

import java.util.Optional;

/**
 * Result object containing XML report type and the sending country.
 *
 */
public class AnalyzeTaskResult {

    private Optional<XMLReportType>    xmlReportType;
    private Optional<CountryCodeType>  sendingCounty;

    public AnalyzeTaskResult(XMLReportType xmlReportType, CountryCodeType sendingCounty) {
        // Optional.ofNullable turns a null argument into an empty Optional, and the setters apply
        // the same rule, so the getters never return null.
        this.xmlReportType = Optional.ofNullable(xmlReportType);
        this.sendingCounty = Optional.ofNullable(sendingCounty);
    }

    public Optional<XMLReportType> getXmlReportType() {
        return xmlReportType;
    }

    public void setXmlReportType(XMLReportType xmlReportType) {
        this.xmlReportType = Optional.ofNullable(xmlReportType);
    }

    public Optional<CountryCodeType> getSendingCounty() {
        return sendingCounty;
    }

    public void setSendingCounty(CountryCodeType sendingCounty) {
        this.sendingCounty = Optional.ofNullable(sendingCounty);
    }

}
