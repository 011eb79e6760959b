/*
 * Holds one category of avatar piece, identified by id and name, with the body sets offered in it
 * and which one is selected. Body sets are added without duplicate ids, and body parts are routed
 * into the set whose id they carry. The selection is stored as a set id, and 0 stands for no
 * selection. Choosing a real set also reapplies that set's current color. Lookups scan the list in
 * insertion order, so the first match wins.
 */
package com.dorlavan.avatarstudio.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BodySetType implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public static final String BODY_TYPE_HAIR_BACK = "hair_back";
	public static final String BODY_TYPE_FACE = "face";
	public static final String BODY_TYPE_EYEBROWS = "eyebrows";
	public static final String BODY_TYPE_EYES = "eyes";
	public static final String BODY_TYPE_NOSE = "nose";
	public static final String BODY_TYPE_MOUTH = "mouth";
	public static final String BODY_TYPE_FEATURES = "features";
	public static final String BODY_TYPE_HAIR_FRONT = "hair_front";
	public static final String BODY_TYPE_BODYSUIT_DETAILS = "bodysuit_details";
	public static final String BODY_TYPE_CLOTHING_TOP = "clothing_top";
	public static final String BODY_TYPE_CLOTHING_BOTTOM = "clothing_bottom";
	public static final String BODY_TYPE_BELT = "belt";
	public static final String BODY_TYPE_ACCESSORIES = "accessories";
	public static final String BODY_TYPE_HAT = "hat";
	public static final String BODY_TYPE_BODYSUIT = "bodysuit";
	public static final String BODY_TYPE_JACKET = "jacket";
	public static final String BODY_TYPE_GLOVES = "gloves";
	public static final String BODY_TYPE_LOGO = "logo";
	public static final String BODY_TYPE_SHOES = "shoes";
	public static final String BODY_TYPE_CAPE = "cape";
	public static final String BODY_TYPE_BACKGROUND = "background";
	
	private int     bodySetTypeId;
	private String  bodySetTypeName;
	/**
	 * Id of the chosen body set, or 0 for none. It starts at 0 and changes only through
	 * setSelectedBodySetId.
	 */
	private int     selectedBodySetId;
	private List<BodySet> bodySets;
	
	public BodySetType(int bodySetTypeId, String bodySetTypeName)
	{
		this.bodySetTypeId   = bodySetTypeId;
		this.bodySetTypeName = bodySetTypeName;
		this.selectedBodySetId = 0;
		this.bodySets = new ArrayList<BodySet>();
	}
	
	public int getBodySetTypeId() {
		return bodySetTypeId;
	}
	public String getBodySetTypeName() {
		return bodySetTypeName;
	}
	public int getSelectedBodySetId() {
		return selectedBodySetId;
	}
	/**
	 * Returns the live list, so changes a caller makes to it alter this type directly and skip the
	 * duplicate check in addBodySet.
	 */
	public List<BodySet> getBodySets() {
		return bodySets;
	}
	public void setBodySetTypeId(int bodySetTypeId) {
		this.bodySetTypeId = bodySetTypeId;
	}
	public void setBodySetTypeName(String bodySetTypeName) {
		this.bodySetTypeName = bodySetTypeName;
	}
	public void setBodySets(List<BodySet> bodySets) {
		this.bodySets = bodySets;
	}
	
	/**
	 * Accepts only an id present in bodySets, or 0. Any other id is ignored and the previous
	 * selection stays. For a present id the field is stored before updateSelectedBodySetColor
	 * runs, because that method finds the set by the stored id.
	 */
	public void setSelectedBodySetId(int selectedBodySetId) 
	{
		if(hasBodySet(selectedBodySetId))
		{
			this.selectedBodySetId = selectedBodySetId;
			updateSelectedBodySetColor();
		}
		else if (selectedBodySetId == 0) //this means that the user wants to have nothing
		{
			this.selectedBodySetId = selectedBodySetId;
		}
	}
	
	/**
	 * Passes the selected set's current color back into its own setter, so setSelectedColor runs
	 * again for the set that was just chosen.
	 */
	public void updateSelectedBodySetColor()
	{
		BodySet bodySet = getSelectedBodySet();
		bodySet.setSelectedColor(bodySet.getSelectedColor());
	}
	
	/**
	 * Keeps ids unique: a later set whose id is already present is dropped, so the first one added
	 * wins.
	 */
	public void addBodySet(BodySet bodySet) 
	{
		int bodySetId = bodySet.getBodySetId();
		if(!hasBodySet(bodySetId))
		{
			bodySets.add(bodySet);
		}
	}
	
	public void addBodySets(List<BodySet> bodySets) 
	{
		if(bodySets != null)
		{
			for(BodySet b: bodySets)
			{
				addBodySet(b);
			}
		}
	}
	
	public BodySet getBodySet(int bodySetId)
	{
		if(bodySets.size() > 0)
		{
			for(BodySet bodySet: bodySets)
			{
				if(bodySet.getBodySetId() == bodySetId)
				{
					return bodySet;
				}
			}
		}
		
		return null;
	}
	
	public boolean hasBodySet(int bodySetId)
	{
		if(bodySets.size() > 0)
		{
			for(BodySet b: bodySets)
			{
				if(b.getBodySetId() == bodySetId)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Finds the target set by the part's body set id, so that set has to be added through
	 * addBodySet before its parts are.
	 */
	public void addBodyPart(BodyPart bodyPart) 
	{	
		int bodySetId = bodyPart.getBodySetId();
		BodySet bodySet = getBodySet(bodySetId);
		
		bodySet.addBodyPart(bodyPart);
	}
	
	public void addBodyParts(List<BodyPart> bodyParts) 
	{
		if(bodyParts != null)
		{
			for(BodyPart b: bodyParts)
			{
				addBodyPart(b);
			}
		}
	}
	
	public BodyPart getBodyPart(int bodySetId, int bodyPartId)
	{
		BodySet bodySet = getBodySet(bodySetId);
		BodyPart bodyPart = null;
		
    	if(bodySet != null)
    	{
    		bodyPart = bodySet.getBodyPart(bodyPartId);
    	}
    	
    	return bodyPart;
	}
	
	/**
	 * Searches every set in order and returns the first part with that id, or null. Unlike the
	 * two-argument overload, the caller does not need to know which set holds the part.
	 */
	public BodyPart getBodyPart(int bodyPartId)
	{
		List<BodySet> bodySets = this.bodySets;
		List<BodyPart> bodyParts;
		
		if(bodySets != null && bodySets.size() > 0)
		{
			 for(BodySet bodySet: bodySets)
			 {
				 if(bodySet != null)
				 {
					 bodyParts = bodySet.getBodyParts();
					 
					 if(bodyParts != null && bodyParts.size() > 0)
					 {
						 for(BodyPart bodyPart: bodyParts)
						 {
							 if(bodyPart.getBodyPartId() == bodyPartId)
							 {
								 return bodyPart;
							 }
						 }
					 }
				 }
			}
		}
		
		return null;
	}
	
	public BodySet getSelectedBodySet()
	{
		for(BodySet bodySet: bodySets)
		{
			if(bodySet.getBodySetId() == selectedBodySetId)
			{
				return bodySet;
			}
		}
		return null;
	}
	
	/**
	 * Returns the zero-based index of the selected set in bodySets, or -1 when no set has that id.
	 * Example: with ids [4, 9, 12] and 9 selected the result is 1. A selection of 0 gives -1
	 * unless some set has id 0.
	 */
	public int getSelectedBodySetPosId()
	{
		int posId = 0;
		
		for(BodySet bodySet: bodySets)
		{
			if(bodySet.getBodySetId() == selectedBodySetId)
			{
				return posId;
			}
			posId++;
		}
		
		return -1;
	}
}
