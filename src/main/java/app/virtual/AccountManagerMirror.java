/*
 * Reflective binding to the framework's IAccountManager interface and its Stub class, resolved by
 * class name through ReflectLoader, with Stub.asInterface declared as a static handle taking an
 * IBinder.
 */
package app.virtual;

import android.os.IBinder;
import android.os.IInterface;

import mirror.MethodParams;

public class AccountManagerMirror {
    public static Class<?> TYPE = ReflectLoader.load(AccountManagerMirror.class, "android.accounts.IAccountManager");

    public static class AccountManagerStubMirror {
        public static Class<?> TYPE = ReflectLoader.load(AccountManagerStubMirror.class, "android.accounts.IAccountManager$Stub");
        @MethodParams({IBinder.class})
        public static MethodRef<IInterface> asInterface;
    }
}
