/*
 * Builds output file names for tax-administration formats. Each constant stores a template text,
 * returned by regEx(), and overrides getStringInstance to assemble a name from positional string
 * arguments. Most rules need an exact argument count and return an empty string otherwise;
 * MSG_REF, MSG_REF_CC and DEFAULT_2 instead fall back to a random UUID-based name. Several rules
 * stamp the current date or time, so repeated calls can differ. fromValue resolves a constant from
 * its Java name through a map filled once at class initialisation.
 */
package ch.section11.tr.util;

import ch.section11.bzst.BZSTUtils2;

import com.mifmif.common.regex.Generex;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Different formats for file names used by Tax Administrations
 *
 */
@XmlType(name = "FileNamingRules_EnumType", namespace = "urn:ch:section11:v1")
@XmlEnum
public enum FileNamingRules {
	
	@XmlEnumValue("SC_CRS") SC_CRS("SC_[MessageRefID]_[RECEIVING_COUNTRY].xml") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 2) {
				// Example: ("MSG1", "DE") gives "SC_MSG1_DE.xml".
				retVal = "SC_" + strings[0] + "_" + strings[1] + ".xml";
			}
			logger.debug("Generated SC File Name: {}", retVal);
			return retVal;
		}
	},
	@XmlEnumValue("IL_CRS") IL_CRS("IL[REPORTING_YEAR].[SENDER_IN].[RUNNING_NUMBER].CRS.[EXTENSION]") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) && strings.length == 4) {
				// The extension is appended after a dot, so it is passed without one: ("2023",
				// "123", "001", "xml") gives "IL2023.123.001.CRS.xml".
				retVal = "IL" + strings[0] + "." + 
						strings[1]+ "." + 
						strings[2] + "." + 
						"CRS" + "." + 
						strings[3];
				
			}
			logger.debug("Generated IL File Name: {}", retVal);
			return retVal;
		}
	},
	@XmlEnumValue("MsgRef") MSG_REF("[MessageRefID].xml") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 1) {
				retVal = strings[0] + ".xml" ;
			} else {
				// Any count other than one, including a null array, lands here, and each call
				// yields a different name because a fresh UUID is drawn.
				retVal = "NoMessageRef-" + UUID.randomUUID().toString().toUpperCase() + ".xml";
			}
			logger.debug("Generated File Name: {}", retVal);
			return retVal ;
		}
	},
	@XmlEnumValue("MsgRef_CountryCd") MSG_REF_CC("[MessageRefID]_[RECEIVING_COUNTRY].xml") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 2) {
				retVal = strings[0] + "_" + strings[1] + ".xml" ;
			} else {
				retVal = "NoMessageRef-" + UUID.randomUUID().toString().toUpperCase() + ".xml";
			}
			logger.debug("Generated File Name: {}", retVal);
			return retVal;
		}
	},
	@XmlEnumValue("MsgRef_Ext") MSG_REF_EXTEN("[MessageRefID].[EXTENSION]") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 2) {
				// No separator is inserted, so the second argument must carry its own dot:
				// ("MSG1", ".xml") gives "MSG1.xml".
				retVal = strings[0] + strings[1];
			} 
			logger.debug("Generated File Name: {}", retVal);
			return retVal;
		}
	},
	@XmlEnumValue("DEFAULT_2") DEFAULT_2("[SENDING_IN]_[RECEIVING_COUNTRY].xml") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 2) {
				retVal = strings[0] + "_" + strings[1] + ".xml" ;
			} else {
				retVal = "NoSendingIN_" + UUID.randomUUID().toString().toUpperCase() + ".xml";
			}
			logger.debug("Generated File Name: {}", retVal);
			return retVal;
		}
	},
	/**
	 * DE CRS file name
	 */
	@XmlEnumValue("DE_CRS") DE_CRS("m5_cs_<sssssssssss>_<aaaaaaaaaa>_<DateiId>.xml") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) && strings.length == 3) {
				// The three arguments are handed to BZSTUtils2 in order with the flag false; any
				// other count leaves the name empty.
				retVal = new BZSTUtils2().generateCRSFileName(strings[0], strings[1], strings[2], false);
			}
			logger.debug("Generated ELMA CRS Name: {}", retVal);
			return retVal;
		}
	},
	@XmlEnumValue("Uruguay") Uruguay("[MessageRefID][EXTENSION]") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 2) {
				retVal = strings[0] + strings[1];
			} 
			logger.debug("Generated Uruguay Name: {}", retVal);
			return retVal;
		}
	},
	
	/**
	 * "[MyCRSID]_CRS_[Payload|Metadata|Key][EXTENSION]"
	 */
	@XmlEnumValue("MY_PAYLOAD") MY_PAYLOAD("[MyCRSID]_CRS_[Payload|Metadata|Key][EXTENSION]") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 3) {
				
				// Example: ("ID1", "Payload", ".xml") gives "ID1_CRS_Payload.xml"; the middle
				// argument is meant to hold one of the FileType names.
				retVal = strings[0] +
						"_CRS_" + 
						strings[1] +
						strings[2];
			} 
			logger.debug("Generated MY_PAYLOAD Name: {}", retVal);
			return retVal;
		}
	},
	/**
	 * [MyCRSID]_[YEAR]_CRS_[YYYYMMDDTHHMMSSmsZ].zip
	 */
	@XmlEnumValue("MY_TRANSMISSION_FILE") MY_TRANSMISSION_FILE("[MyCRSID]_[YEAR]_CRS_[YYYYMMDDTHHMMSSmsZ].zip") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 2) {
			
				// The timestamp comes from Utils at the moment of the call, so the same arguments
				// give a new name on each call.
				retVal = strings[0] + 
						"_" +
						strings[1] + 
						"_CRS_" +
						Utils.getUTCDateString() +
						".zip";
				
			} 
			logger.debug("Generated MY_TRANSMISSION_FILE: {}", retVal);
			return retVal;
		}
	},
	@XmlEnumValue("DEFAULT") DEFAULT("[SENDING_IN]_[CURRENT_DATE].xml") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 1) {
				// LocalDate.toString yields the ISO form year-month-day, taken from the system
				// clock in the default time zone.
				retVal = strings[0] + "_" + LocalDate.now() + ".xml" ;
			}
			logger.debug("Generated Default File Name: {}", retVal);
			return retVal;
		}
	},
	@XmlEnumValue("HongKong") HongKong("[YEAR][AEOI_ID][YYYYMMDDHHMMSS][0-9]{2}.xml") {
		
		@Override
		public String getStringInstance(String... strings) {
			// Local time, not UTC, is formatted here, without any separators between the fields.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 2) {
				// The two-digit suffix in the template is always filled with "00".
				retVal = strings[0] + strings[1] + LocalDateTime.now().format(formatter) + "00.xml" ;
			}
			logger.debug("Generated HongKong file: {}", retVal);
			return retVal;
		}
	},
	@XmlEnumValue("Macao") Macao("[YEAR][AEOI_ID][YYYYMMDDHHMMSS][0-9]{2}.xml") {
		
		@Override
		public String getStringInstance(String... strings) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 2) {
				// Identical to HongKong: the year, the ID, the local timestamp and the fixed "00"
				// suffix.
				retVal = strings[0] + strings[1] + LocalDateTime.now().format(formatter) + "00.xml" ;
			}
			logger.debug("Generated Macao file: {}", retVal);
			return retVal;
		}
	},

	@XmlEnumValue("GENERIC") GENERIC("[REGEX]") {

		@Override
		public String getStringInstance(String... strings) {

			String retVal = "";

			if (Objects.nonNull(strings) && strings.length > 0) {
				try {
					// Only the first argument is used, as a regular expression; Generex returns a
					// random string that matches it.
					Generex generex = new Generex(strings[0]);
					retVal = generex.random();	
				} catch (Exception e) {
					// Any failure while building the generator or drawing the string is logged,
					// and the empty name is returned.
					logger.error("Error generating DocRefId from regex: {}", strings[0], e);
				}				
			}
			return retVal;
		}
	},
	@XmlEnumValue("LU") LU("CRS_[YYYYMMDDhhmmss]_[MsgType]_[YEAR]_[B|C]_[MatriculeDuDéposant]_[MatriculeDuRFI]_[P|T]") {

		@Override
		public String getStringInstance(String... strings) {

			String retVal = "";

			if (Objects.nonNull(strings) && strings.length == 7) {
				try {
					// Example: seven parts a..g give "CRS_a_b_c_d_e_f_g.xml"; the output ends in
					// ".xml" and any other argument count gives an empty string.
					retVal = "CRS_" + strings[0] + "_" + 
							strings[1] + "_" + 
							strings[2] + "_" + 
							strings[3] + "_" + 
							strings[4] + "_" +
							strings[5] + "_" +
							strings[6] + ".xml";	
				} catch (Exception e) {
					logger.error("Error generating DocRefId from regex: {}", strings[0], e);
				}				
			}
			return retVal;
		}
	},
	
	@XmlEnumValue("SM_CRS") SM_CRS("[CODICE-COE][AAAA-MM-GG][HH-MM-SS].xml") {
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal ="";
			if (Objects.nonNull(strings) && strings.length == 1) {
				// The current local time is passed in, so the timestamp part reflects the moment
				// of the call.
				retVal = sanMarinoFileName(strings[0], LocalDateTime.now());
			}
			logger.debug("Generated San Marino File Name: {}", retVal);
			return retVal;
		}
		
	}

	/**
	 * Static fields below are initialised only after all constants exist; constant bodies read
	 * logger only when called, by which time it is set.
	 */
	;
	
	private static final Logger logger = LoggerFactory.getLogger(FileNamingRules.class);
	/**
	 * The san Marino file name
	 *
	 * @param sendingIN the sending IN as supplied (may contain the 'SM' prefix)
	 * @param at the date and time to use in the file name
	 * @return the file name, or an empty string when the sending IN is blank or the date and time is null
	 */
	public static String sanMarinoFileName(String sendingIN, LocalDateTime at) {
		// A null or blank sending IN, or a null time, short-circuits to an empty name.
		if (Objects.isNull(sendingIN) || sendingIN.trim().isEmpty() || Objects.isNull(at)) {
			return "";
		}
		String coe = sendingIN.trim();
		// The prefix is stripped case-insensitively and only when something follows it, so "
		// sm12345 " becomes "12345" while a bare "SM" is kept whole.
		if (coe.length() > 2 && coe.regionMatches(true, 0, "SM", 0, 2)) {
			coe = coe.substring(2);
		}
		// The date and time are joined with no separator between them: code, then "yyyy-MM-dd",
		// then "HH-mm-ss", then ".xml".
		return coe
				+ at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
				+ at.format(DateTimeFormatter.ofPattern("HH-mm-ss"))
				+ ".xml";
	}

	/**
	 * Holds the template text given to the constructor; getStringInstance never reads it, and
	 * GENERIC takes its regex as an argument instead.
	 */
	private String regEx;
	
	/**
	 * Gets string instance.
	 *
	 * @param strings the strings
	 * @return the string instance
	 */
	public abstract String getStringInstance(String... strings);
	
	private FileNamingRules(String regEx) {
		this.regEx = regEx;
	}
	
	/**
	 * Reg ex.
	 *
	 * @return the string
	 */
	public String regEx() {
		return this.regEx;
	}
	
	/**
	 * Keys are the Java constant names, not the XmlEnumValue strings, so "MSG_REF" resolves but
	 * "MsgRef" does not.
	 */
	private static final Map<String, FileNamingRules> BY_KEY = new HashMap<>();

	static {
		// values() is complete here because this static block runs after every constant has been
		// constructed.
		for (FileNamingRules constant : values()) {
			BY_KEY.putIfAbsent(constant.name(), constant);
		}
	}
	
    /**
     * Retrieves the constant with the given name.
     *
     * @param key identifier
     * @return the matching constant
     * @throws IllegalArgumentException if no constant has this name
     */
    public static final FileNamingRules fromValue(String key) {
        FileNamingRules constant = BY_KEY.get(key);
        if (constant == null) {
            // An unknown key, or null (HashMap.get returns null for it), throws with the key as
            // the message.
            throw new IllegalArgumentException(key);
        } else {
            return constant;
        }
    }
	

}
