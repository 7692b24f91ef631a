/*
 * Converts a list of country codes to a comma-separated string and back. Each single code is
 * parsed by CountryCodeConverter.
 */
package ch.section11.tr.carf.converter;

import ch.section11.tr.carf.CountryCodeType;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

public class CountryCodeListConverter extends StringConverter<ObservableList<CountryCodeType>> {
    @Override
    public String toString(ObservableList<CountryCodeType> crsCountryCodeTypes) {
        if(crsCountryCodeTypes!=null) {
            // Duplicates are dropped before joining with ", ", so a list holding A, B, A renders
            // as "A, B" in code values.
            return crsCountryCodeTypes.stream().distinct().map(CountryCodeType::value).collect(Collectors.joining(", "));
        }
        return "";
    }

    @Override
    public ObservableList<CountryCodeType> fromString(String s) {
        if(s!=null){
            // Each piece is trimmed and de-duplicated as raw text before parsing, and pieces that
            // do not parse are dropped. Because of that order, "ab, AB" keeps both pieces, and
            // each one parses to the same constant.
            return FXCollections.observableArrayList(Arrays.stream(s.split(",")).map(String::trim).distinct() .map(CountryCodeConverter::apply).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        // Null input yields FXCollections' empty observable list, which cannot be modified.
        return FXCollections.emptyObservableList();
    }
}
