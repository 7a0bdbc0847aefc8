/*
 * Parses JSON text into plain Java collections: objects become insertion-ordered LinkedHashMaps,
 * arrays become ArrayLists, JSON null becomes null, and every other value becomes its string form.
 * decode accepts only a top-level object and returns null for anything else, while toValue
 * recurses through toMap and toList for nested values.
 */
package com.zy.game.common.code.impl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 文本解析为 Map：对象为 Map，数组为 List，其他值为文本。
 */
public class JsonObjectCoder {

    /**
     * 解析失败返回 null；第二个参数不使用。
     */
    public Map<String, Object> decode(String json, Object unused) {
        if (json == null) {
            return null;
        }
        try {
            // nextValue reads only the first value, so text after it is ignored; a top-level
            // array, string or number gives null.
            Object value = new JSONTokener(json).nextValue();
            if (!(value instanceof JSONObject)) {
                return null;
            }
            return toMap((JSONObject) value);
        } catch (Exception e) {
            return null;
        }
    }

    private Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt never throws for a key returned by keys(), and toValue converts the result
            // recursively.
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    private List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.opt(i)));
        }
        return list;
    }

    private Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // Numbers and booleans come back as text, for example 12 becomes "12" and true becomes
        // "true", so callers must parse them again.
        return value.toString();
    }
}
