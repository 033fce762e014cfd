// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void m_5691_() { onPress.onPress(this); }

    @Override public void onClick(double mx, double my) { m_5691_(); }

    /**
     * Draws a flat rectangle, lighter under the mouse, where the game's button draws its texture.
     */
    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderPlain(g, m_5953_(mouseX, mouseY) ? 0xFF7A7A9A : 0xFF5A5A6A);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
    }
}
