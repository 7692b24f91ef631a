/*
 * Declares an empty public class with no fields or methods.
 */
package ch.section11.tr.presentation.crs.at;

public class ProtocolEntry {
}
