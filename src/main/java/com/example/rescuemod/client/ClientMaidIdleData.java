/*
 * Client-side holder for one maid's idle configuration snapshot and a locally stored GUI
 * transparency. requestOpenGui sends an openGui packet carrying the maid's m_19879_ value to the
 * server; when a reply arrives, receiveConfig caches a fresh Snapshot and opens MaidIdleScreen
 * only if that id still resolves to an EntityMaid in the current level. The screen reads the
 * cached value through getSnapshot. Transparency is read once from a properties file when the
 * class loads, clamped to 0..1, and written back on every change; it never travels over the
 * network.
 */
package com.example.rescuemod.client;

import com.example.rescuemod.network.MaidIdlePacket;
import com.example.rescuemod.network.NetworkHandler;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

/** 客户端：缓存从服务端收到的女仆配置快照，供 MaidIdleScreen 读取显示。 */
@OnlyIn(Dist.CLIENT)
public class ClientMaidIdleData {

    /**
     * The id and name are fixed, while the enabled flag, delay and follow range stay assignable;
     * the three lists are final but their contents can still change.
     */
    public static final class Snapshot {
        public final int    maidId;
        public final String maidName;
        public boolean      enabled;
        public int          idleDelayTicks;
        public double       followLockRange;
        public final List<String> animations = new ArrayList<>();
        public final List<String> fallAnims = new ArrayList<>();
        public final List<String> rescueAnims = new ArrayList<>();

        public Snapshot(int maidId, String maidName,
                        boolean enabled, int delayTicks, double followLockRange,
                        List<String> anims, List<String> fallAnims, List<String> rescueAnims) {
            this.maidId         = maidId;
            this.maidName       = maidName;
            this.enabled        = enabled;
            this.idleDelayTicks = delayTicks;
            this.followLockRange = followLockRange;
            // addAll fills lists owned by this snapshot, so later changes to the caller's lists do
            // not alter it.
            this.animations.addAll(anims);
            this.fallAnims.addAll(fallAnims);
            this.rescueAnims.addAll(rescueAnims);
        }
    }

    /**
     * Null until the first receiveConfig call; each later call replaces it.
     */
    private static Snapshot currentSnapshot = null;

    // ---- GUI 透明度（纯客户端设置，不走网络） ----

    /** GUI 透明度，默认 1.0（不透明）。 */
    private static float guiAlpha = 1.0f;

    /**
     * Resolves to the game directory's config folder, e.g.
     * <gamedir>/config/maidreform-gui.properties.
     */
    private static final Path GUI_CONFIG_PATH =
            FMLPaths.GAMEDIR.get().resolve("config").resolve("maidreform-gui.properties");
    private static final String KEY_ALPHA = "guiAlpha";

    static { loadGuiAlpha(); }

    public static float getGuiAlpha() { return guiAlpha; }

    public static void setGuiAlpha(float a) {
        // Clamps before storing, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0; each call rewrites the
        // file.
        guiAlpha = Math.max(0.0f, Math.min(1.0f, a));
        saveGuiAlpha();
    }

    /**
     * Called once from the static initializer. A missing file, a read error or a non-numeric value
     * leaves the default 1.0 in place with no message.
     */
    private static void loadGuiAlpha() {
        try {
            if (!Files.exists(GUI_CONFIG_PATH)) return;
            Properties props = new Properties();
            try (Reader r = Files.newBufferedReader(GUI_CONFIG_PATH)) {
                props.load(r);
            }
            String val = props.getProperty(KEY_ALPHA);
            if (val != null) guiAlpha = Math.max(0.0f, Math.min(1.0f, Float.parseFloat(val)));
        } catch (IOException | NumberFormatException ignored) {}
    }

    /**
     * Creates the config folder when absent and overwrites the whole file with the single key; on
     * an IOException the new value lives only in memory for this session.
     */
    private static void saveGuiAlpha() {
        try {
            Path parent = GUI_CONFIG_PATH.getParent();
            if (parent != null && !Files.exists(parent)) Files.createDirectories(parent);
            Properties props = new Properties();
            props.setProperty(KEY_ALPHA, String.valueOf(guiAlpha));
            try (Writer w = Files.newBufferedWriter(GUI_CONFIG_PATH)) {
                props.store(w, "MaidReform GUI config");
            }
        } catch (IOException ignored) {}
    }

    /** 服务端回传后调用，缓存快照并打开 GUI。 */
    public static void receiveConfig(int maidId, String maidName,
                                     boolean enabled, int delayTicks, double followLockRange,
                                     List<String> anims, List<String> fallAnims, List<String> rescueAnims) {
        // Cached before the checks below, so the snapshot is kept even when no screen opens.
        currentSnapshot = new Snapshot(maidId, maidName, enabled, delayTicks, followLockRange, anims, fallAnims, rescueAnims);

        // 目标仍是女仆时打开 GUI
        var mc = Minecraft.m_91087_();
        var p = mc.f_91074_;
        var level = mc.f_91073_;
        // Without a player or a loaded level there is nowhere to show the screen, so it returns
        // early.
        if (p == null || level == null) return;
        var target = level.m_6815_(maidId);
        // Guards against the id now pointing at no entity or a different kind of entity.
        if (target instanceof EntityMaid) {
            mc.m_91152_(new MaidIdleScreen(currentSnapshot));
        }
    }

    /** GUI 读取当前快照。 */
    public static Snapshot getSnapshot() {
        // Returns null if no configuration has been received yet.
        return currentSnapshot;
    }

    /** 客户端发起：向服务端请求打开指定女仆的待命配置界面。 */
    public static void requestOpenGui(EntityMaid maid) {
        NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.openGui(maid.m_19879_()));
    }
}
