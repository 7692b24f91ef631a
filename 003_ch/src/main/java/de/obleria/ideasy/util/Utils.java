package de.obleria.ideasy.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities
 * <p>This class contains all the required utility functions needed
 * to process the IDESy requests and responses like String format
 * and date convertions, etc.
 * </p>
 */
public class Utils {

    static final Logger logger = LoggerFactory.getLogger(Utils.class);

    /** Name of the Sender Metadata XSD */
    public static final String SENDERMETADATA_SCHEMA = "FATCA-IDES-SenderFileMetadata-1.1.xsd";
    /** JAXB Context path for the generate classes form the Sender Metadata XSD */
    public static final String SENDERMETADATA_JAXB_PATH = "de.obleria.ideasy.sendermetadata.v1_1";
    /** JAXB Context path for the generated classes form the Notification XSD */
    public static final String NOTIFICATION_VALID_JAXB_PATH = "de.obleria.ideasy.notify.valid";
    /** JAXB Context path for the generated classes form the Notification XSD */
    public static final String NOTIFICATION_ERROR_JAXB_PATH = "de.obleria.ideasy.notify.error";
    /** JAXB Context path for the generated classes form the Notification XSD */
    public static final String NOTIFICATION_v2_VALID_JAXB_PATH = "de.obleria.ideasy.notify.valid.v2";
    /** JAXB Context path for the generated classes form the Notification XSD */
    public static final String NOTIFICATION_v2_ERROR_JAXB_PATH = "de.obleria.ideasy.notify.error.v2";
    /** JAXB Context path for the generated classes form the Notification XSD */
    public static final String NOTIFICATION_v2_1_VALID_JAXB_PATH = "de.obleria.ideasy.notify.valid.v2_1";
    /** JAXB Context path for the generated classes form the Notification XSD */
    public static final String NOTIFICATION_v2_1_ERROR_JAXB_PATH = "de.obleria.ideasy.notify.error.v2_1";
    /** JAXB Context path for the generated classes form the Notification XSD */
    public static final String NOTIFICATION_v2_2_VALID_JAXB_PATH = "de.obleria.ideasy.notify.valid.v2_2";
    /** JAXB Context path for the generated classes form the Notification XSD */
    public static final String NOTIFICATION_v2_2_ERROR_JAXB_PATH = "de.obleria.ideasy.notify.error.v2_2";
    /** UTC format for use in the IDESy system */
    public static final String DATE_FORMAT_UTC = "YYYYMMDDTHHMMSSmsZ";

    /** used for the Java Dateformater */
    public static final String DATEFORMATER_FORMAT_UTC = "yyyyMMdd'T'HHmmssSSS'Z'";

    /** Used in the Meta data xml file */
    public static final String DATEFORMATER_FORMAT_SENDERMETADATA = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** key to store and retrieve the license key for software */
    public static final String LIC_PREF_KEY = "licenseKey";

    /** key to store and retrieve the SEI license key for software */
    public static final String LIC_SEI_PREF_KEY = "SEIlicenseKey";
    

    /** key to store and retrieve last used folder */
    public static final String USED_FOLDER = "usedFolder";
    
    /** key to store and retrieve the Payload folder */
    public static final String PAYLOAD_FOLDER = "payloadFolder";
    
    /** key to store and retrieve the notification folder */
    public static final String NOTIFICATION_FOLDER = "notificationFolder";
    
    /** key to store and retrieve the FI report folder */
    public static final String FI_REPORT_FOLDER = "fireportFolder";
    
    
    /** key to store and retrieve the export folder */
    public static final String EXPORT_FOLDER = "exportFolder";    

	/** Utility class should not have a public or default constructor */
    protected Utils() {
	}

	/**
     * Stores the location of the last used folder into the system preferences
     * 
     * @param pathToFolder
     */
	public static void setLastUsedFolder(String pathToFolder) {
		setPreferences(USED_FOLDER, pathToFolder);
	}
	
	/**
	 * Gereralized method to store data in the systems preferences
	 * 
	 * @param key
	 * @param value
	 */
	public static void setPreferences(String key, String value) {
		// Values are stored under the user node for this class's package. A null value removes the
		// key, so a later read returns null.
		final Preferences prefs = Preferences.userNodeForPackage(Utils.class);
		if (value != null) {
			prefs.put(key, value);
		} else {
			prefs.remove(key);
		}
	}
	
	/**
	 * Retrieves the last used folder from the prefrences
	 * @return
	 */
	public static String getLastUsedFolder() {
		return getPreferences(USED_FOLDER);
	}
	
	/**
	 * Retrieves the value stored under the given key from the preferences
	 * @return
	 */
	public static String getPreferences(String key) {
		final Preferences prefs = Preferences.userNodeForPackage(Utils.class);
		try {
			// Both a missing key and any read failure yield null.
			return prefs.get(key, null);
		} catch (Exception err) {
			return null;
		}
	}
	
	/**
	 * Retrieves the last used folder from the preferences and returns it as an File object
	 * @return
	 */
	public static File getLastUsedFolderAsFile() {
		return getLastUsedFolderAsFile(USED_FOLDER);
	}
	
	
	/**
	 * Retrieves the folder stored under the given key from the preferences and returns it as an File object
	 * @return
	 */
	public static File getLastUsedFolderAsFile(String key) {
		File retVal = null;
		
		// Returns null if the key is unset, the path no longer exists, or it names a file rather
		// than a folder.
		final String fileName = getPreferences(key);
		if (fileName != null) {
			retVal = new File(fileName);
			if (!retVal.exists() || !retVal.isDirectory()) {
				retVal = null;
			}
		}
		return retVal;
	}
	
	
	/**
	 * Checks the license key; currently always reports it as invalid
	 * @param encryptedLicenseKey
	 * @return
	 */
	public static boolean checkLicenseKey(String encryptedLicenseKey) {
		final boolean isValid = false;
		logger.debug("checkLicenseKey called");

		logger.debug("license key is vlaid: " + isValid);
		return isValid;
	}
	
	
	/**
	 * Order is metadata, receiver key, payload, then the optional HCTA key. On Unix, dir "/w",
	 * giin "G", receiver "R" give "/w/G_Metadata.xml", "/w/R_Key", "/w/G_Payload".
	 */
	public static String[] generateFileList(String workingDirectory, String giin, String receiverGIIN, String htcaGIIN, boolean addHCTA) {
		final List<String> retList = new ArrayList<String>();

		retList.add(getAbsoluteMetadataFileName(giin, workingDirectory)); 
		retList.add(genAbsoluteEncryptedAESKeyFileName(receiverGIIN, workingDirectory)); 
		retList.add(genAbsoluteEncryptedPayloadFileName(giin, workingDirectory)); 
		
		// The HCTA key is added only when requested and its GIIN is non-null and non-empty.
		if (addHCTA && (htcaGIIN != null)  && !htcaGIIN.isEmpty()) {
			retList.add(genAbsoluteEncryptedAESKeyFileName(htcaGIIN, workingDirectory)); 
		}

		return retList.toArray(new String[0]);
	}
	
	/**
	 * Same order as generateFileList, but bare names without a directory.
	 */
	public static String[] generateFilePathList(String giin, String receiverGIIN, String htcaGIIN, boolean addHCTA) {
		final List<String> retList = new ArrayList<String>();

		retList.add(getMetadataFileName(giin)); 
		retList.add(genEncryptedAESKeyFileName(receiverGIIN)); 
		retList.add(genEncryptedPayloadFileName(giin)); 
		
		if (addHCTA && (htcaGIIN != null)  && !htcaGIIN.isEmpty()) {
			retList.add(genEncryptedAESKeyFileName(htcaGIIN)); 
		}

		
		return retList.toArray(new String[0]);
	}
	
	
	


    /**
     * Takes the text between the last '_' and the last '.', so "UTC_SENDER.zip" gives "SENDER".
     * Null or names shorter than 8 characters give null.
     */
    public static final String extractSenderGIINFromTransmissionArchvie(String zipFileName) {
    	String retVal = null;
    	if (zipFileName != null &&  zipFileName.length() >= 8) {
    		int dotPos = zipFileName.lastIndexOf(".");
    		int underScorePos =  zipFileName.lastIndexOf("_");
    		
    		// If no '.' follows the last '_', the result stays null. With no '_' at all,
    		// everything before the last '.' is returned.
    		if (dotPos > underScorePos) {
    			retVal = zipFileName.substring(underScorePos+1, dotPos);
    		}
    		logger.debug("extracted sender GIIN: " + retVal);
    	} else {
    		logger.error("No valid NotificationFileFormat" + " - expected UTC_SenderGIIN.zip" + ", but is " + zipFileName);
    	}
    	
    	return retVal;
    }
    
    /**
     * Returns the text before the first '_', so "GIIN_Metadata.xml" gives "GIIN". A name of 8 or
     * more characters without '_' throws StringIndexOutOfBoundsException.
     */
    public static final String extractSenderGIINFromFileName(String fileName) {
      	String retVal = null;
    	if (fileName != null &&  fileName.length() >= 8) {
    		int underScorePos =  fileName.indexOf("_");
    		retVal = fileName.substring(0, underScorePos);

    		logger.debug("extracted sender GIIN: " + retVal);
    	} else {
    		logger.error("No valid NotificationFileFormat" + " - expected UTC_SenderGIIN.zip" + ", but is " + fileName);
    	}
    	
    	return retVal;
    }
    
    
    public static String extractSenderGIINFromFolder(String outputDir) {
    	String retVal = null;
    	
    	logger.debug("extracting GIIN from folder: " + outputDir);
		try  {
			// A missing or unreadable folder raises IOException, which is logged, and null is
			// returned.
			final Stream<Path> fileList =  Files.list(new File(outputDir).toPath());
			Iterator<Path> paths = fileList.iterator();
			while (paths.hasNext()) {
				Path type = paths.next();
				String p = type.getFileName().toString();
				// The first matching file in listing order wins. Files.list guarantees no order,
				// so with several metadata files the result can vary.
				if (p.endsWith("_Metadata.xml")) {
					retVal = extractSenderGIINFromFileName(p);
					break;
				}
			}
			// The stream holds an open directory handle until it is closed.
			fileList.close();
		} catch (IOException e) {
			logger.error("Error parsing directory: " + outputDir,e);
		}
    	

    	return retVal;
    }
	

	public static final String removeExtension(String zipFileName) {
		return FilenameUtils.removeExtension(zipFileName);
	}

	public static final String getUTCDateString() {
        logger.debug("Entering getUTCDateString()");
        // A new SimpleDateFormat is built per call because the class is not thread-safe. The
        // output is 8 digits, 'T', 9 digits, then 'Z'.
        final DateFormat dfmt = new SimpleDateFormat(DATEFORMATER_FORMAT_UTC);
        // The zone is set to UTC so the literal 'Z' suffix is accurate. Without it, local time
        // would carry a 'Z'.
        dfmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        final String retVal = dfmt.format(new Date());
        logger.debug("return getUTCDateString(): " + retVal);
        return retVal;
    }
	
	public static final String getMetadataFileDateString() {
        logger.debug("Entering getMetadataFileDateString()");
        final DateFormat dfmt = new SimpleDateFormat(DATEFORMATER_FORMAT_SENDERMETADATA);
        // Set to UTC for the same reason, since the pattern ends in a literal 'Z'.
        dfmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        final String retVal = dfmt.format(new Date());
        logger.debug("return getUTCDateString(): " + retVal);
        return retVal;
    }
	
	public static final String getMetadataFileName(String giin) {
		final String retVal = giin + "_Metadata.xml";
		logger.debug(retVal);
		return retVal;
	}
	
	public static final String getAbsoluteMetadataFileName(String giin, String workingDir) {
		// No check is made for a trailing separator, so "/w/" yields "/w//G_Metadata.xml".
		final String retVal = workingDir + System.getProperty("file.separator") + giin + "_Metadata.xml";
		logger.debug(retVal);
		return retVal;
	}
	

	public static final String genDataFATCAPacketName(String giin) {
		// The pattern is timestamp, '_', GIIN, ".zip", which
		// extractSenderGIINFromTransmissionArchvie splits back apart.
		final String retVal = getUTCDateString() + '_' + giin + ".zip";
		logger.debug(retVal);
		return retVal;
	}
	
	/**
	 * 
	 * @param giin GIIN of the sender
	 * @param utc date and time string
	 * @param workingDir the working directory
	 * @return the zipper files flename
	 */
	public static final String genFullDataFATCAPacketName(String giin, String utc, String workingDir) {
		final String retVal = workingDir + System.getProperty("file.separator") + utc + '_' + giin + ".zip";
		logger.debug(retVal);
		return retVal;
	}
	
	public static final String genPayloadFileName(String giin) {
		final String retVal = giin + "_Payload.xml";
		logger.debug(retVal);
		return retVal;
	}

	public static final String genAbsolutePayloadFileName(String giin, String path) {
		final String retVal = path + System.getProperty("file.separator") + giin + "_Payload.xml";
		logger.debug(retVal);
		return retVal;
	}
	
	public static final String genAbsoluteAESKeyFileName(String giin, String path) {
		// "_AESkey" names the plain key, while the encrypted one uses "_Key". Only the suffix
		// tells them apart.
		final String retVal = path + System.getProperty("file.separator") + giin + "_AESkey";
		logger.debug(retVal);
		return retVal;
	}
	
	public static final String genAbsoluteEncryptedAESKeyFileName(String giin, String path) {
		final String retVal = path + System.getProperty("file.separator") + giin + "_Key";
		logger.debug(retVal);
		return retVal;
	}
	
	public static final String genEncryptedAESKeyFileName(String giin) {
		final String retVal = giin + "_Key";
		logger.debug(retVal);
		return retVal;
	}


	public static final String genPayloadZipFileName(String giin) {
		final String retVal = giin + "_Payload.zip";
		logger.debug(retVal);
		return retVal;
	}
	
	public static final String genAbsolutePayloadZipFileName(String giin, String workingDir) {
		final String retVal = workingDir + System.getProperty("file.separator") + giin + "_Payload.zip";
		logger.debug(retVal);
		return retVal;
	}

	public static final String genAbsoluteEncryptedPayloadFileName(String giin, String workingDir) {
		// No extension is added, which keeps this name distinct from "_Payload.xml" and
		// "_Payload.zip".
		final String retVal = workingDir + System.getProperty("file.separator") + giin + "_Payload";
		logger.debug(retVal);
		return retVal;
	}


	public static final String genEncryptedPayloadFileName(String giin) {
		final String retVal = giin + "_Payload";
		logger.debug(retVal);
		return retVal;
	}


	public static URL jarToAbsoluteURL(URL toConvert, String relativePath) {
		URL retVal = null;
		if (toConvert == null) {
			logger.debug("Entering jarToAbsoluteURL with null as param");
		} else {
			logger.debug("Enterign jarToAbsoluteURL with param: " + toConvert.toString());

			String urlString = toConvert.toString();
			// For example, "jar:file:/app/lib/x.jar!/res" becomes "file:/app/lib/" plus
			// relativePath, which is the jar's folder.
			if (urlString.contains("jar")) {
				// strip the "jar:" prefix and the entry part after '!'
				final String t = urlString.substring(4);
				String[] paths = t.split("!");
				String path = paths[0];

				final int i = path.lastIndexOf("/");
				path = path.substring(0, i) + "/" + relativePath;
				logger.debug("Converted path: " + path);


				try {
					retVal = new URL(path);
				} catch (MalformedURLException e) {
					logger.error("Error creating URL", e);
				}
			} else {
				// Non-jar URLs are returned unchanged, and relativePath is ignored.
				retVal = toConvert;
			}
		}
		return retVal;
	}

	public static URL fileToURL(File file, boolean encoded) {
		// The guard avoids building the message string when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug("Entering fileToURL with param file " + (file == null ? "null" : file.getAbsolutePath()) +  " encoded: " + encoded);
		}
		URL url = null;
		if (file != null) {
			try {
				if (encoded) {
					url = file.toURI().toURL();
				} else {
					url = new URL("file://" + file.getPath());
				}
			} catch (MalformedURLException e) {
				// On failure the URL stays null, and null is returned. A null file also returns
				// null.
				logger.error("File to URL convertion failed!",e);

			}

			if (logger.isDebugEnabled()) {
				logger.debug("converted URL: " + (url == null ? "null" : url.toString()));
			}
		}
		return url;
	}





}
