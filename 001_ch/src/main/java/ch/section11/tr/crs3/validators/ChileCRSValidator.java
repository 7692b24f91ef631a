/*
 * Adds Chile's nil-report handling to the shared CRS validator, with CL and USD as the default
 * country and currency. validateManaged walks every body and reporting group to find out whether
 * any account report exists. It adds the single NIL_NOTE message to the errors list when the
 * message is a CRS_703 nil report or carries no account report at all.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.finding.FindingRecorder;

import java.util.List;
import java.util.Objects;

/**
 * Chile CRS validator.
 */

public class ChileCRSValidator extends AbstractBaseCRSValidator {
  
  //-Fields--------------------------------------------------------------------
  
  public static final String NIL_NOTE =
      "Note: Chile: a financial institution without reportable accounts must "
          + "still file the sworn statement DJ 1958 by 30 June (Sections A and B "
          + "completed, Section C left blank; Resolucion Ex. SII N. 94/2024, "
          + "Annex 2, I.2).";
  
  //-Getters-------------------------------------------------------------------
  
  @Override
  public String getName() {
    return "Chile";
  }
  
  @Override
  public CountryCodeType getDefaultCountryCode() {
    return CountryCodeType.CL;
  }
  
  @Override
  public CurrCodeType getDefaultCurrencyCode() {
    return CurrCodeType.USD;
  }
  
  //---------------------------------------------------------------------------
  
  @Override
  protected void validateManaged(final CRSOECD crsDoc,
                                 final boolean checkTIN,
                                 final boolean checkDocRefIDs,
                                 final List<String> errors) {
    
    // A null document produces no note, even though it has no accounts.
    if(Objects.isNull(crsDoc)) {
      return;
    }
    
    // A missing MessageSpec counts as not nil, so only the account scan can trigger the note.
    boolean nil = Objects.nonNull(crsDoc.getMessageSpec())
        && CrsMessageTypeIndicEnumType.CRS_703.equals(
        crsDoc.getMessageSpec().getMessageTypeIndic());
    boolean hasAccount = false;
    
    for(CrsBodyType body : crsDoc.getCrsBody()) {
      
      // Each body, null ones included, gets its own findings scope, and try-with-resources closes
      // it before the next body is entered.
      try(FindingRecorder.Scope findingScope = findings.enter(crsBodyLocation(body))) {
        
        /* a body has accounts if any of its reporting groups holds an AccountReport */
        
        if(Objects.nonNull(body)) {
          
          for(CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
            
            // One non-empty AccountReport list in any group is enough; null groups are skipped and
            // the flag is never reset.
            if(Objects.nonNull(grp) && !grp.getAccountReport().isEmpty()) {
              hasAccount = true;
            }
          }
        }
      }
    }
    
    // The note is added at most once. A CRS_703 message with accounts still gets it, and so does a
    // CRS_701 message whose bodies all have empty account lists or an empty CrsBody list.
    if(nil || !hasAccount) {
      /* no reportable accounts - Chile still requires the sworn statement (DJ 1958) */
      errors.add(NIL_NOTE);
    }
  }
  
  //---------------------------------------------------------------------------
  
}
