/*
 * Plain bean read and written as JSON that holds the paths the export dialog offers as recent
 * files.
 */
package ch.section11.tr.carf.xmlexporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the CARF XML export dialog, stored as JSON: the recently used files.
 */
public class XMLExporterConfig {

	/**
	 * Starts as an empty list, so a new config never returns null; the setter replaces the list
	 * itself.
	 */
	private List<String> recentFiles = new ArrayList<>();

	public List<String> getRecentFiles() {
		return recentFiles;
	}

	public void setRecentFiles(List<String> recentFiles) {
		this.recentFiles = recentFiles;
	}
}
