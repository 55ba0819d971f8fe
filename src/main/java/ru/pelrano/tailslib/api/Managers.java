/*
 * Static holder that is filled once from a TailsLibProvider. The two manager fields are copied
 * from the provider when it is set and read through generated static getters, which return null
 * until setProvider has run.
 */
package ru.pelrano.tailslib.api;

import lombok.Getter;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlockManager;
import ru.pelrano.tailslib.api.CustomItems.CustomItemManager;

/**
 * Introducing object that holds managers of different extension-providers
 * (Like CustomItemManager/Tails-Custom-Items)
 *
 */
public final class Managers {

    @Getter
    private static TailsLibProvider provider;

    @Getter
    private static CustomItemManager customItemManager;

    @Getter
    private static CustomBlockManager customBlockManager;

    /**
     * A second call throws IllegalStateException, so the provider and its managers can be bound
     * only once.
     */
    public static void setProvider(TailsLibProvider provider) {
        if (Managers.provider != null)
            throw new IllegalStateException("TailsLibProvider is already set!");

        Managers.provider = provider;
        customItemManager = provider.getCustomItemManager();
        customBlockManager = provider.getCustomBlockManager();
    }
}
