/*
 * Builds and checks BZSt upload file names, writes a CRS message into a BZStUpload XML envelope
 * using the inherited CRS stream helper, and signs the written file in place. Name parts are
 * validated together, so a caller gets every problem in one message. writeBZStMessage reports
 * failure through the caller's error list and its return value, not by throwing. signFile works on
 * a file already on disk, so it runs after the message has been written.
 */
package ch.section11.bzst;

import ch.section11.stream.CRSOECDStreamHelper;
import ch.section11.stream.GermanyCRSEscapingWriterFactory;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crypto.XmlDigitalSignatureGenerator;
import ch.section11.tr.util.IncompleteFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BZSTUtils2 extends CRSOECDStreamHelper {

  private final static Logger logger = LoggerFactory.getLogger(BZSTUtils2.class);

  public final static String ELMA_VERFAHRENSKENNUNG = "m5";

  // cs fuer CRS
  public final static String PRODUKTBEZEICHNUNG_CRS = "cs";

   // Bezeichnung für die Nachricht
   // 1 bis 12 Wortzeichen
  public final static String DATEI_ID_PATTERN = "\\w{1,12}";


  /**
   * Generates name for BZStUploadFile, for example m5_cs_86255909219_0990774118_m5fdg4.xml
   * 
   * Name-pattern:  m5_cs_bzstNr_accountID_DateiId.xml
   * - bzstNr (11 Zeichen)
   * - accountID (10 Zeichen)
   * - DateiId (1 bis 12 Wortzeichen)
   * 
   * @param bzstNr
   * @param accountID
   * @param DateiId
   * @param addTempExtension appends ".tmp" to the name
   * @return the lower case file name
   */
  public String generateCRSFileName(String bzstNr, String accountID, String DateiId, boolean addTempExtension) {
    return generateFileName(bzstNr,accountID,DateiId,addTempExtension,PRODUKTBEZEICHNUNG_CRS);
  }

  public String generateFileName(String bzstNr, String accountID, String DateiId, boolean addTempExtension,
      String produktBezeichnung) {
    // Every name starts with "m5_" plus the product code, e.g. "m5_cs_".
    StringBuilder retVal = new StringBuilder(ELMA_VERFAHRENSKENNUNG+"_"+produktBezeichnung+"_");
    // Lengths are checked on the raw values, before the trim below, so surrounding spaces count
    // toward the 11 or 10 characters.
    String problems = describeInvalidArguments(bzstNr, accountID, DateiId);

    if (problems.isEmpty()) {
      // With the javadoc example parts this yields m5_cs_86255909219_0990774118_m5fdg4.xml, or the
      // same name ending in .xml.tmp when addTempExtension is set.
      retVal.append(bzstNr.trim().toLowerCase() + "_");
      retVal.append(accountID.trim().toLowerCase() + "_");
      retVal.append(DateiId.trim().toLowerCase());// id

      retVal.append(".xml");
      if (addTempExtension) retVal.append(".tmp");

      return retVal.toString();
    }
    else{
      logger.error("Filename creation not possible. Invalid argument(s): {}", problems);
      throw new IllegalArgumentException("BZSt file name: invalid argument(s): "+problems);
    }
  }


  /**
   * Returns an empty string when all three parts are valid, otherwise one message per faulty part
   * joined by "; ". For example, bzstNr null and accountID "123" give "bzstNr missing; accountID
   * has 3 characters, expected 10".
   */
  static String describeInvalidArguments(String bzstNr, String accountID, String dateiId) {
    StringBuilder sb = new StringBuilder();
    
    if(bzstNr == null) {
      append(sb, "bzstNr missing");
    }
    else if(bzstNr.length() != 11) {
      append(sb, "bzstNr has "+bzstNr.length()+" characters, expected 11");
    }

    if( accountID== null) {
      append(sb, "accountID missing");
    }
    else if(accountID.length() != 10) {
      append(sb, "accountID has "+accountID.length()+" characters, expected 10");
    }

    if(dateiId == null) {
      append(sb, "DateiId missing");
    }
    else if(!dateiId.matches(DATEI_ID_PATTERN)) {
      append(sb, "DateiId does not match "+DATEI_ID_PATTERN);
    }
    
    return sb.toString();
  }

  private static void append(StringBuilder sb, String text) {
    // The separator goes only between entries, never before the first.
    if(sb.length() > 0)
      sb.append("; ");
    sb.append(text);
  }

  /**
   * Writes the BZSt upload file: the CRS message, whose root carries only the version for DE (see
   * writeCRSOECD), inside an envelope that binds the namespaces of the CRS version and names the
   * BZSt number and account ID of the sender. Characters the BZSt forbids are removed.
   */
  public boolean writeBZStMessage(File xmlOutFile, String bzstNr, String accountID, CRSOECD payload,
      ArrayList<String> errors) {
    // Set only once the stream has opened, so a failed open never hands the path to
    // IncompleteFiles.remove.
    boolean opened = false;
    try (OutputStream out = new FileOutputStream(xmlOutFile)) {
      opened = true;
      XMLOutputFactory factory = XMLOutputFactory2.newInstance();
      new GermanyCRSEscapingWriterFactory().installOn(factory);
      // Output is pretty-printed with an indent of 2, in UTF-8, matching the encoding declared in
      // the prolog.
      XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(
          factory.createXMLStreamWriter(out, StandardCharsets.UTF_8.name()), 2);
      writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
      writer.writeStartElement("BZStUpload");
      // The version check ignores case. CRS version 1 binds stf, cfc and crs; any other version
      // binds stf5 and cfc2, with crs3 for version 3 and crs2 otherwise.
      if (crs1_version.equalsIgnoreCase(getCrsVersion())) {
        writer.writeNamespace("stf", stf);
        writer.writeNamespace("cfc", cfc);
        writer.writeNamespace("crs", crs);
      } else {
        writer.writeNamespace("stf", stf5);
        writer.writeNamespace("cfc", cfc2);
        writer.writeNamespace("crs", crs3_version.equalsIgnoreCase(getCrsVersion()) ? crs3 : crs2);
      }
      writeElement(writer, null, "BZStNr", bzstNr);
      writeElement(writer, null, "AccountID", accountID);
      writeCRSOECD(writer, payload, false);
      writer.writeEndElement();
      writer.writeEndDocument();
      // The writer is closed here, before try-with-resources closes the underlying file stream.
      writer.close();
      return true;
    } catch (Exception e) {
      logger.error("Error writing file: {}", xmlOutFile, e);
      errors.add("Error writing file: " + xmlOutFile + ", Reason: " + e.getLocalizedMessage());
      if (opened)
        IncompleteFiles.remove(xmlOutFile);
      return false;
    }
  }

  /**
   * Signs the written file in place with an enveloped XML signature from the Elster certificate
   * (PFX/P12).
   */
  public boolean signFile(String xmlFile, String keyFile, String password) throws IOException {
    // The signature goes to a sibling ".signed" file, which replaces the original only when
    // signing succeeds. On failure the original is left unsigned and the errors are only logged.
    // An IOException from the move reaches the caller.
    File signed = new File(xmlFile + ".signed");
    ArrayList<String> errors = new ArrayList<>();
    boolean ok = new XmlDigitalSignatureGenerator().generate_AL_EnvelopedXMLDigitalSignature(xmlFile,
        signed.getPath(), keyFile, keyFile, password, errors);
    if (ok) {
      Files.move(signed.toPath(), new File(xmlFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
    } else {
      logger.error("Signing {} failed: {}", xmlFile, errors);
    }
    return ok;
  }

}
