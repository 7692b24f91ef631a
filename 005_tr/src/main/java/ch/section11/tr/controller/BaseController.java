/*
 * Gives each dialog presenter one file chooser and one directory chooser. initFC or initDC sets
 * them up again before every use, and closeStage closes the dialog from a button's action event.
 */
package ch.section11.tr.controller;

import java.io.File;
import java.util.Objects;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Base of the dialog presenters: shared file and directory choosers and closing of the dialog.
 */
public abstract class BaseController {

	/**
	 * Both choosers live as long as the presenter, so any setting that initFC or initDC does not
	 * reset carries over from the previous use.
	 */
	protected FileChooser fC = new FileChooser();
	protected DirectoryChooser dC = new DirectoryChooser();

	/**
	 * Sets the title and start directory of the directory chooser; the user's home folder when
	 * iniDir is null or no existing directory.
	 */
	protected void initDC(final String title, final File iniDir) {
		dC.setTitle(title);
		// A path that no longer exists, or that names a file, falls back to the home folder.
		if (Objects.nonNull(iniDir) && iniDir.exists() && iniDir.isDirectory()) {
			dC.setInitialDirectory(iniDir);
		} else {
			dC.setInitialDirectory(new File(System.getProperty("user.home")));
		}
	}

	/**
	 * Sets title, extension filters, start directory (if it exists) and proposed name of the file
	 * chooser.
	 */
	protected void initFC(final String title, final File iniDir, final String iniName,
			final FileChooser.ExtensionFilter... filters) {
		fC.setTitle(title);
		// Cleared first so filters do not pile up across calls; when no filters are given, the
		// chooser has none.
		fC.getExtensionFilters().clear();
		fC.getExtensionFilters().addAll(filters);
		// Unlike initDC there is no fallback here: an invalid iniDir leaves the previous start
		// directory in place.
		if (Objects.nonNull(iniDir) && iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}
		if (Objects.nonNull(iniName) && !iniName.isEmpty()) {
			fC.setInitialFileName(iniName);
		} else {
			// Reset to empty so that an earlier proposed name is not offered again.
			fC.setInitialFileName("");
		}
	}

	/**
	 * Closes the window that holds the node the event came from.
	 */
	protected void closeStage(ActionEvent event) {
		// Expects the event source to be a node shown in a Stage; any other source fails the
		// casts.
		Node source = (Node) event.getSource();
		Stage stage = (Stage) source.getScene().getWindow();
		stage.close();
	}
}
