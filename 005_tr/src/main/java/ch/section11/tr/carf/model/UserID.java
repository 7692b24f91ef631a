/*
 * Declares no members; it only gives implementing classes a shared type.
 */
package ch.section11.tr.carf.model;

public interface UserID
{
}
