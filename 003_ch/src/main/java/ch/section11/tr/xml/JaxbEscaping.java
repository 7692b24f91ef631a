package ch.section11.tr.xml;

import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers an {@link XmlEscapeHandler} as JAXB character escape handler
 * across the different JAXB implementations.
 *
 * <p>The handler is wrapped at runtime in a proxy of the implementation's own
 * {@code CharacterEscapeHandler} interface. The known variants (JDK-internal
 * JAXB, {@code com.sun.xml.bind}, {@code org.glassfish.jaxb}) are tried in
 * order until the marshaller accepts one.</p>
 */
public final class JaxbEscaping {

    private static final Logger logger_obj=LoggerFactory.getLogger(JaxbEscaping.class);

    private JaxbEscaping() {
    }

    /** Per variant: the escape handler interface, then the property names to try. */
    private static final String[][] VARIANTS={
        { "com.sun.xml.internal.bind.marshaller.CharacterEscapeHandler",
          "com.sun.xml.internal.bind.marshaller.CharacterEscapeHandler",
          "com.sun.xml.internal.bind.characterEscapeHandler" },
        { "com.sun.xml.bind.marshaller.CharacterEscapeHandler",
          "com.sun.xml.bind.marshaller.CharacterEscapeHandler",
          "com.sun.xml.bind.characterEscapeHandler" },
        { "org.glassfish.jaxb.core.marshaller.CharacterEscapeHandler",
          "org.glassfish.jaxb.characterEscapeHandler" }
    };

    private static final AtomicBoolean WARNED=new AtomicBoolean(false);

    /**
     * Sets the handler as the marshaller's escape handler.
     *
     * @param marshaller the marshaller
     * @param handler the escape handler
     * @return {@code true} if a variant was accepted
     */
    public static boolean install(Marshaller marshaller, XmlEscapeHandler handler) {
        if (Objects.isNull(marshaller)==true || Objects.isNull(handler)==true) {
            logger_obj.debug("JaxbEscaping.install without marshaller or handler - nothing set");
            return false;
        }

        // The interface must come from the marshaller's own class loader, so that the
        // implementation accepts the proxy as its type.
        ClassLoader loader_obj=marshaller.getClass().getClassLoader();

        for (String[] variant_arr : VARIANTS) {
            Class<?> iface_obj=load(variant_arr[0],loader_obj);
            // Proxy.newProxyInstance accepts only interfaces, so anything else is skipped.
            if (Objects.isNull(iface_obj)==true || iface_obj.isInterface()==false) {
                continue;
            }

            Object proxy_obj=proxyFor(iface_obj,handler);

            for (int i=1 ; i<variant_arr.length ; i++) {
                try {
                    // The first property the marshaller accepts ends the search. A rejected name
                    // throws and the next one is tried.
                    marshaller.setProperty(variant_arr[i],proxy_obj);
                    return true;
                } catch (Exception | LinkageError ex) {
                    logger_obj.trace("Escape handler property {} not accepted by {}",
                                     variant_arr[i],marshaller.getClass().getName(),ex);
                }
            }
        }

        // Warned once per loaded class. Later failures are logged only at trace level.
        if (WARNED.compareAndSet(false,true)==true) {
            logger_obj.warn("No CharacterEscapeHandler variant accepted by JAXB marshaller {} - default escaping of the JAXB implementation",
                             marshaller.getClass().getName());
        }

        return false;
    }

    // ------------------------------------------------------------------------

    private static Class<?> load(String name_str, ClassLoader loader_obj) {
        try {
            return Class.forName(name_str,false,loader_obj);
        } catch (ClassNotFoundException | LinkageError ex) {
            // Falls back to this class's loader only when it is a different loader.
            if (loader_obj!=JaxbEscaping.class.getClassLoader()) {
                try {
                    return Class.forName(name_str,false,JaxbEscaping.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError ex2) {
                    // the interface is not loadable by either class loader
                }
            }
            return null;
        }
    }

    private static Object proxyFor(Class<?> iface_cls, XmlEscapeHandler handler) {
        InvocationHandler ih_obj=(Object proxy_obj,Method method_obj,Object[] args_arr) -> {
            switch (method_obj.getName()) {
                case "escape":
                    // The proxy's arguments are forwarded in the order the escape method receives
                    // them: chars, start, length, attribute flag, writer.
                    handler.escape((char[])args_arr[0],
                                   (Integer)args_arr[1],
                                   (Integer)args_arr[2],
                                   (Boolean)args_arr[3],
                                   (Writer)args_arr[4]);
                    return null;
                case "equals":
                    // Identity-based equals and hashCode let the proxy be used as a map key or
                    // compared like a plain object.
                    return proxy_obj==args_arr[0];
                case "hashCode":
                    return System.identityHashCode(proxy_obj);
                case "toString":
                    return "JaxbEscaping["+handler.getClass().getName()+"]";
                default:
                    // Any other interface method fails instead of silently doing nothing.
                    throw new UnsupportedOperationException(method_obj.toString());
            }
        };

        // A null class loader stands for the bootstrap loader, which cannot be passed here. This
        // class's loader is used instead.
        return Proxy.newProxyInstance(iface_cls.getClassLoader()!=null?iface_cls.getClassLoader():JaxbEscaping.class.getClassLoader(),new Class<?>[] { iface_cls },ih_obj);
    }
}
