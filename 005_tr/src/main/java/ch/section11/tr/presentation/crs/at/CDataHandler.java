/*
 * JAX-WS handler that rewrites outgoing SOAP bodies. handleMessage walks the body's DOM with
 * replaceCData, swaps each marked text node for a CDATA section and then saves the message.
 * Incoming messages and faults pass through untouched, and the handler never stops the chain.
 */
package ch.section11.tr.presentation.crs.at;

import java.util.Collections;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Outbound SOAP handler: a text node holding a value wrapped as "&lt;![CDATA[...]]&gt;" (see
 * FinanzOnlineClient.uploadData) is sent as a real CDATA section instead of escaped text.
 */
public class CDataHandler implements SOAPHandler<SOAPMessageContext> {

    static final Logger logger = LoggerFactory.getLogger(CDataHandler.class);

    /**
     * A text node must start and end with these markers to be converted; they are stripped off and
     * do not appear in the section.
     */
    static final String CDATA_START = "<![CDATA[";
    static final String CDATA_END = "]]>";

    @Override
    public boolean handleMessage(SOAPMessageContext context) {
        // A missing value counts as inbound, so only messages the runtime marks as outbound are
        // changed.
        Boolean outbound = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
        if (Boolean.TRUE.equals(outbound)) {
            try {
                SOAPMessage message = context.getMessage();
                // CDATA nodes have to be created by the body's own document before they can be
                // inserted there.
                Document document = message.getSOAPBody().getOwnerDocument();
                replaceCData(message.getSOAPBody(), document);
                // Writes the changed DOM back so that the message that is sent carries the CDATA
                // sections.
                message.saveChanges();
            } catch (SOAPException e) {
                // On failure the message goes out as it was, and the error is only logged.
                logger.error("Cannot convert the CDATA payload", e);
            }
        }
        return true;
    }

    /**
     * Walks the subtree depth first; for example, a text node holding <![CDATA[a&b]]> becomes a
     * CDATA section holding a&b.
     */
    private static void replaceCData(Node node, Document document) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE) {
                String text = child.getNodeValue();
                // The whole node has to be wrapped; a marker in the middle of a text is left
                // alone.
                if (text != null && text.startsWith(CDATA_START) && text.endsWith(CDATA_END)) {
                    String content = text.substring(CDATA_START.length(), text.length() - CDATA_END.length());
                    // Replacing one node with one node keeps the list length and index i valid
                    // while the loop goes on.
                    node.replaceChild(document.createCDATASection(content), child);
                }
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                replaceCData(child, document);
            }
        }
    }

    @Override
    public boolean handleFault(SOAPMessageContext context) {
        // Faults go on unchanged.
        return true;
    }

    @Override
    public void close(MessageContext context) {
    }

    @Override
    public Set<QName> getHeaders() {
        // Claims no SOAP headers.
        return Collections.emptySet();
    }
}
