/*
 * Plain mutable holder for a failure flag and four strings: payload path, transmission path, error
 * message and sender file ID. It is filled either through the five-argument constructor or through
 * the setters, and nothing here checks the values or keeps them consistent with each other.
 */
package ch.section11.tr.ides;

public class TranmissionArchivInfo {

    private boolean creationFailed = false;
    /**
     * With the no-argument constructor, the strings start empty rather than null; the full
     * constructor stores whatever it is given, including null.
     */
    private String payloadFilePath = "";
    private String transmissionFilePath = "";
    private String errorMessage = "";
    private String senderFileID = "";

    public TranmissionArchivInfo() {
    }

    public TranmissionArchivInfo(boolean creationFailed, String payloadFilePath, String transmissionFilePath, String errorMessage, String senderFileID) {
        this.creationFailed = creationFailed;
        this.payloadFilePath = payloadFilePath;
        this.transmissionFilePath = transmissionFilePath;
        this.errorMessage = errorMessage;
        this.senderFileID = senderFileID;
    }

    public boolean isCreationFailed() {
        return creationFailed;
    }

    public void setCreationFailed(boolean creationFailed) {
        this.creationFailed = creationFailed;
    }

    public String getPayloadFilePath() {
        return payloadFilePath;
    }

    public void setPayloadFilePath(String payloadFilePath) {
        this.payloadFilePath = payloadFilePath;
    }

    public String getTransmissionFilePath() {
        return transmissionFilePath;
    }

    public void setTransmissionFilePath(String transmissionFilePath) {
        this.transmissionFilePath = transmissionFilePath;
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
}
