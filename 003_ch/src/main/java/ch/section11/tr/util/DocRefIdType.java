package ch.section11.tr.util;

/**
 * Types of document reference IDs.
 *
 */
public enum DocRefIdType {
	/**
	 * Declaration order fixes ordinal() and compareTo, so reordering changes both.
	 */
	AR, FI, F, A
}
