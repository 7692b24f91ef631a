package ch.section11.tr.presentation.ides;

import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.sftp.FileDownloadService;
import ch.section11.tr.sftp.FileUploadService;
import ch.section11.tr.sftp.SFtpWrapper;
import ch.section11.tr.util.Utils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Folds an {@link MasterdataConfiguration} with the connection parameters entered in the dialog into one record,
 * and builds the upload and download services from it.
 */
final class IdesSftp {
    static final Logger logger = LoggerFactory.getLogger(IdesSftp.class);

    /** Timeout used when the masterdata do not hold a parsable value */
    static final int DEFAULT_TIMEOUT = 2000;

    private IdesSftp() {
    }

    /** Everything needed to open a connection, gathered from one place. */
    static final class Connection {
        boolean proxyRequired;
        String server;
        int port;
        String user;
        String password;
        String proxyHost;
        int proxyPort;
        boolean authRequired;
        String proxyUser;
        String proxyPassword;
        int timeout;
        int readTimeout;
    }

    /**
     * Parses the connection fields as entered.
     *
     * @param port the port field of the dialog, not the masterdata
     * @throws NumberFormatException when the port field is not an integer
     */
    static Connection connection(MasterdataConfiguration masterdata, boolean proxyRequired,
            String server, String port, String user, String password) {
        Connection connection = new Connection();
        // The port comes from the dialog and is parsed first. A non-integer port throws
        // NumberFormatException to the caller before any masterdata is read.
        connection.port = Integer.parseInt(port);
        connection.proxyRequired = proxyRequired;
        connection.server = server;
        connection.user = user;
        connection.password = password;
        // The proxy and authentication settings always come from the masterdata, never from the
        // dialog.
        connection.proxyHost = masterdata.getProxyHostname();
        connection.proxyPort = masterdata.getProxyPortAsint();
        connection.authRequired = masterdata.getAuthenticationRequired();
        connection.proxyUser = masterdata.getProxyUser();
        connection.proxyPassword = masterdata.getProxyPassword();
        // A missing or unparsable masterdata timeout falls back to DEFAULT_TIMEOUT (2000) instead
        // of failing the connection.
        try {
            connection.timeout = Integer.parseInt(masterdata.getConnectionTimeout());
        } catch (NumberFormatException e) {
            connection.timeout = DEFAULT_TIMEOUT;
            logger.error("set timeout to default");
        }
        // Read timeout from the masterdata, or the wrapper's default
        connection.readTimeout = SFtpWrapper.readTimeoutOrDefault(masterdata.getReadTimeout());
        return connection;
    }

    static FileUploadService upload(Connection connection, String remoteDirectory, String localFileOrDirectory,
            String pathToProtocol) {
        // Every Connection field is copied here and in download. A field added to Connection must
        // be set in both.
        FileUploadService service = new FileUploadService();
        service.setProxyRequired(connection.proxyRequired);
        service.setServerAddress(connection.server);
        service.setServerPort(connection.port);
        service.setRemoteDirectory(remoteDirectory);
        service.setUser(connection.user);
        service.setPassword(connection.password);
        service.setProxyHost(connection.proxyHost);
        service.setProxyPort(connection.proxyPort);
        service.setLocalFileOrDirectory(localFileOrDirectory);
        service.setAuthRequired(connection.authRequired);
        service.setProxyUser(connection.proxyUser);
        service.setProxyPassword(connection.proxyPassword);
        service.setTimeout(connection.timeout);
        service.setReadTimeout(connection.readTimeout);
        service.setPathToProtocol(pathToProtocol);
        return service;
    }

    static FileDownloadService download(Connection connection, String remoteDirectory, String localDirectory) {
        // Same settings as upload, but with a local target directory and no protocol path.
        FileDownloadService service = new FileDownloadService();
        service.setProxyRequired(connection.proxyRequired);
        service.setServerAddress(connection.server);
        service.setServerPort(connection.port);
        service.setRemoteDirectory(remoteDirectory);
        service.setUser(connection.user);
        service.setPassword(connection.password);
        service.setProxyHost(connection.proxyHost);
        service.setProxyPort(connection.proxyPort);
        service.setLocalDir(localDirectory);
        service.setAuthRequired(connection.authRequired);
        service.setProxyUser(connection.proxyUser);
        service.setProxyPassword(connection.proxyPassword);
        service.setTimeout(connection.timeout);
        service.setReadTimeout(connection.readTimeout);
        return service;
    }

    /** File name of the upload protocol, prefixed with the current UTC date. */
    static String uploadProtocolName() {
        return Utils.getUTCDateString() + "_UploadProtocol.pdf";
    }

    /** Where the upload protocol goes: next to the payload, or into the folder of a folder payload. */
    static String uploadProtocolPath(String localFileOrDirectory, String protocolName) {
        // isDirectory is false for a path that does not exist, so such a path is treated as a
        // file. For example, "out/batch.zip" gives "out/<name>", while an existing folder
        // "out/batch" gives "out/batch/<name>".
        File local = new File(localFileOrDirectory);
        return local.isDirectory()
                ? local.toPath().resolve(protocolName).toString()
                : local.toPath().resolveSibling(protocolName).toString();
    }
}
