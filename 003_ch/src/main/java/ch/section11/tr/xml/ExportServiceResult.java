/*
 * Carries the outcome of an export task to the caller. It starts as failed with an empty message,
 * so a result that is never filled in reads as an unsuccessful export with no text.
 */
package ch.section11.tr.xml;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ExportServiceResult{

    private StringProperty errorMessage = new SimpleStringProperty("");
    private BooleanProperty successfull = new SimpleBooleanProperty(false);

    public String getErrorMessage(){
        // getValueSafe turns a message set to null into an empty string.
        return errorMessage.getValueSafe();
    }

    public void setErrorMessage(final String errorMessage){
        this.errorMessage.set(errorMessage);
    }

    public boolean isSuccessfull(){
        return successfull.get();
    }

    public void setSuccessfull(final boolean isSuccessfull){
        successfull.set(isSuccessfull);
    }
}
