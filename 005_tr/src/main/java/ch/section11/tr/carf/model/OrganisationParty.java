/*
 * Describes an organisation as an Address plus a legal name, a name type and four observable
 * lists: tax-residence country codes and TIN, IIN and IN identifiers. Each list sits inside a
 * ListProperty, so the setters swap the whole backing list while the getters return whichever list
 * is current. matchesFilter flattens several values into one list of strings: the name, each
 * identifier's value and issuer, and the inherited address fields. It hands that list to
 * ReportItem.matches for a case-insensitive substring search.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.OECDNameTypeEnumType;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class OrganisationParty extends Address
{

    /**
     * Each ListProperty starts out wrapping its own empty observable list, so the getters never
     * return null on a fresh object and callers can add entries without calling a setter first.
     */
    protected final ListProperty<CountryCodeType> taxResidenceCountryCodeList = new SimpleListProperty<>(FXCollections.observableArrayList());
    protected final ListProperty<TIN> tinList = new SimpleListProperty<>(FXCollections.observableArrayList());
    protected final ListProperty<IIN> iinList = new SimpleListProperty<>(FXCollections.observableArrayList());
    protected final ListProperty<IN> inList = new SimpleListProperty<>(FXCollections.observableArrayList());
    private final ObjectProperty<OECDNameTypeEnumType> nameType = new SimpleObjectProperty<>();
    private final StringProperty legalName = new SimpleStringProperty("");

    public ObservableList<CountryCodeType> getTaxResidenceCountryCodeList()
    {
        return this.taxResidenceCountryCodeList.get();
    }

    /**
     * Replaces the wrapped list; a list obtained earlier from getTaxResidenceCountryCodeList is no
     * longer the one held here, so later edits to it are not seen through this object.
     */
    public void setTaxResidenceCountryCodeList(ObservableList<CountryCodeType> taxResidenceCountryCodeList)
    {
        this.taxResidenceCountryCodeList.set(taxResidenceCountryCodeList);
    }

    public ListProperty<CountryCodeType> taxResidenceCountryCodeListProperty()
    {
        return this.taxResidenceCountryCodeList;
    }

    public ObservableList<TIN> getTinList()
    {
        return this.tinList.get();
    }

    public void setTinList(ObservableList<TIN> tinList)
    {
        this.tinList.set(tinList);
    }

    public ListProperty<TIN> tinListProperty()
    {
        return this.tinList;
    }

    public ObservableList<IIN> getIinList()
    {
        return this.iinList.get();
    }

    public void setIinList(ObservableList<IIN> iinList)
    {
        this.iinList.set(iinList);
    }

    public ListProperty<IIN> iinListProperty()
    {
        return this.iinList;
    }

    public ObservableList<IN> getInList()
    {
        return this.inList.get();
    }

    public void setInList(ObservableList<IN> inList)
    {
        this.inList.set(inList);
    }

    public ListProperty<IN> inListProperty()
    {
        return this.inList;
    }

    public OECDNameTypeEnumType getNameType()
    {
        return nameType.get();
    }

    public void setNameType(OECDNameTypeEnumType oecdNameTypeEnumType)
    {
        this.nameType.set(oecdNameTypeEnumType);
    }

    public ObjectProperty<OECDNameTypeEnumType> nameTypeProperty()
    {
        return this.nameType;
    }

    public String getLegalName()
    {
        return this.legalName.get();
    }

    public StringProperty legalNameProperty()
    {
        return this.legalName;
    }

    public void setLegalName(String legalName)
    {
        this.legalName.set(legalName);
    }

    @Override
    public boolean matchesFilter(String filter)
    {
        List<String> haystacks = new ArrayList<>();
        haystacks.add(getLegalName());
        for (CountryCodeType item : getTaxResidenceCountryCodeList())
        {
            // A null entry in the country list adds null, which matches skips, so that entry
            // neither matches nor throws.
            haystacks.add((item != null) ? item.value() : null);
        }
        for (TIN item : getTinList())
        {
            haystacks.add(item.getValue());
            haystacks.add((item.getIssuedBy() != null) ? item.getIssuedBy().value() : null);
        }
        for (IN item : getInList())
        {
            haystacks.add(item.getValue());
            // The IN type string is searched along with the value and issuer, so a filter can hit
            // on the kind of identifier.
            haystacks.add(item.getInType());
            haystacks.add((item.getIssuedBy() != null) ? item.getIssuedBy().value() : null);
        }
        for (IIN item : getIinList())
        {
            haystacks.add(item.getValue());
            haystacks.add((item.getIssuedBy() != null) ? item.getIssuedBy().value() : null);
        }
        // Adds the inherited address fields to the same list, so one filter matches on either
        // identity or address data.
        addAddressFields(haystacks);
        return matches(filter, haystacks);
    }
}
