/*
 * Links a hero to one body set by their ids, together with an icon color, as a plain mutable
 * holder.
 */
package com.dorlavan.avatarstudio.domain;

public class HeroBodySet 
{
	private int heroBodySetId;
	private int heroId;
	private int bodySetId;
	/**
	 * Stored as an int with no range check, like the other color fields in this package.
	 */
	private int iconColor;
	
	public HeroBodySet(int heroBodySetId, int heroId, int bodySetId, int iconColor)
	{
		this.heroBodySetId = heroBodySetId;
		this.heroId = heroId;
		this.bodySetId = bodySetId;
		this.iconColor = iconColor;
	}
	
	public int getHeroBodySetId() {
		return heroBodySetId;
	}
	public int getHeroId() {
		return heroId;
	}
	public int getBodySetId() {
		return bodySetId;
	}
	public int getIconColor() {
		return iconColor;
	}
	public void setHeroBodySetId(int heroBodySetId) {
		this.heroBodySetId = heroBodySetId;
	}
	public void setHeroId(int heroId) {
		this.heroId = heroId;
	}
	public void setBodySetId(int bodySetId) {
		this.bodySetId = bodySetId;
	}
	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
	}
}
