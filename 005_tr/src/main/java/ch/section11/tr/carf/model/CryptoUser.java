/*
 * Represents one crypto user record in a report: document reference identifiers, a document type
 * indicator and an observable list of relevant transactions, all held as JavaFX properties. The
 * default constructor tags the record as Crypto User, and its string identifiers start empty
 * rather than null. matchesFilter lets list views search the record by its identifiers and
 * document type.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.OECDDocTypeIndicEnumType;

import java.util.Arrays;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class CryptoUser extends ReportItem implements Correctable {

    public CryptoUser() {
        super();
        this.setType("Crypto User");
    }

    /**
     * Backed by a new empty observable list, so getRelevantTransactionsList returns a usable list
     * until setRelevantTransactionsList replaces it.
     */
    private final ListProperty<RelevantTransaction> relevantTransactionsList = new SimpleListProperty<>(FXCollections.observableArrayList());


    private final StringProperty docRefID = new SimpleStringProperty("");

    public String getDocRefID() {
        return docRefID.get();
    }

    public StringProperty docRefIDProperty() {
        return docRefID;
    }

    public void setDocRefID(String docRefID) {
        this.docRefID.set(docRefID);
    }


    /**
     * Empty string by default. Like docRefID, it is null only if a caller sets null.
     */
    private final StringProperty correctedDocRefID = new SimpleStringProperty("");

    public String getCorrectedDocRefID() {
        return correctedDocRefID.get();
    }

    public StringProperty correctedDocRefIDProperty() {
        return correctedDocRefID;
    }

    public void setCorrectedDocRefID(String correctedDocRefID) {
        this.correctedDocRefID.set(correctedDocRefID);
    }


    private final StringProperty correctedMessageRefID = new SimpleStringProperty("");

    public String getCorrectedMessageRefID() {
        return correctedMessageRefID.get();
    }

    public StringProperty correctedMessageRefIDProperty() {
        return correctedMessageRefID;
    }

    public void setCorrectedMessageRefID(String correctedMessageRefID) {
        this.correctedMessageRefID.set(correctedMessageRefID);
    }


    /**
     * Has no default value, so getDocType returns null until it is set; matchesFilter guards
     * against that null.
     */
    private final ObjectProperty<OECDDocTypeIndicEnumType> docType = new SimpleObjectProperty<>();

    public OECDDocTypeIndicEnumType getDocType() {
        return this.docType.get();
    }

    public ObjectProperty<OECDDocTypeIndicEnumType> docTypeProperty() {
        return this.docType;
    }

    public void setDocType(OECDDocTypeIndicEnumType docType) {
        this.docType.set(docType);
    }


    public ObservableList<RelevantTransaction> getRelevantTransactionsList() {
        return this.relevantTransactionsList.get();
    }

    public ListProperty<RelevantTransaction> relevantTransactionsListProperty() {
        return this.relevantTransactionsList;
    }

    /**
     * Swaps the backing list itself. Listeners on relevantTransactionsListProperty see the change,
     * while code still holding the old list keeps the old contents.
     */
    public void setRelevantTransactionsList(ObservableList<RelevantTransaction> relevantTransactionsList) {
        this.relevantTransactionsList.set(relevantTransactionsList);
    }

    @Override
    public boolean matchesFilter(String content) {
        // Searches only docRefID, correctedDocRefID and the docType value, which is null when
        // unset. correctedMessageRefID and the transactions are not passed to matches.
        return matches(content,Arrays.asList(
                getDocRefID(),
                getCorrectedDocRefID(),
                getDocType() != null ? getDocType().value() : null
        ));
    }

}
