/*
 * A four-string bean that can travel in an Intent as a Parcelable or as a Serializable. The Parcel
 * constructor reads the strings in the same order writeToParcel writes them (date, place,
 * thumbnail url, mp4 url), so changing one order without the other silently swaps fields. Android
 * rebuilds instances and arrays through CREATOR.
 */
package com.ixvonia.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One photo or video of a list. PhotoPlayer reads a list of these as Parcelables and Ultra reads
 * it back as a Serializable, so both forms are supported.
 */
public class Ultra implements Parcelable, Serializable {

	/**
	 * Pinned so the serialized form does not depend on an id computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String	date;
	private String	place;
	private String	thumbnailUrl;
	private String	mp4Url;

	/**
	 * For callers that fill an Ultra through its setters.
	 */
	public Ultra() {
	}

	private Ultra(Parcel in) {
		date = in.readString();
		place = in.readString();
		thumbnailUrl = in.readString();
		mp4Url = in.readString();
	}

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public String getMp4Url() {
		return mp4Url;
	}
	public void setMp4Url(String mp4Url) {
		this.mp4Url = mp4Url;
	}

	/**
	 * 0 because no field holds a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeString(place);
		dest.writeString(thumbnailUrl);
		dest.writeString(mp4Url);
	}

	/**
	 * Android finds this public static field by name to rebuild Ultra objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Ultra> CREATOR = new Parcelable.Creator<Ultra>() {
		public Ultra createFromParcel(Parcel in) {
			return new Ultra(in);
		}
		public Ultra[] newArray(int size) {
			return new Ultra[size];
		}
	};
}
