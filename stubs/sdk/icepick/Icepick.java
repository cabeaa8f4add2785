/*
 * Stand-in for Icepick (not served here): saves and restores the @State fields of an object and of
 * its superclasses by reflection, with no generated helpers. Each field goes under the key
 * "icepick." + declaring class name + "." + field name.
 */
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public final class Icepick {

    private static final String PREFIX = "icepick.";

    private Icepick() {
    }

    /** Writes the target's @State fields into state. */
    public static void saveInstanceState(Object target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        for (Class<?> c = target.getClass(); isAppClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isState(field)) {
                    put(state, key(c, field), read(field, target));
                }
            }
        }
    }

    /** Sets the target's @State fields from state; a missing bundle or key leaves a field as it is. */
    @SuppressWarnings("deprecation")
    public static void restoreInstanceState(Object target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        for (Class<?> c = target.getClass(); isAppClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String key = key(c, field);
                if (isState(field) && state.containsKey(key)) {
                    Object value = state.get(key);
                    if (value != null || !field.getType().isPrimitive()) {
                        write(field, target, value);
                    }
                }
            }
        }
    }

    /** Framework and JDK classes carry no @State fields: the walk stops at them. */
    private static boolean isAppClass(Class<?> c) {
        if (c == null) {
            return false;
        }
        String name = c.getName();
        return !(name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin."));
    }

    private static boolean isState(Field field) {
        int modifiers = field.getModifiers();
        return field.isAnnotationPresent(State.class)
                && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers);
    }

    private static String key(Class<?> c, Field field) {
        return PREFIX + c.getName() + "." + field.getName();
    }

    private static Object read(Field field, Object target) {
        try {
            // setAccessible lets this stub save and restore private @State fields as well, unlike
            // Icepick, whose annotation processor rejects a private @State field because the
            // helper class it generates reads and writes the field directly.
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read @State field " + field, e);
        }
    }

    private static void write(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot write @State field " + field, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(Bundle state, String key, Object value) {
        if (value == null) {
            state.putString(key, null);
        } else if (value instanceof Boolean) {
            state.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            state.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            state.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            state.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            state.putDouble(key, (Double) value);
        } else if (value instanceof String) {
            state.putString(key, (String) value);
        } else if (value instanceof Bundle) {
            state.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            state.putParcelable(key, (Parcelable) value);
        } else if (value instanceof ArrayList && allParcelable((ArrayList<?>) value)) {
            state.putParcelableArrayList(key, (ArrayList<? extends Parcelable>) value);
        } else if (value instanceof Serializable) {
            state.putSerializable(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("Cannot save @State value of type "
                    + value.getClass().getName() + " under " + key);
        }
    }

    private static boolean allParcelable(ArrayList<?> list) {
        if (list.isEmpty()) {
            return false;
        }
        for (Object item : list) {
            if (!(item instanceof Parcelable)) {
                return false;
            }
        }
        return true;
    }
}
