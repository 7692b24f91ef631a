package ch.section11.tr.config;

import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.SecureXml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class for saving and reading configuration in JSON form and for
 * storage of data as XML marshalled java objects in the Preferences node.
 *
 */
public class Configuration
{
    /**
     * Logger instance.
     */
    private static final Logger logger =
	LoggerFactory.getLogger(Configuration.class.getName());

    /**
     * Get the configuration for given class name.
     * 
     * @param className the class name
     * @return Optional with configuration
     */
    public static Optional<String> getConfig (final String className)
    {
	// The Optional is empty both when nothing is stored and when the read failed.
	return Optional.ofNullable(getPreferences(className));
    }

    /**
     * Save configuration for given class name.
     * 
     * @param className name of the class
     * @param configuration configuration to save
     * @return true if success
     */
    public static boolean saveConfig (final String className,
				      final String configuration)
    {
	putPreference(className, configuration);
	// This always reports success, because putPreference does not report a failed write.
	return true;
    }

    /**
     * Put preferences for given class name.
     * 
     * @param className name of the class
     * @param whatToSave configuration to save
     */
    public static void putPreference (final String className,
				      final String whatToSave)
    {
	final Preferences prefs = Preferences.userNodeForPackage(Configuration.class);
	// Preferences.put rejects a null value, so null is stored by removing the key.
	if (whatToSave != null)
	    prefs.put(className, whatToSave);
	else
	    prefs.remove(className);
    }

    /**
     * Get preferences for given class name.
     * 
     * @param className name of the class
     * 
     * @return configuration
     */
    public static String getPreferences (final String className)
    {
	final Preferences prefs = Preferences.userNodeForPackage(Configuration.class);
	try
	{
	    // The null default means nothing is stored. Any read failure also maps to null, so callers
	    // cannot tell the two cases apart.
	    return prefs.get(className, null);
	} catch (final Exception e)
	{
	    return null;
	}
    }

    /**
     * Check whether the stored bytes are a Java object serialization stream
     * (the older binary format, read through {@link Utils}).
     *
     * @param bytes the stored preference bytes
     * @return true if the bytes are a serialization stream
     */
    static boolean isJavaSerialization (final byte[] bytes)
    {
	// 0xAC 0xED is the STREAM_MAGIC marker of every Java object stream
	return bytes != null
	       && bytes.length >= 2
	       && (bytes[0] & 0xFF) == 0xAC
	       && (bytes[1] & 0xFF) == 0xED;
    }

    /**
     * Get preferences node and unmarshall to the class of given type.
     * 
     * <p>The value is stored as JAXB XML. A value written in the binary
     * (Java serialization) format is still read and migrated to the XML
     * format.</p>
     * 
     * @param prefs the preferences node
     * @param key the key to get data
     * @param type the class type of object
     * @param empty supplier of a default object to return if nothing has been
     *        saved yet, the preferences are null, or the stored value cannot be
     *        read
     * @return the object of given type
     */
    @SuppressWarnings("unchecked")
    public static <T> T getJaxbPreference (final Preferences prefs,
					   final String key,
					   final Class<T> type,
					   final Supplier<T> empty)
    {
	byte[] bytes = null;
	try
	{
	    // Reading can fail, for example on a removed node. Such a failure falls back to the
	    // default instead of propagating.
	    bytes = prefs.getByteArray(key, null);
	} catch (final Exception exception)
	{
	    logger.error("Cannot read preference " + key + ": " + exception.getMessage());
	    return empty.get();
	}

	// An empty byte array counts as "nothing stored".
	if (Objects.isNull(bytes) || bytes.length == 0)
	    return empty.get();

	// This check must run before the XML parse, because a binary stream would only fail there as
	// invalid XML and fall back to the default.
	if (isJavaSerialization(bytes))
	{
	    T serialized = null;
	    try
	    {
		// The cast is unchecked, and the result's class is not verified against type here.
		serialized = (T) Utils.getPreferences(prefs, key, type);
	    } catch (final Exception exception)
	    {
		logger.error("Cannot read preference " + key + " (old format): "
			     + exception.getMessage());
	    }
	    // Null covers both a thrown exception and a null result from Utils.
	    if (Objects.isNull(serialized))
	    {
		logger.error("Preference " + key
			     + " (old format) rejected or unreadable - ignored");
		return empty.get();
	    }

	    // Migrate the old binary format to the XML format
	    if (putJaxbPreference(prefs, key, type, serialized))
		logger.info("Preference " + key + " migrated to the XML format");

	    return serialized;
	}

	try
	{
	    final Unmarshaller unmarshaller =
		JaxbCache.context(new Class[] {type}).createUnmarshaller();
	    final XMLStreamReader reader =
		SecureXml.newXMLInputFactory()
		    .createXMLStreamReader(new ByteArrayInputStream(bytes), "UTF-8");
	    try
	    {
		// Unmarshalling by declared type means the root element name is not checked. The stored
		// root is named after the key, and the type needs no root element annotation.
		final T payload = unmarshaller.unmarshal(reader, type).getValue();

		if (Objects.isNull(payload))
		    return empty.get();
		return payload;
	    } finally
	    {
		reader.close();
	    }
	} catch (final Exception exception)
	{
	    logger.error("Cannot read preference " + key + ": "
			 + exception.getMessage());
	    // A value that cannot be parsed stays stored unchanged, and every read returns the
	    // default.
	    return empty.get();
	}
    }

    /**
     * Put preference into preferences node.
     *
     * @param prefs the preferences node
     * @param key the key to set data for
     * @param type the class type of object
     * @param payload the object to save
     * @return true if success
     */
    public static <T> boolean putJaxbPreference (final Preferences prefs,
						 final String key,
						 final Class<T> type,
						 final T payload)
    {
	try
	{
	    // Null removes the stored preference
	    if (Objects.isNull(payload))
	    {
		// A null payload removes the key and counts as success.
		prefs.remove(key);
		return true;
	    }

	    final Marshaller marshaller =
		JaxbCache.context(new Class[] {type}).createMarshaller();
	    marshaller.setProperty("jaxb.encoding", "UTF-8");
	    final ByteArrayOutputStream out = new ByteArrayOutputStream();

	    // The payload is wrapped in an element named after the key with no namespace. For example,
	    // key "cfg" gives a document with root <cfg>.
	    marshaller.marshal(new JAXBElement<>(new QName("", key),
						 type,
						 payload),
			       out);

	    // putByteArray stores the bytes Base64-encoded. It throws IllegalArgumentException above
	    // MAX_VALUE_LENGTH*3/4 bytes, which is 6144 bytes for a limit of 8192. The exception is
	    // caught below and the method returns false.
	    prefs.putByteArray(key, out.toByteArray());
	    return true;
	} catch (final Exception exception)
	{
	    logger.error("Cannot write preference " + key + ": "
			 + exception.getMessage());
	    return false;
	}
    }
}
