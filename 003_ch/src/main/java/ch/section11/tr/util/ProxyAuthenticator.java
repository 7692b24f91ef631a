package ch.section11.tr.util;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies the configured credentials only when the configured proxy itself challenges, so a
 * challenge coming from any other host is never answered with the proxy credentials.
 */
public class ProxyAuthenticator extends Authenticator {

	private static final Logger logger = LoggerFactory.getLogger(ProxyAuthenticator.class);

	/** host normalized: trimmed, lower case, no trailing dot, no brackets. */
	private final String proxyHost;
	private final int proxyPort;
	private final String userName;
	private final char[] password;

	public ProxyAuthenticator(String proxyHost, int proxyPort, String userName, String password) {
		this.proxyHost = normalizeHost(proxyHost);
		this.proxyPort = proxyPort;
		this.userName = userName;
		// A null password becomes an empty array, so clone() below never fails.
		this.password = Objects.isNull(password) ? new char[0] : password.toCharArray();
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Server challenges get null, so only proxy challenges can ever receive these credentials.
		if(getRequestorType() != Authenticator.RequestorType.PROXY) {
			logger.debug("Authentication request of type {} not answered with the proxy credentials",
					getRequestorType());
			return null;
		}
		if(!isConfiguredProxy(getRequestingHost(), getRequestingSite(), getRequestingPort())) {
			logger.warn("Proxy authentication requested by a proxy other than the configured one " +
					"- credentials not sent");
			return null;
		}
		// The stored array itself is never handed out.
		return new PasswordAuthentication(userName, password.clone());
	}

	boolean isConfiguredProxy(String requestingHost, InetAddress requestingSite, int requestingPort) {
		// A null or blank configured host matches nothing, so no credentials are sent.
		if(proxyHost.isEmpty()) {
			return false;
		}
		// A port of 0 or less disables the port check.
		if(proxyPort > 0 && requestingPort != proxyPort) {
			return false;
		}
		String host = normalizeHost(requestingHost);
		if(proxyHost.equals(host)) {
			return true;
		}
		// the proxy may be configured by its address rather than its host name
		return Objects.nonNull(requestingSite) && proxyHost.equals(normalizeHost(requestingSite.getHostAddress()));
	}

	/**
	 * Null gives "". Examples: " Proxy.Local. " gives "proxy.local", and "[FE80::1]" gives
	 * "fe80::1".
	 */
	private static String normalizeHost(String host) {
		if(Objects.isNull(host)) {
			return "";
		}
		String h = host.trim().toLowerCase(Locale.ROOT);
		if(h.endsWith(".")) {
			h = h.substring(0, h.length() - 1);
		}
		if(h.startsWith("[") && h.endsWith("]")) { // IPv6 literal
			h = h.substring(1, h.length() - 1);
		}
		return h;
	}
}
