/*
 * Collects errors for the whole application in one shared instance that is created on first
 * access. Each error passed to adError is first written to the log and then added to an observable
 * JavaFX list unless an equal error is already there. Observers of the list or its property
 * therefore see each distinct error once. The list can be filtered or pruned per report item and
 * is emptied by reset.
 */
package ch.section11.tr.error;

import ch.section11.tr.carf.model.ReportItem;

import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ErrorBus {

    private static final Logger logger = LogManager.getLogger();
    private static ErrorBus INSTANCE;
    /**
     * Wraps an observable array list so UI code can bind to errorsListProperty or listen to
     * getErrorsList; both expose this same list.
     */
    private final ListProperty<Error> errorsList = new SimpleListProperty<>(FXCollections.observableArrayList());

    private ErrorBus() {}


    // Lazily created on first access
    public static ErrorBus getErrorBus() {
        if (INSTANCE == null) {
            INSTANCE = new ErrorBus();
        }
        return INSTANCE;
    }


    public ObservableList<Error> getErrorsList() {
        return errorsList.get();
    }

    public ListProperty<Error> errorsListProperty() {
        return errorsList;
    }

    /**
     * Returns a new list copied from the current errors whose item equals the given one, so later
     * changes to the bus do not show in it. A null item yields an empty list, and errors without
     * an item never match.
     */
    public ObservableList<Error> getErrorsForItem(ReportItem item) {
        if (item != null) {
            return FXCollections.observableArrayList(
                    getErrorsList()
                            .stream()
                            .filter(error -> item.equals(error.getReportItem().orElse(null)))
                            .collect(Collectors.toList()));
        }
        return FXCollections.emptyObservableList();
    }

    public void removeErrorsForItem(ReportItem item) {
        if (item != null) {
            getErrorsList().removeIf(e -> item.equals(e.getReportItem().orElse(null)));
        }
    }

    /**
     * Register new error
     *
     * @param newError error to register
     */
    public void adError(Error newError) {
        if (newError != null) {
            log(newError);
            // Logging happens first, so a repeated error is still logged even though contains
            // keeps it out of the list; contains uses Error.equals on all five fields.
            if (!errorsList.contains(newError)) {
                errorsList.add(newError);
            }
        }
    }

    /**
     * Register new error
     *
     * @param errorLevel Error level
     * @param description Error message
     */
    public void adError(ErrorLevel errorLevel, String description) {
        Error newError = new Error(errorLevel, description);
        adError(newError);
    }

    /**
     * Register new error
     *
     * @param errorLevel Error level
     * @param description Error message
     * @param clazzName Error origin class
     */
    public void adError(ErrorLevel errorLevel, String description, String clazzName) {
        Error newError = new Error(errorLevel, null, null, description, clazzName);
        adError(newError);
    }

    /**
     * Register new error
     *
     * @param errorLevel Error level
     * @param currentItem Current processed item
     * @param description Error message
     * @param clazzName Error origin class
     */
    public void adError(ErrorLevel errorLevel, Optional<ReportItem> currentItem, String description, String clazzName) {
        // currentItem itself must not be null; an empty Optional stores the error without an item.
        Error newError = new Error(errorLevel, currentItem.orElse(null), null, description, clazzName);
        adError(newError);
    }

    private void log(Error newError) {
        if (newError != null && newError.getLevel() != null) {
            // SEVERE and WARNING go to the error log and INFO goes to debug; an error with a null
            // level is kept in the list but not logged.
            switch (newError.getLevel()) {
                case SEVERE:
                case WARNING:
                    logger.error(newError);
                    break;
                default:
                    logger.debug(newError);
                    break;
            }
        }
    }

    public void reset() {
        errorsList.clear();
    }

    public boolean isEmpty() {

        return errorsList.isEmpty();
    }
}
