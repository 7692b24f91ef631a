package ch.section11.tr.carf.configuration;

import java.util.Objects;

/**
 * Reporting scope options.
 */
public enum CarfReportingScope {
    /**
     * Keys are display names, not constant names. fromKey("LI") returns null, while fromKey("
     * liechtenstein ") returns LI.
     */
    OECD("OECD"),
    LI("Liechtenstein"),
    FI("Finland");

    private final String key;

    private CarfReportingScope(String key) {
        this.key = key;
    }

    /**
     * @return the key of this scope
     */
    public String key() {
        return key;
    }

    /**
     * @return the key of this scope
     */
    @Override
    public String toString() {
        // toString differs from name(), so valueOf needs the constant name, not this text.
        return key;
    }

    /**
     * @return the scope whose key matches ignoring case and surrounding whitespace, or null
     */
    public static CarfReportingScope fromKey(String key) {
        if (Objects.nonNull(key)) {
            for (CarfReportingScope scope : values()) {
                if (scope.key.equalsIgnoreCase(key.trim())) {
                    return scope;
                }
            }
        }
        // Returned for a null key or when no key matches.
        return null;
    }
}
