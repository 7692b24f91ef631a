package ch.section11.tr.carf;

import java.util.Objects;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Definition of CA Reporting Nexus codes
 *
 * <p>Java class for Nexus_EnumType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class. <br>
 * <pre>
 * &lt;simpleType name="Nexus_EnumType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="CARF901"/&gt;
 *     &lt;enumeration value="CARF902"/&gt;
 *     &lt;enumeration value="CARF903"/&gt;
 *     &lt;enumeration value="CARF904"/&gt;
 *     &lt;enumeration value="CARF905"/&gt;
 *     &lt;enumeration value="CARF906"/&gt;
 *     &lt;enumeration value="CARF907"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 */
@XmlType(name = "Nexus_EnumType")
@XmlEnum
public enum NexusEnumType {

  /** Tax Residence */
  @XmlEnumValue("CARF901")
  CARF_901("CARF901", "Tax Residence"),

  /** Incorporation */
  @XmlEnumValue("CARF902")
  CARF_902("CARF902", "Incorporation"),

  /** Management */
  @XmlEnumValue("CARF903")
  CARF_903("CARF903", "Management"),

  /** Place of Business */
  @XmlEnumValue("CARF904")
  CARF_904("CARF904", "Place of Business"),

  /** Branch */
  @XmlEnumValue("CARF905")
  CARF_905("CARF905", "Branch"),

  /** Authorisation */
  @XmlEnumValue("CARF906")
  CARF_906("CARF906", "Authorisation"),

  /** Remote Services */
  @XmlEnumValue("CARF907")
  CARF_907("CARF907", "Remote Services");
  /**
   * value is the XML code, for example "CARF904". description is the label matched by
   * fromDescription.
   */
  private final String value;
  private final String description;

  NexusEnumType(String v, String d) {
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
   * IllegalArgumentException carrying the input.
   */
  public static NexusEnumType fromValue(String v) {
      for (NexusEnumType c : NexusEnumType.values()) {
          if (c.value.equals(v)) {
              return c;
          }
      }
      throw new IllegalArgumentException(v);
  }

  /**
   * Case and outer whitespace are ignored, so "place of business " yields CARF_904. A null or
   * unmatched label throws IllegalArgumentException.
   */
  public static NexusEnumType fromDescription(String d) {
      if (Objects.nonNull(d)) {
          d = d.trim();
          for (NexusEnumType c : NexusEnumType.values()) {
              if (c.description.equalsIgnoreCase(d.trim())) {
                  return c;
              }
          }
      }
      throw new IllegalArgumentException(d);
  }
}
