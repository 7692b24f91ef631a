package ch.section11.tr.presentation.postfinance;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implement an intermediate class which implements {@link FileNameGenerator} for
 * correct handling of dossier data.
 */
public abstract class AbstractFileNameGenerator implements FileNameGenerator {

    // logger initialization
    static final Logger logger = LoggerFactory.getLogger(PostFinanceStreamHelper.class);

    /**
     * file name test regex(es)
     */
    protected static String descRegex;
    /**
     * This is set per instance, while the static descRegex is shared by every subclass. It must be
     * set before test() or getTestRegex() is called, or they throw IllegalStateException.
     */
    protected String testRegex;
    //////////////////////////////////////////////////////////////////////////////
    // FileNameGenerator interface
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean test(String fileName, FileNameContext fileNameContext) {
        if (fileName != null) {
            // Runs before getTestRegex() is read, so anything preTest changes from the context
            // applies to this match.
            preTest(fileNameContext);
            // for logging
            logger.debug("Testing file name: " + fileName
                    + " against: " + getTestRegex()
                    + " for " + this.getClass().getSimpleName());
            // String.matches needs the whole file name to match the regex, not just part of it.
            return fileName.matches(getTestRegex());
        }
        // A null file name never matches, and preTest is not called for it.
        return false;
    }

    /**
     * Create file name from {@link FileNameContext} tokens
     *
     * @param fileNameContext the file name context delivering context
     * specific data
     * @return the generated file name
     */
    @Override
    public String apply(FileNameContext fileNameContext) {
        // A null context fails here. A non-null context can still fail the subclass check in
        // managedCreateFileName.
        if (checkPreconditions(fileNameContext)) {
            String fileName = managedCreateFileName(fileNameContext);
            // for logging
            logger.debug("Generated file name: " + fileName
                    + " by " + this.getClass().getSimpleName());
            return fileName;
        }
        logger.error("Cannot generate file name, precondition check failed for: "
                + this.getClass().getSimpleName());
        // Failure is signalled by an empty string, not null, so callers must test for "".
        return "";
    }

    /**
     * Checks the file name preconditions and delegates to
     * {@link #createFileName(FileNameContext)}; logs an error and returns an
     * empty string if the preconditions are not met.
     *
     * @param fileNameContext the file name context specifying the file name
     * generation context
     * @return the generated file name
     */
    private String managedCreateFileName(FileNameContext fileNameContext) {
        // Second check, done by the subclass, usually on the required context fields.
        if (checkFileNamePreconditions(fileNameContext)) {
            return createFileName(fileNameContext);
        }
        logger.error(createFileNameError(fileNameContext)
                + " for " + this.getClass().getSimpleName());
        return "";
    }

    protected abstract String createFileNameError(FileNameContext fileNameContext);

    protected abstract String createFileName(FileNameContext fileNameContext);

    protected abstract boolean checkFileNamePreconditions(FileNameContext fileNameContext);

    protected abstract void preTest(FileNameContext fileNameContext);

    /**
     * Return the configured file name test regex to test the file against
     *
     * @return the file name test regular expression
     */
    public String getTestRegex() {
        if (testRegex != null) {
            return testRegex;
        }
        // Thrown rather than returning null, so a missing regex fails loudly instead of matching
        // by accident.
        throw new IllegalStateException("No file name test regex is set");
    }

    /**
     * Check preconditions to create fileName
     *
     * @param fileNameContext
     * @return true if preconditions are met
     */
    protected boolean checkPreconditions(FileNameContext fileNameContext) {
        if (fileNameContext != null) {
            return true;
        }
        return false;
    }

    /**
     * Return the description regex
     *
     * @return the description regular expression
     */
    public static String getDescRegex() {
        return descRegex;
    }

    /**
     * Set the file name test regex used to test an existing file name against
     *
     * @param testRegex the regular expression
     */
    public void setTestRegex(String testRegex) {
        this.testRegex = testRegex;
    }

    /**
     *
     * Checks if all given {@link Optional} parameters are present.
     *
     * @param requiredStrings the required parameters
     * @return true if all parameters are present
     */
    @SafeVarargs
    protected final boolean allArePresent(Optional<String>... requiredStrings) {
        // A null array counts as not present. An empty array gives true, because allMatch on an
        // empty stream is true. A null element throws NullPointerException.
        if (requiredStrings != null) {
            return Arrays.stream(requiredStrings)
                    .allMatch(o -> o.isPresent());
        }
        return false;
    }

    /**
     *
     * Generate an error message listing the missing mandatory fields.
     *
     * @param mandatoryFields the dual set of parameters with associated
     * description
     * @return the error message with the comma separated list of missing
     * parameters, or an empty string if no fields are given
     */
    @SafeVarargs
    protected final String generateErrorMessage(Pair<Optional<String>, String>... mandatoryFields) {
        // Null pairs are skipped. For example, (empty, "ID"), (present, "Type"), (empty, "Ext")
        // give "...missing fields: ID, Ext". If all fields are present, the prefix is still
        // returned with an empty list.
        if (mandatoryFields != null) {
            String retVal = Arrays.stream(mandatoryFields)
                    .filter(Objects::nonNull)
                    .filter(f -> !f.getKey().isPresent())
                    .map(f -> f.getValue())
                    .collect(Collectors.joining(", "));
            return "Cannot generated file name due to missing fields: " + retVal;
        }
        return "";
    }

}
