/*
 * Drives the SEI work screen: initialize builds the info-pack tab content and two window-modal
 * dialogs, one for Excel import and one for pool report extraction, both owned by the manager's
 * main stage. Work is stored as an XML file via JAXB, with an SEI_WorkingItem moving between that
 * file and the info-pack presenter, which holds the data being edited. The workFile field carries
 * the current file between the open, save and clear handlers. initialize must run before any
 * handler, because the handlers use the views and stages it creates.
 */
package ch.section11.tr.presentation.sei;

import ch.section11.tr.Validateable;
import ch.section11.tr.model.main.SEI_WorkingItem;
import ch.section11.tr.model.sei.SEIConfiguration;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.presentation.sei.poolextractor.PoolExtractorPresenter;
import ch.section11.tr.presentation.sei.poolextractor.PoolExtractorView;
import ch.section11.tr.presentation.seiexcel.SeiExcelPresenter;
import ch.section11.tr.presentation.seiexcel.SeiExcelView;
import ch.section11.tr.presentation.seiinfopack.SeiInfoPackPresenter;
import ch.section11.tr.presentation.seiinfopack.SeiInfoPackView;

import de.obleria.ideasy.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Tab;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeiPresenter extends AbstractSeiPresenter {
	final static Logger logger = LoggerFactory.getLogger(SeiPresenter.class);
	
	@Inject
	SEIConfiguration	config;
	
	/**
	 * The file the current work belongs to. Null means no file yet, so handleSaveWork falls
	 * through to the Save As dialog; clearing the form resets it to null.
	 */
	private File			workFile							= null;
	

	
	private SeiExcelView		excelView;
	
	private PoolExtractorView	poolView;
	
	@FXML
	private Tab					infoPackTab;
	private SeiInfoPackView		infoPackView;
	private Stage				dialogStage;
	
	private Stage				poolExtractorStage;
	
	public SeiPresenter() {}
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {

			// The progress view's presenter gets the presenter's eventHandler as its close-button
			// listener.
			progressView = new ProgressView();
			((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);
			
			// Created before anything else, because loadWork, saveWork, clearForm and the delivery
			// and validation handlers all reach its presenter.
			infoPackView = new SeiInfoPackView();
			infoPackTab.setContent(infoPackView.getView());
		

		excelView = new SeiExcelView();
		
		
		// Window-modal and owned by the main stage, so showAndWait in handleGenerateFromExcel
		// blocks input to the main window until this dialog closes; the same stage is reused on
		// every call.
		dialogStage = new Stage();
		dialogStage.setTitle("Information Package Creator");
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initOwner(manager.getStage());
		// The Excel presenter is handed the stage that hosts it.
		SeiExcelPresenter seiExcelPresenter = (SeiExcelPresenter) excelView.getPresenter();
		seiExcelPresenter.setDialogStage(dialogStage);
		dialogStage.setScene(new Scene(excelView.getView()));
		
		poolView = new PoolExtractorView();
		
		// Built the same way as the Excel dialog: window-modal, owned by the main stage, and
		// handed to its presenter.
		poolExtractorStage = new Stage();
		poolExtractorStage.setTitle("Pool Report Extractor");
		poolExtractorStage.initModality(Modality.WINDOW_MODAL);
		poolExtractorStage.initOwner(manager.getStage());
		PoolExtractorPresenter poolExtractorPresenter = (PoolExtractorPresenter) poolView.getPresenter();
		poolExtractorPresenter.setDialogStage(poolExtractorStage);
		poolExtractorStage.setScene(new Scene(poolView.getView()));
		
		popover = createPopOver();
		
		fill();
		addListener();
	}
			
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}
	
	private void fill() {
		
	}
	
	private void addListener() {
		
	}
	
	
	/**
	 * this method is called by the FXML from Menu/Open Work
	 */
	@FXML
	private void handleOpenWork() {
		// The dialog starts in the last used folder, which loadWork updates after each successful
		// load.
		File iniDir = Utils.getLastUsedFolderAsFile();
		String iniName = null;
		FileChooser.ExtensionFilter trwi = new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi");
		FileChooser.ExtensionFilter xml = new FileChooser.ExtensionFilter("XML", "*.xml");
		FileChooser.ExtensionFilter all = new FileChooser.ExtensionFilter("All File", "*.*");
		
		initFC("Select CRS Work-File", iniDir, iniName, trwi, xml, all);
		// Null when the user cancels, in which case nothing changes.
		File tmpworkFile = fC.showOpenDialog(manager.getStage());
		if (tmpworkFile != null) {
			// The previous file is kept so that a failed load leaves workFile on the last good
			// file rather than on the unreadable one.
			File previousWorkFile = workFile;
			workFile = tmpworkFile;
			if (!loadWork()) {
				workFile = previousWorkFile;
				manager.showError("Loading failed", "Please check log files for further information",
						"Loading file: " + tmpworkFile.getName() + " failed.", "Not happy");
			}
		}
	}
	
	private boolean loadWork() {
		// Fails early, with a log entry, when no file is set or the file no longer exists.
		if (Objects.isNull(workFile) || !workFile.exists()) {
			logger.error("work file parameter was null or file does not exist");
			return false;
		}
		else {
			logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
			try {
				// A new JAXB context is built for each load. Malformed XML, a different root
				// element or a failed cast all throw, and the catch below turns them into false.
				JAXBContext context = JAXBContext.newInstance(SEI_WorkingItem.class);
				Unmarshaller um = context.createUnmarshaller();
				
				SEI_WorkingItem ro = (SEI_WorkingItem) um.unmarshal(workFile);
				
				// The work item is handed to the info-pack presenter only when the unmarshaller
				// returned an object.
				if (Objects.nonNull(ro)) {
					((SeiInfoPackPresenter) infoPackView.getPresenter()).setWorkItem(ro);
				}
				// Reached only on success, so a failed load never moves the last used folder.
				Utils.setLastUsedFolder(workFile.getParent());
				
				return true;
			} catch (Exception e) {
				logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
				
				return false;
			}
		}
		
	}
	
	/**
	 * this method is called by the FXML from Menu or Ribbon item/Save Work
	 */
	@FXML
	private void handleSaveWork() {
		// Save reuses the current file; without one it behaves exactly like Save As.
		if (Objects.nonNull(workFile)) {
			saveWorkWithGUIMessage();
		}
		else {
			handleSaveAsWork();
		}
	}
	
	/**
	 * this method is called by the FXML from Menu or Ribbon item/Save Work
	 */
	@FXML
	private void handleSaveAsWork() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		FileChooser.ExtensionFilter trwi = new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi");
		FileChooser.ExtensionFilter xml = new FileChooser.ExtensionFilter("XML", "*.xml");
		FileChooser.ExtensionFilter all = new FileChooser.ExtensionFilter("All File", "*.*");
		
		initFC("Save Current Work", iniDir, null, trwi, xml, all);
		// The chosen file replaces workFile directly. On cancel it is null, so nothing is saved
		// and the folder is not remembered.
		workFile = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(workFile)) {
			saveWorkWithGUIMessage();
			// Runs after the save attempt, whether or not it succeeded.
			Utils.setLastUsedFolder(workFile.getParent());
		}
	}
	
	private void saveWorkWithGUIMessage() {
		// saveWork logs the details, so the user only sees success or failure.
		if (saveWork() == true) {
			manager.showLinkNotification("Saving successful: " + workFile.getName(), workFile.getParent(), 1);
		} else {
			manager.showError("Saving failed", "Please check log files for further information",
					"Saving file: " + workFile.getName() + " failed.", "Not happy");
		}
	}
	
	/**
	 * this method is called when saving work with and without GUI
	 * 
	 * @return true if the work was saved
	 */
	private boolean saveWork() {

		boolean saved = false;
		// if we have selected a file to store our work, serialize `workItem` to this file
		if (Objects.nonNull(workFile)) {
			if (Files.exists(workFile.toPath())) {
				try {
					// Builds the backup name by cutting the absolute path at its last dot. For
					// example, C:\work\fund.trwi becomes C:\work\fund.bak, and a path with no dot
					// just gets .bak appended.
					int index = workFile.getAbsolutePath().lastIndexOf(".");
					String name = index > 0 
							? workFile.getAbsolutePath().substring(0, index)
							: workFile.getAbsolutePath();
					// REPLACE_EXISTING overwrites the backup from the previous save. A failed
					// backup is only logged and the save still goes ahead.
					Files.copy(workFile.toPath(), new File(name + ".bak").toPath(),
							StandardCopyOption.REPLACE_EXISTING);
					logger.debug("backup file generated: " + name + ".bak");
				} catch (
						IOException e) {
					logger.error("Cannot generate temporary file.", e);
				}
			}
			
			// before anything, save the FXML segments to relevant workItem fields. 
			SEI_WorkingItem ro = ((SeiInfoPackPresenter) infoPackView.getPresenter()).getWorkItem();
			
			logger.info("Saving work to file: " + workFile.getAbsolutePath());
			try {
				JAXBContext context = JAXBContext.newInstance(SEI_WorkingItem.class);
				Marshaller m = context.createMarshaller();
				// Formatted output writes indented XML.
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				
				m.marshal(ro, workFile);
				
				// Set only after marshal returns without throwing, so any exception leaves the
				// result false.
				saved = true;
			} catch (Exception e) {
				logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
			}
		}
		return saved;
	}
	
	@FXML
	private void handlePoolReportExtractor() {
		
		// Blocks until the pool extractor dialog is closed.
		poolExtractorStage.showAndWait();
	}
	
	@FXML
	private void handleGenerateDeliveryPackage() {
		
		ArrayList<String> errors = new ArrayList<>();
		((SeiInfoPackPresenter) infoPackView.getPresenter()).generateDeliveryPackage(errors);
	}
	
	
	@FXML
	private void handleValidateAllClick() {
		((SeiInfoPackPresenter) infoPackView.getPresenter()).handleValidateAllClicked();
	}
	@Override
	public boolean containsData() {
		// NIY
		return false;
	}
	
	@Override
	public boolean isValid(List<String> errors) {
		// NIY
		return false;
	}
	
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// NIY
	}
	
	
	@FXML
	private void handleClearFormClick() {
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Clear all data?");
		dialog.setContentText("All entered data will be removed.");
		
		Optional<ButtonType> result = dialog.showAndWait();
		// Only OK clears. Both forms are emptied and workFile is forgotten, so the next Save asks
		// for a new file.
		if (result.get() == ButtonType.OK) {
			clearForm();
			workFile = null;
		}
	}
	
	/**
	 * When the button is pushed to start a complete clear out of the form, this method is called.
	 **/
	@Override
	public void clearForm() {
		((SeiExcelPresenter) excelView.getPresenter()).clearForm();
		((SeiInfoPackPresenter) infoPackView.getPresenter()).clearForm();
	}
	
	private void handleGenerateFromExcel() {
		// Blocks until the Excel dialog closes, then reads the path chosen in it; here the path is
		// only logged.
		dialogStage.showAndWait();
		logger.debug("generating from Excel");
		String path = ((SeiExcelPresenter) excelView.getPresenter()).pathToExcel();
		logger.debug("from excel: " + path);
	}
	
	@FXML
	private void handleCreateFromExcelPopOver() {
		handleGenerateFromExcel();
	}
	
	/**
	 * Entry point for callers outside the menu. A null argument returns false without touching
	 * workFile. Unlike handleOpenWork, a failed load keeps the new file as workFile.
	 */
	public boolean loadWork(File workItemFile) {
		boolean retVal = false;
		if (Objects.nonNull(workItemFile)) {
			workFile = workItemFile;
			retVal = loadWork();
		}
		return retVal;
	}
	
	/**
	 * Both getters pass straight through to the info-pack presenter.
	 */
	public String getCurrentFATCAXMLPath(){
		return ((SeiInfoPackPresenter)infoPackView.getPresenter()).getCurrentFATCAXMLPath();
	}

	public String getCurrentGIIN(){
		return ((SeiInfoPackPresenter)infoPackView.getPresenter()).getCurrentGIIN();
	}

}
