/*
 * Callback that writes an escaped character slice, as attribute or text, to a Writer.
 */
package ch.section11.tr.xml;

import java.io.IOException;
import java.io.Writer;

public interface XmlEscapeHandler {

    void escape(char[] cb, int off, int len, boolean inAttr, Writer out) throws IOException;
}
