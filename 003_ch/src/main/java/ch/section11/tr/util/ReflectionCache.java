package ch.section11.tr.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache for reflection lookups and safe handling of missing methods.
 *
 * <p>Missing methods are cached as a negative result and reported at most once per class and field,
 * so the diagnostics cannot flood the log. The method copies remain best-effort: a field the object
 * model does not know is skipped.</p>
 */
public final class ReflectionCache {

    private static final Logger logger = LoggerFactory.getLogger(ReflectionCache.class);

    private ReflectionCache() {
        // utility class
    }

    /**
     * Thrown by {@link #declaredMethod} for fields the object model does not know ({@link NoSuchMethodException}).
     * Deliberately has no stack trace: missing fields are already logged once per class and field
     * ({@link #REPORTED_MISSING}), so capturing a stack trace every time would only cost time and memory.
     */
    public static final class MissingMethodException extends NoSuchMethodException {

        private static final long serialVersionUID = 1L;

        MissingMethodException(String message) {
            super(message);
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
            return this;
        }
    }

    /**
     * The arrays are shared between callers and must not be changed.
     */
    private static final ConcurrentHashMap<Class<?>, Method[]> DECLARED = new ConcurrentHashMap<>();

    /**
     * Per class, maps a key such as "setId|long|java.lang.String" to the Method or to MISSING.
     */
    private static final ConcurrentHashMap<Class<?>, ConcurrentHashMap<String, Object>> LOOKUP = new ConcurrentHashMap<>();

    /** Sentinel cached for methods that do not exist. */
    private static final Object MISSING = new Object();

    /** Missing methods reported per class and field (keys {@code className#name|paramTypes...}). */
    private static final Set<String> REPORTED_MISSING = ConcurrentHashMap.newKeySet();

    /** Cached {@link Class#getDeclaredMethods()} - the result must not be mutated. */
    public static Method[] declaredMethods(Class<?> clazz) {
        // Check-then-put: concurrent first calls may each compute the array, and either result is
        // kept.
        Method[] methods = DECLARED.get(clazz);
        if (methods == null) {
            methods = clazz.getDeclaredMethods();
            DECLARED.put(clazz, methods);
        }
        return methods;
    }

    /**
     * Cached {@link Class#getDeclaredMethod}. Missing methods are cached as a negative result and
     * throw {@link MissingMethodException} - same as the uncached call, but cheap.
     */
    public static Method declaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        ConcurrentHashMap<String, Object> perClass = LOOKUP.get(clazz);
        if (perClass == null) {
            perClass = new ConcurrentHashMap<>();
            // putIfAbsent makes every thread share one per-class map, so entries cached by the
            // losing thread are not lost.
            ConcurrentHashMap<String, Object> raced = LOOKUP.putIfAbsent(clazz, perClass);
            if (raced != null) {
                perClass = raced;
            }
        }
        // With no parameter types the key is just the name. For example, "setId" with (long,
        // String) gives "setId|long|java.lang.String".
        StringBuilder key = new StringBuilder(name);
        for (Class<?> p : parameterTypes) {
            key.append('|').append(p.getName());
        }
        Object hit = perClass.get(key.toString());
        // ConcurrentHashMap cannot store null, so null means "not looked up yet" and the MISSING
        // sentinel stands for "absent".
        if (hit == null) {
            try {
                // Exceptions other than NoSuchMethodException propagate and are not cached.
                hit = clazz.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                hit = MISSING;
                // Reported once per class and field
                if (REPORTED_MISSING.add(clazz.getName() + "#" + key)) {
                    logger.warn(
                            "Converter: {} has no method {} - this field is not copied "
                            + "(reported once per class and field)",
                            clazz.getName(), key);
                }
            }
            perClass.put(key.toString(), hit);
        }
        if (hit == MISSING) {
            // A new exception on every hit, which stays cheap because it carries no stack trace.
            throw new MissingMethodException(clazz.getName() + "." + key);
        }
        return (Method) hit;
    }

    /** Fields the object model does not know (unmodifiable view). */
    public static Set<String> missingMethods() {
        // A live view: misses reported later show up in it, but callers cannot modify it.
        return Collections.unmodifiableSet(REPORTED_MISSING);
    }

    /**
     * Default handling of reflection problems when copying fields or entries: a missing method is
     * expected (already reported once per class and field by {@link #declaredMethod}) and is disregarded
     * silently, any other problem is logged as error.
     */
    public static void report(Exception e) {
        // Only the cached-miss type is silenced. A plain NoSuchMethodException from elsewhere is
        // still logged as an error.
        if (e instanceof MissingMethodException) {
            return;
        }
        logger.error("Reflective field conversion failed", e);
    }
}
