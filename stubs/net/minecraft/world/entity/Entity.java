// Stand-in for Minecraft 1.20.1: holds only what maidreform calls, plus plain members that a run
// uses to place and aim an entity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;

public abstract class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private Pose pose = Pose.STANDING;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private CompoundTag persistentData = new CompoundTag();
    private boolean invulnerable;
    /** The hurt cooldown, in ticks. */
    public int f_19802_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private RemovalReason removalReason;
    protected final SynchedEntityData entityData = new SynchedEntityData();
    protected final RandomSource random = RandomSource.m_216327_();
    private String customName;
    public int tickCount;

    protected Entity(Level level) {
        this.level = level;
        this.dimensions = m_6972_(pose);
        this.eyeHeight = eyeHeightFor(pose, dimensions);
    }

    /** The name of the entity's type, used while it has no custom name. */
    protected abstract String typeName();

    public int m_19879_() { return id; }

    public UUID m_20148_() { return uuid; }

    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public CompoundTag getPersistentData() { return persistentData; }

    public SynchedEntityData m_20088_() { return entityData; }

    public RandomSource m_217043_() { return random; }

    public DamageSources m_269291_() { return level.m_269111_(); }

    public Component m_7755_() { return Component.m_237113_(customName != null ? customName : typeName()); }

    /** setCustomName, as a plain string. */
    public void setCustomName(String name) { this.customName = name; }

    // ---- position, look and motion ----

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public float m_20270_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20334_(double dx, double dy, double dz) { this.deltaMovement = new Vec3(dx, dy, dz); }

    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /**
     * Pitch is clamped to -90..90 here, unlike the game's setXRot, which stores any finite value
     * as given.
     */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }

    /** getLookAngle: the unit vector the entity looks along. */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Turns the entity's look from its eyes to a point. */
    public void aimAt(double px, double py, double pz) {
        Vec3 eye = m_146892_();
        double dx = px - eye.f_82479_, dy = py - eye.f_82480_, dz = pz - eye.f_82481_;
        m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        m_146926_((float) Math.toDegrees(Math.atan2(-dy, Math.sqrt(dx * dx + dz * dz))));
    }

    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight, z); }

    /** pick: what the look meets among the blocks, within the distance. */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        // partialTick and fluids are ignored here; the game looks from the interpolated eye along
        // the interpolated view and lets fluids stop the ray when asked.
        Vec3 eye = m_146892_();
        return level.clip(eye, eye.m_82549_(m_20154_().m_82490_(distance)));
    }

    public boolean m_6087_() { return false; }

    // ---- size and pose ----

    public Pose m_20089_() { return pose; }

    public void m_20124_(Pose pose) {
        if (this.pose == pose) return;
        this.pose = pose;
        m_6210_();
    }

    /** refreshDimensions: works the size out anew and lets Forge's EntityEvent.Size change it. */
    public void m_6210_() {
        EntityDimensions newSize = m_6972_(pose);
        EntityEvent.Size event = new EntityEvent.Size(this, newSize, eyeHeightFor(pose, newSize));
        MinecraftForge.EVENT_BUS.post(event);
        this.dimensions = event.getNewSize();
        this.eyeHeight = event.getNewEyeHeight();
    }

    /**
     * Every entity here gets a fixed 0.6 by 1.8, where the game takes the size from the entity's
     * type.
     */
    public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20395_(0.6F, 1.8F); }

    protected float eyeHeightFor(Pose pose, EntityDimensions size) { return size.f_20378_ * 0.85F; }

    public float m_20205_() { return dimensions.f_20377_; }

    public float m_20206_() { return dimensions.f_20378_; }

    public AABB m_20191_() {
        double half = dimensions.f_20377_ / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + dimensions.f_20378_, z + half);
    }

    // ---- damage, life and removal ----

    public boolean m_20147_() { return invulnerable; }

    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    /** isInvulnerableTo: only damage that is fell-out-of-world passes an invulnerable entity. */
    public boolean m_6673_(DamageSource source) {
        // One damage type is tested here where the game tests a damage-type tag, and the game also
        // lets a creative player's damage through.
        return m_213877_() || invulnerable && !source.m_276093_(DamageTypes.f_268724_);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6084_() { return !m_213877_(); }

    public boolean m_213877_() { return removalReason != null; }

    public RemovalReason m_146911_() { return removalReason; }

    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level instanceof ServerLevel server) server.removeEntity(this);
    }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    /** Takes the entity back into the world after it was unloaded (as a chunk does when it loads again). */
    public void unsetRemoved() { removalReason = null; }

    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public void m_8119_() {
        tickCount++;
        if (f_19802_ > 0) f_19802_--;
    }

    // ---- saving ----

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // No position, motion or rotation is written, and the custom name is saved as plain text,
        // whereas the game also saves those and stores the name as JSON text.
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("Invulnerable", invulnerable);
        if (customName != null) tag.m_128359_("CustomName", customName);
        if (!persistentData.m_128456_()) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128441_("CustomName")) customName = tag.m_128461_("CustomName");
        persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    protected void m_7380_(CompoundTag tag) {}

    protected void m_7378_(CompoundTag tag) {}

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
