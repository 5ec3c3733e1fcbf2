/*
 * Bean for a video list response shaped like PhotoList. It has a movie count and a diffcount
 * string in place of the photo count, all kept as strings, plus an Ultra item list.
 */
package com.ixvonia.dto;

import java.util.ArrayList;

public class VideoList {

	private String	result;
	private String	totalpage;
	private String	totalmovie;
	private String	diffcount;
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
	public String getTotalmovie() {
		return totalmovie;
	}
	public void setTotalmovie(String totalmovie) {
		this.totalmovie = totalmovie;
	}
	public String getDiffcount() {
		return diffcount;
	}
	public void setDiffcount(String diffcount) {
		this.diffcount = diffcount;
	}
	/**
	 * Returns the held list, not a copy; it is null until setUltras runs.
	 */
	public ArrayList<Ultra> getUltras() {
		return ultras;
	}
	public void setUltras(ArrayList<Ultra> ultras) {
		this.ultras = ultras;
	}
}
