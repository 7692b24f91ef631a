/*
 * Holds an identification number with its issuing country and a free-text number type, as JavaFX
 * properties tagged with the type IN. The two-argument constructor delegates with an empty type.
 * equals and hashCode both use value, type tag, number type and issuer, so equal objects hash
 * alike.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CountryCodeType;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class IN extends ReportItem {

    public IN(String value, CountryCodeType issuedBy) {
        // Passes an empty inType rather than null, so two numbers built this way compare equal on
        // that field.
        this(value, issuedBy, "");
    }

    public IN(String value, CountryCodeType issuedBy, String type) {
        super();
        this.setType("IN");
        this.value.setValue(value);
        this.inType.setValue(type);
        // Skipped when null, which leaves issuedBy at its null default anyway.
        if (issuedBy != null) {
            this.issuedBy.setValue(issuedBy);
        }
    }

    private final StringProperty inType = new SimpleStringProperty("");

    public String getInType() {
        return inType.get();
    }

    public StringProperty inTypeProperty() {
        return inType;
    }

    public void setInType(String type) {
        this.inType.set(type);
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
        if (o == null || getClass() != o.getClass()) return false;
        IN in = (IN) o;
        // Each field pair is compared null-safely: two nulls match, but a null and a non-null do
        // not. inType separates numbers that are otherwise identical.
        return (getValue() != null ? getValue().equals(in.getValue()) : in.getValue() == null) &&
                (getInType() != null ? getInType().equals(in.getInType()) : in.getInType() == null) &&
                (getType() != null ? getType().equals(in.getType()) : in.getType() == null) &&
                (getIssuedBy() != null ? getIssuedBy().equals(in.getIssuedBy()) : in.getIssuedBy() == null);
    }

    @Override
    public int hashCode() {
        // The field order differs from equals but covers the same four fields, which keeps the
        // hash consistent with equality.
        return Objects.hash(getValue(), getType(), getInType(), getIssuedBy());
    }
}
