package ch.section11.tr.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utilities for XML code↔enum resolution.
 *
 * <p>Enums are expected to expose {@code fromValue(String)} and/or
 * {@code fromDescription(String)}, looked up reflectively. Use
 * {@link #tryFromValue} when a code is the only XML form, and
 * {@link #tryFromDescriptionOrValue} when a field may carry either the
 * description or the code — in both cases an unrecognised non-blank token is
 * reported via the message list rather than silently dropping the field.
 *
 * <p>All entry points are null/blank-safe: a null, empty or whitespace-only
 * token yields {@code null} WITHOUT reporting.
 */
public final class EnumCodes {

    private EnumCodes() { }

    /** Reflective lookup caches, resolved once per enum class. */
    private static final Map<Class<?>, Method> FROM_VALUE = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> FROM_DESCRIPTION = new ConcurrentHashMap<>();

    /**
     * trim() strips only characters up to U+0020, so a token made of other whitespace, such as a
     * non-breaking space, counts as non-blank. It is then looked up and reported.
     */
    private static boolean isBlank(String code) {
        return Objects.isNull(code) || code.trim().isEmpty();
    }

    /**
     * A missing method is not cached, so getMethod runs again on every call for an enum that lacks
     * it. A concurrent duplicate put stores the same public method, so the race does no harm.
     */
    private static Method method(Map<Class<?>, Method> cache, Class<?> type, String name) {
        Method m = cache.get(type);
        if (m == null) {
            try {
                m = type.getMethod(name, String.class);
            } catch (NoSuchMethodException e) {
                return null;
            }
            cache.put(type, m);
        }
        return m;
    }

    /**
     * A null method means the enum has no such lookup, and the result is "no constant" rather than
     * an error.
     */
    private static <E extends Enum<E>> E call(Method m, Class<E> type, String code) {
        if (m == null) return null;
        try {
            // The lookup method must return an instance of type. Any other return type throws
            // ClassCastException here, and nothing catches it.
            return type.cast(m.invoke(null, code));
        } catch (InvocationTargetException e) {
            // IllegalArgumentException / NullPointerException from the lookup
            // method are treated as "no constant", not as an error.
            Throwable t = e.getCause();
            if (t instanceof IllegalArgumentException || t instanceof NullPointerException) {
                return null;
            }
            // Anything else is surfaced rather than mislabelled as an unknown code.
            throw new IllegalStateException(
                    type.getName() + "." + m.getName() + "(\"" + code + "\")", t);
        } catch (IllegalAccessException e) {
            // The method was found as public but still cannot be invoked from here. This is a
            // setup error, not an unknown code.
            throw new IllegalStateException(type.getName() + "." + m.getName(), e);
        }
    }

    /**
     * Resolve an XML code to a constant via the enum's {@code fromValue(String)}.
     *
     * @return the constant, or {@code null} if the code is blank or unknown
     */
    public static <E extends Enum<E>> E fromValueOrNull(Class<E> type, String code) {
        if (isBlank(code)) return null;
        return call(method(FROM_VALUE, type, "fromValue"), type, code);
    }

    /**
     * {@link #fromValueOrNull} plus a {@code [where] unknown code "x" -
     * value not imported} message when a non-blank token resolves to
     * nothing.
     */
    public static <E extends Enum<E>> E tryFromValue(Class<E> type, String code,
                                                     String where, List<String> messages) {
        E retVal = fromValueOrNull(type, code);
        // The blank check is needed because blank input also yields null, and blank input is never
        // reported.
        if (retVal == null && !isBlank(code)) report(where, code, messages);
        return retVal;
    }

    /**
     * Resolve a token that may be EITHER the enum description or its code.
     * Description resolution runs first, then the code. An unrecognised
     * non-blank token is reported rather than silently dropped.
     *
     * @return the constant, or {@code null} if the token is blank or unknown
     */
    public static <E extends Enum<E>> E tryFromDescriptionOrValue(Class<E> type, String code,
                                                                  String where, List<String> messages) {
        if (isBlank(code)) return null;
        // The description is tried first, so a token that is one constant's description and
        // another's code resolves by description. An enum without fromDescription falls straight
        // through to fromValue.
        E retVal = call(method(FROM_DESCRIPTION, type, "fromDescription"), type, code);
        if (retVal == null) retVal = fromValueOrNull(type, code);
        // One report per token, even though two lookups ran. Blank input already returned above.
        if (retVal == null) report(where, code, messages);
        return retVal;
    }

    /**
     * A null list suppresses the message, and a null or empty where drops the prefix. Example:
     * where "Account", code "XX" gives: Account: unknown code "XX" - value not imported.
     */
    private static void report(String where, String code, List<String> messages) {
        if (Objects.nonNull(messages)) {
            messages.add((Objects.isNull(where) || where.isEmpty() ? "" : where + ": ")
                    + "unknown code \"" + code + "\" - value not imported");
        }
    }
}
