package ch.section11.tr.xml;

import ch.section11.annotations.Migrated;

/**
 * The severity of an issue.
 */
@Migrated
public enum IssueType {
    /**
     * Reordering the constants changes their ordinal() and compareTo() results.
     */
    UNDEFINED,
    WARNING,
    ERROR,
    FATAL_ERROR
}
