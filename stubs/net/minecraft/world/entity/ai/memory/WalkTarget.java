// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.ai.behavior.PositionTracker;

public class WalkTarget {
    private final PositionTracker target;

    /** Where to walk; how fast and how close only matter to the walking, which TLM's brain does. */
    public WalkTarget(PositionTracker target, float speedModifier, int closeEnoughDist) {
        this.target = target;
    }

    public PositionTracker m_26420_() { return target; }
}
