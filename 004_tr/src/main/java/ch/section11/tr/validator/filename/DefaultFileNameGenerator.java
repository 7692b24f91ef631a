/*
 * Builds and checks names made of the sender IN, an underscore, the current local date-time as
 * digits, a dot and the extension. A missing or empty extension becomes xml.
 */
package ch.section11.tr.validator.filename;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.util.Pair;

public class DefaultFileNameGenerator extends AbstractFileNameGenerator implements FileNameGenerator {

	/**
	 * A readable pattern returned by getRegex for display; matching uses testRegex instead.
	 */
	private static String descRegex = "[SENDING_IN]_[CURRENT_DATE].[EXTENSION]";

	@Override
	public String getRegex() {
		return descRegex;
	}

	@Override
	protected String createFileNameError(FileNameContext fileNameContext) {
		return generateErrorMessage(new Pair<>(fileNameContext.getSenderIN(), "sending company IN"),
									new Pair<>(fileNameContext.getExtension(), "file extension"));
	}

	
	@Override
	protected String createFileName(FileNameContext fileNameContext) {
		// Relies on the precondition check having confirmed both values. The yyyyMMddHHmmssSSS
		// format gives 17 digits, so sender ABC yields ABC_, then those digits, then .xml.
		return fileNameContext.getSenderIN().get() + "_" +
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")) + "." +
				fileNameContext.getExtension().get();
	}


	@Override
	protected boolean checkFileNamePreconditions(FileNameContext fileNameContext) {
		if (checkPreconditions(fileNameContext)) {
			// Writes the default into the caller's context, so the xml extension stays there after
			// this call.
			if (!fileNameContext.getExtension().isPresent() || fileNameContext.getExtension().get().isEmpty()) {
				fileNameContext.setExtension("xml");
			}

			return allArePresent(fileNameContext.getSenderIN(), fileNameContext.getExtension());
		} else {
			return false;
		}
	}


	@Override
	protected void preTest(FileNameContext fileNameContext) {
		if (checkFileNamePreconditions(fileNameContext)) {
			// With known fields, the sender IN and extension are fixed text; only the date-time
			// part is matched by pattern.
			testRegex = 
					fileNameContext.getSenderIN().get() + "_" +
					"20[0-9]{2}[0-1]{1}[0-9]{1}[0-3]{1}[0-9]{10}" + "\\." +
					fileNameContext.getExtension().get();
		} else {
			// Without them, any prefix before the underscore is accepted, followed by a
			// three-character alphanumeric extension.
			testRegex = ".*_20[0-9]{2}[0-1]{1}[0-9]{1}[0-3]{1}[0-9]{10}\\.[a-zA-Z0-9]{3}";
		}
	}


	
}
