/*
 * Pairs a surname and a given name, each a Length30NameType, for XML binding. The propOrder puts
 * Surname before GivenName, so marshalled output always follows that sequence and the generated
 * schema expects it.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Surname + given name pair. Both are Length30NameType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SurGivenNameType", propOrder = { "surname", "givenName" })
public class SurGivenNameType implements Serializable {

	// Required only in the schema. A null reference is simply left out when marshalling.
	@XmlElement(name = "Surname", required = true)
	protected Length30NameType surname;

	@XmlElement(name = "GivenName", required = true)
	protected Length30NameType givenName;

	public Length30NameType getSurname() {
		return surname;
	}

	public void setSurname(final Length30NameType value) {
		this.surname = value;
	}

	public Length30NameType getGivenName() {
		return givenName;
	}

	public void setGivenName(final Length30NameType value) {
		this.givenName = value;
	}

}
