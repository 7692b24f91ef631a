/*
 * Bundles one SEI person with a FATCA account holder and a substantial owner in three JavaFX
 * object properties, so a view can bind to or observe each value. Every value starts as null; the
 * getters and setters read and write through the property, while the property accessors hand out
 * the live property for bindings and listeners.
 */
package ch.section11.tr.presentation.sei.persupdater;

import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.sei.PersonType;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PersonPair {
    /**
     * The properties are final and created once; the setters replace the held value, not the
     * property, so bindings or listeners attached through the accessors keep working.
     */
    private final ObjectProperty<PersonType> seiPerson = new SimpleObjectProperty<>();
    private final ObjectProperty<AccountHolderType> fatcaPerson = new SimpleObjectProperty<>();
    private final ObjectProperty<SubstantialOwnerType> substantialOwner = new SimpleObjectProperty<>();

    /**
     * Leaves all three values null until callers fill them through the setters.
     */
    public PersonPair() {
    }

    public PersonType getSeiPerson() {
        return seiPerson.get();
    }

    public ObjectProperty<PersonType> seiPersonProperty() {
        return seiPerson;
    }

    public void setSeiPerson(PersonType seiPerson) {
        this.seiPerson.set(seiPerson);
    }

    public AccountHolderType getFatcaPerson() {
        return fatcaPerson.get();
    }

    public ObjectProperty<AccountHolderType> fatcaPersonProperty() {
        return fatcaPerson;
    }

    public void setFatcaPerson(AccountHolderType fatcaPerson) {
        this.fatcaPerson.set(fatcaPerson);
    }

    public SubstantialOwnerType getSubstantialOwner() {
        return substantialOwner.get();
    }

    public ObjectProperty<SubstantialOwnerType> substantialOwnerProperty() {
        return substantialOwner;
    }

    public void setSubstantialOwner(SubstantialOwnerType substantialOwner) {
        this.substantialOwner.set(substantialOwner);
    }
}
