// Stand-in for Minecraft's Font: every character is CHAR_WIDTH pixels wide, lines are 9 pixels high.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /** width */
    public int m_92895_(String text) {
        // Every code point counts CHAR_WIDTH, unlike Minecraft's per-glyph widths and formatting
        // codes.
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest start of the text no wider than maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        int end = 0;
        int width = 0;
        while (end < text.length() && width + CHAR_WIDTH <= maxWidth) {
            end += Character.charCount(text.codePointAt(end));
            width += CHAR_WIDTH;
        }
        return text.substring(0, end);
    }
}
