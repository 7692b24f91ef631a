/*
 * Writes the characters cb[off] to cb[off + len - 1] to out one at a time, replacing each of five
 * characters with its named entity and passing every other character through unchanged.
 */
package ch.section11.tr.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * Escapes the characters the FATCA / CRS XML guides name with their predefined entity references
 * (&amp;amp; &amp;lt; &amp;gt; &amp;apos; &amp;quot;) and writes every other character as it is,
 * so no numeric character reference ("&amp;#") reaches the file.
 */
public class FatcaXmlCharacterHandler implements XmlEscapeHandler {

	@Override
	public void escape(char[] cb, int off, int len, boolean inAttr, Writer out) throws IOException {
		// Text and attribute values are escaped the same way; inAttr is not consulted.
		for (int i = off; i < off + len; i++) {
			char c = cb[i];
			switch (c) {
			case '&':
				out.write("&amp;");
				break;
			case '<':
				out.write("&lt;");
				break;
			case '>':
				out.write("&gt;");
				break;
			case '\'':
				out.write("&apos;");
				break;
			case '"':
				out.write("&quot;");
				break;
			default:
				// Non-ASCII characters are written raw, so the writer's encoding must be able to
				// represent them.
				out.write(c);
			}
		}
	}
}
