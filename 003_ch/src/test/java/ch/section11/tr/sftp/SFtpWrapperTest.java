/*
 * Checks the SFTP wrapper against a live server whose host, port and login come from system
 * properties. On the first connection the trust-on-first-use prompt is asked once, the host key is
 * stored in a temporary known-hosts file, and a file goes up to inbox and comes back down
 * unchanged. A second connection trusts the stored key without asking again. With no prompt set,
 * an unknown key is refused. The verifier's prompt and file are static, so each test resets them
 * afterwards.
 */
package ch.section11.tr.sftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SFTP delivery against Debian's OpenSSH server on this machine, as stubs/sftp/start-sshd.sh starts
 * it (port 2222, user trsftp; the system properties sftp.test.host, .port, .user and .password
 * point elsewhere).
 */
class SFtpWrapperTest {

    static final String HOST = System.getProperty("sftp.test.host", "localhost");
    static final int PORT = Integer.getInteger("sftp.test.port", 2222);
    static final String USER = System.getProperty("sftp.test.user", "trsftp");
    static final String PASSWORD = System.getProperty("sftp.test.password", "trsftp-test");

    @TempDir
    Path dir;

    @AfterEach
    void resetVerifier() {
        // Without this reset, the static prompt and known-hosts file of one test would carry into
        // the next. The refusal test depends on no prompt being set.
        TrustOnFirstUseVerifier.setPrompt(null);
        TrustOnFirstUseVerifier.setKnownHostsFile(null);
    }

    private SFtpWrapper connect() throws IOException {
        return new SFtpWrapper(USER, PASSWORD, HOST, PORT, false, null, 0, 10_000, false, null, null);
    }

    @Test
    void uploadsAndDownloadsAfterTheHostKeyIsConfirmed() throws Exception {
        File knownHosts = dir.resolve("known_hosts").toFile();
        TrustOnFirstUseVerifier.setKnownHostsFile(knownHosts);
        int[] asked = { 0 };
        // The prompt counts its calls and always accepts, because the count is positive once it
        // has been increased. The one-element array lets the lambda change the count.
        TrustOnFirstUseVerifier.setPrompt((host, keyType, fingerprint) -> ++asked[0] > 0);

        // A random name keeps this upload from matching a file left in the same server inbox by an
        // earlier run.
        String name = "report-" + UUID.randomUUID() + ".xml";
        Path payload = Files.writeString(dir.resolve(name), "<CRS_OECD>delivery</CRS_OECD>", StandardCharsets.UTF_8);
        Path downloaded = Files.createDirectory(dir.resolve("downloaded"));

        try (SFtpWrapper sftp = connect()) {
            sftp.uploadFile(payload.toString(), "inbox");
            assertTrue(sftp.getFileDataList("inbox").stream().anyMatch(fd -> fd.isFile && name.equals(fd.name)),
                    "uploaded file is not listed");
            sftp.downloadFile("inbox/" + name, downloaded.resolve(name).toString());
        }
        assertEquals("<CRS_OECD>delivery</CRS_OECD>", Files.readString(downloaded.resolve(name), StandardCharsets.UTF_8));
        assertEquals(1, asked[0]);
        assertTrue(Files.readString(knownHosts.toPath()).contains("ssh-"), "host key not stored");

        // The stored key is trusted from now on: no second question.
        try (SFtpWrapper sftp = connect()) {
            assertTrue(sftp.getFileDataList("inbox").size() > 0);
        }
        assertEquals(1, asked[0]);
    }

    @Test
    void refusesAnUnknownHostKeyWhenNoOneCanConfirmIt() {
        TrustOnFirstUseVerifier.setKnownHostsFile(dir.resolve("known_hosts").toFile());
        // With a known-hosts file set but no prompt, the key cannot be confirmed, so connecting
        // must fail with an IOException.
        IOException e = assertThrows(IOException.class, this::connect);
        assertTrue(e.getMessage().contains("is not known"), e.getMessage());
    }
}
