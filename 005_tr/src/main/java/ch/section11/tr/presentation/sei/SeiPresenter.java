/*
 * Controls the SEI work screen. It builds the information package tab, a window-modal dialog for
 * creating data from Excel and a window-modal pool report extractor, with both dialogs owned by
 * the main stage. Open, Save and Save As move a work item between a file and the info pack
 * presenter through SeiWorkFileStore, and workFile holds the file currently in use. Loading
 * compares the LocalSecretProtector unreadable count before and after reading, and warns when a
 * stored delivery password could not be read. Validation, delivery generation and clearing are
 * passed on to the info pack and Excel presenters.
 */
package ch.section11.tr.presentation.sei;

import ch.section11.tr.Validateable;
import ch.section11.tr.crypto.LocalSecretProtector;
import ch.section11.tr.model.main.SEI_WorkingItem;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.presentation.sei.poolextractor.PoolExtractorPresenter;
import ch.section11.tr.presentation.sei.poolextractor.PoolExtractorView;
import ch.section11.tr.presentation.seiexcel.SeiExcelPresenter;
import ch.section11.tr.presentation.seiexcel.SeiExcelView;
import ch.section11.tr.presentation.seiinfopack.SeiInfoPackPresenter;
import ch.section11.tr.presentation.seiinfopack.SeiInfoPackView;
import ch.section11.tr.presentation.seiinfopack.SeiWorkFileStore;
import ch.section11.tr.util.LegacyLastUsedFolder;

import java.io.File;
import java.net.URL;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeiPresenter extends AbstractSeiPresenter
{
	static final Logger							logger = LoggerFactory.getLogger(SeiPresenter.class);
	/**
	 * File behind the current work; null means there is none, so Save turns into Save As. Opening
	 * a file, a partial load and clearing the form all change it.
	 */
	private File workFile = null;
	
	private SeiExcelView						excelView;
	private PoolExtractorView					poolView;
	@FXML private Tab							infoPackTab;
	private SeiInfoPackView						infoPackView;	
	
	private Stage		dialogStage;
	private Stage		poolExtractorStage;

	public void initialize(URL location, ResourceBundle resources) 
	{
		// The progress view's close button is wired to this presenter's eventHandler.
		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(this.eventHandler);
		
		infoPackView = new SeiInfoPackView();
		infoPackTab.setContent(infoPackView.getView());

		excelView = new SeiExcelView();
		
		// Built once here and reused for every later Excel import, so the same stage and presenter
		// are shown each time.
		dialogStage = new Stage();
        dialogStage.setTitle("Information Package Creator");
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.initOwner(manager.getStage());
        SeiExcelPresenter seiExcelPresenter = (SeiExcelPresenter) excelView.getPresenter();
        seiExcelPresenter.setDialogStage(dialogStage);
        // Generate closes the dialog and imports; Cancel and closing the window only close it.
        seiExcelPresenter.setGenerateButtonListener(e -> {
        	dialogStage.close();
        	((SeiInfoPackPresenter) infoPackView.getPresenter()).importExcel(seiExcelPresenter.pathToExcel(),
        			seiExcelPresenter.generateSEI(), seiExcelPresenter.generateFatca());
        });
        dialogStage.setScene(new Scene(excelView.getView()));

        poolView = new PoolExtractorView();
		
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
	
	private void fill()
	{
		
	}

	private void addListener()
	{
		
	}


	@FXML
	private void handleOpenWork()
	{
		File iniDir = LegacyLastUsedFolder.getAsFile();
		String iniName = null;
		initFC("Select CRS Work-File", iniDir, iniName,
				new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		// showOpenDialog returns null when the user cancels, and loadWork(File) then returns false
		// without changing workFile.
		File f = fC.showOpenDialog(manager.getStage());
		loadWork(f);
	}
	
	private boolean loadWork()
	{
		if(Objects.isNull(workFile) || workFile.exists() == false)
		{
			logger.error("work file parameter was null or file does not exist");
			return false;
		}
		// Snapshot taken before reading, so any rise in the count afterwards comes from reading
		// this file.
		final int unreadableBefore = LocalSecretProtector.unreadableCount();

		SEI_WorkingItem workItem = null;
		try
		{
			// When reading throws, workFile still points to the new file at this point, and
			// loadWork(File) puts the previous file back.
			workItem = SeiWorkFileStore.read(workFile);
		}
		catch(Exception e)
		{
			logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
			manager.showError(	"Loading Failed!",
								"The file " + workFile.getName() + " could not be read. Check the application log for details.",
								"Loading file: " + workFile.getName() + " failed",
								"OK");
			return false;
		}

		try
		{
			// A null item from read leaves the current work item as it is but still counts as a
			// successful load.
			if(Objects.nonNull(workItem))
			{
				((SeiInfoPackPresenter) infoPackView.getPresenter()).setWorkItem(workItem);
			}
			LegacyLastUsedFolder.set(workFile.getParent());
		}
		catch(Exception e)
		{
			logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
			manager.showError("Loading Failed!",
							  "The file " + workFile.getName() + " could only be loaded in part. Check the data; \"Save\" asks for a file name.",
							  "Loading file: " + workFile.getName() + " failed",
							  "OK");
			// Cleared so that the next Save asks for a file name. Because workFile no longer
			// equals the requested file, loadWork(File) does not restore the previous file either.
			workFile = null;
			return false;
		}

		// A stored delivery password that cannot be read on this computer or by
		// this user leaves the password field empty. Tell the user, instead of
		// letting the next delivery silently get a newly generated password.
		final String notice = unreadablePasswordNotice(unreadableBefore, LocalSecretProtector.unreadableCount());
		if(Objects.nonNull(notice))
		{
			manager.showWarning("Delivery password not readable", notice,
								"Loading file: " + workFile.getName(), "OK");
		}
		return true;
	}

	/**
	 * Returns the user-facing notice to show when a work file carried a
	 * delivery password that could not be read, or {@code null} when the
	 * unreadable count did not grow ({@code after} does not exceed
	 * {@code before}).
	 */
	static String unreadablePasswordNotice(int unreadableBefore, int unreadableAfter)
	{
		// Example: a count of 2 before and 3 after returns the notice, while 2 before and 2 after
		// returns null.
		if(unreadableAfter <= unreadableBefore)
			return null;
		return "The delivery password stored in this work item cannot be read on this computer"
				+ " or by this Windows user (it was saved by another user or computer, or the"
				+ " local key has been replaced). The password field is empty.\n\n"
				+ "Enter the password again before you generate a delivery package - otherwise"
				+ " a new password is generated for the next delivery.";
	}
		
	@FXML
	private void handleSaveWork()
	{
		if(Objects.nonNull(workFile))
		{
			saveWorkWithGUIMessage();
		}
		else
		{
			handleSaveAsWork();
		}
	}

	@FXML
	private void handleSaveAsWork()
	{
		File iniDir = LegacyLastUsedFolder.getAsFile();
		
		initFC("Save Current Work", iniDir, null,
				new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File f = fC.showSaveDialog(manager.getStage());
		if(Objects.nonNull(f))
		{
			// Set before saving so that saveWork writes to it. It stays the current file, and its
			// folder is remembered, even if writing fails.
			workFile = f;
			saveWorkWithGUIMessage();
			LegacyLastUsedFolder.set(workFile.getParent());
		}

	}

	
	private void saveWorkWithGUIMessage()
	{
		if(this.saveWork())
		{
			manager.showLinkNotification(
					"Saving successful: " + workFile.getName(),
					workFile.getParent(),
					1);
		}
		else
		{
			manager.showError("Saving failed", "Please check log files for further information", "Saving file: " + workFile.getName() + " failed.", "Not happy");
		}
	}
	
	/**
	 * Returns false when no file is set or when the write throws. The exception is only logged
	 * here, and the caller shows the message.
	 */
	private boolean saveWork()
	{
		boolean saved = false;
		if(Objects.nonNull(workFile))
		{
			SEI_WorkingItem workItem = ((SeiInfoPackPresenter) infoPackView.getPresenter()).getWorkItem();

			try
			{
				SeiWorkFileStore.write(workFile, workItem);
				saved = true;
			}
			catch(Exception e)
			{
				logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
			}
		}
		return saved;
	}

	@FXML
	private void handlePoolReportExtractor()
	{
		// Blocks until the modal extractor window is closed.
		poolExtractorStage.showAndWait();
	}
	
	@FXML
	private void handleGenerateDeliveryPackage()
	{
		ArrayList<String> errors = new ArrayList<>();
		((SeiInfoPackPresenter) infoPackView.getPresenter()).generateDeliveryPackage(errors);
	}
	
	@FXML
	private void handleValidateAllClick()
	{
		((SeiInfoPackPresenter) infoPackView.getPresenter()).handleValidateAllClicked();
	}
	
	@Override
	public boolean containsData()
	{
		return false;
	}

	@Override
	public boolean isValid(List<String> errors)
	{
		return false;
	}

	@Override
	protected void setButtonStyleClassManaged(Button btn, Validateable validator)
	{}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> handleCloseClicked)
	{}

	@FXML
	private void handleClearFormClick()
	{
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Clear all data?");
		dialog.setContentText("All entered data will be removed.");
		
		Optional<ButtonType> result = dialog.showAndWait();
		// Clears only on an OK answer. workFile is dropped as well, so the next Save asks for a
		// file name.
		result.filter(b  -> b == ButtonType.OK).ifPresent(e -> {
			clearForm();
			workFile = null;
		});
	}

	/**
	 * Clears the Excel dialog and the info pack but leaves workFile as it is; handleClearFormClick
	 * resets that separately.
	 */
	@Override
	public void clearForm()
	{
		((SeiExcelPresenter) excelView.getPresenter()).clearForm();
		((SeiInfoPackPresenter) infoPackView.getPresenter()).clearForm();
	}
	
	private void handleGenerateFromExcel()
	{
		// showAndWait blocks until the dialog is closed by Generate, Cancel or the window itself.
		dialogStage.showAndWait();
	}

	@FXML
	private void handleCreateFromExcelPopOver()
	{
		handleGenerateFromExcel();
	}
	
	public boolean loadWork(File workItemFile)
	{
		boolean retVal = false;
		if(Objects.nonNull(workItemFile))
		{
			// Keeps the current file so that a failed read does not lose it. Example: with file A
			// open and file B failing to read, workFile is A again. If B loads only in part,
			// workFile ends up null.
			File previous = workFile;
			workFile = workItemFile;
			retVal = loadWork();
			if(!retVal && workFile == workItemFile)
			{
				workFile = previous;
			}
		}
		return retVal;
	}

	public String getCurrentFATCAXMLPath()
	{
		return ((SeiInfoPackPresenter) infoPackView.getPresenter()).getCurrentFATCAXMLPath();
	}

	public String getCurrentGIIN()
	{
		return ((SeiInfoPackPresenter) infoPackView.getPresenter()).getCurrentGIIN();
	}
}
