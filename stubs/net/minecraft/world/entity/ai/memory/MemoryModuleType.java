// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<WalkTarget> f_26370_ = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>("attack_target");

    private final String name;

    public MemoryModuleType(String name) { this.name = name; }

    /**
     * This gives the bare name; Minecraft prints the namespaced registry id.
     */
    @Override public String toString() { return name; }
}
