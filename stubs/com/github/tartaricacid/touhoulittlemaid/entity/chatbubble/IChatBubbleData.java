// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

import net.minecraft.resources.ResourceLocation;

public interface IChatBubbleData {
    ResourceLocation TYPE_2 = new ResourceLocation("touhou_little_maid", "textures/gui/chat_bubble/type_2.png");
}
