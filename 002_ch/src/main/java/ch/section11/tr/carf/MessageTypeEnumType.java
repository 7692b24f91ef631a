package ch.section11.tr.carf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Definition of Message Type codes
 *
 * <p>Java class for MessageType_EnumType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class. <br>
 * <pre>
 * &lt;simpleType name="MessageType_EnumType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="CARF"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 */
@XmlType(name = "MessageType_EnumType")
@XmlEnum
public enum MessageTypeEnumType {
  /** CARF general message transporting CARF xml data */
  CARF;

  /**
   * There is no XmlEnumValue, so the XML code is the constant name itself, "CARF".
   */
  public String value() {
    return name();
  }

  /**
   * Uses Enum.valueOf, unlike the other code lookups. An unknown code throws
   * IllegalArgumentException, and null throws NullPointerException.
   */
  public static MessageTypeEnumType fromValue(String v) {
    return valueOf(v);
  }
}
