/*
 * A mutable record of one upload, filled through setters and read by the caller. failed and
 * errorMessage describe a failed upload, and content lists the entries of the uploaded archive.
 * toString prints every field, with the entries expanded through Arrays.toString, for logging.
 */
package ch.section11.tr.ides;

import java.util.Arrays;

/**
 * Result of uploading one file: its name, the sender file ID and the entries of the uploaded
 * archive, with a flag and error text for a failed upload.
 */
public class UploadFileInfo {

    /**
     * All fields start as false or empty rather than null.
     */
    private String name = "";
    private boolean failed = false;
    private String errorMessage = "";
    private String senderFileID = "";
    private String[] content = new String[0];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getSenderFileID() {
        return senderFileID;
    }

    public void setSenderFileID(String senderFileID) {
        this.senderFileID = senderFileID;
    }

    public String[] getContent() {
        return content;
    }

    public void setContent(String[] content) {
        // The array is stored and later returned as the same object rather than a copy, so changes
        // the caller makes to it afterwards show up here.
        this.content = content;
    }

    @Override
    public String toString() {
        return "UploadFileInfo{name='" + name + "', failed=" + failed + ", errorMessage='" + errorMessage
                + "', senderFileID='" + senderFileID + "', content=" + Arrays.toString(content) + "}";
    }
}
