package ch.section11.tr.util;

import com.mifmif.common.regex.Generex;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Regex generatiors for TIN specific
*/
@XmlType(name = "TinRules_EnumType", namespace = "urn:ch:section11:v1")
@XmlEnum
public enum TinRules {

  /**
   * Each constant pairs a pattern with its own generator. Most build a Generex from that pattern
   * and return one random match in upper case. If generation fails, the exception is logged and
   * the empty string is returned, so callers never see the exception. IL_TIN yields nine random
   * digits.
   */
  @XmlEnumValue("IL_TIN")
  IL_TIN("[0-9]{9}") {
    @Override
    public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(IL_TIN.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", IL_TIN.regEx(), e);
      }
      logger.debug("Generated IL TIN: {}", retVal);
      return retVal;
    }
  },

  /**
   * The hyphen is literal, so output is seven digits, a hyphen and one more digit, all random.
   */
  @XmlEnumValue("FI_TIN") FI_TIN("[0-9]{7}-[0-9]{1}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(FI_TIN.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", FI_TIN.regEx(), e);
      }
      logger.debug("Generated FI_TIN TIN: {}", retVal);
      return retVal;
    }
  },

  /**
   * Output is one of six literal prefixes, one whitespace character, then one to ten characters of
   * any kind. It is not upper-cased, so the prefixes and the random tail keep their generated
   * case.
   */
  @XmlEnumValue("SG_TIN") SG_TIN("(UEN-Business|UEN-Local Co|UEN-Others|ASGD|ITR|TDT)\\s.{1,10}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(SG_TIN.regEx());
        retVal = generex.random();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", SG_TIN.regEx(), e);
      }
      logger.debug("Generated SG_TIN TIN: {}", retVal);
      return retVal;
    }
  },

  @XmlEnumValue("MY_TIN") MY_TIN("[0-9]{8}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(MY_TIN.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", MY_TIN.regEx(), e);
      }
      logger.debug("Generated MY TIN: {}", retVal);
      return retVal;
    }
  },

  /**
   * The dots are escaped and stay literal, giving groups of three, four and four digits, such as
   * the shape 123.4567.8901.
   */
  @XmlEnumValue("CH_TIN") CH_TIN("[0-9]{3}\\.[0-9]{4}\\.[0-9]{4}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(CH_TIN.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", CH_TIN.regEx(), e);
      }
      logger.debug("Generated CH TIN: {}", retVal);
      return retVal;
    }
  },

  @XmlEnumValue("MO_AEOI_ID") MO_AEOI_ID("[0-9]{4}") {
    @Override
    public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(MO_AEOI_ID.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating MO_AEOI_ID from regex: {}", MO_AEOI_ID.regEx(), e);
      }
      logger.debug("Generated MO_AEOI_ID TIN: {}", retVal);
      return retVal;
    }
  },

  /**
   * Two capital letters then five digits; the letter class is already upper case, so upper-casing
   * changes nothing here.
   */
  @XmlEnumValue("HK_AEOI_ID") HK_AEOI_ID("[A-Z]{2}[0-9]{5}") {
    @Override
    public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(HK_AEOI_ID.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating HK_AEOI_ID from regex: {}", HK_AEOI_ID.regEx(), e);
      }
      logger.debug("Generated HK_AEOI_ID TIN: {}", retVal);
      return retVal;
    }
  },
  @XmlEnumValue("IT_TIN") IT_TIN("[0-9]{11}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(IT_TIN.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", IT_TIN.regEx(), e);
      }
      logger.debug("Generated ITALY TIN: {}", retVal);
      return retVal;
    }
  },
  /**
   * The pattern allows lower-case letters, but upper-casing folds them. Generated values hold only
   * A-Z and 0-9, while isValid still accepts lower case.
   */
  @XmlEnumValue("AL_TIN") AL_TIN("[a-zA-Z0-9]{11}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(AL_TIN.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", AL_TIN.regEx(), e);
      }
      logger.debug("Generated Albanian TIN: {}", retVal);
      return retVal;
    }
  },
  /**
   * The first digit is limited to 0-3 and twelve more follow, thirteen digits in all.
   */
  @XmlEnumValue("FR_TIN") FR_TIN("[0-3][0-9]{12}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(FR_TIN.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", FR_TIN.regEx(), e);
      }
      logger.debug("Generated FR TIN: {}", retVal);
      return retVal;
    }
  },
  @XmlEnumValue("FR_SIRENE") FR_SIRENE("[0-9]{9}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(FR_SIRENE.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", FR_SIRENE.regEx(), e);
      }
      logger.debug("Generated FR SIRENE: {}", retVal);
      return retVal;
    }
  },
  @XmlEnumValue("AT_TIN") AT_TIN("[0-9]{9}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(AT_TIN.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", AT_TIN.regEx(), e);
      }
      logger.debug("Generated AT TIN: {}", retVal);
      return retVal;
    }
  },
  @XmlEnumValue("LI_TIN") LI_TIN("[0-9]{7}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(LI_TIN.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", LI_TIN.regEx(), e);
      }
      logger.debug("Generated LI TIN: {}", retVal);
      return retVal;
    }
  },
  @XmlEnumValue("UY_RUC") UY_RUC("[0-9]{12}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(UY_RUC.regEx());
        // Digits only, so leaving out the upper-casing step changes nothing.
        retVal = generex.random();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", UY_RUC.regEx(), e);
      }
      logger.debug("Generated UY RUC: {}", retVal);
      return retVal;
    }
  },
  @XmlEnumValue("US_TIN1") US_TIN1("[0-9]{9}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(US_TIN1.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", US_TIN1.regEx(), e);
      }
      logger.debug("Generated TIN: {}", retVal);
      return retVal;
    }
  },
  @XmlEnumValue("US_TIN2") US_TIN2("[0-9]{2}-[0-9]{7}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(US_TIN2.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", US_TIN2.regEx(), e);
      }
      logger.debug("Generated TIN: {}", retVal);
      return retVal;
    }
  },
  @XmlEnumValue("US_TIN3") US_TIN3("[0-9]{3}-[0-9]{2}-[0-9]{4}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(US_TIN3.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", US_TIN3.regEx(), e);
      }
      logger.debug("Generated TIN: {}", retVal);
      return retVal;
    }
  },
  /**
   * Four dot-separated groups of six, five, two and three characters, 19 characters with the dots;
   * only the last group is all digits.
   */
  @XmlEnumValue("FATCA_GIIN") FATCA_GIIN("[A-Z0-9]{6}\\.[A-Z0-9]{5}\\.[A-Z]{2}\\.[0-9]{3}") {
    @Override public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(FATCA_GIIN.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating TIN from regex: {}", FATCA_GIIN.regEx(), e);
      }
      logger.debug("Generated US GIN: {}", retVal);
      return retVal;
    }
  },
  /**
   * Unlike the other constants, this one does not generate from its pattern. getStringInstance
   * builds an 11-digit number that passes isAbn, and isValid tests isAbn, isTfn and FATCA_GIIN's
   * pattern instead of this constant's own regex.
   */
  @XmlEnumValue("AU_ABN_TFN_GIIN") AU_ABN_TFN_GIIN(
      "[0-9]{11}|[0-9]{8,9}|[A-Z0-9]{6}\\.[A-Z0-9]{5}\\.[A-Z]{2}\\.[0-9]{3}") {
    @Override public String getStringInstance(String... strings) {
      // Positions 2 to 10 are random. Positions 0 and 1 are solved for afterwards so that the
      // weighted sum checked by isAbn is a multiple of 89.
      int[] digits = new int[11];
      ThreadLocalRandom random = ThreadLocalRandom.current();
      int rest = 0;
      for (int i = 2; i < 11; i++) {
        digits[i] = random.nextInt(10);
        rest += ABN_WEIGHTS[i] * digits[i];
      }
      // v is what must be added to rest to reach the next multiple of 89. Example: rest 100 gives
      // 100 % 89 = 11, so v = 78.
      int v = (89 - (rest % 89)) % 89;
      // Weights 10 and 1 let v split into tens and units. isAbn subtracts 1 from the first digit,
      // so it is stored as tens plus one. With v = 78, digits 0 and 1 become 8 and 8, and the
      // check gives 7*10 + 8 + 100 = 178 = 2*89. Since v is at most 88, the first digit stays
      // between 1 and 9, never 0.
      digits[0] = (v / 10) + 1;
      digits[1] = v % 10;

      StringBuilder retVal = new StringBuilder();
      for (int d : digits) {
        retVal.append(d);
      }
      logger.debug("Generated AU ABN: {}", retVal);
      return retVal.toString();
    }

    @Override public boolean isValid(String s) {
      // FATCA_GIIN.isValid is the inherited whole-string regex match, so a null here falls through
      // all three checks to false.
      return isAbn(s) || isTfn(s) || FATCA_GIIN.isValid(s);
    }
  },

  /**
   * The star allows a zero-length match, so this generator can return an empty string even when no
   * error occurs.
   */
  @XmlEnumValue("DE_TIN") DE_TIN("[a-zA-Z0-9/]*") {
    @Override
    public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(DE_TIN.regEx());
        retVal = generex.random().toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating DE_TIN from regex: {}", DE_TIN.regEx(), e);
      }
      logger.debug("Generated DE_TIN TIN: {}", retVal);
      return retVal;
    }
  },

  @XmlEnumValue("DEFAULT") DEFAULT("[a-zA-Z0-9]*") {
    @Override
    public String getStringInstance(String... strings) {
      String retVal = "";
      try {
        Generex generex = new Generex(DEFAULT.regEx());
        // Generex's random(min, max) limits the generated length, so the result has nine or ten
        // characters.
        retVal = generex.random(9, 10).toUpperCase();
      } catch (Exception e) {
        logger.error("Error generating DocRefId from regex: {}", DEFAULT.regEx(), e);
      }
      logger.debug("Generated Default TIN: {}", retVal);
      return retVal;
    }
  },
  /**
   * The stored pattern is not used for generation. The caller passes the regex as the first
   * argument, and further arguments are ignored.
   */
  @XmlEnumValue("GENERIC") GENERIC("[REGEX]") {
    @Override
    public String getStringInstance(String... strings) {
      String retVal = "";
      // A null or empty argument array skips generation and returns the empty string.
      if (Objects.nonNull(strings) && strings.length > 0) {
        try {
          Generex generex = new Generex(strings[0]);
          // Not upper-cased, so the result keeps whatever case the caller's pattern produces.
          retVal = generex.random();
        } catch (Exception e) {
          logger.error("Error generating DocRefId from regex: {}", strings[0], e);
        }
      }
      logger.debug("Generated GENERIC TIN: {}", retVal);
      return retVal;
    }
  };

  private static final Logger logger = LoggerFactory.getLogger(TinRules.class);

  private String regEx;
  /**
   * Keyed by constant name, which for every constant here equals its XmlEnumValue, so the XML
   * value and the Java name resolve alike.
   */
  private static final Map<String, TinRules> BY_KEY = new HashMap<>();

  static {
    // Static initializers run in textual order after every constant is built, so values() is
    // complete here. Names are unique, so putIfAbsent stores all of them.
    for (TinRules c : TinRules.values()) {
      BY_KEY.putIfAbsent(c.name(), c);
    }
  }

  public abstract String getStringInstance(String... strings);

  /**
   * String.matches needs the whole string to match, not a substring. A null input returns false
   * rather than throwing.
   */
  public boolean isValid(final String s) {
    return Objects.nonNull(s) ? s.matches(regEx()) : false;
  }

  TinRules(String regEx) {
    this.regEx = regEx;
  }

  public String regEx() {
    return regEx;
  }

  public String getRegex() {
    return regEx;
  }

  /**
   * The lookup is exact and case-sensitive against constant names. An unknown or null key throws
   * IllegalArgumentException with the given value as its message.
   */
  public static final TinRules fromValue(String v) {
    TinRules c = BY_KEY.get(v);
    if (c == null) {
      throw new IllegalArgumentException(v);
    }
    return c;
  }

  /**
   * The constant generator relies on indexes 0 and 1 holding 10 and 1.
   */
  static final int[] ABN_WEIGHTS = new int[] { 10, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19 };

  /**
   * The input must be exactly 11 digits with a non-zero first digit. Example: 51824753556 has its
   * first digit reduced to 4, and the weighted sum is 40+1+24+10+28+63+55+39+75+85+114 = 534 =
   * 6*89, so it is accepted.
   */
  public static boolean isAbn(final String s) {
    if (Objects.isNull(s) || s.length() != 11 || !onlyDigits(s) || s.charAt(0) == '0')
      return false;

    int sum = 0;
    for (int i = 0; i < 11; i++) {
      int d = s.charAt(i) - '0';
      if (i == 0)
        d--;
      sum += ABN_WEIGHTS[i] * d;
    }
    return (sum % 89) == 0;
  }

  private static final int[] TFN9_WEIGHTS = new int[] { 1, 4, 3, 7, 5, 8, 6, 9, 10 };
  private static final int[][] TFN8_WEIGHTS = new int[][] { { 1, 4, 3, 7, 5, 8, 6, 9 }, { 10, 7, 8, 4, 6, 3, 5, 1 } };

  public static boolean isTfn(final String s) {
    if (Objects.isNull(s) || !onlyDigits(s))
      return false;

    // Example: 123456782 weighs to 1+8+9+28+25+48+42+72+20 = 253 = 23*11, so it is accepted.
    if (s.length() == 9)
      return (weightedSum(s, TFN9_WEIGHTS) % 11) == 0;
    else if (s.length() == 8) {
      // An 8-digit value is accepted if either weight set gives a multiple of 11. Any other length
      // is rejected.
      for (int[] w : TFN8_WEIGHTS) {
        if ((weightedSum(s, w) % 11) == 0)
          return true;
      }
    }
    return false;
  }

  /**
   * The middle group must be exactly five zeros and the third must be the literal SP; matches()
   * requires the whole string to fit.
   */
  private static final Pattern SPONSOR_GIIN = Pattern.compile("[A-Z0-9]{6}\\.0{5}\\.SP\\.[0-9]{3}");

  public static boolean isSponsorGiin(final String s) {
    return Objects.nonNull(s) && SPONSOR_GIIN.matcher(s).matches();
  }

  private static final int[] Y_TUNNUS_WEIGHTS = new int[] { 7, 9, 10, 5, 8, 4, 2 };

  /**
   * The expected shape is seven digits, a hyphen at index 7, and one check digit. Example: 0737546
   * weighs to 0+63+30+35+40+16+12 = 196, and 196 % 11 = 9, so the check digit must be 11 - 9 = 2.
   */
  public static boolean isFinnishBusinessId(final String s) {
    if (Objects.isNull(s) || s.length() != 9 || s.charAt(7) != '-')
      return false;

    String digits = s.substring(0, 7);
    if (!onlyDigits(digits) || !onlyDigits(s.substring(8)))
      return false;

    int rest = weightedSum(digits, Y_TUNNUS_WEIGHTS) % 11;
    if (rest == 1)
      return false; // Always invalid according to rules

    // A remainder of 0 maps to check digit 0. Any other remainder from 2 to 10 maps to 11 minus
    // it, which is 9 down to 1.
    int check = (rest == 0) ? 0 : 11 - rest;
    return (s.charAt(8) - '0') == check;
  }

  /**
   * An empty string counts as not digits, so every check that uses this rejects "".
   */
  private static boolean onlyDigits(final String s) {
    if (s.isEmpty())
      return false;

    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) < '0' || s.charAt(i) > '9')
        return false;
    }
    return true;
  }

  /**
   * Reads exactly weights.length characters, so s must be at least that long. Every caller checks
   * the length before calling.
   */
  private static int weightedSum(final String s, final int[] weights) {
    int sum = 0;
    for (int i = 0; i < weights.length; i++)
      sum += weights[i] * (s.charAt(i) - '0');
    return sum;
  }
}
