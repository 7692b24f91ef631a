/*
 * Links one document file to an SEI person or account reference. It is not mapped to XML.
 * createDocumentType checks the file before building the object and reports failures through the
 * caller's error list rather than by exception, so one pass can collect every bad entry. The
 * getters expose the path and the two references for later matching.
 */
package ch.section11.tr.sei;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * A document of the info pack, read from the document sheet of the SEI Excel file: the PDF file and
 * the SEI person or account it belongs to. It is no part of the SEI XML.
 */
public class DocumentType implements Serializable {

    protected String docID;
    protected String docPath;
    protected DocumentTypeEnum docType;
    protected String seiPersonIDRef;
    protected String seiAccountIDRef;

    /**
     * A document for the file at docPath; null, with a message in errors, when that file cannot
     * be read.
     */
    public static DocumentType createDocumentType(String docID, String docPath, DocumentTypeEnum docType,
            String seiPersonIDRef, String seiAccountIDRef, List<String> errors) {
        File file = new File(docPath);
        // A missing path, a directory or an unreadable file all fail the check. The check runs
        // only once, at creation, so the file can still change later.
        if (!file.isFile() || !file.canRead()) {
            // docType must be non-null here, because its value goes into the message.
            errors.add("Document " + docID + " (" + docType.value() + "): cannot read file " + docPath);
            return null;
        }
        DocumentType retVal = new DocumentType();
        retVal.docID = docID;
        retVal.docPath = docPath;
        retVal.docType = docType;
        retVal.seiPersonIDRef = seiPersonIDRef;
        retVal.seiAccountIDRef = seiAccountIDRef;
        return retVal;
    }

    public String getDocPath() {
        return docPath;
    }

    public String getSeiPersonIDRef() {
        return seiPersonIDRef;
    }

    public String getSeiAccountIDRef() {
        return seiAccountIDRef;
    }

}
