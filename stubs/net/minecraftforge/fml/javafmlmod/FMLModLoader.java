// Stand-in for Forge 47 (FML's mod loading): loads a mod as FML does it, for the one mod on the class path.
package net.minecraftforge.fml.javafmlmod;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.RegisterEvent;

public class FMLModLoader {
    /**
     * Only a line starting modId = "..." counts here; FML reads mods.toml with a full TOML parser,
     * so a single-quoted id is found there but not here.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    /**
     * Refuses a mod whose @Mod id no META-INF/mods.toml declares; constructs it with its mod bus
     * current; then posts the registries' RegisterEvent, RegisterKeyMappingsEvent,
     * RegisterGuiOverlaysEvent, FMLCommonSetupEvent and FMLClientSetupEvent on that bus.
     */
    public static IEventBus load(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        Set<String> declared = declaredModIds(modClass.getClassLoader());
        if (!declared.contains(mod.value())) {
            throw new IllegalStateException("Mod " + mod.value() + " is not declared in any META-INF/mods.toml (found " + declared + ")");
        }
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
        ModLoadingContext.get().setActiveModId(mod.value());
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + mod.value(), e);
        }
        // One RegisterEvent is posted here; Forge posts one per registry.
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterGuiOverlaysEvent(mod.value()));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        FMLJavaModLoadingContext.setCurrent(null);
        return modBus;
    }

    private static Set<String> declaredModIds(ClassLoader loader) {
        Set<String> ids = new HashSet<>();
        try {
            Enumeration<URL> files = loader.getResources("META-INF/mods.toml");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read mods.toml", e);
        }
        return ids;
    }
}
