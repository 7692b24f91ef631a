package ch.section11.tr.carf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Additional CRS specific codes for CRS Controlling Person Type to supplement OECD CTS codes.
 *
 * <p>Java class for CarfCtrlgPersonType_EnumType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class. <br>
 * <pre>
 * &lt;simpleType name="CarfCtrlgPersonType_EnumType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="CARF801"/&gt;
 *     &lt;enumeration value="CARF802"/&gt;
 *     &lt;enumeration value="CARF803"/&gt;
 *     &lt;enumeration value="CARF804"/&gt;
 *     &lt;enumeration value="CARF805"/&gt;
 *     &lt;enumeration value="CARF806"/&gt;
 *     &lt;enumeration value="CARF807"/&gt;
 *     &lt;enumeration value="CARF808"/&gt;
 *     &lt;enumeration value="CARF809"/&gt;
 *     &lt;enumeration value="CARF810"/&gt;
 *     &lt;enumeration value="CARF811"/&gt;
 *     &lt;enumeration value="CARF812"/&gt;
 *     &lt;enumeration value="CARF813"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 */
@XmlType(name = "CarfCtrlgPersonType_EnumType")
@XmlEnum
public enum CarfCtrlgPersonTypeEnumType {

  /**
   * CP of legal person - ownership
   */
  @XmlEnumValue("CARF801")
  CARF_801("CARF801", "CP of legal person - ownership"),

  /**
   * CP of legal person - other means
   */
  @XmlEnumValue("CARF802")
  CARF_802("CARF802", "CP of legal person - other means"),

  /**
   * CP of legal person - senior managing official
   */
  @XmlEnumValue("CARF803")
  CARF_803("CARF803", "CP of legal person - senior managing official"),

  /**
   * CP of legal arrangement - trust - settlor
   */
  @XmlEnumValue("CARF804")
  CARF_804("CARF804", "CP of legal arrangement - trust - settlor"),

  /**
   * CP of legal arrangement - trust - trustee
   */
  @XmlEnumValue("CARF805")
  CARF_805("CARF805", "CP of legal arrangement - trust - trustee"),

  /**
   * CP of legal arrangement - trust - protector
   */
  @XmlEnumValue("CARF806")
  CARF_806("CARF806", "CP of legal arrangement - trust - protector"),

  /**
   * CP of legal arrangement - trust - beneficiary
   */
  @XmlEnumValue("CARF807")
  CARF_807("CARF807", "CP of legal arrangement - trust - beneficiary"),

  /**
   * CP of legal arrangement - trust - other
   */
  @XmlEnumValue("CARF808")
  CARF_808("CARF808", "CP of legal arrangement - trust - other"),

  /**
   * CP of legal arrangement - other - settlor-equivalent
   */
  @XmlEnumValue("CARF809")
  CARF_809("CARF809", "CP of legal arrangement - other - settlor-equivalent"),

  /**
   * CP of legal arrangement - other - trustee-equivalent
   */
  @XmlEnumValue("CARF810")
  CARF_810("CARF810", "CP of legal arrangement - other - trustee-equivalent"),

  /**
   * CP of legal arrangement - other - protector-equivalent
   */
  @XmlEnumValue("CARF811")
  CARF_811("CARF811", "CP of legal arrangement - other - protector-equivalent"),

  /**
   * CP of legal arrangement - other - beneficiary-equivalent
   */
  @XmlEnumValue("CARF812")
  CARF_812("CARF812", "CP of legal arrangement - other - beneficiary-equivalent"),

  /**
   * CP of legal arrangement - other - other-equivalent
   */
  @XmlEnumValue("CARF813")
  CARF_813("CARF813", "CP of legal arrangement - other - other-equivalent");
  /**
   * value is the code written to XML. description is the label from the schema documentation and
   * is not used in marshalling.
   */
  private final String value;
  private final String description;

  CarfCtrlgPersonTypeEnumType(String v, String d) {
      this.value = v;
      this.description = d;
  }

  /**
   * Returns the XML code, which differs from name() by the underscore. For example,
   * CARF_801.value() is "CARF801", while name() is "CARF_801".
   */
  public String value() {
      return value;
  }

  /**
   * Human-readable label only, for example "CP of legal person - ownership" for CARF_801.
   */
  public String description() {
      return description;
  }

  /**
   * Only the code is accepted here, and it must match exactly. "carf801", " CARF801" and null all
   * throw IllegalArgumentException carrying the input. The lookup scans all thirteen constants in
   * declaration order.
   */
  public static CarfCtrlgPersonTypeEnumType fromValue(String v) {
      for (CarfCtrlgPersonTypeEnumType c : CarfCtrlgPersonTypeEnumType.values()) {
          if (c.value.equals(v)) {
              return c;
          }
      }
      throw new IllegalArgumentException(v);
  }
}
