package ch.section11.tr.crypto;

import ch.section11.tr.xml.XMLUtils;

import java.io.File;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XmlDigitalSignatureVerifier {
	/*
	 *  The logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(XmlDigitalSignatureVerifier.class);
	
	/*
	 * Member declarations
	 */
	private AESKeyUtils aesUtils = new AESKeyUtils();
	private XMLUtils xmlUtils = new XMLUtils();

	/**
	 * @param signedXmlFilePath the source path of the signed output XML
	 * @param pubicKeyFilePath  the source path of the public key certificate to check the signature against, if null, the default Certificate from the IRS will be used
	 * @param errors            list of errors encountered
	 * @return true if signature is valid
	 */
	public boolean isXmlDigitalSignatureValid(String signedXmlFilePath, String pubicKeyFilePath, ArrayList<String> errors) {
		if (logger.isDebugEnabled())
			logger.debug("entering isXmlDigitalSignatureValid with param signedXmlFilePath={}; pubicKeyFilePath={}", signedXmlFilePath, pubicKeyFilePath);
		
		boolean validFlag = false;
		// With a null list the messages go to a local list the caller never sees, so only the
		// return value reports the outcome.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		
		/*
		 * Get the whole document
		 */
		Document doc = xmlUtils.getXmlDocument(signedXmlFilePath);
		
		if (doc == null) {
			// String.valueOf lets a null path reach the File constructor as the text "null"
			// instead of throwing.
			errors.add("The signed file could not be read: " + new File(String.valueOf(signedXmlFilePath)).getName());
			return false;
		}
		
		/*
		 * jetzt nach Signature element suchen
		 */
		NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
		if (nl.getLength() == 0) {
			errors.add("No XML Digital Signature Found, document is discarded");
			logger.error("No XML Digital Signature Found, document {} is discarded", signedXmlFilePath);
			return false;
		}

		/*
		 * load the certificate, either use the bundled in one from the IRS, or
		 * a discrete file certificate
		 */
		PublicKey publicKey = null;
		// A null key path selects the certificate bundled as a resource; any other value is read
		// as a file path.
		if (pubicKeyFilePath == null) {
			publicKey = aesUtils.getStoredPublicKeyFromRessource("encryption-service_services_irs_gov.crt");
		} else {
			publicKey = aesUtils.getStoredPublicKey(pubicKeyFilePath);
		}

		if (publicKey == null) {
			errors.add("The certificate for the signature check could not be read: " + ((pubicKeyFilePath == null) ? "bundled IRS certificate" : new File(pubicKeyFilePath).getName()));
			logger.error("Signature check of {} not possible - certificate could not be read", signedXmlFilePath);
			return false;
		}

		/*
		 * Create a validation context for the first Signature element using
		 * the public key.
		 */
		DOMValidateContext valContext = new DOMValidateContext(publicKey, nl.item(0));

		// Create a DOM XMLSignatureFactory that will be used to unmarshal the
		// document containing the XMLSignature.
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

		// Unmarshal the XMLSignature.
		try {
			// Only the first Signature element is validated, since the context was built from
			// item(0); any further Signature elements are ignored.
			XMLSignature signature = fac.unmarshalXMLSignature(valContext);

			/*
			 * Validate the XMLSignature.
			 */
			validFlag = signature.validate(valContext);
			// Check core validation status.
			if (!validFlag) {

				// check the signature value
				boolean sv = signature.getSignatureValue().validate(valContext);
				// References are examined only when the signature value itself fails; a core
				// failure with a valid signature value adds nothing to errors.
				logger.debug("signature validation status: {}", sv);
				
				// check the validation status of each Reference.
				if (!sv) {
					// refIndex is the zero-based position of the Reference in SignedInfo order, so
					// ref[0] is the first one listed.
					Iterator i = signature.getSignedInfo().getReferences().iterator();
					int refIndex = 0;
					for (; i.hasNext();) {
						boolean refValid = ((Reference) i.next()).validate(valContext);
						if (!refValid) {
							logger.error("Signature Reference ref[{}] not valid", refIndex);
							errors.add("Signature Reference ref[" + refIndex + "] not valid");
						}
						refIndex++;
					}
				}
			}
		} catch (Exception e) {
			// An exception always leaves the result false, because validFlag becomes true only on
			// a successful validate call. The localized message may be null and is added as it is.
			errors.add(e.getLocalizedMessage());
			logger.error("Exception validating signature!", e);
		}
		logger.debug("signature valid={}", validFlag);
		return validFlag;
	}

}
