package ch.section11.tr.xsd;

import java.io.File;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validates an XML file against one of the {@link SupportedXSD} schemas.
 */
public final class XSDValidator {

	static final Logger logger = LoggerFactory.getLogger(XSDValidator.class);

	private XSDValidator() {
	}

	/**
	 * Every error and fatal error found goes into the result ("line:column message"); a missing
	 * schema or an unreadable file is an error as well.
	 */
	public static XSDValidationResult validate(String filePath, SupportedXSD xsd) {
		XSDValidationResult result = new XSDValidationResult();
		URL schemaUrl = XSDValidator.class.getResource(xsd.getResource());
		if (schemaUrl == null) {
			result.getErrorList().add("Schema not found: " + xsd.getResource());
			return result;
		}
		try {
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = factory.newSchema(schemaUrl);
			Validator validator = schema.newValidator();
			validator.setErrorHandler(new ErrorHandler() {
				@Override
				public void warning(SAXParseException exception) {
					logger.warn("XSD warning: " + exception.getMessage());
				}

				@Override
				public void error(SAXParseException exception) {
					result.getErrorList().add(describe(exception));
				}

				@Override
				public void fatalError(SAXParseException exception) throws SAXException {
					result.getErrorList().add(describe(exception));
					throw exception;
				}
			});
			validator.validate(new StreamSource(new File(filePath)));
		} catch (SAXParseException e) {
			// a fatal error of the file is already recorded by the error handler
			if (result.isValid()) {
				result.getErrorList().add(describe(e));
			}
		} catch (Exception e) {
			logger.error("Cannot validate " + filePath, e);
			result.getErrorList().add("Cannot validate " + filePath + ": " + e.getMessage());
		}
		return result;
	}

	private static String describe(SAXParseException e) {
		return e.getLineNumber() + ":" + e.getColumnNumber() + " " + e.getMessage();
	}
}
