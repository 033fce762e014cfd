// Stand-in for Minecraft 1.20.1: the client of a one-JVM single-player game. It holds only what
// maidreform calls, plus three plain members for the host's part: start a world, tick, draw a frame.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    /** The GUI-scaled window size. */
    public static final int WIDTH = 854, HEIGHT = 480;
    private static final double BLOCK_REACH = 4.5, ENTITY_REACH = 3.0, CREATIVE_REACH = 6.0;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font f_91062_ = new Font();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public HitResult f_91077_;
    public Screen f_91080_;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private MinecraftServer server;

    public static Minecraft m_91087_() { return INSTANCE; }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public ItemRenderer m_91291_() { return itemRenderer; }

    /** setScreen: null closes the open screen; a new one is initialised with the window's size. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, WIDTH, HEIGHT);
    }

    /**
     * Starts single-player: an integrated server with its level, the local player standing at the
     * origin, and the client's view of that level.
     */
    public MinecraftServer startSinglePlayer(String playerName) {
        server = new MinecraftServer();
        f_91074_ = new LocalPlayer(server, server.m_129783_(), playerName);
        server.m_129783_().m_7967_(f_91074_);
        f_91073_ = new ClientLevel(server.m_129783_());
        f_91077_ = null;
        return server;
    }

    /** One game tick: the client's tick (what the crosshair is on, ClientTickEvent), then the server's. */
    public void tick() {
        f_91077_ = pick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        server.tick();
    }

    /** What the crosshair is on: an entity within 3 blocks (6 in creative), else the floor within 4.5 (5). */
    private HitResult pick() {
        boolean creative = f_91074_.m_7500_();
        double blockReach = creative ? 5.0 : BLOCK_REACH, reach = creative ? CREATIVE_REACH : BLOCK_REACH;
        double entityReach = creative ? CREATIVE_REACH : ENTITY_REACH;
        Vec3 eye = f_91074_.m_146892_();
        Vec3 look = f_91074_.m_20154_();
        HitResult block = f_91074_.m_19907_(blockReach, 1.0F, false);
        double blockDistSq = block.m_6662_() == HitResult.Type.MISS ? reach * reach : eye.m_82557_(block.m_82450_());
        AABB area = f_91074_.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1.0);
        EntityHitResult entity = ProjectileUtil.m_37287_(f_91074_, eye, eye.m_82549_(look.m_82490_(reach)), area,
                e -> e.m_6087_(), blockDistSq);
        if (entity != null && eye.m_82557_(entity.m_82450_()) < entityReach * entityReach) return entity;
        return block;
    }

    /** One frame: the level's last stage (RenderLevelStageEvent), the HUD overlays, the open screen. */
    public BufferedImage renderFrame(int mouseX, int mouseY) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        itemRenderer.beginFrame();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                new PoseStack(), new Camera(f_91074_)));
        GuiGraphics graphics = new GuiGraphics(image);
        graphics.m_280509_(0, 0, WIDTH, HEIGHT, 0xFF3A5A40); // the level itself is not drawn: a plain backdrop
        ForgeGui gui = new ForgeGui();
        for (Map.Entry<ResourceLocation, IGuiOverlay> overlay : GuiOverlayManager.getOverlays().entrySet()) {
            overlay.getValue().render(gui, graphics, 0.0F, WIDTH, HEIGHT);
        }
        if (f_91080_ != null) f_91080_.m_88315_(graphics, mouseX, mouseY, 0.0F);
        return image;
    }
}
