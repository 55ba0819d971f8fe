// Stand-in for Paper's org.bukkit.event.Event: something listeners are called on.
package org.bukkit.event;

public abstract class Event {

    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
