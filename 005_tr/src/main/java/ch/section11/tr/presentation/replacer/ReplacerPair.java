/*
 * Mutable bean for one row of the replacer table; the setters let edited cells write their values
 * back.
 */
package ch.section11.tr.presentation.replacer;

/**
 * One row of the replacer table: an invalid character and its replacement.
 */
public class ReplacerPair {

	/**
	 * Both values are stored as given, and either one can be changed after creation.
	 */
	private String key;
	private String replace;

	public ReplacerPair(String key, String replace) {
		this.key = key;
		this.replace = replace;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}
}
