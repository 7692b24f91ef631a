package ch.section11.tr.carf;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Definition of alternate valuation method codes
 *
 * <p>Java class for AltValuation_EnumType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class. <br>
 * <pre>
 * &lt;simpleType name="AltValuation_EnumType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="CARF1001"/&gt;
 *     &lt;enumeration value="CARF1002"/&gt;
 *     &lt;enumeration value="CARF1003"/&gt;
 *     &lt;enumeration value="CARF1004"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 */
@XmlType(name = "AltValuation_EnumType")
@XmlEnum
public enum AltValuationEnumType {
  /** Book value */
  @XmlEnumValue("CARF1001")
  CARF_1001("CARF1001", "Book value"),

  /** Third-party value */
  @XmlEnumValue("CARF1002")
  CARF_1002("CARF1002", "Third-party value"),

  /** Recent RCASP valuation */
  @XmlEnumValue("CARF1003")
  CARF_1003("CARF1003", "Recent RCASP valuation"),

  /** Reasonable estimate by RCASP */
  @XmlEnumValue("CARF1004")
  CARF_1004("CARF1004", "Reasonable estimate by RCASP");
  /**
   * value holds the code written to XML, for example "CARF1001". description holds the label that
   * fromDescription matches against.
   */
  private final String value;
  private final String description;

  AltValuationEnumType(String v, String d) {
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
   * The code must match exactly, including case. A null or unknown code throws
   * IllegalArgumentException carrying the input.
   */
  public static AltValuationEnumType fromValue(String v) {
      for (AltValuationEnumType c : AltValuationEnumType.values()) {
          if (c.value.equals(v)) {
              return c;
          }
      }
      throw new IllegalArgumentException(v);
  }

  /**
   * Case and surrounding whitespace are ignored, so " book VALUE " yields CARF_1001. A null or
   * unmatched label throws IllegalArgumentException.
   */
  public static AltValuationEnumType fromDescription(String d) {
      if (Objects.nonNull(d)) {
          d = d.trim();
          for (AltValuationEnumType c : AltValuationEnumType.values()) {
              if (c.description.equalsIgnoreCase(d.trim())) {
                  return c;
              }
          }
      }
      throw new IllegalArgumentException(d);
  }
}
