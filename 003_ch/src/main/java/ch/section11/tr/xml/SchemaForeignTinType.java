package ch.section11.tr.xml;

import ch.section11.tr.crs3.TINType;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JAXB {@link Marshaller.Listener} that leaves the {@code INType} attribute of
 * each individual TIN out of the marshalled file.
 * <p>
 * Before a {@code TINType} is marshalled its {@code INType} is saved and set to
 * {@code null}; after it has been marshalled the value is restored. Any listener
 * installed before is chained and reinstalled on {@link #close()}.
 */
public final class SchemaForeignTinType extends Marshaller.Listener implements AutoCloseable {

    private static final Logger logger = LoggerFactory.getLogger(SchemaForeignTinType.class);

    /**
     * Keyed by identity, so each TIN object keeps its own saved value even if two compare equal.
     */
    private final Map<Object, String> saved = new IdentityHashMap<>();

    private final Marshaller.Listener previous;

    private final Marshaller marshaller;

    /**
     * Counts every removal and is never reset, so a TIN marshalled twice is counted twice.
     */
    private int omitted;

    private SchemaForeignTinType(final Marshaller marshaller) {
        this.marshaller = marshaller;
        // Captured before install replaces it, so close can put it back.
        this.previous = marshaller.getListener();
    }

    /**
     * Registers the listener on {@code marshaller}, chaining onto any listener already installed.
     * <p>
     * @param marshaller
     *            the {@code Marshaller} which is about to write the file
     * @return the listener, which must be {@code close}d again once marshalling is over
     */
    public static SchemaForeignTinType install(final Marshaller marshaller) {
        SchemaForeignTinType listener = new SchemaForeignTinType(marshaller);
        marshaller.setListener(listener);
        return listener;
    }

    @Override
    public void beforeMarshal(final Object source) {
        if (null != previous) {
            // The previous listener runs first and still sees INType set.
            previous.beforeMarshal(source);
        }
        String value = read(source);
        // A TIN without INType, or any object that is not a TIN, is neither saved nor counted.
        if (null != value) {
            saved.put(source, value);
            write(source, null);
            omitted++;
        }
    }

    @Override
    public void afterMarshal(final Object source) {
        if (saved.containsKey(source)) {
            // Restored before the previous listener's afterMarshal, so that listener sees the
            // value back in place.
            write(source, saved.remove(source));
        }
        if (null != previous) {
            previous.afterMarshal(source);
        }
    }

    /**
     * Number of individual TINs whose {@code INType} was left out.
     * <p>
     * @return the number of omitted attributes
     */
    public int omitted() {
        return omitted;
    }

    @Override
    public void close() {
        // Puts back any value whose afterMarshal never ran, for example when marshalling stopped
        // with an error. For this reason close is needed even after a failed marshal.
        saved.forEach((source, value) -> write(source, value));
        saved.clear();
        marshaller.setListener(previous);
        if (omitted > 0) {
            logger.info("Attribute INType of {} individual TIN(s) is not part of the OECD schema and was left out of the file.", omitted);
        }
    }

    private static String read(final Object source) {
        if (source instanceof TINType) return ((TINType) source).getINType();
        if (source instanceof ch.section11.tr.crs2.TINType) return ((ch.section11.tr.crs2.TINType) source).getINType();
        if (source instanceof ch.section11.tr.crs.TINType) return ((ch.section11.tr.crs.TINType) source).getINType();
        return null;
    }

    private static void write(final Object source, final String value) {
        if (source instanceof TINType) ((TINType) source).setINType(value);
        else if (source instanceof ch.section11.tr.crs2.TINType) ((ch.section11.tr.crs2.TINType) source).setINType(value);
        else if (source instanceof ch.section11.tr.crs.TINType) ((ch.section11.tr.crs.TINType) source).setINType(value);
    }
}
