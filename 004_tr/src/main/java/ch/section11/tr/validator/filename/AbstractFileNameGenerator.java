/*
 * Base for generators that both build file names (apply) and check them (test). apply rejects a
 * null context with a SEVERE error. Otherwise it asks the subclass whether its required fields are
 * present, then either builds the name or posts a WARNING with the subclass's missing-field
 * message; both failure paths return an empty string. test first lets the subclass set testRegex
 * from the context, then requires the whole file name to match it.
 */
package ch.section11.tr.validator.filename;

import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.error.ErrorLevel;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.util.Pair;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractFileNameGenerator implements FileNameGenerator {
	
	protected static final ErrorBus errorBus = ErrorBus.getErrorBus();
	
	private static final Logger logger = LogManager.getLogger();
	
	/**
	 * Written by preTest and read by test, so it holds whatever the latest preTest call on this
	 * instance produced.
	 */
	protected String testRegex;
	
	@Override
	public boolean test(String fileName, FileNameContext fileNameContext) {
		// A null name fails without calling preTest, so testRegex is left unchanged.
		if (fileName != null) {
			preTest(fileNameContext);
			logger.debug("Testing file name: " + fileName + " against: " + getTestRegex() + " for " + getClass().getSimpleName());
			// String.matches needs the whole name to match, not just a substring.
			return fileName.matches(getTestRegex());
		}
		
		return false;
	}
	

	@Override
	public String apply(FileNameContext fileNameContext) {
		if (checkPreconditions(fileNameContext)) {
			String fileName = managedCreateFileName(fileNameContext);
			logger.debug("Generated file name: " + fileName + " by " + getClass().getSimpleName());
			return fileName;
		} else {
			// Reached only for a null context; the subclass check is not run.
			errorBus.adError(ErrorLevel.SEVERE, "Cannot generate file name, precondition check failed", getClass().getSimpleName());
			return "";
		}
	}
	
	
	private String managedCreateFileName(FileNameContext fileNameContext) {
		// Subclasses may fill defaults into the context here, such as a missing extension, before
		// deciding.
		if (checkFileNamePreconditions(fileNameContext)) {
			return createFileName(fileNameContext);
		} else {
			errorBus.adError(ErrorLevel.WARNING, createFileNameError(fileNameContext), getClass().getSimpleName());
			return "";
		}
	}
	

	protected abstract String createFileNameError(FileNameContext fileNameContext);


	protected abstract String createFileName(FileNameContext fileNameContext);


	protected abstract boolean checkFileNamePreconditions(FileNameContext fileNameContext);


	protected abstract void preTest(FileNameContext fileNameContext);

	
	public String getTestRegex() {
		if (testRegex != null) {
			return testRegex;
		} else {
			// Thrown when neither preTest nor setTestRegex has set a regex yet.
			throw new IllegalStateException("No file name test regex is set");
		}
	}
	
	
	protected boolean checkPreconditions(FileNameContext fileNameContext) {
		
		return fileNameContext != null;		
	}
	
	
	public void setTestRegex(String testRegex) {
		this.testRegex = testRegex;
	}
	
	
	@SafeVarargs
	protected final boolean allArePresent(Optional<String>... requiredStrings) {
		if (requiredStrings != null) {
			return Arrays.stream(requiredStrings).allMatch(Optional::isPresent);
		} else {
			return false;
		}		
	}
	
	
	@SafeVarargs
	protected final String generateErrorMessage(Pair<Optional<String>, String>... mandatoryFields) {
		if (mandatoryFields != null) {
			String retVal = Arrays.stream(mandatoryFields)
					.filter(Objects::nonNull)
					.filter(f -> !f.getKey().isPresent())
					.map(Pair::getValue)
					.collect(Collectors.joining(", "));
			return "Cannot generated file name due to missing fields: " + retVal;
		} else {
			return "";
		}
	}

	
	/**
	 * Takes the first four characters, so a period starting with 2024 gives 2024. A value shorter
	 * than four characters makes substring throw.
	 */
	protected String extractReportingYear(FileNameContext fileNameContext) {
		if (fileNameContext.getReportingYear().isPresent() ) {
			return fileNameContext.getReportingYear().get().substring(0, 4);
		} else {
			return "";
		}
	}
	
}
