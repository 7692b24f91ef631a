package ch.section11.tr.fatca;

import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Contains country &amp; currency codes not available in FATCA XML Schema 2.0.
 */
public final class FatcaVersionCodes {

  /**
   * Private constructor
   */
  private FatcaVersionCodes() {
  }

  /**
   * Codes the 2.0 schema rejects. The sets preserve declaration order and throw on modification.
   */
  public static final Set<String> COUNTRY_CODES_NOT_IN_2_0 = Collections
      .unmodifiableSet(new LinkedHashSet<>(Arrays.asList("XX")));

  public static final Set<String> CURRENCY_CODES_NOT_IN_2_0 = Collections.unmodifiableSet(
      new LinkedHashSet<>(Arrays.asList("BYN", "MRU", "STN", "UYW", "VED", "VES")));

  /**
   * @param value The value to be checked
   * @return The kind eg "Currency code" if value not accepted by xsd version 2.0
   */
  public static String kindNotIn2_0(Enum<?> value) {
    if (value instanceof CountryCodeType) {
      return COUNTRY_CODES_NOT_IN_2_0.contains(((CountryCodeType) value).value()) ? "Country code"
          : null;
    }
    // Null and enum types other than these two yield null, meaning accepted.
    if ((Object) value instanceof CurrCodeType) {
      return CURRENCY_CODES_NOT_IN_2_0.contains(((CurrCodeType) (Object) value).value()) ? "Currency code"
          : null;
    }
    return null;
  }

  public static boolean isVersion2_0(String version){
    // Null is false, and surrounding whitespace is ignored: " 2.0 " matches but "2.00" does not.
    return Objects.nonNull(version) && "2.0".equals(version.trim());
  }
}
