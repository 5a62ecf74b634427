/*
 * SQLite store for cached entities and read records. Four entity tables share one schema, the
 * entity as JSON plus owner columns used for filtering and deletion, and each entity class maps to
 * one table by its position in TABLE_CLASSES, with EntityDao converting entities to and from rows.
 * A separate readrecords table keys read content ids. One helper is kept per application context.
 */
package com.drabetro.cloud.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.ServiceItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SpecialSlideEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String[] TABLES = {"news", "slides", "specialslides", "personalservice"};
    private static final Class<?>[] TABLE_CLASSES = {NewItem.class, SlideNewItem.class, SpecialSlideEntity.class, ServiceItemEntity.class};
    private static DatabaseHelper instance;
    private final Context appContext;

    private DatabaseHelper(Context context) {
        super(context, "cmscloud.db", null, 1);
        appContext = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Keyed by the application context, so calls from any activity reuse the same helper.
        if (instance == null || instance.appContext != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("create table " + table + " (_id integer primary key autoincrement, menuid text, personalid text, specialid text, flag text, json text)");
        }
        db.execSQL("create table readrecords (id text primary key, type integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Exact class match: a subclass of a listed entity has no table and throws.
     */
    private static String table(Class<?> clazz) {
        for (int i = 0; i < TABLE_CLASSES.length; i++) {
            if (TABLE_CLASSES[i] == clazz) return TABLES[i];
        }
        throw new IllegalArgumentException("no table for " + clazz);
    }

    public <T> List<T> query(EntityDao<T> dao, Class<T> clazz, String table, String where, String[] args) {
        List<T> list = new ArrayList<T>();
        // The caller names the table and where is appended right after it, so it must be empty or
        // start with a space, as in " where menuid=?" giving "select json from news where menuid=?
        // order by _id"; rows come back in insertion order.
        Cursor cursor = getReadableDatabase().rawQuery("select json from " + table + where + " order by _id", args);
        try {
            while (cursor.moveToNext()) {
                list.add(dao.fromCursor(cursor, clazz));
            }
        } finally {
            // Closed in finally so a parse failure in fromCursor cannot leave the cursor open.
            cursor.close();
        }
        return list;
    }

    public <T> void insert(EntityDao<T> dao, T entity) {
        getWritableDatabase().insert(table(entity.getClass()), null, dao.toValues(entity));
    }

    public <T> void delete(EntityDao<T> dao, T entity) {
        // NewItem rows are deleted by personalid, SpecialSlideEntity rows by specialid and all
        // others by menuid, each matched against the entity's own value of that property.
        String column = entity instanceof NewItem ? "personalid" : entity instanceof SpecialSlideEntity ? "specialid" : "menuid";
        deleteBy(dao, entity, column);
    }

    public <T> void deleteByMenu(EntityDao<T> dao, T entity) {
        deleteBy(dao, entity, "menuid");
    }

    private <T> void deleteBy(EntityDao<T> dao, T entity, String column) {
        getWritableDatabase().delete(table(entity.getClass()), column + "=?", new String[]{dao.columnValue(entity, column)});
    }

    /**
     * where follows SQLiteDatabase.delete rules: no where keyword, and null deletes every row in
     * the class's table.
     */
    public <T> void delete(EntityDao<T> dao, Class<T> clazz, String where, String[] args) {
        getWritableDatabase().delete(table(clazz), where, args);
    }

    void saveRead(String id, int type) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        // Ignoring conflicts keeps the first row for an id, so marking an item read again neither
        // fails nor changes its stored type.
        getWritableDatabase().insertWithOnConflict("readrecords", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public Set<String> queryReadIds() {
        Set<String> ids = new HashSet<String>();
        Cursor cursor = getReadableDatabase().rawQuery("select id from readrecords", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
