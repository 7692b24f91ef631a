/*
 * Runs an XML import on a JavaFX background task and wraps the parsed object and any error text in
 * an ImportServiceResult. The importer, file and type are set on the service before it starts, and
 * each created task reads them through the getters when it runs. The task passes them to
 * importReadable, which checks the file, calls the importer with its own message list, and turns
 * failures into readable messages, so a null payload always comes with at least one message.
 */
package ch.section11.tr.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLImportService<T> extends Service<ImportServiceResult<T>> {

    private static final Logger logger = LoggerFactory.getLogger(XMLImportService.class);

    /**
     * Each type constant is a distinct power of two; the chosen value is handed to the importer
     * unchanged, and the default is LOAD_REPORT.
     */
    public static final int LOAD_REPORT = 1;
    public static final int VOID_REPORT = 2;
    public static final int CORRECT_REPORT = 4;
    public static final int LOAD_LEGACY = 8;
    public static final int LOAD_CRS = 16;
    public static final int LOAD_HK_CRS = 32;
    public static final int LOAD_MO_CRS = 64;
    public static final int LOAD_CW_CRS = 128;
    public static final int LOAD_CN_CRS = 256;
    public static final int LOAD_CRS2 = 512;
    public static final int LOAD_AT_CRS = 1024;
    public static final int LOAD_AT_CRS2 = 2048;
    public static final int LOAD_CRS3 = 4096;

    private IntegerProperty type = new SimpleIntegerProperty(LOAD_REPORT);

    private File importFile = null;
    private XMLImporter<T> importer;

    public XMLImporter<T> getImporter() {
        return importer;
    }

    public void setImporter(XMLImporter<T> importer) {
        this.importer = importer;
    }

    public File getImportFile() {
        return importFile;
    }

    public void setImportFile(File importFile) {
        this.importFile = importFile;
    }

    public int getType() {
        return type.get();
    }

    public void setType(int type) {
        this.type.set(type);
    }


    @Override
    protected Task<ImportServiceResult<T>> createTask() {
        return new Task<ImportServiceResult<T>>() {
            @Override
            protected ImportServiceResult<T> call() throws Exception {
                // The null check keeps the progress message from failing before importReadable
                // reports the missing file.
                updateMessage("Loading file: " + (importFile == null ? "" : importFile.getName()));
                ImportServiceResult<T> result = new ImportServiceResult<>();
                ArrayList<String> errors = new ArrayList<>();

                T imp = importReadable(getImporter(), getImportFile(), getType(), errors);
                // Messages are separated by a blank line; with no messages the error text is an
                // empty string.
                result.setErrorMessage(errors.stream().collect(Collectors.joining("\n\n")));
                result.setXMLType(imp);

                return result;
            }
        };
    }

    public static<T> T importReadable(XMLImporter<T> importer, File file, int type, List<String> errors) {
        if (file == null) {
            errors.add("No file selected.");
            return null;
        } else if (!file.isFile()) {
            errors.add("The file " + file.getAbsolutePath() + " does not exist.");
            return null;
        } else if (!file.canRead()) {
            errors.add("The file " + file.getAbsolutePath() + " cannot be read (access denied).");
            return null;
        }

        T imp = null;
        // Kept apart from errors so that messages the importer added before throwing are still
        // copied over in the catch block.
        ArrayList<String> collected = new ArrayList<>();
        try {
            imp = importer.importPayload(file, type, collected);
            errors.addAll(collected);
        } catch (RuntimeException re) {
            logger.error("Import of file failed: {}", file.getAbsolutePath(), re);
            errors.addAll(collected);
            // A null or blank message is replaced by a generic cause naming the exception class,
            // e.g. a bare NullPointerException gives "... expected XML format or version
            // (NullPointerException)."
            String cause = re.getMessage() != null && !re.getMessage().trim().isEmpty()
                    ? re.getMessage()
                    : "the content does not match the expected XML format or version (" + re.getClass().getSimpleName() + ")";
            errors.add("The file " + file.getName() + " could not be read: " + cause + ".");
            imp = null;
        }

        // Covers an importer that returns null without adding any message, so a caller never gets
        // a null result with no reason.
        if (imp == null && errors.isEmpty()) {
            errors.add("The file " + file.getName() + " could not be read: the content does not match the expected XML format or version.");
        }

        return imp;
    }

}
