package com.dorlavan.avatarstudio.heroes.service;

/**
 * Implementers receive a body set id with either a color or a body part id to update.
 */
public interface BodySetTypeManagerInterface {
    public void updateBodySetColorList(int bodySetId, int color);
    public void updateBodySetPartList(int bodySetId, int bodyPartId);
}
