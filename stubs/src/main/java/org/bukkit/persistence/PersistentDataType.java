// Stand-in for Paper's org.bukkit.persistence.PersistentDataType: the type a persistent value is read as.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
