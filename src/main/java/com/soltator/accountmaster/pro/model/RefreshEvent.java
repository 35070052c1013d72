package com.soltator.accountmaster.pro.model;

/**
 * Posted when a launchpad row changed, for example after a rename.
 */
public class RefreshEvent {
    /**
     * This is read directly and is the posted object itself.
     */
    public final MultiInfo multiInfo;

    public RefreshEvent(MultiInfo multiInfo) {
        this.multiInfo = multiInfo;
    }
}
