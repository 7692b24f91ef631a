/*
 * Builds and checks message reference IDs, with one rule per enum constant. Each constant stores a
 * pattern string and overrides getStringInstance. That method joins the caller's parts with fixed
 * prefixes and separators, plus a random upper-case UUID, a clock stamp or a generated number. It
 * returns an empty string when the count of parts is not the one that rule expects. A static map
 * attaches running-number settings to the rules that need a counter, and a second map resolves
 * constants by name. The CRS_MO and CRS_HK rules keep clock state per constant, shared by every
 * caller in the JVM and guarded by synchronized methods.
 */
package ch.section11.tr.util;

import com.mifmif.common.regex.Generex;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlType(namespace = "urn:ch:section11:v1", name = "MessageRefIdRules_EnumType")
@XmlEnum
public enum MessageRefIdRules {
	/**
	 * Takes exactly three parts (year, sender IN, running number) and places them after CL, after
	 * CLM and after a hyphen. Nothing is padded here, so the number must already have the nine
	 * digits its RUNNING_NUMBERS entry declares.
	 */
	CRS_CL("CL[REPORTING_YEAR]CLM[SENDER_IN]-[RUNNING_NUMBER]{9}") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 3) {
				retVal = "CL" + strings[0] + "CLM" + strings[1] + "-" + strings[2];
			}
			logger.debug("Generated CL message ref ID: {}", retVal);
			return retVal;
		}
	},

	//default
	// "VU","AG", "AW", "AU","GR", "CH"
	@XmlEnumValue("CRS_VU") CRS_VU("VU[REPORTING_YEAR][SENDER_IN][UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
				retVal = "VU" + strings[0] + strings[1] + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CRS VU MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	/**
	 * Same two-part layout as CRS_VU, with the AG prefix.
	 */
	@XmlEnumValue("CRS_AG") CRS_AG("AG[REPORTING_YEAR][SENDER_IN][UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
				retVal = "AG" + strings[0] + strings[1] + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CRS AG MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	/**
	 * Same two-part layout as CRS_VU, with the AW prefix.
	 */
	@XmlEnumValue("CRS_AW") CRS_AW("AW[REPORTING_YEAR][SENDER_IN][UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
				retVal = "AW" + strings[0] + strings[1] + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CRS AW MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	/**
	 * The three parts are set off by dots between the IL prefix and the fixed .CRS suffix. For
	 * example, year YYYY, IN 123 and number 007 give ILYYYY.123.007.CRS.
	 */
	@XmlEnumValue("CRS_IL") CRS_IL("IL[REPORTING_YEAR].[SENDER_IN].[RUNNING_NUMBER].CRS") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 3) {
				retVal = "IL" + strings[0] + "." + strings[1] + "." + strings[2] + ".CRS";
			}
			logger.debug("Generated IL message ref ID: {}", retVal);
			return retVal;
		}
	},
	/**
	 * With five parts the flag is P only when the fifth part is exactly P, case-sensitive;
	 * anything else, null included, gives N. So {TR, FI1, YYYY, 00000001, P} gives
	 * TRFI1YYYYP00000001, and any count other than four or five gives an empty string.
	 */
	@XmlEnumValue("CRS_CN") CRS_CN("[TR|RE][FI_ID][YEAR][P|N][0-9]{8}") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 4) {
						//array of type strings: [TR|RE], FI_ID, YEAR, RUNNING_NUMBER (8 characters, leading zeros); "N" is inserted before the running number
				retVal = strings[0] + strings[1] + strings[2] + "N" + strings[3];
			}else if (Objects.nonNull(strings) 
					&& strings.length == 5) {
						//array of type strings: [TR|RE], FI_ID, YEAR, RUNNING_NUMBER (8 characters, leading zeros), ("P" if Test, else "N")
				retVal = strings[0] + strings[1] + strings[2] + ("P".equals(strings[4])? "P":"N") + strings[3];
			}
			logger.debug("Generated CN message ref ID: {}", retVal);
			return retVal;
		}
	},
	/**
	 * Joins the three parts with hyphens. Its RUNNING_NUMBERS entry registers zero digits.
	 */
	@XmlEnumValue("CRS_FI") CRS_FI("[BUSINESS_ID]-[REPORTING_YEAR]-[0-9]{1,}") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 3) {
						//array of type strings: BUSINESS_ID, REPORTING_YEAR, incremental integer (no zeros front/leading)
				retVal = strings[0] + "-" + strings[1] + "-" + strings[2];
			}
			logger.debug("Generated CRS_FI MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	/**
	 * Year and receiving country are written back to back, then the sending IN and a generated
	 * number, each after a dot. The number comes from Utils at call time, so repeated calls with
	 * equal inputs can differ.
	 */
	@XmlEnumValue("CRS_UY") CRS_UY("UY[REPORTING_YEAR][RECEIVING_COUNTRY].[SENDING_FI_IN].[0-9]{9}") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 3) {
						//array of type strings: REPORTING_YEAR, RECEIVING_COUNTRY, SENDING_FI_IN; a random 9-digit number is appended
				retVal = "UY" + strings[0] + strings[1] + "."+ strings[2] + "." + Utils.getRandomNumberAsString(9);
			}
			logger.debug("Generated CRS_UY MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	/**
	 * Hyphens are stripped from the UUID here, leaving 32 hex characters, while most other rules
	 * keep the 36-character form.
	 */
	@XmlEnumValue("CRS_KY") CRS_KY("[SENDING_COUNTRY_CD][YEAR][RECEIVING_COUNTRY_CD][FI_NUMBER][UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 4) {
						//array of type strings: SENDING_COUNTRY_CD[Transmitting country code, 2-digit], YEAR[Reporting Year], RECEIVING_COUNTRY_CD[Receiving country code, 2-digit], FI_NUMBER[Unique entity code to distinguish location]
				retVal = strings[0] + strings[1] + strings[2] + strings[3] + java.util.UUID.randomUUID().toString().toUpperCase().replace("-", "");
			}
			logger.debug("Generated KY-CRS MessRefID: {}", retVal);
			return retVal;
		}
	},
	/**
	 * Only the running number is set off by a dot, e.g. CR + YYYY + receiving country + IN +
	 * .00042.
	 */
	@XmlEnumValue("CRS_CR") CRS_CR("CR[YYYY][RECEIVING_COUNTRY][SENDING_FI_IN].[0-9]{5}") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 4) {
						//array of type strings: YEAR[Reporting Year], RECEIVING_COUNTRY, SENDING_FI_IN, RUNNING_NUMBER
				retVal = "CR" + strings[0] + strings[1] + strings[2] +"." + strings[3];
			}
			logger.debug("Generated CRS_CR Messge Ref ID: {}",  retVal);
			return retVal;
		}
	},
	/**
	 * AU appears twice: once before the year and again before the sending IN.
	 */
	@XmlEnumValue("CRS_AU") CRS_AU("AU[REPORTING_YEAR]AU[SENDING_FI_IN][UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
						//array of type strings: REPORTING_YEAR, SENDING_FI_IN
				retVal = "AU" + strings[0] + "AU" + strings[1] + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CRS AU MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	/**
	 * The date comes from the system clock in the default zone at call time, not from a part. The
	 * second part is the four-digit counter registered in RUNNING_NUMBERS.
	 */
	@XmlEnumValue("CRS_MY") CRS_MY("MY[MYCRSID][YYYYMMDD][0-9]{4}") {
		@Override
		public String getStringInstance(String... strings){
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
				DateTimeFormatter dF = DateTimeFormatter.ofPattern("yyyyMMdd");
				retVal = "MY" + strings[0] + LocalDateTime.now().format(dF) + strings[1];
				
			}
			logger.debug("Generated CRS MY MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	/**
	 * Three parts follow the AL prefix directly. The last one is the ten-digit counter from
	 * RUNNING_NUMBERS.
	 */
	@XmlEnumValue("CRS_AL") CRS_AL("AL[YYYY][TIN][0-9]{10}") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 3) {
						//array of type strings: REPORTING_YEAR, SENDING_FI_IN, RUNNING_NUMBER
				retVal = "AL" + strings[0] + strings[1] + strings[2];
			}
			logger.debug("Generated CRS AL MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	/**
	 * The parts and a clock stamp of second precision are joined by underscores: year first, then
	 * the stamp, then the second part.
	 */
	@XmlEnumValue("CRS_SM") CRS_SM("SM_[ANNO RIFERIMENTO]_[YYYYMMDDHHMMSS]_[RSM C.O.E.]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
				// Format message ref id as [SM]_[REPORTING_YEAR]_[CURRENT_DATE][CURRENT_TIME]_[RSM C.O.E.];
				DateTimeFormatter dF = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
				retVal = "SM_" + strings[0] + "_" + LocalDateTime.now().format(dF) + "_" + strings[1];
			}
			logger.debug("Generated CRS SM MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	/**
	 * Takes a single part, the year, which sits between two CH markers.
	 */
	@XmlEnumValue("CRS_CH") CRS_CH("CH[REPORTING_YEAR]CH[UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 1) {
						//array of type strings: REPORTING_YEAR
				retVal = "CH" + strings[0] + "CH" + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated Swiss CRS MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	/**
	 * Unlike the other clock-based rules, consecutive IDs get strictly increasing seconds from
	 * nextSecond, and a literal 00 closes the ID.
	 */
	@XmlEnumValue("CRS_MO") CRS_MO("[YEAR][AEOI_ID][YYYYMMDDHHMMSS]00") {
		private final DateTimeFormatter secondFormat = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
		// Last second handed out. It is null until the first call and is shared by all threads,
		// since an enum constant is a single instance.
		private LocalDateTime lastSecond;
		
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings)
				&& strings.length == 2) {
				retVal = strings[0] + strings[1] + nextSecond() + "00";
			}
			logger.debug("Generated Macao message ref ID: {}", retVal);
			return retVal;
		}

		// Synchronized on this constant so that reading and advancing lastSecond is atomic. If the
		// clock has passed lastSecond the current second is used; otherwise the result is
		// lastSecond plus one. Three calls within 10:00:00 give stamps ending 100000, 100001 and
		// 100002. The stamp can thus run ahead of the clock: a call at 10:00:01 then gets
		// 10:00:03.
		private synchronized String nextSecond() {
			// Dropping nanoseconds makes the comparison work by whole seconds, so any moment
			// inside the stored second does not count as after it.
			LocalDateTime now = LocalDateTime.now().withNano(0);
			lastSecond = Objects.isNull(lastSecond) || now.isAfter(lastSecond) ? now : lastSecond.plusSeconds(1);
			return lastSecond.format(secondFormat);
		}
	},
	@XmlEnumValue("CRS_HK") CRS_HK("[YEAR][AEOI_ID][YYYYMMDDHHMMSS][0-9]{2}.xml") {
		private final DateTimeFormatter secondFormat = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
		private LocalDateTime lastSecond;
		// Counter within lastSecond, reset to 0 whenever a new second starts.
		private int lastSequence;

		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings)
					&& strings.length == 2) {
				retVal = strings[0] + strings[1] + nextSecondAndSequence() + ".xml";
			}
			logger.debug("Generated HongKong message ref ID: {}", retVal);
			return retVal;
		}

		// Within one second the two-digit sequence runs from 00 to 99. The next call moves
		// lastSecond forward by one and restarts at 00. The pair of second and sequence therefore
		// strictly increases with each call, so it never repeats in one JVM run. A first call at
		// 10:00:00 ends in 10000000, and the next one in 10000001.
		private synchronized String nextSecondAndSequence() {
			LocalDateTime now = LocalDateTime.now().withNano(0);
			if (Objects.isNull(lastSecond) || now.isAfter(lastSecond)) {
				lastSecond = now;
				lastSequence = 0;
			} else {
				if (lastSequence < 99) {
					lastSequence ++;
				}else {
					lastSecond = lastSecond.plusSeconds(1);
					lastSequence = 0;
				}
			}

			// %02d keeps the sequence two characters wide, so every stamp is 16 characters long.
			return lastSecond.format(secondFormat) + String.format("%02d", lastSequence);
		}
	},
	/**
	 * Three parts follow the IT prefix with no separators.
	 */
	@XmlEnumValue("CRS_IT") CRS_IT("IT[ANNO RIFERIMENTO][CODICE_FISCALE][PROGRESSIVO RECORD]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 3) {
						//array of type strings: REPORTING_YEAR, SENDING_FI_IN, RUNNING_NUMBER
				retVal = "IT" + strings[0] + strings[1] + strings[2];
			}
			logger.debug("Generated CRS IT MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	/**
	 * GR appears before the year and again before the sending IN, followed by the UUID.
	 */
	@XmlEnumValue("CRS_GR") CRS_GR("GR[YEAR]GR[SENDING_FI_IN][UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
						//array of type strings: YEAR, SENDING_FI_IN
				retVal = "GR" + strings[0] + "GR" + strings[1] + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CRS GR MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	@XmlEnumValue("CRS_MT") CRS_MT("MT[YEAR][RECEIVING_COUNTRY][SENDING_FI_IN][UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 3) {
						//array of type strings: YEAR[reporting year], RECEIVING_COUNTRY[2 letters], SENDING_FI_IN
				retVal = "MT" + strings[0] + strings[1] + strings[2] + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CRS MT MessageRef ID: {}",retVal);
			return retVal;
		}
	},
	@XmlEnumValue("CRS_SG") CRS_SG("[YEAR][SENDING_FI_IN][CREATION_DATE][0-9]{3}") {
		@Override
		public String getStringInstance(String... strings) {
			
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 3) {
				
				// Only the last space-separated token of the IN is used. For example, ' ACME 12345
				// ' trims to 'ACME 12345' and becomes 12345.
				String fiIN = strings[1];
				if (Objects.nonNull(fiIN)) {
					fiIN = fiIN.trim();
					int lastSpace = fiIN.lastIndexOf(" ");
					if (lastSpace > -1) {
						fiIN = fiIN.substring(lastSpace +1, fiIN.length());
					}
				}
				DateTimeFormatter dF = DateTimeFormatter.ofPattern("yyyyMMdd");
				// rightPad fills with hyphens up to 10 characters and never shortens, so 12345
				// becomes 12345----- while an 11-character IN stays as is. The third part is the
				// three-digit counter registered in RUNNING_NUMBERS.
				retVal = strings[0] + StringUtils.rightPad(StringUtils.trim(fiIN), 10,"-") + LocalDateTime.now().format(dF) + strings[2];
				
			}
			logger.debug("Generated CRS SG MessRefID: {}", retVal);
			return retVal;
		}
	},
	/**
	 * The constant is named CRS_IE, but its XML literal is CRS_IR. Since fromValue looks up Java
	 * names, it resolves CRS_IE and throws for CRS_IR.
	 */
	@XmlEnumValue("CRS_IR") CRS_IE("[YEAR][SENDING_FI_IN]MS[UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
				retVal = strings[0] + strings[1] + "MS" + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CRS IR MessRefID: {}", retVal);
			return retVal;
		}
	},
	/**
	 * The IN comes first, then a dot, the year, an underscore and the UUID.
	 */
	@XmlEnumValue("CRS_CY") CRS_CY("[SENDING_FI_IN].[YEAR]_[UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
				retVal = strings[0] + "." + strings[1] + "_"+ java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CRS CY MessRefID: {}",  retVal);
			return retVal;
		}
	},
	/**
	 * Ignores every argument, null included, and so never returns an empty string.
	 */
	@XmlEnumValue("UUID") UUID("[UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			
			return java.util.UUID.randomUUID().toString().toUpperCase();

		}
	},
	/**
	 * Year and RFI ID are placed around the fixed LU_HC_ marker, followed by an underscore and the
	 * UUID.
	 */
	@XmlEnumValue("CRS_LU") CRS_LU("LU[YEAR]LU_HC_[RFI_ID]_[UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
				retVal = "LU" + strings[0] + "LU_HC_" + strings[1] + "_"+ java.util.UUID.randomUUID().toString().toUpperCase();
			}
			return retVal;
		}
	},
	/**
	 * Three-part layout with no prefix: sending code, year and receiving code are joined as given,
	 * then the UUID is added.
	 */
	@XmlEnumValue("CRS") CRS("[SENDING_COUNTRY_CD][YEAR][RECEIVING_COUNTRY_CD][UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 3) {
						//array of type strings: SENDING_COUNTRY_CD, YEAR, RECEIVING_COUNTRY_CD
				retVal = strings[0] + strings[1] + strings[2] + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CRS MessRefID: {}",retVal);
			return retVal;
		}
	},
	@XmlEnumValue("CRS_CW") CRS_CW("CW[YEAR][CRIB][UUID]") {

		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
						//array of type strings: REPORTING_YEAR, SENDING_FI_IN
						String year = Objects.isNull(strings[0])?"":strings[0].trim();
						String in = Objects.isNull(strings[1])?"":strings[1].replaceAll("\\s", "");
				retVal = "CW" + year + in + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CW MessRefID: {}", retVal);
			return retVal;
		}
	},
	@XmlEnumValue("CRS_LI") CRS_LI("LI[YEAR][RECEIVING_COUNTRY_CD].[MELDESTELLENNUMMER].[AUFSTEIGENDENUMMER4STELLIG]") {
		@Override
		public String getStringInstance(String... strings) {
			
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 4) {
				// The year and receiving country are adjacent. The third and fourth parts each
				// follow a dot.
				retVal = "LI" + strings[0] + strings[1] +"." +  strings[2] + "." + strings[3]; 
			}
			logger.debug("Generated CRS LI MessRefID: {}",  retVal);
			return retVal;
		}	
	},
	@XmlEnumValue("CRS_AT") CRS_AT("[REPORTING_FI][TRANSMITTING_COUNTRY_CD][YEAR][UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 3) {
								//array of type strings: REPORTING_FI, TRANSMITTING_COUNTRY_CD, REPORTING_YEAR; the result is cut to 23 characters
						retVal = strings[0] + strings[1] + strings[2]+ java.util.UUID.randomUUID().toString().toUpperCase();
						// The result is cut to the first 23 characters. The UUID alone has 36, so
						// the string is always long enough and substring cannot throw. For
						// example, parts totalling 10 characters keep 13 UUID characters.
						retVal = retVal.substring(0, 23);
			}
			logger.debug("Generated CRS AT MessRefID: {}",  retVal);
			return retVal;
		}

	},
	@XmlEnumValue("CRS_FR") CRS_FR("IF_[YEAR]_[IN]_[UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 2) {
								//array of type strings: REPORTING_YEAR, SENDING_FI_IN
						retVal = "IF_" + strings[0] + "_" + strings[1] + "_" + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CRS FR MessRefID: {}",  retVal);
			return retVal;
		}

	},
	@XmlEnumValue("CRS_DE") CRS_DE("DE[REPORTING_YEAR]DE[UUID]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length == 1) {
						//array of type strings: REPORTING_YEAR
						retVal = "DE" + strings[0] + "DE" + java.util.UUID.randomUUID().toString().toUpperCase();
			}
			logger.debug("Generated CRS DE MessRefID: {}", retVal);
			return retVal;
		}

	},
	// place holder for unlisted outgoing countries
	@XmlEnumValue("GENERIC") GENERIC("[REGEX]") {
		@Override
		public String getStringInstance(String... strings) {
			String retVal = "";
			if (Objects.nonNull(strings) 
					&& strings.length > 0) {
				try {
					// The first argument is a regular expression, and Generex produces one random
					// string that matches it. Any later arguments are ignored.
					Generex generex = new Generex(strings[0]);
					retVal = generex.random();
				} catch (Exception e) {
					// Any failure, such as a pattern Generex cannot parse, is logged with its
					// cause and leaves the empty string as the result.
					logger.error("Error generating MessageRefId from regex: {}", strings[0], e);
				}
			}			
			logger.debug("Generated CRS Generic MessRefID: {}", retVal);
			return retVal;
		}

	};

	/**
	 * Shared by all constants. Their bodies read it only inside getStringInstance, which runs
	 * after class initialization has set it.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MessageRefIdRules.class);
	/**
	 * Pattern text, set once by the constructor and returned by regEx().
	 */
	private String regEx;
	/**
	 * Only the ten counter-based rules get an entry. The map is declared before the static block
	 * that fills it, so it exists when put runs.
	 */
	private static final Map<MessageRefIdRules, DocRefIdRules.RunningNumber> RUNNING_NUMBERS = new EnumMap<>(MessageRefIdRules.class);
	static {
		// The number is the counter width, and the boolean is passed on as startWithCurrent; only
		// CRS_SG sets it true. The text becomes the RunningNumber header.
		put ( CRS_CL, 9, false, "Chile Message Reference ID requires a running number." );
		put ( CRS_IL, 3, false, "Israel Message Reference ID requires a running number." );
		put ( CRS_LI, 4, false, "Liechtenstein Message Reference ID requires a running number." );
		put ( CRS_IT, 10, false, "Italian Message Reference ID requires a running number." );
		put ( CRS_CR, 5, false, "Costa Rica Message Reference ID requires a running number." );
		put ( CRS_FI, 0, false, "Finland Message Reference ID requires a sequence number." );
		put ( CRS_SG, 3, true, "Singapore Message Reference ID requires a 3-digit incremental number.\n"
				+ "Starts at 000 and increases to 999 when a file is produced on the same day" );
		put ( CRS_MY, 4, false, "Malaysia Message Reference ID requires a 4-digit incremental number.\n"
				+ "Starts at 0001 and increases to 9999 when a file is produced on the same day" );
		put ( CRS_AL, 10, false, "Albanian Message Reference ID requires a 10-digit incremental number." );
		put ( CRS_CN, 8, false, "Chinese Message Reference ID requires a running number (8 digits, leading zeros)." );
	}

	/**
	 * Parts are checked only for their count, never for content, so callers must pass them in the
	 * order each constant concatenates them.
	 */
	public abstract String getStringInstance(String... strings);

	/**
	 * Null gives false. Otherwise String.matches requires the stored pattern to match the whole
	 * instance, not just a substring.
	 */
	public boolean isValid(final String instance) {
		if (Objects.nonNull(instance)) {
			return instance.matches(regEx());
		}
		return false;
	}

	/**
	 * Enum constructors run before the static maps are filled, so the rule maps are attached
	 * afterwards in the static blocks.
	 */
	private MessageRefIdRules(String regEx) {
		this.regEx = regEx;
	}


	public String regEx() {
		return regEx;
	}
	
	/**
	 * Adds the fixed values 0, false and the Message Reference ID label to the given settings. A
	 * second put for the same rule would replace the first entry.
	 */
	private static void put(final MessageRefIdRules rule, final int digits, 
			final boolean startWithCurrent, final String header) {
		RUNNING_NUMBERS.put( rule, new DocRefIdRules.RunningNumber(digits, startWithCurrent, 0, false, "Message Reference ID", header) );
	}

	/**
	 * Returns null for rules with no entry, such as CRS_VU or UUID, so callers must check the
	 * result before using it.
	 */
	public DocRefIdRules.RunningNumber runningNumber() {
		return RUNNING_NUMBERS.get(this);
	}

	/**
	 * Keyed by the Java constant name from name(), not by the XML literal.
	 */
	private static final Map<String, MessageRefIdRules> BY_KEY = new HashMap<>();
	static {
		for (MessageRefIdRules c : MessageRefIdRules.values()) {
			BY_KEY.putIfAbsent(c.name(), c);
		}
	}

	/**
	 * Unknown names, and null, find nothing in the map and raise IllegalArgumentException carrying
	 * the value that was passed.
	 */
	public static final MessageRefIdRules fromValue(final String value) {
		MessageRefIdRules c = BY_KEY.get(value);
		if (c == null) {
			throw new IllegalArgumentException(value);
		}
		return c;
	}
}
