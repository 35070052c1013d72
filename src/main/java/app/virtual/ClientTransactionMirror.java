/*
 * Reflective field handles on the framework's ClientTransaction: its activity callback list, the
 * activity token binder and the lifecycle state request object.
 */
package app.virtual;

import android.os.IBinder;

import java.util.List;

public class ClientTransactionMirror {
    public static Class<?> TYPE = ReflectLoader.load(ClientTransactionMirror.class, "android.app.servertransaction.ClientTransaction");
    public static FieldRef<List<Object>> mActivityCallbacks;
    public static FieldRef<IBinder> mActivityToken;
    public static FieldRef<Object> mLifecycleStateRequest;
}
