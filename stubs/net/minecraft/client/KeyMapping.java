// Stand-in for Minecraft 1.20.1: holds only what maidreform calls; a run sets the down state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int keyCode;
    private boolean isDown;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
    }

    /** Options takes the mapping, as Forge's RegisterKeyMappingsEvent does in the game. */
    public static void registerMapping(KeyMapping mapping) {
        if (ALL.stream().anyMatch(k -> k.name.equals(mapping.name))) throw new IllegalStateException("Duplicate key " + mapping.name);
        ALL.add(mapping);
    }

    public static List<KeyMapping> registered() { return Collections.unmodifiableList(ALL); }

    public String m_90860_() { return name; }

    public boolean m_90857_() { return isDown; }

    public void m_7249_(boolean down) { this.isDown = down; }

    /** The bound key's name: the letter or digit for a printable key (GLFW codes 32-96 are ASCII). */
    public Component m_90863_() {
        return Component.m_237113_(keyCode >= 32 && keyCode <= 96 ? String.valueOf((char) keyCode) : "key." + keyCode);
    }
}
