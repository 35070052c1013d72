/*
 * Reflective binding to the framework's IApplicationThread interface and its Stub class, both
 * resolved by class name through ReflectLoader. scheduleServiceArgs gives its parameter types as
 * class-name strings, while Stub.asInterface declares IBinder.class directly.
 */
package app.virtual;

import android.os.IBinder;
import android.os.IInterface;

import mirror.MethodParams;
import mirror.MethodReflectParams;

public class ApplicationThreadMirror
{
    public static Class<?> TYPE = ReflectLoader.load(ApplicationThreadMirror.class, "android.app.IApplicationThread");

    @MethodReflectParams({"android.os.IBinder", "android.content.pm.ParceledListSlice"})
    public static ReflectMethod<Void> scheduleServiceArgs;

    public final static class ApplicationThreadStubMirror
    {
        public static Class<?> TYPE = ReflectLoader.load(ApplicationThreadStubMirror.class, "android.app.IApplicationThread$Stub");

        @MethodParams({IBinder.class})
        public static MethodRef<IInterface> asInterface;
    }
}
