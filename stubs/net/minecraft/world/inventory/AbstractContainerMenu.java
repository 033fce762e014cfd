// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    /** Sends the slots' contents to the client; here client and server share them. */
    public void m_38946_() {}
}
