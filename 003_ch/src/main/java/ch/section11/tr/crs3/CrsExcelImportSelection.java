package ch.section11.tr.crs3;

import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.xlsm.ExcelImporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides, from the detected Excel template and the configured CRS payload, which
 * {@link ExcelImporter} and excel configuration to use for an import.
 */
public final class CrsExcelImportSelection {
	private static final Logger logger = LoggerFactory.getLogger(CrsExcelImportSelection.class);

	/** Bundled template names for which the importer also expects matching bundled excel configurations. */
	public static final List<String> BUNDLED_TEMPLATE_SHEETS = Collections.unmodifiableList(Arrays.asList(
			"CRS_1902_M_B", "CRS_1902_S_FC", "CRS_1902_S",
			"CRS_1902_S_C", "CRS_1902_S_DocRef",
			"CRS_2601_M_B", "CRS_2601_S_FC", "CRS_2601_S",
			"CRS_2601_S_C", "CRS_2601_S_DocRef"));

	/**
	 * All fields are fixed at construction. A null configFile marks the fixed-column fallback (see
	 * isFallback).
	 */
	private final ExcelImporter<CRSOECD> importer;
	private final File configFile;
	private final String configSheet;
	private final boolean bundled;

	private CrsExcelImportSelection(ExcelImporter<CRSOECD> importer, File configFile, String configSheet, boolean bundled) {
		this.importer = importer;
		this.configFile = configFile;
		this.configSheet = configSheet;
		this.bundled = bundled;
	}

	/** @return true when the detected template is one of the bundled document-version templates. */
	public static boolean isBundledTemplate(String templateSheet) {
		// Matching ignores case, so "crs_1902_m_b" counts as bundled; null never does.
		if (Objects.isNull(templateSheet)) return false;
		for (String s : BUNDLED_TEMPLATE_SHEETS) {
			if (s.equalsIgnoreCase(templateSheet)) return true;
		}
		return false;
	}

	/**
	 * Selects the importer for the detected template. For a bundled template, the matching bundled
	 * excel configuration must resolve to an existing file; otherwise an error is appended to
	 * {@code errors} and {@code null} is returned. For other templates, a configured
	 * custom excel configuration is honoured if present, else the fixed-column fallback is used.
	 * 
	 * @param templateSheet detected document/template type (e.g. "CRS_1902_M_B")
	 * @param crsConfig the configured CRS payload (holds an explicit excel configuration override)
	 * @param classPath application class path for bundled configuration lookup
	 * @param ressourcePath application resource path for bundled configuration lookup
	 * @param xTenExcelUtils the util to resolve the excel configuration with
	 * @param fallback importer used when no excel configuration applies
	 * @param errors accumulator receiving the reason when selection fails
	 * @return the chosen selection, or {@code null} when it failed (a message was added to
	 *         {@code errors})
	 */
	public static CrsExcelImportSelection select(String templateSheet, CRSConfiguration crsConfig,
			String classPath, String ressourcePath,
			Crs3ExtendedXlsmUtil xTenExcelUtils, Crs3XlsmUtils fallback,
			List<String> errors) {
		boolean isInternal = isBundledTemplate(templateSheet);
		// A null configuration is treated as an empty custom file name.
		String customFile = (Objects.isNull(crsConfig)) ? "" : crsConfig.getExcelConfigFile();
		File excelConfig = xTenExcelUtils.getExcelConfig(customFile, !isInternal, classPath, ressourcePath);

		// A resolved file must also exist; a path that does not exist is handled as if nothing
		// resolved.
		if (Objects.nonNull(excelConfig) && excelConfig.exists()) {
			// A bundled template pairs with its own internal sheet; any other
			// template keeps the configured/custom excel config sheet.
			String sheet = isInternal ? templateSheet : ((Objects.isNull(crsConfig)) ? "" : crsConfig.getExcelConfigSheet());
			return new CrsExcelImportSelection(xTenExcelUtils, excelConfig, sheet, isInternal);
		}
		if (isInternal) {
			// When nothing resolved, the message names ressourcePath as the expected location.
			String configPath = (Objects.isNull(excelConfig)) ? ressourcePath : excelConfig.getPath();
			logger.error("Bundled excel configuration missing for template {}: {}", templateSheet, configPath);
			errors.add("Template version " + templateSheet + " detected, but the bundled excel configuration is missing: "
					+ configPath + ". Please reinstall TRSuite or select a custom excel configuration.");
			// A bundled template never falls back to the fixed-column importer; callers must treat
			// null as a failed selection.
			return null;
		}
		// No usable excel configuration: fall back to the fixed-column importer.
		return new CrsExcelImportSelection(fallback, null, null, false);
	}

	/**
	 * Imports the file and pre-fills the CRS 3.0 "not reported" codes for pre-2026 periods
	 * (LAND-GEN-10). The aggregate count is logged; the user-facing note is discarded.
	 */
	public CRSOECD importExcel(File source, String password, ArrayList<String> errors) {
		// With null notes, addNote drops the summary note and only the log line remains.
		return importExcel(source, password, errors, null);
	}

	/**
	 * @param notes optional sink for user-facing notes (e.g. the pre-2026 "not reported"
	 *              pre-fill note)
	 */
	public CRSOECD importExcel(File source, String password, ArrayList<String> errors, List<String> notes) {
		// Type 4 is the code Crs3XlsmUtils routes to its loader. Prefill also runs when the import
		// returned null; it then returns an empty result.
		CRSOECD imported = importer.importExcel(source, 4, errors, password, configFile, configSheet);
		NotReportedCodes.prefill(imported, notes);
		return imported;
	}

	/**
	 * @return a decorator exposing this selection's importer as an {@link ExcelImporter} that also
	 *         pre-fills the pre-2026 "not reported" codes (LAND-GEN-10) after every import.
	 *         Any summary note is appended to the caller's error list when the import returned
	 *         a payload.
	 */
	public ExcelImporter<CRSOECD> getLoadingImporter() {
		final ExcelImporter<CRSOECD> delegate = importer;
		return new ExcelImporter<CRSOECD>() {
			@Override
			public CRSOECD importExcel(File excelPayload, int type, ArrayList<String> errors, String password,
					File excelConfigFile, String excelConfigSheet) {
				CRSOECD imported = delegate.importExcel(excelPayload, type, errors, password, excelConfigFile, excelConfigSheet);
				// The summary note goes to the caller-owned errors list.
				List<String> notes = new ArrayList<>();
				NotReportedCodes.prefill(imported, notes);
				// The note is added only when there is a payload and the caller supplied an error
				// list.
				if (Objects.nonNull(imported) && Objects.nonNull(errors)) errors.addAll(notes);
				return imported;
			}

			@Override
			public String getDocumentType() {
				return delegate.getDocumentType();
			}
		};
	}

	public ExcelImporter<CRSOECD> getImporter() {
		return importer;
	}

	/** @return the resolved excel configuration file, or null for the fixed-column fallback. */
	public File getConfigFile() {
		return configFile;
	}

	public String getConfigSheet() {
		return configSheet;
	}

	public boolean isBundled() {
		return bundled;
	}

	public boolean isFallback() {
		return Objects.isNull(configFile);
	}
}
