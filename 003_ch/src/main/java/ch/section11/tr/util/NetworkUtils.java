package ch.section11.tr.util;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks up proxies through a ProxySelector. The system selector is held once per class, while each
 * instance only holds an optional override that takes its place.
 */
public class NetworkUtils {

	private static final Logger logger = LoggerFactory.getLogger(NetworkUtils.class);

	public static final String USE_SYSTEM_PROXIES = "java.net.useSystemProxies";

	/**
	 * Written only while holding the class lock. Volatile makes the captured value visible to
	 * readers.
	 */
	private static volatile ProxySelector systemSelector;

	private final ProxySelector selector;

	public NetworkUtils() {
		this(null);
	}

	/**
	 * Creates a detector that uses the given selector. {@code null} means the selector returned by
	 * {@link #installSystemProxySelector()}.
	 */
	public NetworkUtils(ProxySelector selector) {
		this.selector = selector;
	}

	/**
	 * Captures the default proxy selector once, idempotently. Sets {@link #USE_SYSTEM_PROXIES} to
	 * {@code true} unless it is already set before the first {@link ProxySelector#getDefault()}
	 * call; logs a warning if that default is not the JDK proxy selector.
	 * <p>
	 * Concurrent callers synchronize on the class; later calls return the selector captured
	 * first.
	 *
	 * @return the captured {@link ProxySelector}, {@code null} if there is no default selector
	 */
	public static synchronized ProxySelector installSystemProxySelector() {
		if(Objects.isNull(systemSelector)) {
			// This has to run before getDefault() below. An explicit existing value, even "false",
			// is left untouched.
			if(Objects.isNull(System.getProperty(USE_SYSTEM_PROXIES))) {
				System.setProperty(USE_SYSTEM_PROXIES, "true");
			}
			ProxySelector current = ProxySelector.getDefault();
			// Bootstrap classes report a null class loader, so a non-null loader means the default
			// was replaced by a selector loaded from the class path.
			if(Objects.nonNull(current) && Objects.nonNull(current.getClass().getClassLoader())) {
				logger.warn("Proxy detection: default ProxySelector is not the JDK selector but {}",
						current.getClass().getName());
			}
			// If there is no default selector, this stays null and the next call tries the capture
			// again.
			systemSelector = current;
		}
		return systemSelector;
	}

	/**
	 * The system proxies usable for the given remote test URI.
	 * Authentication is not considered (but may need to be authenticated !).
	 *
	 * @param testUri URI of one of the endpoints that will be accessed
	 * @return the proxies returned by the selector, an empty list if there is no selector, the URI
	 *         is {@code null} or the selection fails
	 */
	public List<Proxy> detectProxies(URI testUri) {
		// A null override is resolved again on every call, so it picks up a later successful
		// capture.
		ProxySelector ps = Objects.nonNull(selector) ? selector : installSystemProxySelector();
		if (Objects.isNull(ps) || Objects.isNull(testUri)) {
			return Collections.emptyList();
		}

		try {
			List<Proxy> proxies = ps.select(testUri);
			// Some selectors return null, so callers always get a list.
			return Objects.nonNull(proxies) ? proxies : Collections.emptyList();
		} catch (RuntimeException e) {
			logger.warn("Proxy detection failed for {}: {}", testUri, e.toString());
			return Collections.emptyList();
		}
	}

	/**
	 * The first system proxy of the given type usable for the given remote test URI.
	 *
	 * @param proxyType type of the proxy to look for
	 * @param testUri URI of one of the endpoints to access
	 * @return the first proxy of the given type usable for the given remote, {@link Proxy#NO_PROXY} if none was found
	 */
	public Proxy getFirstProxyForType(Proxy.Type proxyType, URI testUri) {
		return firstOfType(detectProxies(testUri), proxyType);
	}

	/**
	 * The first HTTP proxy for the given remote test URI, otherwise the first SOCKS proxy.
	 * Authentication is not considered (but may need to be authenticated !).
	 *
	 * @param testUri URI of one of the endpoints to access
	 * @return the configured proxy, {@link Proxy#NO_PROXY} if none was found
	 */
	public Proxy getFirstProxy(URI testUri) {
		// HTTP wins even if a SOCKS entry comes earlier in the list.
		List<Proxy> proxies = detectProxies(testUri);
		Proxy proxy = firstOfType(proxies, Proxy.Type.HTTP);
		// firstOfType signals "none" with the NO_PROXY constant, so equals is enough here.
		if(Proxy.NO_PROXY.equals(proxy)) {
			proxy = firstOfType(proxies, Proxy.Type.SOCKS);
		}
		return proxy;
	}

	/**
	 * The first proxy of the given type in the list; {@link Proxy.Type#DIRECT} entries and
	 * entries without an address are not regarded as proxies.
	 *
	 * @return the first proxy of the given type, {@link Proxy#NO_PROXY} if none was found
	 */
	static Proxy firstOfType(List<Proxy> proxies, Proxy.Type type) {
		// DIRECT is never looked for because it is not a proxy. Asking for it always yields
		// NO_PROXY.
		if(Objects.isNull(proxies) || Objects.isNull(type) || Proxy.Type.DIRECT.equals(type)) {
			return Proxy.NO_PROXY;
		}
		for(Proxy proxy : proxies) {
			// Null entries and unresolved entries without an address are skipped.
			if(Objects.nonNull(proxy) && type.equals(proxy.type()) && Objects.nonNull(proxy.address())) {
				return proxy;
			}
		}
		return Proxy.NO_PROXY;
	}
}
