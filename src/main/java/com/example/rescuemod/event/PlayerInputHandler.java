/*
 * Turns the rescue key's state, sampled once per client tick, into one of four actions and the
 * packets that go with them. Each END tick first advances ClientRescueState and its knockdown
 * freeze, then compares the key with the last tick's state to find press and release edges.
 * Precedence runs top down: while the player is down or a screen is open only a fresh press
 * counts; otherwise a hold on an aimed knocked maid drives the rescue bar; otherwise a hold counts
 * ticks toward a command rescue; and a short release with the press unused becomes a tap. The
 * three fields keep per-press state, while progress and target live in the static
 * ClientRescueState.
 */
package com.example.rescuemod.event;

import com.example.rescuemod.client.ClientRescueState;
import com.example.rescuemod.client.MarkCursorManager;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.keybind.KeyBindings;
import com.example.rescuemod.network.CommandRescuePacket;
import com.example.rescuemod.network.HostileMarkPacket;
import com.example.rescuemod.network.MarkCommandPacket;
import com.example.rescuemod.network.NetworkHandler;
import com.example.rescuemod.network.PlayerCallRescuePacket;
import com.example.rescuemod.network.RescuePacket;
import com.example.rescuemod.network.RescueStatePacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * G 键处理 / Handles the rescue key (G).
 * 瞄准倒地女仆长按：救援；其他情况长按：指挥救援；点按：标记地面或敌对生物；倒地时点按：呼唤女仆。
 * Hold on a knocked maid: rescue; hold elsewhere: command a rescue; tap: mark the ground or a
 * monster; tap while down: call a maid. Also freezes the player's movement just after a knockdown.
 */
@OnlyIn(Dist.CLIENT)
public class PlayerInputHandler {

    /**
     * The key's state at the last END tick; it is updated before any of the later returns, so a
     * press or release is seen on one tick only, as long as a player and a level exist.
     */
    private boolean wasDown = false;
    /** 本次按下已用于救援或指挥救援，松开时不算点按 / this press was used, so its release is no tap */
    private boolean pressUsed = false;
    /**
     * Ticks the key has been held without an aimed knocked maid; it decides between a tap and a
     * command rescue and is cleared by resetHold.
     */
    private int holdTicks = 0;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase does work, so counters advance once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        Player player = mc.f_91074_;

        ClientRescueState.tick();
        // 刚倒地的冻结：与服务端一致清零移动 / knockdown freeze, as the server does
        if (ClientRescueState.getKnockdownFreezeTicks() > 0) {
            player.m_20334_(0.0, 0.0, 0.0);
        }
        ClientRescueState.tickKnockdownFreeze();

        boolean isDown = KeyBindings.RESCUE_KEY.m_90857_();
        boolean pressed = isDown && !wasDown;
        boolean released = !isDown && wasDown;
        wasDown = isDown;

        // 倒地：G 只用于呼唤女仆；界面打开时 G 无效 / while down, G only calls a maid; with a screen open, G does nothing
        if (ClientRescueState.isPlayerDownClient() || mc.f_91080_ != null) {
            stopRescue();
            ClientRescueState.setTargetMaidId(-1);
            resetHold();
            // Only a fresh press sends, so holding G while down sends one PlayerCallRescuePacket,
            // and each later tap sends another, which the server takes as a toggle.
            if (pressed && mc.f_91080_ == null) {
                NetworkHandler.INSTANCE.sendToServer(new PlayerCallRescuePacket());
            }
            return;
        }

        EntityMaid aimed = findAimedKnockedMaid(mc, player);
        // This must run before setTargetMaidId below, because stopRescue reports the end with the
        // old target id, which may already differ from the maid now aimed at, or be -1.
        if (ClientRescueState.isRescuing()
                && (!isDown || aimed == null || aimed.m_19879_() != ClientRescueState.getTargetMaidId())) {
            stopRescue(); // 松开或移开视线 / let go or looked away
        }
        ClientRescueState.setTargetMaidId(aimed != null ? aimed.m_19879_() : -1);

        if (aimed != null && isDown) {
            // Marking the press as used stops its release from counting as a tap and blocks a
            // command rescue for the rest of this press, even if the aim moves away; holdTicks
            // does not advance here.
            pressUsed = true;
            ClientRescueState.setCommandRescueProgress(0);
            tickRescue(aimed);
            return;
        }

        if (isDown) {
            holdTicks++;
            // A command rescue needs an unused press and at least one maid timer known to the
            // client; with a threshold of 20, the packet goes out on the 20th held tick, once per
            // press.
            if (!pressUsed && !ClientRescueState.getMaidTimers().isEmpty()) {
                ClientRescueState.setCommandRescueProgress(holdTicks);
                if (holdTicks >= ClientRescueState.COMMAND_RESCUE_MAX_TICKS) {
                    NetworkHandler.INSTANCE.sendToServer(new CommandRescuePacket());
                    ClientRescueState.setCommandRescueProgress(0);
                    pressUsed = true;
                }
            }
        } else if (released) {
            // A release at or past the threshold is never a tap, even when no command was sent
            // because no maid was down.
            if (!pressUsed && holdTicks < ClientRescueState.COMMAND_RESCUE_MAX_TICKS) {
                handleTap(mc, player);
            }
            resetHold();
        }
    }

    /** 玩家救援读条 / the player's rescue progress */
    private void tickRescue(EntityMaid maid) {
        int maidId = maid.m_19879_();
        if (!ClientRescueState.isRescuing()) {
            // The length is fixed when the rescue starts: with 60 base ticks, 20 extra per
            // knockdown and two earlier knockdowns, the bar needs 60 + 2 × 20 = 100 ticks.
            int maxTicks = RescueConfig.PLAYER_RESCUE_TICKS.get()
                    + ClientRescueState.getKnockdownCount(maidId) * RescueConfig.PENALTY_EXTRA_TICKS.get();
            ClientRescueState.setRescuing(true);
            ClientRescueState.setRescueProgress(0);
            ClientRescueState.setRescueMaxTicks(maxTicks);
            NetworkHandler.INSTANCE.sendToServer(new RescueStatePacket(maidId, true));
        }
        int progress = ClientRescueState.getRescueProgress() + 1;
        ClientRescueState.setRescueProgress(progress);
        // Because the test is >=, a limit of 1 or less completes on the first held tick; on
        // completion the server gets a RescuePacket and local progress starts over.
        if (progress >= ClientRescueState.getRescueMaxTicks()) {
            NetworkHandler.INSTANCE.sendToServer(new RescuePacket(maidId));
            ClientRescueState.setRescuing(false);
            ClientRescueState.setRescueProgress(0);
        }
    }

    private void stopRescue() {
        if (!ClientRescueState.isRescuing()) return;
        NetworkHandler.INSTANCE.sendToServer(new RescueStatePacket(ClientRescueState.getTargetMaidId(), false));
        ClientRescueState.setRescuing(false);
        ClientRescueState.setRescueProgress(0);
    }

    private void resetHold() {
        holdTicks = 0;
        pressUsed = false;
        ClientRescueState.setCommandRescueProgress(0);
    }

    /** 准星所指、救援距离内、客户端已知倒地的女仆 / the knocked maid under the crosshair within rescue distance */
    private EntityMaid findAimedKnockedMaid(Minecraft mc, Player player) {
        // Relies on the game's own crosshair result rather than a ray of its own; the timer must
        // be non-negative and the distance strictly below PLAYER_RESCUE_DISTANCE, so a maid
        // exactly at that distance is ignored.
        if (mc.f_91077_ instanceof EntityHitResult eHit
                && eHit.m_82443_() instanceof EntityMaid maid
                && ClientRescueState.getMaidTimer(maid.m_19879_()) >= 0
                && player.m_20270_(maid) < RescueConfig.PLAYER_RESCUE_DISTANCE.get()) {
            return maid;
        }
        return null;
    }

    /**
     * 点按：在 mark_range 内射线检测（不受 5 格手长限制）。敌对生物 → 标记；地面 → 标点；都没有 → 取消敌对标记。
     * Tap: a ray of mark_range from the eyes. A monster → hostile mark; the ground → mark command;
     * nothing while a hostile mark is shown → lift it.
     */
    private void handleTap(Minecraft mc, Player player) {
        if (!RescueConfig.MARK_COMMAND_ENABLED.get()) return;

        double range = RescueConfig.MARK_RANGE.get();
        Vec3 eye = player.m_146892_();
        Vec3 reach = player.m_20154_().m_82490_(range);
        HitResult blockHit = player.m_19907_(range, 1.0F, false);
        // A missed block ray leaves the whole range as the squared limit for monsters, otherwise
        // only the distance to the block, so a monster behind a wall is not marked; with a range
        // of 32 and no block, the limit is 1024.
        double maxDistSq = blockHit.m_6662_() == HitResult.Type.MISS ? range * range : eye.m_82557_(blockHit.m_82450_());
        AABB area = player.m_20191_().m_82369_(reach).m_82400_(1.0);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(player, eye, eye.m_82549_(reach), area,
                e -> e instanceof Monster && e.m_6084_(), maxDistSq);

        if (entityHit != null) {
            NetworkHandler.INSTANCE.sendToServer(new HostileMarkPacket(entityHit.m_82443_().m_19879_()));
        } else if (blockHit instanceof BlockHitResult bHit && bHit.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 hit = bHit.m_82450_();
            BlockPos stand = bHit.m_82425_().m_121945_(bHit.m_82434_());
            // The point sent is the centre of stand in x and z at its lower y: a stand of (3, 65,
            // 5) gives (3.5, 65, 5.5).
            double tx = stand.m_123341_() + 0.5, ty = stand.m_123342_(), tz = stand.m_123343_() + 0.5;
            // the server measures both points from the player's position (MarkCommandPacket)
            if (player.m_20275_(tx, ty, tz) > range * range
                    || player.m_20275_(hit.f_82479_, hit.f_82480_, hit.f_82481_) > range * range) return;
            NetworkHandler.INSTANCE.sendToServer(new MarkCommandPacket(tx, ty, tz, hit.f_82479_, hit.f_82480_, hit.f_82481_));
            MarkCursorManager.addMark(hit.f_82479_, hit.f_82480_, hit.f_82481_, mc.f_91073_.m_46467_(), bHit.m_82434_());
        } else if (MarkCursorManager.getHostileEntityId() >= 0) {
            NetworkHandler.INSTANCE.sendToServer(new HostileMarkPacket(-1));
        }
    }
}
