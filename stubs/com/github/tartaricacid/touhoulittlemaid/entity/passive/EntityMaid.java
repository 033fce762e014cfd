// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.api.event.InteractMaidEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.config.subconfig.MaidConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.ChatBubbleManager;
import com.github.tartaricacid.touhoulittlemaid.entity.favorability.FavorabilityManager;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;

public class EntityMaid extends TamableAnimal {
    private final ChatBubbleManager chatBubbleManager = new ChatBubbleManager();
    private final FavorabilityManager favorabilityManager = new FavorabilityManager();
    private final BaubleItemHandler maidBauble = new BaubleItemHandler(9);
    private IMaidTask task = TaskManager.getIdleTask();
    private boolean homeMode;
    private boolean ysmModel;
    private String rouletteAnim = "";

    public EntityMaid(Level level) {
        super(level);
        m_21446_(m_20183_(), MaidConfig.MAID_NON_HOME_RANGE.get());
    }

    @Override protected String typeName() { return "Maid"; }

    @Override public EntityDimensions m_6972_(Pose pose) {
        return pose == Pose.SLEEPING ? super.m_6972_(pose) : EntityDimensions.m_20395_(0.6F, 1.5F);
    }

    public ChatBubbleManager getChatBubbleManager() { return chatBubbleManager; }

    public FavorabilityManager getFavorabilityManager() { return favorabilityManager; }

    public BaubleItemHandler getMaidBauble() { return maidBauble; }

    public IMaidTask getTask() { return task; }

    public void setTask(IMaidTask task) { this.task = task; }

    public boolean isHomeModeEnable() { return homeMode; }

    /** Whether she wears a Yes Steve Model model. */
    public boolean isYsmModel() { return ysmModel; }

    public void setYsmModel(boolean ysmModel) { this.ysmModel = ysmModel; }

    /** She begs when a player near her holds out food; nobody here holds anything. */
    public boolean isBegging() { return false; }

    /** Her brain may move her: not while she sits or sleeps. */
    public boolean canBrainMoving() { return !m_21825_() && m_20089_() != Pose.SLEEPING; }

    /** Plays a roulette (wheel) animation by name, on her model. */
    public void playRouletteAnim(String name) { this.rouletteAnim = name; }

    public void stopRouletteAnim() { this.rouletteAnim = ""; }

    /** The roulette animation playing now, or "" when none. */
    public String getRouletteAnim() { return rouletteAnim; }

    /** Particles are only drawn, and nothing draws the world here. */
    public void spawnHeartParticle() {}

    /** Right-click: InteractMaidEvent may take it; otherwise her owner toggles her sitting. */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (MinecraftForge.EVENT_BUS.post(new InteractMaidEvent(player, this))) {
            return InteractionResult.SUCCESS;
        }
        if (!player.m_20148_().equals(m_21805_())) return InteractionResult.PASS;
        m_21839_(!m_21827_());
        m_21837_(m_21827_());
        return InteractionResult.SUCCESS;
    }

    /** A bauble that saves her (an extra life, a totem) stops her death. */
    @Override
    public void m_6667_(DamageSource source) {
        if (maidBauble.fireEvent((bauble, stack) -> bauble.onDeath(this, stack, source))) return;
        super.m_6667_(source);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("MaidHomeMode", homeMode);
        tag.m_128379_("IsYsmModel", ysmModel);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        homeMode = tag.m_128471_("MaidHomeMode");
        ysmModel = tag.m_128471_("IsYsmModel");
    }
}
