/*
 * Models a natural person for a report as JavaFX properties layered on the inherited address data:
 * name parts, tax residences, TIN and IIN numbers, birth details and nationalities. String fields
 * start empty and list fields start as empty observable lists, so getters return usable values
 * until a setter replaces them. Object fields such as the birth date start null. isBirthInfoSet
 * tells whether any birth detail is present, and matchesFilter flattens the searchable fields,
 * plus the address fields from addAddressFields, into one list handed to matches.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.OECDNameTypeEnumType;
import ch.section11.tr.util.BaseUtils;

import java.time.LocalDate;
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

public class Individual extends Address {

    public Individual() {
        super();
    }

    /**
     * Each list property wraps its own fresh observable list, so no two instances share list
     * contents at construction.
     */
    protected final ListProperty<CountryCodeType> taxResidenceCountryCodeList = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * These fields are protected, so subclasses and classes in this package can reach the
     * properties directly.
     */
    protected final StringProperty precedingTitle = new SimpleStringProperty("");

    /**
     * Name parts that can have several values are lists, while single parts are strings. Of these
     * lists, only middleNameList feeds matchesFilter.
     */
    protected final ListProperty<String> titleList = new SimpleListProperty<>(FXCollections.observableArrayList());

    protected final StringProperty firstName = new SimpleStringProperty("");

    protected final ListProperty<String> middleNameList = new SimpleListProperty<>(FXCollections.observableArrayList());

    protected final StringProperty namePrefix = new SimpleStringProperty("");

    /**
     * Empty string by default, so matchesFilter adds an empty string, not null, when no last name
     * is set.
     */
    protected final StringProperty lastName = new SimpleStringProperty("");

    protected final ListProperty<String> generationIdentifierList = new SimpleListProperty<>(FXCollections.observableArrayList());

    protected final ListProperty<String> suffixList = new SimpleListProperty<>(FXCollections.observableArrayList());

    protected final StringProperty generalSuffix = new SimpleStringProperty("");

    /**
     * Null until set, unlike the string fields, which default to empty.
     */
    protected final ObjectProperty<OECDNameTypeEnumType> nameType = new SimpleObjectProperty<>();

    /**
     * matchesFilter reads the elements without null checks, so neither this list nor iinList may
     * hold null entries.
     */
    protected final ListProperty<TIN> tinList = new SimpleListProperty<>(FXCollections.observableArrayList());

    protected final ListProperty<IIN> iinList = new SimpleListProperty<>(FXCollections.observableArrayList());

    protected final ObjectProperty<CountryCodeType> birthCountryCode = new SimpleObjectProperty<>();

    /**
     * Used by isBirthInfoSet and, alone among the birth place strings, by matchesFilter.
     */
    protected final StringProperty birtCity = new SimpleStringProperty("");

    protected final StringProperty birtCitySubentity = new SimpleStringProperty("");

    protected final StringProperty formerCountryName = new SimpleStringProperty("");

    /**
     * Null means no birth date. matchesFilter then adds null; otherwise it adds the ISO
     * year-month-day text from LocalDate.toString.
     */
    protected final ObjectProperty<LocalDate> birthDate = new SimpleObjectProperty<>();

    /**
     * Held here but read by neither matchesFilter nor isBirthInfoSet.
     */
    protected final ListProperty<CountryCodeType> nationalityList = new SimpleListProperty<>(FXCollections.observableArrayList());

    /**
     * Returns true as soon as one birth detail is present. That means any of the three birth place
     * strings that BaseUtils.noneIsSet does not count as unset, or a non-null birth country code
     * or birth date. With only birthDate set, the first test yields false and the last yields
     * true.
     */
    public boolean isBirthInfoSet() {
        return !BaseUtils.noneIsSet(getBirtCity(), getBirtCitySubentity(), getFormerCountryName())
                || getBirthCountryCode() != null
                || getBirthDate() != null;

    }

    /**
     * A plain ArrayList, not a property, so changes raise no JavaFX events. There is no setter,
     * and the getter hands out this live list for callers to edit.
     */
    private final List<Individual> additionalNames = new ArrayList<>();

    public List<Individual> getAdditionalNames() {
        return additionalNames;
    }

    public ObservableList<CountryCodeType> getNationalityList() {
        return nationalityList.get();
    }

    public ListProperty<CountryCodeType> nationalityListProperty() {
        return nationalityList;
    }

    /**
     * Like the other list setters, this replaces the backing list rather than copying into it.
     * Passing null makes the getter return null.
     */
    public void setNationalityList(ObservableList<CountryCodeType> setNationalityList) {
        this.nationalityList.set(setNationalityList);
    }

    public ObservableList<CountryCodeType> getTaxResidenceCountryCodeList() {
        return taxResidenceCountryCodeList.get();
    }

    public ListProperty<CountryCodeType> taxResidenceCountryCodeListProperty() {
        return taxResidenceCountryCodeList;
    }

    public void setTaxResidenceCountryCodeList(ObservableList<CountryCodeType> taxResidenceCountryCodeList) {
        this.taxResidenceCountryCodeList.set(taxResidenceCountryCodeList);
    }

    public ObservableList<String> getTitleList() {
        return this.titleList.get();
    }

    public ListProperty<String> titleListProperty() {
        return this.titleList;
    }

    public void setTitleList(ObservableList<String> titleList) {
        this.titleList.set(titleList);
    }

    public ObservableList<String> getMiddleNameList() {
        return this.middleNameList.get();
    }

    public ListProperty<String> middleNameListProperty() {
        return this.middleNameList;
    }

    public void setMiddleNameList(ObservableList<String> middleNameList) {
        this.middleNameList.set(middleNameList);
    }

    public ObservableList<String> getGenerationIdentifierList() {
        return this.generationIdentifierList.get();
    }

    public ListProperty<String> generationIdentifierListProperty() {
        return this.generationIdentifierList;
    }

    public void setGenerationIdentifierList(ObservableList<String> generationIdentifierList) {
        this.generationIdentifierList.set(generationIdentifierList);
    }

    public String getFirstName() {
        return firstName.get();
    }

    public StringProperty firstNameProperty() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName.set(firstName);
    }

    public String getLastName() {
        return lastName.get();
    }

    public StringProperty lastNameProperty() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName.set(lastName);
    }

    public String getPrecedingTitle() {
        return precedingTitle.get();
    }

    public StringProperty precedingTitleProperty() {
        return precedingTitle;
    }

    public void setPrecedingTitle(String precedingTitle) {
        this.precedingTitle.set(precedingTitle);
    }

    public String getNamePrefix() {
        return namePrefix.get();
    }

    public StringProperty namePrefixProperty() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix.set(namePrefix);
    }

    public String getGeneralSuffix() {
        return generalSuffix.get();
    }

    public StringProperty generalSuffixProperty() {
        return generalSuffix;
    }

    public void setGeneralSuffix(String generalSuffix) {
        this.generalSuffix.set(generalSuffix);
    }

    public ObservableList<String> getSuffixList() {
        return this.suffixList.get();
    }

    public ListProperty<String> suffixListProperty() {
        return this.suffixList;
    }

    public void setSuffixList(ObservableList<String> suffixList) {
        this.suffixList.set(suffixList);
    }


    public OECDNameTypeEnumType getNameType() {
        return this.nameType.get();
    }

    public ObjectProperty<OECDNameTypeEnumType> nameTypeProperty() {
        return this.nameType;
    }

    public void setNameType(OECDNameTypeEnumType nameType) {
        this.nameType.set(nameType);
    }


    public ObservableList<TIN> getTinList() {
        return this.tinList.get();
    }

    public ListProperty<TIN> tinListProperty() {
        return this.tinList;
    }

    /**
     * The setters for iinList and tinList take the new list as is, so later edits to that list
     * show through the property.
     */
    public void setIinList(ObservableList<IIN> inList) {
        this.iinList.set(inList);
    }

    public ObservableList<IIN> getIinList() {
        return this.iinList.get();
    }

    public ListProperty<IIN> iinListProperty() {
        return this.iinList;
    }

    public void setTinList(ObservableList<TIN> inList) {
        this.tinList.set(inList);
    }

    public CountryCodeType getBirthCountryCode() {
        return this.birthCountryCode.get();
    }

    public ObjectProperty<CountryCodeType> birthCountryCodeProperty() {
        return this.birthCountryCode;
    }

    public void setBirthCountryCode(CountryCodeType birthCountryCode) {
        this.birthCountryCode.set(birthCountryCode);
    }

    public String getBirtCity() {
        return this.birtCity.get();
    }

    public StringProperty birtCityProperty() {
        return this.birtCity;
    }

    public void setBirtCity(String birtCity) {
        this.birtCity.set(birtCity);
    }

    public String getBirtCitySubentity() {
        return this.birtCitySubentity.get();
    }

    public StringProperty birtCitySubentityProperty() {
        return this.birtCitySubentity;
    }

    public void setBirtCitySubentity(String birtCitySubentity) {
        this.birtCitySubentity.set(birtCitySubentity);
    }

    public String getFormerCountryName() {
        return this.formerCountryName.get();
    }

    public StringProperty formerCountryNameProperty() {
        return this.formerCountryName;
    }

    public void setFormerCountryName(String formerCountryName) {
        this.formerCountryName.set(formerCountryName);
    }

    public LocalDate getBirthDate() {
        return this.birthDate.get();
    }

    public ObjectProperty<LocalDate> birthDateProperty() {
        return this.birthDate;
    }

    public void setBirthDate(LocalDate birthDate) {
        this.birthDate.set(birthDate);
    }

    /**
     * Parts are added in this order: first name, middle names, last name, tax residence codes,
     * each TIN value and issuer, each IIN value and issuer, birth city, birth country code, birth
     * date, then address fields. Titles, prefix, suffixes, nationalities and the other birth place
     * strings are not searched.
     */
    @Override
    public boolean matchesFilter(String content) {
        List<String> parts = new ArrayList<>();
        parts.add(getFirstName());
        // addAll and the loops below dereference the lists, so a list property set to null makes
        // this method throw NullPointerException.
        parts.addAll(getMiddleNameList());
        parts.add(getLastName());
        for (CountryCodeType cc : getTaxResidenceCountryCodeList()) {
            // Null country codes are kept as null entries rather than skipped, so matches receives
            // them too.
            parts.add(cc != null ? cc.value() : null);
        }
        for (TIN t : getTinList()) {
            parts.add(t.getValue());
            // TIN and IIN issuers may be null, but each number still adds two entries.
            parts.add(t.getIssuedBy() != null ? t.getIssuedBy().value() : null);
        }
        for (IIN i : getIinList()) {
            parts.add(i.getValue());
            parts.add(i.getIssuedBy() != null ? i.getIssuedBy().value() : null);
        }
        parts.add(getBirtCity());
        parts.add(getBirthCountryCode() != null ? getBirthCountryCode().value() : null);
        parts.add(getBirthDate() != null ? getBirthDate().toString() : null);
        // Appends the inherited address fields last, after all the personal fields.
        addAddressFields(parts);
        return matches(content, parts);
    }

}
