/*
 * Writes an XML wrapper document around a source file by streaming the file's bytes as Base64 text
 * into a single root element that carries namespace and schema-location attributes. The output
 * factory quotes the declaration with double quotes, has the escaping writer installed and is
 * pretty printed with an indent of 2. Only after a successful write is the payload's detected
 * format compared with its file name, and any mismatch is reported as a warning. Failures are
 * logged and added to the caller's errors list when that list is not null, and a partly written
 * target is removed.
 */
package ch.section11.stream;

import ch.section11.tr.codec.Base64Utils;
import ch.section11.tr.util.IncompleteFiles;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FATCAStreamWriter {

	  private static final Logger logger = LoggerFactory.getLogger(FATCAStreamWriter.class);
	  /**
	   * Namespace URI bound to the xmppel prefix of the root element.
	   */
	  public static final String xmppel = "urn:xmpp:xml-element";
	  /**
	   * Pairs the wrapper namespace with the schema file name, separated by a space as
	   * schemaLocation requires.
	   */
	  public static final String xsi_schemaLocation = "urn:xmpp:xml-element FATCA-IDES-FileWrapper-1.1.xsd";
	  public static final String xsi = "http://www.w3.org/2001/XMLSchema-instance";

	  /**
	   * Prefix of non-fatal warning entries in the {@code errors} list.
	   */
	  public static final String FORMAT_WARNING = "WARNING: ";
	  /**
	   * The wrapped XML file must not be the XML file which should be wrapped:
	   * {@link #writeFATCAWrapper(java.io.File, java.io.File, java.util.ArrayList)}
	   * writes the target file from the beginning, so the source file would get lost.
	   */
	  public static final String TARGET_IS_SOURCE = "The wrapped XML file must not be the file to wrap "
	              + "(the source would be overwritten). Nothing was written: ";

	  /**
	   * Returns true when the wrapper was written; errors may be null. The same-file check must
	   * run first because opening a FileOutputStream truncates the target, which would empty the
	   * source before it is read.
	   */
	  public boolean writeFATCAWrapper(File xmlOutFile, File sourceFile, ArrayList<String> errors) {
	      boolean retVal = true;
	      // Set only once the target stream exists, so the catch never deletes a file this call
	      // did not open.
	      boolean opened = false;
	      if (IncompleteFiles.isSameFile(xmlOutFile, sourceFile)) {
	          logger.error("FATCA wrapper: target file is the source file, nothing written: {}", xmlOutFile);
	          if (Objects.nonNull(errors))
	            errors.add(TARGET_IS_SOURCE + xmlOutFile);
	          return false;
	      }
	      try (OutputStream out = new FileOutputStream(xmlOutFile)) {
	          opened = true;
	          DataOutputStream dos = new DataOutputStream(out);
	          XMLOutputFactory factory2 = XMLOutputFactory2.newInstance();
	          factory2.setProperty("com.ctc.wstx.useDoubleQuotesInXmlDecl", Boolean.TRUE);
	          // text and attribute values pass through the escaping writer
	          new CRSEscapingWriterFactory().installOn(factory2);
	          XMLStreamWriter plainWriter = factory2.createXMLStreamWriter(dos, StandardCharsets.UTF_8.name());
	          XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(plainWriter, 2);
	          // header
	          writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
	          // Both namespace declarations follow the start element directly, since StAX attaches
	          // namespaces only to the element just started.
	          writer.writeStartElement("xmppel:Wrapper");
	          writer.writeNamespace("xmppel", xmppel);
	          writer.writeNamespace("xsi", xsi);
	          writer.writeAttribute(xsi, "schemaLocation", xsi_schemaLocation);
	          // write base64
	          if (sourceFile != null) {
	              XMLStreamWriter target = writer;
	              // Each Base64 chunk handed to the callback is written as character data of the
	              // root element and so passes through the escaping writer.
	              new Base64Utils()
	                      .streamFileAsBase64(sourceFile.toPath(), (buffer, offset, length) -> target.writeCharacters(buffer, offset, length));
	          }
	          writer.writeEndElement();
	          writer.flush();
	      } catch (Exception e) {
	          logger.error("Error writing file: {}", xmlOutFile, e);
	          if (Objects.nonNull(errors))
	              errors.add("Error writing file: " + xmlOutFile + ", Reason: " + e.getLocalizedMessage());
	          retVal = false;
	          if (opened)
	            IncompleteFiles.removeUnlessInput(xmlOutFile.getPath(), Objects.nonNull(sourceFile) ? sourceFile.getPath() : null);
	      }
	      // Format warnings are added after success but never change the returned value.
	      if (retVal && Objects.nonNull(sourceFile))
	          checkFormat(sourceFile, errors);
	      return retVal;
	  }

	  /**
	   * Checks the detected payload format against the file extension and the formats
	   * accepted for a wrapped file (PDF, JPG, RTF, plain text). A mismatch or an
	   * unaccepted format is reported as a non-fatal warning entry, prefixed
	   * {@code WARNING: }.
	   */
	  static void checkFormat(File sourceFile, ArrayList<String> errors) {
	      // A null result means the extension names no accepted format. Then only unaccepted
	      // content produces a warning.
	      WrappedPayloadFormat.Format byName = WrappedPayloadFormat.forFileName(sourceFile.getName());
	      WrappedPayloadFormat.Format byContent;
	      try {
	          byContent = WrappedPayloadFormat.detect(sourceFile);
	      } catch (IOException e) {
	          logger.warn("FATCA wrapper: format of the payload not determined", e);
	          return;
	      }
	      String warning = null;
	      // For example, "scan.pdf" holding JPG data gives byName PDF and byContent JPG, which is
	      // the mismatch warning. Content of no accepted format warns whatever the name is.
	      if (Objects.isNull(byContent)) {
	          warning = "WARNING: the content of " + sourceFile.getName() + " is neither PDF, JPG, RTF nor plain text. "
	                  + "The IRS accepts only these formats for a wrapped file (Publication 5188, section 2.5); the IDES packaging will reject the wrapped file.";
	      } else if (Objects.nonNull(byName) && byName != byContent) {
	          warning = "WARNING: the content of " + sourceFile.getName() + " is " + byContent + ", not " + byName
	                  + " as the file extension suggests. The IDES sender metadata will declare " + byContent + ".";
	      }
	      if (Objects.nonNull(warning)) {
	          logger.warn("FATCA wrapper: payload format {} does not match the file extension ({})", byContent, byName);
	          if (Objects.nonNull(errors))
	              errors.add(warning);
	      }
	  }

	}
