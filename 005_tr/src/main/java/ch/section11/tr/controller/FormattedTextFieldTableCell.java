/*
 * Table cell that shows its item as text and swaps in a text field while it is being edited.
 * startEdit builds the field once and fills it through the converter. Enter commits the converted
 * text through commitEdit, while Escape or cancelEdit goes back to plain text. updateItem keeps
 * the display in step with the editing state, and the optional filter vetoes keystrokes through a
 * TextFormatter.
 */
package ch.section11.tr.controller;

import java.util.Collection;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.scene.input.KeyCode;
import javafx.util.Callback;
import javafx.util.StringConverter;
import javafx.util.converter.DefaultStringConverter;

import org.controlsfx.control.textfield.TextFields;

/**
 * Editable table cell whose text field only takes input that the given filter lets through and,
 * when suggestions are given, offers them for auto completion.
 */
public class FormattedTextFieldTableCell<S, T> extends TableCell<S, T> {

	private final StringConverter<T> converter;
	private final UnaryOperator<Change> filter;
	private final Collection<String> suggestions;
	/**
	 * Created on the first edit and reused for every later edit of this cell.
	 */
	private TextField textField;

	public FormattedTextFieldTableCell(StringConverter<T> converter, UnaryOperator<Change> filter,
			Collection<String> suggestions) {
		this.converter = converter;
		this.filter = filter;
		this.suggestions = suggestions;
	}

	public static <S> Callback<TableColumn<S, String>, TableCell<S, String>> forTableColumn(
			UnaryOperator<Change> filter) {
		// For string columns: the identity converter and null suggestions, so there is no auto
		// completion.
		return column -> new FormattedTextFieldTableCell<>(new DefaultStringConverter(), filter, null);
	}

	public static <S, T> Callback<TableColumn<S, T>, TableCell<S, T>> forTableColumn(StringConverter<T> converter,
			UnaryOperator<Change> filter, Collection<String> suggestions) {
		return column -> new FormattedTextFieldTableCell<>(converter, filter, suggestions);
	}

	@Override
	public void startEdit() {
		// Does nothing unless the cell, its table and its column are all editable.
		if (!isEditable() || !getTableView().isEditable() || !getTableColumn().isEditable()) {
			return;
		}
		super.startEdit();
		if (textField == null) {
			textField = createTextField();
		}
		// Refilled from the current item every time, so text typed during a cancelled edit is not
		// kept.
		textField.setText(itemText());
		setText(null);
		setGraphic(textField);
		// Selecting everything lets the first keystroke replace the old value.
		textField.selectAll();
		textField.requestFocus();
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		// Shows the item again, since startEdit cleared the text.
		setText(itemText());
		setGraphic(null);
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText(null);
			setGraphic(null);
		} else if (isEditing() && textField != null) {
			textField.setText(itemText());
			setText(null);
			setGraphic(textField);
		} else {
			setText(itemText());
			setGraphic(null);
		}
	}

	private String itemText() {
		// A null item shows as an empty string and is never passed to the converter.
		return Objects.isNull(getItem()) ? "" : converter.toString(getItem());
	}

	private TextField createTextField() {
		TextField field = new TextField();
		if (filter != null) {
			// A TextFormatter drops any change for which the filter returns null.
			field.setTextFormatter(new TextFormatter<>(filter));
		}
		if (suggestions != null) {
			TextFields.bindAutoCompletion(field, suggestions);
		}
		// Enter commits whatever the converter makes of the text, and the table receives that
		// value through commitEdit.
		field.setOnAction(event -> {
			commitEdit(converter.fromString(field.getText()));
			event.consume();
		});
		field.setOnKeyReleased(event -> {
			// Escape is handled on key release and cancels without committing.
			if (event.getCode() == KeyCode.ESCAPE) {
				cancelEdit();
				event.consume();
			}
		});
		return field;
	}
}
