package ch.section11.tr.carf.refid.doc;

import ch.section11.tr.carf.finland.FinlandCarf;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.carf.refid.RefType;
import ch.section11.tr.carf.refid.ReferenceIDContext;

import java.util.regex.Pattern;

import javafx.util.Pair;

/**
 * Generates the Finnish (Vero) CARF Doc ref-IDs:<br/>
 * <ul>
 *     <li><code>[MESSAGE_REF_ID]_RCASP_[RUNNING_NO 3 digits]</code></li>
 *     <li><code>[MESSAGE_REF_ID]_[TRANSACTION_TYPE]_[RUNNING_NO 5 digits]</code></li>
 * </ul>
 * <p>Unlike the other DocRefIDRules, this generator needs the running number. A Crypto Users record must carry
 * exactly one crypto asset and one transaction type; a record carrying more fails until it is split.</p>
 */
public class FIDocRefGenerator extends AbstractDocRefIDGenerator {

    private static final String fiRegex = "[MESSAGE_REF_ID]_RCASP_[RUNNING_NO 3 digits]";
    private static final String arRegex = "[MESSAGE_REF_ID]_[TRANSACTION_TYPE]_[RUNNING_NO 5 digits]";

    public static final String NOT_ONE_PART = "Cannot generate DocRefID: a Finnish CryptoUsers record carries"
            + " exactly one crypto asset and one transaction type";

    @Override
    public String getFiRegex() {
        return fiRegex;
    }

    @Override
    public String getArRegex() {
        return arRegex;
    }

    @Override
    public boolean isRunningNoRequired(RefType refType) {
        // True for every ref type, RCASP and Crypto Users alike.
        return true; // the running number is part of the DocRefID
    }

    @Override
    public boolean is2ndRunningNoRequired(RefType refType) {
        return false;
    }

    /** Structure part of the DocRefID - "RCASP" for the FI ref type, the structure of a CryptoUser otherwise, null for any other item. */
    public static String structureOf(RefType refType, ReportItem item) {
        // The FI ref type always gives "RCASP", whatever the item.
        if (refType == RefType.FI) {
            return "RCASP";
        }
        // Null for a null item or any item that is not a CryptoUser.
        return item instanceof CryptoUser ? FinlandCarf.structureOf((CryptoUser) item) : null;
    }

    /**
     * @see DocRefIDGenerator#preTest(ReferenceIDContext)
     * <ul>
     * <li><code>[MESSAGE_REF_ID]_RCASP_[RUNNING_NO 3 digits]</code> for the RCASP</li>
     * <li><code>[MESSAGE_REF_ID]_[TRANSACTION_TYPE]_[RUNNING_NO 5 digits]</code> for a Crypto Users record</li>
     * </ul>
     * @param referenceIDContext the reference IDs context
     */
    @Override
    protected void preTest(ReferenceIDContext referenceIDContext) {
        // any message ref ID is accepted if none is known
        String mri = referenceIDContext.getMsgRefID()
                .map(String::trim).filter(s -> !s.isEmpty())
                .map(Pattern::quote).orElse(".+");

        // The message ref ID is quoted so its characters match literally. For message ref ID M the
        // pattern is "\QM\E_RCASP_" plus three or more digits, so numbers above 999 still match.
        fiTestRegex = mri + "_" + "RCASP" + "_[0-9]{" + 3 + ",}";

        // structure of the current Crypto Users record, any letters if unknown
        String structure = referenceIDContext.getCurrentItem()
                .map(item -> structureOf(RefType.AR, item))
                .orElse(null);

        // A missing item or a null structure leaves the Optional empty, so any letters are
        // accepted. Five or more digits are required.
        arTestRegex = mri + "_" + (structure != null ? structure : "[A-Za-z]+") + "_[0-9]{" + 5 + ",}";
    }

    //////////////////////////////////////////////////////////
    // FI REF-ID (RCASP)
    //////////////////////////////////////////////////////////

    @Override
    protected boolean checkFIPreconditions(ReferenceIDContext referenceIDContext) {
        // The RCASP DocRefID needs only the message ref ID, and an empty one counts as missing.
        return allArePresent(referenceIDContext.getMsgRefID());
    }

    @Override
    protected String createFIError(ReferenceIDContext referenceIDContext) {
        return generateErrorMessage("DocRefID",
                new Pair<>(referenceIDContext.getMsgRefID(), "message reference ID (generate it first)"));
    }

    @Override
    protected String getFIDocRefID(ReferenceIDContext referenceIDContext) {
        // Running numbers of zero or below become 1.
        return FinlandCarf.docRefId(referenceIDContext.getMsgRefID().get(), "RCASP",
                Math.max(1, referenceIDContext.getRunningNumber()));
    }

    //////////////////////////////////////////////////////////
    // AR REF-ID
    //////////////////////////////////////////////////////////

    @Override
    protected boolean checkARPreconditions(ReferenceIDContext referenceIDContext) {
        // Optional.map turns a null structure into empty. So a missing item, a non-CryptoUser
        // item, or a null structure fails.
        return checkFIPreconditions(referenceIDContext)
                && referenceIDContext.getCurrentItem().map(item -> structureOf(RefType.AR, item)).isPresent();
    }

    @Override
    protected String createARError(ReferenceIDContext referenceIDContext) {
        // A missing message ref ID is reported before the crypto asset and transaction type count.
        if (!checkFIPreconditions(referenceIDContext)) {
            return createFIError(referenceIDContext);
        }
        // 0 when there is no current CryptoUser.
        int parts = referenceIDContext.getCurrentItem()
                .filter(i -> i instanceof CryptoUser)
                .map(i -> FinlandCarf.parts((CryptoUser) i).size())
                .orElse(0);
        return NOT_ONE_PART + " (found " + parts + ") - use 'Generate DocRef-IDs', which splits the Crypto Users for Finland";
    }

    /**
     * Build the DocRefID for a Crypto Users record
     * @param referenceIDContext contains all values required to generate the ID
     * @return the DocRefID String for the Crypto Users record
     */
    @Override
    protected String getARDocRefID(ReferenceIDContext referenceIDContext) {
        // get() and a non-null structure rely on checkARPreconditions having held.
        String structure = structureOf(RefType.AR, referenceIDContext.getCurrentItem().orElse(null));
        return FinlandCarf.docRefId(referenceIDContext.getMsgRefID().get(), structure,
                Math.max(1, referenceIDContext.getRunningNumber()));
    }
}
