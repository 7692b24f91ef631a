package ch.section11.sei;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class is used to create SEI special file names
 * </p>
 * 
 */
public class SEIUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(SEIUtils.class);

	/**
	 * Every generated name starts with this prefix, giving the common form
	 * 631.3-{year}-US-{numberOfRequest}-{fiIdentifier}-{last part}.
	 */
	public static final String FILE_PREFIX = "631.3";
	public static final String FILE_SUFFIX = "FATCA";
	public static final String US_ISOCODE = "US";
	public static final String SEPERATION_CHAR = "-";
	public static final String DOT = ".";
	public static final String XML_EXT = "xml";
	public static final String PDF_EXT = "pdf";
	public static final String ZIP_EXT = "zip";
	public static final String XLMS_EXT = "xlms";

	/** Minimum password length */
	public static final int MIN_PW_LENGHT = 12;
	
	/** Maximum password length */
	public static final int MAX_PW_LENGTH = 24;

	/**
	 * Create SHA-1 checksum for a file
	 * @param file
	 * @return SHA-1 checksum
	 */
	public static final String createSha1(final String file) {
		// Stays null when the file cannot be read or hashed. The error is only logged, so callers
		// must handle a null result.
		String retVal = null;
		try {
			final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			try (final InputStream fis = new BufferedInputStream(new FileInputStream(file));) {
				int read = 0;
				final byte[] data = new byte[8192];
				// read is -1 only at end of stream. A read of 0 bytes adds nothing to the digest.
				while (read != -1) {
					read = fis.read(data);
					if (read > 0) {
						sha1.update(data, 0, read);
					}
				}
				final byte[] hashBytes = sha1.digest();
				try (Formatter formatter = new Formatter();) {
					// %02x keeps leading zeros and prints each byte unsigned, e.g. 10 gives 0a and
					// -1 gives ff. The 20-byte SHA-1 digest therefore always yields 40 lowercase
					// hex characters.
					for (final byte b : hashBytes) {
						formatter.format("%02x", b);
					}
					retVal = formatter.toString();
				}
			}
		} catch (Exception e) {
			LOGGER.error("Cannot generate SHA1 checksum", e);
		}
		
		return retVal;
	}

	/**
	 * generate pdf file name for update
	 * 
	 * @param year
	 * @param numberOfRequest
	 * @param fiIdentifier
	 * @param dossierNumber
	 * @param updateNumber
	 * @return
	 */
	public static final String generateUpdatePDFFileName(final String year, final String numberOfRequest, final String fiIdentifier, final String dossierNumber, final String updateNumber) {
		// Result is {base}-{updateNumber}.pdf, where base comes from generateBasicFileName.
		final StringBuilder retVal = generateBasicFileName(year, numberOfRequest, fiIdentifier, dossierNumber);
		retVal.append(SEPERATION_CHAR).append(updateNumber).append(DOT).append(PDF_EXT);
		LOGGER.debug("Generated File Name: {}",retVal);
		return retVal.toString();
	}

	/**
	 * generate pdf file name
	 * 
	 * @param year
	 * @param numberOfRequest
	 * @param fiIdentifier
	 * @param dossierNumber
	 * @return
	 */
	public static String generatePDFFileName(final String year, final String numberOfRequest, final String fiIdentifier, final String dossierNumber) {
		final StringBuilder retVal = generateBasicFileName(year, numberOfRequest, fiIdentifier, dossierNumber);
		retVal.append(DOT).append(PDF_EXT);
		LOGGER.debug("Generated File Name: {}",retVal);
		return retVal.toString();
	}

	/**
	 * generate xml file name for update
	 * 
	 * @param year
	 * @param numberOfRequest
	 * @param fiIdentifier
	 * @param dossierNumber
	 * @param updateNumber
	 * @param isFATCAXML
	 * @return
	 */
	public static String generateUpdateXMLFilename(final String year, final String numberOfRequest, final String fiIdentifier, final String dossierNumber, final String updateNumber, final boolean isFATCAXML) {
		final StringBuilder retVal = generateBasicFileName(year, numberOfRequest, fiIdentifier, dossierNumber);
		// The FATCA marker goes before the update number: {base}-FATCA-{updateNumber}.xml, or
		// {base}-{updateNumber}.xml without it.
		if (isFATCAXML) {
			retVal.append(SEPERATION_CHAR).append(FILE_SUFFIX);
		}

		retVal.append(SEPERATION_CHAR).append(updateNumber).append(DOT).append(XML_EXT);
		LOGGER.debug("Generated File Name: {}",retVal.toString());
		return retVal.toString();
	}

	/**
	 * generate xml file name
	 * 
	 * @param year
	 * @param numberOfRequest
	 * @param fiIdentifier
	 * @param dossierNumber
	 * @param isFATCAXML
	 * @return
	 */
	public static final String generateXMLFilename(final String year, final String numberOfRequest, final String fiIdentifier, final String dossierNumber, final boolean isFATCAXML) {
		final StringBuilder retVal = generateBasicFileName(year, numberOfRequest, fiIdentifier, dossierNumber);

		// Gives {base}-FATCA.xml or {base}.xml.
		if (isFATCAXML) {
			retVal.append(SEPERATION_CHAR).append(FILE_SUFFIX);
		}

		retVal.append(DOT).append(XML_EXT);
		LOGGER.debug("Generated File Name: {}",retVal);
		return retVal.toString();
	}

	/**
	 * generate file name for SEI archive
	 * 
	 * @param year
	 * @param numberOfRequest
	 * @param fiIdentifier
	 * @param transmissionNumber
	 * @param withExtension
	 * @return
	 */
	public static String generateDeliveryFileName(final String year, final String numberOfRequest, final String fiIdentifier, final String transmissionNumber, boolean withExtension) {
		// Same layout as generateBasicFileName but with the transmission number last, e.g.
		// 631.3-{year}-US-{numberOfRequest}-{fiIdentifier}-{transmissionNumber}.zip. A false
		// withExtension omits .zip.
		final StringBuilder retVal = new StringBuilder(FILE_PREFIX);
		retVal.append(SEPERATION_CHAR).append(year).append(SEPERATION_CHAR).append(US_ISOCODE).append(SEPERATION_CHAR).append(numberOfRequest).append(SEPERATION_CHAR)
				.append(fiIdentifier).append(SEPERATION_CHAR).append(transmissionNumber);
		if(withExtension) {
			retVal.append(DOT).append(ZIP_EXT);
		}
		LOGGER.debug("Generated File Name: {}",retVal.toString());
		return retVal.toString();
	}

	/**
	 * generate update file name for SEI archive
	 * @param year
	 * @param numberOfRequest
	 * @param fiIdentifier
	 * @param transmissionNumber
	 * @param updateNumber
	 * @param withExtension
	 * @return
	 */
	public static final String generateUpdateDeliveryFileName(final String year, final String numberOfRequest, final String fiIdentifier, final String transmissionNumber,
			final String updateNumber, boolean withExtension) {
		// The update number follows the transmission number and comes before the optional .zip.
		final StringBuilder retVal = new StringBuilder(FILE_PREFIX);
		retVal.append(SEPERATION_CHAR).append(year).append(SEPERATION_CHAR)
		.append(US_ISOCODE).append(SEPERATION_CHAR).append(numberOfRequest).append(SEPERATION_CHAR)
				.append(fiIdentifier).append(SEPERATION_CHAR).append(transmissionNumber).append(SEPERATION_CHAR).append(updateNumber);
		if(withExtension) {
			retVal.append(DOT).append(ZIP_EXT);
		}
		LOGGER.debug("Generated File Name: {}",retVal);
		return retVal.toString();
	}

	/**
	 * generate update file name for information package
	 * @param year
	 * @param numberOfRequest
	 * @param fiIdentifier
	 * @param dossierNumber
	 * @param updateNumber
	 * @param withExtension
	 * @return
	 */
	public static final String generateInformationPackageUpdateFileName(final String year, final String numberOfRequest, final String fiIdentifier, final String dossierNumber,
			final String updateNumber, boolean withExtension) {
		// Same as generateInformationPackageFileName plus -{updateNumber}. Only withExtension adds
		// .zip.
		final StringBuilder retVal = new StringBuilder(FILE_PREFIX);
		retVal.append(SEPERATION_CHAR).append(year).append(SEPERATION_CHAR)
		.append(US_ISOCODE).append(SEPERATION_CHAR).append(numberOfRequest).append(SEPERATION_CHAR)
				.append(fiIdentifier).append(SEPERATION_CHAR).append(dossierNumber).append(SEPERATION_CHAR).append(updateNumber);
		if(withExtension) {
			retVal.append(DOT).append(ZIP_EXT);
		}
		LOGGER.debug("Generated File Name: {}",retVal);
		return retVal.toString();
	}

	/**
	 * generate file name for Information Filename
	 * @param year
	 * @param numberOfRequest
	 * @param fiIdentifier
	 * @param dossierNumber
	 * @param withExtension
	 * @return
	 */
	public static String generateInformationPackageFileName(final String year, final String numberOfRequest, final String fiIdentifier, final String dossierNumber, boolean withExtension) {
		final StringBuilder retVal = new StringBuilder(FILE_PREFIX);
		retVal.append(SEPERATION_CHAR).append(year).append(SEPERATION_CHAR).append(US_ISOCODE).append(SEPERATION_CHAR).append(numberOfRequest).append(SEPERATION_CHAR)
				.append(fiIdentifier).append(SEPERATION_CHAR).append(dossierNumber);
		if(withExtension) {
			retVal.append(DOT).append(ZIP_EXT);
		}
		LOGGER.debug("Generated File Name: {}",retVal);
		return retVal.toString();
	}

	/**
	 * generate basic file name
	 * 
	 * @param year
	 * @param numberOfRequest
	 * @param fiIdentifier
	 * @param dossierNumber
	 * @return
	 */
	public static StringBuilder generateBasicFileName(final String year, final String numberOfRequest, final String fiIdentifier, final String dossierNumber) {
		// Shared stem for the PDF and XML names. It returns a mutable builder so callers can
		// append suffixes. Null arguments are appended as the text null.
		final StringBuilder retVal = new StringBuilder(FILE_PREFIX);
		retVal.append(SEPERATION_CHAR).append(year).append(SEPERATION_CHAR).append(US_ISOCODE).append(SEPERATION_CHAR).append(numberOfRequest).append(SEPERATION_CHAR)
				.append(fiIdentifier).append(SEPERATION_CHAR).append(dossierNumber);
		LOGGER.debug("Generated File Name: {}",retVal);
		return retVal;
	}

	
	/**
	 * Generate complete dossier number in the format
	 * 631.3-{year}-US-{dossierRequestNo}-{fiNoTF}-{dossierSerialNo}
	 * 
	 * @param year
	 * @param dossierRequestNo
	 * @param fiNoTF
	 * @param dossierSerialNo
	 * @return
	 */
	public static String genertateDossierNo(final Integer year, final String dossierRequestNo, final String fiNoTF, final String dossierSerialNo) {
		final StringBuilder retVal = new StringBuilder(FILE_PREFIX);
		// A null year is written as the literal placeholder YYYY, e.g.
		// 631.3-YYYY-US-{dossierRequestNo}-{fiNoTF}-{dossierSerialNo}, instead of throwing.
		final String strYear = Objects.nonNull(year) ? year.toString() : "YYYY";
		retVal.append(SEPERATION_CHAR).append(strYear).append(SEPERATION_CHAR).append(US_ISOCODE).append(SEPERATION_CHAR).append(dossierRequestNo).append(SEPERATION_CHAR)
				.append(fiNoTF).append(SEPERATION_CHAR).append(dossierSerialNo);
		LOGGER.debug("Generated Dossier Number: {}",retVal);
		return retVal.toString();
	}

}
