package ch.section11.tr.carf.dashboard;

import ch.section11.tr.carf.model.CARF_WorkingItem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Crash-recovery auto-save store for CARF work.
 *
 * Every running instance writes its own work to a per-instance file
 * {@code carf_autosave_<instanceId>.trwi} while holding an OS-level file
 * lock on the companion {@code .lock} file. A file lock is released when the
 * owning JVM stops, so each leftover auto-save file carries a liveness
 * signal: if it is locked, its owner is alive; if not, its owner is gone and
 * the file is offered for recovery.
 */
public class CarfAutoSaveStore {

    private static final Logger logger = LogManager.getLogger();

    public static final String PREFIX = "carf_autosave";
    public static final String SUFFIX = ".trwi";
    public static final String LOCK_SUFFIX = ".lock";

    private final String instanceId;

    private File folder;

    private RandomAccessFile lockRaf;
    private FileLock lock;

    public CarfAutoSaveStore() {
        this(defaultInstanceId());
    }

    public CarfAutoSaveStore(String instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * The MXBean name is usually "pid@host"; the pid part is kept and a base-36 timestamp is
     * appended, so a reused pid still gives a new file name.
     */
    static String defaultInstanceId() {
        String pid = ManagementFactory.getRuntimeMXBean().getName();
        int at = pid.indexOf('@');
        // With no '@', or '@' at index 0, the whole name is kept and only stripped to letters and
        // digits.
        if (at > 0) {
            pid = pid.substring(0, at);
        }
        return pid.replaceAll("[^A-Za-z0-9]", "") + "-" + Long.toString(System.currentTimeMillis(), 36);
    }

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * The same folder is a no-op so the held lock survives; otherwise the old lock is released
     * first and the next write locks in the new folder.
     */
    public synchronized void setFolder(File newFolder) {
        if (Objects.equals(folder, newFolder)) {
            return;
        }
        releaseLock();
        folder = newFolder;
    }

    public synchronized File getFolder() {
        return folder;
    }

    /**
     * With a null folder the name resolves against the working directory.
     */
    public synchronized File ownFile() {
        return new File(folder, PREFIX + "_" + instanceId + SUFFIX);
    }

    public synchronized void write(CARF_WorkingItem workingItem) throws Exception {
        // Locks before writing, so other instances never see this content file as orphaned while
        // it is being written.
        acquireLock();
        CARF_WorkingItem.saveAtomic(ownFile(), workingItem);
    }

    public synchronized boolean deleteOwn() {
        return delete(ownFile());
    }

    /**
     * Returns the auto-save files of other instances whose owner no longer
     * holds the lock. These are the recovery candidates, newest first. The
     * list is recomputed on every call.
     */
    public synchronized List<File> findRecoverable() {
        List<File> result = new ArrayList<>();
        if (Objects.isNull(folder) || !folder.isDirectory()) {
            return result;
        }
        File own = ownFile();
        File[] files = folder.listFiles((dir, name) -> name.startsWith(PREFIX) && name.endsWith(SUFFIX));
        if (Objects.isNull(files)) {
            return result;
        }
        for (File file : files) {
            // The own file is never offered, even though this store holds its lock.
            if (file.equals(own) || !file.isFile()) {
                continue;
            }
            if (isLockedByOtherInstance(file)) {
                // Its owner is alive right now.
                continue;
            }
            result.add(file);
        }
        // Newest first by last-modified time.
        result.sort(Comparator.comparingLong(File::lastModified).reversed());
        return result;
    }

    /**
     * Deletes an auto-save file (and its stray lock/temp companions) from the
     * store.
     *
     * @return true if the file is gone afterwards, false if it could not be
     *         deleted
     */
    public static boolean delete(File autoSaveFile) {
        // A null file counts as already deleted.
        if (Objects.isNull(autoSaveFile)) {
            return true;
        }
        try {
            Files.deleteIfExists(autoSaveFile.toPath());
            Files.deleteIfExists(new File(autoSaveFile.getAbsolutePath() + ".tmp").toPath());
            File lockFile = lockFileOf(autoSaveFile);
            // A lock file that is still held stays, so a live owner keeps its liveness signal.
            if (!isLocked(lockFile)) {
                // owner is gone — drop the stray lock file too
                Files.deleteIfExists(lockFile.toPath());
            }
        } catch (IOException e) {
            logger.error("Cannot delete CARF auto-save file: " + autoSaveFile.getAbsolutePath(), e);
        }
        // The result reflects the file system, not the exception; IOExceptions are only logged.
        return !autoSaveFile.exists();
    }

    /**
     * Clean shutdown of this instance: releases the lock and removes the lock
     * file. Deliberately keeps the content file, so that a file left behind
     * on exit can still be recovered by the next instance.
     */
    public synchronized void close() {
        releaseLock();
    }

    static File lockFileOf(File autoSaveFile) {
        return new File(autoSaveFile.getAbsolutePath() + LOCK_SUFFIX);
    }

    private boolean isLockedByOtherInstance(File autoSaveFile) {
        return isLocked(lockFileOf(autoSaveFile));
    }

    /**
     * Probes the OS lock on the given lock file: a dead owner's lock is gone,
     * so a successful {@code tryLock} means the file is orphaned.
     */
    private static boolean isLocked(File lockFile) {
        if (!lockFile.exists()) {
            return false;
        }
        try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw"); FileChannel channel = raf.getChannel()) {
            FileLock probe = channel.tryLock();
            if (Objects.isNull(probe)) {
                return true; // held by another instance
            }
            // The probe lock is released at once, so probing never makes an orphaned file look
            // alive.
            probe.release();
            return false; // not held — owner is gone
        } catch (OverlappingFileLockException e) {
            // Already locked within this JVM — the owner is alive and must
            // not be offered for recovery.
            return true;
        } catch (IOException e) {
            // unreadable lock file -> assume alive, never offer for recovery
            return true;
        }
    }

    private void acquireLock() throws IOException {
        // A valid lock is reused, so repeated writes do not reopen the lock file.
        if (Objects.nonNull(lock) && lock.isValid()) {
            return;
        }
        if (Objects.nonNull(folder) && !folder.exists()) {
            Files.createDirectories(folder.toPath());
        }
        File lockFile = lockFileOf(ownFile());
        // lockRaf stays open as long as the lock is held, because closing its channel releases the
        // lock.
        lockRaf = new RandomAccessFile(lockFile, "rw");
        try {
            lock = lockRaf.getChannel().tryLock();
        } catch (OverlappingFileLockException e) {
            // This file is already locked by another store in the same JVM —
            // treat it like "held", never crash the autosave tick.
            lock = null;
        }
        if (Objects.isNull(lock)) {
            // Held by someone else — still write our content, we just carry
            // no liveness protection.
            logger.warn("CARF auto-save lock not acquired: " + lockFile.getAbsolutePath());
        }
    }

    private void releaseLock() {
        // The lock file path is taken from the current folder; setFolder relies on this running
        // before the folder changes.
        File lockFile = Objects.nonNull(folder) ? lockFileOf(ownFile()) : null;
        try {
            if (Objects.nonNull(lock) && lock.isValid()) {
                lock.release();
            }
        } catch (IOException e) {
            logger.warn("Cannot release CARF auto-save lock", e);
        }
        lock = null;
        if (Objects.nonNull(lockRaf)) {
            try {
                lockRaf.close();
            } catch (IOException e) {
                logger.warn("Cannot close CARF auto-save lock file", e);
            }
            lockRaf = null;
            // The lock file is deleted only if this store opened it.
            if (Objects.nonNull(lockFile)) {
                try {
                    Files.deleteIfExists(lockFile.toPath()); // best effort on clean exit
                } catch (IOException e) {
                    logger.warn("Cannot delete CARF auto-save lock file " + lockFile, e);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "CarfAutoSaveStore" + Arrays.asList(new Serializable[]{instanceId, folder});
    }
}
