/*
 * Reads body sets and their color palettes from BodySetDao cursors into BodySet objects and
 * integer lists. Rows that repeat a set id are folded into one BodySet, and each row adds its icon
 * color, so a set's colors are the rows the DAO returns for it. Every method closes its cursor
 * before returning.
 */
package com.dorlavan.avatarstudio.heroes.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavan.avatarstudio.domain.BodySet;
import com.dorlavan.avatarstudio.heroes.repository.BodySetDao;

import java.util.ArrayList;
import java.util.List;

public class BodySetManager {
    private BodySetDao bodySetDao;

    public BodySetManager(SQLiteDatabase db){
        this.bodySetDao = new BodySetDao(db);
    }

    /**
     * Reads id, name, type id, gender, the flippable flag (1 means true), the icon color and, at
     * index 7, the default color; column 6 is not read. Selectable is set to true whatever the row
     * holds. Returns null when no row matches.
     */
    public BodySet getBodySet(int bodySetId){
        BodySet bodySet = null;

        Cursor c = bodySetDao.getBodySet(bodySetId);

        if (c.moveToFirst()){
            do {
                int id = c.getInt(0);
                String bodySetName = c.getString(1);
                int bodySetTypeId = c.getInt(2);
                String gender = c.getString(3);
                boolean flippable = (c.getInt(4) == 1);
                int iconColor = c.getInt(5);
                boolean selectable = true;
                int defaultColor = c.getInt(7);

                if (null == bodySet){
                    bodySet = new BodySet(id, bodySetName, bodySetTypeId,
                            gender, flippable, defaultColor, selectable);
                }

                bodySet.addColor(iconColor);
            } while (c.moveToNext());
        }

        c.close();

        return bodySet;
    }

    /**
     * Same fold as getBodySet, but over many sets. Rows of one set must be adjacent, since a
     * repeated id is matched to the last set added; ids 3, 3, 4 give set 3 with two colors and set
     * 4 with one.
     */
    public List<BodySet> getBodySets(int bodySetTypeId, String gender){
        List<BodySet> bodySets = new ArrayList<BodySet>();

        Cursor c = bodySetDao.getBodySets(bodySetTypeId, gender);

        if (c.moveToFirst()){
            do {
                int bodySetId = c.getInt(0);
                String bodySetName = c.getString(1);
                int typeId = c.getInt(2);
                String genderDb = c.getString(3);
                boolean flippable = (c.getInt(4) == 1);
                int iconColor = c.getInt(5);
                boolean selectable = true;
                int defaultColor = c.getInt(7);

                BodySet bodySet;

                if (!inArray(bodySetId, bodySets)){
                    bodySet = new BodySet(bodySetId, bodySetName, typeId,
                            genderDb, flippable, defaultColor, selectable);
                    bodySets.add(bodySet);
                } else {
                    bodySet = bodySets.get(bodySets.size() - 1);
                }

                bodySet.addColor(iconColor);
            } while (c.moveToNext());
        }

        c.close();

        return bodySets;
    }

    /**
     * Adds one entry per row, in cursor order, from column 0, and returns an empty list when
     * nothing matches.
     */
    public List<Integer> getBodySetColorPalette(int bodySetId){
        List<Integer> colorList = new ArrayList<Integer>();

        Cursor c = bodySetDao.getBodySetColorPalette(bodySetId);

        if (c.moveToFirst()) {
            do {
                int iconColor = c.getInt(0);

                colorList.add(iconColor);
            } while (c.moveToNext());
        }

        c.close();

        return colorList;
    }

    /**
     * Linear scan by id; a null list or null entries count as no match.
     */
    private boolean inArray(int bodySetId, List<BodySet> bodySets){
        if (null != bodySets){
            for (BodySet b : bodySets){
                if (null != b && b.getBodySetId() == bodySetId){
                    return true;
                }
            }
        }

        return false;
    }
}
