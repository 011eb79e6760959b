/*
 * Wraps the list of all body set types and sorts body sets and body parts into them by the type
 * and set ids each item carries. Lookups either follow the full id path or, when an id is not
 * known, scan every type and set and return the first match. Selecting a set first asks the
 * attached manager to refresh the color and part lists for that type and set, then records the
 * choice on the type.
 */
package com.dorlavan.avatarstudio.domain;

import com.dorlavan.avatarstudio.heroes.service.BodySetTypeManagerInterface;

import java.io.Serializable;
import java.util.List;

public class BodySetTypeList implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private List<BodySetType> bodySetTypes;
	/**
	 * Null until setBodySetTypeManagerInterface is called. It must be set before
	 * setSelectedBodySetId is called with an existing set id, because that path uses it without a
	 * check.
	 */
	private BodySetTypeManagerInterface bodySetTypeManagerInterface;
	
	public BodySetTypeList(List<BodySetType> bodySetTypes)
	{
		this.bodySetTypes = bodySetTypes;
		this.bodySetTypeManagerInterface = null;
	}

	public List<BodySetType> getBodySetTypes() {
		return bodySetTypes;
	}
	public void setBodySetTypes(List<BodySetType> bodySetTypes) {
		this.bodySetTypes = bodySetTypes;
	}
	
	public void setBodySetTypeManagerInterface(BodySetTypeManagerInterface bodySetTypeManagerInterface)
	{
		this.bodySetTypeManagerInterface = bodySetTypeManagerInterface;
	}
	
	public BodySetType getBodySetType(int bodySetTypeId)
	{
		if(bodySetTypes != null && bodySetTypes.size() > 0)
		{
			 for(BodySetType bodySetType: bodySetTypes)
			 {
				 if(bodySetType.getBodySetTypeId() == bodySetTypeId)
				 {
					 return bodySetType;
				 }
			 }
		}
		return null;
	}
	
	/**
	 * A set whose type id matches no known type is dropped without notice.
	 */
	public void addBodySet(BodySet bodySet) 
	{
		int bodySetTypeId = bodySet.getBodySetTypeId();
		BodySetType bodySetType = getBodySetType(bodySetTypeId);

		if(bodySetType != null)
		{
			bodySetType.addBodySet(bodySet);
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
	
	public BodySet getBodySet(int bodySetId, int bodySetTypeId)
	{
		BodySetType bodySetType = getBodySetType(bodySetTypeId);
		BodySet bodySet = null;
		
		if(bodySetType != null)
		{
			bodySet = bodySetType.getBodySet(bodySetId);
		}
		
		return bodySet;
	}
	
	/**
	 * Scans types in list order and returns the set from the first type that holds that id. This
	 * is for callers that lack the type id.
	 */
	public BodySet getBodySet(int bodySetId)
	{
		List<BodySetType> bodySetTypes = this.bodySetTypes;
		
		if(bodySetTypes != null && bodySetTypes.size() > 0)
		{
			 for(BodySetType bodySetType: bodySetTypes)
			 {
				if(bodySetType != null)
				{
					 if(bodySetType.hasBodySet(bodySetId))
					 {
						 return bodySetType.getBodySet(bodySetId);
					 }
				}
			 }
		}
				
		return null;
	}
	
	/**
	 * Needs both the type and the set to be present already. A part whose set cannot be found is
	 * skipped.
	 */
	public void addBodyPart(BodyPart bodyPart) 
	{	
		
		int bodySetTypeId = bodyPart.getBodySetTypeId();
		int bodySetId = bodyPart.getBodySetId();
		
		BodySet bodySet = getBodySet(bodySetId, bodySetTypeId);
		
		if(bodySet != null)
		{
			bodySet.addBodyPart(bodyPart);
		}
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
	
	public BodyPart getBodyPart(int bodyPartId, int bodySetId, int bodySetTypeId)
	{
		BodySet bodySet = getBodySet(bodySetId, bodySetTypeId);
		BodyPart bodyPart = null;
		
    	if(bodySet != null)
    	{
    		bodyPart = bodySet.getBodyPart(bodyPartId);
    	}
    	
    	return bodyPart;
	}
	
	public BodyPart getBodyPart(int bodyPartId, int bodySetId)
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
	 * Checks types in order and, within each type, sets in order. Returns the first part with that
	 * id, or null.
	 */
	public BodyPart getBodyPart(int bodyPartId)
	{
		List<BodySetType> bodySetTypes = this.bodySetTypes;
		List<BodySet> bodySets;
		
		if(bodySetTypes != null && bodySetTypes.size() > 0)
		{
			for(BodySetType bodySetType: bodySetTypes)
			{
				if(bodySetType != null)
				{
					bodySets = bodySetType.getBodySets();
					
					if(bodySets != null && bodySets.size() > 0)
					{
						 for(BodySet bodySet: bodySets)
						 {
							 if(bodySet.hasBodyPart(bodyPartId))
							 {
								 return bodySet.getBodyPart(bodyPartId);
							 }
						 }
					}
				}
			}
		}
				
		return null;
	}
	
	/**
	 * The manager's color-list and part-list updates run before the selection changes, so they see
	 * the type while it still holds the previous choice. An unknown type id does nothing. An
	 * unknown nonzero set id leaves the selection as it was.
	 */
	public void setSelectedBodySetId(int bodySetTypeId, int bodySetId) 
	{
		BodySetType bodySetType = getBodySetType(bodySetTypeId);
		
		if(bodySetType != null && bodySetType.hasBodySet(bodySetId))
		{
			bodySetTypeManagerInterface.updateBodySetColorList(bodySetTypeId, bodySetId);
			bodySetTypeManagerInterface.updateBodySetPartList(bodySetTypeId, bodySetId);
			bodySetType.setSelectedBodySetId(bodySetId);
		}
		else if (bodySetType != null && bodySetId == 0) //this means that the user wants to have nothing
		{
			bodySetType.setSelectedBodySetId(bodySetId);
		}
	}
	
	/**
	 * Resets every set in every type to its default color. The selected set ids are left
	 * unchanged.
	 */
	public void setDefaultColors()
	{
		for(BodySetType bodySetType: bodySetTypes)
		{
			List<BodySet> bodySets = bodySetType.getBodySets();
			
			for(BodySet bodySet: bodySets)
			{
				bodySet.setSelectedColor(bodySet.getDefaultColor());
			}
		}
	}
}
