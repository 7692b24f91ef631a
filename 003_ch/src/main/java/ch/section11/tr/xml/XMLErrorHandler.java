/*
 * A SAX ErrorHandler that records each reported problem as a ValidationIssue instead of throwing,
 * so the parser can continue after recoverable errors and a caller can read every issue
 * afterwards. Each issue is tagged with fileName, which should be set before parsing begins. The
 * static generateIssue methods also serve code that builds issues from exceptions it has caught.
 */
package ch.section11.tr.xml;

import ch.section11.annotations.Migrated;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XML error handler class.
 */
@Migrated(targetClass = "ch.section11.xsd.XSDValidationErrorHandler")
public class XMLErrorHandler implements ErrorHandler {

	private String fileName;

	private List<ValidationIssue> warnings = new ArrayList<ValidationIssue>();
	private List<ValidationIssue> error = new ArrayList<ValidationIssue>();
	private List<ValidationIssue> fatalError = new ArrayList<ValidationIssue>();

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<ValidationIssue> getWarnings() {
		return warnings;
	}

	public List<ValidationIssue> getError() {
		return error;
	}

	public List<ValidationIssue> getFatalError() {
		return fatalError;
	}

	/**
	 * Copies the line and column from the exception, so the issue points to where the parser
	 * stopped.
	 */
	public static ValidationIssue generateIssue(IssueType type, SAXParseException exp, String fileName) {
		ValidationIssue issue = new ValidationIssue();
		issue.setType(type);
		issue.setLine(exp.getLineNumber());
		issue.setColumn(exp.getColumnNumber());
		issue.setMessage(exp.getMessage());
		issue.setLocalMessage(exp.getLocalizedMessage());
		issue.setFileName(fileName);
		return issue;
	}

	public static ValidationIssue generateIssue(IssueType type, SAXException exp, String fileName) {
		// Overloads are chosen by declared type, so a parse exception held in a SAXException
		// variable would otherwise lose its position; this check routes it to the positional
		// version.
		if (exp instanceof SAXParseException) {
			return generateIssue(type, (SAXParseException) exp, fileName);
		} else {
			ValidationIssue issue = new ValidationIssue();
			issue.setType(type);
			issue.setMessage(exp.getMessage());
			issue.setLocalMessage(exp.getLocalizedMessage());
			issue.setFileName(fileName);
			return issue;
		}
	}

	/**
	 * Issues built here carry no line or column; a SAXParseException passed with the static type
	 * Exception also ends up here.
	 */
	public static ValidationIssue generateIssue(IssueType type, Exception exp, String fileName) {
		ValidationIssue issue = new ValidationIssue();
		issue.setType(type);
		issue.setMessage(exp.getMessage());
		issue.setLocalMessage(exp.getLocalizedMessage());
		issue.setFileName(fileName);
		return issue;
	}

	@Override
	public void warning(SAXParseException exception)
			throws SAXException {
		// Returning without throwing lets parsing continue.
		warnings.add(generateIssue(IssueType.WARNING, exception, fileName));
	}

	@Override
	public void error(SAXParseException exception)
			throws SAXException {
		error.add(generateIssue(IssueType.ERROR, exception, fileName));
	}

	@Override
	public void fatalError(SAXParseException exception)
			throws SAXException {
		fatalError.add(generateIssue(IssueType.FATAL_ERROR, exception, fileName));
	}
}
