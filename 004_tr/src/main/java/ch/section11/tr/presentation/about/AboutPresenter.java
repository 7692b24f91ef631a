/*
 * Shows the stored license key and its details in an about dialog and lets the user enter a new
 * key. initialize reads the key from preferences, fills every label from a LicenseKeyInfo built
 * from it, and then watches the key field, where any edit switches the OK button to Apply. In
 * Apply mode a click parses the typed key, shows it, saves it and asks the manager to reload the
 * license; otherwise the click closes the dialog stage. The info button shows system properties in
 * a popover, and both links open through HostServices.
 */
package ch.section11.tr.presentation.about;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.sysinfo.SysInfoPresenter;
import ch.section11.tr.presentation.sysinfo.SysInfoView;
import ch.section11.tr.util.LicenseKeyInfo;
import ch.section11.tr.util.Utils;

import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.HostServices;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutPresenter extends AbstractPresenter implements Initializable {
    
    final static Logger logger = LoggerFactory.getLogger(AboutPresenter.class);
    
    @Inject
    HostServices hostServices;
    
    @Inject 
    Manager manager;
    
    @FXML
    private TextField licenseTF;
    @FXML
    private Label userLabel;
    @FXML
    private Label userContact;
    @FXML
    private Label validUntil;
    @FXML
    private Label licType;
    @FXML
    private Label version;
    @FXML
    private Label modules;
    @FXML
    private Label customerID;
    @FXML
    private Button ok;
    @FXML
    private Button infoBut;
    @FXML
    private Hyperlink homepage;
    
    private Stage dialogStage;
    private LicenseKeyInfo license;
    /**
     * Set by the key-field listener. While true, the OK button saves the typed key instead of
     * closing the dialog.
     */
    private boolean isApplyMode = false;
    /**
     * Read from the resource bundle key EULA_URL and opened by handleEULALink.
     */
    private String eulaURI;
    private SysInfoView sysInfoView;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        
        String lic = Utils.getEncryptedLicenseKeyFromPreferences();
        
        // setLicense writes the stored key into licenseTF before the listener below is attached,
        // so filling the form does not turn on Apply mode.
        license = new LicenseKeyInfo(lic);
        setLicense(license);
        version.setText(Manager.VERSION + ", " + Manager.BUILD);        
        
        
        eulaURI = resources.getString("EULA_URL");
        
        /* set ApplyMode as soon as something changes in the fields */
        licenseTF.textProperty().addListener((observable, oldValue, newValue) -> {
            // A case-only edit does not count as a change, e.g. "abc" to "ABC" keeps the OK label.
            if ((Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))) {
                isApplyMode = true;
                ok.setText("Apply");                
            }
        });
        
        // Created once here. handleInfoClick reuses it for every click.
        popover = createPopOver();
        
        // Built once and shown in the popover. Its close button is wired to eventHandler.
        sysInfoView = new SysInfoView();
        ((SysInfoPresenter)sysInfoView.getPresenter()).setCloseButtonListener(eventHandler);
    }
    
    /**
     * Must be called before the user can press OK outside Apply mode, because that click closes
     * this stage.
     */
    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }
    
    
    @FXML
    private void handleInfoClick() {
        showPopOver(sysInfoView, "System Propertiesr", infoBut, PopOver.ArrowLocation.RIGHT_CENTER, null);
    }        
    
    @FXML
    private void handleokClick() {
        
        // The button is reset before the key is parsed, so one click applies and the next click
        // closes.
        if (isApplyMode) {
            //need to save and create a new license object           
            ok.setText("OK");
            isApplyMode = false;            
            license = new LicenseKeyInfo(licenseTF.getText());
            showLicense();
            
            // The key is written to preferences before manager.loadLicense runs.
            Utils.setEncryptedLicenseKeyInPreferences(license.getRawEncryptedInfo());
            logger.debug("Saving new license key " + license);
            manager.loadLicense();
        } else {
            dialogStage.close();
        }
    }

    public LicenseKeyInfo getLicense() {
        return license;
    }

    /**
     * Replaces the shown license and refreshes every field. A null license shows the "No valid
     * license found" state.
     */
    public void setLicense(LicenseKeyInfo license) {
        this.license = license;
        showLicense();
    }
    
    private void showLicense() {
        if (license != null) {
            licenseTF.setText(license.getRawEncryptedInfo());
            userLabel.setText(license.getUserString());
            validUntil.setText(license.getValidUntil());
            customerID.setText(license.getCustomerID());
            userContact.setText(license.getContactEmail());
            // Joins three license values into one sentence, e.g. type "Standard" with 5 named
            // users gives "Standard support until <date> for 5 users".
            licType.setText(license.getSupportType() + " support until " + license.getSupportUntil() + " for " + license.getNamedUsers() + " users");
            modules.setText(license.getModulesAsString());
            
        } else {
            licenseTF.setText("");
            userLabel.setText("No valid license found");
            validUntil.setText("");
            userContact.setText("");
            licType.setText("");
            modules.setText("");
        }
    }
    
    
    @FXML
    private void handleHomepageLink() {
        // Opens the address shown as the link's own text, so that text must be a usable URL.
        hostServices.showDocument(homepage.getText());
    }
    
    @FXML
    private void handleEULALink() {
        hostServices.showDocument(eulaURI);
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        
    }

    @Override
    public void clearForm() {
        
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler){
    }
    
}
