package ch.section11.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waehlt pro Text-Lauf eine Schrift mit echter Abdeckung.
 *
 * <p>Ablauf: passt der bevorzugte Font zum Text, bleibt es ein einziger Lauf.
 * Sonst wird gezielt die Schrift geladen, die den Text tatsaechlich deckt -
 * gemessen ueber die cmap, nicht geraten - und der Text in Laeufe gleicher
 * Schrift zerlegt.</p>
 *
 * <p>Geparste Fonts liegen in einem weichen Cache, der ueber alle Dokumente
 * geteilt wird; eingebunden wird pro Dokument. Wo keine Schrift reicht, bleibt
 * "?" und ein ERROR im Log.</p>
 */
public final class UnicodeFontChain {

	private static final Logger LOGGER = LoggerFactory.getLogger(UnicodeFontChain.class);

	// Gezielte Schriften fuer einzelne Schriftbloecke
	public static final String CJK = "uni/NotoSansCJKsc-Regular.ttf";
	public static final String HEBREW = "uni/NotoSansHebrew-Regular.ttf";
	public static final String ARABIC = "uni/NotoSansArabic-Regular.ttf";
	public static final String THAI = "uni/NotoSansThai-Regular.ttf";

	// Unifont als letzter Anker.
	public static final String LAST_RESORT = "uni/unifont-9.0.06.ttf";

	public static final String DEJAVU = "uni/DejaVuSans.ttf";

	/** Abschliessende Kette, nach den blockspezifischen Kandidaten. */
	private final static String [] CANDIDATES_FALLBACK = {
		DEJAVU,
		LAST_RESORT,
		};

	/** Hoechster Codepoint, fuer den die Abdeckung ermittelt wird. */
	private static final int MAX_CODE_POINT = 0x2FFFF;

	/** Einmaliger Coverage-Cache, geteilt ueber alle Dokumente. */
	private static final Map<String, BitSet> COVERAGE = new HashMap<>();

	private static final Map<String, SoftReference<TrueTypeFont>> PARSED = new HashMap<>();

	private static final Set<String> UNPARSEABLE = new HashSet<>();

	/**
	 * Ein zusammenhaengender Textabschnitt mit genau einer Schrift.
	 */
	public static final class TextRun {
		private final PDFont font;
		private final String text;

		TextRun(PDFont font, String text) {
			this.font = font;
			this.text = text;
		}

		public PDFont getFont() {
			return font;
		}

		public String getText() {
			return text;
		}
	}

	private final PDDocument document;

	private final Map<String, PDFont> loaded = new HashMap<>();

	private final Set<String> unloadable = new LinkedHashSet<>();

	private UnicodeFontChain(final PDDocument document) {
		this.document = Objects.requireNonNull(document, "document");
	}

	public static UnicodeFontChain forDocument(final PDDocument document) {
		return new UnicodeFontChain(document);
	}

	/**
	 * Einzelne Schrift fuer einen Text - oder {@code null}, wenn keine passt.
	 */
	public PDFont fontFor(final String text, final PDFont preferred) {
		// Null or empty text returns preferred unchanged, even if preferred is null.
		if (Objects.isNull(text) || text.isEmpty()) {
			return preferred;
		}
		if (canEncode(preferred, text)) {
			return preferred;
		}
		// Coverage is checked before load(), so a font is embedded in the document only if it
		// covers the whole text.
		for (final String resource : candidatesFor(text)) {
			if (!covers(resource, text)) {
				continue;
			}
			final PDFont font = load(resource);
			if (Objects.nonNull(font)) {
				return font;
			}
		}
		return null;
	}

	/**
	 * Zerlegt den Text in Laeufe gleicher Schrift.
	 */
	public List<TextRun> runsFor(final String text, final PDFont preferred) {
		final List<TextRun> runs = new ArrayList<>();
		if (Objects.isNull(text) || text.isEmpty()) {
			return runs;
		}

		// Steuerzeichen zuerst durch Leerzeichen ersetzen.
		final String clean = normalizeControls(text);

		// Passt der bevorzugte Font, bleibt alles drin - kein Umschneiden pro Zeichen.
		if (canEncode(preferred, clean)) {
			runs.add(new TextRun(preferred, clean));
			return runs;
		}

		PDFont current = null;
		final StringBuilder run = new StringBuilder();
		boolean lost = false;

		int i = 0;
		while (i < clean.length()) {
			final int cp = clean.codePointAt(i);
			i += Character.charCount(cp);
			String s = new String(Character.toChars(cp));

			PDFont font;
			// Leerraum und Satzzeichen bleiben im laufenden Font, damit der Text
			// nicht in lauter Einzellaeufe zerfaellt.
			if (Objects.nonNull(current) && isNeutral(cp) && canEncode(current, s)) {
				font = current;
			} else if (canEncode(preferred, s)) {
				font = preferred;
			} else if (Objects.nonNull(current) && canEncode(current, s)) {
				// Nur gegen den laufenden Font, nicht gegen fruehere Laeufe.
				font = current;
			} else {
				// Reached only for a single code point, so fontFor() tests coverage of just this
				// character.
				font = fontFor(s, preferred);
			}

			// The "?" goes into the preferred font and marks the text as lost for the log below.
			if (Objects.isNull(font)) {
				// keine Schrift deckt das Zeichen - ersatzweise "?" im bevorzugten Font
				font = preferred;
				s = "?";
				lost = true;
			}

			// Compares by identity. load() returns the same PDFont instance per resource and
			// document, so consecutive characters from one fallback join one run.
			if (font != current && run.length() > 0) {
				runs.add(new TextRun(current, run.toString()));
				run.setLength(0);
			}
			current = font;
			run.append(s);
		}
		if (run.length() > 0) {
			runs.add(new TextRun(current, run.toString()));
		}

		if (lost) {
			final StringBuilder printed = new StringBuilder();
			for (final TextRun r : runs) {
				printed.append(r.getText());
			}
			// Logs the original text, before control characters were replaced, next to what is
			// actually printed.
			LOGGER.error("Keine Schrift kann '{}' vollstaendig setzen - ersatzweise als '{}' gedruckt", text, printed);
		}
		return runs;
	}

	/**
	 * Zeichen ohne eigene Schrift, die sich dem anschliessen, was um sie herum
	 * steht: Leerraum und Satzzeichen.
	 */
	private static boolean isNeutral(final int cp) {
		if (Character.isWhitespace(cp)) {
			return true;
		}
		switch (Character.getType(cp)) {
		case Character.SPACE_SEPARATOR:
		case Character.DASH_PUNCTUATION:
		case Character.START_PUNCTUATION:
		case Character.END_PUNCTUATION:
		case Character.CONNECTOR_PUNCTUATION:
		case Character.OTHER_PUNCTUATION:
		case Character.INITIAL_QUOTE_PUNCTUATION:
		case Character.FINAL_QUOTE_PUNCTUATION:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Ersetzt jedes Steuerzeichen durch ein Leerzeichen; ohne Steuerzeichen
	 * wird der Text unveraendert zurueckgegeben.
	 */
	public static String normalizeControls(final String text) {
		if (Objects.isNull(text)) {
			return null;
		}
		StringBuilder sb = null;
		int i = 0;
		while (i < text.length()) {
			final int cp = text.codePointAt(i);
			final int len = Character.charCount(cp);
			if (Character.isISOControl(cp)) {
				if (Objects.isNull(sb)) {
					// The builder is created only at the first control character, copying the
					// prefix before it. Text without controls comes back as the same instance.
					sb = new StringBuilder(text.length()).append(text, 0, i);
				}
				sb.append(' ');
			} else if (Objects.nonNull(sb)) {
				sb.append(text, i, i + len);
			}
			i += len;
		}
		return Objects.isNull(sb) ? text : sb.toString();
	}

	/**
	 * Ersetzt jedes Zeichen, das {@code font} nicht setzen kann, durch {@code ?}.
	 * Ist {@code text} oder {@code font} {@code null}, bleibt der Text unveraendert.
	 */
	public static String replaceUnsupported(final String text, final PDFont font) {
		if (Objects.isNull(text) || Objects.isNull(font)) {
			return text;
		}
		final StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			final int cp = text.codePointAt(i);
			final String s = new String(Character.toChars(cp));
			// A surrogate pair becomes a single "?", one per code point, not per char.
			sb.append(canEncode(font, s) ? s : "?");
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * A glyph the font lacks surfaces as one of these exceptions, so the width call doubles as an
	 * encodability test. A null font is never encodable.
	 */
	public static boolean canEncode(final PDFont font, final String text) {
		if (Objects.isNull(font)) {
			return false;
		}
		try {
			font.getStringWidth(text);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Kandidaten in Prioritaet: die Schriften der Schriftbloecke des Textes
	 * zuerst, dann die abschliessende Kette.
	 */
	private List<String> candidatesFor(final String text) {
		// Keeps first-seen order and drops duplicates. For "שלום 中" the order is HEBREW, CJK,
		// DEJAVU, LAST_RESORT; an earlier DEJAVU from Armenian keeps its earlier place.
		final Set<String> ordered = new LinkedHashSet<>();
		int i = 0;
		while (i < text.length()) {
			final int cp = text.codePointAt(i);
			i += Character.charCount(cp);
			final String resource = resourceForCodePoint(cp);
			if (Objects.nonNull(resource)) {
				ordered.add(resource);
			}
		}
		for (final String fallback : CANDIDATES_FALLBACK) {
			ordered.add(fallback);
		}
		return new ArrayList<>(ordered);
	}

	private static String resourceForCodePoint(final int cp) {
		// Code points outside any block yield null and get only the closing chain.
		final Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
		if (Objects.isNull(block)) {
			return null;
		}
		if (Character.UnicodeBlock.HEBREW.equals(block)) {
			return HEBREW;
		}
		if (Character.UnicodeBlock.ARABIC.equals(block)
				|| Character.UnicodeBlock.ARABIC_SUPPLEMENT.equals(block)
				|| Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A.equals(block)
				|| Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B.equals(block)) {
			return ARABIC;
		}
		if (Character.UnicodeBlock.THAI.equals(block)) {
			return THAI;
		}
		if (Character.UnicodeBlock.ARMENIAN.equals(block)
				|| Character.UnicodeBlock.GEORGIAN.equals(block)
				|| Character.UnicodeBlock.GEORGIAN_SUPPLEMENT.equals(block)) {
			return DEJAVU;
		}
		// Diese Bloecke deckt nur der Unifont.
		if (Character.UnicodeBlock.DEVANAGARI.equals(block)
				|| Character.UnicodeBlock.DEVANAGARI_EXTENDED.equals(block)
				|| Character.UnicodeBlock.SINHALA.equals(block)
				|| Character.UnicodeBlock.ETHIOPIC.equals(block)
				|| Character.UnicodeBlock.ETHIOPIC_SUPPLEMENT.equals(block)
				|| Character.UnicodeBlock.ETHIOPIC_EXTENDED.equals(block)
				|| Character.UnicodeBlock.ETHIOPIC_EXTENDED_A.equals(block)) {
			return LAST_RESORT;
		}
		if (isCjk(block)) {
			return CJK;
		}
		return null;
	}

	private static boolean isCjk(final Character.UnicodeBlock block) {
		return Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block)
				|| Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(block)
				|| Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B.equals(block)
				|| Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C.equals(block)
				|| Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D.equals(block)
				|| Character.UnicodeBlock.CJK_COMPATIBILITY.equals(block)
				|| Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS.equals(block)
				|| Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(block)
				|| Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT.equals(block)
				|| Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT.equals(block)
				|| Character.UnicodeBlock.CJK_STROKES.equals(block)
				|| Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION.equals(block)
				|| Character.UnicodeBlock.KANGXI_RADICALS.equals(block)
				|| Character.UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS.equals(block)
				|| Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS.equals(block)
				|| Character.UnicodeBlock.BOPOMOFO.equals(block)
				|| Character.UnicodeBlock.BOPOMOFO_EXTENDED.equals(block)
				|| Character.UnicodeBlock.KANBUN.equals(block)
				|| Character.UnicodeBlock.HIRAGANA.equals(block)
				|| Character.UnicodeBlock.KATAKANA.equals(block)
				|| Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS.equals(block)
				|| Character.UnicodeBlock.HANGUL_SYLLABLES.equals(block)
				|| Character.UnicodeBlock.HANGUL_JAMO.equals(block)
				|| Character.UnicodeBlock.HANGUL_JAMO_EXTENDED_A.equals(block)
				|| Character.UnicodeBlock.HANGUL_JAMO_EXTENDED_B.equals(block)
				|| Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(block)
				|| Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS.equals(block)
				|| Character.UnicodeBlock.VERTICAL_FORMS.equals(block);
	}

	/**
	 * Prueft gegen die tatsaechliche Abdeckung aus der Unicode-cmap (Glyph-ID > 0) -
	 * einmal pro Resource ermittelt, dann billig in einem BitSet.
	 */
	private boolean covers(final String resource, final String text) {
		final BitSet coverage = coverageOf(resource);
		if (Objects.isNull(coverage)) {
			return false;
		}
		int i = 0;
		while (i < text.length()) {
			final int cp = text.codePointAt(i);
			i += Character.charCount(cp);
			if (!coverage.get(cp)) {
				return false;
			}
		}
		return true;
	}

	private static BitSet coverageOf(final String resource) {
		// Lock order is always COVERAGE, then PARSED inside parsed(). Nothing may take COVERAGE
		// while holding PARSED, or two threads could deadlock.
		synchronized (COVERAGE) {
			if (COVERAGE.containsKey(resource)) {
				return COVERAGE.get(resource);
			}
			BitSet bits = null;
			final TrueTypeFont ttf = parsed(resource);
			if (Objects.nonNull(ttf)) {
				try {
					final CmapLookup cmap = ttf.getUnicodeCmapLookup(false);
					if (Objects.isNull(cmap)) {
						LOGGER.error("Schrift ohne Unicode-cmap, wird uebersprungen: {}", resource);
					} else {
						bits = new BitSet();
						// Scans 0 to 0x2FFFF, about 196,000 lookups once per resource. Code points
						// above the limit are never set, so covers() is false for them.
						for (int cp = 0; cp <= MAX_CODE_POINT; cp++) {
							// Steuerzeichen zaehlen nie als abgedeckt
							if (Character.isISOControl(cp)) {
								continue;
							}
							// Glyph ID 0 is .notdef, so only IDs above 0 count as a real glyph.
							if (cmap.getGlyphId(cp) > 0) {
								bits.set(cp);
							}
						}
					}
				} catch (Exception e) {
					// Any failure while reading the cmap leaves the resource uncovered rather than
					// failing the caller.
					LOGGER.error("Abdeckung nicht ermittelbar, Schrift wird uebersprungen: {}", resource, e);
					bits = null;
				}
			}
			// A failed or cmap-less resource is cached as null, so covers() rejects it for every
			// later document without parsing again. Coverage entries are never evicted, even when
			// the soft parsed font is cleared.
			COVERAGE.put(resource, bits); // null gemerkt, nicht jedes Mal neu versucht
			return bits;
		}
	}

	private static TrueTypeFont parsed(final String resource) {
		synchronized (PARSED) {
			final SoftReference<TrueTypeFont> ref = PARSED.get(resource);
			// The soft reference may be cleared under memory pressure. The font is then parsed
			// again from the classpath, while UNPARSEABLE entries are never retried.
			TrueTypeFont ttf = Objects.nonNull(ref) ? ref.get() : null;
			if (Objects.nonNull(ttf)) {
				return ttf;
			}
			if (UNPARSEABLE.contains(resource)) {
				return null;
			}
			// The relative name "uni/..." resolves against the package of BasePDFWriter, not this
			// class.
			try (InputStream in = BasePDFWriter.class.getResourceAsStream(resource)) {
				if (Objects.isNull(in)) {
					LOGGER.warn("Schrift nicht im Classpath: {}", resource);
					UNPARSEABLE.add(resource);
					return null;
				}
				ttf = new TTFParser().parse(in);
				PARSED.put(resource, new SoftReference<>(ttf));
				LOGGER.debug("Schrift geparst: {}", resource);
				return ttf;
			} catch (Exception e) {
				LOGGER.error("Schrift nicht lesbar, wird uebersprungen: {}", resource, e);
				UNPARSEABLE.add(resource);
				return null;
			}
		}
	}

	/**
	 * Bindet eine Schrift aus dem geteilten Parse-Cache in das Dokument ein.
	 */
	public static PDFont loadCached(final PDDocument document, final String resource) throws IOException {
		final TrueTypeFont ttf = parsed(resource);
		if (Objects.isNull(ttf)) {
			// Unlike load(), a missing font is reported by exception, not by null.
			throw new IOException("Font not available: " + resource);
		}
		return PDType0Font.load(document, ttf, true);
	}

	private PDFont load(final String resource) {
		if (loaded.containsKey(resource)) {
			return loaded.get(resource);
		}
		// A resource that failed once is not tried again for this document.
		if (unloadable.contains(resource)) {
			return null;
		}
		final TrueTypeFont ttf = parsed(resource);
		if (Objects.isNull(ttf)) {
			unloadable.add(resource);
			return null;
		}
		try {
			// The PDFont belongs to this document and is embedded as a subset. That is why loaded
			// is per instance, while the parsed TrueTypeFont is shared.
			final PDFont font = PDType0Font.load(document, ttf, true);
			loaded.put(resource, font);
			LOGGER.debug("Schrift eingebunden: {}", resource);
			return font;
		} catch (Exception e) {
			LOGGER.error("Schrift nicht einbindbar: {}", resource, e);
			unloadable.add(resource);
			return null;
		}
	}
}
