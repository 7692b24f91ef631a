/*
 * Runs a dialog in which the user picks an Excel configuration workbook and one of its sheets, a
 * data source workbook and an XML output file, and hands those choices back through getters.
 * Initialization fills the template path from the injected Form8966Configuration and lists that
 * workbook's sheets. Listeners on the three text fields and on the sheet combo all re-run one
 * check, which enables the select button only when all four inputs are present. The close and
 * cancel handlers record okClicked and close the stage given to setDialogStage, so that stage must
 * be set before either of them runs.
 */
package ch.section11.tr.presentation.fatcanilexport;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FatcaNilExportPresenter extends AbstractPresenter
		implements Initializable {

	final static Logger logger = LoggerFactory
			.getLogger(FatcaNilExportPresenter.class);

	@Inject
	Form8966Configuration config;
	@Inject
	FatcaXlsmUtils xlsmUtils;

	@FXML
	private Button selectButton, cancleButton;
	@FXML
	private TextField configExcelTemplateTF;
	@FXML
	private ComboBox<String> configExcelSheetCB;
	@FXML
	private TextField xmlOutFileTF;

	@FXML
	private TextField datasourceTF;

	private Stage dialogStage;
	private boolean okClicked = false;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The button starts disabled, and handleConfigChanges runs only from the listeners
		// attached below, so prefilled values keep it disabled until some input changes.
		selectButton.setDisable(true);

		configExcelTemplateTF.setText(config.getExcelConfigFile());

		configExcelSheetCB.getItems().clear();
		// The sheet names come from the workbook at the configured path, so the combo offers only
		// sheets of that file.
		configExcelSheetCB.getItems().addAll(xlsmUtils
				.getSheetNamesFromExcel(new File(config.getExcelConfigFile())));

		configExcelSheetCB.getSelectionModel()
				.select(config.getExcelConfigSheet());

		// One listener instance is shared by all three text properties, so any of them triggers
		// the same re-check.
		ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<? extends Object> observable,
					Object oldValue, Object newValue) {
				// A null new value or an unchanged value is ignored, so setting a field to its
				// current text does not re-check.
				if (Objects.nonNull(newValue) && !newValue.equals(oldValue))
					handleConfigChanges();
			}
		};

		configExcelTemplateTF.textProperty().addListener(configChangeListener);
		datasourceTF.textProperty().addListener(configChangeListener);
		xmlOutFileTF.textProperty().addListener(configChangeListener);
		// The combo is watched through onAction rather than a text listener, and it re-checks on
		// every action without comparing values.
		configExcelSheetCB.setOnAction(event -> {
			handleConfigChanges();
		});
	}

	private void handleConfigChanges() {
		// All three text fields must pass the inherited isNullOrEmpty check and a sheet must be
		// selected; failing any one of them disables the button.
		if (!isNullOrEmpty(configExcelTemplateTF) && !isNullOrEmpty(datasourceTF)
				&& !isNullOrEmpty(xmlOutFileTF)
				&& !configExcelSheetCB.getSelectionModel().isEmpty())
			selectButton.setDisable(false);
		else
			selectButton.setDisable(true);
	}

	public String getXlsmFileName() {
		return datasourceTF.getText();
	}

	public String getExcelConfigFileName() {
		return configExcelTemplateTF.getText();
	}

	public String getExcelConfigSheet() {
		return configExcelSheetCB.getSelectionModel().getSelectedItem();
	}

	public String getXmlOutFile() {
		return xmlOutFileTF.getText();
	}

	@FXML
	private void handleExcelConfigClick() {
		logger.debug("handleExcelConfigClick");

		// Starts from the last used folder and falls back to the working directory from masterdata
		// when none is recorded.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir))
			iniDir = new File(masterdata.getWorkingDirectory());

		initFC("Select Excel Configuration File", iniDir, null,
				new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File xlsmFile = fC.showOpenDialog(manager.getStage());

		// A cancelled dialog returns null and leaves the field and the sheet list unchanged.
		if (xlsmFile != null) {
			configExcelTemplateTF.setText(xlsmFile.getAbsolutePath());

			// The sheet list is rebuilt from the newly chosen workbook, and the first sheet is
			// preselected, so an earlier selection never carries over.
			configExcelSheetCB.getItems().clear();
			configExcelSheetCB.getItems()
					.addAll(xlsmUtils.getSheetNamesFromExcel(xlsmFile));

			configExcelSheetCB.getSelectionModel().selectFirst();
		}
	}

	@FXML
	private void handleDataSourceClick() {
		logger.debug("handleDataSourceClick");

		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir))
			iniDir = new File(masterdata.getWorkingDirectory());

		initFC("Select Datasource", iniDir, null,
				new FileChooser.ExtensionFilter("XLSM", "*.xlsm", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File xlsmFile = fC.showOpenDialog(manager.getStage());

		if (xlsmFile != null)
			datasourceTF.setText(xlsmFile.getAbsolutePath());
	}

	@FXML
	private void handleOutputFileClick() {
		logger.debug("handleOutputFileClick");

		File iniDir = Utils.getLastUsedFolderAsFile();
		if (Objects.isNull(iniDir))
			iniDir = new File(masterdata.getWorkingDirectory());

		// The suggested file name is today's LocalDate in ISO form followed by .xml.
		initFC("Select XML Output File", iniDir, LocalDate.now() + ".xml",
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		// A save dialog is used so that a file which does not exist yet can be named.
		File xlsmFile = fC.showSaveDialog(manager.getStage());

		if (xlsmFile != null)
			xmlOutFileTF.setText(xlsmFile.getAbsolutePath());
	}

	@Override
	protected void setButtonStyleClassManaged(Button button,
			Validateable refField) {

	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// The caller's handler is attached to both buttons, and setOnAction replaces any earlier
		// action each button had.
		selectButton.setOnAction(eventHandler);
		cancleButton.setOnAction(eventHandler);
	}

	@Override
	public void clearForm() {

	}

	@FXML
	private void handleCloseClick() {
		// okClicked is true only after this handler; isOkClicked reports it once the stage has
		// closed.
		okClicked = true;
		dialogStage.close();
	}

	@FXML
	private void handleCancleClick() {
		// Resets okClicked so that a second opening of the dialog does not report an earlier
		// confirmation.
		okClicked = false;
		dialogStage.close();
	}

	public boolean isOkClicked() {
		return okClicked;
	}

	/**
	 * Must be called before either close handler runs, because both call close on this stage.
	 */
	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

}
