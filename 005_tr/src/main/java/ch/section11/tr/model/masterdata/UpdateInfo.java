/*
 * Bean holding a version number and a patch number, filled in when version information is read.
 */
package ch.section11.tr.model.masterdata;

/**
 * Version information published by the update service (version2.json). A fresh instance has
 * the version Integer.MIN_VALUE, which means "no information".
 */
public class UpdateInfo {

	private int version = Integer.MIN_VALUE;
	/**
	 * Starts at 0, so a patch value that is never set reads as patch 0.
	 */
	private int patch = 0;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getPatch() {
		return patch;
	}

	public void setPatch(int patch) {
		this.patch = patch;
	}
}
