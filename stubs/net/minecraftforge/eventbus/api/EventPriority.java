// Stand-in for Forge 47 (eventbus): holds only what maidreform calls.
package net.minecraftforge.eventbus.api;

/** Listeners run in this order, HIGHEST first. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
