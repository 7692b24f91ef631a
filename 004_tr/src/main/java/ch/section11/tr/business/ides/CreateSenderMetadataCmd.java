package ch.section11.tr.business.ides;

import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the metadata notification XML for a sender and writes it to senderMetadataFile.
 */
public class CreateSenderMetadataCmd {

	final static Logger logger = LoggerFactory.getLogger(EncryptXMLCmd.class);

	private XMLUtils xmlUtils;

	public CreateSenderMetadataCmd() {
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
		// A null list is replaced by a local one, so the caller cannot read messages added during
		// this call.
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		// generate senderFileID
		if (Objects.nonNull(senderFileID)) {
			if (senderFileID.isEmpty()) {
				senderFileID = Utils.getUTCDateString() + "_" + giin;
			}
		}

		// The file date is read at call time, not once per command instance.
		cont = xmlUtils.generateMetaDataNotificationXMLFile(giin, fatcaReseiverID, senderFileID,
				Utils.getMetadataFileDateString(), taxYear, email, originTransID, isRevisioned,
				fatcaCommunicationType, senderMetadataFile, errorMessages);

		if (cont) {
			logger.debug(Utils.getMetadataFileName(giin) + " generated successfully!");
		} else {
			logger.error("Creation of " + senderMetadataFile + " failed!", errorMessages);
		}
		logger.debug("CreateSenderMetadataCmd done");

		return cont;
	}
}
