package ch.section11.tr.presentation.crs.lux;

import ch.section11.tr.crs2.lux.LuxUtilsCRS2;

/**
 * Value of the {@code Environment} attribute: {@code P} for production, {@code T} for
 * pre-validation/test.
 *
 * <p>{@code P} is the default.</p>
 */
public enum Environment {
    P("P", "Production (P)"),
    T("T", "Pre-validation / test (T)");

    private final String value;
    private final String description;

    private Environment(String value, String description) {
        this.value = value;
        this.description = description;
    }

    public String value() {
        return this.value;
    }

    public String description() {
        return this.description;
    }

    /** Resolves the stored value; anything that is not {@code T} (null/unknown) falls back
     *  to the default {@code P}. */
    public static Environment fromValueOrDefault(String value) {
        String normalized = LuxUtilsCRS2.normalizeEnvironment(value);
        // Putting the literal first means a null result from normalizeEnvironment cannot throw. P
        // is never matched explicitly; it is simply whatever is not T.
        return "T".equals(normalized) ? T : P;
    }
}
