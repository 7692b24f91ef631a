package ch.section11.tr.controller;

import ch.section11.annotations.FieldFormat;
import ch.section11.annotations.FocusText;
import ch.section11.tr.error.ErrorBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.decoration.GraphicValidationDecoration;
import org.controlsfx.validation.decoration.ValidationDecoration;

/**
 * Abstract class for GUI presenter.
 * 
 *
 */
public abstract class AbstractPresenter extends BaseController {

  /**
   * ErrorBus instance.
   */
  protected ErrorBus errorBus = ErrorBus.getErrorBus();

  /**
   * ValidationSupport instance.
   */
  protected ValidationSupport validationSupport = new ValidationSupport();

  /**
   * ValidationDecoration instance.
   */
  protected ValidationDecoration cssDecorator = new GraphicValidationDecoration();

  /**
   * String property for top header.
   */
  protected StringProperty headerTextProperty = new SimpleStringProperty(
      "Edit ...");

  /**
   * Add the new FocusListener for setting the top header text.
   *
   * @param tf the control to bind
   * @param text top text to set
   */
  protected void addFocusListener(Control tf, String text) {
    // The cast picks the ChangeListener overload. Gaining focus shows the given text, and losing
    // focus restores the default header.
    tf.focusedProperty().addListener((ChangeListener<Boolean>) (observable,
	oldValue, newValue) -> {
      if (newValue)
	setHeaderText(text);
      else
	resetHeaderText();
    });
  }

  /**
   * If the TextField has TextFormatter annotation then take it and set.
   * 
   * @param textField the TextField to bind
   * @param fileFormat the format for input
   */
  protected void addTextFormatter(TextField textField, FieldFormat fileFormat) {
    // A null field value is ignored silently; fieldValue returns null for unset or unreadable
    // fields.
    if (textField == null || fileFormat == null) {
      return;
    }
    TextFormatter<?> textFormatter;
    // With an empty regex, only the length limit applies. With a regex, the length is ignored.
    if (fileFormat.regex().isEmpty()) {
      textFormatter = GUIHelper.getCharacterFilter(fileFormat.length());
    }
    else {
      textFormatter = new TextFormatter<>(GUIHelper.getTextChangeFormatter(fileFormat.regex()));
    }
    textField.setTextFormatter(textFormatter);
  }

  /**
   * Add all TextField and ComboBox annotated @FocusText fields to have
   * FocusListener.
   */
  @SuppressWarnings("rawtypes")
    protected void addAllFocusListener () {
	for (final Field f : presenterFields()) {
	    // The types must match exactly, so subclasses of TextField or ComboBox are not picked up.
	    if ((f.getType().equals(TextField.class) || f.getType().equals(ComboBox.class))
		&& f.isAnnotationPresent(FocusText.class)) {
		final Object control = fieldValue(f);
		// Fields not yet injected are skipped, so this only takes effect after FXML injection.
		if (control != null)
		    addFocusListener((Control) control, f.getAnnotation(FocusText.class).value());
	    }
	}
    }

  /**
   * Add all TextField annotated @FieldFormat fields to have TextFormatter.
   */
  protected void addAllFieldFormatAnnotationTextFormatter () {
	for (final Field f : presenterFields()) {
	    if (f.getType().equals(TextField.class) && f.isAnnotationPresent(FieldFormat.class)) {
		addTextFormatter((TextField) fieldValue(f), f.getAnnotation(FieldFormat.class));
	    }
	}
    }

  /**
   * All declared fields of this presenter and its superclasses below
   * AbstractPresenter, superclass fields first.
   *
   * @return all fields up to (but excluding) the AbstractPresenter
   */
  private List<Field> presenterFields () {
	final List<Class<?>> chain = new ArrayList<>();
	// Each class is inserted at index 0, so superclass fields come first. For C extends B extends
	// AbstractPresenter, this gives B's fields, then C's. The fields of AbstractPresenter and its
	// superclasses are excluded.
	for (Class<?> current = getClass(); current != null && current != AbstractPresenter.class; current = current.getSuperclass())
	    chain.add(0, current);
	final List<Field> fields = new ArrayList<>();
	for (final Class<?> current : chain)
	    fields.addAll(Arrays.asList(current.getDeclaredFields()));
	return fields;
    }

  private Object fieldValue (final Field field) {
	try {
	    // Private @FXML fields are only readable after setAccessible. A RuntimeException thrown
	    // from it is caught below.
	    field.setAccessible(true);
	    return field.get(this);
	} catch (final IllegalAccessException | RuntimeException exception) {
	    // an inaccessible field is skipped
	    exception.printStackTrace();
	    // Callers treat null as "skip this field".
	    return null;
	}
    }

  /**
   * Set given string as top header text.
   * 
   * @param value top text to set
   */
  public void setHeaderText(String value) {
    headerTextProperty.setValue(value);
  }

  /**
   * Reset top header text to default.
   */
  public abstract void resetHeaderText();

  /**
   * Method that perform all bindings.
   */
  public abstract void bind();

  /**
   * Method that perform all unbinding.
   */
  public abstract void unbind();

}
