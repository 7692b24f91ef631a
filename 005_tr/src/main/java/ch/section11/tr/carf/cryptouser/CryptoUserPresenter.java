/*
 * Edit form for a CryptoUser's two document reference IDs. Each text field is bound both ways to
 * the matching property of the current model, so typing updates the model and model setters update
 * the field. Labels beside the fields show a live character count against 200. initialize wires
 * the header, the validation decorator, the bindings, the focus listeners and the input
 * formatters. setCryptoUser swaps models by unbinding from the old one before binding to the new
 * one.
 */
package ch.section11.tr.carf.cryptouser;

import ch.section11.annotations.FieldFormat;
import ch.section11.annotations.FocusText;
import ch.section11.tr.Manager;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.controller.AbstractPresenter;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import javax.inject.Inject;

public class CryptoUserPresenter extends AbstractPresenter implements Initializable {

    @Inject
    Manager manager;

    @FXML
    private Text headerText;

    /**
     * The length of 200 matches the "/200" shown in docRefID_LB.
     */
    @FocusText("Document Reference ID")
    @FieldFormat(length = 200)
    @FXML
    protected TextField docRefID_TF;

    @FocusText("Corrected Document Reference ID")
    @FieldFormat(length = 200)
    @FXML
    protected TextField correctedDocRefID_TF;

    @FXML
    private Label docRefID_LB;
    @FXML
    private Label corrDocRefID_LB;

    /**
     * The default model gives bind() in initialize a target before any setCryptoUser call.
     */
    private CryptoUser cryptoUser = new CryptoUser();

    public CryptoUser getCryptoUser() {
        return cryptoUser;
    }

    public void setCryptoUser(CryptoUser cryptoUser) {
        // unbind reads getCryptoUser(), so it must run before the field is reassigned. Otherwise
        // the text fields would stay tied to the previous model.
        unbind();
        this.cryptoUser = cryptoUser;
        bind();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The Text follows the presenter's headerTextProperty, so resetHeaderText changes what is
        // displayed.
        headerText.textProperty().bind((ObservableValue) headerTextProperty);

        validationSupport.setValidationDecorator(cssDecorator);
        bindAutocompletion(resources);
        bind();
        resetHeaderText();
        addListener();
        addInputValidation();
    }

    @Override
    public void bind() {
        // Binding copies the model's value into the field first, so the field shows the model's
        // existing DocRefID.
        docRefID_TF.textProperty().bindBidirectional(getCryptoUser().docRefIDProperty());
        correctedDocRefID_TF.textProperty().bindBidirectional(getCryptoUser().correctedDocRefIDProperty());
    }

    @Override
    public void unbind() {
        docRefID_TF.textProperty().unbindBidirectional(getCryptoUser().docRefIDProperty());
        correctedDocRefID_TF.textProperty().unbindBidirectional(getCryptoUser().correctedDocRefIDProperty());
    }

    private void addListener() {
        addAllFocusListener();

        // For example, 12 typed characters give "Document Reference ID (12/200)".
        docRefID_LB.textProperty().bind(Bindings.concat("Document Reference ID (", docRefID_TF.textProperty().length(), "/200)"));
        corrDocRefID_LB.textProperty().bind(Bindings.concat("Corrected Document Reference ID (", correctedDocRefID_TF.textProperty().length(), "/200)"));
    }

    private void bindAutocompletion(ResourceBundle resources) {}

    private void addInputValidation() {

        addAllFieldFormatAnnotationTextFormatter();
    }

    @Override
    public void resetHeaderText() {
        headerTextProperty.setValue("Edit Crypto User Information");
    }

    @FXML
    private void handleDocRefIDClick()
    {
        // The generated ID goes into the model, and the bidirectional binding pushes it into
        // docRefID_TF.
        getCryptoUser().setDocRefID(manager.getCARFPresenter().generateDocRefID(getCryptoUser()));
    }

    @FXML
    private void handleCopyDocRefIDToCorrDocRefID()
    {
        // Copies the model's current DocRefID as it is, including null.
        getCryptoUser().setCorrectedDocRefID(getCryptoUser().getDocRefID());
    }
}
