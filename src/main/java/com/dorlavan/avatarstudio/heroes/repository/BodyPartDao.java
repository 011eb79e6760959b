/*
 * Reads body parts from SQLite and returns raw Cursors, joining each part to the sets it belongs
 * to, those sets' icon colors and the per-part color range stored for each set color. All four
 * queries select the same eight columns in the same order, use the same join chain and keep only
 * rows whose set and set color are both selectable. They differ only in the id filter and the sort
 * order. A part therefore yields one row per selectable set it belongs to times each selectable
 * color of that set.
 */
package com.dorlavan.avatarstudio.heroes.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class BodyPartDao {

    /**
     * Names of the body_parts table and its columns; the queries below spell these names out
     * literally and do not read these constants.
     */
    public static final String TABLE_NAME = "body_parts";
    public static final String ROW_ID = "_id";
    public static final String ROW_PART_NAME = "part_name";
    public static final String ROW_LAYER = "layer";

    /**
     * Handle supplied by the caller; this class never opens or closes it.
     */
    private SQLiteDatabase db;

    public BodyPartDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Filters by part id through a bound parameter. With no ORDER BY, SQLite makes no promise
     * about row order. Example: a part in 2 selectable sets with 3 selectable colors each returns
     * 6 rows. A part with no selectable set returns an empty cursor.
     */
    public Cursor getBodyPart(int bodyPartId) {
        String idStr = Integer.toString(bodyPartId);
        // body_part_colors is matched on part, set and set color at once, so ini_color and
        // end_color are the range for that exact color choice of that set.
        String qString = "SELECT body_parts._id, body_parts.part_name, body_parts.layer, body_sets._id, body_sets.type_id, body_set_colors.icon_color, body_part_colors.ini_color, body_part_colors.end_color " +
                "FROM body_parts, body_sets, body_part_sets, body_set_colors, body_part_colors " +
                "WHERE body_parts._id = body_part_sets.part_id " +
                "AND body_part_sets.set_id = body_sets._id " +
                "AND body_sets._id = body_set_colors.set_id " +
                "AND body_part_colors.part_id = body_parts._id " +
                "AND body_part_colors.set_id = body_sets._id " +
                "AND body_part_colors.set_color_id = body_set_colors._id " +
                "AND body_parts._id = ? " +
                "AND body_set_colors.selectable = 1 " +
                "AND body_sets.selectable = 1";
        return db.rawQuery(qString, new String[]{idStr});
    }

    /**
     * Returns every part of one set. Ordering by part id first keeps all color rows of one part
     * next to each other, with the highest icon_color first.
     */
    public Cursor getBodyParts(int bodySetId) {
        String idStr = Integer.toString(bodySetId);
        String qString = "SELECT body_parts._id, body_parts.part_name, body_parts.layer, body_sets._id, body_sets.type_id, body_set_colors.icon_color, body_part_colors.ini_color, body_part_colors.end_color " +
                "FROM body_parts, body_sets, body_part_sets, body_set_colors, body_part_colors " +
                "WHERE body_parts._id = body_part_sets.part_id " +
                "AND body_part_sets.set_id = body_sets._id " +
                "AND body_sets._id = body_set_colors.set_id " +
                "AND body_part_colors.part_id = body_parts._id " +
                "AND body_part_colors.set_id = body_sets._id " +
                "AND body_part_colors.set_color_id = body_set_colors._id " +
                "AND body_sets._id = ? " +
                "AND body_set_colors.selectable = 1 " +
                "AND body_sets.selectable = 1 " +
                "ORDER BY body_parts._id ASC, body_set_colors.icon_color DESC";
        return db.rawQuery(qString, new String[]{idStr});
    }

    /**
     * The id list is written straight into the SQL as an IN clause instead of bound parameters;
     * the values are ints, so they can only add digits and a minus sign. Example: [3, 7] becomes
     * "AND body_parts._id IN (3, 7)". A null or empty list falls back to "_id = 0", which matches
     * only a part whose id is 0.
     */
    public Cursor getBodyParts(List<Integer> bodyPartIds) {
        String idStr;
        if (bodyPartIds == null) {
            idStr = "AND body_parts._id = 0";
        } else {
            int ct = bodyPartIds.size();
            if (ct > 0) {
                idStr = "AND body_parts._id IN (";
                for (int i = 0; i < ct; i++) {
                    if (i > 0) {
                        idStr += ", ";
                    }
                    // Auto-unboxing throws NullPointerException if the list holds a null element.
                    int bodyPartId = bodyPartIds.get(i);
                    idStr += bodyPartId;
                }
                idStr += ")";
            } else {
                idStr = "AND body_parts._id = 0";
            }
        }
        // Sorting by layer descending returns the highest layer first, then colors by descending
        // icon_color within each layer.
        String qString = "SELECT body_parts._id, body_parts.part_name, body_parts.layer, body_sets._id, body_sets.type_id, body_set_colors.icon_color, body_part_colors.ini_color, body_part_colors.end_color " +
                "FROM body_parts, body_sets, body_part_sets, body_set_colors, body_part_colors " +
                "WHERE body_parts._id = body_part_sets.part_id " +
                "AND body_part_sets.set_id = body_sets._id " +
                "AND body_sets._id = body_set_colors.set_id " +
                "AND body_part_colors.part_id = body_parts._id " +
                "AND body_part_colors.set_id = body_sets._id " +
                "AND body_part_colors.set_color_id = body_set_colors._id " +
                "AND body_set_colors.selectable = 1 " +
                "AND body_sets.selectable = 1 " +
                idStr + " " +
                "ORDER BY body_parts.layer DESC, body_set_colors.icon_color DESC";
        // No placeholders remain in this SQL, so the argument array is empty.
        return db.rawQuery(qString, new String[]{});
    }

    /**
     * Same as the id-list overload above, but filters on set ids, returning every part of each
     * listed set. A null or empty list gives "body_sets._id = 0".
     */
    public Cursor getBodyPartsFromBodySetList(List<Integer> bodySetIds) {
        String idStr;
        if (bodySetIds == null) {
            idStr = "AND body_sets._id = 0";
        } else {
            int ct = bodySetIds.size();
            if (ct > 0) {
                idStr = "AND body_sets._id IN (";
                for (int i = 0; i < ct; i++) {
                    if (i > 0) {
                        idStr += ", ";
                    }
                    int bodySetId = bodySetIds.get(i);
                    idStr += bodySetId;
                }
                idStr += ")";
            } else {
                idStr = "AND body_sets._id = 0";
            }
        }
        String qString = "SELECT body_parts._id, body_parts.part_name, body_parts.layer, body_sets._id, body_sets.type_id, body_set_colors.icon_color, body_part_colors.ini_color, body_part_colors.end_color " +
                "FROM body_parts, body_sets, body_part_sets, body_set_colors, body_part_colors " +
                "WHERE body_parts._id = body_part_sets.part_id " +
                "AND body_part_sets.set_id = body_sets._id " +
                "AND body_sets._id = body_set_colors.set_id " +
                "AND body_part_colors.part_id = body_parts._id " +
                "AND body_part_colors.set_id = body_sets._id " +
                "AND body_part_colors.set_color_id = body_set_colors._id " +
                "AND body_set_colors.selectable = 1 " +
                "AND body_sets.selectable = 1 " +
                idStr + " " +
                "ORDER BY body_parts.layer DESC, body_set_colors.icon_color DESC";
        return db.rawQuery(qString, new String[]{});
    }

}
