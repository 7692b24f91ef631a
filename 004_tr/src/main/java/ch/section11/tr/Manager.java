/*
 * Holds the application's main JavaFX Stage and builds each module's view and presenter pair the
 * first time it is asked for, then caches it for later calls. setStage must be called before any
 * scene or dialog method. setScene_Splash shows a fixed-size loading scene. setScene_Main then
 * installs the suite view, loads the license, checks for an update, builds three non-blocking
 * error viewer windows owned by the main stage, and runs the license check. The dialog helpers
 * reuse modal stages that are created on first use and block the caller through showAndWait, while
 * notifications use ControlsFX and are owned by either the main stage or the sign-and-submit
 * dialog stage.
 */
package ch.section11.tr;

import ch.section11.sei.SEIError;
import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.dashboard.DashboardView;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.xlsexporter.XLSExporterPresenter;
import ch.section11.tr.crs.xlsexporter.XLSExporterView;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.model.masterdata.UpdateInfo;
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
import ch.section11.tr.util.LicenseKeyInfo;
import ch.section11.tr.util.LicenseModuleType;
import ch.section11.tr.util.Utils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Manager {

	/**
	 * Shared static logger for the class; it is used only for debug traces of startup steps.
	 */
	static final Logger logger = LoggerFactory.getLogger(Manager.class);

	/**
	 * Inline JavaFX CSS fragments that are applied with setStyle; they give the colours for the
	 * normal, filled and error states of buttons and text fields.
	 */
	public static final String BUTTON_WITH_CONTENT = "-fx-background-color: #004080";
	public static final String BUTTON_WITH_ERROR = "-fx-background-color: red";
	public static final String BUTTON_DEFAULT = "-fx-background-color: white;";
	public static final String TEXTFIELD_DEFAULT = "-fx-background-color: #FEFEFE";
	public static final String TEXTFIELD_ERROR = "-fx-background-color: #DB5427";


	/**
	 * Read from the Messages bundle once, when the class is initialised; setScene_Main reads the
	 * VERSION key again as the window title.
	 */
	public static final String VERSION = Messages.getString("Manager.VERSION");
	public static final String BUILD = Messages.getString("Manager.BUILD");
	public static final String COPYRIGHT = Messages.getString("Manager.COPYRIGHT");
	/**
	 * Parsed with Integer.parseInt during class initialisation, so a non-numeric bundle value
	 * stops the class from loading with a NumberFormatException; setScene_Main compares both
	 * numbers with the update info.
	 */
	public static final int THIS_VERSION = Integer.parseInt(Messages.getString("Manager.INT_VERSION"));
	public static final int THIS_PATCH_VERSION = Integer.parseInt(Messages.getString("Manager.INT_PATCH_VERSION"));

	/**
	 * Return codes of the three-button showConfirmation; the values are distinct so callers can
	 * switch on them.
	 */
	public static final int SAVE = 0;
	public static final int DISCARD = 1;
	public static final int CANCEL = 2;

	//Stages
	private Stage stage;
	/**
	 * Stage of the sign-and-submit dialog, built on the first showAlbaniaDialog call; the AL
	 * notification methods use it as their owner and pass whatever it holds, null before that
	 * first call.
	 */
	private Stage dialogStage;
	/**
	 * One modal stage shared by the CRS and FATCA XLS export; its title is reset on every call
	 * because the same window serves both kinds.
	 */
	private Stage crsDialogStage;
	private Stage fatcaDialogStage;
	/**
	 * Stage of the replacer dialog, created together with view and presenter on the first
	 * showIEReplacerDialog call.
	 */
	private Stage ieDialogStage;
	
	// View and presenter of the replace dialog
	private ReplacerView view;
	private ReplacerPresenter presenter;
		
	/**
	 * Null until showSEIPersonReplacerDialog first runs, so getPersUpdaterPresenter returns null
	 * before then.
	 */
	private PersUpdaterPresenter persUpdaterPresenter;
	private PersUpdaterView persUpdaterView;
	private Stage seiPersDialogStage;
	
	/**
	 * Cached module views; each is filled by the first matching get...Parent or get...Presenter
	 * call, and the view and presenter getters share the field, so both always refer to the same
	 * instance.
	 */
	private Form8966View form8966;
	private IdesView ides;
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
	 * Built eagerly with the Manager, unlike the module views, so every export dialog reuses the
	 * same presenter state.
	 */
	private XLSExporterView xlsExporterView = new XLSExporterView();
	
	/**
	 * Null until loadLicense or setLicense runs; loadLicense overwrites any value passed to
	 * setLicense.
	 */
	private LicenseKeyInfo license;
	
	/**
	 * The Stage for the ErrorViewer-Window
	 */
	private Stage errorViewerStage;
	/**
	 * These three stages are created in setScene_Main; the showValidationError methods assume that
	 * has already happened.
	 */
	private Stage error2ViewerStage;
	private Stage seiErrorViewerStage;
	
	/**
	 * ErrorViewer
	 */
	private ErrorView errorView = new ErrorView();
	/**
	 * Error views are built eagerly so their presenters exist before setScene_Main attaches them
	 * to stages.
	 */
	private Error2View error2View = new Error2View();
	private SeiErrorView seiErrorView = new SeiErrorView();
	
	/**
	 * Icons are loaded from classpath resources next to this class while the Manager is
	 * constructed, so a missing file fails construction.
	 */
	private ImageView pdfImageV = new ImageView(new Image(getClass().getResourceAsStream("document-pdf.png")));
	private ImageView folderImagV = new ImageView(new Image(getClass().getResourceAsStream("folder.png")));
	private ImageView xmlImagV = new ImageView(new Image(getClass().getResourceAsStream("document-xml.png")));
	private ImageView excelImagV = new ImageView(new Image(getClass().getResourceAsStream("document-xsl.png")));
	
	

	/**
	 * Indices into imageList; each must match the position of its icon in that array, for example
	 * xmlImage 2 selects xmlImagV.
	 */
	public final static int pdfImage = 0;
	public final static int folderImage = 1;
	public final static int xmlImage = 2;
	public final static int excelImage = 3;
	
	/**
	 * The order here defines the meaning of the pdfImage to excelImage constants; reordering it
	 * shows the wrong icon.
	 */
	private ImageView[] imageList = new ImageView[]{pdfImageV, folderImagV, xmlImagV, excelImagV};

	/**
	 * Wraps the encrypted key string from the preferences in a new LicenseKeyInfo, replacing the
	 * current license; setScene_Main calls this on every main-scene switch.
	 */
	public void loadLicense(){
		logger.debug("loading license from preferences");
		String lic = Utils.getEncryptedLicenseKeyFromPreferences();
		license = new LicenseKeyInfo(lic);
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
	 * Eagerly builds four module views, replacing any that already exist; the lazy getters then
	 * return these instances instead of creating new ones.
	 */
	public void initSecenes(){	


		ides = new IdesView();
		form8966 = new Form8966View();
		crsParent = new CrsView();
		carf = new DashboardView();

	}

	/**
	 * Reassigns the global and the form 8966 stylesheets to the form 8966 view
	 */
	public void reasignCSS(){
		// Clearing first keeps repeated calls from stacking duplicate sheets; global.css is added
		// before form8966.css so the form rules override it when selectors are equal. form8966
		// must already exist.
		form8966.getStylesheets().clear();
		form8966.getStylesheets().add(getClass().getResource("css/global.css").toExternalForm());
		form8966.getStylesheets().add(getClass().getResource("css/form8966.css").toExternalForm());
	}
	
	/**
	 * Uses the stage given to setStage, so it must be called after setStage; the splash window
	 * cannot be resized.
	 */
	public void setScene_Splash() {		

		SplashView appView = new SplashView();

		// Icon resource path is relative to this class's package; setAll replaces any icons set
		// earlier.
		Image loginicon = new Image(getClass().getResource("presentation/icons/32/trsuite.png").toString());
		Scene scene = new Scene(appView.getView());

		stage.getIcons().setAll(loginicon);
		stage.setTitle(Messages.getString("Manager.LOADING"));
		String uri = getClass().getResource("css/global.css").toExternalForm();
		scene.getStylesheets().add(uri);
		stage.setScene(scene);
		stage.setResizable(false);
		
	}

	/**
	 * Switches the stage to the main scene; getTRSuiteParent creates the suite view if needed, and
	 * the same suite is used at the end for the license check.
	 */
	public void setScene_Main() {
		logger.debug("setScene_Main()");

		stage.setTitle(Messages.getString("Manager.VERSION"));

		stage.setScene(new Scene(getTRSuiteParent()));
		stage.setResizable(true);
		stage.centerOnScreen();

		// A new MasterdataView is always created here, replacing any cached one, and its presenter
		// then supplies the update information.
		loadLicense();
		masterdataView = new MasterdataView();
		logger.debug("Config loaded");
		
		// notify if a newer version or patch is available
		UpdateInfo updateVersion = ((MasterdataPresenter) masterdataView.getPresenter()).isUpdateAvailable(false);
		// Notifies when the remote version is higher, or equal with a higher patch, and is above
		// Integer.MIN_VALUE. Example: local 5 patch 2 against remote 5 patch 3 notifies, remote 5
		// patch 2 does not, and remote 6 patch 0 notifies.
		if((THIS_VERSION < updateVersion.getVersion() || 
				(THIS_VERSION == updateVersion.getVersion() && THIS_PATCH_VERSION < updateVersion.getPatch())) 
				&& updateVersion.getVersion()>Integer.MIN_VALUE){
			// The SP part is appended only when the remote patch is above 0, so remote 6 patch 0
			// reads just "6" and 6 patch 1 reads "6 SP 1".
			showNotification("Update available", "The new version TRSuite "+updateVersion.getVersion()+
					(updateVersion.getPatch() > 0 ? " SP "+updateVersion.getPatch() : "")+ " is available for download.\n" +
					"Visit https://www.vendor.example/downloads.html", true);
		}

		// set the error scene
   		errorViewerStage = new Stage();
   		// initModality and initOwner have to be called before the stage is first shown; NONE
   		// leaves the other windows usable, and the owner ties the viewer to the main window.
   		errorViewerStage.setTitle("Error Viewer");
   		// Specifies whether a dialog blocks input to other windows
   		// Initialize the stage before loading the FXML file
   		errorViewerStage.initModality(Modality.NONE);
   		errorViewerStage.initOwner(getStage());
   		// The presenter receives its own stage so it can act on the window it lives in.
   		ErrorPresenter errorPresenter = (ErrorPresenter) errorView.getPresenter();
   		errorPresenter.setDialogStage(errorViewerStage);
  		errorViewerStage.setScene(new Scene(errorView.getView()));
   		
  		// set the error scene
  		error2ViewerStage = new Stage();
  		// Second viewer with the same setup, serving showValidationError2.
  		error2ViewerStage.setTitle("Error Viewer");
   		// Specifies whether a dialog blocks input to other windows
   		// Initialize the stage before loading the FXML file
  		error2ViewerStage.initModality(Modality.NONE);
  		error2ViewerStage.initOwner(getStage());
   		Error2Presenter error2Presenter = (Error2Presenter) error2View.getPresenter();
   		error2Presenter.setDialogStage(error2ViewerStage);
  		error2ViewerStage.setScene(new Scene(error2View.getView()));
   		

  		// set the error scene
  		seiErrorViewerStage = new Stage();
  		// Viewer for SEIError lists, serving showSEIValidationError.
  		seiErrorViewerStage.setTitle("SEI Error Viewer");
   		// Specifies whether a dialog blocks input to other windows
   		// Initialize the stage before loading the FXML file
  		seiErrorViewerStage.initModality(Modality.NONE);
  		seiErrorViewerStage.initOwner(getStage());
   		SeiErrorPresenter seiErrorPresenter = (SeiErrorPresenter) seiErrorView.getPresenter();
   		seiErrorPresenter.setDialogStage(seiErrorViewerStage);
  		seiErrorViewerStage.setScene(new Scene(seiErrorView.getView()));
   		
  		
  		// check license
  		((SuitePresenter) suite.getPresenter()).checkLicense();
	}
	
	
	/**
	 * Shows save, discard and cancel and maps the clicked button to SAVE, DISCARD or CANCEL. The
	 * cancel button carries CANCEL_CLOSE, so closing the window also yields it and the Optional is
	 * filled.
	 */
	public int showConfirmation(String title, String contentText, String headerText){
		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.setTitle(title);
		alert.setHeaderText(headerText);
		alert.setContentText(contentText);

		ButtonType btSave = new ButtonType(Messages.getString("Manager.SAVE"));
		ButtonType btDiscard = new ButtonType(Messages.getString("Manager.DISCARD"));
		ButtonType btCancle = new ButtonType(Messages.getString("Manager.CANCEL"), ButtonData.CANCEL_CLOSE);

		alert.getButtonTypes().setAll(btSave, btDiscard, btCancle);

		Optional<ButtonType> result = alert.showAndWait();
		// The comparison uses identity with the local ButtonType instances, which works because
		// these same objects were placed on the alert.
		if (result.get() == btSave){
			return SAVE;
		} else if (result.get() == btDiscard) {
			return DISCARD;
		} else {
			return CANCEL;
		}
	}

	/**
	 * Builds the replace window once, then on every call pushes the three lists into the presenter
	 * and blocks until the window closes. It returns the presenter's isSkipped flag as left by
	 * that session.
	 */
	public boolean showSEIPersonReplacerDialog(List<AccountHolderType> fatcaPersList, List<SubstantialOwnerType> substantialOwnerTypeList, List<PersonType> seiPersList){
		if(seiPersDialogStage==null){
			persUpdaterView = new PersUpdaterView();
			persUpdaterPresenter = (PersUpdaterPresenter) persUpdaterView.getPresenter();
			seiPersDialogStage = new Stage();
			seiPersDialogStage.initModality(Modality.APPLICATION_MODAL);
			seiPersDialogStage.setTitle("Replace");
						Scene seiPersDialogScene = new Scene(persUpdaterView.getView());
						seiPersDialogStage.setScene(seiPersDialogScene);
		}
		// The lists are set before showAndWait so that the presenter already holds them when the
		// window appears.
		persUpdaterPresenter.setSeiPersonList(seiPersList);
		persUpdaterPresenter.setFatcaPersonList(fatcaPersList);
		persUpdaterPresenter.setFatcaSubstownerPersonList(substantialOwnerTypeList);
		seiPersDialogStage.showAndWait();
		return persUpdaterPresenter.isSkipped();
	}
	
	public PersUpdaterPresenter getPersUpdaterPresenter() {
		return persUpdaterPresenter;
	}

	/**
	 * Lazily builds the replacer window, gives the presenter the data it should work on, and
	 * blocks until the user closes the window.
	 */
	public void showIEReplacerDialog(CRSOECD oecdCRS){
		if(ieDialogStage==null){
			view = new ReplacerView();
			presenter = (ReplacerPresenter) view.getPresenter();
			ieDialogStage = new Stage();
			ieDialogStage.initModality(Modality.APPLICATION_MODAL);
			ieDialogStage.setTitle("Replace");
			Scene ieReplacerScene = new Scene(view.getView());
			ieDialogStage.setScene(ieReplacerScene);
		}
		presenter.setData(oecdCRS);
		ieDialogStage.showAndWait();
	}

	public void showXLSExportExcelDialog(boolean isCRS){
		if(crsDialogStage==null){
			crsDialogStage = new Stage();
			crsDialogStage.initModality(Modality.APPLICATION_MODAL);
			Scene crsXLSExportScene = new Scene(xlsExporterView.getView());
			crsDialogStage.setScene(crsXLSExportScene);
		}
		((XLSExporterPresenter) xlsExporterView.getPresenter()).setCRS(isCRS);
		if(isCRS){
			crsDialogStage.setTitle("Export CRS to XLS");
		}else{
			crsDialogStage.setTitle("Export FATCA to XLS");
		}
		crsDialogStage.showAndWait();
	}
	
	/**
	 * The AlbaniaView is created once with the stage, so its state is kept between repeated shows
	 * of this dialog.
	 */
	public void showAlbaniaDialog(){
		if(dialogStage==null){
			dialogStage = new Stage();
			dialogStage.initModality(Modality.APPLICATION_MODAL);
			dialogStage.setTitle("Sign & Submit");
			Scene crsAlbaniaScene = new Scene(new AlbaniaView().getView());
			dialogStage.setScene(crsAlbaniaScene);
		}
		dialogStage.showAndWait();
	}

	/**
	 * Returns the entered text when the user confirms, or null when the dialog is cancelled or
	 * closed; the text is returned untrimmed.
	 */
	public String showPasswordDialog(){
		String retVal = null;
		// Create the custom dialog.
		Dialog<String> dialog = new Dialog<>();
		dialog.setTitle("Configuration Password Dialog");
		dialog.setHeaderText("Any password is now stored encrypted.\n"
				+ "Please enter your password.\n\n"
				+ "Cancle the dialog, if no password should be stored.");

		ImageView view = new ImageView(getClass().getResource("login.png").toString());
		view.setFitWidth(64);
		view.setFitHeight(64);
		dialog.setGraphic(view);
		// Set the button types.
		ButtonType loginButtonType = new ButtonType("En/Decrypt", ButtonData.OK_DONE);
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
		// Starts disabled because the field is empty when the dialog opens.
		loginButton.setDisable(true);

		// Do some validation (using the Java 8 lambda syntax).
		password.textProperty().addListener((observable, oldValue, newValue) -> {
			// Trims only for this check, so "   " keeps the button disabled while " abc " enables
			// it and is returned with its spaces.
			loginButton.setDisable(newValue.trim().isEmpty());
		});

		dialog.getDialogPane().setContent(grid);

		// Request focus on the password field by default.
		Platform.runLater(() -> password.requestFocus());

		// Return the entered password when the login button is clicked.
		dialog.setResultConverter(dialogButton -> {
			if (dialogButton == loginButtonType) {
				return password.getText();
			}
			return null;
		});

		Optional<String> result = dialog.showAndWait();

		if (result.isPresent()){
			retVal = result.get();
		}

		return retVal;
	}

	/**
	 * show a notification in the main stage
	 * @param title the title of the notification
	 * @param errorMessage the error message
	 * @param isInfo true = OK, false = an error occurred
	 */
	public void showNotification(String title, String errorMessage, boolean isInfo){
		// Uses the main stage as the owner.
		showNotification(title, errorMessage, getStage(), isInfo);
	}

	public void showALNotification(String title, String errorMessage, boolean isInfo){
		showNotification(title, errorMessage, dialogStage, isInfo);
	}
	
	/**
	 * Information notices hide after 3 seconds and errors after 7, so errors stay on screen
	 * longer; both appear at the bottom centre of the owner.
	 */
	public void showNotification(String title, String errorMessage, Stage stage, boolean isInfo){
		Notifications notificationBuilder = Notifications.create()
				.title(title)
				.text(errorMessage)
				.hideAfter(Duration.seconds(isInfo ? 3 : 7))
				.position(Pos.BOTTOM_CENTER);

		notificationBuilder.owner(stage);
		notificationBuilder.darkStyle();
		if(isInfo){
			notificationBuilder.showInformation();
		}else{
			notificationBuilder.showError();
		}
	}

	/**
	 * true selects the PDF icon and false the folder icon.
	 */
	public void showLinkNotification(String title, String link, boolean isPDF){
		showLinkNotification(title, link, isPDF ? pdfImage : folderImage);	
	}

	public void showLinkNotification(String title, String link, int imageType){
		showLinkNotification(title, link, getStage(),imageType);
	}

	/**
	 * Owned by dialogStage, so the notice appears over the sign-and-submit dialog.
	 */
	public void showLinkNotificationForAL(String title, String link, int imageType){
		showLinkNotification(title, link, dialogStage, imageType);
	}

	/**
	 * Clicking the notification, or the hyperlink inside it, passes the same link text to
	 * AbstractCRSPresenter.showPDF.
	 */
	public void showLinkNotification(String title, String link, Stage owner, int imageType){
		Notifications notificationBuilder = Notifications.create()
				.title(title)
				.hideAfter(Duration.seconds(7))
				.position(Pos.CENTER)
				.graphic(createLinkNode(link, imageType))
				.onAction(new EventHandler<ActionEvent>() {

					@Override
					public void handle(ActionEvent arg0) {
						AbstractCRSPresenter.showPDF(link);
					}
				});

		notificationBuilder.owner(owner);
		notificationBuilder.darkStyle();
		notificationBuilder.show();
	}
	
	/**
	 * imageType indexes imageList directly, so only 0 to 3 are valid, and anything else throws
	 * ArrayIndexOutOfBoundsException. The icon ImageView is the shared instance and is not copied.
	 */
	private Node createLinkNode(String linkText, int imageType) {
	   
        final Hyperlink link = new Hyperlink(linkText);
        
        link.setGraphic(imageList[imageType]);
        link.setOnAction(event -> AbstractCRSPresenter.showPDF(link.getText()));
        return link;
    }
	/**
	 * Lazy getter: creates the suite view on first use and returns its root cast to Parent on
	 * every call.
	 */
	public Parent getTRSuiteParent(){
		if(Objects.isNull(suite)){
			suite = new SuiteView();
		}
		return (Parent) suite.getView();	
	}

	public Parent getCRSParent(){
		if(Objects.isNull(crsParent)){
			crsParent = new CrsView();
		}
		return (Parent) crsParent.getView();	
	}

	/**
	 * Sets the module on the CRS presenter before returning the shared CRS view, so the returned
	 * view already reflects that module.
	 */
	public Parent getCRSParent(LicenseModuleType module){
		getCRSPresenter().setModule(module);
		return getCRSParent();	
	}

	/**
	 * Shares crsParent with getCRSParent, so the presenter returned here drives the same view.
	 */
	public CrsPresenter getCRSPresenter(){
		if(Objects.isNull(crsParent)){
			crsParent = new CrsView();
		}
		return (CrsPresenter) crsParent.getPresenter();
	}

	public Parent getIDESParent(){
		if(Objects.isNull(ides)){
			ides = new IdesView();
		}
		return (Parent) ides.getView();	
	}

	public IdesPresenter getIDESPresenter(){
		if(Objects.isNull(ides)){
			ides = new IdesView();
		}
		return (IdesPresenter) ides.getPresenter();
	}

	public Parent getMasterdataParent(){
		if(Objects.isNull(masterdataView)){
			masterdataView = new MasterdataView();
		}
		return (Parent) masterdataView.getView();
	}

	/**
	 * Returns Node rather than Parent, so no cast is applied to the data science view's root.
	 */
	public Node getDataScienceParent(){
		if(Objects.isNull(dataScienceView)){
			dataScienceView = new DataScienceView();
		}
		return dataScienceView.getView();
	}

	public HkcrsPresenter getHKPresenter(){
		if(Objects.isNull(hk)){
			hk = new HkcrsView();
		}
		return (HkcrsPresenter) hk.getPresenter();
	}

	public CncrsPresenter getCNPresenter(){
		if(Objects.isNull(cn)){
			cn = new CncrsView();
		}
		return (CncrsPresenter) cn.getPresenter();
	}

	public MoCrsPresenter getMOPresenter(){
		if(Objects.isNull(mo)){
			mo = new MoCrsView();
		}
		return (MoCrsPresenter) mo.getPresenter();
	}

	public SeiPresenter getSEIPresenter(){
		if(Objects.isNull(sei)){
			sei = new SeiView();
		}
		return (SeiPresenter) sei.getPresenter();
	}

	public DashboardPresenter getCARFPresenter(){
		if(Objects.isNull(carf)){
			carf = new DashboardView();
		}
		return (DashboardPresenter) carf.getPresenter();
	}

	public Form8966Presenter getForm8966Presenter(){
		if(Objects.isNull(form8966)){
			form8966 = new Form8966View();
		}
		return (Form8966Presenter) form8966.getPresenter();
	}

	public CwCrsPresenter getCwPresenter(){
		if(Objects.isNull(cw)){
			cw = new CwCrsView();
		}
		return (CwCrsPresenter) cw.getPresenter();
	}

	public SuitePresenter getSuitePresenter(){
		if(Objects.isNull(suite)){
			suite = new SuiteView();
		}
		return (SuitePresenter) suite.getPresenter();
	}

	public Parent getFATCA8966Parent(){
		if(Objects.isNull(form8966)){
			form8966 = new Form8966View();
		}
		return (Parent) form8966.getView();	
	}

	/**
	 * Two-button variant: returns true only when the caller-labelled button is pressed, and false
	 * for cancel or for closing the window, which maps to the CANCEL_CLOSE button.
	 */
	public boolean showConfirmation(String title, String contentText, String headerText, String buttonText){
		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.setTitle(title);
		alert.setHeaderText(headerText);
		alert.setContentText(contentText);

		ButtonType btDel = new ButtonType(buttonText);
		ButtonType btCancle = new ButtonType(Messages.getString("Manager.CANCEL"), ButtonData.CANCEL_CLOSE);

		alert.getButtonTypes().setAll(btDel, btCancle);

		Optional<ButtonType> result = alert.showAndWait();
		if (result.get() == btDel){
			return true;
		}else{
			return false;
		}		
	}

	/**
	 * Delegates to show, which waits for the dialog to close and always returns true.
	 */
	public boolean showWarning(String title, String contentText, String headerText, String buttonText){
		return show(title, contentText, headerText, buttonText, AlertType.WARNING);
	}

	public boolean showError(String title, String contentText, String headerText, String buttonText){
		return show(title, contentText, headerText, buttonText, AlertType.ERROR);
	}

	/**
	 * Loads the list into the shared error presenter. If the viewer is already open, the open
	 * window shows the new list and the method returns at once; otherwise it blocks until the
	 * viewer is closed. It needs setScene_Main to have built the stage.
	 */
	public boolean showValidationError(String title, List<String> content){
		// show the error dialog
		ErrorPresenter errorPresenter = (ErrorPresenter) errorView.getPresenter();
		errorPresenter.setErrorList(content);
		
		if (!errorViewerStage.isShowing()){
			errorViewerStage.showAndWait();
		}
		
		return true;
	}

	/**
	 * Same flow as showValidationError, but for the second error viewer.
	 */
	public boolean showValidationError2(String title, List<String> content){
		// show the error dialog
		Error2Presenter errorPresenter = (Error2Presenter) error2View.getPresenter();
		errorPresenter.setErrorList(content);
		
		if (!error2ViewerStage.isShowing()){
			error2ViewerStage.showAndWait();
		}
		
		return true;
	}

	/**
	 * Same flow as showValidationError, for SEIError entries in the SEI viewer.
	 */
	public boolean showSEIValidationError(String title, List<SEIError> content){
		// show the error dialog
		SeiErrorPresenter errorPresenter = (SeiErrorPresenter) seiErrorView.getPresenter();
		errorPresenter.setErrorList(content);
		
		if (!seiErrorViewerStage.isShowing()){
			seiErrorViewerStage.showAndWait();
		}
		
		return true;
	}

	/**
	 * Clears the ErrorForm and close the window (if shown)
	 * @return always true
	 */
	public boolean clearAndCloseValidationError(){
		// clear the error dialog
		ErrorPresenter errorPresenter = (ErrorPresenter) errorView.getPresenter();
		// The form is cleared even when the window is hidden, so the next showValidationError
		// starts from an empty list.
		errorPresenter.clearForm();
		
		if (errorViewerStage.isShowing()){
			errorViewerStage.close();
		}
		
		return true;
	}

	/**
	 * Single-button alert of the given type; the pressed button is not inspected, so the result is
	 * always true.
	 */
	private boolean show(String title, String contentText, String headerText, String buttonText, AlertType type){
		Alert alert = new Alert(type);
		alert.setTitle(title);
		alert.setHeaderText(headerText);
		alert.setContentText(contentText);

		ButtonType btDel = new ButtonType(buttonText);

		alert.getButtonTypes().setAll(btDel);

		alert.showAndWait();
		return true;	
	}

	/**
	 * Lazy getter that shares the sei field with getSEIPresenter and returns the view as a Node.
	 */
	public Node getSEIParent() {
		if(Objects.isNull(sei)){
			sei = new SeiView();
		}
		return sei.getView();
	}

	public Node getCARFParent() {
		if(Objects.isNull(carf)){
			carf = new DashboardView();
		}
		return carf.getView();
	}

	public Node getHKParent() {
		if(Objects.isNull(hk)){
			hk = new HkcrsView();
		}
		return hk.getView();
	}

	public Node getCNParent() {
		if(Objects.isNull(cn)){
			cn = new CncrsView();
		}
		return cn.getView();
	}
	
	public Node getCWParent() {
		if(Objects.isNull(cw)){
			cw = new CwCrsView();
		}
		return cw.getView();
	}
	
	public Node getMOParent() {
		if(Objects.isNull(mo)){
			mo = new MoCrsView();
		}
		return mo.getView();
	}

}
