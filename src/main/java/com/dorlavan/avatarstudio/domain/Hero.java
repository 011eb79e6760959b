/*
 * Plain holder for a hero's id, name and active flag, with getters and setters and no validation.
 */
package com.dorlavan.avatarstudio.domain;

public class Hero 
{
	private int heroId;
	private String heroName;
	private boolean active;
	
	public Hero(int heroId, String heroName, boolean active)
	{
		this.heroId = heroId;
		this.heroName = heroName;
		this.active = active;
	}
	
	public int getHeroId() {
		return heroId;
	}
	public String getHeroName() {
		return heroName;
	}
	public boolean isActive() {
		return active;
	}
	public void setHeroId(int heroId) {
		this.heroId = heroId;
	}
	public void setHeroName(String heroName) {
		this.heroName = heroName;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
}
