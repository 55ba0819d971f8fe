/*
 * Dispatches Bukkit player and combat events to the handlers of custom items, looking each
 * relevant stack up through CItemManager and doing nothing when a stack is null, air or not a
 * registered custom item. Main-hand clicks on registered custom items cancel the vanilla
 * interaction and go to the item's leftClick or rightClick. A shared map of recently clicked
 * stacks makes sure a given stack triggers at most one click per server tick. Entity interaction,
 * damage, hotbar selection and hand-swap events each forward to a matching handler on the item
 * instance.
 */
package ru.pelrano.tailslib.plugin.CustomItems;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

import ru.pelrano.tailslib.api.CustomItems.Utils.CustomItemRuntime;
import ru.pelrano.tailslib.plugin.Utils.Debug;

/**
 * One shared instance is obtained through getInstance, so the per-tick click map below is shared
 * by every event routed here.
 */
public class CItemListener implements Listener {
    private static CItemListener instance;
    private CItemListener() {     }
    private Debug debug = new Debug("ItemListener");
    /**
     * Maps a copy of each clicked custom stack to the tick it was clicked on. ItemStack equality
     * compares content, so any identical stack clicked in that tick counts as the same item.
     */
    private Map<ItemStack, Integer> lastClickedItems = new HashMap<>();
    public static CItemListener getInstance() {
        if (instance == null) instance = new CItemListener();
        return instance;
    }

    /**
     * Returns empty for null or air before asking the manager, so every handler below can pass raw
     * equipment slots straight in.
     */
    private Optional<CustomItemRuntime> getCustomItem(ItemStack item) {
        if (item != null && item.getType() != Material.AIR) {
            return CItemManager.getInstance().tryGetCustomItem(item);
        }
        return Optional.empty();
    }

    @EventHandler
    public void clickEvents(PlayerInteractEvent event) {
        Action action = event.getAction();
        debug.info("Recieved a click event");
        debug.info("Action: " + action.name());
        debug.info("Hand: " + event.getHand());
        debug.info("Tick: " + Bukkit.getCurrentTick());
        // Only main-hand interactions continue, so an off-hand event fired for the same click
        // never reaches the item handlers.
        if (event.getHand() == null || event.getHand() != EquipmentSlot.HAND) {
            debug.info("Ignored off-hand click");
            return;
        }

        // Skip a second click on the same item within the same tick
        if (lastClickedItems.containsKey(event.getItem())) {
            long lastClick = lastClickedItems.get(event.getItem());
            // For example, a stack stored at tick 100 and clicked again at tick 100 gives 0 < 1
            // and is ignored, while at tick 101 the difference is 1 and the click goes through.
            if (Bukkit.getCurrentTick() - lastClick < 1) {
                debug.info("Ignored double click");
                return;
            }
        }
        // The event and both vanilla results are denied before the handler runs, so handlers see
        // an already cancelled event and may re-enable use themselves.
        getCustomItem(event.getItem()).ifPresent(
                runtime -> {
                    event.setCancelled(true);
                    event.setUseItemInHand(Event.Result.DENY);
                    event.setUseInteractedBlock(Event.Result.DENY);
                    switch (action) {
                        case LEFT_CLICK_AIR, LEFT_CLICK_BLOCK ->
                                runtime.itemInstance().leftClick(runtime, event);
                        case RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK ->
                                runtime.itemInstance().rightClick(runtime, event);
                        default -> throw new IllegalArgumentException("Unexpected value: " + action);
                    }
                    // Keyed by a copy of the item as the handler left it, so no key changes; past ticks are dropped
                    lastClickedItems.values().removeIf(tick -> tick < Bukkit.getCurrentTick());
                    lastClickedItems.put(event.getItem().clone(), Bukkit.getCurrentTick());
                });

    }

    @EventHandler
    public void clickOnEntity(PlayerInteractAtEntityEvent event) {
        // Reads the slot for whichever hand the event reports, so unlike clickEvents this also
        // dispatches for off-hand interactions.
        ItemStack itemStack = event.getPlayer().getInventory().getItem(event.getHand());
        getCustomItem(itemStack).ifPresent(
                item -> item.itemInstance().rightClickOnEntity(item, event)
        );
    }

    @EventHandler
    public void damageDealtAndTaken(EntityDamageByEntityEvent event) {
        // Only living damagers carry equipment here, so a projectile or other non-living damager
        // triggers no damageDealt. Attacker handlers for both hands run before any victim handler.
        if (event.getDamager() instanceof LivingEntity attacker) {
            ItemStack itemStack = attacker.getEquipment().getItemInMainHand();
            getCustomItem(itemStack).ifPresent(
                    item -> item.itemInstance().damageDealt(item, event)
            );
            ItemStack offHand = attacker.getEquipment().getItemInOffHand();
            getCustomItem(offHand).ifPresent(
                    item -> item.itemInstance().damageDealt(item, event)
            );
        }
        if (event.getEntity() instanceof LivingEntity entity) {
            ItemStack itemStack = entity.getEquipment().getItemInMainHand();
            getCustomItem(itemStack).ifPresent(
                    item -> item.itemInstance().damageTaken(item, event)
            );
            ItemStack offHand = entity.getEquipment().getItemInOffHand();
            getCustomItem(offHand).ifPresent(
                    item -> item.itemInstance().damageTaken(item, event)
            );
        }
    }

    @EventHandler
    public void itemSelectedAndDeselected(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // Stacks are read by slot index from the current inventory, so the previous slot's item
        // gets itemDeselected before the new slot's item gets itemSelected.
        int last = event.getPreviousSlot();
        int now = event.getNewSlot();
        ItemStack lastItemStack = player.getInventory().getItem(last);
        ItemStack nowItemStack = player.getInventory().getItem(now);
        getCustomItem(lastItemStack).ifPresent(
                item -> item.itemInstance().itemDeselected(item, event)
        );
        getCustomItem(nowItemStack).ifPresent(
                item -> item.itemInstance().itemSelected(item, event)
        );
    }

    @EventHandler
    public void hotkeyHandSwap(PlayerSwapHandItemsEvent event) {
        // The off-hand item of this event is the stack that will sit in the off hand after the
        // swap, which is the one that was in the main hand.
        ItemStack itemStack = event.getOffHandItem();
        getCustomItem(itemStack).ifPresent(
                item -> item.itemInstance().handSwitched(item, event)
        );
    }
}
