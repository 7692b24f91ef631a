/*
 * Mutable carrier of the inputs a reference-ID generator reads: sending and receiving country
 * codes, FI identification numbers, reporting year, message ref ID, account number, running
 * numbers, prefix and the report item being processed. Factory methods fix the reference type, and
 * the copying variants seed an FI or AR context from an existing one so shared values carry over.
 * String fields come back as Optionals, so unset values show as empty rather than null, and
 * generators check presence before calling get().
 */
package ch.section11.tr.carf.refid;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.model.ReportItem;

import java.util.Optional;

public class ReferenceIDContext {

  private String sendingFiIN = null;
  private String accountNumber = null;
  private String reportingFiIN = null;
  private String sendingCountryCode = null;
  private String receivingCountryCode = null;
  private String reportingYear = null;
  private String msgRefID = null;
  private RefType refType = null;
  /**
   * Running numbers default to zero when never set.
   */
  private int runningNumber=0;
  private int secondRunningNumber=0;
  private String prefix = null;
  private String countrySpecificPart = null;

  /**
   * Item being processed; generators pass it to the error bus with warnings so they can be tied to
   * it.
   */
  private ReportItem currentItem=null;

  /**
   * Builds an AR context that copies the base context's values; the base must not be null, as its
   * fields are read directly.
   */
  public static ReferenceIDContext createForAR(ReferenceIDContext baseContext) {

    ReferenceIDContext retVal = new ReferenceIDContext();
    retVal.setRefType(RefType.AR);
    setBaseContextData(baseContext, retVal);
    return retVal;
  }

  public static ReferenceIDContext createForFI(ReferenceIDContext baseContext) {
    ReferenceIDContext retVal = new ReferenceIDContext();
    retVal.setRefType(RefType.FI);
    setBaseContextData(baseContext, retVal);
    return retVal;
  }

  /**
   * Copies every field except refType, which the caller sets, and currentItem, which stays null in
   * the new context; strings are shared references, and the trimming setters trim them again.
   */
  private static void setBaseContextData(ReferenceIDContext baseContext, ReferenceIDContext retVal) {
    retVal.setReceivingCountryCode(baseContext.receivingCountryCode);
    retVal.setSendingCountryCode(baseContext.sendingCountryCode);
    retVal.setReportingYear(baseContext.reportingYear);
    retVal.setSendingFiIN(baseContext.sendingFiIN);
    retVal.setMsgRefID(baseContext.msgRefID);
    retVal.setReportingFiIN(baseContext.reportingFiIN);
    retVal.setAccountNumber(baseContext.accountNumber);
    retVal.setCountrySpecificPart(baseContext.countrySpecificPart);
    retVal.setRunningNumber(baseContext.runningNumber);
    retVal.setPrefix(baseContext.prefix);
    retVal.setSecondRunningNumber(baseContext.secondRunningNumber);
  }

  /**
   * Creates an empty AR context: all values start unset and running numbers at zero.
   */
  public static ReferenceIDContext createForAR() {
    ReferenceIDContext retVal = new ReferenceIDContext();
    retVal.setRefType(RefType.AR);
    return retVal;
  }


  public static ReferenceIDContext createForFI() {
    ReferenceIDContext retVal = new ReferenceIDContext();
    retVal.setRefType(RefType.FI);
    return retVal;
  }

  public static ReferenceIDContext createForMsgRef() {
    ReferenceIDContext retVal = new ReferenceIDContext();
    retVal.setRefType(RefType.MSG);
    return retVal;
  }

  public Optional<ReportItem> getCurrentItem() {
    return Optional.ofNullable(currentItem);
  }

  public void setCurrentItem(ReportItem currentItem) {
    this.currentItem = currentItem;
  }

  public Optional<String> getMsgRefID() {
    return Optional.ofNullable(msgRefID);
  }

  public void setMsgRefID(String msgRefID) {
    this.msgRefID = msgRefID;
  }

  public Optional<String> getReceivingCountryCode() {
    return Optional.ofNullable(receivingCountryCode);
  }

  public void setReceivingCountryCode(String receivingCountryCode) {
    this.receivingCountryCode = receivingCountryCode;
  }

  /**
   * Stores the code's value() string; a null type clears the field.
   */
  public void setReceivingCountryCode(CountryCodeType receivingCountryCodeType) {
    if (receivingCountryCodeType != null) {
      setReceivingCountryCode(receivingCountryCodeType.value());
    } else {
      // The cast picks the String overload, since a bare null would be ambiguous between the two
      // setters.
      setReceivingCountryCode((String) null);
    }

  }


  public Optional<String> getReportingYear() {
    return Optional.ofNullable(reportingYear);
  }

  /**
   * Strips surrounding whitespace so year extraction and ID building see clean text; only this,
   * the account number and the sending FI IN setters trim.
   */
  public void setReportingYear(String reportingYear) {
    if (reportingYear != null) {
      this.reportingYear = reportingYear.trim();
    } else {
      this.reportingYear = null;
    }
  }

  public int getSecondRunningNumber() {
    return secondRunningNumber;
  }

  public void setSecondRunningNumber(int secondRunningNumber) {
    this.secondRunningNumber = secondRunningNumber;
  }

  public Optional<String> getAccountNumber() {
    return Optional.ofNullable(accountNumber);
  }

  public void setAccountNumber(String accountNumber) {
    if (accountNumber != null) {
      this.accountNumber = accountNumber.trim();
    } else {
      this.accountNumber = null;
    }
  }

  public int getRunningNumber() {
    return runningNumber;
  }

  public void setRunningNumber(int runningNumber) {
    this.runningNumber = runningNumber;
  }

  public Optional<String> getSendingFiIN() {
    return Optional.ofNullable(sendingFiIN);
  }

  public void setSendingFiIN(String sendingFiIN) {
    if (sendingFiIN != null) {
      this.sendingFiIN = sendingFiIN.trim();
    } else {
      this.sendingFiIN = null;
    }
  }

  public Optional<String> getReportingFiIN() {
    return Optional.ofNullable(reportingFiIN);
  }

  /**
   * Stored untrimmed, unlike the sending FI IN.
   */
  public void setReportingFiIN(String reportingFiIN) {
    this.reportingFiIN = reportingFiIN;
  }

  public Optional<String> getSendingCountryCode() {
    return Optional.ofNullable(sendingCountryCode);
  }

  public void setSendingCountryCode(String sendingCountryCode) {
    this.sendingCountryCode = sendingCountryCode;
  }

  public void setSendingCountryCode(CountryCodeType sendingCountryCodeType) {
    if (sendingCountryCodeType != null) {
      setSendingCountryCode(sendingCountryCodeType.value());
    } else {
      setSendingCountryCode((String) null);
    }
  }

  /**
   * Empty when the context was built with the plain constructor rather than a factory, so
   * generators then fail their precondition check.
   */
  public Optional<RefType> getRefType() {
    return Optional.ofNullable(refType);
  }

  public void setRefType(RefType refType) {
    this.refType = refType;
  }

  public Optional<String> getPrefix() {
    return Optional.ofNullable(prefix);
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public Optional<String> getCountrySpecificPart() {
    return Optional.ofNullable(countrySpecificPart);
  }

  public void setCountrySpecificPart(String countrySpecificPart) {
    this.countrySpecificPart = countrySpecificPart;
  }

}
