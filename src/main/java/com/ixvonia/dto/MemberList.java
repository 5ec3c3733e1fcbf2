/*
 * A plain bean carrying one member list answer; callers test result first, then the invites, which
 * may be null.
 */
package com.ixvonia.dto;

import java.util.ArrayList;

/**
 * The member list answer: result, the login type and the invites, null when there are none.
 */
public class MemberList {

	private String	result;
	private String	type;
	private ArrayList<Invite>	invites;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public ArrayList<Invite> getInvites() {
		return invites;
	}
	public void setInvites(ArrayList<Invite> invites) {
		this.invites = invites;
	}
}
