package ch.section11.tr.carf;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Definition of Exchange type codes
 *
 * <p>Java class for ExchangeType_EnumType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class. <br>
 * <pre>
 * &lt;simpleType name="ExchangeType_EnumType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="CARF401"/&gt;
 *     &lt;enumeration value="CARF402"/&gt;
 *     &lt;enumeration value="CARF403"/&gt;
 *     &lt;enumeration value="CARF404"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 */
@XmlType(name = "ExchangeType_EnumType")
@XmlEnum
public enum ExchangeTypeEnumType {
  /** Staking */
  @XmlEnumValue("CARF401")
  CARF_401("CARF401", "Staking"),

  /** Crypto Loan */
  @XmlEnumValue("CARF402")
  CARF_402("CARF402", "Crypto Loan"),

  /** Wrapping */
  @XmlEnumValue("CARF403")
  CARF_403("CARF403", "Wrapping"),

  /** Collateral */
  @XmlEnumValue("CARF404")
  CARF_404("CARF404", "Collateral");
  /**
   * value is the XML code, for example "CARF401". description is the label matched by
   * fromDescription.
   */
  private final String value;
  private final String description;

  ExchangeTypeEnumType(String v, String d) {
      this.value = v;
      this.description = d;
  }

  public String value() {
      return value;
  }

  public String description() {
      return description;
  }

  /**
   * The code must match exactly and case-sensitively. A null or unknown code throws
   * IllegalArgumentException.
   */
  public static ExchangeTypeEnumType fromValue(String v) {
      for (ExchangeTypeEnumType c : ExchangeTypeEnumType.values()) {
          if (c.value.equals(v)) {
              return c;
          }
      }
      throw new IllegalArgumentException(v);
  }

  /**
   * Case and outer whitespace are ignored, so " crypto loan" yields CARF_402. A null or unmatched
   * label throws IllegalArgumentException.
   */
  public static ExchangeTypeEnumType fromDescription(String d) {
      if (Objects.nonNull(d)) {
          d = d.trim();
          for (ExchangeTypeEnumType c : ExchangeTypeEnumType.values()) {
              if (c.description.equalsIgnoreCase(d.trim())) {
                  return c;
              }
          }
      }
      throw new IllegalArgumentException(d);
  }
}
