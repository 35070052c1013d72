/*
 * Wraps a reflected static Method so it can be called for a typed result, without checked
 * exceptions.
 */
package app.virtual;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A static method found by ReflectLoader.
 */
public class MethodRef<T> {

    private final Method method;

    MethodRef(Method method) {
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        try {
            // The receiver is null because the method is static, and the unchecked cast means a
            // wrong T fails where the caller uses the result.
            return (T) method.invoke(null, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
