package ch.section11.tr.util;

/**
 * XML document in .zip archive
 *
 */
public enum FileType {
		
	/**
	 * Names match the Payload, Metadata and Key parts of the MY_PAYLOAD name pattern.
	 */
	Payload,
	Key,
	Metadata
	
}
