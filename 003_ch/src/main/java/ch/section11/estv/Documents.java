/*
 * Serialises a DOM document through an identity transform from SecureXml's factory;
 * newTransformer() with no stylesheet copies the tree unchanged.
 */
package ch.section11.estv;

import ch.section11.tr.xml.SecureXml;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes DOM documents to streams.
 */
final class Documents {

  /**
   * Only static methods, so no instances.
   */
  private Documents() {
  }

  /**
   * Writes the document as UTF-8 XML; the stream is left open.
   */
  static void writeDocumentToStream(final Document document, final OutputStream out) throws TransformerException {
    final Transformer transformer = SecureXml.newTransformerFactory().newTransformer();
    // Sets the byte encoding and the encoding named in the XML declaration together.
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    transformer.transform(new DOMSource(document), new StreamResult(out));
  }
}
