/*
 * Resolves the schema resource of a SupportedXSD, runs the XMLUtils validation on the file, and
 * turns the errors and fatal errors it reports into text lines of an XSDValidationResult.
 */
package ch.section11.tr.xsd;

import ch.section11.tr.xml.ValidationResult;
import ch.section11.tr.xml.XMLUtils;

import java.net.URL;
import java.util.stream.Stream;

/**
 * Validates an XML file against one of the {@link SupportedXSD} schemas, with the project's own
 * schema validation ({@link XMLUtils#validateXMLagainstXSD(URL, String)}).
 */
public final class XSDValidator {

	private XSDValidator() {
	}

	/**
	 * Every error and fatal error found goes into the result ("line:column message"); a missing
	 * schema or an unreadable file is an error as well. Warnings are not errors.
	 */
	public static XSDValidationResult validate(String filePath, SupportedXSD xsd) {
		XSDValidationResult result = new XSDValidationResult();
		URL schemaUrl = XSDValidator.class.getResource(xsd.getResource());
		// A missing schema resource gives a single error, and no validation is run.
		if (schemaUrl == null) {
			result.getErrorList().add("Schema not found: " + xsd.getResource());
			return result;
		}
		ValidationResult validation = new XMLUtils().validateXMLagainstXSD(schemaUrl, filePath);
		// Errors come first, then fatal errors; each line reads line:column followed by the
		// message, for example 12:5 and then the text.
		Stream.concat(validation.getError().stream(), validation.getFatalError().stream())
				.map(issue -> issue.getLine() + ":" + issue.getColumn() + " " + issue.getMessage())
				.forEach(result.getErrorList()::add);
		return result;
	}
}
