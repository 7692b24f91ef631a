/*
 * Immutable map key for reconciliation figures that wraps a CountryCodeType, with the shared MULTI
 * instance standing for a null code. Both factories turn null, blank or unrecognised input into
 * MULTI. equals, hashCode and compareTo all treat the null code as one distinct value.
 */
package ch.section11.stream;

import ch.section11.tr.crs.CountryCodeType;

import java.util.Objects;

public final class ReconKey implements Comparable<ReconKey> {

  public static final ReconKey MULTI = new ReconKey(null);

  private final CountryCodeType countryCode;

  private ReconKey(final CountryCodeType countryCode) {
    this.countryCode = countryCode;
  }

  public static ReconKey of(final CountryCodeType countryCode) {
    return Objects.isNull(countryCode) ? MULTI : new ReconKey(countryCode);
  }

  /**
   * Blank or unknown ISO codes yield {@link #MULTI}.
   */
  public static ReconKey of(final String isoCode) {
    if ((Objects.isNull(isoCode)) || (isoCode.trim().isEmpty()))  {
      return MULTI;
    }
    try {
      // Only the trimmed text is matched, so " XX " is looked up as "XX"; if valueOf rejects it,
      // the catch returns MULTI instead of throwing.
      return new ReconKey(CountryCodeType.valueOf(isoCode.trim()));
    } catch (IllegalArgumentException ex) {
      return MULTI;
    }
  }

  public boolean isMulti() {
    return Objects.isNull(countryCode);
  }

  /**
   * <code>null</code> for {@link #MULTI}.
   */
  public CountryCodeType getCountryCode() {
    return countryCode;
  }

  public String value() {
    return isMulti() ? "MULTI" : countryCode.value();
  }

  @Override
  public int compareTo(final ReconKey other) {
    if (isMulti()) {
      // MULTI sorts after every country key and ties only with another MULTI.
      return other.isMulti() ? 0 : 1;
    } else if (other.isMulti()) {
      return -1;
    } else {
      return countryCode.compareTo(other.countryCode);
    }
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ReconKey)) {
      return false;
    }
    // == compares references, so two MULTI keys match through their shared null code.
    return countryCode == ((ReconKey) o).countryCode;
  }

  @Override
  public int hashCode() {
    return Objects.isNull(countryCode) ? 0 : countryCode.hashCode();
  }

  @Override
  public String toString() {
    return value();
  }

}
