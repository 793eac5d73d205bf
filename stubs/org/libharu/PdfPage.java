// Stand-in for the libharu Android binding (org.libharu), implemented over Apache PDFBox 3.
package org.libharu;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.util.Matrix;

/**
 * A page. Coordinates are PDF points with the origin at the bottom-left corner and y pointing up.
 * Text goes between beginText() and endText(); text calls made outside that pair open their own.
 */
public class PdfPage {
    public enum Size {
        A4(PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());

        final float width, height;

        Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum Direction { PORTRAIT, LANDSCAPE }

    public enum TextAlign { LEFT, RIGHT, CENTER }

    /** Line spacing as a multiple of the font size. */
    private static final float LEADING = 1.2f;
    private static final float EPS = 0.01f;

    private final PdfDocument owner;
    private final PDPage page;
    private PDPageContentStream cs;
    private boolean inText;
    private float fontSize = 10;
    private float emittedSize = -1;

    PdfPage(PdfDocument owner, PDPage page) {
        this.owner = owner;
        this.page = page;
    }

    public void setSize(Size size, Direction direction) {
        page.setMediaBox(direction == Direction.LANDSCAPE
                ? new PDRectangle(size.height, size.width) : new PDRectangle(size.width, size.height));
    }

    public float getWidth() {
        return page.getMediaBox().getWidth();
    }

    public float getHeight() {
        return page.getMediaBox().getHeight();
    }

    public void setFontSize(float size) {
        fontSize = size;
    }

    public void beginText() {
        try {
            if (!inText) stream().beginText();
            inText = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void endText() {
        try {
            if (inText) cs.endText();
            inText = false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Width of text in the current font size; undrawable characters count as '?'. */
    public float getTextWidth(String text) {
        float w = 0;
        for (int i = 0; i < text.length(); i++) w += owner.unitWidth(text.charAt(i));
        return w * fontSize / 1000;
    }

    /** How many leading characters of text fit in width; with wordWrap the cut falls after a
     *  space (0 when the first word does not fit). */
    public int measureText(String text, float width, boolean wordWrap) {
        float w = 0;
        int lastBreak = 0;
        for (int i = 0; i < text.length(); i++) {
            w += owner.unitWidth(text.charAt(i)) * fontSize / 1000;
            if (w > width + EPS) return wordWrap ? lastBreak : i;
            if (text.charAt(i) == ' ') lastBreak = i + 1;
        }
        return text.length();
    }

    /** Draws text with its baseline starting at (x, y). */
    public void textOut(float x, float y, String text) {
        boolean own = !inText;
        if (own) beginText();
        try {
            ensureFont();
            cs.setTextMatrix(Matrix.getTranslateInstance(x, y));
            cs.showText(owner.printable(text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (own) endText();
    }

    /** Moves the text position down one line (font size x 1.2) within the current text block. */
    public void moveToNextLine() {
        if (!inText) return;
        try {
            ensureFont();
            cs.newLine();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Word-wraps text into the rectangle, one line per font size x 1.2, starting with the first
     * baseline one ascent below top and stopping when the next line would reach below bottom.
     * Newlines force a break; a word wider than the rectangle is split. Returns the number of
     * characters consumed (written plus the spaces and newlines at the breaks), so the caller can
     * continue from there; a remainder holding only whitespace counts as consumed.
     */
    public int textRect(float left, float top, float right, float bottom, String text, TextAlign align) {
        if (text == null || text.isEmpty()) return 0;
        float x0 = Math.min(left, right), maxW = Math.abs(right - left);
        float hi = Math.max(top, bottom), lo = Math.min(top, bottom);
        PDFontDescriptor fd = owner.font().getFontDescriptor();
        float ascent = (fd != null ? fd.getAscent() : 750) * fontSize / 1000;
        float descent = Math.abs(fd != null ? fd.getDescent() : -250) * fontSize / 1000;
        int n = text.length(), pos = 0;
        float baseline = hi - ascent;
        boolean own = !inText;
        if (own) beginText();
        try {
            ensureFont();
            while (pos < n && baseline - descent >= lo - EPS) {
                int[] cut = nextLine(text, pos, maxW);
                String line = owner.printable(text.substring(pos, cut[0])).replaceAll(" +$", "");
                if (!line.isEmpty()) {
                    float w = getTextWidth(line);
                    float x = align == TextAlign.RIGHT ? x0 + maxW - w
                            : align == TextAlign.CENTER ? x0 + (maxW - w) / 2 : x0;
                    cs.setTextMatrix(Matrix.getTranslateInstance(x, baseline));
                    cs.showText(line);
                }
                pos = cut[1];
                baseline -= fontSize * LEADING;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (own) endText();
        if (text.substring(pos).trim().isEmpty()) pos = n;
        return pos;
    }

    /** Returns {end of the line's text, start of the next line} for a line starting at pos. */
    private int[] nextLine(String text, int pos, float maxW) {
        int n = text.length(), lastSpace = -1;
        float w = 0;
        for (int i = pos; i < n; i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                int next = i + 1;
                if (c == '\r' && next < n && text.charAt(next) == '\n') next++;
                return new int[] {i, next};
            }
            float cw = owner.unitWidth(c) * fontSize / 1000;
            if (w + cw > maxW + EPS) {
                if (c == ' ') return new int[] {i, skipBreak(text, i)};
                if (lastSpace > pos) return new int[] {lastSpace, skipBreak(text, lastSpace)};
                if (i > pos) return new int[] {i, i};
                // Not even one character fits: take it anyway so callers always progress.
                int end = Character.isHighSurrogate(c) && i + 1 < n ? i + 2 : i + 1;
                return new int[] {end, end};
            }
            if (c == ' ') lastSpace = i;
            w += cw;
        }
        return new int[] {n, n};
    }

    /** Skips the spaces at a soft break, and one newline right after them. */
    private static int skipBreak(String text, int i) {
        int n = text.length();
        while (i < n && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) i++;
        if (i < n && text.charAt(i) == '\r') i++;
        if (i < n && text.charAt(i) == '\n') i++;
        return i;
    }

    /** Makes the rectangle a borderless link to uri. */
    public void linkifyTextRect(float left, float top, float right, float bottom, String uri) {
        PDAnnotationLink link = new PDAnnotationLink();
        link.setRectangle(new PDRectangle(Math.min(left, right), Math.min(top, bottom),
                Math.abs(right - left), Math.abs(top - bottom)));
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(0);
        link.setBorderStyle(border);
        PDActionURI action = new PDActionURI();
        action.setURI(uri);
        link.setAction(action);
        try {
            page.getAnnotations().add(link);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Draws JPEG data scaled into the box whose bottom-left corner is (x, y). */
    public void drawJpegImage(byte[] data, float x, float y, float width, float height) {
        try {
            drawImage(JPEGFactory.createFromByteArray(owner.pd(), data), x, y, width, height);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Draws PNG data scaled into the box whose bottom-left corner is (x, y). */
    public void drawPngImage(byte[] data, float x, float y, float width, float height) {
        try {
            drawImage(PDImageXObject.createFromByteArray(owner.pd(), data, "image.png"), x, y, width, height);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void drawImage(PDImageXObject image, float x, float y, float width, float height) throws IOException {
        boolean reopen = inText;
        if (reopen) endText();
        stream().drawImage(image, x, y, width, height);
        if (reopen) beginText();
    }

    private void ensureFont() throws IOException {
        if (emittedSize != fontSize) {
            cs.setFont(owner.font(), fontSize);
            cs.setLeading(fontSize * LEADING);
            emittedSize = fontSize;
        }
    }

    private PDPageContentStream stream() throws IOException {
        if (cs == null) {
            cs = new PDPageContentStream(owner.pd(), page,
                    page.hasContents() ? AppendMode.APPEND : AppendMode.OVERWRITE, owner.compress(), true);
            emittedSize = -1;
        }
        return cs;
    }

    /** Closes the content stream; a later drawing call appends a new one. */
    void finish() throws IOException {
        if (cs != null) {
            if (inText) cs.endText();
            inText = false;
            cs.close();
            cs = null;
        }
    }
}
