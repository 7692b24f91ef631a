/*
 * Backs a JavaFX form that edits the injected masterdata configuration. It loads the configuration
 * from an XML file into text fields and check boxes, copies the widgets back and saves them, and
 * installs the saved proxy settings as the JVM-wide proxy selector and authenticator. Widget
 * listeners set an unsaved-changes flag that restyles the save, save-as and reset buttons, and
 * each load, save or reset clears that flag and reapplies the proxy through
 * handlePostSaveNLoadChanges. The form also tests a connection to a typed URI, detects an HTTP
 * proxy through the injected network helper, and compares a fetched JSON version and patch with
 * the running ones. initialize must run before any handler, because it creates the status icons
 * and loads the default file.
 */
package ch.section11.tr.presentation.masterdata;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.model.masterdata.UpdateInfo;
import ch.section11.tr.util.NetworkUtils;
import ch.section11.tr.util.ProxyAuthenticator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.neovisionaries.i18n.CountryCode;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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

import javax.inject.Inject;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

import sun.net.www.protocol.http.AuthCacheImpl;
import sun.net.www.protocol.http.AuthCacheValue;
import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class MasterdataPresenter implements Initializable, Validateable {
	static final Logger logger = LoggerFactory.getLogger(MasterdataPresenter.class);

	@Inject
	Manager manager;
	@Inject
	NetworkUtils network;
	@Inject
	MasterdataConfiguration config;

	@FXML	private TextField testUriTF;
	@FXML	private TextField httpProxyHostTF;
	@FXML	private TextField httpProxyPortTF;
	@FXML	private TextField httpProxyUserTF;
	@FXML	private PasswordField httpProxyPasswordTF;
	@FXML	private CheckBox httpProxyAuthCB;
	@FXML	private CheckBox acceptAllCertsCB;
	@FXML	private CheckBox performUpdateCheckCB;	
	@FXML	private TextField connectionTimeoutTF;
	@FXML	private TextField readTimeoutTF;
	@FXML	private TextField workingDirTF;
	@FXML	private TextField usernameTF;
	@FXML	private TextField countryCdTF;
	@FXML	private TextField currencyCdTF;
	@FXML	private TextField statusFileTF;
	@FXML	private Button saveConfigButton;
	@FXML	private Button saveAsConfigButton;
	@FXML	private Button resetConfigButton;
	
	/**
	 * True from the first edit after a load, save or reset until the next one. The style classes
	 * go into a plain list, and each remove in handlePostSaveNLoadChanges drops only one
	 * occurrence, so this flag keeps each class from being added more than once.
	 */
	private boolean unsavedConfigChanges = false;
	
	@FXML	private Label usernameLB;
	@FXML	private Label passwordLB;
	@FXML	private Label configFileLB;
	@FXML	private Label configFileSavedLB;
	@FXML	private Label configFilePAthLB;
	@FXML	private TextArea detailsArea;

	@FXML	private ImageView proxyImageView;
	@FXML	private ImageView connectionImageView;
	/**
	 * Status icons for the proxy and connection checks, created in initialize and null before it
	 * runs.
	 */
	private Image ok;
	private Image nok;
	
	protected DirectoryChooser dC = new DirectoryChooser();
	protected FileChooser fC = new FileChooser();
	/**
	 * Default configuration file under the user's home. initialize loads it, and Save writes to it
	 * while no other file has been chosen.
	 */
	private File configFile = new File(System.getProperty("user.home")+"/AppData/Local/TRSuite/app/TR-masterdataConfig.xml");	
	private File statusFile = new File("Dashboard.xml");
	  
	/**
	 * Holds the last file picked in the load or save-as dialog; while it is non-null, Save writes
	 * there instead of configFile. A cancelled dialog stores null here, so the next Save goes back
	 * to configFile.
	 */
	private File tmpConfFile = null;

	/**
	 * Trust manager whose checks never throw, so no certificate chain is rejected. It is used only
	 * by handleCheckConnection, when the accept-all box is ticked.
	 */
	TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
		@Override
		public java.security.cert.X509Certificate[] getAcceptedIssuers() { return null; }

		@Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {	}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException { }

	} };
	
	/**
	 * setValuesFromConfig must come before handlePostSaveNLoadChanges. Once listeners are
	 * attached, filling the fields marks the form unsaved, and the later call clears that mark and
	 * applies the loaded proxy.
	 */
	public void initConfig() {
		this.config.loadFromFile(this.configFile);
		this.setValuesFromConfig();
		handlePostSaveNLoadChanges();
		this.setFileInfo(this.configFile);
	}


	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The empty value disables no authentication scheme when the JDK tunnels through a proxy,
		// so Basic proxy authentication stays usable for HTTPS connections, which the JDK's
		// default list of disabled schemes would block.
		System.getProperties().put( "jdk.http.auth.tunneling.disabledSchemes", "" );
		
		// No icon is shown until a proxy or connection check has run.
		proxyImageView.setImage(null);
		connectionImageView.setImage(null);

		ok = new Image("/ch/section11/tr/presentation/icons/20/check.png");
		nok = new Image("/ch/section11/tr/presentation/icons/20/caution.png");

		// Runs before any listener is attached, so filling the fields from the default file does
		// not mark the form unsaved.
		this.initConfig();

		// Shared by most widgets: it reacts only to a non-null value that differs from the old
		// one. For the check boxes these values are Booleans.
		ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				if (Objects.nonNull(newValue) && !newValue.equals(oldValue) ) {
					handleConfigChanges();
				}
			}
		};
		
		workingDirTF.textProperty().addListener(configChangeListener);
		httpProxyHostTF.textProperty().addListener(configChangeListener);
		// Besides marking the form unsaved, this colours the field by validPort: "8080" gets the
		// light background, while "80a" or "-1" get the orange-red one.
		httpProxyPortTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				handleConfigChanges();
				if (this.validPort(this.httpProxyPortTF)) {
					this.httpProxyPortTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					this.httpProxyPortTF.setStyle("-fx-background-color: #DB5427");
				}
			}
		});
		// Same digit-only colouring as the port field, applied to the connection timeout in
		// milliseconds.
		connectionTimeoutTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				handleConfigChanges();
				if (this.validPort(this.connectionTimeoutTF)) {
					this.connectionTimeoutTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					this.connectionTimeoutTF.setStyle("-fx-background-color: #DB5427");
				}
			}
		});
		// Same digit-only colouring, for the read timeout.
		readTimeoutTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue) ) {
				handleConfigChanges();
				if (this.validPort(this.readTimeoutTF)) {
					this.readTimeoutTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					this.readTimeoutTF.setStyle("-fx-background-color: #DB5427");
				}
			}
		});
		
		httpProxyUserTF.textProperty().addListener(configChangeListener);
		httpProxyPasswordTF.textProperty().addListener(configChangeListener);
		testUriTF.textProperty().addListener(configChangeListener);
		usernameTF.textProperty().addListener(configChangeListener);
		currencyCdTF.textProperty().addListener(configChangeListener);
		countryCdTF.textProperty().addListener(configChangeListener);
		

		httpProxyAuthCB.selectedProperty().addListener(configChangeListener);
		performUpdateCheckCB.selectedProperty().addListener(configChangeListener);
		// Second listener on the same box: it shows or hides the credential fields on every
		// toggle, without the non-null and changed checks.
		httpProxyAuthCB.selectedProperty().addListener((observable, wasSelected, isNowSelected) -> 
        	this.showAuthenication(isNowSelected));

		// Suggestions come from the country and currency enum values. Typed text that matches no
		// suggestion is still accepted and saved.
		TextFields.bindAutoCompletion(countryCdTF, CountryCode.values());
		TextFields.bindAutoCompletion(currencyCdTF, CurrCodeType.values());


		// Hide Auth
		this.showAuthenication(config.getAuthenticationRequired());
	}
	
	/**
	 * Changes visibility only: hidden credential fields keep their text, and saveConfig still
	 * writes it.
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
	 * Pattern.matches needs the whole text to match, so "80" passes, while " 80" and "-1" fail; an
	 * empty field passes as well.
	 */
	private boolean validPort(TextField field) {
		return Pattern.matches("[0-9]*", field.getText()) || field.getText().isEmpty() ? true : false;
	}
	
	/**
	 * Marks the form unsaved and adds the highlight classes on the first change after a clean
	 * state.
	 */
	private void handleConfigChanges() {
		if (!unsavedConfigChanges) {
			saveConfigButton.getStyleClass().add("add-button-med");
			saveAsConfigButton.getStyleClass().add("add-button-med");
			resetConfigButton.getStyleClass().add("remove-button-med");
		}
		this.unsavedConfigChanges = true;
	}
	
	/**
	 * Falls back to the user's home when the given directory is null, missing or not a directory,
	 * so the dialog always opens in a folder that exists.
	 */
	private void initDC(String title, File iniDir) {
		this.dC.setTitle(title);
		if (Objects.nonNull(iniDir) && iniDir.exists() && iniDir.isDirectory()) {
			this.dC.setInitialDirectory(iniDir);
		} else {
			this.dC.setInitialDirectory(new File(System.getProperty("user.home")));
		}
	}

	/**
	 * The one fC instance serves both load and save-as, so the filters are replaced on each call.
	 * A null or invalid directory or name leaves the previous value in place: a name set by an
	 * earlier load carries over to a later save-as.
	 */
	private void initFC(String title, File iniDir, String iniName, FileChooser.ExtensionFilter ... filters ) {
		this.fC.setTitle(title);
		this.fC.getExtensionFilters().clear();
		this.fC.getExtensionFilters().addAll(filters);
		if (Objects.nonNull(iniDir) && iniDir.exists() && iniDir.isDirectory()) {
			this.fC.setInitialDirectory(iniDir);
		}
		if (Objects.nonNull(iniName) && !iniName.isEmpty()) {
			this.fC.setInitialFileName(iniName);
		}
	}
	
	/**
	 * Starts in the folder of the default configFile when it exists, otherwise in the stored
	 * working directory. A file loaded earlier does not change this starting point.
	 */
	@FXML	private void handleLoadConfigClick() {
		File iniDir = null;
		String iniName = null;
		if (this.configFile.exists()) {
			logger.debug( this.configFile.getName());
			iniDir = new File(this.configFile.getAbsolutePath()).getParentFile();
			iniName = this.configFile.getName();
		} else {
			iniDir = new File( this.config.getWorkingDirectory() );
		}
		
		initFC( "Select Configuration File", iniDir, iniName, 
				new FileChooser.ExtensionFilter("XML", "*.xml"), 
				new FileChooser.ExtensionFilter("All File", "*.*") );

		// showOpenDialog returns null on cancel, and that null is stored too, so a later Save
		// writes to configFile again.
		this.tmpConfFile = this.fC.showOpenDialog(this.manager.getStage());
		if (tmpConfFile != null) {
			// Order matters: filling the fields fires the listeners and marks the form unsaved,
			// and the final call clears that and installs the newly loaded proxy.
			this.config.loadFromFile(tmpConfFile);
			this.setValuesFromConfig();
			this.setFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
	}
	
	@FXML	private void handleSaveConfigAsClick() {
		// The start folder comes from the stored configuration, not from the working-directory
		// field, so an unsaved edit to that field has no effect here.
		File iniDir = new File( this.config.getWorkingDirectory() );

		initFC( "Save Configuration File", iniDir, null, 
				new FileChooser.ExtensionFilter("XML", "*.xml"), 
				new FileChooser.ExtensionFilter("All File", "*.*") );
		
		tmpConfFile = this.fC.showSaveDialog(this.manager.getStage());
		if (Objects.nonNull(tmpConfFile)) {
			this.saveConfig(tmpConfFile);
			this.setFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}
		
	}
	
	/**
	 * Writes to the file from the last load or save-as if there was one, otherwise to the default
	 * configFile.
	 */
	@FXML	private void handleSaveConfiguration() {
		if (Objects.nonNull(tmpConfFile)) {
			this.saveConfig(tmpConfFile);
			this.setFileInfo(tmpConfFile);
		} else {
			this.saveConfig(configFile);
			this.setFileInfo(configFile);
		} 
		handlePostSaveNLoadChanges();
	}
	
	/**
	 * Discards edits by copying the stored configuration back. The configuration changes only in
	 * saveConfig and when loading, so this restores the last saved or loaded values.
	 */
	@FXML		private void handleResetConfigClick() {
		this.setValuesFromConfig();
		handlePostSaveNLoadChanges();
	}
	
	
	
	/**
	 * Once listeners are attached, each setter here can fire them, so callers follow this with
	 * handlePostSaveNLoadChanges. Setting the authentication box also shows or hides the
	 * credential fields.
	 */
	private void setValuesFromConfig() {
		
		workingDirTF.setText(config.getWorkingDirectory());
		testUriTF.setText(config.getTestUri());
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
	 * Copies the widgets into config before writing, so the file and the in-memory configuration
	 * agree after a save.
	 */
	private void saveConfig(File cFile) {
		
		config.setAcceptAllCertificates( acceptAllCertsCB.isSelected() );
		config.setAuthenticationRequired( httpProxyAuthCB.isSelected() );
		config.setConnectionTimeout( connectionTimeoutTF.getText() );
		config.setDefaultCountry( countryCdTF.getText() );
		config.setDefaultCurrency( currencyCdTF.getText() );
		config.setProxyHostname( httpProxyHostTF.getText() );
		config.setProxyPassword( httpProxyPasswordTF.getText() );
		config.setProxyPort( httpProxyPortTF.getText() );
		config.setProxyUser( httpProxyUserTF.getText() );
		config.setReadTimeout( readTimeoutTF.getText() );
		config.setTestUri( testUriTF.getText() );
		config.setUserName( usernameTF.getText() );
		config.setWorkingDirectory( workingDirTF.getText() );
		config.setPerformUpdateCheck( performUpdateCheckCB.isSelected() );	
		
		config.saveConfigurationDataToFile(cFile);
		this.setFileInfo( cFile );
	}
	
	/**
	 * Runs after every load, save and reset. An empty test URI is filled with a default so the
	 * connection and proxy checks have a target.
	 */
	private void handlePostSaveNLoadChanges() {
		this.unsavedConfigChanges = false;
		saveConfigButton.getStyleClass().remove("add-button-med");
		saveAsConfigButton.getStyleClass().remove("add-button-med");
		resetConfigButton.getStyleClass().remove("remove-button-med");
		if (Objects.isNull(testUriTF.getText()) || testUriTF.getText().isEmpty()) {
			testUriTF.setText("http://update.vendor.example");
		}
		// Applies the proxy from the stored configuration, not from the fields, so proxy edits
		// take effect only after a save, load or reset.
		this.setSystemProxy(config);
	}

	
	/**
	 * Uses an HTTP proxy when a hostname is set, otherwise Proxy.NO_PROXY. For example, host
	 * "proxy" with port "3128" gives an HTTP proxy at proxy:3128, while an empty host gives a
	 * direct connection.
	 */
	private void setSystemProxy(MasterdataConfiguration c) {

		// System Proxy
		Proxy.Type type;
		SocketAddress address;
		Proxy proxy = Proxy.NO_PROXY;
		if (c.getProxyHostname().length() > 0) {
			type = Proxy.Type.HTTP;
			address = new InetSocketAddress(c.getProxyHostname(),c.getProxyPortAsint());
			proxy = new Proxy(type,address);
		} 

		// A fresh authentication cache drops credentials cached by earlier HttpURLConnection
		// requests, so changed proxy credentials are used on the next request.
		if (c.getAuthenticationRequired()) {
			AuthCacheValue.setAuthCache(new AuthCacheImpl());
			Authenticator.setDefault(new ProxyAuthenticator(c.getProxyUser(), c.getProxyPassword()));
		} else {
			Authenticator.setDefault(null);
			// clear cached HttpURLConnection authentication
			AuthCacheValue.setAuthCache(new AuthCacheImpl());
			Authenticator.setDefault(null);
			logger.debug("resetting authenticator");
		}
		
		// ProxySelector.setDefault replaces whatever selector was installed before, including one
		// from an earlier call, for the whole JVM.
		MyProxySelector ps = new MyProxySelector(null);
		ps.addProxy(proxy);

		ProxySelector.setDefault(ps);

	}
	
	/**
	 * Shows the file's name, its full path with a tooltip for long paths, and its last-modified
	 * time in the locale's short format. File.lastModified returns 0 for a file that does not
	 * exist, so an unsaved default file shows the epoch.
	 */
	private void setFileInfo(File f) {
		configFileLB.setText( f.getName() );
		configFilePAthLB.setText( f.getAbsolutePath() );
		this.configFilePAthLB.setTooltip(new Tooltip(f.getAbsolutePath()));
		Date lastModified = new Date( f.lastModified() );
		this.configFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
	}
	
	@FXML		private void handleWorkingDirFileChooserClick() {
		// Starts in the folder typed in the field when it exists, otherwise in the user's home.
		initDC("Select Working Directory", new File(workingDirTF.getText()));
		File workDir = this.dC.showDialog(this.manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			workingDirTF.setText(workDir.getAbsolutePath());
		}
	}
	
	@FXML		private void handleStatusFileChooserClick() {
		throw new NotImplementedException();
	}
	
	/**
	 * Returns the default for a null or empty field, and also for unparsable text after logging
	 * it. With a default of 2000, "" gives 2000, "abc" gives 2000 and "5000" gives 5000.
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
	 * Any exception, non-2xx status or unparsable body leaves the freshly built UpdateInfo as the
	 * result. handleCheckUpdate treats a version of Integer.MIN_VALUE as a failed check.
	 */
	private UpdateInfo checkUpdate(){
		UpdateInfo retVal = new UpdateInfo();
		logger.debug("checkUpdate");
		try {
			logger.debug("Performing update check.");
			// try-with-resources closes the client, and the response below, even when the request
			// throws.
			try (CloseableHttpClient httpclient = HttpClients.custom().build()) {
				HttpHost target = new HttpHost("www.vendor.example", 80, "http");
				HttpClientContext localContext = HttpClientContext.create();

				URI uri = new URIBuilder().setScheme("http").setHost("www.vendor.example")
						.setPath("/update/version2.json").build();

				HttpGet getRequest = new HttpGet(uri);

				// The proxy comes from the stored configuration and is set on this request only.
				if (Objects.nonNull(config.getProxyHostname()) && !config.getProxyHostname().isEmpty()) {
					RequestConfig reqConfig = RequestConfig.custom().setProxy(
							new HttpHost(config.getProxyHostname(), config.getProxyPortAsint(), "http")).build();
					getRequest.setConfig(reqConfig);
				}

				// Sends two separate accept headers, one for JSON and one for XML.
				getRequest.addHeader("accept", "application/json");
				getRequest.addHeader("accept", "application/xml");
				logger.debug("Executing request " + getRequest.getRequestLine() + " to target " + target);

				// Only a 2xx body is parsed. A null parse result keeps the default retVal.
				try (CloseableHttpResponse response = httpclient.execute(target, getRequest, localContext);) {
					int httpState = response.getStatusLine().getStatusCode();
					if (httpState >= 200 && httpState < 300) {
						final String jsonItems = EntityUtils.toString(response.getEntity());
						UpdateInfo info = generateUpdateInfo(jsonItems);
						if (Objects.nonNull(info)) {
							retVal = info;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("Update check not possible.", e);
		}
		logger.debug("isUpdateAvailable - new version: " + retVal.getVersion());
		return retVal;
	}

	/**
	 * Public entry point: it skips the network entirely when update checks are turned off, unless
	 * forcedCheck is true, as it is for the button.
	 */
	public UpdateInfo isUpdateAvailable(boolean forcedCheck) {
		UpdateInfo newVersion = new UpdateInfo();
		logger.debug("isUpdateAvailable");
		if (!config.getPerformUpdateCheck() && !forcedCheck) {
			logger.debug("Performing no update check.");
		} else {
			newVersion = this.checkUpdate();
		}
		return newVersion;
	}
	
	/**
	 * Returns null for null input or when Jackson cannot map the text to UpdateInfo, and the
	 * caller then keeps its default.
	 */
	private UpdateInfo generateUpdateInfo(String jsonItems) {
		UpdateInfo retVal = null;
		if (Objects.nonNull(jsonItems)) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				retVal = mapper.readValue(jsonItems, UpdateInfo.class);
			} catch (IOException e) {
				logger.error("error generating item from Json: " + jsonItems, e);
			}
		}
		return retVal;
	}
	
	@FXML 	private void handleCheckUpdate() {
		UpdateInfo updateVersion = this.isUpdateAvailable(true);
		// && binds tighter than ||, so "no update" means the local major is at least the remote
		// one and either the majors differ or the local patch is at least the remote patch, or the
		// remote version is at or below Integer.MIN_VALUE. With local 5 patch 2, remote 5 patch 3
		// gives an update, while remote 4 patch 9 does not.
		if ( Manager.THIS_VERSION >= updateVersion.getVersion() && ( (Manager.THIS_VERSION != updateVersion.getVersion() ) || ( Manager.THIS_PATCH_VERSION >= updateVersion.getPatch() ) ) || updateVersion.getVersion() <= Integer.MIN_VALUE) {
			if ( updateVersion.getVersion() == Integer.MIN_VALUE ) {
				this.manager.showNotification("Sorry, Update-Check failed!", "Please visit https://www.product.example/downloads.html to check for updates.", true);
			} else {
				this.manager.showNotification("No update available", "You have installed the latest version of TRSuite.", true);
			}
		} else {
			// " SP n" is appended only when the remote patch is above zero.
			this.manager.showNotification("Update available", "The new version TRSuite "+updateVersion.getVersion() + (updateVersion.getPatch() > 0 ? " SP "+updateVersion.getPatch() : "") + " is available for download.\nVisit https://www.product.example/downloads.html", true);
		}
	}
	
	/**
	 * The connection uses the JVM default proxy selector and authenticator from setSystemProxy,
	 * which reflect the last saved or loaded settings. The timeouts, by contrast, are read
	 * straight from the fields.
	 */
	@FXML	private void handleCheckConnection() {
		try {
			URL url = new URL( testUriTF.getText() );
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// SSL Trustmanager Override, for this connection test only
			if (this.acceptAllCertsCB.isSelected() && conn instanceof HttpsURLConnection) {
				try { 
					SSLContext sc = SSLContext.getInstance("TLS");
					sc.init(null, trustAllCerts, new SecureRandom());
					((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
					HostnameVerifier allHostsValid = new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) { return true; }
					};
					((HttpsURLConnection) conn).setHostnameVerifier(allHostsValid);
				} catch (NoSuchAlgorithmException | KeyManagementException e) {
					logger.error("Setting HostnameVerifier failed: ",e);
				}
			}
			
			logger.debug("Using proxy: "+conn.usingProxy());
			
			// The fields hold milliseconds, and an empty or unparsable field falls back to 2000.
			conn.setConnectTimeout(this.getIntValue(this.connectionTimeoutTF, 2000 ));
			conn.setReadTimeout(this.getIntValue(this.readTimeoutTF,2000));
			
			// getResponseCode sends the request. A connect failure or timeout throws IOException,
			// which the catch below turns into the failure icon and message.
			int httpCode = conn.getResponseCode();
			logger.debug("Using proxy: "+conn.usingProxy());

			HttpStatus httpStatus = HttpStatus.valueOf( httpCode );
			logger.debug("Response-Reason: "+httpStatus.getReasonPhrase());

			// 1xx to 3xx responses count as reachable, 4xx and 5xx as failures; the code and
			// reason phrase are shown either way.
			if (httpStatus.is1xxInformational()) {
				this.connectionImageView.setImage(ok);
			} else if (httpStatus.is2xxSuccessful()) {
				this.connectionImageView.setImage(ok);
			} else if (httpStatus.is3xxRedirection()) {
				this.connectionImageView.setImage(ok);
			} else if (httpStatus.is4xxClientError()) {
				this.connectionImageView.setImage(nok);
			} else if (httpStatus.is5xxServerError()) {
				this.connectionImageView.setImage(nok);
			}
			this.detailsArea.setText("Response: "+httpCode+ " "+httpStatus.getReasonPhrase());
			// 407 is Proxy Authentication Required, so the hint is appended to the same details
			// text.
			if (httpCode == 407) {
				this.detailsArea.setText("Response: "+httpCode+ " "+httpStatus.getReasonPhrase() + "\n\n" + "Your proxy server requires authentication!");
			}
			conn.disconnect();
		} catch (IOException e) {
			logger.error("Connection failed: "+this.testUriTF.getText(),e);
			this.connectionImageView.setImage(nok);
			this.detailsArea.setText("Connection failed: "+this.testUriTF.getText() + "\n\n" + e.toString());
		}
	}

	@FXML 	private void handleDetectProxy() {
		URI testUri = null;
		try {
			// If the field cannot be parsed, the catch returns before testUri is used.
			testUri = new URI("http://update.vendor.example");
			testUri = new URI(this.testUriTF.getText());
			
		} catch (URISyntaxException e) {
			logger.error("Error parsing URI: "+this.testUriTF.getText(),e );
			this.detailsArea.setText("Error parsing URI: "+this.testUriTF.getText() + "\n\n" + e.getLocalizedMessage() );
			this.proxyImageView.setImage(this.nok);
			return;
		}
		// The success icon is set once parsing works. It switches to the failure icon only when
		// non-HTTP proxies are found, so finding no proxy at all still shows success with the "No
		// HTTP Proxy found." text.
		this.proxyImageView.setImage(this.ok);
		
		Proxy proxy = this.network.getFirstProxyForType(Proxy.Type.HTTP,testUri);
		// Proxy.NO_PROXY has a null address, so a direct connection takes the else branch.
		InetSocketAddress addr = (InetSocketAddress) proxy.address();
		if ( Objects.nonNull(addr) ) {			
			// setText fires the field listeners, so a detected proxy marks the form unsaved. It
			// takes effect only after a save.
			this.httpProxyHostTF.setText(addr.getHostName());
			this.httpProxyPortTF.setText(Integer.toString(addr.getPort()));
		} else {
			StringBuilder errorMessage = new StringBuilder( "No HTTP Proxy found.\n\n" );
			this.httpProxyHostTF.clear();
			this.httpProxyPortTF.clear();
			// Lists every other proxy the helper reports for this URI by type name. Their hosts
			// are not copied into the form.
			final List<Proxy> list = this.network.detectProxies(testUri);
			if (Objects.nonNull(list) && !list.isEmpty() ) {
				this.proxyImageView.setImage(nok);
				for (Proxy proxy2 : list) {
					errorMessage.append( "Found unsupported proxy of type: " + proxy2.type().name() + "\n\n" );
				}
			} 
			this.detailsArea.setText(errorMessage.toString());
			logger.debug(errorMessage.toString());
		}
		
	}
}
