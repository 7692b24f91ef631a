package ch.section11.tr.presentation;

import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.model.masterdata.UpdateInfo;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javafx.concurrent.Task;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthOption;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthenticationStrategy;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for the update service.
 * <pre>
 * GET /blockList.txt   comma separated block list entries
 * GET /version2.json   UpdateInfo as JSON
 * </pre>
 * The asynchronous variants run each fetch in its own daemon thread and deliver the
 * result through the task's success handler.
 */
public final class UpdateService {

	static final Logger logger = LoggerFactory.getLogger(UpdateService.class);

	public static final String SCHEME = "https";
	public static final String HOST = "update.service.example";
	public static final int PORT = 443;
	public static final String BASE_URI = SCHEME + "://" + HOST;
	/** Former service address - configured values still storing it are migrated. */
	public static final String LEGACY_BASE_URI = "http://update.legacy.example";
	public static final String PATH_BLOCK_LIST = "/blockList.txt";
	public static final String PATH_VERSION = "/version2.json";

	public static final int CONNECT_TIMEOUT_MS = 5000;
	public static final int SOCKET_TIMEOUT_MS = 10000;
	public static final int CONNECTION_REQUEST_TIMEOUT_MS = 5000;

	/** Test override of the target host, {@code null} in production; the system property update.service.url sets it at start. */
	private static volatile HttpHost baseOverride = Objects.isNull(System.getProperty("update.service.url")) ? null
		: HttpHost.create(System.getProperty("update.service.url"));

	private UpdateService() {}

	/** Redirects all requests to a test server, {@code null} resets to the production service. */
	static void setBaseForTests(final String baseUri) {
		baseOverride = Objects.isNull(baseUri) ? null : HttpHost.create(baseUri);
	}

	private static HttpHost target() {
		// The volatile field is read once, so the null check and the return see the same value.
		final HttpHost override = baseOverride;
		return Objects.nonNull(override) ? override : new HttpHost(HOST, PORT, SCHEME);
	}

	/**
	 * Credentials for the configured proxy; empty when no authentication is required or
	 * no proxy host or user is configured.
	 */
	static CredentialsProvider proxyCredentials(final MasterdataConfiguration config) {
		final BasicCredentialsProvider credentials = new BasicCredentialsProvider();
		if (!Objects.isNull(config) && config.getAuthenticationRequired()
			&& !Objects.isNull(config.getProxyHostname()) && !config.getProxyHostname().trim().isEmpty()
			&& !Objects.isNull(config.getProxyUser()) && !config.getProxyUser().isEmpty()) {
			// The trimmed host and port match the proxy HttpHost built in fetch, so these
			// credentials are offered to that proxy. A null password is sent as empty.
			credentials.setCredentials(
				new AuthScope(config.getProxyHostname().trim(), config.getProxyPortAsint()),
				new UsernamePasswordCredentials(config.getProxyUser(),
					Objects.isNull(config.getProxyPassword()) ? "" : config.getProxyPassword()));
		}
		return credentials;
	}

	/**
	 * Timeouts shared by the client and every request; a configured proxy is attached
	 * per request, see {@link #fetch(URI, MasterdataConfiguration, String)}.
	 */
	static RequestConfig.Builder requestConfig() {
		// A fresh builder comes back on every call, so adding a proxy for one request leaves the
		// client defaults unchanged.
		return RequestConfig.custom()
			.setConnectTimeout(CONNECT_TIMEOUT_MS)
			.setSocketTimeout(SOCKET_TIMEOUT_MS)
			.setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT_MS);
	}

	// Pure business functions ----------------------------------------------------------------------------------------

	/**
	 * @param thisVersion installed version
	 * @param thisPatch installed patch
	 *
	 * @return true:  update available because either the version or the patch is newer<br>
	 *         false: no info, or the installed version is current
	 */
	public static boolean isNewer(final UpdateInfo info, final int thisVersion, final int thisPatch) {
		// A version of Integer.MIN_VALUE counts as no information. Example: installed 3 patch 2
		// against info 3 patch 5 gives true; against info 2 patch 9 gives false.
		if (Objects.isNull(info) || info.getVersion() == Integer.MIN_VALUE) {
			return false;
		}
		return thisVersion < info.getVersion()
			|| (thisVersion == info.getVersion() && thisPatch < info.getPatch());
	}

	// Asynchronous (background task) ----------------------------------------------------------------------------------

	/**
	 * Runs {@code query} in a background thread and delivers the result on the JavaFX
	 * application thread. A failing query never raises to the caller - the exception is
	 * logged and {@code onFxThread} is not invoked.
	 */
	public static <T> Task<T> inBackground(final String name, final Callable<T> query, final Consumer<T> onFxThread) {
		final Task<T> task = new Task<T>() {
			@Override
			protected T call() throws Exception {
				return query.call();
			}
		};
		// Task runs both handlers on the JavaFX application thread. They are registered before the
		// thread starts.
		task.setOnSucceeded(event -> onFxThread.accept(task.getValue()));
		task.setOnFailed(event -> logger.error("Update service check failed: " + name, task.getException()));
		final Thread thread = new Thread(task, "trsuite-update-" + name);
		// Daemon, so a pending check does not keep the JVM alive on exit.
		thread.setDaemon(true);
		thread.start();
		return task;
	}

	public static Task<String[]> fetchBlockListAsync(final MasterdataConfiguration config, final Consumer<String[]> onFxThread) {
		return inBackground("blocklist", () -> fetchBlockList(config), onFxThread);
	}

	public static Task<UpdateInfo> fetchUpdateInfoAsync(final MasterdataConfiguration config, final Consumer<UpdateInfo> onFxThread) {
		return inBackground("version", () -> fetchUpdateInfo(config), onFxThread);
	}

	// HTTP -----------------------------------------------------------------------------------------------------------

	/** Service URI built from the scheme and host constants. */
	public static URI blockListUri() {
		return uri(PATH_BLOCK_LIST);
	}

	public static URI versionUri() {
		return uri(PATH_VERSION);
	}

	private static URI uri(final String path) {
		// This is built from the constants only, so the test override does not change the URI;
		// fetch takes only its path.
		try {
			return new URIBuilder()
				.setScheme(SCHEME)
				.setHost(HOST)
				.setPath(path)
				.build();
		} catch (final URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Replaces the {@link #LEGACY_BASE_URI} (and empty values) in configured values with {@link #BASE_URI}. */
	public static String migrateTestUri(final String configured) {
		if (Objects.isNull(configured) || configured.trim().isEmpty()) {
			return BASE_URI;
		}
		String candidate = configured.trim();
		while (candidate.endsWith("/")) {
			candidate = candidate.substring(0, candidate.length() - 1);
		}
		return LEGACY_BASE_URI.equalsIgnoreCase(candidate) ? BASE_URI : configured;
	}

	/** @return the comma separated block list entries - empty on failure */
	public static String[] fetchBlockList(final MasterdataConfiguration config) {
		final String body = fetch(blockListUri(), config, "*/*");
		return Objects.isNull(body) ? new String[0] : parseBlockList(body);
	}

	/** Splits the comma separated blockList.txt body into its trimmed entries. */
	static String[] parseBlockList(final String body) {
		// split drops trailing empty strings: "a, b,,c," gives "a", "b", "", "c". An empty body
		// gives one empty entry.
		final String[] items = body.split(",");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		return items;
	}

	/** @return the current update info - a fresh default instance if the service is not reachable or the body is malformed. */
	public static UpdateInfo fetchUpdateInfo(final MasterdataConfiguration config) {
		final UpdateInfo info = parseUpdateInfo(fetch(versionUri(), config, "application/json"));
		return Objects.isNull(info) ? new UpdateInfo() : info;
	}

	/** Maps the version2.json body onto an {@link UpdateInfo}, {@code null} for a missing or malformed body. */
	static UpdateInfo parseUpdateInfo(final String json) {
		if (Objects.isNull(json)) {
			return null;
		}
		try {
			// Any parse or mapping failure is logged together with the body and yields null, which
			// fetchUpdateInfo turns into a default instance.
			return new ObjectMapper().readValue(json, UpdateInfo.class);
		} catch (final Exception e) {
			logger.error("error generating item from Json: " + json, e);
			return null;
		}
	}

	/** Never authenticates against the target host. */
	static final AuthenticationStrategy NO_TARGET_AUTHENTICATION = new AuthenticationStrategy() {
		@Override
		public boolean isAuthenticationRequested(final HttpHost authhost, final HttpResponse response,
				final HttpContext context) {
			return false;
		}

		@Override
		public Map<String, Header> getChallenges(final HttpHost authhost, final HttpResponse response,
				final HttpContext context) {
			return Collections.emptyMap();
		}

		@Override
		public Queue<AuthOption> select(final Map<String, Header> challenges, final HttpHost authhost,
				final HttpResponse response, final HttpContext context) {
			return new LinkedList<>();
		}

		@Override
		public void authSucceeded(final HttpHost authhost, final AuthScheme authScheme, final HttpContext context) {}

		@Override
		public void authFailed(final HttpHost authhost, final AuthScheme authScheme, final HttpContext context) {}
	};

	private static String fetch(final URI uri, final MasterdataConfiguration config, final String accept) {
		// A new client is built and closed for every fetch, so proxy and credentials always follow
		// the config passed in. Any failure, including a timeout, is logged and ends in null.
		try (CloseableHttpClient httpclient = client(config)) {
			// Only the raw path goes into the request. The host comes from target() at execute, so
			// a test override redirects every request.
			final HttpGet getRequest = new HttpGet(uri.getRawPath());
			final RequestConfig.Builder requestConfig = requestConfig();
			// A configured proxy is attached to this request
			if (!Objects.isNull(config) && !Objects.isNull(config.getProxyHostname())
				&& !config.getProxyHostname().trim().isEmpty()) {
				// The proxy is always contacted as plain "http"; the target keeps its own scheme.
				requestConfig.setProxy(new HttpHost(config.getProxyHostname().trim(), config.getProxyPortAsint(), "http"));
			}
			getRequest.setConfig(requestConfig.build());
			getRequest.addHeader("accept", accept);

			logger.debug("Executing request " + getRequest.getRequestLine());

			try (CloseableHttpResponse response = httpclient.execute(target(), getRequest)) {
				final int httpState = response.getStatusLine().getStatusCode();
				if (httpState >= 200 && httpState < 300) {
					// reads and consumes the entity content
					return EntityUtils.toString(response.getEntity());
				}
				logger.error("Update service answered " + httpState + " for " + uri);
				if (httpState == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
					logger.error("The proxy requires authentication - check proxy user and password ('Authentication required') in the master data");
				}
			}
		} catch (final Exception e) {
			logger.error("Update service not reachable: " + uri, e);
		}
		return null;
	}

	private static CloseableHttpClient client(final MasterdataConfiguration config) throws Exception {
		final HttpClientBuilder builder = HttpClients.custom()
			.setDefaultRequestConfig(requestConfig().build())
			.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(SOCKET_TIMEOUT_MS).build())
			.setDefaultCredentialsProvider(proxyCredentials(config))
			.setTargetAuthenticationStrategy(NO_TARGET_AUTHENTICATION);

		return builder.build();
	}
}
