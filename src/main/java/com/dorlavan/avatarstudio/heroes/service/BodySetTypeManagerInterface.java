package com.dorlavan.avatarstudio.heroes.service;

/**
 * Implementers receive a body set type id and a body set id, and fill in that set's colors or
 * parts.
 */
public interface BodySetTypeManagerInterface {
    public void updateBodySetColorList(int bodySetTypeId, int bodySetId);
    public void updateBodySetPartList(int bodySetTypeId, int bodySetId);
}
