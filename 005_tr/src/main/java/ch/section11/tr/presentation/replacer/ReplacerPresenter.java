/*
 * Lets the user replace characters that the Ireland validator reports as invalid in a CRS message.
 * setData keeps the message, collects the invalid characters and shows each one as a row with an
 * empty replacement. The user types replacements in the second column, and each commit moves
 * editing on to the next row. handleReplaceClick then turns the rows into a map, has a new
 * IrelandValidator apply it to the kept message, and passes the result to the CRS presenter held
 * by the manager.
 */
package ch.section11.tr.presentation.replacer;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.validators.IrelandValidator;
import ch.section11.tr.presentation.AbstractPresenter;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter of the character replacer. Lists the invalid characters of a CRS
 * message and replaces them with the values entered by the user.
 */
public class ReplacerPresenter extends AbstractPresenter implements Initializable
{
	private static final Logger		logger	= LoggerFactory.getLogger(ReplacerPresenter.class);
	@FXML
	private TableView<ReplacerPair>	charTable;
	@FXML
	private TableColumn<ReplacerPair, String>	col_key;
	@FXML
	private TableColumn<ReplacerPair, String>	col_repl;
	@FXML
	private ProgressBar indicator;
	@FXML
	private Label		fileInfo_LB;

	@Inject
	Manager manager;
	
	/**
	 * Message given to setData. handleReplaceClick works on it, so setData has to run before
	 * Replace is clicked.
	 */
	private CRSOECD oecdCRS;

	@Override
	public void initialize(URL url, ResourceBundle resourceBundle)
	{
		initTable();
	}

	/**
	 * Handles the operation "cancel".
	 *
	 * @param event
	 *            the event
	 */
	@FXML
	void btnCancelClicked(ActionEvent event)
	{
		closeStage(event);
	}

	protected void closeStage(ActionEvent event) 
	{
		// The event source has to be a Node shown in a Stage, or one of the casts throws
		// ClassCastException.
		Node  source = (Node)  event.getSource(); 
		Stage stage = (Stage) source.getScene().getWindow();
		stage.close();
	}

	@FXML
    void handleReplaceClick(ActionEvent event) 
    {
		fileInfo_LB.setText("");
		indicator.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
		IrelandValidator validator = new IrelandValidator();
		HashMap<String, String> replacementList = getData();
		// The rows are read only now, so every replacement committed before this click is used.
		// The returned message replaces the one in the CRS presenter, while oecdCRS here still
		// refers to the message given to setData.
		manager.getCRSPresenter().setCrsOECD(validator.replaceChars(oecdCRS, replacementList));
		indicator.setProgress(1.0);
		fileInfo_LB.setText("Done");
    }

	private void initTable()
	{
		charTable.setEditable(true);
		initCols();
	}
	
	private void initCols()
	{
		col_key.setCellValueFactory(new PropertyValueFactory<ReplacerPair, String>("key"));
		col_key.setEditable(true);
		col_key.setCellFactory(TextFieldTableCell.forTableColumn());
		
		col_repl.setCellValueFactory(new PropertyValueFactory<ReplacerPair, String>("replace"));
		col_repl.setEditable(true);
		col_repl.setCellFactory(TextFieldTableCell.forTableColumn());
		// On commit, the new text is stored in the row's pair, and then focus moves down so
		// replacements can be typed row after row.
		col_repl.setOnEditCommit(
			e -> {
					e.getTableView().getItems().get(e.getTablePosition().getRow()).setReplace(e.getNewValue());
					// Deferred with runLater so that focus, selection and the next edit happen
					// after the current commit has finished.
					Platform.runLater(() -> {
						e.getTableView().requestFocus();
						e.getTableView().scrollTo(e.getTablePosition().getRow());
						final int selectedRow = e.getTableView().getSelectionModel().getSelectedIndex();
						e.getTableView().layout();
						// Uses the selected index rather than the edited row. With three rows, a
						// selection of 0 moves to row 1 and starts editing its replacement cell. A
						// selection of 2 is the last row, so it stays selected and no edit starts.
						if(selectedRow < e.getTableView().getItems().size() - 1)
						{
							e.getTableView().getSelectionModel().select(selectedRow + 1);
							e.getTableView().edit(e.getTableView().getSelectionModel().getSelectedIndex(), col_repl);
						}
						else
						{
							// Is last entry -> do not go to next line
							e.getTableView().getSelectionModel().select(selectedRow);
						}
					});
			});
	}

	@Override
	public void clearForm() 
	{}

	@Override
	protected void setButtonStyleClassManaged(Button btn, Validateable validator)
	{}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> handleCloseClicked) 
	{}

	
	public void setData(CRSOECD oecdCRS)
	{
		this.oecdCRS = oecdCRS;
		IrelandValidator validator = new IrelandValidator();
		List<String> invalidChars = new ArrayList<String>();
		// validateCharSet fills invalidChars as an output list, and each entry becomes one row
		// with an empty replacement.
		validator.validateCharSet(oecdCRS, invalidChars, false);
		charTable.setItems(FXCollections.observableArrayList(
				invalidChars.stream()
							.map(c -> new ReplacerPair(c, ""))
							.collect(Collectors.toList())));
	}

	public HashMap<String, String> getData() 
	{
		HashMap<String, String> result = new HashMap<>();
		// Every row becomes an entry, including rows whose replacement is still empty. If two rows
		// share a key, the later row's replacement wins.
		charTable.getItems().stream().forEach(item -> result.put(item.getKey(), item.getReplace()));
		return result;
	}
}
