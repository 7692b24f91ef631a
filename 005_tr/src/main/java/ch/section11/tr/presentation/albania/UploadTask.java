/*
 * Posts one XML file by HTTP POST to a configured URL on a JavaFX background task and reports the
 * outcome as a SimpleHTTPResponse. The caller sets the target URL, the file and the network
 * configuration through the setters before the task runs. call checks these inputs, then
 * doPostRequest builds a fresh client through buildClient, streams the file and reads back the
 * status and body. Any failure is caught and turned into error text on the returned response, so
 * the task itself does not fail for network errors.
 */
package ch.section11.tr.presentation.albania;

import ch.section11.tr.model.masterdata.MasterdataConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import javafx.concurrent.Task;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadTask extends Task<SimpleHTTPResponse> {

	private static final Logger logger = LoggerFactory.getLogger(UploadTask.class);

	/** Default read timeout in milliseconds (used when the config value is blank or invalid). */
	static final int DEFAULT_SOCKET_TIMEOUT_MS = 60_000;

	/** Default connection timeout in milliseconds (used when the config value is blank or invalid). */
	static final int DEFAULT_CONNECT_TIMEOUT_MS = 10_000;

	/**
	 * The upload inputs, set before the task starts; if any is missing, call returns without
	 * contacting the server.
	 */
	private String targerURL;
	private File xmlFile;
	private MasterdataConfiguration networkConfig;

	public String getTargerURL() {
		return targerURL;
	}

	public void setTargerURL(final String targerURL) {
		this.targerURL = targerURL;
	}

	public File getXmlFile() {
		return xmlFile;
	}

	public void setXmlFile(final File xmlFile) {
		this.xmlFile = xmlFile;
	}

	public MasterdataConfiguration getNetworkConfig() {
		return networkConfig;
	}

	public void setNetworkConfig(final MasterdataConfiguration networkConfig) {
		this.networkConfig = networkConfig;
	}

	@Override
	protected SimpleHTTPResponse call() throws Exception {
		// The response starts at status 500, so a skipped upload never reports success.
		SimpleHTTPResponse httpResponse = new SimpleHTTPResponse(null, HttpStatus.SC_INTERNAL_SERVER_ERROR);
		if (allPreconditionsAreOk()) {
			httpResponse = doPostRequest();
		} else {
			httpResponse.setError("Upload not started: upload file, target URL or network settings are missing.");
		}
		return httpResponse;
	}

	private SimpleHTTPResponse doPostRequest() {
		SimpleHTTPResponse httpResponse = new SimpleHTTPResponse(null, HttpStatus.SC_INTERNAL_SERVER_ERROR);

		// Try-with-resources closes both the client and the file stream, whether the request
		// succeeds or throws.
		try (CloseableHttpClient httpclient = buildClient();
			 InputStream in = new FileInputStream(xmlFile)) {

			final HttpPost post = new HttpPost(this.targerURL);
			// Passing the file length sets the Content-Length, and the body is streamed from disk
			// rather than loaded into memory.
			final InputStreamEntity entity = new InputStreamEntity(in, xmlFile.length());
			entity.setContentType(ContentType.APPLICATION_XML.getMimeType());
			post.setEntity(entity);

			try (CloseableHttpResponse response = httpclient.execute(post)) {
				HttpEntity responseEntity = response.getEntity();
				// Whatever status the server returns, including 4xx and 5xx, is stored as is; only
				// exceptions set the error text.
				httpResponse.setStatus(response.getStatusLine().getStatusCode());
				// The whole response body is read as UTF-8, or stored as an empty string when the
				// response has no entity.
				httpResponse.setResponseBody(responseEntity == null ? "" : EntityUtils.toString(responseEntity, StandardCharsets.UTF_8));
			}
		} catch (final SSLException e) {
			logger.error("Upload failed, TLS handshake with " + this.targerURL, e);
			httpResponse.setError("Secure connection to " + this.targerURL + " failed: " + e.getMessage()
					+ ". The server certificate must be trusted by the Java runtime (certificate chain and host name).");
		} catch (final SocketTimeoutException e) {
			logger.error("Upload failed, timeout " + this.targerURL, e);
			httpResponse.setError("No answer from " + this.targerURL + " within the time limit (" + e.getMessage() + ").");
		} catch (final Exception e) {
			logger.error("Upload failed", e);
			httpResponse.setError("Upload to " + this.targerURL + " failed: "
					+ (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
		}
		return httpResponse;

	}

	private boolean allPreconditionsAreOk() {
		// The file must be a readable regular file and the URL non-empty. The network
		// configuration must not be null because buildClient reads the timeouts and proxy settings
		// from it.
		return xmlFile != null && xmlFile.canRead() && xmlFile.isFile() && this.targerURL != null
				&& !this.targerURL.isEmpty() && this.networkConfig != null;
	}

	private SSLConnectionSocketFactory getFactory() {
		// Standard TLS verification (server certificate chain + host name) with the
		// Java default trust store — no trust-all / hostname-verifier bypass.
		return new SSLConnectionSocketFactory(SSLContexts.createDefault());
	}

	/**
	 * Parses a timeout value (milliseconds) from the network configuration.
	 * Blank, non-numeric or non-positive values fall back to the given default.
	 */
	static int timeoutMillis(final String configured, final int fallback) {
		// Parsing examples: " 5000 " gives 5000 after trimming. "0" and "-1" fall back because
		// they are not positive. "abc" and "99999999999", which overflows an int, fall back
		// through NumberFormatException.
		if (configured == null || configured.trim().isEmpty()) {
			return fallback;
		}
		try {
			final int v = Integer.parseInt(configured.trim());
			return v > 0 ? v : fallback;
		} catch (final NumberFormatException e) {
			return fallback;
		}
	}

	private CloseableHttpClient buildClient() {

		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("https", getFactory()).register("http", new PlainConnectionSocketFactory()).build();

		// Apply the configured read/connection timeouts to the outgoing request.
		final int socketTimeout = timeoutMillis(this.networkConfig.getReadTimeout(), DEFAULT_SOCKET_TIMEOUT_MS);
		final int connectTimeout = timeoutMillis(this.networkConfig.getConnectionTimeout(), DEFAULT_CONNECT_TIMEOUT_MS);

		BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(socketFactoryRegistry);
		connectionManager.setSocketConfig(SocketConfig.custom().setSoTimeout(socketTimeout).build());

		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(connectTimeout)
				.setConnectionRequestTimeout(30000)
				.setSocketTimeout(socketTimeout)
				.build();
		
		// The proxy is used only when a proxy host name is set and non-empty; otherwise requests
		// go directly to the target.
		if (this.networkConfig.getProxyHostname() != null && !this.networkConfig.getProxyHostname().isEmpty()) {
			return getCloseableHttpClientUsingProxy(connectionManager, config);
		}

		return HttpClients.custom().setSSLSocketFactory(getFactory()).setConnectionManager(connectionManager)
				.setDefaultRequestConfig(config).build();
	}

	private CloseableHttpClient getCloseableHttpClientUsingProxy(BasicHttpClientConnectionManager connectionManager,
			RequestConfig config) {
		// The route planner sends every request from this client through the proxy host and port.
		final HttpHost proxy = new HttpHost(this.networkConfig.getProxyHostname(), this.networkConfig.getProxyPortAsint());
		DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
		
		return HttpClients.custom().setSSLSocketFactory(getFactory())
				.setConnectionManager(connectionManager)
				.setDefaultRequestConfig(config).setRoutePlanner(routePlanner).build();
	}
}
