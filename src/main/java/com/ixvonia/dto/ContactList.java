/*
 * Holds one contact list answer; callers read result before touching contacts.
 */
package com.ixvonia.dto;

import java.util.ArrayList;

/**
 * The contact list answer: result and the invitees, null when there are none.
 */
public class ContactList {

	/**
	 * The tests see "OK" for a served call and "ERR" when there is no session.
	 */
	private String	result;
	private ArrayList<Contact>	contacts;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public ArrayList<Contact> getContacts() {
		return contacts;
	}
	public void setContacts(ArrayList<Contact> contacts) {
		this.contacts = contacts;
	}
}
