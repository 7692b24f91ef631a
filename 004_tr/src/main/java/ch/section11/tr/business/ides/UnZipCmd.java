/*
 * Declares the UnZipCmd type with no fields or methods, so it holds no state or behavior.
 */
package ch.section11.tr.business.ides;

public class UnZipCmd {
}
