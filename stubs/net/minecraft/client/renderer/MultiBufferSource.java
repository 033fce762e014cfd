// Stand-in for Minecraft 1.20.1: holds only what maidreform calls.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        private int batches;

        /** endBatch: what was queued is drawn; here it only counts. */
        public void m_109911_() { batches++; }

        public int batches() { return batches; }
    }
}
