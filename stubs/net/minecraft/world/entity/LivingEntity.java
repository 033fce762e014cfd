// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> f_20961_ = new EntityDataAccessor<>(9);
    private static final EntityDimensions SLEEPING_DIMENSIONS = EntityDimensions.m_20395_(0.2F, 0.2F);
    private static final int REMOVE_AFTER_DEATH_TICKS = 20;

    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Brain<?> brain = new Brain<>();
    private float lastHurt;
    private boolean dead;
    public int f_20919_;

    protected LivingEntity(Level level) {
        super(level);
        entityData.m_135372_(f_20961_, 1.0F);
        m_21153_(m_21233_());
    }

    /**
     * The maximum is a fixed 20 here, where the game reads it from the max-health attribute.
     */
    public float m_21233_() { return 20.0F; }

    public float m_21223_() { return entityData.m_135370_(f_20961_); }

    public void m_21153_(float health) { entityData.m_135381_(f_20961_, Math.max(0.0F, Math.min(m_21233_(), health))); }

    public boolean m_21224_() { return m_21223_() <= 0.0F; }

    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }

    @Override public boolean m_6087_() { return !m_213877_(); }

    public Brain<?> m_6274_() { return brain; }

    /** Where she sleeps in a bed: this world has no beds. */
    public Optional<BlockPos> m_21257_() { return Optional.empty(); }

    /** Nothing hands items out here, so hands are empty. */
    public ItemStack m_21120_(InteractionHand hand) { return ItemStack.f_41583_; }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return pose == Pose.SLEEPING ? SLEEPING_DIMENSIONS : super.m_6972_(pose);
    }

    // ---- effects ----

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        if (old == null || instance.m_19564_() > old.m_19564_()
                || instance.m_19564_() == old.m_19564_() && instance.m_19557_() > old.m_19557_()) {
            activeEffects.put(instance.m_19544_(), instance);
        }
        // This always returns true, even when the new effect is weaker and dropped; the game
        // returns false when nothing changes.
        return true;
    }

    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }

    // ---- damage and death ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // No LivingAttackEvent is posted here, unlike Forge's hurt, which posts one first.
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** actuallyHurt: Forge's LivingHurtEvent may change or cancel the amount. */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        // The amount left after the event comes straight off health; the game first takes off
        // armor and absorption and posts LivingDamageEvent.
        float dealt = event.getAmount();
        if (dealt > 0.0F) m_21153_(m_21223_() - dealt);
    }

    /** die: Forge's LivingDeathEvent may cancel it, which leaves the entity as it is. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        dead = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tickDown()) it.remove();
        }
        if (m_21224_() && !(this instanceof Player)) {
            if (++f_20919_ >= REMOVE_AFTER_DEATH_TICKS && !m_213877_()) m_142687_(RemovalReason.KILLED);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
    }
}
