/*
 * Builds an output file name from a CRS payload as prefix plus the message spec's MessageRefId
 * plus ".xml"; for example, prefix "out_" with reference "R1" gives "out_R1.xml".
 */
package ch.section11.tr.presentation.crs;

import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.MessageSpecType;

import java.util.Objects;
import java.util.UUID;

public class CrsPresenterHelper {
    public static final String generateFileName(CRSOECD payload, String prefix) {
        String retVal = "noMessageRef";
        MessageSpecType msgSpec = payload.getMessageSpec();
        if (Objects.nonNull(msgSpec)) {
            retVal = prefix + msgSpec.getMessageRefId();
        } else {
            // Without a message spec, the name gets "noMessageRef" and a random UUID, so repeated
            // calls give distinct names.
            retVal = prefix + retVal + "-" + UUID.randomUUID().toString();
        }
        return retVal + ".xml";
    }

    public static final String generateFileName(CRSOECD payload) {
        return generateFileName(payload, "");
    }
}
