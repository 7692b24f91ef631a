package ch.section11.pdf;

import java.awt.Color;
import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for PDPageContentStream that renders text with Unicode support.
 * <p>
 * {@code showUText} calls, and {@code showText} calls whose text the current
 * font cannot encode, are delegated to a
 * {@link ch.section11.pdf.UnicodeFontChain}, which splits each string into
 * runs, each with a font from the chain.
 * @see org.apache.pdfbox.pdmodel.PDPageContentStream
 */
public class PDPageContentStreamWrapper implements Closeable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PDPageContentStreamWrapper.class);

    private PDPageContentStream stream;
    private PDFont fontHelvetica;
    private UnicodeFontChain fontChain;

    /** Most recent font requested via {@link #setFont(PDFont, float)}; defaults to Helvetica. */
    private PDFont requestedFont;

    /** The font last set on the underlying stream through this wrapper. */
    private PDFont streamFont;

    /** The font size last set on the underlying stream through this wrapper. */
    private float streamFontSize;

    /**
     * requestedFont starts as Helvetica, but streamFont stays null until setFont() or showUText()
     * sets a font, so showText() passes text straight to the stream until then.
     */
    public PDPageContentStreamWrapper(final PDPageContentStream stream, final UnicodeFontChain fontChain, final PDFont fontHelvetica) {
        this.stream = Objects.requireNonNull(stream, "stream");
        this.fontChain = Objects.requireNonNull(fontChain, "fontChain");
        this.fontHelvetica = Objects.requireNonNull(fontHelvetica, "fontHelvetica");
        this.requestedFont = fontHelvetica;
    }

    public UnicodeFontChain getFontChain() {
        return fontChain;
    }

    public PDPageContentStream getStream() {
        return stream;
    }

    public void setStream(final PDPageContentStream stream) {
        this.stream = stream;
    }

    public PDFont getFontHelvetica() {
        return fontHelvetica;
    }

    public void setFontHelvetica(final PDFont fontHelvetica) {
        this.fontHelvetica = fontHelvetica;
    }

    public void drawImage(final PDImageXObject image, final float x, final float y) throws IOException {
        // The image is drawn one user-space unit per pixel, e.g. a 200x100 image covers 200x100
        // units from (x, y).
        getStream().drawImage(image, x, y, image.getWidth(), image.getHeight());
    }

    public void endText() throws IOException {
        stream.endText();
        // Reset the requested font so that showUText() without an explicit
        // setFont() defaults to Helvetica in the next text block.
        this.requestedFont = fontHelvetica;
    }

    public void showUText(final String text, final float fontSize) throws IOException {
        showUText(text, requestedFont, fontSize);
    }

    public void showUText(final String text, final PDFont font, final float fontSize) throws IOException {
        if (Objects.isNull(text)) {
            return;
        }
        // A null font falls back to Helvetica; the chain picks the run fonts starting from this
        // one.
        PDFont wanted = Objects.nonNull(font) ? font : fontHelvetica;
        PDFont active = null;
        for (UnicodeFontChain.TextRun run : fontChain.runsFor(text, wanted)) {
            // Identity check, so consecutive runs in the same font emit only one font change.
            if (run.getFont() != active) {
                stream.setFont(run.getFont(), fontSize);
                active = run.getFont();
            }
            try {
                stream.showText(run.getText());
            } catch (Exception e) {
                // The run's font cannot show the text; skip the run rather
                // than abort the document.
                LOGGER.error("Cannot print text: {}", text, e);
            }
        }
        // Restore the font the caller requested, in case the chain switched.
        if (Objects.nonNull(active) && active != wanted) {
            // Later showText() calls must see the caller's font, not the last fallback font the
            // chain used.
            stream.setFont(wanted, fontSize);
        }
        // active stays null when the chain yields no runs; the stream font is then unchanged, so
        // the tracked font is left alone.
        if (Objects.nonNull(active)) {
            this.streamFont = wanted;
            this.streamFontSize = fontSize;
        }
    }

    public void addRect(final float x, final float y, final float width, final float height) throws IOException {
        stream.addRect(x, y, width, height);
    }

    public void fill() throws IOException {
        stream.fill();
    }

    public void moveTo(final float x, final float y) throws IOException {
        stream.moveTo(x, y);
    }

    public void lineTo(final float x, final float y) throws IOException {
        stream.lineTo(x, y);
    }

    public void stroke() throws IOException {
        stream.stroke();
    }

    public void showText(final String text) throws IOException {
        // Only text the tracked font cannot encode is rerouted; null text, or any text before a
        // font has been tracked, goes directly to the stream.
        if (!Objects.isNull(text) && !Objects.isNull(streamFont) && !canEncode(streamFont, text)) {
            // The current font cannot encode the text; route it through the font chain.
            showUText(text, streamFont, streamFontSize);
        } else {
            stream.showText(text);
        }
    }

    private static boolean canEncode(final PDFont font, final String text) {
        try {
            // The encoded bytes are discarded; only whether encode() throws matters.
            font.encode(text);
            return true;
        } catch (IllegalArgumentException | IOException | UnsupportedOperationException e) {
            return false;
        }
    }

    public void setFont(final PDFont font, final float fontSize) throws IOException {
        this.requestedFont = font;
        // streamFont is not reset by endText(), so a later text block without setFont() is still
        // checked against this font.
        this.streamFont = font;
        this.streamFontSize = fontSize;
        stream.setFont(font, fontSize);
    }

    public void newLineAtOffset(final float tx, final float ty) throws IOException {
        stream.newLineAtOffset(tx, ty);
    }

    public void setNonStrokingColor(final Color color) throws IOException {
        stream.setNonStrokingColor(color);
    }

    public void beginText() throws IOException {
        stream.beginText();
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    public void setTextMatrix(final Matrix matrix) throws IOException {
        stream.setTextMatrix(matrix);
    }

    public void setTextRotation(final double angle, final double tx, final double ty) throws IOException {
        // The angle is in radians and replaces the whole text matrix, so any earlier
        // newLineAtOffset() position is discarded.
        setTextMatrix(Matrix.getRotateInstance(angle, (float) tx, (float) ty));
    }

    public void setStrokingColor(final Color myGrey) throws IOException {
        stream.setStrokingColor(myGrey);
    }

    public void setNonStrokingColor(final int r, final int g, final int b) throws IOException {
        stream.setNonStrokingColor(r, g, b);
    }
}
