// Stand-in for Minecraft 1.20.1: a click or a drag sets the value (0..1) from the mouse's x.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5697_();

    protected abstract void m_5695_();

    private void setValueFromMouse(double mx) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, (mx - (m_252754_() + 4)) / (width - 8)));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    @Override public void onClick(double mx, double my) { setValueFromMouse(mx); }

    @Override protected void onDrag(double mx, double my, double dx, double dy) { setValueFromMouse(mx); }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Flat fills replace the game's slider sprites; the 8-pixel handle sits where the game
        // puts it.
        renderPlain(g, 0xFF303030);
        int hx = m_252754_() + (int) (f_93577_ * (width - 8));
        g.m_280509_(hx, m_252907_(), hx + 8, m_252907_() + height, 0xFFC0C0C0);
    }
}
