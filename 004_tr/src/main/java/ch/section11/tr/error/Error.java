/*
 * Holds one reported problem: an optional report item it concerns, a severity level, an optional
 * throwable, a text and the name of the class it came from. The shorter constructors each delegate
 * to the five-argument one and fill the missing parts with null, so every field may be null.
 * Equality and hashing cover all five fields, which lets ErrorBus drop an exact repeat of an error
 * it already holds.
 */
package ch.section11.tr.error;

import ch.section11.tr.carf.model.ReportItem;

import java.util.Objects;
import java.util.Optional;

public class Error {

    private ReportItem reportItem;
    private ErrorLevel level;
    private Throwable throwable;
    private String description;
    private String originClazz;

    /**
     * Leaves every field null; the setters fill it in afterwards.
     */
    public Error() {
    }

    public Error(String description) {
        this(null, null, null, description);
    }

    public Error(final ErrorLevel level, final String description) {
        this(level, null, null, description);
    }

    public Error(final ErrorLevel level, final ReportItem reportItem, final String description) {
        this(level, reportItem, null, description);
    }

    public Error(final ErrorLevel level, final ReportItem reportItem, final Throwable throwable, final String description) {
        this(level, reportItem, throwable, description, null);
    }

    public Error(final ErrorLevel level, final ReportItem reportItem, final Throwable throwable, final String description, final String originClazz) {
        this.reportItem = reportItem;
        this.level = level;
        this.throwable = throwable;
        this.description = description;
        this.originClazz = originClazz;
    }

    /**
     * Wrapped in Optional because most constructors leave the item null; ErrorBus maps an absent
     * item to null when it matches errors to items.
     */
    public Optional<ReportItem> getReportItem() {
        return Optional.ofNullable(reportItem);
    }

    public void setReportItemID(ReportItem reportItem) {
        this.reportItem = reportItem;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOriginClazz() {
        return originClazz;
    }

    public void setOriginClazz(String originClazz) {
        this.originClazz = originClazz;
    }

    @Override
    public String toString() {
        // An absent item is printed as "not set" instead of a null id, so errors without an item
        // still log readably.
        return "Error{" +
                "reportItemID='" + getReportItem().map(ReportItem::getId).orElse("not set") + '\'' +
                ", level=" + level +
                ", exception=" + throwable +
                ", description='" + description + '\'' +
                ", originClazz='" + originClazz + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Error))
            return false;
        Error error = (Error) o;
        // level is compared with == because it is an enum; the other fields go through
        // Objects.equals, so two nulls count as equal.
        return Objects.equals(reportItem, error.reportItem) &&
                level == error.level &&
                Objects.equals(throwable, error.throwable) &&
                Objects.equals(description, error.description) &&
                Objects.equals(originClazz, error.originClazz);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps equal errors on equal
        // hashes.
        return Objects.hash(reportItem, level, throwable, description, originClazz);
    }
}
