package ch.section11.tr.carf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Definition of Message Type Indicator codes
 *
 * <p>Java class for CarfMessageTypeIndic_EnumType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class. <br>
 * <pre>
 * &lt;simpleType name="CarfMessageTypeIndic_EnumType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="CARF701"/&gt;
 *     &lt;enumeration value="CARF702"/&gt;
 *     &lt;enumeration value="CARF703"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 */
@XmlType(name = "CarfMessageTypeIndic_EnumType")
@XmlEnum
public enum CarfMessageTypeIndicEnumType {

  /** The message contains new information */
  @XmlEnumValue("CARF701")
  CARF_701("CARF701", "The message contains new information"),

  /** The message contains corrections/deletions for previously sent information */
  @XmlEnumValue("CARF702")
  CARF_702("CARF702", "The message contains corrections/deletions for previously sent information"),

  /** The message advises there is no data to report */
  @XmlEnumValue("CARF703")
  CARF_703("CARF703", "The message advises there is no data to report");

  /**
   * value is the XML code, for example "CARF701". description is the schema label.
   */
  private final String value;
  private final String description;

  CarfMessageTypeIndicEnumType(String v, String d) {
    value = v;
    description = d;
  }

  /**
   * The code must match exactly and case-sensitively. A null or unknown code throws
   * IllegalArgumentException carrying the input.
   */
  public static CarfMessageTypeIndicEnumType fromValue(String v) {
    for (CarfMessageTypeIndicEnumType c : CarfMessageTypeIndicEnumType.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

  /**
   * Returns the XML code rather than name(), so CARF_702 yields "CARF702".
   */
  public String value() {
    return value;
  }

  public String description() {
    return description;
  }
}
