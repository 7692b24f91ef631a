/*
 * Backs a form that edits a pool-report reference through three text fields: reporting FI GIIN,
 * message ref ID and doc ref ID. Every edit to any field sets the inherited changed flag. Loading
 * a reference or attaching the close handler resets that flag. getCarRef builds a CARRefType only
 * when all fields are filled and the GIIN passes its check. isValid applies the same rule but
 * accepts an entirely empty form.
 */
package ch.section11.tr.presentation.carref;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CARRefType;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.util.GIINValidator;

import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import javax.inject.Inject;

public class CarRefPresenter extends AbstractPresenter implements Initializable, Validateable {
    @FXML
    private Button closeBT;
    @FXML
    private TextField reportingFIGIIN_TF;
    @FXML
    private TextField messageRefID_TF;
    @FXML
    private TextField docRefID_TF;
    @Inject
    Fatca2Utils utils;

    public CarRefPresenter() {
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        this.reportingFIGIIN_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            // Restyles only when the new text differs from the old by more than letter case; an
            // empty field counts as acceptable and gets the light background.
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (!GIINValidator.checkGIIN(newValue) && !newValue.isEmpty()) {
                    this.reportingFIGIIN_TF.setStyle("-fx-background-color: #DB5427");
                } else {
                    this.reportingFIGIIN_TF.setStyle("-fx-background-color: #FEFEFE");
                }
            }
        });

        // Change tracking sits in its own listener, so every edit marks the form changed,
        // including case-only edits that skip restyling above.
        this.reportingFIGIIN_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleChange();
        });

        this.messageRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleChange();
        });

        this.docRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleChange();
        });

    }



    public void handleChange(){
        setChanged(true);
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        this.closeBT.setOnAction(eventHandler);
        // Attaching the close handler counts as a fresh start, so afterwards the form reports no
        // unsaved changes.
        setChanged(false);
    }

    public CARRefType getCarRef() {
        // Stays null when any field is empty or the GIIN fails the check, so callers must handle a
        // null result.
        CARRefType carRef = null;
        String reportingFIGIING = reportingFIGIIN_TF.getText();
        String poolReportMessageRefID = messageRefID_TF.getText();
        String poolReportDocRefID = docRefID_TF.getText();

        if (Fatca2Utils.notEmpty(reportingFIGIING, poolReportDocRefID, poolReportMessageRefID) &&
                GIINValidator.checkGIIN(reportingFIGIING)) {
            carRef = utils.generateCarReferenceType(reportingFIGIING,
                    poolReportMessageRefID,poolReportDocRefID);
        }
        return carRef;
    }

    public void clearForm() {
       this.reportingFIGIIN_TF.clear();
       this.messageRefID_TF.clear();
       this.docRefID_TF.clear();
    }

    @FXML
    private void handleClearClick(){
        clearForm();
    }

    public void setCarReference(CARRefType carRef) {
        // Clearing first means a null carRef leaves an empty form rather than stale values.
        clearForm();
        if (Objects.nonNull(carRef)) {
            this.reportingFIGIIN_TF.setText(maskNull(carRef.getPoolReportReportingFIGIIN()));
            this.messageRefID_TF.setText(maskNull(carRef.getPoolReportMessageRefId()));
            this.docRefID_TF.setText(maskNull(carRef.getPoolReportDocRefId()));
        }
        // The clear and setText calls above fire the change listeners, so the flag is reset last
        // to mark the loaded data as unchanged.
        setChanged(false);
    }

    public boolean containsData() {
       return !this.reportingFIGIIN_TF.getText().isEmpty() || !this.messageRefID_TF.getText().isEmpty() ||
                !this.docRefID_TF.getText().isEmpty();
    }


    /**
     * Adds nothing to errors; only the returned boolean reports the outcome.
     */
    public boolean isValid(List<String> errors) {
        boolean retVal = true;
        // An empty form is valid; otherwise all three fields must be filled and the GIIN must
        // pass. For example, with only a doc ref ID entered, containsData is true but the GIIN is
        // empty, so the result is false.
        if (containsData()) {
            retVal = GIINValidator.checkGIIN(this.reportingFIGIIN_TF.getText()) &&  // if no data = valid
            !this.reportingFIGIIN_TF.getText().isEmpty() &&
                    !this.messageRefID_TF.getText().isEmpty() &&
                    !this.docRefID_TF.getText().isEmpty();

        }
        return retVal;
    }

    @Override
    protected void setButtonStyleClassManaged(Button saveBt, Validateable xxx) {
    }
}
