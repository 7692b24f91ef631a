/*
 * Plain mutable bean for one schema validation finding, filled through its setters and turned into
 * JSON text by toString. Because of the JsonTypeInfo annotation, Jackson adds the type name to
 * that JSON, and the getter and setter pairs define the properties written.
 */
package ch.section11.tr.xml;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * One issue found by the schema validation of a file. Its text form is JSON marked with
 * "ValidationIssue", which {@link ch.section11.sei.SEIError#create(String)} reads back.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class ValidationIssue {

	/**
	 * Shared by all instances and never reconfigured here, which Jackson's ObjectMapper allows for
	 * concurrent use.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Starts as UNDEFINED, so the JSON carries a type even when setType is never called.
	 */
	private IssueType type = IssueType.UNDEFINED;
	/**
	 * line and column stay 0 unless they are set.
	 */
	private int line;
	private int column;
	private String message;
	private String localMessage;
	private String fileName;

	public IssueType getType() {
		return type;
	}

	public void setType(IssueType type) {
		this.type = type;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLocalMessage() {
		return localMessage;
	}

	public void setLocalMessage(String localMessage) {
		this.localMessage = localMessage;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String toString() {
		try {
			return MAPPER.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			// Fallback so that toString never throws; this form is plain text, not JSON.
			return "ValidationIssue " + type + " " + fileName + " line " + line + " col " + column + ": " + message;
		}
	}
}
