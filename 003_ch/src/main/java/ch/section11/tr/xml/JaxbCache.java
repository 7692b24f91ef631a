package ch.section11.tr.xml;

import java.io.File;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Caches for JAXB contexts and compiled schemas, which are expensive to build.
 *
 * <p>The contexts are keyed together with the class loader of their types, so
 * classes of the same name loaded by different class loaders get separate
 * contexts.</p>
 */
public final class JaxbCache {

    private static final ConcurrentHashMap<String,JAXBContext> CONTEXTS
        =new ConcurrentHashMap<String,JAXBContext>();

    private static final ConcurrentHashMap<String,Schema> SCHEMAS
        =new ConcurrentHashMap<String,Schema>();

    private JaxbCache() {
    }

    /**
     * The JAXB context for {@code contextPath}, built once per context class loader.
     *
     * @param contextPath the JAXB package list (see {@link JAXBContext#newInstance(String)})
     * @return the cached or once built context
     * @throws JAXBException in the event of construction faults
     */
    public static JAXBContext context(String contextPath) throws JAXBException {
        ClassLoader cl_obj=Thread.currentThread().getContextClassLoader();
        // The "P|" prefix keeps package-path keys apart from the "C|" class-list keys in the same
        // map.
        String key_str="P|"+contextPath+"|"+System.identityHashCode(cl_obj);

        JAXBContext ctx_obj=CONTEXTS.get(key_str);

        // The check and the put are not one atomic step. Two threads may both build a context, and
        // the later put replaces the earlier one.
        if (ctx_obj==null) {
            ctx_obj=JAXBContext.newInstance(contextPath);
            CONTEXTS.put(key_str,ctx_obj);
        }

        return ctx_obj;
    }

    /**
     * The JAXB context for {@code classes}, built once.
     *
     * @param classes the classes to bind
     * @return the cached or once built context
     * @throws JAXBException in the event of construction faults
     */
    public static JAXBContext context(Class<?>... classes) throws JAXBException {
        StringBuilder key_obj=new StringBuilder("C");
        for (Class<?> c_obj : classes) {
            // Example key: "C|a.B@12345|a.C@12345". The same classes in another order get a
            // separate entry.
            key_obj.append('|').append(c_obj.getName())
                   .append('@').append(System.identityHashCode(c_obj.getClassLoader()));
        }

        JAXBContext ctx_obj=CONTEXTS.get(key_obj.toString());

        if (ctx_obj==null) {
            ctx_obj=JAXBContext.newInstance(classes);
            CONTEXTS.put(key_obj.toString(),ctx_obj);
        }

        return ctx_obj;
    }

    /**
     * The XSD schema from the URL, built once per URL (for file URLs: once per
     * modification time and size of the file).
     *
     * @param schemaUrl the schema location
     * @return the cached or once built schema
     * @throws SAXException in the event of parsing faults
     */
    public static Schema schema(URL schemaUrl) throws SAXException {
        // a cached schema must NOT survive a change of the schema file:
        // file URLs are keyed with modification time and size
        String key_str=String.valueOf(schemaUrl);
        // Only file URLs get the time and size suffix. Any other URL is cached once for the life
        // of the process. Entries of earlier file versions stay in the map.
        if (Objects.isNull(schemaUrl)==false && "file".equals(schemaUrl.getProtocol())==true) {
            try {
                File file_obj=new File(schemaUrl.toURI());
                key_str=key_str+"|"+file_obj.lastModified()+"|"+file_obj.length();
            } catch (Exception ex) {
                // keep the plain key
            }
        }

        Schema schema_obj=SCHEMAS.get(key_str);

        if (schema_obj==null) {
            schema_obj=SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaUrl);
            SCHEMAS.put(key_str,schema_obj);
        }

        return schema_obj;
    }

    /**
     * The cache sizes (JAXBContexts, Schemas) for diagnosis and test purposes.
     *
     * @return {@code {jaxbContexts, schemas}}
     */
    public static int[] sizes() {
        // Values at the moment of the call; the maps can change right after.
        return new int[] { CONTEXTS.size(),SCHEMAS.size() };
    }
}
