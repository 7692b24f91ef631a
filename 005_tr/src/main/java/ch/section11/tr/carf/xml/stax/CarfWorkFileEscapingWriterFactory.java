/*
 * Plugs an escaper into a StAX2 output factory, so every text and attribute value written through
 * it first has invalid characters removed and then has the XML special characters escaped.
 * installOn is the only way to get an instance, and it sets the same stateless escaper for both
 * properties. The writer factory then asks it for a Writer that wraps its own output.
 */
package ch.section11.tr.carf.xml.stax;

import ch.section11.stream.CRSEscapingWriterFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.stream.XMLOutputFactory;

import org.codehaus.stax2.XMLOutputFactory2;
import org.codehaus.stax2.io.EscapingWriterFactory;

/**
 * Escaper of the CARF work file: text and attribute values are kept as entered, only the
 * characters XML 1.0 cannot hold are dropped and &amp; &lt; &gt; &quot; &apos; are escaped, so a
 * work file reads back to the same values. (The export escaper also removes the sequences the
 * reporting schemas forbid.)
 */
public final class CarfWorkFileEscapingWriterFactory implements EscapingWriterFactory {

    /**
     * Private, so instances come only from installOn.
     */
    private CarfWorkFileEscapingWriterFactory() {
    }

    /** Sets the work-file escaper for text and attribute values on the factory. */
    public static void installOn(XMLOutputFactory factory) {
        CarfWorkFileEscapingWriterFactory escaper = new CarfWorkFileEscapingWriterFactory();
        factory.setProperty(XMLOutputFactory2.P_TEXT_ESCAPER, escaper);
        factory.setProperty(XMLOutputFactory2.P_ATTR_VALUE_ESCAPER, escaper);
    }

    @Override
    public Writer createEscapingWriterFor(final Writer out, String enc) throws UnsupportedEncodingException {
        return new Writer() {
            @Override
            public void write(char[] cbuf, int off, int len) throws IOException {
                // Removal runs before escaping, so a dropped character can never end up inside an
                // entity; each chunk passed in is translated on its own.
                String text = CRSEscapingWriterFactory.REMOVE_CRS_INVALID.translate(new String(cbuf, off, len));
                out.write(CRSEscapingWriterFactory.ESCAPE_CRS_XML10.translate(text));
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
        // When no encoding is given, the stream is written as UTF-8; closing the returned writer
        // also closes the stream.
        return createEscapingWriterFor(new OutputStreamWriter(out, enc == null ? "UTF-8" : enc), enc);
    }
}
