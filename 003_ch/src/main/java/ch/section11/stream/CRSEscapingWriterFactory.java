package ch.section11.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.stream.XMLOutputFactory;

import org.apache.commons.lang3.text.translate.AggregateTranslator;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.apache.commons.lang3.text.translate.UnicodeUnpairedSurrogateRemover;
import org.codehaus.stax2.XMLOutputFactory2;
import org.codehaus.stax2.io.EscapingWriterFactory;

/**
 * Text and attribute escaper of the CRS / FATCA stream writers: removes the characters XML 1.0
 * does not allow and the forbidden sequences ({@link ch.section11.tr.xml.ForbiddenSequences}),
 * then escapes &amp; &lt; &gt; &quot; &apos; with their entity names (never with numeric
 * references).
 */
public class CRSEscapingWriterFactory implements EscapingWriterFactory {

	/** XML 1.0 escaping of the five predefined entities. */
	public static final CharSequenceTranslator ESCAPE_CRS_XML10 = new AggregateTranslator(
			new LookupTranslator(EntityArrays.BASIC_ESCAPE()), new LookupTranslator(EntityArrays.APOS_ESCAPE()));

	/** Removal of the control characters XML 1.0 does not allow and of unpaired surrogates. */
	public static final CharSequenceTranslator REMOVE_CRS_INVALID = new AggregateTranslator(
			new LookupTranslator(new String[][] { { "\u0000", "" }, { "\u0001", "" }, { "\u0002", "" },
					{ "\u0003", "" }, { "\u0004", "" }, { "\u0005", "" }, { "\u0006", "" }, { "\u0007", "" },
					{ "\u0008", "" }, { "\u000b", "" }, { "\u000c", "" }, { "\u000e", "" }, { "\u000f", "" },
					{ "\u0010", "" }, { "\u0011", "" }, { "\u0012", "" }, { "\u0013", "" }, { "\u0014", "" },
					{ "\u0015", "" }, { "\u0016", "" }, { "\u0017", "" }, { "\u0018", "" }, { "\u0019", "" },
					{ "\u001a", "" }, { "\u001b", "" }, { "\u001c", "" }, { "\u001d", "" }, { "\u001e", "" },
					{ "\u001f", "" }, { "\ufffe", "" }, { "\uffff", "" } }),
			new UnicodeUnpairedSurrogateRemover());

	private final boolean attribute;

	public CRSEscapingWriterFactory() {
		this(false);
	}

	/**
	 * @param attribute true: escaper of attribute values (white space is normalised first)
	 */
	public CRSEscapingWriterFactory(boolean attribute) {
		this.attribute = attribute;
	}

	/**
	 * Sets this factory as text escaper and an attribute escaper of the same kind on the factory.
	 */
	public void installOn(XMLOutputFactory factory) {
		factory.setProperty(XMLOutputFactory2.P_TEXT_ESCAPER, this);
		factory.setProperty(XMLOutputFactory2.P_ATTR_VALUE_ESCAPER, new CRSEscapingWriterFactory(true));
	}

	@Override
	public Writer createEscapingWriterFor(final Writer out, String enc) throws UnsupportedEncodingException {
		return new Writer() {
			@Override
			public void write(char[] cbuf, int off, int len) throws IOException {
				EscapeSupport.write(out, cbuf, off, len, REMOVE_CRS_INVALID, ESCAPE_CRS_XML10, attribute);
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
		return createEscapingWriterFor(new OutputStreamWriter(out, enc == null ? "UTF-8" : enc), enc);
	}
}
