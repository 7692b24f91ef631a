/*
 * Writes a signed copy of an XML file using XmlDigitalSignatureGenerator. The private key path,
 * public key path and private key password come from the given configuration. The overload is
 * chosen by configuration type. The IDES one writes to the payload file path derived from the GIIN
 * and working directory. The Mo, Uy and My CRS ones write to an explicit output path and pass the
 * "CRS" argument. The Uy overload calls a separate generator method. Each call creates its own
 * generator and returns its boolean.
 */
package ch.section11.tr.business.ides;

import ch.section11.tr.crypto.XmlDigitalSignatureGenerator;
import ch.section11.tr.model.crs.MoCrsConfiguration;
import ch.section11.tr.model.crs.MyCrsConfiguration;
import ch.section11.tr.model.crs.UyCrsConfiguration;
import ch.section11.tr.model.ides.IDESConfiguration;
import ch.section11.tr.util.Utils;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignXMLCmd {

	final static Logger logger = LoggerFactory.getLogger(SignXMLCmd.class);

	/**
	 * This command create Digital Signature for XML File
	 * 
	 * @param xmlFilePath        - xmlFilePath
	 * @param giin               - AEOI GIIN
	 * @param stepWorkingDir     - working Dir
	 * @param conf - IDESConfiguration
	 * @param errorMessages      - message
	 * @return
	 */
	public boolean invoke(String xmlFilePath,String giin, String stepWorkingDir,IDESConfiguration  conf, ArrayList<String> errorMessages) {
		boolean cont = false;
		
		logger.debug("invoke called");

		// A null list is replaced by a local one, so the caller cannot read messages added in that
		// case.
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();

		// A new generator is created on each call, so no signing state is shared between calls.
		XmlDigitalSignatureGenerator xmlSig = new XmlDigitalSignatureGenerator();
		// The output path is computed here and recomputed for the success log, so both use the
		// same Utils helper with the same giin and stepWorkingDir; this overload passes no "CRS"
		// argument.
		boolean isSigned = xmlSig.generateXMLDigitalSignature(xmlFilePath,Utils.genAbsolutePayloadFileName(giin,stepWorkingDir),
				conf.getPathToFIPrivateKey(), conf.getPathToFIPublicKey(), conf.getPrivateKeyPassword(), errorMessages);

		cont = isSigned;
		// The failure log includes only the input path; the detailed reasons are in errorMessages.
		if (isSigned)
			logger.debug("SignXMLCmd: " + xmlFilePath + " signed successfully in file: "+Utils.genAbsolutePayloadFileName(giin,stepWorkingDir));
		else
			logger.error("Signing of " + xmlFilePath + " failed!");

		logger.debug("SignXMLCmd done");
		return cont;

	}

	/**
	 * 
	 * @param xmlFilePath
	 * @param absoluteOutputFileName
	 * @param errorMessages
	 * 
	 * @return
	 */
	public boolean invoke(String xmlFilePath,String absoluteOutputFileName,MoCrsConfiguration  conf, ArrayList<String> errorMessages) {
		boolean cont = false;
		
		logger.debug("invoke called");

		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();

		XmlDigitalSignatureGenerator xmlSig = new XmlDigitalSignatureGenerator();
		// Same key and password sources as the IDES overload, but the output path is taken as
		// given and "CRS" is passed to the generator.
		boolean isSigned = xmlSig.generateXMLDigitalSignature(xmlFilePath,absoluteOutputFileName,
				conf.getPathToFIPrivateKey(), conf.getPathToFIPublicKey(), conf.getPrivateKeyPassword(),"CRS", errorMessages);

		cont = isSigned;
		if (isSigned)
			logger.debug("SignXMLCmd: " + xmlFilePath + " signed successfully in file: "+absoluteOutputFileName);
		else
			logger.error("Signing of " + xmlFilePath + " failed!");

		logger.debug("SignXMLCmd done");
		return cont;

	}
	
	
	/**
	 * 
	 * @param xmlFilePath
	 * @param absoluteOutputFileName
	 * @param errorMessages
	 * 
	 * @return
	 */
	public boolean invoke(String xmlFilePath,String absoluteOutputFileName,UyCrsConfiguration  conf, ArrayList<String> errorMessages) {
		boolean cont = false;
		
		logger.debug("invoke called");

		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();

		XmlDigitalSignatureGenerator xmlSig = new XmlDigitalSignatureGenerator();
		// Uses the generator's separate UY method; the arguments match the Mo overload.
		boolean isSigned = xmlSig.generate_UY_XMLDigitalSignature(xmlFilePath,absoluteOutputFileName,
				conf.getPathToFIPrivateKey(), conf.getPathToFIPublicKey(), conf.getPrivateKeyPassword(),"CRS", errorMessages);

		cont = isSigned;
		if (isSigned)
			logger.debug("SignXMLCmd: " + xmlFilePath + " signed successfully in file: "+absoluteOutputFileName);
		else
			logger.error("Signing of " + xmlFilePath + " failed!");

		logger.debug("SignXMLCmd done");
		return cont;

	}
	
	
	/**
	 * Identical to the Mo overload apart from the configuration type that supplies the key paths
	 * and password.
	 */
	public boolean invoke(String xmlFilePath,String absoluteOutputFileName,MyCrsConfiguration  conf, ArrayList<String> errorMessages) {
		boolean cont = false;
		
		logger.debug("invoke called");

		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();

		XmlDigitalSignatureGenerator xmlSig = new XmlDigitalSignatureGenerator();
		
		boolean isSigned = xmlSig.generateXMLDigitalSignature(xmlFilePath,absoluteOutputFileName,
				conf.getPathToFIPrivateKey(), conf.getPathToFIPublicKey(), conf.getPrivateKeyPassword(),"CRS", errorMessages);

		cont = isSigned;
		if (isSigned)
			logger.debug("SignXMLCmd: " + xmlFilePath + " signed successfully in file: "+absoluteOutputFileName);
		else
			logger.error("Signing of " + xmlFilePath + " failed!");

		logger.debug("SignXMLCmd done");
		return cont;

	}
	
	
}
