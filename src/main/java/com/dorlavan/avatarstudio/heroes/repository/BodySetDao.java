/*
 * Reads body sets joined with their selectable icon colors, giving one row per set and color. Each
 * query returns the same eight columns in the same order, sorted by set id and then descending
 * icon color, so a set's colors arrive together. Unlike the part queries, the set queries do not
 * filter on body_sets.selectable; that flag is returned as a column.
 */
package com.dorlavan.avatarstudio.heroes.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BodySetDao {

    public static final String TABLE_NAME = "body_sets";
    public static final String ROW_ID = "_id";
    public static final String ROW_SET_NAME = "set_name";
    public static final String ROW_TYPE_ID = "type_id";
    public static final String ROW_SET_GENDER = "set_gender";
    public static final String ROW_FLIPPABLE = "flippable";
    public static final String ROW_SELECTABLE = "selectable";

    private SQLiteDatabase db;

    public BodySetDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * One set by id, with one row per selectable color; an unknown id or a set without selectable
     * colors gives an empty cursor.
     */
    public Cursor getBodySet(int bodySetId) {
        String idStr = Integer.toString(bodySetId);
        String qString = "SELECT body_sets._id, set_name, body_sets.type_id, body_sets.set_gender, body_sets.flippable, body_set_colors.icon_color, body_sets.selectable, body_sets.default_color " +
                "FROM body_sets, body_set_colors " +
                "WHERE body_sets._id = body_set_colors.set_id " +
                "AND body_set_colors.selectable = 1 " +
                "AND body_sets._id = ? " +
                "ORDER BY body_sets._id ASC, body_set_colors.icon_color DESC";
        return db.rawQuery(qString, new String[]{idStr});
    }

    /**
     * Filters by set type. gender "x" drops the gender filter entirely; any other value keeps sets
     * whose gender is 'x' or equal to it, bound as a parameter. Example: "f" returns sets marked
     * 'x' and 'f'. A null gender throws NullPointerException at equals.
     */
    public Cursor getBodySets(int bodySetTypeId, String gender) {
        Cursor cursor;
        String idStr = Integer.toString(bodySetTypeId);
        if (gender.equals("x")) {
            String qString = "SELECT body_sets._id, set_name, body_sets.type_id, body_sets.set_gender, body_sets.flippable, body_set_colors.icon_color, body_sets.selectable, body_sets.default_color " +
                    "FROM body_sets, body_set_colors " +
                    "WHERE body_sets._id = body_set_colors.set_id " +
                    "AND body_set_colors.selectable = 1 " +
                    "AND body_sets.type_id = ? " +
                    "ORDER BY body_sets._id ASC, body_set_colors.icon_color DESC";
            cursor = db.rawQuery(qString, new String[]{idStr});
        } else {
            String qString = "SELECT body_sets._id, set_name, body_sets.type_id, body_sets.set_gender, body_sets.flippable, body_set_colors.icon_color, body_sets.selectable, body_sets.default_color " +
                    "FROM body_sets, body_set_colors " +
                    "WHERE body_sets._id = body_set_colors.set_id " +
                    "AND body_set_colors.selectable = 1 " +
                    "AND body_sets.type_id = ? " +
                    "AND (body_sets.set_gender = 'x' OR body_sets.set_gender = ?) " +
                    "ORDER BY body_sets._id ASC, body_set_colors.icon_color DESC";
            cursor = db.rawQuery(qString, new String[]{idStr, gender});
        }
        return cursor;
    }

    /**
     * Returns only the icon_color column of one set's selectable colors, sorted by the ordering
     * column and then by descending color.
     */
    public Cursor getBodySetColorPalette(int bodySetId) {
        String qString = "SELECT icon_color " +
                "FROM body_set_colors " +
                "WHERE set_id = ? " +
                "AND selectable = 1 " +
                "ORDER BY ordering ASC, icon_color DESC";
        return db.rawQuery(qString, new String[]{Integer.toString(bodySetId)});
    }

}
