// Stand-in for Forge 47: holds only what maidreform calls.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (registered) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> ro = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put((RegistryObject<T>) ro, sup);
        return ro;
    }

    /** Adds the listener that fills the registry when the loader posts RegisterEvent on the mod bus. */
    public void register(IEventBus bus) {
        // Forge refuses a second call; this stub adds another listener.
        bus.addListener(this::addEntries);
    }

    /**
     * Forge fills only on the RegisterEvent for this registry; here every one does.
     */
    private void addEntries(RegisterEvent event) {
        registered = true;
        entries.forEach((ro, sup) -> {
            T value = sup.get();
            registry.register(ro.getId(), value);
            ro.bind(value);
        });
    }
}
