package ch.section11.stream;

import ch.section11.tr.xml.SecureXml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Classifies the payload contained in a <code>Wrapper</code> file holding
 * Base64 text and derives the FileFormatCd and BinaryEncodingSchemeCd values.
 * <p>
 * The file type is determined by magic bytes on the decoded leading bytes,
 * <em>not</em> on the file extension.
 * <p>
 * FileFormatCd is one of <code>PDF</code>, <code>TXT</code>,
 * <code>RTF</code> and <code>JPG</code>. The content is never validated
 * against its format; only the leading bytes of the decoded payload are
 * examined.
 */
public final class WrappedPayloadFormat {

	public static final String BASE64 = "BASE64";
	public static final String NONE = "NONE";

	/** Decoded bytes kept before magic-byte detection (detection reads <= 1024). */
	static final int HEAD_BYTES = 4096;

	/**
	 * 4096 / 3 = 1365.33, which rounds up to 1366 four-char groups, and 1366 * 4 = 5464 chars.
	 * These decode to at most 4098 bytes. The value is a multiple of 4, so a truncated head still
	 * decodes.
	 */
	private static final int HEAD_BASE64_CHARS = 5464; // ceil(4096/3)*4

	private static final String WRAPPER_NS = "urn:xmpp:xml-element";

	/** Supported FileFormatCd values. */
	public enum Format {
		PDF, TXT, RTF, JPG
	}

	private WrappedPayloadFormat() {
	}

	public static final class Info {
		private final Format format;
		private final boolean base64;

		Info(final Format format, final boolean base64) {
			this.format = format;
			this.base64 = base64;
		}

		public Format getFormat() {
			return format;
		}

		public boolean isBase64() {
			return base64;
		}

		/** FileFormatCd, or {@code null} when the content is not one of the four formats. */
		public String fileFormatCd() {
			return Objects.isNull(format) ? null : format.name();
		}

		/** BinaryEncodingSchemeCd: BASE64 or NONE. */
		public String binaryEncodingSchemeCd() {
			return base64 ? BASE64 : NONE;
		}
	}

	/**
	 * Magic-byte detection on the leading bytes of the payload.
	 * 
	 * @return the format (PDF, RTF, JPG) or TXT for content that is plain text;
	 *         {@code null} for anything that is neither text nor one of the
	 *         list values (unclassifiable binary).
	 */
	public static Format detect(final byte[] head, final int length) {
		// Clamps length to the range [0, head.length], so a negative or oversized length never
		// indexes past the buffer.
		final int n = Math.max(0, Math.min(length, head.length));
		// Order matters. JPG and RTF are anchored at offset 0, then PDF is searched more loosely,
		// and text comes last because RTF and many PDFs also pass as text.
		if (startsWith(head, n, 0xFF, 0xD8, 0xFF)) {
			return Format.JPG;
		}
		if (startsWithAscii(head, n, "{\\rtf")) {
			return Format.RTF;
		}
		// the %PDF- header is searched for within the first 1024 bytes only
		if (containsAscii(head, Math.min(n, 1024), "%PDF-")) {
			return Format.PDF;
		}
		return isText(head, n) ? Format.TXT : null;
	}

	/**
	 * Magic-byte detection from a file, reading only the first
	 * {@value #HEAD_BYTES} bytes.
	 */
	public static Format detect(final File file) throws IOException {
		final byte[] head = new byte[HEAD_BYTES];
		int filled = 0;
		try (InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
			int read;
			// read may return fewer bytes than asked for, so the loop repeats until the buffer is
			// full or read returns -1.
			while (filled < head.length && (read = in.read(head, filled, head.length - filled)) > -1) {
				filled += read;
			}
		}
		return detect(head, filled);
	}

	/**
	 * Name-based classification by file extension. Unknown extensions yield
	 * {@code null}.
	 */
	public static Format forFileName(final String fileName) {
		// Locale.ROOT keeps lower-casing independent of the default locale, so "SCAN.PDF" always
		// matches ".pdf".
		final String name = Objects.isNull(fileName) ? "" : fileName.toLowerCase(Locale.ROOT);
		if (name.endsWith(".pdf")) {
			return Format.PDF;
		}
		if (name.endsWith(".txt")) {
			return Format.TXT;
		}
		if (name.endsWith(".rtf")) {
			return Format.RTF;
		}
		if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".jfif")) {
			return Format.JPG;
		}
		return null;
	}

	/**
	 * Reads a <b>wrapper</b> file:
	 * <code>&lt;Wrapper xmlns="urn:xmpp:xml-element"&gt;BASE64&lt;/Wrapper&gt;</code>.
	 *
	 * The whole text is walked tracking the Base64 alphabet property (characters
	 * of {@code [A-Za-z0-9+/=]} with at most two trailing <code>=</code>) and
	 * <code>length % 4</code>. The content is binary only if it passes
	 * <em>both</em> checks; then the leading bytes are decoded and inspected.
	 * Otherwise it is treated as text.
	 *
	 * @return the detected {@link Info}, or {@code null} when the file is not a
	 *         wrapper.
	 */
	public static Info read(final File wrapperFile) throws IOException, XMLStreamException {
		try (InputStream in = new BufferedInputStream(Files.newInputStream(wrapperFile.toPath()))) {
			final XMLStreamReader r = SecureXml.newXMLInputFactory().createXMLStreamReader(in);
			try {
				// Stops at the first START_ELEMENT or at the end of the input. The following
				// isStartElement check covers a document with no element.
				while (r.hasNext() && r.next() != XMLStreamReader.START_ELEMENT) {
					// skip everything before the root element
				}
				if (!r.isStartElement() || !"Wrapper".equals(r.getLocalName())
						|| !WRAPPER_NS.equals(r.getNamespaceURI())) {
					return null; // not a wrapper file
				}
				final Base64Scan scan = new Base64Scan();
				// Streaming walk over all descendant text; any nested element
				// disqualifies the content as Base64.
				int depth = 1;
				while (r.hasNext() && depth > 0) {
					final int event = r.next();
					if (event == XMLStreamReader.START_ELEMENT) {
						depth++;
						scan.notBase64 = true;
					} else if (event == XMLStreamReader.END_ELEMENT) {
						depth--;
					} else if (event == XMLStreamReader.CHARACTERS || event == XMLStreamReader.CDATA
							|| event == XMLStreamReader.SPACE) {
						// The text array is only valid until the next call to next(), so it is
						// consumed immediately using its start and length.
						scan.add(r.getTextCharacters(), r.getTextStart(), r.getTextLength());
					}
				}
				// Empty or whitespace-only content is reported as plain text, not Base64.
				if (scan.total == 0) {
					return new Info(Format.TXT, false);
				}
				// alphabet property + % 4 == 0
				if (scan.notBase64 || scan.total % 4 != 0) {
					return new Info(Format.TXT, false);
				}
				// At this point head is a multiple of 4 chars and any '=' sits only at the very
				// end, so the decoder gets a well-formed prefix.
				final byte[] head = Base64.getDecoder().decode(String.valueOf(scan.head, 0, scan.headLength));
				return new Info(detect(head, head.length), true);
			} finally {
				r.close();
			}
		}
	}

	/**
	 * Single-pass accumulator over the Wrapper content: keeps only the first
	 * {@value #HEAD_BASE64_CHARS} non-whitespace characters and tracks the total
	 * size plus the alphabet property.
	 */
	private static final class Base64Scan {
		final char[] head = new char[HEAD_BASE64_CHARS];
		int headLength;
		long total;
		int padding;
		boolean notBase64;

		void add(final char[] chars, final int start, final int length) {
			// Whitespace is skipped before counting, so line-wrapped Base64 still satisfies the %
			// 4 check.
			for (int i = start; i < start + length; i++) {
				final char c = chars[i];
				if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
					continue; // whitespace is ignored
				}
				if (c == '=') {
					if (++padding > 2) {
						notBase64 = true; // more than two padding chars never occur in Base64
					}
				} else {
					// Once an '=' has been seen, any later alphabet character disqualifies the
					// content, so padding is only accepted at the end.
					if (padding > 0 || !isBase64Char(c)) {
						notBase64 = true; // content char after '=' padding, or outside the alphabet
					}
				}
				total++;
				// Characters are kept even after notBase64 is set. The head is only decoded when
				// both checks pass.
				if (headLength < head.length) {
					head[headLength++] = c;
				}
			}
		}
	}

	private static boolean isBase64Char(final char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/';
	}

	private static boolean isText(final byte[] b, final int n) {
		// Checked before the NUL test because UTF-16 text of ASCII characters contains NUL bytes.
		if (startsWith(b, n, 0xFE, 0xFF) || startsWith(b, n, 0xFF, 0xFE)) { // UTF-16 BOM
			return true;
		}
		int control = 0;
		for (int i = 0; i < n; i++) {
			final int v = b[i] & 0xFF;
			if (v == 0) { // NUL means binary
				return false;
			}
			// C0 controls except tab/LF/VT/FF/CR/SUB/ESC, plus DEL
			if ((v < 0x20 && v != 0x09 && v != 0x0A && v != 0x0B && v != 0x0C && v != 0x0D && v != 0x1A && v != 0x1B)
					|| v == 0x7F) {
				control++;
			}
		}
		// Up to 10% control bytes are tolerated, e.g. 10 of 100 counts as text and 11 of 100 does
		// not. With n == 0 the result is text.
		return control * 10 <= n;
	}

	private static boolean startsWith(final byte[] b, final int n, final int... prefix) {
		if (n < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if ((b[i] & 0xFF) != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	private static boolean startsWithAscii(final byte[] b, final int n, final String prefix) {
		// The n check keeps the compared prefix within the valid bytes, since copyOf would
		// otherwise pad with zeros.
		return n >= prefix.length() && Arrays.equals(Arrays.copyOf(b, prefix.length()),
				prefix.getBytes(StandardCharsets.US_ASCII));
	}

	private static boolean containsAscii(final byte[] b, final int n, final String needle) {
		final byte[] p = needle.getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i + p.length <= n; i++) {
			int j = 0;
			while (j < p.length && b[i + j] == p[j]) {
				j++;
			}
			if (j == p.length) {
				return true;
			}
		}
		return false;
	}
}
