/*
 * Backs the master-data settings form by copying values between the injected
 * MasterdataConfiguration and the JavaFX fields, tracking unsaved edits, loading and saving the
 * configuration as XML files, and offering connection-test, proxy-detection and update-check
 * actions. initialize loads the default file and fills the fields before it attaches the change
 * listeners, which set unsavedConfigChanges and highlight the save and reset buttons. Every load,
 * save or reset ends in handlePostSaveNLoadChanges, which clears that flag and installs the
 * configured proxy and authenticator as JVM-wide defaults, so later URL connections, including the
 * connection test, use them. configFile is the default target; once a load or save-as sets
 * tmpConfFile, plain saves go there instead.
 */
package ch.section11.tr.presentation.masterdata;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.model.masterdata.UpdateInfo;
import ch.section11.tr.presentation.UpdateService;
import ch.section11.tr.util.CountryCodes;
import ch.section11.tr.util.HttpStatusCodes;
import ch.section11.tr.util.NetworkUtils;
import ch.section11.tr.util.ProxyAuthenticator;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Proxy.Type;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.net.www.protocol.http.AuthCacheImpl;
import sun.net.www.protocol.http.AuthCacheValue;

public class MasterdataPresenter implements Initializable, Validateable {

	static final Logger logger = LoggerFactory.getLogger(MasterdataPresenter.class);

	@Inject
	Manager manager;

	@Inject
	NetworkUtils network;

	@Inject
	MasterdataConfiguration config;

	@FXML
	private TextField testUriTF;

	@FXML
	private TextField httpProxyHostTF;

	@FXML
	private TextField httpProxyPortTF;

	@FXML
	private TextField httpProxyUserTF;

	@FXML
	private PasswordField httpProxyPasswordTF;

	@FXML
	private CheckBox httpProxyAuthCB;

	@FXML
	private CheckBox acceptAllCertsCB;

	@FXML
	private CheckBox performUpdateCheckCB;

	@FXML
	private TextField connectionTimeoutTF;

	@FXML
	private TextField readTimeoutTF;

	@FXML
	private TextField workingDirTF;

	@FXML
	private TextField usernameTF;

	@FXML
	private TextField countryCdTF;

	@FXML
	private TextField currencyCdTF;

	@FXML
	private Button saveConfigButton;

	@FXML
	private Button saveAsConfigButton;

	@FXML
	private Button resetConfigButton;

	/**
	 * Set by the first field edit and cleared by every load, save or reset; it keeps the button
	 * style classes from being added more than once.
	 */
	private boolean unsavedConfigChanges = false;

	@FXML
	private Label usernameLB;
	@FXML
	private Label passwordLB;

	@FXML
	private Label configFileLB;

	@FXML
	private Label configFileSavedLB;

	@FXML
	private Label configFilePAthLB;

	@FXML
	private TextArea detailsArea;

	@FXML
	private ImageView proxyImageView;

	@FXML
	private ImageView connectionImageView;

	/**
	 * ok and nok are the status icons for the proxy and connection checks; both image views start
	 * empty in initialize until a check runs.
	 */
	private Image ok;

	private Image nok;

	/**
	 * dC and fC are reused by every chooser action, so initDC and initFC set the title, filters
	 * and start directory again before each dialog.
	 */
	protected DirectoryChooser dC = new DirectoryChooser();

	protected FileChooser fC = new FileChooser();

	/**
	 * Default configuration location under the user's home; it is read at startup and written by a
	 * plain save until a load or save-as sets tmpConfFile.
	 */
	private File configFile = new File(System.getProperty("user.home") + "/AppData/Local/TRSuite/app/TR-masterdataConfig.xml");

	/**
	 * Null until the user loads a file or saves as; after that, plain saves write here instead of
	 * to configFile.
	 */
	private File tmpConfFile = null;

	/**
	 * Loads the file into config and fills the fields from it, then resets the unsaved state and
	 * applies the proxy; the reset must come after filling because setting field text fires the
	 * change listeners once they are attached.
	 */
	public void initConfig() {
		config.loadFromFile(configFile);
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
		setFileInfo(configFile);
	}

	public MasterdataConfiguration getMasterdataConfiguration() {
		return config;
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// allow all authentication schemes for HTTPS proxy tunneling
		System.getProperties().put("jdk.http.auth.tunneling.disabledSchemes", "");

		proxyImageView.setImage(null);
		connectionImageView.setImage(null);
		ok = new Image("/ch/section11/tr/presentation/icons/20/check.png");
		nok = new Image("/ch/section11/tr/presentation/icons/20/caution.png");

		// Runs before any listener is attached, so filling the fields from the loaded file does
		// not mark the configuration as changed.
		initConfig();


		// Configuration binding
		ChangeListener<Object> configChangeListener = (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
				handleConfigChanges();
			}
		};
		workingDirTF.textProperty().addListener(configChangeListener);
		httpProxyHostTF.textProperty().addListener(configChangeListener);
		// The port field and both timeout fields also colour themselves: text of digits only, or
		// empty text, gets the light background, and anything else, e.g. "80a" or "-5", gets the
		// red one.
		httpProxyPortTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				handleConfigChanges();
				if (validPort(httpProxyPortTF)) {
					httpProxyPortTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					httpProxyPortTF.setStyle("-fx-background-color: #DB5427");
				}
			}
		});
		connectionTimeoutTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				handleConfigChanges();
				if (validPort(connectionTimeoutTF)) {
					connectionTimeoutTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					connectionTimeoutTF.setStyle("-fx-background-color: #DB5427");
				}
			}
		});
		readTimeoutTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				handleConfigChanges();
				if (validPort(readTimeoutTF)) {
					readTimeoutTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					readTimeoutTF.setStyle("-fx-background-color: #DB5427");
				}
			}
		});
		httpProxyUserTF.textProperty().addListener(configChangeListener);
		httpProxyPasswordTF.textProperty().addListener(configChangeListener);
		testUriTF.textProperty().addListener(configChangeListener);
		usernameTF.textProperty().addListener(configChangeListener);
		currencyCdTF.textProperty().addListener(configChangeListener);
		countryCdTF.textProperty().addListener(configChangeListener);
		// The auth checkbox gets a second listener below that shows or hides the credential
		// fields; this one only marks the change.
		httpProxyAuthCB.selectedProperty().addListener(configChangeListener);
		performUpdateCheckCB.selectedProperty().addListener(configChangeListener);

		httpProxyAuthCB.selectedProperty().addListener((observable, wasSelected, isNowSelected) -> {
			showAuthenication(isNowSelected);
		});

		// Typing in the country and currency fields offers suggestions drawn from all CountryCodes
		// and CurrCodeType values.
		TextFields.bindAutoCompletion(countryCdTF, CountryCodes.values());
		TextFields.bindAutoCompletion(currencyCdTF, CurrCodeType.values());

		// The visibility listener was attached after the fields were filled, so the credential
		// fields are matched to the loaded setting explicitly here.
		showAuthenication(config.getAuthenticationRequired());

	}

	/**
	 * Shows or hides the proxy user and password labels and fields together, so they never get out
	 * of step.
	 */
	private void showAuthenication(boolean isNowSelected) {
		usernameLB.setVisible(isNowSelected);
		passwordLB.setVisible(isNowSelected);

		httpProxyUserTF.setVisible(isNowSelected);
		httpProxyPasswordTF.setVisible(isNowSelected);
	}

	@Override
	public boolean containsData() {
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {
		return false;
	}

	/**
	 * "[0-9]*" also matches the empty string; any sign, space or letter fails it, so "8080" passes
	 * and "-1" does not.
	 */
	private boolean validPort(TextField field) {
		return Pattern.matches("[0-9]*", field.getText()) || field.getText().isEmpty();
	}

	/**
	 * Style class lists accept duplicates and List.remove deletes only one occurrence, so the
	 * classes are added only on the first change; the single removal in handlePostSaveNLoadChanges
	 * then clears them completely.
	 */
	private void handleConfigChanges() {
		if (!unsavedConfigChanges) {
			saveConfigButton.getStyleClass().add("add-button-med");
			saveAsConfigButton.getStyleClass().add("add-button-med");
			resetConfigButton.getStyleClass().add("remove-button-med");
		}
		unsavedConfigChanges = true;
	}

	/**
	 * Falls back to the user's home when the given directory is null, missing or not a directory,
	 * e.g. when the working-directory field is empty.
	 */
	private void initDC(String title, File iniDir) {
		dC.setTitle(title);
		if (Objects.nonNull(iniDir) && iniDir.exists() && iniDir.isDirectory()) {
			dC.setInitialDirectory(iniDir);
		} else {
			dC.setInitialDirectory(new File(System.getProperty("user.home")));
		}
	}

	/**
	 * Filters are cleared first because fC is shared between the open and save dialogs; the start
	 * directory and file name are set only when usable, otherwise the chooser keeps its current
	 * ones.
	 */
	private void initFC(String title, File iniDir, String iniName, ExtensionFilter... filters) {
		fC.setTitle(title);
		fC.getExtensionFilters().clear();
		fC.getExtensionFilters().addAll(filters);

		if (Objects.nonNull(iniDir) && iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}
		if (Objects.nonNull(iniName) && !iniName.isEmpty()) {
			fC.setInitialFileName(iniName);
		}
	}

	/**
	 * If the default file exists, the dialog opens in its folder with its name preselected;
	 * otherwise it starts in the configured working directory.
	 */
	@FXML
	private void handleLoadConfigClick() {
		File iniDir = null;
		String iniName = null;
		if (configFile.exists()) {
			logger.debug(configFile.getName());
			iniDir = new File(configFile.getAbsolutePath()).getParentFile();
			iniName = configFile.getName();
		} else {
			iniDir = new File(config.getWorkingDirectory());
		}
		initFC("Select Configuration File", iniDir, iniName, new ExtensionFilter("XML", "*.xml"), new ExtensionFilter("All File", "*.*"));
		File chosen = fC.showOpenDialog(manager.getStage());

		// A cancelled dialog returns null and leaves everything unchanged; a chosen file becomes
		// the target of later plain saves, and the fields are filled before the unsaved state is
		// cleared so the marks made by the listeners are undone.
		if (chosen != null) {
			tmpConfFile = chosen;
			config.loadFromFile(tmpConfFile);
			setValuesFromConfig();
			setFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}

	/**
	 * Starts in the working directory with no suggested name; the chosen file becomes tmpConfFile,
	 * so later plain saves go to it as well.
	 */
	@FXML
	private void handleSaveConfigAsClick() {
		File iniDir = new File(config.getWorkingDirectory());
		initFC("Save Configuration File", iniDir, null, new ExtensionFilter("XML", "*.xml"), new ExtensionFilter("All File", "*.*"));
		File chosen = fC.showSaveDialog(manager.getStage());

		if (Objects.nonNull(chosen)) {
			tmpConfFile = chosen;
			saveConfig(tmpConfFile);
			setFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}

	/**
	 * Writes to the last loaded or saved-as file if there is one, otherwise to the default
	 * location, then clears the unsaved state and reapplies the proxy settings.
	 */
	@FXML
	private void handleSaveConfiguration() {
		if (Objects.nonNull(tmpConfFile)) {
			saveConfig(tmpConfFile);
			setFileInfo(tmpConfFile);
		} else {
			saveConfig(configFile);
			setFileInfo(configFile);
		}
		handlePostSaveNLoadChanges();
	}

	/**
	 * Refills the fields from the values config holds in memory, i.e. those last loaded or saved,
	 * without rereading any file.
	 */
	@FXML
	private void handleResetConfigClick() {
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
	}

	/**
	 * Setting each field's text or selection fires the change listeners, so callers follow this
	 * with handlePostSaveNLoadChanges; the test URI goes through UpdateService.migrateTestUri
	 * before it is shown.
	 */
	private void setValuesFromConfig() {
		workingDirTF.setText(config.getWorkingDirectory());
		testUriTF.setText(UpdateService.migrateTestUri(config.getTestUri()));
		httpProxyHostTF.setText(config.getProxyHostname());
		httpProxyPortTF.setText(config.getProxyPort());
		httpProxyUserTF.setText(config.getProxyUser());
		httpProxyPasswordTF.setText(config.getProxyPassword());
		httpProxyAuthCB.setSelected(config.getAuthenticationRequired());
		acceptAllCertsCB.setSelected(config.getAcceptAllCertificates());
		connectionTimeoutTF.setText(config.getConnectionTimeout());
		readTimeoutTF.setText(config.getReadTimeout());
		usernameTF.setText(config.getUserName());
		countryCdTF.setText(config.getDefaultCountry());
		currencyCdTF.setText(config.getDefaultCurrency());
		performUpdateCheckCB.setSelected(config.getPerformUpdateCheck());
	}

	/**
	 * All field values are copied into config before writing, so the file and the in-memory config
	 * both match the screen; handlePostSaveNLoadChanges later reads the proxy settings from this
	 * same object.
	 */
	private void saveConfig(File cFile) {
		config.setAcceptAllCertificates(acceptAllCertsCB.isSelected());
		config.setAuthenticationRequired(httpProxyAuthCB.isSelected());
		config.setConnectionTimeout(connectionTimeoutTF.getText());
		config.setDefaultCountry(countryCdTF.getText());
		config.setDefaultCurrency(currencyCdTF.getText());
		config.setProxyHostname(httpProxyHostTF.getText());
		config.setProxyPassword(httpProxyPasswordTF.getText());
		config.setProxyPort(httpProxyPortTF.getText());
		config.setProxyUser(httpProxyUserTF.getText());
		config.setReadTimeout(readTimeoutTF.getText());
		config.setTestUri(testUriTF.getText());
		config.setUserName(usernameTF.getText());
		config.setWorkingDirectory(workingDirTF.getText());
		config.setPerformUpdateCheck(performUpdateCheckCB.isSelected());
		config.saveConfigurationDataToFile(cFile);
		setFileInfo(cFile);
	}

	/**
	 * Clears the unsaved flag and the button highlights, fills in a default test URI when the
	 * field is empty, then installs the proxy settings from config.
	 */
	private void handlePostSaveNLoadChanges() {
		unsavedConfigChanges = false;
		saveConfigButton.getStyleClass().remove("add-button-med");
		saveAsConfigButton.getStyleClass().remove("add-button-med");
		resetConfigButton.getStyleClass().remove("remove-button-med");

		if (Objects.isNull(testUriTF.getText()) || testUriTF.getText().isEmpty()) {
			testUriTF.setText("https://update.vendor.example");
		}
		// Runs after every load, save and reset, so the JVM-wide proxy follows config's current
		// values and not unsaved field edits.
		setSystemProxy(config);
	}

	/**
	 * Replaces the process-wide Authenticator and ProxySelector, so every URL connection opened
	 * later, including handleCheckConnection, uses them; an empty hostname means direct
	 * connections, while e.g. host "proxy" with port 8080 yields one HTTP proxy at proxy:8080.
	 */
	private void setSystemProxy(MasterdataConfiguration c) {
		// limit to http&https proxy

		Proxy proxy = Proxy.NO_PROXY;
		if (c.getProxyHostname().length() > 0) {
			Type type = Type.HTTP;
			SocketAddress address = new InetSocketAddress(c.getProxyHostname(), c.getProxyPortAsint());
			proxy = new Proxy(type, address);
		}

		// With authentication on, a fresh cache is installed before the new ProxyAuthenticator
		// becomes the default, so answers cached under the previous credentials are not reused.
		if (c.getAuthenticationRequired()) {
			// clear cached proxy credentials
			AuthCacheValue.setAuthCache(new AuthCacheImpl());
			Authenticator.setDefault(new ProxyAuthenticator(c.getProxyHostname(), c.getProxyPortAsint(), c.getProxyUser(), c.getProxyPassword()));
		} else {
			// remove the ProxyAuthenticator
			Authenticator.setDefault(null);
			// clear cached proxy credentials

			AuthCacheValue.setAuthCache(new AuthCacheImpl());
			Authenticator.setDefault(null);
			logger.debug("resetting authenticator");

		}

		// With a null fallback this selector answers NO_PROXY for schemes other than http and
		// https; for those two it returns the single proxy built above, which is NO_PROXY when no
		// host was configured.
		MyProxySelector ps = new MyProxySelector(null);
		ps.addProxy(proxy);

		ProxySelector.setDefault(ps);
	}

	/**
	 * Shows the name, the full path as text and tooltip, and the file's modification time in short
	 * date-time form; File.lastModified gives 0 for a missing file, which shows as the start of
	 * the epoch.
	 */
	private void setFileInfo(File f) {
		configFileLB.setText(f.getName());
		configFilePAthLB.setText(f.getAbsolutePath());
		configFilePAthLB.setTooltip(new Tooltip(f.getAbsolutePath()));
		Date lastModified = new Date(f.lastModified());
		configFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}

	/**
	 * Only an existing directory is accepted; the text change then marks the configuration as
	 * unsaved through the listener.
	 */
	@FXML
	private void handleWorkingDirFileChooserClick() {
		initDC("Select Working Directory", new File(workingDirTF.getText()));

		File workDir = dC.showDialog(manager.getStage());

		if (workDir != null && workDir.isDirectory()) {
			workingDirTF.setText(workDir.getAbsolutePath());
		}
	}

	/**
	 * Empty text yields defaultValue, and non-numeric text such as "2s" is logged and also yields
	 * defaultValue; "5000" yields 5000.
	 */
	private int getIntValue(TextField field, int defaultValue) {
		int retVal = defaultValue;
		if (Objects.nonNull(field) && !field.getText().isEmpty()) {
			try {
				retVal = Integer.parseInt(field.getText());
			} catch (NumberFormatException numpf) {
				logger.error("NaN", numpf);
			}
		}
		return retVal;
	}

	/**
	 * Delegates to UpdateService.fetchUpdateInfo with the current config; the initial empty
	 * UpdateInfo is always replaced by its result.
	 */
	private UpdateInfo checkUpdate() {
		UpdateInfo retVal = new UpdateInfo();
		logger.debug("checkUpdate");
		logger.debug("Performing update check.");
		retVal = UpdateService.fetchUpdateInfo(config);

		logger.debug("isUpdateAvailable - new version: " + retVal.getVersion());
		return retVal;
	}

	/**
	 * A forced check runs even when automatic checks are off; when neither applies, a fresh empty
	 * UpdateInfo is returned and checkUpdate is never called.
	 */
	public UpdateInfo isUpdateAvailable(boolean forcedCheck) {
		UpdateInfo newVersion = new UpdateInfo();
		logger.debug("isUpdateAvailable");

		if (config.getPerformUpdateCheck() || forcedCheck) {
			newVersion = checkUpdate();

		} else {
			logger.debug("Performing no update check.");
		}

		return newVersion;
	}

	/**
	 * Starts a background update check via {@link UpdateService}, handing the
	 * supplied callback over for the result. Returns {@code null} (and performs
	 * no check) when automatic update checks are disabled in the configuration.
	 *
	 * @param onFxThread callback receiving the {@link UpdateInfo}
	 * @return the background task, or {@code null} when the update check is disabled
	 */
	public Task<UpdateInfo> checkUpdateInBackground(Consumer<UpdateInfo> onFxThread) {
		if (!config.getPerformUpdateCheck()) {
			logger.debug("Performing no update check.");
			return null;
		}
		return UpdateService.fetchUpdateInfoAsync(config, onFxThread);
	}

	/** Triggers a forced update check and reports the result to the user. */
	@FXML
	private void handleCheckUpdate() {
		// Forced, so the check ignores the performUpdateCheck setting; a patch above zero is
		// appended, e.g. version 5 patch 2 reads "TRSuite 5 SP 2", and a version of
		// Integer.MIN_VALUE is reported as a failed check.
		UpdateInfo updateVersion = isUpdateAvailable(true);
		if (UpdateService.isNewer(updateVersion, Manager.THIS_VERSION, Manager.THIS_PATCH_VERSION)) {
			manager.showNotification("Update available", "The new version TRSuite " + updateVersion.getVersion()
					+ (updateVersion.getPatch() > 0 ? " SP " + updateVersion.getPatch() : "")
					+ " is available for download.\n" + "Visit https://www.vendor.example/downloads.html", true);
		} else if (updateVersion.getVersion() == Integer.MIN_VALUE) {
			manager.showNotification("Sorry, Update-Check failed!",
					"Please visit https://www.vendor.example/downloads.html to check for updates.", true);
		} else {
			manager.showNotification("No update available", "You have installed the latest version of TRSuite.", true);
		}
	}

	/**
	 * Trust manager accepting any certificate. It is used only by the connection
	 * test, and only when {@link #acceptAllCertsCB} is checked.
	 */
	TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		}
	} };

	/**
	 * Changes only HTTPS connections, giving them a TLS context built from trustAllCerts and a
	 * verifier that accepts any hostname; if the context cannot be created, the error is logged
	 * and the connection keeps its default checks.
	 */
	private void applyTrustAll(HttpURLConnection conn) {
		if (conn instanceof HttpsURLConnection) {
			try {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, trustAllCerts, new java.security.SecureRandom());
				((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
				((HttpsURLConnection) conn).setHostnameVerifier((hostname, session) -> true);
			} catch (NoSuchAlgorithmException | KeyManagementException e) {
				logger.error("Cannot relax certificate check for the connection test: ", e);
			}
		}
	}
		
	/**
	 * A malformed URL throws MalformedURLException, an IOException; a non-HTTP URL such as file:
	 * fails the cast and a negative timeout is rejected by the setters, both RuntimeExceptions;
	 * all of these end in the catch block with the caution icon and the exception text.
	 */
	@FXML
	private void handleCheckConnection() {
		try {
			URL url = new URL(testUriTF.getText());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			// Must happen before getResponseCode, because the socket factory and hostname verifier
			// only affect sockets created after they are set.
			if (acceptAllCertsCB.isSelected()) {
				applyTrustAll(conn);
			}

			logger.debug("Using proxy: " + conn.usingProxy());
			// Empty or non-numeric timeout fields fall back to 2000 ms each.
			conn.setConnectTimeout(getIntValue(connectionTimeoutTF, 2000));
			conn.setReadTimeout(getIntValue(readTimeoutTF, 2000));
			
			// getResponseCode() opens the connection; connection errors end up in the catch block
			int httpCode = conn.getResponseCode();
			logger.debug("Using proxy: " + conn.usingProxy());
			// For example, 200 or 302 shows the ok icon, while 407 or -1 shows the caution icon.
			connectionImageView.setImage(isReachable(httpCode) ? ok : nok);
			detailsArea.setText(describeResponse(httpCode));
			conn.disconnect();
		} catch (IOException | RuntimeException e) {
			logger.error("Connection failed: " + testUriTF.getText(), e);
			connectionImageView.setImage(nok);
			detailsArea.setText("Connection failed: " + testUriTF.getText() + "\n\n" + e.toString());
		}
	}

	/** Builds the human-readable response text, adding the proxy-authentication hint for a 407. */
	static String describeResponse(int httpCode) {
		// HttpURLConnection reports -1 when the reply is not valid HTTP, and such codes skip the
		// reason lookup; 404 gives "Response: 404 " followed by the reason phrase from
		// HttpStatusCodes when it knows the code.
		if (httpCode < 0) {
			return "Response: no valid HTTP response received (code " + httpCode + ").";
		}
		String reason = HttpStatusCodes.isKnown(httpCode) ? HttpStatusCodes.reasonPhrase(httpCode)
				: "(unknown status code)";
		String text = "Response: " + httpCode + " " + reason;
		if (httpCode == 407) {
			text += "\n\nYour proxy server requires authentication!";
		}
		return text;
	}

    /**
     * Interprets an HTTP status code returned by the connectivity test. Any 1xx
     * informational, 2xx success or 3xx redirection counts as reachable; all
     * other codes, including 4xx and 5xx, count as not reachable.
     */
    static boolean isReachable(int httpCode) {
        // Example: 399 counts as reachable, while 400 and any negative code do not.
        return httpCode >= 100 && httpCode < 400;
    }

	/**
	 * An unparsable test URI stops here with the caution icon; otherwise the icon is set to ok
	 * first and turns to caution only when proxies of unsupported types are found, so finding no
	 * proxy at all leaves it ok.
	 */
	@FXML
	private void handleDetectProxy() {
		URI testUri = null;
		try {
			testUri = new URI(testUriTF.getText());
		} catch (URISyntaxException e) {
			logger.error("Error parsing URI: " + testUriTF.getText(), e);
			detailsArea.setText("Error parsing URI: " + testUriTF.getText() + "\n\n" + e.getLocalizedMessage());
			proxyImageView.setImage(nok);
			return;
		}

		proxyImageView.setImage(ok);

		// first, try detection of HTTP proxies
		Proxy proxy = network.getFirstProxyForType(Type.HTTP, testUri);
		// A proxy without an address, such as Proxy.NO_PROXY, takes the else branch; filling the
		// host and port fires their listeners, so the detected proxy takes effect only with the
		// next save.
		InetSocketAddress addr = (InetSocketAddress) proxy.address();
		if (Objects.nonNull(addr)) {
			httpProxyHostTF.setText(addr.getHostName());
			httpProxyPortTF.setText(Integer.toString(addr.getPort()));
		} else {
			// no HTTP proxy: report other proxy types that were found
			StringBuilder errorMessage = new StringBuilder("No HTTP Proxy found.\n\n");
			httpProxyHostTF.clear();
			httpProxyPortTF.clear();

			// Copied into a new list so that removeIf never modifies the list returned by network.
			List<Proxy> list = new ArrayList<>(network.detectProxies(testUri));
			// filter out NULL values and exclude DIRECT
			list.removeIf(p -> Objects.isNull(p) || Type.DIRECT.equals(p.type()));

			if (!list.isEmpty()) {
				// currently, only HTTP proxies are supported
				proxyImageView.setImage(nok);
				for (Proxy proxy2 : list) {
					errorMessage.append("Found unsupported proxy of type: " + proxy2.type().name() + "\n\n");
				}
			}

			detailsArea.setText(errorMessage.toString());
			logger.debug(errorMessage.toString());
		}
	}

}
