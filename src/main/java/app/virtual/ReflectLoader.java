package app.virtual;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import mirror.MethodParams;
import mirror.MethodReflectParams;

/**
 * Fills a mirror class's static MethodRef, ReflectMethod and FieldRef fields from the same-named
 * members of a class looked up by name.
 */
public class ReflectLoader {

    /**
     * Returns the class named className, or null when it is absent. Each static ref field of the
     * mirror gets the same-named member of that class or its superclasses; a method's parameter
     * types come from @MethodParams or @MethodReflectParams, else the first method of that name is
     * taken. A member that is missing leaves its field null.
     */
    public static Class<?> load(Class<?> mirror, String className) {
        Class<?> target;
        try {
            // Class.forName also initializes the class. A LinkageError, such as a failing static
            // initializer, is treated as an absent class.
            target = Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
        for (Field field : mirror.getDeclaredFields()) {
            // Only static fields of the mirror are filled. Instance fields are left alone.
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Each field is tried on its own, so one failure does not stop the rest.
            try {
                Object ref = null;
                if (field.getType() == FieldRef.class) {
                    Field member = findField(target, field.getName());
                    ref = member == null ? null : new FieldRef<>(member);
                } else if (field.getType() == MethodRef.class || field.getType() == ReflectMethod.class) {
                    Method member = findMethod(target, field);
                    if (member != null) {
                        ref = field.getType() == MethodRef.class ? new MethodRef<>(member) : new ReflectMethod<>(member);
                    }
                } else {
                    // Fields of other types are skipped and never set.
                    continue;
                }
                // The mirror field may be private.
                field.setAccessible(true);
                field.set(null, ref);
            } catch (ClassNotFoundException | IllegalAccessException e) {
                // a parameter class that is absent leaves the field null
            }
        }
        return target;
    }

    private static Field findField(Class<?> type, String name) {
        // Walks up the superclasses, so the first level that declares the name wins over any above
        // it.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> type, Field mirrorField) throws ClassNotFoundException {
        String name = mirrorField.getName();
        Class<?>[] params = null;
        MethodParams methodParams = mirrorField.getAnnotation(MethodParams.class);
        MethodReflectParams reflectParams = mirrorField.getAnnotation(MethodReflectParams.class);
        // @MethodParams wins when both annotations are present.
        if (methodParams != null) {
            params = methodParams.value();
        } else if (reflectParams != null) {
            String[] names = reflectParams.value();
            params = new Class<?>[names.length];
            for (int i = 0; i < names.length; i++) {
                // A parameter class that cannot be loaded throws before any lookup, and load skips
                // the field.
                params[i] = Class.forName(names[i]);
            }
        }
        for (; type != null; type = type.getSuperclass()) {
            try {
                Method method = null;
                if (params != null) {
                    // getDeclaredMethod sees only this level. A miss throws, and the loop moves to
                    // the superclass.
                    method = type.getDeclaredMethod(name, params);
                } else {
                    // getDeclaredMethods returns methods in no set order, so an overloaded name
                    // needs an annotation to pick a definite one.
                    for (Method candidate : type.getDeclaredMethods()) {
                        if (candidate.getName().equals(name)) {
                            method = candidate;
                            break;
                        }
                    }
                }
                if (method != null) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
