/*
 * Holds the messages of one validation; XSDValidator fills the live list, and isValid stays true
 * while the list is empty.
 */
package ch.section11.tr.xsd;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a schema validation: valid when no error was found.
 */
public class XSDValidationResult {

	private final List<String> errorList = new ArrayList<>();

	public boolean isValid() {
		return errorList.isEmpty();
	}

	public List<String> getErrorList() {
		return errorList;
	}
}
