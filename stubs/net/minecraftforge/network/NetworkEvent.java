// Stand-in for Forge 47: holds only what maidreform calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The player who sent a message to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Runs the work on the game thread: in this one-threaded stand-in, now. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** The loop-back channel hands each message to its one handler: nothing waits on this. */
        public void setPacketHandled(boolean handled) {}
    }
}
