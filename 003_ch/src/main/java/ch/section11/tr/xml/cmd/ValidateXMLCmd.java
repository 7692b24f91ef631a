/*
 * Validates an XML file against an XSD resource found on the classpath and returns the
 * ValidationResult, copying its error list into errors when the file is invalid.
 */
package ch.section11.tr.xml.cmd;

import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ValidationResult;
import ch.section11.tr.xml.XMLUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateXMLCmd {

	private static final Logger logger = LoggerFactory.getLogger(ValidateXMLCmd.class);

	private XMLUtils xmlUtils;

	public ValidateXMLCmd() {
		xmlUtils = new XMLUtils();
	}

	public ValidationResult invoke(String xmlFilePath, String schemaJARPath, String ressourcePath, ArrayList<String> errors) {
		ValidationResult validationResult = null;
		logger.debug("invoke called: {}", xmlFilePath);
		if(Objects.isNull(errors)) errors = new ArrayList<>();
		File xmlFile = new File(xmlFilePath);
		logger.debug("Loading schema: {}", schemaJARPath);
		// The schema is looked up as a class-relative resource, and its URL is then passed with
		// ressourcePath to Utils.jarToAbsoluteURL.
		URL defaultSchema = Utils.jarToAbsoluteURL(getClass().getResource(schemaJARPath), ressourcePath);
		logger.debug(defaultSchema == null ? "null" : defaultSchema.toString());
		File schemaFile = null;
		try {
			// A URL that is not a file URI cannot become a File; the exception is logged and
			// schemaFile stays null.
			schemaFile = new File(defaultSchema.toURI());
		} catch (Exception ex) {
			logger.error("Error loading default schema file !{}", schemaJARPath, ex);
		}
		logger.debug("schema File created");
		validationResult = xmlUtils.validateXMLagainstXSD(xmlFile, schemaFile);
		if (validationResult.isValid()) {
			logger.debug("ValidateXMLCmd: {} validated successfully!", xmlFilePath);
		} else {
			logger.error("Validation error found in file {}: {}", xmlFilePath, validationResult.toString());
			// Only invalid results add messages; a valid result leaves errors untouched.
			errors.addAll(validationResult.getErrorList());
		}
		logger.debug("done");
		return validationResult;
	}

}
