// Stand-in for Paper's org.bukkit.entity.Entity.
package org.bukkit.entity;

public interface Entity {
}
