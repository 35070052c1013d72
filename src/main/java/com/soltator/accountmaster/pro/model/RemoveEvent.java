package com.soltator.accountmaster.pro.model;

/**
 * Posted when the row with this id was deleted.
 */
public class RemoveEvent {
    /**
     * Only the id is carried, because the row itself is already deleted.
     */
    public final long id;

    public RemoveEvent(long id) {
        this.id = id;
    }
}
