/*
 * Builds document reference ID strings for tax reporting, one enum constant per format. Each
 * constant stores a bracketed template, returned by regEx(), and overrides getStringInstance to
 * assemble an ID from positional string arguments, often adding a random uppercase UUID, today's
 * date or a clock-based counter. Most constants return an empty string when the array is null or
 * has the wrong count. A static EnumMap attaches running-number specs to some constants, and
 * runningNumber(type) turns them into RunningNumber descriptors with prompt text. fromValue
 * resolves a constant by its Java name, and luxDestinationCode remaps residence countries for the
 * Luxembourg format.
 */
package ch.section11.tr.util;

import ch.section11.tr.crs.CountryCodeType;

import com.mifmif.common.regex.Generex;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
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

@XmlType(name = "DocRefIdRules_EnumType", namespace = "urn:ch:section11:v1")
@XmlEnum()
public enum DocRefIdRules {

    //Chile
    @XmlEnumValue("CRS_CL_FI")
    CRS_CL_FI("CL[REPORTING_YEAR]CLF[REPORTING_FI]{9}-[RUNNING_NUMBER_REPORT]{9}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Expects year, FI number and report running number in that order; for example
            // ("2023","123456789","000000001") gives CL2023CLF123456789-000000001.
            if(Objects.nonNull(strings) && strings.length == 3) {
                retVal = "CL" + strings[0] + "CLF" + strings[1] + "-" + strings[2];
            }
            logger.debug("Generated CL FI doc ref ID: {}", retVal);
            return retVal;
        }
    },
    @XmlEnumValue("CRS_CL_AR")
    CRS_CL_AR("CL[REPORTING_YEAR]CLA[REPORTING_FI]{9}-[RUNNING_NUMBER_REPORT]{9}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Same three arguments as CRS_CL_FI, with the marker CLA in place of CLF.
            if(Objects.nonNull(strings) && strings.length == 3) {
                retVal = "CL" + strings[0] + "CLA" + strings[1] + "-" + strings[2];
            }
            logger.debug("Generated CL AR doc ref ID: {}", retVal);
            return retVal;
        }
    },
    //Israel
    @XmlEnumValue("CRS_IL")
    CRS_IL("IL[REPORTING_YEAR][RECEIVING_COUNTRY].[SENDER_IN]{9}.[RUNNING_NUMBER_YEAR]{3}.CRS.[RUNNING_NUMBER_REPORT]{6}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Five parts: year, receiving country, sender number, yearly running number and report
            // running number; ("2023","US","123456789","001","000001") gives
            // IL2023US.123456789.001.CRS.000001.
            if(Objects.nonNull(strings) && strings.length == 5) {
                retVal = "IL" + strings[0] + strings[1] + "." +
                        strings[2] + "." + strings[3] + ".CRS." + strings[4];
            }
            logger.debug("Generated IL doc ref ID: {}", retVal);
            return retVal;
        }
    },
    //China
    @XmlEnumValue("CRS_CN")
    CRS_CN("CN[YEAR][FI_ID][0-9]{9}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // The three parts are joined with no separators after the CN prefix.
            if(Objects.nonNull(strings) && strings.length == 3) {
                retVal = "CN" + strings[0] + strings[1] +
                    strings[2];
            }
            logger.debug("Generated CN doc ref ID: {}", retVal);
            return retVal;
        }
    },
    //Finland
    @XmlEnumValue("CRS_FI")
    CRS_FI("[REPORTING_FI_GIIN].[MSG_REF_ID]-[0-9]{1,}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are GIIN, message reference and running number; ("G1","M1","7") gives
            // G1.M1-7.
            if(Objects.nonNull(strings) && strings.length == 3) {
                retVal = strings[0] + "." + strings[1] + "-" + strings[2];
            }
            logger.debug("Generated CRS FI DocRef ID: {}", retVal);
            return retVal;
        }
    },
    //Costa Rica
    @XmlEnumValue("CRS_CR_FI")
    CRS_CR_FI("CR[YYYY][RECEIVING_COUNTRY][SENDING_FI_IN].[0-9]{5}.[0-9]{8}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Year, receiving country and FI number run together after CR; the last two parts
            // follow, each after a dot.
            if(Objects.nonNull(strings) && strings.length == 5){
                retVal = "CR" + strings[0] + strings[1] + strings[2] + "."
                        + strings[3] + "." + strings[4];
            }
            logger.debug("Generated CRS_CR_FI DocRef ID: {}", retVal);
            return retVal;
        }
    },
    @XmlEnumValue("CRS_CR_ACC")
    CRS_CR_ACC("CR[YYYY][RECEIVING_COUNTRY][SENDING_FI_IN].[0-9]{5}.[0-9]{8}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Builds exactly the same string as CRS_CR_FI; only the log text differs.
            if(Objects.nonNull(strings) && strings.length == 5){
                retVal = "CR" + strings[0] + strings[1] + strings[2] + "."
                        + strings[3] + "." + strings[4];
            }
            logger.debug("Generated CRS_CR_ACC DocRef ID: {}", retVal);
            return retVal;
        }
    },
    //Canada
    @XmlEnumValue("CRS_CA_SL")
    CRS_CA_SL("CA-[YY]-[BN15]-SL-[0-9]{9}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // A blank business number gives the empty string. StringUtils.right keeps the last two
            // characters of the year, so ("2023","123456789RC0001","000000001") gives
            // CA-23-123456789RC0001-SL-000000001.
            if(Objects.nonNull(strings) && strings.length == 3 && StringUtils.isNotBlank(strings[1])){
                retVal = "CA-" + StringUtils.right(strings[0], 2) + "-" + strings[1] + "-SL-"
                        + strings[2];
            }
            logger.debug("Generated CRS_CA DocRef ID: {}", retVal);
            return retVal;
        }
    },
    @XmlEnumValue("CRS_CA_FI")
    CRS_CA_FI("CA-[YY]-[BN15]-FI-[0-9]{9}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Same checks and year shortening as CRS_CA_SL, with the FI marker.
            if(Objects.nonNull(strings) && strings.length == 3 && StringUtils.isNotBlank(strings[1])){
                retVal = "CA-" + StringUtils.right(strings[0], 2) + "-" + strings[1] + "-FI-" + strings[2];
            }
            logger.debug("Generated CRS_CA DocRef ID: {}", retVal);
            return retVal;
        }
    },
    //Albania
    CRS_AL_FI("AL[YYYY][TIN]FI[0-9]{10}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are year, TIN and running number, with FI between the TIN and the number.
            if(Objects.nonNull(strings) && strings.length == 3){
                retVal = "AL" + strings[0] + strings[1] + "FI" + strings[2];
            }
            logger.debug("Generated CRS_AL FI DocRef ID: {}", retVal);
            return retVal;
        }
    },
    CRS_AL_AR("AL[YYYY][TIN]AR[0-9]{10}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Same layout as CRS_AL_FI with the AR marker.
            if(Objects.nonNull(strings) && strings.length == 3){
                retVal = "AL" + strings[0] + strings[1] + "AR" + strings[2];
            }
            logger.debug("Generated CRS_AL FI DocRef ID: {}", retVal);
            return retVal;
        }
    },
    //Uruguay
    @XmlEnumValue("CRS_UY")
    CRS_UY("UY.[SENDING_FI_IN].[0-9]{9}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Takes only the FI number; the nine-digit tail comes from
            // Utils.getRandomNumberAsString(9), not from a caller-supplied counter.
            if(Objects.nonNull(strings) && strings.length == 1) {
                retVal = "UY." + strings[0] + "." + Utils.getRandomNumberAsString(9);
            }
            logger.debug("Generated CRS_UY DocRef ID: {}", retVal);
            return retVal;
        }
    },
    @XmlEnumValue("CRS_KY_ACC")
    CRS_KY_ACC("[SENDING_COUNTRY_CD][UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            if(Objects.nonNull(strings) && strings.length == 1) {
                // The single argument is the country code; the UUID loses its hyphens, so 32 hex
                // characters follow.
                retVal = strings[0] + java.util.UUID.randomUUID().toString().toUpperCase().replace("-", "");
            }
            logger.debug("Generated CRS_KY_ACC DocRefID: {}", retVal);
            return retVal;
        }
    },
    // The unique part is 8 base-36 characters of the millis plus a 2-character base-36 sequence
    @XmlEnumValue("CRS_KY_FI")
    CRS_KY_FI("KY[REPORTING_YEAR][RECEIVING_COUNTRY][SENDING_FI_IN][UNIQUE_10]") {
        // Clock and sequence state belongs to this constant's single instance and is shared by
        // every caller; nextUniquePart reads and writes it only while synchronized.
        private long lastMillis;
        private int lastSequence;

        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            if(Objects.nonNull(strings) && strings.length == 3) {
                // Arguments are year, receiving country and FI number; the ten-character unique
                // part is appended last.
                retVal = "KY" + strings[0] + strings[1] + strings[2] + nextUniquePart();
            }
            logger.debug("Generated CRS_KY_FI DocRef ID: {}", retVal);
            return retVal;
        }

        // Synchronized on this constant, so concurrent callers in one JVM never get the same
        // millis and sequence pair.
        private synchronized String nextUniquePart() {
            long now = System.currentTimeMillis();

            // When the clock has moved past the last value used, the sequence restarts at 0; on
            // the same millisecond, or when the clock goes back, the stored millis are reused and
            // only the sequence moves.
            if (now > lastMillis) {
                lastMillis = now;
                lastSequence = 0;
            } else {
                // 1295 is the largest two-digit base-36 value, ZZ, so the sequence always fits its
                // two characters.
                if (lastSequence < 1295) { //36^2-1
                    lastSequence++;
                } else {
                    // increase millis forward instead of
                    // sleeping within current millisecond
                    lastMillis = lastMillis + 1;
                    // lastMillis can now run ahead of the real clock; later calls stay in the else
                    // branch until the clock passes it.
                    lastSequence = 0;
                }
            }
            // Millis are padded to eight base-36 characters and the sequence to two, both
            // uppercased; sequence 5 becomes 05 and sequence 36 becomes 10.
            return org.apache.commons.lang3.StringUtils.leftPad(Long.toString(lastMillis, 36), 8, '0').toUpperCase()
                    + org.apache.commons.lang3.StringUtils.leftPad(Integer.toString(lastSequence, 36), 2, '0').toUpperCase();
        }
    },
    //Australia
    @XmlEnumValue("CRS_AU")
    CRS_AU("AU[REPORTING_YEAR]AU[SENDING_FI_IN][UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are year and FI number; the UUID keeps its hyphens, adding 36 characters.
            if(Objects.nonNull(strings) && strings.length == 2){
                retVal = "AU" + strings[0] + "AU" + strings[1] +
                        java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated CRS AU DocRef ID: {}", retVal);
            return retVal;
        }
    },
    //Malaysia
    @XmlEnumValue("CRS_MY_FI")
    CRS_MY_FI("MY[MYCRSID][YYYYMMDD][F][0-9]{4}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            if(Objects.nonNull(strings) && strings.length == 2) {
                // The date comes from LocalDateTime.now() in the JVM's default time zone;
                // arguments ("ABC","0001") give MYABC, then the eight-digit date, then F0001.
                DateTimeFormatter dF = DateTimeFormatter.ofPattern("yyyyMMdd");
                retVal = "MY" + strings[0] + LocalDateTime.now().format(dF) + "F" + strings[1];
            }
            logger.debug("Generated CRS MY DocRed ID: {}", retVal);
            return retVal;
        }
    },
    @XmlEnumValue("CRS_MY_AR")
    CRS_MY_AR("MY[MYCRSID][YYYYMMDD][A][0-9]{6}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            if(Objects.nonNull(strings) && strings.length == 2) {
                // Same as CRS_MY_FI but with the A marker; the second argument is the account
                // running number.
                DateTimeFormatter dF = DateTimeFormatter.ofPattern("yyyyMMdd");
                retVal = "MY" + strings[0] + LocalDateTime.now().format(dF) + "A" + strings[1];
            }
            logger.debug("Generated CRS MY DocRed ID: {}", retVal);
            return retVal;
        }
    },
    //San Marino
    @XmlEnumValue("CRS_SM")
    CRS_SM("SM_[ANNO RIFERIMENTO]_[RSM C.O.E.]_[FI|AR]_[PROGRESSIVO RECORD]_SM") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Four parts: year, code, the FI or AR marker, and the record number, joined by
            // underscores between the SM_ prefix and the _SM suffix.
            if(Objects.nonNull(strings) && strings.length == 4){
                retVal = "SM_" + strings[0] + "_" + strings[1] + "_" + strings[2] + "_" +
                        strings[3] + "_SM";
            }
            logger.debug("Generated CRS SM DocRef ID: {}", retVal);
            return retVal;
        }
    },
    //Switzerland
    @XmlEnumValue("CRS_CH")
    CRS_CH("CH[REPORTING_YEAR]CH[UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // The single argument is the reporting year.
            if(Objects.nonNull(strings) && strings.length == 1) {
                retVal = "CH" + strings[0] + "CH" + java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated Swiss CRS DocRef-ID: {}", retVal);
            return retVal;
        }
    },
    //Greece
    @XmlEnumValue("CRS_GR")
    CRS_GR("GR[YEAR][SENDING_FI_IN][FI|AR][UUID][RECEIVING_COUNTRY]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are year, FI number, FI or AR marker, and receiving country; the UUID sits
            // before the receiving country.
            if(Objects.nonNull(strings) && strings.length == 4){
                retVal = "GR" + strings[0] + strings[1] + strings[2] +
                        java.util.UUID.randomUUID().toString().toUpperCase() + strings[3];
            }
            logger.debug("Generated CRS GR DocRef ID: {}", retVal);
            return retVal;
        }
    },
    //Bermuda
    @XmlEnumValue("CRS_BM")
    CRS_BM("BM[UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            // Ignores its arguments and never returns empty; the prefix is the string form of
            // CountryCodeType.BM.
            String retVal = CountryCodeType.BM + java.util.UUID.randomUUID().toString().toUpperCase();
            logger.debug("Generated CRS BM DocRefID: {}", retVal);
            return retVal;
        }
    },
    //Italy
    @XmlEnumValue("CRS_IT")
    CRS_IT("IT[ANNO RIFERIMENTO][CODICE_FISCALE][FI|AR][PROGRESSIVO RECORD]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are year, fiscal code, FI or AR marker, and record number, joined with no
            // separators.
            if(Objects.nonNull(strings) && strings.length == 4){
                retVal = "IT" + strings[0] + strings[1] + strings[2] + strings[3];
            }
            logger.debug("Generated CRS IT DocRef ID: {}", retVal);
            return retVal;
        }
    },
    //Malta
    @XmlEnumValue("CRS_MT")
    CRS_MT("MT[YEAR][SENDING_FI_IN][FI|AR][UUID][RECEIVING_COUNTRY]"){
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Same layout as CRS_GR with the MT prefix.
            if(Objects.nonNull(strings) && strings.length == 4){
                retVal = "MT" + strings[0] + strings[1] + strings[2] +
                        java.util.UUID.randomUUID().toString().toUpperCase() + strings[3];
            }
            logger.debug("Generated CRS MT DocRef ID: {}", retVal);
            return retVal;
        }
    },
    //Singapore
    @XmlEnumValue("CRS_SG_ACC")
    CRS_SG_ACC("[YEAR][Reporting SGFI’s Tax Reference Number][.]{30}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are year and tax reference number.
            if(Objects.nonNull(strings) && strings.length == 2){
                String fiIN = strings[1];// allow removal of prefixes of the SG ids

                if (Objects.nonNull(fiIN)) {
                    fiIN = fiIN.trim();
                    // Only the text after the last inner space is kept, so a prefixed value such
                    // as "UEN 201234567A" becomes 201234567A.
                    int lastSpace = fiIN.lastIndexOf(" ");

                    if (lastSpace > -1) {
                        fiIN = fiIN.substring(lastSpace + 1, fiIN.length());
                    }
                }

                // rightPad fills a short number to ten characters with hyphens, so 12345678A
                // becomes 12345678A-; longer numbers are not cut. The first 30 characters of the
                // 36-character UUID follow, including its hyphens.
                retVal = strings[0] + StringUtils.rightPad(StringUtils.trim(fiIN), 10, "-")  +
                        java.util.UUID.randomUUID().toString().toUpperCase().substring(0, 30);
            }
            logger.debug("Generated CRS SG DocRef ID: {}", retVal);
            return retVal;
        }
    },
    @XmlEnumValue("CRS_SG_FI")
    CRS_SG_FI("[YEAR][Reporting SGFI’s Tax Reference Number]FI[0-9]{3}") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are year, tax reference number and the three-digit FI running number.
            if(Objects.nonNull(strings) && strings.length == 3){
                String fiIN = strings[1];// allow removal of prefixes of the SG ids

                if (Objects.nonNull(fiIN)) {
                    // Drops any prefix before the last space, as in CRS_SG_ACC.
                    fiIN = fiIN.trim();
                    int lastSpace = fiIN.lastIndexOf(" ");

                    if (lastSpace > -1) {
                        fiIN = fiIN.substring(lastSpace + 1, fiIN.length());
                    }
                }

                // The same ten-character hyphen padding as CRS_SG_ACC, then FI and the running
                // number.
                retVal = strings[0]
                        + StringUtils.rightPad(StringUtils.trim(fiIN), 10, "-")
                        + "FI"
                        + strings[2];
            }
            logger.debug("Generated CRS SG CRS_SG_FI ID: {}", retVal);
            return retVal;
        }
    },
    //Ireland
    @XmlEnumValue("CRS_IR")
    CRS_IE("[YEAR][SENDING_FI_IN][FI|AR][UUID]"){
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are year, FI number, and FI or AR marker; unlike most constants it logs
            // nothing.
            if(Objects.nonNull(strings) && strings.length == 3){
                retVal = strings[0] + strings[1] + strings[2] + java.util.UUID.randomUUID().toString().toUpperCase();
            }
            return retVal;
        }
    },
    //Cyprus
    @XmlEnumValue("CRS_CY")
    CRS_CY("[SENDING_FI_IN].[YEAR]_[YYYYMMDDHHMM]_[UUID]"){
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are FI number and year. A new SimpleDateFormat is made on each call
            // because that class must not be shared between threads; the minute stamp uses the
            // default time zone.
            if(Objects.nonNull(strings) && strings.length == 2){
                retVal = strings[0] + "." + strings[1] + "_" +
                        new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) +
                        "_" + java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated CRS CY DocRefID: {}", retVal);
            return retVal;
        }
    },
    // Default UUID generator
    @XmlEnumValue("UUID")
    UUID("[UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            // Ignores any arguments and always returns a fresh uppercase UUID.
            return java.util.UUID.randomUUID().toString().toUpperCase();
        }
    },

    //Luxembourg
    @XmlEnumValue("CRS_LU")
    CRS_LU("LU[YEAR][RECEIVING_COUNTRY]_[AR|RF]_[RFI_ID]_[UUID]"){
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are year, residence country, document type and RFI ID.
            if(Objects.nonNull(strings) && strings.length == 4){
                // A type of FI is written as RF; any other value, such as AR, passes through
                // unchanged.
                String type = DocRefIdType.FI.name().equals(strings[2]) ?  "RF" : strings[2];
                // Always uses the schema 3.0 mapping, so ("2023","RE","FI","R1") gives
                // LU2023FR_RF_R1_ followed by a UUID, and MF stays MF.
                String destination = luxDestinationCode(strings[1], true);
                retVal = "LU" + strings[0] + destination + "_" + type + "_" + strings[3] +
                        "_" + java.util.UUID.randomUUID().toString().toUpperCase();
            }
            return retVal;
        }
    },
@XmlEnumValue("CRS")
CRS("[SENDING_COUNTRY_CD][SENDING_FI_IN][UUID]") {
    @Override
    public String getStringInstance(String... strings) {
        String retVal = "";
        // Arguments are sending country code and FI number, followed directly by the UUID.
        if (Objects.nonNull(strings) && strings.length == 2) {
            retVal = strings[0] + strings[1] +
                    java.util.UUID.randomUUID().toString().toUpperCase();
        }
        logger.debug("Generated CRS DocRefID: {}", retVal);
        return retVal;
    }
},
    @XmlEnumValue("CRS2")
    CRS2("[SENDING_COUNTRY_CD][YEAR][RECEIVING_COUNTRY_CD][UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are sending country, year and receiving country, followed directly by the
            // UUID.
            if (Objects.nonNull(strings) && strings.length == 3) {
                retVal = strings[0] + strings[1] +
                        strings[2] + java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated CRS2 DocRefID: {}", retVal);
            return retVal;
        }
    },
    //Curaçao
    @XmlEnumValue("CRS_CW")
    CRS_CW("CW[YEAR][CRIB][UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            if(Objects.nonNull(strings) && strings.length == 2){
                // A null part becomes empty instead of failing; the year is trimmed.
                String year = Objects.isNull(strings[0]) ? "" : strings[0].trim();
                // Every whitespace character is removed from the CRIB number, so "12 34 567"
                // becomes 1234567.
                String fi = Objects.isNull(strings[1]) ? "" : strings[1].replaceAll("\\s","");
                retVal = "CW" + year + fi + java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated CW DocRefID: {}", retVal);
            return retVal;
        }
    },
    //Liechtenstein
    @XmlEnumValue("CRS_LI")
    CRS_LI("LI[YEAR][RECEIVING_COUNTRY].[MELDESTELLENNUMMER].[UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are year, receiving country and the reporting unit's number; dots separate
            // the number and the UUID.
            if(Objects.nonNull(strings) && strings.length == 3){
                retVal = "LI" + strings[0] + strings[1] + "." + strings[2] + "." + java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated LI DocRefID: {}", retVal);
            return retVal;
        }
    },
    //Isle of Man
    @XmlEnumValue("CRS_IOM")
    CRS_IOM("[SENDING_FI_IN].[UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // The single argument is the FI number, then a dot and the UUID.
            if(Objects.nonNull(strings) && strings.length == 1){
                retVal = strings[0] + "." + java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated IOM DocRefID: {}", retVal);
            return retVal;
        }
    },
    //Austria
    @XmlEnumValue("CRS_AT")
    CRS_AT("AT_[YEAR]_[REPORTING_FI_IN]_[UUID]_[RECEIVING_COUNTRY]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            if(Objects.nonNull(strings) && strings.length == 3){
                // Arguments are year, FI number and receiving country; the UUID comes before the
                // receiving country.
                retVal = "AT_" + strings[0] + "_" + strings[1] + "_" + java.util.UUID.randomUUID().toString().toUpperCase() + "_" + strings[2];
            }
            logger.debug("Generated CRS AT DocRefID: {}", retVal);
            return retVal;
        }
    },
    //France
    @XmlEnumValue("CRS_FR")
    CRS_FR("IF_[YEAR]_[IN]_[UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            if(Objects.nonNull(strings) && strings.length == 2){
                // Arguments are year and identification number, under the IF_ prefix.
                retVal = "IF_" + strings[0] + "_" + strings[1] + "_" + java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated CRS FR DocRefID: {}", retVal);
            return retVal;
        }
    },

    @XmlEnumValue("FATCA_IRS")
    FATCA_IRS("[GIIN].[UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // The single element must be non-null, since isEmpty is called on it; an empty GIIN
            // yields the empty string.
            if(Objects.nonNull(strings) && strings.length == 1 &&
                    !strings[0].isEmpty()){
                retVal = strings[0] + "." + java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated FATCA DocRefID: {}", retVal);
            return retVal;
        }
    },

    //Germany
    @XmlEnumValue("CRS_DE_FI")
    CRS_DE_FI("DE[REPORTING_YEAR][REPORTING_FI_IN]FI[UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are year and FI number; FI is placed before the UUID.
            if(Objects.nonNull(strings) && strings.length == 2){
                retVal = "DE" + strings[0] + strings[1] + "FI" +
                        java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated CRS FI DE DocRefID: {}", retVal);
            return retVal;
        }
    },
    @XmlEnumValue("CRS_DE_AR")
    CRS_DE_AR("DE[REPORTING_YEAR][REPORTING_FI_IN]AR[UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Same as CRS_DE_FI but with the AR marker.
            if(Objects.nonNull(strings) && strings.length == 2){
                retVal = "DE" + strings[0] + strings[1] + "AR" +
                        java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated CRS AR DE DocRefID: {}", retVal);
            return retVal;
        }
    },
    //Vanuatu
    @XmlEnumValue("CRS_VU")
    CRS_VU("VU[REPORTING_YEAR][SENDING_FI_IN][UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Arguments are year and FI number.
            if(Objects.nonNull(strings) && strings.length == 2){
                retVal = "VU" + strings[0] + strings[1] +
                        java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated CRS VU DocRefID: {}", retVal);
            return retVal;
        }
    },
    @XmlEnumValue("CRS_AG")
    CRS_AG("AG[REPORTING_YEAR][SENDING_FI_IN][UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Same layout as CRS_VU with the AG prefix.
            if(Objects.nonNull(strings) && strings.length == 2){
                retVal = "AG" + strings[0] + strings[1] +
                        java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated CRS AG DocRefID: {}", retVal);
            return retVal;
        }
    },
    //Aruba
    @XmlEnumValue("CRS_AW")
    CRS_AW("AW[REPORTING_YEAR][SENDING_FI_IN][UUID]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Same layout as CRS_VU with the AW prefix.
            if(Objects.nonNull(strings) && strings.length == 2){
                retVal = "AW" + strings[0] + strings[1] +
                        java.util.UUID.randomUUID().toString().toUpperCase();
            }
            logger.debug("Generated CRS AW DocRefID: {}", retVal);
            return retVal;
        }
    },

    //Generic generation based on RegEx
    @XmlEnumValue("GENERIC")
    GENERIC("[REGEX]") {
        @Override
        public String getStringInstance(String... strings) {
            String retVal = "";
            // Only the first argument is used, as a regular expression; any further arguments are
            // ignored.
            if(Objects.nonNull(strings) && strings.length > 0) {
                try {
                    // Generex produces a random string that matches the expression; a bad
                    // expression is caught below, logged, and the empty string is returned.
                    Generex generex = new Generex(strings[0]);
                    // Generate random String
                    retVal = generex.random();
                } catch (Exception e){
                    logger.error("Error generating DocRefId from regex: {}", strings[0], e);
                }
            }
            logger.debug("Generated Generic DocRefID: {}", retVal);
            return retVal;
        }
    };

    /**
     * Used by the constant bodies when getStringInstance runs, which is after class initialization
     * has set it.
     */
    private static final Logger logger = LoggerFactory.getLogger(DocRefIdRules.class);

    /**
     * Each constant defines how many arguments it needs and in what order; most return an empty
     * string rather than throwing on a mismatch.
     */
    public abstract String getStringInstance(String... strings);

    /**
     * Holds the constant's bracketed template; in this enum it is only stored and returned by
     * regEx(), never used to build or check IDs.
     */
    private String regEx;

    DocRefIdRules(String regEx) {
        this.regEx = regEx;
    }

    public String regEx(){
        return regEx;
    }

    /**
     * Immutable description of a running-number input: its digit count, whether to keep the
     * current value or increment it, the fallback value, a per-record flag, and title and header
     * text. The static instances cover message IDs; runningNumber() builds the document ones.
     */
    public static final class RunningNumber {
        /**
         * Keeps the current number, with 0 when unset, so an unset counter is proposed as 0, which
         * format is expected to render with two digits.
         */
        public static final RunningNumber FATCA_SG_MESSAGE =
                new RunningNumber(2, true, 0, false, "Message Reference ID",
                        "SG Message Reference ID requires a 2-digit running number, starting with 00");
        /**
         * Plain increment with no fixed digit count.
         */
        public static final RunningNumber FATCA_FI_MESSAGE =
                new RunningNumber(0, false, 0, false, "Message Reference ID",
                        "Finnish Message Reference ID requires a running number.");
        /**
         * Like FATCA_FI_MESSAGE, but flagged per record.
         */
        public static final RunningNumber FATCA_FI_DOCUMENT =
                new RunningNumber(0, false, 0, true, "Document Reference ID",
                        "Finnish Document Reference IDs require a running number.");
        /**
         * Keeps the current number, with five digits.
         */
        public static final RunningNumber CRS_CR_DOCUMENT =
                new RunningNumber(5, true, 0, false, "Document Reference ID",
                        "Costa Rica Document Reference IDs require a running document number"
                                + " (5 digits, leading zeros).");
        public static final RunningNumber CARF_FI_MESSAGE =
                new RunningNumber(5, false, 0, false, "Message Reference ID",
                        "Finnish CARF Message Reference IDs require a running number"
                                + " (CARF_<Y-tunnus>_<year>_<5 digits>).");
        public static final RunningNumber FICARF_FI_MESSAGE =
                new RunningNumber(5, false, 0, false, "FICARF Message Reference ID",
                        "The FICARF Message Reference ID requires a running number"
                                + " (FICARF_<Y-tunnus>_<year>_<5 digits>).");

        public final int digits;
        public final boolean startWithCurrent;
        /**
         * Value that proposal and effective return when startWithCurrent is set and the current
         * number is zero or negative.
         */
        public final int whenUnset;
        public final boolean perRecord;
        public final String title;
        public final String header;

        RunningNumber(int digits, boolean startWithCurrent, int whenUnset, boolean perRecord,
                      String title, String header) {
            this.digits = digits;
            this.startWithCurrent = startWithCurrent;
            this.whenUnset = whenUnset;
            this.perRecord = perRecord;
            this.title = title;
            this.header = header;
        }

        /**
         * With startWithCurrent, a positive current number is kept and anything else gives
         * whenUnset; otherwise the result is current + 1. For example, FATCA_FI_MESSAGE turns 7
         * into 8, while the Singapore FI spec (whenUnset 1) turns 0 into 1 and keeps 4.
         */
        public int proposal(int current) {
            if (startWithCurrent) {
                return current > 0 ? current : whenUnset;
            }
            return current + 1;
        }

        /**
         * Formats the number that proposal suggests, for use as a default value.
         */
        public String prefill(int current) {
            return format(proposal(current));
        }

        /**
         * Delegates to Utils.formatRunningNumber with this descriptor's digit count.
         */
        public String format(long number) {
            return Utils.formatRunningNumber(digits, number);
        }

        /**
         * Unlike proposal, this never increments: it only swaps an unset value (0 or less) for
         * whenUnset when startWithCurrent is set, so the Singapore FI spec turns -1 into 1 and
         * CARF_FI_MESSAGE keeps 7 as 7.
         */
        public int effective(int current) {
            return startWithCurrent && current <= 0 ? whenUnset : current;
        }
    }

    /**
     * Internal row behind runningNumber(); fi and ar say which document type may get a running
     * number, and note is added to the header.
     */
    private static final class Spec {
        final int digits;
        final String country;
        final boolean fi;
        final boolean ar;
        final boolean startWithCurrent;
        final int whenUnset;
        final boolean perRecord;
        final String note;

        Spec(int digits, String country, boolean fi, boolean ar, boolean startWithCurrent,
             int whenUnset, boolean perRecord, String note) {
            this.digits = digits;
            this.country = country;
            this.fi = fi;
            this.ar = ar;
            this.startWithCurrent = startWithCurrent;
            this.whenUnset = whenUnset;
            this.perRecord = perRecord;
            this.note = note;
        }
    }

    /**
     * Constants with no entry here have no running number; runningNumberDigits returns 0 for them
     * and runningNumber returns null.
     */
    private static final Map<DocRefIdRules, Spec> RUNNING_NUMBERS =
            new EnumMap<>(DocRefIdRules.class);

    /**
     * Registers a plain incrementing counter: no keep-current, fallback 0, per record.
     */
    private static void next(DocRefIdRules rule, int digits, String country, boolean fi, boolean ar,
                             String note) {
        RUNNING_NUMBERS.put(rule, new Spec(digits, country, fi, ar, false, 0, true, note));
    }

    static {
        // Enum static blocks run after every constant is built, so the constants are ready to use
        // as keys. A digit count of 0, as for CRS_FI and CRS_SM, leaves the digit count out of the
        // header.
        next(CRS_CL_FI, 9, "Chile", true, false, null);
        next(CRS_CL_AR, 9, "Chile", false, true, null);

        next(CRS_IL, 6, "Israel", false, true, null);
        next(CRS_CN, 9, "Chinese", false, true, null);
        next(CRS_FI, 0, "Finnish", true, true, null);

        next(CRS_CR_FI, 8, "Costa Rica", true, false, null);
        // The note is appended to the generated header on its own line.
        next(CRS_CR_ACC, 8, "Costa Rica", false, true,
                "At least +1 compared to the reporting FI running number.");

        next(CRS_CA_FI, 9, "Canadian", true, false, null);
        next(CRS_CA_SL, 9, "Canadian slip", false, true, null);

        next(CRS_AL_FI, 10, "Albanian", true, false, null);
        next(CRS_AL_AR, 10, "Albanian", false, true, null);

        next(CRS_MY_FI, 4, "Malaysian", true, false, null);
        next(CRS_MY_AR, 6, "Malaysian", false, true, null);

        next(CRS_SM, 0, "San Marino", true, true, null);
        next(CRS_IT, 10, "Italian", true, true, null);

        // Singapore FI number: 3 digits, keeps the current number and falls back to 1 when unset
        RUNNING_NUMBERS.put(CRS_SG_FI, new Spec(3, "Singapore", true, false, true,
                1, false, "001 for the initial return of the reporting year;"
                + " keep the number when the Reporting FI is resent (OECD0),\n"
                + "increase it by one when the Reporting FI particulars change (OECD2)."));
    }

    /**
     * Returns 0 both for rules without a spec and for specs registered with 0 digits.
     */
    public int runningNumberDigits() {
        Spec s = RUNNING_NUMBERS.get(this);
        return s == null ? 0 : s.digits;
    }

    /**
     * Builds a new descriptor on each call. It returns null when the rule has no spec or the spec
     * does not cover this side; for example, CRS_CR_ACC with FI returns null.
     */
    public RunningNumber runningNumber(DocRefIdType type) {
        Spec s = RUNNING_NUMBERS.get(this);
        // Any type other than FI, including null, is treated as the account-holder side.
        boolean fi = DocRefIdType.FI.equals(type);
        if (s != null && (fi ? s.fi : s.ar)) {
            String subject = fi ? "Reporting FI" : "Account Holder";
            // For CRS_CR_ACC on the account side this gives "Costa Rica Account Holder Document
            // Reference ID requires a running number (8 digits, leading zeros)." followed by the
            // note on a new line; for CRS_SG_FI it says "a 3-digit incremental number."
            String header = s.country + " " + subject + " Document Reference ID requires "
                    + (s.startWithCurrent
                    ? "a " + s.digits + "-digit incremental number."
                    : "a running number" + (s.digits > 0 ? " (" + s.digits + " digits,"
                    + " leading zeros)." : "."))
                    + (s.note != null ? "\n" + s.note : "");
            // The title is the subject plus "Document Reference ID", such as "Reporting FI
            // Document Reference ID".
            return new RunningNumber(s.digits, s.startWithCurrent, s.whenUnset, s.perRecord,
                    subject + " Document Reference ID", header);
        }
        return null;
    }

    /**
     * Maps an account holder's residence country code to the Luxembourg CRS DocRefId
     * destination segment.
     *
     * @param residenceCountry the account holder's residence address country code
     * @param crsLuxV30        true for Luxembourg CRS schema 3.0, false for 2.0
     * @return the two-letter destination segment, the given code if it is not remapped,
     *         or {@code null} for a {@code null} code
     */
    public static String luxDestinationCode(String residenceCountry, boolean crsLuxV30) {
        // A switch on a null String throws NullPointerException, so the null case must return
        // first.
        if (Objects.isNull(residenceCountry)) {
            return null;
        }
        // GP, GF, MQ, RE and YT always map to FR and AX to FI; MF stays MF only under schema 3.0;
        // any other code, including lowercase ones, comes back unchanged.
        switch (residenceCountry) {
            case "GP":
            case "GF":
            case "MQ":
            case "RE":
            case "YT":
                return "FR";
            case "MF":
                return crsLuxV30 ? "MF" : "FR";
            case "AX":
                return "FI";
            default:
                return residenceCountry;
        }
    }

    private static final Map<String, DocRefIdRules> BY_KEY = new HashMap<>();

    static {
        // Runs after all constants exist; since names are unique, putIfAbsent never skips a
        // constant. CRS_IE is therefore found as "CRS_IE", not by its XML value "CRS_IR".
        for (DocRefIdRules c: DocRefIdRules.values()) {
            BY_KEY.putIfAbsent(c.name(), c);
        }
    }

    /**
     * The lookup is exact and case-sensitive; an unknown name, or null, throws
     * IllegalArgumentException with the given value as the message.
     */
    public static final DocRefIdRules fromValue(String value) {
        DocRefIdRules c = BY_KEY.get(value);
        if (c == null) {
            throw new IllegalArgumentException(value);
        } else {
            return c;
        }
    }
}
