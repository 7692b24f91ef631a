/*
 * Maps each extension kind to its dotted file suffix, empty for NONE.
 */
package ch.section11.tr.util;

public enum FileExtension {
	NONE(""), ZIP(".zip"), XML(".xml");
	private String extension;

	private FileExtension(String ext) {
		extension = ext;
	}

	public String extension() {
		return extension;
	}
}
