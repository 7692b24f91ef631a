/*
 * Drives the message specification form by binding its text fields and combo box editors both ways
 * to the properties of one MessageSpec, with converters for the country, document type, message
 * type and timestamp fields. initialize wires the header, validation decorator, autocompletion
 * lists, bindings, listeners and text formatters in that order. setMessageSpec changes the model
 * by unbinding from the current one before binding the new one. Generating the message reference
 * ID and applying the document type to the crypto users are passed to the CARF presenter reached
 * through the injected Manager.
 */
package ch.section11.tr.carf.messagespec;

import ch.section11.annotations.FieldFormat;
import ch.section11.annotations.FocusText;
import ch.section11.tr.Manager;
import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.carf.configuration.CarfEntryDefaults;
import ch.section11.tr.carf.converter.CountryCodeConverter;
import ch.section11.tr.carf.converter.DocumentTypeConverter;
import ch.section11.tr.carf.converter.MessageTypeConverter;
import ch.section11.tr.carf.converter.XMLGregorianCalendarConverter;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.controller.AbstractPresenter;

import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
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

/**
 * headerTextProperty, validationSupport, cssDecorator and the annotation-driven focus and
 * formatter helpers used here are inherited from AbstractPresenter.
 */
public class MessageSpecPresenter extends AbstractPresenter implements Initializable {

	// header Text
	@FXML
	private Text headerText;
	// form fields
	@FocusText(value = "Sending Company Identification Number")
	@FieldFormat
	@FXML
	private TextField sendingCompanyIN_TF;
	/**
	 * Length 2 and the letters-only pattern restrict input to a two-letter code;
	 * CountryCodeConverter in bind turns that text into the model's country value.
	 */
	@FocusText(value = "Transmitting Country ISO Code")
	@FieldFormat(length = 2, regex="[a-zA-Z]{0,2}")
	@FXML
	private TextField transmittingCountryCd_TF;
	@FocusText(value = "Receiving Country ISO Code")
	@FieldFormat(length = 2, regex="[a-zA-Z]{0,2}")
	@FXML
	private TextField receivingCountryCd_TF;
	/**
	 * Items are "value: description" strings built in bindAutocompletion; DocumentTypeConverter
	 * maps the editor text to the model's document type.
	 */
	@FocusText(value = "Document Type")
	@FXML
	private ComboBox<String> docType_CB;
	@FocusText(value = "Warning")
	@FieldFormat(length = 4000)
	@FXML
	private TextField warning_TF;
	/**
	 * The 4000 limit matches the counter that addListener binds to contact_LB.
	 */
	@FocusText(value = "Contact")
	@FieldFormat(length = 4000)
	@FXML
	private TextField contactID_TF;
	/**
	 * The 170 limit matches the "/170" counter shown in msgRef_LB.
	 */
	@FocusText(value = "Message Reference ID")
	@FieldFormat(length = 170)
	@FXML
	private TextField messageReferenceID_TF;
	@FocusText(value = "CARF Message Type")
	@FXML
	private ComboBox<String> messageType_CB;
	/**
	 * The pattern allows up to ten digits and hyphens, so "2020-12-31" fits exactly.
	 */
	@FocusText(value = "Reporting Period (YYYY-12-31), e.g. 2020-12-31")
	@FieldFormat(length = 10, regex="([0-9]|\\-){0,10}")
	@FXML
	private TextField reportingPeriod_TF;
	/**
	 * No FieldFormat; the text is converted by XMLGregorianCalendarConverter in bind.
	 */
	@FocusText(value = "Timestamp")
	@FXML
	private TextField timestamp_TF;
	
	// helper fields
	@FXML
	private Label warning_LB;
	/**
	 * These labels, like warning_LB, have their text bound in addListener to a live character
	 * count.
	 */
	@FXML
	private Label contact_LB;
	@FXML
	private Label msgRef_LB;
	@FXML
	private Label sendingCompIN_LB;
	
	/**
	 * Set by injection rather than the constructor; the focus listener checks it for null before
	 * use.
	 */
	@Inject
	Manager manager;
	// Business Model
	private MessageSpec messageSpec;

	/**
	 * An empty MessageSpec is created so that bind() in initialize has a model even if
	 * setMessageSpec is never called.
	 */
	public MessageSpecPresenter() {
		this.messageSpec = new MessageSpec();
	}

	/**
	 * bind and unbind read the model through this getter, so they always act on the spec that is
	 * current when they run.
	 */
	public MessageSpec getGeneralInfo() {
		return messageSpec;
	}

	public void setMessageSpec(MessageSpec messageSpec) {
		// Unbinding must happen while the old spec is still current; reassigning first would
		// unbind from the new spec and leave the fields tied to the old one.
		unbind();
		this.messageSpec = messageSpec;
		bind();
	}

	// Initializes the controller class.
	public void initialize(URL location, ResourceBundle resources) {

		// The header shows whatever headerTextProperty holds, so resetHeaderText changes it.
		headerText.textProperty().bind(headerTextProperty);
		
		// validation
		validationSupport.setValidationDecorator(cssDecorator);
		// autocompletions
		bindAutocompletion(resources);

		// bind
		bind();
		// Runs after bind so the header text is set once the form is wired.
		resetHeaderText();
		addListener();
		// Formatters are added last, after the bindings and listeners are in place.
		addInputValidation();
	}

	// sets the respective Format Text to all FieldFormat annotated Fields
	private void addInputValidation() {
		// Each @FieldFormat field gets a formatter from its length and regex values.
		addAllFieldFormatAnnotationTextFormatter();
		
	}

	@Override
	public void resetHeaderText() {
		headerTextProperty.setValue("Edit Message Specification");
	}
	
	// autocompletion method bindings
	private void bindAutocompletion(ResourceBundle resources) {
		// 1. for TextFields
		TextFields.bindAutoCompletion(reportingPeriod_TF, resources.getString("reportingPeriods").split(","));
		// Suggestions are the CountryCodeType constants; the receiving country field gets the same
		// list.
		TextFields.bindAutoCompletion(transmittingCountryCd_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(receivingCountryCd_TF, CountryCodeType.values());
		
		// 2. for ComboBoxes
		// doc type
		ObservableList<String> docTypeOptions = FXCollections
				.observableArrayList(Arrays.stream(OECDDocTypeIndicEnumType.values())
						.map(n -> n.value() + ": " + n.description()).toArray(String[]::new));
		// Each option joins an enum value and its description, e.g. value "X" with description "Y"
		// becomes "X: Y".
		docType_CB.setItems(docTypeOptions);
		// Autocompletion works on the editor text using the same list as the drop-down.
		TextFields.bindAutoCompletion(docType_CB.getEditor(), docType_CB.getItems());
		
		// message type indic
		ObservableList<String> msgTypeOptions = FXCollections
				.observableArrayList(Arrays.stream(CarfMessageTypeIndicEnumType.values())
						.map(n -> n.value() + ": " + n.description()).toArray(String[]::new));
		// Same "value: description" format as the document type options.
		messageType_CB.setItems(msgTypeOptions);
		TextFields.bindAutoCompletion(messageType_CB.getEditor(), messageType_CB.getItems());
	}

	/**
	 * Called from FXML; no ID logic lives here, the CARF presenter builds the reference ID.
	 */
	@FXML
	private void handleGenerateMessageReferenceID() {
		// call manager method
		manager.getCARFPresenter().generateMessageRefID();
	}

	@Override
	public void bind() {
		// These five pairs need converters because the model properties are typed values, not
		// strings.
		Bindings.bindBidirectional(transmittingCountryCd_TF.textProperty(), getGeneralInfo().transmittingCountryProperty(), new CountryCodeConverter());
		Bindings.bindBidirectional(receivingCountryCd_TF.textProperty(), getGeneralInfo().receivingCountryProperty(), new CountryCodeConverter());
		Bindings.bindBidirectional(docType_CB.getEditor().textProperty(), getGeneralInfo().docTypeProperty(), new DocumentTypeConverter());
		Bindings.bindBidirectional(messageType_CB.getEditor().textProperty(), getGeneralInfo().messageTypeIndicProperty(), new MessageTypeConverter());
		Bindings.bindBidirectional(timestamp_TF.textProperty(), getGeneralInfo().timestampProperty(), new XMLGregorianCalendarConverter());

		// These model properties are bound directly to the text without a converter.
		sendingCompanyIN_TF.textProperty().bindBidirectional(getGeneralInfo().sendingCompanyINProperty());
		messageReferenceID_TF.textProperty().bindBidirectional(getGeneralInfo().messageRefIdProperty());
		contactID_TF.textProperty().bindBidirectional(getGeneralInfo().contactProperty());
		reportingPeriod_TF.textProperty().bindBidirectional(getGeneralInfo().reportingPeriodProperty());
		warning_TF.textProperty().bindBidirectional(getGeneralInfo().warningProperty());
	}

	@Override
	public void unbind() {
		// Each binding is removed by the same property pair used in bind, so both lists must stay
		// in step.
		Bindings.unbindBidirectional(transmittingCountryCd_TF.textProperty(), getGeneralInfo().transmittingCountryProperty());
		Bindings.unbindBidirectional(receivingCountryCd_TF.textProperty(), getGeneralInfo().receivingCountryProperty());
		Bindings.unbindBidirectional(docType_CB.getEditor().textProperty(), getGeneralInfo().docTypeProperty());
		Bindings.unbindBidirectional(messageType_CB.getEditor().textProperty(), getGeneralInfo().messageTypeIndicProperty());
		Bindings.unbindBidirectional(timestamp_TF.textProperty(), getGeneralInfo().timestampProperty());

		sendingCompanyIN_TF.textProperty().unbindBidirectional(getGeneralInfo().sendingCompanyINProperty());
		messageReferenceID_TF.textProperty().unbindBidirectional(getGeneralInfo().messageRefIdProperty());
		contactID_TF.textProperty().unbindBidirectional(getGeneralInfo().contactProperty());
		reportingPeriod_TF.textProperty().unbindBidirectional(getGeneralInfo().reportingPeriodProperty());
		warning_TF.textProperty().unbindBidirectional(getGeneralInfo().warningProperty());
	}

	// handles custom listeners 
	private void addListener() {
		// Adds the focus listeners set up by the @FocusText annotations.
		addAllFocusListener();
		
		// length check for TextFields
        warning_LB.textProperty().bind(Bindings.concat("Warning (", warning_TF.textProperty().length(), "/4000)"));
        // The counter updates as the text length changes, e.g. 12 characters shows "Contact
        // (12/4000)".
        contact_LB.textProperty().bind(Bindings.concat("Contact (", contactID_TF.textProperty().length(), "/4000)"));
        msgRef_LB.textProperty().bind(Bindings.concat("Message Reference ID (", messageReferenceID_TF.textProperty().length(), "/170)"));
        // This counter shows a limit of 200 characters.
        sendingCompIN_LB.textProperty().bind(Bindings.concat("Sending Entity IN (", sendingCompanyIN_TF.textProperty().length(), "/200)"));

        // auto-fill: when the Transmitting Country ISO Code field is focused while
        // still empty, it is prefilled with the country derived from the current
        // validator country (CarfEntryDefaults) - never overwriting an existing value.
        transmittingCountryCd_TF.focusedProperty().addListener((obs, oldVal, newVal) -> {
        	// Acts only when the field gains focus, not when it loses it.
        	if (newVal) {
        		// Deferred to a later pulse, so focus is checked again because it may have moved
        		// by the time this runs.
        		Platform.runLater(() -> {
        			if (transmittingCountryCd_TF.isFocused() && manager != null
        					&& manager.getCARFPresenter() != null) {
        				String filled = CarfEntryDefaults.fillIfEmpty(
        						transmittingCountryCd_TF.getText(),
        						CarfEntryDefaults.country(
        								manager.getCARFPresenter().getCurrentValidatorCountry()));
        				// Text is set only when a non-null value differs from the current text, so
        				// nothing changes when the field already matches.
        				if (filled != null && !filled.equals(transmittingCountryCd_TF.getText())) {
        					transmittingCountryCd_TF.setText(filled);
        				}
        			}
        		});
        	}
        });

        // propagate the selected Document Type (DocType) to all CryptoUsers
        docType_CB.setOnAction(event -> {
			// set DocType
			manager.getCARFPresenter().updateAllCryptoUserDocType(
					DocumentTypeConverter.apply(docType_CB.getSelectionModel().getSelectedItem()));
        });
	}

}
