/*
 * Builds an XML text escaper that applies the inherited ESCAPE_CRS_XML10 escaping and also deletes
 * a fixed set of ASCII punctuation and Latin-1 symbol characters. The Writer variant of
 * createEscapingWriterFor wraps the target in an anonymous Writer. That Writer turns each written
 * chunk into a string, runs it through the combined translator and forwards the result. Flush and
 * close pass straight through to the target. The OutputStream variant throws instead of returning
 * a writer.
 */
package ch.section11.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.apache.commons.lang3.text.translate.AggregateTranslator;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.LookupTranslator;

public class GermanyCRSEscapingWriterFactory extends CRSEscapingWriterFactory {
	
	// Characters removed from the output in addition to the XML 1.0 escaping
	public static final CharSequenceTranslator ESCAPE_CRS_DE_FORBIDDEN;
	static
	{
		// Each pair maps one character to the empty string, so LookupTranslator drops that
		// character from the output.
		String[][] forbiddenChars = new String[][] {
			{"!", ""}, // 0x0021
			{"#", ""}, // 0x0023
			{"$", ""}, // 0x0024
			{"<", ""}, // 0x003C
			{">", ""}, // 0x003E
			{"^", ""}, // 0x005E
			{"~", ""}, // 0x007E
			{"\u00A3", ""}, // 0x00A3
			{"\u00A4", ""}, // 0x00A4
			{"\u00A5", ""}, // 0x00A5
			{"\u00A6", ""}, // 0x00A6
			{"\u00A7", ""}, // 0x00A7
			{"\u00A8", ""}, // 0x00A8
			{"\u00A9", ""}, // 0x00A9
			{"\u00AA", ""}, // 0x00AA
			{"\u00AB", ""}, // 0x00AB
			{"\u00AC", ""}, // 0x00AC
			{"\u00AD", ""}, // 0x00AD
			{"\u00AE", ""}, // 0x00AE
			{"\u00AF", ""}, // 0x00AF
			{"\u00B0", ""}, // 0x00B0
			{"\u00B1", ""}, // 0x00B1
			{"\u00B2", ""}, // 0x00B2
			{"\u00B3", ""}, // 0x00B3
			{"\u00B4", ""}, // 0x00B4
			{"\u00B5", ""}, // 0x00B5
			{"\u00B7", ""}, // 0x00B7
			{"\u00B8", ""}, // 0x00B8
			{"\u00B9", ""}, // 0x00B9
			{"\u00BA", ""}, // 0x00BA
			{"\u00BB", ""}, // 0x00BB
			{"\u00BC", ""}, // 0x00BC
			{"\u00BD", ""}, // 0x00BD
			{"\u00BE", ""}, // 0x00BE
			{"\u00BF", ""}, // 0x00BF
			{"\u00F7", ""}  // 0x00F7
		};
		// At each position AggregateTranslator uses the first translator that consumes input, so a
		// character that ESCAPE_CRS_XML10 handles never reaches the deletion table.
		ESCAPE_CRS_DE_FORBIDDEN = new AggregateTranslator(ESCAPE_CRS_XML10,new LookupTranslator(forbiddenChars));
	}

	
	@Override
	public Writer createEscapingWriterFor(final Writer out, String enc) throws UnsupportedEncodingException {
		return new Writer()
		{
			@Override
			public void write(char[] cbuf, int off, int len) throws IOException {
				// The chunk cbuf[off, off+len) is copied into a string because translate works on
				// a CharSequence; each write call is translated on its own, with no state carried
				// between calls.
				StringWriter buffer = new StringWriter();
				for (int i = off; i < off + len; i++) {
					buffer.write(cbuf[i]);
				}
				String st = buffer.toString();
				String escapedStr = ESCAPE_CRS_DE_FORBIDDEN.translate(st);
				out.write(escapedStr);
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
		// Stream targets are rejected with an IllegalArgumentException, so this factory can only
		// be used where a Writer is supplied.
		throw new IllegalArgumentException("not supported");
	}
	
}
