/*
 * Known report formats, each identified by the root element's qualified name and its version
 * attribute. match scans the entries in declaration order and returns the first whose two strings
 * both equal the inputs, ignoring case, and otherwise returns UNKNOWN.
 */
package ch.section11.tr.carf.xml.stax;

public enum XMLReportType {

    UNKNOWN("N/A", "N/A"),
    CRS_OECD("crs:CRS_OECD", "1.0"),
    CRS_OECD_2("crs:CRS_OECD", "2.0"),
    AEOI_UK("AEOIUKSubmissionFIReport", "2.0"),
    CARF("carf:CARF_OECD", "1.0");

    private String rootElementName;
    private String version;

    public String getRootElementName() {
        return rootElementName;
    }

    public String getVersion() {
        return version;
    }

    XMLReportType(final String rootElementName, final String version) {
        this.rootElementName = rootElementName;
        this.version = version;
    }

    public static XMLReportType match(final String rootElementName, final String version) {
        for (final XMLReportType reportType : XMLReportType.values()) {
            // CRS_OECD and CRS_OECD_2 share a root name, so only the version separates them. For
            // example, "crs:CRS_OECD" with "2.0" gives CRS_OECD_2. A null input fails
            // equalsIgnoreCase and falls through to UNKNOWN.
            if (reportType.rootElementName.equalsIgnoreCase(rootElementName) && reportType.version.equalsIgnoreCase(version)) {
                return reportType;
            }
        }
        return UNKNOWN;
    }

}
