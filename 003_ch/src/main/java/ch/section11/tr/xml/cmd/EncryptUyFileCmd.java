/*
 * Encrypts one XML file for a receiver's certificate and writes the result to a new file. invoke
 * creates a fresh AES key and wraps it with the certificate's public key using RSA-OAEP. It then
 * encrypts the content of the first contenido element with AES-256-CBC, carrying the wrapped key
 * in that EncryptedData's KeyInfo. outputDocToFile adds the tns prefix and serialises the
 * document, and any failure becomes one message in errors plus a false return.
 */
package ch.section11.tr.xml.cmd;

import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.crypto.XmlDigitalSignatureGenerator;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.SecureXml;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Key;
import java.util.ArrayList;
import java.util.Objects;

import javax.crypto.SecretKey;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EncryptUyFileCmd {

    private static final Logger logger = LoggerFactory.getLogger(EncryptUyFileCmd.class);

	static {
		// The Apache XML Security library must be initialised before any XMLCipher is created.
		Init.init();
	}

	private void outputDocToFile(Document doc, String fileName) throws Exception {

		File encryptionFile = new File(fileName);
		// Set only after the stream has opened, so IncompleteFiles.remove is called only for a
		// file this method actually opened.
		boolean created = false;
		try (FileOutputStream envFile = new FileOutputStream(encryptionFile)) {
			created = true;
			TransformerFactory transfac = SecureXml.newTransformerFactory();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			// establecer el namespace del nodo root
			Element root = doc.getDocumentElement();

			// Declares the tns namespace on the root before the prefix is applied to the root and
			// to the first contenido and id elements.
			root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:tns", "http://dgi.gub.uy.crs");
			root.setPrefix("tns");

			// contenido still exists at this point because encryption replaced only its children.
			Element contenidoElement = (Element) doc.getElementsByTagName("contenido").item(0);
			contenidoElement.setPrefix("tns");
			Element iDElement = (Element) doc.getElementsByTagName("id").item(0);
			iDElement.setPrefix("tns");

			DOMSource source = new DOMSource(doc);

			StreamResult result = new StreamResult(envFile);

			trans.transform(source, result);
		} catch (Exception ex) {
			if (created) {
				IncompleteFiles.remove(encryptionFile);
			}
			throw ex;
		}

		logger.debug("Wrote document containing encrypted data to {}", encryptionFile.toURI().toURL().toString());
	}

	public boolean invoke(String archivoXmlFilePath, String envioArchivoXmlFilePath,
			String publicKeyPath, String stepWorkingDir, ArrayList<String> errors) {
		boolean cont = true;
		logger.debug("called");
		// A null list is replaced by a local one so that the adds below cannot fail.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		try {
			// Generar clave simetrica secreta AES
			AESKeyUtils aes = new AESKeyUtils();
			SecretKey sKey = aes.generateAESSecretKey();
			// Leer y recuperar la clave publica (certificado fiscal .crt)
			Key publicKey = null;
			publicKey = aes.getStoredPublicKey(publicKeyPath);
			if(Objects.isNull(publicKey)) {
				errors.add("DGI certificate read error - the receiver's certificate could not be read (X.509 certificate .crt/.cer/.pem or PKCS#7 .p7b expected): " + publicKeyPath);
				return false;
			}
			AESKeyUtils.warnIfCertificateNeedsAttention(null, publicKeyPath, "DGI Uruguay encryption certificate");

			// XMLEncriptar
			XmlDigitalSignatureGenerator xmlSig = new XmlDigitalSignatureGenerator();
			Document doc = xmlSig.getXmlDocument(archivoXmlFilePath);

			String algorithmURI = "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p";
			XMLCipher keyCipher = XMLCipher.getInstance(algorithmURI);
			keyCipher.init(XMLCipher.WRAP_MODE, publicKey);
			// The AES key is wrapped first, into an EncryptedKey element built for the target
			// document.
			EncryptedKey encryptedKey = keyCipher.encryptKey(doc, sKey);
			Element contenidoElement = (Element) doc.getElementsByTagName("contenido").item(0);
			algorithmURI = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
			XMLCipher xmlCipher = XMLCipher.getInstance(algorithmURI);
			xmlCipher.init(XMLCipher.ENCRYPT_MODE, sKey);

			// KeyInfo must be attached to this EncryptedData before doFinal so that the wrapped
			// key is written next to the ciphertext.
			EncryptedData encryptedData = xmlCipher.getEncryptedData();

			KeyInfo keyInfo = new KeyInfo(doc);
			keyInfo.add(encryptedKey);

			// generar el archivo XML con datos encriptados.
			encryptedData.setKeyInfo(keyInfo);
			// With the content flag true, only the children of contenido are replaced by the
			// EncryptedData element; the element itself stays.
			xmlCipher.doFinal(doc, contenidoElement, true);

			outputDocToFile(doc, envioArchivoXmlFilePath);

		} catch (Exception e) {
			// Any failure, including one from writing the output file, ends here and yields false.
			errors.add("Cannot generate File. Reason: " + e.getLocalizedMessage());
			cont = false;
		}

		return cont;

	}
}
