/*
 * Shows at most one tracked speech bubble over a maid for each stage of a knockdown or rescue.
 * Each public show method passes its own message pool and log label to showBubble, which removes
 * the bubble last added here for that maid, adds a new one and records its key by the maid's UUID.
 * Errors from the bubble manager are logged as warnings and never thrown to the caller.
 */
package com.example.rescuemod.util;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.IChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement.TextChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

public class MaidKnockdownBubbleHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int BUBBLE_EXIST_TICK = 120;

    /**
     * Holds the key of the last bubble added for each maid UUID. A new bubble replaces the entry,
     * and clearCurrentBubble or forget removes it. A concurrent map, so calls from several threads
     * don't corrupt it.
     */
    private static final Map<UUID, Long> BUBBLE_KEYS = new ConcurrentHashMap<>();

    private static final String[] KNOCKDOWN_MESSAGES = {
            "呜呜...主人你在哪里？",
            "主人...不要抛下我...",
            "好疼...",
            "被打败了...",
            "我还要...保护主人...",
            "站不起来了...",
            "要死掉了呢...",
            "主人...危险...",
            "好想...主人能...",
            "为了主人...不行..."
    };

    private static final String[] MAID_RESCUED_MESSAGES = {
            "呼...差点就...",
            "好疼...",
            "主人就像王子一样拯救了公主呢",
            "我还以为...再也见不到主人了...",
            "呜...差点死掉了...",
            "明明是女仆应该保护主人的...",
            "请惩罚没用的女仆吧...主人",
            "主人，好厉害！"
    };

    private static final String[] PLAYER_DOWN_MESSAGES = {
            "主人！！！",
            "不许伤害主人！！",
            "不可以！！",
            "为什么会这样..."
    };
    private static final String[] MAID_RESCUE_PLAYER_MESSAGES = {
            "握紧我的手...嗯...没有什么能将我们分离，对吧",
            "人家差点以为...呜呜呜...",
            "笨蛋主人！呜呜！！！",
            "不许再做这种危险的行为了！不然我就...我就再也不会理你了！",
            "果然还是离不开本女仆嘛~"
    };
    private static final String[] MAID_RESCUE_MAID_MESSAGES = {
            "别担心，主人和我会保护大家",
            "我是不会抛下同伴的",
            "坚持住，我帮你止血",
            "别怕，主人来帮我们了",
            "小心，会有点疼",
            "希望能帮上一点忙…",
            "好多血…"
    };

    private static final String[] MAID_RESCUED_BY_MAID_MESSAGES = {
            "放心吧，我已经没事了",
            "主人放心，我已经没事了",
            "头有点晕...",
            "麻烦扶我一下"
    };

    /**
     * Returns early, touching nothing, when m_9236_().f_46443_ is true. The old bubble is cleared
     * before the new one is added; otherwise its key would be overwritten in BUBBLE_KEYS and that
     * bubble could no longer be removed from here. messages must be non-empty, as each pool above
     * is.
     */
    private static void showBubble(EntityMaid maid, String[] messages, String logLabel) {
        if (maid.m_9236_().f_46443_) {
            return;
        }
        try {
            clearCurrentBubble(maid);

            String message = messages[maid.m_217043_().m_188503_(messages.length)];
            Component bubbleText = Component.m_237113_(message);

            long key = maid.getChatBubbleManager().addChatBubble(
                    TextChatBubbleData.create(BUBBLE_EXIST_TICK, bubbleText, IChatBubbleData.TYPE_2, 0)
            );
            // A negative key counts as not added, so nothing is stored and the maid is left
            // untracked until the next bubble.
            if (key >= 0) {
                BUBBLE_KEYS.put(maid.m_20148_(), key);
                LOGGER.debug("{}: {}", logLabel, message);
            }
        } catch (Throwable t) {
            LOGGER.warn("Failed to show bubble ({}): {}", logLabel, t.getMessage());
        }
    }

    public static void showKnockdownBubble(EntityMaid maid) {
        showBubble(maid, KNOCKDOWN_MESSAGES, "Maid knockdown bubble");
    }

    public static void showMaidRescuedBubble(EntityMaid maid) {
        showBubble(maid, MAID_RESCUED_MESSAGES, "Maid rescued bubble");
    }

    public static void showPlayerDownBubble(EntityMaid maid) {
        showBubble(maid, PLAYER_DOWN_MESSAGES, "Player down bubble");
    }

    public static void showMaidRescuePlayerBubble(EntityMaid maid) {
        showBubble(maid, MAID_RESCUE_PLAYER_MESSAGES, "Maid rescue player bubble");
    }

    public static void showMaidRescueMaidBubble(EntityMaid maid) {
        showBubble(maid, MAID_RESCUE_MAID_MESSAGES, "Maid rescue maid bubble");
    }

    public static void showMaidRescuedByMaidBubble(EntityMaid maid) {
        showBubble(maid, MAID_RESCUED_BY_MAID_MESSAGES, "Maid rescued by maid bubble");
    }

    /**
     * The entry is taken out of the map before the manager call, so if removeChatBubble throws,
     * that key is not tried again later. The persistent-data key is passed to m_128473_ whether or
     * not a bubble was tracked.
     */
    public static void clearCurrentBubble(EntityMaid maid) {
        UUID uuid = maid.m_20148_();
        Long key = BUBBLE_KEYS.remove(uuid);
        if (key != null && key > 0) {
            try {
                maid.getChatBubbleManager().removeChatBubble(key);
            } catch (Throwable t) {
                LOGGER.warn("Failed to clear bubble: {}", t.getMessage());
            }
        }
        maid.getPersistentData().m_128473_("currentBubbleKey");
    }

    /**
     * Drops only the tracked key and never calls the bubble manager, so it needs just a UUID and
     * no maid instance.
     */
    public static void forget(UUID maidUuid) {
        BUBBLE_KEYS.remove(maidUuid);
    }
}
