package ch.section11.tr.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Parses a comma-separated list of code values into a list of a given
 * enum type. Names are compared case-insensitively.
 */
public final class CodeLists {

    private CodeLists() {
        // Utility class
    }

    /**
     * @param enumType
     *            target enum class
     * @param value
     *            the comma-separated list, may be {@code null} or empty
     * @param keepPositions
     *            keep {@code null} placeholders for empty or unmatched tokens;
     *            trailing placeholders are removed
     * @param onInvalid
     *            invoked with the raw token whenever a token does not match any
     *            constant; may be {@code null}
     * @return the parsed list; empty when {@code value} is null or empty. Tokens
     *         that do not match are omitted unless {@code keepPositions} is set.
     */
    public static <E extends Enum<E>> List<E> parse(Class<E> enumType, String value, boolean keepPositions,
	    Consumer<String> onInvalid) {
	List<E> retVal = new ArrayList<>();
	if (Objects.isNull(value) || value.isEmpty()) {
	    return retVal;
	}
	// The -1 limit keeps trailing empty tokens, so positions line up with the input until trailing
	// placeholders are trimmed. With constants A and B, "a,,b," gives [A, null, B] when
	// keepPositions is set, and [A, B] otherwise.
	for (String token : value.split(",", -1)) {
	    String trimmed = token.trim();
	    E parsed = null;
	    if (!trimmed.isEmpty()) {
		try {
		    // Locale.ROOT keeps the upper-casing independent of the default locale. Only constants
		    // whose names are all upper case can match.
		    parsed = Enum.valueOf(enumType, trimmed.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
		    // Empty tokens are not reported, only non-empty unmatched ones.
		    if (Objects.nonNull(onInvalid)) {
			onInvalid.accept(trimmed);
		    }
		}
	    }
	    if (Objects.nonNull(parsed) || keepPositions) {
		retVal.add(parsed);
	    }
	}
	if (keepPositions) {
	    // Only trailing nulls are removed, so an all-invalid list ends up empty.
	    while (!retVal.isEmpty() && Objects.isNull(retVal.get(retVal.size() - 1))) {
		retVal.remove(retVal.size() - 1);
	    }
	}
	return retVal;
    }
}
