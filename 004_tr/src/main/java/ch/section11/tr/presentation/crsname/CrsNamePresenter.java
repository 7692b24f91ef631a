/*
 * Edits a structured person name through nine text fields and a name-type combo box, and converts
 * between that form and a NamePersonType. initialize fills the combo through crsHelper and hooks
 * every text field to handleChange. handleChange colours the first and last name fields and sets
 * the changed flag. isValid reports the same rule as error messages: once any field has text,
 * first and last name are required. setStucturedName loads a name into the fields, joining list
 * parts with "/", and then clears the changed flag. getStructuredName hands the field texts to
 * crsUtils, and getNameForTooltip lists them line by line.
 */
package ch.section11.tr.presentation.crsname;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.business.crs.CRSHelper;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OECDNameTypeEnumType;
import ch.section11.tr.presentation.AbstractPresenter;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsNamePresenter     extends AbstractPresenter implements Initializable, Validateable {
		
		static final Logger logger = LoggerFactory.getLogger(CrsNamePresenter.class);
		
		/*************************************
		 * fxml components
		 *************************************/
		@FXML
		private TextField precTitle_TF;
		@FXML
		private TextField title_TF;		
		@FXML
		private TextField firstName_TF ;
		@FXML
		private TextField middleName_TF;
		@FXML
		private TextField namePrefix_TF;
		@FXML
		private TextField lastName_TF;
		/**
		 * Holds the selected name type. It has no change listener and containsData ignores it, so
		 * selecting a type alone neither marks the form changed nor counts as data.
		 */
		@FXML
		private ComboBox<OECDNameTypeEnumType> nameType_CB;
		@FXML
		private TextField genIdentifier_TF;
		@FXML
		private TextField suffix_TF;
		@FXML
		private TextField generalSuffix_TF;
		@FXML
		private Button closeBT;

		/*************************************
		 * injections
		 *************************************/
		@Inject
		Manager manager;

		@Inject
		Crs3Utils crsUtils;
		
		@Inject
		CRSHelper crsHelper;
		
		/*************************************
		 * initialize
		 *************************************/
		
		@Override
		public void initialize(URL url, ResourceBundle resources) {
				// The combo box is filled before any listener is attached.
				crsHelper.fillNameTypeCombo (nameType_CB);
				
				// Every text field re-runs handleChange on each edit, including programmatic
				// setText and clear calls. As a result, the colours and the changed flag also
				// follow loads and resets.
				lastName_TF.textProperty().addListener(( v, o, n) -> handleChange());
				firstName_TF.textProperty().addListener(( v, o, n) -> handleChange());
		
				precTitle_TF.textProperty().addListener(( v, o, n) -> handleChange());
				title_TF.textProperty().addListener(( v, o, n) -> handleChange());
				middleName_TF.textProperty().addListener(( v, o, n) -> handleChange());
				namePrefix_TF.textProperty().addListener(( v, o, n) -> handleChange());
				genIdentifier_TF.textProperty().addListener(( v, o, n) -> handleChange());
				suffix_TF.textProperty().addListener(( v, o, n) -> handleChange());
				generalSuffix_TF.textProperty().addListener(( v, o, n) -> handleChange());
		}

		public  void handleChange() {
				// Example: with only the title filled, containsData is true and both name fields
				// are empty, so both get the first colour. Once every field is empty, both return
				// to the other colour.
				if (containsData()) {
						if ( firstName_TF.getText().isEmpty())
								firstName_TF.setStyle("-fx-background-color: #DB5427");
						else
							firstName_TF.setStyle("-fx-background-color: #FEFEFE");
						if ( lastName_TF.getText().isEmpty())
								lastName_TF.setStyle("-fx-background-color: #DB5427");
						else
							lastName_TF.setStyle("-fx-background-color: #FEFEFE");
				}
				else {
						firstName_TF.setStyle("-fx-background-color: #FEFEFE");
						lastName_TF.setStyle("-fx-background-color: #FEFEFE");
				}
				// Set on every call, even when the change came from setStucturedName or clearForm;
				// setStucturedName resets it afterwards.
				this.setChanged(true);

				
		}

		
		@Override
		public boolean containsData() {
				// ORs the nine text fields; once one is non-empty, short-circuiting skips the
				// remaining getText calls.
				boolean containsData = false ;
				containsData = containsData || ! precTitle_TF.getText().isEmpty();
				containsData = containsData || ! title_TF.getText().isEmpty();
				containsData = containsData || ! firstName_TF.getText().isEmpty();
				containsData = containsData || ! middleName_TF.getText().isEmpty();
				containsData = containsData || ! namePrefix_TF.getText().isEmpty();
				containsData = containsData || ! lastName_TF.getText().isEmpty();
				containsData = containsData || ! genIdentifier_TF.getText().isEmpty();
				containsData = containsData || ! suffix_TF.getText().isEmpty();
				containsData = containsData || ! generalSuffix_TF.getText().isEmpty();
				return containsData;
				
		}
		
		@Override
		public boolean isValid(List<String> errors) {
				boolean retVal = true;
				// A null list is replaced by a local one, so the return value stays correct but
				// the caller never sees the messages.
				if (Objects.isNull(errors))
						errors = new ArrayList<>();
				// Last name is checked first, so its message comes first when both are missing;
				// for example, a form with only a suffix yields two messages and false.
				if (containsData()) {
						
						if (lastName_TF.getText().isEmpty()) {
								errors.add ("Structured Name contains data, but mandatory field Last Name is not set");
								retVal = false;

						}
						
						if (firstName_TF.getText().isEmpty()) {
								errors.add ("Structured Name contains data, but mandatory field First Name is not set");
								retVal = false;
						}
				}
				return retVal;
		}
				

		
		
		@Override
		protected void setButtonStyleClassManaged(Button button,Validateable validator) {
		//Not needed here
				
		}

		@Override
		public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
				// setOnAction holds a single handler, so a later call replaces the earlier one.
				closeBT.setOnAction(eventHandler);
				
		}


		/**
		 *  Clears the form
		 */
		@Override
		public void clearForm () {
				// Each clear fires the text listeners, so the form ends up marked changed with
				// both name fields in the plain colour. Clearing the combo selection fires none.
				precTitle_TF.clear();
				title_TF.clear();
				firstName_TF.clear() ;
				middleName_TF.clear();
				namePrefix_TF.clear();
				lastName_TF.clear();
				nameType_CB.getSelectionModel().clearSelection();
				genIdentifier_TF.clear();
				suffix_TF.clear();
				generalSuffix_TF.clear();
				
		}

		@FXML
		private void handleClearClick () {
				// Delegates so the FXML action and programmatic callers share one reset path.
				clearForm ();
		}
		

		
		
		public String getLastName() {
				return lastName_TF.getText();
		}
		
		public String getFirstName() {
				return firstName_TF.getText();
		}
		
		/**
		 * Goes through the text listener, so it also marks the form changed and updates the
		 * highlights.
		 */
		public void setLastName(String lastName) {
				lastName_TF.setText(lastName);
		}
		
		public void setFirstName(String firstName) {
				firstName_TF.setText(firstName);
		}
		public void setStucturedName(NamePersonType newName) {
				// A null name leaves every field as it is but still resets the changed flag.
				if (Objects.nonNull(newName)) {
						if (Objects.nonNull(newName.getFirstName())) 
								firstName_TF.setText (maskNull(newName.getFirstName().getValue() ));
						generalSuffix_TF.setText(maskNull(newName.getGeneralSuffix()));
						// List parts are joined with "/", so ["Jr", "III"] becomes "Jr/III". A
						// null or empty list leaves the field's current text untouched, as do null
						// first-name, last-name and prefix objects.
						if (Objects.nonNull(newName.getGenerationIdentifier()) && ! newName.getGenerationIdentifier().isEmpty())
							genIdentifier_TF.setText(newName.getGenerationIdentifier().stream().collect(Collectors.joining ("/")));
						if (Objects.nonNull(newName.getLastName())) 
							lastName_TF.setText( maskNull(newName.getLastName().getValue()));
						if (Objects.nonNull(newName.getMiddleName()) && ! newName.getMiddleName().isEmpty())
							middleName_TF.setText( newName.getMiddleName().stream().map(e -> Objects.nonNull(e) ? e.getValue() : "").collect(Collectors.joining ("/")));
						if (Objects.nonNull(newName.getNamePrefix())) 
								namePrefix_TF.setText(maskNull(newName.getNamePrefix().getValue()));
						precTitle_TF.setText(maskNull(newName.getPrecedingTitle() )) ;
						if (Objects.nonNull(newName.getSuffix()) && ! newName.getSuffix().isEmpty())
								suffix_TF.setText(newName.getSuffix().stream().collect(Collectors.joining ("/")));
						if (Objects.nonNull(newName.getTitle()) && ! newName.getTitle().isEmpty())
							title_TF.setText(newName.getTitle().stream().collect(Collectors.joining("/")));
						nameType_CB.getSelectionModel().select(newName.getNameType());
				}
				// Must stay after the setText calls. Each of them fires handleChange, which sets
				// changed to true, so this line returns the freshly loaded form to unchanged.
				this.setChanged(false);
				
		}
		
		public NamePersonType getStructuredName() {

				String firstName  = firstName_TF.getText() ;
				String generalSuffix = generalSuffix_TF.getText() ;
				String lastName = lastName_TF.getText();
				String namePrefix = namePrefix_TF.getText();
				OECDNameTypeEnumType nameType = nameType_CB.getSelectionModel().getSelectedItem();
				String precTitel = precTitle_TF.getText();
				String generationIdentifier = genIdentifier_TF.getText();
				String middleName = middleName_TF.getText();
				String suffix = suffix_TF.getText();
				String title = title_TF.getText();
				
				// Blank fields go in as empty strings and an unselected type as null. Multi-part
				// fields are passed as the single "/"-joined text shown in the form.
				return crsUtils.generateNamePersonType(firstName, generalSuffix, lastName, namePrefix, nameType, precTitel, generationIdentifier, middleName, suffix, title);
				
		}
		
		public Tooltip getNameForTooltip() {

				String firstName  = firstName_TF.getText() ;
				String generalSuffix = generalSuffix_TF.getText() ;
				String lastName = lastName_TF.getText();
				String namePrefix = namePrefix_TF.getText();
				OECDNameTypeEnumType nameType = nameType_CB.getSelectionModel().getSelectedItem();
				String precTitel = precTitle_TF.getText();
				String generationIdentifier = genIdentifier_TF.getText();
				String middleName = middleName_TF.getText();
				String suffix = suffix_TF.getText();
				String title = title_TF.getText();
				
				// Values are appended one per line in a fixed order: first, middle, last, type,
				// general suffix, prefix, preceding title, generation identifier, suffix, then
				// title. The title comes last and gets no trailing newline.
				StringBuilder retVal = new StringBuilder();
				if (!Crs3Utils.isNullOrEmpty(firstName))
						retVal.append(firstName + "\n");
				if (!Crs3Utils.isNullOrEmpty(middleName))
						retVal.append(middleName + "\n");
				if (!Crs3Utils.isNullOrEmpty(lastName))
						retVal.append(lastName + "\n");
				if (Objects.nonNull(nameType))
						retVal.append("Type: " + nameType.description() + "\n");
				if (!Crs3Utils.isNullOrEmpty(generalSuffix))
						retVal.append(generalSuffix + "\n");
				if (!Crs3Utils.isNullOrEmpty(namePrefix))
						retVal.append(namePrefix + "\n");
				if (!Crs3Utils.isNullOrEmpty(precTitel))
						retVal.append(precTitel + "\n");
				if (!Crs3Utils.isNullOrEmpty(generationIdentifier))
						retVal.append(generationIdentifier + "\n");
				if (!Crs3Utils.isNullOrEmpty(suffix))
						retVal.append(suffix + "\n");
				if (!Crs3Utils.isNullOrEmpty(title))
						retVal.append(title);
				
				return new Tooltip(retVal.toString()); 
				
		}
		
}
