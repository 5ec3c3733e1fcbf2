/*
 * Bean for a photo list response, with the result and the page and photo counts kept as strings,
 * plus a list of Ultra items from this package.
 */
package com.ixvonia.dto;

import java.util.ArrayList;

public class PhotoList {

	private String	result;
	private String	totalpage;
	private String	totalphoto;
	private ArrayList<Ultra>	ultras;
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getTotalpage() {
		return totalpage;
	}
	public void setTotalpage(String totalpage) {
		this.totalpage = totalpage;
	}
	public String getTotalphoto() {
		return totalphoto;
	}
	public void setTotalphoto(String totalphoto) {
		this.totalphoto = totalphoto;
	}
	/**
	 * Returns the stored list itself, so a caller that changes it changes this object; it is null
	 * until set.
	 */
	public ArrayList<Ultra> getUltras() {
		return ultras;
	}
	public void setUltras(ArrayList<Ultra> ultras) {
		this.ultras = ultras;
	}
}
