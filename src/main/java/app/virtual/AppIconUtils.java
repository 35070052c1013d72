package app.virtual;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.soltator.accountmaster.pro.FaceApp;

import java.io.ByteArrayOutputStream;

/**
 * App icons are stored as PNG bytes.
 */
public class AppIconUtils {
    /** Size for drawables without one of their own, such as colours. */
    private static final int DEFAULT_SIZE = 96;

    public static byte[] drawableToBytes(Drawable drawable) {
        // Drawables without a size, such as colours, report -1, so they are drawn at 96 by 96.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bounds must be set before draw, or the drawable paints into whatever bounds it had,
        // possibly empty.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Null for no bytes or bytes that are no image. */
    public static Drawable toDrawable(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // decodeByteArray returns null for bytes it cannot decode.
        return bitmap == null ? null : new BitmapDrawable(FaceApp.getApp().getResources(), bitmap);
    }
}
