package ch.section11.tr.business.ides;

import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the sender metadata notification XML. The second overload takes receiver and sender
 * country codes instead of a receiver ID and communication type.
 */
public class CreateMySenderMetadataCmd {

	final static Logger logger = LoggerFactory.getLogger(EncryptXMLCmd.class);

	private XMLUtils xmlUtils;

	/**
	 * One XMLUtils instance is created per command and reused across calls.
	 */
	public CreateMySenderMetadataCmd() {
		xmlUtils = new XMLUtils();
	}

	/**
	 * This command generate FATCA Metadata notification
	 * XML file
	 * 
	 * @param giin                   - AEOI GIIN
	 * @param senderFileID           - senderFileID
	 * @param taxYear                - taxYeat
	 * @param fatcaReseiverID        - fatcaReseiverID
	 * @param senderMetadataFile     - senderMetadataFile
	 * @param email                  - email of AEOI
	 * @param originTransID          - originTransID
	 * @param isRevisioned           - isRevisioned
	 * @param fatcaCommunicationType - fatcaCommunicationType
	 * @param errorMessages- message
	 * 
	 * @return
	 */
	public boolean invoke(String giin, String senderFileID, String taxYear, String fatcaReseiverID,
			String senderMetadataFile, String email, String originTransID, boolean isRevisioned,
			String fatcaCommunicationType, ArrayList<String> errorMessages) {
		boolean cont = false;
		logger.debug("called");
		// A null list is replaced by a local one, so messages written during this call are not
		// visible to the caller.
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		// generate senderFileID
		if (Objects.nonNull(senderFileID)) {
			if (senderFileID.isEmpty()) {
				senderFileID = Utils.getUTCDateString() + "_" + giin;
			}
		}

		// The metadata file date is read at call time, so two calls can produce different dates.
		cont = xmlUtils.generateMetaDataNotificationXMLFile(giin, fatcaReseiverID, senderFileID,
				Utils.getMetadataFileDateString(), taxYear, email, originTransID, isRevisioned,
				fatcaCommunicationType, senderMetadataFile, errorMessages);

		if (cont) {
			// The success log names the file derived from the GIIN, while the failure log names
			// senderMetadataFile.
			logger.debug(Utils.getMetadataFileName(giin) + " generated successfully!");
		} else {
			logger.error("Creation of " + senderMetadataFile + " failed!", errorMessages);
		}
		logger.debug("CreateSenderMetadataCmd done");

		return cont;
	}

	/**
	 * This command generate my FATCA Metadata notification
	 * XML file
	 * 
	 * @param giin           - AEOI GIIN
	 * @param senderFileID   - senderFileID
	 * @param taxYear        - taxYeat
	 * @param senderMetadataFile     - senderMetadataFile
	 * @param email          - email of AEOI
	 * @param originTransID  - originTransID
	 * @param isRevisioned   - isRevisioned
	 * @param errorMessages- message
	 * 
	 * @return
	 */
	public boolean invoke(String giin, String senderFileID, String taxYear, String receiverCountryCd,
			String senderCountryCode, String senderMetadataFile, String email, String originTransID,
			boolean isRevisioned, ArrayList<String> errorMessages) {
		boolean cont = false;
		logger.debug("invoke called");
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		if (Objects.nonNull(senderFileID)) {
			if (senderFileID.isEmpty()) {
			}
		}

		// Same flow as the other overload, but it delegates to
		// generateMyMetaDataNotificationXMLFile with the country codes.
		cont = xmlUtils.generateMyMetaDataNotificationXMLFile(giin, senderFileID, Utils.getMetadataFileDateString(),
				taxYear, receiverCountryCd, senderCountryCode, email, originTransID, isRevisioned, senderMetadataFile,
				errorMessages);

		if (cont) {
			logger.debug(senderMetadataFile + " generated successfully!");
		} else {
			logger.error("Creation of " + senderMetadataFile + " failed!", errorMessages);
		}
		logger.debug("CreateSenderMetadataCmd done");

		return cont;
	}

}
