/*
 * Converts a list of CountryCodeType to text such as "DE, FR" and back, so a list can be edited in
 * one text field.
 */
package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.CountryCodeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.util.StringConverter;

/**
 * This StringConverter converts a list of CountryCodeType to comma separated codes and back
 *
 */
public class CountryCodeListConverter extends StringConverter<List<CountryCodeType>> {

	@Override
	public String toString(List<CountryCodeType> countryCodeTypes) {
		if (countryCodeTypes != null) {
			return countryCodeTypes.stream().map(CountryCodeType::value).collect(Collectors.joining(", "));
		} else {
			return "";
		}
	}

	/**
	 * Comma separated two-letter codes; unknown codes are left out.
	 */
	@Override
	public List<CountryCodeType> fromString(String string) {
		// Each comma-separated piece goes through CountryCodeConverter.apply, which trims it; a
		// piece that is not a known code, such as "x", is dropped without an error, so empty text
		// yields an empty list.
		if (string != null) {
			return Arrays.stream(string.split(",")).map(CountryCodeConverter::apply).filter(Objects::nonNull)
					.collect(Collectors.toList());
		}
		// Null text also yields a new empty list, so callers never receive null.
		return new ArrayList<>();
	}

}
