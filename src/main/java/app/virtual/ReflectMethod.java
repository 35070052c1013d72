/*
 * Wraps a reflected instance Method so it can be called on a given receiver for a typed result.
 */
package app.virtual;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An instance method found by ReflectLoader.
 */
public class ReflectMethod<T> {

    private final Method method;

    ReflectMethod(Method method) {
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            // Invoke failures, including exceptions thrown inside the method, come back wrapped in
            // RuntimeException, and a wrong T fails only where the result is used.
            return (T) method.invoke(receiver, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
