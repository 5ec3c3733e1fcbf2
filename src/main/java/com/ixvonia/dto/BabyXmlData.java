/*
 * Plain string holder for boy and girl height and weight values and three tips.
 */
package com.ixvonia.dto;

public class BabyXmlData {
	public String boy_height;
	public String boy_weight;
	public String girl_height;
	public String girl_weight;
	public String height_tip;
	public String food_tip;
	public String health_tip;
}
