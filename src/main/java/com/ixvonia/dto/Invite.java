/*
 * A plain bean of two strings filled from a member list answer; neither field is checked, so
 * either may be null.
 */
package com.ixvonia.dto;

/**
 * One member whose ultrasound the user may see: member number and name.
 */
public class Invite {

	private String	mnum;
	private String	name;

	public String getMnum() {
		return mnum;
	}
	public void setMnum(String mnum) {
		this.mnum = mnum;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
