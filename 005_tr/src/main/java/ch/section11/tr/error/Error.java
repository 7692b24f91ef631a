package ch.section11.tr.error;

import ch.section11.tr.carf.model.ReportItem;

import java.util.Objects;
import java.util.Optional;

/**
 * Represents an Error with level and descriptions.
 */
public class Error {
	/**
	 * Every field may be null; the report item is only exposed wrapped in an Optional.
	 */
	private ReportItem reportItem;
    private ErrorLevel level;
    private Throwable throwable;
    private String description;
    private String originClazz;


	/**
     * Instantiates a new error.
     */
	public Error() {
		//Default constructor
	}

    /**
     * Instantiates a new error.
     *
     * @param description the description
     */
    public Error(String description) {
    	// All shorter constructors chain down to the five-argument one, so omitted values,
    	// including originClazz, stay null.
    	this(null, null, null, description);
    }
    
    /**
     * Instantiates a new error.
     *
     * @param level the level
     * @param description the description
     */
    public Error(ErrorLevel level, String description) {
        this(level,null, null, description);
    }

    /**
     * Instantiates a new error.
     *
     * @param level the level
     * @param reportItem the report item
     * @param description the description
     */
    public Error(ErrorLevel level, ReportItem reportItem, String description) {
        this(level,reportItem, null, description);
    }

    /**
     * Instantiates a new error.
     *
     * @param level the level
     * @param reportItem the report item
     * @param throwable the exception for details of a exception
     * @param description the description
     */
    public Error(ErrorLevel level, ReportItem reportItem, Throwable throwable, String description) {
        this(level, reportItem, throwable, description, null);
    }

    /**
     * Instantiates a new error.
     *
     * @param level the level
     * @param reportItem the report item
     * @param throwable the exception for details of an exception
     * @param description the description
     * @param originClazz the item where the error occurred
     */
    public Error(ErrorLevel level, ReportItem reportItem, Throwable throwable, String description, String originClazz) {
        this.reportItem = reportItem;
        this.level = level;
        this.throwable = throwable;
        this.description = description;
        this.originClazz = originClazz;
    }

    /**
     * Gets the report Item
     *
     * @return the reportItem
     */
    public Optional<ReportItem> getReportItem() {
        return Optional.ofNullable(reportItem);
    }

    /**
     * Sets the report item
     *
     * @param reportItem the reportItem to set
     */
    public void setReportItemID(ReportItem reportItem) {
        this.reportItem = reportItem;
    }

    /**
     * Gets the level.
     *
     * @return the level
     */
    public ErrorLevel getLevel() {
        return level;
    }

    /**
     * Sets the level.
     *
     * @param level the level to set
     */
    public void setLevel(ErrorLevel level) {
        this.level = level;
    }

    /**
     * Gets the exception.
     *
     * @return the exception
     */
    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * Sets the exception.
     *
     * @param throwable the exception to set
     */
    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     *
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the origin clazz.
     *
     * @return the originClazz
     */
    public String getOriginClazz() {
        return originClazz;
    }

    /**
     * Sets the origin clazz.
     *
     * @param originClazz the originClazz to set
     */
    public void setOriginClazz(String originClazz) {
        this.originClazz = originClazz;
    }

    /**
     * Build a human readable single line description of the error for display in the UI.
     * Empty values are skipped and the exception message falls back to the exception class name.
     *
     * @return a short description, for example "ERROR: Invalid country code (city: does not exist)"
     */
    public String toDisplayString() {
        // Blank messages fall back to the exception's simple class name. For example, a null
        // level, description "  Bad input " and an IllegalStateException with no message give "Bad
        // input (IllegalStateException)".
        String cause = null;
        if (throwable != null) {
            String msg = throwable.getMessage();
            cause = (msg == null || msg.trim().isEmpty())
                    ? throwable.getClass().getSimpleName() : msg.trim();
        }
        // A blank description is treated as absent. When the throwable is also absent, the full
        // toString() form is returned, so the result is never empty.
        String text = (description == null || description.trim().isEmpty()) ? null : description.trim();
        if (text == null && cause == null) {
            return toString();
        }
        if (text == null) {
            text = cause;
        } else if (cause != null) {
            text = text + " (" + cause + ")";
        }
        // A null level drops the "LEVEL: " prefix. Otherwise the level's toString() is used.
        return level == null ? text : level + ": " + text;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // A missing report item is printed as "not set" rather than "null".
        return "Error{" +
                "reportItemID='" + getReportItem().map(ReportItem::getId).orElse("not set") + '\'' +
                ", level=" + level +
                ", exception=" + throwable +
                ", description='" + description + '\'' +
                ", originClazz='" + originClazz + '\'' +
                '}';
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Error)) return false;
        Error error = (Error) o;
        // Levels are compared by reference. Throwable does not override equals, so two errors are
        // equal only if they hold the same exception instance.
        return  Objects.equals(reportItem, error.reportItem) &&
                level == error.level &&
                Objects.equals(throwable, error.throwable) &&
                Objects.equals(description, error.description) &&
                Objects.equals(originClazz, error.originClazz);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Must hash the same five fields that equals compares, or equal errors could land in
        // different hash buckets.
        return Objects.hash(reportItem, level, throwable, description, originClazz);
    }
	
}
