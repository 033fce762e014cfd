// Stand-in for Forge 47 (eventbus): holds only what maidreform calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /** @return true when the event was cancelled */
    boolean post(Event event);
}
