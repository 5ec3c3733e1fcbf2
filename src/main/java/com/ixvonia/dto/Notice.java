/*
 * Two strings with getters and setters, kept as received without checks.
 */
package com.ixvonia.dto;

/**
 * The notice element of a login answer.
 */
public class Notice {

	private String	id;
	private String	text;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
