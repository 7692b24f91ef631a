/*
 * Helpers that write one element per value through a StAX XMLStreamWriter and skip absent values,
 * so optional fields drop out of the output. The date, country-code, message-type-indicator and
 * string-list overloads turn their value into text and delegate to the String overload. That
 * overload opens the element, writes the filtered attributes, the text and the end tag. An
 * attribute is left out when its pair, key or value is null, or its value is blank.
 */
package ch.section11.tr.carf.xml.stax;

import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.util.BaseUtils;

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


    @SafeVarargs
    public final void writeElement(final XMLStreamWriter writer, final String nameSpace, final String name, final LocalDate value, final Pair<String, String>... attribs) throws XMLStreamException {
        if (Objects.nonNull(value)) {
            try {
                // LocalDate.toString gives ISO yyyy-MM-dd text, which is parsed as a date-only XML
                // calendar and printed back in the same lexical form.
                writeElement(writer, nameSpace, name, DatatypeFactory.newInstance().newXMLGregorianCalendar(value.toString()).toXMLFormat(), attribs);
            } catch (final DatatypeConfigurationException e) {
                // When no DatatypeFactory can be created, the stack trace is printed, no element
                // is written and the caller sees no exception.
                e.printStackTrace();
            }
        }
    }

    @SafeVarargs
    public final void writeElement(final XMLStreamWriter writer, final String nameSpace, final String name, final CountryCodeType value, final Pair<String, String>... attribs) throws XMLStreamException {
        if (Objects.nonNull(value)) {
            writeElement(writer, nameSpace, name, value.value(), attribs);
        }
    }

    @SafeVarargs
    public final void writeElement(final XMLStreamWriter writer, final String nameSpace, final String name, final CarfMessageTypeIndicEnumType value, final Pair<String, String>... attribs) throws XMLStreamException {
        if (Objects.nonNull(value)) {
            writeElement(writer, nameSpace, name, value.value(), attribs);
        }
    }


    /**
     * A null list writes nothing. Each entry becomes a separate sibling element with the same name
     * and attributes, passed through the String overload's checks one by one.
     */
    @SafeVarargs
    public final void writeElement(final XMLStreamWriter writer, final String nameSpace, final String name, final List<String> values, final Pair<String, String>... attribs) throws XMLStreamException {
        if (values == null) {
            return;
        }
        for (final String value : values) {
            writeElement(writer, nameSpace, name, value, attribs);
        }
    }

    @SafeVarargs
    public final void writeElement(final XMLStreamWriter writer, final String nameSpace, final String name, final String value, final Pair<String, String>... attribs) throws XMLStreamException {
        // Both BaseUtils checks must pass before the start tag is written, so a rejected value
        // leaves no half-open element in the stream.
        if (BaseUtils.noneIsNull(writer, name, value)) {
            if (BaseUtils.noneIsEmpty(value)) {
                // The two-argument form treats nameSpace as a namespace URI, which the writer must
                // already map to a prefix unless it repairs namespaces; a null namespace gives an
                // unqualified name.
                if (Objects.nonNull(nameSpace)) {
                    writer.writeStartElement(nameSpace, name);
                } else {
                    writer.writeStartElement(name);
                }
                writeAttributes(writer, attribs);
                // Encoding to UTF-8 and decoding again returns well-formed text unchanged and
                // turns an unpaired surrogate into '?'. Escaping of characters such as < and & is
                // left to writeCharacters.
                writer.writeCharacters(new String(value.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
                writer.writeEndElement();
            }
        }
    }


    /**
     * Unlike writeElement, the namespace must be given, and an empty value still produces a start
     * and end tag with no text between them. If the BaseUtils null check fails, nothing is
     * written.
     */
    @SafeVarargs
    public final void writeEmptyElement(final XMLStreamWriter writer, final String nameSpace, final String name, final String value, final Pair<String, String>... attribs) throws XMLStreamException {
        if (BaseUtils.noneIsNull(writer, nameSpace, name, value)) {
            writer.writeStartElement(nameSpace, name);
            writeAttributes(writer, attribs);
            writer.writeCharacters(new String(value.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            writer.writeEndElement();
        }
    }


    /**
     * Attributes are written unqualified in array order. This must run directly after
     * writeStartElement and before any text, because StAX accepts attributes only while a start
     * tag is open.
     */
    private void writeAttributes(final XMLStreamWriter writer, final Pair<String, String>[] attribs) throws XMLStreamException {
        if (Objects.nonNull(attribs)) {
            for (final Pair<String, String> pair : attribs) {
                if (Objects.nonNull(pair) && Objects.nonNull(pair.getValue()) && Objects.nonNull(pair.getKey()) && !StringUtils.isBlank(pair.getValue())) {
                    writer.writeAttribute(pair.getKey(), pair.getValue());
                }
            }
        }

    }


}
