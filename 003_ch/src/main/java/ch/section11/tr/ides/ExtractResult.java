/*
 * Result of one extraction run: ExtractService's task fills in the extracted file, a success flag
 * and the joined error text, and callers read them back through plain getters and setters.
 */
package ch.section11.tr.ides;

import java.io.File;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ExtractResult {
    private File extractedFile;
    private StringProperty errorMessage = new SimpleStringProperty("");
    private BooleanProperty successfull = new SimpleBooleanProperty(false);

    public ExtractResult() {
    }

    public String getErrorMessage() {
        // getValueSafe turns a null value into an empty string, so a message set to null still
        // reads back as "".
        return errorMessage.getValueSafe();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage.set(errorMessage);
    }

    public boolean isSuccessfull() {
        return successfull.get();
    }

    public void setSuccessfull(boolean successfull) {
        this.successfull.set(successfull);
    }

    public File getExtractedFile() {
        return extractedFile;
    }

    public void setExtractedFile(File extractedFile) {
        this.extractedFile = extractedFile;
    }
}
