/*
 * Chooses a file-name generator by country. Every code, and also null, returns a new
 * DefaultFileNameGenerator, so each call gets its own instance.
 */
package ch.section11.tr.validator.filename;

import ch.section11.tr.carf.CountryCodeType;

public class FileNameGeneratorFactory {

	public static FileNameGenerator createFileNameGenerator(CountryCodeType countryCode) {
		if (countryCode != null) {
			switch (countryCode) {
				default:
					return new DefaultFileNameGenerator();
			}
		} else {
			return new DefaultFileNameGenerator();
		}
	}


	
}
