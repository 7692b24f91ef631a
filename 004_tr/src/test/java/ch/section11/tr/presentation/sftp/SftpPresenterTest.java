/*
 * Checks that the SFTP download of SftpPresenter connects through the proxy typed on the screen. A
 * loopback ServerSocket takes the proxy's place, and the test reads only the first request line.
 * The presenter is created with new, so its controls are put in by field name before any text is
 * typed.
 */
package ch.section11.tr.presentation.sftp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.section11.tr.PresenterDriver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javafx.scene.control.CheckBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SFTP screen's download goes through the proxy entered on the screen. */
class SftpPresenterTest {

    @TempDir
    Path dir;

    @Test
    void downloadConnectsThroughTheEnteredProxy() throws Exception {
        PresenterDriver.startToolkit();
        SftpPresenter presenter = new SftpPresenter();
        // Port 0 picks a free port, backlog 1, loopback only. The 20-second timeout makes accept
        // throw instead of hanging if the download never connects.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            proxy.setSoTimeout(20_000);
            PresenterDriver.fx(() -> {
                for (String name : new String[] { "sftpServerTF", "sftpUserTF", "sftpPortTF", "sftpLocalDirTF",
                        "sftpDownloadDirTF", "proxyServerTF", "proxyUserTF", "proxyPortTF" }) {
                    PresenterDriver.set(presenter, name, new TextField());
                }
                PresenterDriver.set(presenter, "sftpPasswordTF", new PasswordField());
                PresenterDriver.set(presenter, "proxyPasswordTF", new PasswordField());
                PresenterDriver.set(presenter, "proxyRequiresAuthCB", new CheckBox());
                return null;
            });
            PresenterDriver.type(presenter, "sftpServerTF", "127.0.0.1", "sftpPortTF", "2222", "sftpUserTF", "trsftp",
                    "sftpPasswordTF", "trsftp-test", "sftpLocalDirTF", dir.toString(), "sftpDownloadDirTF", "outbox",
                    "proxyServerTF", "127.0.0.1", "proxyPortTF", Integer.toString(proxy.getLocalPort()));

            PresenterDriver.callLater(presenter, "handleSFTPDownloadClick");
            try (Socket client = proxy.accept()) {
                String request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII))
                        .readLine();
                // An HTTP CONNECT naming the SFTP host and port shows the tunnel is requested to
                // the SFTP server, not opened to it directly.
                assertEquals("CONNECT 127.0.0.1:2222 HTTP/1.1", request);
            }
        }
        PresenterDriver.fx(() -> null);
    }
}
