/*
 * Wraps a reflected Field and turns IllegalAccessException into RuntimeException, so callers need
 * no checked handling; the value is cast to T unchecked, so a wrong T fails only where the result
 * is used.
 */
package app.virtual;

import java.lang.reflect.Field;

/**
 * A field found by ReflectLoader; obj is ignored for a static field.
 */
public class FieldRef<T> {

    private final Field field;

    FieldRef(Field field) {
        this.field = field;
    }

    @SuppressWarnings("unchecked")
    public T get(Object obj) {
        try {
            return (T) field.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void set(Object obj, T value) {
        try {
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
