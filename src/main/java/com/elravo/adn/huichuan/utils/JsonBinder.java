/*
 * Converts objects to JSON text and back by reflection over their declared fields, using the
 * org.json classes. toJson and fromJson walk the fields from collectFields and key each one
 * through getJsonKey. On the way out values go through toJsonValue; on the way in through
 * parseList, parseMap and recursive fromJson. Nested objects, lists and String-keyed maps are
 * therefore handled at any depth. A failure at any level surfaces as a JsonBindException wrapping
 * the cause.
 */
package com.elravo.adn.huichuan.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于Json 与 对象之间的转换
 */
public final class JsonBinder {

    public static String toJson(Object object) throws JsonBindException {
        JSONObject json = new JSONObject();
        try {
            Class<?> clazz = object.getClass();
            List<Field> declaredFields = collectFields(clazz);
            // Private and static fields are included; a null value goes to JSONObject.put, which
            // drops the key, so null fields are absent from the output.
            for (Field field : declaredFields) {
                field.setAccessible(true);
                Object value = field.get(object);
                json.put(getJsonKey(field), toJsonValue(value));
            }
            return json.toString();
        } catch (Exception e) {
            throw new JsonBindException(e);
        }
    }

    public static <T> T fromJson(String jsonData, Class<T> classOfT) throws JsonBindException {
        // Empty input or the literal text null yields null rather than an instance.
        if (TextUtils.isEmpty(jsonData) || TextUtils.equals(jsonData, "null")) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            // The target needs a no-argument constructor; setAccessible lets a private one be
            // used.
            Constructor<T> constructor = classOfT.getDeclaredConstructor();
            constructor.setAccessible(true);
            T instance = constructor.newInstance();
            List<Field> declaredFields = collectFields(classOfT);
            for (Field field : declaredFields) {
                field.setAccessible(true);
                // A missing key or JSON null leaves the field at whatever the constructor set.
                Object value = json.opt(getJsonKey(field));
                if (value != null && value != JSONObject.NULL) {
                    // Arrays become a list of the element type from getListElementType.
                    if (value instanceof JSONArray) {
                        String jsonListValue = value.toString();
                        Class<?> clazz = getListElementType(field);
                        List<?> list = parseList(jsonListValue, clazz);
                        field.set(instance, list);
                    } else if (isPrimitiveValue(value)) {
                        // A value the field cannot take, such as a Double for an int field, is
                        // dropped silently and the field keeps its value.
                        try {
                            field.set(instance, value);
                        } catch (Exception ignore) {
                        }
                    } else {
                        // What remains is a JSON object: a field declared exactly as Map becomes a
                        // String-keyed map of its value type, any other field is bound by
                        // recursing with the field's type.
                        if (Map.class == field.getType()) {
                            Class<?>[] typeArgs = getMapTypeArgs(field);
                            checkMapTypes(typeArgs);
                            field.set(instance, parseMap(value.toString(), typeArgs[1]));
                        } else {
                            field.set(instance, fromJson(value.toString(), field.getType()));
                        }
                    }
                }
            }
            return instance;
        } catch (Exception e) {
            throw new JsonBindException(e);
        }
    }

    private static String listToJson(List<?> list) throws JsonBindException {
        JSONArray json = new JSONArray();
        try {
            for (Object value : list) {
                // Each element goes through toJsonValue, so lists of lists or of objects nest as
                // arrays and objects.
                json.put(toJsonValue(value));
            }
        } catch (Exception e) {
            throw new JsonBindException(e);
        }
        return json.toString();
    }

    private static <T> List<T> parseList(String jsonListData, Class<T> jsonClass) throws JsonBindException {
        List<T> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonListData);
            for (int i = 0; i < jsonArray.length(); ++i) {
                Object value = jsonArray.get(i);
                // Objects are bound to jsonClass, strings and numbers are added as they are
                // through an unchecked cast, and a nested array or JSON null aborts the whole
                // list.
                if (value instanceof JSONObject) {
                    T model = fromJson(value.toString(), jsonClass);
                    list.add(model);
                } else if (isPrimitiveValue(value)) {
                    list.add((T) value);
                } else {
                    throw new Exception("toList Exception : unSupportType");
                }
            }
        } catch (Exception e) {
            throw new JsonBindException(e);
        }
        return list;
    }

    private static Object toJsonValue(Object value) throws JsonBindException, JSONException {
        if (value == null) {
            return null;
        }

        // Order matters: List and Map first, then strings, numbers and booleans as they are, byte
        // arrays and Bitmaps as an empty object, other arrays through JSONArray's array
        // constructor, anything else as a nested object via toJson.
        if (value instanceof List<?>) {
            String json = listToJson((List<?>) value);
            return new JSONArray(json);
        } else if (value instanceof Map) {
            // The cast does not check keys; a non-String key fails when mapToJson reads it and
            // surfaces as JsonBindException.
            String json = mapToJson((Map<String, ?>) value);
            return new JSONObject(json);

        } else if (isPrimitiveValue(value)) {
            return value;
        } else if (isBinaryValue(value)) {
            return new JSONObject();
        } else if (value.getClass().isArray()) {
            return new JSONArray(value);
        } else {
            String json = toJson(value);
            return new JSONObject(json);
        }
    }

    /**
     * Character, Short and Byte are not in this set, so on output they fall through to the
     * nested-object branch.
     */
    private static boolean isPrimitiveValue(Object value) {
        return value instanceof String
                || value instanceof Integer
                || value instanceof Boolean
                || value instanceof Double
                || value instanceof Long
                || value instanceof Float;
    }

    private static boolean isBinaryValue(Object value) {
        return value instanceof byte[]
                || value instanceof Bitmap;
    }

    private static String mapToJson(Map<String, ?> data) throws JsonBindException {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : data.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                json.put(key, toJsonValue(value));
            }
        } catch (Exception e) {
            throw new JsonBindException(e);
        }
        return json.toString();
    }

    private static <T> Map<String, T> parseMap(String jsonData, Class<T> jsonClass) throws JsonBindException {
        Map<String, T> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Object values are bound to jsonClass, strings and numbers kept, and arrays or
                // JSON null abort with an exception; the HashMap does not keep the JSON key order.
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    value = fromJson(value.toString(), jsonClass);
                } else if (!isPrimitiveValue(value)) {
                    throw new Exception("toList Exception : unSupportType");
                }
                map.put(key, (T) value);
            }
        } catch (Exception e) {
            throw new JsonBindException(e);
        }
        return map;
    }

    /**
     * Walks from the class up each superclass and stops before Object, so subclass fields come
     * first and a name redeclared in a subclass appears twice.
     */
    private static List<Field> collectFields(Class<?> clazz) {
        List<Field> allFields = new ArrayList<>();
        do {
            Field[] declaredFields = clazz.getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                allFields.add(declaredFields[i]);
            }
            clazz = clazz.getSuperclass();
        } while (!clazz.equals(Object.class));
        return allFields;
    }

    /**
     * A JsonField annotation supplies the key; without one the Java field name is used.
     */
    private static String getJsonKey(Field field) {
        JsonField jsonField = field.getAnnotation(JsonField.class);
        return jsonField == null ? field.getName() : jsonField.key();
    }

    /**
     * The annotation's type, or null when the field has no JsonField.
     */
    private static Class getAnnotatedClass(Field field) {
        JsonField jsonField = field.getAnnotation(JsonField.class);
        return jsonField != null ? jsonField.type() : null;
    }

    /**
     * Accepts List or any subtype; the annotation's type wins when present and non-null, otherwise
     * the first generic argument, so a raw List field without annotation fails the
     * ParameterizedType cast.
     */
    private static Class getListElementType(Field field) throws Exception {
        Class<?> type = field.getType();
        if (List.class != type
                && !List.class.isAssignableFrom(field.getType())) {
            throw new Exception("not a List,ArrayList Field@" + field);
        }
        Class<?> clazz = null;
        JsonField jsonField = field.getAnnotation(JsonField.class);
        if (jsonField != null) {
            clazz = jsonField.type();
        }
        if (clazz == null) {
            clazz = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        }
        return clazz;
    }

    /**
     * 获取Map字段的键、值类型
     */
    private static Class[] getMapTypeArgs(Field field) throws Exception {
        // Only a field declared exactly as Map passes; Map<String, Ad> gives {String, Ad}.
        Class<?> type = field.getType();
        if (Map.class != type) {
            throw new Exception("not a Map Field");
        }
        ParameterizedType pType = (ParameterizedType) field.getGenericType();
        return new Class[]{(Class<?>) pType.getActualTypeArguments()[0],
                (Class<?>) pType.getActualTypeArguments()[1]};
    }

    /**
     * JSON object keys are strings, so only String keys are allowed; Map<Integer, Ad> is rejected
     * here.
     */
    private static void checkMapTypes(Class<?>[] typeArgs) throws Exception {
        if (typeArgs == null || typeArgs.length != 2) {
            throw new Exception("invalid map k-v type: " + Arrays.toString(typeArgs));
        }

        Class<?> keyType = typeArgs[0];
        if (!keyType.equals(String.class)) {
            throw new Exception("invalid map key type: " + keyType);
        }
    }


}
