package ch.section11.tr.presentation.crs;

import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs2.fi.FIUtils;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.Crs3ExtendedXlsmUtil;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.Crs3XlsmUtils;
import ch.section11.tr.crs3.CrsExcelImportSelection;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.xlsm.ExcelImportService;
import ch.section11.tr.xml.ImportServiceResult;
import ch.section11.tr.xml.XMLImportService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the XML and Excel import services and converts tax FI XML payloads for CRS,
 * without any JavaFX dependency or UI.
 *
 * <ul>
 * <li>{@link #xmlService} builds the {@link XMLImportService}, with the import type derived from the
 * CRS version of the XML file.</li>
 * <li>{@link #excelService} builds the {@link ExcelImportService} from the Excel import selection
 * for the template version.</li>
 * <li>{@link #importTaxFi} imports a tax FI payload and converts it.</li>
 * <li>{@link #xmlImportType} determines the CRS version of the XML file and returns the corresponding import type.</li>
 * </ul>
 *
 * <p>The helpers do not show messages; the controller displays them.</p>
 */
final class CrsImportDispatcher {

  static final Logger logger = LoggerFactory.getLogger(CrsImportDispatcher.class);

  /**
   * No instances; the class only offers static helpers.
   */
  private CrsImportDispatcher() {
  }

  /**
   * Outcome of a read/validate step: the imported CRS data set and the accumulated messages,
   * as mapped from {@link ch.section11.tr.xml.ImportServiceResult}.
   */
  static final class Result {
    final File              source;
    final CRSOECD           report;
    final String            errorMessage;

    Result(final File source, final CRSOECD report, final String errorMessage) {
      this.source       = source;
      this.report       = report;
      // A null message is stored as "", so hasMessages() can call isEmpty() without a null check.
      this.errorMessage = Objects.isNull(errorMessage) ? "" : errorMessage;
    }

    /**
     * Maps the result of an {@link ch.section11.tr.xml.ImportServiceResult}; a {@code null} result
     * is mapped to a result without report and with an empty message.
     */
    static Result of(final File source, final ImportServiceResult<CRSOECD> r) {
      // A null service result gives a Result for which both hasReport() and hasMessages() are
      // false.
      return Objects.isNull(r)
            ? new Result(source, null, "")
            : new Result(source, r.getXMLType(), r.getErrorMessage());
    }

    boolean hasReport() {
      return Objects.nonNull(report);
    }

    boolean hasMessages() {
      return !errorMessage.isEmpty();
    }
  }

  /**
   * Builds the {@link XMLImportService} for the XML payload; the import type follows the CRS version
   * found in the file.
   *
   * @param xmlPayload           XML file to be imported
   * @param configuredVersion    fallback CRS version, used if version determination fails
   * @param crsImporter          the importer
   */
  static XMLImportService<CRSOECD> xmlService(final File xmlPayload, final String configuredVersion,
                                              final Crs3Utils crsImporter) {
    final XMLImportService<CRSOECD> impService = new XMLImportService<>();
    impService.setImportFile(xmlPayload);
    impService.setType(xmlImportType(xmlPayload, configuredVersion));
    impService.setImporter(crsImporter);
    return impService;
  }

  /**
   * Determines the CRS version of the XML file and returns the corresponding import type.
   */
  static int xmlImportType(final File xmlPayload, final String configuredVersion) {
    // The version found in the file wins. configuredVersion is used only when the Optional is
    // empty.
    final Optional<String> crsVersionOpt = CRS2toCRS1Converter.determineCRSVersion(xmlPayload);
    final String crsVersion = crsVersionOpt.orElse(configuredVersion);
    // The comparison ignores case. "2.0" maps to 512 and "1.0" to 16. Any other value, including a
    // null fallback, maps to 4096.
    if ("2.0".equalsIgnoreCase(crsVersion)) {
      return 512;
    }
    return "1.0".equalsIgnoreCase(crsVersion)
          ? 16
          : 4096;
  }

  /**
   * Selects the Excel import configuration for the template version and builds the import service.
   *
   * @param xlsmFile         XLSM file as user input, only passed on to the import service
   * @param xlsmVersion      version of the Excel template
   * @param xTenExcelUtils   extended Excel importer
   * @param crsImporter      Excel importer
   * @param crsConfig        CRS configuration
   * @param defClassPath     classpath of the bundled default Excel template
   * @param defRessourcePath classpath of the bundled default Excel loader
   * @param errors           messages
   *
   * @return the import service, or {@code null} if no loader could be selected
   */
  static ExcelImportService<CRSOECD> excelService(final File xlsmFile,
                                                  final String xlsmVersion,
                                                  final Crs3ExtendedXlsmUtil xTenExcelUtils,
                                                  final Crs3XlsmUtils crsImporter,
                                                  final CRSConfiguration crsConfig,
                                                  final String defClassPath,
                                                  final String defRessourcePath,
                                                  final List<String> errors) {
    final CrsExcelImportSelection selection
      = CrsExcelImportSelection.select(xlsmVersion, crsConfig,
                                     defClassPath, defRessourcePath,
                                     xTenExcelUtils, crsImporter,
                                     errors);

    // A null selection means no service can be built, so callers must handle the null return.
    if (Objects.isNull(selection)) {
      return null;
    }
    final ExcelImportService<CRSOECD> impService = new ExcelImportService<>();
    impService.setImportFile(xlsmFile);
    // Excel imports always use type 4, whatever the template version.
    impService.setType(4);
    if (!selection.isFallback()) {
      // the fallback loader needs no template configuration
      impService.setExcelTemplateConfigFile(selection.getConfigFile());
      impService.setExcelTemplateConfigSheet(selection.getConfigSheet());
    }
    // The loading importer is set for both fallback and non-fallback selections.
    impService.setExcelImporter(selection.getLoadingImporter());
    return impService;
  }

  /**
   * For a tax FI file, imports the payload and converts it.
   */
  static CRSOECD importTaxFi(final File xmlPayload, final ArrayList<String> errors) {
    // Both steps write to the same errors list, so import and conversion messages accumulate in
    // call order. The result of importPayload is passed straight to convert.
    final FIUtils fiUtils = new FIUtils();
    return fiUtils
              .convert(
                      fiUtils.importPayload(
                            xmlPayload,
                            0,
                            errors),
                      errors);
  }

}
