// Stand-in for Paper's org.bukkit.entity.LivingEntity: an entity that holds items in its hands.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;

public interface LivingEntity extends Entity {

    EntityEquipment getEquipment();
}
