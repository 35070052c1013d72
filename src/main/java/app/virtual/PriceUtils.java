package app.virtual;

import android.text.TextUtils;

public class PriceUtils {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** Index of the first digit of a formatted price ("$29.99" gives 1), -1 when it has none. */
    public static int findAmountStart(String price) {
        // Any Unicode digit counts, as Character.isDigit decides. "$29.99" gives 1 and "USD" gives
        // -1.
        for (int i = 0; i < price.length(); i++) {
            if (Character.isDigit(price.charAt(i)))
                return i;
        }
        return -1;
    }
}
