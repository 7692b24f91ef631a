/*
 * Drives the JavaFX form for editing one MessageSpec. During initialize it fills the combo boxes
 * and autocompletion lists, binds every input both ways to the model's properties, then attaches
 * focus texts and text formatters found by scanning this class's own annotated fields. Edits in
 * the form flow into the MessageSpec held in messageSpec, and model changes flow back into the
 * fields. setMessageSpec unbinds from the old object before binding the new one, so unbind and
 * bind must run against the same model instance.
 */
package ch.section11.tr.carf.messagespec;

import ch.section11.annotations.FieldFormat;
import ch.section11.annotations.FocusText;
import ch.section11.tr.Manager;
import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.carf.converter.CountryCodeConverter;
import ch.section11.tr.carf.converter.DocumentTypeConverter;
import ch.section11.tr.carf.converter.MessageTypeConverter;
import ch.section11.tr.carf.converter.StringListConverter;
import ch.section11.tr.carf.converter.XMLGregorianCalendarConverter;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.controller.AbstractPresenter;
import ch.section11.tr.error.ErrorBus;

import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import javax.inject.Inject;

import org.controlsfx.control.textfield.TextFields;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.decoration.GraphicValidationDecoration;
import org.controlsfx.validation.decoration.ValidationDecoration;

public class MessageSpecPresenter
    extends AbstractPresenter
    implements Initializable {

    @FXML
    private Text headerText;
    @FXML
    @FocusText("Sending Company Identification Number")
    @FieldFormat
    private TextField sendingCompanyIN_TF;
    /**
     * The pattern admits at most two letters in either case, e.g. "ch" or "CH"; bind turns the
     * text into a CountryCodeType through CountryCodeConverter.
     */
    @FXML
    @FocusText("Transmitting Country ISO Code")
    @FieldFormat(length = 2, regex = "[a-zA-Z]{0,2}")
    private TextField transmittingCountryCd_TF;
    @FXML
    @FocusText("Receiving Country ISO Code")
    @FieldFormat(length = 2, regex = "[a-zA-Z]{0,2}")
    private TextField receivingCountryCd_TF;
    @FXML
    @FocusText("Message Reference ID")
    @FieldFormat(length = 170)
    private TextField messageReferenceID_TF;
    @FXML
    @FocusText("Corrected Message Reference ID")
    private TextField corrMessageReferenceID_TF;
    @FXML
    @FocusText("Contact")
    @FieldFormat(length = 4000)
    private TextField contactID_TF;
    /**
     * The pattern admits only digits and hyphens, up to ten characters, which is exactly the
     * length of 2020-12-31.
     */
    @FXML
    @FocusText("Reporting Period (YYYY-12-31), e.g. 2020-12-31")
    @FieldFormat(length = 10, regex = "([0-9]|\\-){0,10}")
    private TextField reportingPeriod_TF;
    /**
     * Items are strings of the form "value: description" built in bindAutocompletion; bind ties
     * the editor text to the model, not the selected item.
     */
    @FXML
    @FocusText("Document Type")
    private ComboBox<String> docType_CB;
    @FXML
    @FocusText("Message Type")
    private ComboBox<String> messageType_CB;
    @FXML
    @FocusText("Warning")
    @FieldFormat(length = 4000)
    private TextField warning_TF;
    @FXML
    @FocusText("Timestamp")
    private TextField timestamp_TF;
    @FXML
    private Label warning_LB;
    @FXML
    private Label contact_LB;
    @FXML
    private Label msgRef_LB;
    @FXML
    private Label corMsgRef_LB;
    @FXML
    private Label sendingCompIN_LB;
    @Inject
    Manager manager;

    ErrorBus errorBus = ErrorBus.getErrorBus();
    private ValidationSupport validationSupport = new ValidationSupport();
    private ValidationDecoration cssDecorator = new GraphicValidationDecoration();

    /**
     * Starts as a fresh MessageSpec so the fields have a model to bind to before any
     * setMessageSpec call; getGeneralInfo hands out this same instance, not a copy.
     */
    private MessageSpec messageSpec = new MessageSpec();

    public MessageSpec getGeneralInfo() {
        return messageSpec;
    }

    public void setMessageSpec(MessageSpec messageSpec) {
        // unbind reads the current model through getGeneralInfo, so it has to run before the field
        // is replaced; otherwise the old bindings stay live and the form edits both objects.
        unbind();
        this.messageSpec = messageSpec;
        // Binding copies the new model's values into the fields.
        bind();
    }

    public void initialize(URL location, ResourceBundle resources) {
        // The binding is made before resetHeaderText, so the text set there shows in headerText at
        // once.
        headerText.textProperty().bind(headerTextProperty);
        validationSupport.setValidationDecorator(cssDecorator);

        // The combo box items have to exist before bind attaches the editors' text to the model.
        bindAutocompletion(resources);

        // bind pushes the model's current values into the fields, so they are already filled when
        // the formatters are added afterwards.
        bind();
        resetHeaderText();
        addListener();
        addInputValidation();
    }

    private void addInputValidation() {
        addAllFieldFormatAnnotationTextFormatter();
    }

    /**
     * Only fields declared on the runtime class are scanned, and only those typed exactly
     * TextField with a FieldFormat annotation, so ComboBox editors get no formatter. A field that
     * cannot be read has its stack trace printed and is skipped, and the remaining fields are
     * still processed.
     */
    protected void addAllFieldFormatAnnotationTextFormatter() {

        Arrays.stream(this.getClass().getDeclaredFields())
            .filter(f -> f.getType().equals(TextField.class))
            .filter(f -> f.isAnnotationPresent(FieldFormat.class))
            .forEach(f -> {
                try {
                    addTextFormatter((TextField) f.get(this), f.getAnnotation(FieldFormat.class));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            });
    }

    @Override
    public void resetHeaderText() {
        headerTextProperty.setValue("Edit Message Specification");
    }

    private void bindAutocompletion(ResourceBundle resources) {
        // resources must hold a reportingPeriods entry. Its value is split on commas without
        // trimming, so "2020-12-31, 2021-12-31" would offer the second period with a leading
        // space.
        TextFields.bindAutoCompletion(reportingPeriod_TF, resources.getString("reportingPeriods").split(","));
        TextFields.bindAutoCompletion(transmittingCountryCd_TF, CountryCodeType.values());
        TextFields.bindAutoCompletion(receivingCountryCd_TF, CountryCodeType.values());

        // Each option reads "value: description"; DocumentTypeConverter in bind maps the editor
        // text to the model's enum.
        ObservableList<String> docTypeOptions = FXCollections.observableArrayList(Arrays.stream(OECDDocTypeIndicEnumType.values())
            .map(n -> n.value() + ": " + n.description()).toArray(String[]::new));
        docType_CB.setItems(docTypeOptions);
        // Autocompletion draws on the same observable list that was set as the items.
        TextFields.bindAutoCompletion(docType_CB.getEditor(), docType_CB.getItems());

        ObservableList<String> msgTypeOptions = FXCollections.observableArrayList(Arrays.stream(CarfMessageTypeIndicEnumType.values())
            .map(n -> n.value() + ": " + n.description()).toArray(String[]::new));
        messageType_CB.setItems(msgTypeOptions);
        TextFields.bindAutoCompletion(messageType_CB.getEditor(), messageType_CB.getItems());
    }

    @FXML
    private void handleGenerateMessageReferenceID() {

    }

    @FXML
    private void handleCopyMessageRefIDToCorrMessageRefID() {
        // Appends the current message reference ID to the correction list. Each call adds another
        // entry, even one already present, and the bound corrMessageReferenceID_TF follows through
        // StringListConverter.
        getGeneralInfo().getCorrMessageRefId().add(getGeneralInfo().getMessageRefId());
    }

    @Override
    public void bind() {
        // Values that are not Strings go through a converter, and the rest bind text to text
        // directly. In each pair the field's property comes first, so it takes the model's value
        // when the binding is made.
        Bindings.bindBidirectional(transmittingCountryCd_TF.textProperty(), getGeneralInfo().transmittingCountryProperty(), new CountryCodeConverter());
        Bindings.bindBidirectional(receivingCountryCd_TF.textProperty(), getGeneralInfo().receivingCountryProperty(), new CountryCodeConverter());
        Bindings.bindBidirectional(docType_CB.getEditor().textProperty(), getGeneralInfo().docTypeProperty(), new DocumentTypeConverter());
        Bindings.bindBidirectional(messageType_CB.getEditor().textProperty(), getGeneralInfo().messageTypeIndicProperty(), new MessageTypeConverter());
        Bindings.bindBidirectional(timestamp_TF.textProperty(), getGeneralInfo().timestampProperty(), new XMLGregorianCalendarConverter());
        Bindings.bindBidirectional(corrMessageReferenceID_TF.textProperty(), getGeneralInfo().corrMessageRefIdProperty(), new StringListConverter());

        sendingCompanyIN_TF.textProperty().bindBidirectional(getGeneralInfo().sendingCompanyINProperty());
        messageReferenceID_TF.textProperty().bindBidirectional(getGeneralInfo().messageRefIdProperty());
        contactID_TF.textProperty().bindBidirectional(getGeneralInfo().contactProperty());
        reportingPeriod_TF.textProperty().bindBidirectional(getGeneralInfo().reportingPeriodProperty());
        warning_TF.textProperty().bindBidirectional(getGeneralInfo().warningProperty());

    }

    @Override
    public void unbind() {
        // Mirrors bind pair by pair against whatever getGeneralInfo returns now. No converters are
        // needed because removal matches only on the two properties.
        Bindings.unbindBidirectional(transmittingCountryCd_TF.textProperty(), getGeneralInfo().transmittingCountryProperty());
        Bindings.unbindBidirectional(receivingCountryCd_TF.textProperty(), getGeneralInfo().receivingCountryProperty());
        Bindings.unbindBidirectional(docType_CB.getEditor().textProperty(), getGeneralInfo().docTypeProperty());
        Bindings.unbindBidirectional(messageType_CB.getEditor().textProperty(), getGeneralInfo().messageTypeIndicProperty());
        Bindings.unbindBidirectional(timestamp_TF.textProperty(), getGeneralInfo().timestampProperty());
        Bindings.unbindBidirectional(corrMessageReferenceID_TF.textProperty(), getGeneralInfo().corrMessageRefIdProperty());

        sendingCompanyIN_TF.textProperty().unbindBidirectional(getGeneralInfo().sendingCompanyINProperty());
        messageReferenceID_TF.textProperty().unbindBidirectional(getGeneralInfo().messageRefIdProperty());
        contactID_TF.textProperty().unbindBidirectional(getGeneralInfo().contactProperty());
        reportingPeriod_TF.textProperty().unbindBidirectional(getGeneralInfo().reportingPeriodProperty());
        warning_TF.textProperty().unbindBidirectional(getGeneralInfo().warningProperty());
    }

    private void addListener() {
        addAllFocusListener();
        // Each label shows the live character count against a limit; for example, 12 characters in
        // warning_TF reads "Warning (12/4000)". The count is recomputed on every text change.
        warning_LB.textProperty().bind(Bindings.concat("Warning (", warning_TF.textProperty().length(), "/4000)"));
        contact_LB.textProperty().bind(Bindings.concat("Contact (", contactID_TF.textProperty().length(), "/4000)"));
        msgRef_LB.textProperty().bind(Bindings.concat("Message Reference ID (", messageReferenceID_TF.textProperty().length(), "/170)"));
        // This counts the characters of the converter's rendering of the whole list, not the
        // number of IDs.
        corMsgRef_LB.textProperty().bind(Bindings.concat("Corrected Message Reference IDs (", corrMessageReferenceID_TF.textProperty().length(), "/4000)"));
        sendingCompIN_LB.textProperty().bind(Bindings.concat("Sending Company GIIN (", sendingCompanyIN_TF.textProperty().length(), "/200)"));

    }

    /**
     * Picks up TextField and ComboBox fields carrying FocusText and passes the annotation's text
     * to addFocusListener. As with the formatters, an unreadable field is printed and skipped.
     */
    protected void addAllFocusListener() {
        Arrays.stream(this.getClass().getDeclaredFields())
            .filter(f -> f.getType().equals(TextField.class) || f.getType().equals(ComboBox.class))
            .filter(f -> f.isAnnotationPresent(FocusText.class))
            .forEach(f -> {
                try {
                    addFocusListener((Control) f.get(this), f.getAnnotation(FocusText.class).value());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            });
    }
}
