/*
 * Drives the JavaFX form for editing one RCASP record. Its text fields and the editor text of its
 * combo boxes are two-way bound to the record's properties, and converters turn combo text into
 * the typed values. initialize runs once after FXML injection: it fills the option lists, binds to
 * the starting record, then adds the hint, counter and focus behaviour and the format checks.
 * setRcasp moves every binding from the old record to the new one, so the controls always show
 * exactly one record. Generating or copying a DocRefID writes into the model, and the bindings
 * carry the value back to the fields.
 */
package ch.section11.tr.carf.rcasp;

import ch.section11.annotations.FieldFormat;
import ch.section11.annotations.FocusText;
import ch.section11.tr.Manager;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.NexusEnumType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.carf.converter.CountryCodeConverter;
import ch.section11.tr.carf.converter.DocumentTypeConverter;
import ch.section11.tr.carf.converter.NexusTypeConverter;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.controller.AbstractPresenter;

import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import javax.inject.Inject;

import org.controlsfx.control.textfield.TextFields;

public class RCASPPresenter extends AbstractPresenter implements Initializable {

    @Inject
    Manager manager;

    @FXML
    private Text headerText;
    @FocusText(value = "Other Nexus Residence Country ISO Code")
    @FieldFormat(length = 2, regex = "[a-zA-Z]{0,2}")
    @FXML private TextField residenceCountryCd_TF;
    @FocusText(value = "Nexus Type")
    @FXML private ComboBox<String> nexusType_CB;
    @FocusText(value = "Other Nexus Type")
    @FXML private ComboBox<String> otherNexusType_CB;
    @FocusText(value = "Document Reference ID")
    @FieldFormat(length = 200)
    @FXML protected TextField docRefID_TF;
    @FocusText(value = "Document Type Indicator")
    @FXML protected ComboBox<String> docTypeIndication_CB;
    @FocusText(value = "Corrected Document Reference ID")
    @FieldFormat(length = 200)
    @FXML protected TextField correctedDocRefID_TF;
    @FXML private Label docRefID_LB;
    @FXML private Label corrDocRefID_LB;
    @FXML private Label docTypeHint_LB;

    /**
     * Starts with an empty record so that bind() in initialize has properties to attach to before
     * setRcasp is ever called.
     */
    private RCASP rcasp = new RCASP();

    public RCASP getRcasp() {
        return rcasp;
    }

    public void setRcasp(RCASP rcasp) {
        // unbind() must run while this.rcasp still holds the old record, because it reads
        // getRcasp(); if it ran later, the old record would stay bound and edits would reach both
        // records.
        unbind();
        this.rcasp = rcasp;
        bind();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        headerText.textProperty().bind(headerTextProperty);
        validationSupport.setValidationDecorator(cssDecorator);

        bindAutocompletion(resources);

        bind();
        resetHeaderText();
        addListener();
        addInputValidation();
    }


    @Override
    public void bind() {
        docRefID_TF.textProperty().bindBidirectional(getRcasp().docRefIDProperty());
        correctedDocRefID_TF.textProperty().bindBidirectional(getRcasp().correctedDocRefIDProperty());

        // The data lives in the combo boxes' editor text, not their selected value; each converter
        // translates between that text and the model's typed property in both directions.
        Bindings.bindBidirectional(docTypeIndication_CB.getEditor().textProperty(), getRcasp().docTypeProperty(),new DocumentTypeConverter());
        Bindings.bindBidirectional(nexusType_CB.getEditor().textProperty(), getRcasp().nexusProperty(),new NexusTypeConverter());
        Bindings.bindBidirectional(otherNexusType_CB.getEditor().textProperty(), getRcasp().otherNexusTypeProperty(),new NexusTypeConverter());
        Bindings.bindBidirectional(residenceCountryCd_TF.textProperty(), getRcasp().otherNexusTypeCountryProperty(),new CountryCodeConverter());

        // Captures the current record so the lambda reads the same record whose docTypeProperty is
        // the binding's dependency; setRcasp then gets a fresh binding for the new record.
        final RCASP bound = getRcasp();
        docTypeHint_LB.textProperty().bind(Bindings.createStringBinding(
                () -> deletionHint(bound.getDocType()), bound.docTypeProperty()));
    }

    @Override
    public void unbind() {
        // The hint binding depends on the old record's docTypeProperty, so it is released here and
        // rebuilt in bind().
        docTypeHint_LB.textProperty().unbind();
        docRefID_TF.textProperty().unbindBidirectional(getRcasp().docRefIDProperty());
        correctedDocRefID_TF.textProperty().unbindBidirectional(getRcasp().correctedDocRefIDProperty());
        Bindings.unbindBidirectional(docTypeIndication_CB.getEditor().textProperty(), getRcasp().docTypeProperty());
        Bindings.unbindBidirectional(nexusType_CB.getEditor().textProperty(), getRcasp().nexusProperty());
        Bindings.unbindBidirectional(otherNexusType_CB.getEditor().textProperty(), getRcasp().otherNexusTypeProperty());
        Bindings.unbindBidirectional(residenceCountryCd_TF.textProperty(), getRcasp().otherNexusTypeCountryProperty());
    }

    /** Returns the hint shown when the RCASP is marked as deleted (Doc Type Indic OECD3 or OECD13):
     *  all related Crypto Users must be deleted as well. Empty for any other Doc Type Indic. */
    public static String deletionHint(OECDDocTypeIndicEnumType docType) {
        // Because equals is called on the constants, a null docType falls through to the empty
        // string. With OECD_3, the message embeds docType.value() twice.
        if (OECDDocTypeIndicEnumType.OECD_3.equals(docType)
                || OECDDocTypeIndicEnumType.OECD_13.equals(docType)) {
            return "The RCASP is marked as deleted (" + docType.value() + "): "
                    + "all related Crypto Users must be deleted as well ("
                    + docType.value() + " in this message or already in a previous message).";
        }
        return "";
    }


    private void addListener() {

        // The hint shows only when deletionHint returned text, and a managed binding lets a hidden
        // label take no layout space.
        docTypeHint_LB.visibleProperty().bind(docTypeHint_LB.textProperty().isNotEmpty());
        docTypeHint_LB.managedProperty().bind(docTypeHint_LB.visibleProperty());

        addAllFocusListener();

        // Live length counters: 37 typed characters show "Document Reference ID (37/200)"; the 200
        // matches the field's @FieldFormat length.
        docRefID_LB.textProperty().bind(Bindings.concat("Document Reference ID (",docRefID_TF.textProperty().length(),"/",200,")"));
        corrDocRefID_LB.textProperty().bind(Bindings.concat("Corrected Document Reference ID (",correctedDocRefID_TF.textProperty().length(),"/",200,")"));

    }

    private void bindAutocompletion(ResourceBundle resources) {
        TextFields.bindAutoCompletion(residenceCountryCd_TF, CountryCodeType.values());

        // Each option reads "value: description", one per OECDDocTypeIndicEnumType constant, in
        // enum order.
        ObservableList<String> docTypeOptions = FXCollections.observableArrayList(
                Arrays.stream(OECDDocTypeIndicEnumType.values()).map(n->n.value()+": "+n.description()).toArray(String[]::new));
        docTypeIndication_CB.setItems(docTypeOptions);
        // Autocompletion on the editor suggests from the same item list the drop-down shows.
        TextFields.bindAutoCompletion(docTypeIndication_CB.getEditor(), docTypeIndication_CB.getItems());

        nexusType_CB.setItems(nexusOptions());
        TextFields.bindAutoCompletion(nexusType_CB.getEditor(), nexusType_CB.getItems());

        otherNexusType_CB.setItems(nexusOptions());
        TextFields.bindAutoCompletion(otherNexusType_CB.getEditor(), otherNexusType_CB.getItems());
    }

    public static ObservableList<String> nexusOptions() {
        // Builds a new list on every call, so the two nexus combo boxes never share one list
        // instance.
        return FXCollections.observableArrayList(
                Arrays.stream(NexusEnumType.values()).map(n->n.value()+": "+n.description()).toArray(String[]::new));
    }

    private void addInputValidation() {
        addAllFieldFormatAnnotationTextFormatter();
    }

    @Override
    public void resetHeaderText() {
        headerTextProperty.setValue("Edit RCASP Information");
    }

    @FXML
    private void handleDocRefIDClick() {
        // The new ID is written into the model, and the bidirectional binding then updates
        // docRefID_TF and its counter label.
        getRcasp().setDocRefID(manager.getCARFPresenter().generateDocRefID(getRcasp()));
    }

    @FXML
    private void handleCopyDocRefIDToCorrDocRefID() {
        // Copies from the model, not from the field; with two-way binding both hold the same text.
        getRcasp().setCorrectedDocRefID(getRcasp().getDocRefID());
    }
}
