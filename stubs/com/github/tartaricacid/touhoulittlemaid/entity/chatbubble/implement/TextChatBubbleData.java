// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.IChatBubbleData;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TextChatBubbleData implements IChatBubbleData {
    private final Component text;

    private TextChatBubbleData(Component text) { this.text = text; }

    /** A text bubble; how long it shows, its background and priority only matter to its drawing. */
    public static TextChatBubbleData create(int existTick, Component text, ResourceLocation background, int priority) {
        return new TextChatBubbleData(text);
    }

    public Component text() { return text; }
}
