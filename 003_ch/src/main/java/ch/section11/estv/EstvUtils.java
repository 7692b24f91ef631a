/*
 * Turns a CRS XML file into an encrypted ZIP archive for the ESTV. The XML is zipped as
 * CRS_Payload.xml and encrypted with a fresh AES key and IV. The result is stored as the
 * CRS_Payload entry of an outer ZIP whose CRS_Key entry holds that key and IV, RSA-encrypted with
 * the ESTV public key. The key comes from a given certificate file, or from a bundled resource
 * when the file is absent. The whole archive is built in memory and written next to the input only
 * after encryption succeeds.
 */
package ch.section11.estv;

import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.SecureXml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * zipping and cipering data to transport it to ESTV
 * 
 * Steps:
 * - Zip using AES/CBC/PKCS5PADDING,
 * - Key with RSA/ECB/PKCS1PADDING
 * 
 * ESTV interface parameters:
 * - archive: ZIP
 * - symmetric encryption: AES-256 (256 Bit, Key length: AES-256)
 * - Block mode: CBC (Cipher Block Chaining)
 * - Padding-Algorithm: PKCS# 5
 * - asymmetric encryption: RSA
 * - asymmetric padding: PKCS#v1.5
 *
 */
public class EstvUtils {

  private final static Logger logger =
      LoggerFactory.getLogger(EstvUtils.class);

  /**
   * Name of the plain XML inside the inner zip; the two names below are the entries of the outer
   * zip.
   */
  private final static String CRS_PAYLOAD_ZIPPED_ENTRY_NAME = "CRS_Payload.xml";
  private final static String SYMMETRIC_ENCRYPTION_ALGORITHM = "AES/CBC/PKCS5Padding";
  private final static String KEY_ENTRY_NAME = "CRS_Key";
  private final static String CRS_PAYLOAD_ENTRY_NAME = "CRS_Payload";

  private AESKeyUtils aesUtils = new AESKeyUtils();

  /**
   * Same as the three-argument form with testSubmission false.
   */
  public boolean creatArchive(String inputFileName, File aiaCertFile) {
    return creatArchive(inputFileName, aiaCertFile, false);
  }

  public static final String TEST_ARCHIVE_PREFIX = "Test_";

  /**
   * Strips a trailing ".xml" in any case and appends ".zip": "data/Report.XML" gives
   * "data/Report.zip", while "a.txt" gives "a.txt.zip". For a test submission the name gets the
   * "Test_" prefix and an absolute parent directory, e.g. "/abs/data/Test_Report.zip".
   */
  public static String archiveFileName(String inputFileName, boolean testSubmission) {
    String zipName = inputFileName.replaceAll("(?i)\\.xml$", "").concat(".zip");
    if (!testSubmission) {
      return zipName;
    }
    File zip = new File(zipName);
    File parent = zip.getAbsoluteFile().getParentFile();
    return new File(parent, TEST_ARCHIVE_PREFIX + zip.getName()).getPath();
  }

  public boolean creatArchive(String inputFileName, File aiaCertFile, boolean testSubmission) {
    PublicKey publicKey = null;
    // The path is passed only when the file exists, otherwise null, matching the key source chosen
    // below.
    AESKeyUtils.warnIfCertificateNeedsAttention(
        "aia-publickey.cer",
        aiaCertFile != null && aiaCertFile.exists() ? aiaCertFile.getAbsolutePath() : null,
        "ESTV AEOI encryption certificate");
    if (aiaCertFile != null && aiaCertFile.exists()) {
      publicKey = aesUtils.getStoredPublicKey(aiaCertFile.getAbsolutePath());
    } else {
      publicKey = aesUtils.getStoredPublicKeyFromRessource("aia-publickey.cer");
    }
    // Without a key, nothing is written and the call reports failure.
    if (publicKey == null) {
      logger.error("ESTV encryption certificate could not be read - no archive written for {}", inputFileName);
      return false;
    }
    return encryptFile(inputFileName, publicKey, archiveFileName(inputFileName, testSubmission));
  }

  /**
   * Reading, parsing or encryption errors land in the outer catch and return false without
   * creating the output file. Only a failed write triggers removal of a partial file.
   */
  private boolean encryptFile(String inputFileName, PublicKey publicKey, String outputFileName) {
    try {
      Document input = readInputFile(inputFileName);
      byte[] output = encryptCrsMessage(publicKey, input);
      if (output.length <= 0) {
        logger.error("Encrypting {} produced no data - no archive written", inputFileName);
        return false;
      }
      try {
        FileUtils.writeByteArrayToFile(new File(outputFileName), output);
        return true;
      } catch (IOException e) {
        logger.error("Cannot write file: {}", outputFileName, e);
        IncompleteFiles.removeUnlessInput(outputFileName, inputFileName);
        return false;
      }
    } catch (Exception e) {
      logger.error("encrypting file failed", e);
      return false;
    }
  }

  /**
   * Each call generates its own AES key and IV, so no two archives share a key.
   */
  private byte[] encryptCrsMessage(final PublicKey publicKey, final Document crsoecdDoc) throws GeneralSecurityException {
    final SymmetricKeyIvPair symmetricKeyIvPair = SymmetricKeyGenerator.generate();
    final byte[] encryptedKeyIvPair = KeyTransfer.encryptSymmetricKeyIvPair(publicKey, symmetricKeyIvPair);

    final ByteArrayOutputStream targetStream = new ByteArrayOutputStream();

    // outer zip (CRS_Key, CRS_Payload) <- AES cipher <- inner zip (CRS_Payload.xml)
    try (final OutputStream outputStream = createCompressedCrsMessageStream(
        createEncryptedStream(createCrsFileStream(targetStream, encryptedKeyIvPair), symmetricKeyIvPair))) {
      // Closing the outermost stream at the end of this block closes the whole chain. The inner
      // zip finishes its entry, the cipher writes the final padded block, and the outer zip closes
      // CRS_Payload and writes its directory.
      Documents.writeDocumentToStream(crsoecdDoc, outputStream);
    } catch (Exception e) {
      logger.error("Generating archive failed", e);
      // Failures while building the streams, including the IllegalStateException from
      // createEncryptedStream, are rethrown here as GeneralSecurityException.
      throw new GeneralSecurityException("Generating the encrypted archive failed: " + e.getMessage(), e);
    }
    // Read only after the try block has closed the chain; before that the buffer lacks the last
    // cipher block and the zip directory.
    final byte[] generatedCrsFile = targetStream.toByteArray();

    logger.debug("generate message of length {}", generatedCrsFile.length);

    return generatedCrsFile;
  }

  /**
   * Returns the zip stream already opened on its single entry; whatever the caller writes becomes
   * CRS_Payload.xml, and closing the stream finishes the archive.
   */
  public OutputStream createCompressedCrsMessageStream(final OutputStream targetStream) throws IOException {
    final ZipOutputStream zipOutputStream = new ZipOutputStream(targetStream);
    zipOutputStream.putNextEntry(new ZipEntry(CRS_PAYLOAD_ZIPPED_ENTRY_NAME));
    return zipOutputStream;
  }

  /**
   * The key entry is written and closed first, because a ZipOutputStream holds one entry at a
   * time. The returned stream is left inside the CRS_Payload entry, so bytes written to it become
   * that entry's content.
   */
  public OutputStream createCrsFileStream(final OutputStream targetStream, final byte[] encryptedKeyIvPair) throws IOException {
    final ZipOutputStream zipOutputStream = new ZipOutputStream(targetStream);
    zipOutputStream.putNextEntry(new ZipEntry(KEY_ENTRY_NAME));
    IOUtils.write(encryptedKeyIvPair, zipOutputStream);
    zipOutputStream.closeEntry();
    zipOutputStream.putNextEntry(new ZipEntry(CRS_PAYLOAD_ENTRY_NAME));
    return zipOutputStream;
  }

  private OutputStream createEncryptedStream(final OutputStream outputStream, final SymmetricKeyIvPair symmetricKeyIvPair) {
    try {
      final Cipher cipher = Cipher.getInstance(SYMMETRIC_ENCRYPTION_ALGORITHM);
      cipher.init(Cipher.ENCRYPT_MODE, symmetricKeyIvPair.getSymmetricKey(), symmetricKeyIvPair.getIvParameterSpec());

      logger.debug("Initialized cipher with blockSize: {}, provider: {}", cipher.getBlockSize(), cipher.getProvider());

      return new CipherOutputStream(outputStream, cipher);
    } catch (final Exception e) {
      // Wrapped as unchecked, because this method declares no checked exceptions.
      throw new IllegalStateException("Cannot initialise the cipher for the archive: " + e.getMessage(), e);
    }
  }

  private Document readInputFile(String fileName) throws Exception {
    File file = new File(fileName);

    DocumentBuilderFactory documentBuilderFactory = SecureXml.newDocumentBuilderFactory();
    // Namespace awareness keeps each element's namespace in the parsed DOM that is later
    // serialized into the archive.
    documentBuilderFactory.setNamespaceAware(true);
    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

    return documentBuilder.parse(file);
  }

}
