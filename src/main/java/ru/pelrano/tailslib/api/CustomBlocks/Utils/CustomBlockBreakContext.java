/*
 * Immutable, builder-built record of one custom block break: the reason, the world block and its
 * location, the event that caused it, and the custom block definition, read through fluent
 * getters. The helper methods let a handler view the event as a concrete type and read or change
 * its cancellation without first checking whether the event is Cancellable. For an event that is
 * not Cancellable, setCancelled does nothing and isCancelled reports false.
 */
package ru.pelrano.tailslib.api.CustomBlocks.Utils;

import java.util.Optional;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlock;

@Builder
@ToString
@Getter
@Accessors(fluent = true)
public final class CustomBlockBreakContext {

    public enum BreakReason {
        PLAYER, DESTROYED
    }

    @NotNull
    private final BreakReason breakReason;

    // Broken block
    @NotNull
    private final Block block;

    // Broken block location
    @NotNull
    private final Location location;

    // Event that caused the break, may be cancellable
    @NotNull
    private final Event event;

    // Destroyed custom block
    @NotNull
    private final CustomBlock customBlock;

    /**
     * Returns empty when the event is not an instance of clazz, so callers can branch on the type
     * without risking a ClassCastException.
     */
    public <T extends Event> Optional<T> eventAs(Class<T> clazz) {
        if (clazz.isInstance(event)) {
            return Optional.of(clazz.cast(event));
        }

        return Optional.empty();
    }

    public boolean isCancellable() {
        return event instanceof Cancellable;
    }

    public void setCancelled(boolean cancel) {
        if (event instanceof Cancellable cancellable) {
            cancellable.setCancelled(cancel);
        }
    }

    public boolean isCancelled() {
        if (event instanceof Cancellable cancellable) {
            return cancellable.isCancelled();
        }
        return false;
    }
}
