/*
 * Signs an XML file into an output file through XmlDigitalSignatureGenerator with the fixed type
 * "CRS" and returns whether signing succeeded. It logs the outcome, and the generator adds its
 * messages to errors.
 */
package ch.section11.tr.xml.cmd;

import ch.section11.tr.crypto.XmlDigitalSignatureGenerator;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignXMLCmd {

	private static final Logger logger = LoggerFactory.getLogger(SignXMLCmd.class);

	public boolean invoke(String xmlFilePath, String absoluteOutputFileName, String pathToFIPrivateKey, String pathToFIPublicKey, String privateKeyPassword, ArrayList<String> errors) {
		boolean cont = false;
		logger.debug("invoke called");
		// A null list is replaced locally so that the generator always gets a list it can add
		// messages to.
		if(Objects.isNull(errors)) errors = new ArrayList<>();
		XmlDigitalSignatureGenerator xmlSig = new XmlDigitalSignatureGenerator();
		boolean isSigned = xmlSig.generate_UY_XMLDigitalSignature(xmlFilePath, absoluteOutputFileName, pathToFIPrivateKey, pathToFIPublicKey, privateKeyPassword, "CRS", errors);
		cont = isSigned;
		if (isSigned){
			logger.debug("SignXMLCmd: {} signed successfully in file: {}", xmlFilePath, absoluteOutputFileName);
		}else {
			logger.error("Signing of {} failed!", xmlFilePath);
		}
		logger.debug("SignXMLCmd done");
		return cont;
	}

}
