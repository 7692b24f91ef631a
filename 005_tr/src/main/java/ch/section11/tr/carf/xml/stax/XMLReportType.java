/*
 * Lists the recognised report kinds, each keyed by a root element name, a primary version and
 * optional extra accepted versions. match maps a parsed root element to a kind. UNKNOWN is the
 * fallback and is never matched itself.
 */
package ch.section11.tr.carf.xml.stax;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum XMLReportType {
	UNKNOWN	("N/A", "N/A"),
	CARF	("CARF_OECD", "1.5", "1.0");
	
	private final String rootElementName;
	private final String version;
	private final List<String> versions;
	
	public String getRootElementName() {
		return rootElementName;
	}
	public String getVersion() {
		return version;
	}
	public List<String> getVersions() {
		return versions;
	} 
	
	XMLReportType (final String pRootElementName, final String pVersion, final String... pVersions) {
		rootElementName = pRootElementName;
		version = pVersion;
		// The primary version comes first, then the extras: CARF gives [1.5, 1.0] and UNKNOWN just
		// [N/A].
		String[] all = new String[pVersions.length + 1];
		all[0] = pVersion;
		System.arraycopy(pVersions, 0, all, 1, pVersions.length);
		versions = Collections.unmodifiableList(Arrays.asList(all));
	}
	
	public static XMLReportType match (String pRootElementName, String pVersion) {
		if (pRootElementName != null && pVersion != null) {
			for (XMLReportType c : XMLReportType.values()) {
				if (c == UNKNOWN) continue;
				if (c.rootElementName.equalsIgnoreCase(pRootElementName)) {
					for (String v : c.versions) {
						// Name and version compare case-insensitively, and only the given version
						// is trimmed, so CARF_OECD with " 1.0 " matches CARF.
						if (v.equalsIgnoreCase(pVersion.trim())) return c;
					}
				}
			}
			return UNKNOWN;
		} else {
			return UNKNOWN;
		}	
	}
}
