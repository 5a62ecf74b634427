/*
 * Maps entities to rows and back through fastjson: the whole entity is stored as JSON, and the
 * owner columns are copied out of it so SQL can filter on them.
 */
package com.drabetro.cloud.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class EntityDao<T> {
    private static final String[] OWNER_COLUMNS = {"menuid", "personalid", "specialid", "flag"};

    public EntityDao(Context context) {
    }

    ContentValues toValues(T entity) {
        JSONObject json = (JSONObject) JSON.toJSON(entity);
        ContentValues values = new ContentValues();
        values.put("json", json.toJSONString());
        for (String column : OWNER_COLUMNS) {
            values.put(column, columnValue(json, column));
        }
        return values;
    }

    String columnValue(T entity, String column) {
        return columnValue((JSONObject) JSON.toJSON(entity), column);
    }

    /**
     * Property names match case-insensitively and null values are skipped, so an entity with
     * menuId 12 yields "12" for menuid; no match yields null.
     */
    private String columnValue(JSONObject json, String column) {
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(column) && entry.getValue() != null) {
                return String.valueOf(entry.getValue());
            }
        }
        return null;
    }

    T fromCursor(Cursor cursor, Class<T> clazz) {
        // Reads only the json column, which is the one column query selects.
        return JSON.parseObject(cursor.getString(cursor.getColumnIndex("json")), clazz);
    }
}
