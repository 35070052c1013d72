/*
 * Identifies the device maker by comparing the upper-cased Build.MANUFACTURER with fixed names,
 * and each check reads it again.
 */
package app.virtual;

import android.os.Build;

import java.util.Locale;

/**
 * The device maker, told by Build.MANUFACTURER.
 */
public class RomUtils {

    /** Upper-cased, so an OPPO device gives "OPPO". */
    public static String getManufacturer() {
        // Locale.ROOT turns "xiaomi" into "XIAOMI" even under a Turkish locale, where the default
        // locale would produce a dotted capital I.
        return Build.MANUFACTURER.toUpperCase(Locale.ROOT);
    }

    public static boolean isOppo() {
        return getManufacturer().equals("OPPO");
    }

    public static boolean isMiui() {
        return getManufacturer().equals("XIAOMI");
    }

    public static boolean isEmui() {
        // Two maker names both count as EMUI.
        return getManufacturer().equals("HUAWEI") || getManufacturer().equals("HONOR");
    }

    public static boolean isVivo() {
        return getManufacturer().equals("VIVO");
    }
}
