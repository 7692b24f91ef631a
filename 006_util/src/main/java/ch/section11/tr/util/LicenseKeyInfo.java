/*
 * Holds the fields of a license key, which the constructor decrypts and splits into
 * comma-separated fields. Decryption Base64-decodes the key, strips a four-byte XOR layer in
 * decryptArray, then AES-decrypts with a key built from two constants; if any step throws, the
 * static decrypt tries a second AES key on plain Base64. A field count of 8 or 7 fills the fields
 * and marks the key valid, and any other result resets them through setInvalid. The expiry and
 * support dates are not stored but worked out on every call from the start date, the test flag and
 * the support type.
 */
package ch.section11.tr.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseKeyInfo {
	public static String AES_KEY_TYPE = "AES";

	private static String KEY_PART_A = "9Y7BLA7CBV";
	private static String KEY_PART_B = "RymzGVNBajHQ==";

	private static String LIC_DELEMITER = ",";
	/**
	 * Eight fields include the module mask; the seven-field layout lacks it, so such keys keep the
	 * default modules.
	 */
	private static int TOKEN_CNT 		= 8;
	private static int TOKEN_CNT_LEGACY = 7;
	private static String SEI_ID_PREF	= "S";

	static final Logger logger = LoggerFactory.getLogger(LicenseKeyInfo.class);

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private final DateFormat dF = new SimpleDateFormat(DATE_FORMAT);

	private String encryptedLicenseKey = null;

	// all decrypted and parsed info-->>>
	private String id = "";
	private String supportType = "";
	private String contactEmail = "";
	private String userString = "N/A";
	private String namedUsers = "0";
	private Date startDate = new Date(0);
	/**
	 * Default mask 3 (IDES and FATCA), which seven-field keys keep; setInvalid sets it to 0.
	 */
	private int modules = (LicenseModuleType.IDES.id() | LicenseModuleType.FATCA.id());
	private boolean isTestVersion = true;
	private boolean isValid = false;


	/**
	 * Create license info object and decrypt
	 * @param encryptedLicenseKey
	 */
	public LicenseKeyInfo (final String encryptedLicenseKey) {

		this.encryptedLicenseKey = encryptedLicenseKey;
		// All parsing happens in this call, so the getters only read what this one decryption
		// produced.
		decrypt();
	}

	@Override
	public String toString() {
		return "LicenseKeyInfo [encryptedLicenseKey=" + encryptedLicenseKey + ", id=" + id + ", supportType=" + supportType
				+ ", contactEmail=" + contactEmail + ", userString=" + userString + ", startDate=" + startDate
				+ ", isTestVersion=" + isTestVersion + ", namedUsers=" + namedUsers
				+ ", modules=" + modules + ", isValid()=" + isValid()
				+ ", getValidUntil()=" + getValidUntil() + ", getSupportUntil()=" + getSupportUntil() + "]";
	}

	// <<----all decrypted and parsed info


	public int getModules() {
		return modules;
	}


	public boolean isSEIMakerKey() {
		boolean retVal = false;

		// The test is case-sensitive on the first character; id is set only on the valid path and
		// setInvalid leaves it at "", so invalid keys always give false.
		if(Objects.nonNull(id) && id.startsWith(SEI_ID_PREF)) {
			retVal = true;
		}

		return retVal;
	}

	/**
	 *
	 * @param module
	 * @return always false, modules are not checked here
	 */
	public boolean isModuleEnabled(LicenseModuleType module) {
		final boolean retVal = false ;

		return retVal;
	}

	/**
	 * @return True if license key is structural correct
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * @return True if the validity period has not yet expired (did not check module)
	 */
	public boolean isValidTestVersion() {
		// Full licenses pass through here too, and for them the limit is one year rather than 14
		// days.
		Calendar cToday = Calendar.getInstance();

		return cToday.before(getValidUntilDate());
	}


	public String getSupportType() {
		return supportType;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public String getUserString() {
		return userString;
	}
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @return NamedUsers as string
	 */
	public String getNamedUsers() {
		return namedUsers;
	}

	/**
	 * @return True if the key is eval license
	 */
	public boolean isTestVersion() {
		return isTestVersion;
	}

	/**
	 * @return The Validity end date as string yyyy-MM-dd
	 */
	public String getValidUntil() {
		return dF.format(getValidUntilDate().getTime());
	}
	/**
	 * @return The support end date as string yyyy-MM-dd
	 */
	public String getSupportUntil() {
		return dF.format(getSupportUntilDate().getTime());
	}

	/**
	 * @return Calendar instance of the end validity date
	 */
	public Calendar getValidUntilDate() {
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);

		// An invalid key has the epoch as its start and the test flag set, so its end is 14 days
		// after the epoch.
		if(isTestVersion()) {
			c.add(Calendar.DATE, 14);
		} else {
			c.add(Calendar.YEAR, 1);
		}

		return c;
	}
	/**
	 * @return Calendar instance of the end suport date
	 */
	public Calendar getSupportUntilDate() {
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);

		// equalsIgnoreCase lets "premium" count too, while a premium test key still gets only 14
		// days.
		if(getSupportType().equalsIgnoreCase("PREMIUM") && !isTestVersion()) {
			c.add(Calendar.YEAR, 1);
		} else {
			// test version: 14 days, otherwise 60 days
			int adder = isTestVersion() ? 14:60;
			c.add(Calendar.DATE, adder);
		}

		return c;
	}


	/**
	 * @return The raw AES encrypted info of the LK
	 */
	public String getRawEncryptedInfo() {
		return encryptedLicenseKey;
	}




	private void decrypt () {

		// Null comes back for a null key or one under four decoded bytes, and "" when the fallback
		// fails; both end in setInvalid, since "" has zero tokens.
		String encryptedKey = decryptAES(encryptedLicenseKey);

		if (encryptedKey != null) {

			// StringTokenizer skips empty fields, so two commas in a row lower the count and can
			// make the key invalid.
			StringTokenizer toki = new StringTokenizer(encryptedKey, LIC_DELEMITER);
			final int tokens = toki.countTokens();

			if(tokens == TOKEN_CNT || tokens == TOKEN_CNT_LEGACY) {
				// Fields in order: id, user string, start date as yyyy-MM-dd, support type,
				// contact email, test flag, named users, then the optional module mask.
				id = toki.nextToken();

				userString = toki.nextToken();

				String tempDate = toki.nextToken();
				try {
					// On a bad date the start stays at its epoch default and the key is still
					// marked valid.
					startDate = dF.parse(tempDate);
				} catch (ParseException e) {
					logger.error("error parsing date: " + tempDate);
				}

				supportType = toki.nextToken();
				contactEmail = toki.nextToken();
				isTestVersion = Boolean.parseBoolean(toki.nextToken());
				namedUsers = toki.nextToken();
				if(tokens == TOKEN_CNT) {
					try {
						modules = Integer.parseInt(toki.nextToken());
					} catch (NumberFormatException e) {
						// keep the default modules
						logger.error("No valid module id in : " + encryptedKey);
					}
				}

				isValid = true;

			} else {
			    setInvalid();
			  }
		} else {
		     setInvalid();
		}
	}

	private void setInvalid() {
	    // Logs the state before the reset; toString calls the date getters, which use whatever was
	    // parsed so far.
	    logger.debug("Invalidate license: " + this.toString());
		userString = "Not a valid license";
		startDate =  new Date(0);
		supportType = "N/A";
		contactEmail ="N/A";
		namedUsers = "0";
		isTestVersion = true;
		isValid = false;
		modules = 0;
	}




	public String decryptAES(String valueToDecrypt) {

		String retVal = null;

		try {
			Base64.Decoder decoder = Base64.getDecoder();

			// The AES key is the Base64 decoding of the two constants joined.
			SecretKeySpec originalKey = new SecretKeySpec(decoder.decode( KEY_PART_A + KEY_PART_B), AES_KEY_TYPE);
			Cipher cipher = Cipher.getInstance(AES_KEY_TYPE);
			cipher.init(Cipher.DECRYPT_MODE, originalKey);

			// A null input skips decoding; decryptArray then returns null and the method returns
			// null without running the cipher.
			byte[] decrypted = valueToDecrypt == null ? null : decoder.decode(valueToDecrypt);
			byte[] decryptedResult = decryptArray(decrypted);
			
			if(decryptedResult != null) {
				byte[] original = cipher.doFinal(decryptedResult);
				retVal = new String(original);
			}
			
		} catch (Exception e) {
			logger.error("Decryption failes", e);
			// Any failure, such as invalid Base64 or bad padding, goes on to the static decrypt,
			// which reads the input as plain Base64 with no XOR layer.
			return decrypt(valueToDecrypt);
		}

		return retVal;
	}

	public static String decrypt(String input) {
		byte [] output = null;
		try {
			Base64.Decoder decoder = Base64.getDecoder();
			SecretKeySpec skey = new SecretKeySpec("1234567891234567".getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skey);
            output = cipher.doFinal(decoder.decode(input));
		} catch (Exception e) {
		  logger.error("decrypt failed: ", e);
		}
		// Returns "" rather than null, so a failed decryption looks the same as an empty
		// plaintext.
		if (output == null) {
		  return "";
		}
		return new String(output);
	}

	private byte[] decryptArray(byte[] array) {

		// the last 4 bytes are used as XOR key
		byte[] key = new byte[4];

		byte[] newArray = null;

		// For 10 input bytes the result has 6: bytes 6 to 9 form the key, and byte 5 is XORed with
		// key[1]. Fewer than 4 bytes give null, and exactly 4 give an empty array.
		if (array != null && array.length > 3) {
			newArray = new byte[array.length - 4];
			System.arraycopy(array, array.length - 4, key, 0, key.length);
			System.arraycopy(array, 0, newArray, 0, newArray.length);

			for (int i = 0; i < newArray.length; i++) {

				newArray[i] = (byte) (newArray[i] ^ key[i % 4]);
			}
		}
		return newArray;
	}

    /**
     * @return All human readable modules license modules
     */
    public String getModulesAsString() {

        // A mask of 0, as set for an invalid key, matches no module and gives an empty string; a
        // mask of 3 gives "IDES, FATCA".
        LicenseModuleType[] moduleArr = LicenseModuleType.fromID(modules);

        String moduleNames = Arrays.stream(moduleArr).map(module -> module.value()).collect(Collectors.joining(", "));
        return moduleNames;

    }

    public String getCustomerID() {
        return id;
    }

}
