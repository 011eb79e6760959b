/*
 * Reads body set types, optionally joined with their sets and the full part and color tree. The
 * two gender-aware queries build a gender clause from the same three cases and concatenate it into
 * the SQL instead of binding it, so only the fixed literals shown ever reach the query. Both order
 * by type id first, so rows for one type are contiguous.
 */
package com.dorlavan.avatarstudio.heroes.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BodySetTypeDao {

    /**
     * Table and column names; the queries spell them literally and do not read these constants.
     */
    public static final String TABLE_NAME = "body_set_types";
    public static final String ROW_ID = "_id";
    public static final String ROW_TYPE_NAME = "type_name";

    private SQLiteDatabase db;

    public BodySetTypeDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * SELECT * returns whatever columns body_set_types has, at most one row, because _id is
     * matched exactly.
     */
    public Cursor getBodySetType(int bodySetTypeId) {
        String idStr = Integer.toString(bodySetTypeId);
        String qString = "SELECT * FROM body_set_types WHERE _id = ?";
        return db.rawQuery(qString, new String[]{idStr});
    }

    public Cursor getBodySetTypes() {
        // Ordered by the table's ordering column instead of its id.
        String qString = "SELECT * FROM body_set_types ORDER BY ordering ASC";
        return db.rawQuery(qString, new String[]{});
    }

    /**
     * Returns only types that have at least one selectable set, one row per type and set. gender
     * "m" or "f" keeps sets of that gender plus 'x'. "x" keeps 'x', 'm' and 'f' but drops any
     * other value. Any other string adds no gender filter. A null gender throws
     * NullPointerException.
     */
    public Cursor getBodySetTypesWithBodySetsOnly(String gender) {
        String genderClause = "";
        if (gender.equals("m")) {
            // Each clause ends in "AND " because the next fragment starts directly with the
            // selectable test; an empty clause leaves valid SQL.
            genderClause = "(body_sets.set_gender = 'x' OR body_sets.set_gender = 'm') AND ";
        } else if (gender.equals("f")) {
            genderClause = "(body_sets.set_gender = 'x' OR body_sets.set_gender = 'f') AND ";
        } else if (gender.equals("x")) {
            genderClause = "(body_sets.set_gender = 'x' OR body_sets.set_gender = 'm' OR body_sets.set_gender = 'f') AND ";
        }
        String orderClause = "";
        // Between the ordering column and the id, "m" sorts by ascending priority and "f" by
        // descending priority; any other gender has no priority key.
        if (gender.equals("m")) {
            orderClause = "body_sets.priority ASC, ";
        } else if (gender.equals("f")) {
            orderClause = "body_sets.priority DESC, ";
        }
        String qString = "SELECT body_set_types._id, body_set_types.type_name, body_sets._id, body_sets.set_name, body_sets.flippable, body_sets.set_gender, body_sets.default_color, body_sets.selectable " +
                "FROM body_set_types, body_sets " +
                "WHERE body_sets.type_id = body_set_types._id AND " +
                genderClause +
                "body_sets.selectable = 1 " +
                "ORDER BY body_set_types._id ASC, body_sets.ordering ASC, " + orderClause + "body_sets._id ASC";
        Cursor cursor = db.rawQuery(qString, new String[]{});
        return cursor;
    }

    /**
     * Returns the whole type, set, part and color tree in one cursor: one row per type, set, part
     * and selectable color. The sort keys nest in that order, so a caller can group rows by
     * walking them once. The gender clause matches the one above, but priority here is always
     * ascending whatever the gender.
     */
    public Cursor getFullBodySetTypes(String gender) {
        String genderClause = "";
        if (gender.equals("m")) {
            genderClause = "(body_sets.set_gender = 'x' OR body_sets.set_gender = 'm') AND ";
        } else if (gender.equals("f")) {
            genderClause = "(body_sets.set_gender = 'x' OR body_sets.set_gender = 'f') AND ";
        } else if (gender.equals("x")) {
            genderClause = "(body_sets.set_gender = 'x' OR body_sets.set_gender = 'm' OR body_sets.set_gender = 'f') AND ";
        }
        String qString = "SELECT body_set_types._id, body_set_types.type_name, body_sets._id, body_sets.set_name, body_sets.flippable, body_set_colors.icon_color, body_parts._id, body_parts.part_name, body_parts.layer, body_part_colors.ini_color, body_part_colors.end_color, body_sets.set_gender, body_sets.default_color, body_sets.selectable " +
                "FROM body_set_types, body_sets, body_set_colors, body_part_sets, body_parts, body_part_colors " +
                "WHERE body_sets.type_id = body_set_types._id " +
                "AND body_sets._id = body_set_colors.set_id " +
                "AND body_sets._id = body_part_sets.set_id " +
                "AND body_part_sets.part_id = body_parts._id " +
                "AND body_part_colors.part_id = body_parts._id " +
                "AND body_part_colors.set_id = body_sets._id " +
                "AND body_part_colors.set_color_id = body_set_colors._id AND " +
                genderClause +
                "body_set_colors.selectable = 1 " +
                "AND body_sets.selectable = 1 " +
                "ORDER BY body_set_types._id ASC, body_sets.ordering ASC, body_sets.priority ASC, " +
                "body_sets._id ASC, body_parts._id ASC, body_set_colors.icon_color DESC";
        Cursor cursor = db.rawQuery(qString, new String[]{});
        return cursor;
    }

}
