// Stand-in for LitePal's org.litepal.FluentQuery: a query built by LitePal.where(...).order(...).
package org.litepal;

import java.util.List;

public class FluentQuery {
    String where;
    String[] whereArgs;
    String orderBy;

    FluentQuery() {
    }

    /** conditions[0] is the WHERE clause; the rest are the values of its "?" placeholders. */
    public FluentQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            whereArgs = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, whereArgs, 0, whereArgs.length);
        }
        return this;
    }

    /** An ORDER BY clause, e.g. "dataTime desc". */
    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return EntityTable.of(modelClass).query(where, whereArgs, orderBy);
    }
}
