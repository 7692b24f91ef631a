package ch.section11.tr.carf.model;

/**
 * Has no members. Implementing classes are grouped by type only.
 */
public interface RcascpId
{
    // Marker Interface for polymorphism
}
