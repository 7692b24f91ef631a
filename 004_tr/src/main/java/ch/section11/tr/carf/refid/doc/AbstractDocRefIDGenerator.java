/*
 * Template for document-reference-ID generators covering the FI and AR kinds. apply checks the
 * shared precondition, dispatches on the context's type to a guarded builder, and on a failed
 * check reports to the error bus and returns an empty string. test first lets the subclass set its
 * FI and AR regexes from the context via preTest, then full-matches the candidate against the
 * regex for the context's type.
 */
package ch.section11.tr.carf.refid.doc;

import ch.section11.tr.carf.refid.BaseRefIDGenerator;
import ch.section11.tr.carf.refid.RefType;
import ch.section11.tr.carf.refid.ReferenceIDContext;
import ch.section11.tr.error.ErrorLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractDocRefIDGenerator extends BaseRefIDGenerator implements DocRefIDGenerator {

  private static final Logger logger = LogManager.getLogger();
  /**
   * Stay null until set; the getters throw IllegalStateException while null.
   */
  protected String fiTestRegex = null;
  protected String arTestRegex = null;

@Override
public boolean test(String docRefIdToTest, ReferenceIDContext referenceIDContext) {
  boolean isValid = false;
  if (docRefIdToTest != null && checkPreconditions(referenceIDContext)) {
    // Must run before the getters below, since subclasses may set or replace the regexes from this
    // context's values.
    preTest(referenceIDContext);
    switch (referenceIDContext.getRefType().get()) {

      case FI:
        logger.debug("Testing FI: " + docRefIdToTest + " against: " + getFiTestRegex() + " for " + this.getClass().getSimpleName());
        isValid = docRefIdToTest.matches(getFiTestRegex());
        break;
      case AR:
        logger.debug("Testing AR: " + docRefIdToTest + " against: " + getArTestRegex() + " for " + this.getClass().getSimpleName());
        // A MSG type matches neither case, so test returns false for it.
        isValid = docRefIdToTest.matches(getArTestRegex());
    }
  }
  return isValid;
}


  protected abstract void preTest(ReferenceIDContext referenceIDContext);

  protected abstract boolean checkARPreconditions(ReferenceIDContext referenceIDContext);

  protected abstract String createARError(ReferenceIDContext referenceIDContext);

  protected abstract boolean checkFIPreconditions(ReferenceIDContext referenceIDContext);

  protected abstract String createFIError(ReferenceIDContext referenceIDContext);

  protected abstract String getFIDocRefID(ReferenceIDContext referenceIDContext);

  protected abstract String getARDocRefID(ReferenceIDContext referenceIDContext);


  @Override
  public String apply(ReferenceIDContext referenceIDContext) {
    String docRefID = "";
    if (checkPreconditions(referenceIDContext)) {

      // For MSG the result stays empty, yet the debug line still logs it.
      switch (referenceIDContext.getRefType().get()) {
        case FI:
          docRefID = managedGetFIDocRefID(referenceIDContext);
          break;
        case AR:
          docRefID = managedGetARDocRefID(referenceIDContext);
          break;
      }
      logger.debug("Generated DocRefID: " + docRefID + " by " + this.getClass().getSimpleName());
    } else {
      // Severe level because, with no context or no type, nothing can be dispatched.
      errorBus.adError(ErrorLevel.SEVERE, "Cannot generate DocRefID, precondition check failed", this.getClass().getSimpleName());
    }
    return docRefID;
  }

  private String managedGetARDocRefID(ReferenceIDContext referenceIDContext) {
    String retVal="";
    // A failed subclass check gives an empty ID plus a warning that names the missing fields and
    // is linked to the context's current item, if any.
    if (checkARPreconditions(referenceIDContext)) {
      retVal= getARDocRefID(referenceIDContext);
    } else {
      errorBus.adError(ErrorLevel.WARNING, referenceIDContext.getCurrentItem(), createARError(referenceIDContext), this.getClass().getSimpleName());
    }
    return retVal;
  }

  private String managedGetFIDocRefID(ReferenceIDContext referenceIDContext) {
    String retVal = "";
    if (checkFIPreconditions(referenceIDContext)) {
      retVal= getFIDocRefID(referenceIDContext);
    } else {
      errorBus.adError(ErrorLevel.WARNING, referenceIDContext.getCurrentItem(), createFIError(referenceIDContext), this.getClass().getSimpleName());
    }
    return retVal;
  }

  /**
   * Return the test regex for the FI
   */
@Override
public String getFiTestRegex() {
  String retVal;  if (fiTestRegex!=null) {
    retVal= fiTestRegex;
    return retVal;
  } else {
    throw new IllegalStateException("No FI test regex is set");
  }

}

@Override
public String getArTestRegex() {
  String retVal;  if (arTestRegex!=null) {
    retVal= arTestRegex;
    return retVal;
  } else {
    throw new IllegalStateException("No AR test regex is set");
  }

}

  /**
   * Lets callers supply regexes directly; a subclass's preTest may overwrite them on the next
   * test.
   */
  public void setFiTestRegex(String fiTestRegex) {
    this.fiTestRegex = fiTestRegex;
  }

  public void setArTestRegex(String arTestRegex) {
    this.arTestRegex = arTestRegex;
  }
}
