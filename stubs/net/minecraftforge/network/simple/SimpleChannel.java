// Stand-in for Forge 47: a channel that loops back inside the JVM. Each message is encoded and
// decoded again before its handler runs, as over the wire.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private final ResourceLocation name;
    private final Map<Integer, IndexedMessageCodec.MessageHandler<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, IndexedMessageCodec.MessageHandler<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <MSG> IndexedMessageCodec.MessageHandler<MSG> registerMessage(int index, Class<MSG> type,
            BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
            BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer) {
        return registerMessage(index, type, encoder, decoder, consumer, Optional.empty());
    }

    public <MSG> IndexedMessageCodec.MessageHandler<MSG> registerMessage(int index, Class<MSG> type,
            BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
            BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {
        if (byIndex.containsKey(index) || byType.containsKey(type)) {
            throw new IllegalArgumentException("Channel " + name + " already has message " + index + " / " + type.getName());
        }
        IndexedMessageCodec.MessageHandler<MSG> handler =
                new IndexedMessageCodec.MessageHandler<>(index, type, encoder, decoder, consumer, direction);
        byIndex.put(index, handler);
        byType.put(type, handler);
        return handler;
    }

    /** The number of registered messages. */
    public int messageCount() { return byIndex.size(); }

    /** From the client: the integrated server handles it, with the local player as sender. */
    public <MSG> void sendToServer(MSG message) {
        // The handler runs inside this call, before it returns; Forge sends the packet over the
        // connection and the other side handles it later.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, Minecraft.m_91087_().f_91074_);
    }

    /** From the server: the one client of this JVM handles it when the target includes its player. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        ServerPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null) return;
        // Every target other than PLAYER reaches the local client here, even one such as an
        // entity's trackers that would leave that player out in Forge.
        if (target.distributor == PacketDistributor.PLAYER && target.argument != local) return;
        deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        IndexedMessageCodec.MessageHandler<MSG> handler = (IndexedMessageCodec.MessageHandler<MSG>) byType.get(message.getClass());
        if (handler == null) throw new IllegalArgumentException("Channel " + name + " has no message " + message.getClass().getName());
        if (handler.direction.isPresent() && handler.direction.get() != direction) {
            LOGGER.warn("Dropped {} sent {} (registered {})", message.getClass().getSimpleName(), direction, handler.direction.get());
            return;
        }
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        // Forge writes the index as one unsigned byte; this stub writes a VarInt, so indexes above
        // 255 still round-trip here.
        wire.m_130130_(handler.index);
        handler.encoder.accept(message, wire);
        IndexedMessageCodec.MessageHandler<MSG> received = (IndexedMessageCodec.MessageHandler<MSG>) byIndex.get(wire.m_130242_());
        MSG decoded = received.decoder.apply(wire);
        // Forge ignores bytes the decoder leaves unread; this stub throws.
        if (wire.readableBytes() > 0) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " left " + wire.readableBytes() + " bytes unread");
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        received.consumer.accept(decoded, () -> context);
    }
}
