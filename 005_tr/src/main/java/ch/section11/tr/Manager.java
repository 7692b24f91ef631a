/*
 * Acts as the hub of the JavaFX client. It holds the main stage, creates each module's view on
 * first request and hands out its root node or presenter, and builds alerts, dialogs and
 * ControlsFX notifications on demand. setScene_Main installs the main scene, loads the license,
 * starts the background update check and creates the three non-modal error viewer stages that the
 * validation methods fill later. Each viewer records which section owns its contents, so
 * reportReplaced and the close methods clear only windows that belong to a section whose data was
 * replaced. The owner overloads hand their owner to the plain overloads through pendingListOwner,
 * and the plain overload consumes it once.
 */
package ch.section11.tr;

import ch.section11.sei.SEIError;
import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.dashboard.DashboardView;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.crs.xlsexporter.XLSExporterPresenter;
import ch.section11.tr.crs.xlsexporter.XLSExporterView;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crypto.LocalSecretProtector;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.util.LicenseKeyInfo;
import ch.section11.tr.util.LicenseModuleType;
import ch.section11.tr.model.masterdata.UpdateInfo;
import ch.section11.tr.presentation.ExportPrecheck;
import ch.section11.tr.presentation.LongTextDialogs;
import ch.section11.tr.presentation.UpdateService;
import ch.section11.tr.presentation.albania.AlbaniaView;
import ch.section11.tr.presentation.cn.CncrsPresenter;
import ch.section11.tr.presentation.cn.CncrsView;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.presentation.crs.CrsPresenter;
import ch.section11.tr.presentation.crs.CrsView;
import ch.section11.tr.presentation.cw.cwcrs.CwCrsPresenter;
import ch.section11.tr.presentation.cw.cwcrs.CwCrsView;
import ch.section11.tr.presentation.datascience.DataScienceView;
import ch.section11.tr.presentation.error.ErrorPresenter;
import ch.section11.tr.presentation.error.ErrorView;
import ch.section11.tr.presentation.error2.Error2Presenter;
import ch.section11.tr.presentation.error2.Error2View;
import ch.section11.tr.presentation.form8966.Form8966Presenter;
import ch.section11.tr.presentation.form8966.Form8966View;
import ch.section11.tr.presentation.hkcrs.HkcrsPresenter;
import ch.section11.tr.presentation.hkcrs.HkcrsView;
import ch.section11.tr.presentation.ides.IdesPresenter;
import ch.section11.tr.presentation.ides.IdesView;
import ch.section11.tr.presentation.masterdata.MasterdataPresenter;
import ch.section11.tr.presentation.masterdata.MasterdataView;
import ch.section11.tr.presentation.mocrs.MoCrsPresenter;
import ch.section11.tr.presentation.mocrs.MoCrsView;
import ch.section11.tr.presentation.replacer.ReplacerPresenter;
import ch.section11.tr.presentation.replacer.ReplacerView;
import ch.section11.tr.presentation.sei.SeiPresenter;
import ch.section11.tr.presentation.sei.SeiView;
import ch.section11.tr.presentation.sei.persupdater.PersUpdaterPresenter;
import ch.section11.tr.presentation.sei.persupdater.PersUpdaterView;
import ch.section11.tr.presentation.seierror.SeiErrorPresenter;
import ch.section11.tr.presentation.seierror.SeiErrorView;
import ch.section11.tr.presentation.splash.SplashView;
import ch.section11.tr.presentation.suite.SuitePresenter;
import ch.section11.tr.presentation.suite.SuiteView;
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.controlsfx.control.Notifications;
import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Manager {

	static final Logger logger = LoggerFactory.getLogger(Manager.class);

	/**
	 * Inline JavaFX CSS fragments: the first two colour a button's background to mark content or
	 * an error, and BUTTON_DEFAULT resets it to white.
	 */
	public static final String BUTTON_WITH_CONTENT = "-fx-background-color: #004080";
	public static final String BUTTON_WITH_ERROR = "-fx-background-color: red";
	public static final String BUTTON_DEFAULT = "-fx-background-color: white;";

	public static final String TEXTFIELD_DEFAULT = "-fx-background-color: #FEFEFE";
	public static final String TEXTFIELD_ERROR = "-fx-background-color: #DB5427";

	/**
	 * Read from the message bundle once, when the class is loaded.
	 */
	public static final String VERSION = Messages.getString("Manager.VERSION");
	public static final String BUILD = Messages.getString("Manager.BUILD");
	public static final String COPYRIGHT = Messages.getString("Manager.COPYRIGHT");

	/** Version compared against published TRSuite updates. */
	public static final int THIS_VERSION = Integer.parseInt(Messages.getString("Manager.INT_VERSION"));
	/**
	 * THIS_VERSION and THIS_PATCH_VERSION are parsed with Integer.parseInt during class
	 * initialization, so a non-numeric bundle entry throws NumberFormatException and the class
	 * cannot load. notifyIfUpdateAvailable compares a fetched update against the pair.
	 */
	public static final int THIS_PATCH_VERSION = Integer.parseInt(Messages.getString("Manager.INT_PATCH_VERSION"));


	/**
	 * Return codes of the three-button showConfirmation. Closing the dialog without choosing a
	 * button also yields CANCEL.
	 */
	public static final int SAVE = 0;
	public static final int DISCARD = 1;
	public static final int CANCEL = 2;

	/**
	 * Main window. setStage must be called before setScene_Splash or setScene_Main, because both
	 * dereference it.
	 */
	private Stage stage;
	/**
	 * Built on the first showAlbaniaDialog call. Until then it is null, so showALNotification and
	 * showLinkNotificationForAL pass a null owner.
	 */
	private Stage dialogStage;
	/**
	 * One stage serves both the CRS and the FATCA XLS export. Only its title and the presenter's
	 * CRS flag change between uses.
	 */
	private Stage crsDialogStage;
	private Stage fatcaDialogStage;
	private Stage ieDialogStage;

	/**
	 * Replacer view and presenter, created together with ieDialogStage on the first
	 * showIEReplacerDialog call and reused afterwards.
	 */
	private ReplacerView view;
	private ReplacerPresenter presenter;

	/**
	 * Created on the first showSEIPersonReplacerDialog call, so getPersUpdaterPresenter returns
	 * null before that.
	 */
	private PersUpdaterPresenter persUpdaterPresenter;
	private PersUpdaterView persUpdaterView;
	private Stage seiPersDialogStage;

	private Form8966View form8966;
	private IdesView ides;

	/**
	 * Module views, each created by its getter on first request and then kept. State held in a
	 * presenter therefore survives switching between modules.
	 */
	private CrsView crsParent;
	private SeiView sei;
	private DashboardView carf;
	private HkcrsView hk;
	private CncrsView cn;
	private CwCrsView cw;
	private MoCrsView mo;
	private MasterdataView masterdataView;
	private DataScienceView dataScienceView;
	private SuiteView suite;
	/**
	 * Created eagerly and shared by the CRS and the FATCA export, since the export dialog reuses
	 * its single presenter.
	 */
	private XLSExporterView xlsExporterView = new XLSExporterView();

	/**
	 * Set by loadLicense, which setScene_Main calls, or replaced directly through setLicense.
	 */
	private LicenseKeyInfo license;

	/**
	 * Viewer stages are created in setScene_Main and stay null until then. The show methods check
	 * for null and skip displaying a window instead of failing.
	 */
	private Stage errorViewerStage;
	private Stage error2ViewerStage;
	/**
	 * Title of the section whose clickable findings fill the structured viewer. closeFindings
	 * closes that viewer only for an exact match.
	 */
	private String findingsTitle;
	/**
	 * True while the structured viewer holds the errors passed to showCarfErrors. closeCarfErrors
	 * acts only when it is set.
	 */
	private boolean carfErrorsShown;
	/**
	 * Section owning each text list, or null when a list was shown without an owner.
	 * closeTextLists compares against these three fields.
	 */
	private String error2ListOwner;
	private String errorListOwner;
	private String seiListOwner;
	private Stage seiErrorViewerStage;
	/**
	 * Views are built when the manager is constructed, so their presenters exist even before
	 * setScene_Main creates the stages around them.
	 */
	private ErrorView errorView = new ErrorView();
	private Error2View error2View = new Error2View();
	private SeiErrorView seiErrorView = new SeiErrorView();
	/**
	 * Icons are loaded at construction through icon(), relative to this class's package.
	 */
	private ImageView pdfImageV = new ImageView(icon("document-pdf.png"));
	private ImageView folderImagV = new ImageView(icon("folder.png"));
	private ImageView xmlImagV = new ImageView(icon("document-xml.png"));
	private ImageView excelImagV = new ImageView(icon("document-xsl.png"));

	/**
	 * Index constants into imageList. The order of imageList must match them, and callers must
	 * pass a value from 0 to 3.
	 */
	public static final int pdfImage = 0;
	public static final int folderImage = 1;
	public static final int xmlImage = 2;
	public static final int excelImage = 3;

	private ImageView[] imageList = {pdfImageV, folderImagV, xmlImagV, excelImagV};

	/**
	 * Loads a resource image. Try-with-resources closes the stream, and an IOException from
	 * closing is rethrown unchecked, so field initializers can call this method.
	 */
	private Image icon (String name) {
		try (InputStream in = getClass().getResourceAsStream(name)) {
			return new Image(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads the stored encrypted license key string and wraps it. Any license installed earlier
	 * through setLicense is replaced.
	 */
	public void loadLicense() {
		// Load from Preferences
		logger.debug("loading license from preferences");
		String lic = Utils.getEncryptedLicenseKeyFromPreferences();
		this.license = new LicenseKeyInfo(lic);
	}

	public LicenseKeyInfo getLicense() {
		return license;
	}

	public void setLicense(LicenseKeyInfo license) {
		this.license = license;
	}

	public Stage getStage() {
		return stage;
	}

	public void setStage(Stage stage) {
		this.stage = stage;
	}

	/**
	 * Creates four views up front, replacing any instances the lazy getters built earlier.
	 */
	public void initSecenes() {
		ides = new IdesView();
		form8966 = new Form8966View();
		crsParent = new CrsView();
		carf = new DashboardView();
	}

	/**
	 * Needs form8966 to exist, through initSecenes or getFATCA8966Parent, or it throws
	 * NullPointerException. global.css is added before form8966.css, so the form's rules override
	 * global rules of equal specificity.
	 */
	public void reasignCSS() {
		form8966.getStylesheets().clear();
		form8966.getStylesheets().add(getClass().getResource("css/global.css").toExternalForm());
		form8966.getStylesheets().add(getClass().getResource("css/form8966.css").toExternalForm());
	}

	/**
	 * The splash window is fixed in size. setScene_Main makes the stage resizable again.
	 */
	public void setScene_Splash() {
		SplashView appView = new SplashView();
		Image loginicon = new Image(getClass().getResource("presentation/icons/32/trsuite.png").toString());
		Scene scene = new Scene(appView.getView());
		this.stage.getIcons().setAll(loginicon);
		this.stage.setTitle(Messages.getString("Manager.LOADING"));
		String uri = getClass().getResource("css/global.css").toExternalForm();
		scene.getStylesheets().add(uri);
		this.stage.setScene(scene);
		this.stage.setResizable(false);
	}

	/**
	 * Call order matters here. getTRSuiteParent creates the suite view that checkLicense needs
	 * further down, and loadLicense runs before checkLicense.
	 */
	public void setScene_Main() {
		logger.debug("setScene_Main()");

		this.stage.setTitle(Messages.getString("Manager.VERSION"));
		this.stage.setScene(new Scene(this.getTRSuiteParent()));

		this.stage.setResizable(true);
		this.stage.centerOnScreen();
		loadLicense();

		// Always builds a new master data view, discarding one that getMasterdataParent may have
		// created earlier.
		masterdataView = new MasterdataView();

		logger.debug("Config loaded");

		MasterdataPresenter masterdataPresenter = (MasterdataPresenter) masterdataView.getPresenter();
		// The fetched version is passed to notifyIfUpdateAvailable, which shows a notification
		// only when that version is newer.
		masterdataPresenter.checkUpdateInBackground(this::notifyIfUpdateAvailable);

		// Non-modal and owned by the main window: the user can keep working while a list is open,
		// and the viewer stays in front of its owner.
		errorViewerStage = new Stage();
		errorViewerStage.setTitle("Error Viewer");
		errorViewerStage.initModality(Modality.NONE);
		errorViewerStage.initOwner(getStage());
		ErrorPresenter errorPresenter = (ErrorPresenter) errorView.getPresenter();
		errorPresenter.setDialogStage(errorViewerStage);
		errorViewerStage.setScene(new Scene(errorView.getView()));

		error2ViewerStage = new Stage();
		error2ViewerStage.setTitle("Error Viewer");
		error2ViewerStage.initModality(Modality.NONE);
		error2ViewerStage.initOwner(getStage());
		Error2Presenter error2Presenter = (Error2Presenter) error2View.getPresenter();
		error2Presenter.setDialogStage(error2ViewerStage);
		error2ViewerStage.setScene(new Scene(error2View.getView()));

		seiErrorViewerStage = new Stage();
		seiErrorViewerStage.setTitle("SEI Error Viewer");
		seiErrorViewerStage.initModality(Modality.NONE);
		seiErrorViewerStage.initOwner(getStage());
		SeiErrorPresenter seiErrorPresenter = (SeiErrorPresenter) seiErrorView.getPresenter();
		seiErrorPresenter.setDialogStage(seiErrorViewerStage);
		seiErrorViewerStage.setScene(new Scene(seiErrorView.getView()));

		// Check the license and choose the modules inside the suite dashboard
		SuitePresenter suitePresenter = (SuitePresenter) suite.getPresenter();
		suitePresenter.checkLicense();

		// Makes sure the key protecting the stored passwords exists.
		LocalSecretProtector.ensureKey();
	}

	/**
	 * Warns the user if the key protecting the stored passwords had to be replaced or could not be
	 * stored.
	 */
	public void notifyIfLocalSecretKeyReplaced() {
		// A null notice gives null text, and then no dialog appears.
		String text = localSecretKeyNoticeText(LocalSecretProtector.takeKeyNotice());
		if (text != null) {
			showWarning("Stored passwords", text, "Stored passwords have to be entered again", "OK");
		}
	}

	/** User facing warning for a local-secret key notice, null if unaffected. */
	public static String localSecretKeyNoticeText(LocalSecretProtector.KeyNotice notice) {
		// The guard is needed because a switch on a null enum throws NullPointerException.
		if (notice == null) {
			return null;
		}
		String replaced = "TRSuite could not use the key that protects the passwords stored on this computer "
				+ "for your Windows account (for example after an administrator reset the account password, "
				+ "or after the user profile was moved or restored). A new key has been created.\n\n"
				+ "Passwords stored before can no longer be read and appear empty: private key and SFTP "
				+ "passwords in the IDES, Macau, Malaysia, Uruguay and Albania configurations, the proxy "
				+ "password in the master data, the FinanzOnline PIN, the IGOR API key and the password "
				+ "in SEI working files. Please enter them again and save.\n\nThe old key has been kept "
				+ "in the user settings; details are in the log file.";
		String notStored = "The key protecting stored passwords could not be saved in the user settings of "
				+ "your Windows account. Passwords you save in this session can only be read until TRSuite "
				+ "is closed and will have to be entered again after a restart. Details are in the log file.";
		// REPLACED and NOT_STORED each return their own text. Any other constant gets both texts
		// joined by a blank line.
		switch (notice) {
			case REPLACED: return replaced;
			case NOT_STORED: return notStored;
			default: return replaced + "\n\n" + notStored;
		}
	}

	/** Shows a notification if the fetched version is newer than this build. */
	void notifyIfUpdateAvailable(UpdateInfo updateVersion) {
		// The text adds " SP n" only for a positive patch: patch 2 gives "SP 2", and patch 0 shows
		// the bare version.
		if (UpdateService.isNewer(updateVersion, THIS_VERSION, THIS_PATCH_VERSION)) {
			showNotification("Update available",
					"The new version TRSuite " + updateVersion.getVersion()
							+ (updateVersion.getPatch() > 0 ? " SP " + updateVersion.getPatch() : "")
							+ " is available for download.\nVisit https://www.software-updates.example/downloads.html",
					true);
		}
	}

	/**
	 * Only ends the JavaFX toolkit. shutdown does the CARF cleanup and is a separate call.
	 */
	public void exitApplication() {
		logger.debug("bye ...");
		Platform.exit();
	}

	/**
	 * Cleanup on application shutdown: stops the CARF auto-save.
	 */
	public void shutdown() {
		// The field is tested directly rather than through getCARFPresenter, which would create a
		// dashboard only to stop it. Failures are logged so that shutdown still completes.
		if (Objects.nonNull(this.carf)) {
			try {
				this.getCARFPresenter().shutdownAutoSave();
			} catch (Exception e) {
				logger.error("Error during CARF auto-save shutdown", e);
			}
		}
	}

	public MasterdataPresenter getMasterdataPresenter() {
		return (MasterdataPresenter) masterdataView.getPresenter();
	}

	/**
	 * The buttons are created here and compared by identity. Closing the dialog leaves the
	 * Optional empty, so orElse maps it to Cancel and the method returns CANCEL.
	 */
	public int showConfirmation(String title, String contentText, String headerText) {

		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.setTitle(title);
		alert.setHeaderText(headerText);
		LongTextDialogs.setContent(alert, contentText);

		ButtonType btSave = new ButtonType(Messages.getString("Manager.SAVE"));
		ButtonType btDiscard = new ButtonType(Messages.getString("Manager.DISCARD"));
		ButtonType btCancle = new ButtonType(Messages.getString("Manager.CANCEL"), ButtonData.CANCEL_CLOSE);

		alert.getButtonTypes().setAll(btSave, btDiscard, btCancle);

		ButtonType result = alert.showAndWait().orElse(btCancle);

		if (result == btSave) {
			// SAVE
			return SAVE;
		} else if (result == btDiscard) {
			// DISCARD
			return DISCARD;
		} else {
			// CANCEL
			return CANCEL;
		}

	}

	/**
	 * The view, presenter and modal stage are built on the first call and reused afterwards. Each
	 * call resets the three lists, blocks in showAndWait until the dialog closes, and then returns
	 * the presenter's skipped flag.
	 */
	public boolean showSEIPersonReplacerDialog( List<AccountHolderType> fatcaPersList, List<SubstantialOwnerType> substantialOwnerTypeList, List<PersonType> seiPersList ) {
		if ( this.seiPersDialogStage == null ) {
			this.persUpdaterView = new PersUpdaterView();
			this.persUpdaterPresenter = (PersUpdaterPresenter) persUpdaterView.getPresenter();

			this.seiPersDialogStage = new Stage();
			this.seiPersDialogStage.initModality(Modality.APPLICATION_MODAL);
			this.seiPersDialogStage.setTitle("Replace");
			Scene seiPersDialogScene = new Scene(persUpdaterView.getView());
			this.seiPersDialogStage.setScene(seiPersDialogScene);
		}
		this.persUpdaterPresenter.setSeiPersonList(seiPersList);
		this.persUpdaterPresenter.setFatcaPersonList(fatcaPersList);
		this.persUpdaterPresenter.setFatcaSubstownerPersonList(substantialOwnerTypeList);
		this.seiPersDialogStage.showAndWait();

		return this.persUpdaterPresenter.isSkipped();
	}

	public PersUpdaterPresenter getPersUpdaterPresenter() {
		return persUpdaterPresenter;
	}

	/**
	 * Same build-once pattern as the person replacer. setData runs before showAndWait so the
	 * dialog opens on the given CRS data, and the call blocks until the dialog is closed.
	 */
	public void showIEReplacerDialog(CRSOECD oecdCRS) {
		if ( this.ieDialogStage == null ) {
			this.view = new ReplacerView();
			this.presenter = (ReplacerPresenter) view.getPresenter();
			this.ieDialogStage = new Stage();
			this.ieDialogStage.initModality(Modality.APPLICATION_MODAL);
			this.ieDialogStage.setTitle("Replace");
			Scene ieReplacerScene = new Scene(view.getView());
			this.ieDialogStage.setScene(ieReplacerScene);
		}
		this.presenter.setData(oecdCRS);
		this.ieDialogStage.showAndWait();
	}

	/**
	 * setCRS and the title are applied on every call, before the blocking showAndWait, because the
	 * one stage and presenter serve both export kinds.
	 */
	public void showXLSExportExcelDialog(boolean isCRS) {
		if ( this.crsDialogStage == null ) {
			this.crsDialogStage = new Stage();
			this.crsDialogStage.initModality(Modality.APPLICATION_MODAL);
			Scene crsXLSExportScene = new Scene(xlsExporterView.getView());
			this.crsDialogStage.setScene(crsXLSExportScene);
		}
		XLSExporterPresenter presenter = (XLSExporterPresenter) xlsExporterView.getPresenter();
		presenter.setCRS(isCRS);
		if ( isCRS ) {
			this.crsDialogStage.setTitle("Export CRS to XLS");
		} else {
			this.crsDialogStage.setTitle("Export FATCA to XLS");
		}

		this.crsDialogStage.showAndWait();
	}

	/**
	 * The Albania view is created only once, so its inputs persist between openings. This stage
	 * also becomes the owner of AL notifications.
	 */
	public void showAlbaniaDialog() {
		if ( this.dialogStage == null ) {
			this.dialogStage = new Stage();
			this.dialogStage.initModality(Modality.APPLICATION_MODAL);
			this.dialogStage.setTitle("Sign & Submit");

			Scene crsAlbaniaScene = new Scene(new AlbaniaView().getView());
			this.dialogStage.setScene(crsAlbaniaScene);
		}

		this.dialogStage.showAndWait();
	}

	/**
	 * Returns the typed text only when the En/Decrypt button is pressed. Cancel or closing the
	 * window makes the converter return null, so the empty Optional yields null.
	 */
	public String showPasswordDialog() {

		// Create the custom dialog.
		Dialog<String> dialog = new Dialog<>();
		dialog.setTitle("Configuration Password Dialog");
		dialog.setHeaderText("Any password is now stored encrypted.\nPlease enter your password.\n\nCancle the dialog, if no password should be stored.");


		ImageView view = new ImageView(getClass().getResource("login.png").toString());

		view.setFitWidth(64);
		view.setFitHeight(64);
		dialog.setGraphic(view);


		// Set the button types.
		ButtonType loginButtonType = new ButtonType( "En/Decrypt", ButtonData.OK_DONE );
		dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

		// Create the password label and field.
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 150, 10, 10));

		PasswordField password = new PasswordField();
		password.setPromptText("Password");

		grid.add(new Label("Password:"), 0, 0);
		grid.add(password, 1, 0);

		// Enable/Disable login button depending on whether a password was entered.
		Node loginButton = dialog.getDialogPane().lookupButton(loginButtonType);
		// The button starts disabled, and the listener keeps it disabled while the trimmed text is
		// empty. The returned text itself is not trimmed.
		loginButton.setDisable(true);

		// Do some validation (using the Java 8 lambda syntax).
		password.textProperty().addListener((observable, oldValue, newValue) -> {
			loginButton.setDisable(newValue.trim().isEmpty());
		});

		dialog.getDialogPane().setContent(grid);

		// Request focus on the password field by default.
		Platform.runLater(() -> password.requestFocus());

		// Return the password when the login button is clicked.
		dialog.setResultConverter(dialogButton -> {
			if (dialogButton == loginButtonType) {
				return password.getText();
			}
			return null;
		});

		return dialog.showAndWait().orElse(null);


	}

	/**
	 * Owned by the main stage. Information notices hide after 3 seconds and errors after 7.
	 */
	public void showNotification(String title, String errorMessage, boolean isInfo) {
		showNotification(title, errorMessage, getStage(), isInfo);
	}

	/**
	 * Notification with an action button. Without an action it behaves like
	 * {@link #showNotification(String, String, boolean)}.
	 */
	public void showNotification(String title, String text, boolean isInfo, String actionText, Runnable action) {
		// Without an action this falls back to the plain notification. With one, the notice stays
		// 10 seconds and shows a button that runs the action.
		if (Objects.isNull(action)) {
			showNotification(title, text, isInfo);
			return;
		}
		Notifications notificationBuilder = Notifications.create()
				.title(title)
				.text(text)
				.hideAfter(Duration.seconds(10))
				.position(Pos.BOTTOM_CENTER)
				.action(new Action(actionText, event -> action.run()));
		notificationBuilder.owner(getStage());
		notificationBuilder.darkStyle();
		if (isInfo) {
			notificationBuilder.showInformation();
		} else {
			notificationBuilder.showError();
		}
	}

	/**
	 * Owned by the Albania dialog stage so the notice appears over that dialog. The owner is null
	 * until that dialog has been opened once.
	 */
	public void showALNotification(String title, String errorMessage, boolean isInfo) {
		showNotification(title, errorMessage, dialogStage, isInfo);
	}

	public void showNotification(String title, String errorMessage, Stage stage, boolean isInfo) {

		Notifications notificationBuilder = Notifications.create()
				.title(title).text(errorMessage)
				.hideAfter(Duration.seconds(isInfo == true ? 3 : 7))
				.position(Pos.BOTTOM_CENTER);
		notificationBuilder.owner(stage);
		notificationBuilder.darkStyle();

		if (isInfo)
			notificationBuilder.showInformation();
		else
			notificationBuilder.showError();

	}

	/**
	 * true picks the PDF icon and false picks the folder icon.
	 */
	public void showLinkNotification(String title, String link, boolean isPDF) {
		showLinkNotification(title, link, isPDF ? pdfImage : folderImage);
	}

	public void showLinkNotification(String title, String link, int imageType) {
		showLinkNotification(title, link, getStage(), imageType);
	}

	public void showLinkNotificationForAL(String title, String link, int imageType) {
		showLinkNotification(title, link, dialogStage, imageType);
	}

	/**
	 * Link notification with an action button.
	 * Without an action it behaves like {@link #showLinkNotification(String, String, int)}.
	 */
	public void showLinkNotification(String title, String link, int imageType, String actionText, Runnable action) {
		// Without an action this falls back to the 7-second link notification. With one, it shows
		// for 10 seconds with an extra action button.
		if (Objects.isNull(action)) {
			showLinkNotification(title, link, imageType);
			return;
		}
		Notifications notificationBuilder = Notifications.create()
				.title(title)
				.hideAfter(Duration.seconds(10))
				.position(Pos.CENTER)
				.graphic(createLinkNode(link, imageType))
				.onAction(event -> AbstractCRSPresenter.showPDF(link))
				.action(new Action(actionText, event -> action.run()));
		notificationBuilder.owner(getStage());
		notificationBuilder.darkStyle();
		notificationBuilder.show();
	}

	public void showLinkNotification(String title, String link, Stage owner, int imageType) {

		Notifications notificationBuilder = Notifications.create()
				.title(title)
				.hideAfter(Duration.seconds( 7))
				.position(Pos.CENTER)
				.graphic(createLinkNode(link, imageType))
				.onAction(event -> AbstractCRSPresenter.showPDF(link));
		notificationBuilder.owner(owner);
		notificationBuilder.darkStyle();
		notificationBuilder.show();

	}

	/** Hyperlink with a per-format icon that opens the linked file. */
	private Node createLinkNode(String linkText, int imageType) {
		// imageType indexes imageList directly, so a value outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		Hyperlink link = new Hyperlink(linkText);
		link.setGraphic(imageList[imageType]);
		link.setOnAction(event -> AbstractCRSPresenter.showPDF(link.getText()));
		return link;
	}

	/**
	 * Lazy getter. The first call creates the view, and every later call returns the same root
	 * node.
	 */
	public Parent getTRSuiteParent() {
		if (Objects.isNull(this.suite)) {
			this.suite = new SuiteView();
		}
		return this.suite.getView();
	}

	public Parent getCRSParent() {
		if (Objects.isNull(this.crsParent)) {
			this.crsParent = new CrsView();
		}
		return this.crsParent.getView();
	}

	/**
	 * Sets the module on the presenter before returning the view. getCRSPresenter creates the view
	 * if needed, so both calls refer to the same instance.
	 */
	public Parent getCRSParent(LicenseModuleType module) {
		// Forces a specific module on the get to show
		this.getCRSPresenter().setModule(module);
		return this.getCRSParent();
	}

	public CrsPresenter getCRSPresenter() {
		if (Objects.isNull(this.crsParent)) {
			this.crsParent = new CrsView();
		}
		return (CrsPresenter) this.crsParent.getPresenter();
	}

	public Parent getIDESParent() {
		if (Objects.isNull(this.ides)) {
			this.ides = new IdesView();
		}
		return this.ides.getView();
	}

	public IdesPresenter getIDESPresenter() {
		if (Objects.isNull(this.ides)) {
			this.ides = new IdesView();
		}
		return (IdesPresenter) this.ides.getPresenter();
	}

	public Parent getMasterdataParent() {
		if (Objects.isNull(this.masterdataView)) {
			this.masterdataView = new MasterdataView();
		}
		return this.masterdataView.getView();
	}

	public Node getDataScienceParent() {
		if (Objects.isNull(this.dataScienceView)) {
			this.dataScienceView = new DataScienceView();
		}
		return this.dataScienceView.getView();
	}

	public HkcrsPresenter getHKPresenter() {
		if (Objects.isNull(this.hk)) {
			this.hk = new HkcrsView();
		}
		return (HkcrsPresenter) this.hk.getPresenter();

	}

	public CncrsPresenter getCNPresenter() {
		if (Objects.isNull(this.cn)) {
			this.cn = new CncrsView();
		}
		return (CncrsPresenter) this.cn.getPresenter();

	}

	public MoCrsPresenter getMOPresenter() {
		if (Objects.isNull(this.mo)) {
			this.mo = new MoCrsView();
		}
		return (MoCrsPresenter) this.mo.getPresenter();

	}


	public SeiPresenter getSEIPresenter() {
		if (Objects.isNull(this.sei)) {
			this.sei = new SeiView();
		}
		return (SeiPresenter) this.sei.getPresenter();
	}

	public DashboardPresenter getCARFPresenter() {
		if (Objects.isNull(this.carf)) {
			this.carf = new DashboardView();
		}
		return (DashboardPresenter) this.carf.getPresenter();
	}

	public Form8966Presenter getForm8966Presenter() {
		if (Objects.isNull(this.form8966)) {
			this.form8966 = new Form8966View();
		}
		return (Form8966Presenter) this.form8966.getPresenter();
	}


	public CwCrsPresenter getCwPresenter() {
		if (Objects.isNull(this.cw)) {
			this.cw = new CwCrsView();
		}
		return (CwCrsPresenter) this.cw.getPresenter();
	}


	public SuitePresenter getSuitePresenter() {
		if (Objects.isNull(this.suite)) {
			this.suite = new SuiteView();
		}
		return (SuitePresenter) this.suite.getPresenter();
	}


	public Parent getFATCA8966Parent() {
		if (Objects.isNull(this.form8966)) {
			this.form8966 = new Form8966View();
		}
		return this.form8966.getView();
	}

	/**
	 * True only when the caller-named button is chosen. Cancel or closing the window leaves no
	 * match and returns false.
	 */
	public boolean showConfirmation(String title, String contentText, String headerText, String buttonText) {
		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.setTitle(title);
		alert.setHeaderText(headerText);
		LongTextDialogs.setContent(alert, contentText);

		ButtonType btDel = new ButtonType(buttonText);
		ButtonType btCancle = new ButtonType(Messages.getString("Manager.CANCEL"), ButtonData.CANCEL_CLOSE);

		alert.getButtonTypes().setAll(btDel, btCancle);

		return alert.showAndWait().filter(b -> b == btDel).isPresent();

	}

	/** Asks the user whether an export should continue despite the pre-check findings. */
	public ExportPrecheck.Decision askExportAnyway(String title, String header, String content) {
		Alert alert = new Alert(AlertType.WARNING);
		alert.setTitle(title);
		alert.setHeaderText(header);
		LongTextDialogs.setContent(alert, content);

		// "Export anyway" uses ButtonData.OTHER, so it does not become a default or cancel button
		// on its own.
		ButtonType export = new ButtonType("Export anyway", ButtonData.OTHER);
		ButtonType cancel = new ButtonType("Cancel", ButtonData.CANCEL_CLOSE);
		alert.getButtonTypes().setAll(export, cancel);
		// Cancel is the default button, so Enter does not export.
		((Button) alert.getDialogPane().lookupButton(export)).setDefaultButton(false);
		((Button) alert.getDialogPane().lookupButton(cancel)).setDefaultButton(true);

		// Only an explicit click on "Export anyway" exports. Enter, Cancel or closing the window
		// all give CANCEL.
		return alert.showAndWait().filter(b -> b == export).isPresent()
				? ExportPrecheck.Decision.EXPORT : ExportPrecheck.Decision.CANCEL;
	}

	/**
	 * Like showError, this always returns true, whichever way the alert is dismissed.
	 */
	public boolean showWarning(String title, String contentText, String headerText, String buttonText) {
		return show(title, contentText, headerText, buttonText, AlertType.WARNING);
	}

	public boolean showError(String title, String contentText, String headerText, String buttonText) {
		return show(title, contentText, headerText, buttonText, AlertType.ERROR);
	}

	/** Owner announced for the next list shown (see {@link #takePendingListOwner()}). */
	private String pendingListOwner;

	/**
	 * Shows the validation errors in the error viewer, replacing any list shown earlier.
	 */
	public boolean showValidationError(String title, List<String> content) {

		// Replaces the error list. A plain call takes a null owner, which drops any earlier owner,
		// so afterwards only the no-argument clearAndCloseValidationError closes this list.
		ErrorPresenter errorPresenter = (ErrorPresenter) this.errorView.getPresenter();
		errorPresenter.setErrorList(content);
		// owner announced by the owner overload, if any
		errorListOwner = takePendingListOwner();

		// Blocks until the window closes when it was hidden. If it is already open, the list
		// updates in place and the call returns at once.
		openTextList(errorViewerStage);

		return true;
	}

	/** As {@link #showValidationError(String, List)}, with the owner to release on a data replacement. */
	public boolean showValidationError(String owner, String title, List<String> content) {
		// Example: showValidationError("CRS", t, list) sets the pending owner, the plain overload
		// moves it to errorListOwner, and a later reportReplaced("CRS") closes that list. The
		// finally block clears the pending owner even if showing throws.
		pendingListOwner = owner;
		try {
			return showValidationError(title, content);
		} finally {
			pendingListOwner = null;
		}
	}

	public boolean showValidationError2(String title, List<String> content) {
		Error2Presenter errorPresenter = (Error2Presenter) this.error2View.getPresenter();
		errorPresenter.setErrorList(content);
		// Clearing both flags stops closeFindings and closeCarfErrors from closing this text list.
		// The title is reset because findings mode may have renamed the stage.
		findingsTitle = null;
		carfErrorsShown = false;
		error2ListOwner = takePendingListOwner();
		if (this.error2ViewerStage != null) {
			this.error2ViewerStage.setTitle("Error Viewer");
		}
		openTextList(error2ViewerStage);

		return true;
	}

	/** As {@link #showValidationError2(String, List)}, with an owner to release on a data replacement. */
	public boolean showValidationError2(String owner, String title, List<String> content) {
		pendingListOwner = owner;
		try {
			return showValidationError2(title, content);
		} finally {
			pendingListOwner = null;
		}
	}

	/** Owner announced via the showValidationError*(owner, ...) overloads for the next list shown. */
	private String takePendingListOwner() {
		String owner = pendingListOwner;
		pendingListOwner = null;
		return owner;
	}

	/**
	 * Shows the given list window and waits for it, unless it is already showing.
	 */
	protected void openTextList(Stage stage) {
		// A null stage, before setScene_Main, is skipped. showAndWait blocks the caller until the
		// user closes the window.
		if (stage != null && !stage.isShowing()) {
			stage.showAndWait();
		}
	}

	/**
	 * Shows the CARF errors in the structured error viewer; clicking an error navigates to its item.
	 *
	 * @return true
	 */
	public boolean showCarfErrors(String title, List<ch.section11.tr.error.Error> errors,
			Function<ReportItem, String> describer,
			Consumer<ReportItem> navigator) {
		Error2Presenter errorPresenter = (Error2Presenter) this.error2View.getPresenter();
		// pass the list itself when it stays live: a copy would freeze the viewer
		if (errors instanceof ObservableList) {
			errorPresenter.bindErrors((ObservableList<ch.section11.tr.error.Error>) errors, describer, navigator);
		} else {
			errorPresenter.setErrors(errors, describer, navigator);
		}
		// not owned by a section, so a data replacement does not close it
		error2ListOwner = null;
		// "Clear List" resets the error bus
		errorPresenter.setClearAction(() -> ErrorBus.getErrorBus().reset());
		findingsTitle = null;
		carfErrorsShown = true;
		return showFindingsStage(title);
	}

	/**
	 * Shows findings that can be clicked to navigate to their target. The stage is reused.
	 */
	public <T> boolean showFindings(String title, List<String> messages, Function<String, T> locate,
			Function<T, String> describer, Consumer<T> navigator) {
		// No jump gate is passed, so every located finding stays clickable.
		return showFindings(title, messages, locate, describer, navigator, null);
	}

	/** As {@link #showFindings(String, List, Function, Function, Consumer)}, with a jump gate. */
	public <T> boolean showFindings(String title, List<String> messages, Function<String, T> locate,
			Function<T, String> describer, Consumer<T> navigator,
			Predicate<? super T> jumpable) {
		Error2Presenter errorPresenter = (Error2Presenter) this.error2View.getPresenter();
		// locate maps each message to a target T, describer labels that target, and navigator
		// jumps to it when clicked. jumpable, when not null, decides which targets allow the jump.
		errorPresenter.setFindings(messages, locate, describer, navigator, jumpable);
		// Here the title serves as the owner key, so closeFindings(title) can close exactly these
		// findings later.
		findingsTitle = title;
		carfErrorsShown = false;
		error2ListOwner = null;
		return showFindingsStage(title);
	}

	/**
	 * Closes the findings window when it belongs to the given section, clearing its rows.
	 * A findings window owned by another section is left untouched.
	 */
	public boolean closeFindings(String title) {
		// The title must match exactly and the window must be showing. If the window is hidden,
		// nothing changes and findingsTitle is kept.
		if (title != null && title.equals(findingsTitle)
				&& error2ViewerStage != null && error2ViewerStage.isShowing()) {
			((Error2Presenter) this.error2View.getPresenter()).clearForm();
			error2ViewerStage.close();
			findingsTitle = null;
			return true;
		}
		return false;
	}

	/**
	 * Closes and clears the findings window and the text lists owned by the given sections whose
	 * data has been replaced.
	 *
	 * @return true if any window was closed.
	 */
	public boolean reportReplaced(String... titles) {
		// A null array returns false. The |= operator, unlike ||, runs both close calls for every
		// title, so findings and text lists are all cleared.
		boolean closed = false;
		if (Objects.nonNull(titles)) {
			for (String title : titles) {
				closed |= closeFindings(title);
				closed |= closeTextLists(title);
			}
		}
		return closed;
	}

	/**
	 * Clears and closes any text list owned by the given section.
	 *
	 * @return true if any list window was closed.
	 */
	private boolean closeTextLists(String owner) {
		// One section can own several viewers, so all three owner fields are checked. The
		// presenter is cleared even when its stage is hidden, but only an actually closed window
		// counts toward the result.
		if (Objects.isNull(owner)) {
			return false;
		}
		boolean closed = false;
		if (owner.equals(error2ListOwner)) {
			error2ListOwner = null;
			((Error2Presenter) this.error2View.getPresenter()).clearForm();
			closed |= closeStage(error2ViewerStage);
		}
		if (owner.equals(errorListOwner)) {
			errorListOwner = null;
			((ErrorPresenter) this.errorView.getPresenter()).clearForm();
			closed |= closeStage(errorViewerStage);
		}
		if (owner.equals(seiListOwner)) {
			seiListOwner = null;
			((SeiErrorPresenter) this.seiErrorView.getPresenter()).clearForm();
			closed |= closeStage(seiErrorViewerStage);
		}
		return closed;
	}

	/**
	 * Returns true only when the stage was showing and has now been closed.
	 */
	private static boolean closeStage(Stage stage) {
		if (stage != null && stage.isShowing()) {
			stage.close();
			return true;
		}
		return false;
	}

	/**
	 * Clears and closes the structured error viewer if it was populated by
	 * {@link #showCarfErrors(String, List, Function, Consumer)}.
	 * @return true if the viewer was closed.
	 */
	public boolean closeCarfErrors() {
		// Acts only after showCarfErrors. The rows are cleared even when the window is already
		// hidden, and the result reports whether a window was closed.
		if (!carfErrorsShown) {
			return false;
		}
		carfErrorsShown = false;
		((Error2Presenter) this.error2View.getPresenter()).clearForm();
		if (error2ViewerStage != null && error2ViewerStage.isShowing()) {
			error2ViewerStage.close();
			return true;
		}
		return false;
	}

	/** Shows the error viewer without blocking the caller and brings it to the front. */
	private boolean showFindingsStage(String title) {
		// Before setScene_Main there is no stage, and the method returns true without showing
		// anything.
		if (error2ViewerStage == null) {
			return true;
		}
		// A null or blank title keeps the plain "Error Viewer"; a title of "CARF" gives "Error
		// Viewer - CARF".
		error2ViewerStage.setTitle(title == null || title.trim().isEmpty()
				? "Error Viewer" : "Error Viewer - " + title);
		// minimum width of the viewer
		if (error2ViewerStage.getWidth() < 950) {
			error2ViewerStage.setWidth(950);
		}
		if (!error2ViewerStage.isShowing()) {
			// show rather than showAndWait, so the caller continues while the viewer is open.
			// toFront raises a window that is already open behind others.
			error2ViewerStage.show();
		}
		error2ViewerStage.toFront();
		return true;
	}

	/** True while the structured error viewer is on screen. */
	public boolean isErrorViewerShowing() {
		// Always false before setScene_Main, because the stage is still null then.
		return error2ViewerStage != null && error2ViewerStage.isShowing();
	}

	/**
	 * Shows the SEI validation errors in the SEI error viewer.
	 */
	public boolean showSEIValidationError(String title, List<SEIError> content) {

		SeiErrorPresenter errorPresenter = (SeiErrorPresenter) this.seiErrorView.getPresenter();
		errorPresenter.setErrorList(content);
		// As with the other text lists, a plain call drops any earlier SEI owner.
		seiListOwner = takePendingListOwner();

		openTextList(seiErrorViewerStage);

		return true;
	}

	/** As {@link #showSEIValidationError(String, List)}, with an owner to release on a data replacement. */
	public boolean showSEIValidationError(String owner, String title, List<SEIError> content) {
		// The finally block clears the pending owner, so the next plain call never inherits this
		// owner.
		pendingListOwner = owner;
		try {
			return showSEIValidationError(title, content);
		} finally {
			pendingListOwner = null;
		}
	}

	/**
	 * Clears and closes the validation error list if it is owned by one of the given sections.
	 */
	public boolean clearAndCloseValidationError(String... owners) {
		// Closes only the plain error viewer, not the structured or SEI viewers, unlike
		// reportReplaced. Null owners in the array are skipped.
		boolean closed = false;
		if (Objects.nonNull(owners)) {
			for (String owner : owners) {
				if (Objects.nonNull(owner) && owner.equals(errorListOwner)) {
					errorListOwner = null;
					((ErrorPresenter) this.errorView.getPresenter()).clearForm();
					closed |= closeStage(errorViewerStage);
				}
			}
		}
		return closed;
	}

	/**
	 * Clears and closes without checking ownership, and returns true even when no window was open.
	 */
	public boolean clearAndCloseValidationError( ) {

		ErrorPresenter errorPresenter = (ErrorPresenter) this.errorView.getPresenter();
		errorPresenter.clearForm();
		errorListOwner = null;
		closeStage(errorViewerStage);

		return true;
	}

	/**
	 * Single-button alert whose result is ignored. The method blocks until the alert is dismissed
	 * and then always returns true.
	 */
	private boolean show(String title, String contentText, String headerText, String buttonText, AlertType type) {
		Alert alert = new Alert(type);
		alert.setTitle(title);
		alert.setHeaderText(headerText);
		LongTextDialogs.setContent(alert, contentText);

		ButtonType btDel = new ButtonType(buttonText);

		alert.getButtonTypes().setAll(btDel);

		alert.showAndWait();

		return true;



	}

	/**
	 * Lazy getters: the first call creates each module view, and later calls return the same
	 * instance.
	 */
	public Node getSEIParent() {
		if (Objects.isNull(this.sei)) {
			this.sei = new SeiView();
		}
		return this.sei.getView();
	}

	public Node getCARFParent() {
		if (Objects.isNull(this.carf)) {
			this.carf = new DashboardView();
		}
		return this.carf.getView();
	}

	public Node getHKParent() {
		if (Objects.isNull(this.hk)) {
			this.hk = new HkcrsView();
		}
		return this.hk.getView();
	}

	public Node getCNParent() {
		if (Objects.isNull(this.cn)) {
			this.cn = new CncrsView();
		}
		return this.cn.getView();
	}

	public Node getCWParent() {
		if (Objects.isNull(this.cw)) {
			this.cw = new CwCrsView();
		}
		return this.cw.getView();
	}

	public Node getMOParent() {
		if (Objects.isNull(this.mo)) {
			this.mo = new MoCrsView();
		}
		return this.mo.getView();
	}

}
