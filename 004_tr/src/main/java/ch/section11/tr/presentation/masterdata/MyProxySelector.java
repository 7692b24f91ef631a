/*
 * Chooses proxies per URI. http and https use a list of proxies that callers add and remove at
 * runtime, or get NO_PROXY while that list is empty. Any other scheme goes to the wrapped
 * selector, or gets NO_PROXY when none was given.
 */
package ch.section11.tr.presentation.masterdata;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyProxySelector extends java.net.ProxySelector {
	
	static final Logger logger = LoggerFactory.getLogger(MyProxySelector.class);

	private ProxySelector defsel = null;
	private ArrayList<Proxy> l = new ArrayList<Proxy>();

	public MyProxySelector(ProxySelector def) {
		this.defsel = def;
	}

	// Our own methods to dynamically add/remove proxies
	public void addProxy(Proxy p) {
		// A new proxy is appended, and one already present (by equals) is removed and re-added,
		// which moves it to the end: [A, B] plus A gives [B, A]. A null proxy is never stored, so
		// it matches neither branch.
		if (Objects.nonNull(p )&& !l.contains(p)){
			l.add(p);
			logger.debug("adding proxy"+p.toString());
		}else if (l.contains(p)){
			logger.debug("replacing proxy"+p.toString());
			l.remove(p);
			l.add(p);
		}
	}

	public void removeProxy(Proxy p) {
		if (Objects.nonNull(p ) && l.contains(p)){
			l.remove(p);
		}
	}

	@Override
	public List<Proxy> select(URI uri) {
		// Filter the URI
		if (uri == null) {
			throw new IllegalArgumentException("URI can't be null.");
		}

		String protocol = uri.getScheme();
		if ("http".equalsIgnoreCase(protocol)
				|| "https".equalsIgnoreCase(protocol)) {
			if (l.isEmpty()) {
				ArrayList<Proxy> tmp = new ArrayList<Proxy>();
				tmp.add(Proxy.NO_PROXY);
				return tmp;
			}
			// Returns the live list itself, so later addProxy or removeProxy calls change what an
			// earlier caller holds.
			return l;
		}
		if (this.defsel != null){
			return defsel.select(uri);
		}
		else {
			ArrayList<Proxy> tmp = new ArrayList<Proxy>();
			tmp.add(Proxy.NO_PROXY);
			return tmp;
		}
		
	}

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		// No fail-over handling
	}

}
