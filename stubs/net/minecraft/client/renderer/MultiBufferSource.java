// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        /** endBatch: draws what was queued; the item renderer here keeps its draws itself. */
        public void m_109911_() {}
    }
}
