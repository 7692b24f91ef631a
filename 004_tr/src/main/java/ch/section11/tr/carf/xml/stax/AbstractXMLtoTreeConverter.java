/*
 * Lookups on dom4j nodes that never throw for a missing parent or a missing match. Each lookup
 * evaluates an XPath expression relative to a parent node. selectSingleNode and selectNodes wrap
 * the results in Optional. The text, attribute, boolean and date readers build on them and fall
 * back to an empty string, an empty list, an empty Optional or null.
 */
package ch.section11.tr.carf.xml.stax;

import ch.section11.tr.crs.converter.XMLGregorianCalendarConverter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.datatype.XMLGregorianCalendar;

import org.dom4j.Node;

public abstract class AbstractXMLtoTreeConverter {
    
    
    public XMLGregorianCalendar getXMLGregorianCalendar(final Node parentNode, final String nodeName) {
        return XMLGregorianCalendarConverter.apply(getTextSave(parentNode, nodeName));
    }

    public LocalDate getLocalDate(final Node parentNode, final String nodeName) {
        // A missing node gives the empty string, which LocalDate.parse rejects. That case and any
        // malformed date return null.
        try {
            return LocalDate.parse(getTextSave(parentNode, nodeName));
        } catch (Exception e) {
            return null;
        }
    }

    public List<String> getStringValueList(final Node parentNode, final String nodeName) {
        final Optional<List<Node>> valuesList = selectNodes(parentNode, nodeName);
        // Null entries are dropped and each node's text is kept. When the parent is null, a new
        // mutable ArrayList is returned.
        return valuesList.map(e -> e.stream().filter(Objects::nonNull).map(Node::getText).collect(Collectors.toList())).orElse(new ArrayList<>());
    }

    public Optional<Boolean> getBooleanAttributeFromParent(final Node parentNode, final String nodeName, final String attributeName) {
        final Optional<Node> node = selectSingleNode(parentNode, nodeName);
        // Empty when the node is missing. A present node with no such attribute gives Optional of
        // false, because Boolean.valueOf is true only for "true" in any case.
        return node.map(value -> Boolean.valueOf(getStringAttributeFromNode(value, attributeName)));
    }

    public String getStringAttributeFromParent(final Node parentNode, final String nodeName, final String attributName) {
        final Optional<Node> node = selectSingleNode(parentNode, nodeName);
        if (node.isPresent()) {
            return getStringAttributeFromNode(node.get(), attributName);
        }
        return "";
    }

    public String getStringAttributeFromNode(final Node node, final String attributeName) {
        if (node != null) {
            // attributeName is evaluated as an XPath expression, so it needs the @ prefix, as in
            // "@version".
            return node.valueOf(attributeName);
        }
        return "";
    }


    public String getTextSave(final Node parentNode, final String nodeName) {
        final Optional<Node> optionalNode = selectSingleNode(parentNode, nodeName);
        if (optionalNode.isPresent()) {
            return optionalNode.get().getText();
        }
        return "";
    }

    public Optional<Node> selectSingleNode(final Node parentNode, final String nodeName) {
        if (parentNode != null) {
            return Optional.ofNullable(parentNode.selectSingleNode(nodeName));
        }
        return Optional.empty();
    }

    public Optional<List<Node>> selectNodes(final Node parentNode, final String nodeName) {
        if (parentNode != null) {
            return Optional.ofNullable(parentNode.selectNodes(nodeName));
        }
        return Optional.empty();
    }

}
