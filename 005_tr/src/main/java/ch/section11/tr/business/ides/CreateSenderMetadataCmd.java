package ch.section11.tr.business.ides;

import ch.section11.stream.WrappedPayloadFormat;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the metadata notification XML, optionally deriving FileFormatCd and
 * BinaryEncodingSchemeCd from a wrapped payload file.
 */
public class CreateSenderMetadataCmd {
	private static final Logger logger = LoggerFactory.getLogger(CreateSenderMetadataCmd.class);
	private XMLUtils xmlUtils = new XMLUtils();

	public static final String UNSUPPORTED_WRAPPED_FORMAT = "The wrapped file is neither PDF, JPG, RTF nor plain text";

	/**
	 * Compose metadata XML file without a payload file.
	 * 
	 * @param giin
	 * @param senderFileID
	 * @param taxYear
	 * @param fatcaReseiverID
	 * @param senderMetadataFile
	 * @param email
	 * @param originTransID
	 * @param isRevisioned       use isRevisioned when this is an additional file
	 *                           for a previous old transmission
	 * @param fatcaCommunicationType
	 * @param errors
	 * @return false if errors are reported
	 */
	public boolean invoke(String giin, String senderFileID, String taxYear, String fatcaReseiverID,
			String senderMetadataFile, String email, String originTransID, boolean isRevisioned,
			String fatcaCommunicationType, ArrayList<String> errors) {
		// Without a payload, both format codes are passed to the generator as null.
		return invoke(giin, senderFileID, taxYear, fatcaReseiverID, senderMetadataFile, email, originTransID,
				isRevisioned, fatcaCommunicationType, null, errors);
	}

	/**
	 * Compose metadata XML file.
	 * 
	 * @param giin
	 * @param senderFileID
	 * @param taxYear
	 * @param fatcaReseiverID
	 * @param senderMetadataFile
	 * @param email
	 * @param originTransID
	 * @param isRevisioned           use isRevisioned when this is an additional file
	 *                               for a previous old transmission
	 * @param fatcaCommunicationType
	 * @param payloadFile            optional wrapped file whose payload is
	 *                               analysed to determine FileFormatCd and
	 *                               BinaryEncodingSchemeCd
	 * @param errors
	 * @return false if errors are reported
	 */
	public boolean invoke(String giin, String senderFileID, String taxYear, String fatcaReseiverID,
			String senderMetadataFile, String email, String originTransID, boolean isRevisioned,
			String fatcaCommunicationType, File payloadFile, ArrayList<String> errors) {

		boolean cont = false;

		logger.debug("called");

		// A null list is replaced by a local one so later steps can always add messages; messages
		// added to it are not seen by the caller.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}

		// Only an empty ID is replaced, and a null ID is passed on unchanged. For example, GIIN
		// "X" gives "<UTC date string>_X".
		if (Objects.nonNull(senderFileID)) {
			if (senderFileID.isEmpty()) {
				senderFileID = Utils.getUTCDateString() + "_" + giin;
			}
		}

		// Both codes stay null when no payload is given or when read returns null.
		String fileFormatCd = null; // set if a payload was supplied
		String binaryEncodingCd = null;

		if (Objects.nonNull(payloadFile)) {
			try {
				WrappedPayloadFormat.Info wrapped = WrappedPayloadFormat.read(payloadFile);
				if (Objects.nonNull(wrapped)) {
					// The payload was read but its type is not one of the accepted formats, so no
					// metadata file is written.
					if (Objects.isNull(wrapped.getFormat())) {
						errors.add(UNSUPPORTED_WRAPPED_FORMAT + " (" + payloadFile.getName()
								+ "). The IRS accepts only these formats for a wrapped file (Publication 5188, section 2.5).");
						return false;
					}
					fileFormatCd = wrapped.fileFormatCd();
					binaryEncodingCd = wrapped.binaryEncodingSchemeCd();
					logger.debug("wrapped payload: FileFormatCd {}, BinaryEncodingSchemeCd {}", fileFormatCd,
							binaryEncodingCd);
				}
			} catch (Exception e) {
				logger.error("Payload format of {} not determined", payloadFile, e);
				// Any failure while reading the payload ends the call before XML generation, with
				// the reason added to errors.
				errors.add(
						"Cannot determine the format of the payload " + payloadFile.getName() + ": " + e.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}

		cont = xmlUtils.generateMetaDataNotificationXMLFile(giin, fatcaReseiverID, senderFileID,
				Utils.getMetadataFileDateString(), taxYear, email, originTransID, isRevisioned,
				fatcaCommunicationType, binaryEncodingCd, fileFormatCd, senderMetadataFile, errors);

		if (cont) {
			// The success log uses the name derived from giin, not senderMetadataFile.
			logger.debug("{} generated successfully!", Utils.getMetadataFileName(giin));
		} else {
			logger.error("Creation of {} failed: {}", senderMetadataFile, errors);
		}

		logger.debug("CreateSenderMetadataCmd done");
		return cont;
	}
}
