package ch.section11.stream;

import ch.section11.tr.xml.ForbiddenSequences;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;

/**
 * Routes StAX character data through the removal translator and the escape
 * translator before it is written.
 */
public final class EscapeSupport {

	private EscapeSupport() {
	}

	/**
	 * Characters that never need removal or escaping. Text made only of these
	 * is written unchanged, which keeps that path non-allocating.
	 */
	static boolean isPlain(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| c == ' ' || c == '.' || c == ',' || c == ':' || c == '_' || c == '@'
				|| c == '(' || c == ')' || c == '+';
	}

	/**
	 * Writes the chars in cbuf from off to off + len. If every char is plain, they go out
	 * unchanged. Otherwise the text is whitespace-normalized when it is an attribute, then
	 * stripped by removal, logged against the original len, and escaped last. Removal runs before
	 * escaping so that characters added by escaping are never stripped.
	 */
	public static void write(Writer out, char[] cbuf, int off, int len,
			CharSequenceTranslator removal, CharSequenceTranslator escaper, boolean attribute)
			throws IOException {
		boolean plain = true;
		// An empty range (len 0) counts as plain and writes nothing.
		for (int i = off; i < off + len; i++) {
			if (!isPlain(cbuf[i])) {
				plain = false;
				break;
			}
		}
		if (plain) {
			out.write(cbuf, off, len);
			return;
		}
		// Copies only the given slice; chars outside off..off+len are never read.
		String text = new String(cbuf, off, len);
		String data = attribute ? ForbiddenSequences.normalizeAttributeWhitespace(text) : text;
		ForbiddenSequences.Stripped clean = ForbiddenSequences.strip(data, removal::translate);
		ForbiddenSequences.logStripped(clean, attribute ? "StAX attribute" : "StAX text", len);
		out.write(escaper.translate(clean.text()));
	}
}
