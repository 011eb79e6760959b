/*
 * Groups the body parts that make up one selectable avatar item, together with its palette,
 * selected color and flip state. Color and flip changes are pushed into every contained BodyPart
 * so their caches and flags follow the set, and rendering is delegated to each part's
 * buildAndLoadDrawable. The add methods keep parts unique by bodyPartId and colors unique by
 * value.
 */
package com.dorlavan.avatarstudio.domain;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BodySet implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int bodySetId;
	private String bodySetName;
	private int bodySetTypeId;
	private String gender;
	
	private boolean flippable;
	private List<BodyPart> bodyParts;
	private List<Integer> availableColors;
	
	/**
	 * defaultColor copies the constructor's color and no method here changes it afterwards, while
	 * selectedColor follows setSelectedColor.
	 */
	private Integer selectedColor;
	private Integer defaultColor;
	private boolean flipped;
	
	private boolean available;
	
	public BodySet(int bodySetId, String bodySetName, int bodySetTypeId,
			String gender, boolean flippable, int selectedColor, 
			boolean available) {
		super();
		this.bodySetId = bodySetId;
		this.bodySetName = bodySetName;
		this.bodySetTypeId = bodySetTypeId;
		this.gender = gender;
		this.flippable = flippable;
		// Assigned directly rather than through setSelectedColor. The part list is still empty,
		// and parts added later keep their own selectedColor until setSelectedColor runs.
		this.selectedColor = selectedColor;
		this.defaultColor = selectedColor;
		this.flipped = false;
		this.bodyParts = new ArrayList<BodyPart>();
		this.availableColors = new ArrayList<Integer>();
		this.available = available;
	}
	public int getBodySetId() {
		return bodySetId;
	}
	public String getBodySetName() {
		return bodySetName;
	}
	public int getBodySetTypeId() {
		return bodySetTypeId;
	}
	public String getGender() {
		return gender;
	}
	public boolean isFlippable() {
		return flippable;
	}
	public List<BodyPart> getBodyParts() {
		return bodyParts;
	}
	public List<Integer> getAvailableColors() {
		return availableColors;
	}
	public Integer getSelectedColor() {
		return selectedColor;
	}
	public Integer getDefaultColor() {
		return defaultColor;
	}
	public boolean isFlipped() {
		return flipped;
	}	
	public boolean isAvailable() {
		return available;
	}
	
	public void setBodySetId(int bodySetId) {
		this.bodySetId = bodySetId;
	}
	public void setBodySetName(String bodySetName) {
		this.bodySetName = bodySetName;
	}
	public void setBodySetTypeId(int bodySetTypeId) {
		this.bodySetTypeId = bodySetTypeId;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setFlippable(boolean flippable) {
		this.flippable = flippable;
	}
	public void setBodyParts(List<BodyPart> bodyParts) {
		this.bodyParts = bodyParts;
	}
	public void setAvailableColors(List<Integer> availableColors) {
		this.availableColors = availableColors;
	}
	/**
	 * Also sets the color on every part, which changes the cache key they build and read. A null
	 * color throws NullPointerException once any part exists, because BodyPart takes an int.
	 */
	public void setSelectedColor(Integer selectedColor) {
		this.selectedColor = selectedColor;
		if(bodyParts != null) {
			for(BodyPart bpart : bodyParts) {
				bpart.setSelectedColor(selectedColor);
			}
		}
	}
	public void setFlipped(boolean flipped) {
		// A set that is not flippable ignores the call, leaving its own flag and its parts
		// unchanged.
		if(this.flippable) {
			this.flipped = flipped;
			if(bodyParts != null) {
				for(BodyPart bpart : bodyParts) {
					bpart.setFlipped(flipped);
				}
			}
		}
	}
		
	/**
	 * Duplicates are detected by bodyPartId only, so a second part with the same id is dropped
	 * even if its other fields differ.
	 */
	public void addBodyPart(BodyPart bodyPart) {
		int bodyPartId = bodyPart.getBodyPartId();
		boolean exists = hasBodyPart(bodyPartId);
		if(exists == false) {
			this.bodyParts.add(bodyPart);
		}
	}
	public void addBodyParts(List<BodyPart> bodyParts) {
		if(bodyParts != null) {
			for(BodyPart bodyPart : bodyParts) {
				this.addBodyPart(bodyPart);
			}
		}
	}
	/**
	 * Linear search that returns the first part with the id, or null when none matches.
	 */
	public BodyPart getBodyPart(int bodyPartId) {
		BodyPart bodyPart = null;
		if(bodyParts.size() > 0) {
			for(BodyPart bPart : bodyParts) {
				if(bPart.getBodyPartId() == bodyPartId) {
					bodyPart = bPart;
					break;
				}
			}
		}
		return bodyPart;	
	}
	public boolean hasBodyPart(int bodyPartId) {
		boolean exists = false;
		if(bodyParts.size() > 0) {
			for(BodyPart bPart : bodyParts) {
				if(bPart.getBodyPartId() == bodyPartId) {
					exists = true;
					break;
				}
			}
		}
		return exists;
	}		
	
	public List<Integer> getBodySetLayers() {
		List<Integer> layers = new ArrayList<Integer>();
		
		// A null part list yields an empty list instead of an exception; layers come back in part
		// order and may repeat.
		try{  
			List<BodyPart> bodyParts = getBodyParts();			
			for (Iterator<BodyPart> iter = bodyParts.iterator(); iter.hasNext();) {
				BodyPart bodyPart = iter.next();
				int layer = bodyPart.getLayer();
				layers.add(layer);
			} 
		} catch(NullPointerException e) {
			//do nothing
		} 
		
		return layers;
	}
	
	/**
	 * Keeps availableColors free of duplicates while preserving insertion order.
	 */
	public void addColor(int color) {
		boolean exists = hasColor(color);
		if(exists == false) {
			this.availableColors.add(color);
		}
	}
	public boolean hasColor(int color) {
		boolean exists = false;
		if(availableColors.size() > 0) {
			for(int colorId : availableColors) {
				if(colorId == color) {
					exists = true;
					break;
				}
			}
		}
		return exists;
	}
	
	public boolean areBodyPartDrawablesLoadedInCache() {
		
		// A null or empty part list counts as not loaded. A single part with no entry for its
		// selected color, such as a 0 × 0 layer, makes the whole set report false.
		boolean allLoaded= false;
		
		if(this.bodyParts != null  && this.bodyParts.size() > 0) {
			
			allLoaded = true;
			
			for(BodyPart bodyPart : bodyParts) {
				if(bodyPart.isDrawableLoadedInCache() == false) {
					allLoaded = false;
					break;
				}
			}
		}
		return allLoaded;	
	}
	
	/**
	 * Each part builds only if its current color is not yet cached, so repeated calls cost little
	 * once everything is loaded.
	 */
	public void buildAndLoadBodyPartDrawables(Context context, float quality) {
		if(this.bodyParts != null  && this.bodyParts.size() > 0) {
			for(BodyPart bodyPart : bodyParts) {
				bodyPart.buildAndLoadDrawable(context, context.getResources(), context.getPackageName(), quality);
			}			
		}		
	}
	
	public void assignRandomSelectedColor() {
		if(availableColors.size() > 0) {
			int ct = availableColors.size();
			double rand = Math.random();
			// Math.random() is below 1, so the index runs from 0 to size − 1; with three colors
			// and 0.7 it is floor(2.1) = 2. An empty list leaves the color unchanged.
			int randomIndex = (int) Math.floor(ct * rand);
			this.setSelectedColor(availableColors.get(randomIndex));
		} else if(availableColors.size() == 1) {
			this.setSelectedColor(availableColors.get(0));
		}
	}
 
	/**
	 * Has no effect on a set that is not flippable, since setFlipped checks flippable as well.
	 */
	public void toggleFlip() {
		if(this.flippable) {
			if(this.flipped) {
				this.setFlipped(false);
			} else {
				this.setFlipped(true);
			}
		}
	}
	
	
}
