// Stand-in for Minecraft 1.20.1: holds only what maidreform calls, over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public ByteBuf writeInt(int v) { return source.writeInt(v); }

    public int readInt() { return source.readInt(); }

    public ByteBuf writeBoolean(boolean v) { return source.writeBoolean(v); }

    public boolean readBoolean() { return source.readBoolean(); }

    public ByteBuf writeDouble(double v) { return source.writeDouble(v); }

    public double readDouble() { return source.readDouble(); }

    /** writeVarInt: seven bits a byte, the high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            source.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    public FriendlyByteBuf m_130070_(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // Only the encoded byte length is capped here, with IllegalArgumentException; the game's
        // buffer also refuses more than 32767 characters and throws EncoderException.
        if (bytes.length > 32767 * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded)");
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130277_() {
        int length = m_130242_();
        // Past-the-end is the only check here; the game's reader also refuses a length over the
        // limit and an over-long decoded string, throwing DecoderException.
        if (length > source.readableBytes()) throw new IllegalStateException("String length " + length + " is past the buffer's end");
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public <T> void m_236828_(Collection<T> collection, Writer<T> writer) {
        m_130130_(collection.size());
        for (T t : collection) writer.accept(this, t);
    }

    public <T, C extends Collection<T>> C m_236838_(IntFunction<C> factory, Reader<T> reader) {
        int size = m_130242_();
        C collection = factory.apply(size);
        for (int i = 0; i < size; i++) collection.add(reader.apply(this));
        return collection;
    }

    public int readableBytes() { return source.readableBytes(); }

    @FunctionalInterface
    public interface Writer<T> extends BiConsumer<FriendlyByteBuf, T> {}

    @FunctionalInterface
    public interface Reader<T> extends Function<FriendlyByteBuf, T> {}
}
