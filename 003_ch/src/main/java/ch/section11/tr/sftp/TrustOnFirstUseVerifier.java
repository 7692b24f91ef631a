package ch.section11.tr.sftp;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.common.SecurityUtils;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Host-key verifier with trust-on-first-use for SFTP connections.
 *
 * <p>A host that is known to the persistent known_hosts file is accepted
 * silently. An unknown host only gains trust after an explicit confirmation
 * through the installed {@link HostKeyPrompt} callback. The accepted key is
 * written to the known_hosts file, which then also serves future connections.</p>
 *
 * <p>A <em>changed</em> key is refused and reported loudly – unless the prompt
 * explicitly confirms the replacement.</p>
 *
 * <p>Without prompt callback the behaviour is the strict one of
 * {@link OpenSSHKnownHosts}: unknown hosts are rejected.</p>
 */
public class TrustOnFirstUseVerifier extends OpenSSHKnownHosts {
    private static final Logger logger = LoggerFactory.getLogger(TrustOnFirstUseVerifier.class);

    /**
     * Callback that decides whether an unknown host key is accepted on first
     * contact.
     */
    public interface HostKeyPrompt {
        /**
         * Asks the user whether the unknown host key shall be trusted and stored.
         *
         * @param hostname    the host in the form used for the connection
         * @param keyType     e.g. ssh-ed25519
         * @param fingerprint the key fingerprint shown to the user
         * @return true if the key shall be accepted and stored, false if the
         *         connection has to be refused
         */
        boolean acceptNewHost(String hostname, String keyType, String fingerprint);

        /**
         * Asks whether a stored host key for the same host must be <em>replaced</em> by
         * a different, changed key. Only called for a host that already has an entry
         * with another key. The default – no replacement – keeps the refusal a hard error.
         *
         * @param host        the host in the form used for the connection
         * @param storedKeys  the type and fingerprint of the stored entry(ies)
         * @param keyType     e.g. ssh-ed25519
         * @param fingerprint the fingerprint of the key that was seen now
         * @return true only if the stored key shall be replaced in known_hosts
         */
        default boolean replaceChangedKey(String host, String storedKeys, String keyType, String fingerprint) {
            return false;
        }
    }

    /**
     * The SHA-256 fingerprint in OpenSSH format ({@code SHA256:base64} without
     * padding), plus the MD5 fingerprint.
     */
    public static String displayFingerprint(PublicKey key) {
        // The blob is the SSH wire encoding of the key, the bytes that the SHA-256 fingerprint is
        // taken over.
        byte[] blob = new Buffer.PlainBuffer().putPublicKey(key).getCompactData();
        return sha256Fingerprint(blob) + " (MD5 " + SecurityUtils.getFingerprint(key) + ")";
    }

    public static String sha256Fingerprint(byte[] keyBlob) {
        try {
            // A 32-byte digest gives 44 Base64 characters; dropping the padding leaves 43.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyBlob);
            return "SHA256:" + Base64.getEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    /**
     * SHA-256 plus the MD5 fingerprint of a <em>stored</em> known_hosts entry,
     * decoded from the entry's own key block. Entries whose key part cannot be
     * read fall back to the MD5 fingerprint alone.
     */
    static String displayFingerprint(OpenSSHKnownHosts.KnownHostEntry entry) {
        String md5 = entry.getFingerprint();
        try {
            String line = entry.getLine();
            if (line != null) {
                String[] parts = line.trim().split("\\s+");
                // A known_hosts line is "hosts type key" or "@marker hosts type key", so the key
                // block is parts[2] or, after a marker, parts[3].
                int blob = parts.length > 0 && parts[0].startsWith("@") ? 3 : 2;
                // A line too short to hold a key block, or one whose block is not valid Base64,
                // yields the MD5 form only.
                if (parts.length > blob) {
                    return sha256Fingerprint(Base64.getDecoder().decode(parts[blob])) + " (MD5 " + md5 + ")";
                }
            }
        } catch (IllegalArgumentException e) {
            logger.debug("known_hosts entry without readable key block, MD5 only");
        }
        return "MD5 " + md5;
    }

    /**
     * Shared by all verifier instances; volatile so a prompt installed on one thread is seen by
     * connecting threads.
     */
    private static volatile HostKeyPrompt prompt;

    // Process-wide like the prompt; null selects the default file under the
    // user's AppData directory (see getKnownHostsFile).
    private static volatile File knownHostsFile;

    // Set while a confirmation is deferred (see setDeferPrompt).
    private volatile String pendingHost;
    /**
     * pendingHost being non-null marks a pending confirmation; pendingKey and pendingChanged
     * belong to that host.
     */
    private volatile PublicKey pendingKey;
    private volatile boolean pendingChanged;

    /**
     * Installs (or clears with <code>null</code>) the process-wide confirmation
     * prompt used when an unknown host key has to be accepted on first contact.
     */
    public static void setPrompt(HostKeyPrompt newPrompt) {
        prompt = newPrompt;
    }

    /**
     * Sets the known_hosts file to read, check and write. With <code>null</code>
     * the default file under the user's AppData directory is used.
     */
    public static void setKnownHostsFile(File file) {
        knownHostsFile = file;
    }

    /** The effective known_hosts file. */
    public static File getKnownHostsFile() {
        File f = knownHostsFile;
        if (f == null) {
            f = new File(System.getProperty("user.home") + "/AppData/Local/TRSuite/app/known_hosts");
        }
        return f;
    }

    /** Builds a verifier against the effective known_hosts file, creating its directory if needed. */
    public static TrustOnFirstUseVerifier create() throws IOException {
        File f = getKnownHostsFile();
        File dir = f.getParentFile();
        // A failure to create the directory is only logged; the verifier is still built.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            logger.warn("Cannot create directory for known_hosts: {}", dir.getAbsolutePath());
        }
        return new TrustOnFirstUseVerifier(f);
    }

    /**
     * create() is the public way in, which also prepares the directory.
     */
    TrustOnFirstUseVerifier(File knownHosts) throws IOException {
        super(knownHosts);
    }

    // Read by the caller right after a rejected connect.
    private volatile String lastRejection;

    /** The user-facing reason of the most recent rejection, or null if none happened. */
    public String getLastRejection() {
        return lastRejection;
    }

    /**
     * While true, an unknown or changed host key is not confirmed during the
     * host-key check but remembered as "pending", so that the caller can ask for
     * the confirmation with {@link #confirmPending()} after the connection attempt.
     */
    private boolean deferPrompt;

    /**
     * Switches the deferred confirmation on/off. While on, the host-key
     * check never shows the prompt itself; call {@link #confirmPending()}
     * after the connection attempt returned.
     */
    public void setDeferPrompt(boolean defer) {
        deferPrompt = defer;
    }

    /** True if a host-key confirmation was deferred by {@link #setDeferPrompt}. */
    public boolean hasPendingHost() {
        return pendingHost != null;
    }

    /**
     * Asks the prompt for the deferred confirmation and stores or replaces the key
     * when the user accepts. The verifier clears all pending state here – callers
     * must not, or the dialog appears twice.
     *
     * @return true if the key was stored → reconnect; false if the key was refused
     *         or no prompt is installed
     */
    public boolean confirmPending() {
        // Pending state is taken and cleared before asking, so a second call returns false and the
        // prompt appears at most once even if it throws.
        String host = pendingHost;
        PublicKey key = pendingKey;
        boolean changed = pendingChanged;
        pendingHost = null;
        pendingKey = null;
        pendingChanged = false;

        if (host == null) {
            return false;
        }
        return changed ? askAndReplace(host, key) : askAndStore(host, key);
    }

    @Override
    protected boolean hostKeyUnverifiableAction(String hostname, PublicKey key) {
        // Any stored entry for this host, whatever its key type, turns this unverifiable key into
        // a changed one; only a host with no usable entry counts as first contact.
        boolean knownHost;
        try {
            knownHost = false;
            for (KnownHostEntry e : entries()) {
                if (e.getType() != KeyType.UNKNOWN && e.appliesTo(hostname)) {
                    knownHost = true;
                    break;
                }
            }
        } catch (IOException e) {
            // The known_hosts entries could not be evaluated – reject.
            logger.error("Cannot evaluate known_hosts entries for {}", hostname, e);
            lastRejection = "The known_hosts file " + getFile().getAbsolutePath()
                    + " cannot be evaluated for " + hostname + ".";
            return false;
        }
        if (knownHost) {
            // A key is stored for this host, the presented one is different: confirm
            // before accepting, then REPLACE the stored entries – never silently
            // append another key.
            return hostKeyChangedAction(hostname, key);
        }

        // First contact – only trust the unknown host after an explicit
        // confirmation; setDeferPrompt lets the caller ask after the attempt.
        if (deferPrompt && prompt != null) {
            pendingHost = hostname;
            pendingKey = key;
            return false;
        }
        return askAndStore(hostname, key);
    }

    /** Asks the prompt for confirmation and persists the key. */
    private boolean askAndStore(String hostname, PublicKey key) {
        KeyType type = KeyType.fromKey(key);
        String fingerprint = displayFingerprint(key);

        HostKeyPrompt p = prompt;
        if (p == null) {
            lastRejection = "The host key of " + hostname + " (" + type + " " + fingerprint
                    + ") is not known and cannot be confirmed here."
                    + " Connect once from the TRSuite user interface to confirm the key.";
            logger.warn(lastRejection);
            return false;
        }
        if (!p.acceptNewHost(hostname, type.toString(), fingerprint)) {
            lastRejection = "The host key of " + hostname + " (" + type + " " + fingerprint + ") was not accepted.";
            logger.warn(lastRejection);
            return false;
        }

        try {
            // Stored with no marker and the hostname in plain form. The in-memory list gets the
            // entry so this verifier recognises the host; write(entry) persists only that line.
            HostEntry entry = new HostEntry(null, hostname, type, key);
            entries().add(entry);
            write(entry);
            logger.info("Host key of {} ({} {}) stored in {}", hostname, type, fingerprint, getFile().getAbsolutePath());
        } catch (IOException e) {
            logger.error("Cannot store host key in {}", getFile().getAbsolutePath(), e);
            // The connection itself may still proceed with the accepted key.
        }
        // True even when writing failed, so this connection proceeds. A verifier that later reads
        // the file will not know the key.
        return true;
    }

    /** Refuses a changed host key unless the prompt confirms its replacement. */
    @Override
    protected boolean hostKeyChangedAction(String hostname, PublicKey key) {
        // Set before any decision, so every refusal path keeps this message; only a confirmed
        // replacement clears it.
        lastRejection = "The host key of " + hostname + " has CHANGED (now " + KeyType.fromKey(key) + " "
                + displayFingerprint(key) + "). The connection was refused."
                + " If the server operator announced a new key, remove the line of this host from "
                + getFile().getAbsolutePath() + " and connect again.";
        logger.error(lastRejection);

        // No prompt installed → refuse.
        if (prompt == null) {
            return false;
        }
        // Deferral as for unknown hosts: the caller asks for the replacement
        // after the connection attempt.
        if (deferPrompt) {
            // pendingChanged routes the later confirmPending call to askAndReplace instead of
            // askAndStore.
            pendingHost = hostname;
            pendingKey = key;
            pendingChanged = true;
            return false;
        }
        return askAndReplace(hostname, key);
    }

    /**
     * A changed host key is only acted on after an explicit confirmation, and the
     * stored entries for that host are replaced – never by appending yet another key.
     */
    private boolean askAndReplace(String hostname, PublicKey key) {
        // The prompt is read once, so a concurrent setPrompt(null) cannot take effect between the
        // check and the call.
        HostKeyPrompt p = prompt;
        KeyType type = KeyType.fromKey(key);
        String fingerprint = displayFingerprint(key);

        // Matching entries are collected first and removed only after confirmation, so a refusal
        // leaves the entries untouched. The stored text joins them with ", ".
        List<KnownHostEntry> stale = new ArrayList<>();
        StringBuilder stored = new StringBuilder();
        try {
            for (KnownHostEntry e : entries()) {
                if (e.getType() != KeyType.UNKNOWN && e.appliesTo(hostname)) {
                    stale.add(e);
                    stored.append(stored.length() == 0 ? "" : ", ")
                            .append(e.getType()).append(' ').append(displayFingerprint(e));
                }
            }
        } catch (IOException e) {
            logger.error("Cannot evaluate known_hosts entries for {}", hostname, e);
            return false;
        }

        if (p != null && p.replaceChangedKey(hostname, stored.toString(), type.toString(), fingerprint)) {
            HostEntry replacement;
            try {
                // Built before the list is changed, so a failure here leaves the stored entries as
                // they were.
                replacement = new HostEntry(null, hostname, type, key);
            } catch (IOException e) {
                logger.error("Cannot build known_hosts entry for {}", hostname, e);
                return false;
            }
            entries().removeAll(stale);
            entries().add(replacement);
            try {
                // Rewrites the file from the in-memory entries, which drops the stale lines along
                // with adding the new one.
                write();
            } catch (IOException e) {
                logger.error("Cannot update host key in {}", getFile().getAbsolutePath(), e);
                // the connection may still proceed with the accepted key
            }

            logger.warn("Host key of {} REPLACED on user confirmation: was {}, now {} {} ({})",
                    hostname, stored, type, fingerprint, getFile().getAbsolutePath());
            lastRejection = null;
            return true;
        }
        return false;
    }
}
