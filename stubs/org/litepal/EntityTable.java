// Part of the LitePal stand-in (org.litepal): one SQLite table per entity class, its columns made
// by reflection from the class's fields. A long/int field named "id" holds the row id.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EntityTable {

    private static final String DB_NAME = "litepal.db";
    private static final Map<Class<?>, EntityTable> TABLES = new HashMap<>();
    private static SQLiteOpenHelper helper;
    private static Field baseObjIdField;

    private final Class<?> type;
    private final String name;
    private final List<Field> columns = new ArrayList<>();
    private Field idField;

    static synchronized void init(Context context) {
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        TABLES.clear();
    }

    /** The table of this class, created in the database on first use. */
    public static synchronized EntityTable of(Class<?> type) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        EntityTable table = TABLES.get(type);
        if (table == null) {
            table = new EntityTable(type);
            table.create(helper.getWritableDatabase());
            TABLES.put(type, table);
        }
        return table;
    }

    private EntityTable(Class<?> type) {
        this.type = type;
        this.name = type.getSimpleName();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                Column column = f.getAnnotation(Column.class);
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || (column != null && column.ignore()) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                if (idField == null && (f.getName().equals("id") || f.getName().equals("_id"))
                        && (f.getType() == long.class || f.getType() == int.class)) {
                    idField = f;
                } else {
                    columns.add(f);
                }
            }
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        return null;
    }

    private void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name)
                .append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns) {
            sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            Column column = f.getAnnotation(Column.class);
            if (column != null && column.unique()) {
                sql.append(" UNIQUE");
            }
            if (column != null && !column.defaultValue().isEmpty()) {
                // DDL takes no bound parameters: the default is written as an escaped literal.
                sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
            }
        }
        db.execSQL(sql.append(')').toString());
        for (Field f : columns) {
            Column column = f.getAnnotation(Column.class);
            if (column != null && column.index()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS \"" + name + "_" + f.getName() + "\" ON \""
                        + name + "\" (\"" + f.getName() + "\")");
            }
        }
    }

    private ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns) {
                Object v = f.get(entity);
                if (v == null) {
                    continue; // the column keeps its default
                }
                if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    if (v instanceof Float || v instanceof Double) {
                        values.put(f.getName(), ((Number) v).doubleValue());
                    } else {
                        values.put(f.getName(), ((Number) v).longValue());
                    }
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Inserts a new row; the entity takes its id. Returns the id, or -1 on failure. */
    public long insert(Object entity) {
        long id = helper.getWritableDatabase().insertOrThrow("\"" + name + "\"", null, values(entity));
        setId(entity, id);
        return id;
    }

    /** Updates the rows matching where (with its args) with the entity's values. */
    public int update(Object entity, String where, String[] whereArgs) {
        return helper.getWritableDatabase().update("\"" + name + "\"", values(entity), where, whereArgs);
    }

    public int delete(long id) {
        return helper.getWritableDatabase().delete("\"" + name + "\"", "id = ?", new String[]{String.valueOf(id)});
    }

    /** Ids of the rows matching where (with its args). */
    public long[] ids(String where, String[] whereArgs) {
        try (Cursor c = helper.getReadableDatabase().query("\"" + name + "\"", new String[]{"id"},
                where, whereArgs, null, null, null)) {
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        }
    }

    /** Gives the entity its row id (its id field and LitePalSupport's base id). */
    public void setId(Object entity, long id) {
        try {
            if (idField != null) {
                if (idField.getType() == int.class) {
                    idField.setInt(entity, (int) id);
                } else {
                    idField.setLong(entity, id);
                }
            }
            if (entity instanceof LitePalSupport) {
                if (baseObjIdField == null) {
                    baseObjIdField = LitePalSupport.class.getDeclaredField("baseObjId");
                    baseObjIdField.setAccessible(true);
                }
                baseObjIdField.setLong(entity, id);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    <T> List<T> query(String where, String[] whereArgs, String orderBy) {
        List<T> result = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query("\"" + name + "\"", null, where, whereArgs,
                null, null, orderBy)) {
            while (c.moveToNext()) {
                Object entity = type.getDeclaredConstructor().newInstance();
                for (Field f : columns) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(entity, read(c, i, f.getType()));
                    }
                }
                setId(entity, c.getLong(c.getColumnIndexOrThrow("id")));
                result.add((T) entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            return s.isEmpty() ? '\0' : s.charAt(0);
        }
        return c.getString(i);
    }
}
