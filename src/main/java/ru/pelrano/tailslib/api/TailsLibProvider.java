package ru.pelrano.tailslib.api;

import ru.pelrano.tailslib.api.CustomBlocks.CustomBlockManager;
import ru.pelrano.tailslib.api.CustomItems.CustomItemManager;

/**
 * Interface that provider must implement,
 * to be able provide the service to TailsLibAPI
 *
 */
public interface TailsLibProvider {

    /**
     * Managers.setProvider reads each getter once and keeps the returned instance.
     */
    CustomItemManager getCustomItemManager();

    CustomBlockManager getCustomBlockManager();

}
