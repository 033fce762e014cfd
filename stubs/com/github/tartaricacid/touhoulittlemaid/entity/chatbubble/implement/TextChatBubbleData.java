// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.IChatBubbleData;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TextChatBubbleData implements IChatBubbleData {
    private final int existTick;
    private final Component text;
    private final ResourceLocation background;
    private final int priority;

    private TextChatBubbleData(int existTick, Component text, ResourceLocation background, int priority) {
        this.existTick = existTick;
        this.text = text;
        this.background = background;
        this.priority = priority;
    }

    public static TextChatBubbleData create(int existTick, Component text, ResourceLocation background, int priority) {
        return new TextChatBubbleData(existTick, text, background, priority);
    }

    @Override public int existTick() { return existTick; }

    public Component text() { return text; }
}
