/*
 * Models one person or organisation record as JavaFX properties, so that form controls can bind to
 * each field through the get...Property accessors while other code reads and writes the same
 * values through plain getters and setters. The constructor creates every property empty. String
 * getters turn an unset value into an empty string, but the enum, date and list getters return
 * null until a value is set. The birthday can also be read as yyyy-MM-dd text.
 */
package ch.section11.tr.presentation.seiperson;

import ch.section11.tr.sei.GenderType;
import ch.section11.tr.sei.PersonCategoryType;
import ch.section11.tr.sei.PersonTypeType;
import ch.section11.tr.sei.RelationToAccountType;
import ch.section11.tr.sei.YesNoType;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

public class Person {
	
	
	/**
	 * Every property object is created once in the constructor and never replaced; setters change
	 * only the value inside, so bindings and listeners attached to a property stay valid.
	 */
	private StringProperty id;
	private StringProperty organisationName;
	private StringProperty firstName;
	private StringProperty middleName;
	private StringProperty lastName;
	private ObjectProperty<GenderType> gender;
	private StringProperty address1;
	private StringProperty address2;
	private StringProperty address3;
	private StringProperty address4;
	private StringProperty address5;
	private ObjectProperty<LocalDate> birthday;
	private ObjectProperty<PersonCategoryType> category;
	/**
	 * Built with the no-argument SimpleListProperty, which holds no list at first; it has a value
	 * only after setRelationsToAccount.
	 */
	private ListProperty<RelationToAccountType> relationsToAccount;
	private ObjectProperty<PersonTypeType> personType;
	private ObjectProperty<YesNoType> confSpecifiedUSPerson;
	private ObjectProperty<YesNoType> deceased;

	/**
	 * Creates every property empty; none gets a default, so a new Person has no gender, category,
	 * type, flags or birthday.
	 */
	public Person() {
		this.id = new SimpleStringProperty();
		this.organisationName = new SimpleStringProperty();
		this.firstName = new SimpleStringProperty();
		this.middleName = new SimpleStringProperty();
		this.lastName = new SimpleStringProperty();
		this.gender = new SimpleObjectProperty<GenderType>();
		this.address1 = new SimpleStringProperty();
		this.address2 = new SimpleStringProperty();
		this.address3 = new SimpleStringProperty();
		this.address4 = new SimpleStringProperty();
		this.address5 = new SimpleStringProperty();
		this.birthday = new SimpleObjectProperty<LocalDate>();
		this.category = new SimpleObjectProperty<PersonCategoryType>();
		this.personType = new SimpleObjectProperty<PersonTypeType>();
		this.confSpecifiedUSPerson = new SimpleObjectProperty<YesNoType>();
		this.deceased = new SimpleObjectProperty<YesNoType>();
		this.relationsToAccount = new SimpleListProperty<RelationToAccountType>();
	
	}

	/**
	 * getValueSafe gives "" for an unset or null value, so this and the other string getters never
	 * return null.
	 */
	public String getId() {
		return id.getValueSafe();
	}

	public String getOrganisationName() {
		return organisationName.getValueSafe();
	}

	public String getFirstName() {
		return firstName.getValueSafe();
	}

	public String getMiddleName() {
		return middleName.getValueSafe();
	}

	public String getLastName() {
		return lastName.getValueSafe();
	}

	/**
	 * Unlike the string getters, this and the other enum getters return null when the value is
	 * unset.
	 */
	public GenderType getGender() {
		return gender.getValue();
	}

	public String getAddress1() {
		return address1.getValueSafe();
	}

	public String getAddress2() {
		return address2.getValueSafe();
	}

	public String getAddress3() {
		return address3.getValueSafe();
	}

	public String getAddress4() {
		return address4.getValueSafe();
	}

	public String getAddress5() {
		return address5.getValueSafe();
	}

	/**
	 * Formats with the pattern yyyy-MM-dd, so a birthday of 9 March 2001 gives "2001-03-09"; an
	 * unset birthday gives null instead of an empty string.
	 */
	public String getBirthDayAsString() {
		if (Objects.nonNull(birthday.get())) {
			return birthday.get().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
		}
		return null;
	}
	
	public LocalDate getBirthday() {
		return birthday.get();
	}

	public PersonCategoryType getCategory() {
		return category.get();
	}

	/**
	 * Returns null until setRelationsToAccount has been called, because the list property starts
	 * without a list.
	 */
	public ObservableList<RelationToAccountType> getRelationsToAccount() {
		return relationsToAccount.get();
	}

	public PersonTypeType getPersonType() {
		return personType.get();
	}

	public YesNoType getConfSpecifiedUSPerson() {
		return confSpecifiedUSPerson.get();
	}

	public YesNoType getDeceased() {
		return deceased.get();
	}

	/**
	 * This and the other ...Property accessors return the live property, so setting or binding it
	 * changes this Person directly.
	 */
	public StringProperty getIdProperty() {
		return this.id;
	}

	public void setId(String id) {
		this.id.set(id);
	}

	public StringProperty getOrganisationNameProperty() {
		return this.organisationName;
	}

	public void setOrganisationName(String organisationName) {
		this.organisationName.set(organisationName);
	}

	public StringProperty getFirstNameProperty() {
		return this.firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName.set(firstName);
	}

	public StringProperty getMiddleNameProperty() {
		return this.middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName.set(middleName);
	}

	public StringProperty getLastNameProperty() {
		return this.lastName;
	}

	public void setLastName(String lastName) {
		this.lastName.set(lastName);
	}

	public ObjectProperty<GenderType> getGenderProperty() {
		return this.gender;
	}

	public void setGender(GenderType gender) {
		
		this.gender.set(gender);
	}

	public StringProperty getAddress1Property() {
		return this.address1;
	}

	public void setAddress1(String address1) {
		this.address1.set(address1);
	}

	public StringProperty getAddress2Property() {
		return this.address2;
	}

	public void setAddress2(String address2) {
		this.address2.set(address2);
	}

	public StringProperty getAddress3Property() {
		return this.address3;
	}

	public void setAddress3(String address3) {
		this.address3.set(address3);
	}

	public StringProperty getAddress4Property() {
		return this.address4;
	}

	public void setAddress4(String address4) {
		this.address4.set(address4);
	}

	public StringProperty getAddress5Property() {
		return this.address5;
	}

	public void setAddress5(String address5) {
		this.address5.set(address5);
	}

	public ObjectProperty<LocalDate> getBirthdayProperty() {
		return birthday;
	}
	
	/**
	 * Accepts null, which clears the birthday; getBirthday and getBirthDayAsString then return
	 * null.
	 */
	public void setBirthday(LocalDate birthday) {
		this.birthday.set(birthday);
	}

	public ObjectProperty<PersonCategoryType> getCategoryProperty() {
		return category;
	}

	public void setCategory(PersonCategoryType category) {
		this.category.set(category);
	}

	public ListProperty<RelationToAccountType> getRelationsToAccountProperty() {
		return relationsToAccount;
	}

	/**
	 * Stores the given ObservableList in the property, so later changes to that list show through
	 * getRelationsToAccount and to anything bound to the property.
	 */
	public void setRelationsToAccount(ObservableList<RelationToAccountType> relationsToAccount) {
		this.relationsToAccount.set(relationsToAccount);
	}

	public ObjectProperty<PersonTypeType> getPersonTypeProperty() {
		return personType;
	}

	public void setPersonType(PersonTypeType personType) {
		this.personType.set(personType);
	}

	public ObjectProperty<YesNoType> getConfSpecifiedUSPersonProperty() {
		return confSpecifiedUSPerson;
	}

	/**
	 * Takes a YesNoType rather than a boolean, so "unset" (null) stays distinct from yes and no,
	 * the same as for deceased.
	 */
	public void setConfSpecifiedUSPerson(YesNoType confSpecifiedUSPerson) {
		this.confSpecifiedUSPerson.set(confSpecifiedUSPerson);
	}

	public ObjectProperty<YesNoType> getDeceasedProperty() {
		return deceased;
	}

	public void setDeceased(YesNoType deceased) {
		this.deceased.set(deceased);
	}

}
