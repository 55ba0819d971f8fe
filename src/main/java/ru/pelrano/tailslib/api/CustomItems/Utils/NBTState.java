/*
 * Describes one typed persistent-data entry under the "tlibnbtstate" namespace, read and written
 * through an ItemEditor or directly on an ItemStack. Reading a missing value with a non-null
 * default first writes the default onto the item, so later reads find it stored.
 */
package ru.pelrano.tailslib.api.CustomItems.Utils;

import lombok.Getter;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

@Getter
public class NBTState<T> {

    private final NamespacedKey key;
    private final PersistentDataType<?, T> type;
    private T defaultValue;

    public NBTState(String key, PersistentDataType<?, T> type) {
        // For example "charges" becomes tlibnbtstate:charges; the string must meet NamespacedKey's
        // key rules.
        this.key = new NamespacedKey("tlibnbtstate", key);
        this.type = type;
        this.defaultValue = null;
    }

    public NBTState(String key, PersistentDataType<?, T> type, T defaultValue) {
        this.key = new NamespacedKey("tlibnbtstate", key);
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public T get(ItemEditor editor) {
        T value = editor.getNBT(key, type);
        // With a null default, a missing value comes back as null and nothing is written.
        if (value == null && defaultValue != null) {
            set(editor, defaultValue);
            return defaultValue;
        }
        return value;
    }

    public void set(ItemEditor editor, T value) {
        editor.setNBT(key, type, value);
    }

    public T get(ItemStack item) {
        // Each call wraps the stack in a fresh editor, so writes land on the passed ItemStack
        // itself.
        return get(new ItemEditor(item));
    }

    public void set(ItemStack item, T value) {
        set(new ItemEditor(item), value);
    }

}
