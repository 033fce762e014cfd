// Stand-in for Minecraft 1.20.1: keeps what it was asked to draw, and where (relative to the camera).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ItemRenderer {
    public record Drawn(Item item, Vec3 at) {}

    private final List<Drawn> drawn = new ArrayList<>();

    /**
     * Draws nothing: it records the item and where the pose matrix puts the origin, ignoring the
     * other arguments.
     */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay,
                          PoseStack poseStack, MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) return;
        Vector3f at = poseStack.m_85850_().m_252922_().transformPosition(new Vector3f());
        drawn.add(new Drawn(stack.m_41720_(), new Vec3(at.x, at.y, at.z)));
    }

    /** What the last frame drew. */
    public List<Drawn> drawn() { return Collections.unmodifiableList(drawn); }

    public void beginFrame() { drawn.clear(); }
}
