// Stand-in for LitePal's org.litepal.crud.LitePalSupport: base class of the entities stored in SQLite.
package org.litepal.crud;

import android.database.SQLException;

import org.litepal.EntityTable;

public class LitePalSupport {

    /** Id of this object's row; 0 while it is not stored. */
    long baseObjId;

    /** Inserts this object, or updates its row if it is stored already. */
    public boolean save() {
        try {
            EntityTable table = EntityTable.of(getClass());
            if (baseObjId > 0 && table.update(this, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            baseObjId = table.insert(this);
            return baseObjId > 0;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Updates the rows that match conditions (conditions[0] a WHERE clause, the rest its
     * "?" values) with this object's values; stores it as a new row when none match.
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        try {
            String[] args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
            EntityTable table = EntityTable.of(getClass());
            long[] ids = table.ids(conditions[0], args);
            if (ids.length == 0) {
                return save();
            }
            table.update(this, conditions[0], args);
            if (ids.length == 1) {
                baseObjId = ids[0];
                table.setId(this, ids[0]);
            }
            return true;
        } catch (SQLException e) {
            return false;
        }
    }
}
