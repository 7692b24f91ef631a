/*
 * Makes the AR kind reuse the FI rules: AR preconditions, error text and ID all delegate to the FI
 * methods, so subclasses implement only the FI side, preTest and the format descriptions.
 */
package ch.section11.tr.carf.refid.doc;

import ch.section11.tr.carf.refid.ReferenceIDContext;

public abstract class AbstractSingleFormatDocRefIDGenerator extends AbstractDocRefIDGenerator {



  @Override
  protected boolean checkARPreconditions(ReferenceIDContext referenceIDContext) {
    return checkFIPreconditions(referenceIDContext);
  }

  @Override
  protected String createARError(ReferenceIDContext referenceIDContext) {
    return createFIError(referenceIDContext);
  }

  @Override
  protected String getARDocRefID(ReferenceIDContext referenceIDContext) {
    return getFIDocRefID(referenceIDContext);
  }
}
