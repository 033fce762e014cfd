/*
 * Declares a Forge config spec entirely inside one static initializer. A single builder opens a
 * root "rescue" section and then one nested section at a time: maid, player, distance, mark,
 * penalty, message, bar and maid_rescue_bar. Each section defines typed values with a default and,
 * for numbers, an allowed range, and each is popped before the next is opened. Every public handle
 * is assigned during that block, and SPEC is built only once all pushes are matched by pops.
 * Several sections reuse the same key names, so the section path is what keeps those keys apart.
 */
package com.example.rescuemod.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 配置类 - 使用 Forge 配置系统
 */
public class RescueConfig {
    
    /**
     * Used only while the class initializes, and each define call is recorded under whatever push
     * path is current at that moment.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned last in the static block, because build captures only the values defined before it;
     * any define placed after the build call would not be part of SPEC.
     */
    public static final ForgeConfigSpec SPEC;
    
    // ===== 女仆配置 =====
    public static final ForgeConfigSpec.BooleanValue MAID_KNOCKDOWN_ENABLED;
    /**
     * Measured in ticks at 20 per second, so the allowed 20 to 12000 range spans 1 second to 10
     * minutes, and the default of 600 gives 30 seconds.
     */
    public static final ForgeConfigSpec.IntValue MAID_KNOCKDOWN_DURATION;
    public static final ForgeConfigSpec.IntValue MAID_RESCUE_TICKS;
    /**
     * An integer health amount restricted to 1 through 20, with a default of 6.
     */
    public static final ForgeConfigSpec.IntValue MAID_REVIVE_HEALTH;
    public static final ForgeConfigSpec.IntValue MAID_RESCUE_MAID_TICKS;
    public static final ForgeConfigSpec.BooleanValue MAID_AUTO_RESCUE_MAID_ENABLED;
    public static final ForgeConfigSpec.BooleanValue MAID_KNOCKDOWN_APPLY_OWNERLESS;
    
    // ===== 玩家配置 =====
    public static final ForgeConfigSpec.BooleanValue PLAYER_KNOCKDOWN_ENABLED;
    public static final ForgeConfigSpec.IntValue PLAYER_RESCUE_TICKS;
    /**
     * The range 10 to 200 ticks lets one point of bleed happen every 0.5 to 10 seconds; the
     * default of 40 gives one point every 2 seconds.
     */
    public static final ForgeConfigSpec.IntValue PLAYER_BLEED_INTERVAL;
    public static final ForgeConfigSpec.IntValue PLAYER_KNOCKDOWN_HEALTH;
    public static final ForgeConfigSpec.BooleanValue MAID_AUTO_RESCUE_PLAYER_ENABLED;
    
    // ===== 距离配置 =====
    public static final ForgeConfigSpec.DoubleValue PLAYER_RESCUE_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue MAID_RESCUE_TRIGGER_DISTANCE;
    /**
     * Checked on its own range of 2.0 to 10.0, independently of the trigger distance (1.0 to 5.0),
     * so the spec alone does not require cancel to exceed trigger; for example, trigger 5.0 with
     * cancel 2.0 passes.
     */
    public static final ForgeConfigSpec.DoubleValue MAID_RESCUE_CANCEL_DISTANCE;
    /**
     * An integer count of blocks, unlike MARK_RANGE, which is a double even though both default to
     * 12.
     */
    public static final ForgeConfigSpec.IntValue MAID_SEARCH_RANGE;
    public static final ForgeConfigSpec.DoubleValue MARK_RANGE;
    public static final ForgeConfigSpec.BooleanValue MARK_COMMAND_ENABLED;
    
    // ===== UI 提示配置 =====
    public static final ForgeConfigSpec.IntValue STATUS_MESSAGE_INTERVAL;
    
    // ===== 连续倒地惩罚配置 =====
    public static final ForgeConfigSpec.IntValue PENALTY_DURATION;
    /**
     * Counted in ticks, while PENALTY_DURATION is counted in seconds; the default window of 180
     * seconds equals 3600 ticks, and an extra of 0 adds no time.
     */
    public static final ForgeConfigSpec.IntValue PENALTY_EXTRA_TICKS;
    
    // ===== 进度条样式配置 =====
    public static final ForgeConfigSpec.IntValue BAR_STYLE;
    /**
     * Pixel offsets for the bar, each limited to -500 through 500.
     */
    public static final ForgeConfigSpec.IntValue BAR_X_OFFSET;
    public static final ForgeConfigSpec.IntValue BAR_Y_OFFSET;
    
    // ===== 女仆救援进度条位置配置 =====
    public static final ForgeConfigSpec.IntValue MAID_RESCUE_BAR_X_OFFSET;
    public static final ForgeConfigSpec.IntValue MAID_RESCUE_BAR_Y_OFFSET;
    
    static {
        // Opens the root section; every push below nests inside "rescue" until the final pop
        // closes it.
        BUILDER.comment("互相救援模组配置").push("rescue");

        // ==================== 女仆配置 ====================
        BUILDER.comment("女仆相关设置").push("maid");
        
        // Returns a handle rather than a value, so callers read the setting through it once the
        // config has been loaded.
        MAID_KNOCKDOWN_ENABLED = BUILDER
                .comment("启用女仆倒地机制",
                         "关闭后女仆不会进入倒地状态",
                         "默认: true")
                .define("knockdown_enabled", true);
        
        MAID_KNOCKDOWN_DURATION = BUILDER
                .comment("女仆倒地持续时间（tick，20tick=1秒）",
                         "默认: 600 (30秒)")
                .defineInRange("knockdown_duration", 600, 20, 12000);
        
        MAID_RESCUE_TICKS = BUILDER
                .comment("女仆救援玩家读条时长（tick）",
                         "默认: 120 (6秒)")
                .defineInRange("rescue_ticks", 120, 20, 600);
        
        MAID_RESCUE_MAID_TICKS = BUILDER
                .comment("女仆救援女仆读条时长（tick）",
                         "默认: 120 (6秒)")
                .defineInRange("rescue_maid_ticks", 120, 20, 600);
        
        MAID_AUTO_RESCUE_MAID_ENABLED = BUILDER
                .comment("女仆主动救援其他倒地女仆",
                         "开启后女仆会主动去救援附近倒地的女仆（优先级低于救援玩家）",
                         "默认: false")
                .define("auto_rescue_maid_enabled", false);
        
        MAID_KNOCKDOWN_APPLY_OWNERLESS = BUILDER
                .comment("倒地机制适用于无主女仆",
                         "关闭（默认）：倒地机制仅对有主人的女仆生效；野生女仆、流浪酒狐等无主女仆",
                         "不受本模组任何参与或修改（伤害拦截/倒地/救援均不介入），保持原版机制",
                         "开启：无主女仆同样会进入倒地机制",
                         "默认: false")
                .define("knockdown_apply_ownerless", false);
        
        MAID_REVIVE_HEALTH = BUILDER
                .comment("女仆被救援后恢复的生命值",
                         "默认: 6")
                .defineInRange("revive_health", 6, 1, 20);
        
        // Returns to the "rescue" level; without this pop, the player keys would nest under "maid"
        // and collide with its knockdown_enabled and rescue_ticks.
        BUILDER.pop();
        
        // ==================== 玩家配置 ====================
        BUILDER.comment("玩家相关设置").push("player");
        
        PLAYER_KNOCKDOWN_ENABLED = BUILDER
                .comment("启用玩家倒地机制",
                         "关闭后玩家不会进入倒地状态",
                         "默认: true")
                .define("knockdown_enabled", true);
        
        // Shares the key rescue_ticks with the maid section and is kept separate only by its
        // "player" path.
        PLAYER_RESCUE_TICKS = BUILDER
                .comment("玩家救援女仆读条时长（tick）",
                         "默认: 80 (4秒)")
                .defineInRange("rescue_ticks", 80, 20, 600);
        
        PLAYER_BLEED_INTERVAL = BUILDER
                .comment("玩家流血间隔（tick，每interval扣1血）",
                         "默认: 40 (2秒)")
                .defineInRange("bleed_interval", 40, 10, 200);
        
        PLAYER_KNOCKDOWN_HEALTH = BUILDER
                .comment("玩家倒地时锁定的生命值",
                         "默认: 10 (5颗心)")
                .defineInRange("knockdown_health", 10, 1, 20);
        
        // The key auto_rescue_player differs from the field name, so the config file and the code
        // use different identifiers for this setting.
        MAID_AUTO_RESCUE_PLAYER_ENABLED = BUILDER
                .comment("女仆自动救援玩家",
                         "开启（默认）：玩家倒地时，距离最近的有主女仆自动进入救援模式赶来救援",
                         "（替代旧版\"玩家倒地女仆无条件自动来救\"的机制）",
                         "关闭：玩家倒地后女仆不会主动救援，需玩家点按 G 键呼唤最近的有主女仆；",
                         "再次点按 G 可取消救援模式，让女仆先清理周围怪物",
                         "默认: true")
                .define("auto_rescue_player", true);
        
        BUILDER.pop();
        
        // ==================== 距离配置 ====================
        BUILDER.comment("距离相关设置").push("distance");
        
        // Double distances in this section are bounded separately: player rescue 1.0 to 10.0, maid
        // trigger 1.0 to 5.0, and maid cancel 2.0 to 10.0.
        PLAYER_RESCUE_DISTANCE = BUILDER
                .comment("玩家救援女仆的最大距离",
                         "默认: 2.5")
                .defineInRange("player_rescue", 2.5, 1.0, 10.0);
        
        MAID_RESCUE_TRIGGER_DISTANCE = BUILDER
                .comment("女仆触发救援玩家的距离",
                         "默认: 2.0")
                .defineInRange("maid_rescue_trigger", 2.0, 1.0, 5.0);
        
        MAID_RESCUE_CANCEL_DISTANCE = BUILDER
                .comment("女仆救援中断距离（超过此距离中断救援）",
                         "默认: 3.0")
                .defineInRange("maid_rescue_cancel", 3.0, 2.0, 10.0);
        
        MAID_SEARCH_RANGE = BUILDER
                .comment("女仆搜寻倒地玩家的范围（格）",
                         "默认: 12")
                .defineInRange("maid_search_range", 12, 4, 64);
        
        // A double in blocks from 4.0 to 64.0 with a default of 12.0.
        MARK_RANGE = BUILDER
                .comment("G 键标记指挥的有效范围（格）",
                         "可标记的最大距离；G 键主动 raycast 该范围（不受玩家默认 5 格手长限制）",
                         "建议女仆跟随范围大于标记范围",
                         "默认: 12")
                .defineInRange("mark_range", 12.0, 4.0, 64.0);
        
        BUILDER.pop();
        
        // ==================== 标记设置 ====================
        BUILDER.comment("标记设置").push("mark");
        
        // The key is placed in its own "mark" section even though MARK_RANGE sits under
        // "distance".
        MARK_COMMAND_ENABLED = BUILDER
                .comment("启用 G 键标点功能",
                         "关闭后 G 键路标标记与敌对标记全部失效（静默，不提示）",
                         "默认: true")
                .define("mark_command_enabled", true);
        
        BUILDER.pop();
        
        // ==================== 连续倒地惩罚设置 ====================
        BUILDER.comment("连续倒地惩罚设置").push("penalty");
        
        // A window of 10 seconds to one hour (3600 seconds), with a default of 180.
        PENALTY_DURATION = BUILDER
                .comment("连续倒地惩罚时间窗口（秒）",
                         "被救起后此时间内再次倒地，将增加救援所需时间",
                         "默认: 180")
                .defineInRange("duration", 180, 10, 3600);
        
        PENALTY_EXTRA_TICKS = BUILDER
                .comment("连续倒地每次额外增加的救援时间（tick，20tick=1秒）",
                         "默认: 20 (1秒)")
                .defineInRange("extra_ticks", 20, 0, 200);
        
        BUILDER.pop();
        
        // ==================== UI 提示设置 ====================
        BUILDER.comment("UI提示设置").push("message");
        
        // Between 10 and 200 ticks, so the refresh runs every 0.5 to 10 seconds; the default of 40
        // gives 2 seconds.
        STATUS_MESSAGE_INTERVAL = BUILDER
                .comment("倒地状态提示文字刷新间隔（tick）",
                         "默认: 40 (2秒)")
                .defineInRange("status_interval", 40, 10, 200);
        
        BUILDER.pop();
        
        // ==================== 进度条样式设置 ====================
        BUILDER.comment("进度条样式设置").push("bar");
        
        // An integer selector whose range 0 to 5 matches the six listed styles exactly, and a
        // value outside that range fails validation.
        BAR_STYLE = BUILDER
                .comment("倒地进度条的显示样式",
                         "0 = 经典纯色", "1 = 圆角渐变", "2 = 分段式血条",
                         "3 = 霓虹发光", "4 = 双层边框", "5 = Minecraft原版风格（默认）")
                .defineInRange("style", 5, 0, 5);
        
        // Positive values shift right and negative values shift left, limited to 500 pixels either
        // way.
        BAR_X_OFFSET = BUILDER
                .comment("进度条水平偏移（像素）",
                         "正数向右移动，负数向左移动",
                         "默认: 0")
                .defineInRange("x_offset", 0, -500, 500);
        
        // Positive values shift down and negative values shift up, limited to 500 pixels either
        // way.
        BAR_Y_OFFSET = BUILDER
                .comment("进度条垂直偏移（像素）",
                         "正数向下移动，负数向上移动",
                         "默认: 0")
                .defineInRange("y_offset", 0, -500, 500);
        
        BUILDER.pop();
        
        // ==================== 女仆救援进度条位置设置 ====================
        BUILDER.comment("女仆救援玩家进度条位置设置").push("maid_rescue_bar");
        
        // Reuses the x_offset and y_offset key names from the "bar" section, and the
        // "maid_rescue_bar" path keeps the two pairs distinct.
        MAID_RESCUE_BAR_X_OFFSET = BUILDER
                .comment("女仆救援进度条水平偏移（像素）",
                         "正数向右移动，负数向左移动",
                         "默认: 0")
                .defineInRange("x_offset", 0, -500, 500);
        
        MAID_RESCUE_BAR_Y_OFFSET = BUILDER
                .comment("女仆救援进度条垂直偏移（像素）",
                         "正数向下移动，负数向上移动",
                         "默认: 0")
                .defineInRange("y_offset", 0, -500, 500);
        
        BUILDER.pop();
        
        // Closes the root "rescue" section, balancing the push at the top so that the builder is
        // back at its base level before build.
        BUILDER.pop();
        
        // Freezes every definition above into the spec.
        SPEC = BUILDER.build();
    }
}
