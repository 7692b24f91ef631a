/*
 * Builds and checks PostFinance dossier file names on top of the abstract generator.
 * createFileName joins the dossier number, message type and extension. The preconditions require
 * all three values to be present. preTest chooses the pattern that names are tested against: the
 * exact, quoted name when the context is complete, otherwise a generic shape.
 */
package ch.section11.tr.presentation.postfinance;

import javafx.util.Pair;

/**
 * File names of a PostFinance dossier: [SEI_DOSSIER_NO]-[MESSAGE_TYPE].[EXTENSION], with the
 * four-character suffix ".TMP" while the file is a temporary copy.
 */
public class PostFinanceFileNameGenerator extends AbstractFileNameGenerator {

    /** Suffix of temporary copies; the upload drops these four characters when renaming. */
    public static final String TEMP_SUFFIX = ".TMP";

    static {
        descRegex = "[SEI_DOSSIER_NO]-[MESSAGE_TYPE].[EXTENSION]";
    }

    @Override
    protected String createFileNameError(FileNameContext fileNameContext) {
        // Each Pair couples a context value with the label used for it in the error message.
        return generateErrorMessage(new Pair<>(fileNameContext.getSeiDossierNo(), "SEI dossier number"),
                new Pair<>(fileNameContext.getMessageType(), "message type"),
                new Pair<>(fileNameContext.getExtension(), "file extension"));
    }

    @Override
    protected String createFileName(FileNameContext fileNameContext) {
        // e.g. dossier "D-17", type "SEI", extension "XML" gives "D-17-SEI.XML", as temporary copy
        // "D-17-SEI.XML.TMP"
        return fileNameContext.getSeiDossierNo().get() + "-"
                + fileNameContext.getMessageType().get() + "."
                + fileNameContext.getExtension().get()
                + (fileNameContext.isTemp() ? TEMP_SUFFIX : "");
    }

    @Override
    protected boolean checkFileNamePreconditions(FileNameContext fileNameContext) {
        return checkPreconditions(fileNameContext)
                && allArePresent(fileNameContext.getSeiDossierNo(), fileNameContext.getMessageType(),
                        fileNameContext.getExtension());
    }

    @Override
    protected void preTest(FileNameContext fileNameContext) {
        if (checkFileNamePreconditions(fileNameContext)) {
            // Quoting makes the dots and hyphens literal, so only this exact name matches, with
            // .TMP at the end when the context is temporary.
            testRegex = java.util.regex.Pattern.quote(createFileName(fileNameContext));
        } else {
            // This fallback matches "D-17-SEI.XML" and "D-17-SEI.XML.TMP" but not "D-17-SEI.JSON",
            // because the extension must have exactly three characters.
            testRegex = ".*-.*\\.[a-zA-Z0-9]{3}(\\.TMP)?";
        }
    }
}
