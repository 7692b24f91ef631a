/*
 * The four kinds a CSV record can be classified as, including an invalid kind.
 */
package ch.section11.stream;

public enum CSVRecordTypeEnum {
	INDIVIDUAL,
	ORGANISATION,
	CONTROLLING_PERSON,
	INVALID
}
