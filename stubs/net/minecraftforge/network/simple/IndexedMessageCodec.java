// Stand-in for Forge 47: holds only what maidreform calls.
package net.minecraftforge.network.simple;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class IndexedMessageCodec {
    /** One registered message: its index, how it is written and read, and who handles it. */
    public static class MessageHandler<MSG> {
        final int index;
        final Class<MSG> type;
        final BiConsumer<MSG, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, MSG> decoder;
        final BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer;
        final Optional<NetworkDirection> direction;

        /**
         * Forge's constructor also files the handler in the codec's maps by index and type; this
         * stub's only stores the fields.
         */
        MessageHandler(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                       Function<FriendlyByteBuf, MSG> decoder,
                       BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer,
                       Optional<NetworkDirection> direction) {
            this.index = index;
            this.type = type;
            this.encoder = encoder;
            this.decoder = decoder;
            this.consumer = consumer;
            this.direction = direction;
        }
    }
}
