package app.virtual;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts icons into image views. Icons are small stored PNGs, so they are decoded on the spot.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /** The icon from its bytes, or the placeholder when there are none or they are no image. */
    public void loadBytes(Context context, byte[] bytes, ImageView view, int placeholderRes) {
        Drawable drawable = AppIconUtils.toDrawable(bytes);
        if (drawable != null)
            view.setImageDrawable(drawable);
        else
            view.setImageResource(placeholderRes);
    }

    /**
     * The context is not used.
     */
    public void loadResource(Context context, int res, ImageView view) {
        view.setImageResource(res);
    }
}
