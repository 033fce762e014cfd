// Stand-in for Minecraft 1.20.1: an entity's memories, by type.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    public boolean m_21874_(MemoryModuleType<?> type) { return memories.containsKey(type); }

    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        if (value == null) memories.remove(type); else memories.put(type, value);
    }

    public void m_21936_(MemoryModuleType<?> type) { memories.remove(type); }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) {
        // Any type is accepted here; the game throws for a type its brain does not register.
        return Optional.ofNullable((U) memories.get(type));
    }
}
