/*
 * Holds one information package: paths to its SEI XML, FATCA XML and PDF, their parsed objects,
 * the dossier sequence and update numbers, zip entry names and account details. JAXB maps it to
 * and from an SEI_INFORMATION_PACKAGE XML element through its fields. The number setters enforce
 * ranges, and the AsString getters pad those numbers with leading zeros to widths of six and two
 * digits.
 */
package ch.section11.sei;

import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.sei.FatcaEditedInformationMetaDataType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access makes JAXB read and write the private fields directly without calling the setters,
 * so unmarshalled sequenceNo and updateNo values are not range-checked; propOrder fixes the child
 * element order and must name every mapped field by its Java name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"fatcaOECDType", "fatcaXML", "seiXMLType", "seiXML", "isUpdate", "pdfDoc",
    "sequenceNo", "updateNo", "fileName", "seiZIPName", "fatcaZIPName", "pdfZIPName", "folderSize",
    "accountHolder", "buID", "info"})
@XmlRootElement(name = "SEI_INFORMATION_PACKAGE")
public class InformationPackage {
  
  // Upper bound for setSequenceNo; it has six digits, the width used by getSequenceNoAsString.
  public static final int MAX_SEQUENTIAL_DOSSIER_NUMBER = 899999;
  // Upper bound for setUpdateNo; it has two digits, the width used by getUpdateNoAsString.
  public static final int MAX_SEQUENTIAL_UPDATE_NUMBER = 99;
  
  @XmlElement(name = "FATCA_PATH")
  private String fatcaXML = "";
  
  @XmlElement(name = "FATCA_REPORT")
  private FATCAOECD fatcaOECDType = null;
  
  @XmlElement(name = "SEIXML_PATH")
  private String seiXML = "";
  
  
  @XmlElement(name = "SEI_XML_TYPE")
  private FatcaEditedInformationMetaDataType seiXMLType = null;
  
  // toUserFriendlyString shows updateNo only when this flag is true.
  @XmlElement(name = "UPDATE")
  private boolean isUpdate = false;
  
  @XmlElement(name = "PDF_PATH")
  private String pdfDoc = "";
  
  // Integer.MIN_VALUE marks "not set"; the setters accept it as the one value outside their range,
  // so a number can be reset to it.
  @XmlElement
  private int sequenceNo = Integer.MIN_VALUE;

  @XmlElement
  private int updateNo = Integer.MIN_VALUE;
  
  @XmlElement
  private String fileName = "";
  
  @XmlElement
  private String seiZIPName = "";
  
  @XmlElement
  private String fatcaZIPName = "";
  
  @XmlElement
  private String pdfZIPName = "";
  
  @XmlElement
  private long folderSize = 0;
  
  @XmlElement
  private String accountHolder = "";
  
  @XmlElement
  private String buID = "";
  
  @XmlElement
  private String info = "";
  
  public FatcaEditedInformationMetaDataType getSeiXMLType() {
    return seiXMLType;
  }

  public void setSeiXMLType(FatcaEditedInformationMetaDataType seiXMLType) {
    this.seiXMLType = seiXMLType;
  }
  
  
  public FATCAOECD getFatcaOECDType() {
    return fatcaOECDType;
  }

  public void setFatcaOECDType(FATCAOECD fatcaOECDType) {
    this.fatcaOECDType = fatcaOECDType;
  }

  public String getSeiZIPName() {
    return seiZIPName;
  }
  
  public void setSeiZIPName(String seiZIPName) {
    this.seiZIPName = seiZIPName;
  }

  public String getFatcaZIPName() {
    return fatcaZIPName;
  }

  public void setFatcaZIPName(String fatcaZIPName) {
    this.fatcaZIPName = fatcaZIPName;
  }

  public String getPdfZIPName() {
    return pdfZIPName;
  }
  
  public void setPdfZIPName(String pdfZIPName) {
    this.pdfZIPName = pdfZIPName;
  }
  
  public String getFileName() {
    return fileName;
  }
  
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
  
  public String getAccountHolder() {
    return accountHolder;
  }
  
  public void setAccountHolder(String accountHolder) {
    this.accountHolder = accountHolder;
  }
  
  public String getBuID() {
    return buID;
  }
  
  public void setBuID(String buID) {
    this.buID = buID;
  }
  
  public boolean isUpdate() {
    return isUpdate;
  }
  
  public void setUpdate(boolean update) {
    isUpdate = update;
  }
  
  public String getSeiXML() {
    return seiXML;
  }
  
  public void setSeiXML(String seiXML) {
    this.seiXML = seiXML;
  }
  
  public String getFatcaXML() {
    return fatcaXML;
  }
  
  public void setFatcaXML(String fatcaXML) {
    this.fatcaXML = fatcaXML;
  }
  
  public String getPdfDoc() {
    return pdfDoc;
  }
  
  public void setPdfDoc(String pdfDoc) {
    this.pdfDoc = pdfDoc;
  }
  
  public int getSequenceNo() {
    return sequenceNo;
  }

  public int getUpdateNo() {
    return updateNo;
  }

  public String getInfo() {
    return info;
  }
  
  public void setInfo(String info) {
    this.info = info;
  }
  
  @Override
  public String toString() {
    return "InformationPackage{" +
        "fatcaXML='" + fatcaXML + '\'' +
        ", fatcaOECDType=" + fatcaOECDType +
        ", seiXML='" + seiXML + '\'' +
        ", seiXMLType=" + seiXMLType +
        ", isUpdate=" + isUpdate +
        ", pdfDoc='" + pdfDoc + '\'' +
        ", sequenceNo=" + sequenceNo +
        ", updateNo=" + updateNo +
        ", fileName='" + fileName + '\'' +
        ", seiZIPName='" + seiZIPName + '\'' +
        ", fatcaZIPName='" + fatcaZIPName + '\'' +
        ", pdfZIPName='" + pdfZIPName + '\'' +
        ", folderSize=" + folderSize +
        ", accountHolder='" + accountHolder + '\'' +
        ", buID='" + buID + '\'' +
        ", info='" + info + '\'' +
        '}';
  }

  // The update line appears only for update packages, e.g. sequence 42 with update 3 adds a second
  // line "Update No=3".
  public String toUserFriendlyString() {
    return "Dosier Sequence No=" + sequenceNo +
        (isUpdate ? "\nUpdate No=" + updateNo : "") +
        "\nsSEI XML=" + seiXML +
        "\nFATCA XML=" + fatcaXML +
        "\nPDF Doc=" + pdfDoc;
  }
  
  // Accepts 1 through 899999 or Integer.MIN_VALUE; 0, other negatives and 900000 throw
  // IllegalArgumentException and leave the field unchanged.
  public void setSequenceNo(int seqNum) {
    if (seqNum > MAX_SEQUENTIAL_DOSSIER_NUMBER || (seqNum < 1 && seqNum != Integer.MIN_VALUE)) {
      throw new IllegalArgumentException(seqNum + " <1 or > defined max value of " + MAX_SEQUENTIAL_DOSSIER_NUMBER);
    }
    this.sequenceNo = seqNum;
  }

  // Same rule with the range 1 through 99, so 0 or 100 throws.
  public void setUpdateNo(int updNum) {
    if (updNum > MAX_SEQUENTIAL_UPDATE_NUMBER || (updNum < 1 && updNum != Integer.MIN_VALUE)) {
      throw new IllegalArgumentException(updNum + " <1 or > defined max value of " + MAX_SEQUENTIAL_UPDATE_NUMBER);
    }
    this.updateNo = updNum;
  }
  
  // Pads to six digits, e.g. 42 becomes "000042"; an unset value yields "-2147483648", because no
  // zeros are added to a string already longer than six.
  public String getSequenceNoAsString() {
    return getIntegerAsStringWithLeadingZeros(getSequenceNo(),6);
  }

  // Two digits, e.g. 7 becomes "07" and 99 stays "99".
  public String getUpdateNoAsString() {
    return getIntegerAsStringWithLeadingZeros(getUpdateNo(),2);
  }

  // Prepends as many zeros as the width minus the digit count; when that difference is zero or
  // negative nothing is added. A negative value keeps its minus sign after the zeros, e.g. -5 at
  // width 6 gives "0000-5".
  private String getIntegerAsStringWithLeadingZeros(int intVal, int expectedStringLength) {
    String intValAsString = Integer.toString(intVal);
    int currentLength = intValAsString.length();
    String retVal = makeZeros(expectedStringLength-currentLength);
    return retVal + intValAsString;
  }
  
  // Zero or negative counts return an empty string, since the loop body never runs.
  private String makeZeros(int zeros) {
    String retVal = "";
    for (int i = 0; i < zeros; i++) {
      retVal += "0";
    }
    return retVal;
  }
}
