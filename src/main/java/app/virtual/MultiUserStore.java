package app.virtual;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltator.accountmaster.pro.FaceApp;

/**
 * The virtual users clones are installed for, kept in the preferences "multi_users". User 0
 * always exists.
 */
public class MultiUserStore {

    private static final MultiUserStore INSTANCE = new MultiUserStore();

    public static class UserInfo {
        public final int id;
        public final String name;
        public final int flags;

        UserInfo(int id, String name, int flags) {
            this.id = id;
            this.name = name;
            this.flags = flags;
        }
    }

    public static MultiUserStore get() {
        return INSTANCE;
    }

    /** Null when the user does not exist. */
    public UserInfo getUserInfo(int userId) {
        // User 0 is never stored. It is always answered here with fixed values.
        if (userId == 0) {
            return new UserInfo(0, "Owner", 0);
        }
        SharedPreferences prefs = prefs();
        // A user exists exactly when its name key is stored.
        if (!prefs.contains("name_" + userId)) {
            return null;
        }
        return new UserInfo(userId, prefs.getString("name_" + userId, null), prefs.getInt("flags_" + userId, 0));
    }

    /** Creates the user with the lowest free id; null when it could not be stored. */
    public synchronized UserInfo createUser(String name, int flags) {
        SharedPreferences prefs = prefs();
        // Ids start at 1 because 0 is taken by the owner. The lowest gap is reused: with 1 and 3
        // stored, the next id is 2.
        int userId = 1;
        while (prefs.contains("name_" + userId)) {
            userId++;
        }
        // commit, not apply, so the result can be checked and the next scan sees the keys. A null
        // name would store no name key, because SharedPreferences treats a null string as removal.
        boolean stored = prefs.edit()
                .putString("name_" + userId, name)
                .putInt("flags_" + userId, flags)
                .commit();
        return stored ? new UserInfo(userId, name, flags) : null;
    }

    private SharedPreferences prefs() {
        return FaceApp.getApp().getSharedPreferences("multi_users", Context.MODE_PRIVATE);
    }
}
