/*
 * Part of the Firestore stand-in (see FirebaseFirestore): a document as it was read. toObject
 * maps each field onto the bean's setter of the same property name, converting numbers to the
 * setter's type; a field without a setter is left out.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : new LinkedHashMap<>(data);
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public <T> T toObject(Class<T> type) {
        if (data == null) return null;
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (!name.startsWith("set") || name.length() < 4 || method.getParameterCount() != 1) continue;
                String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                Object value = data.get(property);
                if (value == null) continue;
                Class<?> target = method.getParameterTypes()[0];
                if (value instanceof Number) {
                    Number number = (Number) value;
                    if (target == Long.class || target == long.class) value = number.longValue();
                    else if (target == Integer.class || target == int.class) value = number.intValue();
                    else if (target == Double.class || target == double.class) value = number.doubleValue();
                }
                method.invoke(bean, value);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map " + id + " onto " + type.getName(), e);
        }
    }
}
