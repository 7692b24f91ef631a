/*
 * Runs a JavaFX background job that connects to an SFTP server, optionally through a proxy, lists
 * one remote directory and copies each regular file into a local directory. Callers fill the
 * connection and path properties through the setters, then start the service; the task reads every
 * property only when it runs, so values must be set before start() or restart(). The task posts
 * each step through updateMessage and returns the listed entries, or null when any step throws.
 * The connection is closed in a finally block whether or not the transfer succeeds.
 */
package ch.section11.tr.sftp;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloadService extends Service<List<SFtpWrapper.FileData>> {

    private static final Logger logger = LoggerFactory.getLogger(FileDownloadService.class);

    /**
     * Chooses which SFtpWrapper constructor call is used; when false, the proxy host, port and
     * credentials below are ignored.
     */
    private BooleanProperty proxyRequired = new SimpleBooleanProperty(false);

    private StringProperty user = new SimpleStringProperty("");

    private StringProperty password = new SimpleStringProperty("");
    
    private BooleanProperty authRequired = new SimpleBooleanProperty(false);
    

	private StringProperty proxyUser = new SimpleStringProperty("");
	
	private StringProperty proxyPassword = new SimpleStringProperty("");

    private StringProperty serverAddress = new SimpleStringProperty("");

    private StringProperty proxyHost = new SimpleStringProperty("");
    
    private StringProperty remoteDir = new SimpleStringProperty("");
    
    private StringProperty localDir = new SimpleStringProperty("");
    
    private IntegerProperty proxyPort = new SimpleIntegerProperty(0);

    private IntegerProperty serverPort = new SimpleIntegerProperty(0);
    
    /**
     * Passed to SFtpWrapper together with readTimeout; keeps 2000 unless setTimeout is called.
     */
    private IntegerProperty timeout = new SimpleIntegerProperty(2000);
    
    private IntegerProperty readTimeout = new SimpleIntegerProperty(SFtpWrapper.DEFAULT_READ_TIMEOUT_MS);
    
    public int getReadTimeout() {
    	return readTimeout.get();
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout.set(readTimeout);
	}

	public int getTimeout() {
    	return timeout.get();
    }
    
    public void setTimeout(int timeout) {
    	this.timeout.set(timeout);
    }

    public final void setProxyRequired(boolean isProxyRequired) {
        proxyRequired.set(isProxyRequired);
    }


    public final void setServerAddress(String newServerAddress) {
        serverAddress.set(newServerAddress);
    }

    public final void setServerPort(int newServerPort) {
        serverPort.set(newServerPort);
    }


    public final void setRemoteDirectory(String newRemoteDirectory) {
        remoteDir.set(newRemoteDirectory);
    }

    public final void setUser(String newUser) {
        user.set(newUser);
    }

    public final void setPassword(String newPW) {
        password.set(newPW);
    }
    
    public final void setAuthRequired(boolean isAuthRequired) {
        authRequired.set(isAuthRequired);
    }
    

    public final void setProxyUser(String newUser) {
    	proxyUser.set(newUser);
    }

    public final void setProxyPassword(String newPW) {
    	proxyPassword.set(newPW);
    }
    

    public final void setProxyHost(String proxyHost) {
        this.proxyHost.set(proxyHost);
    }

    public final void setProxyPort(int proxyPort) {
        this.proxyPort.set(proxyPort);
    }

	public final void setLocalDir(String localDir) {
		this.localDir.set(localDir);
	}

	/**
	 * Resolves both paths canonically, so ".." segments and symbolic links are followed before
	 * comparing. Example: base "/data/" and file "/data/../etc/x" give "/etc/x", which is not
	 * under "/data" and returns false.
	 */
	private static boolean isInsideDirectory(String baseDir, String filePath) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(filePath).getCanonicalFile();
		// A target equal to the base, as from an empty remote name or ".", is rejected because it
		// names the directory itself rather than a file inside it.
		return !target.equals(base) && target.toPath().startsWith(base.toPath());
	}
	

	@Override
	protected Task<List<SFtpWrapper.FileData>> createTask() {
		return new Task<List<SFtpWrapper.FileData>>() {
			
			@Override
			protected List<SFtpWrapper.FileData> call() throws Exception {
				updateMessage("Connecting to server " + serverAddress.getValueSafe());
				SFtpWrapper wrap = null;
				List<SFtpWrapper.FileData> fList = null;
				try {
					// The non-proxy branch passes null and 0 for the proxy settings and false for
					// proxy authentication, whatever was set on the service.
					if (proxyRequired.get()) 
						wrap = new SFtpWrapper(user.getValueSafe(), password.getValueSafe(), 
						                       serverAddress.getValueSafe(), serverPort.intValue(),
						                       true, proxyHost.getValueSafe(), proxyPort.intValue(),
						                       timeout.intValue(), readTimeout.intValue(), 
						                       authRequired.get(), proxyUser.getValueSafe(), proxyPassword.getValueSafe());
					else 
						wrap = new SFtpWrapper(user.getValueSafe(), password.getValueSafe(), 
						                       serverAddress.getValueSafe(), serverPort.intValue(), 
						                       false, null, 0, 
						                       timeout.intValue(), readTimeout.intValue(), false, null, null);

					updateMessage("Getting file list ... ");
					// The returned list is the task's result even if some entries are skipped
					// below, so it can hold directories and rejected names.
					fList = wrap.getFileDataList(remoteDir.getValueSafe());
					updateMessage("Found " + fList.size() + " files");
					for (SFtpWrapper.FileData fd : fList) {
						// Directory entries are listed but never downloaded, and subdirectories
						// are not entered.
						if (fd.isFile) {
							String remoteSrcFilePath = remoteDir.getValueSafe() + "/" + fd.name;
							updateMessage("Downloading " + remoteSrcFilePath);
							logger.debug("Downloading file: {}", remoteSrcFilePath);
							// Adds a separator only when missing, so localDir "/data" and "/data/"
							// both give the prefix "/data/".
							String localDirPrefix = localDir.getValueSafe() + (localDir.getValueSafe().endsWith(File.separator)?"":File.separator);
							String localDstFilePath = localDirPrefix + fd.name;
							// Remote names come from the server, so a name like "../x" would
							// resolve outside the target directory; such files are skipped and the
							// loop carries on.
							if (!isInsideDirectory(localDirPrefix, localDstFilePath)) {
								updateMessage("Skipped file with invalid name: " + fd.name);
								logger.warn("Skipping remote file with invalid name: {}", fd.name);
								continue;
							}
							wrap.downloadFile(remoteSrcFilePath, localDstFilePath);
							updateMessage("Saved file to: " + localDstFilePath);
							logger.debug("File written to: {}", localDstFilePath);
						}
					}
				} catch (Exception e) {
					// Any failure while connecting, listing or downloading ends the whole run; the
					// cause text falls back to "Unknown" when the exception has no cause.
					updateMessage("Download failed! \n\n" + e.getMessage() + "\n\nCause: " + (Objects.nonNull(e.getCause())?e.getCause().getMessage():"Unknown") + "\n\n Check log-file for more information.");
					// Because call() returns normally, the service still ends as succeeded, and
					// callers tell failure apart by a null value.
					fList = null;
					logger.error("Download failed.", e);
				} finally {
					// A failing close is only logged, so it cannot replace the result or the
					// failure message already set.
					try {
						if (Objects.nonNull(wrap))
							wrap.close();
					} catch (Exception e) {
						logger.error("Closing sftp connection failed.", e);
					}
				}
				return fList;
			}
		};
	}

}
