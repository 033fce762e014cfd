// Stand-in for Minecraft 1.20.1: draws fills and text into a java.awt BufferedImage, so that a
// screen or the HUD can be saved as a PNG and looked at.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.joml.Matrix4f;

public class GuiGraphics {
    private static final int[] FORMAT_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(BufferedImage target) {
        this.g = target.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    public PoseStack m_280168_() { return pose; }

    private void applyPose() {
        // Only the x-y part of the pose reaches AWT; depth is dropped, whereas the game applies
        // the full matrix.
        Matrix4f m = pose.m_85850_().m_252922_();
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        applyPose();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) drawText(font, text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000, true);
        return drawText(font, text, x, y, color, false) + (shadow ? 1 : 0);
    }

    public void m_280137_(Font font, String text, int centreX, int y, int color) {
        m_280056_(font, text, centreX - font.m_92895_(text) / 2, y, color, true);
    }

    /** Draws the runs of text between section-sign codes, each in its colour. */
    private int drawText(Font font, String text, int x, int y, int color, boolean dim) {
        applyPose();
        g.setFont(font.awtFont);
        int alpha = color & 0xFF000000;
        int cur = color;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i <= text.length(); i++) {
            boolean code = i < text.length() - 1 && text.charAt(i) == '\u00a7';
            if (i == text.length() || code) {
                if (run.length() > 0) {
                    g.setColor(new Color(cur, true));
                    g.drawString(run.toString(), x, y + font.ascent() - 1);
                    x += font.m_92895_(run.toString());
                    run.setLength(0);
                }
                // Only colour codes and r act here; style codes such as bold or italic are skipped
                // without effect, unlike the game.
                if (code) {
                    int idx = "0123456789abcdef".indexOf(Character.toLowerCase(text.charAt(++i)));
                    if (idx >= 0) cur = alpha | (dim ? (FORMAT_COLORS[idx] & 0xFCFCFC) >> 2 : FORMAT_COLORS[idx]);
                    else if (Character.toLowerCase(text.charAt(i)) == 'r') cur = color;
                }
            } else {
                run.append(text.charAt(i));
            }
        }
        return x;
    }
}
