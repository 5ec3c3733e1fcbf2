/*
 * A plain bean of three strings read from a login answer, with getters and setters and no checks,
 * so any field may be null.
 */
package com.ixvonia.dto;

/**
 * The member element of a login answer. changePW holds the login element, "NEW" when the
 * password must be changed.
 */
public class Member {

	private String	name;
	private String	babydue;
	private String	changePW;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBabydue() {
		return babydue;
	}
	public void setBabydue(String babydue) {
		this.babydue = babydue;
	}
	public String getChangePW() {
		return changePW;
	}
	public void setChangePW(String changePW) {
		this.changePW = changePW;
	}
}
