package ch.section11.tr.carf.model;

import ch.section11.tr.xml.JaxbCache;

import java.io.File;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;

/**
 * propOrder fixes the child order inside CARF_ROOT: CARF_XML first, then CARF_VALIDATOR_COUNTRY.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "carfXML", "validatorCountry" })
@XmlRootElement(name = "CARF_ROOT")
public class CARF_WorkingItem {

	@XmlElement(name = "CARF_XML")
	protected String carfXML;

	@XmlElement(name = "CARF_VALIDATOR_COUNTRY")
	protected String validatorCountry;

	public String getCarfXML() {
		return carfXML;
	}

	public void setCarfXML(String carfXML) {
		this.carfXML = carfXML;
	}

	public String getValidatorCountry() {
		return validatorCountry;
	}

	public void setValidatorCountry(String validatorCountry) {
		this.validatorCountry = validatorCountry;
	}

	// Marshals straight onto the target file. If marshalling fails midway, the file may be left
	// partly written.
	public static void save(File file, CARF_WorkingItem workingItem) throws Exception {

		JAXBContext context = JaxbCache.context(CARF_WorkingItem.class);
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		marshaller.marshal(workingItem, file);
	}

	/**
	 * Speichert das WorkingItem: vorher werden bis zu {@code maxBackups}
	 * Sicherungskopien ({@code <datei>.bak1} neu, {@code .bak<N>} alt) angelegt.
	 * Die eigentliche Speicherung ist NICHT atomar (Zieldatei wird direkt
	 * beschrieben) – bei einem Fehler mitten im Schreiben kann die Datei
	 * unvollstaendig sein; die rotierten Backups bleiben jedoch erhalten.
	 */
	public static void save(File file, CARF_WorkingItem workingItem, int maxBackups) throws Exception {

		// Rotation runs before writing, so .bak1 holds the content as it was before this save. A
		// failed rotation is only logged and the save still proceeds.
		rotateBackups(file, maxBackups);
		save(file, workingItem);
	}

	/**
	 * Atomar speichern mit Backup-Rotation: vorher werden bis zu {@code maxBackups}
	 * Sicherungskopien ({@code <datei>.bak1} neu, {@code .bak<N>} alt) angelegt.
	 */
	public static void saveAtomic(File file, CARF_WorkingItem workingItem, int maxBackups) throws Exception {

		rotateBackups(file, maxBackups);
		saveAtomic(file, workingItem);
	}

	/**
	 * Datenintegritaet: schreibt zuerst in eine temporaere Datei und verschiebt sie
	 * dann (atomar, wo das Dateisystem es hergibt) an den Zielort. Bricht das
	 * Schreiben ab, bleibt die bestehende Zieldatei unangetastet.
	 */
	public static void saveAtomic(File file, CARF_WorkingItem workingItem) throws Exception {

		// The temp file sits next to the target, in the same directory. That keeps the final move
		// on one file store, where an atomic rename is possible.
		File tmpFile = new File(file.getAbsolutePath() + ".tmp");
		try {
			save(tmpFile, workingItem);
		} catch (Exception e) {
			// Removes the partial temp file so a failed write leaves only the untouched target
			// behind.
			Files.deleteIfExists(tmpFile.toPath());
			throw e;
		}
		try {
			Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE,
					StandardCopyOption.REPLACE_EXISTING);
		} catch (AtomicMoveNotSupportedException e) {
			// Fallback when the file system cannot rename atomically. The target is still
			// replaced, but not atomically.
			Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Rotation der Sicherungskopien: bak(N-1)->bakN, ..., bak1->bak2, Datei->bak1. */
	private static void rotateBackups(File file, int maxBackups) {

		// Nothing to rotate when backups are disabled or no file exists yet.
		if (maxBackups <= 0 || file == null || !file.exists()) {

			return;
		}
		try {
			String base = file.getAbsolutePath();
			// The oldest slot is deleted first so it is free to be overwritten. Example with
			// maxBackups = 3: delete .bak3, move .bak2 to .bak3, move .bak1 to .bak2, then copy
			// the file to .bak1.
			Files.deleteIfExists(new File(base + ".bak" + maxBackups).toPath());
			// Counts downward so every slot is vacated before the next-lower one moves into it.
			// Gaps in the numbering are skipped.
			for (int i = maxBackups - 1; i >= 1; i--) {

				File from = new File(base + ".bak" + i);
				if (from.exists()) {

					Files.move(from.toPath(), new File(base + ".bak" + (i + 1)).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				}
			}
			// Copied, not moved, so the current file stays in place if the following write fails.
			Files.copy(file.toPath(), new File(base + ".bak1").toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			LogManager.getLogger(CARF_WorkingItem.class).error("Cannot rotate backup files for: " + file.getAbsolutePath(), e);
		}
	}

	public static CARF_WorkingItem load(File file) throws Exception {

		JAXBContext context = JaxbCache.context(CARF_WorkingItem.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		CARF_WorkingItem workingItem = (CARF_WorkingItem) unmarshaller.unmarshal(file);
		return workingItem;
	}

}
