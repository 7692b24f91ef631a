/*
 * Base class for JavaFX presenters that gathers shared form helpers: the injected manager and
 * masterdata configuration, a running-number counter, a change flag, reusable file and directory
 * choosers, one shared popover, and many null-tolerant setters and validators for text controls.
 * Several helpers scan the concrete subclass's own fields by reflection to clear or inspect every
 * TextField, TextArea, ComboBox or ChoiceBox it declares. Validator results drive button styling:
 * setButtonStyleClass sets the validData or invalidData class and then always calls the subclass
 * hook setButtonStyleClassManaged. The popover field must be assigned, for example from
 * createPopOver, before showPopOver or eventHandler runs, because both dereference it.
 */
package ch.section11.tr.presentation;

import ch.section11.annotations.Migrated;
import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.Utils;

import com.airhacks.afterburner.views.FXMLView;

import eu.hansolo.medusa.Gauge;

import java.awt.Desktop;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import javax.inject.Inject;
import javax.xml.datatype.XMLGregorianCalendar;

import jfxtras.scene.layout.GridPane;

import org.apache.commons.validator.routines.EmailValidator;
import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPresenter {

	
   @Inject
   protected Manager manager;
   
   @Inject
   protected MasterdataConfiguration masterdata;
   
   /**
    * Static and package-visible so that the static showPDF can log too.
    */
   static final Logger logger = LoggerFactory.getLogger(AbstractPresenter.class);

   /**
    * Starts at 0; the padded getters format either this value or its successor without ever
    * changing it.
    */
   protected int currentRunningNumber = 0;

   protected String vendor;
   protected String product;
   protected String prod_ver;
   protected String bbdm_crs;

   
   /**
    * format for dates
    */
   protected final SimpleDateFormat dF = new SimpleDateFormat("dd-MM-yyyy");
   protected boolean unsavedChanges = false;

   protected ProgressView progressView;
   /**
    * Null until a subclass assigns it; showPopOver and eventHandler call methods on it directly.
    */
   protected PopOver popover;

   /**
    * Both choosers are kept for the presenter's lifetime, so settings applied by initFC and initDC
    * carry over to the next time they are shown.
    */
   protected FileChooser fC = new FileChooser();
   protected DirectoryChooser dC = new DirectoryChooser();

   /**
    * Loaded from the classpath when the presenter is constructed; setImage switches between these
    * two instances.
    */
   protected Image okImage = new Image("ch/section11/tr/presentation/img/ok.png");
   protected Image nokImage = new Image("ch/section11/tr/presentation/img/nok.png");

   /**
    * getChanged, changedProperty and setChanged all work on this one instance, so listeners bound
    * to it see every setChanged call.
    */
   protected BooleanProperty changed = new SimpleBooleanProperty(false);
   
   /**
    * Starts as an empty string rather than null.
    */
   private String password = "";

   /**
    * Hides the shared popover when an action fires; it needs popover to be set already.
    */
   protected EventHandler<ActionEvent> eventHandler = new EventHandler<ActionEvent>() {

		@Override
	   public void handle(ActionEvent event) {
		   popover.hide();
	   }
   };
   
	@Deprecated
   public BooleanProperty getChanged(){
		return changed;
	}

   public BooleanProperty changedProperty(){
		return changed;
	}

   public void setChanged(boolean changed) {
	   this.changed.set(changed);
   }

   
   protected String getPassword(){
   	return password;
   }
   
   protected void setPassword(String password){
   	this.password = password;
   }
   
   /**
    * The dialog's result is the typed password when Decrypt is pressed and an empty string
    * otherwise. The lock graphic is looked up relative to the package of the concrete subclass,
    * because getClass() returns the runtime type.
    */
   protected Dialog<String> generatePasswordDialog(){
   	Dialog<String> dialog = new Dialog<>();
   	dialog.setTitle("Password");
   	dialog.setHeaderText("This file requires a password.");
   	dialog.setContentText("Please enter password:");
   	dialog.setGraphic(new ImageView(this.getClass().getResource("lock.png").toString()));

   	// Set the button types.
   	ButtonType loginButtonType = new ButtonType("Decrypt", ButtonBar.ButtonData.OK_DONE);
   	// Decrypt is given OK_DONE button data, which places it as the dialog's confirming button next
   	// to the standard Cancel.
   	dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

   	// Create the password label and field.
   	GridPane grid = new GridPane();
   	grid.setHgap(10);
   	grid.setVgap(10);
   	// Insets are top, right, bottom, left, so the wide right margin widens the dialog beside the
   	// field.
   	grid.setPadding(new Insets(20, 150, 10, 10));
   	
   	// This local field shadows the class's password field; nothing here stores the result, so
   	// callers must pass it to setPassword themselves.
   	PasswordField password = new PasswordField();
   	password.setPromptText("Password");

   	grid.add(new Label("Password:"), 0, 0);
   	grid.add(password, 1, 0);

   	// Enable/Disable login button depending on whether a password was entered.
   	Node loginButton = dialog.getDialogPane().lookupButton(loginButtonType);
   	// Disabled at first because the field starts empty.
   	loginButton.setDisable(true);

   	// Do some validation (using the Java 8 lambda syntax).
   	password.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
   		// The check trims, so a whitespace-only entry keeps Decrypt disabled, but the result
   		// converter returns the text untrimmed.
   		loginButton.setDisable(newValue.trim().isEmpty());
   	});

   	dialog.getDialogPane().setContent(grid);

   	// Request focus on the password field by default.
   	Platform.runLater(() -> password.requestFocus());

   	// Return the entered password when the login button is clicked, otherwise an empty string.
   	dialog.setResultConverter(dialogButton -> {
   	    if (dialogButton == loginButtonType) {
   	        return password.getText();
   	    }
   	    // Decrypt stays disabled while the trimmed text is empty, so an empty result means the
   	    // dialog was closed some other way, such as Cancel.
   	    return "";
   	});
   	
   	return dialog;
   }
   
   /**
    * A null or empty string leaves the counter as it is, and so does unparsable text, which is
    * only logged. Integer.parseInt does not trim, so "42" sets 42 but " 42" is rejected.
    */
   protected void setCurrentRunningNumber(String string) {
	   	if (Objects.nonNull(string) && !string.isEmpty()) {
			try {
				currentRunningNumber = Integer.parseInt(string);
			} catch (NumberFormatException e) {
				logger.error("Not a valid number: " + string);
			}
	   	}
   }
   
   public void setCurrentRunningNumber(int newVal) {
		currentRunningNumber = newVal;
	}
   
   public int getCurrentRunningNumber(){
		return currentRunningNumber;
	}

   /**
    * Prepends the filling and then drops as many leading characters as the number has digits, so
    * the result is as long as the filling. With a five-character filling and 42, the seven
    * characters are cut by two, keeping the last five. A number with more digits than the filling
    * keeps only its last digits.
    */
   protected String getNumberAsString(int number, int charCnt){
		return (Utils.getFilling(charCnt) + Integer.toString(number)).substring(Integer.toString(number).length());
	}
   
	/**
	 * Same padding as getNumberAsString, applied to currentRunningNumber.
	 */
	protected String getCurrentRunningNumberAsString(int charCnt){
		return (Utils.getFilling(charCnt) + currentRunningNumber).substring(Integer.toString(currentRunningNumber).length());
	}

	
	 protected String getCurrentRunningNumberAsString(){
			return Integer.toString(currentRunningNumber);
		}
	
	/**
	 * A width of 0 returns the plain successor. The successor is only computed and never stored,
	 * and at Integer.MAX_VALUE the addition wraps to a negative value.
	 */
	protected String getNextRunningNumberAsString(int charCnt){
		if(charCnt == 0){
			return getNextRunningNumberAsString();
		}
		return (Utils.getFilling(charCnt) + Integer.toString(currentRunningNumber + 1)).substring(Integer.toString(currentRunningNumber + 1).length());
	}
	
	protected String getNextRunningNumberAsString(){
		return Integer.toString(currentRunningNumber + 1);
	}
	
	@Deprecated
	protected String getFilling(int charCnt) {
		return Utils.getFilling(charCnt);
	}
	
	/**
    * Creates a list of files. If the @payloadPath points to a directory, all
    * files in the directory ending with @extension are returned, else if the
    * @payloadPath points to an existing file, then only this file is returned
    * and the @extension will be neglected.
    * 
    * @param payloadPath
    *           the file or the directory holding the payload.
    * @param isFolder
    *           Defines if the @payloadPath points to a folder or not.
    * @param extension
    *           the file extensions that should be taken care of as payload
    * @return a String array with the filenames of the payload files.
    */
   protected String[] createFileList(ArrayList<String> errors, String payloadPath, boolean isFolder, String extension) {
      // The errors list is not used here. The array starts empty, so a missing path or folder
      // gives a zero-length result.
      String[] fileList = new String[0];

      if (isFolder) {
         File folder = new File(payloadPath);
         if (folder.exists() && folder.isDirectory()) {
            fileList = folder.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Only the file name is lowercased, not the extension argument, so a lowercase
					// extension such as ".xml" matches "A.XML", while an uppercase extension never
					// matches.
					return name.toLowerCase().endsWith(extension);
				}
			});
         }

         if (fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
               // The path is joined with the platform separator, so "in" and "a.xml" become
               // "in/a.xml" on Unix-like systems; a payloadPath that already ends with a separator
               // produces a doubled one.
               fileList[i] = payloadPath + File.separator + fileList[i];
            }
         }
      } else {
         // Any existing path passes this check, a directory included, and the extension is not
         // checked.
         if (new File(payloadPath).exists()) {
            fileList = new String[1];
            fileList[0] = payloadPath;
         }
      }

      return fileList;
   }

   protected File generateDir(String path) {
      return Utils.generateDir(path);
   }

   protected void clearTextFields(TextField...ignoreFields ) {
      // getDeclaredFields returns only the fields declared directly in the concrete class, so
      // controls held in fields of any superclass are neither cleared nor checked. A null varargs
      // array is replaced by an empty one.
      Field[] fields = getClass().getDeclaredFields();
      if(Objects.isNull(ignoreFields)){
    	  ignoreFields = new TextField[0];
      }

      for (Field field : fields) {
         try {
            // Needed to read private injected control fields. Exceptions thrown by setAccessible
            // itself are not caught; only the two reflective exceptions below are logged, and the
            // scan then continues with the next field.
            field.setAccessible(true);
            Object f = field.get(this);
            if (f instanceof TextField) {
            	if(!isNullOrEmpty((TextField) f)){
            		boolean bFoundOnIgnoreList = false;
            		for (TextField ignoreMe : ignoreFields) {
						// Ignored fields are matched with equals, which for controls compares
						// identity, so only the exact instances passed in are skipped.
						if(f.equals(ignoreMe)){
							bFoundOnIgnoreList = true;
						}
					}
            		if(!bFoundOnIgnoreList){
            			((TextField)f).clear();
            		}
            	}
            }
         } catch (IllegalArgumentException | IllegalAccessException e) {
			logger.error("error accessing field", e);
         }
      }
   }
   
   protected boolean atLeastOneTextFieldContainsData(TextField...ignoreFields ) {
      // Uses the same reflective scan as clearTextFields but returns true at the first non-empty
      // field that is not ignored. The order of declared fields does not affect the result.
      Field[] fields = getClass().getDeclaredFields();
      if(Objects.isNull(ignoreFields)){
    	  ignoreFields = new TextField[0];
      }

      for (Field field : fields) {
         try {
            field.setAccessible(true);
            Object f = field.get(this);
            if (f instanceof TextField) {
            	if(!isNullOrEmpty((TextField) f)){
            		boolean bFoundOnIgnoreList = false;
            		for (TextField ignoreMe : ignoreFields) {
						if(f.equals(ignoreMe)){
							bFoundOnIgnoreList = true;
						}
					}
            		if(!bFoundOnIgnoreList){
            			return true;
            		}
            	}
            }
         } catch (IllegalArgumentException | IllegalAccessException e) {
			logger.error("error accessing field", e);
         }
      }
      
      return false;
   }
   
   /**
    * Checks only the fields passed in; a null entry counts as empty, and an empty argument list
    * yields true.
    */
   protected boolean allTextFieldsAreEmpty(TextField... fieldsToCheck) {
      for (TextField field : fieldsToCheck) {
    	  if(!isNullOrEmpty(field)){
    		  return false;
    	  }
      }
      return true;
   }
   
   /**
    * A selected index of 0 or more means something is selected; unlike the ComboBox variant, this
    * one takes no ignore list.
    */
   protected boolean atLeastOneChoiceBoxIsSelected() {
	      Field[] fields = getClass().getDeclaredFields();
	      for (Field field : fields) {
	         try {
	            field.setAccessible(true);
	            Object f = field.get(this);
	            if (f instanceof ChoiceBox) {
	            	if(((ChoiceBox<?>) f).getSelectionModel().getSelectedIndex() >= 0){
	            		return true;
	            	}
	            }
	         } catch (IllegalArgumentException | IllegalAccessException e) {
				logger.error("error accessing field", e);
	         }
	      }
		return false;
   }

   /**
    * Every TextArea declared by the subclass is cleared, with no ignore list and no emptiness
    * check.
    */
   protected void clearTextAreas() {
      Field[] fields = getClass().getDeclaredFields();

      for (Field field : fields) {
         try {
            field.setAccessible(true);
            Object f = field.get(this);
            if (f instanceof TextArea) {
               ((TextArea) f).clear();
            }
         } catch (IllegalArgumentException | IllegalAccessException e) {
			logger.error("error accessing field", e);
         }
      }
   }
   
   /**
    * Unparsable or empty text gives 0 and an error log, which cannot be told apart from a typed 0.
    */
   protected int getIntSave(TextField field){
	   return getIntSaveWithDefault(field, 0);
   }
   
   /**
    * Catching Exception also covers a null field, whose getText call throws, so that case returns
    * defVal too. parseInt does not trim, so "5 " falls back to defVal.
    */
   protected int getIntSaveWithDefault(TextField field, int defVal){
	   int retVal = defVal;
	   try{
		   retVal = Integer.parseInt(field.getText());
	   }catch(Exception e){
		   logger.error("Cannot convert to int", e);
	   }
	   return retVal;
   }

   /**
    * Same fallback rules as getIntSaveWithDefault, applied to long values.
    */
   protected long getLongSaveWithDefault(TextField field, long defVal){
	   long retVal = defVal;
	   try{
		   retVal = Long.parseLong(field.getText());
	   }catch(Exception e){
		   logger.error("Cannot convert to long", e);
	   }
	   return retVal;
   }

   /**
    * Only the selection is cleared; the boxes' item lists stay as they are.
    */
   protected void clearComboBoxEntries(ComboBox<?>...ignoredBoxes) {
	   Field[] fields = getClass().getDeclaredFields();
	   if(Objects.isNull(ignoredBoxes)){
		   ignoredBoxes = new ComboBox<?>[0];
	   }
	   
	   for (Field field : fields) {
		   try {
			   field.setAccessible(true);
			   Object f = field.get(this);
			   if (f instanceof ComboBox) {
				   if(((ComboBox<?>) f).getSelectionModel().getSelectedIndex() >= 0){
					   boolean bFoundOnIgnoreList = false;
					   for (ComboBox<?> ignoreMe : ignoredBoxes) {
						   if(f.equals(ignoreMe)){
							   bFoundOnIgnoreList = true;
						   }
					   }
					   if(!bFoundOnIgnoreList){
						   ((ComboBox<?>) f).getSelectionModel().clearSelection();
					   }
				   }
			   }
		   } catch (IllegalArgumentException | IllegalAccessException e) {
			   logger.error("error accessing field", e);
		   }
	   }
   }

   /**
    * Mirrors atLeastOneTextFieldContainsData for ComboBoxes, returning true at the first selected
    * box that is not ignored.
    */
   protected boolean atLeastOneComboBoxIsSelected(ComboBox<?>...ignoredBoxes) {
      Field[] fields = getClass().getDeclaredFields();
      
      if(Objects.isNull(ignoredBoxes)){
   	   ignoredBoxes = new ComboBox<?>[0];
      }

      for (Field field : fields) {
         try {
            field.setAccessible(true);
            Object f = field.get(this);
            if (f instanceof ComboBox) {
            	if(((ComboBox<?>) f).getSelectionModel().getSelectedIndex() >= 0){
            		
            		boolean bFoundOnIgnoreList = false;
            		for (ComboBox<?> ignoreMe : ignoredBoxes) {
						if(f.equals(ignoreMe)){
							bFoundOnIgnoreList = true;
						}
					}
            		if(!bFoundOnIgnoreList){
            			return true;
            		}
            		
            	}
            }
         } catch (IllegalArgumentException | IllegalAccessException e) {
			logger.error("error accessing field", e);
         }
      }
		return false;
  }

   
   /**
    * Clears the selection of every ChoiceBox the subclass declares, with no ignore list.
    */
   protected void clearChoiceBoxEntries() {
      Field[] fields = getClass().getDeclaredFields();

      for (Field field : fields) {
         try {
            field.setAccessible(true);
            Object f = field.get(this);
            if (f instanceof ChoiceBox) {
               ((ChoiceBox<?>) f).getSelectionModel().clearSelection();
            }
         } catch (IllegalArgumentException | IllegalAccessException e) {
			logger.error("error accessing field", e);
         }
      }
   }

   /**
    * Returns false at the first non-null argument; with no arguments the result is true.
    */
   protected boolean allNull(Object...style){
	   boolean retVal = true;
	   for (Object object : style) {
		if(Objects.nonNull(object)){
			return false;
		}
	}
	   return retVal;
   }

   /**
    * Unlike isNullOrEmpty(TextField), this expects a non-null field, since getText is called on it
    * directly.
    */
   protected boolean containsData(TextField tf){
	   return Objects.nonNull(tf.getText()) && !tf.getText().isEmpty();
   }
   
   protected boolean isNullOrEmpty(String string){
	   return Objects.isNull(string) || string.isEmpty();
   }
   
   /**
    * Whitespace-only text such as "   " counts as empty here, but not in isNullOrEmpty(String).
    */
   protected boolean isNullOrEmptyOrSpacesOnly(String string){
	   return Objects.isNull(string) || string.trim().isEmpty();
   }
   
   protected boolean isNullOrEmpty(TextArea area){
	   return Objects.isNull(area) || Objects.isNull(area.getText()) || area.getText().isEmpty();
   }
   
   protected void setImage(ImageView view, boolean isOk){
	   view.setImage(isOk ? okImage : nokImage);
   }
   
   /**
    * A null Boolean removes the image instead of showing either icon. A primitive argument selects
    * the boolean overload and a Boolean object selects this one.
    */
   protected void setImage(ImageView view, Boolean isOk){
	   if(Objects.isNull(isOk)){
		   view.setImage(null);
	   }else{
	   	setImage(view, isOk.booleanValue());
	   }
   }
   
   /**
    * The style-class list is a plain list that allows duplicates, so the contains check keeps the
    * class from being added twice.
    */
   protected void resetAddButton(Button but, String style, boolean remove) {
		if (remove) {
			but.getStyleClass().remove(style);
		} else {
			if (!but.getStyleClass().contains(style)) {
				but.getStyleClass().add(style);
			}
		}
	}  
   
   /**
    * Opens the file with the system's default application; when Desktop is unsupported nothing
    * happens. Desktop.open throws IllegalArgumentException for a file that does not exist, and
    * that exception is not caught here.
    */
   public static void showPDF(String pdfDoc){
	   if(Desktop.isDesktopSupported()){
		   try {
			File myFile = new File(pdfDoc);
			Desktop.getDesktop().open(myFile);
		} catch (IOException ex) {
			// no application registered for PDFs
			logger.error("no application registered for PDFs",ex);
		}
	   }
   }
   
   /**
    * A null value clears the control instead of setting null text.
    */
   protected void setTextInputControlSave(String value, TextInputControl field){
	   if(Objects.nonNull(value)){
			field.setText(value);
		}else{
			field.clear();
		}
   }
   
   @Deprecated
   protected void setTextFieldSave(String value, TextField field){
	   setTextInputControlSave(value,field);
   }
   
   /**
    * Writes the calendar in its XML Schema lexical form, and clears the field when the calendar is
    * null.
    */
   protected void setTextFieldSave(XMLGregorianCalendar cal, TextField field){
	   if(Objects.nonNull(cal)){
			field.setText(cal.toXMLFormat());
		}else{
			field.clear();
		}
   }
   
   protected void setTextFieldSave(BigInteger integer, TextField field){
	   if(Objects.nonNull(integer)){
			field.setText(integer.toString());
		}else{
			field.clear();
		}
   }

   /**
    * Despite the TextInputControl name, this overload accepts only a TextField.
    */
   protected void setTextInputControlSave(Integer integer, TextField field){
	   if(Objects.nonNull(integer)){
			field.setText(integer.toString());
		}else{
			field.clear();
		}
   }

	/**
	 * defaultValue is shown only when value is null; an empty string is written as it is.
	 */
	protected void setLabeledSave(String value, Labeled label, String defaultValue){
	   if(Objects.nonNull(value)){
			label.setText(value);
		}else{
			label.setText(defaultValue);
		}
   }

   
   protected void setCheckBoxSave(Boolean checked, CheckBox checkBox){
	   if(Objects.nonNull(checked)){
			checkBox.setSelected(checked);
		}else{
			checkBox.setSelected(false);
		}
   }
   
   protected void setCheckBoxSave(Boolean checked, ToggleButton checkBox){
	   if(Objects.nonNull(checked)){
			checkBox.setSelected(checked);
		}else{
			checkBox.setSelected(false);
		}
   }
   
   /**
    * Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or "1" leaves
    * the button unselected.
    */
   protected void setCheckBoxSave(String checked, ToggleButton checkBox){
	   if(Objects.nonNull(checked)){
			checkBox.setSelected(Boolean.parseBoolean(checked));
		}else{
			checkBox.setSelected(false);
		}
  }
   
   /**
    * A validator without data counts as valid.
    * A validator with data is valid only if its data is valid.
    * @param validat the validator to check
    * @return true if the validator contains no data or its data is valid
    **/
   protected boolean isValidatorValid(Validateable validat){
	   // The second containsData call adds nothing, so the result equals not containsData or
	   // isValid(null).
	   return (!validat.containsData() || (validat.containsData() && validat.isValid(null)));
   }
   
   /**
    * Unlike isValidatorValid, a validator without data counts as invalid here.
    */
   protected boolean isValidatorValidAndContainsData(Validateable validat){
	   return (validat.containsData() && validat.isValid(null));
   }
   
	/**
	 * "[0-9]*" already matches the empty string, so the isEmpty term never changes the result. A
	 * null field or null text gives false. Only the characters are checked, not the size, so
	 * twelve digits pass.
	 */
	protected boolean validIntNumberOrEmpty(TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			return Pattern.matches("[0-9]*", field.getText()) || (field.getText().isEmpty());
		}
		return false;
	}
	
	/**
	 * Accepts an optional leading minus, so "-12" passes and "+12" fails; \d matches only ASCII
	 * digits here.
	 */
	protected boolean validIntNumberNegativOrEmpty(TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			return Pattern.matches("^-?\\d+$", field.getText()) || (field.getText().isEmpty());
		}
		return false;
	}

	protected boolean validDecimalNumberOrEmpty(TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			return validDecimalNumber(field) || (field.getText().isEmpty());
		}
		return false;
	}

	/**
	 * The pattern allows comma groups, but BigDecimal rejects commas, so "1,000" matches the
	 * pattern and still returns false. Accepted forms include "12", "-3.5" and "1.5e3"; "1e3"
	 * without a dot and an uppercase E fail the pattern.
	 */
	protected boolean validDecimalNumber(TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			if (Pattern.matches("^-?\\d+(,\\d+)*(\\.\\d+(e\\d+)?)?$", field.getText())) {
				try {
					new BigDecimal(field.getText());
				} catch (NumberFormatException nof) {
					return false;
				}
				return true;
			}
			return false;
		}
		return false;
	}
   
   
	/**
	 * Empty text is valid, but a null field or null text is not. Exactly one of the two patterns,
	 * space or T separator, chooses the matching format.
	 */
	protected boolean isValidDateTimeFormatOrEmpty(TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			if(field.getText().isEmpty()){
				return true;
			}
			if (Pattern.matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$", field.getText()) || Pattern.matches("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}$", field.getText()) ) {
				SimpleDateFormat df = null;
				if(Pattern.matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$", field.getText())){
					df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}else{
					df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				}
				// A lenient SimpleDateFormat would roll an invalid value over, for example month
				// 13 into the next year, so the non-lenient parse is what rejects out-of-range
				// fields such as month 13 or hour 25.
				df.setLenient(false); // this is important!
				try {
					df.parse(field.getText());
				} catch (ParseException ex) {
					return false;
				}
				return true;
			}
			return false;
		}
		return false;
	}

	


	/**
	 * Empty text is allowed here; Pattern.matches must match the whole text, not only a part of
	 * it.
	 */
	protected boolean isValidPattern(TextField field, String regexPattern) {
		return isValidPattern(field, regexPattern, true);
	}
	
	protected boolean isValidPattern(TextField field, String regexPattern, boolean allowEmpty) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			if(field.getText().isEmpty()){
				return allowEmpty;
			}
			return Pattern.matches(regexPattern, field.getText());
		}
		return false;
	}

	protected boolean isValidEmail(TextField field, int maxLength) {
		return isValidEmail(field, maxLength, true);
	}

	/**
	 * The text must pass the commons-validator e-mail check and be no longer than maxLength; empty
	 * text returns allowEmpty, and a null field returns false.
	 */
	protected boolean isValidEmail(TextField field, int maxLength, boolean allowEmpty) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			if(field.getText().isEmpty()){
				return allowEmpty;
			}
			return (EmailValidator.getInstance().isValid(field.getText()) && field.getText().length() <= maxLength );
		}
		return false;
	}
	
	/**
	 * Null field or null text returns false, while empty text returns true.
	 */
	protected boolean isValidDateFormatOrEmpty(TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			if(field.getText().isEmpty()){
				return true;
			}
			// Any text in year-month-day form passes the pattern; the non-lenient parse then
			// rejects dates that do not exist.
			if (Pattern.matches("^\\d{4}-\\d{2}-\\d{2}$", field.getText())) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				df.setLenient(false); // this is important!
				try {
					df.parse(field.getText());
				} catch (ParseException ex) {
					return false;
				}
				return true;
			}
			return false;
		}
		return false;
	}

	
	/**
	 * Builds a window-event handler, such as an onHidden handler for showPopOver, that restyles
	 * the button and then passes t to callback; callback must not be null.
	 */
	protected <T> EventHandler<WindowEvent> generateButtonStyleEventHandler(Button button, Validateable validator, T t, Consumer<T> callback){
		return new EventHandler<WindowEvent>() {

			@Override
			public void handle(WindowEvent event) {
				setButtonStyleClass(button, validator);
				callback.accept(t);
			}
		};
	}
	
	protected EventHandler<WindowEvent> generateButtonStyleEventHandler(Button button, Validateable validator){
		return new EventHandler<WindowEvent>() {

			@Override
			public void handle(WindowEvent event) {
				setButtonStyleClass(button, validator);
			}
		};
	}
	
	/**
	 * Resetting first leaves at most one of validData and invalidData on the button; a validator
	 * without data leaves neither. The subclass hook runs in every case.
	 */
	protected void setButtonStyleClass(Button button, Validateable validator){
		resetButtonStyle(button);
		if (validator.containsData()) {
			if (validator.isValid(null)) {
				button.getStyleClass().add("validData");
			} else {
				button.getStyleClass().add("invalidData");
			}
		}
		setButtonStyleClassManaged(button, validator);
	}
	
	protected abstract void setButtonStyleClassManaged(Button button, Validateable validator);
	
	@Migrated(targetClass = "ch.section11.tr.controller.BaseController")
	protected void initDC(String title, File iniDir) {
		// An invalid or null iniDir falls back to the user's home directory.
		dC.setTitle(title);
		if(Objects.nonNull(iniDir) && iniDir.exists() && iniDir.isDirectory()){
			dC.setInitialDirectory(iniDir);
		}else{
			dC.setInitialDirectory(new File(System.getProperty("user.home")));
	   }
	}

	@Migrated(targetClass = "ch.section11.tr.controller.BaseController")
	protected void initFC(String title, File iniDir, String iniName, FileChooser.ExtensionFilter...filters) {
		fC.setTitle(title);
		fC.getExtensionFilters().clear();
		fC.getExtensionFilters().addAll(filters);
		if(Objects.nonNull(iniDir) && iniDir.exists() && iniDir.isDirectory()){
			fC.setInitialDirectory(iniDir);
		}
		if(Objects.nonNull(iniName) && !iniName.isEmpty()){
			fC.setInitialFileName(iniName);
		}else{
			fC.setInitialFileName("");
		}
	}
	
	protected void showPopOver(FXMLView view, String title, Node owner, PopOver.ArrowLocation location){
		// Passing no handler means showPopOver removes any earlier onHidden handler and installs
		// none.
		showPopOver(view, title, owner, location, null);
	}

	protected boolean isNullOrEmpty(TextField field) {
		return (Objects.isNull(field) || Objects.isNull(field.getText()) || field.getText().isEmpty());
	}

	
	/**
	 * Returns true for a null field, null or empty text, or text longer than maxLength;
	 * notNullOrEmptyOrLengthExceeded returns the exact negation for a TextField.
	 */
	protected boolean isNullOrEmptyOrLengthExceeded(TextField field, int maxLength) {
		return Objects.isNull(field) || Objects.isNull(field.getText()) || field.getText().isEmpty() || field.getText().length() > maxLength;
	}

	protected boolean isNullOrEmptyOrLengthExceeded(TextArea field, int maxLength) {
		return Objects.isNull(field) || Objects.isNull(field.getText()) || field.getText().isEmpty() || field.getText().length() > maxLength;
	}
	
	/**
	 * Absent text yields false, so an optional field only fails when it is filled and too long.
	 */
	protected boolean isLengthExceedIfSet(TextField field, int maxLength) {
		if(Objects.nonNull(field) && Objects.nonNull(field.getText()) && !field.getText().isEmpty()){
			return field.getText().length() > maxLength;
		}
		return false;
	}

	/**
	 * The style changes only when the text differs from the old value ignoring case, so a
	 * case-only edit keeps the current colour. setStyle replaces the field's whole inline style.
	 */
	protected void validateLength(String newValue, String oldValue, TextField field, int maxLength) {
		
			if (Objects.nonNull(newValue)
					&& !newValue.equalsIgnoreCase(oldValue)) {
				if (newValue.length() <= maxLength) {
					field.setStyle("-fx-background-color: #FEFEFE");
				} else {
					field.setStyle("-fx-background-color: #DB5427");
				}
			}
		}

	protected boolean notNullOrEmptyOrLengthExceeded(TextField field, int maxLength) {
		return Objects.nonNull(field) && Objects.nonNull(field.getText()) && !field.getText().isEmpty() && field.getText().length() <= maxLength;
	}
	
	/**
	 * A popover already on screen is hidden at once, with no fade, before its content is replaced.
	 * With a title, the detached and header settings are left as they are, so once a call without
	 * a title sets them to false they stay false for later titled calls.
	 */
	protected void showPopOver(FXMLView view, String title, Node owner, PopOver.ArrowLocation location, EventHandler<WindowEvent> windowEventHandler){
		if(popover.isShowing()){
			popover.hide(Duration.ZERO);
		}
		if(Objects.nonNull(title)){
			popover.setTitle(title);			
		}else{
			popover.setTitle("");			
			popover.detachedProperty().set(false);
			popover.headerAlwaysVisibleProperty().setValue(false);
		}
		popover.setContentNode(view.getView());
		popover.arrowLocationProperty().setValue(location);
		popover.show(owner);
		// Runs after show: any earlier onHidden handler is removed, and the new one is installed
		// only if it is given.
		EventHandler<WindowEvent> old = popover.getOnHidden();
		if(Objects.nonNull(old)){
			popover.setOnHidden(null);
		}
		if(Objects.nonNull(windowEventHandler)){
			popover.setOnHidden(windowEventHandler);
		}
	}
	
	/**
	 * Auto-hide lets a click outside close the popover, which fires whatever onHidden handler
	 * showPopOver installed.
	 */
	protected PopOver createPopOver(){
		PopOver popOver = new PopOver();
		popOver.headerAlwaysVisibleProperty().setValue(true);
		popOver.setAnimated(true);
		popOver.setHideOnEscape(true);
		popOver.setDetached(true);
		popOver.setAutoHide(true);
		popOver.setAutoFix(true);
		return popOver;
	}

	public abstract void setCloseButtonListener(EventHandler<ActionEvent> listener);
	public abstract void clearForm();

	/**
	 * List.remove drops only the first occurrence of each class; setButtonStyleClass adds at most
	 * one after calling this.
	 */
	protected void resetButtonStyle(Button but) {
		but.getStyleClass().remove("invalidData");
		but.getStyleClass().remove("validData");
	}
	
	/**
	 * Both a null field and null text become an empty string.
	 */
	public String trimAndMaskNull(TextField tf){
		if (Objects.nonNull(tf)) {
			return trimAndMaskNull(tf.getText());
		}
		return "";
	}

	public String trimAndMaskNull(String tf){
		return maskNull(tf).trim();
	}
	
	protected String maskNull(String obj){
		if (Objects.nonNull(obj)) {
			return obj;
		}
		return "";
	}
	
	/**
	 * Stacks a coloured bar, a label and the given gauge vertically. The gauge passed in has its
	 * colours changed and its animation turned off, and adding it to the new VBox removes it from
	 * any parent it already had.
	 */
	protected VBox getTopicBox(String text, Color color, Gauge gauge){
		Rectangle bar = new Rectangle(100, 3);
		bar.setArcWidth(6);
		bar.setArcHeight(6);
		bar.setFill(color);
		
		Label label = new Label(text);
		label.setTextFill(color);
		label.setAlignment(Pos.CENTER);
		label.setPadding(new Insets(0,0,10,0));
		
		gauge.setBarColor(color);
		gauge.setUnitColor(color);
		gauge.setBarBackgroundColor(Color.rgb(39, 44, 50));
		gauge.setAnimated(false);
		
		VBox vBox = new VBox(bar, label, gauge);
		vBox.setSpacing(3);
		vBox.setAlignment(Pos.CENTER);
		return vBox;
	}
	
}
