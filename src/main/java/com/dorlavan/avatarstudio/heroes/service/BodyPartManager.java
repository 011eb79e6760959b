/*
 * Turns cursors from BodyPartDao into BodyPart objects. Rows that repeat one body part id are
 * folded into a single part, and each row adds one set of render colors to it. Every lookup asks
 * the DAO for a cursor, reads the same eight columns (id, name, layer, set id, set type id, then
 * icon, initial and end colors) and closes the cursor before returning. The list lookups share
 * buildBodyPartList, while the single-part lookup folds its rows inline.
 */
package com.dorlavan.avatarstudio.heroes.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavan.avatarstudio.domain.BodyPart;
import com.dorlavan.avatarstudio.heroes.repository.BodyPartDao;

import java.util.ArrayList;
import java.util.List;

public class BodyPartManager {
    private BodyPartDao bodyPartDao;

    public BodyPartManager(SQLiteDatabase db) {
        this.bodyPartDao = new BodyPartDao(db);
    }

    /**
     * Returns null when the cursor has no rows. Otherwise the part is built from the first row,
     * and every row, the first included, adds its three colors, so three rows for one id give one
     * part with three color entries.
     */
    public BodyPart getBodyPart(int bodyPartId){
        BodyPart bodyPart = null;

        Cursor c = this.bodyPartDao.getBodyPart(bodyPartId);

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(0);
                String bodyPartName = c.getString(1);
                int layer = c.getInt(2);
                int bodySetId = c.getInt(3);
                int bodySetTypeId = c.getInt(4);

                int iconColor = c.getInt(5);
                int iniColor = c.getInt(6);
                int endColor = c.getInt(7);

                // Only the first row's id, name, layer and set ids are kept; later rows contribute
                // colors only.
                if (bodyPart == null){
                    bodyPart = new BodyPart(id, bodyPartName, layer, bodySetId, bodySetTypeId);
                }

                bodyPart.addRenderColors(iconColor, iniColor, endColor);
            } while (c.moveToNext());
        }

        c.close();

        return bodyPart;
    }

    public List<BodyPart> getBodyParts(int bodySetId){
        Cursor c = this.bodyPartDao.getBodyParts(bodySetId);
        List<BodyPart> bodyParts = this.buildBodyPartList(c);
        c.close();
        return bodyParts;
    }

    public List<BodyPart> getBodyParts(List<Integer> bodyPartIds){
        Cursor c = this.bodyPartDao.getBodyParts(bodyPartIds);

        List<BodyPart> bodyParts = this.buildBodyPartList(c);

        c.close();

        return bodyParts;
    }

    public List<BodyPart> getBodyPartsFromBodySetList(List<Integer> bodySetIds){
        Cursor c = this.bodyPartDao.getBodyPartsFromBodySetList(bodySetIds);
        List<BodyPart> bodyParts = this.buildBodyPartList(c);
        c.close();
        return bodyParts;
    }

    /**
     * Rows for one part must arrive next to each other, because a repeated id is matched to the
     * last part added. For example, ids 5, 5, 7 give part 5 with two color sets and part 7 with
     * one.
     */
    private List<BodyPart> buildBodyPartList(Cursor c){
        List<BodyPart> bodyParts = new ArrayList<BodyPart>();

        try {
            if (c.moveToFirst()){
                do {
                    int id = c.getInt(0);
                    String bodyPartName = c.getString(1);
                    int layer = c.getInt(2);
                    int setId = c.getInt(3);
                    int bodySetTypeId = c.getInt(4);

                    int iconColor = c.getInt(5);
                    int iniColor = c.getInt(6);
                    int endColor = c.getInt(7);

                    BodyPart bodyPart;

                    if (!this.inArray(id, bodyParts)){
                        bodyPart = new BodyPart(id, bodyPartName, layer, setId, bodySetTypeId);
                        bodyParts.add(bodyPart);
                    } else {
                        bodyPart = bodyParts.get(bodyParts.size() - 1);
                    }

                    bodyPart.addRenderColors(iconColor, iniColor, endColor);
                } while (c.moveToNext());
            }
        } catch (NullPointerException exception){

        }

        return bodyParts;
    }

    /**
     * Linear scan by id, so building a list of n parts costs on the order of n squared
     * comparisons. A null list or null entries count as no match.
     */
    private boolean inArray(int bodyPartId, List<BodyPart> bodyParts){
        if (null != bodyParts){
            for (BodyPart b : bodyParts){
                if (null != b && b.getBodyPartId() == bodyPartId){
                    return true;
                }
            }
        }

        return false;
    }
}
