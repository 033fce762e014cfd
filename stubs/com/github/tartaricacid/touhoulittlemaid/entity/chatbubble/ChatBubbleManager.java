// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The bubbles over a maid's head: adding one gives its key, removing takes it. */
public class ChatBubbleManager {
    private final Map<Long, IChatBubbleData> bubbles = new LinkedHashMap<>();
    private long nextKey = 1;

    public long addChatBubble(IChatBubbleData data) {
        long key = nextKey++;
        bubbles.put(key, data);
        return key;
    }

    public void removeChatBubble(long key) { bubbles.remove(key); }

    public Map<Long, IChatBubbleData> getChatBubbleDataCollection() { return Collections.unmodifiableMap(bubbles); }
}
