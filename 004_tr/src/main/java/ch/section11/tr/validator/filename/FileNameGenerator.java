package ch.section11.tr.validator.filename;

import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * Builds a file name from a {@link FileNameContext} (apply) and checks a file name against the
 * same context (test).
 */
public interface FileNameGenerator extends BiPredicate<String, FileNameContext>, Function<FileNameContext, String> {

	/** Descriptive pattern of the generated names, for display. */
	String getRegex();
}
