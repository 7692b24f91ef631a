/*
 * Escaper for StAX2 writers that wraps the output writer and replaces, character by character, the
 * three characters that text content cannot hold with entities, leaving everything else unchanged.
 * The factory keeps no state, so one instance can serve every writer. The OutputStream variant
 * only wraps the stream and then reuses the Writer variant.
 */
package ch.section11.tr.presentation.albania;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.codehaus.stax2.io.EscapingWriterFactory;

/**
 * Text escaper of the GovTalk (and PostFinance metadata) writers: escapes the characters that
 * text content of an XML element cannot hold (&amp;, &lt;, &gt;). Markup written with writeRaw
 * does not pass through it.
 */
public class GovTalkEscapingWriterFactory implements EscapingWriterFactory {

    @Override
    public Writer createEscapingWriterFor(final Writer out, String enc) throws UnsupportedEncodingException {
        return new Writer() {
            @Override
            public void write(char[] cbuf, int off, int len) throws IOException {
                // Walks only the requested slice: for example, a<b & c is written as a&lt;b &amp;
                // c, and quote characters pass through unchanged.
                for (int i = off; i < off + len; i++) {
                    char c = cbuf[i];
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
                    default:
                        out.write(c);
                    }
                }
            }

            @Override
            public void flush() throws IOException {
                out.flush();
            }

            @Override
            public void close() throws IOException {
                out.close();
            }
        };
    }

    @Override
    public Writer createEscapingWriterFor(OutputStream out, String enc) throws UnsupportedEncodingException {
        // UTF-8 is used when no encoding is given.
        return createEscapingWriterFor(new OutputStreamWriter(out, enc == null ? "UTF-8" : enc), enc);
    }
}
