/*
 * Pairs an event name with its click value from the config's events array.
 */
package com.personal.stickers.model.config;

public final class EventItem {
    public String name;
    public String click;

    public EventItem(String name, String click) {
        this.name = name;
        this.click = click;
    }
}
