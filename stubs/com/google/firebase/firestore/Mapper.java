// Part of the Cloud Firestore stand-in: maps the app's objects to document fields and back through
// their bean getters (getX, isX) and setters (setX).
package com.google.firebase.firestore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class Mapper {
    private Mapper() {
    }

    /** The fields a document made from this object holds: one per public getter. */
    static Map<String, Object> toFields(Object object) {
        Map<String, Object> fields = new HashMap<>();
        // Only getters are read in this stub, unlike Firestore, whose mapper also reads public
        // fields and honours annotations such as @Exclude and @PropertyName.
        for (Method method : object.getClass().getMethods()) {
            String property = getterProperty(method);
            if (property != null) {
                fields.put(property, toStored(invoke(method, object)));
            }
        }
        return fields;
    }

    /** A value as a document stores it: enums by name, integers as Long, decimals as Double. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Lists, maps and nested objects throw in this stub, unlike Firestore, which stores them
        // as arrays, maps and nested maps.
        throw new IllegalArgumentException("Unsupported field value of type " + value.getClass().getName());
    }

    /** A new object of the type, filled through its setters from the fields that have one. */
    static <T> T toObject(Map<String, Object> fields, Class<T> type) {
        T object;
        try {
            object = type.getConstructor().newInstance();
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
                | InvocationTargetException e) {
            throw new RuntimeException("Could not create " + type.getName() + " (no public no-argument constructor)", e);
        }
        // Only setters are filled and fields without one are skipped silently, unlike Firestore,
        // which also sets public fields and logs a warning for unknown properties.
        for (Method method : type.getMethods()) {
            String property = setterProperty(method);
            if (property != null && fields.containsKey(property)) {
                Object value = fromStored(fields.get(property), method.getParameterTypes()[0], property);
                if (value != null || !method.getParameterTypes()[0].isPrimitive()) {
                    invoke(method, object, value);
                }
            }
        }
        return object;
    }

    private static Object fromStored(Object value, Class<?> type, String property) {
        if (value == null) {
            return null;
        }
        if (type.isEnum() && value instanceof String) {
            return enumValue(type, (String) value);
        }
        if (value instanceof Date && type == Date.class) {
            return new Date(((Date) value).getTime());
        }
        Class<?> boxed = boxed(type);
        if (value instanceof Number && Number.class.isAssignableFrom(boxed)) {
            Number number = (Number) value;
            if (boxed == Integer.class) {
                return number.intValue();
            }
            if (boxed == Long.class) {
                return number.longValue();
            }
            if (boxed == Double.class) {
                return number.doubleValue();
            }
            if (boxed == Float.class) {
                return number.floatValue();
            }
        }
        if (boxed.isInstance(value)) {
            return value;
        }
        throw new RuntimeException("Could not convert field " + property + " (" + value.getClass().getName()
                + ") to " + type.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        return type;
    }

    /** "title" for getTitle(), "pinned" for isPinned(); null if the method is no getter. */
    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    /** "title" for setTitle(String); null if the method is no setter. */
    private static String setterProperty(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1
                || !name.startsWith("set") || name.length() <= 3) {
            return null;
        }
        return decapitalize(name.substring(3));
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Exception in " + method.getName(), e.getCause());
        }
    }
}
