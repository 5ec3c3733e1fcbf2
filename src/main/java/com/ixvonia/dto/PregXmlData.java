/*
 * Plain string holder of paired note and sub texts for eight topics, such as today, food, baby and
 * body; it has no logic.
 */
package com.ixvonia.dto;

public class PregXmlData {
	public String	today_note;
	public String	today_sub;
	public String	food_note;
	public String	food_sub;
	public String	babytip_note;
	public String	babytip_sub;
	public String	baby_note;
	public String	baby_sub;
	public String	body_note;
	public String	body_sub;
	public String	mom_note;
	public String	mom_sub;
	public String	life_note;
	public String	life_sub;
	public String	cau_note;
	public String	cau_sub;
}
