/*
 * Builds and checks names made of the sender IN, an underscore, the receiving country code, a dot
 * and the extension, such as ABC_DE.xml. A missing or empty extension becomes xml.
 */
package ch.section11.tr.validator.filename;

import javafx.util.Pair;

public class ExtDefaultFileNameGenerator extends AbstractFileNameGenerator implements FileNameGenerator {

	/**
	 * A readable pattern shown via getRegex; matching uses testRegex instead.
	 */
	private static String descRegex = "[SENDING_IN]_[RECEIVING_COUNTRY].[EXTENSION]";

	@Override
	public String getRegex() {
		return descRegex;
	}

	@Override
	protected String createFileNameError(FileNameContext fileNameContext) {
		return generateErrorMessage(new Pair<>(fileNameContext.getSenderIN(), "sending company IN"),
									new Pair<>(fileNameContext.getReceivingCountryCode(), "receiving country code"),
									new Pair<>(fileNameContext.getExtension(), "file extension"));
	}

	
	@Override
	protected String createFileName(FileNameContext fileNameContext) {
		return fileNameContext.getSenderIN().get() + "_" +
				fileNameContext.getReceivingCountryCode().get() + "." +
				fileNameContext.getExtension().get();
	}


	@Override
	protected boolean checkFileNamePreconditions(FileNameContext fileNameContext) {
		if (checkPreconditions(fileNameContext)) {
			// Sets the default in the caller's context as a side effect.
			if (!fileNameContext.getExtension().isPresent() || fileNameContext.getExtension().get().isEmpty()) {
				fileNameContext.setExtension("xml");
			}

			// All three must be present; an empty sender IN still counts as present.
			return allArePresent(fileNameContext.getSenderIN(), fileNameContext.getReceivingCountryCode(), fileNameContext.getExtension());
		} else {
			return false;
		}
	}


	@Override
	protected void preTest(FileNameContext fileNameContext) {
		if (checkFileNamePreconditions(fileNameContext)) {
			// Only the dot is escaped; the other parts come straight from the context.
			testRegex = 
					fileNameContext.getSenderIN().get() + "_" +
					fileNameContext.getReceivingCountryCode().get() + "\\." +
					fileNameContext.getExtension().get();
		} else {
			// Fallback: any prefix, an underscore, two capital letters and a three-character
			// alphanumeric extension, so X_DE.xml matches.
			testRegex = ".*_[A-Z]{2}\\.[a-zA-Z0-9]{3}";
		}
	}


	
}
