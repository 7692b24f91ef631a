/*
 * Turns validation and processing messages into display records holding optional dossier, account,
 * person and document identifiers plus the message text. Static create overloads leave missing
 * identifiers as empty Optionals, and the single-string overload first tries to read the text as a
 * JSON ValidationIssue to extract the dossier, issue type and position. The getters supply display
 * fallbacks such as "N/A" or an alternate identifier.
 */
package ch.section11.sei;

import ch.section11.tr.xml.ValidationIssue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SEIError {
  private static final Logger logger = LoggerFactory.getLogger(SEIError.class);
  public static final String DOSSIER   = "%DOSSIER%";
  public static final String ACCOUNT_ID = "%ACCOUNTID%";
  public static final String PERSON_ID = "%PERSONID%";
  public static final String DOC_ID = "%DOCID%";
  public static final String DOC_PATH = "%DOCPATH%";

  private Optional<String> dossierNo;
  private Optional<String> accountID;
  private Optional<String> accountNo;
  private Optional<String> personID;
  private Optional<String> personSpecificID;
  private Optional<String> docID;
  private Optional<String> docPath;
  private Optional<String> errorText;
  private String errorMessageTemplate = "";

  /**
   * Drops the first 19 characters of dossier numbers longer than 19, e.g. a 25-character value
   * shows its last 6; shorter values and "N/A" pass unchanged.
   */
  public String getDossierNoForGUI() {
    String d = dossierNo.orElse("N/A");
    return d.length() > 19 ? d.substring(19) : d;
  }

  public String getDossierNoForExcel() {
    return dossierNo.orElse("N/A");
  }

  /**
   * Prefers accountID, falls back to accountNo, then to an empty string.
   */
  public String getAccountIDForGUI() {
    return accountID.orElse(accountNo.orElse(""));
  }

  public String getPersonIDForGUI() {
    return personID.orElse(personSpecificID.orElse(""));
  }

  public String getMesssageForGUI() {
    return errorText.orElse("No further information available");
  }

  public String getMesssageForClip() {
    return  errorText.orElse("No further information available");
  }
  
  /**
   * Every Optional starts empty, so the getters never dereference null.
   */
  public SEIError() {
    super();
    this.dossierNo = Optional.empty();
    this.accountID = Optional.empty();
    this.accountNo = Optional.empty();
    this.personID = Optional.empty();
    this.personSpecificID = Optional.empty();
    this.docID = Optional.empty();
    this.docPath = Optional.empty();
    this.errorText = Optional.empty();
  }

  /**
   * Takes the 11 characters preceding the last four, e.g. positions 15 through 25 of a
   * 30-character name; null names and names of 20 characters or fewer give an empty string.
   */
  private static String getDossierFromFileName(String fileName) {
    if (fileName != null && fileName.length() > 20) {
      return fileName.substring(fileName.length() - 15, fileName.length() - 4);
    }
    return "";
  }

  /**
   * Only texts containing "ValidationIssue" are parsed; on success the issue type goes into
   * accountID and the line and column into persSpecificID for display, and a parse failure falls
   * back to the raw text.
   */
  static public SEIError create(String errorText) {
    // check, if this can be a JSON-serialized ValidationIssue
    if (errorText.contains("ValidationIssue")) {
      ObjectMapper mapper = new ObjectMapper();
      try {
        ValidationIssue issue = mapper.readValue(errorText, ValidationIssue.class);
        return create(getDossierFromFileName(issue.getFileName()), null, issue.getType().name(),
            "Line: " + issue.getLine() + " Col: " + Integer.toString(issue.getColumn()), null, issue.getMessage());
      } catch (IOException e) {
        logger.warn("Validation issue cannot be read, the raw text is shown instead", e);
      }
    }
    return create(null, null, null, null, null, errorText);
  }
  
  static public SEIError create(String dossierNo, String errorText) {
    return create(dossierNo, null, null, null, null, errorText);
  }

  /**
   * One record per message, all sharing dossierNo, in list order.
   */
  static public List<SEIError> create(String dossierNo, List<String> errors) {
    List<SEIError> seiErrorList = new ArrayList<>();
    for (String s : errors) {
      seiErrorList.add(create(dossierNo, null, null, null, null, s));
    }
    return seiErrorList;
  }
  
  /**
   * Argument order matters: accountNo comes before accountID here and in the longer overloads.
   */
  static public SEIError create(String dossierNo, String accountNo, String accountID, String errorText) {
    return create(dossierNo, accountNo, accountID, null,null, errorText);
  }
 
  static public SEIError create(String dossierNo, String accountNo, String accountID,String persSpecificID,String persSEIID, String errorText) {
    return create(dossierNo,accountNo,accountID, persSpecificID,persSEIID,null,null,errorText);
  }

  /**
   * persSEIID fills personID and persSpecificID fills personSpecificID, which getPersonIDForGUI
   * uses only as a fallback.
   */
  static public SEIError create(String dossierNo, String accountNo, String accountID,String persSpecificID,String persSEIID,String docID,String docPath, String errorText) {
    SEIError retVal = new SEIError();
    retVal.dossierNo = Optional.ofNullable(dossierNo);
    retVal.accountID = Optional.ofNullable(accountID);
    retVal.accountNo = Optional.ofNullable(accountNo);
    retVal.personID = Optional.ofNullable(persSEIID);
    retVal.personSpecificID = Optional.ofNullable(persSpecificID);
    retVal.errorText = Optional.ofNullable(errorText);
    retVal.docID = Optional.ofNullable(docID);
    retVal.docPath = Optional.ofNullable(docPath);
    return retVal;
  }

  
}
