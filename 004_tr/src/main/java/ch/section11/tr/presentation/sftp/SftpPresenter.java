/*
 * Controller for an SFTP form with server, credential, directory and proxy fields. The download
 * handler reads the form, opens an SFtpWrapper, lists the remote download directory and copies
 * each regular file into the local directory, after checking that the canonical target path stays
 * inside it. The wrapper is closed in a finally block, and IOExceptions are logged rather than
 * rethrown. initialize does nothing.
 */
package ch.section11.tr.presentation.sftp;

import ch.section11.tr.sftp.SFtpWrapper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SftpPresenter implements Initializable {
	static final Logger logger = LoggerFactory.getLogger(SftpPresenter.class);

	@FXML
	private TextField sftpServerTF;

	@FXML
	private TextField sftpUserTF;

	@FXML
	private PasswordField sftpPasswordTF;

	@FXML
	private TextField sftpPortTF;

	@FXML
	private TextField sftpLocalDirTF;

	@FXML
	private TextField sftpDownloadDirTF;

	@FXML
	private TextField sftpUploadDirTF;

	@FXML
	private TextField payloadPathTF;

	@FXML
	private CheckBox proxyRequiresAuthCB;

	@FXML
	private TextField proxyServerTF;

	@FXML
	private TextField proxyUserTF;

	@FXML
	private PasswordField proxyPasswordTF;

	@FXML
	private TextField proxyPortTF;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	@FXML
	private void handleSFTPUploadClick() {
		String remoteDstDir = sftpUploadDirTF.getText();
	}

	@FXML
	private void handleSFTPDownloadClick() {
		SFtpWrapper wrap = null;
		String serverAddress = sftpServerTF.getText();
		String userId = sftpUserTF.getText();
		String password = sftpPasswordTF.getText();
		String localDirectory = sftpLocalDirTF.getText();
		String downloadDir = sftpDownloadDirTF.getText();
		// An empty or non-numeric port (or proxy port, when a proxy server is entered) throws
		// NumberFormatException before any connection starts, and the IOException handler below
		// does not catch it.
		int port = Integer.parseInt(sftpPortTF.getText());
		// A proxy is used only when the proxy server field holds non-blank text; otherwise the
		// proxy port field is never parsed and 0 is passed.
		boolean useProxy = !proxyServerTF.getText().trim().isEmpty();
		int proxyPort = useProxy ? Integer.parseInt(proxyPortTF.getText()) : 0;

		try {
			wrap = new SFtpWrapper(userId, password, serverAddress, port, useProxy, proxyServerTF.getText(), proxyPort, 2000,
					proxyRequiresAuthCB.isSelected(), proxyUserTF.getText(), proxyPasswordTF.getText());
			// The inner try starts only after the constructor succeeds, so the finally block never
			// sees a null wrapper; a failing constructor goes straight to the outer catch.
			try {

			List<SFtpWrapper.FileData> fList = wrap.getFileDataList(downloadDir);
			for (SFtpWrapper.FileData fd : fList) {
				// Directory and other non-file entries are skipped.
				if (fd.isFile) {
					// Remote paths are always joined with "/", local paths with the platform
					// separator.
					String remoteSrcFilePath = downloadDir + "/" + fd.name;
					logger.debug("Downloading file: " + remoteSrcFilePath);
					String localDstFilePath = localDirectory + File.separator + fd.name;
					// Example: local directory /data with entry name ../x resolves to /x, which is
					// outside /data, so that file is skipped and the loop continues.
					if (!isInsideDirectory(localDirectory, localDstFilePath)) {
						logger.warn("Skipping file outside of local directory: " + fd.name);
						continue;
					}

					wrap.downloadFile(remoteSrcFilePath, localDstFilePath);

					logger.debug("File written to: " + localDstFilePath);
				}
			}

			} finally {
				wrap.close();
			}
		} catch (IOException e) {
			logger.error("Error downloading files from: " + serverAddress + ", Port: " + port + " for user: " + userId,
					e);
		}
	}

	/**
	 * Both paths are made canonical, which resolves .. and symbolic links, and are then compared
	 * by whole name elements, so /data2/f does not count as inside /data; the directory itself is
	 * rejected too. An IOException from here reaches the handler's catch after the wrapper is
	 * closed, ending the remaining downloads.
	 */
	private static boolean isInsideDirectory(String baseDir, String filePath) throws IOException {
		Path base = new File(baseDir + File.separator).getCanonicalFile().toPath();
		Path target = new File(filePath).getCanonicalFile().toPath();
		return target.startsWith(base) && !target.equals(base);
	}

}
