/*
 * Runs one scripted rescue from start to finish. It loads the mod, starts a single-player world,
 * creates a maid named Sakuya, deals her 50 damage and reads her knockdown timer from
 * ClientRescueState. Each mc.tick() first picks what the crosshair is on, then posts
 * ClientTickEvent, where PlayerInputHandler reads the rescue key, and only then ticks the server.
 * The key is held for at most 200 ticks, ending early once the maid's isKnockDown flag clears, and
 * is released before the closing summary.
 */
package com.example.host;

import com.example.rescuemod.RescueEachOther;
import com.example.rescuemod.client.ClientRescueState;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.javafmlmod.FMLModLoader;

/**
 * Does the host's part: boots maidreform through the stand-in's mod loader, starts single-player
 * with the local player and one maid that the player owns, and plays one scene as a player would.
 * The maid takes a lethal hit; the player aims at her and holds G until she stands.
 */
public class HostExample {

    public static void main(String[] args) throws IOException {
        FMLModLoader.load(RescueEachOther.class);
        Minecraft mc = Minecraft.m_91087_();
        MinecraftServer server = mc.startSinglePlayer("Dev");
        LocalPlayer player = mc.f_91074_;

        EntityMaid maid = new EntityMaid(server.m_129783_());
        maid.setCustomName("Sakuya");
        maid.m_21816_(player.m_20148_());
        maid.m_6034_(0.0, 0.0, 2.0);
        server.m_129783_().m_7967_(maid);
        mc.tick();
        System.out.println("[world] " + player.m_7755_().getString() + " at " + player.m_20182_()
                + ", her maid " + maid.m_7755_().getString() + " at " + maid.m_20182_() + " health " + maid.m_21223_());

        maid.m_6469_(maid.m_269291_().m_269264_(), 50.0F);
        mc.tick();
        System.out.println("[hit] the maid takes 50 damage: " + maidState(maid));
        System.out.println("[hud] knockdown bar for " + maid.m_7755_().getString() + ": "
                + ClientRescueState.getMaidTimer(maid.m_19879_()) + " ticks left");

        player.aimAt(maid.m_20185_(), maid.m_20186_() + 0.1, maid.m_20189_());
        // The tick picks the crosshair target before posting ClientTickEvent, so
        // PlayerInputHandler sees the new aim in this same tick and sets the target maid id that
        // the next line compares.
        mc.tick();
        System.out.println("[aim] hint shown: " + (ClientRescueState.getTargetMaidId() == maid.m_19879_())
                + " (\"按住 " + KeyBindings.RESCUE_KEY.m_90863_().getString() + " 键救援女仆\")");

        // While the key is down and the maid is aimed at, each tick adds one to the rescue
        // progress until it reaches PLAYER_RESCUE_TICKS plus the maid's knockdown count times
        // PENALTY_EXTRA_TICKS; with 100 and no earlier knockdown that is 100 ticks, well under the
        // 200-tick cap.
        KeyBindings.RESCUE_KEY.m_7249_(true);
        Path frame = null;
        for (int tick = 1; tick <= 200 && maid.getPersistentData().m_128471_("isKnockDown"); tick++) {
            mc.tick();
            if (tick % 20 == 0 && ClientRescueState.isRescuing()) {
                System.out.printf("[rescue] holding G, %d/%d ticks%n",
                        ClientRescueState.getRescueProgress(), ClientRescueState.getRescueMaxTicks());
            }
            // If the maid stands before tick 40, no frame is saved and the last line prints null.
            if (tick == 40) frame = saveFrame(mc.renderFrame(0, 0));
        }
        // One more tick lets PlayerInputHandler see the release; the rescue already set pressUsed,
        // so the release is not taken as a tap that would send a mark.
        KeyBindings.RESCUE_KEY.m_7249_(false);
        mc.tick();

        System.out.println("[player] chat: " + player.shownMessages(false));
        System.out.println("[done] " + maidState(maid) + " (revive_health = " + RescueConfig.MAID_REVIVE_HEALTH.get() + ")");
        System.out.println("[hud] frame with the rescue bar saved to " + frame);
    }

    private static String maidState(EntityMaid maid) {
        return String.format("health=%.2f knockedDown=%s pose=%s invulnerable=%s favorability=%d",
                maid.m_21223_(), maid.getPersistentData().m_128471_("isKnockDown"), maid.m_20089_(),
                maid.m_20147_(), maid.getFavorabilityManager().getFavorability());
    }

    /**
     * Writes under target in the working directory, creating that folder if needed; a file left by
     * an earlier run is replaced.
     */
    private static Path saveFrame(BufferedImage image) throws IOException {
        Path out = Path.of("target", "example-hud.png").toAbsolutePath();
        Files.createDirectories(out.getParent());
        ImageIO.write(image, "png", out.toFile());
        return out;
    }
}
