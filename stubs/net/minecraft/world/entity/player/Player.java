// Stand-in for Minecraft 1.20.1: holds only what maidreform calls, and keeps the messages the
// player is shown (action bar apart from chat) so that a run can read them. A plain setter puts
// the player in creative mode (which reaches entities further).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu();

    private final String name;
    private final List<String> chat = new ArrayList<>();
    private final List<String> actionBar = new ArrayList<>();
    private boolean creative;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    @Override protected String typeName() { return name; }

    /** isCreative */
    public boolean m_7500_() { return creative; }

    public void setCreative(boolean creative) { this.creative = creative; }

    public void m_5661_(Component message, boolean toActionBar) {
        (toActionBar ? actionBar : chat).add(message.getString());
    }

    /** What the player was shown in the chat, or in the action bar, oldest first. */
    public List<String> shownMessages(boolean actionBarMessages) {
        return Collections.unmodifiableList(actionBarMessages ? actionBar : chat);
    }

    /** The last line the action bar showed, or "" when none. */
    public String lastActionBar() { return actionBar.isEmpty() ? "" : actionBar.get(actionBar.size() - 1); }

    /**
     * interactOn: the player's right-click on an entity. Forge's EntityInteractSpecific, then
     * EntityInteract, may cancel it; otherwise the entity takes the interaction.
     */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific specific = new PlayerInteractEvent.EntityInteractSpecific(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(specific)) return specific.getCancellationResult();
        PlayerInteractEvent.EntityInteract interact = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(interact)) return interact.getCancellationResult();
        return target.m_6096_(this, hand);
    }

    /** As updatePlayerPose does each tick: a player who is not asleep stands. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_20089_() != Pose.SLEEPING) m_20124_(Pose.STANDING);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.m_20395_(0.6F, 0.6F);
            case CROUCHING -> EntityDimensions.m_20395_(0.6F, 1.5F);
            default -> super.m_6972_(pose);
        };
    }

    @Override
    protected float eyeHeightFor(Pose pose, EntityDimensions size) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
            case CROUCHING -> 1.27F;
            case SLEEPING -> 0.2F;
            default -> 1.62F;
        };
    }
}
