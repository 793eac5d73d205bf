// Stand-in for the libharu Android binding (org.libharu), implemented over Apache PDFBox 3.
package org.libharu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/** A PDF document; every page draws text in Helvetica (a Standard 14 font, WinAnsi encoding). */
public class PdfDocument {
    private final PDDocument pd = new PDDocument();
    private final PDFont font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private final List<PdfPage> pages = new ArrayList<>();
    private final Map<Character, Character> glyphs = new HashMap<>();
    private final Map<Character, Float> widths = new HashMap<>();
    private boolean compress = true;

    private PdfDocument() {}

    public static PdfDocument createPdf() {
        return new PdfDocument();
    }

    /** Any non-zero mode (libharu's flags, e.g. 15 for all) compresses page content streams. */
    public void setCompressionMode(int mode) {
        compress = mode != 0;
    }

    /** Appends an A4 portrait page. */
    public PdfPage addPage() {
        PDPage p = new PDPage(PDRectangle.A4);
        pd.addPage(p);
        PdfPage page = new PdfPage(this, p);
        pages.add(page);
        return page;
    }

    /** Returns false when the file cannot be written. */
    public boolean saveToFile(String path) {
        try {
            for (PdfPage p : pages) p.finish();
            pd.save(path);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public void close() {
        try {
            for (PdfPage p : pages) p.finish();
        } catch (IOException | RuntimeException ignored) {
        }
        try {
            pd.close();
        } catch (IOException ignored) {
        }
    }

    PDDocument pd() { return pd; }

    PDFont font() { return font; }

    boolean compress() { return compress; }

    /** The character drawn for c: itself, a space for tabs and line breaks, '?' when the font
     *  cannot encode it. A low surrogate maps to 0 (drawn as nothing; its high half gave '?'). */
    char glyph(char c) {
        if (c == '\t' || c == '\n' || c == '\r') return ' ';
        if (Character.isLowSurrogate(c)) return 0;
        Character g = glyphs.get(c);
        if (g == null) {
            g = '?';
            if (!Character.isHighSurrogate(c)) {
                try {
                    font.encode(String.valueOf(c));
                    g = c;
                } catch (IOException | IllegalArgumentException ignored) {
                }
            }
            glyphs.put(c, g);
        }
        return g;
    }

    /** Width of the glyph drawn for c, in text space units (1000 per em). */
    float unitWidth(char c) {
        char g = glyph(c);
        if (g == 0) return 0;
        Float w = widths.get(g);
        if (w == null) {
            try {
                w = font.getStringWidth(String.valueOf(g));
            } catch (IOException e) {
                w = 0f;
            }
            widths.put(g, w);
        }
        return w;
    }

    /** s with every character replaced by the one actually drawn. */
    String printable(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char g = glyph(s.charAt(i));
            if (g != 0) sb.append(g);
        }
        return sb.toString();
    }
}
