/*
 * Severity of an Error; ErrorBus logs SEVERE and WARNING as errors.
 */
package ch.section11.tr.error;

public enum ErrorLevel {
    SEVERE,
    WARNING,
    INFO
}
