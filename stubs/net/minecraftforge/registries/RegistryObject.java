// Stand-in for Forge 47: holds only what maidreform calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    /** An object that is there from the start (for the stand-in's own registries). */
    public static <T> RegistryObject<T> of(ResourceLocation id, T value) {
        RegistryObject<T> o = new RegistryObject<>(id);
        o.value = value;
        return o;
    }

    void bind(T value) { this.value = value; }

    @Override public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public boolean isPresent() { return value != null; }

    public ResourceLocation getId() { return id; }
}
