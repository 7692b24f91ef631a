package ch.section11.tr.xml;

import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Single source of truth for hardened XML processing.
 *
 * <p>
 * XML parsers, transformers and validators are obtained through one of these
 * factories so the secure settings are applied uniformly and cannot be
 * forgotten at a call site.
 *
 * <p>
 * The defaults block:
 * <ul>
 * <li>external general/parameter entities (XXE) and external
 * <code>DOCTYPE</code> declarations,</li>
 * <li>external stylesheets,</li>
 * <li>XInclude processing and entity-reference expansion.</li>
 * </ul>
 *
 * <p>
 * Implementations that do not support a knob degrade with a debug log rather
 * than failing.
 */
public final class SecureXml {

    private static final Logger logger = LoggerFactory.getLogger(SecureXml.class);

    /**
     * Xerces property that selects the locale its validation error messages are
     * produced in. Readers that do not implement it ignore it.
     */
    public static final String MESSAGE_LOCALE_PROPERTY = "http://apache.org/xml/properties/locale";

    /**
     * Locale for validator messages.
     */
    public static final Locale MESSAGE_LOCALE = Locale.ROOT;

    private SecureXml() {
    }

    /**
     * Returns a {@link DocumentBuilderFactory} hardened against XXE and external
     * resource resolution. Namespace awareness and coalescing are configured by
     * callers to match their needs.
     */
    public static DocumentBuilderFactory newDocumentBuilderFactory() {
        // Each setting is applied on its own, so one the implementation rejects leaves the others
        // in force. The factory is returned either way.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Disallow DOCTYPE entirely (blocks the whole XXE family).
        feature(dbf, XMLConstants.FEATURE_SECURE_PROCESSING, true);
        feature(dbf, "http://apache.org/xml/features/disallow-doctype-decl", true);
        feature(dbf, "http://xml.org/sax/features/external-general-entities", false);
        feature(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
        feature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            dbf.setXIncludeAware(false);
        } catch (UnsupportedOperationException e) {
            logger.debug("XInclude setting not supported by {}", dbf.getClass().getName());
        }
        // A plain DocumentBuilderFactory property, so it is set without a guard.
        dbf.setExpandEntityReferences(false);
        // Disable external resolution of DTDs and schemas.
        attribute(dbf, XMLConstants.ACCESS_EXTERNAL_DTD, "");
        attribute(dbf, XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        return dbf;
    }

    /**
     * Returns a hardened StAX input factory with DTD support and external
     * entities disabled.
     */
    public static XMLInputFactory newXMLInputFactory() {
        XMLInputFactory f = XMLInputFactory.newInstance();
        // Both are standard StAX properties; an implementation that rejects one only logs it.
        property(f, XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        property(f, XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return f;
    }

    /**
     * Returns a {@link TransformerFactory} hardened against external stylesheets
     * and DTDs.
     */
    public static TransformerFactory newTransformerFactory() {
        TransformerFactory tf = TransformerFactory.newInstance();
        try {
            // Exception is caught because setFeature declares TransformerConfigurationException.
            tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (Exception e) {
            logger.debug("Secure processing not supported by {}", tf.getClass().getName());
        }
        for (String name : new String[] { XMLConstants.ACCESS_EXTERNAL_DTD, XMLConstants.ACCESS_EXTERNAL_STYLESHEET }) {
            try {
                tf.setAttribute(name, "");
            } catch (IllegalArgumentException e) {
                logger.debug("Attribute {} not supported by {}", name, tf.getClass().getName());
            }
        }
        return tf;
    }

    /**
     * Applies the same external-access hardening to a {@link Validator} and sets
     * its message locale.
     */
    public static Validator harden(final Validator validator) {
        // Set one at a time, so a property the validator rejects does not stop the next.
        for (String name : new String[] { XMLConstants.ACCESS_EXTERNAL_DTD, XMLConstants.ACCESS_EXTERNAL_SCHEMA }) {
            try {
                validator.setProperty(name, "");
            } catch (Exception e) {
                logger.debug("Property {} not supported by {}", name, validator.getClass().getName());
            }
        }
        // Set apart from the access properties, so a validator without locale support still gets
        // those.
        try {
            validator.setProperty(MESSAGE_LOCALE_PROPERTY, MESSAGE_LOCALE);
        } catch (Exception e) {
            logger.debug("Property {} not supported by {}", MESSAGE_LOCALE_PROPERTY, validator.getClass().getName());
        }
        // Returns the same instance, so the call can wrap a newValidator() call.
        return validator;
    }

    /**
     * Returns a namespace-aware, XXE-hardened {@link XMLReader} for feeding a
     * {@link javax.xml.validation.Schema} validator without building a DOM.
     *
     * <p>
     * External entities and external DTDs are not loaded during the
     * schema-validation pass.
     *
     * @return a configured, namespace-aware {@link XMLReader}
     * @throws ParserConfigurationException
     *             if the parser cannot be created with the requested configuration
     * @throws SAXException
     *             if the reader cannot be created
     */
    public static XMLReader newValidationXMLReader() throws ParserConfigurationException, SAXException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Schema validation matches elements by namespace, so the reader must be namespace-aware.
        spf.setNamespaceAware(true);
        for (Object[] f : new Object[][] { { XMLConstants.FEATURE_SECURE_PROCESSING, Boolean.TRUE }, { "http://xml.org/sax/features/external-general-entities", Boolean.FALSE },
                { "http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE }, { "http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE } }) {
            try {
                spf.setFeature((String) f[0], (Boolean) f[1]);
            } catch (Exception e) {
                logger.debug("Feature {} not supported by {}", f[0], spf.getClass().getName());
            }
        }
        spf.setXIncludeAware(false);
        // The access and locale settings are reader properties, so they are applied to the created
        // reader, not to the factory.
        XMLReader reader = spf.newSAXParser().getXMLReader();
        // Object[][] is used because the locale entry holds a Locale, not a String.
        for (Object[] p : new Object[][] { { XMLConstants.ACCESS_EXTERNAL_DTD, "" }, { XMLConstants.ACCESS_EXTERNAL_SCHEMA, "" }, { MESSAGE_LOCALE_PROPERTY, MESSAGE_LOCALE } }) {
            try {
                reader.setProperty((String) p[0], p[1]);
            } catch (Exception e) {
                logger.debug("Property {} not supported by {}", p[0], reader.getClass().getName());
            }
        }
        return reader;
    }

    /**
     * A feature the implementation does not know raises ParserConfigurationException. It is logged
     * at debug and the factory is kept.
     */
    private static void feature(final DocumentBuilderFactory dbf, final String name, final boolean value) {
        try {
            dbf.setFeature(name, value);
        } catch (Exception e) {
            logger.debug("Feature {} not supported by {}", name, dbf.getClass().getName());
        }
    }

    private static void attribute(final DocumentBuilderFactory dbf, final String name, final String value) {
        try {
            dbf.setAttribute(name, value);
        } catch (IllegalArgumentException e) {
            logger.debug("Attribute {} not supported by {}", name, dbf.getClass().getName());
        }
    }

    /**
     * XMLInputFactory.setProperty reports an unsupported property with IllegalArgumentException.
     */
    private static void property(final XMLInputFactory f, final String name, final Object value) {
        try {
            f.setProperty(name, value);
        } catch (IllegalArgumentException e) {
            logger.debug("Property {} not supported by {}", name, f.getClass().getName());
        }
    }
}
