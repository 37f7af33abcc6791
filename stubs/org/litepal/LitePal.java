// Stand-in for LitePal's org.litepal.LitePal: entry point of a small ORM over Android's SQLite.
package org.litepal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private LitePal() {
    }

    /** Must be called once (from Application.onCreate) before any other call. */
    public static void initialize(Context context) {
        EntityTable.init(context);
    }

    /** conditions[0] is the WHERE clause; the rest are the values of its "?" placeholders. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    /** All rows of the class's table, or only those with the given ids. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        EntityTable table = EntityTable.of(modelClass);
        if (ids == null || ids.length == 0) {
            return table.query(null, null, null);
        }
        List<T> result = new ArrayList<>();
        for (long id : ids) {
            result.addAll(table.<T>query("id = ?", new String[]{String.valueOf(id)}, null));
        }
        return result;
    }

    /** Deletes the row with this id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return EntityTable.of(modelClass).delete(id);
    }
}
