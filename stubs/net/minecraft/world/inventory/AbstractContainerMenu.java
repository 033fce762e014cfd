// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    private int broadcasts;

    /** Sends the slots' contents to the client; here client and server share them, so it only counts. */
    public void m_38946_() { broadcasts++; }

    public int broadcasts() { return broadcasts; }
}
