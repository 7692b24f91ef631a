/*
 * Binds a slip recipient's name to XML: two whitespace-collapsed token strings plus an optional
 * nested Initial element. Fields are bound directly, and the three elements may appear in any
 * order.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Slip recipient name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SlipRecipientNameType", propOrder = {})
public class SlipRecipientNameType implements Serializable {

	/**
	 * Family name, required.
	 */
	@XmlElement(name = "FamilyName", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String familyName;

	/**
	 * Given name, required.
	 */
	@XmlElement(name = "GivenName", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String givenName;

	/**
	 * Initial, optional.
	 */
	@XmlElement(name = "Initial")
	protected SlipRecipientNameType.Initial initial;

	// Names come back whitespace-collapsed when unmarshalled. Values set in Java are written
	// unchanged.
	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(final String value) {
		this.familyName = value;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(final String value) {
		this.givenName = value;
	}

	// Returns null when the XML had no Initial element.
	public SlipRecipientNameType.Initial getInitial() {
		return initial;
	}

	// Initial is an anonymous schema type, marked by its empty type name. It adds nothing to the
	// NameType it extends, so any NameType content set here is written under the Initial element.
	public void setInitial(final SlipRecipientNameType.Initial value) {
		this.initial = value;
	}

	/**
	 * Initial element, based on NameType.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Initial extends ca.gc.cra_arc.xmlns.sdt._2_2_0.NameType implements Serializable {
	}

}
