/*
 * Signs XML files with W3C XML digital signatures through the javax.xml.crypto DOM API and writes
 * the signed result to a destination path. Two layouts are produced. In the enveloping one, the
 * source root element is wrapped in a ds:Object with an Id, and a new document is built whose root
 * is the Signature; its Reference points at "#Id". In the enveloped one, a Reference of "" with
 * the enveloped transform covers the whole source document, and the Signature is appended under
 * the source root. Each public method first clears the destination, then loads the private key,
 * builds Reference, SignedInfo, KeyInfo and XMLSignature in that order, signs, and stores the
 * document.
 */
package ch.section11.tr.crypto;

import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.SecureXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom2.input.DOMBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Holds no instance state. Every call creates its own XMLSignatureFactory, DocumentBuilderFactory
 * and KryptoUtil instances, so calls share only the static logger and constants.
 */
public class XmlDigitalSignatureGenerator {
  private final static Logger logger = LoggerFactory.getLogger(XmlDigitalSignatureGenerator.class);

  /**
   * The generate_UY and generate_AL methods use this constant and signatureMethod. The enveloping
   * variants write the same URIs out literally.
   */
  public static final String signatureCanonicalizationMethod = "http://www.w3.org/2001/10/xml-exc-c14n#"; //use Exclusive Canonicalization
  public static final String signatureMethod = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"; //use RSA with SHA-256
  /**
   * Only generate_AL_EnvelopedXMLDigitalSignature reads this field. The other methods pass
   * DigestMethod.SHA256, which is the same URI.
   */
  public static final String digestMethod = "http://www.w3.org/2001/04/xmlenc#sha256"; //use SHA-256

  /**
   * Returns the parsed DOM, or null on any failure such as a missing file or malformed XML. The
   * failure is only logged, so every caller must test for null itself.
   */
  public Document getXmlDocument(String xmlFilePath) {
    logger.debug("Entering getXmlDocument with param: {}", xmlFilePath);

    Document doc = null;

    DocumentBuilderFactory dbf = SecureXml.newDocumentBuilderFactory();
    // The XML signature DOM API and exclusive canonicalization work on namespace URIs, so a parser
    // that is not namespace-aware would give wrong digests or broken marshalling.
    dbf.setNamespaceAware(true);

    try {
      // Try-with-resources closes the stream even when parse throws. The exception then reaches
      // the outer catch and doc stays null.
      try (FileInputStream xmlIn = new FileInputStream(xmlFilePath)) {
        // Parse the XML document
        doc = dbf.newDocumentBuilder().parse(xmlIn);
      }
    } catch (Exception e) {
      logger.error("Error loading xml dcument!", e);
    }

    return doc;
  }

  //generating a KeyInfo (including X.509 certificate) based on an existing public key and certificate
  private KeyInfo getKeyInfo(XMLSignatureFactory xmlSigFactory, PublicKey publicKey, X509Certificate cert, boolean addKey) {
    // Builds a KeyInfo from a key and certificate the caller has already loaded. The result is
    // null if any factory call throws, so callers must check it.
    logger.debug("Entering  with params: xmlSigFactory={}", xmlSigFactory);

    KeyInfo keyInfo = null;
    KeyValue keyValue = null;

    try {
      KeyInfoFactory keyInfoFact = xmlSigFactory.getKeyInfoFactory();
      // The KeyValue is built even when addKey is false. A key the factory rejects therefore still
      // makes the whole method return null.
      keyValue = keyInfoFact.newKeyValue(publicKey);

      ArrayList<X509Certificate> x509InfoList = new ArrayList<X509Certificate>();
      x509InfoList.add(cert);
      X509Data x509d = keyInfoFact.newX509Data(x509InfoList);

      List<XMLStructure> keyInfoItems = new ArrayList<XMLStructure>();
      // When addKey is true, the KeyValue comes before the X509Data in the KeyInfo. Every caller
      // in this class passes false, so only the X509Data element is emitted.
      if (addKey) {
        keyInfoItems.add(keyValue);
      }
      keyInfoItems.add(x509d);

      keyInfo = keyInfoFact.newKeyInfo(keyInfoItems);

    } catch (Exception ex) {
      logger.error("Error getting key info!", ex);
    }

    return keyInfo;
  }

  //generating a KeyInfo (including X.509 certificate) based on the stored public key and certificate
  private KeyInfo getKeyInfo(XMLSignatureFactory xmlSigFactory, String publicKeyPath, boolean addKey) {
    // Same as the overload above, but both the public key and the certificate are read through
    // KryptoUtil from the single path publicKeyPath. Any load or factory exception yields null.
    logger.debug("Entering  with params: xmlSigFactory={}; publicKeyPath={}", xmlSigFactory, publicKeyPath);

    KeyInfo keyInfo = null;
    KeyValue keyValue = null;

    try {
      KeyInfoFactory keyInfoFact = xmlSigFactory.getKeyInfoFactory();
      PublicKey publicKey = new KryptoUtil().getStoredPublicKey(publicKeyPath);
      keyValue = keyInfoFact.newKeyValue(publicKey);

      // The certificate is read from the same file as the public key, so the file at publicKeyPath
      // must hold a certificate.
      X509Certificate cert = new KryptoUtil().getStoredX509Cert(publicKeyPath);

      ArrayList<X509Certificate> x509InfoList = new ArrayList<>();
      x509InfoList.add(cert);
      X509Data x509d = keyInfoFact.newX509Data(x509InfoList);

      List<XMLStructure> keyInfoItems = new ArrayList<>();
      if (addKey) {
        keyInfoItems.add(keyValue);
      }
      keyInfoItems.add(x509d);

      keyInfo = keyInfoFact.newKeyInfo(keyInfoItems);

    } catch (Exception ex) {
      logger.error("Error getting key info!", ex);
    }

    return keyInfo;
  }

  //generating a KeyInfo (including X.509 certificate) based on the stored public key and certificate
  //for UY with X509IssuerSerial
  private KeyInfo get_UY_KeyInfo(XMLSignatureFactory xmlSigFactory, String publicKeyPath, boolean addKey) {
    // Like getKeyInfo(factory, path, addKey), but the X509Data also carries an X509IssuerSerial
    // naming the certificate's issuer and serial number.
    logger.debug("Entering  with params: xmlSigFactory={}; publicKeyPath={}", xmlSigFactory, publicKeyPath);

    KeyInfo keyInfo = null;
    KeyValue keyValue = null;

    try {
      KeyInfoFactory keyInfoFact = xmlSigFactory.getKeyInfoFactory();
      PublicKey publicKey = new KryptoUtil().getStoredPublicKey(publicKeyPath);
      keyValue = keyInfoFact.newKeyValue(publicKey);

      X509Certificate cert = new KryptoUtil().getStoredX509Cert(publicKeyPath);

      // The list is left raw because it mixes an X509Certificate and an X509IssuerSerial.
      // newX509Data accepts that mixed content in one list.
      ArrayList x509InfoList = new ArrayList<>();
      x509InfoList.add(cert);

      // This nested try lets an issuer-serial failure be logged and skipped. The X509Data then
      // holds just the certificate and the KeyInfo is still produced.
      try {
        // getName() returns the issuer DN in RFC 2253 form. getSerialNumber() supplies the
        // BigInteger serial that X509IssuerSerial expects.
        X509IssuerSerial issuer = keyInfoFact.newX509IssuerSerial(cert.getIssuerX500Principal().getName(), cert.getSerialNumber());
        x509InfoList.add(issuer);
      } catch (Exception e) {
        logger.error("Cannot create issuer info", e);
      }

      X509Data x509d = keyInfoFact.newX509Data(x509InfoList);

      List<XMLStructure> keyInfoItems = new ArrayList<XMLStructure>();
      if (addKey) {
        keyInfoItems.add(keyValue);
      }
      keyInfoItems.add(x509d);

      keyInfo = keyInfoFact.newKeyInfo(keyInfoItems);

    } catch (Exception ex) {
      logger.error("Error getting key info!", ex);
    }

    return keyInfo;
  }

  /**
   * Deletes an existing regular file at the destination, so a signing run that stops early leaves
   * no earlier output behind. A null path or a directory is left alone, and a failed delete is
   * only logged.
   */
  private void removeUnsignedTarget(String destnSignedXmlFilePath) {
    if (destnSignedXmlFilePath == null) {
      return;
    }
    
    File target = new File(destnSignedXmlFilePath);
    if (target.isFile() && !target.delete()) {
      logger.error("Signing failed and the existing target file cannot be removed: {}", target.getAbsolutePath());
    }
  }

  /**
   * Converts the DOM to JDOM and writes it with XMLOutputter, declaring UTF-8 as the encoding. It
   * returns true only when the whole document was written; failures are logged and also reported
   * through errors when that list is non-null.
   */
  private boolean storeSignedDoc(Document doc, String destnSignedXmlFilePath, List<String> errors) {
    logger.debug("Entering storeSignedDoc with param: {}", destnSignedXmlFilePath);

    // The no-arg XMLOutputter uses JDOM's raw format, so whitespace is written as it is.
    // Re-indenting would change text inside signed content and invalidate its digest.
    XMLOutputter outputter = new XMLOutputter();
    Format format = outputter.getFormat();
    format.setEncoding(StandardCharsets.UTF_8.name());
    outputter.setFormat(format);

    DOMBuilder builder = new DOMBuilder();
    org.jdom2.Document jdoc = builder.build(doc);

    // The two flags tell two cases apart. If the stream opened but output failed, the partial file
    // is passed to IncompleteFiles.remove. If the open itself failed, this call created nothing,
    // so nothing is removed.
    boolean signedOutOpened = false;
    boolean signedOutWritten = false;
    try (FileOutputStream signedOut = new FileOutputStream(destnSignedXmlFilePath)) {
      signedOutOpened = true;

      logger.debug("JDOM");
      outputter.output(jdoc, signedOut);
      signedOutWritten = true;
    } catch (IOException | RuntimeException e) {
      logger.error("storeSignedDoc failed", e);
      if (errors != null) {
        // For example, a denied write to out.xml adds "The signed file could not be written:
        // out.xml (Permission denied)". The parenthesised part is dropped when the exception has
        // no message.
        errors.add("The signed file could not be written: " + destnSignedXmlFilePath + (e.getLocalizedMessage() == null ? "" : " (" + e.getLocalizedMessage() +")"));
      }
    } finally {
      if (signedOutOpened && !signedOutWritten) {
        IncompleteFiles.remove(destnSignedXmlFilePath);
      }
    }

    if (signedOutWritten) {
      logger.debug("XML file with attached digital signature generated successfully - file: {}", destnSignedXmlFilePath);
    }
    
    return signedOutWritten;
  }

  /**
   * Delegates to the enveloping variant with referencePrefix "FATCA". The ds:Object therefore gets
   * Id "FATCA" and the Reference URI is "#FATCA".
   */
  public boolean generateXMLDigitalSignature(String originalXmlFilePath, String destnSignedXmlFilePath, String privateKeyFilePath, String publicKeyFilePath, String password, ArrayList<String> errors) {
    return generateXMLDigitalSignature(originalXmlFilePath, destnSignedXmlFilePath, privateKeyFilePath, publicKeyFilePath, password, "FATCA", errors);
  }

  //for UY: the whole document is referenced and the signature is enveloped in it
  public boolean generate_UY_XMLDigitalSignature(String originalXmlFilePath, String destnSignedXmlFilePath, String privateKeyFilePath, String publicKeyFilePath, String password, String referencePrefix, ArrayList<String> errors) {
    // Produces an enveloped signature. Each failure adds a message to errors and returns false,
    // except a store failure, which storeSignedDoc reports itself.
    if (logger.isDebugEnabled()) {
      logger.debug("Entering method generateXMLDigitalSignature with params: originalXmlFilePath={}; destnSignedXmlFilePath={}; privateKeyFilePath={}; publicKeyFilePath={}", originalXmlFilePath, destnSignedXmlFilePath, privateKeyFilePath, publicKeyFilePath);
    }

    boolean retVal = true;

    // The destination is cleared before any work, so every early return below leaves no file
    // there.
    removeUnsignedTarget(destnSignedXmlFilePath);

    // Manage parameter errors
    if (errors == null) {
      errors = new ArrayList<String>();
    }

    PrivateKey privateKey;

    // Get private key - PFX or PEM
    try {
      // The check is case-insensitive and looks only at the path's ending. "certs/client.p12"
      // becomes "CERTS/CLIENT.P12" and goes to the PFX loader, while "key.pem" or "key.der" go to
      // the PEM loader with the same password.
      if (privateKeyFilePath.toUpperCase().endsWith("PFX") || privateKeyFilePath.toUpperCase().endsWith("P12")) {
        privateKey = new KryptoUtil().getPrivateKeyFromPFX(privateKeyFilePath, password);
      } else {
        privateKey = new KryptoUtil().getPrivateKeyFromPEM(privateKeyFilePath, password);
      }
    } catch (Exception e) {
      logger.error("Error loading private key!", e);
      errors.add(e.getLocalizedMessage());

      return false;
    }

    // A loader can return null without throwing. Without this check, DOMSignContext would be
    // created with a null key.
    if (privateKey == null) {
      logger.error("Privat key is null!");
      errors.add("Privat key is null!");

      return false;
    }

    Document docSource = getXmlDocument(originalXmlFilePath);
    if (docSource == null) {
      errors.add("The xml file could not be loaded: " + originalXmlFilePath);

      return false;
    }

    // A DOMSignContext with this parent makes sign() append the Signature element as the last
    // child of the source document's root element.
    DOMSignContext domSignCtx = new DOMSignContext(privateKey, docSource.getDocumentElement());  //create for original document

    // Create a DOM XMLSignatureFactory that will be used to
    // generate the enveloped signature.
    XMLSignatureFactory xmlSigFactory = XMLSignatureFactory.getInstance("DOM");

    Reference ref = null;
    SignedInfo signedInfo = null;
    try {
      //@formatter:off
      // Create a Reference to the enveloped document (in this case, you are signing the whole document, so a URI of "" signifies  that, and also specify the SHA256 digest algorithm and the ENVELOPED Transform.
      ref = xmlSigFactory.newReference(""
              , xmlSigFactory.newDigestMethod(DigestMethod.SHA256, null)
              , Collections.singletonList(xmlSigFactory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null))
              , null
              , null
      );

      // Create the SignedInfo
      signedInfo = xmlSigFactory.newSignedInfo(xmlSigFactory.newCanonicalizationMethod(signatureCanonicalizationMethod, (C14NMethodParameterSpec) null)
          , xmlSigFactory.newSignatureMethod(signatureMethod, null)
          , Collections.singletonList(ref));
      //@formatter:on
    } catch (Exception ex) {
      logger.error("Error generating signature", ex);
      errors.add(ex.getLocalizedMessage());
      retVal = false;
    }

    if (retVal == false) {
      removeUnsignedTarget(destnSignedXmlFilePath);

      return false;
    }

    // Create a KeyInfo with the certificate data
    KeyInfo keyInfo = get_UY_KeyInfo(xmlSigFactory, publicKeyFilePath, false);
    if (keyInfo == null) {
      errors.add("The certificate could not be loaded: " + publicKeyFilePath);

      return false;
    }

    // Create the XMLSignature (but don't sign it yet)
    XMLSignature xmlSignature = xmlSigFactory.newXMLSignature(signedInfo, keyInfo);

    // Marshal, generate, and sign the enveloped signature
    try {
      // sign() digests the referenced content, signs the canonicalized SignedInfo and inserts the
      // Signature into docSource through domSignCtx.
      xmlSignature.sign(domSignCtx);
    } catch (Exception ex) {
      logger.error("Error signing document", ex);
      errors.add(ex.getLocalizedMessage());
      retVal = false;
    }

    if (retVal == false) {
      removeUnsignedTarget(destnSignedXmlFilePath);

      return false;
    }

    // docSource is written because the signature now lives inside the source document.
    if (!storeSignedDoc(docSource, destnSignedXmlFilePath, errors)) {
      return false;
    }

    return retVal;
  }

  //for AL XML digatal signature
  public boolean generate_AL_EnvelopedXMLDigitalSignature(String originalXmlFilePath, String destnSignedXmlFilePath, String privateKeyFilePath, String publicKeyFilePath, String password, ArrayList<String> errors) {
    // Also produces an enveloped signature, but only from a PFX/P12 file, which supplies the
    // private key, the public key and the certificate. The whole flow runs in one outer try, so an
    // exception that is not caught by an inner try becomes "Signing failed: " plus its message.
    if (logger.isDebugEnabled()) {
      logger.debug("Entering method generateEnvelopedXMLDigitalSignature with params: originalXmlFilePath={}; destnSignedXmlFilePath={}; privateKeyFilePath={}; publicKeyFilePath={}", originalXmlFilePath, destnSignedXmlFilePath, privateKeyFilePath, publicKeyFilePath);
    }

    boolean retVal = true;

    removeUnsignedTarget(destnSignedXmlFilePath);

    java.security.PrivateKey privateKey;

    // Manage parameter errors
    if (errors == null) {
      errors = new ArrayList<String>();
    }

    // Create a DOM XMLSignatureFactory that will be used to generate the enveloped signature
    try {
      XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

      // Same enveloped Reference as the UY method, but the digest URI comes from the digestMethod
      // field.
      Reference ref = fac.newReference("", fac.newDigestMethod(digestMethod, null), Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);

      SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(signatureCanonicalizationMethod, (C14NMethodParameterSpec) null), fac.newSignatureMethod(signatureMethod, null), Collections.singletonList(ref));

      java.security.PublicKey publicKey = null;
      java.security.cert.X509Certificate cert = null;

      // Load private key and certificate
      try {
        //support only PFX
        if (privateKeyFilePath.toUpperCase().endsWith("PFX") || privateKeyFilePath.toUpperCase().endsWith("P12")) {
          privateKey = new KryptoUtil().getPrivateKeyFromPFX(privateKeyFilePath, password);
          publicKey  = new KryptoUtil().getPublicKeyFromPFX(privateKeyFilePath, password);
          
          // The certificate comes from the same PFX, with the password converted to a char array.
          // A null password throws here and is handled by the catch below.
          cert = (java.security.cert.X509Certificate) KryptoUtil.getCertificate(privateKeyFilePath, null, password.toCharArray());
        } else {
          logger.error("Error loading private key! Only PFX (P12) supported");
          return false;
        }
      } catch (Exception e) {
        logger.error("Error loading private key!", e);
        errors.add(e.getLocalizedMessage());

        return false;
      }

      if (privateKey == null) {
        logger.error("Privat key is null!");
        errors.add("Privat key is null!");

        return false;
      }

      if (publicKey == null) {
        logger.error("Public key is null!");
        errors.add("Public key is null!");

        return false;
      }

      // Create a KeyInfo
      KeyInfo keyInfo = getKeyInfo(fac, publicKey, cert, false);

      Document docSource = getXmlDocument(originalXmlFilePath);

      // As in the UY method, the Signature will be appended as the last child of the source root
      // element.
      DOMSignContext dsc = new DOMSignContext(privateKey, docSource.getDocumentElement());

      // Create the XMLSignature (but don't sign it yet)
      XMLSignature signature = fac.newXMLSignature(si, keyInfo);

      // Marshal, generate (and sign) the enveloped signature
      signature.sign(dsc);

      // Output the resulting document
      boolean osOpened = false;
      boolean osWritten = false;
      // Output goes through a JAXP Transformer from SecureXml with the XML declaration omitted,
      // not through storeSignedDoc. An IOException here reaches the outer catch and is reported as
      // "Signing failed".
      try {
        try (OutputStream os = new FileOutputStream(destnSignedXmlFilePath)) {
          osOpened = true;

          TransformerFactory tf = SecureXml.newTransformerFactory();
          Transformer trans = tf.newTransformer();
          trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
          trans.transform(new DOMSource(docSource), new StreamResult(os));
          osWritten = true;
        }
      } finally {
        // Runs before the outer catch, so a file that was opened but not fully written is handed
        // to IncompleteFiles.remove even on the error path.
        if (osOpened && !osWritten) IncompleteFiles.remove(destnSignedXmlFilePath);
      }

      return true;

    } catch (Exception e) { //MarshalException, XMLSignatureException, TransformerException, java.io.IOException (file open)
      logger.error("signing failed", e);
      
      errors.add("Signing failed: " + e.getMessage());
      return false;
    }
  }

  /**
   * Produces an enveloping signature. The source root is wrapped in a ds:Object whose Id is
   * referencePrefix, and the Signature becomes the root of a new, otherwise empty document.
   */
  public boolean generateXMLDigitalSignature(String originalXmlFilePath, String destnSignedXmlFilePath, String privateKeyFilePath, String publicKeyFilePath, String password, String referencePrefix, ArrayList<String> errors) {
    if (logger.isDebugEnabled()) {
      logger.debug("Entering method generateXMLDigitalSignature with params: originalXmlFilePath={}; destnSignedXmlFilePath={}; privateKeyFilePath={}; publicKeyFilePath={}", originalXmlFilePath, destnSignedXmlFilePath, privateKeyFilePath, publicKeyFilePath);
    }

    boolean retVal = true;

    removeUnsignedTarget(destnSignedXmlFilePath);

    // Manage parameter errors
    if (errors == null) {
      errors = new ArrayList<String>();
    }

    Document docSource = getXmlDocument(originalXmlFilePath);
    if (docSource == null) {
      errors.add("The xml file could not be loaded: " + originalXmlFilePath);

      return false;
    }

    // Create a DOM XMLSignatureFactory that will be used to
    // generate the enveloping signature.
    XMLSignatureFactory xmlSigFactory = XMLSignatureFactory.getInstance("DOM");
    Document doc;
    DocumentBuilderFactory dbf = SecureXml.newDocumentBuilderFactory();
    dbf.setNamespaceAware(true);
    try {
      // This empty document is the signing parent, so after sign() its only top-level element is
      // the Signature.
      doc = dbf.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      logger.error("Error parsing xml file!", e);
      errors.add(e.getLocalizedMessage());

      return false;
    }

    Node refElement = docSource.getDocumentElement();
    XMLStructure content = new DOMStructure(refElement);
    // The Object Id must match the fragment in the Reference below. With referencePrefix "FATCA"
    // the Object gets Id="FATCA" and the Reference points to "#FATCA".
    XMLObject obj = xmlSigFactory.newXMLObject(Collections.singletonList(content), referencePrefix, null, null); //marked with referencePrefix as id

    PrivateKey privateKey;

    // Get private key - PFX or PEM
    try {
      if (privateKeyFilePath.toUpperCase().endsWith("PFX") || privateKeyFilePath.toUpperCase().endsWith("P12")) {
        privateKey = new KryptoUtil().getPrivateKeyFromPFX(privateKeyFilePath, password);
      } else {
        privateKey = new KryptoUtil().getPrivateKeyFromPEM(privateKeyFilePath, password);
      }
    } catch (Exception e) {
      logger.error("Error loading private key!", e);
      errors.add(e.getLocalizedMessage());

      return false;
    }

    if (privateKey == null) {
      logger.error("Privat key is null!");
      errors.add("Privat key is null!");

      return false;
    }

    // The parent here is the new empty document, unlike the enveloped variants, which pass the
    // source root element.
    DOMSignContext domSignCtx = new DOMSignContext(privateKey, doc);

    Reference ref = null;
    SignedInfo signedInfo = null;
    try {
      List<Transform> refTransforms = new ArrayList<Transform>();
      // The Reference applies only exclusive canonicalization. No enveloped transform is needed
      // because the Signature sits outside the Object it signs.
      refTransforms.add(xmlSigFactory.newTransform("http://www.w3.org/2001/10/xml-exc-c14n#", (C14NMethodParameterSpec) null));

      // Create a Reference to the enveloped object
      ref = xmlSigFactory.newReference("#" + referencePrefix
              , xmlSigFactory.newDigestMethod(DigestMethod.SHA256, null)
              , refTransforms
              , null
              , null
      );

      // Create the SignedInfo
      //@formatter:off
      signedInfo = xmlSigFactory.newSignedInfo(xmlSigFactory.newCanonicalizationMethod("http://www.w3.org/2001/10/xml-exc-c14n#", (C14NMethodParameterSpec) null)
                  , xmlSigFactory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null)
                  , Collections.singletonList(ref));
      //@formatter:on
    } catch (Exception ex) {
      logger.error("Error generating signature", ex);
      errors.add(ex.getLocalizedMessage());
      retVal = false;
    }

    if (retVal == false) {
      removeUnsignedTarget(destnSignedXmlFilePath);

      return false;
    }

    // Create a KeyInfo with the certificate data
    KeyInfo keyInfo = getKeyInfo(xmlSigFactory, publicKeyFilePath, false);
    if (keyInfo == null) {
      errors.add("The certificate could not be loaded: " + publicKeyFilePath);

      return false;
    }

    // Create the XMLSignature (but don't sign it yet)
    XMLSignature xmlSignature = xmlSigFactory.newXMLSignature(signedInfo, keyInfo, Collections.singletonList(obj), null, null);

    // Marshal, generate, and sign the enveloping signature
    try {
      xmlSignature.sign(domSignCtx);
    } catch (Exception ex) {
      logger.error("Error signing document", ex);
      errors.add(ex.getLocalizedMessage());
      retVal = false;
    }

    if (retVal == false) {
      removeUnsignedTarget(destnSignedXmlFilePath);

      return false;
    }

    // The new document is stored, not docSource, because it is the one holding the Signature and
    // its embedded Object.
    if (!storeSignedDoc(doc, destnSignedXmlFilePath, errors)) {
      return false;
    }

    return retVal;
  }

  /**
   * Same enveloping flow with the Id fixed to "FATCA". Instead of collecting messages, it lets
   * parser, key-loading and signature exceptions propagate, and it throws IllegalStateException
   * for a null key or KeyInfo.
   */
  public boolean generateXMLDigitalSignature(String originalXmlFilePath, String destnSignedXmlFilePath, String privateKeyFilePath, String publicKeyFilePath, String password) throws MarshalException, XMLSignatureException, ParserConfigurationException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    if (logger.isDebugEnabled()) {
      logger.debug("Entering method generateXMLDigitalSignature with params: originalXmlFilePath={}; destnSignedXmlFilePath={}; privateKeyFilePath={}; publicKeyFilePath={}", originalXmlFilePath, destnSignedXmlFilePath, privateKeyFilePath, publicKeyFilePath);
    }

    boolean retVal = true;

    removeUnsignedTarget(destnSignedXmlFilePath);

    Document docSource = getXmlDocument(originalXmlFilePath);

    // Create a DOM XMLSignatureFactory that will be used to
    // generate the enveloping signature.
    XMLSignatureFactory xmlSigFactory = XMLSignatureFactory.getInstance("DOM");
    DocumentBuilderFactory dbf = SecureXml.newDocumentBuilderFactory();
    dbf.setNamespaceAware(true);
    Document doc = dbf.newDocumentBuilder().newDocument();

    Node refElement = docSource.getDocumentElement();
    XMLStructure content = new DOMStructure(refElement);
    XMLObject obj = xmlSigFactory.newXMLObject(Collections.singletonList(content), "FATCA", null, null); //marked as "FATCA"

    PrivateKey privateKey;

    // Get private key - PFX or PEM
    if (privateKeyFilePath.toUpperCase().endsWith("PFX") || privateKeyFilePath.toUpperCase().endsWith("P12")) {
      privateKey = new KryptoUtil().getPrivateKeyFromPFX(privateKeyFilePath, password);
    } else {
      privateKey = new KryptoUtil().getPrivateKeyFromPEM(privateKeyFilePath, password);
    }

    if (privateKey == null) {
      logger.error("Privat key is null!");
      throw new IllegalStateException("Private key is null, check path");
    }

    // The empty document is the signing parent, so the Signature becomes its root element.
    DOMSignContext domSignCtx = new DOMSignContext(privateKey, doc);

    Reference ref = null;
    SignedInfo signedInfo = null;
    //@formatter:off
    ref = xmlSigFactory.newReference("#FATCA", //marked as "FATCA"
        xmlSigFactory.newDigestMethod(DigestMethod.SHA256, null),
        Collections.singletonList(xmlSigFactory.newTransform("http://www.w3.org/2001/10/xml-exc-c14n#", (C14NMethodParameterSpec) null)),
        null,
        null);
    signedInfo = xmlSigFactory.newSignedInfo(xmlSigFactory.newCanonicalizationMethod("http://www.w3.org/2001/10/xml-exc-c14n#", (C14NMethodParameterSpec) null),
    xmlSigFactory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
      Collections.singletonList(ref));
    //@formatter:on

    // Create a KeyInfo with the certificate data
    KeyInfo keyInfo = getKeyInfo(xmlSigFactory, publicKeyFilePath, false);
    if (keyInfo == null) {
      throw new IllegalStateException("Key info is null, check certificate path");
    }

    // Create the XMLSignature (but don't sign it yet)
    XMLSignature xmlSignature = xmlSigFactory.newXMLSignature(signedInfo, keyInfo, Collections.singletonList(obj), null, null);

    // Marshal, generate, and sign the enveloping signature
    xmlSignature.sign(domSignCtx);

    // storeSignedDoc gets a null errors list, so a write failure is only logged and shows up as a
    // false return.
    return storeSignedDoc(doc, destnSignedXmlFilePath, null) && retVal;
  }
}
