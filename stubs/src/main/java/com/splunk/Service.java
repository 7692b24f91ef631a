package com.splunk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the Splunk SDK class com.splunk.Service (the SDK is not served by Maven Central): a
 * session with a Splunk server's management port (REST over HTTPS, default port 8089). connect logs
 * in and keeps the session key; inputs and one-shot searches go over the same port. Server
 * certificates are not checked, as a Splunk server's own certificate is self-signed.
 */
public class Service {

    private static volatile SSLSecurityProtocol sslSecurityProtocol = SSLSecurityProtocol.TLSv1_2;

    private final String scheme;
    private final String host;
    private final int port;
    private String token;

    /** Status and body of one management call. */
    static final class Response {
        final int status;
        final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    Service(String scheme, String host, int port) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    /** The TLS version of the connections opened from now on. */
    public static void setSslSecurityProtocol(SSLSecurityProtocol protocol) {
        sslSecurityProtocol = protocol;
    }

    /** Connects to the server named by the arguments and logs in with their user name and password. */
    public static Service connect(Map<String, Object> args) {
        Object port = args.getOrDefault("port", 8089);
        Service service = new Service(String.valueOf(args.getOrDefault("scheme", "https")),
                String.valueOf(args.getOrDefault("host", "localhost")),
                port instanceof Number ? ((Number) port).intValue() : Integer.parseInt(port.toString()));
        service.login(String.valueOf(args.get("username")), String.valueOf(args.get("password")));
        return service;
    }

    private void login(String username, String password) {
        Args args = new Args();
        args.put("username", username);
        args.put("password", password);
        Response response = request("POST", "/services/auth/login", args);
        Matcher key = Pattern.compile("<sessionKey>([^<]*)</sessionKey>").matcher(response.body);
        if (response.status != 200 || !key.find()) {
            throw new RuntimeException("Splunk login failed (HTTP " + response.status + "): " + response.body);
        }
        token = "Splunk " + key.group(1);
    }

    public String getHost() {
        return host;
    }

    public InputCollection getInputs() {
        return new InputCollection(this);
    }

    /** Runs a search at once and returns its results as XML (see {@link ResultsReaderXml}). */
    public InputStream oneshotSearch(String query, Map<String, Object> args) {
        Args all = new Args();
        all.putAll(args);
        all.put("search", query);
        all.put("exec_mode", "oneshot");
        Response response = request("POST", "/services/search/jobs", all);
        // A failed call ends in a plain RuntimeException here, where the SDK throws its
        // HttpException for error statuses.
        if (response.status != 200) {
            throw new RuntimeException("Splunk search failed (HTTP " + response.status + "): " + response.body);
        }
        return new ByteArrayInputStream(response.body.getBytes(StandardCharsets.UTF_8));
    }

    /** One call to the management port, the arguments sent as form fields. */
    Response request(String method, String path, Map<String, Object> args) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(scheme, host, port, path).openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLContext context = SSLContext.getInstance(sslSecurityProtocol.protocol());
                context.init(null, new TrustManager[] { new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                } }, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier((h, session) -> true);
            }
            conn.setRequestMethod(method);
            if (token != null) {
                conn.setRequestProperty("Authorization", token);
            }
            if (args != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, Object> arg : args.entrySet()) {
                    form.append(form.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(arg.getKey(), StandardCharsets.UTF_8)).append('=')
                            .append(URLEncoder.encode(String.valueOf(arg.getValue()), StandardCharsets.UTF_8));
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Response(status, body);
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new RuntimeException("Splunk server " + host + ":" + port + " not reachable: " + e.getMessage(), e);
        }
    }
}
