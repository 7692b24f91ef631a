/*
 * Wraps an SSHJ client and its SFTP subsystem so callers can list, upload and download remote
 * files. The constructor connects with password authentication, either directly or through an HTTP
 * proxy, and checks host keys with a trust-on-first-use verifier whose confirmation is deferred
 * until after the attempt. If that verifier holds a pending host key that the user confirms, the
 * constructor reconnects exactly once. The resulting session and channel are shared by the
 * transfer methods, and close releases both. Every failure is logged and rethrown as an
 * IOException.
 */
package ch.section11.tr.sftp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import javax.net.SocketFactory;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SFtpWrapper implements AutoCloseable {
    private static final Logger logger = LoggerFactory.getLogger(SFtpWrapper.class);

    public static final int DEFAULT_READ_TIMEOUT_MS = 120_000;
    public static final int MIN_READ_TIMEOUT_MS = 30_000;

    /**
     * Turns a configured string of milliseconds into a read timeout. A null, blank, non-numeric,
     * zero or negative value gives 120000. A value below 30000 also gives the default rather than
     * being raised to the minimum, so "10000" yields 120000 with a warning, while " 45000 " is
     * trimmed and yields 45000.
     */
    public static int readTimeoutOrDefault(String configured) {
        if (Objects.isNull(configured) || configured.trim().isEmpty()) {
            return DEFAULT_READ_TIMEOUT_MS;
        }
        try {
            int value = Integer.parseInt(configured.trim());
            if (value <= 0) {
                return DEFAULT_READ_TIMEOUT_MS;
            }
            if (value < MIN_READ_TIMEOUT_MS) {
                logger.warn("SFTP read timeout from the master data is below the minimum of {} ms, using the default of {} ms", MIN_READ_TIMEOUT_MS, DEFAULT_READ_TIMEOUT_MS);
                return DEFAULT_READ_TIMEOUT_MS;
            }
            return value;
        } catch (NumberFormatException e) {
            logger.warn("SFTP read timeout is not a whole number, using the default of {} ms", DEFAULT_READ_TIMEOUT_MS);
            return DEFAULT_READ_TIMEOUT_MS;
        }
    }

    /**
     * Mutable record filled by getFileDataList. isFile and isDirectory come from separate checks,
     * so an entry that is neither a regular file nor a directory has both set to false.
     */
    public static class FileData {
        public boolean isFile;
        public boolean isDirectory;

        public String parentPath;
        public String name;
        public long size;
        public Calendar timestamp;
    }

    /**
     * Both fields are null before a connect and after close. The transfer methods dereference
     * channel without a check, so a call after close fails with a NullPointerException that is
     * rethrown wrapped in an IOException.
     */
    private SSHClient session;
    private SFTPClient channel;

    private int connectTimeout;
    private int readTimeout;

    /**
     * Same as the full constructor, with the read timeout fixed at DEFAULT_READ_TIMEOUT_MS.
     */
    public SFtpWrapper(String username, String password, String host, int port, boolean proxyRequired, String proxy_host, int proxy_port, int timeout, boolean isAuthReq, String proxy_user, String proxy_password) throws IOException {
        this(username, password, host, port, proxyRequired, proxy_host, proxy_port, timeout, DEFAULT_READ_TIMEOUT_MS, isAuthReq, proxy_user, proxy_password);
    }

    public SFtpWrapper(String username, String password, String host, int port, boolean proxyRequired, String proxy_host, int proxy_port, int timeout, int readTimeout, boolean isAuthReq, String proxy_user, String proxy_password) throws IOException {
        this.connectTimeout = timeout;
        // Only non-positive values fall back to the default here, and the 30000 minimum of
        // readTimeoutOrDefault is not applied. A value of 5000 is therefore kept as is.
        this.readTimeout = readTimeout > 0 ? readTimeout : DEFAULT_READ_TIMEOUT_MS;
        TrustOnFirstUseVerifier verifier = null;
        // Runs at most two attempts. Each pass either returns, throws, or continues, and it
        // continues only when attempt is 0.
        for (int attempt = 0; ; attempt++) {
            try {
                // The verifier is created once and reused for the retry. It keeps the key that
                // confirmPending added to its entries, so the second host-key check finds the host
                // as known.
                if (verifier == null) {
                    verifier = TrustOnFirstUseVerifier.create();
                    // Unknown or changed host keys are confirmed after the failed attempt,
                    // not during the host-key check itself.
                    verifier.setDeferPrompt(true);
                }
                connect(verifier, username, password, host, port, proxyRequired, proxy_host, proxy_port, timeout, isAuthReq);
            } catch (Exception | InternalError ex) {
                // A pending host-key confirmation gets exactly one reconnect; everything else is terminal.
                close();
                // close has already discarded the failed session. confirmPending clears the
                // pending state itself and returns true only when the key was stored or replaced;
                // any other outcome falls through to the error handling.
                if (attempt == 0 && verifier != null && verifier.hasPendingHost() && verifier.confirmPending()) {
                    continue;
                }
                // A host-key verification failure surfaces its specific message instead of
                // the generic connection error – unknown host, verification error or a
                // stored host key that did not match.
                String rejection = verifier == null ? null : verifier.getLastRejection();
                // getLastRejection is non-null only when the verifier refused the key, so an
                // ordinary network or authentication error takes the generic path below.
                if (rejection != null) {
                    logger.error("Host key verification failed for '{}': {}", host, rejection);
                    throw new IOException(rejection, ex);
                }
                logger.error("Error connecting with '{}' to '{}': ", username, host, ex);
                // ": message" is appended only when the exception has a message, which avoids a
                // trailing "null".
                throw new IOException("Error connecting with '" + username + "' to '" + host + "'" + (ex.getMessage()==null ? "" : ": " + ex.getMessage()), ex);
            }
            try {
                logger.debug("opening channel sftp");
                // Opens the SFTP subsystem on the session that connect has just authenticated.
                channel = session.newSFTPClient();
                // Transfers do not carry over the file attributes.
                channel.getFileTransfer().setPreserveAttributes(false);

                if (channel == null) {
                    close();
                    throw new IOException("Error opening SFTP-Channel / SFTP-Session with '" + username + "' to '" + host + "'. ");
                }
                return;
            } catch (Exception ex) {
                // Closes the session as well, so the constructor never leaves a connection open
                // when it throws.
                close();
                throw new IOException("Error opening SFTP-Channel / SFTP-Session mit '" + username + "' to '" + host + "': ", ex);
            }
        }
    }

    /**
     * Assigns a fresh SSHClient to session on each attempt. The verifier, timeouts and socket
     * factory must be set before session.connect, which runs the host-key check. A rejected key
     * therefore throws before authPassword is reached.
     */
    private void connect(TrustOnFirstUseVerifier verifier, String username, String password, String host, int port, boolean proxyRequired, String proxy_host, int proxy_port, int timeout, boolean isAuthReq) throws IOException {
        session = new SSHClient();
        session.addHostKeyVerifier(verifier);

        // Read timeout applies to every channel operation (listing, upload, download).
        session.setTimeout(readTimeout);
        // Bounds establishing the connection, separate from the read timeout that limits each
        // later operation.
        session.setConnectTimeout(timeout);

        // Keep-alive packets keep the TCP connection from being cut by routers or
        // firewalls during the file transfers.
        session.getConnection().getKeepAlive().setKeepAliveInterval(5);

        // The proxy is used only when the flag is set and the proxy host is not blank. With
        // proxyRequired true but a blank host, the client connects directly.
        if (proxyRequired && Objects.nonNull(proxy_host) && !proxy_host.trim().isEmpty()) {
            // Only an HTTP proxy without authentication is supported.
            if (isAuthReq) {
                throw new IOException("SFTP through a proxy that requires authentication is not supported. Use a proxy rule without authentication for " + host + " or a direct connection.");
            }

            logger.debug("Using HTTP proxy for SFTP: {}:{}", proxy_host, proxy_port);

            // Built once and captured by the factory below, so every socket it creates goes
            // through the same proxy address.
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy_host.trim(), proxy_port));

            session.setSocketFactory(new SocketFactory() {
                @Override
                public Socket createSocket() {
                    // Returns an unconnected socket routed through the proxy; the other overloads
                    // connect it to the target.
                    return new Socket(proxy);
                }

                @Override
                public Socket createSocket(String host, int port) throws IOException {
                    Socket so = createSocket();
                    so.connect(new InetSocketAddress(host, port));
                    return so;
                }

                // The requested local address and port are ignored; only the target address is
                // used.
                @Override
                public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
                    return createSocket(host, port);
                }

                @Override
                public Socket createSocket(InetAddress address, int port) throws IOException {
                    Socket so = createSocket();
                    so.connect(new InetSocketAddress(address, port));
                    return so;
                }

                @Override
                public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                    return createSocket(address, port);
                }
            });
        }

        // Host-key verification happens here, through the verifier added in this method.
        session.connect(host, port);
        // Only password authentication is attempted.
        session.authPassword(username, password);

    }

    /** The connect timeout in milliseconds. */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /** The read timeout in milliseconds. */
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public void close() {
        logger.debug("closing sftp channel and session.");

        if (channel != null) {
            try { channel.close(); } catch (IOException e) { logger.debug("ignored close exception", e); }
            channel = null;
        }
        if (session != null) {
            try { session.disconnect(); } catch (IOException e) { logger.debug("ignored close exception", e); }
            session = null;
        }
    }

    /**
     * Returns one FileData per entry of remoteDir, skipping "." and "..", so an empty directory
     * gives an empty list. parentPath is remoteDir exactly as it was passed in.
     */
    public List<SFtpWrapper.FileData> getFileDataList(String remoteDir) throws IOException {
        try {
            logger.debug("File listing for remote dir: {}", remoteDir);

            List<SFtpWrapper.FileData> fileDataLst = new ArrayList<>();

            List<RemoteResourceInfo> lsEntryLst = channel.ls(remoteDir);
            for (RemoteResourceInfo lsEntry : lsEntryLst) {
                String name = lsEntry.getName();

                if (".".equals(name) || "..".equals(name))
                    continue;

                SFtpWrapper.FileData fd = new SFtpWrapper.FileData();
                fd.parentPath = remoteDir;
                fd.isDirectory = lsEntry.isDirectory();
                fd.isFile = lsEntry.isRegularFile();
                fd.name = lsEntry.getName();
                fd.size = lsEntry.getAttributes().getSize();
                // Holds the local time at which the listing was made, not a value read from the
                // entry's attributes.
                fd.timestamp = Calendar.getInstance();
                fileDataLst.add(fd);
            }
            return fileDataLst;
        } catch (Exception ex) {
            logger.error("File listing failed: {}", remoteDir, ex);
            throw new IOException(ex);
        }
    }

    /**
     * Because the constructor turned off attribute preservation, the local file's attributes are
     * not copied to the remote file.
     */
    public void uploadFile(String localSrcFilePath, String remoteDstFilePath) throws IOException {
        try {
            logger.debug("uploading file {} to remoted dir: {}", localSrcFilePath, remoteDstFilePath);
            channel.put(localSrcFilePath, remoteDstFilePath);
        } catch (Exception ex) {
            logger.error("uploading file {} to remoted dir: {} failed", localSrcFilePath, remoteDstFilePath, ex);
            throw new IOException(ex);
        }
    }

    /**
     * Any failure, including a missing remote file, reaches the caller as an IOException that
     * wraps the cause.
     */
    public void downloadFile(String remoteSrcFilePath, String localDstFilePath) throws IOException {
        try {
            logger.debug("Downloading file {} to local dir: {}", remoteSrcFilePath, localDstFilePath);

            channel.get(remoteSrcFilePath, localDstFilePath);


        } catch (Exception ex) {
            logger.error("Downloading file {} to local dir: {} failed", remoteSrcFilePath, localDstFilePath, ex);
            throw new IOException(ex);
        }
    }
}
