package ch.section11.tr.presentation.ides;

import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.xml.XMLUtils;

import java.io.File;

/**
 * The notification shown in the details panel, per response version.
 *
 * <p>Responses come in versions 2.2 to 2.5, as valid files or error files; this maps each type to the fields
 * read off it.</p>
 */
final class IdesNotification {
    /** The fields shown for a response type. {@code known == false} when the type is not recognized. */
    static final class Content {
        /**
         * Starts true in read and only the default branch clears it. The other fields then stay
         * null or false.
         */
        boolean known;
        String content;
        String action;
        String code;
        /** Whether the response carries an error group - only valid files do. */
        boolean exportable;
    }

    private IdesNotification() {
    }

    /**
     * Reads the details of one response.
     *
     * @param type the response type: 8, 10, 13, 16 are valid files and 9, 11, 14, 17 error files of versions 2.2 to 2.5
     */
    static Content read(XMLUtils xmlHelper, int type, File file) {
        Content content = new Content();
        content.known = true;
        // Types pair up per version as valid/error: 8/9 is 2.2, 10/11 is 2.3, 13/14 is 2.4 and
        // 16/17 is 2.5. Other numbers, such as 12 or 15, fall to default.
        switch (type) {
            case 8:
                content.content = xmlHelper.extractNotificationContentFromValidFile_v2_2(file);
                // For valid files the action slot holds the error group, not an action.
                content.action = xmlHelper.extractErrorGroupFromValidFile_v2_2(file);
                content.code = xmlHelper.extractNotificationCodeFromValidFile_v2_2(file);
                // Only the valid-file types set this, and exportErrorGroup handles exactly the
                // same four types. Keep both switches in step, or a type marked exportable here
                // would come back as NOT_VALID there.
                content.exportable = true;
                break;
            case 9:
                content.content = xmlHelper.extractNotificationContentFromErrorFile_v2_2(file);
                content.action = xmlHelper.extractNotificationActionFromErrorFile_v2_2(file);
                content.code = xmlHelper.extractNotificationCodeFromErrorFile_v2_2(file);
                break;
            case 10:
                content.content = xmlHelper.extractNotificationContentFromValidFile_v2_3(file);
                content.action = xmlHelper.extractErrorGroupFromValidFile_v2_3(file);
                content.code = xmlHelper.extractNotificationCodeFromValidFile_v2_3(file);
                content.exportable = true;
                break;
            case 11:
                content.content = xmlHelper.extractNotificationContentFromErrorFile_v2_3(file);
                content.action = xmlHelper.extractNotificationActionFromErrorFile_v2_3(file);
                content.code = xmlHelper.extractNotificationCodeFromErrorFile_v2_3(file);
                break;
            case 13:
                content.content = xmlHelper.extractNotificationContentFromValidFile_v2_4(file);
                content.action = xmlHelper.extractErrorGroupFromValidFile_v2_4(file);
                content.code = xmlHelper.extractNotificationCodeFromValidFile_v2_4(file);
                content.exportable = true;
                break;
            case 14:
                content.content = xmlHelper.extractNotificationContentFromErrorFile_v2_4(file);
                content.action = xmlHelper.extractNotificationActionFromErrorFile_v2_4(file);
                content.code = xmlHelper.extractNotificationCodeFromErrorFile_v2_4(file);
                break;
            case 16:
                content.content = xmlHelper.extractNotificationContentFromValidFile_v2_5(file);
                content.action = xmlHelper.extractErrorGroupFromValidFile_v2_5(file);
                content.code = xmlHelper.extractNotificationCodeFromValidFile_v2_5(file);
                content.exportable = true;
                break;
            case 17:
                content.content = xmlHelper.extractNotificationContentFromErrorFile_v2_5(file);
                content.action = xmlHelper.extractNotificationActionFromErrorFile_v2_5(file);
                content.code = xmlHelper.extractNotificationCodeFromErrorFile_v2_5(file);
                break;
            default:
                content.known = false;
                break;
        }
        return content;
    }

    /** Outcome of saving the error group of a response as .xlsm. */
    enum ErrorGroupExport {
        /** Reported written. */
        WRITTEN,
        /** Writing was reported as failed. */
        FAILED,
        /** The response is no valid file and thus carries no error group. */
        NOT_VALID
    }

    /**
     * Saves the error group of a response as .xlsm. Only valid files carry one.
     */
    static ErrorGroupExport exportErrorGroup(FatcaXlsmUtils xlsmHelper, int type, File input, File output) {
        boolean written;
        // A type not listed here gets NOT_VALID without calling the helper, so output is never
        // touched.
        switch (type) {
            case 8:
                written = xlsmHelper.writeFATCAErrorGroup_v2_2(input, output);
                break;
            case 10:
                written = xlsmHelper.writeFATCAErrorGroup_v2_3(input, output);
                break;
            case 13:
                written = xlsmHelper.writeFATCAErrorGroup_v2_4(input, output);
                break;
            case 16:
                written = xlsmHelper.writeFATCAErrorGroup_v2_5(input, output);
                break;
            default:
                return ErrorGroupExport.NOT_VALID;
        }
        // The helper reports success as a boolean, which this maps to WRITTEN or FAILED.
        return written ? ErrorGroupExport.WRITTEN : ErrorGroupExport.FAILED;
    }

    /**
     * Saves the error group and returns the message describing the outcome.
     *
     * @see #exportErrorGroup
     */
    static String exportErrorGroupText(FatcaXlsmUtils xlsmHelper, int type, File input, File output) {
        // The default branch covers NOT_VALID, the only outcome left.
        switch (exportErrorGroup(xlsmHelper, type, input, output)) {
            case WRITTEN:
                return "Exported : " + input.getAbsolutePath() + "\n\n to: " + output;
            case FAILED:
                return "Export failed: the error group of " + input.getAbsolutePath()
                        + "\n\ncould not be written to: " + output
                        + "\n\nPlease check that the file is not open in another program, and see the log file for details.";
            default:
                return "Not a valid response file.";
        }
    }
}
