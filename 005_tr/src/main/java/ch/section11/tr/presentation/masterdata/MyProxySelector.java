/*
 * Serves a fixed list of proxies to the JVM for http and https URIs and passes every other scheme
 * to a fallback selector, or answers with a direct connection when there is none. The presenter
 * builds a new one with a single entry whenever the proxy settings are applied and installs it as
 * the default; all list access is synchronized.
 */
package ch.section11.tr.presentation.masterdata;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyProxySelector extends ProxySelector {

	static final Logger logger = LoggerFactory.getLogger(MyProxySelector.class);
	// fallback selector for schemes other than http and https
	private ProxySelector defsel = null;

	/**
	 * Kept in insertion order; addProxy keeps it free of duplicates and nulls.
	 */
	private ArrayList<Proxy> l = new ArrayList<>();

	public MyProxySelector(ProxySelector def) {
		defsel = def;
	}

	/**
	 * Proxy equality compares type and address, so adding an equal proxy again moves it to the end
	 * instead of duplicating it; null is ignored.
	 */
	public synchronized void addProxy(Proxy p) {
		if (Objects.nonNull(p) && !l.contains(p)) {
			l.add(p);
			logger.debug("adding proxy" + p.toString());
		} else if (l.contains(p)) {
			logger.debug("replacing proxy" + p.toString());
			l.remove(p);
			l.add(p);
		}
	}

	public synchronized void removeProxy(Proxy p) {
		if (Objects.nonNull(p)) {
			if (l.contains(p)) {
				l.remove(p);
			}
		}
	}

	@Override
	public synchronized List<Proxy> select(URI uri) {
		// Validate the uri
		if (uri == null) {
			throw new IllegalArgumentException("URI can't be null.");
		}

		String protocol = uri.getScheme();
		if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) {
			if (l.isEmpty()) {
				ArrayList<Proxy> tmp = new ArrayList<>();
				tmp.add(Proxy.NO_PROXY);
				return tmp;
			} else {
				// A copy is returned so callers cannot change the stored list.
				return new ArrayList<>(l);
			}
		}

		// Let's handle other protocols passed in
		if (defsel != null) {
			return defsel.select(uri);
		} else {
			ArrayList<Proxy> tmp = new ArrayList<>();
			tmp.add(Proxy.NO_PROXY);
			return tmp;
		}
	}

	@Override
	public void connectFailed(URI uri, java.net.SocketAddress sa, IOException ioe) {
		return;
	}
}
