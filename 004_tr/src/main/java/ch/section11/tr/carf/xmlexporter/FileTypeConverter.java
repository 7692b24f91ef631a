/*
 * Converts between XMLReportType constants and their names for a JavaFX control: null becomes an
 * empty string, and text matching no constant becomes null.
 */
package ch.section11.tr.carf.xmlexporter;

import ch.section11.tr.carf.xml.stax.XMLReportType;

import javafx.util.StringConverter;

public class FileTypeConverter extends StringConverter<XMLReportType> {

	@Override
	public String toString(XMLReportType reportType) {
		if (reportType != null) {
			return reportType.name();
		} else {
			return "";
		}
	}

	@Override
	public XMLReportType fromString(String string) {
		return FileTypeConverter.apply(string);
	}

	public static XMLReportType apply(String string) {
		if (string != null) {
			// Matching ignores case after trimming, so " carf " yields CARF; null or an unknown
			// name falls through to the null return.
			final String prepString = string.trim().toUpperCase();
			for (XMLReportType type : XMLReportType.values()) {
				if (type.name().equalsIgnoreCase(prepString)) {
					return type;
				}
			}
		}
		return null;
	}

}
