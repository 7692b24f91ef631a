/*
 * Named file-name rules usable as both predicate and function. Each constant wraps one generator
 * created when the enum is initialised, and test, apply and getDescription delegate to it. Because
 * that instance lives as long as the enum, its testRegex is shared by every caller of the same
 * constant.
 */
package ch.section11.tr.validator.filename;

import ch.section11.tr.carf.CountryCodeType;

import java.util.function.BiPredicate;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum FileNameRules implements BiPredicate<String, FileNameContext>, Function<FileNameContext, String> {


	/**
	 * The country constants come from the factory, so each holds its own DefaultFileNameGenerator,
	 * distinct from the one in DEFAULT.
	 */
	HK_CRS(FileNameGeneratorFactory.createFileNameGenerator(CountryCodeType.HK)),
	IL_CRS(FileNameGeneratorFactory.createFileNameGenerator(CountryCodeType.IL)),
	LU_CRS(FileNameGeneratorFactory.createFileNameGenerator(CountryCodeType.LU)),
	MO_CRS(FileNameGeneratorFactory.createFileNameGenerator(CountryCodeType.MO)),
	MSG_REF(new MsgRefFileNameGenerator()),
	DEFAULT(new DefaultFileNameGenerator()),
	DEFAULT_2(new ExtDefaultFileNameGenerator()),
	UY_CRS(FileNameGeneratorFactory.createFileNameGenerator(CountryCodeType.UY))
	;


	private static final Logger logger = LogManager.getLogger();

	private FileNameGenerator fileNameGenerator;


	FileNameRules(FileNameGenerator fileNameGenerator) {
		this.fileNameGenerator = fileNameGenerator;
	}


	@Override
	public boolean test(String fileName, FileNameContext fileNameContext) {
		return getFileNameGenerator().test(fileName, fileNameContext);

	}


	@Override
	public String apply(FileNameContext fileNameContext) {
		return getFileNameGenerator().apply(fileNameContext);
	}



	public FileNameGenerator getFileNameGenerator() {
		return fileNameGenerator;
	}


	/**
	 * Returns the readable pattern, not the regex that test matches against.
	 */
	public String getDescription() {
		return fileNameGenerator.getRegex();
	}

}
