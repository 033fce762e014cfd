package com.example.rescuemod.client;

import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.keybind.KeyBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * 渲染倒地女仆与救援进度的 HUD 进度条 / Renders HUD progress bars for knocked-down maids
 * and rescue progress.
 */
public class KnockdownBarRenderer implements IGuiOverlay {

    /**
     * Single shared overlay; register() hands this same object to Forge.
     */
    public static final KnockdownBarRenderer INSTANCE = new KnockdownBarRenderer();

    private static final int BAR_WIDTH = 60;
    private static final int BAR_HEIGHT = 5;
    private static final int Y_OFFSET = 10;
    private static final int NAME_GAP = 4;
    private static final int ENTRY_SPACING = 3;

    private static final int COLOR_NAME = 0xFFFFFFFF;
    private static final int COLOR_DEATH = 0xFFFFFFFF;  // 白色基础色（死亡进度）white basecolor for death bars
    private static final int COLOR_RESCUE = 0xFF00CC00;  // 绿色 green
    private static final int COLOR_MAID_RESCUE = 0xFF00CC00;  // 女仆救援绿色 maid rescue green
    private static final int COLOR_COMMAND_RESCUE = 0xFF55AAFF;  // 指挥救援浅蓝色 command rescue light blue
    private static final int COLOR_HINT = 0xFF55FF55;  // 提示文字颜色 hint text color
    private static final int COLOR_BG = 0xFF303030;  // 深灰背景 dark gray background
    private static final int COLOR_BORDER = 0xFF000000;  // 黑色边框 black border

    // ==================== 注册 / Registration ====================

    public static void register(RegisterGuiOverlaysEvent event) {
        // Registered above all other overlays under the id "knockdown_bar".
        event.registerAboveAll("knockdown_bar", INSTANCE);
    }

    // ==================== 渲染 / Rendering ====================

    @Override
    public void render(ForgeGui gui, GuiGraphics gfx, float partialTick,
                       int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        Map<Integer, Integer> timers = ClientRescueState.getMaidTimers();
        boolean hasMaidRescue = ClientRescueState.hasMaidRescue();
        // The hint shows only while a target is set (id not -1) and no player rescue is running.
        // Once rescuing starts, the bar replaces it.
        boolean hasHint = ClientRescueState.getTargetMaidId() != -1
                && !ClientRescueState.isRescuing(); // 瞄准目标但未在救援时显示提示 / show hint when aiming but not rescuing
        boolean hasCommand = ClientRescueState.getCommandRescueProgress() > 0;
        // Nothing to draw means no config reads or font work this frame.
        if (timers.isEmpty() && !hasMaidRescue && !hasHint && !hasCommand) return;

        int style = RescueConfig.BAR_STYLE.get();
        Font font = mc.f_91062_;

        // 提示文字 / hint text
        if (hasHint) {
            renderHintText(gfx, font, screenWidth, screenHeight);
        }

        // 倒地进度条 / knockdown bars
        if (!timers.isEmpty()) {
            renderKnockdownBars(gfx, mc, font, timers, screenWidth, screenHeight, style);
        }

        // 女仆救援进度条 / maid rescue progress bar
        if (hasMaidRescue) {
            renderMaidRescueBar(gfx, font, screenWidth, screenHeight, style);
        }

        // 指挥救援进度条（血条左端上方）/ command rescue progress bar (above left end of health bar)
        if (hasCommand) {
            renderCommandRescueBar(gfx, font, screenWidth, screenHeight, style);
        }
    }

    // ==================== 指挥救援血条渲染 / Command Rescue Health Bar Rendering ====================

    /**
     * 在血条左端上方渲染指挥救援进度条 / Renders command rescue progress bar above the left end of the health bar.
     */
    private void renderCommandRescueBar(GuiGraphics gfx, Font font, int screenWidth, int screenHeight, int style) {
        float progress = ClientRescueState.getCommandRescueRatio();
        int xOffset = RescueConfig.BAR_X_OFFSET.get();
        int yOffset = RescueConfig.BAR_Y_OFFSET.get();
        // 与血条左端对齐，y在血条上方 / aligned with the health bar's left end, y above health bar
        int x = screenWidth / 2 - 91 + xOffset;
        // Sits 30px above where the first knockdown bar would be. With screenHeight 240 and no
        // offset, that is 240-39-10-5-30 = 156.
        int barY = screenHeight - 39 - Y_OFFSET - BAR_HEIGHT - 30 + yOffset;

        // 名称 / name
        String label = "指挥救援";
        int labelWidth = font.m_92895_(label);
        int labelX = x - NAME_GAP - labelWidth;
        // Shifts the label vertically by half the difference between BAR_HEIGHT and the font
        // value, so it lines up with the 5px bar.
        int labelY = barY + (BAR_HEIGHT - font.f_92710_) / 2;
        gfx.m_280056_(font, label, labelX, labelY, COLOR_NAME, true);

        // 进度条 / progress bar
        renderBarByStyle(gfx, x, barY, progress, COLOR_COMMAND_RESCUE, style);
    }

    // ==================== 提示文字渲染 / Hint Text Rendering ====================

    /**
     * 渲染按键提示文字 / Renders the rescue key hint text.
     */
    private void renderHintText(GuiGraphics gfx, Font font, int screenWidth, int screenHeight) {
        String keyName = KeyBindings.RESCUE_KEY.m_90863_().getString();
        String hint = "按住 " + keyName + " 键救援女仆";
        float scale = 0.8F;
        // Width is scaled by the same 0.8 used to draw, so centring matches what is drawn. A 100px
        // string counts as 80, giving x = screenWidth/2 - 40.
        int textWidth = (int) (font.m_92895_(hint) * scale);
        // 水平居中，距屏幕底部60像素 / centered horizontally, 60px above the bottom of the screen
        int screenX = screenWidth / 2 - textWidth / 2;
        int screenY = screenHeight - 60;

        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(screenX, screenY, 0.0F);
        gfx.m_280168_().m_85841_(scale, scale, 1.0F);
        gfx.m_280056_(font, hint, 0, 0, COLOR_HINT, true);
        gfx.m_280168_().m_85849_();
    }

    /**
     * 渲染倒地进度条 / Renders per-maid knockdown progress bars.
     */
    private void renderKnockdownBars(GuiGraphics gfx, Minecraft mc, Font font,
                                      Map<Integer, Integer> timers, int screenWidth, int screenHeight,
                                      int style) {
        int rescueTargetId = ClientRescueState.getTargetMaidId();
        boolean isRescuing = ClientRescueState.isRescuing();
        int maxTimer = RescueConfig.MAID_KNOCKDOWN_DURATION.get();
        int rescueMaxTicks = ClientRescueState.getRescueMaxTicks();
        int rescueProgress = ClientRescueState.getRescueProgress();
        int xOffset = RescueConfig.BAR_X_OFFSET.get();
        int yOffset = RescueConfig.BAR_Y_OFFSET.get();

        int entryHeight = BAR_HEIGHT + ENTRY_SPACING;
        int x = screenWidth / 2 - 91 + xOffset;
        int index = 0;

        for (Map.Entry<Integer, Integer> entry : timers.entrySet()) {
            int maidId = entry.getKey();
            int timer = entry.getValue();

            Entity entity = mc.f_91073_.m_6815_(maidId);
            // Ids whose entity is missing or is not an EntityMaid are skipped. They do not take a
            // row, because index only advances after drawing.
            if (!(entity instanceof EntityMaid maid)) continue;

            boolean isRescueTarget = maidId == rescueTargetId && isRescuing;
            boolean isMaidRescueTarget = ClientRescueState.isBeingRescuedByMaid(maidId);

            float progress;
            int fillColor;

            if (isRescueTarget) {
                // 玩家救援中 → 绿色进度条 / Player rescuing → green progress bar
                progress = rescueMaxTicks > 0 ? (float) rescueProgress / rescueMaxTicks : 0f;
                fillColor = COLOR_RESCUE;
            } else if (isMaidRescueTarget) {
                // 正在被女仆救援 → 绿色进度条 / Being rescued by maid → green progress bar
                progress = ClientRescueState.getMaidRescueMaidRatio(maidId);
                fillColor = COLOR_MAID_RESCUE;
            } else {
                // Countdowns at or below zero, or a non-positive configured duration, draw
                // nothing. This also keeps the division below off zero.
                if (timer <= 0 || maxTimer <= 0) continue;
                progress = (float) timer / maxTimer;
                // 倒地倒计时用白色 / white for the knockdown countdown
                fillColor = COLOR_DEATH;
            }

            // Clamped to [0,1] so fillWidth stays within 0..60.
            progress = Math.max(0f, Math.min(1f, progress));
            // Rows stack upward 8px apart (5 bar + 3 spacing). With screenHeight 240, rows 0 and 1
            // land at y 186 and 178.
            int barY = screenHeight - 39 - Y_OFFSET - BAR_HEIGHT - index * entryHeight + yOffset;

            // 名称 / name
            String name = maid.m_7755_().getString();
            int nameWidth = font.m_92895_(name);
            int nameX = x - NAME_GAP - nameWidth;
            int nameY = barY + (BAR_HEIGHT - font.f_92710_) / 2;
            gfx.m_280056_(font, name, nameX, nameY, COLOR_NAME, true);

            // 进度条 / progress bar
            renderBarByStyle(gfx, x, barY, progress, fillColor, style);

            index++;
        }
    }

    // ==================== 女仆救援进度条渲染 / Maid Rescue Progress Bar Rendering ====================

    /**
     * 渲染女仆救援进度条 / Renders maid rescue progress bar above the right side of the hotbar.
     */
    private void renderMaidRescueBar(GuiGraphics gfx, Font font, int screenWidth, int screenHeight,
                                      int style) {
        float progress = ClientRescueState.getMaidRescueProgressRatio();
        int xOffset = RescueConfig.MAID_RESCUE_BAR_X_OFFSET.get();
        int yOffset = RescueConfig.MAID_RESCUE_BAR_Y_OFFSET.get();
        // 右对齐于快捷栏右端 / right-aligned to the hotbar's right end
        int x = screenWidth / 2 + 91 - BAR_WIDTH + xOffset;
        int barY = screenHeight - 39 - Y_OFFSET - BAR_HEIGHT + yOffset;

        // 标签在进度条左侧 / label left of the bar
        String label = "救援中";
        int labelWidth = font.m_92895_(label);
        int labelX = x - NAME_GAP - labelWidth;
        int labelY = barY + (BAR_HEIGHT - font.f_92710_) / 2;
        gfx.m_280056_(font, label, labelX, labelY, COLOR_NAME, true);
        renderBarByStyle(gfx, x, barY, progress, COLOR_MAID_RESCUE, style);
    }

    private void renderBarByStyle(GuiGraphics gfx, int x, int barY, float progress,
                                   int fillColor, int style) {
        // Rounded to whole pixels: progress 0.5 fills 30px, while 0.004 rounds to 0 and shows no
        // fill.
        int fillWidth = Math.round(BAR_WIDTH * progress);

        switch (style) {
            // Unknown style values fall back to Classic, so any config number is drawable.
            case 1 -> renderRoundedGradient(gfx, x, barY, fillWidth, fillColor);
            case 2 -> renderSegmented(gfx, x, barY, progress, fillColor);
            case 3 -> renderNeonGlow(gfx, x, barY, fillWidth, fillColor);
            case 4 -> renderDoubleBorder(gfx, x, barY, fillWidth, fillColor);
            case 5 -> renderMcVanilla(gfx, x, barY, fillWidth, fillColor);
            default -> renderClassic(gfx, x, barY, fillWidth, fillColor);
        }
    }

    // ──── 0: 经典 / Classic ────
    private void renderClassic(GuiGraphics gfx, int x, int barY, int fillWidth, int fillColor) {
        gfx.m_280509_(x - 1, barY - 1, x + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, COLOR_BORDER);
        gfx.m_280509_(x, barY, x + BAR_WIDTH, barY + BAR_HEIGHT, COLOR_BG);
        if (fillWidth > 0) {
            gfx.m_280509_(x, barY, x + fillWidth, barY + BAR_HEIGHT, fillColor);
        }
    }

    // ──── 1: 圆角渐变 / Rounded + Gradient ────
    private void renderRoundedGradient(GuiGraphics gfx, int x, int barY, int fillWidth, int fillColor) {
        gfx.m_280509_(x - 1, barY - 1, x + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, COLOR_BORDER);
        gfx.m_280509_(x, barY, x + BAR_WIDTH, barY + BAR_HEIGHT, COLOR_BG);

        // The three-band gradient needs more than 2px. Narrower fills get one plain band.
        if (fillWidth > 2) {
            int brightColor = brighten(fillColor, 0.3f);
            int darkColor = darken(fillColor, 0.3f);

            // 主填充 / Main fill
            int segEnd1 = Math.min(fillWidth, BAR_WIDTH / 3);
            // Band edges sit at 20px and 40px. A 30px fill shows bright 1..20 and base 20..30, and
            // the dark band appears only past 40.
            int segEnd2 = Math.min(fillWidth, BAR_WIDTH * 2 / 3);

            // Bands are inset 1px top and bottom, leaving a strip of the background above and
            // below them.
            gfx.m_280509_(x + 1, barY + 1, x + segEnd1, barY + BAR_HEIGHT - 1, brightColor);
            gfx.m_280509_(x + segEnd1, barY + 1, x + segEnd2, barY + BAR_HEIGHT - 1, fillColor);
            gfx.m_280509_(x + segEnd2, barY + 1, x + fillWidth - 1, barY + BAR_HEIGHT - 1, darkColor);
        } else if (fillWidth > 0) {
            gfx.m_280509_(x + 1, barY + 1, x + fillWidth, barY + BAR_HEIGHT - 1, fillColor);
        }

        // 底部阴影线 / Bottom shadow line
        gfx.m_280509_(x, barY + BAR_HEIGHT, x + BAR_WIDTH, barY + BAR_HEIGHT + 1, 0x66000000);
    }

    // ──── 2: 分段进度条 / Segmented ────
    private void renderSegmented(GuiGraphics gfx, int x, int barY, float progress, int fillColor) {
        int segments = 10;
        // (60-10+1)/10 = 5px per segment with 1px gaps, so ten segments cover 59px.
        int segWidth = (BAR_WIDTH - segments + 1) / segments;
        int segGap = 1;

        // 背景槽 / background track
        gfx.m_280509_(x - 1, barY - 1, x + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, COLOR_BORDER);

        // Whole segments only: progress 0.45 rounds 4.5 up to 5 lit segments.
        int filledSegments = Math.round(segments * progress);
        for (int i = 0; i < segments; i++) {
            int segX = x + i * (segWidth + segGap);
            if (i < filledSegments) {
                gfx.m_280509_(segX, barY, segX + segWidth, barY + BAR_HEIGHT, fillColor);
            } else {
                gfx.m_280509_(segX, barY, segX + segWidth, barY + BAR_HEIGHT, COLOR_BG);
            }
        }
    }

    // ──── 3: 霓虹发光 / Neon Glow ────
    private void renderNeonGlow(GuiGraphics gfx, int x, int barY, int fillWidth, int fillColor) {
        // 半透明发光外框 / Semi-transparent glow outer frame
        int glowColor = (fillColor & 0x00FFFFFF) | 0x66000000;
        // Keeps the fill colour's RGB and forces alpha to 0x66, so the frame is translucent.
        gfx.m_280509_(x - 2, barY - 2, x + BAR_WIDTH + 2, barY + BAR_HEIGHT + 2, glowColor);
        gfx.m_280509_(x - 1, barY - 1, x + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, COLOR_BORDER);
        gfx.m_280509_(x, barY, x + BAR_WIDTH, barY + BAR_HEIGHT, 0xAA202020); // dark semi-transparent bg

        if (fillWidth > 0) {
            // 填充条（发光色） / Fill bar (glow color)
            gfx.m_280509_(x, barY, x + fillWidth, barY + BAR_HEIGHT, fillColor);
        }
    }

    // ──── 4: 发光双层 / Double Border ────
    private void renderDoubleBorder(GuiGraphics gfx, int x, int barY, int fillWidth, int fillColor) {
        // 外框（黑色）/ Outer frame (black)
        gfx.m_280509_(x - 2, barY - 2, x + BAR_WIDTH + 2, barY + BAR_HEIGHT + 2, COLOR_BORDER);
        gfx.m_280509_(x - 1, barY - 1, x + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, COLOR_BORDER);

        // 内框（填充色暗调） / Inner frame (dark variant of fill color)
        int innerBorder = darken(fillColor, 0.5f);
        gfx.m_280509_(x - 1, barY - 1, x + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, innerBorder);
        gfx.m_280509_(x, barY, x + BAR_WIDTH, barY + BAR_HEIGHT, COLOR_BG);

        if (fillWidth > 0) {
            gfx.m_280509_(x, barY, x + fillWidth, barY + BAR_HEIGHT, fillColor);
        }
    }

    // ──── 5: MC 原版风格 / MC Vanilla ────
    private void renderMcVanilla(GuiGraphics gfx, int x, int barY, int fillWidth, int fillColor) {
        // 原版风格：黑色描边 + 深灰背景
        // 救援用绿色，其余用红色
        int vanillaColor = fillColor == COLOR_RESCUE || fillColor == COLOR_COMMAND_RESCUE ? 0xFF55FF55 : 0xFFFF5555;
        int vanillaDark = darken(vanillaColor, 0.4f);

        // 描边 / Border
        gfx.m_280509_(x - 1, barY - 1, x + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, COLOR_BORDER);

        // 背景 / Background
        gfx.m_280509_(x, barY, x + BAR_WIDTH, barY + BAR_HEIGHT, 0xFF202020);

        if (fillWidth > 0) {
            gfx.m_280509_(x, barY, x + fillWidth, barY + BAR_HEIGHT, vanillaColor);
            // 暗色条纹 / Dark stripes
            for (int px = x + 2; px < x + fillWidth; px += 3) {
                gfx.m_280509_(px, barY + 1, px + 1, barY + BAR_HEIGHT - 1, vanillaDark);
            }
        }
    }

    // ==================== 颜色辅助方法 / Color Helper Methods ====================

    private static int brighten(int argb, float factor) {
        // Alpha is kept unchanged. Each channel moves factor of the way toward 255: 0xFF00CC00 at
        // 0.3 becomes 0xFF4CDB4C.
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        r = Math.min(255, (int) (r + (255 - r) * factor));
        g = Math.min(255, (int) (g + (255 - g) * factor));
        b = Math.min(255, (int) (b + (255 - b) * factor));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Alpha is kept. Each channel is scaled by (1 - factor) and truncated: 0xFF00CC00 at 0.3
     * becomes 0xFF008E00.
     */
    private static int darken(int argb, float factor) {
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        r = Math.max(0, (int) (r * (1f - factor)));
        g = Math.max(0, (int) (g * (1f - factor)));
        b = Math.max(0, (int) (b * (1f - factor)));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
