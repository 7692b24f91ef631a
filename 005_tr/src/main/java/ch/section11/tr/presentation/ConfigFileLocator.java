package ch.section11.tr.presentation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stellt Konfigurationsdateien nutzerbezogen unter
 * {@code ${user.home}/AppData/Local/TRSuite/app} bereit, unabhaengig vom Arbeitsverzeichnis.
 *
 * <p>Eine gleichnamige Datei im Arbeitsverzeichnis wird nur kopiert, solange die nutzerbezogene
 * Zieldatei noch fehlt. Kopierfehler werden nur geloggt.
 */
public final class ConfigFileLocator {

	static final Logger logger = LoggerFactory.getLogger(ConfigFileLocator.class);

	private static final String CONFIG_SUB_PATH = "/AppData/Local/TRSuite/app/";

	private ConfigFileLocator() {
	}

	/**
	 * Liefert die nutzerbezogene Konfigurationsdatei und erzeugt das Verzeichnis bei Bedarf.
	 *
	 * @param fileName Dateiname der Konfiguration
	 * @return Zieldatei unter dem Nutzerprofil
	 */
	public static File userConfigFile(String fileName) {
		// For example, home "C:/Users/u" and "app.properties" give
		// "C:/Users/u/AppData/Local/TRSuite/app/app.properties".
		File target = new File(System.getProperty("user.home") + CONFIG_SUB_PATH + fileName);
		File dir = target.getParentFile();
		// The second exists check covers the directory appearing between the check and mkdirs. A
		// failure is only logged, and the target is still returned.
		if (!dir.exists() && !dir.mkdirs() && !dir.exists())
			logger.warn("Konfigurationsverzeichnis konnte nicht angelegt werden: " + dir.getAbsolutePath());
		if (!target.exists())
			migrateFromWorkingDirectory(fileName, target);
		return target;
	}

	/**
	 * Kopiert eine vorhandene relative Konfiguration aus dem Arbeitsverzeichnis zur Zieldatei.
	 */
	private static void migrateFromWorkingDirectory(String fileName, File target) {
		File legacy = new File(fileName);
		if (!legacy.isFile())
			return;
		try {
			// Without REPLACE_EXISTING, a target created in the meantime makes the copy fail, and
			// that failure is only logged.
			Files.copy(legacy.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			logger.info("Konfiguration migriert von " + legacy.getAbsolutePath() + " nach "
					+ target.getAbsolutePath());
		} catch (IOException | RuntimeException e) {
			logger.warn("Konfiguration konnte nicht von " + legacy.getAbsolutePath() + " nach "
					+ target.getAbsolutePath() + " migriert werden.", e);
		}
	}
}
