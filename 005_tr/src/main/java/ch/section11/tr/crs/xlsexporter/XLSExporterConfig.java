/*
 * Bean saved as JSON for the XLS export dialog. The last file is held in a JavaFX property so
 * controls can bind to it, and it is also exposed as a plain String through its getter and setter.
 */
package ch.section11.tr.crs.xlsexporter;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Settings of the XLS export dialog, stored as JSON: the last target file and the recently used
 * files.
 */
public class XLSExporterConfig {

	private List<String> recentFiles = new ArrayList<>();
	/**
	 * Starts as an empty string rather than null, until a setter call changes it.
	 */
	private StringProperty lastFile = new SimpleStringProperty("");

	public List<String> getRecentFiles() {
		return recentFiles;
	}

	public void setRecentFiles(List<String> recentFiles) {
		this.recentFiles = recentFiles;
	}

	public String getLastFile() {
		return lastFile.get();
	}

	public void setLastFile(String lastFile) {
		this.lastFile.set(lastFile);
	}

	public StringProperty lastFileProperty() {
		return lastFile;
	}
}
