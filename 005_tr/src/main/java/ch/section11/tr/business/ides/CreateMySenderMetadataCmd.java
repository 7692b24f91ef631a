package ch.section11.tr.business.ides;

import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the metadata XML from a country-code pair rather than a receiver ID, and takes no payload
 * file.
 */
public class CreateMySenderMetadataCmd {
	private static final Logger logger = LoggerFactory.getLogger(CreateMySenderMetadataCmd.class);
	private XMLUtils xmlUtils = new XMLUtils();

	/**
	 * Compose MyGiin's metadata XML file
	 * 
	 * @param giin
	 * @param senderFileID
	 * @param taxYear
	 * @param receiverCountryCd
	 * @param senderCountryCode
	 * @param senderMetadataFile
	 * @param email
	 * @param originTransID
	 * @param isRevisioned use isRevisioned when this is an additional file for a previous old transmission
	 * @param errors
	 * @return false if errors are reported
	 */
	public boolean invoke(String giin, String senderFileID, String taxYear, String receiverCountryCd,
			String senderCountryCode, String senderMetadataFile, String email, String originTransID, boolean isRevisioned,
			ArrayList<String> errors) {

		boolean cont = false;
		
		logger.debug("invoke called");

		// A null list is replaced by a local one so the generator and the failure log can always
		// use it; messages collected in it then stay inside this call.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}

		if (Objects.nonNull(senderFileID)) {
			if (senderFileID.isEmpty()) {
				// TODO determine a senderFileID here or up the stack
			}
		}

		// The metadata file date is read here, at generation time.
		cont = xmlUtils.generateMyMetaDataNotificationXMLFile(giin, senderFileID, Utils.getMetadataFileDateString(),
				taxYear, receiverCountryCd, senderCountryCode, email, originTransID, isRevisioned, senderMetadataFile,
				errors);

		if (cont) {
			logger.debug("{} generated successfully", senderMetadataFile);
		} else {
			// Only the number of messages is logged, not their text.
			logger.error("Creation of {} failed ({} message(s))", senderMetadataFile, errors.size());
		}

		logger.debug("CreateMySenderMetadataCmd done");
		return cont;
	}
}
