package ch.section11.tr.presentation.crs;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.NotReportedCodes;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.model.main.CRS_WorkingItem;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

 /**
   * Storage of the work files of the main dialog.
   *
   * <p>A work file holds a {@link CRS_WorkingItem}: the CRS payload and its meta data,
   * so the user can save the current work and load it later to continue.</p>
   *
   * <p>Before a work file is overwritten, a backup copy is created.</p>
   */
  final class CrsWorkFileStore {

  static final Logger logger = LoggerFactory.getLogger(CrsWorkFileStore.class);

  private CrsWorkFileStore() {
  }

  /**
   * File suffix of the backup copy written when a work file is overwritten.
   */
  static final String BACKUP_EXTENSION = ".bak";

  /**
   * Creates the work item (see {@link CRS_WorkingItem}) from the configuration, the CRS payload,
   * the document type and the reporting FIs.
   */
  static CRS_WorkingItem item(final CRSConfiguration config,
                                     final CRSOECD        report,
                                     final OECDDocTypeIndicEnumType docType,
                                     final List<CorrectableOrganisationPartyType> reportingFIs) {
    final CRS_WorkingItem ro = new CRS_WorkingItem();
    ro.setCrsConfig(config);
    ro.setCrsoecd(report);
    ro.setDocTypeIndic(docType);
    // A null or empty list leaves the new item's reporting FIs as created.
    if(Objects.nonNull(reportingFIs) && !reportingFIs.isEmpty()) {
      ro.getReportingFIs().addAll(reportingFIs);
    }
    return ro;
  }

  /**
   * Backs up the work file: if the file already exists, it is copied to a file with the same
   * name but the extension replaced by <code>.bak</code> (e.g. <code>wA.xml</code> to <code>wA.bak</code>).
   *
   * @param workFile work file about to be saved
   * @return the backup file, or {@code null} if there is no backup
   */
  static File backup(final File workFile) {
    // Without an existing file there is nothing to back up, and null is returned.
    if (!Files.exists(workFile.toPath())) {
      return null;
    }
    // The part after the last dot is replaced: /w/wA.xml gives /w/wA.bak. A file name without a dot
    // gets ".bak" appended.
    final int index = workFile.getAbsolutePath().lastIndexOf(".");
    final String name = index > workFile.getAbsolutePath().lastIndexOf(File.separatorChar) ? workFile.getAbsolutePath().substring(0, index)
                                  : workFile.getAbsolutePath();
    final File bak = new File(name + BACKUP_EXTENSION);
    try {
      // Any earlier backup is overwritten, so only one backup generation is kept.
      Files.copy(workFile.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);
      logger.debug("backup file generated: "+bak);
      return bak;
    } catch (final IOException e) {
      logger.error("Cannot generate temporary file.", e);
      return null;
    }
  }

  /**
   * Saves the working item (see {@link CRS_WorkingItem}) to the work file,
   * creating a backup copy of the previous file first.
   */
  static void write(final File workFile, final CRS_WorkingItem item) throws Exception {
    // Automated backup before overwriting the work file.
    backup(workFile);
    // The return value of backup is ignored, so saving goes on even when no backup could be made.
    logger.info("Saving work to file: " + workFile.getAbsolutePath());
    final Marshaller m = JaxbCache.context(new Class[]{CRS_WorkingItem.class}).createMarshaller();
    // Formatted output writes the work file with indentation and line breaks.
    m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    JaxbFiles.marshal(m, item, workFile);
  }

  /**
   * Reads a working item (see {@link CRS_WorkingItem}) from given file.
   */
  static CRS_WorkingItem read(final File workFile) throws Exception {
    logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
    final Unmarshaller um = JaxbCache.context(new Class[]{CRS_WorkingItem.class}).createUnmarshaller();
    // If the file's root element is not a CRS_WorkingItem, the cast throws a ClassCastException.
    return (CRS_WorkingItem) um.unmarshal(workFile);
  }

  /**
   * Reads a working item and pre-fills the not-reported codes of the loaded payload
   * (see {@link NotReportedCodes}).
   */
  static CRS_WorkingItem read(final File workFile, final List<String> notes) throws Exception {
    final CRS_WorkingItem item = read(workFile);
    // Prefilling runs only for a non-null item, and the notes list is passed on to it.
    if (Objects.nonNull(item)) {
      NotReportedCodes.prefill(item.getCrsoecd(), notes);
    }
    return item;
  }
}
