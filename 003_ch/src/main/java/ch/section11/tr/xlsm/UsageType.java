/*
 * XLSMUtils.getEnumContent reads it from a cell, matching "yes" or "No" case-insensitively.
 */
package ch.section11.tr.xlsm;

/**
 * Whether a data dictionary field is used in the Excel file.
 */
public enum UsageType {
	YES, NO
}
