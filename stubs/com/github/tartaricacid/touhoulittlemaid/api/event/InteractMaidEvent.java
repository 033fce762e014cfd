// Stand-in for Touhou Little Maid (1.20.1): holds only what maidreform calls.
package com.github.tartaricacid.touhoulittlemaid.api.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a player right-clicks a maid; cancelling it stops the maid's own handling. */
@Cancelable
public class InteractMaidEvent extends Event {
    private final Player player;
    private final EntityMaid maid;

    public InteractMaidEvent(Player player, EntityMaid maid) {
        this.player = player;
        this.maid = maid;
    }

    public Player getPlayer() { return player; }

    public EntityMaid getMaid() { return maid; }
}
