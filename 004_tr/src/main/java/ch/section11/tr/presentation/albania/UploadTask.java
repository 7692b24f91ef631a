/*
 * Runs as a JavaFX background task that POSTs an XML file to a target URL and returns the HTTP
 * status and body as a SimpleHTTPResponse. The three setters must be called before the task runs,
 * since call checks them first and otherwise makes no request. doPostRequest builds a new client
 * for each run through buildClient, which routes through a proxy only when the configuration names
 * a proxy host. Exceptions raised while posting are logged and folded into the returned response
 * instead of being thrown.
 */
package ch.section11.tr.presentation.albania;

import ch.section11.tr.model.masterdata.MasterdataConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;

import javafx.concurrent.Task;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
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

public class UploadTask extends Task<SimpleHTTPResponse>{
    private final static Logger logger= LoggerFactory.getLogger(UploadTask.class);
    private String targerURL;
    private File xmlFile;
    private MasterdataConfiguration networkConfig;

    public String getTargerURL() {
        return targerURL;
    }

    public void setTargerURL(String targerURL) {
        this.targerURL = targerURL;
    }

    public File getXmlFile() {
        return xmlFile;
    }

    public void setXmlFile(File xmlFile) {
        this.xmlFile = xmlFile;
    }

    public MasterdataConfiguration getNetworkConfig() {
        return networkConfig;
    }

    public void setNetworkConfig(MasterdataConfiguration networkConfig) {
        this.networkConfig = networkConfig;
    }

    @Override
    protected SimpleHTTPResponse call() throws Exception {
        SimpleHTTPResponse httpResponse = new SimpleHTTPResponse(null, HttpURLConnection.HTTP_INTERNAL_ERROR);
        if (allPreconditionsAreOk()) {
            httpResponse = doPostRequest();
        }
        return httpResponse;
    }

    private SimpleHTTPResponse doPostRequest() {
        // The 500 default survives only if no response arrives; in that case the body is set to
        // the exception message in the catch block.
        SimpleHTTPResponse httpResponse = new SimpleHTTPResponse(null,  HttpURLConnection.HTTP_INTERNAL_ERROR);
        // The client and its connection manager are closed when this block ends, whether the post
        // succeeds or fails.
        try (CloseableHttpClient httpclient = buildClient()) {
            HttpPost post = new HttpPost(targerURL);
            // The content length is the file size read at this moment, so the body is sent with a
            // fixed length.
            InputStreamEntity entity = new InputStreamEntity(new FileInputStream(xmlFile), xmlFile.length());
            entity.setContentType(ContentType.APPLICATION_XML.getMimeType());
            post.setEntity(entity);
            CloseableHttpResponse response = httpclient.execute(post);
            HttpEntity responseEntity = response.getEntity();
            // The status is stored before the body is read. If reading the body fails, the real
            // status stays and the body becomes the exception message.
            httpResponse.setStatus(response.getStatusLine().getStatusCode());
            httpResponse.setResponseBody(EntityUtils.toString(responseEntity));
        } catch (Exception e) {
            logger.error("Upload failed", e);
            httpResponse.setResponseBody(e.getMessage());
        }
        return httpResponse;
    }

    private boolean allPreconditionsAreOk() {
        // The checks short-circuit in order, so a null file or URL is rejected before any method
        // is called on it.
        return xmlFile != null &&
               xmlFile.canRead() &&
               xmlFile.isFile() &&
               targerURL != null &&
               !targerURL.isEmpty() &&
               networkConfig != null;
    }

    private SSLConnectionSocketFactory getFactory() {
        // Builds a new factory over the default SSL context on every call.
        return new SSLConnectionSocketFactory(SSLContexts.createDefault());
    }


    private CloseableHttpClient buildClient() {
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("https", getFactory() )
                .register("http", new PlainConnectionSocketFactory())
                .build();
        // This manager keeps a single connection, which is enough for the one post each client
        // makes.
        BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(socketFactoryRegistry);
        // All values are in milliseconds: 10 s to connect, 30 s to get a connection from the
        // manager, and 5 s of socket inactivity while waiting for data.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(10*1000).setConnectionRequestTimeout(30*1000).setSocketTimeout(5*1000).build();
        // A null or empty proxy hostname means the client connects directly.
        if(networkConfig.getProxyHostname() != null && !networkConfig.getProxyHostname().isEmpty()){
            return getCloseableHttpClientUsingProxy(connectionManager, config);
        }
        return HttpClients.custom().setSSLSocketFactory(getFactory()).setConnectionManager(connectionManager).setDefaultRequestConfig(config).build();
    }

    private CloseableHttpClient getCloseableHttpClientUsingProxy(
            BasicHttpClientConnectionManager connectionManager, RequestConfig config) {
        HttpHost proxy = new HttpHost(networkConfig.getProxyHostname(), networkConfig.getProxyPortAsint());
        // The route planner sends requests for both the http and https schemes through this proxy.
        DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
        return HttpClients.custom().setSSLSocketFactory(getFactory()).setConnectionManager(connectionManager).setDefaultRequestConfig(config).setRoutePlanner(routePlanner)
                .build();
    }
}
