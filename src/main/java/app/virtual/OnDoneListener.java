package app.virtual;

/**
 * Hears the end of a shown ad, with the type it was shown for.
 */
public interface OnDoneListener {
    /**
     * type lets a single listener tell ads of different types apart.
     */
    void onDone(String type);
}
