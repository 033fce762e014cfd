// Stand-in for Minecraft 1.20.1: a one-line text field. A char typed while it is focused goes in at
// the end; backspace takes the last one off.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String m_94155_() { return value; }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) value = value.substring(0, length);
    }

    private boolean canConsumeInput() { return visible && m_93696_(); }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (!visible) return false;
        boolean inside = clicked(mx, my);
        m_93692_(inside);
        return inside && button == 0;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Appends at the end only: this stub keeps no cursor, selection or editable flag, unlike
        // the game's field.
        if (!canConsumeInput() || c == '\u00a7' || c < ' ' || c == 127) return false;
        if (value.length() < maxLength) value += c;
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only backspace is handled; the game's field also handles arrows, delete, home, end,
        // select-all, copy and paste.
        if (keyCode == KEY_BACKSPACE) {
            if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + width, m_252907_() + height, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + width - 1, m_252907_() + height - 1, 0xFF000000);
        String shown = value.isEmpty() && !m_93696_() ? m_6035_().getString() : value;
        g.m_280056_(font != null ? font : Minecraft.m_91087_().f_91062_, shown, m_252754_() + 4,
                m_252907_() + (height - 8) / 2, value.isEmpty() ? 0x707070 : 0xE0E0E0, true);
    }
}
