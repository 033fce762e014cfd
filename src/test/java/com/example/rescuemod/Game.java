package com.example.rescuemod;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.awt.image.BufferedImage;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.javafmlmod.FMLModLoader;

import com.example.rescuemod.config.RescueConfig;

/** Plays the host's part in a test: the mod booted once per JVM, then a fresh single-player world. */
public final class Game {
    /**
     * Static, so FMLModLoader.load runs once per JVM however many tests call start().
     */
    private static boolean booted;

    public final Minecraft mc = Minecraft.m_91087_();
    public final MinecraftServer server;
    public final ServerLevel level;
    public final LocalPlayer player;

    private Game() {
        server = mc.startSinglePlayer("Dev");
        level = server.m_129783_();
        player = mc.f_91074_;
    }

    /** Boots the mod (once), puts the config back to its defaults, lets no key be down, opens a new world. */
    public static Game start() {
        if (!booted) {
            FMLModLoader.load(RescueEachOther.class);
            booted = true;
        }
        // Tests change config values, so every SPEC value goes back to its default to stop one
        // test's settings leaking into the next.
        for (ForgeConfigSpec.ConfigValue<?> v : RescueConfig.SPEC.getValues().values()) reset(v);
        // A key left down by hold() in an earlier test would otherwise still act in the new world.
        for (KeyMapping k : KeyMapping.registered()) k.m_7249_(false);
        return new Game();
    }

    /**
     * The type parameter captures T so set(getDefault()) type-checks. A ConfigValue<?> could not
     * take its own default back.
     */
    private static <T> void reset(ForgeConfigSpec.ConfigValue<T> v) { v.set(v.getDefault()); }

    /** A maid the player owns, standing at (x, 0, z). */
    public EntityMaid maid(String name, double x, double z) {
        EntityMaid maid = new EntityMaid(level);
        maid.setCustomName(name);
        maid.m_21816_(player.m_20148_());
        maid.m_6034_(x, 0, z);
        level.m_7967_(maid);
        return maid;
    }

    public Monster monster(double x, double z) {
        Monster monster = new Monster(level);
        monster.m_6034_(x, 0, z);
        level.m_7967_(monster);
        return monster;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) mc.tick();
    }

    /** A hit that would kill. */
    public boolean lethalHit(LivingEntity target) {
        // Returns whatever the damage call returns, so callers can tell whether the hit landed.
        return target.m_6469_(target.m_269291_().m_269264_(), 100.0F);
    }

    /** Turns the player's look onto the entity's middle. */
    public void aimAt(Entity e) {
        // Half the entity's height above its feet, so the look ray meets the body.
        player.aimAt(e.m_20185_(), e.m_20186_() + e.m_20206_() / 2, e.m_20189_());
    }

    /** Holds the key down for some ticks (and leaves it down). */
    public void hold(KeyMapping key, int ticks) {
        // The key stays down. Callers must call release() or start a new Game.
        key.m_7249_(true);
        tick(ticks);
    }

    public void release(KeyMapping key) {
        key.m_7249_(false);
        tick(1);
    }

    public void tap(KeyMapping key) {
        hold(key, 1);
        release(key);
    }

    public BufferedImage frame() { return mc.renderFrame(0, 0); }

    /**
     * An absent key reads as false, so an entity never knocked down counts as standing.
     */
    public boolean knocked(EntityMaid maid) { return maid.getPersistentData().m_128471_("isKnockDown"); }

    public boolean playerDown() { return player.getPersistentData().m_128471_("isPlayerKnockDown"); }
}
