/*
 * A plain bean of three strings with getters and setters and no checks, so any field may be null.
 */
package com.ixvonia.dto;

/**
 * One invitee of the user: phone, invite status and name.
 */
public class Contact {

	private String	hp;
	/**
	 * Held as text; the tests' contact lists show "1" and "2" here.
	 */
	private String	status;
	private String	name;

	public String getHp() {
		return hp;
	}
	public void setHp(String hp) {
		this.hp = hp;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
