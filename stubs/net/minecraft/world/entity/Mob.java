// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    private LivingEntity target;
    private boolean noAi;

    protected Mob(Level level) { super(level); }

    public PathNavigation m_21573_() { return navigation; }

    public boolean m_21525_() { return noAi; }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    public LivingEntity m_5448_() { return target; }

    /** setTarget: Forge's LivingChangeTargetEvent may change the new target or cancel the change. */
    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (!MinecraftForge.EVENT_BUS.post(event)) this.target = event.getNewTarget();
    }

    /** lookAt: turns the mob toward the entity. */
    public void m_21391_(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        // Yaw is set at once and pitch is left alone, ignoring both limits, where the game turns
        // yaw and pitch by at most those steps.
        double dx = entity.m_20185_() - m_20185_(), dz = entity.m_20189_() - m_20189_();
        m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!noAi && m_6084_()) navigation.m_7638_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("NoAI", noAi);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        noAi = tag.m_128471_("NoAI");
    }
}
