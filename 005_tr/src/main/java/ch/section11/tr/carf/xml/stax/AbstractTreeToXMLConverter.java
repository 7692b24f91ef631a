/*
 * Writes simple XML elements through a StAX XMLStreamWriter. The LocalDate, CountryCodeType,
 * CarfMessageTypeIndicEnumType and List overloads each turn their value into strings and pass them
 * to the String overload, which does the actual writing. The String overload drops null or empty
 * values, so absent data produces no element at all. When identifierErrors is set, it also hands
 * identifier element values to ExportSequenceGuard.checkValue together with that list. Attributes
 * are key/value Pairs, written right after the start element and before the text, as StAX
 * requires.
 */
package ch.section11.tr.carf.xml.stax;

import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.xml.ExportSequenceGuard;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import javafx.util.Pair;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang3.StringUtils;

public class AbstractTreeToXMLConverter {

	/**
	 * Receives identifier check messages from ExportSequenceGuard; it is left null in this class,
	 * and null turns the check off.
	 */
	protected List<String> identifierErrors;

	@SafeVarargs
	public final void writeElement(final XMLStreamWriter xmlStreamWriter, final String elementNameSpace,
			final String elementName, final LocalDate value, final Pair<String, String>... attributes) throws XMLStreamException {
		// A null date writes nothing. LocalDate.toString gives the yyyy-MM-dd form that the
		// calendar parses, so toXMLFormat yields an xs:date value with no time or zone.
		if (Objects.nonNull(value)) {
			try {
				writeElement(xmlStreamWriter, elementNameSpace, elementName,
						DatatypeFactory.newInstance().newXMLGregorianCalendar(value.toString()).toXMLFormat(), attributes);
			} catch (DatatypeConfigurationException e) {
				// If no DatatypeFactory can be created, the element is skipped, the stack trace is
				// printed and nothing is rethrown.
				e.printStackTrace();
			}
		}
	}
	
	@SafeVarargs
	public final void writeElement(final XMLStreamWriter xmlStreamWriter, final String elementNameSpace,
			final String elementName, final CountryCodeType value, final Pair<String, String>... attributes) throws XMLStreamException {
		if (Objects.nonNull(value)) {
			// The text is the code's value() string, not the enum constant name.
			writeElement(xmlStreamWriter, elementNameSpace, elementName,  value.value(), attributes);
		}
	}

	@SafeVarargs
	public final void writeElement(final XMLStreamWriter xmlStreamWriter, final String elementNameSpace,
			final String elementName, final CarfMessageTypeIndicEnumType value, final Pair<String, String>... attributes) throws XMLStreamException {
		if (Objects.nonNull(value)) {
			writeElement(xmlStreamWriter, elementNameSpace, elementName,  value.value(), attributes);
		}
	}

	@SafeVarargs
	public final void writeElement(final XMLStreamWriter xmlStreamWriter, final String elementNameSpace,
			final String elementName, final List<String> values, final Pair<String, String>... attributes) throws XMLStreamException {
		// A null list writes nothing. Each entry becomes its own repeated element with the same
		// attributes, and the String overload skips null or empty entries.
		if (values == null) {
			return;
		}
		for (String value : values) {
			writeElement(xmlStreamWriter, elementNameSpace, elementName, value, attributes);
		}
	}

	@SafeVarargs
	public final void writeElement(final XMLStreamWriter xmlStreamWriter, final String elementNameSpace,
			final String elementName, final String value, final Pair<String, String>... attributes) throws XMLStreamException {
		// Nothing is written when the writer, name or value is null or the value is empty per
		// BaseUtils.
		if (BaseUtils.noneIsNull(xmlStreamWriter, elementName, value) && BaseUtils.noneIsEmpty(value)) {
			// Only names in IDENTIFIER_ELEMENTS are checked, and only when identifierErrors is
			// set. Writing goes on after the check returns.
			if (Objects.nonNull(identifierErrors) && ExportSequenceGuard.IDENTIFIER_ELEMENTS.contains(elementName)) {
				ExportSequenceGuard.checkValue(value, elementName, identifierErrors);
			}
			// The namespace argument is used as a namespace URI; with null the element is written
			// without one.
			if (Objects.nonNull(elementNameSpace)) {
				xmlStreamWriter.writeStartElement(elementNameSpace, elementName);
			} else {
				xmlStreamWriter.writeStartElement(elementName);
			}
			writeAttributes(xmlStreamWriter, attributes);
			xmlStreamWriter.writeCharacters(new String(value.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			xmlStreamWriter.writeEndElement();
		}
	}

	@SafeVarargs
	public final void writeEmptyElement(final XMLStreamWriter xmlStreamWriter, final String elementNameSpace,
			final String elementName, final String value, final Pair<String, String>... attributes) throws XMLStreamException {
		// Unlike writeElement, a null namespace suppresses the element, while an empty value is
		// still written as an element with no text content.
		if (BaseUtils.noneIsNull(xmlStreamWriter, elementNameSpace, elementName, value)) {
			xmlStreamWriter.writeStartElement(elementNameSpace, elementName);
			writeAttributes(xmlStreamWriter, attributes);
			xmlStreamWriter
					.writeCharacters(new String(value.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			xmlStreamWriter.writeEndElement();
		}
	}

	private void writeAttributes(final XMLStreamWriter xmlStreamWriter, final Pair<String, String>[] attributes) throws XMLStreamException {
		if (Objects.nonNull(attributes)) {
			for (Pair<String, String> pair : attributes) {
				// Null pairs, null keys, and null or blank values are skipped, so optional
				// attributes can be passed unconditionally; a null varargs array is ignored too.
				if (Objects.nonNull(pair) && Objects.nonNull(pair.getValue()) && Objects.nonNull(pair.getKey())
						&& !StringUtils.isBlank(pair.getValue())) {
					xmlStreamWriter.writeAttribute(pair.getKey(), pair.getValue());
				}
			}
		}
	}
}
