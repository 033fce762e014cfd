// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.entity.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IAttackTask;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The maid tasks by uid: the idle task, and melee attack. */
public class TaskManager {
    private static final Map<ResourceLocation, IMaidTask> TASKS = new LinkedHashMap<>();
    private static final IMaidTask IDLE = register(() -> new ResourceLocation("touhou_little_maid", "idle"));
    public static final IAttackTask ATTACK = (IAttackTask) register((IAttackTask) () -> new ResourceLocation("touhou_little_maid", "attack"));

    private static IMaidTask register(IMaidTask task) {
        TASKS.put(task.getUid(), task);
        return task;
    }

    public static IMaidTask getIdleTask() { return IDLE; }

    public static Optional<IMaidTask> findTask(ResourceLocation uid) { return Optional.ofNullable(TASKS.get(uid)); }
}
