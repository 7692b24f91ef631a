/*
 * Shared base for the CN presenters, converting between country-code enum constants and the text
 * of JavaFX text fields. Reading parses a comma-separated or single code with the enum's valueOf,
 * logging and skipping text that matches no constant. Writing joins each code's value() with ", ",
 * and the validators report whether a field's text would parse. Subclasses also get the injected
 * CN helpers, which no method here uses.
 */
package ch.section11.tr.presentation.cn;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.crs.CRSHelper;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.cn.CNCRSUtils;
import ch.section11.tr.crs.cn.CNConverter;
import ch.section11.tr.crs.cn.CNCrsXlsmUtils;
import ch.section11.tr.crs.cn.CountryCodeType;
import ch.section11.tr.model.crs.CnCrsConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCNPresenter extends AbstractPresenter implements Initializable, Validateable {

	static final Logger logger = LoggerFactory.getLogger(AbstractCNPresenter.class);

	@Inject
	protected CNCRSUtils cnUtils;

	@Inject
	protected CNConverter converter;

	@Inject
	protected CNCrsXlsmUtils excelUtils;

	@Inject
	protected CnCrsConfiguration cnConfig;

	@Inject
	protected CRSHelper crsHelper;

	@Inject
	protected CrsUtils crsUtils;

	/**
	 * Returns a {@link List} of {@link CountryCodeType} with the value of country
	 * attribute, which is part of the {@link TextField} text. If countries are
	 * separated by a comma.
	 * 
	 * @param TextField
	 * @return List<CountryCodeType> of {@link CountryCodeType}
	 */
	protected Collection<? extends CountryCodeType> getCountryCodeList(final TextField field) {
		// A HashSet holds the codes, so repeated codes collapse into one and the input order is
		// not kept.
		Set<CountryCodeType> countryCdList = new HashSet<>();

		// Empty text returns the empty set without logging anything.
		if (!field.getText().isEmpty()) {
			String content = field.getText();
			String[] countries = content.split(",");

			// Each token is trimmed before lookup, so "X, Y" yields the tokens "X" and "Y"; a
			// token matching no constant is logged and skipped while the others are still added.
			for (String string : countries) {
				try {
					CountryCodeType countryCd = CountryCodeType.valueOf(string.trim());
					countryCdList.add(countryCd);
				} catch (IllegalArgumentException e) {
					logger.error(field.getText() + " is not a valid country code.");
				}
			}
		}

		return countryCdList;
	}

	/**
	 * Returns a CountryCodeType with the value of country attribute, which is part
	 * of the {@link TextField} text.
	 * 
	 * @param TextField
	 * @return CountryCodeType {@link CountryCodeType}.
	 */
	protected CountryCodeType getCountryCode(final TextField field) {
		CountryCodeType countryCd = null;
		// The text must match a constant name exactly, with no trimming, so " X" yields null and a
		// logged error; empty text returns null silently.
		if (!field.getText().isEmpty()) {
			try {
				countryCd = CountryCodeType.valueOf(field.getText());
			} catch (IllegalArgumentException e) {
				logger.error(field.getText() + " is not a valid country code.");
			}
		}
		return countryCd;
	}

	protected String getCountryListAsString(List<CountryCodeType> resCodeList) {
		String retVal = "";
		if (Objects.nonNull(resCodeList)) {
			// Null entries are dropped, and each code is written with value() rather than its
			// constant name, separated by ", ".
			retVal = resCodeList.stream().filter(e -> Objects.nonNull(e)).map(e -> e.value())
					.collect(Collectors.joining(", "));
		}
		return retVal;
	}

	protected void setCountryCode(final TextField textField, final CountryCodeType countryCode) {
		// A null code empties the field instead of writing text.
		if (Objects.nonNull(countryCode)) {
			textField.setText(countryCode.value());
		} else {
			textField.clear();
		}
	}

	protected void setCountryCode(final TextField textField, final List<CountryCodeType> countryCodeList) {
		// A null or empty list clears the field, the same result as the single-code setter gives
		// for null.
		if (Objects.nonNull(countryCodeList) && !countryCodeList.isEmpty()) {
			String countryString = getCountryListAsString(countryCodeList);
			setTextInputControlSave(countryString, textField);
		} else {
			textField.clear();
		}
	}

	/**
	 * A null field or null text counts as invalid, while empty text counts as valid.
	 */
	protected boolean isValidCountryCode(final TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			try {
				// valueOf throws on text that matches no constant, and the catch turns that into
				// false.
				return (field.getText().isEmpty() || Objects.nonNull(CountryCodeType.valueOf(field.getText())));
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	protected boolean isValidCountryCodeList(final TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			try {
				// An empty field counts as valid, matching getCountryCodeList, which returns an
				// empty set for it.
				if (field.getText().isEmpty()) {
					return true;
				}
				// String.split drops trailing empty strings, so "X," checks only "X", but ", X"
				// keeps a leading empty token that valueOf rejects, making the whole field
				// invalid.
				String[] codes = field.getText().split(",");
				for (String string : codes) {
					if (Objects.isNull(CountryCodeType.valueOf(string.trim()))) {
						return false;
					}
				}
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

}
