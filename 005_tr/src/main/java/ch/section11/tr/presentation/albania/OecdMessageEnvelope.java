package ch.section11.tr.presentation.albania;

import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.SecureXml;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Re-wraps an OECD CRS XML file (root element CRS_OECD in a
 * urn:oecd:ties:crs:&lt;version&gt; namespace) into an {@code OecdMessage} root
 * element:
 *
 * <pre>
 * &lt;OecdMessage xmlns:crs="urn:oecd:ties:crs:&lt;version&gt;"&gt;
 *   &lt;crs:MessageSpec&gt; ... &lt;/crs:MessageSpec&gt;
 *   ...
 * &lt;/OecdMessage&gt;
 * </pre>
 *
 * <p>All children of the original root are copied into the new envelope; CRS
 * elements are bound to the crs: prefix.
 */
public final class OecdMessageEnvelope {

	public static final String ENVELOPE = "OecdMessage";

	private static final String CRS_NS_PREFIX = "urn:oecd:ties:crs:";

	private OecdMessageEnvelope() {
		// utility class
	}

	/**
	 * Re-wraps the OECD CRS XML at {@code oecdFile} into {@code targetFile} as an
	 * {@code OecdMessage} document. The other namespace declarations of the
	 * original root are kept, plus a crs: binding for the CRS namespace. The
	 * output is written UTF-8 encoded and not indented. If writing fails, the
	 * incomplete target file is removed.
	 *
	 * @return the CRS namespace URI of the source document
	 */
	public static String wrap(final File oecdFile, final File targetFile) throws IOException {
		final DocumentBuilderFactory dbf = SecureXml.newDocumentBuilderFactory();
		// Without namespace awareness, getLocalName and getNamespaceURI return null, and every
		// file would fail the root check below.
		dbf.setNamespaceAware(true);

		final Document src;
		try {
			src = dbf.newDocumentBuilder().parse(oecdFile);
		} catch (final Exception e) {
			throw new IOException("The OECD XML file cannot be read: " + oecdFile + " (" + e.getMessage() + ")", e);
		}
		final Element root = src.getDocumentElement();
		final String ns = root.getNamespaceURI();
		// Accepts only a CRS_OECD root whose namespace begins with urn:oecd:ties:crs:, whatever
		// version follows. Any other root, or one with no namespace, is rejected before anything
		// is written.
		if (!"CRS_OECD".equals(root.getLocalName()) || Objects.isNull(ns)
				|| !ns.startsWith(CRS_NS_PREFIX)) {
			throw new IOException("The file is not an OECD CRS XML message (root element " + root.getNodeName()
					+ (Objects.nonNull(ns) ? " in " + ns : "") + "): " + oecdFile);
		}

		final Document dst;
		try {
			dst = dbf.newDocumentBuilder().newDocument();
		} catch (final Exception e) {
			throw new IOException("Cannot create the OecdMessage envelope: " + e.getMessage(), e);
		}
		// The envelope element has no namespace, so CRS children cannot inherit a default
		// namespace from it. That is why they get the crs: prefix bound on the envelope instead.
		final Element envelope = dst.createElementNS(null, ENVELOPE);
		envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:crs", ns);
		// keep all other prefixed namespace declarations of the original root
		final NamedNodeMap attrs = root.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			final Attr attr = (Attr) attrs.item(i);
			// Only prefixed declarations (xmlns:x) are taken over; the unprefixed default xmlns
			// has a null prefix. Any crs binding, and any prefix bound to the CRS namespace, are
			// skipped because line 84 already declares crs for it.
			if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI()) && Objects.nonNull(attr.getPrefix())
					&& !"crs".equals(attr.getLocalName()) && !ns.equals(attr.getValue())) {
				envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attr.getName(), attr.getValue());
			}
		}
		dst.appendChild(envelope);

		// re-parent all children of the original root element (MessageSpec, ...)
		final NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Nodes from src cannot be appended to dst directly, so each one is deep-imported
			// first. Whitespace and comment children are copied too.
			final Node copy = dst.importNode(children.item(i), true);
			prefixCrsElements(copy, ns);
			envelope.appendChild(copy);
		}

		// The finally block deletes targetFile whenever the transform did not complete, so a
		// partial file is never left behind.
		boolean written = false;
		try {
			final Transformer t = SecureXml.newTransformerFactory().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "no");
			t.transform(new DOMSource(dst), new StreamResult(targetFile));
			written = true;
		} catch (final Exception e) {
			throw new IOException("Cannot write the OecdMessage file " + targetFile + ": " + e.getMessage(), e);
		} finally {
			if (!written) {
				IncompleteFiles.remove(targetFile);
			}
		}
		return ns;
	}

	/**
	 * Binds all elements in the CRS namespace to the crs: prefix (recursively
	 * over the copied subtree).
	 */
	private static void prefixCrsElements(final Node node, final String ns) {
		// Text, comment and other non-element nodes pass through unchanged.
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		final Element e = (Element) node;
		if (ns.equals(e.getNamespaceURI())) {
			// Elements in other namespaces keep their own prefixes; those resolve through the
			// declarations copied onto the envelope.
			e.setPrefix("crs");
		}
		// remove leftover default-namespace redeclarations of the crs ns (our binding is on the root)
		if (ns.equals(e.getAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLConstants.XMLNS_ATTRIBUTE))) {
			e.removeAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLConstants.XMLNS_ATTRIBUTE);
		}
		final NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			prefixCrsElements(children.item(i), ns);
		}
	}
}
