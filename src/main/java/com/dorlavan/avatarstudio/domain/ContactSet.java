/*
 * Records one contact's choice of a body set within a body set type, with the color picked for it
 * and an active flag. It is a plain mutable holder with no checks.
 */
package com.dorlavan.avatarstudio.domain;

public class ContactSet 
{
	private int contactSetId;
	/**
	 * Ids that tie this record to a contact, a body set and that set's type. Nothing here checks
	 * that the three agree with each other.
	 */
	private int contactId;
	private int bodySetId;
	private int bodySetTypeId;
	private int selectedColor;
	private boolean active;

	public ContactSet(int contactSetId, int contactId, int bodySetId, int bodySetTypeId, int selectedColor, boolean active)
	{
		this.contactSetId = contactSetId;
		this.contactId = contactId;
		this.bodySetId = bodySetId;
		this.bodySetTypeId = bodySetTypeId;
		this.selectedColor = selectedColor;
		this.active = active;
	}
	
	public int getContactSetId() {
		return contactSetId;
	}
	public int getContactId() {
		return contactId;
	}
	public int getBodySetId() {
		return bodySetId;
	}
	public int getBodySetTypeId() {
		return bodySetTypeId;
	}
	public int getSelectedColor() {
		return selectedColor;
	}
	public boolean isActive() {
		return active;
	}
	public void setContactSetId(int contactSetId) {
		this.contactSetId = contactSetId;
	}
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
	public void setBodySetId(int bodySetId) {
		this.bodySetId = bodySetId;
	}
	public void setBodySetTypeId(int bodySetTypeId) {
		this.bodySetTypeId = bodySetTypeId;
	}
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
}
