// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob {
    private UUID ownerUUID;
    private boolean orderedToSit;
    private boolean inSittingPose;

    protected TamableAnimal(Level level) { super(level); }

    public UUID m_21805_() { return ownerUUID; }

    public void m_21816_(UUID owner) { this.ownerUUID = owner; }

    /** getOwner: the owner's entity in this level, or null. */
    public LivingEntity m_269323_() {
        return ownerUUID == null ? null : m_9236_().m_46003_(ownerUUID);
    }

    public boolean m_21827_() { return orderedToSit; }

    public void m_21839_(boolean sit) { this.orderedToSit = sit; }

    public boolean m_21825_() { return inSittingPose; }

    public void m_21837_(boolean sitting) { this.inSittingPose = sitting; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing Owner clears the owner here. Minecraft keeps the old owner, converts an old
        // name-style owner and marks the animal tame.
        ownerUUID = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        orderedToSit = tag.m_128471_("Sitting");
        inSittingPose = orderedToSit;
    }
}
