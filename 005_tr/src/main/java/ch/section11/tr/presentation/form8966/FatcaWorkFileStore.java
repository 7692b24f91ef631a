package ch.section11.tr.presentation.form8966;

import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.model.main.FATCA_WorkingItem;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists and restores the in-progress FATCA working file. The working item
 * carries the document type, the configuration, the FATCA report and the
 * sponsors, reporting FIs and intermediaries.
 *
 * Writing first copies the previous file to <code>&lt;name&gt;.bak</code>.
 * Reading unmarshals the item and throws on a malformed file.
 */
public final class FatcaWorkFileStore {
    static final Logger logger = LoggerFactory.getLogger(FatcaWorkFileStore.class);

    /**
     * Suffix of the auto-generated backup file.
     */
    public static final String BACKUP_EXTENSION = ".bak";

    /**
     * Only static members, so no instances.
     */
    private FatcaWorkFileStore() {
    }

    /**
     * Builds the working item snapshot to persist.
     */
    public static FATCA_WorkingItem item(FatcaDocTypeIndicEnumType docType, Form8966Configuration config, FATCAOECD report, List<CorrectableReportOrganisationType> sponsors, List<CorrectableReportOrganisationType> reportingFIs, List<CorrectableReportOrganisationType> intermediaries) {

        FATCA_WorkingItem workingItem = new FATCA_WorkingItem();
        workingItem.setDocumenType(docType);
        workingItem.setConfig(config);

        workingItem.setFatca(report);
        // Each list argument must be non-null; its elements are appended to the item's lists.
        workingItem.getSponsors().addAll(sponsors);
        workingItem.getReportingFIs().addAll(reportingFIs);
        workingItem.getIntermediaries().addAll(intermediaries);

        return workingItem;
    }

    /**
     * If an FATCA working file exists, it is copied to a file with extension ".bak"
     *
     * @param workFile File description
     * @return the backup file, or null if no working file exists or the copy fails
     */
    public static File backup(File workFile) {
        // No working file means no backup; null is returned.
        if (!Files.exists(workFile.toPath())) {
            return null;
        }

        String path = workFile.getAbsolutePath();
        int index = path.lastIndexOf(".");
        // only a dot within the file name itself starts the extension
        int nameStart = path.lastIndexOf(File.separatorChar) + 1;
        // The extension is replaced, not appended. "/data/work.xml" gives "/data/work.bak", and
        // "/data/v1.2/work" gives "/data/v1.2/work.bak".
        String name = (index > nameStart) ? path.substring(0, index) : path;

        File bak = new File(name + BACKUP_EXTENSION);
        try {
            // Any earlier backup is overwritten, so only one generation is kept.
            Files.copy(workFile.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);
            logger.debug("backup file generated: " + bak);

            return bak;
        } catch (IOException e) {
            // A failed copy is logged and reported as null, not thrown.
            logger.error("Cannot generate temporary file.", e);

            return null;
        }
    }

    /**
     * @param workFile Path of work file
     * @param item working item
     * @throws Exception if marshalling to XML fails
     */
    public static void write(File workFile, FATCA_WorkingItem item) throws Exception {
        // Taken before the file is overwritten. The result is ignored, so a missing or failed
        // backup never stops the write.
        backup(workFile);

        logger.debug("Saving work to file: " + workFile.getAbsolutePath());

        Marshaller marshaller = JaxbCache.context(new Class[]{FATCA_WorkingItem.class}).createMarshaller();
        // Standard JAXB property for indented XML output.
        marshaller.setProperty("jaxb.formatted.output", true);

        JaxbFiles.marshal(marshaller, item, workFile);
    }

    /**
     * @param workFile a path to a working XML file for FATCA
     * @return the working item
     * @throws Exception if the file can't be unmarshalled
     */
    public static FATCA_WorkingItem read(File workFile) throws Exception {
        logger.debug("Loading work items from file: " + workFile.getAbsolutePath());

        Unmarshaller unmarshaller = JaxbCache.context(new Class[]{FATCA_WorkingItem.class}).createUnmarshaller();

        return (FATCA_WorkingItem) unmarshaller.unmarshal(workFile);
    }
}
