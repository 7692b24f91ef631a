/*
 * Holds the outcome of one XML validation: a validity flag, the file name, and issues split into
 * warnings, errors and fatal errors. The lists are returned directly, so callers fill them and
 * then call resetValidBasedOnErrors to bring the flag in line.
 */
package ch.section11.tr.xml;

import ch.section11.annotations.Migrated;

import java.util.ArrayList;
import java.util.List;

@Migrated
public class ValidationResult {

	/**
	 * Starts false, so a result is invalid until it is set.
	 */
	private boolean isValid = false;
	private String fileName;

	private List<ValidationIssue> warnings = new ArrayList<ValidationIssue>();
	private List<ValidationIssue> error = new ArrayList<ValidationIssue>();
	private List<ValidationIssue> fatalError = new ArrayList<ValidationIssue>();

	public List<ValidationIssue> getWarnings() {
		return warnings;
	}

	public List<ValidationIssue> getError() {
		return error;
	}

	public List<ValidationIssue> getFatalError() {
		return fatalError;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean valid) {
		isValid = valid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void resetValidBasedOnErrors() {
		// Warnings never make the result invalid.
		setValid(error.isEmpty() && fatalError.isEmpty());
	}

	public List<String> getErrorList() {
		List<String> retVal = new ArrayList<>();
		// Despite the name, warnings are included too, in the order warnings, errors, fatal
		// errors.
		for (ValidationIssue warning : warnings) {
			retVal.add(warning.toString());
		}
		for (ValidationIssue issue : error) {
			retVal.add(issue.toString());
		}
		for (ValidationIssue issue : fatalError) {
			retVal.add(issue.toString());
		}

		return retVal;
	}

	@Override
	public String toString() {
		return "ValidationResult{" +
				"isValid=" + isValid +
				", fileName='" + fileName + '\'' +
				", warnings=" + warnings +
				", error=" + error +
				", fatalError=" + fatalError +
				'}';
	}
}
