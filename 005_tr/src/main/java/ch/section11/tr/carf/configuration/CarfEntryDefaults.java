package ch.section11.tr.carf.configuration;

import java.util.Objects;
import java.util.Optional;

/**
 * Helpers that fill blank entry values with defaults from a configuration.
 */
public final class CarfEntryDefaults {

    private CarfEntryDefaults() {
    }

    /**
     * @return the configured default country code string, if any.
     */
    public static Optional<String> country(CarfConfiguration configuration) {
        // Empty when the configuration or its default country is null; otherwise it holds the
        // code's value().
        return Optional.ofNullable(configuration)
                .map(CarfConfiguration::getDefaultCountryCode)
                .map(c -> c.value());
    }

    /**
     * @return the configured default currency code string, if any.
     */
    public static Optional<String> currency(CarfConfiguration configuration) {
        return Optional.ofNullable(configuration)
                .map(CarfConfiguration::getDefaultCurrency)
                .map(c -> c.value());
    }

    /**
     * A null / whitespace-only string is filled with the default (if present);
     * otherwise the current value is kept.
     */
    public static String fillIfEmpty(final String current, final Optional<String> defaultValue) {
        // Whitespace-only counts as blank. Without a default, the original is returned untrimmed:
        // "  " stays "  ", while with default "CH" it becomes "CH". defaultValue itself must not
        // be null.
        if (Objects.isNull(current) || current.trim().isEmpty()) {
            return defaultValue.orElse(current);
        }
        return current;
    }
}
