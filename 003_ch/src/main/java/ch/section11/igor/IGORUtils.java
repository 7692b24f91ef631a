/*
 * Lists, creates and deletes financial institutions on an IGOR REST service over HTTPS, sending an
 * API key as the Basic user name with an empty password. Each public call builds its own
 * credentials, auth cache, context and HttpClient, and closes the client when the call ends, so
 * calls share no connection state. They share only the SSLContext built once by the constructor
 * and the static port and timeout fields, which are read at call time. The instance's own
 * SSLContext and host verifier are used only when the caller passes acceptAllCertificates.
 * Failures come back as values, never as thrown exceptions.
 */
package ch.section11.igor;

import ch.section11.igor.get.FinancialInstitution;
import ch.section11.igor.get.Items;
import ch.section11.igor.post.GGReportingFI;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances hold no per-call state, so one instance can serve repeated calls to any host.
 */
public class IGORUtils {

	private static final Logger logger = LoggerFactory.getLogger(IGORUtils.class);
	/**
	 * Host names a caller can pass as the host argument; no method in this class reads these
	 * constants itself.
	 */
	public static final String GG_HOST = "igor.gov.gg";
	public static final String COOK_ISLAND_HOST = "crs.cookislands.gov.ck";
	
	public static final String GET_REPORTING_FI_LIST_PATH = "/api/v1/FinancialInstitutions";
	/**
	 * Same path as the list endpoint. A POST to it creates an institution, and appending "/" plus
	 * an id gives the DELETE target.
	 */
	public static final String POST_CREAT_REPORTING_FI_PATH = "/api/v1/FinancialInstitutions";
	
	/**
	 * Returns true for every host name. It is installed on a client only when
	 * acceptAllCertificates is true.
	 */
	private HostnameVerifier allHostsValid = new HostnameVerifier(){
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};
	
	/**
	 * Both check methods return without throwing, so any chain is accepted. This array feeds the
	 * SSLContext built in the constructor.
	 */
	private TrustManager[] trustAllCerts = new TrustManager[] {
			new X509TrustManager() {
				@Override
				public void checkClientTrusted(final X509Certificate[] chain, final String authType ) throws CertificateException {
			    }
				@Override
			    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
			    }
				@Override
			    public X509Certificate[] getAcceptedIssuers() {
			        return new X509Certificate[0];
			    }
			}
			};
	

	/**
	 * Stays null if the constructor's TLS init throws, and is then handed as null to the builder
	 * on the acceptAllCertificates path.
	 */
	private SSLContext sslContext = null;
	
	/** HTTPS port of the IGOR servers; the system property igor.port points the calls at another one (e.g. a server on this machine). */
	public static int HTTPS_PORT = Integer.getInteger("igor.port", 443);

	/**
	 * Not final, so a change affects every request built after it. Here it means 15 s both to
	 * connect and to lease a pooled connection.
	 */
	public static int CONNECT_TIMEOUT_MS = 15_000;
	public static int READ_TIMEOUT_MS = 60_000;

	/**
	 * Applies the 60 s read timeout at socket level as well. This keeps the limit in force even
	 * where the per-request config is not consulted.
	 */
	static HttpClientBuilder clientBuilder(CredentialsProvider credsProvider) {
		return HttpClients.custom()
				.setDefaultCredentialsProvider(credsProvider)
				.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(READ_TIMEOUT_MS).build());
	}

	/**
	 * A null or blank proxyHost (e.g. "  ") means a direct connection. Otherwise the trimmed name
	 * is used, with proxyPort and the http scheme.
	 */
	static RequestConfig requestConfig(String proxyHost, int proxyPort) {
		RequestConfig.Builder builder = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT_MS)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT_MS)
				.setSocketTimeout(READ_TIMEOUT_MS);
		if (Objects.nonNull(proxyHost) && !proxyHost.trim().isEmpty()) {
			builder.setProxy(new HttpHost(proxyHost.trim(), proxyPort, "http"));
		}
		return builder.build();
	}

	/**
	 * Maps a DELETE response to null for success or to a readable message. For example, 201 with
	 * reason "Created" and an empty body gives "IGOR answered 201 Created". A 404 with body " {} "
	 * gives "IGOR answered 404 Not Found: {}".
	 */
	static String deleteResult(int httpState, String reason, String body) {
		if (httpState == 200 || httpState == 202 || httpState == 204) {
			return null;
		}
		return "IGOR answered "
				+ httpState
				+ (reason != null && !reason.isEmpty() ? " " + reason : "")
				+ (body != null && !body.trim().isEmpty() ? ": " + body.trim() : "");
	}
	
	public IGORUtils() {
		try {
			// Any failure here is only logged, so construction always succeeds even without a
			// usable context.
			sslContext = SSLContext.getInstance( "TLS" );
			sslContext.init( null, trustAllCerts, new SecureRandom() );
		} catch (NoSuchAlgorithmException | KeyManagementException e1) {
			logger.error("Error init SSLContext: ", e1);
		}
	}
	
	/**
	 * Returns a non-empty list even on failure. An error or empty result becomes a single
	 * FinancialInstitution whose name carries the message, so callers must check names rather than
	 * catch exceptions.
	 */
	public List<FinancialInstitution> getFIListFromIGOR(String host, String apiKey, String organisationID, String proxyHost, int proxyPort, boolean acceptAllCertificates ) {
		logger.debug("called with organisationID: {}, Proxy: {}:{}, accept all certificates: {}", organisationID, proxyHost, proxyPort, acceptAllCertificates);
		
		List<FinancialInstitution> retVal = null;

		HttpHost target = new HttpHost(host, HTTPS_PORT, "https");
		
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		// The AuthScope is bound to host plus HTTPS_PORT. A request to another port would find no
		// credentials.
		credsProvider.setCredentials(new AuthScope(target), new UsernamePasswordCredentials(apiKey, ""));

		// Create AuthCache instance
		AuthCache authCache = new BasicAuthCache();
		// Generate BASIC scheme object and add it to the local auth cache
		BasicScheme basicAuth = new BasicScheme();
		// Pre-seeding the cache with a Basic scheme for the target makes the client send the
		// Authorization header on the first request, instead of waiting for a 401 challenge.
		authCache.put(target, basicAuth);

		// Add AuthCache to the execution context
		HttpClientContext localContext = HttpClientContext.create();
		localContext.setAuthCache(authCache);

	
		// The client is built per call and closed by try-with-resources. The builder's SSL
		// settings apply only on the acceptAllCertificates branch.
		try (CloseableHttpClient httpclient = acceptAllCertificates ? clientBuilder(credsProvider)
				.setSSLContext(sslContext)
				.setSSLHostnameVerifier(allHostsValid)
				.build() : clientBuilder(credsProvider).build()) {

			URI uri = new URIBuilder()
					.setScheme("https")
					.setHost(host)
					.setPort(HTTPS_PORT)
					.setPath(GET_REPORTING_FI_LIST_PATH)
					.setParameter("organisationId", organisationID)
					.setParameter("reportingType", "CRS")
					.setParameter("page", "1")
					.setParameter("pageSize", "3000")
					.build();

			HttpGet getRequest = new HttpGet(uri);
			getRequest.setConfig(requestConfig(proxyHost, proxyPort));
			getRequest.addHeader("accept", "application/json");
			// addHeader appends, so the request carries two accept headers. The body is always
			// parsed as JSON below.
			getRequest.addHeader("accept", "application/xml");

			logger.debug("Executing request {} to target {}", getRequest.getRequestLine(), target);
			try (CloseableHttpResponse response = httpclient.execute(target, getRequest, localContext)) {
				int httpState = response.getStatusLine().getStatusCode();
				if (httpState >= 200 && httpState < 300) {
					String jsonItems = EntityUtils.toString(response.getEntity());
                    Items items = generateItems(jsonItems);
                    // A null parse result and a count of 0 both lead to the "No item found."
                    // placeholder.
                    if (Objects.nonNull(items) && items.getCount() > 0) {
                        retVal = items.getItems();
                    } else {
                        retVal = new ArrayList<>();
                        FinancialInstitution f = new FinancialInstitution();
                        f.setName("No item found.");
                        retVal.add(f);
                    }
				} else {
					retVal = new ArrayList<>();
					FinancialInstitution f = new FinancialInstitution();
					// On a non-2xx status, the raw response body becomes the name of the single
					// placeholder entry.
					f.setName(EntityUtils.toString(response.getEntity()));
					retVal.add(f);
				}
			}
		} catch (Exception e) {
			logger.error("error getting IGOR list", e);
			retVal = new ArrayList<>();
			FinancialInstitution f = new FinancialInstitution();
			// Covers network, TLS, URI and entity-read failures alike. The exception text becomes
			// the placeholder name.
			f.setName(e.toString());
			retVal.add(f);
		}

		return retVal;
	}
	
	/**
	 * Returns null only when the service answers 200, 202 or 204. Otherwise it returns the message
	 * from deleteResult, or the exception text if the call failed.
	 */
	public String deleteFI(String host, String id, String apiKey, String organisationID, String proxyHost, int proxyPort, boolean acceptAllCertificates ) {
		logger.debug("called with organisationID: {}, Proxy: {}:{}, accept all certificates: {}", organisationID, proxyHost, proxyPort, acceptAllCertificates);
		
		String errRetVal = null;
		
		HttpHost target = new HttpHost(host, HTTPS_PORT, "https");
		
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(new AuthScope(target), new UsernamePasswordCredentials(apiKey, ""));

		// Create AuthCache instance
		AuthCache authCache = new BasicAuthCache();
		// Generate BASIC scheme object and add it to the local auth cache
		BasicScheme basicAuth = new BasicScheme();
		authCache.put(target, basicAuth);

		// Add AuthCache to the execution context
		HttpClientContext localContext = HttpClientContext.create();
		localContext.setAuthCache(authCache);

	
		try (CloseableHttpClient httpclient = acceptAllCertificates ? clientBuilder(credsProvider)
				.setSSLContext(sslContext)
				.setSSLHostnameVerifier(allHostsValid)
				.build() : clientBuilder(credsProvider).build()) {

			URI deletePost = new URIBuilder()
					.setScheme("https")
					.setHost(host)
					.setPort(HTTPS_PORT)
					.setPath(POST_CREAT_REPORTING_FI_PATH + "/" + id)
					.build();

			HttpDelete deleteRequest = new HttpDelete(deletePost);
			deleteRequest.setConfig(requestConfig(proxyHost, proxyPort));
			deleteRequest.addHeader("accept", "application/json");

			try (CloseableHttpResponse responsePost = httpclient.execute(deleteRequest, localContext)) {
				/*
				 * Only a plain 200/202/204 counts as "deleted"; anything else
				 * is reported, not silently swallowed.
				 */
				String body = Objects.isNull(responsePost.getEntity())
						? null : EntityUtils.toString(responsePost.getEntity());
				errRetVal = deleteResult(responsePost.getStatusLine().getStatusCode(),
						responsePost.getStatusLine().getReasonPhrase(), body);
				if (Objects.nonNull(errRetVal)) {
					logger.error("IGOR delete of {} failed: {}", id, errRetVal);
				}
			}
		} catch (Exception e) {
			// Exceptions here are logged at debug level only. The returned string is the caller's
			// main signal.
			logger.debug("Error calling IGOR delete ", e);
			errRetVal = e.toString();
		}

		return errRetVal;
		
	}
	
	
	/**
	 * Returns null on any 2xx status. On another status it returns the response body, and on an
	 * exception it returns the exception text.
	 */
	public String postFI(String host, GGReportingFI fi, String apiKey, String organisationID, String proxyHost, int proxyPort, boolean acceptAllCertificates ) {
		logger.debug("called with organisationID: {}, Proxy: {}:{}, accept all certificates: {}", organisationID, proxyHost, proxyPort, acceptAllCertificates);
		
		String errRetVal = null;
		
		HttpHost target = new HttpHost(host, HTTPS_PORT, "https");
		
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(new AuthScope(target), new UsernamePasswordCredentials(apiKey, ""));

		// Create AuthCache instance
		AuthCache authCache = new BasicAuthCache();
		// Generate BASIC scheme object and add it to the local auth cache
		BasicScheme basicAuth = new BasicScheme();
		authCache.put(target, basicAuth);

		// Add AuthCache to the execution context
		HttpClientContext localContext = HttpClientContext.create();
		localContext.setAuthCache(authCache);

	
		try (CloseableHttpClient httpclient = acceptAllCertificates ? clientBuilder(credsProvider)
				.setSSLContext(sslContext)
				.setSSLHostnameVerifier(allHostsValid)
				.build() : clientBuilder(credsProvider).build()) {

			// If serialization failed, generateJSON yields "", and that empty string is sent as
			// the body.
			StringEntity repFIJSON = new StringEntity(generateJSON(fi), StandardCharsets.UTF_8);
			repFIJSON.setContentType("application/json; charset=utf-8" );

			URI uriPost = new URIBuilder()
					.setScheme("https")
					.setHost(host)
					.setPort(HTTPS_PORT)
					.setPath(POST_CREAT_REPORTING_FI_PATH)
					.build();

			HttpPost postRequest = new HttpPost(uriPost);
			postRequest.setConfig(requestConfig(proxyHost, proxyPort));
			postRequest.addHeader("accept", "application/json");
			postRequest.setEntity(repFIJSON);

			logger.debug("Executing request {} to target {}", postRequest.getRequestLine(), target);
			try (CloseableHttpResponse responsePost = httpclient.execute(postRequest, localContext)) {
				// A response has to exist to be checked here. Only the status range decides
				// success; the body of a 2xx answer is never read.
				if (Objects.nonNull(responsePost)) {
					int httpState = responsePost.getStatusLine().getStatusCode();
					if (httpState < 200 || httpState >= 300) {
						errRetVal = EntityUtils.toString(responsePost.getEntity());
					}
				}
			}
		} catch (Exception e) {

			logger.debug("Error calling IGOR post", e);
			errRetVal = e.toString();
		}

		return errRetVal;
		
	}
	
	/**
	 * Returns null both for null input and for JSON that Items cannot be mapped from.
	 * getFIListFromIGOR treats both like an empty result.
	 */
	private static Items generateItems(String jsonItems) {
		Items retVal = null;
		if (Objects.nonNull(jsonItems)) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				retVal = mapper.readValue(jsonItems, Items.class);
			} catch (IOException e) {
				logger.error("error generating item from Json: {}", jsonItems, e);
			}
		}
		return retVal;
	}
	
	/**
	 * Never returns null. A serialization failure is logged, and the empty string from the initial
	 * assignment is returned instead.
	 */
	public static String generateJSON(GGReportingFI repFis) {
		String retVal = "";
		ObjectMapper mapper = new ObjectMapper();
		try {
			retVal = mapper.writeValueAsString(repFis);
		 } catch (IOException e) {
			logger.error("error generating String from JSON", e);
		}

		return retVal;

	}
}
