/*
 * One name and number row, as read by DataBaseManager.getSosAllRow.
 */
package com.ixvonia.dto;

public class SosData {
	public String name;
	public String number;
}
