/*
 * Builds BodySetType trees from BodySetTypeDao cursors: types hold body sets, and in the full
 * variants sets hold body parts with their colors. The grouping methods read one flat joined row
 * at a time and need equal type, set and part ids to sit on adjacent rows. Each level compares its
 * id with the previous row's and either reuses the last object added or starts a new one. The
 * "complete" and "with body sets only" variants then copy the grouped sets onto the full list of
 * types from getBodySetTypes, so types with no matching rows still appear. The BodySetTypeList
 * methods wrap these lists.
 */
package com.dorlavan.avatarstudio.heroes.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.dorlavan.avatarstudio.domain.BodyPart;
import com.dorlavan.avatarstudio.domain.BodySet;
import com.dorlavan.avatarstudio.domain.BodySetType;
import com.dorlavan.avatarstudio.domain.BodySetTypeList;
import com.dorlavan.avatarstudio.heroes.repository.BodySetTypeDao;

import java.util.ArrayList;
import java.util.List;

public class BodySetTypeManager {
    private BodySetTypeDao bodySetTypeDao;

    public BodySetTypeManager(SQLiteDatabase db){
        this.bodySetTypeDao = new BodySetTypeDao(db);
    }

    /**
     * Reads only the first row and returns null when the id has no row.
     */
    public BodySetType getBodySetType(int bodySetTypeId){
        BodySetType bodyType = null;

        Cursor c = bodySetTypeDao.getBodySetType(bodySetTypeId);

        if (c.moveToFirst()){
            int id = c.getInt(0);
            String name = c.getString(1);

            bodyType = new BodySetType(id, name);
        }

        c.close();

        return bodyType;
    }

    /**
     * Builds one BodySetType per row, in cursor order, from column 0 (id) and column 1 (name).
     */
    public List<BodySetType> getBodySetTypes(){
        List<BodySetType> bodyTypes = new ArrayList<BodySetType>();

        Cursor c = this.bodySetTypeDao.getBodySetTypes();

        if (c.moveToFirst()){
            do {
                int id = c.getInt(0);
                String name = c.getString(1);

                BodySetType bodyType = new BodySetType(id, name);

                bodyTypes.add(bodyType);
            } while (c.moveToNext());
        }

        c.close();

        return bodyTypes;
    }

    public List<BodySetType> getBodySetTypesWithBodySetsOnly(String gender){
        // Maps each type id to the number of rows seen for it, incremented once per row.
        SparseIntArray map = new SparseIntArray();
        int ct;
        List<BodySetType> baseBodySetTypes = this.getBodySetTypes();
        List<BodySetType> bodySetTypes = new ArrayList<BodySetType>();
        // These hold the previous row's ids. Starting them at 0 means the first row opens a new
        // type and set only if its ids are nonzero.
        int bodySetTypeIdLast = 0;
        int bodySetIdLast = 0;

        Cursor c = this.bodySetTypeDao.getBodySetTypesWithBodySetsOnly(gender);

        if (c.moveToFirst()){
            do {
                int bodySetTypeId = c.getInt(0);
                String bodySetTypeName = c.getString(1);
                int bodySetId = c.getInt(2);
                String bodySetName = c.getString(3);
                boolean flippable = (c.getInt(4) == 1);
                String genderDb = c.getString(5);
                int defaultColor = c.getInt(6);
                boolean selectable = true;

                // indexOfKey is negative when the key is absent, so a type seen for the first time
                // counts up from 0.
                if (map.indexOfKey(bodySetTypeId) < 0){
                    ct = 0;
                } else {
                    ct = map.get(bodySetTypeId);
                }

                ct++;
                map.put(bodySetTypeId, ct);

                BodySetType bodySetType;

                // A type id equal to the previous row's means the same type continues, so the last
                // type added is reused. Otherwise a fresh type is made, and it joins the result
                // only further down, once its set has been attached.
                if (bodySetTypeId == bodySetTypeIdLast){
                    bodySetType = bodySetTypes.get(bodySetTypes.size() - 1);
                } else {
                    bodySetType = new BodySetType(bodySetTypeId, bodySetTypeName);
                }

                List<BodySet> bodySets = bodySetType.getBodySets();
                BodySet bodySet;

                if (bodySetId == bodySetIdLast){
                    bodySet = bodySets.get(bodySets.size() - 1);
                } else {
                    bodySet = new BodySet(bodySetId, bodySetName, bodySetTypeId,
                            genderDb, flippable, defaultColor, selectable);
                }

                // The set and the type are appended only when their ids changed, so each one is
                // added once even though it spans many rows.
                if (bodySetId != bodySetIdLast){
                    bodySets.add(bodySet);
                }

                if (bodySetTypeId != bodySetTypeIdLast){
                    bodySetTypes.add(bodySetType);
                }

                bodySetTypeIdLast = bodySetTypeId;
                bodySetIdLast = bodySetId;
            } while (c.moveToNext());
        }

        c.close();

        // Each base type whose id matches a grouped type takes that type's sets, while base types
        // with no rows keep the sets they were built with. The returned list is the base list, so
        // its order and membership follow getBodySetTypes, and the nested loops cost base types
        // times grouped types.
        for (BodySetType baseBodySetType : baseBodySetTypes){
            int baseBodySetTypeId = baseBodySetType.getBodySetTypeId();

            for (BodySetType bodySetType : bodySetTypes){
                int bsTypeId = bodySetType.getBodySetTypeId();

                if (baseBodySetTypeId == bsTypeId){
                    baseBodySetType.setBodySets(bodySetType.getBodySets());
                }
            }
        }

        return baseBodySetTypes;
    }

    /**
     * Reads 14 columns per row: type id and name, set id and name, flippable, icon color, part id,
     * part name and layer, initial and end colors, gender at 11, default color at 12 and
     * selectable at 13 (1 means true). For example, rows (1,10,100,red), (1,10,100,blue),
     * (1,10,101,red) and (2,20,200,green) give types 1 and 2. Type 1 holds set 10 with part 100
     * (red, blue) and part 101 (red), and type 2 holds set 20 with part 200 (green). Types with no
     * rows are absent.
     */
    public List<BodySetType> getFullBodySetTypes(String gender){
        List<BodySetType> bodySetTypes = new ArrayList<BodySetType>();

        Cursor c = this.bodySetTypeDao.getFullBodySetTypes(gender);

        if (c.moveToFirst()){
            int bodySetTypeIdLast = 0;
            int bodySetIdLast = 0;
            int bodyPartIdLast = 0;

            do {
                int bodySetTypeId = c.getInt(0);
                String bodySetTypeName = c.getString(1);
                int bodySetId = c.getInt(2);
                String bodySetName = c.getString(3);
                boolean flippable = (c.getInt(4) == 1);
                String genderDb = c.getString(11);
                int iconColor = c.getInt(5);
                int bodyPartId = c.getInt(6);
                String bodyPartName = c.getString(7);
                int layer = c.getInt(8);
                int iniColor = c.getInt(9);
                int endColor = c.getInt(10);
                int defaultColor = c.getInt(12);
                boolean selectable = (c.getInt(13) == 1);

                BodySetType bodySetType;

                if (bodySetTypeId == bodySetTypeIdLast){
                    bodySetType = bodySetTypes.get(bodySetTypes.size() - 1);
                } else {
                    bodySetType = new BodySetType(bodySetTypeId, bodySetTypeName);
                }

                List<BodySet> bodySets = bodySetType.getBodySets();
                BodySet bodySet;

                if (bodySetId == bodySetIdLast){
                    bodySet = bodySets.get(bodySets.size() - 1);
                } else {
                    bodySet = new BodySet(bodySetId, bodySetName, bodySetTypeId,
                            genderDb, flippable, defaultColor, selectable);
                }

                // Runs on every row, so a set gets one addColor call per part color row; whether
                // repeats are merged is up to BodySet.
                bodySet.addColor(iconColor);

                List<BodyPart> bodyParts = bodySet.getBodyParts();
                BodyPart bodyPart;

                // A part id is compared only with the previous row's, so the same part id
                // reappearing after another part would start a second BodyPart.
                if (bodyPartId == bodyPartIdLast){
                    bodyPart = bodyParts.get(bodyParts.size() - 1);
                } else {
                    bodyPart = new BodyPart(bodyPartId, bodyPartName, layer,
                            bodySetId, bodySetTypeId);
                }

                bodyPart.addRenderColors(iconColor, iniColor, endColor);

                // Objects are appended after they are filled, innermost first, and each only when
                // its id changed from the previous row.
                if (bodyPartId != bodyPartIdLast){
                    bodyParts.add(bodyPart);
                }

                if (bodySetId != bodySetIdLast){
                    bodySets.add(bodySet);
                }

                if (bodySetTypeId != bodySetTypeIdLast){
                    bodySetTypes.add(bodySetType);
                }

                // These carry the current row's ids into the next iteration as the "previous row"
                // values.
                bodySetTypeIdLast = bodySetTypeId;
                bodySetIdLast = bodySetId;
                bodyPartIdLast = bodyPartId;
            } while (c.moveToNext());
        }

        c.close();

        return bodySetTypes;
    }

    /**
     * Gets all body set types and also the full set types for each body type with the given gender
     */
    public List<BodySetType> getCompleteBodySetTypes(String gender){
        // Groups rows exactly as getFullBodySetTypes does, then copies the grouped sets onto every
        // type from getBodySetTypes, so types with no sets for this gender still appear.
        List<BodySetType> baseBodySetTypes = this.getBodySetTypes();
        List<BodySetType> bodySetTypes = new ArrayList<BodySetType>();
        int bodySetTypeIdLast = 0;
        int bodySetIdLast = 0;
        int bodyPartIdLast = 0;

        Cursor c = this.bodySetTypeDao.getFullBodySetTypes(gender);

        if (c.moveToFirst()){
            do {
                int bodySetTypeId = c.getInt(0);
                String bodySetTypeName = c.getString(1);
                int bodySetId = c.getInt(2);
                String bodySetName = c.getString(3);
                boolean flippable = (c.getInt(4) == 1);
                String genderDb = c.getString(11);
                int iconColor = c.getInt(5);
                int bodyPartId = c.getInt(6);
                String bodyPartName = c.getString(7);
                int layer = c.getInt(8);
                int iniColor = c.getInt(9);
                int endColor = c.getInt(10);
                int defaultColor = c.getInt(12);
                boolean selectable = (c.getInt(13) == 1);

                BodySetType bodySetType;

                if (bodySetTypeId == bodySetTypeIdLast){
                    bodySetType = bodySetTypes.get(bodySetTypes.size() - 1);
                } else {
                    bodySetType = new BodySetType(bodySetTypeId, bodySetTypeName);
                }

                List<BodySet> bodySets = bodySetType.getBodySets();
                BodySet bodySet;

                if (bodySetId == bodySetIdLast){
                    bodySet = bodySets.get(bodySets.size() - 1);
                } else {
                    bodySet = new BodySet(bodySetId, bodySetName, bodySetTypeId,
                            genderDb, flippable, defaultColor, selectable);
                }

                bodySet.addColor(iconColor);

                List<BodyPart> bodyParts = bodySet.getBodyParts();
                BodyPart bodyPart;

                if (bodyPartId == bodyPartIdLast){
                    bodyPart = bodyParts.get(bodyParts.size() - 1);
                } else {
                    bodyPart = new BodyPart(bodyPartId, bodyPartName, layer,
                            bodySetId, bodySetTypeId);
                }

                bodyPart.addRenderColors(iconColor, iniColor, endColor);

                if (bodyPartId != bodyPartIdLast){
                    bodyParts.add(bodyPart);
                }

                if (bodySetId != bodySetIdLast){
                    bodySets.add(bodySet);
                }

                if (bodySetTypeId != bodySetTypeIdLast){
                    bodySetTypes.add(bodySetType);
                }

                bodySetTypeIdLast = bodySetTypeId;
                bodySetIdLast = bodySetId;
                bodyPartIdLast = bodyPartId;
            } while (c.moveToNext());
        }

        c.close();

        for (BodySetType baseBodySetType : baseBodySetTypes){
            int baseBodySetTypeId = baseBodySetType.getBodySetTypeId();

            for (BodySetType bodySetType : bodySetTypes){
                int bsTypeId = bodySetType.getBodySetTypeId();

                if (baseBodySetTypeId == bsTypeId){
                    baseBodySetType.setBodySets(bodySetType.getBodySets());
                }
            }
        }

        return baseBodySetTypes;
    }

    /**
     * Wraps every type from getBodySetTypes; this method attaches no sets.
     */
    public BodySetTypeList getBodySetTypeList(){
        List<BodySetType> bodyTypes = this.getBodySetTypes();
        BodySetTypeList bodySetTypeList = new BodySetTypeList(bodyTypes);
        return bodySetTypeList;
    }

    /**
     * Wraps all types, with the sets found for the given gender attached.
     */
    public BodySetTypeList getBodySetTypeListWithBodySetsOnly(String gender){
        List<BodySetType> bodyTypes = this.getBodySetTypesWithBodySetsOnly(gender);
        BodySetTypeList bodySetTypeList = new BodySetTypeList(bodyTypes);
        return bodySetTypeList;
    }

    /**
     * Wraps only the types that have rows for the given gender, with sets, parts and colors filled
     * in.
     */
    public BodySetTypeList getFullBodySetTypeList(String gender){
        List<BodySetType> bodyTypes = this.getFullBodySetTypes(gender);
        BodySetTypeList bodySetTypeList = new BodySetTypeList(bodyTypes);
        return bodySetTypeList;
    }

    /**
     * Wraps all types, with full sets and parts attached where rows exist for the given gender.
     */
    public BodySetTypeList getCompleteBodySetTypeList(String gender){
        List<BodySetType> bodyTypes = this.getCompleteBodySetTypes(gender);
        BodySetTypeList bodySetTypeList = new BodySetTypeList(bodyTypes);
        return bodySetTypeList;
    }
}
