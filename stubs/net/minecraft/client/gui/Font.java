// Stand-in for Minecraft 1.20.1: measures and draws with an AWT font. Section-sign formatting
// codes take no room.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Font {
    public final int f_92710_ = 9;

    /**
     * Widths come from an AWT sans-serif font, not the game's glyph font, so they differ.
     */
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics;

    public Font() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        metrics = g.getFontMetrics(awtFont);
        g.dispose();
    }

    public int m_92895_(String text) { return metrics.stringWidth(stripFormatting(text)); }

    static String stripFormatting(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    int ascent() { return metrics.getAscent(); }
}
