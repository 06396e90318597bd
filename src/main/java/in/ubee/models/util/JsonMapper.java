/*
 * Converts between org.json values and Java objects by reflection over fields annotated with
 * JsonField. Reading starts at fromJson, which sends each field by its declared type to
 * setListField, setSetField, setMapField or setField. Those call readList, readSet, readMap or
 * readValue, and nested values recurse through parseFromJSON or fromJson. Writing starts at
 * toJson, which routes each annotated field through toJsonValue to the simple, map, iterable or
 * nested-object converter. Every method is static and no state is kept between calls.
 */
package in.ubee.models.util;

import in.ubee.models.exceptions.InvalidMappingException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMapper {

    /**
     * Converts element i to the given type. Primitive and boxed types use the matching typed
     * getter, with float narrowed from getDouble. Any other type needs a no-argument constructor
     * reachable by newInstance and must be Jsonable, or IllegalArgumentException is thrown.
     */
    private static Object parseValue(Class type, JSONArray jsonArray, int i) throws InvalidMappingException, IllegalAccessException, InstantiationException, JSONException {
        Object result = null;
        // A JSON null leaves the result null instead of reaching a typed getter that would throw.
        if (jsonArray.isNull(i)) {
        } else if (type == List.class) {
            result = readList(jsonArray.getJSONArray(i), type);
        } else if (type == Set.class) {
            result = readSet(jsonArray.getJSONArray(i), type);
        } else if (type == String.class) {
            result = jsonArray.getString(i);
        } else if (type == boolean.class || type == Boolean.class) {
            result = jsonArray.getBoolean(i);
        } else if (type == int.class || type == Integer.class) {
            result = jsonArray.getInt(i);
        } else if (type == double.class || type == Double.class) {
            result = jsonArray.getDouble(i);
        } else if (type == float.class || type == Float.class) {
            result = (float) jsonArray.getDouble(i);
        } else if (type == long.class || type == Long.class) {
            result = jsonArray.getLong(i);
        } else {
            result = type.newInstance();
            if (!(result instanceof Jsonable)) {
                throw new IllegalArgumentException("The field type " + result + " must be Jsonable");
            }
            ((Jsonable) result).parseFromJSON(jsonArray.getJSONObject(i));
            // The same object is then filled a second time, reflectively, from the same JSON
            // element.
            fromJson(jsonArray.getJSONObject(i), result);
        }
        return result;
    }

    /**
     * Picks the writer for a field in this order: simple types are returned as is, HashMap and its
     * subclasses become JSON objects, anything Iterable becomes an array, and everything else
     * becomes a nested object.
     */
    private static Object toJsonValue(final Object parent, final Field field) throws InvalidMappingException, IllegalAccessException {
        final Class type = field.getType();
        if (isSimpleType(type)) {
            return getFieldValue(parent, field);
        } else if (HashMap.class.isAssignableFrom(type)) {
            return mapFieldToJson(parent, field);
        } else if (Iterable.class.isAssignableFrom(type)) {
            return iterableFieldToJson(parent, field);
        } else {
            return getFieldAsJson(parent, field);
        }
    }

    /**
     * Reads one key as the given type. For String and nested types, a missing key or JSON null
     * gives null without throwing. The typed getters for primitives and boxes throw JSONException
     * on a missing key, and fromJson relies on that exception to enforce required().
     */
    private static Object readValue(JSONObject json, Class type, String key) throws InvalidMappingException, InstantiationException, InvocationTargetException, JSONException {
        Object result = null;
        if (type == String.class) {
            if (!json.isNull(key)) {
                result = json.getString(key);
            }
        } else if (type == boolean.class || type == Boolean.class) {
            result = json.getBoolean(key);
        } else if (type == int.class || type == Integer.class) {
            result = json.getInt(key);
        } else if (type == double.class || type == Double.class) {
            result = json.getDouble(key);
        } else if (type == float.class || type == Float.class) {
            result = (float) json.getDouble(key);
        } else if (type == long.class || type == Long.class) {
            result = json.getLong(key);
        } else if (!json.isNull(key)) {
            // If instantiate finds no usable no-argument constructor, it throws
            // IllegalAccessException. The catch below swallows it, so the result stays null.
            try {
                result = instantiate(type);
                if (result instanceof Jsonable) {
                    ((Jsonable) result).parseFromJSON(json.getJSONObject(key));
                } else {
                    throw new IllegalArgumentException("The field named " + key + " must be Jsonable");
                }
            } catch (IllegalAccessException ignore) {
            }
        }
        return result;
    }

    /**
     * Creates one instance of the type per element, parses it through its own parseFromJSON or
     * through fromJson, and adds it to the supplied collection, which is also returned. The first
     * failure ends the loop silently. For example, if element 2 of 4 is not an object, only
     * elements 0 and 1 are added.
     */
    public static Collection readObjects(JSONArray jsonArray, Class type, Collection collection) throws InvalidMappingException {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object object = type.newInstance();
                if (object instanceof Jsonable) {
                    ((Jsonable) object).parseFromJSON(jsonArray.getJSONObject(i));
                } else {
                    fromJson(jsonArray.getJSONObject(i), object);
                }
                collection.add(object);
            }
        } catch (InstantiationException | JSONException | IllegalAccessException ignore) {
        }
        return collection;
    }

    /**
     * Appends each element as returned by getString. Unlike readObjects, a JSONException is passed
     * on to the caller instead of being swallowed.
     */
    public static Collection readStrings(JSONArray jsonArray, Collection collection) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            collection.add(jsonArray.getString(i));
        }
        return collection;
    }

    /**
     * Works like readObjects, but reads the array stored under name. A missing or non-array key is
     * swallowed, and the collection comes back unchanged.
     */
    public static Collection readCollection(JSONObject json, Class type, String name, Collection collection) throws InvalidMappingException {
        try {
            JSONArray jsonArray = json.getJSONArray(name);
            for (int i = 0; i < jsonArray.length(); i++) {
                Object object = type.newInstance();
                if (object instanceof Jsonable) {
                    ((Jsonable) object).parseFromJSON(jsonArray.getJSONObject(i));
                } else {
                    fromJson(jsonArray.getJSONObject(i), object);
                }
                collection.add(object);
            }
        } catch (InstantiationException | JSONException | IllegalAccessException ignore) {
        }
        return collection;
    }

    /**
     * Copies one level of keys into a new map, storing for each key what getString returns.
     */
    public static HashMap toHashMap(JSONObject jsonInput) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> iter = jsonInput.keys(); iter.hasNext(); ) {
            String key = iter.next();
            Object value = jsonInput.getString(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Builds a map presized to the key count and converts each value by valueType, using the same
     * table as readValue. List values go through readList; any other type is created by
     * newInstance and filled by fromJson. One unreadable value throws and ends the whole map.
     */
    private static HashMap readMap(final JSONObject jsonObject, final Class type, final Class valueType) throws InvalidMappingException, IllegalAccessException, InstantiationException, JSONException {
        final HashMap map = new HashMap(jsonObject.length());
        Object value;

        for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
            final String key = iterator.next();
            if (valueType == String.class) {
                value = jsonObject.getString(key);
            } else if (valueType == int.class || valueType == Integer.class) {
                value = jsonObject.getInt(key);
            } else if (valueType == boolean.class || valueType == Boolean.class) {
                value = jsonObject.getBoolean(key);
            } else if (valueType == double.class || valueType == Double.class) {
                value = jsonObject.getDouble(key);
            } else if (valueType == float.class || valueType == Float.class) {
                value = (float) jsonObject.getDouble(key);
            } else if (valueType == long.class || valueType == Long.class) {
                value = jsonObject.getLong(key);
            } else if (valueType == List.class) {
                value = readList(jsonObject.getJSONArray(key), valueType);
            } else {
                value = valueType.newInstance();
                fromJson(jsonObject.getJSONObject(key), value);
            }
            map.put(key, value);
        }

        return map;
    }

    /**
     * Collects the elements into a Vector presized to the array length. JSON nulls become null
     * entries, so indexes line up with the array.
     */
    private static List readList(JSONArray jsonArray, Class type) throws InvalidMappingException, IllegalAccessException, InstantiationException, JSONException {
        List result = new Vector(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(parseValue(type, jsonArray, i));
        }
        return result;
    }

    /**
     * Jsonable elements serialize themselves, simple values are added as they are, and any other
     * object is written reflectively by toJson.
     */
    public static JSONArray toJsonArray(Collection input) throws InvalidMappingException {
        JSONArray result = new JSONArray();
        for (Object object : input) {
            if (object instanceof Jsonable) {
                result.put(((Jsonable) object).parseToJSON());
            } else {
                if (isSimpleType(object.getClass())) {
                    result.put(object);
                } else {
                    result.put(toJson(object));
                }
            }
        }
        return result;
    }

    /**
     * Returns null for null input. Otherwise, each annotated field returned by
     * ReflectionUtils.getAllFields is written under its annotation key, and a field that fails to
     * convert is skipped.
     */
    public static JSONObject toJson(Object object) throws InvalidMappingException {
        if (object == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        Field[] fields = ReflectionUtils.getAllFields(object.getClass());
        for (Field field : fields) {
            JsonField jsonField = field.getAnnotation(JsonField.class);
            if (jsonField == null) {
                continue;
            }
            String name = jsonField.key();
            Object value;
            try {
                value = toJsonValue(object, field);
                // A null value adds no key at all rather than a JSON null, so readers see the key
                // as absent.
                if (value != null) {
                    result.put(name, value);
                }
            } catch (IllegalAccessException | JSONException | IllegalArgumentException e) {
                // Fields that cannot be read or written are skipped.
            }
        }
        return result;
    }

    /**
     * Wraps the serialized collection under one key. For example, (["a","b"], "tags") gives
     * {"tags":["a","b"]}. A JSONException is rethrown as InvalidMappingException with the base
     * class name as a prefix.
     */
    public static JSONObject toJsonWithKey(Collection objects, String jsonKey) throws InvalidMappingException {
        JSONObject result = new JSONObject();
        try {
            JSONArray array = new JSONArray();

            for (Object object : objects) {
                if (object instanceof Jsonable) {
                    array.put(((Jsonable) object).parseToJSON());
                } else {
                    if (isSimpleType(object.getClass())) {
                        array.put(object);
                    } else {
                        array.put(toJson(object));
                    }
                }
            }
            result.put(jsonKey, array);

        } catch (JSONException e) {
            throw new InvalidMappingException(JsonableBase.class.getSimpleName() + " " + e.getMessage(), e);
        }
        if (!result.has(jsonKey)) {
            throw new InvalidMappingException(JsonableBase.class.getSimpleName() + " json mapping has failed");
        }
        return result;
    }

    /**
     * Keys are cast to String, so a non-String key throws ClassCastException. Values are put
     * without any conversion.
     */
    public static JSONObject mapToJson(HashMap map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            json.put((String) entry.getKey(), entry.getValue());
        }
        return json;
    }

    /**
     * The field must be declared with a type argument. For example, List<Category> yields Category
     * as the element class, and a new list is assigned on each call.
     */
    private static void setListField(Object parent, Field field, JSONArray jsonArray) throws InvalidMappingException, IllegalAccessException, InstantiationException, JSONException {
        ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
        Class genericType = (Class) parameterizedType.getActualTypeArguments()[0];
        field.set(parent, readList(jsonArray, genericType));
    }

    /**
     * Both type arguments are read from the declaration, such as HashMap<String, Integer>. A new
     * map replaces the field's value.
     */
    private static void setMapField(Object parent, Field field, JSONObject json) throws InvalidMappingException, IllegalAccessException, InstantiationException, JSONException {
        ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
        Class keyType = (Class) parameterizedType.getActualTypeArguments()[0];
        Class valueType = (Class) parameterizedType.getActualTypeArguments()[1];
        field.set(parent, readMap(json, keyType, valueType));
    }

    /**
     * field.set unboxes the result of readValue when the field is primitive.
     */
    private static void setField(Object parent, Field field, JSONObject json, String name) throws InvalidMappingException, IllegalAccessException, InstantiationException, InvocationTargetException, JSONException {
        field.set(parent, readValue(json, field.getType(), name));
    }

    /**
     * Dispatches on the exact declared type, so only List, Set and HashMap get collection
     * handling. A field declared as ArrayList or Map goes through readValue instead.
     */
    public static void fromJson(JSONObject json, Object parent) throws InvalidMappingException {
        Field[] fields = ReflectionUtils.getAllFields(parent.getClass());
        for (Field field : fields) {
            JsonField jsonField = field.getAnnotation(JsonField.class);
            if (jsonField == null) {
                continue;
            }
            String name = jsonField.key();
            try {
                // Fields that cannot be accessed or instantiated are skipped one at a time, and
                // the loop moves on.
                try {
                    if (field.getType() == List.class) {
                        setListField(parent, field, json.getJSONArray(name));
                    } else if (field.getType() == Set.class) {
                        setSetField(parent, field, json.getJSONArray(name));
                    } else if (field.getType() == HashMap.class) {
                        setMapField(parent, field, json.getJSONObject(name));
                    } else {
                        setField(parent, field, json, name);
                    }
                } catch (IllegalAccessException | InstantiationException ignore) {
                    // Fields that cannot be accessed or instantiated are skipped.
                }
            } catch (InvocationTargetException | IllegalArgumentException ignored) {
            } catch (JSONException e) {
                // A missing key or wrong JSON type aborts parsing only for required fields. Any
                // other field keeps its previous value.
                if (jsonField.required()) {
                    throw new InvalidMappingException(field.getName() + " is required.", e);
                } else {
                    if (!e.getMessage().contains("No value for")) {
                    }
                }
            }
        }
    }

    /**
     * True only for primitives, String and the five boxes listed. Short, Byte and Character boxes
     * count as non-simple.
     */
    private static boolean isSimpleType(Class inType) {
        return inType.isPrimitive() || inType == String.class || inType == Long.class || inType == Double.class ||
                inType == Float.class || inType == Integer.class || inType == Boolean.class;
    }

    /**
     * Scans the declared constructors, including non-public ones, and invokes the one with no
     * parameters. A constructor that cannot be reached from here also ends in
     * IllegalAccessException.
     */
    private static Object instantiate(Class type) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        Object result = null;
        Constructor[] constructors = type.getDeclaredConstructors();
        for (Constructor constructor : constructors) {
            if (constructor.getParameterTypes().length == 0) {
                result = constructor.newInstance();
            }
        }
        if (result == null) {
            throw new IllegalAccessException("Missing empty constructor for class " + type);
        }
        return result;
    }

    private static Object getFieldValue(Object parent, Field field) throws IllegalAccessException {
        return field.get(parent);
    }

    /**
     * Works like readList, but fills a HashSet, so elements equal by equals collapse and order is
     * lost. For example, [1,1,2] read as Integer gives {1,2}.
     */
    private static Set readSet(JSONArray jsonArray, Class type) throws InvalidMappingException, IllegalAccessException, InstantiationException, JSONException {
        Set result = new HashSet(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(parseValue(type, jsonArray, i));
        }
        return result;
    }

    /**
     * The unchecked cast means a non-String element throws ClassCastException during iteration.
     */
    public static JSONArray toJsonStringArray(Collection input) {
        JSONArray result = new JSONArray();
        for (String key : (Collection<String>) input) {
            result.put(key);
        }
        return result;
    }

    /**
     * The field must be declared with a type argument, such as Set<String>. A new set is assigned
     * on each call.
     */
    private static void setSetField(Object parent, Field field, JSONArray jsonArray) throws InvalidMappingException, IllegalAccessException, InstantiationException, JSONException {
        ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
        Class genericType = (Class) parameterizedType.getActualTypeArguments()[0];
        field.set(parent, readSet(jsonArray, genericType));
    }

    /**
     * Jsonable values serialize themselves; others recurse through toJson, which returns null for
     * a null field, so the key is left out.
     */
    private static Object getFieldAsJson(final Object parent, final Field field) throws InvalidMappingException, IllegalAccessException {
        final Object value = field.get(parent);
        if (value instanceof Jsonable) {
            return ((Jsonable) value).parseToJSON();
        } else {
            return toJson(value);
        }
    }

    /**
     * A null map returns null, so the key is omitted. A non-String key type throws
     * IllegalArgumentException, which makes toJson skip the field. Non-simple values are written
     * with toJson, not with parseToJSON.
     */
    private static JSONObject mapFieldToJson(final Object parent, final Field field) throws InvalidMappingException, IllegalAccessException {
        final HashMap map = (HashMap) field.get(parent);
        JSONObject jsonMap = null;
        if (map != null) {
            final ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
            final Class keyType = (Class) parameterizedType.getActualTypeArguments()[0];
            final Class valueType = (Class) parameterizedType.getActualTypeArguments()[1];
            if (keyType != String.class) {
                throw new IllegalArgumentException("The keys of the hashmap must be of the type String.");
            }
            Object value;

            jsonMap = new JSONObject();

            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                value = entry.getValue();

                try {
                    if (isSimpleType(valueType)) {
                        jsonMap.put((String) entry.getKey(), value);
                    } else {
                        final JSONObject data = toJson(value);
                        jsonMap.put((String) entry.getKey(), data);
                    }
                } catch (JSONException e) {
                    throw new InvalidMappingException("Invalid key or child values to put in HashMap.", e);
                }
            }
        }

        return jsonMap;
    }

    /**
     * A null iterable returns null. The declared type argument decides whether elements are
     * simple; otherwise each element is checked at runtime for Jsonable.
     */
    private static JSONArray iterableFieldToJson(final Object parent, final Field field) throws InvalidMappingException, IllegalAccessException {
        final Iterable iterable = (Iterable) field.get(parent);
        JSONArray jsonIterable = null;
        if (iterable != null) {
            jsonIterable = new JSONArray();
            final ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
            final Class valueType = (Class) parameterizedType.getActualTypeArguments()[0];
            for (Object object : iterable) {
                if (isSimpleType(valueType)) {
                    jsonIterable.put(object);
                } else if (object instanceof Jsonable) {
                    jsonIterable.put(((Jsonable) object).parseToJSON());
                } else {
                    jsonIterable.put(toJson(object));
                }

            }
        }
        return jsonIterable;
    }
}
