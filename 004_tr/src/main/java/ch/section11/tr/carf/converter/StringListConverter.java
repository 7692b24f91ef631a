/*
 * Turns an observable string list into one comma-separated line and splits such a line back into
 * an observable list.
 */
package ch.section11.tr.carf.converter;

import java.util.Arrays;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

public class StringListConverter extends StringConverter<ObservableList<String>> {
    @Override
    public String toString(ObservableList<String> strings) {
        if(strings!=null){
            // Entries are trimmed and de-duplicated, keeping the first occurrence, then joined
            // with a comma and a space. For example, [" a", "a", "b"] becomes "a, b".
            return strings
                    .stream()
                    .map(String::trim)
                    .distinct()
                    .collect(Collectors.joining(", "));
        }
        return "";
    }

    @Override
    public ObservableList<String> fromString(String string) {
        if(string!=null){
            // Pieces are trimmed and blank pieces are dropped, but duplicates are kept, so "a,,a"
            // gives [a, a] and "" gives an empty list.
            return FXCollections.observableArrayList(Arrays.stream(string.split(","))
                    .map(String::trim)
            .filter(m -> !m.isEmpty())
            .collect(Collectors.toList()));

        }
        // Null input yields FXCollections' unmodifiable empty list, not a new modifiable one.
        return FXCollections.emptyObservableList();
    }
}
