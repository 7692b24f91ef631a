/*
 * Builds and checks names made of the message reference ID, a dot and the extension, such as
 * REF1.xml. A missing or empty extension becomes xml in the caller's context.
 */
package ch.section11.tr.validator.filename;

import javafx.util.Pair;

public class MsgRefFileNameGenerator extends AbstractFileNameGenerator implements FileNameGenerator {

	private static String descRegex = "[MessageRefID].[EXTENSION]";

	@Override
	public String getRegex() {
		return descRegex;
	}

	@Override
	protected String createFileNameError(FileNameContext fileNameContext) {
		return generateErrorMessage(new Pair<>(fileNameContext.getMsgRefID(), "message reference ID"),
									new Pair<>(fileNameContext.getExtension(), "file extension"));
	}

	
	@Override
	protected String createFileName(FileNameContext fileNameContext) {
		// Both values were confirmed present by checkFileNamePreconditions before apply reaches
		// this point.
		return fileNameContext.getMsgRefID().get() + "." +
				fileNameContext.getExtension().get();
	}


	@Override
	protected boolean checkFileNamePreconditions(FileNameContext fileNameContext) {
		if (checkPreconditions(fileNameContext)) {
			if (!fileNameContext.getExtension().isPresent() || fileNameContext.getExtension().get().isEmpty()) {
				fileNameContext.setExtension("xml");
			}

			return allArePresent(fileNameContext.getMsgRefID(), fileNameContext.getExtension());
		} else {
			return false;
		}
	}


	@Override
	protected void preTest(FileNameContext fileNameContext) {
		if (checkFileNamePreconditions(fileNameContext)) {
			// With known fields, only that exact reference ID and extension match.
			testRegex = 
					fileNameContext.getMsgRefID().get() + "\\." +
					fileNameContext.getExtension().get();
		} else {
			// Fallback: accepts any name ending in a dot and three alphanumerics.
			testRegex = ".*\\.[a-zA-Z0-9]{3}";
		}
	}

}
