package com.example.rescuemod.client;

import com.example.rescuemod.network.MaidIdlePacket;
import com.example.rescuemod.network.NetworkHandler;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.glfw.GLFW;

/**
 * 女仆闲暇动画配置界面。纯代码绘制，带可滚动的动画列表。
 */
@OnlyIn(Dist.CLIENT)
public class MaidIdleScreen extends Screen {

    /**
     * Every handler edits this snapshot in place and also sends the matching packet, so the local
     * lists and values always reflect what was last sent.
     */
    private final ClientMaidIdleData.Snapshot data;

    // ── 面板尺寸 ──
    private static final int PANEL_W = 360;
    private static final int PANEL_H = 460;
    private static final int LEFT_MARGIN = 8;
    private static final int TITLE_BAR_H = 34;
    private static final int BOTTOM_BAR_H = 34;
    /** 底部"全局配置"区域的固定高度（Y 区间） */
    private static final int GLOBAL_SECTION_H = 116;
    /** 单条动画行高度 */
    private static final int ROW_H = 24;

    // ── 布局偏移 ──
    private static final int COL_X = 8;
    private static final int INPUT_W = 140;
    private static final int ADD_BTN_W = 44;        // 添加按钮宽度
    private static final int TEST_BTN_W = 44;       // 测试按钮宽度
    private static final int DEL_BTN_W = 26;
    private static final int BTN_H = 18;

    // ── 列表操作按钮的水平位置 ──
    // 每行: "名称" ...... [测试] [×]
    private static final int TEST_BTN_X = 218;      // 测试按钮起始 X
    private static final int DEL_BTN_X = 268;       // 删除按钮起始 X

    private static final float TITLE_SCALE = 1.4f;

    // ── 颜色 ──
    private static final int COLOR_BG = 0xFF000000;
    private static final int COLOR_ROW_HOVER = 0xFF252525;
    private static final int COLOR_SEPARATOR = 0xFF444444;
    private static final int COLOR_TITLE = 0xFFFFFFFF;
    private static final int COLOR_TEXT = 0xFFDDDDDD;
    private static final int COLOR_TEXT_DIM = 0xFF888888;
    private static final int COLOR_BTN_BG = 0xFF2C3E50;
    private static final int COLOR_BTN_BG_HOVER = 0xFF3A5068;
    private static final int COLOR_BTN_BORDER = 0xFF4A5A6E;
    private static final int COLOR_BTN_DANGER_BG = 0xFF5A2828;
    private static final int COLOR_BTN_DANGER_HOVER = 0xFF7A3030;
    private static final int COLOR_BTN_DANGER_BORDER = 0xFF8A3838;
    private static final int COLOR_INPUT_BG = 0xFF0A0A0A;
    private static final int COLOR_INPUT_BORDER = 0xFF555555;

    // ── 列表滚动 ──
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private boolean scrollDragging = false;

    // ── 布局区域（在 m_7856_ 中计算） ──
    private int guiLeft;
    private int guiTop;
    private int poolsAreaTop;      // 动画池显示区域顶
    private int poolsAreaBottom;   // 动画池显示区域底
    private int globalSectionTop;
    private int globalSectionBottom;
    private int visiblePoolsH;

    /**
     * Null until relayout() first runs; renderPools(), syncWidgetPositions() and the click handler
     * all read it, so relayout() must come first in each path.
     */
    private Layout curLayout;

    private final EditBox[] addBoxes = new EditBox[3];
    private final Button[] addButtons = new Button[3];
    private Button toggleBtn;
    private SimpleSlider delaySlider;
    private SimpleSlider rangeSlider;
    private Button doneBtn;
    private Button alphaBtn;

    // ── 内部类：简单滑块 ──
    private static class SimpleSlider extends AbstractSliderButton {
        private final Consumer<Double> onChange;
        public SimpleSlider(int x, int y, int w, int h, Component msg, double v, Consumer<Double> onChange) {
            super(x, y, w, h, msg, v);
            this.onChange = onChange;
        }
        @Override protected void m_5697_() { onChange.accept(this.f_93577_); }
        @Override protected void m_5695_() {}
    }

    // ── 布局记录 ──
    private static class Layout {
        /** 第 p 个动画池（0=闲暇/1=倒地/2=救援）的标题 Y 起始（相对 poolsAreaTop 的偏移） */
        int[] poolStart = new int[3];
        /** 动画池区域总内容高度 */
        int contentHeight;
    }

    /**
     * The snapshot is kept by reference, not copied.
     */
    protected MaidIdleScreen(ClientMaidIdleData.Snapshot data) {
        super(Component.m_237113_("女仆闲暇动画配置"));
        this.data = data;
    }

    @Override
    protected void m_7856_() {
        this.guiLeft = LEFT_MARGIN;
        // Goes negative when f_96544_ is below PANEL_H (460), so the panel then starts above the
        // top edge.
        this.guiTop = (this.f_96544_ - PANEL_H) / 2;
        this.poolsAreaTop = this.guiTop + TITLE_BAR_H;
        // Vertical bands from the top: title bar 34, pool area, global section 116, bottom bar 34.
        // With PANEL_H 460 the pool area is always 276 tall.
        this.globalSectionTop = this.guiTop + PANEL_H - GLOBAL_SECTION_H - BOTTOM_BAR_H;
        this.poolsAreaBottom = this.globalSectionTop;
        this.globalSectionBottom = this.guiTop + PANEL_H - BOTTOM_BAR_H;
        this.visiblePoolsH = this.poolsAreaBottom - this.poolsAreaTop;

        // ── 每个动画池一个输入框 + 添加按钮 ──
        for (int p = 0; p < 3; p++) {
            final int pool = p;
            // Created at poolsAreaTop only as a placeholder. syncWidgetPositions() moves the box
            // every frame to follow scrolling.
            EditBox box = new EditBox(this.f_96547_, guiLeft + COL_X, poolsAreaTop, INPUT_W, 18, Component.m_237113_(poolHint(p)));
            box.m_94199_(64);
            this.m_142416_(box);
            addBoxes[p] = box;

            Button addBtn = Button.m_253074_(Component.m_237113_("添加"), b -> addAnimation(pool))
                    .m_252987_(guiLeft + COL_X + INPUT_W + 8, poolsAreaTop, ADD_BTN_W, 18)
                    .m_253136_();
            this.m_142416_(addBtn);
            addButtons[p] = addBtn;
        }

        // ── 底部全局配置 ──
        int gx = guiLeft + COL_X;
        int gw = 300;
        toggleBtn = Button.m_253074_(Component.m_237113_(statusText()), b -> toggleEnabled())
                .m_252987_(gx, globalSectionTop + 24, gw, 20)
                .m_253136_();
        this.m_142416_(toggleBtn);

        // Maps the 20..400 tick range onto 0..1, e.g. 210 ticks → (210-20)/380 = 0.5. Clamping
        // covers stored values outside that range.
        double delayValue = (data.idleDelayTicks - 20) / 380.0;
        delaySlider = new SimpleSlider(gx, globalSectionTop + 52, gw, 20,
                Component.m_237113_(delayText()), clamp01(delayValue), v -> {
            // Inverse of the mapping above: 0.5 → 20 + 190 = 210 ticks (10.5 s). The min/max keeps
            // the result within 20..400.
            int ticks = 20 + (int) Math.round(v * 380);
            ticks = Math.max(20, Math.min(400, ticks));
            data.idleDelayTicks = ticks;
            // delaySlider is already assigned when this runs, because the callback only fires on a
            // value change after construction.
            delaySlider.m_93666_(Component.m_237113_(delayText()));
            NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.setDelay(data.maidId, ticks));
        });
        this.m_142416_(delaySlider);

        // Range 5..100 blocks onto 0..1, e.g. 52.5 → 0.5.
        double rangeValue = (data.followLockRange - 5.0) / 95.0;
        rangeSlider = new SimpleSlider(gx, globalSectionTop + 80, gw, 20,
                Component.m_237113_(rangeText()), clamp01(rangeValue), v -> {
            double r = 5 + v * 95;
            r = Math.max(5, Math.min(100, r));
            data.followLockRange = r;
            rangeSlider.m_93666_(Component.m_237113_(rangeText()));
            NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.setRange(data.maidId, r));
        });
        this.m_142416_(rangeSlider);

        doneBtn = Button.m_253074_(Component.m_237113_("完成"), b -> closeScreen())
                .m_252987_(guiLeft + PANEL_W - 90, guiTop + PANEL_H - 30, 80, 22)
                .m_253136_();
        this.m_142416_(doneBtn);

        // 右上角：背景透明度循环按钮（100% → 70% → 40% → 10% → ...）
        alphaBtn = Button.m_253074_(Component.m_237113_(alphaText()), b -> cycleAlpha())
                .m_252987_(guiLeft + PANEL_W - 130, guiTop + 8, 120, 18)
                .m_253136_();
        this.m_142416_(alphaBtn);
    }

    /** 透明度选项列表（1.0 → 0.7 → 0.4 → 0.1 → 循环） */
    private static final float[] ALPHA_STEPS = {1.0f, 0.7f, 0.4f, 0.1f};

    /** 按钮显示文本，如 "背景透明度 70%" */
    private String alphaText() {
        int pct = Math.round(ClientMaidIdleData.getGuiAlpha() * 100);
        return "背景透明度 " + pct + "%";
    }

    /** 点击后切换到下一档透明度 */
    private void cycleAlpha() {
        float current = ClientMaidIdleData.getGuiAlpha();
        // 找到与当前值匹配的档位（找不到则视为第一档），循环到下一档
        int idx = 0;
        for (int i = 0; i < ALPHA_STEPS.length; i++) {
            // Floats are compared with a tolerance, since the stored alpha may not equal the
            // literal exactly.
            if (Math.abs(current - ALPHA_STEPS[i]) < 0.001f) { idx = i; break; }
        }
        // Wraps around: 0.1 → 1.0. An unmatched value uses index 0 and so moves to 0.7.
        float next = ALPHA_STEPS[(idx + 1) % ALPHA_STEPS.length];
        ClientMaidIdleData.setGuiAlpha(next);
        alphaBtn.m_93666_(Component.m_237113_(alphaText()));
    }

    // ════════════════════════════════════════════════
    // 布局
    // ════════════════════════════════════════════════

    /** 重新计算动画池布局 + 最大滚动量 */
    private void relayout() {
        Layout layout = new Layout();
        int y = 4;
        for (int p = 0; p < 3; p++) {
            layout.poolStart[p] = y;
            // An empty pool still reserves one row for the placeholder text.
            int listH = Math.max(1, poolList(p).size()) * ROW_H;
            // Example: a pool with 3 entries takes 18 + 20 + 72 + 10 = 120.
            y = layout.poolStart[p] + 18 + 20 + listH + 10; // 标题18 + 输入20 + 列表 + 间距
        }
        // Three empty pools give 4 + 3 × 72 + 4 = 224, which is under the 276 visible height, so
        // maxScroll is 0 and no scrollbar shows.
        layout.contentHeight = y + 4;

        curLayout = layout;
        // Re-clamped on every call, so removing entries pulls an out-of-range offset back.
        maxScroll = Math.max(0, layout.contentHeight - visiblePoolsH);
        if (this.scrollOffset > maxScroll) this.scrollOffset = maxScroll;
        if (this.scrollOffset < 0) this.scrollOffset = 0;
    }

    /** 根据 layout + scrollOffset 同步动画池控件位置 */
    private void syncWidgetPositions() {
        Layout layout = curLayout;
        for (int p = 0; p < 3; p++) {
            // 输入框
            int inAbs = poolsAreaTop + layout.poolStart[p] + 18 - scrollOffset;
            // inView() accepts partial overlap, so a box half under the title bar stays active. A
            // box fully outside is moved to y = -2000 so it can neither be drawn nor clicked
            // inside the panel.
            if (!inView(inAbs, 20)) {
                addBoxes[p].m_253211_(-2000);
                addButtons[p].m_253211_(-2000);
                continue;
            }
            addBoxes[p].m_252865_(guiLeft + COL_X);
            addBoxes[p].m_253211_(inAbs);

            addButtons[p].m_252865_(guiLeft + COL_X + INPUT_W + 8);
            addButtons[p].m_253211_(inAbs);
        }
    }

    private boolean inView(int absY, int h) {
        // True for any overlap with the pool area, not only full containment.
        return absY + h > poolsAreaTop && absY < poolsAreaBottom;
    }

    private static double clamp01(double v) {
        return Math.max(0, Math.min(1, v));
    }

    private int clampScroll(int v) {
        return Math.max(0, Math.min(maxScroll, v));
    }

    // ── 工具方法 ──

    private int withAlpha(int rgb) {
        float alpha = ClientMaidIdleData.getGuiAlpha();
        // Replaces the alpha byte of rgb with the GUI alpha and ignores the alpha in the
        // constants, e.g. 0.7 → (int) 178.5 = 178.
        return ((int) (alpha * 255)) << 24 | (rgb & 0x00FFFFFF);
    }

    private List<String> poolList(int pool) {
        return switch (pool) {
            case 0 -> data.animations;
            case 1 -> data.fallAnims;
            default -> data.rescueAnims;
        };
    }

    // ════════════════════════════════════════════════
    // 操作
    // ════════════════════════════════════════════════

    private void addAnimation(int pool) {
        String text = addBoxes[pool].m_94155_();
        // A blank entry leaves the box text untouched. A duplicate (after trimming) only clears
        // the box and sends nothing.
        if (text == null || text.isBlank()) return;
        String trimmed = text.trim();
        List<String> list = poolList(pool);
        if (list.contains(trimmed)) {
            addBoxes[pool].m_94144_("");
            return;
        }
        list.add(trimmed);
        // Any pool index other than 0 or 1 is treated as the rescue pool, matching poolList().
        switch (pool) {
            case 0 -> NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.addAnim(data.maidId, trimmed));
            case 1 -> NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.addFallAnim(data.maidId, trimmed));
            default -> NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.addRescueAnim(data.maidId, trimmed));
        }
        addBoxes[pool].m_94144_("");
    }

    private void toggleEnabled() {
        data.enabled = !data.enabled;
        NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.setEnabled(data.maidId, data.enabled));
        toggleBtn.m_93666_(Component.m_237113_(statusText()));
    }

    /** 测试播放指定动画 */
    private void testAnimation(int pool, String anim) {
        switch (pool) {
            case 0 -> NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.testPlay(data.maidId, anim));
            case 1 -> NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.testFallPlay(data.maidId, anim));
            default -> NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.testRescuePlay(data.maidId, anim));
        }
    }

    /** 移除动画 */
    private void removeAnimation(int pool, String anim) {
        switch (pool) {
            // The packet is sent only if the entry was actually in the local list. return leaves
            // the method.
            case 0 -> { if (!data.animations.remove(anim)) return;
                NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.removeAnim(data.maidId, anim)); }
            case 1 -> { if (!data.fallAnims.remove(anim)) return;
                NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.removeFallAnim(data.maidId, anim)); }
            default -> { if (!data.rescueAnims.remove(anim)) return;
                NetworkHandler.INSTANCE.sendToServer(MaidIdlePacket.removeRescueAnim(data.maidId, anim)); }
        }
    }

    private void closeScreen() {
        Minecraft.m_91087_().m_91152_(null);
    }

    // ════════════════════════════════════════════════
    // 渲染
    // ════════════════════════════════════════════════

    private String statusText() {
        return data.enabled ? "§a●  闲暇系统：已启用" : "§c○  闲暇系统：已禁用";
    }

    private String delayText() {
        return String.format("进入闲暇时长：%.1f 秒", data.idleDelayTicks / 20.0);
    }

    private String rangeText() {
        return String.format("取消闲暇所需距离：%.0f 格", data.followLockRange);
    }

    private String poolHint(int pool) {
        return switch (pool) {
            case 0 -> "闲暇动画名";
            case 1 -> "倒地动画名";
            default -> "救援动画名";
        };
    }

    private String poolTitle(int pool, int size) {
        return switch (pool) {
            case 0 -> "§f●  闲暇动画池  §7(" + size + ")";
            case 1 -> "§f●  倒地动画池  §7(" + size + ")";
            default -> "§f●  救援动画池  §7(" + size + ")";
        };
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        // The lists change on clicks, so layout and widget positions are recomputed every frame
        // before super draws the widgets.
        relayout();
        syncWidgetPositions();

        // 面板背景（带透明度）
        gfx.m_280509_(guiLeft, guiTop, guiLeft + PANEL_W, guiTop + PANEL_H, withAlpha(COLOR_BG));
        gfx.m_280509_(guiLeft, guiTop + TITLE_BAR_H - 1, guiLeft + PANEL_W, guiTop + TITLE_BAR_H, COLOR_SEPARATOR);
        gfx.m_280509_(guiLeft, globalSectionBottom - 1, guiLeft + PANEL_W, globalSectionBottom, COLOR_SEPARATOR);

        // 标题
        String name = data.maidName != null ? data.maidName : (data.maidId + "号女仆");
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_85841_(TITLE_SCALE, TITLE_SCALE, 1.0f);
        // Coordinates are divided by the scale so they land at the unscaled spot after scaling,
        // e.g. 16 / 1.4 → 11, drawn near x = 15.4.
        int tx = (int) ((guiLeft + COL_X) / TITLE_SCALE);
        int ty = (int) ((guiTop + 8) / TITLE_SCALE);
        gfx.m_280056_(this.f_96547_, "§f" + name + "  §7·  闲暇动画配置", tx, ty, COLOR_TITLE, true);
        gfx.m_280168_().m_85849_();

        // 动画池
        renderPools(gfx, mouseX, mouseY);

        // 底部全局区标题
        int gsTitleY = globalSectionTop + 4;
        gfx.m_280056_(this.f_96547_, "§f全局配置", guiLeft + COL_X, gsTitleY, COLOR_TITLE, true);

        // 按钮
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        // 滚动条
        drawScrollbar(gfx);
    }

    private void renderPools(GuiGraphics gfx, int mouseX, int mouseY) {
        Layout layout = curLayout;
        for (int pool = 0; pool < 3; pool++) {
            List<String> list = poolList(pool);
            int poolAbs = poolsAreaTop + layout.poolStart[pool] - scrollOffset;

            // 池标题
            if (inView(poolAbs, 18)) {
                gfx.m_280056_(this.f_96547_, poolTitle(pool, list.size()), guiLeft + COL_X, poolAbs, COLOR_TEXT, false);
            }

            // 输入框背景
            int inAbs = poolAbs + 18;
            if (inView(inAbs, 20)) {
                gfx.m_280509_(guiLeft + COL_X, inAbs, guiLeft + COL_X + INPUT_W, inAbs + 18, withAlpha(COLOR_INPUT_BG));
                gfx.m_280509_(guiLeft + COL_X, inAbs + 17, guiLeft + COL_X + INPUT_W, inAbs + 18, withAlpha(COLOR_INPUT_BORDER));
            }

            // 动画列表
            int listBaseAbs = poolAbs + 18 + 20;
            if (list.isEmpty()) {
                if (inView(listBaseAbs, 16)) {
                    gfx.m_280056_(this.f_96547_, "§7（空，输入 YSM 动画名后点添加）",
                            guiLeft + COL_X + 4, listBaseAbs + 4, COLOR_TEXT_DIM, false);
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    int rowAbs = listBaseAbs + i * ROW_H;
                    if (!inView(rowAbs, ROW_H)) continue;

                    // 行背景（悬停高亮）
                    boolean rowHover = mouseX >= guiLeft + COL_X && mouseX < guiLeft + PANEL_W - 10
                            && mouseY >= rowAbs && mouseY < rowAbs + ROW_H;
                    if (rowHover) {
                        gfx.m_280509_(guiLeft + COL_X, rowAbs, guiLeft + PANEL_W - 10, rowAbs + ROW_H, withAlpha(COLOR_ROW_HOVER));
                    }

                    // 文本（左对齐，名称区域）
                    gfx.m_280056_(this.f_96547_, list.get(i), guiLeft + COL_X + 4, rowAbs + 6, COLOR_TEXT, false);

                    // ── 绘制测试按钮 ──
                    int testX = guiLeft + TEST_BTN_X;
                    int delX = guiLeft + DEL_BTN_X;
                    drawListButton(gfx, testX, rowAbs, TEST_BTN_W, BTN_H, "测试",
                            mouseX, mouseY, testX, rowAbs, TEST_BTN_W, BTN_H, false);

                    // ── 绘制删除按钮 ──
                    drawListButton(gfx, delX, rowAbs, DEL_BTN_W, BTN_H, "×",
                            mouseX, mouseY, delX, rowAbs, DEL_BTN_W, BTN_H, true);
                }
            }
        }
    }

    private void drawScrollbar(GuiGraphics gfx) {
        if (maxScroll <= 0) return;
        int trackX = guiLeft + PANEL_W - 6;
        gfx.m_280509_(trackX, poolsAreaTop, trackX + 4, poolsAreaBottom, 0x33000000);

        // Thumb height is proportional to the visible share, e.g. 276 visible of 552 content → 138
        // px, never under 20.
        int thumbH = Math.max(20, (int) ((double) visiblePoolsH / curLayout.contentHeight * visiblePoolsH));
        int thumbY = poolsAreaTop + (int) ((double) scrollOffset / maxScroll * (visiblePoolsH - thumbH));
        gfx.m_280509_(trackX, thumbY, trackX + 4, thumbY + thumbH, 0x99AAAAAA);
    }

    /** 绘制列表行内按钮（测试/删除），支持 (hitX, hitY, hitW, hitH) 自定义命中区 */
    private void drawListButton(GuiGraphics gfx, int x, int y, int w, int h, String text,
                                 int mouseX, int mouseY, int hitX, int hitY, int hitW, int hitH, boolean isDelete) {
        // Inclusive bounds, the same as the click test, so the hover area matches the clickable
        // area, including the extra pixel on each far edge.
        boolean hover = mouseX >= hitX && mouseX <= hitX + hitW
                && mouseY >= hitY && mouseY <= hitY + hitH;
        int bg = hover
                ? (isDelete ? COLOR_BTN_DANGER_HOVER : COLOR_BTN_BG_HOVER)
                : (isDelete ? COLOR_BTN_DANGER_BG : COLOR_BTN_BG);
        int border = isDelete ? COLOR_BTN_DANGER_BORDER : COLOR_BTN_BORDER;
        int textColor = isDelete ? 0xFFFF8888 : 0xFFFFFFFF;

        gfx.m_280509_(x, y, x + w, y + h, bg);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, border);
        gfx.m_280137_(this.f_96547_, text, x + w / 2, y + (h - 8) / 2, textColor);
    }

    // ════════════════════════════════════════════════
    // 输入处理
    // ════════════════════════════════════════════════

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Recomputed here because the lists may have changed since the last frame.
        relayout();

        if (button != 0) return super.m_6375_(mouseX, mouseY, button);

        // 滚动条
        int trackX = guiLeft + PANEL_W - 8;
        if (maxScroll > 0 && mouseX >= trackX && mouseX <= trackX + 8
                && mouseY >= poolsAreaTop && mouseY <= poolsAreaBottom) {
            scrollDragging = true;
            updateScrollFromMouse(mouseY);
            return true;
        }

        Layout layout = curLayout;
        for (int pool = 0; pool < 3; pool++) {
            List<String> list = poolList(pool);
            int poolAbs = poolsAreaTop + layout.poolStart[pool] - scrollOffset;
            int inAbs = poolAbs + 18;
            int listBaseAbs = inAbs + 20;

            // 列表行按钮
            for (int i = 0; i < list.size(); i++) {
                int rowAbs = listBaseAbs + i * ROW_H;
                // Rows are clickable only while the pointer is inside the pool area, so rows
                // scrolled under the title or global section cannot fire.
                if (!inView(rowAbs, BTN_H) || mouseY < poolsAreaTop || mouseY >= poolsAreaBottom) continue;

                // 测试按钮
                int testX = guiLeft + TEST_BTN_X;
                int delX = guiLeft + DEL_BTN_X;
                // The test and delete areas don't overlap (218 + 44 = 262 < 268), so checking test
                // first only sets the order.
                if (mouseX >= testX && mouseX <= testX + TEST_BTN_W
                        && mouseY >= rowAbs && mouseY <= rowAbs + BTN_H) {
                    testAnimation(pool, list.get(i));
                    return true;
                }
                // 删除按钮
                if (mouseX >= delX && mouseX <= delX + DEL_BTN_W
                        && mouseY >= rowAbs && mouseY <= rowAbs + BTN_H) {
                    removeAnimation(pool, list.get(i));
                    return true;
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (scrollDragging) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        scrollDragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        relayout();
        if (maxScroll > 0) {
            // 18 px per wheel step. A positive delta moves the content toward the top.
            scrollOffset = clampScroll((int) (scrollOffset - delta * 18.0));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void updateScrollFromMouse(double mouseY) {
        if (maxScroll <= 0) return;
        double frac = (mouseY - poolsAreaTop) / (double) visiblePoolsH;
        frac = Math.max(0, Math.min(1, frac));
        // Absolute mapping over the whole track, not relative to the thumb: a pointer halfway down
        // the track gives maxScroll / 2.
        scrollOffset = (int) (frac * maxScroll);
    }

    // ── 键盘 ──

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        for (int p = 0; p < 3; p++) {
            // While a box reports m_93696_(), it takes every key except Esc, so typing cannot
            // trigger screen key handling. Enter adds the entry.
            if (addBoxes[p].m_93696_() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
                if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                    addAnimation(p);
                    return true;
                }
                return addBoxes[p].m_7933_(keyCode, scanCode, modifiers);
            }
        }
        // Esc always closes, even while an input box has focus.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            closeScreen();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // ── 静态方法 ──

    public static void open(ClientMaidIdleData.Snapshot snapshot) {
        Minecraft.m_91087_().m_91152_(new MaidIdleScreen(snapshot));
    }
}
