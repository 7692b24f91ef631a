/*
 * Runs a JavaFX background job that uploads one local file, or every ".zip" file in a local
 * folder, to a remote SFTP directory and then writes an upload report through IdesPdfUtils.
 * Callers set the connection, path and report-path properties, then start the service; the task
 * reads them only when it runs. For each upload it builds an UploadFileInfo, filling zip content
 * and sender metadata from FileZipper on success or an error message on failure, and passes the
 * collected array to the report writer. The result is TRUE only when the path was readable and
 * every upload worked; the connection is closed in a finally block.
 */
package ch.section11.tr.sftp;

import ch.section11.pdf.IdesPdfUtils;
import ch.section11.tr.ides.UploadFileInfo;
import ch.section11.tr.zip.FileZipper;

import java.io.File;
import java.io.FilenameFilter;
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

public class FileUploadService extends Service<Boolean> {
	
	private static final Logger logger = LoggerFactory.getLogger(FileUploadService.class);
	
	/**
	 * Shared by all runs of the service and used once per run, after the uploads, to write the
	 * report.
	 */
	private final IdesPdfUtils pdfUtils = new IdesPdfUtils();
	
    private BooleanProperty proxyRequired = new SimpleBooleanProperty(false);

    private StringProperty user = new SimpleStringProperty("");

    private StringProperty password = new SimpleStringProperty("");

    private StringProperty serverAddress = new SimpleStringProperty("");

    private StringProperty proxyHost = new SimpleStringProperty("");
    
    private StringProperty remoteDir = new SimpleStringProperty("");
    
    private StringProperty localFileOrDir = new SimpleStringProperty("");
    
    private IntegerProperty proxyPort = new SimpleIntegerProperty(0);

    private IntegerProperty serverPort = new SimpleIntegerProperty(0);
    
    /**
     * Created without an initial value, unlike the other strings; getValueSafe still hands the
     * report writer an empty string when it is unset.
     */
    private StringProperty pathToProtocol = new SimpleStringProperty();
    
    private BooleanProperty authRequired = new SimpleBooleanProperty(false);
    

	private StringProperty proxyUser = new SimpleStringProperty("");
	
	private StringProperty proxyPassword = new SimpleStringProperty("");
    
    private IntegerProperty timeout = new SimpleIntegerProperty(2000);
    
    private IntegerProperty readTimeout = new SimpleIntegerProperty(SFtpWrapper.DEFAULT_READ_TIMEOUT_MS);
    
    public int getReadTimeout() {
    	return readTimeout.get();
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout.set(readTimeout);
	}

	/**
	 * Reads file names and sender metadata out of each uploaded archive; it is only called after a
	 * successful upload.
	 */
	private FileZipper fileZipper = new FileZipper();
    
    public final void setAuthRequired(boolean isAuthRequired) {
        authRequired.set(isAuthRequired);
    }
    

    public final void setProxyUser(String newUser) {
    	proxyUser.set(newUser);
    }

    public final void setProxyPassword(String newPW) {
    	proxyPassword.set(newPW);
    }

    
    public final void setPathToProtocol(String path) {
        pathToProtocol.set(path);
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

    public final void setProxyHost(String proxyHost) {
        this.proxyHost.set(proxyHost);
    }

    public final void setProxyPort(int proxyPort) {
        this.proxyPort.set(proxyPort);
    }

	public final void setLocalFileOrDirectory(String localDir) {
		this.localFileOrDir.set(localDir);
	}
	
	

	@Override
	protected Task<Boolean> createTask() {
		return new Task<Boolean>() {
			@Override
			protected Boolean call() throws Exception {
				// Starts as TRUE and is switched to FALSE by any failed upload, an unreadable path
				// or an exception; a report that cannot be written leaves it unchanged.
				Boolean retVal = Boolean.TRUE;
				updateMessage("Connecting to server " + serverAddress.getValueSafe());
				SFtpWrapper wrap = null;
				try {
					if (proxyRequired.get()) 
						wrap = new SFtpWrapper(user.getValueSafe(), password.getValueSafe(), serverAddress.getValueSafe(), 
						                       serverPort.intValue(), true, proxyHost.getValueSafe(), proxyPort.intValue(),
						                       timeout.intValue(), readTimeout.intValue(), 
						                       authRequired.get(), proxyUser.getValueSafe(), proxyPassword.getValueSafe());
					else 
						wrap = new SFtpWrapper(user.getValueSafe(), password.getValueSafe(), serverAddress.getValueSafe(), 
						                       serverPort.intValue(), false, null, 0, 
						                       timeout.intValue(), readTimeout.intValue(), false, null, null);
					// The same property can name a single file or a folder; which case applies is
					// decided below by isFile().
					File localFile = new File(localFileOrDir.getValueSafe());
					// Stays empty when the path is missing or unreadable, so a report is still
					// written, listing no files.
					UploadFileInfo[] fileInfos = new UploadFileInfo[0];
					if (localFile.exists() && localFile.canRead()) {
						boolean isFile = localFile.isFile();
						updateMessage("Uploading " + (isFile?"file: ":"content of folder: ") + localFileOrDir.getValueSafe());
						String[] fileList = null;
						// A single file is uploaded under its given path whatever its extension,
						// while a folder contributes only its ".zip" files.
						if (isFile) {
							fileList = new String[] { localFileOrDir.getValueSafe() };
						} else {
							fileList = localFile.list(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String name) {
									if (Objects.nonNull(name)) {
										// Case is ignored, so "A.ZIP" and "a.zip" are both picked
										// up; subfolders are not searched.
										return name.toLowerCase().endsWith(".zip");
									}									
									return false;
								}
							});
						}
						fileInfos = new UploadFileInfo[fileList.length];
						int cnt = 0;
						for (String uploadFilePath : fileList) {
						    updateMessage("Uploading file: " + uploadFilePath);
							logger.debug("Uploading file: {}", uploadFilePath);
							UploadFileInfo fileInfo = new UploadFileInfo();
							// Folder listings return bare names, so they are joined to the
							// folder's absolute path; in the single-file case the entry is already
							// the full path.
							String fileName = isFile?uploadFilePath:(localFile.getAbsolutePath() + File.separator + uploadFilePath);
							fileInfo.setName( fileName );
							// Each file has its own try so that one failed upload is recorded in
							// its UploadFileInfo and the remaining files are still sent.
							try {
								wrap.uploadFile(fileName, remoteDir.getValueSafe());
								fileInfo.setFailed(false);
								// The archive is read only after the upload call returns; if
								// reading it throws, the file is marked as failed even though the
								// upload itself went through.
								fileInfo.setContent(fileZipper.getFileNamesFromZip(fileName));
								fileInfo.setSenderFileID(fileZipper.getSenderMetadataFromZip(fileName));
							} catch(Exception e) {
								logger.error("Upload failed: {}", fileInfo, e);
								fileInfo.setFailed(true);
								fileInfo.setErrorMessage(e.getLocalizedMessage());
								retVal = Boolean.FALSE;
							}
							// Every file gets an entry, failed or not, so the array length always
							// matches the number of files listed.
							fileInfos[cnt++] = fileInfo;
							logger.debug("Upload done.");
							updateMessage("Uploads done.");
					    }
					}  else {
						updateMessage("Upload failed: \n\nFile/Folder: " + localFileOrDir.getValueSafe() + " does not exists or can not be read.");
						retVal = Boolean.FALSE;
					}
					boolean protocolWritten = pdfUtils.generateUploadInformation(pathToProtocol.getValueSafe(), 
							                                                     "sftp://" + serverAddress.getValueSafe() + ":" + Integer.toString(serverPort.get()) + remoteDir.getValueSafe(), 
							                                                     user.getValueSafe(), fileInfos);
					// A report that cannot be written only changes the message; the run can still
					// return TRUE.
					if (!protocolWritten) {
						updateMessage("Uploads done, but the upload protocol could not be written: " + pathToProtocol.getValueSafe() + "\n\nCheck log files for detailed error message");
					}
				} catch (Exception e) {
					// Reached for failures outside the per-file loop, such as connecting or
					// writing the report; no report is written on this path.
					updateMessage("Upload failed: \n\n" + e.getMessage() + "\n\nCause: " + (Objects.nonNull(e.getCause())?e.getCause().getMessage():"Unknown") + "\n\nCheck log files for detailed error message");
					retVal = Boolean.FALSE;
					logger.error("Upload failed.", e);
				} finally {
					try {
						// wrap stays null when the constructor throws, so there is nothing to
						// close in that case.
						if (Objects.nonNull(wrap)) {
						    wrap.close();
						}
					} catch (Exception e) {
						logger.error("Closing sftp connection failed.", e);
					}
				}
				return retVal;
			}
		};
	}

	public int getTimeout() {
    	return timeout.get();
    }
    
    public void setTimeout(int timeout) {
    	this.timeout.set(timeout);
    }

	

}
