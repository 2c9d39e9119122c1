/*
 * Parses JSON text into a new instance of the requested class. A BaseModel subclass fills itself
 * through its own parseJson and nothing more is done. Any other class gets its public non-static,
 * non-final fields, inherited ones included, set by reflection when the JSON holds a key of the
 * same name. Fields of a type not listed below are skipped.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 文本转对象：BaseModel 由它自己的 parseJson 读取；其他类按字段名填充公有字段
 * （基本类型、String、JSONObject、JSONArray），JSON 中没有的键保持默认值。
 */
public class JsonMapper {

    public <T> T fromJson(String json, Class<T> cls) throws Exception {
        JSONObject obj = new JSONObject(json);
        // newInstance needs an accessible no-argument constructor; without one it throws, and the
        // exception goes straight to the caller.
        T result = cls.newInstance();
        if (result instanceof BaseModel) {
            ((BaseModel) result).parseJson(obj);
            return result;
        }
        for (Field field : cls.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
                    || !obj.has(field.getName())) {
                continue;
            }
            String name = field.getName();
            Class<?> type = field.getType();
            if (type == int.class) {
                // The opt getters never throw, so a present but unconvertible value sets 0, false
                // or NaN instead of failing.
                field.setInt(result, obj.optInt(name));
            } else if (type == long.class) {
                field.setLong(result, obj.optLong(name));
            } else if (type == double.class) {
                field.setDouble(result, obj.optDouble(name));
            } else if (type == float.class) {
                field.setFloat(result, (float) obj.optDouble(name));
            } else if (type == boolean.class) {
                field.setBoolean(result, obj.optBoolean(name));
            } else if (type == String.class) {
                field.set(result, obj.optString(name));
            } else if (type == JSONObject.class) {
                field.set(result, obj.optJSONObject(name));
            } else if (type == JSONArray.class) {
                field.set(result, obj.optJSONArray(name));
            }
        }
        return result;
    }
}
