/*
 * Holds one identification number with its issuing country as JavaFX properties, tagged with the
 * type IIN. It has value equality, so identical numbers compare equal in collections.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CountryCodeType;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class IIN extends ReportItem {

    /**
     * A null issuedBy is skipped, which leaves the property at its own null default. value is
     * stored as given, even when it is null.
     */
    public IIN(String value, CountryCodeType issuedBy) {
        super();
        this.setType("IIN");
        this.value.setValue(value);
        if (issuedBy != null) {
            this.issuedBy.setValue(issuedBy);
        }
    }

    private final StringProperty value = new SimpleStringProperty("");

    public String getValue() {
        return value.get();
    }

    public StringProperty valueProperty() {
        return value;
    }

    public void setValue(String value) {
        this.value.set(value);
    }


    private final ObjectProperty<CountryCodeType> issuedBy = new SimpleObjectProperty<>();

    public CountryCodeType getIssuedBy() {
        return issuedBy.get();
    }

    public ObjectProperty<CountryCodeType> issuedByProperty() {
        return issuedBy;
    }

    public void setIssuedBy(CountryCodeType issuedBy) {
        this.issuedBy.set(issuedBy);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an IIN never equals an instance of any other
        // class, subclasses included.
        if (o == null || getClass() != o.getClass()) return false;
        IIN in = (IIN) o;
        return (getValue() != null ? getValue().equals(in.getValue()) : in.getValue() == null) &&
                (getType() != null ? getType().equals(in.getType()) : in.getType() == null) &&
                (getIssuedBy() != null ? getIssuedBy().equals(in.getIssuedBy()) : in.getIssuedBy() == null);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares. Because they are mutable, changing
        // one after using the object as a HashSet element or HashMap key hides it from lookup.
        return Objects.hash(getValue(), getType(), getIssuedBy());
    }
}
