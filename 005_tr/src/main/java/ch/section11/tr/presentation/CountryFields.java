package ch.section11.tr.presentation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zentralisiert das Bestimmen, Pruefen und Live-Validieren von Code-Eingabefeldern (Einzelcode
 * oder kommaseparierte Liste) gegen Enum-Typen.
 */
public final class CountryFields {

	static final Logger logger = LoggerFactory.getLogger(CountryFields.class);

	public static final String INVALID_COUNTRY = " is not a valid ISO country code.";

	private CountryFields() {
	}

	/**
	 * Change-Listener: bei einer Textaenderung, die nicht nur die Gross-/Kleinschreibung betrifft,
	 * wird der Text uppergecasiert und geprueft; bei ungueltigem Code werden Fehler-Style und eine
	 * optionale Detailanzeige gesetzt, bei gueltigem Code Style und Detailanzeige bereinigt.
	 */
	public static void bindCodeField(TextField tf, Predicate<TextField> isValid, TextInputControl details,
			Runnable afterValidation, Runnable onChange) {
		// onChange runs on every text change, including the one caused by the upper-casing below.
		tf.textProperty().addListener((observable, oldValue, newValue) -> {
			// The upper-casing setText re-enters this listener; that inner call differs only in
			// case and so skips validation.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				tf.setText(newValue.toUpperCase());
				if (isValid.test(tf)) {
					tf.setStyle("-fx-background-color: #FEFEFE");
					if (Objects.nonNull(details))
						details.clear();
				} else {
					tf.setStyle("-fx-background-color: #DB5427");
					if (Objects.nonNull(details))
						details.setText(newValue + INVALID_COUNTRY);
				}
				if (Objects.nonNull(afterValidation))
					afterValidation.run();
			}
			if (Objects.nonNull(onChange))
				onChange.run();
		});
	}

	/**
	 * Bestimmt den Enum-Code aus einem Eingabefeld.
	 *
	 * @return den Code oder {@code null} bei leerem Feld bzw. unbekanntem Code
	 */
	public static <E extends Enum<E>> E code(Class<E> type, TextField tf) {
		String value = textOf(tf);
		if (value.isEmpty())
			return null;
		try {
			// The text is neither trimmed nor upper-cased here, so " US" or "us" count as unknown.
			return Enum.valueOf(type, value);
		} catch (IllegalArgumentException e) {
			logger.error(value + " is not a valid code (" + type.getSimpleName() + ").");
		}
		return null;
	}

	/** Leeres Feld gilt als gueltig (optional), sonst exakter Enum-Code erforderlich. */
	public static <E extends Enum<E>> boolean isValidCode(Class<E> type, TextField tf) {
		if (Objects.isNull(tf) || Objects.isNull(tf.getText()))
			return false;
		// An empty field is valid, but a field whose text is null is not.
		return tf.getText().isEmpty() || isKnown(type, tf.getText());
	}

	/** Kommaseparierte Liste von Enum-Codes, leeres Feld gueltig; Whitespace pro Code wird getrimmt. */
	public static <E extends Enum<E>> boolean isValidCodeList(Class<E> type, TextField tf) {
		if (Objects.isNull(tf) || Objects.isNull(tf.getText()))
			return false;
		if (tf.getText().isEmpty())
			return true;
		// split drops trailing empty parts, so "US," is valid, while ",US" and "US,,DE" contain an
		// empty code and are invalid.
		for (String str : tf.getText().split(","))
			if (!isKnown(type, str.trim()))
				return false;
		return true;
	}

	/**
	 * Bestimmt die Code-Liste aus einem kommaseparierten Eingabefeld. Die Reihenfolge entspricht
	 * der Eingabe, doppelte Codes werden entfernt; unbekannte Codes werden geloggt und uebergangen.
	 *
	 * @return eine frische, ggf. leere Liste deduplizierter Codes
	 */
	public static <E extends Enum<E>> List<E> codeList(Class<E> type, TextField tf) {
		// Insertion-ordered set: "US, DE, US" yields [US, DE].
		Set<E> codes = new LinkedHashSet<>();
		String value = textOf(tf);
		if (!value.isEmpty())
			for (String str : value.split(","))
				try {
					codes.add(Enum.valueOf(type, str.trim()));
				} catch (IllegalArgumentException e) {
					// An unknown code is skipped; the rest of the list is still read.
					logger.error(value + " is not a valid code (" + type.getSimpleName() + ").");
				}
		return new ArrayList<>(codes);
	}

	/** Codeliste als kommaseparierte Textanzeige (z.B. "US, DE, CH"). */
	public static <E> String joinCodes(List<E> codes, Function<E, String> value) {
		if (Objects.isNull(codes))
			return "";
		return codes.stream().filter(Objects::nonNull).map(value).collect(Collectors.joining(", "));
	}

	private static <E extends Enum<E>> boolean isKnown(Class<E> type, String value) {
		try {
			return Objects.nonNull(Enum.valueOf(type, value));
		} catch (IllegalArgumentException | NullPointerException e) {
			return false;
		}
	}

	private static String textOf(TextField tf) {
		return Objects.isNull(tf) || Objects.isNull(tf.getText()) ? "" : tf.getText();
	}
}
