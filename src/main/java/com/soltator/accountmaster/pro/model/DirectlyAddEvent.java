package com.soltator.accountmaster.pro.model;

/**
 * Posted when an app was cloned outside home, so home shows or updates its row.
 */
public class DirectlyAddEvent {
    private final MultiInfo info;

    public DirectlyAddEvent(MultiInfo info) {
        // Holds the given MultiInfo object itself, not a copy.
        this.info = info;
    }

    public MultiInfo getInfo() {
        return info;
    }
}
