/*
 * Holds the outcome of an import: a parsed value of generic type T, plus an error message and a
 * document type, each kept in a JavaFX string property that starts empty.
 */
package ch.section11.tr.xml;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ImportServiceResult<T> {
    private T xmlType;
    private StringProperty errorMessage=new SimpleStringProperty("");
    private StringProperty documentType=new SimpleStringProperty("");

    public T getXMLType() {
        return xmlType;
    }

    public void setXMLType(T xmlType) {
        this.xmlType=xmlType;
    }

    public String getErrorMessage() {
        // getValueSafe turns a stored null into an empty string, so after setErrorMessage(null)
        // this still returns "" rather than null.
        return errorMessage.getValueSafe();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage.set(errorMessage);
    }

    public String getDocumentType() {
        return documentType.getValueSafe();
    }

    public void setDocumentType(String documentType) {
        this.documentType.set(documentType);
    }
}
