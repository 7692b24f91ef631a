/*
 * A tax identification number entry that holds the number text, the issuing country and an
 * "unknown" flag as JavaFX properties, so bound UI controls see changes at once. Each constructor
 * tags the item with the type "TIN" through the inherited setter. Equality and hashing use the
 * same four fields: the value, the type tag, the flag and the country.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CountryCodeType;

import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class TIN extends ReportItem
{
    /**
     * Starts as an empty string, but the constructor then stores whatever it is given, so the
     * value can still be null.
     */
    private final StringProperty value  = new SimpleStringProperty("");
    private final ObjectProperty<CountryCodeType> issuedBy = new SimpleObjectProperty<>();
    private final BooleanProperty unknown = new SimpleBooleanProperty(false);

    public TIN(String value, CountryCodeType issuedBy)
    {
        // Delegates with the flag false, so a TIN built this way counts as a known number.
        this(value, issuedBy, false);
    }

    public TIN(String value, CountryCodeType issuedBy, boolean unknown)
    {
        setType("TIN");
        this.value.setValue(value);
        // A null country is skipped, leaving the property at its initial null.
        if (issuedBy != null)
            this.issuedBy.setValue(issuedBy);
        this.unknown.set(unknown);
    }

    public String getValue()
    {
        return value.get();
    }

    public StringProperty valueProperty()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value.set(value);
    }

    public CountryCodeType getIssuedBy()
    {
        return issuedBy.get();
    }

    public ObjectProperty<CountryCodeType> issuedByProperty()
    {
        return issuedBy;
    }

    public void setIssuedBy(CountryCodeType issuedBy)
    {
        this.issuedBy.set(issuedBy);
    }

    public boolean isUnknown()
    {
        return unknown.get();
    }

    public BooleanProperty unknownProperty()
    {
        return unknown;
    }

    public void setUnknown(boolean unknown)
    {
        this.unknown.set(unknown);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass is never equal to a plain TIN,
        // even with matching fields.
        if (o == null || getClass() != o.getClass()) return false;
        TIN tin = (TIN) o;
        // Each field is compared null-safely; for example, two TINs with null values, the same
        // tag, the same flag and the same country are equal.
        return
                (getValue() != null ? getValue().equals(tin.getValue()) : tin.getValue() == null) &&
                (getType() != null ? getType().equals(tin.getType()) : tin.getType() == null) &&
                isUnknown() == tin.isUnknown() &&
                (getIssuedBy() != null ? getIssuedBy().equals(tin.getIssuedBy()) : tin.getIssuedBy() == null);
    }

    @Override
    public int hashCode()
    {
        // Because the properties are mutable, changing a field after the object is put in a
        // hash-based collection changes its hash code.
        return Objects.hash(getValue(), getType(), isUnknown(), getIssuedBy());
    }
}
