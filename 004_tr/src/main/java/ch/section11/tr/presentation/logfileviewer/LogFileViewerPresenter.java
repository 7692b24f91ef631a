/*
 * Lets the user open a text file and shows it one line per list row. showFileLines hands the
 * field's path to a TextFileReader, which returns one LogData per line, and replaces the list's
 * items with them. LogDataCell renders each row. setDialogStage must be called before
 * handleCloseClick, which empties the list, records okClicked and closes that stage.
 */
package ch.section11.tr.presentation.logfileviewer;

import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.LogFiles;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFileViewerPresenter
		extends AbstractPresenter
		implements Initializable {
	
	static final Logger logger = LoggerFactory.getLogger(LogFileViewerPresenter.class);
	
	@FXML
    private TextField logFilePath_TF;
	@FXML
	private ListView<LogData> linesTextArea;
    private Stage dialogStage;
    /**
     * Starts false and only handleCloseClick sets it, so isOkClicked reports true after any close
     * through that handler.
     */
    private boolean okClicked = false;
    private TextFileReader reader = new TextFileReader();
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Prefills the path with the program's log file (LogFiles). The user can edit it before
		// loading.
		logFilePath_TF.setText(LogFiles.currentLogFile().getPath());
		linesTextArea.setCellFactory(listView -> {
			return new LogDataCell() {
				
			};
		});
	}

	@Override
	protected void setButtonStyleClassManaged(Button button,
			Validateable validator) {
		
	}

	@FXML
	public void handleCloseClick() {
		linesTextArea.getItems().clear();
		okClicked=true;
		dialogStage.close();
	}

	@Override
	public void setCloseButtonListener(
			EventHandler<ActionEvent> eventHandler) {
		
	}

	@Override
	public void clearForm() {
		
	}
	
	@FXML
	public void showFileLines() throws InterruptedException, ExecutionException{
		// The reader returns an empty list when the file cannot be opened, so a bad path clears
		// the list instead of keeping the old lines.
		List<LogData> lines = reader.read(new File(logFilePath_TF.getText()));
		linesTextArea.getItems().clear();
		linesTextArea.getItems().addAll(lines);
	}

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }
    
    public boolean isOkClicked() {
        return okClicked;
    }

}
