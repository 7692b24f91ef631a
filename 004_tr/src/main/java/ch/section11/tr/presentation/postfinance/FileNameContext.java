/*
 * Holds the tokens used to build or test a file name: message type, dossier number, message ID,
 * document ID, extension and a temp flag. Setters trim their input and getters wrap each field in
 * an Optional, which is empty while the field is unset or was set to null. The two factories
 * preset the extension to XML or PDF along with the temp flag, and the other tokens are then
 * filled in through the setters.
 */
package ch.section11.tr.presentation.postfinance;

import java.util.Optional;

/**
 * The class FileNameContext wraps all relevant data to generate a file name or
 * test an existing file name.
 */
public class FileNameContext {

    private String messageType;
    private String seiDossierNo;
    private String messageID;
    private String documentID;
    private String extension;
    private boolean isTemp = false;

    /**
     * Other tokens stay null, so their getters return empty Optionals until set.
     */
    public static final FileNameContext createForXML(boolean isTemp) {
        FileNameContext ctx = new FileNameContext();
        ctx.extension = "XML";
        ctx.isTemp = isTemp;
        return ctx;
    }

    public static final FileNameContext createForPDF(boolean isTemp) {
        FileNameContext ctx = new FileNameContext();
        ctx.extension = "PDF";
        ctx.isTemp = isTemp;
        return ctx;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setTemp(boolean temp) {
        isTemp = temp;
    }

    public Optional<String> getMessageType() {
        // A value that was only whitespace is stored as an empty string after trimming, so this
        // Optional is present and holds "".
        return Optional.ofNullable(messageType);
    }

    public void setMessageType(String messageType) {
        this.messageType = trim(messageType);
    }

    public Optional<String> getSeiDossierNo() {
        return Optional.ofNullable(seiDossierNo);
    }

    public void setSeiDossierNo(String seiDossierNo) {
        this.seiDossierNo = trim(seiDossierNo);
    }

    public Optional<String> getMessageID() {
        return Optional.ofNullable(messageID);
    }

    public void setMessageID(String messageID) {
        this.messageID = trim(messageID);
    }

    public Optional<String> getDocumentID() {
        return Optional.ofNullable(documentID);
    }

    public void setDocumentID(String documentID) {
        this.documentID = trim(documentID);
    }

    public Optional<String> getExtension() {
        return Optional.ofNullable(extension);
    }

    /**
     * Overrides the extension preset by createForXML or createForPDF; " pdf " is stored as "pdf",
     * because case is not changed.
     */
    public void setExtension(String extension) {
        this.extension = trim(extension);
    }

    /**
     * Null safe trim which returns null if toTrim is null
     *
     * @param toTrim the input string
     * @return the trimmed string or null
     */
    private String trim(String toTrim) {
        // Null passes through unchanged, so clearing a field with null is kept apart from setting
        // it to an empty string.
        if (toTrim != null) {
            return toTrim.trim();
        }
        return null;
    }

}
