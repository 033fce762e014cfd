// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    private int x, y;
    protected int width, height;
    private Component message;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }

    public Component m_6035_() { return message; }

    public void m_93666_(Component message) { this.message = message; }

    @Override public boolean m_93696_() { return focused; }

    @Override public void m_93692_(boolean focused) { this.focused = focused; }

    protected boolean clicked(double mx, double my) {
        return active && visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override public boolean m_5953_(double mx, double my) { return clicked(mx, my); }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // No click sound plays, unlike the game's widgets.
        if (button != 0 || !clicked(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (button != 0) return false;
        onDrag(mx, my, dx, dy);
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) { return button == 0; }

    public void onClick(double mx, double my) {}

    protected void onDrag(double mx, double my, double dx, double dy) {}

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No hover state is worked out before drawing, as the game's render does.
        if (visible) renderWidget(g, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    protected void renderPlain(GuiGraphics g, int background) {
        g.m_280509_(x, y, x + width, y + height, background);
        g.m_280509_(x, y + height - 1, x + width, y + height, 0xFF000000);
        g.m_280137_(net.minecraft.client.Minecraft.m_91087_().f_91062_, message.getString(),
                x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }
}
